package com.belvidex.AcademiaCorpoMente.lazyImages;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * ImageLoaderRecipeDetails descarrega a imagem de uma receita para um ficheiro na cache da aplicação
 * (pasta "receitas"; se o ficheiro já existir não volta a descarregar) e entrega o ficheiro a quem a pediu.
 */
public class ImageLoaderRecipeDetails extends AsyncTask<Void, Void, File> {

    /**
     * AsyncImageDisplay recebe o ficheiro da imagem (null se não foi possível descarregá-la).
     */
    public interface AsyncImageDisplay {
        void displayImage(File f);
    }

    private File folder;
    private AsyncImageDisplay display;
    private String url;

    /**
     * ImageLoaderRecipeDetails
     *
     * @param context contexto da aplicação
     * @param display quem mostra a imagem
     * @param url endereço da imagem da receita
     */
    public ImageLoaderRecipeDetails(Context context, AsyncImageDisplay display, String url) {
        this.folder = new File(context.getCacheDir(), "receitas");
        this.display = display;
        this.url = url;
    }

    @Override
    protected File doInBackground(Void... params) {
        File file = new File(folder, Uri.parse(url).getLastPathSegment());
        if (file.exists() && file.length() > 0) {
            // Ficheiro já em cache
            return file;
        }

        folder.mkdirs();
        File fileTemp = new File(folder, file.getName() + ".tmp");
        InputStream in = null;
        OutputStream output = null;
        try {
            in = new URL(url).openStream();
            output = new FileOutputStream(fileTemp);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            output.close();
            output = null;
            return fileTemp.renameTo(file) ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            fileTemp.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException ioe) {
                // just going to ignore this one
            }
        }
    }

    @Override
    protected void onPostExecute(File file) {
        display.displayImage(file);
    }
}
