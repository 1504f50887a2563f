/*
 * Abstract base for the app's screens. start stores the display and parent and then calls onStart,
 * and bindModel stores the model and then calls onModelBound. The shared commands drive the flow:
 * Ok calls refresh, which reloads the screen's data and hands the screen back to its parent
 * through onChildReturn. Exit goes to the model's exit, and About starts a splash screen with this
 * screen as its parent. Run as a Runnable, a screen starts with no parent, so its display must be
 * set beforehand.
 */
package com.velrero;

import com.mm.app.SplashScreen;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public abstract class BaseScreen implements CommandListener, Runnable {

	private Display display;

	private AppModel model;

	private BaseScreen parent = null; 

	private Hashtable attributes = new Hashtable();

	private boolean active = false;

	private boolean refreshing = false;
	
	public static boolean defaultOn = true;
	
	public static boolean defaultOff = false;
	
	/**
	 * commandAction compares commands by identity, so screens must add these exact shared
	 * instances and not equal copies.
	 */
	public static final Command okCommand = new Command("Ok", Command.SCREEN, 1),
			cancelCommand = new Command("Cancel", Command.SCREEN, 1);

	public static final Command exitCommand = new Command("Exit", Command.SCREEN,
			1);
	
	public static final Command aboutCommand = new Command("About", Command.SCREEN,
			1);
	
	/**
	 * Stores the display and parent before calling onStart, because subclasses use getDisplay() there
	 * to show themselves.
	 */
	public void start(Display _display, BaseScreen _parent) {
		setDisplay(_display);
		setParent(_parent);
		onStart();
	}

	public void refresh() {
		refreshing = false;
		// Data is reloaded before the parent is notified, so onChildReturn sees the child's
		// current values; a root screen has no parent to notify.
		loadData();
		if (getParent() != null)
			getParent().onChildReturn(this);
	}

	public void bindModel(AppModel _model) {
		setModel(_model);
		onModelBound(_model);	
	}

	public abstract void onChildReturn(BaseScreen child);

	public abstract void loadData();

	public abstract void onStart();

	public abstract void onModelBound(AppModel model) ;
	
	public void setActive(boolean state) {
		active = state;
	}

	/**
	 * Returns the flag set by setActive.
	 */
	public boolean isActive() {
		return active;
	}

	public void setParent(BaseScreen parent_) {
		this.parent = parent_;
	}

	public BaseScreen getParent() {
		return parent;
	}

	public AppModel getModel() {
		return model;
	}

	public void setModel(AppModel model) {
		this.model = model;
	}

	public final void setDisplay(Display _display) {
		display = _display;
	}

	/**
	 * Returns the Display set through start or setDisplay.
	 */
	public final Display getDisplay() {
		return display;
	}

	public void commandAction(Command command, Displayable activ) {
		if (command == exitCommand) {
			System.out.println("View Exit");
			getModel().exit();
		} else if (command == okCommand) {
			refresh();
		} else if (command == aboutCommand) {
			// The splash screen shares this screen's model and takes this screen as its parent, so
			// its refresh returns control here.
			BaseScreen f = new SplashScreen();
			f.bindModel(getModel());
			f.start(getDisplay(), this);
		}
	}

	public void run() {
		// setDisplay must have been called first, and the screen starts as a root with no parent.
		start(getDisplay(), null);
	}

	public void onHide() {

	}

	public void onShow() {
		
	}
	
}
