/*
 * Starts the launcher screen and counts the visible buttons on the main menu, which must number
 * eight. It then checks that the first run created the albaran, clientes, tarea, empresa,
 * configuracion and version tables at database version 1.
 */
package com.dorsatix.controlhoras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The program's start: the launcher opens the main menu, and the first run creates the database. */
public class MainMenuTest extends AppTestBase {

    @Test
    public void launcherOpensMainMenuAndCreatesDatabase() {
        MainActivity main = startMain();

        List<String> buttons = new ArrayList<>();
        collectButtons(main.getWindow().getDecorView(), buttons);
        System.out.println("Main menu: " + buttons);
        assertEquals(8, buttons.size());

        // The helper opens the database the start already created, so the listed tables come from
        // that first run.
        SQLiteDatabase db = new AlbaranesSQLiteHelper(main).getReadableDatabase();
        Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null);
        List<String> tables = new ArrayList<>();
        while (c.moveToNext()) tables.add(c.getString(0));
        c.close();
        for (String table : new String[] {"albaran", "clientes", "tarea", "empresa", "configuracion", "version"})
            assertTrue(table + " missing in " + tables, tables.contains(table));
        assertEquals(1, db.getVersion());
        db.close();
    }

    /**
     * Walks the view tree depth first and collects the text of each visible Button, never looking
     * inside a Button. Only a button's own visibility is checked, so a visible button inside a
     * hidden parent would still be counted.
     */
    private static void collectButtons(View view, List<String> texts) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE)
            texts.add(((Button) view).getText().toString());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectButtons(((ViewGroup) view).getChildAt(i), texts);
    }
}
