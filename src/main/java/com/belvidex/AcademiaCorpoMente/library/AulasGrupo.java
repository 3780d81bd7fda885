/*
 * A group class entry that adds schedule, duration, calorie, location, nickname, staff number,
 * short description, code and capacity values to the SubPlanoTreino fields. All added fields are
 * read-only after construction. clone rebuilds the object by passing every getter back through the
 * constructor in parameter order.
 */
package com.belvidex.AcademiaCorpoMente.library;

public class AulasGrupo extends SubPlanoTreino {

    private String diaSemana, numFuncionario, hora, duracao, gastoCalorico, localAtividade, nickname, descricao_breve, code, lotacaoTotal;

    /**
     * Many parameters are Strings in an order unlike the superclass. figura comes after
     * numFuncionario, and the specification ("es") comes after lotacaoTotal. Swapping two of them
     * still compiles, so clone and every caller must keep this exact order.
     */
    public AulasGrupo(char plano, String nome, String sequencia, String diaSemana, String hora, String duracao, String gastoCalorico,
                      String localAtividade, String nickname, String numFuncionario, String figura,
                      String descricao_breve, String code, String lotacaoTotal, String es, String idExercicio, String observacoes){
        // es becomes the superclass especificacao, which clone reads back through
        // getEspecificacao.
        super(plano, nome, sequencia, figura, es, idExercicio, observacoes);
        this.diaSemana = diaSemana;
        this.hora = hora;
        this.duracao = duracao;
        this.gastoCalorico = gastoCalorico;
        this.localAtividade = localAtividade;
        this.nickname = nickname;
        this.numFuncionario = numFuncionario;
        this.descricao_breve = descricao_breve;
        this.code = code;
        this.lotacaoTotal = lotacaoTotal;
    }

    public String getdiaSemana(){
        return this.diaSemana;
    }

    public String getNumFuncionario(){
        return this.numFuncionario;
    }

    public String getHora(){
        return this.hora;
    }

    public String getDuracao(){
        return this.duracao;
    }

    public String getGastoCalorico(){
        return this.gastoCalorico;
    }
    public String getLocalAtividade(){
        return this.localAtividade;
    }
    public String getNickname(){
        return this.nickname;
    }

    public String getDescricaoBreve() {
        return this.descricao_breve;
    }

    public String getCode() {
        return this.code;
    }

    public String getLotacaoTotal(){
        return this.lotacaoTotal;
    }

    /**
     * Argument order mirrors the constructor, including figura before getDescricaoBreve and
     * especificacao after getLotacaoTotal.
     */
    public AulasGrupo clone() {
        return new AulasGrupo(super.getPlano(), super.getNome(), super.getSequencia(), getdiaSemana(), getHora(), getDuracao(), getGastoCalorico(),
                              getLocalAtividade(), getNickname(), getNumFuncionario(), super.getFigura(), getDescricaoBreve(),
                getCode(), getLotacaoTotal(), super.getEspecificacao(), super.getIdExercicio(), super.getObservacoes());
    }
}
