package com.brareno.android.tournament.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.content.SectionsPagerContent;
import com.brareno.android.tournament.gcm.GCMHelper;
import com.brareno.android.tournament.ui.fragments.AnnouncementsFragment;
import com.brareno.android.tournament.ui.fragments.BaseListFragment;
import com.brareno.android.tournament.ui.fragments.CrudFragment;
import com.brareno.android.tournament.ui.fragments.RefreshableFragment;
import com.brareno.android.tournament.ui.fragments.SlidingListFragment;
import com.brareno.android.tournament.ui.fragments.StreamFragment;
import com.brareno.android.tournament.ui.fragments.callbacks.OnListItemSelected;

import java.io.Serializable;

/**
 * The main screen: the pager of SectionsPagerContent pages, the navigation drawer and, over the
 * pager, the stack of fragments the screens open. Fragments are added on top of each other (the
 * one below is only hidden), so Back shows the previous screen as it was left.
 */
public class MainMenuActivity extends BaseActivity implements OnListItemSelected,
        GCMHelper.Callbacks {
    private static final String TAG = MainMenuActivity.class.getSimpleName();

    private DrawerLayout mDrawerLayout;
    private View mSlidingMenu;
    private View mSections;
    private ViewPager mPager;
    private LinearLayout mSectionTabs;
    private TextView mNotification;

    /**
     * Created while the activity is constructed on the main thread, so the hide Runnable runs on
     * the UI thread.
     */
    private Handler mHandler = new Handler();
    private GCMHelper mGcmHelper;

    private boolean mShowEditIcon;
    private boolean mShowAcceptIcon;

    /**
     * One shared instance, so showNotification can cancel a pending hide before scheduling a new
     * one.
     */
    private Runnable mHideNotification = new Runnable() {
        @Override
        public void run() {
            mNotification.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or requestWindowFeature throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_main_menu);
        setupActionbar();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_main_menu);
        mSlidingMenu = findViewById(R.id.fl_sliding_menu);
        mSections = findViewById(R.id.ll_sections);
        mNotification = (TextView) findViewById(R.id.tv_notification);

        // Must run before setupPager, whose adapter and tabs read SectionsPagerContent.ITEMS.
        SectionsPagerContent.init(getString(R.string.section_main),
                getString(R.string.section_stream), getString(R.string.section_post_media));
        setupPager();

        // The pages are covered while any fragment is on the stack.
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        updateSectionsVisibility();
                    }
                });
        // Sets the initial state, including a back stack restored after recreation, since the
        // listener fires only on changes.
        updateSectionsVisibility();

        // On recreation the fragment manager restores the menu fragment and the stack, so adding
        // again would duplicate them. The announcement likewise opens only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_sliding_menu, new SlidingListFragment()).commit();
            openAnnouncementToView();
        }

        // Constructed once here; init runs on every onResume.
        mGcmHelper = new GCMHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGcmHelper.init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGcmHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGcmHelper.onDestroy();
    }

    private void setupActionbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        // The home icon opens and closes the navigation drawer.
        actionBar.setHomeButtonEnabled(true);
    }

    private void setupPager() {
        mPager = (ViewPager) findViewById(R.id.vp_sections);
        // FragmentPagerAdapter keeps each page's fragment once made. That is why reloadStream
        // refreshes the stream page by detaching and attaching it rather than replacing it.
        mPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));

        // One tab per page, its icon above its name; the tab of the shown page is selected.
        mSectionTabs = (LinearLayout) findViewById(R.id.ll_section_tabs);
        for (int i = 0; i < SectionsPagerContent.ITEMS.size(); i++) {
            BaseMenuItem item = SectionsPagerContent.ITEMS.get(i);
            // A final copy, because the click listener captures it.
            final int page = i;
            TextView tab = new TextView(this);
            tab.setGravity(Gravity.CENTER);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, item.resId, 0, 0);
            tab.setText(item.name);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the row.
            mSectionTabs.addView(tab, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectSectionTab(position);
            }
        });
        // The page listener fires only on changes, so the starting tab is selected here.
        selectSectionTab(mPager.getCurrentItem());
    }

    private void selectSectionTab(int position) {
        for (int i = 0; i < mSectionTabs.getChildCount(); i++) {
            mSectionTabs.getChildAt(i).setSelected(i == position);
        }
    }

    private void updateSectionsVisibility() {
        // Fragments added without the back stack do not count, so they leave the pages visible.
        mSections.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0
                ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the announcement of a push message: its id comes in the launch extras (copied on by
     * SplashActivity) or was stored by the push service.
     */
    private void openAnnouncementToView() {
        // The launch extra takes precedence over the stored id.
        String announcementId = getIntent().getStringExtra(Consts.ANNOUNCEMENT_ID_KEY);
        if (announcementId == null) {
            announcementId = TournamentPrefs.getAnnouncementToView(this);
        }
        // With no id from either source, nothing opens.
        if (announcementId != null) {
            // AnnouncementsFragment takes its String argument as the announcement to open.
            startFragment(AnnouncementsFragment.class, announcementId);
        }
    }

    /**
     * Opens a menu item's fragment; it gets the item id under BaseListFragment.ARG_ITEM_ID.
     */
    public void startFragment(Class<?> fragmentClass, int itemId) {
        Bundle args = new Bundle();
        args.putInt(BaseListFragment.ARG_ITEM_ID, itemId);
        // The simple class name serves as both tag and back stack name. Opening the same class
        // twice gives two entries with one name.
        showFragment(true, fragmentClass, fragmentClass.getSimpleName(), args);
    }

    public void startFragment(Class<?> fragmentClass, Serializable... args) {
        startFragment(true, fragmentClass, fragmentClass.getSimpleName(), args);
    }

    /**
     * Opens a fragment with each argument under its own key containing
     * Consts.KEY_FRAGMENT_DATA_OBJECT; the tag names the fragment and its back stack entry.
     */
    public void startFragment(boolean addToBackStack, Class<?> fragmentClass, String tag,
            Serializable... args) {
        Bundle bundle = new Bundle();
        // Argument i goes under the prefix followed by i, so two arguments get suffixes 0 and 1;
        // readers must use the same indexes. No arguments gives an empty bundle.
        for (int i = 0; i < args.length; i++) {
            bundle.putSerializable(Consts.KEY_FRAGMENT_DATA_OBJECT + i, args[i]);
        }
        showFragment(addToBackStack, fragmentClass, tag, bundle);
    }

    /**
     * Goes back to the back stack entry named tag and returns true when there is one; otherwise
     * opens the fragment under that tag and returns false.
     */
    public boolean startFragmentIfExists(Class<?> fragmentClass, String tag, Serializable... args) {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if (tag.equals(fm.getBackStackEntryAt(i).getName())) {
                // The loop only checks that the tag exists. The pop stops at the topmost entry
                // with that name, which stays because the flags are 0.
                fm.popBackStackImmediate(tag, 0);
                return true;
            }
        }
        startFragment(true, fragmentClass, tag, args);
        return false;
    }

    private void showFragment(boolean addToBackStack, Class<?> fragmentClass, String tag,
            Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        // A pop that the caller queued just before (popBackStack, then startFragment) runs first,
        // so that the fragment hidden here is the one really on top.
        fm.executePendingTransactions();
        FragmentTransaction ft = fm.beginTransaction();
        // The last added fragment that has not been popped. It is hidden rather than replaced, so
        // its view and state survive for Back.
        Fragment shown = fm.findFragmentById(R.id.fl_fragment_container);
        if (shown != null) {
            ft.hide(shown);
        }
        // fragmentClass needs a public no-argument constructor; args become the fragment's
        // arguments.
        ft.add(R.id.fl_fragment_container,
                Fragment.instantiate(this, fragmentClass.getName(), args), tag);
        if (addToBackStack) {
            // Added without the back stack, the fragment is not removed by Back and does not hide
            // the pages.
            ft.addToBackStack(tag);
        }
        // The commit is asynchronous. The next showFragment runs the pending transactions first,
        // so consecutive calls still stack in order.
        ft.commit();
    }

    @Override
    public void onFragmentListItemSelected(Class<?> fragmentClass, Serializable... args) {
        startFragment(fragmentClass, args);
    }

    @Override
    public void onFragmentListItemSelected(String backstackPosition, Class<?> fragmentClass,
            Serializable... args) {
        // backstackPosition is both tag and back stack name, so startFragmentIfExists or a pop by
        // name can find it later.
        startFragment(true, fragmentClass, backstackPosition, args);
    }

    /**
     * Closes the top fragment; the screen below is refreshed when it can be, since the closed one
     * may have changed its content.
     */
    public void goBackFragmentStack() {
        FragmentManager fm = getSupportFragmentManager();
        // Immediate, so the lookup below already sees the fragment that was uncovered. With an
        // empty stack nothing is popped.
        fm.popBackStackImmediate();
        Fragment shown = fm.findFragmentById(R.id.fl_fragment_container);
        // Any other fragment is shown as it was left.
        if (shown instanceof RefreshableFragment) {
            ((RefreshableFragment) shown).refresh();
        }
    }

    /**
     * After a tournament switch: the stream page's view is made anew, so it loads the newly
     * selected tournament's stream.
     */
    public void reloadStream() {
        FragmentManager fm = getSupportFragmentManager();
        // instanceof also skips any null entries the list may hold.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof StreamFragment) {
                // Detaching and attaching in one transaction rebuilds only the view; the fragment
                // instance and its arguments stay.
                fm.beginTransaction().detach(fragment).attach(fragment).commit();
            }
        }
    }

    /**
     * The drawer's home row: back to the pages, with the fragment stack cleared.
     */
    public void onNavMenuSelected(String id) {
        // Asynchronous; the pages reappear through the back stack listener once the pop runs.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Page 0 is the first SectionsPagerContent item.
        mPager.setCurrentItem(0);
    }

    public void toggleSlidingMenu() {
        if (mDrawerLayout.isDrawerOpen(mSlidingMenu)) {
            mDrawerLayout.closeDrawer(mSlidingMenu);
        } else {
            mDrawerLayout.openDrawer(mSlidingMenu);
        }
    }

    /**
     * Locks the drawer closed while disabled.
     */
    public void toggleNavMenu(boolean enabled) {
        // onOptionsItemSelected checks this lock mode, so a locked drawer also ignores the home
        // icon.
        mDrawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void showEditIcon() {
        mShowEditIcon = true;
        // Rebuilds the menu; onPrepareOptionsMenu applies the flag.
        supportInvalidateOptionsMenu();
    }

    public void hideEditIcon() {
        mShowEditIcon = false;
        supportInvalidateOptionsMenu();
    }

    public void showAcceptIcon() {
        mShowAcceptIcon = true;
        supportInvalidateOptionsMenu();
    }

    public void hideAcceptIcon() {
        mShowAcceptIcon = false;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items are always added; onPrepareOptionsMenu decides which are visible.
        addActionIcon(menu, R.id.action_edit, R.string.action_edit, android.R.drawable.ic_menu_edit);
        addActionIcon(menu, R.id.action_accept, R.string.action_accept, android.R.drawable.ic_menu_save);
        return true;
    }

    /**
     * Icons are tinted with TournamentApp.sActionIconColor to stand out on the header image.
     */
    private void addActionIcon(Menu menu, int id, int title, int iconId) {
        // mutate, so the tint does not spread through shared drawable state to other users of the
        // system icon.
        Drawable icon = getResources().getDrawable(iconId).mutate();
        icon.setColorFilter(TournamentApp.sActionIconColor, PorterDuff.Mode.SRC_ATOP);
        menu.add(Menu.NONE, id, Menu.NONE, title).setIcon(icon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Relies on both ids having been added in onCreateOptionsMenu.
        menu.findItem(R.id.action_edit).setVisible(mShowEditIcon);
        menu.findItem(R.id.action_accept).setVisible(mShowAcceptIcon);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // While the drawer is locked, the home event is consumed without effect.
            if (mDrawerLayout.getDrawerLockMode(mSlidingMenu) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                toggleSlidingMenu();
            }
            return true;
        }
        if (id == R.id.action_edit || id == R.id.action_accept) {
            // Edit and accept both go to the shown fragment's add/edit action.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
            // A shown fragment that is not a CrudFragment ignores the action, and so does an empty
            // container.
            if (shown instanceof CrudFragment) {
                ((CrudFragment) shown).crudSelected();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showLoadingIndicator() {
        // Relies on the FEATURE_INDETERMINATE_PROGRESS requested in onCreate.
        setSupportProgressBarIndeterminateVisibility(true);
    }

    public void hideLoadingIndicator() {
        setSupportProgressBarIndeterminateVisibility(false);
    }

    /**
     * Shows the message in a banner coloured by its type (Consts.NOTIFICATION_SUCCESS, _WARNING,
     * _ERROR), hidden again after Consts.NOTIFICATION_HIDE_DELAY milliseconds.
     */
    public void showNotification(int type, String message) {
        int color;
        // Any type other than success or warning gets the error colour.
        if (type == Consts.NOTIFICATION_SUCCESS) {
            color = R.color.notification_success;
        } else if (type == Consts.NOTIFICATION_WARNING) {
            color = R.color.notification_warning;
        } else {
            color = R.color.notification_error;
        }
        mNotification.setBackgroundColor(getResources().getColor(color));
        mNotification.setText(message);
        mNotification.setVisibility(View.VISIBLE);
        // A pending hide is dropped so that a new message gets the full delay.
        mHandler.removeCallbacks(mHideNotification);
        mHandler.postDelayed(mHideNotification, Consts.NOTIFICATION_HIDE_DELAY);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's token, so it works whichever view in the window has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void onRegistrationSkip() {
        Log.d(TAG, "push registration skipped");
    }

    /**
     * The SectionsPagerContent pages, each given its item id like a menu launch.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when no fragment exists for the page yet; position stays within ITEMS.
            BaseMenuItem item = SectionsPagerContent.ITEMS.get(position);
            Bundle args = new Bundle();
            // Pages receive their item id the same way as startFragment(Class, int).
            args.putInt(BaseListFragment.ARG_ITEM_ID, item.id);
            return Fragment.instantiate(MainMenuActivity.this, item.fragmentClass.getName(), args);
        }

        @Override
        public int getCount() {
            return SectionsPagerContent.ITEMS.size();
        }
    }
}
