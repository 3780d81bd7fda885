/*
 * Holds one evolution measure attached to a training-plan group, pairing the group's fields with
 * the measure's own fields. The constructor copies all ten values unchanged, and every field is
 * public and mutable, so callers read and write them directly.
 */
package com.belvidex.AcademiaCorpoMente.library;

public class EvolucaosPlanoTreino {

    /**
     * These fields identify the relation row and the training group it belongs to.
     */
    public Integer idRelacaoEvolucaoGruposTreino;
    public Integer idGruposPlanoTreino;
    public String descricaoGrupoTreino;
    public String chartIndex;

    /**
     * These fields describe the measure itself; none of them, regex included, is checked here.
     */
    public Integer idEvolucoesTreino;
    public String descricaoEvolucao;
    public String iconName;
    public String abreviatura;
    public String tipoResposta;
    public String regex;

    public EvolucaosPlanoTreino(Integer idRelacaoEvolucaoGruposTreino,
                                Integer idGruposPlanoTreino,
                                String descricaoGrupoTreino,
                                String chartIndex,
                                Integer idEvolucoesTreino,
                                String descricaoEvolucao,
                                String iconName,
                                String abreviatura,
                                String tipoResposta,
                                String regex) {
        this.idRelacaoEvolucaoGruposTreino = idRelacaoEvolucaoGruposTreino;
        this.idGruposPlanoTreino = idGruposPlanoTreino;
        this.descricaoGrupoTreino = descricaoGrupoTreino;
        this.chartIndex = chartIndex;
        this.idEvolucoesTreino = idEvolucoesTreino;
        this.descricaoEvolucao = descricaoEvolucao;
        this.iconName = iconName;
        this.abreviatura = abreviatura;
        this.tipoResposta = tipoResposta;
        this.regex = regex;
    }
}
