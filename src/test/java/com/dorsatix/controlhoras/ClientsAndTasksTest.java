/*
 * Drives the client and task screens through Robolectric, opening each from a MainActivity button,
 * seeding rows straight through the DAOs and checking both what the lists show and what the
 * database then holds. Every click is followed by draining the main looper, so dialogs, toasts and
 * started activities exist before the next assertion. Lists are kept as ActivityController so
 * back() can pause and resume them, which is when the tests expect a list to reload after rows are
 * added or a child screen closes. Searching polls until the adapter's filter, which runs on its
 * own thread, has published.
 */
package com.dorsatix.controlhoras;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dorsatix.controlhoras.DAO.AlbaranDAO;
import com.dorsatix.controlhoras.DAO.ClienteDAO;
import com.dorsatix.controlhoras.DAO.TareaDAO;
import com.dorsatix.controlhoras.model.Obj_Albaran;
import com.dorsatix.controlhoras.model.Obj_Cliente;
import com.dorsatix.controlhoras.model.Obj_Tarea;
import com.dorsatix.util.AgentObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClientsAndTasksTest extends AppTestBase {

    /**
     * Runs every task queued on the main looper; without it, posted work such as dialog clicks or
     * filter results would not have run when the test looks.
     */
    private void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

    /**
     * No idle here: setText applies at once, and the form reads its fields only when a button is
     * clicked.
     */
    private void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    private String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** The screen {@code from} started last, kept as a controller so it can be paused and resumed. */
    private <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // Taking the next started intent removes it from the shadow's queue, so each open()
        // consumes exactly one start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume; the controller is returned rather than the
        // activity so back() can pause and resume it later.
        return Robolectric.buildActivity(type, next).setup();
    }

    /**
     * A fresh MainActivity per call; the button id picks which list screen it starts.
     */
    private <T extends ListActivity> ActivityController<T> fromMain(int button, Class<T> type) {
        MainActivity main = startMain();
        click(main, button);
        return open(main, type);
    }

    /** Comes back to a screen: onPause/onResume as after a child screen closes. */
    private void back(ActivityController<?> c) { c.pause().resume(); idle(); }

    /**
     * Only the most recently shown alert dialog is returned, so after a confirm dialog is answered
     * this yields the warning shown next.
     */
    private AlertDialog latestDialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

    private String message(AlertDialog d) { return shadowOf(d).getMessage().toString(); }

    private void press(AlertDialog d, int which) { d.getButton(which).performClick(); idle(); }

    /** The rows the list shows after a layout pass, as on screen. */
    private List<String> shown(ListActivity a) {
        // The list has no window, so nothing lays it out; ListView updates its item count only
        // during measure and layout, so without this pass getCount would miss rows a filter just
        // published.
        ListView l = a.getListView();
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        // Rows are compared through each item's toString, so the expected strings are what the
        // items print.
        for (int i = 0; i < l.getCount(); i++) rows.add(l.getItemAtPosition(i).toString());
        return rows;
    }

    /** Types in the search box; the adapter filters on its own thread and publishes on the main one. */
    private void search(ListActivity a, String query, String... expected) throws InterruptedException {
        ((SearchView) a.findViewById(R.id.searchView1)).setQuery(query, false);
        // Up to 1500 tries of 20 ms, about 30 seconds: each sleep lets the filter thread finish
        // and each idle delivers its result; the loop stops as soon as the rows match.
        for (int i = 0; i < 1500 && !shown(a).equals(Arrays.asList(expected)); i++) {
            Thread.sleep(20);
            idle();
        }
        // Repeated after the loop so a timeout fails with both lists in the message; an empty
        // expected list checks that no row is shown.
        assertEquals(Arrays.asList(expected), shown(a));
    }

    private void clickRow(ListActivity a, int pos) {
        ListView l = a.getListView();
        // The row view is built from the adapter because no rows are laid out; performItemClick
        // hands the position and id to the list's item listener.
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, l.getItemIdAtPosition(pos));
        idle();
    }

    /**
     * The fixed phone number is the one the edit test later reads back from the form.
     */
    private Obj_Cliente addCliente(String nombre, String cif) {
        Obj_Cliente c = new Obj_Cliente();
        c.setNombre(nombre);
        c.setCif(cif);
        c.setTelefono("600111222");
        // Callers read getId() from the returned object, so they rely on insert setting it.
        new ClienteDAO(context).insert(c);
        return c;
    }

    /**
     * borrado 0 leaves the task active; the tests expect borrado 1 to hide it from the list and
     * the picker.
     */
    private Obj_Tarea addTarea(String tipo, int borrado) {
        Obj_Tarea t = new Obj_Tarea();
        t.setTipo(tipo);
        t.setBorrado(borrado);
        new TareaDAO(context).insert(t);
        return t;
    }

    /**
     * A note bound to the client by id; it makes the client undeletable in one test and gives the
     * latest-note button something to open in another.
     */
    private void addAlbaran(Obj_Cliente c) {
        Obj_Albaran a = new Obj_Albaran();
        a.setIdCliente(c.getId());
        a.setCliente(c.getNombre());
        a.setFecha("20240301");
        a.setHoraInicio(900);
        a.setHoraFin(1000);
        new AlbaranDAO(context).insert(a);
    }

    @Test
    public void clientsList_emptyText_sortedByName_filterByNameOrCif_newOpensForm() throws Exception {
        // The list is opened while the table is empty, so its empty view must show the noclientes
        // text.
        ActivityController<ListadoClientes> c = fromMain(R.id.btoClientes, ListadoClientes.class);
        TextView empty = (TextView) c.get().getListView().getEmptyView();
        assertEquals(c.get().getString(R.string.noclientes), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());

        addCliente("Zoe", "B111");
        addCliente("Ana", "X-22");
        addCliente("Luis", "A999");
        // The clients were inserted after the list opened, so only this pause and resume makes it
        // reload them.
        back(c);
        ListadoClientes list = c.get();
        // Inserted as Zoe, Ana, Luis but expected sorted by name.
        assertEquals(Arrays.asList("Ana", "Luis", "Zoe"), shown(list));
        search(list, "lu", "Luis");
        // "x-22" matches Ana only through the CIF "X-22", so the filter must look at the CIF and
        // ignore case.
        search(list, "x-22", "Ana");
        search(list, "", "Ana", "Luis", "Zoe");

        assertTrue(shadowOf(list).clickMenuItem(R.id.action_new));
        open(list, ClienteNuevo.class);
    }

    @Test
    public void clientsList_filteredRowOpensThatClient_noMatchShowsNoRow() throws Exception {
        addCliente("Ana", "X-22");
        Obj_Cliente zoe = addCliente("Zoe", "B111");
        ListadoClientes list = fromMain(R.id.btoClientes, ListadoClientes.class).get();
        // "zzz-no-existe" is expected to leave no row.
        search(list, "an", "Ana");
        search(list, "zzz-no-existe");
        search(list, "zo", "Zoe");
        // After filtering, position 0 is Zoe although Ana is first in the full list, so the click
        // must follow the filtered adapter; the intent's "_id" confirms which client opened.
        clickRow(list, 0);
        EdicionClientes ed = open(list, EdicionClientes.class).get();
        assertEquals(zoe.getId(), ed.getIntent().getLongExtra("_id", -1));
        assertEquals("Zoe", text(ed, R.id.editNombre));
        assertEquals("B111", text(ed, R.id.editCif));
    }

    @Test
    public void newClient_emptyNameWarnsAndSavesNothing_thenSavedAndListed() {
        ActivityController<ListadoClientes> c = fromMain(R.id.btoClientes, ListadoClientes.class);
        assertTrue(shadowOf(c.get()).clickMenuItem(R.id.action_new));
        ClienteNuevo nuevo = open(c.get(), ClienteNuevo.class).get();

        type(nuevo, R.id.editCif, "B123");
        // A CIF alone is not enough: the form must warn with info_newcliente, stay open and store
        // nothing.
        click(nuevo, R.id.btoAceptar);
        assertEquals(nuevo.getString(R.string.info_newcliente), message(latestDialog()));
        assertFalse(nuevo.isFinishing());
        assertTrue(new ClienteDAO(context).listAllCliente().isEmpty());

        type(nuevo, R.id.editNombre, "Jardines Sol");
        type(nuevo, R.id.editDireccion, "Calle Mayor 1");
        type(nuevo, R.id.editTelefono, "600123456");
        type(nuevo, R.id.editEmail, "sol@example.com");
        click(nuevo, R.id.btoAceptar);
        // A valid save finishes the form, shows a toast and stores every typed field.
        assertTrue(nuevo.isFinishing());
        assertEquals(nuevo.getString(R.string.t_cliente_guard), ShadowToast.getTextOfLatestToast());
        List<Obj_Cliente> all = new ClienteDAO(context).listAllCliente();
        assertEquals(1, all.size());
        Obj_Cliente s = all.get(0);
        assertEquals("Jardines Sol", s.getNombre());
        assertEquals("Calle Mayor 1", s.getDireccion());
        assertEquals("600123456", s.getTelefono());
        assertEquals("sol@example.com", s.getEmail());
        assertEquals("B123", s.getCif());

        back(c);
        assertEquals(Arrays.asList("Jardines Sol"), shown(c.get()));
    }

    @Test
    public void editClient_changeAndSave_thenDeleteAfterConfirmation() {
        Obj_Cliente ana = addCliente("Ana", "X-22");
        ActivityController<ListadoClientes> c = fromMain(R.id.btoClientes, ListadoClientes.class);
        clickRow(c.get(), 0);
        EdicionClientes ed = open(c.get(), EdicionClientes.class).get();
        assertEquals("Ana", text(ed, R.id.editNombre));
        assertEquals("600111222", text(ed, R.id.editTelefono));

        type(ed, R.id.editNombre, "Ana Ruiz");
        type(ed, R.id.editEmail, "ana@example.com");
        click(ed, R.id.btoAceptar);
        assertTrue(ed.isFinishing());
        Obj_Cliente s = new ClienteDAO(context).getById(ana.getId());
        assertEquals("Ana Ruiz", s.getNombre());
        assertEquals("ana@example.com", s.getEmail());
        assertEquals("X-22", s.getCif());
        back(c);
        assertEquals(Arrays.asList("Ana Ruiz"), shown(c.get()));

        clickRow(c.get(), 0);
        ed = open(c.get(), EdicionClientes.class).get();
        click(ed, R.id.btoEliminar);
        // The negative button must leave both the screen and the client in place; only the
        // positive one deletes.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ed.isFinishing());
        assertNotNull(new ClienteDAO(context).getById(ana.getId()));
        click(ed, R.id.btoEliminar);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ed.isFinishing());
        assertNull(new ClienteDAO(context).getById(ana.getId()));
        back(c);
        assertTrue(shown(c.get()).isEmpty());
    }

    @Test
    public void editClient_emptyNameRefused_clientWithNotesIsKept() {
        Obj_Cliente ana = addCliente("Ana", "X-22");
        // The note attached here is what makes the later delete refused.
        addAlbaran(ana);
        ListadoClientes list = fromMain(R.id.btoClientes, ListadoClientes.class).get();
        clickRow(list, 0);
        EdicionClientes ed = open(list, EdicionClientes.class).get();

        type(ed, R.id.editNombre, "");
        click(ed, R.id.btoAceptar);
        assertEquals(ed.getString(R.string.info_newcliente), message(latestDialog()));
        assertFalse(ed.isFinishing());
        assertEquals("Ana", new ClienteDAO(context).getById(ana.getId()).getNombre());

        click(ed, R.id.btoEliminar);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming deletion of a client that has notes must show info_cliente_con_albaranes
        // instead and keep the row.
        assertEquals(ed.getString(R.string.info_cliente_con_albaranes), message(latestDialog()));
        assertFalse(ed.isFinishing());
        assertNotNull(new ClienteDAO(context).getById(ana.getId()));
    }

    @Test
    public void tasksList_activeOnly_filtered_newOpensForm() throws Exception {
        addTarea("Riego", 0);
        // Abono is stored with borrado 1, so the list shows only Poda and Riego, sorted, and "abo"
        // finds nothing.
        addTarea("Abono", 1);
        addTarea("Poda", 0);
        TareaListado list = fromMain(R.id.btoActuaciones, TareaListado.class).get();
        assertEquals(Arrays.asList("Poda", "Riego"), shown(list));
        // Upper-case "RIE" still finds Riego, so task search ignores case.
        search(list, "RIE", "Riego");
        search(list, "abo");
        search(list, "", "Poda", "Riego");

        assertTrue(shadowOf(list).clickMenuItem(R.id.action_new));
        open(list, TareaNuevo.class);
    }

    @Test
    public void newTask_emptyNameWarned_thenSavedActiveAndListed() {
        ActivityController<TareaListado> c = fromMain(R.id.btoActuaciones, TareaListado.class);
        assertTrue(shadowOf(c.get()).clickMenuItem(R.id.action_new));
        TareaNuevo nuevo = open(c.get(), TareaNuevo.class).get();

        // Accepting with an empty name must warn with info_newactuacion and store no active task.
        click(nuevo, R.id.btoAceptar);
        assertEquals(nuevo.getString(R.string.info_newactuacion), message(latestDialog()));
        assertFalse(nuevo.isFinishing());
        assertTrue(new TareaDAO(context).listAllActiveActuacion().isEmpty());

        type(nuevo, R.id.editnombreactuacion, "Riego");
        click(nuevo, R.id.btoAceptar);
        assertTrue(nuevo.isFinishing());
        assertEquals(nuevo.getString(R.string.t_actuaciones_guard), ShadowToast.getTextOfLatestToast());
        Obj_Tarea t = new TareaDAO(context).getByTipo("Riego");
        assertEquals(0, t.getBorrado());
        back(c);
        assertEquals(Arrays.asList("Riego"), shown(c.get()));
    }

    @Test
    public void renameTask_emptyRefused_deleteMarksItAndItLeavesListAndPicker() {
        Obj_Tarea poda = addTarea("Poda", 0);
        Obj_Tarea riego = addTarea("Riego", 0);
        ActivityController<TareaListado> c = fromMain(R.id.btoActuaciones, TareaListado.class);

        // Row 0 is Poda because the list sorts by name.
        clickRow(c.get(), 0);
        TareaEdicion ed = open(c.get(), TareaEdicion.class).get();
        assertEquals("Poda", text(ed, R.id.editnombreactuacion));
        type(ed, R.id.editnombreactuacion, "");
        click(ed, R.id.btoAceptar);
        // Accepting a task edit first asks for confirmation; the empty name is refused only after
        // it, so the latest dialog is then the warning.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ed.getString(R.string.info_newactuacion), message(latestDialog()));
        assertEquals("Poda", new TareaDAO(context).getById(poda.getId()).getTipo());

        type(ed, R.id.editnombreactuacion, "Poda de setos");
        click(ed, R.id.btoAceptar);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ed.isFinishing());
        Obj_Tarea s = new TareaDAO(context).getById(poda.getId());
        assertEquals("Poda de setos", s.getTipo());
        assertEquals(0, s.getBorrado());
        back(c);
        // "Poda de setos" still sorts before "Riego", so the renamed task stays at row 0 and Riego
        // is row 1.
        assertEquals(Arrays.asList("Poda de setos", "Riego"), shown(c.get()));

        clickRow(c.get(), 1);
        ed = open(c.get(), TareaEdicion.class).get();
        click(ed, R.id.btoEliminar);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ed.isFinishing());
        // Deleting keeps the row in the table and sets borrado to 1, which removes it from the
        // list.
        assertEquals(1, new TareaDAO(context).getById(riego.getId()).getBorrado());
        back(c);
        assertEquals(Arrays.asList("Poda de setos"), shown(c.get()));

        // The delivery note's task picker lists active tasks only.
        addAlbaran(addCliente("Ana", ""));
        MainActivity main = startMain();
        // The latest-note button needs a note to exist, which the note added just before provides.
        click(main, R.id.btoUltimo);
        EdicionAlbaran alb = startNext(main, EdicionAlbaran.class);
        click(alb, R.id.btoUsarActuacion);
        // The picker is a DialogFragment tagged "pick_" plus the id of the button that opened it.
        Dialog picker = ((DialogFragment) alb.getFragmentManager()
                .findFragmentByTag("pick_" + R.id.btoUsarActuacion)).getDialog();
        ListView l = picker.findViewById(R.id.listSeleccion);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) names.add(((AgentObject) l.getAdapter().getItem(i)).getName());
        assertEquals(Arrays.asList("Poda de setos"), names);
    }
}
