package com.belvidex.AcademiaCorpoMente.library;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;

public abstract class SubPlanoTreino extends Observable implements Comparable<SubPlanoTreino> {

    /** plano char plan. */
    private char plano;
    /** nome name. */
    private String nome;
    /** sequencia sequency. */
    private String sequencia;
    /** figura figure. */
    private String figura;
    /** especificacao secification. */
    private String especificacao;
    /** observacoes obsetvations. */
    private String observacoes;
    /** idExercicio exercise id. */
    private String idExercicio;
    /** colapsed exercise colapsed. */
    private boolean colapsed = true;
    /** id_planoExercicio exercise plan id. */
    private Integer id_planoExercicio;
    /** video exercise video. */
    private String video;
    /** finalizado exercise is finished. */
    private Boolean finalizado;
    /** datafinalizado exercise finished date. */
    private Date datafinalizado;
    /** lastRecord Last record of exercise. */
    private ArrayList<Record> lastRecord;
    private Bitmap imageExercise;

    /**
     * SubPlanoTreino constructor
     *
     * @param plano char plan
     * @param nome Exercise name
     * @param sequencia Exercise sequency
     * @param figura Exercise figure
     * @param especificacao Exercise description
     * @param idExercicio Exercise id
     * @param observacoes Exercise observation
     */
    public SubPlanoTreino(final char plano, final String nome, final String sequencia, final String figura, final String especificacao, final String idExercicio, final String observacoes) {
        this.plano = plano;
        this.nome = nome;
		this.sequencia = sequencia;
        this.figura = figura;
        this.especificacao = especificacao;
        this.observacoes = observacoes;
        this.idExercicio = idExercicio;
    }

    /**
     * getLastRecord returns exercise last record.
     *
     * @return Record last exercise record
     */
    public ArrayList<Record> getLastRecord() {
        return lastRecord;
    }

    public void addLastRecord(final Record record) {
        if (lastRecord == null) {
            lastRecord = new ArrayList<>();
        }
        lastRecord.add(record);
    }

    /** getPlano returns exercise plan.
     * @return Exercise plan char
     */
    public char getPlano() {
        return plano;
    }

    /**
     * getNome returns exercise name.
     *
     * @return exercise name
     */
    public String getNome() {
        return nome;
    }

    /**
     * getSequencia returns exercise sequency.
     *
     * @return exercise sequency
     */
    public String getSequencia() {
        return sequencia;
    }

    public void setSequencia(String sequencia) {
        this.sequencia = sequencia;
    }

    /**
     * getFigura returns exercise figure.
     *
     * @return Exercise figure
     */
    public String getFigura() {
        return figura;
    }

    /**
     * getEspecificacao return exercise description.
     *
     * @return Exercise description
     */
    public String getEspecificacao() {
        return especificacao;
    }

    /**
     * getObservacoes returns Exercise observation.
     *
     * @return Exercise observation
     */
    public String getObservacoes() {
        return observacoes;
    }

    /**
     * getIdExercicio returns exercise id.
     *
     * @return Exercise id
     */
    public String getIdExercicio() {
        return idExercicio;
    }

    /**
     * setObservacoes set exercise observation.
     *
     * @param observacoes new exercise observation
     */
    public void setObservacoes(final String observacoes) {
        this.observacoes = observacoes;
    }

    /**
     * isColapsed return if exercise is colapsed.
     *
     * @return boolean colapsed
     */
    public boolean isColapsed() {
        return colapsed;
    }

    /**
     * setColapsed
     *
     * @param colapsed Exercise colapsed
     */
    public void setColapsed(final boolean colapsed) {
        this.colapsed = colapsed;
    }

    /**
     * getVideo return exercise video.
     *
     * @return exercise video
     */
    public String getVideo() {
        return video;
    }

    /**
     * getId_planoExercicio returns exercise plan id.
     *
     * @return Integer exercise plan id
     */
    public Integer getId_planoExercicio() {
        return id_planoExercicio;
    }

    /**
     * setId_planoExercicio set exercise plan id.
     *
     * @param id_planoExercicio exercise plan id
     */
    public void setId_planoExercicio(final Integer id_planoExercicio) {
        this.id_planoExercicio = id_planoExercicio;
    }

    /**
     * setVideo set exercise video.
     *
     * @param video exercise video
     */
    public void setVideo(final String video) {
        this.video = video;
    }

    /**
     * getFinalizado returns exercise is finished.
     *
     * @return Boolean if exercise is finished
     */
    public Boolean getFinalizado() {
        return finalizado;
    }

    /**
     * setFinalizado set if exercise is finalised.
     *
     * @param finalizado exercise is finished
     */
    public void setFinalizado(final Boolean finalizado) {
        this.finalizado = finalizado;
    }

    /**
     * getDatafinalizado returns exercise finished date.
     *
     * @return Date exercise finished date
     */
    public Date getDatafinalizado() {
        return this.datafinalizado;
    }

    /**
     * setDatafinalizado set exercise finished date.
     *
     * @param datafinalizado exercise finished date
     */
    public void setDatafinalizado(final Date datafinalizado) {
        this.datafinalizado = datafinalizado;
    }

    public void setImageExercise(final Bitmap imageExercise) {
        this.imageExercise = imageExercise;
        setChanged();
        notifyObservers();
    }

    public Bitmap getImageExercise() {
        return imageExercise;
    }

    @Override
    public abstract SubPlanoTreino clone();

    @Override
    public int compareTo(@NonNull final SubPlanoTreino subPlanoTreino) {
        return Integer.compare(Integer.parseInt(this.sequencia), Integer.parseInt(subPlanoTreino.sequencia));
    }

    public static class Record {
        /** id record id. */
        public Integer id;

        /** idRelacaoEvolucaoGruposTreino exercise evolution id relation. */
        public Integer idRelacaoEvolucaoGruposTreino;
        /** registo records. */
        public String registo;
        /** idEvolucoesTreino exercise evolution id. */
        public Integer idEvolucoesTreino;
        /** descricao record description. */
        public String descricao;
        /** iconName record icon name. */
        public String iconName;
        /** abreviatura record abbreviation. */
        public String abreviatura;

        /**
         * Record
         *
         * @param id Record ID
         * @param idRelacaoEvolucaoGruposTreino Record exercise evolution id relation
         * @param registo Record amount
         * @param idEvolucoesTreino Record exercise evolution id
         * @param descricao Record description
         * @param iconName Record icon name
         * @param abreviatura Record abbreviation
         */
        public Record(final Integer id, final Integer idRelacaoEvolucaoGruposTreino, final String registo, final Integer idEvolucoesTreino, final String descricao, final String iconName, final String abreviatura) {
            this.id = id;
            this.idRelacaoEvolucaoGruposTreino = idRelacaoEvolucaoGruposTreino;
            this.registo = registo;
            this.idEvolucoesTreino = idEvolucoesTreino;
            this.descricao = descricao;
            this.iconName = iconName;
            this.abreviatura = abreviatura;
        }
    }
}
