/*
 * Menu screen listing three moderation queues, posts, photos and videos, each with a text label
 * and an image button. Each button gets a touch listener that tints its drawable while pressed and
 * a click listener that asks MainMenuActivity to open ModeratePosts, ModeratePhotos or
 * ModerateVideos. The activity is captured in onAttach and is then used both for string lookups
 * and for navigation.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.ui.MainMenuActivity;

public class ModerationQueueFragment extends SherlockFragment
{
	private View mRootView;
	private MainMenuActivity mMainActivity;
	private TextView postEdit;
	private TextView imageEdit;
	private TextView videoEdit;
	private ImageView pEdit;
	private ImageView iEdit;
	private ImageView vEdit;
	
	public ModerationQueueFragment() {
		
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mMainActivity = (MainMenuActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.fragment_moderation_queue, container, false);
		
		TextView title = (TextView) mRootView.findViewById(R.id.tv_title);
		// mMainActivity is set in onAttach, which runs before onCreateView.
		title.setText(mMainActivity.getString(R.string.moderate_items));
		
		postEdit = (TextView) mRootView.findViewById(R.id.postedit);
		postEdit.setText(mMainActivity.getString(R.string.moderate_posts));
		imageEdit = (TextView) mRootView.findViewById(R.id.photoedit);
		imageEdit.setText(mMainActivity.getString(R.string.moderate_photos));
		videoEdit = (TextView) mRootView.findViewById(R.id.videoedit);
		videoEdit.setText(mMainActivity.getString(R.string.moderate_videos));
		
		pEdit = (ImageView) mRootView.findViewById(R.id.postbutton);
		iEdit = (ImageView) mRootView.findViewById(R.id.photobutton);
		vEdit = (ImageView) mRootView.findViewById(R.id.videobutton);

		
		// Gives press feedback only. ACTION_DOWN applies a color filter to the drawable, and
		// ACTION_UP or ACTION_CANCEL clears it, so a gesture taken over by a parent does not leave
		// the button tinted. Returning false passes the event on, so the click listener below
		// still fires.
		pEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view;
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					view = (ImageView) v;
					view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					// invalidate forces a redraw so the filter change appears at once.
					view.invalidate();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					view = (ImageView) v;
					view.getDrawable().clearColorFilter();
					view.invalidate();
					break;
				}
				return false;
			}
		});
		
		pEdit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Opens the posts queue; the photo and video buttons below do the same for their
				// own screens.
				mMainActivity.startFragment(ModeratePosts.class);
			}
		});

		// Same pressed-state tint as the post button.
		iEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view;
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					view = (ImageView) v;
					view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					view.invalidate();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					view = (ImageView) v;
					view.getDrawable().clearColorFilter();
					view.invalidate();
					break;
				}
				return false;
			}
		});
		
		iEdit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mMainActivity.startFragment(ModeratePhotos.class);
			}
		});

		// Same pressed-state tint as the post button.
		vEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view;
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					view = (ImageView) v;
					view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					view.invalidate();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					view = (ImageView) v;
					view.getDrawable().clearColorFilter();
					view.invalidate();
					break;
				}
				return false;
			}
		});
		vEdit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mMainActivity.startFragment(ModerateVideos.class);
			}
		});
		
		return mRootView;
	}

}
