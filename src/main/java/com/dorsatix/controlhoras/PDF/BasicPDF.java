/*
 * Base for PDF generators that hold a client, the company, a delivery note, a signature image and
 * observations, all given at construction, plus a TareaDAO built from the same context. Subclasses
 * implement generaFicheroPdf. gStr resolves string resource ids through the context. getPreview
 * decodes an image file twice: first only its bounds, then its pixels downsampled.
 */
package com.dorsatix.controlhoras.PDF;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorsatix.controlhoras.DAO.TareaDAO;
import com.dorsatix.controlhoras.model.Obj_Albaran;
import com.dorsatix.controlhoras.model.Obj_Cliente;
import com.dorsatix.controlhoras.model.Obj_Empresa;
import com.itextpdf.text.Image;

public abstract class BasicPDF {

    protected Context myContext; //CONTEXTO DE LA APLICACIÓN

    protected Obj_Cliente oCliente; //Clase para los clientes
    protected Obj_Empresa oProveedor; //Clase para la empresa
    protected Obj_Albaran oAlbaran;
    protected Image FirmaAlbaran;
    protected String observaciones;
    protected String uri_pdf = null;

    public BasicPDF(Obj_Cliente oCliente, Obj_Empresa oProveedor, Obj_Albaran oAlbaran,Image firmaAlbaran, String observaciones,Context ctx)
    {
        myContext = ctx;

        this.oCliente = oCliente;
        this.oProveedor = oProveedor;
        this.oAlbaran = oAlbaran;
        this.FirmaAlbaran = firmaAlbaran;
        this.observaciones = observaciones;
        // Field initializers declared further down run before this body, so this assignment is not
        // overwritten.
        oTareaDAO = new TareaDAO(myContext);
    }

    protected String nombre=null;
    protected String email= null;
    protected String direccion=null;
    protected String telefono=null;
    protected String cifCliente=null;
    protected String emailProveedor="";
    protected String nombreProveedor="";
    protected String telefonoProveedor="";
    protected String direccionProveedor="";
    protected String cifProveedor="";
    protected String trabajadorProveedor="";
    protected float totalAlbaran;
    TareaDAO oTareaDAO;

    protected String gStr(int str){
        return myContext.getResources().getString(str);
    }



    public abstract String generaFicheroPdf();



    public Bitmap getPreview(String pathName, int maxSize, boolean filter) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no pixel data.
        BitmapFactory.decodeFile(pathName, options);

        float scaledBy = 1;
        // For a 4000x3000 file and maxSize 1000 the ratios are 4.0 and 3.0, and the larger one, 4,
        // becomes the scale. Images within maxSize on both sides keep a scale of 1.
        if (options.outWidth > maxSize || options.outHeight > maxSize) {
            // the bitmap is too large to preview raw - scale it.
            scaledBy = Math.max(
                    (float) options.outWidth / (float) maxSize,
                    (float) options.outHeight / (float) maxSize);
        }

        // Decode bitmap for real, with scale
        options.inJustDecodeBounds = false;
        // The int cast truncates. For example, 2500 wide with maxSize 1000 gives 2.5, then 2, so
        // the decoded bitmap is about 1250 wide.
        options.inSampleSize = (int) scaledBy; // set scale
        Bitmap bmp = BitmapFactory.decodeFile(pathName, options);
        return bmp;
    }

}
