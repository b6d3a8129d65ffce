/*
 * Fills the sliding navigation menu from the static SlidingMenuContent.ITEMS list and routes taps
 * to the hosting MainMenuActivity. The first entry is handled by onNavMenuSelected with its id.
 * Every other entry opens its fragment class. After either path the menu is toggled closed.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.crashlytics.android.Crashlytics;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.adapters.list.SlidingMenuAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.content.SlidingMenuContent;
import com.brareno.android.tournament.ui.MainMenuActivity;

public class SlidingListFragment extends SherlockListFragment {
    private static final String TAG = SlidingListFragment.class.getSimpleName();

    private MainMenuActivity mMainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null root means the list layout's own layout parameters are not applied
        // against the container.
        return inflater.inflate(R.layout.slidingmenu_list, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a MainMenuActivity; any other activity throws
        // ClassCastException on attach.
        mMainActivity = (MainMenuActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is built here, after the activity exists, because it needs mMainActivity as
        // its context.
        SlidingMenuAdapter adapter = new SlidingMenuAdapter(mMainActivity,
                R.layout.list_item_slidingmenu,
                SlidingMenuContent.ITEMS);

        setListAdapter(adapter);

    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        try {
            BaseMenuItem slidingItem = SlidingMenuContent.ITEMS.get(position);
            // Position 0 passes the item's id as a string, for example id 3 becomes "3". Other
            // rows start the fragment class of the adapter's item at that position, with 0 as the
            // second argument.
            if(position == 0){
                mMainActivity.onNavMenuSelected(String.valueOf(slidingItem.id));
            } else {

                mMainActivity.startFragment(
                        ((BaseMenuItem) listView.getAdapter().getItem(position)).fragmentClass,
                        0);
            }

            mMainActivity.toggleSlidingMenu();
        }
        catch(IndexOutOfBoundsException e){
            Crashlytics.getInstance().core.log(Log.ERROR, TAG, "Caught index out of bound exception on SlidingMenuContent.ITEMS:" + e.getMessage());
        } catch (NullPointerException e) {
            Crashlytics.getInstance().core.log(Log.ERROR, TAG, "Caught null pointer exception in onListItemClick listener:" + e.getMessage());
        }
    }
}
