/*
 * Tests FtpClient against a local vsftpd whose greeting banner is 300 characters long. One server
 * serves the whole class. Before each test a fresh client connects and logs in anonymously with a
 * new CircularLog, so every test starts logged in at the server's root.
 */
package com.mm.ftp.protocol;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mm.logging.CircularLog;
import com.mm.myftp.FtpServer;

public class FtpClientTest {

	static FtpServer ftp;

	FtpSettings site = new FtpSettings();

	FtpClient client = new FtpClient();

	/** The greeting is longer than the 200 bytes FtpClient reads at first. */
	@BeforeClass
	public static void startServer() throws Exception {
		// The banner is 300 'x' characters, passed to vsftpd as one extra config line.
		ftp = new FtpServer("ftpd_banner=" + new String(new char[300]).replace('\0', 'x') + "\n");
	}

	@Before
	public void connect() throws Exception {
		site.setAddress("127.0.0.1");
		site.setUser("anonymous");
		site.setPassword("secret");
		site.setPort((short) ftp.port);
		client.setLogger(new CircularLog());
		client.connect(site);
		client.login(site);
	}

	@Test
	public void loginLogsThePasswordMasked() throws Exception {
		String log = client.getLogger().getText();
		// The log writes each command straight before its reply with no separator, so the masked
		// PASS line runs into the 230 reply code.
		assertTrue(log, log.contains("USER anonymous331") && log.contains("*********230"));
		assertFalse(log.contains("secret"));
	}

	@Test
	public void aCopyBeforeAnyFolderChangeStaysInTheLoginFolder() throws Exception {
		// The copy takes its own log and is closed here so that it holds no connection after the
		// test.
		FtpClient copy = client.copyWith(new CircularLog());
		assertEquals("/", copy.getWorkingDir());
		copy.forceClose();
	}

	@Test
	public void changeDirTracksTheWorkingFolder() throws Exception {
		assertEquals("/", client.getWorkingDir());
		client.changeDir("pub");
		assertEquals("/pub", client.getWorkingDir());
		client.changeDir("sub");
		assertEquals("/pub/sub", client.getWorkingDir());
		// Each ".." drops one folder from the tracked path, and an absolute name replaces the path
		// outright.
		client.changeDir("..");
		client.changeDir("..");
		assertEquals("/", client.getWorkingDir());
		client.changeDir("/pub/sub");
		assertEquals("/pub/sub", client.getWorkingDir());
	}
}
