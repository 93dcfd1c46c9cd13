/*
 * Reads and writes the single row of the configuracion table, which holds the next albaran number,
 * through SingleDAO. The constructor is private, so callers use the static getConfiguracion and
 * saveConfiguracion, which build a fresh DAO each time. The columns idempresa and next_num_albaran
 * are read at indexes 0 and 1, matching getAllFieldsInDBOrder.
 */
package com.dorsatix.controlhoras.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsatix.controlhoras.model.Obj_Configuracion;

public class ConfiguracionDAO extends
		SingleDAO<Obj_Configuracion> {
	public static final String id_empresa = "idempresa";
	public static final String nextNumAlbaran = "next_num_albaran";

	@Override
	protected Obj_Configuracion pReadInstanceFromCursor(Cursor cursor) {
		Obj_Configuracion oConfiguracion = new Obj_Configuracion();
		oConfiguracion.setId(cursor.getInt(0));
		oConfiguracion.setNextNumAlbaran(cursor.getLong(1));
		return oConfiguracion;
	}

	@Override
	protected ContentValues pGenerarContentValue4Instance(
			Obj_Configuracion conf) {
		ContentValues oConfiguracionValue = new ContentValues();
		// Both columns are written, including the id, because in this table the id is a regular
		// column in the values.
		oConfiguracionValue.put(nextNumAlbaran, conf.getNextNumAlbaran());
		oConfiguracionValue.put(id_empresa, conf.getId());
		return oConfiguracionValue;
	}

	@Override
	protected String[] getAllFieldsInDBOrder() {
		String[] allCampos = { id_empresa, nextNumAlbaran };
		return allCampos;
	}

	private ConfiguracionDAO(Context context) {
		super(context, "configuracion", id_empresa);
	}

	@Override
	protected void setId(Obj_Configuracion instance, int id) {
		instance.setId(id);
	}

	@Override
	protected Obj_Configuracion createNewInstance() {
		Obj_Configuracion conf = new Obj_Configuracion();
		// A new configuration always gets valorIdUnico as its id, so it lands on the same single
		// row.
		conf.setId(valorIdUnico);
		return conf;
	}

	public static Obj_Configuracion getConfiguracion(Context ctx) {
		ConfiguracionDAO dao = new ConfiguracionDAO(ctx);
		return dao.get();
	}

	public static boolean saveConfiguracion(Context context,
			Obj_Configuracion conf) {
		ConfiguracionDAO dao = new ConfiguracionDAO(context);
		// The save is keyed on the idempresa column.
		return dao.save(conf, id_empresa);
	}

	@Override
	public Obj_Configuracion getById(long id) {
		boolean openOnStart;
		Cursor cTemp;
		Obj_Configuracion oConfiguracion;
		String[] allFields = getAllFieldsInDBOrder();
		openOnStart = open();
		// The numeric id is concatenated into the filter; no match returns null.
		cTemp = queryComplex(allFields, id_empresa + " = " + id, null);
		if (cTemp.moveToFirst()) {
			oConfiguracion = pReadInstanceFromCursor(cTemp);
		} else {
			oConfiguracion = null;
		}
		cTemp.close();
		tryClose(openOnStart);
		return oConfiguracion;
	}
}
