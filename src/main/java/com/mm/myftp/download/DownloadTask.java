/*
 * Runs one file transfer between a remote and a local FtpClient on a background thread and records
 * its state in a DownloadInfo. start fills the info and launches the worker. run sets up the data
 * channel, waits for both sides to finish and sets a final state. cancel, pause and resume steer
 * the worker through two volatile flags that its wait loops poll, and resume reruns run from the
 * top on a new thread.
 */
package com.mm.myftp.download;

import com.mm.ftp.protocol.FtpClient;
import com.mm.ftp.protocol.NetException;
import com.mm.ftp.protocol.RecordStoreTransfer;
import com.mm.logging.Logger;

/**
 * Download task that transfers one file on its own worker thread.
 */
public class DownloadTask implements Runnable {
	/**
	 * These are volatile because the caller's thread sets the flags while the worker reads them.
	 */
	protected volatile boolean cancelled = false;

	protected volatile boolean paused = false;

	protected DownloadInfo info = null;

	FtpClient remoteFile = null;

	FtpClient localFile = null;

	public static final int STATE_NEW = 0;

	public static final int STATE_CONNECTING = 1;

	public static final int STATE_DOWNLOADING = 2;

	public static final int STATE_FAILED = 3;

	public static final int STATE_PASSED = 4;

	public static final int STATE_CANCELLED = 5;

	public static final int STATE_PAUSED = 6;

	private Thread worker = null;

	public final void start(FtpClient remoteFile, String name, int size,
			FtpClient localFile, boolean needConnect) {

		info = new DownloadInfo();
		info.setStatus(STATE_CONNECTING);
		info.setName(name);
		info.setSavePath(remoteFile.toString());
		info.setTempPath(localFile.toString());
		// The size is kept in the progress field and later passed to store.
		info.setProgress(size);
		info.start();
		info.setNeedConnect(needConnect);

		this.remoteFile = remoteFile;
		this.localFile = localFile;

		this.worker = new Thread(this);
		this.worker.start();
	}

	public void run() {

		Thread.yield();

		try {
			// When needConnect is set, the task works on copies made by copyWith, and the local
			// copy shares the remote copy's logger.
			if (info.isNeedConnect()) {
				remoteFile = remoteFile.copyWith(null);
				localFile = localFile.copyWith(remoteFile.getLogger());
			}
			info.setStatus(STATE_DOWNLOADING);

			// work on passive
			if (remoteFile instanceof RecordStoreTransfer) {
				// With a RecordStoreTransfer remote, the local side enters passive mode and the
				// remote is told its port. Otherwise the roles swap.
				String portAddress = localFile.enterPassiveMode();
				remoteFile.sendPort(portAddress);
				remoteFile.retrieve(info.getName());
				localFile.store(info.getName(), info.getProgress());
			} else {
				String portAddress = remoteFile.enterPassiveMode();
				localFile.sendPort(portAddress);
				remoteFile.retrieve(info.getName());
				localFile.store(info.getName(), info.getProgress());
			}

			// wait for complete
			while (!localFile.isTransferComplete()) {
				// The loop polls once per second, and a cancel or pause ends the wait early.
				if (cancelled || paused) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
				}
			}
			// The remote side's own replies (150, 226) are read too, so a connection that is used
			// again afterwards is in step.
			while (!cancelled && !paused && !remoteFile.isTransferComplete()) {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
				}
			}
			// trigger final status
			if (cancelled) {
				info.setStatus(STATE_CANCELLED);
				remoteFile.abort();
				localFile.abort();
			} else if (!paused) {
				info.setStatus(STATE_PASSED);
			} else { // simple pause so disconnect
                info.setStatus(STATE_PAUSED);
                localFile.disconnect();
                remoteFile.disconnect();
            }

		} catch (NetException ce) {
			info.setStatus(STATE_FAILED);
			String msg = ce.getMessage();
			// When there is no message, the cause's text is recorded instead. The url field holds
			// the error text.
			if ((msg == null) || (msg.length() == 0)) {
				msg = ce.getCause().toString();
			}
			info.setUrl(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
			info.setStatus(STATE_FAILED);
			if (ex.getMessage() != null) {
				info.setUrl(ex.getMessage());
			} else {
				info.setUrl("" + ex);
			}
		} finally {
			info.stop();
			try {
				// Connections this task opened are force-closed, unless it paused: resume copies
				// them again, so they keep their site. Otherwise only the local side is
				// disconnected.
				if (info.isNeedConnect() && info.getStatus() != STATE_PAUSED) {
					remoteFile.forceClose();
					localFile.forceClose();
				} else {
					localFile.disconnect();
				}
			} catch (Exception e) {
			}
		}
	}

	public int getStatus() {
		return info.getStatus();
	}

	public void cancel() {
		cancelled = true;
	}

	public String getName() {
		return info.getName();
	}

	public DownloadInfo getInfo() {
		return info;
	}

	/**
	 * Blocks the caller, yielding, until the worker thread has ended, so run has finished before
	 * this returns.
	 */
	public void pause() {
		paused = true;
		while (worker != null && worker.isAlive()) {
			Thread.yield();
		}
	}

	/**
	 * A new worker starts only if the last run ended paused, and that run copies the clients again
	 * when needConnect is set.
	 */
	public void resume() {
		paused = false;

		// see if we have been paused
		if (info.getStatus() == DownloadTask.STATE_PAUSED) {
			// restart
			worker = new Thread(this);
			worker.start();
		}
	}

	public Logger getLogger() {
		return remoteFile.getLogger();
	}

}
