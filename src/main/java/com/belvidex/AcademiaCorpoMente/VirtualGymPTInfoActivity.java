/*
 * Shows a client's PT periods, payments and reservations, loaded from the server and split by
 * reservation type. onCreateView binds the views and starts getClientPaymentsData. That method
 * empties the ListPayments and ListLooseReservations singletons and fetches the data. It then
 * fills the periods map and both singletons, and only after that calls configChooseTypeButton and
 * configLayout. configLayout draws the summary row and the period list for the type at
 * selectedIndex. If the response reports a bad status, the fragment registers as a TokenObserver
 * and asks for a new access token; onTokenChange then reruns the load or logs out. The filter menu
 * item opens a dialog whose choices are kept in fields and passed to the current adapter.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.ptInfo.CustomListPeriodsAdapter;
import com.belvidex.AcademiaCorpoMente.library.ptInfo.ListLooseReservations;
import com.belvidex.AcademiaCorpoMente.library.ptInfo.ListPayments;
import com.belvidex.AcademiaCorpoMente.library.ptInfo.PtPayment;
import com.belvidex.AcademiaCorpoMente.library.ptInfo.PtPeriod;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so that AccessTokenUtilities can report the result of a token renewal
 * started by a failed load.
 */
public class VirtualGymPTInfoActivity extends Fragment implements TokenObserver{
    // Declare Variables
    private SharedPreferences prefs;
    /**
     * Replaced on every setAdapter call; the filter dialog always acts on whichever adapter is
     * current.
     */
    private CustomListPeriodsAdapter adapter;
    /**
     * Keyed by idClientesPeriodosSessoes and rebuilt on every load; payment rows add to the totals
     * of the matching entry.
     */
    private HashMap<Integer, PtPeriod> periods;
    private ListView listViewPeriods;
    /**
     * reservationTypesIds and reservationTypesDescs are filled in the same loop, so one index
     * refers to the same type in both, and selectedIndex indexes both.
     */
    private ArrayList<Integer> reservationTypesIds;
    private ArrayList<String> reservationTypesDescs;

    /**
     * Shows how many loose or other reservations exist for the selected type.
     */
    private TextView textViewVagas;
    private TextView textViewState;

    private LinearLayout linearLayoutLooseReservations;
    private View rootView;

    private RelativeLayout relativeLayoutChooseType;
    private TextView textViewChooseType;
    private ImageView imageViewChooseType;
    private ImageView imageViewLooseReservationArrow;

    private ImageButton imageViewInfo;
    private String numSocio;

    /**
     * Assigned only when a response forces a token renewal.
     */
    private Subject mAccessTokenUtilities;

    /**
     * Set to 1 when a load is waiting on a token renewal; onTokenChange reloads only while it is
     * non-null and then clears it.
     */
    private Integer requestToReload = null;

    /**
     * Range offered by the year picker in the filter dialog.
     */
    private final static int MIN_YEAR = 2016;
    private final static int MAX_YEAR = 2030;

    /**
     * Period filter flags; they start as true and keep their values between openings of the filter
     * dialog.
     */
    private Boolean fitroAtive = true;
    private Boolean fitroInative = true;

    /**
     * A month or year of -1 means none has been chosen yet; filter() replaces it with the current
     * month or year the first time it opens.
     */
    private Boolean filterDate = false;
    private Integer filterMounth = -1;
    private Integer filterYear = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pt_periods_info, container,false);

        // Without this call onCreateOptionsMenu is never invoked and the filter item does not
        // appear.
        this.setHasOptionsMenu(true);

        // If no member number is stored, numSocio is the empty string and is sent as is.
        prefs = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        numSocio = prefs.getString("numSocio", "");

        // Must run before the request starts, because the response callbacks write into the views
        // bound here.
        importarAssets(rootView);
        getClientPaymentsData();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.pt_info_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

//        Handle menu item click here
        if (item.getItemId()  == R.id.itemFilter) {
            filter();

            result = true;
        }
        else {
            //if it was not our custom menu item, let the superclass handle it
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @SuppressLint({"UseSparseArrays", "SimpleDateFormat"})
    public void getClientPaymentsData() {
        // A fresh map on every call makes the per-period totals start from zero again when the
        // data is reloaded.
        periods = new HashMap<>();

        // Removing and then getting each singleton gives empty lists, so a retry or reload does
        // not add duplicate entries.
        ListPayments.removeSingletonInstance();
        final ListPayments listPayments = ListPayments.getSingletonInstance();

        ListLooseReservations.removeSingletonInstance();
        final ListLooseReservations listLooseReservations = ListLooseReservations.getSingletonInstance();

        RequestParams params = new RequestParams();
        params.put("fk_numSocio", numSocio);
        params.put("newVersion", 1);

        // The token is read from preferences before every request, so a retry after renewal sends
        // the renewed token.
        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("apiPTServices.php?method=getClientPaymentsDataMobile", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse = "";
                try {
                    // If decoding fails, stringResponse stays empty, the parse below throws
                    // JSONException, and the failure dialog is shown.
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // A body status outside 200–299, for example 401, is handled as a token
                    // problem. The fragment registers as an observer, marks a pending reload and
                    // requests a new token, then returns without drawing anything.
                    if (jsonResponse.has("status") && ((jsonResponse.getInt("status") < 200) || (jsonResponse.getInt("status") > 299))) {
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymPTInfoActivity.this);
                        requestToReload = 1;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), null);
                        return;
                    }
                } catch (JSONException e) {
                    // Only logged here; the second parse below fails on the same text and shows
                    // the retry dialog.
                    e.printStackTrace();
                }

                try {
                    int i;
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // The data is used only when the success flag is 1; any other value shows the
                    // retry dialog.
                    if (Integer.valueOf(jsonResponse.getInt("successGetClientPaymentsData")) == 1) {

                        reservationTypesIds = new ArrayList<>();
                        reservationTypesDescs = new ArrayList<>();

                        // Each array missing from the response is treated as empty, so its loop
                        // does nothing.
                        JSONArray typeOfReservation = new JSONArray();
                        if(jsonResponse.has("typeOfReservation")) {
                            typeOfReservation = jsonResponse.getJSONArray("typeOfReservation");
                        }
                        for (i = 0; i < typeOfReservation.length(); i++) {
                            JSONObject row = typeOfReservation.getJSONObject(i);

                            reservationTypesIds.add(row.getInt("idTipoPeriodoReserva"));
                            reservationTypesDescs.add(row.getString("descricao"));
                        }

                        JSONArray clientPeriods = new JSONArray();
                        if(jsonResponse.has("clientPeriods")) {
                            clientPeriods = jsonResponse.getJSONArray("clientPeriods");
                        }
                        for (i = 0; i < clientPeriods.length(); i++) {
                            JSONObject row = clientPeriods.getJSONObject(i);

                            Integer idClientesPeriodosSessoes = row.getInt("idClientesPeriodosSessoes");

                            // A repeated period id replaces the earlier map entry, but
                            // listPayments.addPeriod is still called for it again.
                            periods.put(idClientesPeriodosSessoes, new PtPeriod(idClientesPeriodosSessoes, row.getString("dataInicial"), row.getString("dataFinal"), row.getInt("active"), row.getInt("fk_idTipoPeriodoReserva"), row.getInt("numTotalPagamentos")));
                            listPayments.addPeriod(row.getInt("idClientesPeriodosSessoes"));
                        }

                        JSONArray clientPayments = new JSONArray();
                        if(jsonResponse.has("clientPayments")) {
                            clientPayments = jsonResponse.getJSONArray("clientPayments");
                        }
                        // Every payment row is expected to name, in fk_idClientesPeriodosSessoes,
                        // a period already put into periods by the loop above.
                        for (i = 0; i < clientPayments.length(); i++) {
                            JSONObject row = clientPayments.getJSONObject(i);

                            Integer fk_idClientesPeriodosSessoes = row.getInt("fk_idClientesPeriodosSessoes");
                            Integer idPagamentoSessoes = row.getInt("idPagamentoSessoes");
                            Integer duracao = row.getInt("duracao");
                            Integer numFuncionarioAtribuidorSessao = row.getInt("numFuncionarioAtribuidorSessao");
                            String dataRegisto = row.getString("dataRegisto");

                            String estado;

                            // Each payment counts once. An inactive payment counts only toward
                            // totalInactive. A reserved one counts toward totalReservations and
                            // totalSessions, and any other counts only toward totalSessions.
                            // Example: one reserved, one unreserved and one inactive payment give
                            // totalSessions 2, totalReservations 1 and totalInactive 1.
                            if(row.getInt("active") == 0) {
                                estado = getString(R.string.inativated);
                                Integer totalInactive = periods.get(fk_idClientesPeriodosSessoes).totalInactive;
                                periods.get(fk_idClientesPeriodosSessoes).totalInactive = totalInactive + 1;
                            }
                            else if(row.getInt("fk_idReservasSessoesPT") > 0) {
                                estado = getString(R.string.reserved);
                                Integer totalReservations = periods.get(fk_idClientesPeriodosSessoes).totalReservations;
                                periods.get(fk_idClientesPeriodosSessoes).totalReservations = totalReservations + 1;
                                Integer totalSessions = periods.get(fk_idClientesPeriodosSessoes).totalSessions;
                                periods.get(fk_idClientesPeriodosSessoes).totalSessions = totalSessions + 1;
                            }
                            else {
                                estado = getString(R.string.not_reserved);
                                Integer totalSessions = periods.get(fk_idClientesPeriodosSessoes).totalSessions;
                                periods.get(fk_idClientesPeriodosSessoes).totalSessions = totalSessions + 1;
                            }

                            String dataSessao = row.getString("dataSessao");
                            String dataInativacao = row.getString("dataInativacao");

                            String profSessao = row.getString("nicknameFuncSessao");

                            Integer idProfSessao;
                            // org.json returns the text "null" from getString for a JSON null, so
                            // that text is checked first and mapped to 0 before getInt is tried.
                            if(row.getString("numFuncionarioSessao").equals("null")) {
                                idProfSessao = 0;
                            }
                            else {
                                idProfSessao = row.getInt("numFuncionarioSessao");
                            }

                            // A non-zero periodoAnterior makes the payment appear in two places.
                            // Under the earlier period it gets tag 1 and the current period's
                            // dates. Under the current period it gets tag 2 and the earlier
                            // period's dates.
                            if(row.getInt("periodoAnterior") != 0) {

                                // Dates arrive as yyyy-MM-dd and are shown as dd-MM-yyyy.
                                @SuppressLint("SimpleDateFormat") SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
                                @SuppressLint("SimpleDateFormat") SimpleDateFormat destFormat = new SimpleDateFormat("dd-MM-yyyy");

                                // period is the current period, previousPeriod the one the payment came from
                                String period = null;
                                String previousPeriod;

                                try {

                                    // period is set before the earlier period is parsed, so if
                                    // only the earlier period's dates fail to parse, the formatted
                                    // current range is kept.
                                    String dateInicialFormated = destFormat.format(sourceFormat.parse(periods.get(fk_idClientesPeriodosSessoes).dataInicial));
                                    String dateFinalFormated = destFormat.format(sourceFormat.parse(periods.get(fk_idClientesPeriodosSessoes).dataFinal));
                                    period = dateInicialFormated + " / " + dateFinalFormated;

                                    String dateInicialAntFormated = destFormat.format(sourceFormat.parse(periods.get(row.getInt("periodoAnterior")).dataInicial));
                                    String dateFinalAntFormated = destFormat.format(sourceFormat.parse(periods.get(row.getInt("periodoAnterior")).dataFinal));
                                    previousPeriod = dateInicialAntFormated + " / " + dateFinalAntFormated;
                                } catch (ParseException e) {
                                    // On a parse error, any range that has not been formatted yet
                                    // uses the raw server strings.
                                    if(period == null) {
                                        period = periods.get(fk_idClientesPeriodosSessoes).dataInicial + " / " + periods.get(fk_idClientesPeriodosSessoes).dataFinal;
                                    }
                                    previousPeriod = periods.get(row.getInt("periodoAnterior")).dataInicial + " - " + periods.get(row.getInt("periodoAnterior")).dataFinal;
                                }

                                listPayments.addPayment(row.getInt("periodoAnterior"), new PtPayment(idPagamentoSessoes, row.getInt("periodoAnterior"), duracao, numFuncionarioAtribuidorSessao, dataRegisto, estado, dataSessao, idProfSessao, profSessao, dataInativacao, 1, null, period));
                                listPayments.addPayment(fk_idClientesPeriodosSessoes, new PtPayment(idPagamentoSessoes, fk_idClientesPeriodosSessoes, duracao, numFuncionarioAtribuidorSessao, dataRegisto, estado, dataSessao, idProfSessao, profSessao, dataInativacao, 2, previousPeriod, null));
                            }
                            else {
                                // A payment that was not moved from another period is stored once,
                                // with tag 0 and no period texts.
                                listPayments.addPayment(fk_idClientesPeriodosSessoes, new PtPayment(idPagamentoSessoes, fk_idClientesPeriodosSessoes, duracao, numFuncionarioAtribuidorSessao, dataRegisto, estado, dataSessao, idProfSessao, profSessao, dataInativacao, 0, null, null));
                            }
                        }

                        //deal with looseReservations
                        JSONArray looseReservations = new JSONArray();
                        if(jsonResponse.has("looseReservations")) {
                            looseReservations = jsonResponse.getJSONArray("looseReservations");
                        }
                        // Loose reservations are stored in one flat list and are always marked as
                        // reserved.
                        for (i = 0; i < looseReservations.length(); i++) {
                            JSONObject row = looseReservations.getJSONObject(i);

                            PtPayment ptPayment = new PtPayment(row.getInt("duracao"),
                                    row.getInt("fk_numFuncionarioAtribuidor"),
                                    row.getInt("fk_numFuncionario"),
                                    getString(R.string.reserved),
                                    row.getString("nickname"),
                                    row.getString("dataSessao"));

                            listLooseReservations.addLooseReservation(ptPayment);
                        }

                        //deal with otherReservation
                        JSONArray otherReservation = new JSONArray();
                        if(jsonResponse.has("otherReservation")) {
                            otherReservation = jsonResponse.getJSONArray("otherReservation");
                        }
                        for (i = 0; i < otherReservation.length(); i++) {
                            JSONObject row = otherReservation.getJSONObject(i);

                            // A JSON null employee number becomes 0, using the same "null" text
                            // check as the payments loop.
                            PtPayment ptPayment = new PtPayment(row.getString("descricaoOpcaoReserva"),
                                    row.getInt("fk_numFuncionarioAtribuidor"),
                                    row.getString("fk_numFuncionario").equals("null") ? 0 : row.getInt("fk_numFuncionario"),
                                    getString(R.string.reserved),
                                    row.getString("nickname"),
                                    row.getString("data_reserva"));

                            // Other reservations are grouped by their idTipoPeriodoReserva;
                            // configLooseReservation later reads them back by that id.
                            listLooseReservations.addOtherReservation(row.getInt("idTipoPeriodoReserva"), ptPayment);
                        }
                        // configChooseTypeButton runs first because on the first load it sets
                        // selectedIndex, which configLayout reads.
                        configChooseTypeButton();
                        configLayout();

                    } else {
                        // A response without the success flag offers the same retry as a parse or
                        // network failure.
                        showAlertDialogGetFailure(getString(R.string.warning), getString(R.string.request_not_completed));
                    }
                } catch (JSONException e) {
                    showAlertDialogGetFailure(getString(R.string.warning), getString(R.string.request_not_completed));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network or HTTP errors offer a retry through the same dialog.
                showAlertDialogGetFailure(getString(R.string.warning), getString(R.string.server_comunication_error_message));
            }
        });
    }

    /**
     * Null until the first successful load; after that it keeps the user's choice across reloads.
     */
    Integer selectedIndex = null;

    public void configChooseTypeButton() {

        // The first type is selected only on the first load, so a reload keeps the current choice
        // and leaves the label unchanged.
        if(selectedIndex == null) {
            selectedIndex = 0;
            changeSpinnerText();
        }

        // A picker opens only when there is more than one type; otherwise the dropdown arrow is
        // hidden and the row stays inert.
        if (reservationTypesDescs.size() > 1) {

            relativeLayoutChooseType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle("Escolha um tipo de pagamento")
                           .setItems(reservationTypesDescs.toArray(new CharSequence[reservationTypesDescs.size()]), new DialogInterface.OnClickListener() {
                            @SuppressLint("SetTextI18n")

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                 // Stores the chosen index, then redraws the label, the summary
                                 // row and the list for the new type.
                                 selectedIndex = which;

                                 changeSpinnerText();
                                 configLayout();
                            }
                        });

                    builder.create().show();
                }
            });
        }
        else {
            imageViewChooseType.setVisibility(View.GONE);
        }
    }

    public void changeSpinnerText() {
        textViewChooseType.setText(reservationTypesDescs.get(selectedIndex));

        // Manual text fitting runs only below Android O; on O and later the label keeps its layout
        // size.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            DisplayMetrics metrics = new DisplayMetrics();

            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Available width is the screen width minus 20dp on each side; for example 1080px at
            // density 3 gives 1080 − 2 × 60 = 960px.
            int availableWidth = (metrics.widthPixels - (dp2px(20) * 2));

            textViewChooseType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            // Setting 11sp and reading getTextSize turns the minimum size into pixels, the same
            // unit the loop compares against.
            float minSize = textViewChooseType.getTextSize();

            textViewChooseType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // measure(0, 0) uses unspecified specs, so getMeasuredWidth gives the text's
            // unconstrained width.
            textViewChooseType.measure(0, 0);

            int textViewWidth = textViewChooseType.getMeasuredWidth();

            // shrink the text until it fits the available width, down to the minimum size
            float size = textViewChooseType.getTextSize();
            // Shrinks by 0.1 and measures again until the text fits. If the size reaches the
            // minimum first, it settles on exactly 11sp and stops.
            while (textViewWidth > availableWidth) {
                size -= .1;
                if (size <= minSize) {
                    textViewChooseType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    break;
                }
                textViewChooseType.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                textViewChooseType.measure(0, 0);
                textViewWidth = textViewChooseType.getMeasuredWidth();
            }
        }
    }

    /**
     * Converts dp to px
     */
    protected int dp2px(int dp) {

        Context context = getContext();
        Resources r = context.getResources();
        float scale = r.getDisplayMetrics().density;

        // Adding 0.5 before truncating rounds to the nearest pixel; for example 20dp at density
        // 2.625 gives 52.5 + 0.5, which is 53px.
        return (int) (dp*scale + 0.5f);
    }


    /**
     * Both steps read selectedIndex and the data parsed by getClientPaymentsData, so they are
     * valid only after a successful load.
     */
    public void configLayout() {

        configLooseReservation();
        setAdapter();
    }

    public void configLooseReservation() {

        // Type id 1 is handled as loose sessions and shows the info button; every other id uses
        // the other-reservations lists.
        final int fk_idTipoPeriodoReserva = reservationTypesIds.get(selectedIndex);

        if(fk_idTipoPeriodoReserva == 1) {
            textViewState.setText(R.string.sessoes_soltas_label);
            imageViewInfo.setVisibility(View.VISIBLE);

            List<PtPayment> listReservations = ListLooseReservations.getSingletonInstance().getLooseReservations();

            textViewVagas.setText(String.valueOf(listReservations.size()));

            // if there are no loose reservations, remove the onClick action
            if(listReservations.size() > 0) {
                imageViewLooseReservationArrow.setVisibility(View.VISIBLE);
                linearLayoutLooseReservations.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opened with no extras when the loose-sessions type is selected.
                        Intent virtualGymPeriodDetailsActivity = new Intent(getContext(), VirtualGymPeriodDetailsActivity.class);
                        startActivity(virtualGymPeriodDetailsActivity);
                    }
                });
            } else {
                linearLayoutLooseReservations.setOnClickListener(null);
                imageViewLooseReservationArrow.setVisibility(View.GONE);
            }
        } else {

            textViewState.setText(R.string.sessoes_reservadas_label);
            imageViewInfo.setVisibility(View.INVISIBLE);

            // Null when the response had no reservations of this type, which the check below turns
            // into a count of 0.
            List<PtPayment> listReservations = ListLooseReservations.getSingletonInstance().getOtherReservations(fk_idTipoPeriodoReserva);

            int size = 0;
            if(listReservations != null) {
                textViewVagas.setText(String.valueOf(listReservations.size()));
                size = listReservations.size();
            } else {
                textViewVagas.setText(String.valueOf(0));
            }

            if(size > 0) {
                imageViewLooseReservationArrow.setVisibility(View.VISIBLE);

                linearLayoutLooseReservations.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent virtualGymPeriodDetailsActivity = new Intent(getContext(), VirtualGymPeriodDetailsActivity.class);
                        // Passes the type id so the details screen can show the other reservations
                        // of that type.
                        virtualGymPeriodDetailsActivity.putExtra("fk_idTipoPeriodoReserva", fk_idTipoPeriodoReserva);
                        startActivity(virtualGymPeriodDetailsActivity);
                    }
                });
            } else {
                linearLayoutLooseReservations.setOnClickListener(null);
                imageViewLooseReservationArrow.setVisibility(View.GONE);
            }
        }
    }

    public void setAdapter() {

        int fk_idTipoPeriodoReserva = reservationTypesIds.get(selectedIndex);

        ArrayList<PtPeriod> items;
        // Periods of all types are kept together, so only those matching the selected type id are
        // listed.
        items = new ArrayList<>(periods.values());

        final ArrayList<PtPeriod> itemsFiltered = new ArrayList<>();
        for(PtPeriod item: items) {
            if(item.fk_idTipoPeriodoReserva == fk_idTipoPeriodoReserva) {
                itemsFiltered.add(item);
            }
        }

        // Uses PtPeriod's own ordering.
        Collections.sort(itemsFiltered);

        adapter = new CustomListPeriodsAdapter(getContext(), itemsFiltered);
        listViewPeriods.setAdapter(adapter);
        if(filterDate) {
            adapter.filter(fitroAtive, fitroInative, filterMounth, filterYear);
        }
        else {
            adapter.filter(fitroAtive, fitroInative);
        }

        // Period rows are clickable only for type 1; they pass the period id and its raw start and
        // end dates to the details screen.
        if(fk_idTipoPeriodoReserva == 1) {
            listViewPeriods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent virtualGymPeriodDetailsActivity = new Intent(getContext(), VirtualGymPeriodDetailsActivity.class);
                    virtualGymPeriodDetailsActivity.putExtra("idClientesPeriodosSessoes", itemsFiltered.get(position).idClientesPeriodosSessoes);
                    virtualGymPeriodDetailsActivity.putExtra("dataInicial", itemsFiltered.get(position).dataInicial);
                    virtualGymPeriodDetailsActivity.putExtra("dataFinal", itemsFiltered.get(position).dataFinal);
                    startActivity(virtualGymPeriodDetailsActivity);
                }
            });
        }
        else {
            // The listener is cleared so that rows left over from a type 1 view do not stay
            // clickable.
            listViewPeriods.setOnItemClickListener(null);
        }

    }

    /**
     * Binds every view field the callbacks use and wires the info button to a dialog explaining
     * loose sessions.
     */
    private void importarAssets(View rootView) {
        listViewPeriods = rootView.findViewById(R.id.listViewPeriods);

        textViewVagas = rootView.findViewById(R.id.textViewVagas);
        textViewState = rootView.findViewById(R.id.textViewState);

        linearLayoutLooseReservations = rootView.findViewById(R.id.linearLayoutLooseReservations);

        relativeLayoutChooseType = rootView.findViewById(R.id.relativeLayoutChooseType);
        textViewChooseType = rootView.findViewById(R.id.textViewChooseType);
        imageViewChooseType = rootView.findViewById(R.id.imageViewChooseType);

        imageViewLooseReservationArrow = rootView.findViewById(R.id.imageViewLooseReservationArrow);

        imageViewInfo = rootView.findViewById(R.id.imageViewInfo);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder.setTitle("Informação");
                builder.setMessage(getString(R.string.loose_sessions_explanation));
                builder.setIcon(R.drawable.icon_info);
                android.support.v7.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Alert dialog to show when the request fails, offering to retry it
     */
    private void showAlertDialogGetFailure(String title, String msg) {
        // The dialog cannot be cancelled, so the user must press a button. Yes reruns the whole
        // load, including the reset of both singletons, and No only closes it.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        // set title
        builder.setTitle(title);

        // set dialog message
        builder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        getClientPaymentsData();
                    }
                })
                .setNegativeButton(this.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });

        // create alert dialog
        android.support.v7.app.AlertDialog alertDialog = builder.create();

        // show it
        alertDialog.show();
    }

    private void filter() {

        // Builds the filter dialog from the stored flags and month and year, so it reopens with
        // the last confirmed or toggled choices.
        android.support.v7.app.AlertDialog.Builder mBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_period_filter_list, null);

        mBuilder.setTitle("Escolha o(s) filtro(s) a aplicar:");

        final CheckBox checkboxAtive = mView.findViewById(R.id.checkboxAtive);
        checkboxAtive.setText(R.string.ative_period_filter_label);
        checkboxAtive.setChecked(fitroAtive);

        final CheckBox checkboxInative = mView.findViewById(R.id.checkboxInative);
        checkboxInative.setText(R.string.inative_period_filter_label);
        checkboxInative.setChecked(fitroInative);

        final CheckBox checkboxDateFiter = mView.findViewById(R.id.checkboxDateFiter);
        checkboxDateFiter.setText(R.string.period_date_filter_label);
        checkboxDateFiter.setChecked(fitroInative);
        checkboxDateFiter.setChecked(filterDate);

        final NumberPicker picker_month = mView.findViewById(R.id.picker_month);
        final NumberPicker picker_year = mView.findViewById(R.id.picker_year);

        final LinearLayout linearLayoutDateFilter = mView.findViewById(R.id.linearLayoutDateFilter);

        // The date pickers are shown only while date filtering is on.
        if(filterDate) {
            linearLayoutDateFilter.setVisibility(View.VISIBLE);
        }
        else {
            linearLayoutDateFilter.setVisibility(View.GONE);
        }

        // Ticking the box writes filterDate at once, even if the dialog is later cancelled, and
        // resets both pickers to the current month and year.
        checkboxDateFiter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filterDate = isChecked;

                if (isChecked) {
                    linearLayoutDateFilter.setVisibility(View.VISIBLE);

                    Calendar cal = Calendar.getInstance();

                    filterMounth = cal.get(Calendar.MONTH) + 1;
                    filterYear = cal.get(Calendar.YEAR);

                    picker_month.setMinValue(1);
                    picker_month.setMaxValue(12);
                    picker_month.setValue(filterMounth);

                    picker_year.setMinValue(MIN_YEAR);
                    picker_year.setMaxValue(MAX_YEAR);
                    picker_year.setValue(filterYear);
                }
                else {
                    linearLayoutDateFilter.setVisibility(View.GONE);
                }
            }
        });



        // Set date
        Calendar cal = Calendar.getInstance();

        // The first opening fills the -1 placeholders with today's month, counted from 1, and
        // year; later openings keep the last values.
        if(filterMounth == -1) {
            filterMounth = cal.get(Calendar.MONTH) + 1;
        }
        if(filterYear == -1) {
            filterYear = cal.get(Calendar.YEAR);
        }

        picker_month.setMinValue(1);
        picker_month.setMaxValue(12);
        picker_month.setValue(filterMounth);

        picker_year.setMinValue(MIN_YEAR);
        picker_year.setMaxValue(MAX_YEAR);
        picker_year.setValue(filterYear);

        // Confirm stores the two status flags and reapplies the filter to the current adapter;
        // month and year are passed only when date filtering is on.
        mBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                fitroAtive = checkboxAtive.isChecked();
                fitroInative = checkboxInative.isChecked();

                if(filterDate) {
                    filterMounth = picker_month.getValue();
                    filterYear = picker_year.getValue();
                }

                if(adapter == null) {
                    return;
                }

                if(filterDate) {
                    adapter.filter(fitroAtive, fitroInative, filterMounth, filterYear);
                }
                else {
                    adapter.filter(fitroAtive, fitroInative);
                }
            }
        });

        // Cancel keeps the earlier status flags, but any change to the date checkbox has already
        // been stored.
        mBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });

        mBuilder.setView(mView);
        final android.support.v7.app.AlertDialog dialog = mBuilder.create();
        dialog.show();
    }

    @Override
    public void onTokenChange(Integer res) {
        // 1 means the token was renewed, and any pending load is rerun. Any other result logs out
        // through the host, which is expected to be a MainActivity.
        if (res == 1) {
            if (requestToReload != null) {
                getClientPaymentsData();
            }
            requestToReload = null;
        } else {
            ((MainActivity) getActivity()).logout();
        }
    }
}
