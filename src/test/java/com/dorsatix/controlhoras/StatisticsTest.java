/*
 * Seeds clients and their delivery notes through the DAOs, then drives the real activities under
 * Robolectric to check the hours-per-client statistics. Each test follows a fixed order: insert
 * data, start the main activity, open the range dialog, set its dates through the picker
 * fragments, confirm it, and only then build the statistics activity from the intent the main
 * activity started. The test then waits for the loader's cursor and checks the rows through the
 * adapter. It checks the bars by reading the chart's private fields by reflection.
 */
package com.dorsatix.controlhoras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsatix.controlhoras.DAO.AlbaranDAO;
import com.dorsatix.controlhoras.DAO.ClienteDAO;
import com.dorsatix.controlhoras.model.Obj_Albaran;
import com.dorsatix.controlhoras.model.Obj_Cliente;
import com.dorsatix.controlhoras.stadistics.StdHorasPorCliente;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** Statistics: main menu > statistics > date range > hours per client, as list and bar chart. */
public class StatisticsTest extends AppTestBase {

    @Test
    public void rangeGivesOneRowAndOneBarPerClientLargestFirst() throws Exception {
        Obj_Cliente ana = cliente("Ana"), bruno = cliente("Bruno");
        // both ends of the range count; the days just outside do not
        albaran(ana, "20240301", 30);
        // Ana totals 30 + 45 = 75 minutes, shown as "1h15'" and charted as 1.25 hours; Bruno
        // totals 120 minutes, which is 2 hours.
        albaran(ana, "20240331", 45);
        albaran(bruno, "20240315", 120);
        // Had either 600-minute note been counted, its client would total well over Bruno's 120
        // minutes, and the order and values asserted below would change.
        albaran(bruno, "20240229", 600);
        albaran(ana, "20240401", 600);

        MainActivity main = startMain();
        AlertDialog filtro = openRange(main);
        // DatePickerDialog.updateDate takes a zero-based month, so 2 is March; the range here is 1
        // to 31 March.
        pickDate(main, filtro, R.id.btoFechaInicio, "dateTagID_1", 2024, 2, 1);
        pickDate(main, filtro, R.id.btoFechaFin, "dateTagID_2", 2024, 2, 31);
        // The confirmed range is what makes the main activity start the statistics screen, so this
        // click must come before startStatistics reads the intent.
        filtro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ActivityController<StdHorasPorCliente> ctl = startStatistics(main);
        ListView list = ctl.get().getListView();
        // The rows come from a loader that runs off the main thread, so the adapter has no cursor
        // until awaitRows has waited for it.
        CursorAdapter rows = awaitRows(list);

        assertEquals(2, rows.getCount());
        // Bruno comes first because 120 minutes beats Ana's 75; the middle argument is the note
        // count, 1 for Bruno and 2 for Ana.
        assertRow(list, rows, 0, "Bruno", 1, "2h");
        assertRow(list, rows, 1, "Ana", 2, "1h15'");

        // what the chart stand-in was given, read from its fields (it has no getters the app needs)
        Object data = field(ctl.get().findViewById(R.id.chart1), "mData");
        assertNotNull(data);
        assertEquals(Arrays.asList("Bruno", "Ana"), field(data, "mXVals"));
        List<?> bars = (List<?>) field(((List<?>) field(data, "mDataSets")).get(0), "mEntries");
        assertEquals(2, bars.size());
        assertEquals(2f, ((BarEntry) bars.get(0)).getVal(), 0.001f);
        assertEquals(1.25f, ((BarEntry) bars.get(1)).getVal(), 0.001f);
        // Ana's bar sits at x index 1, matching her position in the label list above.
        assertEquals(1, field(bars.get(1), "mXIndex"));
        // Ending the lifecycle lets the activity release its loader and cursor before the next
        // test runs.
        ctl.pause().stop().destroy();
    }

    @Test
    public void rangeWithoutNotesShowsNoRowsAndNoBars() throws Exception {
        albaran(cliente("Ana"), "20240301", 30);

        MainActivity main = startMain();
        // the range offered is today alone
        openRange(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ActivityController<StdHorasPorCliente> ctl = startStatistics(main);
        CursorAdapter rows = awaitRows(ctl.get().getListView());
        assertEquals(0, rows.getCount());
        // mData stays null only if setData was never called, so an empty range must not hand the
        // chart any data at all, not even an empty set.
        assertNull(field(ctl.get().findViewById(R.id.chart1), "mData"));
        ctl.pause().stop().destroy();
    }

    private Obj_Cliente cliente(String nombre) {
        Obj_Cliente c = new Obj_Cliente();
        c.setNombre(nombre);
        new ClienteDAO(context).insert(c);
        return c;
    }

    private void albaran(Obj_Cliente c, String fecha, int minutos) {
        Obj_Albaran a = new Obj_Albaran();
        a.setIdCliente(c.getId());
        a.setCliente(c.getNombre());
        a.setFecha(fecha);
        a.setHoraInicio(900);
        // Times are coded as HHMM numbers: 45 minutes gives 900 + 0 + 45 = 945, and 120 gives 900
        // + 200 + 0 = 1100.
        a.setHoraFin(900 + minutos / 60 * 100 + minutos % 60);
        a.setDuracion(minutos);
        new AlbaranDAO(context).insert(a);
    }

    private static void idle() {
        // This runs every task queued on the main looper, including posted handlers, dialog shows
        // and loader deliveries.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog openRange(MainActivity main) {
        main.findViewById(R.id.btoEstadisticas).performClick();
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void pickDate(MainActivity main, AlertDialog filtro, int boton, String tag, int y, int m, int d) {
        filtro.findViewById(boton).performClick();
        idle();
        // The picker is looked up by the tag under which the dialog's button shows it; with
        // another tag, the lookup returns null and the next line throws.
        DialogFragment picker = (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(y, m, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static ActivityController<StdHorasPorCliente> startStatistics(MainActivity main) {
        // Robolectric removes the intent from its queue when it is read here, so each started
        // activity can be read only once.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("statistics not started", next);
        assertEquals(StdHorasPorCliente.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(StdHorasPorCliente.class, next).setup();
    }

    /** The rows adapter once the loader has handed it the query's cursor. */
    private static CursorAdapter awaitRows(ListView list) throws InterruptedException {
        // The cast fails unless the list's adapter is wrapped by a HeaderViewListAdapter.
        CursorAdapter rows = (CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The loop waits up to about 30 seconds: each sleep lets the loader's background thread
        // work, and each idle delivers its result on the main looper.
        for (int i = 0; i < 3000 && rows.getCursor() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull("statistics never loaded", rows.getCursor());
        return rows;
    }

    private static void assertRow(ListView list, CursorAdapter rows, int pos, String cliente, int num, String total) {
        android.view.View row = rows.getView(pos, null, list);
        assertEquals(cliente, ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The expected text is built from the app's own format string, so the check follows the
        // resource and not a hard-coded wording.
        assertEquals(list.getContext().getString(R.string.list_albaran__reciente_total, num, total),
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the exact runtime class and not its superclasses, so each
        // name must be declared on that class itself.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
