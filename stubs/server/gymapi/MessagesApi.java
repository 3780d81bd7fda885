/*
 * Part of the stand-in for the gym's REST API (see GymServer): the messages, surveys and notification preferences (apiUsers.php messages, apiInquiries.php).
 */
package gymapi;

import static gymapi.GymServer.DATA_HORA;
import static gymapi.GymServer.json;
import static gymapi.GymServer.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * MessagesApi messages between a member and the gym's staff (apiUsers.php): the inbox, grouped by subject,
 * that the drawer reads for its unread count and the messages screen lists, a conversation, marking read,
 * deleting (each side deletes only its own copy) and sending; the member's push-notification types; and the
 * surveys the staff send (apiInquiries.php).
 */
final class MessagesApi {

    /** Staff areas of a member's responsaveis. */
    static final int AREA_NUTRICIONISTA = 2;
    static final int AREA_GESTOR_CLIENTE = 3;

    private final GymServer s;

    MessagesApi(GymServer s) {
        this.s = s;
        s.privado("apiUsers.php", "getAllNotificationsOfClient", this::getAllNotificationsOfClient);
        s.privado("apiUsers.php", "setNotificationAsReaded", this::setNotificationAsReaded);
        s.privado("apiUsers.php", "deleteAllNotificationOfClientOrEmployeeBySubject", this::deleteAllNotificationOfClientOrEmployeeBySubject);
        s.privado("apiUsers.php", "getAllNotificationDetails", this::getAllNotificationDetails);
        s.privado("apiUsers.php", "getAllNotificationDetailsOfClientBySubject", this::getAllNotificationDetailsOfClientBySubject);
        s.privado("apiUsers.php", "deleteNotificationOfClientOrEmployee", this::deleteNotificationOfClientOrEmployee);
        s.privado("apiUsers.php", "sendNotificationToClientOrEmployee", this::sendNotificationToClientOrEmployee);
        s.privado("apiUsers.php", "getNotificationTypesWithClient", this::getNotificationTypesWithClient);
        s.privado("apiUsers.php", "updateNotificationTypesOfClient", this::updateNotificationTypesOfClient);
        s.privado("apiInquiries.php", "getAllInquiryOfClientApp", this::getAllInquiryOfClientApp);
        s.privado("apiInquiries.php", "setInquiryAsReaded", p -> marcarQuestionario(p, "idQuestionarios", "statusLeituraCliente", "successSetInquiryAsReaded"));
        s.privado("apiInquiries.php", "ignoreNPSInquiryNotification", p -> marcarQuestionario(p, "fk_idQuestionarios", "ignorado", "successIgnoreNPSInquiryNotification"));
    }

    private JsonObject getAllNotificationsOfClient(GymServer.Pedido p) {
        JsonObject r = json("successGetAllNotificationsOfClient", 1);
        JsonArray responsaveis = new JsonArray();
        for (JsonElement e : p.socio.getAsJsonArray("responsaveis")) {
            JsonObject resp = e.getAsJsonObject();
            JsonObject func = s.procurar("funcionarios", "numFuncionario", texto(resp, "numFuncionario"));
            int area = resp.get("fk_idAreaResponsavel").getAsInt();
            responsaveis.add(json("fk_numFuncionario", func.get("numFuncionario"), "nickname", func.get("nickname"),
                    "fk_idAreaResponsavel", area, "areaResponsabilidade", resp.get("areaResponsabilidade")));
            if (area == AREA_GESTOR_CLIENTE) {
                r.add("clientManagerData", json("clientManagerName", func.get("nickname"), "clientManagerNumber", func.get("numFuncionario")));
            } else if (area == AREA_NUTRICIONISTA) {
                r.add("nutricionista", json("nomeFunc", func.get("nome"), "numFunc", func.get("numFuncionario")));
            }
        }
        r.add("allClientManager", responsaveis);
        r.add("getAllNotificationsOfClient", conversas(s, texto(p.socio, "numSocio")));
        return r;
    }

    /**
     * conversas the member's conversations, newest first: one row per subject with its latest message,
     * the number of messages and statusLeitura 0 while a message to the member is unread.
     */
    static JsonArray conversas(GymServer s, String numSocio) {
        List<JsonObject> mensagens = mensagensDoSocio(s, numSocio);
        mensagens.sort((a, b) -> texto(b, "data_registo").compareTo(texto(a, "data_registo")));
        Map<String, JsonObject> porAssunto = new LinkedHashMap<>();
        for (JsonObject m : mensagens) {
            // a message without a subject is a conversation of its own
            String chave = m.get("fk_idFuncionarioMensagensAssunto").isJsonNull()
                    ? "m" + texto(m, "id_funcionarios_mensagens") : texto(m, "fk_idFuncionarioMensagensAssunto");
            JsonObject linha = porAssunto.get(chave);
            if (linha == null) {
                linha = linha(s, m);
                linha.addProperty("statusLeitura", "1");
                linha.addProperty("countMensagens", 0);
                porAssunto.put(chave, linha);
            }
            linha.addProperty("countMensagens", linha.get("countMensagens").getAsInt() + 1);
            if (numSocio.equals(texto(m, "numSocioDestino")) && m.get("statusLeitura").getAsInt() == 0) {
                linha.addProperty("statusLeitura", "0");
            }
        }
        JsonArray a = new JsonArray();
        porAssunto.values().forEach(a::add);
        return a;
    }

    /** mensagensDoSocio the messages the member sent or received and has not deleted. */
    private static List<JsonObject> mensagensDoSocio(GymServer s, String numSocio) {
        List<JsonObject> mensagens = new ArrayList<>();
        for (JsonElement e : s.lista("mensagens")) {
            JsonObject m = e.getAsJsonObject();
            if (numSocio.equals(texto(m, "numSocioRemetente")) && m.get("deletedByRemetente").getAsInt() == 0
                    || numSocio.equals(texto(m, "numSocioDestino")) && m.get("deletedByDestino").getAsInt() == 0) {
                mensagens.add(m);
            }
        }
        return mensagens;
    }

    /** linha a message's header as the app reads it, with the names of the staff and members on each side. */
    private static JsonObject linha(GymServer s, JsonObject m) {
        return json("id_funcionarios_mensagens", m.get("id_funcionarios_mensagens"), "data_registo", m.get("data_registo"),
                "numFuncionarioRemetente", m.get("numFuncionarioRemetente"), "nicknameRemetente", s.nickname(texto(m, "numFuncionarioRemetente")),
                "numFuncionarioDestino", m.get("numFuncionarioDestino"), "nicknameDestino", s.nickname(texto(m, "numFuncionarioDestino")),
                "numSocioRemetente", m.get("numSocioRemetente"), "nomeSocioRemetente", s.nomeSocio(texto(m, "numSocioRemetente")),
                "numSocioDestino", m.get("numSocioDestino"), "nomeSocioDestino", s.nomeSocio(texto(m, "numSocioDestino")),
                "statusLeitura", m.get("statusLeitura"), "fk_idFuncionarioMensagensAssunto", m.get("fk_idFuncionarioMensagensAssunto"),
                "assunto", m.get("assunto"));
    }

    /** detalhe a message of a conversation: its header, text and whose side deleted it. */
    private static JsonObject detalhe(GymServer s, JsonObject m) {
        JsonObject linha = linha(s, m);
        for (String campo : new String[]{"mensagem", "deletedByRemetente", "deletedByDestino"}) {
            linha.add(campo, m.get(campo));
        }
        return linha;
    }

    /** daConversa the member's messages of the subject sent, or the single message when no subject is sent, oldest first. */
    private List<JsonObject> daConversa(GymServer.Pedido p, String assunto, String idMensagem) {
        List<JsonObject> conversa = new ArrayList<>();
        for (JsonObject m : mensagensDoSocio(s, texto(p.socio, "numSocio"))) {
            if (assunto != null && !assunto.equals("0") ? assunto.equals(texto(m, "fk_idFuncionarioMensagensAssunto"))
                    : idMensagem != null && idMensagem.equals(texto(m, "id_funcionarios_mensagens"))) {
                conversa.add(m);
            }
        }
        conversa.sort((a, b) -> texto(a, "data_registo").compareTo(texto(b, "data_registo")));
        return conversa;
    }

    private JsonObject setNotificationAsReaded(GymServer.Pedido p) {
        int lidas = 0;
        for (JsonObject m : daConversa(p, p.texto("fk_idFuncionarioMensagensAssunto"), p.texto("fk_idFuncionarioMensagens"))) {
            if (texto(p.socio, "numSocio").equals(texto(m, "numSocioDestino"))) {
                m.addProperty("statusLeitura", 1);
                lidas++;
            }
        }
        return json("successSetNotificationAsReaded", lidas > 0 ? 1 : 0);
    }

    private JsonObject deleteAllNotificationOfClientOrEmployeeBySubject(GymServer.Pedido p) {
        List<JsonObject> conversa = daConversa(p, p.texto("fk_idFuncionarioMensagensAssunto"), p.texto("id_funcionarios_mensagens"));
        for (JsonObject m : conversa) {
            apagar(p, m);
        }
        return json("successDeleteAllNotificationOfClientOrEmployeeBySubject", conversa.isEmpty() ? 0 : 1);
    }

    /** apagar hides the message from the member's side of it. */
    private static void apagar(GymServer.Pedido p, JsonObject m) {
        m.addProperty(texto(p.socio, "numSocio").equals(texto(m, "numSocioRemetente")) ? "deletedByRemetente" : "deletedByDestino", 1);
    }

    private JsonObject getAllNotificationDetails(GymServer.Pedido p) {
        List<JsonObject> conversa = daConversa(p, null, p.texto("fk_idFuncionarioMensagens"));
        JsonArray a = new JsonArray();
        conversa.forEach(m -> a.add(detalhe(s, m)));
        return json("successGetAllNotificationDetails", conversa.isEmpty() ? 0 : 1, "getAllNotificationDetails", a);
    }

    private JsonObject getAllNotificationDetailsOfClientBySubject(GymServer.Pedido p) {
        List<JsonObject> conversa = daConversa(p, p.texto("fk_idFuncionarioMensagensAssunto"), null);
        JsonArray a = new JsonArray();
        for (JsonObject m : conversa) {
            JsonObject linha = detalhe(s, m);
            linha.add("media", m.get("media"));
            linha.add("mediaType", m.get("mediaType"));
            a.add(linha);
        }
        return json("successGetAllNotificationDetailsBySubject", conversa.isEmpty() ? 0 : 1, "getAllNotificationDetailsBySubject", a);
    }

    private JsonObject deleteNotificationOfClientOrEmployee(GymServer.Pedido p) {
        String campo = "Remetente".equals(p.texto("type")) ? "numSocioRemetente" : "numSocioDestino";
        for (JsonObject m : daConversa(p, null, p.texto("id_funcionarios_mensagens"))) {
            if (texto(p.socio, "numSocio").equals(texto(m, campo))) {
                apagar(p, m);
                return json("successDeleteNotificationOfClientOrEmployee", 1);
            }
        }
        return json("successDeleteNotificationOfClientOrEmployee", 0, "message", "A mensagem não existe.");
    }

    /**
     * enviar stores a message from the member to a staff member, in the given subject or in a new one (assunto null),
     * and gives the subject's id.
     */
    static int enviar(GymServer s, JsonObject socio, JsonElement numFuncionario, Integer assunto, String titulo, String mensagem) {
        if (assunto == null) {
            int ultimoAssunto = 0;
            for (JsonElement e : s.lista("mensagens")) {
                JsonObject m = e.getAsJsonObject();
                if (!m.get("fk_idFuncionarioMensagensAssunto").isJsonNull()) {
                    ultimoAssunto = Math.max(ultimoAssunto, m.get("fk_idFuncionarioMensagensAssunto").getAsInt());
                }
            }
            assunto = ultimoAssunto + 1;
        }
        s.lista("mensagens").add(json("id_funcionarios_mensagens", s.proximoId("mensagens", "id_funcionarios_mensagens"),
                "fk_idFuncionarioMensagensAssunto", assunto,
                "assunto", titulo, "data_registo", LocalDateTime.now().format(DATA_HORA),
                "numFuncionarioRemetente", JsonNull.INSTANCE, "numSocioRemetente", socio.get("numSocio"),
                "numFuncionarioDestino", numFuncionario, "numSocioDestino", JsonNull.INSTANCE,
                "mensagem", mensagem, "statusLeitura", 0, "deletedByRemetente", 0, "deletedByDestino", 0,
                "media", JsonNull.INSTANCE, "mediaType", 0));
        return assunto;
    }

    /** sendNotificationToClientOrEmployee a message from the member to one of the staff, in a subject or starting a new one. */
    private JsonObject sendNotificationToClientOrEmployee(GymServer.Pedido p) {
        JsonObject func = s.procurar("funcionarios", "numFuncionario", p.texto("numFuncionario"));
        if (func == null) {
            return json("successSendNotificationToClientManager", 0);
        }
        String assunto = p.texto("fk_idFuncionarioMensagensAssunto");
        enviar(s, p.socio, func.get("numFuncionario"), assunto == null ? null : Integer.valueOf(assunto), p.texto("assunto"), p.texto("mensagem"));
        return json("successSendNotificationToClientManager", 1);
    }

    private JsonObject getNotificationTypesWithClient(GymServer.Pedido p) {
        JsonArray doSocio = new JsonArray();
        for (JsonElement e : s.lista("notificacoesSocio")) {
            if (texto(p.socio, "numSocio").equals(texto(e.getAsJsonObject(), "numSocio"))) {
                doSocio.add(json("fk_idTipoNotificacoes", e.getAsJsonObject().get("fk_idTipoNotificacoes")));
            }
        }
        return json("successGetNotificationTypesWithClient", 1, "getNotificationsTypes", s.lista("tiposNotificacao"),
                "getNotificationsTypesOfClient", doSocio);
    }

    /** updateNotificationTypesOfClient turns one notification type on (status 1) or off for the member. */
    private JsonObject updateNotificationTypesOfClient(GymServer.Pedido p) {
        String tipo = p.texto("idTipoNotificacoes");
        if (s.procurar("tiposNotificacao", "idTipoNotificacoes", tipo) == null) {
            return json("successUpdateNotificationTypesOfClient", 0);
        }
        String numSocio = texto(p.socio, "numSocio");
        JsonArray lista = s.lista("notificacoesSocio");
        for (int i = lista.size() - 1; i >= 0; i--) {
            JsonObject linha = lista.get(i).getAsJsonObject();
            if (numSocio.equals(texto(linha, "numSocio")) && tipo.equals(texto(linha, "fk_idTipoNotificacoes"))) {
                lista.remove(i);
            }
        }
        if ("1".equals(p.texto("status"))) {
            lista.add(json("numSocio", numSocio, "fk_idTipoNotificacoes", Integer.parseInt(tipo)));
        }
        return json("successUpdateNotificationTypesOfClient", 1);
    }

    /** getAllInquiryOfClientApp the member's surveys, newest first, with the nickname of the staff member who sent each. */
    private JsonObject getAllInquiryOfClientApp(GymServer.Pedido p) {
        List<JsonObject> questionarios = new ArrayList<>();
        for (JsonElement e : s.lista("questionarios")) {
            JsonObject q = e.getAsJsonObject();
            if (texto(p.socio, "numSocio").equals(texto(q, "numSocio"))) {
                JsonObject linha = json("nickname", s.nickname(texto(q, "numFuncionario")));
                for (String campo : new String[]{"idQuestionarios", "dataResposta", "numSocio", "idTipoQuestionario", "descricao",
                        "statusLeituraCliente", "dataRegisto"}) {
                    linha.add(campo, q.get(campo));
                }
                questionarios.add(linha);
            }
        }
        questionarios.sort((a, b) -> texto(b, "dataRegisto").compareTo(texto(a, "dataRegisto")));
        JsonArray a = new JsonArray();
        questionarios.forEach(a::add);
        return json("successGetAllInquiryOfClient", 1, "title", "Questionários", "message", "", "getAllInquiryOfClient", a);
    }

    /** marcarQuestionario sets a flag (read, ignored) on the member's survey whose id came in the given parameter. */
    private JsonObject marcarQuestionario(GymServer.Pedido p, String parametro, String campo, String resposta) {
        JsonObject q = s.procurar("questionarios", "idQuestionarios", p.texto(parametro));
        if (q == null || !texto(p.socio, "numSocio").equals(texto(q, "numSocio"))) {
            return json(resposta, 0);
        }
        q.addProperty(campo, 1);
        return json(resposta, 1);
    }
}
