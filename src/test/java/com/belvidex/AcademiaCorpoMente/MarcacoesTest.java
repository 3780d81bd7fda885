/*
 * Robolectric tests that drive the member's Marcações section against the fake server's JSON data.
 * Each test logs in, opens the day calendar or the monthly history, and taps rows, swipes or
 * presses dialog buttons. It then checks both what the views show and how the rows in
 * server.dados() changed. Some tests edit those rows directly first, for example removing a row or
 * a field, to reach the edge cases. The private helpers at the bottom turn view trees into lists
 * of strings, find rows by their text, force a fixed 1000x1500 layout and build touch events by
 * hand.
 */
package com.belvidex.AcademiaCorpoMente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * MarcacoesTest the calendar of appointments, workouts, classes and entries, appointment details (confirm
 * or cancel with a message), the monthly history (deleting a workout), completed-workout details and
 * attended group-class details.
 */
public class MarcacoesTest extends ContaTestBase {

    @Test
    public void calendarioMostraAsAtividadesDeHojeDoSocio() throws Exception {
        // abrirCalendario returns only after the list stops showing the no-events label, so these
        // assertions read today's loaded rows.
        ListView lista = abrirCalendario(entrar("joana", "joana123"));
        List<String> linhas = textos(lista);
        assertTrue(linhas.contains("Revisão do plano de treino"));
        assertTrue(linhas.contains("Plano do Professor | Esquema 2 | PLANO B"));
        assertTrue(linhas.contains("Pilates"));
        assertTrue(linhas.contains(texto(R.string.labe_club_entry)));
        assertFalse("a marcação de hoje do Rui", linhas.contains("Avaliação Física"));
    }

    @Test
    public void confirmarPresencaComMensagem() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        ListView lista = abrirCalendario(main);
        // Tomorrow can fall in the next month; tocarDia then moves the calendar forward before
        // tapping.
        tocarDia(main, LocalDate.now().plusDays(1));
        // The list reloads after the tap without blocking, so the test waits for the row instead
        // of reading it at once.
        esperar(() -> textos(lista).contains("Avaliação Física"));
        VirtualGymDetailsOfAppointments detalhes = abrirLinha(main, lista, "Avaliação Física", VirtualGymDetailsOfAppointments.class);
        assertEquals("Carlos", ((TextView) detalhes.findViewById(R.id.textViewResponsavel)).getText().toString());

        // Sim shows a dialog titled event_confirmed; its positive button has to be pressed before
        // the status line and the conversation are checked.
        detalhes.findViewById(R.id.buttonSim).performClick();
        esperarAviso(texto(R.string.event_confirmed)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView estado = detalhes.findViewById(R.id.textViewDataConfirmacaoMarcacao);
        // Only the prefix is compared, so whatever follows the ", " is not pinned by the test.
        esperar(() -> estado.getText().toString().startsWith(texto(R.string.event_confirmed) + ", "));
        ListView conversa = detalhes.findViewById(R.id.listNotifications);
        esperar(() -> conversa.getAdapter() != null);
        List<String> mensagens = new ArrayList<>();
        // The conversation is read from the ListView's own children, which exist only after dispor
        // gives it a size and runs layout.
        dispor(conversa);
        juntarTextos(conversa, mensagens);
        assertTrue(mensagens.contains(texto(R.string.notification_dialog_message_confirmed)));

        // After confirming, task 302 has idStatusConfirmacao 1. The message thread keyed by its
        // fk_idFuncionarioMensagensAssunto holds a message from member 1001 to staff number 11.
        JsonObject tarefa = linha("tarefas", "idTarefas", "302");
        assertEquals(1, tarefa.get("idStatusConfirmacao").getAsInt());
        JsonObject mensagem = linha("mensagens", "fk_idFuncionarioMensagensAssunto", tarefa.get("fk_idFuncionarioMensagensAssunto").getAsString());
        assertEquals("1001", mensagem.get("numSocioRemetente").getAsString());
        assertEquals(11, mensagem.get("numFuncionarioDestino").getAsInt());
        // A confirmed appointment leaves Sim disabled, so it cannot be confirmed twice.
        assertFalse(detalhes.findViewById(R.id.buttonSim).isEnabled());
    }

    @Test
    public void marcacaoRetiradaEntretantoNaoSeConfirma() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        ListView lista = abrirCalendario(main);
        tocarDia(main, LocalDate.now().plusDays(1));
        esperar(() -> textos(lista).contains("Avaliação Física"));
        VirtualGymDetailsOfAppointments detalhes = abrirLinha(main, lista, "Avaliação Física", VirtualGymDetailsOfAppointments.class);
        // The row is removed after the details screen has opened. The screen still shows the
        // appointment, but the server no longer has task 302.
        server.dados().getAsJsonArray("tarefas").remove(linha("tarefas", "idTarefas", "302"));

        detalhes.findViewById(R.id.buttonNao).performClick();
        // Two dialogs follow. First comes the event_canceled prompt, then a dialog titled
        // details_appointments_1 whose message must be details_appointments_2.
        esperarAviso(texto(R.string.event_canceled)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(texto(R.string.details_appointments_2), mensagem(esperarAviso(texto(R.string.details_appointments_1))));
        // Não stays enabled after the refused request.
        assertTrue(detalhes.findViewById(R.id.buttonNao).isEnabled());
    }

    @Test
    public void avisoDaMarcacaoComTokenExpiradoMarcaLidaEMostraAConversa() throws Exception {
        // tomorrow's appointment has a message from the staff still to read
        linha("tarefas", "idTarefas", "302").addProperty("fk_idFuncionarioMensagensAssunto", 9);
        server.dados().getAsJsonArray("mensagens").add(JsonParser.parseString("{\"id_funcionarios_mensagens\": 9,"
                + " \"fk_idFuncionarioMensagensAssunto\": 9, \"assunto\": \"Avaliação Física\", \"data_registo\": \"2025-06-06 09:00:00\","
                + " \"numFuncionarioRemetente\": 11, \"numSocioRemetente\": null, \"numFuncionarioDestino\": null, \"numSocioDestino\": \"1001\","
                + " \"mensagem\": \"Traga a ficha de saúde.\", \"statusLeitura\": 0, \"deletedByRemetente\": 0, \"deletedByDestino\": 0,"
                + " \"media\": null, \"mediaType\": 0}"));
        guardarEntrada("joana", "joana123");
        // The extras carry the task id "302" and tomorrow's ISO date under the keys the login
        // screen reads from a notification tap.
        Intent toque = new Intent(RuntimeEnvironment.getApplication(), VirtualGymMainLoginActivity.class)
                .putExtra("messageToReadAppointments", "302").putExtra("data_tarefa", LocalDate.now().plusDays(1).toString());
        VirtualGymMainLoginActivity login = Robolectric.buildActivity(VirtualGymMainLoginActivity.class, toque).setup().get();
        // MainActivity is built from the intent that esperarEcra takes from the login screen, so
        // the extras travel on to it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, esperarEcra(login)).setup().visible().get();
        esperar(() -> seccao(main) instanceof VirtualGymListAppointments);
        // MainActivity in turn asks for the appointment-details screen; only the class name of
        // that request is checked.
        Intent pedido = esperarEcra(main);
        assertEquals(VirtualGymDetailsOfAppointments.class.getName(), pedido.getComponent().getClassName());

        // the session timed out meanwhile: both requests of the screen are refused and sent again
        server.expirarTokens();
        VirtualGymDetailsOfAppointments detalhes = Robolectric.buildActivity(VirtualGymDetailsOfAppointments.class, pedido).setup().get();
        ListView conversa = detalhes.findViewById(R.id.listNotifications);
        // Exactly one message, number 9, must reach the conversation list.
        esperar(() -> conversa.getAdapter() != null && conversa.getAdapter().getCount() == 1);
        // Message 9's statusLeitura must turn to 1 in the server data.
        esperar(() -> linha("mensagens", "id_funcionarios_mensagens", "9").get("statusLeitura").getAsInt() == 1);
    }

    @Test
    public void historicoDoMesApagaTreinoDeslizado() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        RecyclerView lista = abrirHistorico(main);
        List<String> linhas = textos(lista);
        assertTrue(linhas.contains("Pilates"));
        // Club entries show the label, " | " and the time as HH:mm. Here "07:20" appears without
        // seconds.
        assertTrue(linhas.contains(texto(R.string.labe_club_entry) + " | 07:20"));
        assertTrue(linhas.contains("Plano do Professor | Esquema 2 | PLANO B"));

        // The swipe shows the row's hidden delete button, and apagarDeslizando then taps it.
        apagarDeslizando(lista, linhaComTexto(lista, "Plano do Professor | Esquema 2 | PLANO B"));
        esperar(() -> !textos(lista).contains("Plano do Professor | Esquema 2 | PLANO B"));
        assertEquals("Treino eliminado do histórico.", ShadowToast.getTextOfLatestToast());
        // Row 701 is the workout's history row; assertNull relies on linha returning null when no
        // row matches.
        assertNull(linha("historicoAtividades", "idClientesHistoricoTreinosAtividadesGrupo", "701"));

        // to the month before and back: the deleted workout stays gone
        main.findViewById(R.id.previousButton).performClick();
        // previousButton is enabled again once the previous month has loaded. Waiting for it keeps
        // the next click from racing the load.
        esperar(() -> main.findViewById(R.id.previousButton).isEnabled());
        main.findViewById(R.id.nextButton).performClick();
        esperar(() -> textos(lista).contains("Pilates"));
        // After coming back, the current month must not bring back the deleted row.
        assertFalse(textos(lista).contains("Plano do Professor | Esquema 2 | PLANO B"));
    }

    @Test
    public void linhaQueNaoETreinoNaoDesliza() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        RecyclerView lista = abrirHistorico(main);
        // Pilates is a group-class row, not a workout, so the swipe and the tap must not open a
        // confirmation dialog.
        apagarDeslizando(lista, linhaComTexto(lista, "Pilates"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void treinoJaApagadoFicaNaListaComOAvisoDoServidor() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        RecyclerView lista = abrirHistorico(main);
        // Row 701 is removed only on the server. The list still shows it, so the delete request
        // asks for a row the server no longer has.
        server.dados().getAsJsonArray("historicoAtividades").remove(linha("historicoAtividades", "idClientesHistoricoTreinosAtividadesGrupo", "701"));

        apagarDeslizando(lista, linhaComTexto(lista, "Plano do Professor | Esquema 2 | PLANO B"));
        esperar(() -> "Este treino já não existe no seu histórico.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused delete leaves the row in the list.
        assertTrue(textos(lista).contains("Plano do Professor | Esquema 2 | PLANO B"));
    }

    @Test
    public void mesAnteriorSemAtividadeMostraListaVazia() throws Exception {
        // Rui's data is used because the month before holds no activity for him.
        MainActivity main = entrar("rui", "rui123");
        RecyclerView lista = abrirHistorico(main);
        main.findViewById(R.id.previousButton).performClick();
        View vazio = main.findViewById(R.id.linearLayoutEmpty);
        // Both conditions are needed: the empty view can appear before the navigation buttons are
        // enabled again.
        esperar(() -> vazio.getVisibility() == View.VISIBLE && main.findViewById(R.id.previousButton).isEnabled());
        assertEquals(texto(R.string.list_history_1), ((TextView) main.findViewById(R.id.textViewDescricao)).getText().toString());
        // The RecyclerView is hidden (GONE), not just empty, while the empty view shows.
        assertEquals(View.GONE, lista.getVisibility());
    }

    @Test
    public void mesQueNaoCarregouVoltaAoServidorENaoBloqueiaANavegacao() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        server.dados().getAsJsonArray("entradasClube").add(JsonParser.parseString("{\"numSocio\": \"1001\", \"data\": \""
                + LocalDate.now().minusMonths(1).withDayOfMonth(1) + "\", \"hora\": \"08:00:00\"}"));
        // without the member's staff list the server's history method fails (HTTP 500)
        JsonElement responsaveis = socio("1001").remove("responsaveis");
        pedirHistorico(main);
        // The negative button is the member's No, which closes the dialog.
        esperarAviso(texto(R.string.no_comunication)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // the filter confirmed with no history loaded
        shadowOf(main).clickMenuItem(R.id.calendartype_filter);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the month before fails too and the member answers No: the months can still be changed
        main.findViewById(R.id.previousButton).performClick();
        esperarAviso(texto(R.string.no_comunication)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After two failed loads, both month buttons must still be enabled.
        assertTrue(main.findViewById(R.id.previousButton).isEnabled());
        assertTrue(main.findViewById(R.id.nextButton).isEnabled());

        // with the server back, both months are asked for again when shown
        socio("1001").add("responsaveis", responsaveis);
        RecyclerView lista = main.findViewById(R.id.listHistory);
        main.findViewById(R.id.nextButton).performClick();
        // The current month is asked for again when shown, and Pilates appears.
        esperar(() -> lista.getAdapter() != null && textos(lista).contains("Pilates"));
        main.findViewById(R.id.previousButton).performClick();
        esperar(() -> textos(lista).contains(texto(R.string.labe_club_entry) + " | 08:00"));
    }

    @Test
    public void historicoQueChegaDepoisDeSairDoEcraNaoFalha() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        // pedirHistorico returns without waiting, so the history request is still open when the
        // member leaves.
        pedirHistorico(main);
        Dialog carregar;
        // the server answers one call at a time: holding it keeps the history's answer back until the member has left
        synchronized (server) {
            // Definições is opened while the server is held, so the history answer cannot arrive
            // first.
            abrirSeccao(main, MenuTitles.title_Definições);
            esperar(() -> seccao(main) instanceof SettingsFragment);
            // Advancing the main looper by one second gives the loading dialog time to be shown
            // before it is captured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            carregar = ShadowDialog.getLatestDialog();
        }
        assertEquals(texto(R.string.loading_historic_progress_dialog), String.valueOf(shadowOf((ProgressDialog) carregar).getMessage()));
        esperar(() -> !carregar.isShowing());
        assertTrue(seccao(main) instanceof SettingsFragment);
    }

    @Test
    public void treinoRealizadoMostraOsRegistosEApagaPeloMenu() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        RecyclerView lista = abrirHistorico(main);
        linhaComTexto(lista, "Plano do Professor | Esquema 2 | PLANO B").performClick();
        // Robolectric records a started activity but does not launch it, so the test builds the
        // screen from the captured intent.
        Intent pedido = shadowOf(main).getNextStartedActivityForResult().intent;
        VirtualGymHistoryTrainingPlan treino = Robolectric.buildActivity(VirtualGymHistoryTrainingPlan.class, pedido).setup().visible().get();
        ListView exercicios = treino.findViewById(R.id.listHistory);
        esperar(() -> exercicios.getAdapter() != null);
        List<String> linhas = textos(exercicios);
        assertTrue(linhas.contains("Supino plano"));
        // Sets show as "R" plus their number, the weight and "KG". A fraction shows with a dot, as
        // in 42.5.
        assertTrue(linhas.contains("R1: 40 KG"));
        assertTrue(linhas.contains("R2: 42.5 KG"));
        assertTrue(linhas.contains("Passadeira"));

        // The delete menu item is passed straight to onOptionsItemSelected, without an options
        // menu being inflated.
        treino.onOptionsItemSelected(new RoboMenuItem(R.id.itemDelete));
        esperarAviso(texto(R.string.eliminate_history_pt_confirmation_dialog_title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(treino::isFinishing);
        assertEquals(ConstantsNew.OPEN_PT_DELETE, shadowOf(treino).getResultCode());
        // The result is handed to MainActivity by hand, since Robolectric does not send it back on
        // its own. The history then drops the row.
        shadowOf(main).receiveResult(pedido, shadowOf(treino).getResultCode(), shadowOf(treino).getResultIntent());
        esperar(() -> !textos(lista).contains("Plano do Professor | Esquema 2 | PLANO B"));
        assertNull(linha("historicoAtividades", "idClientesHistoricoTreinosAtividadesGrupo", "701"));
    }

    @Test
    public void aulaFrequentadaMostraHorarioLocalEProfessor() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        RecyclerView lista = abrirHistorico(main);
        linhaComTexto(lista, "Pilates").performClick();
        // Tapping a group-class row starts VirtualGymDetailsGroupClass, built here from the intent
        // esperarEcra returns.
        VirtualGymDetailsGroupClass aula = Robolectric.buildActivity(VirtualGymDetailsGroupClass.class, esperarEcra(main)).setup().get();
        TextView horario = aula.findViewById(R.id.textViewDuration);
        esperar(() -> horario.getText().length() > 0);
        // Start and end times are followed by the length in minutes: 13:20 minus 12:30 gives 50.
        assertEquals("12:30 - 13:20 | 50'", horario.getText().toString());
        assertEquals("Estúdio 2", ((TextView) aula.findViewById(R.id.textViewLocation)).getText().toString());
        // The professor and occupancy labels are joined to their values with no separator in
        // between.
        assertEquals(texto(R.string.text_view_professor_label) + "Carlos Sousa", ((TextView) aula.findViewById(R.id.textViewProfessor)).getText().toString());
        assertEquals(texto(R.string.text_view_ocupacao_label) + "12", ((TextView) aula.findViewById(R.id.textViewOcupacao)).getText().toString());
    }

    /** abrirCalendario opens Marcações from the drawer and gives the list of the selected day once loaded. */
    private static ListView abrirCalendario(MainActivity main) throws InterruptedException {
        abrirSeccao(main, MenuTitles.title_marcacoes);
        esperar(() -> seccao(main) instanceof VirtualGymListAppointments);
        ListView lista = main.findViewById(R.id.listOfAppointments);
        // This waits until the selected day's list shows something other than the no-events label.
        // Callers therefore need a day with at least one event.
        esperar(() -> lista.getAdapter() != null && !textos(lista).contains(texto(R.string.no_events_label)));
        return lista;
    }

    /** abrirHistorico opens Marcações, then its sub-option Histórico from the title, and gives the month's list. */
    static RecyclerView abrirHistorico(MainActivity main) throws InterruptedException {
        pedirHistorico(main);
        esperar(() -> seccao(main) instanceof VirtualGymListHistoryActivity);
        RecyclerView lista = main.findViewById(R.id.listHistory);
        // An enabled previousButton is taken as the sign that the month has finished loading.
        esperar(() -> lista.getAdapter() != null && main.findViewById(R.id.previousButton).isEnabled());
        // Laying out the list creates the children that linhaComTexto and apagarDeslizando then
        // search and touch.
        dispor(lista);
        return lista;
    }

    /** pedirHistorico opens Marcações and taps its sub-option Histórico from the title, without waiting for the history. */
    private static void pedirHistorico(MainActivity main) throws InterruptedException {
        abrirSeccao(main, MenuTitles.title_marcacoes);
        esperar(() -> seccao(main) instanceof VirtualGymListAppointments);
        ListView calendario = main.findViewById(R.id.listOfAppointments);
        esperar(() -> calendario.getAdapter() != null);
        // The action bar's custom view acts as the section title; clicking it shows the
        // sub-options list.
        main.getSupportActionBar().getCustomView().performClick();
        ListView opcoes = main.findViewById(R.id.listViewFragmentOptionsList);
        for (int i = 0; i < opcoes.getCount(); i++) {
            // Each option view is built fresh from the adapter, not taken from the list. The click
            // works only through a listener the adapter sets on that view.
            View opcao = opcoes.getAdapter().getView(i, null, opcoes);
            if (texto(R.string.sub_option_historico).equals(((TextView) opcao.findViewById(R.id.option)).getText().toString())) {
                // The loop does not stop on a match, so two options with the same text would both
                // be clicked.
                opcao.performClick();
            }
        }
    }

    private static Fragment seccao(MainActivity main) {
        // The section in use is whatever fragment currently sits in R.id.container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** tocarDia taps a day in the calendar, going to the next month first when the day is in it. */
    private static void tocarDia(MainActivity main, LocalDate dia) throws InterruptedException {
        // Only the month numbers are compared. Callers pass tomorrow, so the day is either in this
        // month or in the next.
        if (dia.getMonthValue() != LocalDate.now().getMonthValue()) {
            main.findViewById(R.id.btn_next_month).performClick();
            esperar(() -> ((VirtualGymListAppointments) seccao(main)).adapter2 != null);
        }
        TableLayout semanas = main.findViewById(R.id.table_body);
        for (int s = 0; s < semanas.getChildCount(); s++) {
            TableRow semana = (TableRow) semanas.getChildAt(s);
            for (int d = 0; d < semana.getChildCount(); d++) {
                View celula = semana.getChildAt(d);
                int n = Integer.parseInt(((TextView) celula.findViewById(R.id.txt_day)).getText().toString());
                // The grid pads the first week with the last days of the month before and the
                // later weeks with the first days of the next. In week 0, numbers above 7 belong
                // to the month before; from week 4 on, numbers below 15 belong to the next month.
                // For example, a 30 in week 0 is skipped, while a 2 in week 5 is skipped too.
                boolean doMes = !(s == 0 && n > 7) && !(s >= 4 && n < 15);
                if (doMes && n == dia.getDayOfMonth()) {
                    celula.performClick();
                    return;
                }
            }
        }
    }

    /** abrirLinha taps the list row showing this text and starts the screen it asks for. */
    private static <T extends android.app.Activity> T abrirLinha(MainActivity main, ListView lista, String texto, Class<T> ecra)
            throws InterruptedException {
        for (int i = 0; i < lista.getCount(); i++) {
            List<String> t = new ArrayList<>();
            juntarTextos(lista.getAdapter().getView(i, null, lista), t);
            if (t.contains(texto)) {
                // The row is clicked with a null view and with i as both position and id. There is
                // no break, so each row showing the text is clicked.
                lista.performItemClick(null, i, i);
            }
        }
        // The row must start its screen for a result; the class check stops a wrong screen from
        // being built.
        Intent pedido = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ecra.getName(), pedido.getComponent().getClassName());
        return Robolectric.buildActivity(ecra, pedido).setup().visible().get();
    }

    /** apagarDeslizando swipes the row to the left to show its hidden button and taps it. */
    private static void apagarDeslizando(RecyclerView lista, View linha) {
        // The touch runs along the middle of the row, starting 50 px from the list's right edge.
        // With dispor's width of 1000 that is x = 950.
        int y = (linha.getTop() + linha.getBottom()) / 2;
        int x = lista.getWidth() - 50;
        long t = SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty moves of 15 px, 20 ms apart, go 300 px left over 400 ms. The final UP at x -
            // 300 matches that. The list is drawn after each move so that drawing-time updates run
            // between steps.
            lista.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * 15, y, 0));
            desenhar(lista);
        }
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x - 300, y, 0));
        // Forty steps of 20 ms give 800 ms of looper time, with a draw each time, for the row to
        // settle in its swiped position.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            desenhar(lista);
        }
        long t2 = SystemClock.uptimeMillis();
        // The tap lands 20 px from the right edge, at the same height, where the revealed button
        // is expected.
        lista.dispatchTouchEvent(MotionEvent.obtain(t2, t2, MotionEvent.ACTION_DOWN, lista.getWidth() - 20, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t2, t2 + 50, MotionEvent.ACTION_UP, lista.getWidth() - 20, y, 0));
    }

    private static void desenhar(View v) {
        // The view is drawn into a throwaway bitmap of its own size. Bitmap.createBitmap rejects a
        // zero width or height, so the view has to be laid out first.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void dispor(View v) {
        // Both sizes are fixed and EXACTLY, so every view measured here ends up 1000 by 1500 px,
        // whatever its content.
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1000, 1500);
    }

    /** linhaComTexto the row of the history showing this title. */
    static View linhaComTexto(RecyclerView lista, String texto) {
        // Only children attached after this layout are searched, so the row must fit within the
        // 1500 px height.
        dispor(lista);
        for (int i = 0; i < lista.getChildCount(); i++) {
            List<String> t = new ArrayList<>();
            juntarTextos(lista.getChildAt(i), t);
            if (t.contains(texto)) {
                return lista.getChildAt(i);
            }
        }
        throw new AssertionError("sem a linha " + texto);
    }

    /** textos the texts the rows of a list show. */
    static List<String> textos(ViewGroup lista) {
        List<String> t = new ArrayList<>();
        if (lista instanceof ListView) {
            ListView l = (ListView) lista;
            // ListView rows are built fresh from the adapter, so rows beyond the visible area are
            // read as well.
            for (int i = 0; i < l.getCount(); i++) {
                View linha = l.getAdapter().getView(i, null, l);
                dispor(linha);
                juntarTextos(linha, t);
            }
        } else {
            // Any other group is laid out and only its current children are read, so a
            // RecyclerView yields just its attached rows.
            dispor(lista);
            juntarTextos(lista, t);
        }
        return t;
    }

    private static void juntarTextos(View v, List<String> t) {
        // Views that are not VISIBLE, whether INVISIBLE or GONE, are skipped together with
        // everything under them.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // Subclasses of TextView, such as buttons, add their text too, and their children are
            // not visited.
            t.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                juntarTextos(((ViewGroup) v).getChildAt(i), t);
            }
        }
    }


    /** linha the server's row of a list with this field value. */
    private static JsonObject linha(String lista, String campo, String valor) {
        for (JsonElement e : server.dados().getAsJsonArray(lista)) {
            // Numbers are compared through getAsString, so a numeric 302 matches "302". Every row
            // of the list must have the field, since a missing one would make get return null.
            if (valor.equals(e.getAsJsonObject().get(campo).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // Returning null when nothing matches is what the assertNull checks on deleted rows depend
        // on.
        return null;
    }
}
