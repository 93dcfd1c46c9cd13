package com.dorsatix.controlhoras;

import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Adapter de lista expandible que selecciona hijos como un ListView en CHOICE_MODE_MULTIPLE_MODAL:
 * una pulsación larga abre el modo de acción y marca el hijo, en el modo cada toque lo marca o
 * desmarca, al desmarcar el último se cierra el modo y al cerrarlo se borran las marcas. Fuera del
 * modo el toque va al OnChildClickListener.
 */
public abstract class PatchedExpandableListAdapter extends BaseExpandableListAdapter
		implements ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener {

	public enum ChoiceMode { MULTIPLE_MODAL }

	public interface ChoiceModeListener extends ActionMode.Callback {
		void onGroupCheckedStateChanged(ActionMode mode, int groupPosition, long id, boolean checked);
		void onChildCheckedStateChanged(ActionMode mode, int groupPosition, long groupId, int childPosition, long childId, boolean checked);
	}

	private final LayoutInflater inflater;
	// Posiciones empaquetadas (ExpandableListView.getPackedPositionForChild) de los hijos marcados
	private final Set<Long> checkedChildren = new LinkedHashSet<Long>();
	private ChoiceMode choiceMode;
	private ChoiceModeListener choiceModeListener;
	private ExpandableListView.OnChildClickListener onChildClickListener;
	private ActionMode actionMode;

	public PatchedExpandableListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public abstract View getGroupView(LayoutInflater inflater, int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

	public abstract View getChildView(LayoutInflater inflater, int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return getGroupView(inflater, groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = getChildView(inflater, groupPosition, childPosition, isLastChild, convertView, parent);
		view.setActivated(checkedChildren.contains(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)));
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setChoiceMode(ChoiceMode choiceMode) {
		this.choiceMode = choiceMode;
	}

	public void setMultiChoiceModeListener(ChoiceModeListener listener) {
		this.choiceModeListener = listener;
	}

	public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
		this.onChildClickListener = listener;
	}

	public Long[] getCheckedChildPositions() {
		return checkedChildren.toArray(new Long[checkedChildren.size()]);
	}

	public int getCheckedChildCount() {
		return checkedChildren.size();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		if (actionMode == null) {
			return onChildClickListener != null && onChildClickListener.onChildClick(parent, v, groupPosition, childPosition, id);
		}
		long packed = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
		setChildChecked(groupPosition, childPosition, !checkedChildren.contains(packed));
		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		long packed = ((ExpandableListView) parent).getExpandableListPosition(position);
		if (choiceMode != ChoiceMode.MULTIPLE_MODAL || choiceModeListener == null
				|| ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			return false;
		}
		if (actionMode == null && (actionMode = parent.startActionMode(new ModoSeleccion())) != null) {
			setChildChecked(ExpandableListView.getPackedPositionGroup(packed), ExpandableListView.getPackedPositionChild(packed), true);
		}
		return true;
	}

	private void setChildChecked(int groupPosition, int childPosition, boolean checked) {
		long packed = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
		if (checked) {
			checkedChildren.add(packed);
		} else {
			checkedChildren.remove(packed);
		}
		notifyDataSetChanged();
		choiceModeListener.onChildCheckedStateChanged(actionMode, groupPosition, getGroupId(groupPosition),
				childPosition, getChildId(groupPosition, childPosition), checked);
		if (checkedChildren.isEmpty()) {
			actionMode.finish();
		}
	}

	// Pasa el modo de acción al ChoiceModeListener y borra las marcas cuando el modo termina
	private class ModoSeleccion implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return choiceModeListener.onCreateActionMode(mode, menu);
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return choiceModeListener.onPrepareActionMode(mode, menu);
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return choiceModeListener.onActionItemClicked(mode, item);
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			choiceModeListener.onDestroyActionMode(mode);
			actionMode = null;
			checkedChildren.clear();
			notifyDataSetChanged();
		}
	}
}
