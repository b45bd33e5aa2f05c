/*
 * EditText for passwords that starts masked and shows a show/hide icon at its right end. A tap
 * released within the icon's width from the right edge toggles between masked and plain text and
 * swaps the icon.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obmevio.android.R;

public class PasswordEditText extends AppCompatEditText implements View.OnTouchListener {
    private Drawable showIcon;
    private Drawable hideIcon;
    private Rect iconBounds;

    public PasswordEditText(Context context) {
        super(context);
        init(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        showIcon = ContextCompat.getDrawable(context, R.drawable.pass_show);
        hideIcon = ContextCompat.getDrawable(context, R.drawable.pass_hide);

        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setIcon(false);
        // Reads the right-hand drawable, index 2 of the compound drawables. It must follow
        // setIcon, which sets that drawable with bounds at its intrinsic size, so the hit width
        // comes from the hide icon.
        iconBounds = getCompoundDrawables()[2].getBounds();

        setFocusableInTouchMode(true);
        setOnTouchListener(this);
    }

    private void setIcon(boolean show) {
        if (show) {
            this.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            this.setCompoundDrawablesWithIntrinsicBounds(null , null, showIcon, null);
        } else {
            this.setTransformationMethod(PasswordTransformationMethod.getInstance());
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, hideIcon, null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Example: a 600 px wide field with a 48 px icon toggles on release at x 552 or more. The
        // current mode is checked against the shared PasswordTransformationMethod instance. Only
        // toggling releases are consumed, so all other touches reach normal EditText handling.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= this.getWidth() - iconBounds.width()) {
            setIcon(this.getTransformationMethod() == PasswordTransformationMethod.getInstance());
        } else {
            return false;
        }

        return true;
    }
}
