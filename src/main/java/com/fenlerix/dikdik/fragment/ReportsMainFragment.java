/*
 * Hosts two report pages, outgoing and incoming, in a view pager linked to a tab strip, and sets
 * the activity's action bar title. onCreateView binds the views and then builds the pager adapter,
 * which creates OutgoingFragment at position 0 and IncomingFragment at position 1.
 * setupWithViewPager then gives the tabs the adapter's titles.
 */
package com.fenlerix.dikdik.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenlerix.dikdik.R;
import com.fenlerix.dikdik.activity.MainRootActivity;

public class ReportsMainFragment extends Fragment {
    @Bind(R.id.tabLayout)
    TabLayout tab_layout;

    @Bind(R.id.viewPager)
    ViewPager viewPager;
    private View mView;
    private StaggeredGridLayoutManager mLayoutManager;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the host activity must be a
        // MainRootActivity because the title is set through a cast to it.
        mView = inflater.inflate(R.layout.fragment_reports_main, container, false);

        ((MainRootActivity) getActivity()).setActionBarTitle("REPORTS");

        initContentView();


        return mView;
    }

    public void initContentView() {
        ButterKnife.bind(this, mView);
        // The pages are nested fragments, so they use the child fragment manager, which ties them
        // to this fragment's lifecycle.
        viewPager.setAdapter(new TabFragmentAdapter(getChildFragmentManager(), getActivity().getApplicationContext()));


        // Fills the tab strip from the adapter's page count and titles and keeps the selected tab
        // and the current page in step.
        tab_layout.setupWithViewPager(viewPager);
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

            }

        });
        mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
    }

    /**
     * FragmentPagerAdapter calls getItem only when the manager has no fragment for a position yet,
     * and then keeps that instance.
     */
    private class TabFragmentAdapter extends FragmentPagerAdapter {
        /**
         * The order here must match getItem: index 0 is the outgoing page and index 1 the incoming
         * one.
         */
        private String titles[] = new String[]{"Outgoing", "Incoming"};

        public TabFragmentAdapter(FragmentManager supportFragmentManager, Context applicationContext) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // getCount limits positions to 0 and 1, so the null default is never returned through
            // the pager.
            switch (position) {
                case 0: {
                    fragment = new OutgoingFragment();
                    break;
                }
                case 1: {
                    fragment = new IncomingFragment();
                    break;
                }


            }
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
