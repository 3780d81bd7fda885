package com.belvidex.AcademiaCorpoMente.library;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ConstantsNew estado da aplicação durante a execução, endereços web e códigos de pedido e de resultado
 * trocados entre ecrãs.
 */
public class ConstantsNew {

	//Estado da aplicação
	/** tablet false quando o ecrã é pequeno (o ecrã de entrada fixa-o). */
	public static boolean tablet = true;
	/** firstTimeMenu true até o menu inicial ser aberto depois do login. */
	public static boolean firstTimeMenu = true;
	/** newSupplementation true quando o ginásio usa a nova loja de suplementação. */
	public static boolean newSupplementation = false;
	/** identificadorProzizNovo endereço da nova loja de suplementação ("null" quando não existe). */
	public static String identificadorProzizNovo = "null";
	/** serchPattern padrão de pesquisa da nova loja (%%search%% é o termo pesquisado). */
	public static String serchPattern = "";
	/** canMediaFullScreenOpen false enquanto um ecrã de media em ecrã inteiro está aberto. */
	public static boolean canMediaFullScreenOpen = true;

	/** WEEK_DAYS nomes dos dias da semana (R.array.days_list). */
	public static ArrayList<String> WEEK_DAYS = new ArrayList<String>();
	/** WEEK_DAYS_ID posição de cada dia da semana em WEEK_DAYS. */
	public static HashMap<String, Integer> WEEK_DAYS_ID = new HashMap<String, Integer>();

	//Downloads dos conteúdos multimédia
	/** isDownloadingList para cada conteúdo da lista, se está a ser descarregado. */
	public static ArrayList<Boolean> isDownloadingList = new ArrayList<Boolean>();
	/** downloadMediaToCacheTaskList downloads a decorrer. */
	public static ArrayList<DownloadMediaToCacheTask> downloadMediaToCacheTaskList = new ArrayList<DownloadMediaToCacheTask>();
	/** DOWNLOAD_MEDIA_TO_CACHE_TASK_ARRAY_LIST download de cada conteúdo da lista. */
	public static ArrayList<DownloadMediaToCacheTask> DOWNLOAD_MEDIA_TO_CACHE_TASK_ARRAY_LIST = new ArrayList<DownloadMediaToCacheTask>();

	//Endereços web (no mesmo servidor da API)
	/** BASE_URL_HTTP endereço base das páginas do servidor, termina em "/". */
	public static String BASE_URL_HTTP = Constants.BASE_URL;
	/** URL_INQUIRY questionário a responder: + numSocio/c/idTipoQuestionario/idQuestionarios/typeOS/nps/token. */
	public static String URL_INQUIRY = BASE_URL_HTTP + "inquiries/answer/";
	/** URL_CHECK_INQUIRY_RESPONSES respostas de um questionário: + idQuestionarios/typeOS/token. */
	public static String URL_CHECK_INQUIRY_RESPONSES = BASE_URL_HTTP + "inquiries/responses/";

	//Recomendações da suplementação
	public static final int VirtualGymSupplementationRecommendationsActivityRequest = 7001;
	public static final int VirtualGymSupplementationRecommendationsActivityResultOK = 7002;
	public static final int VirtualGymSupplementationRecommendationsActivityResultNotOK = 7003;

	//Detalhes de uma marcação
	public static final int DETAILS_REQUEST_CODE = 7101;
	public static final int DETAILS_REQUEST_SUCCESS = 7102;
	public static final int DETAILS_REQUEST_SUCCESS_WITH_CHANGES = 7103;
	public static final int DETAILS_REQUEST_NO_SUCCESS = 7104;

	//Histórico de treinos
	public static final int OPEN_PT_HISTORY = 7201;
	public static final int OPEN_PT_RELOAD = 7202;
	public static final int OPEN_PT_DELETE = 7203;

	//Avaliação física
	public static final int OPEN_AVF_HISTORY = 7301;
	public static final int OPEN_AVF_HISTORY_RELOAD = 7302;
	public static final int OPEN_AVF_HISTORY_NO_RELOAD = 7303;

	//Metas
	public static final Integer OPEN_GOALS_HISTORY = 7401;
	public static final Integer OPEN_GOALS_HISTORY_RELOAD = 7402;
	public static final Integer OPEN_GOALS_HISTORY_NO_RELOAD = 7403;
}
