/*
 * Gives out ids for time and date picker dialogs that are each linked to a button, and routes the
 * activity's onCreateDialog and onPrepareDialog calls to the dialog that owns each id. Every add
 * method bumps one shared counter before building its TimeDialogRep or DateDialogRep, so no two
 * dialogs share an id. Lookups search the time dialogs first, then the date dialogs.
 */
package com.dorsatix.util;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Keeps the time and date dialogs linked to buttons, each one with its own id
 */
public class DialogManager   {
	/**
	 * Holds the last id handed out, e.g. new DialogManager(100) makes the first dialog 101 and the
	 * next 102.
	 */
	private int nextId=0;
    private ArrayList<TimeDialogRep>  vTimeDialog;
    private ArrayList<DateDialogRep>  vDateDialog;
	
    /**
     * Creates a Dialog Manager
     */
    public DialogManager(int  _initId) { 
		nextId=_initId;
    	vTimeDialog= new ArrayList<TimeDialogRep>();
    	vDateDialog= new ArrayList<DateDialogRep>();	
    } 
    
	/**
	 * Adds a new time dialog linked to a button
	 * @param _myAct
	 * @param _IdButon
	 * @param _Hour
	 * @param _Minute
	 */
	public TimeDialogRep addTimeDialog(Activity _myAct, int _IdButon, int _Hour, int _Minute) {
		// The counter is raised before use, so the initial id itself is never given out.
		nextId+=1;
		
		TimeDialogRep objTime=new TimeDialogRep(_myAct,_IdButon,nextId,_Hour, _Minute);
		vTimeDialog.add(objTime);
		return objTime;
	}
	
	public TimeDialogRep addTimeDialog(Activity _myAct, int _IdButon) {
		
		// Starts the picker at the current hour and minute of the default time zone.
		Calendar calendar =Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		return addTimeDialog(_myAct,_IdButon,calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}
	
	public DateDialogRep addDateDialog(Activity _myAct, int _IdButon, int _Year, int _Month, int _Day) {
		nextId+=1;
		DateDialogRep objDate = new DateDialogRep(_myAct, _IdButon,nextId, _Year, _Month, _Day);
		vDateDialog.add(objDate);
		return objDate;
	}
	
	public DateDialogRep addDateDialog(Activity _myAct, int _IdButon) {
		
		// Calendar.MONTH is zero-based (March is 2); it is passed on unchanged, which matches the
		// month that DatePickerDialog expects.
		Calendar calendar =Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		return addDateDialog(_myAct,_IdButon,currentYear, currentMonth, currentDay);
	}
 
	/**
	 * Linear search by id; returns null when no registered dialog has the id.
	 */
	public Dialog onCreateDialog(int id) {

		for (TimeDialogRep itemTime : vTimeDialog) {
			if (id==itemTime.getId())
				return itemTime.onCreateDialog(id);
		}
		
		for (DateDialogRep itemDate : vDateDialog) {
			if (id==itemDate.getId())
				return itemDate.onCreateDialog(id);
		}
		
        return null;
    } 
    
    /**
     * Same search as onCreateDialog; returns false when no registered dialog has the id.
     */
    public boolean onPrepareDialog(int id, Dialog dialog) {
    	
		for (TimeDialogRep itemTime : vTimeDialog) {
			if (id==itemTime.getId())
				return itemTime.onPrepareDialog(id, dialog);
		}
		
		for (DateDialogRep itemDate : vDateDialog) {
			if (id==itemDate.getId())
				return itemDate.onPrepareDialog(id, dialog);
		}
    	
		return false;
	}
}
