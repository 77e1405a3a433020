package com.braveren.coloringlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

// An ImageView that stretches its image over the whole view at zoom 1, zooms with a two-finger
// pinch up to the maximum zoom and pans with one finger while zoomed.
public class TouchImageView extends AppCompatImageView {

    private float maxZoom = 3f;
    private float zoom = 1f;
    // left and top of the visible part, in pixels of the zoomed image
    private float offsetX;
    private float offsetY;
    private float lastX;
    private float lastY;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                // the point under the fingers' focus stays where it is
                offsetX = (offsetX + detector.getFocusX()) * newZoom / zoom - detector.getFocusX();
                offsetY = (offsetY + detector.getFocusY()) * newZoom / zoom - detector.getFocusY();
                zoom = newZoom;
                updateMatrix();
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public float getCurrentZoom() {
        return zoom;
    }

    // The visible part of the image, relative to the whole image (0..1).
    public RectF getZoomedRect() {
        float width = getWidth() * zoom;
        float height = getHeight() * zoom;
        return new RectF(offsetX / width, offsetY / height,
                (offsetX + getWidth()) / width, (offsetY + getHeight()) / height);
    }

    // Pinch and pan are handled here, before an OnTouchListener, which still gets every event.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    offsetX -= event.getX() - lastX;
                    offsetY -= event.getY() - lastY;
                    updateMatrix();
                }
                // fall through
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
        }
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        offsetX = Math.max(0, Math.min(offsetX, getWidth() * (zoom - 1)));
        offsetY = Math.max(0, Math.min(offsetY, getHeight() * (zoom - 1)));
        Matrix matrix = new Matrix();
        matrix.setScale(getWidth() * zoom / drawable.getIntrinsicWidth(),
                getHeight() * zoom / drawable.getIntrinsicHeight());
        matrix.postTranslate(-offsetX, -offsetY);
        setImageMatrix(matrix);
    }
}
