package com.belvidex.AcademiaCorpoMente.lazyImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageButton;

import com.belvidex.AcademiaCorpoMente.library.SubPlanoTreino;

/**
 * ImageLoader carrega as imagens dos exercícios de um plano de treino: cada imagem fica no seu exercício
 * e a do primeiro exercício também no botão de imagem do exercício.
 */
public class ImageLoader extends ImageLoaderBase {

    private SubPlanoTreino firstExercise;

    /**
     * ImageLoader
     *
     * @param context contexto da aplicação
     * @param firstExercise exercício cuja imagem também vai para o botão (pode ser null)
     */
    public ImageLoader(Context context, SubPlanoTreino firstExercise) {
        super(context);
        this.firstExercise = firstExercise;
    }

    /**
     * DisplayImage descarrega a imagem do exercício.
     *
     * @param url endereço da imagem
     * @param exercise exercício que recebe a imagem
     * @param bt_imagemExercicio botão que mostra a imagem do primeiro exercício (pode ser null)
     */
    public void DisplayImage(String url, final SubPlanoTreino exercise, final ImageButton bt_imagemExercicio) {
        loadBitmap(load(url), new BitmapListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                exercise.setImageExercise(bitmap);
                if (exercise == firstExercise && bt_imagemExercicio != null) {
                    bt_imagemExercicio.setImageBitmap(bitmap);
                }
            }
        });
    }
}
