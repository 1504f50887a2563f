package com.mm.ftp.protocol;

public class FtpSettings {

	private String name = "";

	private String address = "";

	private String user = "";

	private String password = "";

	/**
	 * Default FTP control port.
	 */
	private short port = 21;

	/**
	 * @return the name
	 */
	public String getName() {

		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {

		this.name = name;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {

		return address;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {

		this.address = address;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {

		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {

		this.password = password;
	}

	/**
	 * @return the port
	 */
	public short getPort() {

		return port;
	}

	/**
	 * @param port
	 *            the port to set
	 */
	public void setPort(short port) {

		this.port = port;
	}

	/**
	 * @return the user
	 */
	public String getUser() {

		return user;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(String user) {

		this.user = user;
	}

	/**
	 * Expects "name;address;user;password;port"; fewer than four ';' makes substring throw.
	 */
	public void parse(String s) {

		int i1 = 0;
		int i2 = s.indexOf(';');
		name = s.substring(i1, i2);
		i1 = i2 + 1;
		i2 = s.indexOf(';', i1);
		address = s.substring(i1, i2);
		i1 = i2 + 1;
		i2 = s.indexOf(';', i1);
		user = s.substring(i1, i2);
		i1 = i2 + 1;
		i2 = s.indexOf(';', i1);
		password = s.substring(i1, i2);
		i1 = i2 + 1;
		try {
			// The trailing newline that toString writes is trimmed; a missing or bad port falls
			// back to 21.
			port = Short.parseShort(s.substring(i1).trim());
		} catch (NumberFormatException e) {
			port = 21;
		}

	}

	/**
	 * Writes the same order parse reads, plus a trailing newline.
	 */
	public String toString() {

		StringBuffer buffer = new StringBuffer(50);
		buffer.append(name);
		buffer.append(';');
		buffer.append(address);
		buffer.append(';');
		buffer.append(user);
		buffer.append(';');
		buffer.append(password);
		buffer.append(';');
		buffer.append("" + port + "\n");
		return buffer.toString();
	}

}
