/*
 * Base for list fragments whose host must implement OnListItemSelected and which each supply a
 * web-service task. onAttach checks the host, keeps it as mCallbacks, and asks the subclass for a
 * task. onDetach cancels and drops that task, hides the host's loading indicator, and swaps back
 * to a shared no-op callback so later calls do nothing. A subclass whose newServiceTask returns
 * null makes onDetach skip both the cancel and the indicator.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.callbacks.OnListItemSelected;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;

import java.io.Serializable;

public abstract class BaseListFragment extends SherlockFragment {

    public static final String ARG_ITEM_ID = "item_id";
    private static OnListItemSelected sDummyCallbacks = new OnListItemSelected() {
        @Override
        public void onFragmentListItemSelected(Class<?> fragmentToStart,
                Serializable... arguments) {
        }

        @Override
        public void onFragmentListItemSelected(String tag, Class<?> fragmentToStart,
                Serializable... arguments) {
        }
    };
    /**
     * Starts as the no-op so that calls made before attach do nothing.
     */
    protected OnListItemSelected mCallbacks = sDummyCallbacks;
    protected WebServiceTask<Request, ?> mWebServiceTask = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnListItemSelected)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (OnListItemSelected) activity;
        // Runs after mCallbacks is set; any subclass field that newServiceTask reads must already
        // be set, for example in the constructor.
        mWebServiceTask = newServiceTask();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only an existing task is cancelled with cancel(true); this path casts the host to
        // MainMenuActivity to hide the indicator.
        if (mWebServiceTask != null) {
            mWebServiceTask.cancel(true);
            mWebServiceTask = null;
            ((MainMenuActivity) getActivity()).hideLoadingIndicator();
        }
        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    abstract protected WebServiceTask<Request, ?> newServiceTask();

}
