/*
 * Custom-drawn toggle. The state lives in toggleOn; a click flips it and tells the one listener.
 * onDraw paints a pill with a knob at the end that matches the state.
 */
package com.brivivia.sdk.ui.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch; a tap flips it and tells the listener, a call to setToggleOff does not.
 */
public class SwitchButton extends View {

    public interface OnToggleChangedListener {
        void onToggleChanged(View v, boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean toggleOn;
    private OnToggleChangedListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOn = !toggleOn;
                invalidate();
                if (listener != null) {
                    listener.onToggleChanged(SwitchButton.this, toggleOn);
                }
            }
        });
    }

    public void setToggleOff(boolean animate) {
        // The listener is not called here, so code that resets the switch from inside its own
        // listener does not loop.
        toggleOn = false;
        invalidate();
    }

    public void setOnToggleChanged(OnToggleChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the height, which gives round ends. For a 100 by 40 view the radius
        // is 20, and the knob of radius 17 sits at x 80 when on and at x 20 when off.
        float radius = getHeight() / 2f;
        paint.setColor(toggleOn ? 0xFF33B36B : 0xFFCCCCCC);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toggleOn ? getWidth() - radius : radius, radius, radius - 3, paint);
    }
}
