/*
 * Part of the stand-in for the gym's REST API (see GymServer): the training plan of the day, records and training days (api.php, apiLeads.php).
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
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Function;

/**
 * TreinoApi the training-plan methods (api.php): plan types, the gym's challenges and the plan of the day,
 * starting and finishing a workout (kept in the activity history, historicoAtividades), ticking exercises
 * done, the exercises' recorded values (evolutions), the goals they reach and the weekly training days;
 * plus the gym's Facebook page for sharing a result (apiUsers.php) and the contact request of a prospect (apiLeads.php).
 */
final class TreinoApi {

    /** CAMPOS_EXERCICIO the exercise fields the app reads as text, empty when an exercise type has none. */
    private static final String[] CAMPOS_EXERCICIO = {"plano", "nome", "sequencia", "series", "carga", "repeticoes", "intervalo",
            "tempo", "velocidade", "inclinacaoNivel", "FCT", "especificacao", "id", "descricao", "observacoes", "id_along",
            "numeroMaq", "hasVideo"};

    /** POSTURAS the posture findings of the plan data, each sent as 1 or 0. */
    private static final String[] POSTURAS = {"cifose", "hiperlordose", "escleose", "costa_plana", "genorecurvado", "genoflexo",
            "genovalgo", "genovaro", "pe_plano", "pe_cavo", "pe_supinado", "pe_pronado", "pe_abduto", "pe_convergente"};

    /** DIAS the weekdays as the app names them. */
    private static final String[] DIAS = {"seg", "ter", "qua", "qui", "sex", "sab", "dom"};

    /** GRUPOS the history's group of an exercise, by its typePlan (1 functional, 2 cardio, 3 weights). */
    private static final String[] GRUPOS = {null, "TF", "C", "M"};

    /** Goals of this module (metas.fk_idModulos) are reached by training; status 1 reached, 5 cancelled; period 5 no limit. */
    private static final int MODULO_TREINO = 2;
    private static final int META_ATINGIDA = 1;
    private static final int META_CANCELADA = 5;
    private static final int SEM_LIMITE = 5;

    /** META_TREINOS_SEMANA the training goal (metas.idMetas) counted in workouts of the last 7 days. */
    private static final int META_TREINOS_SEMANA = 4;

    /** Recorded values that fill the reg* fields of an exercise: field, evolution relation. */
    private static final Object[][] REGISTOS = {{"regCarga", 1}, {"regCargaRM", 2}, {"regRepeticoes", 3},
            {"regDistancia", 5}, {"regCalorias", 6}, {"regFC", 7}};

    private final GymServer s;

    TreinoApi(GymServer s) {
        this.s = s;
        s.privado("api.php", "getAllTrainingPlanCreationTypesAndChallenges", this::getAllTrainingPlanCreationTypesAndChallenges);
        s.privado("api.php", "getTrainingPlanInformationById", this::getTrainingPlanInformationById);
        s.privado("api.php", "startTrainningPlan", this::startTrainningPlan);
        s.privado("api.php", "finishTrainingPlanOfClient", this::finishTrainingPlanOfClient);
        s.privado("api.php", "updateExerciseFinalizedState", this::updateExerciseFinalizedState);
        s.privado("api.php", "setTrainingPlanMessageAsReaded", this::setTrainingPlanMessageAsReaded);
        s.privado("api.php", "getAllTrainningDaysOfClient", this::getAllTrainningDaysOfClient);
        s.privado("api.php", "updateTrainningDaysOfClient", this::updateTrainningDaysOfClient);
        s.privado("api.php", "getHistoricOfEvolutionsByParameterNew", this::getHistoricOfEvolutionsByParameterNew);
        s.privado("api.php", "addEvolutions", this::addEvolutions);
        s.privado("api.php", "updateEvolutions", this::updateEvolutions);
        s.privado("apiUsers.php", "getAllGymsAndFacebookOfClient",
                p -> json("successGetAllGymsAndFacebookOfClient", 1, "getAllGymsAndFacebookOfClient", s.lista("paginasFacebook")));
        s.privado("apiLeads.php", "leadContact", this::leadContact);
    }

    private static String numSocio(GymServer.Pedido p) {
        return texto(p.socio, "numSocio");
    }

    private static String agora() {
        return LocalDateTime.now().format(DATA_HORA);
    }

    /** dias days from now to a date-time of the data (negative in the past), or null. */
    private static JsonElement dias(String dataHora) {
        return dataHora == null ? JsonNull.INSTANCE
                : GymServer.GSON.toJsonTree(ChronoUnit.DAYS.between(LocalDate.now(), LocalDateTime.parse(dataHora, DATA_HORA).toLocalDate()));
    }

    /** planos every plan: the trainers' (planosTreino) and the ones members write themselves (planosProprios). */
    List<JsonObject> planos() {
        List<JsonObject> planos = new ArrayList<>();
        for (String lista : new String[]{"planosTreino", "planosProprios"}) {
            for (JsonElement e : s.lista(lista)) {
                planos.add(e.getAsJsonObject());
            }
        }
        return planos;
    }

    /** planosDoSocio the member's plans of one type. */
    private List<JsonObject> planosDoSocio(String numSocio, int tipo) {
        List<JsonObject> planos = new ArrayList<>();
        for (JsonObject plano : planos()) {
            if (numSocio.equals(texto(plano, "numSocio")) && plano.get("fk_idTipoPlanoTreino").getAsInt() == tipo) {
                planos.add(plano);
            }
        }
        return planos;
    }

    /** planoDoSocio one of the member's plans, or a challenge the member takes part in, by id; or null. */
    JsonObject planoDoSocio(GymServer.Pedido p, String id) {
        for (JsonObject plano : planos()) {
            if (texto(plano, "id_planoTreino").equals(id) && numSocio(p).equals(texto(plano, "numSocio"))) {
                return plano;
            }
        }
        for (JsonObject desafio : desafios(numSocio(p))) {
            if (texto(desafio, "id_planoTreino").equals(id)) {
                return desafio;
            }
        }
        return null;
    }

    /** desafios the gym's challenges (plans of no type, in desafios) the member takes part in. */
    private List<JsonObject> desafios(String numSocio) {
        List<JsonObject> desafios = new ArrayList<>();
        for (JsonElement e : s.lista("desafios")) {
            if (leitura(e.getAsJsonObject(), numSocio) != null) {
                desafios.add(e.getAsJsonObject());
            }
        }
        return desafios;
    }

    /**
     * leitura where the member's read state and opening date of a plan (lido, dataAbertura) are kept: the plan itself,
     * or for a challenge the member's row in its participantes (null when the member does not take part).
     */
    private static JsonObject leitura(JsonObject plano, String numSocio) {
        if (!plano.has("participantes")) {
            return plano;
        }
        for (JsonElement e : plano.getAsJsonArray("participantes")) {
            if (numSocio.equals(texto(e.getAsJsonObject(), "numSocio"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** responsavel the member's staff member of an area (1 professor), or null. */
    private JsonObject responsavel(JsonObject socio, int area) {
        for (JsonElement e : socio.getAsJsonArray("responsaveis")) {
            if (e.getAsJsonObject().get("fk_idAreaResponsavel").getAsInt() == area) {
                return s.procurar("funcionarios", "numFuncionario", texto(e.getAsJsonObject(), "numFuncionario"));
            }
        }
        return null;
    }

    /** tipoDoPlano one row of the plan-type menu: the type's last plan, the last opened one and whether a new one is unread. */
    private JsonObject tipoDoPlano(String numSocio, JsonObject tipo, JsonObject naoLidos) {
        JsonObject ultimo = null;
        JsonObject ultimoAberto = null;
        int porLer = 0;
        for (JsonObject plano : planosDoSocio(numSocio, tipo.get("idTipoPlanoTreino").getAsInt())) {
            if (ultimo == null || texto(plano, "dataCriacao").compareTo(texto(ultimo, "dataCriacao")) > 0) {
                ultimo = plano;
            }
            if (texto(plano, "dataAbertura") != null
                    && (ultimoAberto == null || texto(plano, "dataAbertura").compareTo(texto(ultimoAberto, "dataAbertura")) > 0)) {
                ultimoAberto = plano;
            }
            if (plano.get("lido").getAsInt() == 0) {
                porLer++;
            }
        }
        if (porLer > 0) {
            naoLidos.addProperty(texto(tipo, "idTipoPlanoTreino"), porLer);
        }
        boolean notificar = ultimo != null && ultimo.get("lido").getAsInt() == 0;
        return json("idTipoPlanoTreino", tipo.get("idTipoPlanoTreino"), "descricao", tipo.get("descricao"), "icon", tipo.get("icon"),
                "last_id_planoTreino", ultimo == null ? JsonNull.INSTANCE : ultimo.get("id_planoTreino"),
                "last_diff", dias(texto(ultimo, "dataCriacao")),
                "lastOpen_id_planoTreino", ultimoAberto == null ? JsonNull.INSTANCE : ultimoAberto.get("id_planoTreino"),
                "lastOpen_diff", dias(texto(ultimoAberto, "dataAbertura")),
                "notificar", notificar ? 1 : 0, "message", notificar ? tipo.get("message") : "");
    }

    private JsonObject getAllTrainingPlanCreationTypesAndChallenges(GymServer.Pedido p) {
        JsonObject naoLidos = new JsonObject();
        JsonArray tipos = new JsonArray();
        for (JsonElement e : s.lista("tiposPlanoTreino")) {
            tipos.add(tipoDoPlano(numSocio(p), e.getAsJsonObject(), naoLidos));
        }
        // a challenge is a menu row of its own, named by its plan (the app gives it the plan's id, negative, as its type)
        JsonArray desafios = new JsonArray();
        for (JsonObject d : desafios(numSocio(p))) {
            JsonObject leitura = leitura(d, numSocio(p));
            boolean notificar = leitura.get("lido").getAsInt() == 0;
            desafios.add(json("last_id_planoTreino", d.get("id_planoTreino"), "descricao", d.get("descricao"), "icon", d.get("icon"),
                    "last_diff", dias(texto(d, "dataCriacao")), "lastOpen_diff", dias(texto(leitura, "dataAbertura")),
                    "notificar", notificar ? 1 : 0, "message", notificar ? d.get("message") : ""));
        }
        JsonObject professor = responsavel(p.socio, 1);
        return json("successGetAllTrainingPlanCreationTypes", 1, "planTypes", tipos, "challenges", desafios,
                "countUnReaded", naoLidos,
                "profANotificar", professor == null ? "-" : texto(professor, "numFuncionario"),
                "profANotificarNickname", professor == null ? "-" : professor.get("nickname"));
    }

    /** treinoAberto the member's workout of this plan and sub-plan in progress, or null. */
    private JsonObject treinoAberto(String numSocio, String idPlano, String plano) {
        for (JsonElement e : s.lista("treinosAbertos")) {
            JsonObject t = e.getAsJsonObject();
            if (numSocio.equals(texto(t, "numSocio")) && idPlano.equals(texto(t, "id_planoTreino")) && plano.equals(texto(t, "plano"))) {
                return t;
            }
        }
        return null;
    }

    /** registos the member's recorded values of an exercise, oldest first. */
    private List<JsonObject> registos(String numSocio, String idExercicio) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : s.lista("evolucoesTreino")) {
            JsonObject reg = e.getAsJsonObject();
            if (numSocio.equals(texto(reg, "numSocio")) && idExercicio.equals(texto(reg, "idExercicio"))) {
                r.add(reg);
            }
        }
        r.sort((a, b) -> texto(a, "data").compareTo(texto(b, "data")));
        return r;
    }

    /** exercicio one exercise of the plan as the app reads it: prescription, last values and done state. */
    private JsonObject exercicio(String numSocio, String idPlano, JsonObject ex) {
        JsonObject r = new JsonObject();
        for (String campo : CAMPOS_EXERCICIO) {
            r.addProperty(campo, ex.has(campo) ? texto(ex, campo) : "");
        }
        r.add("typePlan", ex.get("typePlan"));
        r.add("id_planoExercicio", ex.get("id_planoExercicio"));
        // the latest value of each evolution type of this exercise
        JsonObject ultimos = new JsonObject();
        for (JsonObject reg : registos(numSocio, texto(ex, "id"))) {
            ultimos.add(texto(reg, "fk_idRelacaoEvolucaoGruposTreino"), reg);
        }
        for (Object[] campo : REGISTOS) {
            JsonObject reg = ultimos.getAsJsonObject(String.valueOf(campo[1]));
            r.addProperty((String) campo[0], reg == null ? "" : texto(reg, "registo"));
        }
        JsonArray lastRecords = new JsonArray();
        for (String relacao : ultimos.keySet()) {
            JsonObject reg = ultimos.getAsJsonObject(relacao);
            JsonObject tipo = s.procurar("tiposEvolucao", "idRelacaoEvolucaoGruposTreino", relacao);
            lastRecords.add(json("id", reg.get("id"), "fk_idRelacaoEvolucaoGruposTreino", reg.get("fk_idRelacaoEvolucaoGruposTreino"),
                    "registo", reg.get("registo"), "idEvolucoesTreino", tipo.get("idEvolucoesTreino"), "descricao", tipo.get("descricao"),
                    "iconName", tipo.get("iconName"), "abreviatura", tipo.get("abreviatura")));
        }
        r.add("lastRecords", lastRecords);
        JsonObject aberto = treinoAberto(numSocio, idPlano, texto(ex, "plano"));
        r.addProperty("finalizado", aberto != null && aberto.getAsJsonArray("exerciciosFinalizados").contains(ex.get("sequencia")) ? "1" : "0");
        return r;
    }

    /** dadosDoPlano the plan data row: body fat, posture, objective, method, professor, dates. */
    private JsonObject dadosDoPlano(JsonObject plano) {
        JsonObject professor = s.procurar("funcionarios", "numFuncionario", texto(plano, "numFuncionario"));
        JsonObject r = json("massa_gorda", plano.get("massaGorda"));
        // the posture findings come from the trainer's assessment; a member's own plan has none
        JsonArray posturas = plano.has("alteracoesPosturais") ? plano.getAsJsonArray("alteracoesPosturais") : new JsonArray();
        for (String postura : POSTURAS) {
            r.addProperty(postura, posturas.contains(GymServer.GSON.toJsonTree(postura)) ? "1" : "0");
        }
        r.add("Objectivo", plano.get("objetivo"));
        r.addProperty("email", professor == null || !professor.has("email") ? "" : texto(professor, "email"));
        for (String campo : new String[]{"metodoTreino", "modoAplicacao", "tipoTrabalhoMuscular", "intensidade", "altura", "peso",
                "frequencia", "observacoes", "inicio", "fim"}) {
            r.add(campo, plano.get(campo));
        }
        r.addProperty("Professor", professor == null ? "" : texto(professor, "nome"));
        return r;
    }

    private JsonObject getTrainingPlanInformationById(GymServer.Pedido p) {
        JsonObject plano = planoDoSocio(p, p.texto("id_planoTreino"));
        if (plano == null) {
            return json("successGetTrainingPlanInformationById", 0);
        }
        String numSocio = numSocio(p);
        String idPlano = texto(plano, "id_planoTreino");
        JsonArray exercicios = new JsonArray();
        TreeSet<String> subPlanos = new TreeSet<>();
        for (JsonElement e : plano.getAsJsonArray("exercicios")) {
            exercicios.add(exercicio(numSocio, idPlano, e.getAsJsonObject()));
            subPlanos.add(texto(e.getAsJsonObject(), "plano"));
        }
        JsonArray numeroPlanos = new JsonArray();
        JsonArray abertos = new JsonArray();
        for (String sub : subPlanos) {
            numeroPlanos.add(json("plano", sub));
            if (treinoAberto(numSocio, idPlano, sub) != null) {
                abertos.add(json("nome", sub));
            }
        }
        return json("successGetTrainingPlanInformationById", 1, "id_planoTreino", plano.get("id_planoTreino"),
                "numEsquema", plano.get("numEsquema"), "statusLeitura", leitura(plano, numSocio).get("lido"),
                "defaultVideoLink", s.dados().get("videoExercicio"),
                "planExercises", exercicios, "evolutionsTypes", s.lista("tiposEvolucao"),
                "getDataTrainingPlan", GymServer.array(dadosDoPlano(plano)),
                "getNumberTrainingPlans", numeroPlanos, "getOpenPlans", abertos,
                "defaultPlan", planoSeguinte(numSocio, idPlano, new ArrayList<>(subPlanos)));
    }

    /** planoSeguinte the sub-plan of the day: the one in progress, else the one after the last finished. */
    private String planoSeguinte(String numSocio, String idPlano, List<String> subPlanos) {
        JsonObject ultimo = null;
        for (JsonElement e : s.lista("treinosAbertos")) {
            JsonObject t = e.getAsJsonObject();
            if (numSocio.equals(texto(t, "numSocio")) && idPlano.equals(texto(t, "id_planoTreino"))) {
                return texto(t, "plano");
            }
        }
        for (JsonElement e : s.lista("historicoAtividades")) {
            JsonObject t = e.getAsJsonObject();
            if (numSocio.equals(texto(t, "numSocio")) && idPlano.equals(texto(t, "id_planoTreino"))
                    && (ultimo == null || MarcacoesApi.quando(t).compareTo(MarcacoesApi.quando(ultimo)) > 0)) {
                ultimo = t;
            }
        }
        int i = ultimo == null ? -1 : subPlanos.indexOf(texto(ultimo, "nome"));
        return subPlanos.get((i + 1) % subPlanos.size());
    }

    private JsonObject startTrainningPlan(GymServer.Pedido p) {
        JsonObject plano = planoDoSocio(p, p.texto("id_planoTreino"));
        if (plano == null) {
            return json("successStartTrainningPlan", 0);
        }
        leitura(plano, numSocio(p)).addProperty("dataAbertura", agora());
        String sub = p.texto("plano");
        if (sub != null && treinoAberto(numSocio(p), texto(plano, "id_planoTreino"), sub) == null) {
            s.lista("treinosAbertos").add(json("numSocio", numSocio(p), "id_planoTreino", plano.get("id_planoTreino"), "plano", sub,
                    "dataInicio", agora(), "exerciciosFinalizados", new JsonArray()));
        }
        return json("successStartTrainningPlan", 1);
    }

    /**
     * finishTrainingPlanOfClient closes the workout in progress into the member's activity history (the row the
     * monthly history lists and details), with the values recorded since it started, and answers the goals it reaches.
     */
    private JsonObject finishTrainingPlanOfClient(GymServer.Pedido p) {
        String numSocio = numSocio(p);
        JsonObject treino = treinoAberto(numSocio, String.valueOf(p.texto("id_planoTreino")), String.valueOf(p.texto("plano")));
        if (treino == null) {
            return json("successFinishTrainingPlanOfClient", 0);
        }
        s.lista("treinosAbertos").remove(treino);
        JsonObject plano = planoDoSocio(p, texto(treino, "id_planoTreino"));
        JsonObject tipo = s.procurar("tiposPlanoTreino", "idTipoPlanoTreino", texto(plano, "fk_idTipoPlanoTreino"));
        String fim = agora();
        s.lista("historicoAtividades").add(json("idClientesHistoricoTreinosAtividadesGrupo",
                s.proximoId("historicoAtividades", "idClientesHistoricoTreinosAtividadesGrupo"), "numSocio", numSocio, "type", "PT",
                "data", fim.substring(0, 10), "hora", fim.substring(11), "id_planoTreino", plano.get("id_planoTreino"),
                "numEsquema", tipo == null ? 0 : plano.get("numEsquema"), "nome", treino.get("plano"),
                "descricaoPlano", (tipo == null ? plano : tipo).get("descricao"), "numFuncionario", plano.get("numFuncionario"),
                "exerciciosFinalizados", treino.get("exerciciosFinalizados"), "registos", registosDoTreino(numSocio, plano, treino)));
        int semana = treinosDaSemana(numSocio);
        return json("successFinishTrainingPlanOfClient", 1,
                "goalsReached", metasAtingidas(numSocio, meta -> meta.get("idMetas").getAsInt() == META_TREINOS_SEMANA ? (double) semana : null));
    }

    /** registosDoTreino the values the member recorded in the plan's sub-plan since the workout started, as the history details them. */
    private JsonArray registosDoTreino(String numSocio, JsonObject plano, JsonObject treino) {
        JsonArray r = new JsonArray();
        for (JsonElement e : s.lista("evolucoesTreino")) {
            JsonObject reg = e.getAsJsonObject();
            JsonObject ex = null;
            for (JsonElement x : plano.getAsJsonArray("exercicios")) {
                if (texto(x.getAsJsonObject(), "id").equals(texto(reg, "idExercicio"))
                        && texto(treino, "plano").equals(texto(x.getAsJsonObject(), "plano"))) {
                    ex = x.getAsJsonObject();
                }
            }
            if (ex != null && numSocio.equals(texto(reg, "numSocio")) && texto(plano, "id_planoTreino").equals(texto(reg, "id_planoTreino"))
                    && texto(reg, "data").compareTo(texto(treino, "dataInicio")) >= 0) {
                JsonObject tipo = s.procurar("tiposEvolucao", "idRelacaoEvolucaoGruposTreino", texto(reg, "fk_idRelacaoEvolucaoGruposTreino"));
                r.add(json("idMaq", ex.get("id"), "nome", ex.get("nome"), "sequencia", ex.get("sequencia"),
                        "groupName", GRUPOS[ex.get("typePlan").getAsInt()], "fk_idRelacaoEvolucaoGruposTreino", reg.get("fk_idRelacaoEvolucaoGruposTreino"),
                        "idEvo", tipo.get("idEvolucoesTreino"), "registo", reg.get("registo")));
            }
        }
        return r;
    }

    /** treinosDaSemana the member's workouts in the history in the last 7 days, today included. */
    private int treinosDaSemana(String numSocio) {
        LocalDate inicio = LocalDate.now().minusDays(6);
        int n = 0;
        for (JsonElement e : s.lista("historicoAtividades")) {
            JsonObject h = e.getAsJsonObject();
            if (numSocio.equals(texto(h, "numSocio")) && "PT".equals(texto(h, "type"))
                    && !MarcacoesApi.data(h).isBefore(inicio) && !MarcacoesApi.data(h).isAfter(LocalDate.now())) {
                n++;
            }
        }
        return n;
    }

    /**
     * metasAtingidas the member's open training goals (in their period, not reached nor cancelled) that the value
     * valorDaMeta gives for each (null when the goal is not about it) now meets by its criterion (1 at least, 2 at most):
     * each one is marked reached today and answered with the days it took since it began.
     */
    private JsonArray metasAtingidas(String numSocio, Function<JsonObject, Double> valorDaMeta) {
        JsonArray atingidas = new JsonArray();
        LocalDate hoje = LocalDate.now();
        for (JsonElement e : s.lista("metasClientes")) {
            JsonObject mc = e.getAsJsonObject();
            JsonObject meta = s.procurar("metas", "idMetas", texto(mc, "fk_idMetas"));
            int estado = mc.get("fk_idStatusMetas").isJsonNull() ? 0 : mc.get("fk_idStatusMetas").getAsInt();
            if (!numSocio.equals(texto(mc, "numSocio")) || meta.get("fk_idModulos").getAsInt() != MODULO_TREINO
                    || estado == META_ATINGIDA || estado == META_CANCELADA || LocalDate.parse(texto(mc, "dataInicio")).isAfter(hoje)
                    || mc.get("fk_idPeriodicidade").getAsInt() != SEM_LIMITE && LocalDate.parse(texto(mc, "dataLimite")).isBefore(hoje)) {
                continue;
            }
            Double valor = valorDaMeta.apply(meta);
            double alvo = mc.get("valorMeta").getAsDouble();
            if (valor != null && (mc.get("fk_idCriterioComparacao").getAsInt() == 1 ? valor >= alvo : valor <= alvo)) {
                mc.addProperty("fk_idStatusMetas", META_ATINGIDA);
                mc.addProperty("dataConclusao", hoje.toString());
                atingidas.add(json("nomeMeta", meta.get("nomeMeta"),
                        "diffDays", ChronoUnit.DAYS.between(LocalDate.parse(texto(mc, "dataInicio")), hoje)));
            }
        }
        return atingidas;
    }

    private JsonObject updateExerciseFinalizedState(GymServer.Pedido p) {
        JsonObject treino = treinoAberto(numSocio(p), String.valueOf(p.texto("idPlanoTreino")), String.valueOf(p.texto("plano")));
        if (treino == null) {
            return json("successUpdateExerciseFinalizedState", 0);
        }
        JsonArray feitos = treino.getAsJsonArray("exerciciosFinalizados");
        feitos.remove(GymServer.GSON.toJsonTree(p.texto("sequencia")));
        if ("1".equals(p.texto("state"))) {
            feitos.add(p.texto("sequencia"));
        }
        return json("successUpdateExerciseFinalizedState", 1);
    }

    private JsonObject setTrainingPlanMessageAsReaded(GymServer.Pedido p) {
        JsonObject plano = planoDoSocio(p, p.texto("fk_idPlanoTreino"));
        if (plano == null) {
            return json("successSetTrainingPlanMessageAsReaded", 0);
        }
        leitura(plano, numSocio(p)).addProperty("lido", 1);
        return json("successSetTrainingPlanMessageAsReaded", 1);
    }

    private JsonObject getAllTrainningDaysOfClient(GymServer.Pedido p) {
        JsonObject dias = s.procurar("diasTreino", "numSocio", numSocio(p));
        JsonObject r = new JsonObject();
        for (String dia : DIAS) {
            r.addProperty(dia, dias == null ? "0" : texto(dias, dia));
        }
        return json("successGetAllTrainningDaysOfClient", 1, "message", "", "getAllTrainningDaysOfClient", r);
    }

    private JsonObject updateTrainningDaysOfClient(GymServer.Pedido p) {
        JsonObject dias = s.procurar("diasTreino", "numSocio", numSocio(p));
        if (dias == null) {
            dias = json("numSocio", numSocio(p));
            s.lista("diasTreino").add(dias);
        }
        for (String dia : DIAS) {
            dias.addProperty(dia, "1".equals(p.texto(dia)) ? 1 : 0);
        }
        return json("successUpdateTrainningDaysOfClient", 1, "title", "Dias de treino",
                "message", "Os seus dias de treino foram atualizados.");
    }

    private JsonObject getHistoricOfEvolutionsByParameterNew(GymServer.Pedido p) {
        JsonObject tipo = s.procurar("tiposEvolucao", "idRelacaoEvolucaoGruposTreino", p.texto("fk_idRelacaoEvolucaoGruposTreino"));
        if (tipo == null) {
            return json("successGetHistoricOfEvolutionsByParameter", 0);
        }
        List<JsonObject> registos = registos(numSocio(p), String.valueOf(p.texto("fk_idMaq")));
        JsonArray r = new JsonArray();
        for (int i = registos.size() - 1; i >= 0; i--) {
            JsonObject reg = registos.get(i);
            if (texto(tipo, "idRelacaoEvolucaoGruposTreino").equals(texto(reg, "fk_idRelacaoEvolucaoGruposTreino"))) {
                r.add(json("id", reg.get("id"), "valor", reg.get("registo"), "data", reg.get("data"), "unidade", tipo.get("abreviatura")));
            }
        }
        return json("successGetHistoricOfEvolutionsByParameter", 1, "getHistoricOfEvolutionsByParameter", r);
    }

    private JsonObject addEvolutions(GymServer.Pedido p) {
        JsonObject tipo = s.procurar("tiposEvolucao", "idRelacaoEvolucaoGruposTreino", p.texto("fk_idRelacaoEvolucaoGruposTreino"));
        if (tipo == null || planoDoSocio(p, p.texto("id_planoTreino")) == null) {
            return json("success", 0, "goalsReached", new JsonArray());
        }
        s.lista("evolucoesTreino").add(json("id", s.proximoId("evolucoesTreino", "id"), "numSocio", numSocio(p), "id_planoTreino", p.params.get("id_planoTreino"),
                "plano", p.texto("plano"), "idExercicio", p.texto("idExercicio"),
                "fk_idRelacaoEvolucaoGruposTreino", tipo.get("idRelacaoEvolucaoGruposTreino"),
                "registo", p.texto("registo").replace(',', '.'), "data", agora()));
        // a goal on this exercise's value of this type (metas.idExercicio, fk_idRelacaoEvolucaoGruposTreino) may be met by the record
        double valor = Double.parseDouble(p.texto("registo").replace(',', '.'));
        return json("success", 1, "goalsReached", metasAtingidas(numSocio(p), meta -> p.texto("idExercicio").equals(texto(meta, "idExercicio"))
                && texto(tipo, "idRelacaoEvolucaoGruposTreino").equals(texto(meta, "fk_idRelacaoEvolucaoGruposTreino")) ? valor : null));
    }

    private JsonObject updateEvolutions(GymServer.Pedido p) {
        JsonObject reg = s.procurar("evolucoesTreino", "id", p.texto("idRegist"));
        if (reg == null || !numSocio(p).equals(texto(reg, "numSocio"))) {
            return json("successUpdateEvolutions", 0);
        }
        reg.addProperty("registo", p.texto("value").replace(',', '.'));
        return json("successUpdateEvolutions", 1);
    }

    private JsonObject leadContact(GymServer.Pedido p) {
        s.lista("pedidosContacto").add(json("numSocio", numSocio(p), "data", agora()));
        return json("successLeadContact", 1, "title", "Pedido enviado",
                "message", "Obrigado pelo interesse! A nossa equipa vai contactá-lo em breve.");
    }
}
