/*
 * Shows the photo moderation screen by inflating its layout and filling the header with the
 * moderate_photos string.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.R;

public class ModeratePhotos extends SherlockFragment
{
	private View mRootView;
	private Context mContext;
	private TextView mPhotos;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.fragment_moderate_photos,
				container, false);
		
		mPhotos = (TextView) mRootView.findViewById(R.id.photoheader);
		// mContext is set in onAttach, which the fragment lifecycle runs before onCreateView, so
		// it is available here.
		mPhotos.setText(mContext.getString(R.string.moderate_photos));
		
		return mRootView;
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		mContext = activity;
	}
}
