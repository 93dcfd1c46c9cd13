/*
 * Drives the settings screens end to end under Robolectric: each test starts at the main activity,
 * walks into settings, picks an option by its shown title, then clicks buttons and answers
 * dialogs, checking toasts, stored rows and started intents. The tests cover company data and
 * logo, database backup to the linked folder, restore and reset, CSV export and import with its
 * paid check, and the support mail. Helpers idle the main looper after every click so posted work
 * and dialogs settle before asserting. MediaFalso answers for the media store authority, keeping
 * images as files in a static map that the logo test fills before picking and reads back after the
 * screen saves its copy.
 */
package com.dorsatix.controlhoras;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsatix.controlhoras.DAO.ClienteDAO;
import com.dorsatix.controlhoras.DAO.EmpresaDAO;
import com.dorsatix.controlhoras.DAO.TareaDAO;
import com.dorsatix.controlhoras.model.Obj_Cliente;
import com.dorsatix.controlhoras.model.Obj_Opciones;
import com.dorsatix.controlhoras.model.Obj_Tarea;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Settings, company data and logo, database backup/restore/reset, CSV export/import and support mail. */
public class SettingsAndDataTest extends AppTestBase {

    /**
     * Exported CSV files are decoded with this charset before comparing, and the bad-row test
     * writes its input with it, so accented letters such as ñ and ó compare as the app writes
     * them.
     */
    private static final Charset CP1252 = Charset.forName("cp1252");

    // ---------------------------------------------------------------- navigation
    private ActivitySettings openSettings() {
        // Idling after the start lets work posted while the main screen starts finish before the
        // company button is clicked.
        MainActivity main = startMain();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btoEmpresa).performClick();
        return startNext(main, ActivitySettings.class);
    }

    /** Clicks the settings option titled {@code titleRes}. */
    private void clickOption(ActivitySettings settings, int titleRes) {
        // Options are matched by title, not by position, so a change in list order does not break
        // the tests; a missing title fails the test with its text.
        ListView list = settings.findViewById(R.id.LstListado);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Obj_Opciones) list.getAdapter().getItem(i)).getOpcion().equals(settings.getString(titleRes))) {
                // performItemClick needs a row view, so the adapter builds one for that position;
                // the position is passed as both position and id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("option missing: " + settings.getString(titleRes));
    }

    /** Clicks the option and brings up the screen it starts. */
    private <T extends Activity> T openOption(ActivitySettings settings, int titleRes, Class<T> type) {
        // The click only records the start; startNext then brings up the screen of the requested
        // type.
        clickOption(settings, titleRes);
        return startNext(settings, type);
    }

    private <T extends Activity> T open(int titleRes, Class<T> type) {
        return openOption(openSettings(), titleRes, type);
    }

    private ActBarConfigurarEmpresaBaseDatos openDatabase() {
        // Tests open this screen again after changing data, because what it shows, such as the
        // backup card, is checked on each new instance.
        return open(R.string.opcion_empresa_bd, ActBarConfigurarEmpresaBaseDatos.class);
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(int button) {
        // Uses the most recent dialog shown; failing with "no dialog" means the click asked for no
        // confirmation.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        // Idling after the press lets the action run by the button, including its toast, complete
        // before the caller asserts.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void saveCompany(String nombre, String trabajador) {
        // Every company field is filled through the screen; the worker argument matters because
        // tests pass "Enlaza" to make database backup available.
        ActBarConfigurarEmpresa emp = open(R.string.opcion_empresa, ActBarConfigurarEmpresa.class);
        ((EditText) emp.findViewById(R.id.editNombre)).setText(nombre);
        ((EditText) emp.findViewById(R.id.editDireccion)).setText("Calle Mayor 1");
        ((EditText) emp.findViewById(R.id.editTelefono)).setText("600111222");
        ((EditText) emp.findViewById(R.id.editEmail)).setText("info@empresa.example");
        ((EditText) emp.findViewById(R.id.editCif)).setText("B12345678");
        ((EditText) emp.findViewById(R.id.editTrabajador)).setText(trabajador);
        click(emp, R.id.btoGuardar);
        assertEquals(emp.getString(R.string.t_empresa_guard), ShadowToast.getTextOfLatestToast());
    }

    private void setPaid() {
        // commit writes the value at once, so a screen started right after already reads it as
        // paid; PREMIUM_SP is 0 on a fresh install.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREMIUM_SP", 1).commit();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Bitmap logoShown(Activity a) {
        Drawable d = ((ImageView) a.findViewById(R.id.imagenlogo)).getDrawable();
        // Null when the view holds no drawable or a non-bitmap one, so tests can assert that the
        // logo is gone after deletion.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private File enlaza(String name) {
        // Passing an empty name yields the backup folder itself, which the bad-row test uses to
        // create it.
        return new File(AlbaranesSQLiteHelper.getFullEnlazaBDAFolder(context), name);
    }

    /** A mail app as a phone has one (SEND of any type); a start that no app takes then fails. */
    private ComponentName installMailApp() throws Exception {
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        // The SEND filter of any type with the default category lets the support and import mail
        // intents resolve to this activity.
        pm.addActivityIfNotPresent(mailApp);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "*/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(mailApp, send);
        // With activity checks on, startActivity for an intent that no app resolves fails, as on a
        // phone without a mail app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        return mailApp;
    }

    private static Obj_Cliente cliente(String nombre) {
        Obj_Cliente c = new Obj_Cliente();
        c.setNombre(nombre);
        // Every test client gets the same CIF, which the export writes as the second quoted
        // column.
        c.setCif("X1");
        return c;
    }

    private ArrayList<String> clientNames() {
        ArrayList<String> names = new ArrayList<>();
        // Names keep the order listAllCliente returns them in; tests compare the list's text, such
        // as "[Antes]".
        for (Obj_Cliente c : new ClienteDAO(context).listAllCliente()) names.add(c.getNombre());
        return names;
    }

    // ---------------------------------------------------------------- jobs
    @Test
    public void settingsOptionsOpenTheirScreensAndAboutShowsNameAndVersion() {
        ActivitySettings settings = openSettings();
        // Five options: company, extra company data, database, extras and about.
        assertEquals(5, ((ListView) settings.findViewById(R.id.LstListado)).getAdapter().getCount());
        openOption(settings, R.string.opcion_empresa, ActBarConfigurarEmpresa.class);
        openOption(settings, R.string.opcion_empresa_extra, ActBarConfigurarEmpresaExtra.class);
        openOption(settings, R.string.opcion_empresa_bd, ActBarConfigurarEmpresaBaseDatos.class);
        // The extras option starts the billing screen; only the start intent is checked, the
        // screen is not built.
        clickOption(settings, R.string.extras);
        assertEquals(FrmBilling.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        ActBarConfigurarAcercaDe about = openOption(settings, R.string.acerca_de, ActBarConfigurarAcercaDe.class);
        assertEquals("Control Horas", text(about, R.id.txtNombreApp));
        assertEquals("Versión 1.0", text(about, R.id.txtVersion));
        click(about, R.id.btoAyuda);
        // Help opens a VIEW intent whose data address contains "ayuda".
        Intent help = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertTrue(help.getDataString().contains("ayuda"));

        // The home button in the action bar finishes the about screen.
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }

    @Test
    public void companyDataIsSavedAndShownOnReopen() {
        // A name with accented letters checks that non-ASCII text survives saving and loading.
        saveCompany("Reformas Núñez", "Ana");

        ActBarConfigurarEmpresa again = open(R.string.opcion_empresa, ActBarConfigurarEmpresa.class);
        assertEquals("Reformas Núñez", text(again, R.id.editNombre));
        assertEquals("Calle Mayor 1", text(again, R.id.editDireccion));
        assertEquals("600111222", text(again, R.id.editTelefono));
        assertEquals("info@empresa.example", text(again, R.id.editEmail));
        assertEquals("B12345678", text(again, R.id.editCif));
        assertEquals("Ana", text(again, R.id.editTrabajador));
    }

    @Test
    public void logoIsPickedSavedAsCopyShownAndDeleted() throws Exception {
        // Registering MediaFalso under the media authority sends the screen's queries, inserts and
        // file opens to it; registration runs onCreate, which clears the map, so the image is
        // added after this line.
        Robolectric.setupContentProvider(MediaFalso.class, MediaStore.AUTHORITY);
        File foto = new File(context.getCacheDir(), "foto.png");
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(foto)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
        // The picked image has id 500; the result intent below points to the media URI ending in
        // /500.
        MediaFalso.ficheros.put(500L, foto);

        ActBarConfigurarEmpresaExtra extra = open(R.string.opcion_empresa_extra, ActBarConfigurarEmpresaExtra.class);
        click(extra, R.id.btoinsertarlogo);
        Intent pick = shadowOf(extra).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(extra).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 500)));
        shadowOf(Looper.getMainLooper()).idle();

        String logo = EmpresaDAO.getEmpresa(context).getLogotipo();
        // The stored logo must be a new media URI, not the picked one: the screen saves a copy
        // through insert, which gets a fresh id from the counter, for example 1, so the URI does
        // not end in /500.
        assertTrue(logo, logo.startsWith("content://media/") && !logo.endsWith("/500"));
        // The copy's id maps back to the file MediaFalso created for it, which must have received
        // bytes.
        File copia = MediaFalso.ficheros.get(ContentUris.parseId(Uri.parse(logo)));
        assertTrue(copia.length() > 0);
        assertNotNull(logoShown(extra));

        ActBarConfigurarEmpresaExtra again = open(R.string.opcion_empresa_extra, ActBarConfigurarEmpresaExtra.class);
        // A new instance loads the logo from storage, so it shows again without picking.
        assertNotNull(logoShown(again));
        click(again, R.id.btoborrarlogo);
        // Deleting asks for confirmation; afterwards the stored logo is the empty string and the
        // view holds no bitmap.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", EmpresaDAO.getEmpresa(context).getLogotipo());
        assertNull(logoShown(again));
    }

    @Test
    public void databaseBackupIsHiddenUntilEnlazaThenBackupAndRestoreBringBackRows() throws Exception {
        ActBarConfigurarEmpresaBaseDatos bd = openDatabase();
        // With no company saved yet the backup card is hidden.
        assertEquals(View.GONE, bd.findViewById(R.id.export_bda_cv).getVisibility());
        saveCompany("Mi empresa", "Enlaza");
        new ClienteDAO(context).insert(cliente("Antes"));

        bd = openDatabase();
        // After saving the company with worker "Enlaza" and reopening, the backup card shows.
        assertEquals(View.VISIBLE, bd.findViewById(R.id.export_bda_cv).getVisibility());
        click(bd, R.id.btnexporbda);
        assertEquals(bd.getString(R.string.t_expor_ok), ShadowToast.getTextOfLatestToast());
        File copia = enlaza(AlbaranesSQLiteHelper.getDBName());
        // The backup is a copy of the database file, so both files have the same length.
        assertEquals(new File(AlbaranesSQLiteHelper.getFullDatabaseFilename()).length(), copia.length());

        // A client added after the backup must vanish on restore, leaving only "Antes".
        new ClienteDAO(context).insert(cliente("Despues"));
        assertEquals(2, clientNames().size());
        bd = openDatabase();
        click(bd, R.id.btnimporbda);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(bd.getString(R.string.t_impor_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("[Antes]", clientNames().toString());
    }

    @Test
    public void backupAndRestoreThatCannotUseTheBackupFileSayErrorAndKeepRows() {
        saveCompany("Mi empresa", "Enlaza");
        new ClienteDAO(context).insert(cliente("Uno"));
        // A directory at the backup file's path makes both writing the copy and reading it back
        // fail.
        assertTrue(enlaza(AlbaranesSQLiteHelper.getDBName()).mkdirs());

        ActBarConfigurarEmpresaBaseDatos bd = openDatabase();
        click(bd, R.id.btnexporbda);
        // The export fails with its error toast.
        assertEquals(bd.getString(R.string.e_error_expor), ShadowToast.getTextOfLatestToast());

        bd = openDatabase();
        click(bd, R.id.btnimporbda);
        answer(AlertDialog.BUTTON_POSITIVE);
        // The restore also fails with its error toast, and the client row stays.
        assertEquals(bd.getString(R.string.e_error_impor), ShadowToast.getTextOfLatestToast());
        assertEquals("[Uno]", clientNames().toString());
    }

    @Test
    public void restoreWithoutBackupWarnsAndResetLeavesEmptyDatabase() {
        saveCompany("Mi empresa", "Enlaza");
        new ClienteDAO(context).insert(cliente("Uno"));

        ActBarConfigurarEmpresaBaseDatos bd = openDatabase();
        // No backup has been made yet, so restore shows the import error and leaves the data as it
        // was.
        click(bd, R.id.btnimporbda);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(bd.getString(R.string.e_error_impor), ShadowToast.getTextOfLatestToast());
        assertEquals("[Uno]", clientNames().toString());

        bd = openDatabase();
        // Reset after confirmation empties the tables, company data included, so the stored name
        // is empty.
        click(bd, R.id.btnrestblbda);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(bd.getString(R.string.t_restaura_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(clientNames().isEmpty());
        assertEquals("", EmpresaDAO.getEmpresa(context).getNombre());
        // The database must still take writes after the reset, so insert returns true.
        assertTrue(new ClienteDAO(context).insert(cliente("Nuevo")));
    }

    @Test
    public void csvExportAndImportKeepAccentsQuotesAndCounts() throws Exception {
        ClienteDAO cDao = new ClienteDAO(context);
        TareaDAO tDao = new TareaDAO(context);
        Obj_Cliente pena = cliente("Peña");
        cDao.insert(pena);
        Obj_Tarea tarea = new Obj_Tarea();
        // A task type with double quotes, a semicolon and an accent tests CSV quoting and
        // splitting.
        tarea.setTipo("Revisión \"rápida\"; 2h");
        tDao.insert(tarea);
        Obj_Tarea borrada = new Obj_Tarea();
        borrada.setTipo("Vieja");
        // A task marked as deleted must not be exported: the task file has only one line.
        borrada.setBorrado(1);
        tDao.insert(borrada);

        // Each export asks for confirmation and both must report success.
        for (int button : new int[] {R.id.btnexporcsv_cli, R.id.btnexporcsv_actu}) {
            ActBarConfigurarEmpresaBaseDatos bd = openDatabase();
            click(bd, button);
            answer(AlertDialog.BUTTON_POSITIVE);
            assertEquals(bd.getString(R.string.t_expor_csv_ok), ShadowToast.getTextOfLatestToast());
        }
        String clientes = new String(Files.readAllBytes(enlaza(ActImport.FILE_CLIENTE).toPath()), CP1252);
        // Row format: the id unquoted, text fields in double quotes, separated by semicolons,
        // ending in CRLF; the client has name, CIF and three empty fields.
        assertEquals(pena.getId() + ";\"Peña\";\"X1\";\"\";\"\";\"\"\r\n", clientes);
        String tareas = new String(Files.readAllBytes(enlaza(ActImport.FILE_TAREA).toPath()), CP1252);
        // Quotes inside a field are doubled, and the semicolon inside quotes stays part of the
        // field; the last column is the deleted flag, 0.
        assertEquals(tarea.getId() + ";\"Revisión \"\"rápida\"\"; 2h\";0\r\n", tareas);

        // changes after the export: the client renamed, the task gone
        pena.setNombre("otro");
        cDao.update(pena);
        tDao.delete(tarea);

        ActivitySettings settings = openSettings();
        setPaid(); // after the start, whose store query records "unpaid"
        ActBarConfigurarEmpresaBaseDatos bd = openOption(settings, R.string.opcion_empresa_bd, ActBarConfigurarEmpresaBaseDatos.class);
        click(bd, R.id.btnimporcsv_cli);
        answer(AlertDialog.BUTTON_POSITIVE);
        ActImport imp = startNext(bd, ActImport.class);
        String log = text(imp, R.id.editErrores);
        // The single client row has an existing id, so it updates that client and inserts nothing,
        // bringing back the exported name.
        assertTrue(log, log.contains("Total: 1") && log.contains("Actualizados: 1") && log.contains("Insertados: 0"));
        assertEquals("Peña", cDao.getById(pena.getId()).getNombre());

        bd = openOption(settings, R.string.opcion_empresa_bd, ActBarConfigurarEmpresaBaseDatos.class);
        click(bd, R.id.btnimporcsv_actu);
        answer(AlertDialog.BUTTON_POSITIVE);
        imp = startNext(bd, ActImport.class);
        log = text(imp, R.id.editErrores);
        // The task's id no longer exists, so the row is inserted, with its quotes and semicolon
        // intact.
        assertTrue(log, log.contains("Insertados: 1") && log.contains("Actualizados: 0"));
        assertEquals("Revisión \"rápida\"; 2h", tDao.getById(tarea.getId()).getTipo());
    }

    @Test
    public void csvImportWithBadRowListsErrorsImportsNothingAndMailsTheLog() throws Exception {
        enlaza("").mkdirs();
        // Three rows: the first is valid, the second has a non-numeric id, and the third has only
        // two of the three columns.
        Files.write(enlaza(ActImport.FILE_TAREA).toPath(), "7;\"Buena\";0\r\nocho;\"Mala\";0\r\n22;\"Pintura\"\r\n".getBytes(CP1252));
        ActivitySettings settings = openSettings();
        setPaid();

        ActBarConfigurarEmpresaBaseDatos bd = openOption(settings, R.string.opcion_empresa_bd, ActBarConfigurarEmpresaBaseDatos.class);
        click(bd, R.id.btnimporcsv_actu);
        answer(AlertDialog.BUTTON_POSITIVE);
        ActImport imp = startNext(bd, ActImport.class);
        String log = text(imp, R.id.editErrores);
        assertTrue(log, log.contains("Nº de errores: 2") && log.contains("Línea 2, el campo 1 debe ser un número entero")
                && log.contains("Línea 3: faltan columnas [2 < 3]"));
        // Any error stops the whole import: even the valid first row is not inserted.
        assertTrue(new TareaDAO(context).listAllActiveActuacion().isEmpty());

        // The mail app is installed before the click, so the send intent resolves instead of
        // failing.
        ComponentName mailApp = installMailApp();
        click(imp, R.id.btnSendEmail);
        Intent mail = shadowOf(imp).getNextStartedActivity();
        // Resolving the started intent shows that the installed mail app is the one that takes it.
        ActivityInfo taker = context.getPackageManager().resolveActivity(mail, 0).activityInfo;
        assertEquals(mailApp, new ComponentName(taker.packageName, taker.name));
        assertEquals("text/plain", mail.getType());
        assertEquals(imp.getString(R.string.CSV_import_info), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Línea 2"));
        // Continue closes the import screen.
        click(imp, R.id.btnContinue);
        assertTrue(imp.isFinishing());
    }

    @Test
    public void csvImportUnpaidOffersPurchaseInsteadOfImporting() {
        ActBarConfigurarEmpresaBaseDatos bd = openDatabase();
        // A fresh install is unpaid.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context).getInt("PREMIUM_SP", 0));
        click(bd, R.id.btnimporcsv_cli);
        answer(AlertDialog.BUTTON_POSITIVE);
        // Confirming an unpaid import opens billing instead of the import screen, and the database
        // screen stays open.
        Intent next = shadowOf(bd).getNextStartedActivity();
        assertEquals(FrmBilling.class.getName(), next.getComponent().getClassName());
        assertFalse(bd.isFinishing());
    }

    @Test
    public void supportMailFromInfoButton() {
        ActBarConfigurarEmpresaBaseDatos bd = openDatabase();
        // The info button asks first, then starts a SEND with the type "plain/text" to the support
        // address.
        click(bd, R.id.btninfo);
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent mail = shadowOf(bd).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("plain/text", mail.getType());
        assertArrayEquals(new String[] {"soporte@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(bd.getString(R.string.mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** The phone's media store: images by id, each kept in a file. */
    public static class MediaFalso extends ContentProvider {
        /**
         * Shared between the test and the provider: the test adds files before the screen queries
         * them and reads copies after inserts.
         */
        static final Map<Long, File> ficheros = new HashMap<>();
        /**
         * Next id handed out by insert; onCreate resets it to 1.
         */
        private static long siguiente = 1;

        @Override public boolean onCreate() { ficheros.clear(); siguiente = 1; return true; }

        /**
         * An unknown id gives an empty cursor; a known id gives one row whose _ID, DATA and
         * ORIENTATION columns hold the id, the file's absolute path and 0, and whose other columns
         * hold the file name. A projection must be passed, as its length sizes the row.
         */
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            File f = ficheros.get(ContentUris.parseId(uri));
            if (f != null) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.Images.Media._ID: row[i] = ContentUris.parseId(uri); break;
                        case MediaStore.Images.Media.DATA: row[i] = f.getAbsolutePath(); break;
                        case MediaStore.Images.Media.ORIENTATION: row[i] = 0; break;
                        default: row[i] = f.getName();
                    }
                }
                c.addRow(row);
            }
            return c;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Each insert takes the next id and a cache file named after it, for example id 1 and
            // file "media1".
            long id = siguiente++;
            final File f = new File(getContext().getCacheDir(), "media" + id);
            ficheros.put(id, f);
            Uri nueva = ContentUris.withAppendedId(uri, id);
            // writes go straight to the file: closing a ParcelFileDescriptor needs java.io opened to reflection on this JVM
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(nueva, () -> {
                try { return new FileOutputStream(f); } catch (Exception e) { throw new IllegalStateException(e); }
            });
            return nueva;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Any failure, including an id with no file, is rethrown as IllegalStateException.
                return ParcelFileDescriptor.open(ficheros.get(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Every URI is reported as PNG.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Returns 1 only when the id was mapped, removing its entry but not the file.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return ficheros.remove(ContentUris.parseId(uri)) == null ? 0 : 1; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
