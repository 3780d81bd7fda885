package com.belvidex.AcademiaCorpoMente.lazyImages;

import android.content.Context;

import com.belvidex.AcademiaCorpoMente.library.SubPlanoTreino;

/**
 * ImageLoaderExeImages carrega as imagens dos exercícios da lista de exercícios (ver ImageLoader).
 */
public class ImageLoaderExeImages extends ImageLoader {

    public ImageLoaderExeImages(Context context, SubPlanoTreino firstExercise) {
        super(context, firstExercise);
    }
}
