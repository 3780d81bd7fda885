/*
 * Drives the training screens through Robolectric against the shared test server, logging in as
 * seeded members and checking both what the screens show and what the server's data holds
 * afterwards. The helpers chain: abrirPlano logs in and opens the plan section, iniciarTreino and
 * finalizarTreino open and close a workout, and registarLegPress builds on both to reach the
 * value-recording screen. tituloDe, textoDe and pedido return empty or keep polling while views
 * and started screens are still loading. Robolectric only records the intents that clicks start,
 * so each test builds the next screen from its intent. The plan-type sub-menu's static fields are
 * reset around every test.
 */
package com.belvidex.AcademiaCorpoMente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.library.CustomSubOptionsMenuApdater;
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;
import com.facebook.FacebookActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * TreinoTest the training area: the plan of the day with its challenges and the goals a workout reaches,
 * a finished workout in the month's history, the prospect's contact request, the exercise
 * info and video, the exercise-by-exercise viewer, recording values and sharing them, the
 * evolution chart and the training data with the weekly training days.
 */
public class TreinoTest extends ContaTestBase {

    @Before
    public void novoProcesso() {
        // The same reset runs before each test, so the first test also starts from cleared
        // statics, whatever ran earlier in the process.
        limparSubMenu();
    }

    /** limparSubMenu the plan-type sub-menu is kept in static fields, which a new process starts without. */
    @After
    public void limparSubMenu() {
        CustomSubOptionsMenuApdater.dinamicMenuItems = null;
        CustomSubOptionsMenuApdater.canCreatePlans = false;
    }

    @Test
    public void treinoDoDiaIniciaMarcaExercicioEFinaliza() throws Exception {
        MainActivity main = abrirPlano("joana", "joana123");
        // Joana's trainer plan is scheme 2, with four exercises and none finished at first.
        assertEquals("Esquema 2", textoDe(main, R.id.numEsquemaTextView));
        ListView lista = main.findViewById(R.id.listExercisesListView);
        assertEquals(4, lista.getAdapter().getCount());
        assertEquals("0 de 4 exercícios concluídos", textoDe(main, R.id.textviewFinalizados));

        // Starting a workout makes the server open a workout record for plan "A".
        iniciarTreino(main);
        assertEquals("A", treinoAberto().get("plano").getAsString());

        // The list is looked up again after starting, because the earlier reference may belong to
        // a view that has been replaced.
        ListView nova = main.findViewById(R.id.listExercisesListView);
        // getView builds row 1 directly through the adapter, so its own click listeners are
        // exercised without laying the list out.
        View linha = nova.getAdapter().getView(1, null, nova);
        assertEquals("Leg Press", ((TextView) linha.findViewById(R.id.itemTextViewTitle)).getText().toString());
        linha.findViewById(R.id.imageViewFinalizeExercise).performClick();
        // The counter changes only after the server call returns, so the test waits for the "1 de
        // 4" prefix.
        esperar(() -> textoDe(main, R.id.textviewFinalizados).startsWith("1 de 4"));
        assertEquals("[\"2\"]", treinoAberto().get("exerciciosFinalizados").toString());

        finalizarTreino(main);
        // Finishing appends the workout, with its finished exercises, to the end of the history
        // and removes it from treinosAbertos.
        JsonArray feitos = server.dados().getAsJsonArray("historicoAtividades");
        JsonObject ultimo = feitos.get(feitos.size() - 1).getAsJsonObject();
        assertEquals("A", ultimo.get("nome").getAsString());
        assertEquals("[\"2\"]", ultimo.get("exerciciosFinalizados").toString());
        assertEquals(0, server.dados().getAsJsonArray("treinosAbertos").size());
        // the third workout of the week meets Joana's goal of 3 a week
        assertTrue(mensagem(esperarAviso(texto(R.string.goalsReached_title))).startsWith(texto(R.string.goalReached_message) + "Treinos por semana"));
    }

    @Test
    public void desafioEscolhidoAbreOSeuPlano() throws Exception {
        // a challenge Joana has not read is announced with its message when she opens her plans
        String novoDesafio = "Foi adicionado um novo desafio: Desafio 30 dias - Pernas. Quer começá-lo agora?";
        // Setting lido to 0 marks the challenge as unread for Joana, which makes the app announce
        // it.
        participante("1001").addProperty("lido", 0);
        MainActivity main = entrar("joana", "joana123");
        abrirSeccao(main, MenuTitles.title_Plano_Treino);
        AlertDialog aviso = esperarAviso(texto(R.string.atention));
        assertEquals(novoDesafio, mensagem(aviso));
        // Declining still marks the challenge as read, so the wait below checks lido and also
        // waits for the plan list to fill.
        aviso.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        esperar(() -> participante("1001").get("lido").getAsInt() == 1 && !tituloDe(main, 0).isEmpty());
        ListView tipos = main.listViewFragmentOptionsList;
        // Row 2 of the plan-type sub-menu is the challenge.
        View desafio = tipos.getAdapter().getView(2, null, tipos);
        assertEquals("Desafio 30 dias - Pernas", ((TextView) desafio.findViewById(R.id.option)).getText());
        desafio.performClick();
        esperar(() -> "Agachamento com Kettlebell".equals(tituloDe(main, 0)));
        assertEquals(2, ((ListView) main.findViewById(R.id.listExercisesListView)).getAdapter().getCount());
        // a challenge has no scheme nor training data
        assertEquals(View.GONE, main.findViewById(R.id.numEsquemaTextView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.imageButtonGoToData).getVisibility());

        // read for her only: Pedro, who takes part too (registered with the club's code), is still told on his phone, and starting it opens it for him alone
        socio("1003").addProperty("username", "pedro");
        socio("1003").addProperty("password", "pedro123");
        // Clearing the static sub-menu and the preferences makes the second login behave like a
        // fresh install on another phone.
        limparSubMenu();
        prefs().edit().clear().commit();
        MainActivity pedro = entrar("pedro", "pedro123");
        abrirSeccao(pedro, MenuTitles.title_Plano_Treino);
        AlertDialog avisoPedro = esperarAviso(texto(R.string.atention));
        assertEquals(novoDesafio, mensagem(avisoPedro));
        // Accepting starts the challenge; afterwards only Pedro's participant row has an opening
        // date, while Joana's stays JSON null.
        avisoPedro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> "Agachamento com Kettlebell".equals(tituloDe(pedro, 0)));
        assertEquals(1, participante("1003").get("lido").getAsInt());
        assertTrue(participante("1003").get("dataAbertura").isJsonPrimitive());
        assertTrue(participante("1001").get("dataAbertura").isJsonNull());
    }

    /** participante the server's row of a member taking part in the challenge: their read state and opening date. */
    private static JsonObject participante(String numSocio) {
        // Looks only at the first challenge in the server data; returns null when the member is
        // not among its participants.
        for (var e : server.dados().getAsJsonArray("desafios").get(0).getAsJsonObject().getAsJsonArray("participantes")) {
            if (e.getAsJsonObject().get("numSocio").getAsString().equals(numSocio)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void treinoDoPlanoProprioFicaNoHistoricoComOsValores() throws Exception {
        MainActivity main = abrirPlano("joana", "joana123");
        ListView tipos = main.listViewFragmentOptionsList;
        // Row 1 of the sub-menu switches to the own plan, whose first exercise is Leg Press.
        tipos.getAdapter().getView(1, null, tipos).performClick();
        esperar(() -> "Leg Press".equals(tituloDe(main, 0)));
        iniciarTreino(main);
        ListView lista = main.findViewById(R.id.listExercisesListView);
        // The edit icon of row 0 starts the recording screen, which is built here from the intent
        // that pedido finds.
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.imageViewEditRegistOfExercise).performClick();
        VirtualGymInsertDataActivity registo = Robolectric.buildActivity(VirtualGymInsertDataActivity.class, pedido(VirtualGymInsertDataActivity.class)).setup().get();
        escrever(registo, R.id.editTextValor, "62.5");
        botao(registo, "Guardar").performClick();
        // Waits until the server holds the new value (4 records in all) before finishing, so the
        // history screen includes it.
        esperar(() -> server.dados().getAsJsonArray("evolucoesTreino").size() == 4);
        finalizarTreino(main);

        RecyclerView historico = MarcacoesTest.abrirHistorico(main);
        MarcacoesTest.linhaComTexto(historico, "Plano Próprio | Esquema 1 | PLANO A").performClick();
        VirtualGymHistoryTrainingPlan treino = Robolectric.buildActivity(VirtualGymHistoryTrainingPlan.class, pedido(VirtualGymHistoryTrainingPlan.class)).setup().visible().get();
        ListView exercicios = treino.findViewById(R.id.listHistory);
        esperar(() -> exercicios.getAdapter() != null);
        // The history of a past workout lists the exercise together with the recorded value and
        // its unit.
        assertTrue(MarcacoesTest.textos(exercicios).containsAll(java.util.List.of("Leg Press", "R1: 62.5 KG")));

        // the login after it finds the last workout's plan among the own plans
        Intent seguinte = entrar("joana", "joana123").getIntent();
        assertEquals("Plano Próprio", seguinte.getStringExtra("tipoPlanoTreino"));
        assertEquals("A", seguinte.getStringExtra("nomePlano"));
    }

    @Test
    public void semPlanoOfereceCriarOuNotificarOProfessor() throws Exception {
        // Rui has no plan, so the section shows the no-plan message with a button to create a new
        // one.
        MainActivity main = entrar("rui", "rui123");
        abrirSeccao(main, MenuTitles.title_Plano_Treino);
        esperar(() -> texto(R.string.no_training_plan_dialog_message_cli).equals(textoDe(main, R.id.textViewDescricao)));
        assertEquals(texto(R.string.create_new), textoDe(main, R.id.buttonCallToAction));

        // the sub-menu switches to the trainer's plan, which Rui has not got yet
        ListView tipos = main.listViewFragmentOptionsList;
        assertEquals("Plano do Professor", ((TextView) tipos.getAdapter().getView(0, null, tipos).findViewById(R.id.option)).getText());
        // Switching to the trainer's plan changes the message, and the button then opens a message
        // to the club manager numbered "11".
        tipos.getAdapter().getView(0, null, tipos).performClick();
        esperar(() -> texto(R.string.no_training_plan_dialog_message_prof2).equals(textoDe(main, R.id.textViewDescricao)));
        main.findViewById(R.id.buttonCallToAction).performClick();
        Intent mensagem = esperarEcra(main);
        assertEquals(VirtualGymNotificationSendNew.class.getName(), mensagem.getComponent().getClassName());
        assertEquals("11", mensagem.getStringExtra("clientManagerNum"));
    }

    @Test
    public void dadosDoTreinoEDiasDaSemana() throws Exception {
        MainActivity main = abrirPlano("joana", "joana123");
        main.findViewById(R.id.imageButtonGoToData).performClick();
        // Both the fragment and its loaded frequency are awaited, since the data arrives after the
        // fragment is shown.
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymTrainingDataActivity
                && textoDe(main, R.id.frequenciaTextView).startsWith("3"));
        assertEquals("Programa de Hipertrofia", textoDe(main, R.id.programaTreinoTextView));
        assertEquals(" Carlos Sousa", textoDe(main, R.id.professorTextView));
        assertEquals("24.5 %   ", textoDe(main, R.id.MG_atualTextView));

        GridView dias = main.findViewById(R.id.gridViewDaysOfTraining);
        // Day 1 starts checked; tapping day 2 raises the frequency from 3 to 4 at once, before
        // anything is saved.
        assertTrue(((CheckBox) dias.getAdapter().getView(1, null, dias).findViewById(R.id.checkbox)).isChecked());
        dias.getAdapter().getView(2, null, dias).performClick();
        assertEquals("4 vezes por semana", textoDe(main, R.id.frequenciaTextView));

        main.findViewById(R.id.buttonSaveTrainDays).performClick();
        assertEquals("Os seus dias de treino foram atualizados.", mensagem(esperarAviso("Dias de treino")));
        JsonObject guardados = server.dados().getAsJsonArray("diasTreino").get(0).getAsJsonObject();
        // The saved row keeps one flag per day, 1 for a training day and 0 otherwise.
        assertEquals(1, guardados.get("ter").getAsInt());
        assertEquals(1, guardados.get("seg").getAsInt());
        assertEquals(0, guardados.get("dom").getAsInt());
    }

    @Test
    public void registaACargaDoExercicioEVeOHistorico() throws Exception {
        VirtualGymInsertDataActivity registo = registarLegPress();
        ListView historico = registo.findViewById(R.id.listViewHistoricByParameter);
        // The history for this exercise and parameter loads asynchronously with two earlier
        // values; saving one more makes three.
        esperar(() -> historico.getAdapter() != null && historico.getAdapter().getCount() == 2);
        assertEquals("Leg Press", ((TextView) registo.findViewById(R.id.TextViewNomeExercicio)).getText().toString());
        assertEquals("Carga", ((TextView) registo.findViewById(R.id.spinnerTipoValor)).getText().toString());

        escrever(registo, R.id.editTextValor, "62.5");
        botao(registo, "Guardar").performClick();
        esperar(() -> historico.getAdapter().getCount() == 3);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(texto(R.string.insert_data_12)));
        // the value meets Joana's goal of 62.5 kg on the Leg Press
        assertTrue(mensagem(esperarAviso(texto(R.string.insert_data_17))).startsWith(texto(R.string.insert_data_13) + "Carga no Leg Press"));
        JsonArray registos = server.dados().getAsJsonArray("evolucoesTreino");
        // novo is the same JsonObject that the server data holds, so the later correction is
        // visible in it directly.
        JsonObject novo = registos.get(registos.size() - 1).getAsJsonObject();
        assertEquals("62.5", novo.get("registo").getAsString());
        assertEquals("12", novo.get("idExercicio").getAsString());
        assertEquals("1001", novo.get("numSocio").getAsString());

        // the newest value, first in the history, is corrected
        historico.getAdapter().getView(0, null, historico).findViewById(R.id.imageViewEditRegist).performClick();
        // This dialog is the support-library AlertDialog, which needs that cast; campo finds its
        // input by walking the window's view tree.
        android.support.v7.app.AlertDialog alterar = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        campo(alterar.getWindow().getDecorView()).setText("63");
        alterar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> texto(R.string.insert_data_22).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("63", novo.get("registo").getAsString());
    }

    @Test
    public void partilhaNoFacebookAbreOEcraDoSDK() throws Exception {
        // the host grants the install-time permission of the manifest, which Robolectric leaves to the test
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        VirtualGymInsertDataActivity registo = registarLegPress();
        botao(registo, "Facebook").performClick();
        // The test passes once pedido finds an intent for FacebookActivity among the started
        // screens.
        pedido(FacebookActivity.class);
    }

    @Test
    public void exercicioAExercicio() throws Exception {
        MainActivity main = abrirPlano("joana", "joana123");
        iniciarTreino(main);
        ListView lista = main.findViewById(R.id.listExercisesListView);
        // performItemClick goes through the list's item-click listener, unlike performClick on a
        // row view; here position 1 is Leg Press.
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 0);
        VirtualGymMainActivity exercicio = Robolectric.buildActivity(VirtualGymMainActivity.class, esperarEcra(main)).setup().get();
        TextView nome = exercicio.findViewById(R.id.nomeExercicioTextView);
        assertEquals("Leg Press", nome.getText().toString());
        assertEquals("PLANO A", ((TextView) exercicio.findViewById(R.id.textViewPlano)).getText().toString());

        // Next and previous move through the plan in list order, so the step after Leg Press is
        // Supino Inclinado.
        exercicio.findViewById(R.id.nextButton).performClick();
        assertEquals("Supino Inclinado", nome.getText().toString());
        exercicio.findViewById(R.id.previousButton).performClick();
        assertEquals("Leg Press", nome.getText().toString());
        exercicio.findViewById(R.id.bt_registo).performClick();
        Intent registo = shadowOf(exercicio).getNextStartedActivity();
        assertEquals(VirtualGymInsertDataActivity.class.getName(), registo.getComponent().getClassName());
        // The recording screen receives the current exercise's id.
        assertEquals("12", registo.getStringExtra("idExercicio"));
    }

    @Test
    public void informacaoEVideoDoExercicio() throws Exception {
        MainActivity main = abrirPlano("joana", "joana123");
        ListView lista = main.findViewById(R.id.listExercisesListView);
        View linha = lista.getAdapter().getView(1, null, lista);
        assertEquals(View.VISIBLE, linha.findViewById(R.id.imageViewPlayVideo).getVisibility());
        linha.findViewById(R.id.imageViewPlayVideo).performClick();

        // The play icon opens an info dialog instead of the video; the video starts from the
        // thumbnail inside it.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Empurrar a plataforma sem bloquear os joelhos.", ((TextView) info.findViewById(R.id.textViewExp)).getText().toString());
        assertEquals("Quadricípite", ((TextView) info.findViewById(R.id.textViewMuscAgonista)).getText().toString());
        info.findViewById(R.id.imageViewThumb).performClick();
        Intent video = esperarEcra(main);
        assertEquals(MediaFullScreen.class.getName(), video.getComponent().getClassName());
        // The video link carries the exercise id, the member number and the current access token
        // from the preferences.
        assertEquals(server.getBaseUrl() + "Media/exerciseVideo.php?tag=musc&id=12&numSocio=1001&typeOS=6&token="
                + prefs().getString("accessToken", ""), video.getStringExtra("webViewDirectLink"));
        WebView web = Robolectric.buildActivity(MediaFullScreen.class, video).setup().get().findViewById(R.id.webView);
        // The page can only be read after the web view has loaded a URL.
        esperar(() -> shadowOf(web).getLastLoadedUrl() != null);
        String pagina = paginaCarregada(web);
        assertTrue(pagina.contains("<h1>Leg Press</h1>") && pagina.contains("<th>Carga</th><td>60 kg</td>"));
    }

    @Test
    public void exercicioDosAbdutoresMostraOsAbdutoresNoCorpo() throws Exception {
        // Changing the second exercise's muscle description before logging in makes both the info
        // dialog and the exercise-data screen pick the abductor drawable.
        server.dados().getAsJsonArray("planosTreino").get(0).getAsJsonObject().getAsJsonArray("exercicios").get(1).getAsJsonObject()
                .addProperty("descricao", "Abdutores");
        MainActivity main = abrirPlano("joana", "joana123");
        ListView lista = main.findViewById(R.id.listExercisesListView);
        lista.getAdapter().getView(1, null, lista).findViewById(R.id.imageViewPlayVideo).performClick();
        assertEquals(R.drawable.corpo_humano_abdutores, imagem(ShadowDialog.getLatestDialog().findViewById(R.id.imageViewMusc)));

        iniciarTreino(main);
        lista = main.findViewById(R.id.listExercisesListView);
        // The exercise image in the exercise-by-exercise viewer opens
        // VirtualGymExerciseDataActivity, which shows the same body drawable.
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 0);
        VirtualGymMainActivity exercicio = Robolectric.buildActivity(VirtualGymMainActivity.class, esperarEcra(main)).setup().get();
        exercicio.findViewById(R.id.imageExercise).performClick();
        VirtualGymExerciseDataActivity dados = Robolectric.buildActivity(VirtualGymExerciseDataActivity.class, esperarEcra(exercicio)).setup().get();
        assertEquals(R.drawable.corpo_humano_abdutores, imagem(dados.findViewById(R.id.imageHumanBodyIncidence)));
    }

    @Test
    public void naoSocioPedeParaSerContactado() throws Exception {
        // With this client status, the register icon opens a dialog offering a contact request
        // instead of the recording screen.
        socio("1001").addProperty("fk_idStatusClientes", 6);
        MainActivity main = abrirPlano("joana", "joana123");
        iniciarTreino(main);
        ListView lista = main.findViewById(R.id.listExercisesListView);
        lista.getAdapter().getView(1, null, lista).findViewById(R.id.imageViewEditRegistOfExercise).performClick();

        ShadowDialog.getLatestDialog().findViewById(R.id.buttonAskForContact).performClick();
        assertEquals("Obrigado pelo interesse! A nossa equipa vai contactá-lo em breve.", mensagem(esperarAviso("Pedido enviado")));
        // The request is stored on the server under Joana's member number.
        assertEquals("1001", server.dados().getAsJsonArray("pedidosContacto").get(0).getAsJsonObject().get("numSocio").getAsString());
    }

    @Test
    public void graficoDaEvolucaoComTokenNovo() throws Exception {
        VirtualGymInsertDataActivity registo = registarLegPress();
        escrever(registo, R.id.editTextValor, "62.5");
        botao(registo, "Guardar").performClick();
        esperar(() -> server.dados().getAsJsonArray("evolucoesTreino").size() == 4);
        botao(registo, "Gráficos").performClick();
        Intent pedido = shadowOf(registo).getNextStartedActivity();
        VirtualGymChartsEvolutionActivity graficos = Robolectric.buildActivity(VirtualGymChartsEvolutionActivity.class, pedido).setup().visible().get();
        WebView pagina = graficos.findViewById(R.id.chartview);
        esperar(() -> shadowOf(pagina).getLastLoadedUrl() != null);
        assertTrue(shadowOf(pagina).getLastLoadedUrl().startsWith(server.getBaseUrl() + "Charts/evolucaoExercicio.php?"));
        // The evolution URL names the member, the exercise, a 7-day interval and the parameter
        // with its unit.
        assertTrue(shadowOf(pagina).getLastLoadedUrl().endsWith("&numSocio=1001&idExe=12&interval=7&attribute=new&id=1&desc=Carga&unidade=KG"));
        // The token also travels as a Bearer Authorization header on the web view's request.
        assertEquals("Bearer " + prefs().getString("accessToken", ""), shadowOf(pagina).getLastAdditionalHttpHeaders().get("Authorization"));
        // the page shows this week's value only; the plan's general chart shows every value of the plan
        String semana = paginaCarregada(pagina);
        // The page text is passed as the assertion message, so a failure shows what was loaded.
        assertTrue(semana, semana.startsWith("200 ") && semana.contains("<td>62.5</td>") && !semana.contains("<td>55</td>"));
        // The general chart loads a different page, which lists earlier values such as the 55 KG
        // record.
        shadowOf(graficos).clickMenuItem(R.id.chartGeneral);
        esperar(() -> shadowOf(pagina).getLastLoadedUrl().contains("charts/lineChart/indexGeralMobile.php?"));
        assertTrue(paginaCarregada(pagina).contains("<td>2025-05-26 18:20:00</td><td>Leg Press</td><td>Carga</td><td>55 KG</td>"));
    }



    /** campo the first text field inside a view. */
    private static EditText campo(View v) {
        // Searches depth first and returns the first EditText found, or null when the tree has
        // none.
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText achado = campo(((ViewGroup) v).getChildAt(i));
            if (achado != null) {
                return achado;
            }
        }
        return null;
    }

    /** imagem the drawable resource an image view shows (0 without one). */
    private static int imagem(ImageView v) {
        // Returns 0 for an empty ImageView; otherwise it returns the resource id the drawable was
        // created from.
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** botao the button of a screen with this text. */
    private static Button botao(Activity activity, String texto) {
        ArrayList<View> achados = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the given text, ignoring case, so
        // the first Button among the matches is returned.
        activity.getWindow().getDecorView().findViewsWithText(achados, texto, View.FIND_VIEWS_WITH_TEXT);
        for (View v : achados) {
            if (v instanceof Button) {
                return (Button) v;
            }
        }
        // Fails the test with the missing button's text, instead of returning null.
        throw new AssertionError("sem o botão " + texto);
    }

    /** abrirPlano logs in and opens the training plan section until its exercise list shows. */
    static MainActivity abrirPlano(String username, String password) throws InterruptedException {
        MainActivity main = entrar(username, password);
        abrirSeccao(main, MenuTitles.title_Plano_Treino);
        // Polls until the list exists, has an adapter and shows at least one row, since the plan
        // loads after the section opens.
        esperar(() -> main.findViewById(R.id.listExercisesListView) != null
                && ((ListView) main.findViewById(R.id.listExercisesListView)).getAdapter() != null
                && ((ListView) main.findViewById(R.id.listExercisesListView)).getAdapter().getCount() > 0);
        return main;
    }

    /** textoDe the text a view of the screen shows ("" while it is not there yet). */
    private static String textoDe(MainActivity main, int id) {
        TextView v = main.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    /** registarLegPress opens Joana's plan, starts the workout and opens "register values" of the Leg Press. */
    private static VirtualGymInsertDataActivity registarLegPress() throws InterruptedException {
        MainActivity main = abrirPlano("joana", "joana123");
        iniciarTreino(main);
        ListView lista = main.findViewById(R.id.listExercisesListView);
        lista.getAdapter().getView(1, null, lista).findViewById(R.id.imageViewEditRegistOfExercise).performClick();
        return Robolectric.buildActivity(VirtualGymInsertDataActivity.class, esperarEcra(main)).setup().get();
    }

    /** finalizarTreino taps "finish workout", confirms and waits until the workout is closed. */
    private static void finalizarTreino(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.textviewFinalizarTreino).performClick();
        esperarAviso(texto(R.string.finalize_train_confirm_dialog_title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> main.findViewById(R.id.textviewNovoTreino).getVisibility() == View.VISIBLE);
    }

    /** tituloDe the exercise title of a row of the plan's list ("" while the list is not there). */
    static String tituloDe(MainActivity main, int linha) {
        ListView lista = main.findViewById(R.id.listExercisesListView);
        // Returns "" until the adapter has more rows than linha, so callers can poll on it without
        // an exception.
        return lista == null || lista.getAdapter() == null || lista.getAdapter().getCount() <= linha ? ""
                : ((TextView) lista.getAdapter().getView(linha, null, lista).findViewById(R.id.itemTextViewTitle)).getText().toString();
    }

    /** pedido waits until a screen of this class starts and gives its intent (the queue may still hold screens started before). */
    static Intent pedido(Class<?> ecra) throws InterruptedException {
        Intent[] pedido = new Intent[1];
        esperar(() -> {
            // Drains started intents until one targets the class; any others, including intents
            // without a component, are discarded, and intents queued after the match stay for
            // later calls.
            for (Intent i; pedido[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                pedido[0] = i.getComponent() != null && ecra.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return pedido[0] != null;
        });
        return pedido[0];
    }

    /** iniciarTreino taps "start workout" and waits until the workout is open. */
    private static void iniciarTreino(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.textviewNovoTreino).performClick();
        // The finish button becomes visible only once the server has opened the workout.
        esperar(() -> main.findViewById(R.id.textviewFinalizarTreino).getVisibility() == View.VISIBLE);
    }

    /** treinoAberto the server's record of the workout in progress. */
    private static JsonObject treinoAberto() {
        // Reads the first open workout only; the tests start at most one.
        return server.dados().getAsJsonArray("treinosAbertos").get(0).getAsJsonObject();
    }
}
