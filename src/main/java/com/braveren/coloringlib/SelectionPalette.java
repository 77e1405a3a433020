/*
 * Base activity for a coloring screen's color palette, shown either as a ViewPager of fragment
 * pages or as a horizontal RecyclerView grid. setResources or setResourcesRecyclerView picks the
 * mode through the static RVorVP flag and must run before initPalettePager or initRV respectively.
 * A tap on a color goes through setColorButton or setColorButtonFromRV into setColor, which paints
 * with the color on the Coloring, swaps the active-button marking and turns the dropper off. The
 * picker dialog applies a chosen color the same way and pushes it into a six-slot history kept in
 * SharedPreferences, written by this activity in grid mode and by the last fragment in pager mode.
 */
package com.braveren.coloringlib;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braveren.coloringlib.model.ColorHistButtons;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the page count and the look of active and inactive color buttons and dropper;
 * everything else is shared between the two display modes.
 */
public abstract class SelectionPalette extends AppCompatActivity {
    /**
     * Set by setResources and copied into pager by initPalettePager, so pager mode needs that
     * order.
     */
    private ViewPager pagerPalette;
    /**
     * Layout resource id that AdaptedDialogFragment inflates; set in both modes.
     */
    private int fragmentAdapterDialog;
    private int selectionPaletteFragmentLayout;

    /**
     * Page index recorded on each setColor in pager mode; it stays 0 in grid mode.
     */
    private int savedPosition = 0;

    /**
     * The button being activated by the current tap; setColor compares it with oldColorView so the
     * button just marked active is not immediately unmarked.
     */
    private ImageButton newColorView;
    private ImageButton oldColorView;
    private ViewPager pager;

    private ImageButton prevButton;
    private ImageButton nextButton;

    /**
     * Captured by MyFragmentPagerAdapter.getItem; the first page supplies the initial color
     * button, the last page hosts the picker, dropper and history in pager mode.
     */
    private SelectionPaletteFragment firstFragment;
    private SelectionPaletteFragment lastFragment;
    private Coloring coloring;
    /**
     * Last color applied, or the color currently chosen in the picker dialog; the dialog opens on
     * this value.
     */
    private int newColorPalette;
    /**
     * Shared Preferences for storing color history
     */
    private SharedPreferences prefs;

    int palI = 0;
    private boolean isColorDropperActiveFlag = false;
    /**
     * Suppresses the click sound for the automatic selection of the first color; cleared after any
     * selection.
     */
    private boolean firstPlayClick = true;

    /**
     * Static, so it is shared across all instances and read by the static dialog class; its value
     * is whichever mode was set last.
     */
    public static boolean RVorVP;//true - rv, false - vp;

    /**
     * Model slots for the color history, COLOR_HIST_NUMBER long, filled from preferences in
     * initColorHist.
     */
    ColorHistButtons [] colorHistButtons;
    /**
     * Grid cells bound to each history slot; an entry stays null until its cell is bound, and
     * setColorHistValue skips null entries.
     */
    ImageButton [] colorHistImageButtons;
    private int selectionPaletteRVItemLayout;

    protected abstract int getPalettePagesCount();

    /**
     * Mark color as selected, redefine this as needed
     * @param view
     **/
    protected abstract void markColorButtonActive(View view);

    /**
     * Mark color as deselected, redefine this as needed
     * @param view
     **/
    protected abstract void markColorButtonInactive(View view);

    /**
     * Mark color dropper as selected, redefine this as needed
     * @param colorDropper
     **/
    protected abstract void markColorDropperActive(View colorDropper);

    /**
     * Mark color dropper as deselected, redefine this as needed
     * @param colorDropper
     **/
    protected abstract void markColorDropperInactive(View colorDropper);

    /**
     * The dropper button comes from lastFragment in pager mode or from the bound picker cell in
     * grid mode, so that source must exist first; the active color button is unmarked while the
     * dropper is active.
     */
    protected void setColorDropperActive(){
        isColorDropperActiveFlag = true;
        if (!RVorVP)
            markColorDropperActive(lastFragment.getColorDropperButton());
        else markColorDropperActive( colorDropperButton);
        if (getOldColorView() != null){
            markColorButtonInactive(getOldColorView());
        }
    }

    /**
     * Clears the flag and unmarks the dropper, looking the button up the same way as
     * setColorDropperActive.
     */
    protected void setColorDropperInactive(){
        isColorDropperActiveFlag = false;
        if (!RVorVP)
            markColorDropperInactive(lastFragment.getColorDropperButton());
        else markColorDropperInactive( colorDropperButton);
    }

    protected boolean isColorDropperActive(){
        return isColorDropperActiveFlag;
    }

    public int getSelectionPaletteFragmentLayout() {
        return selectionPaletteFragmentLayout;
    }

    public void setSelectionPaletteFragmentLayout(int selectionPaletteFragmentLayout) {
        this.selectionPaletteFragmentLayout = selectionPaletteFragmentLayout;
    }

    public int getNewColorPalette() {
        return newColorPalette;
    }

    public void setNewColorPalette(int newColorPalette) {
        this.newColorPalette = newColorPalette;
    }

    public String getPackage(){
        return  getPackageName();
    }

    public int getSavedPosition() {
        return savedPosition;
    }

    public int getFragmentAdapterDialog() {
        return fragmentAdapterDialog;
    }

    public Coloring getColoring() {
        return coloring;
    }

    public ImageButton getNewColorView() {
        return newColorView;
    }

    public void setNewColorView(ImageButton newColorView) {
        this.newColorView = newColorView;
    }

    public ImageButton getOldColorView() {
        return oldColorView;
    }

    public void setOldColorView(ImageButton oldColorView) {
        this.oldColorView = oldColorView;
    }

    public ViewPager getPager() {
        return pager;
    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    /**
     * Selects pager mode; call it before initPalettePager, which reads pagerPalette.
     */
    public void setResources(ViewPager pagerPalette_,
                             int fragmentAdapterDialog_,
                             int selectionPaletteFragmentLayout_
                             ){
        pagerPalette = pagerPalette_;
        fragmentAdapterDialog = fragmentAdapterDialog_;
        selectionPaletteFragmentLayout = selectionPaletteFragmentLayout_;
        RVorVP = false;
    }

    /**
     * Selects grid mode; call it before initRV, which uses rvPalette and the item layout.
     */
    public void setResourcesRecyclerView(RecyclerView rvPalette_,
                             int fragmentAdapterDialog_,
                             int selectionPaletteRVItemLayout_
    ){
        rvPalette = rvPalette_;
        fragmentAdapterDialog = fragmentAdapterDialog_;
        selectionPaletteRVItemLayout = selectionPaletteRVItemLayout_;
        RVorVP = true;
    }

    /**
     * Steps: send the color to Coloring, record it, unmark the previous button, turn off the
     * dropper, then show the color on the picker button. Example: tap A then B gives old=A, new=B,
     * so A is unmarked; tapping A again gives old==new and A stays marked.
     */
    protected void setColor(int color) {
        getColoring().setPaintColor(color);
        setNewColorPalette(color);
        if ((getOldColorView() != null) && (getOldColorView() != getNewColorView()))
            markColorButtonInactive(getOldColorView());
        if (isColorDropperActive())
            setColorDropperInactive();
        if (!RVorVP) {
            savedPosition = getPager().getCurrentItem();
            lastFragment.getColorPickerButton().setBackgroundColor(color);
        }
        else{
            // In grid mode the picker button exists only after its cell has been bound, so a color
            // set earlier only updates Coloring.
            if (colorPickerButton!=null) {
                colorPickerButton.setBackgroundColor(color);
                Log.i("button", "set background color = "+color);
            }
        }
    }

    /**
     * Order matters: newColorView is set and marked before setColor compares it with the old
     * button, and old is updated only afterwards. The view's tag must hold an Integer color or the
     * cast fails.
     */
    public void setColorButton(View v) {
        if (!firstPlayClick) {
            ColoringActivityLib.playSound(0);
        }
            setNewColorView((ImageButton) v);
        markColorButtonActive(getNewColorView());
        setColor((int) (getNewColorView().getTag()));
        setOldColorView(getNewColorView());
        firstPlayClick = false;
    }

    /**
     * Same sequence as setColorButton, used by the grid adapter on its color cells.
     */
    public void setColorButtonFromRV(View v) {
        if (!firstPlayClick) {
            ColoringActivityLib.playSound(0);
        }
        setNewColorView((ImageButton) v);
        markColorButtonActive(getNewColorView());
        setColor((int) (getNewColorView().getTag()));
        setOldColorView(getNewColorView());
        firstPlayClick = false;
    }

    /**
     * Moves one page back, doing nothing on page 0.
     */
    public void prevPal(View v){
        final int currentItem = getPager().getCurrentItem();
        if (currentItem >0){
            getPager().setCurrentItem(currentItem-1, true);
        }
    }

    /**
     * Moves one page forward; with 3 pages, a call on page 2 does nothing because 2 is not below
     * 3-1.
     */
    public void nextPal(View v){
        final int currentItem = getPager().getCurrentItem();
        if (currentItem < getPalettePagesCount()-1){
            getPager().setCurrentItem(currentItem+1, true);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // In pager mode the first and last fragment references are stored in the bundle so
        // onCreate can get them back.
        super.onSaveInstanceState(outState);
        if (!RVorVP) {
            ///////for automatic saving fragments
            getSupportFragmentManager().putFragment(outState, "lastFragment", lastFragment);
            getSupportFragmentManager().putFragment(outState, "firstFragment", firstFragment);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs is opened here, and initColorHist reads it, so initRV works only after onCreate.
        prefs = getSharedPreferences(
                getString(R.string.shared_pref_filekey), Context.MODE_PRIVATE);
        if (!RVorVP) {
            ///////for automatic saving fragments
            if (savedInstanceState != null) {
                // Restores the saved fragment references so they point at the fragments the
                // manager recreates.
                lastFragment = (SelectionPaletteFragment) getSupportFragmentManager().getFragment(savedInstanceState, "lastFragment");
                firstFragment = (SelectionPaletteFragment) getSupportFragmentManager().getFragment(savedInstanceState, "firstFragment");
            }
        }
    }

    /**
     * Click handler for the dropper button: plays the click sound and activates the dropper.
     */
    public void enableColorDropper(View v) {
        ColoringActivityLib.playSound(0);
        setColorDropperActive();
    }

    private int countColors;

    private RecyclerView rvPalette;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ImageButton colorPickerButton;
    private ImageButton colorDropperButton;

    /**
     * Needs setResourcesRecyclerView first. The item view cache is sized to countColors, so that
     * many off-screen cells are kept instead of being rebound.
     */
    public void initRV(Coloring coloring_, List<Integer> colorsAll, int countColors_){
        coloring = coloring_;
        countColors = countColors_;
        PACKAGE_NAME = getApplicationContext().getPackageName();

        initColorHist();
        rvPalette.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));

        rvPalette.setDrawingCacheEnabled(true);
        rvPalette.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rvPalette.setItemViewCacheSize(countColors);


        // specify an adapter
        mAdapter = new PaletteRVAdapter(colorsAll, selectionPaletteRVItemLayout);

        // With a horizontal grid the spans are rows: consecutive positions fill two rows per
        // column, so positions 0 and 1 stack in the first column.
        int columns = 2;
        mLayoutManager = new GridLayoutManager(this,columns, RecyclerView.HORIZONTAL,false);

        ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The dropper/picker cell spans both rows and fills a whole column; every other
                // cell takes one row.
                int type = mAdapter.getItemViewType(position);
                if (type == DROPPER_N_PICKER) {
                    return columns;
                } else
                    return 1;
            }
        });


        rvPalette.setLayoutManager(mLayoutManager);
        rvPalette.setAdapter(mAdapter);
    }

    /**
     * Missing history keys default to Color.LTGRAY, so a fresh install shows gray slots; the view
     * array starts empty and is filled as cells bind.
     */
    private void initColorHist(){
        colorHistImageButtons = new ImageButton[COLOR_HIST_NUMBER];
        colorHistButtons = new ColorHistButtons[COLOR_HIST_NUMBER];
        for (int i = 0; i < colorHistButtons.length; i++) {
            colorHistButtons[i] = new ColorHistButtons();
            int color = prefs.getInt(getColorHistKey(i), Color.LTGRAY);
            colorHistButtons[i].setColor(color);
        }
    }


    private List<Integer> changeArrayPosition(List<Integer> colorsList){
        List<Integer> tempColors= new ArrayList<>();
        int forTemp;
        for (int i = 0; i < colorsList.size(); i++){
            if (i%2==0){
                forTemp = colorsList.get(i);
                tempColors.add(colorsList.get(i+1));
                tempColors.add(forTemp);
            }else{
                tempColors.add(colorsList.get(i));
            }
        }
        return tempColors;
    }


    //class for items in Recycler View list

    private static final int DROPPER_N_PICKER = 1;
    private static final int COLOR_LIST = 2;

    /**
     * Positions are laid out as colors 0..size-1, the picker cell at countColors, and history at
     * size+1..size+COLOR_HIST_NUMBER. Example: with 20 colors and countColors 20, colors are 0-19,
     * the picker is 20, history is 21-26, and the count is 27.
     */
    public class PaletteRVAdapter extends RecyclerView.Adapter<PaletteRVAdapter.ViewHolder> {

        private List<Integer> mDataset;
        /**
         * Assigned in onCreateViewHolder before any ViewHolder is built; getResId reads its
         * package name.
         */
        Context context;
        private final int selectionPaletteRVItemLayout;

        /**
         * Every cell inflates the same layout containing all three areas, and onBindViewHolder
         * shows only the one that position needs.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView mImageView;
            public LinearLayout colorPickerLayoutRV;
            public ImageView colorHistLayoutRV;

            public ViewHolder(View itemView) {
                super(itemView);

                // Ids are resolved by name through getResId rather than through generated
                // constants.
                mImageView = itemView.findViewById(
                        getResId("colorPaletteImage", "id", itemView.getContext()));

                colorPickerLayoutRV = itemView.findViewById(getResId("colorPickerLayoutRV", "id", itemView.getContext()));

                colorHistLayoutRV = itemView.findViewById(getResId("colorHist", "id", itemView.getContext()));
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public PaletteRVAdapter(List<Integer> colorsAll, int selectionPaletteRVItemLayout_) {
            mDataset = colorsAll;
            Log.i("button", "color list size = "+colorsAll.size());
            selectionPaletteRVItemLayout = selectionPaletteRVItemLayout_;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the single position equal to countColors gets the picker type; history and
            // color cells share COLOR_LIST and are told apart by position in onBindViewHolder.
            if (position == (countColors))
                return DROPPER_N_PICKER;
            else
                return COLOR_LIST;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public PaletteRVAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            // create a new view
            context = parent.getContext();
            // Inflating with the parent but without attaching gives the cell the grid's layout
            // params.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(selectionPaletteRVItemLayout, parent, false);

            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Binding the picker cell stores its picker and dropper buttons in activity fields,
            // which setColor and the dropper methods then use.
            if (holder.getItemViewType() == DROPPER_N_PICKER) {
                holder.colorPickerLayoutRV.setVisibility(View.VISIBLE);
                holder.mImageView.setVisibility(View.GONE);
                holder.colorHistLayoutRV.setVisibility(View.GONE);

                colorPickerButton = holder.colorPickerLayoutRV.findViewById(
                        getResId("colorPickerButton", "id", getApplicationContext()));

                colorDropperButton = holder.colorPickerLayoutRV.findViewById(
                        getResId("colorDropperButton", "id", getApplicationContext()));

            } else if ((position >= (mDataset.size()+1)) && (position <= (mDataset.size()+COLOR_HIST_NUMBER))){
                // color history buttons
                holder.colorPickerLayoutRV.setVisibility(View.GONE);
                // History cells: with 20 colors, positions 21..26 map to slots 0..5.
                holder.mImageView.setVisibility(View.GONE);

                holder.colorHistLayoutRV.setVisibility(View.VISIBLE);
                ImageButton colorHistButton = holder.
                        colorHistLayoutRV.findViewById(getResId("colorHist", "id", getApplicationContext()));
                // The history slot follows the cell's position, so a cell bound again keeps its slot.
                int buttonIndex = position - (mDataset.size() + 1);
                int forColor = colorHistButtons[buttonIndex].getColor();
                colorHistButton.setTag(forColor);
                colorHistButton.setBackgroundColor(forColor);
                // Recording the bound button lets setColorHistValue repaint it when the history
                // shifts.
                colorHistImageButtons[buttonIndex] = colorHistButton;
            }
            else {
                // Plain color cell: the color goes into the tag, which setColorButtonFromRV reads
                // back, and into the background.
                holder.colorPickerLayoutRV.setVisibility(View.GONE);
                holder.colorHistLayoutRV.setVisibility(View.GONE);
                holder.mImageView.setTag(mDataset.get(position));
                holder.mImageView.setBackgroundColor(mDataset.get(position));
                // This runs on every bind of position 0, not only the first, so rebinding that
                // cell selects the first color again.
                if (position==0)
                    setColorButtonFromRV(holder.mImageView);// make active first color
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // One extra item for the picker cell plus the history slots.
            return mDataset.size()+COLOR_HIST_NUMBER + 1;
        }

        /**
         * Falls back to -1 if the lookup throws; getIdentifier itself returns 0 for an unknown
         * name.
         */
        private int getResId(String name, String defType, Context context) {
            try {
                return context.getResources().getIdentifier(name, defType, this.context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }


    /**
     * Pages are created on demand; getItem records the first and last pages. With a single page,
     * position 0 is stored only as firstFragment, because of the else-if.
     */
    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return (getPalettePagesCount());
        }

        @Override
        public Fragment getItem(int position) {
            boolean last = position == getPalettePagesCount() - 1;
            boolean first = position == 0;
            SelectionPaletteFragment sp = SelectionPaletteFragment.newInstance(position, last, getSelectionPaletteFragmentLayout());
            if (first)
                firstFragment = sp;
            else if (last)
                lastFragment = sp;
            return sp;
        }
    }

    /**
     * Static, set from the application context by both init methods.
     */
    static public String PACKAGE_NAME;

    /**
     * Initialize color palette
     *
     * @param coloring_
     */
    public void initPalettePager(Coloring coloring_,
                            ImageButton prevButton_,
                            ImageButton nextButton_ ){
        // Needs setResources first, because pager is taken from pagerPalette below.
        coloring = coloring_;
        prevButton = prevButton_;
        nextButton = nextButton_;

        PACKAGE_NAME = getApplicationContext().getPackageName();

         //hidden first button
        prevButton.setVisibility(View.GONE);

        // An offscreen limit of pages-1 keeps every page alive, so the first and last fragments
        // and their buttons are not destroyed while paging.
        pager = pagerPalette;
        pager.setOffscreenPageLimit(getPalettePagesCount()-1);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the prev/next arrows in step with the page the user lands on.
                buttonVisible(position);
            }
        });
        setInitialColor();
    }

    /**
     * Polls every 100 ms on the current thread's Handler, with no retry limit, until the first
     * page exists and has its first color button, then selects that button.
     */
    private void setInitialColor() {
        if ( (firstFragment != null) && (firstFragment.getFirstColorButton() != null)) {
            setColorButton(firstFragment.getFirstColorButton());//make active first color
        }
        else {
            // first page is not created yet, retry later
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setInitialColor();
                }
            }, 100);
        }
    }

    /**
     * Example with 3 pages: page 0 hides prev, page 1 shows both, page 2 hides next. With one page
     * both arrows end up hidden.
     */
    private void buttonVisible(int curPos){
        if ((curPos > 0) || curPos < getPalettePagesCount()-1){
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        if (curPos == 0) {
            prevButton.setVisibility(View.GONE);
        }
        if (curPos == getPalettePagesCount() - 1){
            nextButton.setVisibility(View.GONE);
        }

    }

    //pickerPal used for color picker
    public void pickerPal(View v){
        // Click handler for the picker button: opens the color picker dialog.
        ColoringActivityLib.playSound(0);
        AdaptedDialogFragment adaptedDialogFragment = new AdaptedDialogFragment();
        adaptedDialogFragment.show(getSupportFragmentManager(), "tag");
    }

    // Dialog with the color picker
    public static class AdaptedDialogFragment extends AppCompatDialogFragment {

        /**
         * Views are looked up by name in the layout the host activity names through
         * getFragmentAdapterDialog, so the dialog works only inside a SelectionPalette.
         */
        private View buttonOk;
        private View buttonCancel;
        private GradientView mTop;
        private GradientView mBottom;

        /**
         * Last color reported by mBottom's listener; OK applies this value.
         */
        private int newColor;

        public int getNewColor() {
            return newColor;
        }

        public void setNewColor(int newColor) {
            this.newColor = newColor;
        }

        /**
         * Uses the activity's package for the lookup and returns -1 if the lookup throws.
         */
        public int getResId(String name, String defType, Context context) {
            try {
                return context.getResources().getIdentifier(name, defType, getActivity().getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Casts the host activity to SelectionPalette in several places, so it must be shown
            // from one.
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            View v = inflater.inflate(((SelectionPalette)getActivity()).getFragmentAdapterDialog(), null);
            adb.setView(v);

            mTop = v.findViewById(getResId("top", "id", v.getContext()));
            mBottom = v.findViewById(getResId("bottom", "id", v.getContext()));

            buttonOk = v.findViewById(getResId("buttonOkDialog", "id", v.getContext()));
            buttonCancel = v.findViewById(getResId("buttonCancelDialog", "id", v.getContext()));

            // Only mBottom's changes are listened to; each one is stored here and in the
            // activity's newColorPalette.
            mTop.setBrightnessGradientView(mBottom);
            mBottom.setOnColorChangedListener(new GradientView.OnColorChangedListener() {
                @Override
                public void onColorChanged(GradientView gradientView, int newColor) {
                    setNewColor(newColor);
                    ((SelectionPalette)getActivity()).setNewColorPalette(newColor);
                }
            });
            // The dialog opens on the last applied color.
            mTop.setColor(((SelectionPalette)getActivity()).getNewColorPalette());

            // Shared by both buttons. OK clears newColorView so setColor always unmarks the
            // previously active palette button, then saves to history, through lastFragment in
            // pager mode or this activity in grid mode; both buttons dismiss.
            View.OnClickListener cancelOkListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColoringActivityLib.playSound(0);
                    if (v == buttonOk){
                        ((SelectionPalette)getActivity()).setNewColorView(null);
                        ((SelectionPalette)getActivity()).setColor(getNewColor());
                        if (!RVorVP) {
                            ((SelectionPalette)getActivity()).lastFragment.saveColorToHist(getNewColor());
                        }
                        else {
                            ((SelectionPalette)getActivity()).saveColorToHist(getNewColor());
                        }
                    }
                    dismiss();
                }
            };
            buttonOk.setOnClickListener(cancelOkListener);
            buttonCancel.setOnClickListener(cancelOkListener);

            return adb.create();
        }

    }

    //color history
    static final int COLOR_HIST_NUMBER = 6;

    /**
     * Builds keys "colorHist0" through "colorHist5" for the six slots.
     */
    static String getColorHistKey(int i){
        return "colorHist" + Integer.toString(i);
    }

    private int getColorHistValue(int i){
        return colorHistButtons[i].getColor();
    }

    /**
     * Updates the model, repaints the bound button if there is one, and queues the write on the
     * caller's editor; nothing is saved until the caller applies.
     */
    private void setColorHistValue(int i, int val, SharedPreferences.Editor editor){
        colorHistButtons[i].setColor(val);
        if (colorHistImageButtons[i]!=null){
            colorHistImageButtons[i].setTag(val);
            colorHistImageButtons[i].setBackgroundColor(val);
        }
        editor.putInt(getColorHistKey(i), val);
    }

    /**
     * Shifts the history down by one and puts the new color first: [A,B,C,D,E,F] plus X gives
     * [X,A,B,C,D,E], and F is dropped. Looping from the end copies each slot before it is
     * overwritten, and one editor batches all six writes into a single asynchronous apply.
     */
    private void saveColorToHist(int intColor){
        SharedPreferences.Editor editor = prefs.edit();

        for(int i = COLOR_HIST_NUMBER-1; i > 0; i--){
            setColorHistValue(i, getColorHistValue(i-1),editor);
        }
        setColorHistValue(0, intColor, editor);
        editor.apply();
    }

}
