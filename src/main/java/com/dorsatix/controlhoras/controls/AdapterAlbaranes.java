/*
 * Shows Obj_Albaran rows in a list: each row gets an icon chosen by the signed flag, the client
 * name looked up through ClienteDAO, the formatted date and a summary built from the actuación and
 * duration. The adapter reuses row views it is handed, and refreshContent swaps the whole data set
 * and triggers a redraw.
 */
package com.dorsatix.controlhoras.controls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsatix.controlhoras.DAO.AlbaranDAO;
import com.dorsatix.controlhoras.DAO.ClienteDAO;
import com.dorsatix.controlhoras.R;
import com.dorsatix.controlhoras.model.Obj_Albaran;
import com.dorsatix.controlhoras.model.Obj_Cliente;

import java.util.ArrayList;

public class AdapterAlbaranes extends BaseAdapter{
	protected Activity activity;
	/**
	 * The list given to the constructor is kept, not copied, so refreshContent also changes the
	 * caller's list.
	 */
	protected final ArrayList<Obj_Albaran> items;
	protected final AlbaranDAO albDAO;
	protected final ClienteDAO cliDAO;

	
	public AdapterAlbaranes(Activity activity, ArrayList<Obj_Albaran> items) {
		this.activity = activity;
		this.items = items;
		this.albDAO = new AlbaranDAO(activity);
		this.cliDAO = new ClienteDAO(activity);
	}
	
	/**
	 * Empties the held list, copies the given items into it, then notifies observers so the list
	 * view rebuilds; it always returns true.
	 */
	public boolean refreshContent(ArrayList<Obj_Albaran> items){
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();
		return true;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the albarán's own id, not its position.
		return items.get(position).getId();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the view supplied by ListView is null.
        if (convertView == null) {
        		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		//Inflamos la vista del layout
        		convertView = inflater.inflate(R.layout.listado_albaran_simple, null);

        	}
        
		// Every row, new or reused, is rewritten in full, so no values left from a recycled row
		// survive.
		writeRow4Completado(convertView, items.get(position));
		
		return convertView;
	}

	private String gs(int idString){
		return activity.getString(idString);
	}
	
	
	private void imgHide(View view){
		
		ImageView imgIcon = (ImageView)view.findViewById(R.id.imagen);
		imgIcon.setImageDrawable(activity.getResources().getDrawable( R.drawable.ic_sing ));
		imgIcon.setVisibility(View.GONE);

	}
	
	private void img4Firmado(View view, Obj_Albaran item){
		ImageView imgIcon = (ImageView)view.findViewById(R.id.imagen);
		
		// Only an esFirmado value of exactly 1 shows the signed icon; any other number, such as 0
		// or 2, shows the dot.
		if (item.getEsFirmado().intValue() == 1)
			imgIcon.setImageDrawable(activity.getResources().getDrawable( R.drawable.ic_sing ));
		else
			imgIcon.setImageDrawable(activity.getResources().getDrawable( R.drawable.ic_dot ));
	}
	
	private void writeRow4Completado(View view , Obj_Albaran albaran){
		
		img4Firmado(view, albaran);
		// One ClienteDAO lookup runs every time a row is drawn.
		Obj_Cliente cliente = cliDAO.getById(albaran.getIdCliente());
		
		TextView toma = (TextView) view.findViewById(R.id.titulo);
		toma.setText(cliente.getNombre());
		
		TextView fecha = (TextView) view.findViewById(R.id.fecha);
		
		fecha.setText(gs(R.string.fecha) + " " + albaran.getFechaWithFormat());
				
		TextView resumen = (TextView) view.findViewById(R.id.horas);
		// The format string takes the actuación first and the duration text second.
		resumen.setText( activity.getString(R.string.list_albaran__descripcion, albaran.getActuacion(), albaran.getDuracionText()) );
		
	}

}
