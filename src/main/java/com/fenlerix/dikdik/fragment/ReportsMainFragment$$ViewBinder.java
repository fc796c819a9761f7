/*
 * Looks up the tab strip and the view pager by id for ReportsMainFragment and stores them in its
 * fields when ButterKnife.bind runs; a missing id makes the bind fail, and unbind sets both fields
 * back to null.
 */
package com.fenlerix.dikdik.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.fenlerix.dikdik.R;

public class ReportsMainFragment$$ViewBinder<T extends ReportsMainFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabLayout, "field 'tab_layout'");
    target.tab_layout = finder.castView(view, R.id.tabLayout, "field 'tab_layout'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.tab_layout = null;
    target.viewPager = null;
  }
}
