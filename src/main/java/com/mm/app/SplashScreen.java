/*
 * Shows an about canvas built from the model's ConnectionSettings, in one of two modes. In
 * launching mode, showAbout is turned off and a background thread sleeps delayMs and then calls
 * refresh; loadData then clears the flag and starts the previous screen on the same display, so
 * setPrevious must be called beforehand. Otherwise, when showAbout is true, the canvas gets OK and
 * More commands. More switches to a form that repeats the details as text and adds the email, and
 * any other command calls refresh.
 */
package com.mm.app;

import com.velrero.AppModel;
import com.velrero.BaseScreen;
import com.velrero.ConnectionSettings;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class SplashScreen extends BaseScreen implements Runnable {

	private boolean showAbout = true;

	private Form aboutForm = null;

	private TextField aboutText = null;

	/**
	 * Splash duration in milliseconds; run sleeps for this long before calling refresh.
	 */
	private int delayMs = 5000;

	private Timer timer = null;

	private BaseScreen previous;

	boolean launching = false;

	public static final Command moreCommand = new Command("More", Command.SCREEN,
			1);

	public void onModelBound(AppModel model) {

	}

	public void onStart() {

		ConnectionSettings info = getModel().getModel();

		AboutCanvas ac = new AboutCanvas();
		ac.setInfo(info);
		if (launching) {
			setShowAbout(false);
			new Thread(this).start();
		} else {

			if (showAbout) {
				ac.addCommand(okCommand);
				ac.addCommand(moreCommand);
				ac.setCommandListener(this);
				aboutForm = new Form("About");
				aboutForm.addCommand(okCommand);
				aboutForm.setCommandListener(this);
				StringBuffer buffer = new StringBuffer();
				buffer.append(info.getName() + "\n");
				buffer.append("Version " + info.getVersion() + "\n");
				buffer.append(info.getStatus() + "\n");
				buffer.append("Copyright (c) " + info.getYear() + "\n");
				buffer.append(info.getAuthor() + "\n");
				buffer.append("\n" + info.getEmail());

				// The TextField holds at most 200 characters, and MIDP throws
				// IllegalArgumentException if the built text is longer.
				aboutText = new TextField("", buffer.toString(), 200,
						TextField.ANY);
				aboutForm.append(aboutText);
			}
		}
		// The canvas is shown in both modes; in launching mode it has no commands, so only the
		// timer thread leaves it.
		getDisplay().setCurrent(ac);

	}

	public void loadData() {

		// Clearing the flag first means a later refresh does nothing here instead of starting
		// previous again.
		if (launching) {
			launching = false;
			previous.start(getDisplay(), null);
		}

	}

	public void onChildReturn(BaseScreen child) {

	}

	public void commandAction(Command command, Displayable d) {

		if (command == moreCommand) {
			getDisplay().setCurrent(aboutForm);
		} else {
			refresh();
		}
	}

	/**
	 * @return the showAbout
	 */
	public boolean isShowAbout() {

		return showAbout;
	}

	/**
	 * @param showAbout
	 *            the showAbout to set
	 */
	public void setShowAbout(boolean showAbout) {

		this.showAbout = showAbout;
	}

	/**
	 * @return the launching
	 */
	public boolean isLaunching() {

		return launching;
	}

	/**
	 * @param launching
	 *            the launching to set
	 */
	public void setLaunching(boolean launching) {

		this.launching = launching;
	}

	/**
	 * @return the previous
	 */
	public BaseScreen getPrevious() {

		return previous;
	}

	/**
	 * @param previous
	 *            the previous to set
	 */
	public void setPrevious(BaseScreen previous) {

		this.previous = previous;
	}

	public void run() {

		try {
			Thread.sleep(delayMs);
		} catch (Exception e) {
		}
		refresh();
	}

}
