package com.brareno.android.tournament.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.adapters.pager.GalleryPagerAdapter;
import com.brareno.android.tournament.gson.BaseStreamItemHolder;
import com.brareno.android.tournament.gson.PhotoStreamItem;
import com.brareno.android.tournament.ui.fragments.SinglePhotoFragment;
import com.brareno.android.tournament.utils.BasicCallback;
import com.brareno.android.tournament.utils.ImageLoader;

/**
 * Swipes through the photos or videos of a gallery. Extras: "key", the BaseStreamItemHolder with
 * the items, and "pos", the page to start on.
 */
public class PhotoViewPagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view_pager);

        // The holder extra is required: getSerializableExtra gives null when it is absent, and
        // holder.items then throws.
        BaseStreamItemHolder holder = (BaseStreamItemHolder) getIntent().getSerializableExtra("key");
        ViewPager pager = (ViewPager) findViewById(R.id.vp_photos);
        pager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager(), holder.items));
        // Without a "pos" extra the pager opens on the first page.
        pager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }

    /**
     * Loads the photo at url into view. The photo's page, found by its url, is told when the
     * download has finished.
     */
    public void requestImage(ImageView view, String url) {
        // Stays null when no page shows this url; the loader then has no page to tell.
        BasicCallback callback = null;
        // The loop does not stop early, so if two pages share a url the last one found gets the
        // callback; null entries fail instanceof and are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Pages are matched on the large thumbnail url, so url must be exactly that string,
            // and each page's data argument must be a PhotoStreamItem.
            if (fragment instanceof SinglePhotoFragment && url.equals(((PhotoStreamItem) fragment
                    .getArguments().get(Consts.KEY_FRAGMENT_DATA_OBJECT)).getThumbnails().large)) {
                callback = (SinglePhotoFragment) fragment;
            }
        }
        new ImageLoader(view, callback).execute(url);
    }
}
