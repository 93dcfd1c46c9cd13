/*
 * Maps rows of the clientes table to Obj_Cliente objects and back for the inherited DAO code. The
 * column order in getAllFieldsInDBOrder sets the indexes that pReadInstanceFromCursor reads, so
 * the two must match. It lists all clients sorted by name and looks one up from a string,
 * returning its id or -1.
 */
package com.dorsatix.controlhoras.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsatix.controlhoras.model.Obj_Cliente;

import java.util.ArrayList;

public class ClienteDAO extends IdentifiedDAO<Obj_Cliente> {
	public static final String cli_idcliente = "_id";
	public static final String cli_telefono = "telefono";
	public static final String cli_direccion = "direccion";
	public static final String cli_email = "email";
	public static final String cli_nombre = "nombre";
	public static final String cli_cif = "cif";

	public ClienteDAO(Context context) {
		super(context, "clientes", cli_idcliente);
	}

	@Override
	protected Obj_Cliente pReadInstanceFromCursor(Cursor cursor) {
		// Indexes follow getAllFieldsInDBOrder: 0 telefono, 1 direccion, 2 email, 3 nombre, 4 _id,
		// 5 cif.
		Obj_Cliente oCliente = new Obj_Cliente();
		oCliente.setTelefono(cursor.getString(0));
		oCliente.setDireccion(cursor.getString(1));
		oCliente.setEmail(cursor.getString(2));
		oCliente.setNombre(cursor.getString(3));
		oCliente.setId(cursor.getInt(4));
		oCliente.setCif(cursor.getString(5));
		return oCliente;
	}

	@Override
	protected ContentValues pGenerarContentValue4Instance(Obj_Cliente oCliente) {
		// The _id column is left out of the written values.
		ContentValues oClienteValue = new ContentValues();
		oClienteValue.put(cli_telefono, oCliente.getTelefono());
		oClienteValue.put(cli_direccion, oCliente.getDireccion());
		oClienteValue.put(cli_email, oCliente.getEmail());
		oClienteValue.put(cli_nombre, oCliente.getNombre());
		oClienteValue.put(cli_cif, oCliente.getCif());
		return oClienteValue;
	}

	@Override
	protected String[] getAllFieldsInDBOrder() {
		String[] allCampos = { cli_telefono, cli_direccion, cli_email,
				cli_nombre, cli_idcliente, cli_cif };
		return allCampos;
	}

	@Override
	protected void setId(Obj_Cliente instance, int id) {
		instance.setId(id);
	}

	public ArrayList<Obj_Cliente>  listAllCliente() {
		// Sorted by the nombre column in ascending order.
		return super.list(null, cli_nombre);
	}

	public Obj_Cliente findByNombre(String nombre) {
		// the name is passed as a parameter
		String sSelection = cli_nombre + " = ?";
		return super.getFirst(sSelection, new String[] { String.valueOf(nombre) }, null);
	}

	public long findIDByNombre(String nombre) {
		Obj_Cliente  oClienteTemp = findByNombre(nombre);
		// -1 marks "not found"; otherwise the matched row's id is returned.
		if(oClienteTemp==null) return -1;
		else return oClienteTemp.getId();
	}
}
