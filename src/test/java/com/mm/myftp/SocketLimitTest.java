package com.mm.myftp;

import static com.mm.myftp.Midlet.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

import com.velrero.BaseScreen;

/** Job 16: with com.mm.myftp.limit.sockets = yes only one connection holds a socket at a time. */
public class SocketLimitTest {

	/**
	 * Opens the Log, reads it and closes it again.
	 */
	static String log() throws Exception {
		press(SiteBrowser.logCommand);
		String text = text(waitForTitle("Log"));
		press(BaseScreen.okCommand);
		return text;
	}

	@Test
	public void oneSocketAtATime() throws Exception {
		FtpServer ftp = new FtpServer("");
		// Set at start, so the app reads it before startApp asks.
		start("yes");
		waitForList("Sites");
		addSite("pub", "127.0.0.1/pub", "anonymous", "guest", "" + ftp.port);
		addSite("up", "127.0.0.1/up", "anonymous", "guest", "" + ftp.port);
		select("pub");
		waitForList("/pub");
		select("sub");
		waitForList("/pub/sub");
		press(SiteBrowser.sitesCommand);
		select("up");
		waitForList("/up");
		press(SiteBrowser.connectionsCommand);
		select("127.0.0.1/pub/pub/sub");
		waitForList("/pub/sub");
		// Switching back to the pub connection makes the other give up its socket, so the last
		// logged command is QUIT.
		assertTrue(log().endsWith("QUIT"));
		// the reconnect goes back to /pub/sub, so ".." lists /pub
		select("..");
		waitFor(() -> "/pub".equals(current().getTitle()) && rows((List) current()).contains("a.txt 6|"));
		select("sub");
		assertEquals("..|", rows(waitForList("/pub/sub")));
		select("..");
		waitForList("/pub");
		transfer("data.bin", "<local>");
		press(DownloadScreen.CLOSE_COMMAND);
		waitFor(() -> current() instanceof Alert);
		// Close while a transfer runs only shows this alert; Downloads stays open.
		assertEquals("There is active downloads!", ((Alert) current()).getString());
		press(Alert.DISMISS_COMMAND);
		waitForStatus(0, "PASSED");
		press(DownloadScreen.CLOSE_COMMAND);
		waitForList("/pub");
		// the transfer's own replies on the reused connection are read, so the next command gets its own
		String log = log();
		assertTrue(log, log.contains("RETR data.bin") && log.endsWith("226 Transfer complete.\r\n"));
		select("sub");
		waitForList("/pub/sub");
	}
}
