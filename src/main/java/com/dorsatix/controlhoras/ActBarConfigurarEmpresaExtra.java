package com.dorsatix.controlhoras;

import androidx.fragment.app.Fragment;

/**
 * Pantalla con el logotipo de la empresa (TabsConf_EmpresaExtraF); el inicio de la barra de acción vuelve atrás.
 */
public class ActBarConfigurarEmpresaExtra extends ActBarConfigurarEmpresa {
	@Override
	protected Fragment nuevoFragment() {
		return new TabsConf_EmpresaExtraF();
	}
}
