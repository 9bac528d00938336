/*
 * A TextView that shows a value string followed by a unit suffix; the AttributeSet constructor
 * also applies the Oswald font from assets.
 */
package com.dji.video.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class OsdInfoView extends TextView {
    String valueText = "0";
    String unitText = "";
    Typeface typeface;

    public OsdInfoView(Context context) {
        super(context, null);
    }

    public OsdInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        typeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Oswald.otf");
        setTypeface(typeface);
    }

    public OsdInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Shows the value joined with the current unit suffix.
     */
    protected void setValue(String value) {
        this.valueText = value;
        this.setText(this.valueText + this.unitText);
    }

    /**
     * Stores the suffix with a leading space; the visible text changes only on the next setValue.
     */
    protected void setUnit(String unit) {
        unitText = " " + unit;
    }


}
