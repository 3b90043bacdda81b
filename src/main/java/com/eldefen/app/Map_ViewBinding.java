/*
 * Connects the clocking screen Map to its time stamp label when built, and detaches it again in
 * unbind(). Each binding serves one target, and unbinding works only once.
 */
package com.eldefen.app;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the clocking screen's time stamp label, and clears it again in unbind().
 */
public class Map_ViewBinding implements Unbinder {
  private Map target;

  @UiThread
  public Map_ViewBinding(Map target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Map_ViewBinding(Map target, View source) {
    this.target = target;

    target.mTimeStamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'mTimeStamp'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Map target = this.target;
    // A second unbind throws, because the first call already dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTimeStamp = null;
  }
}
