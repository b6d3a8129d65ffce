package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.adapters.list.PushNotificationsAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gcm.ServerUtilities;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.gson.Tournaments;
import com.brareno.android.tournament.ui.MainMenuActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every loaded tournament and toggles push notification subscription for the one tapped,
 * keeping the subscription flags stored per tournament in prefs.
 */
public class TournamentPushNotificationsFragment extends SherlockFragment
{
	private PushNotificationsAdapter mAdapter;
	private MainMenuActivity mActivity;
	private AsyncTask<Void, Void, Void> mSubscribeTask;
	private boolean mUserHasPush;
	private BaseMenuItem mItem;
	private boolean mPushTaskResult;
	private ListView mListView;
	private AlertDialog mLoadingDialog;

	private AdapterView.OnItemClickListener onTournamentClickedListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Get the gcm registration id (device id)
			final String regId = TournamentPrefs.getGcmToken(mActivity);

			// The tournament item that the user chose
			final Tournament tournament = mAdapter.getItem(position);

			// Whether the user is subscribed to notifications for this tournament before clicking
			final boolean userHasPushEnabled = TournamentPrefs.getHasPushNotifications(mActivity, tournament.getId());

			mLoadingDialog.show();

			mSubscribeTask = new AsyncTask<Void, Void, Void>()
			{
				@Override
				protected Void doInBackground(Void... params)
				{
					// set up list of all subscriptions
					final List<String> tournamentIds = new ArrayList<String>();
					// The server receives the full set of subscriptions on each change, so this
					// rebuilds the set from the local flags rather than sending just the tapped
					// tournament.
					for (Tournament t : TournamentApp.getTournaments().getResult())
					{
						String tid = t.getId();
						final boolean userSubscribed = TournamentPrefs.getHasPushNotifications(mActivity, tid);
						// grab all existing subscriptions, EXCEPT this one
						// (the subscription will be unchecked at the end if we
						// are unsubscribing... so check done below)
						if (userSubscribed && !tid.equals(tournament.getId()))
						{
							tournamentIds.add(tid);
						}
					}

					// if we are now subscribing, add the selected tournament
					// onto the list of subscriptions
					if (!userHasPushEnabled)
					{
						// Tapping a subscribed tournament leaves it out, which is how an
						// unsubscribe is expressed.
						tournamentIds.add(tournament.getId());
					}

					// send the remaining subscriptions with flag "1", or the
					// selected tournament with flag "0" when none remain
					if (tournamentIds.size() == 0)
					{
						// An empty set cannot be sent with flag "1", so the last unsubscribe sends
						// the tapped tournament alone with flag "0". Example: subscribed only to
						// A, tap A, and the request is [A] with "0".
						tournamentIds.add(tournament.getId());
						mPushTaskResult = ServerUtilities.subscribe(mActivity, regId, tournamentIds, "0");
					}
					else
					{
						mPushTaskResult = ServerUtilities.subscribe(mActivity, regId, tournamentIds, "1");
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result)
				{
					super.onPostExecute(result);

					mLoadingDialog.dismiss();

					// Set boolean of whether or not user now has subscription
					if (mPushTaskResult)
					{
						mUserHasPush = !userHasPushEnabled;
					}
					else
					{
						// On failure the tapped tournament keeps its previous state, so the
						// branches below read it. A failed subscribe leaves it false and reports
						// "subscribe unsuccessful".
						mUserHasPush = userHasPushEnabled;
					}

					// display notifications
					String message = null;
					int notificationType = -1;

					// only set when there is something new to store in prefs,
					// otherwise leave the HAS_PUSH flag alone
					Boolean changeHasPushTo = null;

					// The prefs flag is written only on success; a failed request keeps the stored
					// state as it was.
					if (mPushTaskResult && mUserHasPush)
					{
						// success subscribing
						message = mActivity.getString(R.string.push_notification_subscribe_success);
						notificationType = Consts.NOTIFICATION_SUCCESS;
						changeHasPushTo = true;
					}
					else if (mPushTaskResult && !mUserHasPush)
					{
						// success unsubscribing
						message = mActivity.getString(R.string.push_notification_unsubscribe_success);
						notificationType = Consts.NOTIFICATION_SUCCESS;
						changeHasPushTo = false;
					}
					else if (!mPushTaskResult && mUserHasPush)
					{
						// not unsubscribed
						message = mActivity.getString(R.string.push_notification_unsubscribe_unsuccessful);
						notificationType = Consts.NOTIFICATION_WARNING;
					}
					else if (!mPushTaskResult && !mUserHasPush)
					{
						// not subscribed
						message = mActivity.getString(R.string.push_notification_subscribe_unsuccessful);
						notificationType = Consts.NOTIFICATION_WARNING;
					}

					if (changeHasPushTo != null)
					{
						// change it in the local prefs
						TournamentPrefs.setHasPushNotifications(mActivity, tournament.getId(), changeHasPushTo);
					}

					// The message strings are format patterns taking the tournament name.
					mActivity.showNotification(notificationType, String.format(message, tournament.getName()));
					// The adapter reads the updated prefs flag, so it is refreshed only after the
					// write above.
					mAdapter.notifyDataSetChanged();
					mListView.invalidate();

					// null out task
					mSubscribeTask = null;
				}
			};
			mSubscribeTask.execute(null, null, null);
		}
	};

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = (MainMenuActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// When several arguments are present, the last key iterated wins; the fragment expects one
		// BaseMenuItem.
		for (String key : getArguments().keySet())
		{
			mItem = (BaseMenuItem) getArguments().get(key);
		}
		// create this dialog here, save it in a field, and we can use that to
		// show/hide it in enable/disabling this tournament for notifications
		mLoadingDialog = new AlertDialog.Builder(mActivity).setTitle(R.string.loading).setMessage(R.string.please_wait).create();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_tournament_push_notifications, container, false);
		// Set title
		((TextView) rootView.findViewById(R.id.tv_title)).setText(mItem.name);

		// Set up the tournament list
		mListView = (ListView) rootView.findViewById(android.R.id.list);

		Tournaments tournaments = TournamentApp.getTournaments();

		mAdapter = new PushNotificationsAdapter(mActivity, tournaments.getResult());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onTournamentClickedListener);

		return rootView;
	}

}
