/*
 * Builds one page of the selection pager from the arguments set in newInstance: the page index and
 * whether it is the last page. An ordinary page shows a thumbnail loaded from saved bitmaps,
 * falling back to a bundled asset. It also tags the image with the page index for the activity's
 * click handler. The last page uses a separate layout with no picture.
 */
package com.dalrelio.coloringcats;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.braveren.coloringlib.ImageSaver;
import com.dalrelio.coloringcats.util.Common;

public class SelectionFragment extends Fragment {

    private int pageI;
    private static final String PIC_M_FOLDER = "pic_m/";
    private boolean isLast;

    /**
     * The arguments go in a Bundle so the index and flag survive when the fragment manager
     * recreates the fragment.
     */
    static SelectionFragment newInstance(int i, boolean b) {

        SelectionFragment f = new SelectionFragment();
        Bundle args = new Bundle();
        args.putInt("pageI", i);
        args.putBoolean("isLast", b);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageI = getArguments().getInt("pageI");
            isLast = getArguments().getBoolean("isLast");
        }
    }

    @Override
    public View onCreateView(

            @NonNull LayoutInflater inflater,

            ViewGroup container,

            Bundle savedInstanceState) {


        View root;
        if (isLast) {
            root = inflater.inflate(R.layout.selection_fragment_last, null);
        } else {

            root = inflater.inflate(R.layout.selection_fragment, null);

            // The view id is looked up at run time by the name imageView.
            ImageView iv = root.findViewById(
                    getResources().getIdentifier("imageView", "id", getActivity().getPackageName()));
            iv.setImageBitmap(loadBitmap(pageI));
            iv.setTag(pageI);
        }


        return root;
    }

    private Bitmap loadBitmap(int i) {
        // Tries the saved copy first: page 4 reads 'pic_4m.png' from the 'bitmaps' directory, and
        // if that load returns null the asset 'pic_m/pic_4m' is used instead.
        String filename = "pic_" + Integer.toString(i) + "m.png";
        String directory = "bitmaps";
        Bitmap bit = new ImageSaver(getActivity()).
                setFileName(filename).
                setDirectoryName(directory).
                load();

        if (bit == null) {
            bit = Common.loadBitmapImageFromAsset(getContext(), PIC_M_FOLDER + "pic_" + Integer.toString(i) + "m");
        }
        return bit;
    }
}
