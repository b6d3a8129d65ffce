/*
 * Saves the per-tournament write permissions that the web service returns. On success, each entry
 * of every CanWrite's result map is logged and stored through TournamentPrefs under its tournament
 * key, using the Activity given to the constructor. A null response stores nothing, and a service
 * error is only logged, so earlier stored values stay as they were.
 */
package com.brareno.android.tournament.ui.fragments.callbacks;

import android.app.Activity;
import android.util.Log;

import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.gson.CanWrite;
import com.brareno.android.tournament.webservices.Callback;

import java.util.Map;

public class CanWriteCallback implements Callback<CanWrite>
{
	private static final String TAG = CanWriteCallback.class.getSimpleName();
	private Activity mActivity;


	public CanWriteCallback(Activity activity)
	{
		mActivity = activity;
	}

	@Override
	public void onServiceSuccess(CanWrite ...response)
	{
		if(response != null)
		{
			for(CanWrite cw : response)
			{
				for(Map.Entry<String, Boolean> entry : cw.result.entrySet())
				{
					String key = entry.getKey();
					Boolean value = entry.getValue();
					
					Log.v(TAG, "Tourney " + key + 
							" write permission " + value);
					
					// stash in prefs
					TournamentPrefs.setTourneyWritePermission(mActivity, key, value);
				}
			}
		}
	}

	@Override
	public void onServiceError(String errorMessage)
	{
		Log.v(TAG, "error getting write permissions");
	}
}
