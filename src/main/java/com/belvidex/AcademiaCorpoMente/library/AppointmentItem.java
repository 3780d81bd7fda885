/*
 * Holds one agenda entry. There are three constructors, one each for a task, a training record and
 * a personal training session, and each fills only its own subset of fields while the rest stay
 * null. The two later constructors derive data_tarefa and hora_tarefa from a combined date-time
 * string, and the task constructor takes both as given. compareTo orders entries by hora_tarefa,
 * parsed as time of day only, so sorting a list gives chronological order within a day.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppointmentItem implements Comparable<AppointmentItem> {
    public String numEsquema, nome, dataFimTarefa, data_tarefa, hora_tarefa, idHistorico, descricaoPlano, responsavel, dataSessao, duracao, descricaoReserva;
    /**
     * Package-private and set only by the personal training constructor.
     */
    String idHistoricoPT;
    public Integer tipo;
    // Tarefas
    public String idTarefas, idStatusConfirmacao, descricaoStatusConfirmacao, data_conclusao, observacoes, descricaoTipoTarefa,
            funcionarioResponsavel, numFuncionario, funcionarioFinalizou, corTarefa, dataUltimaAlteracao, fk_idStatusTarefa;

    // constructor
    public AppointmentItem(Integer tipo, String idTarefas, String idStatusConfirmacao, String descricaoStatusConfirmacao, String data_tarefa, String hora_tarefa, String dataFimTarefa, String data_conclusao, String observacoes, String descricaoTipoTarefa, String funcionarioResponsavel,
                           String funcionarioFinalizou, String corTarefa, String dataUltimaAlteracao, String numFuncionario, String fk_idStatusTarefa) {
        // hora_tarefa is stored unparsed, and compareTo later reads it with the pattern
        // "HH:mm:ss". A value that does not begin with that shape makes the item compare equal to
        // any other.
        this.tipo = tipo;
        this.idTarefas = idTarefas;
        this.idStatusConfirmacao = idStatusConfirmacao;
        this.descricaoStatusConfirmacao = descricaoStatusConfirmacao;
        this.data_tarefa = data_tarefa;
        this.hora_tarefa = hora_tarefa;
        this.dataFimTarefa = dataFimTarefa;
        this.data_conclusao = data_conclusao;
        this.observacoes = observacoes;
        this.descricaoTipoTarefa = descricaoTipoTarefa;
        this.funcionarioResponsavel = funcionarioResponsavel;
        this.funcionarioFinalizou = funcionarioFinalizou;
        this.corTarefa = corTarefa;
        this.dataUltimaAlteracao = dataUltimaAlteracao;
        this.numFuncionario = numFuncionario;
        this.fk_idStatusTarefa = fk_idStatusTarefa;
        
    }

    // TREINOS
    public AppointmentItem(Integer tipo, String idHistorico, String data_tarefa, String numEsquema, String nome, String dataFimTarefa, String descricaoPlano) {
        this.tipo = tipo;
        this.idHistorico = idHistorico;
        // Reverses the order of the date parts
        String[] dataSpilt = data_tarefa.split("-");
        this.data_tarefa = dataSpilt[2] + "-" + dataSpilt[1] + "-" + dataSpilt[0];
        this.numEsquema = numEsquema;
        this.nome = nome;
        this.dataFimTarefa = dataFimTarefa;
        this.descricaoPlano = descricaoPlano;
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("HH:mm:ss");
        Date date = null;
        try {
            // The time comes from dataFimTarefa, not from data_tarefa. An end string whose time
            // part is 18:45:00 gives hora_tarefa "18:45:00".
            date = DATE_FORMAT.parse(dataFimTarefa);
            this.hora_tarefa = HOUR_FORMAT.format(date);
        } catch (ParseException e) {
            // A string that cannot be parsed still yields a sortable midnight value.
            hora_tarefa = "00:00:00";
        }

    }

    // constructor - Pessoal Training Session
    public AppointmentItem(Integer tipo, String idHistoricoPT, String responsavel, String dataSessao, String duracao, String descricaoReserva) {
        this.tipo = tipo;
        this.idHistoricoPT = idHistoricoPT;
        this.dataSessao = dataSessao;
        this.responsavel = responsavel;
        this.duracao = duracao;
        this.descricaoReserva = descricaoReserva;
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("HH:mm:ss");
        try {
            Date fdd = DATE_FORMAT.parse(dataSessao);
            // Splits one "yyyy-MM-dd HH:mm:ss" value into separate date and time fields.
            data_tarefa = DATE_FORMAT2.format(fdd);
            hora_tarefa = HOUR_FORMAT.format(fdd);
        } catch (ParseException e) {
            // On failure, data_tarefa stays null while hora_tarefa falls back to midnight.
            hora_tarefa = "00:00:00";
            e.printStackTrace();
        }

    }


    @Override
    public int compareTo(@NonNull AppointmentItem appointmentItem) {
        // Returned when either time is null or does not parse, so such items count as equal to
        // everything.
        int comparator = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        if (this.hora_tarefa != null && appointmentItem.hora_tarefa != null) {
            Date date1;
            Date date2;
            try {
                date1 = sdf.parse(this.hora_tarefa);
                date2 = sdf.parse(appointmentItem.hora_tarefa);
                // Both values parse onto the same base day, so only the clock time decides. For
                // example, "09:00:00" against "14:30:00" returns -1, and entries from different
                // days with equal times return 0.
                if (date1.before(date2)) {
                    return -1;
                } else if (date1.equals(date2)) {
                    return 0;
                } else
                    return 1;
            } catch (ParseException e) {
            }
        }
        return comparator;
    }
}
