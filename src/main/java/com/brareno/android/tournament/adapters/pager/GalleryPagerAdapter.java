/*
 * Builds one fragment per gallery item up front and serves them to a view pager. The array's
 * runtime type picks the fragment kind for the whole set: a PhotoStreamItem[] gives photo
 * fragments, and any other array gives video fragments. Each item goes into its own Bundle under
 * Consts.KEY_FRAGMENT_DATA_OBJECT. The list is filled once, in the constructor, and getCount and
 * getItem read it from then on.
 */
package com.brareno.android.tournament.adapters.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.gson.BaseStreamItem;
import com.brareno.android.tournament.gson.PhotoStreamItem;
import com.brareno.android.tournament.ui.fragments.SinglePhotoFragment;
import com.brareno.android.tournament.ui.fragments.SingleVideoFragment;

import java.util.LinkedList;
import java.util.List;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    private List<SherlockFragment> mFragments = new LinkedList<SherlockFragment>();

    /**
     * Use the one where you pass in the items!
     */
    public GalleryPagerAdapter(Context context, FragmentManager fm) {
        // This constructor leaves the fragment list empty, so getCount returns 0 and the pager
        // shows no pages.
        super(fm);
    }

    public GalleryPagerAdapter(FragmentManager fm, BaseStreamItem[] pictures) {
        super(fm);
        initFragments(pictures);
    }

    private void initFragments(BaseStreamItem[] pictures) {
        // The check runs once, on the array's own runtime type rather than on each element's type.
        // A null array fails the check and then throws at pictures.length.
        boolean isPicture = pictures instanceof PhotoStreamItem[];
        for (int i = 0; i < pictures.length; i++) {
            BaseStreamItem item = pictures[i];
            Bundle bundle = new Bundle();
            bundle.putSerializable(Consts.KEY_FRAGMENT_DATA_OBJECT, item);
            if (isPicture) {
                mFragments.add(SinglePhotoFragment.getInstance(bundle));
            } else {
                mFragments.add(SingleVideoFragment.getInstance(bundle));
            }
        }
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt fragment at that position, and a position outside 0..size-1 throws.
        // LinkedList.get walks the list, so its cost grows with the position.
        return mFragments != null ? mFragments.get(position) : null;
    }
}
