/*
 * Shows every albarán grouped under its client in an expandable list, with one group per client
 * that has at least one albarán and a group summary of count and total duration. loadData queries
 * ClienteDAO and AlbaranDAO and builds parallel lists of group and child maps, keyed by the string
 * constants, which AdapterAlbaranesPorCliente renders. The same method either creates the adapter
 * or refreshes it. Tapping a child opens EdicionAlbaran for its id and reloads the data when that
 * activity returns. The multi-choice action mode lets the user confirm and delete the checked
 * children, and the DAO fields must be created in onActivityCreated before loadData runs.
 */
package com.dorsatix.controlhoras;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsatix.controlhoras.DAO.AlbaranDAO;
import com.dorsatix.controlhoras.DAO.ClienteDAO;
import com.dorsatix.controlhoras.controls.ExpandableListFragment;
import com.dorsatix.controlhoras.model.Obj_Albaran;
import com.dorsatix.controlhoras.model.Obj_Cliente;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListadoAlbaranesPorCliente extends ExpandableListFragment {
    /**
     * Created by the first loadData call and reused afterwards; later loads swap its data through
     * refreshContent instead of replacing the adapter.
     */
    private PatchedExpandableListAdapter mAdapter;
    public String [] mStrings;
    /**
     * Keys of the per-row maps: NEW_ID, FECHA and DESCRIPCION fill child maps, while NAME and
     * TOTAL fill group maps.
     */
    private static final String NEW_ID = "ID";
    private static final String NAME = "NAME";
    private static final String TOTAL = "TOTAL";
    private static final String FECHA = "FECHA";
    private static final String DESCRIPCION = "DESCRIPCION";
    protected String numid;
    /**
     * Tab index written to preferences under "tabalbaran" before an albarán is opened for editing;
     * this class only reads it.
     */
    public int nTab;
    private static final String TAG = "ListadoAlbaranesPorCliente" ;
    /**
     * Request code that makes onActivityResult reload the list when EdicionAlbaran returns.
     */
    private static final int UPDATE_ON_FINISH = 1;
    public String [] fechaalbaran;

    AlbaranDAO oAlbaranDAO;
    ClienteDAO oClienteDAO;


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
                R.layout.expandable_listview, container, false);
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
            // Started without a request code, so returning from NuevoAlbaran does not trigger
            // onActivityResult here.
            case R.id.action_new_registro:{
                startActivity(new Intent(getActivity(), NuevoAlbaran.class));
                return true;
            }
            // The Up arrow behaves like the back button.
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
        // Both DAOs must exist before loadData runs, since it queries each of them.
        oAlbaranDAO =  new AlbaranDAO(this.getActivity());
        oClienteDAO =  new ClienteDAO(this.getActivity());
        ExpandableListView lv = getExpandableListView();

        // loadData leaves mAdapter non-null, so it must run before setListAdapter and the listener
        // setup below.
        loadData();

        setListAdapter(mAdapter);
        // Multi-choice modal mode routes checked-state changes and the contextual action bar to
        // ModeCallback.
        mAdapter.setChoiceMode(PatchedExpandableListAdapter.ChoiceMode.MULTIPLE_MODAL);
        mAdapter.setMultiChoiceModeListener(new ModeCallback());
        mAdapter.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                Long albaranid;
                // The id travels as a string in the child map and is parsed back to a long;
                // loadData always stores it with Long.toString, so the parse sees a numeric
                // string.
                String numid =  ((Map<String, String>)mAdapter.getChild(groupPosition,childPosition)).get(NEW_ID);
                albaranid = Long.parseLong(numid);

                Intent i = new Intent(getActivity(), EdicionAlbaran.class);
                Bundle bundle = new Bundle();
                bundle.putLong("_id", albaranid);
                i.putExtras(bundle);
                // commit writes synchronously, so the tab index is stored before EdicionAlbaran
                // starts.
                SharedPreferences datos = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = datos.edit();
                editor.putInt("tabalbaran", nTab);
                editor.commit();
                // Starting for a result makes onActivityResult reload the list when the editor
                // closes.
                startActivityForResult(i, UPDATE_ON_FINISH);
                return true;
            }
        });

    }


    /**
     * Builds the two-level data from the database. For each client it fetches that client's
     * albaranes and, only if there are any, appends one child list and one group map, so
     * groupData.get(i) and childData.get(i) always describe the same client. Clients without
     * albaranes get no group, so a group position is not a client position: clients A, B and C,
     * where B has none, give group 0 = A and group 1 = C.
     */
    private void loadData() {
        List<Map<String, String>> groupData = new ArrayList<Map<String,String>>();
        List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
        List<Map<String, String>> childDataItem = null;
        Map<String, String> curGroupMap = null;
        Map<String, String> curChildMap = null;
        int set;

        int ntiempoTotal;
        int nconteo;

        Obj_Cliente ocliente;
        ArrayList<Obj_Cliente> array_list = new ArrayList<Obj_Cliente>();
        array_list = oClienteDAO.listAllCliente();
        for (set = 0; set < array_list.size(); set++) {
            ocliente = array_list.get(set);
            ArrayList<Obj_Albaran> array_list_alb = new ArrayList<Obj_Albaran>();
            array_list_alb = oAlbaranDAO.listarAlbaranesPorCliente(ocliente.getId());
            if (array_list_alb.size() > 0){

                Iterator <Obj_Albaran> iterator = array_list_alb.iterator();
                nconteo=0;
                ntiempoTotal=0;

                childDataItem = new ArrayList<Map<String, String>>();

                while (iterator.hasNext()){
                        Obj_Albaran ocur = iterator.next();
                        // nconteo counts every albarán of the client, while ntiempoTotal adds only
                        // durations that pass tieneHorarioAcotado. For example, three albaranes
                        // where two pass with durations 30 and 45 give a count of 3 and a total of
                        // 75.
                        nconteo += 1;
/////// Creo nombre hijo
                        curChildMap = new HashMap<String, String>();
                        // The map is added before it is filled; the list holds the same reference,
                        // so the puts below still reach it.
                        childDataItem.add(curChildMap);

                        curChildMap.put( NEW_ID, Long.toString(ocur.getId()));
/////// Creo la fecha
                        curChildMap.put(FECHA,  ocur.getFechaWithFormat());
///////  Descripciones
                        curChildMap.put(DESCRIPCION,  getString(R.string.list_albaran__descripcion,
                                    ocur.getActuacion(),
                                    ocur.getDuracionText()));
                        if(ocur.tieneHorarioAcotado()) {
                            ntiempoTotal+=ocur.getDuracion().intValue();
                        }
                    }
                    // Added after the loop so the child list is complete; the matching group map
                    // is appended next, keeping both lists at the same index.
                    childData.add(childDataItem);
/////////// Creo nombre padre
                    curGroupMap = new HashMap<String, String>();
                    groupData.add(curGroupMap);
                    // The group row shows the client name, plus a summary formatted from the count
                    // and from the total passed through Obj_Albaran.duracionToText.
                    curGroupMap.put(NAME, ocliente.getNombre());
/////////// Creo totales
                    curGroupMap.put(TOTAL,  getString(
                                    R.string.list_albaran__reciente_total,
                                    nconteo,
                                    Obj_Albaran.duracionToText(ntiempoTotal)
                            )
                    );
            }
        }

        // The first call creates the adapter. Later calls keep the same adapter and hand it the
        // new lists, so the list view stays attached and redraws through notifyDataSetChanged.
        if(mAdapter==null){
            mAdapter=new AdapterAlbaranesPorCliente(getActivity(),groupData,childData);
        }else {
            ((AdapterAlbaranesPorCliente)mAdapter).refreshContent(groupData,childData);

         }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only UPDATE_ON_FINISH is handled here, and resultCode is ignored, so any return from the
        // editor reloads the list.
        switch(requestCode)
        {
            case UPDATE_ON_FINISH:
            {
                refreshAdapter();

                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Opens EdicionAlbaran on the given id with "vienedecopiar" set to 1 and stores tab 1 under
     * "tabalbaran", then finishes the hosting activity.
     */
    private void copiarAlbaran(int id) {
        Bundle bundle = new Bundle();
        bundle.putLong("_id", id);
        bundle.putInt("vienedecopiar",1);
        Intent intent = new Intent(getActivity(), EdicionAlbaran.class);
        intent.putExtras(bundle);
        SharedPreferences datos = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = datos.edit();
        editor.putInt("tabalbaran", 1);
        editor.commit();
        startActivity(intent);
        getActivity().finish();
    }
    /**
     * Asks for confirmation in a non-cancelable dialog. On yes it deletes by id, shows a toast,
     * starts TabsAlbaran and finishes the current activity rather than reloading in place; on no
     * nothing changes.
     */
    private void eliminarAlbaran(int idalb) {
        // Copied into a final local so the anonymous listener can read it.
        final int idalbarán =  idalb;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(R.string.pre_albaran_eli)
                .setCancelable(false)
                .setPositiveButton(R.string.si,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                oAlbaranDAO.deleteByID(idalbarán);
                                Toast.makeText(getActivity().getApplicationContext(), R.string.t_albaran_elim, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getActivity(), TabsAlbaran.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    // Adapter for the expandable list; it extends PatchedExpandableListAdapter
    private class AdapterAlbaranesPorCliente extends PatchedExpandableListAdapter{
        private Context context;
        /**
         * Index i of childData holds the children of group i; refreshContent replaces both lists
         * together.
         */
        private List<List<Map<String, String>>> childData = null;
        private List<Map<String, String>> groupData = null;

        public AdapterAlbaranesPorCliente(Context context,List<Map<String, String>> groupData,List<List<Map<String, String>>> childData){

            super(context);
            this.context = context;
            this.groupData=groupData;
            this.childData=childData;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            // Returns the child's map, which callers cast back to Map<String, String>.
            return childData.get(groupPosition).get(childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            return childData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {

            return groupData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {

            return groupData.size();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            // Derived from the two positions; for example, group 2, child 5 gives 2 * 1000 + 5 =
            // 2005.
            return groupPosition * 1000 + childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        @Override
        public View getChildView(LayoutInflater inflater, int groupPosition, int childPosition, boolean  isLastChild, View convertView, ViewGroup parent) {
            final Map<String, String> child = (Map<String, String>) getChild(groupPosition,childPosition);
            RowHolder mHolder ;
            // A recycled row keeps its RowHolder in the view tag, so findViewById runs only once
            // per inflated row.
            if (convertView == null) {

                LayoutInflater inflater2 = ((Activity)context).getLayoutInflater();
               // Inflated with a null parent, so the row is not attached here; the list attaches
               // it.
               convertView= inflater2.inflate(R.layout.listado_albaran_hijo, null);
                mHolder = new RowHolder(convertView);
                convertView.setTag(mHolder);
            }else{
                mHolder = (RowHolder)convertView.getTag();
            }
            mHolder.text1.setText(child.get(ListadoAlbaranesPorCliente.FECHA));
            mHolder.text2.setText(child.get(ListadoAlbaranesPorCliente.DESCRIPCION));

            return convertView;
        }
        @Override
        public View getGroupView(LayoutInflater inflater, int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final Map<String, String> group = (Map<String, String>) getGroup(groupPosition);

            RowHolder mHolder ;
            if (convertView == null) {
                inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listado_abaran, null);
                mHolder = new RowHolder(convertView);
                convertView.setTag(mHolder);
            }else{
                mHolder = (RowHolder)convertView.getTag();
            }
            mHolder.text1.setText(group.get(ListadoAlbaranesPorCliente.NAME));
            // Setting bold on every bind keeps the typeface applied whether the row was just
            // inflated or recycled.
            mHolder.text1.setTypeface(null, Typeface.BOLD);
            mHolder.text2.setText(group.get(ListadoAlbaranesPorCliente.TOTAL));
            return convertView;
        }
        /**
         * Replaces both lists and notifies observers so the list redraws; it always returns true.
         */
        public boolean refreshContent(List<Map<String, String>> groupData,
                                      List<List<Map<String, String>>> childData) {
            this.groupData = groupData;
            this.childData = childData;
            notifyDataSetChanged();
            return true;
        }
        class RowHolder{
            TextView text1;
            TextView text2;
            /**
             * Both row layouts must contain views with android.R.id.text1 and text2; otherwise
             * these fields are null and the setText calls in the row methods throw.
             */
            public RowHolder(View row){
                text1 = (TextView) row.findViewById(android.R.id.text1);
                text2 = (TextView) row.findViewById(android.R.id.text2);
            }

        }


    }


    private class ModeCallback implements PatchedExpandableListAdapter.ChoiceModeListener {
        private Menu _menu;

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete: {
                    deleteSelectionFromDB(mode,false);
                    break;
                }

            }
            return true;
        }


        /**
         * Deletes in two passes. Called with confirmado false, it only shows a non-cancelable
         * dialog whose yes button calls back with true. The second pass maps each checked packed
         * position to its group and child, reads the albarán id from that child's map and deletes
         * it, then ends the action mode and reloads. mode is final so the dialog callback can
         * reach it.
         */
        private void deleteSelectionFromDB(final ActionMode mode, boolean confirmado) {
            // Caught item checked --comprueba si está seleccionado!!!
            final AlbaranDAO oAlbaDAO;
            Long albaranid;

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

            oAlbaDAO =  new AlbaranDAO(getActivity());
            PatchedExpandableListAdapter adapter = (PatchedExpandableListAdapter) getExpandableListView().getExpandableListAdapter();
            Long []ln = adapter.getCheckedChildPositions();
            for(int i=0; i < ln.length; i++) {
                // Each checked entry is a packed ExpandableListView position, split here into
                // group and child indexes.
                int gr = ExpandableListView.getPackedPositionGroup(ln[i]);
                int ch = ExpandableListView.getPackedPositionChild(ln[i]);
                String numid =  ((Map<String, String>)mAdapter.getChild(gr, ch)).get(NEW_ID);
                albaranid = Long.parseLong(numid);
                oAlbaDAO.deleteByID(albaranid);

            }
            // Every deletion finishes before the mode closes and the lists are rebuilt; reloading
            // inside the loop would shift the positions still to be read.
            mode.finish();
            refreshAdapter();
        }
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate the menu for the CAB_primario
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
            // Here you can perform updates to the CAB due to
            // an invalidate() request
            return true;
        }


        @Override
        public void onGroupCheckedStateChanged(ActionMode mode, int groupPosition, long id, boolean checked) {

        }

        @Override
        public void onChildCheckedStateChanged(ActionMode mode, int groupPosition,long groupId, int childPosition, long childId, boolean checked) {
            // Caught child item checked --comprueba si está seleccionado?

            PatchedExpandableListAdapter adapter = (PatchedExpandableListAdapter) getExpandableListView().getExpandableListAdapter();
            // The count comes from the adapter, so it covers checked children across all groups.
            // For example, 3 gives "3 registros seleccionados", and 0 clears the subtitle.
            final int checkedCount = adapter.getCheckedChildCount();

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
    }
    /**
     * Sets whether the item is enabled and sets its icon alpha; the item must have an icon,
     * because getIcon is dereferenced directly.
     */
    private void habilitarMenuItem(MenuItem Item, boolean habilitar) {
        // Aquí trato el submenú!!!
        if (habilitar) {
            Item.setEnabled(true);
            Item.getIcon().setAlpha(255);
        } else {
            Item.setEnabled(false);
            Item.getIcon().setAlpha(255);
        }
    }


    /**
     * Rebuilds the lists through loadData, which reuses the existing adapter; it always returns
     * true.
     */
    public boolean refreshAdapter() {
        // Obtenemos todos los registros del usuario
        // Refrescaremos el contenido del mAdapter en caso de que se haya notificado de algun cambio
        loadData();
        return true;
    }
}
