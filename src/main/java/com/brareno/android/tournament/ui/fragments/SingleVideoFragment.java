/*
 * Displays one video item passed in the fragment arguments: its description, a cover image, and
 * buttons to play and share it. onCreate pulls the VideoStreamItem out of the arguments and
 * onCreateView binds it to the layout. The cached mBitmap lets a recreated view skip reloading the
 * cover. Playing hands the video link to an external app through an ACTION_VIEW intent, and
 * sharing goes through ShareUtility using the host activity kept from onAttach.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.VideoStreamItem;
import com.brareno.android.tournament.utils.ImageLoader;
import com.brareno.android.tournament.utils.ShareUtility;

/**
 * Fragment that shows a single video with its corresponding description and image cover
 */
public class SingleVideoFragment extends SherlockFragment{
    private VideoStreamItem mVideo;
    private Activity mActivity;
    private ImageView imageView;
    private String mediaStore;
    private Bitmap mBitmap;
    private ImageView playImageView;

    private View.OnClickListener mVideoPlayListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            Intent intentToPlayVideo = new Intent(android.content.Intent.ACTION_VIEW);

            intentToPlayVideo.setDataAndType(Uri.parse(ShareUtility.getLink(mVideo.getLinks(), "_720")), "video/*");
            // startActivity throws ActivityNotFoundException when no app matches the intent.
            // Catching it turns that case into a short toast instead of a crash.
            try {
                mActivity.startActivity(intentToPlayVideo);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(mActivity, mActivity.getString(R.string.no_can_play), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The bundle is attached with setArguments, so the system restores it when it recreates the
     * fragment. It must carry the VideoStreamItem that onCreate reads.
     */
    public static SingleVideoFragment getInstance(Bundle args){
        SingleVideoFragment video = new SingleVideoFragment();
        video.setArguments(args);
        return video;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(mediaStore != null) mActivity.getContentResolver().delete(Uri.parse(mediaStore), null, null);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every argument value is cast to VideoStreamItem and the last one iterated wins, so the
        // bundle is expected to hold only the video, under any key. A value of another type fails
        // the cast with ClassCastException.
        for (String key : getArguments().keySet()) {
            this.mVideo = (VideoStreamItem) getArguments().get(key);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_single_video, container, false);
        imageView = (ImageView)rootView.findViewById(R.id.iv_photo);
        playImageView = (ImageView)rootView.findViewById(R.id.iv_play);
        playImageView.setOnClickListener(mVideoPlayListener);
        ((TextView)rootView.findViewById(R.id.tv_description)).setText(mVideo.getDescription());

        // The same instance can create its view again, for example when it returns from the back
        // stack. In that case the cover already held in mBitmap is set directly instead of being
        // fetched again.
        if(mBitmap != null) {
            imageView.setImageBitmap(mBitmap);
        } else {
            // The loader cannot change mBitmap itself, so the loaded cover is kept here.
            new ImageLoader(imageView, mBitmap) {
                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    mBitmap = result;
                }
            }.execute(ShareUtility.getLink(mVideo.getLinks(), ".png"));
        }

        // Shares the video's description together with its full link set, so ShareUtility chooses
        // what to send.
        rootView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ShareUtility.shareVideo(mActivity, mVideo.getDescription(), mVideo.getLinks());
            }});
        return rootView;
    }


}
