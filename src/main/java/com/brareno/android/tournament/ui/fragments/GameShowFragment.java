/*
 * Shows one game's location, status, team names and scores, and marks the winner with an indicator
 * and text colors. The game sits in a static field that every instance shares. onCreate loads it
 * from the arguments, and the static setGame replaces it, repaints the instance held in sInstance
 * and forwards the game to ScheduleAndResultsFragment. onCreateView binds the view fields and
 * onStart calls populateViews to fill them. onStop hides the edit icon that onStart may have
 * shown, and crudSelected hands the current game to GameScoreFragment for editing.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.crashlytics.android.Crashlytics;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.gson.Game;
import com.brareno.android.tournament.gson.GameStatusMapper;
import com.brareno.android.tournament.gson.Score;
import com.brareno.android.tournament.gson.Scores;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.ui.MainMenuActivity;

/*
 * Fragment that shows the details of a particular Game
 */
public class GameShowFragment extends SherlockFragment implements CrudFragment
{
	/**
	 * Holds the most recently created instance until its onDestroy, so the static setGame can
	 * refresh whatever is on screen.
	 */
	private static GameShowFragment sInstance;
	private MainMenuActivity mActivity;
	private TextView mTeamNameOne;
	private TextView mTeamNameTwo;
	private TextView mTeamScoreOne;
	private TextView mTeamScoreTwo;
	private TextView mTvStatus;
	private ImageView mTeamWinIndicatorOne;
	private ImageView mTeamWinIndicatorTwo;
	/**
	 * Static, so the game last loaded or set is what getmGame returns and what every instance
	 * draws, not only the instance whose arguments supplied it.
	 */
	private static Game mGame;
	
	/**
	 * Text colors resolved once in onCreate: a winner gets mWinColor, while a loser and both sides
	 * of a tie get mLoseColor.
	 */
	private int mWinColor;
	private int mLoseColor;

	public GameShowFragment() { }
	
	public static Game getmGame()
	{
		return mGame;
	}
	
	/**
	 * Works whether or not a fragment is on screen; with no live instance, only the static game
	 * and the schedule list are updated.
	 */
	public static void setGame(Game mGame)
	{
		GameShowFragment.mGame = mGame;
		if(sInstance != null){
			// If this runs before onCreateView, the view fields are still null and the
			// NullPointerException is caught inside populateViews.
			sInstance.populateViews();
		}
		ScheduleAndResultsFragment.updateGame(mGame);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sInstance = this;
		// Every argument value is cast to Game, so the bundle must hold only Game values; with
		// several keys, the one iterated last wins.
		for(String key : getArguments().keySet()) 
		{
			mGame = (Game) getArguments().get(key);
		}
		
		mWinColor = getResources().getColor(R.color.gameslotbox_win_text);
		mLoseColor = getResources().getColor(R.color.gameslotbox_lose_text);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_gameshow, container, false);
		
		/**
		 * Set up all the Views in the layout
		 */
		TextView tvLocation = (TextView) rootView.findViewById(R.id.tv_location);
		// tv_location may be absent from the layout, so a missing view is skipped rather than
		// dereferenced.
		if(tvLocation!=null){
			tvLocation.setText(mGame.getSubvenue_name());
		}
		
		mTvStatus = (TextView) rootView.findViewById(R.id.tv_game_status);
		View firstTeamView = rootView.findViewById(R.id.team_1);
		View secondTeamView = rootView.findViewById(R.id.team_2);
		View teamViewOne;
		View teamViewTwo;

		// When the first listed team is the home team it goes in the team_2 slot, so team one
		// always shows on the other side. A game without teams keeps the slots in order.
		if (mGame.getTeams() != null && mGame.getTeams().size() > 0
				&& mGame.getTeams().get(0).getTeam_id().equals(mGame.getHome_team_id())) {
			teamViewOne = secondTeamView;
			teamViewTwo = firstTeamView;
		} else {
			teamViewOne = firstTeamView;
			teamViewTwo = secondTeamView;
		}
		// From here on the One fields belong to teams[0] and the Two fields to teams[1], whichever
		// slot they landed in, and populateViews relies on that pairing.
		mTeamNameOne = (TextView) teamViewOne.findViewById(R.id.tv_team_name);
		mTeamNameTwo = (TextView) teamViewTwo.findViewById(R.id.tv_team_name);
		mTeamScoreOne = (TextView) teamViewOne.findViewById(R.id.tv_team_score);
		mTeamScoreTwo = (TextView) teamViewTwo.findViewById(R.id.tv_team_score);
		mTeamWinIndicatorOne = (ImageView) teamViewOne.findViewById(R.id.iv_winning_indicator);
		mTeamWinIndicatorTwo = (ImageView) teamViewTwo.findViewById(R.id.iv_winning_indicator);

		
		return rootView;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		// The icon is shown only with write permission, but onStop hides it in every case.
		if (TournamentApp.hasWritePermissionCurrentTournament()) 
			mActivity.showEditIcon();
		
		populateViews();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		mActivity.hideEditIcon();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = (MainMenuActivity) activity;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (sInstance == this)
			sInstance = null;
	}

	@Override
	public void crudSelected()
	{
		Log.v("GameShowFragment", "crud selected");
		// Opens the score editor with the shared static game, which setGame may have replaced
		// since this fragment was created.
		mActivity.startFragment(GameScoreFragment.class, mGame);
	}
	
	//Method that populates the Views in the layout with 
	//appropriate values
	private void populateViews()
	{
		try
		{
			getResources();
			if(mTvStatus!=null){
				mTvStatus.setText(GameStatusMapper.getLocalizedStatus(mGame.getStatus(), mActivity, mGame.getOvertime(),
						mGame.getShootout()));
			}
			
			Team teamOne, teamTwo;
			//Check for reasonable information
			if(mGame.getTeams() != null && mGame.getTeams().size() >= 2)
			{
				teamOne = mGame.getTeams().get(0);
				teamTwo = mGame.getTeams().get(1);
				mTeamNameOne.setText(teamOne.getName());
				mTeamNameTwo.setText(teamTwo.getName());
				
				// Scheduled games stop after the names are set, so the score views and colors keep
				// whatever they held before; a null status throws here and is caught below.
				if (GameStatusMapper.isScheduled(mGame.getStatus().toLowerCase())) {
					return;
				}

				if (mGame.getScores() != null) 
				{
					//Grab the scores, which might come out backwards
					Scores scores = mGame.getScores();
					if(scores != null && scores.getScores() != null && scores.getScores().size() >= 2)
					{
						Score scoreOne = scores.getScores().get(0);
						Score scoreTwo = scores.getScores().get(1);
						//Handle case where the scores are backwards
						if(teamOne.getTeam_id().toString().compareTo(scoreTwo.getTeam_id().toString()) == 0 
								&& teamTwo.getTeam_id().toString().compareTo(scoreOne.getTeam_id().toString()) == 0)
						{
							scoreOne = scores.getScores().get(1);
							scoreTwo = scores.getScores().get(0);
						}
						
						//Fails if the scores are not numbers
						try
						{
							// A blank or non-numeric score throws NumberFormatException, which
							// clears both score texts and leaves colors and indicators as they
							// were.
							Integer intScoreOne = Integer.parseInt(scoreOne.getScore());
							Integer intScoreTwo = Integer.parseInt(scoreTwo.getScore());
							
							if(intScoreOne != null && intScoreTwo != null)
							{
								//Set the scores once they are known to be numbers
								mTeamScoreOne.setText(String.valueOf(intScoreOne));
								mTeamScoreTwo.setText(String.valueOf(intScoreTwo));
								
								// A tie shows neither team as the winner.
								if(intScoreOne > intScoreTwo)
								{
									mTeamWinIndicatorOne.setVisibility(View.VISIBLE);
									mTeamWinIndicatorTwo.setVisibility(View.INVISIBLE);
									mTeamScoreOne.setTextColor(mWinColor);
									mTeamNameOne.setTextColor(mWinColor);
									mTeamScoreTwo.setTextColor(mLoseColor);
									mTeamNameTwo.setTextColor(mLoseColor);
								}
								else if(intScoreTwo > intScoreOne)
								{
									mTeamWinIndicatorOne.setVisibility(View.INVISIBLE);
									mTeamWinIndicatorTwo.setVisibility(View.VISIBLE);
									mTeamScoreTwo.setTextColor(mWinColor);
									mTeamNameTwo.setTextColor(mWinColor);
									mTeamScoreOne.setTextColor(mLoseColor);
									mTeamNameOne.setTextColor(mLoseColor);
								}
								else
								{
									mTeamWinIndicatorOne.setVisibility(View.INVISIBLE);
									mTeamWinIndicatorTwo.setVisibility(View.INVISIBLE);
									mTeamScoreOne.setTextColor(mLoseColor);
									mTeamNameOne.setTextColor(mLoseColor);
									mTeamScoreTwo.setTextColor(mLoseColor);
									mTeamNameTwo.setTextColor(mLoseColor);
								}
							}
						}
						catch(NumberFormatException nfe)
						{
							//Tells the user that there is no score
							mTeamScoreOne.setText("");
							mTeamScoreTwo.setText("");
						}
					}
				}
			}
		}
		catch(NullPointerException npe)
		{
			// A null anywhere above (game, status, team ids, unbound views) ends the repaint here
			// and is logged to Crashlytics, so the views may be left partly filled.
			Crashlytics.getInstance().core.logException(npe);
		}
	}
}
