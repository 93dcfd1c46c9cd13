package com.dorsatix.controlhoras.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dorsatix.controlhoras.model.modelObjectID;

/**
 * Esta clase es una clase que todos los DAO que son identificados por un campo ID podrán heredar
 */

public abstract class IdentifiedDAO<T extends modelObjectID> extends BasicDAO<T>{


    protected String IDfield; //CAMPO ID PARA ESTA TABLA

    protected static String autonumericIDPROPOSED ="_id";

    /**Constructor para IdentifiedDAO
     *
     * @param pContext
     * @param pTableName
     * @param pIDfield
     */
    public IdentifiedDAO(
            Context pContext,
            String pTableName,
            String pIDfield)
    {
        super(pContext,pTableName);
        IDfield=pIDfield;
    }

    protected final String pIdentifierFilterForDB(T value)
    {
        // The id is concatenated into the WHERE clause; getId returns a number, so no quoting is
        // needed.
        return IDfield + " = " + value.getId();
    }

    /**
     * Inserta un nuevo elemento, con el identificador que tendrá
     * @param value
     */
    public boolean insertWithID(T value)
    {
        ContentValues cv = pGenerarContentValue4Instance(value);
        // This overwrites any id put by pGenerarContentValue4Instance, so the row is stored with
        // the instance's own id.
        cv.put(IDfield,Long.valueOf(value.getId()));
        long idinsertado = insertComplex(cv);
        if (idinsertado==-1) //Si se ha producido algún error el resultado será false.
            return false;
        else {
            try
            {
                // The long row id is narrowed to int; ids above Integer.MAX_VALUE would wrap.
                setId(value,(int)idinsertado);
            }
            catch (NoSuchMethodException e)
            {
                throw new RuntimeException("No method setId", e);
            }
            return true;
        }
    }

    /**
     * Inserta en la DB el elemento aportado, pero queda regulado por el campo IDFIELD elegido como AUTONUMERICO
     * @param obj objeto a insertar
     * @return  TRUE/FALSE si se ha añadido o no
     */
    public boolean insert(T obj)
    {
        ContentValues cv = pGenerarContentValue4Instance(obj);
        // The cast happens before the -1 check; -1 survives the cast, but row ids beyond the int
        // range would not.
        int idinsertado = (int) insertComplex(cv);
        if (idinsertado==-1) //Si se ha producido algún error el resultado será false.
            return false;
        else {
            //Modificamos el valor de ID
            try
            {
                // A missing setId is silently ignored here, unlike insertWithID, so the object
                // keeps its old id yet the method still reports success.
                setId(obj,idinsertado);
            }
            catch (NoSuchMethodException e)
            {
            }
            return true;
        }

    }

    /**Actualización de un objeto en la base de datos por su ID
     * @param obj
     * @return
     */
    public long update(T obj)
    {

        ContentValues cv = pGenerarContentValue4Instance(obj);

        // Returns the number of rows changed; 0 means no row with this id exists.
        return updateComplex(cv,pIdentifierFilterForDB(obj));
    }

    /**Borra un objeto en la base de datos por su ID
     * @param value
     * @return
     */
    public int delete(T value)
    {
        return deleteComplex(pIdentifierFilterForDB(value));
    }

    /**
     * Borra el elemento correspondiente al ID aportado
     * @param pID identificador de la clase
     * @return
     */
    public int deleteByID(long pID)
    {

        // Without an id column no filter can be built; -1 signals this, distinct from a count of 0
        // deleted rows.
        if(IDfield == null)
        {
            Log.e("BasicDAO", "getById: INTENTO DE BORRADO CON IDField = NULL");
            return -1;
        }

        String pIdentifierFilterForDB = IDfield + " = " +Long.toString(pID) ;
        return deleteComplex(pIdentifierFilterForDB);
    }

    /**
     * Devuelve la instancia correspondiente al ID aportado
     * @param pID identificador de la clase
     * @return
     */
    public T getById(long pID)
    {
        String[] datos = getAllFieldsInDBOrder();

        if(IDfield == null)
        {
            Log.e("BasicDAO", "getById: INTENTO DE LECTURA CON IDField = NULL");
            return null;
        }
        T resultado = null;
        //Creamos el filtro
        String pIdentifierFilterForDB = IDfield + " = " +Long.toString(pID) ;

        //Y buscamos según el filtro
        boolean encontrado = false;
        // open reports whether this call opened the database, so tryClose closes it only then.
        boolean openOnStart=open();
        Cursor mCursor = queryComplex(datos,pIdentifierFilterForDB,null);
        // Only the first match is read; the id is expected to be unique.
        if (mCursor.moveToFirst())
        {
            resultado = pReadInstanceFromCursor(mCursor);
            encontrado=true;
        }
        else
        {
            encontrado = false;
        }
        mCursor.close();
        tryClose(openOnStart);

        if(encontrado)
        {
            return resultado;
        }
        return null;
    }

    protected abstract void setId(T obj,int id) throws NoSuchMethodException ;


}
