/*
 * Feeds the sub-options list of MainActivity. Rows come either from two fixed string-resource
 * labels or from training plan types and challenges fetched over HTTP and cached in static maps
 * keyed by menu title. The static entry points close the sub-menu and hand a new adapter to the
 * activity. On the dynamic path that handoff happens only inside the response callback, after the
 * reply has filled dinamicMenuItems and unReadedNotifications. Selections are kept in
 * SharedPreferences under keys built from the title, such as title + "_Option". Row clicks,
 * initPlan and the notification dialog write these keys before the activity or the container
 * fragment, as Observer, refreshes.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works in one of two modes, fixed by the constructor used. A non-null items list gives plain
 * labels. A null list makes getCount and getView read the static dinamicMenuItems entry for mTitle
 * instead.
 */
public class CustomSubOptionsMenuApdater extends BaseAdapter {
    /**
     * Fixed labels for the static mode. It is null in the dynamic mode, and getCount and getView
     * test it first to pick the mode.
     */
    private ArrayList<String> items;
    /**
     * Label to mark with the check icon. It is compared with equals, so only an exact text match
     * is marked.
     */
    private String active;

    /**
     * Implemented by the fragment in R.id.container, which the static methods cast and call after
     * changing the stored selection. A fragment there that does not implement it makes the cast
     * throw ClassCastException.
     */
    public interface Observer {
        public abstract void init(Boolean reload);
    }

    private Context context;

    /**
     * Most recent adapter built by the static methods. It is replaced each time one of them hands
     * a new adapter to the activity.
     */
    static CustomSubOptionsMenuApdater subOptionAdapter;

    private SharedPreferences prefs;

    /**
     * Key into dinamicMenuItems for the dynamic mode.
     */
    private String mTitle;
    /**
     * idTipoPlanoTreino of the row to mark. Negative values point at challenge rows.
     */
    private Integer activeDinamicItem;

    /**
     * Set to true when a planTypes row has id 2 and never set back to false in this class. While
     * it is true, the fallback stored option becomes "2" instead of "1".
     */
    public static Boolean canCreatePlans = false;

    /**
     * Static mode: the list and the active label come from configSubMenu.
     */
    public CustomSubOptionsMenuApdater(Context c, SharedPreferences prefs, ArrayList<String> i, String active) {
        context = c;
        items = i;
        this.active = active;
        this.prefs = prefs;

    }

    /**
     * Dynamic mode: rows are read at draw time from the static map, so the cache must already hold
     * mTitle for any row to appear.
     */
    public CustomSubOptionsMenuApdater(Context c, SharedPreferences prefs, String mTitle, Integer activeDinamicItem) {
        context = c;
        this.prefs = prefs;
        this.mTitle = mTitle;
        this.activeDinamicItem = activeDinamicItem;
    }

    @Override
    public int getCount() {
        // The static list wins when present, e.g. two labels give 2. Otherwise the count is the
        // size of the cached list for mTitle, and 0 when the cache is null or has no entry for
        // that title.
        int a = 0;
        if (items != null) {
            a = items.size();
        }
        else if (dinamicMenuItems != null) {
            if (dinamicMenuItems.containsKey(mTitle))
                a = dinamicMenuItems.get(mTitle).size();
        }

        return a;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views in the view tag, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        private TextView option;
        private ImageView optionImage, optionSelected;

        private LinearLayout linearLayoutNotifications;
        private TextView labelNumberOfNotifications;

        ViewHolder(View view) {
            option = (TextView) view.findViewById(R.id.option);
            optionImage = (ImageView) view.findViewById(R.id.optionImage);
            optionSelected = (ImageView) view.findViewById(R.id.optionSelected);

            linearLayoutNotifications = (LinearLayout) view.findViewById(R.id.linearLayoutNotifications);
            labelNumberOfNotifications = (TextView) view.findViewById(R.id.labelNumberOfNotifications);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses convertView when the list offers one. Each branch below then resets text, icons,
        // visibility and typeface, so state from the previous row does not leak into the reused
        // view.
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_sub_options, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else
            holder = (ViewHolder) view.getTag();

        if (items != null) {
            final String item = items.get(position);
            holder.option.setText(item);
            // Shows the check mark only on the label equal to active, which configSubMenu sets to
            // the option that opened the sub-menu.
            if (item.equals(active))
                holder.optionSelected.setVisibility(View.VISIBLE);
            else
                holder.optionSelected.setVisibility(View.GONE);

            // Picks the icon by matching the label against string resources. An unmatched label
            // hides the icon with INVISIBLE, which keeps its layout space.
            holder.optionImage.setVisibility(View.VISIBLE);
            if (item.equals(context.getString(R.string.sub_option_func_train_plan))) {
                holder.optionImage.setImageResource(R.drawable.icon_plan_pt);
            } else if (item.equals(context.getString(R.string.sub_option_own_train_plan))) {
                holder.optionImage.setImageResource(R.drawable.icon_own_plan);
            } else if (item.equals(context.getString(R.string.sub_option_train_data))) {
                holder.optionImage.setImageResource(R.drawable.trainingdata_icon_black);
            } else if (item.equals(context.getString(R.string.sub_option_marcacoes))) {
                holder.optionImage.setImageResource(R.drawable.text_field_icon_calendar_menu_black2);
            } else if (item.equals(context.getString(R.string.sub_option_historico))) {
                holder.optionImage.setImageResource(R.drawable.history_icon_black);
            } else {
                holder.optionImage.setVisibility(View.INVISIBLE);
            }

            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Reads the menu title from preferences rather than from this adapter's field.
                    // With no stored title the click does nothing. Otherwise the label is saved as
                    // that title's _Option and the context, cast to MainActivity as the static
                    // builders here pass it, is told via changedBySubMenu.
                    SharedPreferences.Editor editorPrefs = prefs.edit();
                    String mTitle = prefs.getString("mTitle", "");
                    if (!mTitle.equals("")) {
                        editorPrefs.putString(mTitle + "_Option", item);
                        editorPrefs.apply();

                        ((MainActivity) context).changedBySubMenu();
                    }
                }
            });
        }
        else {
            // Dynamic row: the cached list for mTitle must exist, which holds once
            // getDinamicSubItemsByMtitle has stored it.
            final DinamicMenuItem item = dinamicMenuItems.get(mTitle).get(position);
            holder.option.setText(item.desc);
            // Integer.equals compares values, so an id parsed from preferences into
            // activeDinamicItem matches the row's boxed id.
            if (item.idTipoPlanoTreino.equals(activeDinamicItem)) {
                holder.optionSelected.setVisibility(View.VISIBLE);
            }
            else
                holder.optionSelected.setVisibility(View.GONE);

            // Sets the generic icon first so the row shows something at once. Picasso then swaps
            // in the remote icon and reuses the generic one as placeholder and on load error. The
            // catch covers a load call that throws before any request starts.
            holder.optionImage.setVisibility(View.VISIBLE);
            holder.optionImage.setImageResource(R.drawable.icon_plan_generic);
            try {
                Picasso.get().load(item.icon).error(R.drawable.icon_plan_generic)
                        .placeholder(R.drawable.icon_plan_generic).into(holder.optionImage);
            }
            catch (Exception e) {
                holder.optionImage.setImageResource(R.drawable.icon_plan_generic);
            }

            // Unread counts come from the static map filled by the last fetch. A positive count
            // bolds the label and shows the badge with the number. Zero or no entry resets to
            // normal text and a hidden badge, which recycled rows need.
            if (unReadedNotifications.containsKey(item.idTipoPlanoTreino)) {

                if (unReadedNotifications.get(item.idTipoPlanoTreino) > 0) {
                    holder.option.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.linearLayoutNotifications.setVisibility(View.VISIBLE);
                    holder.labelNumberOfNotifications.setText(String.valueOf(unReadedNotifications.get(item.idTipoPlanoTreino)));
                }
                else {
                    holder.option.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.linearLayoutNotifications.setVisibility(View.INVISIBLE);
                }
            }
            else {
                holder.option.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.linearLayoutNotifications.setVisibility(View.INVISIBLE);
            }

            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Stores the row's id as the title's _Option and its text under _Option_<id>,
                    // e.g. row id -37 writes _Option = "-37" and _Option_-37 = its desc.
                    SharedPreferences.Editor editorPrefs = prefs.edit();

                    String mTitle = prefs.getString("mTitle", "");
                    if (!mTitle.equals("")) {
                        editorPrefs.putString(mTitle + "_Option", String.valueOf(item.idTipoPlanoTreino));
                        editorPrefs.putString(mTitle + "_Option_" + item.idTipoPlanoTreino, item.desc);

                        // For the training plan title, the plan to open is stored too. It is the
                        // last opened plan id unless that field holds the text "null", in which
                        // case the latest plan id is used.
                        if (mTitle.equals(MenuTitles.title_Plano_Treino)) {
                            if (!item.lastOpenTrainingPlan.equals("null"))
                                editorPrefs.putString(mTitle + "_IdPlanoTreino", item.lastOpenTrainingPlan);
                            else
                                editorPrefs.putString(mTitle + "_IdPlanoTreino", item.lastTrainingPlan);
                        }

                        editorPrefs.apply();

                        ((MainActivity) context).changedBySubMenu();
                    }
                }
            });
        }

        return view;
    }

    /**
     * Builds the fixed two-label sub-menu for whichever pair optionName belongs to, marking
     * optionName itself as active. The nutrition pair appears only when typeOfNutritionPlan is
     * "new" or "newest". Any other case leaves the list empty, giving an adapter with 0 rows.
     */
    public static void configSubMenu(MainActivity activity, String optionName) {
        activity.closeSubMenu();

        SharedPreferences prefs = activity.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

        ArrayList<String> options = new ArrayList<String>();

        if (optionName.equals(activity.getString(R.string.sub_option_func_train_plan)) ||
                optionName.equals(activity.getString(R.string.sub_option_own_train_plan))) {
            options.add(activity.getString(R.string.sub_option_func_train_plan));
            options.add(activity.getString(R.string.sub_option_own_train_plan));
        }
        else if (optionName.equals(activity.getString(R.string.sub_option_marcacoes)) ||
                optionName.equals(activity.getString(R.string.sub_option_historico))) {
            options.add(activity.getString(R.string.sub_option_marcacoes));
            options.add(activity.getString(R.string.sub_option_historico));
        }
        else if (optionName.equals(activity.getString(R.string.sub_option_plano_alimentar)) ||
                optionName.equals(activity.getString(R.string.sub_option_lista_compras))) {
            if (prefs.getString("typeOfNutritionPlan", "").equals("new") ||
                    prefs.getString("typeOfNutritionPlan", "").equals("newest")) {
                options.add(activity.getString(R.string.sub_option_plano_alimentar));
                options.add(activity.getString(R.string.sub_option_lista_compras));
            }
        }

        subOptionAdapter = new CustomSubOptionsMenuApdater(activity, prefs, options, optionName);
        activity.setSubOptions(subOptionAdapter);
    }

    /**
     * Entry point for the dynamic menu. With no cache, or no entry for mTitle, it fetches with
     * reload false, so initPlan moves the selection to the newest plan. With a cached entry it
     * refetches with reload true, which drops the old list first and lets initPlan keep the stored
     * selection if that row still exists.
     */
    public static void configSubMenuDinamicMenu(MainActivity activity, String mTitle) {
        activity.closeSubMenu();

        SharedPreferences prefs = activity.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

        if (dinamicMenuItems == null) {
            dinamicMenuItems = new HashMap<>();
            getDinamicSubItemsByMtitle(activity, prefs, mTitle, false, false);
        }
        else {
            if (dinamicMenuItems.containsKey(mTitle)) {
                getDinamicSubItemsByMtitle(activity, prefs, mTitle, true, false);
            }
            else {
                getDinamicSubItemsByMtitle(activity, prefs, mTitle, false, false);
            }
        }
    }

    /**
     * Called to refresh after items were read. Without makeRequest it rebuilds the adapter from
     * the cached list. With it, it refetches with updateListOnly so only the list and counts are
     * redrawn. Nothing happens when the cache is null or lacks mTitle.
     */
    public static void reloadAfterReading(MainActivity activity, String mTitle, SharedPreferences prefs, boolean makeRequest) {
        if (dinamicMenuItems != null) {
            if (dinamicMenuItems.containsKey(mTitle)) {
                if (!makeRequest) {
                    // Fallback when no option is stored: "2" if canCreatePlans, else "1". A stored
                    // value that is not a number makes Integer.valueOf throw
                    // NumberFormatException.
                    String defaultOption = "1";
                    if (canCreatePlans)
                        defaultOption = "2";
                    int aux = Integer.valueOf(
                            prefs.getString(mTitle + "_Option", defaultOption)
                    );

                    // Rewrites the stored label under _Option_<id> from the cached row whose id
                    // matches, so it equals that row's current desc. When no row matches, the
                    // stored label is left as it is.
                    for (DinamicMenuItem item : dinamicMenuItems.get(mTitle)) {
                        if (item.idTipoPlanoTreino == aux) {
                            prefs.edit().putString(mTitle + "_Option_" + aux, item.desc).apply();
                        }
                    }

                    subOptionAdapter = new CustomSubOptionsMenuApdater(activity, prefs, mTitle, aux);
                    activity.setSubOptions(subOptionAdapter);
                }
                else {
                    getDinamicSubItemsByMtitle(activity, prefs, mTitle, false, true);
                }
            }
        }
    }

    /**
     * Fetches plan types and challenges, then rebuilds the cached list for mTitle and the unread
     * counts. It then takes one of three follow-ups. updateListOnly just redraws the list. A reply
     * with any plan may raise a notification dialog, then selects a plan via initPlan or
     * startNewPlan. A reply with no plan redraws and calls the fragment's init(false). reload both
     * drops the cached entry up front and is forwarded to initPlan.
     */
    public static void getDinamicSubItemsByMtitle(MainActivity activity, SharedPreferences prefs, String mTitle,
                                                  Boolean reload, Boolean updateListOnly) {
        String url = "";
        RequestParams params = new RequestParams();
        String numSocio = prefs.getString("numSocio", "");

        // Only the training plan title sets a method name and numSocio. For other titles the
        // request goes out without either.
        if (mTitle.equals(MenuTitles.title_Plano_Treino)) {
            url = "api.php?method=getAllTrainingPlanCreationTypesAndChallenges";

            params.put("numSocio", numSocio);
        }

        if (dinamicMenuItems == null) {
            dinamicMenuItems = new HashMap<>();
        }
        // With the entry removed, a dynamic adapter drawn now counts 0 rows until the reply stores
        // the new list.
        if (reload) {
            dinamicMenuItems.remove(mTitle);
        }
        // items is filled in the callback and only published to the map once parsing reaches that
        // point. unReadedNotifications is replaced right away, so counts read before the reply are
        // empty.
        final ArrayList<DinamicMenuItem> items = new ArrayList<>();
        unReadedNotifications = new HashMap<Integer, Integer>();

        // Rereads the token from preferences on each call. The literal "accessToken" is the
        // fallback when none is stored.
        RestClient.currentToken = activity.getSharedPreferences("com.virtualgym",
                Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse = "";

                try {
                    // UTF-8 is a charset every JVM must support, so this catch is not expected to
                    // run; the body is parsed as JSON next.
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // getInt throws JSONException when the flag is missing, and the outer catch
                    // swallows it. Any value other than 1 stores no new list and builds no
                    // adapter.
                    Integer res = jsonResponse.getInt("successGetAllTrainingPlanCreationTypes");
                    Boolean hasPlans = false;

                    if (res == 1) {
                        String message = "";
                        DinamicMenuItem dinamicMenuItemMessage = null;

                        JSONArray planTypes = jsonResponse.getJSONArray("planTypes");
                        JSONArray challenges = jsonResponse.getJSONArray("challenges");
                        JSONObject countUnReaded = jsonResponse.getJSONObject("countUnReaded");
                        // Keys of countUnReaded are row ids as text. Keys that do not parse as
                        // integers are skipped by the inner catch, e.g. {"12": 3, "x": 1} stores
                        // only 12 -> 3.
                        Iterator<String> iter = countUnReaded.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            try {
                                Integer id = Integer.parseInt(key);
                                Integer number = countUnReaded.getInt(key);
                                CustomSubOptionsMenuApdater.unReadedNotifications.put(id, number);
                            } catch (Exception ignored) {
                                //catch empty id
                            }
                        }

                        // -999999999 is a sentinel meaning no row seen yet. Each row with a
                        // numeric last_diff or lastOpen_diff above the current best replaces it.
                        // After both loops, last and lastOpened therefore hold the rows with the
                        // largest values, e.g. diffs 5, 12 and -3 leave the row with 12.
                        DinamicMenuItem last = null;
                        int lastMinDiffDate = -999999999;
                        DinamicMenuItem lastOpened = null;
                        int lastOpenedMinDiffDate = -999999999;

                        boolean containsProfPlan = false;

                        for (int i = 0; i < planTypes.length(); i++) {
                            JSONObject row = planTypes.getJSONObject(i);

                            // Plan type rows keep their server id and have no fk_idPlanoTreino.
                            DinamicMenuItem dinamicMenuItem = new DinamicMenuItem(row.getInt("idTipoPlanoTreino"), null,
                                    row.getString("descricao"), row.getString("icon"));

                            if (row.getInt("idTipoPlanoTreino") == 2)
                                canCreatePlans = true;

                            // A planTypes row with id 1 that has a latest plan id later sets
                            // hideNotiMessage. That flag is only ever set to true here.
                            if (row.getInt("idTipoPlanoTreino") == 1 && !row.getString("last_id_planoTreino").equals("null"))
                                containsProfPlan = true;

                            // The four values are kept as text. Android's JSONObject.getString
                            // turns a JSON null into the string "null", which the checks below and
                            // in the click handlers compare against.
                            dinamicMenuItem.setTrainPlanIds(row.getString("last_id_planoTreino"), row.getString("last_diff"),
                                    row.getString("lastOpen_id_planoTreino"), row.getString("lastOpen_diff"));

                            items.add(dinamicMenuItem);

                            //get newer last open and last traning plans
                            if (!row.getString("last_diff").equals("null")) {
                                // hasPlans becomes true as soon as any row, plan type or
                                // challenge, has a last_diff.
                                hasPlans = true;
                                if (row.getInt("last_diff") > lastMinDiffDate) {
                                    lastMinDiffDate = row.getInt("last_diff");
                                    last = dinamicMenuItem;
                                }
                            }
                            if (!row.getString("lastOpen_diff").equals("null")) {
                                if (row.getInt("lastOpen_diff") > lastOpenedMinDiffDate) {
                                    lastOpenedMinDiffDate = row.getInt("lastOpen_diff");
                                    lastOpened = dinamicMenuItem;
                                }
                            }

                            // A missing or non-numeric notificar counts as 0.
                            int notificar;
                            try {
                                notificar = row.getInt("notificar");
                            }
                            catch (Exception e) {
                                notificar = 0;
                            }
                            // Only the first qualifying row supplies the dialog message. A plan
                            // type other than id 2 qualifies when either diff is "null", or when
                            // last_diff exceeds lastOpen_diff, e.g. 10 against 4 qualifies while 4
                            // against 10 does not.
                            if (notificar != 0 && row.getInt("idTipoPlanoTreino") != 2) {
                                if (dinamicMenuItemMessage == null) {
                                    if (!dinamicMenuItem.lastTrainingPlanDiffDate.equals("null") &&
                                            !dinamicMenuItem.lastOpenTrainingPlanDiffDate.equals("null")) {
                                        if (Integer.parseInt(dinamicMenuItem.lastTrainingPlanDiffDate) >
                                                Integer.parseInt(dinamicMenuItem.lastOpenTrainingPlanDiffDate)) {
                                            message = row.getString("message");
                                            dinamicMenuItemMessage = dinamicMenuItem;
                                        }
                                    }
                                    else {
                                        message = row.getString("message");
                                        dinamicMenuItemMessage = dinamicMenuItem;
                                    }
                                }
                            }
                        }

                        for (int i = 0; i < challenges.length(); i++) {
                            JSONObject row = challenges.getJSONObject(i);
                            String icon = "";
                            try {
                                icon = row.getString("icon");
                            }
                            catch (Exception ignored) {}

                            // Challenges use their plan id negated as the row id, e.g.
                            // last_id_planoTreino 37 gives -37. This keeps them apart from plan
                            // type ids and lets later code branch on the sign. The positive id
                            // goes into fk_idPlanoTreino and into both plan fields.
                            DinamicMenuItem dinamicMenuItem = new DinamicMenuItem(-row.getInt("last_id_planoTreino"),
                                    row.getInt("last_id_planoTreino"), row.getString("descricao"), icon);

                            dinamicMenuItem.setTrainPlanIds(row.getString("last_id_planoTreino"), row.getString("last_diff"),
                                    row.getString("last_id_planoTreino"), row.getString("lastOpen_diff"));

                            items.add(dinamicMenuItem);

                            //get newer last open and last traning plans
                            if (!row.getString("last_diff").equals("null")) {
                                hasPlans = true;
                                if (row.getInt("last_diff") > lastMinDiffDate) {
                                    lastMinDiffDate = row.getInt("last_diff");
                                    last = dinamicMenuItem;
                                }
                            }
                            if (!row.getString("lastOpen_diff").equals("null")) {
                                if (row.getInt("lastOpen_diff") > lastOpenedMinDiffDate) {
                                    lastOpenedMinDiffDate = row.getInt("lastOpen_diff");
                                    lastOpened = dinamicMenuItem;
                                }
                            }

                            int notificar;
                            try {
                                notificar = row.getInt("notificar");
                            }
                            catch (Exception e) {
                                notificar = 0;
                            }
                            // Any challenge with a nonzero notificar qualifies if no earlier row
                            // has supplied the message. Plan type rows are scanned first, so they
                            // take priority.
                            if (notificar != 0) {
                                if (dinamicMenuItemMessage == null) {
                                    message = row.getString("message");
                                    dinamicMenuItemMessage = dinamicMenuItem;
                                }
                            }
                        }

                        // A profANotificar of "-" clears both stored keys. Any other value stores
                        // the new profANotificar and nickname.
                        String profANotificar = jsonResponse.getString("profANotificar");
                        if (profANotificar.equals("-")) {
                            prefs.edit().remove("profANotificar").apply();
                        } else {
                            prefs.edit().putString("profANotificar", profANotificar).apply();
                        }

                        String profANotificarNickname = jsonResponse.getString("profANotificarNickname");
                        if (profANotificar.equals("-")) {
                            prefs.edit().remove("profANotificarNickname").apply();
                        } else {
                            prefs.edit().putString("profANotificarNickname", profANotificarNickname).apply();
                        }

                        if (containsProfPlan)
                            prefs.edit().putBoolean("hideNotiMessage", true).apply();

                        // Publishes the new list. Everything after this reads the cache, including
                        // getView through the adapter.
                        dinamicMenuItems.put(mTitle, items);

                        // List-only refresh: keeps the stored selection, or the fallback, and
                        // redraws without dialogs or fragment init. The lookup uses the training
                        // plan title's entry, the only title that sets a request method here.
                        if (updateListOnly) {
                            String defaultOption = "1";
                            if (canCreatePlans)
                                defaultOption = "2";
                            int aux = Integer.valueOf(
                                    prefs.getString(MenuTitles.title_Plano_Treino + "_Option", defaultOption)
                            );

                            for (DinamicMenuItem item : dinamicMenuItems.get(MenuTitles.title_Plano_Treino)) {
                                if (item.idTipoPlanoTreino == aux) {
                                    prefs.edit().putString(MenuTitles.title_Plano_Treino + "_Option_" + aux, item.desc).apply();
                                }
                            }

                            subOptionAdapter = new CustomSubOptionsMenuApdater(activity, prefs, mTitle, aux);
                            activity.setSubOptions(subOptionAdapter);
                        }
                        else if (hasPlans) {
                            // With a pending message, decides whether to prompt the user. With
                            // stored aux -37, a message on challenge -12 prompts and one on -37
                            // does not. With aux 3, a message on type 3 prompts only when its last
                            // opened plan differs from its latest plan, and a message on any other
                            // type prompts.
                            if (dinamicMenuItemMessage != null) {
                                String defaultOption = "1";
                                if (canCreatePlans)
                                    defaultOption = "2";
                                int aux = Integer.valueOf(
                                        prefs.getString(MenuTitles.title_Plano_Treino + "_Option", defaultOption)
                                );
                                // Copies the locals into final variables so the dialog listeners
                                // can capture them.
                                final int finalLastOpenedMinDiffDate = lastOpenedMinDiffDate;
                                final DinamicMenuItem finalLastOpened = lastOpened;
                                final DinamicMenuItem finalLast = last;
                                final DinamicMenuItem finalDinamicMenuItemMessage = dinamicMenuItemMessage;

                                boolean notifiy = true;
                                if (aux < 0) {
                                    if (dinamicMenuItemMessage.idTipoPlanoTreino != aux) {
                                        notifiy = true;
                                    }
                                    else {
                                        notifiy = false;
                                    }
                                }
                                else {
                                    if (dinamicMenuItemMessage.idTipoPlanoTreino == aux) {
                                        if (!dinamicMenuItemMessage.lastOpenTrainingPlan.equals(dinamicMenuItemMessage.lastTrainingPlan)) {
                                            notifiy = true;
                                        }
                                        else {
                                            notifiy = false;
                                        }
                                    }
                                }
                                if (notifiy) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle(R.string.atention);
                                    builder.setMessage(message);
                                    // Not cancelable, so the dialog closes only through Start or
                                    // No. Each button marks the message read when a plan id exists
                                    // and decrements porLer.
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(R.string.start,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Start asks the server to start the message row's
                                                    // latest plan, and on success selects that row.
                                                    if (!finalDinamicMenuItemMessage.lastTrainingPlan.equals("null"))
                                                        setTrainingPlanMessageAsReaded(activity, Integer.parseInt(numSocio), Integer.parseInt(finalDinamicMenuItemMessage.lastTrainingPlan));
                                                    startNewPlan(activity, prefs, mTitle, finalDinamicMenuItemMessage);
                                                    finalDinamicMenuItemMessage.porLer--;
                                                }
                                            });
                                    builder.setNegativeButton(R.string.no,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    if (!finalDinamicMenuItemMessage.lastTrainingPlan.equals("null"))
                                                        setTrainingPlanMessageAsReaded(activity, Integer.parseInt(numSocio), Integer.parseInt(finalDinamicMenuItemMessage.lastTrainingPlan));
                                                    // No keeps the usual selection, applied through
                                                    // initPlan with the values found in the scan.
                                                    initPlan(activity, prefs, mTitle, reload, finalLastOpenedMinDiffDate, finalLastOpened, finalLast);
                                                    finalDinamicMenuItemMessage.porLer--;
                                                }
                                            });
                                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                                else {
                                    // Without a prompt, the message is still marked read and the
                                    // usual selection is applied. An OK-only notice then follows,
                                    // with one text for challenges (negative id) and another for
                                    // plan types.
                                    if (!finalDinamicMenuItemMessage.lastTrainingPlan.equals("null"))
                                        setTrainingPlanMessageAsReaded(activity, Integer.parseInt(numSocio), Integer.parseInt(finalDinamicMenuItemMessage.lastTrainingPlan));
                                    initPlan(activity, prefs, mTitle, reload, lastOpenedMinDiffDate, lastOpened, last);
                                    finalDinamicMenuItemMessage.porLer--;

                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle(R.string.atention);
                                    if (dinamicMenuItemMessage.idTipoPlanoTreino < 0) {
                                        builder.setMessage("Foi efectuada uma alteração neste desafio.\nEsperemos que goste!");
                                    }
                                    else {
                                        builder.setMessage("Foi efectuada uma alteração neste plano de treino.\nEsperemos que goste!");
                                    }

                                    builder.setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });
                                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                            else {
                                // No message: selects a plan through initPlan directly.
                                initPlan(activity, prefs, mTitle, reload, lastOpenedMinDiffDate, lastOpened, last);
                            }
                        }
                        else {
                            // No plan at all: redraws with the stored or fallback selection and
                            // lets the fragment init without reload.
                            Observer observer = (Observer) activity.getSupportFragmentManager().findFragmentById(R.id.container);

                            String defaultOption = "1";
                            if (canCreatePlans)
                                defaultOption = "2";
                            int aux = Integer.valueOf(
                                    prefs.getString(MenuTitles.title_Plano_Treino + "_Option", defaultOption)
                            );

                            for (DinamicMenuItem item : dinamicMenuItems.get(MenuTitles.title_Plano_Treino)) {
                                if (item.idTipoPlanoTreino == aux) {
                                    prefs.edit().putString(MenuTitles.title_Plano_Treino + "_Option_" + aux, item.desc).apply();
                                }
                            }

                            subOptionAdapter = new CustomSubOptionsMenuApdater(activity, prefs, mTitle, aux);
                            activity.setSubOptions(subOptionAdapter);

                            observer.init(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }

    /**
     * Shows a progress dialog and posts numSocio and the row's latest plan id as JSON. A success
     * flag of 1 selects that row via the four-argument initPlan. Every outcome path dismisses the
     * dialog, including a non-1 flag, a parse error and a failed request. All paths but the
     * success one show the same error toast.
     */
    private static void startNewPlan(MainActivity activity, SharedPreferences prefs, String mTitle, DinamicMenuItem finalDinamicMenuItemMessage) {
        activity.startProgressDialog(activity.getString(R.string.start_trian_progress_message));
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("numSocio", prefs.getString("numSocio", ""));
            jsonInput.put("id_planoTreino", finalDinamicMenuItemMessage.lastTrainingPlan);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");
        RestClient.currentToken = activity.getSharedPreferences("com.virtualgym",
                Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(activity, Constants.BASE_URL, "api.php?method=startTrainningPlan", entity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse = "";

                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // getString returns the flag's text whether it arrives as a string or a
                    // number. A non-numeric value lands in the catch and shows the error toast.
                    int res = Integer.parseInt(jsonResponse.getString("successStartTrainningPlan"));

                    if (res == 1) {
                        initPlan(activity, prefs, mTitle, finalDinamicMenuItemMessage);

                        // initPlan runs before the dismissal, so the new selection is in place
                        // when the progress dialog closes.
                        activity.dismissProgressDialog();
                    }
                    else {
                        activity.dismissProgressDialog();
                        Toast.makeText(activity, R.string.error_starting_train_data_toast_message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.dismissProgressDialog();
                    Toast.makeText(activity, R.string.error_starting_train_data_toast_message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                activity.dismissProgressDialog();
                Toast.makeText(activity, R.string.error_starting_train_data_toast_message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Chooses the selection after a fetch. With reload set and the stored option still among the
     * cached rows, the adapter just marks it and nothing is written. Otherwise the selection moves
     * to the most recently opened row when one was seen, or else to the row with the newest plan.
     * _Option, _IdPlanoTreino and _Option_<id> are written before the fragment's init(true).
     */
    private static void initPlan(MainActivity activity, SharedPreferences prefs, String mTitle, Boolean reload,
                                 int lastOpenedMinDiffDate, DinamicMenuItem lastOpened, DinamicMenuItem last) {
        String defaultOption = "1";
        if (canCreatePlans)
            defaultOption = "2";
        int aux = Integer.valueOf(
                prefs.getString(MenuTitles.title_Plano_Treino + "_Option", defaultOption)
        );

        // A stored id the reply no longer lists, e.g. -37 after that challenge leaves the list,
        // forces the fallback branch even on reload.
        boolean prefChallengeStillExists = false;
        for (DinamicMenuItem item : dinamicMenuItems.get(mTitle)) {
            if (item.idTipoPlanoTreino == aux) {
                prefChallengeStillExists = true;
                break;
            }
        }

        CustomSubOptionsMenuApdater subOptionAdapter;

        if (reload && prefChallengeStillExists) {
            subOptionAdapter = new CustomSubOptionsMenuApdater(activity, prefs, mTitle, aux);
        }
        else {
            Observer observer = (Observer) activity.getSupportFragmentManager().findFragmentById(R.id.container);
            SharedPreferences.Editor editor = prefs.edit();

            // lastOpened is used whenever its sentinel was replaced. Otherwise last is read, so
            // this branch needs a row whose last_diff rose above the sentinel.
            if (lastOpenedMinDiffDate != -999999999) {
                editor.putString(MenuTitles.title_Plano_Treino + "_Option", String.valueOf(lastOpened.idTipoPlanoTreino));
                editor.putString(MenuTitles.title_Plano_Treino + "_IdPlanoTreino", String.valueOf(lastOpened.lastOpenTrainingPlan));
                editor.putString(MenuTitles.title_Plano_Treino + "_Option_" + lastOpened.idTipoPlanoTreino, lastOpened.desc);
                subOptionAdapter = new CustomSubOptionsMenuApdater(activity, prefs, mTitle, lastOpened.idTipoPlanoTreino);
            }
            else {
                editor.putString(MenuTitles.title_Plano_Treino + "_Option", String.valueOf(last.idTipoPlanoTreino));
                editor.putString(MenuTitles.title_Plano_Treino + "_IdPlanoTreino", String.valueOf(last.lastTrainingPlan));
                editor.putString(MenuTitles.title_Plano_Treino + "_Option_" + last.idTipoPlanoTreino, last.desc);
                subOptionAdapter = new CustomSubOptionsMenuApdater(activity, prefs, mTitle, last.idTipoPlanoTreino);
            }

            // The action bar is restored and the edits are applied before init(true), so the
            // fragment reads the new selection.
            activity.restoreActionBar();
            editor.apply();
            observer.init(true);
        }

        activity.setSubOptions(subOptionAdapter);
    }

    /**
     * Selects the row that carried the notification once its plan has started. It writes the row's
     * id, latest plan id and label, swaps the adapter and lets the fragment init with reload.
     */
    private static void initPlan(MainActivity activity, SharedPreferences prefs, String mTitle, DinamicMenuItem dinamicMenuItemMessage) {
        Observer observer = (Observer) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(MenuTitles.title_Plano_Treino + "_Option", String.valueOf(dinamicMenuItemMessage.idTipoPlanoTreino));
        editor.putString(MenuTitles.title_Plano_Treino + "_IdPlanoTreino", String.valueOf(dinamicMenuItemMessage.lastTrainingPlan));
        editor.putString(MenuTitles.title_Plano_Treino + "_Option_" + dinamicMenuItemMessage.idTipoPlanoTreino, dinamicMenuItemMessage.desc);
        subOptionAdapter = new CustomSubOptionsMenuApdater(activity, prefs, mTitle,
                dinamicMenuItemMessage.idTipoPlanoTreino);
        activity.setSubOptions(subOptionAdapter);
        activity.restoreActionBar();
        editor.apply();

        observer.init(true);
        activity.setSubOptions(subOptionAdapter);
    }

    /**
     * One row of the dynamic menu, built from a planTypes or challenges entry. The plan fields
     * hold the raw text from the reply, "null" included.
     */
    public static class DinamicMenuItem {
        Integer idTipoPlanoTreino;
        Integer fk_idPlanoTreino;
        String desc;
        String icon;
        /**
         * Starts at 0 and is decremented when the notification dialog for this row is handled.
         */
        Integer porLer;

        String lastTrainingPlan;
        String lastTrainingPlanDiffDate;
        String lastOpenTrainingPlan;
        String lastOpenTrainingPlanDiffDate;

        public DinamicMenuItem(Integer idTipoPlanoTreino, Integer fk_idPlanoTreino, String desc, String icon) {
            this.idTipoPlanoTreino = idTipoPlanoTreino;
            this.fk_idPlanoTreino = fk_idPlanoTreino;
            this.desc = desc;
            this.icon = icon;
            this.porLer = 0;
        }

        public void setTrainPlanIds(String lastTrainingPlan, String lastTrainingPlanDiffDate,
                             String lastOpenTrainingPlan, String lastOpenTrainingPlanDiffDate) {
            this.lastTrainingPlan = lastTrainingPlan;
            this.lastTrainingPlanDiffDate = lastTrainingPlanDiffDate;
            this.lastOpenTrainingPlan = lastOpenTrainingPlan;
            this.lastOpenTrainingPlanDiffDate = lastOpenTrainingPlanDiffDate;
        }
    }

    /**
     * Cache of rows keyed by menu title, null until the first dynamic request. Dynamic-mode
     * adapters and the static builders read it.
     */
    public static HashMap<String, ArrayList<DinamicMenuItem>> dinamicMenuItems;
    /**
     * Unread count per row id, replaced with an empty map at the start of every fetch.
     */
    public static HashMap<Integer, Integer> unReadedNotifications;

    /**
     * Posts the member id and plan id so the server marks that plan's message as read. A JSON
     * build failure returns before any request. Callers go on to start or select the plan without
     * waiting for the reply.
     */
    public static void setTrainingPlanMessageAsReaded(Activity activity, Integer fk_numSocio, Integer fk_idPlanoTreino) {

        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("fk_numSocio", fk_numSocio);
            jsonInput.put("fk_idPlanoTreino", fk_idPlanoTreino);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");

        RestClient.currentToken = activity.getSharedPreferences("com.virtualgym",
                Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(activity, Constants.BASE_URL, "api.php?method=setTrainingPlanMessageAsReaded", entity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse = "";

                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    int res = Integer.parseInt(jsonResponse.getString("successSetTrainingPlanMessageAsReaded"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }
}
