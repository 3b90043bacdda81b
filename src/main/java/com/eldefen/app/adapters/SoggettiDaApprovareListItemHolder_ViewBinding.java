/*
 * Assigns and later clears the two text views of SoggettiDaApprovareListItemHolder. The
 * constructor looks each one up by id and type, and unbind nulls them and the target, so a second
 * unbind throws.
 */
package com.eldefen.app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldefen.app.R;

public class SoggettiDaApprovareListItemHolder_ViewBinding implements Unbinder {
  private SoggettiDaApprovareListItemHolder target;

  @UiThread
  public SoggettiDaApprovareListItemHolder_ViewBinding(SoggettiDaApprovareListItemHolder target,
      View source) {
    this.target = target;

    // title_text feeds soggettoName and description_text feeds soggettoCount. Either one missing,
    // or of another type, fails with an exception.
    target.soggettoName = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'soggettoName'", TextView.class);
    target.soggettoCount = Utils.findRequiredViewAsType(source, R.id.description_text, "field 'soggettoCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SoggettiDaApprovareListItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.soggettoName = null;
    target.soggettoCount = null;
  }
}
