package com.belvidex.AcademiaCorpoMente.library;

/**
 * Constants endereços do servidor da API.
 *
 * O endereço base vem da propriedade de sistema gym.api.url (o servidor que serve a API
 * nesta máquina); todos os outros endereços são caminhos nesse mesmo servidor.
 */
public class Constants {

	/** BASE_URL endereço base da API, termina em "/" (os pedidos juntam "api....php?method=..."). */
	public static String BASE_URL = System.getProperty("gym.api.url", "http://localhost:8080/");

	/** URL_GERAL_CHARTS gráfico geral da evolução do plano de treino. */
	public static String URL_GERAL_CHARTS = BASE_URL + "charts/lineChart/indexGeralMobile.php";
	/** URL_GERAL_CHARTS_MACRO_NUTRIENTES gráfico dos macronutrientes de uma refeição. */
	public static String URL_GERAL_CHARTS_MACRO_NUTRIENTES = BASE_URL + "charts/pieChart/indexMacroNutrientesMobile.php";
	/** URL_NUTRITION_WEEK_FOOD_PLAN_CHARTS gráfico semanal do plano alimentar. */
	public static String URL_NUTRITION_WEEK_FOOD_PLAN_CHARTS = BASE_URL + "charts/nutrition/indexWeekFoodPlanMobile.php";
	/** URL_NUTRITION_WEEK_FOOD_PLAN_BY_DAY_CHARTS gráfico do plano alimentar de um dia da semana. */
	public static String URL_NUTRITION_WEEK_FOOD_PLAN_BY_DAY_CHARTS = BASE_URL + "charts/nutrition/indexWeekFoodPlanByDayMobile.php";
}
