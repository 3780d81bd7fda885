/*
 * Holds an activity, the static inflater that all instances share and, only when the
 * three-argument constructor is used, an ImageLoaderSupplementationProducts built from the
 * application context.
 */
package com.belvidex.AcademiaCorpoMente.lazyImages;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import java.util.List;

public class LazyAdapterSupplementationProducts {

    private Activity activity;
    private static LayoutInflater inflater=null;
    public ImageLoaderSupplementationProducts imageLoader;

    /**
     * imageLoader stays null here, so callers that need it must use the three-argument
     * constructor.
     */
    public LazyAdapterSupplementationProducts(Activity a) {
        activity = a;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public LazyAdapterSupplementationProducts(Activity a, List<String> listUsersIds, ImageView imageViewPhoto) {
        activity = a;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The loader receives the application context rather than the activity. The list and
        // ImageView arguments are not kept.
        imageLoader=new ImageLoaderSupplementationProducts(activity.getApplicationContext());
    }

}
