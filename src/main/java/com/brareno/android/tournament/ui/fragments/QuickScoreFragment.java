/*
 * Shows the two teams of the game held by GameShowFragment with their current scores and lets the
 * user type new ones. onCreateView fills in the team names. When the first two Score entries parse
 * as integers, it shows them and colors the higher one as the winner and the lower one as the
 * loser. The submit button adds the typed score text to the game's Scores object under each team
 * id.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.Game;
import com.brareno.android.tournament.gson.Score;
import com.brareno.android.tournament.gson.Scores;
import com.brareno.android.tournament.gson.Team;

public class QuickScoreFragment extends SherlockFragment {
	private Context mContext;
	private View mRootView;

	private TextView editScoreHint;
	private TextView teamOne;
	private TextView teamTwo;
	private EditText teamOneScore;
	private EditText teamTwoScore;
	private Button submitScores;

	private Game mGame;
	private Team firstTeam;
	private Team secondTeam;
	private Scores scores;

	private String mGameId;
	private String tOneId;
	private String tTwoId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_quickscore, container,
				false);

		((TextView) mRootView.findViewById(R.id.tv_title))
				.setText(mContext.getString(R.string.edit_game_score));

		editScoreHint = (TextView) mRootView.findViewById(R.id.quickedit);
		teamOne = (TextView) mRootView.findViewById(R.id.teamonedescription);
		teamTwo = (TextView) mRootView.findViewById(R.id.teamtwodescription);
		teamOneScore = (EditText) mRootView.findViewById(R.id.teamonescore);
		teamTwoScore = (EditText) mRootView.findViewById(R.id.teamtwoscore);
		submitScores = (Button) mRootView.findViewById(R.id.submitscores);
		// The game comes from a static getter on GameShowFragment, so that fragment must already
		// hold a game when this view is built.
		mGame = GameShowFragment.getmGame();
		mGameId = mGame.getGame_id();

		teamOne.setText("");
		teamTwo.setText("");

		// A dash is the placeholder that stays when teams or scores are missing or cannot be
		// parsed.
		teamOneScore.setText("-");
		teamTwoScore.setText("-");

		submitScores.setText(mContext.getString(R.string.submit_team_scores));
		editScoreHint.setText(mContext.getString(R.string.team_score_edit));
		editScoreHint.setTextSize(12);

		// With fewer than two teams the names stay blank, the scores stay dashes, and tOneId,
		// tTwoId and scores stay null.
		if (mGame.getTeams() != null && mGame.getTeams().size() >= 2) {
			Team firstTeam = mGame.getTeams().get(0);
			Team secondTeam = mGame.getTeams().get(1);
			tOneId = firstTeam.getTeam_id();
			tTwoId = secondTeam.getTeam_id();

			teamOne.setText(firstTeam.getName());
			teamTwo.setText(secondTeam.getName());

			Resources res = getResources();

			scores = mGame.getScores();

			if (scores.getScores() != null && scores.getScores().size() >= 2) {
				Score scoreOne = scores.getScores().get(0);
				Score scoreTwo = scores.getScores().get(1);
				// Scores may arrive in the opposite order to the teams: when score two carries
				// team one's id and score one carries team two's id, they are swapped so that each
				// box shows its own team's score.
				if ((firstTeam.getTeam_id().toString()).compareTo(scoreTwo
						.getTeam_id().toString()) == 0
						&& (secondTeam.getTeam_id().toString()).compareTo(scoreOne
								.getTeam_id().toString()) == 0) {
					scoreOne = scores.getScores().get(1);
					scoreTwo = scores.getScores().get(0);
				}

				try {
					// Both values must parse or neither is shown: text such as 3a throws, and the
					// catch resets both boxes to dashes.
					Integer scoreOneValue = Integer.parseInt(scoreOne
							.getScore());
					Integer scoreTwoValue = Integer.parseInt(scoreTwo
							.getScore());

					if (scoreOneValue != null && scoreTwoValue != null) {
						teamOneScore.setText(String
								.valueOf(scoreOneValue));
						teamTwoScore.setText(String
								.valueOf(scoreTwoValue));
					}
					// A tie colors neither team as the winner.
					if (scoreOneValue > scoreTwoValue) {
						// For example, 12 against 9 gives team one's box the win color and team
						// two's box the lose color.
						teamOneScore.setTextColor(res
								.getColor(R.color.gameslotbox_win_text));
						teamTwoScore.setTextColor(res
								.getColor(R.color.gameslotbox_lose_text));

					} else if (scoreTwoValue > scoreOneValue) {
						teamTwoScore.setTextColor(res
								.getColor(R.color.gameslotbox_win_text));
						teamOneScore.setTextColor(res
								.getColor(R.color.gameslotbox_lose_text));
					}
				} catch (NumberFormatException nfe) {
					teamOneScore.setText("-");
					teamTwoScore.setText("-");
				}
			}
		}

		editScoreHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// INVISIBLE hides the hint but keeps its layout space, so the views around it do
				// not shift.
				editScoreHint.setVisibility(View.INVISIBLE);
			}
		});

		submitScores.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The label switches to the submitted text on every tap, before and regardless of
				// the null check below.
				submitScores.setText(mContext
						.getString(R.string.scores_submitted));

				// now we need to add the scores to the scores object
				String sone = teamOneScore.getText().toString();
				String stwo = teamTwoScore.getText().toString();
				// scores is set only when two teams exist; otherwise there is nothing to add. The
				// typed text is added unvalidated, including "-".
				if (scores != null) {
					// Each tap calls addScore again for both teams with the current text.
					scores.addScore(tOneId, sone);
					scores.addScore(tTwoId, stwo);
				}
			}
		});
		return mRootView;
	}
}
