/*
 * Shows the picture-selection screen: a ViewPager of PAGES_N pages, each a SelectionFragment, with
 * dot tabs and previous/next arrows that hide at the two ends. Tapping a picture logs the choice
 * to Flurry and then opens ColoringActivity with the picture index. When ads are on and an
 * interstitial is loaded, the ad is shown first and the picture opens only after the ad closes.
 * onStart hides the white overlay that covers the screen during that ad, refreshes the pages and
 * creates a fresh interstitial. The rate, share and promo buttons lead to chained dialogs, a mail
 * chooser, a plain-text share or a store page.
 */
package com.dalrelio.coloringcats;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.braveren.coloringlib.Sound;

import hotchemi.android.rate.AppRate;

import java.util.HashMap;
import java.util.Map;

public class SelectionActivity extends FragmentActivity {

    /**
     * Passed to AppRate in initRateMe as the install-day and launch-count thresholds for the rate
     * prompt.
     */
    static final int RATE_ME_DAYS = 3;
    static final int RATE_ME_LAUNCHES = 3;
    /**
     * Page count used by the adapter, the arrow bounds and the last-page check; the page at
     * PAGES_N - 1 (index 29) gets the layout without a picture.
     */
    public static final int PAGES_N = 30;
    private static final int SHOW_AD_FREQ = 2;
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private int showAdCounter = 0;
    /**
     * Stays null when ads are off, and onImageClick checks for that before using it; it is
     * replaced with a new instance on every onStart.
     */
    InterstitialAd mInterstitialAd;
    private ImageButton leftArrow;
    private ImageButton rightArrow;
    private int savedPosition = 0;


    /**
     * Loads the banner only when the application reports ads on; otherwise the ad view in the
     * layout never gets a request.
     */
    private void initAds() {
        if (MyApplication.getInstance().getShowAds()) {
            AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = MyApplication.getInstance().getAdRequest();
            adView.loadAd(adRequest);
        }
    }

    private void initInterstitial() {
        if (MyApplication.getInstance().getShowAds()) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            requestNewInterstitial();
        }
    }

    /**
     * Needs mInterstitialAd to be set, so it is reached only after initInterstitial created it,
     * including from onAdClosed to get the next ad ready.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = MyApplication.getInstance().getAdRequest();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Registers the thresholds and counts this launch; it must run before showRateMe, which checks
     * those conditions.
     */
    private void initRateMe() {
        AppRate.with(this).setInstallDays(RATE_ME_DAYS).setLaunchTimes(RATE_ME_LAUNCHES).monitor();

    }

    private void showRateMe() {
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Needs initButtonArrow to have run first, because the page listener uses both arrow fields.
     */
    private void initPager() {
        pager = findViewById(R.id.pager);
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Hides the arrow that would point past either end: at page 0 the left one, at
                // page 29 (PAGES_N - 1) the right one; every other page shows both.
                if (position == 0) {
                    leftArrow.setVisibility(View.INVISIBLE);
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                }
                if (position == PAGES_N - 1) {
                    rightArrow.setVisibility(View.INVISIBLE);
                } else {
                    rightArrow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Needs the pager from initPager; false means the dot tabs are not rebuilt when the adapter
     * reports changes, so the dots stay as created here.
     */
    public void initTabDotLayout() {
        TabLayout tabLayout = findViewById(R.id.tabDots);
        tabLayout.setupWithViewPager(pager, false);
    }

    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {

            // Only the last index is flagged, so SelectionFragment inflates its layout without a
            // picture for that page.
            return SelectionFragment.newInstance(i, i == PAGES_N - 1);
        }


        @Override
        public int getCount() {
            return PAGES_N;
        }

        /**
         * POSITION_NONE makes each notifyDataSetChanged (run in onStart) rebuild the page views,
         * so each thumbnail is loaded again after returning to this screen.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


    private void showMail() {
        // Uri.encode percent-escapes subject and body so spaces or '&' cannot break the query; for
        // example 'Hi & bye' becomes 'Hi%20%26%20bye'.
        Uri uri = Uri.parse("mailto:" + getString(R.string.mail_email)
                + "?subject=" + Uri.encode(getString(R.string.mail_subject))
                + "&body=" + Uri.encode(getString(R.string.mail_body)));
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(Intent.createChooser(intent, "Send email"));
    }

    private void showMarket(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app: open the store's web page; the chooser tells the user if nothing can.
            intent.setData(Uri.parse(getString(R.string.market_url_details_prefix) + packageName));
            startActivity(Intent.createChooser(intent, null));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        // Order matters: the arrows are looked up before the pager whose listener uses them, and
        // the pager exists before the tabs link to it.
        initAds();
        initRateMe();
        // Shows the rate dialog only once the thresholds registered on the line above are met.
        showRateMe();
        initButtonArrow();
        initPager();
        initTabDotLayout();
        // While this screen is in front, the volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the overlay that onImageClick raised while an interstitial was showing, so the
        // screen takes taps again after returning.
        ImageView whiteScreen = findViewById(R.id.whiteScreenOfLoad);
        whiteScreen.setVisibility(View.INVISIBLE);
        whiteScreen.setClickable(false);
        // Rebuilds the pages so their thumbnails reflect anything saved while this screen was
        // away.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        // Runs on every start, replacing the previous interstitial with one that is loading anew.
        initInterstitial();
    }

    private void initButtonArrow() {
        leftArrow = findViewById(R.id.page_prev);
        rightArrow = findViewById(R.id.page_next);
    }

    public void onPrevPageClick(View v) {
        Sound.playSound("click");
        int currentItem = pager.getCurrentItem();
        // Keeps the index at 0 or above; the left arrow is also hidden on that page.
        if (currentItem > 0) {
            pager.setCurrentItem(currentItem - 1, true);
        }
    }

    public void onNextPageClick(View v) {
        Sound.playSound("click");
        int currentItem = pager.getCurrentItem();
        if (currentItem < PAGES_N - 1) {
            pager.setCurrentItem(currentItem + 1, true);
        }
    }

    public void onImageClick(View view) {

        // The tag is the page index that SelectionFragment.onCreateView set; it is unboxed to int
        // and used as the picture index.
        final int picI = (int) view.getTag();

        Map<String, String> chosenImage = new HashMap<>();
        chosenImage.put("picI", Integer.toString(picI));
        FlurryAgent.logEvent("Selection_Image_Click", chosenImage);


        if (MyApplication.getInstance().getShowAds()) {
            if (mInterstitialAd != null) {
                // The listener is replaced on each tap, so closing the ad opens the picture tapped
                // last and then starts loading the next ad.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                        startColoringActivity(picI);
                    }
                });
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    // The overlay covers the screen and takes its taps until onStart hides it
                    // again.
                    ImageView whiteScreen = findViewById(R.id.whiteScreenOfLoad);
                    whiteScreen.setVisibility(View.VISIBLE);
                    whiteScreen.setClickable(true);
                } else {
                    // The ad is not loaded yet, so the picture opens at once instead of waiting.
                    startColoringActivity(picI);
                }

            } else {
                startColoringActivity(picI);
            }

        } else {
            startColoringActivity(picI);
        }
    }


    private void startColoringActivity(int picI) {
        Intent coloringActivity = new Intent(this, ColoringActivity.class);
        coloringActivity.putExtra("picI", picI);
        startActivity(coloringActivity);
    }

    public void onRateClick(View v) {

        Sound.playSound("click");

        FlurryAgent.logEvent("Selection_Rate_Click");

        // Two-step dialog: 'no' to liking the app asks about sending mail, 'yes' asks about rating
        // in the store; each inner dialog is shown before the outer one is dismissed.
        AlertDialog.Builder adb_outer = new AlertDialog.Builder(SelectionActivity.this);
        adb_outer.setMessage(R.string.rate_like);
        adb_outer.setNegativeButton(R.string.rate_like_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder adb_inner = new AlertDialog.Builder(SelectionActivity.this);
                adb_inner.setMessage(R.string.rate_mail);
                adb_inner.setNegativeButton(R.string.rate_mail_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                adb_inner.setPositiveButton(R.string.rate_mail_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showMail();
                        dialog.dismiss();
                    }
                });
                adb_inner.create().show();
                dialog.dismiss();
            }
        });
        adb_outer.setPositiveButton(R.string.rate_like_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder adb_inner = new AlertDialog.Builder(SelectionActivity.this);
                adb_inner.setMessage(R.string.rate_market);
                adb_inner.setNegativeButton(R.string.rate_market_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                adb_inner.setPositiveButton(R.string.rate_market_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showMarket(getPackageName());
                        dialog.dismiss();
                    }
                });
                adb_inner.create().show();
                dialog.dismiss();
            }
        });
        adb_outer.create().show();

    }

    public void onShareClick(View v) {

        Sound.playSound("click");

        FlurryAgent.logEvent("Selection_Share_Click");

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareSubj = getString(R.string.share_subject);
        // The body is the share text, a space, then the store web link for this package, e.g.
        // '<text> <prefix>pkg'.
        String shareBody = getString(R.string.share_body) + " "
                + getString(R.string.market_url_details_prefix) + getPackageName();
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubj);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));

    }

    public void onPromoClick(View v) {

        Sound.playSound("click");

        // Each promo button carries the target app's package name in its tag; the name is logged
        // and then opened in the store.
        String promoPackage = v.getTag().toString();

        Map<String, String> pressedPromoButton = new HashMap<>();
        pressedPromoButton.put("promoPackage", promoPackage);
        FlurryAgent.logEvent("Selection_Promo_Click", pressedPromoButton);

        showMarket(promoPackage);

    }
}
