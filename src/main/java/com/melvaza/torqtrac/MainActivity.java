/*
 * Runs the three-tab main screen and relays data updates from background code to the tab that
 * shows them. onCreate stores the instance in the static mContext, builds the pager whose adapter
 * records each tab instance in tabs, and sets up the tab strip and the error overlay. The static
 * update methods post their work to Utilities.mainThreadHandler, and the tab ones find their
 * target through liveTab only when they run. The current tab index lives in
 * Utilities.selectedFragment, written on page change and applied again in onResume.
 */
package com.melvaza.torqtrac;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvaza.torqtrac.fragments.MapTabFragment;
import com.melvaza.torqtrac.fragments.TachoTabFragment;
import com.melvaza.torqtrac.fragments.TourenTabFragment;
import com.melvaza.torqtrac.map.UpdatePlacesListener;
import com.melvaza.torqtrac.prefs.PreferencesManager;
import com.melvaza.torqtrac.smoothing.SmoothedMelvazaBusMessage;
import com.melvaza.torqtrac.util.Constants;
import com.melvaza.torqtrac.util.Utilities;
import com.melvaza.torqtrac.util.views.CustomTabTextView;

/**
 * Main screen with the tabs Tacho, Map and Trips. The pager's adapter shows only the visible tab's
 * menu. The static update calls may come from any thread and before this screen exists: they run
 * on the main thread and skip every tab that has no view.
 */
public class MainActivity extends TorqTracActivity implements UpdatePlacesListener {

    private static final int TAB_TACHO = 0;
    private static final int TAB_MAP = 1;
    private static final int TAB_TOUREN = 2;
    /**
     * Its length fixes the tab count, the offscreen page limit and the size of tabs, and its order
     * must match the TAB_ indices that getItem uses to choose each fragment.
     */
    private static final int[] TAB_TITLES = {R.string.main_tab_tacho, R.string.main_tab_map, R.string.main_tab_trips};

    // Set to the screen in onCreate; the static update calls reach its tabs through it.
    public static Context mContext;
    /**
     * Static so code outside this screen can reach it; each new instance replaces it in onCreate,
     * and a tap on it opens ErrorHandlingActivity.
     */
    public static ImageView errorOverlay;

    /**
     * Filled by instantiateItem, not getItem, so an entry stays null until the pager has
     * instantiated that tab.
     */
    private final Fragment[] tabs = new Fragment[TAB_TITLES.length];
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set first: the tacho tab reads it when its view is created.
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        errorOverlay = (ImageView) findViewById(R.id.error_overlay_main);
        errorOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(MainActivity.this, ErrorHandlingActivity.class);
                startActivity(in);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // All tabs stay alive, so the updates reach them while another tab is shown.
        viewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 or 1 gives the trips tab; getCount limits positions to
                // 0 to 2.
                return position == TAB_TACHO ? new TachoTabFragment() : position == TAB_MAP ? new MapTabFragment() : new TourenTabFragment();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Also hands back the tabs that the fragment manager restored.
                tabs[position] = (Fragment) super.instantiateItem(container, position);
                return tabs[position];
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // onResume reads this back, so the chosen tab survives leaving and returning to
                // the screen.
                Utilities.selectedFragment = position;
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager, which creates one tab per page; before that call getTabAt
        // would return null.
        for (int i = 0; i < TAB_TITLES.length; i++) {
            CustomTabTextView tabTextView = new CustomTabTextView(this, null);
            tabTextView.setText(getString(TAB_TITLES[i]));
            tabLayout.getTabAt(i).setCustomView(tabTextView);
        }

        // Stores true under VALUE_MAIN_ACTIVITY each time the screen is created.
        PreferencesManager.get().putBoolean(Constants.VALUE_MAIN_ACTIVITY, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens set the tab to come back to (TourListActivity: Trips).
        viewPager.setCurrentItem(Utilities.selectedFragment, false);
    }

    public TourenTabFragment getTourenFragment() {
        // Null until the trips tab is instantiated; the cast holds because getItem puts a
        // TourenTabFragment at this position.
        return (TourenTabFragment) tabs[TAB_TOUREN];
    }

    @Override
    public void refreshPlaces() {
        MapTabFragment mapTab = (MapTabFragment) liveTab(TAB_MAP);
        if (mapTab != null) {
            mapTab.updatePlaces();
        }
    }

    /**
     * The tab at position if the screen exists and the tab has its view, else null.
     */
    private static Fragment liveTab(int position) {
        // mContext is null until onCreate has run, so every update is skipped then; otherwise it
        // holds the most recently created MainActivity.
        Fragment tab = mContext == null ? null : ((MainActivity) mContext).tabs[position];
        // getView is null before the tab's view is created and after it is destroyed, so such a
        // tab is passed over.
        return tab != null && tab.getView() != null ? tab : null;
    }

    private static void onMainThread(Runnable update) {
        // Without a handler the update is dropped, not queued for later.
        if (Utilities.mainThreadHandler != null) {
            Utilities.mainThreadHandler.post(update);
        }
    }

    /**
     * The tacho tab reads the best speed from the location manager itself.
     */
    public static void setSpeed(double speedInKnots) {
        updateWithout();
    }

    public static void updateWithout() {
        // The tab is looked up only when the runnable runs, so a tab that lost its view between
        // post and run is skipped; the methods below work the same way.
        onMainThread(new Runnable() {
            @Override
            public void run() {
                TachoTabFragment tachoTab = (TachoTabFragment) liveTab(TAB_TACHO);
                if (tachoTab != null) {
                    // A tab with a view is attached, so getActivity gives its host here.
                    tachoTab.updateWithout(tachoTab.getActivity());
                }
            }
        });
    }

    public static void setTourLength() {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                TachoTabFragment tachoTab = (TachoTabFragment) liveTab(TAB_TACHO);
                if (tachoTab != null) {
                    tachoTab.updateTour(tachoTab.getActivity());
                }
            }
        });
    }

    /**
     * The runnable keeps a reference to this message, not a copy, so it sees any change made to
     * the message before it runs.
     */
    public static void setUpdate(final SmoothedMelvazaBusMessage smoothedMelvazaBusMessage) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                TachoTabFragment tachoTab = (TachoTabFragment) liveTab(TAB_TACHO);
                if (tachoTab != null) {
                    tachoTab.updateUi(tachoTab.getActivity(), smoothedMelvazaBusMessage);
                }
            }
        });
    }

    public static void setUpdateMapTab(final SmoothedMelvazaBusMessage smoothedMelvazaBusMessage) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                MapTabFragment mapTab = (MapTabFragment) liveTab(TAB_MAP);
                if (mapTab != null) {
                    mapTab.updateUI(smoothedMelvazaBusMessage);
                }
            }
        });
    }

    public static void setUpdateTourenTab(final boolean messageReceived) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                TourenTabFragment tourenTab = (TourenTabFragment) liveTab(TAB_TOUREN);
                if (tourenTab != null) {
                    tourenTab.updateUi(tourenTab.getActivity(), messageReceived);
                }
            }
        });
    }

    public static void setUpdatedTourenMapDetail(final boolean messageReceived) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the tab updates, this targets a separate screen through its static
                // getInstance and is skipped when that returns null.
                TourenMapDetailActivity detail = TourenMapDetailActivity.getInstance();
                if (detail != null) {
                    detail.updateUi(detail, messageReceived);
                }
            }
        });
    }
}
