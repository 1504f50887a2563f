/*
 * Maps string keys to records in a record store: record 1 holds the key-to-record-ID index, and
 * each other record holds one value. open loads the index into a Hashtable. get, put and remove
 * look up the ID in memory and touch the value record, and adding or removing a key rewrites
 * record 1 through flush. open must be called before the other methods, and close releases the
 * store.
 */
package com.velrero;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordIndex {

	RecordStore store = null;

	Hashtable index = new Hashtable();

	Vector keysCache = null;

	int lastId = 0;

	private static String entrySeparator = ";";

	private static String keyValueSeparator = ",";

	public void open(String name) throws RecordStoreException {

		if (store != null)
			return;

		store = RecordStore.openRecordStore(name, true);
		if (store.getNumRecords() == 0) {
			// A new store gets a one-byte placeholder, so the index occupies record 1 and values
			// get later IDs.
			store.addRecord(" ".getBytes(), 0, 1);
			index.clear();
		} else {
			if (store.getRecordSize(1) == 0)
				index.clear();
			else {
				// record 1 holds the index as "key,id;" entries
				String text = new String(store.getRecord(1));
				int index_i = 0;
				int index_d = 0;
				int index_t = 0;
				String key = "";
				String value = "";
				int len = text.length();
				int next = text.indexOf(entrySeparator);
				int nextKV = text.indexOf(keyValueSeparator);
				// Example: "a,2;b,3;" gives a mapped to "2" and b to "3". The placeholder " " has
				// no ';', so it yields an empty index. Parsing ends at the end of the text or when
				// no further ';' exists.
				for (; index_i != -1 && next != -1;) {
					index_d = nextKV;
					index_t = next;
					key = text.substring(index_i, index_d);
					value = text.substring(index_d + 1, index_t);
					index.put(key, value);
					index_i = index_t + 1;
					if (index_i >= len)
						index_i = -1;
					else {
						next = text.indexOf(entrySeparator, index_i);
						nextKV = text.indexOf(keyValueSeparator, index_i);
					}
				}
			}
		}
	}

	public void close() throws RecordStoreException {
		store.closeRecordStore();
		store = null;
	}

	public Vector getKeys() {
		if (index == null)
			return null;
		// The cached vector is returned until flush clears it after a key is added or removed.
		if (keysCache != null)
			return keysCache;
		keysCache = new Vector();
		Enumeration keys = index.keys();
		while (keys.hasMoreElements()) {
			keysCache.addElement(keys.nextElement());
		}
		return keysCache;
	}

	public String get(String key) throws RecordStoreException {
		String idStr = (String) index.get(key);
		if (idStr == null)
			return null;
		// lastId keeps the record ID most recently read, added or deleted.
		lastId = Integer.parseInt(idStr);
		// An empty record reads back as null, which is the empty string.
		byte[] data = store.getRecord(lastId);
		return data == null ? "" : new String(data);
	}

	public void put(String key, String value) throws RecordStoreException {
		String idStr = (String) index.get(key);
		// Only a new key changes the index, so flush runs only then; overwriting an existing key's
		// value leaves record 1 as it is.
		if (idStr == null) {
			lastId = store.getNextRecordID();
			store.addRecord(value.getBytes(), 0, value.getBytes().length);
			index.put(key, lastId + "");
			flush();
		} else {
			int id = Integer.parseInt(idStr);
			store.setRecord(id, value.getBytes(), 0, value.getBytes().length);
		}
	}

	public void remove(String key) throws RecordStoreException {
		String idStr = (String) index.get(key);
		if (idStr == null)
			return;
		lastId = Integer.parseInt(idStr);
		store.deleteRecord(lastId);
		index.remove(key);
		flush();
	}

	private void flush() throws RecordStoreException {
		keysCache = null;
		String text = serialize();
		// Entries are written in Hashtable enumeration order, so their order in record 1 is not
		// fixed.
		store.setRecord(1, text.getBytes(), 0, text.getBytes().length);
	}

	private String serialize() {
		StringBuffer buf = new StringBuffer(100);
		String key = null;
		Enumeration keys = index.keys();
		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			buf.append(key);
			buf.append(keyValueSeparator);
			buf.append((String) index.get(key));
			buf.append(entrySeparator);
		}
		return buf.toString();
	}
}
