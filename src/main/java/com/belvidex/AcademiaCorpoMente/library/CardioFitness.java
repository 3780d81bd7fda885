/*
 * A cardio exercise that adds time, speed, incline level, FCT, distance, calories and heart-rate
 * values to the SubPlanoTreino base fields. Each of these seven fields has a setter. clone passes
 * the current values back through the constructor, so edits made before cloning are carried into
 * the copy.
 */
package com.belvidex.AcademiaCorpoMente.library;

public class CardioFitness extends SubPlanoTreino {

    /**
     * These values are set in the constructor, and each can later be replaced through its own
     * setter.
     */
    private String tempo, velocidade, inclinacaoNivel, FCT;
    private String regDistancia, regCalorias, regFrequenciaCardiaca;


    /**
     * The three reg values come last, after observacoes, while tempo through FCT sit between
     * sequencia and figuraEx. clone and all callers must follow this order, because the compiler
     * cannot catch two swapped Strings.
     */
    public CardioFitness(char plano, String nome,String sequencia, String tempo, String velocidade, String inclinacaoNivel, String FCT,
                         String figuraEx, String especificacoes, String idExercicio, String observacoes, String regDistancia,
                         String regCalorias, String regFrequenciaCardiaca){
        super(plano, nome, sequencia, figuraEx, especificacoes, idExercicio, observacoes);
        this.tempo = tempo;
        this.velocidade = velocidade;
        this.inclinacaoNivel = inclinacaoNivel;
        this.FCT = FCT;
        this.regDistancia = regDistancia;
        this.regCalorias = regCalorias;
        this.regFrequenciaCardiaca = regFrequenciaCardiaca;
    }

    public String getTempo(){
        return this.tempo;
    }

    public String getVelocidade(){
        return this.velocidade;
    }

    public String getInclinacaoNivel(){
        return this.inclinacaoNivel;
    }

    public String getFCT(){
        return this.FCT;
    }

    public String getRegDistancia() {
        return regDistancia;
    }

    public String getRegCalorias() {
        return regCalorias;
    }

    public String getRegFrequenciaCardiaca() {
        return regFrequenciaCardiaca;
    }

    public void setRegFrequenciaCardiaca(String freqCardiaca) {
        this.regFrequenciaCardiaca = freqCardiaca;
    }

    public void setRegDistancia(String distancia) {
        this.regDistancia = distancia;
    }

    public void setRegCalorias(String calorias) {
        this.regCalorias = calorias;
    }

    public void setTempo(String tempo) {
        this.tempo = tempo;
    }

    public void setVelocidade(String velocidade) {
        this.velocidade = velocidade;
    }

    public void setInclinacaoNivel(String inclinacaoNivel) {
        this.inclinacaoNivel = inclinacaoNivel;
    }

    public void setFCT(String FCT) {
        this.FCT = FCT;
    }

    /**
     * Builds a separate object with the current values. Setters called on the copy afterwards
     * replace only the copy's fields, so the original's seven added fields stay unchanged.
     */
    public CardioFitness clone() {
        return new CardioFitness(super.getPlano(), super.getNome(), super.getSequencia(), getTempo(), getVelocidade(),
                                 getInclinacaoNivel(), getFCT(), super.getFigura(), super.getEspecificacao(),
                                 super.getIdExercicio(), super.getObservacoes(), getRegDistancia(), getRegCalorias(),
                                 getRegFrequenciaCardiaca());
    }

}
