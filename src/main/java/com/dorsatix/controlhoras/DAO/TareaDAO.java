package com.dorsatix.controlhoras.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsatix.controlhoras.model.Obj_Tarea;

import java.util.ArrayList;

public class TareaDAO extends IdentifiedDAO<Obj_Tarea> {

    public final static String idtarea = "_id";
    public final static String esborrado = "borrado"; //Vale 1 si está borrado
    public final static String tipoactuacion = "tipo";

    public TareaDAO(Context context)
    {
        super(context,"tarea",idtarea);
    }

    @Override
    protected Obj_Tarea pReadInstanceFromCursor(Cursor cursor) {
        Obj_Tarea nuevo = new Obj_Tarea();
        // Indexes follow getAllFieldsInDBOrder: borrado, _id, tipo.
        nuevo.setBorrado(cursor.getInt(0));
        nuevo.setId(cursor.getInt(1));
        nuevo.setTipo(cursor.getString(2));
        return nuevo;
    }

    @Override
    protected ContentValues pGenerarContentValue4Instance(Obj_Tarea instance) {
        ContentValues values = new ContentValues();
        // The id is not included, so insert lets the database assign it and update never changes
        // it.
        values.put(tipoactuacion,instance.getTipo());
        values.put(esborrado,Integer.valueOf(instance.getBorrado()));
        return values;
    }

    @Override
    protected String[] getAllFieldsInDBOrder() {
        return new String[]
                {
                        esborrado,
                        idtarea,
                        tipoactuacion,


                };
    }
    /**Actualización del ID correspondiente
     * @param instance
     */
    @Override
    protected void setId(Obj_Tarea instance,int id)
    {
        instance.setId(id);
    }

    /**
     * Lista todas las Actuaciones en la base de datos que estén activas
     */
    public ArrayList<Obj_Tarea> listAllActiveActuacion()
    {
        // Only rows with borrado = 0 are listed, sorted by tipo.
        return super.list(esborrado+ "=0",tipoactuacion);
    }

    /**Devuelve la tarea en base al nombre de la actuación
     *
     * @param tipoactuacion La actuación que se quiere obtener
     * @return
     */
    public Obj_Tarea getByTipo(String tipoactuacion)
    {
        // Single quotes are doubled so a name such as O'Neil stays inside the SQL literal; only
        // the first match is returned.
        Obj_Tarea res = super.getFirst("tipo='"+tipoactuacion.replace("'","''")+"'",null);

        if(res==null) return null;
        else
            return res;

    }

   /**Dado un id, lo marca como borrado
     *
     * @param idactuacion El id de la actuacion
     * @return long valor con el resultado.
     */
    public long updateActuacionToBorrado(long idactuacion)
    {
        // getById returns null for an unknown id, so the next line would then throw
        // NullPointerException.
        Obj_Tarea res = getById(idactuacion);

        //Lo inhabilitamos
        res.setBorrado(1);

        //LE DAMOS EL VALOR DE INHABILITADO
        return update(res);
    }



}
