/*
 * Builds a weekly hours report by filling a bundled XLS template with Apache POI and saving it as
 * a new file in the app's working folder. doExcel opens the template, loads the configuration, the
 * company and the notes in the date interval, and then calls generarHojaDetalle and
 * generarHojaHorario in that order. generarHojaDetalle writes one row per note. generarHojaHorario
 * paints ten-minute calendar slots by client and by task, adds up minutes per client and per task
 * on two summary sheets, copies those totals into the calendar legends, and builds chart tables
 * with formulas and named ranges. All steps share the instance's workbook and colour maps. After
 * that, two summary sheets are removed, formulas are evaluated and the file is written. Messages
 * are only stored during generation; the caller shows the last one later with showToast.
 */
package com.dorsatix.controlhoras.reports;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dorsatix.controlhoras.AlbaranesSQLiteHelper;
import com.dorsatix.controlhoras.DAO.AlbaranDAO;
import com.dorsatix.controlhoras.DAO.ClienteDAO;
import com.dorsatix.controlhoras.DAO.ConfiguracionDAO;
import com.dorsatix.controlhoras.DAO.EmpresaDAO;
import com.dorsatix.controlhoras.R;
import com.dorsatix.controlhoras.model.Obj_Albaran;
import com.dorsatix.controlhoras.model.Obj_Cliente;
import com.dorsatix.controlhoras.model.Obj_Configuracion;
import com.dorsatix.controlhoras.model.Obj_Empresa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;

/**
 * Holds the workbook and the client and task maps as instance state across one doExcel run, so an
 * instance is meant to be driven from doExcel and not by calling its helpers on their own.
 */
public class WeeklyReportGeneratorBasic {
    private static final String TAG = "WeeklyReportGeneratorBasic";
    private String extension = "xls"; // Extension final del fichero
    private String assetName = ""; // Nombre del asset en el cual se basa el informe
    /**
     * 1-based column just left of the calendar legend. It starts at 149, which with no columns
     * removed puts the colour at 149, the minutes at 150 and the name at 151, matching the legend
     * headers. generarHojaHorario recomputes it after it trims the hour columns.
     */
    private int mFirstLegendCol = 149;

    // Escritura
    HSSFWorkbook workbook = null;

    // Indice de hoja de resumen
    private static final int SHEET_RESUMEN   = 0;
    /**
     * Sheet positions in the template, read with getSheetAt. Their order matters because doExcel
     * later removes indexes 5 and 3 by position.
     */
    private static final int SHEET_DETALLE   = 1;
    private static final int SHEET_CLIENTE_HORARIO = 2;
    private static final int SHEET_CLIENTE_RESUMEN = 3;
    private static final int SHEET_TAREA_HORARIO = 4;
    private static final int SHEET_TAREA_RESUMEN = 5;

    // Estados y debug
    private String toastTxt;
    private int toastTime;
    /**
     * Only the last stored message survives, and the flag is never reset, so showToast keeps
     * returning true once any message was stored.
     */
    private boolean toastInvoked = false;

    // Hashs para trabajar con los colores dinamicos
    private HashMap<Long, Short> clientMap = new HashMap<>();
    /**
     * Keyed by client id and by task text. The Short values are workbook cell-style indexes, and
     * the Integer values are the 1-based summary-sheet rows holding each total. doExcel never
     * clears them, so rows and colours continue from any earlier run on the same instance.
     */
    private HashMap<Long, Integer> clientRow = new HashMap<>();
    private HashMap<String, Short> tareaMap = new HashMap<>();
    private HashMap<String, Integer> tareaRow = new HashMap<>();

    /**
     * Calendar resolution in minutes. At 10 there are 6 slots per hour and 144 per day, the same
     * 144 the column-trimming loop in generarHojaHorario starts from.
     */
    private static int pasoCalendario = 10;

    // Genera la lista de colores con indice
    private static final ArrayList<HSSFColor> vColor = getIndexedColors();

    /**
     * Set only after the file is written; doExcel resets it to null at the start, so a failed run
     * leaves it null.
     */
    protected Uri dstUri = null;

    // Devuelve la Uri del informe generado (null si no se ha generado)
    public Uri getDstUri() {
        return dstUri;
    }

    // Constructor simple. Fija la extension y el nombre del asset
    public WeeklyReportGeneratorBasic() {
        extension = "xls";
        assetName = "BasicFormat2.xls";
    }

    /**
     * Returns true only when every step ran and the file was saved. An early return leaves dstUri
     * null and stores an error message for showToast. Any exception thrown by the sheet builders
     * or by the save is caught here, turned into the generic generation error, and also gives
     * false.
     */
    public boolean doExcel(Context ctx, Calendar fechaInicio, Calendar fechaFin) {
        // Inicializa el destino
        dstUri = null;
        // Abre el asset
        InputStream assetIS;
        try {
            // Abre el asset
            assetIS = ctx.getAssets().open(assetName);
        } catch (IOException e) {
            makeToast(ctx, R.string.t_report_error_no_model, Toast.LENGTH_SHORT);
            Log.e("WeeklyReportGenerator", "Error al acceder al asset: " + e.getMessage());
            return false;
        }
        makeToast(ctx, R.string.t_report_on_progress, Toast.LENGTH_SHORT);
        // Obtiene la carpeta de trabajo
        String workingFolder = AlbaranesSQLiteHelper.getFullWorkingFolder(ctx) + File.separator;
        // Genera el informe en el fichero
        try{
            Obj_Configuracion cfg;
            Log.w("doExcel", "Preparando fechas y DAOs");
            // Accede a la base de datos
            AlbaranDAO albaranDAO = new AlbaranDAO(ctx);
            Log.w("doExcel", "Cargando configuracion..");
            // Obtiene la configuracion
            cfg = ConfiguracionDAO.getConfiguracion(ctx);
            if (cfg == null) {
                Log.e("doExcel", "Error!! Debe configurar antes el sistema!!");
                makeToast(ctx, R.string.t_report_error_no_conf, Toast.LENGTH_SHORT);
                return false;
            }else{
                Log.w("doExcel", "Cargando empresa..");
                Obj_Empresa empresa = EmpresaDAO.getEmpresa(ctx);
                if (empresa == null) {
                    Log.e("doExcel", "Error!! Debe configurar antes el sistema!!");
                    makeToast(ctx, R.string.t_report_error_no_emp, Toast.LENGTH_SHORT);
                    return false;
                }
                // Construye el nombre del fichero de destino (temporal)
                Log.w("doExcel", "Decidiendo nombre del fichero destino..");
                // The timestamp in milliseconds keeps successive reports apart, for example
                // rep_1700000000000.xls.
                String dstFile    = "rep_"+Long.toString(Calendar.getInstance().getTimeInMillis())+"."+extension;
                // Abre el origen
                Log.w("doExcel", "Abriendo origen..");
                openSourceModel(assetIS);
                Log.w("doExcel", "Leyendo datos del intervalo..");
                // Obtiene los albaranes
                ArrayList<Obj_Albaran> vAlbaranes = albaranDAO.consultaIntervalo(fechaInicio, fechaFin);
                Log.w("doExcel", "- Leidos: " + vAlbaranes.size());
                // Hoja de detalle
                if (!generarHojaDetalle(ctx, fechaInicio, fechaFin, vAlbaranes, empresa, dstFile)){
                    return false;
                }
                // Hoja de calendario
                if (!generarHojaHorario(ctx, vAlbaranes, empresa, dstFile)){
                    return false;
                }

                Log.w("doExcel", "- Elimina hojas sobrantes (de atras hacia delante)...");
                // Index 5 is removed before index 3 so that the first removal does not shift the
                // position of the second sheet. The summary data on both sheets has already been
                // copied into the calendar legends and the chart tables before this point.
                HSSFSheet tmpDstSheet = openDstAndSetActiveSheet(SHEET_TAREA_RESUMEN);
                if (tmpDstSheet != null){
                    int tmpSheetIndex = workbook.getSheetIndex(tmpDstSheet);
                    workbook.removeSheetAt(tmpSheetIndex);
                }
                tmpDstSheet = openDstAndSetActiveSheet(SHEET_CLIENTE_RESUMEN);
                if (tmpDstSheet != null) {
                    int tmpSheetIndex = workbook.getSheetIndex(tmpDstSheet);
                    workbook.removeSheetAt(tmpSheetIndex);
                }
                // Guarda los cambios y cierra
                Log.e("doExcel", "Guarda cambios en destino ("+workingFolder+dstFile+")");
                // Only a successful write sets dstUri; an exception here skips it and goes to the
                // catch below.
                dstUri = saveAndClose(workingFolder+dstFile);
            }
        }catch(Exception e){
            // Exceptions from the DAOs, from template opening or from POI all end here.
            makeToast(ctx, R.string.t_report_error_on_generation, Toast.LENGTH_SHORT);
            Log.e("doExcel", "ERROR!!! "+e.getMessage());
            return false;
        }
        Log.w("doExcel", "Completado!!! Cierro");
        makeToast(ctx, R.string.t_report_ok, Toast.LENGTH_SHORT);
        return true;
    }

    /**
     * Writes the translated labels, the worker and date header, and then one row per note from
     * 1-based row 9 down. The first failing line stops the sheet and makes doExcel return false
     * without saving. fechaInicio and fechaFin are only written into the header; the data list was
     * already filtered by doExcel.
     */
    private boolean generarHojaDetalle(Context ctx, Calendar fechaInicio, Calendar fechaFin,
                                       ArrayList<Obj_Albaran> vAlbaranes,
                                       Obj_Empresa empresa, String dstFile) throws Exception{
        Log.w("doExcel", "Accediendo a la hoja (0)..");
        HSSFSheet hoja = openDstAndSetActiveSheet(SHEET_DETALLE);
        Log.w("doExcel", "Traduciendo etiquetas..");
        // Column and row are 1-based here because getCell subtracts one from each. This writes
        // column D, row 2, and the column headers sit on row 8.
        writeOnCell(hoja,4,2,ctx.getString(R.string.Informe));
        writeOnCell(hoja,1,4,ctx.getString(R.string.Fecha_inicio_));
        writeOnCell(hoja,1,6,ctx.getString(R.string.Fecha_fin_));
        writeOnCell(hoja,2,8,ctx.getString(R.string.Codigo));
        writeOnCell(hoja,3,8,ctx.getString(R.string.Cliente));
        writeOnCell(hoja,4,8,ctx.getString(R.string.Fecha));
        writeOnCell(hoja,5,8,ctx.getString(R.string.H_Inicio));
        writeOnCell(hoja,6,8,ctx.getString(R.string.H_Fin));
        writeOnCell(hoja,7,8,ctx.getString(R.string.Duracion));
        writeOnCell(hoja,8,8,ctx.getString(R.string.Tarea));
        writeOnCell(hoja,9,8,ctx.getString(R.string.Firmado));
        writeOnCell(hoja,10,8,ctx.getString(R.string.Observaciones));
        Log.w("doExcel", "Escribiendo cabecera..");
        // Transcribe la configuración
        if (!transcribirDatosDeConfiguracion(hoja, empresa.getTrabajador(), fechaInicio, fechaFin)){
            makeToast(ctx, R.string.t_report_error_on_conf_data,Toast.LENGTH_LONG);
            Log.e("doExcel", "ERROR!!! "+ctx.getString(R.string.t_report_error_on_conf_data));
            return false;
        }
        // Incluye todos los datos empezando por la fila 9
        Iterator<Obj_Albaran> aIt = vAlbaranes.iterator();
        // With three notes, rows 9, 10 and 11 are filled; the log's bracketed number counts lines
        // from 1.
        int row = 9;

        while(aIt.hasNext()){
            Obj_Albaran alb = aIt.next();
            Log.w("doExcel", "Rellenando fila: "+row+"["+(row-8)+"]");
            if (!transcribirDatosDeLinea(hoja, row, alb, ctx)){
                makeToast(ctx, R.string.t_report_error_on_line_data, Toast.LENGTH_LONG);
                Log.e("doExcel", "ERROR!!! "+ctx.getString(R.string.t_report_error_on_line_data));
                return false;
            }
            row++;
        }
        return true;
    }

    /**
     * Works on five sheets at once: the overview sheet that receives the chart tables, the client
     * calendar and client summary, and the task calendar and task summary. The calendars get one
     * row per date and coloured slot cells. Unused rows and hour columns are then trimmed, and the
     * per-client and per-task totals are copied into the legends and the chart tables.
     */
    private boolean generarHojaHorario(Context ctx, ArrayList<Obj_Albaran> vAlbaranes,
                                       Obj_Empresa empresa, String dstFile) throws Exception{
        // Hoja de calendario (la tercera hoja) y los dos resumenes
        // Rellena la grilla
        Log.w("doExcel", "Calendario: ");
        Log.w("doExcel", "- Accediendo a la hojas..");
        // Rellena la sheet (calendario y resumenes)
        HSSFSheet hojaCal_Res = openDstAndSetActiveSheet(SHEET_RESUMEN);
        HSSFSheet hojaCal_Cli = openDstAndSetActiveSheet(SHEET_CLIENTE_HORARIO);
        // Incremented before the first date is written, so the first date lands on 1-based row 4,
        // under the header on row 3.
        int row = 3; // Porque la primera fila es del 1
        HSSFSheet hojaRes_Cli = openDstAndSetActiveSheet(SHEET_CLIENTE_RESUMEN);
        HSSFSheet hojaCal_Tar = openDstAndSetActiveSheet(SHEET_TAREA_HORARIO);
        HSSFSheet hojaRes_Tar = openDstAndSetActiveSheet(SHEET_TAREA_RESUMEN);
        Log.w("doExcel", "Traduciendo etiquetas..");
        writeOnCell(hojaCal_Cli,2,3,ctx.getString(R.string.Fecha));
        writeOnCell(hojaCal_Tar,2,3,ctx.getString(R.string.Fecha));
        writeOnCell(hojaRes_Cli,2,2,ctx.getString(R.string.Dedicacion_min));
        writeOnCell(hojaRes_Cli,3,2,ctx.getString(R.string.Cliente));
        writeOnCell(hojaRes_Cli,4,2,ctx.getString(R.string.Color));
        writeOnCell(hojaRes_Tar,2,2,ctx.getString(R.string.Dedicacion_min));
        writeOnCell(hojaRes_Tar,3,2,ctx.getString(R.string.Tarea));
        writeOnCell(hojaRes_Tar,4,2,ctx.getString(R.string.Color));
        // With no columns trimmed, the legend headers sit at 1-based columns 150 and 151, to the
        // right of the 144 slot columns 4 to 147.
        writeOnCell(hojaCal_Cli,150,3,ctx.getString(R.string.Dedicacion_min));
        writeOnCell(hojaCal_Cli,151,3,ctx.getString(R.string.Cliente));
        writeOnCell(hojaCal_Tar,150,3,ctx.getString(R.string.Dedicacion_min));
        writeOnCell(hojaCal_Tar,151,3,ctx.getString(R.string.Tarea));
        // A marker no real date equals, so the first note always opens a new row.
        String lastFecha = "[SIN_DATOS]";
        // Obtiene los limites
        int minTime = 999999;
        int maxTime = -99999;
        // Un iterador
        Iterator<Obj_Albaran> aIt = vAlbaranes.iterator();
        while(aIt.hasNext()) {
            Obj_Albaran alb = aIt.next();
            // Cada fecha nueva ocupa una fila nueva
            Log.w("doExcel", "- Siguiente entrada");
            // Only a change against the previous entry opens a row, so notes sharing a date share
            // a row only when they come one after another in the list.
            if (!alb.getFecha().equals(lastFecha)){
                row++;
                lastFecha = alb.getFecha();
                Log.w("doExcel", "+ Rellenando fila: "+row+"["+(row-2)+"]");
            }
            // Escribe la informacion en el rango correcto
            Log.w("doExcel", "- Transcribe entrada en calendario");
            if (alb.tieneHoraInicio()&&(alb.getHoraInicio()<minTime)) minTime=alb.getHoraInicio();
            if (alb.tieneHoraFin()&&(alb.getHoraFin()>maxTime)) maxTime=alb.getHoraFin();
            if (!transcribirDatosEnCalendario(hojaCal_Cli, hojaRes_Cli, hojaCal_Tar, hojaRes_Tar, row, alb, ctx)){
                makeToast(ctx, R.string.t_report_error_on_line_data, Toast.LENGTH_LONG);
                Log.e("doExcel", "ERROR!!! "+ctx.getString(R.string.t_report_error_on_line_data));
                return false;
            }
        }
        // Elimina las filas que no se hayan utilizado (siguientes a row)
        for (int del=34;del>=row;--del){
            // Always removes 0-based index row, the first row after the last used date, and
            // repeats 35 - row times. With 7 dates row is 10, so 25 rows go; when row is above 34
            // the loop does not run.
            removeRow(hojaCal_Cli, row);
            removeRow(hojaCal_Tar, row);
        }
        // With no start or no end hour in the interval (the limits keep their markers), or with a
        // note past midnight, the calendar keeps the whole day.
        if (minTime > maxTime){
            minTime = 0;
            maxTime = 2400;
        }
        // Elimina columnas desde la derecha (divide a la hora)
        int lastHor = Obj_Albaran.intHourToMin(maxTime);
        // Rounds the latest end up to a whole hour. An end that converts to 1040 minutes gives
        // (1040 + 59) / 60 = 18, so columns through 18:00 stay.
        lastHor = ((lastHor + 59) / 60);
        Log.e("Delete", "End: Desde 148 mientras > "+(4+convToRealColumn(lastHor)));
        // deleteColumn takes a 0-based index, and slot s sits at 0-based column 3 + s, so 2 + del
        // is slot del - 1. With lastHor 18 this removes slots 143 down to 108, one by one from the
        // right so each index still points at the original column. This runs before the left trim
        // because removing left columns first would shift these indexes.
        for (int del=144;del>convToRealColumn(lastHor);--del){
            deleteColumn(hojaCal_Cli, 2+del);
            deleteColumn(hojaCal_Tar, 2+del);
        }
        // Elimina columnas desde la izquierda (divide a la hora)
        int firHor = Obj_Albaran.intHourToMin(minTime);
        // Rounds the earliest start down to a whole hour: 510 minutes gives 8, so the calendar
        // starts at 08:00.
        firHor /= 60;
        Log.e("Delete", "Begin: Desde "+(4+convToRealColumn(firHor))+" mientras > 4");
        // With firHor 8 this removes slots 47 down to 0, the first 48 columns of the day. The
        // right side was already trimmed, so these indexes are still the original ones.
        for (int del=convToRealColumn(firHor);del>0;--del){
            deleteColumn(hojaCal_Cli, 2+del);
            deleteColumn(hojaCal_Tar, 2+del);
        }
        // Recomputed from the hours kept. From 8 to 18, 10 hours are 60 slots, giving 64, so the
        // legend colour, minutes and name fall in columns 65, 66 and 67. That matches 150 minus
        // the 84 columns removed.
        mFirstLegendCol=convToRealColumn(lastHor-firHor)+4;
        // Copia las estadisticas (cliente) hoja derecha
        if (!copiarEstadisticas(hojaRes_Cli, hojaCal_Cli,2,3,mFirstLegendCol+1,4, clientMap.size(), ctx)
                // Copia las estadisticas (tarea) hoja derecha
                || !copiarEstadisticas(hojaRes_Tar, hojaCal_Tar,2,3,mFirstLegendCol+1,4, tareaMap.size(), ctx)){
            // Reached when either copy fails. Because of the short-circuit, the task copy is
            // skipped when the client copy has already failed.
            makeToast(ctx, R.string.t_report_error_on_generation, Toast.LENGTH_LONG);
            return false;
        }
        // Genera el grafico (cliente)
        if (!generarGraficaDeHoras(hojaRes_Cli, hojaCal_Res, 1, "C", "CLIENTE_LISTA", "CLIENTE_DURACION", R.string.Cliente, clientMap.size(), ctx)
                // Genera el grafico (tarea)
                || !generarGraficaDeHoras(hojaRes_Tar, hojaCal_Res, 6, "H", "TAREA_LISTA", "TAREA_DURACION", R.string.Tarea, tareaMap.size(), ctx)){
            // The client table goes to column A (its minutes in C) and the task table to column F
            // (its minutes in H). The letter passed in names the minutes column used by the
            // formulas.
            makeToast(ctx, R.string.t_report_error_on_generation, Toast.LENGTH_LONG);
            return false;
        }
        // Añade los colores
        for(int i=0;i<vColor.size();i++) {
            // Each of the 38 palette colours gets its index, name, hex string and a painted sample
            // on rows 3 to 40 of the client summary sheet. createNewCellStyle(i) adds one more
            // workbook style per colour.
            HSSFColor color = vColor.get(i);
            writeOnCell(hojaRes_Cli, 6, 3 + i, color.getIndex());
            writeOnCell(hojaRes_Cli, 7, 3 + i, color.toString());
            writeOnCell(hojaRes_Cli, 8, 3 + i, color.getHexString());
            paintOnCell(hojaRes_Cli, 9, 3 + i, createNewCellStyle(i));
        }
        return true;
    }

    /**
     * Gives the number of calendar slots before a whole hour: hour 18 gives 18 * 6 = 108.
     */
    private int convToRealColumn(int hour){
        return(hour * (60/pasoCalendario));
    }

    /**
     * rowIndex is 0-based. A row above the last is overwritten by shifting every later row up one.
     * The last row is removed directly, and an index past the last row does nothing.
     */
    private static void removeRow(HSSFSheet sheet, int rowIndex) {
        int lastRowNum=sheet.getLastRowNum();
        if(rowIndex>=0&&rowIndex<lastRowNum)sheet.shiftRows(rowIndex+1,lastRowNum,-1);//Shifts rows below rowIndex in the sheet 1 cell up
        if(rowIndex==lastRowNum){
            HSSFRow removingRow=sheet.getRow(rowIndex);
            if(removingRow!=null)sheet.removeRow(removingRow);
        }
    }

    /**
     * columnToDelete is 0-based. In each row, each cell to its right is recreated one column to
     * the left with its value and style, and the rightmost cell is removed. getLastCellNum is one
     * past the last cell, so the loop's final step only removes that cell. Rows ending before the
     * column are skipped, and the widths are then shifted left to match.
     */
    private static void deleteColumn(HSSFSheet sheet, int columnToDelete){
        int maxColumn = 0;
        for ( int r=0; r < sheet.getLastRowNum()+1; r++ ){
            Row row = sheet.getRow( r );
            // if no row exists here; then nothing to do; next!
            if ( row == null ) continue;
            int lastColumn = row.getLastCellNum();
            if (lastColumn>maxColumn) maxColumn=lastColumn;
            if (lastColumn < columnToDelete) continue;
            for (int x=columnToDelete+1; x<lastColumn+1; x++){
                Cell oldCell  = row.getCell(x-1);
                if ( oldCell != null ) row.removeCell( oldCell );
                Cell nextCell = row.getCell( x );
                if ( nextCell != null ){
                    Cell newCell  = row.createCell( x-1, nextCell.getCellType() );
                    cloneCell(newCell, nextCell);
                }
            }
        }
        // maxColumn is the largest getLastCellNum over all rows, so widths are moved up to that
        // point.
        for(int c=columnToDelete;c<maxColumn;c++){
            sheet.setColumnWidth(c,sheet.getColumnWidth(c+1));
        }
    }

    /**
     * Copies the comment and the style, then the value according to the new cell's type, which the
     * caller set from the source cell. Blank cells carry only their style.
     */
    private static void cloneCell(Cell cNew, Cell cOld) {
        cNew.setCellComment(cOld.getCellComment());
        cNew.setCellStyle(cOld.getCellStyle());
        switch(cNew.getCellType()) {
            case Cell.CELL_TYPE_BOOLEAN: {
                cNew.setCellValue(cOld.getBooleanCellValue());
                break;
            }
            case Cell.CELL_TYPE_NUMERIC: {
                cNew.setCellValue(cOld.getNumericCellValue());
                break;
            }
            case Cell.CELL_TYPE_STRING: {
                cNew.setCellValue(cOld.getStringCellValue());
                break;
            }
            case Cell.CELL_TYPE_ERROR: {
                cNew.setCellValue(cOld.getErrorCellValue());
                break;
            }
            case Cell.CELL_TYPE_FORMULA: {
                // The formula text is copied as it stands.
                cNew.setCellFormula(cOld.getCellFormula());
                break;
            }
        }
    }

    /**
     * The account text goes to B2 and the formatted dates to C4 and C6. Any exception is printed
     * and turned into false so the caller can store a message.
     */
    protected boolean transcribirDatosDeConfiguracion(HSSFSheet hoja, String cuenta, Calendar fInicio, Calendar fFin){
        try{
            writeOnCell(hoja, 2, 2, cuenta);
            writeOnCell(hoja, 3, 4, Obj_Configuracion.DateToIU(fInicio.getTime()));
            writeOnCell(hoja, 3, 6, Obj_Configuracion.DateToIU(fFin.getTime()));
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    // Transcribe las lineas de albarán con formato de fila
    protected boolean transcribirDatosDeLinea(HSSFSheet hoja, int row, Obj_Albaran alb, Context ctx){
        // The client lookup runs once per line. A client id the DAO cannot resolve leads to an
        // exception at getNombre, which turns into false.
        ClienteDAO clientDAO = new ClienteDAO(ctx);
        try{
            Obj_Cliente cli = clientDAO.getById(alb.getIdCliente());
            writeOnCell(hoja, 2,  row, alb.getId());
            writeOnCell(hoja, 3,  row, cli.getNombre());
            writeOnCell(hoja, 4,  row, alb.getFechaWithFormat());
            writeOnCell(hoja, 5,  row, alb.formatHoraInicio());
            writeOnCell(hoja, 6,  row, alb.formatHoraFin());
            // Zero or negative durations, such as a note without both hours, leave the cell as an
            // empty string.
            writeOnCell(hoja, 7,  row, (alb.calcularDuracionMinutos()>0) ? ""+alb.calcularDuracionMinutos() : "");
            writeOnCell(hoja, 8,  row, alb.getActuacion());
            // Only the value 1 counts as signed; any other value writes NO.
            writeOnCell(hoja, 9,  row, (alb.getEsFirmado()==1) ? "YES":"NO");
            writeOnCell(hoja, 10, row, alb.getObservaciones());
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies rows rows of a summary sheet into a calendar legend. Per row it takes the minutes
     * from col_cant_Ori and the name from the next column into col_cant_Des + 1 and + 2, and gives
     * col_cant_Des the colour style from col_cant_Ori + 2. The summary starts at row 3 and the
     * legend at row 4, next to the first date row.
     */
    protected boolean copiarEstadisticas(HSSFSheet hojaOrigen,
                                         HSSFSheet hojaDestino,
                                         int col_cant_Ori,
                                         int row_Ori,
                                         int col_cant_Des,
                                         int row_Des,
                                         int rows,
                                         Context ctx)
    {
        try {
            Log.w("doExcel", "  - Copia de datos estadisticos...");
            double datoD;
            String daNom;
            // Proceso de copia
            for (int i = 0; i < rows; i++) {
                // Copia la informacion
                CellReference crOri = new CellReference(row_Ori + i, col_cant_Ori + 1, true, true);
                // The two references are built only for the log line below.
                CellReference crDes = new CellReference(row_Des + i, col_cant_Des + 2, true, true);
                Log.e(TAG, "Copy nombre from " + hojaOrigen.getSheetName() + "!" + crOri.formatAsString() + " to " +
                        hojaDestino.getSheetName() + "!" + crDes.formatAsString() + " [" + (col_cant_Des + 2) + "]");
                datoD = readNumericCell(hojaOrigen, col_cant_Ori + 0, row_Ori + i);
                Log.e(TAG, " - Cantidad: " + datoD);
                daNom = readStringCell(hojaOrigen, col_cant_Ori + 1, row_Ori + i);
                Log.e(TAG, " - Nombre: " + daNom);
                writeOnCell(hojaDestino, col_cant_Des + 1, row_Des + i, datoD);
                writeOnCell(hojaDestino, col_cant_Des + 2, row_Des + i, daNom);
                // Copying the style object carries the fill colour, so the legend swatch matches
                // the calendar cells.
                getCell(hojaDestino, col_cant_Des + 0, row_Des + i).setCellStyle(getCell(hojaOrigen, col_cant_Ori + 2, row_Ori + i).getCellStyle());
            }
            Log.w("doExcel", "  - Copia de datos estadisticos (OK)");
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a chart table on the destination sheet. Headers go on 1-based row 34, and there is
     * one row per summary entry from row 35, with name, a day-fraction duration, minutes and a
     * share of the total. The two workbook names are then pointed at the new rows. Every failure,
     * including a name the template does not define, is printed and returns false.
     */
    protected boolean generarGraficaDeHoras(HSSFSheet hojaOrigen,
                                            HSSFSheet hojaDestino,
                                            int col_Fuente,
                                            String col_S_Fuente,
                                            String rangoListName,
                                            String rangoDurationName,
                                            int idLiteral_Col_Fuente,
                                            int numeroLineas,
                                            Context ctx)
    {
        try{
            Log.w("doExcel", "  - Copia de datos de cliente...");
            // The header row is fixed; the data rows follow directly below it.
            final int firstRow = 34;
            writeOnCell(hojaDestino, col_Fuente, firstRow, ctx.getString(idLiteral_Col_Fuente));
            int col_Duracion = col_Fuente + 1;
            writeOnCell(hojaDestino, col_Duracion, firstRow, ctx.getString(R.string.Duracion));
            int col_Minutos = col_Fuente + 2;
            writeOnCell(hojaDestino, col_Minutos, firstRow, ctx.getString(R.string.Dedicacion_min));
            int col_Porc = col_Fuente + 3;
            writeOnCell(hojaDestino, col_Porc, firstRow, ctx.getString(R.string.Dedicacion_porc));
            // Ahora los valores y las formulas
            CellStyle ccsPorc = null;
            Cell durCellRef = null;
            for (int j=0;j<numeroLineas;j++) {
                // El origen
                int rowOrigen = 3+j;
                String val_S = readStringCell(hojaOrigen, 3, rowOrigen);
                double numero = readNumericCell(hojaOrigen, 2, rowOrigen);
                int rowDestino = firstRow+1+j;
                writeOnCell(hojaDestino, col_Fuente, rowDestino, val_S);
                writeOnCell(hojaDestino, col_Minutos, rowDestino, numero);
                // The share divides this row's minutes by the sum of the named minutes range. With
                // 90 and 270 minutes over two rows, the first shows 0.25.
                writeFormulaOnCell(hojaDestino, col_Porc, rowDestino, col_S_Fuente + rowDestino + "/sum(" + rangoDurationName + ")");
                // The first share cell keeps the template style, and a clone of that style is made
                // once and applied to every later row.
                if (j == 0) {
                    // Clona el estilo de la primera celda de porcentaje
                    Cell firstPorcCell = getCell(hojaDestino, col_Porc, rowDestino);
                    ccsPorc = hojaDestino.getWorkbook().createCellStyle();
                    ccsPorc.cloneStyleFrom(firstPorcCell.getCellStyle());
                } else {
                    // Aplica el estilo clonado
                    getCell(hojaDestino, col_Porc, rowDestino).setCellStyle(ccsPorc);
                }
                if (durCellRef == null) {
                    // Dividing minutes by 1440 gives a fraction of a day: 90 minutes becomes
                    // 0.0625, which shows as 1:30 under a time format. Later rows reuse the first
                    // duration cell's style.
                    writeFormulaOnCell(hojaDestino, col_Duracion, rowDestino, col_S_Fuente + rowDestino + "/(24*60)");
                    durCellRef = getCell(hojaDestino, col_Duracion, rowDestino);
                } else {
                    writeFormulaOnCell(hojaDestino, col_Duracion, rowDestino, col_S_Fuente + rowDestino + "/(24*60)");
                    // Copia el estilo de la primera celda de duracion
                    getCell(hojaDestino, col_Duracion, rowDestino).setCellStyle(durCellRef.getCellStyle());
                }
            }
            // Redefinición de los nombres
            if (durCellRef != null) {
                // Only runs when there was at least one line. With no lines the names keep
                // whatever range the template gave them.
                Cell crCliF = getCell(hojaDestino, col_Fuente, firstRow + 1);
                int lastRow = firstRow + 1 + numeroLineas - 1;
                setRangeByName(hojaDestino, rangoListName, crCliF, getCell(hojaDestino, col_Fuente, lastRow), ctx);
                setRangeByName(hojaDestino, rangoDurationName, getCell(hojaDestino, col_Minutos, firstRow + 1), getCell(hojaDestino, col_Minutos, lastRow), ctx);
            }
            Log.w("doExcel", "  - Copia de datos de cliente (OK)");
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds an absolute reference such as Sheet!$C$35:$C$40 and makes the existing workbook name
     * point to it. getName returns null for an unknown name, which throws here.
     */
    private void setRangeByName(HSSFSheet sh, String name, Cell from, Cell to, Context ctx){
        // Redefinición de los nombres
        CellReference crCliF = new CellReference(from.getRowIndex(), from.getColumnIndex(), true, true);
        CellReference crCliT = new CellReference(to.getRowIndex(), to.getColumnIndex(), true, true);
        workbook.getName(name).setRefersToFormula(sh.getSheetName()+"!"+crCliF.formatAsString()+":"+crCliT.formatAsString());
    }

    /**
     * Every note adds its minutes to the client and task summaries and writes its date. Slot cells
     * are painted only when the note has both a start and an end hour.
     */
    protected boolean transcribirDatosEnCalendario(HSSFSheet hojaCal_Cli,
                                                   HSSFSheet hojaRes_Cli,
                                                   HSSFSheet hojaCal_Tar,
                                                   HSSFSheet hojaRes_Tar,
                                                   int row,
                                                   Obj_Albaran alb,
                                                   Context ctx){
        ClienteDAO clientDAO = new ClienteDAO(ctx);
        try{
            Log.w("doExcel", "  - Carga la asociacion del cliente");
            // Obtiene los datos del cliente
            Obj_Cliente cli = clientDAO.getById(alb.getIdCliente());
            CellStyle cstyle2Use;
            // These lookups also create or update the summary rows, so they must run before the
            // hour check to count notes without times.
            cstyle2Use = getStyle4Cliente(hojaRes_Cli, cli, alb);
            CellStyle cst2Tarea;
            Log.w("doExcel", "  - Carga la asociacion de la tarea");
            cst2Tarea = getStyle4Tarea(hojaRes_Tar, alb);
            // Escribe las fechas
            Log.w("doExcel", "  - Escribe las fechas");
            writeOnCell(hojaCal_Cli, 2, row, alb.getFechaWithFormat());
            writeOnCell(hojaCal_Tar, 2, row, alb.getFechaWithFormat());
            // Muestra la entrada en el calendario
            Log.w("doExcel", "  - Muestra la entrada en el calendario (sólo si tiene hora de inicio y fin)");
            if (alb.tieneHoraInicio() && alb.tieneHoraFin()){
                int beginTime = Obj_Albaran.intHourToMin(alb.getHoraInicio());
                int endTime = Obj_Albaran.intHourToMin(alb.getHoraFin());
                // The start rounds down to its slot and the loop stops before the end. Going from
                // 485 to 510 minutes gives i = 480, 490 and 500, which paints slots 48 to 50 in
                // columns 52 to 54. An end at or before the start paints nothing.
                for (int i=(beginTime/pasoCalendario)*pasoCalendario;i<endTime;i+=pasoCalendario){
                    paintOnCell(hojaCal_Cli, 4+(i/pasoCalendario), row, cstyle2Use);
                    paintOnCell(hojaCal_Tar, 4+(i/pasoCalendario), row, cst2Tarea);
                }
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    protected void openSourceModel(InputStream assetIS) throws Exception {
        // Replaces the shared workbook that every later sheet call reads; it has to run before
        // openDstAndSetActiveSheet.
        workbook = new HSSFWorkbook(assetIS);
    }

    protected HSSFSheet openDstAndSetActiveSheet(int sheetIndex) throws Exception {
        // Throws when the index is beyond the workbook's sheets.
        return workbook.getSheetAt(sheetIndex);
    }

    protected Uri saveAndClose(String destTmp) throws Exception {
        // Cached formula results are computed before writing, and the forced recalculation makes
        // the spreadsheet program recompute them again on open.
        HSSFFormulaEvaluator.evaluateAllFormulaCells(workbook);
        workbook.setForceFormulaRecalculation(true);
        File file = new File(destTmp);
        File folder = file.getParentFile();
        // Creates any missing folders of the working path before opening the stream.
        if (!folder.exists()) folder.mkdirs();
        FileOutputStream fos = new FileOutputStream(file);
        workbook.write(fos);
        fos.close();
        return Uri.fromFile(file);
    }

    // Si no existe lo crea
    protected Cell getCell(HSSFSheet hojaProtagonista, int col,int row) throws Exception {
        // Takes a 1-based column and row and creates the row or cell when missing, so every writer
        // and reader below can be called on empty positions.
        Row cRow = hojaProtagonista.getRow(row-1);
        if (cRow == null) cRow=hojaProtagonista.createRow(row-1);
        Cell cCell = cRow.getCell(col-1);
        if (cCell == null) cCell=cRow.createCell(col-1);
        return cCell;
    }

    protected boolean writeFormulaOnCell(HSSFSheet hojaProtagonista, int col, int row, String text) throws Exception {
        // The text is a formula without a leading equals sign, as POI's setCellFormula expects.
        getCell(hojaProtagonista,col,row).setCellFormula(text);
        return true;
    }

    protected boolean writeOnCell(HSSFSheet hojaProtagonista, int col, int row, String text) throws Exception {
        // Each overload stores its own cell type: text, or a number for the int and double
        // versions.
        getCell(hojaProtagonista,col,row).setCellValue(text);
        return true;
    }
    protected boolean writeOnCell(HSSFSheet hojaProtagonista, int col, int row, int valor) throws Exception {
        getCell(hojaProtagonista,col,row).setCellValue(valor);
        return true;
    }
    protected boolean writeOnCell(HSSFSheet hojaProtagonista, int col, int row, double valor) throws Exception {
        getCell(hojaProtagonista,col,row).setCellValue(valor);
        return true;
    }

    // Si no existe lo crea
    protected String readStringCell(HSSFSheet hojaProtagonista, int col, int row) throws Exception {
        // On a missing position this creates a blank cell, whose string value POI reads as empty.
        return getCell(hojaProtagonista,col,row).getStringCellValue();
    }

    // Si no existe lo crea
    protected double readNumericCell(HSSFSheet hojaProtagonista, int col, int row) throws Exception {
        // A blank or just-created cell reads as 0, which is what the summary accumulators start
        // from.
        return getCell(hojaProtagonista,col,row).getNumericCellValue();
    }

    protected boolean paintOnCell(HSSFSheet hojaProtagonista, int col, int row,CellStyle cs2Use) throws Exception {
        // Replaces the whole style, so any template formatting on that cell is lost.
        getCell(hojaProtagonista, col, row).setCellStyle(cs2Use);
        return true;
    }

    /**
     * The first note of a client creates a style coloured by the number of clients already seen,
     * stores its index, and writes a summary row at clientMap.size() + 2: the first client goes to
     * row 3, the second to row 4. Later notes add their minutes to that row and get the stored
     * style back by index.
     */
    private CellStyle getStyle4Cliente(HSSFSheet hojaProtagonista, Obj_Cliente cli, Obj_Albaran alb) throws Exception {
        Short estiloColor = clientMap.get(cli.getId());
        CellStyle cellStyle;
        if (estiloColor == null) {
            cellStyle = createNewCellStyle(clientMap.size());
            // Crea una entrada en el mapa
            clientMap.put(cli.getId(), cellStyle.getIndex());
            clientRow.put(cli.getId(), (clientMap.size() + 2));
            writeCliente(hojaProtagonista, cli, alb, cellStyle, clientMap.size() + 2, true);
            return cellStyle;
        }else{
            // Suma al duracion
            writeCliente(hojaProtagonista, cli, alb, null, clientRow.get(cli.getId()), false);
            return workbook.getCellStyleAt(estiloColor);
        }
    }

    private void writeCliente(HSSFSheet hojaProtagonista, Obj_Cliente cli, Obj_Albaran alb, CellStyle st, int row, boolean mustSet) throws Exception{
        if (mustSet){
            writeOnCell(hojaProtagonista, 2, row, alb.calcularDuracionMinutos());                // duracion
            writeOnCell(hojaProtagonista, 3, row, cli.getNombre());                              // nombre
            paintOnCell(hojaProtagonista, 4, row, st);    // color
        }else{
            // Get duracion
            Cell refCell = getCell(hojaProtagonista, 2, row);
            // Reads the current total and adds this note's minutes: 60 plus 45 leaves 105.
            refCell.setCellValue(refCell.getNumericCellValue()+alb.calcularDuracionMinutos());
        }
    }

    private CellStyle getStyle4Tarea(HSSFSheet hojaProtagonista, Obj_Albaran alb) throws Exception {
        // Tasks are told apart by their exact text, so a difference in spelling or case opens a
        // separate row and colour.
        Short estiloColor = tareaMap.get(alb.getActuacion());
        CellStyle cellStyle;
        if (estiloColor == null) {
            cellStyle = createNewCellStyle(tareaMap.size());
            tareaMap.put(alb.getActuacion(), cellStyle.getIndex());
            tareaRow.put(alb.getActuacion(), (tareaMap.size() + 2));
            // Same row rule as clients: row 3 for the first distinct task.
            writeTarea(hojaProtagonista, alb, cellStyle, tareaMap.size() + 2, true);
            return cellStyle;
        }else{
            // Suma al duracion
            writeTarea(hojaProtagonista, alb, null, tareaRow.get(alb.getActuacion()), false);
            return workbook.getCellStyleAt(estiloColor);
        }
    }

    /**
     * The same layout as writeCliente, except the name column holds the task text.
     */
    private void writeTarea(HSSFSheet hojaProtagonista, Obj_Albaran alb, CellStyle st,int row, boolean isInsert) throws Exception{
        if (isInsert) {
            writeOnCell(hojaProtagonista, 2, row, alb.calcularDuracionMinutos());                // duracion
            writeOnCell(hojaProtagonista, 3, row, alb.getActuacion());                           // nombre
            paintOnCell(hojaProtagonista, 4, row, st);    // color
        }else{
            // Get duracion
            Cell refCell = getCell(hojaProtagonista, 2, row);
            refCell.setCellValue(refCell.getNumericCellValue()+alb.calcularDuracionMinutos());
        }
    }

    /**
     * Each call adds a new workbook style with a solid fill. The colour cycles through the
     * palette, so index 38 reuses the first colour.
     */
    private CellStyle createNewCellStyle(int idx) {
        HSSFCellStyle cs = workbook.createCellStyle();//Create new style
        // With 38 palette entries, client number 39 (idx 38) wraps to index 0.
        HSSFColor color = vColor.get(idx % vColor.size());
        cs.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cs.setFillBackgroundColor(HSSFColor.WHITE.index);//SOLID Fills are with foreground color
        cs.setFillForegroundColor(color.getIndex());
        return cs;
    }

    /**
     * Holds 38 built-in palette colours, each identified by its palette index; createNewCellStyle
     * reuses them in this order, by position.
     */
    private static ArrayList<HSSFColor> getIndexedColors(){
        ArrayList<HSSFColor> colors = new ArrayList<>();
        // Only with index
        colors.add(new HSSFColor.BLACK());
        colors.add(new HSSFColor.BROWN());
        colors.add(new HSSFColor.OLIVE_GREEN());
        colors.add(new HSSFColor.DARK_BLUE());
        colors.add(new HSSFColor.ORANGE());
        colors.add(new HSSFColor.DARK_YELLOW());
        colors.add(new HSSFColor.DARK_RED());
        colors.add(new HSSFColor.PLUM());
        colors.add(new HSSFColor.ORCHID());
        colors.add(new HSSFColor.PINK());
        colors.add(new HSSFColor.GOLD());
        colors.add(new HSSFColor.YELLOW());
        colors.add(new HSSFColor.BRIGHT_GREEN());
        colors.add(new HSSFColor.TURQUOISE());
        colors.add(new HSSFColor.ROSE());
        colors.add(new HSSFColor.LIGHT_YELLOW());
        colors.add(new HSSFColor.LIGHT_TURQUOISE());
        colors.add(new HSSFColor.PALE_BLUE());
        colors.add(new HSSFColor.LAVENDER());
        colors.add(new HSSFColor.CORNFLOWER_BLUE());
        colors.add(new HSSFColor.GREEN());
        colors.add(new HSSFColor.TEAL());
        colors.add(new HSSFColor.BLUE());
        colors.add(new HSSFColor.BLUE_GREY());
        colors.add(new HSSFColor.RED());
        colors.add(new HSSFColor.LIGHT_ORANGE());
        colors.add(new HSSFColor.LIME());
        colors.add(new HSSFColor.SEA_GREEN());
        colors.add(new HSSFColor.AQUA());
        colors.add(new HSSFColor.LIGHT_BLUE());
        colors.add(new HSSFColor.GREY_50_PERCENT());
        colors.add(new HSSFColor.GREY_40_PERCENT());
        colors.add(new HSSFColor.GREY_25_PERCENT());
        colors.add(new HSSFColor.CORAL());
        colors.add(new HSSFColor.ROYAL_BLUE());
        colors.add(new HSSFColor.LIGHT_CORNFLOWER_BLUE());
        colors.add(new HSSFColor.DARK_GREEN());
        colors.add(new HSSFColor.INDIGO());
        return(colors);
    }

    /**
     * Only records the text and duration, so it can be called off the UI thread; nothing is shown
     * until showToast.
     */
    private void makeToast(Context ctx, String txt, int time){
        toastInvoked = true;
        toastTxt = txt;
        toastTime = time;
    }

    private void makeToast(Context ctx, int txtId, int time){
        // Resolves the resource text at call time with the given context.
        makeToast(ctx, ctx.getString(txtId), time);
    }

    /**
     * Shows the last stored message and returns true, or returns false when nothing was ever
     * stored. Call it from a thread that can show a Toast.
     */
    public boolean showToast(Context ctx){
        if (toastInvoked){
            Toast.makeText(ctx, toastTxt, toastTime).show();
            return true;
        }else return false;
    }
}
