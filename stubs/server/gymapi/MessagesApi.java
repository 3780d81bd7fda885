package gymapi;

import static gymapi.GymServer.json;
import static gymapi.GymServer.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * MessagesApi messages between a member and the gym's staff (apiUsers.php): the inbox, grouped by subject,
 * that the drawer reads for its unread count and the messages screen lists.
 */
final class MessagesApi {

    /** Staff areas of a member's responsaveis. */
    static final int AREA_NUTRICIONISTA = 2;
    static final int AREA_GESTOR_CLIENTE = 3;

    private final GymServer s;

    MessagesApi(GymServer s) {
        this.s = s;
        s.privado("apiUsers.php", "getAllNotificationsOfClient", this::getAllNotificationsOfClient);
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
        List<JsonObject> mensagens = new ArrayList<>();
        for (JsonElement e : s.lista("mensagens")) {
            JsonObject m = e.getAsJsonObject();
            if (numSocio.equals(texto(m, "numSocioRemetente")) || numSocio.equals(texto(m, "numSocioDestino"))) {
                mensagens.add(m);
            }
        }
        mensagens.sort((a, b) -> texto(b, "data_registo").compareTo(texto(a, "data_registo")));
        Map<String, JsonObject> porAssunto = new LinkedHashMap<>();
        for (JsonObject m : mensagens) {
            JsonObject linha = porAssunto.get(texto(m, "fk_idFuncionarioMensagensAssunto"));
            if (linha == null) {
                linha = json("id_funcionarios_mensagens", m.get("id_funcionarios_mensagens"), "data_registo", m.get("data_registo"),
                        "numFuncionarioRemetente", m.get("numFuncionarioRemetente"), "nicknameRemetente", nickname(s, m, "numFuncionarioRemetente"),
                        "numFuncionarioDestino", m.get("numFuncionarioDestino"), "nicknameDestino", nickname(s, m, "numFuncionarioDestino"),
                        "numSocioRemetente", m.get("numSocioRemetente"), "nomeSocioRemetente", nomeSocio(s, m, "numSocioRemetente"),
                        "numSocioDestino", m.get("numSocioDestino"), "nomeSocioDestino", nomeSocio(s, m, "numSocioDestino"),
                        "statusLeitura", "1", "fk_idFuncionarioMensagensAssunto", m.get("fk_idFuncionarioMensagensAssunto"),
                        "assunto", m.get("assunto"), "countMensagens", 0);
                porAssunto.put(texto(m, "fk_idFuncionarioMensagensAssunto"), linha);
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

    private static String nickname(GymServer s, JsonObject m, String campo) {
        return texto(s.procurar("funcionarios", "numFuncionario", texto(m, campo)), "nickname");
    }

    private static String nomeSocio(GymServer s, JsonObject m, String campo) {
        return texto(s.socio(texto(m, campo)), "nome");
    }
}
