package com.eldefen.app;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the list of the user's requests; a missing id or a view of another class throws at bind
 * time.
 */
public class MyRequestsActivity_ViewBinding implements Unbinder {
  private MyRequestsActivity target;

  @UiThread
  public MyRequestsActivity_ViewBinding(MyRequestsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyRequestsActivity_ViewBinding(MyRequestsActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyRequestsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
