package com.mm.myftp;

import static com.mm.myftp.Midlet.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mm.logging.LogScreen;
import com.velrero.BaseScreen;

/** Jobs 6 to 10 and 15 against vsftpd: connect, browse, connections, disconnect, delete, log. */
public class BrowseTest {

	static FtpServer ftp;

	@BeforeClass
	public static void startApp() throws Exception {
		ftp = new FtpServer("");
		start(null);
		waitForList("Sites");
		// The site address holds the folder /pub, so connecting opens that folder and the list
		// title becomes the folder path.
		addSite("ftp", "127.0.0.1/pub", "anonymous", "guest", "" + ftp.port);
	}

	@Before
	public void closeAll() throws Exception {
		press(SiteBrowser.disconnectAllCommand);
		waitForList("Sites");
	}

	static List connect() throws Exception {
		select("ftp");
		return waitForList("/pub");
	}

	@Test
	public void connectListsTheFolderAndAWrongPortShowsErrorAndKeepsIt() throws Exception {
		// freePort closes its probe socket before returning, so nothing listens on this port and
		// connecting must fail.
		addSite("closed", "127.0.0.1", "anonymous", "guest", "" + FtpServer.freePort());
		List files = connect();
		assertTrue(rows(files), rows(files).startsWith("..|a.txt 6|data.bin 5000|sub "));
		press(SiteBrowser.sitesCommand);
		waitForList("1 Active Connection");
		select("closed");
		waitForTitle("ERROR");
		press(BaseScreen.okCommand);
		waitForList("1 Active Connection");
		press(SiteBrowser.deleteCommand);
		press(SiteBrowser.connectionsCommand);
		assertEquals("<local>|127.0.0.1/pub/pub|", rows(waitForList("Connections")));
		select("127.0.0.1/pub/pub");
		assertTrue(rows(waitForList("/pub")).contains("a.txt 6|"));
	}

	@Test
	public void openFolderAndGoUp() throws Exception {
		connect();
		select("a.txt");
		waitForList("Target Connections");
		press(BaseScreen.cancelCommand);
		waitForList("/pub");
		select("sub");
		// The empty folder sub shows only the ".." row.
		assertEquals("..|", rows(waitForList("/pub/sub")));
		select("..");
		waitFor(() -> "/pub".equals(current().getTitle()) && rows((List) current()).contains("a.txt 6|"));
	}

	@Test
	public void connectionsSelectDisconnectAndCount() throws Exception {
		connect();
		select("sub");
		waitForList("/pub/sub");
		press(SiteBrowser.sitesCommand);
		connect();
		press(SiteBrowser.sitesCommand);
		waitForList("2 Active Connections");
		press(SiteBrowser.connectionsCommand);
		List connections = waitForList("Connections");
		// The connection opened first, now in /pub/sub, is listed ahead of the one opened second.
		assertEquals("<local>|127.0.0.1/pub/pub/sub|127.0.0.1/pub/pub|", rows(connections));
		select("127.0.0.1/pub/pub/sub");
		waitForList("/pub/sub");
		press(SiteBrowser.connectionsCommand);
		connections = waitForList("Connections");
		// Row 1 is the /pub/sub connection; Disconnect removes it from this same list without
		// leaving the screen.
		connections.setSelectedIndex(1, true);
		press(SiteBrowser.disconnectCommand);
		assertEquals("<local>|127.0.0.1/pub/pub|", rows(connections));
		press(SiteBrowser.sitesCommand);
		waitForList("1 Active Connection");
	}

	@Test
	public void disconnectFromFilesAndDisconAll() throws Exception {
		connect();
		press(SiteBrowser.sitesCommand);
		connect();
		// Disconnect on a files list closes that connection and shows Connections.
		press(SiteBrowser.disconnectCommand);
		assertEquals("<local>|127.0.0.1/pub/pub|", rows(waitForList("Connections")));
		select("127.0.0.1/pub/pub");
		waitForList("/pub");
		press(SiteBrowser.disconnectCommand);
		// Closing the last server connection goes back to Sites rather than Connections.
		waitForList("Sites");
		connect();
		press(SiteBrowser.sitesCommand);
		connect();
		press(SiteBrowser.disconnectAllCommand);
		waitForList("Sites");
		press(SiteBrowser.connectionsCommand);
		assertEquals("<local>|", rows(waitForList("Connections")));
	}

	@Test
	public void deleteAServerFileAfterYesOnly() throws Exception {
		Files.write(ftp.file("pub/old.txt").toPath(), "x".getBytes());
		List files = connect();
		highlight("sub");
		press(SiteBrowser.deleteCommand);
		// Delete on a folder row does nothing, so the same list object stays current.
		assertSame(files, current());
		highlight("old.txt");
		press(SiteBrowser.deleteCommand);
		select("No");
		waitForList("/pub");
		assertTrue(ftp.file("pub/old.txt").exists());
		highlight("old.txt");
		press(SiteBrowser.deleteCommand);
		// The confirmation list's title names the file.
		waitForTitle("Delete old.txt?");
		select("Yes");
		waitFor(() -> !rows(files).contains("old.txt"));
		assertFalse(ftp.file("pub/old.txt").exists());
	}

	@Test
	public void deleteARecordStoreOnLocal() throws Exception {
		// A record store shows up as a file row in the <local> root "/".
		RecordStore store = RecordStore.openRecordStore("note", true);
		store.addRecord(new byte[] { 1, 2, 3 }, 0, 3);
		store.closeRecordStore();
		press(SiteBrowser.connectionsCommand);
		select("<local>");
		List files = waitForList("/");
		highlight("note");
		press(SiteBrowser.deleteCommand);
		select("Yes");
		waitFor(() -> !rows(files).contains("note"));
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("note"));
	}

	@Test
	public void logShowsTheLastCommandsAndClearEmptiesIt() throws Exception {
		connect();
		press(SiteBrowser.logCommand);
		Displayable log = waitForTitle("Log");
		String text = text(log);
		// The log keeps only its newest text: after a connect it holds exactly MAX_CHARS - 1
		// characters, and it ends with the LIST command written straight before its replies.
		assertEquals(LogScreen.MAX_CHARS - 1, text.length());
		assertTrue(text, text.endsWith("LIST -a150 Here comes the directory listing.\r\n226 Directory send OK.\r\n"));
		press(LogScreen.clearCommand);
		assertEquals("", text(log));
		press(BaseScreen.okCommand);
		waitForList("/pub");
	}
}
