package com.dorsatix.util;

import android.content.Context;

import com.dorsatix.controlhoras.R;

import java.util.HashMap;

public abstract class mobileParserCSV extends ParserCSV{

    // cabeceras esperadas
    protected final String[] vHeaderTitles;
    // Asocia cada cabecera esperada con el indice real de su columna en el CSV a procesar. Las cabeceras pueden
    // salir en cualquier orden en el CSV; este mapeo permite leerlas usando un indice fijo para cada una conocida.
    protected HashMap<String, Integer> header2Field;
    private String errFieldMustExist = "The header '%s' must exist";


    public mobileParserCSV(String[] vHeaderTitles) {
        super(vHeaderTitles.length, 0);
        header2Field = new HashMap<>();
        this.vHeaderTitles = vHeaderTitles;
    }

    public mobileParserCSV(String[] vHeaderTitles, String inputEncoding) {
        super(vHeaderTitles.length, 0, inputEncoding);
        header2Field = new HashMap<>();
        this.vHeaderTitles = vHeaderTitles;
    }

    // Devuelve el indice real de la columna teniendo en cuenta el renombrado de cabeceras.
    protected final int getRealColumnIndex(int titleIndex) {
        // Unboxing throws NullPointerException if this title has no entry, which happens before
        // readHeader runs or after it fails partway.
        return header2Field.get(vHeaderTitles[titleIndex]);
    }

    @Override
    protected boolean readHeader(String[] headers) {
        // Clear first so a mapping left from a previously read header can't leak into this file.
        header2Field.clear();
        for (int i = 0; i < vHeaderTitles.length; i++) {
            int realCol = getIndexOf(vHeaderTitles[i], headers);
            if (realCol <= -1) {
                eLog.add(String.format(errFieldMustExist, vHeaderTitles[i]));
                // Stops at the first missing header, so only the titles before it stay mapped.
                return false;
            }
            header2Field.put(vHeaderTitles[i], realCol);
        }
        return true;
    }

    @Override
    public void fixErrorMessages(Context ctx) {
        super.fixErrorMessages(ctx);
        // The localized text is passed to String.format with one title argument, so it needs its
        // own %s placeholder.
        errFieldMustExist = ctx.getString(R.string.e_csv_field_must_exist_at_header);
    }
}
