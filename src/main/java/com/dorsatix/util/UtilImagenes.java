/*
 * Gathers static helpers that load, downscale, rotate and store images for the app. Images arrive
 * from the camera through takePhoto, which points the capture at a FileProvider URI, or as content
 * URIs that createImageFile can copy into a cache temp file. correctImageUri unwraps Google Photos
 * provider URIs before any MediaStore query. getPreview2 and getPreview2PreQ query MediaStore for
 * the file path, orientation and id, read only the image bounds first, then decode a subsampled
 * bitmap and rotate it upright. saveToMediaProvider, saveFromGallery, saveImage and
 * insertImageOnMedia register images in MediaStore; on Q and above the first two insert a pending
 * row, write the bytes, then clear IS_PENDING.
 */
package com.dorsatix.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.dorsatix.controlhoras.AlbaranesSQLiteHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class UtilImagenes {

    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private UtilImagenes()
    {

    }

    /**
     * Decodes a bitmap from the APK's bundled assets, with strName as a path relative to the
     * assets root.
     */
    public static Bitmap getBitmapFromAsset(Context ctx, String strName)
    {
        AssetManager assetManager = ctx.getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            // null is returned when opening fails, and a decode failure also yields null.
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            return null;
        }
        return bitmap;
    }

    public static Bitmap getBitmap(Activity act, Uri imageUri) {
        // Resolves the URI to a filesystem path through MediaStore's DATA column, then decodes the
        // whole file at that path with no subsampling.
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        // Reads the DATA column path, so a provider without that column makes
        // getColumnIndexOrThrow throw.
        Cursor cursor = act.getContentResolver().query(imageUri, filePathColumn, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
        // Stays empty when the query has no rows, and decodeFile then returns null instead of
        // throwing.
        String picturePath="";
        if (cursor.moveToFirst()) {
            picturePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return BitmapFactory.decodeFile(picturePath);
    }

    /**
     * Two-pass decode: the first pass with inJustDecodeBounds fills only outWidth and outHeight
     * without allocating pixels, and the second decodes at a sample size taken from the larger
     * side ratio.
     */
    public static Bitmap getPreview(String imagePath, int maxSize, boolean realPixels) {
        Bitmap preview_bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        float scale;

        // Example: 4000x3000 with maxSize 1000 gives max(4.0, 3.0) = 4, so inSampleSize 4 yields
        // about 1000x750. Because the cast truncates, 1500x800 gives 1.5, sample size 1 and a full
        // 1500x800 bitmap, so the result can exceed maxSize; the decoder may also round other
        // sizes down to a power of two.
        if (options.outWidth > maxSize || options.outHeight > maxSize)
            scale = Math.max((float) options.outWidth / (float) maxSize, (float) options.outHeight / (float) maxSize);
        else
            scale = 1f;

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = (int) scale;
        preview_bitmap = BitmapFactory.decodeFile(imagePath, options2);
        return preview_bitmap;
    }

    /**
     * Funcion pre-Android 10 (SDK29)
     * La orientación de la imagen se obtiene del MediaStore
     *
     * @param cr
     * @param imageUri El URI que queremos mostrar
     * @param maxSize El tamaño máximo de la imagen que queremos mostrar como miniatura
     * @param realPixels true= tiene en cuenta la rotación de 90/270 al calcular ancho y alto
     * @return El BitMap necesario para mostrar la miniatura con la orientacion correcta
     */
    public static Bitmap getPreview2PreQ(ContentResolver cr, Uri imageUri, int maxSize, boolean realPixels) {
        // Google Photos provider URIs are unwrapped first so the query below reaches the
        // MediaStore row that holds DATA and ORIENTATION.
        Uri imageUriToUse = correctImageUri(imageUri);
        Bitmap preview_bitmap = null;
        String [] projection ={MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.TITLE};
        Cursor cursor = null;

        // The first query uses no selection; if it throws, it is retried with an _ID filter taken
        // from the URI's last path segment, ordered by title. ContentUris.parseId throws
        // NumberFormatException when that segment is not a number, and that exception is not
        // caught here.
        try {
            cursor= cr.query(imageUriToUse, projection, null,null, null);
        } catch (Exception e) {
            String selection = MediaStore.Images.Media._ID + "=?";
            String[] selectionArg = new String[]{String.valueOf(ContentUris.parseId(imageUriToUse))};
            cursor= cr.query(imageUriToUse, projection, selection, selectionArg, MediaStore.Images.Media.TITLE + " ASC");
        }
        // corregir orientación de la imagen
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // projection[2] is the ORIENTATION column, the clockwise rotation in degrees that
        // MediaStore recorded for the image.
        int columnRotation = cursor.getColumnIndexOrThrow(projection[2]);
        String picturePath="";
        int rotation = 0;
        // With no matching row the path stays empty and rotation stays 0, so no rotation is
        // applied later.
        if( cursor.moveToFirst()){
            picturePath = cursor.getString(columnIndex);
            rotation = cursor.getInt(columnRotation);
        };
        cursor.close();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: reads the stored width and height without decoding pixels.
        BitmapFactory.decodeFile(picturePath,options);

        int newWidth;
        int newHeight;
        // When realPixels is set, a 90 or 270 degree rotation swaps width and height so newWidth
        // and newHeight describe the upright image, e.g. a stored 4000x3000 photo at 90 becomes
        // 3000x4000.
        if (realPixels)
        {
            if ((rotation==90)||(rotation==270))
            {
                newWidth = options.outHeight;
                newHeight = options.outWidth;
            }
            else
            {
                newWidth = options.outWidth;
                newHeight = options.outHeight;
            }
        }
        else
        {
            newWidth = options.outWidth;
            newHeight = options.outHeight;
        }

        float scale;
        // The scale uses the stored dimensions; swapping width and height would not change it,
        // since the larger of the two ratios is the same either way. With 3000x4000 and maxSize
        // 800, scale is max(3.75, 5.0) = 5.
        if (options.outWidth > maxSize || options.outHeight > maxSize)
            scale = Math.max((float) options.outWidth / (float) maxSize, (float) options.outHeight / (float) maxSize);
        else
            scale = 1f;

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = (int) scale;
        preview_bitmap = BitmapFactory.decodeFile(picturePath, options2);



        // ajustar el mapa de bits a la orientación correcta en función de la metainformación de la imagen
        if (rotation>0) {
            // Rotates the decoded bitmap into a new one through a matrix, with filtering to smooth
            // the result; a 1000x750 bitmap with rotation 90 becomes 750x1000. Only positive
            // angles are applied.
            Matrix m = new Matrix();
            m.postRotate(rotation);
            preview_bitmap = Bitmap.createBitmap(preview_bitmap, 0, 0, preview_bitmap.getWidth(), preview_bitmap.getHeight(), m, true);
        }



        return preview_bitmap;
    }

    /**
     * Obtiene la miniatura de la imagen con la orientación correcta según el SDK
     * @param imageUri El URI de cualquier ubicación o provider
     * @return
     */
    public static Bitmap getPreview2(ContentResolver cr, Uri imageUri, int maxSize, boolean realPixels) {
        // Below Q the path-based helper handles everything; Q and above open the image through a
        // file descriptor on its original MediaStore URI, falling back to the DATA path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return getPreview2PreQ(cr, imageUri, maxSize, realPixels);
        }
        else {
            // SDK29+
            Uri imageUriToUse = correctImageUri(imageUri);
            Bitmap preview_bitmap = null;
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.TITLE};
            // Inside this branch SDK_INT is always at least Q, so collection is always the primary
            // external volume's image collection; the item URI is later built from it and the
            // row's _ID.
            Uri collection = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            Cursor cursor = null;
            // ok records whether one of the two queries returned without throwing; the second
            // query, with an _ID selection, runs only after the first throws.
            boolean ok = false;
            try {
                cursor = cr.query(imageUriToUse, projection, null, null, null);
                ok = true;
            } catch (Exception e) {

            }
                if (!ok) try {
                    String selection = MediaStore.Images.Media._ID + "=?";
                    String[] selectionArg = new String[]{String.valueOf(ContentUris.parseId(imageUriToUse))};
                    cursor = cr.query(imageUriToUse, projection, selection, selectionArg, MediaStore.Images.Media.TITLE + " ASC");
                    ok = true;
                } catch (Exception e) {
                }

                if (!ok)
                {
                    Log.i("getPreview2","No se ha podido encontrar ningun elemento válido en el MediaStore para "+imageUriToUse);
                }
            // corregir orientación de la imagen
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int columnRotation = cursor.getColumnIndexOrThrow(projection[2]);
            // The _ID is read as a string so it can be appended to collection as the last path
            // segment of the item URI.
            int columnID = cursor.getColumnIndexOrThrow(projection[0]);
            String picturePath = "";
            String imgID = "";
            int rotation = 0;
            if (cursor.moveToFirst()) {
                picturePath = cursor.getString(columnIndex);
                rotation = cursor.getInt(columnRotation);
                imgID = cursor.getString(columnID);
            } ;
            cursor.close();
            ParcelFileDescriptor pfd = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // setRequireOriginal asks MediaStore for the original bytes, without the location
                // redaction applied to ordinary reads; if opening fails, pfd stays null and both
                // decodes below read picturePath instead.
                Uri originalUri = MediaStore.setRequireOriginal(Uri.withAppendedPath(collection, imgID));
                try {
                    pfd = cr.openFileDescriptor(originalUri, "r");
                } catch (FileNotFoundException e) {
                    Log.e("getPreview2","Error al leer FileDescriptor en SDK29+");
                    e.printStackTrace();
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The same descriptor serves both the bounds pass and the full decode that follows.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (pfd != null)) {
                BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
            } else {
                BitmapFactory.decodeFile(picturePath, options);
            }

            int newWidth;
            int newHeight;
            if (realPixels) {
                if ((rotation == 90) || (rotation == 270)) {
                    newWidth = options.outHeight;
                    newHeight = options.outWidth;
                } else {
                    newWidth = options.outWidth;
                    newHeight = options.outHeight;
                }
            } else {
                newWidth = options.outWidth;
                newHeight = options.outHeight;
            }

            float scale;
            // Same sample-size rule as getPreview: 4000x3000 with maxSize 1000 gives inSampleSize
            // 4.
            if (options.outWidth > maxSize || options.outHeight > maxSize)
                scale = Math.max((float) options.outWidth / (float) maxSize, (float) options.outHeight / (float) maxSize);
            else
                scale = 1f;

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = (int) scale;
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (pfd != null)) {
                preview_bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options2);
            } else {
                preview_bitmap = BitmapFactory.decodeFile(picturePath, options2);
            }


            // ajustar el mapa de bits a la orientación correcta en función de la metainformación de la imagen
            if (rotation > 0) {
                // Rotation is applied after subsampling, so the matrix works on the small bitmap
                // rather than the full image.
                Matrix m = new Matrix();
                m.postRotate(rotation);
                preview_bitmap = Bitmap.createBitmap(preview_bitmap, 0, 0, preview_bitmap.getWidth(), preview_bitmap.getHeight(), m, true);
            }
            return preview_bitmap;

        }
    }

    // Lanza la cámara guardando la foto en el fichero indicado
    public static void takePhoto(String filename, int REQUEST_CODE_TAKE_PHOTO, Activity fragmentOAct){

        // The authority is the package name plus ".file_provider", the same one
        // UtilFunciones.getUriFromFile uses; the file must lie under a path that provider shares,
        // or getUriForFile throws IllegalArgumentException. The camera writes the full-size photo
        // to that URI, and the outcome reaches the activity's onActivityResult with
        // REQUEST_CODE_TAKE_PHOTO.
        File fl=new File(filename);
        Uri uriPhoto= FileProvider.getUriForFile(fragmentOAct, fragmentOAct.getApplicationContext().getPackageName() + ".file_provider", fl);
        Log.i("Fotografia2", "uri desde camara:"+uriPhoto);
        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPhoto);
        fragmentOAct.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * Crea un fichero temporal de imagen en la carpeta de caché
     * @param partName la parte especficica del nombre para hacerlo único
     * @param ctx Context necesario para el almacenamiento local
     * @return El fichero destino creado
     * @throws IOException
     */
    public static File createImageFile(String partName, Context ctx) throws IOException {
        // The prefix always has at least three characters ("a_" plus "_"), as createTempFile
        // requires; it then adds a generated number before ".jpg", giving names like
        // a_<partName>_<millis><number>.jpg, so two calls in the same millisecond still get
        // distinct files. The cache folder must already exist, or createTempFile throws
        // IOException.
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        Long lDate = calendar.getTimeInMillis();
        File storageDir = new File(AlbaranesSQLiteHelper.getFullCacheWorkingFolder(ctx));
        File image = File.createTempFile(
                "a_"+partName+ "_"   + lDate.toString(),  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Copia la foto a un fichero temporal de la carpeta de caché
     * @param partName  parte del nombre de la imagen
     * @param ctx  El context
     * @param photoURI La imagen (data) a copiar
     * @return  el fichero de destino
     * @throws IOException
     */
    public static File createImageFile(String partName, Context ctx, Uri photoURI) throws IOException {
        // Names the target exactly as the one-argument overload does, then streams the bytes
        // behind photoURI into it through the ContentResolver, so a content or file URI can be the
        // source.
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        Long lDate = calendar.getTimeInMillis();
        File storageDir = new File(AlbaranesSQLiteHelper.getFullCacheWorkingFolder(ctx));
        File image = File.createTempFile(
                "a_"+partName+ "_"   + lDate.toString(),  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        Uri inputUri = photoURI;          // Uri origen de la imagen a copiar

        // If the copy fails the empty or partial file is deleted and the exception goes to the
        // caller.
        try (InputStream in = ctx.getContentResolver().openInputStream(inputUri);
             OutputStream out = new FileOutputStream(image)) {
            // Copies in 1 KB chunks until read returns -1 at end of stream; only the len bytes
            // actually read are written, so a short final chunk is not padded.
            byte[] bytes = new byte[1024];
            int len;
            while ((len = in.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
        } catch (IOException e) {
            image.delete();
            throw e;
        }

        return image;
    }

    /**
     * Rescatar desde un Intent de cámara, el Uri apropiado para la copia de la imagen
     * @param intentCamara El intent de la cámara con el uri ya cargado
     * @param ctx El context
     * @return Uri correcto para la copia posterior de la imagen
     */
    public static Uri getImageUriFromIntent(Intent intentCamara, Context ctx){
        // The camera result's data URI goes through correctImageUri, so a Google Photos wrapper
        // becomes the underlying content URI before it is copied.
        Uri uri = intentCamara.getData();
        return correctImageUri(uri);
    }

    /**
     * Retorna el URI correcto para copiar fotografías de cualquier ubicación
     * @param originUri Intentamos abrir sin cambios inicialmente
     * @return El uri correcto para copiar fotografías o el original si no lo ha podido corregir
     */
    public static Uri correctImageUri(Uri originUri)
    {
        Uri destino= originUri;

        if (isNewGooglePhotosUri(destino)) {
            String path = destino.getPath();
            int index= path.lastIndexOf("/ACTUAL");
            if (index==-1)
            {
                index= path.lastIndexOf("/ORIGINAL");
            }
            if (index == -1) {
                return destino;
            }
            int start= path.indexOf("content");
            if (start==-1)
            {
                return destino;
            }
            destino= Uri.parse(path.substring(start, index));
        }
        return destino;
    }

    /**
     * Matches only the exact Google Photos provider authority; URIs from other providers pass
     * through correctImageUri untouched.
     */
    private static boolean isNewGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
    }

    /**
     * Returns the DATA path of the first row matching the selection, or null when the cursor is
     * null or empty; the finally block closes the cursor even if the query or column lookup
     * throws.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs){
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = { column };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection,
                    selectionArgs, null);
            if(cursor != null && cursor.moveToFirst()){
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Insertar una imagen codificada en Base64 en la mediateca del dispositivo
     * @param cr El ContentResolver
     * @param imagenBase64 La imagen codificada en Base64
     * @param title Prefijo del título
     * @param description Descripción de la imagen
     * @return El Uri de la imagen insertada o "" si no se ha podido decodificar
     */
    public static  String insertImageOnMedia(ContentResolver cr, String imagenBase64, String title, String description)
    {
        // Base64.decode throws IllegalArgumentException on malformed input, which is not caught;
        // only bytes that decode but are not an image reach the "" return. insertImage stores the
        // bitmap as a new gallery image and returns its URI as a string, or null if the insert
        // fails; the title gets the current Date's toString appended.
        Bitmap tempbmp = null;

        byte[] data = Base64.decode(imagenBase64, Base64.DEFAULT);
        tempbmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (tempbmp==null)
        {
            return "";
        }
        return MediaStore.Images.Media.insertImage(cr, tempbmp, title + "_" + Calendar.getInstance().getTime() , description);
    }

    /**
     * Maps the EXIF orientation tag to degrees: ROTATE_90, 180 and 270 give those angles, and
     * NORMAL, also the default when the tag is absent, gives 0. Mirrored, transposed or undefined
     * values and read failures leave -1, the same value saveToMediaProvider treats as no
     * orientation.
     */
    public static int getOrientationFromExif(String imagePath) {
        int orientation = -1;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = 0;
                    break;
            } }
        catch (IOException e) {
            Log.e("xxx", "Unable to get image exif orientation", e);
        }
        return orientation;
    }

    /**
     * Registers an image file in MediaStore; fileDateTaken and rotation use -1 as "not known",
     * which leaves those columns out. Below Q the row just points DATA at the existing file and no
     * bytes are copied; on Q and above the file is decoded and re-encoded as JPEG at quality 100
     * into the new row under DCIM/Albaranes, and the source file stays where it is.
     */
    public static Uri saveToMediaProvider(Context context, String processingPath, String title, String desc, long fileDateTaken, int rotation) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, desc);

        // -1 indica que no hay fecha
        if (fileDateTaken != -1) {
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, fileDateTaken);
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, fileDateTaken);
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, fileDateTaken);
        }
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        if (rotation != -1)
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, rotation);

        File pictureFile = new File(processingPath);
        File parentDir = pictureFile.getParentFile();
        if (parentDir != null) {
            String directory = parentDir.toString();
            // BUCKET_ID is the hashCode of the parent folder's path string, so every image from
            // one folder shares a bucket.
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, directory.hashCode());
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, parentDir.getName());
        }

        // length() gives 0 when the file does not exist, so a missing file is recorded with size 0
        // rather than failing here.
        values.put(MediaStore.Images.ImageColumns.SIZE, pictureFile.length());

        Uri pendingUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The row is inserted hidden (IS_PENDING 1) with a timestamp name like <millis>.jpg,
            // and stays hidden until the update below sets IS_PENDING back to 0 once the bytes are
            // written.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "DCIM/Albaranes");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis()+".jpg");
            pendingUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            //noinspection deprecation
            values.put(MediaStore.Images.ImageColumns.DATA, pictureFile.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
            pendingUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        // On Q and above this is the new pending row's URI; below Q it is also the method's
        // result, with no write step.
        Uri uri = context.getContentResolver().insert(pendingUri, values);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //switch off IS_PANDING so the file will not be hidden
            OutputStream out = null;
            try{
                Bitmap bm = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
                out = context.getContentResolver().openOutputStream(uri);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // Clearing IS_PENDING comes only after compress has written the JPEG, so the
                // gallery never lists the row without its bytes.
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                context.getContentResolver().update(uri, values, null, null);
            }catch (Exception e) {
                // On any failure the pending row is deleted, so a half-written image never shows,
                // and null is returned.
                context.getContentResolver().delete(uri, null, null);
                uri = null;
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Same row setup as saveToMediaProvider, except the three date columns are always written and
     * orientation is fixed at 0. Unlike that method, the decode and JPEG re-encode into the new
     * row run on every SDK level; only the IS_PENDING handling is limited to Q and above.
     */
    public static  Uri saveFromGallery(Context context, String processingPath, String title, String desc, long fileDateTaken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, desc);

        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, fileDateTaken);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, fileDateTaken);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, fileDateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);

        File pictureFile = new File(processingPath);
        File parentDir = pictureFile.getParentFile();
        if (parentDir != null) {
            String directory = parentDir.toString();
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, directory.hashCode());
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, parentDir.getName());
        }

        values.put(MediaStore.Images.ImageColumns.SIZE, pictureFile.length());

        // IS_PENDING exists only from Q on, so it is set (and cleared below) only there.
        Uri pendingUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "DCIM/Albaranes");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis()+".jpg");
            pendingUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            //noinspection deprecation
            values.put(MediaStore.Images.ImageColumns.DATA, pictureFile.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
            pendingUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        Uri uri = context.getContentResolver().insert(pendingUri, values);

        //switch off IS_PANDING so the file will not be hidden
        OutputStream out = null;
        try{
            Bitmap bm = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
            out = context.getContentResolver().openOutputStream(uri);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                context.getContentResolver().update(uri, values, null, null);
            }
        }catch (Exception e) {
            // Any exception during decode, write or update removes the row and makes the method
            // return null.
            context.getContentResolver().delete(uri, null, null);
            uri = null;
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return uri;
    }

    /**
     * Levels up to and including Q (29) write a file straight into the public DCIM folder; only
     * levels above Q go through MediaStore. Failures above Q surface as IOException, while the
     * file branch returns null.
     */
    public static Uri saveImage(final Bitmap bitmap, final Context context) throws IOException {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return saveImageInAndroidApi28AndBelow(bitmap);
        } else {
            return saveImageInAndroidApi29AndAbove(bitmap, context);
        }
    }

    /**
     * Save an image to the public DCIM folder
     */
    private static Uri saveImageInAndroidApi28AndBelow(Bitmap bitmap) {

        String savedImagePath = null;
        // The name is IMG_ plus the current milliseconds, e.g. IMG_<millis>.png; PNG is lossless,
        // so the 95 quality value has no effect on the output.
        String imageFileName = "IMG_" + System.currentTimeMillis() + ".png";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString());

                File imageFile = new File(storageDir, imageFileName);
                savedImagePath = imageFile.getAbsolutePath();
                try {
                    OutputStream fOut = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 95, fOut);
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

        return Uri.fromFile(new File(savedImagePath));
    }

    /**
     * Save an image using scoped storage
     */
    private static Uri saveImageInAndroidApi29AndAbove(Bitmap bitmap, Context context) throws IOException {

        ContentValues contentValues = new ContentValues();
        // The display name carries no extension; the format is given only by the image/png MIME
        // type below.
        String imageFileName = "IMG_" + System.currentTimeMillis();

        contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageFileName);
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");

        // DCIM is shared directory
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // This method is only reached above Q, so the check always passes and the image lands
            // directly in DCIM.
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        }

        Uri uri = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri == null) {
                throw new IOException("Failed to create new MediaStore record.");
            }

            // try-with-resources closes the stream before the URI is returned, so the bytes are
            // flushed by the time the caller sees it; a false return from compress becomes an
            // IOException handled below.
            try (OutputStream stream = contentResolver.openOutputStream(uri)) {
                if (stream == null) {
                    throw new IOException("Failed to open output stream.");
                }

                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 95, stream)) {
                    throw new IOException("Failed to save bitmap.");
                }
            }

            return uri;

        } catch (IOException e) {
            if (uri != null) {
                // Don't leave an orphan entry in the MediaStore
                contentResolver.delete(uri, null, null);
            }

            throw e;
        }

    }

}
