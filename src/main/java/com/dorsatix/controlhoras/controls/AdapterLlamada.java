/*
 * Shows call-log entries as striped rows: each row gets an icon by call type, the caller name, the
 * number, and a line with the start time and duration. A fresh view is inflated for every list and
 * dropdown row, and its background alternates between the parity colors by position.
 */
package com.dorsatix.controlhoras.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsatix.controlhoras.R;
import com.dorsatix.util.CallLogModel;

import java.util.List;

public class AdapterLlamada extends ArrayAdapter<CallLogModel> {
    /**
     * Background colors cycled by row position; null turns striping off.
     */
    private int[] colors = null;
    private Activity activity;
    /**
     * Layout used for both list and dropdown rows; setDropDownViewResource overwrites it, so after
     * that call list rows use the dropdown layout too.
     */
    private int myResource;



    public AdapterLlamada(Activity activity, int row_layout, List<CallLogModel> telefonadas) {
        super(activity, row_layout, telefonadas);
        this.activity = activity;
        setParityColors( new int[] { Color.rgb(245, 245, 245), Color.rgb(213, 213, 213) } );

        myResource = row_layout;
    }

    protected View personalizarAspectoFila(int position, View vTarget){

        CallLogModel call = getItem(position);

        ImageView img = (ImageView) vTarget.findViewById(R.id.imagen);

        // Incoming, outgoing and missed calls get their own icons; any other CallLog type, such as
        // voicemail or rejected, falls back to the telephone icon.
        switch (call.getType()){
			case CallLog.Calls.INCOMING_TYPE:
				img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_recibida));
				break;
			case CallLog.Calls.OUTGOING_TYPE:
				img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_emitida));
				break;
			case CallLog.Calls.MISSED_TYPE:
				img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_perdida));
				break;
			default:
				img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_telephone));
				break;

        }

        TextView txtTop = (TextView)vTarget.findViewById(R.id.titulo);
        txtTop.setText(call.getName());

        TextView txtBttom = (TextView) vTarget.findViewById(R.id.texto);
        txtBttom.setText( call.getNumber() );

        TextView txt2 = (TextView) vTarget.findViewById(R.id.texto2);
        txt2.setText( call.getBeginDateTime() + ", " + call.getDuration4Text() );

        return vTarget;
    }

    protected void setParityColors(int[] colors){
        this.colors = colors ;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        this.myResource = resource;
        super.setDropDownViewResource(resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return makeView(position, convertView, parent, myResource);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return makeView(position, convertView, parent, myResource);
    }

    private View makeView(int position, View convertView, ViewGroup parent, int textViewResourceId) {

        // Inflamos la vista desde el xml
        LayoutInflater inf = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused: each call inflates a new row, using parent only for its
        // layout parameters.
        View vTarget = inf.inflate(textViewResourceId, parent, false);

        personalizarAspectoFila(position, vTarget);

        if (this.colors!=null) {
            // With the two default colors, even positions get the lighter grey and odd ones the
            // darker, e.g. position 3 gives colors[1].
            vTarget.setBackgroundColor(colors[position % colors.length]);
        }

        return vTarget;
    }
}
