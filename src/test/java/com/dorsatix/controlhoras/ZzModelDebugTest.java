package com.dorsatix.controlhoras;

import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import org.junit.Test;
import org.robolectric.Robolectric;
import java.io.File;
import java.io.OutputStream;

public class ZzModelDebugTest extends AppTestBase {
    @Test
    public void dbg() throws Exception {
        Robolectric.setupContentProvider(SettingsAndDataTest.MediaFalso.class, MediaStore.AUTHORITY);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        System.out.println("DBG uri " + uri);
        try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
            System.out.println("DBG os " + os.getClass());
            os.write("hola".getBytes());
        }
        File f = SettingsAndDataTest.MediaFalso.ficheros.get(ContentUris.parseId(uri));
        System.out.println("DBG len1 " + f.length());
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
            System.out.println("DBG compress " + bmp.compress(Bitmap.CompressFormat.PNG, 95, os));
        }
        System.out.println("DBG len2 " + f.length());
    }
}
