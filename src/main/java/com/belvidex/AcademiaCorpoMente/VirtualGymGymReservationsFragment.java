/*
 * Shows a one-day calendar of gym time blocks for one reservation type, lets the member book or
 * cancel a slot, and shows a live occupancy bar for the selected gym. On first creation
 * getCalendarConfigurations fetches the gym list and labels. After that the week view's loader
 * asks for each day by a year-plus-day-of-year key: onLoad returns cached events from
 * eventsFiltered or, for days inside the visible window, calls getData, which builds events from
 * the member's reservations and the room blocks and then refreshes the view through filterEvents
 * and checkIfComplete. Tapping an event opens a dialog that calls addGenericReservation or
 * deleteReservation, and a success drops that day's cache. Every request whose body status falls
 * outside 200–299 records which call to replay in requestToReload and asks the token helper for a
 * new token; onTokenChange then replays that call or logs out.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alamkanak.weekview.CustomWeekViewGymReservations;
import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.Reservation;
import com.alamkanak.weekview.WeekViewEvent;
import com.alamkanak.weekview.WeekViewLoader;
import com.facebook.FacebookSdk;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.LayoutUtilities;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so that AccessTokenUtilities can call onTokenChange after a token
 * refresh. Caches, gym lists and configuration values are instance fields, so onCreateView reuses
 * them when only the view is rebuilt.
 */
public class VirtualGymGymReservationsFragment extends Fragment implements TokenObserver {

    /**
     * Single-day calendar view; it gets its events from mWeekViewLoader and its taps go to
     * mEventClickListener, both wired in configWeekView.
     */
    private CustomWeekViewGymReservations mWeekView;
    /**
     * Events built by getData, keyed by year followed by day-of-year without padding (year 2023,
     * day 7 gives "20237"); filterEvents copies each list into eventsFiltered, which is the map
     * the loader reads.
     */
    private HashMap<String, List<WeekViewEvent>> events;
    private HashMap<String, List<WeekViewEvent>> eventsFiltered;
    /**
     * Index shared by gymIds and gymDescs; every gym switch clears all caches so the next loads
     * use the new gym.
     */
    private int currentGymIndex = 0;
    /**
     * The member's pre-reservations and definitive reservations gathered by getData and used to
     * trim or drop overlapping room blocks. It is cleared only on a gym change, a refresh or a
     * successful add or delete, so it can hold entries from several loaded days.
     */
    private ArrayList<Reservation> ownReservations;

    /**
     * One dialog shared by every request: it is shown when a request starts and closed by the
     * handlers, by checkIfComplete, or inside the token helper it is handed to.
     */
    private ProgressDialog progressDialog;
    /**
     * Built in importAssets: Date gives the yyyy-MM-dd request day, Display the dd-MM-yyyy text in
     * dialogs, DataBase parses and writes server timestamps, Hour gives HH:mm.
     */
    SimpleDateFormat simpleDateFormatDate;
    SimpleDateFormat simpleDateFormatDateDisplay;
    SimpleDateFormat simpleDateFormatDataBase;
    SimpleDateFormat simpleDateFormatHour;
    private SharedPreferences prefs;
    /**
     * Last calendar passed to toWeekViewPeriodIndex; the previous and next buttons step from it,
     * and configWeekView returns to it after the view is rebuilt. It stays null until the loader
     * has run once.
     */
    Calendar currentDay;
    /**
     * First visible hour, recorded on each touch of the week view and restored by configWeekView.
     */
    public Double currentScroledHour;

    //IDENTIFIERS
    private int idTiposReserva = 0;
    /**
     * Zero here means the arguments have not been read yet; onCreateView reads them only in that
     * case.
     */
    private String descricaoTiposReserva = "";


    /**
     * Kept in step with gymDescs, entry for entry. Both stay null until the first configuration
     * fetch, and onCreateView uses that to choose between fetching and reusing.
     */
    private ArrayList<Integer> gymIds;
    private ArrayList<String> gymDescs;

    //LAYOUTS
    private ImageView previousButton;
    private ImageView nextButton;
    private TextView textViewGymAtual;
    private LinearLayout mainContent;
    private LinearLayout linearLayoutEmpty;
    private ImageView imageViewIcon;
    private TextView textViewDescricao;
    private ProgressBar progressBar;
    private ProgressBar progressBarAux;
    private RelativeLayout relativeLayoutLiveLotation;
    private ImageButton imageViewHideExpand;
    private TextView textViewLotation;
    private TextView textViewLastUpdate;
    private TextView textViewMaxLotation;
    private ImageView imageViewUpdate;
    private View viewCorrectLayout;
    private TextView textView0;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;


    //JSON
    String numSocio;
    JSONObject jsonResponse;


    //RIGHT MENU
    Button buttomGymName;

    /**
     * Last error text passed to showErrorLayout, shown again when it is called with null after the
     * view is rebuilt.
     */
    String savedMessage;

    /**
     * Per-day values that getData overwrites from each room-block response; inicioReserva and
     * fimReserva are minute offsets used by getMessage.
     */
    int maxLotation = 0;
    int inicioReserva = 0;
    int fimReserva = 0;
    int periodDuration = 0;
    /**
     * Default until setCalendarConfigurations reads the server value; onLoad allows days from
     * today up to today plus this count minus one.
     */
    int nDaysVisibleToClient = 7;

    private static final int TYPE_DAY_VIEW = 1;
    private static final int TYPE_THREE_DAY_VIEW = 2;
    private static final int TYPE_WEEK_VIEW = 3;
    private int mWeekViewType = TYPE_DAY_VIEW;

    /*Live Lotation*/
    Integer lotacaoTempoReal = null;
    Integer lotacaoMaximaTempoReal = null;
    Date lastUpdateDateDate = null;
    /**
     * Ratio threshold from the configuration: a rate below it counts as state 1, a rate from it up
     * to just under 1 counts as state 2, and anything else counts as state 3.
     */
    float calPercentage;
    /**
     * Legend labels for the four states, written into textView0..textView3.
     */
    String gym_reservation_state_0;
    String gym_reservation_state_1;
    String gym_reservation_state_2;
    String gym_reservation_state_3;
    /**
     * Flags from the live occupancy response: asPercentage 1 shows a percentage instead of the
     * count, and hideTotal 1 hides the maximum text.
     */
    int asPercentage = 0;
    int hideTotal = 0;
    /**
     * Read from the fragment arguments and copied onto the week view in configWeekView.
     */
    private int percentagem = 0;
    private int esconderLotacaoCinza = 0;
    /**
     * Bounds of the bookable window that getData rebuilds from the current time: start is now
     * minus limiteMinutosPreReservas minutes, end is now plus limiteHorasPreReservas hours. Blocks
     * starting outside the window get state -1.
     */
    Calendar preReservationStart;
    Calendar preReservationEnd;
    int limiteMinutosPreReservas = 60 * -1;
    int limiteHorasPreReservas = 72;
    /**
     * Until this is true, onLoad returns empty lists and requests nothing, because gymIds and the
     * thresholds are not ready.
     */
    boolean configsDone = false;

    //WEEK VIEW LOADER
    WeekViewLoader mWeekViewLoader = new WeekViewLoader() {
        @Override
        public double toWeekViewPeriodIndex(Calendar instance) {
            // Side effect: remembers the day the view is showing, for the navigation buttons and
            // for restoring the view.
            currentDay = instance;
            final int day = instance.get(Calendar.DAY_OF_YEAR);
            final int year = instance.get(Calendar.YEAR);
            return Integer.parseInt("" + year + day);
        }

        @Override
        public List<? extends WeekViewEvent> onLoad(int periodIndex) {
            String weekFilterStr = String.valueOf(periodIndex);
            // For 20237 the first four characters give year 2023, and removing "2023" from the
            // text leaves "7" as the day.
            int latestYear = Integer.parseInt(weekFilterStr.substring(0, 4));
            int latestWeek = Integer.parseInt(weekFilterStr.replace(String.valueOf(latestYear), ""));

            // Sets the default locale for the whole process, which the SimpleDateFormat instances
            // built without a locale then use.
            Locale.setDefault(new Locale("pt", "PT"));

            List<WeekViewEvent> eventsNew;

            if (configsDone) {
                // Same concatenated key format that getData uses when it stores events.
                Boolean hasData = eventsFiltered.containsKey(latestYear + "" + latestWeek);
                if (hasData) {
                    eventsNew = eventsFiltered.get(latestYear + "" + latestWeek);
                } else {
                    // An empty list is returned while a fetch is running; getData fills the cache
                    // later and refreshes the view through checkIfComplete.
                    eventsNew = new ArrayList<>();

                    // Load only if avaliable days
                    Calendar currentDay = Calendar.getInstance();
                    Calendar maxDay = Calendar.getInstance();
                    // With nDaysVisibleToClient 7, maxDay is today plus 6 days, so seven days
                    // including today can be loaded.
                    maxDay.add(Calendar.DAY_OF_MONTH, nDaysVisibleToClient - 1);

                    Calendar dayToLoad = Calendar.getInstance();
                    // Starts from now and replaces year and day-of-year, so the time of day
                    // matches the current one and only the date differs in the comparison.
                    dayToLoad.set(Calendar.YEAR, latestYear);
                    dayToLoad.set(Calendar.DAY_OF_YEAR, latestWeek);


                    // Days before today or after maxDay get no request and stay empty.
                    if (dayToLoad.before(currentDay) || dayToLoad.after(maxDay))
                        eventsNew=new ArrayList<>();
                    else
                        getData(latestYear, latestWeek);
                }
            } else
                eventsNew = new ArrayList<>();

            return eventsNew;
        }
    };

    /**
     * Running event id that goes up for each row read in getData and is never reset; the second
     * piece of a split block reuses the same id.
     */
    Integer idInt = 0;
    /**
     * Countdown used by checkIfComplete; the first call only lowers it from 2 to 1.
     */
    int n = 2;
    /**
     * Index of the chosen booking option, shared by idOpcoesReservaList, durationsList and
     * opcoesDuracaoList, which getData fills together row by row.
     */
    int choosenIndex = 0;
    private ArrayList<Integer> idOpcoesReservaList;
    private ArrayList<Integer> durationsList;
    private ArrayList<String> opcoesDuracaoList;

    //EVENT CLICK LISTENER
    CustomWeekViewGymReservations.EventClickListener mEventClickListener = new CustomWeekViewGymReservations.EventClickListener() {
        @Override
        public void onEventClick(final WeekViewEvent event, RectF eventRect) {
            // Set on each event in getData; its state picks the dialog.
            final Reservation r = event.getReservation();

            // Not clickable!
            if (r.state == 3 || r.state == -1)
                return;

            // Reset so that the first option applies when the spinner is hidden or left untouched.
            choosenIndex = 0;

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
            View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_spinner, null);

            mBuilder.setTitle(String.format(getString(R.string.reservation_fragment_5), descricaoTiposReserva));

            final Spinner mSpinner = (Spinner) mView.findViewById(R.id.spinner);
            final TextView textView = (TextView) mView.findViewById(R.id.textView);
            String confirmButtom = "";

            // Any state other than 0 is a free block, so the dialog offers the duration choices
            // and a booking button.
            if (r.state != 0) {
                textView.setVisibility(View.VISIBLE);
                mSpinner.setVisibility(View.VISIBLE);

                // With a single option the spinner is hidden and choosenIndex stays 0.
                if (opcoesDuracaoList.size() == 1) {
                    mSpinner.setVisibility(View.GONE);
                } else {
                    ArrayAdapter<String> myAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, opcoesDuracaoList);
                    myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSpinner.setAdapter(myAdapter);

                    mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            // Changing the option changes the end time, so the message is rebuilt
                            // with the new index.
                            choosenIndex = pos;
                            textView.setText(getMessage(r));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }

                // Message for the default option; with an empty durationsList getMessage returns
                // an empty string.
                textView.setText(getMessage(r));
                confirmButtom = getString(R.string.reservation_fragment_6);

            } else {
                // State 0 is the member's own reservation; there is nothing to choose, so the
                // dialog only describes it.
                textView.setVisibility(View.VISIBLE);
                mSpinner.setVisibility(View.GONE);
                textView.setText(getMessage(r));
                confirmButtom = getString(R.string.reservation_fragment_7);
            }

            // The positive button is added only for a cancellation or when booking options exist;
            // otherwise the dialog has only the negative button.
            if (r.state == 0 || !durationsList.isEmpty())
            mBuilder.setPositiveButton(confirmButtom, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The state is read again when the button is pressed: nonzero books with the
                    // chosen option, zero cancels.
                    if (r.state != 0) {
                        addGenericReservation(r);
                    } else {
                        deleteReservation(r);
                    }
                }
            });

            mBuilder.setNegativeButton(R.string.reservation_fragment_8, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            mBuilder.setView(mView);
            AlertDialog dialog = mBuilder.create();
            dialog.show();
        }
    };

    //LAST REQUEST TO SEND IF GT TOKEN IS SUCCESSFULL
    private Integer requestToReload = null;
    private Integer yearToReload = null;
    private Integer dayToReload = null;
    private Reservation reservationToReload = null;
    /**
     * Token helper singleton, fetched and registered with this observer each time a response
     * reports a status outside 200–299.
     */
    private Subject mAccessTokenUtilities;

    /**
     * Hides the bar and its texts but not relativeLayoutLiveLotation or its toggle button.
     */
    private void hideLiveLotation() {
        progressBar.setVisibility(View.GONE);
        progressBarAux.setVisibility(View.GONE);
        textViewLotation.setVisibility(View.GONE);
        textViewLastUpdate.setVisibility(View.GONE);
        textViewMaxLotation.setVisibility(View.GONE);
        imageViewUpdate.setVisibility(View.GONE);
    }

    /**
     * Makes the panel visible again; the maximum text stays hidden when hideTotal is 1.
     */
    private void showLiveLotation() {
        progressBar.setVisibility(View.VISIBLE);
        progressBarAux.setVisibility(View.VISIBLE);
        textViewLotation.setVisibility(View.VISIBLE);
        textViewLastUpdate.setVisibility(View.VISIBLE);
        if (hideTotal == 1)
            textViewMaxLotation.setVisibility(View.GONE);
        else
            textViewMaxLotation.setVisibility(View.VISIBLE);
        imageViewUpdate.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the calendar with the empty-state layout. A null message reuses savedMessage, and
     * if that is also null the existing text is left as it is.
     */
    private void showErrorLayout(String message) {
        mainContent.setVisibility(View.GONE);
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        imageViewIcon.setImageResource(R.drawable.no_regist);
        if (message != null) {
            textViewDescricao.setText(message);
            savedMessage = message;
        } else if (savedMessage != null) {
            textViewDescricao.setText(savedMessage);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void importAssets(View rootView) {

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.reservation_fragment_1));

        previousButton = (ImageView) rootView.findViewById(R.id.previousButton);
        nextButton = (ImageView) rootView.findViewById(R.id.nextButton);

        mWeekView = (CustomWeekViewGymReservations) rootView.findViewById(R.id.weekView);

        textView0 = (TextView) rootView.findViewById(R.id.textView0);
        textView1 = (TextView) rootView.findViewById(R.id.textView1);
        textView2 = (TextView) rootView.findViewById(R.id.textView2);
        textView3 = (TextView) rootView.findViewById(R.id.textView3);

        relativeLayoutLiveLotation = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutLiveLotation);
        imageViewHideExpand = (ImageButton) rootView.findViewById(R.id.imageViewHideExpand);
        textViewLotation = (TextView) rootView.findViewById(R.id.textViewLotation);
        textViewLastUpdate = (TextView) rootView.findViewById(R.id.textViewLastUpdate);
        textViewMaxLotation = (TextView) rootView.findViewById(R.id.textViewMaxLotation);
        textViewGymAtual = (TextView) rootView.findViewById(R.id.textViewGymAtual);
        LayoutUtilities.setLeftDrawable(FacebookSdk.getApplicationContext(), textViewGymAtual, R.drawable.location_square, 50);
        imageViewUpdate = (ImageView) rootView.findViewById(R.id.imageViewUpdate);
        viewCorrectLayout = rootView.findViewById(R.id.viewCorrectLayout);

        // Same preferences file that holds numSocio, accessToken and lastOpenReservesGym.
        prefs = getContext().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        simpleDateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormatDateDisplay = new SimpleDateFormat("dd-MM-yyyy");
        simpleDateFormatDataBase = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormatHour = new SimpleDateFormat("HH:mm");

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBarAux = (ProgressBar) rootView.findViewById(R.id.progressBarAux);

        // Toggles the live occupancy panel and swaps the arrow icon to match.
        imageViewHideExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relativeLayoutLiveLotation.getVisibility() == View.GONE) {
                    relativeLayoutLiveLotation.setVisibility(View.VISIBLE);
                    imageViewHideExpand.setImageResource(R.drawable.icon_arrow_up);
                } else {
                    relativeLayoutLiveLotation.setVisibility(View.GONE);
                    imageViewHideExpand.setImageResource(R.drawable.icon_arrow_down);
                }
            }
        });

        /* GENERIC */
        mainContent = (LinearLayout) rootView.findViewById(R.id.mainContent);
        linearLayoutEmpty = (LinearLayout) rootView.findViewById(R.id.linearLayoutEmpty);
        imageViewIcon = (ImageView) rootView.findViewById(R.id.imageViewIcon);
        textViewDescricao = (TextView) rootView.findViewById(R.id.textViewDescricao);

        // Moves one day back from currentDay; the same pattern moves forward below. Both rely on
        // the loader having set currentDay first.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar aux = Calendar.getInstance();
                aux.setTime(currentDay.getTime());
                aux.add(Calendar.DAY_OF_MONTH, -1);
                mWeekView.goToDate(aux);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar aux = Calendar.getInstance();
                aux.setTime(currentDay.getTime());
                aux.add(Calendar.DAY_OF_MONTH, +1);
                mWeekView.goToDate(aux);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gym_reservation_layout, container, false);

        //GET ID TIPO RESERVA FROM BUNDLE
        if (idTiposReserva == 0) {
            idTiposReserva = getArguments().getInt("idTiposReserva");
            descricaoTiposReserva = getArguments().getString("descricaoTiposReserva");
            percentagem = getArguments().getInt("percentagem");
            esconderLotacaoCinza = getArguments().getInt("esconderLotacaoCinza");
        }

        //ASSETS
        if (events == null || eventsFiltered == null || ownReservations == null || idOpcoesReservaList == null) {
            events = new HashMap<String, List<WeekViewEvent>>();
            eventsFiltered = new HashMap<String, List<WeekViewEvent>>();
            ownReservations = new ArrayList<>();
            idOpcoesReservaList = new ArrayList<>();
            durationsList = new ArrayList<>();
            opcoesDuracaoList = new ArrayList<>();
        }
        importAssets(rootView);
        numSocio = prefs.getString("numSocio", "");
        setHasOptionsMenu(true);


        // Both lists null means no configuration has been fetched yet; getCalendarConfigurations
        // creates them at once and fills them when the response arrives.
        if (gymIds == null && gymDescs == null) {
            getCalendarConfigurations();

        } else if (gymIds.size() != 0) {
            try {
                // Reapplies labels and thresholds from the jsonResponse stored by the earlier
                // fetch; a missing key only logs the exception.
                setCalendarConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
            }

            configsDone = true;
            //CHOOSES LAST GYM VISITED AS DEFAULT
            if (gymIds.get(currentGymIndex) != prefs.getInt("lastOpenReservesGym", 0)) {
                for (int i = 0; i < gymIds.size(); i++) {
                    if (gymIds.get(i) == prefs.getInt("lastOpenReservesGym", 0)) {
                        currentGymIndex = i;
                        textViewGymAtual.setText(gymDescs.get(currentGymIndex));
                        prefs.edit().putInt("lastOpenReservesGym", gymIds.get(currentGymIndex)).apply();
                        events.clear();
                        eventsFiltered.clear();
                        idOpcoesReservaList.clear();
                        durationsList.clear();
                        opcoesDuracaoList.clear();
                        ownReservations.clear();
                        mWeekView.notifyDatasetChanged();
                        break;
                    }
                }
            }
        } else {
            // An earlier fetch returned no gyms, so the last error message is shown again.
            showErrorLayout(null);
            configsDone = true;
        }
        // Runs on both paths so the loader, listeners and scroll position are attached even while
        // the configuration is still loading.
        configWeekView();

        if (events != null && eventsFiltered != null && ownReservations != null && idOpcoesReservaList != null) {
            // Redraws the live panel from the last fetched figures, or hides it when none are
            // held.
            setUpLiveLotations();
        }

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The gym chooser item is visible only with more than one gym; getCalendarConfigurations
        // calls invalidateOptionsMenu so this runs again after the list arrives.
        inflater.inflate(R.menu.gym_reservations_menu, menu);
        MenuItem mnuItem = menu.findItem(R.id.calendartype_filter);
        mnuItem.setVisible(gymIds.size() > 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Lists gymDescs in order, so the selected position is also the index into gymIds.
        if (id == R.id.calendartype_filter) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder
                    .setTitle(getString(R.string.choose_gym_label) + getString(R.string.choose_gym_label_2))
                    .setItems(gymDescs.toArray(new CharSequence[gymDescs.size()]), new DialogInterface.OnClickListener() {
                        @SuppressLint("SetTextI18n")
                        public void onClick(DialogInterface dialog, int which) {
                            currentGymIndex = which;
                            textViewGymAtual.setText(gymDescs.get(currentGymIndex));
                            // Remembers the chosen gym for later visits, then clears all caches so
                            // the view loads the new gym's days.
                            prefs.edit().putInt("lastOpenReservesGym", gymIds.get(currentGymIndex)).apply();
                            events.clear();
                            eventsFiltered.clear();
                            idOpcoesReservaList.clear();
                            durationsList.clear();
                            opcoesDuracaoList.clear();
                            ownReservations.clear();
                            mWeekView.notifyDatasetChanged();
                        }
                    });
            builder.create().show();
            return true;
        }
        if (id == R.id.refresh) {
            // Refresh clears the same caches, including the booking options, which getData reloads
            // only when idOpcoesReservaList is empty.
            events.clear();
            eventsFiltered.clear();
            idOpcoesReservaList.clear();
            durationsList.clear();
            opcoesDuracaoList.clear();
            ownReservations.clear();
            mWeekView.notifyDatasetChanged();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    //RETRIEVES DATA FROM DB
    public void getCalendarConfigurations() {
        progressDialog.show();
        // New lists are created before the request, so gymIds is no longer null while the request
        // is pending.
        gymIds = new ArrayList<>();
        gymDescs = new ArrayList<>();

        RequestParams params = new RequestParams();
        params.put("numSocio", prefs.getString("numSocio", ""));
        params.put("idTiposReserva", idTiposReserva);
        // Token stored in prefs, or the given default when none is stored; every request in this
        // class sets it the same way.
        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("apiCalendarAndSchedule.php?method=getAllCalendarConfigurationsForClientApp", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                //GET ERROR STATUS
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    if (jsonResponse.has("status")) {
                        // A body status outside 200–299 is handled as an expired token: the call
                        // is marked for replay and the open progress dialog is passed to the
                        // helper instead of being dismissed here.
                        if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymGymReservationsFragment.this);
                            requestToReload = 1;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // A missing success key throws, which ends in the error layout below.
                    Integer res = jsonResponse.getInt("successGetAllCalendarConfigurationsForClientApp");
                    if (res == 1) {

                        JSONArray allGyms = new JSONArray();
                        if (jsonResponse.has("allGyms"))
                            allGyms = jsonResponse.getJSONArray("allGyms");
                        for (int i = 0; i < allGyms.length(); i++) {
                            JSONObject row = allGyms.getJSONObject(i);
                            gymIds.add(row.getInt("idGinasio"));
                            gymDescs.add(row.getString("descricao"));
                            // Remembers the index of the gym matching the last opened one; with no
                            // match the index keeps its current value.
                            if (row.getInt("idGinasio") == prefs.getInt("lastOpenReservesGym", 0))
                                currentGymIndex = i;
                        }

                        getActivity().invalidateOptionsMenu();

                        // Stored on the field so that setCalendarConfigurations can read it again
                        // after a view rebuild.
                        VirtualGymGymReservationsFragment.this.jsonResponse = jsonResponse;
                        setCalendarConfigurations();
                        // Setting configsDone before notifyDatasetChanged lets the loader's next
                        // onLoad requests reach getData.
                        configsDone = true;
                        mWeekView.notifyDatasetChanged();
                    } else {
                        String title = jsonResponse.getString("title");
                        String message = jsonResponse.getString("message");
                        // The server's message goes into the empty-state layout and is saved for
                        // rebuilds.
                        showErrorLayout(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorLayout(getString(R.string.no_comunication_message));
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showErrorLayout(getString(R.string.no_comunication_message));
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Reads labels, the visible-day count and calPercentage from the stored configuration
     * response. A missing key throws and stops the remaining assignments.
     */
    public void setCalendarConfigurations() throws JSONException {
        nDaysVisibleToClient = jsonResponse.getInt("nDaysVisibleToClient");
        gym_reservation_state_0 = jsonResponse.getString("myReservesLabel");
        gym_reservation_state_1 = jsonResponse.getString("lowLabel");
        gym_reservation_state_2 = jsonResponse.getString("mediumLabel");
        gym_reservation_state_3 = jsonResponse.getString("highLabel");

        textView0.setText(gym_reservation_state_0);
        textView1.setText(gym_reservation_state_1);
        textView2.setText(gym_reservation_state_2);
        textView3.setText(gym_reservation_state_3);

        // calPercentage arrives as a string and is parsed as a float ratio.
        calPercentage = Float.parseFloat(jsonResponse.getString("calPercentage"));
        // The manual update button is wired only here, so it does nothing until the configuration
        // has loaded.
        imageViewUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLiveLotations();
            }
        });

        if (!gymDescs.isEmpty())
            textViewGymAtual.setText(gymDescs.get(currentGymIndex));
    }

    /**
     * Fetches live occupancy for the selected gym; any failure or a success flag other than 1
     * hides the panel.
     */
    public void updateLiveLotations() {
        if (gymIds.size() != 0) {
            progressDialog.show();
            RequestParams params = new RequestParams();
            params.put("fk_idGinasio", gymIds.get(currentGymIndex));
            RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

            RestClient.get("apiCalendarAndSchedule.php?method=getLiveGymLotation", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // The dialog is closed first, before the token check, unlike the other
                    // handlers.
                    progressDialog.dismiss();

                    //GET ERROR STATUS
                    String stringResponse = "";
                    try {
                        stringResponse = new String(response, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonResponse = new JSONObject(stringResponse);
                        if (jsonResponse.has("status")) {
                            if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
                                mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                mAccessTokenUtilities.registerObserver(VirtualGymGymReservationsFragment.this);
                                requestToReload = 2;
                                ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    try {
                        JSONObject jsonResponse = new JSONObject(stringResponse);
                        Integer res = jsonResponse.getInt("successGetLiveGymLotation");
                        // An empty JSONObject makes setUpLiveLotations hide the panel, because the
                        // keys it requires are missing.
                        if (res == 1)
                            setUpLiveLotations(jsonResponse, true);
                        else
                            setUpLiveLotations(new JSONObject(), false);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            setUpLiveLotations(new JSONObject(), false);
                        } catch (JSONException f) {
                            f.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    progressDialog.dismiss();
                    try {
                        setUpLiveLotations(new JSONObject(), false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void configWeekView() {

        mWeekView.setWeekViewLoader(mWeekViewLoader);
        mWeekView.setOnEventClickListener(mEventClickListener);

        int nDays=1;
        mWeekView.setNumberOfVisibleDays(nDays);
        mWeekView.percentagem = percentagem;
        mWeekView.esconderLotacaoCinza = esconderLotacaoCinza;
        // Converts dp and sp to pixels, for example 8dp at a density of 2 gives 16 pixels.
        mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        Date date = new Date();
        // Local hour of the current time, used as the first scroll position when nothing was
        // saved.
        Double hour = (double) date.getHours();


        // After a rebuild the view goes back to the day that was last loaded.
        if (currentDay != null)
            mWeekView.goToDate(currentDay);

        if (currentScroledHour == null)
            mWeekView.goToHour(hour);
        else
            mWeekView.goToHour(currentScroledHour);


        mWeekView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                currentScroledHour = mWeekView.getFirstVisibleHour();
                // Returning false lets the week view still handle the touch for scrolling and
                // clicks.
                return false;
            }
        });


        setupDateTimeInterpreter(false, nDays);

        RelativeLayout.LayoutParams viewCorrectLayoutParams = (RelativeLayout.LayoutParams) viewCorrectLayout.getLayoutParams();
        // Makes the spacer as tall as the week view's header text.
        viewCorrectLayoutParams.height = mWeekView.getHeaderTextHeight();
        viewCorrectLayout.requestLayout();

    }

    /**
     * Formats the day header and the hour labels; with nDays 1 it shows the full weekday and a
     * long date.
     */
    private void setupDateTimeInterpreter(final boolean shortDate, final int nDays) {
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                String weekday;
                SimpleDateFormat format;
                // Sets the process-wide default locale again, because the formats below have no
                // explicit locale.
                Locale.setDefault(new Locale("pt", "PT"));
                if (nDays == 1) {
                    // One day gives the weekday name with a comma, then the day, the month name
                    // and the year, joined by the literal 'de'; several days give a short weekday
                    // and day/month.
                    SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("EEEE','");
                    weekday = weekdayNameFormat.format(date.getTime());
                    format = new SimpleDateFormat(" dd 'de' MMMM 'de' yyyy");
                } else {
                    SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("EEE,");
                    weekday = weekdayNameFormat.format(date.getTime());
                    format = new SimpleDateFormat(" d/M");
                }

                // shortDate keeps only the first letter of the weekday.
                if (shortDate)
                    weekday = String.valueOf(weekday.charAt(0));
                return weekday + format.format(date.getTime());
            }

            @Override
            public String interpretTime(int hour) {
                // Pads hours up to 9 with a zero, so 9 gives "09:00" and 14 gives "14:00".
                return hour <= 9 ? "0" + hour + ":00" : hour + ":00";
            }
        });
    }

    /**
     * Loads one day's reservations and room blocks for the selected gym, builds the week view
     * events and stores them under the day's year-plus-day key.
     */
    public void getData(final int year, final int day) {

        if (gymIds.size() != 0) {
            // Any existing lists for this day are emptied in place before the request, so the view
            // shows nothing for it until the response arrives.
            String id = "" + year + day;
            if (events.containsKey(id))
                events.get(id).clear();
            if (eventsFiltered.containsKey(id))
                eventsFiltered.get(id).clear();

            //Parses time based on database style
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


            // Builds the requested date from today with day-of-year and year replaced; only the
            // yyyy-MM-dd part is sent.
            Calendar c = GregorianCalendar.getInstance();
            c.set(Calendar.DAY_OF_YEAR, day);
            c.set(Calendar.YEAR, year);
            String firstDayOfWeek = simpleDateFormatDate.format(c.getTime());

            progressDialog.show();
            RequestParams params = new RequestParams();
            params.put("fk_idGinasio", gymIds.get(currentGymIndex));
            params.put("numSocio", prefs.getString("numSocio", ""));
            // The start and end dates sent are the same day, so one request covers one day.
            params.put("dataInicio", firstDayOfWeek);
            params.put("dataFim", firstDayOfWeek);
            params.put("dataFim", firstDayOfWeek);
            params.put("fk_idTiposReserva", idTiposReserva);
            RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

            RestClient.get("apiCalendarAndSchedule.php?method=getRoomBlocksToClientApp", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    //GET ERROR STATUS
                    String stringResponse = "";
                    try {
                        stringResponse = new String(response, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonResponse = new JSONObject(stringResponse);
                        if (jsonResponse.has("status")) {
                            if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
                                mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                mAccessTokenUtilities.registerObserver(VirtualGymGymReservationsFragment.this);
                                // The year and day are saved so onTokenChange can call getData
                                // again with the same day.
                                requestToReload = 3;
                                yearToReload = year;
                                dayToReload = day;
                                ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    try {
                        JSONObject jsonResponse = new JSONObject(stringResponse);
                        Integer res = jsonResponse.getInt("successGetRoomBlocks");

                        if (res == 1) {
                            // Configuration values for this gym and type that getMessage, the
                            // conflict loop and the state colours use.
                            maxLotation = jsonResponse.getInt("maxLotation");
                            inicioReserva = jsonResponse.getInt("inicioReserva");
                            fimReserva = jsonResponse.getInt("fimReserva");
                            periodDuration = jsonResponse.getInt("periodDuration");
                            limiteMinutosPreReservas = jsonResponse.getInt("limiteMinutosPreReservas");
                            preReservationStart = Calendar.getInstance();
                            // The window starts limiteMinutosPreReservas minutes before now, so a
                            // value of 60 puts it one hour back; it ends limiteHorasPreReservas
                            // hours after now, for example 72 hours ahead.
                            preReservationStart.add(Calendar.MINUTE, -limiteMinutosPreReservas);
                            limiteHorasPreReservas = jsonResponse.getInt("limiteHorasPreReservas");
                            preReservationEnd = Calendar.getInstance();
                            preReservationEnd.add(Calendar.HOUR, limiteHorasPreReservas);

                            // The same response carries live occupancy fields, so the panel is
                            // refreshed with each day load.
                            setUpLiveLotations(jsonResponse, true);

                            // Booking options are loaded only while the list is empty, so they
                            // load once after each cache clear; the three lists are filled
                            // together so one index fits all of them.
                            if (idOpcoesReservaList.size() == 0) {
                                JSONArray opcoesReserva = new JSONArray();
                                if (jsonResponse.has("opcoesReserva"))
                                    opcoesReserva = jsonResponse.getJSONArray("opcoesReserva");
                                for (int i = 0; i < opcoesReserva.length(); i++) {
                                    JSONObject row = opcoesReserva.getJSONObject(i);
                                    idOpcoesReservaList.add(row.getInt("idOpcoesReserva"));
                                    durationsList.add(row.getInt("parametroValidacao"));
                                    opcoesDuracaoList.add(row.getString("descricao"));
                                }
                            }


                            ArrayList<WeekViewEvent> event = new ArrayList<WeekViewEvent>();
                            JSONArray clientPreReservations = new JSONArray();
                            if (jsonResponse.has("clientPreReservations"))
                                clientPreReservations = jsonResponse.getJSONArray("clientPreReservations");
                            // Pre-reservations come first so that ownReservations already holds
                            // them when room blocks are checked for overlaps.
                            for (int i = 0; i < clientPreReservations.length(); i++) {
                                JSONObject row = clientPreReservations.getJSONObject(i);
                                Date start = null;
                                Date end = null;

                                idInt++;
                                //CLIENT RESERVATION DATA
                                Integer id = row.getInt("id");
                                Integer totalReservations = 0;

                                try {
                                    start = dateFormat.parse(row.getString("data_reserva"));
                                    end = dateFormat.parse(row.getString("dataFimReserva"));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                int state = 0;
                                int rColor = R.color.gym_reservation_state_0;

                                // Rows whose dates fail to parse are skipped, but idInt has
                                // already gone up.
                                if (start != null && end != null) {
                                    // Length in minutes, used as the label: 10:00 to 10:45 gives
                                    // 45, shown as 45'.
                                    int diffMinutes = (int) ((end.getTime() - start.getTime()) / 60000);

                                    Calendar calStart = new GregorianCalendar();
                                    calStart.setTime(start);
                                    Calendar calEnd = new GregorianCalendar();
                                    calEnd.setTime(end);

                                    // Pre-reservations use periodDuration as their duration and
                                    // are marked not definitive, which later makes
                                    // deleteReservation send modoReserva 1.
                                    Reservation reservation = new Reservation(calStart, calEnd, periodDuration, totalReservations, maxLotation, state);
                                    reservation.definitive = false;
                                    reservation.id = id;
                                    ownReservations.add(reservation);

                                    final WeekViewEvent mWeekViewEvent = new WeekViewEvent(idInt, "" + diffMinutes + "'", calStart, calEnd);
                                    mWeekViewEvent.setReservation(reservation);
                                    mWeekViewEvent.setColor(ContextCompat.getColor(getContext(), rColor));
                                    event.add(mWeekViewEvent);
                                }
                            }

                            //FOREACH RESERVATION CREATE EVENT
                            JSONArray clientReservations = new JSONArray();
                            if (jsonResponse.has("clientReservations"))
                                clientReservations = jsonResponse.getJSONArray("clientReservations");
                            // Definitive reservations are built the same way but with their own
                            // length in minutes as the duration and definitive set true.
                            for (int i = 0; i < clientReservations.length(); i++) {
                                JSONObject row = clientReservations.getJSONObject(i);
                                Date start = null;
                                Date end = null;

                                idInt++;
                                //CLIENT RESERVATION DATA
                                Integer id = row.getInt("id");
                                Integer totalReservations = 0;

                                try {
                                    start = dateFormat.parse(row.getString("data_reserva"));
                                    end = dateFormat.parse(row.getString("dataFimReserva"));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                int state = 0;
                                int rColor = R.color.gym_reservation_state_0;

                                if (start != null && end != null) {
                                    int diffMinutes = (int) ((end.getTime() - start.getTime()) / 60000);

                                    Calendar calStart = new GregorianCalendar();
                                    calStart.setTime(start);
                                    Calendar calEnd = new GregorianCalendar();
                                    calEnd.setTime(end);

                                    Reservation reservation = new Reservation(calStart, calEnd, diffMinutes, totalReservations, maxLotation, state);
                                    reservation.definitive = true;
                                    reservation.id = id;
                                    ownReservations.add(reservation);

                                    final WeekViewEvent mWeekViewEvent = new WeekViewEvent(idInt, "" + diffMinutes + "'", calStart, calEnd);
                                    mWeekViewEvent.setReservation(reservation);
                                    mWeekViewEvent.setColor(ContextCompat.getColor(getContext(), rColor));
                                    event.add(mWeekViewEvent);
                                }
                            }


                            //FOREACH ROOM BLOCK CREATE EVENT
                            JSONArray getRoomBlocks = new JSONArray();
                            if (jsonResponse.has("getRoomBlocks"))
                                getRoomBlocks = jsonResponse.getJSONArray("getRoomBlocks");
                            // Room blocks become the bookable events; each is checked against
                            // ownReservations, and can be kept, trimmed, split or dropped.
                            for (int i = 0; i < getRoomBlocks.length(); i++) {
                                JSONObject row = getRoomBlocks.getJSONObject(i);
                                Date start = null;
                                Date end = null;

                                // Falls back to maxLotation when the row has no readable
                                // lotacaoTotalBloco.
                                int lotacaoTotalBloco = maxLotation;
                                try {
                                    lotacaoTotalBloco = row.getInt("lotacaoTotalBloco");
                                } catch (Exception e) {
                                    //NOTHING
                                }
                                idInt++;
                                Integer totalReservations = row.getInt("totalReservations");

                                try {
                                    start = dateFormat.parse(row.getString("start"));
                                    end = dateFormat.parse(row.getString("end"));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                if (start != null && end != null) {
                                    Calendar calStart = new GregorianCalendar();
                                    calStart.setTime(start);
                                    Calendar calEnd = new GregorianCalendar();
                                    calEnd.setTime(end);
                                    // Set only when a reservation sits strictly inside the block,
                                    // so the block is split into a part before it and a part after
                                    // it.
                                    Calendar calStart2 = null;
                                    Calendar calEnd2 = null;

                                    //PROCURAR CONFLITOS COM SOCIO RESERVATIONS
                                    boolean add = true;
                                    // Each reservation is compared with the block's original start
                                    // and end, not with the trimmed calStart and calEnd, so each
                                    // test sees the full block.
                                    for (Reservation r : ownReservations) {
                                        // A block with exactly the same times as a reservation is
                                        // not added.
                                        if (start.equals(r.start.getTime()) && end.equals(r.end.getTime())) {
                                            add = false;
                                        } else if (end.after(r.end.getTime()) && start.equals(r.start.getTime()) ||
                                                (end.after(r.end.getTime()) && (start.before(r.end.getTime()) && start.after(r.start.getTime())))) {
                                            calStart.setTime(r.end.getTime());
                                        } else if (start.before(r.start.getTime()) && end.equals(r.end.getTime()) ||
                                                (start.before(r.start.getTime()) && (end.before(r.end.getTime()) && end.after(r.start.getTime())))) {
                                            calEnd.setTime(r.start.getTime());
                                        } else if (start.before(r.start.getTime()) && end.after(r.end.getTime())) {
                                            calStart2 = new GregorianCalendar();
                                            calStart2.setTime(start);
                                            calEnd2 = new GregorianCalendar();
                                            calEnd2.setTime(end);
                                            calEnd.setTime(r.start.getTime());
                                            calStart2.setTime(r.end.getTime());
                                        } else if (start.equals(r.start.getTime()) || end.equals(r.end.getTime()) ||
                                                (start.after(r.start.getTime()) && start.before(r.end.getTime())) ||
                                                (end.after(r.start.getTime()) && end.before(r.end.getTime()))) {
                                            add = false;
                                        }
                                    }
                                    if (add) {
                                        // Float division: 6 of 20 gives 0.3. A capacity of 0 gives
                                        // an infinite or NaN rate, which fails both tests below
                                        // and ends as state 3.
                                        float ocupationRate = (float) totalReservations / lotacaoTotalBloco;
                                        int state;
                                        int rColor;

                                        // With calPercentage 0.5: 0.3 gives state 1, 0.75 gives
                                        // state 2, and 1.0 or more gives state 3, which the click
                                        // listener ignores.
                                        if (ocupationRate >= 0 && ocupationRate < calPercentage) {
                                            state = 1;
                                            rColor = R.color.gym_reservation_state_1;
                                        } else if (ocupationRate >= calPercentage && ocupationRate < 1) {
                                            state = 2;
                                            rColor = R.color.gym_reservation_state_2;
                                        } else {
                                            state = 3;
                                            rColor = R.color.gym_reservation_state_3;
                                        }
                                        Reservation reservation = new Reservation(calStart, calEnd, periodDuration, totalReservations, lotacaoTotalBloco, state);

                                        // Blocks get an empty title; the colour shows the state.
                                        final WeekViewEvent mWeekViewEvent = new WeekViewEvent(idInt, "", calStart, calEnd);
                                        mWeekViewEvent.setReservation(reservation);
                                        mWeekViewEvent.setColor(ContextCompat.getColor(getContext(), rColor));
                                        // Blocks starting outside the bookable window keep their
                                        // occupancy colour only if inside; otherwise they become
                                        // state -1 with a fixed colour, and taps on them are
                                        // ignored.
                                        if (calStart.after(preReservationStart) && calStart.before(preReservationEnd)) {
                                            //OK
                                        } else {
                                            reservation.state = -1;
                                            mWeekViewEvent.setColor(Color.parseColor("#3c3c3c"));
                                        }

                                        event.add(mWeekViewEvent);
                                        // The second piece of a split block takes the same
                                        // occupancy and state, with its own window check.
                                        if (calStart2 != null) {
                                            Reservation reservation2 = new Reservation(calStart2, calEnd2, periodDuration, totalReservations, lotacaoTotalBloco, state);

                                            final WeekViewEvent mWeekViewEvent2 = new WeekViewEvent(idInt, "", calStart2, calEnd2);
                                            mWeekViewEvent2.setReservation(reservation2);
                                            mWeekViewEvent2.setColor(ContextCompat.getColor(getContext(), rColor));
                                            if (calStart2.after(preReservationStart) && calStart2.before(preReservationEnd)) {
                                                //OK
                                            } else {
                                                reservation2.state = -1;
                                                mWeekViewEvent2.setColor(Color.parseColor("#3c3c3c"));
                                            }
                                            event.add(mWeekViewEvent2);
                                        }
                                    }
                                }
                            }

                            // The key is built the same way as in onLoad, so the next onLoad for
                            // this day finds the list.
                            events.put(id, event);
                            filterEvents(id);
                        } else {
                            String title = jsonResponse.getString("title");
                            String message = jsonResponse.getString("message");
                            // A success flag other than 1 shows the server's title and message and
                            // leaves this day's lists empty.
                            showAlertDialogMessage(title, message);
                            progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unreadable JSON or a missing required key ends here.
                        showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Saves live occupancy figures from a response and redraws the panel; a failure flag or
     * missing keys hide it.
     */
    public void setUpLiveLotations(JSONObject jsonResponse, boolean success) throws JSONException {
        // Cleared first so that a failed update hides the panel even if earlier figures were held.
        lotacaoTempoReal = null;
        if (jsonResponse.has("lotacaoTempoReal") && jsonResponse.has("lotacaoMaximaTempoReal") && success) {
            lotacaoTempoReal = jsonResponse.getInt("lotacaoTempoReal");
            lotacaoMaximaTempoReal = jsonResponse.getInt("lotacaoMaximaTempoReal");
            asPercentage = jsonResponse.getInt("asPercentage");
            hideTotal = jsonResponse.getInt("hideTotal");

            try {
                // An unparsable timestamp leaves the date null, and the panel then shows the
                // fallback text instead of a date.
                lastUpdateDateDate = simpleDateFormatDataBase.parse(jsonResponse.getString("lastUpdateDate"));
            } catch (ParseException e) {
                lastUpdateDateDate = null;
                e.printStackTrace();
            }
            setUpLiveLotations();
        } else {
            hideLiveLotation();
        }
    }

    /**
     * Draws the panel from the stored figures; both counts must be present.
     */
    public void setUpLiveLotations() {


        if (lotacaoTempoReal != null && lotacaoMaximaTempoReal != null) {
            if (lastUpdateDateDate != null) {
                String lastUpdateDate = simpleDateFormatDateDisplay.format(lastUpdateDateDate);
                String lastUpdateHour = simpleDateFormatHour.format(lastUpdateDateDate);

                textViewLastUpdate.setText(String.format(getString(R.string.reservation_fragment_2), lastUpdateDate, lastUpdateHour));
            } else
                textViewLastUpdate.setText(R.string.reservation_fragment_3);


            // Example: 37 of 80 gives 0.4625, so the bar is set to 46. A maximum of 0 gives an
            // infinite or NaN rate and the state 3 colour.
            float ocupationRate = (float) lotacaoTempoReal / lotacaoMaximaTempoReal;
            int ocupationRatePerc = (int) (ocupationRate * 100);
            int rColor;

            if (ocupationRate >= 0 && ocupationRate < calPercentage)
                rColor = R.color.gym_reservation_state_1;
            else if (ocupationRate >= calPercentage && ocupationRate < 1)
                rColor = R.color.gym_reservation_state_2;
            else
                rColor = R.color.gym_reservation_state_3;

            int color = ContextCompat.getColor(FacebookSdk.getApplicationContext(), rColor);
            Drawable drawable = progressBar.getProgressDrawable();
            // Tints the existing progress drawable with the state colour by multiplying.
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar.setProgressDrawable(drawable);

            if (asPercentage == 1) {
                int percentage = (int) (ocupationRate * 100);
                // asPercentage 1 shows the truncated percentage, for example 46%; otherwise it
                // shows the raw count.
                textViewLotation.setText(percentage + "%");
            } else
                textViewLotation.setText("" + lotacaoTempoReal);

            textViewMaxLotation.setText(String.format(getString(R.string.reservation_fragment_4), lotacaoMaximaTempoReal));
            progressBar.setProgress(ocupationRatePerc);
            showLiveLotation();
        } else
            hideLiveLotation();
    }


    /**
     * Copies every event of the day into eventsFiltered whether or not it is all-day; events must
     * already hold the key, which getData ensures by storing it just before the call.
     */
    private void filterEvents(String idWeek) {
        eventsFiltered.put(idWeek, new ArrayList<WeekViewEvent>());
        for (WeekViewEvent event : events.get(idWeek)) {
            if (event.isAllDay()) {
                //Mark all day events
                eventsFiltered.get(idWeek).add(event);
            } else {
                eventsFiltered.get(idWeek).add(event);
            }
        }
        // The view refreshes and the progress dialog closes only through this call.
        checkIfComplete();
    }

    //CONTROLLER CHECK IF GATHER DATA IS COMPLITED
    public void checkIfComplete() {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Traced from n = 2: the first call drops it to 1 and does nothing else; the
                // second drops it to 0 and refreshes; every later call finds 0, keeps it, and
                // refreshes each time.
                if (n != 0)
                    n--;
                if (n == 0) {
                    mWeekView.notifyDatasetChanged();
                    progressDialog.dismiss();
                }
            }
        });
    }


    /**
     * Builds the dialog text: for a free block the booking period with the chosen option, and for
     * an own reservation its times plus the pre-reservation offsets.
     */
    public String getMessage(Reservation r) {
        String s = "";
        try {
            if (r.state != 0) {
                String data = simpleDateFormatDateDisplay.format(r.start.getTime());
                String horaInicial = simpleDateFormatHour.format(r.start.getTime());
                Calendar aux = Calendar.getInstance();
                aux.setTime(r.start.getTime());
                // The end time is the start plus the chosen option's minutes, so 18:00 with 45
                // gives 18:45.
                aux.add(Calendar.MINUTE, durationsList.get(choosenIndex));
                String horaFinal = simpleDateFormatHour.format(aux.getTime());

                s = String.format(getString(R.string.reservation_fragment_9), descricaoTiposReserva.toLowerCase(), data, horaInicial, horaFinal);
            } else {
                // For an own reservation, ini and fin add inicioReserva and fimReserva minutes to
                // the start, so 10:00 with offsets -15 and 15 gives 09:45 and 10:15; only
                // pre-reservations show these two times.
                Calendar ini = Calendar.getInstance();
                ini.setTime(r.start.getTime());
                ini.add(Calendar.MINUTE, inicioReserva);
                Calendar fin = Calendar.getInstance();
                fin.setTime(r.start.getTime());
                fin.add(Calendar.MINUTE, fimReserva);
                String dataOriginal = simpleDateFormatDateDisplay.format(r.start.getTime());
                String horaInicialOriginal = simpleDateFormatHour.format(r.start.getTime());
                String horaFinalOriginal = simpleDateFormatHour.format(r.end.getTime());
                String data = simpleDateFormatDateDisplay.format(ini.getTime());
                String horaInicial = simpleDateFormatHour.format(ini.getTime());
                String horaFinal = simpleDateFormatHour.format(fin.getTime());

                StringBuilder builder = new StringBuilder();
                builder.append(getString(R.string.reservation_fragment_10));
                // The text differs by the definitive flag, first in the opening words and again at
                // the end.
                if (r.definitive)
                    builder.append(getString(R.string.reservation_fragment_11));
                else
                    builder.append(getString(R.string.reservation_fragment_12));
                builder.append(getString(R.string.reservation_fragment_13));
                builder.append(dataOriginal);
                builder.append(getString(R.string.reservation_fragment_14));
                builder.append(horaInicialOriginal);
                builder.append(getString(R.string.reservation_fragment_15));
                builder.append(horaFinalOriginal);

                if (r.definitive)
                    builder.append(getString(R.string.reservation_fragment_16));
                else {
                    builder.append(getString(R.string.reservation_fragment_17));
                    builder.append(horaInicial);
                    builder.append(getString(R.string.reservation_fragment_18));
                    builder.append(horaFinal);
                }
                s = builder.toString();
            }
        } catch (Exception e) {
            //ERROR;
        }
        return s;
    }

    //CONTROLLER ADD RESERVATION
    public void addGenericReservation(final Reservation r) {

        if (gymIds.size() != 0) {
            progressDialog.show();
            String data_reserva = simpleDateFormatDataBase.format(r.start.getTime());
            Calendar aux = Calendar.getInstance();
            aux.setTime(r.start.getTime());
            aux.add(Calendar.MINUTE, durationsList.get(choosenIndex));
            String dataFimReserva = simpleDateFormatDataBase.format(aux.getTime());
            JSONObject jsonInput = new JSONObject();
            try {
                jsonInput.put("fk_numSocio", prefs.getString("numSocio", ""));
                jsonInput.put("data_reserva", data_reserva);
                jsonInput.put("dataFimReserva", dataFimReserva);
                jsonInput.put("fk_idGinasio", gymIds.get(currentGymIndex));
                jsonInput.put("fk_idTiposReserva", idTiposReserva);
                // The option id comes from the same index as the duration, which relies on the
                // three lists being filled together.
                jsonInput.put("fk_idOpcoesReserva", idOpcoesReservaList.get(choosenIndex));
                jsonInput.put("modoReserva", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");
            RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
            RestClient.postJson(FacebookSdk.getApplicationContext(), Constants.BASE_URL, "apiCalendarAndSchedule.php?method=addGenericReservation", entity, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    //GET ERROR STATUS
                    String stringResponse = "";
                    try {
                        stringResponse = new String(response, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonResponse = new JSONObject(stringResponse);
                        if (jsonResponse.has("status")) {
                            if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
                                mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                mAccessTokenUtilities.registerObserver(VirtualGymGymReservationsFragment.this);
                                // The reservation is saved so the booking can be repeated after a
                                // new token is obtained.
                                requestToReload = 4;
                                reservationToReload = r;
                                ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    try {
                        JSONObject jsonResponse = new JSONObject(stringResponse);
                        // The success flag is read as a string and parsed; a non-numeric value
                        // goes to the generic error dialog.
                        int res = Integer.parseInt(jsonResponse.getString("successAddGenericReservation"));
                        String title = jsonResponse.getString("title");
                        String message = jsonResponse.getString("message");

                        // The server's title and message are shown for success and failure alike.
                        showAlertDialogMessage(title, message);
                        if (res == 1) {
                            int year = r.start.get(Calendar.YEAR);
                            int day = r.start.get(Calendar.DAY_OF_YEAR);
                            String id = "" + year + day;
                            // Dropping the day from both maps, plus the reservation list, makes
                            // the next onLoad for that day miss the cache and call getData again.
                            events.remove(id);
                            eventsFiltered.remove(id);
                            ownReservations.clear();
                            mWeekView.notifyDatasetChanged();
                        }
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Cancels an own reservation by id; unlike the other requests, it does not first check for
     * gyms.
     */
    public void deleteReservation(final Reservation r) {
        JSONObject jsonInput = new JSONObject();
        try {
            JSONObject jsonInputAux = new JSONObject();
            jsonInputAux.put("id", r.id);
            jsonInput.put("reservationData", jsonInputAux);
            // Definitive reservations are sent with modoReserva 2 and pre-reservations with 1.
            if (r.definitive)
                jsonInput.put("modoReserva", 2);
            else
                jsonInput.put("modoReserva", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");

        progressDialog.show();
        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(FacebookSdk.getApplicationContext(), Constants.BASE_URL, "apiCalendarAndSchedule.php?method=deleteRoomReservation", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                //GET ERROR STATUS
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    if (jsonResponse.has("status")) {
                        if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymGymReservationsFragment.this);
                            requestToReload = 5;
                            reservationToReload = r;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    int res = Integer.parseInt(jsonResponse.getString("successDeleteRoomReservation"));
                    // On success, this branch leaves the progress dialog showing; checkIfComplete
                    // dismisses it after the cleared day is fetched again.
                    if (res == 1) {
                        int year = r.start.get(Calendar.YEAR);
                        int day = r.start.get(Calendar.DAY_OF_YEAR);
                        String id = "" + year + day;
                        events.remove(id);
                        eventsFiltered.remove(id);
                        ownReservations.clear();
                        mWeekView.notifyDatasetChanged();
                    } else {
                        String title = jsonResponse.getString("title");
                        String message = jsonResponse.getString("message");
                        showAlertDialogMessage(title, message);
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Shows a simple alert with an OK button; an AlertDialog button closes the dialog on its own,
     * so the empty listener is enough.
     */
    public void showAlertDialogMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onTokenChange(Integer res) {
        if (res == 1) {
            if (requestToReload != null) {
                if (requestToReload == 1)
                    getCalendarConfigurations();
                else if (requestToReload == 2)
                    updateLiveLotations();
                else if (requestToReload == 3 && yearToReload != null && dayToReload != null) {
                    // Saved arguments are cleared after the replay, so a later refresh does not
                    // repeat this load.
                    getData(yearToReload, dayToReload);
                    yearToReload = null;
                    dayToReload = null;
                } else if (requestToReload == 4 && reservationToReload != null) {
                    addGenericReservation(reservationToReload);
                    reservationToReload = null;
                } else if (requestToReload == 5 && reservationToReload != null) {
                    deleteReservation(reservationToReload);
                    reservationToReload = null;
                }
            }
            requestToReload = null;
        } else
            ((MainActivity) getActivity()).logout();
    }
}
