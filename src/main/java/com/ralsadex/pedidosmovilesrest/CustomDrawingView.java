/*
 * Freehand drawing surface. Touch events build a smoothed Path that is drawn live, and on release
 * the stroke is painted into an offscreen bitmap the size of the view. onDraw layers that bitmap,
 * the stroke in progress, and a grey circle at the latest touch point. clearDrawing blanks the
 * drawing by re-running onSizeChanged to make a new bitmap. saveDrawing reads the view's drawing
 * cache and returns it as a 256x256 JPEG byte array. onSizeChanged must have run before onDraw or
 * touch_up, because both use the bitmap it creates.
 */
package com.ralsadex.pedidosmovilesrest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class CustomDrawingView extends View
{
    /**
     * Kept so clearDrawing can rebuild a bitmap of the same size.
     */
    public int width;
    public int height;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint mPaint;
    private Paint mBitmapPaint;
    private Paint circlePaint;
    private Path circlePath;
    private float mX, mY;
    /**
     * In pixels: a move is ignored unless it shifts at least 2 on x or on y, which keeps the path
     * from gaining a segment for every tiny jitter.
     */
    private static final float TOUCH_TOLERANCE = 2;

    public CustomDrawingView(Context context) {
        super(context);
        init(null);
    }

    public CustomDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomDrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public CustomDrawingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet set){

        mPaint = new Paint();
        mPaint.setAntiAlias(true); //suavizado
        mPaint.setDither(true); //mezcla
        mPaint.setColor(Color.BLACK);//color
        mPaint.setStyle(Paint.Style.STROKE); //relleno
        mPaint.setStrokeJoin(Paint.Join.ROUND); //Join, estilo de los puntos de conexion entre lineas
        mPaint.setStrokeCap(Paint.Cap.ROUND); //Cap, estilo para los puntos de pintura
        mPaint.setStrokeWidth(2); //ancho del trazo

        mPath = new Path(); //segun parametros tambien se pueden dibujar figuras predefinidas o hacer una concatenacion de puntos
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        circlePaint = new Paint();
        circlePath = new Path();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.LTGRAY);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.MITER);
        circlePaint.setStrokeWidth(10f);

        // Needed so saveDrawing can get the rendered image from getDrawingCache.
        setDrawingCacheEnabled(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        width=w;
        height= h;
        // Always a new blank bitmap, so any size change discards the strokes drawn so far.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Order matters: finished strokes go at the bottom, the live stroke over them and the
        // cursor circle on top.
        canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
        canvas.drawPath(circlePath, circlePaint);
    }

    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y); //equivale a penUp, se inicia la linea en este punto
        mX = x;
        mY = y;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // The previous point is the control point and the midpoint is the end. For example,
            // going from (0,0) to (10,4) ends the curve at (5,2), so the line bends smoothly
            // through the sampled points.
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2); //suavizado
            mX = x;
            mY = y;
            circlePath.reset();
            circlePath.addCircle(mX, mY, 10, Path.Direction.CW);
        }
    }

    private void touch_up() {
        // quadTo last stopped at a midpoint, so this finishes the stroke at the last accepted
        // point.
        mPath.lineTo(mX, mY);
        circlePath.reset();
        // The stroke is painted into the bitmap and then reset, so onDraw shows it once, from the
        // bitmap.
        mCanvas.drawPath(mPath, mPaint);
        mPath.reset();
    }

    public void clearDrawing()
    {
        // Turning the cache off and on again drops the cached image, so the next getDrawingCache
        // shows the cleared bitmap.
        setDrawingCacheEnabled(false);
        // don't forget that one and   the match  with   setDrawingCacheEnabled(true)
        onSizeChanged(width, height, width, height);
        invalidate();
        setDrawingCacheEnabled(true);
    }

    public byte[] saveDrawing()
    {
        // extractThumbnail scales and centre-crops to 256x256, so the edges of a non-square view
        // are cut off.
        Bitmap resizedBitmap =ThumbnailUtils.extractThumbnail(getDrawingCache(),256,256);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        return stream.toByteArray();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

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
        // Returning true keeps the gesture, so the MOVE and UP events keep arriving here.
        return true;
    }
}
