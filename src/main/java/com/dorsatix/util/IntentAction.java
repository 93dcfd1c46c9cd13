package com.dorsatix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 *         Funciones para salvar ficheros/compartir informacion por email y
 *         intents
 */
public class IntentAction {
    private IntentAction() { // Avoid instantiation
    }

    /**
     * Metodo para guardar un contenido en un Fichero de texto
     *
     * @param context   Contexto
     * @param directory directorio donde guardar el Fichero de texto. Si no
     *                  existe lo crea
     * @param filename  nombre del fichero. Si no existe lo crea. Si existe lo
     *                  sobreescribe
     * @param contenido Texto a guardar
     * @return Se ha guardado correctamente?
     */
    public static boolean saveToFile(Context context, String directory, String filename, String contenido) {
        // cp1252 is the default so the files open correctly in Excel, as ItoCSV requires.
        return saveToFile(context, directory, filename, contenido, "cp1252");
    }

    /**
     * Metodo para guardar un contenido en un Fichero de texto
     *
     * @param context   Contexto
     * @param directory directorio donde guardar el Fichero de texto. Si no
     *                  existe lo crea
     * @param filename  nombre del fichero. Si no existe lo crea. Si existe lo
     *                  sobreescribe
     * @param contenido Texto a guardar
     * @param charset   "cp1252"
     * @return Se ha guardado correctamente?
     */
    public static boolean saveToFile(Context context, String directory, String filename, String contenido, String charset) {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;

        String estado = Environment.getExternalStorageState();
        // Writing needs mounted read and write storage; a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(estado)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(estado)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        if (!mExternalStorageAvailable || !mExternalStorageWriteable) {
            return false;
        }

        // make sure the directory exists
        File dir = new File(directory);
        // mkdirs returns false when the directory already exists, so isDirectory is checked before
        // failing.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            return false;
        }


        // Adds the separator only when missing, so "dir" and "dir/" give the same path.
        if (!directory.endsWith(File.separator))
            directory += File.separator;
        String fullname = directory + filename;
        // false truncates an existing file instead of appending. The stream is closed on every
        // path, also when the charset is unknown or a write fails.
        try (FileOutputStream fos1 = new FileOutputStream(fullname, false)) {

            OutputStreamWriter myOutWriter = new OutputStreamWriter(fos1, charset);
            BufferedWriter fOut = new BufferedWriter(myOutWriter);
            fOut.write(contenido);

            // Closing the buffered writer flushes the text and closes the stream beneath; the
            // later flush and close act on a closed stream.
            fOut.close();
            fos1.flush();
            fos1.close();

        } catch (Exception e) {
            // Any failure, including an unsupported charset name, returns false.
            Log.e("IntentAction", "Could not write file: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Metodo para guardar un contenido en un Fichero de texto temporal. Lo
     * borrará el sistema cuando lo estime conveniente
     *
     * @param context Contexto
     * @param prefix File Prefix. Puede estar vacio
     * @param sufix   File Sufix
     * @param text    Texto a guardar
     * @return URI del fichero
     */
    public static Uri saveToTempFile(Context context, String prefix, String sufix, String text) {
        File tmp_logfile = null;
        try {
            tmp_logfile = getTempFile(context, prefix, sufix);
            if (tmp_logfile == null) {
                return null;
            }
            /*
             * ensure we're overiding any existing file (paranoia)
             */
            if (tmp_logfile.canWrite()) {
                try (FileOutputStream fos1 = new FileOutputStream(tmp_logfile, false)) {

                    OutputStreamWriter out = new OutputStreamWriter(fos1, "cp1252");
                    BufferedWriter fOut = new BufferedWriter(out);

                    fOut.write(text);

                    fOut.close();
                }
            }
        } catch (Exception e) {
            Log.e("IntentAction", "Could not write file: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        // A file URI; adjuntarFichero turns it into a FileProvider URI before sharing.
        return Uri.fromFile(tmp_logfile);
    }

    /**
     * This method creates a temp file in the external cache directory of the
     * application, marked to be deleted on exit. If the file cannot be
     * created, this method returns null, otherwise it returns the File object.
     *
     * @param prefix file prefix
     * @param sufix   file sufix
     * @return File object representing the temp file.
     */
    private static File getTempFile(Context context, String prefix, String sufix) {
        File mytempfile = null;
        try {
            // createTempFile needs a prefix of at least three characters, so a shorter one is
            // padded.
            mytempfile = File.createTempFile(prefix.length() < 3 ? prefix + "tmp" : prefix, sufix, context.getExternalCacheDir());
            // Deleted only when the virtual machine exits normally.
            mytempfile.deleteOnExit();
        } catch (IOException e) {
            Log.e("IntentAction", "Could not create temp file: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return mytempfile;
    }


    /**
     * Prepare intent to send a message to any mail, log or favorite program but only TEXT
     *
     * @param context    the application context of the program that will send the intent
     * @param subject    Header of the message
     * @param msgContent Message content
     * @return Prepared send Intent object
     */
    public static Intent sendIntent(Context context, String subject,
                                    String msgContent) {

        // Plain text unless a caller sets another type, as adjuntarFichero does for its file.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, msgContent);

        return emailIntent;
    }

    /**
     * Prepare intent to send a message to any mail, log or favorite program but only TEXT
     *
     * @param context    the application context of the program that will send the intent
     * @param subject    Header of the message
     * @param msgContent Message content
     * @param ToAddress  destination
     * @param ToCC       destination/cc
     * @return Prepared send Intent object
     */
    public static Intent sendIntentCC(Context context, String subject,
                                      String msgContent, String ToAddress,
                                      String ToCC) {

        Intent emailIntent = sendIntent(context, subject, msgContent);

        if (ToAddress != null)
            emailIntent.putExtra(
                    android.content.Intent.EXTRA_EMAIL,
                    new String[]{ToAddress});


        if (ToCC != null)
            emailIntent.putExtra(
                    android.content.Intent.EXTRA_CC,
                    new String[]{ToCC});

        return emailIntent;
    }

    /**
     * Prepare intent to send a plain text message to a contact
     *
     * @param context    the application context of the program that will send the intent
     * @param subject    Header of the message
     * @param msgContent Message content
     * @param ToAddress  destination
     * @return Prepared send Intent object
     */
    public static Intent sendIntentCCForContact(Context context, String subject,
                                                String msgContent, String ToAddress) {

        Intent emailIntent = sendIntent(context, subject, msgContent);

        if (ToAddress != null)
            emailIntent.putExtra(
                    android.content.Intent.EXTRA_EMAIL,
                    new String[]{ToAddress});

        // The type is set after the extras; the chooser filters apps by it.
        emailIntent.setType("plain/text");
        return emailIntent;
    }

    /**
     * Prepare intent to send a message to any mail, log or favorite program but only TEXT
     *
     * @param context    the application context of the program that will send the intent
     * @param subject    Header of the message
     * @param msgContent Message content
     * @param ToAddress  destination
     * @param _BCC       destinations with copy oculted
     * @return Prepared send Intent object
     */
    public static Intent sendIntent(Context context, String subject,
                                    String msgContent, String[] ToAddress,
                                    String[] _BCC) {

        Intent emailIntent = sendIntent(context, subject, msgContent);

        if (ToAddress != null)
            emailIntent.putExtra(
                    android.content.Intent.EXTRA_EMAIL,
                    ToAddress);

        if (_BCC != null)
            emailIntent.putExtra(
                    android.content.Intent.EXTRA_BCC,
                    _BCC);

        return emailIntent;
    }

    /**
     * Attach files to intent object
     */
    private static void adjuntarFichero(Context context, Intent mailIntent, Uri attached, String mimeType) {
        // The authority must match the provider declared in the manifest, and the file must lie in
        // a path it shares.
        mailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                "com.dorsatix.controlhoras.file_provider", new File(attached.getPath())));
        mailIntent.setType(mimeType);
    }

    /**
     * Prepare intent to send a message to any mail, log or favorite program with an Attached file
     *
     * @param context    the application context of the program that will send the intent
     * @param subject    Header of the message
     * @param msgContent Message content
     * @param attached   URI of the file to send
     * @param mimeType   File type mimeType
     * @param ToAddress  destinations
     * @return Prepared send Intent object
     */
    public static Intent sendIntentWithAttached(Context context, String subject,
                                                String msgContent, Uri attached,
                                                String mimeType, String[] ToAddress) {

        Intent emailIntent = sendIntent(context, subject, msgContent, ToAddress, null);

        adjuntarFichero(context, emailIntent, attached, mimeType);
        return emailIntent;
    }

    /**
     * Prepare intent to send a message to any mail, log or favorite program with an Attached file
     *
     * @param context      the application context of the program that will send the intent
     * @param subject      Header of the message
     * @param msgContent   Message content
     * @param attached     URI of the file to send
     * @param mimeType     File type mimeType
     * @param ToAddress    destinations
     * @param _BCC         destinations with copy oculted
     * @return Prepared send Intent object
     */
    public static Intent sendIntentWithAttached(Context context, String subject,
                                                String msgContent, Uri attached,
                                                String mimeType, String[] ToAddress, String[] _BCC) {

        Intent emailIntent = sendIntent(context, subject, msgContent, ToAddress, _BCC);

        adjuntarFichero(context, emailIntent, attached, mimeType);
        return emailIntent;
    }

    /**
     * Prepare intent to send a message with a file attached to any mail, log or favorite program.
     *
     * @param context    the application context of the program that will send the intent
     * @param subject    Header of the message
     * @param msgContent Content of the message
     * @param attached   Uri of the file attached
     * @param mimeType   file with the file type
     * @param optionalTo optional destination
     * @return Prepared send Intent object
     */
    public static Intent sendIntentWithAttached(Context context, String subject,
                                                String msgContent, Uri attached,
                                                String mimeType, String optionalTo) {
        // A null destination becomes a null array so no EXTRA_EMAIL is added, instead of an array
        // holding null.
        String[] ToAddress = new String[1];
        if (optionalTo != null)
            ToAddress[0] = optionalTo;
        else
            ToAddress = null;

        return sendIntentWithAttached(context, subject, msgContent, attached, mimeType, ToAddress);
    }

    /**
     * Prepare intent to send a message with a file attached and a blind copy
     *
     * @param context      the application context of the program that will send the intent
     * @param subject      Header of the message
     * @param msgContent   Content of the message
     * @param attached     Uri of the file attached
     * @param mimeType     File with the file type
     * @param optionalTo   optional destination
     * @param optionalBCC  optional destination with copy oculted
     * @return Prepared send Intent object
     */
    public static Intent sendIntentWithAttachedAndCCO(Context context,
                                                      String subject, String msgContent, Uri attached,
                                                      String mimeType, String optionalTo, String optionalBCC) {

        String[] ToAddress = new String[1];
        if (optionalTo != null)
            ToAddress[0] = optionalTo;
        else
            ToAddress = null;

        // Same rule for the blind copy: null means no EXTRA_BCC.
        String[] ToBCC = new String[1];
        if (optionalBCC != null)
            ToBCC[0] = optionalBCC;
        else
            ToBCC = null;
        return sendIntentWithAttached(context, subject, msgContent, attached, mimeType, ToAddress, ToBCC);
    }
}
