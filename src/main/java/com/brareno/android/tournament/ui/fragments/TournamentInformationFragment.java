/*
 * Points the inherited web view at the CMS base address by setting mWebViewUrl during creation.
 */
package com.brareno.android.tournament.ui.fragments;

import android.os.Bundle;

import com.brareno.android.tournament.Consts;

public class TournamentInformationFragment extends BaseWebViewFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebViewUrl = Consts.BASE_CMS_URL;
    }

}
