/*
 * Connects CartellinoActivity's four view fields and two click methods to the views of its layout,
 * and undoes this in unbind. The one-argument constructor searches the window's decor view. The
 * field assignments and listeners set here are the ones that let the activity's @BindView fields
 * and @OnClick methods work.
 */
package com.eldefen.app;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;

public class CartellinoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private CartellinoActivity target;

  /**
   * Kept only so unbind can remove the click listener it was given.
   */
  private View view7f09005c;

  private View view7f0900f0;

  @UiThread
  public CartellinoActivity_ViewBinding(CartellinoActivity target) {
    // The decor view holds whatever setContentView installed, so this has to run after the layout
    // is set or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CartellinoActivity_ViewBinding(final CartellinoActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails when the id is absent. The quoted text names the field in that
    // failure message.
    target.compactCalendarView = Utils.findRequiredViewAsType(source, R.id.customCalendar, "field 'compactCalendarView'", CompactCalendarView.class);
    target.tvMonth = Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'tvMonth'", TextView.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pbLoading'", ProgressBar.class);
    target.rvDailyEventList = Utils.findRequiredViewAsType(source, R.id.rv_daily_event_list, "field 'rvDailyEventList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.cal_icon, "method 'onClickCalIcon'");
    view7f09005c = view;
    // A debouncing listener ignores a second click that comes before the first has been handled,
    // so a quick double tap does not start two animations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickCalIcon();
      }
    });
    view = Utils.findRequiredView(source, R.id.list_icon, "method 'onClickListIcon'");
    view7f0900f0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickListIcon();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CartellinoActivity target = this.target;
    // A second unbind throws instead of failing later on the already-nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.compactCalendarView = null;
    target.tvMonth = null;
    target.pbLoading = null;
    target.rvDailyEventList = null;

    // Removing the listeners ends the views' references to the handler objects, and through them
    // to the activity.
    view7f09005c.setOnClickListener(null);
    view7f09005c = null;
    view7f0900f0.setOnClickListener(null);
    view7f0900f0 = null;
  }
}
