package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.AddContentItem;
import com.brareno.android.tournament.ui.MainMenuActivity;

import java.io.File;

/**
 * A fragment for holding and managing the process of adding new content
 */
public class PostMediaFragment extends SherlockFragment {

	
	/**
	 * Supported media content action codes
	 */
	public static final int ACTION_PHOTO = 100;
	/**
	 * Action codes double as request codes for startActivityForResult and are passed on to
	 * AddContentItem to tell the result type.
	 */
	public static final int ACTION_VIDEO = 200;
	public static final int ACTION_POST = 300;
	public static final int ACTION_GALLERY = 400;
	public static final int ACTION_GALLERY_VIDEO = 500;
	
	/**
	 * Supported media content mediaTypes codes
	 */
	public static final int PHOTO_MEDIA_TYPE = 0;
	/**
	 * Media types are internal selectors for addContent; anything unmatched there falls to the
	 * text post branch.
	 */
	public static final int VIDEO_MEDIA_TYPE = 1;
	public static final int POST_MEDIA_TYPE = 2;
	public static final int GALLERY_MEDIA_TYPE = 3;
	public static final int GALLERY_VIDEO_MEDIA_TYPE = 4;
	
	/**
	 * Main activity bound to this fragment
	 */
	private MainMenuActivity mMainActivity;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainMenuActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_post_media, container, false);
		
		// Intialize UI
		initViews(rootView);
		
		return rootView;
	}

	/**
	 * Helper method to setup all UI and behavior for this fragment
	 * @param view
	 */
	private void initViews(View view) {
	
		view.findViewById(R.id.add_photo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choosePhoto();
			}
		});
		
		view.findViewById(R.id.add_video).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseVideo();
			}
		});
		
		view.findViewById(R.id.add_post).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addContent(POST_MEDIA_TYPE);
			}
		});
	}
	
	/**
	 * Let the user select the source for the photo file.
	 */
	private void choosePhoto() {
		
		String[] items = new String[] { getString(R.string.post_choose_from_gallery), getString(R.string.post_take_photo)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
		builder.setTitle(getString(R.string.post_make_your_selection));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// Item 1 is "take photo" and item 0 "choose from gallery", matching the order of
		    	// the items array; reordering the array requires swapping these branches.
		    	if (item == 1){
		    		addContent(PHOTO_MEDIA_TYPE);
		    	}
		    	else {
		    		addContent(GALLERY_MEDIA_TYPE);
		    	}
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Let the user pick a video from the gallery.
	 */
	private void chooseVideo() {
		addContent(GALLERY_VIDEO_MEDIA_TYPE);
	}
	
	/**
	 * Sends the user to the {@link PostNewContentFragment} fragment
	 * @param mediaType		type of media to add
	 */
	private void addContent(final int mediaType) {

		Intent intent;
		int actionCode;
		
		switch (mediaType) {
		
		// Add a photo intent
		case PHOTO_MEDIA_TYPE:
			
			// Create a File object for the picture
			File file = new File(Consts.PHOTO_FILE_PATH);
			
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to this file path; in that case the result intent
			// may carry no data Uri, which onActivityResult handles.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)); // set the image file name
			
			actionCode =ACTION_PHOTO;
			
			break;
		// Add a video intent
		case VIDEO_MEDIA_TYPE:
			
			// Create a File object for the video
			file = new File(Consts.VIDEO_FILE_PATH);
			
			intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)); // set the video file name
			// EXTRA_VIDEO_QUALITY 1 requests high quality capture.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			 
			actionCode = ACTION_VIDEO;
			break;
		
		// Add an existing photo from the gallery
		case GALLERY_MEDIA_TYPE:
			intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			actionCode = ACTION_GALLERY;
			break;
			
		case GALLERY_VIDEO_MEDIA_TYPE:
			intent = new Intent(Intent.ACTION_PICK);
			// The data Uri and the type are set together, since setType alone clears the Uri;
			// the type narrows the picker to videos.
			intent.setDataAndType(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
			actionCode = ACTION_GALLERY_VIDEO;
			break;
			
		// Add a text-only post
		default:
			AddContentItem bundle = new AddContentItem(ACTION_POST);
			// The text post needs no external activity, so this fragment is replaced immediately
			// rather than waiting for a result.
			mMainActivity.getSupportFragmentManager().popBackStack();
			mMainActivity.startFragment(PostNewContentFragment.class, bundle);
			return;
		}
		
		// Started from the fragment so the result is delivered to this fragment's onActivityResult
		// with actionCode as requestCode.
		startActivityForResult(intent, actionCode);
	}

	/**
	 * React to activity launched by this fragment
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // proceed unless the user cancelled
	    if (resultCode != Activity.RESULT_CANCELED) {
	    	// Any non-cancelled result code proceeds, not only RESULT_OK.
	    	AddContentItem bundle;
	    	
	    	// Pass the Uri only when the result carries one
	    	if (data !=null && data.getData() != null){
	    		// Picker results carry a content Uri; camera captures to EXTRA_OUTPUT may not, so
	    		// the Uri-less item relies on the fixed file path.
	    		bundle = new AddContentItem(requestCode, data.getData());
	    	}else{
	    		bundle = new AddContentItem(requestCode);
	    	}
	    	// Remove this fragment and add the new content One
	    	mMainActivity.getSupportFragmentManager().popBackStack();
			// Popping first replaces this chooser with the content form, so Back skips the
			// chooser.
			mMainActivity.startFragment(PostNewContentFragment.class, bundle);
	    }
	}
}
