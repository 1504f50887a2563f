/*
 * Wraps one socket connection to host for a single transfer. open connects, then readAll, download
 * or sendStore uses the connection and closes it through close2 in a finally block. Reads wait in
 * waitForData, which polls in 100 ms steps for up to TIMEOUT_MS, so a peer that pauses for longer
 * ends the read early. abort sets a volatile flag that another thread can set and that the wait
 * and copy loops check; download and sendStore reset it on entry.
 */
package com.mm.ftp.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.rms.RecordStore;

public class SocketClient {

	private StreamConnection connection = null;

	private boolean connected = false;

	private volatile boolean aborted = false;

	private String host = null;

	private static int TIMEOUT_MS = 20000; // 20 secs

	public static int UNSET_STATUS = -1;

	/**
	 * Returns quietly on timeout; callers then see available() as zero and stop reading.
	 */
	private void waitForData(InputStream is) throws IOException {

		int loops = 0;
		// loops counts elapsed milliseconds, so 20000 allows 200 sleeps of 100 ms.
		while (is.available() <= 0 && loops < TIMEOUT_MS && !aborted) {
			loops += 100;
			try {
				Thread.sleep(100);
			} catch (Exception ex) {
			}
		}
	}

	public void close2() throws NetException {

		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception ex) {
		}
		finally {
			connected = false;
			connection = null;
		}
	}

	public void open() throws NetException {

		try {
			// The socket URL needs host in host:port form; the final true asks Connector to raise
			// timeout exceptions.
			connection = (StreamConnection) Connector
					.open("socket://" + host, Connector.READ_WRITE, true);
		} catch (Exception e) {
			throw new NetException(e, null, null);
		}
	}

	/**
	 * Read all available data from the socket, then close it.
	 */
	public String readAll() throws NetException {

		if (connection == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer(100);
		InputStream is = null;
		try {
			is = ((InputConnection) connection).openInputStream();
			waitForData(is);
			while (is.available() != 0) {
				int size = is.read();
				// Reads one byte at a time until nothing more is available, stopping early at end
				// of stream.
				if (size == 0xFFFF || size == -1) {
					break;
				}
				buffer.append((char) size);
			}
			is.close();
		} catch (Exception e) {
			throw new NetException(e, null, null);
		}
		finally {
			close2();
		}
		return buffer.toString();
	}

	/**
	 * Download data from the socket into the given RecordStore.
	 */
	public void download(String storeName, int size) throws NetException {

		aborted = false;
		if (connection == null) {
			return;
		}
		InputStream is = null;
		RecordStore store = null;
		try {
			is = ((InputConnection) connection).openInputStream();
			waitForData(is);
			try {
				// Any old store with this name is removed, so the records come only from this
				// download.
				RecordStore.deleteRecordStore(storeName);
			} catch (Exception e) {
			}
			store = RecordStore.openRecordStore(storeName, true);
			// Records hold at most 2000 bytes; for smaller downloads the buffer is size + 1, for
			// example 301 bytes for a size of 300.
			int maxSize = 2000;
			if (maxSize > size) {
				maxSize = size + 1;
			}
			byte[] b = new byte[maxSize];
			int nextPos = 0;
			int iterations = 0;
			while (is.available() > 0 && !aborted) {
				// A full buffer is written as one record only when more data arrives, so the last
				// chunk is written after the loop.
				if (nextPos >= maxSize) {
					nextPos = 0;
					store.addRecord(b, 0, maxSize);
				}
				int readSize = is.available();
				int bufferSize = maxSize - nextPos;
				if (readSize > bufferSize) {
					readSize = bufferSize;
				}
				// A read may deliver fewer bytes than were available; only those count.
				readSize = is.read(b, nextPos, readSize);
				if (readSize == -1) {
					break;
				}
				nextPos += readSize;
				iterations += readSize;
				// While fewer than size bytes have arrived, a pause means waiting again rather
				// than ending the download.
				if (iterations < size && is.available() == 0) {
					waitForData(is);
				}
			}
			if (iterations > 0 && nextPos > 0 && !aborted) {
				store.addRecord(b, 0, nextPos);
			}

			// For example, size 5000 with only 4000 bytes received ends up here; an aborted
			// download skips this check.
			if (iterations != size && !aborted) {
				throw new NetException(null, "", "Download not compleated");
			}

			is.close();
		} catch (NetException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new NetException(ex, null, null);
		} finally {
			// store or is may still be null if an earlier step failed; the empty catches cover
			// that case.
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
			try {
				is.close();
			} catch (Exception e) {
			}
			close2();
		}
	}

	/**
	 * Sends whatever is in the given RecordStore to the socket.
	 */
	public void sendStore(String storeName) throws NetException {

		aborted = false;
		if (connection == null) {
			return;
		}
		OutputStream os = null;
		RecordStore store = null;
		try {
			os = ((OutputConnection) connection).openOutputStream();
			store = RecordStore.openRecordStore(storeName, false);
			int numRecords = store.getNumRecords();
			// Record IDs 1 to numRecords are read in order; a missing ID makes getRecord throw,
			// and the send ends as a NetException.
			for (int i = 1; i <= numRecords && !aborted; i++) {
				byte[] record = store.getRecord(i);
				if (record != null) {
					os.write(record);
				}
			}
			os.close();
		} catch (Exception ex) {
			throw new NetException(ex, null, null);
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
			close2();
		}
	}

	/**
	 * @return the host
	 */
	public String getHost() {

		return host;
	}

	/**
	 * @param host
	 *            the host to set
	 */
	public void setHost(String host) {

		this.host = host;
	}

	public void abort() {

		aborted = true;
	}

}
