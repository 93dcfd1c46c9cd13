package com.dorsatix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import com.dorsatix.controlhoras.R;
import com.dorsatix.controlhoras.controls.AdapterLlamada;

import java.util.ArrayList;

/**
 * Dialog listing the device call log, newest first; the chosen entry goes to the listener and the
 * dialog is dismissed.
 */
public class CallPickerDF extends DialogFragment {
	
	//Objetos
	private OnDialogDoneListener mListenerNew;
	private AdapterLlamada callAdapter = null;
	/**
	 * Emptied and filled again on every createCallAdapter call, so a second onCreateDialog on the
	 * same instance lists each call once.
	 */
	private ArrayList<CallLogModel> callList = new ArrayList<CallLogModel>();
	
	/**
	 * Metodo para definir listener para los eventos del dialogo, mientras no esté definido se le llama usando onAttach
	 * En este caso se ha definido un listener new diferente
	 * 
	 * @param listener
	 *            New Listener
	 */
	public void setOnDoneListener(OnDialogDoneListener listener) {
		mListenerNew = listener;
	}
	
	/**
	 * Crea una nueva instancia del dialogo
	 * 
	 * @return El necesario para el dialogo
	 */
	public static CallPickerDF newInstance() 
	{
	    return new CallPickerDF();
	}
	
	private void createCallAdapter() {
		String [] columns= null;
		columns = new String [] {Calls.NUMBER,Calls.TYPE,Calls.CACHED_NAME,Calls.CACHED_NUMBER_TYPE,Calls.CACHED_NUMBER_LABEL,Calls.DATE,Calls.DURATION};
		String selection = null;
		String selectionArgs[] = null;
		String order = Calls.DATE + " DESC";
		callList.clear();
		
		// Needs the call log read permission; a null cursor leaves the list empty and the dialog
		// shows no rows.
		Cursor curCall= getActivity().getContentResolver().query(Calls.CONTENT_URI, columns, selection, selectionArgs, order);	    
	    if (curCall != null) {

			while (curCall.moveToNext()) {
				String callerName = curCall.getString(curCall.getColumnIndex(CallLog.Calls.CACHED_NAME));
				// The number is the phone text; the cached label (mobile, work...) is used only
				// when the call has no number.
				String callerPhone = curCall.getString(curCall.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
				String callerPhoneNumber = curCall.getString(curCall.getColumnIndex(CallLog.Calls.NUMBER));

				long dateTimeMillis = curCall.getLong(curCall.getColumnIndex(CallLog.Calls.DATE));
				long callDuration = curCall.getLong(curCall.getColumnIndex(CallLog.Calls.DURATION));
				int callType = curCall.getInt(curCall.getColumnIndex(Calls.TYPE));

				if (callerPhoneNumber != null)
					callerPhone = callerPhoneNumber;
				if (callerName == null)
					callerName = "[No Name]";

				CallLogModel callLogModel = new CallLogModel(callerName, callerPhone, callDuration, dateTimeMillis, callType);
				callList.add(callLogModel);

			}
			// The cursor is closed only after a normal loop; an exception while reading rows skips
			// this close.
			curCall.close();
	    }
		callAdapter= new AdapterLlamada(getActivity(), R.layout.lv_llamada, callList);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The adapter is built here because getActivity() is needed for the query and is only
		// available once attached.
		createCallAdapter();
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.selec_elemento)
		.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		})
		.setAdapter(callAdapter, new DialogInterface.OnClickListener() {
								
			public void onClick(DialogInterface dialog, int which) {
				CallLogModel currCall = null;
				// which is the row position in the adapter, matching the list order (date
				// descending).
				currCall= callAdapter.getItem(which);
				onDone(currCall);
			}
		})		
		.create();
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // A listener set with setOnDoneListener before attaching takes precedence over the
        // activity.
        try {
        	if(mListenerNew==null)
        		mListenerNew = (OnDialogDoneListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDialogDoneListener or asociate a previous one");
        }
    }

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment holds no reference to the old activity; onDone then only
		// dismisses.
		mListenerNew = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	public interface OnDialogDoneListener {
		void onDone(CallLogModel objCall);
	}

	/**
	 * Se elimina el dialogo y se envia mensaje al listener
	 */
	private void onDone(CallLogModel objCall) {
		if (mListenerNew != null) {
			mListenerNew.onDone(objCall);
		}
		dismiss();
	}

}
