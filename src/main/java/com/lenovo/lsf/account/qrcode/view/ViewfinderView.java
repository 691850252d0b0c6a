/*
 * Draws the scanner overlay on every onDraw, using the framing rect taken from the CameraManager
 * singleton; if there is no rect yet, nothing is drawn. The scan line position lives in
 * scanLineTop and carries over between frames, and each draw ends by posting a redraw of the frame
 * area 50 ms later, so the animation keeps itself going while a rect exists. setResultBitmap and
 * clearResultBitmap switch the mask between its darker and lighter shade. addPossibleResultPoint
 * may be called from the decoder's callback, so it shares the point set with onDraw under a lock.
 */
package com.lenovo.lsf.account.qrcode.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.lenovo.lsf.account.qrcode.camera.CameraManager;
import com.lenovo.lsf.lenovoid.data.CommonUtils;
import com.lenovo.lsf.lenovoid.utility.AccountUtils;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the scan line
 * animation and the hint texts.
 *
 */
public final class ViewfinderView extends View {

    /**
     * One Paint serves the mask, the corner brackets and the scan line, and its colour is set
     * again before each use.
     */
    public final Paint paint;
    /**
     * Its only use in onDraw is to pick the darker mask colour while it is non-null.
     */
    public Bitmap resultBitmap;
    public final int maskColor;
    public final int resultMaskColor;
    public final int frameColor;
    /**
     * The y coordinate of the scan line bitmap's top edge, in view pixels. It is kept across draws
     * and may be above frame.top while the line slides in.
     */
    public int scanLineTop;
    public boolean scanLineStarted = false;
    public Bitmap scanLineBitmap;

    /**
     * Both writers synchronize on the set itself, because it is filled by the decoder callback and
     * cleared in onDraw.
     */
    public Collection<ResultPoint> possibleResultPoints;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        Resources resources = getResources();
        maskColor = Color.parseColor("#60000000");
        // This mask is more opaque than maskColor and is used while a result bitmap is set.
        resultMaskColor = Color.parseColor("#b0000000");

        int scannerAlpha = Color.parseColor("#99000000");
        frameColor = Color.parseColor("#FFFFFFFF");
        possibleResultPoints = new HashSet<ResultPoint>(5);
        int drawableId =  CommonUtils.getResourceId(context,"drawable","com_lenovo_lsf_qrcode_scan_line");
        Drawable drawable = getResources().getDrawable(drawableId);
        if (null != drawable) { 
            // The cast assumes that the named drawable is a BitmapDrawable. If the bitmap stays
            // null, no scan line is drawn.
            scanLineBitmap = ((BitmapDrawable) drawable).getBitmap();
        }
    }
    
    /**
     * 清除结果Bitmap
     */
    public void clearResultBitmap(){
        resultBitmap = null;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Returning here also skips the postInvalidateDelayed at the end, so the animation loop
        // stops until something else invalidates the view.
        Rect frame = CameraManager.get().getFramingRect();
        if (frame == null) {
            return;
        }
        // Candidate points are only wanted until the next frame
        synchronized (possibleResultPoints) {
            possibleResultPoints.clear();
        }
        // This runs on the first draw that has a frame. The line starts just above the frame, e.g.
        // frame.top 200 and a bitmap 20 px high give scanLineTop 180.
        if(!scanLineStarted){
            scanLineStarted = true;
            if(null != scanLineBitmap){
                scanLineTop = frame.top - scanLineBitmap.getHeight();
            } else {
                scanLineTop = frame.top;
            }
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultMaskColor : maskColor);
        // The four bands leave the rows frame.top..frame.bottom and the columns
        // frame.left..frame.right undarkened, both inclusive. The +1 offsets keep the right and
        // bottom edge lines clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
      //draw top text info
      canvas.save();
      // The origin moves to the frame's horizontal centre, 40 dp above its top. save/restore
      // undoes this before the next step.
      canvas.translate(frame.left + frame.width()/2, frame.top - AccountUtils.dpToPx(getContext(), 40f));
      TextPaint textPaint = new TextPaint();
      textPaint.setColor(Color.WHITE);
      textPaint.setTextSize(AccountUtils.dpToPx(getContext(), 14f));
      textPaint.setTextAlign(Paint.Align.CENTER);
      String text_top=getResources().getString(CommonUtils.getPrefixedResourceId(getContext(), "string", "qr_code_top_tip"));
      StaticLayout layout_top = new StaticLayout(text_top, textPaint,canvas.getWidth(), 
          Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
      layout_top.draw(canvas);
      canvas.restore();

      //draw bottom text info
      canvas.save();
      // The bottom hint starts 29 dp below the frame, centred the same way as the top one.
      canvas.translate(frame.left + frame.width()/2, frame.bottom + AccountUtils.dpToPx(getContext(), 29f));
      TextPaint textPaint_bottom = new TextPaint();
      textPaint_bottom.setColor(Color.WHITE);
      textPaint_bottom.setTextSize(AccountUtils.dpToPx(getContext(), 14f));
      textPaint_bottom.setTextAlign(Paint.Align.CENTER);
      String text_bottom=getResources().getString(CommonUtils.getPrefixedResourceId(getContext(), "string", "qr_code_bottom_tip"));
      StaticLayout layout_bottom = new StaticLayout(text_bottom, textPaint_bottom,canvas.getWidth(), 
          Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
      layout_bottom.draw(canvas);
      canvas.restore();
        paint.setColor(frameColor);

        // These are raw pixels, not dp. Each corner gets a 50×7 horizontal bar and a 7×50 vertical
        // bar inside the frame, e.g. at top-left (left,top)-(left+50,top+7) and
        // (left,top)-(left+7,top+50).
        final int LINE_LENGTH = 50;
        final int LINE_WIDTH = 7;
        canvas.drawRect(frame.left, frame.top, frame.left + LINE_LENGTH, frame.top + LINE_WIDTH, paint);
        canvas.drawRect(frame.right - LINE_LENGTH, frame.top, frame.right, frame.top + LINE_WIDTH, paint);
        canvas.drawRect(frame.left, frame.bottom - LINE_WIDTH, frame.left + LINE_LENGTH, frame.bottom, paint);
        canvas.drawRect(frame.right - LINE_LENGTH, frame.bottom - LINE_WIDTH, frame.right, frame.bottom,paint);
        canvas.drawRect(frame.left, frame.top, frame.left + LINE_WIDTH, frame.top + LINE_LENGTH, paint);
        canvas.drawRect(frame.left, frame.bottom - LINE_LENGTH, frame.left + LINE_WIDTH, frame.bottom, paint);
        canvas.drawRect(frame.right - LINE_WIDTH, frame.top, frame.right, frame.top + LINE_LENGTH, paint);
        canvas.drawRect(frame.right - LINE_WIDTH, frame.bottom - LINE_LENGTH, frame.right, frame.bottom, paint);
        // draw scan line
        if(null != scanLineBitmap){
            int scanLineStep = 8;
            // The line moves 8 px per draw, about 160 px per second at the 50 ms interval. Once
            // its top passes frame.bottom it restarts above the frame.
            scanLineTop += scanLineStep;
            if (scanLineTop > frame.bottom){
                scanLineTop = frame.top - scanLineBitmap.getHeight();
            }
            Rect src = new Rect();
            Rect desc = new Rect();
            src.left = 0;
            src.right = scanLineBitmap.getWidth();
            src.top = 0;
            desc.left = frame.left;
            desc.right = frame.right;
            desc.top = scanLineTop;
            // This clips the part of the bitmap above the frame. With frame.top 200, scanLineTop
            // 188 and height 20, source rows 12..20 are drawn at 200..208.
            if(scanLineTop > frame.top){
                src.top = 0;
                desc.top = scanLineTop;
            }else{
                src.top = frame.top - scanLineTop;
                desc.top = frame.top;
            }

            // This clips at the bottom. With frame.bottom 500, scanLineTop 490 and height 20,
            // source rows 0..10 are drawn at 490..500.
            if(frame.bottom - scanLineTop > scanLineBitmap.getHeight()){
                src.bottom = scanLineBitmap.getHeight();
                desc.bottom = scanLineTop + scanLineBitmap.getHeight();
            } else {
                src.bottom = frame.bottom - scanLineTop;
                desc.bottom = frame.bottom;
            }
            // Horizontally the bitmap is stretched to the frame's width, while the source and
            // destination heights always match.
            canvas.drawBitmap(scanLineBitmap, src, desc, paint);
        }
        // Request another update at the animation interval, but only
        // repaint the framing rect,
        // not the entire viewfinder mask.
        postInvalidateDelayed(50L,frame.left, frame.top, frame.right, frame.bottom);

    }

    /**
     * invalidate forces a full redraw, so the mask shade changes at once.
     */
    public void setResultBitmap(Bitmap barcode) {
        this.resultBitmap = barcode;
        invalidate();
    }

    /**
     * Reached through ResultPointListener from the decoder side.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
        }
    }

}
