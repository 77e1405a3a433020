/*
 * Each page is built from the position, last flag and layout id stored in its arguments by
 * newInstance. onCreateView inflates the layout, adds one square button per page colour to the
 * view with id paletteColors, and on the last page shows paletteTools and fills the history
 * buttons from shared preferences. Ids and arrays are looked up by name, so the app must define
 * them. Colour clicks go to the host activity, which must be a SelectionPalette. The getters
 * return null before onCreateView runs; the tool getters also return null on pages other than the
 * last.
 */
package com.braveren.coloringlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

// One page of the paged palette: the colours of the page, and on the last page the colour picker,
// the colour dropper and the colour history.
public class SelectionPaletteFragment extends Fragment {

    private ImageButton firstColorButton;
    private ImageButton colorPickerButton;
    private ImageButton colorDropperButton;
    /**
     * Filled only on the last page; saveColorToHist reads and writes these buttons.
     */
    private final ImageButton[] colorHistButtons = new ImageButton[SelectionPalette.COLOR_HIST_NUMBER];

    public static SelectionPaletteFragment newInstance(int position, boolean last, int layoutId) {
        SelectionPaletteFragment fragment = new SelectionPaletteFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("last", last);
        args.putInt("layoutId", layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    // The colours of a palette page: the app's integer-array palette_<position>, if it has one.
    public static int[] getPageColors(Context context, int position) {
        int arrayId = getResId(context, "palette_" + position, "array");
        // getIdentifier returns 0 when no such array exists, which gives an empty page.
        return arrayId == 0 ? new int[0] : context.getResources().getIntArray(arrayId);
    }

    private static int getResId(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        Context context = requireActivity();
        View root = inflater.inflate(args.getInt("layoutId"), container, false);
        LinearLayout colors = root.findViewById(getResId(context, "paletteColors", "id"));
        // This is 36 dp in pixels. For example, at density 2 the size is 72 and the margin is 8 on
        // each side.
        int size = Math.round(36 * getResources().getDisplayMetrics().density);
        // Reset because the view can be created again for the same fragment.
        firstColorButton = null;
        for (int color : getPageColors(context, args.getInt("position"))) {
            ImageButton button = new ImageButton(context);
            // The tag holds the colour, so buttons can be found by colour with findViewWithTag.
            button.setTag(color);
            button.setBackgroundColor(color);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SelectionPalette) requireActivity()).setColorButton(v);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 9, 0, size / 9, 0);
            colors.addView(button, params);
            if (firstColorButton == null) {
                firstColorButton = button;
            }
        }
        if (args.getBoolean("last")) {
            root.findViewById(getResId(context, "paletteTools", "id")).setVisibility(View.VISIBLE);
            colorPickerButton = root.findViewById(getResId(context, "colorPickerButton", "id"));
            colorDropperButton = root.findViewById(getResId(context, "colorDropperButton", "id"));
            SharedPreferences prefs = getPrefs();
            for (int i = 0; i < SelectionPalette.COLOR_HIST_NUMBER; i++) {
                colorHistButtons[i] = root.findViewById(getResId(context, "colorHist" + i, "id"));
                // Slots never saved show light grey.
                int color = prefs.getInt(SelectionPalette.getColorHistKey(i), Color.LTGRAY);
                colorHistButtons[i].setTag(color);
                colorHistButtons[i].setBackgroundColor(color);
            }
        }
        return root;
    }

    public ImageButton getFirstColorButton() {
        return firstColorButton;
    }

    public ImageButton getColorPickerButton() {
        return colorPickerButton;
    }

    public ImageButton getColorDropperButton() {
        return colorDropperButton;
    }

    // Pushes the colour onto the front of the history and drops the oldest, as the grid does.
    public void saveColorToHist(int color) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // Walks from the end so each slot copies its neighbour before that neighbour is
        // overwritten. With slots [a, b, c] and new colour x, the result is [x, a, b] and c is
        // dropped. It reads the button tags, so it only works after onCreateView on the last page.
        for (int i = SelectionPalette.COLOR_HIST_NUMBER - 1; i >= 0; i--) {
            int value = i == 0 ? color : (int) colorHistButtons[i - 1].getTag();
            colorHistButtons[i].setTag(value);
            colorHistButtons[i].setBackgroundColor(value);
            editor.putInt(SelectionPalette.getColorHistKey(i), value);
        }
        // apply writes to storage in the background without waiting.
        editor.apply();
    }

    private SharedPreferences getPrefs() {
        return requireActivity().getSharedPreferences(getString(R.string.shared_pref_filekey), Context.MODE_PRIVATE);
    }
}
