package com.brareno.android.tournament.ui.fragments;

// Fragments that can be refreshed
public interface RefreshableFragment {
	/**
	 * Reloads the fragment's content on request.
	 */
	public void refresh();
}
