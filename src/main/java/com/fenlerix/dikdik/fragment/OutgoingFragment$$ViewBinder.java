/*
 * Connects OutgoingFragment's three bound fields to views found by id in a layout, and clears them
 * again. ButterKnife.bind calls bind, which fails if any id is absent, and unbind sets the fields
 * to null so the fragment stops holding the views. The quoted field name is used only in the error
 * text when a lookup or cast fails.
 */
package com.fenlerix.dikdik.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.fenlerix.dikdik.R;
import com.fenlerix.dikdik.view.LoadMoreListView;

public class OutgoingFragment$$ViewBinder<T extends OutgoingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnSearch, "field 'imgBtn'");
    target.imgBtn = finder.castView(view, R.id.btnSearch, "field 'imgBtn'");
    view = finder.findRequiredView(source, R.id.search_form, "field 'searchForm'");
    target.searchForm = finder.castView(view, R.id.search_form, "field 'searchForm'");
    view = finder.findRequiredView(source, R.id.lvOutgoing, "field 'messageListView'");
    target.messageListView = finder.castView(view, R.id.lvOutgoing, "field 'messageListView'");
  }

  @Override public void unbind(T target) {
    target.imgBtn = null;
    target.searchForm = null;
    target.messageListView = null;
  }
}
