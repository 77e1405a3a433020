// Part of the small working replacement of the sticker library (see StickerView): a sticker drawn
// from a Drawable, with its place on the StickerView.
package com.xiaopo.flying.sticker;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class DrawableSticker {

    final Drawable drawable;
    final RectF bounds = new RectF();

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }
}
