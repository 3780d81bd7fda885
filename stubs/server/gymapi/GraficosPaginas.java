/*
 * Part of the stand-in for the gym's server (see GymServer): the chart pages that the app shows in web views
 * (Charts/evolucaoExercicio.php, charts/lineChart/..., charts/barChart/..., charts/nutrition/..., charts/pieChart/...)
 * and the gym's own pages named in the seed's menu (paginas/...), in plain HTML without a chart library.
 */
package gymapi;

import static gymapi.GymServer.DATA_HORA;
import static gymapi.GymServer.Resposta.naoEncontrado;
import static gymapi.GymServer.Resposta.recusado;
import static gymapi.GymServer.esc;
import static gymapi.GymServer.texto;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/**
 * GraficosPaginas each chart as a table of the values the chart draws, worked out from the stand-in's data for the
 * parameters sent and for the member of the Bearer token (a page without a valid token is refused with HTTP 401),
 * and the gym's pages of the menu rows with their own link (public, as the app opens them without a token).
 */
final class GraficosPaginas {

    /** DIAS the week days as the plans number them (diaSemana 0 = Monday). */
    private static final String[] DIAS = {"Segunda", "Terça", "Quarta", "Quinta", "Sexta", "Sábado", "Domingo"};

    /** MACROS the energy and macro-nutrients of the food plan charts: field of por100 and column title. */
    private static final String[][] MACROS = {{"calorias", "Energia (kcal)"}, {"proteinas", "Proteínas (g)"},
            {"lipidos", "Lípidos (g)"}, {"hidratos", "Hidratos de carbono (g)"}};

    private final GymServer s;

    GraficosPaginas(GymServer s) {
        this.s = s;
        s.pagina("Charts/evolucaoExercicio.php", p -> comSocio(p, this::evolucaoExercicio));
        s.pagina("charts/lineChart/indexGeralMobile.php", p -> comSocio(p, this::geralPlano));
        s.pagina("charts/barChart/indexComposicaoCorporalMobile.php", p -> comSocio(p, this::comparacaoAvaliacoes));
        s.pagina("charts/barChart/indexPerimetrosMobile.php", p -> comSocio(p, this::comparacaoAvaliacoes));
        s.pagina("charts/lineChart/indexGoalRealValueMobileNew.php", p -> comSocio(p, this::metaValorReal));
        s.pagina("charts/nutrition/indexWeekFoodPlanMobile.php", p -> comSocio(p, this::planoSemana));
        s.pagina("charts/nutrition/indexWeekFoodPlanByDayMobile.php", p -> comSocio(p, this::planoDia));
        s.pagina("charts/pieChart/indexMacroNutrientesMobile.php", p -> comSocio(p, this::macroNutrientes));
        s.pagina("paginas/", this::paginaGinasio);
    }

    /** Pedido a chart request with the member of its token. */
    private record Pedido(GymServer.PedidoPagina p, JsonObject socio) {
        String texto(String nome) {
            return p.texto(nome);
        }

        String numSocio() {
            return GymServer.texto(socio, "numSocio");
        }
    }

    /** comSocio serves a chart for the member of the Bearer token, or refuses it with HTTP 401. */
    private GymServer.Resposta comSocio(GymServer.PedidoPagina p, Function<Pedido, GymServer.Resposta> grafico) {
        JsonObject socio = s.socioDoToken(p.autorizacao());
        return socio == null ? recusado() : grafico.apply(new Pedido(p, socio));
    }

    /** evolucaoExercicio the member's values of one evolution (id) of an exercise (idExe) in the last interval days. */
    private GymServer.Resposta evolucaoExercicio(Pedido p) {
        LocalDateTime desde = LocalDateTime.now().minusDays(Long.parseLong(p.texto("interval")));
        List<String[]> linhas = new ArrayList<>();
        for (JsonObject r : linhas("evolucoesTreino", "numSocio", p.numSocio())) {
            if (texto(r, "idExercicio").equals(p.texto("idExe")) && texto(r, "fk_idRelacaoEvolucaoGruposTreino").equals(p.texto("id"))
                    && !LocalDateTime.parse(texto(r, "data"), DATA_HORA).isBefore(desde)) {
                linhas.add(new String[]{texto(r, "data"), texto(r, "registo")});
            }
        }
        linhas.sort(Comparator.comparing(l -> l[0]));
        return ok(p.texto("desc") + " — últimos " + p.texto("interval") + " dias",
                tabela(new String[]{"Data", p.texto("desc") + " (" + p.texto("unidade") + ")"}, linhas));
    }

    /** geralPlano every value recorded in one of the member's training plans (trainer's, own or challenge), by date. */
    private GymServer.Resposta geralPlano(Pedido p) {
        JsonObject plano = s.treino.planoDoSocio(new GymServer.Pedido(p.p().params(), p.socio()), p.texto("id_planoTreino"));
        if (plano == null) {
            return naoEncontrado("Plano de treino não encontrado");
        }
        List<String[]> linhas = new ArrayList<>();
        for (JsonObject r : linhas("evolucoesTreino", "numSocio", p.numSocio())) {
            if (texto(r, "id_planoTreino").equals(texto(plano, "id_planoTreino"))) {
                JsonObject tipo = s.procurar("tiposEvolucao", "idRelacaoEvolucaoGruposTreino", texto(r, "fk_idRelacaoEvolucaoGruposTreino"));
                String exercicio = texto(r, "idExercicio");
                for (JsonElement e : plano.getAsJsonArray("exercicios")) {
                    if (texto(e.getAsJsonObject(), "id").equals(texto(r, "idExercicio"))) {
                        exercicio = texto(e.getAsJsonObject(), "nome");
                    }
                }
                linhas.add(new String[]{texto(r, "data"), exercicio, texto(tipo, "descricao"), texto(r, "registo") + " " + texto(tipo, "abreviatura")});
            }
        }
        linhas.sort(Comparator.comparing(l -> l[0]));
        return ok("Evolução do plano " + texto(plano, "objetivo"), tabela(new String[]{"Data", "Exercício", "Evolução", "Valor"}, linhas));
    }

    /** comparacaoAvaliacoes the values of a group's variables in two of the member's physical evaluations. */
    private GymServer.Resposta comparacaoAvaliacoes(Pedido p) {
        JsonObject a1 = avaliacao(p, p.texto("idAvaliacaoFisica1"));
        JsonObject a2 = avaliacao(p, p.texto("idAvaliacaoFisica2"));
        JsonObject grupo = s.procurar("gruposAvaliacaoFisica", "idGrupoAvaliacaoFisica", p.texto("fk_idGrupoAvaliacaoFisica"));
        if (a1 == null || a2 == null || grupo == null) {
            return naoEncontrado("Avaliação física não encontrada");
        }
        List<String[]> linhas = new ArrayList<>();
        for (JsonElement e : s.lista("variaveisAvaliacaoFisica")) {
            JsonObject v = e.getAsJsonObject();
            if (texto(grupo, "idGrupoAvaliacaoFisica").equals(texto(v, "fk_idGrupoAvaliacaoFisica"))) {
                linhas.add(new String[]{texto(v, "descricao") + " (" + texto(v, "abreviatura") + ")", resposta(a1, v), resposta(a2, v)});
            }
        }
        return ok(texto(grupo, "descricao"), tabela(new String[]{"Variável", texto(a1, "dataRegisto").substring(0, 10),
                texto(a2, "dataRegisto").substring(0, 10)}, linhas));
    }

    private JsonObject avaliacao(Pedido p, String id) {
        return linhas("avaliacoesFisicas", "numSocio", p.numSocio()).stream()
                .filter(a -> texto(a, "idAvaliacaoFisica").equals(id)).findFirst().orElse(null);
    }

    /** resposta the value of a variable measured in an evaluation, or "-". */
    private String resposta(JsonObject avaliacao, JsonObject variavel) {
        for (JsonElement e : s.lista("respostasAvaliacaoFisica")) {
            JsonObject r = e.getAsJsonObject();
            if (texto(avaliacao, "idAvaliacaoFisica").equals(texto(r, "fk_idAvaliacaoFisica"))
                    && texto(variavel, "idVariaveisAvaliacaoFisica").equals(texto(r, "fk_idVariaveisAvaliacaoFisica"))) {
                return texto(r, "resposta");
            }
        }
        return "-";
    }

    /** metaValorReal the member's values of a goal's variable between two dates, with the goal's current targets. */
    private GymServer.Resposta metaValorReal(Pedido p) {
        JsonObject meta = s.procurar("metas", "idMetas", p.texto("fk_idMetas"));
        if (meta == null) {
            return naoEncontrado("Meta não encontrada");
        }
        LocalDate inicio = LocalDate.parse(p.texto("dataInicio"));
        LocalDate limite = LocalDate.parse(p.texto("dataLimite"));
        List<String[]> linhas = new ArrayList<>();
        for (JsonObject r : linhas("respostasAvaliacaoFisica", "numSocio", p.numSocio())) {
            LocalDate dia = LocalDate.parse(texto(r, "dataRegisto").substring(0, 10));
            if (texto(r, "fk_idVariaveisAvaliacaoFisica").equals(texto(meta, "fk_idVariaveisAvaliacaoFisica"))
                    && !dia.isBefore(inicio) && !dia.isAfter(limite)) {
                linhas.add(new String[]{texto(r, "dataRegisto"), texto(r, "resposta")});
            }
        }
        linhas.sort(Comparator.comparing(l -> l[0]));
        StringBuilder alvos = new StringBuilder();
        String[] tipos = {"", "Meta do professor", "Meta própria"};
        for (int tipo = 1; tipo <= 2; tipo++) {
            JsonObject atual = null;
            for (JsonObject m : linhas("metasClientes", "numSocio", p.numSocio())) {
                if (texto(m, "fk_idMetas").equals(texto(meta, "idMetas")) && m.get("fk_idTipoMetas").getAsInt() == tipo
                        && !"5".equals(texto(m, "fk_idStatusMetas"))) {
                    atual = m;
                }
            }
            if (atual != null) {
                alvos.append("<p>").append(tipos[tipo]).append(": ").append(esc(texto(atual, "valorMeta"))).append(' ')
                        .append(esc(texto(meta, "abreviatura"))).append("</p>");
            }
        }
        return ok(texto(meta, "nomeMeta"), alvos + tabela(new String[]{"Data", texto(meta, "nomeMeta") + " (" + texto(meta, "abreviatura") + ")"}, linhas));
    }

    /** planoSemana the energy and macro-nutrients of each week day of one of the member's food plans. */
    private GymServer.Resposta planoSemana(Pedido p) {
        JsonObject plano = planoAlimentar(p);
        if (plano == null) {
            return naoEncontrado("Plano alimentar não encontrado");
        }
        List<String[]> linhas = new ArrayList<>();
        for (int dia = 0; dia < DIAS.length; dia++) {
            double[] total = new double[MACROS.length];
            for (JsonObject r : refeicoes(plano, dia)) {
                double[] m = macros(r);
                for (int i = 0; i < total.length; i++) {
                    total[i] += m[i];
                }
            }
            linhas.add(linha(DIAS[dia], total));
        }
        return ok(texto(plano, "descricao"), tabela(cabecalho("Dia"), linhas));
    }

    /** planoDia the energy and macro-nutrients of each meal of one week day (dia_semana) of one of the member's food plans. */
    private GymServer.Resposta planoDia(Pedido p) {
        JsonObject plano = planoAlimentar(p);
        int dia = Integer.parseInt(p.texto("dia_semana"));
        if (plano == null || dia < 0 || dia >= DIAS.length) {
            return naoEncontrado("Plano alimentar não encontrado");
        }
        List<String[]> linhas = new ArrayList<>();
        for (JsonObject r : refeicoes(plano, dia)) {
            linhas.add(linha(texto(r, "nomeRefeicao"), macros(r)));
        }
        return ok(texto(plano, "descricao") + " — " + DIAS[dia], tabela(cabecalho("Refeição"), linhas));
    }

    private JsonObject planoAlimentar(Pedido p) {
        return linhas("planosAlimentares", "numSocio", p.numSocio()).stream()
                .filter(pl -> texto(pl, "id").equals(p.texto("fk_idPlanoAlimentarSuplementacao"))).findFirst().orElse(null);
    }

    /** refeicoes the meals of a plan on a week day, in the plan's order. */
    private List<JsonObject> refeicoes(JsonObject plano, int dia) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : s.lista("refeicoesPlanoAlimentar")) {
            JsonObject refeicao = e.getAsJsonObject();
            if (texto(plano, "id").equals(texto(refeicao, "fk_idPlanoAlimentar")) && refeicao.get("diaSemana").getAsInt() == dia) {
                r.add(refeicao);
            }
        }
        r.sort(Comparator.comparing(refeicao -> refeicao.get("idRefeicoesPlanoAlimentar").getAsInt()));
        return r;
    }

    /** macros the energy and macro-nutrients (MACROS) of a meal: its foods and the doses eaten of its recipes. */
    private double[] macros(JsonObject refeicao) {
        double[] total = new double[MACROS.length];
        for (JsonElement e : refeicao.getAsJsonArray("alimentos")) {
            somar(total, e.getAsJsonObject().get("fk_idAlimentos"), e.getAsJsonObject().get("quantidade").getAsDouble());
        }
        for (JsonElement e : refeicao.getAsJsonArray("receitas")) {
            JsonObject rec = s.procurar("receitas", "idReceitas", texto(e.getAsJsonObject(), "fk_idReceitas"));
            double fator = e.getAsJsonObject().get("doses").getAsDouble() / rec.get("doseTotal").getAsDouble();
            for (JsonElement i : rec.getAsJsonArray("ingredientes")) {
                somar(total, i.getAsJsonObject().get("fk_idAlimentos"), i.getAsJsonObject().get("quantidade").getAsDouble() * fator);
            }
        }
        return total;
    }

    /** somar adds to the totals a food in a quantity of its unit. */
    private void somar(double[] total, JsonElement idAlimento, double quantidade) {
        JsonObject a = s.procurar("alimentos", "idAlimentos", idAlimento.getAsString());
        double gramas = quantidade * a.get("gramasPorUnidade").getAsDouble();
        for (int i = 0; i < total.length; i++) {
            total[i] += a.getAsJsonObject("por100").get(MACROS[i][0]).getAsDouble() * gramas / 100;
        }
    }

    private static String[] cabecalho(String primeira) {
        String[] c = new String[MACROS.length + 1];
        c[0] = primeira;
        for (int i = 0; i < MACROS.length; i++) {
            c[i + 1] = MACROS[i][1];
        }
        return c;
    }

    private static String[] linha(String primeira, double[] valores) {
        String[] l = new String[valores.length + 1];
        l[0] = primeira;
        for (int i = 0; i < valores.length; i++) {
            l[i + 1] = numero(valores[i]);
        }
        return l;
    }

    /** macroNutrientes the share of proteins, lipids and carbohydrates (values=P,L,HC in grams) of a meal. */
    private GymServer.Resposta macroNutrientes(Pedido p) {
        String[] nomes = {"Proteínas", "Lípidos", "Hidratos de carbono"};
        String[] valores = p.texto("values").split(",");
        double soma = 0;
        for (String v : valores) {
            soma += Double.parseDouble(v);
        }
        List<String[]> linhas = new ArrayList<>();
        for (int i = 0; i < nomes.length; i++) {
            double g = Double.parseDouble(valores[i]);
            linhas.add(new String[]{nomes[i], numero(g), numero(soma == 0 ? 0 : g * 100 / soma)});
        }
        return ok("Macronutrientes", tabela(new String[]{"Macronutriente", "Gramas", "%"}, linhas));
    }

    /** paginaGinasio one of the gym's own pages (ginasio.paginas of the seed): its title and its table. */
    private GymServer.Resposta paginaGinasio(GymServer.PedidoPagina p) {
        for (JsonElement e : s.ginasio().getAsJsonArray("paginas")) {
            JsonObject pg = e.getAsJsonObject();
            if (texto(pg, "pagina").equals(p.resto())) {
                List<String[]> linhas = new ArrayList<>();
                for (JsonElement l : pg.getAsJsonArray("linhas")) {
                    linhas.add(new String[]{texto(l.getAsJsonObject(), "dias"), texto(l.getAsJsonObject(), "horas")});
                }
                return ok(texto(pg, "titulo"), tabela(new String[]{"Dias", "Horas"}, linhas));
            }
        }
        return naoEncontrado("Página não encontrada");
    }

    /** linhas the rows of a list whose field has the value (compared as text). */
    private List<JsonObject> linhas(String lista, String campo, String valor) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : s.lista(lista)) {
            if (valor != null && valor.equals(texto(e.getAsJsonObject(), campo))) {
                r.add(e.getAsJsonObject());
            }
        }
        return r;
    }

    private static GymServer.Resposta ok(String titulo, String corpo) {
        return GymServer.Resposta.pagina(200, titulo, corpo);
    }

    /** tabela an HTML table with a header row; "Sem registos." when there are no rows. */
    private static String tabela(String[] cabecalho, List<String[]> linhas) {
        if (linhas.isEmpty()) {
            return "<p>Sem registos.</p>";
        }
        StringBuilder t = new StringBuilder("<table border=\"1\"><tr>");
        for (String c : cabecalho) {
            t.append("<th>").append(esc(c)).append("</th>");
        }
        t.append("</tr>");
        for (String[] l : linhas) {
            t.append("<tr>");
            for (String c : l) {
                t.append("<td>").append(esc(c)).append("</td>");
            }
            t.append("</tr>");
        }
        return t.append("</table>").toString();
    }

    /** numero a value with at most one decimal place. */
    private static String numero(double v) {
        return BigDecimal.valueOf(v).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
