/*
 * Shows a Logger's text in a form with OK and CLEAR commands. onModelBound builds the form, and
 * setLogger must also be called before onStart. onStart shows at most the last MAX_CHARS - 1
 * characters. CLEAR empties both the logger and the item; OK refreshes, after which loadData
 * returns to returnScreen if one is set.
 */
package com.mm.logging;

import com.velrero.AppModel;
import com.velrero.BaseScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class LogScreen extends BaseScreen {

	private Displayable returnScreen = null;

	private Form logForm = null;

	private StringItem logItem = null;

	private Logger logger = null;

	public static final Command clearCommand = new Command("CLEAR",
			Command.SCREEN, 1);

	/**
	 * This also sets the size of CircularLog's buffer.
	 */
	public static final int MAX_CHARS = 200;

	public void onModelBound(AppModel model) {

		logForm = new Form("Log");
		logForm.addCommand(okCommand);
		logForm.addCommand(clearCommand);
		logForm.setCommandListener(this);
		logItem = new StringItem("", "");
		logForm.append(logItem);
	}

	public void onStart() {

		try {
			String text = logger.getText();
			int num = text.length();
			// For example, 250 characters keeps the last 199, starting at index 51.
			if (num >= MAX_CHARS) {
				text = text.substring(num - (MAX_CHARS - 1));
			}
			logItem.setText(text);
		} catch (Exception e) {
		}

		getDisplay().setCurrent(logForm);
	}

	public void loadData() {

		if (getReturnScreen() != null) {
			getDisplay().setCurrent(getReturnScreen());
		}
	}

	public void onChildReturn(BaseScreen child) {

	}

	public void commandAction(Command command, Displayable d) {

		if (command == clearCommand) {
			logger.clear();
			logItem.setText("");
		} else {
			refresh();
		}
	}

	/**
	 * @return the returnScreen
	 */
	public Displayable getReturnScreen() {

		return returnScreen;
	}

	/**
	 * @param returnScreen
	 *            the returnScreen to set
	 */
	public void setReturnScreen(Displayable returnScreen) {

		this.returnScreen = returnScreen;
	}

	/**
	 * @return the logger
	 */
	public Logger getLogger() {

		return logger;
	}

	/**
	 * @param logger
	 *            the logger to set
	 */
	public void setLogger(Logger logger) {

		this.logger = logger;
	}

}
