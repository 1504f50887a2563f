package com.velrero;

/**
 * Plain holder for the application's about information; every field starts as an empty string, not
 * null, and the year is kept as text.
 */
public class ConnectionSettings {

	private String name = "";

	private String author = "";

	private String version = "";

	private String year = "";

	private String status = "";

	private String email = "";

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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
