package com.dorsatix.controlhoras.controls;

import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.dorsatix.controlhoras.PatchedExpandableListAdapter;

/**
 * Lo que ListFragment es a un ListView, para un ExpandableListView: la lista es la de la vista que
 * infla la subclase (layout expandable_listview).
 */
public class ExpandableListFragment extends Fragment {

	public ExpandableListView getExpandableListView() {
		return (ExpandableListView) getView().findViewById(android.R.id.list);
	}

	/**
	 * Pone el adaptador en la lista y le pasa los toques y las pulsaciones largas, con los que el
	 * adaptador lleva su modo de selección.
	 */
	public void setListAdapter(PatchedExpandableListAdapter adapter) {
		ExpandableListView lista = getExpandableListView();
		lista.setAdapter(adapter);
		lista.setOnChildClickListener(adapter);
		lista.setOnItemLongClickListener(adapter);
	}
}
