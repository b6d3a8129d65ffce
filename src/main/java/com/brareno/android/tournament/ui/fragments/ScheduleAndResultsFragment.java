/*
 * Shows a tournament's games for a chosen day, or for the whole tournament, in a list that a text
 * search can swap for a list of matching teams, flights and fields. onAttach stores the host
 * activity, onCreate reads an optional team or field filter from the arguments and picks a start
 * date, onCreateView wires the views and listeners, and onViewCreated starts the first load. Every
 * date change, picker choice or clear goes through updateListFromServer, which sets mOperation and
 * mRequest before newServiceTask builds the web task from them. The schedule callback trims
 * results to the team or field filter and fills the games adapter, while the static updateGame
 * pushes single-game changes into the live instance.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.FilteredAdapter;
import com.brareno.android.tournament.adapters.list.ScheduleAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.Game;
import com.brareno.android.tournament.gson.SubVenue;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.gson.TournamentSchedule;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;
import com.brareno.android.tournament.webservices.requests.TournamentRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own date and time picker listener and as the view factory for both header text
 * switchers, so those dialogs and switchers call back into this instance.
 */
public class ScheduleAndResultsFragment extends BaseListFragment implements DatePickerDialog.OnDateSetListener, ViewSwitcher.ViewFactory,
TimePickerDialog.OnTimeSetListener {

    public static final String ARG_ITEM_ID = "item_id";

    public static ScheduleAndResultsFragment sInstance;

    /**
     * Header label for the day: full weekday name, short month and day number, shown in upper
     * case.
     */
    private static final SimpleDateFormat DATE_FILTER_FORMAT = new SimpleDateFormat("EEEE, MMM d", Consts.LOCALE);

    /**
     * Formats the date sent with a by-date request: date and 24-hour time joined by a literal T,
     * followed by the numeric zone offset from the Z pattern.
     */
    private static final SimpleDateFormat DATE_REQUEST_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Consts.LOCALE);
    /**
     * Parses the tournament start date string, which must begin with year, month and day separated
     * by dashes.
     */
    private static final SimpleDateFormat DATE_SERVICE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Consts.LOCALE);
    private static final SimpleDateFormat TIME_FILTER_FORMAT = new SimpleDateFormat("h:mm a", Consts.LOCALE);

    private static final String TAG = ScheduleAndResultsFragment.class.getSimpleName();

    /**
     * Replaces a game in the visible list from outside the fragment; it does nothing when no
     * instance is alive or before onCreateView has built the adapter.
     */
    public static void updateGame(Game game) {
        if (sInstance != null && sInstance.mListGamesAdapter != null) {
            sInstance.mListGamesAdapter.updateGame(game);
        }
    }

    private TextSwitcher mCalendarDisplaySwitcher;

    private BaseMenuItem mItem;
    private FilteredAdapter mListFilteredAdapter;
    private ScheduleAdapter mListGamesAdapter;
    private ImageView mBtnClearFilter;
    private LayoutInflater mLayoutInflater;
    private ListView mListView;
    private ImageView mCalendarNavNext;
    private ImageView mCalendarNavPrev;

    private TournamentRequest mRequest;
    
    /**
     * Holds the selected day and time; the arrows, pickers and clear button all change it and then
     * reload from it.
     */
    private Calendar mCalendarFilter;
    private ProgressBar mLoading;
    private EditText mSearchFilter;
    private TextSwitcher mTimeDisplaySwitcher;
    private MainMenuActivity mMainMenuActivity;
    private Operation mOperation;
    /**
     * Last schedule received; the search watcher only filters once this is non-null, so typing
     * before the first response shows no results.
     */
    protected TournamentSchedule mTournamentSchedule;
    /**
     * Optional filters from the arguments; when either is set, loaded games are trimmed to that
     * team or field and the second header shows its name instead of a time.
     */
    private Team mTeam;
    private SubVenue mField;

    /**
     * Longest name shown in the day header before it is cut and given a trailing ellipsis.
     */
    private static final int MAX_CALENDAR_CHARS = 20;

    /**
     * Handles taps for whichever adapter is currently on the list: a game opens its detail screen,
     * while a search result replaces the games with that team's, flight's or field's games.
     */
    private AdapterView.OnItemClickListener mOnItemClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListView.getAdapter() instanceof ScheduleAdapter) {
                Game game = mListGamesAdapter.getItem(position);
                mMainMenuActivity.startFragment(GameShowFragment.class, game);
            } else if (mListView.getAdapter() instanceof FilteredAdapter) {
                TournamentSchedule.FilterResult item = mListFilteredAdapter.getItem(position);
                // Clearing the search fires the text watcher with empty text, which puts the games
                // adapter back on the list and resets its layout before the games are refilled
                // below.
                mSearchFilter.setText(null);
                String displayString = formatCalendarString(item.name);
                mCalendarDisplaySwitcher.setText(displayString);
                mListGamesAdapter.clear();
                // The games come from the locally held schedule, so picking a search result sends
                // no request.
                switch (item.type) {
                case TEAM:
                    mListGamesAdapter.addAll(mTournamentSchedule.filterGamesByTeamId(item.id));
                    break;
                case FLIGHT:
                    mListGamesAdapter.addAll(mTournamentSchedule.filterGamesByFlightId(item.id));
                    break;
                case FIELD:
                    mListGamesAdapter.addAll(mTournamentSchedule.filterGamesByFieldId(item.id));
                    break;
                }
                mListGamesAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Receives the schedule response; an error shows a toast and hides the spinner while leaving
     * the current list as it was.
     */
    private Callback<TournamentSchedule> OnTournamentScheduleReceived = new Callback<TournamentSchedule>() {
        @Override
        public void onServiceError(String errorMessage) {
            Toast.makeText(mMainMenuActivity, errorMessage, Toast.LENGTH_SHORT).show();
            Log.e(TAG, errorMessage);
            mLoading.setVisibility(View.GONE);
        }

        @Override
        public void onServiceSuccess(TournamentSchedule... response) {
            // Only the first element of the response array is used.
            mTournamentSchedule = response[0];
            mListGamesAdapter.clear();
            List<Game> tournamentList = mTournamentSchedule.getResult();

            //filter team games
            if (mTeam != null && mTeam.getId() != null) {
                // Removes each game whose teams include none with this team's id, compared with
                // equals so ids match by value; the team filter wins when both a team and a field
                // are set.
                Iterator<Game> iterator = tournamentList.iterator();
                while (iterator.hasNext()) {
                    List<Team> teams = iterator.next().getTeams();

                    boolean found = false;
                    for (Team team : teams) {
                        if (mTeam.getId().equals(team.getTeam_id())) {
                            found = true;
                        }
                    }

                    if (!found) {
                        iterator.remove();
                    }
                }
            
            //filter field games
            } else if (mField != null) {
                // Runs only when there is no team with an id; games whose sub-venue id differs
                // from the field's id are removed.
                Iterator<Game> iterator = tournamentList.iterator();
                while (iterator.hasNext()) {
                    // intValue unboxes the sub-venue id, so each game must carry one for this
                    // comparison.
                    if (iterator.next().getSubvenue_id().intValue() != mField.id) {
                        iterator.remove();
                    }
                }
            }

            mListGamesAdapter.addAll(tournamentList, false);
            mLoading.setVisibility(View.GONE);
        }
    };
    
    /**
     * Truncates long names for the header: a 25-character name becomes its first 20 characters
     * plus three dots, 23 in all, while one of 20 or fewer is returned as is.
     */
    private String formatCalendarString(String item) {
        String displayString;
        if (item.length() > MAX_CALENDAR_CHARS) {
            displayString = item.substring(0, MAX_CALENDAR_CHARS) + "...";
        } else {
            displayString = item;
        }
        return displayString;
    }

    /**
     * Called by each TextSwitcher to create its child views, so it depends on mLayoutInflater
     * being set at the top of onCreateView before setFactory runs.
     */
    @Override
    public View makeView() {
        return mLayoutInflater.inflate(R.layout.view_calendar_display, null, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This static reference lets updateGame push changes into the current list from elsewhere.
        // It points at the most recently created instance until onDestroy clears it.
        sInstance = this;

        //grab filtering objects
        for (String key : getArguments().keySet()) {
            // Keys containing the data-object key carry a Team or SubVenue filter; any other key
            // causes a menu item lookup by ARG_ITEM_ID, which getInt reads as 0 when absent, and
            // getArguments must not be null.
            if (key.contains(Consts.KEY_FRAGMENT_DATA_OBJECT)) {
                Object object = getArguments().get(key);
                if (object instanceof Team) {
                    mTeam = (Team) object;
                } else if (object instanceof SubVenue) {
                    mField = (SubVenue) object;
                }
            } else {
                mItem = TournamentApp.getMainMenuContent().getItemMap().get(getArguments().getInt(ARG_ITEM_ID));
            }
        }
        // Sets the initial filter date before onCreateView formats it into the headers.
        resetDefaultTournamentDate();
    }
    
    /**
     * Starts from the current time and moves to the parsed tournament start date whenever that
     * differs from now, so the time part becomes midnight; on a parse failure or
     * NullPointerException, or with no selected tournament, the calendar stays at the current
     * time.
     */
    private void resetDefaultTournamentDate() {
        mCalendarFilter = Calendar.getInstance(Consts.LOCALE);
        Tournament tournament = TournamentApp.getCurrentlySelectedTournament();
        if (tournament != null) {
            try {
                Date tournamentStartDate = DATE_SERVICE_FORMAT.parse(tournament.getStart_date());
                if (tournamentStartDate.after(mCalendarFilter.getTime()) ||
                        (tournamentStartDate.before(mCalendarFilter.getTime()))) {
                    mCalendarFilter.setTime(tournamentStartDate);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            } catch(NullPointerException e) {
                Log.e(TAG,
                        "unable to reset default tourney date: ", e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_schedule_and_results, container, false);

        // The title is set only when onCreate found a menu item.
        if (mItem != null) {
            ((TextView) rootView.findViewById(R.id.tv_title)).setText(mItem.name.toUpperCase(Consts.LOCALE));
        }

        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mCalendarDisplaySwitcher = (TextSwitcher) rootView.findViewById(R.id.ts_calendar);
        // The factory inflates views through mLayoutInflater, which is why that field is assigned
        // first.
        mCalendarDisplaySwitcher.setFactory(this);
        mTimeDisplaySwitcher = (TextSwitcher) rootView.findViewById(R.id.ts_timepicker);
        mTimeDisplaySwitcher.setFactory(this);
        mCalendarNavPrev = (ImageView) rootView.findViewById(R.id.iv_left);
        mCalendarNavNext = (ImageView) rootView.findViewById(R.id.iv_right);
        mSearchFilter = (EditText) rootView.findViewById(R.id.clearable_edit);
        mBtnClearFilter = (ImageView) rootView.findViewById(R.id.clearable_button_clear);
        mLoading = (ProgressBar) rootView.findViewById(R.id.pb_loading);

        // The adapters take the host activity, which onAttach has already stored by this point in
        // the lifecycle.
        mListGamesAdapter = new ScheduleAdapter(mMainMenuActivity);
        mListFilteredAdapter = new FilteredAdapter(mMainMenuActivity);

        // The games adapter is shown first; the search watcher swaps in the filtered adapter while
        // search text is present.
        mListView.setAdapter(mListGamesAdapter);
        mListView.setOnItemClickListener(mOnItemClicked);

        //initialize date
        mCalendarDisplaySwitcher.setText(DATE_FILTER_FORMAT.format(mCalendarFilter.getTime()).toUpperCase(Consts.LOCALE));
        mTimeDisplaySwitcher.setText(TIME_FILTER_FORMAT.format(mCalendarFilter.getTime()).toUpperCase(Consts.LOCALE));

        mCalendarNavPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls across month and year boundaries, so stepping back from the
                // first of a month lands on the last day of the previous one; the time of day is
                // kept.
                mCalendarFilter.add(Calendar.DAY_OF_MONTH, -1);

                updateListFromServer(mCalendarFilter.getTime());
            }
        });
        mCalendarNavNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarFilter.add(Calendar.DAY_OF_MONTH, 1);
                updateListFromServer(mCalendarFilter.getTime());
            }
        });

        //date picker/time picker click listeners
        rootView.findViewById(R.id.ts_timepicker).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The final true opens the picker in 24-hour mode, seeded from the current filter
                // hour and minute.
                TimePickerDialog tdialog = new TimePickerDialog(
                        mMainMenuActivity, ScheduleAndResultsFragment.this, mCalendarFilter
                        .get(Calendar.HOUR_OF_DAY), mCalendarFilter.get(Calendar.MINUTE), true);
                tdialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                        mMainMenuActivity.getString(R.string.set_time),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                tdialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        mMainMenuActivity.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // The All button dismisses the dialog and loads every game by passing a null date.
                tdialog.setButton(DialogInterface.BUTTON_NEUTRAL, mMainMenuActivity.getString(R.string.camel_all),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                updateListFromServer(null);

                            }
                        });

                tdialog.show();
            }
        });

        rootView.findViewById(R.id.ts_calendar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calendar months and DatePickerDialog months are both zero-based, so the values
                // pass straight through in both directions.
                DatePickerDialog dialog = new DatePickerDialog(
                        mMainMenuActivity, ScheduleAndResultsFragment.this, mCalendarFilter
                        .get(Calendar.YEAR), mCalendarFilter.get(Calendar.MONTH),
                        mCalendarFilter.get(Calendar.DAY_OF_MONTH)
                        );
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, mMainMenuActivity.getString(R.string.camel_done),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mMainMenuActivity.getString(R.string.camel_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // Passing null switches to the all-games operation and shows the all label in both
                // headers.
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, mMainMenuActivity.getString(R.string.camel_all),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                updateListFromServer(null);
                            }
                        });
                dialog.show();
            }
        });

        mSearchFilter.setHint(mMainMenuActivity.getString(R.string.schedule_results_search_hint));
        mSearchFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text restores the games adapter with its spaced layout; otherwise the
                // watcher searches teams, flights and fields in the loaded schedule.
                if (TextUtils.isEmpty(s)) {
                    mListView.setAdapter(mListGamesAdapter);
                    setupList();

                } else if (mTournamentSchedule != null) {
                    Set<TournamentSchedule.FilterResult> filteredResults = mTournamentSchedule.filterSearchTeamsAndFlightsAndFields(s.toString());
                    //update search results list
                    if (!(mListView.getAdapter() instanceof FilteredAdapter)) {
                        // The adapter is swapped only on the first non-empty change, so setupList
                        // runs once per switch rather than on every keystroke.
                        mListView.setAdapter(mListFilteredAdapter);
                        setupList();
                    }
                    // The set is copied into a list for the adapter; its order follows the set's
                    // iteration order.
                    List<TournamentSchedule.FilterResult> newList = new ArrayList<TournamentSchedule.FilterResult>(filteredResults);
                    mListFilteredAdapter.addAll(newList);
                    // The search text is handed to the adapter along with the results.
                    mListFilteredAdapter.setConstraint(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mBtnClearFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text returns the list to the games adapter through the watcher; the
                // date then goes back to the tournament start and the schedule is reloaded.
                mSearchFilter.setText(null);
                resetDefaultTournamentDate();
                updateListFromServer(mCalendarFilter.getTime());
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means the fragment can only be attached to a MainMenuActivity; any other host
        // throws ClassCastException.
        mMainMenuActivity = (MainMenuActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if a newer instance has not already replaced it.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    /**
     * Switches list spacing for the current adapter: 8-pixel margins and dividers for games, no
     * margins and 1-pixel dividers for search results, since setMargins and setDividerHeight take
     * pixels. The cast needs the list's parent to be a RelativeLayout.
     */
    public void setupList() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        if (mListView.getAdapter() instanceof ScheduleAdapter) {
            layoutParams.setMargins(8, 8, 8, 8);
            mListView.setLayoutParams(layoutParams);
            mListView.setDividerHeight(8);
        } else if (mListView.getAdapter() instanceof FilteredAdapter) {
            layoutParams.setMargins(0, 0, 0, 0);
            mListView.setLayoutParams(layoutParams);
            mListView.setDividerHeight(1);
        }
        mListView.requestLayout();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day change, so the previously chosen time of day is kept in the new
        // request.
        mCalendarFilter.set(Calendar.YEAR, year);
        mCalendarFilter.set(Calendar.MONTH, monthOfYear);
        mCalendarFilter.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        updateListFromServer(mCalendarFilter.getTime());
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute change; seconds and the chosen day stay, and the request is sent
        // for that exact moment.
        mCalendarFilter.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendarFilter.set(Calendar.MINUTE, minute);

        updateListFromServer(mCalendarFilter.getTime());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // load the schedule for the current filter date
        updateListFromServer(mCalendarFilter.getTime());
    }

    /**
     * Sets the operation and request, updates both headers and starts the task; a null date means
     * every game in the tournament. When no tournament is selected mRequest keeps whatever an
     * earlier call built, and if none was ever built no task starts.
     */
    private void updateListFromServer(Date date) {
        mLoading.setVisibility(View.VISIBLE);
        // Reset so newServiceTask, which reads mOperation, sees the operation chosen below for
        // this call.
        mOperation = null;
        if (date != null) {
            Tournament tournament = TournamentApp.getCurrentlySelectedTournament();
            if (tournament != null) {
                mRequest = new TournamentRequest(tournament.getId(),
                        DATE_REQUEST_FORMAT.format(date));
            }
            mOperation = Operation.TOURNAMENT_SCHEDULE_BY_DATE;

            mCalendarDisplaySwitcher.setText(DATE_FILTER_FORMAT.format(date)
                    .toUpperCase(Consts.LOCALE));
            // A team or field filter takes over the second header, showing its name instead of the
            // time.
            if (mTeam != null) {
                mTimeDisplaySwitcher.setText(mTeam.getName());
            } else if (mField != null) {
                mTimeDisplaySwitcher.setText(mField.name);
            } else {
                mTimeDisplaySwitcher.setText(TIME_FILTER_FORMAT.format(date).toUpperCase(Consts.LOCALE));
            }
        } else {
            Tournament tournament = TournamentApp.getCurrentlySelectedTournament();
            if (tournament != null) {
                mRequest = new TournamentRequest(tournament.getId(), null);
            }
            mOperation = Operation.TOURNAMENT_SCHEDULE_ALL;
            mCalendarDisplaySwitcher.setText(mMainMenuActivity.getString(R.string.cap_all));
            mTimeDisplaySwitcher.setText(mMainMenuActivity.getString(R.string.cap_all));
        }
        // newServiceTask must run after mOperation is set, because it builds the task from that
        // field.
        if (mRequest != null) {
            mWebServiceTask = newServiceTask();
            mWebServiceTask.executeQuickly(mRequest);
        }
    }

    @Override
    protected WebServiceTask<Request, ?> newServiceTask() {
        return new WebServiceTask<Request, TournamentSchedule>(mOperation, TournamentSchedule[].class,
                OnTournamentScheduleReceived, WebServiceUtils.prepareOauthHeaders());
    }

}
