/*
 * Fills and clears the view fields of RichiesteDaApprovareListItemHolder. The constructor finds
 * each required view in the row by id and type and stores it on the holder. unbind later nulls
 * those same fields and releases the holder, so it can succeed only once. The field list in both
 * methods has to match the @BindView fields of the holder.
 */
package com.eldefen.app.adapters;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.eldefen.app.R;

public class RichiesteDaApprovareListItemHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets it to null, which is how a second unbind is detected.
   */
  private RichiesteDaApprovareListItemHolder target;

  @UiThread
  public RichiesteDaApprovareListItemHolder_ViewBinding(RichiesteDaApprovareListItemHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception if the id is absent from source or the view
    // is not of the given class, and the quoted text names the field in that message. Order does
    // not matter here, since each id maps to one field.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.description_text, "field 'descriptionText'", TextView.class);
    target.dateText = Utils.findRequiredViewAsType(source, R.id.date_text, "field 'dateText'", TextView.class);
    target.notaText = Utils.findRequiredViewAsType(source, R.id.nota_text, "field 'notaText'", TextView.class);
    target.notaEditText = Utils.findRequiredViewAsType(source, R.id.notaEditText, "field 'notaEditText'", EditText.class);
    target.notaEditTextLayout = Utils.findRequiredViewAsType(source, R.id.notaEditTextLayout, "field 'notaEditTextLayout'", TextInputLayout.class);
    target.durataText = Utils.findRequiredViewAsType(source, R.id.durata_text, "field 'durataText'", TextView.class);
    target.mApprovaLeftButton = Utils.findRequiredViewAsType(source, R.id.approva_left_button, "field 'mApprovaLeftButton'", TextView.class);
    target.mApprovaRightButton = Utils.findRequiredViewAsType(source, R.id.approva_right_button, "field 'mApprovaRightButton'", TextView.class);
    target.mRifiutaLeftButton = Utils.findRequiredViewAsType(source, R.id.rifiuta_left_button, "field 'mRifiutaLeftButton'", TextView.class);
    target.mRifiutaRightButton = Utils.findRequiredViewAsType(source, R.id.rifiuta_right_button, "field 'mRifiutaRightButton'", TextView.class);
    target.mBottomLeft = Utils.findRequiredViewAsType(source, R.id.bottom_left, "field 'mBottomLeft'", LinearLayout.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeLayout.class);
    target.notaApprovazioneLayout = Utils.findRequiredViewAsType(source, R.id.notaApprovazioneLayout, "field 'notaApprovazioneLayout'", LinearLayout.class);
    target.imageType = Utils.findRequiredViewAsType(source, R.id.image_type, "field 'imageType'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RichiesteDaApprovareListItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so a later call hits the
    // check above instead of clearing again.
    this.target = null;

    // Nulling every field drops the holder's references to the row's views.
    target.titleText = null;
    target.descriptionText = null;
    target.dateText = null;
    target.notaText = null;
    target.notaEditText = null;
    target.notaEditTextLayout = null;
    target.durataText = null;
    target.mApprovaLeftButton = null;
    target.mApprovaRightButton = null;
    target.mRifiutaLeftButton = null;
    target.mRifiutaRightButton = null;
    target.mBottomLeft = null;
    target.swipeLayout = null;
    target.notaApprovazioneLayout = null;
    target.imageType = null;
  }
}
