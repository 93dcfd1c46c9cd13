/*
 * Robolectric tests for the report button, the purchases screen and ad display. storeOwns and
 * storeOwnsNothing set which products the store reports as owned before a start. Without the
 * report purchase, the tests check the sample report and the offer to buy. With it, they wait for
 * the mailed .xls in the working folder and read its detail, summary and calendar sheets through
 * POI. The cell helpers take 1-based columns and rows. askStoreAgain runs after every test and
 * resets the store and the static no-ads flag in BillingInfo, so one test's purchase does not leak
 * into the next.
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
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dorsatix.controlhoras.DAO.AlbaranDAO;
import com.dorsatix.controlhoras.DAO.ClienteDAO;
import com.dorsatix.controlhoras.model.Obj_Albaran;
import com.dorsatix.controlhoras.model.Obj_Cliente;
import com.dorsatix.controlhoras.model.Obj_Configuracion;
import com.dorsatix.util.BillingInfo;
import com.google.android.gms.ads.AdView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Report (with and without a purchase), the purchases screen and the ads. */
public class ReportAndBillingTest extends AppTestBase {

    @After
    public void askStoreAgain() throws Exception {
        // A start is only needed when the static no-ads flag is still set, because a start makes
        // the app read the store's now-empty answer.
        storeOwnsNothing();
        // a start asks the store again, so no no-ads state is left for the next test
        if (BillingInfo.hasFreeAds()) Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void reportWithoutPurchaseSendsSampleAndOffersToBuy() throws Exception {
        MainActivity main = startMain();
        // Without the purchase, accepting the range leads to the offer dialog instead of a report.
        AlertDialog oferta = acceptRange(main);
        assertEquals(main.getString(R.string.bill_report_msg),
                ((TextView) oferta.findViewById(android.R.id.message)).getText().toString());

        // The positive button mails the bundled DefaultReport.xls. The file is first copied into
        // the working folder and attached through the app's file provider, and the copy must match
        // the asset byte for byte.
        oferta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("application/vnd.ms-excel", mail.getType());
        Uri adjunto = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dorsatix.controlhoras.file_provider", adjunto.getAuthority());
        File copia = new File(AlbaranesSQLiteHelper.getFullWorkingFolder(main), "DefaultReport.xls");
        assertTrue(adjunto.getPath().endsWith("/ControlHoras/DefaultReport.xls"));
        try (InputStream asset = main.getAssets().open("DefaultReport.xls")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copia.toPath()));
        }

        // The neutral button of the same offer opens the purchases screen.
        acceptRange(main).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(FrmBilling.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storeAnswerWithdrawsAStaleReportFlag() {
        // Both flags are forced to 1. When the store reports nothing owned, a start sets them back
        // to 0.
        prefs().edit().putInt("HAS_REPORT_SP", 1).putInt("PREMIUM_SP", 1).commit();
        MainActivity main = startMain();
        assertEquals(0, prefs().getInt("HAS_REPORT_SP", -1));
        assertEquals(0, prefs().getInt("PREMIUM_SP", -1));
        // the report is offered for purchase again
        assertEquals(main.getString(R.string.bill_report_msg),
                ((TextView) acceptRange(main).findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void reportWithPurchaseListsRangeNotesWithMinutesPerClientAndTask() throws Exception {
        // With "informe" owned, the start sets HAS_REPORT_SP to 1 and the report is built for
        // real.
        storeOwns(BillingClient.ProductType.INAPP, "informe");
        Obj_Cliente ana = cliente("Ana"), bruno = cliente("Bruno");
        // Five notes: three fall on days 5 and 6 of the range, and one each falls just before and
        // just after it. Only a1 is signed, which shows as "YES". No duration is set, so the
        // minutes in the sheet come from the hours.
        long a1 = albaran(ana, "20240305", 900, 1030, "Poda", 1);
        long b1 = albaran(bruno, "20240305", 1100, 1200, "Riego", 0);
        long a2 = albaran(ana, "20240306", 1000, 1040, "Riego", 0);
        albaran(ana, "20240304", 800, 900, "Poda", 0);
        albaran(bruno, "20240307", 800, 900, "Poda", 0);

        MainActivity main = startMain();
        assertEquals(1, prefs().getInt("HAS_REPORT_SP", 0));
        report(main, 5, 6);
        Intent mail = null;
        // Waits up to 1000 rounds of 20 ms, idling the looper each round, until a SEND intent is
        // first in the queue. peek leaves the intent there.
        for (int i = 0; i < 1000 && mail == null; i++) {
            Thread.sleep(20);
            idle();
            mail = shadowOf(main).peekNextStartedActivity();
            if (mail != null && !Intent.ACTION_SEND.equals(mail.getAction())) mail = null;
        }
        assertNotNull("report not mailed", mail);
        assertEquals(main.getString(R.string.t_report_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri adjunto = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // Exactly one file starting with "rep_" must have been written.
        File[] informes = new File(AlbaranesSQLiteHelper.getFullWorkingFolder(main)).listFiles((d, n) -> n.startsWith("rep_"));
        assertEquals(1, informes.length);
        assertTrue(adjunto.getPath().endsWith("/ControlHoras/" + informes[0].getName()));

        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(informes[0]))) {
            assertEquals(4, wb.getNumberOfSheets());
            Sheet detalle = wb.getSheetAt(1);
            // Detail rows 9 to 11 follow date, then start time. For example, a1 runs 09:00–10:30,
            // which is 90 minutes. Row 12 is empty, so the two notes outside the range are left
            // out.
            assertLinea(detalle, 9, a1, "Ana", "20240305", "09:00", "10:30", "90", "Poda", "YES");
            assertLinea(detalle, 10, b1, "Bruno", "20240305", "11:00", "12:00", "60", "Riego", "NO");
            assertLinea(detalle, 11, a2, "Ana", "20240306", "10:00", "10:40", "40", "Riego", "NO");
            assertTrue(texto(detalle, 3, 12).isEmpty());

            Sheet resumen = wb.getSheetAt(0);
            // The summary starts at row 35. Ana has 90 + 40 = 130 minutes and Bruno 60. Poda has
            // 90 and Riego 60 + 40 = 100.
            assertResumen(resumen, 1, 35, "Ana", 130);
            assertResumen(resumen, 1, 36, "Bruno", 60);
            assertResumen(resumen, 6, 35, "Poda", 90);
            assertResumen(resumen, 6, 36, "Riego", 100);
            assertTrue(texto(resumen, 1, 37).isEmpty());
            // The named ranges cover the minute columns C and H. That is column 1 + 2 and column 6
            // + 2, matching how assertResumen reads them.
            assertEquals("Resumen!$C$35:$C$36", wb.getName("CLIENTE_DURACION").getRefersToFormula());
            assertEquals("Resumen!$H$35:$H$36", wb.getName("TAREA_DURACION").getRefersToFormula());

            // calendars keep 09:00-12:00, one column per 10 minutes from column 4; legend at the right
            Sheet calCli = wb.getSheetAt(2), calTar = wb.getSheetAt(3);
            assertEquals(Obj_Configuracion.DateTransformDBToIU("20240305"), texto(calCli, 2, 4));
            assertEquals(Obj_Configuracion.DateTransformDBToIU("20240306"), texto(calTar, 2, 5));
            // Day 5 is row 4 and day 6 is row 5, and 09:00 is column 4. On row 4, 90/10 = 9 cells
            // plus 60/10 = 6 cells are filled. Column 12 (10:20) is filled, 13 (10:30) is not, and
            // 16 (11:00) is filled.
            assertEquals(9 + 6, pintadas(calCli, 4));
            assertEquals(4, pintadas(calCli, 5));
            assertTrue(pintada(calCli, 4, 4) && pintada(calCli, 12, 4) && !pintada(calCli, 13, 4) && pintada(calCli, 16, 4));
            // In the task calendar, day 6's Riego fills from column 10 (10:00) up to, but not
            // including, column 14 (10:40).
            assertTrue(pintada(calTar, 10, 5) && !pintada(calTar, 14, 5));
            // POI row index 5 is sheet row 6. It is absent because only two days have notes.
            assertNull(calCli.getRow(5));
            assertLeyenda(calCli, "Ana", 130);
            assertLeyenda(calCli, "Bruno", 60);
            assertLeyenda(calTar, "Poda", 90);
            assertLeyenda(calTar, "Riego", 100);
        }
    }

    @Test
    public void reportWithPurchaseForRangeWithoutNotesMailsCalendarsOfTheWholeDay() throws Exception {
        storeOwns(BillingClient.ProductType.INAPP, "informe");
        albaran(cliente("Ana"), "20240320", 900, 1000, "Poda", 0);
        MainActivity main = startMain();
        String ok = main.getString(R.string.t_report_ok);
        shadowOf(main).clearNextStartedActivities();
        report(main, 5, 6);
        // Polls for the success toast, up to 1000 rounds of 20 ms. clearNextStartedActivities
        // above makes sure the SEND intent checked next belongs to this report.
        for (int i = 0; i < 1000 && !ok.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(ok, ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_SEND, shadowOf(main).getNextStartedActivity().getAction());
        File[] informes = new File(AlbaranesSQLiteHelper.getFullWorkingFolder(main)).listFiles((d, n) -> n.startsWith("rep_"));
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(informes[0]))) {
            // The only note lies outside the range, so detail row 9 is empty.
            assertTrue(texto(wb.getSheetAt(1), 3, 9).isEmpty());
            // both calendars keep 00:00 to 23:00, one column per 10 minutes, and the legend after them
            for (Sheet cal : new Sheet[] {wb.getSheetAt(2), wb.getSheetAt(3)}) {
                // With no notes the calendar covers the whole day. 23:00 sits at column 4 + 23 × 6
                // = 142, and the minutes legend header sits at column 150.
                assertEquals("00:00", texto(cal, 4, 3));
                assertEquals("23:00", texto(cal, 4 + 23 * 6, 3));
                assertEquals(main.getString(R.string.Dedicacion_min), texto(cal, 150, 3));
            }
        }
    }

    @Test
    public void purchasesScreenListsTwoProductsAndStoreRefusesBuying() {
        MainActivity main = startMain();
        // An ad shows before anything is bought.
        assertNotNull(adView(main));
        shadowOf(main).clickMenuItem(R.id.action_extras);
        FrmBilling extras = startNext(main, FrmBilling.class);
        ListView lista = extras.findViewById(R.id.LstListado);
        assertEquals(2, lista.getAdapter().getCount());

        // Each of the two products is clicked once. The store refuses both, so two toasts appear,
        // and the last one names the no-ads product.
        for (int i = 0; i < 2; i++) {
            lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
            idle();
        }
        assertEquals(extras.getString(R.string.compra_rechazada, extras.getString(R.string.sin_publicidad)),
                ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        for (String flag : new String[] {"PREMIUM_SP", "SUBSCRIBED_SP", "HAS_REPORT_SP"})
            assertEquals(flag, 0, prefs().getInt(flag, -1));
        // After the refusals no purchase flag is set, and the ad still shows on a later screen.
        assertFalse(BillingInfo.hasFreeAds());
        assertNotNull(adView(ultimo(main)));
    }

    @Test
    public void ownedNoAdsProductHidesTheAdOnLaterScreensAndFromTheNextStartOn() throws Exception {
        storeOwns(BillingClient.ProductType.INAPP, "sin_publicidad");
        MainActivity main = startMain();
        // Owning the no-ads product sets the flag, and a later screen shows no ad.
        assertTrue(BillingInfo.hasFreeAds());
        assertNull(adView(ultimo(main)));
        // a new process knows nothing before the store answers: the answer kept hides the ad at once
        Field freeAds = BillingInfo.class.getDeclaredField("freeAds");
        freeAds.setAccessible(true);
        freeAds.setBoolean(null, false);
        assertNull(adView(startMain()));
        // the next start, told by the store that it is no longer owned, shows ads again
        storeOwnsNothing();
        // With the store now reporting nothing owned, a start clears the flag again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(BillingInfo.hasFreeAds());
    }

    // --- helpers ---

    /** The "latest" button's screen, over a note made for it. */
    private EdicionAlbaran ultimo(MainActivity main) {
        // A note is inserted first, so the "latest" button has a note to open.
        albaran(cliente("Ana"), "20240305", 900, 1000, "Poda", 0);
        main.findViewById(R.id.btoUltimo).performClick();
        return startNext(main, EdicionAlbaran.class);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Report button, the range dialog accepted as offered; returns the dialog shown next. */
    private static AlertDialog acceptRange(MainActivity main) {
        main.findViewById(R.id.btoInforme).performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Report button, the range set to March {@code desde} to {@code hasta} 2024, accepted. */
    private static void report(MainActivity main, int desde, int hasta) {
        main.findViewById(R.id.btoInforme).performClick();
        idle();
        AlertDialog filtro = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Sets the start and end day through the date pickers that the two buttons open, found by
        // fragment tag.
        pickDate(main, filtro, R.id.btoFechaInicio, "dateTagID_1", desde);
        pickDate(main, filtro, R.id.btoFechaFin, "dateTagID_2", hasta);
        // There is no idle after accepting the range. Callers poll the looper while the report is
        // built.
        filtro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pickDate(MainActivity main, AlertDialog filtro, int boton, String tag, int dia) {
        filtro.findViewById(boton).performClick();
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag(tag)).getDialog();
        // DatePicker months are zero-based, so 2 is the third month of the year.
        dialog.updateDate(2024, 2, dia);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private Obj_Cliente cliente(String nombre) {
        Obj_Cliente c = new Obj_Cliente();
        c.setNombre(nombre);
        // Unlike the other tests' helper, this one does not assert the insert result.
        new ClienteDAO(context).insert(c);
        return c;
    }

    private long albaran(Obj_Cliente c, String fecha, int inicio, int fin, String tarea, int firmado) {
        Obj_Albaran a = new Obj_Albaran();
        a.setIdCliente(c.getId());
        a.setCliente(c.getNombre());
        a.setFecha(fecha);
        a.setHoraInicio(inicio);
        a.setHoraFin(fin);
        a.setActuacion(tarea);
        a.setEsFirmado(firmado);
        new AlbaranDAO(context).insert(a);
        return a.getId();
    }

    private static Cell celda(Sheet s, int col, int row) {
        // Converts the 1-based column and row to POI's 0-based indices. For example, celda(s, 2,
        // 9) reads getRow(8).getCell(1). A missing row gives null.
        Row r = s.getRow(row - 1);
        return r == null ? null : r.getCell(col - 1);
    }

    private static String texto(Sheet s, int col, int row) {
        Cell c = celda(s, col, row);
        // A missing cell reads as an empty string, so empty rows can be asserted with isEmpty.
        return c == null ? "" : c.getStringCellValue();
    }

    private static boolean pintada(Sheet s, int col, int row) {
        Cell c = celda(s, col, row);
        // A cell counts as painted only when its style uses a solid foreground fill.
        return c != null && c.getCellStyle().getFillPatternEnum() == FillPatternType.SOLID_FOREGROUND;
    }

    private static int pintadas(Sheet s, int row) {
        int n = 0;
        // Counts columns 3 to 21: the 18 ten-minute columns from 09:00 to 11:50, plus one column
        // on each side.
        for (int col = 3; col <= 3 + 18; col++) if (pintada(s, col, row)) n++;
        return n;
    }

    private static void assertLinea(Sheet s, int row, long id, String cliente, String fecha, String ini,
                                    String fin, String min, String tarea, String firmado) {
        // The note id is stored as a number and compared as a long.
        assertEquals(id, (long) celda(s, 2, row).getNumericCellValue());
        assertEquals(cliente, texto(s, 3, row));
        assertEquals(Obj_Configuracion.DateTransformDBToIU(fecha), texto(s, 4, row));
        assertEquals(ini, texto(s, 5, row));
        assertEquals(fin, texto(s, 6, row));
        assertEquals(min, texto(s, 7, row));
        assertEquals(tarea, texto(s, 8, row));
        assertEquals(firmado, texto(s, 9, row));
    }

    /** Name at col, minutes two columns to its right, as the summary lines are written. */
    private static void assertResumen(Sheet s, int col, int row, String nombre, double minutos) {
        assertEquals(nombre, texto(s, col, row));
        assertEquals(minutos, celda(s, col + 2, row).getNumericCellValue(), 0.001);
    }

    /** The legend row naming it carries its minutes in the column before the name. */
    private static void assertLeyenda(Sheet s, String nombre, double minutos) {
        for (Row r : s)
            for (Cell c : r)
                if (r.getRowNum() >= 3 && c.getCellType() == Cell.CELL_TYPE_STRING && nombre.equals(c.getStringCellValue())) {
                    assertEquals(minutos, r.getCell(c.getColumnIndex() - 1).getNumericCellValue(), 0.001);
                    return;
                }
        throw new AssertionError(nombre + " missing in the legend of " + s.getSheetName());
    }

    private static AdView adView(Activity a) {
        return find(a.getWindow().getDecorView());
    }

    private static AdView find(View v) {
        // An AdView that is not VISIBLE counts as no ad. The search then moves on to its siblings
        // but never looks inside it.
        if (v instanceof AdView) return v.getVisibility() == View.VISIBLE ? (AdView) v : null;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
