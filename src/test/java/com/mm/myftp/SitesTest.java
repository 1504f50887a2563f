/*
 * Tests adding, editing and deleting sites on the Sites screen. Each result is checked in the
 * record store FTPStore.db through RecordIndex, alongside the login form that asks for a missing
 * password. The app starts once, and before each test the Sites command brings back the list.
 */
package com.mm.myftp;

import static com.mm.myftp.Midlet.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.velrero.BaseScreen;
import com.velrero.RecordIndex;

/** Jobs 3, 4 and 5 against the record store FTPStore.db, and the Login form of job 6. */
public class SitesTest {

	static FtpServer ftp;

	@BeforeClass
	public static void startApp() throws Exception {
		ftp = new FtpServer("");
		start(null);
		waitForList("Sites");
	}

	@Before
	public void backToSites() throws Exception {
		press(SiteBrowser.sitesCommand);
		waitForList("Sites");
	}

	/**
	 * Closes the index in finally so that a failing get still releases the store; null means no
	 * record under that name.
	 */
	static String saved(String name) throws Exception {
		RecordIndex store = new RecordIndex();
		store.open("FTPStore.db");
		try {
			return store.get(name);
		} finally {
			store.close();
		}
	}

	static String field(int i) {
		return ((TextField) ((Form) current()).get(i)).getString();
	}

	@Test
	public void addSavesTheSiteAndCancelSavesNothing() throws Exception {
		addSite("home", "127.0.0.1/pub", "anonymous", "secret", "2122");
		// A site is stored as its five form fields joined by ';' in form order, ending with a
		// newline.
		assertEquals("home;127.0.0.1/pub;anonymous;secret;2122\n", saved("home"));
		press(SiteBrowser.addCommand);
		waitFor(() -> current() instanceof Form);
		type(0, "never");
		press(BaseScreen.cancelCommand);
		List sites = waitForList("Sites");
		assertFalse(rows(sites).contains("never"));
		assertNull(saved("never"));
	}

	@Test
	public void editFillsTheFormRenamesAndKeepsThePort() throws Exception {
		addSite("work", "127.0.0.1", "bob", "pw", "2122");
		highlight("work");
		press(SiteBrowser.editCommand);
		waitFor(() -> current() instanceof Form);
		assertEquals("work 127.0.0.1 bob pw 2122",
				field(0) + " " + field(1) + " " + field(2) + " " + field(3) + " " + field(4));
		type(0, "office");
		// The port field is emptied, yet the saved record below still holds 2122.
		type(4, "");
		press(BaseScreen.okCommand);
		List sites = waitForList("Sites");
		assertTrue(rows(sites).contains("office|"));
		assertFalse(rows(sites).contains("work|"));
		// Renaming leaves no record under the old name.
		assertNull(saved("work"));
		assertEquals("office;127.0.0.1;bob;pw;2122\n", saved("office"));
	}

	@Test
	public void deleteRemovesRowAndRecord() throws Exception {
		addSite("gone", "127.0.0.1", "a", "b", "21");
		List sites = (List) current();
		highlight("gone");
		press(SiteBrowser.deleteCommand);
		// Deleting a site takes effect at once, with no Yes/No step.
		assertFalse(rows(sites).contains("gone|"));
		assertNull(saved("gone"));
	}

	@Test
	public void anEmptyValueReadsBackEmpty() throws Exception {
		RecordIndex index = new RecordIndex();
		index.open("index.db");
		// Uses a separate store, index.db, to show that an empty value reads back as "" and not as
		// null.
		index.put("blank", "");
		assertEquals("", index.get("blank"));
		index.close();
	}

	@Test
	public void loginAsksForTheMissingPassword() throws Exception {
		addSite("nopass", "127.0.0.1", "anonymous", "", "" + ftp.port);
		select("nopass");
		waitFor(() -> current() instanceof Form && "anonymous".equals(field(0)));
		press(BaseScreen.okCommand);
		// Ok with the password still empty keeps the login form on screen.
		assertTrue(current() instanceof Form);
		press(BaseScreen.cancelCommand);
		waitForList("Sites");
		select("nopass");
		waitFor(() -> current() instanceof Form && "anonymous".equals(field(0)));
		type(1, "guest");
		press(BaseScreen.okCommand);
		// This site has no folder in its address, so the login lands on "/".
		waitForList("/");
		// Closes the connection so that later tests do not find it open.
		press(SiteBrowser.disconnectAllCommand);
	}
}
