/*
 * Implements a photo editing View that lays freehand strokes, movable text labels and a crop box
 * over a bitmap. The source image is drawn with scale, and the stroke and text overlay bitmaps
 * with drawScale. Both are translated by startDrawPoint and then turned by rotateCount quarter
 * turns about the view centre, while the crop mask is drawn in plain view coordinates.
 * onTouchEvent dispatches on status: draw mode extends Paths, text mode drags or pinches TextInfo
 * objects, and crop mode drags box edges or pans and zooms the image. setImagePath or
 * setImageBitmap must run after measuring and before the other methods, and setCutMode opens
 * cropping, which cutOk or cancelCut closes.
 */
package com.lanritor.file.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvara.lib.camera.CameraUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.lanritor.file.R;
import com.lanritor.file.activity.PhotoEditorActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义照片编辑控件
 * @see PhotoEditorActivity
 */
public class PicEditView extends View {
    /* 移动绘制模式 */
    private static final int S_DRAW = 0;
    /* 输入文字模式 */
    private static final int S_TEXT = 1;
    /* 裁剪图片模式 */
    private static final int S_CUT = 2;
    /* 非操作模式 */
    private static final int S_NULL = 3;

    /* 移动裁剪框中心点 */
    private static final int CUT_CENTER = 0;
    /* 移动左上角边框 */
    private static final int CUT_LEFT_TOP = 1;
    /* 移动上方水平边框 */
    private static final int CUT_TOP = 2;
    /* 移动右上角边框 */
    private static final int CUT_RIGHT_TOP = 3;
    /* 移动左侧垂直边框 */
    private static final int CUT_LEFT = 4;
    /* 移动左下角边框 */
    private static final int CUT_LEFT_BOTTOM = 5;
    /* 移动右侧垂直边框 */
    private static final int CUT_RIGHT = 6;
    /* 移动底部边框 */
    private static final int CUT_BOTTOM = 7;
    /* 移动右下角边框 */
    private static final int CUT_RIGHT_BOTTOM = 8;

    /* 照片最大边长 */
    private static final int MAX_WIDTH_PIX = 2048;
    /**
     * Together with MAX_WIDTH_PIX this is the box that setImagePath fits the file's dimensions
     * into to pick a decode sample size; it does not limit the on-screen size.
     */
    private static final int MAX_HEIGHT_PIX = 2048;

    /**
     * 原始默认照片信息
     */
    private Bitmap sourceBitmap;

    /* 照片绘制信息 */
    private Bitmap drawBitmap;
    /**
     * Holds the rendered text labels; refreshText replaces it with a fresh bitmap of the same size
     * on every redraw, so it holds no state of its own beyond the current TextInfo list.
     */
    private Bitmap textBitmap;
    /**
     * Full-view overlay holding the dim mask, thirds grid and corner marks of the crop box; it is
     * non-null only between setCutMode and cutOk or cancelCut, and onDraw draws it only while it
     * is set.
     */
    private Bitmap cutBitmap;

    /**
     * Each canvas draws into the bitmap of the same prefix; refreshText, refreshCutBitmap and
     * cancel swap in a new bitmap with setBitmap rather than clearing the old one.
     */
    private Canvas drawCanvas;
    private Canvas textCanvas;
    private Canvas cutCanvas;

    /**
     * 绘画画笔信息
     */
    private int drawColor = Color.RED;
    /**
     * Created in init, so it is null until setImageBitmap has run; setPaintColor and the touch
     * handler depend on that.
     */
    private Paint drawPaint;
    private Paint textPaint;
    private Path path;
    /* 画笔路径列表及颜色列表 */
    private List<Path> pathList = new ArrayList<>();
    /**
     * Parallel to pathList: entry i is the colour stroke i was drawn with, so cancel can replay
     * the remaining strokes in their own colours after the current colour has changed.
     */
    private List<Integer> pathColor = new ArrayList<>();

    /**
     * Fit factor computed in setCutMode when cropping starts; cancelCut divides scale and
     * drawScale by it to return to the pre-crop zoom.
     */
    float cutBeginScale;
    /* 文字列表 */
    private List<TextInfo> textInfoList = new ArrayList<>();
    /* 当前文字焦点 */
    private TextInfo curTextInfo;
    /**
     * Snapshot of the focused label's corners and matrix taken on ACTION_DOWN, used on ACTION_UP
     * to put the label back if it was dragged fully off the image.
     */
    TextInfo tmpInfo;

    /* 照片缩放信息 */
    private float scale = 1; // 默认缩放
    /**
     * oldScale, oldDrawScale, oldStartDrawPoint, oldCltP and oldCrbP are captured at the end of
     * setCutMode and restored by resetCutMode.
     */
    private float oldScale;
    /**
     * Factor from overlay bitmap pixels to view pixels; it starts at 1 because setImageBitmap
     * sizes the overlays to the displayed image, and crop mode multiplies it by the same factors
     * as scale.
     */
    private float drawScale = 1; // 绘制缩放（基于源尺寸）
    private float oldDrawScale;
    /**
     * Top-left of the image in view coordinates before the rotation in onDraw is applied; strokes
     * and text positions are stored as offsets from this point.
     */
    private PointF startDrawPoint; // 照片绘制起始点

    /* 裁剪框位置信息 */
    private PointF oldStartDrawPoint = new PointF();

    /**
     * Crop box corners, in view coordinates after rotation, since refreshCutBitmap draws them
     * directly onto the unrotated mask.
     */
    private PointF cltP = new PointF(); // 裁剪框左上角
    /**
     * Values captured when setCutMode finishes, used by resetCutMode to undo moves, zooms and
     * rotations made in crop mode.
     */
    private PointF oldCltP = new PointF();
    private PointF crbP = new PointF(); // 裁剪框右下角
    private PointF oldCrbP = new PointF();

    /**
     * Receives a short tap on the focused label; it is skipped when null.
     */
    private OnTextClickListener onTextClickListener;

    /**
     * 多操作检测
     */
    private boolean doubleCheck = false;
    /**
     * Pointer ids rather than indices are kept because indices shift when a finger lifts; every
     * read goes through findPointerIndex.
     */
    private int firstId;
    private int secondId;
    /**
     * The pre* fields hold the last positions of the first and second pointers and the p* fields
     * the current ones; in draw and text modes they are offsets from startDrawPoint, in crop mode
     * raw view coordinates.
     */
    private float preX, preY, preX2, preY2, pX, pY, pX2, pY2;

    /**
     * 裁剪模式检测
     */
    private int status = S_DRAW;
    /**
     * Which handle the current crop drag moves, chosen on ACTION_DOWN by judegeCutMode and reset
     * to CUT_CENTER on ACTION_UP and after a pinch.
     */
    private int cutStatus = CUT_CENTER;

    /**
     * 裁剪矩形最小尺寸
     */
    private int cutMinWidth = AndroidUtils.dipToPx(32);
    /**
     * The 32dp defaults are replaced by 5% of the measured width and height in setCutMode; they
     * bound how close the crop box may come to the view edges.
     */
    private int cutEdgeX = AndroidUtils.dipToPx(32); // X 轴可裁切边距
    private int cutEdgeY = AndroidUtils.dipToPx(32); // Y 轴可裁切边距

    // border width 边框厚度
    private int cw = AndroidUtils.dipToPx(1) * 2;
    /**
     * Stroke width for the crop box border lines; cw sets the stroke and offset of the corner
     * marks.
     */
    private int bw = AndroidUtils.dipToPx(0.5f) * 2;

    /**
     * 是否在触摸裁剪界面
     */
    private boolean isTouch = false;

    /**
     * 文字模式信息
     */
    private long downStartTime;
    /**
     * Set on ACTION_DOWN only when the tap lands on the label that was already focused, and zeroed
     * on ACTION_UP, so the under-300 ms click test can pass only for a second tap on the same
     * label.
     */
    private long startTime;

    /**
     * 图片旋转信息
     */
    private int rotateCount = 0;

    /**
     * 切换全屏模式
     */
    boolean showView = true;

    /**
     * 延时调整裁剪框
     */
    private Handler handler;

    {
        // The no-argument Handler binds to the Looper of the thread running this initializer,
        // which is where the delayed crop recentre posted from onTouchEvent runs.
        handler = new Handler();
    }

    /**
     * No image is set by any constructor; until setImageBitmap runs, onDraw falls back to the
     * default View drawing.
     */
    public PicEditView(Context context) {
        super(context);
    }

    public PicEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public PicEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs a measured view, since the fit and centring use getMeasuredWidth and
     * getMeasuredHeight; on a 1080x1920 view a 2000x1500 bitmap gets scale 1080/2000 = 0.54 and is
     * shown at 1080x810.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        // 计算比例尺
        scale = getProperScale(bitmap.getWidth(), bitmap.getHeight(),getMeasuredWidth(),getMeasuredHeight());

        // Recreates both paints with the current drawColor, so each new image starts with fresh
        // paints.
        init();

        // The stroke and text overlays are created at the displayed size rather than the source
        // size, which is why drawScale, not scale, maps them to the view.
        drawBitmap = Bitmap.createBitmap((int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale),Bitmap.Config.ARGB_4444);
        drawCanvas = new Canvas(drawBitmap);
        textBitmap = Bitmap.createBitmap((int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale),Bitmap.Config.ARGB_4444);
        textCanvas = new Canvas(textBitmap);

        // Centres the image: for the 1080x810 example on a 1920 high view, the start point is (0,
        // 555).
        startDrawPoint = new PointF();
        startDrawPoint.set(
                (getMeasuredWidth() - sourceBitmap.getWidth() * scale) / 2,
                (getMeasuredHeight() - sourceBitmap.getHeight() * scale) / 2);

        invalidate();
    }

    /**
     * Stroke paint is 10 px wide and text paint 40 px; both take drawColor, and both are replaced
     * whenever setImageBitmap runs.
     */
    private void init() {
        drawPaint = new Paint();
        drawPaint.setColor(drawColor);
        drawPaint.setStrokeWidth(10);
        drawPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setColor(drawColor);
        textPaint.setTextSize(40);
        textPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Decodes the file in two passes, bounds first and then pixels, rotates it by its EXIF
     * orientation and hands it to setImageBitmap.
     */
    public void setImagePath(String path) {
        final BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled in; no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, boundsOptions);
        // Fit factor of the file into the 2048x2048 box: an 8000x6000 file gives 2048/8000 =
        // 0.256, so inSampleSize becomes (int)(1/0.256) = 3, while a 4000x3000 file gives 0.512
        // and the cast truncates 1.95 to 1.
        float viewScale = getProperScale(
                boundsOptions.outWidth, boundsOptions.outHeight,
                MAX_WIDTH_PIX, MAX_HEIGHT_PIX);

        final BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        // Files already within the box keep the default sample size, so they decode at full
        // resolution.
        if (viewScale < 1) {
            bmpOptions.inSampleSize = (int) (1 / viewScale);// 缩放比
        }
        Bitmap bitmap = null;
        // Retries the full decode, doubling inSampleSize after each OutOfMemoryError. There is no
        // upper limit, so the loop only ends when a decode succeeds. If inSampleSize was never
        // set, the first retry uses 2.
        while (true) {
            try {
                bitmap = BitmapFactory.decodeFile(path, bmpOptions);
                break;
            } catch (OutOfMemoryError e) {
                bmpOptions.inSampleSize = Math.max(2, bmpOptions.inSampleSize * 2);
            }
        }
        // EXIF degrees are divided by 90 to give the quarter-turn count that adjustPhotoRotation
        // expects, such as 270 becoming 3.
        setImageBitmap(adjustPhotoRotation(bitmap, getBitmapDegree(path) / 90));
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; any other tag value, or an
     * IOException while reading it, yields 0.
     */
    private int getBitmapDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int oritation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (oritation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            Logger.error(e);
        }
        return degree;
    }

    /**
     * The three matrices apply scale first, then the startDrawPoint translation, then a rotation
     * about the view centre, so startDrawPoint is measured before rotation; with rotateCount 1 the
     * whole picture is turned 90 degrees clockwise.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (sourceBitmap != null && drawBitmap != null && textBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale, 0, 0);
            matrix.postTranslate(startDrawPoint.x, startDrawPoint.y);
            matrix.postRotate(rotateCount * 90, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
            Matrix overlayMatrix = new Matrix();
            overlayMatrix.postScale(drawScale, drawScale, 0, 0);
            overlayMatrix.postTranslate(startDrawPoint.x, startDrawPoint.y);
            overlayMatrix.postRotate(rotateCount * 90, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
            // Drawn bottom to top: photo, strokes, text, then the crop mask with an identity
            // matrix, so the mask stays in view coordinates and is not rotated with the image.
            canvas.drawBitmap(sourceBitmap, matrix, null);
            canvas.drawBitmap(drawBitmap, overlayMatrix, null);
            canvas.drawBitmap(textBitmap, overlayMatrix, null);
            if (cutBitmap != null) {
                Matrix m2 = new Matrix();
                canvas.drawBitmap(cutBitmap, m2, null);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Returns true for every event so the view receives the whole gesture, and each event ends
     * with invalidate.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downStartTime = System.currentTimeMillis();
                isTouch = true;
                firstId = event.getPointerId(index);
                // getStatus also marks a hit label as focused as a side effect.
                status = getStatus(event);

                // A touch that is not on a label drops the previous focus so its border and delete
                // icon disappear.
                if (status != S_TEXT && curTextInfo != null) {
                    curTextInfo.focused = false;
                    curTextInfo = null;
                    refreshText();
                }
                if (status == S_DRAW) { // 绘制模式

                    // Stroke points are stored relative to startDrawPoint; they are not divided by
                    // drawScale.
                    pX = event.getX(event.findPointerIndex(firstId)) - startDrawPoint.x;
                    pY = event.getY(event.findPointerIndex(firstId)) - startDrawPoint.y;
                    path = new Path();
                    // The path and its colour are recorded on touch down, so even a tap adds an
                    // entry; a tap under 100 ms is later removed by cancel in the ACTION_UP
                    // branch.
                    pathList.add(path);
                    pathColor.add(drawColor);
                    path.moveTo(pX, pY);
                    preX = pX;
                    preY = pY;

                } else if (status == S_TEXT) { // 文字模式
                    ((PhotoEditorActivity)getContext()).setDrawEditable(false);
                    status = S_TEXT;

                    pX = event.getX(event.findPointerIndex(firstId)) - startDrawPoint.x;
                    pY = event.getY(event.findPointerIndex(firstId)) - startDrawPoint.y;

                    // When a label was already focused, startTime is set only if the same label is
                    // hit again; on a first tap it stays 0, so ACTION_UP does not treat it as a
                    // click.
                    if (curTextInfo == null) {
                        curTextInfo = getFocusText(pX, pY);
                    } else {
                        int curId = textInfoList.indexOf(curTextInfo);
                        curTextInfo.focused = false;
                        curTextInfo = getFocusText(pX, pY);
                        if (curId == textInfoList.indexOf(curTextInfo)) {
                            startTime = System.currentTimeMillis();
                        }
                    }
                    // Snapshot taken before any drag so the label can be restored if it ends up
                    // off the image.
                    tmpInfo = TextInfo.copy(curTextInfo);
                    refreshText();

                    preX = pX;
                    preY = pY;

                } else if (status == S_CUT) { // 裁剪模式
                    ((PhotoEditorActivity)getContext()).setCutResetVisiable(true);
                    // Crop gestures use raw view coordinates because the crop box is stored in the
                    // rotated, on-screen frame.
                    pX = event.getX(event.findPointerIndex(firstId));
                    pY = event.getY(event.findPointerIndex(firstId));
                    cutStatus = judegeCutMode(event);
                    preX = pX;
                    preY = pY;
                } else if (status == S_NULL) {
                    cleanTextFocus();
                }
                break;
            // Finger lifted: finish crop adjustments, then handle taps on labels or quick taps
            // that toggle the surrounding views.
            case MotionEvent.ACTION_UP:
                isTouch = false;
                if (status == S_CUT) { // 裁剪模式
                    // Makes the image cover the box again before the mask is redrawn without the
                    // touch flag, so the dim areas reappear.
                    redressCutBitmap();
                    if (cutStatus != CUT_CENTER) {
                        // After an edge or corner drag, the box is enlarged and recentred 200 ms
                        // later; a pan keeps cutStatus at CUT_CENTER and skips this.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                moveCutView();
                                refreshCutBitmap();
                                postInvalidate();
                            }
                        }, 200);
                    }
                    refreshCutBitmap();
                }
                long endTime = System.currentTimeMillis(); // 触发点击事件
                // A label counts as out of bounds only when it lies entirely to one side of the
                // displayed image rectangle, given by the source size times scale; it is then
                // reset to the snapshot from touch down.
                if (status == S_TEXT) {
                    // 边界处理
                    if (curTextInfo.rightBottom.x < 0 || curTextInfo.rightBottom.y < 0
                            || curTextInfo.leftTop.x > sourceBitmap.getWidth() * scale
                            || curTextInfo.leftTop.y > sourceBitmap.getHeight()
                            * scale) {
                        if (tmpInfo != null) {
                            curTextInfo.leftTop.set(tmpInfo.leftTop);
                            curTextInfo.leftBottom.set(tmpInfo.leftBottom);
                            curTextInfo.rightTop.set(tmpInfo.rightTop);
                            curTextInfo.rightBottom.set(tmpInfo.rightBottom);
                            curTextInfo.matrix.set(tmpInfo.matrix);
                            refreshText();
                        }
                    }
                    // Click if the press lasted under 300 ms and started on the already-focused
                    // label; startTime of 0 makes the difference far larger than 300.
                    if (endTime - startTime < 300) {
                        if (onTextClickListener != null) {
                            if (curTextInfo != null) {
                                pX2 = event.getX() - startDrawPoint.x;
                                pY2 = event.getY() - startDrawPoint.y;
                                if (curTextInfo.contains(pX2, pY2)) {
                                    // A tap on the delete icon removes the label; any other tap
                                    // inside it is passed to the listener, for example to edit the
                                    // text.
                                    if (curTextInfo.isOnDelete(pX2, pY2)) {
                                        curTextInfo.delete();
                                        refreshText();
                                    } else {
                                        onTextClickListener.onTextClick(curTextInfo);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A press shorter than 100 ms outside crop mode toggles the activity's views;
                    // in draw mode it also undoes the stroke that the same tap started.
                    if (endTime - downStartTime < 100 && status != S_CUT) { // 屏幕切换
                        if (showView) {
                            ((PhotoEditorActivity) getContext()).hideAllViews();
                            showView = false;
                        } else {
                            ((PhotoEditorActivity) getContext()).showAllViews();
                            showView = true;
                        }
                        if (status == S_DRAW) { //撤销
                            cancel();
                        }
                    }
                }
                // Cleared so the next gesture starts without a pending click or crop handle.
                startTime = 0;
                cutStatus = CUT_CENTER;
                ((PhotoEditorActivity) getContext()).showCancel(pathList.size() != 0);
                break;

            // Records the second finger; a third finger overwrites secondId, so only the latest
            // extra finger is tracked.
            case MotionEvent.ACTION_POINTER_DOWN:
                doubleCheck = true;
                secondId = event.getPointerId(index);
                preX2 = event.getX(event.findPointerIndex(secondId)) - startDrawPoint.x;
                preY2 = event.getY(event.findPointerIndex(secondId)) - startDrawPoint.y;
                // In crop mode the second finger is kept in raw view coordinates to match the
                // first finger there.
                if (status == S_CUT) {
                    preX2 = event.getX(event.findPointerIndex(secondId));
                    preY2 = event.getY(event.findPointerIndex(secondId));
                }
                break;

            // Any finger lifting ends two-finger handling; if it was the tracked first finger, the
            // second takes its role and position so a following one-finger move does not jump.
            case MotionEvent.ACTION_POINTER_UP:
                doubleCheck = false;
                if (event.getActionIndex() == event.findPointerIndex(firstId)) {
                    preX = preX2;
                    preY = preY2;
                    firstId = secondId;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // Each move adds a quadratic segment with the previous point as control and the
                // current one as end, then draws the whole path again onto the stroke bitmap,
                // repainting earlier segments over themselves.
                if (status == S_DRAW) { // 画笔绘制

                    pX = event.getX(event.findPointerIndex(firstId)) - startDrawPoint.x;
                    pY = event.getY(event.findPointerIndex(firstId)) - startDrawPoint.y;
                    path.quadTo(preX, preY, pX, pY);
                    preX = pX;
                    preY = pY;
                    drawCanvas.drawPath(path, drawPaint);

                } else if (!doubleCheck && status == S_TEXT) { // 移动文本

                    pX = event.getX(event.findPointerIndex(firstId)) - startDrawPoint.x;
                    pY = event.getY(event.findPointerIndex(firstId)) - startDrawPoint.y;

                    // The matrix and all four corners move by the same delta, keeping hit testing
                    // in contains in step with what refreshText draws.
                    curTextInfo.matrix.postTranslate(pX - preX, pY - preY);
                    curTextInfo.leftTop.offset(pX - preX, pY - preY);
                    curTextInfo.leftBottom.offset(pX - preX, pY - preY);
                    curTextInfo.rightTop.offset(pX - preX, pY - preY);
                    curTextInfo.rightBottom.offset(pX - preX, pY - preY);
                    refreshText();
                    preX = pX;
                    preY = pY;

                } else if (doubleCheck && status == S_TEXT) {
                    pX = event.getX(event.findPointerIndex(firstId)) - startDrawPoint.x;
                    pY = event.getY(event.findPointerIndex(firstId)) - startDrawPoint.y;
                    pX2 = event.getX(event.findPointerIndex(secondId)) - startDrawPoint.x;
                    pY2 = event.getY(event.findPointerIndex(secondId)) - startDrawPoint.y;

                    // The ratio of the new to the old finger spacing gives the incremental zoom;
                    // for example a spacing of 200 growing to 240 gives 1.2.
                    float d1 = distance(preX, preY, preX2, preY2);
                    float d2 = distance(pX, pY, pX2, pY2);
                    float scale = d2 / d1;
                    float w = distance(curTextInfo.leftTop, curTextInfo.rightTop);
                    float h = distance(curTextInfo.leftTop, curTextInfo.leftBottom);

                    // Centre of the label box, taken from the midpoint of the top edge in x and of
                    // the left edge in y; the matrix scales about it.
                    float mpX = (curTextInfo.leftTop.x + curTextInfo.rightTop.x) / 2;
                    float mpY = (curTextInfo.leftTop.y + curTextInfo.leftBottom.y) / 2;

                    // Limits the label's total scale to 0.5 to 4: at scale 3.5 a step of 1.3 would
                    // give 4.55, so the step becomes 4/3.5, about 1.143, and the total lands on 4.
                    if (curTextInfo.scale * scale < 0.5) {
                        scale = 0.5f / curTextInfo.scale;
                    } else if (curTextInfo.scale * scale > 4) {
                        scale = 4 / curTextInfo.scale;
                    }

                    // Each corner moves outward by half the growth: a 100 by 40 box scaled by 1.2
                    // moves its sides by 10 and 4 pixels.
                    curTextInfo.leftTop.offset(-(w * scale - w) / 2, -(h * scale - h) / 2);
                    curTextInfo.rightTop.offset((w * scale - w) / 2, -(h * scale - h) / 2);
                    curTextInfo.leftBottom.offset(-(w * scale - w) / 2, (h * scale - h) / 2);
                    curTextInfo.rightBottom.offset((w * scale - w) / 2, (h * scale - h) / 2);

                    curTextInfo.matrix.postScale(scale, scale,
                            mpX, mpY);

                    curTextInfo.scale *= scale;

                    preX = pX;
                    preY = pY;
                    preX2 = pX2;
                    preY2 = pY2;
                    refreshText();

                } else if (!doubleCheck && status == S_CUT) { // 移动裁剪背景

                    pX = event.getX(event.findPointerIndex(firstId));
                    pY = event.getY(event.findPointerIndex(firstId));

                    switch (cutStatus) {
                        case CUT_CENTER:
                            // A pan moves startDrawPoint, which lies before the rotation, so the
                            // finger delta is turned back by the quarter turns; with rotateCount 1
                            // a drag of 10 to the right becomes an offset of (0, -10), which the
                            // 90 degree rotation shows as 10 to the right.
                            if (rotateCount % 4 == 0) {
                                startDrawPoint.offset(pX - preX, pY - preY);
                            } else if (rotateCount % 4 == 1) {
                                startDrawPoint.offset(pY - preY, preX - pX);
                            } else if (rotateCount % 4 == 2) {
                                startDrawPoint.offset(preX - pX, preY - pY);
                            } else if (rotateCount % 4 == 3) {
                                startDrawPoint.offset(preY - pY, pX - preX);
                            }
                            break;

                        // The min caps how far the left or top edge moves inward so the box stays
                        // at least cutMinWidth wide: width 100 with a 64 px minimum and a 50 px
                        // drag moves only 36; once the width is at or below the minimum, that edge
                        // does not move in this event.
                        case CUT_LEFT_TOP:
                            if ((crbP.x - cltP.x) > cutMinWidth) {
                                float offset = Math.min(pX - preX, (crbP.x - cltP.x) - cutMinWidth);
                                cltP.offset(offset, 0);
                            }
                            if ((crbP.y - cltP.y) > cutMinWidth) {
                                float offset = Math.min(pY - preY, (crbP.y - cltP.y) - cutMinWidth);
                                cltP.offset(0, offset);
                            }
                            redressCutBitmap();
                            break;

                        case CUT_TOP:
                            if ((crbP.y - cltP.y) > cutMinWidth) {
                                float offset = Math.min(pY - preY, (crbP.y - cltP.y) - cutMinWidth);
                                cltP.offset(0, offset);
                            }
                            redressCutBitmap();
                            break;

                        case CUT_RIGHT_TOP:
                            if ((crbP.x - cltP.x) > cutMinWidth) {
                                // For right and bottom edges the inward limit is negative, so max
                                // is used: width 100, minimum 64 and a drag of -50 moves only -36.
                                float offset = Math.max(pX - preX, cutMinWidth - (crbP.x - cltP.x));
                                crbP.offset(offset, 0);
                            }
                            if ((crbP.y - cltP.y) > cutMinWidth) {
                                float offset = Math.min(pY - preY, (crbP.y - cltP.y) - cutMinWidth);
                                cltP.offset(0, offset);
                            }
                            redressCutBitmap();
                            break;

                        case CUT_LEFT:
                            if ((crbP.x - cltP.x) > cutMinWidth) {
                                float offset = Math.min(pX - preX, (crbP.x - cltP.x) - cutMinWidth);
                                cltP.offset(offset, 0);
                            }
                            redressCutBitmap();
                            break;

                        case CUT_RIGHT:
                            if ((crbP.x - cltP.x) > cutMinWidth) {
                                float offset = Math.max(pX - preX, cutMinWidth - (crbP.x - cltP.x));
                                crbP.offset(offset, 0);
                            }
                            redressCutBitmap();
                            break;

                        case CUT_LEFT_BOTTOM:
                            if ((crbP.x - cltP.x) > cutMinWidth) {
                                float offset = Math.min(pX - preX, (crbP.x - cltP.x) - cutMinWidth);
                                cltP.offset(offset, 0);
                            }
                            if ((crbP.y - cltP.y) > cutMinWidth) {
                                float offset = Math.max(pY - preY, cutMinWidth - (crbP.y - cltP.y));
                                crbP.offset(0, offset);
                            }
                            redressCutBitmap();
                            break;

                        case CUT_BOTTOM:
                            if ((crbP.y - cltP.y) > cutMinWidth) {
                                float offset = Math.max(pY - preY, cutMinWidth - (crbP.y - cltP.y));
                                crbP.offset(0, offset);
                            }
                            redressCutBitmap();
                            break;

                        case CUT_RIGHT_BOTTOM:
                            if ((crbP.x - cltP.x) > cutMinWidth) {
                                float offset = Math.max(pX - preX, cutMinWidth - (crbP.x - cltP.x));
                                crbP.offset(offset, 0);
                            }
                            if ((crbP.y - cltP.y) > cutMinWidth) {
                                float offset = Math.max(pY - preY, cutMinWidth - (crbP.y - cltP.y));
                                crbP.offset(0, offset);
                            }
                            redressCutBitmap();
                            break;
                        default:
                            break;
                    }
                    // Keeps the box inside the margins set by cutEdgeX and cutEdgeY after any
                    // handle drag or pan.
                    if (cltP.x < cutEdgeX) {
                        cltP.x = cutEdgeX;
                    }
                    if (cltP.y < cutEdgeY) {
                        cltP.y = cutEdgeY;
                    }
                    if (crbP.x > getMeasuredWidth() - cutEdgeX) {
                        crbP.x = getMeasuredWidth() - cutEdgeX;
                    }
                    if (crbP.y > getMeasuredHeight() - cutEdgeY) {
                        crbP.y = getMeasuredHeight() - cutEdgeY;
                    }

                    // Mask is redrawn on every move, without the dim areas because isTouch is
                    // still true.
                    refreshCutBitmap();
                    preX = pX;
                    preY = pY;

                } else if (doubleCheck && 2 == status) { // 缩放图片
                    pX = event.getX(event.findPointerIndex(firstId));
                    pY = event.getY(event.findPointerIndex(firstId));
                    pX2 = event.getX(event.findPointerIndex(secondId));
                    pY2 = event.getY(event.findPointerIndex(secondId));
                    float x = (preX + preX2) / 2;
                    float y = (preY + preY2) / 2;

                    float d1 = distance(preX, preY, preX2, preY2);
                    float d2 = distance(pX, pY, pX2, pY2);
                    float dScale = d2 / d1;

                    // Both factors change together so strokes and text stay aligned with the
                    // photo.
                    drawScale *= dScale;
                    scale *= dScale;
                    // Moves the start point so the midpoint stays fixed: midpoint x 500, start x
                    // 100 and step 1.1 give an offset of -40, so start becomes 60, and the pixel
                    // that was 400 from the start is now 440 from it, still at 500.
                    float x1 = -(x - startDrawPoint.x);
                    float y1 = -(y - startDrawPoint.y);
                    float kx = x1 * (dScale - 1);
                    float ky = y1 * (dScale - 1);
                    startDrawPoint.offset(kx, ky);

                    preX = pX;
                    preY = pY;
                    preX2 = pX2;
                    preY2 = pY2;
                    // Prevents the delayed enlarge-and-recentre on ACTION_UP after a pinch.
                    cutStatus = CUT_CENTER;
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Adjusts scale, drawScale and startDrawPoint so the image covers the crop box: box corners
     * are taken into the unrotated frame, the image is enlarged when the box is wider or taller
     * than it, and then slid until no side of the box lies outside it.
     */
    private void redressCutBitmap() {
        PointF tmpClt = new PointF();
        PointF tmpCrb = new PointF();
        PointF cp = new PointF(getMeasuredWidth() / 2,
                getMeasuredHeight() / 2);
        // For odd counts the box's horizontal and vertical offsets from the view centre are
        // swapped, so its width and height trade places; even counts use the box as is.
        switch (rotateCount % 4) {
            case 0:
                tmpClt.set(cltP);
                tmpCrb.set(crbP);
                break;
            case 1:
                float x = cp.x - (cp.y - cltP.y);
                float y = cp.y - (cp.x - cltP.x);
                tmpClt.set(x, y);
                x = cp.x + (crbP.y - cp.y);
                y = cp.y + crbP.x - cp.x;
                tmpCrb.set(x, y);
                break;
            case 2:
                tmpClt.set(cltP);
                tmpCrb.set(crbP);
                break;
            case 3:
                x = cp.x - (cp.y - cltP.y);
                y = cp.y - (cp.x - cltP.x);
                tmpClt.set(x, y);
                x = cp.x + (crbP.y - cp.y);
                y = cp.y + crbP.x - cp.x;
                tmpCrb.set(x, y);
                break;
        }
        // Ratio of box size to displayed image size on each axis; a value above 1 means the box
        // sticks out past the image on that axis.
        float xScale = (tmpCrb.x - tmpClt.x) / (sourceBitmap.getWidth() * scale);
        float yScale = (tmpCrb.y - tmpClt.y) / (sourceBitmap.getHeight() * scale);

        // Enlarges by the larger ratio so both axes are covered: a 600 wide box over a 500 wide
        // image and a 0.9 height ratio multiply scale by 1.2.
        if (xScale > 1 || yScale > 1) {
            if (xScale < yScale) {
                scale *= yScale;
                drawScale *= yScale;
            } else {
                scale *= xScale;
                drawScale *= xScale;
            }
        }
        // Pulls the image's top-left up to the box corner when it has drifted inside the box.
        if (startDrawPoint.x > tmpClt.x) {
            startDrawPoint.x = tmpClt.x;
        }
        if (startDrawPoint.y > tmpClt.y) {
            startDrawPoint.y = tmpClt.y;
        }

        // Pushes the image right or down when its far edge ends before the box's far edge; this
        // runs after the first check, so the enlargement above leaves room for both.
        if (startDrawPoint.x + sourceBitmap.getWidth() * scale < tmpCrb.x) {
            startDrawPoint.offset(tmpCrb.x
                    - (startDrawPoint.x + sourceBitmap.getWidth() * scale), 0);
        }
        if (startDrawPoint.y + sourceBitmap.getHeight() * scale < tmpCrb.y) {
            startDrawPoint.offset(0,
                    tmpCrb.y - (startDrawPoint.y + sourceBitmap.getHeight() * scale));
        }
    }

    /**
     * Enlarges the crop box to fill the area inside the margins and moves it to the view centre,
     * scaling and moving the image with it so the same content stays inside the box.
     */
    private void moveCutView() {
        PointF cc = new PointF();
        cc.x = (crbP.x + cltP.x) / 2;
        cc.y = (crbP.y + cltP.y) / 2;
        // The box centre in view coordinates is mapped to the unrotated frame because
        // startDrawPoint lives there.
        PointF nc = changePoint(cc);

        // Largest zoom that keeps the box within the margins: on a 1000x1800 view with 50 and 90
        // px margins, a 300x400 box gives min(900/300, 1620/400) = min(3, 4.05) = 3.
        float rate = Math.min(
                (getMeasuredWidth() - cutEdgeX * 2) / (crbP.x - cltP.x),
                (getMeasuredHeight() - cutEdgeY * 2) / (crbP.y - cltP.y));
        scale *= rate;
        drawScale *= rate;
        // Scales the image about nc: new start = nc + (start - nc) * rate, written as an offset of
        // (nc - start) * (1 - rate).
        startDrawPoint.offset((nc.x - startDrawPoint.x)
                * (1 - rate), (nc.y - startDrawPoint.y) * (1 - rate));
        // The box is scaled about its own centre cc in the same way, so both corners stay
        // symmetric around it.
        cltP.offset((cc.x - cltP.x) * (1 - rate), (cc.y - cltP.y)
                * (1 - rate));
        crbP.offset((crbP.x - cc.x) * (rate - 1), (crbP.y - cc.y)
                * (rate - 1));
        PointF center = new PointF(getMeasuredWidth() / 2,
                getMeasuredHeight() / 2);
        // Final translation puts the box centre on the view centre, with the image moved by the
        // matching distance in the unrotated frame.
        PointF nc2 = changePoint(center);
        startDrawPoint.offset(nc2.x - nc.x, nc2.y - nc.y);
        cltP.offset(center.x - cc.x, center.y - cc.y);
        crbP.offset(center.x - cc.x, center.y - cc.y);
    }

    /**
     * Turns a view point back by rotateCount quarter turns about the view centre. For count 0 it
     * returns the argument object itself. On a 1000x2000 view with count 1, the point (600, 1000)
     * maps to (500, 900), which the 90 degree rotation in onDraw carries back to (600, 1000).
     */
    private PointF changePoint(PointF point) {
        PointF cp = new PointF(getMeasuredWidth() / 2,
                getMeasuredHeight() / 2);
        PointF tmpPoint = new PointF();
        switch (rotateCount % 4) {
            case 0:
                tmpPoint = point;
                break;
            case 1:
                float x = cp.x - (cp.y - point.y);
                float y = cp.y + (cp.x - point.x);
                tmpPoint.set(x, y);
                break;
            case 2:
                x = cp.x + (cp.x - point.x);
                y = cp.y + (cp.y - point.y);
                tmpPoint.set(x, y);
                break;
            case 3:
                x = cp.x + (cp.y - point.y);
                y = cp.y - (cp.x - point.x);
                tmpPoint.set(x, y);
                break;

            default:
                break;
        }
        return tmpPoint;
    }

    /**
     * Requires the paints from init, so it must follow setImageBitmap; earlier strokes keep their
     * own colours through pathColor.
     */
    public void setPaintColor(int color) {
        drawColor = color;
        drawPaint.setColor(drawColor);
        textPaint.setColor(drawColor);
    }

    /**
     * False while a quick tap has hidden the activity's views, true after the next quick tap shows
     * them again.
     */
    public boolean isShowView() {
        return showView;
    }

    /**
     * 刷新文本画板
     */
    private void refreshText() {
        // Rebuilds the text layer from scratch in list order: deleted labels are skipped,
        // unfocused labels are drawn with their matrix, and the focused label also gets a white
        // shadowed border, filled squares on three corners and the delete icon on its top-left
        // corner.
        textBitmap = Bitmap.createBitmap(textBitmap.getWidth(), textBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        textCanvas.setBitmap(textBitmap);
        for (TextInfo info : textInfoList) {
            if (!info.deleted) {
                if (info.focused) {
                    // This local bw is the 2dp focus border width and hides the field of the same
                    // name within this block.
                    int bw = AndroidUtils.dipToPx(2);
                    int ew = AndroidUtils.dipToPx(8);
                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);
                    paint.setStrokeWidth(bw);
                    //边框
                    paint.setShadowLayer(6, 0, 0, getResources().getColor(R.color.black_15_percent));
                    textCanvas.drawLine(info.leftTop.x, info.leftTop.y, info.rightTop.x, info.rightTop.y, paint);
                    textCanvas.drawLine(info.leftTop.x, info.leftTop.y, info.leftBottom.x, info.leftBottom.y, paint);
                    textCanvas.drawLine(info.leftBottom.x, info.leftBottom.y, info.rightBottom.x, info.rightBottom.y, paint);
                    textCanvas.drawLine(info.rightTop.x, info.rightTop.y, info.rightBottom.x, info.rightBottom.y, paint);
                    //角点
                    paint.setShadowLayer(6, 0, 0, getResources().getColor(R.color.black_15_percent));
                    paint.setStrokeWidth(9);
                    paint.setStyle(Paint.Style.FILL);
                    // Each corner square is 18 px across, centred on the corner point.
                    RectF oval = new RectF(info.rightTop.x - 9, info.rightTop.y - 9, info.rightTop.x + 9, info.rightTop.y + 9);
                    textCanvas.drawRect(oval, paint);
                    oval.set(info.leftBottom.x - 9, info.leftBottom.y - 9, info.leftBottom.x + 9, info.leftBottom.y + 9);
                    textCanvas.drawRect(oval, paint);
                    oval.set(info.rightBottom.x - 9, info.rightBottom.y - 9, info.rightBottom.x + 9, info.rightBottom.y + 9);
                    textCanvas.drawRect(oval, paint);
                    //render bitmap
                    textCanvas.drawBitmap(info.textBitmap, info.matrix, null);
                    // The whole delete icon is stretched into a square 3.2 times ew across,
                    // centred on the top-left corner where isOnDelete is tested.
                    Rect rect = new Rect(0, 0, info.deleteBitmap.getWidth(), info.deleteBitmap.getHeight());
                    oval.set(info.leftTop.x - ew * 1.6f, info.leftTop.y - ew * 1.6f,
                            info.leftTop.x + ew * 1.6f, info.leftTop.y + ew * 1.6f);
                    textCanvas.drawBitmap(info.deleteBitmap, rect, oval, null);
                } else {
                    textCanvas.drawBitmap(info.textBitmap, info.matrix, null);
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null disables the click callback.
     */
    public void setOnTextClickListener(OnTextClickListener onTextClickListener) {
        this.onTextClickListener = onTextClickListener;
    }

    /**
     * Invoked from ACTION_UP for a short second tap inside the focused label but off its delete
     * icon.
     */
    public interface OnTextClickListener {
        void onTextClick(TextInfo info);
    }

    /**
     * 刷新裁切画板
     */
    private void refreshCutBitmap() {
        // Each refresh recreates the mask bitmap at its current size. cutBitmap must be
        // non-null, which only setCutMode ensures.
        cutBitmap = Bitmap.createBitmap(cutBitmap.getWidth(),
                cutBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        cutCanvas.setBitmap(cutBitmap);
        // Stroke width of the thirds grid lines.
        int shadowSize = AndroidUtils.dipToPx(0.25f) * 2;
        float w = crbP.x - cltP.x;
        float h = crbP.y - cltP.y;
        Paint paint = new Paint();
        paint.setShadowLayer(0, 0, 0, getResources().getColor(R.color.black_20_percent));
        paint.setColor(Color.parseColor("#EE000000"));
        paint.setStyle(Paint.Style.FILL);
        // 绘制遮罩
        if (!isTouch) {
            cutCanvas.drawRect(0, 0, getMeasuredWidth(), cltP.y, paint);
            cutCanvas.drawRect(0, cltP.y, cltP.x, crbP.y, paint);
            cutCanvas.drawRect(crbP.x, cltP.y, getMeasuredWidth(), crbP.y, paint);
            cutCanvas.drawRect(0, crbP.y, getMeasuredWidth(), getMeasuredHeight(), paint);
        }
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(shadowSize);
        paint.setShadowLayer(0, 0, 0, getResources().getColor(R.color.black_30_percent));
        // Rule-of-thirds lines: for a box 300 wide starting at x 100 they sit at x 200 and 300.
        cutCanvas.drawLine(cltP.x + w / 3, cltP.y, cltP.x + w / 3, crbP.y, paint);
        cutCanvas.drawLine(cltP.x + 2 * w / 3, cltP.y, cltP.x + 2 * w / 3, crbP.y, paint);
        cutCanvas.drawLine(cltP.x, cltP.y + h / 3, crbP.x, cltP.y + h / 3, paint);
        cutCanvas.drawLine(cltP.x, cltP.y + 2 * h / 3, crbP.x, cltP.y + 2 * h / 3, paint);

        // Border lines are shifted outward by half their width so they frame the box without
        // covering it, each with a shadow cast outward.
        paint.setStrokeWidth(bw);
        paint.setShadowLayer(6, 0, 6, getResources().getColor(R.color.black_25_percent));
        cutCanvas.drawLine(cltP.x - bw, cltP.y - bw / 2, crbP.x + bw, cltP.y - bw / 2,
                paint);
        paint.setShadowLayer(6, 0, -6, getResources().getColor(R.color.black_25_percent));
        cutCanvas.drawLine(cltP.x - bw, crbP.y + bw / 2, crbP.x + bw, crbP.y + bw / 2,
                paint);

        paint.setShadowLayer(6, 6, 0, getResources().getColor(R.color.black_25_percent));
        cutCanvas.drawLine(cltP.x - bw / 2, cltP.y - bw, cltP.x - bw / 2, crbP.y + bw,
                paint);
        paint.setShadowLayer(6, -6, 0, getResources().getColor(R.color.black_25_percent));
        cutCanvas.drawLine(crbP.x + bw / 2, cltP.y - bw, crbP.x + bw / 2, crbP.y + bw,
                paint);
        paint.setShadowLayer(0, 0, 0, getResources().getColor(R.color.black_20_percent));
        // 四角标记
        int ds = cw;
        int es = AndroidUtils.dipToPx(24);
        paint.setStrokeWidth(cw);

        cutCanvas.drawLine(cltP.x - (ds + bw), cltP.y - cw, cltP.x - (ds + bw) + es, cltP.y
                - cw, paint);
        cutCanvas.drawLine(cltP.x - cw, cltP.y - (ds + bw), cltP.x - cw, cltP.y - (ds + bw)
                + es, paint);
        cutCanvas.drawLine(crbP.x + (ds + bw), cltP.y - cw, crbP.x + (ds + bw) - es, cltP.y
                - cw, paint);
        cutCanvas.drawLine(crbP.x + cw, cltP.y - (ds + bw), crbP.x + cw, cltP.y - (ds + bw)
                + es, paint);
        cutCanvas.drawLine(cltP.x - (ds + bw), crbP.y + cw, cltP.x - (ds + bw) + es, crbP.y
                + cw, paint);
        cutCanvas.drawLine(cltP.x - cw, crbP.y + (ds + bw), cltP.x - cw, crbP.y + (ds + bw)
                - es, paint);
        cutCanvas.drawLine(crbP.x + (ds + bw), crbP.y + cw, crbP.x + (ds + bw) - es, crbP.y
                + cw, paint);
        cutCanvas.drawLine(crbP.x + cw, crbP.y + (ds + bw), crbP.x + cw, crbP.y + (ds + bw)
                - es, paint);
    }

    /**
     * 判断触摸状态
     */
    private int getStatus(MotionEvent event) {
        // Crop mode is sticky until another method changes status; otherwise a hit on a label
        // gives S_TEXT, and a miss after text mode falls back to S_NULL rather than draw mode.
        if (status != S_CUT) {
            float x = event.getX() - startDrawPoint.x;
            float y = event.getY() - startDrawPoint.y;
            if (getFocusText(x, y) != null) {
                return S_TEXT;
            } else {
                if (status == S_TEXT) {
                    status = S_NULL;
                }
                return status;
            }
        }
        return S_CUT;
    }

    /**
     * 判断裁切模式
     */
    private int judegeCutMode(MotionEvent event) {
        // Touches within 16dp are matched corners first, then edges in the order top, right, left,
        // bottom; the edge tests check one axis only, so a touch on the line of an edge past the
        // box's end also selects that edge, and anything else pans.
        int range = AndroidUtils.dipToPx(16);
        if (Math.abs(cltP.x - event.getX()) < range
                && Math.abs(cltP.y - event.getY()) < range) { //左上
            return CUT_LEFT_TOP;
        } else if (Math.abs(crbP.x - event.getX()) < range
                && Math.abs(cltP.y - event.getY()) < range) { //右上
            return CUT_RIGHT_TOP;
        } else if (Math.abs(cltP.x - event.getX()) < range
                && Math.abs(crbP.y - event.getY()) < range) { //左下
            return CUT_LEFT_BOTTOM;
        } else if (Math.abs(crbP.x - event.getX()) < range
                && Math.abs(crbP.y - event.getY()) < range) { //右下
            return CUT_RIGHT_BOTTOM;
        } else if (Math.abs(cltP.y - event.getY()) < range) {
            return CUT_TOP;
        } else if (Math.abs(crbP.x - event.getX()) < range) {
            return CUT_RIGHT;
        } else if (Math.abs(cltP.x - event.getX()) < range) {
            return CUT_LEFT;
        } else if (Math.abs(crbP.y - event.getY()) < range) {
            return CUT_BOTTOM;
        }
        return CUT_CENTER;
    }

    /**
     * 判断点击位置是否有文本信息
     */
    public TextInfo getFocusText(float x, float y) {
        // Returns the first hit in insertion order and sets its focused flag as a side effect;
        // other labels' flags are left alone, and null means no hit.
        TextInfo info = null;
        for (TextInfo i : textInfoList) {
            if (i.contains(x, y)) {
                info = i;
                i.focused = true;
                break;
            }
        }
        return info;
    }

    /**
     * Euclidean distance between two corner points, used for the label's current width and height.
     */
    private float distance(PointF pf1, PointF pf2) {
        float x = pf2.x - pf1.x;
        float y = pf2.y - pf1.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Undoes the last stroke by emptying the current path, dropping the last list entries and
     * replaying the rest onto a fresh stroke bitmap in their stored colours, then restoring
     * drawColor on the paint; an empty list leaves everything untouched.
     */
    public void cancel() {
        if (pathList.size() != 0) {
            path.reset();
            drawBitmap = Bitmap.createBitmap(drawBitmap.getWidth(), drawBitmap.getHeight(), Bitmap.Config.ARGB_4444);
            drawCanvas.setBitmap(drawBitmap);
            pathList.remove(pathList.size() - 1);
            pathColor.remove(pathColor.size() - 1);
            for (int i = 0; i < pathList.size(); i++) {
                drawPaint.setColor(pathColor.get(i));
                drawCanvas.drawPath(pathList.get(i), drawPaint);
            }
            drawPaint.setColor(drawColor);
            if (pathList.size() == 0) {
                ((PhotoEditorActivity) getContext()).showCancel(false);
            }
            invalidate();
        }
    }

    /**
     * Re-renders the focused label with its current text in the new colour; without a focused
     * label nothing happens.
     */
    public void setTextColor(int color) {
        if (curTextInfo != null) {
            curTextInfo.setText(curTextInfo.getText(), color);
            refreshText();
            invalidate();
        }
    }

    /**
     * Always switches to S_NULL first; empty or null text then adds nothing. A new label starts
     * 10dp from the left at half the displayed image height, in overlay coordinates.
     */
    public void addText(String text, int color) {
        setNullMode();
        if (!TextUtils.isEmpty(text)) {
            TextInfo info = new TextInfo();
            info.deleted = false;
            info.deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_text_delete);
            info.leftTop = new PointF(AndroidUtils.dipToPx(10), sourceBitmap.getHeight() * scale / 2);
            info.setText(text, color);
            info.matrix = new Matrix();
            // The matrix translation matches leftTop so the drawn text and the hit-test corners
            // start at the same spot.
            info.matrix.postTranslate(info.leftTop.x, info.leftTop.y);
            // The object is added once to textInfoList and becomes the focused text.
            textInfoList.add(info);
            if (curTextInfo != null) {
                curTextInfo.focused = false;
            }
            curTextInfo = info;
            curTextInfo.focused = true;
            refreshText();
            invalidate();
        }
    }

    /**
     * A null info edits the focused label instead, and does nothing when there is none.
     */
    public void changeText(TextInfo info, String text, int color) {
        if (info == null) {
            if (curTextInfo == null) {
                return;
            }
            curTextInfo.updateText(text, color);
        } else {
            info.updateText(text, color);
        }
        refreshText();
        invalidate();
    }

    public TextInfo getCurrentInfo() {
        return curTextInfo;
    }

    /**
     * Starts cropping: fits the image inside 5% margins, sets the box to the image bounds, saves
     * everything for resetCutMode and draws the mask; on a 1080x1920 view with a 1080x810 image
     * the inner area is 972x1728, so cutBeginScale is 972/1080 = 0.9.
     */
    public void setCutMode() {
        invalidate();
        // The mask bitmap is 1dp larger than the view in each direction.
        cutBitmap = Bitmap.createBitmap(getMeasuredWidth() + AndroidUtils.dipToPx(1),
                getMeasuredHeight() + AndroidUtils.dipToPx(1), Bitmap.Config.ARGB_4444);
        cutCanvas = new Canvas(cutBitmap);
        status = S_CUT;
        cleanTextFocus();

        cutEdgeX = (int) (getMeasuredWidth() * 0.05f);
        cutEdgeY = (int) (getMeasuredHeight() * 0.05f);

        // 设置裁切图片大小
        cutBeginScale = getProperScale(
                sourceBitmap.getWidth() * scale, sourceBitmap.getHeight() * scale,
                getMeasuredWidth() - cutEdgeX * 2, getMeasuredHeight() - cutEdgeY * 2);
        scale *= cutBeginScale;
        oldScale = scale;
        drawScale *= cutBeginScale;
        oldDrawScale = drawScale;
        // The offset uses the already-updated scale, so it is divided by the fit factor to give
        // the half size difference.
        startDrawPoint.offset(
                sourceBitmap.getWidth() * scale * (1 - cutBeginScale) / cutBeginScale / 2,
                sourceBitmap.getHeight() * scale * (1 - cutBeginScale) / cutBeginScale / 2);

        // 设置裁切框点
        cltP.set(startDrawPoint.x, startDrawPoint.y);
        crbP.set(startDrawPoint.x + sourceBitmap.getWidth() * scale,
                startDrawPoint.y + sourceBitmap.getHeight() * scale);

        oldStartDrawPoint.set(startDrawPoint);
        oldCltP.set(cltP);
        oldCrbP.set(crbP);

        refreshCutBitmap();
        invalidate();
    }

    /**
     * 复位裁切框位置与大小
     */
    public void resetCutMode() {
        // Also clears rotateCount, so rotations made in crop mode are undone along with moves and
        // zooms.
        rotateCount = 0;
        scale = oldScale;
        drawScale = oldDrawScale;
        startDrawPoint.set(oldStartDrawPoint);
        cltP.set(oldCltP);
        crbP.set(oldCrbP);
        refreshCutBitmap();
        invalidate();
    }

    /**
     * 裁切画板旋转90度
     */
    public void rotateBitmap() {
        ((PhotoEditorActivity)getContext()).setCutResetVisiable(true);
        // Each call adds a quarter turn; the box is scaled about the view centre so its swapped
        // size fits the inner area, then replaced by a box whose width and height are the old
        // height and width, and the image is redressed to cover it.
        rotateCount++;
        // Width and height are passed swapped because they trade places after the turn: a 972x729
        // box in a 972x1728 area gives rate 972/729, about 1.33.
        float rate = getProperScale(
                crbP.y - cltP.y, crbP.x - cltP.x,
                getMeasuredWidth() - cutEdgeX * 2, getMeasuredHeight() - cutEdgeY * 2);
        scale *= rate;
        drawScale *= rate;

        PointF center = new PointF(getMeasuredWidth() / 2,
                getMeasuredHeight() / 2);
        startDrawPoint.offset((center.x - startDrawPoint.x)
                * (1 - rate), (center.y - startDrawPoint.y) * (1 - rate));
        cltP.offset((center.x - cltP.x) * (1 - rate), (center.y - cltP.y)
                * (1 - rate));
        crbP.offset((center.x - crbP.x) * (1 - rate), (center.y - crbP.y)
                * (1 - rate));
        // The new box is centred on the view, with its half-width taken from how far the old
        // bottom edge was below the centre and its half-height from how far the old right edge was
        // right of it.
        float x = center.x - (crbP.y - center.y);
        float y = center.y - (crbP.x - center.x);
        cltP.set(x, y);
        x = center.x + (crbP.y - center.y);
        y = center.y + crbP.x - center.x;
        crbP.set(x, y);

        // The mask is drawn before redressCutBitmap moves the image; only the image changes there,
        // so the mask stays valid.
        refreshCutBitmap();
        redressCutBitmap();
        invalidate();
    }

    /**
     * Hides the focus border but keeps curTextInfo, so later text calls still act on that label.
     */
    public void setDrawMode() {
        status = S_DRAW;
        if (curTextInfo != null) {
            curTextInfo.focused = false;
            refreshText();
        }
    }

    /**
     * In S_NULL, touches neither draw nor crop; a touch on a label still switches to text mode
     * through getStatus.
     */
    public void setNullMode() {
        status = S_NULL;
    }

    public boolean isDrawMode() {
        return status == S_DRAW;
    }

    /**
     * 取消裁切图片操作
     */
    public void cancelCut() {
        // Resets to the state saved at setCutMode, then divides out cutBeginScale about the view
        // centre to return to the zoom before cropping; clearing cutBitmap stops onDraw from
        // drawing the mask.
        resetCutMode();
        cltP.set(0, 0);
        crbP.set(0, 0);
        setNullMode();
        scale /= cutBeginScale;
        drawScale /= cutBeginScale;
        PointF center = new PointF(getMeasuredWidth() / 2,
                getMeasuredHeight() / 2);
        startDrawPoint.offset((center.x - startDrawPoint.x)
                * (1 - 1 / cutBeginScale), (center.y - startDrawPoint.y)
                * (1 - 1 / cutBeginScale));
        cutBitmap = null;
        ((PhotoEditorActivity)getContext()).setCutResetVisiable(false);
    }

    /**
     * Returns an empty string when CameraUtils.saveBitmap gives no Uri, otherwise the Uri's path.
     */
    public String savePic() {//保存图片
        Uri uri = CameraUtils.saveBitmap(getContext(), getResultBitmap());
        return uri == null ? "" : uri.getPath();
    }

    /**
     * Clears only the focus flag and redraws; curTextInfo keeps pointing to the label.
     */
    public void cleanTextFocus() {
        if (curTextInfo != null) {
            curTextInfo.focused = false;
            refreshText();
        }
    }

    /**
     * Renders what lies inside the crop box: the box is taken to the unrotated frame, the output
     * is sized in overlay pixels, and the source and overlay regions under the box are drawn into
     * it before the quarter turns are applied.
     */
    public Bitmap getCutBitmap() {
        PointF tmpClt = new PointF();
        PointF tmpCrb = new PointF();
        PointF cp = new PointF(getMeasuredWidth() / 2,
                getMeasuredHeight() / 2);
        switch (rotateCount % 4) {
            case 0:
                tmpClt.set(cltP);
                tmpCrb.set(crbP);
                break;
            case 1:
                float x = cp.x - (cp.y - cltP.y);
                float y = cp.y - (cp.x - cltP.x);
                tmpClt.set(x, y);
                x = cp.x + (crbP.y - cp.y);
                y = cp.y + crbP.x - cp.x;
                tmpCrb.set(x, y);
                break;
            case 2:
                tmpClt.set(cltP);
                tmpCrb.set(crbP);
                break;
            case 3:
                x = cp.x - (cp.y - cltP.y);
                y = cp.y - (cp.x - cltP.x);
                tmpClt.set(x, y);
                x = cp.x + (crbP.y - cp.y);
                y = cp.y + crbP.x - cp.x;
                tmpCrb.set(x, y);
                break;
        }
        float w = tmpCrb.x - tmpClt.x;
        float h = tmpCrb.y - tmpClt.y;
        // Output size is the box size over drawScale: a 600 px wide box at drawScale 1.5 gives a
        // 400 px wide bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int) (w / drawScale), (int) (h / drawScale),
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // Box edges relative to startDrawPoint divided by scale give source pixel coordinates; the
        // same edges divided by drawScale give the overlay region, and all three layers are
        // stretched onto the same destination.
        Rect src = new Rect((int) ((tmpClt.x - startDrawPoint.x) / scale), (int) ((tmpClt.y - startDrawPoint.y) / scale),
                (int) ((tmpCrb.x - startDrawPoint.x) / scale), (int) ((tmpCrb.y - startDrawPoint.y) / scale));
        Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(sourceBitmap, src, dst, null);
        src = new Rect((int) ((tmpClt.x - startDrawPoint.x) / drawScale), (int) ((tmpClt.y - startDrawPoint.y) / drawScale),
                (int) ((tmpCrb.x - startDrawPoint.x) / drawScale), (int) ((tmpCrb.y - startDrawPoint.y) / drawScale));
        canvas.drawBitmap(drawBitmap, src, dst, null);
        canvas.drawBitmap(textBitmap, src, dst, null);
        // The pixels are turned by rotateCount quarter turns to match what was shown on screen.
        return adjustPhotoRotation(bitmap, rotateCount);
    }

    /**
     * Composes the full image at source resolution: focus decorations are cleared first so the
     * border and delete icon are left out, then the overlays are shrunk by 1/scale onto the
     * source.
     */
    public Bitmap getResultBitmap() {
        cleanTextFocus();
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        Matrix matrix = new Matrix();
        matrix.postScale(1 / scale, 1 / scale, 0, 0);
        canvas.drawBitmap(drawBitmap, matrix, null);
        canvas.drawBitmap(textBitmap, matrix, null);
        return bitmap;
    }

    /**
     * Rotates a bitmap by a number of quarter turns into a new bitmap; a multiple of 4 returns bm
     * itself. For a 400x300 bitmap and one turn, rotating about (200, 150) spans x 50 to 350 and y
     * -50 to 350, and the translation by (-50, 50) moves that onto the new 300x400 bitmap.
     */
    private Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {
        Matrix matrix = new Matrix();
        if (orientationDegree % 4 != 0) {
            Bitmap bitmap = null;
            if (orientationDegree % 4 == 1) {
                matrix.postRotate(90, bm.getWidth() / 2.0f, bm.getHeight() / 2.0f);
                matrix.postTranslate(bm.getHeight() / 2.0f - bm.getWidth() / 2.0f, bm.getWidth() / 2.0f - bm.getHeight() / 2.0f);
                bitmap = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.ARGB_4444);
            } else if (orientationDegree % 4 == 2) {
                matrix.postRotate(180, bm.getWidth() / 2.0f, bm.getHeight() / 2.0f);
                bitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_4444);
            } else {
                matrix.postRotate(270, bm.getWidth() / 2.0f, bm.getHeight() / 2.0f);
                matrix.postTranslate(bm.getHeight() / 2.0f - bm.getWidth() / 2.0f, bm.getWidth() / 2.0f - bm.getHeight() / 2.0f);
                bitmap = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.ARGB_4444);
            }
            Canvas cv = new Canvas(bitmap);
            cv.drawBitmap(bm, matrix, null);
            bm = bitmap;
        }
        return bm;
    }

    /**
     * Commits the crop: the mask and controls go away, getCutBitmap renders the result, strokes
     * and labels are dropped, and the result becomes the new image. drawScale is reset to 1 here
     * because setImageBitmap sets scale but not drawScale, and rotateCount to 0 because the result
     * is already rotated.
     */
    public void cutOk() {
        ((PhotoEditorActivity)getContext()).setCutResetVisiable(false);
        ((PhotoEditorActivity)getContext()).showCancel(false);
        cutBitmap = null;
        setNullMode();
        Bitmap bitmap = getCutBitmap();
        pathList.clear();
        textInfoList.clear();
        scale = 1;
        drawScale = 1;
        rotateCount = 0;
        setImageBitmap(bitmap);
        // The box is zeroed so it holds no state from the finished crop.
        cltP.set(0, 0);
        crbP.set(0, 0);
        invalidate();
    }

    /**
     * Returns the factor that fits a source size inside a bound while keeping its aspect ratio,
     * matching the tighter axis; it can exceed 1. A 2000x1500 source in 1080x1920 compares ratios
     * 1.78 and 0.75 and returns 1080/2000 = 0.54.
     */
    public static float getProperScale(float srcWidth, float srcHeight,
                                       float boundWidth, float boundHeight) {
        float scale = boundHeight / boundWidth;
        float oritationScale = srcHeight / srcWidth;
        float rate = 1;
        if (scale > oritationScale) {
            rate = boundWidth / srcWidth;
        } else {
            rate = boundHeight / srcHeight;
        }
        return rate;
    }

}
