/*
 * Binds albaran rows from a database cursor to RecyclerView items: each row shows a number, a
 * date, a customer name, a signed marker and a circle holding the name's first letter in a colour
 * taken from the name. The adapter owns its cursor; swapCursor closes the old one before taking
 * the new one, and getItemCount and each bind read from whichever is current. Every item view
 * sends its clicks to the adapter, which forwards them to listeners set from outside.
 * getIDFromView maps a tapped view back to its row's _ID through the RecyclerView that the attach
 * and detach callbacks keep in mRecyclerView.
 */
package com.dorsatix.albaranesplus.Contracts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsatix.albaranesplus.Contracts.AlbaranContract.AlbaranEntry;
import com.dorsatix.controlhoras.R;
import com.dorsatix.controlhoras.model.Obj_Configuracion;
import com.dorsatix.util.CircularTextView;

public class AlbaranAdapter extends RecyclerView.Adapter<AlbaranAdapter.AlbaranViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Fixed palette of colour ints passed to GradientDrawable.setColor; one name always hashes to
     * the same entry, so a customer keeps one colour across binds.
     */
    private static int[] colorList = {-957596, -686759, -416706, -1784274, -9977996,
            -10902850, -14642227, -5414233, -7561473, -6190977, -7297874};

    /**
     * Counters used only to log every 100th create and bind.
     */
    private int countCreate = 0;
    private int countBind = 0;
    private Context mContext;
    /**
     * Owned by the adapter: swapCursor closes it before replacing it.
     */
    private Cursor mCursor;
    /**
     * Set only while attached, so getIDFromView returns -1 when the adapter is not shown in a
     * list.
     */
    private RecyclerView mRecyclerView;
    private View.OnClickListener mClickListener;
    private View.OnLongClickListener mLongListener;
    private Filter mFilter;
    public AlbaranAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;
    }

    @Override
    public AlbaranViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view to the parent itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.listado_albaran_fecha_hijo, parent, false);
        // The adapter is the listener for every item, so clicks reach mClickListener and
        // mLongListener even if those are set after views are created.
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
        countCreate++;
        if (countCreate % 100 == 0) {
            Log.e("onCreateViewHolder", "N. " + countCreate);
        }
        return new AlbaranViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AlbaranViewHolder holder, int position) {
        // A position the cursor cannot reach returns early and leaves the holder showing its
        // previous row.
        if (!mCursor.moveToPosition(position)) {
            return;
        }

        if (holder instanceof AlbaranViewHolder) {
            //Pintamos los datos
            AlbaranViewHolder viewHolder = holder;
            // Column indices are looked up by name on every bind, so the query must return these
            // four columns.
            String numAlbaran = mCursor.getString(mCursor.getColumnIndex(AlbaranEntry.COLUMN_NUM));
            String fecha = mCursor.getString(mCursor.getColumnIndex(AlbaranEntry.COLUMN_FECHA));
            String nombre = mCursor.getString(mCursor.getColumnIndex(AlbaranEntry.COLUMN_CLIENTE));
            int firmado = mCursor.getInt(mCursor.getColumnIndex(AlbaranEntry.COLUMN_FIRMADO));

            // A blank or all-space name shows a single space; "  ana" becomes "A".
            String firstLetter = " ";
            if (nombre.trim().length() > 0) {
                firstLetter = nombre.trim().substring(0, 1).toUpperCase();
            }

            //input
            fecha = Obj_Configuracion.DateTransformDBToIU(fecha);

            //output
            viewHolder.numAlbaranText.setText(mContext.getString(R.string.list_alb_numero) + numAlbaran);
            viewHolder.fechaText.setText(String.valueOf(fecha));
            viewHolder.clienteText.setText(String.valueOf(nombre));

            //Actualización de firma
            viewHolder.firmadoImg.setVisibility((firmado == 1) ? View.VISIBLE : View.GONE);


            // Adding the length before the second modulo keeps negative hash codes in range: a
            // hash of -15 gives -15 % 11 = -4, then (-4 + 11) % 11 = 7.
            int index = (nombre.hashCode() % colorList.length + colorList.length) % colorList.length;

            CircularTextView circView = viewHolder.circularTextView;
            circView.setText(firstLetter);
            // Mutamos el fondo para no compartir el color con otras vistas
            GradientDrawable gradientDrawable = (GradientDrawable) circView.getBackground().mutate();

            // Set a color
            gradientDrawable.setColor(colorList[index]);


            countBind++;
            if (countBind % 100 == 0) {
                Log.e("onBindViewHolder", "N. " + countBind);
            }
        }
    }

    @Override
    public int getItemCount() {
        // After swapCursor(null) there is no cursor and so no row.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Closes the old cursor first, so anyone still holding it must not read from it after the
     * swap.
     */
    public void swapCursor(Cursor newCursor) {
        if (mCursor != null) {
            mCursor.close();
        }

        mCursor = newCursor;

        // The refresh is requested only when there is a new cursor.
        if (newCursor != null) {
            notifyDataSetChanged();
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (mClickListener != null) {
            mClickListener.onClick(view);
        }
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongListener = listener;
    }

    @Override
    public boolean onLongClick(View view) {
        if (mLongListener != null) {
            return mLongListener.onLongClick(view);
        }
        // Returning false leaves the long press unconsumed when no listener is set.
        return false;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    public class AlbaranViewHolder extends RecyclerView.ViewHolder {
        public TextView numAlbaranText;
        public TextView fechaText;
        public TextView clienteText;
        public ImageView firmadoImg;
        public CircularTextView circularTextView;
        public AlbaranViewHolder(View itemView) {
            super(itemView);
            numAlbaranText = itemView.findViewById(android.R.id.text1);
            fechaText = itemView.findViewById(android.R.id.text2);
            clienteText = itemView.findViewById(R.id.text3);
            firmadoImg = itemView.findViewById(R.id.firmadoImg);
            circularTextView = itemView.findViewById(R.id.circularTextView);
        }
    }

    public int getIDFromView(View view) {
        if (mRecyclerView != null) {
            // A view not found in the list gives -1, and moveToPosition(-1) returns false, so the
            // result is -1.
            int position = mRecyclerView.getChildAdapterPosition(view);
            return getIDByPosition(position);
        }
        return -1;
    }

    /**
     * Moves the shared cursor, so a later bind moves it again to its own position; -1 means no
     * cursor or no such row.
     */
    public int getIDByPosition(final int position)
    {
        if (mCursor != null) {
            if (mCursor.moveToPosition(position)) {
                return mCursor.getInt(mCursor.getColumnIndex(AlbaranEntry._ID));
            }
        }
        return -1;
    }
}
