/*
 * Collects finger strokes into one Path, which onDraw paints with a round black stroke six dp
 * wide. onTouchEvent extends the path and marks it non-empty, and clear() resets it. submit()
 * redraws the same path onto a white bitmap the size of the view and saves it as a PNG in the
 * cache directory through QRCodeUtil.save. It then passes the file's path to the listener, or
 * shows a toast when nothing is drawn or saving fails.
 */
package io.znz.hospital.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;

/**
 * A pad the doctor signs on with a finger. submit() saves the strokes, black on white, as a PNG
 * in the cache directory and hands its path to the listener.
 */
public class SignatureView extends View {

    /**
     * Receives the path of the saved signature.
     */
    public interface SubImageListenr {
        void doSubmit(String path);
    }

    /**
     * Holds every stroke since the last clear(); each touch-down starts a new subpath with moveTo.
     */
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays true until a move or up event adds to the path, and submit() refuses to save while it
     * is true.
     */
    private boolean mEmpty = true;
    /**
     * Position of the previous event, used as the control point of the next quadratic segment.
     */
    private float mLastX;
    private float mLastY;
    private SubImageListenr mListenr;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void setListenr(SubImageListenr listenr) {
        mListenr = listenr;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the previous point to the midpoint of the previous and current
                // points, which smooths the line: last (10,10) and now (20,30) end the segment at
                // (15,20).
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                mEmpty = false;
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                mEmpty = false;
                break;
            default:
                // Other actions return without updating the last point or redrawing.
                return true;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * Removes all strokes.
     */
    public void clear() {
        mPath.reset();
        mEmpty = true;
        invalidate();
    }

    /**
     * Saves the signature and calls the listener with the file's path. Nothing drawn yet: asks
     * for a signature instead.
     */
    public void submit() {
        if (mEmpty) {
            Toast.makeText(getContext(), "请先签名", Toast.LENGTH_SHORT).show();
            return;
        }
        // Math.max keeps both sides at least 1, because createBitmap rejects a zero width or
        // height, as it would get from a view that has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(mPath, mPaint);
        String path = QRCodeUtil.save(bitmap,
                new File(getContext().getCacheDir(), "signature_" + System.currentTimeMillis() + ".png"));
        if (path == null) {
            Toast.makeText(getContext(), "签名保存失败", Toast.LENGTH_SHORT).show();
        } else if (mListenr != null) {
            mListenr.doSubmit(path);
        }
    }
}
