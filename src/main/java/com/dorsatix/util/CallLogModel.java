package com.dorsatix.util;

import com.dorsatix.controlhoras.model.Obj_Configuracion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Una llamada del registro del teléfono: nombre, número, duración (segundos), inicio (ms) y tipo.
 */
public class CallLogModel {

	private String name;
	private String number;
	private long duration;
	private long beginTime;
	private int type;

	public CallLogModel(String name, String number, long duration, long beginTime, int type) {
		this.name = name;
		this.number = number;
		this.duration = duration;
		this.beginTime = beginTime;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public int getType() {
		return type;
	}

	/** Hora de inicio "HH:mm" */
	public String getBeginTime() {
		return formatHora(beginTime);
	}

	/** Hora de fin "HH:mm": inicio más la duración */
	public String getEndTime() {
		return formatHora(beginTime + duration * 1000);
	}

	/** Fecha de inicio en el formato de la IU */
	public String getBeginDate() {
		return Obj_Configuracion.DateToIU(new Date(beginTime));
	}

	public String getBeginDateTime() {
		return getBeginDate() + " " + getBeginTime();
	}

	/** Duración "m:ss" */
	public String getDuration4Text() {
		return String.format(Locale.getDefault(), "%d:%02d", duration / 60, duration % 60);
	}

	private static String formatHora(long millis) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
	}
}
