/*
 * Extends Spinner so that it reports when its dropdown opens and closes. performClick marks it
 * opened and notifies the listener before the list shows. The close is detected when the window
 * regains focus or when the view is detached. The opened flag ties these paths together, so each
 * open produces at most one close event.
 */
package com.tools.netgel.wifile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that tells its listener when its list opens and when it closes.
 */
public class CustomSpinnerWithClick extends Spinner {

    interface SpinnerEventsListener {
        void onSpinnerOpened(Spinner spinner);

        void onSpinnerClosed(Spinner spinner);
    }

    private SpinnerEventsListener listener;
    private boolean opened = false;

    public CustomSpinnerWithClick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setSpinnerEventsListener(SpinnerEventsListener listener) {
        this.listener = listener;
    }

    boolean isOpened() {
        return opened;
    }

    @Override
    public boolean performClick() {
        // Set before super.performClick, so a listener that calls isOpened inside onSpinnerOpened
        // already sees true.
        opened = true;
        if (listener != null) {
            listener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // The window gets its focus back when the list closes.
        if (opened && hasWindowFocus) {
            close();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching while open still sends onSpinnerClosed, so a listener is not left waiting for
        // a close that the focus change will no longer deliver.
        if (opened) {
            close();
        }
        super.onDetachedFromWindow();
    }

    private void close() {
        // The flag is cleared before the listener runs, so a later focus gain or detach sends no
        // second close event, and isOpened already reads false inside onSpinnerClosed.
        opened = false;
        if (listener != null) {
            listener.onSpinnerClosed(this);
        }
    }
}
