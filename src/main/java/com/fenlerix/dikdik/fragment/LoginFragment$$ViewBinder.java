/*
 * Binds the four LoginFragment view fields to the views with matching ids in an inflated layout,
 * and clears them again. bind looks up each id with findRequiredView and casts it to the field's
 * own type through castView. unbind sets the same four fields back to null, so it undoes an
 * earlier bind on the same target.
 */
package com.fenlerix.dikdik.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenlerix.dikdik.R;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_email, "field '_emailText'");
    target._emailText = finder.castView(view, R.id.input_email, "field '_emailText'");
    view = finder.findRequiredView(source, R.id.input_password, "field '_passwordText'");
    target._passwordText = finder.castView(view, R.id.input_password, "field '_passwordText'");
    view = finder.findRequiredView(source, R.id.btn_login, "field '_loginButton'");
    target._loginButton = finder.castView(view, R.id.btn_login, "field '_loginButton'");
    view = finder.findRequiredView(source, R.id.newUser, "field 'newUserLink'");
    target.newUserLink = finder.castView(view, R.id.newUser, "field 'newUserLink'");
  }

  /**
   * The fields are nulled in the same set that bind filled, so no view reference outlives the
   * layout.
   */
  @Override public void unbind(T target) {
    target._emailText = null;
    target._passwordText = null;
    target._loginButton = null;
    target.newUserLink = null;
  }
}
