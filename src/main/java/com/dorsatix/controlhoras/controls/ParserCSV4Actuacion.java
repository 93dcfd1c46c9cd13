package com.dorsatix.controlhoras.controls;

import android.content.Context;

import com.dorsatix.controlhoras.DAO.TareaDAO;
import com.dorsatix.controlhoras.model.Obj_Tarea;
import com.dorsatix.util.ParserCSV;

/**
 * Parsea un CSV y transforma en un objeto persistente
 */
public class ParserCSV4Actuacion extends ParserCSV<Obj_Tarea> {

    // Para una actuación en concreto, están los siguientes campos:
    //  0 - idweb
    //  1 - Tipo (DB)
    //  2 - Borrado (DB)

    /**
     * Constructor
     */
    public ParserCSV4Actuacion(){
        // 3 mandatory columns (idweb, tipo, borrado) and no optional ones; the text is decoded as
        // cp1252.
        super(3, 0, "cp1252");

        // Every line is data; a first line is not skipped as a header.
        this.setHasHeader(false);
    }

    /**
     * Genera un objeto de salida a partir de los datos
     * leídos por columnas
     * .readStr(columna) transforma a String la columna indicada
     * .readInt(columna) transforma a Int la columna indicada
     * @return Objeto generado a partir de la lectura de los datos por columna
     */
    @Override
    protected Obj_Tarea convertRowFromCSV2Object() {
        Obj_Tarea salida = new Obj_Tarea();

        // Obtencion de columnas
        this.readLength();

        // Transformar String->Fila->Objeto -- Al exportar la BBDD tenemos el ORDEN de las columnas marcado
        salida.setId(this.readInt(0));
        salida.setTipo(this.readStr(1));
        // Columns are read by fixed position, so the export must keep the order idweb, tipo,
        // borrado.
        salida.setBorrado(this.readInt(2));

        return salida;
    }

    /**
     * Inserta el objeto leído en la BD, o lo actualiza si ya existe
     * @param object Objeto leído del CSV
     * @param ctx Contexto (para obtener BD)
     * @return Verdadero si el objeto existe o se ha insertado
     */
    @Override
    protected boolean insertObject2DB(Obj_Tarea object, Context ctx) {
        boolean resultado = false;
        TareaDAO dao = new TareaDAO(ctx);

        // comprobación de existencia del objeto
        Obj_Tarea objBBDD = dao.getById(object.getId());

        if(objBBDD != null) { // Objeto existente -- editar o pasar de largo
            // The update's return value is compared with 1, so numRegEditados counts only calls
            // that report exactly one changed row.
            if (dao.update(object) == 1) {
                this.numRegEditados++;
            }
            // An existing record counts as success even when the update changes no row.
            resultado = true;

        }else { // objeto inexistente -- insertar
            // The CSV id is kept on insert, so local ids match the web ids that later lines look
            // up.
            resultado = dao.insertWithID(object);

            if (resultado)
                this.numRegInsertados++;
        }

        return resultado;
    }

}
