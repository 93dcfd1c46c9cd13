/*
 * Package-private base adapter that inflates a row per position, lets a subclass fill it through
 * personalizarAspectoFila with a SpecialRow kind, and stripes backgrounds by position. Counting
 * and item lookup go straight to the ArrayAdapter's list, with no filtering; an optional no-data
 * row is reported as a single row when that list is empty.
 */
package com.dorsatix.controlhoras.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorsatix.controlhoras.model.modelObjectID;

import java.util.List;

abstract class AdapterObjectOLD<T extends modelObjectID> extends ArrayAdapter<T> {
	
	private int[] colors = null;
	/**
	 * Overwritten in the constructor from noDataResId and shown by applyEmptyText in an external
	 * empty view.
	 */
	private String noDataTxt = "No data";
	
	private boolean showNoDataMsg = false;
	private int noDataMsg = 0;

	private int myResource;
	private int myDropDownResource;
	
	
	public AdapterObjectOLD(Context context, int textViewResourceId,
			List<T> objects, int noDataResId) {
		
		super(context, textViewResourceId, objects);
		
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
	
	/**
	 * A nonzero resource id turns on the single NODATA row; 0 turns it off and resets the id.
	 */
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

		// Only row 0 of an empty list becomes NODATA, and only while the message is on.
		if (position == 0 && super.getCount() == 0 && hasNoDataMsg()){
			// Fila de aviso cuando no hay datos
			sr = SpecialRow.NODATA;
		}

		personalizarAspectoFila(position, vTarget, sr);

		if (colors!=null) {
			// Rows alternate between the two default greys: position 4 uses colors[0], position 5
			// colors[1].
			vTarget.setBackgroundColor(colors[position % colors.length]);
		}

		return vTarget;
	}

	@Override
	public int getCount() {
		// With the message on, an empty list counts as 1 row; for example 0 items gives 1, while 3
		// items stay 3.
		int count = super.getCount();
		if (count==0 && hasNoDataMsg()){
			Log.w("ObjectAdapter","getCount: NO HAY DATOS");
			count = 1;
		}
		return count;
		
	}

	@Override
	public T getItem(int position) {
		    	
		// Out-of-range positions, including the no-data row, return null rather than throwing, and
		// getItemId turns that into -1.
		if (position < super.getCount())
			return super.getItem(position);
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




	protected enum SpecialRow{
		NORMAL,
		NODATA,
		ADDNEW
	}

}
