package com.brareno.android.tournament.ui;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the app's activities: the ActionBarSherlock fragment activity, plus what the screens
 * call on it that neither ActionBarSherlock nor this support library offers.
 */
public class BaseActivity extends SherlockFragmentActivity {

    /**
     * Closes the screen. This support library has no shared-element exit transition to wait for,
     * so the activity simply finishes.
     */
    public void supportFinishAfterTransition() {
        // Results set earlier with setResult are still delivered.
        finish();
    }
}
