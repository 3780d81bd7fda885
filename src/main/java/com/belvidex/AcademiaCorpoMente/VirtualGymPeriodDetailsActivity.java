/*
 * Shows a sorted list of session payments or reservations for one of three cases, chosen from the
 * intent extras. fk_idTipoPeriodoReserva selects reservations of that type,
 * idClientesPeriodosSessoes with start and end dates selects one client period, and no extras
 * selects loose reservations. The lists come from the ListLooseReservations and ListPayments
 * singletons. setUpAdapter then hands the list to CustomListPaymentsAdapter. The filter dialog is
 * reachable only for a client period, since the menu is inflated only then.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.ptInfo.CustomListPaymentsAdapter;
import com.belvidex.AcademiaCorpoMente.library.ptInfo.ListLooseReservations;
import com.belvidex.AcademiaCorpoMente.library.ptInfo.ListPayments;
import com.belvidex.AcademiaCorpoMente.library.ptInfo.PtPayment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("SimpleDateFormat")
public class VirtualGymPeriodDetailsActivity extends AppCompatActivity {

    private ListView listViewPayments;
    private CustomListPaymentsAdapter adapter;
    private TextView textViewPeriod;
    private ArrayList<PtPayment> payments;
    /**
     * The three fitro flags keep the last confirmed filter choice and all start enabled.
     * sessoesSoltas is true both for loose sessions and for typed reservations.
     */
    Boolean fitroReservado = true, fitroNReservado = true, fitroInativo = true, sessoesSoltas = true;
    /**
     * dateFormat parses the yyyy-MM-dd extras, and dateFormat2 writes them back as dd-MM-yyyy for
     * display.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-MM-yyyy");

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!ConstantsNew.tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        setContentView(R.layout.pt_payments_info);
        Bundle b = getIntent().getExtras();
        String dataInicial="", dataFinal="";
        // A null fk_idTipoPeriodoReserva later tells loose sessions apart from typed reservations
        // when sessoesSoltas is true.
        Integer idClientesPeriodosSessoes = 0, fk_idTipoPeriodoReserva = null;

        // The presence of the fk_idTipoPeriodoReserva key decides the case. Without it, the period
        // id and both dates are read instead.
        if (b != null) {
            if (b.containsKey("fk_idTipoPeriodoReserva")) {
                fk_idTipoPeriodoReserva = b.getInt("fk_idTipoPeriodoReserva");
                sessoesSoltas = true;
            } else {
                idClientesPeriodosSessoes = b.getInt("idClientesPeriodosSessoes");
                dataInicial = b.getString("dataInicial");
                dataFinal = b.getString("dataFinal");
                sessoesSoltas = false;
            }
        } else
            sessoesSoltas = true;

        // Must run before the setText calls below, which use textViewPeriod.
        importarAssets();

        if (sessoesSoltas) {
            if (fk_idTipoPeriodoReserva == null) {
                textViewPeriod.setText(getString(R.string.sessoes_soltas_label));

                ListLooseReservations listLooseReservations = ListLooseReservations.getSingletonInstance();
                payments = listLooseReservations.getLooseReservations();
            } else {
                textViewPeriod.setText(getString(R.string.sessoes_reservadas_label));

                ListLooseReservations listLooseReservations = ListLooseReservations.getSingletonInstance();
                payments = listLooseReservations.getOtherReservations(fk_idTipoPeriodoReserva);
            }
        } else {
            try {
                // If either date does not match yyyy-MM-dd, the raw strings are shown instead.
                String dateInicialFormated = this.dateFormat2.format(this.dateFormat.parse(dataInicial));
                String dateFinalFormated = this.dateFormat2.format(this.dateFormat.parse(dataFinal));
                textViewPeriod.setText(dateInicialFormated + " / " + dateFinalFormated);
            } catch (ParseException e){
                textViewPeriod.setText(dataInicial + " / " + dataFinal);
            }

            ListPayments listPayments = ListPayments.getSingletonInstance();
            payments = listPayments.getPayments(idClientesPeriodosSessoes);
        }

        // Sorts by PtPayment's natural ordering before building the adapter, so the list always
        // opens in that order.
        setUpAdapter();

        //permitir go back
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(!ConstantsNew.tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The filter menu exists only for a client period, so filter() cannot run for loose
        // sessions or typed reservations.
        if(!sessoesSoltas)
            getMenuInflater().inflate(R.menu.pt_info_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        int id = item.getItemId();
        // android.R.id.home comes from the up arrow enabled in onCreate and simply closes the
        // activity.
        if (id == R.id.itemFilter) {
            filter();
        }

        else if (id == android.R.id.home) {
            finish();
        }

        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    public void setUpAdapter(){
        Collections.sort(payments);
        adapter = new CustomListPaymentsAdapter(getApplicationContext(), payments, sessoesSoltas);
        listViewPayments.setAdapter(adapter);

    }

    public void importarAssets(){
        textViewPeriod = (TextView) findViewById(R.id.textViewPeriod);
        listViewPayments = (ListView) findViewById(R.id.listViewPayments);
    }


    /**
     * Reuses a generic checkbox layout by relabelling three boxes and hiding the fourth. Confirm
     * stores the box states and passes them to adapter.filter. Cancel leaves the flags unchanged,
     * so the next opening shows the last confirmed choice.
     */
    private void filter(){
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_checkbox_list, null);
        mBuilder.setTitle("Escolha o(s) filtro(s) a aplicar:");

        final CheckBox checkboxReserved = (CheckBox) mView.findViewById(R.id.checkboxEventos);
        checkboxReserved.setText(R.string.reserved_payment_filter_label);
        checkboxReserved.setChecked(fitroReservado);
        final CheckBox checkboxNotReserved = (CheckBox) mView.findViewById(R.id.checkboxPlanos);
        checkboxNotReserved.setText(R.string.not_reserved_payment_filter_label);
        checkboxNotReserved.setChecked(fitroNReservado);
        final CheckBox checkboxInative = (CheckBox) mView.findViewById(R.id.checkboxAulas);
        checkboxInative.setText(R.string.inative_payment_filter_label);
        checkboxInative.setChecked(fitroInativo);

        final CheckBox checkboxPT = (CheckBox) mView.findViewById(R.id.checkboxPT);
        checkboxPT.setVisibility(View.GONE);


        mBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                fitroReservado = checkboxReserved.isChecked();
                fitroNReservado = checkboxNotReserved.isChecked();
                fitroInativo = checkboxInative.isChecked();
                adapter.filter(fitroReservado, fitroNReservado, fitroInativo);
            }
        });

        mBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        mBuilder.setView(mView);
        AlertDialog dialog = mBuilder.create();
        dialog.show();
    }
}
