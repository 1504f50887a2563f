/*
 * Callback with a single no-argument method, fired by AppModel.exit after its hook.
 */
package com.velrero;

public interface ActionListener {
	public void onAction();
}
