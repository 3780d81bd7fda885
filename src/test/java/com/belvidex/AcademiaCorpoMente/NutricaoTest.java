/*
 * Robolectric tests of the nutrition sections, each starting from a member logged in through the
 * inherited entrar helper against a test server whose data the test can change first. Sections are
 * opened in MainActivity's container. Detail screens are not started by the framework: esperarEcra
 * hands back the intent a screen launched, and Robolectric.buildActivity builds the next activity
 * from it. Rows are read by asking the adapters for fresh views, which textos flattens into their
 * visible texts. The @Before and @After pair sets and then clears a system property around each
 * test.
 */
package com.belvidex.AcademiaCorpoMente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * NutricaoTest the meal plans of each kind (weekly, monthly, legacy), the macro-nutrients and nutrition
 * facts of a food or recipe of a meal, and the shopping list worked out from the plan.
 */
public class NutricaoTest extends ContaTestBase {

    /** A spinner tells its listener of a new selection once it has laid out its selected view, as on a device. */
    @Before
    public void selecaoComoNoAparelho() {
        // Set before entrar builds any activity, so every spinner created during the test already
        // works this way and the setSelection calls below reach the screens' listeners.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void selecaoPorOmissao() {
        // Cleared rather than set to false, so tests in other classes see the property exactly as
        // if it had never been set.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void planoSemanalMostraAsRefeicoesDoDiaEAbreUmAlimento() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        ExpandableListView lista = planoSemanal(main);
        // Safe to read now, because planoSemanal has already waited for the fragment's view and
        // its adapter.
        View ecra = seccao(main).getView();

        assertEquals("Ana", texto(ecra, R.id.textViewEvaluator));
        assertEquals("Nutricionista: ", texto(ecra, R.id.cargoPlanoAlimentar));
        assertEquals("20-05-2025", texto(ecra, R.id.textViewEvaluationDate));
        assertEquals("Plano de perda de massa gorda", texto(ecra, R.id.textViewEvaluationDescription));
        // the chosen day shows in white, on a background where it reads (contrast of at least 4.5:1)
        Spinner dias = ecra.findViewById(R.id.spinnerWeekDayOptions);
        assertEquals(Color.WHITE, ((TextView) dias.getSelectedView()).getCurrentTextColor());
        // 1.05 / (L + 0.05) is the contrast ratio of white, whose luminance is 1.0, against a
        // background of luminance L. A background with L = 0.18 gives 1.05 / 0.23 ≈ 4.57 and
        // passes, while L = 0.2 gives 4.2 and fails. The background must be a ColorDrawable, or
        // the cast fails.
        assertTrue(1.05f / (Color.luminance(((ColorDrawable) dias.getBackground()).getColor()) + 0.05f) >= 4.5f);
        // Monday has three meals, the count planoSemanal already waited for.
        assertEquals(3, lista.getExpandableListAdapter().getGroupCount());
        assertEquals(List.of("Pequeno-almoço", "350 KCAL"), textos(grupo(lista, 0)));
        assertEquals(List.of("Flocos de aveia", "ALIMENTO - 40g", "149 KCAL"), textos(filho(lista, 0, 0)));
        assertEquals(List.of("Almoço", "525 KCAL"), textos(grupo(lista, 1)));
        assertEquals(List.of("Frango salteado com arroz e brócolos", "RECEITA", "525 KCAL"), textos(filho(lista, 1, 0)));
        // A supplement row has no calorie text; textos drops empty or hidden views, so only two
        // strings are expected.
        assertEquals(List.of("100% Whey Protein", "SUPLEMENTO"), textos(filho(lista, 2, 1)));

        tocar(lista, 0, 0);
        Intent detalhe = esperarEcra(main);
        assertEquals(VirtualGymFoodPlanDetailsActivity.class.getName(), detalhe.getComponent().getClassName());
        // The detail intent carries the food id and the id of the meal inside the plan, both as
        // strings.
        assertEquals("1", detalhe.getStringExtra("fk_idAlimentos"));
        assertEquals("201", detalhe.getStringExtra("idRefeicaoPlanoAlimentar"));
    }

    @Test
    public void semPlanoAlimentar_avisaNoPlanoEListaDeComprasVazia() throws Exception {
        // Removes joana's plan (member 1001) from the server data before she logs in, so both the
        // plan section and the shopping list find no plan.
        server.dados().getAsJsonArray("planosAlimentares").asList().removeIf(p -> p.getAsJsonObject().get("numSocio").getAsString().equals("1001"));
        MainActivity main = entrar("joana", "joana123");

        abrirSeccao(main, MenuTitles.title_Plano_Alimentar);
        // The plan section answers with a warning dialog instead of a list.
        assertEquals(texto(R.string.last_nutrition_plan_error_dialog_message), mensagem(esperarAviso(texto(R.string.warning))));

        abrirSeccao(main, MenuTitles.title_Lista_Compras);
        // Instead of rows, the shopping list shows its empty layout, holding the message checked
        // below.
        esperar(() -> seccao(main) instanceof VirtualGymShoppingList && seccao(main).getView() != null
                && seccao(main).getView().findViewById(R.id.linearLayoutEmpty).getVisibility() == View.VISIBLE);
        assertEquals("Ainda não possui plano alimentar.\nPor favor fale com o seu treinador", texto(seccao(main).getView(), R.id.textViewDescricao));
    }

    @Test
    public void planoMensalMostraRefeicoesEOpcoesEAsNotasDaOpcao() throws Exception {
        MainActivity main = entrarPlanoMensal();
        View ecra = seccao(main).getView();
        ExpandableListView lista = ecra.findViewById(R.id.listViewFoodPlan);

        Spinner tipos = ecra.findViewById(R.id.spinnerWeekDayOptions);
        // In a monthly plan the spinner with the weekday id lists the two kinds of day instead of
        // weekdays.
        assertEquals(2, tipos.getCount());
        assertEquals("Dia de treino", tipos.getSelectedItem());
        assertEquals("Sem observações", texto(ecra, R.id.observacoesTextView));
        assertEquals(List.of("Pequeno-almoço", "07:30 - 09:00"), textos(grupo(lista, 0)));
        assertEquals(List.of("Almoço", "12:30 - 14:00"), textos(grupo(lista, 1)));
        // Child 1 of group 0 is the meal's second option, summarised by its item counts per kind
        // and its total kcal.
        assertEquals(List.of("Opção 2", "ALIMENTOS: 0 | RECEITAS: 1 | SUPLEMENTOS: 0", "285 KCAL"), textos(filho(lista, 0, 1)));

        VirtualGymFoodPlanDetailsNewActivity opcao = abrirOpcao(main, lista, 0, 1);
        assertEquals("Pequeno-almoço", texto(opcao.getWindow().getDecorView(), R.id.textViewNomeRefeicao));
        assertEquals("Opção 2", texto(opcao.getWindow().getDecorView(), R.id.textViewNomeOpcao));
        ListView itens = opcao.findViewById(R.id.listViewFoodPlanDetailsNew);
        assertEquals(2, itens.getCount());
        assertEquals(List.of("Panquecas de aveia e banana", "RECEITA", "285 KCAL"), textos(linha(itens, 0)));

        // The second item of the option, not the recipe, opens the screen that shows the option's
        // notes.
        itens.performItemClick(null, 1, 0);
        Intent notas = esperarEcra(opcao);
        VirtualGymFoodPlanDetailsActivity detalhe = Robolectric.buildActivity(VirtualGymFoodPlanDetailsActivity.class, notas).setup().get();
        assertEquals("Pode trocar a banana por uma maçã.", texto(detalhe.getWindow().getDecorView(), R.id.textViewObservacoes));
        assertEquals(View.VISIBLE, detalhe.findViewById(R.id.scrollViewObservacoes).getVisibility());

        // The second kind of day has breakfast with no time window, so the group shows only its
        // name.
        tipos.setSelection(1);
        esperar(() -> List.of("Pequeno-almoço").equals(textos(grupo(lista, 0))));
    }

    @Test
    public void planoAntigoMostraAvaliacaoProdutosEGraficoDoDia() throws Exception {
        // rui's account uses the legacy plan layout, so a different fragment fills the container.
        MainActivity main = entrar("rui", "rui123");
        abrirSeccao(main, MenuTitles.title_Plano_Alimentar);
        esperar(() -> seccao(main) instanceof VirtualGymFoodPlanOldActivity && seccao(main).getView() != null);
        View ecra = seccao(main).getView();
        ListView produtos = ecra.findViewById(R.id.shoppingListView);
        WebView grafico = ecra.findViewById(R.id.webViewFoodPlan);
        // The product list and the chart load separately; both must be in before anything is read.
        esperar(() -> produtos.getAdapter() != null && shadowOf(grafico).getLastLoadedUrl() != null);

        // Date and description share one text view, with two spaces after the label.
        assertEquals("Avaliação:  10-04-2025\nPlano de manutenção", texto(ecra, R.id.textViewEvaluationDate));
        assertEquals("Carlos", texto(ecra, R.id.textViewEvaluator));
        assertEquals(texto(R.string.label_professor), texto(ecra, R.id.cargoPlanoAlimentar));
        assertEquals("Evitar fritos e refrigerantes.", texto(ecra, R.id.observacoesTextView));
        assertEquals(3, produtos.getCount());
        assertEquals(List.of("Peito de frango", "1 kg", "Talho"), textos(linha(produtos, 0)));
        String dia = String.valueOf(((Spinner) ecra.findViewById(R.id.spinnerWeekDayOptions)).getSelectedItemPosition());
        // The chart URL takes the plan id (23) and the day index shown by the spinner, whatever
        // the spinner started on.
        assertEquals(Constants.URL_NUTRITION_WEEK_FOOD_PLAN_BY_DAY_CHARTS + "?fk_idPlanoAlimentarSuplementacao=23&dia_semana=" + dia,
                shadowOf(grafico).getLastLoadedUrl());
        // The WebView request carries the access token kept in preferences as a Bearer header.
        assertEquals("Bearer " + prefs().getString("accessToken", ""), shadowOf(grafico).getLastAdditionalHttpHeaders().get("Authorization"));

        // Monday's meals, then the whole week (the last choice)
        Spinner dias = ecra.findViewById(R.id.spinnerWeekDayOptions);
        // Position 0 is Monday, so the day index in the URL becomes 0.
        dias.setSelection(0);
        esperar(() -> shadowOf(grafico).getLastLoadedUrl().endsWith("&dia_semana=0"));
        assertTrue(paginaCarregada(grafico).contains("<td>Almoço</td><td>216</td><td>38.9</td><td>2.4</td><td>10.5</td>"));
        // Position 7, the last choice, switches to the week chart, whose URL has no day parameter
        // at all.
        dias.setSelection(7);
        esperar(() -> shadowOf(grafico).getLastLoadedUrl().equals(Constants.URL_NUTRITION_WEEK_FOOD_PLAN_CHARTS + "?fk_idPlanoAlimentarSuplementacao=23"));
        assertTrue(paginaCarregada(grafico).contains("<td>Quinta</td><td>434.4</td>"));
    }

    @Test
    public void receitaDeUmaRefeicaoMostraOsMacrosDosIngredientesEOGrafico() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        // Group 1, child 0 is lunch's recipe, which opens the ingredient details.
        tocar(planoSemanal(main), 1, 0);
        VirtualGymFoodPlanDetailsActivity detalhe = Robolectric.buildActivity(VirtualGymFoodPlanDetailsActivity.class, esperarEcra(main)).setup().get();
        ListView ingredientes = detalhe.findViewById(R.id.listFListView);
        WebView grafico = detalhe.findViewById(R.id.chartview);
        esperar(() -> ingredientes.getAdapter() != null && shadowOf(grafico).getLastLoadedUrl() != null);

        assertEquals(4, ingredientes.getCount());
        View frango = linha(ingredientes, 0);
        assertEquals("Peito de frango", texto(frango, R.id.itemTextViewName));
        assertEquals("150 g", texto(frango, R.id.itemTextViewQauntidade));
        assertEquals("165", texto(frango, R.id.textviewItemCalorias));
        assertEquals("34.7g", texto(frango, R.id.textviewItemQuantidadeProt));
        assertEquals("1.8g", texto(frango, R.id.textviewItemQuantidadeLip));
        assertEquals("0g", texto(frango, R.id.textviewItemQuantidadeHC));
        // The chart URL's first value, 43.1, is the protein total, matching the Proteínas row of
        // the page below.
        assertTrue(shadowOf(grafico).getLastLoadedUrl().startsWith(Constants.URL_GERAL_CHARTS_MACRO_NUTRIENTES + "?values=43.1"));
        assertTrue(paginaCarregada(grafico).contains("<td>Proteínas</td><td>43.1</td>"));
        server.expirarTokens();
        // Once the server's tokens are expired, loading the same chart again gives a 401 answer,
        // so the page depends on a valid token.
        assertTrue(paginaCarregada(grafico).startsWith("401 "));
    }

    @Test
    public void receitaMostraIngredientesPreparacaoEFactosEAbreUmIngrediente() throws Exception {
        MainActivity main = entrarPlanoMensal();
        VirtualGymFoodPlanDetailsNewActivity opcao = abrirOpcao(main, seccao(main).getView().findViewById(R.id.listViewFoodPlan), 0, 1);
        ((ListView) opcao.findViewById(R.id.listViewFoodPlanDetailsNew)).performItemClick(null, 0, 0);
        Intent pedido = esperarEcra(opcao);
        assertEquals("2", pedido.getStringExtra("fk_idReceitas"));
        // The intent carries the recipe id and the option id, both as strings.
        assertEquals("52", pedido.getStringExtra("idOpcoesRefeicoes"));
        VirtualGymNutritionalInformationActivity receita = Robolectric.buildActivity(VirtualGymNutritionalInformationActivity.class, pedido).setup().get();
        ListView ingredientes = receita.findViewById(R.id.listViewIngredients);
        esperar(() -> ingredientes.getAdapter() != null);
        View v = receita.getWindow().getDecorView();

        assertEquals("Panquecas de aveia e banana", texto(v, R.id.textViewSubTitle));
        assertEquals("2", texto(v, R.id.textViewDoses));
        assertEquals("5m", texto(v, R.id.textViewTempo));
        assertEquals("10m", texto(v, R.id.textViewCozedura));
        assertTrue(texto(v, R.id.textViewPreparation).startsWith("Esmagar a banana"));
        assertEquals(List.of("80 g de Flocos de aveia", "120 g de Banana", "2 un de Ovo"),
                List.of(texto(linha(ingredientes, 0), R.id.textViewDesc), texto(linha(ingredientes, 1), R.id.textViewDesc), texto(linha(ingredientes, 2), R.id.textViewDesc)));
        assertTrue(texto(v, R.id.textViewOverViewCal).startsWith("285 kcal"));
        assertEquals("1", texto(v, R.id.textViewDosesToEat));
        // One dose of the recipe is expected to weigh 155 g.
        assertEquals("Doses (155g)", texto(v, R.id.textViewDosesToEatGrams));

        // Position 2 of the ingredients is the egg; its details open as a new nutrition facts
        // screen.
        ingredientes.performItemClick(null, 2, 2);
        VirtualGymNutritionalInformationActivity ovo = Robolectric.buildActivity(VirtualGymNutritionalInformationActivity.class, esperarEcra(receita)).setup().get();
        View o = ovo.getWindow().getDecorView();
        assertEquals("Ovo", texto(o, R.id.textViewSubTitle));
        assertEquals("2", texto(o, R.id.textViewDosesTotal));
        // The egg keeps the recipe's quantity (2 un) and shows its weight in grams.
        assertEquals("un (110g)", texto(o, R.id.textViewDosesTotalGrams));
        assertTrue(texto(o, R.id.textViewOverViewProt).startsWith("6.9 g"));
    }

    @Test
    public void listaDeComprasSomaOsAlimentosDoPlanoPorLocal() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        abrirSeccao(main, MenuTitles.title_Lista_Compras);
        esperar(() -> seccao(main) instanceof VirtualGymShoppingList && seccao(main).getView() != null
                && ((ListView) seccao(main).getView().findViewById(R.id.shoppingListView)).getAdapter() != null);
        View ecra = seccao(main).getView();
        ListView lista = ecra.findViewById(R.id.shoppingListView);

        assertEquals("Ana", texto(ecra, R.id.textViewEvaluator));
        // Thirteen rows come from joana's weekly plan; the places in the checked rows (Frutaria,
        // Mercearia, Padaria, Supermercado) are expected in alphabetical order as positions grow.
        assertEquals(13, lista.getCount());
        assertEquals(List.of("Banana", "180 g", "Frutaria"), textos(linha(lista, 0)));
        assertEquals(List.of("Flocos de aveia", "80 g", "Mercearia"), textos(linha(lista, 5)));
        assertEquals(List.of("Pão de mistura", "60 g", "Padaria"), textos(linha(lista, 6)));
        assertEquals(List.of("Iogurte natural", "1 un", "Supermercado"), textos(linha(lista, 8)));
    }



    @Test
    public void sairDaAppAntesDaAvaliacaoChegarNaoRebenta() throws Exception {
        // The monthly plan type is set before sairAntesDaResposta, which is expected to hand back
        // the monthly plan fragment.
        socio("1001").addProperty("typeOfNutritionPlan", "newest");
        assertTrue(sairAntesDaResposta(MenuTitles.title_Plano_Alimentar) instanceof VirtualGymFoodPlanNewActivity);
    }

    /** planoSemanal opens the weekly plan and shows Monday's meals. */
    private static ExpandableListView planoSemanal(MainActivity main) throws InterruptedException {
        abrirSeccao(main, MenuTitles.title_Plano_Alimentar);
        // The fragment, its view and the list adapter all have to exist before the spinner can be
        // touched.
        esperar(() -> seccao(main) instanceof VirtualGymFoodPlanActivity && seccao(main).getView() != null
                && ((ExpandableListView) seccao(main).getView().findViewById(R.id.listViewFoodPlan)).getExpandableListAdapter() != null);
        View ecra = seccao(main).getView();
        ExpandableListView lista = ecra.findViewById(R.id.listViewFoodPlan);
        Spinner dias = ecra.findViewById(R.id.spinnerWeekDayOptions);
        // Position 0 fixes the day on Monday whatever the spinner showed first.
        dias.setSelection(0);
        // The chosen day's meals come in after the selection, so the code waits for Monday's three
        // groups.
        esperar(() -> lista.getExpandableListAdapter().getGroupCount() == 3);
        return lista;
    }

    /** entrarPlanoMensal logs joana in with a monthly plan account and opens it. */
    private static MainActivity entrarPlanoMensal() throws InterruptedException {
        // Changed in the server's member data before entrar, so the login sees the monthly plan
        // type.
        socio("1001").addProperty("typeOfNutritionPlan", "newest");
        MainActivity main = entrar("joana", "joana123");
        abrirSeccao(main, MenuTitles.title_Plano_Alimentar);
        esperar(() -> seccao(main) instanceof VirtualGymFoodPlanNewActivity && seccao(main).getView() != null
                && ((ExpandableListView) seccao(main).getView().findViewById(R.id.listViewFoodPlan)).getExpandableListAdapter() != null);
        return main;
    }

    /** abrirOpcao taps an option of a meal and opens the screen it starts. */
    private static VirtualGymFoodPlanDetailsNewActivity abrirOpcao(MainActivity main, ExpandableListView lista, int refeicao, int opcao) throws InterruptedException {
        tocar(lista, refeicao, opcao);
        // esperarEcra gives the intent the tap started, and a new activity is built from it.
        return Robolectric.buildActivity(VirtualGymFoodPlanDetailsNewActivity.class, esperarEcra(main)).setup().get();
    }

    private static void tocar(ExpandableListView lista, int g, int c) {
        // The group and child indexes are packed into one position, turned into the row index in
        // the flattened list, and c is passed as the row id.
        lista.performItemClick(null, lista.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
    }

    private static Fragment seccao(MainActivity main) {
        // The container holds whichever section was last opened from the drawer.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String texto(View v, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View linha(ListView lista, int posicao) {
        // Builds a fresh row with no recycled view, so rows can be read even when they are off
        // screen or not laid out.
        return lista.getAdapter().getView(posicao, null, lista);
    }

    private static View grupo(ExpandableListView lista, int g) {
        ExpandableListAdapter a = lista.getExpandableListAdapter();
        // isExpanded is passed as true, so the group view is drawn as if expanded.
        return a.getGroupView(g, true, null, lista);
    }

    private static View filho(ExpandableListView lista, int g, int c) {
        ExpandableListAdapter a = lista.getExpandableListAdapter();
        // isLastChild is passed as false, so rows are drawn the same whatever their place in the
        // group.
        return a.getChildView(g, c, false, null, lista);
    }

    /** textos the texts a row shows, in order (the visible, non-empty text views). */
    private static List<String> textos(View v) {
        List<String> r = new ArrayList<>();
        // A hidden or gone view yields an empty list, and its children are skipped too.
        if (v.getVisibility() != View.VISIBLE) {
            return r;
        }
        // Any TextView subclass with text counts, and empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            r.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children are walked depth first in child order, so the list follows the layout's
                // order.
                r.addAll(textos(((ViewGroup) v).getChildAt(i)));
            }
        }
        return r;
    }
}
