/*
 * Shows a form for entering a new client. The fields start from a fresh Obj_Cliente; Accept copies
 * every field back into it and inserts it through ClienteDAO once the name is filled in. When
 * started with a non-zero "vaactu" extra, it returns RESULT_OK with the new client's id and name
 * to the calling screen. Extra buttons dial the phone number or open the address in the Google
 * Maps app, and an ad view lives and is destroyed with the activity.
 */
package com.dorsatix.controlhoras;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorsatix.controlhoras.DAO.ClienteDAO;
import com.dorsatix.controlhoras.model.Obj_Cliente;
import com.dorsatix.util.BillingInfo;
import com.google.android.gms.ads.AdView;

public class ClienteNuevo extends Activity {
	private EditText campoNombre;
	private EditText campoDireccion;
	private EditText campoTelefono;
	private EditText campoEmail;
	private EditText campoCif;
	ClienteDAO oCliDAO;
	Obj_Cliente oCliente;
    private AdView adView = null;
    /**
     * Non-zero when the caller passed "vaactu", meaning it expects the new client back as an
     * activity result.
     */
    private int vienealtalb = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edicionclientes);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        oCliDAO = new ClienteDAO(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            vienealtalb = extras.getInt("vaactu", 0);

        campoNombre = (EditText)findViewById(R.id.editNombre);
		campoDireccion=(EditText)findViewById(R.id.editDireccion);		
		campoTelefono=(EditText)findViewById(R.id.editTelefono);
		campoEmail=(EditText)findViewById(R.id.editEmail);
		campoCif=(EditText)findViewById(R.id.editCif);

		// The form takes its starting text from a new object's getters, so whatever defaults
		// Obj_Cliente holds appear in the fields.
		oCliente= new Obj_Cliente();
        campoTelefono.setText(oCliente.getTelefono());
		campoDireccion.setText(oCliente.getDireccion());
		campoEmail.setText(oCliente.getEmail());
		campoNombre.setText(oCliente.getNombre());
		campoCif.setText(oCliente.getCif());

		//Botón cancelar
		Button botonEliminar = (Button) findViewById(R.id.btoEliminar);
		// The layout's delete button acts as Cancel here: it closes the screen without saving and
		// without setting a result.
		botonEliminar.setText("Cancelar");
		botonEliminar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				finish();
			}
		});
		
		//Botón aceptar 
		Button botonAceptar = (Button) findViewById(R.id.btoAceptar);
		botonAceptar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//Paso los datos actuales del formulario a un Obj_Cliente temporal
				oCliente.setNombre(campoNombre.getText().toString());
				oCliente.setDireccion(campoDireccion.getText().toString());
				oCliente.setEmail(campoEmail.getText().toString());
				oCliente.setTelefono(campoTelefono.getText().toString());
				oCliente.setCif(campoCif.getText().toString());

				//Rellenar de texto los obligatorios
				if (campoNombre.getText().toString().isEmpty()){

					// Only the name is required. The dialog's OK just dismisses it, and the form
					// stays open with its text intact.
					new AlertDialog.Builder(ClienteNuevo.this)
					.setTitle(R.string.atencion)
					.setMessage(getString(R.string.info_newcliente))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg,
										int sumthin) {}
							}).create().show();

				}else{
					// The result extras read oCliente.getId() after this call, so they carry the
					// new id only if insert stores it on the object.
					oCliDAO.insert(oCliente);	
					Toast.makeText(getApplicationContext(), R.string.t_cliente_guard, Toast.LENGTH_SHORT).show();
					if (vienealtalb != 0) {
						Intent intent = new Intent();
						// put one information
						intent.putExtra("vuelveactu", 1);
						intent.putExtra("new_id", oCliente.getId());
						intent.putExtra("new_text", oCliente.getNombre());
						setResult(RESULT_OK, intent);
						vienealtalb = 0;
					}
					finish();
				}
			}
		});
		
		//Botón llamar telefono
		((Button) findViewById(R.id.btoCall)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uri = campoTelefono.getText().toString();
				// Text is dialled only when Patterns.PHONE matches all of it; otherwise the tap
				// does nothing. ACTION_DIAL opens the dialer with the number filled in and does
				// not place the call.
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
					// geo:0,0 with a q parameter asks for a search on the encoded address, where
					// spaces become %20. setPackage limits the intent to that one maps app.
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
    protected void onDestroy() {
        // The null check covers the case where AdShowOnActivity returned no view.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

}
