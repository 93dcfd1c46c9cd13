package com.dorsatix.controlhoras;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorsatix.util.UtilFunciones;

/**
 * Acerca de: nombre y versión de la aplicación y un botón que abre la página de ayuda.
 */
public class ActBarConfigurarAcercaDe extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acerca_de);

		TextView txtNombreApp = (TextView) findViewById(R.id.txtNombreApp);
		TextView txtVersion = (TextView) findViewById(R.id.txtVersion);

		txtNombreApp.setText(getApplicationInfo().loadLabel(getPackageManager()));
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			txtVersion.setText(getString(R.string.acerca_version, info.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			txtVersion.setText("");
		}

		Button btoAyuda = (Button) findViewById(R.id.btoAyuda);
		btoAyuda.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(UtilFunciones.OpenUrlAyuda());
			}
		});

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
