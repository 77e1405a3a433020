/*
 * Robolectric tests of SelectionActivity, the picture gallery. They start it with the launcher
 * intent, page through it with the arrow buttons, check thumbnails loaded from saved files, and
 * check the intents sent for coloring, rating, sharing and the promo button. clickDialogButton is
 * shared with ColoringActivityTest; chosen unwraps chooser intents; pageImage finds the image of
 * one page among the pages the pager has built.
 */
package com.dalrelio.coloringcats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.braveren.coloringlib.ImageSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectionActivityTest {

    private SelectionActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is the one a launcher would send; buildActivity still decides which
        // class is started.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SelectionActivity.class, launch).setup().get();
    }

    private static Intent chosen(Intent chooser) {
        // The assertion fails fast if the activity started the inner intent directly instead of
        // wrapping it in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The latest dialog must be an androidx AlertDialog, or the cast throws ClassCastException.
     * Idling after the click runs posted work such as a dismiss or a follow-up dialog, so two
     * calls in a row can answer two dialogs in turn.
     */
    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only pages the pager has built are searched, so a page far from the current one gives null.
     * Each image is tagged with its page as an Integer, and equals() also handles a missing tag,
     * which gives false.
     */
    private static ImageView pageImage(ViewGroup pager, int page) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.imageView);
            if (image != null && Integer.valueOf(page).equals(image.getTag())) {
                return (ImageView) image;
            }
        }
        return null;
    }

    @Test
    public void launcherOpensGallery() throws Exception {
        SelectionActivity activity = launch();
        ColoringActivityTest.screenshot(activity.getWindow().getDecorView(), "gallery");
        // Once setup ends, the white cover shown during loading must be hidden and page 0 must
        // already show its picture.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.whiteScreenOfLoad).getVisibility());
        assertNotNull(pageImage(activity.findViewById(R.id.pager), 0).getDrawable());
    }

    @Test
    public void arrowsPageThroughPicturesAndSavedThumbnailIsShown() {
        Bitmap saved = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        saved.eraseColor(Color.RED);
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SelectionActivity> gallery = Robolectric.buildActivity(SelectionActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // a thumbnail saved while the gallery is away shows when it comes back
        gallery.pause().stop();
        // The file is written while the gallery is stopped, so it can only appear if the
        // thumbnails are read again when the gallery comes back.
        new ImageSaver(app).setFileName("pic_1m.png").setDirectoryName("bitmaps").save(saved);
        SelectionActivity activity = gallery.restart().start().resume().get();
        View prev = activity.findViewById(R.id.page_prev);
        View next = activity.findViewById(R.id.page_next);
        assertEquals(View.INVISIBLE, prev.getVisibility());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, prev.getVisibility());
        ImageView page1 = pageImage(activity.findViewById(R.id.pager), 1);
        // Page 1 shows the saved red bitmap, while page 2, with no saved file, shows white at (2,
        // 2).
        assertEquals(Color.RED, ((BitmapDrawable) page1.getDrawable()).getBitmap().getPixel(5, 5));
        ImageView page2 = pageImage(activity.findViewById(R.id.pager), 2);
        assertEquals(Color.WHITE, ((BitmapDrawable) page2.getDrawable()).getBitmap().getPixel(2, 2));
        // The loop makes PAGES_N + 1 clicks, more than the pages left after page 1. The gallery
        // ends on its last page, where next turns invisible and the promo button exists.
        for (int i = 1; i < SelectionActivity.PAGES_N + 2; i++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertNotNull(activity.findViewById(R.id.promoButton));
        // One step back from the last page makes next visible again.
        prev.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void tapOnPictureOpensColoring() {
        SelectionActivity activity = launch();
        pageImage(activity.findViewById(R.id.pager), 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColoringActivity.class.getName(), started.getComponent().getClassName());
        // The tapped page index travels as the "picI" extra, the same extra
        // ColoringActivityTest.open uses.
        assertEquals(0, started.getIntExtra("picI", -1));
    }

    @Test
    public void rateDialogsLeadToMarketOrMail() {
        SelectionActivity activity = launch();
        // Rating uses two dialogs. Positive, then positive again, opens the store page as an
        // ACTION_VIEW market link.
        activity.findViewById(R.id.rateButton).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.dalrelio.coloringcats", market.getDataString());

        activity.findViewById(R.id.rateButton).performClick();
        // Negative on the first dialog and positive on the second leads to a mail chooser instead.
        // Its mailto address comes from resources, and its subject is not checked.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent mail = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:" + activity.getString(R.string.mail_email) + "?subject="));
    }

    @Test
    public void shareSendsTheMarketLink() {
        SelectionActivity activity = launch();
        activity.findViewById(R.id.shareButton).performClick();
        Intent share = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals("text/plain", share.getType());
        // The shared text is the body from resources, one space, and the store link for the app's
        // package.
        assertEquals(activity.getString(R.string.share_body) + " https://play.google.com/store/apps/details?id=com.dalrelio.coloringcats",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void promoButtonOpensItsPackageInMarket() {
        SelectionActivity activity = launch();
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(SelectionActivity.PAGES_N - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.promoButton).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getString(R.string.promo_package), market.getDataString());

        // With checkActivities(true), startActivity throws ActivityNotFoundException for any
        // intent that nothing resolves. Only ACTION_CHOOSER is given a resolver here, so the
        // market link fails and the second click must fall back to a chooser with the web URL
        // built from the prefix and the package.
        shadowOf(activity.getApplication()).checkActivities(true); // a device without a store app
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        activity.findViewById(R.id.promoButton).performClick();
        Intent web = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.market_url_details_prefix) + activity.getString(R.string.promo_package),
                web.getDataString());
    }
}
