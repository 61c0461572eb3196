/*
 * Builds one swatch per fixed hex code and lays them side by side in equal widths. A tap first
 * moves the check mark to that swatch, then passes the tapped view and its code to the listener.
 * The swatches are added in the order of COLORS, so a child's index is the index of its code.
 */
package com.evrinia.daman.colorpickerlibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of colour swatches; a tap marks the swatch as chosen and hands its six-digit code to the
 * listener.
 */
public class ColorPicker extends LinearLayout {

    private static final String[] COLORS = {"F44336", "E91E63", "9C27B0", "3F51B5", "2196F3", "009688", "4CAF50", "FF9800"};
    private ColorPickerListener listener;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (final String colorCode : COLORS) {
            TextView swatch = new TextView(context);
            swatch.setBackgroundColor(Color.parseColor("#" + colorCode));
            swatch.setGravity(Gravity.CENTER);
            swatch.setTextColor(Color.WHITE);
            swatch.setOnClickListener(v -> {
                select(indexOfChild(v));
                // The listener must be set before the first tap.
                listener.OnColorClick(v, colorCode);
            });
            addView(swatch, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setColorPickerListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a check mark on the swatch at position and on no other.
     */
    public void select(int position) {
        // A position outside the children, such as -1, leaves every swatch unmarked.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setText(i == position ? "\u2713" : "");
        }
    }
}
