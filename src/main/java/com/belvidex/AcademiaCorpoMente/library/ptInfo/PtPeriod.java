/*
 * Holds one session period, and its compareTo sorts periods so that the latest start date comes
 * first.
 */
package com.belvidex.AcademiaCorpoMente.library.ptInfo;

import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PtPeriod implements Comparable<PtPeriod>{

    public Integer idClientesPeriodosSessoes;
    public String dataInicial;
    public String dataFinal;
    public Integer active;
    /**
     * The constructor does not set these counters, so they stay 0 until assigned.
     */
    public Integer totalSessions = 0;
    public Integer totalReservations = 0;
    public Integer totalInactive = 0;
    public Integer fk_idTipoPeriodoReserva;
    public Integer numTotalPagamentos = 1;


    public PtPeriod(Integer idClientesPeriodosSessoes, String dataInicial, String dataFinal, Integer active, Integer fk_idTipoPeriodoReserva, Integer numTotalPagamentos){
        this.idClientesPeriodosSessoes = idClientesPeriodosSessoes;
        this.dataInicial = dataInicial;
        this.dataFinal = dataFinal;
        this.active = active;
        this.fk_idTipoPeriodoReserva = fk_idTipoPeriodoReserva;
        this.numTotalPagamentos = numTotalPagamentos;
    }

    @Override
    public int compareTo(@NonNull PtPeriod another) {

        Date dataA;
        Date dataB;
        SimpleDateFormat data2 =new SimpleDateFormat("yyyy-MM-dd");

        try {
            dataA = data2.parse(dataInicial);
            dataB = data2.parse(another.dataInicial);
        } catch (ParseException ignore) {
            dataA = new Date();
            dataB = new Date();
        }

        // The arguments are swapped to sort in descending order: if this period starts later, the
        // result is negative and it comes first.
        return dataB.compareTo(dataA);
    }

}
