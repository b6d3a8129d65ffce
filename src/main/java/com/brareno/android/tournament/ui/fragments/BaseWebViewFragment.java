/*
 * Shows a web page inside MainMenuActivity and mirrors its loading in that activity's loading
 * indicator. onAttach stores the activity before onCreateView runs, and the WebViewClient set
 * there calls back into it whenever a page starts or finishes loading, so this fragment only works
 * while attached to a MainMenuActivity.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.ui.MainMenuActivity;

/**
 * Shows one web page in a WebView. Subclasses set mWebViewUrl in onCreate, after calling super;
 * the page is loaded when the view is created. Links open inside the same view.
 */
public class BaseWebViewFragment extends SherlockFragment {

    protected String mWebViewUrl;
    private MainMenuActivity mMainActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other host activity; the reference is kept
        // for the WebViewClient callbacks.
        mMainActivity = (MainMenuActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        WebView webView = (WebView) rootView.findViewById(R.id.wv_page);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This also fires for links followed inside the view, so the indicator tracks
                // every navigation, not just the first page.
                mMainActivity.showLoadingIndicator();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mMainActivity.hideLoadingIndicator();
            }
        });
        // mWebViewUrl is read only here, so a subclass must have set it before the view is
        // created; the page loads again each time onCreateView runs.
        webView.loadUrl(mWebViewUrl);
        return rootView;
    }
}
