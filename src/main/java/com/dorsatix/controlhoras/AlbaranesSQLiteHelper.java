/*
 * Manages the app's SQLite database on top of BaseSQLiteOpenHelper. It builds the schema from an
 * SQL script in the assets, finds and creates the working and import folders on external storage,
 * and replaces the database file with a copy placed in the import folder. inicializar builds the
 * helper with a database name, path and version, and that constructor first matches the file's
 * stored version to the number kept in its version table. importarBda closes the database,
 * overwrites its file, then runs the same version check again. Paths come from static DB_PATH,
 * DB_NAME and WORKING_FOLDER inherited from the base class, so static methods and all instances
 * share them.
 */
package com.dorsatix.controlhoras;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.dorsatix.util.BaseSQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class AlbaranesSQLiteHelper extends BaseSQLiteOpenHelper {

    private static final String TAG = "AlbaranesSQLiteHelper";

    /**
     * Import folder name. Its leading and trailing slashes let the pre-Android-10 path be built by
     * plain concatenation and still end in a separator.
     */
    private static final String ENLAZABDA = "/enlazaBDA/";

    // Tablas
    private static final String TABLA_ALBARANES = "albaran";
    private static final String TABLA_ACTUACIONES = "actuacion";
    private static final String TABLA_CONFIGURACION = "configuracion";
    private static final String TABLA_EMPRESA = "empresa";
    private static final String TABLA_VERSION = "version";

    // Campos
    private static final String idAlbaran = "idAlbaran";
    private static final String tipoactuacion = "tipo";
    private static final String idActuacion = "idActuacion";
    private static final String cantidad = "cantidad";
    private static final String esprecio = "precio";
    private static final String esborrado = "borrado";
    private static final String numversion = "numeroVersion";

    /**
     * Skips the version check. importarBda calls _corregirNumVersion itself after building a
     * helper this way.
     */
    public AlbaranesSQLiteHelper(Context context) {
        super(context);
    }

    /**
     * Runs _corregirNumVersion right after the base class is set up, so the file's stored version
     * is adjusted before inicializar hands the helper out.
     */
    private AlbaranesSQLiteHelper(Context context,String name,String databasePath,String workingFolder,
                                    int newVersion) {
        super(context,name,databasePath,workingFolder,newVersion);
        //HELPER con nueva estructura introduce alguna corrección de la versión de la BDA
        _corregirNumVersion();
    }

    /**
     * Builds the helper for the "controlhoras" database in the folder SQLiteOpenHelper uses, working
     * folder "/ControlHoras/", version 1, then creates the working and import folders. A folder
     * that cannot be created does not stop it returning the helper.
     */
    public static AlbaranesSQLiteHelper inicializar(Context context) {
        AlbaranesSQLiteHelper cHHelper=new AlbaranesSQLiteHelper(context,"controlhoras",
                context.getDatabasePath("controlhoras").getParent() + "/","/ControlHoras/",1);
        AlbaranesSQLiteHelper.createFullWorkingFolder(context);
        AlbaranesSQLiteHelper.createFullEnlazaBDAFolder(context);
        return cHHelper;
    }

    public static String getDBName() {
        // devuelve el nombre de la base de datos (constante DB_NAME)
        return DB_NAME;
    }

    /**
     * On Android 10 (Q) and later the folder is the app-specific external files dir plus an
     * explicit separator; earlier it sits at the root of shared external storage. Both forms end
     * in a separator, so callers append a file name directly, as importarBda does.
     */
    public static String getFullEnlazaBDAFolder(Context context) {
        String strAuxPath;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            strAuxPath = context.getExternalFilesDir(ENLAZABDA).getAbsolutePath() + File.separator;
        else
            strAuxPath = Environment.getExternalStorageDirectory().getPath()
                + ENLAZABDA;
        return strAuxPath;
    }

    public static boolean createFullEnlazaBDAFolder(Context context) {
        return createFolder(context, getFullEnlazaBDAFolder(context));
    }

    /**
     * Relies on DB_PATH ending in a separator, as the path inicializar passes (databases folder
     * plus "/") does.
     */
    public static String getFullDatabaseFilename() {
        return DB_PATH + DB_NAME;
    }

    public static String getFullWorkingFolderOLD(Context context) {
        String strAuxPath;

        strAuxPath = Environment.getExternalStorageDirectory().getPath()
                + WORKING_FOLDER;;

        return strAuxPath;
    }
    /**
     * Unlike getFullEnlazaBDAFolder, the Q-and-later result has no trailing separator, while the
     * older form ends however WORKING_FOLDER ends.
     */
    public static String getFullWorkingFolder(Context context) {
        String strAuxPath;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            strAuxPath = context.getExternalFilesDir(WORKING_FOLDER).getAbsolutePath();
        else
            strAuxPath = Environment.getExternalStorageDirectory().getPath()
                + WORKING_FOLDER;
        return strAuxPath;
    }

    public static boolean createFullWorkingFolder(Context context) {
        return createFolder(context, getFullWorkingFolder(context));
    }

    public static String getFullCacheWorkingFolder(Context context) {
        String strAuxPath;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            strAuxPath = context.getExternalCacheDir().getAbsolutePath();
        else
            strAuxPath = Environment.getExternalStorageDirectory().getPath()
                    + WORKING_FOLDER;
        return strAuxPath;
    }

    public static boolean createFullCacheWorkingFolder(Context context) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)?
            true:createFolder(context, getFullWorkingFolder(context));
    }

    /**
     * Returns true when the path is already a directory. Otherwise it returns the result of
     * mkdirs, which also creates missing parents and returns false when a plain file already holds
     * the path.
     */
    private static boolean createFolder(Context context, String fullPath) {
        boolean devValue = true;
        File file = new File(fullPath);

        if (!file.exists() || !file.isDirectory()) {
            devValue = file.mkdirs();
        }
        return devValue;
    }

    /**
     * Only logs entry, exit and the version-1 case. It changes nothing in the database and always
     * returns true.
     */
    private boolean upgradeVersionDB( SQLiteDatabase db,int oldVersion, int newVersion)
    {
        boolean devValue = true;
        final String FUN = "  f: upgradeDB";

        android.util.Log.d("SQLiteOpenHelper", FUN +" +");
        // Actualizar la base de datos.

        if (oldVersion==1)
            android.util.Log.d("SQLiteOpenHelper", "    Upgrading from 1...");

        android.util.Log.d("SQLiteOpenHelper", FUN +" -");
        return(devValue);
    }

    // Ejecuta línea a línea el script SQL de los assets
    private void alternativeCreateDatabase(SQLiteDatabase db) throws IOException  {

        InputStream mInputStream = null;
        mInputStream = myContext.getAssets().open(DB_NAME + ".sql");

        android.util.Log.d("SQLiteOpenHelper", "  Copiando a "  +  getFullDatabaseFilename());

        BufferedReader br = new BufferedReader(new InputStreamReader(mInputStream));
        String sCadena;

        try {
            // Each line goes to execSQL as one statement, so every statement in the script must
            // fit on a single line. An SQLException from a bad line propagates after the finally
            // block closes the reader; only an IOException from opening or reading reaches
            // onCreate's catch.
            while ((sCadena = br.readLine()) != null) {
                db.execSQL(sCadena);
            }
        } finally {
            br.close();
        }

    }

    /**
     * Returns 2 when there is no version table, 0 when the table exists but is empty, and
     * otherwise numeroVersion from the first row the query returns.
     */
    private int _getTableVersion(SQLiteDatabase db){
        int devValue=2;

        if(table_exists(db,TABLA_VERSION)){
            String sql = "select numeroVersion from version";

            Cursor resultado = db.rawQuery(sql, null);
            devValue=0;
            if (resultado != null && resultado.moveToFirst()) {
                devValue = resultado.getInt(0);
            }
            if (resultado != null) resultado.close();
        }

        return devValue;
    }

    /**
     * Opens the file directly rather than through the helper, and returns false if it cannot be
     * opened, e.g. before the database exists. Otherwise the table's version, capped at 4,
     * replaces the file's user_version only when it is larger. Table 7 with file 3 gives 4; no
     * table (2) with file 1 gives 2; table 3 with file 4 leaves 4.
     */
    private boolean  _corregirNumVersion (){
        SQLiteDatabase db;
        String databaseFullFilename=this.getFullDatabaseFilename();

        try {
            db = SQLiteDatabase.openDatabase(databaseFullFilename,
                    null,SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteCantOpenDatabaseException errConexion) {
            return false;
        }

        int iVersionBD=db.getVersion();
        int iVersionPorTabla=_getTableVersion(db);

        //En el caso que exista la tabla versión y más grande que la de la BDA
        if(iVersionPorTabla>4)
            iVersionPorTabla=4;
        if(iVersionPorTabla>iVersionBD)
            db.setVersion(iVersionPorTabla);
        db.close();

        return true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        android.util.Log.d("SQLiteOpenHelper", "f: onUpgrade +");
        android.util.Log.d("SQLiteOpenHelper", "  make upgrade from " + Integer.toString(oldVersion) + " to " + Integer.toString(newVersion));
        upgradeVersionDB(db,oldVersion,newVersion);
        android.util.Log.d("SQLiteOpenHelper", "f: onUpgrade -");
   }

    //called when asked to get a database instance for the file the first time
    @Override
    public void onCreate(SQLiteDatabase db) {
        final String FUN = "f: onCreate";

        android.util.Log.d("SQLiteOpenHelper", FUN +" +");

        try {
            android.util.Log.d("SQLiteOpenHelper", "  Creando BD...");
            alternativeCreateDatabase(db);
            android.util.Log.d("SQLiteOpenHelper", "  Creando BD... OK ");
        }catch (IOException errIO) {
            android.util.Log.e("SQLiteOpenHelper", "  Creando BD... ERROR > " + errIO.toString());
            //Lanza un error controlado
            throw new Error(myContext.getString(R.string.e_bda_creando));
        }
        android.util.Log.d("SQLiteOpenHelper", FUN + " -");
    }

    /**
     * Looks up, through internalBD, the _id of the first actuacion row whose tipo equals newTipo,
     * and returns -1 when none matches. Single quotes are doubled before going into the literal,
     * so "it's" yields tipo='it''s'.
     */
    private int consultaIdActuacion(String newTipo) {
        String[] result_colunm = new String[]{"_id", "tipo"};

        String tableName = TABLA_ACTUACIONES;
        String where = tipoactuacion + "='" + newTipo.replace("'", "''") + "'";

        Cursor c=internalBD.query(false, tableName, result_colunm, where,
                null, null, null, null, null);

        if (c.moveToFirst()) {
            int ret=c.getInt(0);
            c.close();
            return(ret);
        }

        return(-1);
    }

    /**
     * Copies the file named after the database from the import folder over the live database file.
     * Returns false with a toast when the source is missing. An IOException from opening or
     * copying reaches the caller without the success toast, and the finally block still closes
     * both streams.
     */
    public static boolean importarBda(Context context) throws IOException {

        // chequeamos el estado de la memoria externa (tarjeta SD)
        String estado = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(estado)) {
            boolean sololectura = Environment.MEDIA_MOUNTED_READ_ONLY.equals(estado);
        }

        //Se cierra la BD para poder sobreescribirla
        AlbaranesSQLiteHelper baseDatos = new AlbaranesSQLiteHelper(context);
        SQLiteDatabase db = baseDatos.getWritableDatabase();
        db.close();

        String pathDB = getFullEnlazaBDAFolder(context) + getDBName();
        File f = new File(pathDB);

        android.util.Log.w("SQLiteOpenHelper", "[ImportBDA] Accessing to read file: " + f + "...");
        if (!f.exists()) {
            android.util.Log.e("SQLiteOpenHelper", "[ImportBDA] Failed openning file: " + f);
            Toast.makeText(context, R.string.e_error_impor, Toast.LENGTH_SHORT).show();
            return (false);
        }

        android.util.Log.w("SQLiteOpenHelper", "[ImportBDA] File accessed");
        InputStream is = new FileInputStream(f);
        DataInputStream dataIs = new DataInputStream(is);

        android.util.Log.w("SQLiteOpenHelper", "[ImportBDA] Reading stream created");

        String dElpath=getFullDatabaseFilename();
        android.util.Log.w("SQLiteOpenHelper", "[ImportBDA] Accessing to write file:" + dElpath + "...");
        //Para acceder al path destino
        OutputStream os = null;
        try {
            os = new FileOutputStream(dElpath);

            android.util.Log.w("SQLiteOpenHelper", "[ImportBDA] Write stream created");

            //Transferir por bloques desde entrada a salida
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop. Each write uses only the
            // bytes actually read, so a 2500-byte file is written as 1024, 1024 and 452.
            while ((length = dataIs.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            android.util.Log.w("SQLiteOpenHelper", "[ImportBDA] Data copied OK");

            os.flush();
        } finally {
            //Cerrando los streams
            if (os != null) os.close();
            dataIs.close();
        }

        // The copied file may hold a stored version that differs from its version table, so the
        // next step checks it through a fresh helper, whose public constructor does not do this
        // itself.
        android.util.Log.w("SQLiteOpenHelper", "[ImportBDA] Streams closed OK");

        //HELPER con nueva estructura introduce alguna corrección de la versión de la BDA
        new AlbaranesSQLiteHelper(context)._corregirNumVersion();

        Toast.makeText(context, R.string.t_impor_ok, Toast.LENGTH_SHORT).show();

        return (true);

    }

}
