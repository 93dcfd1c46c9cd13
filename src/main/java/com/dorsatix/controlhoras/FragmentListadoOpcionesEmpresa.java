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

/**
 * Lista las opciones de ajustes (empresa, logotipo, base de datos, acerca de, extras); un click se
 * pasa a la actividad a través de vOpcionesListener.
 */
public class FragmentListadoOpcionesEmpresa extends Fragment {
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

		// Los títulos son los textos que ActivitySettings compara para abrir cada pantalla
		datos = new Obj_Opciones[] {
				new Obj_Opciones(R.drawable.ic_dot,String.format(this.getResources().getString(R.string.opcion_empresa)),""),
				new Obj_Opciones(R.drawable.ic_dot,String.format(this.getResources().getString(R.string.opcion_empresa_extra)),""),
				new Obj_Opciones(R.drawable.ic_dot,String.format(this.getResources().getString(R.string.opcion_empresa_bd)),""),
				new Obj_Opciones(R.drawable.ic_dot,String.format(this.getResources().getString(R.string.acerca_de)),""),
				new Obj_Opciones(R.drawable.ic_medal6,String.format(this.getResources().getString(R.string.extras)),""),
		};
		lstListado = (ListView) getView().findViewById(R.id.LstListado);
		lstListado.setAdapter(new AdapterOpciones(this, datos));

        lstListado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null)
                    listener.onOpcionSeleccionado((Obj_Opciones) lstListado.getAdapter().getItem(position));

            }
        });
	}

    public void setOpcionesListener( vOpcionesListener ml ){
        listener = ml;
    }
}
