/*
 * Displays one photo from a photo stream, with its description, inside PhotoViewPagerActivity,
 * which loads the large thumbnail into a zoomable view. The share button hands the image to
 * ShareUtility and keeps the returned media store URI so that onDestroy can delete that entry.
 * Because the instance is retained, the photo and that URI survive configuration changes.
 * onCallback hides the loading spinner when it is invoked.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.PhotoStreamItem;
import com.brareno.android.tournament.ui.PhotoViewPagerActivity;
import com.brareno.android.tournament.utils.BasicCallback;
import com.brareno.android.tournament.utils.ShareUtility;
import com.brareno.android.tournament.widget.TouchImageView;

public class SinglePhotoFragment extends SherlockFragment implements BasicCallback{

    /**
     * Stores the bundle as the fragment's arguments, and onCreate reads the photo back from them.
     */
    public static SinglePhotoFragment getInstance(Bundle bundle) {
        SinglePhotoFragment singlePhotoFragment = new SinglePhotoFragment();
        singlePhotoFragment.setArguments(bundle);
        return singlePhotoFragment;
    }

    private PhotoStreamItem mPhoto;

    private TouchImageView imageView;
    private PhotoViewPagerActivity mActivity;
    private String mediaStore;
    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a PhotoViewPagerActivity, which supplies image loading in onCreateView.
        mActivity = (PhotoViewPagerActivity) activity;
    }

    // At destroy, not detach: this retained fragment detaches on every rotation.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // delete the media store entry that was created for sharing the photo
        if(mediaStore != null){
            mActivity.getContentResolver().delete(Uri.parse(mediaStore), null, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained, so onCreate and the argument parsing below run only once across rotations.
        setRetainInstance(true);

        // Each value is cast to PhotoStreamItem, and the last key iterated wins, so the bundle is
        // expected to hold a single photo entry.
        for (String key : getArguments().keySet()) {
            mPhoto = (PhotoStreamItem) getArguments().get(key);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_single_photo, container, false);

        imageView = (TouchImageView) rootView.findViewById(R.id.iv_photo);

        TextView descTextView = (TextView) rootView.findViewById(R.id.tv_description);
        descTextView.setText(mPhoto.getDescription());

        // Loads the large thumbnail URL into the zoomable image view through the activity.
        mActivity.requestImage(imageView, mPhoto.getThumbnails().large);
        rootView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrites any previous URI, so only the latest entry is deleted in onDestroy.
                mediaStore = ShareUtility.sharePhoto(mActivity, imageView, mPhoto.getThumbnails().large, mPhoto.getDescription());
            }
        });
        return rootView;
    }

    @Override
    public void onCallback() {
        // Hides the loading progress bar; this relies on onCreateView having already inflated
        // rootView.
        rootView.findViewById(R.id.pb_loading).setVisibility(View.INVISIBLE);
    }
}
