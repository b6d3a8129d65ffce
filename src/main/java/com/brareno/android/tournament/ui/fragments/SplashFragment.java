/*
 * Runs the start-up fetch chain that chooses which tournament the app shows. onCreate first
 * requests mobile products, whose callback copies the org id and date range into
 * mRequestTournaments. onMobileProductsRecieved then runs the tournaments request. That callback
 * picks the only tournament, reuses a still-listed previous choice, or asks the user.
 * setupSelectedTourney then requests write permission and fills the menus before
 * mCallbacks.onWebTaskDone reports completion. mRequestTournaments.org_id is the shared state that
 * decides which task newServiceTask hands out. Any failure shows a dialog to retry that step or to
 * exit.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.content.SlidingMenuContent;
import com.brareno.android.tournament.gson.CanWrite;
import com.brareno.android.tournament.gson.MobileProducts;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.gson.Tournaments;
import com.brareno.android.tournament.ui.SplashActivity;
import com.brareno.android.tournament.ui.fragments.callbacks.CanWriteCallback;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.requests.CanWriteRequest;
import com.brareno.android.tournament.webservices.requests.TournamentsRequest;

public class SplashFragment extends BaseWebTaskFragment {

    private static final String TAG = SplashFragment.class.getSimpleName();

    public static boolean isTournamentsAvailable = true;

    private SplashActivity mActivity;

    /**
     * The org_id of -1 marks that no mobile products response has arrived yet. newServiceTask and
     * the retry path both depend on that sentinel.
     */
    public TournamentsRequest mRequestTournaments = new TournamentsRequest(null, null, -1);

    public CanWriteRequest mCanWriteRequest;

    /**
     * An empty request used for calls that send no parameters, namely the mobile products fetch
     * and its retries.
     */
    private Request defaultRequest = new Request() {
        private static final long serialVersionUID = 3056603884316564099L;
    };

    private CanWriteCallback callbackCanWrite = new CanWriteCallback(mActivity);

    private Callback<MobileProducts> callbackMobileProducts = new Callback<MobileProducts>() {

        @Override
        public void onServiceSuccess(MobileProducts... response) {
            // Only the first element of the response is used. orgId stays -1 unless success is
            // true and a payload exists.
            MobileProducts mobileProducts = null;
            if (response != null && response.length > 0) {
                mobileProducts = response[0];
            }
            int orgId = -1;
            String start_after = null;
            String start_before = null;
            if (mobileProducts != null) {
                if (mobileProducts.getSuccess() != null && mobileProducts.getSuccess().booleanValue()) {
                    if (mobileProducts.getPayload() != null) {
                        TournamentApp.setMobileProductsPayload(mobileProducts.getPayload());
                        // The first entry of the payload's site ids is stored as the saved site
                        // id.
                        TournamentPrefs.saveSiteId(mActivity, String.valueOf(mobileProducts.getPayload().getSite_ids()[0]));
                        orgId = mobileProducts.getPayload().getOrg_id();
                        start_after = mobileProducts.getPayload().getTournaments_start_date();
                        start_before = mobileProducts.getPayload().getTournaments_end_date();
                    }
                }
            }

            // For example, a payload with org id 42 sets mRequestTournaments.org_id to 42 along
            // with the start and end dates. The next newServiceTask call then returns the
            // tournaments task.
            if (orgId == -1)
                failedApiDialog(getSherlockActivity().getString(R.string.couldn_t_fetch_tournament_data_));
            else {
                mRequestTournaments.org_id = orgId;
                mRequestTournaments.start_after = start_after;
                mRequestTournaments.start_before = start_before;
                onMobileProductsRecieved();
            }
        }

        @Override
        public void onServiceError(String errorMessage) {
            failedApiDialog(errorMessage);
        }
    };

    private Callback<Tournaments> callbackTournaments = new Callback<Tournaments>() {

        @Override
        public void onServiceSuccess(Tournaments... response) {
            // We got getMobileProducts and getTournaments results so respond
            if (response != null && response.length != 0 && response[0] != null && response[0].getResult() != null) {

                Tournaments tournaments = response[0];
                TournamentApp.setTournaments(tournaments);
                Log.v("SplashFragment", "pulled tournaments, num = " + tournaments.getResult().size());
                
                // An empty result stops start-up at the error dialog, which offers retry or exit.
                if (tournaments.getResult().size() < 1) {
                    failedApiDialog(getSherlockActivity().getString(R.string.no_tournaments));
                } else {
                    if (tournaments.numTournaments() == 1) {
                        // get the one and only tourney
                        Tournament soleTourney = tournaments.getResult().get(0);
                        TournamentApp.setCurrentlySelectedTournament(soleTourney);
                        setupSelectedTourney(soleTourney);
                        mCallbacks.onWebTaskDone(tournaments);
                    }

                    // With several tournaments, a previous selection is reused only while its id
                    // is still in the fetched list. Otherwise the user must choose one, and
                    // completion is reported from the chooser dialog instead.
                    if (tournaments.numTournaments() > 1) {
                        Tournament lastSelectedTourney = TournamentApp
                                .getCurrentlySelectedTournament();

                        if (lastSelectedTourney == null
                                || tournamentNoLongerAvailable(lastSelectedTourney)) {
                            showTourneyChooserDialog();
                        } else {
                            // valid last tourney, return it
                            setupSelectedTourney(lastSelectedTourney);
                            mCallbacks.onWebTaskDone(tournaments);
                        }
                    }
                }
            } else {
                onServiceError("No tournaments");
            }
        }

        @Override
        public void onServiceError(String errorMessage) {
            // Every tournaments failure shows the same generic message, regardless of
            // errorMessage.
            failedApiDialog(getSherlockActivity().getString(R.string.couldn_t_fetch_tournament_data_));
        }
    };

    /**
     * These three tasks act as templates. Callers run the copies made by
     * WebServiceTask.newInstance, and each template carries its own header set: auth for write
     * permission, nginx for mobile products, and unauthenticated for tournaments.
     */
    private WebServiceTask<Request, CanWrite> getWritePermission = new WebServiceTask<Request, CanWrite>(
            Operation.CAN_WRITE, CanWrite[].class, callbackCanWrite,
            super.prepareAuthHeaders(mActivity));

    private WebServiceTask<Request, MobileProducts> getMobileProductsTask = new WebServiceTask<Request, MobileProducts>(
            Operation.MOBILE_PRODUCTS, MobileProducts[].class, callbackMobileProducts,
            super.prepareNginHeaders());

    private WebServiceTask<Request, Tournaments> getTournamentsTask = new WebServiceTask<Request, Tournaments>(
            Operation.TOURNAMENTS, Tournaments[].class, callbackTournaments,
            super.prepareUnAuthHeaders());

    private void failedApiDialog(String errorMessage) {
        // Before onAttach has set mActivity no dialog can be built, so the failure is dropped
        // silently.
        if (mActivity != null) {
            mActivity.hideSpinner();
        } else {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.error)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mActivity.showSpinner();
                        // Retry rebuilds both templates and picks the step by org_id. A task whose
                        // response class name contains "Tournaments" resends mRequestTournaments
                        // with the stored org id and dates. The mobile products task resends the
                        // empty defaultRequest.
                        mWebServiceTask = newServiceTask(true);
                        if(mWebServiceTask.getRequest().getResponseClass().getName().contains("Tournaments")) {
                            mWebServiceTask.executeQuickly(mRequestTournaments);
                        } else {
                            mWebServiceTask.executeQuickly(defaultRequest);
                        }
                    }
                })
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mActivity.finish();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires a SplashActivity host, whose spinner and finish methods the dialogs
        // use.
        mActivity = (SplashActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first call goes out with the empty defaultRequest. While org_id is still -1,
        // newServiceTask hands out the mobile products task.
        mWebServiceTask.executeQuickly(defaultRequest);

        // initialize seeded menu items
        SlidingMenuContent.init(getString(R.string.home),
                getString(R.string.search), getString(R.string.my_teams), getString(R.string.settings));
    }

    @Override
    protected WebServiceTask<Request, ?> newServiceTask() {
        // Reuses the existing templates; only the retry path asks for them to be rebuilt.
        return newServiceTask(false);
    }

    /**
     * Returns a copy of the tournaments task once an org id is known, otherwise of the
     * mobile products task. Both tasks are rebuilt first when createNew is set.
     */
    protected WebServiceTask<Request, ?> newServiceTask(boolean createNew) {
        //Reinitialize if used previously
        if (createNew) {
            getMobileProductsTask = new WebServiceTask<Request, MobileProducts>(
                    Operation.MOBILE_PRODUCTS, MobileProducts[].class, callbackMobileProducts,
                    super.prepareNginHeaders()
            );
            getTournamentsTask = new WebServiceTask<Request, Tournaments>(Operation.TOURNAMENTS,
                    Tournaments[].class,
                    callbackTournaments, super.prepareUnAuthHeaders()
            );
        }
        // Chooses by the org_id sentinel: -1 selects mobile products, and any other value selects
        // tournaments.
        return (mRequestTournaments.org_id != -1) ? WebServiceTask.newInstance(getTournamentsTask) : WebServiceTask.newInstance(getMobileProductsTask);
    }

    public void onMobileProductsRecieved() {
        // Runs a copy from newServiceTask, kept in mWebServiceTask so that detaching cancels it
        // like the other calls and no result reaches a detached fragment.
        mWebServiceTask = newServiceTask();
        mWebServiceTask.executeQuickly(mRequestTournaments);
    }

    private void setupSelectedTourney(Tournament lastSelectedTourney) {
        // When logged in, the write-permission request for this tournament id replaces
        // mWebServiceTask. When logged out, permission is recorded as false without a network
        // call.
        if (TournamentPrefs.isLoggedIn()) {
            mCanWriteRequest = new CanWriteRequest();
            mCanWriteRequest.tournament_id = lastSelectedTourney.getId();
            mWebServiceTask = WebServiceTask.newInstance(getWritePermission);
            mWebServiceTask.executeQuickly(mCanWriteRequest);
        } else {
            // Not logged in: no write permission for this tournament
            TournamentPrefs.setTourneyWritePermission(mActivity, lastSelectedTourney.getId(), false);
        }

        // after retrieving the selected tourney and making the dynamic menu item, display it
        TournamentApp.getMainMenuContent().populateMainMenu(lastSelectedTourney);

        TournamentApp.getMyTeamsContent().populateDetailContent(lastSelectedTourney);

        TournamentApp.setShouldDisplayBrackets(lastSelectedTourney.getMicrositeSettings().getBrackets());
    }

    /**
     * Runs a linear search by id using equals on the id values. For example, a saved tournament
     * with id 7 against fetched ids 3 and 5 returns true, which leads to the chooser.
     */
    private boolean tournamentNoLongerAvailable(@NonNull Tournament tourney) {
        // iterate over each tournament returned and return true if the
        // tourney isn't found based on id
        for (Tournament t : TournamentApp.getTournaments().getResult()) {
            if (t.getId().equals(tourney.getId())) {
                return false;
            }
        }

        return true;
    }

    private void showTourneyChooserDialog() {
        final Tournaments tournaments = TournamentApp.getTournaments();
        // The names array follows the result list order, so the clicked index `which` selects the
        // matching Tournament.
        String[] tourneyNames = new String[tournaments.getResult().size()];
        for (int i = 0; i < tourneyNames.length; i++) {
            tourneyNames[i] = tournaments.getResult().get(i).getName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable: back or an outside tap would close it without a choice, and start-up
        // would never complete.
        builder.setCancelable(false);
        builder.setTitle(R.string.select_tournament).setItems(tourneyNames,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The choice becomes the current tournament before setup, so later reads
                        // of the selection see it.
                        Tournament selectedTournament = tournaments.getResult().get(which);
                        TournamentApp.setCurrentlySelectedTournament(selectedTournament);

                        // update dynamic menu item
                        setupSelectedTourney(selectedTournament);

                        // Called only after a choice, which the dialog requires.
                        mCallbacks.onWebTaskDone(tournaments);
                    }
                });
        builder.create().show();
    }
}
