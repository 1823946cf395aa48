/*
 * Shows one drawable inside a layout whose root view is an ImageView, with both picked by resource
 * id. make stores the two ids in the arguments bundle, onCreate copies them into fields, and
 * onCreateView inflates the layout and sets the image, so onCreate must run before onCreateView.
 */
package com.miletec.corners.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class ImageFragment extends Fragment {

    private static final String ARGUMENT_IMAGE_RESOURCE_ID = "com.miletec.corners.gui.ImageFragment.ARGUMENT_IMAGE_RESOURCE_ID";
    private static final String ARGUMENT_LAYOUT_RESOURCE_ID = "com.miletec.corners.gui.ImageFragment.ARGUMENT_LAYOUT_RESOURCE_ID";

    /**
     * The ids go into the arguments bundle rather than constructor fields so that the framework
     * can restore them when it recreates the fragment through its no-argument constructor.
     */
    public static ImageFragment make(int imageResourceId, int layoutResourceId) {
        ImageFragment result = new ImageFragment();
        Bundle arguments = new Bundle(2);
        arguments.putInt(ARGUMENT_IMAGE_RESOURCE_ID, imageResourceId);
        arguments.putInt(ARGUMENT_LAYOUT_RESOURCE_ID, layoutResourceId);
        result.setArguments(arguments);
        return result;
    }

    private int imageResourceId = 0, layoutResourceId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageResourceId = getArguments().getInt(ARGUMENT_IMAGE_RESOURCE_ID, 0);
        layoutResourceId = getArguments().getInt(ARGUMENT_LAYOUT_RESOURCE_ID, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView view = (ImageView) inflater.inflate(layoutResourceId, container, false);
        view.setImageResource(imageResourceId);
        return view;
    }
}
