/*
 * Turns raw touch events into timed samples for a subclass. A down event starts a stroke with
 * addPoint. A move replays its batched history and then its current position through handleSample.
 * An up event sends one last sample, and then finish calls flush. Times are milliseconds counted
 * from the gesture's down event.
 */
package com.rentalin.sadwallpapers.drawing;

import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

public abstract class TouchResampler {
    public void handleEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Because time is relative to the down event, the down sample has t of 0 and later samples
        // count up from there.
        long t = event.getEventTime() - event.getDownTime();
        
        // On API Level 8 and up, use getActionMasked() instead for multi-touch
        int action = (Build.VERSION.SDK_INT >= 8) ? event.getActionMasked() : (event.getAction() & MotionEvent.ACTION_MASK);
        // Only down, move and up are handled; any other action, such as a second pointer, makes no
        // call.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            	Log.d("TouchResampler", "ACTION_DOWN");
                onDown(x, y, t);
                break;

            case MotionEvent.ACTION_MOVE:
            	Log.d("TouchResampler", "ACTION_MOVE");
                // replay the batched historical samples before the current one
                for (int i = 0; i < event.getHistorySize(); ++i) {
                	handleSample(event.getHistoricalX(i), event.getHistoricalY(i),
                            event.getHistoricalEventTime(i) - event.getDownTime(), true);
                }

                // The current position goes last so samples reach the subclass in time order.
                handleSample(x, y, t, true);
                break;

            case MotionEvent.ACTION_UP:
            	Log.d("TouchResampler", "ACTION_UP");
                // The lifting sample is marked not predicted, and it must come before finish so it
                // is added before the flush.
                handleSample(x, y, t, false);
                finish();
                break;
        }
    }

    // abstract methods to implement

    protected abstract void flush();

    protected abstract void addPoint(float x, float y);

    protected abstract void addPrediction(float x, float y, float t);

    // methods to optionally override

    public boolean predict(float distance, float[] xyv) {
        return false;
    }

    protected void onDown(float x, float y, long t) {
        addPoint(x, y);
    }

    protected void handleSample(float x, float y, long t, boolean predicted) {
        addPrediction(x, y, t);
    }

    protected void finish() {
        flush();
    }
}
