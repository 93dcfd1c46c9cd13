package com.dorsatix.controlhoras.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorsatix.controlhoras.PDF.GeneraPdf;
import com.dorsatix.controlhoras.R;
import com.dorsatix.util.IntentAction;
import com.dorsatix.util.MySignature;
import com.itextpdf.text.Image;

import java.text.ParseException;
import java.util.Locale;

public class Obj_Albaran extends modelObjectID {
    /**
     * Duración expresada en minutos
     * Ejemplo, una hora en la BD son 60
     */
    private Integer duracionMin = 0;
    /**
     * Plain Integer flag. Its values are set by callers and are not checked here.
     */
    private Integer esFirmado = 0;
    /**
     * Hours are stored as HHMM integers. With this factor, 1023 means 10:23.
     */
    public static int timeBDMultiplier = 100;
    private long idCliente = -1L;
    private String cliente = "";
    private String fecha = "";
    /**
     * -1 means no hour is set. tieneHoraInicio also rejects 0 and 9999.
     */
    private Integer horaInicio = -1;
    private Integer horaFin = -1;
    private String observaciones = "";
    private String numAlbaran = "";
    private String actuacion = "";

    //region Remuneracion

    public Integer getEsFirmado() {
        return esFirmado;
    }

    public void setEsFirmado(Integer esFirmado) {
        this.esFirmado = esFirmado;
    }

    public Integer getDuracion() {
        return duracionMin;
    }

    public void setDuracion(Integer duracion) {
        this.duracionMin = duracion;
    }

    public String getDuracionText() {
        return duracionToText(this.getDuracion());
    }

    /**
     * Builds text such as 125 -> "2h5'", 120 -> "2h" and 45 -> "45'". A null value throws on
     * unboxing.
     */
    public static String duracionToText(Integer duracion){
        StringBuilder sb = new StringBuilder();

        if(duracion >= 60){
            sb.append(duracion / 60).append("h");
            Integer minutos = duracion % 60;

            if(minutos > 0) {
                sb.append(minutos).append("\'");
            }
        }else{
            sb.append(duracion % 60).append("\'");
        }

        return sb.toString();
    }
    //endregion Remuneracion

    //region Interface relacionados

    public long getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(long idCliente) {
        this.idCliente = idCliente;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    //endregion Interface relacionados

    //region Interface Fechas

    public Integer getHoraInicio() {
        return horaInicio;
    }

    public void setHoraInicio(Integer horaInicio) {
        this.horaInicio = horaInicio;
    }

    /**
     * Comprueba si tiene hora inicio, que sea positiva y distinta de 9999
     * @return True/False para comprobar
     */
    public boolean tieneHoraInicio(){
        // 0 is treated as having no hour, so midnight written as 0 counts as unset.
        return this.horaInicio > 0 && this.horaInicio != 9999;
    }

    public String formatHoraInicio(){
        return formatHoraToString(horaInicio, timeBDMultiplier);
    }

    public Integer getHoraFin() {
        return horaFin;
    }

    public void setHoraFin(Integer horarioFin) {
        this.horaFin = horarioFin;
    }

    /**
     * Comprueba si tiene hora fin, que sea positiva y distinta de 9999
     * @return True/False para comprobar
     */
    public boolean tieneHoraFin(){
        return this.horaFin > 0 && this.horaFin != 9999;
    }

    /**
     * Comprueba si tiene hora fin e inicio válidas
     * @return True/False para comprobar
     */
    public boolean tieneHorarioAcotado(){
        return this.tieneHoraInicio() && this.tieneHoraFin();
    }


    public String formatHoraFin(){
        return formatHoraToString(horaFin, timeBDMultiplier);
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFechaWithFormat() {
        return Obj_Configuracion.DateTransformDBToIU(fecha);
    }

    /**
     * Establece la fecha en la BD transformando el formato de la IU
     * @param fechaUI Fecha modificado (formato IU)
     * @return Verdadero si se ha podido parsear la fecha
     */
    public boolean setFechaWithFormat(String fechaUI){
        boolean salida = true;

        try {
            fecha = Obj_Configuracion.DateTransformIUToDB(fechaUI);
        }catch(ParseException ex){
            salida = false;
            ex.printStackTrace();
        }

        return salida;
    }

    //endregion Interface Fechas

    //region Interface Observaciones

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getNumAlbaran(){
        return this.numAlbaran;
    }

    public void setNumAlbaran(String numAlbaran){
        this.numAlbaran = numAlbaran;
    }

    public String getActuacion(){
        return this.actuacion;
    }

    public void setActuacion(String actuacion) {
        this.actuacion = actuacion;
    }

    //endregion Interface Observaciones

    //region PDF

    /**
     * Guarda el objeto Albaran en un PDF
     * @param ctx Contexto
     * @param miFirma Objeto con la firma
     * @param cfg Config
     * @param cli Cliente
     * @param emp Empresa
     * @return Ruta del fichero creado
     */
    public Uri savePDFtoFile(Context ctx, MySignature miFirma, Obj_Configuracion cfg,
                                 Obj_Cliente cli, Obj_Empresa emp){

        GeneraPdf pdf;
        Uri uriFichero = null;

        Image imagenMiFirma = null;
        if(miFirma != null){
            imagenMiFirma = miFirma.saveFirmaToImage();

            // If there is a signature but its image cannot be produced, no PDF is generated and
            // null is returned.
            if(imagenMiFirma == null) // error al obtener la imagen
                return null;
        }


        pdf = new GeneraPdf(cli,
                emp,
                this,
                imagenMiFirma,
                ctx.getString(R.string.observaciones) + " " + this.getObservaciones(),
                ctx);
        String aPdf = pdf.generaFicheroPdf();
        if (aPdf == null)
            return null;
        uriFichero = Uri.parse("file://" + aPdf);

        return uriFichero;
    }

    public Intent instanceIntent4SendPDF(Context ctx, String texto, Uri uriVisita,
                                         Obj_Empresa empresa, Obj_Cliente visita_gcliente){

        // Obtencion de destinatarios
        String nombreEmpresa = empresa.getNombre();
        String emailEmpresa = empresa.getEmail();
        String nombreTrabajador = empresa.getTrabajador();
        String emailCliente = visita_gcliente.getEmail();

        // A null worker name becomes an empty string so it is never shown as "null" in the
        // subject.
        if(nombreTrabajador == null || nombreTrabajador.equals("")){
            nombreTrabajador = "";
        }
        // A null or empty email becomes null, which signals to IntentAction that the address is
        // absent.
        if(emailCliente == null || emailCliente == "" || emailCliente.equals("")){
            emailCliente = null;
        }
        if(emailEmpresa == null || emailEmpresa == "" || emailEmpresa.equals("")){
            emailEmpresa = null;
        }

        String asunto = ctx.getString(R.string.list_alb_numero) + this.getId() + " " +
                ctx.getString(R.string.de) + " " +
                nombreEmpresa + " " +
                ctx.getString(R.string.para) + " " +
                visita_gcliente.getNombre() + " " +
                ctx.getString(R.string.trabajador) + " " +
                nombreTrabajador;

        return IntentAction.sendIntentWithAttachedAndCCO(ctx,  asunto,
                texto, uriVisita, "application/pdf", emailCliente, emailEmpresa);
    }

    //endregion PDF

    public int calcularDuracionMinutos(){
        int salida = 0;

        if (this.tieneHorarioAcotado()){
            int horaInicioMin = intHourToMin(this.getHoraInicio());
            int horaFinMin = intHourToMin(this.getHoraFin());
            int diffDur = horaFinMin - horaInicioMin;
            // A negative difference means the shift crosses midnight. For example, 22:00 to 02:00
            // gives -1200 + 1440 = 240 minutes.
            if (diffDur < 0)
                diffDur += 24 * 60; // sumar un horario completo
            salida = diffDur;
        }

        return salida;
    }

    /**
     * Crea el formato de hora con el formato HH:MM para una jornada de 24 horas
     * @param hora Hora a modificar
     * @param multiplier Multiplicador, si por ejemplo es 100, en una hora 1023 significa 10:23 (pasada al formato correcto)
     * @return Hora en formato String
     */
    static public String formatHoraToString(int hora, int multiplier){
        String salida;

        // Values outside 0 to 2399 give an empty string. This also covers the -1 and 9999 markers.
        if(hora < 0)
            return "";
        if(hora >= 2400)
            return "";


        int horas = hora / multiplier;
        int min = hora % multiplier;

        // For example, 930 with a multiplier of 100 becomes "09:30".
        salida = String.format(Locale.getDefault(), "%02d:%02d", horas, min);

        return salida;
    }

    /**
     * Transforma una hora-String en una hora-min
     * @param hora String con formato hh:mm
     * @return Hora-min (int) con formato 0-1440
     */
    static public int formatHoraToMin(String hora){
        // Only strings of length 4 or 5 are accepted, such as "9:30" or "09:30". Non-numeric parts
        // make parseInt throw.
        if(hora.length() < 4)
            return -1;
        if(hora.length() > 5)
            return -1;

        int resultado;

        String[] parts = hora.split(":", -1);
        if(parts.length != 2)
            return -1;

        // For example, "10:23" gives 10*60 + 23 = 623.
        resultado = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);

        return resultado;
    }

    /**
     * HHMM to minutes: 1023 becomes 623.
     */
    static public int intHourToMin(int hour){
        int horas = hour / timeBDMultiplier;
        int min = hour % timeBDMultiplier;
        return horas * 60 + min;
    }

    /**
     * The inverse of intHourToMin: 623 becomes 1023. Values of 1440 or more give hours of 24 or
     * above.
     */
    static public int minToIntHour(int min){
        int horas = min / 60;
        int minutes = min % 60;
        return horas * timeBDMultiplier + minutes;
    }
}
