/*
 * Holds one session payment or reservation record and defines how records are ordered by time. The
 * full constructor fills every field. The two shorter constructors build records without ids, one
 * with a duration and the other with a reservation option description, and both copy the session
 * date into the registration date so sorting uses it. compareTo sorts by registration date,
 * earliest first, and on equal registration dates puts the later session first.
 */
package com.belvidex.AcademiaCorpoMente.library.ptInfo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PtPayment implements Comparable<PtPayment> {

    public Integer idPagamentoSessoes;
    public Integer fk_idClientesPeriodosSessoes;
    public Integer duracao;
    public Integer numFuncionarioAtribuidorSessao;
    public String dataRegisto;
    public String estado;
    @Nullable
    public String dataSessao;
    public Integer idProfSessao;
    public String profSessao;
    @Nullable
    public String dataInativacao;
    public Integer transation;

    /**
     * Only the thirteen-argument constructor sets these; the other constructors leave them null.
     */
    @Nullable
    public String previousPeriod = null;
    @Nullable
    public String sentTo = null;

    /**
     * Filled only by the description constructor.
     */
    public String descricaoOpcaoReserva;



    public PtPayment(Integer idPagamentoSessoes, Integer fk_idClientesPeriodosSessoes, Integer duracao, Integer numFuncionarioAtribuidorSessao, String dataRegisto, String estado, String dataSessao, Integer idProfSessao, String profSessao, String dataInativacao, Integer transation, String previousPeriod, String sentTo){
        this.idPagamentoSessoes = idPagamentoSessoes;
        this.fk_idClientesPeriodosSessoes = fk_idClientesPeriodosSessoes;
        this.duracao = duracao;
        this.numFuncionarioAtribuidorSessao = numFuncionarioAtribuidorSessao;
        this.dataRegisto = dataRegisto;
        this.estado = estado;
        this.dataSessao = dataSessao;
        this.idProfSessao = idProfSessao;
        this.profSessao = profSessao;
        this.dataInativacao = dataInativacao;
        this.transation = transation;
        this.previousPeriod = previousPeriod;
        this.sentTo = sentTo;
    }



    public PtPayment( Integer duracao, Integer numFuncionarioAtribuidorSessao, Integer idProfSessao, String estado, String profSessao, String dataSessao){
        this.duracao = duracao;
        this.numFuncionarioAtribuidorSessao = numFuncionarioAtribuidorSessao;
        this.idProfSessao = idProfSessao;
        this.estado = estado;
        this.profSessao = profSessao;
        this.dataSessao = dataSessao;
        this.dataRegisto = dataSessao;

        // Stores the text "null", not a null reference.
        this.dataInativacao = "null";
    }

    public PtPayment(String descricaoOpcaoReserva, Integer numFuncionarioAtribuidorSessao, Integer idProfSessao, String estado, String profSessao, String dataSessao){
        this.descricaoOpcaoReserva = descricaoOpcaoReserva;
        this.numFuncionarioAtribuidorSessao = numFuncionarioAtribuidorSessao;
        this.idProfSessao = idProfSessao;
        this.estado = estado;
        this.profSessao = profSessao;
        this.dataSessao = dataSessao;
        this.dataRegisto = dataSessao;

        this.dataInativacao = "null";
    }

    @Override
    public int compareTo(@NonNull PtPayment another) {

        // Dates that fail to parse stay at the current time, and so does a null session date.
        Date dataA = new Date();
        Date dataA2 = new Date();
        // Both parsers expect yyyy-MM-dd HH:mm:ss, so a date-only string fails and falls back to
        // the current time.
        SimpleDateFormat data2 =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            dataA = data2.parse(dataRegisto);
        } catch (ParseException ignore) {
        }

        try {
            if (dataSessao != null) dataA2 = data2.parse(dataSessao);
        } catch (ParseException ignore) {
        }

        Date dataB = new Date();
        Date dataB2 = new Date();
        SimpleDateFormat data3 =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            dataB = data3.parse(another.dataRegisto);
        } catch (ParseException ignore) {
        }

        try {
            if (another.dataSessao != null) dataB2 = data3.parse(another.dataSessao);
        } catch (ParseException ignore) {
        }

        // 1 is the result when this registration is later than the other one.
        int compareS = 1;

        if(!dataA.after(dataB)){// dataA is not after dataB; on equal registration dates the session dates decide
            // Example: with equal registration times and sessions at 10:00 and 11:00, the 11:00
            // record sorts first because the arguments are swapped.
            compareS = (dataA.equals(dataB))? dataB2.compareTo(dataA2) :  -1;
        }

        return compareS;
    }
}
