/*
 * The colouring screen. It sets the layout, takes the picture index from the intent (0 when the
 * extra is missing), gives the colouring view and click sound to the base class and loads the
 * image. It then builds the palette as a grid or as pages, depending on which one the inflated
 * layout holds. The overrides tell the base class how many pages exist and how to mark the active
 * colour button and the dropper.
 */
package com.dalrelio.coloringcats;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.braveren.coloringlib.ColoringActivityLib;
import com.braveren.coloringlib.SelectionPaletteFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColoringActivity extends ColoringActivityLib {

    /**
     * Pages 0..4 are read as the arrays palette_0 to palette_4.
     */
    private static final int PALETTE_PAGES = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coloring);
        picI = getIntent().getIntExtra("picI", 0);
        setColoringView(findViewById(R.id.coloringView));
        setSound(new ArrayList<String>(Collections.singletonList("click")));
        loadImage();
        // the tablet layout holds the palette grid, the phone layout the paged palette
        RecyclerView rvPalette = findViewById(R.id.rvPalette);
        if (rvPalette != null) {
            setResourcesRecyclerView(rvPalette, R.layout.dialog_color_picker, R.layout.palette_rv_item);
            // All page colours are flattened into one list in page order.
            List<Integer> colors = new ArrayList<Integer>();
            for (int i = 0; i < PALETTE_PAGES; i++) {
                for (int color : SelectionPaletteFragment.getPageColors(this, i)) {
                    colors.add(color);
                }
            }
            initRV(coloring, colors, colors.size());
        } else {
            // The phone layout supplies the buttons that step through the pages.
            prevButton = findViewById(R.id.prevButton);
            nextButton = findViewById(R.id.nextButton);
            setResources(findViewById(R.id.palettePager), R.layout.dialog_color_picker, R.layout.palette_page);
            initPalettePager(coloring, prevButton, nextButton);
        }
    }

    @Override
    protected int getPalettePagesCount() {
        return PALETTE_PAGES;
    }

    @Override
    protected void markColorButtonActive(View view) {
        ((ImageButton) view).setImageResource(R.drawable.color_mark);
    }

    @Override
    protected void markColorButtonInactive(View view) {
        ((ImageButton) view).setImageDrawable(null);
    }

    @Override
    protected void markColorDropperActive(View colorDropper) {
        colorDropper.setBackgroundColor(Color.YELLOW);
    }

    @Override
    protected void markColorDropperInactive(View colorDropper) {
        colorDropper.setBackgroundColor(Color.TRANSPARENT);
    }

    public void openStickers(View v) {
        playSound(0);
        Intent stickerScreen = new Intent(this, StickerScreenActivity.class);
        // The sticker screen gets the same picture index.
        stickerScreen.putExtra("picI", picI);
        startActivity(stickerScreen);
    }
}
