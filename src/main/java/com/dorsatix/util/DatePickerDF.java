package com.dorsatix.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 *	DatePicker dialog fragment to emulate a click to a button for returning date
 *  Or using a Listener
 */
public class DatePickerDF extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	/**
	 * DataFormat recomended DateFormat.SHORT, DateFormat.MEDIUM
	 */
	final static String FORMATO = "format";
	/**
	 * Next parameter is the id for the button that will be modified to show the
	 * date
	 */
	final static String BOTON = "button";
	/**
	 * Created in onCreateDialog; getCalendar before then throws a NullPointerException.
	 */
	private Calendar calendar;
	private DateFormat dateFormat;
	private Button targetButton = null;
	private DatePickedDFListener datePickedDFListener=null;

	/**
	 * Creates the instance with parameters
	 * 
	 * @param format
	 *            DateFormat (DateFormat.SHORT, DateFormat.MEDIUM...)
	 * @return this object instance to bind with an activity
	 */
	public static DatePickerDF newInstance(int format) {

		Bundle args = new Bundle();
		args.putInt(FORMATO, format);

		DatePickerDF frag = new DatePickerDF();
		frag.setArguments(args);

		return frag;

	}

	/**
	 * Creates instance using parameter targetButton as the button to show and
	 * get the date.
	 * 
	 * @param format
	 *            DateFormat (DateFormat.SHORT, DateFormat.MEDIUM...)
	 * @param targetButton
	 *            Formatted date text will be shown in the parameter targetButton.
	 *            This button is used as input and then again as output
	 * @return this object instance to bind with an activity
	 */
	public static DatePickerDF newInstance(int format, Button targetButton) {

		Bundle args = new Bundle();
		// Only the id is stored, so the button is looked up again in the activity and survives
		// recreation of the fragment.
		args.putInt(BOTON, targetButton.getId());
		args.putInt(FORMATO, format);

		DatePickerDF frag = new DatePickerDF();
		frag.setArguments(args);

		return frag;

	}
	
	/**
	 * Listener interface can be used to be triggered at the end of the Dialog
	 * @param datePickedDFListener
	 */
	public void setOnFinishListener(DatePickedDFListener datePickedDFListener)
	{
		this.datePickedDFListener = datePickedDFListener;
	}

	/**
	 * Read date set
	 * @return Copy of the calendar object holding the date set
	 */
	public Calendar getCalendar ()
	{
		// A clone, so callers cannot change the date held by the dialog.
		return ((Calendar)calendar.clone());
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// FORMATO must be a DateFormat style constant; newInstance always sets it.
		dateFormat = DateFormat.getDateInstance(getArguments().getInt(FORMATO), Locale.getDefault());

		calendar = Calendar.getInstance();

		// Checks if a button is being used as the interface to the date setter
		int idButton = getArguments().getInt(BOTON, -1);
		if (idButton != -1) {
			// Keeps a reference to the button that is used for input and output
			targetButton = (Button) getActivity().findViewById(idButton);
			// tries to read the button display value to use it instead of
			// current date
			tryToReadOriginalButtonValue();
		}
		

		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// The dialog itself is the click handler, so OK still reaches onDateSet.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", dialog);
		return dialog;
	}

	/**
	 * Tries to read the value of the button to use it as a date. If not, don't do anything.
	 * 
	 * @return Has worked
	 */
	private boolean tryToReadOriginalButtonValue() {
		try {
			// The button text must match the same format and locale used to write it, or parsing
			// fails.
			Date date = dateFormat.parse(targetButton.getText().toString());
			calendar.setTime(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
	
	private void showCurrentInfoOnButton() {
		targetButton.setText(dateFormat.format(calendar.getTime()));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {

		// Only year, month and day change; the time of day from getInstance or the parsed date is
		// kept.
		calendar.set(year, monthOfYear, dayOfMonth);
		//Update button
		if (targetButton!=null)
			showCurrentInfoOnButton();
		if(datePickedDFListener!=null)
			datePickedDFListener.onFinishDialog(calendar);
	}
	public interface DatePickedDFListener{

        void onFinishDialog(Calendar newDate);

 }
}
