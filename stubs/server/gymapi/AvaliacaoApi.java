/*
 * Part of the stand-in for the gym's REST API (see GymServer): the physical evaluation and goals (apiPhysicalEvaluation.php, apiGoals.php, getLastPhysicConditionEvaluation).
 */
package gymapi;

import static gymapi.GymServer.DATA_HORA;
import static gymapi.GymServer.json;
import static gymapi.GymServer.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * AvaliacaoApi physical evaluations and goals: the member's evaluations and chart groups, the values of each
 * variable (measured by the trainer or registered by the member), and the goals set by the trainer or by the
 * member, with their state worked out from their dates (apiPhysicalEvaluation.php, apiGoals.php and
 * apiUsers.php?method=getLastPhysicConditionEvaluation).
 */
final class AvaliacaoApi {

    private static final DateTimeFormatter DATA_ECRA = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /** Goal types (fk_idTipoMetas) and states (fk_idStatusMetas) the app tells apart. */
    private static final int META_PROFESSOR = 1;
    private static final int META_PROPRIA = 2;
    private static final int ATINGIDA = 1;
    private static final int NAO_ATINGIDA = 2;
    private static final int EM_CURSO = 3;
    private static final int POR_INICIAR = 4;
    private static final int CANCELADA = 5;
    private static final int SEM_LIMITE = 5;

    private final GymServer s;

    AvaliacaoApi(GymServer s) {
        this.s = s;
        s.privado("apiPhysicalEvaluation.php", "getPhysicalEvaluationsTypesAndDatesOfClientMobile", this::tiposEDatas);
        s.privado("apiUsers.php", "getLastPhysicConditionEvaluation", this::ultimaAvaliacao);
        s.privado("apiPhysicalEvaluation.php", "getPhysicalEvaluationFieldForClient", this::variaveis);
        s.privado("apiPhysicalEvaluation.php", "getHistoryOfPhysicalVariavelForClient", this::historicoVariavel);
        s.privado("apiPhysicalEvaluation.php", "addOrUpdatePhysicalEvaluationRegisterByClient", this::guardarRegisto);
        s.privado("apiGoals.php", "getClientPhysicalEvaluationGoalsMobile", this::metasAvaliacao);
        s.privado("apiGoals.php", "getClientGoalsOfClientAndProfMobile", this::metasAtuais);
        s.privado("apiGoals.php", "getHistoryGoalsOfModuleMobile", this::historicoMetas);
        s.privado("apiGoals.php", "getGoalsConfigurations", this::configuracoes);
        s.privado("apiGoals.php", "createClientGoalByClient", this::criarMeta);
        s.privado("apiGoals.php", "updateClientGoalByClient", this::alterarMeta);
    }

    /** doSocio the rows of a list that belong to the member of the request. */
    private List<JsonObject> doSocio(String lista, GymServer.Pedido p) {
        List<JsonObject> linhas = new ArrayList<>();
        for (JsonElement e : s.lista(lista)) {
            if (texto(p.socio, "numSocio").equals(texto(e.getAsJsonObject(), "numSocio"))) {
                linhas.add(e.getAsJsonObject());
            }
        }
        return linhas;
    }

    /** avaliacoes the member's physical evaluations, newest first. */
    private List<JsonObject> avaliacoes(GymServer.Pedido p) {
        List<JsonObject> linhas = doSocio("avaliacoesFisicas", p);
        linhas.sort(Comparator.comparing((JsonObject a) -> texto(a, "dataRegisto")).reversed());
        return linhas;
    }

    private JsonObject tiposEDatas(GymServer.Pedido p) {
        JsonArray datas = new JsonArray();
        for (JsonObject a : avaliacoes(p)) {
            datas.add(json("dataRegisto", a.get("dataRegisto"), "idAvaliacaoFisica", a.get("idAvaliacaoFisica")));
        }
        return json("successGetPhysicalEvaluationsTypesAndDatesMobile", 1, "getPhysicalEvaluationsDatesOfClient", datas,
                "getPhysicalEvaluationsTypes", s.lista("gruposAvaliacaoFisica"));
    }

    private JsonObject ultimaAvaliacao(GymServer.Pedido p) {
        JsonArray r = new JsonArray();
        List<JsonObject> linhas = avaliacoes(p);
        if (!linhas.isEmpty()) {
            JsonObject a = linhas.get(0);
            r.add(json("data_registo", a.get("dataRegisto"), "outras_atividades_recomendadas", a.get("outras_atividades_recomendadas"),
                    "notas", a.get("notas")));
        }
        return json("getLastPhysicConditionEvaluation", r);
    }

    private JsonObject variaveis(GymServer.Pedido p) {
        JsonArray r = new JsonArray();
        for (JsonElement e : s.lista("variaveisAvaliacaoFisica")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("registoCliente").getAsInt() == 1) {
                JsonObject linha = v.deepCopy();
                linha.remove("registoCliente");
                r.add(linha);
            }
        }
        return json("successGetPhysicalEvaluationFieldForClient", 1, "getPhysicalEvaluationFieldForClient", r);
    }

    /** registos the member's values of a variable, oldest first (own ones have no fk_idAvaliacaoFisica). */
    private List<JsonObject> registos(GymServer.Pedido p, String idVariavel) {
        List<JsonObject> linhas = new ArrayList<>();
        for (JsonObject r : doSocio("respostasAvaliacaoFisica", p)) {
            if (texto(r, "fk_idVariaveisAvaliacaoFisica").equals(idVariavel)) {
                linhas.add(r);
            }
        }
        linhas.sort(Comparator.comparing((JsonObject r) -> texto(r, "dataRegisto")));
        return linhas;
    }

    private static boolean proprio(JsonObject registo) {
        return texto(registo, "fk_idAvaliacaoFisica") == null;
    }

    private JsonObject historicoVariavel(GymServer.Pedido p) {
        JsonArray r = new JsonArray();
        for (JsonObject registo : registos(p, p.texto("fk_idVariaveisAvaliacaoFisica"))) {
            JsonObject func = s.procurar("funcionarios", "numFuncionario", texto(registo, "numFuncionario"));
            r.add(json("idResposta", registo.get("idResposta"), "resposta", registo.get("resposta"), "dataRegisto", registo.get("dataRegisto"),
                    "nickname", func == null ? JsonNull.INSTANCE : func.get("nickname"), "editar", proprio(registo) ? "1" : "0"));
        }
        JsonArray maisRecentes = new JsonArray();
        for (int i = r.size() - 1; i >= 0; i--) {
            maisRecentes.add(r.get(i));
        }
        return json("successGetHistoryOfPhysicalVariavelForClient", 1, "getHistoryOfPhysicalVariavelForClient", maisRecentes);
    }

    private JsonObject guardarRegisto(GymServer.Pedido p) {
        String id = p.texto("idRespostasAvaliacaoFisicaClientes");
        if (id != null) {
            JsonObject registo = s.procurar("respostasAvaliacaoFisica", "idResposta", id);
            if (registo == null || !texto(registo, "numSocio").equals(texto(p.socio, "numSocio")) || !proprio(registo)) {
                return json("successAddPhysicalEvaluationRegistByClient", 0, "title", "Avaliação Física",
                        "message", "Só pode alterar os valores que registou.");
            }
            registo.addProperty("resposta", p.texto("resposta"));
            return json("successAddPhysicalEvaluationRegistByClient", 1, "title", "Avaliação Física", "message", "Valor alterado.");
        }
        s.lista("respostasAvaliacaoFisica").add(json("idResposta", s.proximoId("respostasAvaliacaoFisica", "idResposta"),
                "numSocio", texto(p.socio, "numSocio"), "fk_idVariaveisAvaliacaoFisica", p.params.get("fk_idVariaveisAvaliacaoFisica").getAsInt(),
                "resposta", p.texto("resposta"), "dataRegisto", LocalDateTime.now().format(DATA_HORA),
                "fk_idAvaliacaoFisica", JsonNull.INSTANCE, "numFuncionario", JsonNull.INSTANCE));
        return json("successAddPhysicalEvaluationRegistByClient", 1, "title", "Avaliação Física", "message", "Valor registado.");
    }

    /** metaAtual the member's latest goal of this kind that was not cancelled, or null. */
    private JsonObject metaAtual(GymServer.Pedido p, String idMetas, int tipo) {
        JsonObject atual = null;
        for (JsonObject m : doSocio("metasClientes", p)) {
            if (texto(m, "fk_idMetas").equals(idMetas) && m.get("fk_idTipoMetas").getAsInt() == tipo && estado(m) != CANCELADA
                    && (atual == null || m.get("idMetasClientes").getAsInt() > atual.get("idMetasClientes").getAsInt())) {
                atual = m;
            }
        }
        return atual;
    }

    /** ultimoValor the latest value of a variable: the trainer's, the member's own, or either (proprios null); "-" if none. */
    private String ultimoValor(GymServer.Pedido p, String idVariavel, Boolean proprios) {
        String valor = "-";
        for (JsonObject r : registos(p, idVariavel)) {
            if (proprios == null || proprios == proprio(r)) {
                valor = texto(r, "resposta");
            }
        }
        return valor;
    }

    private JsonObject metasAvaliacao(GymServer.Pedido p) {
        JsonArray r = new JsonArray();
        for (JsonElement e : s.lista("metas")) {
            JsonObject meta = e.getAsJsonObject();
            String idVariavel = texto(meta, "fk_idVariaveisAvaliacaoFisica");
            JsonObject doProfessor = metaAtual(p, texto(meta, "idMetas"), META_PROFESSOR);
            JsonObject propria = metaAtual(p, texto(meta, "idMetas"), META_PROPRIA);
            if (idVariavel == null || (doProfessor == null && propria == null)) {
                continue;
            }
            TreeSet<String> dias = new TreeSet<>();
            for (JsonObject registo : registos(p, idVariavel)) {
                dias.add(texto(registo, "dataRegisto").substring(0, 10));
            }
            JsonArray datas = new JsonArray();
            dias.forEach(d -> datas.add(json("dataRegisto", d)));
            JsonObject variavel = s.procurar("variaveisAvaliacaoFisica", "idVariaveisAvaliacaoFisica", idVariavel);
            r.add(json("idMetas", meta.get("idMetas"), "idVariaveisAvaliacaoFisica", meta.get("fk_idVariaveisAvaliacaoFisica"),
                    "nomeMeta", meta.get("nomeMeta"),
                    "valorMeta", doProfessor == null ? "-" : texto(doProfessor, "valorMeta"),
                    "valorMetaDoCliente", propria == null ? "-" : texto(propria, "valorMeta"),
                    "abreviatura", variavel.get("abreviatura"), "abreviaturaMeta", meta.get("abreviatura"),
                    "valorAtualCliente", ultimoValor(p, idVariavel, false),
                    "valorCriadoPorCliente", ultimoValor(p, idVariavel, true), "datas", datas));
        }
        return json("successGetClientPhysicalEvaluationGoalsMobile", r.isEmpty() ? 0 : 1, "getClientGoalsMobile", r);
    }

    /** estado of a goal: cancelled or reached as stored, otherwise from its dates. */
    private static int estado(JsonObject m) {
        JsonElement guardado = m.get("fk_idStatusMetas");
        if (!guardado.isJsonNull()) {
            return guardado.getAsInt();
        }
        LocalDate hoje = LocalDate.now();
        if (hoje.isBefore(LocalDate.parse(texto(m, "dataInicio")))) {
            return POR_INICIAR;
        }
        if (m.get("fk_idPeriodicidade").getAsInt() != SEM_LIMITE && hoje.isAfter(LocalDate.parse(texto(m, "dataLimite")))) {
            return NAO_ATINGIDA;
        }
        return EM_CURSO;
    }

    private JsonObject configuracao(String lista, String campo, Object id) {
        for (JsonElement e : s.dados().getAsJsonObject("configuracaoMetas").getAsJsonArray(lista)) {
            if (String.valueOf(id).equals(texto(e.getAsJsonObject(), campo))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** linhaMeta a goal row as both goal lists give it, with dates in the given format; m null = goal not set. */
    private JsonObject linhaMeta(GymServer.Pedido p, JsonObject meta, JsonObject m, int tipo, DateTimeFormatter formato) {
        JsonObject r = json("nomeMeta", meta.get("nomeMeta"), "idMetas", meta.get("idMetas"), "nomeModulo", meta.get("nomeModulo"),
                "fk_idModulos", meta.get("fk_idModulos"), "abreviatura", meta.get("abreviatura"), "fk_idTipoMetas", tipo);
        String[] campos = {"dataCriacao", "dataInicio", "dataLimite", "valorMeta", "statusMeta", "fk_idStatusMetas", "periocidade",
                "criterioComparacao", "nickname", "diffDays", "simbolo", "dataConclusao", "diffDaysFinishGoal", "diffDaysInitGoal",
                "idMetasClientes", "fk_idPeriodicidade", "fk_idCriterioComparacao"};
        for (String campo : campos) {
            r.add(campo, JsonNull.INSTANCE);
        }
        if (m != null) {
            int estado = estado(m);
            LocalDate hoje = LocalDate.now();
            LocalDate inicio = LocalDate.parse(texto(m, "dataInicio"));
            JsonObject criterio = configuracao("criterios", "idCriterioComparacao", texto(m, "fk_idCriterioComparacao"));
            JsonObject func = s.procurar("funcionarios", "numFuncionario", texto(m, "numFuncionario"));
            boolean semLimite = m.get("fk_idPeriodicidade").getAsInt() == SEM_LIMITE;
            r.addProperty("dataCriacao", LocalDate.parse(texto(m, "dataCriacao")).format(formato));
            r.addProperty("dataInicio", inicio.format(formato));
            r.addProperty("dataLimite", LocalDate.parse(texto(m, "dataLimite")).format(formato));
            r.add("valorMeta", m.get("valorMeta"));
            r.add("idMetasClientes", m.get("idMetasClientes"));
            r.add("fk_idPeriodicidade", m.get("fk_idPeriodicidade"));
            r.add("fk_idCriterioComparacao", m.get("fk_idCriterioComparacao"));
            r.add("statusMeta", configuracao("estados", "idStatusMetas", estado).get("descricao"));
            r.addProperty("fk_idStatusMetas", estado);
            r.add("periocidade", configuracao("periodicidades", "idPeriodicidade", texto(m, "fk_idPeriodicidade")).get("descricao"));
            r.add("criterioComparacao", criterio.get("descricao"));
            r.add("simbolo", criterio.get("simbolo"));
            r.add("nickname", func == null ? p.socio.get("nome") : func.get("nickname"));
            r.addProperty("diffDays", semLimite ? -1 : ChronoUnit.DAYS.between(hoje, LocalDate.parse(texto(m, "dataLimite"))));
            r.addProperty("diffDaysInitGoal", ChronoUnit.DAYS.between(hoje, inicio));
            if (texto(m, "dataConclusao") != null) {
                LocalDate conclusao = LocalDate.parse(texto(m, "dataConclusao"));
                r.addProperty("dataConclusao", conclusao.format(formato));
                r.addProperty("diffDaysFinishGoal", ChronoUnit.DAYS.between(inicio, conclusao));
            }
        }
        String idVariavel = texto(meta, "fk_idVariaveisAvaliacaoFisica");
        if (idVariavel != null && !ultimoValor(p, idVariavel, null).equals("-")) {
            r.addProperty("valorAtualCliente", ultimoValor(p, idVariavel, null));
        }
        return r;
    }

    /** moduloAtivo whether the gym uses the module a goal belongs to. */
    private boolean moduloAtivo(JsonObject meta) {
        for (JsonElement e : s.ginasio().getAsJsonArray("modulos")) {
            JsonObject modulo = e.getAsJsonObject();
            if (texto(modulo, "idModulos").equals(texto(meta, "fk_idModulos"))) {
                return texto(modulo, "active").equals("1");
            }
        }
        return false;
    }

    /** metasAtuais every goal of the gym's active modules, each with the trainer's and the member's current value (or none). */
    private JsonObject metasAtuais(GymServer.Pedido p) {
        JsonArray r = new JsonArray();
        for (JsonElement e : s.lista("metas")) {
            JsonObject meta = e.getAsJsonObject();
            if (moduloAtivo(meta)) {
                for (int tipo : new int[]{META_PROFESSOR, META_PROPRIA}) {
                    r.add(linhaMeta(p, meta, metaAtual(p, texto(meta, "idMetas"), tipo), tipo, DATA_ECRA));
                }
            }
        }
        return json("successGetClientGoalsMobile", r.isEmpty() ? 0 : 1, "getClientGoalsMobile", r);
    }

    /** historicoMetas all the member's goals of one module (sent in fk_idMetas), newest first. */
    private JsonObject historicoMetas(GymServer.Pedido p) {
        JsonArray r = new JsonArray();
        List<JsonObject> metas = doSocio("metasClientes", p);
        metas.sort(Comparator.comparing((JsonObject m) -> m.get("idMetasClientes").getAsInt()).reversed());
        for (JsonObject m : metas) {
            JsonObject meta = s.procurar("metas", "idMetas", texto(m, "fk_idMetas"));
            if (texto(meta, "fk_idModulos").equals(p.texto("fk_idMetas"))) {
                r.add(linhaMeta(p, meta, m, m.get("fk_idTipoMetas").getAsInt(), DateTimeFormatter.ISO_LOCAL_DATE));
            }
        }
        return json("successGetHistoryGoalsOfModuleMobile", r.isEmpty() ? 0 : 1, "getHistoryGoalsOfModuleMobile", r);
    }

    private JsonObject configuracoes(GymServer.Pedido p) {
        JsonObject c = s.dados().getAsJsonObject("configuracaoMetas");
        JsonArray metas = new JsonArray();
        for (JsonElement e : s.lista("metas")) {
            metas.add(json("idMetas", e.getAsJsonObject().get("idMetas"), "unidades", e.getAsJsonObject().get("unidades")));
        }
        return json("successGetGoalsConfigurations", 1, "getValuesRepresentation", c.get("representacoes"),
                "getCompareCriteria", c.get("criterios"), "getPeriod", c.get("periodicidades"), "getGoals", metas);
    }

    private JsonObject criarMeta(GymServer.Pedido p) {
        if (s.procurar("metas", "idMetas", p.texto("fk_idMetas")) == null) {
            return json("successCreateClientGoal", 0, "title", "Metas", "message", "Esta meta não existe.");
        }
        s.lista("metasClientes").add(json("idMetasClientes", s.proximoId("metasClientes", "idMetasClientes"),
                "numSocio", texto(p.socio, "numSocio"), "fk_idMetas", p.params.get("fk_idMetas").getAsInt(), "fk_idTipoMetas", META_PROPRIA,
                "numFuncionario", JsonNull.INSTANCE, "dataCriacao", LocalDate.now().toString(),
                "dataInicio", p.texto("dataInicio"), "dataLimite", p.texto("dataLimite"), "valorMeta", p.texto("valorMeta"),
                "fk_idCriterioComparacao", p.params.get("fk_idCriterioComparacao").getAsInt(),
                "fk_idPeriodicidade", p.params.get("fk_idPeriodicidade").getAsInt(),
                "fk_idUnidadeMetas", p.params.get("fk_idUnidadeMetas").getAsInt(),
                "fk_idStatusMetas", JsonNull.INSTANCE, "dataConclusao", JsonNull.INSTANCE));
        return json("successCreateClientGoal", 1, "title", "Metas", "message", "A sua meta foi criada.");
    }

    /** alterarMeta the member's changes to one of their own goals: dates, target, criterion, period and unit. */
    private JsonObject alterarMeta(GymServer.Pedido p) {
        for (JsonObject m : doSocio("metasClientes", p)) {
            if (texto(m, "idMetasClientes").equals(p.texto("idMetasClientes")) && m.get("fk_idTipoMetas").getAsInt() == META_PROPRIA) {
                m.addProperty("dataInicio", p.texto("dataInicio"));
                m.addProperty("dataLimite", p.texto("dataLimite"));
                m.addProperty("valorMeta", p.texto("valorMeta"));
                for (String campo : new String[]{"fk_idCriterioComparacao", "fk_idPeriodicidade", "fk_idUnidadeMetas"}) {
                    m.addProperty(campo, p.params.get(campo).getAsInt());
                }
                return json("successUpdateClientGoal", 1, "title", "Metas", "message", "A sua meta foi alterada.");
            }
        }
        return json("successUpdateClientGoal", 0, "title", "Metas", "message", "Esta meta não existe.");
    }
}
