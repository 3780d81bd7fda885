package com.belvidex.AcademiaCorpoMente.lazyImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.belvidex.AcademiaCorpoMente.VirtualGymListClassesActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * ImageLoaderImageGroupClass carrega as imagens das modalidades das aulas de grupo (guardadas pelo nome da imagem).
 */
public class ImageLoaderImageGroupClass extends ImageLoaderBase {

    public ImageLoaderImageGroupClass(Context context) {
        super(context);
    }

    /**
     * DisplayImage mostra a imagem da modalidade na imageView, que mantém a imagem que tem enquanto carrega ou se falhar.
     *
     * @param url endereço da imagem
     * @param nomeImagem nome da imagem da modalidade
     * @param imageView imagem da modalidade
     */
    public void DisplayImage(String url, String nomeImagem, ImageView imageView) {
        load(url).stableKey(nomeImagem).noPlaceholder().into(imageView);
    }

    /**
     * DisplayImage descarrega a imagem de uma modalidade e dá-a a todas as aulas da semana com essa imagem.
     *
     * @param url endereço da imagem
     * @param aulasDaSemana aulas de cada dia da semana
     * @param nomeImagem nome da imagem da modalidade
     */
    public void DisplayImage(String url, final LinkedHashMap<String, ArrayList<VirtualGymListClassesActivity.ClassesItem>> aulasDaSemana, final String nomeImagem) {
        loadBitmap(load(url).stableKey(nomeImagem), new BitmapListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                for (ArrayList<VirtualGymListClassesActivity.ClassesItem> aulasDoDia : aulasDaSemana.values()) {
                    for (VirtualGymListClassesActivity.ClassesItem aula : aulasDoDia) {
                        if (nomeImagem.equals(aula.nome_imagem)) {
                            aula.setImagem(bitmap);
                        }
                    }
                }
            }
        });
    }
}
