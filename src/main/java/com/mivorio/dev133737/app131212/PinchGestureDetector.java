/*
 * Tracks the two-finger geometry of a pinch. update() keeps a copy of the latest event and
 * compares its first two pointers with those of startEvent. From them it derives span vectors, the
 * midpoint focus, elapsed time and pressure sums. Span lengths are computed lazily after each
 * update, with -1 marking a value not yet computed. reset() recycles both stored events and clears
 * the active and in-progress flags. startEvent must already be set before update() is called, and
 * both events need at least two pointers.
 */
package com.mivorio.dev133737.app131212;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class PinchGestureDetector {

    PinchListener listener;

    Context context;
    boolean inProgress;

    MotionEvent startEvent;
    boolean active;

    float prevX, prevY;
    float prevScale;
    float focusX;
    float focusY;
    float edgeSlop;
    private float startSpanX;
    private float startSpanY;
    private float spanX;
    private float spanY;
    private float startSpanLength;
    private float spanLength;
    private MotionEvent lastEvent;

    long timeDelta;

    float pressureSum;

    float startPressureSum;

    public PinchGestureDetector(Context context, PinchListener listener) {
        ViewConfiguration configuration = ViewConfiguration.get(context);

        this.context = context;

        this.listener = listener;

        // Edge slop in pixels, already scaled for screen density.
        this.edgeSlop = configuration.getScaledEdgeSlop();
    }

    static float getEventSpanX(MotionEvent motionEvent) {
        // Second pointer's x shifted by the first pointer's view-minus-raw difference; for
        // example, getX 10, getRawX 110 and getX(1) 50 give -50.
        return motionEvent.getX() - motionEvent.getRawX() + motionEvent.getX(1);
    }

    static float getEventSpanY(MotionEvent motionEvent) {
        return motionEvent.getY() - motionEvent.getRawY() + motionEvent.getY(1);
    }

    final void reset() {
        if (this.startEvent != null) {
            // Recycling returns the events to the system pool, so neither may be used after reset.
            this.startEvent.recycle();
            this.startEvent = null;
        }
        if (this.lastEvent != null) {
            this.lastEvent.recycle();
            this.lastEvent = null;
        }
        this.active = false;
        this.inProgress = false;
    }

    public final float getSpanLength() {
        // update() sets this to -1, so the square root runs at most once per update; for example,
        // a span of (3, 4) gives 5.
        if (this.spanLength == -1.0f) {
            this.spanLength = (float) Math.sqrt((this.spanX * this.spanX) + (this.spanY * this.spanY));
        }
        return this.spanLength;
    }

    public final float getStartSpanLength() {
        if (this.startSpanLength == -1.0f) {
            this.startSpanLength = (float) Math.sqrt(this.startSpanX * this.startSpanX + this.startSpanY * this.startSpanY);
        }
        return this.startSpanLength;
    }

    final void update(MotionEvent motionEvent) {
        if (this.lastEvent != null) {
            this.lastEvent.recycle();
        }
        // A copy is kept because the system may reuse the passed event after dispatch.
        this.lastEvent = MotionEvent.obtain(motionEvent);
        this.spanLength = -1.0f;
        this.startSpanLength = -1.0f;
        this.prevScale = -1.0f;
        MotionEvent start = this.startEvent;
        float fStart0x = start.getX(0);
        float fStart0y = start.getY(0);
        float fStart1x = start.getX(1);
        float fStart1y = start.getY(1);
        float f1x0 = motionEvent.getX(0);
        float f1y0 = motionEvent.getY(0);
        float f1x1 = motionEvent.getX(1);
        float f1y1 = motionEvent.getY(1);
        float fdx = f1x1 - f1x0;
        float fdy = f1y1 - f1y0;
        this.startSpanX = fStart1x - fStart0x;
        this.startSpanY = fStart1y - fStart0y;
        this.spanX = fdx;
        this.spanY = fdy;
        // The focus is the midpoint of the two pointers; for example, x values of 100 and 300 give
        // focusX 200.
        this.focusX = (fdx * 0.5f) + f1x0;
        this.focusY = (fdy * 0.5f) + f1y0;
        // Milliseconds since the pinch's start event.
        this.timeDelta = motionEvent.getEventTime() - start.getEventTime();
        this.pressureSum = motionEvent.getPressure(0) + motionEvent.getPressure(1);
        this.startPressureSum = start.getPressure(0) + start.getPressure(1);
    }
}
