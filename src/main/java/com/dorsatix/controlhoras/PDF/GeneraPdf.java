/*
 * Builds an A4 PDF report for one albaran and writes it into the app's working folder as <id>.pdf.
 * generaFicheroPdf creates the folder, binds an iText Document to a PdfWriter on that file and
 * opens it. completaFicheroPDF then appends full-width tables in a fixed order: a header with the
 * provider logo, provider data and client data; a body with times, task, worked duration and the
 * signature; an observations row; and, unless BillingInfo.hasFreeAds() is true, a one-cell
 * promotional row. The document is closed in a finally block, and a null return tells the caller
 * the file was not produced.
 */
package com.dorsatix.controlhoras.PDF;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dorsatix.controlhoras.AlbaranesSQLiteHelper;
import com.dorsatix.controlhoras.R;
import com.dorsatix.controlhoras.model.Obj_Albaran;
import com.dorsatix.controlhoras.model.Obj_Cliente;
import com.dorsatix.controlhoras.model.Obj_Empresa;
import com.dorsatix.util.BillingInfo;
import com.dorsatix.util.UtilImagenes;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GeneraPdf extends BasicPDF {

    public float totalAlbaran = 0;


    public GeneraPdf(Obj_Cliente cliente, Obj_Empresa proveedor, Obj_Albaran albaran, Image firma, String Observaciones, Context context)
    {
        super(cliente, proveedor, albaran, firma, Observaciones, context);
        this.myContext = context;
    }

    @Override
    public String generaFicheroPdf() {
        String pdfFile;
        Rectangle pageSize = new Rectangle(PageSize.A4);
        // Each margin is 20 points, so on A4 (595 x 842 points) the content area is 555 points
        // wide.
        Document document = new Document(pageSize, 20, 20, 20, 20);


        try {
            // On failure the user sees a toast and null comes back before any file exists.
            // Toast.makeText throws on a thread without a Looper, so this branch only works when
            // called from such a thread.
            if (!AlbaranesSQLiteHelper.createFullWorkingFolder(myContext))
            {
                Toast.makeText(myContext, R.string.t_error_acceso_working_folder, Toast.LENGTH_LONG).show();
                return null;
            }
            String sep = File.separator;
            // The file is named only by the albaran id, so generating the same albaran again
            // overwrites the earlier PDF, because FileOutputStream truncates an existing file.
            pdfFile = AlbaranesSQLiteHelper.getFullWorkingFolder(myContext) + sep + oAlbaran.getId() + ".pdf";
//inicialise the writing into the document
            PdfWriter.getInstance(document,
                    new FileOutputStream(pdfFile));
// open the document for writing
            document.open();
// here calling private methode for completing writing into pdf
            completaFicheroPDF(myContext, document, oCliente, oProveedor, oAlbaran, FirmaAlbaran, observaciones);
        } catch (DocumentException de) {
            // Document and I/O failures are printed to stderr and reported as null. Runtime
            // exceptions from the table builders are not caught here and propagate to the caller.
            System.err.println(de.getMessage());
            return null;
        } catch (IOException ioe) {
            System.err.println(ioe.getMessage());
            return null;
        } finally
        {
            // open() may never have been reached, for example when the folder check failed or the
            // writer threw. Closing only when open writes the PDF trailer and releases the output
            // stream held by the writer.
            if (document.isOpen())
            {
                Log.w("GeneraPDF", "Cerrando...");
                document.close();
                Log.w("GeneraPDF", "Cerrado");


            }
        }

        // Reached only after the finally block has closed the document, so the file is complete
        // when the caller receives this path.
        return pdfFile;

    }

    private void completaFicheroPDF(Context myContext, Document document, Obj_Cliente oCliente, Obj_Empresa oProveedor, Obj_Albaran oAlbaran, Image firmaAlbaran, String Observaciones) throws MalformedURLException, IOException, DocumentException {
        //PRIMERA PAGINA DEL INFORME PDF

        Log.w("GeneraPDF", "Cabecera...");
        // 70 is the fixed logo cell height in points. Larger logos may override it, as
        // generateTableHeader shows.
        document.add(generateTableHeader(oProveedor, oCliente, oAlbaran, 70));


        Log.w("GeneraPDF", "Cuerpo...");
        document.add(generateTableBody(oCliente, oAlbaran));


        Log.w("GeneraPDF", "tabla actuaciones...");
        document.add(generateTableObservaciones(oAlbaran));

        // The promotional row is appended last, and only for users without the free-ads
        // entitlement.
        if (!BillingInfo.hasFreeAds()) {
            document.add(generateTablePubliEnlaza(oAlbaran));
        }

    }


    /*
    HELPERS para no estar todo el dia casteando y pasando myContext
     */

    private String gs(int resId)
    {
        return myContext.getString(resId);
    }
    private String gs(int resId, String parametro)
    {
        // Formats the resource with one argument, so the string resource needs a placeholder for
        // the value.
        return myContext.getString(resId, parametro);
    }
    private Paragraph newParagraph(int resId)
    {
        return new Paragraph(gs(resId));
    }


    private void addPair(PdfPTable table, int resId, String valor) {
        // Uses two cells: the resource label in bold, then the raw value. iText fills rows left to
        // right, so on a two-column table each pair lands on one row.
        Paragraph theParagraph = newParagraph(resId);
        theParagraph.getFont().setStyle(Font.BOLD);
        table.addCell(theParagraph);
        table.addCell(valor);
    }
    private PdfPCell newCell(int resId)
    {
        return new PdfPCell(newParagraph(resId));
    }




    /**
     * Con esto cambian los bordes de la cabecera principal.
     *
     * @param cell
     */
    private void formatCellSeparator(PdfPCell cell) {
        // Only a 2pt bottom rule in dark blue is drawn.
        cell.setBorder(Rectangle.BOTTOM);
        cell.setBorderColor(new BaseColor(42, 80, 120));
        cell.setBorderWidth(2);
        // 10 points of vertical padding keep the text clear of the 2-point bottom rule.
        cell.setPaddingBottom(10);
        cell.setPaddingTop(10);
//Podemos personalizar el padding para que separe un poco el logo del texto
        cell.setPaddingLeft(3);
        cell.setPaddingRight(3);
    }


    //generacion de la cabecera del documento principal con el LOGO del  PROVEEDOR
    private PdfPTable generateTableHeader(Obj_Empresa oProveedor, Obj_Cliente oCliente, Obj_Albaran oAlbaran, float miniimageHeight) {

        //LOGO   DATOS PROVEEDOR   DATOS CLIENTE

        //Anchura en unidades
        float columnWidths_header[] = new float[]{24, 121, 55};
        // The 24:121:55 ratio is spread over the 555-point content area: about 66.6, 335.8 and
        // 152.6 points. The body and observations tables reuse the same ratio, so their columns
        // line up under the header.
        PdfPTable table = new PdfPTable(columnWidths_header);
        table.setWidthPercentage(100);



        // The default cell is the template for content added through addCell with strings, phrases
        // or nested tables. A PdfPCell built explicitly does not inherit it, which is why the logo
        // cell is formatted separately below.
        PdfPCell cellPorDefecto = table.getDefaultCell();
        formatCellSeparator(cellPorDefecto);

        PdfPCell cell = new PdfPCell();

        // El logotipo es un uri de una imagen

        try {
            // Loads the logo as a bitmap through the content resolver. Any failure here, including
            // a null or unusable logotipo, drops to the catch and retries with the direct iText
            // loader.
            Bitmap bitImage = UtilImagenes.getPreview2(myContext.getContentResolver(), Uri.parse(oProveedor.getLogotipo()), 600, true);
            int element_height = bitImage.getHeight();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The bitmap is re-encoded to JPEG at full quality so iText can build an Image from
            // bytes. Any transparency in the logo is lost, since JPEG has no alpha channel.
            bitImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);


            Image miniMyImage = Image.getInstance(stream.toByteArray());
            // The true flag makes the image scale to fit the cell rather than keep its natural
            // size.
            cell = new PdfPCell(miniMyImage, true);
            cell.setFixedHeight(miniimageHeight);
            // Decoded bitmaps taller than 500 px get a 150-point cell instead of the requested
            // height. For example, 600 px gives 150 points, while 400 px keeps the 70 passed in by
            // completaFicheroPDF.
            if (element_height > 500) cell.setFixedHeight(150f);
        }catch (Exception e)
        {
            //Llamamos al viejo procedimiento
            try {
                // The fallback hands logotipo straight to Image.getInstance as a file name or URL.
                // Every failure, including the catch-all, leaves an empty cell, so the header is
                // always produced.
                Image miniMyImage = getImage(oProveedor.getLogotipo());
                cell = new PdfPCell(miniMyImage, true);
                cell.setFixedHeight(miniimageHeight);
            }catch (DocumentException de)
            {
                Log.e("GeneraPDF", "Error al cargar Logo, continuamos sin logo\r\nDocumentException: " +de.getMessage());
                cell = new PdfPCell();
            } catch (IOException ioe) {
                Log.e("GeneraPDF", "Error al cargar Logo, continuamos sin logo\r\nIOException: " + ioe.getMessage());
                cell = new PdfPCell();
            }catch (Exception e1)
            {
                Log.e("GeneraPDF", "Error al cargar Logo, continuamos sin logo\r\nException: " + e1.getMessage());
                cell = new PdfPCell();
            }
        }
        // The separator style is applied first, then its side padding is overridden. The logo sits
        // flush left, with 17 points of space before the provider text.
        formatCellSeparator(cell);
        cell.setPaddingBottom(10);
        cell.setPaddingTop(10);
        cell.setPaddingLeft(0);
        cell.setPaddingRight(17);
        table.addCell(cell);

        //
        //NOMBRE cif direccion PROVEEDOR
        //
        //Va el NOMBRE DEL PROVEEDOR Y SUS DATOS CON ESTILO CHUNK para que pueda colocar los espacios mejor y mas comodo
        //CREAMOS EXPRESAMENTE UN PARAGRAFO CON ESPACIADO 1 Y AÑADIMOS A EL FRASES CHunk con los datos
        Paragraph paragraphProveedor = new Paragraph();
        // A leading multiplier of 1 makes each line exactly as tall as the font size, keeping the
        // seven provider lines compact.
        paragraphProveedor.setMultipliedLeading(1);

        paragraphProveedor.add(new Chunk(gs(R.string.Num_albaran) + ": " + oAlbaran.getId()));
        paragraphProveedor.add(Chunk.NEWLINE);
        paragraphProveedor.add(new Chunk(oProveedor.getNombre()));
        paragraphProveedor.add(Chunk.NEWLINE);
        paragraphProveedor.add(new Chunk(oProveedor.getCif()));
        paragraphProveedor.add(Chunk.NEWLINE);
        paragraphProveedor.add(new Chunk(oProveedor.getDireccion()));
        paragraphProveedor.add(Chunk.NEWLINE);
        paragraphProveedor.add(new Chunk(oProveedor.getEmail()));
        paragraphProveedor.add(Chunk.NEWLINE);
        paragraphProveedor.add(new Chunk(gs(R.string.telefono) + " " + oProveedor.getTelefono()));
        paragraphProveedor.add(Chunk.NEWLINE);
        paragraphProveedor.add(new Chunk(gs(R.string.tecnico) + " " + oProveedor.getTrabajador()));


        //ESTAS LINEAS COLOCAN LOS DATOS DEL PROVEEDOR
        table.addCell(paragraphProveedor);

        SimpleDateFormat formatPeriodo = new SimpleDateFormat("dd/MM/yyyy");
        Date dActual = new Date();

        // Changing the default cell now affects only cells added after this point. The client
        // block is left- and bottom-aligned, while the provider block keeps the alignment it
        // already had.
        cellPorDefecto.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellPorDefecto.setVerticalAlignment(Element.ALIGN_BOTTOM);

        //datos del cliente
        Paragraph paragraphDatos = new Paragraph();
        paragraphDatos.add(new Chunk(oCliente.getNombre()));
        paragraphDatos.add(Chunk.NEWLINE);
        paragraphDatos.add(new Chunk(gs(R.string.cif) + " " + oCliente.getCif()));
        paragraphDatos.add(Chunk.NEWLINE);
        paragraphDatos.add(new Chunk(oCliente.getDireccion()));
        paragraphDatos.add(Chunk.NEWLINE);
        paragraphDatos.add(new Chunk(gs(R.string.telefono) + " " + oCliente.getTelefono()));


        // The third cell completes the header's single row.
        table.addCell(paragraphDatos);

        return table;
    }


    //TABLA DEL CUERPO DEL DOCUMENTO PRINCIPAL
    private PdfPTable generateTableBody(Obj_Cliente oCliente, Obj_Albaran oAlbaran) {

        //Anchura en unidades
        float columnWidths[] = new float[]{24, 121, 55};

        //TENEMOS 3 ELEMENTOS EN UNA TABLA HORIZONTAL
        PdfPTable table = new PdfPTable(columnWidths);

        table.setWidthPercentage(100);


        PdfPCell cellPorDefecto = table.getDefaultCell();
        formatCellSeparator(cellPorDefecto);


        //CELDA NUMERO 1 LA DEJO EN BLANCO

        table.addCell("");


        //CELDA NUMERO 2: datos del albaran
        Log.w("GeneraPDF", "Cliente [New]...");
        Paragraph paragraphCentral = generateTableDatosAlbaranPR(oAlbaran);

        Log.w("GeneraPDF", "Albaran...");
        paragraphCentral = generateTablaNewDatosAlbaran(oAlbaran, paragraphCentral);

        table.addCell(paragraphCentral);


        //CELDA NUMERO 3: firma
        Log.w("GeneraPDF", "FirmaAlbaran...");
        // Builds a nested one-column table with the signature image in a 120-point-high box.
        PdfPTable tablaFirma = generateTableFirma(FirmaAlbaran, oAlbaran, 120);

        // Set just before the third cell is added, so only the signature wrapper is centred and
        // bottom-aligned.
        cellPorDefecto.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellPorDefecto.setHorizontalAlignment(Element.ALIGN_CENTER);

        table.addCell(tablaFirma);

        return table;
    }

    /**
     * Builds a single cell holding only the value in the default font, with the given border mask
     * (for example Rectangle.BOTTOM) drawn in grey.
     */
    protected PdfPCell makeCellFieldContenido(String valor, int borde) {
        Paragraph newPhrase = new Paragraph();

        Font fuente = new Font();
        fuente.setStyle(Font.BOLD);

        Phrase FieldData = new Phrase(valor);

        newPhrase.add(FieldData);
        PdfPCell field_cell = new PdfPCell(newPhrase);
        field_cell.setBorder(borde);
        field_cell.setBorderColor(BaseColor.GRAY);

        return field_cell;
    }

    protected PdfPCell makeCellField(int resource, String valor, int borde) {
        Paragraph newPhrase = new Paragraph();


        Font fuente = new Font();
        fuente.setStyle(Font.BOLD);


        // The label gets a bold font and a ": " suffix; the value keeps the default font. Both go
        // into one paragraph, so they share one cell.
        Phrase FieldName = new Phrase(gs(resource) + ": ", fuente);
        Phrase FieldData = new Phrase(valor);

        newPhrase.add(FieldName);
        newPhrase.add(FieldData);
        PdfPCell field_cell = new PdfPCell(newPhrase);
        field_cell.setBorder(borde);
        field_cell.setBorderColor(BaseColor.GRAY);

        return field_cell;
    }

    protected PdfPCell makeCellField(int resource, int valor, int borde) {
        return makeCellField(resource, String.valueOf(valor), borde);
    }

    protected PdfPCell makeCellField(int resource, float valor, int borde) {
        // String.valueOf always shows a decimal part for floats: 7.5f becomes "7.5" and 8f becomes
        // "8.0".
        return makeCellField(resource, String.valueOf(valor), borde);
    }

    private PdfPTable generateTableFirma(Image firma, Obj_Albaran albaran, float miniimageHeight) {

        //UNA SOLA COLUMNA CON LA FIRMA
        PdfPTable table = new PdfPTable(1);


        PdfPCell cell = new PdfPCell();

        // The signature scales to fit a fixed height (120 from the body table), with all four
        // sides drawn in black.
        cell = new PdfPCell(firma, true);
        cell.setFixedHeight(miniimageHeight);
        cell.setBorder(Rectangle.BOX);
        cell.setBorderColor(BaseColor.BLACK);
        table.addCell(cell);

        return table;
    }


    /**
     * Returns the paragraph it receives unchanged, so the central cell shows only what
     * generateTableDatosAlbaranPR built.
     */
    private Paragraph generateTablaNewDatosAlbaran(Obj_Albaran oAlbaran, Paragraph paragraphCentral) {
        return paragraphCentral;
    }


    private Paragraph generateTableDatosAlbaranPR(Obj_Albaran oAlbaran) {
        String horaFin;
        String horaInicio;
        String totalHorasTrabajadas;
        int minutosTotales = 0;



        // A missing start or end time is printed as the nohora resource text instead of a
        // formatted time.
        if (oAlbaran.tieneHoraInicio())
            horaInicio = oAlbaran.formatHoraInicio();
        else
            horaInicio = gs(R.string.nohora);


        if (oAlbaran.tieneHoraFin())
            horaFin = oAlbaran.formatHoraFin();
        else
            horaFin = gs(R.string.nohora);


        // Calcular el tiempo total trabajado
        minutosTotales = oAlbaran.calcularDuracionMinutos();


        Paragraph paragraphCentral = new Paragraph();
        paragraphCentral.add(new Chunk(gs(R.string.fecha) + " " + oAlbaran.getFechaWithFormat()));
        paragraphCentral.add(Chunk.NEWLINE);
        paragraphCentral.add(new Chunk(gs(R.string.hora_inicio) + " " + horaInicio));
        paragraphCentral.add(Chunk.NEWLINE);
        paragraphCentral.add(new Chunk(gs(R.string.hora_fin) + " " + horaFin));
        paragraphCentral.add(Chunk.NEWLINE);
        paragraphCentral.add(new Chunk(gs(R.string.tarea_) + " " + oAlbaran.getActuacion()));
        paragraphCentral.add(Chunk.NEWLINE);

        // A zero or negative duration prints the fixed text "00:00". Positive durations do not
        // zero-pad the hours.
        if (minutosTotales > 0)
        {

            int auxHorasTotales = minutosTotales / 60;
            int auxMinTotales = minutosTotales % 60;

            // Minutes are split into hours and remainder, padding only the minutes. For example,
            // 135 becomes "2:15", 65 becomes "1:05" and 5 becomes "0:05".
            totalHorasTrabajadas = Integer.toString(auxHorasTotales) + ":" + (auxMinTotales < 10 ? "0" : "") + Integer.toString(auxMinTotales);

            paragraphCentral.add(new Chunk(gs(R.string.tiempo) + ": " + totalHorasTrabajadas));
        } else
        {
            paragraphCentral.add(new Chunk(gs(R.string.tiempo) + ": 00:00"));
        }

        return paragraphCentral;
    }


    private PdfPTable generateTableObservaciones(Obj_Albaran oAlbaran) {
        float columnWidths[] = new float[]{24, 121, 55};

        //TENEMOS 3 ELEMENTOS EN LA TABLA
        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100);


        // All three observation cells are added through addCell with strings or paragraphs, so
        // each takes this bottom-rule style.
        PdfPCell cell = table.getDefaultCell();
        formatCellSeparator(cell);


        //ELEMENTO 1 VACIO

        table.addCell("");

        Paragraph paragraph = new Paragraph(1);

        paragraph.add(new Chunk(gs(R.string.observaciones) + " " + oAlbaran.getObservaciones()));
        table.addCell(paragraph);
        // The empty third cell completes the row. PdfPTable does not render a row until all its
        // cells are present.
        table.addCell("");

        return table;
    }


    private PdfPTable generateTablePubliEnlaza(Obj_Albaran oAlbaran) {
        //UNA SOLA COLUMNA
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        PdfPCell cell = table.getDefaultCell();
        formatCellSeparator(cell);
        // Leaves 10 points between the observations row and this promotional row.
        table.setSpacingBefore(10);


        Paragraph paragraph = new Paragraph(1);
        paragraph.add(new Paragraph("powered by www.demo-studio.example - powered by www.demo-studio.example "));
        table.addCell(paragraph);


        return table;
    }

    protected Image getImage(String filename) throws DocumentException, IOException {
        // A null or blank name yields null rather than an exception. The overloads below then
        // return without adding anything.
        if (filename == null || filename.trim().isEmpty())
            return null;

        return Image.getInstance(filename);
    }

    protected Image getImage(String filename, float width, float height) throws DocumentException, IOException {
        Image img = getImage(filename);
        if (img == null)
            return null;
        // scaleToFit keeps the aspect ratio: a 400 x 200 image in a 100 x 100 box becomes 100 x
        // 50.
        img.scaleToFit(width, height);
        return img;
    }

    protected void addImageToDocument(Document document, String filename, float width, float height, float posx, float posy, boolean drawBorder, boolean centra) throws DocumentException, IOException {
        Image img = getImage(filename, width, height);
        if (img == null)
            return;

        if (drawBorder) {
            img.setBorder(Rectangle.BOX);
            img.setBorderColor(BaseColor.GRAY);
            img.setBorderWidth(3f);
            //Ponemos el cuadrado mas grande y rojo
            Rectangle marco = new Rectangle(posx, posy, posx + width,posy +  height);
            marco.setBorder(Rectangle.BOX);
            marco.setBorderColor(BaseColor.RED);
            marco.setBorderWidth(3f);
            document.add(marco);

        }

        if (centra)
        {
            // Centres the scaled image inside the box. For a 100 x 100 box at (50, 50) and an
            // image scaled to 100 x 50, the position is (50, 75).
            img.setAbsolutePosition(posx + (width - img.getScaledWidth()) / 2, posy + (height - img.getScaledHeight()) / 2);
        }
        else
        {
            // Without centring, the image's lower-left corner sits on the box corner, leaving any
            // unused space above and to the right.
            img.setAbsolutePosition(posx, posy);

        }
        document.add(img);
    }

    protected void addImageToDocument(Document document, String filename, float width, float height, boolean drawBorder) throws DocumentException, IOException {
        Image img = getImage(filename, width, height);
        if (img == null)
            return;

        if (drawBorder) {
            img.setBorder(Rectangle.BOX);
            img.setBorderColor(BaseColor.GRAY);
            img.setBorderWidth(3f);
        }

        // No absolute position is set, so the image flows after whatever content the document
        // already holds.
        document.add(img);
    }
}
