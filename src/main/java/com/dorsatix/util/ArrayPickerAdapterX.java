/*
 * Serves the same filterable AgentObject list as an ArrayAdapter subclass. vAgentsFilter holds the
 * rows currently shown and starts as a copy of the constructor array. The first filter pass copies
 * it into vAgentsOrig, which then holds the full set for all later searches. Each pass matches
 * toString case-insensitively, and publishResults replaces vAgentsFilter. It then reports the data
 * as changed when there are matches and as invalidated when there are none.
 */
package com.dorsatix.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

class ArrayPickerAdapterX extends ArrayAdapter<AgentObject> {

    private ArrayList<AgentObject>      vAgentsOrig;
    private ArrayList<AgentObject>      vAgentsFilter;
    private int                         myResource;
    /**
     * Created on the first getFilter call and reused afterwards, so vAgentsOrig is shared by every
     * filter pass.
     */
    private ArrayFilterX                mFilter;
    private final LayoutInflater        mInflater;

    public ArrayPickerAdapterX(Context context, int textViewResourceId, AgentObject[] data) {
        // ArrayAdapter keeps its own list built from data, but getCount(), getItem() and getView()
        // all read vAgentsFilter, so they agree with the rows shown after filtering.
        super(context, textViewResourceId, data);
        this.myResource     = textViewResourceId;
        this.mInflater      = LayoutInflater.from(context);
        this.vAgentsFilter  = new ArrayList<AgentObject>(Arrays.asList(data));
    }

    @Override
    public int getCount() {
        return vAgentsFilter.size();
    }

    @Override
    public AgentObject getItem(int position) {
        return vAgentsFilter.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AgentObject entry;
        View view;

        entry = vAgentsFilter.get(position);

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
        if (mFilter == null) {
            mFilter = new ArrayFilterX();
        }
        return mFilter;
    }

    /**
     * DEFINICIÓN DEL FILTRO
     **/
    private class ArrayFilterX extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            ArrayList<AgentObject> values = new ArrayList<AgentObject>();

            // This snapshot is taken before any result is published, so it captures the untouched
            // initial data. Later passes skip it and keep reading the same full list.
            if (vAgentsOrig == null) {
                vAgentsOrig = new ArrayList<AgentObject>(vAgentsFilter);
            }

            // A null or empty prefix restores every item as a new copy, so vAgentsFilter never
            // becomes the snapshot list itself.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<AgentObject> list = new ArrayList<AgentObject>(vAgentsOrig);
                results.values = list; results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                // Candidates come from the full snapshot, so every search scans the initial data.
                int count = vAgentsOrig.size();
                for (int i = 0; i < count; i++) {
                    AgentObject value = vAgentsOrig.get(i);
                    String valueText = value.toString();

                    // Despite the name, prefix is matched anywhere in the text, so "ta" matches
                    // both "Tarea" and "Cita".
                    if (valueText.toLowerCase().contains(prefixString)) {
                        values.add(value);
                    }
                }
                results.values = values; results.count = values.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence cons, FilterResults results) {

            vAgentsFilter = (ArrayList<AgentObject>) results.values;
            // Zero matches sends notifyDataSetInvalidated instead of notifyDataSetChanged. With 3
            // matches, the list simply redraws those 3 rows.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }


    }
}
