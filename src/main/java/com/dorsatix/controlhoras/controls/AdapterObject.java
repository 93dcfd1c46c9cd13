/*
 * Base adapter for lists of model objects: it inflates a layout per row, hands it to a subclass
 * hook to fill, stripes backgrounds by position, and filters by lowercase substring match on a
 * subclass-chosen text. Two lists back it: the visible one, which is the ArrayAdapter's own list,
 * and a copy holding every item, which filtering reads from. add and addAll put new items in both,
 * and each filter result replaces the visible list's contents. An optional no-data row counts as
 * one row when the visible list is empty.
 */
package com.dorsatix.controlhoras.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dorsatix.controlhoras.model.modelObjectID;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AdapterObject<T extends modelObjectID> extends ArrayAdapter<T> implements	Filterable	{
	
	private int[] colors = null;
	private String noDataTxt = "No data";
	
	private ArrayList<T> vOriginalData = null;
	private ArrayList<T> vFilteredData;
	private Filter mFilter;

	private boolean showNoDataMsg = false;
	/**
	 * String resource id for the no-data row; it stays 0 while showNoDataMsg is false.
	 */
	private int noDataMsg = 0;

	private int myResource;
	private int myDropDownResource;
	
	
	public AdapterObject(Context context, int textViewResourceId,
			ArrayList<T> objects, int noDataResId) {
		    
		super(context, textViewResourceId, objects);

		// vFilteredData is the same list as the ArrayAdapter's, so publishResults changes the
		// caller's list in place. vOriginalData is a shallow copy taken now; add and addAll put
		// later items in it too.
		vFilteredData = objects;
		vOriginalData = (ArrayList<T>) objects.clone();

		setParityColors( new int[] { Color.rgb(245, 245, 245), Color.rgb(213, 213, 213) } );
		myResource = textViewResourceId;
		myDropDownResource = myResource;

		noDataTxt = getContext().getResources().getString(noDataResId);
		
	}

	protected void setParityColors(int[] colors){
		this.colors = colors ;
	}
	
	public void applyEmptyText(TextView emptyText){
		emptyText.setText(noDataTxt);
	}
	
	protected abstract View personalizarAspectoFila(int position, View vTarget, SpecialRow whichRow);
	protected abstract String convertirItemToText(T item);
	
	protected void setNoDataMsgDELETE(int msgRes){
		if (msgRes!=0){
			showNoDataMsg = true;
			noDataMsg = msgRes;
		} else {
			showNoDataMsg = false;
			noDataMsg = 0;
		}
	}
	
	protected int getNoDataMsg(){
		return noDataMsg;
	}
	
	protected boolean hasNoDataMsg(){
		return showNoDataMsg;
	}

	/**
	 * The item also goes into the unfiltered copy, so a later filter, or clearing the filter,
	 * still includes it.
	 */
	@Override
	public void add(T object) {
		vOriginalData.add(object);
		super.add(object);
	}

	@Override
	public void addAll(Collection<? extends T> collection) {
		vOriginalData.addAll(collection);
		super.addAll(collection);
	}

	@Override
    public void setDropDownViewResource(int resource) {
        this.myDropDownResource = resource;
        super.setDropDownViewResource(resource);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return makeView(position, convertView, parent, myResource);
	}

	
	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return makeView(position, convertView, parent, myDropDownResource);
    }

	private View makeView(int position, View convertView, ViewGroup parent, int textViewResourceId){

		// Inflamos la vista desde el xml
		LayoutInflater inf = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vTarget = inf.inflate(textViewResourceId, parent, false);

		SpecialRow sr = SpecialRow.NORMAL;

		// Only the first row of an empty underlying list becomes NODATA; makeView never picks
		// ADDNEW, so subclasses only receive NORMAL and NODATA from here.
		if (position == 0 && super.getCount() == 0 && hasNoDataMsg()){
			// Fila de aviso cuando no hay datos
			sr = SpecialRow.NODATA;
		}

		personalizarAspectoFila(position, vTarget, sr);

		if (colors!=null) {
			vTarget.setBackgroundColor(colors[position % colors.length]);
		}

		return vTarget;
	}

	@Override
	public int getCount() {
		// Counts the visible (filtered) items; an empty list reports 1 when the no-data row is on,
		// so the ListView still draws that row.
		int count = vFilteredData.size();
		if (count==0 && hasNoDataMsg()){
			Log.w("ObjectAdapter","getCount: NO HAY DATOS");
			count = 1;
		}
		return count;
		
	}

	@Override
	public T getItem(int position) {
		    	
		// Positions past the visible items, such as the no-data row at 0 of an empty list, give
		// null, and getItemId then returns -1.
		if (position < vFilteredData.size())
			return vFilteredData.get(position);
		else
			Log.w("ObjectAdapter","getItem: NO HAY DATOS o ADDNEW ("+position+" >= "+getCount()+")");

    	return null;
    }
	
    @Override
    public final long getItemId(int position) {
    	T item = getItem(position);
    	if (item==null) return -1;
    	
    	return item.getId();
    }


    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new AdapterObjectFilter();
        }
        return mFilter;
    }

    private class AdapterObjectFilter extends Filter{

    	/**
    	 * Runs off the UI thread, reading only vOriginalData and building a new list of matches.
    	 * Example: constraint "ANA" becomes "ana" and matches an item whose text is "Ventana 12".
    	 */
    	@Override
        protected FilterResults performFiltering( CharSequence constraint) {
            // A null constraint, like an empty one, shows every item.
            if (constraint != null) constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            ArrayList<T> filteredItems = new ArrayList<T>();


            if(constraint != null && constraint.length() > 0)
            {
                // Comparamos en minusculas

				for (T ob :vOriginalData)
                    if(convertirItemToText(ob).toLowerCase().contains(constraint))
                        filteredItems.add(ob);

                result.count = filteredItems.size();
                result.values = filteredItems;
            }
            else{
                synchronized(this) {
                    // Hands back the unfiltered copy itself; publishResults only copies out of it,
                    // so the copy is left unchanged.
                    result.values = vOriginalData;
                    result.count = vOriginalData.size();
                }
            }

            return result;
        }

        protected void publishResults( CharSequence constraint, FilterResults results)
        {

            // The shown rows become the results: none when nothing matches, as for an empty table.
            vFilteredData.clear();
            vFilteredData.addAll((ArrayList<T>)results.values);
            // With no matches the adapter is invalidated rather than just changed; getCount may
            // still report the no-data row.
            if (results.count > 0) {
                Log.println(Log.ERROR, "Results", "FOUND");
                notifyDataSetChanged();
            } else {
                Log.println(Log.ERROR, "Results", "-");
                notifyDataSetInvalidated();
            }
        }
    }



	/**
	 * Passed to personalizarAspectoFila so a subclass knows whether to fill the row from getItem
	 * or show the no-data text.
	 */
	protected enum SpecialRow{
		NORMAL,
		NODATA,
		ADDNEW
	}

}
