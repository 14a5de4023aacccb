/*
 * A GridView whose measured height covers all of its rows, for use inside a scrolling parent.
 */
package com.pellaria.xhb.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

//在列表中显示全部行的网格
public class FillGridView extends GridView {

    public FillGridView(Context context) {
        super(context);
    }

    public FillGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FillGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 fits the 30-bit size field of a MeasureSpec, whose top two bits hold the
        // mode; AT_MOST lets the grid take as much height as its rows need.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
