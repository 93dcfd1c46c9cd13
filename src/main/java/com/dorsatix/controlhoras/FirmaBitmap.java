package com.dorsatix.controlhoras;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dorsatix.controlhoras.DAO.AlbaranDAO;
import com.dorsatix.controlhoras.DAO.ClienteDAO;
import com.dorsatix.controlhoras.DAO.ConfiguracionDAO;
import com.dorsatix.controlhoras.DAO.EmpresaDAO;
import com.dorsatix.controlhoras.model.Obj_Albaran;
import com.dorsatix.controlhoras.model.Obj_Cliente;
import com.dorsatix.controlhoras.model.Obj_Configuracion;
import com.dorsatix.controlhoras.model.Obj_Empresa;
import com.dorsatix.util.MySignature;

/**
 * Pantalla de firma del albarán recibido en "idAlbaran". Al aceptar genera el PDF firmado, lo envía
 * por correo y devuelve RESULT_OK con "vienefirmar" = 1; al cancelar vuelve sin resultado.
 */
public class FirmaBitmap extends Activity {

	private Obj_Albaran oAlbaran;
	private MySignature miFirma;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firma);

		long idAlbaran = getIntent().getExtras().getLong("idAlbaran");
		oAlbaran = new AlbaranDAO(this).getById(idAlbaran);

		// El título de la firma lleva los datos del albarán
		String[] titulo = new String[] { oAlbaran.getCliente(),
				oAlbaran.getFechaWithFormat() + "  " + oAlbaran.formatHoraInicio() + " - " + oAlbaran.formatHoraFin() };
		miFirma = new MySignature(this, titulo);
		((FrameLayout) findViewById(R.id.lytFirma)).addView(miFirma);

		Button btoAceptar = (Button) findViewById(R.id.btoAceptar);
		btoAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aceptarFirma();
			}
		});

		Button btoCancelar = (Button) findViewById(R.id.btoCancelar);
		btoCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/** Genera el PDF con la firma, lo envía por correo y vuelve con el albarán firmado */
	private void aceptarFirma() {
		Obj_Cliente oCliente = new ClienteDAO(this).getById(oAlbaran.getIdCliente());
		Obj_Empresa oEmpresa = EmpresaDAO.getEmpresa(this);
		Obj_Configuracion oConfiguracion = ConfiguracionDAO.getConfiguracion(this);

		Uri uriPdf = oAlbaran.savePDFtoFile(this, miFirma, oConfiguracion, oCliente, oEmpresa);
		if (uriPdf == null) {
			Toast.makeText(this, R.string.e_error_pdf, Toast.LENGTH_LONG).show();
			return;
		}
		String texto = getString(R.string.list_alb_numero) + oAlbaran.getId();
		startActivity(oAlbaran.instanceIntent4SendPDF(this, texto, uriPdf, oEmpresa, oCliente));

		Intent data = new Intent();
		data.putExtra("vienefirmar", 1);
		setResult(RESULT_OK, data);
		finish();
	}
}
