/*
 * Holds one booking or schedule slot as plain public fields: start and end times, a duration, a
 * state code and several foreign keys. Each of the four constructors fills a different subset of
 * these fields. Fields a constructor does not set keep Java defaults, apart from the initialised
 * counters, flag and frequency. Two static comparators sort lists of these objects by registration
 * time or by start time.
 */
package com.alamkanak.weekview;

import java.util.Calendar;
import java.util.Comparator;

public class Reservation {
    public Calendar regist;
    public int state;
    public int id;
    public String nickname = "";
    public int nReservations = 0;
    public int maxReservations = 9999;
    public boolean definitive = true;
    private String mFrequency = "0";
    /**
     * Sorts ascending by regist: -1 when r1 is earlier, 0 when the two are equal, otherwise 1.
     * Only the nine-argument constructor sets regist; objects built by the others leave it null,
     * and comparing them throws NullPointerException.
     */
    public static Comparator<Reservation> orderByRegist = new Comparator<Reservation>() {
        @Override
        public int compare(Reservation r1, Reservation r2) {
            return r1.regist.before(r2.regist) ? -1 : r1.regist.equals(r2.regist) ? 0 : 1;
        }
    };
    /**
     * Same ascending order on start, which every constructor assigns; a null start passed in still
     * makes the comparison throw.
     */
    public static Comparator<Reservation> orderByStart = new Comparator<Reservation>() {
        @Override
        public int compare(Reservation r1, Reservation r2) {
            return r1.start.before(r2.start) ? -1 : r1.start.equals(r2.start) ? 0 : 1;
        }
    };

    public String getFrequency() {
        return mFrequency;
    }

    public void setFrequency(String frequency) {
        this.mFrequency = frequency;
    }

    public Reservation(int idHorarioFuncionarios, Calendar start, Calendar end, int duration, int state) {

        this.idHorarioFuncionarios = idHorarioFuncionarios;
        this.start = start;
        this.end = end;
        this.duration = duration;
        this.state = state;
    }

    public Reservation(int idPreReservasPT, Calendar regist, Calendar start, Calendar end,
                       int fk_idSessoesPT,  int duration, int state, int fk_numSocio, int fk_numFuncionario) {

        this.idPreReservasPT = idPreReservasPT;
        this.regist = regist;
        this.start = start;
        this.end = end;
        this.fk_idSessoesPT = (fk_idSessoesPT);
        this.duration = duration;
        this.state = (state);
        this.fk_numSocio = (fk_numSocio);
        this.fk_numFuncionario = (fk_numFuncionario);
    }

    public Reservation(Calendar start, Calendar end, int duration, int state, int fkIdSessoesPt) {

        this.start = start;
        this.end = end;
        this.duration = duration;
        this.state = state;
        this.fk_idSessoesPT = fkIdSessoesPt;
    }

    /**
     * Only constructor that overrides the defaults nReservations = 0 and maxReservations = 9999.
     */
    public Reservation(Calendar start, Calendar end,  int duration, int nReservations, int maxReservations, int state) {

        this.start = start;
        this.end = end;
        this.duration = duration;
        this.nReservations = nReservations;
        this.maxReservations = maxReservations;
        this.state = state;
    }

    public int idPreReservasPT;

    public Calendar start;
    public Calendar end;

    public int fk_idSessoesPT;
    public int idHorarioFuncionarios;


    public int fk_numSocio;
    public int fk_numFuncionario;

    public int duration;

    public Calendar startOriginal;
    public Calendar endOriginal;

}
