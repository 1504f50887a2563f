package com.mm.ftp.protocol;

public class FtpSettings {

	private String permissions = "";

	private String links = "";

	private String owner = "";

	private String group = "";

	/**
	 * Default FTP control port.
	 */
	private short port = 21;

	/**
	 * @return the permissions
	 */
	public String getPermissions() {

		return permissions;
	}

	/**
	 * @param permissions
	 *            the permissions to set
	 */
	public void setPermissions(String permissions) {

		this.permissions = permissions;
	}

	/**
	 * @return the links
	 */
	public String getLinks() {

		return links;
	}

	/**
	 * @param links
	 *            the links to set
	 */
	public void setLinks(String links) {

		this.links = links;
	}

	/**
	 * @return the group
	 */
	public String getOwner() {

		return group;
	}

	/**
	 * @param owner
	 *            stored in the group field
	 */
	public void setOwner(String owner) {

		this.group = owner;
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
	 * @return the owner
	 */
	public String getGroup() {

		return owner;
	}

	/**
	 * @param group
	 *            stored in the owner field
	 */
	public void setGroup(String group) {

		this.owner = group;
	}

	/**
	 * Expects "perm;links;owner;group;port"; fewer than four ';' makes substring throw.
	 */
	public void parse(String s) {

		int i1 = 0;
		int i2 = s.indexOf(';');
		permissions = s.substring(i1, i2);
		i1 = i2 + 1;
		i2 = s.indexOf(';', i1);
		links = s.substring(i1, i2);
		i1 = i2 + 1;
		i2 = s.indexOf(';', i1);
		owner = s.substring(i1, i2);
		i1 = i2 + 1;
		i2 = s.indexOf(';', i1);
		group = s.substring(i1, i2);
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
		buffer.append(permissions);
		buffer.append(';');
		buffer.append(links);
		buffer.append(';');
		buffer.append(owner);
		buffer.append(';');
		buffer.append(group);
		buffer.append(';');
		buffer.append("" + port + "\n");
		return buffer.toString();
	}

}
