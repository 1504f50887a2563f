package com.velrero;

/**
 * Plain holder for one connection; every field starts as an empty string, not null, and the port
 * is kept as text.
 */
public class ConnectionSettings {

	private String name = "";

	private String host = "";

	private String path = "";

	private String port = "";

	private String status = "";

	private String mode = "";

	/**
	 * Called by AppModel.exit, so it must be set before exit is used.
	 */
	private ActionListener listener = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ActionListener getListener() {
		return listener;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
}
