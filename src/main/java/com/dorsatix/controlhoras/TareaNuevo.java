/*
 * Creates a new task from the name typed on the edit screen. The delete button is hidden because
 * this screen only adds tasks. An empty name shows an alert and saves nothing. Otherwise the task
 * is inserted and the screen closes. When it was started with a non-zero "vaactu" extra, it first
 * sets a result carrying the new task's id and name. An ad view is attached on creation and
 * destroyed in onDestroy.
 */
package com.dorsatix.controlhoras;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorsatix.controlhoras.DAO.TareaDAO;
import com.dorsatix.controlhoras.model.Obj_Tarea;
import com.dorsatix.util.BillingInfo;
import com.google.android.gms.ads.AdView;

public class TareaNuevo extends Activity {
	private AdView adView;

	private EditText campoNombre;
	private Integer idtarea;
	private TareaDAO oTareaDAO;
	/**
	 * Non-zero when the caller passed "vaactu"; it decides whether a result is returned before
	 * finishing.
	 */
	private int vienealtalb = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.edicion_tarea);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		oTareaDAO = new TareaDAO(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			vienealtalb = extras.getInt("vaactu", 0);
		}

		// Obtenemos el campo de texto para asignar el nombre de la tarea
		campoNombre = ((EditText) findViewById(R.id.editnombreactuacion));
		// Nos aseguramos de que el botón de eliminar no sea visible
		Button boton = ((Button) findViewById(R.id.btoEliminar));
		boton.setVisibility(View.INVISIBLE);

		// Si pulsamos el botón Aceptar
		boton = ((Button) findViewById(R.id.btoAceptar));
		boton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = null;
				if (campoNombre.getText().toString().isEmpty()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TareaNuevo.this);
					AlertDialog alertDialog = builder.create();
					alertDialog.setTitle(R.string.atencion);
					alertDialog.setMessage(getString(R.string.info_newactuacion));
					// The OK button's listener does nothing, so the dialog only closes and the
					// user can go on typing.
					alertDialog.setButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					alertDialog.show();
				} else {
					Obj_Tarea oTarea = new Obj_Tarea();
					oTarea.setTipo(campoNombre.getText().toString());
					// The id sent back below is read from oTarea after this insert.
					oTareaDAO.insert(oTarea);
					Toast.makeText(getApplicationContext(),
							R.string.t_actuaciones_guard, Toast.LENGTH_SHORT)
							.show();
					if (vienealtalb != 0) {
						// enviar al intent padre
						i = new Intent();
						// The caller receives vuelveactu=1 plus new_id and new_text, so it can
						// select the task it just created.
						i.putExtra("vuelveactu", 1);
						i.putExtra("new_id", oTarea.getId());
						i.putExtra("new_text", oTarea.getTipo());
						setResult(RESULT_OK, i);
						// reiniciamos para la siguiente
						vienealtalb = 0;
					}
					// Called on every successful save, with or without a result.
					finish();
				}
			}
		});

		// The returned view is kept so onDestroy can release it.
		adView = BillingInfo.AdShowOnActivity(this);
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_opciones, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = null;
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				this.onBackPressed();
				return true;
		case R.id.action_ajustes:
			i = new Intent(this, ActivitySettings.class);
			break;
		case R.id.action_extras:
			i = new Intent(this, FrmBilling.class);
			break;
		default:
			// Items other than home, settings and extras go to the default handling; only settings
			// and extras reach startActivity.
			return super.onOptionsItemSelected(item);
		}
		startActivity(i);
		return true;
	}
}
