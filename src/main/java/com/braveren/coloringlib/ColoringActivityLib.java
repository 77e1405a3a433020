/*
 * Base activity that shows one numbered picture in a zoomable TouchImageView and lets the user
 * color it by tapping. loadImage builds a Coloring from the saved progress file for picI; if there
 * is none, it uses the drawable of the same name, cleaned by removeLightColors. setColoringView
 * must run before loadImage, and so must setLayoutTouchImage if it is used. Short taps are turned
 * into fractions of the picture and either flood-fill with the current color or, when the dropper
 * is active, pick a color. Progress is written on every pause, and the buttons share, reset or
 * undo through the current Coloring.
 */
package com.braveren.coloringlib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.flurry.android.FlurryAgent;
import com.braveren.coloringlib.utils.DefaultBitmapDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class ColoringActivityLib extends SelectionPalette {

    /**
     * Must be set through setColoringView before loadImage, which uses it.
     */
    TouchImageView coloringView;
    protected Coloring coloring;

    protected ImageButton nextButton;
    protected ImageButton prevButton;

    /**
     * Selects the file names pic_<picI>.png and pic_<picI>m.png and the drawable pic_<picI>.
     */
    protected int picI; // ID of current picture
    private static float MAX_ZOOM=25; // how much you can zoom in the picture

    /**
     * Static, so a list set by any instance is shared by all of them; playSound indexes into it.
     */
    private static ArrayList<String> soundList;

    /**
     * True once setLayoutTouchImage has run; default pictures are then decoded for, and the view
     * sized to, layoutWidth by layoutHeight.
     */
    private boolean layoutSet = false;
    private int layoutHeight;
    private int layoutWidth;
    private int windowWidth;
    private int windowHeight;

    /**
     * Position and time of the last ACTION_DOWN, used to tell taps from drags.
     */
    private long lastTime;
    private float lastX;

    // this allows Java code of coloring activities to get sound ID by sound index
    protected void setSound(ArrayList<String> sound){
        this.soundList=sound;
    }
    public static void playSound(int i){
        if(soundList!=null){Sound.playSound(soundList.get(i));}
    }

    public void setColoringView(TouchImageView colview){
        this.coloringView = colview;
    }

    /**
     * Margins are subtracted from the window size; for example, a 1080 by 1848 window with 100 px
     * top and bottom margins gives 1080 by 1648.
     */
    protected void setLayoutTouchImage(int marginTop, int marginBottom, int marginLeft, int marginRight){
        initWidthAndHeight(getApplicationContext());
        this.layoutHeight = windowHeight - (marginTop + marginBottom);
        this.layoutWidth = windowWidth - (marginLeft + marginRight);
        this.layoutSet = true;
    }

    private void initWidthAndHeight(Context context){
        int result = 0;
        // The status bar height in pixels is removed from the display height only when this system
        // resource exists.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        //set display screen size to width and height variables
        display.getSize(size);
        windowWidth = size.x;
        windowHeight = size.y - result;
    }

    /**
     * Writes the PNG to the app cache under images, overwriting any earlier share with the same
     * name. It then exposes the file through a FileProvider whose authority is the package name
     * plus .fileprovider and grants read access to the chosen app. IO failures are shown in a
     * toast instead of being thrown.
     */
    private void shareBitmap(Bitmap bitmap, String fileName, String text){
        try {
            File file = new File(getCacheDir(), "images");
            file.mkdirs();
            FileOutputStream fOut = new FileOutputStream(file+"/"+fileName+".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
            File newFile = new File(file, fileName+".png");
            Uri contentUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", newFile);
            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM,contentUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }
        } catch (IOException e){
            e.printStackTrace();
            Toast.makeText(this, "not shared: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    protected void saveBitmap(){
        Bitmap bmp = coloring.getBitmap();
        new ImageSaver(this).setFileName("pic_"+Integer.toString(picI)+".png").setDirectoryName("bitmaps").save(bmp);
        // The smaller copy divides each side by getOnSaveResizeRatio; for example, 1000 by 800
        // with ratio 2 becomes 500 by 400.
        Bitmap bmpMin = Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth()/getOnSaveResizeRatio()), Math.round(bmp.getHeight()/getOnSaveResizeRatio()), false);
        new ImageSaver(this).setFileName("pic_"+Integer.toString(picI)+"m.png").setDirectoryName("bitmaps").save(bmpMin);
    }

    protected Bitmap loadBitmap() {
        DefaultBitmapDecoder.logMemory();
        Bitmap bmp = new ImageSaver(this).
                setFileName("pic_"+Integer.toString(picI)+".png").
                setDirectoryName("bitmaps").
                load();
        // A mutable ARGB_8888 copy is needed because Coloring writes pixels back into the bitmap
        // with setPixels.
        if(bmp!=null) bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        DefaultBitmapDecoder.logMemory();
        return bmp;
    }

    private Bitmap loadDefaultBitmap() {
        // getIdentifier returns 0 when no drawable has that name.
        int drawableId = getResources().getIdentifier("pic_"+Integer.toString(picI), "drawable", getPackageName());
        return DefaultBitmapDecoder.createBitmap(getResources(), drawableId, layoutSet, layoutWidth, layoutHeight);
    }

    /**
     * When a default picture is prepared, pixels below this packed value become black and those
     * above the white bound become white.
     */
    protected int getBlackColorBound(){return Color.parseColor("#111111");} // for picture-to-coloring
    protected int getWhiteColorBound(){return Color.parseColor("#999999");} // for picture-to-coloring

    // load coloring instance
    protected void loadImage() {
        Bitmap bmp = loadBitmap();
        // Saved progress takes priority, and only a fresh drawable is cleaned, so earlier coloring
        // is kept.
        if (bmp != null) {
            this.coloring = new Coloring(bmp);
        } else {
            bmp = loadDefaultBitmap();
            coloring = new Coloring(bmp);
            coloring.removeLightColors(getBlackColorBound(), getWhiteColorBound());
        }
        coloringView.setImageBitmap(coloring.getBitmap());
        coloringView.setMaxZoom(MAX_ZOOM);
        // Posted so it runs after layout, when the view's width and height are known.
        coloringView.post(new Runnable(){
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)coloringView.getLayoutParams();
                if(layoutSet){
                    params.width = layoutWidth;
                    params.height = layoutHeight;
                } else {
                    // Shrinks one side to match the bitmap's aspect ratio; for example, a 1000 by
                    // 800 view and a 600 by 600 bitmap give width 800*600/600 = 800.
                    if(((float)coloringView.getWidth()/(float)coloringView.getHeight())>((float)coloring.getBitmap().getWidth()/(float)coloring.getBitmap().getHeight())){
                        params.width = (coloringView.getHeight()*coloring.getBitmap().getWidth())/coloring.getBitmap().getHeight();
                    }else{
                        params.height = (coloringView.getWidth()*coloring.getBitmap().getHeight())/coloring.getBitmap().getWidth();
                    }
                }
                coloringView.requestLayout();
            }
        });
        coloringView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastTime = event.getEventTime();
                        break;
                    case MotionEvent.ACTION_UP:
                        float x = event.getX();
                        float deltaX = Math.abs(lastX-x);
                        long resultTime = event.getEventTime() - lastTime;
                        long timeDistance = 200;
                        float distX = 100;
                        // Counts as a tap only if released within 200 ms and moved less than 100
                        // px horizontally; vertical movement is not checked. Longer or wider
                        // gestures are left to pan or zoom.
                        if((resultTime<timeDistance) && (deltaX<distX)) {
                            TouchImageView imageView = (TouchImageView)view;
                            RectF vRect = imageView.getZoomedRect();
                            float ivWidth = imageView.getWidth()*imageView.getCurrentZoom();
                            float ivHeight = imageView.getHeight()*imageView.getCurrentZoom();
                            // Treats the zoomed rect's left and top as fractions of the zoomed
                            // size. For example, zoom 2 on a 500 px view gives 1000, left 0.25
                            // adds 250, and a tap at x 100 yields (250+100)/1000 = 0.35.
                            double xRel = (vRect.left*ivWidth + event.getX()) / ivWidth;
                            double yRel = (vRect.top*ivHeight + event.getY()) / ivHeight;
                            if(!isColorDropperActive()){
                                coloring.floodFill(xRel, yRel);
                                // Setting the bitmap again makes the view redraw the filled
                                // pixels.
                                imageView.setImageBitmap(coloring.getBitmap());
                                if(!SelectionPalette.RVorVP){
                                    // Only when RVorVP is false is the pager scrolled back to the
                                    // saved position after each fill.
                                    getPager().setCurrentItem(getSavedPosition(), true);
                                }
                            } else {
                                // The dropper takes one sample and then turns itself off.
                                setColor(coloring.getPointColor(xRel, yRel));
                                setColorDropperInactive();
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }
    @Override
    protected void onPause(){
        super.onPause();
        // Saving on every pause lets loadBitmap resume the picture next time.
        saveBitmap();
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // After this, the bitmap must not be drawn or filled again.
        coloring.recycleBitmap();
    }
    @Override
    public Coloring getColoring() { return coloring; }

    public void goBack(View v){
        playSound(0);
        finish();
    }
    public void share(View v) {
        playSound(0);
        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put("picI", Integer.toString(picI));
        // Logs an analytics event tagged with the picture index before sharing.
        FlurryAgent.logEvent("Coloring_Share_Click", flurryParams);
        String text = getString(R.string.share_comment) + " https://play.google.com/store/apps/details?id=" + getPackageName();
        shareBitmap(this.coloring.getBitmap(), "Coloring", text);
    }

    public void clean(View v){
        playSound(0);
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(R.string.reset_message);
        builder.setPositiveButton(R.string.reset_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Starts over from the drawable, which drops the undo history along with the old
                // Coloring but keeps the chosen paint color; the saved file is replaced at the
                // next pause.
                int color = coloring.getPaintColor();
                coloring = new Coloring(loadDefaultBitmap());
                coloring.removeLightColors(getBlackColorBound(), getWhiteColorBound());
                coloringView.setImageBitmap(coloring.getBitmap());
                coloring.setPaintColor(color);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),getString(R.string.reset_done_message),Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(R.string.reset_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void revert(View v){
        playSound(0);
        // Undoes only the most recent fill; repeated taps walk back through the history.
        coloring.revert();
        coloringView.setImageBitmap(coloring.getBitmap());
    }

    /**
     * Subclasses may override this to change how much smaller the saved thumbnail is.
     */
    protected float getOnSaveResizeRatio() {
        return 2f;
    }
}
