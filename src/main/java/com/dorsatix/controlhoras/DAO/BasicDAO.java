/*
 * Generic SQLite access that subclasses fill in by turning an instance into ContentValues, reading
 * one back from a cursor and naming the columns in cursor order. All DAO instances share one
 * static database handle. open returns true only when that call actually opened the handle, and
 * tryClose(true) closes it when the count reaches zero, so nested open/tryClose pairs leave it
 * open for the outermost caller. queryComplex, rawQuery and compileStatement assume the handle is
 * already open. Transactions run as beginTransaction, then the work, then
 * setTransactionSuccessful, then endTransaction.
 */
package com.dorsatix.controlhoras.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dorsatix.controlhoras.AlbaranesSQLiteHelper;
import com.dorsatix.controlhoras.model.modelObjectBasic;

import java.util.ArrayList;

public abstract class BasicDAO<T extends modelObjectBasic> {
	/**
	 * This handle is static, so every DAO subclass and instance uses the same connection.
	 */
	private static SQLiteDatabase internalBD;
	/**
	 * Raised only when a call finds no handle and opens one, and lowered in tryClose or when open
	 * fails.
	 */
	private static int numOpened = 0;
	protected String TABLA = "";
	protected Context myContext;
	private AlbaranesSQLiteHelper dbHelper;
	/**
	 * Remembers whether beginTransaction opened the database, so endTransaction closes only what
	 * it opened.
	 */
	private boolean _openOnTransaction = false;
	/**
	 * Remembers whether beginTransaction began the transaction, so a DAO that joined one already
	 * running on this thread neither marks it successful nor ends it.
	 */
	private boolean _beganTransaction = false;

	protected abstract ContentValues pGenerarContentValue4Instance(T instance);

	protected abstract T pReadInstanceFromCursor(Cursor c);

	protected abstract String[] getAllFieldsInDBOrder();

	public BasicDAO(Context contexto, String tabla2use) {
		this.dbHelper = new AlbaranesSQLiteHelper(contexto);
		this.myContext = contexto;
		TABLA = tabla2use;
	}

	/**
	 * Metodos de acceso a bbdd
	 */
	protected final long insertComplex(ContentValues oValues) {
		boolean openOnStart = open();
		String TAG = "BasicDAO";
		Log.d(TAG, "inserting... [" + oValues.toString() + "]");
		long ret = internalBD.insert(TABLA, null, oValues);
		Log.d(TAG, " + inserted with ID = " + ret);
		tryClose(openOnStart);
		return ret;
	}

	protected final long updateComplex(ContentValues oValues, String sSelection) {
		boolean openOnStart = open();
		String TAG = "BasicDAO";
		Log.d(TAG, "updating... filter [" + sSelection + "] with data ["
				+ oValues.toString() + "]");
		long ret;
		try {
			ret = internalBD.update(TABLA, oValues, sSelection, null);
			Log.d(TAG, " + updated " + ret + " registers");
		} finally {
			tryClose(openOnStart);
		}
		return ret;
	}

	protected final long replaceComplex(ContentValues oValues) {
		boolean openOnStart = open();
		String TAG = "BasicDAO";
		Log.d(TAG, "replacing... [" + oValues.toString() + "]");
		long ret = internalBD.replace(TABLA, null, oValues);
		Log.d(TAG, " + replaced with return value " + ret);
		tryClose(openOnStart);
		return ret;
	}

	protected final int deleteComplex(String sSelection) {
		boolean openOnStart = open();
		String TAG = "BasicDAO";
		Log.d(TAG, "deleting... filter [" + sSelection + "]");
		int ret = internalBD.delete(TABLA, sSelection, null);
		Log.d(TAG, " + deleted " + ret + " registers");
		tryClose(openOnStart);
		return ret;
	}

	protected final Cursor queryComplex(String[] fields, String sSelection,
			String sOrderBy) {
		return queryComplex(fields, sSelection, null, sOrderBy);
	}

	protected final Cursor queryComplex(String[] fields, String sSelection,
			String[] selectionArgs, String sOrderBy) {
		String TAG = "BasicDAO";
		// Needs a prior open(); internalBD is used directly and is null while closed.
		Log.d(TAG, "querying... filter [" + sSelection + "], order [" + sOrderBy + "], fields [" + fields + "]");
		Cursor c = internalBD.query(false, TABLA, fields, sSelection, selectionArgs,
				null, null, sOrderBy, null);
		Log.d(TAG, " + queryed " + c.getCount() + " registers");
		return c;
	}

	protected final Cursor rawQuery(String sql, String[] selectionArgs) {
		String TAG = "BasicDAO";
		Log.d(TAG, "rawQuery... ");
		Cursor c = internalBD.rawQuery(sql, selectionArgs);
		Log.d(TAG, " + queryed " + c.getCount() + " registers");
		return c;
	}

	protected final SQLiteStatement compileStatement(String statement) {
		return internalBD.compileStatement(statement);
	}

	/**
	 * getters
	 */

	protected final T getFirst(String sSelection, String orderBy) {
		return getFirst(sSelection, null, orderBy);
	}

	protected final T getFirst(String sSelection, String[] selectionArgs, String orderBy) {
		String[] allFields = getAllFieldsInDBOrder();
		boolean openOnStart = open();
		Cursor cTemp = queryComplex(allFields, sSelection, selectionArgs, orderBy);

		T oTemp = null;
		// Returns null when no row matches.
		if (cTemp.moveToFirst()) {
			oTemp = pReadInstanceFromCursor(cTemp);
		}
		cTemp.close();

		tryClose(openOnStart);
		return oTemp;
	}

	protected final ArrayList<T> list(String sSelection, String orderBy) {
		ArrayList<T> vLista = new ArrayList<T>();

		String[] allFields = getAllFieldsInDBOrder();
		boolean openOnStart = open();
		Cursor cTemp = queryComplex(allFields, sSelection, orderBy);

		// No rows gives an empty list, never null.
		if (cTemp.moveToFirst()) {
			do {
				vLista.add(pReadInstanceFromCursor(cTemp));
			} while (cTemp.moveToNext());
		}
		cTemp.close();

		tryClose(openOnStart);
		return vLista;
	}

	/**
	 * Transactions controls
	 **/
	protected final synchronized boolean open() throws SQLException {
		boolean openOnStart = false;
		if (internalBD == null) {
			internalBD = dbHelper.getWritableDatabase();
			// If the first handle is not open, it is requested once more before the check below.
			if (!internalBD.isOpen()) {
				internalBD = dbHelper.getWritableDatabase();
			}
			++numOpened;
			openOnStart = true;
		}
		if (!internalBD.isOpen()) {
			// A freshly opened handle that turns out closed gives back its count before the
			// SQLException, so the count does not stay raised.
			if (openOnStart) {
				--numOpened;
			}

			Log.e("BasicDAO.open", "La BD existe y no esta abierta!!!");
			throw new SQLException();
		}
		Log.w("BasicDAO.recuento", "numOpened: " + numOpened);
		return openOnStart;
	}

	/**
	 * Only the caller whose open() returned true closes anything; nested calls pass false and
	 * leave the handle open.
	 */
	protected final synchronized void tryClose(boolean openOnStart) {
		if (openOnStart) {
			if (internalBD != null) {
				--numOpened;
				// The count is clamped at zero, so extra calls cannot push it negative.
				if (numOpened < 0)
					numOpened = 0;
				if (numOpened == 0) {
					internalBD.close();
					internalBD = null;
				}
				Log.w("BasicDAO.recuento", "numOpened: " + numOpened);
			}
		}
	}

	public final synchronized void beginTransaction() {
		_openOnTransaction = open();
		// An already running transaction is not begun again; the open count above still follows
		// the usual open/tryClose rule.
		_beganTransaction = !internalBD.inTransaction();
		if (_beganTransaction) {
			internalBD.beginTransaction();
		}
	}
	public final synchronized void beginTransactionNonExclusive() {
		_openOnTransaction = open();
		_beganTransaction = !internalBD.inTransaction();
		if (_beganTransaction) {
			internalBD.beginTransactionNonExclusive();
		}
	}

	public final synchronized void setTransactionSuccessful() {
		if (_beganTransaction)
			internalBD.setTransactionSuccessful();
	}

	public final synchronized void endTransaction() {
		// Ends the transaction before closing, so a handle opened by beginTransaction stays open
		// for the whole transaction.
		if (_beganTransaction)
			internalBD.endTransaction();
		tryClose(_openOnTransaction);
	}
}
