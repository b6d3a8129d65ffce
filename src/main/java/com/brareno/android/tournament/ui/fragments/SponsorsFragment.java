/*
 * Points the inherited web-view fragment at a fixed sponsors page by setting mWebViewUrl during
 * onCreate.
 */
package com.brareno.android.tournament.ui.fragments;

import android.os.Bundle;

public class SponsorsFragment extends BaseWebViewFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebViewUrl = "http://sponsors.example/";
    }
}
