/*
 * Connects an IncomingFragment to its layout: bind looks up three views by id in the source and
 * stores each in a field of the target, cast to that field's type, and unbind clears those fields.
 */
package com.fenlerix.dikdik.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.fenlerix.dikdik.R;
import com.fenlerix.dikdik.view.LoadMoreListView;

public class IncomingFragment$$ViewBinder<T extends IncomingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup carries the field's name as its description for error messages.
    view = finder.findRequiredView(source, R.id.btnSearch, "field 'imgBtn'");
    target.imgBtn = finder.castView(view, R.id.btnSearch, "field 'imgBtn'");
    view = finder.findRequiredView(source, R.id.search_form, "field 'searchForm'");
    target.searchForm = finder.castView(view, R.id.search_form, "field 'searchForm'");
    view = finder.findRequiredView(source, R.id.lvIncoming, "field 'messageListView'");
    target.messageListView = finder.castView(view, R.id.lvIncoming, "field 'messageListView'");
  }

  /**
   * Nulling the fields drops the target's references to the old view hierarchy.
   */
  @Override public void unbind(T target) {
    target.imgBtn = null;
    target.searchForm = null;
    target.messageListView = null;
  }
}
