package com.brareno.android.tournament.ui.fragments;

import android.os.Bundle;

import com.brareno.android.tournament.Consts;

/**
 * The settings menu's "about" page: the tournament site.
 */
public class AboutTournamentFragment extends BaseWebViewFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super and come before onCreateView, which loads this url.
        mWebViewUrl = Consts.BASE_CMS_URL;
    }
}
