/*
 * Shows its drawable through an image matrix. onSizeChanged computes a fit-and-centre matrix for
 * the view's size, and the pinch listener scales a working copy of it while keeping the running
 * zoom between 1 (fitted) and maxZoom. Every touch goes only to the scale detector, so one-finger
 * drags do not pan.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted to the view that the user zooms with two fingers, from its fitted size up to
 * the maximum zoom.
 */
public class EvrotiaZoom extends ImageView {
    private final Matrix fitMatrix = new Matrix();
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * At the default of 1 no zoom is possible until setMaxZoom raises it.
     */
    private float maxZoom = 1f;
    private float zoom = 1f;

    public EvrotiaZoom(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable drawable = getDrawable();
        // A drawable must be set before the view is sized; CENTER keeps the aspect ratio and
        // centres the image.
        fitMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        matrix.set(fitMatrix);
        // Any resize resets the view to the fitted image.
        zoom = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The step is clamped so that zoom stays in [1, maxZoom]. With zoom 2 and maxZoom 3, a
            // detector factor of 2 becomes 1.5 (zoom 3), and a factor of 0.2 becomes 0.5 (zoom 1).
            float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), maxZoom / zoom));
            zoom *= factor;
            // Back at 1, the matrix is replaced by the fitted one instead of being scaled, so the
            // image is centred again whatever the earlier focus points were.
            if (zoom <= 1f) {
                zoom = 1f;
                matrix.set(fitMatrix);
            } else {
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            }
            setImageMatrix(matrix);
            return true;
        }
    }
}
