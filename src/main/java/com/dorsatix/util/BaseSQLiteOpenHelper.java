package com.dorsatix.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * <p>Esta clase es la encargada de proporcionarnos la posibilidad de
 * generar la BBDD SQLite que detectaremos y podremos acceder desde la
 * clase Model.<p/>
 *
 * Usando el conjunto de operaciones y métodos proporcionados por defecto por la clase
 * SQLiteOpenHelper generamos nuestra clase personalizada.
 */
public abstract class BaseSQLiteOpenHelper extends SQLiteOpenHelper {

    // Ruta del directorio de la BBDD de la aplicación.
    protected static String      DB_PATH = "";
    protected static String      DB_NAME = "";
    protected static String      WORKING_FOLDER = "";
    protected static int         DATABASE_VERSION = 1;

    protected final Context      myContext;
    protected SQLiteDatabase     internalBD = null;

    /**
     * Constructor que llama al constructor por defecto de la superclase
     * rellena la infomración necesario para acceder a la BBDD
     * @param context
     */
    protected BaseSQLiteOpenHelper(Context context) {
        // The static values are read at this call, so a name and version must already have been
        // stored by the longer constructor.
        super(context, BaseSQLiteOpenHelper.DB_NAME, null, BaseSQLiteOpenHelper.DATABASE_VERSION);
        this.myContext = context;

        Log.d("BaseSQLiteOpenHelper", "[Cont] DB_NAME: " + DB_NAME + ", DB_PATH: " + DB_PATH + ", DATABASE_VERSION: " + DATABASE_VERSION + ", WORKING_FOLDER: " + WORKING_FOLDER);
    }

    protected BaseSQLiteOpenHelper(Context context, String DBName, String DBPath, String folder, int DBVersion) {
        super(context, DBName, null, DBVersion);
        this.myContext = context;

        // These are stored after super(), so SQLiteOpenHelper received the parameters directly.
        // The statics only serve later constructions and the static helpers.
        BaseSQLiteOpenHelper.DB_NAME         = DBName;
        BaseSQLiteOpenHelper.DB_PATH         = DBPath;
        BaseSQLiteOpenHelper.DATABASE_VERSION = DBVersion;
        BaseSQLiteOpenHelper.WORKING_FOLDER   = folder;

        Log.d("BaseSQLiteOpenHelper", "[1st] DB_NAME: " + DB_NAME + ", DB_PATH: " + DB_PATH + ", DATABASE_VERSION: " + DATABASE_VERSION + ", WORKING_FOLDER: " + WORKING_FOLDER);
    }

    /**
     * Devuelve la ruta completa del fichero de la BBDD.
     * */
    public static String getFullDatabaseFilename() {
        // The two values are joined with no separator, so DB_PATH must end with one. For example,
        // "dir/" + "a.db" gives "dir/a.db".
        return (DB_PATH+DB_NAME);
    }

    public static String getFullWorkingFolder(Context context) {
        // From Android 10 on, the app-specific external directory is used, with WORKING_FOLDER as
        // its subfolder. getExternalFilesDir() returns null when that storage is unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return context.getExternalFilesDir(WORKING_FOLDER).getAbsolutePath();
        } else {
            // Before Android 10, the folder is appended directly to the storage root, so
            // WORKING_FOLDER needs a leading separator.
            return (Environment.getExternalStorageDirectory().getPath()+WORKING_FOLDER);
        }
    }

    /**
     * Crea si no existe el directorio de trabajo para los datos
     * locales específicos de la aplicación.
     */
    public static boolean createFullWorkingFolder(Context context) {
        File path = new File(getFullWorkingFolder(context));

        if (path.exists() && path.isDirectory()) return(true);

        // mkdirs() returns false if creation fails. It also returns false when the path already
        // exists as a file.
        return(path.mkdirs());
    }

    /**
     * Esta función comprobará que elcampo existe en la una tabla que se indica en la BBDD que nos viene por parámetro.
     * @param db                Base de Datos SQLite desde la cual haremos la consulta
     * @param tableName         Nombre de la tabla de la que leeremos
     * @param fieldName         Nombre del campo que intentamos leer
     * @return                  Si encuentra el campo entre sus valores devolverá TRUE
     *                          En el resto de casos devolverá FALSE
     */
    protected static boolean field_exists(SQLiteDatabase db, String tableName, String fieldName) {

        // Cursor de datos para la navegación entre registros
        Cursor cursor;
        StringBuilder strQuery;

        // PRAGMA table_info gives one row per column of the table, with the column name second; a
        // missing table gives no rows. The table name cannot be a parameter, so it goes quoted.
        strQuery = new StringBuilder("PRAGMA table_info(\"" + tableName.replace("\"", "\"\"") + "\")");

        // Crear el cursor de datos con la consulta que acabamos de crear.
        cursor = db.rawQuery(strQuery.toString(), null);

        // Formular el return: SQLite compares column names ignoring ASCII case.
        boolean found = false;
        while (!found && cursor.moveToNext()) {
            found = cursor.getString(1).equalsIgnoreCase(fieldName);
        }

        // Cerrar el cursor
        cursor.close();

        return found;
    }

    /**
     * Esta función comprobará que la tabla existe en la BBDD que nos viene por parámetro.
     * @param db                Base de Datos SQLite desde la cual haremos la consulta
     * @param tableName         Nombre de la tabla que deseamos comprobar si existe físicamente en la BBDD
     * @return                  Si encuentra como tabla física en la BBDD el elemento entre sus valores devolverá TRUE
     *                          En el resto de casos devolverá FALSE
     */
    protected static boolean table_exists(SQLiteDatabase db, String tableName) {
        // tbl_name is also set on the indexes and triggers of a table, so DISTINCT keeps the
        // result to at most one row per name.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { String.valueOf(tableName) });
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

}
