/*
 * Maps albaran rows to Obj_Albaran objects and back for the generic IdentifiedDAO/BasicDAO
 * machinery. It also offers queries by client, signed state, date range and recency. The order of
 * names in getAllFieldsInDBOrder fixes the cursor column indexes that pReadInstanceFromCursor
 * reads, so the two must change together. Every query goes through the inherited list/getFirst,
 * which open and close the shared database around the cursor.
 */
package com.dorsatix.controlhoras.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsatix.controlhoras.model.Obj_Albaran;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AlbaranDAO extends IdentifiedDAO<Obj_Albaran> {
	public static final String idalbaran = "_id";
	public static final String fecha = "fecha";
	public static final String horaInicio = "hora_inicio";
	public static final String horaFin = "hora_fin";
	public static final String totalHoras = "total_horas";
	public static final String idCliente = "id_cliente";
	public static final String Cliente = "cliente";
	public static final String esfirma = "es_firmado";
	public static final String campoObservaciones = "observaciones";
	public static final String numAlbaran = "num_albaran";
	public static final String actuacion = "actuacion";

	public AlbaranDAO(Context context) {
		super(context, "albaran", idalbaran);
	}

	@Override
	protected Obj_Albaran pReadInstanceFromCursor(Cursor cursor) {
		// Indexes follow getAllFieldsInDBOrder: for example, index 4 is hora_fin and index 5 is
		// hora_inicio, which is the reverse of the order used when writing.
		Obj_Albaran oAlbaran = new Obj_Albaran();
		oAlbaran.setEsFirmado(cursor.getInt(0));
		oAlbaran.setDuracion(cursor.getInt(1));
		oAlbaran.setIdCliente(cursor.getInt(2));
		oAlbaran.setCliente(cursor.getString(3));
		oAlbaran.setHoraFin(cursor.getInt(4));
		oAlbaran.setHoraInicio(cursor.getInt(5));
		oAlbaran.setFecha(cursor.getString(6));
		oAlbaran.setId(cursor.getInt(7));
		oAlbaran.setObservaciones(cursor.getString(8));
		oAlbaran.setNumAlbaran(cursor.getString(9));
		oAlbaran.setActuacion(cursor.getString(10));
		return oAlbaran;
	}

	@Override
	protected ContentValues pGenerarContentValue4Instance(Obj_Albaran oAlbaran) {
		// The _id column is not put here, so the values never carry an id of their own.
		ContentValues oNotaValue = new ContentValues();
		oNotaValue.put(esfirma, oAlbaran.getEsFirmado());
		oNotaValue.put(totalHoras, oAlbaran.getDuracion());
		oNotaValue.put(idCliente, oAlbaran.getIdCliente());
		oNotaValue.put(Cliente, oAlbaran.getCliente());
		oNotaValue.put(horaInicio, oAlbaran.getHoraInicio());
		oNotaValue.put(horaFin, oAlbaran.getHoraFin());
		oNotaValue.put(fecha, oAlbaran.getFecha());
		oNotaValue.put(campoObservaciones, oAlbaran.getObservaciones());
		oNotaValue.put(numAlbaran, oAlbaran.getNumAlbaran());
		oNotaValue.put(actuacion, oAlbaran.getActuacion());
		return oNotaValue;
	}

	@Override
	protected String[] getAllFieldsInDBOrder() {
		String[] allCampos = { esfirma, totalHoras, idCliente, Cliente,
				horaFin, horaInicio, fecha, idalbaran, campoObservaciones,
				numAlbaran, actuacion };
		return allCampos;
	}

	@Override
	protected void setId(Obj_Albaran instance, int id) {
		instance.setId(id);
	}

	/**
	 * Each albaran is passed to the inherited delete in turn, and true is returned once the loop
	 * ends.
	 */
	public boolean eliminarListadoAlbaranes(ArrayList<Obj_Albaran> losAlbaranes) {
		long id;
		for (Obj_Albaran oAlbaran : losAlbaranes) {
			id = oAlbaran.getId();
			delete(oAlbaran);
		}
		return true;
	}

	public ArrayList<Obj_Albaran> listAll() {
		return super.list(null, null);
	}

	/**
	 * Lista todos los albaranes ordenados de más nuevo a más viejo.
	 */
	public ArrayList<Obj_Albaran> listAllOrderByFechaDesc() {
		// Newest day first, and within the same day the latest end hour and then start hour come
		// first.
		String orderBy = fecha + " DESC, " + horaFin + " DESC, " + horaInicio
				+ " DESC";
		return super.list(null, orderBy);
	}

	public ArrayList<Obj_Albaran> listarAlbaranesPorFirmaCliente(
			long id_cliente, int es_firmado) {
		// Both values are numbers concatenated straight into the WHERE clause, for example
		// id_cliente=7 AND es_firmado=1.
		String selection = idCliente + "=" + id_cliente + " AND " + esfirma
				+ "=" + es_firmado;
		return super.list(selection, null);
	}

	public ArrayList<Obj_Albaran> listarAlbaranesPorCliente(long id_cliente) {
		String selection = idCliente + "=" + id_cliente;
		String order = fecha + " DESC";
		return super.list(selection, order);
	}

	public ArrayList<Obj_Albaran> consultaIntervalo(Calendar fecha_inicio,
			Calendar fecha_fin) {
		// Both bounds are written as yyyyMMdd text, so the comparison is textual. BETWEEN includes
		// both end days.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String selection = AlbaranDAO.fecha + " BETWEEN " + "'"
				+ sdf.format(fecha_inicio.getTime()) + "'" + " AND " + "'"
				+ sdf.format(fecha_fin.getTime()) + "'";
		String order = AlbaranDAO.fecha + " ASC, " + AlbaranDAO.horaInicio
				+ " ASC, " + AlbaranDAO.horaFin + " ASC";
		return super.list(selection, order);
	}

	/** The latest albaran that has ended: one whose end time is still unset (9999) is left out. */
	public Obj_Albaran getMasReciente() {
		String orderBy = fecha + " DESC, " + horaFin + " DESC, " + horaInicio
				+ " DESC";
		return super.getFirst(horaFin + " <> ?", new String[] { "9999" }, orderBy);
	}

	public long findLastId4Albaran() {
		// queryComplex does not open the database itself, so it is opened here and closed after
		// the cursor is closed.
		boolean openOnStart = open();
		Cursor cursor = super.queryComplex(new String[] { idalbaran }, null,
				null);
		int ret = 0;
		// No ORDER BY is given, so this reads the _id of the last row the query returns. An empty
		// table leaves 0.
		if (cursor.moveToLast())
			ret = cursor.getInt(0);
		cursor.close();
		tryClose(openOnStart);
		return ret;
	}

	public long findNextId4Albaran() {
		// An empty table gives 0 + 1 = 1.
		return findLastId4Albaran() + 1;
	}
}
