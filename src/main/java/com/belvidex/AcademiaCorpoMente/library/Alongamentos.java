/*
 * A stretching exercise that adds series, time and agonist muscle to the shared SubPlanoTreino
 * fields. Only series and tempo can change after construction, and clone rebuilds the object
 * through the constructor.
 */
package com.belvidex.AcademiaCorpoMente.library;

public class Alongamentos extends SubPlanoTreino {

    private String series, tempo, musculoAgonista;

    /**
     * Argument order differs from the superclass call: series and tempo sit between sequencia and
     * figura, and musculoAgonista sits before observacoes. clone must follow this same order.
     */
    public Alongamentos(char plano, String nome, String sequencia,String series,String tempo,String figura, String especificacao,String idExercicio, String musculoAgonista, String observacoes){
        super(plano, nome, sequencia, figura, especificacao,idExercicio, observacoes);
        this.series = series;
        this.tempo = tempo;
        this.musculoAgonista = musculoAgonista;
    }

    public String getSeries(){
        return this.series;
    }

    public String getTempo(){
        return this.tempo;
    }

    public String getMusculoAgonista(){
        return this.musculoAgonista;
    }

    public void setSeries(String series){
        this.series = series;
    }
    public void setTempo(String tempo) {
        this.tempo = tempo;
    }

    /**
     * Calls the constructor with the current values, so a later setSeries or setTempo on the copy
     * leaves this object's own fields unchanged.
     */
    public Alongamentos clone() {
        return new Alongamentos(super.getPlano(), super.getNome(), super.getSequencia(), getSeries(), getTempo(),
                                super.getFigura(), super.getEspecificacao(), super.getIdExercicio(),  getMusculoAgonista(),
                                super.getObservacoes());
    }
}
