/*
 * Robolectric tests for the delivery-note tabs screen opened from the main menu. Each test inserts
 * clients and notes through the DAOs and opens the screen with abrirAlbaranes. It then taps,
 * long-presses and answers dialogs on the by-date ListView or the by-client ExpandableListView,
 * and checks the database, the selection counts and the saved "tabalbaran" preference.
 * abrirAlbaranes puts a proxy in front of the window callback, so every ActionMode the screen
 * starts lands in the shared modos list, which tests read after a long press. Every gesture helper
 * runs the main looper until idle, so clicks, dialogs and list refreshes finish before the
 * assertions.
 */
package com.dorsatix.controlhoras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorsatix.controlhoras.DAO.AlbaranDAO;
import com.dorsatix.controlhoras.DAO.ClienteDAO;
import com.dorsatix.controlhoras.model.Obj_Albaran;
import com.dorsatix.controlhoras.model.Obj_Cliente;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Delivery note lists (issue 5): by date and by client, opened from the main menu's btoAlbaran. */
public class DeliveryNoteListsTest extends AppTestBase {

    /**
     * Action modes in the order the tabs screen started them, filled by the proxy from
     * abrirAlbaranes. JUnit makes a new test instance for each test, so the list starts empty and
     * modos.get(0) is the mode from that test's first long press.
     */
    private final List<ActionMode> modos = new ArrayList<>();

    // ---- by date ----

    @Test
    public void porFecha_masRecientePrimero_abreYBorraVariosConfirmando() {
        // Notes are inserted out of date order (old, new, middle), so the order asserted below has
        // to come from sorting, not from insertion.
        Obj_Cliente ana = cliente("Ana");
        Obj_Cliente bea = cliente("Bea");
        Obj_Albaran vieja = nota(ana, "20240110", 900, 1000, "Poda");
        Obj_Albaran nueva = nota(bea, "20240301", 900, 1030, "Riego");
        Obj_Albaran media = nota(ana, "20240215", 800, 900, "Siega");

        TabsAlbaran tabs = abrirAlbaranes();
        assertTrue(listado(tabs) instanceof ListadoAlbaranesPorFecha);
        assertNotNull("la acción 'nuevo' de la lista", shadowOf(tabs).getOptionsMenu().findItem(R.id.action_new_registro));
        ListView lista = listaPorFecha(tabs);
        assertEquals(3, lista.getAdapter().getCount());
        // Newest date first: nueva, then media, then vieja.
        assertEquals(nueva.getId(), lista.getItemIdAtPosition(0));
        assertEquals(media.getId(), lista.getItemIdAtPosition(1));
        assertEquals(vieja.getId(), lista.getItemIdAtPosition(2));
        // The first row's title is the client of the newest note, Bea.
        assertEquals("Bea", texto(lista.getChildAt(0), R.id.titulo));

        // a tap opens the note
        lista.performItemClick(lista.getChildAt(1), 1, media.getId());
        EdicionAlbaran edicion = startNext(tabs, EdicionAlbaran.class);
        assertEquals(media.getFechaWithFormat(), texto(edicion.findViewById(R.id.btonFecha)));
        // By the time the note opens, the preference holds 0, the index of the by-date tab.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context).getInt("tabalbaran", -1));

        // long press selects, a tap adds another; delete asks first
        pulsacionLarga(lista, 0);
        ActionMode modo = modos.get(0);
        lista.performItemClick(lista.getChildAt(2), 2, vieja.getId());
        assertEquals(2, lista.getCheckedItemCount());
        assertEquals("2 registros seleccionados", modo.getSubtitle());
        modo.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // Choosing delete only shows the confirmation, so all three notes still exist until the
        // positive button is pressed.
        assertEquals(3, new AlbaranDAO(context).listAll().size());
        confirmar(DialogInterface.BUTTON_POSITIVE);

        List<Obj_Albaran> quedan = new AlbaranDAO(context).listAll();
        assertEquals(1, quedan.size());
        assertEquals(media.getId(), quedan.get(0).getId());
        // After the delete the adapter refreshes to the one note left, and no row stays checked.
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals(0, lista.getCheckedItemCount());
    }

    @Test
    public void porFecha_mismoDiaOrdenaPorHoraFinYNoConfirmarNoBorra() {
        // Both notes share a date, so the order depends only on their hours. tarde has the later
        // start and end, so it is listed first.
        Obj_Cliente ana = cliente("Ana");
        Obj_Albaran temprano = nota(ana, "20240301", 800, 900, "Poda");
        Obj_Albaran tarde = nota(ana, "20240301", 1500, 1700, "Riego");

        TabsAlbaran tabs = abrirAlbaranes();
        ListView lista = listaPorFecha(tabs);
        assertEquals(tarde.getId(), lista.getItemIdAtPosition(0));
        assertEquals(temprano.getId(), lista.getItemIdAtPosition(1));

        pulsacionLarga(lista, 1);
        modos.get(0).getMenu().performIdentifierAction(R.id.action_delete, 0);
        // The negative button keeps both notes, and the long-pressed row stays checked, so the
        // mode is still open.
        confirmar(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, new AlbaranDAO(context).listAll().size());
        assertEquals(1, lista.getCheckedItemCount());
    }

    // ---- by client ----

    @Test
    public void porCliente_gruposConCuentaYTiempo_abreYBorraVarios() {
        Obj_Cliente ana = cliente("Ana");
        Obj_Cliente bea = cliente("Bea");
        // A client with no notes gets no group, so only two groups appear.
        cliente("Carla"); // sin albaranes: sin grupo
        Obj_Albaran ana1 = nota(ana, "20240301", 900, 1000, "Poda");
        Obj_Albaran ana2 = nota(ana, "20240215", 1000, 1030, "Siega");
        Obj_Albaran bea1 = nota(bea, "20240220", 800, 815, "Riego");

        TabsAlbaran tabs = abrirAlbaranes();
        ExpandableListView lista = listaPorCliente(tabs);
        assertEquals(2, lista.getExpandableListAdapter().getGroupCount());
        assertEquals("Ana", texto(lista.getChildAt(0), android.R.id.text1));
        // Ana's minutes are 60 (09:00–10:00) plus 30 (10:00–10:30), which is 90, shown as "1h30'".
        // Bea's 15 minutes show as "15'" with no hours part. The word "albaranes" stays plural
        // even for one note.
        assertEquals("2 albaranes, 1h30'", texto(lista.getChildAt(0), android.R.id.text2));
        assertEquals("Bea", texto(lista.getChildAt(1), android.R.id.text1));
        assertEquals("1 albaranes, 15'", texto(lista.getChildAt(1), android.R.id.text2));

        // expand Ana: newest note first; a tap opens it
        tocar(lista, ExpandableListView.getPackedPositionForGroup(0));
        assertEquals(ana1.getFechaWithFormat(), texto(lista.getChildAt(1), android.R.id.text1));
        // Child (0,1) is Ana's older note, ana2. Opening it stores 1, the by-client tab's index.
        tocar(lista, ExpandableListView.getPackedPositionForChild(0, 1));
        EdicionAlbaran edicion = startNext(tabs, EdicionAlbaran.class);
        assertEquals(ana2.getFechaWithFormat(), texto(edicion.findViewById(R.id.btonFecha)));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("tabalbaran", -1));

        // select one of Ana's and Bea's note, then delete them, confirmed
        tocar(lista, ExpandableListView.getPackedPositionForGroup(1));
        pulsacionLarga(lista, lista.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)));
        ActionMode modo = modos.get(0);
        tocar(lista, ExpandableListView.getPackedPositionForChild(1, 0));
        // Child selection is counted by the adapter itself, through getCheckedChildCount, and each
        // selected row is shown as activated.
        PatchedExpandableListAdapter adapter = (PatchedExpandableListAdapter) lista.getExpandableListAdapter();
        assertEquals(2, adapter.getCheckedChildCount());
        assertEquals("2 registros seleccionados", modo.getSubtitle());
        assertTrue(fila(lista, ExpandableListView.getPackedPositionForChild(1, 0)).isActivated());
        modo.getMenu().performIdentifierAction(R.id.action_delete, 0);
        confirmar(DialogInterface.BUTTON_POSITIVE);

        // ana1 and bea1 are deleted. Bea's group disappears because she has no notes left, and
        // Ana's summary drops to one note of 30 minutes.
        List<Obj_Albaran> quedan = new AlbaranDAO(context).listAll();
        assertEquals(1, quedan.size());
        assertEquals(ana2.getId(), quedan.get(0).getId());
        assertEquals(0, adapter.getCheckedChildCount());
        assertEquals(1, adapter.getGroupCount());
        assertEquals("1 albaranes, 30'", texto(lista.getChildAt(0), android.R.id.text2));
    }

    @Test
    public void porCliente_notaSinHorarioCuentaPeroNoSumaTiempo() {
        Obj_Cliente ana = cliente("Ana");
        nota(ana, "20240301", 900, 1000, "Poda");
        // A note with both hours set to 9999 still counts toward the three notes but adds no
        // minutes: 60 + 30 = 90, shown as "1h30'".
        nota(ana, "20240302", 9999, 9999, "Sin horas");
        nota(ana, "20240303", 1000, 1030, "Siega");

        ExpandableListView lista = listaPorCliente(abrirAlbaranes());
        assertEquals("3 albaranes, 1h30'", texto(lista.getChildAt(0), android.R.id.text2));
    }

    @Test
    public void porCliente_desmarcarElUltimoCierraElModoYElToqueVuelveAAbrir() {
        Obj_Cliente ana = cliente("Ana");
        Obj_Albaran a1 = nota(ana, "20240301", 900, 1000, "Poda");

        TabsAlbaran tabs = abrirAlbaranes();
        ExpandableListView lista = listaPorCliente(tabs);
        long hijo = ExpandableListView.getPackedPositionForChild(0, 0);
        tocar(lista, ExpandableListView.getPackedPositionForGroup(0));
        pulsacionLarga(lista, lista.getFlatListPosition(hijo));
        // Starting the mode by long press does not launch any screen.
        assertNull("en el modo el toque no abre", shadowOf(tabs).getNextStartedActivity());
        assertTrue(fila(lista, hijo).isActivated());

        // Unchecking the only selected child closes the mode. That same tap must not open the
        // note.
        tocar(lista, hijo); // desmarca el último
        PatchedExpandableListAdapter adapter = (PatchedExpandableListAdapter) lista.getExpandableListAdapter();
        assertEquals(0, adapter.getCheckedChildCount());
        assertFalse(fila(lista, hijo).isActivated());
        assertNull(shadowOf(tabs).getNextStartedActivity());

        tocar(lista, hijo); // fuera del modo abre la nota
        // Once the mode is closed, a tap opens the note, and its id travels in the "_id" extra. No
        // note was deleted along the way.
        assertEquals(a1.getId(), shadowOf(tabs).getNextStartedActivity().getLongExtra("_id", -1));
        assertEquals(1, new AlbaranDAO(context).listAll().size());
    }

    // ---- tabs ----

    @Test
    public void pestanasAbrenEnLaGuardadaYInicioVuelve() {
        Obj_Cliente ana = cliente("Ana");
        nota(ana, "20240301", 900, 1000, "Poda");
        // A saved "tabalbaran" of 1 makes the screen open on the by-client tab. The fragment's
        // nTab field matches the tab index.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tabalbaran", 1).commit();

        TabsAlbaran tabs = abrirAlbaranes();
        assertEquals(1, tabs.getActionBar().getSelectedNavigationIndex());
        assertEquals(1, ((ListadoAlbaranesPorCliente) listado(tabs)).nTab);
        assertNotNull(shadowOf(tabs).getOptionsMenu().findItem(R.id.action_new_registro));

        // Selecting tab 0 replaces the fragment in android.R.id.content with the by-date list.
        tabs.getActionBar().getTabAt(0).select();
        idle();
        assertEquals(0, ((ListadoAlbaranesPorFecha) listado(tabs)).nTab);

        // The home action finishes the tabs screen.
        shadowOf(tabs).clickMenuItem(android.R.id.home);
        assertTrue(tabs.isFinishing());
    }

    // ---- helpers ----

    private Obj_Cliente cliente(String nombre) {
        Obj_Cliente c = new Obj_Cliente();
        c.setNombre(nombre);
        // The insert must succeed. The tests then compare ids read back from the same object after
        // the insert.
        assertTrue(new ClienteDAO(context).insert(c));
        return c;
    }

    private Obj_Albaran nota(Obj_Cliente c, String fecha, int inicio, int fin, String actuacion) {
        Obj_Albaran a = new Obj_Albaran();
        a.setIdCliente(c.getId());
        a.setCliente(c.getNombre());
        a.setFecha(fecha);
        a.setHoraInicio(inicio);
        a.setHoraFin(fin);
        // The duration is computed from the hours before the insert, so the by-client summaries
        // have minutes to add up.
        a.setDuracion(a.calcularDuracionMinutos());
        a.setActuacion(actuacion);
        assertTrue(new AlbaranDAO(context).insert(a));
        return a;
    }

    /** Main menu > btoAlbaran; action modes the tabs screen starts are kept in {@link #modos}. */
    private TabsAlbaran abrirAlbaranes() {
        MainActivity main = startMain();
        main.findViewById(R.id.btoAlbaran).performClick();
        TabsAlbaran tabs = startNext(main, TabsAlbaran.class);
        // getNextStartedActivity removes the intent it returns, so this empty loop drains the main
        // screen's queue until it returns null.
        while (shadowOf(main).getNextStartedActivity() != null) { } // the start's permission request
        final Window.Callback original = tabs.getWindow().getCallback();
        // Every Window.Callback call is forwarded to the original callback. The mode passed to
        // onActionModeStarted is recorded first. The proxy has to be installed before any long
        // press, or the mode is missed.
        tabs.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, metodo, args) -> {
                    if (metodo.getName().equals("onActionModeStarted")) modos.add((ActionMode) args[0]);
                    return metodo.invoke(original, args);
                }));
        // Idling attaches the first tab's fragment before listado looks it up.
        idle();
        return tabs;
    }

    private Fragment listado(TabsAlbaran tabs) {
        // The fragment in android.R.id.content is the list of whichever tab is selected, so
        // callers cast it to the class that tab uses.
        return tabs.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private ListView listaPorFecha(TabsAlbaran tabs) {
        return ((ListadoAlbaranesPorFecha) listado(tabs)).getListView();
    }

    private ExpandableListView listaPorCliente(TabsAlbaran tabs) {
        // Without the idle, the fragment swap would not have happened yet and the cast would fail.
        tabs.getActionBar().getTabAt(1).select();
        idle();
        return ((ListadoAlbaranesPorCliente) listado(tabs)).getExpandableListView();
    }

    private static View fila(ExpandableListView lista, long packed) {
        // getChildAt counts only visible rows, so the first visible position is subtracted. For
        // example, flat position 3 with position 0 first on screen gives child 3.
        return lista.getChildAt(lista.getFlatListPosition(packed) - lista.getFirstVisiblePosition());
    }

    /** A tap on a group (expands it) or on a note. */
    private static void tocar(ExpandableListView lista, long packed) {
        int pos = lista.getFlatListPosition(packed);
        // A click on a group row toggles its expansion. A click on a child row goes to the
        // screen's child handling.
        lista.performItemClick(fila(lista, packed), pos, lista.getItemIdAtPosition(pos));
        idle();
    }

    /** A finger held on the row at {@code pos} past the long-press timeout. */
    private static void pulsacionLarga(AbsListView lista, int pos) {
        View fila = lista.getChildAt(pos - lista.getFirstVisiblePosition());
        // The touch goes to the middle of the row, so it lands inside it.
        float x = fila.getLeft() + fila.getWidth() / 2f;
        float y = fila.getTop() + fila.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The clock is advanced past the tap timeout, the long-press timeout and a 100 ms margin,
        // so the list's pending long-press check fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // The UP event at the same point ends the gesture. Its down time matches the DOWN event,
        // so both belong to one gesture.
        lista.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void confirmar(int boton) {
        // The latest dialog is the delete confirmation. The assertion fails if none was shown.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialogo);
        dialogo.getButton(boton).performClick();
        idle();
    }

    private static String texto(View fila, int id) {
        return texto(fila.findViewById(id));
    }

    private static String texto(View v) {
        // The cast also accepts buttons such as btonFecha, because Button extends TextView.
        return ((TextView) v).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
