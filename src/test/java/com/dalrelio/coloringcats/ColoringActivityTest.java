/*
 * Robolectric tests that drive ColoringActivity: each opens the screen for one picture through the
 * "picI" Intent extra, feeds it synthetic taps, pinches and button clicks, and checks the result
 * by reading pixels of the coloring bitmap. The helpers are static because SelectionActivityTest
 * and StickerScreenActivityTest import them. Input is dispatched synchronously, but work the views
 * post runs only when a test idles the main looper, so tap() and open() idle before returning. The
 * fill tests assume a 300 x 300 picture, and screenshots go to target/, which must already exist
 * in the working directory.
 */
package com.dalrelio.coloringcats;

import static com.dalrelio.coloringcats.SelectionActivityTest.clickDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import com.braveren.coloringlib.ImageSaver;
import com.braveren.coloringlib.SelectionPaletteFragment;
import com.braveren.coloringlib.Sound;
import com.braveren.coloringlib.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * NATIVE graphics mode makes Bitmap and Canvas really render, so getPixel returns the drawn
 * colours rather than a blank default.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringActivityTest {

    /**
     * setup() takes the activity through create, start and resume and makes it visible. Idling the
     * main looper for a second then runs tasks posted with delays of up to a second, so the
     * picture is loaded before the caller reads any view.
     */
    static ActivityController<ColoringActivity> open(int picI) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColoringActivity.class).putExtra("picI", picI);
        ActivityController<ColoringActivity> controller = Robolectric.buildActivity(ColoringActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    /**
     * The root must already be laid out: a width or height of zero makes Bitmap.createBitmap throw
     * IllegalArgumentException. The file is target/<name>.png, and a missing target folder makes
     * FileOutputStream throw FileNotFoundException.
     */
    static void screenshot(View root, String name) throws Exception {
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * xy holds x, y pairs, one per pointer, with ids 0, 1, … in order, so (10, 20, 30, 40) gives
     * pointer 0 at (10, 20) and pointer 1 at (30, 40); an odd last value is dropped by the integer
     * division. Every event of one gesture must pass the same downTime, while the event time is
     * always now. The trailing zeros and ones are meta state, button state, x and y precision,
     * device id, edge flags, source and flags.
     */
    static void touch(View view, int action, long downTime, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Down and up share one point and one downTime, so the view sees a single short touch. Idling
     * afterwards lets the click the view posts run before the caller asserts.
     */
    static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, x, y);
        touch(view, MotionEvent.ACTION_UP, down, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Coordinates are in picture pixels, not view pixels, so they stay valid whatever the zoom.
     */
    static int pixel(ColoringActivity activity, int x, int y) {
        return activity.getColoring().getBitmap().getPixel(x, y);
    }

    /**
     * Index 0 of page 0 is also the paint colour a fresh screen starts with, as
     * pagedPaletteSelectsMarksAndPages checks.
     */
    static int paletteColor(int page, int i) {
        return SelectionPaletteFragment.getPageColors(RuntimeEnvironment.getApplication(), page)[i];
    }

    @Test
    public void tapFillsTheRegionAndZoomKeepsTapsOnThePixel() throws Exception {
        ColoringActivity activity = open(0).get();
        View view = activity.findViewById(R.id.coloringView);
        int red = paletteColor(0, 0);
        // picture 0 is a circle of radius 127 around (150, 150) in 300 x 300
        tap(view, view.getWidth() - 0.5f, view.getHeight() - 0.5f);
        assertEquals(red, pixel(activity, 299, 299));
        assertEquals(red, pixel(activity, 0, 0));
        assertEquals(Color.WHITE, pixel(activity, 150, 150));
        assertEquals(Color.BLACK, pixel(activity, 150, 23));
        screenshot(activity.getWindow().getDecorView(), "coloring");
        // Revert undoes that fill, so the later check at (10, 10) starts from white.
        activity.findViewById(R.id.revertButton).performClick();
        assertEquals(Color.WHITE, pixel(activity, 10, 10));

        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no double tap
        long down = SystemClock.uptimeMillis();
        // a pinch from 70 to 300 pixels around the middle
        touch(view, MotionEvent.ACTION_DOWN, down, cx - 70, cy - 70);
        // The pointer index 1, shifted into the action bits, marks the second finger as the one
        // going down. Both pointers must be listed in every event from here until the pointer-up.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, cx - 70, cy - 70, cx + 70, cy + 70);
        // The loop sends 24 moves (d = 70, 80, …, 300), so the fingers' spread grows by 300 / 70,
        // about 4.3 times. The assertion only asks for a zoom above 1.5, which leaves room for any
        // limit the view places on zoom.
        for (int d = 70; d <= 300; d += 10) {
            touch(view, MotionEvent.ACTION_MOVE, down, cx - d, cy - d, cx + d, cy + d);
        }
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, cx - 300, cy - 300, cx + 300, cy + 300);
        touch(view, MotionEvent.ACTION_UP, down, cx - 300, cy - 300);
        assertTrue(((TouchImageView) view).getCurrentZoom() > 1.5f);
        // zoomed in on the middle, the same spot of the view lands inside the circle
        tap(view, view.getWidth() * 0.15f, view.getHeight() * 0.15f);
        // The tap filled the inside of the circle, while the outside, reverted earlier, is still
        // white. That shows the tap was mapped through the zoom rather than read as plain view
        // coordinates.
        assertEquals(red, pixel(activity, 150, 150));
        assertEquals(Color.WHITE, pixel(activity, 10, 10));
    }

    @Test
    public void undoResetBackAndLeavingSavesThePicture() {
        ActivityController<ColoringActivity> controller = open(1);
        ColoringActivity activity = controller.get();
        View view = activity.findViewById(R.id.coloringView);
        // Two fills, the middle and then the corner; a single revert undoes only the later one.
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        tap(view, 5, 5);
        activity.findViewById(R.id.revertButton).performClick();
        assertEquals(Color.WHITE, pixel(activity, 2, 2));
        assertEquals(paletteColor(0, 0), pixel(activity, 150, 150));

        // Reset asks for confirmation first: the negative button keeps the colours, and only the
        // positive one clears them and shows the toast.
        activity.findViewById(R.id.cleanButton).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(paletteColor(0, 0), pixel(activity, 150, 150));
        activity.findViewById(R.id.cleanButton).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.WHITE, pixel(activity, 150, 150));
        assertEquals(activity.getString(R.string.reset_done_message), ShadowToast.getTextOfLatestToast());

        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        activity.findViewById(R.id.goBackButton).performClick();
        assertTrue(activity.isFinishing());
        // Finishing alone does not run the lifecycle in Robolectric, so the controller is driven
        // to destroy before the saved files are read.
        controller.pause().stop().destroy();
        Bitmap thumbnail = new ImageSaver(activity).setFileName("pic_1m.png").setDirectoryName("bitmaps").load();
        // The thumbnail is half the 300-pixel picture, so its (75, 75) matches picture pixel (150,
        // 150).
        assertEquals(150, thumbnail.getWidth());
        assertEquals(paletteColor(0, 0), thumbnail.getPixel(75, 75));
        // A new screen for picture 1 loads the saved colours instead of a blank page.
        assertEquals(paletteColor(0, 0), pixel(open(1).get(), 150, 150));
    }

    @Test
    public void shareSendsThePictureThroughTheFileProvider() {
        ColoringActivity activity = open(2).get();
        activity.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content://com.dalrelio.coloringcats.fileprovider/images/Coloring.png",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(new File(activity.getCacheDir(), "images/Coloring.png").length() > 0);
    }

    @Test
    public void buttonsPlayTheClickSound() throws Exception {
        ColoringActivity activity = open(4).get();
        // The pool sits in a static field, so Field.get takes null. The field must already hold a
        // pool once the screen is open, or shadowOf receives null.
        Field pool = Sound.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(null));
        assertFalse(sounds.wasResourcePlayed(R.raw.click));
        activity.findViewById(R.id.revertButton).performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.click));
    }

    @Test
    public void pagedPaletteSelectsMarksAndPages() {
        ColoringActivity activity = open(3).get();
        ViewPager pager = activity.findViewById(R.id.palettePager);
        View prev = activity.findViewById(R.id.prevButton);
        View next = activity.findViewById(R.id.nextButton);
        // A fresh screen paints with the first colour of page 0, and that colour's button carries
        // the selection mark as its drawable.
        assertEquals(paletteColor(0, 0), activity.getColoring().getPaintColor());
        ImageButton first = (ImageButton) activity.getOldColorView();
        assertNotNull(first.getDrawable());
        assertEquals(View.GONE, prev.getVisibility());

        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, prev.getVisibility());
        // The palette buttons are tagged with their colour as an Integer, so findViewWithTag finds
        // the third colour of page 1 by value.
        ImageButton green = pager.findViewWithTag(paletteColor(1, 2));
        green.performClick();
        assertEquals(paletteColor(1, 2), activity.getColoring().getPaintColor());
        assertNotNull(green.getDrawable());
        // Selecting a colour moves the mark: the new button gets the drawable and the old one
        // loses it.
        assertNull(first.getDrawable());

        for (int i = 0; i < 5; i++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Five clicks from page 1 would pass page 4, but the pager stays on page 4, the last one,
        // where next is hidden.
        assertEquals(4, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        View view = activity.findViewById(R.id.coloringView);
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        // A tap on the picture brings the palette back to page 1, the page that holds the selected
        // paint colour.
        assertEquals(1, pager.getCurrentItem());
    }
}
