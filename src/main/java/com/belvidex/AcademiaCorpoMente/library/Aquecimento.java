/*
 * A warm-up exercise that adds series and repetitions to the SubPlanoTreino base fields. clone
 * builds a fresh instance through the constructor, with the arguments in the constructor's order.
 */
package com.belvidex.AcademiaCorpoMente.library;

public class Aquecimento extends SubPlanoTreino {

    private String series, repeticoes;

    public Aquecimento(char plano, String nome, String sequencia,String series,String repeticoes,String figuraEx, String especificacoes, String idExercicio, String observacoes ){
        super(plano, nome, sequencia, figuraEx, especificacoes, idExercicio, observacoes);
        this.series = series;
        this.repeticoes = repeticoes;
    }

    public String getSeries(){
        return this.series;
    }

    public String getRepeticoes(){
        return this.repeticoes;
    }

    /**
     * Series and repeticoes go between sequencia and figura, matching the constructor's argument
     * order.
     */
    public Aquecimento clone() {
        return new Aquecimento(super.getPlano(), super.getNome(), super.getSequencia(), getSeries(), getRepeticoes(),
                               super.getFigura(), super.getEspecificacao(), super.getIdExercicio(), super.getObservacoes());
    }

}
