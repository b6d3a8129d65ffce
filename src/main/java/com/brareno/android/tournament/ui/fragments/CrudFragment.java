package com.brareno.android.tournament.ui.fragments;

/**
 * Used for when a fragment needs to be able to add or edit something within it.
 */
public interface CrudFragment {

    /**
     * Called when the user asks to add or edit content in this fragment.
     */
    void crudSelected();

}
