/*
 * Exercises the physical-evaluation screen, its results and web charts, and the goals screens
 * through the drawer against the local gym server. Tests wait on WebView loads and list adapters,
 * then check the texts shown, the URLs and headers loaded, and the rows the server stored. Forms
 * that the drawer menu or a goal row open are started for a result. The tests build those
 * activities themselves from the recorded intent, then hand the result back to MainActivity with
 * receiveResult, so that the section reloads.
 */
package com.belvidex.AcademiaCorpoMente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * AvaliacaoTest the physical-evaluation results and the web charts the app loads, registering one's own
 * values from their menu, the goals overview, the goal history of a module from its menu and creating
 * one's own goal from a goal row of the overview, editing one of one's own goals.
 */
public class AvaliacaoTest extends ContaTestBase {



    @Test
    public void mostraAUltimaAvaliacaoEOsGraficosComparativosEDeMetas() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        // abrir returns only once the evaluation fragment is in the container.
        Fragment f = abrir(main, MenuTitles.title_Avaliacao_Fisica, VirtualGymPhysicalCondictionData.class);
        View v = f.getView();
        WebView grafico = v.findViewById(R.id.webViewCharts);
        esperar(() -> shadowOf(grafico).getLastLoadedUrl() != null);

        // The date label is the av_9 text followed by the evaluation date.
        assertEquals(texto(R.string.av_9) + "03-06-2025", textoDe(v, R.id.textViewEvaluationDate));
        assertEquals("Meta de peso atingida. Próximo foco: perímetro da cintura.", textoDe(v, R.id.textViewNotes));
        assertEquals("Composição Corporal", textoDe(v, R.id.bt_PhyChartsOptions));
        // The chart URL carries the member number, the two evaluations being compared and the
        // evaluation group, here group 1.
        assertEquals(Constants.BASE_URL + "charts/barChart/indexComposicaoCorporalMobile.php?width=0&height=0&widthC=265&heightC=265"
                + "&numSocio=1001&idAvaliacaoFisica1=302&idAvaliacaoFisica2=303&fk_idGrupoAvaliacaoFisica=1", shadowOf(grafico).getLastLoadedUrl());
        // The chart request sends the stored accessToken as a Bearer Authorization header.
        assertEquals("Bearer " + prefs().getString("accessToken", ""), shadowOf(grafico).getLastAdditionalHttpHeaders().get("Authorization"));
        // paginaCarregada gives the content of the page the WebView loaded, so the chart's data
        // table can be checked.
        assertTrue(paginaCarregada(grafico).contains("<td>Peso (kg)</td><td>66.9</td><td>65.2</td>"));

        // the next evaluation group (the one without a chart is left out)
        v.findViewById(R.id.imageButtonNext).performClick();
        // The next-group button loads the chart of group 2.
        esperar(() -> shadowOf(grafico).getLastLoadedUrl().endsWith("&fk_idGrupoAvaliacaoFisica=2"));
        assertEquals("Perímetros", textoDe(v, R.id.bt_PhyChartsOptions));

        // goals tab: the first physical goal, its trainer's value and target, and its chart over the dates of its values
        ((TabHost) v.findViewById(R.id.tabHost)).setCurrentTab(1);
        WebView graficoMeta = v.findViewById(R.id.webViewCharts2);
        esperar(() -> shadowOf(graficoMeta).getLastLoadedUrl() != null);
        assertEquals("Peso", textoDe(v, R.id.textViewGoalName));
        assertEquals("65.2", textoDe(v, R.id.textViewLastRegist));
        assertEquals("66", textoDe(v, R.id.textViewGoal));
        // The goal chart's URL spans the goal's start date to its limit date.
        assertEquals(ConstantsNew.BASE_URL_HTTP + "charts/lineChart/indexGoalRealValueMobileNew.php?fk_idMetas=1&fk_numSocio=1001"
                + "&dataInicio=2025-01-10&dataLimite=2025-06-20", shadowOf(graficoMeta).getLastLoadedUrl());
        String meta = paginaCarregada(graficoMeta);
        // The page is passed as the assertion message, so a failure prints what actually loaded.
        assertTrue(meta, meta.contains("Meta do professor: 66 kg") && meta.contains("<td>2025-06-20 08:10:00</td><td>64.8</td>"));
    }

    /**
     * A member without evaluations gets the av_6 notice, a disabled start-date button and hidden
     * dates. The screen switches to the goals tab, and no chart URL is ever loaded.
     */
    @Test
    public void semAvaliacoesMostraAvisoEPassaAsMetas() throws Exception {
        MainActivity main = entrar("rui", "rui123");
        Fragment f = abrir(main, MenuTitles.title_Avaliacao_Fisica, VirtualGymPhysicalCondictionData.class);
        View v = f.getView();
        esperar(() -> ((TabHost) v.findViewById(R.id.tabHost)).getCurrentTab() == 1);

        assertEquals(texto(R.string.av_6), textoDe(v, R.id.textViewEvaluationDate));
        assertFalse(v.findViewById(R.id.bt_dataInicio).isEnabled());
        assertEquals(View.GONE, v.findViewById(R.id.linearLayoutDatas).getVisibility());
        assertNull(shadowOf((WebView) v.findViewById(R.id.webViewCharts)).getLastLoadedUrl());
    }

    @Test
    public void registaUmValorProprioQueAparecaNoHistoricoENasMetas() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        Fragment f = abrir(main, MenuTitles.title_Avaliacao_Fisica, VirtualGymPhysicalCondictionData.class);
        esperar(() -> shadowOf((WebView) f.getView().findViewById(R.id.webViewCharts)).getLastLoadedUrl() != null);
        // The history menu item starts the registering activity for a result; the test builds it
        // from that intent.
        shadowOf(main).clickMenuItem(R.id.goToHistoric);
        Intent pedido = shadowOf(main).getNextStartedActivityForResult().intent;
        VirtualGymInsertPhysicalEvaluationData registo = Robolectric.buildActivity(VirtualGymInsertPhysicalEvaluationData.class, pedido).setup().get();
        ListView historico = registo.findViewById(R.id.listViewHistoricByParameter);
        // Four values are stored at first, so the adapter is ready once it counts 4.
        esperar(() -> historico.getAdapter() != null && historico.getAdapter().getCount() == 4);
        assertEquals("Peso", textoDe(registo.getWindow().getDecorView(), R.id.spinnerTipoValor));

        // nothing typed: the value is refused and nothing is sent
        registo.findViewById(R.id.buttonSave).performClick();
        // With an empty value, Save shows physical_evaluation_6 and sends nothing.
        assertEquals(texto(R.string.physical_evaluation_6), mensagem(ShadowAlertDialog.getLatestAlertDialog()));

        escrever(registo, R.id.editTextValor, "63.9");
        registo.findViewById(R.id.buttonSave).performClick();
        // The saved value raises the count to 5 and appears at position 0, marked with the
        // own_label text.
        esperar(() -> historico.getAdapter().getCount() == 5);
        View linha = historico.getAdapter().getView(0, null, historico);
        assertEquals("63.9 kg", textoDe(linha, R.id.textViewValueOfRegist));
        assertEquals(texto(R.string.own_label), textoDe(linha, R.id.textViewProf));
        JsonObject guardado = ultimo("respostasAvaliacaoFisica");
        assertEquals("1001", guardado.get("numSocio").getAsString());
        assertEquals(1, guardado.get("fk_idVariaveisAvaliacaoFisica").getAsInt());
        assertEquals("63.9", guardado.get("resposta").getAsString());

        // Going back sets OPEN_AVF_HISTORY_RELOAD as the result, and feeding it to MainActivity
        // makes the section reload its goals.
        registo.onBackPressed();
        assertEquals(ConstantsNew.OPEN_AVF_HISTORY_RELOAD, shadowOf(registo).getResultCode());
        shadowOf(main).receiveResult(pedido, shadowOf(registo).getResultCode(), null);
        esperar(() -> "Peso".equals(textoDe(f.getView(), R.id.textViewGoalName)));
        // The "mine" radio button switches the goal panel to the member's own values, where the
        // new value is now the last one.
        f.getView().findViewById(R.id.radioButtonMeu).performClick();
        assertEquals("63.9", textoDe(f.getView(), R.id.textViewLastRegist));
    }

    @Test
    public void mostraAsMetasDoProfessorEAsMinhasPorModulo() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        View v = abrirMetas(main).getView();
        ListView lista = v.findViewById(R.id.listGoalsListView);

        // The module title is shown upper-cased above the goals list.
        assertEquals(MenuTitles.title_Avaliacao_Fisica.toUpperCase(), textoDe(v, R.id.textViewGoalDescription));
        assertEquals(3, lista.getAdapter().getCount());
        View peso = linha(lista, 0);
        assertEquals("Peso", textoDe(peso, R.id.textviewNameOfGoal));
        assertEquals("66 kg", textoDe(peso, R.id.textviewValueOfGoal));
        assertEquals("64.8 kg", textoDe(peso, R.id.textviewValueOfGoalNow));
        assertEquals("Atingida", textoDe(peso, R.id.textviewStatus));
        // A reached goal gives the number of days it took and the date it was reached.
        assertEquals("Meta atingida em 144 dia(s) - 03-06-2025", textoDe(peso, R.id.textviewCriator));
        assertEquals("Sem Limite", textoDe(linha(lista, 1), R.id.textviewInfoDias));
        assertEquals("Esta meta não se encontra definida", textoDe(linha(lista, 2), R.id.textviewCriator));

        // The "mine" radio button lists the member's own goals in the same rows.
        v.findViewById(R.id.radioButtonMeu).performClick();
        assertEquals(texto(R.string.goals_activity_2), textoDe(v, R.id.textViewSelectedRadio));
        View cintura = linha(lista, 2);
        assertEquals("72 cm", textoDe(cintura, R.id.textviewValueOfGoal));
        assertEquals("Não atingida", textoDe(cintura, R.id.textviewStatus));
        assertEquals("Terminou o tempo", textoDe(cintura, R.id.textviewInfoDias));

        ((TabHost) v.findViewById(R.id.tabHost)).setCurrentTabByTag("planoTreino");
        // Selecting the training-plan tab by its tag swaps the module title and the list contents.
        assertEquals(MenuTitles.title_Plano_Treino.toUpperCase(), textoDe(v, R.id.textViewGoalDescription));
        assertEquals("Treinos por semana", textoDe(linha((ListView) v.findViewById(R.id.listGoalsListView), 0), R.id.textviewNameOfGoal));
    }

    @Test
    public void historicoMostraAsMetasDoModuloEscolhido() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        View v = abrirMetas(main).getView();
        ((TabHost) v.findViewById(R.id.tabHost)).setCurrentTabByTag("avaliacaoFisica");
        shadowOf(main).clickMenuItem(R.id.goToHistoric);
        Intent pedido = shadowOf(main).getNextStartedActivityForResult().intent;
        // With the physical-evaluation tab selected, the history opens with idMeta "1".
        assertEquals("1", pedido.getStringExtra("idMeta"));

        VirtualGymGoalsDetails historico = Robolectric.buildActivity(VirtualGymGoalsDetails.class, pedido).setup().get();
        ListView lista = historico.findViewById(R.id.listFListView);
        esperar(() -> lista.getAdapter() != null);
        // The history lists four goals of the module, including a cancelled one whose creator is
        // shown.
        assertEquals(4, lista.getAdapter().getCount());
        assertEquals("Massa gorda", textoDe(linha(lista, 0), R.id.textviewNameOfGoal));
        assertEquals("Em curso", textoDe(linha(lista, 0), R.id.textviewStatus));
        assertEquals("Cancelada", textoDe(linha(lista, 2), R.id.textviewStatus));
        assertEquals("Joana Martins", textoDe(linha(lista, 2), R.id.textviewCriator));
        assertEquals("2025-01-10", textoDe(linha(lista, 3), R.id.textviewStartDate));
    }

    @Test
    public void moduloSemMetasMostraAviso() throws Exception {
        MainActivity main = entrar("rui", "rui123");
        abrirMetas(main);
        shadowOf(main).clickMenuItem(R.id.goToHistoric);
        Intent pedido = shadowOf(main).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(VirtualGymGoalsDetails.class, pedido).setup();
        // For a member with no goals in the module, the history shows the
        // no_data_on_goal_dialog_message warning.
        assertEquals(texto(R.string.no_data_on_goal_dialog_message), mensagem(esperarAviso(texto(R.string.warning))));
    }

    @Test
    public void criaUmaMetaPropriaAPartirDeUmaLinha() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        Fragment f = abrirMetas(main);
        ListView lista = f.getView().findViewById(R.id.listGoalsListView);
        f.getView().findViewById(R.id.radioButtonMeu).performClick();
        // In "mine" mode, tapping row 0 starts the goal form for a result.
        lista.performItemClick(linha(lista, 0), 0, 0);
        Intent pedido = shadowOf(main).getNextStartedActivityForResult().intent;
        VirtualGymInsertGoalActivity meta = Robolectric.buildActivity(VirtualGymInsertGoalActivity.class, pedido).setup().get();
        // The Save button reads insert_goal_6 for a new goal and insert_goal_5 when editing; that
        // text shows which mode the form has loaded.
        esperar(() -> ((Button) meta.findViewById(R.id.buttonSave)).getText().toString().equals(texto(R.string.insert_goal_6)));
        assertEquals("PESO", textoDe(meta.getWindow().getDecorView(), R.id.textViewGoalType));
        assertEquals(texto(R.string.insert_goal_3) + "64.8 kg", textoDe(meta.getWindow().getDecorView(), R.id.textViewLastRegist));

        // incomplete: refused before anything is sent
        meta.findViewById(R.id.buttonSave).performClick();
        // Saving before choosing the options is refused with insert_goal_7, and nothing is sent.
        assertEquals(texto(R.string.insert_goal_7), mensagem(esperarAviso(texto(R.string.atention))));

        // The options are picked by their index in each button's list dialog.
        escolher(meta, R.id.buttonRepresentation, 0);
        escolher(meta, R.id.buttonValidation, 1);
        escolher(meta, R.id.buttonRangeType, 1);
        meta.findViewById(R.id.imageButtonInicio).performClick();
        // Confirming the date picker without changing it sets today as the start.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.date_time_set).performClick();
        // A range of 8 with range type 1 gives a limit 8 weeks after today, and 8 weeks is 56
        // days, hence "Restam 56 dias" below.
        escrever(meta, R.id.editTextRange, "8");
        escrever(meta, R.id.editTextValor, "62");
        meta.findViewById(R.id.buttonSave).performClick();
        esperar(meta::isFinishing);

        JsonObject criada = ultimo("metasClientes");
        LocalDate hoje = LocalDate.now();
        assertEquals("1001", criada.get("numSocio").getAsString());
        assertEquals(1, criada.get("fk_idMetas").getAsInt());
        assertEquals(2, criada.get("fk_idTipoMetas").getAsInt());
        assertEquals("62", criada.get("valorMeta").getAsString());
        assertEquals(hoje.toString(), criada.get("dataInicio").getAsString());
        assertEquals(hoje.plusWeeks(8).toString(), criada.get("dataLimite").getAsString());

        // Handing the form's result back to MainActivity makes the goals list reload, with the new
        // goal in row 0.
        shadowOf(main).receiveResult(pedido, shadowOf(meta).getResultCode(), null);
        esperar(() -> lista.getAdapter().getCount() > 0 && "62 kg".equals(textoDe(linha(lista, 0), R.id.textviewValueOfGoal)));
        assertEquals("Restam 56 dias", textoDe(linha(lista, 0), R.id.textviewInfoDias));
    }

    @Test
    public void tocarNumaMetaMinhaAbreAEdicaoEGuardaOsNovosValores() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        Fragment f = abrirMetas(main);
        ListView lista = f.getView().findViewById(R.id.listGoalsListView);
        f.getView().findViewById(R.id.radioButtonMeu).performClick();
        // Row 2 of the member's own goals is an existing goal measured in cm, which opens the form
        // in edit mode.
        lista.performItemClick(linha(lista, 2), 2, 2);
        Intent pedido = shadowOf(main).getNextStartedActivityForResult().intent;
        VirtualGymInsertGoalActivity meta = Robolectric.buildActivity(VirtualGymInsertGoalActivity.class, pedido).setup().get();
        View ecra = meta.getWindow().getDecorView();
        esperar(() -> ((Button) meta.findViewById(R.id.buttonSave)).getText().toString().equals(texto(R.string.insert_goal_5)));
        assertEquals("72", textoDe(ecra, R.id.editTextValor));
        assertEquals("2", textoDe(ecra, R.id.editTextRange));
        assertEquals("14-03-2025", textoDe(ecra, R.id.textViewInicio));
        // the target takes whole numbers, as the form reads it
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) meta.findViewById(R.id.editTextValor)).getInputType());

        escrever(meta, R.id.editTextValor, "70");
        // Changing the range from 2 to 3 moves the stored limit to three months after the start
        // date shown on the form.
        escrever(meta, R.id.editTextRange, "3");
        meta.findViewById(R.id.buttonSave).performClick();
        esperar(meta::isFinishing);
        // The goal is updated in place at index 2 rather than appended.
        JsonObject alterada = server.dados().getAsJsonArray("metasClientes").get(2).getAsJsonObject();
        assertEquals("70", alterada.get("valorMeta").getAsString());
        assertEquals("2025-06-14", alterada.get("dataLimite").getAsString());

        shadowOf(main).receiveResult(pedido, shadowOf(meta).getResultCode(), null);
        esperar(() -> lista.getAdapter().getCount() > 2 && "70 cm".equals(textoDe(linha(lista, 2), R.id.textviewValueOfGoal)));
    }

    /** abrir taps the drawer entry and waits until its section is in the container. */
    private static Fragment abrir(MainActivity main, String titulo, Class<? extends Fragment> seccao) throws InterruptedException {
        abrirSeccao(main, titulo);
        // Waits until the container holds the requested fragment class, so callers get the loaded
        // section, not an earlier one.
        esperar(() -> seccao.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** abrirMetas opens the goals section and waits for its list. */
    private static Fragment abrirMetas(MainActivity main) throws InterruptedException {
        Fragment f = abrir(main, MenuTitles.title_Metas, VirtualGymGoalsActivity.class);
        esperar(() -> ((ListView) f.getView().findViewById(R.id.listGoalsListView)).getAdapter() != null);
        return f;
    }

    /** escolher opens the option list of a button and picks one. */
    private static void escolher(Activity activity, int botao, int opcao) {
        activity.findViewById(botao).performClick();
        // clickOnItem acts on the list dialog that the button just opened, the latest one shown.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcao);
    }

    private static View linha(ListView lista, int posicao) {
        // A null convertView makes the adapter build a fresh row for the position, independent of
        // what the ListView has laid out.
        return lista.getAdapter().getView(posicao, null, lista);
    }

    private static String textoDe(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** ultimo the last row of a list in the server's state. */
    private static JsonObject ultimo(String lista) {
        // Takes the element at size - 1, where newly stored rows were appended.
        JsonElement e = server.dados().getAsJsonArray(lista).get(server.dados().getAsJsonArray(lista).size() - 1);
        return e.getAsJsonObject();
    }
}
