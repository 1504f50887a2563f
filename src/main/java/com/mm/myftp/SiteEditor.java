/*
 * Edits one FTP site in a five-field form. onStart copies the settings object into the fields, and
 * OK copies the fields back into that same object and saves it through the SiteManager model,
 * removing the old record first when the name changed.
 */
package com.mm.myftp;

import com.velrero.AppModel;
import com.velrero.BaseScreen;
import com.mm.ftp.protocol.FtpSettings;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class SiteEditor extends BaseScreen {
	private Form form = null;
	TextField nameField = null;
	TextField addressField  = null;
	TextField userField  = null;
	TextField passwordField = null;
	TextField portField = null;
	
	/**
	 * Changed in place, so a caller that passed an object to setSettings sees the edits. Null
	 * means a new site is created on the next onStart.
	 */
	private FtpSettings settings = null;

	public SiteEditor() {
		
	}
	
	public void onModelBound(AppModel model) {
		form = new  Form("");
		
		
		form.addCommand(okCommand);
		form.addCommand(cancelCommand );
		
		nameField =  new TextField("Name", "", 100, TextField.ANY);
		addressField =  new TextField("Adress", "", 100, TextField.ANY);
		userField =  new TextField("User", "", 100, TextField.ANY);
		passwordField =  new TextField("Password", "", 100, TextField.PASSWORD);
		portField =  new TextField("Port", "", 100, TextField.NUMERIC);
		form.append(nameField);
		form.append(addressField);
		form.append(userField);
		form.append(passwordField);
		form.append(portField);
		
		form.setCommandListener(this);
	}



	public void onStart() {
		if(settings == null) {
			settings = new FtpSettings();
		}
		nameField.setString(settings.getName());
		addressField.setString(settings.getAddress());
		userField.setString(settings.getUser());
		passwordField.setString(settings.getPassword());
		portField.setString(settings.getPort() + "");
		
		
		getDisplay().setCurrent(form);
		
	
	}




	public void loadData() {
		// Clears the edited site so the next onStart starts from a fresh FtpSettings.
		this.setSettings(null);
	}

	


	public void onChildReturn(BaseScreen child) {

	}




	public void commandAction(Command com, Displayable d) {
		
		SiteManager model = (SiteManager)getModel();
		if(com == okCommand) {
			// Skipped for a site whose stored name is null or empty.
			if(settings.getName() != null && settings.getName().length() > 0) {
				if(!this.settings.getName().equals(nameField.getString())) {
					model.removeSite(settings.getName());
				}
			}
			settings.setName(nameField.getString());
			settings.setAddress(addressField.getString());
			settings.setUser(userField.getString());
			settings.setPassword(passwordField.getString());
			
			try {
			 // A blank entry, or one above 32767 such as 40000, fails to parse and keeps the
			 // previous port.
			 settings.setPort(Short.parseShort(portField.getString()));
			} catch (Exception ex) {
				
			}
			model.saveSite(settings);
			
			refresh();
		} else if(com == cancelCommand) {
			// Cancel leaves the settings object and the store untouched.
			refresh();
		}
		
	}





	public FtpSettings getSettings() {
		return settings;
	}





	public void setSettings(FtpSettings settings) {
		this.settings = settings;
	}
}
