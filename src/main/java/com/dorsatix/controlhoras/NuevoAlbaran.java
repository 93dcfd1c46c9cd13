package com.dorsatix.controlhoras;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.dorsatix.controlhoras.DAO.AlbaranDAO;
import com.dorsatix.controlhoras.DAO.ConfiguracionDAO;
import com.dorsatix.controlhoras.model.Obj_Albaran;
import com.dorsatix.controlhoras.model.Obj_Configuracion;
import com.dorsatix.util.ArrayPickerDF;

import java.util.Date;

/**
 * Crea un albarán nuevo: primero se elige el cliente (o se crea uno), después se abre EdicionAlbaran
 * sobre el albarán creado. Si se cancela la elección no se crea nada.
 */
public class NuevoAlbaran extends Activity implements ArrayPickerDF.OnDialogDoneListener, ArrayPickerDF.OnDialogDoNewListener {

	private final static int ANYADIR_CLIENTE = 3;
	private boolean esperandoCliente = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Al cerrarse el selector (se saca de la pila) sin cliente elegido, se cierra esta pantalla
		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (getFragmentManager().getBackStackEntryCount() == 0 && !esperandoCliente) {
					finish();
				}
			}
		});
		if (savedInstanceState == null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.addToBackStack(null);
			ArrayPickerDF.newInstance(0, ArrayPickerDF.PET_CLIENTE, true).show(ft, "pick_cliente");
		}
	}

	@Override
	public void onDone(long id, String strCliente) {
		crearAlbaran(id, strCliente);
	}

	@Override
	public boolean onDoNew() {
		esperandoCliente = true;
		Intent iCliente = new Intent(this, ClienteNuevo.class);
		iCliente.putExtra("vaactu", 1);
		startActivityForResult(iCliente, ANYADIR_CLIENTE);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ANYADIR_CLIENTE) {
			esperandoCliente = false;
			if (resultCode == RESULT_OK && data.getLongExtra("new_id", -1) != -1) {
				crearAlbaran(data.getLongExtra("new_id", -1), data.getStringExtra("new_text"));
			} else {
				finish();
			}
		}
	}

	/** Guarda el albarán con el siguiente número y lo abre en EdicionAlbaran */
	private void crearAlbaran(long idCliente, String strCliente) {
		Obj_Configuracion mConfiguracion = ConfiguracionDAO.getConfiguracion(this);
		Obj_Albaran oAlbaran = new Obj_Albaran();
		oAlbaran.setIdCliente(idCliente);
		oAlbaran.setCliente(strCliente);
		oAlbaran.setFechaWithFormat(Obj_Configuracion.DateToIU(new Date()));
		oAlbaran.setHoraInicio(9999);
		oAlbaran.setHoraFin(9999);
		oAlbaran.setNumAlbaran(Long.toString(mConfiguracion.getNextNumAlbaran()));
		oAlbaran.setEsFirmado(0);
		new AlbaranDAO(this).insert(oAlbaran);
		mConfiguracion.incrementNextNumAlbaran();
		ConfiguracionDAO.saveConfiguracion(this, mConfiguracion);

		Intent iEdicion = new Intent(this, EdicionAlbaran.class);
		iEdicion.putExtra("_id", oAlbaran.getId());
		startActivity(iEdicion);
		finish();
	}
}
