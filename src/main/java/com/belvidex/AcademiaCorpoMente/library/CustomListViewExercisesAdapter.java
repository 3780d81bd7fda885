/*
 * Binds training-plan exercises to list rows, one inflated item_list_exercises row per
 * ListViewItem. Each row gets icons sized from the screen, a cached alternating alpha tint, title,
 * labels, last records, per-type stats and collapsible notes. Each row's status is held as a
 * string tag on its check image: "0"/"1" for unfinished/finished exercises in an open plan,
 * "2"/"3" for the same in a plan not in the host's open list. Click handlers read that tag at
 * click time, flip it optimistically and post the new state through changeStateOfExercise; its
 * response either updates the model and the host's finished count, or calls notifyDataSetChanged
 * so the row is rebuilt from the unchanged model. The context must be a MainActivity whose
 * fragment in R.id.container implements ExerciseAtivity, since getView, the listeners and the
 * request all reach it by cast.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.VirtualGymListExercisesActivity;
import com.belvidex.AcademiaCorpoMente.VirtualGymListExercisesActivity.ListViewItem;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

/**
 * Several fields outlive single rows and are shared by every getView call: the color cache, the
 * animation watermark and the last expanded notes panel. They describe the list as a whole, not
 * one row.
 */
public class CustomListViewExercisesAdapter extends BaseAdapter {

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on first display.
     */
    private int lastPosition = -1;
    int nFinalizados;
    int nTotal;

    /**
     * Row alpha is a percentage that runs between startValueColor (90) and endValueColor (50) in
     * steps of sumValueColor (20). valueColor holds the current percentage and isUp the direction
     * used for the next newly drawn row.
     */
    int endValueColor = 50;
    private boolean isUp = true;
    int startValueColor = 90;
    int valueColor = startValueColor;
    int sumValueColor = 20;
    /**
     * Client status; the value 6 makes edit and completed-icon clicks show the not-client message
     * instead of opening the register screen.
     */
    int fk_idStatusClientes = 1;
    List<ListViewItem> items;
    LayoutInflater inflater;
    Context context;
    Integer id_planoTreino;
    /**
     * Background color string per 1-based row position, filled the first time a position is drawn
     * so a row keeps its tint when its view is recycled or redrawn.
     */
    private HashMap<Integer, String> arrayOfColor;
    /**
     * Notes container and notes text of the row whose notes panel was clicked last; used to
     * collapse that panel when another row's panel is clicked.
     */
    View lastView;
    View lastViewObs;
    /**
     * Bullet drawable drawn before each label line, shared by every label span.
     */
    Drawable d;

    /**
     * context must be a MainActivity, because getView casts it both for display metrics and for
     * the fragment manager.
     */
    public CustomListViewExercisesAdapter(Activity context,
                                          List<ListViewItem> items, Integer id_planoTreino) {
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.id_planoTreino = id_planoTreino;
        arrayOfColor = new HashMap<>();
        lastView = null;
        lastViewObs = null;

        // Bounds are set here because ImageSpan draws using the drawable's bounds; at density 2.0,
        // dp2px(4) is 8, giving an 8x8 px dot.
        d = context.getResources().getDrawable(R.drawable.circle_black);
        d.setBounds(0, 0, dp2px(4), dp2px(4));
    }

    /**
     * Stores the status that the edit and completed-icon listeners compare against 6.
     */
    public void setFk_idTipoCliente(int fk_idStatusClientes){
        this.fk_idStatusClientes = fk_idStatusClientes;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ListViewItem item = items.get(position);
        int positionValue = position + 1;

        View vi = convertView;

        nFinalizados = 0;
        nTotal = 0;

        if (convertView == null)
            vi = inflater.inflate(R.layout.item_list_exercises, null);

        RelativeLayout layout = (RelativeLayout) vi
                .findViewById(R.id.itemRelativeLayoutExercises);
        final ImageView itemImageViewExercise = (ImageView) vi
                .findViewById(R.id.itemImageViewExercise);
        TextView txtTitle = (TextView) vi.findViewById(R.id.itemTextViewTitle);
        TextView txtMaquina = (TextView) vi
                .findViewById(R.id.itemTextViewSubTitle);
        TextView txtCamposLeft = (TextView) vi.findViewById(R.id.itemTextViewSubFirst);
        TextView txtCamposRight = (TextView) vi.findViewById(R.id.itemTextViewSubSecond);
        final ImageView imageViewEditRegistOfExercise = (ImageView)vi.findViewById(R.id.imageViewEditRegistOfExercise);
        final RelativeLayout itemRelativeLayoutExercisesClosed = (RelativeLayout) vi.findViewById(R.id.itemRelativeLayoutExercisesClosed);
        final ImageView imageViewIfCompleted = (ImageView) vi.findViewById(R.id.imageViewIfCompleted);
        TextView textViewNameOfExercice = (TextView)vi.findViewById(R.id.textViewNameOfExercice);
        final ImageView imageViewFinalizeExercise = (ImageView) vi.findViewById(R.id.imageViewFinalizeExercise);
        ImageView imageViewRemoveExercise = (ImageView) vi.findViewById(R.id.imageViewRemoveExercise);
        LinearLayout viewItem1 = (LinearLayout) vi.findViewById(R.id.ViewItem1);
        ImageView itemImageViewItem1 = (ImageView) vi.findViewById(R.id.itemImageViewItem1);
        TextView textviewItem1 = (TextView)vi.findViewById(R.id.textviewItem1);
        LinearLayout viewItem2 = (LinearLayout) vi.findViewById(R.id.ViewItem2);
        ImageView itemImageViewItem2 = (ImageView) vi.findViewById(R.id.itemImageViewItem2);
        TextView textviewItem2 = (TextView)vi.findViewById(R.id.textviewItem2);
        LinearLayout viewItem3 = (LinearLayout) vi.findViewById(R.id.ViewItem3);
        ImageView itemImageViewItem3 = (ImageView) vi.findViewById(R.id.itemImageViewItem3);
        ImageView imageViewPlayVideo = (ImageView) vi.findViewById(R.id.imageViewPlayVideo);
        imageViewPlayVideo.setImageResource(R.drawable.conteudo_round);
        TextView textviewItem3 = (TextView)vi.findViewById(R.id.textviewItem3);
        final LinearLayout txtObservacoesLL = (LinearLayout) vi.findViewById(R.id.itemObservacoesLL);
        final ImageView itemTextViewObservacoesIV = (ImageView) vi.findViewById(R.id.itemTextViewObservacoesIV);
        final TextView itemTextViewObservacoesLabel = (TextView) vi.findViewById(R.id.itemTextViewObservacoesLabel);
        final TextView txtObservacoes = (TextView) vi.findViewById(R.id.itemTextViewObservacoes);
        final ImageView txtcheckDone = (ImageView) vi.findViewById(R.id.itemTextViewCheckDone);
        ImageView imageViewColorCode = (ImageView)vi.findViewById(R.id.imageViewColorCode);
        TextView txtSequence = (TextView) vi.findViewById(R.id.itemTextViewSequence);
        TextView txtTypePlan = (TextView) vi.findViewById(R.id.itemTextViewTypePlan);
        TextView textViewCampo = (TextView)vi.findViewById(R.id.textViewCampo);

        /*
         * Resolve as resoluções das imagens
         */
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((MainActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The activity's requested orientation is used first; when none is requested, the current
        // configuration orientation decides.
        int currentOrientation = ((Activity) this.context).getRequestedOrientation();

        if (currentOrientation == SCREEN_ORIENTATION_UNSPECIFIED) {
            currentOrientation = context.getResources().getConfiguration().orientation;
        }

        int width, height;

        // Icon width is a share of the screen: 17% of the width in portrait, 8% of the height
        // otherwise, with height half of that. For example, a 1080 px wide portrait screen gives
        // width 183 and height 91.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            width = (int) (displayMetrics.widthPixels*0.17f);
            height = width/2;
        } else {
            width = (int) (displayMetrics.heightPixels*0.08f);
            height = width/2;
        }

        // The exercise image is made square (width by width), while the edit, finalize and video
        // icons below get the 2:1 width by height box.
        RelativeLayout.LayoutParams nFTParams = (RelativeLayout.LayoutParams) itemImageViewExercise.getLayoutParams();
        nFTParams.width = width;
        nFTParams.height = width;
        itemImageViewExercise.setLayoutParams(nFTParams);

        RelativeLayout.LayoutParams paramsImages = (RelativeLayout.LayoutParams) imageViewEditRegistOfExercise.getLayoutParams();
        paramsImages.width = width;
        paramsImages.height = height;
        imageViewEditRegistOfExercise.setLayoutParams(paramsImages);

        RelativeLayout.LayoutParams paramsImages1 = (RelativeLayout.LayoutParams) imageViewFinalizeExercise.getLayoutParams();
        paramsImages1.width = width;
        paramsImages1.height = height;
        imageViewFinalizeExercise.setLayoutParams(paramsImages1);

        RelativeLayout.LayoutParams paramsImages2 = (RelativeLayout.LayoutParams) imageViewPlayVideo.getLayoutParams();
        paramsImages2.width = width;
        paramsImages2.height = height;
        imageViewPlayVideo.setLayoutParams(paramsImages2);
        /*
         * END Resolve as resoluções das imagens
         */

        SharedPreferences prefs = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

        // Host fragment that owns the open-plan list and the register and alert actions; it is
        // looked up on every bind and again inside each listener.
        ExerciseAtivity listExec = (ExerciseAtivity) ((MainActivity) context)
                .getSupportFragmentManager().findFragmentById(R.id.container);

        // A plan counts as open when its number, as a string, is in the host's open list. The
        // open/finished pair picks the tag and the overlay: an open plan gives 0 or 1, a plan not
        // open gives 2 or 3. Every click listener later reads this tag.
        if(listExec.getOpenPlans().contains(String.valueOf(item.plano))){
            // se tiver finalizado
            if (item.finalizado) {
                txtcheckDone.setImageDrawable(context.getResources().getDrawable(R.drawable.exercise_completed));
                txtcheckDone.setTag("1");

                updateViews(1, itemRelativeLayoutExercisesClosed, imageViewIfCompleted, item);
            }
            // se não tiver finalizado
            else {
                txtcheckDone.setImageDrawable(context.getResources().getDrawable(R.drawable.exercise_start));
                txtcheckDone.setTag("0");

                updateViews(0, itemRelativeLayoutExercisesClosed, imageViewIfCompleted, item);
            }
        }
        else{
            if (item.finalizado) {
                txtcheckDone.setImageDrawable(context.getResources().getDrawable(R.drawable.exercise_completed));
                txtcheckDone.setTag("3");

                updateViews(3, itemRelativeLayoutExercisesClosed, imageViewIfCompleted, item);
            }
            // se não tiver finalizado
            else {
                txtcheckDone.setImageDrawable(context.getResources().getDrawable(R.drawable.exercise_not_completed));
                txtcheckDone.setTag("2");

                updateViews(2, itemRelativeLayoutExercisesClosed, imageViewIfCompleted, item);
            }
        }

        // Color is computed once per position. On first draw, valueColor bounces between 90 and 50
        // in steps of 20, reversing at either end, and the row at position 1 never moves it. New
        // rows therefore get 90, 70, 50, 70, 90, 70 and so on in the order they are first drawn,
        // not by index.
        if(!arrayOfColor.containsKey(positionValue)){
            if(valueColor == startValueColor) {
                isUp = false;
            }
            else if(valueColor == endValueColor) {
                isUp = true;
            }

            if(isUp) {
                if(positionValue != 1) {
                    valueColor += sumValueColor;
                }
            }
            else{
                if(positionValue != 1) {
                    valueColor -= sumValueColor;
                }
            }

            // Converts the percentage to an alpha byte: 90 gives 229.5, rounded to 230, hex "e6";
            // 50 gives 127.5, rounded to 128, hex "80". Within 50..90 the alpha is always two hex
            // digits. Prefixed to a six-digit gymColor string, it gives the #AARRGGBB form that
            // Color.parseColor reads as alpha plus color.
            float floatColor = (float) (valueColor/100.0*255.0);
            int decimalColor = Math.round(floatColor);
            String hexaColor = Integer.toHexString(decimalColor);

            String colorStr = context.getResources().getString(R.string.gymColor);
            String hexaColorParse = ("#"+ hexaColor + colorStr).toUpperCase();

            vi.setBackgroundColor(Color.parseColor(hexaColorParse));
            arrayOfColor.put(positionValue, hexaColorParse);
        }
        else
            vi.setBackgroundColor(Color.parseColor(arrayOfColor.get(positionValue)));

        // listener para o editar
        imageViewEditRegistOfExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fk_idStatusClientes == 6)
                    LayoutUtilities.showNotClientMessage((Activity) context);
                else {
                    if (txtcheckDone.getTag().equals("0")) {
                        ExerciseAtivity listExec = (ExerciseAtivity) ((MainActivity) context)
                                .getSupportFragmentManager().findFragmentById(R.id.container);
                        listExec.registTrainingData(item);
                    } else if (txtcheckDone.getTag().equals("1")) {
                        ExerciseAtivity listExec = (ExerciseAtivity) ((MainActivity) context)
                                .getSupportFragmentManager().findFragmentById(R.id.container);
                        listExec.registTrainingData(item);
                    } else if (txtcheckDone.getTag().equals("2") || txtcheckDone.getTag().equals("3")) {
                        ExerciseAtivity listExec = (ExerciseAtivity) ((MainActivity) context)
                                .getSupportFragmentManager().findFragmentById(R.id.container);
                        listExec.showAlertDialogMessage(String.format(context.getString(R.string.custom_listView_exercises_adapter), item.plano), String.format(context.getString(R.string.custom_listView_exercises_adapter_2), item.plano, item.plano));
                    }
                }
            }
        });

        // listener para o finalizar
        imageViewFinalizeExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtcheckDone.getTag().equals("0")) {
                    txtcheckDone.setImageDrawable(context.getResources().getDrawable(R.drawable.exercise_completed));
                    txtcheckDone.setTag("1");

                    // A JSONException can only come from building the request body; it is logged,
                    // and the view change below still happens.
                    try {
                        changeStateOfExercise(item, 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    updateViews(1, itemRelativeLayoutExercisesClosed, imageViewIfCompleted, item);
                } else if (txtcheckDone.getTag().equals("2") || txtcheckDone.getTag().equals("3")) {
                    ExerciseAtivity listExec = (ExerciseAtivity) ((MainActivity) context)
                            .getSupportFragmentManager().findFragmentById(R.id.container);
                    listExec.showAlertDialogMessage(String.format(context.getString(R.string.custom_listView_exercises_adapter), item.plano), String.format(context.getString(R.string.custom_listView_exercises_adapter_2), item.plano, item.plano));
                }
            }
        });

        // listener para o desfinalizar
        imageViewRemoveExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtcheckDone.getTag().equals("1")) {
                    txtcheckDone.setImageDrawable(context.getResources().getDrawable(R.drawable.exercise_start));
                    txtcheckDone.setTag("0");

                    try {
                        changeStateOfExercise(item, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    updateViews(0, itemRelativeLayoutExercisesClosed, imageViewIfCompleted, item);
                } else if (txtcheckDone.getTag().equals("2") || txtcheckDone.getTag().equals("3")) {
                    ExerciseAtivity listExec = (ExerciseAtivity) ((MainActivity) context)
                            .getSupportFragmentManager().findFragmentById(R.id.container);
                    listExec.showAlertDialogMessage(String.format(context.getString(R.string.custom_listView_exercises_adapter), item.plano), String.format(context.getString(R.string.custom_listView_exercises_adapter_2), item.plano, item.plano));
                }
            }
        });

        // The completed-state icon opens the register screen only for tag 1, and setting tag 1
        // again leaves the state unchanged. Tags 2 and 3 get the closed-plan alert; tag 0 does
        // nothing.
        imageViewIfCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fk_idStatusClientes == 6)
                    LayoutUtilities.showNotClientMessage((Activity) context);
                else {
                    if (txtcheckDone.getTag().equals("1")) {
                        txtcheckDone.setTag("1");

                        ExerciseAtivity listExec = (ExerciseAtivity) ((MainActivity) context)
                                .getSupportFragmentManager().findFragmentById(R.id.container);
                        listExec.registTrainingData(item);
                    } else if (txtcheckDone.getTag().equals("2") || txtcheckDone.getTag().equals("3")) {
                        ExerciseAtivity listExec = (ExerciseAtivity) ((MainActivity) context)
                                .getSupportFragmentManager().findFragmentById(R.id.container);
                        listExec.showAlertDialogMessage(String.format(context.getString(R.string.custom_listView_exercises_adapter), item.plano), String.format(context.getString(R.string.custom_listView_exercises_adapter_2), item.plano, item.plano));
                }
            }
            }
        });

        // layout
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        DisplayMetrics outMetrics = new DisplayMetrics();
        outMetrics = context.getResources().getDisplayMetrics();
        int density = outMetrics.densityDpi;

        // The row container spans the parent width and wraps its height; its own background is
        // cleared so it does not cover the tint set on vi.
        layout.setLayoutParams(relativeParams);
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.getBackground().setAlpha(140);

        txtTitle.setText(item.title);
        textViewNameOfExercice.setText(item.title);

        // maquina must be non-null; an empty string hides the subtitle.
        if (item.maquina.equals("")) {
            txtMaquina.setVisibility(View.GONE);
        } else {
            txtMaquina.setVisibility(View.VISIBLE);
            txtMaquina.setText(item.maquina);
        }

        String tag = "";
        String musculo = null;

        // typePlan is matched ignoring case here, picking the color dot, the video tag and the
        // agonist muscle from the matching subPlanoTreino subclass. CardioFitness has no muscle,
        // and an unknown type leaves tag empty and musculo null. The stat section further down
        // compares the same field case-sensitively.
        if(item.typePlan.equalsIgnoreCase("Musculacao")) {
            imageViewColorCode.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_musc));
            tag = "musc";
            musculo = ((Musculacao) item.subPlanoTreino).getMusculoAgonista();
        } else if (item.typePlan.equalsIgnoreCase("TreinoFuncional")) {
            imageViewColorCode.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_func));
            tag = "func";
            musculo = ((TreinoFuncional) item.subPlanoTreino).getMusculoAgonista();
        } else if(item.typePlan.equalsIgnoreCase("CardioFitness")) {
            imageViewColorCode.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_cardio));
            tag = "cardio";
        } else if(item.typePlan.equalsIgnoreCase("Alongamentos")) {
            imageViewColorCode.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_along));
            tag = "along";
            musculo = ((Alongamentos) item.subPlanoTreino).getMusculoAgonista();
        }

        // The default video link is a template. Its #tag#, #nome#, #numSocio#, #typeOS# and
        // #token# placeholders are replaced with this exercise's values and the stored member
        // number and access token; missing preferences become empty strings.
        String webViewDirectLink = VirtualGymListExercisesActivity.defaultVideoLink;
        webViewDirectLink = webViewDirectLink.replace("#tag#", tag);
        webViewDirectLink = webViewDirectLink.replace("#nome#", item.subPlanoTreino.getIdExercicio());
        webViewDirectLink = webViewDirectLink.replace("#numSocio#", prefs.getString("numSocio", ""));
        webViewDirectLink = webViewDirectLink.replace("#typeOS#", "6");
        webViewDirectLink = webViewDirectLink.replace("#token#", prefs.getString("accessToken", ""));

        // Thumbnail URL built from the same tag and exercise id; tag musc and id 12, for example,
        // give BASE_URL + Media/ContentThumb/musc_12.jpg.
        String videoAux = Constants.BASE_URL+"Media/ContentThumb/"+tag+"_"+item.subPlanoTreino.getIdExercicio()+".jpg";
        Log.d("TESTE2", "RESTCLIENT -> "+videoAux);

        // Video options exist only when videoLink is exactly "1": the thumbnail URL first, then
        // the filled web link. Otherwise they stay null, and the image click below passes null as
        // well.
        final String[] videoOptions;
        if(!item.videoLink.equals("null") && item.videoLink.equals("1")){
            videoOptions = new String[]{videoAux, webViewDirectLink};
        }
        else{
            videoOptions = null;
        }

        // Copied into a final local so the click listeners can capture it.
        final String finalMusculo = musculo;

        // Whenever there is no video, the play icon's listener is cleared and the icon hidden, so
        // a recycled row never keeps another exercise's handler.
        if(!item.videoLink.equals("null")){
            if(item.videoLink.equals("1")) {
                imageViewPlayVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the info dialog on its video tab, with the specification text and
                        // finalMusculo, which is null for cardio and unknown types.
                        LayoutUtilities.showExerciseInfoDialog((Activity) context, "tabVideo", item.image, videoOptions, item.subPlanoTreino.getEspecificacao(), finalMusculo);
                    }
                });

                imageViewPlayVideo.setVisibility(View.VISIBLE);
            }
            else{
                imageViewPlayVideo.setOnClickListener(null);
                imageViewPlayVideo.setVisibility(View.GONE);
            }
        }
        else{
            imageViewPlayVideo.setOnClickListener(null);
            imageViewPlayVideo.setVisibility(View.GONE);
        }

        // imagens
        if (item.image != null) {
            itemImageViewExercise.setImageBitmap(item.image);

            itemImageViewExercise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutUtilities.showExerciseInfoDialog((Activity) context, "tabImage", item.image, videoOptions, item.subPlanoTreino.getEspecificacao(), finalMusculo);
                }
            });
        } else {
            if(item.typePlan.equalsIgnoreCase("Musculacao")) // Musculacao
                itemImageViewExercise.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_musculacao));
            else if(item.typePlan.equalsIgnoreCase("TreinoFuncional")) // Treino Funcional
                itemImageViewExercise.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_funcional));
            else if(item.typePlan.equalsIgnoreCase("CardioFitness")) // CArdio Fitness
                itemImageViewExercise.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_cardio));
            else if(item.typePlan.equalsIgnoreCase("Alongamentos")) // Alongamentos
                itemImageViewExercise.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_alongamento));
            else
                itemImageViewExercise.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_exercise));

            itemImageViewExercise.setOnClickListener(null);
        }

        // legendas
        if(item.labels != null) {
            SpannableStringBuilder s1 = new SpannableStringBuilder();
            s1.append("\n");
            int startAux = 1;
            int i=0;
            int size = item.labels.length;
            for (String[] s : item.labels) {
                // draw is overridden to place the dot by hand: it is moved down from the line top
                // by half the font's top extent, then up by 2dp. For example, top 0, fm.top -30
                // and density 2.0 give transY = 0 + 15 - 4 = 11.
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM) {
                    @Override
                    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                                     int top, int y, int bottom, Paint paint) {
                        Drawable b = getDrawable();
                        // save and restore stop the translation from affecting the drawing of the
                        // text that follows.
                        canvas.save();

                        Paint.FontMetricsInt fm = paint.getFontMetricsInt();

                        int transY = (top - (fm.top / 2)) - dp2px(2);

                        canvas.translate(x, transY);
                        b.draw(canvas);
                        canvas.restore();
                    }
                };
                s1.append(" ");
                s1.setSpan(span, startAux, s1.length(), 0);

                s1.append(" ");
                s1.append(s[0]);
                startAux = s1.length();

                s1.append(s[1]);

                s1.setSpan(new StyleSpan(Typeface.BOLD), startAux, s1.length(),
                        0);

                startAux = s1.length();
                // Between labels, a pair whose texts contain no "ç" (checked in lower case) is
                // followed by a blank line, that is two newlines. A pair containing it gets a
                // single newline, and the last label gets none.
                if(i!=size-1 && (!s[0].toLowerCase().contains("ç") && !s[1].toLowerCase().contains("ç")))
                    s1.append("\n");
                if(i!=size-1)
                    s1.append("\n");

                i++;
            }

            // Set the text.
            txtCamposLeft.setVisibility(View.VISIBLE);

            txtCamposLeft.setText(s1);

            txtCamposRight.setVisibility(View.GONE);
        }
        else{
            txtCamposLeft.setVisibility(View.GONE);
            txtCamposRight.setVisibility(View.GONE);
        }

        // ultimo registo efectuado
        GridView gv = (GridView) vi.findViewById(R.id.gridViewLastRecords);
        // Last records show two per grid row, so the height is ceil(size / 2) rows of 20dp each.
        // For example, 5 records give 2.5, truncated to 2 and then raised to 3 rows, or 60dp. The
        // grid is made non-focusable so it does not take focus away from the list.
        gv.setNumColumns(2);

        // A null lastRecord is treated as an empty list, which hides the field caption and gives
        // the grid zero height.
        List<SubPlanoTreino.Record> records = item.lastRecord;
        if(item.lastRecord == null)
            records = new ArrayList<>();

        if(records.size() == 0)
            textViewCampo.setVisibility(View.GONE);
        else
            textViewCampo.setVisibility(View.VISIBLE);

        double nColsAux = records.size()/2.0;
        int nCols = (int)nColsAux;
        if(nColsAux>nCols)
            nCols++;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)gv.getLayoutParams();
        params.height = dp2px(20)*(nCols);
        gv.setLayoutParams(params);
        gv.setFocusable(false);

        CustomLastRecordExerciseAdapter customLastRecordExerciseAdapter = new CustomLastRecordExerciseAdapter(context, records);

        gv.setAdapter(customLastRecordExerciseAdapter);

        // ítens
        viewItem1.setVisibility(View.GONE);
        viewItem2.setVisibility(View.GONE);
        viewItem3.setVisibility(View.GONE);

        // All three stat slots are hidden first, since a recycled row may still show another
        // type's stats. Each type then reveals a slot only for a value that is neither empty nor
        // "0". Any other type also hides the edit icon.
        if(item.typePlan.equals("CardioFitness")) {
            imageViewEditRegistOfExercise.setVisibility(View.VISIBLE);

            viewItem1.setVisibility(View.GONE);
            viewItem2.setVisibility(View.GONE);
            viewItem3.setVisibility(View.GONE);

            if (!item.regCaloriasC.equals("") && !item.regCaloriasC.equals("0")) {
                viewItem1.setVisibility(View.VISIBLE);

                textviewItem1.setText(item.regCaloriasC+" KCAL");

                itemImageViewItem1.setImageResource(R.drawable.food_plan_icon);
            }

            if (!item.regDistanciaC.equals("") && !item.regDistanciaC.equals("0")) {
                viewItem2.setVisibility(View.VISIBLE);

                textviewItem2.setText(item.regDistanciaC+" KM");

                itemImageViewItem2.setImageResource(R.drawable.icon_distancia);
            }

            if (!item.regFrequenciaCardiacaC.equals("") && !item.regFrequenciaCardiacaC.equals("0")) {
                viewItem3.setVisibility(View.VISIBLE);

                textviewItem3.setText(item.regFrequenciaCardiacaC+" BPM");

                itemImageViewItem3.setImageResource(R.drawable.icon_freq_card);
            }
        }
        else if(item.typePlan.equals("TreinoFuncional")) {
            // Functional training shows load in slot 2 and repetitions in slot 1; slot 3 stays
            // hidden.
            imageViewEditRegistOfExercise.setVisibility(View.VISIBLE);

            viewItem1.setVisibility(View.GONE);
            viewItem2.setVisibility(View.GONE);
            viewItem3.setVisibility(View.GONE);

            if (!item.regCarga.equals("") && !item.regCarga.equals("0")) {
                viewItem2.setVisibility(View.VISIBLE);

                textviewItem2.setText(item.regCarga+" KG");

                itemImageViewItem2.setImageResource(R.drawable.icon_carga);
            }

            if (!item.regRepeticoesTF.equals("") && !item.regRepeticoesTF.equals("0")) {
                viewItem1.setVisibility(View.VISIBLE);

                textviewItem1.setText(item.regRepeticoesTF+" REPS");

                itemImageViewItem1.setImageResource(R.drawable.icon_reps_tf);
            }
        }
        else if(item.typePlan.equals("Musculacao")) {
            // Strength training shows regCarga in slot 1 and regCargaRMM in slot 2; slot 3 stays
            // hidden.
            imageViewEditRegistOfExercise.setVisibility(View.VISIBLE);

            viewItem1.setVisibility(View.GONE);
            viewItem2.setVisibility(View.GONE);
            viewItem3.setVisibility(View.GONE);

            if (!item.regCarga.equals("") && !item.regCarga.equals("0")) {
                viewItem1.setVisibility(View.VISIBLE);

                textviewItem1.setText(item.regCarga+" KG");

                itemImageViewItem1.setImageResource(R.drawable.icon_carga);
            }

            if (!item.regCargaRMM.equals("") && !item.regCargaRMM.equals("0")) {
                viewItem2.setVisibility(View.VISIBLE);

                textviewItem2.setText(item.regCargaRMM+" KG");

                itemImageViewItem2.setImageResource(R.drawable.icon_carga_rm);
            }
        }
        else
            imageViewEditRegistOfExercise.setVisibility(View.GONE);

        // observações
        if(item.observacoes.equals("")) {
            // observacoes must be non-null; an empty value hides the whole notes block.
            txtObservacoesLL.setVisibility(View.GONE);
            txtObservacoes.setVisibility(View.GONE);
        }
        else {
            txtObservacoesLL.setVisibility(View.VISIBLE);
            txtObservacoes.setText(item.observacoes);
        }

        // Every bind resets the notes to collapsed, so a recycled row never appears already
        // expanded.
        itemTextViewObservacoesLabel.setText(context.getString(R.string.label_open_obs));
        itemTextViewObservacoesIV.setImageResource(R.drawable.icon_arrow_down);
        txtObservacoes.setVisibility(View.GONE);

        // listener para o ver observacoes
        txtObservacoesLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toggle direction comes from the label text: a label containing "Ver" means
                // collapsed, so the open-label string must contain it for the panel to open.
                if(itemTextViewObservacoesLabel.getText().toString().contains("Ver")){
                    itemTextViewObservacoesLabel.setText(context.getString(R.string.label_close_obs));
                    itemTextViewObservacoesIV.setImageResource(R.drawable.icon_arrow_up);
                    txtObservacoes.setVisibility(View.VISIBLE);
                }
                else{
                    itemTextViewObservacoesLabel.setText(context.getString(R.string.label_open_obs));
                    itemTextViewObservacoesIV.setImageResource(R.drawable.icon_arrow_down);
                    txtObservacoes.setVisibility(View.GONE);
                }

                // Only one notes panel stays open: clicking a different row collapses the one
                // clicked before, using the views saved in lastView and lastViewObs. Both are
                // assigned together, so lastViewObs is set whenever lastView is.
                if(lastView != null && lastView != txtObservacoesLL) {
                    lastViewObs.setVisibility(View.GONE);
                    TextView lastViewTV = (TextView)lastView.findViewById(R.id
                            .itemTextViewObservacoesLabel);
                    lastViewTV.setText(context.getString(R.string.label_open_obs));

                    ImageView lastViewIV = (ImageView)lastView.findViewById(R.id
                            .itemTextViewObservacoesIV);
                    lastViewIV.setImageResource(R.drawable.icon_arrow_down);
                }

                lastView = txtObservacoesLL;
                lastViewObs = txtObservacoes;
            }
        });

        // sequência
        txtSequence.setText(item.sequence);
        txtTypePlan.setText(item.typePlan);

        //Here we use the animation we created
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
            vi.startAnimation(animation);

            lastPosition = position;
        }
        return vi;
    }

    /**
     * Converts dp to pixels, rounding to nearest: 20dp at density 2.625 is 52.5 + 0.5 = 53.
     */
    protected int dp2px(int dp)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Sets the closed overlay and its completed-state icon for a code matching the row tags. 0
     * hides the overlay but keeps its space. 1 shows it with the start icon, which is hidden for
     * Alongamentos. 2 and 3 show the not-completed and completed icons; any other value changes
     * nothing.
     */
    private void updateViews(int value, RelativeLayout exercisesClosed, ImageView imageViewIfCompleted, ListViewItem item){
        if(value == 0){
            // exercícios não finalizados visíveis
            exercisesClosed.setVisibility(View.INVISIBLE);
        }
        else if(value == 1){
            // exercícios que se finalizaram visíveis

            if(item.typePlan.equals("Alongamentos")){
                exercisesClosed.setVisibility(View.VISIBLE);
                imageViewIfCompleted.setImageResource(R.drawable.exercise_start_ss);
                imageViewIfCompleted.setVisibility(View.INVISIBLE);
            }
            else {
                exercisesClosed.setVisibility(View.VISIBLE);
                imageViewIfCompleted.setVisibility(View.VISIBLE);
                imageViewIfCompleted.setImageResource(R.drawable.exercise_start_ss);
            }
        }
        else if(value==2){
            exercisesClosed.setVisibility(View.VISIBLE);
            imageViewIfCompleted.setVisibility(View.VISIBLE);
            imageViewIfCompleted.setImageResource(R.drawable.exercise_not_completed_ss);
        }
        else if(value==3){
            exercisesClosed.setVisibility(View.VISIBLE);
            imageViewIfCompleted.setVisibility(View.VISIBLE);
            imageViewIfCompleted.setImageResource(R.drawable.exercise_completed_ss);
        }
    }

    /**
     * Shows the item's bitmap alone in a dialog without a title bar, with the dialog's text view
     * hidden.
     */
    public void zoomPic(final ListViewItem item) {
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.zoom_pic_dialog);

        ImageView imageViewZoom = (ImageView) dialog
                .findViewById(R.id.imageViewZoom);
        TextView textViewZoom = (TextView) dialog.findViewById(R.id.textViewZoom);

        imageViewZoom.setVisibility(View.VISIBLE);
        textViewZoom.setVisibility(View.GONE);

        imageViewZoom.setImageBitmap(item.image);

        dialog.show();
    }

    /**
     * Posts the new finished state (1 or 0) for item, with a type code taken from typePlan: 3
     * Musculacao, 2 TreinoFuncional, 1 CardioFitness, 4 Alongamentos. Any other type returns
     * before a request is made, leaving the view as the caller set it. The model changes only in
     * the success callback, after the server answers 1.
     */
    public void changeStateOfExercise(final ListViewItem item, final Integer state) throws JSONException{
        final JSONObject jsonInput = new JSONObject();

        // Looked up before the request so the callback can refresh the host's finished count.
        final ExerciseAtivity listExec = (ExerciseAtivity) ((MainActivity) context)
                .getSupportFragmentManager().findFragmentById(R.id.container);

        if(item.typePlan.equalsIgnoreCase("Musculacao"))
            jsonInput.put("type", 3);
        else if (item.typePlan.equalsIgnoreCase("TreinoFuncional"))
            jsonInput.put("type", 2);
        else if(item.typePlan.equalsIgnoreCase("CardioFitness"))
            jsonInput.put("type", 1);
        else if(item.typePlan.equalsIgnoreCase("Alongamentos"))
            jsonInput.put("type", 4);
        else
            return;

        jsonInput.put("state", state);
        jsonInput.put("sequencia", item.sequence);
        jsonInput.put("id_maqExercicio", item.subPlanoTreino.getIdExercicio());
        jsonInput.put("plano", String.valueOf(item.plano));
        jsonInput.put("idPlanoTreino", id_planoTreino);
        jsonInput.put("numSocio", context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("numSocio", ""));

        // The request body is the JSON text encoded as UTF-8.
        StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");
        RestClient.postJson(context, Constants.BASE_URL, "api.php?method=updateExerciseFinalizedState", entity, new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse = "";

                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);
                    // The result arrives as a string and is parsed to an int; a missing field or a
                    // non-number ends up in the catch below.
                    int res = Integer.parseInt(json.getString("successUpdateExerciseFinalizedState"));

                    // On 1, both the row item and its subPlanoTreino take the new state before the
                    // host recounts finished exercises. Any other answer or a parse error redraws
                    // the list, so the row returns to the state still held in the model.
                    if(res == 1){
                        if(state==1) {
                            item.finalizado = true;
                            item.subPlanoTreino.setFinalizado(true);
                        }
                        else {
                            item.finalizado = false;
                            item.subPlanoTreino.setFinalizado(false);
                        }

                        listExec.updateFinalizados();
                    }
                    else{
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed HTTP call also redraws the list from the unchanged model, undoing the
                // optimistic tag and icon change.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Contract the fragment in R.id.container must meet: it supplies the open plan numbers as
     * strings, opens the register screen for an item, shows a titled alert, and recounts finished
     * exercises after a state change.
     */
    public interface ExerciseAtivity {
        ArrayList<String> getOpenPlans();
        void registTrainingData(VirtualGymListExercisesActivity.ListViewItem item);
        void showAlertDialogMessage(String title, String message);
        void updateFinalizados();
    }
}
