/*
 * Drives the class map, a class's details screen and the gym-room booking calendar through
 * Robolectric against the local gym server, then checks both the views and the rows the server
 * stored. Most tests log a member in, open the class map, move to tomorrow and tap buttons on a
 * list row, using esperar so that server answers can reach the main looper. Server state is edited
 * directly through server.dados() to fill a class, add a schedule entry or drop holidays. These
 * edits must be made before the screen loads its data if the screen is meant to show them. The
 * helpers at the bottom find the section fragment in R.id.container and its child fragments under
 * the tags "0" and "1".
 */
package com.belvidex.AcademiaCorpoMente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alamkanak.weekview.CustomWeekViewGymReservations;
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * AulasTest the class map (a day's classes, reserve and cancel, refusal, waiting list),
 * a class's details and booking a time slot of a gym space.
 */
public class AulasTest extends ContaTestBase {

    /** amanha the day after today, the day the tests act on (today's classes may be over). */
    private static final String AMANHA = LocalDate.now().plusDays(1).toString();

    /**
     * Set by aulasDeAmanha so that a test can later read the activity intents that this
     * MainActivity started, through esperarEcra(mainAtual).
     */
    private MainActivity mainAtual;

    @Before
    public void semFeriados() {
        // a seed holiday falling today or tomorrow would close the gym on the days the tests use
        server.dados().getAsJsonArray("feriadosGinasio").asList().removeIf(f ->
                f.getAsJsonObject().get("dia").getAsString().compareTo(AMANHA) <= 0);
    }

    /**
     * Reserves tomorrow's earliest class from its row and checks the stored reservation. It then
     * cancels through the untitled confirmation and waits until the server list is empty and the
     * reserve button is back.
     */
    @Test
    public void reservarECancelarUmaAulaDeAmanha() throws Exception {
        ListView lista = aulasDeAmanha();
        // Row 0 holds the earliest class, because aulasDeAmanha waits until that row shows its
        // title and hour.
        View linha = lista.getChildAt(0);
        JsonObject aula = primeiraAulaDeAmanha();

        linha.findViewById(R.id.itemPreReserveButton).performClick();
        esperar(() -> texto(R.string.pre_reserve_sucess_toast).equals(ShadowToast.getTextOfLatestToast()));
        // Index 0 is read because this test starts with no class reservations stored.
        JsonObject reserva = server.dados().getAsJsonArray("reservasAulas").get(0).getAsJsonObject();
        assertEquals("1001", reserva.get("numSocio").getAsString());
        assertEquals(AMANHA, reserva.get("data_atividade").getAsString());
        assertEquals(aula.get("id_funcionariosAtividadesGrupo").getAsString(), reserva.get("id_funcionariosAtividadesGrupo").getAsString());
        // The row is looked up again through lista.getChildAt(0) rather than the captured linha,
        // so the checks see whatever view the list holds after it redraws.
        esperar(() -> lista.getChildAt(0).findViewById(R.id.itemDesmarcar).getVisibility() == View.VISIBLE);
        assertTrue(texto(lista.getChildAt(0), R.id.itemReservaEfetuada).startsWith(texto(R.string.label_registed_at)));
        // The counter is the reservations taken over lotacaoPreReservas. With a capacity of 20 and
        // this single reservation it reads "1/20".
        assertEquals("1/" + aula.get("lotacaoPreReservas").getAsString(), texto(lista.getChildAt(0), R.id.itemTextViewPreReserves).trim());

        lista.getChildAt(0).findViewById(R.id.itemDesmarcar).performClick();
        // The cancel confirmation has no title; esperarAvisoSemTitulo skips ProgressDialog, which
        // is itself an AlertDialog.
        esperarAvisoSemTitulo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> server.dados().getAsJsonArray("reservasAulas").isEmpty());
        esperar(() -> lista.getChildAt(0).findViewById(R.id.itemPreReserveButton).getVisibility() == View.VISIBLE);
    }

    /**
     * The class is filled only after the list has loaded, so the row still offers the reserve
     * button. The tap then gets the server's refusal.
     */
    @Test
    public void aulaQueLotouEntretantoMostraARecusaDoServidor() throws Exception {
        ListView lista = aulasDeAmanha();
        lotar(primeiraAulaDeAmanha());

        lista.getChildAt(0).findViewById(R.id.itemPreReserveButton).performClick();
        assertEquals("Aula lotada.", mensagem(esperarAviso("Reserva")));
        // The reservation count is still exactly the capacity that lotar added, so the refused tap
        // stored nothing.
        assertEquals(primeiraAulaDeAmanha().get("lotacaoPreReservas").getAsInt(), server.dados().getAsJsonArray("reservasAulas").size());
        esperar(() -> "Aula lotada.".equals(texto(lista.getChildAt(0), R.id.itemReserva3hoursError)));
    }

    /**
     * Here the class is filled before the list opens, so the row is drawn directly in its full
     * state.
     */
    @Test
    public void aulaLotadaDeixaEntrarNaListaDeEspera() throws Exception {
        lotar(primeiraAulaDeAmanha());
        ListView lista = aulasDeAmanha();
        View linha = lista.getChildAt(0);
        assertEquals("Aula lotada.", texto(linha, R.id.itemReserva3hoursError));
        assertEquals(View.GONE, linha.findViewById(R.id.itemPreReserveButton).getVisibility());

        linha.findViewById(R.id.itemWaitList).performClick();
        // Joining the waiting list asks for confirmation first, in a dialog titled
        // list_pt_reservations_6.
        esperarAviso(texto(R.string.list_pt_reservations_6)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> server.dados().getAsJsonArray("listaEsperaAulas").size() == 1);
        esperar(() -> texto(R.string.list_pt_reservations_7).equals(texto(lista.getChildAt(0), R.id.itemWaitList)));
        assertEquals(AMANHA, server.dados().getAsJsonArray("listaEsperaAulas").get(0).getAsJsonObject().get("data_atividade").getAsString());
    }

    @Test
    public void linhaReaproveitadaParaAulaSemPreReservasEscondeOsBotoesDaAulaAnterior() throws Exception {
        JsonObject semPreReservas = primeiraAulaDeAmanha();
        // The copy gets its own id, a late hour so that the original stays the earliest class, and
        // zero pre-reservation places.
        semPreReservas.addProperty("id_funcionariosAtividadesGrupo", 199);
        semPreReservas.addProperty("hora", "23:30:00");
        semPreReservas.addProperty("lotacaoPreReservas", 0);
        server.dados().getAsJsonArray("horarioAulas").add(semPreReservas);
        // primeiraAulaDeAmanha still returns the original class, because 23:30:00 is later.
        // Filling it makes its row show the wait-list button, which the reused row must then hide.
        lotar(primeiraAulaDeAmanha());
        ListView lista = aulasDeAmanha();
        View linha = lista.getChildAt(0);
        assertEquals(View.VISIBLE, linha.findViewById(R.id.itemWaitList).getVisibility());

        // the first class's row scrolled out is given back for the class without pre-reservations
        View reaproveitada = lista.getAdapter().getView(1, linha, lista);
        for (int id : new int[]{R.id.itemReservaEfetuada, R.id.itemDesmarcar, R.id.itemReserva3hoursError, R.id.itemPreReserveButton, R.id.itemWaitList}) {
            assertEquals(View.GONE, reaproveitada.findViewById(id).getVisibility());
        }
    }

    @Test
    public void favoritaEReservaDaAulaEmDireto() throws Exception {
        JsonObject aula = primeiraAulaDeAmanha();
        JsonObject horario = null;
        // The server's own schedule entry is looked up, because primeiraAulaDeAmanha returns a
        // deep copy and changes to it would never reach the server.
        for (var e : server.dados().getAsJsonArray("horarioAulas")) {
            if (e.getAsJsonObject().get("id_funcionariosAtividadesGrupo").equals(aula.get("id_funcionariosAtividadesGrupo"))) {
                horario = e.getAsJsonObject();
            }
        }
        // An online capacity and a link are set on the real entry before the list loads.
        horario.addProperty("lotacaoTotalOnline", 30);
        horario.getAsJsonObject("links").addProperty("Zoom", "https://zoom.example/j/5550999");
        ListView lista = aulasDeAmanha();

        lista.getChildAt(0).findViewById(R.id.itemImageViewFavoritos).performClick();
        // The size becomes 2 because one favourite is already stored; the new one is appended at
        // index 1.
        esperar(() -> server.dados().getAsJsonArray("aulasFavoritas").size() == 2);
        assertEquals(aula.get("id_funcionariosAtividadesGrupo"),
                server.dados().getAsJsonArray("aulasFavoritas").get(1).getAsJsonObject().get("id_funcionariosAtividadesGrupo"));

        lista.getChildAt(0).findViewById(R.id.textViewLive).performClick();
        // The live tap opens the link in another activity and also stores a reservation with
        // modoReserva 2, whereas lotar's reservations use 1.
        assertEquals("https://zoom.example/j/5550999", esperarEcra(mainAtual).getDataString());
        JsonObject reserva = server.dados().getAsJsonArray("reservasAulas").get(0).getAsJsonObject();
        assertEquals(2, reserva.get("modoReserva").getAsInt());
        assertEquals(AMANHA, reserva.get("data_atividade").getAsString());
    }

    @Test
    public void diaSemAulasAvisaQueNaoHaAulas() throws Exception {
        // Removing every schedule entry of gym 2 leaves this member's map with no classes, which
        // the test expects.
        server.dados().getAsJsonArray("horarioAulas").asList().removeIf(a -> a.getAsJsonObject().get("idGinasio").getAsInt() == 2);
        MainActivity main = entrar("rui", "rui123");
        abrirSeccao(main, MenuTitles.title_Mapa_de_Aulas);

        assertEquals(texto(R.string.no_group_classes_dialog_message), mensagem(esperarAviso(texto(R.string.no_group_classes_dialog_title))));
        // With no classes the list is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, mapa(main).getView().findViewById(R.id.listHistory).getVisibility());
    }

    @Test
    public void avisoDeVagaNaAulaDeDomingoReservaAAula() throws Exception {
        // nextOrSame gives today when today is Sunday, and otherwise the coming Sunday.
        String domingo = LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).toString();
        String aviso = "Abriu uma vaga na aula de Pilates de domingo.";
        // the Sunday class late in the day, so that its reservations are still open
        server.dados().getAsJsonArray("horarioAulas").forEach(e -> {
            // dia_semana counts from Monday as 0, as in primeiraAulaDeAmanha, so Sunday (ISO 7) is
            // 7 - 1 = 6.
            if (e.getAsJsonObject().get("dia_semana").getAsInt() == 6) {
                e.getAsJsonObject().addProperty("hora", "23:00:00");
            }
        });
        guardarEntrada("joana", "joana123");
        // The extras name class 112, the Sunday date and the message that the main screen shows in
        // a dialog.
        Intent toque = new Intent(RuntimeEnvironment.getApplication(), VirtualGymMainLoginActivity.class)
                .putExtra("fk_idFuncionariosAtividadesGrupo", "112").putExtra("data_atividade", domingo).putExtra("Message", aviso);
        VirtualGymMainLoginActivity login = Robolectric.buildActivity(VirtualGymMainLoginActivity.class, toque).setup().get();
        // The intent that the login activity started is what builds MainActivity here.
        Robolectric.buildActivity(MainActivity.class, esperarEcra(login)).setup().visible();

        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && aviso.equals(mensagem(ShadowAlertDialog.getLatestAlertDialog())));
        // Accepting the dialog's positive button is what reserves the class named in the extras.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> server.dados().getAsJsonArray("reservasAulas").size() == 1);
        JsonObject reserva = server.dados().getAsJsonArray("reservasAulas").get(0).getAsJsonObject();
        assertEquals(112, reserva.get("id_funcionariosAtividadesGrupo").getAsInt());
        assertEquals(domingo, reserva.get("data_atividade").getAsString());
    }

    @Test
    public void detalhesDaAulaMostramIntensidadeProfessorELotacao() throws Exception {
        ListView lista = aulasDeAmanha();
        JsonObject aula = primeiraAulaDeAmanha();
        lista.getChildAt(0).findViewById(R.id.itemImageViewInfo).performClick();
        Intent pedido = esperarEcra(mainAtual);
        // The info tap starts the details activity; the intent is then used to build that
        // activity.
        assertEquals(VirtualGymDetailsGroupClasses_ClassesSector.class.getName(), pedido.getComponent().getClassName());

        VirtualGymDetailsGroupClasses_ClassesSector detalhes =
                Robolectric.buildActivity(VirtualGymDetailsGroupClasses_ClassesSector.class, pedido).setup().get();
        assertEquals(aula.get("nomeAtividade").getAsString(), texto(detalhes.getWindow().getDecorView(), R.id.textViewModalidade));
        assertEquals(aula.get("localAtividade").getAsString(), texto(detalhes.getWindow().getDecorView(), R.id.textViewLocation));
        // No reservations are stored, so the occupancy ends in ": 0/" followed by lotacaoTotal.
        assertTrue(texto(detalhes.getWindow().getDecorView(), R.id.textViewLotacao).endsWith(": 0/" + aula.get("lotacaoTotal").getAsString()));
        // The intensity image is the drawable named "level_" plus the activity's code. For
        // example, code 2 resolves to level_2, and the ImageView's drawable must come from that
        // resource.
        assertEquals(detalhes.getResources().getIdentifier("level_" + aula.get("code").getAsString(), "drawable", detalhes.getPackageName()),
                shadowOf(((ImageView) detalhes.findViewById(R.id.imageViewIntensidade)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void reservarECancelarUmaHoraDaSalaDeMusculacao() throws Exception {
        View salas = salaDeMusculacao("joana", "joana123");
        // The header text and the "42" capacity show that the room data has arrived before the
        // calendar moves.
        esperar(() -> "As minhas reservas".equals(texto(salas, R.id.textView0)) && "42".equals(texto(salas, R.id.textViewLotation)));
        // The same nextButton id as in the class map moves the calendar on one day, to tomorrow.
        salas.findViewById(R.id.nextButton).performClick();

        CustomWeekViewGymReservations semana = salas.findViewById(R.id.weekView);
        // A free block's dialog confirms with reservation_fragment_6; once booked, the same block
        // offers reservation_fragment_7 instead.
        AlertDialog reservar = tocarAsDez(semana, texto(R.string.reservation_fragment_6));
        // The dialog text names the day in dd-MM-yyyy form.
        assertTrue(texto(reservar.findViewById(android.R.id.content), R.id.textView).contains(LocalDate.parse(AMANHA).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))));
        reservar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d instanceof AlertDialog
                && "Reserva efetuada".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))));
        JsonObject reserva = server.dados().getAsJsonArray("reservasSalas").get(0).getAsJsonObject();
        assertEquals("1001", reserva.get("numSocio").getAsString());
        // A booked block is one hour long, so 10:00 is stored as its start and 11:00 as its end.
        assertEquals(AMANHA + " 10:00:00", reserva.get("data_reserva").getAsString());
        assertEquals(AMANHA + " 11:00:00", reserva.get("dataFimReserva").getAsString());

        tocarAsDez(semana, texto(R.string.reservation_fragment_7)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> server.dados().getAsJsonArray("reservasSalas").isEmpty());
        // After the cancel, the block offers booking again; the dialog is dismissed so that
        // nothing is left open.
        tocarAsDez(semana, texto(R.string.reservation_fragment_6)).dismiss();
    }

    @Test
    public void semSalaNosGinasiosDoSocioMostraAMensagemDoServidor() throws Exception {
        View salas = salaDeMusculacao("rui", "rui123");
        esperar(() -> "Nenhum dos seus ginásios tem reservas deste tipo.".equals(texto(salas, R.id.textViewDescricao)));
        assertEquals(View.GONE, salas.findViewById(R.id.mainContent).getVisibility());
    }

    @Test
    public void sairDaAppAntesDosTiposDeReservaChegaremNaoRebenta() throws Exception {
        assertTrue(sairAntesDaResposta(MenuTitles.title_Mapa_de_Aulas) instanceof VirtualGymOnlineReservActivity);
    }

    /** salaDeMusculacao logs the member in, opens the class map and taps its "Sala de Musculação" tab. */
    private static View salaDeMusculacao(String username, String password) throws InterruptedException {
        MainActivity main = entrar(username, password);
        abrirSeccao(main, MenuTitles.title_Mapa_de_Aulas);
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymOnlineReservActivity);
        Fragment seccao = main.getSupportFragmentManager().findFragmentById(R.id.container);
        esperar(() -> seccao.getView() != null && seccao.getView().<RecyclerView>findViewById(R.id.listViewFilterCategories)
                .findViewHolderForAdapterPosition(1) != null);
        // Position 1 of the filter RecyclerView is the room tab, and its view holder exists only
        // once the RecyclerView has laid it out.
        View separador = seccao.getView().<RecyclerView>findViewById(R.id.listViewFilterCategories).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Sala de Musculação", texto(separador, R.id.textViewDesc));
        separador.performClick();
        // The room fragment is added as child "1" of the section, and its view must exist before
        // it is returned.
        esperar(() -> seccao.getChildFragmentManager().findFragmentByTag("1") instanceof VirtualGymGymReservationsFragment
                && seccao.getChildFragmentManager().findFragmentByTag("1").getView() != null);
        return seccao.getChildFragmentManager().findFragmentByTag("1").getView();
    }

    /**
     * tocarAsDez scrolls the calendar to 10:00 and taps the block there until the booking dialog with this
     * confirm button shows (the day's blocks arrive from the server meanwhile).
     */
    private static AlertDialog tocarAsDez(CustomWeekViewGymReservations semana, String botao) throws InterruptedException {
        // An hour of the calendar is taken as 60 dp, converted to pixels with the screen density.
        float hora = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, semana.getResources().getDisplayMetrics());
        esperar(() -> {
            semana.goToHour(10);
            // x lies a third of an hour's height inside the right edge, so the tap lands in the
            // rightmost column.
            float x = semana.getWidth() - hora / 3;
            // y is the header plus (10.5 - first visible hour) hours, the middle of the 10:00
            // block. If the first visible hour is 10, that is the header height plus half an
            // hour's height.
            float y = (float) (semana.getHeaderTextHeight() + (10.5 - semana.getFirstVisibleHour()) * hora);
            // The press and release 50 ms apart form a tap. They are sent again on each poll,
            // because the day's blocks may not be loaded yet.
            long t = SystemClock.uptimeMillis();
            semana.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            semana.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The button text must match as well, so that a booking dialog is told apart from a
            // cancel dialog on the same block.
            return d != null && d.isShowing() && d.getButton(AlertDialog.BUTTON_POSITIVE) != null
                    && botao.equals(String.valueOf(d.getButton(AlertDialog.BUTTON_POSITIVE).getText()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** aulasDeAmanha logs joana in, opens the class map and moves to tomorrow's classes. */
    private ListView aulasDeAmanha() throws InterruptedException {
        MainActivity main = entrar("joana", "joana123");
        // Kept in the field for tests that need the activity intents this screen starts.
        mainAtual = main;
        abrirSeccao(main, MenuTitles.title_Mapa_de_Aulas);
        esperar(() -> mapa(main) != null && mapa(main).adapter != null);
        VirtualGymListClassesActivity mapa = mapa(main);
        mapa.getView().findViewById(R.id.nextButton).performClick();
        ListView lista = mapa.getView().findViewById(R.id.listHistory);
        JsonObject primeira = primeiraAulaDeAmanha();
        // Waits until the date label shows tomorrow in "dd 'de' MMMM 'de' yyyy" (default locale)
        // and row 0 shows the earliest class. Its hour is compared by its first five characters,
        // so "09:00:00" becomes "09:00".
        esperar(() -> String.valueOf(mapa.getView().<TextView>findViewById(R.id.anoActual).getText())
                .equals(new SimpleDateFormat("dd 'de' MMMM 'de' yyyy").format(Date.valueOf(AMANHA)))
                && lista.getChildCount() > 0 && primeira.get("nomeAtividade").getAsString().equals(texto(lista.getChildAt(0), R.id.itemTextViewTitle))
                && texto(lista.getChildAt(0), R.id.itemTextViewData).contains(primeira.get("hora").getAsString().substring(0, 5)));
        // the screens opened so far (the home tile menu) are not the tests' concern
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // Earlier the loop emptied Robolectric's queue of started activities, so a test's next
        // getNextStartedActivity sees only what the test itself triggered.
        return lista;
    }

    /**
     * Returns null until the section is added and its child "0" is the list fragment. Inside
     * esperar, null simply means keep waiting.
     */
    private static VirtualGymListClassesActivity mapa(MainActivity main) {
        Fragment seccao = main.getSupportFragmentManager().findFragmentById(R.id.container);
        if (!(seccao instanceof VirtualGymOnlineReservActivity) || !seccao.isAdded()) {
            return null;
        }
        Fragment f = seccao.getChildFragmentManager().findFragmentByTag("0");
        return f instanceof VirtualGymListClassesActivity ? (VirtualGymListClassesActivity) f : null;
    }

    /** primeiraAulaDeAmanha the earliest class of gym 1 tomorrow, with its activity's name. */
    private static JsonObject primeiraAulaDeAmanha() {
        // getValue counts Monday as 1, so subtracting 1 gives Monday 0 to Sunday 6, the scale of
        // dia_semana.
        int diaSemana = LocalDate.parse(AMANHA).getDayOfWeek().getValue() - 1;
        JsonObject primeira = null;
        for (var e : server.dados().getAsJsonArray("horarioAulas")) {
            JsonObject a = e.getAsJsonObject();
            // The "HH:mm:ss" strings sort like times, so the string comparison finds the earliest
            // class. Equal hours keep the first one found.
            if (a.get("idGinasio").getAsInt() == 1 && a.get("dia_semana").getAsInt() == diaSemana
                    && (primeira == null || a.get("hora").getAsString().compareTo(primeira.get("hora").getAsString()) < 0)) {
                primeira = a;
            }
        }
        // The copy keeps the added fields, and any edits a test makes to it, out of the server's
        // schedule.
        JsonObject r = primeira.deepCopy();
        // The activity name and intensity code come from the matching atividadesGrupo entry, which
        // is joined on id_AtividadesGrupo.
        for (var e : server.dados().getAsJsonArray("atividadesGrupo")) {
            if (e.getAsJsonObject().get("id_AtividadesGrupo").equals(primeira.get("id_AtividadesGrupo"))) {
                r.add("nomeAtividade", e.getAsJsonObject().get("nomeAtividade"));
                r.add("code", e.getAsJsonObject().get("code"));
            }
        }
        return r;
    }

    /** lotar fills the class tomorrow with other members' reservations. */
    private static void lotar(JsonObject aula) {
        JsonArray reservas = server.dados().getAsJsonArray("reservasAulas");
        // One reservation is added per place. A capacity of 3 adds ids 900 to 902 for members
        // "2000" to "2002", all dated tomorrow.
        for (int i = 0; i < aula.get("lotacaoPreReservas").getAsInt(); i++) {
            JsonObject r = new JsonObject();
            r.addProperty("idReserva", 900 + i);
            r.addProperty("numSocio", String.valueOf(2000 + i));
            r.add("id_funcionariosAtividadesGrupo", aula.get("id_funcionariosAtividadesGrupo"));
            r.addProperty("data_atividade", AMANHA);
            r.addProperty("modoReserva", 1);
            r.addProperty("dataRegisto", AMANHA + " 08:00:00");
            reservas.add(r);
        }
    }

    private static String texto(View linha, int id) {
        // String.valueOf turns a null text into "null" rather than throwing, so esperar conditions
        // just keep polling.
        return String.valueOf(((TextView) linha.findViewById(id)).getText());
    }

    private static AlertDialog esperarAvisoSemTitulo() throws InterruptedException {
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
