/*
 * A custom View that shows one bitmap, zoomable between 0.2x and 8.5x and pannable within the
 * view's bounds. Scale, offsets and sizes are package-visible and shared with the two gesture
 * listeners, which call zoomTo, moveBy, fitToScreen and resetZoom and toggle fitted. onSizeChanged
 * records the view size and fits the image. onDraw translates by the offset, then scales. All
 * touch events go to both detectors.
 */
package com.alrofen.playtrip2.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ZoomImageView extends View {

    private Bitmap bitmap;
    public String placeholderText;
    /**
     * Current zoom factor. It is written only through setScale, so it stays within 0.2 to 8.5.
     */
    float scale =1.0f;
    private float fitScaleX;
    private float fitScaleY;
    boolean fitted = true;
    private float offsetX;
    private float offsetY;
    private float imageWidth;
    private float imageHeight;

    /**
     * View and scaled image sizes in pixels, which the gesture listeners read when deciding
     * whether a fling can move the image.
     */
    int viewWidth;
    int viewHeight;
    int scaledWidth;
    int scaledHeight;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private boolean dragging;
    private Paint paint;

    /**
     * Clamps the factor and recomputes the scaled size. For example, 10 becomes 8.5, and a 400 px
     * wide image then spans 3400 px.
     */
    private void setScale(float s) {
        scale = s;
        if (scale > 8.5f) {
            scale = 8.5f;
        } else if (scale < 0.2f) {
            scale = 0.2f;
        }
        scaledWidth = (int) (imageWidth * scale);
        scaledHeight = (int) (imageHeight * scale);
    }

    /**
     * An axis where the image is smaller than the view is centered and ignores the delta.
     * Otherwise the offset is clamped to the range viewSize - scaledSize to 0, so no gap opens at
     * either edge. For example, with a 1000 px view and a 1600 px image the range is -600 to 0,
     * and moving +50 from -10 clamps to 0. postInvalidate is used because the fling thread also
     * calls this method.
     */
    final void moveBy(float x, float y) {
        if (scaledWidth < viewWidth) {
            offsetX = (viewWidth - scaledWidth) / 2;
        } else {
            offsetX += x;
            if (offsetX < viewWidth - scaledWidth) {
                offsetX = viewWidth - scaledWidth;
            } else if (offsetX > 0) {
                offsetX = 0;
            }
        }
        if (scaledHeight < viewHeight) {
            offsetY = (viewHeight - scaledHeight) / 2;
        } else {
            offsetY += y;
            if (offsetY < viewHeight - scaledHeight) {
                offsetY = viewHeight - scaledHeight;
            } else if (offsetY > 0) {
                offsetY = 0;
            }
        }
        postInvalidate();
    }

    final void zoomTo(float s) {
        float oldWidth = scaledWidth;
        float oldHeight = scaledHeight;
        setScale(s);
        // Shifts by half the size change so the image's midpoint keeps its screen position.
        // Growing from 800 to 1000 px moves offsetX by -100. moveBy(0, 0) then re-clamps the
        // result.
        offsetX -= (scaledWidth - oldWidth) / 2;
        offsetY -= (scaledHeight - oldHeight) / 2;
        moveBy(0, 0);
    }

    private boolean canDrag() {
        // True only when the image is wider than the view and is not pinned at either horizontal
        // edge.
        return scaledWidth > viewWidth && offsetX != viewWidth - scaledWidth && offsetX != 0;
    }

    public void fitToScreen() {
        fitScaleX = viewWidth / imageWidth;
        fitScaleY = viewHeight / imageHeight;
        // The smaller ratio makes the whole image fit. For a 1080x1920 view and a 2160x1080 image,
        // the ratios are 0.5 and about 1.78, so 0.5 wins, giving 1080x540 with offsetY = 690.
        setScale(fitScaleX < fitScaleY ? fitScaleX : fitScaleY);
        offsetX = (viewWidth - scaledWidth) / 2;
        offsetY = (viewHeight - scaledHeight) / 2;
    }

    public void resetZoom() {
        setScale(1.0f);
        offsetX = (viewWidth - scaledWidth) / 2;
        offsetY = (viewHeight - scaledHeight) / 2;
    }

    /**
     * Synchronized with onDraw and setImageBitmap, so a bitmap is never recycled while it is being
     * drawn or swapped.
     */
    public synchronized void recycleBitmap() {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    public ZoomImageView(Context context, ResultCallback listener, String imageUri) {
        super(context);
        this.listener = listener;
        setBackgroundColor(Color.DKGRAY);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        gestureDetector = new GestureDetector(context, new ZoomGestureListener(this));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener(this));
        this.imageUri = imageUri;
    }

    public String imageUri;
    ResultCallback listener;

    @Override
    protected synchronized void onDraw(Canvas canvas) {
    	Log.d("alrofen", "xImageView onDraw:"+bitmap);
        // With no bitmap, the placeholder or the default loading text is drawn with its left
        // baseline at the view center.
        if (bitmap != null) {
            canvas.save();
            canvas.translate(offsetX, offsetY);
            canvas.scale(scale, scale);
            try {
                canvas.drawBitmap(bitmap, 0, 0, paint);// 忽略绘制时的异常
            } catch (Exception e) {
            }
            super.onDraw(canvas);
            canvas.restore();
        } else {
        	if(placeholderText!=null) {
        		canvas.drawText(placeholderText, (getWidth()) / 2, (getHeight()) / 2, paint);
        	}else {
        		canvas.drawText("加载中...", (getWidth()) / 2, (getHeight()) / 2, paint);
        	}
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        fitToScreen();
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. The method returns true so the view keeps receiving the
        // rest of the gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = canDrag();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = canDrag();
                }
                break;
        }
        return true;
    }

    /**
     * A null bitmap leaves the current image in place. A new bitmap recycles the previous one and
     * updates the image size, but does not recompute the scale or request a redraw.
     */
    public synchronized void setImageBitmap(Bitmap bm) {
    	Log.d("alrofen", "setImageBitmap:"+bm);
        if (bm != null) {
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = null;
            }
            bitmap = bm;
            imageWidth = bm.getWidth();
            imageHeight = bm.getHeight();
        }
    }

}
