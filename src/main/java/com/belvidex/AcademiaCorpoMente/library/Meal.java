/*
 * Data holders for one food entry of a meal and the nutrient rows attached to it; every value is a
 * String except the nutrient level, and all fields are public and mutable.
 */
package com.belvidex.AcademiaCorpoMente.library;

import java.util.ArrayList;

public class Meal{

	public String idAlimentos;
	public String quantidade;
	public String quantidadeNaUnidade;
	public String unidade;
	public String desc;
	public ArrayList<NutritionInfo> nutritionInfo;
	public String json;
	
	public Meal(String idAlimentos, String quantidade,
			String quantidadeNaUnidade, String unidade, String desc, String json) {
		super();
		this.idAlimentos = idAlimentos;
		this.quantidade = quantidade;
		this.quantidadeNaUnidade = quantidadeNaUnidade;
		this.unidade = unidade;
		this.desc = desc;
		this.json = json;
		// Starts empty, so callers add NutritionInfo rows after construction; the list is not null
		// once the constructor returns.
		this.nutritionInfo = new ArrayList<NutritionInfo>();
	}
	
	public static class NutritionInfo{
		public String descricao;
		public String abreviatura;
		public String valorPor100;
		public String valorTotal;
		public String valorPorcao;
		public String tag;
		/**
		 * Boxed Integer, so unlike an int it may be null.
		 */
		public Integer nivel;
		public String unidade;
		
		public NutritionInfo(String descricao, String abreviatura,
				String valorPor100, String valorTotal, String valorPorcao,
				String tag, Integer nivel, String unidade) {
			super();
			this.descricao = descricao;
			this.abreviatura = abreviatura;
			this.valorPor100 = valorPor100;
			this.valorTotal = valorTotal;
			this.valorPorcao = valorPorcao;
			this.tag = tag;
			this.nivel = nivel;
			this.unidade = unidade;
		}
		
	}
}
