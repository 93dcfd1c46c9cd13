package com.dorsatix.controlhoras;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorsatix.controlhoras.DAO.AlbaranDAO;

/**
 * Form for editing or deleting the client given by the "_id" extra: ClienteNuevo's form, with its
 * call and map buttons, on a stored client. A client that still has delivery notes is not deleted.
 */
public class EdicionClientes extends ClienteNuevo {
	private EditText campoNombre;
	private EditText campoDireccion;
	private EditText campoTelefono;
	private EditText campoEmail;
	private EditText campoCif;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Recupero el cliente seleccionado
		oCliente = oCliDAO.getById(getIntent().getExtras().getLong("_id"));

		campoNombre = (EditText)findViewById(R.id.editNombre);
		campoDireccion=(EditText)findViewById(R.id.editDireccion);
		campoTelefono=(EditText)findViewById(R.id.editTelefono);
		campoEmail=(EditText)findViewById(R.id.editEmail);
		campoCif=(EditText)findViewById(R.id.editCif);

		campoTelefono.setText(oCliente.getTelefono());
		campoDireccion.setText(oCliente.getDireccion());
		campoEmail.setText(oCliente.getEmail());
		campoNombre.setText(oCliente.getNombre());
		campoCif.setText(oCliente.getCif());

		//Botón eliminar
		Button botonEliminar = (Button) findViewById(R.id.btoEliminar);
		botonEliminar.setText(R.string.eliminar);
		botonEliminar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(EdicionClientes.this)
				.setTitle(R.string.atencion)
				.setMessage(R.string.pre_cliente_eli)
				.setCancelable(false)
				.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int sumthin) {
						//Un cliente con albaranes no se borra: los albaranes lo leen
						AlbaranDAO oAlbDAO = new AlbaranDAO(EdicionClientes.this);
						if (!oAlbDAO.listarAlbaranesPorCliente(oCliente.getId()).isEmpty()) {
							new AlertDialog.Builder(EdicionClientes.this)
							.setTitle(R.string.atencion)
							.setMessage(R.string.info_cliente_con_albaranes)
							.setPositiveButton(android.R.string.ok, null)
							.create().show();
						} else {
							oCliDAO.delete(oCliente);
							Toast.makeText(getApplicationContext(), R.string.t_cliente_elim, Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int sumthin) {
						dlg.cancel();
					}
				})
				.create().show();
			}
		});

		//Botón aceptar
		Button botonAceptar = (Button) findViewById(R.id.btoAceptar);
		botonAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Rellenar de texto los obligatorios
				if (campoNombre.getText().toString().isEmpty()){

					new AlertDialog.Builder(EdicionClientes.this)
					.setTitle(R.string.atencion)
					.setMessage(getString(R.string.info_newcliente))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg,
										int sumthin) {}
							}).create().show();

				}else{
					oCliente.setNombre(campoNombre.getText().toString());
					oCliente.setDireccion(campoDireccion.getText().toString());
					oCliente.setEmail(campoEmail.getText().toString());
					oCliente.setTelefono(campoTelefono.getText().toString());
					oCliente.setCif(campoCif.getText().toString());
					oCliDAO.update(oCliente);
					Toast.makeText(getApplicationContext(), R.string.t_cliente_guard, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
