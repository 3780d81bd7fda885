/*
 * Keeps the exercises of a training programme in one list, in insertion order, and answers lookups
 * over it. Lookups filter by plan character, by runtime class simple name, or by id, name or
 * sequence; the class can also count matches and step forwards or backwards through a plan with
 * wrap-around. A shared instance comes from getSingletonInstance and is dropped with
 * removeSingletonInstance, while the public constructors build independent lists. Every query is a
 * linear scan, and the next/previous helpers fall back to the first/last helpers when their scan
 * finds nothing. The map of evolution lists keyed by Integer is only stored and returned.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ListaPlanoTreino {

	/**
	 * Shared instance, created on the first getSingletonInstance call and set back to null by
	 * removeSingletonInstance.
	 */
	private static ListaPlanoTreino singletonInstance;
	
	/**
	 * Stays null until setEvolucoesPlanoTreino is called, because no constructor creates it.
	 */
	private HashMap<Integer,ArrayList<EvolucaosPlanoTreino>> evolucoesPlanoTreino;
	
	/**
	 * Holds the exercises of all plans together, each tagged by its plan character; every scan
	 * follows this list's order.
	 */
	private ArrayList<SubPlanoTreino> planoTreino;

	/**
	 * Silences the Android lint hint to use SparseArray instead of a HashMap keyed by Integer.
	 */
	@SuppressLint("UseSparseArrays")
	public ListaPlanoTreino(){
		planoTreino = new ArrayList<SubPlanoTreino>();
	}

	/**
	 * Builds an empty instance on the first call and returns that same object until
	 * removeSingletonInstance clears it.
	 */
	public static ListaPlanoTreino getSingletonInstance(){
		if (singletonInstance == null)
			singletonInstance = new ListaPlanoTreino();
		return singletonInstance;
	}

	/**
	 * Although it is an instance method, it clears the static field, so the next
	 * getSingletonInstance call returns a new empty list; references already handed out keep the
	 * old one.
	 */
	public void removeSingletonInstance(){
		singletonInstance = null;
	}
	
	/**
	 * Copies the given list's references into a new ArrayList, so adding to or removing from
	 * either list leaves the other alone, while the exercise objects themselves are shared.
	 */
	public ListaPlanoTreino(ArrayList<? extends SubPlanoTreino> exercicio){
		planoTreino = new ArrayList<SubPlanoTreino>(exercicio);
	}

	public void insereExercicio(SubPlanoTreino exercicio){
		planoTreino.add(exercicio);
	}
	
	public HashMap<Integer, ArrayList<EvolucaosPlanoTreino>> getEvolucoesPlanoTreino() {
		return evolucoesPlanoTreino;
	}

	public void setEvolucoesPlanoTreino(
			HashMap<Integer, ArrayList<EvolucaosPlanoTreino>> evolucoesPlanoTreino) {
		this.evolucoesPlanoTreino = evolucoesPlanoTreino;
	}

	/**
	 * Plan characters are compared with ==, which is exact, so 'a' and 'A' are different plans;
	 * the result is a new list, empty when nothing matches, never null.
	 */
	public ArrayList<SubPlanoTreino> receberListaExercicios(char plano){
		ArrayList<SubPlanoTreino> listaExercicios = new ArrayList<SubPlanoTreino>();

		for( SubPlanoTreino exercicio : planoTreino ){
			if( exercicio.getPlano() == plano  )
				listaExercicios.add(exercicio);
		}

		return listaExercicios;
	}
	
	/**
	 * Gives the same count as receberExerciciosPorPlano, found by building a temporary list.
	 */
	public int receberTotalExerciciosPorPlano(char plano){
		ArrayList<SubPlanoTreino> listaExercicios = new ArrayList<SubPlanoTreino>();

		for( SubPlanoTreino exercicio : planoTreino ){
			if( exercicio.getPlano() == plano  )
				listaExercicios.add(exercicio);
		}

		return listaExercicios.size();
	}

	public ArrayList<SubPlanoTreino> receberListaExerciciosSemAlongamentos(char plano){
		ArrayList<SubPlanoTreino> listaExercicios = new ArrayList<SubPlanoTreino>();

		for( SubPlanoTreino exercicio : planoTreino ){
			// Only an object whose runtime class has the exact simple name Alongamentos is left
			// out; the match is by name, not instanceof.
			if( exercicio.getPlano() == plano && !exercicio.getClass().getSimpleName().equals("Alongamentos") )
				listaExercicios.add(exercicio);
		}

		return listaExercicios;
	}


	/**
	 * The index is a position in the combined list across all plans, not within one plan; an index
	 * out of range throws IndexOutOfBoundsException.
	 */
	public SubPlanoTreino receberExerciciosPorIndice(int index){
		return planoTreino.get(index);
	}

	/**
	 * The class name must match exactly, while the id is compared ignoring case; returns the first
	 * match in list order, or null.
	 */
	public SubPlanoTreino receberExercicioPorId(String nomeClasse, char plano,String idExercicio){

		SubPlanoTreino exe = null;
		for( SubPlanoTreino exercicio : planoTreino ){
			if( exercicio.getClass().getSimpleName().equals(nomeClasse) && exercicio.getPlano() == plano  && exercicio.getIdExercicio().equalsIgnoreCase(idExercicio))
				return exercicio;
		}
		
		return exe;
	}

	/**
	 * Returns the first exercise in list order whose numeric sequence exceeds sequenciaAtual, so
	 * it is the immediate successor only when the plan is stored in ascending sequence. Example:
	 * plan 'A' with sequences 1, 2, 3 and sequenciaAtual 2 gives 3; with 3 the scan finds nothing
	 * and wraps to the first exercise of 'A'; an empty plan gives null. A non-numeric sequence
	 * throws NumberFormatException.
	 */
	public SubPlanoTreino receberProximoExercicio(int sequenciaAtual,char plano){

		//ideia: buscar logo exercicio apos a sequencia
		SubPlanoTreino exe = null;
		for( SubPlanoTreino exercicio : planoTreino ){
			if( exercicio.getPlano() == plano && Integer.parseInt(exercicio.getSequencia()) > sequenciaAtual)
				return exercicio;
		}		

		//nao existe exercicio proximo, logo e o primeiro, desde que o plano tenha exercicios
		exe = receberPrimeiroExercicio(plano);

		return exe;
	}

	/**
	 * Steps the same way as the two-argument version, but only over exercises whose class simple
	 * name equals nomeClasse exactly, and wraps to the first exercise of that class in the plan.
	 */
	public SubPlanoTreino receberProximoExercicio(String nomeClasse, int sequenciaAtual,char plano){

		//ideia: buscar logo exercicio apos a sequencia
		SubPlanoTreino exe = null;
		for( SubPlanoTreino exercicio : planoTreino ){
			if( exercicio.getClass().getSimpleName().equals(nomeClasse) && exercicio.getPlano() == plano && Integer.parseInt(exercicio.getSequencia()) > sequenciaAtual)
				return exercicio;
		}		

		//nao existe exercicio proximo, logo e o primeiro, desde que o plano tenha exercicios
		exe = receberPrimeiroExercicio(nomeClasse,plano);

		return exe;
	}


	/**
	 * Scans the whole list and keeps the last exercise before sequeciaAtual, which is the
	 * immediate predecessor when the plan is in ascending order. Example: sequences 1, 2, 3 and
	 * sequeciaAtual 1 find none, so it wraps to the plan's last exercise, 3.
	 */
	public SubPlanoTreino receberAnteriorExercicio(int sequeciaAtual, char plano){

		SubPlanoTreino encExercicio = null;
		for( SubPlanoTreino exercicio : planoTreino ){
			if( exercicio.getPlano() == plano && Integer.parseInt(exercicio.getSequencia()) < sequeciaAtual)				
				encExercicio = exercicio;
		}		


		//caso o encontrado seja null, nao existe sequencia anterior, logo temos de ir buscar o ultimo exercicio para dar head2tail
		if(encExercicio == null)
			encExercicio = receberUltimoExercicio(plano);

		return encExercicio;

	}

	/**
	 * Works like the two-argument version, filtered by class; the wrap goes to the last exercise
	 * of that class in the plan.
	 */
	public SubPlanoTreino receberAnteriorExercicio(String nomeClasse, int sequeciaAtual, char plano){

		SubPlanoTreino encExercicio = null;
		for( SubPlanoTreino exercicio : planoTreino ){
			if( exercicio.getClass().getSimpleName().equals(nomeClasse) && exercicio.getPlano() == plano && Integer.parseInt(exercicio.getSequencia()) < sequeciaAtual)				
				encExercicio = exercicio;
		}		


		//caso o encontrado seja null, nao existe sequencia anterior, logo temos de ir buscar o ultimo exercicio para dar head2tail
		if(encExercicio == null)
			encExercicio = receberUltimoExercicio(nomeClasse,plano);

		return encExercicio;

	}

	public SubPlanoTreino receberPrimeiroExercicio(char plano){

		SubPlanoTreino exe = null;
		for( SubPlanoTreino exercicio : planoTreino ){
			if( exercicio.getPlano() == plano)
				return exercicio;
		}
		
		return exe;
	}
	
	public SubPlanoTreino receberPrimeiroExercicio(String nomeClasse,char plano){

		SubPlanoTreino exe = null;
		for( SubPlanoTreino exercicio : planoTreino ){
			if( exercicio.getClass().getSimpleName().equals(nomeClasse)  && exercicio.getPlano() == plano)
				return exercicio;
		}
		
		return exe;
	}
	
	/**
	 * Each match overwrites the previous one, so the result is the last matching entry in list
	 * order, or null for an empty plan.
	 */
	public SubPlanoTreino receberUltimoExercicio(char plano){
		
		SubPlanoTreino encExercicio = null;
		
		for( SubPlanoTreino exercicio : planoTreino ){
			if( exercicio.getPlano() == plano )
				encExercicio = exercicio;
		}
		return encExercicio;
	}
	
	public SubPlanoTreino receberUltimoExercicio(String nomeClasse,char plano){
		
		
		SubPlanoTreino encExercicio = null;
		
		for( SubPlanoTreino exercicio : planoTreino ){
			if( exercicio.getClass().getSimpleName().equals(nomeClasse) && exercicio.getPlano() == plano )
				encExercicio = exercicio;
		}
		return encExercicio;
	}


	/**
	 * The == test also matches when both names are null, and otherwise equals compares the exact
	 * text; the search covers all plans and returns the id of the first match, or null.
	 */
	public String receberIdExerciciosPorNome(String nomeExercicio){

		for( SubPlanoTreino exercicio : planoTreino ){
			if( exercicio.getNome() == nomeExercicio
					|| (exercicio.getNome() != null && exercicio.getNome().equals(nomeExercicio)))
				return exercicio.getIdExercicio();
		}

		return null;

	}

	/**
	 * Counts by exact class name within one plan; gives 0 when none match.
	 */
	public int receberExerciciosPorTipo(String nomeClasse,char plano){

		int conta = 0;
		for( SubPlanoTreino exercicio : planoTreino ){
			if( exercicio.getClass().getSimpleName().equals(nomeClasse) && exercicio.getPlano() == plano)
				conta++;
		}

		return conta;
	}

	public int receberExerciciosPorPlano(char plano){

		int conta = 0;
		for( SubPlanoTreino exercicio : planoTreino ){
			if( exercicio.getPlano() == plano )
				conta++;
		}

		return conta;
	}


	/**
	 * For the first exercise with this exact name, returns a two-element list holding its
	 * especificacao and then its musculoAgonista, read through the concrete class. TreinoFuncional
	 * and Musculacao are tested ignoring case, and any other exercise is cast to Alongamentos.
	 * Returns null when no name matches.
	 */
	public ArrayList<String> receberEspecificacaoExercicios(String nome){

		ArrayList<String> array = new ArrayList<String>();

		for( SubPlanoTreino exercicio : planoTreino ){

			if( exercicio.getNome().equals(nome)){

				array.add(exercicio.getEspecificacao());

				if(exercicio.getClass().getSimpleName().equalsIgnoreCase("TreinoFuncional")){

					TreinoFuncional exeTF = (TreinoFuncional) exercicio;

					array.add(exeTF.getMusculoAgonista());
				}else if(exercicio.getClass().getSimpleName().equalsIgnoreCase("Musculacao")){

					Musculacao exeM = (Musculacao) exercicio;

					array.add(exeM.getMusculoAgonista()); 
				}else{
					Alongamentos exeA = (Alongamentos) exercicio;

					array.add(exeA.getMusculoAgonista()); ;
				}

				return array;				
			}
		}

		return null;
	}


	/**
	 * Unlike the exact-match class filters, this one compares the class name ignoring case.
	 */
	public ArrayList<SubPlanoTreino> receberListaExerciciosPorTipo(String nomeClasse,char plano){

		ArrayList<SubPlanoTreino> listaExercicios = new ArrayList<SubPlanoTreino>();

		for( SubPlanoTreino exercicio : planoTreino ){
			if( exercicio.getClass().getSimpleName().equalsIgnoreCase(nomeClasse) && exercicio.getPlano() == plano)
				listaExercicios.add(exercicio);
		}

		return listaExercicios;
	}


	/**
	 * The sequence is compared as text ignoring case, not as a number, so "01" does not match "1".
	 */
	public SubPlanoTreino receberExerciciosPelaSequencia(String nomeClasse,char plano, String sequencia){

		for( SubPlanoTreino exercicio : planoTreino ){
			if( exercicio.getClass().getSimpleName().equalsIgnoreCase(nomeClasse) && exercicio.getPlano() == plano && exercicio.getSequencia().equalsIgnoreCase(sequencia))
				return exercicio;
		}

		return null;
	}

	/**
	 * Matches on name instead of plan, so the result may come from any plan; returns the first
	 * match in list order, or null.
	 */
	public SubPlanoTreino receberExerciciosPelaSequenciaNome(String nomeClasse,String nome, String sequencia){

		for( SubPlanoTreino exercicio : planoTreino ){
			if( exercicio.getClass().getSimpleName().equalsIgnoreCase(nomeClasse) && exercicio.getNome().equalsIgnoreCase(nome) && exercicio.getSequencia().equalsIgnoreCase(sequencia))
				return exercicio;
		}

		return null;
	}


	/**
	 * Positional access, the same as receberExerciciosPorIndice; the int is a list index.
	 */
	public SubPlanoTreino receberExercicioPorId(int index){

		return planoTreino.get(index);
	}

	/**
	 * Counts the exercises of every plan together.
	 */
	public int receberTamanho(){
		return planoTreino.size();
	}



}
