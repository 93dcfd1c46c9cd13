package com.dorsatix.controlhoras;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

/**
 * Pantalla con las opciones de base de datos y CSV (TabsConf_OpcionesBDAF); el inicio de la barra de acción vuelve atrás.
 */
public class ActBarConfigurarEmpresaBaseDatos extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Al recrearse, el gestor de fragments ya restaura el fragment
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new TabsConf_OpcionesBDAF())
					.commit();
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
