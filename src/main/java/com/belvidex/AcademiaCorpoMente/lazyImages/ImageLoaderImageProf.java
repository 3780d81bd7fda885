package com.belvidex.AcademiaCorpoMente.lazyImages;

import android.content.Context;
import android.widget.ImageView;

import com.belvidex.AcademiaCorpoMente.R;

/**
 * ImageLoaderImageProf carrega as fotografias dos profissionais.
 */
public class ImageLoaderImageProf extends ImageLoaderBase {

    public ImageLoaderImageProf(Context context) {
        super(context);
    }

    /**
     * DisplayImage mostra a fotografia do url na imageView (a fotografia genérica enquanto carrega ou se não existir).
     */
    public void DisplayImage(String url, ImageView imageView) {
        DisplayImage(url, imageView, R.drawable.userphoto);
    }
}
