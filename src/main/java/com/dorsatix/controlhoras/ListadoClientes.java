/*
 * Shows the stored clients in a list that a search box can narrow, and opens a client for editing
 * when its row is tapped. Each time the screen resumes, the clients are read again from ClienteDAO
 * and a new AdapterCliente is built over that list, so changes made on other screens show up.
 * Whatever text is still in the search box is then passed to the new adapter's filter. Typing in
 * the box also feeds the filter. The menu's new item opens the creation screen.
 */
package com.dorsatix.controlhoras;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsatix.controlhoras.DAO.ClienteDAO;
import com.dorsatix.controlhoras.controls.AdapterCliente;
import com.dorsatix.controlhoras.model.Obj_Cliente;

import java.util.ArrayList;

public class ListadoClientes extends ListActivity
  {

  private static final String TAG = "ListadoClientes";
  ArrayList<Obj_Cliente> vClientes;
  /**
   * Always true here, and it selects every search feature together. With true, the filtered
   * layout, the SearchView listener and the action menu are used. With false, the plain layout and
   * an empty menu are used, and no query handling is set up.
   */
  private boolean onTestFiltro=true;
  /**
   * Stays null until the first onResume builds it, which is why both filter calls check it first.
   */
  private AdapterCliente adapter = null;
  
  @Override
  public void onCreate(Bundle icicle)
    {
    super.onCreate(icicle);
    
    if (onTestFiltro)
       setContentView(R.layout.listview_filtered);
    else    
       setContentView(R.layout.listview_default);
    
    getActionBar().setDisplayHomeAsUpEnabled(true);

    Log.w(TAG, "onCreate");
    
    if (onTestFiltro)
       {
       ((SearchView)findViewById(R.id.searchView1)).setOnQueryTextListener(new SearchView.OnQueryTextListener() 
       {
         @Override
         public boolean onQueryTextSubmit(String query)
            {
            Log.w(TAG, "onQueryTextSubmit");
            return false;  //false: the SearchView keeps its default handling.
            }

         @Override
         public boolean onQueryTextChange(String newText)
           {
           Log.w(TAG, "onQueryTextChange");
           // Filters on every keystroke, so clearing the box passes an empty string and the
           // adapter's filter decides what that shows.
           if (adapter!=null) adapter.getFilter().filter(newText);
           return false;  //false: the SearchView keeps its default handling.
           }
         });
       }
    }

  @Override
  protected void onResume()
    {
    super.onResume();
    
    Log.w(TAG, "onResume: begin");
    obtenClientes(this);
    mostrarClientes();
    
    // The adapter is rebuilt on each resume, so a query left in the box must be applied again to
    // the new adapter. An empty query is skipped.
    if (onTestFiltro && adapter!=null)
       {
       String filter = ((SearchView)findViewById(R.id.searchView1)).getQuery().toString();
       if (filter.length()>0) 
          adapter.getFilter().filter(filter);
       }
    }

  @Override
  protected void onListItemClick(ListView l, View view, int position, long id)
    {
    Log.w(TAG, "onListItemClick");

    if (!vClientes.isEmpty())
      {
      super.onListItemClick(l, view, position, id);

      // Marks the tapped row grey before the edit screen opens.
      view.setBackgroundColor(Color.rgb(189, 191, 198));

      Intent showContent = new Intent(this, EdicionClientes.class);
      Bundle extras = new Bundle();
      // NOMBRE carries the row's toString text, and _id carries the client id that the edit screen
      // receives.
      extras.putString("NOMBRE", l.getItemAtPosition(position).toString());
      // vClientes is the adapter's own list, which the filter narrows in place, so the click
      // position indexes the rows shown, filtered or not.
      extras.putLong("_id", vClientes.get(position).getId());
      showContent.putExtras(extras);
      startActivity(showContent);
      }
    }

  private void obtenClientes(Context context)
    {
    Log.w(TAG, "obtenClientes");
    try
      {
      ClienteDAO clienteDAO=new ClienteDAO(context);
      // If this throws, vClientes keeps its previous value and a toast reports that there are no
      // clients.
      vClientes=clienteDAO.listAllCliente();
      }
    catch (Exception e)
      {
      e.printStackTrace();
      Log.v("log_tag", e.toString());
      Toast.makeText(getApplicationContext(), R.string.noclientes, Toast.LENGTH_SHORT).show();
      }
    }

  private void mostrarClientes()
    {
    Log.w(TAG, "layout [mostrarClientes] : layout.estilo_listado_clientes");
    adapter = new AdapterCliente(this, R.layout.estilo_listado, vClientes);
    
    //Extra: There is a way to display some text when the list is empty). 
    //TextView - empty  => Lo relleno en el ADAPTER
    TextView tv=(TextView) getListView().getEmptyView();
    // The adapter fills in the text of the list's empty view, which shows when there are no rows.
    adapter.applyEmptyText(tv);
    
    //List
    setListAdapter(adapter);
    }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
    {
    if (onTestFiltro)
       {
       // Inflate the menu; this adds items to the action bar if it is present.
       getMenuInflater().inflate(R.menu.menu_list_cliente, menu);
       }
    // Returns true even when no menu was inflated.
    return true;
    }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
    {
    int id=item.getItemId();
    
    switch (id)
    	{
      case android.R.id.home:
        // The action bar's up arrow behaves like the back button.
        onBackPressed();
        return true;
      case R.id.action_new:
        Intent intent = new Intent(this, ClienteNuevo.class);
        startActivity(intent);          
        return true;
      default:
        return super.onOptionsItemSelected(item);
    	}    
    }
  }
