/*
 * Draws a run of text on a filled rounded rectangle in its own background and text colours.
 * getSize reserves the measured text width plus bgWidth, and draw fills the rectangle to that same
 * width, then draws the text shifted right by half of bgWidth so the padding is split between both
 * sides.
 */
package com.lenovo.telsanix.uitils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundBackgroundColorSpan extends ReplacementSpan {

    public int bgColor;//背景色
    public int textColor;//字符色
    public int round;//矩形的圆角
    public int bgWidth;//宽
    public RoundBackgroundColorSpan(int bgColor,int textColor,int round,int bgWidth){
        super();
        this.bgColor=bgColor;
        this.textColor=textColor;
        this.round=round;
        this.bgWidth=bgWidth;
    }
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return (int)paint.measureText(text,start,end)+bgWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The shared Paint's colour is saved here and restored at the end, so text drawn after
        // this span keeps its original colour.
        int color=paint.getColor();
        paint.setColor(bgColor);
        float rIWidth=(int)paint.measureText(text,start,end)+bgWidth;
        RectF rectF=new RectF(x,top+1,rIWidth+x,bottom-1);
        canvas.drawRoundRect(rectF,round,round,paint);
        paint.setColor(textColor);
        canvas.drawText(text,start,end,x+bgWidth/2,y,paint);
        paint.setColor(color);
    }
}
