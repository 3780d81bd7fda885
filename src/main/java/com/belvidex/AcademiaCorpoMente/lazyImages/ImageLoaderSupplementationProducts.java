package com.belvidex.AcademiaCorpoMente.lazyImages;

import android.content.Context;
import android.widget.ImageView;

import com.belvidex.AcademiaCorpoMente.R;

/**
 * ImageLoaderSupplementationProducts carrega as imagens dos produtos de suplementação.
 */
public class ImageLoaderSupplementationProducts extends ImageLoaderBase {

    public ImageLoaderSupplementationProducts(Context context) {
        super(context);
    }

    /**
     * DisplayImage mostra a imagem do produto na imageView (o ícone de suplemento enquanto carrega ou se não existir).
     */
    public void DisplayImage(String url, ImageView imageView) {
        DisplayImage(url, imageView, R.drawable.supplement_icon);
    }
}
