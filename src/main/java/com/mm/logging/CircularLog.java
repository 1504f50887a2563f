package com.mm.logging;

public class CircularLog implements Logger {

	/**
	 * Sized to what LogScreen shows, so nothing kept is cut off there.
	 */
	private static int BUFFER_SIZE = LogScreen.MAX_CHARS;

	private char[] buffer = new char[BUFFER_SIZE];

	private int writePos = 0;

	public void log(String msg, int level) {

		int size = msg.length();
		for (int i = 0; i < size; i++) {
			// Wraps before writing, so writePos can equal BUFFER_SIZE between calls.
			writePos = writePos % BUFFER_SIZE;
			buffer[writePos] = msg.charAt(i);
			writePos++;
		}
	}

	public void clear() {

		buffer = new char[BUFFER_SIZE];
		writePos = 0;
	}

	/**
	 * Returns the ordered content of the buffer.
	 */
	public String getText() {

		StringBuffer result = new StringBuffer(BUFFER_SIZE);
		try {
			// Oldest part first: from writePos to the end, then from the start up to writePos. The
			// part from writePos is left out while it is still unused (zero).
			if (writePos <= BUFFER_SIZE && buffer[writePos % BUFFER_SIZE] != 0) {
				result.append(buffer, writePos, BUFFER_SIZE - writePos);
			}
			result.append(buffer, 0, writePos);
		} catch (Exception e) {
			System.out.println(e);
		}
		return result.toString();
	}

}
