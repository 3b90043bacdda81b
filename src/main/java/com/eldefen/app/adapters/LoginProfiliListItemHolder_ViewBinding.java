/*
 * Assigns the holder's four view fields from the row view by id and nulls them all on unbind; each
 * binding object unbinds at most once.
 */
package com.eldefen.app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.eldefen.app.R;

public class LoginProfiliListItemHolder_ViewBinding implements Unbinder {
  private LoginProfiliListItemHolder target;

  @UiThread
  public LoginProfiliListItemHolder_ViewBinding(LoginProfiliListItemHolder target, View source) {
    this.target = target;

    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.description_text, "field 'descriptionText'", TextView.class);
    target.emailText = Utils.findRequiredViewAsType(source, R.id.email_text, "field 'emailText'", TextView.class);
    // left_image must be a CircularImageView, not just any view; a missing id or a view of another
    // class throws with the field name in the message.
    target.leftImage = Utils.findRequiredViewAsType(source, R.id.left_image, "field 'leftImage'", CircularImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginProfiliListItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeat call sees null at the check above and
    // throws instead of running twice.
    this.target = null;

    target.titleText = null;
    target.descriptionText = null;
    target.emailText = null;
    target.leftImage = null;
  }
}
