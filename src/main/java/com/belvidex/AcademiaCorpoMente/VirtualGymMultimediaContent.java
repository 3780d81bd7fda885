/*
 * Shows the member's media content as a card list inside a fragment, with horizontal category and
 * subcategory bars, a favourites toggle and a filter dialog. onCreateView requests the list for
 * the stored member number through RestClient; the success handler parses types, categories and
 * items into three shared lists, builds the adapters in setAdapter and, when the hosting
 * MainActivity carries an id from a notification, opens that item's detail screen. Filtering never
 * refetches: CustomAdapter rebuilds multimediaItemsFilterd from multimediaItems using
 * favsSelected, the dialog's active flags or the ids picked in the two category bars. A favourite
 * toggle changes the item and its icon first and then calls the static add or remove request,
 * which restores both through revertFavs when the server does not confirm. A non-2xx status in the
 * response body registers the fragment as a token observer, so onTokenChange can reload the list
 * or log out.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.DatesUtilities;
import com.belvidex.AcademiaCorpoMente.library.LayoutUtilities;
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.library.MultimediaItem;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymMultimediaContent extends Fragment implements TokenObserver {

    View rootView;
    /**
     * Set only when a response reports a failed status, so the fragment can register as observer;
     * onTokenChange is then called with the outcome of the token refresh.
     */
    private Subject mAccessTokenUtilities;
    /**
     * Pending reload markers, where the value 1 stands for the media list fetch; filled when a
     * token refresh starts and drained in onTokenChange.
     */
    private ArrayList<Integer> requestToReload = new ArrayList<>();
    /**
     * Replaced by a new empty list at the start of every fetch and filled in the success handler;
     * CustomAdapter copies it once in its constructor and reads it again on each filter call.
     */
    private ArrayList<MultimediaItem> multimediaItems;
    /**
     * Filters built from the response; each entry's active flag is flipped by the dialog
     * checkboxes and read when the dialog is confirmed. Category entries also carry the child id
     * lists that link a parent category to its subcategories.
     */
    private ArrayList<MultimediaItem.Filter> multimediaItemTypes, multimediaItemCategories;

    TextView textViewDescricao;
    RecyclerView listViewContent, listViewFilterCategories, listViewFilterSubCategories;
    CustomAdapter customAdapter;
    CustomHorizontalFilterAdapter customAdapterFilter, customAdapterFilter2;
    LinearLayout linearLayoutEmpty;
    ProgressDialog progressDialog;
    /**
     * Target card height in pixels, set in onCreateView; each bound card gives its media area
     * whatever is left after its text block.
     */
    int contentH;
    SharedPreferences prefs;
    ImageView imageViewIcon;
    /**
     * When true, only items marked favourite pass either filter method, and the toolbar icon and
     * title show the favourites state.
     */
    boolean favsSelected = false;
    /**
     * Item whose id matches the one MainActivity got from a notification; set while parsing rows
     * and reset once the list has been shown.
     */
    MultimediaItem multimediaItemNotification = null;


    public VirtualGymMultimediaContent() {
        // Required empty public constructor
    }


    /**
     * Reads the preferences and looks up the views; it must run after rootView is inflated and
     * before any fetch, because getListOfMultimediaItems reads prefs.
     */
    public void importarAssets() {
        prefs = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        listViewContent = (RecyclerView) rootView.findViewById(R.id.listViewContent);
        listViewFilterCategories = (RecyclerView) rootView.findViewById(R.id.listViewFilterCategories);
        listViewFilterSubCategories = (RecyclerView) rootView.findViewById(R.id.listViewFilterSubCategories);
        linearLayoutEmpty = (LinearLayout) rootView.findViewById(R.id.linearLayoutEmpty);
        imageViewIcon = (ImageView) rootView.findViewById(R.id.imageViewIcon);
        textViewDescricao = (TextView) rootView.findViewById(R.id.textViewDescricao);
    }

    /**
     * Inflates the layout, binds views, prepares folders and the card height, then starts the
     * fetch; the list appears only when the asynchronous response arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.multimedia_content, container, false);
        importarAssets();

        // Creates the media folder and its thumbnails subfolder on external storage if they are
        // missing; mkdirs also creates missing parent folders, and its result is not checked.
        File dir = new File(Environment.getExternalStorageDirectory(), "BelviDex - AcademiaCorpoMente/MediaContent");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File dir2 = new File(Environment.getExternalStorageDirectory(), "BelviDex - AcademiaCorpoMente/MediaContent/Thumbs");
        if (!dir2.exists()) {
            dir2.mkdirs();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // For example a display 1920 pixels high gives 1920 * 0.45 = 864 pixels.
        contentH = (int) (displayMetrics.heightPixels * 0.45);
        // The shared download flag and task lists are emptied before a new list is bound, because
        // onBindViewHolder appends one entry to each on every bind.
        ConstantsNew.isDownloadingList.clear();
        ConstantsNew.DOWNLOAD_MEDIA_TO_CACHE_TASK_ARRAY_LIST.clear();
        getListOfMultimediaItems();
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the details screen started with request code 8100 and returning 8101 sends an item
        // back; its favourite flag is copied onto the loaded item with the same id, so a change
        // made on that screen shows in the list.
        if (requestCode == 8100 && resultCode == 8101) {
            MultimediaItem multimediaItem = (MultimediaItem) data.getSerializableExtra("mediaItem");
            for (MultimediaItem m : multimediaItems) {
                if (multimediaItem.idConteudosMedia == m.idConteudosMedia) {
                    m.setFav(multimediaItem.isFav());
                }
            }
            // customAdapter stays null when the list never loaded, for example after a failed
            // request.
            if (customAdapter != null) {
                customAdapter.notifyDataSetChanged();
            }
        }
    }

    // Options Menu -------------------------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.multimedia_menu, menu);
        // The filter dialog entry is hidden, so the Tipos/Categorias dialog below only opens if
        // this item is made visible.
        menu.findItem(R.id.show_filter).setVisible(false);
        // The icon follows favsSelected, so the invalidateOptionsMenu call after each fetch
        // redraws it in the current state.
        if (favsSelected) {
            menu.findItem(R.id.select_favorites).setIcon(R.drawable.favorite_bar_button);
        } else {
            menu.findItem(R.id.select_favorites).setIcon(R.drawable.not_favorite_bar_button);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.show_filter:
                // The map keys become the dialog's buttons, each one showing the checkboxes of its
                // own filter list.
                HashMap<String, ArrayList<MultimediaItem.Filter>> typesOfFilter = new HashMap<>();
                typesOfFilter.put("Tipos", multimediaItemTypes);
                typesOfFilter.put("Categorias", multimediaItemCategories);
                FilterDialog filterDialog = new FilterDialog(typesOfFilter);
                filterDialog.showFilterDialog();
                break;
            case R.id.select_favorites:
                // Flips the favourites view, then refilters with no type or category maps, so
                // every item that passes the favourites rule is shown, whatever the dialog or
                // category bars last selected.
                favsSelected = !favsSelected;
                if (favsSelected) {
                    item.setIcon(R.drawable.favorite_bar_button);
                    ((MainActivity)getActivity()).setActionBarTitle(MenuTitles.title_Content_Fav);
                } else {
                    item.setIcon(R.drawable.not_favorite_bar_button);
                    ((MainActivity)getActivity()).setActionBarTitle(MenuTitles.title_Content);
                }
                if (customAdapter != null) {
                    customAdapter.filter();
                }
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    // Read Content -----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    private void getListOfMultimediaItems() {
        // A new dialog is shown unless one is already showing, so a reload started by a token
        // refresh can reuse the open one.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait_progress_dialog_message));
        } else if (!progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait_progress_dialog_message));
        }
        // The three lists are replaced before the request, so they stay empty until the response
        // is parsed.
        multimediaItems = new ArrayList<>();
        multimediaItemTypes = new ArrayList<>();
        multimediaItemCategories = new ArrayList<>();

        RequestParams params = new RequestParams();
        // A missing member number is sent as an empty string.
        params.put("numSocio", prefs.getString("numSocio", ""));

        // The token is read from the same preferences file before each request; when none is
        // stored the default string is sent.
        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        // The call is asynchronous; parsing, adapter creation and error display all happen inside
        // these callbacks.
        RestClient.get("apiMediaContent.php?method=getMediaContentAvailableByNumSocio", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The fragment may have been detached before the response arrived; then only the
                // dialog is closed and nothing else runs.
                if (getActivity() == null) {
                    progressDialog.dismiss();
                    return;
                }
                // If decoding fails the string stays empty, and the JSON parse below throws.
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // Non-2xx status: refresh the access token and reload the list once it changes
                    if (jsonResponse.has("status")) {
                        // The status is read from the JSON body, not the HTTP code; for example a
                        // body with status 401 starts a token refresh, while a body without a
                        // status field goes on to be parsed as content.
                        if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
                            // Registers before asking for a new token and queues marker 1 so
                            // onTokenChange refetches this list; the return skips parsing, and the
                            // progress dialog is handed to the token request instead of being
                            // dismissed here.
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymMultimediaContent.this);
                            requestToReload.add(1);
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), FacebookSdk.getApplicationContext(), progressDialog);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The body is parsed a second time; a JSON error here, including a missing key in
                // any row, skips setAdapter and shows the no-communication message.
                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    Integer succ = jsonResponse.getInt("successGetMediaContentAvailableByNumSocio");
                    // Any value other than 1 shows the body's message as the empty-state text.
                    if (succ == 1) {

                        JSONArray getMediaContentTypes = jsonResponse.getJSONArray("getMediaContentTypes");
                        for (int i = 0; i < getMediaContentTypes.length(); i++) {
                            JSONObject row = getMediaContentTypes.getJSONObject(i);

                            MultimediaItem.Type type = new MultimediaItem.Type(row.getInt("idTiposMedia"), row.getString("descricao"));
                            // Every type and category starts active, so a freshly opened filter
                            // dialog has all boxes checked.
                            type.setActive(true);
                            multimediaItemTypes.add(type);
                        }
                        JSONArray getMediaContentCategories = jsonResponse.getJSONArray("getMediaContentCategories");
                        for (int i = 0; i < getMediaContentCategories.length(); i++) {
                            JSONObject row = getMediaContentCategories.getJSONObject(i);
                            List<Integer> listIdCategoriasConteudoFilho = new ArrayList<>();
                            // Child ids arrive as a comma-separated string or the text null; for
                            // example "4,7,x" gives [4, 7], because entries that fail to parse are
                            // skipped. An empty list marks a category with no subcategories.
                            if (!row.getString("listIdCategoriasConteudoFilho").equals("null")) {
                                String[] split = row.getString("listIdCategoriasConteudoFilho").split(",");
                                for (String s : split) {
                                    try {
                                        listIdCategoriasConteudoFilho.add(Integer.parseInt(s));
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                            MultimediaItem.Category category = new MultimediaItem.Category(row.getInt("idCategoriasConteudo"), row.getString("descricao"), listIdCategoriasConteudoFilho);
                            category.setActive(true);
                            multimediaItemCategories.add(category);
                        }
                        JSONArray getMediaContent = jsonResponse.getJSONArray("getMediaContent");
                        // An empty content array leads to the empty state with the body's message,
                        // even though types and categories were loaded.
                        if (getMediaContent.length() != 0) {
                            // The dialog is dismissed as soon as content exists, before the rows
                            // are parsed.
                            progressDialog.dismiss();
                            for (int i = 0; i < getMediaContent.length(); i++) {
                                JSONObject row = getMediaContent.getJSONObject(i);
                                MultimediaItem multimediaItem = new MultimediaItem(row.getInt("idConteudosMedia"), row.getInt("fk_idTiposMedia"), row.getInt("fk_idCategoriasConteudo"),
                                        row.getString("descricao"), row.getString("descricaoLonga"), row.getString("descricaoTipoConteudo"), row.getString("dataInicio"), row.getString("link"), row.getString("linkThumbnail"));
                                // Item requested by a notification is opened directly after loading
                                try {
                                    // MainActivity.idConteudosMedia holds the id string from a
                                    // notification; once matched it is set to null so the detail
                                    // screen opens only for this load. A non-numeric id or a host
                                    // that is not MainActivity throws and is ignored.
                                    if (((MainActivity) getActivity()).idConteudosMedia != null) {
                                        int idAux = Integer.parseInt(((MainActivity)getActivity()).idConteudosMedia);
                                        if (row.getInt("idConteudosMedia") == idAux) {
                                            multimediaItemNotification = multimediaItem;
                                            ((MainActivity)getActivity()).idConteudosMedia = null;
                                        }
                                    }
                                } catch (Exception ex) {
                                    
                                }
                                // Only the string "1" marks a favourite; for any other value
                                // setFav is not called.
                                if (row.getString("favorito").equals("1")) {
                                    multimediaItem.setFav(true);
                                }
                                multimediaItems.add(multimediaItem);
                            }
                            // Adapters are built only after the whole array is parsed, because
                            // CustomAdapter copies multimediaItems and the bar adapter reads
                            // multimediaItemCategories in their constructors.
                            setAdapter();
                            if (multimediaItemNotification != null) {
                                String filho = "";
                                String pai = "";
                                // Builds the category label the same way onBindViewHolder does:
                                // the item's own category name, prefixed by the name of any
                                // category that lists it as a child. For example an item in
                                // category 7, where category 3 has children [7, 8], gets "<name of
                                // 3> > <name of 7>".
                                for (MultimediaItem.Filter f : multimediaItemCategories) {
                                    try {
                                        MultimediaItem.Category category = (MultimediaItem.Category) f;
                                        if (category.idCategoriasConteudo == multimediaItemNotification.idCategoriasConteudo) {
                                            filho = category.descricao;
                                        } else if (category.listIdCategoriasConteudoFilho.contains(multimediaItemNotification.idCategoriasConteudo)) {
                                            pai = category.descricao;
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                                String categoria;
                                if (!pai.equals("")) {
                                    categoria = pai + " > " + filho;
                                } else {
                                    categoria = filho;
                                }
                                Intent VirtualGymMultimediaContentDetails = new Intent(getContext(), VirtualGymMultimediaContentDetails.class);
                                // Position 0 is sent because this item was found by id, not by its
                                // place in the list.
                                VirtualGymMultimediaContentDetails.putExtra("position", 0);
                                VirtualGymMultimediaContentDetails.putExtra("mediaItem", multimediaItemNotification);
                                VirtualGymMultimediaContentDetails.putExtra("categoria", categoria);
                                startActivityForResult(VirtualGymMultimediaContentDetails, 8100);
                            }
                            // Cleared so a later reload cannot open the same detail screen again.
                            multimediaItemNotification = null;
                        } else {
                            // Sem Media para visualizar
                            requestError(jsonResponse.getString("title"), jsonResponse.getString("message"));
                        }
                    } else {
                        requestError(jsonResponse.getString("title"), jsonResponse.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    requestError((getString(R.string.no_comunication)), getString(R.string.no_comunication_message));
                }
                // Redraws the options menu so its favourites icon matches favsSelected; this runs
                // after error responses too.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (getActivity() == null) {
                    progressDialog.dismiss();
                    return;
                }
                // Network or HTTP failures show the fixed no-communication message without reading
                // the response body.
                requestError((getString(R.string.no_comunication)), getString(R.string.no_comunication_message));
            }

        });
    }

    /**
     * Replaces the list with the empty-state icon and the given message; the title argument is not
     * displayed. Called for an empty list, a refusal from the server, a parse error or a network
     * failure.
     */
    public void requestError(String title, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        listViewContent.setVisibility(View.GONE);
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        imageViewIcon.setVisibility(View.VISIBLE);
        imageViewIcon.setImageResource(R.drawable.contents_multimedia);
        textViewDescricao.setVisibility(View.VISIBLE);
        textViewDescricao.setText(message);
    }

    /**
     * Creates the vertical content adapter and the top-level category bar (type 0); the
     * subcategory bar is filled only when a category is tapped. The bar adapter receives the same
     * LinearLayoutManager so its taps can scroll the bar.
     */
    private void setAdapter() {
        customAdapter = new CustomAdapter();
        listViewContent.setAdapter(customAdapter);
        listViewContent.setLayoutManager(new LinearLayoutManager(getContext()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        customAdapterFilter = new CustomHorizontalFilterAdapter(0, linearLayoutManager);
        listViewFilterCategories.setAdapter(customAdapterFilter);
        listViewFilterCategories.setLayoutManager(linearLayoutManager);
    }

    // Fav ------------------------------------------------------------------------------------------------------------------

    public static void addToFavs(final Activity activity, int idConteudosMedia, final Object v, final MultimediaItem item) {
        // Sends the add-favourite request for the member number in preferences. The caller has
        // already set the item and icon to favourite; this method reverts both through
        // revertFavs(false) when the response lacks a success value of 1, cannot be parsed, or the
        // request fails. It is static and uses only its parameters, no fragment state.
        SharedPreferences prefs = activity.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("numSocio", prefs.getString("numSocio", ""));
            jsonInput.put("fk_idConteudosMedia", idConteudosMedia);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is UTF-8 JSON, for example {"numSocio":"123","fk_idConteudosMedia":5}.
        StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");

        RestClient.currentToken = activity.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        RestClient.postJson(FacebookSdk.getApplicationContext(), Constants.BASE_URL, "apiMediaContent.php?method=addContentToFavs", entity, new AsyncHttpResponseHandler() {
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
                    // The success flag is read as a string and parsed; a missing key or a
                    // non-numeric value lands in the catch block and reverts the toggle just like
                    // a refusal.
                    int res = Integer.parseInt(jsonResponse.getString("successAddContentToFavs"));
                    if (res != 1) {
                        Toast.makeText(activity, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                        revertFavs(false, v, item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, R.string.multimedia_content_1, Toast.LENGTH_SHORT).show();
                    revertFavs(false, v, item);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(activity, FacebookSdk.getApplicationContext().getString(R.string.multimedia_content_1), Toast.LENGTH_SHORT).show();
                revertFavs(false, v, item);
            }

        });
    }

    /**
     * Same flow as addToFavs for removal: on refusal, a parse error or a failed request it calls
     * revertFavs(true), which puts back the favourite flag and the filled icon.
     */
    public static void removeFromFavs(final Activity activity, int idConteudosMedia, final Object v, final MultimediaItem item) {
        SharedPreferences prefs = activity.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("numSocio", prefs.getString("numSocio", ""));
            jsonInput.put("fk_idConteudosMedia", idConteudosMedia);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");

        RestClient.currentToken = activity.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        RestClient.postJson(FacebookSdk.getApplicationContext(), Constants.BASE_URL, "apiMediaContent.php?method=removeContentFromFavs", entity, new AsyncHttpResponseHandler() {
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
                    int res = Integer.parseInt(jsonResponse.getString("successRemoveContentFromFavs"));
                    if (res != 1) {
                        Toast.makeText(activity, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                        revertFavs(true, v, item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, R.string.multimedia_content_2, Toast.LENGTH_SHORT).show();
                    revertFavs(true, v, item);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(activity, R.string.multimedia_content_2, Toast.LENGTH_SHORT).show();
                revertFavs(true, v, item);
            }

        });
    }

    // v may be either an ImageButton or a MenuItem; the failing cast is ignored
    public static void revertFavs(boolean b, Object v, MultimediaItem item) {
        // The model flag is restored first, so it is corrected even when v is neither an
        // ImageButton nor a MenuItem. b is the state to restore, so true brings back the filled
        // favourite icon.
        item.setFav(b);
        try {
            ImageButton imageButton = (ImageButton) v;
            if (b) {
                imageButton.setImageResource(R.drawable.favorite_bar_button);
            } else {
                imageButton.setImageResource(R.drawable.not_favorite_bar_button);
            }
        } catch (Exception e) {

        }
        try {
            MenuItem menuItem = (MenuItem) v;
            if (b) {
                menuItem.setIcon(R.drawable.favorite_bar_button);
            } else {
                menuItem.setIcon(R.drawable.not_favorite_bar_button);
            }
        } catch (Exception e) {

        }
    }

    // Login --------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onTokenChange(Integer res) {
        // res 1 means a new token was obtained: each queued marker 1 refetches the list and the
        // queue is emptied; any other value logs the user out through MainActivity.
        if (res == 1) {
            if (requestToReload.size() > 0) {
                for (Integer r : requestToReload) {
                    if (r.equals(1)) {
                        getListOfMultimediaItems();
                    }
                }
            }
            // Safe to clear after the loop because getListOfMultimediaItems can only add a new
            // marker from its later asynchronous response, never while this loop runs.
            requestToReload.clear();
        } else {
            ((MainActivity) getActivity()).logout();
        }
    }

    /**
     * Holds the views of one content card; the category and date labels get their 15 dp left icons
     * once here, not on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View vi;
        ImageView itemImageViewThumb;
        ImageView imageViewHolder;
        ImageButton imageViewStartDownload, imageViewAddRemoveFavs;
        ProgressBar progressBarDownload;
        TextView textViewNome, textViewDuration, textViewTipo, textViewCategoria, textViewPai, textViewData;
        CardView cardView;
        RelativeLayout relativeLayoutMedia;
        LinearLayout linearLayoutDescs;

        public ViewHolder(View itemView) {
            super(itemView);
            vi = itemView;
            itemImageViewThumb = (ImageView) vi.findViewById(R.id.itemImageViewThumb);
            imageViewHolder = (ImageView) vi.findViewById(R.id.imageViewHolder);
            imageViewStartDownload = (ImageButton) vi.findViewById(R.id.imageViewStartDownload);
            imageViewAddRemoveFavs = (ImageButton) vi.findViewById(R.id.imageViewAddRemoveFavs);
            progressBarDownload = (ProgressBar) vi.findViewById(R.id.progressBarDownload);
            textViewNome = (TextView) vi.findViewById(R.id.textViewNome);
            textViewDuration = (TextView) vi.findViewById(R.id.textViewDuration);
            textViewTipo = (TextView) vi.findViewById(R.id.textViewTipo);
            textViewCategoria = (TextView) vi.findViewById(R.id.textViewCategoria);
            LayoutUtilities.setLeftDrawable(FacebookSdk.getApplicationContext(), textViewCategoria, R.drawable.sub_group_img ,LayoutUtilities.dp2px(FacebookSdk.getApplicationContext(), 15));
            textViewPai = (TextView) vi.findViewById(R.id.textViewPai);
            textViewData = (TextView) vi.findViewById(R.id.textViewData);
            LayoutUtilities.setLeftDrawable(FacebookSdk.getApplicationContext(), textViewData, R.drawable.text_field_icon_calendar_menu_black ,LayoutUtilities.dp2px(FacebookSdk.getApplicationContext(), 15));
            cardView = (CardView) vi.findViewById(R.id.cardView);
            relativeLayoutMedia = (RelativeLayout) vi.findViewById(R.id.relativeLayoutMedia);
            linearLayoutDescs = (LinearLayout) vi.findViewById(R.id.linearLayoutDescs);

        }
    }

    /**
     * Binds multimediaItemsFilterd, a subset of multimediaItems rebuilt by filter or
     * individualFilter, which starts as a copy of the full list. Both lists hold the same item
     * objects, so a favourite change on a card also shows in multimediaItems.
     */
    class CustomAdapter extends RecyclerView.Adapter<ViewHolder> {
        ArrayList<MultimediaItem> multimediaItemsFilterd = new ArrayList<>();

        public CustomAdapter() {
            multimediaItemsFilterd.addAll(multimediaItems);
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multimedia_content_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final MultimediaItem item = multimediaItemsFilterd.get(position);
            // One download flag and one empty task slot are appended on every bind, so these
            // shared lists grow as cards are rebound and are emptied only in onCreateView.
            ConstantsNew.isDownloadingList.add(false);
            ConstantsNew.DOWNLOAD_MEDIA_TO_CACHE_TASK_ARRAY_LIST.add(null);
            holder.textViewNome.setText(item.descricao);
            holder.textViewTipo.setText(item.descricaoTipoConteudo);
            // Type ids 1 to 4 each select a badge background; other ids set none here.
            if (item.getIdTiposMedia() == 1) {
                holder.textViewTipo.setBackgroundResource(R.drawable.media_image_type_background);
            } else if (item.getIdTiposMedia() == 2) {
                holder.textViewTipo.setBackgroundResource(R.drawable.media_video_type_background);
            } else if (item.getIdTiposMedia() == 3) {
                holder.textViewTipo.setBackgroundResource(R.drawable.media_pdf_type_background);
            } else if (item.getIdTiposMedia() == 4) {
                holder.textViewTipo.setBackgroundResource(R.drawable.media_audio_type_background);
            }
            // Works out the parent and child category names as in the notification path; they go
            // to separate text views, while the joined label is passed to the details screen. For
            // an item whose category no other category lists as a child, pai stays empty.
            String filho = "";
            String pai = "";
            for (MultimediaItem.Filter f : multimediaItemCategories) {
                try {
                    MultimediaItem.Category category = (MultimediaItem.Category) f;
                    if (category.idCategoriasConteudo == item.idCategoriasConteudo) {
                        filho = category.descricao;
                    } else if (category.listIdCategoriasConteudoFilho.contains(item.idCategoriasConteudo)) {
                        pai = category.descricao;
                    }
                } catch (Exception ex) {
                }
            }
            final String categoria;
            if (!pai.equals("")) {
                categoria = pai + " > " + filho;
            } else {
                categoria = filho;
            }
            holder.textViewCategoria.setText(filho);
            holder.textViewPai.setText(pai);
            holder.textViewData.setText(DatesUtilities.convertDateToExt(item.dataRegisto));
            if (item.isFav()) {
                holder.imageViewAddRemoveFavs.setImageResource(R.drawable.favorite_bar_button);
            } else {
                holder.imageViewAddRemoveFavs.setImageResource(R.drawable.not_favorite_bar_button);
            }
            holder.imageViewAddRemoveFavs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag and icon change before the request so the tap shows at once; the
                    // request callbacks undo both through revertFavs when the server does not
                    // confirm.
                    item.setFav(!item.isFav());
                    if (item.isFav()) {
                        addToFavs(getActivity(), item.idConteudosMedia, holder.imageViewAddRemoveFavs, item);
                        holder.imageViewAddRemoveFavs.setImageResource(R.drawable.favorite_bar_button);
                    } else {
                        removeFromFavs(getActivity(), item.idConteudosMedia, holder.imageViewAddRemoveFavs, item);
                        holder.imageViewAddRemoveFavs.setImageResource(R.drawable.not_favorite_bar_button);
                    }
                }
            });
            // Thumbnails skip Picasso's memory cache, so each bind loads the URL again; the
            // placeholder image is hidden on success and shown on error.
            Picasso.get().load(item.getLinkThumbnail()).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.itemImageViewThumb, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    holder.imageViewHolder.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    holder.imageViewHolder.setVisibility(View.VISIBLE);
                }
            });
            holder.imageViewStartDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fills the link template: the item id, member number, a fixed value for
                    // #typeOS# and the stored access token replace their placeholders before the
                    // full-screen viewer opens the link.
                    String link = item.getLink();
                    link = link.replace("#idConteudosMedia#", String.valueOf(item.idConteudosMedia));
                    link = link.replace("#numSocio#", prefs.getString("numSocio", "")).replace("#typeOS#", "6");
                    link = link.replace("#token#", prefs.getString("accessToken", ""));
                    Intent fullScreen = new Intent(getContext(), MediaFullScreen.class);
                    fullScreen.putExtra("webViewDirectLink", link);
                    startActivity(fullScreen);
                }
            });
            // The download button is hidden right after its listener is attached, so that listener
            // only runs if this visibility is changed.
            holder.imageViewStartDownload.setVisibility(View.GONE);
            // Tapping the card opens the details screen with request code 8100 so onActivityResult
            // can copy the favourite flag back; position is the index in the filtered list.
            holder.vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent VirtualGymMultimediaContentDetails = new Intent(getContext(), VirtualGymMultimediaContentDetails.class);
                    VirtualGymMultimediaContentDetails.putExtra("position", position);
                    VirtualGymMultimediaContentDetails.putExtra("mediaItem", item);
                    VirtualGymMultimediaContentDetails.putExtra("categoria", categoria);
                    startActivityForResult(VirtualGymMultimediaContentDetails, 8100);
                }
            });
            // Thumbnail takes the card height left after the descriptions
            holder.linearLayoutDescs.measure(0, 0);
            // measure(0, 0) uses unspecified size specs, so descH is the natural height of the
            // text block; for example with contentH 864 and descH 300 the media area gets 564
            // pixels.
            int descH = holder.linearLayoutDescs.getMeasuredHeight();
            int thumbH = contentH - descH;
            LinearLayout.LayoutParams relativeLayoutMediaParams = (LinearLayout.LayoutParams) holder.relativeLayoutMedia.getLayoutParams();
            relativeLayoutMediaParams.height = thumbH;
            holder.relativeLayoutMedia.setLayoutParams(relativeLayoutMediaParams);
        }

        @Override
        public int getItemCount() {
            return multimediaItemsFilterd.size();
        }

        /**
         * Refilters with no type or category maps, so every item passing the favourites rule is
         * shown.
         */
        public void filter() {
            filter(null, null);
        }

        /**
         * Rebuilds the visible list from multimediaItems. An item is skipped when favsSelected is
         * set and it is not a favourite; when both maps are given it stays only if its type and
         * its category are both active. If either map is null, only the favourites rule applies.
         */
        public void filter(HashMap<Integer, Boolean> multimediaItemTypesFilter, HashMap<Integer, Boolean> multimediaItemCategoriesFilter) {
            multimediaItemsFilterd.clear();
            for (MultimediaItem item : multimediaItems) {
                if (favsSelected) {
                    if (!item.isFav()) {
                        continue;
                    }
                }
                if (multimediaItemTypesFilter != null && multimediaItemCategoriesFilter != null) {
                    if (multimediaItemTypesFilter.get(item.idTiposMedia) && multimediaItemCategoriesFilter.get(item.idCategoriasConteudo)) {
                        multimediaItemsFilterd.add(item);
                    }
                } else {
                    multimediaItemsFilterd.add(item);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Filters by the two category bars: idCategoria 0 shows all items; a category with
         * subcategory 0 keeps items whose category is one of its children; otherwise only items in
         * that subcategory are kept. For example with category 3 having children [7, 8] and
         * subcategory 0, items in 7 or 8 stay, while items assigned to 3 itself do not.
         */
        public void individualFilter(int idCategoria, int idSubCategoria) {
            multimediaItemsFilterd.clear();
            if (idCategoria == 0) {
                multimediaItemsFilterd.addAll(multimediaItems);
            } else if (idSubCategoria == 0) {
                List<Integer> validIdSubCategoria = null;
                for (MultimediaItem.Filter f : multimediaItemCategories) {
                    if (f.getId() == idCategoria) {
                        validIdSubCategoria = f.getListIdFilho();
                        break;
                    }
                }
                // If no category has that id, the list stays empty.
                if (validIdSubCategoria != null) {
                    for (MultimediaItem item : multimediaItems) {
                        if (validIdSubCategoria.contains(item.idCategoriasConteudo)) {
                            multimediaItemsFilterd.add(item);
                        }
                    }
                }
            } else {
                for (MultimediaItem item : multimediaItems) {
                    if (item.idCategoriasConteudo == idSubCategoria) {
                        multimediaItemsFilterd.add(item);
                    }
                }
            }
            // The favourites rule is applied afterwards by removing non-favourite items from the
            // result, so favsSelected narrows every branch above.
            for (MultimediaItem item : multimediaItems) {
                if (favsSelected && !item.isFav()) {
                    multimediaItemsFilterd.remove(item);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Builds a full-size dialog with one button per map key; each button swaps the checkbox list
     * to that key's filters, and Confirmar turns the active flags into maps and filters the
     * content list.
     */
    class FilterDialog {
        HashMap<String, ArrayList<MultimediaItem.Filter>> typesOfFilter;
        List<String> buttonsStrings;

        /**
         * The keys are copied into a list so the buttons are added in one order and the first key
         * can be shown by default.
         */
        FilterDialog(HashMap<String, ArrayList<MultimediaItem.Filter>> typesOfFilter) {
            this.typesOfFilter = typesOfFilter;
            buttonsStrings = new ArrayList<>();
            for (String s : typesOfFilter.keySet()) {
                buttonsStrings.add(s);
            }
        }

        void showFilterDialog() {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View mView = inflater.inflate(R.layout.media_content_filter, null);

            // Each button gets half of 86% of the screen width; for example 1080 pixels gives 1080
            // * 86 / 100 = 928, halved to 464.
            int widthButtons = ((width * 86 / 100) / 2);

            GridLayout gridLayout = (GridLayout) mView.findViewById(R.id.gridLayout);
            CheckBox box = (CheckBox) mView.findViewById(R.id.checkBoxSelectAll);
            ListView listView = (ListView) mView.findViewById(R.id.listView);

            int i = 0;
            for (String s : buttonsStrings) {

                Button button = new Button(getContext());
                final String finalS = s;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setAdapter(listView, typesOfFilter.get(finalS));
                    }
                });
                button.setText(s);
                // Added at index i to keep the key order; the layout params exist only after
                // addView, so they are read and resized afterwards.
                gridLayout.addView(button, i);

                GridLayout.LayoutParams param = (GridLayout.LayoutParams) button.getLayoutParams();
                param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                param.width = widthButtons;
                button.setLayoutParams(param);

                i++;
            }
            // Starts with the checkboxes of the first key; checkbox changes write straight into
            // the shared filter objects, so they remain set even if the dialog is cancelled.
            setAdapter(listView, typesOfFilter.get(buttonsStrings.get(0)));

            mBuilder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only on confirm are the active flags of every type and category copied into
                    // id-to-boolean maps for customAdapter.filter.
                    HashMap<Integer, Boolean> multimediaItemTypesFilter = new HashMap<>();
                    for (MultimediaItem.Filter filter : multimediaItemTypes) {
                        multimediaItemTypesFilter.put(filter.getId(), filter.isActive());
                    }
                    HashMap<Integer, Boolean> multimediaItemCategoriesFilter = new HashMap<>();
                    for (MultimediaItem.Filter filter : multimediaItemCategories) {
                        multimediaItemCategoriesFilter.put(filter.getId(), filter.isActive());
                    }
                    customAdapter.filter(multimediaItemTypesFilter, multimediaItemCategoriesFilter);
                }
            });
            mBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            mBuilder.setView(mView);
            AlertDialog dialog = mBuilder.create();
            // Sized to the full display width and height before it is shown.
            dialog.getWindow().setLayout(width, height);
            dialog.show();
        }

        void setAdapter(ListView listView, ArrayList<MultimediaItem.Filter> filters) {
            CustomListViewFiltersAdapter customListViewFiltersAdapter = new CustomListViewFiltersAdapter(getActivity(), filters);
            listView.setAdapter(customListViewFiltersAdapter);
        }
    }

    /**
     * Checkbox list for one list of filters; each row writes its checked state into the Filter
     * object itself, which is how the dialog's choice reaches the Confirmar handler.
     */
    class CustomListViewFiltersAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        private List<MultimediaItem.Filter> items;

        public CustomListViewFiltersAdapter(Context activity, List<MultimediaItem.Filter> items) {
            this.context = activity;
            this.items = items;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MultimediaItem.Filter getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            final MultimediaItem.Filter item = items.get(position);

            // A new row is inflated on every call and the recycled view argument is not used, so
            // no listener carries over from another row.
            View vi = inflater.inflate(R.layout.item_filter, null);

            CheckBox checkBox = (CheckBox) vi.findViewById(R.id.checkboxFilter);
            checkBox.setText(item.getDescricao());
            checkBox.setChecked(item.isActive());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    item.setActive(b);
                }
            });

            return vi;
        }
    }

    // type 0 lists the top-level categories; otherwise the subcategories of category "type"
    class CustomHorizontalFilterAdapter extends RecyclerView.Adapter<ViewHolderFilters> {
        ArrayList<MultimediaItem.Filter> filterItems;
        int activeID = 0;
        int type;
        LinearLayoutManager linearLayoutManager;

        public CustomHorizontalFilterAdapter(int type, LinearLayoutManager linearLayoutManager) {
            this.type = type;
            this.linearLayoutManager = linearLayoutManager;

            filterItems = new ArrayList<>();
            filterItems.add(new MultimediaItem.Category(0, "Todos", null));
            List<Integer> listIds = null;
            for (MultimediaItem.Filter f : multimediaItemCategories) {
                if (type == 0 && f.getListIdFilho().size() > 0) {
                    filterItems.add(f);
                } else if (f.getId() == type) {
                    listIds = f.getListIdFilho();
                }
            }
            if (listIds != null) {
                for (MultimediaItem.Filter f : multimediaItemCategories) {
                    if (listIds.contains(f.getId())) {
                        filterItems.add(f);
                    }
                }
            }
        }

        @Override
        public ViewHolderFilters onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multimedia_horizontal_filter_item, parent, false);
            return new ViewHolderFilters(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolderFilters holder, final int position) {
            final MultimediaItem.Filter item = filterItems.get(position);

            holder.textViewDesc.setText(item.getDescricao());

            // The highlight follows activeID, so the notifyDataSetChanged after a tap moves it to
            // the tapped entry.
            if (item.getId() == activeID) {
                holder.textViewDesc.setBackgroundResource(R.drawable.active_category_background);
                holder.textViewDesc.setTypeface(null, Typeface.BOLD);
            } else {
                holder.textViewDesc.setBackgroundResource(R.color.transparent_event);
                holder.textViewDesc.setTypeface(null, Typeface.NORMAL);
            }

            // The top bar uses 60 px text and the subcategory bar 40 px, both in raw pixels rather
            // than scaled units.
            if (type == 0) {
                holder.textViewDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
            } else {
                holder.textViewDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
            }
            holder.vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (type == 0) {
                        if (item.getId() == 0) {
                            listViewFilterSubCategories.setVisibility(View.GONE);
                        } else {
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                            customAdapterFilter2 = new CustomHorizontalFilterAdapter(item.getId(), linearLayoutManager);
                            if (customAdapterFilter2.getItemCount() <= 2) {
                                listViewFilterSubCategories.setVisibility(View.GONE);
                            } else {
                                listViewFilterSubCategories.setVisibility(View.VISIBLE);
                            }
                            listViewFilterSubCategories.setAdapter(customAdapterFilter2);
                            listViewFilterSubCategories.setLayoutManager(linearLayoutManager);
                        }
                    }
                    activeID = item.getId();
                    notifyDataSetChanged();

                    // The content list is filtered by the current activeID of both bars; a newly
                    // built subcategory adapter starts at 0, so picking a category shows all its
                    // children. For example tapping category 3 passes (3, 0), and tapping child 7
                    // afterwards passes (3, 7).
                    int activeID1 = 0;
                    if (customAdapterFilter != null) {
                        activeID1 = customAdapterFilter.activeID;
                    }
                    int activeID2 = 0;
                    if (customAdapterFilter2 != null) {
                        activeID2 = customAdapterFilter2.activeID;
                    }
                    customAdapter.individualFilter(activeID1, activeID2);

                    holder.vi.measure(0, 0);

                    // When the tapped entry is the first or last visible one it is scrolled into
                    // view, the last one being placed 1 pixel from the start edge.
                    if (linearLayoutManager.findFirstVisibleItemPosition() == position) {
                        linearLayoutManager.scrollToPosition(position);
                    } else if (linearLayoutManager.findLastVisibleItemPosition() == position) {
                        linearLayoutManager.scrollToPositionWithOffset(position, 1);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return filterItems.size();
        }
    }

    /**
     * Holds the single label of one bar entry, whose background, weight and size are set in
     * onBindViewHolder.
     */
    class ViewHolderFilters extends RecyclerView.ViewHolder {

        View vi;
        TextView textViewDesc;

        public ViewHolderFilters(View itemView) {
            super(itemView);
            vi = itemView;
            textViewDesc = (TextView) vi.findViewById(R.id.textViewDesc);

        }
    }
}
