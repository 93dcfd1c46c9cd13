package com.dorsatix.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.dorsatix.controlhoras.model.Obj_Configuracion;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Links a Button with a DatePickerDialog to select a date
 */
class DateDialogRep {
	
	/**
	 * Must be unique among the dialogs of the activity; DialogManager routes onCreateDialog and
	 * onPrepareDialog by this id.
	 */
	private int idDialog=1;
	private int  mYear, mMonth, mDay;
	private Button myButton = null;
	private Activity myAct= null;
	/**
	 * Marca si ha sido establecido el dialogo
	 */
	@SuppressWarnings("unused")
	private boolean setted = false;

	private DatePickerDialog.OnDateSetListener datePickerListener 
        = new DatePickerDialog.OnDateSetListener() {

			// when dialog box is closed, below method will be called.
			@Override
			public void onDateSet(DatePicker view, int selectedYear,
					int selectedMonth, int selectedDay) {
				mDay=selectedDay;
				mYear=selectedYear;
				// Month is zero based, as DatePicker and GregorianCalendar both use.
				mMonth=selectedMonth;
				
				updateDisplay();
				
			}

		};
	/**
	 *  Donde guardo el objeto
	 * @param _myAct
	 * @param _IdButon
	 * @param _IdDialog
	 * @param _Year
	 * @param _Month
	 * @param _Day
	 */
	public DateDialogRep(Activity _myAct, int _IdButon,int _IdDialog, int _Year,int _Month, int _Day) {
		idDialog=_IdDialog;
		mYear=_Year;
		mMonth=_Month;
		mDay=_Day;
		myAct=_myAct;
		// The button must exist in the activity's current layout, otherwise the listener setup
		// throws a NullPointerException.
		myButton=(Button) _myAct.findViewById(_IdButon);
		myButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myAct.showDialog(idDialog);

			}
		});

	}
	
	/**
	 * @return Id Dialogo
	 */
	public int getId(){
		return idDialog;
	}
	
	protected Dialog onCreateDialog(int id) {
		return new DatePickerDialog(myButton.getContext(), datePickerListener, mYear, mMonth,mDay);
	}

	protected boolean onPrepareDialog(int id, Dialog dialog) {
		((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
		return true;
	}
	
	/** Updates the date in the button. */

	private void updateDisplay() {

		// Month stays zero based here: 0 means January.
		Date objFecha = new GregorianCalendar(mYear, mMonth, mDay).getTime();		
		myButton.setText(Obj_Configuracion.DateToIU(objFecha));
	}

}
