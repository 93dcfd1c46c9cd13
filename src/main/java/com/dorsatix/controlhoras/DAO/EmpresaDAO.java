/*
 * Maps the single company record kept in table "empresa" to and from Obj_Empresa. The static
 * getEmpresa and saveEmpresa each build a short-lived DAO and delegate to SingleDAO. get reads the
 * row whose _id is valorIdUnico and falls back to createNewInstance when it is absent. save first
 * tries an update filtered by "_id = id" and inserts only when no row was updated.
 */
package com.dorsatix.controlhoras.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsatix.controlhoras.model.Obj_Empresa;

public class EmpresaDAO extends SingleDAO<Obj_Empresa> {
    public static final String idempresa = "_id";
    public static final String telefono = "telefono";
    public static final String direccion = "direccion";
    public static final String email = "email";
    public static final String nombre = "nombre";
    public  static final String cif = "cif";
    public static final String trabajador = "trabajador";
    public static final String logotipo = "logotipo";

    @Override
    protected Obj_Empresa pReadInstanceFromCursor(Cursor cursor) {
        Obj_Empresa nuevoempresa = new Obj_Empresa();
        nuevoempresa.setTelefono (cursor.getString(0));
        nuevoempresa.setDireccion (cursor.getString(1));
        nuevoempresa.setEmail (cursor.getString(2));
        nuevoempresa.setNombre (cursor.getString(3));
        nuevoempresa.setId (cursor.getInt(4));
        nuevoempresa.setCif (cursor.getString(5));
        nuevoempresa.setTrabajador (cursor.getString(6));
        nuevoempresa.setLogotipo (cursor.getString(7));
        return nuevoempresa;
    }

    @Override
    protected ContentValues pGenerarContentValue4Instance(Obj_Empresa instance) {
        ContentValues values = new ContentValues();

        values.put(EmpresaDAO.telefono, instance.getTelefono());
        values.put(EmpresaDAO.direccion, instance.getDireccion());
        values.put(EmpresaDAO.email, instance.getEmail());
        values.put(EmpresaDAO.nombre, instance.getNombre());
        values.put(EmpresaDAO.cif, instance.getCif());
        values.put(EmpresaDAO.trabajador, instance.getTrabajador());
        values.put(EmpresaDAO.logotipo, instance.getLogotipo());
        // _id is written on both update and insert, so an insert reached through save stores the
        // instance's own id (1 for a new instance) instead of leaving the key to autonumbering.
        values.put(EmpresaDAO.idempresa, Long.valueOf(instance.getId()));
        return values;
    }

    @Override
    protected String[] getAllFieldsInDBOrder() {
        return new String[]
                {
                        telefono,
                        direccion,
                        email,
                        nombre,
                        idempresa,
                        cif,
                        trabajador,
                        logotipo
                };
    }
    @Override
    protected void setId(Obj_Empresa instance,int value) {
        instance.setId(value);
    }

    @Override
    protected Obj_Empresa createNewInstance() {
        Obj_Empresa nuevo = new Obj_Empresa();
        // Giving the fresh instance valorIdUnico makes a later save target the same row that
        // getById looks for.
        nuevo.setId(valorIdUnico);
        return nuevo;
    }
    /**
     * Private, so only the static helpers create instances. Each one is bound to table "empresa"
     * with "_id" as its key field.
     */
    private EmpresaDAO(Context context) {
        super(context, "empresa", idempresa);
       }


    public static Obj_Empresa getEmpresa(Context context){
        EmpresaDAO oEmpresaDAO = new EmpresaDAO(context);
        return oEmpresaDAO.get();
    }

    /**
     * Returns true when exactly one row was updated or, after zero rows were updated, when the
     * insert succeeded.
     */
    public static boolean saveEmpresa(Context context, Obj_Empresa empresa) {
        EmpresaDAO oEmpresaDAO = new EmpresaDAO(context);

        return oEmpresaDAO.save(empresa, idempresa);
    }
}
