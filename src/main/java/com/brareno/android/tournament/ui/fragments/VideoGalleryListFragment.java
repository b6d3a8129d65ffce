/*
 * Fetches the video galleries of the currently selected tournament and lets the user pick one.
 * Once the view exists, onViewCreated shows a loading indicator and runs the galleries request.
 * The response lands in mGalleriesCallback, which stores the array in galleryItems and then either
 * reports that there are none, opens a lone gallery directly, or fills the list. Taps on the list
 * look up that same array by position and pass the chosen item to mCallbacks, with
 * VideoGalleryFragment as the target.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.CustomArrayAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.GalleryItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;

import java.util.Arrays;

public class VideoGalleryListFragment extends BaseListFragment {

    private MainMenuActivity mMainActivity;
    private BaseMenuItem mItem;
    private ListView mListView;
    private GalleryItem[] galleryItems;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        mMainActivity = (MainMenuActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps galleryItems and mGalleriesRequest across configuration
        // changes instead of rebuilding them.
        setRetainInstance(true);

        // With no "item_id" argument mItem stays null, and onCreateView then leaves the title
        // unset.
        if (getArguments().containsKey("item_id")) {
            mItem = TournamentApp.getMainMenuContent().getItemMap().get(
                    getArguments().getInt("item_id"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_news, container, false);

        // Set title
        if (mItem != null) {
            ((TextView) rootView.findViewById(R.id.tv_title)).setText(mItem.name
                    .toUpperCase(Consts.LOCALE));
        }

        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions match array indexes because the adapter is built from
                // Arrays.asList(galleryItems) in the same order. The list has no adapter until a
                // response with several galleries arrives, so a tap cannot reach here while
                // galleryItems is null.
                GalleryItem galleryItem = galleryItems[position];
                mCallbacks.onFragmentListItemSelected(VideoGalleryFragment.class, galleryItem);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMainActivity.showLoadingIndicator();
        mWebServiceTask.executeQuickly(mGalleriesRequest);
    }

    @Override
    protected WebServiceTask<Request, ?> newServiceTask() {
        // The task parses the reply as a GalleryItem array and delivers it to mGalleriesCallback;
        // the OAuth headers are prepared when the task is built.
        return new WebServiceTask<>(Operation.TOURNAMENT_GET_VIDEO_GALLERIES, GalleryItem[].class,
                mGalleriesCallback, WebServiceUtils.prepareOauthHeaders());
    }

    /**
     * The tournament id is read once, when this fragment object is constructed, and stays fixed
     * for every request sent with this object, even if the selection changes later.
     */
    private Request mGalleriesRequest = new Request() {
        private static final long serialVersionUID = -6850475786862432575L;
        public String tournamentId = TournamentApp.getCurrentlySelectedTournament().getId();
    };

    private Callback<GalleryItem> mGalleriesCallback = new Callback<GalleryItem>() {

        @Override
        public void onServiceSuccess(GalleryItem... response) {

            mMainActivity.hideLoadingIndicator();
            galleryItems = response;

            // Null and empty responses both end here with an error notice, and the list is left
            // without an adapter.
            if (galleryItems == null || galleryItems.length == 0) {
                mMainActivity.showNotification(Consts.NOTIFICATION_ERROR,
                        getString(R.string.error_no_video_galleries));
                return;
            }

            // a single gallery is opened directly in place of this list
            if (galleryItems.length == 1) {
                // Pops the top back stack entry, then selects the only gallery just as a tap on it
                // would.
                FragmentManager fm = mMainActivity.getSupportFragmentManager();
                fm.popBackStack();

                mCallbacks.onFragmentListItemSelected(VideoGalleryFragment.class, galleryItems[0]);
            } else {
                mListView.setAdapter(new CustomArrayAdapter(mMainActivity,
                        R.layout.list_item_mainmenu, R.id.row_title, Arrays.asList(galleryItems)));
            }
        }

        @Override
        public void onServiceError(String errorMessage) {
            // An error only clears the indicator: no message is shown and the list stays empty.
            mMainActivity.hideLoadingIndicator();
        }
    };
}
