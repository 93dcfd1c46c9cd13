/*
 * Tests signing a delivery note: openSignature stores a company, one client and a note, then goes
 * from the main menu to the latest note and its sign button. drawStroke feeds a touch stroke into
 * the signature view, and accept presses accept, checks the result, keeps the mail intent and
 * hands the result back to the edit screen. The tests read the written PDF with iText, then check
 * the mail's recipients and attachment, the note's signed flag, and the paths for a PDF that
 * cannot be written and for cancel.
 */
package com.dorsatix.controlhoras;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dorsatix.controlhoras.DAO.AlbaranDAO;
import com.dorsatix.controlhoras.DAO.ClienteDAO;
import com.dorsatix.controlhoras.DAO.EmpresaDAO;
import com.dorsatix.controlhoras.model.Obj_Albaran;
import com.dorsatix.controlhoras.model.Obj_Cliente;
import com.dorsatix.controlhoras.model.Obj_Empresa;
import com.dorsatix.util.MySignature;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class SignatureTest extends AppTestBase {

    /**
     * Set by openSignature; its generated id names the PDF and must arrive at the signature
     * screen.
     */
    private Obj_Albaran nota;

    private void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Company, a client and one note for it; then main menu > latest > sign. */
    private FirmaBitmap openSignature(EdicionAlbaran[] edicion, String emailCliente) {
        Obj_Empresa e = EmpresaDAO.getEmpresa(context);
        e.setNombre("Jardines Sol"); e.setCif("B12345678"); e.setEmail("oficina@sol.es");
        e.setDireccion("Calle Mayor 1"); e.setTelefono("911222333"); e.setTrabajador("Luis");
        EmpresaDAO.saveEmpresa(context, e);
        Obj_Cliente c = new Obj_Cliente();
        c.setNombre("Ana Ruiz"); c.setEmail(emailCliente);
        new ClienteDAO(context).insert(c);
        nota = new Obj_Albaran();
        nota.setIdCliente(c.getId()); nota.setCliente("Ana Ruiz"); nota.setFecha("20240315");
        nota.setHoraInicio(900); nota.setHoraFin(1130); nota.setNumAlbaran("1");
        new AlbaranDAO(context).insert(nota);

        MainActivity main = startMain();
        main.findViewById(R.id.btoUltimo).performClick();
        edicion[0] = startNext(main, EdicionAlbaran.class);
        edicion[0].findViewById(R.id.btoFirmar).performClick();
        idle();
        return startNext(edicion[0], FirmaBitmap.class);
    }

    private void drawStroke(FirmaBitmap firma) {
        // The signature view is the first child of the signature frame.
        MySignature sig = (MySignature) ((FrameLayout) firma.findViewById(R.id.lytFirma)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The stroke starts at (20, 200), moves five times by 30 right and 8 down 10 ms apart, so
        // the fifth move is at (170, 240), and lifts there 60 ms after the start.
        sig.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 200, 0));
        for (int i = 1; i <= 5; i++)
            sig.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 30, 200 + i * 8, 0));
        sig.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 170, 240, 0));
    }

    /** Accept: returns the mail intent started, after handing the result back to the edit screen. */
    private Intent accept(EdicionAlbaran ed, FirmaBitmap firma) {
        firma.findViewById(R.id.btoAceptar).performClick();
        idle();
        assertTrue(firma.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(firma).getResultCode());
        // The result carries vienefirmar set to 1.
        assertEquals(1, shadowOf(firma).getResultIntent().getIntExtra("vienefirmar", 0));
        Intent mail = shadowOf(firma).getNextStartedActivity();
        // Delivering the result is what makes the edit screen finish and open the note tabs.
        shadowOf(ed).receiveResult(firma.getIntent(), shadowOf(firma).getResultCode(), shadowOf(firma).getResultIntent());
        idle();
        return mail;
    }

    @Test
    public void sign_writesPdfWithNoteClientAndCompany_mailsItToClientWithCompanyInBcc() throws Exception {
        EdicionAlbaran[] ed = new EdicionAlbaran[1];
        FirmaBitmap firma = openSignature(ed, "ana@cliente.es");
        // The note id reaches the signature screen as the idAlbaran extra; -1 would mean it is
        // missing.
        assertEquals(nota.getId(), firma.getIntent().getLongExtra("idAlbaran", -1));
        drawStroke(firma);
        Intent mail = accept(ed[0], firma);

        // The PDF is named after the note id in the working folder.
        File pdf = new File(AlbaranesSQLiteHelper.getFullWorkingFolder(context), nota.getId() + ".pdf");
        assertTrue(pdf.exists());
        byte[] bytes = Files.readAllBytes(pdf.toPath());
        // A PDF file starts with the bytes "%PDF".
        assertEquals("%PDF", new String(bytes, 0, 4, "ISO-8859-1"));
        PdfReader reader = new PdfReader(bytes);
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        assertTrue(text, text.contains(context.getString(R.string.Num_albaran) + ": " + nota.getId()));
        assertTrue(text, text.contains("Ana Ruiz"));
        assertTrue(text, text.contains("Jardines Sol"));
        assertTrue(text, text.contains("B12345678"));
        assertTrue(text, text.contains("Calle Mayor 1"));

        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("application/pdf", mail.getType());
        assertArrayEquals(new String[]{"ana@cliente.es"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"oficina@sol.es"}, mail.getStringArrayExtra(Intent.EXTRA_BCC));
        // The attachment is shared as a content URI from the app's file provider, not as a file
        // path.
        Uri adjunto = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", adjunto.getScheme());
        assertEquals("com.dorsatix.controlhoras.file_provider", adjunto.getAuthority());
        assertTrue(adjunto.getPath().endsWith("/" + nota.getId() + ".pdf"));

        assertEquals(1, (int) new AlbaranDAO(context).getById(nota.getId()).getEsFirmado());
        assertTrue(ed[0].isFinishing());
        assertEquals(TabsAlbaran.class.getName(), shadowOf(ed[0]).getNextStartedActivity().getComponent().getClassName());
        // The tab preference is reset to the first tab.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context).getInt("tabalbaran", -1));
    }

    @Test
    public void clientWithoutEmail_stillSendsToNoAddress() {
        EdicionAlbaran[] ed = new EdicionAlbaran[1];
        FirmaBitmap firma = openSignature(ed, "");
        drawStroke(firma);
        Intent mail = accept(ed[0], firma);
        // With an empty client email no EXTRA_EMAIL is set, yet the mail still goes out with the
        // company in BCC and the PDF attached.
        assertNull(mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"oficina@sol.es"}, mail.getStringArrayExtra(Intent.EXTRA_BCC));
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1, (int) new AlbaranDAO(context).getById(nota.getId()).getEsFirmado());
    }

    @Test
    public void noPdf_saysSoAndStays_cancelReturnsWithoutResult() throws Exception {
        EdicionAlbaran[] ed = new EdicionAlbaran[1];
        FirmaBitmap firma = openSignature(ed, "ana@cliente.es");
        // A folder where the PDF file should go: the file cannot be written
        File bloqueo = new File(AlbaranesSQLiteHelper.getFullWorkingFolder(context), nota.getId() + ".pdf");
        assertTrue(bloqueo.mkdirs());
        drawStroke(firma);
        // Clearing earlier starts means the null check below sees only starts caused by accept.
        shadowOf(firma).clearNextStartedActivities();
        firma.findViewById(R.id.btoAceptar).performClick();
        idle();
        // The error toast shows and the screen stays open.
        assertEquals(context.getString(R.string.e_error_pdf), ShadowToast.getTextOfLatestToast());
        assertFalse(firma.isFinishing());
        assertNull(shadowOf(firma).getNextStartedActivity());

        firma.findViewById(R.id.btoCancelar).performClick();
        assertTrue(firma.isFinishing());
        // Cancel returns RESULT_CANCELED without data, and the note stays unsigned.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(firma).getResultCode());
        assertNull(shadowOf(firma).getResultIntent());
        assertEquals(0, (int) new AlbaranDAO(context).getById(nota.getId()).getEsFirmado());
    }
}
