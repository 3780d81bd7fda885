/*
 * Part of the stand-in for the gym's REST API (see GymServer): the own training plans, plan history and PT packs (api.php plans, apiPTServices.php).
 */
package gymapi;

import static gymapi.GymServer.DATA_HORA;
import static gymapi.GymServer.json;
import static gymapi.GymServer.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;

/**
 * PlanosApi the member's training-plan history, the plans members write themselves (kept in planosProprios,
 * beside the trainers' planosTreino) with the catalogue they choose from, and the personal-training packs:
 * periods, paid sessions and reservations (api.php and apiPTServices.php).
 */
final class PlanosApi {

    /** Reservation type of the personal-training sessions; the other types are reservations of other services. */
    private static final int TIPO_SESSOES_PT = 1;


    /** typePlan of an exercise: the catalogue list it comes from and the plan's exercise list it is sent in. */
    private static final String[][] TIPOS = {
            {"1", "getExercisesTreinoFuncional", "functionalTrainingExercises"},
            {"2", "getExercisesCardio", "cardioExercises"},
            {"3", "getExercisesMusculacao", "bodyBuildingExercises"},
            {"4", "getExercisesAlongamentos", "stretchingExercises"}};

    /** Fields of an exercise row of a plan; a plan keeps only those its exercise's type uses. */
    private static final String[] CAMPOS_EXERCICIO = {"plano", "sequencia", "especificacao", "descricao", "series", "carga",
            "repeticoes", "intervalo", "tempo", "velocidade", "inclinacaoNivel", "FCT", "numeroMaq", "id_along", "observacoes",
            "regCarga", "regRepeticoes", "regCargaRM", "regDistancia", "regCalorias", "regFC"};

    private final GymServer s;

    PlanosApi(GymServer s) {
        this.s = s;
        s.privado("apiPTServices.php", "getClientPaymentsDataMobile", this::getClientPaymentsDataMobile);
        s.privado("api.php", "getHistoricalOfTrainingPlanByClient", this::getHistoricalOfTrainingPlanByClient);
        s.privado("api.php", "getExercisesByClientMobile", this::getExercisesByClientMobile);
        s.privado("api.php", "getDatabaseDataByClient", p -> json("TrainingMethod", s.lista("metodosTreino"),
                "MuscularType", s.lista("tiposTrabalhoMuscular"), "ApplicationMethod", s.lista("modosAplicacao"),
                "Objectives", s.lista("objetivos"), "prolongamentoPlanoTreino", s.dados().get("prolongamentoPlanoTreino")));
        s.privado("api.php", "getTraininPlanMobileByID", this::getTraininPlanMobileByID);
        s.privado("api.php", "createTrainingPlanByClient", p -> guardarPlano(p, true));
        s.privado("api.php", "updateTrainingPlanAndExercisesByClient", p -> guardarPlano(p, false));
    }

    /**
     * getClientPaymentsDataMobile the member's PT periods with their payments (and the reservation each one paid),
     * the reservations of PT sessions no payment covers, and the reservations of the other types.
     */
    private JsonObject getClientPaymentsDataMobile(GymServer.Pedido p) {
        String numSocio = texto(p.socio, "numSocio");
        JsonArray periodos = new JsonArray();
        JsonArray pagamentos = new JsonArray();
        JsonArray pagas = new JsonArray();
        for (JsonElement e : s.lista("periodosPT")) {
            JsonObject periodo = e.getAsJsonObject();
            if (!numSocio.equals(texto(periodo, "numSocio"))) {
                continue;
            }
            int total = 0;
            for (JsonElement ep : s.lista("pagamentosPT")) {
                JsonObject pag = ep.getAsJsonObject();
                if (!texto(pag, "fk_idClientesPeriodosSessoes").equals(texto(periodo, "idClientesPeriodosSessoes"))) {
                    continue;
                }
                total++;
                JsonObject reserva = s.procurar("reservasPT", "idReservasSessoesPT", texto(pag, "fk_idReservasSessoesPT"));
                JsonObject prof = reserva == null ? null : s.procurar("funcionarios", "numFuncionario", texto(reserva, "fk_numFuncionario"));
                pagamentos.add(json("fk_idClientesPeriodosSessoes", pag.get("fk_idClientesPeriodosSessoes"),
                        "idPagamentoSessoes", pag.get("idPagamentoSessoes"), "duracao", pag.get("duracao"),
                        "numFuncionarioAtribuidorSessao", pag.get("numFuncionarioAtribuidorSessao"), "dataRegisto", pag.get("dataRegisto"),
                        "active", pag.get("active"), "fk_idReservasSessoesPT", pag.get("fk_idReservasSessoesPT"),
                        "dataSessao", reserva == null ? null : reserva.get("dataSessao"), "dataInativacao", pag.get("dataInativacao"),
                        "nicknameFuncSessao", prof == null ? null : prof.get("nickname"),
                        "numFuncionarioSessao", prof == null ? null : prof.get("numFuncionario"), "periodoAnterior", pag.get("periodoAnterior")));
                pagas.add(pag.get("fk_idReservasSessoesPT"));
            }
            periodos.add(json("idClientesPeriodosSessoes", periodo.get("idClientesPeriodosSessoes"),
                    "dataInicial", periodo.get("dataInicial"), "dataFinal", periodo.get("dataFinal"), "active", periodo.get("active"),
                    "fk_idTipoPeriodoReserva", periodo.get("fk_idTipoPeriodoReserva"), "numTotalPagamentos", total));
        }
        JsonArray soltas = new JsonArray();
        JsonArray outras = new JsonArray();
        for (JsonElement e : s.lista("reservasPT")) {
            JsonObject r = e.getAsJsonObject();
            if (!numSocio.equals(texto(r, "numSocio")) || pagas.contains(r.get("idReservasSessoesPT"))) {
                continue;
            }
            JsonObject prof = s.procurar("funcionarios", "numFuncionario", texto(r, "fk_numFuncionario"));
            if (r.get("idTipoPeriodoReserva").getAsInt() == TIPO_SESSOES_PT) {
                soltas.add(json("duracao", r.get("duracao"), "fk_numFuncionarioAtribuidor", r.get("fk_numFuncionarioAtribuidor"),
                        "fk_numFuncionario", r.get("fk_numFuncionario"), "nickname", prof.get("nickname"), "dataSessao", r.get("dataSessao")));
            } else {
                outras.add(json("descricaoOpcaoReserva", r.get("descricaoOpcaoReserva"),
                        "fk_numFuncionarioAtribuidor", r.get("fk_numFuncionarioAtribuidor"), "fk_numFuncionario", r.get("fk_numFuncionario"),
                        "nickname", prof == null ? null : prof.get("nickname"), "data_reserva", r.get("dataSessao"),
                        "idTipoPeriodoReserva", r.get("idTipoPeriodoReserva")));
            }
        }
        return json("successGetClientPaymentsData", 1, "typeOfReservation", s.lista("tiposPeriodoReserva"),
                "clientPeriods", periodos, "clientPayments", pagamentos, "looseReservations", soltas, "otherReservation", outras);
    }

    /** getHistoricalOfTrainingPlanByClient the member's plans of one type (the trainers' or their own), newest first. */
    private JsonObject getHistoricalOfTrainingPlanByClient(GymServer.Pedido p) {
        String numSocio = texto(p.socio, "numSocio");
        JsonArray planos = new JsonArray();
        for (String lista : new String[]{"planosProprios", "planosTreino"}) {
            for (JsonElement e : s.lista(lista)) {
                JsonObject plano = e.getAsJsonObject();
                if (numSocio.equals(texto(plano, "numSocio")) && p.texto("fk_idTipoPlanoTreino").equals(texto(plano, "fk_idTipoPlanoTreino"))) {
                    JsonObject prof = s.procurar("funcionarios", "numFuncionario", texto(plano, "numFuncionario"));
                    planos.add(json("id_planoTreino", plano.get("id_planoTreino"), "fk_idTipoPlanoTreino", plano.get("fk_idTipoPlanoTreino"),
                            "Professor", prof == null ? null : prof.get("nickname"), "numEsquema", plano.get("numEsquema"),
                            "objectivo", plano.get("objetivo"), "inicio", plano.get("inicio"), "fim", plano.get("fim"),
                            "frequencia", plano.get("frequencia"), "peso", plano.get("peso"), "altura", plano.get("altura"),
                            "metodoTreino", plano.get("metodoTreino"), "modoAplicacao", plano.get("modoAplicacao"),
                            "tipoTrabalhoMuscular", plano.get("tipoTrabalhoMuscular"), "intensidade", plano.get("intensidade"),
                            "observacoes", plano.get("observacoes"), "lido", plano.get("lido")));
                }
            }
        }
        planos.asList().sort((a, b) -> b.getAsJsonObject().get("numEsquema").getAsInt() - a.getAsJsonObject().get("numEsquema").getAsInt());
        return json("successGetHistoricalOfTrainingPlan", 1, "getHistoricalOfTrainingPlan", planos);
    }

    /** descricao the description of a catalogue row by its id, as the plans keep it. */
    private JsonElement descricao(String lista, String campoId, JsonElement id) {
        return s.procurar(lista, campoId, id.getAsString()).get("descricao");
    }

    /** getExercisesByClientMobile the exercise catalogue, by type, and the muscle groups it is sorted by. */
    private JsonObject getExercisesByClientMobile(GymServer.Pedido p) {
        JsonObject r = json("successGetExercisesMobile", 1, "getMuscleGroups", s.lista("gruposMusculares"));
        for (String[] tipo : TIPOS) {
            JsonArray exercicios = new JsonArray();
            for (JsonElement e : s.lista("catalogoExercicios")) {
                if (tipo[0].equals(texto(e.getAsJsonObject(), "typePlan"))) {
                    exercicios.add(e);
                }
            }
            r.add(tipo[1], exercicios);
        }
        return r;
    }

    /** exercicio the catalogue exercise of this type with this name, or null. */
    private JsonObject exercicio(String typePlan, String nome) {
        for (JsonElement e : s.lista("catalogoExercicios")) {
            JsonObject maq = e.getAsJsonObject();
            if (typePlan.equals(texto(maq, "typePlan")) && texto(maq, "nome").equals(nome)) {
                return maq;
            }
        }
        return null;
    }

    /** plano one of the member's plans (their own or a trainer's) by id, or null. */
    private JsonObject plano(GymServer.Pedido p, String id) {
        for (String lista : new String[]{"planosProprios", "planosTreino"}) {
            JsonObject plano = s.procurar(lista, "id_planoTreino", id);
            if (plano != null && texto(plano, "numSocio").equals(texto(p.socio, "numSocio"))) {
                return plano;
            }
        }
        return null;
    }

    /**
     * getTraininPlanMobileByID the exercises of one of the member's plans, to edit it or copy it into a new own plan,
     * and with getLastPersonalPlan the number of their newest own plan.
     */
    private JsonObject getTraininPlanMobileByID(GymServer.Pedido p) {
        JsonObject plano = plano(p, p.texto("id_planoTreino"));
        if (plano == null) {
            return json("successGetTrainingPlanMobile", 0);
        }
        JsonArray linhas = new JsonArray();
        for (JsonElement e : plano.getAsJsonArray("exercicios")) {
            JsonObject linha = e.getAsJsonObject().deepCopy();
            for (String campo : CAMPOS_EXERCICIO) {
                if (!linha.has(campo)) {
                    linha.addProperty(campo, campo.equals("id_along") ? "0" : "");
                }
            }
            linhas.add(linha);
        }
        JsonObject r = json("successGetTrainingPlanMobile", 1, "user", linhas);
        if (p.texto("getLastPersonalPlan") != null) {
            int ultimo = 0;
            for (JsonElement e : s.lista("planosProprios")) {
                if (texto(p.socio, "numSocio").equals(texto(e.getAsJsonObject(), "numSocio"))) {
                    ultimo = Math.max(ultimo, e.getAsJsonObject().get("numEsquema").getAsInt());
                }
            }
            r.addProperty("lastPersonalPlan", ultimo);
        }
        return r;
    }

    /**
     * guardarPlano stores the plan the member wrote: a new own plan, or (on update) one of theirs with its
     * exercises replaced. The plan keeps the catalogue descriptions, and each exercise (named by the app) its
     * catalogue row and prescription; the answer names the plan so the app can open it.
     */
    private JsonObject guardarPlano(GymServer.Pedido p, boolean novo) {
        String chave = novo ? "successCreateTrainingPlan" : "successUpdateTrainingPlanAndExercises";
        JsonObject info = p.params.getAsJsonObject("planInfo");
        JsonObject plano = s.procurar("planosProprios", "id_planoTreino", texto(info, "fk_idPlanoTreino"));
        String agora = LocalDateTime.now().format(DATA_HORA);
        if (novo) {
            int id = 0;
            for (String lista : new String[]{"planosProprios", "planosTreino"}) {
                for (JsonElement e : s.lista(lista)) {
                    id = Math.max(id, e.getAsJsonObject().get("id_planoTreino").getAsInt());
                }
            }
            plano = json("id_planoTreino", id + 1, "numSocio", texto(p.socio, "numSocio"), "fk_idTipoPlanoTreino", 2,
                    "numFuncionario", null, "dataCriacao", agora, "dataAbertura", null, "lido", 1);
            s.lista("planosProprios").add(plano);
        } else if (plano == null || !texto(plano, "numSocio").equals(texto(p.socio, "numSocio"))) {
            return json(chave, 0, "title", "Plano de treino", "message", "Plano de treino não encontrado.");
        }
        plano.add("numEsquema", info.get("numEsquema"));
        plano.add("inicio", info.get("inicio"));
        plano.add("fim", info.get("fim"));
        plano.add("objetivo", descricao("objetivos", "idObjetivo", info.get("fk_idObjectivo")));
        plano.add("metodoTreino", descricao("metodosTreino", "idMetodoTreino", info.get("fk_idMetodoTreino")));
        plano.add("modoAplicacao", descricao("modosAplicacao", "idModoAplicacao", info.get("fk_idModoAplicacao")));
        plano.add("tipoTrabalhoMuscular", descricao("tiposTrabalhoMuscular", "idTipoTrabalhoMuscular", info.get("fk_idTipoTrabalhoMuscular")));
        plano.add("intensidade", info.get("intensidade"));
        plano.add("frequencia", info.get("frequencia"));
        // whole-number columns: the app sends weight and height blank
        plano.addProperty("peso", texto(info, "peso").isEmpty() ? 0 : info.get("peso").getAsInt());
        plano.addProperty("altura", texto(info, "altura").isEmpty() ? 0 : info.get("altura").getAsInt());
        plano.add("observacoes", info.get("observacoes"));
        JsonArray exercicios = new JsonArray();
        for (String[] tipo : TIPOS) {
            for (JsonElement e : p.params.getAsJsonArray(tipo[2])) {
                JsonObject enviado = e.getAsJsonObject();
                JsonObject maq = exercicio(tipo[0], texto(enviado, "nomeExercicio"));
                // a weights exercise names the stretch of its muscle group
                JsonObject alongamento = exercicio("4", texto(enviado, "alongamento"));
                JsonObject ex = json("id_planoExercicio", exercicios.size() + 1, "typePlan", maq.get("typePlan"), "id", maq.get("idMaq"),
                        "nome", maq.get("nome"), "especificacao", maq.get("especificacao"), "descricao", maq.get("descricao"),
                        "numeroMaq", maq.get("numeroMaq"), "id_along", alongamento == null ? "0" : alongamento.get("idMaq"));
                for (String campo : new String[]{"plano", "sequencia", "series", "carga", "repeticoes", "intervalo", "tempo",
                        "velocidade", "inclinacaoNivel", "FCT", "observacoes"}) {
                    if (enviado.has(campo)) {
                        ex.add(campo, enviado.get(campo));
                    }
                }
                exercicios.add(ex);
            }
        }
        plano.add("exercicios", exercicios);
        return json(chave, 1, "title", "Plano de treino", "message",
                novo ? "O plano de treino foi criado." : "O plano de treino foi atualizado.", "fk_idPlanoTreino", plano.get("id_planoTreino"));
    }
}
