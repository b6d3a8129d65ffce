/*
 * Loads the current tournament's announcements through a web-service task, shows them sorted in a
 * list, and can open one announcement's details as soon as the list arrives. The base class builds
 * the task on attach by calling newServiceTask, and refresh builds it again. loadAnnouncements
 * runs from onViewCreated and on refresh. Results reach mAnnouncementsCallback, which sorts a
 * copy, installs a new adapter, and then opens the announcement whose id came in the arguments.
 * Users with write permission get the edit icon between onStart and onStop, and crudSelected opens
 * the editor on a new Announcement.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.adapters.list.AnnouncementAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.Announcement;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

public class AnnouncementsFragment extends BaseListFragment implements CrudFragment,
        RefreshableFragment {

    public static final String ARG_ITEM_ID = "item_id";
    private ListView mListView;
    private MainMenuActivity mMainActivity;
    private AnnouncementAdapter mAnnouncementAdapter;
    /**
     * OAuth headers built once in the constructor and handed to every task that newServiceTask
     * creates.
     */
    private Header[] mHeaders;

    private BaseMenuItem mItem;
    /**
     * The array exactly as last received; the list shows a sorted copy, so this keeps the server's
     * order.
     */
    private Announcement[] mAnnouncements;
    /**
     * Id of an announcement to open once loading succeeds; onCreate fills it from a String
     * argument and the first successful load clears it.
     */
    private String mAnnouncementToView = null;

    private Request mAnnouncementsRequest;

    /**
     * Scans in array order and compares each id with mAnnouncementToView using equals; the first
     * match opens its details and ends the scan, and no match opens nothing.
     */
    private void findAnnouncementById(Announcement[] allAnnouncements) {
        for (Announcement item : allAnnouncements) {
            if (item.getId().equals(mAnnouncementToView)) {
                mMainActivity.startFragment(AnnouncementDetailsFragment.class, item);
                break;
            }
        }
    }

    /**
     * Both outcomes hide the loading indicator that loadAnnouncements showed; on error the list
     * and adapter stay as they were.
     */
    private Callback<Announcement> mAnnouncementsCallback = new Callback<Announcement>() {

        @Override
        public void onServiceError(String error) {
            mMainActivity.hideLoadingIndicator();
        }

        @Override
        public void onServiceSuccess(Announcement... result) {
            mMainActivity.hideLoadingIndicator();
            mAnnouncements = result;

            // Arrays.asList is a view over the array, so sorting it directly would reorder
            // mAnnouncements; copying keeps the received order intact.
            List<Announcement> tempAnnouncements = new ArrayList<Announcement>();
            tempAnnouncements.addAll(Arrays.asList(mAnnouncements));
            // The comparator receives the write-permission flag, so editors and readers may see a
            // different order.
            Collections.sort(tempAnnouncements, new Announcement.AnnouncementComparator(TournamentApp.hasWritePermissionCurrentTournament()));

            mAnnouncementAdapter = new AnnouncementAdapter(getActivity(), tempAnnouncements);
            mListView.setAdapter(mAnnouncementAdapter);

            if (mAnnouncementToView != null) {
                // Runs after the list is populated, so going back from the details screen lands on
                // a filled list; the id is then dropped, so later loads do not open it again.
                findAnnouncementById(result);
                mAnnouncementToView = null;
            }
        }

    };

    public AnnouncementsFragment() {
        // The headers must exist before onAttach, because the base class calls newServiceTask
        // there, and the constructor runs first.
        mHeaders = WebServiceUtils.prepareOauthHeaders();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives activity recreation and is not created again, so the
        // arguments are read only once per instance.
        setRetainInstance(true);
        TournamentPrefs.clearAnnouncementToView(this.getActivity());
        // Only String values count, and the last one visited wins whatever its key; values of
        // other types are skipped.
        for (String key : getArguments().keySet()) {
            if (getArguments().get(key) instanceof String) {
                mAnnouncementToView = (String) getArguments().get(key);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any host that is not a MainMenuActivity fails here with a ClassCastException.
        mMainActivity = (MainMenuActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_announcements,
                container,
                false);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(
                mMainActivity.getString(R.string.cap_announcements));

        mListView = (ListView) rootView.findViewById(android.R.id.list);
        // Positions refer to the adapter's sorted list, and the choice goes to the host through
        // mCallbacks rather than straight to startFragment.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                Announcement i = mAnnouncementAdapter.getItem(position);
                mCallbacks.onFragmentListItemSelected(AnnouncementDetailsFragment.class, i);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list reloads every time a view is created, including after recreation, because the
        // retained instance keeps no view.
        loadAnnouncements();

    }

    private void loadAnnouncements() {
        mMainActivity.showLoadingIndicator();
        // The site and tournament ids are read when this object is created, so each load uses the
        // current selection; an empty site id array throws ArrayIndexOutOfBoundsException.
        mAnnouncementsRequest = new Request() {
            private static final long serialVersionUID = -2049647904601685866L;
            private String siteId = ""
                    + TournamentApp.getMobileProductsPayload().getSite_ids()[0];
            private String tournamentId = "" + TournamentApp.getCurrentlySelectedTournament()
                    .getId();
        };
        mWebServiceTask.executeQuickly(mAnnouncementsRequest);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (TournamentApp.hasWritePermissionCurrentTournament()) {
            mMainActivity.showEditIcon();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mMainActivity.hideEditIcon();
    }

    @Override
    protected WebServiceTask<Request, ?> newServiceTask() {
        return new WebServiceTask<Request, Announcement>(Operation.TOURNAMENT_ANNOUNCEMENTS,
                Announcement[].class, mAnnouncementsCallback, mHeaders);
    }

    @Override
    public void crudSelected() {
        mMainActivity.startFragment(AnnouncementEditFragment.class, new Announcement());
    }

    @Override
    public void refresh() {
        // The adapter is only created on success, so before the first successful load there is
        // nothing to clear.
        if (mAnnouncementAdapter != null) {
            mAnnouncementAdapter.clear();
        }
        // Each refresh gets a new task from newServiceTask instead of reusing the one made in
        // onAttach.
        mWebServiceTask = newServiceTask();
        loadAnnouncements();
    }

}
