/*
 * Drives the app in the headless emulator through its opening screens, the About form reached
 * through More, and Exit. All three tests share one started MIDlet. Name-ascending order runs a_,
 * b_ and c_ in turn, which matters because c_ destroys the MIDlet.
 */
package com.mm.myftp;

import static com.mm.myftp.Midlet.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.mm.app.AboutCanvas;
import com.mm.app.SplashScreen;
import com.velrero.BaseScreen;
import com.velrero.ConnectionSettings;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** Jobs 1, 2 and 18: start, About, Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppTest {

	@BeforeClass
	public static void startApp() throws Exception {
		// Passing null leaves the socket-limit app property unset.
		start(null);
	}

	@Test
	public void a_startShowsAboutThenSites() throws Exception {
		waitFor(() -> current() instanceof AboutCanvas);
		ConnectionSettings info = ((AboutCanvas) current()).getInfo();
		// The five info fields are joined with single spaces and compared as one string.
		assertEquals("MyFTP 0.8.1 UNREGISTERED 2002 Alex Example", info.getName() + " " + info.getVersion() + " "
				+ info.getStatus() + " " + info.getYear() + " " + info.getAuthor());
		waitForList("Sites");
	}

	@Test
	public void b_aboutMoreAndOk() throws Exception {
		press(BaseScreen.aboutCommand);
		waitFor(() -> current() instanceof AboutCanvas);
		press(SplashScreen.moreCommand);
		// The About form's first item is a TextField holding the whole text, with fields separated
		// by newlines.
		String text = ((TextField) ((Form) waitForTitle("About")).get(0)).getString();
		assertEquals("MyFTP\nVersion 0.8.1\nUNREGISTERED\nCopyright (c) 2002\nAlex Example\n\nauthor@mail.example", text);
		press(BaseScreen.okCommand);
		waitForList("Sites");
	}

	@Test
	public void c_exitDestroysTheMidlet() throws Exception {
		press(BaseScreen.exitCommand);
		// Exit is complete once the bridge's current MIDlet is no longer the one that start
		// recorded.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
