/*
 * Shows the active tasks from the database in a list and opens an edit screen when one is tapped.
 * Because onTestFiltro is always true, the filtered layout and its SearchView are used. Each
 * keystroke in the SearchView is passed to the adapter's filter. onResume reloads the tasks and
 * builds a new adapter every time the screen returns to the foreground, then reapplies any text
 * already typed. The action-bar menu can go back or start TareaNuevo to add a task.
 */
package com.dorsatix.controlhoras;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsatix.controlhoras.DAO.TareaDAO;
import com.dorsatix.controlhoras.controls.AdapterActuacion;
import com.dorsatix.controlhoras.model.Obj_Tarea;

import java.util.ArrayList;

public class TareaListado extends ListActivity {
	// for debug
	private static final String TAG = "TareaListado";

	/**
	 * Nothing shown ever changes this field, so the filtered layout, the SearchView listener and
	 * the menu are always set up.
	 */
	private boolean onTestFiltro = true; // as flag to test searchview action
	/**
	 * Stays null until the first onResume, so the query listener checks for null before filtering.
	 */
	private AdapterActuacion adapter = null;

	ArrayList<Obj_Tarea> vTareas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (onTestFiltro)
			setContentView(R.layout.listview_filtered);
		else
			setContentView(R.layout.listview_default);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		Log.w(TAG, "onCreate");

		if (onTestFiltro) {
			// get reference to the SearchView
			SearchView searchView = (SearchView) findViewById(R.id.searchView1);
			searchView
					.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

						@Override
						public boolean onQueryTextSubmit(String query) {
							Log.w(TAG, "onQueryTextSubmit");
							// Returning false leaves the submit to the SearchView's default
							// handling; filtering already happens as the text changes.
							return false;
						}

						@Override
						public boolean onQueryTextChange(String newText) {
							Log.w(TAG, "onQueryTextChange");
							if (adapter != null) {
								adapter.getFilter().filter(newText);
							}
							return false;
						}
					});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.w(TAG, "onResume: begin");
		// Load the tasks...
		obtenActuaciones(this);
		// This replaces the adapter on every resume, and the new one is unfiltered.
		mostrarActuaciones();
		if (onTestFiltro) {
			SearchView searchView = (SearchView) findViewById(R.id.searchView1);
			if (adapter != null) {
				String items2search = searchView.getQuery().toString();
				// A non-empty query survives in the SearchView, so it is applied again to the new
				// adapter; an empty query leaves the full list.
				if (items2search.length() > 0) {
					adapter.getFilter().filter(items2search);
				}
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.w(TAG, "onListItemClick");
		// An empty list opens nothing.
		if (!vTareas.isEmpty()) {
			super.onListItemClick(l, v, position, id);
			v.setBackgroundColor(Color.rgb(189, 191, 198)); // GRAY
			// Llamar a la actividad TareaEdicion
			Intent i = new Intent(this, TareaEdicion.class);
			Bundle b = new Bundle();
			// The name sent is the list item's toString, and the "_id" extra is the task's id
			// taken from vTareas at the same position.
			b.putString("NOMBRE", l.getItemAtPosition(position).toString());
			b.putLong("_id", (vTareas.get(position)).getId());
			i.putExtras(b);
			startActivity(i);
		}
	}

	// Obtiene las tareas desde base de datos
	private void obtenActuaciones(Context context) {
		Log.w(TAG, "obtenActuaciones");
		try {
			TareaDAO tareaDAO = new TareaDAO(context);
			// On failure vTareas keeps its earlier value and a short toast is shown instead.
			vTareas = tareaDAO.listAllActiveActuacion();
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("log_tag", e.toString());
			Toast.makeText(getApplicationContext(), R.string.noactuaciones,
					Toast.LENGTH_SHORT).show();
		}

	}

	// Muestra en el ListView las tareas obtenidas
	private void mostrarActuaciones() {
		Log.w(TAG, "layout [mostrarActuaciones] : layout.estilo_listado_clientes");
		adapter = new AdapterActuacion(this,
				R.layout.estilo_listado_actuaciones, vTareas);
		TextView emptyText = (TextView) getListView().getEmptyView();
		// The list's empty view is handed to the adapter so it can set the text shown when there
		// are no tasks.
		adapter.applyEmptyText(emptyText);
		this.setListAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (onTestFiltro) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_list_tarea, menu);
		}
		return true;
	}

	// define your actions when the item is pressed
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id;
		Intent i = null;
		id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				this.onBackPressed();
				return true;
		case R.id.action_new:
			i = new Intent(this, TareaNuevo.class);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Only the action_new case reaches this line; home and unknown items return earlier.
		startActivity(i);
		return true;
	}
}
