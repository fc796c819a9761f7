/*
 * Wires DashboardFragment's five view fields. bind finds each id in source through the ButterKnife
 * Finder and casts the view into the matching field, and unbind sets the same fields back to null.
 */
package com.fenlerix.dikdik.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenlerix.dikdik.R;

public class DashboardFragment$$ViewBinder<T extends DashboardFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing, so every id
    // used here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.rv, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.rv, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.dateSpinner, "field 'dateSpinner'");
    target.dateSpinner = finder.castView(view, R.id.dateSpinner, "field 'dateSpinner'");
    view = finder.findRequiredView(source, R.id.deliverdNumber, "field 'deliveredNumber'");
    target.deliveredNumber = finder.castView(view, R.id.deliverdNumber, "field 'deliveredNumber'");
    view = finder.findRequiredView(source, R.id.failedNumber, "field 'failedNumber'");
    target.failedNumber = finder.castView(view, R.id.failedNumber, "field 'failedNumber'");
    view = finder.findRequiredView(source, R.id.incomingNumber, "field 'incomingNumber'");
    target.incomingNumber = finder.castView(view, R.id.incomingNumber, "field 'incomingNumber'");
  }

  @Override
  public void unbind(T target) {
    // Dropping these references lets the old views be collected once the fragment's view is gone.
    target.recyclerView = null;
    target.dateSpinner = null;
    target.deliveredNumber = null;
    target.failedNumber = null;
    target.incomingNumber = null;
  }
}
