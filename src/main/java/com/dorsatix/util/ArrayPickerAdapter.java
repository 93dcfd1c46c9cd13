/*
 * Backs a list of AgentObject rows that can be narrowed by typed text. The constructor puts the
 * whole array into one list that both originalData and filteredData point to. The filter always
 * scans originalData, and publishResults swaps filteredData for the new list of matches, so the
 * full set is kept while getCount, getItem and getView read only the current matches. Rows show
 * getName, but matching uses toString, which returns getSearchString.
 */
package com.dorsatix.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acceso por medio de un array a los elementos mostrados en el dialogo que nos permite filtrar nuestro acceso a las búsquedas.
 * <p/>
 * Implementación simple de ArraPickerAdapter (FUERZA BRUTA)
 * proporciona el itemfilter
 */
class ArrayPickerAdapter extends BaseAdapter implements Filterable {

    private ArrayList<AgentObject>      originalData = null;
    private ArrayList<AgentObject>      filteredData = null;
    private int                         myResource;
    private ItemFilter                  mFilter      = new ItemFilter();
    private final LayoutInflater        mInflater;

    public ArrayPickerAdapter(Context context, int textViewResourceId, AgentObject[] data) {
        super();
        // Both fields share one list at first, and it is never changed in place, since filtering
        // replaces filteredData rather than editing it.
        this.originalData   = this.filteredData = new ArrayList<AgentObject>(Arrays.asList(data));
        this.mInflater      = LayoutInflater.from(context);
        this.myResource     = textViewResourceId;
    }

    public int getCount() {
        return filteredData.size();
    }

    public Object getItem(int position) {
        return filteredData.get(position);
    }

    /**
     * The id is the position within the current filtered list, so the same object can get a
     * different id after each filter pass.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        AgentObject entry = filteredData.get(position);
        View view;

        if (convertView == null) {
            view = mInflater.inflate(myResource, parent, false);
        } else {
            view = convertView;
        }

        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(entry.getName());

        return view;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * DEFINICIÓN DEL FILTRO
     **/
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults            results = new FilterResults();
            String                   filterString;
            final List<AgentObject>  list;
            int                      count;

            // Matching is a case-insensitive substring test. With search string "Acme Ltd", typing
            // "ME" becomes "me", which is found in "acme ltd". An empty constraint matches every
            // item.
            filterString    = constraint.toString().toLowerCase();
            list            = originalData;
            count           = list.size();

            final ArrayList<AgentObject> nlist = new ArrayList<AgentObject>(count);

            for (int i = 0; i < count; i++) {
                AgentObject filterableString = list.get(i);
                String el = filterableString.toString();
                if (el.toLowerCase().contains(filterString)) {
                    nlist.add(filterableString);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs after performFiltering. Assigning a fresh list leaves originalData intact, so
            // later, broader searches still see all items.
            filteredData = (ArrayList<AgentObject>) results.values;
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        TextView text;
    }
}
