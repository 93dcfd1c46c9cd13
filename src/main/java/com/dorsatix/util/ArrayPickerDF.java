package com.dorsatix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dorsatix.controlhoras.DAO.ClienteDAO;
import com.dorsatix.controlhoras.DAO.TareaDAO;
import com.dorsatix.controlhoras.R;

/**
 * Dialog that lists clients or tasks with a text filter. The chosen record is sent to
 * OnDialogDoneListener and the dialog closes.
 */
public class ArrayPickerDF extends DialogFragment {

    private static final String TAG             = "ArrayPickerDF";

    private static final String ARG_initValue       = "initValue";
    private static final String ARG_ObjPeticion     = "objPeticion";
    private static final String ARG_showNewButton   = "showNewButton";

    public static final String PET_CLIENTE      = "CLIENTE";
    public static final String PET_TAREA        = "TAREA";

    private ArrayPickerAdapter agentAdapter;                // El adaptador para los datos que se van a mostrar en la ListView
    private long     currentValue;                          // Valor actual almacenado en nuestro objeto
    private String   currentPeticion;                       // Identificativo de que lista estamos recirfiendo la petición
    private Boolean  showNewButton;                         // Mostramos el boton para añadir nuevos elementos al listado.
    private ListView listSeleccion;                         // Referencia a la ListView que se muestra en pantalla.

    // Necesarios para comunicarnos con la Activity Madre
    private OnDialogDoneListener  mListenerDone;
    private OnDialogDoNewListener mListenerDoNew;

    // ------------------------------ Interface necesario para comunicar con la Activity Madre
    public interface OnDialogDoneListener {
        /**
         * value is the record id and name is its display name.
         */
        void onDone(long value, String name);
    }

    public interface OnDialogDoNewListener {
        /**
         * The returned value is not read by this dialog.
         */
        boolean onDoNew();
    }

    public void setOnDoneListener(OnDialogDoneListener onDialogDoneListener) {
        mListenerDone = onDialogDoneListener;
    }

    public void setOnDoNewListener(OnDialogDoNewListener onDialogDoNewListener) {
        mListenerDoNew = onDialogDoNewListener;
    }

    /**
     * initValue is widened to long in the bundle. objPeticion should be PET_CLIENTE or PET_TAREA;
     * any other value leaves no adapter built.
     */
    public static ArrayPickerDF newInstance(int  initValue,
                                            String objPeticion,
                                            boolean showNewButton) {
        Bundle args = new Bundle();
        args.putLong(ARG_initValue, initValue);
        args.putString(ARG_ObjPeticion, objPeticion);
        args.putBoolean(ARG_showNewButton, showNewButton);

        ArrayPickerDF df = new ArrayPickerDF();
        df.setArguments(args);
        return df;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            currentValue    = getArguments().getLong(ARG_initValue);
            currentPeticion = getArguments().getString(ARG_ObjPeticion);
            showNewButton   = getArguments().getBoolean(ARG_showNewButton);
        }

        // After recreation, the saved state overrides the arguments.
        if (savedInstanceState != null) {
            currentValue    = savedInstanceState.getLong(ARG_initValue);
            currentPeticion = savedInstanceState.getString(ARG_ObjPeticion);
            showNewButton   = savedInstanceState.getBoolean(ARG_showNewButton);
        }

        // The adapter is built here, before onCreateDialog attaches it to the list. The database
        // is read on every creation. getActivity() is already set because onAttach runs first.
        inicializarDatosListado(currentPeticion);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        View dialog_layout;
        Button btnNew;
        EditText edFiltro;

        // --------- Creamos el AlertDialog
        builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.selec_elemento)
                // Cancel
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // --------- Definimos el Inflater para acceder a sus componentes internos
        dialog_layout         = getActivity().getLayoutInflater().inflate(R.layout.dlg_array_picker, null);
        btnNew                = (Button) dialog_layout.findViewById(R.id.btoNew);
        edFiltro              = (EditText) dialog_layout.findViewById(R.id.editFiltro);
        listSeleccion         = (ListView)dialog_layout.findViewById(R.id.listSeleccion);

        // Rellenando el listado de datos
        listSeleccion.setAdapter(agentAdapter);

        // Inicializar el botón de nuevo
        if (!showNewButton) {
            btnNew.setVisibility(View.GONE);
        }

        btnNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDoNew();
            }
        });

        // --------- Al cambiar el texto en el TextView aplicar filtros
        edFiltro.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s)  {}
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is asynchronous, so the list changes only when publishResults runs.
                agentAdapter.getFilter().filter(s.toString());
            }
        });

        // --------- Al recibir un click en la ListView
        listSeleccion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                AgentObject record;
                // Obtenemos los datos para onDone
                record = (AgentObject) agentAdapter.getItem(position);
                onDone(record.getId(), record.getName());
            }
        });

        // --------- Añadimos el layout a la ventana
        builder.setView(dialog_layout);

        return builder.create();
    }

    /*
     * onAttach is called before onCreateView, it is good place to make sure the activity implements the interfaces.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            if (mListenerDone == null) { mListenerDone = (OnDialogDoneListener) activity; }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDialogDoneListener or asociate a previous one");
        }

        try {
            if (mListenerDoNew == null) { mListenerDoNew = (OnDialogDoNewListener) activity; }
        } catch (ClassCastException e) {
            Log.w(TAG,activity.toString() + " doesn't implement OnDialogDoNewListener [No new button available]" );
        }
    }

    /**
     * When Fragment is detached then we remove the listener to activity as fragment does not exist anymore.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListenerDone = null;
        mListenerDoNew = null;
    }

    /**
     * To save current data inside fragment to the bundle object.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLong(ARG_initValue, currentValue);
        savedInstanceState.putString(ARG_ObjPeticion, currentPeticion);
        savedInstanceState.putBoolean(ARG_showNewButton, showNewButton);
    }

    // ----------------- Métodos Específicos de esta clase
    private void onDone(long value, String name) {
        currentValue = value;
        if (mListenerDone != null) {
            mListenerDone.onDone(currentValue, name);
        }
        dismiss();
    }

    private void onDoNew() {
        if (mListenerDoNew != null) {
            mListenerDoNew.onDoNew();
        }
        dismiss();
    }

    // ----------------- Inicializar el listado según los datos
    protected void inicializarDatosListado(String peticion) {

        if (currentPeticion.equals(PET_CLIENTE)) {
            // Lectura en BBDD Nativa los clientes activos.
            ClienteDAO objClienteDao = new ClienteDAO(getActivity());

            // toArray() requires every client returned by the DAO to implement RepresentedObject,
            // or it throws ArrayStoreException.
            AgentObject[] agentList = AgentObject.translateArray(objClienteDao.listAllCliente().toArray(new AgentObject.RepresentedObject[0]));
            agentAdapter = new ArrayPickerAdapter(getActivity(), android.R.layout.simple_list_item_1, agentList);
        }

        if (currentPeticion.equals(PET_TAREA)) {
            // Lectura en BBDD Nativa las tareas actuaciones en la BBDD
            TareaDAO objTareaDao = new TareaDAO(getActivity());

            AgentObject[] agentList = AgentObject.translateArray(objTareaDao.listAllActiveActuacion().toArray(new AgentObject.RepresentedObject[0]));
            agentAdapter = new ArrayPickerAdapter(getActivity(), android.R.layout.simple_list_item_1, agentList);

        }

    }
}
