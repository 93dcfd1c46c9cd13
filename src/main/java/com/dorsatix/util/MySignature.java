/*
 * A View that records a hand-drawn signature into an offscreen bitmap and exports it as a PNG file
 * or as an iText Image. The constructor sizes the bitmap to the screen width and five sixths of
 * the screen height, fills it white and writes the title lines on it. Touch events build a Path,
 * smoothed with quadratic curves, which is drawn live in onDraw and copied into the bitmap when
 * the finger lifts. The two save methods compress that bitmap. The bitmap therefore holds every
 * finished stroke, while the path holds only the stroke in progress.
 */
package com.dorsatix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

public class MySignature extends View {
    private int inkColor = Color.BLACK;
    private int bgColor = Color.WHITE;
    /**
     * Holds the titles and every finished stroke; the save methods export it.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * Holds only the stroke being drawn now; it is reset at each touch start and after each
     * commit.
     */
    private Path mPath;
    private Paint mBitmapPaint;

    /**
     * Last accepted touch point, used as the curve control point on the next move.
     */
    private float mX, mY;
    /**
     * Pixel distance a touch must move on at least one axis before it is added to the path.
     */
    private static final float TOUCH_TOLERANCE = 4;
    private Paint mPaint = new Paint();
    private Paint mPencil;

    /**
     * Bitmap size in pixels, taken from the screen and not from the view's laid-out size.
     */
    private int mGestureThreshold_Ancho;
    private int mGestureThreshold_Largo;

    public MySignature(Context context,String[] _titulo) {

        super(context);

        //Paint default used
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(inkColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(5);
        // setColor also sets alpha, so this call must come after it; strokes are drawn at alpha
        // 100 out of 255.
        mPaint.setAlpha(100);

        //Paint para el texto
        mPencil = new Paint();
        mPencil.setColor(Color.BLUE);
        mPencil.setTextSize(40);

        final float scale = getResources().getDisplayMetrics().density;

        //Dimensiones de la pantalla, dejando libre una sexta parte del alto
        mGestureThreshold_Ancho=getResources().getDisplayMetrics().widthPixels;
        mGestureThreshold_Largo=getResources().getDisplayMetrics().heightPixels;
        // Drops a sixth of the height, e.g. 1920 - 1920/6 = 1600.
        mGestureThreshold_Largo=mGestureThreshold_Largo - mGestureThreshold_Largo/6;
        Log.v("MySignature","mGestureThreshold_Largo= "+mGestureThreshold_Largo);
        Log.v("MySignature","mGestureThreshold_Ancho= "+mGestureThreshold_Ancho);
        Log.v("MySignature","scale= "+scale);

        //Creación del bitmap
        mBitmap = Bitmap.createBitmap(mGestureThreshold_Ancho, mGestureThreshold_Largo, Bitmap.Config.ARGB_8888);
        bgColor = Color.WHITE;
        inkColor = Color.BLACK;
        // The white fill makes the exported PNG opaque instead of transparent.
        mBitmap.eraseColor(bgColor);
        //Setup del canvas
        mCanvas =new Canvas(mBitmap);

        //Creación de la colección de puntos(path)
        mPath = new Path();
        mBitmapPaint=new Paint(Paint.DITHER_FLAG);

        // Title baselines start at y=50 and step 45 pixels (50, 95, 140...), each at x=10 with
        // text size 40.
        int posY=50;
        for (int i=0;i<_titulo.length; i++)
        {
            mCanvas.drawText(_titulo[i], 10, posY, mPencil);
        	posY+=45;
        }
        mPencil.setTextSize(30);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    protected void clear() {

        // Paints over the whole bitmap, so the title lines are erased along with the strokes.
        mCanvas.drawColor(bgColor);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
    }

    //De aqui saco el dibujito...
    @Override
    protected void onDraw(Canvas canvas) {

        // Order matters: background, then the saved bitmap, then the stroke in progress on top.
        canvas.drawColor(bgColor);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        //Dibuja el trazo en curso:
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * Any stroke that was not committed is thrown away.
     */
    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // E.g. from (100,100), a move to (102,103) is skipped (2 and 3 are both under 4), but a
        // move to (105,100) is kept.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves through the previous point toward the midpoint, e.g. control (100,100) and
            // end (102.5,100), so the line stays smooth.
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
    }
    private void touch_up() {
        // Closes the stroke at the last accepted point, which the last curve only reached halfway.
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);
        // kill this so we don't double draw
        mPath.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();


        // Actions other than down, move and up are ignored, so a cancelled stroke stays
        // uncommitted until the next down resets it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        // Returning true for every event keeps the move and up events coming after a down.
        return true;
    }




    /**
     *
     * @param context   Contexto
     * @param directorio directorio donde guardar la firma. Si no existe lo crea
     * @param elNombre   Nombre del fichero .PNG. Si no existe lo crea. Si existe lo sobreescribe
     * @return Imagen o null si error
     */
    public Image saveFirmaToFile(Context context, String directorio, String elNombre) {
        File fileimage;
        FileOutputStream fos;
        try
        {
            // make sure the directory exists
            File dir = new File(directorio);
            // mkdirs returns false when the directory already exists, so isDirectory decides
            // whether that case is accepted.
            if (!dir.mkdirs() && !dir.isDirectory()) {
                throw new IOException("No se ha podido acceder al directorio: " + directorio);
            }

            fileimage = new File(directorio, elNombre+".png");
            // Opening the stream truncates an existing file with the same name.
            fos = new FileOutputStream(fileimage);
            // PNG is lossless, so the quality value 100 has no effect.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            // Also adds a copy of the PNG to the device's shared image store.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), fileimage.getAbsolutePath(), fileimage.getName(), fileimage.getName());

            // The Image is read back from the saved file, so it matches what was written; each
            // caught exception leads to the null return instead.
            return Image.getInstance(fileimage.getAbsolutePath());
        } catch (BadElementException e) {
            e.printStackTrace();
            Log.e("FrmFirma", "BadElementException: " + e.toString());
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("FrmFirma", "MalformedURLException: " + e.toString());
        }
        catch (FileNotFoundException ex) {
            Log.e("FrmFirma", "FileNotFoundException: "+ ex.toString() );
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("FrmFirma", "IOException: " + e.toString());
        }
        return null;
    }

    /**
     * Pasa la firma a Imagen
     * @return Imagen o null si error
     */
    public Image saveFirmaToImage() {
        try {
            // Compresses in memory, so no file or image store entry is created.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image image = Image.getInstance(stream.toByteArray());
            stream.close();
            return image;
        } catch (BadElementException e) {
            e.printStackTrace();
            Log.e("FrmFirma", "BadElementException: " + e.toString());
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("FrmFirma", "MalformedURLException: " + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("FrmFirma", "IOException: " + e.toString());
        }
        return null;
    }

}
