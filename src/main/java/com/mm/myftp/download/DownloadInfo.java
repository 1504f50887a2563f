package com.mm.myftp.download;

/**
 * Object that just stores state about our current download
 */
public class DownloadInfo {

	/**
	 * Times are in milliseconds from System.currentTimeMillis; zero in endTime means still
	 * running.
	 */
	private long startTime = 0;

	private long endTime = 0;

	private String name = null;

	/**
	 * Holds one of the DownloadTask state codes, 0 to 6.
	 */
	private int status = DownloadTask.STATE_NEW;

	/**
	 * Besides the url, this also carries the failure message set when a download fails.
	 */
	private String url = null;

	private String savePath = null;

	private String tempPath = null;

	private int progress = 0;

	private boolean needConnect = true;

	/**
	 * Clears endTime so a restarted download counts as running again.
	 */
	public void start() {
		startTime = System.currentTimeMillis();
		endTime = 0;
	}

	public void stop() {
		endTime = System.currentTimeMillis();
	}

	/**
	 * While running, elapsed time is measured to now; for example start at 1000 and now 4500 gives
	 * 3500.
	 */
	public long getElapsedTime() {
		if (endTime == 0) {
			return System.currentTimeMillis() - startTime;
		}
		return endTime - startTime;
	}

	public String getStatusText() {
		// These codes follow the STATE constants in DownloadTask; any value outside 0 to 6 reads
		// as UNKNOWN.
		switch (this.status) {
		case DownloadTask.STATE_NEW:
			return "NEW";
		case DownloadTask.STATE_CONNECTING:
			return "CONNECTING";
		case DownloadTask.STATE_DOWNLOADING:
			return "DOWNLOADING";
		case DownloadTask.STATE_FAILED:
			return "FAILED";
		case DownloadTask.STATE_PASSED:
			return "PASSED";
		case DownloadTask.STATE_CANCELLED:
			return "CANCELLED";
		case DownloadTask.STATE_PAUSED:
			return "PAUSED";
		default:
			return "UNKNOWN";
		}
	}

	/**
	 * @return Returns the startTime.
	 */
	public long getStartTime() {
		return this.startTime;
	}

	/**
	 * @param startTime
	 *            The startTime to set.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the status.
	 */
	public int getStatus() {
		return this.status;
	}

	/**
	 * @param status
	 *            The status to set.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return Returns the endTime.
	 */
	public long getEndTime() {
		return this.endTime;
	}

	/**
	 * @param endTime
	 *            The endTime to set.
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return Returns the url.
	 */
	public String getUrl() {
		return this.url;
	}

	/**
	 * @param url
	 *            The url to set.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return Returns the savePath.
	 */
	public String getSavePath() {
		return this.savePath;
	}

	/**
	 * @param savePath
	 *            The savePath to set.
	 */
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	/**
	 * @return Returns the tempPath.
	 */
	public String getTempPath() {
		return this.tempPath;
	}

	/**
	 * @param tempPath
	 *            The tempPath to set.
	 */
	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	/**
	 * @return Returns the progress.
	 */
	public int getProgress() {
		return this.progress;
	}

	/**
	 * @param progress
	 *            The progress to set.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * @return Returns the needConnect.
	 */
	public boolean isNeedConnect() {
		return this.needConnect;
	}

	/**
	 * @param needConnect
	 *            The needConnect to set.
	 */
	public void setNeedConnect(boolean needConnect) {
		this.needConnect = needConnect;
	}

}
