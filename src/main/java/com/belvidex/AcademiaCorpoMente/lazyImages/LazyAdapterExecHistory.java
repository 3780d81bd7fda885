/*
 * Holds an activity, the shared inflater and, only when built with the three-argument constructor,
 * an ImageLoaderExecHistory created from the application context.
 */
package com.belvidex.AcademiaCorpoMente.lazyImages;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import java.util.List;

public class LazyAdapterExecHistory {

    private Activity activity;
    private static LayoutInflater inflater=null;
    public ImageLoaderExecHistory imageLoader;

    /**
     * Leaves imageLoader null, so code that reads it must use the other constructor.
     */
    public LazyAdapterExecHistory(Activity a) {
        activity = a;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public LazyAdapterExecHistory(Activity a, List<String> listUsersIds, ImageView imageViewPhoto) {
        activity = a;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list and the ImageView arguments are not stored, and only the application context
        // reaches the loader.
        imageLoader=new ImageLoaderExecHistory(activity.getApplicationContext());
    }

}
