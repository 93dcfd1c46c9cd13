/*
 * Lists Obj_Cliente items by name on top of AdapterObject, while filtering matches on name plus
 * CIF, so typing part of a CIF also finds the client.
 */
package com.dorsatix.controlhoras.controls;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorsatix.controlhoras.R;
import com.dorsatix.controlhoras.model.Obj_Cliente;

import java.util.ArrayList;

public class AdapterCliente extends AdapterObject<Obj_Cliente> {

	public AdapterCliente(Context context, int textViewResourceId,
			ArrayList<Obj_Cliente> objects) {
		
		super(context, textViewResourceId, objects, R.string.noclientes);

	}
	
	/**
	 * Fills only android.R.id.text1; for NODATA the int from getNoDataMsg is passed to setText as
	 * a string resource id.
	 */
	@Override
	protected View personalizarAspectoFila(int position, View vTarget, SpecialRow whichRow) {
		
		TextView txt1 = (TextView) vTarget.findViewById(android.R.id.text1);

		switch(whichRow){
			case NORMAL:

				Obj_Cliente cliente = getItem(position);

				txt1.setText(cliente.getNombre());

				break;
			case ADDNEW:
				txt1.setText("TEXTO SIN IMPLEMENTAR");
				break;
			case NODATA:
				txt1.setText(getNoDataMsg());
				break;
		}

		return vTarget;
	}

	@Override
	protected String convertirItemToText(Obj_Cliente item) {
		return item.getNombre()+" "+item.getCif();
	}

}
