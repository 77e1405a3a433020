/*
 * Lets the user place stickers over a coloured picture and then save or share the result. onCreate
 * reads the picture index from the intent and shows the saved bitmap 'pic_<index>.png' as the
 * background. It fills a horizontal list with the 39 sticker asset paths, and the list's adapter
 * adds stickers to the StickerView. The save/share button checks write permission through
 * FileUtil. Once permission is granted, or once the permission result arrives, a dialog captures
 * the sticker view as a bitmap and offers to save it as a JPEG in a new file or share it as a PNG
 * through a FileProvider.
 */
package com.dalrelio.coloringcats;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.braveren.coloringlib.ImageSaver;
import com.braveren.coloringlib.Sound;
import com.braveren.coloringlib.TouchImageView;
import com.dalrelio.coloringcats.adapter.StickerRVAdapter;
import com.dalrelio.coloringcats.util.FileUtil;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StickerScreenActivity extends AppCompatActivity {

    /**
     * Holds the bitmap captured when the dialog opened; both dialog buttons use it, so sticker
     * edits made afterwards are not included until the dialog is opened again.
     */
    private Bitmap bit;
    /**
     * Prefix to which a number from 1 to STICKERS_COUNT is appended, e.g. 'stickers/s_7'.
     */
    private static final String STICKERS_FOLDER = "stickers/s_";
    private static final int STICKERS_COUNT = 39;
    private StickerView stickerView;
    private int picI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_screen);
        TouchImageView backPhotoView = findViewById(R.id.backPhotoView);
        stickerView = findViewById(R.id.sticker_view);
        // Needs stickerView, which is found on the line above; the adapter keeps that view so it
        // can add stickers to it.
        initRV();
        initAds();
        Bundle extras = getIntent().getExtras();
        // Without extras picI stays 0, so the bitmap for index 0 is requested.
        if (extras != null) {
            picI = extras.getInt("picI"); // needed to load bitmap
        }
        backPhotoView.setImageBitmap(loadBitmap());
        initStickers();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Returns 39 paths, 'stickers/s_1' through 'stickers/s_39'; counting starts at 1, so there is
     * no s_0.
     */
    private ArrayList<String> addStickers() {
        ArrayList<String> stickers = new ArrayList<String>();
        for (int i = 1; i <= STICKERS_COUNT; i++) {
            stickers.add(STICKERS_FOLDER + i);
        }
        return stickers;
    }


    private void initStickers() {


        stickerView.configDefaultIcons();
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
    }

    private void initRV() {
        RecyclerView rvHorizontalList = findViewById(R.id.rvHorizontalList);
        DividerItemDecoration itemDecor = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
        rvHorizontalList.addItemDecoration(itemDecor);
        rvHorizontalList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL,
                false));
        StickerRVAdapter adapter = new StickerRVAdapter(addStickers(), stickerView);
        rvHorizontalList.setAdapter(adapter);
    }

    public void backToStack(View v) {

        Sound.playSound("click");

        finish();
    }

    /**
     * Writes only when FileUtil reports write permission granted and returns a target file; each
     * failure path shows a toast instead, and a null bitmap throws IllegalArgumentException before
     * any file is opened.
     */
    private void saveImage(Bitmap bit) {
        if (FileUtil.isPermissionWriteGranted()) {
            File finalFile = FileUtil.getNewFile(getApplicationContext(),
                    getString(R.string.saveFolderName));

            if (finalFile != null) {
                // Get File output stream from file
                FileOutputStream fos;
                if (bit == null) {
                    throw new IllegalArgumentException("bmp should not be null");
                }
                try {
                    // Open the output stream to the file
                    fos = new FileOutputStream(finalFile);
                    try {
                        // Compress bitmap and write it to the file
                        bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                        // Flush, and close even if that fails
                        fos.flush();
                    } finally {
                        fos.close();
                    }

                    // This tells the gallery to check for changes
                    // in the filesystem
                    Intent scanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(finalFile));
                    sendBroadcast(scanIntent);

                    Toast.makeText(this, "saved in " + finalFile.getAbsolutePath(),
                            Toast.LENGTH_LONG).show();

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "not saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            } else
                Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(this, "Permission not denied!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {


        switch (requestCode) {


            // Both outcomes open the dialog; after a denial the flag is false, so the save button
            // only shows a toast, while sharing, which writes to the app cache, still goes ahead.
            case FileUtil.REQUEST_WRITE_EXTERNAL_STORAGE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    FileUtil.setPermissionWriteGranted(true);
                    Log.i("FileUtil", "PermissionAllowed");
                    showDialog();
                } else {
                    // Permission denied
                    FileUtil.setPermissionWriteGranted(false);
                    Log.i("FileUtil", "PermissionDenied");
                    showDialog();

                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads 'pic_<picI>.png' from 'bitmaps' (e.g. 'pic_5.png' for index 5) and copies it into a
     * mutable ARGB_8888 bitmap; it returns null when nothing loads.
     */
    private Bitmap loadBitmap() {
        String filename = "pic_" + Integer.toString(picI) + ".png";
        String directory = "bitmaps";
        Bitmap bit = new ImageSaver(this).
                setFileName(filename).
                setDirectoryName(directory).
                load();
        if (bit != null) {
            bit = bit.copy(Bitmap.Config.ARGB_8888, true);
        }
        return bit;
    }


    private void initAds() {
        if (MyApplication.getInstance().getShowAds()) {
            AdView adView = findViewById(R.id.adView);
            com.google.android.gms.ads.AdRequest adRequest = MyApplication.getInstance().getAdRequest();
            adView.loadAd(adRequest);
        }
    }

    /**
     * When the check returns true, the flag is set and the dialog opens at once; otherwise nothing
     * more happens here, and the dialog can then come only from onRequestPermissionsResult.
     */
    public void initRequestPermission(View v) {
        Sound.playSound("click");
        if (FileUtil.checkPermissionWRITE_EXTERNAL_STORAGE(this)) {
            FileUtil.setPermissionWriteGranted(true);
            showDialog();
        }
    }

    /**
     * Each call builds a new untitled, cancelable dialog that shows a snapshot of the sticker view
     * taken at that moment.
     */
    public void showDialog() {

        final Dialog saveShareDialog = new Dialog(this);

        saveShareDialog.setCancelable(true);
        saveShareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        saveShareDialog.setContentView(R.layout.dialog_share_save);

        ImageButton saveButton = saveShareDialog.findViewById(R.id.saveButton);
        ImageButton shareButton = saveShareDialog.findViewById(R.id.shareButton);
        ImageView iv = saveShareDialog.findViewById(R.id.imageView);

        // The capture happens here, before either button is pressed, and overwrites the field that
        // both buttons use.
        bit = stickerView.createBitmap();
        iv.setImageBitmap(bit);


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Sound.playSound("click");
                saveImage(bit);
                saveShareDialog.dismiss();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Sound.playSound("click");
                share(bit);
                saveShareDialog.dismiss();
            }
        });
        saveShareDialog.show();
    }

    /**
     * Logs the picture index to Flurry, then shares the bitmap under the name 'ColoringPage' with
     * the share text and store link as the message.
     */
    private void share(Bitmap bit) {

        Map<String, String> sharedColoredImage = new HashMap<String, String>();
        sharedColoredImage.put("picI", Integer.toString(picI));
        FlurryAgent.logEvent("Coloring_Share_Click", sharedColoredImage);

        shareBitmap(bit, "ColoringPage", getString(R.string.share_body) + " "
                + getString(R.string.market_url_details_prefix) + getPackageName());
    }

    private void shareBitmap(Bitmap image, String filename, String shareBody) {

        try {
            // Writes into the cache subfolder 'images' and creates it if needed; the fixed file
            // name means each share overwrites the previous image.
            File file = new File(this.getCacheDir(), "images");
            file.mkdirs();
            FileOutputStream stream = new FileOutputStream(file + "/" + filename + ".png"); // Overwrites this image every time
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();

            File imagePath = new File(file, filename + ".png");
            // The authority is the package name plus '.fileprovider', so it has to match the
            // FileProvider declared for the app; the content URI lets the receiving app read the
            // cached file.
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imagePath);
            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The read grant lets the chosen app open the content URI; the MIME type is taken
                // from the content resolver for that URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "not shared: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

}
