/*
 * Drives the delivery note screens: creating a note from the main menu, changing its client, task,
 * date, times and observations, the copy and delete menu, continuing from the last ended note, and
 * filling a note from a call in the phone's log. Clients and notes are seeded through the DAOs and
 * read back with stored() to check what was saved. Pickers are DialogFragments found by tag,
 * either "pick_cliente" or "pick_" plus the button id, and rows are chosen by AgentObject name.
 * Screens started for a result must have that result handed back with returnResult. Times are HHMM
 * integers and durations minutes: 22:30 to 01:15 stores 2230, 115 and 165.
 */
package com.dorsatix.controlhoras;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.ListFragment;

import com.dorsatix.controlhoras.DAO.AlbaranDAO;
import com.dorsatix.controlhoras.DAO.ClienteDAO;
import com.dorsatix.controlhoras.DAO.ConfiguracionDAO;
import com.dorsatix.controlhoras.model.Obj_Albaran;
import com.dorsatix.controlhoras.model.Obj_Cliente;
import com.dorsatix.controlhoras.model.Obj_Configuracion;
import com.dorsatix.util.AgentObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

public class DeliveryNoteEditTest extends AppTestBase {

    /** The phone's call log as its provider answers: rows inserted, read newest first. */
    public static class CallLogProvider extends ContentProvider {
        final List<ContentValues> calls = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Each inserted row is copied so later changes to the caller's values don't alter it; the
         * returned id is the row count, so the first call gets id 1.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { calls.add(new ContentValues(v)); return ContentUris.withAppendedId(uri, calls.size()); }
        /**
         * Selection, arguments and sort order are ignored: every row is returned, newest DATE
         * first.
         */
        @Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            List<ContentValues> rows = new ArrayList<>(calls);
            Collections.sort(rows, (a, b) -> Long.compare(b.getAsLong(Calls.DATE), a.getAsLong(Calls.DATE)));
            MatrixCursor c = new MatrixCursor(cols);
            for (ContentValues v : rows) {
                Object[] row = new Object[cols.length];
                // Each requested column is read by name from the stored values; a column never
                // inserted comes back as null.
                for (int i = 0; i < cols.length; i++) row[i] = v.get(cols[i]);
                c.addRow(row);
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

    private String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Only name and email are set; the id read after insert is what the notes reference.
     */
    private long addCliente(String nombre, String email) {
        Obj_Cliente c = new Obj_Cliente();
        c.setNombre(nombre);
        c.setEmail(email);
        new ClienteDAO(context).insert(c);
        return c.getId();
    }

    /**
     * fecha is a yyyyMMdd string, ini and fin are HHMM integers and num is the note number as
     * text.
     */
    private Obj_Albaran addAlbaran(long idCli, String cli, String fecha, int ini, int fin, String num) {
        Obj_Albaran a = new Obj_Albaran();
        a.setIdCliente(idCli); a.setCliente(cli); a.setFecha(fecha);
        a.setHoraInicio(ini); a.setHoraFin(fin); a.setNumAlbaran(num);
        new AlbaranDAO(context).insert(a);
        return a;
    }

    /**
     * Returns null once the note is deleted, which the delete test relies on.
     */
    private Obj_Albaran stored(long id) { return new AlbaranDAO(context).getById(id); }

    private Dialog dialogOf(Activity a, String tag) {
        // Idles first so a DialogFragment committed by the preceding click is attached before the
        // lookup.
        idle();
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, f);
        return f.getDialog();
    }

    /** Taps the row named {@code name} in ArrayPickerDF's list. */
    private void choose(Dialog d, String name) {
        ListView l = d.findViewById(R.id.listSeleccion);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (((AgentObject) l.getAdapter().getItem(i)).getName().equals(name)) {
                // A null view is enough: the list's item listener is called with the position and
                // id.
                l.performItemClick(null, i, l.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        // Reached only when no row has that name, so a misspelt or filtered-out name fails here.
        fail(name + " not listed");
    }

    /** Hands the result the child set back to the parent that started it for a result. */
    private void returnResult(Activity parent, Activity child) {
        // Robolectric does not deliver results on its own; the child must already have finished,
        // and its own intent is passed so the shadow can match it to the parent's request.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private void setTime(Activity a, int button, int h, int m) {
        // The click is expected to open a TimePickerDialog, and the positive button applies the
        // new time to the screen.
        click(a, button);
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(h, m);
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private EdicionAlbaran openLatest() {
        // The latest-note button on a fresh MainActivity opens the most recent note.
        MainActivity main = startMain();
        click(main, R.id.btoUltimo);
        return startNext(main, EdicionAlbaran.class);
    }

    /**
     * Sets the number the next new note will receive.
     */
    private void conf(long next) {
        Obj_Configuracion c = ConfiguracionDAO.getConfiguracion(context);
        c.setNextNumAlbaran(next);
        ConfiguracionDAO.saveConfiguracion(context, c);
    }

    @Test
    public void newNoteFromMainMenu_pickClient_formOpensOnNumberedNote() {
        long ana = addCliente("Ana", "");
        conf(4);
        MainActivity main = startMain();
        click(main, R.id.btoNewAlbaran);
        NuevoAlbaran nuevo = startNext(main, NuevoAlbaran.class);
        choose(dialogOf(nuevo, "pick_cliente"), "Ana");
        assertTrue(nuevo.isFinishing());
        EdicionAlbaran ed = startNext(nuevo, EdicionAlbaran.class);

        Obj_Albaran a = stored(ed.getIntent().getLongExtra("_id", -1));
        assertEquals(ana, a.getIdCliente());
        // conf(4) makes the new note number 4 and the counter moves on to 5.
        assertEquals("4", a.getNumAlbaran());
        assertEquals(0, (int) a.getEsFirmado());
        assertEquals(Obj_Configuracion.DateToIU(new Date()), a.getFechaWithFormat());
        assertEquals(5, ConfiguracionDAO.getConfiguracion(context).getNextNumAlbaran());
        assertEquals("Ana", text(ed, R.id.btoCliente));
        // Until a time is set, both time buttons show their label texts rather than a time.
        assertEquals(ed.getString(R.string.btn_hora_inicio), text(ed, R.id.pickTime));
        assertEquals(ed.getString(R.string.btn_hora_fin), text(ed, R.id.btoHorafin));
    }

    /**
     * An Arabic locale formats digits in Arabic script, yet the stored date must be the Latin
     * "20240315".
     */
    @Test
    @Config(qualifiers = "ar-rEG")
    public void newNoteOnPhoneWithArabicDigits_dateStoredInLatinDigits() {
        addCliente("Ana", "");
        MainActivity main = startMain();
        EdicionAlbaran ed = newNoteFor(main, "Ana");
        click(ed, R.id.btonFecha);
        DatePickerDialog dd = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dd.updateDate(2024, Calendar.MARCH, 15);
        dd.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        click(ed, R.id.btoGuardarAlb);
        assertEquals("20240315", stored(ed.getIntent().getLongExtra("_id", -1)).getFecha());
    }

    @Test
    public void newNote_cancelLeavesNoNote_newClientFromPickerGetsTheNote() {
        MainActivity main = startMain();
        click(main, R.id.btoNewAlbaran);
        NuevoAlbaran nuevo = startNext(main, NuevoAlbaran.class);
        // Cancelling the client picker must finish NuevoAlbaran without creating any note.
        dialogOf(nuevo, "pick_cliente").cancel();
        idle();
        assertTrue(nuevo.isFinishing());
        assertTrue(new AlbaranDAO(context).listAll().isEmpty());

        click(main, R.id.btoNewAlbaran);
        nuevo = startNext(main, NuevoAlbaran.class);
        dialogOf(nuevo, "pick_cliente").findViewById(R.id.btoNew).performClick();
        idle();
        // Pressing New in the picker opens ClienteNuevo for a result, so NuevoAlbaran must stay
        // open.
        assertFalse(nuevo.isFinishing());
        ClienteNuevo cn = startNext(nuevo, ClienteNuevo.class);
        ((EditText) cn.findViewById(R.id.editNombre)).setText("Bea");
        click(cn, R.id.btoAceptar);
        returnResult(nuevo, cn);
        EdicionAlbaran ed = startNext(nuevo, EdicionAlbaran.class);
        assertEquals("Bea", text(ed, R.id.btoCliente));
        assertEquals("Bea", stored(ed.getIntent().getLongExtra("_id", -1)).getCliente());
        // The note is created only for the returned client, so exactly one exists.
        assertEquals(1, new AlbaranDAO(context).listAll().size());
    }

    @Test
    public void edit_clientTaskDateTimesPastMidnightObservations_saveKeepsNumber() {
        long ana = addCliente("Ana", "");
        long bea = addCliente("Bea", "");
        Obj_Albaran a = addAlbaran(ana, "Ana", "20240301", 800, 900, "7");
        EdicionAlbaran ed = openLatest();

        click(ed, R.id.btoCliente);
        choose(dialogOf(ed, "pick_" + R.id.btoCliente), "Bea");
        assertEquals("Bea", text(ed, R.id.btoCliente));

        click(ed, R.id.btoUsarActuacion);
        dialogOf(ed, "pick_" + R.id.btoUsarActuacion).findViewById(R.id.btoNew).performClick();
        idle();
        TareaNuevo tn = startNext(ed, TareaNuevo.class);
        ((EditText) tn.findViewById(R.id.editnombreactuacion)).setText("Riego");
        click(tn, R.id.btoAceptar);
        // The task created in TareaNuevo comes back as a result and fills the task field.
        returnResult(ed, tn);
        assertEquals("Riego", text(ed, R.id.editActuacion));

        click(ed, R.id.btonFecha);
        DatePickerDialog dd = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dd.updateDate(2024, Calendar.MARCH, 15);
        dd.getButton(Dialog.BUTTON_POSITIVE).performClick();
        setTime(ed, R.id.pickTime, 22, 30);
        // The end time is past midnight: 90 minutes until 00:00 plus 75 after gives the 165-minute
        // duration checked below.
        setTime(ed, R.id.btoHorafin, 1, 15);
        assertEquals("22:30", text(ed, R.id.pickTime));
        assertEquals("01:15", text(ed, R.id.btoHorafin));
        ((EditText) ed.findViewById(R.id.editObservaciones)).setText("Poda del seto");
        click(ed, R.id.btoGuardarAlb);
        assertTrue(ed.isFinishing());

        Obj_Albaran s = stored(a.getId());
        assertEquals(bea, s.getIdCliente());
        assertEquals("Bea", s.getCliente());
        assertEquals("Riego", s.getActuacion());
        assertEquals("20240315", s.getFecha());
        assertEquals(2230, (int) s.getHoraInicio());
        assertEquals(115, (int) s.getHoraFin());
        assertEquals(165, (int) s.getDuracion());
        assertEquals("Poda del seto", s.getObservaciones());
        // Saving an edited note keeps its number.
        assertEquals("7", s.getNumAlbaran());
    }

    @Test
    public void continueFromLatest_takesLatestEndedNotesEndAndDate() {
        long ana = addCliente("Ana", "");
        MainActivity main = startMain();
        EdicionAlbaran nueva = newNoteFor(main, "Ana");
        // no note has ended yet: nothing to continue from
        click(nueva, R.id.btoContinuarUltima);
        assertEquals(nueva.getString(R.string.btn_hora_inicio), text(nueva, R.id.pickTime));

        addAlbaran(ana, "Ana", "20240310", 900, 1230, "1");
        Obj_Albaran b = addAlbaran(ana, "Ana", "20240301", 9999, 9999, "2");
        click(main, R.id.btoAlbaran);
        TabsAlbaran tabs = startNext(main, TabsAlbaran.class);
        idle();
        ListView list = ((ListFragment) tabs.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
        // The assertion on "_id" confirms that row 2 of the notes list is note b.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        EdicionAlbaran ed = startNext(tabs, EdicionAlbaran.class);
        assertEquals(b.getId(), ed.getIntent().getLongExtra("_id", -1));

        click(ed, R.id.btoContinuarUltima);
        // Continuing takes 12:30, the end of the 20240310 note, as start, and that date; ending at
        // 13:00 gives 30 minutes.
        assertEquals("12:30", text(ed, R.id.pickTime));
        setTime(ed, R.id.btoHorafin, 13, 0);
        click(ed, R.id.btoGuardarAlb);
        Obj_Albaran s = stored(b.getId());
        assertEquals("20240310", s.getFecha());
        assertEquals(1230, (int) s.getHoraInicio());
        assertEquals(30, (int) s.getDuracion());

        // the new note, stored with today's date and no end, continues from the latest ended note
        click(nueva, R.id.btoContinuarUltima);
        // Note b now ends at 13:00 on 20240310, so the new note continues from it.
        assertEquals("13:00", text(nueva, R.id.pickTime));
        assertEquals(Obj_Configuracion.DateTransformDBToIU("20240310"), text(nueva, R.id.btonFecha));
        setTime(nueva, R.id.btoHorafin, 14, 0);
        click(nueva, R.id.btoGuardarAlb);
        assertEquals(1300, (int) stored(nueva.getIntent().getLongExtra("_id", -1)).getHoraInicio());
    }

    @Test
    public void optionsMenu_copyTakesNextNumber_deleteRemovesConfirmed() {
        long ana = addCliente("Ana", "");
        Obj_Albaran a = addAlbaran(ana, "Ana", "20240301", 900, 1000, "5");
        conf(6);
        EdicionAlbaran ed = openLatest();
        // The menu is inflated by hand through onCreateOptionsMenu to check both items exist.
        RoboMenu menu = new RoboMenu(ed);
        assertTrue(ed.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.copyAlbaran));
        assertNotNull(menu.findItem(R.id.elimAlbaran));

        shadowOf(ed).clickMenuItem(R.id.copyAlbaran);
        assertEquals(ed.getString(R.string.t_albaran_copy), ShadowToast.getTextOfLatestToast());
        ArrayList<Obj_Albaran> all = new AlbaranDAO(context).listAll();
        assertEquals(2, all.size());
        Obj_Albaran copia = all.get(0).getId() == a.getId() ? all.get(1) : all.get(0);
        // The copy takes number 6 from the counter, which moves to 7, while the original keeps 5
        // and the copy keeps the start time 900.
        assertEquals("6", copia.getNumAlbaran());
        assertEquals("5", stored(a.getId()).getNumAlbaran());
        assertEquals(900, (int) copia.getHoraInicio());
        assertEquals(7, ConfiguracionDAO.getConfiguracion(context).getNextNumAlbaran());

        shadowOf(ed).clickMenuItem(R.id.elimAlbaran);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, new AlbaranDAO(context).listAll().size());
        shadowOf(ed).clickMenuItem(R.id.elimAlbaran);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // The deleted note is the copy, so after copying the screen is expected to show the copy;
        // afterwards it finishes and opens TabsAlbaran.
        assertNull(stored(copia.getId()));
        assertNotNull(stored(a.getId()));
        assertTrue(ed.isFinishing());
        assertEquals(TabsAlbaran.class.getName(), shadowOf(ed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromCall_asksPermission_thenPickerListsCallAndFillsForm() {
        long ana = addCliente("Ana", "");
        Obj_Albaran a = addAlbaran(ana, "Ana", "20240301", 800, 900, "1");
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Calendar c = Calendar.getInstance();
        // 23:50 plus 1500 seconds (25 minutes) ends at 00:15 on the next day.
        c.set(2024, Calendar.MARCH, 14, 23, 50, 0);
        ContentValues call = new ContentValues();
        call.put(Calls.NUMBER, "600111222");
        call.put(Calls.CACHED_NAME, "Juan");
        call.put(Calls.TYPE, Calls.INCOMING_TYPE);
        call.put(Calls.DATE, c.getTimeInMillis());
        call.put(Calls.DURATION, 1500);
        context.getContentResolver().insert(Calls.CONTENT_URI, call);
        EdicionAlbaran ed = openLatest();
        String tag = "pick_" + R.id.btoUsarLlamada;

        click(ed, R.id.btoUsarLlamada);
        // Without the permission the click must request READ_CALL_LOG and open no picker.
        assertNull(ed.getFragmentManager().findFragmentByTag(tag));
        assertEquals(Manifest.permission.READ_CALL_LOG, shadowOf(ed).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        click(ed, R.id.btoUsarLlamada);
        ListView lv = ((AlertDialog) dialogOf(ed, tag)).getListView();
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Juan", ((TextView) row.findViewById(R.id.titulo)).getText().toString());
        assertEquals("600111222", ((TextView) row.findViewById(R.id.texto)).getText().toString());
        lv.performItemClick(row, 0, 0);
        idle();

        assertEquals(Obj_Configuracion.DateToIU(c.getTime()), text(ed, R.id.btonFecha));
        assertEquals("23:50", text(ed, R.id.pickTime));
        assertEquals("00:15", text(ed, R.id.btoHorafin));
        // The date shown is the call's start day, and the observations name the caller with the
        // number in parentheses.
        assertEquals(ed.getString(R.string.llamada_de, "Juan (600111222)"), text(ed, R.id.editObservaciones));
        click(ed, R.id.btoGuardarAlb);
        Obj_Albaran s = stored(a.getId());
        assertEquals(2350, (int) s.getHoraInicio());
        assertEquals(15, (int) s.getHoraFin());
        assertEquals(25, (int) s.getDuracion());
    }

    @Test
    public void latest_opensMostRecent_noneDoesNothing() {
        MainActivity main = startMain();
        // Clears intents queued by the start itself, so only a start caused by the click would be
        // seen.
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.btoUltimo);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        long ana = addCliente("Ana", "");
        addAlbaran(ana, "Ana", "20240301", 900, 1000, "1");
        Obj_Albaran b = addAlbaran(ana, "Ana", "20240305", 800, 900, "2");
        // Notes b and c share the latest date; b is expected because it starts later, although c
        // was inserted after it.
        addAlbaran(ana, "Ana", "20240305", 700, 800, "3");
        EdicionAlbaran ed = openLatest();
        assertEquals(b.getId(), ed.getIntent().getLongExtra("_id", -1));
        // A start time of 800 is expected to show as "8:00", with no leading zero.
        assertEquals("8:00", text(ed, R.id.pickTime));
    }

    /** Main menu "new note", client picked in NuevoAlbaran, then the edit screen it opens. */
    private EdicionAlbaran newNoteFor(MainActivity main, String cliente) {
        // The client picker opens by itself in NuevoAlbaran; choosing a client finishes it and
        // starts the edit screen.
        click(main, R.id.btoNewAlbaran);
        NuevoAlbaran nuevo = startNext(main, NuevoAlbaran.class);
        choose(dialogOf(nuevo, "pick_cliente"), cliente);
        return startNext(nuevo, EdicionAlbaran.class);
    }
}
