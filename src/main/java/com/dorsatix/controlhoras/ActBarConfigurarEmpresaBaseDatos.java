package com.dorsatix.controlhoras;

import androidx.fragment.app.Fragment;

/**
 * Pantalla con las opciones de base de datos y CSV (TabsConf_OpcionesBDAF); el inicio de la barra de acción vuelve atrás.
 */
public class ActBarConfigurarEmpresaBaseDatos extends ActBarConfigurarEmpresa {
	@Override
	protected Fragment nuevoFragment() {
		return new TabsConf_OpcionesBDAF();
	}
}
