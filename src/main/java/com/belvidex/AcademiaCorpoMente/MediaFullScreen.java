/*
 * Shows one item full screen, chosen by intent extras: either a web page in a WebView, or a local
 * image, video or PDF read from a folder on external storage. onCreate binds all views through
 * importAssets and then takes exactly one path; a missing or unknown request finishes the
 * activity. The close button and Back both go through finishView, which returns the video position
 * as the result. A session check can poll a server every second and, on any negative or failed
 * answer, clear stored credentials and return to the login screen.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.MyMediaController;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaFullScreen extends AppCompatActivity
{

    private VideoView videoView;
    private ImageView imageView;
    private TextView textViewSub;
    private PDFView pdfView;

    private RelativeLayout relativeLayoutWebView;
    private LinearLayout linearLayoutMoreOptions;
    private LinearLayout linearLayoutContainer;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Playback offset in milliseconds handed to MediaPlayer.seekTo once the video is prepared;
     * stays 0 unless the intent carries startPosition.
     */
    int startPosition = 0;

    MyMediaController mediaController;

    /**
     * Both are created lazily by startSessionWatcher; checkIfDeviceIdIsCorrect calls timer.cancel,
     * so it relies on timer already existing.
     */
    Timer timer;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_full_screen);

        Bundle b = getIntent().getExtras();
        // finish() does not stop onCreate, so the else branch is what keeps the code below from
        // reading a null bundle.
        if (b == null)
        {
            finish();
        }
        else
        {
            // Must run before either branch, because both use the view fields it assigns.
            importAssets();

            final String finalLink;
            if(b.containsKey("webViewDirectLink"))
            {
                // Remote debugging of WebView content is turned on only for debuggable builds on
                // KitKat or newer, where this static method exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                {
                    WebView.setWebContentsDebuggingEnabled(true);
                }

                textViewSub.setVisibility(View.GONE);

                finalLink = b.getString("webViewDirectLink");
                b.getInt("webViewDirectLinkType");

                // post defers the load until the WebView is attached; the container is made
                // visible in the same step.
                webView.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        relativeLayoutWebView.setVisibility(View.VISIBLE);
                        webView.loadUrl(finalLink);
                    }
                });
            }
            else if( b.containsKey("media") && b.containsKey("type") )
            {
                final Integer type = b.getInt("type");
                final String media = b.getString("media");
                final String folder = b.getString("folder");

                if(b.containsKey("startPosition")) {
                    startPosition = b.getInt("startPosition");
                }

                if(b.containsKey("sub"))
                {
                    final String sub = b.getString("sub");
                    textViewSub.setText(sub);
                }
                else
                    textViewSub.setVisibility(View.GONE);

                String m = "";

                // The type code picks both the file extension and the single view that is shown: 1
                // image, 2 video, 3 PDF.
                if(type == 1)
                {
                    m = media + ".jpg";
                    imageView.setVisibility(View.VISIBLE);
                }
                else if(type == 2)
                {
                    m = media + ".mp4";
                    videoView.setVisibility(View.VISIBLE);
                }
                else if(type == 3)
                {
                    m = media + ".pdf";
                    pdfView.setVisibility(View.VISIBLE);
                }
                else
                {
                    finish();
                    return;
                }

                // folder is appended directly to the directory name, so it must start with a
                // separator: media "clip", folder "/video" and type 2 give BelviDex -
                // AcademiaCorpoMente/video/clip.mp4 under external storage.
                File check = new File(Environment.getExternalStorageDirectory(), "BelviDex - AcademiaCorpoMente" + folder);
                final File f = new File(check, m);

                if(type == 1)
                {
                    loadImage(f);
                }
                else if(type == 2)
                {
                    loadVideo(f);
                }
                else if(type == 3)
                {
                    loadPdf(f);
                }
            }
            else
            {
                finish();
            }
        }
    }

    /**
     * The first call builds a main-looper handler and a timer that runs the device check at once
     * and then every second; later calls find a timer and do nothing. The check is posted to the
     * main thread, so logout and its activity changes run there.
     */
    private void startSessionWatcher()
    {
        if(handler == null)
            handler = new Handler(Looper.getMainLooper());

        if(timer == null)
        {
            timer = new Timer();

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run()
                {
                    handler.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            checkIfDeviceIdIsCorrect();
                        }
                    });
                }
            };
            timer.schedule(timerTask, 0, 1000); // 1 second
        }
    }

    /**
     * Sends the stored member number and the current Firebase token as JSON to the users API. A
     * reply whose successCheckIfDeviceIdIsCorrect is not 1, a reply that cannot be parsed (missing
     * key, non-numeric value, bad JSON) and any HTTP failure all log out and stop the timer.
     */
    private void checkIfDeviceIdIsCorrect()
    {
        String devideId = FirebaseInstanceId.getInstance().getToken();

        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("numSocio", getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("numSocio", ""));
            jsonInput.put("deviceID", devideId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");

        RestClient.postJson(getApplicationContext(), Constants.BASE_URL, "apiUsers.php?method=checkIfDeviceIdIsCorrect", entity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)
            {
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try
                {
                    JSONObject object = new JSONObject(stringResponse);
                    int isDeviceIdCorrect = Integer.parseInt(object.getString("successCheckIfDeviceIdIsCorrect"));

                    if(!(isDeviceIdCorrect == 1))
                    {
                        logout();
                        timer.cancel();
                    }
                }
                catch (Exception e)
                {
                    logout();
                    timer.cancel();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable)
            {
                logout();
                timer.cancel();
            }
        });
    }

    /**
     * Drops the cached training plan singleton, removes only the stored password and mTitle from
     * preferences, marks the menu as first-time again and opens the login activity with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    public void logout()
    {
        ListaPlanoTreino planoTreino =  ListaPlanoTreino.getSingletonInstance();
        planoTreino.removeSingletonInstance();

        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        prefs.edit().remove("password").apply();
        prefs.edit().remove("mTitle").apply();

        ConstantsNew.firstTimeMenu = true;
        Intent i = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(i);
    }

    /**
     * Looks up every view and configures the WebView; onCreate calls it first so the fields are
     * non-null by the time any branch uses them.
     */
    public void importAssets()
    {
        textViewSub = findViewById(R.id.textViewSub);
        videoView = findViewById(R.id.videoView);
        imageView = findViewById(R.id.imageView);
        pdfView = findViewById(R.id.pdfView);
        linearLayoutMoreOptions = findViewById(R.id.linearLayoutMoreOptions);
        linearLayoutContainer = findViewById(R.id.linearLayoutContainer);

        findViewById(R.id.imageButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finishView();
            }
        });

        relativeLayoutWebView = findViewById(R.id.relativeLayoutWebView);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Alpha 0 makes the background fully transparent, so the RGB part has no visible effect.
        webView.setBackgroundColor(Color.argb(0, 70, 70, 70));

        webView.setWebChromeClient(new WebChromeClient() {

            // Serves as a channel from page JavaScript: a console message of the form
            // code##payload with exactly two parts is parsed, and code 100 opens the payload as a
            // video URI in VLC. Anything else, including a non-numeric code, is ignored. Returning
            // true marks every message as handled.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage)
            {
                try {
                    String[] messageSplit = consoleMessage.message().split("##");
                    if (messageSplit.length == 2) {
                        int callType = Integer.parseInt(messageSplit[0]);
                        String message = messageSplit[1];

                        // Call type 100: play the given URL in VLC
                        if (callType == 100) {
                            int versionCode = Build.VERSION.SDK_INT;

                            // setDataAndTypeAndNormalize needs API 16, so older devices skip the
                            // VLC request.
                            if (versionCode >= Build.VERSION_CODES.JELLY_BEAN) {
                                Uri uri = Uri.parse(message);
                                int vlcRequestCode = 42;

                                Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                                vlcIntent.setPackage("org.videolan.vlc");
                                vlcIntent.setDataAndTypeAndNormalize(uri, "video/*");
                                try {
                                    // When VLC is not installed this throws
                                    // ActivityNotFoundException, and a toast is shown instead.
                                    startActivityForResult(vlcIntent, vlcRequestCode);
                                } catch (ActivityNotFoundException notFound) {
                                    Toast.makeText(MediaFullScreen.this, "O leitor de vídeo VLC não está instalado.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {}

                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Keep navigation inside this WebView
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Reopens the gate here too, so it is reset even when the activity is destroyed without
        // going through finishView.
        ConstantsNew.canMediaFullScreenOpen = true;

        // webView is still null when onCreate finished before importAssets ran.
        if(webView != null)
            webView.destroy();

        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        finishView();
    }

    /**
     * Returns result code 8001 with seekTo set to the video position in milliseconds, so a caller
     * can resume from there. For an image, a PDF or a web page the VideoView never played, and the
     * position it reports is 0.
     */
    public void finishView()
    {
        ConstantsNew.canMediaFullScreenOpen = true;

        Intent returnIntent = new Intent();

        int seekTo = videoView.getCurrentPosition();

        returnIntent.putExtra("seekTo", seekTo);
        setResult(8001, returnIntent);
        finish();
    }

    public void loadImage(File f)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // With inJustDecodeBounds only the size is read and no pixels are loaded, so the
        // orientation can be chosen cheaply before Picasso decodes the image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        // now options.outWidth and options.outHeight are set
        int w = options.outWidth;
        int h = options.outHeight;

        // Wider than tall picks landscape; square images, and unreadable files for which
        // BitmapFactory reports -1 on both sides, fall to portrait. For example, 1920x1080 gives
        // landscape and 1080x1080 gives portrait.
        if( w > h)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Picasso.get().load(f).into(imageView);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void loadVideo(File f)
    {
        videoView.setVideoURI(Uri.fromFile(f));

        mediaController = new MyMediaController(this);
        mediaController.setAnchorView(videoView);

        videoView.setMediaController(mediaController);

        // Seeks to startPosition first and starts playback only when the seek completes, so the
        // video does not briefly play from the beginning.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp)
            {
                mp.seekTo(startPosition);

                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        mp.start();
                    }
                });
            }
        });

        // Set up only after mediaController exists, because the hide runnable and the touch
        // handler both call it.
        configControls();
    }

    public void loadPdf(File f)
    {
        pdfView.fromFile(f).load();
    }

    /**
     * A tap on the container toggles the extra options and the media controller together. Showing
     * them schedules an automatic hide after 2000 ms; show(0) keeps the controller up until that
     * hide or the next tap.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void configControls()
    {
        final Handler handler = new Handler();

        final Runnable hideVideoController = new Runnable()
        {
            @Override
            public void run()
            {
                linearLayoutMoreOptions.setVisibility(View.GONE);
                mediaController.hide();
            }
        };

        linearLayoutContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // Any pending hide is dropped first, so a hide scheduled by an earlier tap
                    // cannot close controls that were just reopened.
                    handler.removeCallbacks(hideVideoController);

                    if (linearLayoutMoreOptions.getVisibility() == View.GONE)
                    {
                        handler.postDelayed(hideVideoController, 2000);

                        linearLayoutMoreOptions.setVisibility(View.VISIBLE);
                        mediaController.show(0);
                    }
                    else
                    {
                        linearLayoutMoreOptions.setVisibility(View.GONE);
                        mediaController.hide();
                    }
                }
                // Consuming every event keeps the rest of the gesture coming to this listener;
                // only ACTION_DOWN toggles.
                return true;
            }
        });
    }
}
