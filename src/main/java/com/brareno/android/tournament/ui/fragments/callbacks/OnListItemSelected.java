/*
 * Receives a request to open fragmentClass with serializable arguments; the second form also names
 * a back stack position.
 */
package com.brareno.android.tournament.ui.fragments.callbacks;

import java.io.Serializable;

public interface OnListItemSelected {
    public void onFragmentListItemSelected(Class<?> fragmentClass, Serializable... args);

    public void onFragmentListItemSelected(String backstackPosition, Class<?> fragmentClass,
            Serializable... args);
}
