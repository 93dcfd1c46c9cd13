/*
 * Lets the user choose, show and remove a company logo, and stores where that logo lives in the
 * company record kept by EmpresaDAO. When the view is created it reads the stored company, wires
 * four buttons and shows the stored logo. It first tries the stored value as a URI and, failing
 * that, as a file path. Picking an image starts the gallery for a result. onActivityResult then
 * hands the data to cargarLogo, which saves a scaled copy, and calls guardar. The field
 * picturePath is the state shared by these steps, and guardar always writes it back into the
 * company.
 */
package com.dorsatix.controlhoras;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorsatix.controlhoras.DAO.EmpresaDAO;
import com.dorsatix.controlhoras.model.Obj_Empresa;
import com.dorsatix.util.BillingInfo;
import com.dorsatix.util.UtilImagenes;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class TabsConf_EmpresaExtraF  extends Fragment {
	
	public Integer idempresa; 
	ArrayList valores = null;
	int posicion;
	/**
	 * Holds the logo as a URI string or a file path; an empty string means no logo, and guardar
	 * stores whatever it holds.
	 */
	public String picturePath = "";
	private ImageView Imglogo;
	private static int RESULT_LOAD_IMAGE = 1;
	/**
	 * Serves both as the request code for the gallery pick and as the indicador that tells
	 * cargarLogo to update the logo.
	 */
	private final static int LOGO = 1;
	private com.google.android.gms.ads.AdView adView;

	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		 View root = inflater.inflate(R.layout.empresa_extra, container, false);

		 Imglogo = root.findViewById(R.id.imagenlogo);

		 // This copy of the company is used only to read the stored logo.
		 final Obj_Empresa empresa = EmpresaDAO.getEmpresa(this.getActivity());
		 
		 Button btoGuardar = (Button) root.findViewById(R.id.btoGuardar);
		 // Saves before finishing, so the logo is written even though the activity then closes.
		 btoGuardar.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
			    guardar();
             	getActivity().finish();				 
		     } });		 
		 
		 Button btoCerraremp = (Button) root.findViewById(R.id.btoCerraremp);
		 btoCerraremp.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 getActivity().finish();				 
		     } });		 
		 
		 Button btoinsertarlogo = (Button) root.findViewById(R.id.btoinsertarlogo);
		 btoinsertarlogo.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				// The pick is started from the fragment, so the result comes back to this
				// fragment's onActivityResult with request code LOGO.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, LOGO); 
		     } });		 
		 
		 Button btoborrarlogo = (Button) root.findViewById(R.id.btoborrarlogo);
		 btoborrarlogo.setOnClickListener(new View.OnClickListener() {
			 
	            @Override
	            public void onClick(View v) {
	                // The dialog cannot be dismissed by tapping outside it. Confirming clears the
	                // image and saves at once, so the removal persists without pressing the save
	                // button.
	                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	                builder.setTitle(R.string.imagen_eliminar)
	                        .setMessage(R.string.info_imagen_eli)
	                        .setCancelable(false)
	                        .setPositiveButton(R.string.si,new DialogInterface.OnClickListener() {
	                        	@Override
	                            public void onClick(DialogInterface dialog, int id) {
	                        			String anterior = picturePath;
	                                    picturePath = "";

	            						Imglogo.setImageURI(null);
	            				        Imglogo.setImageBitmap(null);
	            						// picturePath is now "" rather than null, so guardar
	            						// writes an empty logo into the record.
	            						guardar();

	                            }
	                        })
	                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			                    	@Override
			                        public void onClick(DialogInterface dialog, int id) {
			                                     dialog.cancel();
		                    }	                                
	                        });
	                AlertDialog alert = builder.create();
	                alert.show();
	            } });

		 // A null or empty stored value skips loading entirely.
		 picturePath = empresa.getLogotipo();
		 
	     if (picturePath != null && picturePath.compareTo("")!=0){
			 try {
	            final Uri imageUri = Uri.parse(picturePath);
				Bitmap  bitmap = UtilImagenes.getPreview2(getActivity().getContentResolver(), imageUri, 600, true);
			  	Imglogo.setImageBitmap (bitmap);
            } catch (Exception e) {
				// If loading through the URI fails and the value is not a content URI, retries it
				// as a file path, as stored, before reporting the error.
				if (picturePath.indexOf("content") == -1){
					try {
						// BitmapFactory.decodeFile returns null for a file it cannot decode, so
						// the image is cleared without reaching the catch below.
						Bitmap myBitmap = BitmapFactory.decodeFile(picturePath);
						Imglogo.setImageBitmap(myBitmap);
					} catch (Exception exc){
						Toast.makeText(getActivity(), "No se ha podido cargar la URL de imagen: " + picturePath, Toast.LENGTH_LONG).show();
					}
				} else {
            		String mensaje = "No se ha podido cargar la URL de imagen: "  +  picturePath ;
            		Toast.makeText(getActivity(), mensaje, Toast.LENGTH_LONG).show();
				}
		    }
	    }
	     
	    // The returned ad view is kept so onDestroy can release it.
	    adView= BillingInfo.AdShowOnActivity(getActivity());
		 
		return (root);		
	 }


	@Override
	public void onDestroy() {
		if (adView != null) {
		adView.destroy();
		}
		super.onDestroy();
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // A cancelled pick or missing data leaves both picturePath and the stored logo untouched.
	    if (requestCode == LOGO && resultCode == Activity.RESULT_OK && data != null) {
			cargarLogo(LOGO, data);
	        // If cargarLogo failed, picturePath still holds its previous value, so this save
	        // rewrites the old logo.
	        guardar();
	    } 
	}	


	/**
	 * Resolves the picked image's URI, decodes a preview from it and saves that preview through
	 * UtilImagenes. It then records the saved copy's URI, not the gallery URI, as the new logo.
	 */
	private void cargarLogo(int indicador, Intent ImagenReturnedIntent){

		Uri fileUri = null;
		try {
			fileUri = UtilImagenes.getImageUriFromIntent(ImagenReturnedIntent,getActivity());
			Bitmap bitmapret = UtilImagenes.getPreview2PreQ(getActivity().getContentResolver(), fileUri, 600, true);	
			fileUri = UtilImagenes.saveImage(bitmapret,getActivity());

			if (indicador == LOGO){
				// Looks the view up through getView, so this needs the fragment's view to exist
				// when the result arrives.
				ImageView Imglogo = (ImageView) this.getView().findViewById(R.id.imagenlogo);
				Imglogo.setImageBitmap(bitmapret);
				picturePath = fileUri.toString();
			}	

		} catch (Exception e) {
			// Shows the last URI obtained, or nothing if the failure came before any URI was
			// resolved.
			final String mensaje = "No se ha podido cargar la URL de imagen: " 
		                   + (fileUri==null?"":fileUri.toString());
			Toast.makeText(getActivity(), mensaje, Toast.LENGTH_LONG).show();
		} 
		
	}
	
	/**
	 * Re-reads the company so that fields saved from other screens keep their stored values; only
	 * the logo is replaced. A null picturePath leaves the stored logo as it was.
	 */
	private void guardar() {	
	 Obj_Empresa empresa = EmpresaDAO.getEmpresa(this.getActivity());

	 if (picturePath!=null) empresa.setLogotipo(picturePath);
	 
	 EmpresaDAO.saveEmpresa(this.getActivity(), empresa);
	 Toast.makeText(getActivity(), R.string.t_empresa_guard, Toast.LENGTH_SHORT).show();
	}

}
