/*
 * Lets a user edit and send the score and status of one game passed in the fragment arguments.
 * onCreate reads the game and asks the game-defaults service whether shootouts are allowed for its
 * flight. onCreateView binds the widgets, and onStart fills them from the game, choosing either a
 * fixed final-status label or a status spinner. Saving turns the chosen status, the two score
 * fields and, for final games with the overtime/shootout feature on, the two check boxes into a
 * GameQuickScore; it writes the same values into the Game model and posts them to the quick-score
 * service. On success the edited game is handed to GameShowFragment and the fragment goes back; on
 * error the button is re-enabled and a toast is shown.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.Game;
import com.brareno.android.tournament.gson.GameDefaultsResponse;
import com.brareno.android.tournament.gson.GameQuickScore;
import com.brareno.android.tournament.gson.GameStatusMapper;
import com.brareno.android.tournament.gson.QuickScoreResponse;
import com.brareno.android.tournament.gson.Score;
import com.brareno.android.tournament.gson.Scores;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;
import com.brareno.android.tournament.webservices.requests.GameDefaultsRequest;
import com.brareno.android.tournament.webservices.requests.QuickScoreRequest;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

public class GameScoreFragment extends SherlockFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = GameScoreFragment.class.getSimpleName();


    private MainMenuActivity mActivity;
    private GameDefaultsResponse mGameDefaultsResponse;
    private Game mGame;
    private TextView mFlightName;
    private TextView mDateTime;
    private TextView mTeam1Name;
    private TextView mTeam2Name;
    private TextView mSubvenueName;
    private EditText mTeam1Score;
    private EditText mTeam2Score;
    private Button mSaveScore;
    private Spinner mSpGameStatus;
    private TextView mTvGameStatus;

    /**
     * Parallel to the spinner entries: onClick maps the selected position to the status key at the
     * same index.
     */
    private String[] mGameStatusKeys;

    /**
     * Captured in fillInGameDetails so that onClick keeps a game that was already final at the
     * final key, ignoring the hidden spinner.
     */
    private boolean mStatusFinal;

    /**
     * Written from the defaults response only; it drives the shootout box's visibility.
     */
    private boolean mShootoutEnabled;
    private LinearLayout mOTShootoutLayout;
    private CheckBox mOvertime;
    private CheckBox mShootout;
    /**
     * Status value that marks a finished game. It decides both the label-versus-spinner layout and
     * whether the overtime and shootout flags are sent.
     */
    private static final String FINAL_STATUS_KEY = "completed";


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The last argument value iterated becomes the game, so one Game argument is expected. It
        // must be set before getGameDefaults, which reads its flight id.
        for (String key : getArguments().keySet())
        {
            mGame = (Game) getArguments().get(key);

        }
        getGameDefaults();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = (MainMenuActivity)activity;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Hidden while the score editor is visible and restored in onStop, so the two calls stay
        // paired across start/stop cycles.
        mActivity.hideEditIcon();
        // Filling in onStart rather than onCreateView refreshes the widgets from mGame each time
        // the fragment becomes visible.
        fillInGameDetails();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        mActivity.showEditIcon();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_gamescore, container, false);
        mTvGameStatus = (TextView) rootView.findViewById(R.id.tv_game_status);
        mSpGameStatus = (Spinner) rootView.findViewById(R.id.sp_game_status);

        mFlightName = (TextView) rootView.findViewById(R.id.tv_flight_name);
        mDateTime = (TextView) rootView.findViewById(R.id.tv_game_datetime);
        mTeam1Name = (TextView) rootView.findViewById(R.id.tv_team1_name);
        mTeam2Name = (TextView) rootView.findViewById(R.id.tv_team2_name);
        mSubvenueName = (TextView) rootView.findViewById(R.id.tv_game_subvenue);
        mTeam1Score = (EditText) rootView.findViewById(R.id.et_team1_score);
        mTeam2Score = (EditText) rootView.findViewById(R.id.et_team2_score);
        mSaveScore = (Button) rootView.findViewById(R.id.btn_game_score_save);

        mOTShootoutLayout = (LinearLayout) rootView.findViewById(R.id.ll_overtime_shootout);

        mOvertime = (CheckBox) rootView.findViewById(R.id.cb_overtime);
        // The listener is attached before fillInGameDetails runs, so setting the boxes from the
        // game there also fires onCheckedChanged.
        mOvertime.setOnCheckedChangeListener(this);

        mShootout = (CheckBox) rootView.findViewById(R.id.cb_shootout);
        mShootout.setOnCheckedChangeListener(this);

        mGameStatusKeys = getResources().getStringArray(R.array.game_status_keys);

        mSaveScore.setOnClickListener(this);
        return rootView;
    }

    private void fillInGameDetails()
    {
        if (mGame != null)
        {
            mStatusFinal = FINAL_STATUS_KEY.equals(mGame.getStatus());
            if (mStatusFinal)
            {
                mTvGameStatus.setVisibility(View.VISIBLE);
                mSpGameStatus.setVisibility(View.GONE);
                if (mStatusFinal && GameStatusMapper.isOvertimeShootoutEnabled()) {
                    mOTShootoutLayout.setVisibility(View.VISIBLE);
                    // Overtime is set before shootout. If the game has a shootout and the box was
                    // unchecked, checking it fires onCheckedChanged, which forces overtime on and
                    // locks it. The explicit disable below covers the case where the box was
                    // already checked.
                    mOvertime.setChecked(mGame.getOvertime());
                    mShootout.setChecked(mGame.getShootout());
                    if (mGame.getShootout()) {
                        mOvertime.setEnabled(false);
                    }
                }
            }
            else
            {
                mTvGameStatus.setVisibility(View.GONE);
                mSpGameStatus.setVisibility(View.VISIBLE);

                mSpGameStatus.setSelection(GameStatusMapper.getStatusIndex(mGame.getStatus()));

                if (GameStatusMapper.isOvertimeShootoutEnabled()) {
                    // While the spinner is used, the overtime/shootout row follows the selection
                    // and is shown only for a position the mapper treats as final.
                    mSpGameStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos,
                                long id) {
                            if (GameStatusMapper.isFinal(pos)) {
                                mOTShootoutLayout.setVisibility(View.VISIBLE);
                            } else {
                                mOTShootoutLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                }
            }

            if (!TextUtils.isEmpty(mGame.getFlight_name())) {
                mFlightName.setText(mGame.getFlight_name());
            }


            // Stays empty when the start time is missing or fails to parse, so the date view is
            // then cleared.
            String gameStart = "";
            if (!TextUtils.isEmpty(mGame.getStarts_at()))
            {
                try
                {
                    gameStart = StandingsBrackets.formatStartTime(mGame.getStarts_at());
                }
                catch (ParseException e) {}
            }

            mDateTime.setText(gameStart);

            // Team names are set only for positions that exist and hold a non-empty name; t1 is
            // kept for matching scores below.
            List<Team> teams = mGame.getTeams();
            Team t1 = null;
            if (teams.size() > 0)
            {
                t1 = teams.get(0);
                if (t1 != null && !TextUtils.isEmpty(t1.getName()))
                {
                    mTeam1Name.setText(t1.getName());
                }
            }

            if (teams.size() > 1)
            {
                Team t2 = teams.get(1);
                if (t2 != null && !TextUtils.isEmpty(t2.getName()))
                {
                    mTeam2Name.setText(t2.getName());
                }
            }

            String score1 = "";
            String score2 = "";

            Scores scores = mGame.getScores();
            if (scores != null)
            {
                // The score list is not assumed to follow team order: if the first score belongs
                // to team 1 it is used as is, otherwise the two are swapped. For teams [A, B] and
                // scores [B:3, A:1], the first score is B's, so team 1 shows 1 and team 2 shows 3.
                // With fewer than two scores the fields are left as they are.
                if (scores.getScores().size() >= 2) {
                    Score team1score = scores.getScores().get(0);
                    Score team2score = scores.getScores().get(1);
                    if (t1 != null && team1score.getTeam_id().equals(t1.getTeam_id())) {
                        score1 = team1score.getScore();
                        score2 = team2score.getScore();
                    } else {
                        score1 = team2score.getScore();
                        score2 = team1score.getScore();
                    }
                    mTeam1Score.setText(score1);
                    mTeam2Score.setText(score2);
                    
                }
            }

            if (!TextUtils.isEmpty(mGame.getSubvenue_name()))
            {
                mSubvenueName.setText(mGame.getSubvenue_name());
            }

        }
    }

    @Override
    public void onClick(View view)
    {
        if (view == mSaveScore)
        {
            // Starts from the stored status, which is kept when the spinner position falls outside
            // the key array, such as when nothing is selected.
            String status = mGame.getStatus();

            if (mStatusFinal) {
                status = FINAL_STATUS_KEY;
            } else {
                int index = mSpGameStatus.getSelectedItemPosition();
                if (index >= 0 && index < mGameStatusKeys.length)
                    status = mGameStatusKeys[index];
            }

            // The check boxes are copied into the model only for a final status with the feature
            // on; otherwise the game's existing flags stay.
            if (FINAL_STATUS_KEY.equals(status)
                    && GameStatusMapper.isOvertimeShootoutEnabled()) {
                mGame.setOvertime(mOvertime.isChecked());
                mGame.setShootout(mShootout.isChecked());
            }

            // The status, and any overtime/shootout flags, are written into mGame before the
            // empty-score check, so they remain in the model even when the save stops there.
            mGame.setStatus(status);

            String score1 = mTeam1Score.getText().toString();
            String score2 = mTeam2Score.getText().toString();
            if (TextUtils.isEmpty(score1) || TextUtils.isEmpty(score2)) {
                showErrorMsg();
                return;
            }

            List<Team> teams = mGame.getTeams();
            Team t1 = teams.get(0);
            Team t2;

            Scores scores = mGame.getScores();

            HashMap<String, Integer> scoresmap = new HashMap<String, Integer>();
            // A game with no scores yet gets one blank entry per team, in team order, so the
            // matching below has two entries to fill.
            if (scores != null &&  scores.getScores().size() == 0
                    && mGame.getTeams().size() > 1) {
                t2 = mGame.getTeams().get(1);
                // Add empty placeholder scores for both teams when none exist yet
                scores.addScore(t1.getTeam_id(), "");
                scores.addScore(t2.getTeam_id(), "");
                mGame.setScores(scores);
            }
            if (scores != null)
            {
                // Same matching as in fillInGameDetails, in reverse: the typed values go back into
                // the entries by team id, and the map sent to the service is keyed by team id.
                // Both fields must hold integers here, since Integer.valueOf parses the stored
                // strings.
                if (scores.getScores().size() >= 2) {
                    Score team1score = scores.getScores().get(0);
                    Score team2score = scores.getScores().get(1);
                    if (t1 != null && team1score.getTeam_id().equals(t1.getTeam_id())) {
                        team1score.setScore(score1);
                        team2score.setScore(score2);
                    } else {
                        team1score.setScore(score2);
                        team2score.setScore(score1);
                    }
                    scoresmap.put(team1score.getTeam_id(), Integer.valueOf(team1score.getScore()));
                    scoresmap.put(team2score.getTeam_id(), Integer.valueOf(team2score.getScore()));
                }
            }

            // Without the feature or a final status, the overtime and shootout values are left out
            // of the update.
            GameQuickScore quickScore;
            if (FINAL_STATUS_KEY.equals(status) && GameStatusMapper.isOvertimeShootoutEnabled()) {
                quickScore = new GameQuickScore(status, scoresmap,
                        mOvertime.isChecked(), mShootout.isChecked());
            } else {
                quickScore = new GameQuickScore(status, scoresmap);
            }

            // The button stays disabled and the progress spinner visible until one of the two
            // quick-score callbacks undoes both, which keeps a second tap from sending the update
            // twice.
            mSaveScore.setEnabled(false);
            mActivity.setProgressBarIndeterminateVisibility(true);

            sendGameUpdate(quickScore);
        }

    }

    private void showErrorMsg()
    {
        String msg = mActivity.getString(R.string.error_send_score_update);
        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
    }

    private void showSuccessMsg()
    {
        String msg = mActivity.getString(R.string.success_send_score_update);
        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
    }

    private void updateGameModel()
    {
        // Hands the edited game to GameShowFragment through its static setter, so the screen
        // returned to by onBackPressed can show the new values.
        GameShowFragment.setGame(mGame);
    }

    private void sendGameUpdate(GameQuickScore quickScore)
    {
        // A new task is built for each save; the request carries the game id, and the quick score
        // is passed alongside it.
        WebServiceTask<Request, QuickScoreResponse> webservice = new WebServiceTask<Request, QuickScoreResponse>(Operation.GAME_QUICKSCORE_UPDATE, QuickScoreResponse[].class, mQuickScoreCallback, WebServiceUtils.prepareAuthStatNginHeaders());
        QuickScoreRequest request = new QuickScoreRequest(mGame.getId());
        webservice.executeQuickly(request, quickScore);
    }

    private Callback<QuickScoreResponse> mQuickScoreCallback = new Callback<QuickScoreResponse>()
    {

        @Override
        public void onServiceSuccess(QuickScoreResponse... response)
        {
            mSaveScore.setEnabled(true);
            mActivity.setProgressBarIndeterminateVisibility(false);
            Log.v(TAG, "Successfully sent game score update to api");
            showSuccessMsg();
            // The model is updated before going back so the previous screen sees it. On error it
            // is not, though mGame already holds the edited values.
            updateGameModel();
            mActivity.onBackPressed();
        }

        @Override
        public void onServiceError(String errorMessage)
        {
            mSaveScore.setEnabled(true);
            mActivity.setProgressBarIndeterminateVisibility(false);
            Log.e(TAG, "Error sending game score update");
            showErrorMsg();
        }

    };

    private void getGameDefaults()
    {
        WebServiceTask<Request, GameDefaultsResponse> webservice = new WebServiceTask<Request, GameDefaultsResponse>(Operation.GAME_DEFAULTS, GameDefaultsResponse[].class, mGameDefaultsResponseCallback, WebServiceUtils.prepareAuthStatNginHeaders());
        // Runs from onCreate, so mGame must already be read from the arguments.
        GameDefaultsRequest request = new GameDefaultsRequest(mGame.getFlight_id());
        webservice.executeQuickly(request);
    }

    private Callback<GameDefaultsResponse> mGameDefaultsResponseCallback = new Callback<GameDefaultsResponse>()
    {

        @Override
        public void onServiceSuccess(GameDefaultsResponse... response)
        {
            Log.v(TAG, "Received game defaults");
            // An empty or missing response is ignored, leaving shootouts off and the box's
            // visibility unchanged.
            if (response == null || response.length == 0) {
                return;
            }

            mGameDefaultsResponse = response[0];
            mShootoutEnabled = mGameDefaultsResponse.result.shootout_enabled;

            // The response can arrive before onCreateView binds the box. In that case only the
            // flag is stored, and visibility is left as the layout defines.
            if (mShootout != null) {
                mShootout.setVisibility(mShootoutEnabled?View.VISIBLE:View.GONE);
            }
        }

        @Override
        public void onServiceError(String errorMessage)
        {
            Log.e(TAG, "Error getting game default: "+errorMessage);
        }

    };

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the shootout box has rules; overtime changes need no reaction.
        if (compoundButton == mShootout) {
            if (isChecked) {
                // A shootout implies overtime, so checking shootout checks and locks overtime;
                // unchecking releases it.
                mOvertime.setChecked(true);
                mOvertime.setEnabled(false);
            } else {
                mOvertime.setEnabled(true);
            }
        }
    }

}
