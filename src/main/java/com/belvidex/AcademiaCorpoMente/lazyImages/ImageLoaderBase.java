package com.belvidex.AcademiaCorpoMente.lazyImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * ImageLoaderBase base dos carregadores de imagens: o Picasso descarrega as imagens, que ficam numa cache
 * em memória e numa cache em ficheiro (pasta "imagens" da cache da aplicação), comuns a todos os carregadores.
 */
public abstract class ImageLoaderBase {

    /** tamanho máximo da cache em ficheiro */
    private static final long FILE_CACHE_SIZE = 20 * 1024 * 1024;

    private static Picasso picasso;
    private static LruCache memoryCache;
    private static Cache fileCache;

    /** pedidos em curso com Target: o Picasso só guarda referências fracas aos Target */
    private final ArrayList<Target> targets = new ArrayList<>();

    /** pedidos de url vazio: não descarregam nada e o Target não recebe resposta */
    private final Set<RequestCreator> emptyRequests = Collections.newSetFromMap(new WeakHashMap<RequestCreator, Boolean>());

    /**
     * BitmapListener recebe a imagem descarregada.
     */
    protected interface BitmapListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    protected ImageLoaderBase(Context context) {
        synchronized (ImageLoaderBase.class) {
            if (picasso == null) {
                Context appContext = context.getApplicationContext();
                memoryCache = new LruCache(appContext);
                fileCache = new Cache(new File(appContext.getCacheDir(), "imagens"), FILE_CACHE_SIZE);
                picasso = new Picasso.Builder(appContext)
                        .memoryCache(memoryCache)
                        .downloader(new OkHttp3Downloader(new OkHttpClient.Builder().cache(fileCache).build()))
                        .build();
            }
        }
    }

    /**
     * DisplayImage mostra a imagem do url na imageView; stubId fica enquanto a imagem carrega ou se falhar.
     */
    public void DisplayImage(String url, ImageView imageView, int stubId) {
        load(url).placeholder(stubId).error(stubId).into(imageView);
    }

    /**
     * clearCache apaga as imagens guardadas em memória e em ficheiro.
     */
    public void clearCache() {
        memoryCache.clear();
        try {
            fileCache.evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * load pedido do Picasso para o url; um url vazio (exercício sem imagem) não descarrega nada.
     */
    protected RequestCreator load(String url) {
        boolean empty = url != null && url.trim().isEmpty();
        RequestCreator request = picasso.load(empty ? null : url);
        if (empty) {
            emptyRequests.add(request);
        }
        return request;
    }

    /**
     * loadBitmap descarrega a imagem do pedido e entrega-a ao listener (nada acontece se falhar).
     */
    protected void loadBitmap(RequestCreator request, final BitmapListener listener) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                targets.remove(this);
                listener.onBitmapLoaded(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                targets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        if (!emptyRequests.contains(request)) {
            targets.add(target);
        }
        request.into(target);
    }
}
