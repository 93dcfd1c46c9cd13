/*
 * Lists every albarán newest first in a flat list backed by AdapterAlbaranes. obtenAlbaranes loads
 * vAlbaran from AlbaranDAO, and mostrarAlbaranes wraps that list in a new adapter. onResume runs
 * both, so the list is rebuilt each time the fragment resumes. Tapping a row opens EdicionAlbaran
 * for that row's albarán and reloads through refreshAdapter when it returns, and the multi-choice
 * action mode lets the user confirm and delete all checked rows.
 */
package com.dorsatix.controlhoras;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.dorsatix.controlhoras.DAO.AlbaranDAO;
import com.dorsatix.controlhoras.controls.AdapterAlbaranes;
import com.dorsatix.controlhoras.model.Obj_Albaran;

import java.util.ArrayList;

public class ListadoAlbaranesPorFecha extends ListFragment {


    private static final String TAG = "ListadoAlbaranesPorFecha";
    /**
     * Request code that makes onActivityResult refresh the adapter when EdicionAlbaran returns.
     */
    private static final int UPDATE_ON_FINISH = 1;
    /**
     * Tab index stored under "tabalbaran" before an albarán is opened; this class only reads it.
     */
    public int nTab;
    private AlbaranDAO oAlbDAO;
    /**
     * Filled by obtenAlbaranes; the item click maps a row position to an albarán through this
     * list.
     */
    private ArrayList<Obj_Albaran> vAlbaran;
    private AdapterAlbaranes adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            // Without a container there is no view hierarchy to create.
            return null;
        }

        // otherwise we create the UI
        LayoutInflater inflater2 = (LayoutInflater) inflater.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view =  inflater.inflate(
                R.layout.listview_default, container, false);
        return view;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.list_select_registros, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.action_new_registro:{
                startActivity(new Intent(getActivity(), NuevoAlbaran.class));
                return true;
            }
            case android.R.id.home:{
                getActivity().onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Aquí devolvemos el menú al action bar
        setHasOptionsMenu(true);
        // This only loads vAlbaran; the adapter is first installed in onResume, which runs after
        // this method.
        obtenAlbaranes(getActivity());
        final ListView listview = getListView();
        registerForContextMenu(listview);
        // Multi-choice modal mode hands checked-state changes and the contextual action bar to
        // ModeCallback.
        listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listview.setMultiChoiceModeListener(new ModeCallback());
        // Aquí seleccionamos el registro a cambiar

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id)
            {
                // With no albaranes loaded there is nothing to open, so the click is ignored.
                if(!vAlbaran.isEmpty()) {
                    // Tints the tapped row grey before the editor opens.
                    v.setBackgroundColor(Color.rgb(189, 191, 198));
                    Intent i = new Intent(getActivity(), EdicionAlbaran.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("_id", vAlbaran.get(position).getId());
                    SharedPreferences datos = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = datos.edit();
                    editor.putInt("tabalbaran", nTab);
                    // commit writes synchronously, so the tab index is stored before
                    // EdicionAlbaran starts.
                    editor.commit();
                    i.putExtras(bundle);
                    // Starting for a result makes onActivityResult refresh the list when the
                    // editor closes.
                    startActivityForResult(i, UPDATE_ON_FINISH);
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode)
        {
            case UPDATE_ON_FINISH:
            {
                // resultCode is ignored, so any return from the editor refreshes the list.
                refreshAdapter();

                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onResume() {
       super.onResume();
        // Re-queries and installs a new adapter on every resume, so changes made in other screens
        // appear when the fragment returns.
        obtenAlbaranes(getActivity());
        mostrarAlbaranes();}



    /**
     * On any exception the error is logged and vAlbaran keeps its previous value, which is null
     * before the first successful load.
     */
    private void obtenAlbaranes(Context ctx) {
        try {

            oAlbDAO = new AlbaranDAO(getActivity());
            vAlbaran = oAlbDAO.listAllOrderByFechaDesc();

        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, e.toString());
        }
    }
    private void mostrarAlbaranes(){
        //Creando un Adapter para enviar a la lista los datos


        adapter = new AdapterAlbaranes(getActivity(), vAlbaran);
        // Mostrando el Adapter en la interfaz
        setListAdapter(adapter);
    }

    private ArrayList<Obj_Albaran> getArrayAlbaranes(){
        ArrayList<Obj_Albaran> array_list = oAlbDAO.listAllOrderByFechaDesc();
        return array_list;
    }

    /**
     * Returns true without doing anything while no data is loaded or no adapter is set, which is
     * the case before the first onResume. Otherwise it re-queries the DAO and returns whatever the
     * adapter's refreshContent returns.
     */
    public boolean refreshAdapter() {
        // Obtenemos todos los registros del usuario
        // Refrescaremos el contenido del mAdapter en caso de que se haya notificado de algun cambio
        if(vAlbaran==null){
            return  true;
        };

        if(adapter==null){
        return  true;
        };
        return adapter.refreshContent(getArrayAlbaranes());
    }

    /**
     * Sets whether the item is enabled and sets its icon alpha; the item must have an icon,
     * because getIcon is dereferenced directly.
     */
    private void habilitarMenuItem(MenuItem Item, boolean habilitar){
        if (habilitar) {
            Item.setEnabled(true);
            Item.getIcon().setAlpha(255);
        } else {
            Item.setEnabled(false);
            Item.getIcon().setAlpha(255);
        }
    }
    private class ModeCallback implements AbsListView.MultiChoiceModeListener {
        private Menu _menu;
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getActivity().getMenuInflater().inflate(R.menu.list_select_albaran, menu);
            mode.setTitle("Select Items");
            this._menu = menu;

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {


                case R.id.action_delete: {
                    deleteSelectionFromDB(mode, false);
                    break;
                }


            }
            return true;
        }


        /**
         * Deletes in two passes. With confirmado false it only shows a non-cancelable dialog whose
         * yes button calls back with true. The second pass deletes every checked row by the
         * adapter's item id for that position, then closes the mode and refreshes. mode is final
         * so the dialog callback can reach it.
         */
        private void deleteSelectionFromDB(final ActionMode mode, boolean confirmado) {
            // Caught item checked --comprueba si está seleccionado!!!
            if (!confirmado) {
                // Pop confirmation box before proceeding
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.conf_delete_title)
                        .setMessage(R.string.conf_delete_msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.Si, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSelectionFromDB(mode,true);
                            }
                        })
                        .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).create().show();
                return;
            }

            AlbaranDAO oAlbaDAO = new AlbaranDAO(getActivity());
            final ListView listview = ListadoAlbaranesPorFecha.this.getListView();
            SparseBooleanArray checked = listview.getCheckedItemPositions();
            // Each position is tested against the sparse checked array; for example, with 5 rows
            // and rows 1 and 3 checked, only those two rows are deleted.
            for (int n = 0; n < listview.getAdapter().getCount(); n++) {
                if(checked.get(n)) {
                    oAlbaDAO.deleteByID(listview.getItemIdAtPosition(n));
                }
            }
            // The mode closes and the list refreshes only after every deletion, so the positions
            // read in the loop stay valid.
            mode.finish();
            refreshAdapter();
        }
        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int i, long id, boolean checked) {
            // Caught item checked --comprueba si está seleccionado!!!
            final int checkedCount = ListadoAlbaranesPorFecha.this.getListView().getCheckedItemCount();

            switch (checkedCount) {
                case 0:
                    mode.setSubtitle(null);
                    break;
                case 1:
                    mode.setSubtitle("1 registro seleccionado");
                    break;
                default:
                    mode.setSubtitle("" + checkedCount + " registros seleccionados");
                    break;
            }
        }
        /**
         * Returns the albarán of the first checked row in position order, or null when no row is
         * checked.
         */
        private Obj_Albaran getSelectedItem() {
            final ListView listview = ListadoAlbaranesPorFecha.this.getListView();
            SparseBooleanArray checked = listview.getCheckedItemPositions();
            for (int n = 0; n < listview.getAdapter().getCount(); n++) {
                if(checked.get(n))
                    return ((Obj_Albaran)listview.getItemAtPosition(n));
            }
            return null;
        }

    }

}
