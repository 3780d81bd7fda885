package com.belvidex.AcademiaCorpoMente.library;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Colecção de métodos para tratamento de datas
 */
public class DatesUtilities {

    // Formatos de datas da base de dados
    private static SimpleDateFormat simpleDateFormatDateDataBase = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat simpleDateFormatDateDisplay = new SimpleDateFormat("dd-MM-yyyy");
    private static SimpleDateFormat simpleDateFormatDateTimeDataBase = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat simpleDateFormatDateTimeDisplay = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    private static SimpleDateFormat simpleDateFormatHourDataBase = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat simpleDateFormatHourDisplay = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat simpleDateFormatDateMonth = new SimpleDateFormat("MM-yyyy");
    private static SimpleDateFormat simpleDateFormatDateTimeDisplayExt = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy 'às' HH:mm");
    private static SimpleDateFormat simpleDateFormatDateDisplayExt = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy");

    /**
     * Devolve o primeiro dia do mês/ano
     *
     * @param year Ano (ex: 2019, -1 para o ano corrente)
     * @param mounth Mês [0-11] (-1 para o mês corrente)
     * @return Data
     */
    public static String getFirstDayOfMonth(int year, int mounth){

        Calendar aux = Calendar.getInstance();

        int month = mounth, yearValue = year;

        if(mounth == -1) month = aux.get(Calendar.MONTH);

        if(year == -1) yearValue = aux.get(Calendar.YEAR);

        int firstDay = 1;
        aux.set(Calendar.DAY_OF_MONTH, firstDay);
        aux.add(Calendar.MONTH, 1);
        aux.add(Calendar.DATE, -1);

        Calendar first = Calendar.getInstance();
        first.set(yearValue, month, firstDay, 0, 0, 0);
        return simpleDateFormatDateDataBase.format(first.getTime());
    }

    /**
     * Devolve o ultimo dia do mês/ano
     *
     * @param year Ano (ex: 2019, -1 para o ano corrente)
     * @param mounth Mês [0-11] (-1 para o mês corrente)
     * @return Data
     */
    public static String getLastDayOfMonth(int year, int mounth){

        Calendar aux = Calendar.getInstance();

        int month = mounth, yearValue = year;

        if(mounth == -1) month = aux.get(Calendar.MONTH);

        if(year == -1) yearValue = aux.get(Calendar.YEAR);

        aux.set(Calendar.MONTH, month);
        aux.set(Calendar.YEAR, yearValue);
        aux.set(Calendar.DATE, 1);
        aux.set(Calendar.DATE, aux.getActualMaximum(Calendar.DATE));
        return simpleDateFormatDateDataBase.format(aux.getTime());
    }

    /**
     * Devolve o proximo mês/ano
     *
     * @param year Ano (ex: 2019)
     * @param mounth Mês [0-11]
     * @return Mês(0-11) e ano(2019)
     */
    public static int[] getNextMonth(int year, int mounth){

        Calendar aux = Calendar.getInstance();
        aux.set(year, mounth, 1, 0, 0, 0);
        aux.add(Calendar.MONTH, 1);

        int [] res = {aux.get(Calendar.MONTH),aux.get(Calendar.YEAR)}; // [mês, ano]

        return res;
    }

    /**
     * Devolve o mês/ano anterior
     *
     * @param year Ano (ex: 2019)
     * @param mounth Mês [0-11]
     * @return Mês(0-11) e ano(2019)
     */
    public static int[] getPreviousMonth(int year, int mounth){

        Calendar aux = Calendar.getInstance();
        aux.set(year, mounth, 1, 0, 0, 0);
        aux.add(Calendar.MONTH, -1);

        int [] res = {aux.get(Calendar.MONTH),aux.get(Calendar.YEAR)}; // [mês, ano]

        return res;
    }

    /**
     * Devolve a data no formato mes-ano com dia = 1
     *
     * @param year Ano (ex: 2019)
     * @param mounth Mês [0-11]
     * @return Data
     */
    public static Date getDateMonthFormat(int year, int mounth){
        // Devolve a data no formato mes-ano com dia = 1

        Date date;

        Calendar aux = Calendar.getInstance();
        aux.set(year, mounth, 1, 0, 0, 0);
        String dateAux = simpleDateFormatDateMonth.format(aux.getTime());

        try {
            date = simpleDateFormatDateMonth.parse(dateAux);

        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }

        return date;
    }

    /**
     * Converte uma data yyyy-MM-dd para dd-MM-yyyy
     *
     * @param date Data
     * @return Data
     */
    public static String convertDate(String date){
        String dateConverted = "";

        try {
            Date aux = simpleDateFormatDateDataBase.parse(date);
            dateConverted = simpleDateFormatDateDisplay.format(aux);
        } catch (ParseException e) {}

        return dateConverted;
    }

    /**
     * Converte uma data/hora yyyy-MM-dd HH:mm:ss para dd-MM-yyyy HH:mm
     *
     * @param date Data
     * @return Data
     */
    public static String convertDateTime(String date){
        String dateConverted = "";

        try {
            Date aux = simpleDateFormatDateTimeDataBase.parse(date);
            dateConverted = simpleDateFormatDateTimeDisplay.format(aux);
        } catch (ParseException e) {}

        // Caso para quando for só uma data
        if(dateConverted.equals("")){
            try {
                Date aux = simpleDateFormatDateDataBase.parse(date);
                dateConverted = simpleDateFormatDateDisplay.format(aux);
            } catch (ParseException e) {}
        }

        return dateConverted;
    }

    /**
     * Converte uma data/hora yyyy-MM-dd HH:mm:ss para HH:mm
     *
     * @param date Data
     * @return Hora
     */
    public static String convertDateToHour(String date){
        String hourConverted = "";

        try {
            Date aux = simpleDateFormatDateTimeDataBase.parse(date);
            hourConverted = simpleDateFormatHourDisplay.format(aux);
        } catch (ParseException e) {}

        return hourConverted;
    }

    /**
     * Converte uma hora HH:mm:ss para HH:mm
     *
     * @param hour Hora
     * @return Hora
     */
    public static String convertHour(String hour){
        String hourConverted = "";

        try {
            Date aux = simpleDateFormatHourDataBase.parse(hour);
            hourConverted = simpleDateFormatHourDisplay.format(aux);
        } catch (ParseException e) {}

        return hourConverted;
    }

    /**
     * Devolve a data de acordo com o idioma
     *
     * @param originalFormat Formato pretendido
     * @param day Dia
     * @return Data
     */
    public static String convertFormatToEnglishFormat(String originalFormat, int day){

        String format = originalFormat.replace("##","th");

        if(Locale.getDefault().getLanguage().equals("en")){
            if(day > 10 && day < 19){
                format = originalFormat.replace("##","th");
            }else{
                switch (day % 10) {
                    case 1:  format = originalFormat.replace("##","st");
                        break;
                    case 2:  format = originalFormat.replace("##","nd");
                        break;
                    case 3:  format = originalFormat.replace("##","rd");
                        break;
                    default: format = originalFormat.replace("##","th");
                        break;
                }
            }
        }

        return format;
    }

    /**
     * Converte uma data/hora yyyy-MM-dd HH:mm:ss para dd de MMMM de yyyy às hh:mm
     *
     * @param dateTime Data/hora
     * @return Data
     */
    public static String convertDateTimeToExt(String dateTime){

        String dateTimeConverted = "";

        try {
            Date aux = simpleDateFormatDateTimeDataBase.parse(dateTime);
            dateTimeConverted = simpleDateFormatDateTimeDisplayExt.format(aux);
        } catch (ParseException e) { }

        return dateTimeConverted;
    }

    /**
     * Converte uma data yyyy-MM-dd para dd de MMMM de yyyy
     *
     * @param date Data
     * @return Data
     */
    public static String convertDateToExt(String date){

        String dateTimeConverted = "";

        try {
            Date aux = simpleDateFormatDateDataBase.parse(date);
            dateTimeConverted = simpleDateFormatDateDisplayExt.format(aux);
        } catch (ParseException e) { }

        return dateTimeConverted;
    }


}
