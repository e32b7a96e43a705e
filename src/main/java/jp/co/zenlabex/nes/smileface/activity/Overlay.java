package jp.co.zenlabex.nes.smileface.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import jp.co.zenlabex.nes.smileface.accessor.OverlayTouchListener;

/**
 * This class is used to draw the overlay canvas on top of camera and provide this overlay to user can be zoom user/ move
 */
public class Overlay extends View {
    /**
     * Border rectangle grown by overlayTouchSize on every side; it sets the touch region.
     */
    private Path drawPath;
    private Point displaySize;
    private Context mContext;
    private Paint paint;
    /**
     * Each zoom step changes the scale by 0.03, about 3 percent of the base rectangle.
     */
    private float scaleFactor = 0.03f;
    private int linePath = 8;
    private float scaleX;
    private float scaleY;
    private Point centerPoint;
    private RectF drawRectF;
    /**
     * Pixels of touch slack outside the border; the band that counts as touching the border
     * reaches 2x this inside it.
     */
    private int overlayTouchSize = 50;
    private Region drawRegion;
    /**
     * Base width is 75% of the view; height is 4/3 of that, for example width 1080 gives 810x1080.
     */
    private float overlayWidthRatio = 0.75f;
    // current color of overlay
    private String currentColor = "#00ccff";
    // overlay normal color
    private final String normalColor = "#00ccff";
    // Red color for selecting overlay
    private final String selectColor = "#ff0000";
    private OverlayTouchListener OverlayLsn;

    public Overlay(Context context) {
        super(context);
        this.mContext = context;
        paint = new Paint();
        displaySize = new Point();
        centerPoint = new Point();
    }

    /**
     * @param distanceX move distance base on X-Axis
     * @param distanceY move distance base on Y-Axis
     */
    public void MoveOverLayto(float distanceX, float distanceY) {
        Log.d("Overlay", String.format("MoveOverLayto %f %f: ", distanceX, distanceY));
        Point toPoint = new Point();
        // Fractional movement is cut off by the int cast, so moves smaller than 1px have no
        // effect.
        toPoint.x = centerPoint.x + (int) distanceX;
        toPoint.y = centerPoint.y + (int) distanceY;
        // calculate left position
        float left = toPoint.x - drawRectF.width() / 2;
        float top = toPoint.y - drawRectF.height() / 2;
        float right = toPoint.x + drawRectF.width() / 2;
        float bottom = toPoint.y + drawRectF.height() / 2;
        Log.d("Overlay MoveOverLayto", String.format("LEFT: %f RIGHT: %f TOP: %f BOTTOM: %f", left, right, top, bottom));

        // We need to check max left , max right , max top, max bottom
        if (left >= 0 && right <= displaySize.x
                && top >= 0 && bottom <= displaySize.y) {
            // Needs a prior draw, because drawRectF is null until the first draw after measuring.
            centerPoint.x += distanceX;
            centerPoint.y += distanceY;
            invalidate();
        }
    }

    /**
     * Once the view is laid out, we get display width, height and default centered point of overlay
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted so it runs after layout, when measured sizes are known; the listener must be set
        // before attaching or this throws.
        post(new Runnable() {
            public void run() {
                // get displaySize
                displaySize.x = getMeasuredWidth();
                displaySize.y = getMeasuredHeight();
                // Get centered point
                centerPoint.x = displaySize.x / 2;
                centerPoint.y = displaySize.y / 2;
                // default scale of overlay
                scaleX = 1.0f;
                scaleY = 1.0f;
                OverlayLsn.OnOverlaySize(displaySize);
                invalidate();
            }
        });
    }

    /**
     * @param isBigger
     */
    public void Zoom(boolean isBigger) {
        Log.d("Overlay", "Zoom detected");
        // Growing is allowed only when the next step still fits the view; shrinking stops near one
        // fifth of the view width.
        if (isBigger && IsOverlayInFrame()) {
            Log.d("Overlay", "Start to zoom bigger");
            scaleX += scaleFactor;
            scaleY += scaleFactor;
            invalidate();
        } else if (!isBigger && IsOverlayReachMinSize()) {
            scaleX -= scaleFactor;
            scaleY -= scaleFactor;
            invalidate();
        }
    }

    /**
     * When user press down or up overlay, we change color of overlay corespondingly
     *
     * @param isSelecting
     */
    public void overlayIsSelecting(boolean isSelecting) {
        currentColor = isSelecting ? selectColor : normalColor;
        // invalid draw method
        invalidate();
    }

    /**
     * Override draw method to wide Overlay View
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // there is an event that this view haven't calculated displaysize
        if (displaySize.x > 0) {
            paint.setColor(Color.parseColor(currentColor));
            paint.setStrokeWidth(linePath);
            paint.setStyle(Paint.Style.STROKE);
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            // inside & outside rect
            drawRectF = new RectF();
            // this rect for clipping
            int wRect = (int) (displaySize.x * overlayWidthRatio);
            // 4:3
            int hRect = wRect * 4 / 3;
            int left = (displaySize.x - wRect) / 2;
            int top = (displaySize.y - hRect) / 2;
            RectF clipRectF = new RectF(left, top, left + wRect, top + hRect);
            // create matrix to transform rectangle clip
            Matrix scaleMatrix = new Matrix();

            // Scaling happens about the origin, so only the rectangle size is used; its position
            // comes from centerPoint.
            scaleMatrix.postScale(scaleX, scaleY);
            scaleMatrix.mapRect(drawRectF, clipRectF);
            // draw rectangle
            RectF r = new RectF();
            r.set(centerPoint.x - drawRectF.width() / 2,
                    centerPoint.y - drawRectF.height() / 2,
                    centerPoint.x + drawRectF.width() / 2,
                    centerPoint.y + drawRectF.height() / 2);
            canvas.drawRect(r, paint);


            Log.d("Overlay draw",
                    String.format("++++++++LEFT: %f TOP: %f W: %f H: %f", r.left, r.top, r.width(), r.height()));
            // save drawRectF
            drawRectF = r;

            OverlayLsn.OnMatrixChanged(drawRectF);


            drawPath = new Path();
            drawPath.moveTo(r.left - overlayTouchSize, r.top - overlayTouchSize);
            drawPath.lineTo(r.right + overlayTouchSize, r.top - overlayTouchSize);
            drawPath.lineTo(r.right + overlayTouchSize, r.bottom + overlayTouchSize);
            drawPath.lineTo(r.left - overlayTouchSize, r.bottom + overlayTouchSize);
            drawPath.close();


            // Region limited to the grown bounds; it is rebuilt on every draw, so it follows moves
            // and zooms.
            drawRegion = new Region();
            drawRegion.setPath(drawPath, new Region((int) r.left - overlayTouchSize,
                    (int) r.top - overlayTouchSize,
                    (int) r.right + overlayTouchSize,
                    (int) r.bottom + overlayTouchSize));


        }
    }

    // Handle touch event
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Point downPoint = new Point();
        downPoint.x = (int) event.getX();
        downPoint.y = (int) event.getY();


        if (drawRegion != null) {

            if (drawRegion.contains(downPoint.x, downPoint.y)) {
                // check other part
                if (downPoint.x > drawRectF.left + overlayTouchSize * 2
                        && downPoint.x < drawRectF.right - overlayTouchSize * 2
                        && downPoint.y > drawRectF.top + overlayTouchSize * 2
                        && downPoint.y < drawRectF.bottom - overlayTouchSize * 2) {
                    // Touch inside the overlay, away from its border: ignored
                } else {
                    if (OverlayLsn != null) {
                        OverlayLsn.OnOverlayTouched();
                        overlayIsSelecting(true);
                        return super.onTouchEvent(event);
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Check if Overlay can be zoomed bigger by scaleFactor or not
     *
     * @return
     */
    private boolean IsOverlayInFrame() {
        Log.d("Overlay before", String.format("LEFT: %f RIGHT: %f TOP: %f BOTTOM: %f",
                drawRectF.left, drawRectF.right, drawRectF.top, drawRectF.bottom));

        // Both checks grow the size by one step, so the shrink limit is tested on a size one step
        // larger than the current one.
        float newWidth = drawRectF.width() * (1 + scaleFactor);
        float newHeigh = drawRectF.height() * (1 + scaleFactor);
        Log.d("Overlay", String.format("newWidth: %f newHeigh: %f ", newWidth, newHeigh));
        // calculate left position
        float left = centerPoint.x - newWidth / 2;
        float top = centerPoint.y - newHeigh / 2;
        float right = centerPoint.x + newWidth / 2;
        float bottom = centerPoint.y + newHeigh / 2;

        Log.d("Overlay", String.format("LEFT: %f RIGHT: %f TOP: %f BOTTOM: %f", left, right, top, bottom));
        // We need to check max left , max right , max top, max bottom
        boolean result = false;
        if (!(left < 0 || right > displaySize.x
                || top < 0 || bottom > displaySize.y)) {
            // Still in frame
            result = true;

        } else {
            Log.d("Overlay", "IsOverlayInFrame reached");
            result = false;
        }
        return result;
    }

    /**
     * Check if overlay is small enough or not
     *
     * @return
     */
    private boolean IsOverlayReachMinSize() {
        boolean result = false;
        float newWidth = drawRectF.width() * (1 + scaleFactor);
        Log.d("Overlay", String.format("newWidth: %f ", newWidth));

        // Integer division: a 1080px view gives a minimum of 216px.
        if (newWidth < displaySize.x / 5) {
            // going small
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    private int getStatusBarHeigh(Context context) {
        Resources myResources = context.getResources();
        int idStatusBarHeight = myResources.getIdentifier("status_bar_height",
                "dimen", "android");
        int statusBarHeight;

        if (idStatusBarHeight > 0) {
            statusBarHeight = myResources.getDimensionPixelSize(idStatusBarHeight);
        } else {
            // Used only when the system dimension is missing; 24dp on API 23+ and 25dp before,
            // rounded up to pixels.
            statusBarHeight = (int) Math.ceil((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25)
                    * myResources.getDisplayMetrics().density);
        }
        return statusBarHeight;
    }


    public void SetOverlayListener(OverlayTouchListener lsn) {
        OverlayLsn = lsn;
    }


}
