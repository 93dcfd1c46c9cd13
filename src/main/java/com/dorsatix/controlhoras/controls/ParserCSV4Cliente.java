package com.dorsatix.controlhoras.controls;

import android.content.Context;

import com.dorsatix.controlhoras.DAO.ClienteDAO;
import com.dorsatix.controlhoras.model.Obj_Cliente;
import com.dorsatix.util.ParserCSV;

/**
 * Parsea un CSV y transforma en un objeto persistente
 */
public class ParserCSV4Cliente extends ParserCSV<Obj_Cliente> {

    // Para un cliente en concreto, están los siguientes campos:
    //  0 - idweb
    //  1 - Nombre (DB)
    //  2 - CIF (DB)
    //  3 - Dirección (DB)
    //  4 - Teléfono (DB)
    //  5 - E-mail (DB)

    /**
     * Constructor
     */
    public ParserCSV4Cliente(){
        // 2 mandatory columns (idweb, nombre) and 4 optional ones; the text is decoded as cp1252.
        super(2, 4, "cp1252");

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
    protected Obj_Cliente convertRowFromCSV2Object() {
        Obj_Cliente salida = new Obj_Cliente();

        // obtencion de columnas
        int lengthCSV = this.readLength();

        // transformar String->Fila->Objeto -- Al exportar la BBDD tenemos el ORDEN de las columnas marcado
        salida.setId(this.readInt(0));
        salida.setNombre(this.readStr(1));
        // Trailing columns may be missing from a row. Each optional field is read only when the
        // row is long enough; otherwise it keeps the Obj_Cliente default. For example, a row with
        // 3 columns sets id, nombre and cif only.
        if(lengthCSV>2) {
            salida.setCif(this.readStr(2));
        }
        if(lengthCSV>3) {
            salida.setDireccion(this.readStr(3));
        }
        if(lengthCSV>4) {
            salida.setTelefono(this.readStr(4));
        }
        if(lengthCSV>5) {
            salida.setEmail(this.readStr(5));
        }

        return salida;
    }

    /**
     * Inserta el objeto leído en la BD, o lo actualiza si ya existe
     * @param object Objeto leído del CSV
     * @param ctx Contexto (para obtener BD)
     * @return Verdadero si el objeto existe o se ha insertado
     */
    @Override
    protected boolean insertObject2DB(Obj_Cliente object, Context ctx) {
        boolean resultado = false;
        ClienteDAO dao = new ClienteDAO(ctx);

        // comprobación de existencia del objeto
        Obj_Cliente objBBDD = dao.getById(object.getId());

        if(objBBDD != null){ // Objeto existente -- editar o pasar de largo
            // numRegEditados grows only when the update reports exactly one row changed, yet the
            // method still returns true below.
            if(dao.update(object)==1){
                this.numRegEditados++;
            }
            resultado = true;
        }else{ // objeto inexistente -- insertar
            // The insert keeps the CSV id so that later lines can find the record with getById.
            resultado = dao.insertWithID(object);

            if(resultado)
                this.numRegInsertados++;
        }

        return resultado;
    }

}
