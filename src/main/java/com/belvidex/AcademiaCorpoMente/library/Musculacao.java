/*
 * A kind of SubPlanoTreino that adds the String fields series, carga, repeticoes, intervalo,
 * musculoAgonista, idExercicioAlongamento, numeroMaq, regCarga and regCargaRM to the common
 * exercise data. series, carga, repeticoes, intervalo and both reg values can be changed after
 * construction; the other added fields are fixed.
 */
package com.belvidex.AcademiaCorpoMente.library;

public class Musculacao extends SubPlanoTreino{
    
    private String series;
    private String carga;
    private String repeticoes;
    private String intervalo;
    private String musculoAgonista;
    private String idExercicioAlongamento;
    private String numeroMaq;
    private String regCarga;
    private String regCargaRM;
    
  public Musculacao(char plano, String nome, String sequencia, String series, String carga, String repeticoes, String intervalo, 
		  String figura, String especificacao, String idExercicio, String musculoAgonista, String idExercicioAlongamento, String numeroMaq,
		  String observacoes, String regCarga, String regCargaRM){
		  
	  // plano, nome, sequencia, figura, especificacao, idExercicio and observacoes go to the
	  // superclass; in this constructor's argument list, figura comes after intervalo and
	  // observacoes after numeroMaq.
	  super(plano, nome, sequencia, figura, especificacao, idExercicio, observacoes);
	  this.series = series;
	  this.carga = carga;
	  this.repeticoes = repeticoes;
	  this.intervalo = intervalo;
	  this.musculoAgonista = musculoAgonista;
	  this.idExercicioAlongamento = idExercicioAlongamento;
	  this.numeroMaq = numeroMaq;
	  this.regCarga = regCarga;
	  this.regCargaRM = regCargaRM;
    }

  
    public String getSeries(){
	return series;
    }

    public String getCarga(){
	return carga;
    }

    public String getRepeticoes(){
	return repeticoes;
    }

    public String getIntervalo(){
	return intervalo;
    }
    
    public String getMusculoAgonista(){
  	return musculoAgonista;
    }
    
    public String getIdExercicioAlongamento(){
  	return idExercicioAlongamento;
    }
    
    public String getNumeroMaquina(){
    	return numeroMaq;
    }
    
    public String getRegCarga() {
		return regCarga;
	}
	
	public String getRegCargaRM() {
		return regCargaRM;
	}

	public void setRegCarga(String carga) {
		this.regCarga = carga;
	}
	
	public void setRegCargaRM(String cargaRM) {
		this.regCargaRM = cargaRM;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public void setCarga(String carga) {
		this.carga = carga;
	}

	public void setRepeticoes(String repeticoes) {
		this.repeticoes = repeticoes;
	}

	public void setIntervalo(String intervalo) {
		this.intervalo = intervalo;
	}

	@Override
	public Musculacao clone() {
		return new Musculacao(super.getPlano(), super.getNome(), super.getSequencia(), this.getSeries(), this.getCarga(), 
	  			this.getRepeticoes(), this.getIntervalo(), super.getFigura(), super.getEspecificacao(), super.getIdExercicio(), this.getMusculoAgonista(),
	  			this.getIdExercicioAlongamento(), this.getNumeroMaquina(), super.getObservacoes(), this.getRegCarga(), this.getRegCargaRM());
	}
	
}
