// Small working replacement of the sticker library's StickerView, written from this app's calls:
// a FrameLayout that draws stickers over its child (the picture), lets them be dragged, and deletes
// the selected one through the icon on its corner.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    private final List<DrawableSticker> stickers = new ArrayList<DrawableSticker>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private DrawableSticker selected;
    private boolean showIcons;
    private boolean locked = true;
    private boolean constrained;
    private float lastX;
    private float lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconRadius = 12 * getResources().getDisplayMetrics().density;
    }

    // The selected sticker gets a delete icon on its top left corner.
    public void configDefaultIcons() {
        // Only a delete icon is drawn and handled in this stub. The library's default set also
        // adds zoom and flip icons.
        showIcons = true;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    // Keeps the stickers inside the view.
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public StickerView addSticker(DrawableSticker sticker) {
        float size = Math.min(getWidth(), getHeight()) / 3f;
        float height = size * sticker.drawable.getIntrinsicHeight() / sticker.drawable.getIntrinsicWidth();
        float shift = size / 4 * (stickers.size() % 4);
        sticker.bounds.set(0, 0, size, height);
        sticker.bounds.offsetTo((getWidth() - size) / 2 + shift, (getHeight() - height) / 2 + shift);
        stickers.add(sticker);
        selected = sticker;
        moveSelected(0, 0);
        return this;
    }

    // The picture with its stickers as drawn, without the icons.
    public Bitmap createBitmap() {
        DrawableSticker wasSelected = selected;
        selected = null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        selected = wasSelected;
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (DrawableSticker sticker : stickers) {
            sticker.drawable.setBounds(Math.round(sticker.bounds.left), Math.round(sticker.bounds.top),
                    Math.round(sticker.bounds.right), Math.round(sticker.bounds.bottom));
            sticker.drawable.draw(canvas);
        }
        if (selected != null && showIcons) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(Color.GRAY);
            canvas.drawRect(selected.bounds, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(selected.bounds.left, selected.bounds.top, iconRadius, paint);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(3);
            float arm = iconRadius / 2;
            canvas.drawLine(selected.bounds.left - arm, selected.bounds.top - arm,
                    selected.bounds.left + arm, selected.bounds.top + arm, paint);
            canvas.drawLine(selected.bounds.left - arm, selected.bounds.top + arm,
                    selected.bounds.left + arm, selected.bounds.top - arm, paint);
        }
    }

    // The stickers take every touch: the picture below them stays as it is.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (selected != null && showIcons
                        && Math.hypot(x - selected.bounds.left, y - selected.bounds.top) <= iconRadius) {
                    stickers.remove(selected);
                    selected = null;
                } else {
                    selected = null;
                    for (DrawableSticker sticker : stickers) {
                        if (sticker.bounds.contains(x, y)) {
                            selected = sticker;
                        }
                    }
                }
                break;
            // Moves here only shift the selected sticker. Unlike the library, a second finger
            // cannot zoom or rotate it.
            case MotionEvent.ACTION_MOVE:
                if (!locked && selected != null) {
                    moveSelected(x - lastX, y - lastY);
                }
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void moveSelected(float dx, float dy) {
        selected.bounds.offset(dx, dy);
        if (constrained) {
            selected.bounds.offsetTo(
                    Math.max(0, Math.min(selected.bounds.left, getWidth() - selected.bounds.width())),
                    Math.max(0, Math.min(selected.bounds.top, getHeight() - selected.bounds.height())));
        }
        invalidate();
    }
}
