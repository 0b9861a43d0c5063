// Stand-in for the add-to-cart animation views, not the real library.
package com.eyoung.move.bezierview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder of the cart animation views.
 */
public class ShopView {

    /**
     * A filled dot that flies from the start point to the end point along a quadratic Bézier curve
     * (arching above both) and then removes itself from its parent. Points are in the parent's
     * coordinates; the view is meant to fill its parent (e.g. the window's decor view).
     */
    public static class GoodsView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int mRadius = 6;
        private float mStartX, mStartY, mEndX, mEndY;
        private float mX, mY;
        private boolean mMoving;

        public GoodsView(Context context) {
            super(context);
            mPaint.setColor(Color.RED);
            mPaint.setStyle(Paint.Style.FILL);
        }

        /** Radius in dp. */
        public void setmRadius(int radius) {
            mRadius = radius;
        }

        public void setCircleStartPoint(int x, int y) {
            mStartX = x;
            mStartY = y;
        }

        public void setCircleEndPoint(int x, int y) {
            mEndX = x;
            mEndY = y;
        }

        public void startAnimation() {
            final float controlX = (mStartX + mEndX) / 2;
            final float controlY = Math.min(mStartY, mEndY) - 200 * getResources().getDisplayMetrics().density;
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(600);
            animator.addUpdateListener(animation -> {
                float t = (float) animation.getAnimatedValue();
                float u = 1 - t;
                mX = u * u * mStartX + 2 * t * u * controlX + t * t * mEndX;
                mY = u * u * mStartY + 2 * t * u * controlY + t * t * mEndY;
                invalidate();
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mMoving = false;
                    post(() -> {
                        if (getParent() instanceof ViewGroup) {
                            ((ViewGroup) getParent()).removeView(GoodsView.this);
                        }
                    });
                }
            });
            mX = mStartX;
            mY = mStartY;
            mMoving = true;
            animator.start();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mMoving) {
                canvas.drawCircle(mX, mY, mRadius * getResources().getDisplayMetrics().density, mPaint);
            }
        }
    }
}
