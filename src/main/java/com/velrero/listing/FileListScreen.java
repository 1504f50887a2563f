/*
 * Shows a Unix long-format directory listing as list rows with icons. loadListing turns each
 * parsed line into a "name size" row beneath a ".." row. getName and getSize split a row back at
 * its last space, and isFolder tells folders by which icon the row holds. Rows that parseLine
 * rejects are not added.
 */
package com.velrero.listing;

import com.velrero.IconList;

import javax.microedition.lcdui.Image;

public class FileListScreen extends IconList {
	
	private Image fileIcon = null;
	private Image dirIcon = null;
	private Image upIcon = null;
	private Image linkIcon = null;
	
	private static String PARENT_DIR = "..";
	
	public FileListScreen(String title, int type) {
		super(title, type);
		// If an image fails to load, it and any later icons stay null.
		try {
			fileIcon = Image.createImage("/file.png");
			dirIcon = Image.createImage("/dir.png");
			upIcon = Image.createImage("/up.png");
			linkIcon	 = Image.createImage("/link.png");
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Skips the first line. Row 0 is always "..", and parsed entries follow from row 1. The
	 * closing resize drops rows left over from a longer previous listing.
	 */
	public void loadListing(String listing) {
		int pos = listing.indexOf('\n')+1;
		int count = 0;  
		this.setItemAt(0, PARENT_DIR, upIcon); 
		int index_t = listing.indexOf('\n', pos);
		// Only lines ended by '\n' are read: text after the last newline is ignored, and a
		// trailing '\r' stays on the line.
		for (; index_t != -1;) {
			String line = listing.substring(pos, index_t);
			pos = index_t + 1;
			index_t = listing.indexOf('\n', pos);
			Image icon = null;
			// The icon is chosen from the first character before parseLine validates the line; a
			// rejected line does not advance count.
			if (line.startsWith("d")) {
				icon = dirIcon;
			} else if (line.startsWith("l")) {
				icon = linkIcon;
			} else {
				icon = fileIcon;
			}
			String parsed = parseLine(line);
			if (parsed != null) {
				setItemAt(++count, parsed, icon);
			}
		}
		resize(count + 1);
	}
	
	public String getName(int index) {
		String name = this.getString(index);
		if (name.equals(PARENT_DIR))
			return name;
		// Example: the row "my file.txt 120" gives "my file.txt", since the size follows the last
		// space.
		int posname = name.lastIndexOf(' ');
		name = name.substring(0, posname);
		return  name.trim();
	}
	
	public int getSize(int index) {
		int ret = 0;
		String name = this.getString(index);
		// Folder rows carry no parsed size, so 0 is returned without parsing; a file row "notes
		// 4096" gives 4096.
		if (name.equals(PARENT_DIR) || isFolder(index))
			return ret;
		int sizePos = name.lastIndexOf(' ');
		ret = Integer.parseInt(name.substring(sizePos+1));
		return ret;
	}
	
	public boolean isFolder(int index) {
		Image icon = this.getImage(index);
		// Matched by identity against the loaded images, so only rows set with the ".." or folder
		// icon count.
		if (icon == upIcon || icon == dirIcon)
			return true;
		return false;
	}
	
	private final String parseLine(String str) {
		
		// The "." and ".." entries are dropped, with or without a trailing '\r'.
		if (str.endsWith(" .\r") || str.endsWith(" .")) {
			return null;
		} else if(str.endsWith(" ..\r") || str.endsWith(" ..")) {
			return null;
		} else {

			try {
				char[] ca = str.toCharArray();
				if (ca[0] != 'd' && ca[0] != 'l' && ca[0] != '-')
					return null;
				StringBuffer buf = new StringBuffer(10);
				String size = "";
				int index_i = 0;
				int index_t = 0;
				// skip the columns after the permissions
				index_i = skipSpaces(ca, 11);
				index_i = index_i + 1;
				index_i = skipNonSpace(ca, index_i);
				index_i = index_i + 1;
				index_i = skipSpaces(ca, index_i);
				index_i = index_i + 1;
				index_i = skipNonSpace(ca, index_i);
				index_i = skipSpaces(ca, index_i);
				index_t = skipNonSpace(ca, index_i);
				int next = skipSpaces(ca, index_t);
				// a gap wider than one space moves on to the next column
				if (next - index_t > 1)
					index_i = next;
				index_t = skipNonSpace(ca, index_i);
				// size holds the text of the size column, taken as it appears.
				size = str.substring(index_i, index_t);
				index_i = index_t + 1;
				// Three more space-separated columns are skipped to reach the name.
				index_i = skipNonSpace(ca, index_i);
				index_i = skipSpaces(ca, index_i);
				index_i = skipNonSpace(ca, index_i);
				index_i = skipSpaces(ca, index_i);
				index_i = skipNonSpace(ca, index_i);
				index_i = skipSpaces(ca, index_i);
				// now index_i is on the file name
				String new_name = "";
				if (ca[0] == 'l') {
					// For links, the name ends before " -> ", which drops the link target.
					new_name = str.substring(index_i, str.indexOf(" -> "));
				} else {
					new_name = str.substring(index_i).trim();
				}
				buf.append(new_name);
				buf.append(' ');
				buf.append(size);
				return buf.toString();
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * Both helpers stop at the array end, so they never return more than ca.length.
	 */
	private final int skipNonSpace(char[] ca, int index_i) {
		int len = ca.length;
		for (; index_i < len && ca[index_i] != ' '; ++index_i);
		return index_i;
	}

	private final int skipSpaces(char[] ca, int index_i) {
		int len = ca.length;
		for (; index_i < len && ca[index_i] == ' '; ++index_i);
		return index_i;
	}

	
}
