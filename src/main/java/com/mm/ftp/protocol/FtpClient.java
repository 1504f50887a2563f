package com.mm.ftp.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

import com.mm.logging.LogRegistry;
import com.mm.logging.Logger;

/**
 * Client implementation for the FTP protocol.
 * Wraps the underlying socket with commands, responses and
 * passive data connections.
 */
public class FtpClient {

  /**
   * Responses are read into a 200-byte buffer, which grows for any longer reply (a long multi-line
   * greeting, for example).
   */
  private static int BUFFER_SIZE = 200;

  private InputStream input = null;
  private OutputStream output = null;
  private StreamConnection connection = null;
  private boolean connected = false;
  private byte[] buffer = new byte[BUFFER_SIZE];
  private String workingDir = null;
  private FtpSettings site = null;
  private boolean transferPending = false;
  private Logger logger = null;
  private String cachedListing = null;
  private boolean closed = false;
  private static int timeoutMs = 20000;
  private static String lineTerminator = "\r\n";

  public void connect(FtpSettings s) throws NetException {
    try {
      site = s;
      cachedListing = null;
      if (logger == null) logger = LogRegistry.createInstance();
      String host = s.getAddress();
      // The address may carry a path, as in "host/pub/files". Only the part before the first '/'
      // is used as the host; login() later changes into the path.
      if (host.indexOf('/') != -1) {
        host = host.substring(0, host.indexOf('/'));
      }
      connection = (StreamConnection)Connector.open("socket://" + host +
          ":" + s.getPort(), Connector.READ_WRITE, true);
      input = ((InputConnection)connection).openInputStream();
      output = ((OutputConnection)connection).openOutputStream();
      connected = true;
      // The server greeting is read with the 220 check after the streams are open. The connected
      // flag has to be set first, because readResponse() refuses to run while connected is false.
      expectCode(readResponse(true), 220);
    }
    catch (NetException ne) { throw ne; }
    catch (Exception e) { throw new NetException(e, null, null); }
  }
  
  public void login(FtpSettings s) throws NetException {
    try {
      sendCommand("USER " + s.getUser());
      expectCode(readResponse(true), 331);
      sendCommand("PASS " + s.getPassword());
      expectCode(readResponse(true), 230);
      sendCommand("TYPE I");
      expectCode(readResponse(true), 200);
      // For an address of "host/pub", the substring from the first '/' is "/pub". It is absolute,
      // so changeDir() stores it as the working directory as it stands.
      String dir = s.getAddress();
      int i = dir.indexOf('/');
      if (i != -1) {
        changeDir(dir.substring(i));
      }
    }
    catch (NetException ne) { throw ne; }
    catch (Exception e) { throw new NetException(e, null, null); }
  }
  
  public String getWorkingDir() throws NetException {
    // Once known, the directory is taken from the cache and tracked locally by changeDir(). This
    // saves a PWD round trip.
    if (workingDir != null) return workingDir;
    sendCommand("PWD");
    String response = readResponse(true);
    expectCode(response, 257);
    // A 257 reply carries the path between the first two double quotes. If either quote is
    // missing, null is returned and nothing is cached.
    int start = response.indexOf("\"");
    int end = response.indexOf("\"", start + 1);
    if (start != -1 && end != -1) {
      workingDir = response.substring(start + 1, end);
      return workingDir;
    }
    return null;
  }

  public void changeDir(String name) throws NetException {
    sendCommand("CWD " + name);
    expectCode(readResponse(true), 250);
    cachedListing = null;
    // An unknown working directory is asked of the server after a relative change, since the
    // login folder need not be the root. An absolute name is stored as it stands.
    if (workingDir == null && !name.startsWith("/")) {
      getWorkingDir();
      return;
    }
    if (name.equals("..")) {
      // When going up from "/a/b", the string is cut at the last '/' to give "/a". Going up from
      // "/a" gives "", which the next line turns back into "/". The root "/" has length 1 and is
      // left as is.
      if (workingDir.length() > 1) { // go up
        int i = workingDir.lastIndexOf('/');
        workingDir = workingDir.substring(0, i);
        if (workingDir.length() == 0) workingDir = "/";
      }
    }
    else if (name.equals(".")) ; // stay here
    else if (name.startsWith("/")) workingDir = name;
    else if (workingDir.length() == 1) workingDir += name; /* root dir */
    else workingDir += ("/" + name);
  }
  
  public String enterPassiveMode() throws NetException {
    sendCommand("PASV");
    String response = readResponse(true);
    expectCode(response, 227);
    // Returns only the text between the parentheses of the 227 reply, for example
    // "h1,h2,h3,h4,p1,p2".
    return response.substring(response.indexOf('(') + 1, response.indexOf(')'));
  }
  
  public void sendPort(String connectionString) throws NetException {
    sendCommand("port " + connectionString);
    expectCode(readResponse(true), 200);
  }
  
  public void retrieve(String file) throws NetException {
    transferPending = false;
    sendCommand("RETR " + file);
    // The reply is read without waiting, so it may still be empty or partial. The 150 check only
    // runs when more than the three code digits arrived.
    String response = readResponse(false);
    // if a full response was received, it must carry the ok code
    if (response.length() > 3) expectCode(response, 150);
  }
  
  public void store(String file, int size) throws NetException {
    if (!connected) return;
    cachedListing = null;
    transferPending = false;
    sendCommand("STOR " + file);
    String response = readResponse(true);
    if (response.length() > 3) expectCode(response, 150);
    // the transfer complete code may already open a later line of the first response
    transferPending = response.indexOf("\n226") != -1;
  }
  
  public void delete(String file) throws NetException {
    cachedListing = null;
    sendCommand("DELE " + file.trim());
    expectCode(readResponse(true), 250);
  }
  
  public boolean isTransferComplete() throws NetException {
    // transferPending is cleared before each RETR and STOR. store() sets it when the 226 came in
    // the same read as the 150, which happens when the data was sent before STOR.
    if (transferPending) return true;
    // complete transfer only if read notification received
    try {
      // The check does not block: with nothing buffered on the control stream, the transfer counts
      // as still running.
      if (input.available() > 0) {
        String response = readResponse(true);
        if (response.indexOf("501") != -1) { // filename not allowed
          throw new NetException(null, "", response);
        }
        try {
          expectCode(response, 226);
          return true;
        }
        catch (NetException ss) {
          // A reply that is not a 226 is treated as "still running" when "Open" appears before
          // index 5, as in a 150 "Opening ..." reply. Any other reply is rethrown.
          int open = response.indexOf("Open");
          if (open != -1 && open < 5) return false;
          throw ss;
        }
      }
    }
    catch (IOException e) { throw new NetException(e, null, null); }
    return false;    
  }

  public String list() throws NetException {
    String response = null, listing = null;
    SocketClient sc = null;
    // While a cached listing exists, a NOOP is still sent so the control connection is not dropped
    // for idling. Skipping the NOOP after disconnect() avoids a reconnect just to serve the cache.
    if (cachedListing != null) {
      // poll the server while serving the cached listing
      if (!closed) {
        sendCommand("NOOP");
        readResponse(true);
      }
      return cachedListing;
    }
    try {
      // The passive data socket is set up before LIST is sent, so its host and port come from a
      // fresh PASV reply.
      sc = openDataConnection();
      sc.open();
      sendCommand("LIST -a");
      response = readResponse(true);
      expectCode(response, 150);
      listing = sc.readAll();
      sc.close2();
      // the transfer complete code may already open a later line of the first response
      if (response.indexOf("\n226") == -1) expectCode(readResponse(true), 226);
      // An empty listing counts as a failure and is never cached, so the next call asks the server
      // again.
      if (listing == null || listing.length() <= 0) {
        throw new NetException(null, "", "Failed to get the list");
      }
      cachedListing = listing;
    }
    catch (NetException ne) { throw ne; }
    finally {
      // close2() may run twice on success: once after the read and once here.
      if (sc != null) sc.close2();
    }
    return listing;
  }
  
  public void quit() throws NetException {
    if (closed) return;
    sendCommand("QUIT");
    expectCode(readResponse(true), 221);
    workingDir = null;
  }
  
  public void abort() throws NetException {
    sendCommand("ABOR");
    expectCode(readResponse(true), 226);
    workingDir = null;
  }

  public void forceClose() {
    // QUIT goes out before the connection is marked closed. As in disconnect(), no reply is
    // awaited.
    try { if (!closed) sendCommand("QUIT"); } catch (Exception e) {}
    connected = false;
    workingDir = null;
    site = null;
    cachedListing = null;
    try {
      if (input != null) input.close();
      if (output != null) output.close();
      if (connection != null) ((Connection)connection).close();
      if (dataConnection != null) dataConnection.close2();
    } catch (Exception e) {}
    finally {
      input = null; output = null; connection = null;
      dataConnection = null;
    }
  }
  
  private final void sendCommand(String command) throws NetException {
    // Any command sent after disconnect() first reconnects and logs in again.
    if (closed) reconnect();
    if (!connected) throw new NetException(null, NetException.EMPTY_MESSAGE, null);
    try {
      // The password is never written to the log.
      if (command.startsWith("PASS")) logger.log("*********", Logger.LEVEL_INFO);
      else logger.log(command, Logger.LEVEL_INFO);
      output.write((command + lineTerminator).getBytes());
      output.flush();
    }
    catch (Exception e) { throw new NetException(e, null, null); }
  }
  
  private void waitForData(InputStream in) throws IOException {
    int i = 0, avail;
    // Polls every 100 ms until data arrives or about timeoutMs (20 s) has passed. It returns
    // quietly on timeout, so the caller may then read an empty reply.
    for (avail = in.available(); avail <= 0 && i < timeoutMs; avail = in.available()) {
      i += 100;
      try { Thread.sleep(100); } catch (Exception e) {}
    }
  }
  
  private final String readResponse(boolean waitFirst) throws NetException {
    int i = 0, avail;
    if (!connected) throw new NetException(null, NetException.EMPTY_MESSAGE, null);
    try {
      if (waitFirst) waitForData(input);
      avail = input.available();
      while (avail > 0) {
        // The buffer grows when a read would go past its end, so a long reply is read whole.
        if ((i + avail) > buffer.length) {
          byte[] grown = new byte[Math.max(buffer.length * 2, i + avail)];
          System.arraycopy(buffer, 0, grown, 0, i);
          buffer = grown;
        }
        i += input.read(buffer, i, avail);
        avail = input.available();
        // When the stream is momentarily empty before the end of a line, the reader waits 500 ms
        // once for the rest of it. The 0.5 s pause gives slow servers time to finish a reply.
        if (avail == 0 && buffer[i - 1] != '\n') {
          try { Thread.sleep(500);  } catch (Exception e) {}
          avail = input.available();
        }
      }
    }
    catch (Exception e) { throw new NetException(e, null, null); }
    String response = new String(buffer, 0, i);
    logger.log(response, Logger.LEVEL_INFO);
    return response;
  }
  
  private final boolean expectCode(String response, int code) throws NetException {
    if (response == null) {
      throw new NetException(null, NetException.EMPTY_DETAIL, null);
    }
    // The code must open a line of the reply; the same digits elsewhere in its text do not count.
    if (!response.startsWith(code + "") && response.indexOf("\n" + code) == -1) {
      throw new NetException(null, "", response);
    }
    return true;
  }

  public SocketClient openDataConnection() throws NetException {
    return parsePassiveConnection(enterPassiveMode());
  }
  
  public SocketClient parsePassiveConnection(String connectionStr)
      throws NetException {
    // The single data connection object is reused. Any earlier transfer on it is closed first.
    if (dataConnection == null) dataConnection = new SocketClient();
    else dataConnection.close2();
    // The last two comma-separated fields are the port, and the first four, joined with dots, are
    // the host.
    int i3 = connectionStr.lastIndexOf(',');
    int i2 = connectionStr.lastIndexOf(',', i3 - 1);
    String portStr = connectionStr.substring(i2 + 1);
    String addressStr = connectionStr.substring(0, i2).replace(',', '.');
    int i1 = portStr.indexOf(',');
    // The port is p1 * 256 + p2. For example, "…,19,137" gives 19 * 256 + 137 = 5001.
    int port = (Integer.parseInt(portStr.substring(0, i1)) << 8) +
      Integer.parseInt(portStr.substring(i1 + 1));
    dataConnection.setHost(addressStr + ":" + port);
    return dataConnection;
  }
  
  private SocketClient dataConnection = null;

  private void setDataConnection(SocketClient sc) {
    dataConnection = sc;
  }

  private void pause(long ms) {
    try { Thread.sleep(ms); } catch (Exception e) {}
  }

  public static int NO_VALUE = -1;
  
  public String toString() {
    return site.getAddress() + workingDir;
  }

  public FtpClient copyWith(Logger logger) throws NetException {
    // The copy opens its own control connection to the same site and directory, so two transfers
    // can run without sharing one socket.
    FtpClient that = new FtpClient();
    that.setLogger(logger);
    that.connect(site);
    that.login(site);
    // With no known working folder the copy stays in its login folder, as this client did.
    if (this.workingDir != null) that.changeDir(this.workingDir);
    return that;
  }
  
  // closes the connection but keeps the state so that it can be reconnected
  public void disconnect() throws NetException {
    if (closed) return;
    try {
      try { sendCommand("QUIT"); } catch (Exception e) {}
      if (input != null) input.close();
      if (output != null) output.close();
      if (connection != null) ((Connection)connection).close();
      if (dataConnection != null) dataConnection.close2();
    } catch (Exception e) {}
    finally {
      input = null; output = null; connection = null;
      dataConnection = null;
      // Set in finally so that the next command reconnects even if closing the streams failed.
      closed = true;
    }
  }

  public void reconnect() throws NetException {
    closed = false;
    // connect() clears the cached listing, so it is saved across the reconnect and put back,
    // keeping list() served from cache. The folder is saved before login() changes into the
    // address path.
    String cached = cachedListing;
    String dir = workingDir;
    connect(site);
    cachedListing = cached;
    login(site);
    if (dir == null) return;
    // workingDir is cleared before changeDir() so that an absolute path is stored again, as it
    // stands, after the server accepts it.
    workingDir = null;
    changeDir(dir);
  }


  public final Logger getLogger() { return logger; }
  public void setLogger(Logger logger) { this.logger = logger; }
}
