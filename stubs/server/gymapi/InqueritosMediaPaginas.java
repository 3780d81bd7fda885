/*
 * Part of the stand-in for the gym's REST API (see GymServer): the web pages of the gym's server for the
 * surveys (inquiries/answer/..., inquiries/responses/...) and for the media (the exercise video page, the
 * content library's pages, the exercise thumbnails and the placeholder images of stubs/media/ that the
 * seed's image addresses name). Plain HTML made from the stand-in's data, for the member of the token.
 */
package gymapi;

import static gymapi.GymServer.DATA_HORA;
import static gymapi.GymServer.Resposta.naoEncontrado;
import static gymapi.GymServer.Resposta.recusado;
import static gymapi.GymServer.esc;
import static gymapi.GymServer.json;
import static gymapi.GymServer.texto;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * InqueritosMediaPaginas the survey pages (the form to answer a survey, with the NPS popup's closing console
 * message, and the answers given) and the media pages and images.
 */
final class InqueritosMediaPaginas {

    /** RESPONDER prefix of a survey to answer: + numSocio/c/idTipoQuestionario/idQuestionarios/typeOS/nps/token. */
    static final String RESPONDER = "inquiries/answer/";
    /** RESPOSTAS prefix of a survey's answers: + idQuestionarios/typeOS/token. */
    static final String RESPOSTAS = "inquiries/responses/";
    /** NPS_RESPONDIDO the console message on which the NPS popup (LayoutUtilities.showNPSInquiry) closes. */
    static final String NPS_RESPONDIDO = "npsRespondido";
    /** TIPOS_EXERCICIO the typePlan of each tag of the exercise video addresses. */
    private static final Map<String, String> TIPOS_EXERCICIO = Map.of("func", "1", "cardio", "2", "musc", "3", "along", "4");
    /** PRESCRICAO the prescription fields of a plan's exercise shown on its video page. */
    private static final String[][] PRESCRICAO = {{"series", "Séries"}, {"repeticoes", "Repetições"}, {"carga", "Carga"},
            {"intervalo", "Intervalo"}, {"tempo", "Tempo"}, {"velocidade", "Velocidade"}, {"observacoes", "Observações"}};

    private final GymServer s;
    /** imagens the folder of the placeholder images, stubs/media beside the seed. */
    private final Path imagens;

    InqueritosMediaPaginas(GymServer s) {
        this.s = s;
        this.imagens = s.pastaDados("media");
        s.pagina(RESPONDER, this::responder);
        s.pagina(RESPOSTAS, this::respostas);
        s.pagina("Media/exerciseVideo.php", this::videoExercicio);
        s.pagina("Media/ContentThumb/", this::miniaturaExercicio);
        s.pagina("conteudos/ver.php", this::conteudo);
        s.pagina("media/", this::imagem);
    }

    // Surveys ---------------------------------------------------------------------------------------------

    /**
     * responder the survey's questions as a form (GET); sent back (POST) it stores the answers and the answer date.
     * After an NPS survey (nps 1) the page writes the console message that closes the app's popup.
     */
    private GymServer.Resposta responder(GymServer.PedidoPagina p) {
        String[] partes = p.resto().split("/");
        JsonObject socio = partes.length == 7 ? s.socioDoTokenTexto(partes[6]) : null;
        if (socio == null) {
            return recusado();
        }
        JsonObject q = questionarioDoSocio(socio, partes[3]);
        if (q == null || !partes[0].equals(texto(socio, "numSocio")) || !"c".equals(partes[1])
                || !partes[2].equals(texto(q, "idTipoQuestionario"))) {
            return naoEncontrado("Questionário não encontrado");
        }
        boolean nps = "1".equals(partes[5]);
        String fim = nps ? "<script>console.log('" + NPS_RESPONDIDO + "');</script>" : "";
        if (!q.get("dataResposta").isJsonNull()) {
            return GymServer.Resposta.pagina(200, texto(q, "descricao"), "<p>Este questionário já foi respondido.</p>" + respostasDadas(q) + fim);
        }
        List<JsonObject> perguntas = perguntas(q);
        String erro = null;
        if ("POST".equals(p.metodoHttp())) {
            for (JsonObject pergunta : perguntas) {
                String resposta = p.texto("p" + texto(pergunta, "idPergunta"));
                if ("escala".equals(texto(pergunta, "tipo")) && !naEscala(pergunta, resposta)) {
                    erro = "Responda a: " + texto(pergunta, "pergunta");
                }
            }
            if (erro == null) {
                for (JsonObject pergunta : perguntas) {
                    String resposta = p.texto("p" + texto(pergunta, "idPergunta"));
                    if (resposta != null && !resposta.isBlank()) {
                        s.lista("respostasQuestionario").add(json("idQuestionarios", q.get("idQuestionarios"),
                                "idPergunta", pergunta.get("idPergunta"), "resposta", resposta.trim()));
                    }
                }
                q.addProperty("dataResposta", LocalDateTime.now().format(DATA_HORA));
                q.addProperty("statusLeituraCliente", 1);
                return GymServer.Resposta.pagina(200, texto(q, "descricao"), "<p>Obrigado, " + esc(texto(socio, "nome"))
                        + "! As suas respostas foram guardadas.</p>" + respostasDadas(q) + fim);
            }
        }
        StringBuilder form = new StringBuilder("<p>" + esc(texto(socio, "nome")) + ", responda por favor:</p>");
        if (erro != null) {
            form.append("<p><b>").append(esc(erro)).append("</b></p>");
        }
        form.append("<form method=\"post\" action=\"/").append(RESPONDER).append(esc(p.resto())).append("\">");
        for (JsonObject pergunta : perguntas) {
            String campo = "p" + texto(pergunta, "idPergunta");
            form.append("<p>").append(esc(texto(pergunta, "pergunta"))).append("</p><p>");
            if ("escala".equals(texto(pergunta, "tipo"))) {
                for (int v = pergunta.get("minimo").getAsInt(); v <= pergunta.get("maximo").getAsInt(); v++) {
                    form.append("<label><input type=\"radio\" name=\"").append(campo).append("\" value=\"").append(v).append("\"> ")
                            .append(v).append("</label> ");
                }
            } else {
                // in the NPS popup the app opens the keyboard on this console message
                form.append("<textarea name=\"").append(campo).append("\"")
                        .append(nps ? " onfocus=\"console.log('openKeyboardAndroid')\"" : "").append("></textarea>");
            }
            form.append("</p>");
        }
        form.append("<button type=\"submit\">Enviar</button></form>");
        return GymServer.Resposta.pagina(200, texto(q, "descricao"), form.toString());
    }

    /** respostas the answers the member gave to one of their surveys. */
    private GymServer.Resposta respostas(GymServer.PedidoPagina p) {
        String[] partes = p.resto().split("/");
        JsonObject socio = partes.length == 3 ? s.socioDoTokenTexto(partes[2]) : null;
        if (socio == null) {
            return recusado();
        }
        JsonObject q = questionarioDoSocio(socio, partes[0]);
        if (q == null) {
            return naoEncontrado("Questionário não encontrado");
        }
        return GymServer.Resposta.pagina(200, texto(q, "descricao"), q.get("dataResposta").isJsonNull()
                ? "<p>Ainda não respondeu a este questionário.</p>"
                : "<p>" + esc(texto(socio, "nome")) + "</p>" + respostasDadas(q));
    }

    /** questionarioDoSocio the member's survey of this id, or null. */
    private JsonObject questionarioDoSocio(JsonObject socio, String idQuestionarios) {
        JsonObject q = s.procurar("questionarios", "idQuestionarios", idQuestionarios);
        return q != null && texto(socio, "numSocio").equals(texto(q, "numSocio")) ? q : null;
    }

    /** perguntas the questions of the survey's type, in their order. */
    private List<JsonObject> perguntas(JsonObject q) {
        return s.lista("perguntasQuestionario").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(pergunta -> texto(q, "idTipoQuestionario").equals(texto(pergunta, "idTipoQuestionario"))).toList();
    }

    /** naEscala whether the answer is a whole number within the question's scale. */
    private static boolean naEscala(JsonObject pergunta, String resposta) {
        try {
            int v = Integer.parseInt(resposta == null ? "" : resposta.trim());
            return v >= pergunta.get("minimo").getAsInt() && v <= pergunta.get("maximo").getAsInt();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** respostasDadas the answer date and a table of each question with the answer given. */
    private String respostasDadas(JsonObject q) {
        StringBuilder t = new StringBuilder("<p>Respondido em " + esc(texto(q, "dataResposta")) + "</p><table>");
        for (JsonObject pergunta : perguntas(q)) {
            String resposta = "—";
            for (JsonElement e : s.lista("respostasQuestionario")) {
                JsonObject r = e.getAsJsonObject();
                if (texto(q, "idQuestionarios").equals(texto(r, "idQuestionarios")) && texto(pergunta, "idPergunta").equals(texto(r, "idPergunta"))) {
                    resposta = texto(r, "resposta");
                }
            }
            t.append("<tr><th>").append(esc(texto(pergunta, "pergunta"))).append("</th><td>").append(esc(resposta)).append("</td></tr>");
        }
        return t.append("</table>").toString();
    }

    // Media -----------------------------------------------------------------------------------------------

    /** videoExercicio the video page of an exercise of the member's plans, with the member's prescription of it. */
    private GymServer.Resposta videoExercicio(GymServer.PedidoPagina p) {
        JsonObject socio = s.socioDoTokenTexto(p.texto("token"));
        if (socio == null) {
            return recusado();
        }
        JsonObject ex = texto(socio, "numSocio").equals(p.texto("numSocio")) ? exercicio(socio, p.texto("tag"), p.texto("id")) : null;
        if (ex == null) {
            return naoEncontrado("Exercício não encontrado");
        }
        StringBuilder corpo = new StringBuilder("<p><img src=\"/Media/ContentThumb/" + esc(p.texto("tag")) + "_" + esc(p.texto("id"))
                + ".jpg\" width=\"320\" alt=\"vídeo\"></p><p>" + esc(texto(ex, "especificacao")) + "</p><table>");
        for (String[] campo : PRESCRICAO) {
            String valor = texto(ex, campo[0]);
            if (valor != null && !valor.isEmpty()) {
                corpo.append("<tr><th>").append(campo[1]).append("</th><td>").append(esc(valor)).append("</td></tr>");
            }
        }
        return GymServer.Resposta.pagina(200, texto(ex, "nome"), corpo.append("</table>").toString());
    }

    /** miniaturaExercicio the thumbnail of an exercise's video (<tag>_<id>.jpg): the exercise placeholder image. */
    private GymServer.Resposta miniaturaExercicio(GymServer.PedidoPagina p) {
        String[] nome = p.resto().replace(".jpg", "").split("_", 2);
        return nome.length == 2 && exercicio(null, nome[0], nome[1]) != null ? ficheiro("exercicio.png") : naoEncontrado("Imagem não encontrada");
    }

    /**
     * exercicio the exercise of this tag and id in the member's plans: the trainer's, the own ones and the challenges
     * the member takes part in (in every plan and challenge when socio is null); or null.
     */
    private JsonObject exercicio(JsonObject socio, String tag, String id) {
        List<JsonObject> planos = s.treino.planos();
        s.lista("desafios").forEach(d -> planos.add(d.getAsJsonObject()));
        for (JsonObject plano : planos) {
            if (socio == null || s.treino.planoDoSocio(new GymServer.Pedido(new JsonObject(), socio), texto(plano, "id_planoTreino")) == plano) {
                for (JsonElement x : plano.getAsJsonArray("exercicios")) {
                    JsonObject ex = x.getAsJsonObject();
                    if (id != null && id.equals(texto(ex, "id")) && texto(ex, "typePlan").equals(TIPOS_EXERCICIO.get(tag))) {
                        return ex;
                    }
                }
            }
        }
        return null;
    }

    /** conteudo the page of a published content of the library, with whether it is among the member's favourites. */
    private GymServer.Resposta conteudo(GymServer.PedidoPagina p) {
        JsonObject socio = s.socioDoTokenTexto(p.texto("token"));
        if (socio == null) {
            return recusado();
        }
        String numSocio = texto(socio, "numSocio");
        JsonObject c = s.procurar("conteudosMedia", "idConteudosMedia", p.texto("id"));
        if (c == null || !numSocio.equals(p.texto("socio")) || texto(c, "dataInicio").compareTo(LocalDate.now().toString()) > 0) {
            return naoEncontrado("Conteúdo não encontrado");
        }
        boolean favorito = false;
        for (JsonElement e : s.lista("favoritosConteudos")) {
            favorito |= numSocio.equals(texto(e.getAsJsonObject(), "numSocio")) && p.texto("id").equals(texto(e.getAsJsonObject(), "fk_idConteudosMedia"));
        }
        JsonObject categoria = s.procurar("categoriasConteudo", "idCategoriasConteudo", texto(c, "fk_idCategoriasConteudo"));
        JsonObject tipo = s.procurar("tiposMedia", "idTiposMedia", texto(c, "fk_idTiposMedia"));
        return GymServer.Resposta.pagina(200, texto(c, "descricao"), "<p>" + esc(texto(tipo, "descricao")) + " · "
                + esc(texto(categoria, "descricao")) + "</p><p><img src=\"" + esc(texto(c, "linkThumbnail")) + "\" width=\"320\" alt=\"\"></p><p>"
                + esc(texto(c, "descricaoLonga")) + "</p><p>" + esc(texto(socio, "nome")) + (favorito ? ": nos seus favoritos" : ": fora dos seus favoritos")
                + "</p>");
    }

    /** imagem a placeholder image of stubs/media (the seed's product, content and other image addresses). */
    private GymServer.Resposta imagem(GymServer.PedidoPagina p) {
        return p.resto().matches("[a-z0-9_-]+\\.png") && Files.isRegularFile(imagens.resolve(p.resto()))
                ? ficheiro(p.resto()) : naoEncontrado("Imagem não encontrada");
    }

    /** ficheiro a PNG file of stubs/media. */
    private GymServer.Resposta ficheiro(String nome) {
        try {
            return new GymServer.Resposta(200, "image/png", Files.readAllBytes(imagens.resolve(nome)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
