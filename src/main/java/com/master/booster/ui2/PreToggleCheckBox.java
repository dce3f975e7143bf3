package com.master.booster.ui2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * This check box provide interface {@link PreToggleListener} so that client can
 * interrupt normal click handling.
 */
public class PreToggleCheckBox extends CheckBox {

    /**
     * A null listener leaves clicks toggling as usual.
     */
    private PreToggleListener preCheckedListener = null;
    private PreToggleListener preUncheckedListener = null;

    public PreToggleCheckBox(Context context) {
        super(context);
    }

    public PreToggleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreToggleCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set {@link PreToggleListener} to listen uncheck click events.
     *
     * @param listener The click listener to be invoked.
     */
    private void setOnPreUnCheckedListener(PreToggleListener listener) {
        preUncheckedListener = listener;
    }

    /**
     * When a listener is set for the current state, it receives the click and true is returned
     * without calling super. No click listener runs and the state stays as it was, so the listener
     * has to change it if a toggle is wanted.
     */
    @Override
    public boolean performClick() {
        if (!isChecked() && preCheckedListener != null) {
            // consume the click without toggling the state
            preCheckedListener.onPreToggle();
            return true;
        }

        if (isChecked() && preUncheckedListener != null) {
            preUncheckedListener.onPreToggle();
            return true;
        }

        return super.performClick();
    }

    /**
     * Set {@link PreToggleListener} to listen check click events.
     *
     * @param listener The click listener to be invoked.
     */
    public void setOnPreCheckedListener(PreToggleListener listener) {
        preCheckedListener = listener;
    }

    /**
     * Interface definition for a callback to be invoked instead of toggling when the view is clicked.
     */
    public interface PreToggleListener {
        /**
         * Called when the view has been clicked.
         */
        void onPreToggle();
    }
}
