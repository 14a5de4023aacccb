/*
 * A payment-option row made of an icon, a title and a selection mark, inflated from a layout. The
 * PaymentLayout XML attributes give the icon, the name and the starting selection. The selection
 * is kept in a private field by overriding setSelected and isSelected, and each change swaps the
 * mark between the selected and normal images.
 */
package com.pellaria.xhb.phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellaria.xhb.phone.R;

public class PaymentLayout extends LinearLayout {

    private ImageView iconView;
    private TextView titleView;
    private ImageView selectView;
    /**
     * Holds the selection itself. The overrides below do not call super, so View's own selected
     * state stays untouched.
     */
    private boolean selected;
    public PaymentLayout(Context context) {
        super(context);
        // With null attributes, obtainStyledAttributes gives back the defaults, so a view built in
        // code starts with no icon, no title and not selected.
        initViews(context, null);
    }

    public PaymentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);

    }

    public PaymentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);

    }

    private void initViews(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.fragment_pay_item, this);

        iconView = (ImageView) findViewById(R.id.pay_item_icon);
        titleView = (TextView) findViewById(R.id.pay_item_title);
        selectView = (ImageView) findViewById(R.id.pay_item_select);

        // No image, no text and false are the defaults when an attribute is absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PaymentLayout);
        iconView.setImageResource(typedArray.getResourceId(R.styleable.PaymentLayout_payIcon, 0));
        titleView.setText(typedArray.getText(R.styleable.PaymentLayout_payName));
        // Goes through the overridden setSelected, so the mark image matches the starting value.
        setSelected(typedArray.getBoolean(R.styleable.PaymentLayout_paySelected,false));
        // Recycling returns the shared TypedArray once every attribute has been read.
        typedArray.recycle();

    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (this.selected) {
            selectView.setImageResource(R.mipmap.pay_selected);
        } else {
            selectView.setImageResource(R.mipmap.pay_normal);
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
}
