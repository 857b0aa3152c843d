/*
 * Callbacks for the app being terminated and for it being called again.
 */
package com.alvenor.swa3da.interfaces;

public interface OnAppTerminated {

	public void onAppTerminated();

	public void onAppCalled();

}
