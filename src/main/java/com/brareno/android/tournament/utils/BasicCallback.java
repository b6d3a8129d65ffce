/*
 * A callback with no arguments and no result, run through onCallback.
 */
package com.brareno.android.tournament.utils;

public interface BasicCallback {

	public void onCallback();

}
