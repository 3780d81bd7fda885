/*
 * Part of the stand-in for the gym's REST API (see GymServer): the meal plans and shopping lists (apiNutrition.php, apiNutritionMonthlyPlan.php).
 */
package gymapi;

import static gymapi.GymServer.array;
import static gymapi.GymServer.json;
import static gymapi.GymServer.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * NutricaoApi the member's meal plans (apiNutrition.php, apiNutritionMonthlyPlan.php): the last nutrition
 * evaluation, the weekly ("new") and monthly ("newest") plans, the legacy ("old") plan's products, the
 * shopping list worked out from the plan, and the macro-nutrients and nutrition facts of a food or recipe
 * of a meal, computed from the foods' values per 100 g. Only the token's member's plans are answered.
 */
final class NutricaoApi {

    /** Nutrients of the nutrition facts: field of por100, descricao, abreviatura, tag, nivel, unidade. */
    private static final String[][] NUTRIENTES = {
            {"calorias", "Energia", "Calorias", "cal", "0", "kcal"},
            {"proteinas", "Proteínas", "Proteína", "prot", "0", "g"},
            {"hidratos", "Hidratos de carbono", "Hidratos", "carb", "0", "g"},
            {"acucares", "dos quais açúcares", "Açúcares", "acu", "1", "g"},
            {"lipidos", "Lípidos", "Lípidos", "lip", "0", "g"},
            {"saturados", "dos quais saturados", "Saturados", "sat", "1", "g"},
            {"fibra", "Fibra", "Fibra", "fib", "0", "g"},
            {"sal", "Sal", "Sal", "sal", "0", "g"}};

    private final GymServer s;

    NutricaoApi(GymServer s) {
        this.s = s;
        s.privado("apiNutrition.php", "getLastFoodPlanEvaluation", this::getLastFoodPlanEvaluation);
        s.privado("apiNutrition.php", "getClientMealPlanMobile", this::getClientMealPlanMobile);
        s.privado("apiNutritionMonthlyPlan.php", "getMonthlyPlanMobile", this::getMonthlyPlanMobile);
        s.privado("apiNutrition.php", "getFoodShoppingListOfPlan", this::getFoodShoppingListOfPlan);
        s.privado("apiNutrition.php", "getShoppingListOfClientMealPlanMobile", this::getShoppingListOfClientMealPlanMobile);
        s.privado("apiNutrition.php", "getinformationsOfMealElement", p -> macros(p,
                refeicaoDoSocio(p, p.texto("idRefeicaoPlanoAlimentar")), "successGetInformationsOfMealElement", "getInformationsOfMealElement"));
        s.privado("apiNutrition.php", "getFoodMealInformationsElementNew", p -> macros(p,
                opcaoDoSocio(p, p.texto("idOpcoesRefeicoes")), "successGetFoodMealInformationsElementNew", "getFoodMealInformationsElementNew"));
        s.privado("apiNutrition.php", "getFoodMealInformationsElementMobile", this::getFoodMealInformationsElementMobile);
    }

    /** getLastFoodPlanEvaluation the member's latest plan of the kind their account uses (the "old" kind names its keys otherwise). */
    private JsonObject getLastFoodPlanEvaluation(GymServer.Pedido p) {
        String numSocio = texto(p.socio, "numSocio");
        String tipo = texto(p.socio, "typeOfNutritionPlan");
        JsonObject plano = null;
        for (JsonElement e : s.lista("planosAlimentares")) {
            JsonObject pl = e.getAsJsonObject();
            if (numSocio.equals(texto(pl, "numSocio")) && tipo.equals(texto(pl, "tipo"))
                    && (plano == null || texto(pl, "dataRegisto").compareTo(texto(plano, "dataRegisto")) > 0)) {
                plano = pl;
            }
        }
        if (plano == null) {
            return json("successGetLastFoodPlanEvaluation", 0, "typeOfFoodPlan", tipo, "getLastFoodPlanEvaluation", new JsonArray());
        }
        JsonObject func = s.procurar("funcionarios", "numFuncionario", texto(plano, "numFuncionario"));
        String cargo = "";
        for (JsonElement e : p.socio.getAsJsonArray("responsaveis")) {
            if (texto(func, "numFuncionario").equals(texto(e.getAsJsonObject(), "numFuncionario"))) {
                cargo = texto(e.getAsJsonObject(), "areaResponsabilidade");
            }
        }
        JsonObject linha = tipo.equals("old")
                ? json("data_registo", plano.get("dataRegisto"), "id", plano.get("id"), "titulo", plano.get("descricao"),
                        "nickname", func.get("nickname"), "descricao", cargo, "observacoes", plano.get("observacoes"))
                : json("dateRegisto", plano.get("dataRegisto"), "id", plano.get("id"), "descricao", plano.get("descricao"),
                        "nickname", func.get("nickname"), "cargo", cargo, "observacoes", plano.get("observacoes"));
        return json("successGetLastFoodPlanEvaluation", 1, "typeOfFoodPlan", tipo, "getLastFoodPlanEvaluation", array(linha));
    }

    /** getClientMealPlanMobile the meals of a weekly plan, by week day, with each food's and recipe's calories. */
    private JsonObject getClientMealPlanMobile(GymServer.Pedido p) {
        JsonObject plano = planoDoSocio(p, p.texto("idPlanoAlimentar"));
        if (plano == null) {
            return json("successGetClientMealPlanMobile", 0);
        }
        List<JsonObject> refeicoes = new ArrayList<>();
        for (JsonElement e : s.lista("refeicoesPlanoAlimentar")) {
            if (texto(plano, "id").equals(texto(e.getAsJsonObject(), "fk_idPlanoAlimentar"))) {
                refeicoes.add(e.getAsJsonObject());
            }
        }
        refeicoes.sort(Comparator.comparing((JsonObject r) -> r.get("diaSemana").getAsInt())
                .thenComparing(r -> r.get("idRefeicoesPlanoAlimentar").getAsInt()));
        JsonArray linhas = new JsonArray();
        for (JsonObject r : refeicoes) {
            JsonObject linha = json("nomeRefeicao", r.get("nomeRefeicao"), "diaSemana", r.get("diaSemana"),
                    "idRefeicoesPlanoAlimentar", r.get("idRefeicoesPlanoAlimentar"));
            itens(r, linha, "abreviatura");
            linhas.add(linha);
        }
        return json("successGetClientMealPlanMobile", 1, "getClientMealPlanMobile", linhas);
    }

    /** getMonthlyPlanMobile a monthly plan: its option types, their meals in order and each meal's options. */
    private JsonObject getMonthlyPlanMobile(GymServer.Pedido p) {
        JsonObject plano = planoDoSocio(p, p.texto("idPlanoAlimentar"));
        if (plano == null) {
            return json("successGetMonthlyPlanMobile", 0);
        }
        JsonArray tipos = new JsonArray();
        for (JsonObject t : linhas("tiposOpcaoPlano", "fk_idPlanoAlimentar", texto(plano, "id"))) {
            List<JsonObject> refeicoes = linhas("refeicoesPlanoMensal", "fk_idTipoOpcao", texto(t, "idTipoOpcao"));
            refeicoes.sort(Comparator.comparing(r -> r.get("ordem").getAsInt()));
            JsonArray refeicao = new JsonArray();
            for (JsonObject r : refeicoes) {
                JsonArray opcoes = new JsonArray();
                for (JsonObject o : linhas("opcoesRefeicoes", "fk_idRefeicao", texto(r, "idRefeicao"))) {
                    JsonObject opcao = json("idOpcoesRefeicoes", o.get("idOpcoesRefeicoes"), "nomeOpcao", o.get("nomeOpcao"),
                            "observacoes", o.get("observacoes"));
                    itens(o, opcao, "unidadesAbreviatura");
                    opcoes.add(opcao);
                }
                refeicao.add(json("nomeRefeicao", r.get("nomeRefeicao"), "horaInicio", r.get("horaInicio"), "horaFim", r.get("horaFim"),
                        "ordem", r.get("ordem"), "opcoes", opcoes));
            }
            tipos.add(json("idTipoOpcao", t.get("idTipoOpcao"), "descricao", t.get("descricao"), "refeicao", refeicao));
        }
        return json("successGetMonthlyPlanMobile", 1, "getPlanMeal", tipos);
    }

    /** getFoodShoppingListOfPlan the products the nutritionist listed for a legacy plan. */
    private JsonObject getFoodShoppingListOfPlan(GymServer.Pedido p) {
        JsonObject plano = planoDoSocio(p, p.texto("fk_idPlanoAlimentarSuplementacao"));
        JsonArray produtos = new JsonArray();
        if (plano != null) {
            for (JsonObject pr : linhas("produtosPlanoAlimentar", "fk_idPlanoAlimentarSuplementacao", texto(plano, "id"))) {
                produtos.add(json("produto", pr.get("produto"), "quantidade", pr.get("quantidade"), "local", pr.get("local")));
            }
        }
        return json("successGetFoodShoppingListOfPlan", plano == null ? 0 : 1, "getFoodShoppingListOfPlan", produtos);
    }

    /**
     * getShoppingListOfClientMealPlanMobile the groceries of a plan: every food of its meals and options, with
     * the recipes' ingredients for the doses eaten, summed per food and ordered by where to buy it.
     */
    private JsonObject getShoppingListOfClientMealPlanMobile(GymServer.Pedido p) {
        JsonObject plano = planoDoSocio(p, p.texto("idPlanoAlimentar"));
        if (plano == null) {
            return json("successGetShoppingListOfClientMealPlanMobile", 0);
        }
        String id = texto(plano, "id");
        List<JsonObject> refeicoes = linhas("refeicoesPlanoAlimentar", "fk_idPlanoAlimentar", id);
        for (JsonObject t : linhas("tiposOpcaoPlano", "fk_idPlanoAlimentar", id)) {
            for (JsonObject r : linhas("refeicoesPlanoMensal", "fk_idTipoOpcao", texto(t, "idTipoOpcao"))) {
                refeicoes.addAll(linhas("opcoesRefeicoes", "fk_idRefeicao", texto(r, "idRefeicao")));
            }
        }
        Map<JsonObject, Double> quantidades = new LinkedHashMap<>();
        for (JsonObject r : refeicoes) {
            for (JsonElement e : r.getAsJsonArray("alimentos")) {
                quantidades.merge(alimento(texto(e.getAsJsonObject(), "fk_idAlimentos")), e.getAsJsonObject().get("quantidade").getAsDouble(), Double::sum);
            }
            for (JsonElement e : r.getAsJsonArray("receitas")) {
                comidos(e.getAsJsonObject(), (a, q) -> quantidades.merge(a, q, Double::sum));
            }
        }
        List<JsonObject> alimentos = new ArrayList<>(quantidades.keySet());
        alimentos.sort(Comparator.comparing((JsonObject a) -> texto(a, "local")).thenComparing(a -> texto(a, "nome")));
        JsonArray lista = new JsonArray();
        for (JsonObject a : alimentos) {
            lista.add(json("nome", a.get("nome"), "local", a.get("local"), "quantidade", numero(quantidades.get(a)), "abreviatura", a.get("unidade")));
        }
        return json("successGetShoppingListOfClientMealPlanMobile", 1, "getShoppingListOfClientMealPlanMobile", lista);
    }

    /**
     * macros the macro-nutrients of a food of a meal (or option) for its quantity, or of each ingredient of a
     * recipe for the doses eaten; 0 when the meal is not the member's or does not hold that food or recipe.
     */
    private JsonObject macros(GymServer.Pedido p, JsonObject refeicao, String sucesso, String chave) {
        JsonObject item = refeicao == null ? null : item(p, refeicao);
        if (item == null) {
            return json(sucesso, 0);
        }
        JsonArray linhas = new JsonArray();
        if (item.has("fk_idAlimentos")) {
            linhas.add(macrosDe(alimento(texto(item, "fk_idAlimentos")), item.get("quantidade").getAsDouble()));
        } else {
            comidos(item, (a, q) -> linhas.add(macrosDe(a, q)));
        }
        return json(sucesso, 1, chave, linhas);
    }

    private JsonObject macrosDe(JsonObject a, double quantidade) {
        double gramas = quantidade * a.get("gramasPorUnidade").getAsDouble();
        return json("nome", a.get("nome"), "quantidade", numero(quantidade), "abreviaturaReceita", a.get("unidade"), "abreviatura", "g",
                "calorias", numero(valor(a, "calorias", gramas)), "macroProteinas", numero(valor(a, "proteinas", gramas)),
                "macroHC", numero(valor(a, "hidratos", gramas)), "macroLipidos", numero(valor(a, "lipidos", gramas)));
    }

    /**
     * getFoodMealInformationsElementMobile the nutrition facts of a food of an option (per 100 g, in total and per
     * portion), or of a recipe: its ingredients, the recipe's facts, preparation, times and doses.
     */
    private JsonObject getFoodMealInformationsElementMobile(GymServer.Pedido p) {
        JsonObject opcao = opcaoDoSocio(p, p.texto("idOpcoesRefeicoes"));
        JsonObject item = opcao == null ? null : item(p, opcao);
        if (item == null) {
            return json("successGetFoodMealInformationsElementMobile", 0,
                    "message", "Este alimento não faz parte do seu plano alimentar.");
        }
        if (item.has("fk_idAlimentos")) {
            return json("successGetFoodMealInformationsElementMobile", 1, "getFoodMealInformations",
                    array(ingrediente(alimento(texto(item, "fk_idAlimentos")), item.get("quantidade").getAsDouble(), 1)));
        }
        JsonObject rec = s.procurar("receitas", "idReceitas", texto(item, "fk_idReceitas"));
        double fator = item.get("doses").getAsDouble() / rec.get("doseTotal").getAsDouble();
        JsonArray ingredientes = new JsonArray();
        List<JsonObject> alimentos = new ArrayList<>();
        List<Double> gramas = new ArrayList<>();
        for (JsonElement e : rec.getAsJsonArray("ingredientes")) {
            JsonObject a = alimento(texto(e.getAsJsonObject(), "fk_idAlimentos"));
            double quantidade = e.getAsJsonObject().get("quantidade").getAsDouble();
            ingredientes.add(ingrediente(a, quantidade, fator));
            alimentos.add(a);
            gramas.add(quantidade * a.get("gramasPorUnidade").getAsDouble());
        }
        double total = gramas.stream().mapToDouble(Double::doubleValue).sum();
        return json("successGetFoodMealInformationsElementMobile", 1, "getFoodMealInformations", ingredientes,
                "getRecipeNutritionInformation", factos(alimentos, gramas, fator),
                "preparacao", rec.get("preparacao"), "tempoPreparacao", rec.get("tempoPreparacao"), "tempoCozedura", rec.get("tempoCozedura"),
                "doseTotal", rec.get("doseTotal"), "nDosescomer", item.get("doses"), "quantidadeTotalReceita", numero(total),
                "observacoesDose", rec.get("observacoesDose"), "imagemExiste", rec.get("imagemExiste"), "idImagem", rec.get("idImagem"));
    }

    /** ingrediente a food with its quantity and facts; the portion is the share fator of the quantity. */
    private JsonObject ingrediente(JsonObject a, double quantidade, double fator) {
        double gramas = quantidade * a.get("gramasPorUnidade").getAsDouble();
        return json("fk_idAlimentos", a.get("idAlimentos"), "nome", a.get("nome"), "quantidade", numero(quantidade),
                "quantidadeNaUnidade", numero(gramas), "abreviaturaReceita", a.get("unidade"),
                "nutritionInformation", factos(List.of(a), List.of(gramas), fator));
    }

    /** factos the nutrition facts of these foods in these grams: per 100 g of the whole, the whole, and the share fator of it. */
    private JsonArray factos(List<JsonObject> alimentos, List<Double> gramas, double fator) {
        double totalGramas = gramas.stream().mapToDouble(Double::doubleValue).sum();
        JsonArray factos = new JsonArray();
        for (String[] n : NUTRIENTES) {
            double total = 0;
            for (int i = 0; i < alimentos.size(); i++) {
                total += valor(alimentos.get(i), n[0], gramas.get(i));
            }
            factos.add(json("descricao", n[1], "abreviatura", n[2], "tag", n[3], "nivel", Integer.parseInt(n[4]), "unidade", n[5],
                    "valorPor100", numero(total * 100 / totalGramas), "valorTotal", numero(total), "valorPorcao", numero(total * fator)));
        }
        return factos;
    }

    /**
     * itens puts into a meal's (or option's) answer its foods (name, quantity, unit under campoUnidade and
     * whole calories), its recipes (name and whole calories of the doses eaten) and its supplements.
     */
    private void itens(JsonObject refeicao, JsonObject linha, String campoUnidade) {
        JsonArray alimentos = new JsonArray();
        for (JsonElement e : refeicao.getAsJsonArray("alimentos")) {
            JsonObject a = alimento(texto(e.getAsJsonObject(), "fk_idAlimentos"));
            double quantidade = e.getAsJsonObject().get("quantidade").getAsDouble();
            double calorias = valor(a, "calorias", quantidade * a.get("gramasPorUnidade").getAsDouble());
            alimentos.add(json("fk_idAlimentos", a.get("idAlimentos"), "nome", a.get("nome"), "quantidade", numero(quantidade),
                    campoUnidade, a.get("unidade"), "calorias", Math.round(calorias)));
        }
        JsonArray receitas = new JsonArray();
        for (JsonElement e : refeicao.getAsJsonArray("receitas")) {
            JsonObject rec = s.procurar("receitas", "idReceitas", texto(e.getAsJsonObject(), "fk_idReceitas"));
            double[] calorias = {0};
            comidos(e.getAsJsonObject(), (a, q) -> calorias[0] += valor(a, "calorias", q * a.get("gramasPorUnidade").getAsDouble()));
            receitas.add(json("fk_idReceitas", rec.get("idReceitas"), "nome", rec.get("nome"), "sumCalorias", Math.round(calorias[0])));
        }
        linha.add("alimentos", alimentos);
        linha.add("receitas", receitas);
        linha.add("suplementos", refeicao.getAsJsonArray("suplementos"));
    }

    /** comidos gives each ingredient of a recipe as a meal holds it, in the quantity eaten for the meal's doses. */
    private void comidos(JsonObject itemReceita, BiConsumer<JsonObject, Double> ingrediente) {
        JsonObject rec = s.procurar("receitas", "idReceitas", texto(itemReceita, "fk_idReceitas"));
        double fator = itemReceita.get("doses").getAsDouble() / rec.get("doseTotal").getAsDouble();
        for (JsonElement i : rec.getAsJsonArray("ingredientes")) {
            ingrediente.accept(alimento(texto(i.getAsJsonObject(), "fk_idAlimentos")), i.getAsJsonObject().get("quantidade").getAsDouble() * fator);
        }
    }

    /** item the food (fk_idAlimento) or recipe (fk_idReceitas) asked for, as the meal holds it, or null. */
    private JsonObject item(GymServer.Pedido p, JsonObject refeicao) {
        boolean receita = p.texto("fk_idReceitas") != null;
        String id = receita ? p.texto("fk_idReceitas") : p.texto("fk_idAlimento");
        for (JsonElement e : refeicao.getAsJsonArray(receita ? "receitas" : "alimentos")) {
            if (texto(e.getAsJsonObject(), receita ? "fk_idReceitas" : "fk_idAlimentos").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** planoDoSocio the plan with this id if it is the token's member's, or null. */
    private JsonObject planoDoSocio(GymServer.Pedido p, String id) {
        return s.doSocio(p, "planosAlimentares", "id", id);
    }

    /** refeicaoDoSocio a meal of a weekly plan of the token's member, or null. */
    private JsonObject refeicaoDoSocio(GymServer.Pedido p, String id) {
        JsonObject r = s.procurar("refeicoesPlanoAlimentar", "idRefeicoesPlanoAlimentar", id);
        return r != null && planoDoSocio(p, texto(r, "fk_idPlanoAlimentar")) != null ? r : null;
    }

    /** opcaoDoSocio an option of a meal of a monthly plan of the token's member, or null. */
    private JsonObject opcaoDoSocio(GymServer.Pedido p, String id) {
        JsonObject o = s.procurar("opcoesRefeicoes", "idOpcoesRefeicoes", id);
        JsonObject r = o == null ? null : s.procurar("refeicoesPlanoMensal", "idRefeicao", texto(o, "fk_idRefeicao"));
        JsonObject t = r == null ? null : s.procurar("tiposOpcaoPlano", "idTipoOpcao", texto(r, "fk_idTipoOpcao"));
        return t != null && planoDoSocio(p, texto(t, "fk_idPlanoAlimentar")) != null ? o : null;
    }

    private JsonObject alimento(String id) {
        return s.procurar("alimentos", "idAlimentos", id);
    }

    /** linhas the rows of a list whose field has the value, in the list's order. */
    private List<JsonObject> linhas(String lista, String campo, String valor) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : s.lista(lista)) {
            if (valor.equals(texto(e.getAsJsonObject(), campo))) {
                r.add(e.getAsJsonObject());
            }
        }
        return r;
    }

    /** valor a nutrient of a food in these grams. */
    private static double valor(JsonObject alimento, String nutriente, double gramas) {
        return alimento.getAsJsonObject("por100").get(nutriente).getAsDouble() * gramas / 100;
    }

    /** numero a value as the app shows it: at most one decimal place. */
    private static String numero(double v) {
        return BigDecimal.valueOf(v).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
