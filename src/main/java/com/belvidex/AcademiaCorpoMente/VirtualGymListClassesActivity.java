/*
 * Shows a member's group classes for a rolling seven-day window, one gym at a time, and lets the
 * member reserve a class, join or leave its waiting list, mark favourites and open class details.
 * onCreateView builds the date strip and calls getAllGym, which loads the member's gyms, picks the
 * remembered one and hands off to getAllClasses; that call fills the per-day map aulasDaSemana,
 * which the list adapter reads through filter(position, favoritos, choosenFilter). Days load
 * lazily: the arrow handlers and goToDay fetch a day only when it was never requested and holds no
 * classes. Requests answered with a non-2xx "status" park their kind in requestToReload and are
 * replayed by onTokenChange once a new access token is ready.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.belvidex.AcademiaCorpoMente.lazyImages.ImageLoaderImageGroupClass;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.CustomListViewClassesAdapter;
import com.belvidex.AcademiaCorpoMente.library.LayoutUtilities;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"UseSparseArrays", "NewApi", "SimpleDateFormat"})
public class VirtualGymListClassesActivity extends Fragment implements TokenObserver {
    // Read from every successful class-map response and static, so it is shared by all instances;
    // 0 selects the pre-reservation wording for progress text and toasts, and 1 selects the
    // reservation wording and the other positive-button label in the notification dialog.
    public static int modoPreReserva = 0;
    private LinearLayout BarraPrincipal;
    private ListView listViewHistory;
    private ImageView previousButton;
    private ImageView nextButton;
    private TextView anoActual;
    private TextView mesActual;
    private Subject mAccessTokenUtilities;
    private ProgressDialog progressDialog;
    // Created on the first successful class load and then reused, refreshed through updateAdapter,
    // so the ListView keeps one adapter across gym switches, refreshes and day loads.
    public CustomListViewClassesAdapter adapter;
    public String clientManager;
    // Seven dates one day apart built by configBarraInicial; a TreeSet iterates in ascending
    // order, so toArray()[position] is the date position days after today, and position must stay
    // within 0..6 for that lookup to hold.
    public TreeSet<Date> datasDisponiveis;
    // Distinct image names from the latest class response; each name is requested once from
    // imageLoaderGroupClasses however many classes use it.
    private ArrayList<String> arrayImagens;
    // Whether the favourites-only filter is on; the menu toggles it and every adapter.filter call
    // passes it along.
    private boolean favoritos = false;
    // Id of the gym whose classes are shown and sent with each class request; getAllGym also
    // writes it on every loop pass before settling it on the chosen gym.
    private int idGinasio = 0;
    // Offset of the shown day from today, 0 to 6; it is at once the key into aulasDaSemana, the
    // index into datasDisponiveis and the day sent by makePreReserve and addToWaitingList.
    private int position;
    private String nomeGinasio = "";
    // Gym id to name, filled together with spinnerArray and spinnerArrayId; those two lists are
    // parallel, so index i of each describes the same gym and currentGymIndex selects into both.
    private HashMap<Integer, String> spinnerGymMap = new HashMap<>();
    private ArrayList<String> spinnerArray = new ArrayList<>();
    private ArrayList<Integer> spinnerArrayId = new ArrayList<>();
    // Holidays of the current gym, rebuilt on every getAllClasses call and read both when placing
    // classes into days and by mostrarMensagemGinasioFechado.
    private ArrayList<HolidaysItem> arrayHolidays = new ArrayList<>();
    private String numSocio;
    // Which request to replay after a token refresh: 1 getAllGym, 2 getAllClasses, 3
    // makePreReserve, 4 removeFromFav, 5 add2Fav. The three fields below carry the arguments of
    // that request, and onTokenChange sets this back to null after replaying.
    private Integer requestToReload = null;
    private String idGinasioToReload = null;
    private ArrayList<ClassesItem> itemsToReload = null;
    private ClassesItem itemToReload = null;
    private Spinner spinnerGymName;
    private String dataBloqueioPreReservasMobile;
    // Set to 168 when the server sends no hour limit, otherwise to limiteHorasPreReservas, and in
    // both cases stored in prefs under limiteDiasPreRes.
    private int limiteDiasPreRes;
    CustomHorizontalFilterAdapter customAdapterFilter;
    public ImageLoaderImageGroupClass imageLoaderGroupClasses;
    // Index into spinnerArray and spinnerArrayId of the shown gym; it starts at 0, so without a
    // remembered gym the first gym returned is shown.
    int currentGymIndex = 0;
    View viewToReload;
    // Classes per day offset under the keys "0" to "6" in insertion order; revertArray recreates
    // it with seven empty lists, and one response can fill several keys because each class is
    // placed by its own weekday.
    LinkedHashMap<String, ArrayList<ClassesItem>> aulasDaSemana;
    // Day offsets already requested since the last revertArray; together with an empty list under
    // that key, it decides whether moving to a day sends a request or only redraws.
    ArrayList<Integer> loadedPosition = new ArrayList<>();
    // True until the first class response has been handled; onCreateView uses it to tell the first
    // inflation from a return to the cached view.
    boolean firsTime = true;
    // Formats the weekday name followed by a comma for the header; DATE_FORMAT_ANO formats the
    // full date line, and mostrarMensagemGinasioFechado parses that header text back with the same
    // pattern, so the two patterns must stay identical.
    SimpleDateFormat DATE_FORMAT_MES = new SimpleDateFormat("EEEE','");
    SimpleDateFormat DATE_FORMAT_ANO = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy");


    // View inflated on the first onCreateView call and returned on later ones, so the loaded
    // lists, listeners and adapter survive the fragment being shown again.
    View rootView;

    // Preferences file com.virtualgym, also read for the access token before every request; it
    // holds numSocio, lastOpenReservesGym and the pre-reservation limits stored by getAllClasses.
    SharedPreferences prefs;

    // Filled by verificarPreReserva when it finds a clash: the name of the reserved class that
    // clashes and its start time as HH:mm.
    private String aulaPreReservada;
    private String horasAulaPreReserva;
    // Source list for the horizontal filter strip: three fixed entries with ids 0 to 2, then one
    // entry per distinct activity from id 3 upward.
    private ArrayList<Filter> filterArrayList;
    private RecyclerView listViewFilterCategories;
    // Minutes around an existing reservation inside which verificarPreReserva reports a clash;
    // kept as text and copied into each ClassesItem built from the response.
    private String limiteMinutosPreReservasConsecutivas;
    private ImageButton imageViewHideExpand;
    // Activity ids that already have a filter entry in the current response, so each activity
    // appears once in the strip however many classes it has.
    private ArrayList<Integer> idAtividadesGrupoList;
    private String horaPreReservaConsecutivasFrenteMinutos;
    private String horaPreReservaConsecutivasAtrasMinutos;

    // Waiting-list button and status texts: reset from string resources at the start of each class
    // load, replaced by the waitingListLabels object when the response has one, then passed to the
    // adapter constructor.
    String waitingListIn;
    String waitingListOut;
    String enterWaitingList;
    String leaveWaitingList;

    private TextView textViewGymAtual;

    // On the first call binds the views, builds the date strip, registers the arrow listeners and
    // starts the load chain; on later calls the cached rootView is returned and a reload happens
    // only if the remembered gym in prefs changed meanwhile.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.list_classes, container, false);
        if (firsTime) {

            prefs = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            clientManager = null;
            position = 0;

            // Open the day of the class referenced by a pending notification
            MainActivity mainActivity = ((MainActivity) getActivity());
            // When MainActivity holds a pending notification, the starting day is the number of
            // days from today to data_atividade: both dates are parsed at midnight, the
            // millisecond gap is divided by one day and rounded, so a 23-hour gap across a clock
            // change gives 0.958, rounded to 1. Offsets outside 0..6 fall back to today.
            if (mainActivity != null && mainActivity.fk_idFuncionariosAtividadesGrupo != null && mainActivity.data_atividade != null && mainActivity.Message != null) {
                SimpleDateFormat DATE_FORMAT_AUX = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat dfHourClient = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                try {
                    Date today = new Date();
                    String dateStringNow = DATE_FORMAT_AUX.format(today);

                    Calendar calToday = Calendar.getInstance();
                    calToday.setTime(DATE_FORMAT_AUX.parse(dateStringNow));
                    calToday.set(Calendar.MILLISECOND, 0);
                    calToday.set(Calendar.SECOND, 0);
                    calToday.set(Calendar.MINUTE, 0);
                    calToday.set(Calendar.HOUR, 0);


                    Calendar cal = Calendar.getInstance();
                    cal.setTime(DATE_FORMAT_AUX.parse(mainActivity.data_atividade));
                    cal.set(Calendar.MILLISECOND, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.HOUR, 0);
                    float days = (cal.getTimeInMillis() - calToday.getTimeInMillis()) / (1000f * 60f * 60f * 24f);
                    position = Math.round(days);
                    if (position < 0 || position > 6) {
                        position = 0;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Views must be bound and datasDisponiveis built before getAllGym, because its
            // callbacks write into those views and index the date strip.
            importarAssets(rootView);
            configBarraInicial();

            imageLoaderGroupClasses = new ImageLoaderImageGroupClass(getActivity().getApplicationContext());

            // Get numSocio
            numSocio = prefs.getString("numSocio", "");

            favoritos = false;
            BarraPrincipal.setVisibility(View.GONE);

            // Starts the chain getAllGym, then getAllClasses, then the posted display step that
            // creates the adapter.
            getAllGym();

            previousButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    previousButton();
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    nextButton();
                }
            });

            // Lets onCreateOptionsMenu run, which decides whether the gym chooser item is visible.
            setHasOptionsMenu(true);

            this.rootView = rootView;
        } else {
            // Another screen may have written lastOpenReservesGym; if that id is one of the loaded
            // gyms this switches to it and reloads, while an id not in the list leaves the current
            // gym on screen.
            if (idGinasio != prefs.getInt("lastOpenReservesGym", 0)) {
                for (int i = 0; i < spinnerArrayId.size(); i++) {
                    if (spinnerArrayId.get(i) == prefs.getInt("lastOpenReservesGym", 0)) {
                        currentGymIndex = i;
                        idGinasio = spinnerArrayId.get(currentGymIndex);
                        prefs.edit().putInt("lastOpenReservesGym", idGinasio).apply();
                        textViewGymAtual.setText(spinnerArray.get(currentGymIndex));
                        getAllClasses(String.valueOf(idGinasio));
                        break;
                    }
                }
            }

            rootView = this.rootView;
        }

        return rootView;
    }

    // The gym chooser item shows only with two or more gyms; getAllGym and the first class
    // response call invalidateOptionsMenu so this runs again once spinnerArrayId is filled.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.classes_menu, menu);
        MenuItem cambio = menu.findItem(R.id.calendartype_filter);
        cambio.setVisible(spinnerArrayId.size() > 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        // The dialog lists gym names in spinnerArray order, so the tapped index which maps
        // straight into spinnerArrayId; the choice is remembered in prefs and
        // getAllClasses(String) clears the day cache before loading.
        if (id == R.id.calendartype_filter) {
            // Gerar uma lista de clubes do user!
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.choose_gym_label) + getString(R.string.choose_gym_label_1)).setItems(spinnerArray.toArray(new CharSequence[spinnerArray.size()]), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    currentGymIndex = which;
                    idGinasio = spinnerArrayId.get(currentGymIndex);
                    prefs.edit().putInt("lastOpenReservesGym", idGinasio).apply();
                    textViewGymAtual.setText(spinnerArray.get(currentGymIndex));
                    getAllClasses(String.valueOf(idGinasio));
                }
            });

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else if (id == R.id.classes_favoritos) {
            favoritos = !favoritos;
            if (favoritos) {
                item.setIcon(R.drawable.favorite_bar_button);
                startFavFilter();
            } else {
                item.setIcon(R.drawable.not_favorite_bar_button);
                stopFavFilter();
            }
        } else {
            // Refresh reloads the whole current gym; other items, refresh included, fall through
            // to the superclass for the returned result.
            if (id == R.id.refresh) {
                getAllClasses(String.valueOf(idGinasio));
            }
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    // Binds the fragment's views from the inflated layout and must run before any method that
    // touches them. The arrow button expands the filter strip and gym label only when both are
    // hidden; in any other state it hides both, so the two always end in the same state.
    public void importarAssets(View view) {

        BarraPrincipal = (LinearLayout) view.findViewById(R.id.BarraPrincipal);

        listViewHistory = (ListView) view.findViewById(R.id.listHistory);

        previousButton = (ImageView) view.findViewById(R.id.previousButton);

        nextButton = (ImageView) view.findViewById(R.id.nextButton);

        anoActual = (TextView) view.findViewById(R.id.anoActual);

        mesActual = (TextView) view.findViewById(R.id.mesActual);

        listViewFilterCategories = (RecyclerView) view.findViewById(R.id.listViewFilterCategories);

        textViewGymAtual = (TextView) view.findViewById(R.id.textViewGymAtual);
        LayoutUtilities.setLeftDrawable(FacebookSdk.getApplicationContext(), textViewGymAtual, R.drawable.location_square, 50);

        imageViewHideExpand = (ImageButton) view.findViewById(R.id.imageViewHideExpand);
        imageViewHideExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listViewFilterCategories.getVisibility() == View.GONE && textViewGymAtual.getVisibility() == View.GONE) {
                    listViewFilterCategories.setVisibility(View.VISIBLE);
                    textViewGymAtual.setVisibility(View.VISIBLE);
                    imageViewHideExpand.setImageResource(R.drawable.icon_arrow_up);
                } else {
                    listViewFilterCategories.setVisibility(View.GONE);
                    textViewGymAtual.setVisibility(View.GONE);
                    imageViewHideExpand.setImageResource(R.drawable.icon_arrow_down);
                }
            }
        });

    }

    // Today's weekday on a Monday-first scale, Monday 0 through Sunday 6; class dia_semana values
    // and holiday weekdays are compared against it to get day offsets.
    private int getWeekDay() {
        Calendar c = Calendar.getInstance();
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return 0;
            case Calendar.TUESDAY:
                return 1;
            case Calendar.WEDNESDAY:
                return 2;
            case Calendar.THURSDAY:
                return 3;
            case Calendar.FRIDAY:
                return 4;
            case Calendar.SATURDAY:
                return 5;
            case Calendar.SUNDAY:
                return 6;

        }
        return -1;
    }

    // Same Monday-first mapping for a given Calendar.DAY_OF_WEEK value, so Calendar.SUNDAY gives
    // 6; a value that is not one of the seven Calendar day constants gives -1.
    private int getWeekDay(final int day) {

        switch (day) {
            case Calendar.MONDAY:
                return 0;
            case Calendar.TUESDAY:
                return 1;
            case Calendar.WEDNESDAY:
                return 2;
            case Calendar.THURSDAY:
                return 3;
            case Calendar.FRIDAY:
                return 4;
            case Calendar.SATURDAY:
                return 5;
            case Calendar.SUNDAY:
                return 6;

        }
        return -1;
    }

    // Moves one day back unless already on today. A day never requested and with no classes is
    // fetched, and the response handler then updates header and list; otherwise header, list
    // filter and arrows update locally. Reaching 0 greys the back arrow, and landing on 5 (the
    // last index minus one) restores the forward arrow.
    private void previousButton() {
        if (position != 0) {
            position--;

            if (!loadedPosition.contains(position) && aulasDaSemana.get(String.valueOf(position)).size() == 0) {
                getAllClasses(String.valueOf(idGinasio), String.valueOf(position));
            } else {
                Calendar aux = Calendar.getInstance();
                aux.setTime((Date) datasDisponiveis.toArray()[position]);
                aux.get(Calendar.DAY_OF_MONTH);

                anoActual.setText(DATE_FORMAT_ANO.format((Date) datasDisponiveis.toArray()[position]));
                mesActual.setText(DATE_FORMAT_MES.format((Date) datasDisponiveis.toArray()[position]));

                adapter.filter(position, favoritos, customAdapterFilter.choosenFilter);
                if (position == 0) {
                    previousButton.setImageResource(R.drawable.bt_previous_grey);
                }
                if (position == datasDisponiveis.size() - 2) {
                    nextButton.setImageResource(R.drawable.bt_next_musc);
                }
                mostrarMensagemGinasioFechado();
            }
        }
    }

    // Mirror of previousButton that stops at the last date, offset 6: reaching it greys the
    // forward arrow, and arriving at 1 restores the back arrow.
    private void nextButton() {
        if (position != (datasDisponiveis.size() - 1)) {
            position++;

            if (!loadedPosition.contains(position) && aulasDaSemana.get(String.valueOf(position)).size() == 0) {
                getAllClasses(String.valueOf(idGinasio), String.valueOf(position));
            } else {

                Calendar aux = Calendar.getInstance();
                aux.setTime((Date) datasDisponiveis.toArray()[position]);
                aux.get(Calendar.DAY_OF_MONTH);

                anoActual.setText(DATE_FORMAT_ANO.format((Date) datasDisponiveis.toArray()[position]));
                mesActual.setText(DATE_FORMAT_MES.format((Date) datasDisponiveis.toArray()[position]));

                adapter.filter(position, favoritos, customAdapterFilter.choosenFilter);
                if (position == (datasDisponiveis.size() - 1)) {
                    nextButton.setImageResource(R.drawable.bt_next_grey);
                }
                if (position == 1) {
                    previousButton.setImageResource(R.drawable.bt_previous_musc);
                }
                mostrarMensagemGinasioFechado();
            }
        }
    }

    // Jumps to a given day offset and scrolls the list to positionY; it is used after the
    // notification dialog. It takes the same fetch-or-display branch as the arrows, and on the
    // fetch branch no scrolling happens.
    private void goToDay(int position, int positionY) {
        this.position = position;

        if (!loadedPosition.contains(position) && aulasDaSemana.get(String.valueOf(position)).size() == 0) {
            getAllClasses(String.valueOf(idGinasio), String.valueOf(position));
        } else {

            Calendar aux = Calendar.getInstance();
            aux.setTime((Date) datasDisponiveis.toArray()[position]);
            aux.get(Calendar.DAY_OF_MONTH);

            anoActual.setText(DATE_FORMAT_ANO.format((Date) datasDisponiveis.toArray()[position]));
            mesActual.setText(DATE_FORMAT_MES.format((Date) datasDisponiveis.toArray()[position]));

            adapter.filter(position, favoritos, customAdapterFilter.choosenFilter);
            if (position == (datasDisponiveis.size() - 1)) {
                nextButton.setImageResource(R.drawable.bt_next_grey);
            }
            if (position == 1) {
                previousButton.setImageResource(R.drawable.bt_previous_musc);
            }
            listViewHistory.smoothScrollToPosition(positionY);
            mostrarMensagemGinasioFechado();
        }
    }

    // Builds datasDisponiveis from the current instant: today plus the next six days, each keeping
    // the current time of day. getAllClasses calls it again when the calendar date has changed
    // since the previous load, so offset 0 is today again.
    public void configBarraInicial() {
        Calendar calendar = Calendar.getInstance();

        datasDisponiveis = new TreeSet<>();
        datasDisponiveis.add(calendar.getTime());
        for (int i = 0; i < 6; i++) {
            calendar.add(Calendar.DATE, 1);
            datasDisponiveis.add(calendar.getTime());
        }
    }

    // Warns when the day shown in the header is a holiday of the current gym. The date is
    // recovered by parsing the header text with the DATE_FORMAT_ANO pattern and reformatting it to
    // yyyy-MM-dd midnight, then compared with each holiday day parsed the same way.
    public void mostrarMensagemGinasioFechado() {

        String anoActualBarra = anoActual.getText().toString();

        SimpleDateFormat DATE_FORMAT_ANO_COMPLETO = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy");

        try {
            Integer.parseInt(anoActualBarra.substring(0, 2));
        } catch (Exception e) {
            try {
                Integer.parseInt(anoActualBarra.substring(0, 1));
            } catch (Exception e1) {
            }
        }

        DateFormat DATE_FORMAT_STRING = new SimpleDateFormat("yyyy-MM-dd");
        Date result = null;
        Date anoData = null;


        try {
            result = DATE_FORMAT_ANO_COMPLETO.parse(anoActualBarra);
            String anoDataString = DATE_FORMAT_STRING.format(result);
            anoData = DATE_FORMAT_STRING.parse(anoDataString);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // An empty horaAbertura means closed all day: that dialog also closes any progress dialog
        // and ends the scan. A non-empty one shows the reduced opening and closing hours and the
        // scan goes on, so several entries for the same day each raise a dialog.
        for (HolidaysItem hi : arrayHolidays) {
            Date anoFeriado = null;
            try {
                anoFeriado = DATE_FORMAT_STRING.parse(hi.getDiaFeriado());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            assert anoFeriado != null;
            if (anoFeriado.compareTo(anoData) == 0 && hi.horaAbertura.length() == 0) {
                showAlertDialogMessage(getString(R.string.gym_closed_dialog_title),
                        getString(R.string.gym_closed_dialog_message_1) + hi.getDiaFeriado() + getString(R.string.gym_closed_dialog_message_2));

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            } else if (anoFeriado.compareTo(anoData) == 0 && hi.horaAbertura.length() > 0) {
                showAlertDialogMessage(getString(R.string.gym_closed_dialog_title),
                        getString(R.string.gym_closed_dialog_message_3) + hi.getDiaFeriado() + getString(R.string.gym_closed_dialog_message_4) + hi.getHoraAbertura() + getString(R.string.gym_closed_dialog_message_5) + hi.getHoraEncerramento() + ".");
            }
        }
    }

    // Loads the gyms linked to numSocio and then the classes of the chosen one. A response whose
    // status lies outside 200 to 299 starts a token refresh and is replayed through onTokenChange
    // with code 1.
    private void getAllGym() {
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.load_group_classes_progress_dialog_message));
        BarraPrincipal.setVisibility(View.VISIBLE);
        // Create GET Request
        RequestParams params = new RequestParams();
        params.put("fk_numSocio", numSocio);


        // The token is read from prefs right before the request, so whatever token is stored there
        // at that moment is the one sent.
        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("apiGroupClasses.php?method=getAllGymsOfClientProfile", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    final JSONObject jsonResponse = new JSONObject(stringResponse);
                    // Request rejected: refresh the access token and retry once it is ready
                    if (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {

                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymListClassesActivity.this);
                        requestToReload = 1;
                        AccessTokenUtilities accessTokenUtilities = (AccessTokenUtilities) mAccessTokenUtilities;
                        accessTokenUtilities.generateAccessToken(getActivity(), getContext(), progressDialog);

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);

                    // A result of 0 means no gyms: only the progress dialog is closed and no
                    // classes are requested.
                    if (Integer.parseInt(json.getString("successGetAllGymsOfClientProfile")) == 0) {
                        progressDialog.dismiss();

                    } else if (Integer.parseInt(json.getString("successGetAllGymsOfClientProfile")) == 1) {
                        progressDialog.dismiss();

                        JSONObject jsonResponse = new JSONObject(stringResponse);
                        //get array data JSON
                        JSONArray json_arrayData = jsonResponse.getJSONArray("getAllGymsOfClientProfile");
                        // The remembered gym is looked up while the lists are built; if no
                        // returned gym matches, the preference is removed and currentGymIndex
                        // keeps its value, 0 on the first load. Example: gyms returned in the
                        // order 12, 7 with 7 remembered give index 1.
                        boolean deleteGymPref = true;
                        for (int i = 0; i < json_arrayData.length(); i++) {
                            // create object for each eatch data object
                            JSONObject json_data = json_arrayData.getJSONObject(i);
                            // populate variables

                            idGinasio = Integer.parseInt(json_data.getString("idGinasio"));
                            if (idGinasio == prefs.getInt("lastOpenReservesGym", 0)) {
                                currentGymIndex = i;
                                deleteGymPref = false;
                            }
                            nomeGinasio = json_data.getString("nomeGinasio");

                            spinnerGymMap.put(idGinasio, nomeGinasio);
                            spinnerArray.add(nomeGinasio);
                            spinnerArrayId.add(idGinasio);
                        }

                        if (deleteGymPref) {
                            prefs.edit().remove("lastOpenReservesGym").apply();
                        }
                        // idGinasio was overwritten on each loop pass, so it is reset here from
                        // the chosen index before the label and class load use it.
                        idGinasio = spinnerArrayId.get(currentGymIndex);
                        textViewGymAtual.setText(spinnerArray.get(currentGymIndex));
                        getAllClasses(String.valueOf(idGinasio));

                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
                // Rebuilds the menu so the gym chooser appears once two or more gyms are known.
                getActivity().invalidateOptionsMenu();

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Offers a retry that repeats the whole getAllGym call; answering no leaves the
                // screen as it is.
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                alertDialogBuilder.setTitle(getString(R.string.warning));
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                // set dialog message
                alertDialogBuilder
                        .setMessage(getString(R.string.server_comunication_error_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        getAllGym();

                                    }
                                })
                        .setNegativeButton(getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // if this button is clicked, just close
                                        // the dialog box and do nothing
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

            }
        });
    }

    // Clears the day cache: seven empty lists under "0" to "6" and no day marked as requested. A
    // new map object is created, so the adapter sees it only through updateAdapter or a new
    // adapter.
    public void revertArray() {
        aulasDaSemana = new LinkedHashMap<>();
        aulasDaSemana.put("0", new ArrayList<ClassesItem>());
        aulasDaSemana.put("1", new ArrayList<ClassesItem>());
        aulasDaSemana.put("2", new ArrayList<ClassesItem>());
        aulasDaSemana.put("3", new ArrayList<ClassesItem>());
        aulasDaSemana.put("4", new ArrayList<ClassesItem>());
        aulasDaSemana.put("5", new ArrayList<ClassesItem>());
        aulasDaSemana.put("6", new ArrayList<ClassesItem>());

        loadedPosition.clear();
    }

    // Full reload of one gym: the cache is cleared first, so every other day is fetched again on
    // demand, then the current day is requested.
    public void getAllClasses(String idGinasio) {

        revertArray();
        getAllClasses(idGinasio, String.valueOf(position));

    }

    // Calendar date, as yyyy-MM-dd, of the last class request; a different date on the next call
    // means midnight has passed.
    String today = null;

    // Fetches one gym's classes for the date dayNum days after today and merges them into
    // aulasDaSemana. If the date changed since the previous call, the cache and date strip are
    // rebuilt first so offsets count from the new today again.
    public void getAllClasses(String idGinasio, final String dayNum) {
        enterWaitingList = getString(R.string.list_pt_reservations_6);
        leaveWaitingList = getString(R.string.list_pt_reservations_7);
        waitingListIn = getString(R.string.waiting_list_in);
        waitingListOut = getString(R.string.waiting_list_out);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (today == null) {
            today = simpleDateFormat.format(new Date());
        } else {
            if (!today.equals(simpleDateFormat.format(new Date()))) {
                today = simpleDateFormat.format(new Date());
                revertArray();
                configBarraInicial();
            }
        }
        // Holidays and filter entries are rebuilt from scratch on each call; until the response
        // adds activities only the three fixed filters exist.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.load_group_classes_progress_dialog_message));
        arrayHolidays = new ArrayList<>();
        filterArrayList = new ArrayList<>();
        filterArrayList.add(new Filter(0, "Todos", 0));
        filterArrayList.add(new Filter(1, "Presencial", 0));
        filterArrayList.add(new Filter(2, "Online", 0));
        idAtividadesGrupoList = new ArrayList<>();
        // Create GET Request
        RequestParams params = new RequestParams();
        params.put("numSocio", numSocio);
        params.put("idGinasio", idGinasio);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, Integer.parseInt(dayNum));
        final SimpleDateFormat DATE_FORMAT_AUX = new SimpleDateFormat("yyyy-MM-dd");
        final String selectedDate = DATE_FORMAT_AUX.format(cal.getTime());
        params.put("selectedDate", selectedDate);
        // The day is marked as requested before the answer arrives, so navigating back to it does
        // not send a second request; revertArray removes the mark.
        loadedPosition.add(Integer.parseInt(dayNum));
        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("apiGroupClasses.php?method=getAllGroupClassesMap", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] response) {
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                arrayImagens = new ArrayList<>();

                try {
                    final JSONObject jsonResponse = new JSONObject(stringResponse);
                    // Request rejected: refresh the access token and retry once it is ready
                    if (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {
                        // idGinasioToReload keeps the gym so onTokenChange can repeat the load;
                        // dayNum is not kept, so the replay loads the day at the current position.
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymListClassesActivity.this);
                        requestToReload = 2;
                        idGinasioToReload = idGinasio;
                        AccessTokenUtilities accessTokenUtilities = (AccessTokenUtilities) mAccessTokenUtilities;
                        accessTokenUtilities.generateAccessToken(getActivity(), getContext(), progressDialog);

                        return;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);

                    // A 0 result: a server message is shown if present, otherwise the text depends
                    // on whether the member has two or more gyms (size neither 0 nor 1). Header
                    // and any existing adapter are still refreshed, and this branch returns before
                    // the filter strip is rebuilt.
                    if (Integer.parseInt(json.getString("successGetAllGroupClassesMap")) == 0) {
                        progressDialog.dismiss();
                        //add to DialogBox
                        if (json.has("message")) {
                            showAlertDialogMessage(getString(R.string.group_classes_dialog_title), json.getString("message"));
                        } else if (spinnerArray.size() != 0 && spinnerArray.size() != 1) {
                            showAlertDialogMessage(getString(R.string.group_classes_dialog_title), getString(R.string.group_classes_dialog_message1) + "\n" + getString(R.string.group_classes_dialog_message2));
                        } else {
                            showAlertDialogMessage(getString(R.string.no_group_classes_dialog_title), getString(R.string.no_group_classes_dialog_message));
                        }

                        Calendar aux = Calendar.getInstance();
                        aux.setTime((Date) datasDisponiveis.toArray()[position]);

                        anoActual.setText(DATE_FORMAT_ANO.format((Date) datasDisponiveis.toArray()[position]));
                        mesActual.setText(DATE_FORMAT_MES.format((Date) datasDisponiveis.toArray()[position]));

                        if (adapter != null) {
                            adapter.updateAdapter(getActivity(), aulasDaSemana, idGinasio);
                            adapter.filter(position, favoritos, customAdapterFilter.choosenFilter);
                        }
                        if (firsTime) {
                            getActivity().invalidateOptionsMenu();
                        }
                        firsTime = false;


                        return;

                    } else if (Integer.parseInt(json.getString("successGetAllGroupClassesMap")) == 1) {

                        BarraPrincipal.setVisibility(View.VISIBLE);
                        listViewHistory.setVisibility(View.VISIBLE);
                        // The reservation mode comes with every successful response and changes
                        // texts across this class.
                        modoPreReserva = json.getInt("modoPreReserva");
                        if (json.has("message")) {
                            showAlertDialogMessage(getString(R.string.group_classes_dialog_title),
                                    json.getString("message"));
                        }
                        if (json.has("waitingListLabels")) {
                            JSONObject waitingListLabels = json.getJSONObject("waitingListLabels");
                            enterWaitingList = waitingListLabels.getString("enter");
                            leaveWaitingList = waitingListLabels.getString("leave");
                            waitingListIn = waitingListLabels.getString("in");
                            waitingListOut = waitingListLabels.getString("out");

                        }

                        Calendar aux = Calendar.getInstance();
                        aux.setTime((Date) datasDisponiveis.toArray()[position]);

                        anoActual.setText(DATE_FORMAT_ANO.format((Date) datasDisponiveis.toArray()[position]));
                        mesActual.setText(DATE_FORMAT_MES.format((Date) datasDisponiveis.toArray()[position]));

                        // Only the first limit found as the text "null" is handled, and the fields
                        // after it in this chain are not read on that response. No hour limit
                        // stores 168; no minute limit stores -3 * 60 = -180; no consecutive limit
                        // sets "0"; with all present each is read and stored.
                        if (json.getString("limiteHorasPreReservas").equals("null")) {
                            limiteDiasPreRes = 168;
                            dataBloqueioPreReservasMobile = json.getString("dataBloqueioPreReservasMobile");
                            prefs.edit().putInt("limiteDiasPreRes", limiteDiasPreRes).apply();
                        } else if (json.getString("limiteMinutosPreReservas").equals("null")) {

                            prefs.edit().putInt("limiteMinutosPreReservas", -3 * 60).apply();
                            dataBloqueioPreReservasMobile = json.getString("dataBloqueioPreReservasMobile");
                        } else if (json.getString("limiteMinutosPreReservasConsecutivas").equals("null")) {

                            limiteMinutosPreReservasConsecutivas = "0";
                            dataBloqueioPreReservasMobile = json.getString("dataBloqueioPreReservasMobile");
                        } else {
                            limiteDiasPreRes = json.getInt("limiteHorasPreReservas");
                            prefs.edit().putInt("limiteDiasPreRes", limiteDiasPreRes).apply();
                            prefs.edit().putInt("limiteMinutosPreReservas", json.getInt("limiteMinutosPreReservas")).apply();
                            dataBloqueioPreReservasMobile = json.getString("dataBloqueioPreReservasMobile");
                            limiteMinutosPreReservasConsecutivas = json.getString("limiteMinutosPreReservasConsecutivas");
                        }

                        // A missing or malformed holiday array only ends this block, leaving
                        // arrayHolidays with the entries read before the error.
                        try {
                            JSONObject jsonResponse = new JSONObject(stringResponse);
                            //get array data JSON
                            JSONArray json_arrayDataHolidays = jsonResponse.getJSONArray("getAllHolidaysInGym");
                            for (int i = 0; i < json_arrayDataHolidays.length(); i++) {
                                // create object for each eatch data object
                                JSONObject json_dataHolidays = json_arrayDataHolidays.getJSONObject(i);
                                // populate variables
                                String diaFeriado = json_dataHolidays.getString("dia");
                                String descricaoFeriado = json_dataHolidays.getString("descricao");
                                String horaAbertura = json_dataHolidays.getString("horaAbertura");
                                String horaEncerramento = json_dataHolidays.getString("horaEncerramento");

                                HolidaysItem newHoliday = new HolidaysItem(diaFeriado, descricaoFeriado, horaAbertura, horaEncerramento);
                                arrayHolidays.add(newHoliday);
                            }
                        } catch (JSONException e) {
                        }
                        JSONObject jsonResponse = new JSONObject(stringResponse);
                        //get array data JSON
                        JSONArray json_arrayData = jsonResponse.getJSONArray("getAllGroupClassesMap");
                        int idCal = 3;
                        for (int i = 0; i < json_arrayData.length(); i++) {
                            // create object for each eatch data object
                            JSONObject json_data = json_arrayData.getJSONObject(i);
                            if (!idAtividadesGrupoList.contains(json_data.getInt("id_AtividadesGrupo"))) {
                                idAtividadesGrupoList.add(json_data.getInt("id_AtividadesGrupo"));
                                Filter filter = new Filter(idCal, json_data.getString("nomeAtividade"), json_data.getInt("id_AtividadesGrupo"));
                                filterArrayList.add(filter);
                                idCal++;
                            }

                            // populate variables
                            final ClassesItem newNotif = new ClassesItem(
                                    json_data.getString("id_funcionariosAtividadesGrupo"),
                                    json_data.getString("dia_semana"),
                                    json_data.getString("hora"),
                                    json_data.getString("localAtividade"),
                                    json_data.getString("professorResponsavel"),
                                    json_data.getString("nomeAtividade"),
                                    json_data.getString("duracao"),
                                    json_data.getString("nome_imagem"),
                                    json_data.getString("gasto_calorico"),
                                    json_data.getString("descricao_breve"),
                                    json_data.getString("descricao_longa"),
                                    json_data.getString("intensidadeAula"),
                                    json_data.getString("code"),
                                    json_data.getString("lotacaoPreReservas"),
                                    json_data.getString("data_atividade"),
                                    json_data.getString("dataRegistoReserva"),
                                    json_data.getString("totalPreReservas"),
                                    json_data.getString("favoritos"),
                                    json_data.getString("inicioPreReserva"),
                                    json_data.getString("inicioReserva"),
                                    json_data.getString("fimPreReserva"),
                                    json_data.getString("numFuncionario"),
                                    json_data.getString("lotacaoTotal"),
                                    dataBloqueioPreReservasMobile,
                                    limiteMinutosPreReservasConsecutivas,
                                    null,
                                    null,
                                    json_data.getBoolean("canPreReservateGroupClassNow"),
                                    json_data.getString("canPreReservateGroupClassNowMessage"),
                                    json_data.getInt("idPreReservasListaEspera"),
                                    json_data.getString("totalReservas"),
                                    json_data.getString("totalReservasOnline")
                            );

                            // showWaitingListButton keeps the constructor's true when the key is
                            // absent, and fk_idReservasAtividadeGrupo falls back to 0.
                            if (json_data.has("showWaitingListButton")) {
                                newNotif.showWaitingListButton = json_data.getBoolean("showWaitingListButton");
                            }
                            newNotif.lotacaoTotalOnline = json_data.getString("lotacaoTotalOnline");
                            newNotif.id_AtividadesGrupo = json_data.getInt("id_AtividadesGrupo");
                            if (json_data.has("fk_idReservasAtividadeGrupo")) {
                                newNotif.fk_idReservasAtividadeGrupo = json_data.getInt("fk_idReservasAtividadeGrupo");
                            } else {
                                newNotif.fk_idReservasAtividadeGrupo = 0;
                            }


                            // Keys prefixed with "platform##" carry the live-stream links
                            Iterator keys = json_data.keys();
                            // Each key such as platform##X with a non-empty value adds X and its
                            // link; addLink keeps liveDescs and liveLinks index-aligned.
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String platformLink = json_data.getString(key);
                                if (key.contains("platform##") && !platformLink.equals("")) {
                                    String platformName = key.replace("platform##", "");
                                    newNotif.addLink(platformName, platformLink);
                                }
                            }

                            // Day offset of the class from today on getWeekDay's Monday-first
                            // scale. Java's % keeps the sign, hence the +7: today Wednesday (2)
                            // and a Monday class (0) give -2, then 5, so it lands five days ahead.
                            int index = (json_data.getInt("dia_semana") - getWeekDay()) % 7;
                            if(index<0){
                                index = index +7;
                            }

                            // Checks the class against holidays on the same day offset; holidays
                            // match by weekday offset, not by full date. The flags are reset for
                            // each holiday, so only a holiday that breaks the loop keeps the class
                            // out.
                            boolean existeFeriado = false, existeAulaFeriado = false;
                            Calendar c = Calendar.getInstance();
                            SimpleDateFormat DATE_FORMAT_AUX = new SimpleDateFormat("yyyy-MM-dd");
                            SimpleDateFormat HOUR_FORMAT_AUX = new SimpleDateFormat("HH:mm");
                            for (HolidaysItem hi : arrayHolidays) {
                                existeFeriado = false;
                                existeAulaFeriado = false;
                                Date horaAberturaGym = null, horaInicioAula = null, horaEncerramentoGym = null, horaFimAula = null;


                                Date dateHoliday = new Date();
                                try {
                                    dateHoliday = DATE_FORMAT_AUX.parse(hi.getDiaFeriado());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                c.setTime(dateHoliday);

                                // Same offset formula as for the class, applied to the holiday's
                                // date so the two are comparable.
                                int dayOfWeek = (getWeekDay(c.get(Calendar.DAY_OF_WEEK)) - getWeekDay()) % 7;
                                if (dayOfWeek<0){
                                    dayOfWeek = dayOfWeek + 7;
                                }
                                if (dayOfWeek != index) {
                                    continue;
                                }

                                try {
                                    horaInicioAula = HOUR_FORMAT_AUX.parse(newNotif.hora);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // An opening hour that does not parse as HH:mm, an empty one
                                // included, marks the day as fully closed.
                                try {
                                    horaAberturaGym = HOUR_FORMAT_AUX.parse(hi.getHoraAbertura());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    existeFeriado = true;
                                }

                                // Class end is start plus duracao minutes, reformatted and
                                // reparsed as HH:mm so it shares the date base of the parsed gym
                                // hours; 18:30 plus 45 gives 19:15.
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(horaInicioAula);
                                cal.add(Calendar.MINUTE, Integer.parseInt(newNotif.duracao));
                                String stringHoraFimAula = HOUR_FORMAT_AUX.format(cal.getTime());

                                try {
                                    horaFimAula = HOUR_FORMAT_AUX.parse(stringHoraFimAula);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    horaEncerramentoGym = HOUR_FORMAT_AUX.parse(hi.getHoraEncerramento());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    existeFeriado = true;
                                }
                                // Without opening hours the gym is closed the whole day
                                if (existeFeriado) {
                                    existeAulaFeriado = true;
                                    break;
                                }
                                assert horaInicioAula != null;
                                assert horaFimAula != null;
                                // A class starting before opening or ending after closing is left
                                // out: with hours 09:00 to 13:00, a 12:30 class of 45 minutes ends
                                // 13:15 and is dropped.
                                if (horaInicioAula.before(horaAberturaGym) || horaFimAula.after(horaEncerramentoGym)) {
                                    existeAulaFeriado = true;
                                    existeFeriado = true;
                                    break;
                                }

                            }
                            // Only classes that passed the holiday check are stored, under their
                            // day offset.
                            if (!existeFeriado && !existeAulaFeriado) {
                                aulasDaSemana.get("" + index).add(newNotif);
                            }
                            // Image names are collected whether or not the class was kept, each
                            // name once.
                            if(arrayImagens.size() > 0) {
                                boolean verificaImagem = false;
                                for (String imagem : arrayImagens) {
                                    if (imagem.equals(json_data.getString("nome_imagem"))) {
                                        verificaImagem = true;
                                        break;
                                    }
                                }
                                if (!verificaImagem){
                                    arrayImagens.add(json_data.getString("nome_imagem"));
                                }
                            } else {
                                arrayImagens.add(json_data.getString("nome_imagem"));
                            }
                        }
                        // One image request per distinct name; the loader receives the whole day
                        // map along with that name.
                        for(final String imagemPedido : arrayImagens) {
                            String imageUrlGroupClasses = "https://s3.amazonaws.com/VirtualGYM/images/AcademiaCorpoMente/group_classes/mobile/" + imagemPedido + ".jpg";
                            imageLoaderGroupClasses.DisplayImage(imageUrlGroupClasses, aulasDaSemana, imagemPedido);
                        }
                        // An empty class list hides the date bar and list, shows the no-classes
                        // text and returns before the filter strip is rebuilt.
                        if(json_arrayData.length() == 0){
                            progressDialog.dismiss();
                            if (spinnerArray.size() != 0 && spinnerArray.size() != 1) {
                                showAlertDialogMessage(getString(R.string.group_classes_dialog_title), getString(R.string.group_classes_dialog_message1) + "\n" + getString(R.string.group_classes_dialog_message2));
                            } else {
                                showAlertDialogMessage(getString(R.string.no_group_classes_dialog_title), getString(R.string.no_group_classes_dialog_message));
                            }
                            BarraPrincipal.setVisibility(View.GONE);

                            listViewHistory.setVisibility(View.INVISIBLE);

                            if (firsTime) {
                                getActivity().invalidateOptionsMenu();
                            }
                            firsTime = false;

                            return;
                        }

                        BarraPrincipal.setVisibility(View.VISIBLE);
                        listViewHistory.setVisibility(View.VISIBLE);

                        BarraPrincipal.setVisibility(View.VISIBLE);

                        listViewHistory.setVisibility(View.VISIBLE);


                        // The Runnable posted with zero delay runs after this callback returns, on
                        // the thread that owns the Handler, so it sees the filter strip built by
                        // configHorizontalFilter at the end of onSuccess.
                        try {
                            progressDialog.setMessage(getString(R.string.load_classes_images_progress_dialog));

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    mostrarMensagemGinasioFechado();

                                    // The first load creates and attaches the adapter; later loads
                                    // hand it the new map instead.
                                    if (adapter == null) {

                                        adapter = new CustomListViewClassesAdapter(
                                                getActivity(),
                                                aulasDaSemana,
                                                idGinasio,
                                                VirtualGymListClassesActivity.this,
                                                enterWaitingList,
                                                leaveWaitingList,
                                                waitingListIn,
                                                waitingListOut);
                                        listViewHistory.setAdapter(adapter);
                                    }else{
                                        adapter.updateAdapter(getActivity(), aulasDaSemana, idGinasio);
                                    }

                                    adapter.filter(position, favoritos, customAdapterFilter.choosenFilter);

                                    // Offer to reserve the class referenced by a pending notification
                                    MainActivity mainActivity = ((MainActivity) getActivity());
                                    // Looks through all seven days for the notification's class
                                    // whose dia_semana equals the notification date's weekday on
                                    // the Monday-first scale: DAY_OF_WEEK minus 2, with Sunday
                                    // wrapping to 6. DAY_OF_WEEK values do not depend on the
                                    // first-day-of-week setting.
                                    if (mainActivity != null && mainActivity.fk_idFuncionariosAtividadesGrupo != null && mainActivity.data_atividade != null && mainActivity.Message != null) {
                                        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        Date date = null;
                                        try {
                                            date = sdf.parse(mainActivity.data_atividade);

                                            Calendar c = Calendar.getInstance();
                                            c.setFirstDayOfWeek(Calendar.TUESDAY);
                                            c.setTime(date);
                                            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 2;
                                            if (dayOfWeek < 0) {
                                                dayOfWeek = 6;
                                            }
                                            ArrayList<ClassesItem> aux1 = null;
                                            ClassesItem aux2 = null;
                                            // listItem counts entries up to and including the
                                            // match, 1-based, and becomes the scroll target; with
                                            // no match aux2 stays null and the dialog buttons only
                                            // close it.
                                            int listItem = 0, pos = 0;
                                            for (int i = 0; i < 7; i++) {
                                                aux1 = aulasDaSemana.get(String.valueOf(i));
                                                if (aux1 != null) {
                                                    listItem = 0;
                                                    for (ClassesItem classesItem : aux1) {
                                                        listItem++;
                                                        if (classesItem.id_funcionariosAtividadesGrupo.equals(mainActivity.fk_idFuncionariosAtividadesGrupo)) {
                                                            if (classesItem.dia_semana.equals(String.valueOf(dayOfWeek))) {
                                                                aux2 = classesItem;
                                                                pos = i;
                                                                break;
                                                            }
                                                        }
                                                    }

                                                }
                                                if (aux2 != null) {
                                                    break;
                                                }
                                            }
                                            showAlertDialogMessageReserve(mainActivity.Message, aux1, aux2, pos, listItem);

                                            // Cleared so the notification prompt is offered once.
                                            mainActivity.Message = null;
                                            mainActivity.fk_idFuncionariosAtividadesGrupo = null;
                                            mainActivity.data_atividade = null;
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, 0);
                        } catch (Exception e) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                        // Greys the arrow at either end of the strip after a load.
                        if (position == 0) {
                            previousButton.setImageResource(R.drawable.bt_previous_grey);
                        }
                        if (position == 6) {
                            nextButton.setImageResource(R.drawable.bt_next_grey);
                        }
                    }

                } catch (JSONException e) {
                    // A response missing an expected key closes the progress dialog and hides the
                    // date bar.
                    e.printStackTrace();
                    progressDialog.dismiss();
                    BarraPrincipal.setVisibility(View.INVISIBLE);
                }
                // Reached after a kept response or a JSON error; rebuilding the filter strip
                // resets the chosen filter to its first entry.
                if (firsTime) {
                    getActivity().invalidateOptionsMenu();
                }
                firsTime = false;
                configHorizontalFilter();
                idGinasioToReload = null;
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Offers a retry that reloads the whole gym through getAllClasses(String),
                // clearing the day cache.
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                alertDialogBuilder.setTitle(getString(R.string.warning));
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                // set dialog message
                alertDialogBuilder
                        .setMessage(getString(R.string.server_comunication_error_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        getAllClasses(idGinasio);
                                    }
                                })
                        .setNegativeButton(getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // if this button is clicked, just close
                                        // the dialog box and do nothing
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
                idGinasioToReload = null;
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
                super.onPostProcessResponse(instance, response);
            }

        });

    }

    // Plain alert with a single Ok button that only closes it.
    private void showAlertDialogMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Create the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // Prompt for the notification's class: the positive label follows modoPreReserva. Both buttons
    // go to the found day and scroll to it; the positive one also reserves the class with no view
    // to re-enable. With no class found, both only close the dialog.
    private void showAlertDialogMessageReserve(String message, final ArrayList<ClassesItem> aux1, final ClassesItem aux2, final int pos, final int listItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(modoPreReserva == 1 ? R.string.list_pt_reservations_8 : R.string.list_pt_reservations_3, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (aux1 != null && aux2 != null) {
                    goToDay(pos, listItem);
                    makePreReserve(aux2, null);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (aux1 != null && aux2 != null) {
                    goToDay(pos, listItem);
                }
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Create the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // Returns true when item starts strictly inside the window of any class in items that has a
    // reservation (dataRegistoReserva not "null"): that class's start plus or minus item's
    // consecutive limit. Limit 60 with a 10:00:00 reservation gives 09:00 to 11:00, so 10:30:00
    // clashes and 11:00:00 does not; limit "0" never clashes.
    public boolean verificarPreReserva(ArrayList<ClassesItem> items, ClassesItem item) {
        boolean auxiliar = false;
        for (ClassesItem c : items) {
            if (!c.dataRegistoReserva.equals("null")) {
                SimpleDateFormat DATE_FORMAT_COMPLETE_HOUR = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat DATE_FORMAT_HOUR_MINUTS = new SimpleDateFormat("HH:mm");

                Date horaInicioAulaReservada = null;
                try {
                    horaInicioAulaReservada = DATE_FORMAT_COMPLETE_HOUR.parse(c.hora);
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
                Date horaInicioAula = null;
                try {
                    horaInicioAula = DATE_FORMAT_COMPLETE_HOUR.parse(item.hora);
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
                int valorLimiteMinutosPreReservaConsecutivasParaTras = Integer.parseInt(item.limiteMinutosPreReservasConsecutivas);
                valorLimiteMinutosPreReservaConsecutivasParaTras = valorLimiteMinutosPreReservaConsecutivasParaTras * (-1);
                Calendar calPreReservaConsecutivasFrente = Calendar.getInstance();
                calPreReservaConsecutivasFrente.setTime(horaInicioAulaReservada);
                calPreReservaConsecutivasFrente.add(Calendar.MINUTE, Integer.parseInt(item.limiteMinutosPreReservasConsecutivas));
                Date horaPreReservaConsecutivasFrente = calPreReservaConsecutivasFrente.getTime();

                Calendar calPreReservaConsecutivasAtras = Calendar.getInstance();
                calPreReservaConsecutivasAtras.setTime(horaInicioAulaReservada);
                calPreReservaConsecutivasAtras.add(Calendar.MINUTE, valorLimiteMinutosPreReservaConsecutivasParaTras);
                Date horaPreReservaConsecutivasAtras = calPreReservaConsecutivasAtras.getTime();
                assert horaInicioAula != null;
                if (horaInicioAula.before(horaPreReservaConsecutivasFrente) && horaInicioAula.after(horaPreReservaConsecutivasAtras)) {
                    // On a clash the class name, window bounds and the clashing start as HH:mm are
                    // stored for the caller, and the scan stops.
                    aulaPreReservada = c.nomeAtividade;
                    horaPreReservaConsecutivasFrenteMinutos = DATE_FORMAT_HOUR_MINUTS.format(horaPreReservaConsecutivasFrente);
                    horaPreReservaConsecutivasAtrasMinutos = DATE_FORMAT_HOUR_MINUTS.format(horaPreReservaConsecutivasAtras);
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                    try {
                        Date date = format.parse(c.hora);
                        horasAulaPreReserva = DATE_FORMAT_HOUR_MINUTS.format(date);
                    } catch (ParseException ex) {
                        horasAulaPreReserva = c.hora;
                        ex.printStackTrace();
                    }
                    auxiliar = true;
                    break;
                }
            }
            auxiliar = false;
        }
        return auxiliar;
    }

    // Sends a reservation or pre-reservation for item, per modoPreReserva. A non-2xx status starts
    // a token refresh replayed with code 3, keeping item and view. Otherwise the result code picks
    // the message shown.
    public void makePreReserve(final ClassesItem item, final View view) {
        if (modoPreReserva == 0) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.making_pre_reserve_progress_dialog_message));
        } else {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.making_reserve_progress_dialog_message));
        }

        JSONObject jsonParams = new JSONObject();
        StringEntity entity = null;
        try {
            jsonParams.put("fk_numSocio", numSocio);

            SimpleDateFormat DATE_FORMAT_AUX = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat DATE_FORMAT_AUX2 = new SimpleDateFormat("yyyy-MM-dd HH");
            // The class date is the day shown now, so position must still be the day the item came
            // from; the client time is sent only to the hour.
            jsonParams.put("data_atividade", DATE_FORMAT_AUX.format(datasDisponiveis.toArray()[position]));
            jsonParams.put("clientDateTime", DATE_FORMAT_AUX2.format(Calendar.getInstance().getTime()));
            jsonParams.put("idFuncionariosAtividadesGrupo", item.id_funcionariosAtividadesGrupo);

            entity = new StringEntity(jsonParams.toString(), Consts.UTF_8);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(getActivity(), Constants.BASE_URL, "apiGroupClasses.php?method=addPreReservationOfClientToActivityGroupClasses", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    final JSONObject jsonResponse = new JSONObject(stringResponse);
                    // Request rejected: refresh the access token and retry once it is ready
                    if (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymListClassesActivity.this);
                        requestToReload = 3;
                        itemToReload = item;
                        viewToReload = view;
                        AccessTokenUtilities accessTokenUtilities = (AccessTokenUtilities) mAccessTokenUtilities;
                        accessTokenUtilities.generateAccessToken(getActivity(), getContext(), progressDialog);

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);
                    // After any parsed response the progress dialog closes, the triggering view is
                    // re-enabled and the gym reloads, all before the outcome is shown; a server
                    // title and message win over local texts.
                    VirtualGymListClassesActivity.this.progressDialog.dismiss();
                    if (view != null) {
                        view.setEnabled(true);
                    }

                    getAllClasses(String.valueOf(idGinasio));

                    // Codes 0, 2, 3 and 4 each have their own local fallback text; 1 shows a
                    // success toast worded by modoPreReserva; any other code gets a generic
                    // failure text.
                    if (Integer.parseInt(json.getString("successAddPreReservationOfClientToActivityGroupClasses")) == 0) {
                        if (json.has("message") && json.has("title")) {
                            showAlertDialogMessage(json.getString("title"), json.getString("message"));
                        } else if (json.has("message")) {
                            showAlertDialogMessage(getString(R.string.group_classes_dialog_title), json.getString("message"));
                        } else {
                            showAlertDialogMessage(getString(R.string.pre_reserve_failure_dialog_title), getString(R.string.pre_reserve_failure_dialog_message1) + item.nomeAtividade + ".\n" + getString(R.string.pre_reserve_failure_dialog_message2));
                        }
                        adapter.notifyDataSetChanged();
                    } else if (Integer.parseInt(json.getString("successAddPreReservationOfClientToActivityGroupClasses")) == 2) {
                        if (json.has("message") && json.has("title")) {
                            showAlertDialogMessage(json.getString("title"), json.getString("message"));
                        } else if (json.has("message")) {
                            showAlertDialogMessage(getString(R.string.group_classes_dialog_title), json.getString("message"));
                        } else {
                            showAlertDialogMessage(getString(R.string.pre_reserve_failure_dialog_title), getString(R.string.pre_reserve_failure_dialog_message3) + item.nomeAtividade + ".");
                        }
                        adapter.notifyDataSetChanged();
                    } else if (Integer.parseInt(json.getString("successAddPreReservationOfClientToActivityGroupClasses")) == 3) {
                        if (json.has("message") && json.has("title")) {
                            showAlertDialogMessage(json.getString("title"), json.getString("message"));
                        } else if (json.has("message")) {
                            showAlertDialogMessage(getString(R.string.group_classes_dialog_title), json.getString("message"));
                        } else {
                            showAlertDialogMessage(getString(R.string.pre_reserve_failure_dialog_title), getString(R.string.pre_reserve_failure_dialog_message4) + item.nomeAtividade + ".\n\n" + getString(R.string.pre_reserve_failure_dialog_message5));
                        }
                        adapter.notifyDataSetChanged();
                    } else if (Integer.parseInt(json.getString("successAddPreReservationOfClientToActivityGroupClasses")) == 4) {
                        if (json.has("message") && json.has("title")) {
                            showAlertDialogMessage(json.getString("title"), json.getString("message"));
                        } else if (json.has("message")) {
                            showAlertDialogMessage(getString(R.string.group_classes_dialog_title), json.getString("message"));
                        } else {
                            showAlertDialogMessage(getString(R.string.pre_reserve_failure_dialog_title), getString(R.string.pre_reserve_failure_dialog_message6) + item.nomeAtividade + ".");
                        }
                        adapter.notifyDataSetChanged();
                    } else if (Integer.parseInt(json.getString("successAddPreReservationOfClientToActivityGroupClasses")) == 1) {
                        if (modoPreReserva == 0) {
                            Toast.makeText(getActivity().getBaseContext(), R.string.pre_reserve_sucess_toast, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity().getBaseContext(), R.string.reserve_sucess_toast, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (json.has("message") && json.has("title")) {
                            showAlertDialogMessage(json.getString("title"), json.getString("message"));
                        } else if (json.has("message")) {
                            showAlertDialogMessage(getString(R.string.group_classes_dialog_title), json.getString("message"));
                        } else {
                            showAlertDialogMessage(getString(R.string.pre_reserve_failure_dialog_title), getString(R.string.pre_reserve_failure_dialog_message7) + item.nomeAtividade + ".");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network failure: explains the error for this class, closes the progress dialog,
                // re-enables the view and redraws without reloading.
                String title = getString(R.string.warning), content = getString(R.string.pre_reserver_server_failure_message) + item.nomeAtividade + ".\n" + getString(R.string.pre_reserver_server_failure_message2);
                showAlertDialogMessage(title, content);
                VirtualGymListClassesActivity.this.progressDialog.dismiss();
                if (view != null) {
                    view.setEnabled(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    // Adds the member to the waiting list for item on the shown day. Success reloads the gym; a
    // refusal shows the server title and message; an unreadable response, or one lacking those
    // keys, shows the generic no-communication text. No token-refresh replay is set up here.
    public void addToWaitingList(final ArrayList<ClassesItem> items, final ClassesItem item) {

        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait));


        JSONObject jsonParams = new JSONObject();
        StringEntity entity = null;
        try {
            jsonParams.put("fk_numSocio", numSocio);
            SimpleDateFormat DATE_FORMAT_AUX = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat DATE_FORMAT_AUX2 = new SimpleDateFormat("yyyy-MM-dd HH");
            jsonParams.put("data_atividade", DATE_FORMAT_AUX.format(datasDisponiveis.toArray()[position]));
            jsonParams.put("clientDateTime", DATE_FORMAT_AUX2.format(Calendar.getInstance().getTime()));
            jsonParams.put("idFuncionariosAtividadesGrupo", item.id_funcionariosAtividadesGrupo);

            entity = new StringEntity(jsonParams.toString(), Consts.UTF_8);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(FacebookSdk.getApplicationContext(), Constants.BASE_URL, "apiGroupClasses.php?method=addClientToWaitingListOfGroupClass", entity, new AsyncHttpResponseHandler() {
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
                    if (Integer.parseInt(jsonResponse.getString("successAddClientToWaitingListOfGroupClass")) == 1) {
                        VirtualGymListClassesActivity.this.progressDialog.dismiss();
                        getAllClasses(String.valueOf(idGinasio));
                    } else {
                        showAlertDialogMessage(jsonResponse.getString("title"), jsonResponse.getString("message"));
                        VirtualGymListClassesActivity.this.progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    VirtualGymListClassesActivity.this.progressDialog.dismiss();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                VirtualGymListClassesActivity.this.progressDialog.dismiss();
            }
        });

    }


    // Removes the waiting-list entry idPreReservasListaEspera, with the same outcome handling as
    // addToWaitingList: reload on success, server text on refusal, generic text otherwise.
    public void removeFromWaitingList(final ArrayList<ClassesItem> items, final ClassesItem item) {

        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait));


        JSONObject jsonParams = new JSONObject();
        StringEntity entity = null;
        try {
            jsonParams.put("idPreReservasListaEspera", item.idPreReservasListaEspera);
            entity = new StringEntity(jsonParams.toString(), Consts.UTF_8);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(FacebookSdk.getApplicationContext(), Constants.BASE_URL, "apiGroupClasses.php?method=removeClientFromWaitingListOfGroupClass", entity, new AsyncHttpResponseHandler() {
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
                    if (Integer.parseInt(jsonResponse.getString("successRemoveClientFromWaitingListOfGroupClass")) == 1) {
                        VirtualGymListClassesActivity.this.progressDialog.dismiss();
                        getAllClasses(String.valueOf(idGinasio));
                    } else {
                        showAlertDialogMessage(jsonResponse.getString("title"), jsonResponse.getString("message"));
                        VirtualGymListClassesActivity.this.progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    VirtualGymListClassesActivity.this.progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                VirtualGymListClassesActivity.this.progressDialog.dismiss();
            }
        });

    }

    // Asks the server to unfavourite the class; a non-2xx status is replayed with code 4. On a 0
    // result or a network failure item.favoritos is set to "1" and the list redrawn, so the class
    // shows as a favourite; success changes nothing here.
    public void removeFromFav(final ClassesItem item) {

        JSONObject jsonParams = new JSONObject();
        StringEntity entity = null;
        try {
            jsonParams.put("fk_numSocio", numSocio);
            jsonParams.put("fk_idFuncionariosAtividadesGrupo", item.id_funcionariosAtividadesGrupo);

            entity = new StringEntity(jsonParams.toString(), Consts.UTF_8);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(getActivity(), Constants.BASE_URL, "apiGroupClasses.php?method=removeGroupClassFromFavorites", entity, new AsyncHttpResponseHandler() {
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
                    // Request rejected: refresh the access token and retry once it is ready
                    if (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymListClassesActivity.this);
                        requestToReload = 4;
                        itemToReload = item;
                        AccessTokenUtilities accessTokenUtilities = (AccessTokenUtilities) mAccessTokenUtilities;
                        accessTokenUtilities.generateAccessToken(getActivity(), getContext(), progressDialog);

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);
                    if (Integer.parseInt(json.getString("successRemoveGroupClassFromFavorites")) == 0) {
                        if (json.has("message")) {
                            showAlertDialogMessage(getString(R.string.group_classes_dialog_title), json.getString("message"));
                        } else {
                            showAlertDialogMessage(getString(R.string.failure_remove_favorites_dialog_title), getString(R.string.failure_remove_favorites_dialog_message1) + item.nomeAtividade + getString(R.string.failure_remove_favorites_dialog_message2) + "\n" + getString(R.string.failure_remove_favorites_dialog_message3));
                        }
                        item.favoritos = "1";
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showAlertDialogMessage(getString(R.string.failure_remove_favorites_dialog_title), getString(R.string.failure_remove_favorites_dialog_message1) + item.nomeAtividade + getString(R.string.failure_remove_favorites_dialog_message2) + "\n" + getString(R.string.failure_remove_favorites_dialog_message3));

                item.favoritos = "1";
                adapter.notifyDataSetChanged();

            }
        });

    }


    // Counterpart of removeFromFav, replayed with code 5; on a 0 result or a network failure
    // item.favoritos is set to "0" and the list redrawn.
    public void add2Fav(final ClassesItem item) {

        JSONObject jsonParams = new JSONObject();
        StringEntity entity = null;
        try {
            jsonParams.put("fk_numSocio", numSocio);
            jsonParams.put("fk_idFuncionariosAtividadesGrupo", item.id_funcionariosAtividadesGrupo);

            entity = new StringEntity(jsonParams.toString(), Consts.UTF_8);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(getActivity(), Constants.BASE_URL, "apiGroupClasses.php?method=addGroupClassToFavorites", entity, new AsyncHttpResponseHandler() {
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
                    // Request rejected: refresh the access token and retry once it is ready
                    if (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymListClassesActivity.this);
                        requestToReload = 5;
                        itemToReload = item;
                        AccessTokenUtilities accessTokenUtilities = (AccessTokenUtilities) mAccessTokenUtilities;
                        accessTokenUtilities.generateAccessToken(getActivity(), getContext(), progressDialog);

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                try {
                    JSONObject json = new JSONObject(stringResponse);
                    if (Integer.parseInt(json.getString("successAddGroupClassToFavorites")) == 0) {
                        if (json.has("message")) {
                            showAlertDialogMessage(getString(R.string.group_classes_dialog_title), json.getString("message"));
                        } else {
                            showAlertDialogMessage(getString(R.string.failure_adding_favorites_dialog_title), getString(R.string.failure_adding_favorites_dialog_message1) + item.nomeAtividade + getString(R.string.failure_adding_favorites_dialog_message2) + "\n" + getString(R.string.failure_adding_favorites_dialog_message3));
                        }
                        item.favoritos = "0";
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showAlertDialogMessage(getString(R.string.failure_adding_favorites_dialog_title), getString(R.string.failure_adding_favorites_dialog_message1) + item.nomeAtividade + getString(R.string.failure_adding_favorites_dialog_message2) + "\n" + getString(R.string.failure_adding_favorites_dialog_message3));
                item.favoritos = "0";
                adapter.notifyDataSetChanged();
            }
        });

    }


    // Opens the details screen with the class fields and the shown date. horario must contain a
    // '|', since the text after the first one becomes the horario extra: "X|18:30" sends "18:30".
    // A loaded bitmap goes along as PNG bytes at quality 100.
    public void startInfo(final ClassesItem item, final String horario) {
        Intent secondActivity = new Intent
                (getActivity().getApplicationContext(), VirtualGymDetailsGroupClasses_ClassesSector.class);

        secondActivity.putExtra("local", item.localAtividade);
        secondActivity.putExtra("duracao", item.duracao);
        secondActivity.putExtra("horario",horario.split("\\|")[1]);
        secondActivity.putExtra("nome", item.nomeAtividade);
        secondActivity.putExtra("nome_imagem", item.nome_imagem);
        secondActivity.putExtra("descricao_breve", item.descricao_breve);
        secondActivity.putExtra("code", item.code);
        secondActivity.putExtra("intensidadeAula", item.intensidadeAula);
        secondActivity.putExtra("gasto_calorico", item.gasto_calorico);
        secondActivity.putExtra("professor", item.professorResponsavel);
        secondActivity.putExtra("numProfessor", item.numFuncionario);
        secondActivity.putExtra("lotacaoTotal", item.lotacaoTotal);
        secondActivity.putExtra("totalReservas", item.totalReservas);
        secondActivity.putExtra("lotacaoTotalPreReservas", item.lotacaoTotalPreReservas);
        secondActivity.putExtra("totalPreReservas", item.totalPreReservas);
        SimpleDateFormat DATE_FORMAT_AUX = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy");
        Calendar aux = Calendar.getInstance();
        aux.setTime((Date) datasDisponiveis.toArray()[position]);
        aux.get(Calendar.DAY_OF_MONTH);
        secondActivity.putExtra("data", DATE_FORMAT_AUX.format((Date) datasDisponiveis.toArray()[position]));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (item.imagem != null) {
            item.imagem.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            secondActivity.putExtra("imagemBitMap", byteArray);
        }
        startActivity(secondActivity);
    }


    // Turns the favourites filter on and reapplies it to the current day; before the first load
    // there is no adapter and only the flag changes.
    public void startFavFilter() {
        favoritos = true;
        if (adapter != null) {
            adapter.filter(position, true, customAdapterFilter.choosenFilter);
        }
    }

    // Turns the favourites filter off and reapplies the filters to the current day.
    public void stopFavFilter() {
        favoritos = false;

        if (adapter != null) {
            adapter.filter(position, false, customAdapterFilter.choosenFilter);
        }
    }

    // Called by the token utility: 1 replays the parked request, using the argument fields set
    // when it was parked and clearing them; any other value logs the member out.
    @Override
    public void onTokenChange(Integer res) {
        if (res == 1) { //success and ready to reload the requests
            if (requestToReload != null) {
                if (requestToReload == 1) {
                    getAllGym();
                }
                if (requestToReload == 2 && idGinasioToReload != null) {
                    getAllClasses(idGinasioToReload);
                }
                if (requestToReload == 3 && itemToReload != null) {
                    makePreReserve(itemToReload, viewToReload);
                    viewToReload = null;
                    itemToReload = null;
                }
                if (requestToReload == 4 && itemToReload != null) {
                    removeFromFav(itemToReload);
                    itemToReload = null;
                }
                if (requestToReload == 5 && itemToReload != null) {
                    add2Fav(itemToReload);
                    itemToReload = null;
                }
            }
            requestToReload = null;
        } else {
            ((MainActivity) getActivity()).logout();
        }
    }

    // Builds a new filter strip over the current filterArrayList, with its first entry chosen; it
    // runs after every kept class response.
    public void configHorizontalFilter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        customAdapterFilter = new CustomHorizontalFilterAdapter(linearLayoutManager);
        listViewFilterCategories.setAdapter(customAdapterFilter);
        listViewFilterCategories.setLayoutManager(linearLayoutManager);
    }

    // Holds the row view and its label for one filter chip.
    class ViewHolderFilters extends RecyclerView.ViewHolder {
        View vi;
        TextView textViewDesc;

        public ViewHolderFilters(View itemView) {
            super(itemView);
            this.vi = itemView;
            textViewDesc = (TextView) vi.findViewById(R.id.textViewDesc);
        }
    }

    // Horizontal filter strip. filterItems is the list filterArrayList referred to when the strip
    // was built; later loads assign a new list to that field, so the strip shows its old entries
    // until configHorizontalFilter runs again.
    class CustomHorizontalFilterAdapter extends RecyclerView.Adapter<ViewHolderFilters> {

        ArrayList<Filter> filterItems;
        /**
         * Id of the highlighted entry; 0 is the first fixed entry, which matches choosenFilter at
         * construction.
         */
        int activeID = 0;
        Filter choosenFilter;
        LinearLayoutManager linearLayoutManager;

        public CustomHorizontalFilterAdapter(LinearLayoutManager linearLayoutManager) {
            this.linearLayoutManager = linearLayoutManager;
            filterItems = filterArrayList;
            choosenFilter = filterItems.get(0);
        }

        @Override
        public ViewHolderFilters onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.multimedia_horizontal_filter_item, viewGroup, false);
            ViewHolderFilters viewHolder = new ViewHolderFilters(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolderFilters viewHolder, final int position) {
            final Filter item = filterItems.get(position);
            viewHolder.textViewDesc.setText(item.descricao);

            if (item.id == activeID) {
                viewHolder.textViewDesc.setBackgroundResource(R.drawable.active_category_background);
                viewHolder.textViewDesc.setTypeface(null, Typeface.BOLD);
            } else {
                viewHolder.textViewDesc.setBackgroundResource(R.color.transparent_event);
                viewHolder.textViewDesc.setTypeface(null, Typeface.NORMAL);
            }
            viewHolder.textViewDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);

            viewHolder.vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // A tap on the active entry does nothing. Otherwise the entry is highlighted
                    // and the list refiltered using the fragment's day offset, since position here
                    // is the strip index; a tapped item at either visible edge is scrolled into
                    // view.
                    if (activeID != item.id) {
                        activeID = item.id;
                        choosenFilter = item;
                        notifyDataSetChanged();
                        adapter.filter(VirtualGymListClassesActivity.this.position, favoritos, customAdapterFilter.choosenFilter);
                        if (linearLayoutManager.findFirstVisibleItemPosition() == position) {
                            linearLayoutManager.scrollToPosition(position);
                        } else if (linearLayoutManager.findLastVisibleItemPosition() == position) {
                            linearLayoutManager.scrollToPositionWithOffset(position, 1);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return filterItems.size();
        }
    }

    // One strip entry: id identifies it within the strip, and idAux holds id_AtividadesGrupo for
    // activity entries and 0 for the three fixed ones.
    public static class Filter {

        public String descricao;
        public int id;
        public int idAux;

        Filter(int id, String descricao, int idAux) {
            this.id = id;
            this.descricao = descricao;
            this.idAux = idAux;
        }
    }

    // One holiday as received: dia is parsed as yyyy-MM-dd and the hours as HH:mm; an empty
    // horaAbertura marks a full closure.
    public class HolidaysItem {

        String diaFeriado;
        String descricaoFeriado;
        String horaAbertura;
        String horaEncerramento;

        HolidaysItem(String diaFeriado, String descricaoFeriado, String horaAbertura, String horaEncerramento) {
            this.diaFeriado = diaFeriado;
            this.descricaoFeriado = descricaoFeriado;
            this.horaAbertura = horaAbertura;
            this.horaEncerramento = horaEncerramento;
        }

        public String getDiaFeriado() {
            return diaFeriado;
        }

        public String getHoraAbertura() {
            return horaAbertura;
        }

        public String getHoraEncerramento() {
            return horaEncerramento;
        }
    }

    // One scheduled class; most values stay as the server's text, including the literal "null"
    // that verificarPreReserva checks in dataRegistoReserva.
    public class ClassesItem {
        public Integer fk_idReservasAtividadeGrupo;
        public Integer id_AtividadesGrupo;
        public String lotacaoTotalOnline;
        public Boolean showWaitingListButton;
        public ArrayList<String> liveLinks;
        public ArrayList<String> liveDescs;

        /**
         * showWaitingListButton starts true and both live-link lists start empty; the parser in
         * getAllClasses passes null for both bitmaps.
         */
        ClassesItem(String id_funcionariosAtividadesGrupo, String dia_semana, String hora, String localAtividade, String professorResponsavel, String nomeAtividade, String duracao, String nome_imagem, String gasto_calorico, String descricao_breve, String descricao_longa, String intensidadeAula, String code, String lotacaoTotalPreReservas, String data_atividade, String dataRegistoReserva, String totalPreReservas, String favoritos, String inicioPreReserva, String inicioReserva, String fimPreReserva, String numFuncionario, String lotacaoTotal, String dataBloqueioPreReservasMobile, String limiteMinutosPreReservasConsecutivas, Bitmap imagem, Bitmap imagemProf, Boolean canPreReservateGroupClassNow, String canPreReservateGroupClassNowMessage, Integer idPreReservasListaEspera, String totalReservas, String totalReservasOnline) {
            this.showWaitingListButton = true;
            this.liveLinks = new ArrayList<>();
            this.liveDescs = new ArrayList<>();
            this.id_funcionariosAtividadesGrupo = id_funcionariosAtividadesGrupo;
            this.dia_semana = dia_semana;
            this.hora = hora;
            this.localAtividade = localAtividade;
            this.professorResponsavel = professorResponsavel;
            this.nomeAtividade = nomeAtividade;
            this.duracao = duracao;
            this.nome_imagem = nome_imagem;
            this.gasto_calorico = gasto_calorico;
            this.descricao_breve = descricao_breve;
            this.descricao_longa = descricao_longa;
            this.intensidadeAula = intensidadeAula;
            this.code = code;
            this.lotacaoTotalPreReservas = lotacaoTotalPreReservas;
            this.data_atividade = data_atividade;
            this.dataRegistoReserva = dataRegistoReserva;
            this.totalPreReservas = totalPreReservas;
            this.favoritos = favoritos;
            this.inicioPreReserva = inicioPreReserva;
            this.inicioReserva = inicioReserva;
            this.fimPreReserva = fimPreReserva;
            this.numFuncionario = numFuncionario;
            this.lotacaoTotal = lotacaoTotal;
            this.dataBloqueioPreReservasMobile = dataBloqueioPreReservasMobile;
            this.limiteMinutosPreReservasConsecutivas = limiteMinutosPreReservasConsecutivas;
            this.imagem = imagem;
            this.imagemProf = imagemProf;
            this.canPreReservateGroupClassNow = canPreReservateGroupClassNow;
            this.canPreReservateGroupClassNowMessage = canPreReservateGroupClassNowMessage;
            this.idPreReservasListaEspera = idPreReservasListaEspera;
            this.totalReservas = totalReservas;
            this.totalReservasOnline = totalReservasOnline;
        }

        public String id_funcionariosAtividadesGrupo;
        public String dia_semana;
        public String hora;
        public String localAtividade;
        public String professorResponsavel;
        public String nomeAtividade;
        public String duracao;
        public String nome_imagem;
        String gasto_calorico;
        String descricao_breve;
        String descricao_longa;
        String intensidadeAula;
        public String code;
        public String lotacaoTotalPreReservas;
        public String data_atividade;
        public String dataRegistoReserva;
        public String totalPreReservas;
        public String favoritos;
        public String inicioPreReserva;
        public String inicioReserva;
        public String fimPreReserva;
        public String numFuncionario;
        public String lotacaoTotal;
        public String dataBloqueioPreReservasMobile;
        String limiteMinutosPreReservasConsecutivas;
        public Bitmap imagem;
        Bitmap imagemProf;
        public Boolean canPreReservateGroupClassNow;
        public String canPreReservateGroupClassNowMessage;
        public Integer idPreReservasListaEspera;
        public String totalReservas;
        public String totalReservasOnline;

        public void setDataRegistoReserva(String dataRegistoReserva) {
            this.dataRegistoReserva = dataRegistoReserva;
        }

        public void setImagem(Bitmap imagem) {
            this.imagem = imagem;
        }

        /**
         * Appends a description and its link at the same index of the two lists.
         */
        public void addLink(String desc, String link) {
            liveDescs.add(desc);
            liveLinks.add(link);
        }
    }
}
