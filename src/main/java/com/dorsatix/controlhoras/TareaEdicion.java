/*
 * Shows one task, loaded by the long _id extra of the launching intent, in an edit form, and lets
 * the user rename it or mark it deleted through TareaDAO. Both actions go through non-cancelable
 * confirmation dialogs; a confirmed change shows a toast and finishes the activity. Deletion is a
 * soft delete through updateActuacionToBorrado rather than a row removal. An ad view is attached
 * at the end of onCreate and destroyed in onDestroy, and the options menu opens the settings and
 * billing screens.
 */
package com.dorsatix.controlhoras;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorsatix.controlhoras.DAO.TareaDAO;
import com.dorsatix.controlhoras.model.Obj_Tarea;
import com.dorsatix.util.BillingInfo;
import com.google.android.gms.ads.AdView;

public class TareaEdicion extends Activity {

    /**
     * Holds the edited name; its text is read again when the change is confirmed.
     */
    private EditText campoNombre;
    public Integer idactuacion;
    /**
     * Created in onCreate and shared by both button handlers.
     */
    TareaDAO oActDAO;
    /**
     * Set from BillingInfo.AdShowOnActivity and checked for null in onDestroy before being
     * destroyed.
     */
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Código por defecto
        super.onCreate(savedInstanceState);

        // Indicamos el layout asociado
        setContentView(R.layout.edicion_tarea);

        // Habilitamos el boton para volver
        getActionBar().setDisplayHomeAsUpEnabled(true);

        oActDAO = new TareaDAO(this);

        // Recupero los datos de la tarea seleccionada a modificar
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with a long _id; getLong returns 0 when the key
        // is absent.
        long id = extras.getLong("_id");

        // cargo los datos y los pongo en el formulario
        Obj_Tarea oActuacion = oActDAO.getById(id);
        campoNombre = (EditText) findViewById(R.id.editnombreactuacion);
        // The task's getTipo value is shown as the editable name.
        campoNombre.setText(oActuacion.getTipo());

        // Listener del Botón Modificar
        Button btnok = (Button) findViewById(R.id.btoAceptar);
        btnok.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(TareaEdicion.this);
                builder.setMessage(R.string.acep_mod)
                        .setCancelable(false)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Valida el nombre
                                if ("".compareTo(campoNombre.getText().toString()) == 0) {
                                    AlertDialog elDialogo = new AlertDialog.Builder(TareaEdicion.this).create();
                                    elDialogo.setTitle(R.string.atencion);
                                    elDialogo.setMessage(getString(R.string.info_newactuacion));
                                    elDialogo.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    elDialogo.show();
                                }

                                // Todo ok --> modifica
                                else {
                                    // The id is read again from the intent, the same _id extra
                                    // used in onCreate.
                                    Bundle extras = getIntent().getExtras();
                                    long idTarea = extras.getLong("_id");
                                    // Only the id and the new name go into the Obj_Tarea passed to
                                    // update.
                                    Obj_Tarea oActuacion = new Obj_Tarea(
                                            idTarea,
                                            campoNombre.getText().toString());

                                    oActDAO.update(oActuacion);
                                    Toast.makeText(getApplicationContext(), R.string.t_actuacion_mod, Toast.LENGTH_SHORT).show();

                                    finish();

                                }

                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                // Declining the change also closes the screen, discarding the
                                // edit.
                                finish();

                            }
                        });

                builder.create().show();

            }

        });

        // Listener del Botón Eliminar
        Button btneliminar = (Button) findViewById(R.id.btoEliminar);
        btneliminar.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {

                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(TareaEdicion.this);
                dialogo1.setTitle(R.string.pre_actuacion_eli)
                        .setMessage(R.string.info_actuacion_eli)
                        .setCancelable(false)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogo1, int id) {
                                //eliminar
                                Bundle extras = getIntent().getExtras();
                                long idTarea = extras.getLong("_id");

                                // en vez de borrar una actuación, se marca como borrada
                                oActDAO.updateActuacionToBorrado(idTarea);

                                // The toast uses the application context, so it still shows after
                                // finish() closes this activity.
                                Toast.makeText(getApplicationContext(), R.string.t_actuaciones_elim, Toast.LENGTH_SHORT).show();

                                finish();

                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogo1, int id) {
                                dialogo1.cancel();
                            }
                        });

                dialogo1.create().show();

            }

        });

        adView = BillingInfo.AdShowOnActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Guarded because AdShowOnActivity may have left the field null; destroying the ad before
        // super.onDestroy releases it with the activity.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflamos el menu --> el nuestro
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_opciones, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_ajustes:
                Intent toAjustes = new Intent(this, ActivitySettings.class);
                startActivity(toAjustes);
                return true;

            case R.id.action_extras:
                Intent toExtras = new Intent(this, FrmBilling.class);
                startActivity(toExtras);
                return true;

            // The action bar's up arrow, enabled in onCreate, behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
