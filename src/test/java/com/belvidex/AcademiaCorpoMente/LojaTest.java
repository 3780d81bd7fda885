/*
 * Exercises the member-facing extras after a real login: the supplement shop in its web-store and
 * catalogue forms, checkout and orders, the content library, a gym web page, sharing and settings.
 * Each test logs in through the launcher, taps a drawer entry, waits for the fragment in the
 * container, then drives rows and menu items and asserts on started intents, the clipboard,
 * preferences and the server's data. Screens the app starts do not run by themselves: the test
 * takes the started intent with the class-filtered esperarEcra, builds that activity and hands
 * results back with receiveResult. Server data edited before login sets up each special case.
 */
package com.belvidex.AcademiaCorpoMente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.library.MultimediaItem;
import com.belvidex.AcademiaCorpoMente.library.PreferencesHelper;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * LojaTest the supplement shop, the content library with its full-screen viewer,
 * sharing the app, the settings and the gym's extra web pages.
 */
public class LojaTest extends ContaTestBase {

    // web store (gym in mode 3) ---------------------------------------------------------------------

    @Test
    public void lojaNaWebERecomendacoesDoPlano() throws Exception {
        String loja = "https://www.academiacorpomente.example/loja-online";
        // The gym is switched to the web store before login, so every request the shop makes sees
        // mode 3 and this address.
        lojaNova(loja);
        MainActivity main = entrar("joana", "joana123");
        abrirSeccao(main, MenuTitles.title_Lista_Suplementacao);
        // The fragment swap happens after the tap, so the test polls the container rather than
        // reading it once.
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymSupplementationNewActivity);
        WebView web = main.findViewById(R.id.webView);
        esperar(() -> loja.equals(shadowOf(web).getLastLoadedUrl()));
        // Waits until both of the plan's recommendations are in the static list on the shop class
        // before opening them.
        esperar(() -> VirtualGymSupplementationNewActivity.recomendations.size() == 2);

        shadowOf(main).clickMenuItem(R.id.goToRecomendations);
        // The class-filtered wait drains every started intent and keeps the last one for the
        // recommendations screen.
        Intent pedido = esperarEcra(main, VirtualGymSupplementationRecommendationsActivity.class);
        VirtualGymSupplementationRecommendationsActivity recomendacoes = Robolectric.buildActivity(VirtualGymSupplementationRecommendationsActivity.class, pedido).setup().get();
        ListView lista = recomendacoes.findViewById(R.id.listViewRecomendations);
        View whey = lista.getAdapter().getView(0, null, lista);
        assertEquals("100% Whey Protein 1 kg", texto(whey, R.id.textViewValue));
        // Tapping a recommendation copies its name to the clipboard and closes the screen with
        // that name as the search extra.
        whey.performClick();

        ClipboardManager clipboard = (ClipboardManager) recomendacoes.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("100% Whey Protein 1 kg", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(recomendacoes.isFinishing());
        assertEquals("100% Whey Protein 1 kg", shadowOf(recomendacoes).getResultIntent().getStringExtra("search"));

        // Robolectric does not route the result back, so it is delivered to the shell by hand with
        // the finished screen's code and intent.
        shadowOf(main).receiveResult(pedido, shadowOf(recomendacoes).getResultCode(), shadowOf(recomendacoes).getResultIntent());
        // The search pattern set by lojaNova has its placeholder replaced with the URL-encoded
        // name: "100% Whey Protein 1 kg" becomes "100%25+Whey+Protein+1+kg", the percent sign as
        // %25 and each space as a plus sign.
        assertEquals(loja + "/pesquisa?q=100%25+Whey+Protein+1+kg", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void lojaSemEnderecoAvisaIndisponivel() throws Exception {
        // With no store address stored, opening the section ends in the warning alert carrying the
        // unavailable text.
        lojaNova(null);
        MainActivity main = entrar("joana", "joana123");
        abrirSeccao(main, MenuTitles.title_Lista_Suplementacao);
        assertEquals(texto(R.string.loja_indes), mensagem(esperarAviso(texto(R.string.warning))));
    }

    // one product in a web view (nothing starts it: opened by its intent) -----------------------------

    @Test
    public void produtoAbreComTokenNovo() throws Exception {
        // Logging in first stores the access token that the product page request sends.
        entrar("joana", "joana123");
        String produto = "https://www.academiacorpomente.example/loja/produto/P300";
        Intent pedido = new Intent(RuntimeEnvironment.getApplication(), VirtualGymSupplementationBuyProductActivity.class)
                .putExtra("product_url", produto).putExtra("category_and_product", "Creatina > Creatina Monohidratada 300 g");
        VirtualGymSupplementationBuyProductActivity compra = Robolectric.buildActivity(VirtualGymSupplementationBuyProductActivity.class, pedido).setup().get();
        WebView web = compra.findViewById(R.id.webViewBuyProduct);
        esperar(() -> produto.equals(shadowOf(web).getLastLoadedUrl()));
        // The page request must carry the current session token as a bearer Authorization header,
        // read back from the web view's last extra headers.
        assertEquals("Bearer " + prefs().getString("accessToken", ""), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        // The category path from the intent extra is shown as given.
        assertEquals("Creatina > Creatina Monohidratada 300 g", texto(compra.getWindow().getDecorView(), R.id.textViewProduct));
    }

    // supplement catalogue and cart ------------------------------------------------------------------

    @Test
    public void catalogoMostraAsRecomendadasGuardaFavoritoESegueParaOCheckout() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        VirtualGymSupplementationActivity loja = abrirLoja(main);
        ListView lista = loja.getView().findViewById(R.id.supplementationListView);
        // The header names the evaluator held in the server's data for this member.
        assertEquals("Ana", texto(loja, R.id.textViewEvaluator));
        // This member's plan recommends two products, and the catalogue opens showing those two.
        assertEquals(2, lista.getCount());
        // Opening the catalogue also raises a discount alert, which the test waits for.
        esperarAviso("Desconto de 10%");
        // on the default phone screen the header, the tabs, the search and the first product row show whole
        esperar(() -> lista.getChildCount() > 0);
        TabWidget abas = loja.getView().findViewById(android.R.id.tabs);
        // Each of these views must show whole: getGlobalVisibleRect is true only if some part is
        // on screen, and the visible rectangle must then match the view's full width and height,
        // so any clipping fails.
        for (View v : Arrays.<View>asList(loja.getView().findViewById(R.id.textViewEvaluator), abas.getChildTabViewAt(0).findViewById(android.R.id.title),
                abas.getChildTabViewAt(1).findViewById(android.R.id.title), loja.getView().findViewById(R.id.textViewPesquisa),
                lista.getChildAt(0).findViewById(R.id.itemTextViewName), lista.getChildAt(0).findViewById(R.id.itemTextViewPrice))) {
            Rect visivel = new Rect();
            assertTrue(v.getGlobalVisibleRect(visivel) && visivel.width() == v.getWidth() && visivel.height() == v.getHeight());
        }

        // The row is built through the adapter so it can be read and tapped apart from what the
        // list has laid out.
        View linha = lista.getAdapter().getView(0, null, lista);
        assertEquals("100% Whey Protein 1 kg", texto(linha, R.id.itemTextViewName));
        linha.findViewById(R.id.itemImageViewFavoritos).performClick();
        // The favourite reaches the server asynchronously, so the test polls the server's
        // favourites for member 1001 and product P100.
        esperar(() -> favorito("favoritosProzis", "product_id", "P100"));

        // Tapping the row puts one unit in the cart, shown in the small counter.
        lista.performItemClick(linha, 0, 0);
        assertEquals("1", texto(loja, R.id.numeroDeArtigosSmall));
        loja.getView().findViewById(R.id.finalizarCompraLL).performClick();

        Intent checkout = esperarEcra(main, VirtualGymSupplementationSecondActivity.class);
        // The checkout receives the product's SKU, not its product id.
        assertEquals(Arrays.asList("P100-BAU"), Arrays.asList(checkout.getStringArrayExtra("skus")));
        // Doubles are compared with a tolerance of 0.001, so a total such as 22.49 passes despite
        // binary rounding.
        assertEquals(22.49, checkout.getDoubleExtra("precoTotal", 0), 0.001);
        // The store identifier is passed on from the server's shop data to the checkout.
        assertEquals("ACM-PRZ-0412", checkout.getStringExtra("gymIdentifier"));
    }

    @Test
    public void planoAntigoRecomendaCategorias() throws Exception {
        MainActivity main = entrar("rui", "rui123");
        abrirSeccao(main, MenuTitles.title_Lista_Suplementacao);
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymSupplementationActivity);
        VirtualGymSupplementationActivity loja = (VirtualGymSupplementationActivity) main.getSupportFragmentManager().findFragmentById(R.id.container);
        esperarAviso("Desconto de 10%");
        assertEquals("Carlos", texto(loja, R.id.textViewEvaluator));

        // This member's older plan recommends categories, so picking the first category in the
        // dialog leaves a single product, the creatine.
        escolher(main, R.id.spinner_categories, "Escolha uma Categoria", 0);
        ListView lista = loja.getView().findViewById(R.id.supplementationListView);
        assertEquals(1, lista.getCount());
        assertEquals("Creatina Monohidratada 300 g", texto(lista.getAdapter().getView(0, null, lista), R.id.itemTextViewName));
    }

    @Test
    public void carrinhoAbaixoDe20EurosNaoSegueComQuatroUnidadesSegue() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        VirtualGymSupplementationActivity loja = abrirLoja(main);
        ListView lista = loja.getView().findViewById(R.id.supplementationListView);
        // Row 1 alone stays under the cart minimum the test name gives, twenty euros.
        tocarLinha(lista, 1);
        loja.getView().findViewById(R.id.finalizarCompraLL).performClick();

        esperarAviso("Valor em carrinho insuficiente");
        // iniciado drains the started intents; null means the click started no checkout screen.
        assertEquals(null, iniciado(main, VirtualGymSupplementationSecondActivity.class));

        loja.getView().findViewById(R.id.carrinho).performClick();
        ListView carrinho = loja.getView().findViewById(R.id.supplementationSecondListView);
        esperar(() -> carrinho.getChildCount() == 1);
        ((Spinner) carrinho.getChildAt(0).findViewById(R.id.itemSpinnerQuantidade)).setSelection(3);
        esperar(() -> "4".equals(texto(loja, R.id.numeroDeArtigosSmall)));
        loja.getView().findViewById(R.id.finalizarCompraLL).performClick();
        // With four units the total passes the minimum and the quantities extra carries "4" for
        // the single line.
        assertEquals(Arrays.asList("4"), Arrays.asList(esperarEcra(main, VirtualGymSupplementationSecondActivity.class).getStringArrayExtra("quantidades")));
    }

    @Test
    public void ginasioSemLojaAtivaAvisa() throws Exception {
        // A null store identifier on the server makes the section answer with a request-failure
        // alert whose text says the gym lacks the feature.
        server.dados().getAsJsonObject("lojaSuplementos").add("gymIdentifier", JsonNull.INSTANCE);
        MainActivity main = entrar("joana", "joana123");
        abrirSeccao(main, MenuTitles.title_Lista_Suplementacao);

        AlertDialog aviso = esperarAviso("Falha no pedido");
        assertTrue(mensagem(aviso).contains("ainda não possui esta funcionalidade"));
    }

    // checkout and order -------------------------------------------------------------------------------

    @Test
    public void encomendaParaAMoradaFicaGuardadaNoServidor() throws Exception {
        VirtualGymSupplementationSecondActivity checkout = abrirCheckout();
        // Method 0 is delivery to the member's address, which the screen fills from the server
        // record.
        escolher(checkout, R.id.spinner_methods, "Escolha um Método", 0);
        assertEquals("Rua das Flores, 12", texto(checkout.getWindow().getDecorView(), R.id.itemMoradaEditText));
        checkout.findViewById(R.id.efectuarEncomenda).performClick();

        // confirmarEncomenda returns the closing alert, whose message names the member's e-mail.
        AlertDialog enviada = confirmarEncomenda(checkout);
        assertTrue(mensagem(enviada).contains("joana.martins@example.com"));
        // The new order is expected as the first element of the server's order list.
        JsonObject encomenda = server.dados().getAsJsonArray("encomendasProzis").get(0).getAsJsonObject();
        assertEquals("1001", encomenda.get("numSocio").getAsString());
        // The delivery method recorded is the index chosen in the methods dialog.
        assertEquals("0", encomenda.get("deliveryMethod").getAsString());
        assertEquals("P100-BAU", encomenda.getAsJsonArray("items").get(0).getAsJsonObject().get("productSku").getAsString());
        assertEquals("4000-123", encomenda.getAsJsonObject("addressData").get("postalCode").getAsString());
        // NIF and staff number come from the details screen that confirmarEncomenda fills; the
        // staff number is the leading 12 of the spinner entry it picks.
        assertEquals("245678901", encomenda.getAsJsonObject("buyerData").get("NIF").getAsString());
        assertEquals("12", encomenda.getAsJsonObject("buyerData").get("numFuncionario").getAsString());

        // Closing the alert finishes the checkout and leaves the session flag supSecondActivity
        // set to SIM.
        enviada.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(checkout::isFinishing);
        assertEquals("SIM", prefs().getString("supSecondActivity", ""));
    }

    @Test
    public void encomendaParaUmPontoDeRecolha() throws Exception {
        VirtualGymSupplementationSecondActivity checkout = abrirCheckout();
        // Method 1 is a pickup point; choosing it loads the cities behind a progress dialog.
        escolher(checkout, R.id.spinner_methods, "Escolha um Método", 1);
        // Waits until the latest dialog is no longer a showing progress dialog, so the city list
        // is opened only after the cities have arrived.
        esperar(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        escolher(checkout, R.id.spinner_cidade, "Escolha uma Cidade", 1);
        escolher(checkout, R.id.spinner_place, "Escolha um Local", 0);
        // Choosing a place fills its street and morning hours from the server's pickup data.
        assertEquals("Rua de Santa Catarina", texto(checkout.getWindow().getDecorView(), R.id.itemPickMeLocationAddress));
        assertEquals("09:00 - 13:00", texto(checkout.getWindow().getDecorView(), R.id.itemPickMe2Morning));
        checkout.findViewById(R.id.efectuarEncomenda).performClick();

        confirmarEncomenda(checkout);
        JsonObject encomenda = server.dados().getAsJsonArray("encomendasProzis").get(0).getAsJsonObject();
        assertEquals("1", encomenda.get("deliveryMethod").getAsString());
        // The order keeps the chosen pickup point's number.
        assertEquals("PM0231", encomenda.getAsJsonObject("pickMeData").get("number").getAsString());
    }

    @Test
    public void servidorRecusaProdutoQueSaiuDoCatalogo() throws Exception {
        VirtualGymSupplementationSecondActivity checkout = abrirCheckout();
        escolher(checkout, R.id.spinner_methods, "Escolha um Método", 0);
        // JsonArray.asList is a live view, so removeIf takes the product out of the server's
        // catalogue after the checkout has already put it in the order.
        server.dados().getAsJsonArray("produtosProzis").asList().removeIf(p -> p.getAsJsonObject().get("product_sku").getAsString().equals("P100-BAU"));
        checkout.findViewById(R.id.efectuarEncomenda).performClick();

        confirmarEncomenda(checkout);
        // The server refuses the order, the checkout shows the failure alert and no order is
        // stored.
        esperarAviso("Falha ao efectuar a encomenda");
        assertEquals(0, server.dados().getAsJsonArray("encomendasProzis").size());
    }

    // content library, full-screen viewer ---------------------------------------------------------

    @Test
    public void conteudosPublicadosFavoritosEDetalheAbreEmEcraInteiro() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        RecyclerView lista = abrirConteudos(main);
        // Both published items show when the library opens.
        assertEquals(2, lista.getAdapter().getItemCount());

        // The favourites menu item toggles a filter: the first tap leaves only the one favourite,
        // the second restores the full list.
        shadowOf(main).clickMenuItem(R.id.select_favorites);
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals("Guia de refeições pós-treino", texto(cartao(lista, 0), R.id.textViewNome));
        shadowOf(main).clickMenuItem(R.id.select_favorites);

        View aquecimento = cartao(lista, 0);
        // The card shows the item's parent category.
        assertEquals("Treino", texto(aquecimento, R.id.textViewPai));
        aquecimento.findViewById(R.id.imageViewAddRemoveFavs).performClick();
        // The favourite is written on the server asynchronously for member 1001 and content 1.
        esperar(() -> favorito("favoritosConteudos", "fk_idConteudosMedia", "1"));

        // Tapping the card starts the details screen, built by hand from the intent it started.
        aquecimento.performClick();
        Intent pedido = esperarEcra(main, VirtualGymMultimediaContentDetails.class);
        VirtualGymMultimediaContentDetails detalhe = Robolectric.buildActivity(VirtualGymMultimediaContentDetails.class, pedido).setup().get();
        assertEquals("Aquecimento de 10 minutos", texto(detalhe.getWindow().getDecorView(), R.id.textViewDescricao));
        assertEquals("Treino > Mobilidade", texto(detalhe.getWindow().getDecorView(), R.id.textViewCategoria));
        // The same menu item in the details screen removes the favourite again.
        shadowOf(detalhe).clickMenuItem(R.id.select_favorites);
        esperar(() -> !favorito("favoritosConteudos", "fk_idConteudosMedia", "1"));

        detalhe.findViewById(R.id.imageViewStartDownload).performClick();
        Intent ecraInteiro = esperarEcra(detalhe, MediaFullScreen.class);
        // The direct link joins the server base with the content id, the member number, the os
        // parameter and the current access token.
        String link = server.getBaseUrl() + "conteudos/ver.php?id=1&socio=1001&os=6&token=" + prefs().getString("accessToken", "");
        assertEquals(link, ecraInteiro.getStringExtra("webViewDirectLink"));
        MediaFullScreen media = Robolectric.buildActivity(MediaFullScreen.class, ecraInteiro).setup().get();
        esperar(() -> link.equals(shadowOf((WebView) media.findViewById(R.id.webView)).getLastLoadedUrl()));
        // The page fetched with the web view's own address and headers reports the item as out of
        // the member's favourites, matching the removal above.
        assertTrue(paginaCarregada(media.findViewById(R.id.webView)).contains("Joana Martins: fora dos seus favoritos"));
        media.findViewById(R.id.imageButtonClose).performClick();
        // The close button finishes the full-screen viewer.
        assertTrue(media.isFinishing());
    }

    @Test
    public void categoriaComFavoritosLigadosMostraSoOsFavoritos() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        RecyclerView lista = abrirConteudos(main);
        // With the favourites filter on, only the one favourite remains.
        shadowOf(main).clickMenuItem(R.id.select_favorites);

        RecyclerView categorias = main.findViewById(R.id.listViewFilterCategories);
        View treino = cartao(categorias, 1);
        assertEquals("Treino", texto(treino, R.id.textViewDesc));
        // The favourite is not under this category, so both filters together leave nothing.
        treino.performClick();
        assertEquals(0, lista.getAdapter().getItemCount());
        // Choosing the first category entry instead shows the one favourite again.
        cartao(categorias, 0).performClick();
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals("Guia de refeições pós-treino", texto(cartao(lista, 0), R.id.textViewNome));
    }

    @Test
    public void sairDaAppAntesDaListaDeConteudosChegarNaoRebenta() throws Exception {
        // Passes when the section was the content library and nothing threw when its reply came
        // after the app was destroyed.
        assertTrue(sairAntesDaResposta(MenuTitles.title_Content) instanceof VirtualGymMultimediaContent);
    }

    @Test
    public void favoritoMudadoNoDetalheVoltaParaALista() throws Exception {
        VirtualGymMultimediaContentDetails detalhe = abrirAquecimento();
        shadowOf(detalhe).clickMenuItem(R.id.select_favorites);
        esperar(() -> favorito("favoritosConteudos", "fk_idConteudosMedia", "1"));

        // Going back finishes the details screen with a result carrying the changed item, now a
        // favourite, for the list.
        detalhe.onBackPressed();
        assertTrue(detalhe.isFinishing());
        assertEquals(8101, shadowOf(detalhe).getResultCode());
        assertTrue(((MultimediaItem) shadowOf(detalhe).getResultIntent().getSerializableExtra("mediaItem")).isFav());
    }

    @Test
    public void enderecoComHttpNaDescricaoFicaUmaLigacaoCerta() throws Exception {
        String endereco = "http://www.academiacorpomente.example/mobilidade";
        server.dados().getAsJsonArray("conteudosMedia").get(0).getAsJsonObject().addProperty("descricaoLonga", "Mais exercícios em " + endereco);
        TextView descricao = abrirAquecimento().findViewById(R.id.textViewDescricaoLonga);
        // The address in the long description becomes a link span.
        URLSpan[] ligacoes = ((Spanned) descricao.getText()).getSpans(0, descricao.length(), URLSpan.class);
        assertEquals(1, ligacoes.length);
        // Exactly one link, keeping the address as written, http scheme included.
        assertEquals(endereco, ligacoes[0].getURL());
    }

    @Test
    public void semConteudosMostraAMensagemDoServidor() throws Exception {
        // Removes every content item whose start date begins with that year, which here leaves
        // nothing published.
        server.dados().getAsJsonArray("conteudosMedia").asList().removeIf(c -> c.getAsJsonObject().get("dataInicio").getAsString().startsWith("2025"));
        MainActivity main = entrar("joana", "joana123");
        abrirSeccao(main, MenuTitles.title_Content);
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymMultimediaContent);
        TextView vazio = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.textViewDescricao);
        // The test waits for the empty-state view to turn visible, then checks it carries the
        // server's message.
        esperar(() -> vazio.getVisibility() == View.VISIBLE);
        assertEquals("Ainda não existem conteúdos disponíveis.", vazio.getText().toString());
    }

    // gym-configured web page -------------------------------------------------------------------------

    @Test
    public void entradaDoGinasioAbreASuaPagina() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        // This entry's title comes from the gym's configuration on the server, not from
        // MenuTitles.
        abrirSeccao(main, "Horário do Ginásio");
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymGenericWebViewFragment);
        WebView web = main.findViewById(R.id.webViewPage);
        // The page address is the server base plus the page's path.
        esperar(() -> (server.getBaseUrl() + "paginas/horario.php").equals(shadowOf(web).getLastLoadedUrl()));
        // The page is fetched again outside the web view to check its content, a row of the
        // opening hours table.
        assertTrue(paginaCarregada(web).contains("<td>Segunda a sexta</td><td>07:00–22:00</td>"));
    }

    // share the app ---------------------------------------------------------------------------------

    @Test
    public void partilhaOConviteDoGinasio() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        abrirSeccao(main, MenuTitles.title_ShareApp);
        esperar(() -> main.findViewById(R.id.recyclerViewShareOptions) != null);
        RecyclerView opcoes = main.findViewById(R.id.recyclerViewShareOptions);
        String convite = "Treina comigo na Academia Corpo e Mente! Descarrega a aplicação em:";

        // Option 0 starts an SMS compose intent with the invitation as its body.
        cartao(opcoes, 0).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        assertEquals(convite, sms.getStringExtra("sms_body"));

        // Option 2 copies the app's link to the clipboard.
        View copiar = cartao(opcoes, 2);
        assertEquals(texto(R.string.share_copy), texto(copiar, R.id.textViewDesc));
        copiar.performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.academiacorpomente.example/app", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Option 3 opens the system send intent with the same invitation in EXTRA_TEXT.
        cartao(opcoes, 3).performClick();
        Intent mais = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mais.getAction());
        assertEquals(convite, mais.getStringExtra(Intent.EXTRA_TEXT));
    }

    // settings ---------------------------------------------------------------------------------------

    @Test
    public void linhasDasDefinicoesAbremOsSeusDestinosELoginAutomatico() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        abrirSeccao(main, MenuTitles.title_Definições);
        esperar(() -> main.findViewById(R.id.listViewPreferences) != null);
        ListView linhas = main.findViewById(R.id.listViewPreferences);
        // The settings list has eight rows.
        assertEquals(8, linhas.getCount());

        // Row 0 opens notification settings for member 1001.
        tocarLinha(linhas, 0);
        Intent notificacoes = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationSettingsActivity.class.getName(), notificacoes.getComponent().getClassName());
        assertEquals("1001", notificacoes.getStringExtra("numSocio"));

        tocarLinha(linhas, 2);
        // Row 2 starts an e-mail intent to the support address.
        assertEquals("support@samplefitness.example", shadowOf(main).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tocarLinha(linhas, 3);
        // Row 3 opens the privacy policy page.
        assertEquals("https://samplefitness.example/privacy_policy/", shadowOf(main).getNextStartedActivity().getDataString());

        tocarLinha(linhas, 4);
        // Row 4 turns off automatic login, kept in the default shared preferences rather than the
        // session preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(PreferencesHelper.PREF_AUTOMATIC_LOGIN, true));
    }

    // helpers --------------------------------------------------------------------------------------------

    /** abrirAquecimento logs joana in and opens the details of the first content of the library. */
    private static VirtualGymMultimediaContentDetails abrirAquecimento() throws InterruptedException {
        MainActivity main = entrar("joana", "joana123");
        RecyclerView lista = abrirConteudos(main);
        // The first card is the warm-up item whose favourite state the tests change.
        cartao(lista, 0).performClick();
        return Robolectric.buildActivity(VirtualGymMultimediaContentDetails.class, esperarEcra(main, VirtualGymMultimediaContentDetails.class)).setup().get();
    }

    /** abrirConteudos opens the content library from the drawer and waits until its list shows. */
    private static RecyclerView abrirConteudos(MainActivity main) throws InterruptedException {
        abrirSeccao(main, MenuTitles.title_Content);
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymMultimediaContent);
        RecyclerView lista = main.findViewById(R.id.listViewContent);
        // The test waits for the list to get its adapter before reading it.
        esperar(() -> lista.getAdapter() != null);
        return lista;
    }

    /** abrirLoja taps the supplementation entry and waits until the catalogue's list shows. */
    private static VirtualGymSupplementationActivity abrirLoja(MainActivity main) throws InterruptedException {
        abrirSeccao(main, MenuTitles.title_Lista_Suplementacao);
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymSupplementationActivity);
        VirtualGymSupplementationActivity loja = (VirtualGymSupplementationActivity) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Waits for the catalogue's adapter field before any test reads rows through it.
        esperar(() -> loja.adapter != null);
        return loja;
    }

    /** lojaNova puts the gym's supplementation in the web-store mode (3), with this store address (null: none). */
    private static void lojaNova(String endereco) {
        JsonObject suplementacao = server.dados().getAsJsonObject("ginasio").getAsJsonObject("suplementacao");
        // Mode 3 is stored as a string in the gym's supplement settings.
        suplementacao.addProperty("fk_idModoComissionamentoSuplementacao", "3");
        suplementacao.addProperty("identificadorProzisNovo", endereco);
        // With a null address the concatenation writes the word null into the pattern; %%search%%
        // is the placeholder the shop replaces with the search text.
        suplementacao.addProperty("searchPattern", endereco + "/pesquisa?q=%%search%%");
    }

    /** cartao the view of a row of a recycler list, bound to its item. */
    private static View cartao(RecyclerView lista, int posicao) {
        // A fresh holder is created and bound through the adapter, so any position can be read and
        // clicked without the list having laid it out; listeners set while binding work on it.
        RecyclerView.ViewHolder holder = lista.getAdapter().createViewHolder(lista, lista.getAdapter().getItemViewType(posicao));
        lista.getAdapter().bindViewHolder(holder, posicao);
        return holder.itemView;
    }

    /** tocarLinha taps a row of a list as the user does (its view made by the list's adapter). */
    private static void tocarLinha(ListView lista, int posicao) {
        // The row view comes from the adapter, and the position doubles as the id passed to the
        // click.
        lista.performItemClick(lista.getAdapter().getView(posicao, null, lista), posicao, posicao);
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** abrirCheckout logs joana in, puts the whey protein in the cart and opens the checkout the cart starts. */
    private static VirtualGymSupplementationSecondActivity abrirCheckout() throws InterruptedException {
        MainActivity main = entrar("joana", "joana123");
        VirtualGymSupplementationActivity loja = abrirLoja(main);
        ListView lista = loja.getView().findViewById(R.id.supplementationListView);
        tocarLinha(lista, 0);
        loja.getView().findViewById(R.id.finalizarCompraLL).performClick();
        Intent pedido = esperarEcra(main, VirtualGymSupplementationSecondActivity.class);
        return Robolectric.buildActivity(VirtualGymSupplementationSecondActivity.class, pedido).setup().get();
    }

    /** escolher taps the button and picks the item of the list dialog it opens. */
    private static void escolher(Activity activity, int botao, String titulo, int item) throws InterruptedException {
        // The button opens a list dialog found by its title; clickOnItem then picks the entry by
        // index.
        activity.findViewById(botao).performClick();
        shadowOf(esperarAviso(titulo)).clickOnItem(item);
    }

    /**
     * confirmarEncomenda confirms the order, fills the buyer's NIF and the staff member who helped in the screen
     * the checkout opens, and gives its answer back to the checkout; gives the order's closing alert, if any.
     */
    private static AlertDialog confirmarEncomenda(VirtualGymSupplementationSecondActivity checkout) throws InterruptedException {
        // Confirming the order starts the buyer-details screen, which the test builds from the
        // started intent.
        esperarAviso("Confirmar Encomenda").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pedido = esperarEcra(checkout, VirtualGymInsertEmailAndTelephone.class);
        VirtualGymInsertEmailAndTelephone dados = Robolectric.buildActivity(VirtualGymInsertEmailAndTelephone.class, pedido).setup().get();
        Spinner ajuda = dados.findViewById(R.id.spinnerProf);
        // The staff spinner fills from a reply, so the test waits for its four entries before
        // picking the last.
        esperar(() -> ajuda.getCount() == 4);
        assertEquals("12 - Ana (Nutricionista)", ajuda.getItemAtPosition(3));
        ajuda.setSelection(3);
        escrever(dados, R.id.editTextNIF, "245678901");
        // The save button is found by its text and must finish the screen.
        tocar(dados.getWindow().getDecorView(), "Guardar");
        assertTrue(dados.isFinishing());
        // The details result is handed back by hand, as Robolectric does not deliver it.
        shadowOf(checkout).receiveResult(pedido, Activity.RESULT_OK, shadowOf(dados).getResultIntent());
        // The returned alert is the first non-progress alert showing after the order is sent,
        // success or failure alike.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** iniciado the intent of the last screen of this class that the activity started, or null. */
    private static Intent iniciado(Activity activity, Class<?> ecra) {
        Intent achado = null;
        // getNextStartedActivity removes each intent it returns, so one call drains the queue and
        // keeps the last matching one; screens of other classes are lost to later checks.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ecra.getName())) {
                achado = i;
            }
        }
        return achado;
    }

    /** esperarEcra waits until the activity starts a screen of this class and gives its intent. */
    private static Intent esperarEcra(Activity activity, Class<?> ecra) throws InterruptedException {
        Intent[] achado = new Intent[1];
        // The found intent is kept in a one-slot array because the lambda cannot assign a local,
        // and a second drain of the emptied queue would give null.
        esperar(() -> achado[0] != null || (achado[0] = iniciado(activity, ecra)) != null);
        return achado[0];
    }

    private static String texto(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** favorito whether joana's favourites on the server hold this id. */
    private static boolean favorito(String lista, String campo, String id) {
        for (JsonElement e : server.dados().getAsJsonArray(lista)) {
            JsonObject f = e.getAsJsonObject();
            // Only member 1001's entries count; ids are compared as strings.
            if (f.get("numSocio").getAsString().equals("1001") && f.get(campo).getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** tocar clicks the view that shows this text. */
    private static void tocar(View v, String texto) {
        View achado = procurar(v, texto);
        // Fails with the missing text when no view shows it.
        assertTrue("sem " + texto, achado != null);
        achado.performClick();
    }
}
