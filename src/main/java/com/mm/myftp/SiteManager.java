package com.mm.myftp;

import com.velrero.AppModel;
import com.velrero.RecordIndex;
import com.mm.ftp.protocol.FtpClient;
import com.mm.ftp.protocol.FtpSettings;
import com.mm.ftp.protocol.NetException;
import com.mm.ftp.protocol.RecordStoreTransfer;
import com.mm.myftp.download.DownloadTask;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

/**
 * Holds the open FTP clients, the selected one, the download tasks and the record store of saved
 * settings, which is opened on first use.
 */
public class SiteManager extends AppModel  {


	Vector deferred = null;
	Vector sessions = new Vector();
	FtpClient current = null;
	/**
	 * Placeholder entry that getSessions adds to sessions once; getInactiveSessions lists it first
	 * unless it is the current session.
	 */
	RecordStoreTransfer newSession  = new RecordStoreTransfer();

	RecordIndex recordStore = null;
	private boolean connected  = false;
	private Vector transfers = new Vector();

	static private String storeName = "FTPStore.db";


	
	
	/**
	 * Returns null when the store cannot be opened or read, so callers must check.
	 */
	public Vector loadSessions() {
		Vector result = null;
		try {
			result = getStore().getKeys();
		} catch (RecordStoreException e) {

		}

		return result;
	}
	
	
	/**
	 * The record key is session.getPermissions(); SiteEditor deletes the old key before saving
	 * when that value changes.
	 */
	public void saveSession(FtpSettings session) {
		try {
	   getStore().put(session.getPermissions(), session.toString());
		} catch (Exception e) {
			System.out.println("Exception " + e);
		}    
	}

	public void deleteSession(String key) {
		try {
	 getStore().remove(key);
		} catch (Exception e) {
		System.out.println("Exception " + e);
		}    
	}

	/**
	 * Returns null when no record exists under the key or the store fails before parsing; if parse
	 * throws, the settings object created so far is still returned.
	 */
	public FtpSettings loadSession(String recordStrore) {
		FtpSettings session = null;
		try {

			String data = getStore().get(recordStrore);
			if(data == null) {
				return null;
			}

			session = new FtpSettings();
			session.parse(data);
		} catch (Exception e) {
			System.out.println("Exception " + e);
		} 


		return session;
	}


	/**
	 * The new session is added and made current before connect and login: if either throws,
	 * closeCurrent tears down the new session and the ones already open stay.
	 */
	public String connect(FtpSettings session) throws NetException {
		if (connected && current != null) {
			current.disconnect();
		}

		FtpClient newSession = new FtpClient();
		addSession(newSession);
		setCurrent(newSession);

		newSession.connect(session);
		newSession.login(session);

		return getCurrentPath();
	}

	/**
	 * Close current active session.
	 */
	public void closeCurrent() throws NetException {
		if(current != null) {
			sessions.removeElement(current);
			current.forceClose();
		} 
		current = null;
	}
	
	
	/**
	 * Close all sessions, stop all downloads.
	 */
	public void closeAll() throws NetException {

		current = null;
		if(sessions != null) {
			Enumeration es = sessions.elements();
			while(es.hasMoreElements()) {
				FtpClient session = (FtpClient)es.nextElement();
				session.forceClose();
			}
			sessions.removeAllElements();
		}

		Enumeration is = transfers.elements();
		while(is.hasMoreElements()) {
			DownloadTask task = (DownloadTask)is.nextElement();
			task.cancel();
		}
		transfers.removeAllElements();
	}

	
	
	/**
	 * i indexes sessions directly; an out-of-range index throws from elementAt before anything is
	 * closed.
	 */
	public void closeSession(int i) throws NetException {
		FtpClient session = (FtpClient)sessions.elementAt(i);
		if(session == current) {
			current = null;
		}
		session.forceClose();
		sessions.removeElementAt(i);
	}

	


	public void changeDirectory(String linkDir) throws NetException {
		if(current == null) {
			return;
		}

		current.changeDir(linkDir);
	}

	public void deleteFile(String file) throws NetException {
		current.delete(file);
	}

	public String getCurrentPath() throws NetException {
		if(current != null) {
			return current.list();
		} else {
			return null;
		}
	}

	public String getResponse() throws NetException {
		return current.getWorkingDir();
	}

	public String sendCommand(String ftpCommand) throws NetException {
		current.sendPort(ftpCommand);
		return getResponse();
	}

	/**
	 * The last argument passed to the task is the inverse of the connected flag.
	 */
	public void startTransfer(String link, int duplicate,
			FtpClient dataSession) {
		DownloadTask task = new DownloadTask();
		transfers.addElement(task);
		task.start(current, link, duplicate, dataSession, !connected);
	}

	/**
	 * An empty transfer list counts as idle.
	 */
	public boolean isIdle() {
		// check if there are some active transfers
		boolean isIdle = true;

		Enumeration iter = transfers.elements();
		while(iter.hasMoreElements()) {

			DownloadTask task = (DownloadTask)iter.nextElement();
			if(task.getStatus() == DownloadTask.STATE_CONNECTING || 				   
					task.getStatus() == DownloadTask.STATE_DOWNLOADING
					) {
				isIdle = false;
				break;
			}
		}
		return isIdle;
	}


	public RecordIndex getStore() throws RecordStoreException {
		if (recordStore == null) {
			recordStore = new RecordIndex();
			recordStore.open(storeName);
		}
		return recordStore;
	}

	public void setStore(RecordIndex store) {
		this.recordStore = store;
	}

	public Vector getTransfers() {
		return transfers;
	}

	public void setTransfers(Vector transfers) {
		this.transfers = transfers;
	}

	public FtpClient getCurrent() {
		return current;
	}

	/**
	 * The old client is disconnected only when the connected flag is set and a different session
	 * is chosen; disconnect errors are ignored so the switch always happens.
	 */
	public void setCurrent(FtpClient session) {
		try {
			if (session != current && (current != null)) {
				if(connected) {
					current.disconnect();
				}
			}
		} catch (NetException e) {
		}
		current = session;

	}

	/**
	 * Adding the placeholder on first call changes sessions.size(), so hasMultipleSessions and the
	 * indices used by selectSession and closeSession count it afterwards.
	 */
	public Vector getSessions() {
		if(!sessions.contains(newSession)) {
			sessions.addElement(newSession);
		}
		return sessions;
	}

	public Vector getInactiveSessions() {
		Vector session = new Vector();

		if(current != newSession) {
			session.addElement(newSession);
		}

		Enumeration is = sessions.elements();
		while(is.hasMoreElements()) {
			Object object = is.nextElement();
			if(current != object && newSession != object) {
				session.addElement(object);
			}
		}
		return session;
	}

	public void setSessions(Vector sessions) {
		this.sessions = sessions;
	}

	public void addSession(FtpClient session) {
		if(this.sessions == null) {
			sessions = new Vector();
		}
		sessions.addElement(session);
	}

	public void selectSession(int i) {
		setCurrent((FtpClient)sessions.elementAt(i));
	}

	public boolean hasMultipleSessions() {
		return sessions.size() > 1;
	}

	/**
	 * Any Throwable from closing is swallowed so exit is never stopped. The sites store is closed
	 * too.
	 */
	public void onExit() {
		try {

			closeAll();
			if (recordStore != null) recordStore.close();
		} catch(Throwable t) {
		}
	}

	/**
	 * Unlike closeAll, tasks are only paused and clients disconnected; nothing is removed from
	 * either vector.
	 */
	public void shutdown() {
		Enumeration is = transfers.elements();
		while(is.hasMoreElements()) {
		   
			DownloadTask task = (DownloadTask)is.nextElement();
			task.pause();
		}
	
	    Enumeration se = getSessions().elements();
	    while(se.hasMoreElements()) {
	    	FtpClient session = (FtpClient)se.nextElement();
	    	try {
			session.disconnect();
	    	} catch(Exception ne) {
	    		
	    	}
	    }
	}
	
	public void suspendTransfers() {
		Enumeration is = transfers.elements();
		while(is.hasMoreElements()) {
		   
			DownloadTask task = (DownloadTask)is.nextElement();
			task.resume();
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}




}
