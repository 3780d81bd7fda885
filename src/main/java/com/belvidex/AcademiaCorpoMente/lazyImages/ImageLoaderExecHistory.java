package com.belvidex.AcademiaCorpoMente.lazyImages;

import android.content.Context;

/**
 * ImageLoaderExecHistory carrega as imagens dos exercícios do histórico de treinos
 * (DisplayImage com a imagem do tipo de exercício enquanto carrega).
 */
public class ImageLoaderExecHistory extends ImageLoaderBase {

    public ImageLoaderExecHistory(Context context) {
        super(context);
    }
}
