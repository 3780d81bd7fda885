/*
 * Drives the training-plan and personal-training screens through Robolectric against the base
 * class's test server, then checks both what the screens show and what the server stored in its
 * planosProprios array. A test reaches a list and renders its rows straight from the adapter.
 * Robolectric records a screen change as an intent and does not run it, so the test builds the
 * next activity from that intent and passes results back with receiveResult. The static sub-menu
 * state of CustomSubOptionsMenuApdater is reset before and after every test. posicao and linha are
 * shared by all tests to find and render rows.
 */
package com.belvidex.AcademiaCorpoMente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.library.CustomSubOptionsMenuApdater;
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * PlanosTest the training-plan history, writing one's own plan, and PT packs, payments and sessions.
 */
public class PlanosTest extends ContaTestBase {


    /** novoProcesso the plan-type sub-menu is kept in static fields, which a new process starts without. */
    @Before
    @After
    public void novoProcesso() {
        // Both fields are static, so they outlive any activity; without this reset a menu built in
        // one test would still be there in the next.
        CustomSubOptionsMenuApdater.dinamicMenuItems = null;
        CustomSubOptionsMenuApdater.canCreatePlans = false;
    }

    /**
     * Checks the personal-training section: two periods, the header count, and one period row's
     * state and its 1/3 value. It then opens that period and expects three sessions, one of them
     * reserved with a named professor.
     */
    @Test
    public void periodosPTEDetalheDasSessoesPagas() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        abrirSeccao(main, MenuTitles.title_info_pt);
        // The test waits first for the view and then, separately, for its adapter, because a
        // ListView with no adapter counts 0 rows and the assertions would fail.
        esperar(() -> main.findViewById(R.id.listViewPeriods) != null);
        ListView periodos = main.findViewById(R.id.listViewPeriods);
        esperar(() -> periodos.getAdapter() != null);
        assertEquals(2, periodos.getCount());
        assertEquals("Sessões de Personal Training", ((TextView) main.findViewById(R.id.textViewChooseType)).getText().toString());
        // the reserved session 803 no payment covers is a loose session
        assertEquals("1", ((TextView) main.findViewById(R.id.textViewVagas)).getText().toString());

        // The row is found by its date text, not by a fixed index, so the checks hold whatever
        // order the adapter uses.
        int p = posicao(periodos, "01-04-2025 / 30-06-2025");
        View linha = linha(periodos, p);
        assertEquals("Ativo", ((TextView) linha.findViewById(R.id.textViewState)).getText().toString());
        assertEquals("1/3", ((TextView) linha.findViewById(R.id.textViewVagas)).getText().toString());

        // The click only records an intent; the detail screen is then built by hand from the
        // intent that esperarEcra returns.
        periodos.performItemClick(linha, p, p);
        Intent detalhe = esperarEcra(main);
        VirtualGymPeriodDetailsActivity ecra = Robolectric.buildActivity(VirtualGymPeriodDetailsActivity.class, detalhe).setup().get();
        ListView sessoes = ecra.findViewById(R.id.listViewPayments);
        assertEquals(3, sessoes.getCount());
        // The text searched for spans two lines, the reservation label and its date and time.
        View reservada = linha(sessoes, posicao(sessoes, "Reservada a\n08-04-2025 18:00"));
        assertEquals("Professor: Carlos", ((TextView) reservada.findViewById(R.id.textViewProfessor)).getText().toString());
    }

    /**
     * Switching the booking type in the chooser dialog must change the period count and the loose
     * count. The loose-reservations row must open the same detail screen, showing one reservation
     * that has no period.
     */
    @Test
    public void outroTipoDeReservaMostraAsReservasSemPeriodo() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        abrirSeccao(main, MenuTitles.title_info_pt);
        esperar(() -> main.findViewById(R.id.listViewPeriods) != null);
        ListView periodos = main.findViewById(R.id.listViewPeriods);
        esperar(() -> periodos.getAdapter() != null);

        main.findViewById(R.id.relativeLayoutChooseType).performClick();
        // Item 1 of the latest dialog is the second type; the header label then reads the
        // physical-assessment text, which the next line asserts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Avaliações Físicas", ((TextView) main.findViewById(R.id.textViewChooseType)).getText().toString());
        assertEquals(1, periodos.getCount());
        assertEquals("1", ((TextView) main.findViewById(R.id.textViewVagas)).getText().toString());

        main.findViewById(R.id.linearLayoutLooseReservations).performClick();
        VirtualGymPeriodDetailsActivity ecra = Robolectric.buildActivity(VirtualGymPeriodDetailsActivity.class, esperarEcra(main)).setup().get();
        ListView reservas = ecra.findViewById(R.id.listViewPayments);
        assertEquals(1, reservas.getCount());
        // posicao throws when no row shows the text, so this call is the assertion.
        posicao(reservas, "Avaliação de composição corporal");
    }

    /**
     * The own-plan history shows two rows. Only row 0 shows textViewNaoLido. The older row's edit
     * button starts the editor for a result, with plan id 601, the edit flag, its objective and
     * ultimoEsquema 2 as extras.
     */
    @Test
    public void historicoDosPlanosPropriosLevaAEdicao() throws Exception {
        VirtualGymTrainingPlanHistoryActivity historico = abrirHistorico(true);
        ListView planos = historico.findViewById(R.id.listViewTrainPlan);
        esperar(() -> planos.getAdapter() != null);
        // only joana's own plans, newest first; the trainer's plan 501 is not among them
        assertEquals(2, planos.getCount());
        View novo = linha(planos, 0);
        assertEquals("2", ((TextView) novo.findViewById(R.id.textViewNAvaliacao)).getText().toString());
        assertEquals("Hipertrofia", ((TextView) novo.findViewById(R.id.textViewObj)).getText().toString());
        assertEquals(View.VISIBLE, novo.findViewById(R.id.textViewNaoLido).getVisibility());
        View antigo = linha(planos, 1);
        assertEquals(View.GONE, antigo.findViewById(R.id.textViewNaoLido).getVisibility());

        antigo.findViewById(R.id.buttonEdit).performClick();
        // getNextStartedActivityForResult takes the intent off Robolectric's queue, so each start
        // can be read only once.
        Intent edicao = shadowOf(historico).getNextStartedActivityForResult().intent;
        assertEquals(VirtualGymEditTrainPlanActivity.class.getName(), edicao.getComponent().getClassName());
        assertEquals(601, edicao.getIntExtra("fk_idPlanoTreino", 0));
        assertTrue(edicao.getBooleanExtra("edit", false));
        assertEquals("Tonificação", edicao.getStringExtra("objetivo"));
        assertEquals(2, edicao.getIntExtra("ultimoEsquema", 0));
    }

    /**
     * Editing a trainer's plan goes through a dialog first; accepting it leads to an editor
     * preloaded with that plan's exercises and scheme 3, and saving stores a new own plan.
     */
    @Test
    public void copiaDoPlanoDoProfessorAbreOEditorComOsExercicios() throws Exception {
        VirtualGymTrainingPlanHistoryActivity historico = abrirHistorico(false);
        ListView planos = historico.findViewById(R.id.listViewTrainPlan);
        // Waiting for a count of one, not only for an adapter, makes sure the edit button clicked
        // belongs to a loaded row.
        esperar(() -> planos.getAdapter() != null && planos.getCount() == 1);
        linha(planos, 0).findViewById(R.id.buttonEdit).performClick();
        // Accepting the dialog the edit button raised is what leads to the editor built on the
        // next line.
        esperarAviso(texto(R.string.wait)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        VirtualGymEditTrainPlanActivity editor = Robolectric.buildActivity(VirtualGymEditTrainPlanActivity.class,
                TreinoTest.pedido(VirtualGymEditTrainPlanActivity.class)).setup().get();
        ListView exercicios = editor.findViewById(R.id.listExercisesListView);
        // The editor shows four rows, but the stored copy holds six exercises, so list rows and
        // exercises do not match one to one.
        esperar(() -> exercicios.getAdapter() != null && exercicios.getCount() == 4);
        assertEquals("Esquema 3", ((TextView) editor.findViewById(R.id.numEsquemaTextView)).getText().toString());
        assertEquals("Hipertrofia", ((TextView) editor.findViewById(R.id.textViewObj)).getText().toString());

        editor.findViewById(R.id.buttonGuardar).performClick();
        assertEquals("O plano de treino foi criado.", mensagem(esperarAviso("Plano de treino")));
        // Index 2 is the third entry: the seed data holds two own plans, as the last test
        // confirms, so the copy is appended and replaces neither.
        JsonObject copia = server.dados().getAsJsonArray("planosProprios").get(2).getAsJsonObject();
        assertEquals(6, copia.getAsJsonArray("exercicios").size());
        // after joana's own plans 1 and 2, under the scheme the editor shows
        assertEquals("1001", copia.get("numSocio").getAsString());
        assertEquals(3, copia.get("numEsquema").getAsInt());
        // the plan's own intensity, not the new plan's default
        assertEquals("Moderada", copia.get("intensidade").getAsString());
    }

    /**
     * Builds a plan from scratch. It filters the catalogue and sets load, series and repetitions
     * on the values screen. Then it ticks Leg Press, returns it to the editor and saves, and
     * checks the result code, the returned id and each stored field of the exercise.
     */
    @Test
    public void novoPlanoProprioComExercicioFicaGuardado() throws Exception {
        VirtualGymEditTrainPlanActivity editor = abrirEditorDePlanoNovo();
        Button guardar = editor.findViewById(R.id.buttonGuardar);

        // the exercise catalogue: weights, the values for them, then tick an exercise
        shadowOf(editor).clickMenuItem(R.id.itemAddExercise);
        Intent pedidoExercicio = shadowOf(editor).getNextStartedActivityForResult().intent;
        VirtualGymAddExerciseActivity catalogo = Robolectric.buildActivity(VirtualGymAddExerciseActivity.class, pedidoExercicio).setup().get();
        ListView exercicios = catalogo.findViewById(R.id.listViewContent);
        esperar(() -> exercicios.getAdapter() != null);
        catalogo.findViewById(R.id.buttonSelectType).performClick();
        // Item 2 of the type chooser narrows the catalogue to three exercises.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(3, exercicios.getCount());

        catalogo.findViewById(R.id.buttonEditar).performClick();
        Intent pedidoValores = shadowOf(catalogo).getNextStartedActivityForResult().intent;
        VirtualGymEditExerciseValuesActivity valores = Robolectric.buildActivity(VirtualGymEditExerciseValuesActivity.class, pedidoValores).setup().get();
        // The values 50, 4 and 10 typed into editText1 to editText3 come back as carga, series and
        // repeticoes, which fixes how the three fields map.
        escrever(valores, R.id.editText1, "50");
        escrever(valores, R.id.editText2, "4");
        escrever(valores, R.id.editText3, "10");
        valores.findViewById(R.id.buttonSave).performClick();
        // Robolectric does not deliver results between activities built separately, so the values
        // screen's result is fed to the catalogue here; the catalogue's own result goes to the
        // editor the same way below.
        shadowOf(catalogo).receiveResult(pedidoValores, shadowOf(valores).getResultCode(), shadowOf(valores).getResultIntent());

        // The row is rendered fresh and clicked, which ticks the exercise through the row's own
        // listener.
        exercicios.getAdapter().getView(posicao(exercicios, "Leg Press"), null, exercicios).performClick();
        catalogo.findViewById(R.id.buttonGuardar).performClick();
        shadowOf(editor).receiveResult(pedidoExercicio, shadowOf(catalogo).getResultCode(), shadowOf(catalogo).getResultIntent());

        guardar.performClick();
        AlertDialog aviso = esperarAviso("Plano de treino");
        assertEquals("O plano de treino foi criado.", mensagem(aviso));
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(editor::isFinishing);
        // Creating a plan yields result code 60001; updating one yields 60002 in the editing test.
        assertEquals(60001, shadowOf(editor).getResultCode());

        JsonObject plano = server.dados().getAsJsonArray("planosProprios").get(2).getAsJsonObject();
        // The id in the result intent must equal the id the server gave the stored plan.
        assertEquals(plano.get("id_planoTreino").getAsInt(), shadowOf(editor).getResultIntent().getIntExtra("id_planoTreino", 0));
        assertEquals("1001", plano.get("numSocio").getAsString());
        // Scheme 3 comes after ultimoEsquema 2, which abrirEditorDePlanoNovo waits for before
        // opening the editor.
        assertEquals(3, plano.get("numEsquema").getAsInt());
        JsonObject exercicio = plano.getAsJsonArray("exercicios").get(0).getAsJsonObject();
        assertEquals("Leg Press", exercicio.get("nome").getAsString());
        // The exercise lands in plan A; a new plan with an empty plan A fails validation, as the
        // last test shows.
        assertEquals("A", exercicio.get("plano").getAsString());
        assertEquals("50", exercicio.get("carga").getAsString());
        assertEquals("4", exercicio.get("series").getAsString());
        assertEquals("10", exercicio.get("repeticoes").getAsString());
        // the stretch of the legs group goes with it
        assertEquals("41", exercicio.get("id_along").getAsString());
    }

    /**
     * Passes if pressing edit and typing a search before the catalogue's data arrives throws
     * nothing. Once the list has its adapter, the edit button must start the values screen.
     */
    @Test
    public void catalogoAindaACarregarAceitaEditarEPesquisar() throws Exception {
        VirtualGymEditTrainPlanActivity editor = abrirEditorDePlanoNovo();
        shadowOf(editor).clickMenuItem(R.id.itemAddExercise);
        Intent pedidoExercicio = shadowOf(editor).getNextStartedActivityForResult().intent;
        VirtualGymAddExerciseActivity catalogo;
        // the server answers one request at a time: while it is held, the catalogue has not arrived
        synchronized (server) {
            catalogo = Robolectric.buildActivity(VirtualGymAddExerciseActivity.class, pedidoExercicio).setup().get();
            catalogo.findViewById(R.id.buttonEditar).performClick();
            escrever(catalogo, R.id.inputSearch, "L");
        }
        ListView exercicios = catalogo.findViewById(R.id.listViewContent);
        esperar(() -> exercicios.getAdapter() != null);
        catalogo.findViewById(R.id.buttonEditar).performClick();
        assertEquals(VirtualGymEditExerciseValuesActivity.class.getName(),
                shadowOf(catalogo).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void editarPlanoAtualizaDadosGeraisEMantemExercicios() throws Exception {
        VirtualGymTrainingPlanHistoryActivity historico = abrirHistorico(true);
        ListView planos = historico.findViewById(R.id.listViewTrainPlan);
        esperar(() -> planos.getAdapter() != null);
        // Row 1 is the older plan, 601 in the history test. After the save, the server's
        // planosProprios still holds it at index 0.
        linha(planos, 1).findViewById(R.id.buttonEdit).performClick();
        VirtualGymEditTrainPlanActivity editor = Robolectric.buildActivity(VirtualGymEditTrainPlanActivity.class,
                shadowOf(historico).getNextStartedActivityForResult().intent).setup().get();
        Button guardar = editor.findViewById(R.id.buttonGuardar);
        ListView exercicios = editor.findViewById(R.id.listExercisesListView);
        esperar(() -> exercicios.getAdapter() != null && exercicios.getCount() == 1);
        assertEquals("Atualizar Plano", guardar.getText().toString());

        editor.findViewById(R.id.imageButtonEditGeneralInfo).performClick();
        Intent pedidoDados = shadowOf(editor).getNextStartedActivityForResult().intent;
        VirtualGymEditTrainPlanGeneralInfoActivity dados = Robolectric.buildActivity(VirtualGymEditTrainPlanGeneralInfoActivity.class, pedidoDados).setup().get();
        Button objetivo = dados.findViewById(R.id.buttonObj);
        // Clicking before a listener is attached would do nothing, so the test waits on
        // hasOnClickListeners.
        esperar(objetivo::hasOnClickListeners);
        objetivo.performClick();
        // Item 0 of the objective dialog is the value the server later stores as the objective.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        escrever(dados, R.id.editTextIntensidade, "Intensa");
        dados.findViewById(R.id.buttonSave).performClick();
        shadowOf(editor).receiveResult(pedidoDados, shadowOf(dados).getResultCode(), shadowOf(dados).getResultIntent());

        guardar.performClick();
        AlertDialog aviso = esperarAviso("Plano de treino");
        assertEquals("O plano de treino foi atualizado.", mensagem(aviso));
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(editor::isFinishing);
        assertEquals(60002, shadowOf(editor).getResultCode());

        // The count stays at two, so the update rewrites the plan in place and adds none.
        assertEquals(2, server.dados().getAsJsonArray("planosProprios").size());
        JsonObject plano = server.dados().getAsJsonArray("planosProprios").get(0).getAsJsonObject();
        assertEquals("Perda de peso", plano.get("objetivo").getAsString());
        assertEquals("Intensa", plano.get("intensidade").getAsString());
        JsonObject exercicio = plano.getAsJsonArray("exercicios").get(0).getAsJsonObject();
        assertEquals("Leg Press", exercicio.get("nome").getAsString());
        // The exercise keeps its stored load text with the unit, unchanged by the general-info
        // edit.
        assertEquals("40 kg", exercicio.get("carga").getAsString());
    }

    /**
     * Saving a new plan with no exercises stops at a plan A validation dialog, and the server
     * still holds only its two seed plans.
     */
    @Test
    public void planoSemExerciciosNaoEGuardado() throws Exception {
        VirtualGymEditTrainPlanActivity editor = abrirEditorDePlanoNovo();
        Button guardar = editor.findViewById(R.id.buttonGuardar);

        guardar.performClick();
        assertEquals("Tem de preencher o plano A!", mensagem(esperarAviso("Validação plano")));
        assertEquals(2, server.dados().getAsJsonArray("planosProprios").size());
    }

    /** abrirHistorico logs joana in, picks own plans (myPlans) or the trainer's in "Plano de Treino" and opens their history from its menu. */
    private static VirtualGymTrainingPlanHistoryActivity abrirHistorico(boolean myPlans) throws InterruptedException {
        MainActivity main = TreinoTest.abrirPlano("joana", "joana123");
        Fragment plano = main.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView tipos = main.listViewFragmentOptionsList;
        // Row 1 of the options list picks own plans and row 0 the trainer's.
        tipos.getAdapter().getView(myPlans ? 1 : 0, null, tipos).performClick();
        // Both conditions are needed: a new fragment in the container, and Leg Press as the title
        // at index 0 for own plans or index 1 for the trainer's. Together they keep the test from
        // reading the previous fragment's list.
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) != plano
                && TreinoTest.tituloDe(main, myPlans ? 0 : 1).equals("Leg Press"));
        shadowOf(main).clickMenuItem(R.id.goToHistoric);
        // The history activity is built from the intent that TreinoTest.pedido returns for that
        // class.
        return Robolectric.buildActivity(VirtualGymTrainingPlanHistoryActivity.class,
                TreinoTest.pedido(VirtualGymTrainingPlanHistoryActivity.class)).setup().get();
    }

    /** abrirEditorDePlanoNovo opens the plan editor from the history's "+" and waits until it is ready. */
    private static VirtualGymEditTrainPlanActivity abrirEditorDePlanoNovo() throws InterruptedException {
        VirtualGymTrainingPlanHistoryActivity historico = abrirHistorico(true);
        // ultimoEsquema must be 2 before the add item is used; the new-plan test then finds the
        // plan stored under scheme 3.
        esperar(() -> historico.ultimoEsquema == 2);
        shadowOf(historico).clickMenuItem(R.id.itemAddTrainPlan);
        VirtualGymEditTrainPlanActivity editor = Robolectric.buildActivity(VirtualGymEditTrainPlanActivity.class,
                shadowOf(historico).getNextStartedActivityForResult().intent).setup().get();
        Button guardar = editor.findViewById(R.id.buttonGuardar);
        // The button reads Finalizar Plano for a new plan and Atualizar Plano when editing, so
        // this text shows the editor is set up to create.
        esperar(() -> "Finalizar Plano".equals(guardar.getText().toString()));
        return editor;
    }

    /** posicao the row of the list showing this text. */
    private static int posicao(ListView lista, String texto) {
        // Each row is rendered again and searched; the first match wins, so a repeated text
        // resolves to its lowest index.
        for (int i = 0; i < lista.getCount(); i++) {
            if (procurar(linha(lista, i), texto) != null) {
                return i;
            }
        }
        // A missing row fails the test with the text in the message, instead of returning an index
        // such as -1.
        throw new AssertionError("sem a linha " + texto);
    }

    private static View linha(ListView lista, int i) {
        // With no view to reuse, the adapter builds a new row on each call, so rows can be read or
        // clicked without the list being laid out.
        return lista.getAdapter().getView(i, null, lista);
    }

}
