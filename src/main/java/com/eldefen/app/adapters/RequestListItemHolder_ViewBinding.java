/*
 * Fills the holder's four view fields from the row view by id and nulls them on unbind, which is
 * allowed once per binding object.
 */
package com.eldefen.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.dalmerel.roundedletterview.RoundedLetterView;
import com.eldefen.app.R;

public class RequestListItemHolder_ViewBinding implements Unbinder {
  private RequestListItemHolder target;

  @UiThread
  public RequestListItemHolder_ViewBinding(RequestListItemHolder target, View source) {
    this.target = target;

    target.richiestaTitle = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'richiestaTitle'", TextView.class);
    target.richiestaDescription = Utils.findRequiredViewAsType(source, R.id.description_text, "field 'richiestaDescription'", TextView.class);
    // rlv_back_icon must be a RoundedLetterView; if the id is absent or the view has another
    // class, binding throws with the field name in the message.
    target.roundedBack = Utils.findRequiredViewAsType(source, R.id.rlv_back_icon, "field 'roundedBack'", RoundedLetterView.class);
    target.imageType = Utils.findRequiredViewAsType(source, R.id.image_type, "field 'imageType'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RequestListItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind fails at the null check instead of running
    // again.
    this.target = null;

    target.richiestaTitle = null;
    target.richiestaDescription = null;
    target.roundedBack = null;
    target.imageType = null;
  }
}
