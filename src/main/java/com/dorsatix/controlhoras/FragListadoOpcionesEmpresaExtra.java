/*
 * Shows two extra options, each with an icon, title and description, and hands the tapped option
 * to a registered listener. The view is inflated in onCreateView, and the list is filled later,
 * once resources and getView() are available.
 */
package com.dorsatix.controlhoras;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorsatix.controlhoras.controls.AdapterOpciones;
import com.dorsatix.controlhoras.model.Obj_Opciones;

public class FragListadoOpcionesEmpresaExtra extends Fragment {
    public interface vOpcionesListener {
        public void onOpcionSeleccionado(Obj_Opciones item);
    }

	private Obj_Opciones[] datos;
	private ListView lstListado;
    private vOpcionesListener listener;

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_listado, container, false);

		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		datos = new Obj_Opciones[] {
				new Obj_Opciones(R.drawable.ic_medal6,String.format(this.getResources().getString(R.string.importar_clientes_extra)),String.format(this.getResources().getString(R.string.billing_csv_info))),
                new Obj_Opciones(R.drawable.ic_medal6,String.format(this.getResources().getString(R.string.sin_publicidad)),String.format(this.getResources().getString(R.string.billing_ads))),
		};
		// getView() returns the view inflated in onCreateView, so this must run after it, and that
		// layout must contain LstListado.
		lstListado = (ListView) getView().findViewById(R.id.LstListado);
		lstListado.setAdapter(new AdapterOpciones(this, datos));

        lstListado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored until a listener is set; the option is read back from the
                // adapter at the clicked position.
                if (listener != null)
                    listener.onOpcionSeleccionado((Obj_Opciones) lstListado.getAdapter().getItem(position));

            }
        });
	}

    /**
     * May be called before or after the list is built, because the click handler reads this field
     * only when a click happens.
     */
    public void setOpcionesListener( vOpcionesListener ml ){
        listener = ml;
    }
}
