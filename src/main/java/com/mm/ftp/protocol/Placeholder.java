/*
 * A class with one private name field and no methods.
 */
package com.mm.ftp.protocol;

public class Placeholder {

	private String name;

}
