/*
 * Shows the empresa layout and looks up its FrgDetalle fragment as a TabsConf_EmpresaF. The cast
 * throws ClassCastException if that fragment is of another type.
 */
package com.dorsatix.controlhoras;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

//La actividad del fragment
public class DetalleActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empresa);
		
		TabsConf_EmpresaF tabhost = null;
		FragmentManager fm;
		fm=getSupportFragmentManager();
		tabhost = (TabsConf_EmpresaF) fm.findFragmentById(R.id.FrgDetalle);
	}

}
