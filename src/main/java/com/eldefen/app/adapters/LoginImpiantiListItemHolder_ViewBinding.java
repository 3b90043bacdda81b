/*
 * Fills the holder's two text-view fields by looking up their ids in the row view, and later nulls
 * them again; each binding object can be unbound only once.
 */
package com.eldefen.app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldefen.app.R;

public class LoginImpiantiListItemHolder_ViewBinding implements Unbinder {
  private LoginImpiantiListItemHolder target;

  @UiThread
  public LoginImpiantiListItemHolder_ViewBinding(LoginImpiantiListItemHolder target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view found
    // is not a TextView.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.description_text, "field 'descriptionText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginImpiantiListItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind hits the null check above and
    // throws.
    this.target = null;

    target.titleText = null;
    target.descriptionText = null;
  }
}
