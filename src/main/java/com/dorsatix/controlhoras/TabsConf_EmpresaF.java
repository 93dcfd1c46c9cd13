/*
 * Edits the company's text details. onCreateView fills six text fields from the company stored by
 * EmpresaDAO. The save button re-reads the company, copies the six fields in, sets the integer
 * preference "Enlaza" from the worker name and saves the company. The close button only finishes
 * the activity, and the ad view is released in onDestroy.
 */
package com.dorsatix.controlhoras;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorsatix.controlhoras.DAO.EmpresaDAO;
import com.dorsatix.controlhoras.model.Obj_Empresa;
import com.dorsatix.util.BillingInfo;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class TabsConf_EmpresaF  extends Fragment {
	
	public Integer idempresa; 
	ArrayList valores = null;

	private EditText campoNombre;
	private EditText campoDireccion;
	private EditText campoTrabajador;
	private EditText campoid;
	private EditText campoTelefono;
	private EditText campoEmail;
	private EditText campocif;

	private AdView adView;

	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		 View root = inflater.inflate(R.layout.empresa, container, false);
		 
		 campoNombre = (EditText)root.findViewById(R.id.editNombre);
		 campoDireccion = (EditText)root.findViewById(R.id.editDireccion);
		 campoTelefono = (EditText)root.findViewById(R.id.editTelefono);
		 campoEmail = (EditText)root.findViewById(R.id.editEmail);
		 campocif = (EditText)root.findViewById(R.id.editCif);
		 campoTrabajador = (EditText)root.findViewById(R.id.editTrabajador);
		 
		 // The form is filled using the container's context, while the save handler below uses the
		 // activity.
		 final Obj_Empresa empresa = EmpresaDAO.getEmpresa(container.getContext());
		 
		 campoTelefono.setText(empresa.getTelefono());
		 campoDireccion.setText(empresa.getDireccion());
		 campoEmail.setText(empresa.getEmail());

		 campoNombre.setText(empresa.getNombre());
		 campocif.setText(empresa.getCif());
		 campoTrabajador.setText(empresa.getTrabajador());

		 Button btoGuardar = (Button) root.findViewById(R.id.btoGuardar);
		 btoGuardar.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
                	// Reading the stored company again, rather than reusing the one above, keeps
                	// fields this form does not show, such as the logo.
                	Obj_Empresa empresa = EmpresaDAO.getEmpresa(getActivity());
                	empresa.setNombre(campoNombre.getText().toString());
                	empresa.setDireccion(campoDireccion.getText().toString());
                	empresa.setEmail(campoEmail.getText().toString());
                	empresa.setTelefono(campoTelefono.getText().toString());
                	empresa.setCif(campocif.getText().toString());
                	empresa.setTrabajador(campoTrabajador.getText().toString());
                	
					// Starts at 0, so any worker name other than the two exact, case-sensitive
					// matches below resets the flag. For example, "enlaza" in lower case stores 0.
					int codigo= 0;
					
					// Ciertos nombres de trabajador activan la marca "Enlaza" en las preferencias
					if ((empresa.getTrabajador()!= null && empresa.getTrabajador().compareTo("marta ruiz")==0) ||
							(empresa.getTrabajador()!= null && empresa.getTrabajador().compareTo("Enlaza")==0) )
							codigo= 1;
					
		        	// commit writes the preference synchronously, before the company itself is
		        	// saved.
		        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		            SharedPreferences.Editor prefEditor1 = prefs.edit();
		            prefEditor1.putInt ("Enlaza", codigo);
		            prefEditor1.commit();	                	

	            
                	// Unlike the logo tab's save button, this one leaves the screen open after
                	// saving.
                	EmpresaDAO.saveEmpresa(getActivity(), empresa);
                    Toast.makeText(getActivity(), R.string.t_empresa_guard, Toast.LENGTH_SHORT).show();
		     } });		 
		 
		 Button btoCerraremp = (Button) root.findViewById(R.id.btoCerraremp);
		 btoCerraremp.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 getActivity().finish();				 
		     } });		 		 

	    adView = BillingInfo.AdShowOnActivity(getActivity());
		 
		return (root);		
	 }

	@Override
	public void onDestroy() {
		// Skips the release when no ad view was returned.
		if (adView != null) {
		adView.destroy();
		}
		super.onDestroy();
	}

}
