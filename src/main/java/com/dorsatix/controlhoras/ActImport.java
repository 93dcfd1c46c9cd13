/*
 * Imports one CSV file, named by the FILE intent extra, into the database and shows a red-titled
 * HTML report of the outcome. onCreate hands the name to doSpecialAction, which creates the import
 * folder, picks the Cliente or Actuacion parser and runs doImport; any other name closes the
 * activity at once. doImport parses first and shows parse errors if that yields null; otherwise it
 * writes rows to the database and shows either update errors or a summary built from the parser's
 * counters. The shown report can be sent through the send button, and getContentName separately
 * resolves a content URI to its display name.
 */
package com.dorsatix.controlhoras;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorsatix.controlhoras.controls.ParserCSV4Actuacion;
import com.dorsatix.controlhoras.controls.ParserCSV4Cliente;
import com.dorsatix.util.IntentAction;
import com.dorsatix.util.ParserCSV;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ActImport extends Activity {
    /**
     * The FILE extra must equal one of these names exactly for an import to run.
     */
    public static final String FILE_CLIENTE = "clientes.csv";
    public static final String FILE_TAREA = "tareas.csv";

    /**
     * Intent extra key holding the CSV file name to import.
     */
    public static String PARAM_FILE = "FILE";

    /**
     * Made visible only when a report has been written into it.
     */
    private TextView fldEditErrores;

    //**********************************************************************************************
    // Caracteristicas del Activity
    //**********************************************************************************************

    /**
     * Se llama cuando se crea la actividad por primera vez. Establecemos la vista, referencias a las etiquetas y botones.
     */
    //#region onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);

        fldEditErrores = (TextView) findViewById(R.id.editErrores);

        String file = getIntent().getExtras().getString(ActImport.PARAM_FILE);
        // True means neither known file name matched and nothing was imported, so the activity
        // finishes before the buttons are wired.
        if (doSpecialAction(file)) {
            finish();
            return;
        }

        // Añadimos la acción para enviar el email con el log
        final Button btnSendEmail = (Button) findViewById(R.id.btnSendEmail);
        btnSendEmail.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever report text is currently shown, which may be empty.
                String errores = fldEditErrores.getText().toString();
                Intent i = IntentAction.sendIntent(ActImport.this, getString(R.string.CSV_import_info), errores);
                startActivity(i);
            }
        });
        // Añadimos la acción para cerrar la actividad
        final Button btnContinue = (Button) findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
//#endregion

    private boolean doSpecialAction(String file) {
        // mkdirs creates any missing parent folders and does nothing when the folder already
        // exists, so the parser always gets an existing path.
        String enlazabda_path = AlbaranesSQLiteHelper.getFullEnlazaBDAFolder(getApplicationContext());
        File enlaza_path = new File(enlazabda_path);
        enlaza_path.mkdirs();

        // compareTo returning 0 is an exact, case-sensitive match.
        if (file.compareTo(FILE_CLIENTE) == 0) {
            ParserCSV4Cliente parser = new ParserCSV4Cliente();
            parser.fixErrorMessages(this);

            doImport(parser, R.string.clientes, enlazabda_path, file);
            // Returns false even when the import reported errors, so the activity stays open to
            // show the report.
            return false;
        }
        if (file.compareTo(FILE_TAREA) == 0) {
            ParserCSV4Actuacion parser = new ParserCSV4Actuacion();
            parser.fixErrorMessages(this);

            doImport(parser, R.string.actuaciones2, enlazabda_path, file);
            return false;
        }
        return true;
    }

    private boolean doImport(ParserCSV parser, int tipo, String filePath, String fileCSV) {
        //Ejecutamos la importación de datos del CVS a BD
        Log.i("Importacion", "Inicio");
        // A null result means parsing failed, and no rows are written.
        ArrayList<ArrayList<String>> result = parser.importCSV(filePath, fileCSV);
        if (result == null) {
            //La importación de datos ha generado algún error
            showParsingErrors(parser, tipo);
            return false;
        }

        //Volcamos los datos importados a la BD
        try {
            Log.i("Importacion", "CSV importado");
            // An IOException is only logged; the hasErrors check below still decides which report
            // is shown.
            parser.insertToDB(result, this);
            Log.i("Importacion", "Importacion a BD completa");
        } catch (IOException e) {
            Log.e("Importacion", "Error de importacion: "+e.getMessage());
        }
        if (parser.hasErrors()) {
            //Se imprimen los errores detectados durante la importación sobre la BD
            showUpdatingErrors(parser, tipo);
            return false;
        }
        else {
            showCompleted(parser, tipo);
            return true;
        }
    }

    private void showParsingErrors(ParserCSV parser, int tipo) {
        //mensaje de errores
        Resources res = getResources();
        String text = "";
        text += genTitleAndValue(res.getString(R.string.Importando), res.getString(tipo));
        // Parse errors report only the error count, since no rows were written.
        text += genTitleAndValue(res.getString(R.string.NumErrores), parser.getNumErrors());
        text += genTitle(res.getString(R.string.Detalles_));
        text += genDetalles(parser.getAllErrors());

        fldEditErrores.setVisibility(View.VISIBLE);
        fldEditErrores.setText(Html.fromHtml(text));
    }

    private void showUpdatingErrors(ParserCSV parser, int tipo) {
        //mensaje de errores
        Resources res = getResources();
        String text = "";
        text += genTitleAndValue(res.getString(R.string.Importando), res.getString(tipo));
        text += genTitleAndValue(res.getString(R.string.Total), parser.getNumRegTotal());
        text += genTitleAndValue(res.getString(R.string.Procesados), parser.getNumRegTratados());
        text += genTitleAndValue(res.getString(R.string.Actualizados), parser.getNumRegEditados());
        text += genTitleAndValue(res.getString(R.string.Insertados), parser.getNumRegInsertados());
        // Shows the number of rows with errors and adds the total error count in brackets only
        // when it is non-zero and different: 3 rows with 5 errors gives "3 (5)", while 3 rows with
        // 3 errors gives "3".
        String str = ""
                + parser.getNumRegErroneous()
                + ((parser.getNumErrors() != 0) && (parser.getNumErrors() != parser.getNumRegErroneous()) ? " ("+ parser.getNumErrors()+")" : "");
        text += genTitleAndValue(res.getString(R.string.NumErrores), str);
        text += genTitle(res.getString(R.string.Detalles_));
        text += genDetalles(parser.getAllErrors());

        fldEditErrores.setVisibility(View.VISIBLE);
        fldEditErrores.setText(Html.fromHtml(text));
    }

    private void showCompleted(ParserCSV parser, int tipo) {
        //mensaje de resumen
        Resources res = getResources();
        String text = "";
        text += genTitleAndValue(res.getString(R.string.Importando), res.getString(tipo));
        text += genTitleAndValue(res.getString(R.string.Total), parser.getNumRegTotal());
        text += genTitleAndValue(res.getString(R.string.Procesados), parser.getNumRegTratados());
        text += genTitleAndValue(res.getString(R.string.Actualizados), parser.getNumRegEditados());
        text += genTitleAndValue(res.getString(R.string.Insertados), parser.getNumRegInsertados());

        fldEditErrores.setVisibility(View.VISIBLE);
        fldEditErrores.setText(Html.fromHtml(text));
    }

    private String genDetalles(String detalles) {
        // HTML ignores raw line breaks, so each "\r\n" gets a "<br>" before it; a bare "\n" stays
        // unbroken on screen.
        return detalles.replace("\r\n", "<br>\r\n");
    }

    private String genTitle(String txt) {
        // The title is drawn in red and followed by a line break.
        return  "<font color='#EE0000'>"+txt+"</font><br>";
    }

    private String genTitleAndValue(String titulo, String valor) {
        return  "<font color='#EE0000'>"+titulo+"</font> "+valor+"<br>";
    }

    /**
     * Overload used for the parser's counters.
     */
    private String genTitleAndValue(String titulo, long valor) {
        return  "<font color='#EE0000'>"+titulo+"</font> "+valor+"<br>";
    }

    //#region getContentName
    public static String getContentName(ContentResolver resolver, Uri uri){
        Log.w("ActImport", "getContentName | resolver: "+resolver.toString());
        Log.w("ActImport", "getContentName | uri: "+uri.toString());
        // A null projection asks the provider for all of its columns.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if(cursor == null){
            // With no cursor, the URI path is the fallback name.
            return uri.getPath();
        } else{
            try {
                Log.w("ActImport", "getContentName | cursor: "+cursor.toString());
                cursor.moveToFirst();
                Log.w("ActImport", "getContentName | movedToFirst");
                // getColumnIndex gives -1 when the provider has no display-name column, and then
                // the method returns null.
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                Log.w("ActImport", "getContentName | nameIndex: "+nameIndex);
                if(nameIndex >= 0) {
                    Log.w("ActImport", "getContentName | getString: "+cursor.getString(nameIndex));
                    return cursor.getString(nameIndex);
                } else{
                    return null;
                }
            } finally {
                // The finally block closes the cursor on both return paths.
                cursor.close();
            }
        }
    }
    //#endregion
}
