/*
 * Tests transfers between <local> record stores and two vsftpd instances. ftp ends data
 * connections after 3 s, and slow caps anonymous transfers at 50000 bytes/s. Four sites cover the
 * pub and up folders of each server. Each test starts from Sites with all connections closed and
 * follows transfer status through the Downloads Info text.
 */
package com.mm.myftp;

import static com.mm.myftp.Midlet.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.velrero.BaseScreen;

/** Jobs 11 to 14 and 17: download, upload, server to server, the Downloads screen, pause and resume. */
public class TransferTest {

	static FtpServer ftp, slow;

	@BeforeClass
	public static void startApp() throws Exception {
		ftp = new FtpServer("data_connection_timeout=3\n");
		// At 50000 bytes/s, the 400000-byte big.bin takes about 8 s to send, which leaves time to
		// pause it mid-transfer.
		slow = new FtpServer("anon_max_rate=50000\n");
		Files.write(slow.file("pub/big.bin").toPath(), FtpServer.bytes(400000));
		start(null);
		waitForList("Sites");
		addSite("pub", "127.0.0.1/pub", "anonymous", "guest", "" + ftp.port);
		addSite("up", "127.0.0.1/up", "anonymous", "guest", "" + ftp.port);
		addSite("slow", "127.0.0.1/up", "anonymous", "guest", "" + slow.port);
		addSite("slowpub", "127.0.0.1/pub", "anonymous", "guest", "" + slow.port);
	}

	@Before
	public void closeAll() throws Exception {
		press(SiteBrowser.disconnectAllCommand);
		waitForList("Sites");
	}

	static void connect(String site, String folder) throws Exception {
		press(SiteBrowser.sitesCommand);
		select(site);
		waitForList(folder);
	}

	/** Deletes the Downloads row and closes the screen. */
	static void closeDownloads() throws Exception {
		press(DownloadScreen.DELETE_COMMAND);
		press(DownloadScreen.CLOSE_COMMAND);
		waitFor(() -> !"Downloads".equals(current().getTitle()));
	}

	static byte[] store(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, false);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Reads ids 1 to getNumRecords in order, which matches the stored file for a store whose
		// ids have no gaps.
		for (int i = 1; i <= store.getNumRecords(); i++)
			bytes.write(store.getRecord(i));
		store.closeRecordStore();
		return bytes.toByteArray();
	}

	static void makeStore(String name, byte[] data) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		// Splits data into records of at most 2000 bytes, so 7000 bytes become 2000, 2000, 2000
		// and 1000.
		for (int i = 0; i < data.length; i += 2000)
			store.addRecord(data, i, Math.min(2000, data.length - i));
		store.closeRecordStore();
	}

	@Test
	public void downloadToLocal() throws Exception {
		connect("pub", "/pub");
		transfer("data.bin", "<local>");
		waitForStatus(0, "PASSED");
		assertArrayEquals(Files.readAllBytes(ftp.file("pub/data.bin").toPath()), store("data.bin"));
		closeDownloads();
	}

	@Test
	public void uploadFromLocal() throws Exception {
		byte[] data = FtpServer.bytes(7000);
		makeStore("stored.bin", data);
		connect("up", "/up");
		press(SiteBrowser.connectionsCommand);
		select("<local>");
		waitForList("/");
		// The target row is the up site's address plus its current folder /up.
		transfer("stored.bin", "127.0.0.1/up/up");
		waitForStatus(0, "PASSED");
		assertArrayEquals(data, Files.readAllBytes(ftp.file("up/stored.bin").toPath()));
		closeDownloads();
	}

	@Test
	public void serverToServer() throws Exception {
		Files.write(ftp.file("pub/secret.txt").toPath(), "x".getBytes());
		// Read permission is cleared for every user, so the source server refuses RETR for this
		// file.
		ftp.file("pub/secret.txt").setReadable(false, false);
		connect("up", "/up");
		connect("pub", "/pub");
		transfer("a.txt", "127.0.0.1/up/up");
		waitForStatus(0, "PASSED");
		assertEquals("hello\n", new String(Files.readAllBytes(ftp.file("up/a.txt").toPath())));
		closeDownloads();
		// the source refuses a file it may not read, and the target's data timeout ends the transfer
		transfer("secret.txt", "127.0.0.1/up/up");
		waitForStatus(0, "FAILED");
		closeDownloads();
	}

	@Test
	public void downloadsScreenInfoLogDeleteCancelClose() throws Exception {
		connect("pub", "/pub");
		transfer("a.txt", "<local>");
		waitForStatus(0, "PASSED");
		// Info lists the name, size, source, target and status, each on its own line, then the
		// time.
		assertTrue(info(0), info(0).startsWith("File a.txt\nSize 6\nFrom 127.0.0.1/pub/pub\nTo <local>\nStatus PASSED\nTime "));
		press(List.SELECT_COMMAND);
		waitForTitle("Info");
		press(DownloadScreen.LOG_COMMAND);
		String log = text(waitForTitle("Log"));
		assertTrue(log, log.contains("RETR a.txt"));
		press(BaseScreen.okCommand);
		waitForTitle("Info");
		press(BaseScreen.okCommand);
		waitForList("Downloads");
		closeDownloads();
		press(SiteBrowser.downloadsCommand);
		// After the row is deleted, reopening Downloads shows no rows.
		assertEquals("", rows(waitForList("Downloads")));
		press(DownloadScreen.CLOSE_COMMAND);
		// 200000 bytes sent to the rate-limited server keep the upload running when Cancel is
		// pressed.
		makeStore("big.bin", FtpServer.bytes(200000));
		connect("slow", "/up");
		press(SiteBrowser.connectionsCommand);
		select("<local>");
		waitForList("/");
		transfer("big.bin", "127.0.0.1/up/up");
		press(DownloadScreen.CANCEL_COMMAND);
		waitForStatus(0, "CANCELLED");
		press(DownloadScreen.CLOSE_COMMAND);
		waitForList("/");
	}

	@Test
	public void pauseAndResume() throws Exception {
		connect("slowpub", "/pub");
		transfer("big.bin", "<local>");
		waitForStatus(0, "DOWNLOADING");
		Displayable downloads = current();
		// pauseApp and startApp go through the emulator, as on a phone; the row reads PAUSED in
		// between, and resuming restores the Downloads screen.
		access().pauseApp();
		assertTrue(info(0).contains("Status PAUSED\n"));
		access().startApp();
		waitFor(() -> current() == downloads);
		waitForStatus(0, "PASSED");
		assertArrayEquals(Files.readAllBytes(slow.file("pub/big.bin").toPath()), store("big.bin"));
		closeDownloads();
		press(SiteBrowser.logCommand);
		String log = text(waitForTitle("Log"));
		// The pause leaves QUIT as the log's last entry, and opening sub afterwards shows that the
		// browsing connection still answers.
		assertTrue(log, log.endsWith("QUIT"));
		press(BaseScreen.okCommand);
		select("sub");
		waitForList("/pub/sub");
	}
}
