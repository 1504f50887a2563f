/*
 * Login screen: onModelBound builds a form with a user field and a password field, onStart fills
 * them from the stored values and shows the form, and commandAction saves the entries and hands
 * control back through refresh. Ok needs both fields non-empty, otherwise the form stays open. Any
 * other command marks the login as not confirmed and returns. bindModel must run before start,
 * because the form is created there.
 */
package com.velrero.login;

import com.velrero.AppModel;
import com.velrero.BaseScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class LoginScreen extends BaseScreen {

	private String user = null;

	private String password = null;

	private boolean confirmed = BaseScreen.defaultOn;

	Form form = null;

	/**
	 * Field order matters: onStart and commandAction read the user at index 0 and the password at
	 * index 1.
	 */
	public void onModelBound(AppModel model) {
		form = new Form("");
		form.append(new TextField("User", "", 100, TextField.ANY));
		form.append(new TextField("Password", "", 100, TextField.PASSWORD));
		form.addCommand(BaseScreen.okCommand);
		form.addCommand(BaseScreen.cancelCommand);
		form.setCommandListener(this);
	}

	public void onStart() {
		TextField nameField = (TextField) form.get(0);
		nameField.setString(getUser());
		TextField passField = (TextField) form.get(1);
		passField.setString(getPassword());
		this.getDisplay().setCurrent(form);
	}

	public void loadData() {
	}

	public void onChildReturn(BaseScreen child) {
	}

	/**
	 * Replaces the base handling, so Exit and About are not processed on this screen.
	 */
	public void commandAction(Command command, Displayable activ) {
		if (command == BaseScreen.okCommand) {
			confirmed = BaseScreen.defaultOn;
			setUser(((TextField) form.get(0)).getString());
			setPassword(((TextField) form.get(1)).getString());
			// With an empty user or password, nothing returns to the parent, though the entered
			// values are still stored.
			if (getUser().length() > 0 && getPassword().length() > 0) {
				refresh();
			}
		} else {
			confirmed = BaseScreen.defaultOff;
			refresh();
		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}
}
