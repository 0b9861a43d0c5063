// Stand-in for the swipe-to-reveal row layout, not the real library.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose last child is the surface and whose first child holds the actions. Dragging
 * the surface to the left reveals the actions (up to their width); on release it snaps open when
 * dragged past half of that width, else closed.
 */
public class SwipeLayout extends FrameLayout {
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartTranslation;
    private boolean mDragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View surface() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private int actionsWidth() {
        return getChildAt(0).getWidth();
    }

    /** Slides the surface back over the actions. */
    public void close() {
        View surface = surface();
        if (surface != null) {
            surface.setTranslationX(0);
        }
    }

    /** Slides the surface left so the actions show. */
    public void open() {
        View surface = surface();
        if (surface != null) {
            surface.setTranslationX(-actionsWidth());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mStartTranslation = surface() == null ? 0 : surface().getTranslationX();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkDrag(ev);
        }
        return mDragging;
    }

    private void checkDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        if (!mDragging && surface() != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Touches no child takes land here: a horizontal drag moves the surface; a tap closes an open row
     * or, on a closed one, clicks the row in its list (so the list's item click still works).
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = surface();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                if (mDragging) {
                    float x = mStartTranslation + ev.getX() - mDownX;
                    surface.setTranslationX(Math.max(-actionsWidth(), Math.min(0, x)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    if (-surface.getTranslationX() > actionsWidth() / 2f) {
                        open();
                    } else {
                        close();
                    }
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (surface != null && surface.getTranslationX() != 0) {
                        close();
                    } else {
                        clickInList();
                    }
                }
                mDragging = false;
                break;
        }
        return true;
    }

    private void clickInList() {
        View child = this;
        for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                if (position != AdapterView.INVALID_POSITION) {
                    list.performItemClick(child, position, list.getItemIdAtPosition(position));
                }
                return;
            }
            child = (View) parent;
        }
        performClick();
    }
}
