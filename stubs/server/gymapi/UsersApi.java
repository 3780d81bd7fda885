/*
 * Part of the stand-in for the gym's REST API (see GymServer): the account calls: login, tokens, registration and password recovery (apiUsers.php, api.php).
 */
package gymapi;

import static gymapi.GymServer.array;
import static gymapi.GymServer.json;
import static gymapi.GymServer.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

/**
 * UsersApi account and session methods: login, token renewal, registration with a club code,
 * the registration code by e-mail and password recovery (apiUsers.php, and api.php?method=getSendEmailToClients).
 */
final class UsersApi {


    private final GymServer s;

    UsersApi(GymServer s) {
        this.s = s;
        s.publico("api.php", "getSendEmailToClients",
                p -> json("successGetSendEmailToClients", s.ginasio().get("enviaEmailClientes")));
        s.publico("apiUsers.php", "loginUserClient", this::loginUserClient);
        s.publico("apiUsers.php", "generateTokenByClient", this::generateTokenByClient);
        s.publico("apiUsers.php", "notificationsOfTrainingDay", this::notificationsOfTrainingDay);
        s.publico("apiUsers.php", "registClient", this::registClient);
        s.publico("apiUsers.php", "getAllGyms",
                p -> json("successGetAllGyms", 1, "getAllGyms", array(json("descricao", s.ginasio().get("descricao")))));
        s.publico("apiUsers.php", "verifyStateOfClient", this::verifyStateOfClient);
        s.publico("apiUsers.php", "sendRegisterCodeToClient", this::sendRegisterCodeToClient);
        s.publico("apiUsers.php", "generateTokenToRecoverPassword", this::generateTokenToRecoverPassword);
        s.publico("apiUsers.php", "generateTokenToRecoverPasswordWithEmail", this::generateTokenToRecoverPasswordWithEmail);
    }

    /** autenticar the active member with these credentials, or null. */
    private JsonObject autenticar(GymServer.Pedido p) {
        JsonObject socio = s.procurar("socios", "username", p.texto("username"));
        if (socio == null || !socio.get("password").getAsString().equals(p.texto("password"))
                || socio.get("ativo").getAsInt() != 1) {
            return null;
        }
        return socio;
    }

    private JsonObject loginUserClient(GymServer.Pedido p) {
        JsonObject socio = autenticar(p);
        if (socio == null) {
            return json("successLoginUserClient", 0);
        }
        if (p.texto("deviceID") != null) {
            socio.addProperty("gcm_reg_id", p.texto("deviceID"));
        }
        JsonObject g = s.ginasio();
        JsonObject r = json("successLoginUserClient", 1,
                "emojiIndisponivel", g.get("emojiIndisponivel"),
                "versaoMinima", g.get("versaoMinima"),
                "getMobileMenuTitles", g.get("menu"),
                "token", s.novoToken(socio),
                "getSupplementationType", g.get("suplementacao"),
                "getModulesOfGym", g.get("modulos"),
                "loginUserClient", array(dadosDoSocio(socio)));
        String numSocio = texto(socio, "numSocio");
        for (JsonElement e : s.lista("questionarios")) {
            JsonObject q = e.getAsJsonObject();
            if (q.get("nps").getAsInt() == 1 && numSocio.equals(texto(q, "numSocio"))
                    && q.get("dataResposta").isJsonNull() && q.get("ignorado").getAsInt() == 0) {
                r.add("questionariosNPS", json("idQuestionarios", q.get("idQuestionarios"), "idTipoQuestionario", q.get("idTipoQuestionario")));
                r.addProperty("openNPSOnLogin", 1);
            }
        }
        return r;
    }

    /** dadosDoSocio the member row of the login answer: profile, last plan and workout, unread counters. */
    private JsonObject dadosDoSocio(JsonObject socio) {
        String numSocio = texto(socio, "numSocio");
        JsonObject u = new JsonObject();
        for (String campo : new String[]{"notificacaoDiaTreino", "numSocio", "nome", "email", "codigo", "codigoPostalZip1",
                "codigoPostalZip2", "morada", "cidade", "numeroTelemovel", "sexo", "gcm_reg_id", "typeOfNutritionPlan",
                "fk_idStatusClientes", "isPT"}) {
            u.add(campo, socio.get(campo));
        }
        LocalDate nascimento = LocalDate.parse(texto(socio, "dataNascimento"));
        u.addProperty("dataDeNascimentoCompleta", nascimento.toString());
        u.addProperty("dataDeNascimento", nascimento.format(DateTimeFormatter.ofPattern("dd-MM")));
        u.addProperty("idade", String.valueOf(Period.between(nascimento, LocalDate.now()).getYears()));

        JsonObject ultimoPlano = null;
        JsonElement maxEsquema = JsonNull.INSTANCE;
        for (JsonElement e : s.lista("planosTreino")) {
            JsonObject plano = e.getAsJsonObject();
            if (numSocio.equals(texto(plano, "numSocio"))) {
                if (ultimoPlano == null || plano.get("id_planoTreino").getAsInt() > ultimoPlano.get("id_planoTreino").getAsInt()) {
                    ultimoPlano = plano;
                }
                if (maxEsquema.isJsonNull() || plano.get("numEsquema").getAsInt() > maxEsquema.getAsInt()) {
                    maxEsquema = plano.get("numEsquema");
                }
            }
        }
        u.add("MAX(id_planoTreino)", ultimoPlano == null ? JsonNull.INSTANCE : ultimoPlano.get("id_planoTreino"));
        u.add("MAX(numEsquema)", maxEsquema);

        // the last workout in the activity history, on any of the member's plans: its row names the plan's type and scheme
        JsonObject ultimoTreino = null;
        for (JsonElement e : s.lista("historicoAtividades")) {
            JsonObject treino = e.getAsJsonObject();
            if (numSocio.equals(texto(treino, "numSocio")) && "PT".equals(texto(treino, "type"))
                    && (ultimoTreino == null || MarcacoesApi.quando(treino).compareTo(MarcacoesApi.quando(ultimoTreino)) > 0)) {
                ultimoTreino = treino;
            }
        }
        if (ultimoTreino == null) {
            u.add("nomePlano", JsonNull.INSTANCE);
            u.add("dataFinalizacaoPlano", JsonNull.INSTANCE);
        } else {
            u.add("nomePlano", ultimoTreino.get("nome"));
            u.addProperty("dataFinalizacaoPlano", MarcacoesApi.data(ultimoTreino).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            u.add("tipoPlanoTreino", ultimoTreino.get("descricaoPlano"));
            u.add("esquema", ultimoTreino.get("numEsquema"));
        }

        JsonObject gestor = null;
        for (JsonElement e : socio.getAsJsonArray("responsaveis")) {
            if (e.getAsJsonObject().get("fk_idAreaResponsavel").getAsInt() == MessagesApi.AREA_GESTOR_CLIENTE) {
                gestor = s.procurar("funcionarios", "numFuncionario", texto(e.getAsJsonObject(), "numFuncionario"));
            }
        }
        u.add("gestorCliente", gestor == null ? JsonNull.INSTANCE : gestor.get("nickname"));
        u.add("numGestorCliente", gestor == null ? JsonNull.INSTANCE : gestor.get("numFuncionario"));

        int naoLidas = 0;
        for (JsonElement e : MessagesApi.conversas(s, numSocio)) {
            if (texto(e.getAsJsonObject(), "statusLeitura").equals("0")) {
                naoLidas++;
            }
        }
        int questionariosPorLer = 0;
        for (JsonElement e : s.lista("questionarios")) {
            JsonObject q = e.getAsJsonObject();
            if (numSocio.equals(texto(q, "numSocio")) && q.get("statusLeituraCliente").getAsInt() == 0) {
                questionariosPorLer++;
            }
        }
        u.addProperty("numberUnreadNotifications", String.valueOf(naoLidas));
        u.addProperty("numUnreadedInquiries", String.valueOf(questionariosPorLer));
        u.add("linkPartilha", s.ginasio().get("linkPartilha"));
        u.add("linkPartilhaMensagem", s.ginasio().get("linkPartilhaMensagem"));
        return u;
    }

    private JsonObject generateTokenByClient(GymServer.Pedido p) {
        JsonObject socio = autenticar(p);
        return socio == null ? json("successGenerateTokenByClient", 0)
                : json("successGenerateTokenByClient", 1, "token", s.novoToken(socio));
    }

    private JsonObject notificationsOfTrainingDay(GymServer.Pedido p) {
        JsonObject socio = s.socio(p.texto("numSocio"));
        if (socio == null) {
            return json("successNotificationsOfTrainingDay", 0);
        }
        socio.addProperty("notificacaoDiaTreino", p.texto("notificacaoDiaTreino"));
        return json("successNotificationsOfTrainingDay", 1);
    }

    private JsonObject registClient(GymServer.Pedido p) {
        String codigo = p.texto("codigoRegisto");
        JsonObject socio = codigo == null || codigo.isEmpty() ? null : s.procurar("socios", "codigoRegisto", codigo.toUpperCase());
        if (socio == null) {
            return json("success", 2, "message", "O código de registo não é válido.", "getUser", new JsonArray());
        }
        if (socio.get("ativo").getAsInt() != 1) {
            return json("success", 4, "message", "O sócio deste código encontra-se inativo.", "getUser", new JsonArray());
        }
        if (s.procurar("socios", "username", p.texto("username")) != null) {
            return json("success", 3, "message", "Este nome de utilizador já está a ser usado.", "getUser", new JsonArray());
        }
        socio.addProperty("username", p.texto("username"));
        socio.addProperty("password", p.texto("password"));
        socio.add("codigoRegisto", JsonNull.INSTANCE);
        JsonObject u = dadosDoSocio(socio);
        return json("success", 1, "getUser", array(json("numSocio", socio.get("numSocio"), "nome", socio.get("nome"),
                "email", socio.get("email"), "MAX(id_planoTreino)", u.get("MAX(id_planoTreino)"), "MAX(numEsquema)", u.get("MAX(numEsquema)"))));
    }

    private JsonObject verifyStateOfClient(GymServer.Pedido p) {
        JsonObject socio = s.socio(p.texto("numSocio"));
        int estado = estado(socio);
        JsonObject r = json("successVerifyStateOfClient", estado == 4 ? 3 : estado);
        if (estado == 1) {
            r.add("verifyStateOfClient", array(json("encEmail", mascarar(texto(socio, "email")))));
        }
        return r;
    }

    /** estado of a member number: 0 unknown, 1 active with e-mail, 2 inactive, 4 no e-mail. */
    private static int estado(JsonObject socio) {
        if (socio == null) {
            return 0;
        }
        if (socio.get("ativo").getAsInt() != 1) {
            return 2;
        }
        String email = texto(socio, "email");
        return email == null || email.isEmpty() ? 4 : 1;
    }

    private JsonObject sendRegisterCodeToClient(GymServer.Pedido p) {
        JsonObject socio = s.socio(p.texto("numSocio"));
        if (estado(socio) != 1 || !texto(socio, "email").equalsIgnoreCase(p.texto("email"))) {
            return json("successSendRegisterCodeToClient", 0, "errorTitle", "Obter Código",
                    "errorMessage", "O email indicado não corresponde ao deste número de sócio.");
        }
        if (texto(socio, "username") != null) {
            return json("successSendRegisterCodeToClient", 0, "errorTitle", "Obter Código",
                    "errorMessage", "Este número de sócio já tem uma conta registada. Use a recuperação da palavra-passe.");
        }
        if (texto(socio, "codigoRegisto") == null) {
            socio.addProperty("codigoRegisto", s.codigo("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6));
        }
        s.enviarEmail(texto(socio, "email"), "Código de registo - " + texto(s.ginasio(), "descricao"),
                "Olá " + texto(socio, "nome") + ",\n\nO seu código de registo na aplicação é: " + texto(socio, "codigoRegisto") + "\n");
        return json("successSendRegisterCodeToClient", 1);
    }

    private JsonObject generateTokenToRecoverPassword(GymServer.Pedido p) {
        JsonObject socio = s.socio(p.texto("numSocio"));
        int estado = estado(socio);
        if (estado == 1 && texto(socio, "username") == null) {
            return json("successGenerateTokenToRecoverPassword", 3);
        }
        JsonObject r = json("successGenerateTokenToRecoverPassword", estado);
        if (estado == 1) {
            r.add("generateTokenToRecoverPassword", array(json("encEmail", mascarar(texto(socio, "email")), "username", socio.get("username"))));
        }
        return r;
    }

    private JsonObject generateTokenToRecoverPasswordWithEmail(GymServer.Pedido p) {
        JsonObject socio = s.socio(p.texto("numSocio"));
        if (estado(socio) != 1 || texto(socio, "username") == null || !texto(socio, "username").equals(p.texto("username"))
                || !texto(socio, "email").equalsIgnoreCase(p.texto("email"))) {
            return json("successGenerateTokenToRecoverPasswordWithEmail", 0, "errorTitle", "Recuperar Palavra-passe",
                    "errorMessage", "O email indicado não corresponde ao deste número de sócio.");
        }
        String token = s.codigo("0123456789abcdef", 32);
        socio.addProperty("tokenRecuperacao", token);
        s.enviarEmail(texto(socio, "email"), "Recuperação da palavra-passe - " + texto(s.ginasio(), "descricao"),
                "Olá " + texto(socio, "nome") + ",\n\nPara definir uma nova palavra-passe do utilizador " + texto(socio, "username")
                        + " use o código: " + token + "\n");
        return json("successGenerateTokenToRecoverPasswordWithEmail", 1);
    }

    /** mascarar an e-mail as the app compares it: first and last letter of the name, stars between. */
    static String mascarar(String email) {
        String nome = email.split("@")[0];
        return nome.charAt(0) + "*".repeat(Math.max(0, nome.length() - 2)) + nome.charAt(nome.length() - 1) + "@" + email.split("@")[1];
    }
}
