/*
 * Main menu screen: its buttons open settings, clients, tasks, the delivery-note history, a new
 * note, the most recent note, the report and the statistics. Both the report and statistics
 * buttons open the same DateFilterDF date-range dialog, each under its own fragment tag. onDone
 * reads that tag to send the chosen range either to the statistics screen or to report handling.
 * Report handling either builds a spreadsheet in an AsyncTask and opens an email carrying it, or,
 * when no unlock flag in the preferences is 1, offers to mail a bundled sample sheet. On creation
 * the screen starts ad initialization on its own thread, requests any missing storage or media
 * permissions, and creates the billing helper and ad view, which onDestroy releases.
 */
package com.dorsatix.controlhoras;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorsatix.controlhoras.DAO.AlbaranDAO;
import com.dorsatix.controlhoras.DAO.EmpresaDAO;
import com.dorsatix.controlhoras.controls.DateFilterDF;
import com.dorsatix.controlhoras.model.Obj_Albaran;
import com.dorsatix.controlhoras.model.Obj_Configuracion;
import com.dorsatix.controlhoras.reports.WeeklyReportGeneratorBasic;
import com.dorsatix.controlhoras.stadistics.StdHorasPorCliente;
import com.dorsatix.util.BillingInfo;
import com.dorsatix.util.IntentAction;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends Activity implements DateFilterDF.OnDialogDoneListener
	{
	private static final String TAG = "MainActivity";
	
	/**
	 * These tags tell onDone which button opened the date dialog. Any new caller of the dialog
	 * needs its own tag and branch, or onDone throws.
	 */
	private static final String TAG_ID_FILTRO_INFORME = "TAG_ID_FILTRO_INFORME";
	private static final String TAG_ID_FILTRO_ESTADISTICAS = "TAG_ID_FILTRO_ESTADISTICAS";
  /**
   * Only MY_PERMISSIONS_REQUEST_WRITE is passed to checkPermisionApp and acted on in
   * onRequestPermissionsResult.
   */
  private static final int MY_PERMISSIONS_REQUEST_READ = 1001;
  private static final int MY_PERMISSIONS_REQUEST_WRITE = 1002;
  private static final int MY_PERMISSIONS_REQUEST_CAMARA = 1003;
  private static final int MY_PERMISSIONS_ACCESS_MEDIA_LOCATION = 1004;

	private BillingInfo billing;
	private Obj_Configuracion oConf=null;
  private AdView adView;
	/**
	 * Set when report generation starts; onPostExecute dismisses it and sets it back to null.
	 */
	private ProgressDialog progressDialog;
	

	/**
	 * Initial onCreate.  This is called when the Activity is created
	 *
	 * @param savedInstanceState Bundle that consists of saved instance state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);

    //Init d' MOBILE_ADS en un hilo aparte
    new Thread(() -> MobileAds.initialize(this, new OnInitializationCompleteListener() { 
        @Override public void onInitializationComplete(InitializationStatus initializationStatus) { }
      })).start();
    
    // Any extras received are only logged.
    if (getIntent().getExtras()!=null)
      {
      Log.e(TAG,"DATOS RECIBIDOS (INTENT)"); 
      Log.e(TAG,"Usuario: "+getIntent().getExtras().getString("usuario"));
      Log.e(TAG,"Estado: "+getIntent().getExtras().getString("estado"));
      }
 
    //Verifico al arrancar que se asigne los permisos en caso de NO estar todos concedidos.
    checkPermisionApp(MY_PERMISSIONS_REQUEST_WRITE);  //Si tolero permitir que el usuario los conceda posteriormente.

    Button botonEmpresa=(Button)findViewById(R.id.btoEmpresa);
    botonEmpresa.setOnClickListener(new OnClickListener()
      {
      @Override
      public void onClick(View v)
        {
        Intent showContent = new Intent(MainActivity.this, ActivitySettings.class);
        startActivity(showContent);
        }
      });

    Button botonClientes=(Button)findViewById(R.id.btoClientes);
    botonClientes.setOnClickListener(new OnClickListener()
      {
	    @Override
	    public void onClick(View v)
	      {
		    Intent showContent = new Intent(MainActivity.this, ListadoClientes.class);

        // Creo objeto bundle, para que el intent me muestre la pestaña que toca
        Bundle extras = new Bundle();
        // The "tab" extra is 0 for the client list, and the tasks button passes the same value.
        extras.putInt("tab", 0);
        showContent.putExtras(extras);

        startActivity(showContent);
        }
      });

    Button botonTareas=(Button)findViewById(R.id.btoActuaciones);
    botonTareas.setOnClickListener(new OnClickListener()
                                   {
                                   @Override
                                   public void onClick(View v)
                                     {
                                     Intent showContent = new Intent(MainActivity.this, TareaListado.class);

                                     // Creo objeto bundle, para que el intent me muestre la pestaña que toca
                                     Bundle extras = new Bundle();
                                     extras.putInt("tab", 0);
                                     showContent.putExtras(extras);

                                     startActivity(showContent);
                                     }
                                   });

    Button botonHistorialAlbaranes=(Button)findViewById(R.id.btoAlbaran);
    botonHistorialAlbaranes.setOnClickListener(new OnClickListener()
                                 {
                                 @Override
                                 public void onClick(View v)
                                   {
                                   Intent showContent = new Intent(MainActivity.this, TabsAlbaran.class);
                                   startActivity(showContent);
                                   }
                                 });

    Button botonNuevoAlbaran=(Button)findViewById(R.id.btoNewAlbaran);
    botonNuevoAlbaran.setOnClickListener(new OnClickListener()
                                   {
                                   @Override
                                   public void onClick(View v)
                                     {
                                     Intent show = new Intent(MainActivity.this, NuevoAlbaran.class);
                                     show.putExtra("b", 2);
                                     startActivity(show);
                                     }
                                   });
    Button botonUltimoAlbaran=(Button)findViewById(R.id.btoUltimo);
    botonUltimoAlbaran.setOnClickListener(new OnClickListener()
                                   {
                                   @Override
                                   public void onClick(View v)
	                                   {
	                                   AlbaranDAO oAlbaranDAO=new AlbaranDAO(MainActivity.this);
	                                   // Returns null when there is no note, and then the tap does
	                                   // nothing.
	                                   Obj_Albaran ultimo = oAlbaranDAO.getMasReciente();
	                                   if (ultimo!=null)
	                                     {
	                                     Intent show = new Intent(MainActivity.this, EdicionAlbaran.class);
	                                     
	                                     // Creo objeto bundle, para que el intent me muestre la pestaña que toca
	                                     Bundle extras = new Bundle();
	                                     extras.putLong("_id", ultimo.getId());
	                                     
	                                     show.putExtras(extras);
	                                     
	                                     startActivity(show);
	                                     // finish() removes this screen, so the main menu is not
	                                     // kept beneath the edit screen.
	                                     finish();
	                                     }
                                   }
                                   });

    Button botonInformes=(Button)findViewById(R.id.btoInforme);
    botonInformes.setOnClickListener(new OnClickListener()
      {
      @Override
      public void onClick(View v)
        {
        // Same dialog class as the statistics button; only the tag differs, and onDone branches on
        // it.
        DateFilterDF dDialogo = DateFilterDF.newInstance();
        dDialogo.show(getFragmentManager(), TAG_ID_FILTRO_INFORME);
        }
      });

    Button botonEstadisticas=(Button)findViewById(R.id.btoEstadisticas);
    botonEstadisticas.setOnClickListener(new OnClickListener()
      {
      @Override
      public void onClick(View v)
        {
              DateFilterDF dDialogo = DateFilterDF.newInstance();
              dDialogo.show(getFragmentManager(), TAG_ID_FILTRO_ESTADISTICAS);
        }
      });

    // Create the Google Mobile Ads adView
    billing=new BillingInfo(getPackageName(), this);
    // The returned view is kept only so onDestroy can release it; onDestroy checks it for null
    // before doing so.
    adView=BillingInfo.AdShowOnActivity(this);
	  }

	@Override
  protected void onDestroy()
    {
    // Releases the ad view and the billing helper before the framework tears the activity down.
    if (adView!=null) adView.destroy();
    if (billing!=null) billing.destroy();
    super.onDestroy();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	  {
    // Inflate the menu; this adds items to the action bar if it is present.
	  getMenuInflater().inflate(R.menu.menu_opciones, menu);
	  return true;
  	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		switch (item.getItemId())
			{
			case R.id.action_ajustes:
						startActivity(new Intent(this, ActivitySettings.class));
						// Handled items break out to the shared return true; unknown items go to
						// the superclass.
						break;

			case R.id.action_extras:
              startActivity(new Intent(this, FrmBilling.class));
              break;

			default:
						return super.onOptionsItemSelected(item);
	    	}
		return true;
		}

	@Override
	public void onDone(DialogFragment dg, Calendar cal_Ini, Calendar cal_Fin)
		{
        // getTag returns the tag passed to show(), which tells the report caller from the
        // statistics caller.
        if (dg.getTag().equals(TAG_ID_FILTRO_INFORME))
	        {
            //Obtiene los parametros de SharedPreferences almanenados para configuracion del usuario.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // Each flag is read as an int that defaults to 0, and any one equal to 1 allows a real
            // report. For example, premium 0, informe 0, subscr 0 and enlaza 1 still starts
            // generation.
            int premium = sp.getInt("PREMIUM_SP", 0);
            int informe = sp.getInt("HAS_REPORT_SP", 0);
            int subscr  = sp.getInt("SUBSCRIBED_SP", 0);
            int enlaza  = sp.getInt("Enlaza", 0);

            if (premium==1 || informe==1 || subscr==1 || enlaza==1)
              {
              // The progress dialog is indeterminate and cancelable, and it stays up until
              // onPostExecute dismisses it.
              progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.espere), getString(R.string.t_report_on_progress), true, true);
              // cal_Ini and cal_Fin arrive in doInBackground as params[0] and params[1], in that
              // order.
              new AsyncGenerarInforme().execute(cal_Ini, cal_Fin);
              }
            else
              {
              new AlertDialog.Builder(this)
                .setTitle(R.string.bill_report_title)
                .setMessage(R.string.bill_report_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              	  public void onClick(DialogInterface dialog, int whichButton)
                    {
                    // The sample sheet is written into the app's working folder under a fixed
                    // name, and FileOutputStream replaces any earlier copy.
                    String destinationPath = AlbaranesSQLiteHelper.getFullWorkingFolder(MainActivity.this) + File.separator + "DefaultReport.xls";

                    // If the copy throws IOException, it is only logged and no email is started.
                    try
                      {
                      // Open the asset file and copy it into the destination file
                      InputStream inputStream = getAssets().open("DefaultReport.xls");
                      OutputStream outputStream = new FileOutputStream(destinationPath);

                      byte[] buffer = new byte[1024];
                      int bytesRead;
                      // Copies in blocks of up to 1024 bytes until read returns -1 at end of
                      // stream. A 2500-byte asset is written as 1024, 1024 and 452.
                      while ((bytesRead = inputStream.read(buffer))!=-1)
                        {
                        outputStream.write(buffer, 0, bytesRead);
                        }

                      // Close the streams
                      inputStream.close();
                      // The output is flushed and closed before the file is handed to the email
                      // intent.
                      outputStream.flush();
                      outputStream.close();
                      
                      // The recipient is the email stored on the company record.
                      String mail=EmpresaDAO.getEmpresa(getApplicationContext()).getEmail();
                      Intent emailIntent = IntentAction.sendIntentWithAttached(getApplicationContext(), 
                          getString(R.string.Informe_Semanal), 
                          getString(R.string.Informe_Semanal), 
                          Uri.fromFile(new File(destinationPath)),
                          "application/vnd.ms-excel", 
                          mail);

                      startActivity(emailIntent);
                      } 
	                	catch (IOException e)
	                	  {
                      // Handle any errors
                      Log.e(TAG, "Failed to copy asset file: DefaultReport.xls", e);
	                    }

	    	          }
                  })
                .setNeutralButton(R.string.comprobar, new DialogInterface.OnClickListener() {
            	  public void onClick(DialogInterface dialog, int whichButton)
                  {
                  // Opens the billing screen, where the user can check or buy the report feature.
                  Intent show = new Intent(MainActivity.this, FrmBilling.class);
	  	              startActivity(show);
	    	          }
                  })
                .setNegativeButton(R.string.cerrar, new DialogInterface.OnClickListener() {
            	  public void onClick(DialogInterface dialog, int whichButton)
                  {
                  dialog.cancel();
                  }
                })
                .create().show();
              }
	        }
        else if (dg.getTag().equals(TAG_ID_FILTRO_ESTADISTICAS)) {
            Bundle bundle = new Bundle();
            // The range is passed as epoch milliseconds under cIni and cFin, which the statistics
            // screen reads back.
            bundle.putLong("cIni", cal_Ini.getTimeInMillis());
            bundle.putLong("cFin", cal_Fin.getTimeInMillis());
            Intent intent = new Intent(this, StdHorasPorCliente.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else
            throw new RuntimeException(dg.getTag()+" dialogFragment operation not defined");
    }

	// Método callback con el resultado de la petición de permisos
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
		{
		// Only the write request code is handled. Its case has no break, so it falls into default,
		// which only breaks.
		switch (requestCode)
      {
      case MY_PERMISSIONS_REQUEST_WRITE:
        for (int index=0; index < permissions.length; index++)
          {
          String permission=permissions[index];
          // Each permission is checked on its own, so one denial acts even if others were granted.
          if (grantResults[index]!=PackageManager.PERMISSION_GRANTED)
            {
            // On API 23 and later, a false rationale after a denial means the user asked not to be
            // prompted again. The user is then sent to this app's system settings page to grant
            // the permission there.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && !ActivityCompat.shouldShowRequestPermissionRationale(this,permission))
              {
              Log.e("Perm",permission + ": El usuario la ha liado (no preguntar de nuevo)");
              Toast.makeText(this, "Go to Settings and Grant the permission to use this feature.", Toast.LENGTH_SHORT).show();

              Intent i = new Intent();
              i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
              i.addCategory(Intent.CATEGORY_DEFAULT);
              i.setData(Uri.parse("package:" + getPackageName()));
              // These flags open the settings page as a separate task that is left out of the
              // recent-apps list.
              i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
              i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
              startActivity(i);
              }
            else
              {
              Log.e("Perm","Denied & Close APP: "+permission);
              // A denial that may still be asked again ends the app's process outright.
              android.os.Process.killProcess(android.os.Process.myPid());
              }
            }
          else
            {
            Log.e("Perm","Granted: "+permission);
            }
          }
      default:
        break;
      }
		}
	
  // Método que solicitar permisos en ejecución. Solo se lanzará en el caso de no estar concedidos todos.
  private void checkPermisionApp(int _code) {
    List <String> lstPermisos = new ArrayList<String>();

    // Storage read and write are requested only up to API 32, media location from API 29, and
    // READ_MEDIA_IMAGES from API 33. On API 30, read, write and media location are checked; on API
    // 34, only media location and READ_MEDIA_IMAGES are checked.
    if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.S_V2) {
      // Si no tiene permisos de lectura los solicita
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        lstPermisos.add(Manifest.permission.READ_EXTERNAL_STORAGE);
      }
      // Si no tiene permisos de escritura los solicita
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        lstPermisos.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
    }
    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
      // Si no tiene permisos de ubicación (para fotos) los solicita
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        lstPermisos.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
      }
    }
    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
        lstPermisos.add(Manifest.permission.READ_MEDIA_IMAGES);
      }
    }

    // Si falta alguno, los solicita con el código recibido
    if (!lstPermisos.isEmpty()) {
      // Only the permissions not yet granted are requested, all under the code received, which the
      // result callback then matches.
      Log.e("Perm", "Solicito los permisos faltantes  - "+_code);

      //Convierte el tipo List<String> a String[]
      String permisosPendientes[]=new String[lstPermisos.size()];
      // The array is sized exactly to the list, so toArray fills it and returns it.
      permisosPendientes= lstPermisos.toArray(permisosPendientes);
      //Solicita al usuario los permisos pendientes
      ActivityCompat.requestPermissions(this, permisosPendientes, _code);
    }
    else {
      Log.e("Perm","Todos los PERMISOS previamente concedidos  - "+_code);
    }
	}

  /**
   * onPreExecute creates the generator on the UI thread, doInBackground builds the spreadsheet off
   * it, and onPostExecute reports back on the UI thread using the same generator.
   */
  private class AsyncGenerarInforme extends AsyncTask<Calendar, Void, Boolean>
    {
    private WeeklyReportGeneratorBasic wrg;

    @Override
    protected void onPreExecute()
      {
      super.onPreExecute();
      wrg = new WeeklyReportGeneratorBasic();
      }

    @Override
    protected Boolean doInBackground(Calendar... params)
      {
      // doExcel's success flag becomes the task result that onPostExecute checks.
      if (!wrg.doExcel(getApplicationContext(), params[0], params[1]))
        return false;
      else
        return true;
      }
    @Override
    protected void onPostExecute(Boolean result)
      {
      // onPostExecute already runs on the UI thread, so runOnUiThread runs the dismissal at once,
      // before the toast.
      runOnUiThread(new Runnable()
        {
        @Override
        public void run()
          {
          if (progressDialog != null)
            {
            progressDialog.dismiss();
            progressDialog = null;
            }
          }
        });
      // The toast is shown whether or not the report was written.
      wrg.showToast(getApplicationContext());
      // No report was written: the toast tells of the error and no mail is started.
      if (!result) return;

      // ELaboro un intent del tipo email para enviar con el INFORME
      String mail=EmpresaDAO.getEmpresa(getApplicationContext()).getEmail();
      // The attachment is the file the generator wrote, addressed to the company email.
      Intent emailIntent = IntentAction.sendIntentWithAttached(getApplicationContext(),
              getString(R.string.Informe_Semanal),
              getString(R.string.Informe_Semanal),
              wrg.getDstUri(),
              "application/vnd.ms-excel",
              mail);

      startActivity(emailIntent);
      }
    }
	}
