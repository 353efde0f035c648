/*
 * Handles gestures for an InnEpubViewer_ImageView by reading and changing its shared
 * displayMatrix. Double taps post a scale around the tap point, correct the matrix and apply it to
 * the view, while presses record touch state. Each decision first asks
 * InnEpubViewer_ImageView.isSameMatrix about the current matrix.
 */
package com.welvador.abookalib;

import android.graphics.PointF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

final class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
    final InnEpubViewer_ImageView imageView;
    /**
     * Position of the last first-finger press, set in onDown.
     */
    private final PointF downPoint = new PointF();
    /**
     * Set when a second pointer goes down and cleared on each new first press.
     */
    private boolean multiTouch = false;
    private boolean zoomed = false;

    ImageGestureListener(final InnEpubViewer_ImageView imageView) {
        this.imageView = imageView;
    }

    public final boolean onDoubleTap(final MotionEvent event) {

        final boolean zoomed = InnEpubViewer_ImageView.isSameMatrix(imageView, this.imageView.displayMatrix);
        if (!zoomed) {
            this.imageView.displayMatrix.postScale(0.0F, 0.0F, event.getX(), event.getY());
            // adjustMatrixOf runs before setImageMatrix in both branches, so the view receives the
            // corrected matrix rather than the raw scaled one.
            InnEpubViewer_ImageView.adjustMatrixOf(imageView, this.imageView.displayMatrix);
            this.imageView.setImageMatrix(this.imageView.displayMatrix);
        } else {
            Toast.makeText(this.imageView.getContext(), "확대 되었습니다.", Toast.LENGTH_LONG).show();
            // Scales threefold centred on the tap coordinates, so the tapped point stays under the
            // finger.
            this.imageView.displayMatrix.postScale(3.0F, 3.0F, event.getX(), event.getY());
            InnEpubViewer_ImageView.adjustMatrixOf(imageView, this.imageView.displayMatrix);
            this.imageView.setImageMatrix(this.imageView.displayMatrix);
        }
        return true;
    }

    public final boolean onDoubleTapEvent(final MotionEvent e) {
        // Returning true consumes every event of the double-tap sequence.
        return true;
    }

    public final boolean onDown(final MotionEvent event) {
        // Masking with ACTION_MASK drops the pointer index bits, so any second finger matches
        // ACTION_POINTER_DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_POINTER_DOWN:
            multiTouch = true;
            break;

        case MotionEvent.ACTION_DOWN:
            if (InnEpubViewer_ImageView.isSameMatrix(imageView, this.imageView.displayMatrix)) {
                zoomed = true;
            } else {
                zoomed = false;
            }
            multiTouch = false;
            downPoint.set(event.getX(), event.getY());
        }
        // True is needed so GestureDetector keeps tracking the gesture and can later report taps
        // and flings.
        return true;
    }

    public final boolean onFling(final MotionEvent downEvent, final MotionEvent moveEvent, final float velocityX, final float velocityY) {
        if (InnEpubViewer_ImageView.debugLog) {
            Log.i("inno", "onFiling RIGHT -> LEFT, downEvent(" + downEvent.getX() + ", " + downEvent.getY() + "), downEvent(" + downEvent.getX() + ", "
                    + downEvent.getY() + ")");
        }

        final boolean zoomed = InnEpubViewer_ImageView.isSameMatrix(imageView, this.imageView.displayMatrix);
        if (zoomed) {
            final boolean wasMultiTouch = multiTouch;
        }
        return true;
    }

    public final boolean onSingleTapConfirmed(final MotionEvent event) {
        InnEpubViewer_ImageView.isSameMatrix(imageView, this.imageView.displayMatrix);
        return true;
    }
}
