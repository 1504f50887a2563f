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
	
	private FtpSettings session = null;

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



	/**
	 * Fills the form from the edited settings, creating empty ones when none are set, then shows
	 * the form.
	 */
	public void onStart() {
		if(session == null) {
			session = new FtpSettings();
		}
		nameField.setString(session.getName());
		addressField.setString(session.getAddress());
		userField.setString(session.getUser());
		passwordField.setString(session.getPassword());
		portField.setString(session.getPort() + "");
		
		
		getDisplay().setCurrent(form);
		
	
	}




	/**
	 * Clears the edited settings so the next showing starts from empty ones.
	 */
	public void loadData() {
		this.setSession(null);
	}

	


	public void onChildReturn(BaseScreen child) {

	}




	public void commandAction(Command com, Displayable d) {
		
		SiteManager model = (SiteManager)getModel();
		if(com == okCommand) {
			// The name field is the record key; when it changes, the record under the old key is
			// deleted, otherwise saving under the new key would leave the old record behind.
			if(session.getName() != null && session.getName().length() > 0) {
				if(!this.session.getName().equals(nameField.getString())) {
					model.removeSite(session.getName());
				}
			}
			session.setName(nameField.getString());
			session.setAddress(addressField.getString());
			session.setUser(userField.getString());
			session.setPassword(passwordField.getString());
			
			try {
			 // Short.parseShort accepts only -32768 to 32767, so 21 is stored but 65000 or
			 // non-numeric text throws and the previous port is kept.
			 int p = Short.parseShort(portField.getString());
			 session.setPort((short)p);
			} catch (Exception ex) {
				
			}
			model.saveSite(session);
			
			refresh();
		} else if(com == cancelCommand) {
			refresh();
		}
		
	}





	public FtpSettings getSession() {
		return session;
	}





	public void setSession(FtpSettings session) {
		this.session = session;
	}
}
