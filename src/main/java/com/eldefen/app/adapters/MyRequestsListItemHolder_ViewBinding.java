/*
 * Looks up the six row views by id, stores them in the holder's public fields, and nulls them on
 * unbind; a binding can be unbound just once.
 */
package com.eldefen.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldefen.app.R;

public class MyRequestsListItemHolder_ViewBinding implements Unbinder {
  private MyRequestsListItemHolder target;

  @UiThread
  public MyRequestsListItemHolder_ViewBinding(MyRequestsListItemHolder target, View source) {
    this.target = target;

    // Every lookup is required: a missing id, or a view whose class differs from the one given,
    // throws an exception naming the field.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'statusText'", TextView.class);
    target.dateText = Utils.findRequiredViewAsType(source, R.id.date_text, "field 'dateText'", TextView.class);
    target.notaText = Utils.findRequiredViewAsType(source, R.id.nota_text, "field 'notaText'", TextView.class);
    target.durataText = Utils.findRequiredViewAsType(source, R.id.durata_text, "field 'durataText'", TextView.class);
    // The icon is bound as a plain ImageView, so any ImageView subclass in the layout is accepted.
    target.imageType = Utils.findRequiredViewAsType(source, R.id.image_type, "field 'imageType'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyRequestsListItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a repeat call sees null and throws rather than nulling the
    // fields again.
    this.target = null;

    target.titleText = null;
    target.statusText = null;
    target.dateText = null;
    target.notaText = null;
    target.durataText = null;
    target.imageType = null;
  }
}
