package com.dorsatix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dorsatix.controlhoras.AlbaranesSQLiteHelper;

import java.io.File;

/**
 * Static helpers for building and launching intents and resolving PDF paths in the working folder;
 * it holds no state.
 */
public class UtilFunciones {

    private UtilFunciones()
    {

    }
    // --------------------------------------------------------
    // Intents
    public static Intent createIntent_WebLink(String url) {
        Uri uri = Uri.parse(url);
        return new Intent(Intent.ACTION_VIEW, uri);
    }
    public static Intent OpenUrlAyuda()
    {
        return createIntent_WebLink("http://www.ejemplo.example/index.php/ayuda-gestion-albaranes");
    }

    public static Intent CallIntent_OpenWebLink(Context ctx, String url) {
        Intent myIntent = createIntent_WebLink(url);
        ctx.startActivity(myIntent);            // startActivityForResult para HTTP NO
        return myIntent;
    }

    // Abre el PDF con el visor del sistema
    public static Intent CallIntent_ViewPDF(Context ctx, File filePDF) {
        Uri pdfURI= getUriFromFile(ctx,filePDF);

        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(pdfURI, "application/pdf");
        // NEW_TASK lets the intent start from a non-activity Context; READ_URI_PERMISSION lets the
        // viewer open the content URI.
        pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ctx.startActivity(pdfIntent);
        return pdfIntent;
    }

    public static Uri getUriFromFile(Context ctx, File file) {
        String packageName = ctx.getPackageName();
        // The authority is the package name plus ".file_provider", so it must match the provider
        // declared in the manifest.
        return FileProvider.getUriForFile(ctx, packageName + ".file_provider", file);
    }

    /**
     * A signed delivery note has no suffix and the unsigned copy gets "u", e.g. "A12" gives
     * "A12.pdf" or "A12u.pdf".
     */
    public static String getFilename4PDF(Context ctx, String pdfName, boolean firmaAlbaran)
    {
        String ruta = AlbaranesSQLiteHelper.getFullWorkingFolder(ctx);
        String folio = (firmaAlbaran) ? "" : "u";
        return ruta + File.separator + pdfName + folio + ".pdf";
    }

    /**
     * Calcula si existe el PDF y en ese caso lo devuelve
     * @param ctx
     * @param pdfName
     * @param firmaAlbaran   si es true mostramos la firmada, si es false mostramos la copia (sin firma)
     * @return El path completo del PDF en la carpeta actual si existe; si no, el de la carpeta antigua.
     */
    public static String findPDFFilename(Context ctx, String pdfName, boolean firmaAlbaran)
    {
        String filename;
        filename= getFilename4PDF(ctx, pdfName, firmaAlbaran);
        File fl= new File(filename);
        if (fl.exists())
        {
            return filename;
        }else
        {
            // The old-folder path is returned without checking that it exists, so callers still
            // test for the file.
            return getFilename4PDF(ctx, pdfName, firmaAlbaran, true);
        }
    }

    /**
     * With folderOld false this gives the same result as the three-argument overload.
     */
    public static String getFilename4PDF(Context ctx, String pdfName, boolean firmaAlbaran, boolean folderOld)
    {
        String ruta;
        if (!folderOld)
            ruta = getFilename4PDF(ctx, pdfName, firmaAlbaran);
        else {
            ruta = AlbaranesSQLiteHelper.getFullWorkingFolderOLD(ctx);
            String folio = (firmaAlbaran) ? "" : "u";
            return ruta + File.separator + pdfName + folio + ".pdf";
        }
        return ruta;
    }


}
