/*
 * A compound RelativeLayout that shows a title, a number and a unit label and can present one of
 * three readings. init inflates the layout into this view, finds the three text views and applies
 * the FjallaOne font to the number and the unit. Each setter then writes the number, the unit text
 * or its visibility, and the title. setMemorySize splits a formatted size string into a number
 * part and a unit part.
 */
package com.master.booster.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.apptask.SizeFormatter;
import com.master.booster.config.DebugFlags;

public class MemoryLayout extends RelativeLayout {

    private TextView sizeView;
    private TextView titleView;
    private Context context;
    private TextView unitView;

    public MemoryLayout(Context context) {
        super(context);
        init(context);
    }

    public MemoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemoryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.memory_relativelayout, this);
        titleView = findViewById(R.id.textview);
        sizeView = findViewById(R.id.memory_size);
        // Loaded from assets on each construction, and createFromAsset throws if the file is not
        // there.
        Typeface tf = Typeface.createFromAsset(this.context.getAssets(), "FjallaOne-Regular.ttf");
        sizeView.setTypeface(tf);
        unitView = findViewById(R.id.memory_unit);
        unitView.setTypeface(tf);
    }

    /**
     * Set how many apps can be clean.
     */
    public void setCount(int totalCount, boolean hide) {
        sizeView.setText("" + totalCount);
        titleView.setText(context.getResources().getString(R.string.apps));
        // INVISIBLE keeps the unit's space in the layout, so the number does not shift as it would
        // with GONE.
        unitView.setVisibility(View.INVISIBLE);
    }

    public void setMemUsage(int percent) {
        if (DebugFlags.enabled) {
            Log.d("MemoryLayout", "percent:" + percent);
        }
        sizeView.setText("" + percent);
        unitView.setText("%");
        unitView.setVisibility(View.INVISIBLE);
        titleView.setText(R.string.apps);
    }

    public void setMemorySize(int size) {
        // The checks run from the two-letter suffixes down, because "MB", "GB" and "KB" also end
        // in "B". A string such as "12.5MB" splits into unit "MB" and number "12.5".
        String memorySize = SizeFormatter.format(size);
        if (memorySize.endsWith("MB")) {
            unitView.setText("MB");
            sizeView.setText(memorySize.substring(0, memorySize.length() - 2));
        } else if (memorySize.endsWith("GB")) {
            unitView.setText("GB");
            sizeView.setText(memorySize.substring(0, memorySize.length() - 2));
        } else if (memorySize.endsWith("KB")) {
            unitView.setText("KB");
            sizeView.setText(memorySize.substring(0, memorySize.length() - 2));
        } else if (memorySize.endsWith("B")) {
            unitView.setText("B");
            // A bare "B" suffix is one character, so only one is cut off.
            sizeView.setText(memorySize.substring(0, memorySize.length() - 1));
        } else {
            // A string with no known suffix is shown whole, and "B" is used as the unit.
            unitView.setText("B");
            sizeView.setText(memorySize);
        }
        titleView.setText(R.string.clean_up);
    }
}
