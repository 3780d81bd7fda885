/*
 * Shows one appointment whose details arrive as Intent extras, and lets the member confirm or
 * cancel it and read the message thread linked to it. onCreate fills the header (employee, task
 * type, formatted date and hour, confirmation state) and starts the thread fetch. A dialog then
 * sends the chosen status with an editable message through updateStatus. Each of the three server
 * calls reacts to a JSON "status" outside 200–299 the same way: it registers this activity as a
 * token observer, records in requestToReload which call to repeat, and asks for a new token.
 * onTokenChange then repeats that call, or logs the user out if renewal failed. The value in
 * resultcode goes back to the caller when the screen is closed with back or up, so the caller can
 * tell whether the confirmation state changed.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.CustomListViewNotificationsDetailsOfAppointmentsAdapter;
import com.belvidex.AcademiaCorpoMente.library.DatesUtilities;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so AccessTokenUtilities can call onTokenChange once a token renewal
 * started by one of the request handlers below has finished.
 */
public class VirtualGymDetailsOfAppointments extends AppCompatActivity implements TokenObserver{
    /**
     * Task id taken from the extras. It is sent with every server request and passed to the dialog
     * by both answer buttons.
     */
    private String idTarefas;
    /**
     * Confirmation state as a string. The literal "null" is replaced by "3" in onCreate, and the
     * value is parsed as 1 (confirmed), 2 (canceled) or 3. For 3, both buttons stay enabled and
     * the confirmation line is hidden.
     */
    private String idStatusConfirmacao;
    private String descricaoStatusConfirmacao;
    /**
     * Appointment day in "yyyy-MM-dd" form. onCreate parses it for the start time, the weekday and
     * the day/month text.
     */
    private String data_tarefa;
    /**
     * Start hour as "HH:mm", or empty. When it is not empty it is split on ":", so it must contain
     * at least one colon.
     */
    private String hora_tarefa;
    /**
     * End time. When it is not empty it is appended verbatim after " - " in the date line.
     */
    private String dataFimTarefa;
    private String observacoes;
    private String descricaoTipoTarefa;
    private String descricaoStatusTarefa;
    private String funcionarioResponsavel;
    private String numFuncionario;
    private String funcionarioFinalizou;
    private String colorRgb;
    /**
     * Time of the last change, as "yyyy-MM-dd hh:mm:ss" or the literal "null". It supplies the
     * weekday, day, month and hour of the confirmation line.
     */
    private String dataUltimaAlteracao;
    /**
     * Task status as a numeric string. The values 6 and 7 make onCreate show the appointment as
     * closed or canceled and hide the answer buttons.
     */
    private String fk_idStatusTarefa;
    /**
     * Completion date, or the literal "null". For a task with status 6 or 7, "null" selects the
     * canceled-by-employee text instead of the closed text.
     */
    private String data_conclusao;

    private TextView textViewResponsavel;
    private TextView textViewTipoTarefa;
    private TextView textViewDataConfirmacao;
    private TextView textViewDataConfirmacaoMarcacao;

    private Button buttonSim;
    private Button buttonNao;
    private Button buttonOb;
    private TextView textViewConfirmarPresenca;
    private LinearLayout linearLayoutRespostaBotoes;

    private ListView listNotifications;
    private RelativeLayout relativeLayoutNotListView;
    private RelativeLayout relativeLayoutAssunto;

    private TextView textViewAssunto;
    private ImageView imageViewExpand;

    private LinearLayout linearLayoutResposta;

    private CustomListViewNotificationsDetailsOfAppointmentsAdapter adapter;

    private ProgressDialog progressDialog;
    private ArrayList<NotificationDetails> notificacoes;

    /**
     * Only whether this extra exists matters. Any value makes onCreate mark the task's
     * notification as read.
     */
    private String lerNoti;

    // Token Instance
    private Subject mAccessTokenUtilities;
    /**
     * Which call to repeat after a token refresh: 1 for updateStatus, 2 for
     * setNotificationAsReaded, 3 for getAllDetailsOfNotificationBySubject. It is null when nothing
     * is pending and is reset by onTokenChange.
     */
    private Integer requestToReload = null;
    /**
     * Arguments saved by updateStatus, so that onTokenChange can resend the same answer and
     * message after the token is renewed.
     */
    public String idTarefaToReload = null;
    public String idStatusConfirmacaoToReload = null;
    public String mensagemNotiToReload = null;
    /**
     * Task id saved by setNotificationAsReaded for its replay. Replay codes 2 and 3 both read and
     * clear it.
     */
    public String fk_idTarefaToReload = null;

    /**
     * Result handed back on up or back. It starts as plain success; updateStatus switches it to
     * success-with-changes or no-success depending on the server's answer.
     */
    private int resultcode = ConstantsNew.DETAILS_REQUEST_SUCCESS;

    /**
     * Builds the whole screen from the extras. If there are no extras, only the views are looked
     * up and nothing is filled in or wired. Date parse failures are printed and leave the dates
     * null.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate (savedInstanceState);
        // Phones are locked to portrait and tablets keep any orientation. onResume repeats this
        // check.
        if(!ConstantsNew.tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.details_of_appointments);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textViewResponsavel = findViewById(R.id.textViewResponsavel);
        textViewTipoTarefa = findViewById(R.id.textViewTipoTarefa);
        textViewDataConfirmacao = findViewById(R.id.textViewDataConfirmacao);
        textViewDataConfirmacaoMarcacao = findViewById(R.id.textViewDataConfirmacaoMarcacao);

        buttonSim = findViewById(R.id.buttonSim);
        buttonNao = findViewById(R.id.buttonNao);
        buttonOb = findViewById(R.id.buttonOb);
        textViewConfirmarPresenca = findViewById(R.id.textViewConfirmarPresenca);
        linearLayoutRespostaBotoes = findViewById(R.id.linearLayoutRespostaBotoes);
        listNotifications = findViewById(R.id.listNotifications);
        relativeLayoutNotListView = findViewById(R.id.relativeLayoutNotListView);
        relativeLayoutAssunto = findViewById(R.id.relativeLayoutAssunto);
        textViewAssunto = findViewById(R.id.textViewAssunto);
        imageViewExpand = findViewById(R.id.imageViewExpand);

        linearLayoutResposta = findViewById(R.id.linearLayoutResposta);

        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        // Clears the refresh flag, because the thread is fetched further down anyway. Without
        // this, the onResume that follows would fetch the thread a second time.
        prefs.edit().remove("updateNoti").commit();

        Bundle b = this.getIntent().getExtras();
        if(b != null) {
            idTarefas = b.getString("idTarefas");
            idStatusConfirmacao = b.getString("idStatusConfirmacao");
            descricaoStatusConfirmacao = b.getString("descricaoStatusConfirmacao");
            data_tarefa = b.getString("data_tarefa");
            hora_tarefa = b.getString("hora_tarefa");
            dataFimTarefa = b.getString("dataFimTarefa");
            data_conclusao = b.getString("data_conclusao");
            observacoes = b.getString("observacoes");
            descricaoTipoTarefa = b.getString("descricaoTipoTarefa");
            descricaoStatusTarefa = b.getString("descricaoStatusTarefa");
            funcionarioResponsavel = b.getString("funcionarioResponsavel");
            funcionarioFinalizou = b.getString("funcionarioFinalizou");
            colorRgb = b.getString("color");
            dataUltimaAlteracao = b.getString("dataUltimaAlteracao");
            numFuncionario = b.getString("numFuncionario");
            fk_idStatusTarefa = b.getString("fk_idStatusTarefa");

            // Missing server values arrive as the literal string "null" rather than a Java null.
            // The extra must be present, because equals is called on it directly.
            if(!funcionarioResponsavel.equals("null")){
                textViewResponsavel.setText(funcionarioResponsavel);
            }else{
                textViewResponsavel.setText(getString(R.string.unknown_employee));
            }

            if(!descricaoTipoTarefa.equals("null")){
                textViewTipoTarefa.setText(descricaoTipoTarefa);
            }else{
                textViewTipoTarefa.setText(getString(R.string.unknown_task));
            }

            lerNoti = b.getString("lerNoti");

            // Only the presence of the "lerNoti" extra is checked; its content is never read.
            if(lerNoti != null) {
                setNotificationAsReaded(idTarefas);
            }

            // The fetch runs asynchronously. Its rows reach the list later, in the response
            // handler, while the formatting below runs immediately.
            getAllDetailsOfNotificationBySubject();

                // All formatters use the default locale. "EEEE" gives the full weekday name and
                // "dd - MMMM" gives the day number, a hyphen and the full month name, which are
                // later split apart.
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
                SimpleDateFormat DATE_FORMAT_completo = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat DATE_FORMAT_completo_hora_min = new SimpleDateFormat("yyyy-MM-dd hh:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd - MMMM");
                SimpleDateFormat DATE_FORMAT_completo_hora = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

                Date currentTime = Calendar.getInstance().getTime();

                Calendar c = Calendar.getInstance();
                c.setTime(currentTime);
                currentTime = c.getTime();

                Date currentDate = null;
                String currentDateString = data_tarefa;

                try {
                    currentDate = DATE_FORMAT_completo.parse(currentDateString);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                Calendar calendar2 = null;

                // Builds the appointment start from the parsed day plus the hour and minute. For
                // example, "18:30" splits into "18" and "30", so the calendar holds that day at
                // 18:30 (the parsed day starts at midnight, so seconds are zero).
                if(!hora_tarefa.equals("")){
                    String currentString = hora_tarefa;
                    String[] separated = currentString.split(":");
                    String hora = separated[0];
                    String minuto = separated[1];
                    calendar2 = Calendar.getInstance();
                    calendar2.setTime(currentDate);
                    calendar2.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hora));
                    calendar2.set(Calendar.MINUTE,Integer.parseInt(minuto));
                }

                // Once the start time has passed, the confirmation prompt and buttons are hidden.
                // An empty hour leaves calendar2 null, so they stay visible.
                if(calendar2 != null && calendar2.getTime().before(currentTime)){
                    textViewConfirmarPresenca.setVisibility(View.GONE);
                    linearLayoutRespostaBotoes.setVisibility(View.GONE);
                }

                Date date = null;
                try {
                    date = DATE_FORMAT_completo.parse(data_tarefa);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                // Weekday name of the appointment day. Only its first character is upper-cased
                // next, for locales that return the name in lower case.
                String dayOfTheWeek = sdf.format(date);

                StringBuilder sb = new StringBuilder(dayOfTheWeek);
                sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));

                Date dateTarefa = null;
                try {
                    dateTarefa = DATE_FORMAT_completo.parse(data_tarefa);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                // For example, "07 - march" splits on "-" into "07 " and " march". These are
                // trimmed, and the month's first letter is capitalised to "March".
                String dataConvertida = dateFormat.format(dateTarefa);

                String CurrentString = dataConvertida;
                String[] separated2 = CurrentString.split("-");
                String dataDia = separated2[0];
                String dataMes = separated2[1];

                StringBuilder sbMes = new StringBuilder(dataMes.trim());
                sbMes.setCharAt(0, Character.toUpperCase(sbMes.charAt(0)));

                //data_tarefa
                if(dataFimTarefa.equals("")){
                    textViewDataConfirmacao.setText(sb.toString()+", "+dataDia.trim()+" de "+sbMes.toString()+" | "+ DatesUtilities.convertHour(hora_tarefa));
                } else {
                    textViewDataConfirmacao.setText(sb.toString()+", "+dataDia.trim()+" de "+sbMes.toString()+" | "+DatesUtilities.convertHour(hora_tarefa) +" - "+ dataFimTarefa);
                }

                //Confirmacao do status
                Date dateUpdated = null;
                // A "null" or unparsable last-change value leaves dateUpdated null. The weekday
                // builder then stays null, which sends rendering to the short-label branch below.
                try {
                    dateUpdated = DATE_FORMAT_completo_hora.parse(dataUltimaAlteracao);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                StringBuilder sbCorfirmacao = null;

                if(dateUpdated != null)
                {
                    String dayOfTheWeekConfirmacao = sdf.format(dateUpdated);
                    sbCorfirmacao = new StringBuilder(dayOfTheWeekConfirmacao);
                    sbCorfirmacao.setCharAt(0, Character.toUpperCase(sbCorfirmacao.charAt(0)));

                }

                // The same string is parsed again for the day and month of the confirmation line,
                // using the same "dd - MMMM" split as the appointment date.
                Date dateTarefaConfirmacao = null;
                try {
                    dateTarefaConfirmacao = DATE_FORMAT_completo_hora.parse(dataUltimaAlteracao);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                String dataDiaConf = null;
                StringBuilder sbMesConf = null;

                if(dateTarefaConfirmacao != null){

                    String dataConvertidaConfirmacao = dateFormat.format(dateTarefaConfirmacao);

                    String CurrentStringConfirmacao = dataConvertidaConfirmacao;
                    String[] separatedConf = CurrentStringConfirmacao.split("-");
                    dataDiaConf = separatedConf[0];
                    String dataMesConf = separatedConf[1];

                    sbMesConf = new StringBuilder(dataMesConf.trim());
                    sbMesConf.setCharAt(0, Character.toUpperCase(sbMesConf.charAt(0)));

                }

                //Hora Fim
                String horaConvertidaFim = null;

                // Takes the hour and minute from the text after the space. For example,
                // "yyyy-MM-dd 09:45:12" gives "09:45", so no date parsing is involved here.
                if (!dataUltimaAlteracao.equals("null")){
                    String datToParseFim = dataUltimaAlteracao;
                    String horasTarefaFim = datToParseFim.split(" ")[1];
                    String[] separatedHorasFim = horasTarefaFim.split(":");
                    String horaFim = separatedHorasFim[0];
                    String minutoFim = separatedHorasFim[1];

                    horaConvertidaFim = horaFim+":"+minutoFim;
                }

                // A missing confirmation is treated as state 3, so the parseInt calls below
                // receive a number.
                if(idStatusConfirmacao.equals("null")) {
                    idStatusConfirmacao = "3";
                }

                // When every piece of the last-change time is available, the confirmed or canceled
                // text includes the weekday, day, month and hour. Otherwise only the bare label is
                // shown. State 3 hides the line in both branches.
                if(sbCorfirmacao != null && dataDiaConf != null && sbMesConf != null && horaConvertidaFim != null){
                    // The answered button is shown in its colour with its icon and disabled, so
                    // the same answer cannot be sent twice. The opposite button stays enabled so
                    // the member can change the answer.
                    if(Integer.parseInt(idStatusConfirmacao) == 1){
                        buttonSim.setTextColor(getResources().getColor(R.color.greenStatus));
                        buttonSim.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.appointment_yes_green,0);
                        textViewDataConfirmacaoMarcacao.setText(getString(R.string.event_confirmed)+", "+sbCorfirmacao.toString()+" | "+dataDiaConf.trim()+" de "+sbMesConf.toString()+" às "+horaConvertidaFim);
                        buttonSim.setEnabled(false);
                        buttonNao.setEnabled(true);
                    }else if(Integer.parseInt(idStatusConfirmacao) == 2){
                        buttonNao.setTextColor(getResources().getColor(R.color.redStatus));
                        buttonNao.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.appointment_not_red,0);
                        textViewDataConfirmacaoMarcacao.setText(getString(R.string.event_canceled)+", "+sbCorfirmacao.toString()+" | "+" "+dataDiaConf.trim()+" de "+sbMesConf.toString()+" às "+horaConvertidaFim);
                        buttonSim.setEnabled(true);
                        buttonNao.setEnabled(false);
                    }else if(Integer.parseInt(idStatusConfirmacao) == 3){
                        textViewDataConfirmacaoMarcacao.setVisibility(View.GONE);
                        buttonSim.setEnabled(true);
                        buttonNao.setEnabled(true);
                    }
                }else{
                    if(Integer.parseInt(idStatusConfirmacao) == 1){
                        buttonSim.setTextColor(getResources().getColor(R.color.greenStatus));
                        buttonSim.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.appointment_yes_green,0);
                        textViewDataConfirmacaoMarcacao.setText(getString(R.string.event_confirmed));
                        buttonSim.setEnabled(false);
                        buttonNao.setEnabled(true);
                    }else if(Integer.parseInt(idStatusConfirmacao) == 2){
                        buttonNao.setTextColor(getResources().getColor(R.color.redStatus));
                        buttonNao.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.appointment_not_red,0);
                        textViewDataConfirmacaoMarcacao.setText(getString(R.string.event_canceled));
                        buttonSim.setEnabled(true);
                        buttonNao.setEnabled(false);
                    }else if(Integer.parseInt(idStatusConfirmacao) == 3){
                        textViewDataConfirmacaoMarcacao.setVisibility(View.GONE);
                        buttonSim.setEnabled(true);
                        buttonNao.setEnabled(true);
                    }
                }

                // A task status of 6 or 7 overrides everything set above: the line is forced
                // visible and the prompt and buttons are hidden. A "null" completion date shows
                // canceled-by-employee; otherwise confirmation states 1 to 3 show closed.
                if(Integer.parseInt(fk_idStatusTarefa) == 6 || Integer.parseInt(fk_idStatusTarefa) == 7) {

                    if(data_conclusao.equals("null")){
                        textViewDataConfirmacaoMarcacao.setVisibility(View.VISIBLE);
                        textViewDataConfirmacaoMarcacao.setText(getString(R.string.event_canceled_by_employee));
                        textViewConfirmarPresenca.setVisibility(View.GONE);
                        linearLayoutRespostaBotoes.setVisibility(View.GONE);
                    }else if (Integer.parseInt(idStatusConfirmacao) == 1) {
                        textViewDataConfirmacaoMarcacao.setVisibility(View.VISIBLE);
                        textViewDataConfirmacaoMarcacao.setText(getString(R.string.event_closed));
                        textViewConfirmarPresenca.setVisibility(View.GONE);
                        linearLayoutRespostaBotoes.setVisibility(View.GONE);
                    }else if (Integer.parseInt(idStatusConfirmacao) == 2) {
                        textViewDataConfirmacaoMarcacao.setVisibility(View.VISIBLE);
                        textViewDataConfirmacaoMarcacao.setText(getString(R.string.event_closed));
                        textViewConfirmarPresenca.setVisibility(View.GONE);
                        linearLayoutRespostaBotoes.setVisibility(View.GONE);
                    }else if (Integer.parseInt(idStatusConfirmacao) == 3) {
                        textViewDataConfirmacaoMarcacao.setVisibility(View.VISIBLE);
                        textViewDataConfirmacaoMarcacao.setText(getString(R.string.event_closed));
                        textViewConfirmarPresenca.setVisibility(View.GONE);
                        linearLayoutRespostaBotoes.setVisibility(View.GONE);
                    }

                } else if(calendar2 != null && calendar2.getTime().before(currentTime)) {
                        textViewConfirmarPresenca.setVisibility(View.GONE);
                        linearLayoutRespostaBotoes.setVisibility(View.GONE);
                        textViewDataConfirmacaoMarcacao.setText(getString(R.string.event_closed));
                        textViewDataConfirmacaoMarcacao.setVisibility(View.VISIBLE);
                }


                // Both buttons open the same dialog with a preset message and differ only in the
                // status sent: "1" confirms and "2" cancels.
                buttonSim.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAlertDialogNotification(getString(R.string.event_confirmed), getString(R.string.notification_dialog_message),  getString(R.string.notification_dialog_message_confirmed),idTarefas, "1");
                    }
                });

                buttonNao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAlertDialogNotification(getString(R.string.event_canceled), getString(R.string.notification_dialog_message), getString(R.string.notification_dialog_message_canceled), idTarefas, "2");
                    }
                });

                // Toggles the reply panel between VISIBLE and GONE and flips the arrow icon. The
                // theme-aware getDrawable overload is used from API 21 onward, and the older
                // overload before that.
                relativeLayoutAssunto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(linearLayoutResposta.getVisibility() == View.VISIBLE){

                            linearLayoutResposta.setVisibility(View.GONE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                imageViewExpand.setImageDrawable(getResources().getDrawable(
                                        R.drawable.icon_arrow_down, getApplicationContext().getTheme() ) );
                            } else {
                                imageViewExpand.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_down));
                            }

                        }else if(linearLayoutResposta.getVisibility() == View.GONE) {

                            linearLayoutResposta.setVisibility(View.VISIBLE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                imageViewExpand.setImageDrawable(getResources().getDrawable(
                                        R.drawable.icon_arrow_up, getApplicationContext().getTheme() ) );
                            } else {
                                imageViewExpand.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_up));
                            }
                        }
                    }
                });

                // Takes the subject id from the first message loaded by the latest fetch, or an
                // empty string if none loaded. It opens the message screen with the employee, the
                // subject text "type - hour" and the "SIM" flag.
                buttonOb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String fk_idFuncionarioMensagensAssunto = "";
                        // The list is replaced on every fetch, so this reads whatever the most
                        // recent fetch started filling. It is never null here, because onCreate
                        // starts a fetch before wiring this listener.
                        Iterator<NotificationDetails> iterator = notificacoes.iterator();
                        if (iterator.hasNext()) {
                            NotificationDetails nd = iterator.next();
                            fk_idFuncionarioMensagensAssunto = nd.fk_idFuncionarioMensagensAssunto;
                        }

                        Intent myIntent = new Intent(VirtualGymDetailsOfAppointments.this, VirtualGymNotificationSendNew.class);
                        myIntent.putExtra("clientManager", funcionarioResponsavel);
                        myIntent.putExtra("clientManagerNum", numFuncionario);
                        myIntent.putExtra("fk_idFuncionarioMensagensAssunto", fk_idFuncionarioMensagensAssunto);
                        myIntent.putExtra("assunto", descricaoTipoTarefa + " - " + hora_tarefa);
                        myIntent.putExtra("detailsAppointments", "SIM");
                        startActivity(myIntent);
                    }
                });

            }

        }

    /**
     * Fetches the thread again only when the "updateNoti" preference is present, then removes it.
     * A single set of the flag therefore causes exactly one extra fetch.
     */
    @Override
    public void onResume(){
        super.onResume();
        if(!ConstantsNew.tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        if(prefs.contains("updateNoti")){
            getAllDetailsOfNotificationBySubject();
            prefs.edit().remove("updateNoti").commit();
        }
    }

    /**
     * Up navigation returns resultcode with the original intent. When the stored "mTitle" is not
     * empty, it is copied to "mTitleCorrect" before finishing. Every menu item is reported as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){

            SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

            String mTitle = prefs.getString("mTitle", "");

            Intent returnIntent = getIntent();
            setResult(resultcode,returnIntent);

            if(!mTitle.equals("")) {
                prefs.edit().putString("mTitleCorrect", mTitle).commit();
            }

            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive the code.
        Intent returnIntent = new Intent();
        setResult(resultcode,returnIntent);
        super.onBackPressed();
        finish();
    }

    /**
     * Sends the chosen confirmation state and message for a task. On success it redraws both
     * buttons and the confirmation line from the device clock and fetches the thread again. Errors
     * show a dialog and set resultcode to no-success.
     */
    public void updateStatus(final String idTarefa, final String idStatusConfirmacao, final String mensagemNoti) {

        // A new progress dialog is created only when none exists or the current one is hidden.
        // Back-to-back calls therefore share one visible dialog, and the first dismiss closes it.
        if(progressDialog == null) {
            progressDialog = ProgressDialog.show(VirtualGymDetailsOfAppointments.this, "", getString(R.string.send_response_progress_dialog));
        }

        if (!progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(VirtualGymDetailsOfAppointments.this, "", getString(R.string.send_response_progress_dialog));
        }

        // Request body with the task id, the new state, type "0" and the message text. A put
        // failure is only printed, leaving a partly filled object.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("idTarefas", idTarefa);
            jsonParams.put("idStatusConfirmacao", idStatusConfirmacao);
            jsonParams.put("type", "0");
            jsonParams.put("messageNotification", mensagemNoti);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
        Log.d("asd", (Constants.BASE_URL+"apiTasks.php?method=updateTaskConfirmationStatusByIdTarefa"));
        // Reads the current token from preferences before each request, so a token renewed by
        // onTokenChange is used on the replay.
        RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(getBaseContext(), Constants.BASE_URL, "apiTasks.php?method=updateTaskConfirmationStatusByIdTarefa", entity, new AsyncHttpResponseHandler() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject (stringResponse);
                    // An HTTP success can still carry an error "status" in the body. In that case
                    // the arguments are saved under code 1 and a token renewal is started. The
                    // return skips the normal parsing, and the progress dialog is handed to the
                    // renewal.
                    if(jsonResponse.has("status")) {
                        if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymDetailsOfAppointments.this);
                            // Setting 1 here replaces any pending code 2 or 3, so only this update
                            // is repeated after the renewal.
                            requestToReload = 1;
                            idTarefaToReload = idTarefa;
                            idStatusConfirmacaoToReload = idStatusConfirmacao;
                            mensagemNotiToReload = mensagemNoti;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymDetailsOfAppointments.this, getApplicationContext(), progressDialog);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);
                    // A missing success key throws JSONException and falls into the error dialog
                    // below. Only the value 1 counts as success.
                    Integer result = Integer.parseInt(json.getString("successUpdateTaskConfirmationStatusByIdTarefa"));

                    if (result == 1) {

                        progressDialog.dismiss();
                        // The confirmation time shown is the device's current time, not the
                        // server's. Android's DateFormat "HH:mm" gives a 24-hour value such as
                        // "09:05".
                        Date currentTime = Calendar.getInstance().getTime();
                        String dayOfTheWeek = (String) DateFormat.format("EEEE", currentTime); // Thursday
                        String day = (String) DateFormat.format("dd", currentTime);
                        String monthString = (String) DateFormat.format("MMMM", currentTime); // June
                        String hora = (String) DateFormat.format("HH:mm", currentTime);

                        StringBuilder sbMes = new StringBuilder(monthString.trim());
                        sbMes.setCharAt(0, Character.toUpperCase(sbMes.charAt(0)));

                        StringBuilder sbDia = new StringBuilder(dayOfTheWeek.trim());
                        sbDia.setCharAt(0, Character.toUpperCase(sbDia.charAt(0)));

                        // Both buttons are restyled, so the previously chosen one returns to the
                        // past colour and icon when the member switches the answer.
                        if (Integer.parseInt(idStatusConfirmacao) == 1) {

                            buttonSim.setTextColor(getResources().getColor(R.color.greenStatus));
                            buttonSim.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.appointment_yes_green, 0);

                            buttonNao.setTextColor(getResources().getColor(R.color.pastStatus));
                            buttonNao.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.appointment_not, 0);

                            textViewDataConfirmacaoMarcacao.setText(getString(R.string.event_confirmed) + ", " + sbDia  + " | " + day + " de " + sbMes + " às " + hora);

                            buttonSim.setEnabled(false);
                            buttonNao.setEnabled(true);

                        } else if (Integer.parseInt(idStatusConfirmacao) == 2) {

                            buttonSim.setTextColor(getResources().getColor(R.color.pastStatus));
                            buttonSim.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.appointment_yes, 0);

                            buttonNao.setTextColor(getResources().getColor(R.color.redStatus));
                            buttonNao.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.appointment_not_red, 0);

                            textViewDataConfirmacaoMarcacao.setText(getString(R.string.event_canceled) + ", " + sbDia  + " | " + day + " de " + sbMes + " às " + hora);

                            buttonSim.setEnabled(true);
                            buttonNao.setEnabled(false);

                        }

                        // Tells the caller that the confirmation changed, once the screen closes.
                        resultcode = ConstantsNew.DETAILS_REQUEST_SUCCESS_WITH_CHANGES;

                    } else {

                        showAlertDialogMessage(getString(R.string.details_appointments_1), getString(R.string.details_appointments_2));

                        resultcode = ConstantsNew.DETAILS_REQUEST_NO_SUCCESS;

                        progressDialog.dismiss();

                    }

                    // Refetches the thread after both the success and the server-refusal branches,
                    // so a message sent with the answer appears in the list.
                    getAllDetailsOfNotificationBySubject();

                } catch (JSONException e) {

                    e.printStackTrace();

                    showAlertDialogMessage(getString(R.string.details_appointments_1), getString(R.string.details_appointments_3));

                    resultcode = ConstantsNew.DETAILS_REQUEST_NO_SUCCESS;

                    progressDialog.dismiss();

                }
            }

            // Transport failures show the same error dialog and set the same no-success code as a
            // malformed response.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                showAlertDialogMessage(getString(R.string.details_appointments_1), getString(R.string.details_appointments_3));

                resultcode = ConstantsNew.DETAILS_REQUEST_NO_SUCCESS;

                progressDialog.dismiss();
            }

        });
    }

    /**
     * Non-cancelable alert whose only button, Ok, just closes it.
     */
    private void showAlertDialogMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                VirtualGymDetailsOfAppointments.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Confirmation dialog whose message text starts read-only and grey. The "edit" button unlocks
     * it, Send passes the current text to updateStatus, and Cancel only hides the keyboard.
     */
    public void showAlertDialogNotification(String title, String message, String messsage2, final String idTarefa, final String idStatusConfirmacao) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(message);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Add a EditText
        final EditText input = new EditText(this);
        input.setText(messsage2);
        input.setFocusable(false);
        input.setFocusableInTouchMode(false);
        input.setClickable(false);
        input.setTextColor(Color.parseColor("#88929C"));
        input.setBackgroundColor(Color.TRANSPARENT);

        final Button inputButton = new Button(this);
        inputButton.setText(getString(R.string.edit_message));
        inputButton.setBackgroundColor(Color.TRANSPARENT);
        inputButton.setTextColor(Color.parseColor("#33b5e5"));
        inputButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inputButton.setGravity(Gravity.LEFT);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One layout-params object with a 20dp left margin is shared by the text field and the
        // edit button, so both are indented equally.
        params.leftMargin = dpToPx(20);
        inputButton.setLayoutParams(params);
        input.setLayoutParams(params);

        layout.addView(input);
        layout.addView(inputButton);

        alert.setView(layout);

        inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the grey read-only field into an editable white one and removes the edit
                // button. It puts the cursor at the end of the text, forces the keyboard open and
                // focuses the field.
                input.setFocusable(true);
                input.setEnabled(true);
                input.setFocusableInTouchMode(true);
                input.setClickable(true);
                input.setTextColor(Color.parseColor("#FFFFFF"));

                inputButton.setVisibility(View.GONE);
                Selection.setSelection(input.getText(), input.getText().length());
                InputMethodManager inputMethodManager= (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                input.requestFocus();
            }
        });



        alert.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                updateStatus(idTarefa, idStatusConfirmacao,input.getText().toString());
            }
        });

        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                hideKeyboard(VirtualGymDetailsOfAppointments.this);
            }
        });

        alert.setIcon(android.R.drawable.ic_dialog_info);
        alert.show();
    }

    /**
     * Marks the task's notification as read on the server. The success value is parsed but
     * ignored, and transport failures are silently dropped.
     */
    private void setNotificationAsReaded(final String fk_idTarefa) {

        RequestParams params = new RequestParams();
        params.put("fk_idTarefa",fk_idTarefa);
        RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get( "apiTasks.php?method=setNotificationAsReadedTasks", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject (stringResponse);
                    if(jsonResponse.has("status")) {
                        if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
                            // Refresh the token before trying again
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymDetailsOfAppointments.this);
                            // Keeps a pending code 3, because replaying the thread fetch in
                            // onTokenChange also repeats this call when the task id is saved.
                            // Overwriting it with 2 would lose the fetch.
                            if (!Integer.valueOf(3).equals(requestToReload)) {
                                requestToReload = 2;
                            }
                            fk_idTarefaToReload = fk_idTarefa;
                            ((AccessTokenUtilities)mAccessTokenUtilities).generateAccessToken(VirtualGymDetailsOfAppointments.this, getApplicationContext(), progressDialog);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);
                    // The parsed number is not kept. A missing key only prints the exception.
                    Integer.parseInt(json.getString("successsetNotificationAsReadedTasks"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
            }

        });

    }

    /**
     * Changes the margins only when the view's current layout params support margins, then asks
     * for a new layout. For other params it does nothing.
     */
    private void setMargins (View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Converts with the system display density and truncates toward zero. For example, 20dp at
     * density 2.0 gives 40px, and at 1.5 gives 30px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Loads all messages exchanged about this task for the stored member number and shows them in
     * the list, scrolled to the newest row. It creates or reuses the progress dialog the same way
     * updateStatus does.
     */
    private void getAllDetailsOfNotificationBySubject() {

        if(progressDialog == null) {
            progressDialog = ProgressDialog.show(VirtualGymDetailsOfAppointments.this, "", getString(R.string.send_response_progress_dialog));
        }


        if (!progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(VirtualGymDetailsOfAppointments.this, "", getString(R.string.send_response_progress_dialog));
        }

        // A fresh list is created on every call. If the server returns no rows, the list view
        // keeps whatever adapter it already had, while notificacoes is left empty.
        notificacoes = new ArrayList<NotificationDetails>();
        RequestParams params = new RequestParams();

        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

        params.put("fk_idTarefa",idTarefas);
        params.put("fk_numSocio",prefs.getString("numSocio",""));
        RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get( "apiTasks.php?method=getAllNotificationDetailsOfClientByTask", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject (stringResponse);
                    if(jsonResponse.has("status")) {
                        if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
                            // Refresh the token before trying again
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymDetailsOfAppointments.this);
                            // Code 3 makes onTokenChange repeat this fetch. It also repeats
                            // setNotificationAsReaded if that call had saved a task id.
                            requestToReload = 3;
                            ((AccessTokenUtilities)mAccessTokenUtilities).generateAccessToken(VirtualGymDetailsOfAppointments.this, getApplicationContext(), progressDialog);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);
                    Integer result = Integer.parseInt(json.getString("successGetAllNotificationDetailsOfClientByTask"));

                    // A result of 0 means there are no rows: only the dialog is dismissed and the
                    // list view is not touched.
                    if (result == 0) {

                        progressDialog.dismiss();

                    } else {

                        JSONArray json_arrayData = new JSONObject(stringResponse).getJSONArray("getAllNotificationDetailsOfClientByTask");
                        for (int i = 0; i < json_arrayData.length(); i++) {

                            JSONObject json_data = json_arrayData.getJSONObject(i);

                            // Every listed key must be present in each row. A single missing key
                            // throws, ends the loop and only dismisses the dialog, so no adapter
                            // is set for that response.
                            NotificationDetails newNotif = new NotificationDetails(json_data.getString("id_funcionarios_mensagens"),
                                    json_data.getString("data_registo"),
                                    json_data.getString("mensagem"),
                                    json_data.getString("numFuncionarioRemetente"),
                                    json_data.getString("nicknameRemetente"),
                                    json_data.getString("numFuncionarioDestino"),
                                    json_data.getString("nicknameDestino"),
                                    json_data.getString("numSocioRemetente"),
                                    json_data.getString("nomeSocioRemetente"),
                                    json_data.getString("numSocioDestino"),
                                    json_data.getString("nomeSocioDestino"),
                                    json_data.getString("statusLeitura"),
                                    json_data.getString("fk_idFuncionarioMensagensAssunto"),
                                    json_data.getString("deletedByRemetente"),
                                    json_data.getString("deletedByDestino"));

                            notificacoes.add(newNotif);

                        }

                        // A new adapter is built over the just-filled list each time, rather than
                        // refreshing the old one.
                        adapter = new CustomListViewNotificationsDetailsOfAppointmentsAdapter(VirtualGymDetailsOfAppointments.this, notificacoes);
                        listNotifications.setAdapter(adapter);

                        // Select the last row so it will scroll into view...
                        listNotifications.post(new Runnable() {
                            @Override
                            public void run() {
                                listNotifications.smoothScrollToPosition(notificacoes.size() - 1);
                            }
                        });

                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                progressDialog.dismiss();
            }

        });

    }

    /**
     * Hides the soft keyboard using the window token of the activity's content view. It does
     * nothing when that view cannot be found.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Called when a token renewal finishes. A result of 1 means success: the request recorded in
     * requestToReload is repeated and its saved arguments are cleared. Any other result logs the
     * user out.
     */
    @Override
    public void onTokenChange(Integer res) {
        if (res == 1) {
            if (requestToReload != null) {
                // do the request again
                if (requestToReload == 1) {
                    // The saved arguments are cleared right after resending, so a later renewal
                    // callback cannot resend the same answer.
                    if(idTarefaToReload != null && idStatusConfirmacaoToReload != null && mensagemNotiToReload != null ) {
                        updateStatus(idTarefaToReload, idStatusConfirmacaoToReload, mensagemNotiToReload);
                        idTarefaToReload = null;
                        idStatusConfirmacaoToReload = null;
                        mensagemNotiToReload = null;
                    }
                } else if( requestToReload == 2){
                    if(fk_idTarefaToReload != null){
                        setNotificationAsReaded(fk_idTarefaToReload);
                        fk_idTarefaToReload = null;
                    }
                }  else if(requestToReload == 3) {
                    if(fk_idTarefaToReload != null){
                        setNotificationAsReaded(fk_idTarefaToReload);
                        fk_idTarefaToReload = null;
                    }
                    getAllDetailsOfNotificationBySubject();
                }
            }
            // Cleared even when no replay ran, so the next renewal starts without a pending
            // request.
            requestToReload = null;
        } else {
            // Token renewal failed: log the user out
            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();

            SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            prefs.edit().remove("password").apply();

            prefs.edit().remove("mTitle").apply();

            ConstantsNew.firstTimeMenu = true;

            // Go to login screen
            Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(loginScreen);
        }
    }

    /**
     * One message of the task's thread, copied field by field as strings from a JSON row. The list
     * adapter receives these rows, and the first row's fk_idFuncionarioMensagensAssunto is sent to
     * the message screen by buttonOb.
     */
    public class NotificationDetails{

        public String id_funcionarios_mensagens;
        public String data_registo;
        public String mensagem;
        public String numFuncionarioRemetente;
        public String nicknameRemetente;
        public String numFuncionarioDestino;
        public String nicknameDestino;
        public String numSocioRemetente;
        public String nomeSocioRemetente;
        public String numSocioDestino;
        public String nomeSocioDestino;
        public String statusLeitura;
        public String fk_idFuncionarioMensagensAssunto;
        public String deletedByRemetente;
        public String deletedByDestino;

        /**
         * Stores its fifteen arguments unchanged, in the same order as the JSON keys read in
         * getAllDetailsOfNotificationBySubject.
         */
        public NotificationDetails(String id_funcionarios_mensagens,
                                   String data_registo,
                                   String mensagem,
                                   String numFuncionarioRemetente,
                                   String nicknameRemetente,
                                   String numFuncionarioDestino,
                                   String nicknameDestino,
                                   String numSocioRemetente,
                                   String nomeSocioRemetente,
                                   String numSocioDestino,
                                   String nomeSocioDestino,
                                   String statusLeitura,
                                   String fk_idFuncionarioMensagensAssunto,
                                   String deletedByRemetente,
                                   String deletedByDestino
        ){
            this.id_funcionarios_mensagens = id_funcionarios_mensagens;
            this.data_registo = data_registo;
            this.mensagem = mensagem;
            this.numFuncionarioRemetente = numFuncionarioRemetente;
            this.nicknameRemetente = nicknameRemetente;
            this.numFuncionarioDestino = numFuncionarioDestino;
            this.nicknameDestino = nicknameDestino;
            this.numSocioRemetente = numSocioRemetente;
            this.nomeSocioRemetente = nomeSocioRemetente;
            this.numSocioDestino = numSocioDestino;
            this.nomeSocioDestino = nomeSocioDestino;
            this.statusLeitura = statusLeitura;
            this.fk_idFuncionarioMensagensAssunto = fk_idFuncionarioMensagensAssunto;
            this.deletedByRemetente = deletedByRemetente;
            this.deletedByDestino = deletedByDestino;
        }

    }
}
