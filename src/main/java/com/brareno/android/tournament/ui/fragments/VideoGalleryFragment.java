/*
 * Loads one gallery's videos and lets a tap open them in the pager. onCreate takes the gallery
 * from the arguments, onCreateView sets the title and the grid's click handler, and onViewCreated
 * shows the loading indicator and sends a request carrying the gallery id. The answer arrives in
 * mGalleryCallback, which hides the indicator, keeps the array in mVideos and gives the grid its
 * adapter. The click handler later hands that same array and the tapped position to
 * PhotoViewPagerActivity.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.adapters.list.VideoGalleryAdapter;
import com.brareno.android.tournament.gson.BaseStreamItemHolder;
import com.brareno.android.tournament.gson.GalleryItem;
import com.brareno.android.tournament.gson.VideoStreamItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.PhotoViewPagerActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;

import java.util.Arrays;

/**
 * Shows the videos of one gallery as a grid of thumbnails and opens the pager on the tapped video;
 * the video list is fetched once the view exists.
 */
public class VideoGalleryFragment extends BaseListFragment {

    private MainMenuActivity mMainActivity;
    private GalleryItem mGallery;
    private GridView mGridView;
    /**
     * Null until the service answers; read by the click handler.
     */
    private VideoStreamItem[] mVideos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The one argument is the gallery chosen in the list.
        for (String key : getArguments().keySet()) {
            // The loop keeps whichever value comes last, so with a single argument it is that
            // gallery; getArguments must not be null here.
            mGallery = (GalleryItem) getArguments().get(key);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainMenuActivity; any other activity makes this cast throw when the
        // fragment attaches.
        mMainActivity = (MainMenuActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreate has run by now, so mGallery is set for the title below.
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(mGallery.getName());
        mGridView = (GridView) rootView.findViewById(R.id.grid_view);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // The grid has rows only once the callback has set an adapter, so mVideos is
                // filled by the time a click arrives.
                Intent intent = new Intent(getActivity(), PhotoViewPagerActivity.class);
                // A VideoStreamItem array makes the pager show video pages.
                intent.putExtra("key", new BaseStreamItemHolder(mVideos));
                // The grid position is the index into the same array, so position 2 opens the
                // pager on mVideos[2].
                intent.putExtra("pos", position);
                mMainActivity.startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Request galleryRequest = new Request() {
            private static final long serialVersionUID = 3921783541566095012L;

            // Read by name to fill the gallery id into the path.
            public String galleryId = "" + mGallery.getId();
        };

        // Shown before the request goes out; both callback branches hide it again.
        mMainActivity.showLoadingIndicator();
        mWebServiceTask.executeQuickly(galleryRequest);
    }

    @Override
    protected WebServiceTask<Request, ?> newServiceTask() {
        // The reply is read as a VideoStreamItem array and delivered to mGalleryCallback.
        return new WebServiceTask<Request, VideoStreamItem>(Operation.TOURNAMENT_GET_VIDEO_GALLERY,
                VideoStreamItem[].class, mGalleryCallback, WebServiceUtils.prepareOauthHeaders());
    }

    private Callback<VideoStreamItem> mGalleryCallback = new Callback<VideoStreamItem>() {
        @Override
        public void onServiceSuccess(VideoStreamItem... response) {
            mMainActivity.hideLoadingIndicator();
            // Kept as received so grid positions and pager positions name the same videos.
            mVideos = response;
            // Arrays.asList wraps mVideos without copying, so the adapter's order is the pager's
            // order.
            mGridView.setAdapter(new VideoGalleryAdapter(mMainActivity, Arrays.asList(mVideos)));
        }

        @Override
        public void onServiceError(String errorMessage) {
            // On failure the grid keeps no adapter and mVideos stays null, so there is nothing to
            // tap.
            mMainActivity.hideLoadingIndicator();
        }
    };
}
