/*
 * Android fragment that shows a member's appointments, class and plan history, PT sessions and gym
 * entries on a swipeable calendar, with a list below it of the items for the selected day.
 * getAllAppointments requests one month (currentYear/currentMounth, where -1 means today's month)
 * from the REST API and turns each JSON array into AppointmentItem entries tagged with a tipo from
 * 1 to 6. updateArrayOfEvents then builds per-date status tags, and updateEvents rebuilds the list
 * adapter filtered to the selected day. When the calendar changes month, a month that was already
 * fetched is re-tagged through loadMounthEvents; any other month is fetched again. A filter dialog
 * toggles six Boolean flags that filterArray applies by tipo, and a non-2xx status in the response
 * body hands control to the token observer, whose onTokenChange either retries or logs out.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.pelderio.fcalendar.data.CalendarAdapter;
import com.pelderio.fcalendar.data.Day;
import com.pelderio.fcalendar.widget.FlexibleCalendar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.AppointmentItem;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.CustomListViewAppointmentsAdapter;
import com.belvidex.AcademiaCorpoMente.library.CustomSubOptionsMenuApdater;
import com.belvidex.AcademiaCorpoMente.library.DatesUtilities;
import com.belvidex.AcademiaCorpoMente.library.EvolucaosPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ecran que contem o calendário com as tarefas
 */

@SuppressLint("SimpleDateFormat")
public class VirtualGymListAppointments extends Fragment implements TokenObserver {


    /**
     * Shared by getAllAppointments and onMonthChange and reassigned each time a dialog is shown,
     * so every dismiss call acts on the most recently shown dialog, including the one passed to
     * the token refresh.
     */
    private ProgressDialog progressDialog;
    /**
     * Set only when a response reports a failing status; this fragment then registers itself so
     * onTokenChange is called once a new token is generated.
     */
    private Subject mAccessTokenUtilities;
    private FlexibleCalendar viewCalendar;
    private ListView listOfAppointments;
    /**
     * Accumulates the items of every month fetched so far, because each successful response
     * appends to it. Only onActivityResult clears it, so a month that is fetched again after that
     * starts from an empty list.
     */
    private ArrayList<AppointmentItem> arrayOfAppointments;
    /**
     * Rebuilt from scratch by filterArray on each call, holding only the items whose tipo is
     * enabled by the six filter flags.
     */
    private ArrayList<AppointmentItem> arrayOfAppointmentsFiltered;
    /**
     * One-element list holding a placeholder item with the "no events" label; the adapter's filter
     * receives it, and it is shown on its own when the server reports no appointments.
     */
    private ArrayList<AppointmentItem> arrayOfAppointmentsNull;
    /**
     * Replaced by updateEvents and by the empty-response branch. The calendar listeners filter
     * through it, so it has to be set before a day is tapped; onDataUpdate wraps its filter call
     * in a try for that reason.
     */
    public CustomListViewAppointmentsAdapter adapter2;
    /**
     * Keys are data_tarefa + " " + hora_tarefa, for example "yyyy-MM-dd 18:30". Values are the
     * status codes collected by updateArrayOfEvents, which loadMounthEvents turns into calendar
     * tags.
     */
    private HashMap<String, ArrayList<Integer>> arrayOfEvents;
    SharedPreferences prefs;
    /**
     * The date-time format parses entry timestamps. The date-only format builds the request range
     * and reads the notification date stored in preferences.
     */
    private SimpleDateFormat simpleDateFormatDateTimeDataBase;
    private SimpleDateFormat simpleDateFormatDateDataBase;
    private SimpleDateFormat simpleDateFormatDateDisplay;




    /**
     * Each key is the decimal digits of the year followed by the zero-based month, parsed as an
     * Integer. Month index 3 of year Y gives the digits of Y followed by 3, and onMonthChange
     * builds its lookup key in the same way.
     */
    @SuppressLint("UseSparseArrays")
    private ArrayList<Integer> loadedMounthOnMounthChange = new ArrayList<>(); // Vai guardando os meses já carregados para não duplicar os calls
    /**
     * Keyed by one-based month, then by year. loadMounthEvents returns early when the month key
     * already holds the year; otherwise, if the month key exists, it replaces that month's inner
     * map with one holding only the current year.
     */
    private HashMap<Integer, HashMap<Integer,Boolean>> loadMounth= new HashMap<>();
    /**
     * Zero-based, like Calendar.MONTH. getFirstDayOfMonth replaces -1 with today's month and year
     * and writes both back, so after the first request neither field is -1.
     */
    int currentMounth = -1; // ver se foi passada uma data de um mês específico da notificação para fazer load do evento
    int currentYear  = -1; // ver se foi passada uma data de um mês específico da notificação para fazer load do evento

    /**
     * Filled only by the filter dialog's confirm button, so that entrance days can be put back on
     * the calendar when the entrances filter is switched on again.
     */
    ArrayList<Calendar> trainningDays; // dias de treino retirados do calendário enquanto o filtro de entradas está desligado
    /**
     * Each flag enables one tipo in filterArray: Marc 1, Aulas 2, Planos 3, PT 4, Entrances 5,
     * Kioske 6. All six start true, which is why nSelected starts at 6.
     */
    private Boolean filtroMarc = true;
    private Boolean filtroPlanos = true;
    private Boolean filtroAulas = true;
    private Boolean filtroPT = true;
    private Boolean filtroEntrances = true;
    private Boolean filtroKioske = true;

    public int nSelected = 6; // número de items selecionados na lista dos checkboxes

    /**
     * Reassigned every time the filter dialog opens. manualSelectAll is set to false just before
     * the code itself checks or unchecks the select-all box, so that change does not cascade to
     * the six individual boxes.
     */
    CheckBox checkboxSelectAll = null;
    Boolean manualSelectAll = true;

    /**
     * Faz o bind das variaveis com os layouts
     *
     * @param view View root
     */
    public void importarAssets(View view) {
        // Must run before any date parsing or view access; onCreateView calls it before it reads
        // the notification date and before getAllAppointments.
        simpleDateFormatDateTimeDataBase = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormatDateDataBase = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormatDateDisplay = new SimpleDateFormat("dd-MM-yyyy");
        viewCalendar = (FlexibleCalendar) view.findViewById(R.id.calendar);
        listOfAppointments = (ListView) view.findViewById(R.id.listOfAppointments);

    }

    /**
     * Horizontal touch positions recorded on finger down and finger up, used by the calendar's
     * swipe detection.
     */
    private float x1,x2;

    /**
     * On create view
     * Monta o calendário e carrega as marcações do cliente
     */
    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Phones are locked to portrait; on tablets the orientation is left free.
        if (!ConstantsNew.tablet) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        View rootView = inflater.inflate(R.layout.list_appointments, container, false);

        setHasOptionsMenu(true);

        arrayOfAppointmentsNull = new ArrayList<>();
        // The placeholder's tipo is 0 and its ids are "0", so filterArray never keeps it, and
        // tapping it opens nothing because both id checks in the click listener parse to 0.
        AppointmentItem newAppointmentNull = new AppointmentItem(0, "0", "0", "0", "0", "0",
                "0", "0", "0", getString(R.string.no_events_label), "0", "0", "0", "0", "0", "0");
        arrayOfAppointmentsNull.add(newAppointmentNull);

        importarAssets(rootView);

        Calendar cal = Calendar.getInstance();


        // The "com.virtualgym" preferences file supplies numSocio, accessToken and, per
        // notification, a date stored under "messageToReadAppointments_" plus the task id.
        prefs = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        // Ir buscar a Tarefa das Notificaçoes - para reencaminhar para os Detalhes
        String aux = ((MainActivity) getActivity()).messageToReadAppointments;
        // When the host activity carries a task id from a notification, the stored date for that
        // id moves the calendar and the first request to that month. A missing or unparsable date,
        // including the empty default, leaves cal at now and both fields at -1.
        if (aux != null) {
            String data_tarefa = prefs.getString("messageToReadAppointments_" + aux, "");
            Date date = null;
            try {
                date = simpleDateFormatDateDataBase.parse(data_tarefa);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                cal.setTime(date);
                currentMounth = cal.get(Calendar.MONTH);
                currentYear = cal.get(Calendar.YEAR);
            }
        }
        // The calendar adapter starts at cal, which is either the current moment or the
        // notification's date.
        CalendarAdapter adapter = new CalendarAdapter(getActivity(), cal);
        viewCalendar.setAdapter(adapter);

        // Swipe detection: returning true on ACTION_DOWN keeps the gesture coming to this
        // listener, and on ACTION_UP a horizontal move of more than 50 pixels pages the calendar.
        // For example, down at x=300 and up at x=200 gives deltaX -100, which moves forward one
        // month in state 0 and one week in any other state; moves of 50 pixels or less do nothing.
        viewCalendar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        x1 = event.getX();
                        return true;
                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        float deltaX = x2 - x1;
                        if (deltaX < -50)
                        {
                            if (viewCalendar.getState() == 0) {
                                viewCalendar.nextMonth();
                            } else {
                                viewCalendar.nextWeek();
                            }
                        }
                        else if (deltaX > 50)
                        {
                            if (viewCalendar.getState() == 0) {
                                viewCalendar.prevMonth();
                            } else {
                                viewCalendar.prevWeek();
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Both collections must exist before getAllAppointments, because its asynchronous response
        // appends into arrayOfAppointments and rebuilds arrayOfEvents.
        arrayOfEvents = new HashMap<>();

        arrayOfAppointments = new ArrayList<>();

        getAllAppointments();
        listOfAppointments.setClickable(true);
        // Opens a detail screen based on the tapped item's tipo. Tipo 1 with a non-zero idTarefas
        // opens the appointment details for a result, so onActivityResult can reload; tipo 2 with
        // a non-zero idHistorico opens the group-class screen; tipo 3 opens the plan history.
        // Tipos 4, 5 and 6 open nothing.
        listOfAppointments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    AppointmentItem itemClicado = (AppointmentItem) listOfAppointments.getItemAtPosition(position);
                    // ids nulos passam a ser tratados como 0
                    if (itemClicado.idTarefas == null) {
                        itemClicado.idTarefas = "0";
                    }
                    if (itemClicado.idHistorico == null) {
                        itemClicado.idHistorico = "0";
                    }
                    if (Integer.parseInt(itemClicado.idTarefas) != 0) {
                        if (itemClicado.tipo == 1) {

                            Intent i = new Intent(getActivity(), VirtualGymDetailsOfAppointments.class);
                            i.putExtra("tipo", itemClicado.tipo);
                            i.putExtra("idTarefas", itemClicado.idTarefas);
                            i.putExtra("idStatusConfirmacao", itemClicado.idStatusConfirmacao);
                            i.putExtra("descricaoStatusConfirmacao", itemClicado.descricaoStatusConfirmacao);
                            i.putExtra("data_tarefa", itemClicado.data_tarefa);
                            i.putExtra("hora_tarefa", itemClicado.hora_tarefa);
                            i.putExtra("dataFimTarefa", itemClicado.dataFimTarefa);
                            i.putExtra("data_conclusao", itemClicado.data_conclusao);
                            i.putExtra("observacoes", itemClicado.observacoes);
                            i.putExtra("descricaoTipoTarefa", itemClicado.descricaoTipoTarefa);
                            i.putExtra("funcionarioResponsavel", itemClicado.funcionarioResponsavel);
                            i.putExtra("funcionarioFinalizou", itemClicado.funcionarioFinalizou);
                            i.putExtra("color", itemClicado.corTarefa);
                            i.putExtra("dataUltimaAlteracao", itemClicado.dataUltimaAlteracao);
                            i.putExtra("numFuncionario", itemClicado.numFuncionario);
                            i.putExtra("fk_idStatusTarefa", itemClicado.fk_idStatusTarefa);

                            startActivityForResult(i, ConstantsNew.DETAILS_REQUEST_CODE);
                        }
                    }
                    if (Integer.parseInt(itemClicado.idHistorico) != 0) {
                        if (itemClicado.tipo == 2) {
                            Intent i = new Intent(getActivity().getApplicationContext(), VirtualGymDetailsGroupClass.class);
                            i.putExtra("fk_idClientesHistoricoTreinosAtividadesGrupo", itemClicado.idHistorico);
                            i.putExtra("data", dataParaExt(itemClicado.dataFimTarefa));
                            startActivity(i);
                        } else if (itemClicado.tipo == 3) {
                            Intent i = new Intent(getActivity().getApplicationContext(), VirtualGymHistoryTrainingPlan.class);
                            i.putExtra("fk_idClientesHistoricoTreinosAtividadesGrupo", itemClicado.idHistorico);
                            // Builds the title, for example descricaoPlano "A", numEsquema "2",
                            // nome "B" gives "A | " + scheme label + "2 | " + exercises label +
                            // "B". When numEsquema is "0" the scheme part is left out.
                            StringBuilder title = new StringBuilder();
                            title.append(itemClicado.descricaoPlano).append(" | ");
                            if (!itemClicado.numEsquema.equals("0")) {
                                title.append(getString(R.string.title_scheme_label_1)).append(itemClicado.numEsquema);
                                title.append(" | ");
                                title.append(getString(R.string.training_plan_list_exercicses_label)).append(itemClicado.nome);
                            } else {
                                title.append(getString(R.string.training_plan_list_exercicses_label)).append(itemClicado.nome);
                            }
                            i.putExtra("title", title.toString());
                            // dataParaExt expects "yyyy-MM-dd HH:mm:ss" and returns an empty
                            // string when dataFimTarefa does not parse.
                            i.putExtra("data", dataParaExt(itemClicado.dataFimTarefa));
                            startActivity(i);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });

        // setup handlers for callback
        viewCalendar.setCalendarListener(new FlexibleCalendar.CalendarListener() {
            @Override
            public void onDaySelect() {

            }

            @Override
            public void onItemClick(View v) {
                // Builds a zero-padded "yyyy-MM-dd" from the selected Day, whose month is
                // zero-based. Month 2, day 5 becomes "-03-05". The adapter then filters to that
                // date, using the placeholder list when the date has no items.
                Day day = viewCalendar.getSelectedDay();
                String anoAux = day.getYear() + "-";
                String mesAux;
                if ((day.getMonth() + 1) < 10) {
                    mesAux = "0" + (day.getMonth() + 1) + "-";
                } else {
                    mesAux = (day.getMonth() + 1) + "-";
                }
                String diaAux;
                if (day.getDay() < 10) {
                    diaAux = "0" + day.getDay();
                } else {
                    diaAux = day.getDay() + "";
                }
                String dataParaFiltrar = anoAux + mesAux + diaAux;
                adapter2.filter(dataParaFiltrar, arrayOfAppointmentsNull);
            }

            @Override
            public void onDataUpdate() {
                // Same date string as onItemClick, but the filter call is wrapped in a try because
                // this can fire before adapter2 exists.
                Day day = viewCalendar.getSelectedDay();
                String anoAux = day.getYear() + "-";
                String mesAux;
                if ((day.getMonth() + 1) < 10) {
                    mesAux = "0" + (day.getMonth() + 1) + "-";
                } else {
                    mesAux = (day.getMonth() + 1) + "-";
                }
                String diaAux;
                if (day.getDay() < 10) {
                    diaAux = "0" + day.getDay();
                } else {
                    diaAux = day.getDay() + "";
                }
                String dataParaFiltrar = anoAux + mesAux + diaAux;
                try {
                    adapter2.filter(dataParaFiltrar, arrayOfAppointmentsNull);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onMonthChange() {

                // The dialog is dismissed right away in both branches, and getAllAppointments
                // shows its own. The local currentMounth is one-based for loadMounthEvents, while
                // the field of the same name receives the zero-based month so that the next fetch
                // requests the month now shown.
                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.load_all_events_progress_dialog_message));

                Integer currentMounth = viewCalendar.getMonth() + 1;
                Integer currentYear = viewCalendar.getYear();
                VirtualGymListAppointments.this.currentMounth = viewCalendar.getMonth();
                VirtualGymListAppointments.this.currentYear = viewCalendar.getYear();

                // Same key format as the one getAllAppointments records. A hit means this month's
                // items are already in arrayOfEvents, so only the calendar tags are redrawn and no
                // request is made.
                Integer aux = Integer.parseInt("" + viewCalendar.getYear() + viewCalendar.getMonth());
                if(loadedMounthOnMounthChange.contains(aux)){
                    loadMounthEvents(currentMounth, currentYear);
                    progressDialog.dismiss();
                }else{
                    progressDialog.dismiss();
                    getAllAppointments();
                }
            }

            @Override
            public void onWeekChange(int position) {

            }
        });
        // Selects today's day-of-month within whatever month and year the calendar shows, which is
        // the notification's month when one was passed.
        Date currentTime = Calendar.getInstance().getTime();

        String day = (String) DateFormat.format("dd", currentTime);

        viewCalendar.select(new Day(viewCalendar.getYear(), viewCalendar.getMonth(), Integer.parseInt(day)));

        CustomSubOptionsMenuApdater.configSubMenu((MainActivity) getActivity(), getString(R.string.sub_option_marcacoes));

        return rootView;
    }

    /**
     * Carrega as marcações, históricos e entradas do mês atual do calendário
     */
    public void getAllAppointments() {
        // mostrar progress dialog
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.load_all_events_progress_dialog_message));

        // getFirstDayOfMonth runs first because it resolves -1 fields to today's month and year
        // and writes them back. The arguments to getLastDayOfMonth and the key on the next line
        // are read afterwards, so all three use the resolved values.
        String dataInicio = getFirstDayOfMonth(currentYear, currentMounth);
        String dataFim = getLastDayOfMonth(currentYear, currentMounth);
        // The month is recorded before the request completes, so a failed request still counts as
        // loaded for onMonthChange. A loaded month is only fetched again after onActivityResult
        // clears this list.
        loadedMounthOnMounthChange.add(Integer.parseInt("" + currentYear + currentMounth));
        RequestParams params = new RequestParams();
        params.put("fk_numSocio", prefs.getString("numSocio", ""));
        params.put("dataInicio", dataInicio);
        params.put("dataFim", dataFim);
        params.put("newVersion", 1);
        // The stored token is copied into RestClient's static field before each request; the
        // literal "accessToken" is used when none is stored.
        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("apiTasks.php?method=getAllAppointmentsByClient", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The body is decoded as UTF-8. If the JSON has a "status" outside 200 to 299, the
                // token refresh takes over, receiving the open progress dialog, and the method
                // returns without parsing anything. onTokenChange runs the request again later.
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                JSONObject jsonResponse;
                try {
                    jsonResponse = new JSONObject(stringResponse);
                    if(jsonResponse.has("status")){
                        if(jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299 ){
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymListAppointments.this);
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // criar o objecto json
                JSONObject json;
                try {
                    json = new JSONObject(stringResponse);
                    // "0" means no appointments: the list shows the placeholder filtered to the
                    // selected day. "1" means four arrays follow.
                    if (Integer.parseInt(json.getString("successGetAllAppointmentsByClient")) == 0) {
                        // Dismiss Progress Dialog
                        progressDialog.dismiss();

                        Day day = viewCalendar.getSelectedDay();
                        String anoAux = day.getYear() + "-";
                        String mesAux;
                        if ((day.getMonth() + 1) < 10) {
                            mesAux = "0" + (day.getMonth() + 1) + "-";
                        } else {
                            mesAux = (day.getMonth() + 1) + "-";
                        }
                        String diaAux;
                        if (day.getDay() < 10) {
                            diaAux = "0" + day.getDay();
                        } else {
                            diaAux = day.getDay() + "";
                        }
                        String dataParaFiltrar = anoAux + mesAux + diaAux;
                        adapter2 = new CustomListViewAppointmentsAdapter(getActivity(), arrayOfAppointmentsNull);

                        listOfAppointments.setAdapter(adapter2);
                        adapter2.filter(dataParaFiltrar, arrayOfAppointmentsNull);
                    } else if (Integer.parseInt(json.getString("successGetAllAppointmentsByClient")) == 1) {


                        try {
                            // All four arrays are read inside one try, so a missing key skips the
                            // rest of the item building. The evolution types below are still
                            // parsed, because they sit outside this inner try.
                            JSONArray json_arrayDataAppointments = new JSONObject(stringResponse).getJSONArray("getAllAppointmentsByClient");
                            JSONArray json_arrayDataHistory = new JSONObject(stringResponse).getJSONArray("getAllHistoricTrainingPlansGroupClassesOfClient");
                            JSONArray json_arrayDataHistoryPT = new JSONObject(stringResponse).getJSONArray("getAllHistoricPtSession");
                            JSONArray entryRegistry = new JSONObject(stringResponse).getJSONArray("entryRegistry");

                            for (int i = 0; i < json_arrayDataAppointments.length(); i++) {

                                JSONObject json_dataAppointments = json_arrayDataAppointments.getJSONObject(i);

                                // hora_tarefa is kept as sent unless it is the literal "null", in
                                // which case it stays empty. dataFimTarefa, formatted "yyyy-MM-dd
                                // HH:mm:ss", is cut to "HH:mm", so "<date> 18:30:00" becomes
                                // "18:30".
                                String horaConvertida = "";
                                if (!json_dataAppointments.getString("hora_tarefa").equals("null")) {
                                    String datToParse = json_dataAppointments.getString("hora_tarefa");
                                    horaConvertida = datToParse;
                                }
                                String horaConvertidaFim = "";
                                if (!json_dataAppointments.getString("dataFimTarefa").equals("null")) {
                                    String datToParseFim = json_dataAppointments.getString("dataFimTarefa");
                                    String horasTarefaFim = datToParseFim.split(" ")[1];
                                    String[] separatedHorasFim = horasTarefaFim.split(":");
                                    String horaFim = separatedHorasFim[0];
                                    String minutoFim = separatedHorasFim[1];
                                    horaConvertidaFim = horaFim + ":" + minutoFim;
                                }

                                AppointmentItem newAppointment = new AppointmentItem(
                                        1,
                                        json_dataAppointments.getString("idTarefas"),
                                        json_dataAppointments.getString("idStatusConfirmacao"),
                                        json_dataAppointments.getString("descricaoStatusConfirmacao"),
                                        json_dataAppointments.getString("data_tarefa"),
                                        horaConvertida,
                                        horaConvertidaFim,
                                        json_dataAppointments.getString("data_conclusao"),
                                        json_dataAppointments.getString("observacoes"),
                                        json_dataAppointments.getString("descricaoTipoTarefa"),
                                        json_dataAppointments.getString("funcionarioResponsavel"),
                                        json_dataAppointments.getString("funcionarioFinalizou"),
                                        json_dataAppointments.getString("color"),
                                        json_dataAppointments.getString("dataUltimaAlteracao"),
                                        json_dataAppointments.getString("numFuncionario"),
                                        json_dataAppointments.getString("fk_idStatusTarefa")
                                );
                                arrayOfAppointments.add(newAppointment);
                            }

                            for (int i = 0; i < json_arrayDataHistory.length(); i++) {

                                JSONObject json_dataHistory = json_arrayDataHistory.getJSONObject(i);

                                Integer tipo = 0;
                                // History rows with type "AG" become tipo 2 and rows with "PT"
                                // become tipo 3. Rows with any other type are skipped, and both
                                // kept types are built from the same fields.
                                if (json_dataHistory.getString("type").equals("AG")) {
                                    tipo = 2;
                                } else if (json_dataHistory.getString("type").equals("PT")) {
                                    tipo = 3;
                                }
                                if (tipo == 2) {
                                    AppointmentItem newAppointment = new AppointmentItem(
                                            tipo,
                                            json_dataHistory.getString("idClientesHistoricoTreinosAtividadesGrupo"),
                                            json_dataHistory.getString("data_finalizacao"),
                                            json_dataHistory.getString("numEsquema"),
                                            json_dataHistory.getString("nome"),
                                            json_dataHistory.getString("data_finalizacao2"),
                                            json_dataHistory.getString("descricaoPlano"));
                                    arrayOfAppointments.add(newAppointment);
                                }
                                if (tipo == 3) {
                                    AppointmentItem newAppointment = new AppointmentItem(
                                            tipo,
                                            json_dataHistory.getString("idClientesHistoricoTreinosAtividadesGrupo"),
                                            json_dataHistory.getString("data_finalizacao"),
                                            json_dataHistory.getString("numEsquema"),
                                            json_dataHistory.getString("nome"),
                                            json_dataHistory.getString("data_finalizacao2"),
                                            json_dataHistory.getString("descricaoPlano"));
                                    arrayOfAppointments.add(newAppointment);
                                }
                            }
                            for (int i = 0; i < json_arrayDataHistoryPT.length(); i++) {

                                JSONObject json_dataHistory = json_arrayDataHistoryPT.getJSONObject(i);

                                // PT bookings are tipo 4, or tipo 6 when fk_idSessoesPT is an
                                // empty string. This is how the Kioske filter flag selects them.
                                int t = 4;
                                if (json_dataHistory.getString("fk_idSessoesPT").equals("")) {
                                    t = 6;
                                }
                                AppointmentItem newAppointment = new AppointmentItem(
                                        t,
                                        json_dataHistory.getString("idReservasSessoesPT"),
                                        json_dataHistory.getString("nickname"),
                                        json_dataHistory.getString("dataSessao"),
                                        json_dataHistory.getString("duracao"),
                                        json_dataHistory.getString("descricaoReserva"));
                                arrayOfAppointments.add(newAppointment);
                            }

                            // This local list shadows the trainningDays field, which is left
                            // untouched here. Each entry whose dataEntrada parses becomes both a
                            // calendar training day and a tipo 5 list item; a row that fails to
                            // parse is left out of both.
                            ArrayList<Calendar> trainningDays = new ArrayList<>();
                            for (int i = 0; i < entryRegistry.length(); i++) {

                                JSONObject row = entryRegistry.getJSONObject(i);

                                Calendar aux = Calendar.getInstance();
                                try {
                                    aux.setTime(simpleDateFormatDateTimeDataBase.parse(row.getString("dataEntrada")));
                                    trainningDays.add(aux);

                                    // criar o historico
                                    AppointmentItem newAppointment = new AppointmentItem(
                                            5,
                                            null,
                                            null,
                                            row.getString("dataEntrada"),
                                            null,
                                            null);
                                    arrayOfAppointments.add(newAppointment);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Training days go to the calendar first. Then the tags are rebuilt
                            // before the list, and each of the two calls runs filterArray itself.
                            viewCalendar.addTrainningDays(trainningDays);
                            updateArrayOfEvents();
                            updateEvents();

                            // Se for notificação ir aos dados necessários
                            String aux = ((MainActivity) getActivity()).messageToReadAppointments;
                            // Opens the details for the notification's task once the data has
                            // arrived. The progress dialog is dismissed on each loop pass, the
                            // matching item's "yyyy-MM-dd" date selects its day (month minus 1 for
                            // the zero-based Day), and the activity's id is cleared afterwards so
                            // a later reload does not open the screen again.
                            if (aux != null) {
                                for (AppointmentItem e : arrayOfAppointments) {
                                    progressDialog.dismiss();
                                    if (e.idTarefas != null && e.idTarefas.equals(aux)) {
                                        if (Integer.parseInt(e.idTarefas) != 0) {

                                            Day day = new Day(Integer.parseInt(e.data_tarefa.split("-")[0]), Integer.parseInt(e.data_tarefa.split("-")[1]) - 1, Integer.parseInt(e.data_tarefa.split("-")[2]));
                                            viewCalendar.select(day);

                                            Intent i = new Intent(getActivity(), VirtualGymDetailsOfAppointments.class);
                                            i.putExtra("idTarefas", e.idTarefas);
                                            i.putExtra("idStatusConfirmacao", e.idStatusConfirmacao);
                                            i.putExtra("descricaoStatusConfirmacao", e.descricaoStatusConfirmacao);
                                            i.putExtra("data_tarefa", e.data_tarefa);
                                            i.putExtra("hora_tarefa", e.hora_tarefa);
                                            i.putExtra("dataFimTarefa", e.dataFimTarefa);
                                            i.putExtra("data_conclusao", e.data_conclusao);
                                            i.putExtra("observacoes", e.observacoes);
                                            i.putExtra("descricaoTipoTarefa", e.descricaoTipoTarefa);
                                            i.putExtra("funcionarioResponsavel", e.funcionarioResponsavel);
                                            i.putExtra("funcionarioFinalizou", e.funcionarioFinalizou);
                                            i.putExtra("color", e.corTarefa);
                                            i.putExtra("dataUltimaAlteracao", e.dataUltimaAlteracao);
                                            i.putExtra("numFuncionario", e.numFuncionario);
                                            i.putExtra("fk_idStatusTarefa", e.fk_idStatusTarefa);
                                            i.putExtra("lerNoti", "SIM");
                                            startActivityForResult(i, ConstantsNew.DETAILS_REQUEST_CODE);
                                        }
                                        ((MainActivity) getActivity()).messageToReadAppointments = null;
                                    }
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }


                        // Gerir o resto dos dados
                        JSONArray evolutionsTypes = json.getJSONArray("evolutionsTypes");

                        // Groups evolution types by idGruposPlanoTreino, so rows with groups 3, 3
                        // and 5 give {3: [first, second], 5: [third]}. The grouped map is stored
                        // in the ListaPlanoTreino singleton.
                        HashMap<Integer, ArrayList<EvolucaosPlanoTreino>> aux = new HashMap<>();
                        for (int i = 0; i < evolutionsTypes.length(); i++) {

                            JSONObject row = evolutionsTypes.getJSONObject(i);

                            Integer idGruposPlanoTreino = row.getInt("idGruposPlanoTreino");
                            EvolucaosPlanoTreino aux2 = new EvolucaosPlanoTreino(
                                    row.getInt("idRelacaoEvolucaoGruposTreino")
                                    , idGruposPlanoTreino
                                    , row.getString("descricaoGrupoTreino")
                                    , row.getString("chartIndex")
                                    , row.getInt("idEvolucoesTreino")
                                    , row.getString("descricao")
                                    , row.getString("iconName")
                                    , row.getString("abreviatura")
                                    , row.getString("tipoResposta")
                                    , row.getString("regex")
                            );
                            if (aux.containsKey(idGruposPlanoTreino)) {
                                aux.get(idGruposPlanoTreino).add(aux2);
                            } else {
                                aux.put(idGruposPlanoTreino, new ArrayList<>());
                                aux.get(idGruposPlanoTreino).add(aux2);
                            }
                        }
                        ListaPlanoTreino.getSingletonInstance().setEvolucoesPlanoTreino(aux);

                        // Dismiss Progress Dialog
                        progressDialog.dismiss();

                        // The field holds a zero-based month while loadMounthEvents compares it
                        // with one-based months taken from the keys, hence the +1. Both fields
                        // have been resolved by getFirstDayOfMonth by this point.
                        if(currentMounth != -1 && currentYear != -1){
                            loadMounthEvents(currentMounth+1,currentYear);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request only closes the dialog. The month stays recorded in
                // loadedMounthOnMounthChange, so switching back to it will not fetch it again.
                progressDialog.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Obter o primeiro dia do mês
     *
     * @param year    ano, ou -1 para o ano atual
     * @param mounth  valor do mês que esta no calendário, ou -1 para o mês atual
     */
    public String getFirstDayOfMonth(int year, int mounth) {
        // Replaces -1 with today's month or year and, unlike getLastDayOfMonth, writes the
        // resolved value back to the fields. The result is the first day of the month, formatted
        // "yyyy-MM-dd"; for month index 0 of year Y that is "Y-01-01".
        Calendar aux = Calendar.getInstance();

        if (mounth == -1) {
            mounth = aux.get(Calendar.MONTH);
            currentMounth = mounth;
        }

        if (year == -1) {
            year = aux.get(Calendar.YEAR);
            currentYear = year;
        }

        aux.set(Calendar.DAY_OF_MONTH, 1);
        aux.add(Calendar.MONTH, 1);
        aux.add(Calendar.DAY_OF_MONTH, -1);

        Calendar first = Calendar.getInstance();
        first.set(year, mounth, 1, 0, 0, 0);

        return simpleDateFormatDateDataBase.format(first.getTime());
    }

    /**
     * Obter o último dia do mês
     *
     * @param year    ano, ou -1 para o ano atual
     * @param mounth  valor do mês que esta no calendário, ou -1 para o mês atual
     */
    public String getLastDayOfMonth(int year, int mounth) {
        // Finds the month length by going to day 1 of the month, adding one month and stepping
        // back one day. Month index 1 in a non-leap year goes to day 1 of month index 2, then back
        // to 28, giving "...-02-28". The -1 arguments are resolved locally and the fields are left
        // unchanged.
        Calendar aux = Calendar.getInstance();

        if (mounth == -1) {
            mounth = aux.get(Calendar.MONTH);
        }

        if (year == -1) {
            year = aux.get(Calendar.YEAR);
        }

        aux.set(year, mounth, 1);
        aux.add(Calendar.MONTH, 1);
        aux.add(Calendar.DAY_OF_MONTH, -1);
        int lastDay = aux.get(Calendar.DAY_OF_MONTH);

        Calendar last = Calendar.getInstance();
        last.set(year, mounth, lastDay, 0, 0, 0);

        return simpleDateFormatDateDataBase.format(last.getTime());
    }

    public void filterArray() {
        // Keeps only the items whose tipo has its flag on; the placeholder's tipo 0 never passes.
        // With filtroEntrances false, for example, every tipo 5 entrance is dropped.
        arrayOfAppointmentsFiltered = new ArrayList<>();

        Integer tipo;
        for (AppointmentItem ai : arrayOfAppointments) {
            tipo = ai.tipo;

            if (filtroMarc && tipo == 1 ||
                    filtroAulas && tipo == 2 ||
                    filtroPlanos && tipo == 3 ||
                    filtroPT && tipo == 4 ||
                    filtroEntrances && tipo == 5 ||
                    filtroKioske && tipo == 6) {
                arrayOfAppointmentsFiltered.add(ai);
            }
        }
    }

    public void updateArrayOfEvents() {

        // Only tipo 1 appointments produce calendar tags. An empty hora_tarefa counts as 00:00
        // when deciding whether the appointment is in the past.
        filterArray();// filtrar primeiro para colocar so os eventos que queremos

        arrayOfEvents = new HashMap<>();
        ArrayList<Integer> arrayStatus = new ArrayList<>();

        String currentString2;

        for (AppointmentItem ai : arrayOfAppointmentsFiltered) {
            if (ai.tipo == 1) {
                currentString2 = ai.hora_tarefa;
                String[] separated6 = currentString2.isEmpty() ? new String[]{"0", "0"} : currentString2.split(":");
                String hora = separated6[0];
                String minuto = separated6[1];

                Date currentTime = Calendar.getInstance().getTime();
                Calendar c = Calendar.getInstance();
                c.setTime(currentTime);
                currentTime = c.getTime();

                SimpleDateFormat DATE_FORMAT_completo = new SimpleDateFormat("yyyy-MM-dd");

                Date date = null;
                try {
                    date = DATE_FORMAT_completo.parse(ai.data_tarefa);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(date);

                calendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hora));
                calendar2.set(Calendar.MINUTE, Integer.parseInt(minuto));

                // An appointment whose confirmation status is the literal "null", or whose time
                // has passed, gets a tag list holding only 0.
                if (ai.idStatusConfirmacao.equals("null")) {
                    ArrayList<Integer> arrayPassado = new ArrayList<>();
                    arrayPassado.add(Integer.parseInt("0"));
                    arrayOfEvents.put(ai.data_tarefa + " " + ai.hora_tarefa, arrayPassado);
                    continue;
                }
                if (calendar2.getTime().after(currentTime)) {

                    // For future appointments, the list of any existing key with the same date is
                    // reused and also stored under the new key, so the two keys share one list.
                    // For example, future tasks on one day at 09:00 with status 1 and at 18:00
                    // with status 3 give "D 09:00" → [1], then [1,3] under both keys.
                    if (arrayOfEvents.size() > 0) {

                        boolean verifica = false;
                        for (Map.Entry<String, ArrayList<Integer>> entry : arrayOfEvents.entrySet()) {
                            String currentString = entry.getKey();
                            String chaveFiltrada;
                            String[] separated = currentString.split(" ");
                            chaveFiltrada = separated[0];

                            if (chaveFiltrada.equals(ai.data_tarefa)) {
                                verifica = true;
                                arrayStatus = entry.getValue();
                            }
                        }
                        if (verifica) {

                            // fk_idStatusTarefa 6 or 7 adds 2 when data_conclusao is the literal
                            // "null" and 0 otherwise; any other task status adds the numeric
                            // idStatusConfirmacao.
                            if (Integer.parseInt(ai.fk_idStatusTarefa) == 6 || Integer.parseInt(ai.fk_idStatusTarefa) == 7) {

                                if (ai.data_conclusao.equals("null")) {
                                    arrayStatus.add(Integer.parseInt("2"));
                                } else {
                                    arrayStatus.add(Integer.parseInt("0"));
                                }

                            } else {
                                arrayStatus.add(Integer.parseInt(ai.idStatusConfirmacao));
                            }

                            arrayOfEvents.put(ai.data_tarefa + " " + ai.hora_tarefa, arrayStatus);
                        } else {
                            arrayStatus = new ArrayList<>();
                            arrayOfEvents.put(ai.data_tarefa + " " + ai.hora_tarefa, arrayStatus);
                            if (Integer.parseInt(ai.fk_idStatusTarefa) == 6 || Integer.parseInt(ai.fk_idStatusTarefa) == 7) {
                                if (ai.data_conclusao.equals("null")) {
                                    arrayStatus.add(Integer.parseInt("2"));
                                } else {
                                    arrayStatus.add(Integer.parseInt("0"));
                                }
                            } else {
                                arrayStatus.add(Integer.parseInt(ai.idStatusConfirmacao));
                            }
                        }
                    } else {
                        // The map is empty here, so the list created at the top of the method
                        // becomes the first future entry's list.
                        if (Integer.parseInt(ai.fk_idStatusTarefa) == 6 || Integer.parseInt(ai.fk_idStatusTarefa) == 7) {
                            if (ai.data_conclusao.equals("null")) {
                                arrayStatus.add(Integer.parseInt("2"));
                            } else {
                                arrayStatus.add(Integer.parseInt("0"));
                            }
                        } else {
                            arrayStatus.add(Integer.parseInt(ai.idStatusConfirmacao));
                        }
                        arrayOfEvents.put(ai.data_tarefa + " " + ai.hora_tarefa, arrayStatus);
                    }

                } else {
                    ArrayList<Integer> arrayPassado = new ArrayList<>();
                    arrayPassado.add(Integer.parseInt("0"));
                    arrayOfEvents.put(ai.data_tarefa + " " + ai.hora_tarefa, arrayPassado);
                }
            }
        }
    }

    public void updateEvents() {

        // The list is rebuilt from the filtered items, sorted by AppointmentItem's own ordering,
        // and then narrowed to the selected day. A sort failure is caught, and the list is then
        // shown in insertion order.
        filterArray();

        try {
            if (arrayOfAppointmentsFiltered != null && arrayOfAppointmentsFiltered.size() > 0) {
                Collections.sort(arrayOfAppointmentsFiltered);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter2 = new CustomListViewAppointmentsAdapter(getActivity(), arrayOfAppointmentsFiltered);
        listOfAppointments.setAdapter(adapter2);

        Day day = viewCalendar.getSelectedDay();
        String anoAux = day.getYear() + "-";
        String mesAux;
        if ((day.getMonth() + 1) < 10) {
            mesAux = "0" + (day.getMonth() + 1) + "-";
        } else {
            mesAux = (day.getMonth() + 1) + "-";
        }
        String diaAux;
        if (day.getDay() < 10) {
            diaAux = "0" + day.getDay();
        } else {
            diaAux = day.getDay() + "";
        }
        String dataParaFiltrar = anoAux + mesAux + diaAux;
        adapter2.filter(dataParaFiltrar, arrayOfAppointmentsNull);
    }

    // Get the Result From Details Appointments Activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs only when the details screen reports changes. Every cache is cleared so the current
        // month is fetched again, and the response does not append duplicates onto the old items.
        if (requestCode == ConstantsNew.DETAILS_REQUEST_CODE && resultCode == ConstantsNew.DETAILS_REQUEST_SUCCESS_WITH_CHANGES) {
            // Atualizar a View
            arrayOfAppointments.clear();
            arrayOfEvents.clear();
            loadedMounthOnMounthChange.clear();
            loadMounth.clear();
            getAllAppointments();
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.calendar_menu, menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        // The calendar filter item opens the event-type dialog; any other item goes to the default
        // handling.
        if (item.getItemId() == R.id.calendartype_filter) {
            filterEventType();
            b = true;
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }


    /**
     * Keeps nSelected equal to the number of checked boxes. When the count reaches 0 or 6,
     * manualSelectAll is cleared before the select-all box is changed, so that change does not
     * flip the six boxes back. Unchecking all six from 6 brings the count to 0 and unchecks
     * select-all on its own.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListenerFilter = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) { nSelected++;}
            else{ nSelected--;}

            if (checkboxSelectAll != null) {
                if (nSelected == 0) {
                    manualSelectAll = false;
                    checkboxSelectAll.setText(R.string.select_all_checkbox);
                    checkboxSelectAll.setChecked(false);
                } else if (nSelected == 6) {
                    manualSelectAll = false;
                    checkboxSelectAll.setText(R.string.remove_all_checkbox);
                    checkboxSelectAll.setChecked(true);
                }
            }
        }
    };

    public void filterEventType() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_checkbox_list, null);
        mBuilder.setTitle(R.string.filter_events_spinner_dialog_title);

        CheckBox checkboxEventos = (CheckBox) mView.findViewById(R.id.checkboxEventos);
        CheckBox checkboxPlanos = (CheckBox) mView.findViewById(R.id.checkboxPlanos);
        CheckBox checkboxAulas = (CheckBox) mView.findViewById(R.id.checkboxAulas);
        CheckBox checkboxPT = (CheckBox) mView.findViewById(R.id.checkboxPT);
        CheckBox checkboxEntrances = (CheckBox) mView.findViewById(R.id.checkboxEntrances);
        CheckBox checkboxKioske = (CheckBox) mView.findViewById(R.id.checkboxKioske);


        checkboxSelectAll = (CheckBox) mView.findViewById(R.id.checkboxSelectAll);

        // The select-all box starts unchecked only when nothing is selected; a partial selection
        // shows it checked with the remove-all label. Its listener is attached after this, so
        // setting the initial state triggers nothing.
        if (nSelected == 0) {
            checkboxSelectAll.setText(R.string.select_all_checkbox);
            checkboxSelectAll.setChecked(false);
        } else if (nSelected == 6) {
            checkboxSelectAll.setText(R.string.remove_all_checkbox);
            checkboxSelectAll.setChecked(true);
        } else {
            checkboxSelectAll.setText(R.string.remove_all_checkbox);
            checkboxSelectAll.setChecked(true);
        }
        checkboxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change made by the user cascades to all six boxes. Each of those changes
                // then passes through onCheckedChangeListenerFilter, which updates nSelected.
                if (manualSelectAll) {
                    checkboxEventos.setChecked(isChecked);
                    checkboxPlanos.setChecked(isChecked);
                    checkboxAulas.setChecked(isChecked);
                    checkboxPT.setChecked(isChecked);
                    checkboxEntrances.setChecked(isChecked);
                    checkboxKioske.setChecked(isChecked);
                    checkboxSelectAll.setText(isChecked ? getString(R.string.remove_all_checkbox) : getString(R.string.select_all_checkbox));
                }
                manualSelectAll = true;
            }
        });

        // Initial states are set before the counting listener is attached, so loading the current
        // flags does not change nSelected.
        checkboxEventos.setChecked(filtroMarc);
        checkboxPlanos.setChecked(filtroPlanos);
        checkboxAulas.setChecked(filtroAulas);
        checkboxPT.setChecked(filtroPT);
        checkboxEntrances.setChecked(filtroEntrances);
        checkboxKioske.setChecked(filtroKioske);

        checkboxEventos.setOnCheckedChangeListener(onCheckedChangeListenerFilter);
        checkboxPlanos.setOnCheckedChangeListener(onCheckedChangeListenerFilter);
        checkboxAulas.setOnCheckedChangeListener(onCheckedChangeListenerFilter);
        checkboxPT.setOnCheckedChangeListener(onCheckedChangeListenerFilter);
        checkboxEntrances.setOnCheckedChangeListener(onCheckedChangeListenerFilter);
        checkboxKioske.setOnCheckedChangeListener(onCheckedChangeListenerFilter);

        mBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // The dialog's boxes are copied into the six flags. Turning entrances off saves
                // the calendar's training days and clears them, and turning them on puts back any
                // saved days and drops the saved copy.
                filtroMarc = checkboxEventos.isChecked();
                filtroPlanos = checkboxPlanos.isChecked();
                filtroAulas = checkboxAulas.isChecked();
                filtroPT = checkboxPT.isChecked();
                filtroEntrances = checkboxEntrances.isChecked();
                filtroKioske = checkboxKioske.isChecked();

                if (filtroEntrances) {
                    if (trainningDays != null) {
                        viewCalendar.addTrainningDays(trainningDays);
                    }
                    trainningDays = null;
                } else {
                    trainningDays = viewCalendar.getTrainningDays();
                    viewCalendar.clearTrainningDays();
                }

                // The calendar's year, month and week are read before the rebuild and written back
                // after it, so the calendar stays on the same period.
                Integer y = viewCalendar.getYear();
                Integer m = viewCalendar.getMonth();
                Integer w = viewCalendar.getCurrentWeek();

                updateArrayOfEvents();
                updateEvents();
                dialogInterface.dismiss();

                viewCalendar.setMonth(m);
                viewCalendar.setYear(y);
                viewCalendar.setWeek(w);
            }
        });
        mBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // nSelected is recounted from the unchanged flags, because toggling boxes during
                // the cancelled dialog already changed the count.
                nSelected = 0;
                if (filtroMarc) {
                    nSelected++;
                }
                if (filtroPlanos) {
                    nSelected++;
                }
                if (filtroAulas) {
                    nSelected++;
                }
                if (filtroPT) {
                    nSelected++;
                }
                if (filtroEntrances) {
                    nSelected++;
                }
                if (filtroKioske) {
                    nSelected++;
                }
                dialogInterface.dismiss();
            }
        });

        mBuilder.setView(mView);

        AlertDialog dialog = mBuilder.create();
        dialog.show();


    }


    /**
     * Transformar a data em extenso
     *
     * @param data data no formato yyyy-MM-dd HH:mm:ss
     */
    private String dataParaExt(String data) {

        // Parses "yyyy-MM-dd HH:mm:ss" and formats it in long form with the default locale ("EEEE
        // - dd de MMMM de yyyy"). For English, a pattern with a "##" marker is rewritten by
        // DatesUtilities using the day of the month. A parse failure returns an empty string.
        String dataExt = "";

        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("EEEE '-' dd 'de' MMMM 'de' yyyy");

        try {
            Date fdd = DATE_FORMAT.parse(data);

            Calendar aux = Calendar.getInstance();
            aux.setTime(fdd);

            int day = aux.get(Calendar.DAY_OF_MONTH);


            if (Locale.getDefault().getLanguage().equals("en")) {
                String DATE_FORMAT_ENGLISH = "EEEE '-' d'##' 'of' MMMM yyyy";
                DATE_FORMAT_ENGLISH = DatesUtilities.convertFormatToEnglishFormat(DATE_FORMAT_ENGLISH, day);
                DATE_FORMAT2 = new SimpleDateFormat(DATE_FORMAT_ENGLISH);
            }

            dataExt = DATE_FORMAT2.format(fdd);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dataExt;
    }



    @SuppressLint("UseSparseArrays")
    private void loadMounthEvents(Integer currentMounth,Integer currentYear) {

        // A matching month and year stops the method early. When the month key exists but not the
        // year, the month's inner map is replaced with one holding only this year.
        if(loadMounth.containsKey(currentMounth)){
            if(loadMounth.get(currentMounth).containsKey(currentYear)){
                return;
            }else{
                loadMounth.put(currentMounth,new HashMap<>());
                loadMounth.get(currentMounth).put(currentYear, true);
            }
        }

        String[] separated;
        String ano, mes, dia;

        // Splitting the key "yyyy-MM-dd HH:mm" on "-" gives year, month and "dd HH:mm", and the
        // day is taken from before the space. The month is one-based here and is reduced by 1 for
        // the calendar.
        for (Map.Entry<String, ArrayList<Integer>> entry : arrayOfEvents.entrySet()) {
            separated = entry.getKey().split("-");
            ano = separated[0];
            mes = separated[1];
            dia = (separated[2].split(" "))[0];

            if(Integer.parseInt(mes) == currentMounth && Integer.parseInt(ano)==currentYear){

                // Each status element adds one tag: 0 adds a new single-zero list, and any other
                // value adds the entry's whole list. Tags are added without redrawing, and
                // reloadEvents redraws once after canChangeCalendar is set.
                for (Integer i : entry.getValue()) {
                    if (i == 0) {
                        ArrayList<Integer> status = new ArrayList<>();
                        status.add(0);
                        viewCalendar.addEventTagNoReload(Integer.parseInt(ano), Integer.parseInt(mes) - 1, Integer.parseInt(dia), new ArrayList<>(status));
                    } else {
                        viewCalendar.addEventTagNoReload(Integer.parseInt(ano), Integer.parseInt(mes) - 1, Integer.parseInt(dia), entry.getValue());
                    }
                }
            }
        }
        viewCalendar.canChangeCalendar = true;
        viewCalendar.reloadEvents();

    }

    @Override
    public void onTokenChange(Integer res) {
        // A result of 1 means a new token was obtained, so the month request is repeated; any
        // other result logs the user out through the host activity.
        if(res == 1){
            getAllAppointments();
        }else {
            ((MainActivity) getActivity()).logout();
        }
    }
}
