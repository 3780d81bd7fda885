/*
 * Shows one multimedia item passed in through the launching intent: its description, category,
 * formatted date, a long description whose URLs become tappable links, and a thumbnail. A link
 * template taken from the item is filled with the item id and stored preference values, then
 * handed to MediaFullScreen when the view button is tapped or the thumbnail is double-tapped. The
 * action bar toggles the item's favourite state through VirtualGymMultimediaContent. Leaving by
 * back or home returns the changed item to the caller only if that toggle was used.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.DatesUtilities;
import com.belvidex.AcademiaCorpoMente.library.LayoutUtilities;
import com.belvidex.AcademiaCorpoMente.library.MultimediaItem;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VirtualGymMultimediaContentDetails extends AppCompatActivity {

    TextView textViewDescricao, textViewDescricaoLonga, textViewData, textViewCategoria;
    ImageView imageViewThumb;
    int position;
    String categoria;
    MultimediaItem mediaItem;
    ImageButton imageViewStartDownload, imageButtonOpenFullScreen;
    LinearLayout linearLayoutMoreOptions;
    SharedPreferences prefs;
    WebView webView;
    /**
     * Set once the favourite toggle is used, so finishAtivity only sends the item back when it may
     * have changed; an untouched item leaves the caller's result unset.
     */
    boolean setResult = false;
    RelativeLayout relativeLayoutWebView;
    ProgressBar progressBar;

    /**
     * Must run after setContentView, because it looks up views; it also loads prefs, which
     * onCreate needs later to fill the link template. The web view gets JavaScript on, caching off
     * and a transparent background, and it swaps the progress bar for the page once any page
     * finishes loading.
     */
    private void importarAssets() {
        prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        imageViewThumb = (ImageView) findViewById(R.id.imageViewThumb);
        textViewDescricao = (TextView) findViewById(R.id.textViewDescricao);
        textViewDescricaoLonga = (TextView) findViewById(R.id.textViewDescricaoLonga);
        textViewData = (TextView)findViewById(R.id.textViewData);
        LayoutUtilities.setLeftDrawable(getApplicationContext(),textViewData,R.drawable.text_field_icon_calendar_menu, LayoutUtilities.dp2px(getApplicationContext(),15));
        textViewCategoria = (TextView) findViewById(R.id.textViewCategoria);
        imageViewStartDownload=(ImageButton)findViewById(R.id.imageViewStartDownload);
        linearLayoutMoreOptions=(LinearLayout)findViewById(R.id.linearLayoutMoreOptions);
        imageButtonOpenFullScreen =(ImageButton)findViewById(R.id.imageButtonOpenFullScreen);

        webView = (WebView) findViewById(R.id.webView);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        relativeLayoutWebView=(RelativeLayout)findViewById(R.id.relativeLayoutWebView);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every navigated URL is loaded inside this same WebView, and returning true stops
                // the navigation from leaving for another app.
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

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait, while tablets keep free rotation.
        if (!ConstantsNew.tablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.multimedia_content_details);

        importarAssets();
        Bundle extras = getIntent().getExtras();
        position = extras.getInt("position");
        categoria = extras.getString("categoria");
        // The extras bundle and the serialized item are dereferenced directly below, so the
        // launching intent must supply both.
        mediaItem = (MultimediaItem) getIntent().getSerializableExtra("mediaItem");
        // Rebuilds the options menu now that mediaItem is set, because onCreateOptionsMenu hides
        // the favourite button while it is null.
        invalidateOptionsMenu();


        textViewDescricao.setText(mediaItem.descricao);

        textViewCategoria.setText(categoria);
        textViewData.setText(DatesUtilities.convertDateToExt(mediaItem.dataRegisto));
        // extractUrls turns the plain long description into HTML with anchor tags, and
        // LinkMovementMethod on the next line is what makes those anchors respond to taps.
        textViewDescricaoLonga.setText(Html.fromHtml(extractUrls(mediaItem.descricaoLonga)));
        textViewDescricaoLonga.setMovementMethod(LinkMovementMethod.getInstance());
        int color = ContextCompat.getColor(getApplicationContext(), R.color.text_view_link_color);
        textViewDescricaoLonga.setLinkTextColor(color);

        // With the NO_CACHE memory policy, Picasso neither reads this thumbnail from its memory
        // cache nor stores it there.
        Picasso.get().load(mediaItem.getLinkThumbnail()).
                memoryPolicy(MemoryPolicy.NO_CACHE).into(imageViewThumb);

        final String sListaConteudosMedia_LinkItem = mediaItem.getLink();
        // Placeholders are replaced in order. For example, a link
        // "...?id=#idConteudosMedia#&s=#numSocio#" with id 42 and a stored numSocio "123" becomes
        // "...?id=42&s=123". A missing preference is substituted as an empty string.
        String link = sListaConteudosMedia_LinkItem.replace("#idConteudosMedia#",   String.valueOf(mediaItem.idConteudosMedia));
        final String finalLink = link.replace("#numSocio#", prefs.getString("numSocio", "")). replace("#typeOS#", "6").
                replace("#token#", prefs.getString("accessToken", ""));
        imageViewStartDownload.setImageResource(R.drawable.view_white);

        imageViewStartDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fullScreen = new Intent(getApplicationContext(), MediaFullScreen.class);
                fullScreen.putExtra("webViewDirectLink", finalLink);
                fullScreen.putExtra("webViewDirectLinkType", mediaItem.getIdTiposMedia());
                startActivity(fullScreen);
            }
        });


        // onTouch returns true, so the image consumes every event; the GestureDetector needs the
        // full down and up sequence to recognise a double tap.
        imageViewThumb.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(VirtualGymMultimediaContentDetails.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Intent fullScreen = new Intent(getApplicationContext(), MediaFullScreen.class);
                    fullScreen.putExtra("webViewDirectLink", finalLink);
                    fullScreen.putExtra("webViewDirectLinkType", mediaItem.getIdTiposMedia());
                    startActivity(fullScreen);
                    return super.onDoubleTap(e);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        getSupportActionBar().setTitle("Detalhes do Conteúdo");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //***************** BAR Button Actions **********************//
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.multimedia_menu, menu);
        // The filter action is always hidden on this screen, and only the favourite action depends
        // on the item.
        menu.findItem(R.id.show_filter).setVisible(false);
        if (mediaItem == null)
            menu.findItem(R.id.select_favorites).setVisible(false);
        else {
            menu.findItem(R.id.select_favorites).setVisible(true);
            if (mediaItem.isFav())
                menu.findItem(R.id.select_favorites).setIcon(R.drawable.favorite_bar_button);
            else
                menu.findItem(R.id.select_favorites).setIcon(R.drawable.not_favorite_bar_button);
        }
        return true;
    }

    //***************** BAR Button Actions **********************//
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finishAtivity();
                break;
            case R.id.select_favorites: {
                setResult = true;
                // The flag is flipped first, and the icon and the call are chosen from the new
                // value. A non-favourite item becomes a favourite, gets the filled icon and is
                // sent to addToFavs.
                mediaItem.setFav(!mediaItem.isFav());
                if (mediaItem.isFav()) {
                    item.setIcon(R.drawable.favorite_bar_button);
                    VirtualGymMultimediaContent.addToFavs(this, mediaItem.idConteudosMedia, item,mediaItem);
                } else {
                    item.setIcon(R.drawable.not_favorite_bar_button);
                    VirtualGymMultimediaContent.removeFromFavs(this, mediaItem.idConteudosMedia, item,mediaItem);
                }
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * This is the shared exit for back and home. Result code 8101, carrying the updated item, is
     * set only after a favourite toggle; otherwise finish runs with no explicit result.
     */
    public void finishAtivity() {
        if (setResult){
            Intent returnIntent = new Intent();
            returnIntent.putExtra("mediaItem", mediaItem);
            setResult(8101, returnIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        finishAtivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to request code 8000 together with result code 8001, and it reads the seekTo
        // extra from that reply.
        if(requestCode==8000 && resultCode==8001){

            int seekTo = data.getExtras().getInt("seekTo");

        }
    }

    public static String extractUrls(String input)
    {
        List<String> result = new ArrayList<>();
        String urlPattern = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
        String urlWWW = "((www.)+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";


        Pattern p = Pattern.compile(urlWWW, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(input);
        while (m.find())
        {
            result.add(input.substring(m.start(0),m.end(0)));
        }

        // Each distinct match is replaced only once. String.replace already rewrites every
        // occurrence, so handling a repeated match twice would prefix it twice.
        Set<String> links = new HashSet<>(result);
        for (String s : links)
        {
            if (!s.contains("https://"))
            input = input.replace(s, "https://" + s);
        }

        while (input.contains("https://https://") || input.contains("https://http://") || input.contains("http://https://")){
            input = input.replace("https://https://", "https://");
            input = input.replace("https://http://", "http://");
            input = input.replace("http://https://", "http://");
        }

        p = Pattern.compile(urlPattern, Pattern.CASE_INSENSITIVE);
        m = p.matcher(input);
        // $0 is the whole match, used both as the unquoted href and as the visible link text.
        input = m.replaceAll("<b><a href=$0>$0</a></b>");

        // Html.fromHtml treats raw newlines as whitespace, so they are turned into <br/> to keep
        // the line breaks.
        input = input.replace("\n", "<br/>");
        return input;
    }


}
