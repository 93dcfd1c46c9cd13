package com.dorsatix.controlhoras;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Pantalla con los datos de la empresa (TabsConf_EmpresaF); el inicio de la barra de acción vuelve atrás.
 */
public class ActBarConfigurarEmpresa extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Al recrearse, el gestor de fragments ya restaura el fragment
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, nuevoFragment())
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

	/** El fragment que muestra la pantalla; las otras pantallas de ajustes dan el suyo. */
	protected Fragment nuevoFragment() {
		return new TabsConf_EmpresaF();
	}
}
