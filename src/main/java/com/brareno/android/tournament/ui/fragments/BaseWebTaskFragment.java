/*
 * Follows the same attach and detach pattern as the list base, but the host must implement
 * OnWebTaskDone, which receives one Serializable result. A host of any other type fails in
 * onAttach with an IllegalStateException. The subclass task is created on attach, and on detach it
 * is cancelled and dropped before the no-op callback returns. Unlike the list base, detaching
 * never touches a loading indicator. The header helpers let subclasses pick between the OAuth set
 * and the unauthenticated set when they build a task.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.ui.fragments.callbacks.OnWebTaskDone;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;

import java.io.Serializable;

import org.apache.http.Header;

/**
 * Abstract base fragment which can kick off a web task and return the results to
 * the attached activity.
 */
public abstract class BaseWebTaskFragment extends SherlockFragment {

    private static final String TAG = BaseWebTaskFragment.class.getSimpleName();

    private static OnWebTaskDone sDummyCallbacks = new OnWebTaskDone() {
        @Override
        public void onWebTaskDone(Serializable result) {
        }
    };

    protected OnWebTaskDone mCallbacks = sDummyCallbacks;

    protected WebServiceTask<Request, ?> mWebServiceTask = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnWebTaskDone)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (OnWebTaskDone) activity;
        mWebServiceTask = newServiceTask();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the task is cancelled; there is no host-specific cast here, so any OnWebTaskDone
        // host works.
        if (mWebServiceTask != null) {
            mWebServiceTask.cancel(true);
            mWebServiceTask = null;
        }
        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    protected abstract WebServiceTask<Request, ?> newServiceTask();

    protected Header[] prepareNginHeaders() {
        return WebServiceUtils.prepareOauthHeaders();
    }

    protected Header[] prepareUnAuthHeaders() {
        return WebServiceUtils.prepareUnAuthStatNginHeaders();
    }

    /**
     * Returns the same OAuth headers as prepareNginHeaders.
     */
    protected Header[] prepareAuthHeaders(Context context) {
        return WebServiceUtils.prepareOauthHeaders();
    }

}
