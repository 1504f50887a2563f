/*
 * Presents the device's record stores as a local FtpClient. Most commands do nothing, list prints
 * each store as a directory-style line with its size, and delete removes a store. Transfers run on
 * a background thread that opens a SocketClient to the address last given to sendPort, so sendPort
 * must come before retrieve or store. retrieve writes a store's records to the socket, and store
 * fills a new store with the given number of bytes read from the socket. Callers poll
 * isTransferComplete; disconnect and abort signal the socket and then spin until the thread ends.
 */
package com.mm.ftp.protocol;

import com.mm.logging.LogRegistry;
import com.mm.logging.Logger;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Transfers data between the local record stores and a socket.
 * NOTE: If exceptions are thrown in a transfer, they are only reported by the isTransferComplete()
 * method.
 */
public class RecordStoreTransfer extends FtpClient implements Runnable {
    /**
     * Text placed around each store's size in list output, shaped like a Unix long-listing line.
     */
    private static String HEADER = "----------  2  root  root  ";

    private static String FOOTER = " Jul 14 19:35 ";

    private String passiveAddress = null;

    // Socket used by the background thread
    private SocketClient worker = null;

    /** Thread set complete flag */
    private volatile boolean finished = false;

    /** The name of the record store to send or fill. */
    private String storeName;

    /** For store only; -1 for retrieve. */
    private int limit = -1;

    /** Error raised by the background thread. */
    private volatile NetException error = null;

    private Thread thread = null;

    /**
     * Runs before each transfer so that isTransferComplete does not report the previous transfer
     * as finished.
     */
    private final void reset() {
        worker = null;
        finished = false;
        storeName = null;
    }

    public String toString() {
        return "<local>";
    }

    public void connect(FtpSettings settings) throws NetException {
        if (getLogger() == null) {
            setLogger(LogRegistry.createInstance());
        }
    }

    public void login(FtpSettings settings) throws NetException {
    }

    public String getWorkingDir() throws NetException {
        return "/";
    }

    public void changeDir(String dirName) throws NetException {
    }

    public String enterPassiveMode() throws NetException {
        return null;
    }

    public void sendPort(String address) throws NetException {
        passiveAddress = address;
    }

    public void retrieve(String filename) throws NetException {
        reset();
        storeName = filename;
        limit = -1;
        thread = new Thread(this);
        thread.start();
    }

    public void store(String filename, int size) throws NetException {
        reset();
        storeName = filename;
        limit = size;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Returns false while the thread runs. A recorded error is thrown once and then cleared, so
     * later calls return finished, which stays false after a failure.
     */
    public boolean isTransferComplete() throws NetException {
        if (error != null) {
            NetException x = error;
            error = null;
            throw x;
        }

        return finished;
    }

    public String list() throws NetException {
        StringBuffer buffer = new StringBuffer();
        try {
            buffer.append(" \n");
            String[] stores = RecordStore.listRecordStores();
            for (int i = 0; i < stores.length; i++) {
                // Each store is opened without creating it, only to read its size, and is closed
                // again at once.
                RecordStore store = RecordStore.openRecordStore(stores[i], false);
                int size = store.getSize();
                store.closeRecordStore();
                buffer.append(HEADER);
                buffer.append(size);
                buffer.append(FOOTER);
                buffer.append(stores[i]);
                buffer.append("\n");
            }
        } catch (Exception e) {
            throw new NetException(e, null, null);
        }
        return buffer.toString();
    }

    public void quit() throws NetException {
    }

    public void forceClose() {
    }

    /**
     * The given logger is not passed on; the copy gets one from LogRegistry when connect is
     * called.
     */
    public FtpClient copyWith(Logger log) throws NetException {
        return new RecordStoreTransfer();
    }

    public void delete(String filename) throws NetException {
        try {
            RecordStore.deleteRecordStore(filename);
        } catch (RecordStoreException e) {
            // a failed delete is not reported
            new NetException(e, "", e.getMessage());
        }
    }

    public void disconnect() throws NetException {
        if (worker != null) {
            worker.abort();
        }
        // Busy-waits with yield until the transfer thread exits; the abort flag makes the socket
        // loops stop early.
        while (thread != null && thread.isAlive()) {
            Thread.yield();
        }
    }

    public void abort() throws NetException {
        if (worker != null) {
            worker.abort();
        }
        while (thread != null && thread.isAlive()) {
            Thread.yield();
        }
    }

    public void reconnect() throws NetException {
    }

    public void run() {
        try {
            worker = parsePassiveConnection(passiveAddress);
            worker.open();
            // A limit of -1, set by retrieve, sends the local store out; a non-negative limit, set
            // by store, reads that many bytes from the socket into the store.
            if (limit < 0) {
                worker.sendStore(storeName);
            } else {
                worker.download(storeName, limit);
            }
            // This is reached only on success; after a failure the thread ends with error set
            // instead.
            finished = true;

        } catch (NetException e) {
            error = e;
        } catch (Exception e) {
            error = new NetException(e, "", "");
        } catch (Throwable e) { // catch all
            // Errors such as OutOfMemoryError land here, and only their message is kept.
            error = new NetException(null, "", e.getMessage());
        }
    }
}
