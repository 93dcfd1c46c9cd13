package com.dorsatix.controlhoras;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.dorsatix.controlhoras.model.Obj_Opciones;

/**
 * Settings screen listing company options; each chosen option opens its own configuration screen.
 */
public class ActivitySettings extends FragmentActivity implements FragmentListadoOpcionesEmpresa.vOpcionesListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_ajustes);

		// The fragment is declared in the layout, so it exists after setContentView; a missing id
		// would fail on the next line.
		FragmentListadoOpcionesEmpresa listadoOpciones= (FragmentListadoOpcionesEmpresa) getSupportFragmentManager().findFragmentById(R.id.FrgListado666);
		
		listadoOpciones.setOpcionesListener(this);

		//Solo cuando se desea volver, y volver de forma correcta en la jeraqui­a
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onOpcionSeleccionado(Obj_Opciones opcion) {
		// Options are matched by their localized text, so labels must match the string resources
		// exactly; String.format with no arguments still treats % in the text as a format
		// specifier.
		if(opcion.getOpcion().equals(String.format(getResources().getString(R.string.opcion_empresa)))){
			Intent intent = new Intent(ActivitySettings.this, ActBarConfigurarEmpresa.class);
			startActivity(intent);
		}
		if(opcion.getOpcion().equals(String.format(getResources().getString(R.string.opcion_empresa_extra)))){
			Intent intent = new Intent(ActivitySettings.this, ActBarConfigurarEmpresaExtra.class);
			startActivity(intent);
		}
		if(opcion.getOpcion().equals(String.format(getResources().getString(R.string.opcion_empresa_bd)))){
			Intent intent = new Intent(ActivitySettings.this, ActBarConfigurarEmpresaBaseDatos.class);
			startActivity(intent);
		}
		if(opcion.getOpcion().equals(String.format(getResources().getString(R.string.acerca_de)))){
			Intent intent = new Intent(ActivitySettings.this, ActBarConfigurarAcercaDe.class);
			startActivity(intent);
		}
		if(opcion.getOpcion().equals(String.format(getResources().getString(R.string.extras)))){
			Intent intent = new Intent(ActivitySettings.this, FrmBilling.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflamos el menú; esto agrega elementos a la barra de acción si está presente.
		getMenuInflater().inflate(R.menu.menu_opciones, menu);
		// Devolvemos verdadero por defecto El planteamiento es poner true si queremos que se despliegue el menú
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			//Si se desea volver a la actividad padre y en la jerarquí­a
			case android.R.id.home:
				// The home arrow behaves like back so the user returns to the screen that opened
				// this one.
				onBackPressed(); return true;
			case R.id.action_ajustes:
				// Starts a new copy of this same screen on top of the current one.
				Intent i = new Intent(this, ActivitySettings.class);
				startActivity(i);
				return true;
			case R.id.action_extras:
				Intent j = new Intent(this, FrmBilling.class);
				startActivity(j);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
