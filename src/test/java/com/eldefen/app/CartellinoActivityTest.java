/*
 * Robolectric test of the monthly calendar screen. It starts CartellinoActivity and checks that
 * the month label matches the current month and that the calendar is shown. A finger swipe is then
 * made to move to the next month, and the list and calendar icons switch between the two views.
 * After each step the main looper is advanced one second so posted work runs before the
 * assertions.
 */
package com.eldefen.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.eldefen.app.util.Constants;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CartellinoActivityTest {

    @Test
    public void calendarShowsTheMonthSwipesToTheNextAndTheIconsHideAndShowIt() {
        CartellinoActivity activity = Robolectric.buildActivity(CartellinoActivity.class).setup().get();
        // Lets work posted during startup finish before the label and the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView month = activity.findViewById(R.id.tv_month);
        CompactCalendarView calendar = activity.findViewById(R.id.customCalendar);
        View list = activity.findViewById(R.id.rv_daily_event_list);
        Calendar c = Calendar.getInstance();
        // The expected text uses the same Constants formatter as the screen, so it matches in any
        // locale the test runs in.
        assertEquals(Constants.formatDateForMonth.format(c.getTime()), month.getText().toString());
        assertEquals(View.VISIBLE, calendar.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        swipeLeft(calendar);
        // Mirrors the swipe on the test's own calendar; only the month is formatted, so a day
        // clamped near month end cannot change the expected text.
        c.add(Calendar.MONTH, 1);
        assertEquals(Constants.formatDateForMonth.format(c.getTime()), month.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility()); // month read

        // Each icon click is followed by an idle, since the switch between the views may be
        // posted.
        activity.findViewById(R.id.list_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, calendar.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        activity.findViewById(R.id.cal_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, calendar.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    /** A finger dragged from right to left across the calendar. */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        // The swipe runs along the vertical middle of the view, using its laid-out size.
        float y = view.getHeight() / 2f, w = view.getWidth();
        // Starts at 90% of the width.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each 8% further left and 10 ms apart, end at 0.9 − 10 × 0.08 = 10% of the
            // width.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.08f), y, 0));
        }
        // Lifts at 110 ms after a drag of 80% of the width; the idle then lets the calendar finish
        // its page change.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
