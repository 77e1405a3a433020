/*
 * Holds one HSV colour per view and turns touches into colour changes. A touch writes hue and
 * saturation, or only value on a brightness view, into hsv and calls changed(), which redraws and
 * copies hue and saturation into the linked brightness view before running that view's changed().
 * As a result, the linked view's listener always hears of a change before this view's own
 * listener, and setColor keeps the same order. onDraw reads hsv both to paint the gradient and to
 * place the marker circle.
 */
package com.braveren.coloringlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// A colour gradient to pick from by touch. On its own it picks hue (across) and saturation (down);
// the view handed to setBrightnessGradientView picks the brightness of that colour instead.
public class GradientView extends View {

    /**
     * Called with the view whose colour changed and that colour as an ARGB int.
     */
    public interface OnColorChangedListener {
        void onColorChanged(GradientView gradientView, int color);
    }

    /**
     * Seven stops with red at both ends, so hue 0 and hue 360 draw the same colour. With null
     * positions, LinearGradient spaces them evenly, one every 60 degrees.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED};

    /**
     * Hue runs 0..360 and saturation and value run 0..1; a new view starts at full red.
     */
    private final float[] hsv = {0f, 1f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GradientView brightnessView;
    /**
     * Set only through another view's setBrightnessGradientView; it switches both the touch
     * mapping and the drawing.
     */
    private boolean brightness;
    private OnColorChangedListener listener;

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBrightnessGradientView(GradientView brightnessView) {
        this.brightnessView = brightnessView;
        brightnessView.brightness = true;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    // Sets this view, and the brightness view it drives, to one colour and reports it.
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
        if (brightnessView != null) {
            // The brightness view reports through its own listener before this view reports below.
            brightnessView.setColor(color);
        }
        report(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch position becomes a fraction clamped to 0..1, so a drag past an edge stays at
        // that edge. For example, x = 120 on a 360-wide view gives 1/3, which is hue 120.
        float x = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        float y = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        if (brightness) {
            hsv[2] = x;
        } else {
            hsv[0] = x * 360f;
            // The top edge gives saturation 1 and the bottom edge gives 0.
            hsv[1] = 1f - y;
        }
        changed();
        return true;
    }

    private void changed() {
        invalidate();
        if (brightnessView != null) {
            // Value is not copied, so the brightness view keeps its own value.
            brightnessView.hsv[0] = hsv[0];
            brightnessView.hsv[1] = hsv[1];
            brightnessView.changed();
        }
        report(Color.HSVToColor(hsv));
    }

    private void report(int color) {
        if (listener != null) {
            listener.onColorChanged(this, color);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setStyle(Paint.Style.FILL);
        if (brightness) {
            // The right end of the strip is the current hue and saturation at full value.
            int full = Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f});
            paint.setShader(new LinearGradient(0, 0, w, 0, Color.BLACK, full, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, paint);
        } else {
            paint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, paint);
            // The transparent-to-white overlay whitens the hues toward the bottom, matching
            // saturation falling to 0 there.
            paint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, paint);
        }
        // The shader is cleared so the marker is stroked in plain black.
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(Color.BLACK);
        float markX = brightness ? hsv[2] * w : hsv[0] / 360f * w;
        float markY = brightness ? h / 2f : (1f - hsv[1]) * h;
        // The radius is 16 px, or half the height on views shorter than 32 px.
        canvas.drawCircle(markX, markY, Math.min(h / 2f, 16f), paint);
    }
}
