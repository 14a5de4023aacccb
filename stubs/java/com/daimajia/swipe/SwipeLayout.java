// Replacement for SwipeLayout (com.daimajia.swipe, not served by any registry): a row whose first
// child (the bottom view, holding the button) is revealed by swiping the last child (the surface) left.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    private ShowMode showMode = ShowMode.PullOut;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging = false;
    private boolean open = false;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        place();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        place();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        open = false; // a recycled row comes back closed
        place();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    // Follows a touch; a horizontal move beyond the slop opens (left) or closes (right) the row.
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // Once a drag starts, the row jumps fully open or shut on each move, unlike
                    // the library's SwipeLayout, which follows the finger and settles with an
                    // animation.
                    open = dx < 0;
                    place();
                }
                break;
        }
        return dragging;
    }

    // Puts the surface and the bottom view where the open state and show mode want them.
    private void place() {
        if (getChildCount() < 2) {
            return;
        }
        View bottom = getChildAt(0);
        View surface = getChildAt(getChildCount() - 1);
        int width = bottom.getWidth();
        // The bottom view's right edge sits on this layout's right edge when shown.
        float shown = getWidth() - bottom.getRight();
        surface.setTranslationX(open ? -width : 0);
        bottom.setTranslationX(showMode == ShowMode.PullOut && !open ? shown + width : shown);
        bottom.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
    }
}
