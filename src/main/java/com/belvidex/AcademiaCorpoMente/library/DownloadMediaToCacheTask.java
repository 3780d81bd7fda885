/*
 * Downloads one media item's file, or its thumbnail, off the UI thread into a folder on external
 * storage, then updates the views that started it and may open the media. doInBackground builds
 * the URL and file names from the MediaItem and does nothing when the final file already exists.
 * Otherwise it streams into a temporary file with an HTTP Range request, so an interrupted
 * download can resume, and renames it to the final name at the end. onPostExecute either loads the
 * thumbnail with Picasso, or resets the play button, the progress bar and the
 * ConstantsNew.isDownloadingList entry and then opens the media full screen or hands it to the
 * activity callback. The setters must be called before execute to have any effect.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belvidex.AcademiaCorpoMente.MediaFullScreen;
import com.belvidex.AcademiaCorpoMente.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadMediaToCacheTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used when setOpenOnAtivity(true, ...) was called; onPostExecute passes the list position so
     * the activity opens the item itself.
     */
    public interface MediaDownLoadAtivity {
        // Callback da ativity que chama este metodo
        void openMedia(int position);
    }

    /**
     * getMedia is the base file name, getLink or getLinkThumbnail is the URL depending on the
     * thumbnail flag, and getIdTiposMedia picks the extension: 1 gives .jpg, 3 gives .pdf,
     * anything else .mp4.
     */
    public interface MediaItem {
        int getIdTiposMedia();
        String getMedia();
        String getLinkThumbnail();
        String getLink();
    }

    /**
     * fileTemp is the partial download under the bare media name; fileFinal is that name plus the
     * extension, and its existence is what marks the item as cached.
     */
    File fileTemp = null;
    File fileFinal = null;

    /**
     * When true, the thumbnail link is fetched into a Thumbs subfolder and saved as .jpg whatever
     * the media type.
     */
    Boolean thumbnail = false;

    /**
     * The setters keep at most one of these true; full-screen opening is the default.
     */
    boolean openFullScreen = true;
    boolean openOnAtivity = false;

    ImageButton imageViewStartDownload;
    ProgressBar progressBar;
    ImageView imageViewToHide;

    Integer type;

    ImageView itemImageViewMensagem;
    MediaItem item;
    Context context;
    /**
     * Index into ConstantsNew.isDownloadingList and argument to the callback; when null the shared
     * list is not touched.
     */
    Integer position;
    MediaDownLoadAtivity mediaDownLoadAtivityToOpen;
    /**
     * Suffix appended to the storage folder name, also passed on to MediaFullScreen.
     */
    String folder;

    public DownloadMediaToCacheTask(Integer position, ProgressBar progressBar, ImageView itemImageViewMensagem, MediaItem item, Context context, String folder) {
        super();

        this.itemImageViewMensagem = itemImageViewMensagem;
        this.type =  item.getIdTiposMedia();
        this.item = item;
        this.context = context;
        this.progressBar = progressBar;
        this.position = position;
        this.folder = folder;
    }

    public void setImageViewToHide(ImageView imageViewToHide) {
        this.imageViewToHide = imageViewToHide;
    }

    public void setThumbnail(Boolean thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setImageViewStartDownload(ImageButton imageViewStartDownload) {
        this.imageViewStartDownload = imageViewStartDownload;
    }

    @Override
    protected Void doInBackground(Void... params) {

        if(!thumbnail)
            Log.d("TESTE2", "Comecei download da menssagem ");

        int count;
        StringBuilder url = new StringBuilder("");

        if(thumbnail){
            url.append(item.getLinkThumbnail());
        }else{
            url.append(item.getLink());
        }

        String fileName = item.getMedia();
        String fileNameFinal = item.getMedia() + ".mp4";

        // The thumbnail check wins over the type, so a video thumbnail is still saved as .jpg.
        if(this.type == 1 || thumbnail){
            fileName = item.getMedia();
            fileNameFinal =item.getMedia() + ".jpg";
        } else if(this.type == 3){
            fileName = item.getMedia();
            fileNameFinal =item.getMedia() + ".pdf";
        }

        // Example: folder "/X", media "abc", type 3 gives <external storage>/BelviDex -
        // AcademiaCorpoMente/X/abc.pdf, with the partial data in .../X/abc.
        File folder = new File(Environment.getExternalStorageDirectory(), "BelviDex - AcademiaCorpoMente" + this.folder);

        if(thumbnail){
            folder = new File(Environment.getExternalStorageDirectory(), "BelviDex - AcademiaCorpoMente" + this.folder + "/Thumbs");
        }

        fileFinal = new File(folder, fileNameFinal);

        // An existing final file means an earlier run finished, so nothing is fetched.
        if(!fileFinal.exists()){

            fileTemp = new File(folder, fileName);
            InputStream in = null;
            FileOutputStream output = null;
            URLConnection conexion = null;

            try {

                /* HTTP Range */
                URL url1 = new URL(String.valueOf(url));
                conexion = url1.openConnection();
                in = this.getRemote(conexion, fileTemp.length());
                if (in == null) {
                    throw new IOException("Falha ao abrir a ligação");
                }

                // Appends only when the server answers 206 Partial Content; a 200 carries the full
                // body, so the temp file is rewritten from the start rather than getting the
                // leading bytes twice.
                boolean append = fileTemp.length() > 0 && conexion instanceof HttpURLConnection
                        && ((HttpURLConnection) conexion).getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                // A partial response's length counts only the remaining bytes, so the part on disk
                // is added back: 4000 bytes on disk plus a 6000-byte response gives 10000, and
                // after the first 1024-byte chunk the bar shows (5024 / 10000) * 100, about 50.
                int lenghtOfFile = conexion.getContentLength();
                if (append) {
                    lenghtOfFile += (int) fileTemp.length();
                }

                /* HTTP Range */

                /* OPERATION */
                    byte buffer[];
                    if (append) {
                        // Se o ficheiro já existir e o servidor retomar, iremos dar "append" ao ficheiro
                        output = new FileOutputStream(fileTemp, true);
                    } else {
                        // Caso contrário, iremos cria-lo (ou reescrevê-lo)
                        output = new FileOutputStream(fileTemp);
                    }

                    buffer = new byte[1024];

                    if (in != null) {
                        while ((count = in.read(buffer)) > 0) {
                            output.write(buffer, 0, count);

                            // Progress
                            final double progress = (fileTemp.length() / (double) lenghtOfFile) * 100;

                            // The update goes through post because doInBackground runs off the UI
                            // thread.
                            if(progressBar != null)
                                progressBar.post(new Runnable() {
                                    public void run() {
                                        progressBar.setProgress((int) progress);
                                    }
                                });

                        }
                    }

                    output.close();

                    // Drops this task from the shared list of running downloads once the stream
                    // has ended.
                    ConstantsNew.downloadMediaToCacheTaskList.remove(this);

                    fileFinal = new File(folder, fileNameFinal);
                    // Only after this rename does fileFinal exist, so the check at the top skips
                    // this item next time.
                    fileTemp.renameTo(fileFinal);

            } catch (MalformedURLException mue) {
                // On failure the partial temp file stays in place, so a later run resumes from its
                // length.
                Log.d("TESTE2", "Acabei a meio o download da menssagem ");
                mue.printStackTrace();
            } catch (IOException ioe) {
                Log.d("TESTE2", "Acabei a meio o download da menssagem ");
                ioe.printStackTrace();
            } finally {
                /* CLOSE CONNECTION */

                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ioe) {
                    // just going to ignore this one
                }

                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ioe) {
                    // just going to ignore this one
                }
            }

        } else {
            // Ficheiro já em cache
            ConstantsNew.downloadMediaToCacheTaskList.remove(this);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // Caso seja thumbnail só colocamos na imageView
        if(this.thumbnail){

            // Adiciona a imagem à imageView
            Picasso.get().load(fileFinal).into(itemImageViewMensagem);

            Log.d("TESTE2", "var -> " + fileFinal.length());

            // The placeholder is hidden only when a non-empty file is on disk.
            if(imageViewToHide != null && fileFinal.exists() && fileFinal.length() != 0) {
                imageViewToHide.setVisibility(View.GONE);
            }

        } else {

            if(this.imageViewStartDownload != null){
                this.imageViewStartDownload.setImageResource(R.drawable.play);
            }

            if(this.progressBar != null){
                this.progressBar.setVisibility(View.GONE);
            }

            if(this.position != null){
                // Clears this row's downloading flag in the shared list.
                ConstantsNew.isDownloadingList.set(position, false);
            }

            if(openFullScreen) {
                // Abrimos a media em fullscreen
                openFullScreen(context, item, 0, folder);
            } else if(openOnAtivity){

                if(this.mediaDownLoadAtivityToOpen != null){
                    this.mediaDownLoadAtivityToOpen.openMedia(this.position);
                }

            }

            Log.d("TESTE2", "Acabei download da menssagem ");
        }

    }

    // Abre a media em fullscreen
    public static void openFullScreen(Context context, MediaItem finalItem, int startPosition, String folder){

        // This flag guards against opening several MediaFullScreen activities at once; it is set
        // false here and not reset anywhere in this class. The context must be an
        // AppCompatActivity because of the casts, and the request code 8000 tags the result.
        if(ConstantsNew.canMediaFullScreenOpen) {

            ConstantsNew.canMediaFullScreenOpen = false;

            Intent fullScreen = new Intent(context, MediaFullScreen.class);
            fullScreen.putExtra("type", finalItem.getIdTiposMedia());
            fullScreen.putExtra("media", finalItem.getMedia());
            fullScreen.putExtra("folder", folder);
            fullScreen.putExtra("sub", "");
            fullScreen.putExtra("startPosition", startPosition);
            ((AppCompatActivity)context).overridePendingTransition(R.anim.fade_in_media, R.anim.fade_out_media);
            ((AppCompatActivity)context).startActivityForResult(fullScreen, 8000);
        }
    }

    // HTTP Range download resume
    private InputStream getRemote(URLConnection cn, long offset){
        InputStream in = null;
        try {
            // The Range header must be set before connect(); "bytes=N-" asks for everything from
            // offset N to the end.
            cn.setRequestProperty("Range", "bytes=" + offset + "-");
            cn.connect();
            in =  cn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns null when connecting or opening the stream failed; the caller turns that into an
        // IOException.
        return in;
    }

    /**
     * Enabling full screen turns off the activity callback; disabling it leaves both off unless
     * setOpenOnAtivity is used.
     */
    public void setOpenFullScreen(boolean openFullScreen) {
        this.openFullScreen = openFullScreen;

        if(openFullScreen){
            this.openOnAtivity = false;
        }
    }

    /**
     * Enabling stores the callback and turns off full screen; disabling drops the callback.
     */
    public void setOpenOnAtivity(boolean openOnAtivity, MediaDownLoadAtivity mediaDownLoadAtivityToOpen) {
        this.openOnAtivity = openOnAtivity;

        if(openOnAtivity){
            this.openFullScreen = false;
            this.mediaDownLoadAtivityToOpen = mediaDownLoadAtivityToOpen;
        }else{
            this.mediaDownLoadAtivityToOpen = null;
        }
    }
}
