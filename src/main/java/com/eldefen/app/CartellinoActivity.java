/*
 * Shows a month calendar of events and a list area, and switches between them with two toolbar
 * icons. onCreate binds the views, sets the toolbar, fills the header with the current month and
 * registers the calendar's day, month and animation listeners. Two fields carry state between
 * these callbacks: mDayOfNewMonth holds the first day of the month to read, and currentMonth holds
 * its formatted label. doMonthRequest reads that month and refreshes both the label and
 * currentMonth, and it runs on each month scroll and each list-icon click.
 */
package com.eldefen.app;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.sundeepk.compactcalendarview.AnimationListener;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.eldefen.app.util.Constants;
import com.eldefen.app.util.DateUtils;

import java.util.Date;
import java.util.List;

public class CartellinoActivity extends AppCompatActivity {

    @BindView(R.id.customCalendar)
    CompactCalendarView compactCalendarView;

    @BindView(R.id.tv_month)
    TextView tvMonth;

    @BindView(R.id.pb_loading)
    ProgressBar pbLoading;

    @BindView(R.id.rv_daily_event_list)
    RecyclerView rvDailyEventList;

    /**
     * First day of the month that doMonthRequest reads. It starts at the current month and is
     * replaced on every month scroll.
     */
    private Date mDayOfNewMonth;
    /**
     * Month label kept apart from tvMonth, because a day click puts a day into tvMonth and the
     * list icon restores the month from this field.
     */
    private String currentMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartellino);
        // Fills the @BindView fields and wires the @OnClick methods. Every field above stays null
        // until this runs, so it has to follow setContentView and precede any view access.
        ButterKnife.bind(this);
        setToolbar();

        // Replaces the calendar's own weekday headers with the names from the string-array
        // resource, in resource order.
        compactCalendarView.setDayColumnNames(this.getApplicationContext().getResources().getStringArray(R.array.day_week));

        currentMonth = Constants.formatDateForMonth.format(compactCalendarView.getFirstDayOfCurrentMonth());
        tvMonth.setText(currentMonth);
        rvDailyEventList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        compactCalendarView.shouldDrawIndicatorsBelowSelectedDays(true);

        mDayOfNewMonth = DateUtils.getFirstDayCurrentMonth();

        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Only the header changes to the clicked day. currentMonth is left as it was, so
                // returning to the list brings the month label back.
                tvMonth.setText(Constants.formatDateForDay.format(dateClicked));
                // The day's events are only logged; nothing here shows them.
                List<Event> events = compactCalendarView.getEvents(dateClicked);
                Log.d("Cartellino", "Day was clicked: " + dateClicked + " with events " + events);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                mDayOfNewMonth = firstDayOfNewMonth;
                // Scrolling months shows the progress bar while the month is read and refreshes the
                // label for the new month.
                doMonthRequest();
            }
        });

        compactCalendarView.setVisibility(View.VISIBLE);
        compactCalendarView.showCalendarWithAnimation();
        // The opening animation at start is shortened to 10, against the 200 used by the icon
        // clicks.
        compactCalendarView.getAnimation().setDuration(10);
        // Through the calendar's own listener: replacing its animation's listener would stop the
        // calendar from ever finishing an animation, and the icons would find no animation.
        compactCalendarView.setAnimationListener(new CompactCalendarView.CompactCalendarAnimationListener() {
            @Override
            public void onOpened() {
                // The list is hidden once the calendar has finished opening.
                rvDailyEventList.setVisibility(View.GONE);
            }

            @Override
            public void onClosed() {
                // The calendar leaves the layout entirely when it closes, instead of keeping its
                // space while invisible.
                compactCalendarView.setVisibility(View.GONE);
            }
        });

    }

    @OnClick(R.id.cal_icon)
    public void onClickCalIcon() {
        compactCalendarView.setVisibility(View.VISIBLE);
        compactCalendarView.showCalendarWithAnimation();
        compactCalendarView.getAnimation().setDuration(200);
    }

    @OnClick(R.id.list_icon)
    public void onClickListIcon() {
        // Undoes a day click's change to the header before the calendar hides.
        tvMonth.setText(currentMonth);
        compactCalendarView.hideCalendarWithAnimation();
        compactCalendarView.getAnimation().setDuration(200);

        // Re-reads mDayOfNewMonth's month and resets currentMonth before the list is made visible.
        doMonthRequest();
        rvDailyEventList.setVisibility(View.VISIBLE);
    }

    private void doMonthRequest() {
        // Shown while the month's events are read, hidden once they are.
        pbLoading.setVisibility(View.VISIBLE);
        Log.d("Cartellino", "Month was scrolled to: " + mDayOfNewMonth);
        currentMonth = Constants.formatDateForMonth.format(mDayOfNewMonth);
        tvMonth.setText(currentMonth);
        compactCalendarView.getEventsForMonth(mDayOfNewMonth);
        pbLoading.setVisibility(View.GONE);
    }

    private void setToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle("Il mio cartellino");
        Drawable upArrow;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            upArrow = ContextCompat.getDrawable(CartellinoActivity.this, R.drawable.abc_ic_ab_back_material);
        } else {
            upArrow = ContextCompat.getDrawable(CartellinoActivity.this, R.drawable.arrowleft);
        }
        upArrow = ContextCompat.getDrawable(CartellinoActivity.this, R.drawable.arrowleft);
        // SRC_ATOP keeps the arrow's shape and paints only its pixels in the chosen color.
        upArrow.setColorFilter(ContextCompat.getColor(CartellinoActivity.this, R.color.common_google_signin_btn_text_dark_pressed), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen and plays the slide animations in reverse of the forward direction.
        // overridePendingTransition comes after finish so it applies to this exit.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
        // The superclass result is returned even when Up has been handled here.
        return super.onOptionsItemSelected(item);
    }
}
