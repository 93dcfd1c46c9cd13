/*
 * Requests a registered set of runtime permissions for an activity and reacts to the user's
 * answers. registerPermission must run before checkPermissions, which finds the first permission
 * not yet granted and asks for the whole set under one request code. The activity must forward its
 * onRequestPermissionsResult here. There a grant is only logged; on API 23 and later a denial for
 * which no rationale should be shown opens the app's settings screen; any other denial ends the
 * process.
 */
package com.dorsatix.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManager {
    private Activity _this;
    private String[] permissions;
    /**
     * Request code passed to requestPermissions; it is 10000 when the one-argument constructor is
     * used.
     */
    private int nCurrentPermision;

    public PermissionManager(Activity activity){
        _this = activity;
        nCurrentPermision = 10000;
    }
    public PermissionManager(Activity activity,int permissionCode){
        _this = activity;
        nCurrentPermision = permissionCode;
    }

    /**
     * Copies the array element by element, so later changes to the caller's array do not affect
     * the registered set.
     */
    public void registerPermission(String[] vPermission){
        permissions = new String[vPermission.length];
        for (int i=0;i<vPermission.length;i++) permissions[i] = vPermission[i];
    }

    public void checkPermissions(){
        checkPermisionApp(permissions,nCurrentPermision);
    }

    /**
     * Both branches issue the same request for the whole array; the rationale check only changes
     * the log message.
     */
    private void checkPermisionApp(String[] permisos,int request){
        for(String perm : permisos){
            if (ContextCompat.checkSelfPermission(_this,perm) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(_this,perm)) {
                    //Mostrariamos un cuadro de dialogo, para advertir el motivo de la necesidad del permiso antes de solicitarlo.
                    Log.e("Perm", "Rationale: "+perm+" - "+request);
                    ActivityCompat.requestPermissions(_this, permisos, request);
                } else {
                    //No necesario mostrar Aviso: Se solicita directamente el permiso
                    Log.e("Perm", "Solicito permiso: "+perm+" - "+request);
                    ActivityCompat.requestPermissions(_this, permisos, request);
                }
                // The whole set has been requested once, which covers the others still missing.
                return;
            }else{
                    Log.e("Perm", "Previamente concedido: "+perm+" - "+request);
            }
        }
    }

    /**
     * Checks every result in order without looking at requestCode. The WRITE_EXTERNAL_STORAGE case
     * falls into default, so every permission gets the same handling. The value is true whenever
     * the method returns.
     */
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            switch(permission){
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                default:
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        Log.e("Perm","Write: Granted");
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ! _this.shouldShowRequestPermissionRationale(permission)) {
                        //El usuario ha marcado no volver a preguntar: se abren los ajustes de la aplicacion
                        Log.e("Perm", "Camara: El usuario la ha liado (no preguntar de nuevo)");
                        Toast.makeText(_this, "Go to Settings and Grant the permission to use this feature.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The package: Uri targets this app's own details page in system settings.
                        // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep that page out of the
                        // back stack and recents.
                        intent.setData(Uri.parse("package:" + _this.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        _this.startActivity(intent);
                    } else {
                        //El permiso ha sido denegado: se termina el proceso
                        Log.e("Perm","Write: Denied");
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                break;
            }
        }
        return true;
    }
}
