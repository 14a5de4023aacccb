/*
 * An ImageView with no behaviour of its own; its three constructors pass straight through, so it
 * can be created from code or from layout XML with a style.
 */
package com.pellaria.xhb.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

//内容网格中的图片
public class RImageView extends ImageView {

    public RImageView(Context context) {
        super(context);
    }

    public RImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
