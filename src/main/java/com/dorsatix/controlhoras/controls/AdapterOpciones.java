/*
 * Shows a fixed array of Obj_Opciones as rows with an image, a title and an optional subtext,
 * inflating R.layout.estilo_opcion anew for each row.
 */
package com.dorsatix.controlhoras.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorsatix.controlhoras.R;
import com.dorsatix.controlhoras.model.Obj_Opciones;

public class AdapterOpciones extends ArrayAdapter<Obj_Opciones> {
	Activity context;
	Obj_Opciones[] listaOpciones;

	/**
	 * Takes the fragment's activity as context, so the fragment must be attached when this is
	 * built; getActivity returns null otherwise.
	 */
	public AdapterOpciones(Fragment context, Obj_Opciones[] listaOpciones) {
		super(context.getActivity(), R.layout.estilo_opcion, listaOpciones);
		this.context = context.getActivity();
		this.listaOpciones = listaOpciones;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		convertView = inflater.inflate(R.layout.estilo_opcion, null);

		ImageView imagen = (ImageView) convertView.findViewById(R.id.imagen);
		TextView titulo = (TextView) convertView.findViewById(R.id.titulo);
		TextView texto = (TextView) convertView.findViewById(R.id.texto);

		Obj_Opciones miopcion = listaOpciones[position];
		imagen.setImageResource(miopcion.getImagen());
		titulo.setText(miopcion.getOpcion());
		// A null or empty subtext hides the text line; since each row is newly inflated, a hidden
		// line never carries over to another row.
		if (miopcion.getSubtexto() == null || miopcion.getSubtexto().isEmpty())
			texto.setVisibility(View.GONE);
		else
			texto.setText(miopcion.getSubtexto());

		return (convertView);
	}
}
