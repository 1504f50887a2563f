/*
 * Abstract model that holds a ConnectionSettings. exit runs the subclass onExit hook first and
 * then the settings' listener, so exit needs a model with a listener already set.
 */
package com.velrero;

public abstract class AppModel {
	
	ConnectionSettings model = null;

	public ConnectionSettings getModel() {
		return model;
	}

	public void setModel(ConnectionSettings model) {
		this.model = model;
	}

	public final void exit() {
		System.out.println("Model Exit");
		onExit();
		
		model.getListener().onAction();
	}

	public abstract void onExit();
}
