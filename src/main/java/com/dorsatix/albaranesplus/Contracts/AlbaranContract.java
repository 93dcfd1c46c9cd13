/*
 * Names the SQLite table and columns the albaran list reads; AlbaranEntry also inherits _ID from
 * BaseColumns, which getIDByPosition reads.
 */
package com.dorsatix.albaranesplus.Contracts;

import android.provider.BaseColumns;

public class AlbaranContract {
    private AlbaranContract() {
    }

    public static final class AlbaranEntry implements BaseColumns {
        public static final String TABLE_NAME = "albaran";
        public static final String COLUMN_NUM = "num_albaran";
        public static final String COLUMN_FECHA = "fecha";
        public static final String COLUMN_CLIENTE = "nombre";
        public static final String COLUMN_FIRMADO = "es_firmado";
    }
}
