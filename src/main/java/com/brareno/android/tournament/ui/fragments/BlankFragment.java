/*
 * A list-base fragment that inflates the events layout with no parent and loads nothing. Because
 * newServiceTask returns null, the base onDetach finds no task, so it neither cancels one nor
 * hides the loading indicator.
 */
package com.brareno.android.tournament.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;

public class BlankFragment extends BaseListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_events, null,
                false);
        return rootView;
    }

    @Override
    protected WebServiceTask<Request, ?> newServiceTask() {
        return null;
    }
}
