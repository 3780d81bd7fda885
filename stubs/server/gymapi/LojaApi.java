/*
 * Part of the stand-in for the gym's REST API (see GymServer): the supplement shop, staff list and content library (apiProzis.php, apiNutrition.php recommendations, apiMediaContent.php).
 */
package gymapi;

import static gymapi.GymServer.json;
import static gymapi.GymServer.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

/**
 * LojaApi the supplement shop and the content library: the supplementation that the member's food plans
 * (NutricaoApi's planosAlimentares) recommend, the catalogue by category with the member's favourites, pick-up points,
 * orders (apiNutrition.php, apiProzis.php, apiUsers.php?method=getAllEmployeesOfGymByNumSocio) and the
 * multimedia contents with favourites (apiMediaContent.php).
 */
final class LojaApi {

    private final GymServer s;

    LojaApi(GymServer s) {
        this.s = s;
        s.privado("apiNutrition.php", "getAllProzisAndRecomendedCategoriesOfPlan", this::getAllProzisAndRecomendedCategoriesOfPlan);
        s.privado("apiNutrition.php", "getRecomendedSupplementations", this::getRecomendedSupplementations);
        s.privado("apiProzis.php", "getAllAvailableProzisProductsByCategory", this::getAllAvailableProzisProductsByCategory);
        s.privado("apiProzis.php", "addProductProzisToFavorites", p -> favorito(p, true, "successAddProductProzisToFavorites"));
        s.privado("apiProzis.php", "removeProductProzisFromFavorites", p -> favorito(p, false, "successRemoveProductProzisFromFavorites"));
        s.privado("apiProzis.php", "getAllPickMeLocations",
                p -> json("successGetAllPickMeLocations", 1, "getAllPickMeLocations", s.lista("pontosRecolha")));
        s.privado("apiProzis.php", "insertOrderToProzis2", this::insertOrderToProzis2);
        s.privado("apiUsers.php", "getAllEmployeesOfGymByNumSocio", this::getAllEmployeesOfGymByNumSocio);
        s.privado("apiMediaContent.php", "getMediaContentAvailableByNumSocio", this::getMediaContentAvailableByNumSocio);
        s.privado("apiMediaContent.php", "addContentToFavs", p -> favoritoConteudo(p, true, "successAddContentToFavs"));
        s.privado("apiMediaContent.php", "removeContentFromFavs", p -> favoritoConteudo(p, false, "successRemoveContentFromFavs"));
    }

    /** planoDoSocio the supplementation of the member's food plan with this id (a member sees only his own plans), or null. */
    private JsonObject planoDoSocio(GymServer.Pedido p, String idPlanoAlimentar) {
        return s.doSocio(p, "planosAlimentares", "id", idPlanoAlimentar) != null
                ? s.procurar("suplementacaoPlanos", "fk_idPlanoAlimentar", idPlanoAlimentar) : null;
    }

    /**
     * getAllProzisAndRecomendedCategoriesOfPlan every category of the catalogue (recomendado 0), then the ones the plan
     * recommends (recomendado 1, type 1); the products the plan recommends (type 2).
     */
    private JsonObject getAllProzisAndRecomendedCategoriesOfPlan(GymServer.Pedido p) {
        JsonObject plano = planoDoSocio(p, p.texto("fk_idPlanoAlimentarSuplementacao"));
        boolean porCategorias = "1".equals(p.texto("type"));
        JsonArray categorias = new JsonArray();
        Set<String> vistas = new HashSet<>();
        for (JsonElement e : s.lista("produtosProzis")) {
            String categoria = texto(e.getAsJsonObject(), "product_classification");
            if (vistas.add(categoria)) {
                categorias.add(json("suplemento", categoria, "recomendado", "0"));
            }
        }
        JsonArray produtos = new JsonArray();
        if (plano != null && porCategorias) {
            plano.getAsJsonArray("categoriasRecomendadas").forEach(c -> categorias.add(json("suplemento", c, "recomendado", "1")));
        } else if (plano != null) {
            plano.getAsJsonArray("produtosRecomendados").forEach(id -> produtos.add(json("fk_product_id", id)));
        }
        return json("getSupplementationListOfPlan", categorias, "getListOFRecomendations", produtos);
    }

    /** getRecomendedSupplementations the names of what the member's latest food plan with supplementation recommends: products and categories. */
    private JsonObject getRecomendedSupplementations(GymServer.Pedido p) {
        JsonObject plano = null;
        String data = "";
        for (JsonElement e : s.lista("planosAlimentares")) {
            JsonObject pa = e.getAsJsonObject();
            JsonObject suplementacao = planoDoSocio(p, texto(pa, "id"));
            if (suplementacao != null && texto(pa, "dataRegisto").compareTo(data) > 0) {
                plano = suplementacao;
                data = texto(pa, "dataRegisto");
            }
        }
        JsonArray linhas = new JsonArray();
        if (plano != null) {
            for (JsonElement id : plano.getAsJsonArray("produtosRecomendados")) {
                JsonObject produto = s.procurar("produtosProzis", "product_id", id.getAsString());
                linhas.add(json("descricao", produto.get("product_title")));
            }
            for (JsonElement c : plano.getAsJsonArray("categoriasRecomendadas")) {
                String[] partes = c.getAsString().split(">");
                linhas.add(json("descricao", partes[partes.length - 1].trim()));
            }
        }
        return json("successGetRecomendedSupplementations", 1, "getRecomendedSupplementations", linhas);
    }

    /** eFavorito whether the member's favourites (list of rows numSocio + campo) hold this id. */
    private boolean eFavorito(String lista, String campo, String numSocio, String id) {
        for (JsonElement e : s.lista(lista)) {
            JsonObject f = e.getAsJsonObject();
            if (numSocio.equals(texto(f, "numSocio")) && id.equals(texto(f, campo))) {
                return true;
            }
        }
        return false;
    }

    /** getAllAvailableProzisProductsByCategory the products (every flavour) of the categories sent, with the member's favourites. */
    private JsonObject getAllAvailableProzisProductsByCategory(GymServer.Pedido p) {
        JsonObject loja = s.dados().getAsJsonObject("lojaSuplementos");
        String numSocio = texto(p.socio, "numSocio");
        Set<String> categorias = new HashSet<>();
        p.params.getAsJsonArray("categorias").forEach(c -> categorias.add(texto(c.getAsJsonObject(), "nome")));
        JsonArray produtos = new JsonArray();
        for (JsonElement e : s.lista("produtosProzis")) {
            JsonObject produto = e.getAsJsonObject();
            if (categorias.contains(texto(produto, "product_classification"))) {
                JsonObject linha = produto.deepCopy();
                linha.addProperty("favoritos", eFavorito("favoritosProzis", "product_id", numSocio, texto(produto, "product_id")) ? "1" : "0");
                produtos.add(linha);
            }
        }
        return json("successGetAllAvailableProzisProducts", 1, "gymIdentifier", loja.get("gymIdentifier"),
                "commissionMode", loja.get("commissionMode"), "descontoClientes", loja.get("descontoClientes"),
                "getAllAvailableProzisProducts", produtos);
    }

    /** favorito marks or unmarks a product of the catalogue as the member's favourite. */
    private JsonObject favorito(GymServer.Pedido p, boolean marcar, String chave) {
        String numSocio = texto(p.socio, "numSocio");
        String id = p.texto("product_id");
        if (s.procurar("produtosProzis", "product_id", id) == null) {
            return json(chave, 0);
        }
        mudarFavorito("favoritosProzis", "product_id", numSocio, id, marcar);
        return json(chave, 1);
    }

    /** mudarFavorito adds the member's favourite row for this id (once) or removes it. */
    private void mudarFavorito(String lista, String campo, String numSocio, String id, boolean marcar) {
        JsonArray favoritos = s.lista(lista);
        if (marcar && !eFavorito(lista, campo, numSocio, id)) {
            favoritos.add(json("numSocio", numSocio, campo, id));
        } else if (!marcar) {
            favoritos.asList().removeIf(f -> numSocio.equals(texto(f.getAsJsonObject(), "numSocio")) && id.equals(texto(f.getAsJsonObject(), campo)));
        }
    }

    /** insertOrderToProzis2 stores the member's order: every item must be a product of the catalogue, for the gym's store. */
    private JsonObject insertOrderToProzis2(GymServer.Pedido p) {
        JsonArray itens = p.params.getAsJsonArray("items");
        if (!texto(s.dados().getAsJsonObject("lojaSuplementos"), "gymIdentifier").equals(p.texto("gymIdentifier"))) {
            return json("successInsertOrderToProzis", 0);
        }
        for (JsonElement e : itens) {
            if (s.procurar("produtosProzis", "product_sku", texto(e.getAsJsonObject(), "productSku")) == null) {
                return json("successInsertOrderToProzis", 0);
            }
        }
        JsonArray encomendas = s.lista("encomendasProzis");
        encomendas.add(json("idEncomenda", encomendas.size() + 1, "numSocio", p.socio.get("numSocio"), "data", LocalDate.now().toString(),
                "deliveryMethod", p.params.get("deliveryMethod"), "items", itens, "addressData", p.params.get("addressData"),
                "pickMeData", p.params.get("pickMeData"), "buyerData", p.params.get("buyerData")));
        return json("successInsertOrderToProzis", 1);
    }

    /** getAllEmployeesOfGymByNumSocio the staff of the member's gym, with their role. */
    private JsonObject getAllEmployeesOfGymByNumSocio(GymServer.Pedido p) {
        JsonArray linhas = new JsonArray();
        for (JsonElement e : s.lista("funcionarios")) {
            JsonObject f = e.getAsJsonObject();
            JsonObject cargo = s.procurar("cargosFuncionarios", "numFuncionario", texto(f, "numFuncionario"));
            linhas.add(json("numFuncionario", f.get("numFuncionario"), "nickname", f.get("nickname"), "cargo", cargo.get("cargo")));
        }
        return json("successGetAllEmployeesOfGymByNumSocio", linhas.isEmpty() ? 0 : 1, "getAllEmployeesOfGymByNumSocio", linhas);
    }

    /** getMediaContentAvailableByNumSocio the types, the categories and the contents already published, with the member's favourites. */
    private JsonObject getMediaContentAvailableByNumSocio(GymServer.Pedido p) {
        String numSocio = texto(p.socio, "numSocio");
        String hoje = LocalDate.now().toString();
        JsonArray conteudos = new JsonArray();
        for (JsonElement e : s.lista("conteudosMedia")) {
            JsonObject c = e.getAsJsonObject();
            if (texto(c, "dataInicio").compareTo(hoje) <= 0) {
                JsonObject linha = c.deepCopy();
                JsonObject tipo = s.procurar("tiposMedia", "idTiposMedia", texto(c, "fk_idTiposMedia"));
                linha.add("descricaoTipoConteudo", tipo.get("descricao"));
                linha.addProperty("favorito", eFavorito("favoritosConteudos", "fk_idConteudosMedia", numSocio, texto(c, "idConteudosMedia")) ? "1" : "0");
                conteudos.add(linha);
            }
        }
        JsonObject r = json("successGetMediaContentAvailableByNumSocio", 1, "getMediaContentTypes", s.lista("tiposMedia"),
                "getMediaContentCategories", s.lista("categoriasConteudo"), "getMediaContent", conteudos);
        if (conteudos.isEmpty()) {
            r.addProperty("title", "Conteúdos");
            r.addProperty("message", "Ainda não existem conteúdos disponíveis.");
        }
        return r;
    }

    /** favoritoConteudo marks or unmarks a published content as the member's favourite. */
    private JsonObject favoritoConteudo(GymServer.Pedido p, boolean marcar, String chave) {
        String id = p.texto("fk_idConteudosMedia");
        if (s.procurar("conteudosMedia", "idConteudosMedia", id) == null) {
            return json(chave, 0, "message", "Este conteúdo já não está disponível.");
        }
        mudarFavorito("favoritosConteudos", "fk_idConteudosMedia", texto(p.socio, "numSocio"), id, marcar);
        return json(chave, 1, "message", marcar ? "Conteúdo adicionado aos favoritos." : "Conteúdo removido dos favoritos.");
    }
}
