/*
 * Holds and draws an interactive crop frame, rectangular or circular, over an image that a matrix
 * maps onto the screen. setup must run first, since it supplies the matrix, image bounds, crop
 * rectangle and handle drawables. cropRect is kept in image coordinates and displayRect is its
 * screen projection, refreshed after every change. hitTest turns a touch point into edge and move
 * flags, and updateDrag uses those flags to scale screen deltas into image units and pass them to
 * moveBy or growBy, which clamp the frame to the image and invalidate the host view.
 */
package com.lanritor.file.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lanritor.file.R;

/**
 * This class is the UI widget that implements the interactive
 * crop rectangle (rectangular or circular).
 * <p/>
 * 裁剪框：
 * 1、修改模式：移动裁剪框（moveBy）、拖动边缘/角调整大小（growBy）
 * 2、moveBy：按位移移动裁剪框，并限定在图形显示区域内
 * 3、growBy：按dx、dy扩展裁剪框，固定比例时由其中一项求另一项；
 * 根据显示区域边界修正输入，裁剪框小于最小值时忽略本次修改，
 * 最后将裁剪框限定在图形显示区域内
 */
public class HighlightView {

    /**
     * Only Grow changes drawing: it shows the single handle of the circular frame.
     */
    public enum ModifyMode {None, Move, Grow}

    View view;
    private Drawable handleDrawable;
    private Drawable handleDrawableAlt;

    /**
     * Image-space rectangle; it is the same object passed to setup, so moveBy and growBy change
     * the caller's rectangle in place.
     */
    public RectF cropRect;
    boolean hidden;
    public boolean selected;

    public Matrix matrix;//原始图片与屏幕的矩阵
    public RectF imageRect;//图片区域
    /**
     * Screen-space projection of cropRect through matrix, used for drawing and hit testing.
     */
    public Rect displayRect; // Display rectangle
    private float aspectRatio; //裁剪框宽高比

    private ModifyMode modifyMode = ModifyMode.None;//当前裁剪框的模式（移动，缩放）

    private boolean fixedAspectRatio = false;
    private boolean circleMode = false;

    private final Paint selectedShadePaint = new Paint();
    private final Paint unselectedShadePaint = new Paint();
    private final Paint borderPaint = new Paint();


    public HighlightView(View ctx) {
        view = ctx;
    }

    /**
     * Both handle drawables load the same resource, so all corner handles look alike.
     */
    private void loadHandles() {
        Resources r = view.getResources();
        //畫圖片四个角落的点
        handleDrawable = r.getDrawable(R.drawable.picture_cut_button_normal);
        handleDrawableAlt = r.getDrawable(R.drawable.picture_cut_button_normal);
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void draw(Canvas canvas) {
        if (hidden) {
            return;
        }
        canvas.save();
        Path path = new Path();
        // When not selected, only the frame is drawn, in black; setup made borderPaint a stroke.
        if (!getSelected()) {
            borderPaint.setColor(Color.BLACK);
            canvas.drawRect(displayRect, borderPaint);
        } else {
            Rect viewDrawingRect = new Rect();
            view.getDrawingRect(viewDrawingRect);
            if (circleMode) {
                float width = displayRect.width();
                float height = displayRect.height();
                path.addCircle(displayRect.left + width / 2, displayRect.top + height / 2, width / 2, Path.Direction.CW);
                borderPaint.setColor(0xFFEF04D6);
            } else {
                path.addRect(new RectF(displayRect), Path.Direction.CW);
                borderPaint.setColor(Color.WHITE);
            }

            Region region = new Region();
            region.set(viewDrawingRect);
            // Subtracting the frame from the view's drawing area leaves the rectangles around it,
            // which are filled with the shade. In circle mode the shade stops at the circle's
            // bounding square.
            region.op(displayRect, Region.Op.DIFFERENCE);
            RegionIterator iter = new RegionIterator(region);
            Rect r = new Rect();
            while (iter.next(r)) {
                canvas.drawRect(r, getSelected() ? selectedShadePaint : unselectedShadePaint);
            }

            canvas.restore();
            canvas.drawPath(path, borderPaint);
            //圆形裁剪框，只需要一个点
            if (modifyMode == ModifyMode.Grow && circleMode) {
                int b_w = handleDrawable.getIntrinsicWidth();
                int b_h = handleDrawable.getIntrinsicHeight();
                // Puts the handle 45 degrees up-right on the circle: a 200 px wide frame gives
                // round(cos(π/4) * 100) = 71, so the handle centre sits 71 px right of and above
                // the frame centre.
                int radius = (int) Math.round(Math.cos(Math.PI / 4) * (displayRect.width() / 2.0));

                int x = displayRect.left + displayRect.width() / 2 + radius - b_w / 2;
                int y = displayRect.top + displayRect.height() / 2 - radius - b_h / 2;
                handleDrawable.setBounds(x, y, x + handleDrawable.getIntrinsicWidth(), y
                        + handleDrawable.getIntrinsicHeight());
                handleDrawable.draw(canvas);
            }
            //四边裁剪框，四个点
            if (!circleMode) {
                // Corner handles are nudged by fixed pixel offsets (1 horizontally, 4 at the top,
                // 3 at the bottom) and centred on those points by half the drawable size.
                int left = displayRect.left + 1; //中间点位置整体偏移1像素
                int right = displayRect.right + 1;
                int top = displayRect.top + 4; //中间点位置整体偏移4像素
                int bottom = displayRect.bottom + 3;
                int widthWidth = handleDrawable.getIntrinsicWidth() / 2; //点图片宽度的一半
                int heightHeight = handleDrawable.getIntrinsicHeight() / 2;
                //左上
                handleDrawableAlt.setBounds(left - widthWidth, top - heightHeight, left + widthWidth, top + heightHeight);
                handleDrawableAlt.draw(canvas);
                //右上
                handleDrawable.setBounds(right - widthWidth, top - heightHeight, right + widthWidth, top + heightHeight);
                handleDrawable.draw(canvas);
                //左下
                handleDrawable.setBounds(left - widthWidth, bottom - heightHeight, left + widthWidth, bottom + heightHeight);
                handleDrawable.draw(canvas);
                //右下
                handleDrawableAlt.setBounds(right - widthWidth, bottom - heightHeight, right + widthWidth, bottom + heightHeight);
                handleDrawableAlt.draw(canvas);
            }
        }
    }

    public void setModifyMode(ModifyMode mode) {
        // Invalidates only on a real mode change, which avoids redrawing for repeated calls with
        // the same mode.
        if (mode != modifyMode) {
            modifyMode = mode;
            view.invalidate();
        }
    }

    /**
     * 判断点击位置在裁剪框的哪个方向：上下左右MOVE
     */
    public int hitTest(float x, float y) {
        final boolean verticalCheck;
        final boolean horizCheck;
        final float DELTA = 20.0F;//在点附近的有效范围
        // Flags: 0x01 outside, 0x02 left, 0x04 right, 0x08 top, 0x10 bottom, 0x20 move. In
        // rectangle mode edge bits are ORed onto 0x01, so a top-left corner gives 0x0B.
        int result = 0x01;//目前框的位置
        Rect r = computeDisplayRect();
        if (circleMode) {
            //计算点击空间两点到圆点的距离
            float distX = x - r.centerX();
            float distY = y - r.centerY();
            int distanceFromCenter = (int) Math.sqrt(distX * distX + distY * distY);
            int radius = displayRect.width() / 2;
            int delta = distanceFromCenter - radius;
            //如果在圆附近，则判断
            if (Math.abs(delta) <= DELTA) {
                // Within 20 px of the circle, the dominant axis of the offset from the centre
                // picks one edge: y dominant gives top when above the centre and bottom when
                // below, otherwise left or right.
                if (Math.abs(distY) > Math.abs(distX)) {
                    if (distY < 0) {
                        return 0x08;
                    } else {
                        return 0x10;
                    }
                } else {
                    if (distX < 0) {
                        return 0x02;
                    } else {
                        return 0x04;
                    }
                }
            } else if (distanceFromCenter >= radius) {
                return 0x01;
            }
            return 0x20;//常量moveable
        } else {
            //垂直方向判断
            verticalCheck = (y >= r.top - DELTA) && (y < r.bottom + DELTA);
            //水平方向判断
            horizCheck = (x >= r.left - DELTA) && (x < r.right + DELTA);
            //判断左侧
            if ((Math.abs(r.left - x) < DELTA) && verticalCheck) {
                result |= 0x02;
            }
            //判断右侧
            if ((Math.abs(r.right - x) < DELTA) && verticalCheck) {
                result |= 0x04;
            }
            //判断上侧
            if ((Math.abs(r.top - y) < DELTA) && horizCheck) {
                result |= 0x08;
            }
            //判断下侧
            if ((Math.abs(r.bottom - y) < DELTA) && horizCheck) {
                result |= 0x10;
            }
            //（x，y）不在四条边附近且在裁剪框内，表示移动，否则是记为拖动边修改大小
            if ((result == 0x01) && r.contains((int) x, (int) y)) {
                result = 0x20;//常量moveable
            }
        }
        return result;
    }

    // Handles motion(dx,dy) when in one of the dragging or move modes.
    public void updateDrag(int edge, float dx, float dy) {
        Rect r = computeDisplayRect();
        if (edge == 0x01) {
            return;
        }
        if (edge == 0x20) {
            // Convert screen pixels to image pixels
            float width = cropRect.width();
            // Scale from screen pixels to image units: a crop 400 units wide shown 200 px wide
            // gives 2, so a 10 px drag moves 20 units.
            float incX = width / r.width();//图形像素和中间裁剪框像素比值
            float height = cropRect.height();
            float incY = height / r.height();//图形像素和中间裁剪框像素比值
            moveBy(dx * incX, dy * incY);//移动裁剪框
        } else {
            // Vertical motion applies only when a top or bottom bit (0x18) is set, horizontal only
            // for left or right (0x06).
            float rightEdge = ((edge & 0x18) == 0) ? 0 : dy;
            float leftEdge = ((edge & 0x06) == 0) ? 0 : dx;
            // Convert screen pixels to image pixels
            float width = cropRect.width();
            float incX = width / r.width();//图形像素和中间裁剪框像素比值
            float height = cropRect.height();
            float incY = height / r.height();//图形像素和中间裁剪框像素比值
            //leftEdge变更横向
            float changeX = leftEdge * incX;
            // Dragging the left or top edge right or down must shrink the frame, so those deltas
            // are negated: left edge, dx 10 screen px at scale 2 gives growBy(-20, 0), narrowing
            // the frame by 40 units because growBy changes both sides.
            float changeW = (edge & 0x02) != 0 ? -1 : 1;
            //rightEdge变更纵向
            float changeY = rightEdge * incY;
            float changeH = (edge & 0x08) != 0 ? -1 : 1;

            growBy(changeX * changeW, changeY * changeH);
        }
    }

    void moveBy(float dx, float dy) {
        Rect invalRect = new Rect(displayRect);//修改前，中间裁剪框位置
        // The offset is applied first and then corrected, so the frame slides along the image
        // border instead of stopping.
        cropRect.offset(dx, dy);//移动后，裁剪框位置

        // Put the cropping rectangle inside image rectangle 保证移动后，裁剪框仍然在图形框内
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left),
                Math.max(0, imageRect.top - cropRect.top));

        // After the earlier shift fixes left and top overflow, this shifts back any right or
        // bottom overflow; for a frame larger than the image the right and bottom sides win.
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right),
                Math.min(0, imageRect.bottom - cropRect.bottom));

        //获取新裁剪框大小，更新框大小
        displayRect = computeDisplayRect();
        invalRect.union(displayRect);//最大闭包
        invalRect.inset(-10, -10);
        view.invalidate();
    }

    void growBy(float dx, float dy) {
        if (fixedAspectRatio) {
            if (dx != 0) {
                // With a fixed ratio, the nonzero delta drives the other one, keeping width /
                // height equal to aspectRatio.
                dy = dx / aspectRatio;
            } else if (dy != 0) {
                dx = dy * aspectRatio;
            }
        }


        // Don't let the cropping rectangle grow too fast.
        // Grow at most half of the difference between the image rectangle and
        // the cropping rectangle.
        RectF r = new RectF(cropRect);
        // The inset below adds dx on both sides, so growth is capped at half the spare width:
        // image 1000, crop 900, dx 100 gives 900 + 200 > 1000, so dx becomes 50 and the width ends
        // at 1000.
        if (dx > 0F && r.width() + 2*dx > imageRect.width()) {
            dx = (imageRect.width() - r.width()) / 2F;
            if (fixedAspectRatio) dy = dx / aspectRatio;
        }
        if (dy > 0F && r.height() + 2*dy > imageRect.height()) {
            dy = (imageRect.height() - r.height()) / 2F;
            if (fixedAspectRatio) dx = dy * aspectRatio;
        }

        // Negative inset grows the rectangle by dx and dy on every side around its centre;
        // negative values shrink it.
        r.inset(-dx, -dy);

        // Ignore the change if the cropping rectangle would become too small
        float widthCap = 25F;
        // A change that would make the frame narrower than 25 image units, or lower than 25
        // divided by the ratio when fixed, is dropped whole and cropRect stays unchanged.
        if (r.width() < widthCap) {
            return;
        }
        float heightCap = fixedAspectRatio ?
                (widthCap / aspectRatio) : widthCap;
        if (r.height() < heightCap) {
            return;
        }

        // Put the cropping rectangle inside the surface
        // Note: here I assume that Surface is always larger than the minimum cropping rectangle
        if (r.left < imageRect.left) {
            r.offset(imageRect.left - r.left, 0F);
        } else if (r.right > imageRect.right) {
            r.offset(-(r.right - imageRect.right), 0F);
        }
        if (r.top < imageRect.top) {
            r.offset(0F, imageRect.top - r.top);
        } else if (r.bottom > imageRect.bottom) {
            r.offset(0F, -(r.bottom - imageRect.bottom));
        }

        // Symmetric growth can push one side past the image, so the frame is shifted back inside
        // before it replaces cropRect.
        cropRect.set(r);
        displayRect = computeDisplayRect();
        view.invalidate();
    }

    // Returns the cropping rectangle in image space
    public Rect getCropBounds() {
        // Casting to int truncates each coordinate toward zero rather than rounding.
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    // Maps the cropping rectangle from image space to screen space
    private Rect computeDisplayRect() {
        RectF r = new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
        matrix.mapRect(r);
        // Screen coordinates are rounded to whole pixels, so displayRect can differ by a pixel
        // from the exact projection.
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    // Recomputes the display rectangle from the cropping rectangle
    public void updateDisplayRect() {
        displayRect = computeDisplayRect();
    }


    // Sets the cropping rectangle and initializes the highlight view
    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean fixAspect) {
        // A circle needs equal width and height, so circle mode always fixes the aspect ratio.
        if (circle) fixAspect = true;

        // The matrix and image bounds are copied here, so later changes to the caller's objects
        // have no effect on this view.
        matrix = new Matrix(m);
        this.cropRect = cropRect;
        this.imageRect = new RectF(imageRect);
        fixedAspectRatio = fixAspect;
        circleMode = circle;
        // The ratio is taken from the starting crop rectangle and used by every later fixed-ratio
        // resize.
        aspectRatio = this.cropRect.width() / this.cropRect.height();
        displayRect = computeDisplayRect();
        selectedShadePaint.setARGB(125, 50, 50, 50); //裁剪框外的阴影
        unselectedShadePaint.setARGB(125, 50, 50, 50);
        borderPaint.setStrokeWidth(3); //边框宽度
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        modifyMode = ModifyMode.None;
        loadHandles();
    }
}
