/*
 * Robolectric tests of StickerScreenActivity, reached the way a user reaches it: picture 9 is
 * coloured on ColoringActivity, whose stickers button sends the intent that builds the sticker
 * screen. The tests add stickers from the list, drag one, delete one with its corner icon, save a
 * JPEG or share a PNG depending on the storage permission, and check how FileUtil.getNewFile picks
 * unused names. Sticker positions are computed with the same arithmetic StickerView.addSticker
 * uses.
 */
package com.dalrelio.coloringcats;

import static com.dalrelio.coloringcats.ColoringActivityTest.open;
import static com.dalrelio.coloringcats.ColoringActivityTest.paletteColor;
import static com.dalrelio.coloringcats.ColoringActivityTest.screenshot;
import static com.dalrelio.coloringcats.ColoringActivityTest.tap;
import static com.dalrelio.coloringcats.ColoringActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrelio.coloringcats.util.FileUtil;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerScreenActivityTest {

    // Colours the outside of picture 9, then opens the sticker screen with the stickers button.
    private static StickerScreenActivity openStickers() {
        ActivityController<ColoringActivity> coloring = open(9);
        // Tapping (2, 2) fills the outside of the picture with the first palette colour, which the
        // first test later finds at (5, 5) of the sticker screen.
        tap(coloring.get().findViewById(R.id.coloringView), 2, 2);
        coloring.get().findViewById(R.id.openStickersButton).performClick();
        Intent intent = shadowOf(coloring.get()).getNextStartedActivity();
        assertEquals(9, intent.getIntExtra("picI", -1));
        // The coloring screen is paused and stopped before the next one is built, in the order of
        // a real switch between activities.
        coloring.pause().stop();
        StickerScreenActivity activity = Robolectric.buildActivity(StickerScreenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Dialog saveOrShare(StickerScreenActivity activity) {
        activity.findViewById(R.id.saveShareButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both buttons sit in one dialog, which must show a preview of the picture before the
        // caller presses either one.
        assertNotNull(((ImageView) dialog.findViewById(R.id.imageView)).getDrawable());
        return dialog;
    }

    @Test
    public void stickersGoOntoThePictureMoveAndGo() throws Exception {
        StickerScreenActivity activity = openStickers();
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        RecyclerView list = activity.findViewById(R.id.rvHorizontalList);
        assertEquals(39, list.getAdapter().getItemCount());
        assertEquals(paletteColor(0, 0), stickers.createBitmap().getPixel(5, 5));
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        // This repeats the placement in addSticker: size is a third of the shorter side, and
        // sticker k is shifted by size / 4 × (k % 4). So left and top are the corner of the second
        // sticker (k = 1), assuming a square drawable. For a 600 x 900 view, size is 200, left is
        // (600 − 200) / 2 + 50 = 250 and top is 400.
        float size = Math.min(stickers.getWidth(), stickers.getHeight()) / 3f;
        float left = (stickers.getWidth() - size) / 2 + size / 4;
        float top = (stickers.getHeight() - size) / 2 + size / 4;
        // the second sticker, a triangle, lies over the first, a square
        int square = stickers.createBitmap().getPixel((int) (left - size / 16), (int) (top + size / 8));
        int triangle = stickers.createBitmap().getPixel((int) (left + size / 2), (int) (top + size * 0.6f));
        screenshot(activity.getWindow().getDecorView(), "stickers");
        assertNotEquals(Color.WHITE, square);
        assertNotEquals(square, triangle);

        long down = SystemClock.uptimeMillis();
        // The press selects the last sticker added that contains the point, which is the triangle.
        // The move then drags it down by size / 2, which only works if the activity unlocked the
        // view.
        touch(stickers, MotionEvent.ACTION_DOWN, down, left + size / 2, top + size * 0.6f);
        touch(stickers, MotionEvent.ACTION_MOVE, down, left + size / 2, top + size * 1.1f);
        touch(stickers, MotionEvent.ACTION_UP, down, left + size / 2, top + size * 1.1f);
        assertEquals(triangle, stickers.createBitmap().getPixel((int) (left + size / 2), (int) (top + size * 1.1f)));
        // After the drag, the triangle's top left corner, where the delete icon sits, is at (left,
        // top + size / 2). A press within the icon radius removes the sticker, and the square
        // below is left as it was.
        tap(stickers, left, top + size / 2);
        assertNotEquals(triangle, stickers.createBitmap().getPixel((int) (left + size / 2), (int) (top + size * 1.1f)));
        assertEquals(square, stickers.createBitmap().getPixel((int) (left - size / 16), (int) (top + size / 8)));

        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savesAJpegOrSharesAPngWhenAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StickerScreenActivity activity = openStickers();
        saveOrShare(activity).findViewById(R.id.saveButton).performClick();
        // Saving writes into a folder, named from resources, under the public Pictures directory.
        // Exactly one file must appear, with a .jpg name, and the toast must show its full path.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.saveFolderName));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertEquals("saved in " + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        saveOrShare(activity).findViewById(R.id.shareButton).performClick();
        // Sharing goes through a chooser whose wrapped intent streams ColoringPage.png through the
        // app's FileProvider.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.dalrelio.coloringcats.fileprovider/images/ColoringPage.png",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void deniedPermissionStillShowsTheDialogButSavesNothing() {
        StickerScreenActivity activity = openStickers();
        activity.findViewById(R.id.saveShareButton).performClick();
        // With no permission granted, the button first asks for storage access with FileUtil's
        // request code. The denied result is then delivered by hand, as the system would.
        assertEquals(FileUtil.REQUEST_WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(FileUtil.REQUEST_WRITE_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.saveButton).performClick();
        assertEquals("Permission not denied!", ShadowToast.getTextOfLatestToast());
        // After the refusal the dialog still opens, but the save folder is never created.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.saveFolderName)).exists());
    }

    @Test
    public void newFileNeverReusesANameAndIsNullWithoutAFolder() throws Exception {
        File first = FileUtil.getNewFile(RuntimeEnvironment.getApplication(), "Pictures1");
        // Creating the first file on disk makes its name taken, so the next call must return a
        // different file that does not exist yet.
        assertTrue(first.createNewFile());
        File second = FileUtil.getNewFile(RuntimeEnvironment.getApplication(), "Pictures1");
        assertFalse(second.exists());
        assertNotEquals(first, second);
        // The first file's grandparent is the folder that holds the named folders. A plain file
        // named Blocked there means no folder of that name can be made, and getNewFile gives null.
        assertTrue(new File(first.getParentFile().getParentFile(), "Blocked").createNewFile());
        assertNull(FileUtil.getNewFile(RuntimeEnvironment.getApplication(), "Blocked"));
    }
}
