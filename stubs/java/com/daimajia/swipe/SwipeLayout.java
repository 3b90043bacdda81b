/*
 * Stand-in for com.daimajia.swipe.SwipeLayout, which no registry serves: a FrameLayout whose last
 * child is the surface and whose other children wait beside it: the view given to
 * addDrag(DragEdge.Left, view) past the left edge, any other one (laid out at the end) past the
 * right edge. Dragging the surface sideways, or open() and close(), moves it aside and pulls the
 * bottom view in with it (ShowMode.PullOut); a tap on an open row closes it when setClickToClose
 * is on, otherwise it goes to the row's click listener.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        PullOut
    }

    public enum DragEdge {
        Left
    }

    public enum Status {
        Open, Close
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;
    private ShowMode mShowMode = ShowMode.PullOut;
    private View mLeftView;
    private boolean mClickToClose;
    private Status mStatus = Status.Close;
    /** Where the surface is: > 0 shows the left view, < 0 the right one. */
    private float mOffset;
    private float mDownX, mDownY, mDownOffset;
    private boolean mDragging;
    private VelocityTracker mVelocity;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
    }

    public void addDrag(DragEdge edge, View child) {
        mLeftView = child;
        place();
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    public void setClickToClose(boolean clickToClose) {
        mClickToClose = clickToClose;
    }

    public Status getOpenStatus() {
        return mStatus;
    }

    /** Uncovers the left view. */
    public void open() {
        settle(width(mLeftView));
    }

    public void close() {
        settle(0);
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private View rightView() {
        for (int i = 0; i < getChildCount() - 1; i++) {
            if (getChildAt(i) != mLeftView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private static int width(View view) {
        return view == null ? 0 : view.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mStatus == Status.Open && mOffset > 0) {
            mOffset = width(mLeftView);
        } else if (mStatus == Status.Open) {
            mOffset = -width(rightView());
        }
        place();
    }

    /** Puts the surface at mOffset and each bottom view just beside it. */
    private void place() {
        if (getChildCount() == 0) {
            return;
        }
        surface().setTranslationX(mOffset);
        if (mLeftView != null) {
            mLeftView.setTranslationX(mOffset - mLeftView.getWidth());
        }
        View right = rightView();
        if (right != null) {
            right.setTranslationX(mOffset + right.getWidth());
        }
    }

    private void move(float offset) {
        mOffset = Math.max(-width(rightView()), Math.min(width(mLeftView), offset));
        place();
        for (SwipeListener listener : new ArrayList<>(mListeners)) {
            listener.onUpdate(this, (int) mOffset, 0);
        }
    }

    private void settle(float offset) {
        Status before = mStatus;
        for (SwipeListener listener : new ArrayList<>(mListeners)) {
            if (offset != 0 && before == Status.Close) {
                listener.onStartOpen(this);
            } else if (offset == 0 && before == Status.Open) {
                listener.onStartClose(this);
            }
        }
        move(offset);
        mStatus = mOffset == 0 ? Status.Close : Status.Open;
        if (mStatus != before) {
            for (SwipeListener listener : new ArrayList<>(mListeners)) {
                if (mStatus == Status.Open) {
                    listener.onOpen(this);
                } else {
                    listener.onClose(this);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        if (mDragging) {
            move(mDownOffset + event.getX() - mDownX);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mDragging) {
                mDragging = false;
                mVelocity.computeCurrentVelocity(1000);
                for (SwipeListener listener : new ArrayList<>(mListeners)) {
                    listener.onHandRelease(this, mVelocity.getXVelocity(), mVelocity.getYVelocity());
                }
                // Past half of the bottom view it opens, else it closes.
                if (mOffset > width(mLeftView) / 2f && mOffset > 0) {
                    settle(width(mLeftView));
                } else if (-mOffset > width(rightView()) / 2f && mOffset < 0) {
                    settle(-width(rightView()));
                } else {
                    settle(0);
                }
            } else if (action == MotionEvent.ACTION_UP) {
                if (mStatus == Status.Open && mClickToClose) {
                    close();
                } else {
                    performClick();
                }
            }
            mVelocity.recycle();
            mVelocity = null;
        }
        return true;
    }

    /** Notes the touch and starts a drag once it moves sideways past the touch slop. */
    private void track(MotionEvent event) {
        if (mVelocity == null) {
            mVelocity = VelocityTracker.obtain();
        }
        mVelocity.addMovement(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            mDownOffset = mOffset;
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            float dx = event.getX() - mDownX;
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
                mDragging = true;
                mDownX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
    }
}
