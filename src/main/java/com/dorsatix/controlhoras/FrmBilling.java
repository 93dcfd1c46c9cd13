package com.dorsatix.controlhoras;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dorsatix.controlhoras.model.Obj_Opciones;
import com.dorsatix.util.BillingInfo;

/**
 * Extras screen: lists the products on sale; picking one asks the store to buy it through
 * BillingInfo and says so when the store refuses.
 */
public class FrmBilling extends FragmentActivity implements FragListadoOpcionesEmpresaExtra.vOpcionesListener {
	private BillingInfo billing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_billing);

		FragListadoOpcionesEmpresaExtra listadoOpciones = (FragListadoOpcionesEmpresaExtra) getSupportFragmentManager().findFragmentById(R.id.FrgBilling);
		listadoOpciones.setOpcionesListener(this);

		billing = new BillingInfo(getPackageName(), this);
	}

	@Override
	protected void onDestroy() {
		if (billing != null) billing.destroy();
		super.onDestroy();
	}

	@Override
	public void onOpcionSeleccionado(Obj_Opciones opcion) {
		String sku;
		if (opcion.getOpcion().equals(getString(R.string.importar_clientes_extra)))
			sku = BillingInfo.SKU_PREMIUM;
		else if (opcion.getOpcion().equals(getString(R.string.sin_publicidad)))
			sku = BillingInfo.SKU_SIN_PUBLICIDAD;
		else
			return;
		if (!billing.comprar(sku))
			Toast.makeText(this, getString(R.string.compra_rechazada, opcion.getOpcion()), Toast.LENGTH_LONG).show();
	}
}
