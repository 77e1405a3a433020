/*
 * Drives ColoringActivity under Robolectric through helpers from ColoringActivityTest, checking
 * the dropper, the picker dialog, the colour history and the tablet grid. The history is checked
 * in shared preferences and after reopening the screen. Each test opens a different picture index.
 * Views are found by id among shown views only, because several palette pages and grid cells hold
 * the same ids.
 */
package com.dalrelio.coloringcats;

import static com.dalrelio.coloringcats.ColoringActivityTest.open;
import static com.dalrelio.coloringcats.ColoringActivityTest.paletteColor;
import static com.dalrelio.coloringcats.ColoringActivityTest.pixel;
import static com.dalrelio.coloringcats.ColoringActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorToolsTest {

    private static int background(View view) {
        // Backgrounds set with setBackgroundColor are ColorDrawables.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    // The shown view with this id: the pages and grid cells all hold the tools, most of them hidden.
    private static View find(ColoringActivity activity, int id) {
        // Runs pending main-thread work first so fragments and layouts are in place.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> views = new ArrayList<View>();
        views.add(activity.getWindow().getDecorView());
        // A breadth-first walk from the decor view; the list grows while it is read.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view.getId() == id && view.isShown()) {
                return view;
            }
            for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        // Returns null when no shown view has the id.
        return null;
    }

    // Opens the picker, drags on its top gradient and closes it with the given button.
    private static int pick(ColoringActivity activity, int button) {
        find(activity, R.id.colorPickerButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker dialog is found by its fragment tag "tag".
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag")).getDialog();
        View top = dialog.findViewById(R.id.top);
        long now = SystemClock.uptimeMillis();
        // Touches halfway across the top edge of the top gradient.
        top.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, top.getWidth() / 2f, 0, 0));
        // Read before a button is pressed, so it is the dialog's colour whether or not OK follows.
        int picked = activity.getNewColorPalette();
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return picked;
    }

    private static void dropperTakesThePictureColor(ColoringActivity activity) {
        View view = activity.findViewById(R.id.coloringView);
        int first = activity.getColoring().getPaintColor();
        // A tap near the corner fills there with the starting paint colour.
        tap(view, 2, 2);
        assertEquals(first, pixel(activity, 2, 2));
        find(activity, R.id.colorDropperButton).performClick();
        // The armed dropper turns yellow, through markColorDropperActive.
        assertEquals(Color.YELLOW, background(find(activity, R.id.colorDropperButton)));
        assertNull(activity.getOldColorView().getDrawable());
        // The dropper takes the colour at the centre of the picture, which the assertion expects
        // to be white.
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals(Color.WHITE, activity.getColoring().getPaintColor());
        // The dropper disarms itself after one tap.
        assertEquals(Color.TRANSPARENT, background(find(activity, R.id.colorDropperButton)));
        tap(view, 2, 2);
        // The next tap fills with the dropped white.
        assertEquals(Color.WHITE, pixel(activity, 2, 2));
    }

    @Test
    public void dropperTakesTheColorOfTheNextTap() {
        dropperTakesThePictureColor(open(5).get());
    }

    @Test
    public void pickerSetsTheColorOnOkOnly() {
        ColoringActivity activity = open(6).get();
        int before = activity.getColoring().getPaintColor();
        // Cancel leaves the paint colour as it was.
        pick(activity, R.id.buttonCancelDialog);
        assertEquals(before, activity.getColoring().getPaintColor());
        int picked = pick(activity, R.id.buttonOkDialog);
        // The picked colour differs, so the next assertion shows that OK changed the colour.
        assertNotEquals(before, picked);
        assertEquals(picked, activity.getColoring().getPaintColor());
        assertEquals(picked, background(find(activity, R.id.colorPickerButton)));
        // OK also shows the colour on the picker button and at the front of the history.
        assertEquals(picked, background(find(activity, R.id.colorHist0)));
    }

    @Test
    public void historyKeepsTheNewestFirstAndSurvivesARestart() {
        ColoringActivity activity = open(7).get();
        // An empty history slot shows light grey.
        assertEquals(Color.LTGRAY, background(find(activity, R.id.colorHist0)));
        int first = pick(activity, R.id.buttonOkDialog);
        // History slot 0 is stored under the key "colorHist0".
        assertEquals(first, activity.getSharedPreferences(activity.getString(R.string.shared_pref_filekey),
                Context.MODE_PRIVATE).getInt("colorHist0", 0));
        ColoringActivity again = open(7).get();
        // The reopened screen reads the history back from preferences.
        assertEquals(first, background(find(again, R.id.colorHist0)));
        // Another palette colour is chosen first, so the history tap below must change the colour.
        again.setColorButton(again.findViewById(R.id.palettePager).findViewWithTag(paletteColor(0, 3)));
        find(again, R.id.colorHist0).performClick();
        assertEquals(first, again.getColoring().getPaintColor());
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void tabletGridHoldsEveryColorAndTheTools() {
        ColoringActivity activity = open(8).get();
        RecyclerView grid = activity.findViewById(R.id.rvPalette);
        assertEquals(20 + 1 + 6, grid.getAdapter().getItemCount());
        // The paint colour starts as the first colour of the first page.
        assertEquals(paletteColor(0, 0), activity.getColoring().getPaintColor());
        grid.findViewWithTag(paletteColor(3, 4)).performClick();
        assertEquals(paletteColor(3, 4), activity.getColoring().getPaintColor());
        dropperTakesThePictureColor(activity);
        int picked = pick(activity, R.id.buttonOkDialog);
        assertEquals(picked, activity.getColoring().getPaintColor());
        assertEquals(picked, background(find(activity, R.id.colorPickerButton)));
        grid.findViewWithTag(paletteColor(0, 1)).performClick();
        // After choosing another colour, the picked colour can be found by tag in the grid and
        // chosen again.
        grid.findViewWithTag(picked).performClick();
        assertEquals(picked, activity.getColoring().getPaintColor());
        grid.getAdapter().notifyDataSetChanged(); // every cell is bound again
        shadowOf(Looper.getMainLooper()).idle();
        // After every cell is bound again, the history view in the cell at position 21 still shows
        // the picked colour.
        assertEquals(picked, background(grid.findViewHolderForAdapterPosition(21).itemView.findViewById(R.id.colorHist)));
    }
}
