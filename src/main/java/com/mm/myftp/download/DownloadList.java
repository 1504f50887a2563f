/*
 * Shows each download task as a named row with an icon for its status. The five icons are loaded
 * once in the constructor. setItemsFromVector clears the list and builds one row per task, while
 * refreshItems rewrites the existing rows in place as task states change.
 */
package com.mm.myftp.download;

import com.velrero.IconList;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * List screen that shows the download tasks with an icon for each status.
 */
public class DownloadList extends IconList {

	private Image connectIcon = null;
	private Image downloadIcon = null;
	private Image okIcon = null;
	private Image pauseIcon = null;
	private Image failIcon = null;

	public DownloadList(String title, int listType) {
		super(title, listType);

		// Icons load in this order; if one load throws, that icon and every one after it stay
		// null, and rows then get a null image.
		try {
			connectIcon = Image.createImage("/connect.png");
			downloadIcon = Image.createImage("/download.png");
			okIcon = Image.createImage("/OK.png");
			failIcon = Image.createImage("/FAIL.png");
			pauseIcon = Image.createImage("/pause.png");
		} catch (Exception e) {
		}
	}

	/**
	 * Connecting tasks get the connect icon, failed or cancelled tasks the fail icon, and new or
	 * downloading tasks fall through to the download icon.
	 */
	public void setItemsFromVector(Vector items) {
		this.clear();
		Enumeration itemsEnum = items.elements();
		while (itemsEnum.hasMoreElements()) {
			Image image = null;
			DownloadTask task = (DownloadTask) itemsEnum.nextElement();

			int status = task.getStatus();
			if (status == DownloadTask.STATE_CONNECTING) {
				image = connectIcon;
			} else if (status == DownloadTask.STATE_FAILED
					|| status == DownloadTask.STATE_CANCELLED) {
				image = failIcon;
			} else if (status == DownloadTask.STATE_PASSED) {
				image = okIcon;
			} else if (status == DownloadTask.STATE_PAUSED) {
				image = pauseIcon;
			} else {
				image = downloadIcon;
			}

			this.append(task.getName(), image);
		}
	}

	/**
	 * Row i is overwritten with task i, so the list must already hold a row for each task in the
	 * same order. Here a new task gets the connect icon.
	 */
	public void refreshItems(Vector items) {
		Enumeration itemsEnum = items.elements();
		int index = 0;
		while (itemsEnum.hasMoreElements()) {
			Image image = null;
			DownloadTask task = (DownloadTask) itemsEnum.nextElement();

			int status = task.getStatus();
			if (status == DownloadTask.STATE_DOWNLOADING) {
				image = downloadIcon;
			} else if (status == DownloadTask.STATE_FAILED) {
				image = failIcon;
			} else if (status == DownloadTask.STATE_PASSED) {
				image = okIcon;
			} else if (status == DownloadTask.STATE_CANCELLED) {
				image = failIcon;
			} else if (status == DownloadTask.STATE_PAUSED) {
				image = pauseIcon;
			} else {
				image = connectIcon;
			}

			this.set(index, task.getName(), image);
			index++;
		}
	}
}
