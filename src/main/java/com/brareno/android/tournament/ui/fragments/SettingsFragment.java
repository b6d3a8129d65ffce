/*
 * Builds the settings screen: a title, the app's version label, a list of menu entries taken from
 * the app-wide settings content, and a sign-in/sign-out button. Menu taps are forwarded to the
 * host activity's OnListItemSelected, except the last entry, which opens a share chooser. The
 * button's label doubles as its state: it decides whether a tap opens SignInFragment or logs out
 * through LoginManager. After a logout, logoutCleanup rebuilds the menu for the signed-out user.
 * onAttach must run before onCreate and onCreateView, since both read the activity it stores.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.adapters.list.SettingsAdapter;
import com.brareno.android.tournament.content.SettingsMenuContent;
import com.brareno.android.tournament.gson.AuthenticationItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.callbacks.OnListItemSelected;
import com.brareno.android.tournament.webservices.Api;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.EmptyResponse;
import com.brareno.android.tournament.webservices.LoginManager;

import java.io.Serializable;
import java.util.IllegalFormatException;

public class SettingsFragment extends SherlockFragment {

    /**
     * A dummy implementation of {@link OnListItemSelected} that does nothing. Used only when
     * this fragment is not attached to an activity.
     */
    private static OnListItemSelected sDummyCallbacks = new OnListItemSelected() {

        @Override
        public void onFragmentListItemSelected(Class<?> clz, Serializable... objects) {
        }

        @Override
        public void onFragmentListItemSelected(String tag, Class<?> clz, Serializable... objects) {
        }

    };

    private ListView mListView;
    private View mRootView;
    private TextView mVersionTextView;
    private SettingsAdapter mAdapter;
    private Button mBtnSingIn;
    protected AlertDialog mLoadingDialog;
    protected Boolean mPushTaskResult;
    private AsyncTask<Void, Void, Void> mUnsubscribeTask;
    private FragmentActivity mContext;
    private MainMenuActivity mMainActivity;

    /**
     * The fragment's current callback object, which is notified of list item clicks.
     */
    protected OnListItemSelected mCallbacks = sDummyCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be both a MainMenuActivity and an OnListItemSelected, or these casts throw
        // ClassCastException.
        mMainActivity = (MainMenuActivity) activity;
        mMainActivity.toggleNavMenu(false);
        mCallbacks = (OnListItemSelected) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Re-enables the nav menu that onAttach disabled.
        mMainActivity.toggleNavMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView on each resume, so the button label is refreshed from the
        // current Api authentication state, for example after returning from SignInFragment.
        setupUiSignedIn(getUserAuth());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the same activity stored in onAttach, which the lifecycle runs before
        // onCreate.
        mContext = mMainActivity;
        // The dialog cannot be cancelled, so it stays up until a logout callback dismisses it.
        mLoadingDialog = new AlertDialog.Builder(mMainActivity).setTitle(mContext.getString(R.string.loading))
                .setMessage(mContext.getString(R.string.please_wait)).setCancelable(false).create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Repopulates the shared menu content for the stored auth data before the adapter reads
        // its items below.
        TournamentApp.getSettingsMenuContent().populateSettingsContent(getUserAuth());
        String title = mContext.getString(R.string.cap_settings);
        ((TextView) mRootView.findViewById(R.id.tv_title)).setText(title);
        mVersionTextView = (TextView) mRootView.findViewById(R.id.tv_app_version);
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            String versionName = pInfo.versionName;
            int versionNumber = pInfo.versionCode;
            Resources res = getResources();
            // Stays blank if formatting fails on a null resource or a malformed format string,
            // since those exceptions are only printed.
            String versionString = "";
            try {
                versionString = String.format(Consts.LOCALE, res.getString(R.string.app_version_string), versionName, versionNumber);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalFormatException e) {
                e.printStackTrace();
            }
            mVersionTextView.setText(versionString);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final SettingsMenuContent menuContent = TournamentApp.getSettingsMenuContent();
        mAdapter = new SettingsAdapter(mMainActivity, menuContent.getItems());

        mListView = (ListView) mRootView.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last menu entry is treated as the share action rather than a fragment. For a
                // list of five entries, position 4 opens the chooser and positions 0 to 3 go to
                // the callback with their fragment class.
                if (position == menuContent.getItems().size() - 1) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // The message/rfc822 type limits the chooser to apps that handle mail
                    // messages.
                    shareIntent.setType("message/rfc822");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Consts.SHARE_TELL_A_FRIEND_SUBJECT);
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(Consts.SHARE_TELL_A_FRIEND_BODY));
                    mMainActivity.startActivity(Intent.createChooser(shareIntent, ""));
                } else {
                    mCallbacks.onFragmentListItemSelected(menuContent.getItems().get(position).fragmentClass);
                }
            }
        });
        mBtnSingIn = (Button) mRootView.findViewById(R.id.btn_sign_in_out);
        // The initial label comes from the Api authentication state, not from the stored auth
        // data.
        String s = Api.getInstance().isAuthenticated() ? getString(R.string.sign_out) : getString(R.string.sign_in);
        mBtnSingIn.setText(s);
        mBtnSingIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Branches on the label text compared against the localized strings, so a label
                // matching neither does nothing.
                if (mBtnSingIn.getText().equals(mMainActivity.getString(R.string.sign_in))) {
                    mMainActivity.startFragment(SignInFragment.class);
                } else if (mBtnSingIn.getText().equals(mMainActivity.getString(R.string.sign_out))) {
                    mLoadingDialog.show();
                    LoginManager.getInstance().performLogout(new Callback<EmptyResponse>() {

                        @Override
                        public void onServiceSuccess(EmptyResponse... response) {
                            // Cleanup runs on both success and error, so the UI returns to the
                            // signed-out state whatever the server answers.
                            logoutCleanup();
                            mLoadingDialog.dismiss();
                        }

                        @Override
                        public void onServiceError(String errorMessage) {
                            logoutCleanup();
                            mLoadingDialog.dismiss();
                        }
                    });
                }
            }
        });
        return mRootView;
    }

    /**
     * Resets the button to sign in and replaces the adapter's entries with freshly populated menu
     * content, which reflects whatever auth data is now stored.
     */
    private void logoutCleanup() {
        mBtnSingIn.setText(mMainActivity.getString(R.string.sign_in));
        mAdapter.clear();
        TournamentApp.getSettingsMenuContent().populateSettingsContent(getUserAuth());
        mAdapter.addAll(TournamentApp.getSettingsMenuContent().getItems());
        mAdapter.notifyDataSetChanged();
    }

    private AuthenticationItem getUserAuth() {
        return TournamentPrefs.getAuthData(mMainActivity);
    }

    private void setupUiSignedIn(AuthenticationItem authItem) {

        // With no stored auth data, the label set in onCreateView is kept.
        if (authItem != null) {
            String s = Api.getInstance().isAuthenticated() ? getString(R.string.sign_out) : getString(R.string.sign_in);
            mBtnSingIn.setText(s);
        }
    }
}
