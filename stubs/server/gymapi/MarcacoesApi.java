/*
 * Part of the stand-in for the gym's REST API (see GymServer): the appointments and activity history (apiTasks.php, api.php history).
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
import java.util.ArrayList;
import java.util.List;

/**
 * MarcacoesApi the member's calendar and activity history (apiTasks.php and api.php): staff appointments
 * (tasks) with their confirmation and messages, completed workouts with the values recorded, group classes
 * attended, PT sessions and club entries. Seed rows give their day as "dia", days from today, so the
 * current month always has activity; a workout finished in the app (TreinoApi) is kept in the same
 * historicoAtividades, with its own "data".
 */
final class MarcacoesApi {

    private static final DateTimeFormatter DATA_INVERTIDA = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final String[] ESTADOS_CONFIRMACAO = {null, "Confirmada", "Cancelada", "Pendente"};

    private final GymServer s;

    MarcacoesApi(GymServer s) {
        this.s = s;
        s.privado("apiTasks.php", "getAllAppointmentsByClient", this::getAllAppointmentsByClient);
        s.privado("apiTasks.php", "updateTaskConfirmationStatusByIdTarefa", this::updateTaskConfirmationStatusByIdTarefa);
        s.privado("apiTasks.php", "setNotificationAsReadedTasks", this::setNotificationAsReadedTasks);
        s.privado("apiTasks.php", "getAllNotificationDetailsOfClientByTask", this::getAllNotificationDetailsOfClientByTask);
        s.privado("api.php", "getAllHistoricOfClientAppByDate", this::getAllHistoricOfClientAppByDate);
        s.privado("api.php", "deleteTrainingPlanHistoric", this::deleteTrainingPlanHistoric);
        s.privado("api.php", "getHistoricTrainingPlanDetailsOfClientNew", this::getHistoricTrainingPlanDetailsOfClientNew);
        s.privado("api.php", "getHistoricClassGroupDetailsOfClient", this::getHistoricClassGroupDetailsOfClient);
    }

    /** data the day of a row: its "data", or for a seed row today plus its "dia". */
    static LocalDate data(JsonObject linha) {
        return linha.has("data") ? LocalDate.parse(texto(linha, "data")) : LocalDate.now().plusDays(linha.get("dia").getAsLong());
    }

    /** quando the day and time of a row, "yyyy-MM-dd HH:mm:ss". */
    static String quando(JsonObject linha) {
        return data(linha) + " " + texto(linha, "hora");
    }

    /** doMes the member's rows of a list whose day is between the dataInicio and dataFim sent. */
    private JsonArray doMes(GymServer.Pedido p, String lista) {
        LocalDate inicio = LocalDate.parse(p.texto("dataInicio"));
        LocalDate fim = LocalDate.parse(p.texto("dataFim"));
        JsonArray a = new JsonArray();
        for (JsonElement e : s.lista(lista)) {
            JsonObject linha = e.getAsJsonObject();
            LocalDate d = data(linha);
            if (texto(p.socio, "numSocio").equals(texto(linha, "numSocio")) && !d.isBefore(inicio) && !d.isAfter(fim)) {
                a.add(linha);
            }
        }
        return a;
    }

    private JsonArray tarefas(GymServer.Pedido p) {
        JsonArray a = new JsonArray();
        for (JsonElement e : doMes(p, "tarefas")) {
            JsonObject t = e.getAsJsonObject();
            int estado = t.get("idStatusConfirmacao").getAsInt();
            String fim = LocalDateTime.parse(quando(t), DATA_HORA).plusMinutes(t.get("duracao").getAsLong()).format(DATA_HORA);
            a.add(json("idTarefas", t.get("idTarefas"), "idStatusConfirmacao", estado,
                    "descricaoStatusConfirmacao", ESTADOS_CONFIRMACAO[estado], "data_tarefa", data(t).toString(),
                    "hora_tarefa", t.get("hora"), "dataFimTarefa", fim, "data_conclusao", t.get("data_conclusao"),
                    "observacoes", t.get("observacoes"), "descricaoTipoTarefa", t.get("descricaoTipoTarefa"),
                    "funcionarioResponsavel", s.nickname(t.get("numFuncionario").getAsString()),
                    "funcionarioFinalizou", t.get("data_conclusao").isJsonNull() ? JsonNull.INSTANCE : s.nickname(t.get("numFuncionario").getAsString()),
                    "color", t.get("color"), "dataUltimaAlteracao", t.get("dataUltimaAlteracao"),
                    "numFuncionario", t.get("numFuncionario"), "fk_idStatusTarefa", t.get("fk_idStatusTarefa")));
        }
        return a;
    }

    /** historico rows of completed workouts (PT) and group classes attended (AG), as both screens read them. */
    private JsonArray historico(GymServer.Pedido p) {
        JsonArray a = new JsonArray();
        for (JsonElement e : doMes(p, "historicoAtividades")) {
            JsonObject h = e.getAsJsonObject();
            boolean aula = "AG".equals(texto(h, "type"));
            JsonObject sessao = aula ? s.procurar("aulasFrequentadas", "idAula", texto(h, "idAula")) : null;
            a.add(json("type", h.get("type"), "idClientesHistoricoTreinosAtividadesGrupo", h.get("idClientesHistoricoTreinosAtividadesGrupo"),
                    "data_finalizacao", data(h).format(DATA_INVERTIDA), "data_finalizacao2", quando(h),
                    "numEsquema", aula ? 0 : h.get("numEsquema"), "nome", aula ? sessao.get("nomeAtividade") : h.get("nome"),
                    "descricaoPlano", aula ? "" : h.get("descricaoPlano"),
                    "nickname", s.nickname(texto(aula ? sessao : h, "numFuncionario"))));
        }
        return a;
    }

    private JsonObject getAllAppointmentsByClient(GymServer.Pedido p) {
        JsonArray sessoes = new JsonArray();
        for (JsonElement e : doMes(p, "sessoesPT")) {
            JsonObject sp = e.getAsJsonObject();
            sessoes.add(json("fk_idSessoesPT", sp.get("idSessoesPT"), "idReservasSessoesPT", sp.get("idReservasSessoesPT"),
                    "nickname", s.nickname(sp.get("numFuncionario").getAsString()), "dataSessao", quando(sp), "duracao", sp.get("duracao"),
                    "descricaoReserva", ""));
        }
        JsonArray entradas = new JsonArray();
        for (JsonElement e : doMes(p, "entradasClube")) {
            entradas.add(json("dataEntrada", quando(e.getAsJsonObject())));
        }
        return json("successGetAllAppointmentsByClient", 1, "getAllAppointmentsByClient", tarefas(p),
                "getAllHistoricTrainingPlansGroupClassesOfClient", historico(p), "getAllHistoricPtSession", sessoes,
                "entryRegistry", entradas, "evolutionsTypes", s.lista("tiposEvolucao"));
    }

    private JsonObject getAllHistoricOfClientAppByDate(GymServer.Pedido p) {
        JsonArray linhas = historico(p);
        for (JsonElement e : doMes(p, "sessoesPT")) {
            JsonObject sp = e.getAsJsonObject();
            linhas.add(json("type", "SPT", "idClientesHistoricoTreinosAtividadesGrupo", sp.get("idReservasSessoesPT"),
                    "data_finalizacao", data(sp).format(DATA_INVERTIDA), "data_finalizacao2", quando(sp), "numEsquema", 0,
                    "nome", "Sessão de PT " + sp.get("duracao").getAsString() + " min", "descricaoPlano", "",
                    "nickname", s.nickname(sp.get("numFuncionario").getAsString())));
        }
        for (JsonElement e : doMes(p, "entradasClube")) {
            JsonObject en = e.getAsJsonObject();
            linhas.add(json("type", "ENTRY", "idClientesHistoricoTreinosAtividadesGrupo", 0,
                    "data_finalizacao", data(en).format(DATA_INVERTIDA), "data_finalizacao2", quando(en), "numEsquema", 0,
                    "nome", "Entrada no clube", "descricaoPlano", "", "nickname", ""));
        }
        JsonArray tarefas = tarefas(p);
        JsonObject gestor = null;
        for (JsonElement e : p.socio.getAsJsonArray("responsaveis")) {
            if (e.getAsJsonObject().get("fk_idAreaResponsavel").getAsInt() == MessagesApi.AREA_GESTOR_CLIENTE) {
                gestor = e.getAsJsonObject();
            }
        }
        return json("successGetAllHistoricOfClientAppByDate", linhas.size() + tarefas.size() > 0 ? 1 : 0,
                "getAllHistoricTrainingPlansGroupClassesOfClient", linhas, "getAllAppointmentsByClient", tarefas,
                "clientManager", gestor == null ? JsonNull.INSTANCE : s.nickname(gestor.get("numFuncionario").getAsString()),
                "evolutionsTypes", s.lista("tiposEvolucao"));
    }

    /** Only a completed workout (PT) of the member can be deleted, with the values recorded in it. */
    private JsonObject deleteTrainingPlanHistoric(GymServer.Pedido p) {
        JsonObject h = s.doSocio(p, "historicoAtividades", "idClientesHistoricoTreinosAtividadesGrupo",
                p.texto("idClientesHistoricoTreinosAtividadesGrupo"));
        if (h == null || !"PT".equals(texto(h, "type"))) {
            return json("successDeleteTrainingPlanHistoric", 0, "message", "Este treino já não existe no seu histórico.");
        }
        s.lista("historicoAtividades").remove(h);
        return json("successDeleteTrainingPlanHistoric", 1, "message", "Treino eliminado do histórico.");
    }

    private JsonObject getHistoricTrainingPlanDetailsOfClientNew(GymServer.Pedido p) {
        JsonObject h = s.doSocio(p, "historicoAtividades", "idClientesHistoricoTreinosAtividadesGrupo",
                p.texto("fk_idClientesHistoricoTreinosAtividadesGrupo"));
        JsonArray linhas = new JsonArray();
        if (h != null && h.has("registos")) {
            for (JsonElement e : h.getAsJsonArray("registos")) {
                JsonObject r = e.getAsJsonObject();
                linhas.add(json("numEsquema", h.get("numEsquema"), "nome", r.get("nome"), "data", quando(h),
                        "registo", r.get("registo"), "idMaq", r.get("idMaq"), "sequencia", r.get("sequencia"),
                        "fk_idRelacaoEvolucaoGruposTreino", r.get("fk_idRelacaoEvolucaoGruposTreino"),
                        "groupName", r.get("groupName"), "idEvo", r.get("idEvo")));
            }
        }
        return json("successGetHistoricTrainingPlanDetailsOfClient", linhas.size() > 0 ? 1 : 0,
                "getHistoricTrainingPlanDetailsOfClient", linhas);
    }

    private JsonObject getHistoricClassGroupDetailsOfClient(GymServer.Pedido p) {
        JsonObject h = s.doSocio(p, "historicoAtividades", "idClientesHistoricoTreinosAtividadesGrupo",
                p.texto("fk_idClientesHistoricoTreinosAtividadesGrupo"));
        JsonObject aula = h == null ? null : s.procurar("aulasFrequentadas", "idAula", texto(h, "idAula"));
        if (aula == null) {
            return json("successGetHistoricClassGroupDetailsOfClient", 0);
        }
        JsonObject professor = s.procurar("funcionarios", "numFuncionario", texto(aula, "numFuncionario"));
        JsonObject r = aula.deepCopy();
        r.remove("idAula");
        r.addProperty("hora", texto(h, "hora"));
        r.addProperty("professorResponsavel", texto(professor, "nome") + " - " + texto(professor, "nickname"));
        return json("successGetHistoricClassGroupDetailsOfClient", 1, "getHistoricClassGroupDetailsOfClient", GymServer.array(r));
    }

    /**
     * The member confirms (1) or cancels (2) an appointment; the message sent with it goes to the staff member
     * responsible, in the appointment's conversation (started now if it has none).
     */
    private JsonObject updateTaskConfirmationStatusByIdTarefa(GymServer.Pedido p) {
        JsonObject t = s.doSocio(p, "tarefas", "idTarefas", p.texto("idTarefas"));
        if (t == null) {
            return json("successUpdateTaskConfirmationStatusByIdTarefa", 0);
        }
        String agora = LocalDateTime.now().format(DATA_HORA);
        t.addProperty("idStatusConfirmacao", Integer.parseInt(p.texto("idStatusConfirmacao")));
        t.addProperty("dataUltimaAlteracao", agora);
        String mensagem = p.texto("messageNotification");
        if (mensagem != null && !mensagem.isBlank()) {
            JsonElement assunto = t.get("fk_idFuncionarioMensagensAssunto");
            t.addProperty("fk_idFuncionarioMensagensAssunto", MessagesApi.enviar(s, p.socio, t.get("numFuncionario"),
                    assunto.isJsonNull() ? null : assunto.getAsInt(),
                    texto(t, "descricaoTipoTarefa") + " - " + quando(t).substring(0, 16), mensagem));
        }
        return json("successUpdateTaskConfirmationStatusByIdTarefa", 1);
    }

    /** setNotificationAsReadedTasks the staff's messages about the appointment count as read. */
    private JsonObject setNotificationAsReadedTasks(GymServer.Pedido p) {
        JsonObject t = s.doSocio(p, "tarefas", "idTarefas", p.texto("fk_idTarefa"));
        if (t == null) {
            return json("successsetNotificationAsReadedTasks", 0);
        }
        for (JsonObject m : mensagensDaTarefa(t)) {
            if (texto(p.socio, "numSocio").equals(texto(m, "numSocioDestino"))) {
                m.addProperty("statusLeitura", 1);
            }
        }
        return json("successsetNotificationAsReadedTasks", 1);
    }

    private JsonObject getAllNotificationDetailsOfClientByTask(GymServer.Pedido p) {
        JsonObject t = s.doSocio(p, "tarefas", "idTarefas", p.texto("fk_idTarefa"));
        JsonArray a = new JsonArray();
        if (t != null) {
            for (JsonObject m : mensagensDaTarefa(t)) {
                a.add(json("id_funcionarios_mensagens", m.get("id_funcionarios_mensagens"), "data_registo", m.get("data_registo"),
                        "mensagem", m.get("mensagem"),
                        "numFuncionarioRemetente", m.get("numFuncionarioRemetente"), "nicknameRemetente", s.nickname(texto(m, "numFuncionarioRemetente")),
                        "numFuncionarioDestino", m.get("numFuncionarioDestino"), "nicknameDestino", s.nickname(texto(m, "numFuncionarioDestino")),
                        "numSocioRemetente", m.get("numSocioRemetente"), "nomeSocioRemetente", s.nomeSocio(texto(m, "numSocioRemetente")),
                        "numSocioDestino", m.get("numSocioDestino"), "nomeSocioDestino", s.nomeSocio(texto(m, "numSocioDestino")),
                        "statusLeitura", m.get("statusLeitura"), "fk_idFuncionarioMensagensAssunto", m.get("fk_idFuncionarioMensagensAssunto"),
                        "deletedByRemetente", m.get("deletedByRemetente"), "deletedByDestino", m.get("deletedByDestino")));
            }
        }
        return json("successGetAllNotificationDetailsOfClientByTask", a.size() > 0 ? 1 : 0,
                "getAllNotificationDetailsOfClientByTask", a);
    }

    /** mensagensDaTarefa the messages of the appointment's conversation, oldest first. */
    private List<JsonObject> mensagensDaTarefa(JsonObject t) {
        List<JsonObject> l = new ArrayList<>();
        String assunto = texto(t, "fk_idFuncionarioMensagensAssunto");
        for (JsonElement e : s.lista("mensagens")) {
            if (assunto != null && assunto.equals(texto(e.getAsJsonObject(), "fk_idFuncionarioMensagensAssunto"))) {
                l.add(e.getAsJsonObject());
            }
        }
        l.sort((a, b) -> texto(a, "data_registo").compareTo(texto(b, "data_registo")));
        return l;
    }
}
