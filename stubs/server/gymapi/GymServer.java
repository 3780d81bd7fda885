/*
 * Stand-in for the gym's REST API, which is not available here: a small working replacement of the
 * api<Module>.php?method=<name> endpoints that the app calls, for tests and for running the app locally.
 * It is a plain JDK HTTP server (com.sun.net.httpserver) on localhost, answers in JSON (gson) and keeps
 * its state in memory, loaded at start from the seed file stubs/gym-seed.json (system property gym.seed).
 * Each area of the API registers its methods here (UsersApi, MessagesApi, ...); all methods need
 * "Authorization: Bearer <token>" except the ones registered as public (login and registration).
 */
package gymapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * GymServer in-memory gym API server: routes on the file (api.php, apiUsers.php, ...) and the method name.
 */
public class GymServer {

    /** GSON writes nulls too: the app reads keys such as MAX(id_planoTreino) even when they are null. */
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** Answer of a call whose token is missing, wrong or expired (sent with HTTP 200, as the app's handlers read it; a page's HTTP code). */
    static final int STATUS_TOKEN_RECUSADO = 401;

    /** DATA_HORA how the API writes a date and time. */
    static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Metodo one API method.
     */
    public interface Metodo {
        JsonObject executar(Pedido pedido);
    }

    /**
     * Pedido a request: its query parameters and JSON body fields together, and the member of the token.
     */
    public static final class Pedido {
        /** params query parameters and body fields. */
        public final JsonObject params;
        /** socio member the token belongs to (null on public methods). */
        public final JsonObject socio;

        Pedido(JsonObject params, JsonObject socio) {
            this.params = params;
            this.socio = socio;
        }

        /** texto a parameter as text, or null when it was not sent. */
        public String texto(String nome) {
            return GymServer.texto(params, nome);
        }
    }

    /**
     * Pagina a web page or file of the gym's server (charts, surveys, media), served at a path prefix.
     */
    public interface Pagina {
        Resposta servir(PedidoPagina pedido);
    }

    /**
     * PedidoPagina a page request: the path after the page's prefix, the query parameters and form fields,
     * the Authorization header and the HTTP method.
     */
    public record PedidoPagina(String resto, JsonObject params, String autorizacao, String metodoHttp) {
        /** texto a parameter as text, or null when it was not sent. */
        public String texto(String nome) {
            return GymServer.texto(params, nome);
        }
    }

    /** Resposta what a page answers: HTTP code, content type and bytes. */
    public record Resposta(int codigo, String tipo, byte[] corpo) {
        /** html an HTML page in UTF-8. */
        public static Resposta html(int codigo, String html) {
            return new Resposta(codigo, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }

        /** pagina a whole HTML page with its title as heading. */
        public static Resposta pagina(int codigo, String titulo, String corpo) {
            return html(codigo, "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                    + esc(titulo) + "</title></head><body><h1>" + esc(titulo) + "</h1>" + corpo + "</body></html>");
        }

        /** naoEncontrado the answer when what was asked is not the member's or does not exist. */
        public static Resposta naoEncontrado(String titulo) {
            return pagina(404, titulo, "");
        }

        /** recusado the answer to a missing, wrong or expired token. */
        public static Resposta recusado() {
            return pagina(STATUS_TOKEN_RECUSADO, "Acesso recusado", "<p>Token inválido ou expirado.</p>");
        }
    }

    /**
     * Email a message the server "sent": it goes to the outbox, where tests read it.
     */
    public record Email(String para, String assunto, String texto) {
    }

    /** Sessao numSocio of a token and when it expires. */
    private record Sessao(String numSocio, long expira) {
    }

    private final Map<String, Metodo> metodos = new HashMap<>();
    private final Map<String, Pagina> paginas = new HashMap<>();
    private final Set<String> publicos = new HashSet<>();
    private final Map<String, Sessao> sessoes = new HashMap<>();
    private final List<Email> caixaSaida = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Path seed;
    private final HttpServer http;
    private JsonObject dados;
    /** treino the training area, whose look-up of a member's plans the chart and media pages share. */
    final TreinoApi treino;

    /** GymServer on the port of system property gym.api.port (0 = a free port). */
    public GymServer() throws IOException {
        this(Integer.getInteger("gym.api.port", 0));
    }

    /** GymServer on the given port (0 = a free port), seeded from system property gym.seed or stubs/gym-seed.json. */
    public GymServer(int porta) throws IOException {
        this(porta, Paths.get(System.getProperty("gym.seed", "stubs/gym-seed.json")));
    }

    public GymServer(int porta, Path seed) throws IOException {
        this.seed = seed;
        // the app's HTTP client keeps connections open between calls: the JDK server must not drop them after 30 s idle
        if (System.getProperty("sun.net.httpserver.idleInterval") == null) {
            System.setProperty("sun.net.httpserver.idleInterval", "3600");
        }
        http = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
        http.createContext("/", this::atender);
        repor();
        new UsersApi(this);
        new MessagesApi(this);
        new NutricaoApi(this);
        new AvaliacaoApi(this);
        new AulasApi(this);
        new MarcacoesApi(this);
        new PlanosApi(this);
        new LojaApi(this);
        treino = new TreinoApi(this);
        new GraficosPaginas(this);
        new InqueritosMediaPaginas(this);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** getBaseUrl what the app's Constants.BASE_URL (system property gym.api.url) must be. */
    public String getBaseUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    /** publico registers a method callable without a token. */
    public void publico(String ficheiro, String metodo, Metodo m) {
        metodos.put(ficheiro + "?" + metodo, m);
        publicos.add(ficheiro + "?" + metodo);
    }

    /** privado registers a method that needs a valid token. */
    public void privado(String ficheiro, String metodo, Metodo m) {
        metodos.put(ficheiro + "?" + metodo, m);
    }

    /** pagina registers a page (or a tree of pages) at a path prefix, e.g. "charts/pieChart/indexMacroNutrientesMobile.php". */
    public void pagina(String prefixo, Pagina p) {
        paginas.put(prefixo, p);
    }

    /** socioDoToken the member of a token taken from a page's path or query (null when missing, wrong or expired). */
    synchronized JsonObject socioDoTokenTexto(String token) {
        return token == null ? null : socioDoToken("Bearer " + token);
    }

    /** dados the live state (the seed as changed since); tests may read or change it. */
    public synchronized JsonObject dados() {
        return dados;
    }

    /** repor puts the state back to the seed's, with no tokens and an empty outbox (so tests can share one server). */
    public synchronized void repor() throws IOException {
        dados = lerSeed(seed);
        // each area's data may stand in its own file beside the seed: gym-seed.d/<area>.json
        Path pasta = pastaDados("gym-seed.d");
        if (Files.isDirectory(pasta)) {
            try (var ficheiros = Files.list(pasta)) {
                for (Path f : ficheiros.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                    lerSeed(f).entrySet().forEach(e -> dados.add(e.getKey(), e.getValue()));
                }
            }
        }
        sessoes.clear();
        caixaSaida.clear();
    }

    /** lerSeed a seed file, where "{servidor}/" stands for this server's own address (addresses of its pages and media). */
    private JsonObject lerSeed(Path f) throws IOException {
        return JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8).replace("{servidor}/", getBaseUrl()))
                .getAsJsonObject();
    }

    /** pastaDados a folder beside the seed (gym-seed.d, media). */
    Path pastaDados(String nome) {
        return seed.resolveSibling(nome);
    }

    /** caixaSaida the e-mails sent so far. */
    public synchronized List<Email> caixaSaida() {
        return new ArrayList<>(caixaSaida);
    }

    /** expirarTokens makes every token issued so far invalid, as when they time out. */
    public synchronized void expirarTokens() {
        sessoes.clear();
    }

    synchronized void enviarEmail(String para, String assunto, String texto) {
        caixaSaida.add(new Email(para, assunto, texto));
    }

    /** novoToken a session token for the member, valid for ginasio.validadeTokenMinutos. */
    synchronized String novoToken(JsonObject socio) {
        String token = codigo("0123456789abcdef", 40);
        long validade = ginasio().get("validadeTokenMinutos").getAsLong() * 60_000L;
        sessoes.put(token, new Sessao(texto(socio, "numSocio"), System.currentTimeMillis() + validade));
        return token;
    }

    /** codigo random text of the given length from the given characters. */
    String codigo(String caracteres, int tamanho) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tamanho; i++) {
            sb.append(caracteres.charAt(random.nextInt(caracteres.length())));
        }
        return sb.toString();
    }

    JsonObject ginasio() {
        return dados.getAsJsonObject("ginasio");
    }

    JsonArray lista(String nome) {
        return dados.getAsJsonArray(nome);
    }

    /** procurar first row of a list whose field has the value (compared as text), or null. */
    JsonObject procurar(String lista, String campo, String valor) {
        for (JsonElement e : lista(lista)) {
            if (valor != null && valor.equals(texto(e.getAsJsonObject(), campo))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject socio(String numSocio) {
        return procurar("socios", "numSocio", numSocio);
    }

    /** doSocio the row of a list with this value in the field, when it belongs to the calling member; else null. */
    JsonObject doSocio(Pedido p, String lista, String campo, String valor) {
        JsonObject linha = procurar(lista, campo, valor);
        return linha != null && texto(p.socio, "numSocio").equals(texto(linha, "numSocio")) ? linha : null;
    }

    /** nomeSocio a member's name, or null. */
    String nomeSocio(String numSocio) {
        return texto(socio(numSocio), "nome");
    }

    /** nickname a staff member's nickname, or null. */
    String nickname(String numFuncionario) {
        return texto(procurar("funcionarios", "numFuncionario", numFuncionario), "nickname");
    }

    /** proximoId the next id of a list: one above the highest in the field. */
    int proximoId(String lista, String campo) {
        int max = 0;
        for (JsonElement e : lista(lista)) {
            max = Math.max(max, e.getAsJsonObject().get(campo).getAsInt());
        }
        return max + 1;
    }

    /** texto a field as text, or null when absent or null. */
    static String texto(JsonObject o, String campo) {
        JsonElement e = o == null ? null : o.get(campo);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** esc text made safe inside HTML ("" for null). */
    static String esc(String t) {
        return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** array a JSON array of the given rows. */
    static JsonArray array(JsonObject... linhas) {
        JsonArray a = new JsonArray();
        for (JsonObject linha : linhas) {
            a.add(linha);
        }
        return a;
    }

    /** json a JSON object from key/value pairs. */
    static JsonObject json(Object... pares) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pares.length; i += 2) {
            Object v = pares[i + 1];
            o.add((String) pares[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private synchronized void atender(HttpExchange troca) throws IOException {
        Pagina pagina = null;
        String prefixo = "";
        String caminhoPagina = troca.getRequestURI().getPath().substring(1);
        for (Map.Entry<String, Pagina> e : paginas.entrySet()) {
            if (caminhoPagina.startsWith(e.getKey()) && e.getKey().length() > prefixo.length()) {
                pagina = e.getValue();
                prefixo = e.getKey();
            }
        }
        if (pagina != null) {
            servirPagina(troca, pagina, caminhoPagina.substring(prefixo.length()));
            return;
        }
        int codigoHttp = 200;
        JsonObject resposta;
        try {
            JsonObject params = parametros(troca);
            String caminho = troca.getRequestURI().getPath();
            String chave = caminho.substring(caminho.lastIndexOf('/') + 1) + "?" + texto(params, "method");
            Metodo metodo = metodos.get(chave);
            if (metodo == null) {
                codigoHttp = 404;
                resposta = json("status", 404, "message", "Método desconhecido: " + chave);
            } else if (publicos.contains(chave)) {
                resposta = metodo.executar(new Pedido(params, null));
            } else {
                JsonObject socio = socioDoToken(troca.getRequestHeaders().getFirst("Authorization"));
                resposta = socio == null
                        ? json("status", STATUS_TOKEN_RECUSADO, "message", "Token inválido ou expirado.")
                        : metodo.executar(new Pedido(params, socio));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            codigoHttp = 500;
            resposta = json("status", 500, "message", String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(resposta).getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        troca.sendResponseHeaders(codigoHttp, bytes.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** parametros a request's query parameters, then its body's fields (a JSON object or an HTML form's fields). */
    private static JsonObject parametros(HttpExchange troca) throws IOException {
        JsonObject params = new JsonObject();
        String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        for (String pares : new String[]{troca.getRequestURI().getRawQuery(), corpo.startsWith("{") ? null : corpo}) {
            if (pares != null && !pares.isEmpty()) {
                for (String par : pares.split("&")) {
                    String[] kv = par.split("=", 2);
                    params.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
        }
        if (corpo.startsWith("{")) {
            JsonParser.parseString(corpo).getAsJsonObject().entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
        }
        return params;
    }

    /** servirPagina answers a page request: query and form fields (or a JSON body) as parameters. */
    private void servirPagina(HttpExchange troca, Pagina pagina, String resto) throws IOException {
        Resposta r;
        try {
            r = pagina.servir(new PedidoPagina(resto, parametros(troca), troca.getRequestHeaders().getFirst("Authorization"),
                    troca.getRequestMethod()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = Resposta.html(500, "<html><body>" + e + "</body></html>");
        }
        troca.getResponseHeaders().set("Content-Type", r.tipo());
        troca.sendResponseHeaders(r.codigo(), r.corpo().length == 0 ? -1 : r.corpo().length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(r.corpo());
        }
    }

    /** socioDoToken the member of an "Authorization: Bearer <token>" header (null when missing, wrong or expired). */
    synchronized JsonObject socioDoToken(String autorizacao) {
        if (autorizacao == null || !autorizacao.startsWith("Bearer ")) {
            return null;
        }
        Sessao sessao = sessoes.get(autorizacao.substring("Bearer ".length()).trim());
        if (sessao == null || sessao.expira() < System.currentTimeMillis()) {
            return null;
        }
        return socio(sessao.numSocio());
    }

    /** main runs the server alone: java gymapi.GymServer [port], then point gym.api.url at the printed URL. */
    public static void main(String[] args) throws IOException {
        GymServer server = args.length > 0 ? new GymServer(Integer.parseInt(args[0])) : new GymServer();
        server.start();
        System.out.println("Gym API at " + server.getBaseUrl());
    }
}
