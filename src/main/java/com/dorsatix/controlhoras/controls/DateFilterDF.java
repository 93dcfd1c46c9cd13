package com.dorsatix.controlhoras.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dorsatix.controlhoras.R;
import com.dorsatix.controlhoras.model.Obj_Configuracion;
import com.dorsatix.util.DatePickerDF;

import java.util.Calendar;
import java.util.Locale;

/**
 * Diálogo para elegir un rango de fechas (inicio y fin).
 */

public class DateFilterDF extends DialogFragment 
						{

	/**
	 * Both dates start at the moment the fragment is created. They are not saved, so they reset
	 * when the fragment is rebuilt.
	 */
	private Calendar mcIni = Calendar.getInstance(Locale.getDefault());
	private Calendar mcFin = Calendar.getInstance(Locale.getDefault());

	// Constantes
	final static int DATEBEGIN_DIALOG_ID = 1;
    final static int DATEEND_DIALOG_ID = 2;
    /**
     * Read once when the class loads; later configuration changes are not picked up.
     */
    static final int FORMATO_FECHA = Obj_Configuracion.obtainShortDateFormat();

	/**
     * Declaración de interface para hacer "callback" de la información
     */
    public interface OnDialogDoneListener {
        public abstract void onDone(DialogFragment dialog, Calendar fechaIni, Calendar fechaFin);
    }
    private OnDialogDoneListener mListenerNew;
	/**
	 * Set this before the dialog is shown: onAttach only falls back to the activity when no
	 * listener is set.
	 */
	public void setOnDoneListener(OnDialogDoneListener newListener){
		mListenerNew = newListener;
	}

	/**
     * Método de construcción que usa 'newInstance'.
     *
     * @return Un DateFilterDF (DialogFragment) preparado para usarse.
     */
	public static DateFilterDF newInstance(){

		DateFilterDF frag = new DateFilterDF();
		return frag; 
		
	}
	
	/**
     * Método de ciclo Android - para cuando se crea el Dialog.
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		// The return value is ignored; newInstance sets no arguments.
		getArguments();
    	
    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
         
		
    	AlertDialog.Builder builderDialogo = 
    			new AlertDialog.Builder( getActivity() )
                   .setTitle(R.string.selec_elemento)
                   .setPositiveButton( R.string.aceptar,
   					   new DialogInterface.OnClickListener() {
   							public void onClick(DialogInterface dialog, int id) {
                           		// onDone dismisses the dialog as well, so dismiss is called twice
                           		// here.
                           		onDone(mcIni, mcFin);
                           		dialog.dismiss();
   							}
   					   }
                   )
				   .setNegativeButton( R.string.cancelar, 
									   new DialogInterface.OnClickListener() {
						   					public void onClick(DialogInterface dialog, int id) {
						   						// User cancelled the dialog
						   						dialog.dismiss();
						   					}
						   }
                    );
    	
		LayoutInflater inflaterDialogo = getActivity().getLayoutInflater();
        View vista = inflaterDialogo.inflate(R.layout.filtro_fecha, null);
        builderDialogo.setView(vista);
        
        final Button btoFechaIni = (Button) vista
				.findViewById(R.id.btoFechaInicio);
		final Button btoFechaFin = (Button) vista
				.findViewById(R.id.btoFechaFin);

		updateDisplayFecha(btoFechaIni, mcIni);
		updateDisplayFecha(btoFechaFin, mcFin);

		
		/**
		 * En función del botón pulsado arrancamos el diálogo para la fecha correspondiente
		 */
		btoFechaIni.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				DatePickerDF frag1 = DatePickerDF.newInstance(FORMATO_FECHA);
				// Each date button uses its own tag, so a start picker and an end picker do not
				// clash in the fragment manager.
				frag1.show(getActivity().getFragmentManager(), "dateTagID_" + DATEBEGIN_DIALOG_ID);
				frag1.setOnFinishListener(new DatePickerDF.DatePickedDFListener() {
					public void onFinishDialog(Calendar nuevo) {
						// Copies the time into the existing Calendar, so the already-updated
						// button keeps showing the field that holds it. The start date is not
						// checked against the end date.
						mcIni.setTimeInMillis(nuevo.getTimeInMillis());
						updateDisplayFecha(btoFechaIni, mcIni);
					}
				});
			}
		});
		
		
		btoFechaFin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				DatePickerDF frag1 = DatePickerDF.newInstance(FORMATO_FECHA);
				frag1.show(getActivity().getFragmentManager(), "dateTagID_" + DATEEND_DIALOG_ID);
				frag1.setOnFinishListener(new DatePickerDF.DatePickedDFListener() {
					public void onFinishDialog(Calendar nuevo) {
						mcFin.setTimeInMillis(nuevo.getTimeInMillis());
						updateDisplayFecha(btoFechaFin, mcFin);
					}
				});
			}
		});

        // Create the AlertDialog object and return it
        return builderDialogo.create();
    }
    
    private void updateDisplayFecha(Button btoDestino, Calendar cal) {

		String formateado = Obj_Configuracion.DateToIU(cal.getTime());
		
		btoDestino.setText(formateado);
		
	}
    
    
    
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
        	// A listener set before attach takes priority; otherwise the host activity must
        	// implement the interface.
        	if (mListenerNew==null)
                mListenerNew = (OnDialogDoneListener) activity;
        } catch (ClassCastException e) {
            // Fails when the dialog is attached, not when it is confirmed, if no listener can be
            // found.
            throw new ClassCastException(activity.toString() + " must implement OnDialogDoneListener or asociate a previous one");
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Soltamos el listener
        mListenerNew = null;
    }

    @Override
    public void onSaveInstanceState (Bundle outState){
    	super.onSaveInstanceState(outState);
    }
    
    /**
     * Método para hacer el "callback"
     * @param ini fecha de inicio seleccionada
     * @param fin fecha de fin seleccionada
     */
    private void onDone(Calendar ini, Calendar fin) {
        // El listener puede ser nulo si no se ha asociado previamente
    	if (mListenerNew != null) mListenerNew.onDone(this, ini, fin);
        
        // Y cerramos el dialogo
        this.dismiss();
    }

}
