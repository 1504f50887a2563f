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
	 * Placeholder entry that getConnections adds to sessions once; getTargets lists it first
	 * unless it is the current session.
	 */
	RecordStoreTransfer local  = new RecordStoreTransfer();

	RecordIndex recordStore = null;
	private boolean limitSockets  = false;
	private Vector transfers = new Vector();

	static private String storeName = "FTPStore.db";


	
	
	/**
	 * Returns null when the store cannot be opened or read, so callers must check.
	 */
	public Vector getSites() {
		Vector result = null;
		try {
			result = getStore().getKeys();
		} catch (RecordStoreException e) {

		}

		return result;
	}
	
	
	/**
	 * The record key is site.getName(); SiteEditor deletes the old key before saving
	 * when that value changes.
	 */
	public void saveSite(FtpSettings site) {
		try {
	   getStore().put(site.getName(), site.toString());
		} catch (Exception e) {
			System.out.println("Exception " + e);
		}    
	}

	public void removeSite(String key) {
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
	public FtpSettings getSite(String name) {
		FtpSettings site = null;
		try {

			String data = getStore().get(name);
			if(data == null) {
				return null;
			}

			site = new FtpSettings();
			site.parse(data);
		} catch (Exception e) {
			System.out.println("Exception " + e);
		} 


		return site;
	}


	/**
	 * The new session is added and made current before connect and login: if either throws,
	 * closeCurrent tears down the new session and the ones already open stay.
	 */
	public String connect(FtpSettings site) throws NetException {
		if (limitSockets && current != null) {
			current.disconnect();
		}

		FtpClient newSession = new FtpClient();
		addConnection(newSession);
		setCurrent(newSession);

		newSession.connect(site);
		newSession.login(site);

		return getListing();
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
	public void closeConnection(int i) throws NetException {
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

	public String getListing() throws NetException {
		if(current != null) {
			return current.list();
		} else {
			return null;
		}
	}

	public String getTitle() throws NetException {
		return current.getWorkingDir();
	}

	public String sendCommand(String ftpCommand) throws NetException {
		current.sendPort(ftpCommand);
		return getTitle();
	}

	/**
	 * The last argument passed to the task is the inverse of the limitSockets flag.
	 */
	public void startTransfer(String file, int size,
			FtpClient target) {
		DownloadTask task = new DownloadTask();
		transfers.addElement(task);
		task.start(current, file, size, target, !limitSockets);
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
	 * The old client is disconnected only when the limitSockets flag is set and a different
	 * session is chosen; disconnect errors are ignored so the switch always happens.
	 */
	public void setCurrent(FtpClient session) {
		try {
			if (session != current && (current != null)) {
				if(limitSockets) {
					current.disconnect();
				}
			}
		} catch (NetException e) {
		}
		current = session;

	}

	/**
	 * Adding the placeholder on first call changes sessions.size(), so hasConnections and the
	 * indices used by selectConnection and closeConnection count it afterwards.
	 */
	public Vector getConnections() {
		if(!sessions.contains(local)) {
			sessions.addElement(local);
		}
		return sessions;
	}

	public Vector getTargets() {
		Vector targets = new Vector();

		if(current != local) {
			targets.addElement(local);
		}

		Enumeration is = sessions.elements();
		while(is.hasMoreElements()) {
			Object object = is.nextElement();
			if(current != object && local != object) {
				targets.addElement(object);
			}
		}
		return targets;
	}

	public void setConnections(Vector sessions) {
		this.sessions = sessions;
	}

	public void addConnection(FtpClient session) {
		if(this.sessions == null) {
			sessions = new Vector();
		}
		sessions.addElement(session);
	}

	public void selectConnection(int i) {
		setCurrent((FtpClient)sessions.elementAt(i));
	}

	public boolean hasConnections() {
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
	public void pause() {
		Enumeration is = transfers.elements();
		while(is.hasMoreElements()) {
		   
			DownloadTask task = (DownloadTask)is.nextElement();
			task.pause();
		}
	
	    Enumeration se = getConnections().elements();
	    while(se.hasMoreElements()) {
	    	FtpClient session = (FtpClient)se.nextElement();
	    	try {
			session.disconnect();
	    	} catch(Exception ne) {
	    		
	    	}
	    }
	}
	
	public void resume() {
		Enumeration is = transfers.elements();
		while(is.hasMoreElements()) {
		   
			DownloadTask task = (DownloadTask)is.nextElement();
			task.resume();
		}
	}

	public boolean isLimitSockets() {
		return limitSockets;
	}

	public void setLimitSockets(boolean limitSockets) {
		this.limitSockets = limitSockets;
	}




}
