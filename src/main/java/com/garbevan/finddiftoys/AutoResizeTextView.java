/*
 * A TextView that shrinks its font until the wrapped text fits inside its padded box. Each fit
 * starts again from the size the view had when it was built, and it runs after setTextAutoSize and
 * after every size change.
 */
package com.garbevan.finddiftoys;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
    private final float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once, so a size shrunk for long text never becomes the ceiling for later,
        // shorter text.
        maxTextSize = getTextSize();
    }

    public void setTextAutoSize(String text) {
        setText(text);
        resizeText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText();
    }

    private void resizeText() { //уменьшаем шрифт, пока текст не влезет в размеры
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the view has no size, so nothing is fitted yet; onSizeChanged calls this
        // again once a size exists.
        if (width <= 0 || height <= 0)
            return;
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Steps down 1 px per try, e.g. from 40 px with text that first fits at 34 it builds
        // layouts at 40, 39 … 34, seven in all; once the size drops to 1 px or less it stops and
        // keeps that size even if the text still overflows.
        while (size > 1) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            if (layout.getHeight() <= height)
                break;
            size--;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
