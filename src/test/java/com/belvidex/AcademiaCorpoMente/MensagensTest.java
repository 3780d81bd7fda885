/*
 * Robolectric tests drive the app's messaging screens against the test server's in-memory JSON
 * data and check both what the views show and what the server recorded. Each test logs in, or
 * saves credentials and delivers an FCM data message, then opens a section or builds the next
 * activity from the intent the previous screen started. It acts through real views, menu items,
 * dialogs or synthesized touch events, and polls with esperar until the server record or the view
 * reaches the expected state. Started activities are never launched by themselves, so a test
 * builds each one from the captured intent and hands its result back with receiveResult.
 */
package com.belvidex.AcademiaCorpoMente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.fcm.FcmMessageService;

import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * MensagensTest the messages inbox (list, read on opening, swipe to delete), a conversation, sending a
 * message to the staff, surveys, notification preferences, turning off the training-day reminders, the NPS
 * survey popup, push messages and the forced logout.
 */
public class MensagensTest extends ContaTestBase {

    @Test
    public void caixaListaConversasMarcaLidaAoAbrirEApagaComDeslize() throws Exception {
        // The account used here has two conversations in the inbox, and abrirMensagens returns
        // only once exactly two rows are bound.
        MainActivity main = entrar("joana", "joana123");
        RecyclerView lista = abrirMensagens(main, 2);

        // Row 0 is the conversation holding an unread staff message (record 3, marked read below),
        // and row 1 is the member's own thread.
        assertEquals("Carlos", textoDe(lista, 0, R.id.itemTextViewTitle));
        assertEquals("Novo plano de treino", textoDe(lista, 0, R.id.itemTextViewAssunto));
        assertEquals("Eu (2)", textoDe(lista, 1, R.id.itemTextViewTitle));
        // The unread state shows only as a non-transparent background colour, which is what
        // destacada compares.
        assertTrue(destacada(lista, 0));

        // A tap does not open the next screen here: esperarEcra returns the intent the main
        // activity started, and only its target class is checked.
        lista.getChildAt(0).performClick();
        assertEquals(VirtualGymNotificationDetails.class.getName(), esperarEcra(main).getComponent().getClassName());
        // Both sides are polled together. The read mark must reach record 3 on the server, and the
        // inbox must reload so row 0 loses its shading.
        esperar(() -> mensagem(3).get("statusLeitura").getAsInt() == 1 && !destacada(lista, 0));

        deslizarEApagar(lista, 1);
        // Nothing is deleted until the confirmation dialog's positive button is pressed.
        esperarAviso(texto(R.string.eliminate_consersation_confirmation_dialog_title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> lista.getAdapter().getItemCount() == 1);
        // Deletion sets a flag per side. Record 1, received by the member, gets deletedByDestino,
        // and record 2, sent by the member, gets deletedByRemetente. The sender flag of record 1
        // stays 0, so only the member's side is marked.
        assertEquals(1, mensagem(1).get("deletedByDestino").getAsInt());
        assertEquals(1, mensagem(2).get("deletedByRemetente").getAsInt());
        assertEquals(0, mensagem(1).get("deletedByRemetente").getAsInt());
    }

    @Test
    public void socioSemMensagensVeAvisoDeCaixaVazia() throws Exception {
        MainActivity main = entrar("rui", "rui123");
        abrirSeccao(main, MenuTitles.title_Notifications);
        // With no messages the section shows an error dialog instead of a list;
        // mensagem(AlertDialog) reads its body text.
        assertEquals(texto(R.string.no_notifications_error_dialog_message), mensagem(esperarAviso(texto(R.string.no_notifications_error_dialog_title))));
    }

    @Test
    public void conversaMostraMensagensApagaUmaEOMenuApagaTudo() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        RecyclerView caixa = abrirMensagens(main, 2);
        // Row 1 is the member's own thread. The start intent is kept so the finished screen's
        // result can be delivered for the same request later.
        caixa.getChildAt(1).performClick();
        Intent pedido = esperarEcra(main);

        // visible() attaches the activity to a window, so the RecyclerView lays out its rows and
        // getChildCount can reach 2.
        VirtualGymNotificationDetails conversa = Robolectric.buildActivity(VirtualGymNotificationDetails.class, pedido).setup().visible().get();
        RecyclerView lista = conversa.findViewById(R.id.listNotifications);
        esperar(() -> lista.getAdapter() != null && lista.getChildCount() == 2);
        assertEquals("Bem-vinda", ((TextView) conversa.findViewById(R.id.textViewAssunto)).getText().toString());
        assertEquals("Rita", textoDe(lista, 0, R.id.itemTextViewTitle));
        assertEquals("Eu", textoDe(lista, 1, R.id.itemTextViewTitle));
        assertEquals("Obrigada, Rita!", textoDe(lista, 1, R.id.itemTextViewMensagem));

        // Deleting a single message asks for confirmation under a different dialog title from
        // deleting a whole conversation.
        deslizarEApagar(lista, 1);
        esperarAviso(texto(R.string.eliminate_message_confirmation_dialog_title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the member's own message (record 2) gets the sender flag, and only its row goes
        // away.
        esperar(() -> mensagem(2).get("deletedByRemetente").getAsInt() == 1 && lista.getChildCount() == 1);

        shadowOf(conversa).clickMenuItem(R.id.itemDelete);
        esperarAviso(texto(R.string.eliminate_consersation_confirmation_dialog_title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(conversa::isFinishing);
        // The result of the finished screen is passed to the main activity by hand. The inbox is
        // expected to refresh only after this call.
        shadowOf(main).receiveResult(pedido, shadowOf(conversa).getResultCode(), shadowOf(conversa).getResultIntent());
        // Deleting the whole conversation marks the remaining staff message, record 1, as deleted
        // on the receiver's side.
        esperar(() -> mensagem(1).get("deletedByDestino").getAsInt() == 1);
        esperar(() -> caixa.getAdapter().getItemCount() == 1);
    }

    @Test
    public void conversaPorLerApagadaNoEcraSaiDaCaixa() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        RecyclerView caixa = abrirMensagens(main, 2);
        // The read mark and the inbox reload come from the tap alone, before the conversation
        // screen is even built.
        caixa.getChildAt(0).performClick();
        Intent pedido = esperarEcra(main);
        // opening it marks it read and the inbox reloads its rows
        esperar(() -> mensagem(3).get("statusLeitura").getAsInt() == 1 && !destacada(caixa, 0));

        // Built without visible(), since only the menu item and its dialog are used.
        VirtualGymNotificationDetails conversa = Robolectric.buildActivity(VirtualGymNotificationDetails.class, pedido).setup().get();
        shadowOf(conversa).clickMenuItem(R.id.itemDelete);
        esperarAviso(texto(R.string.eliminate_consersation_confirmation_dialog_title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(conversa::isFinishing);
        shadowOf(main).receiveResult(pedido, shadowOf(conversa).getResultCode(), shadowOf(conversa).getResultIntent());
        // The delete reaches record 3, the message that was just opened and marked read.
        esperar(() -> mensagem(3).get("deletedByDestino").getAsInt() == 1);
        esperar(() -> caixa.getAdapter().getItemCount() == 1);
        // Once the reload is done, the member's own thread is the only row left and moves up to
        // row 0.
        assertEquals("Eu (2)", textoDe(caixa, 0, R.id.itemTextViewTitle));
    }

    @Test
    public void novaMensagemParaOGestorFicaNaCaixa() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        RecyclerView caixa = abrirMensagens(main, 2);
        // The add item of the main menu first opens a dialog for choosing the staff recipient.
        shadowOf(main).clickMenuItem(R.id.notifications_add);

        AlertDialog escolha = esperarAviso(texto(R.string.choose_emp_dialog_title));
        Spinner destinatarios = escolha.findViewById(R.id.spinner);
        // The recipient is picked by its label rather than its position, so the spinner's order
        // does not matter. If no label matches, the selection stays where it was.
        for (int i = 0; i < destinatarios.getCount(); i++) {
            if (destinatarios.getItemAtPosition(i).equals("Rita - (Gestor de Cliente)")) {
                destinatarios.setSelection(i);
            }
        }
        // Spinner reports a new selection through a posted callback, so the main looper is idled
        // before the button reads the choice.
        shadowOf(Looper.getMainLooper()).idle();
        escolha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pedido = esperarEcra(main);

        VirtualGymNotificationSendNew envio = Robolectric.buildActivity(VirtualGymNotificationSendNew.class, pedido).setup().get();
        // The send screen's header shows the chosen recipient, role first.
        assertEquals("Gestor de Cliente: Rita", ((TextView) envio.findViewById(R.id.textViewGestorCliente)).getText().toString());
        View enviar = procurar(envio.getWindow().getDecorView(), texto(R.string.send));
        // Sending with an empty subject and message is refused with a toast, and the screen stays
        // open for the retry below.
        enviar.performClick();
        assertEquals(texto(R.string.notification_6), ShadowToast.getTextOfLatestToast());

        escrever(envio, R.id.editTextAssunto, "Marcação de avaliação");
        escrever(envio, R.id.editTextMensagem, "Posso fazer a avaliação física na sexta às 18h?");
        // With both fields filled the send goes through and the screen finishes with a success
        // toast.
        enviar.performClick();
        esperar(envio::isFinishing);
        assertEquals(texto(R.string.notification_11), ShadowToast.getTextOfLatestToast());
        // The new message is looked up as record 4. It holds the recipient's staff number, the
        // member's number as sender, and a new subject id 3.
        JsonObject enviada = mensagem(4);
        assertEquals(10, enviada.get("numFuncionarioDestino").getAsInt());
        assertEquals("1001", enviada.get("numSocioRemetente").getAsString());
        assertEquals(3, enviada.get("fk_idFuncionarioMensagensAssunto").getAsInt());

        // Handing back the send screen's result makes the inbox reload, and the new thread comes
        // first among three rows.
        shadowOf(main).receiveResult(pedido, shadowOf(envio).getResultCode(), shadowOf(envio).getResultIntent());
        esperar(() -> caixa.getChildCount() == 3);
        assertEquals("Eu", textoDe(caixa, 0, R.id.itemTextViewTitle));
        assertEquals("Marcação de avaliação", textoDe(caixa, 0, R.id.itemTextViewAssunto));
    }

    @Test
    public void respostaNaConversaVaiParaOMesmoAssunto() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        // The reply flow starts from the unread conversation in row 0.
        abrirMensagens(main, 2).getChildAt(0).performClick();
        VirtualGymNotificationDetails conversa = Robolectric.buildActivity(VirtualGymNotificationDetails.class, esperarEcra(main)).setup().get();
        // The view with id textviewFinalizarTreino is what starts the send screen from inside a
        // conversation.
        conversa.findViewById(R.id.textviewFinalizarTreino).performClick();

        // The intent is taken from the conversation, not the main screen, because the conversation
        // started the send screen.
        VirtualGymNotificationSendNew envio = Robolectric.buildActivity(VirtualGymNotificationSendNew.class, esperarEcra(conversa)).setup().get();
        // The subject is prefilled from the conversation it answers.
        assertEquals("Novo plano de treino", ((TextView) envio.findViewById(R.id.editTextAssunto)).getText().toString());
        escrever(envio, R.id.editTextMensagem, "Obrigada, vou experimentar amanhã.");
        procurar(envio.getWindow().getDecorView(), texto(R.string.send)).performClick();
        esperar(envio::isFinishing);

        JsonObject resposta = mensagem(4);
        // A reply reuses the conversation's subject id 2 instead of creating a new subject, and is
        // addressed to staff number 11.
        assertEquals(2, resposta.get("fk_idFuncionarioMensagensAssunto").getAsInt());
        assertEquals(11, resposta.get("numFuncionarioDestino").getAsInt());
    }

    @Test
    public void questionariosListaEAbreParaResponderOuVerRespostas() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        abrirSeccao(main, MenuTitles.title_inquiries);
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymInquiryHistory);
        View ecra = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        RecyclerView lista = ecra.findViewById(R.id.recyclerView);
        // The survey list holds two rows for this member.
        esperar(() -> lista.getAdapter() != null && lista.getChildCount() == 2);

        // Row 0 is an unanswered survey about a staff member with its unread marker shown. Row 1
        // is an answered survey showing when it was answered.
        assertEquals("Satisfação com as aulas", textoDe(lista, 0, R.id.textViewTipoQuestionario));
        assertEquals("Rita", textoDe(lista, 0, R.id.textViewToEvaluate));
        assertEquals(View.VISIBLE, lista.getChildAt(0).findViewById(R.id.textViewNaoLido).getVisibility());
        assertEquals("AcademiaCorpoMente", textoDe(lista, 1, R.id.textViewToEvaluate));
        assertEquals("02-03-2025 18:21", textoDe(lista, 1, R.id.textViewDataResposta));

        // The answer button starts the answer screen with the target page in the url extra; only a
        // fixed part of its path is checked.
        lista.getChildAt(0).findViewById(R.id.imageButtonResponder).performClick();
        Intent responder = esperarEcra(main);
        assertEquals(VirtualGymAnswerInquiryActivity.class.getName(), responder.getComponent().getClassName());
        assertTrue(responder.getStringExtra("url").contains("inquiries/answer/1001/c/2/1/6/0/"));
        // Just starting the answer screen marks survey 1 as read by the member on the server.
        esperar(() -> questionario(1).get("statusLeituraCliente").getAsInt() == 1);

        // Tapping an answered row opens the same activity with respondido set to 1 and a responses
        // URL.
        lista.getChildAt(1).performClick();
        Intent respostas = esperarEcra(main);
        assertEquals(1, respostas.getIntExtra("respondido", 0));
        assertTrue(respostas.getStringExtra("url").contains("inquiries/responses/2/6/"));
        // pagina builds that screen and reads the page it loaded; the stored answer appears in a
        // table cell.
        assertTrue(pagina(respostas).contains("<td>Mais horários de yoga ao fim de semana.</td>"));

        // The survey list refreshes on resume, and the marker disappears once the read mark is
        // loaded.
        voltarA(main);
        // The earlier row-0 reference is not reused: each wait reads the rows again, because the
        // reload rebinds them.
        esperar(() -> lista.getChildCount() > 0 && lista.getChildAt(0).findViewById(R.id.textViewNaoLido).getVisibility() != View.VISIBLE);
        // the survey is read now: answering it must still bring the list up to date
        lista.getChildAt(0).findViewById(R.id.imageButtonResponder).performClick();
        // Building this screen is only needed to follow the flow. The form itself is read through
        // the first answer intent.
        Robolectric.buildActivity(VirtualGymAnswerInquiryActivity.class, esperarEcra(main)).setup();
        String formulario = pagina(responder);
        assertTrue(formulario.contains("Joana Martins, responda") && formulario.contains("Como avalia as aulas de grupo (1 a 5)?"));
        // enviar posts the answers for fields p3 and p4 to the form's action. The page that comes
        // back echoes the chosen option, and the server stores an answer time.
        assertTrue(enviar(formulario, "p3=4&p4=Pilates").contains("<td>Pilates</td>"));
        assertFalse(questionario(1).get("dataResposta").isJsonNull());
        voltarA(main);
        // After returning, the answered survey offers its view-answers button.
        esperar(() -> lista.getChildCount() > 0 && lista.getChildAt(0).findViewById(R.id.imageButtonVerRespostas).getVisibility() == View.VISIBLE);
    }

    @Test
    public void socioSemQuestionariosVeListaVazia() throws Exception {
        MainActivity main = entrar("rui", "rui123");
        abrirSeccao(main, MenuTitles.title_inquiries);
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymInquiryHistory);
        View ecra = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // With no surveys, the empty layout is shown with its description text instead of rows.
        esperar(() -> ecra.findViewById(R.id.linearLayoutEmpty).getVisibility() == View.VISIBLE);
        assertEquals(texto(R.string.inquiry_9), ((TextView) ecra.findViewById(R.id.textViewDescricao)).getText().toString());
    }

    @Test
    public void pushDeQuestionarioAbreOQuestionarioIndicado() throws Exception {
        // Credentials are saved beforehand, so the login screen opened by the notification can go
        // on to the main screen.
        guardarEntrada("joana", "joana123");
        // The survey push names the survey type and survey id that the app must open.
        Notification aviso = receberPush("Type", "1", "fk_idTipoQuestionario", "1", "fk_idQuestionarios", "2",
                "Title", "Questionário", "Message", "Diga-nos o que acha.", "Professor", "AcademiaCorpoMente");
        // The notification's content intent, recovered through its shadow, becomes the intent of
        // the login screen.
        VirtualGymMainLoginActivity login = Robolectric.buildActivity(VirtualGymMainLoginActivity.class, shadowOf(aviso.contentIntent).getSavedIntent()).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, esperarEcra(login)).setup().visible().get();
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymInquiryHistory);
        // the survey of the notification is the second row: its answers open
        Intent respostas = esperarEcra(main);
        assertEquals(new ComponentName(main, VirtualGymAnswerInquiryActivity.class), respostas.getComponent());
        assertTrue(respostas.getStringExtra("url").contains("inquiries/responses/2/6/"));
    }

    @Test
    public void preferenciasDeNotificacaoLigamEDesligamTipos() throws Exception {
        ListView tipos = abrirPreferenciasDeNotificacao();
        // Row 1 is the training-day type, checked at first; row 3 starts unchecked.
        assertEquals("Dia de treino", ((TextView) tipos.getChildAt(1).findViewById(R.id.titleNotification)).getText().toString());
        CheckBox diaDeTreino = tipos.getChildAt(1).findViewById(R.id.checkBoxNotification);
        CheckBox conteudos = tipos.getChildAt(3).findViewById(R.id.checkBoxNotification);
        assertTrue(diaDeTreino.isChecked());
        assertFalse(conteudos.isChecked());

        // Each item click toggles that type. The server's list for member 1001 then ends as the
        // sorted ids 1, 3, 4.
        tipos.performItemClick(tipos.getChildAt(1), 1, 1);
        tipos.performItemClick(tipos.getChildAt(3), 3, 3);
        esperar(() -> !diaDeTreino.isChecked() && conteudos.isChecked());
        assertEquals(List.of(1, 3, 4), tiposDoSocio("1001"));
    }

    @Test
    public void comOTokenExpiradoAAlteracaoSegueComONovo() throws Exception {
        ListView tipos = abrirPreferenciasDeNotificacao();
        // expirarTokens invalidates the server's tokens before the toggle, so the change must
        // still reach the server and leave the list as 1 and 3.
        server.expirarTokens();
        tipos.performItemClick(tipos.getChildAt(1), 1, 1);
        esperar(() -> tiposDoSocio("1001").equals(List.of(1, 3)));
        esperar(() -> !((CheckBox) tipos.getChildAt(1).findViewById(R.id.checkBoxNotification)).isChecked());
    }

    @Test
    public void fecharLembreteDoDiaDeTreinoDesligaOsLembretes() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        // The push handling looks at the top task, so the main screen is reported as the one being
        // shown.
        tarefaVisivel(main.getComponentName());
        Notification aviso = receberPush("Type", "0", "Title", "Dia de treino", "Message", "Hoje \\u00e9 dia de treino!", "Professor", "Carlos");
        // A training-day reminder carries an action whose title is the turn-off label.
        assertEquals(texto(R.string.fcm_7), aviso.actions[0].title.toString());

        // The action's intent is given to the existing main screen as a new intent, and a
        // confirmation dialog follows.
        main.onNewIntent(shadowOf(aviso.actions[0].actionIntent).getSavedIntent());
        esperarAviso(texto(R.string.block_notification_dialog_title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming writes "0" to the member's flag on the server and to the saved preferences,
        // then shows a success toast.
        esperar(() -> "0".equals(socio("1001").get("notificacaoDiaTreino").getAsString()));
        esperar(() -> "0".equals(prefs().getString("notificacaoDiaTreino", "")));
        assertEquals(texto(R.string.block_notification_toast_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fecharComOEcraInicialDoTelemovelAbreAEntradaEDesligaOsLembretes() throws Exception {
        // Only the member number is stored, with no login, and the home screen is the top task, so
        // the action opens the login screen instead.
        prefs().edit().putString("numSocio", "1001").commit();
        tarefaVisivel(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
        Notification aviso = receberPush("Type", "0", "Title", "Dia de treino", "Message", "Hoje \\u00e9 dia de treino!", "Professor", "Carlos");
        Robolectric.buildActivity(VirtualGymMainLoginActivity.class, shadowOf(aviso.actions[0].actionIntent).getSavedIntent()).setup();
        // The login screen asks for its own confirmation, and confirming turns the reminders off
        // on the server.
        esperarAviso(texto(R.string.login_labels_3)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> "0".equals(socio("1001").get("notificacaoDiaTreino").getAsString()));
        assertEquals(texto(R.string.login_labels_10), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inqueritoNpsApareceNaGavetaEIgnorarFicaGuardado() throws Exception {
        // entrarComNps adds an unanswered NPS survey before logging in and checks that its id was
        // saved.
        MainActivity main = entrarComNps();
        // Opening this drawer section is what shows the NPS popup.
        abrirSeccao(main, MenuTitles.title_ShareApp);
        Dialog nps = ShadowDialog.getLatestDialog();
        assertTrue(nps.isShowing());
        // Ignoring closes the popup, sets ignorado on the server and removes the saved survey id.
        nps.findViewById(R.id.textViewIgnore).performClick();
        assertFalse(nps.isShowing());
        esperar(() -> questionario(3).get("ignorado").getAsInt() == 1);
        assertFalse(prefs().contains("idQuestionariosNPS"));

        abrirSeccao(main, MenuTitles.title_Definições);
        // Opening another section shows no new dialog: the latest dialog is still the same closed
        // popup.
        assertSame(nps, ShadowDialog.getLatestDialog());
    }

    @Test
    public void responderAoNpsFechaOPopup() throws Exception {
        abrirSeccao(entrarComNps(), MenuTitles.title_ShareApp);
        Dialog nps = ShadowDialog.getLatestDialog();
        WebView web = nps.findViewById(R.id.webView);
        // The page can only be read after the web view has loaded a URL, so the test waits for
        // one.
        esperar(() -> shadowOf(web).getLastLoadedUrl() != null);
        String formulario = paginaCarregada(web);
        assertTrue(formulario.contains("De 0 a 10, quanto recomendaria a academia a um amigo?"));
        // The page returned after posting holds a script that logs a single word with console.log;
        // the pattern captures that word.
        Matcher consola = Pattern.compile("console\\.log\\('(\\w+)'\\);</script>").matcher(enviar(formulario, "p1=10"));
        assertTrue(consola.find());
        assertFalse(questionario(3).get("dataResposta").isJsonNull());
        // Passing the captured word to the web view's chrome client as a console message is what
        // closes the popup and clears the saved id.
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage(consola.group(1), "", 0, ConsoleMessage.MessageLevel.LOG));
        assertFalse(nps.isShowing());
        assertFalse(prefs().contains("idQuestionariosNPS"));
    }

    @Test
    public void pushDeMensagemAbreAConversaDepoisDeEntrar() throws Exception {
        guardarEntrada("joana", "joana123");
        Notification aviso = receberPush("Type", "2", "IdFuncionariosMensagens", "3", "Title", "Novo plano de treino",
                "Message", "O teu plano de treino foi atualizado.", "Professor", "Carlos");
        // A message notification's title is a string resource followed by a fixed name.
        assertEquals(texto(R.string.fcm_4) + "AcademiaCorpoMente", aviso.extras.getString(Notification.EXTRA_TITLE));
        Intent toque = shadowOf(aviso.contentIntent).getSavedIntent();
        // Tapping the notification carries the message id as a string extra named messageToRead.
        assertEquals("3", toque.getStringExtra("messageToRead"));

        VirtualGymMainLoginActivity login = Robolectric.buildActivity(VirtualGymMainLoginActivity.class, toque).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, esperarEcra(login)).setup().visible().get();
        // After login, the main screen opens the inbox section and then starts the conversation
        // for subject id 2 by itself.
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymListNotificationsActivity);
        Intent conversa = esperarEcra(main);
        assertEquals(VirtualGymNotificationDetails.class.getName(), conversa.getComponent().getClassName());
        assertEquals("2", conversa.getStringExtra("fk_idFuncionarioMensagensAssunto"));
    }

    @Test
    public void pushDeAvisoDoProfessorMostraOAvisoAoAbrir() throws Exception {
        // This notice is delivered before any credentials are saved, and the tap still reaches the
        // login screen.
        Notification aviso = receberPush("Type", "3", "Title", "Aula cancelada", "Message", "A aula de hoje foi cancelada.", "Professor", "Carlos");
        guardarEntrada("joana", "joana123");
        VirtualGymMainLoginActivity login = Robolectric.buildActivity(VirtualGymMainLoginActivity.class, shadowOf(aviso.contentIntent).getSavedIntent()).setup().get();
        // The login screen shows the teacher's notice as a dialog and starts nothing until it is
        // confirmed.
        AlertDialog mensagem = esperarAviso("Notificação do Carlos");
        // The dialog body is the push title and message joined by a blank line.
        assertEquals("Aula cancelada\n\nA aula de hoje foi cancelada.", mensagem(mensagem));
        assertNull(shadowOf(login).peekNextStartedActivity());
        mensagem.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), esperarEcra(login).getComponent().getClassName());
    }

    @Test
    public void contaUsadaNoutroDispositivoTerminaASessao() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        tarefaVisivel(main.getComponentName());
        // inForeground is a static flag that the service reads; here it says the app is in front.
        FcmMessageService.inForeground = true;
        // A logout push with the app in front clears the saved password and starts the login
        // screen at once.
        push("Type", "-1", "logout", "1", "Message", "null");

        assertFalse(prefs().contains("password"));
        // The login screen is started from the service, so its intent is taken from the
        // application shadow.
        Intent entrada = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VirtualGymMainLoginActivity.class.getName(), entrada.getComponent().getClassName());
        Robolectric.buildActivity(VirtualGymMainLoginActivity.class, entrada).setup();
        // the start screen shows it as it opens (answers to the old screens may show dialogs of their own meanwhile)
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()
                && "Outro dispositivo acedeu à sua conta".equals(mensagem((AlertDialog) d))));
    }

    @Test
    public void emSegundoPlanoSaiQuandoAAppVoltaAFrente() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        tarefaVisivel(main.getComponentName());
        FcmMessageService.inForeground = false;
        // With the app in the background, the logout still clears the password but starts no
        // screen yet.
        ServiceController<FcmMessageService> servico = push("Type", "-1", "logout", "1", "Message", "null");
        assertFalse(prefs().contains("password"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Returning to the foreground starts the login screen, this time without a logoutMessage
        // extra.
        servico.get().onMoveToForeground();
        Intent entrada = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VirtualGymMainLoginActivity.class.getName(), entrada.getComponent().getClassName());
        assertFalse(entrada.hasExtra("logoutMessage"));
    }

    /** tarefaVisivel tells the activity manager that the top task shows this activity, as Android reports it. */
    private static void tarefaVisivel(ComponentName activity) {
        // Drains the queue of started activities, so later getNextStartedActivity calls return
        // only what starts after this point.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens started so far are not the ones the test looks for
        }
        // A single task whose base and top are the given component; setTasks replaces the list of
        // tasks the activity manager reports.
        ActivityManager.RunningTaskInfo tarefa = new ActivityManager.RunningTaskInfo();
        tarefa.baseActivity = activity;
        tarefa.topActivity = activity;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(List.of(tarefa));
    }

    /** voltarA pauses and resumes the activity, as when the screen it opened closes. */
    private static void voltarA(Activity activity) {
        // Only pause and resume are called, with no stop or start. That is enough for code that
        // reloads in onResume.
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
    }

    /** push delivers an FCM data message with these keys and values to the app's messaging service. */
    private static ServiceController<FcmMessageService> push(String... dados) {
        // Extras come from alternating key and value arguments, so push("Type", "3", "Title", "X")
        // puts two extras. An odd count throws ArrayIndexOutOfBoundsException.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < dados.length; i += 2) {
            intent.putExtra(dados[i], dados[i + 1]);
        }
        // startCommand(0, 1) passes the intent through onStartCommand with flags 0 and start id 1.
        // The controller is returned so tests can call the service afterwards.
        return Robolectric.buildService(FcmMessageService.class, intent).create().startCommand(0, 1);
    }

    /** receberPush delivers the message and gives the notification it posted. */
    private static Notification receberPush(String... dados) {
        // The check covers all notifications posted during the test, so a test can use this helper
        // for one notifying push only.
        push(dados);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> avisos = shadowOf(nm).getAllNotifications();
        assertEquals(1, avisos.size());
        return avisos.get(0);
    }

    /** abrirMensagens opens the inbox from the drawer and waits for its rows. */
    /** abrirPreferenciasDeNotificacao logs joana in and opens the notification types from the settings, all four shown. */
    private static ListView abrirPreferenciasDeNotificacao() throws InterruptedException {
        MainActivity main = entrar("joana", "joana123");
        abrirSeccao(main, MenuTitles.title_Definições);
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        ListView definicoes = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.listViewPreferences);
        // Row 0 of the settings list is what starts the notification types screen.
        definicoes.performItemClick(null, 0, 0);
        NotificationSettingsActivity ecra = Robolectric.buildActivity(NotificationSettingsActivity.class, esperarEcra(main)).setup().visible().get();
        ListView tipos = ecra.findViewById(R.id.listViewNotificatioSettings);
        // The four rows are bound only after the types have loaded, so the test waits for them.
        esperar(() -> tipos.getChildCount() == 4);
        return tipos;
    }

    /**
     * Waits on the exact child count. A different number of conversations makes esperar wait
     * instead of returning early.
     */
    private static RecyclerView abrirMensagens(MainActivity main, int conversas) throws InterruptedException {
        abrirSeccao(main, MenuTitles.title_Notifications);
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymListNotificationsActivity);
        RecyclerView lista = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.listNotifications);
        esperar(() -> lista.getAdapter() != null && lista.getChildCount() == conversas);
        return lista;
    }

    /**
     * getChildAt counts attached child views, not adapter positions, so rows match only while all
     * of them are on screen.
     */
    private static String textoDe(RecyclerView lista, int linha, int id) {
        return ((TextView) lista.getChildAt(linha).findViewById(id)).getText().toString();
    }

    /** destacada whether the row shows as unread (shaded background). */
    private static boolean destacada(RecyclerView lista, int linha) {
        // The cast assumes the row's background is a ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) lista.getChildAt(linha).getBackground()).getColor() != Color.TRANSPARENT;
    }

    /** deslizarEApagar swipes the row to the left, as far as its hidden button, and taps that button. */
    private static void deslizarEApagar(RecyclerView lista, int linha) {
        View v = lista.getChildAt(linha);
        // The swipe runs along the vertical middle of the row, starting 10 px inside its right
        // edge.
        float y = v.getTop() + v.getHeight() / 2f;
        float direita = v.getRight() - 10;
        tocar(lista, MotionEvent.ACTION_DOWN, direita, y);
        // Ten moves of 40 px carry the touch 400 px to the left, redrawing after each so
        // drawing-driven swipe code runs.
        for (float x = direita; x > direita - 400; x -= 40) {
            tocar(lista, MotionEvent.ACTION_MOVE, x, y);
            desenhar(lista);
        }
        tocar(lista, MotionEvent.ACTION_UP, direita - 400, y);
        // Twenty idles of 50 ms advance one second of main-looper time, with redraws, so the row
        // can settle in its swiped position.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            desenhar(lista);
        }
        // The tap lands 20 px from the row's original right edge, where the revealed button sits.
        tocar(lista, MotionEvent.ACTION_DOWN, v.getRight() - 20, y);
        tocar(lista, MotionEvent.ACTION_UP, v.getRight() - 20, y);
    }

    private static void tocar(View v, int acao, float x, float y) {
        long agora = SystemClock.uptimeMillis();
        // The down time and event time are both now, with meta state 0; the event is recycled
        // after being dispatched.
        MotionEvent e = MotionEvent.obtain(agora, agora, acao, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void desenhar(View v) {
        // Math.max(1, ...) keeps the bitmap at least 1x1, because createBitmap throws for a zero
        // width or height, as before layout.
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** entrarComNps joana logs in with an NPS survey (3) still to answer. */
    private static MainActivity entrarComNps() throws InterruptedException {
        // The survey is appended to the server data before login, so the login reads it and saves
        // id 3 under idQuestionariosNPS.
        server.dados().getAsJsonArray("questionarios").add(JsonParser.parseString(
                "{\"idQuestionarios\": 3, \"numSocio\": \"1001\", \"idTipoQuestionario\": 1, \"descricao\": \"Recomendaria a academia a um amigo?\","
                        + " \"numFuncionario\": null, \"dataRegisto\": \"2025-06-06 09:00:00\", \"dataResposta\": null,"
                        + " \"statusLeituraCliente\": 0, \"nps\": 1, \"ignorado\": 0}"));
        MainActivity main = entrar("joana", "joana123");
        assertEquals(3, prefs().getInt("idQuestionariosNPS", -1));
        return main;
    }

    /** pagina the page that the survey screen opened by this intent loads. */
    private static String pagina(Intent pedido) throws IOException {
        // The page is read from the answer screen's own web view, with id webViewPage.
        Activity ecra = Robolectric.buildActivity(VirtualGymAnswerInquiryActivity.class, pedido).setup().get();
        return paginaCarregada(ecra.findViewById(R.id.webViewPage));
    }

    /** enviar posts the fields to the action of the page's form, as the web view does, and gives the page it answers. */
    private static String enviar(String pagina, String campos) throws IOException {
        // Takes the first action attribute in the page; a page without a form fails the assertion.
        Matcher acao = Pattern.compile("action=\"([^\"]+)\"").matcher(pagina);
        assertTrue(acao.find());
        // The action is resolved against the server's base URL, so a path like "/a/b" keeps the
        // server's host and port.
        HttpURLConnection ligacao = (HttpURLConnection) new URL(new URL(server.getBaseUrl()), acao.group(1)).openConnection();
        ligacao.setDoOutput(true);
        // Setting doOutput and writing a body makes HttpURLConnection send a POST; the fields go
        // as raw UTF-8.
        ligacao.getOutputStream().write(campos.getBytes(StandardCharsets.UTF_8));
        // The result is the status code, a space, then the body. getInputStream throws for an
        // error status, so a failed post fails the test.
        return ligacao.getResponseCode() + " " + new String(ligacao.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Scans the server's survey records for the id and returns null if none matches, so a caller's
     * next get fails there.
     */
    private static JsonObject questionario(int id) {
        for (var e : server.dados().getAsJsonArray("questionarios")) {
            if (e.getAsJsonObject().get("idQuestionarios").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Collects the member's notification type ids and sorts them, so comparing with List.of does
     * not depend on storage order.
     */
    private static List<Integer> tiposDoSocio(String numSocio) {
        List<Integer> tipos = new ArrayList<>();
        for (var e : server.dados().getAsJsonArray("notificacoesSocio")) {
            if (e.getAsJsonObject().get("numSocio").getAsString().equals(numSocio)) {
                tipos.add(e.getAsJsonObject().get("fk_idTipoNotificacoes").getAsInt());
            }
        }
        Collections.sort(tipos);
        return tipos;
    }

    /** mensagem the server's record of a message. */
    private static JsonObject mensagem(int id) {
        // Same linear lookup as questionario, over the message records keyed by
        // id_funcionarios_mensagens.
        for (var e : server.dados().getAsJsonArray("mensagens")) {
            if (e.getAsJsonObject().get("id_funcionarios_mensagens").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
