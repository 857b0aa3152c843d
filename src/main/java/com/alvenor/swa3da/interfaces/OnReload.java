/*
 * Single-method callback that asks the implementer to reload its content.
 */
package com.alvenor.swa3da.interfaces;

public interface OnReload {
	void reload();
}
