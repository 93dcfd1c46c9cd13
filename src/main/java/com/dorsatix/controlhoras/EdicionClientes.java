package com.dorsatix.controlhoras;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorsatix.controlhoras.DAO.AlbaranDAO;
import com.dorsatix.controlhoras.DAO.ClienteDAO;
import com.dorsatix.controlhoras.model.Obj_Cliente;
import com.dorsatix.util.BillingInfo;
import com.google.android.gms.ads.AdView;

/**
 * Form for editing or deleting the client given by the "_id" extra. A client that still has
 * delivery notes is not deleted.
 */
public class EdicionClientes extends Activity {
	private EditText campoNombre;
	private EditText campoDireccion;
	private EditText campoTelefono;
	private EditText campoEmail;
	private EditText campoCif;
	ClienteDAO oCliDAO;
	Obj_Cliente oCliente;
	private AdView adView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edicionclientes);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		oCliDAO = new ClienteDAO(this);

		//Recupero el cliente seleccionado
		Bundle extras = getIntent().getExtras();
		long idCliente = extras.getLong("_id");
		oCliente = oCliDAO.getById(idCliente);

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

		//Botón llamar telefono
		((Button) findViewById(R.id.btoCall)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uri = campoTelefono.getText().toString();
				if (Patterns.PHONE.matcher(uri).matches()){
					Intent intent =new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + uri));
					startActivity(intent);
				}
			}
		});

		//Botón mapa
		((Button) findViewById(R.id.btoMap)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Dirección del cliente
				String sDireccion = campoDireccion.getText().toString();
				//Si tiene texto
				if (sDireccion.length()>0) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
					   Uri.parse("geo:0,0?q=" + Uri.encode(sDireccion)));
					intent.setPackage("com.google.android.apps.maps");
					startActivity(intent);
				}
			}
		});
		adView = BillingInfo.AdShowOnActivity(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

}
