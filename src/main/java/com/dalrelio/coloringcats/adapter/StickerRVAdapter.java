/*
 * Binds each asset name to one image row, decoding the bitmap on each bind. A tap plays the click
 * sound and adds a new sticker wrapping that row's bitmap to the shared StickerView.
 */
package com.dalrelio.coloringcats.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braveren.coloringlib.Sound;
import com.dalrelio.coloringcats.R;
import com.dalrelio.coloringcats.util.Common;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;

import java.util.ArrayList;

// The list of stickers; tapping one puts it onto the sticker view.
public class StickerRVAdapter extends RecyclerView.Adapter<StickerRVAdapter.ViewHolder> {

    private final ArrayList<String> stickers;
    private final StickerView stickerView;

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            // The root of the sticker_item layout must be an ImageView.
            imageView = (ImageView) itemView;
        }
    }

    public StickerRVAdapter(ArrayList<String> stickers, StickerView stickerView) {
        this.stickers = stickers;
        this.stickerView = stickerView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Common appends ".png", so the list holds names without the extension.
        final Bitmap bitmap = Common.loadBitmapImageFromAsset(holder.itemView.getContext(), stickers.get(position));
        holder.imageView.setImageBitmap(bitmap);
        // The listener is replaced on each bind, so a recycled row adds the bitmap it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sound.playSound("click");
                // Each tap adds a separate sticker, and all of them share the row's bitmap.
                stickerView.addSticker(new DrawableSticker(new BitmapDrawable(v.getResources(), bitmap)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }
}
