/*
 * Builds a settings screen of database and CSV tools: copying the SQLite database file to a backup
 * folder on external storage, restoring through AlbaranesSQLiteHelper.importarBda, rebuilding an
 * empty database, and importing or exporting clients and tasks as CSV. onCreateView reads int
 * flags from the default SharedPreferences to reveal the backup cards and to gate CSV import, then
 * wires each button to a dialog whose positive button calls one of the protected methods below.
 * When such a confirmed call returns, the host activity is finished. The two type constants choose
 * both the CSV file name in getFileName and which DAO ExportaCSV lists from.
 */
package com.dorsatix.controlhoras;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorsatix.controlhoras.DAO.ClienteDAO;
import com.dorsatix.controlhoras.DAO.TareaDAO;
import com.dorsatix.controlhoras.model.Obj_Cliente;
import com.dorsatix.controlhoras.model.Obj_Tarea;
import com.dorsatix.util.IntentAction;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class TabsConf_OpcionesBDAF extends Fragment {

    // Tipos de archivos
    private static final int TIPO_CLIENTE = 1;
    private static final int TIPO_TAREA = 2;

    /**
     * Inflates the layout and attaches a listener to each of the eight buttons; the flags are read
     * once here for card visibility, while the two CSV import listeners read them again on every
     * click, so a later purchase is seen without recreating the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.opcionesbda, container, false);

        int PremiumUser;
        int SubscribeUser;
        int Enlaza;

        // Flags are stored as ints with 1 meaning enabled; a missing key reads as 0.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        PremiumUser = sharedPrefs.getInt("PREMIUM_SP",0);
        SubscribeUser = sharedPrefs.getInt("SUBSCRIBED_SP",0);
        Enlaza = sharedPrefs.getInt("Enlaza",0);

        // Si el usuario es ENLAZA, habilitamos la funcionalidad
        if (Enlaza == 1) {
            View cv1, cv2;
            cv1 = view.findViewById(R.id.export_bda_cv);
            cv1.setVisibility(View.VISIBLE);

            cv2 = view.findViewById(R.id.import_bda_cv);
            cv2.setVisibility(View.VISIBLE);
        }

        // Listener de ExportarBDA
        Button btnexportar = (Button) view.findViewById(R.id.btnexporbda);
        // Export runs at once without a confirmation dialog; an IOException is reported with a
        // toast, and the activity is finished in either case.
        btnexportar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                try {
                    ExportarBda();
                } catch (IOException e) {
                    Toast.makeText(getActivity(), R.string.e_error_expor, Toast.LENGTH_SHORT).show();
                }
                getActivity().finish();
            }
        });


        // Listener de RestaurarBDA
        Button btnimportar = (Button) view.findViewById(R.id.btnimporbda);
        btnimportar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                // Non-cancelable yes/no dialog: setCancelable(false) means back presses and
                // outside taps don't dismiss it, only the two buttons do.
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getActivity());
                dialogo1.setTitle(R.string.pre_impor)
                        .setMessage(R.string.info_impor)
                        .setCancelable(false)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogo1, int id) {

                                try {
                                    // The restore is delegated to AlbaranesSQLiteHelper with the
                                    // activity as context; on IOException only a toast is shown
                                    // and the activity still finishes.
                                    AlbaranesSQLiteHelper.importarBda(getActivity());
                                } catch (IOException e) {
                                    Toast.makeText(getActivity(), R.string.e_error_impor, Toast.LENGTH_SHORT).show();
                                }
                                getActivity().finish();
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

        // Listener de RestablecerBDA
        Button btnrestablecer = (Button) view.findViewById(R.id.btnrestblbda);
        btnrestablecer.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getActivity());
                // The reset confirmation reuses the import info text as its message.
                dialogo1.setTitle(R.string.pre_restablecer)
                        .setMessage(R.string.info_impor)
                        .setCancelable(false)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogo1, int id) {

                                try {
                                    // Unlike export and import, an IOException here is rethrown as
                                    // an Error carrying the localized message, so finish() is
                                    // skipped and the Error propagates out of the click handler.
                                    RestablecerBda();
                                } catch (IOException e) {
                                    throw new Error(getString(R.string.e_error_restaurar));
                                }
                                getActivity().finish();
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

        // Listener de Info
        Button btnonfo = (Button) view.findViewById(R.id.btninfo);
        btnonfo.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getActivity());
                dialogo1.setTitle(R.string.pre_info)
                        .setMessage(R.string.info_info)
                        .setCancelable(false)
                        .setPositiveButton(R.string.btn_mail, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogo1, int id) {

                                // Builds a mail intent through IntentAction with the localized
                                // subject, an empty body and the support contact, using the
                                // application context; the intent is then started from the
                                // fragment.
                                Intent intent = IntentAction.sendIntentCCForContact(getActivity().getApplicationContext(),
                                        getString(R.string.mail_subject),
                                        "",
                                        "soporte@app.example");

                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.cerrar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogo1, int id) {
                                dialogo1.cancel();
                            }
                        });

                dialogo1.create().show();
            }
        });



        // Listener de Importar Clientes CSV
        Button btnimportarcsv_cli = (Button) view.findViewById(R.id.btnimporcsv_cli);
        btnimportarcsv_cli.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                // Comprobación si el usuario es PREMIUM
                int isPremiun;
                int isSubscribe;
                int isEnlaza;
                // Import is allowed when any one of premium, subscribed or Enlaza equals 1.
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                isPremiun = sharedPrefs.getInt("PREMIUM_SP",0);
                isSubscribe = sharedPrefs.getInt("SUBSCRIBED_SP",0);
                isEnlaza = sharedPrefs.getInt("Enlaza",0);

                // Example: PREMIUM_SP=0, SUBSCRIBED_SP=0 and Enlaza=0 make all three comparisons
                // true, so the purchase prompt is shown instead of the import dialog.
                if (isPremiun != 1 && isSubscribe != 1 && isEnlaza != 1 )
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.pre_impor_csv3)
                            .setMessage(R.string.info_impor_csv_txt3)
                            .setCancelable(false)
                            .setPositiveButton(R.string.comprobar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Opens the billing screen; the host activity is not finished
                                    // on this path.
                                    Intent intent = new Intent(getActivity(),FrmBilling.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.cerrar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    builder.create().show();
                }

                else
                {

                    AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getActivity());
                    dialogo1.setTitle(R.string.pre_impor_csv2)
                            .setMessage(R.string.info_impor_csv_cli_txt)
                            .setCancelable(false)
                            .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogo1, int id) {
                                    try {
                                        // ImportaCSV only starts ActImport with the file name; the
                                        // host activity is finished right after launching it.
                                        ImportaCSV(TIPO_CLIENTE);
                                    } catch (IOException e) {
                                        // An IOException is rethrown as an Error, so finish() is
                                        // not reached.
                                        throw new Error(getString(R.string.e_error_imporcsv));
                                    }
                                    getActivity().finish();
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogo1, int id) {
                                    dialogo1.cancel();
                                }
                            });

                    dialogo1.create().show();
                }


            }
        });


        // Listener de Importar Actuaciones CSV
        Button btnimportarcsv_actu = (Button) view.findViewById(R.id.btnimporcsv_actu);
        btnimportarcsv_actu.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                // Comprobamos si es Premium
                int isPremiun;
                int isSubscribe;
                int isEnlaza;
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                isPremiun = sharedPrefs.getInt("PREMIUM_SP",0);
                isSubscribe = sharedPrefs.getInt("SUBSCRIBED_SP",0);
                isEnlaza = sharedPrefs.getInt("Enlaza",0);

                // Si no es premium, lo invitamos a comprarlo (como Premium)
                if (isPremiun != 1 && isSubscribe != 1 && isEnlaza != 1)
                {
                    // no he comprado nada (Premium o suscribe) ni soy de Enlaza
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.pre_impor_csv3)
                            .setMessage(R.string.info_impor_csv_txt3)
                            .setCancelable(false)
                            .setPositiveButton(R.string.comprobar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(getActivity(),FrmBilling.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.cerrar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    builder.create().show();
                }

                // El usuario es premium. Podemos realizar la importacion
                else {
                    AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getActivity());
                    dialogo1.setTitle(R.string.pre_impor_csv2)
                            .setMessage(R.string.info_impor_csv_act_txt)
                            .setCancelable(false)
                            .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogo1, int id) {
                                    try {
                                        // TIPO_TAREA makes ImportaCSV pass tareas.csv to
                                        // ActImport.
                                        ImportaCSV(TIPO_TAREA);
                                    } catch (IOException e) {
                                        throw new Error(getString(R.string.e_error_imporcsv));
                                    }
                                    getActivity().finish();
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogo1, int id) {
                                    dialogo1.cancel();
                                }
                            });

                    dialogo1.create().show();
                }

            }
        });

        // Listener de Exportar Clientes CSV
        Button btnexportcsv_cli = (Button) view.findViewById(R.id.btnexporcsv_cli);
        btnexportcsv_cli.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                // CSV export has no premium check, unlike CSV import.
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getActivity());
                dialogo1.setTitle(R.string.pre_expor_csv)
                        .setMessage(R.string.info_expor_csv_cli_txt)
                        .setCancelable(false)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogo1, int id) {
                                try {
                                    // ExportaCSV reports its own result by toast; only an
                                    // IOException escapes it, and that is rethrown as an Error.
                                    ExportaCSV(TIPO_CLIENTE);
                                } catch (IOException e) {
                                    throw new Error(getString(R.string.e_error_exporcsv));
                                }
                                getActivity().finish();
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

        // Listener de Exportar Actuaciones CSV
        Button btnexportcsv_actu = (Button) view.findViewById(R.id.btnexporcsv_actu);
        btnexportcsv_actu.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getActivity());
                dialogo1.setTitle(R.string.pre_expor_csv)
                        .setMessage(R.string.info_expor_csv_act_txt)
                        .setCancelable(false)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogo1, int id) {
                                try {
                                    // TIPO_TAREA exports the active tasks listed by
                                    // TareaDAO.listAllActiveActuacion.
                                    ExportaCSV(TIPO_TAREA);
                                } catch (IOException e) {
                                    throw new Error(getString(R.string.e_error_exporcsv));
                                }
                                getActivity().finish();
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


        return view;
    }

    /**
     * Delegates to the one-argument overload with the helper's database name.
     */
    protected void ExportarBda() throws IOException {
        ExportarBda(AlbaranesSQLiteHelper.getDBName());
    }

    /**
     * Copies the live database file byte for byte into the Enlaza backup folder when external
     * storage is mounted read-write; otherwise only the e_expor toast is shown. The output path is
     * always the folder plus getDBName(), so each export overwrites the previous backup.
     */
    protected void ExportarBda(String fichero) throws IOException {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED allows writing; read-only and every other state leave the flag false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media, so we cannot export
            mExternalStorageAvailable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageAvailable = false;
        }

        if (mExternalStorageAvailable == true) {

            // mkdirs creates the folder and any missing parents; its result is not checked, so a
            // folder that can't be made surfaces as an exception from FileOutputStream below,
            // which the caller turns into a toast.
            File fd = new File(AlbaranesSQLiteHelper.getFullEnlazaBDAFolder(getActivity()));
            fd.mkdirs();

            // Abrimos el archivo de la base de datos
            File archivo = new File(AlbaranesSQLiteHelper.getFullDatabaseFilename());
            // The input is opened before the try, so a missing database file throws
            // FileNotFoundException straight to the caller with no stream left open.
            FileInputStream entrada = new FileInputStream(archivo);
            DataInputStream entradaDatos = new DataInputStream(entrada);
            try {
                // se copia la DB
                String nombreBackupActual = AlbaranesSQLiteHelper.getFullEnlazaBDAFolder(getActivity())
                        + AlbaranesSQLiteHelper.getDBName();
                OutputStream salida = new FileOutputStream(nombreBackupActual);
                try {
                    // Copies in 1024-byte chunks until read returns -1 at end of stream. Example:
                    // a 2500-byte file is written as 1024, 1024 and 452 bytes.
                    byte[] buffer = new byte[1024];
                    int longitud;
                    while ((longitud = entradaDatos.read(buffer)) > 0) {
                        salida.write(buffer, 0, longitud);
                    }
                    // Flush and close the output before the input; if read or write throws, both
                    // streams are still closed and the backup file may be left partly written.
                    salida.flush();
                } finally {
                    salida.close();
                }
            } finally {
                entradaDatos.close();
            }

            // The success toast is reached only after both streams closed without an exception.
            Toast.makeText(getActivity(), R.string.t_expor_ok, Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(getActivity(), R.string.e_expor, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Deletes the database through the activity and, only if that reports success, asks a new
     * AlbaranesSQLiteHelper for a writable database to rebuild it, then closes it. A failed delete
     * and a SQLiteException while rebuilding both end in the same restore error toast.
     */
    protected void RestablecerBda() throws IOException {

        // Eliminamos la base de datos
        if (getActivity().deleteDatabase(AlbaranesSQLiteHelper.getFullDatabaseFilename())) {

            // se crea una instancia con el borrado correcto
            AlbaranesSQLiteHelper helper = new AlbaranesSQLiteHelper(getActivity());
            SQLiteDatabase db;

            try {
                // se reconstruye de nuevo
                db = helper.getWritableDatabase();
                // The connection is closed at once; it is opened only to make the helper rebuild
                // the database.
                db.close();
                Toast.makeText(getActivity(), R.string.t_restaura_ok, Toast.LENGTH_SHORT).show();
            } catch (SQLiteException e) {
                // si no se puede reconstruir, se avisa del error
                Toast.makeText(getActivity(), R.string.e_error_restaurar, Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getActivity(), R.string.e_error_restaurar, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves the CSV name for the type and hands it to ActImport as the PARAM_FILE extra; an
     * unknown type gives an empty name and returns without starting anything. No file is read in
     * this method.
     */
    protected void ImportaCSV(int pi_tipo_csv) throws IOException {
        String file = getFileName(pi_tipo_csv);
        if (file.isEmpty())
            return;

        // Lanzamos el Intent para su carga
        Intent intent = new Intent(getActivity(), ActImport.class);
        intent.putExtra(ActImport.PARAM_FILE, file);
        startActivity(intent);

    }

    /**
     * Exports all clients, or only active tasks, through the model's instanceIntent4SendCSV with
     * the type's file name, and toasts success only if that call returned true. An unknown type
     * leaves bExport false and so shows the error toast.
     */
    protected void ExportaCSV(int pi_tipo_csv) throws IOException {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media, so we cannot export
            mExternalStorageAvailable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageAvailable = false;
        }

        // The application context, not the fragment's activity, is used for the DAOs, the CSV
        // export and the toasts.
        Context context = getActivity().getApplicationContext();

        if (mExternalStorageAvailable == true) {

            // The backup folder is created before exporting, as in ExportarBda; the mkdirs result
            // is ignored.
            File fd = new File(AlbaranesSQLiteHelper.getFullEnlazaBDAFolder(context));
            fd.mkdirs();

            boolean bExport = false;

            switch (pi_tipo_csv) {
                case TIPO_CLIENTE: {
                    ClienteDAO dao = new ClienteDAO(context);
                    ArrayList<Obj_Cliente> aList = dao.listAllCliente();
                    bExport = Obj_Cliente.instanceIntent4SendCSV(context, aList, getFileName(pi_tipo_csv));
                }
                break;

                case TIPO_TAREA: {
                    TareaDAO dao = new TareaDAO(context);
                    ArrayList<Obj_Tarea> aList = dao.listAllActiveActuacion();
                    bExport = Obj_Tarea.instanceIntent4SendCSV(context, aList, getFileName(pi_tipo_csv));
                }
                break;

                default:
                    break;
            }

            if (bExport)
                Toast.makeText(context, R.string.t_expor_csv_ok, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, R.string.e_error_exporcsv, Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(context, R.string.e_error_exporcsv, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Devuelve el nombre del fichero CSV según el tipo seleccionado,
     * o una cadena vacía si el tipo no es válido
     */
    private String getFileName(int pi_tipo_csv) {
        // Example: getFileName(2) returns "tareas.csv", while getFileName(0) returns the empty
        // string, which ImportaCSV treats as a signal to do nothing.
        String fName = "";

        switch (pi_tipo_csv) {
            case TIPO_CLIENTE:
                fName = "clientes.csv";
            break;

            case TIPO_TAREA:
                fName = "tareas.csv";
            break;

            default:
            break;
        }

        return fName;
    }

}
