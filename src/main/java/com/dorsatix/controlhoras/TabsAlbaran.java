package com.dorsatix.controlhoras;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Albaranes en dos pestañas: por fecha (0) y por cliente (1). Abre en la pestaña guardada en la
 * preferencia "tabalbaran".
 */
public class TabsAlbaran extends FragmentActivity implements ActionBar.TabListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_por_fecha).setTabListener(this), false);
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_por_cliente).setTabListener(this), false);

		int tab = PreferenceManager.getDefaultSharedPreferences(this).getInt("tabalbaran", 0);
		actionBar.setSelectedNavigationItem(tab);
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
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Cada pestaña crea su listado de nuevo, con el nTab de su posición
		Fragment listado;
		if (tab.getPosition() == 0) {
			ListadoAlbaranesPorFecha porFecha = new ListadoAlbaranesPorFecha();
			porFecha.nTab = 0;
			listado = porFecha;
		} else {
			ListadoAlbaranesPorCliente porCliente = new ListadoAlbaranesPorCliente();
			porCliente.nTab = 1;
			listado = porCliente;
		}
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, listado).commit();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
