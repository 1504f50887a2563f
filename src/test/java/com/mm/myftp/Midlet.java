package com.mm.myftp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

import com.velrero.BaseScreen;

/** Runs FTPClientApp in MicroEmulator headless, as the phone's runtime does, and drives it as a user. */
class Midlet {

	/**
	 * Kept so a test can see when another MIDlet, or none, has taken its place.
	 */
	static MIDlet midlet;

	/** limitSockets, when not null, is the app property com.mm.myftp.limit.sockets. */
	static void start(final String limitSockets) throws Exception {
		// A fresh user.home per JVM, so the emulator's files, among them the record stores kept
		// with --rms file, start empty.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		// Headless.main does not return while the app runs, so it gets its own thread; as a daemon
		// it does not keep the JVM alive.
		Thread host = new Thread(() -> Headless.main(new String[] { "--rms", "file", "--appclassloader", "system",
				FTPClientApp.class.getName() }));
		host.setDaemon(true);
		host.start();
		if (limitSockets != null) {
			// the property is answered before startApp asks for it
			while (MIDletBridge.getMicroEmulator() == null) Thread.yield();
			final MicroEmulator real = MIDletBridge.getMicroEmulator();
			// Only that one property is answered by the proxy; every other call goes on to the
			// real emulator.
			MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Midlet.class.getClassLoader(),
					new Class[] { MicroEmulator.class }, (proxy, method, args) -> {
						if (method.getName().equals("getAppProperty") && "com.mm.myftp.limit.sockets".equals(args[0]))
							return limitSockets;
						return method.invoke(real, args);
					}));
		}
		// Until the app is current, has a context and shows a screen, access() and current() would
		// fail.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof FTPClientApp
				&& MIDletBridge.getMIDletContext(MIDletBridge.getCurrentMIDlet()) != null
				&& access().getDisplayAccess().getCurrent() != null);
		midlet = MIDletBridge.getCurrentMIDlet();
	}

	/** Adds a site through Sites > Add and waits until the Sites list shows it. */
	static void addSite(String name, String address, String user, String password, String port) throws Exception {
		press(SiteBrowser.addCommand);
		waitFor(() -> current() instanceof Form);
		// The order matches the form's fields 0 to 4.
		String[] values = { name, address, user, password, port };
		for (int i = 0; i < values.length; i++)
			type(i, values[i]);
		press(BaseScreen.okCommand);
		waitFor(() -> current() instanceof List && find((List) current(), name) != -1);
	}

	/** Sends the file row to the target connection and waits for the Downloads screen. */
	static void transfer(String file, String target) throws Exception {
		select(file);
		waitForList("Target Connections");
		select(target);
		waitForList("Downloads");
	}

	/** The Info text of a Downloads row, opened with Select and closed with Ok. */
	static String info(int row) throws Exception {
		waitForList("Downloads").setSelectedIndex(row, true);
		press(List.SELECT_COMMAND);
		String text = text(waitForTitle("Info"));
		press(BaseScreen.okCommand);
		waitForList("Downloads");
		return text;
	}

	static void waitForStatus(int row, String status) throws Exception {
		// Each poll opens and closes the Info screen, so the status is read fresh.
		waitFor(() -> info(row).contains("Status " + status + "\n"));
	}

	/** The text of a form that shows one StringItem, as the Log and Info screens do. */
	static String text(Displayable form) {
		return ((StringItem) ((Form) form).get(0)).getText();
	}

	static MIDletAccess access() {
		return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
	}

	static DisplayAccess display() {
		return access().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static void press(Command c) {
		// The command goes straight to the display, as if pressed on the current screen.
		display().commandAction(c, current());
	}

	/** Waits for the row (a file row may add " size") on the current list, then picks it with Select. */
	static void select(final String row) throws Exception {
		waitFor(() -> find((List) current(), row) != -1);
		highlight(row);
		press(List.SELECT_COMMAND);
	}

	/** Moves the current list's selection to the row. */
	static void highlight(String row) {
		List list = (List) current();
		list.setSelectedIndex(indexOf(list, row), true);
	}

	static int find(List list, String row) {
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(row) || list.getString(i).startsWith(row + " ")) return i;
		return -1;
	}

	static int indexOf(List list, String row) {
		int i = find(list, row);
		if (i == -1) fail(row + " not in " + rows(list));
		return i;
	}

	static String rows(List list) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < list.size(); i++)
			b.append(list.getString(i)).append('|');
		return b.toString();
	}

	static void type(int field, String text) {
		((TextField) ((Form) current()).get(field)).setString(text);
	}

	/** Waits up to 60 s for the title on the current screen, which is returned. */
	static Displayable waitForTitle(final String title) throws Exception {
		waitFor(() -> title.equals(current().getTitle()));
		return current();
	}

	static List waitForList(final String title) throws Exception {
		return (List) waitForTitle(title);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				// A RuntimeException, such as a cast failing while another screen is up, counts as
				// not yet.
				if (condition.call()) return;
			} catch (RuntimeException e) {
				// not there yet
			}
			// The deadline is checked after the condition, so a condition that holds at the last
			// moment still passes; the message shows what is on screen.
			assertTrue("timed out; on screen: " + describe(), System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	static String describe() {
		try {
			Displayable d = current();
			// Alerts add their text, lists their rows.
			return d.getClass().getName() + " " + d.getTitle() + (d instanceof List ? " " + rows((List) d) : "")
					+ (d instanceof Alert ? " " + ((Alert) d).getString() : "");
		} catch (RuntimeException e) {
			return "nothing";
		}
	}
}
