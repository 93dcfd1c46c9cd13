package com.dorsatix.controlhoras;

import com.dorsatix.controlhoras.model.Obj_Albaran;
import com.dorsatix.util.CallLogModel;
import com.dorsatix.util.CallPickerDF;

/**
 * Fills the albaran's times, date and observations from a chosen call log entry.
 */
class CallDoneListener implements CallPickerDF.OnDialogDoneListener {

    final EdicionAlbaran edicion;

    CallDoneListener(EdicionAlbaran edicionAlbaran) {
        super();
        edicion = edicionAlbaran;
    }

    @Override
    public void onDone(CallLogModel clm) {

        // Converts the call's "HH:MM" text through minutes into the stored hour/minute format.
        edicion.HoraInimin = Obj_Albaran.minToIntHour(Obj_Albaran.formatHoraToMin(clm.getBeginTime()));
        edicion.HoraFinmin = Obj_Albaran.minToIntHour(Obj_Albaran.formatHoraToMin(clm.getEndTime()));
        edicion.CampoFecha.setText(clm.getBeginDate());
        edicion.CampoHoraI.setText(clm.getBeginTime());
        edicion.CampoHoraF.setText(clm.getEndTime());
        edicion.campoObservaciones.setText(edicion.getString(R.string.llamada_de, clm
                .getName() + " (" + clm.getNumber() + ")"));
    }


}
