package com.dorsatix.controlhoras.DAO;

import android.content.Context;
import android.util.Log;

import com.dorsatix.controlhoras.model.modelObjectID;

/**Regula  el acceso a la base de datos cuando se definirá un elemento ÚNICO en una TABLA.
 * Ejemplo: puede ser el de la empresa
 *
 */
public abstract class SingleDAO<T extends modelObjectID> extends IdentifiedDAO<T> {

    static int valorIdUnico = 1;
    /**
     * Constructor para la Clase
     * @param context
     * @param pTableName
     * @param pIDfield campo identificador de la tabla
     */
    protected SingleDAO(
            Context context,
            String pTableName,
            String pIDfield) {
        super(context, pTableName,pIDfield);
    }

    /**
     * Para un caso especial en el que se defina un único registro en la base de datos
     * @return
     */
    protected T get()
    {

        // All SingleDAO subclasses share valorIdUnico = 1, so each table holds at most the row
        // with _id 1.
        T resultado = getById(valorIdUnico);
        if (resultado ==null) //Nunca se ha insertado el registro correspondiente!!!!
        {
            Log.e("SingleDAO", "get: INSTANCIA CREADA [SOLO DEBE PASAR COMO MAXIMO EN LA PRIMERA EJECUCION]");
            resultado = createNewInstance();
        }
        return resultado;
    }


    /**
     * Torimentamos el save, para que nos permita especificar un campo cualquiera
     * Si el objeto no existe, lo crea... entiendase que será 1 para un SingleDAO
     * @param obj
     * @return
     */
    protected boolean save(T obj,String pIdentifierstr)
    {
        // Tries to update first; only when no row changed is an insert tried, which covers the
        // first run.
        long filasActualizadas = super.update(obj);


        if(filasActualizadas==0) //No se ha actualizado, se va a intentar añadir
        {
            Log.e("SingleDAO", "save: NO SE HA ACTUALIZADO EL ELEMENTO, VAMOS A INTENTAR HACER INSERT!!!");

            boolean insertado = super.insert(obj);

            if(!insertado)
                Log.e("SingleDAO", "save: DESASTRE!!! NI INSERT, NI UPDATE!!!");

            return insertado;
        }
        else
            return (filasActualizadas==1);
    }

    protected abstract T createNewInstance();

}
