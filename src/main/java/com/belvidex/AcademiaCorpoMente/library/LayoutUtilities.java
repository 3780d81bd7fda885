/*
 * Static helpers for the app's screens: icon sizing on text views, dp and pixel conversion,
 * rounded and circular bitmap cropping, and several custom dialogs. The not-client dialog, the
 * exercise info dialog and the NPS inquiry dialog all follow the same steps: inflate a layout into
 * a support AlertDialog, drop the title, make the background transparent, show it, then dim what
 * lies behind. The two network dialogs read the member number and access token from the same
 * private shared preferences file and post JSON through RestClient. The last pair of methods turns
 * non-ASCII text into backslash escapes and back again, and a shared static flag can switch both
 * off.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvidex.AcademiaCorpoMente.MediaFullScreen;
import com.belvidex.AcademiaCorpoMente.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LayoutUtilities {

    public static void setLeftDrawable(Context mContext, TextView textView, int icon) {
        // Uses a default size of 36. It is passed straight to setBounds, so it is measured in raw
        // pixels, not dp.
        setLeftDrawable(mContext, textView, icon, 36);
    }

    public static void setLeftDrawable(Context mContext, TextView textView, int icon, int size) {
        Resources r = mContext.getResources();
        Drawable dr = r.getDrawable(icon);
        // getDrawable returns the drawable that the ScaleDrawable wraps, so d is the resource
        // drawable itself. Its on-screen size comes only from the setBounds call below, size by
        // size pixels.
        Drawable d = new ScaleDrawable(dr, 0, size, size).getDrawable();

        d.setBounds(0, 0, size, size);
        // Only the left slot is filled. Passing null for top, right and bottom removes any
        // compound drawables already set there.
        textView.setCompoundDrawables(d, null, null, null);

    }

    /**
     * Same as the TextView overload. It is kept as a separate method so callers holding a Button
     * reference can call it directly.
     */
    public static void setLeftDrawable(Context mContext, Button button, int icon, int size) {
        Resources r = mContext.getResources();
        Drawable dr = r.getDrawable(icon);
        Drawable d = new ScaleDrawable(dr, 0, size, size).getDrawable();

        d.setBounds(0, 0, size, size);
        button.setCompoundDrawables(d, null, null, null);

    }


    public static int dp2px(Context mContext, int dp) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 36 dp at density
        // 2.0 gives 72.5, which becomes 72.
        return (int) ((float) dp * scale + 0.5F);
    }

    public static int px2dp(Context mContext, int px) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Inverse of dp2px, with the same rounding. For example, 75 px at density 1.5 gives 50.5,
        // which becomes 50.
        return (int) ((float) px / scale + 0.5F);
    }

    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap input, int pixels) {
        // The corner radius parameter is given in dp and converted here, so the rounding looks the
        // same on every screen density.
        pixels = dp2px(context, pixels);

        Bitmap output = Bitmap.createBitmap(input.getWidth(), input
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the alpha of this colour matters. Under SRC_IN the mask keeps the source bitmap's
        // own colours wherever the mask is opaque.
        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = pixels;

        paint.setAntiAlias(true);
        // Clears the output to fully transparent, so the areas outside the rounded rectangle end
        // up clear after the mask is applied.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN draws the input only where the rounded rectangle was painted, which cuts away the
        // corners. The mode has to be set after the mask is drawn and before the bitmap is drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, rect, rect, paint);

        return output;
    }

    public static Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetWidth = scaleBitmapImage.getWidth();
        int targetHeight = scaleBitmapImage.getHeight();
        // The longer side is scaled to 220 px and the shorter side keeps the aspect ratio.
        int size = 220;

            float bitmapRatio = targetWidth / (float) targetHeight;
            // Example: a 440x220 input has ratio 2.0, so the target is 220x110. A 300x600 input
            // has ratio 0.5, so the target is 110x220. A square input takes the else branch and
            // becomes 220x220.
            if (bitmapRatio > 1) {
                targetWidth = size;
                targetHeight = (int) ((float) targetWidth / bitmapRatio);
            } else {
                targetHeight = size;
                targetWidth = (int) ((float) targetHeight * bitmapRatio);
            }

        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        // The circle's diameter is the shorter side, so a non-square result is a centred circle
        // with transparent bands on either side. For a 220x110 target the radius is 55.
        path.addCircle(((float) targetWidth - 1) / 2, ((float) targetHeight - 1) / 2, (Math.min(((float) targetWidth), ((float) targetHeight)) / 2), Path.Direction.CCW);

        // Clipping before drawing means only the pixels inside the circle are written. Everything
        // else stays transparent in the ARGB_8888 bitmap.
        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        // The whole source is stretched into the target rectangle, and this one drawBitmap call
        // both scales and crops.
        canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), new Rect(0, 0, targetWidth, targetHeight), null);
        return targetBitmap;
    }

    public static void showNotClientMessage(final Activity activity) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int x = size.x;
        final int height = size.y;

        android.support.v7.app.AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View mView = null;
        mView = inflater.inflate(R.layout.not_client_layout, null);

        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_event);
        dialog.show();

        final Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.9f);
        }

        // The content aims to fill at most 70% of the screen height. ratio compares that goal with
        // the layout's natural height.
        float desirableH = height * 0.7f;
        LinearLayout linearLayoutFirst = (LinearLayout) mView.findViewById(R.id.linearLayoutFirst);
        // measure(0, 0) uses UNSPECIFIED specs, so getMeasuredHeight reports the height the
        // content wants, not a constrained one.
        linearLayoutFirst.measure(0, 0);

        float originalH = linearLayoutFirst.getMeasuredHeight();
        float ratio = desirableH / originalH;

        // The layout only ever shrinks. Example: on a 1280 px tall screen the goal is 896 px. If
        // the natural height is 1120 px, ratio is 0.8 and the 31sp title becomes 24.8sp. With
        // ratio 1 or more nothing changes.
        if (ratio < 1) {

            LinearLayout linearLayoutContainer = (LinearLayout) mView.findViewById(R.id.linearLayoutContainer);
            int paddingBottom = (int) (linearLayoutContainer.getPaddingBottom() * ratio);
            int paddingTop = (int) (linearLayoutContainer.getPaddingTop() * ratio);
            // Horizontal padding is set to zero here, and only the vertical padding is scaled.
            linearLayoutContainer.setPadding(0, paddingTop, 0, paddingBottom);

            LinearLayout.LayoutParams linearLayoutContainerParams = (LinearLayout.LayoutParams) linearLayoutContainer.getLayoutParams();
            int paramsMarginLeft = linearLayoutContainerParams.leftMargin;
            int paramsMarginRight = linearLayoutContainerParams.rightMargin;
            // Only the vertical margins are scaled, so the dialog keeps its width while its height
            // shrinks.
            int paramsMarginTop = (int) (linearLayoutContainerParams.topMargin * ratio);
            int paramsMarginBottom = (int) (linearLayoutContainerParams.bottomMargin * ratio);
            linearLayoutContainerParams.setMargins(paramsMarginLeft, paramsMarginTop, paramsMarginRight, paramsMarginBottom);
            linearLayoutContainer.setLayoutParams(linearLayoutContainerParams);

            TextView textView1 = (TextView) mView.findViewById(R.id.textView1);
            float textSizeAux = 31f * ratio;
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeAux);

            TextView textView2 = (TextView) mView.findViewById(R.id.textView2);
            textSizeAux = 21f * ratio;
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeAux);

            TextView textView3 = (TextView) mView.findViewById(R.id.textView3);
            textSizeAux = 21f * ratio;
            textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeAux);


            Button buttonAskForContact = (Button) mView.findViewById(R.id.buttonAskForContact);
            LinearLayout.LayoutParams buttonAskForContactParams = (LinearLayout.LayoutParams) buttonAskForContact.getLayoutParams();
            // Scales the height from the layout parameters. The button text size below is scaled
            // by the same ratio.
            buttonAskForContactParams.height = (int) (buttonAskForContactParams.height * ratio);
            buttonAskForContact.setLayoutParams(buttonAskForContactParams);
            textSizeAux = 22f * ratio;
            buttonAskForContact.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeAux);


        }

        TextView textViewBack = (TextView) mView.findViewById(R.id.textViewBack);
        textViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        Button buttonAskForContact = (Button) mView.findViewById(R.id.buttonAskForContact);
        buttonAskForContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonInput = new JSONObject();
                try {
                    // A missing member number is sent as an empty string.
                    jsonInput.put("numSocio", activity.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("numSocio", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StringEntity entity2 = null;
                entity2 = new StringEntity(jsonInput.toString(), "UTF-8");
                // The stored token is copied into RestClient.currentToken before the post. If no
                // token is stored, the literal text accessToken is used.
                RestClient.currentToken = activity.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
                // The progress dialog cannot be cancelled, so the user waits until one of the
                // callbacks below dismisses it.
                final ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(activity.getString(R.string.wait_progress_dialog_message));
                progressDialog.show();
                // The request runs asynchronously, so the dialog is dismissed further down before
                // any reply arrives. The result is then shown in a separate alert.
                RestClient.postJson(FacebookSdk.getApplicationContext(), Constants.BASE_URL, "apiLeads.php?method=leadContact", entity2, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        progressDialog.dismiss();
                        String stringResponse = "";
                        try {
                            stringResponse = new String(response, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        try {
                            final JSONObject jsonResponse = new JSONObject(stringResponse);
                            // The reply must carry successLeadContact as text that parses as an
                            // integer, plus title and message. If any is missing or malformed, the
                            // catch below shows the generic communication error.
                            Integer code = Integer.parseInt(jsonResponse.getString("successLeadContact"));

                            String title = jsonResponse.getString("title");
                            String message = jsonResponse.getString("message");
                            LayoutUtilities.showAlertDialogMessage(activity, title, message);

                        } catch (Exception e) {
                            // Catches every exception thrown while parsing, including the
                            // NumberFormatException from parseInt, and falls back to the same
                            // error alert used by onFailure.
                            e.printStackTrace();
                            LayoutUtilities.showAlertDialogMessage(activity, activity.getString(R.string.no_comunication), activity.getString(R.string.layout_utilities_1));
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        progressDialog.dismiss();
                        LayoutUtilities.showAlertDialogMessage(activity, activity.getString(R.string.no_comunication), activity.getString(R.string.layout_utilities_1));
                    }
                });
                // Closes the not-client dialog straight after the request starts. The progress
                // dialog and the result alert live on their own.
                dialog.dismiss();
            }
        });


    }

    /**
     * Builds a tabbed dialog with up to four tabs: image, video, explanation and muscles. A tab is
     * added only when its content was given. active is the tag of the tab shown first and must not
     * be null. If videoOptions is given, it needs a thumbnail URL at index 0 and a direct media
     * link at index 1.
     */
    public static void showExerciseInfoDialog(final Activity activity, String active, Bitmap image, final String videoOptions[], String explicacao, String musculos) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int x = size.x;
        final int height = size.y;
        android.support.v7.app.AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View mView = null;
        mView = inflater.inflate(R.layout.exercise_info_dialog_new, null);
        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_event);
        dialog.show();

        final Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.9f);
        }


        final TextView textViewBack = (TextView) mView.findViewById(R.id.textViewBack);
        textViewBack.measure(0, 0);

        RelativeLayout linearLayoutContainer = (RelativeLayout) mView.findViewById(R.id.linearLayoutContainer);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayoutContainer.getLayoutParams();
        // The parent of the RelativeLayout is a LinearLayout, which is why its layout params are
        // cast that way. The container is fixed at 80% of the screen height.
        params.height = (int) (height * 0.8f);
        linearLayoutContainer.setLayoutParams(params);

        TabHost tabhost = (TabHost) mView.findViewById(R.id.tabHost);
        final TextView textViewTituloExerciseInfo = (TextView) mView.findViewById(R.id.textViewTituloExerciseInfo);
        textViewTituloExerciseInfo.setPaintFlags(textViewTituloExerciseInfo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tabhost.setup();

        final ImageView imageViewZoom = (ImageView) mView.findViewById(R.id.imageViewZoom);
        final TextView textViewExp = (TextView) mView.findViewById(R.id.textViewExp);
        final ImageButton imageViewStartDownload = (ImageButton) mView.findViewById(R.id.imageViewStartDownload);
        final View viewOverlayVideo = mView.findViewById(R.id.viewOverlayVideo);

        final TextView textViewMuscAgonista = (TextView) mView.findViewById(R.id.textViewMuscAgonista);
        final TextView textViewMuscSinergista = (TextView) mView.findViewById(R.id.textViewMuscSinergista);
        final ImageView imageViewMusc = (ImageView) mView.findViewById(R.id.imageViewMusc);
        final ImageView imageViewThumb = (ImageView) mView.findViewById(R.id.imageViewThumb);


        // Tags such as tabImage, tabVideo, tabExp and tabWork are the keys that the tab-change
        // listener and the active argument are matched against.
        if (image != null) {
            TabHost.TabSpec ts = tabhost.newTabSpec("tabImage");
            ts.setContent(R.id.tabImage);
            ts.setIndicator("", activity.getResources().getDrawable(R.drawable.icon_show_image));
            tabhost.addTab(ts);


            imageViewZoom.setImageBitmap(image);
            imageViewZoom.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Removes any click handler, so the image only shows in the tab and opens nothing.
            imageViewZoom.setOnClickListener(null);
        }
        if (videoOptions != null) {
            TabHost.TabSpec ts = tabhost.newTabSpec("tabVideo");
            ts.setContent(R.id.tabVideo);
            ts.setIndicator("", activity.getResources().getDrawable(R.drawable.icon_show_video));
            tabhost.addTab(ts);

            imageViewThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViewStartDownload.setVisibility(View.VISIBLE);
            viewOverlayVideo.setVisibility(View.VISIBLE);

            // The thumbnail is loaded with NO_CACHE, so Picasso neither reads nor stores it in its
            // memory cache.
            Picasso.get().load(videoOptions[0]).memoryPolicy(MemoryPolicy.NO_CACHE).into(imageViewThumb);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The thumbnail and the play button share this listener. Either one opens
                    // MediaFullScreen with the direct link and a link type of 2.
                    Intent fullScreen = new Intent(FacebookSdk.getApplicationContext(), MediaFullScreen.class);
                    fullScreen.putExtra("webViewDirectLink", videoOptions[1]);
                    fullScreen.putExtra("webViewDirectLinkType", 2);
                    activity.startActivity(fullScreen);
                    Log.d("RESTCLIENT", videoOptions[1]);
                }
            };
            imageViewThumb.setOnClickListener(listener);
            imageViewStartDownload.setOnClickListener(listener);


        }

        // The explanation can arrive as the literal text null. That value, real null and the empty
        // string all leave out the explanation tab.
        if (explicacao != null && !explicacao.equals("null") && !explicacao.equals("")) {
            TabHost.TabSpec ts = tabhost.newTabSpec("tabExp");
            ts.setContent(R.id.tabExp);
            ts.setIndicator("", activity.getResources().getDrawable(R.drawable.text_icon));
            tabhost.addTab(ts);

            textViewExp.setText(explicacao);
        }

        if (musculos != null) {
            TabHost.TabSpec ts = tabhost.newTabSpec("tabWork");
            ts.setContent(R.id.tabWork);
            ts.setIndicator("", activity.getResources().getDrawable(R.drawable.physical_condiction_icon_goals));
            tabhost.addTab(ts);

            LayoutUtilities.setLeftDrawable(activity, textViewMuscAgonista, R.drawable.red_point, 20);
            LayoutUtilities.setLeftDrawable(activity, textViewMuscSinergista, R.drawable.green_point, 20);
            // Returns a pair of resource ids for the synergist muscle text and the body image. A
            // zero in either slot means none is known, and the matching view is hidden.
            int[] res = getMusculoSinergistaAndImage(activity, musculos);

            textViewMuscAgonista.setText(musculos);

            // res[0] is a string resource id, so this calls the setText(int) overload, not
            // setText(CharSequence).
            if (res[0] != 0) {
                textViewMuscSinergista.setText(res[0]);
            } else {
                textViewMuscSinergista.setVisibility(View.GONE);
            }
            if (res[1] != 0) {
                imageViewMusc.setImageResource(res[1]);
            } else {
                imageViewMusc.setVisibility(View.GONE);
            }


        }


        float density = activity.getResources().getDisplayMetrics().density;
        int imageSize = (int) (40f * density);
        int padding = (int) (15f * density);
        // Each tab indicator is expected to be a LinearLayout whose first child is the
        // AppCompatImageView holding the icon. Example: at density 3.0 the icons are 120x120 px
        // with 45 px of top padding.
        for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
            tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.selector_tab_host_3);
            LinearLayout tab = (LinearLayout) tabhost.getTabWidget().getChildAt(i);
            AppCompatImageView iv = (AppCompatImageView) tab.getChildAt(0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageSize, imageSize);
            iv.setLayoutParams(lp);
            iv.setPadding(0, padding, 0, 0);


        }

        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        };


        // Every tab switch first hides all content views and then shows only those that belong to
        // the chosen tab. A view shown by an earlier tab cannot stay visible.
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                imageViewZoom.setVisibility(View.GONE);
                textViewExp.setVisibility(View.GONE);
                imageViewStartDownload.setVisibility(View.GONE);
                viewOverlayVideo.setVisibility(View.GONE);
                textViewMuscAgonista.setVisibility(View.GONE);
                textViewMuscSinergista.setVisibility(View.GONE);
                imageViewMusc.setVisibility(View.GONE);
                imageViewThumb.setVisibility(View.GONE);


                if (tabId.equals("tabImage")) {
                    textViewTituloExerciseInfo.setText(R.string.layout_utilities_2);
                    imageViewZoom.setVisibility(View.VISIBLE);
                } else if (tabId.equals("tabVideo")) {
                    textViewTituloExerciseInfo.setText(R.string.layout_utilities_3);
                    imageViewThumb.setVisibility(View.VISIBLE);
                    imageViewStartDownload.setVisibility(View.VISIBLE);
                } else if (tabId.equals("tabExp")) {
                    textViewTituloExerciseInfo.setText(R.string.layout_utilities_4);
                    textViewExp.setVisibility(View.VISIBLE);

                } else if (tabId.equals("tabWork")) {
                    textViewTituloExerciseInfo.setText(R.string.layout_utilities_5);
                    textViewMuscAgonista.setVisibility(View.VISIBLE);
                    textViewMuscSinergista.setVisibility(View.VISIBLE);
                    imageViewMusc.setVisibility(View.VISIBLE);


                }
            }
        });

        // The listener is attached only after the tabs are added. TabHost reports no change when
        // the requested tab is already current, which is the case for the first added tab, so the
        // first tab's views are set up by hand here. If active matches none of the tags, only the
        // zoom image stays visible.
        imageViewZoom.setVisibility(View.VISIBLE);
        textViewExp.setVisibility(View.GONE);
        imageViewStartDownload.setVisibility(View.GONE);
        viewOverlayVideo.setVisibility(View.GONE);
        textViewMuscAgonista.setVisibility(View.GONE);
        textViewMuscSinergista.setVisibility(View.GONE);
        imageViewMusc.setVisibility(View.GONE);
        imageViewThumb.setVisibility(View.GONE);

        if (active.equals("tabImage")) {
            textViewTituloExerciseInfo.setText(R.string.layout_utilities_2);
            imageViewZoom.setVisibility(View.VISIBLE);
        } else if (active.equals("tabVideo")) {
            textViewTituloExerciseInfo.setText(R.string.layout_utilities_3);
            imageViewThumb.setVisibility(View.VISIBLE);
            imageViewStartDownload.setVisibility(View.VISIBLE);
        } else if (active.equals("tabExp")) {
            textViewTituloExerciseInfo.setText(R.string.layout_utilities_4);
            textViewExp.setVisibility(View.VISIBLE);

        } else if (active.equals("tabWork")) {
            textViewTituloExerciseInfo.setText(R.string.layout_utilities_5);
            textViewMuscAgonista.setVisibility(View.VISIBLE);
            textViewMuscSinergista.setVisibility(View.VISIBLE);
            imageViewMusc.setVisibility(View.VISIBLE);
        }


        // Selecting by tag only works for a tab that was actually added above.
        tabhost.setCurrentTabByTag(active);
        textViewBack.setOnClickListener(backListener);


    }

    /**
     * Uses the framework AlertDialog, not the support one that the other dialogs use. Title and
     * message are shown as given.
     */
    public static void showAlertDialogMessage(Activity activity, String title, String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // The Ok listener does nothing. Pressing the button just closes the dialog.
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Maps a main muscle name to a pair: a synergist string id and a body-image drawable id. Both
     * slots start at 0, meaning none.
     */
    private static int[] getMusculoSinergistaAndImage(Activity activity, String musculoAgonista) {//{textResId, drawResId}
        int[] res = {0, 0};

        // The input is compared with localized string resources, so it must be the same text shown
        // in the current locale. The first match wins. With no match, the result stays {0, 0}.
        if (musculoAgonista.equals(activity.getString(R.string.peitoral))) {
            res[0] = R.string.triceps;
            res[1] = R.drawable.corpo_humano_peito;
        } else if (musculoAgonista.equals(activity.getString(R.string.dorsal))) {
            res[0] = R.string.biceps;
            res[1] = R.drawable.corpo_humano_dorsal;
        } else if (musculoAgonista.equals(activity.getString(R.string.lombares))) {
            res[1] = R.drawable.corpo_humano_lombares;
        } else if (musculoAgonista.equals(activity.getString(R.string.ombros))) {
            res[1] = R.drawable.corpo_humano_deltoide;
        } else if (musculoAgonista.equals(activity.getString(R.string.trapezios))) {
            res[1] = R.drawable.corpo_humano_trapezios;
        } else if (musculoAgonista.equals(activity.getString(R.string.gemeos))) {
            res[0] = R.string.solear;
            res[1] = R.drawable.corpo_humano_gemeos;
        } else if (musculoAgonista.equals(activity.getString(R.string.abdominais))) {
            res[1] = R.drawable.corpo_humano_abdominal_superior;
        } else if (musculoAgonista.equals(activity.getString(R.string.triceps))) {
            res[1] = R.drawable.corpo_humano_triceps;
        } else if (musculoAgonista.equals(activity.getString(R.string.biceps))) {
            res[1] = R.drawable.corpo_humano_biceps;
        } else if (musculoAgonista.equals(activity.getString(R.string.quadriceps))) {
            res[1] = R.drawable.corpo_humano_quadriceps;
        } else if (musculoAgonista.equals(activity.getString(R.string.adutores))) {
            res[1] = R.drawable.corpo_humano_adutores;
        } else if (musculoAgonista.equals(activity.getString(R.string.abdutores))) {
            res[1] = R.drawable.corpo_humano_abdutores;
        } else if (musculoAgonista.equals(activity.getString(R.string.biceps_fem))) {
            res[1] = R.drawable.corpo_humano_biceps_femurais;
        } else if (musculoAgonista.equals(activity.getString(R.string.gluteos))) {
            res[1] = R.drawable.corpo_humano_gluteos;
        }


        return res;
    }

    public static void setDynamicPaddingWidthFixedWidth(Context mContext, TextView textView, int fixedWidthDp) {

        // The current vertical padding is saved first, because the horizontal padding is then
        // cleared to measure the bare text width.
        int topPadding = textView.getPaddingTop();
        int bottomPadding = textView.getPaddingBottom();
        textView.setPadding(0, topPadding, 0, bottomPadding);
        // An UNSPECIFIED measure gives the text's natural width with no horizontal padding.
        textView.measure(0, 0);

        int currentWidth = textView.getMeasuredWidth();
        int targetWidth = LayoutUtilities.dp2px(mContext, fixedWidthDp);
        // The leftover width is split evenly between left and right. Example: a 100 dp target at
        // density 2.0 is 200 px. Text 150 px wide gives 25 px on each side. With 151 px, integer
        // division gives 24 each, and one pixel is lost.
        int correctPadding = (targetWidth - currentWidth) / 2;

        textView.setPadding(correctPadding, topPadding, correctPadding, bottomPadding);
    }

    public static void showNPSInquiry(final Activity activity, final int idQuestionariosNPS, int idTipoQuestionarioNPS) {
        // The member number, access token and stored inquiry ids all live in this preferences
        // object. The JavaScript callbacks and the ignore button use it too.
        final SharedPreferences prefs = activity.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);


        // The inquiry URL is the base followed by slash-separated parts: member number, the letter
        // c, inquiry type id, inquiry id, 6, 1, and then the access token.
        StringBuilder aux = new StringBuilder();
        aux.append(ConstantsNew.URL_INQUIRY);
        aux.append(prefs.getString("numSocio", "")).append("/");
        aux.append("c").append("/");
        aux.append(idTipoQuestionarioNPS).append("/");
        aux.append(idQuestionariosNPS).append("/");
        aux.append(6).append("/");
        aux.append(1).append("/");

        aux.append(prefs.getString("accessToken", ""));

        final String url = String.valueOf(aux);

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int x = size.x;
        final int height = size.y;

        android.support.v7.app.AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View mView = null;
        mView = inflater.inflate(R.layout.nps_inquiry, null);
        // SOFT_INPUT_ADJUST_RESIZE below lets the dialog shrink when the keyboard opens, so the
        // web form stays visible while the user types.
        mView.setFocusable(true);
        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_event);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

        final Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.9f);
        }


        LinearLayout linearLayoutFirst = (LinearLayout) mView.findViewById(R.id.linearLayoutFirst);
        // The first layout is stretched to at least the full screen height, so the embedded page
        // has room even before it loads.
        linearLayoutFirst.setMinimumHeight(height);

        final WebView webView = (WebView) mView.findViewById(R.id.webView);
        final EditText editText = (EditText) mView.findViewById(R.id.editText);
        // Both views start hidden. The WebView appears only once a page finishes loading, and the
        // EditText only serves as a focus target for opening the keyboard.
        editText.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        // JavaScript must be enabled because the page talks back through console messages. Caching
        // is off, so each opening fetches the inquiry fresh.
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setBackgroundColor(Color.argb(0, 255, 255, 255));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows is loaded inside this same WebView, so navigation
                // never leaves the dialog.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Showing the WebView only here keeps a blank or half-drawn page from appearing
                // during loading.
                webView.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                // Console output is used as a signal from the page. The exact text
                // openKeyboardAndroid focuses the hidden field and toggles the soft keyboard. Any
                // other console message removes both stored inquiry ids and closes the dialog.
                if (cmsg.message().toString().equals("openKeyboardAndroid")) {
                    try {
                        editText.requestFocus();
                        InputMethodManager inputMethodMan = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodMan.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    } catch (Exception ignored) {
                    }

                } else {
                    // Each id is removed with its own editor and apply call. Once both are gone,
                    // the inquiry is no longer recorded as pending in preferences.
                    prefs.edit().remove("idQuestionariosNPS").apply();
                    prefs.edit().remove("idTipoQuestionarioNPS").apply();

                    dialog.dismiss();
                }
                return true;
            }
        });
        // Posting to a Handler created on the calling thread delays the load until the current
        // work finishes, after the dialog has been shown and laid out.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });


        TextView textViewBack = (TextView) mView.findViewById(R.id.textViewBack);
        // Back only closes the dialog. Both stored inquiry ids stay in preferences.
        textViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        final TextView textViewIgnore = (TextView) mView.findViewById(R.id.textViewIgnore);
        textViewIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignore removes only idQuestionariosNPS locally. The type id stays stored, and
                // the server is told through the post below.
                prefs.edit().remove("idQuestionariosNPS").apply();
                JSONObject jsonInput = new JSONObject();
                try {
                    jsonInput.put("fk_idQuestionarios", idQuestionariosNPS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StringEntity entity2 = null;
                entity2 = new StringEntity(jsonInput.toString(), "UTF-8");
                RestClient.currentToken = activity.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
                // The reply is read but nothing is done with it, and failures are silent. The
                // dialog closes right away, whatever happens to the request.
                RestClient.postJson(FacebookSdk.getApplicationContext(), Constants.BASE_URL, "apiInquiries.php?method=ignoreNPSInquiryNotification", entity2, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String stringResponse = "";
                        try {
                            stringResponse = new String(response, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    }
                });
                dialog.dismiss();
            }
        });


    }

    /**
     * A process-wide switch shared by both methods below. When it is 1, text passes through
     * unchanged in both directions, and any other value turns escaping on.
     */
    public static Integer emojiIndisponivel = 0;

    public static String encodeToNonLossyAscii(String original) {
        // Returns the input object itself when escaping is off or the text is already pure ASCII.
        if (emojiIndisponivel != 1) {
            Charset asciiCharset = Charset.forName("US-ASCII");
            // If every character encodes as US-ASCII, no escaping is needed and the string comes
            // back unchanged.
            if (asciiCharset.newEncoder().canEncode(original)) {
                return original;
            } else {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < original.length(); i++) {
                    char c = original.charAt(i);
                    // Works on UTF-16 code units, so a character outside the Basic Multilingual
                    // Plane becomes two backslash-u escapes, one per surrogate.
                    if (c < 0x80) {
                        stringBuffer.append(c);
                    } else if (c < 0x100) {
                        String octal = Integer.toOctalString(c);
                        stringBuffer.append("\\");
                        stringBuffer.append(octal);
                    } else {
                        // always four hex digits, as the decoder expects
                        String hex = Integer.toHexString(0x10000 | c).substring(1);
                        stringBuffer.append("\\u");
                        stringBuffer.append(hex);
                    }
                }
                return stringBuffer.toString();
            }
        } else {
            return original;
        }
    }

    /**
     * Matches a backslash, the letter u and exactly four hex digits in either case. The encoder
     * writes lowercase hex, for example backslash-u263a for 0x263A.
     */
    private static final Pattern UNICODE_HEX_PATTERN = Pattern.compile("\\\\u([0-9A-Fa-f]{4})");
    /**
     * Matches a backslash followed by exactly three octal digits. Any such sequence in the text is
     * decoded, including one the encoder did not produce.
     */
    private static final Pattern UNICODE_OCT_PATTERN = Pattern.compile("\\\\([0-7]{3})");

    public static String decodeFromNonLossyAscii(String original) {
        if (emojiIndisponivel != 1) {
            // Hex escapes are resolved in a first full pass. The octal pass then runs on that
            // result, so the two escape forms are undone in the reverse of the encoder's
            // per-character choice.
            Matcher matcher = UNICODE_HEX_PATTERN.matcher(original);
            StringBuffer charBuffer = new StringBuffer(original.length());
            while (matcher.find()) {
                char unicodeChar = (char) Integer.parseInt(matcher.group(1), 16);
                matcher.appendReplacement(charBuffer, Character.toString(unicodeChar));
            }
            matcher.appendTail(charBuffer);

            String parsedUnicode = charBuffer.toString();

            // The second pass starts fresh on the hex-decoded text, with a new matcher and buffer.
            matcher = UNICODE_OCT_PATTERN.matcher(parsedUnicode);
            charBuffer = new StringBuffer(parsedUnicode.length());
            while (matcher.find()) {
                // Parses the three digits in base 8. Example: 351 gives 0xE9, which is then put
                // back as a single char.
                char unicodeChar = (char) Integer.parseInt(matcher.group(1), 8);
                matcher.appendReplacement(charBuffer, Character.toString(unicodeChar));
            }
            matcher.appendTail(charBuffer);

            parsedUnicode = charBuffer.toString();
            return parsedUnicode;
        } else {
            return original;
        }
    }
}
