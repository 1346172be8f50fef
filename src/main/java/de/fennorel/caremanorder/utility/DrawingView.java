/*
 * Collects every touch stroke in one path and paints it in black over a white background.
 * getPicture renders the same drawing into a bitmap of the view's size. The path is never reset,
 * so the view keeps all strokes made on it.
 */
package de.fennorel.caremanorder.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature field: draws the strokes of the finger and hands them out as a picture on white.
 */
public class DrawingView extends View {

    private final Path m_Path = new Path();
    private final Paint m_Paint = new Paint();

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_Paint.setColor(Color.BLACK);
        m_Paint.setAntiAlias(true);
        m_Paint.setStyle(Paint.Style.STROKE);
        m_Paint.setStrokeWidth(6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(m_Path, m_Paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            m_Path.moveTo(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            m_Path.lineTo(event.getX(), event.getY());
        }
        invalidate();
        // Returning true for the down event keeps the move and up events of that gesture coming to
        // this view.
        return true;
    }

    public Bitmap getPicture() {
        // Bitmap.createBitmap rejects a zero width or height, so a view with no size yet, 0 by 0,
        // gives a 1 by 1 bitmap. draw runs onDraw, white background included.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
