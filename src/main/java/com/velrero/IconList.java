/*
 * List subclass that rebuilds its rows from a Vector or from parallel arrays. It grows with blank
 * rows or shrinks from the end, and it sets a row at any index by first padding the list up to
 * that index.
 */
package com.velrero;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class IconList extends List {

	public IconList(String title, int listType) {
		super(title, listType);
	}

	public void clear() {
		int size = this.size();
		if (size == 0)
			return;
		// Deleting index 0 repeatedly shifts the rows down, so size deletions empty the list.
		for (int i = 0; i < size; i++) {
			this.delete(0);
		}
	}

	public void setItems(Vector items, Image icon) {
		clear();
		if (items == null || items.size() == 0)
			return;
		Enumeration logItems = items.elements();
		while (logItems.hasMoreElements()) {
			String item = logItems.nextElement().toString();
			this.append(item, icon);
		}
	}

	public void setItemsFromVector(Vector items) {
		setItems(items, null);
	}

	/**
	 * items and icons need at least len entries. Rows below the old size are overwritten, the rest
	 * are appended, and rows past len are deleted from the end; for example, with size 5 and len
	 * 3, rows 0 to 2 are set, then rows 4 and 3 are deleted.
	 */
	public void setItemArrays(String[] items, Image[] icons, int len) {
		int size = this.size();
		int i = 0;
		for (; i < len; i++) {
			if (i < size) {
				this.set(i, items[i], icons[i]);
			} else {
				this.append(items[i], icons[i]);
			}
		}
		if (len < size) {
			for (i = size - 1; i > len - 1; i--) {
				this.delete(i);
			}
		}
	}

	public void resize(int size) {
		int itemsCount = this.size();
		if (size == itemsCount) {
			return;
		}
		if (this.size() > size) {
			for (int i = itemsCount - 1; i > size - 1; i--) {
				this.delete(i);
			}
		} else {
			int count = size - itemsCount;
			for (int i = 0; i < count; i++) {
				this.append("", null);
			}
		}
	}

	public final void setItemAt(int index, String text, Image image) {
		if (index >= this.size()) {
			// Example: with 2 rows and index 4, the list is padded to 5 rows with blank rows 2 and
			// 3 before row 4 is set.
			this.resize(index + 1);
		}
		this.set(index, text, image);
	}
}
