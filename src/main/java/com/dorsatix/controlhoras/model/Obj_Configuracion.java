package com.dorsatix.controlhoras.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Obj_Configuracion extends modelObjectID {
    /**
     * The delivery-note counter starts at 1.
     */
    private long nextNumAlbaran = 1;

    public long getNextNumAlbaran(){
        return this.nextNumAlbaran;
    }

    public void setNextNumAlbaran(long nextNumAlbaran){
        this.nextNumAlbaran = nextNumAlbaran;
    }

    public void incrementNextNumAlbaran(){
        this.nextNumAlbaran++;
    }

    private static DateFormat obtainDFForShortDate(){
        int shortFormatDate = Obj_Configuracion.obtainShortDateFormat();
        return DateFormat.getDateInstance(shortFormatDate);
    }

    private static SimpleDateFormat obtainBDDate(){
        // The database stores dates as yyyyMMdd text in Latin digits, whatever the device's
        // language, which sorts in the same order as the dates.
        return new SimpleDateFormat("yyyyMMdd", Locale.US);
    }

    public static String DateToIU(Date date){
        return obtainDFForShortDate().format(date);
    }

    public static String DateTransformDBToIU(String fechaDB){
        SimpleDateFormat dfdb = obtainBDDate();
        DateFormat dfui = obtainDFForShortDate();

        try {
            Date fchUI = dfdb.parse(fechaDB);
            return dfui.format(fchUI);
        }catch(ParseException ex){
            // A date that cannot be parsed is shown as empty text instead of raising an error.
            return "";
        }

    }

    /**
     * Parses using the device's short locale format, so the input must match that format.
     */
    public static String DateTransformIUToDB(String fechaUI) throws ParseException {
        SimpleDateFormat dfdb = obtainBDDate();
        DateFormat dfui = obtainDFForShortDate();

        // May throw ParseException, which the caller handles.
        Date fchUI = dfui.parse(fechaUI);
        return dfdb.format(fchUI);
    }

    /**
     * Estilo de fecha usado en la IU
     * @return Int with SHORT format
     */
    public static int obtainShortDateFormat(){
        return java.text.DateFormat.SHORT;
    }

}
