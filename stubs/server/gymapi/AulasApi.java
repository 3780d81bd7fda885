/*
 * Part of the stand-in for the gym's REST API (see GymServer): the group classes and room bookings (apiGroupClasses.php, apiCalendarAndSchedule.php).
 */
package gymapi;

import static gymapi.GymServer.DATA_HORA;
import static gymapi.GymServer.json;
import static gymapi.GymServer.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * AulasApi the class map and the gym space bookings: the member's gyms, each day's group classes (they
 * recur by weekday) with holidays, reservations, waiting list, favourites and live classes
 * (apiGroupClasses.php), the reservation types, the rooms' time blocks, their bookings and the live
 * occupancy of a gym (apiCalendarAndSchedule.php).
 */
final class AulasApi {

    /**
     * Day-first pattern with the year, used only for the start of a room booking in the
     * confirmation message of addGenericReservation; stored times use DATA_HORA.
     */
    private static final DateTimeFormatter DIA_HORA = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");

    /**
     * The shared server whose lists (s.lista), settings (s.dados) and lookups every handler reads,
     * and whose lists the handlers change by adding and removing rows directly.
     */
    private final GymServer s;

    /**
     * Ties each action of the two scripts to its handler through s.privado; both favourite actions
     * share one handler, told apart by the boolean, and the reservation types are answered inline
     * from the tiposReserva list plus the configAulas label.
     */
    AulasApi(GymServer s) {
        this.s = s;
        s.privado("apiGroupClasses.php", "getAllGymsOfClientProfile", this::getAllGymsOfClientProfile);
        s.privado("apiGroupClasses.php", "getAllGroupClassesMap", this::getAllGroupClassesMap);
        s.privado("apiGroupClasses.php", "addPreReservationOfClientToActivityGroupClasses", this::addPreReservation);
        s.privado("apiGroupClasses.php", "uncheckPreReservationOfClientToActivityGroupClasses", this::uncheckPreReservation);
        s.privado("apiGroupClasses.php", "addReservationOfClientToActivityGroupClassesOnLive", this::addReservationOnLive);
        s.privado("apiGroupClasses.php", "addClientToWaitingListOfGroupClass", this::addClientToWaitingList);
        s.privado("apiGroupClasses.php", "removeClientFromWaitingListOfGroupClass", this::removeClientFromWaitingList);
        s.privado("apiGroupClasses.php", "addGroupClassToFavorites", p -> favorito(p, true));
        s.privado("apiGroupClasses.php", "removeGroupClassFromFavorites", p -> favorito(p, false));
        s.privado("apiCalendarAndSchedule.php", "getBlocksReservationTypes", p -> json("successGetBlocksReservationTypes", 1,
                "getBlocksReservationTypes", s.lista("tiposReserva"),
                "groupClassesMobileLabel", s.dados().getAsJsonObject("configAulas").get("groupClassesMobileLabel")));
        s.privado("apiCalendarAndSchedule.php", "getAllCalendarConfigurationsForClientApp", this::getAllCalendarConfigurations);
        s.privado("apiCalendarAndSchedule.php", "getLiveGymLotation", this::getLiveGymLotation);
        s.privado("apiCalendarAndSchedule.php", "getRoomBlocksToClientApp", this::getRoomBlocks);
        s.privado("apiCalendarAndSchedule.php", "addGenericReservation", this::addGenericReservation);
        s.privado("apiCalendarAndSchedule.php", "deleteRoomReservation", this::deleteRoomReservation);
    }

    /** ginasios the gyms the member belongs to. */
    private JsonArray ginasios(String numSocio) {
        // Keeps each gym row whose socios array holds the member number as a JSON string; a
        // JsonPrimitive string never equals a numeric one, so a number 12 in socios would not
        // match the text "12".
        JsonArray r = new JsonArray();
        for (JsonElement e : s.lista("ginasiosAulas")) {
            if (e.getAsJsonObject().getAsJsonArray("socios").contains(new JsonPrimitive(numSocio))) {
                r.add(e);
            }
        }
        return r;
    }

    private JsonObject getAllGymsOfClientProfile(GymServer.Pedido p) {
        JsonArray ginasios = new JsonArray();
        for (JsonElement e : ginasios(texto(p.socio, "numSocio"))) {
            ginasios.add(json("idGinasio", e.getAsJsonObject().get("idGinasio"), "nomeGinasio", e.getAsJsonObject().get("nomeGinasio")));
        }
        // The flag is 0 when the member belongs to no gym, but the empty array is still sent.
        return json("successGetAllGymsOfClientProfile", ginasios.isEmpty() ? 0 : 1, "getAllGymsOfClientProfile", ginasios);
    }

    /** inicio when the class of this timetable row starts on that day. */
    private static LocalDateTime inicio(JsonObject aula, String data) {
        // The row's hora must be an ISO time such as "18:00" and data an ISO date, or parse
        // throws; whether the date falls on the row's weekday is not checked here.
        return LocalDate.parse(data).atTime(LocalTime.parse(texto(aula, "hora")));
    }

    /** contar the reservations of this class and day in the given mode (1 at the gym, 2 online). */
    private int contar(String idAula, String data, int modoReserva) {
        // Counts rows of every member, not just the caller, so the result is the class's occupancy
        // in that mode; lotacaoPreReservas is compared against mode 1 and lotacaoTotalOnline
        // against mode 2.
        int n = 0;
        for (JsonElement e : s.lista("reservasAulas")) {
            JsonObject r = e.getAsJsonObject();
            if (idAula.equals(texto(r, "id_funcionariosAtividadesGrupo")) && data.equals(texto(r, "data_atividade"))
                    && r.get("modoReserva").getAsInt() == modoReserva) {
                n++;
            }
        }
        return n;
    }

    /** daSocio the member's row of a list for this class and day (and mode, 0 = any), or null. */
    private JsonObject daSocio(String lista, String numSocio, String idAula, String data, int modoReserva) {
        // Returns the first match. Waiting-list rows are stored without modoReserva, so they are
        // looked up with 0: the test then stops at modoReserva == 0 and never reads the absent
        // field.
        for (JsonElement e : s.lista(lista)) {
            JsonObject r = e.getAsJsonObject();
            if (numSocio.equals(texto(r, "numSocio")) && idAula.equals(texto(r, "id_funcionariosAtividadesGrupo"))
                    && data.equals(texto(r, "data_atividade"))
                    && (modoReserva == 0 || r.get("modoReserva").getAsInt() == modoReserva)) {
                return r;
            }
        }
        return null;
    }

    /** motivoSemReserva why the member cannot reserve a place now ("" when they can). */
    private String motivoSemReserva(JsonObject aula, String data) {
        // Checks run in order and the first hit wins, so a full class whose window has closed is
        // reported as closed. Example: a class at 18:00 with limiteMinutosPreReservas 30 and
        // limiteHorasPreReservas 24 takes reservations from 18:00 the day before up to 17:30; both
        // bounds are strict, so exactly 17:30 and exactly 18:00 the day before are still open.
        JsonObject config = s.dados().getAsJsonObject("configAulas");
        LocalDateTime inicio = inicio(aula, data);
        LocalDateTime agora = LocalDateTime.now();
        if (agora.isAfter(inicio.minusMinutes(config.get("limiteMinutosPreReservas").getAsInt()))) {
            return "As reservas para esta aula já fecharam.";
        }
        if (agora.isBefore(inicio.minusHours(config.get("limiteHorasPreReservas").getAsInt()))) {
            return "As reservas para esta aula ainda não abriram.";
        }
        // The class is full when its gym reservations (mode 1) reach lotacaoPreReservas; online
        // reservations do not take these places.
        if (contar(texto(aula, "id_funcionariosAtividadesGrupo"), data, 1) >= aula.get("lotacaoPreReservas").getAsInt()) {
            return "Aula lotada.";
        }
        return "";
    }

    private JsonObject getAllGroupClassesMap(GymServer.Pedido p) {
        String numSocio = texto(p.socio, "numSocio");
        String idGinasio = p.texto("idGinasio");
        String data = p.texto("selectedDate");
        // Timetable rows recur by weekday numbered from Monday: getValue gives 1 to 7, so a Monday
        // becomes 0 and a Sunday 6, the scale dia_semana must use.
        int diaSemana = LocalDate.parse(data).getDayOfWeek().getValue() - 1;
        JsonObject config = s.dados().getAsJsonObject("configAulas");

        // Holidays of this gym on this exact day are only reported back; the classes of that
        // weekday are still listed on a holiday.
        JsonArray feriados = new JsonArray();
        for (JsonElement e : s.lista("feriadosGinasio")) {
            JsonObject f = e.getAsJsonObject();
            if (idGinasio.equals(texto(f, "idGinasio")) && data.equals(texto(f, "dia"))) {
                feriados.add(json("dia", f.get("dia"), "descricao", f.get("descricao"),
                        "horaAbertura", f.get("horaAbertura"), "horaEncerramento", f.get("horaEncerramento")));
            }
        }

        JsonArray aulas = new JsonArray();
        // Sorts a copy, leaving the stored timetable in its own order; the text sort by hora
        // matches time order only for zero-padded times such as "09:00".
        List<JsonElement> horario = new ArrayList<>(s.lista("horarioAulas").asList());
        horario.sort(Comparator.comparing(e -> texto(e.getAsJsonObject(), "hora")));
        for (JsonElement e : horario) {
            JsonObject aula = e.getAsJsonObject();
            if (!idGinasio.equals(texto(aula, "idGinasio")) || aula.get("dia_semana").getAsInt() != diaSemana) {
                continue;
            }
            String idAula = texto(aula, "id_funcionariosAtividadesGrupo");
            // Each matching row needs a known activity and teacher, since their fields are read
            // further down.
            JsonObject atividade = s.procurar("atividadesGrupo", "id_AtividadesGrupo", texto(aula, "id_AtividadesGrupo"));
            JsonObject professor = s.procurar("funcionarios", "numFuncionario", texto(aula, "numFuncionario"));
            // The member's own gym reservation (mode 1) and waiting-list entry for this day; an
            // online reservation does not count here.
            JsonObject reserva = daSocio("reservasAulas", numSocio, idAula, data, 1);
            JsonObject espera = daSocio("listaEsperaAulas", numSocio, idAula, data, 0);
            // Scans the whole favourites list; any row of this member and class sets the flag.
            boolean favorita = false;
            for (JsonElement f : s.lista("aulasFavoritas")) {
                favorita |= numSocio.equals(texto(f.getAsJsonObject(), "numSocio"))
                        && idAula.equals(texto(f.getAsJsonObject(), "id_funcionariosAtividadesGrupo"));
            }
            String motivo = motivoSemReserva(aula, data);
            // Fullness is tested apart from motivo because motivo stops at its first reason, while
            // the waiting-list button needs to know the class is full even after reservations have
            // closed.
            boolean lotada = contar(idAula, data, 1) >= aula.get("lotacaoPreReservas").getAsInt();

            // Builds the row the app reads: timetable fields, teacher name, counts per mode, when
            // the member reserved (null without a reservation), the favourite flag as "1" or "0",
            // whether a reservation is possible now and why not, and the waiting-list id (0 when
            // absent). The waiting-list button shows only to a member without a gym reservation,
            // when the class is full and has not started yet.
            JsonObject a = json("id_funcionariosAtividadesGrupo", aula.get("id_funcionariosAtividadesGrupo"),
                    "id_AtividadesGrupo", aula.get("id_AtividadesGrupo"),
                    "dia_semana", aula.get("dia_semana"), "hora", aula.get("hora"),
                    "localAtividade", aula.get("localAtividade"), "duracao", aula.get("duracao"), "data_atividade", data,
                    "professorResponsavel", professor.get("nome"), "numFuncionario", aula.get("numFuncionario"),
                    "lotacaoPreReservas", aula.get("lotacaoPreReservas"), "totalPreReservas", contar(idAula, data, 1),
                    "lotacaoTotal", aula.get("lotacaoTotal"), "totalReservas", contar(idAula, data, 1),
                    "lotacaoTotalOnline", aula.get("lotacaoTotalOnline"), "totalReservasOnline", contar(idAula, data, 2),
                    "dataRegistoReserva", reserva == null ? JsonNull.INSTANCE : reserva.get("dataRegisto"),
                    "fk_idReservasAtividadeGrupo", 0,
                    "favoritos", favorita ? "1" : "0",
                    "inicioPreReserva", config.get("inicioPreReserva"), "inicioReserva", config.get("inicioReserva"),
                    "fimPreReserva", config.get("fimPreReserva"),
                    "canPreReservateGroupClassNow", motivo.isEmpty(), "canPreReservateGroupClassNowMessage", motivo,
                    "idPreReservasListaEspera", espera == null ? 0 : espera.get("idPreReservasListaEspera").getAsInt(),
                    "showWaitingListButton", reserva == null && lotada && inicio(aula, data).isAfter(LocalDateTime.now()));
            // Copies these activity fields as they are; a key the activity lacks is added as JSON
            // null, since JsonObject.add turns a null value into JsonNull.
            for (String chave : new String[]{"nomeAtividade", "nome_imagem", "gasto_calorico", "descricao_breve",
                    "descricao_longa", "intensidadeAula", "code"}) {
                a.add(chave, atividade.get(chave));
            }
            // Every key of the row's links object becomes a field named "platform##" followed by
            // that key, so each row needs a links object, even an empty one.
            for (Map.Entry<String, JsonElement> link : aula.getAsJsonObject("links").entrySet()) {
                a.add("platform##" + link.getKey(), link.getValue());
            }
            aulas.add(a);
        }
        // The reservation settings of configAulas go at the top level next to the holidays and
        // classes; success is always 1, even on a day with no class.
        return json("successGetAllGroupClassesMap", 1, "modoPreReserva", config.get("modoPreReserva"),
                "limiteHorasPreReservas", config.get("limiteHorasPreReservas"),
                "limiteMinutosPreReservas", config.get("limiteMinutosPreReservas"),
                "limiteMinutosPreReservasConsecutivas", config.get("limiteMinutosPreReservasConsecutivas"),
                "dataBloqueioPreReservasMobile", config.get("dataBloqueioPreReservasMobile"),
                "getAllHolidaysInGym", feriados, "getAllGroupClassesMap", aulas);
    }

    /** aula the timetable row of the id sent as idFuncionariosAtividadesGrupo. */
    private JsonObject aula(GymServer.Pedido p) {
        // Gives null when no row has that id; each caller handles that case itself.
        return s.procurar("horarioAulas", "id_funcionariosAtividadesGrupo", p.texto("idFuncionariosAtividadesGrupo"));
    }

    /** reservar stores a reservation of the member (mode 1 at the gym, 2 online). */
    private void reservar(String numSocio, String idAula, String data, int modoReserva) {
        // The new id comes from s.proximoId over idReserva; the class id is stored as a number, so
        // Integer.valueOf throws NumberFormatException for non-numeric text before anything is
        // added, and dataRegisto records the current time in DATA_HORA.
        int id = s.proximoId("reservasAulas", "idReserva");
        s.lista("reservasAulas").add(json("idReserva", id, "numSocio", numSocio, "id_funcionariosAtividadesGrupo", Integer.valueOf(idAula),
                "data_atividade", data, "modoReserva", modoReserva, "dataRegisto", LocalDateTime.now().format(DATA_HORA)));
    }

    private JsonObject addPreReservation(GymServer.Pedido p) {
        String numSocio = texto(p.socio, "numSocio");
        String data = p.texto("data_atividade");
        JsonObject aula = aula(p);
        // Result codes: 0 no such class on that weekday, 3 already reserved, 2 full, 4 outside the
        // reservation window, 1 stored.
        String r = "successAddPreReservationOfClientToActivityGroupClasses";
        // The date must fall on the row's weekday, on the same Monday-0 scale as
        // getAllGroupClassesMap.
        if (aula == null || LocalDate.parse(data).getDayOfWeek().getValue() - 1 != aula.get("dia_semana").getAsInt()) {
            return json(r, 0, "title", "Reserva", "message", "Esta aula não existe nesse dia.");
        }
        String idAula = texto(aula, "id_funcionariosAtividadesGrupo");
        if (daSocio("reservasAulas", numSocio, idAula, data, 1) != null) {
            return json(r, 3, "title", "Reserva", "message", "Já tem uma reserva nesta aula.");
        }
        String motivo = motivoSemReserva(aula, data);
        if (!motivo.isEmpty()) {
            // Full is told apart from the other reasons by its exact message text, so changing
            // "Aula lotada." in motivoSemReserva turns this code from 2 into 4.
            return json(r, motivo.equals("Aula lotada.") ? 2 : 4, "title", "Reserva", "message", motivo);
        }
        reservar(numSocio, idAula, data, 1);
        // Once the place is taken, any waiting-list entry of the member for this class and day is
        // dropped.
        JsonObject espera = daSocio("listaEsperaAulas", numSocio, idAula, data, 0);
        if (espera != null) {
            s.lista("listaEsperaAulas").remove(espera);
        }
        return json(r, 1);
    }

    private JsonObject uncheckPreReservation(GymServer.Pedido p) {
        // Only the gym reservation (mode 1) is removed, whatever the time; an online one stays,
        // and 0 comes back when the member had none.
        JsonObject reserva = daSocio("reservasAulas", texto(p.socio, "numSocio"), p.texto("idFuncionariosAtividadesGrupo"),
                p.texto("data_atividade"), 1);
        if (reserva == null) {
            return json("successUncheckPreReservationOfClientToActivityGroupClasses", 0);
        }
        s.lista("reservasAulas").remove(reserva);
        return json("successUncheckPreReservationOfClientToActivityGroupClasses", 1);
    }

    private JsonObject addReservationOnLive(GymServer.Pedido p) {
        String numSocio = texto(p.socio, "numSocio");
        String data = p.texto("data_atividade");
        JsonObject aula = aula(p);
        String idAula = p.texto("idFuncionariosAtividadesGrupo");
        // Repeating the call changes nothing: a member who already has an online place gets 1
        // without a second row. Only lotacaoTotalOnline limits it; the reservation window is not
        // consulted.
        if (daSocio("reservasAulas", numSocio, idAula, data, 2) == null) {
            if (contar(idAula, data, 2) >= aula.get("lotacaoTotalOnline").getAsInt()) {
                return json("successAddReservationOfClientToActivityGroupClassesOnLive", 0,
                        "messageAddReservationOfClientToActivityGroupClassesOnLive", "A aula em direto está lotada.");
            }
            reservar(numSocio, idAula, data, 2);
        }
        return json("successAddReservationOfClientToActivityGroupClassesOnLive", 1);
    }

    private JsonObject addClientToWaitingList(GymServer.Pedido p) {
        String numSocio = texto(p.socio, "numSocio");
        String data = p.texto("data_atividade");
        String idAula = p.texto("idFuncionariosAtividadesGrupo");
        // A member appears at most once per class and day, and a second request gets 0; whether
        // the class is full or exists is not checked.
        if (daSocio("listaEsperaAulas", numSocio, idAula, data, 0) != null) {
            return json("successAddClientToWaitingListOfGroupClass", 0, "title", "Lista de espera", "message", "Já está na lista de espera desta aula.");
        }
        int id = s.proximoId("listaEsperaAulas", "idPreReservasListaEspera");
        s.lista("listaEsperaAulas").add(json("idPreReservasListaEspera", id, "numSocio", numSocio,
                "id_funcionariosAtividadesGrupo", Integer.valueOf(idAula), "data_atividade", data,
                "dataRegisto", LocalDateTime.now().format(DATA_HORA)));
        return json("successAddClientToWaitingListOfGroupClass", 1);
    }

    private JsonObject removeClientFromWaitingList(GymServer.Pedido p) {
        // Removes by the entry's own id, and only when it belongs to the calling member; someone
        // else's id gets the same 0 answer as an unknown one.
        JsonObject espera = s.procurar("listaEsperaAulas", "idPreReservasListaEspera", p.texto("idPreReservasListaEspera"));
        if (espera == null || !texto(p.socio, "numSocio").equals(texto(espera, "numSocio"))) {
            return json("successRemoveClientFromWaitingListOfGroupClass", 0, "title", "Lista de espera", "message", "Não está na lista de espera desta aula.");
        }
        s.lista("listaEsperaAulas").remove(espera);
        return json("successRemoveClientFromWaitingListOfGroupClass", 1);
    }

    private JsonObject favorito(GymServer.Pedido p, boolean juntar) {
        String numSocio = texto(p.socio, "numSocio");
        String idAula = p.texto("fk_idFuncionariosAtividadesGrupo");
        String chave = juntar ? "successAddGroupClassToFavorites" : "successRemoveGroupClassFromFavorites";
        // When several rows match, the loop keeps the last one.
        JsonObject existente = null;
        for (JsonElement e : s.lista("aulasFavoritas")) {
            if (numSocio.equals(texto(e.getAsJsonObject(), "numSocio")) && idAula.equals(texto(e.getAsJsonObject(), "id_funcionariosAtividadesGrupo"))) {
                existente = e.getAsJsonObject();
            }
        }
        // Gives 0 when adding a favourite that already exists, removing one that does not, or
        // naming a class not in the timetable; for example juntar true with existente set makes
        // true == true.
        if (juntar == (existente != null) || s.procurar("horarioAulas", "id_funcionariosAtividadesGrupo", idAula) == null) {
            return json(chave, 0, "message", juntar ? "Esta aula já está nos favoritos." : "Esta aula não está nos favoritos.");
        }
        if (juntar) {
            s.lista("aulasFavoritas").add(json("numSocio", numSocio, "id_funcionariosAtividadesGrupo", Integer.valueOf(idAula)));
        } else {
            s.lista("aulasFavoritas").remove(existente);
        }
        return json(chave, 1);
    }

    /** sala the room of this reservation type in the gym, or null. */
    private JsonObject sala(String idGinasio, String idTiposReserva) {
        // Returns the first room matching both gym and reservation type; a later room with the
        // same pair is never reached.
        for (JsonElement e : s.lista("salas")) {
            JsonObject sala = e.getAsJsonObject();
            if (texto(sala, "idGinasio").equals(idGinasio) && texto(sala, "idTiposReserva").equals(idTiposReserva)) {
                return sala;
            }
        }
        return null;
    }

    private JsonObject getAllCalendarConfigurations(GymServer.Pedido p) {
        JsonArray ginasios = new JsonArray();
        for (JsonElement e : ginasios(texto(p.socio, "numSocio"))) {
            JsonObject g = e.getAsJsonObject();
            // Only gyms that are both the member's and have a room of the requested type are
            // offered.
            if (sala(texto(g, "idGinasio"), p.texto("idTiposReserva")) != null) {
                ginasios.add(json("idGinasio", g.get("idGinasio"), "descricao", g.get("nomeGinasio")));
            }
        }
        if (ginasios.isEmpty()) {
            return json("successGetAllCalendarConfigurationsForClientApp", 0, "title", "Reservas",
                    "message", "Nenhum dos seus ginásios tem reservas deste tipo.");
        }
        // deepCopy keeps the added keys out of the stored configReservasSalas, which would
        // otherwise gain them on every call.
        JsonObject r = s.dados().getAsJsonObject("configReservasSalas").deepCopy();
        r.addProperty("successGetAllCalendarConfigurationsForClientApp", 1);
        r.add("allGyms", ginasios);
        return r;
    }

    private JsonObject getLiveGymLotation(GymServer.Pedido p) {
        JsonObject r = lotacaoTempoReal(p.texto("fk_idGinasio"));
        // An unknown gym gives an empty object and so success 0; a known gym gives 1.
        r.addProperty("successGetLiveGymLotation", r.size() == 0 ? 0 : 1);
        return r;
    }

    /** lotacaoTempoReal the gym's last live occupancy reading (empty for an unknown gym). */
    private JsonObject lotacaoTempoReal(String idGinasio) {
        JsonObject g = s.procurar("ginasiosAulas", "idGinasio", idGinasio);
        if (g == null) {
            return new JsonObject();
        }
        // The reading is passed through as stored, with lastUpdateDate taken from
        // ultimaLeituraLotacao.
        return json("lotacaoTempoReal", g.get("lotacaoTempoReal"), "lotacaoMaximaTempoReal", g.get("lotacaoMaximaTempoReal"),
                "asPercentage", g.get("asPercentage"), "hideTotal", g.get("hideTotal"), "lastUpdateDate", g.get("ultimaLeituraLotacao"));
    }

    /** ocupacao how many bookings of the room overlap the period. */
    private int ocupacao(JsonObject sala, LocalDateTime inicio, LocalDateTime fim) {
        // Two periods overlap when each starts before the other ends; a booking 10:00–11:00 and
        // the block 11:00–11:30 only touch, so it is not counted. Bookings are matched by gym and
        // type, the same pair that picked the room.
        int n = 0;
        for (JsonElement e : s.lista("reservasSalas")) {
            JsonObject r = e.getAsJsonObject();
            if (texto(r, "idGinasio").equals(texto(sala, "idGinasio")) && texto(r, "idTiposReserva").equals(texto(sala, "idTiposReserva"))
                    && LocalDateTime.parse(texto(r, "data_reserva"), DATA_HORA).isBefore(fim)
                    && LocalDateTime.parse(texto(r, "dataFimReserva"), DATA_HORA).isAfter(inicio)) {
                n++;
            }
        }
        return n;
    }

    private JsonObject getRoomBlocks(GymServer.Pedido p) {
        JsonObject sala = sala(p.texto("fk_idGinasio"), p.texto("fk_idTiposReserva"));
        if (sala == null) {
            return json("successGetRoomBlocks", 0, "title", "Reservas", "message", "Este ginásio não tem reservas deste tipo.");
        }
        // Both days are ISO dates and both are included; a dataFim before dataInicio gives no
        // blocks.
        LocalDate inicio = LocalDate.parse(p.texto("dataInicio"));
        LocalDate fim = LocalDate.parse(p.texto("dataFim"));
        int periodo = sala.get("periodDuration").getAsInt();

        JsonArray blocos = new JsonArray();
        // Each day runs blocks of periodDuration minutes from abertura while a block starts before
        // fecho, so the last may end after fecho: abertura 08:00, fecho 09:45 and 30 minutes give
        // blocks at 08:00, 08:30, 09:00 and 09:30, the last ending 10:00. totalReservations counts
        // every member's overlapping bookings.
        for (LocalDate dia = inicio; !dia.isAfter(fim); dia = dia.plusDays(1)) {
            LocalDateTime fecho = dia.atTime(LocalTime.parse(texto(sala, "fecho")));
            for (LocalDateTime b = dia.atTime(LocalTime.parse(texto(sala, "abertura"))); b.isBefore(fecho); b = b.plusMinutes(periodo)) {
                blocos.add(json("start", b.format(DATA_HORA), "end", b.plusMinutes(periodo).format(DATA_HORA),
                        "totalReservations", ocupacao(sala, b, b.plusMinutes(periodo)), "lotacaoTotalBloco", sala.get("lotacao")));
            }
        }
        JsonArray preReservas = new JsonArray();
        JsonArray reservas = new JsonArray();
        // The caller's bookings of this room whose start day lies in the range, split by
        // definitiva: 1 goes to clientReservations, any other value to clientPreReservations.
        for (JsonElement e : s.lista("reservasSalas")) {
            JsonObject r = e.getAsJsonObject();
            LocalDate dia = LocalDateTime.parse(texto(r, "data_reserva"), DATA_HORA).toLocalDate();
            if (texto(p.socio, "numSocio").equals(texto(r, "numSocio")) && texto(r, "idGinasio").equals(texto(sala, "idGinasio"))
                    && texto(r, "idTiposReserva").equals(texto(sala, "idTiposReserva")) && !dia.isBefore(inicio) && !dia.isAfter(fim)) {
                (r.get("definitiva").getAsInt() == 1 ? reservas : preReservas).add(
                        json("id", r.get("id"), "data_reserva", r.get("data_reserva"), "dataFimReserva", r.get("dataFimReserva")));
            }
        }
        // The answer starts from the gym's live occupancy and the room fields are added onto it,
        // so both sets of keys reach the app together; a room key with the same name would replace
        // the live one.
        JsonObject r = lotacaoTempoReal(texto(sala, "idGinasio"));
        json("successGetRoomBlocks", 1, "maxLotation", sala.get("lotacao"), "periodDuration", periodo,
                "inicioReserva", sala.get("inicioReserva"), "fimReserva", sala.get("fimReserva"),
                "limiteMinutosPreReservas", sala.get("limiteMinutosPreReservas"), "limiteHorasPreReservas", sala.get("limiteHorasPreReservas"),
                "opcoesReserva", sala.get("opcoesReserva"), "clientPreReservations", preReservas, "clientReservations", reservas,
                "getRoomBlocks", blocos).entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        return r;
    }

    private JsonObject addGenericReservation(GymServer.Pedido p) {
        String numSocio = texto(p.socio, "numSocio");
        JsonObject sala = sala(p.texto("fk_idGinasio"), p.texto("fk_idTiposReserva"));
        // Both times are parsed with DATA_HORA before the room check, so badly formed text throws
        // even for an unknown room.
        LocalDateTime inicio = LocalDateTime.parse(p.texto("data_reserva"), DATA_HORA);
        LocalDateTime fim = LocalDateTime.parse(p.texto("dataFimReserva"), DATA_HORA);
        if (sala == null) {
            return json("successAddGenericReservation", 0, "title", "Reserva", "message", "Este ginásio não tem reservas deste tipo.");
        }
        // A member may not hold two overlapping bookings in any room or gym; the overlap test is
        // the one ocupacao uses.
        for (JsonElement e : s.lista("reservasSalas")) {
            JsonObject r = e.getAsJsonObject();
            if (numSocio.equals(texto(r, "numSocio")) && LocalDateTime.parse(texto(r, "data_reserva"), DATA_HORA).isBefore(fim)
                    && LocalDateTime.parse(texto(r, "dataFimReserva"), DATA_HORA).isAfter(inicio)) {
                return json("successAddGenericReservation", 0, "title", "Reserva", "message", "Já tem uma reserva neste horário.");
            }
        }
        int periodo = sala.get("periodDuration").getAsInt();
        // Every block of periodDuration from the start must have room: for 10:00–11:00 in
        // 30-minute blocks, 10:00–10:30 and 10:30–11:00 are each checked against lotacao. A start
        // off the room's block grid is checked on its own grid.
        for (LocalDateTime b = inicio; b.isBefore(fim); b = b.plusMinutes(periodo)) {
            if (ocupacao(sala, b, b.plusMinutes(periodo)) >= sala.get("lotacao").getAsInt()) {
                return json("successAddGenericReservation", 0, "title", "Reserva", "message", "Não há vagas no período escolhido.");
            }
        }
        // New bookings have definitiva 0, so getRoomBlocks lists them among the pre-reservations;
        // idOpcoesReserva is stored as sent.
        int id = s.proximoId("reservasSalas", "id");
        s.lista("reservasSalas").add(json("id", id, "numSocio", numSocio, "idGinasio", sala.get("idGinasio"),
                "idTiposReserva", sala.get("idTiposReserva"), "idOpcoesReserva", p.params.get("fk_idOpcoesReserva"),
                "data_reserva", inicio.format(DATA_HORA), "dataFimReserva", fim.format(DATA_HORA), "definitiva", 0));
        // The end shows only its time, in LocalTime's own text such as "11:00".
        return json("successAddGenericReservation", 1, "title", "Reserva efetuada",
                "message", "Reservou das " + inicio.format(DIA_HORA) + " às " + fim.toLocalTime() + ".");
    }

    private JsonObject deleteRoomReservation(GymServer.Pedido p) {
        // The id is read from the reservationData object of the request; a booking is removed only
        // for its owner, and every other case answers that it no longer exists.
        JsonObject reserva = s.procurar("reservasSalas", "id", texto(p.params.getAsJsonObject("reservationData"), "id"));
        if (reserva == null || !texto(p.socio, "numSocio").equals(texto(reserva, "numSocio"))) {
            return json("successDeleteRoomReservation", 0, "title", "Reserva", "message", "Esta reserva já não existe.");
        }
        s.lista("reservasSalas").remove(reserva);
        return json("successDeleteRoomReservation", 1);
    }
}
