/*
 * A RecyclerView whose scrolling can be switched off at runtime. When it is hosted directly by an
 * Activity, its height is also capped at 60% of the display height.
 */
package com.selroren.raksaclaim2.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerview extends RecyclerView {
    private boolean isScrollEnabled = true;

    public CustomRecyclerview(Context context) {
        super(context);
    }

    public CustomRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollable(boolean scrollable) {
        // true if scrolling should be enabled, false if it should be disabled
        isScrollEnabled = scrollable;
    }

    @Override
    public int computeVerticalScrollRange() {
        // With scrolling off, the reported vertical range is 0, so there is no scroll extent to
        // show.
        if (isScrollEnabled) {
            return super.computeVerticalScrollRange();
        } else {
            return 0;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (isScrollEnabled) {
            return super.onInterceptTouchEvent(e);
        } else {
            // We block intercepting the event, so we can block scrolling
            return false;
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Only an Activity context supplies the display metrics here; otherwise the parent's
        // height spec is passed on unchanged.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // AT_MOST caps the height, so on a display 2000 px tall the list grows to at most 1200
            // px. Multiplying before dividing keeps integer division from losing precision.
            heightSpec = MeasureSpec.makeMeasureSpec(60 * displayMetrics.heightPixels / 100, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
