package com.belvidex.AcademiaCorpoMente.library;

public class TreinoFuncional extends SubPlanoTreino{
    /** series series of exercise.*/
    private String series;
    /** carga Charge/load of exercise.*/
    private String carga;
    /** repeticoes repetition of exercise .*/
    private String repeticoes;
    /** intervalo interval of exercise.*/
    private String intervalo;
    /** musculoAgonista muscle agonist of exercise.*/
    private String musculoAgonista;
    /** tempo time of exercise.*/
    private String tempo;
    /** regRepeticoes records repetitions of exercise.*/
    private String regRepeticoes;
    /** regCarga records charge of exercise.*/
    private String regCarga;


    /**
     * TreinoFuncional constructor
     *
     * @param plano char plan
     * @param nome name
     * @param sequencia training sequency
     * @param series training series
     * @param carga training charge
     * @param repeticoes training repetition
     * @param intervalo training interval
     * @param figura training figure
     * @param especificacao training description
     * @param idExercicio training id
     * @param musculoAgonista training muscle
     * @param tempo training time
     * @param observacoes training observations
     * @param regCarga training record charge
     * @param regRepeticoes training record repetition
     */
    public TreinoFuncional(final char plano, final String nome, final String sequencia, final String series, final String carga, final String repeticoes, final String intervalo, final String figura, final String especificacao, final String idExercicio, final String musculoAgonista, final String tempo, final String observacoes, final String regCarga, final String regRepeticoes) {
        super(plano, nome, sequencia, figura, especificacao, idExercicio, observacoes);
        this.series = series;
        this.carga = carga;
        this.repeticoes = repeticoes;
        this.intervalo = intervalo;
        this.musculoAgonista = musculoAgonista;
        this.tempo = tempo;
        this.regRepeticoes = regRepeticoes;
        this.regCarga = regCarga;
    }

    public String getSeries() {
        return series;
    }

    public String getCarga() {
        return carga;
    }

    public String getRepeticoes() {
        return repeticoes;
    }

    public String getIntervalo() {
        return intervalo;
    }

    public String getTempo() {
        return tempo;
    }

    public String getMusculoAgonista() {
        return musculoAgonista;
    }

    public String getRegRepeticoes() {
        return regRepeticoes;
    }

    public String getRegCarga() {
        return regCarga;
    }

    public void setRegCarga(final String regCarga) {
        this.regCarga = regCarga;
    }

    public void setRegRepeticoes(final String regRepeticoes) {
        this.regRepeticoes = regRepeticoes;
    }

    public void setSeries(final String series) {
        this.series = series;
    }

    public void setCarga(final String carga) {
        this.carga = carga;
    }

    public void setRepeticoes(final String repeticoes) {
        this.repeticoes = repeticoes;
    }

    public void setIntervalo(final String intervalo) {
        this.intervalo = intervalo;
    }

    public void setTempo(final String tempo) {
        this.tempo = tempo;
    }

    @Override
    public TreinoFuncional clone() {
        return new TreinoFuncional(super.getPlano(), super.getNome(), super.getSequencia(), this.getSeries(),
                                    this.getCarga(), this.getRepeticoes(), this.getIntervalo(), super.getFigura(),
                                    super.getEspecificacao(), super.getIdExercicio(), this.getMusculoAgonista(),
                                    this.getTempo(), super.getObservacoes(), this.getRegCarga(), this.getRegRepeticoes());
    }
}
