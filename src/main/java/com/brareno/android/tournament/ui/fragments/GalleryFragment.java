/*
 * Shows the photos of one gallery in a grid. The gallery passed in the fragment arguments supplies
 * the title, and its id is sent to the photo-gallery web service once the view exists. The success
 * callback stores the returned photos and builds the grid adapter from them. Tapping a cell opens
 * the full-screen pager with the whole photo array and the tapped position. The host must be a
 * MainMenuActivity: its loading indicator is shown before the request and hidden on both success
 * and error.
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
import com.brareno.android.tournament.adapters.list.GalleryAdapter;
import com.brareno.android.tournament.gson.BaseStreamItemHolder;
import com.brareno.android.tournament.gson.GalleryItem;
import com.brareno.android.tournament.gson.PhotoStreamItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.PhotoViewPagerActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;

import java.util.Arrays;

public class GalleryFragment extends BaseListFragment
{
    private MainMenuActivity mMainActivity;
    private Request mGalleryRequest;
    private GalleryItem mGallery;
    private GridView mGridView;
    private GalleryAdapter mGalleryAdapter;
    /**
     * Set only by a successful response. The grid gets no adapter before then, so the click
     * handler never sees this field unassigned.
     */
    private PhotoStreamItem[] mPhotos;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Each argument value is cast to GalleryItem and the last one iterated wins, so exactly
        // one gallery argument is expected; onCreateView reads mGallery's name.
        for (String key : getArguments().keySet())
        {
            mGallery = (GalleryItem) getArguments().get(key);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mMainActivity = (MainMenuActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_gallery, null);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(mGallery.getName());
        mGridView = (GridView) rootView.findViewById(R.id.grid_view);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
            {
                Intent intent = new Intent(getActivity(), PhotoViewPagerActivity.class);
                // The pager receives the full array rather than one photo, so the position indexes
                // into the same order the adapter shows.
                intent.putExtra("key", new BaseStreamItemHolder(mPhotos));
                intent.putExtra("pos", position);
                mMainActivity.startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mGalleryRequest = new Request()
        {
            private static final long serialVersionUID = -7075886286893351671L;

            // The id is concatenated into a string field of an anonymous Request subclass, which
            // is what carries the gallery id to the service.
            public String galleryId = "" + mGallery.getId();
        };

        // The indicator shown here is hidden by whichever of the two callbacks runs.
        mMainActivity.showLoadingIndicator();
        mWebServiceTask.executeQuickly(mGalleryRequest);
    }

    @Override
    protected WebServiceTask<Request, ?> newServiceTask()
    {
        // Responses are parsed as a PhotoStreamItem array and delivered to mGalleryCallback.
        return new WebServiceTask<Request, PhotoStreamItem>(Operation.TOURNAMENT_GET_PHOTO_GALLERY
                                                                      , PhotoStreamItem[].class
                                                                      , mGalleryCallback
                                                                      , WebServiceUtils.prepareOauthHeaders());
    }

    private Callback<PhotoStreamItem> mGalleryCallback = new Callback<PhotoStreamItem>()
    {
        @Override
        public void onServiceSuccess(PhotoStreamItem... response)
        {
            mMainActivity.hideLoadingIndicator();
            mPhotos = response;
            mGalleryAdapter = new GalleryAdapter(mMainActivity, Arrays.asList(mPhotos));
            mGridView.setAdapter(mGalleryAdapter);
        }

        @Override
        public void onServiceError(String errorMessage)
        {
            // On error the grid keeps no adapter, so it stays empty and taps cannot open the
            // pager.
            mMainActivity.hideLoadingIndicator();
        }
    };
}
