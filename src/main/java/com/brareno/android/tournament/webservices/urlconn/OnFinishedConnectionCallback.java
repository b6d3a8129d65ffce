/*
 * Receives the result of a finished connection or upload as an untyped object.
 */
package com.brareno.android.tournament.webservices.urlconn;

public interface OnFinishedConnectionCallback {
    public void onFinishedConnection(Object response);
}
