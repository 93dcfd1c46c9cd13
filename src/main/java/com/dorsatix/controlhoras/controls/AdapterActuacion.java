/*
 * Lists Obj_Tarea items by their tipo on top of AdapterObject, which supplies inflation, row
 * striping, the no-data row and filtering; the filter here matches on tipo alone.
 */
package com.dorsatix.controlhoras.controls;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorsatix.controlhoras.R;
import com.dorsatix.controlhoras.model.Obj_Tarea;

import java.util.ArrayList;

public class AdapterActuacion extends AdapterObject<Obj_Tarea> {

	public AdapterActuacion(Context context, int textViewResourceId,
			ArrayList<Obj_Tarea> objects) {
		
		super(context, textViewResourceId, objects, R.string.noactuaciones);

		
	}
	
	/**
	 * Writes only into android.R.id.text2, so the row layout must contain that view. For NODATA,
	 * getNoDataMsg returns a string resource id, so the int overload of setText looks up that
	 * string.
	 */
	@Override
	protected View personalizarAspectoFila(int position, View vTarget, SpecialRow whichRow) {
		
		TextView txt2 = (TextView) vTarget.findViewById(android.R.id.text2);

		switch(whichRow){
			case NORMAL:

				Obj_Tarea actuacion = getItem(position);

				Log.i("Adapter Actuacion", "id: " + actuacion.getId() + " / tipo: " + actuacion.getTipo());
				txt2.setText(actuacion.getTipo());

				break;
			case ADDNEW:
				txt2.setText("TEXTO SIN IMPLEMENTAR");
				break;
			case NODATA:
				txt2.setText(getNoDataMsg());
				break;
		}

		return vTarget;
	}

	@Override
	protected String convertirItemToText(Obj_Tarea item) {
		return item.getTipo();
	}

}
