/*
 * Class-wide registry of menu labels shared by the whole app. updateTitle takes a key and its
 * display text and stores the text in the static field whose name equals the key. A key it does
 * not recognise is recorded as an extra menu entry, with its link and icon kept in two maps.
 */
package com.belvidex.AcademiaCorpoMente.library;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuTitles {
	//Title da Aplicação
	public static String title_marcacoes;
	public static String title_gamification;
	public static String title_Plano_Treino;
	public static String title_Metas;
	public static String title_Notifications;
	public static String title_Avaliacao_Fisica;
	public static String title_Mapa_de_Aulas;
	public static String title_Mapa_de_Aulas_fav;
	public static String title_Lista_Suplementacao;
	public static String title_Plano_Alimentar;
	public static String title_Lista_Compras;
	public static String title_info_pt;
	public static String title_disp_pt;
	public static String title_inquiries;
	public static String title_Definições;
	public static String title_Sair;
	public static String title_Content;
	public static String title_Content_Fav;
	public static String title_ShareApp;

	
	public static ArrayList<String> menuToShow = new ArrayList<String>();
	public static ArrayList<String> menuThatShowNps = new ArrayList<String>();
	/**
	 * Both extra maps are keyed by the display content, not by the key, so two unknown keys with
	 * the same content keep only the last link and icon.
	 */
	public static HashMap<String, String> extraTitleLinks = new HashMap<String, String>();
	public static HashMap<String, String> extraTitleIcon = new HashMap<String, String>();
	
	
	/**
	 * Key comparison is exact and case-sensitive, and title must not be null. Example:
	 * updateTitle("title_Metas", "Goals", x, y) sets title_Metas to "Goals" and ignores link and
	 * icon; updateTitle("promo", "Offers", "l", "i") stores "l" and "i" under "Offers".
	 */
	public static void updateTitle(String title, String content, String link, String icon){
		
		if(title.equals("title_gamification"))
			title_gamification = content;
		else if(title.equals("title_Plano_Treino"))
			title_Plano_Treino = content;
		else if(title.equals("title_marcacoes"))
			title_marcacoes= content;
		else if(title.equals("title_Metas"))
			title_Metas= content;
		else if(title.equals("title_Notifications"))
			title_Notifications= content;
		else if(title.equals("title_Avaliacao_Fisica"))
			title_Avaliacao_Fisica= content;
		else if(title.equals("title_Mapa_de_Aulas"))
			title_Mapa_de_Aulas= content;
		else if(title.equals("title_Mapa_de_Aulas_fav"))
			title_Mapa_de_Aulas_fav= content;
		else if(title.equals("title_Lista_Suplementacao"))
			title_Lista_Suplementacao= content;
		else if(title.equals("title_Plano_Alimentar"))
			title_Plano_Alimentar= content;
		else if(title.equals("title_Lista_Compras"))
			title_Lista_Compras= content;
		else if(title.equals("title_info_pt"))
			title_info_pt= content;
		else if(title.equals("title_disp_pt"))
			title_disp_pt= content;
		else if(title.equals("title_inquiries"))
			title_inquiries= content;
		else if(title.equals("title_Definições"))
			title_Definições= content;
		else if(title.equals("title_Sair"))
			title_Sair= content;
		else if(title.equals("title_Content"))
			title_Content= content;
		else if(title.equals("title_Content_Fav"))
			title_Content_Fav= content;
		else if(title.equals("title_ShareApp"))
			title_ShareApp= content;
		else{//caso nao seja um titulo conhecido, poderá ter sido adicionado como um campo extra
			extraTitleLinks.put(content, link);
			extraTitleIcon.put(content, icon);
		}
		
	}	
}
