/*
 * Receives the serializable result of a finished web task.
 */
package com.brareno.android.tournament.ui.fragments.callbacks;

import java.io.Serializable;

public interface OnWebTaskDone {
    public void onWebTaskDone(Serializable result);
}
