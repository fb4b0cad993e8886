// Stand-in for the PlayPauseView library (com.ohoussein.playpause), written for this project from how
// the app calls it; not the library's code. Draws a play triangle or two pause bars in one colour.
package com.ohoussein.playpause;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class PlayPauseView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean isPlay = true;

    public PlayPauseView(Context context) {
        this(context, null);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is fixed and attrs is only passed on to View, unlike the library's view,
        // which takes its colours from layout attributes.
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.FILL);
        setClickable(true);
    }

    // true shows the play triangle, false the pause bars.
    public void change(boolean isPlay) {
        // The shape switches at once on the next draw, unlike the library's view, which animates
        // the morph between play and pause.
        this.isPlay = isPlay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(w, h);
        float left = getPaddingLeft() + (w - side) / 2;
        float top = getPaddingTop() + (h - side) / 2;
        if (isPlay) {
            path.reset();
            path.moveTo(left + side * 0.2f, top + side * 0.1f);
            path.lineTo(left + side * 0.9f, top + side * 0.5f);
            path.lineTo(left + side * 0.2f, top + side * 0.9f);
            path.close();
            canvas.drawPath(path, paint);
        } else {
            canvas.drawRect(left + side * 0.2f, top + side * 0.1f, left + side * 0.4f, top + side * 0.9f, paint);
            canvas.drawRect(left + side * 0.6f, top + side * 0.1f, left + side * 0.8f, top + side * 0.9f, paint);
        }
    }
}
