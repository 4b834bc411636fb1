/*
 * Shows saved media in four swipeable tabs, one GalleryFragment per package (Facebook, Instagram,
 * Twitter, WhatsApp), with the titles shown in a SmartTabLayout. The adapter's array order fixes
 * the tab indices that onCreate maps EXTRA_PKG onto to pick the first tab. Every page stays
 * attached, so a page change can reach each fragment and end its action mode. start builds the
 * intent that carries the package.
 */
package com.renberen.aiostatussaver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renberen.aiostatussaver.R;
import com.renberen.aiostatussaver.fragment.GalleryFragment;
import com.renberen.smarttablayout.SmartTabLayout;

public class GalleryActivity extends BaseActivity {
    /**
     * Extra key for the package name; its values are matched by the switch at the end of onCreate.
     */
    public static final String EXTRA_PKG = "extra_pkg";

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        SmartTabLayout tabLayout = findViewById(R.id.tabs);
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Order sets the tab indices 0 to 3 used by the package switch below; changing it
            // means changing that switch too.
            final Fragment[] fragments = new Fragment[]{
                    GalleryFragment.newInstance("com.facebook.katana"),
                    GalleryFragment.newInstance("com.instagram.android"),
                    GalleryFragment.newInstance("com.twitter.android"),
                    GalleryFragment.newInstance("com.whatsapp")
            };

            final String[] titles = new String[]{
                    getString(R.string.facebook),
                    getString(R.string.instagram),
                    getString(R.string.twitter),
                    getString(R.string.whatsapp)
            };

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            /**
             * After a recreate the pager shows the restored fragments, not the new ones above, so
             * the array takes the ones it shows.
             */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return fragments[position] = (Fragment) super.instantiateItem(container, position);
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // With 4 tabs the limit is 3, so no fragment is torn down while swiping and each one stays
        // reachable through getItem.
        mViewPager.setOffscreenPageLimit(mViewPager.getAdapter().getCount() - 1);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Ends action mode in every tab on a page change, so a selection never carries
                // over to another page. This relies on getItem returning the shown array instances.
                for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
                    // Every item in the array is a GalleryFragment, so this cast holds.
                    GalleryFragment fragment = (GalleryFragment) ((FragmentPagerAdapter) mViewPager.getAdapter()).getItem(i);
                    fragment.stopActionMode();
                }
            }
        });
        tabLayout.setViewPager(mViewPager);

        // Must be non-null, since a switch on a null String throws; start always sets it. An
        // unknown package leaves the pager on its first tab.
        String pkg = getIntent().getStringExtra(EXTRA_PKG);
        switch (pkg) {
            case "com.facebook.katana":
                mViewPager.setCurrentItem(0);
                break;

            case "com.instagram.android":
                mViewPager.setCurrentItem(1);
                break;

            case "com.twitter.android":
                mViewPager.setCurrentItem(2);
                break;

            case "com.whatsapp":
                mViewPager.setCurrentItem(3);
                break;
        }
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Opens the gallery on the tab for pkg, which should be one of the four packages in the switch
     * above.
     */
    public static void start(Context context, String pkg) {
        Intent intent = new Intent(context, GalleryActivity.class)
                .putExtra(EXTRA_PKG, pkg);
        context.startActivity(intent);
    }
}
