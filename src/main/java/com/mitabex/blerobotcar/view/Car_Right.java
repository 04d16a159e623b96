/*
 * Works like Car_Left but as a horizontal-only joystick: touches move the ball centre x along the
 * middle row while y stays at the centre. onTouchEvent sets x and invalidates. onDraw draws the
 * ball and recomputes the four value fields, 0..255 each, from the ball's offset from the centre,
 * so they change only when the view draws. Only the two-argument constructor loads the ball bitmap
 * and the sizes; the others leave ball null, so nothing is drawn and the values stay 0.
 */
package com.mitabex.blerobotcar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitabex.blerobotcar.util.Util;
import com.mitabex.dartbotcar2.R;

public class Car_Right extends View {

    private Bitmap ball;// 小球

    public float x = 0, y = 0;// 圆心坐标

    public int width, height;// view宽、高
    public int width_ball, height_ball;// 小球图片的宽、高
    private int width_center, height_center;// 大圆圆心
    /**
     * valueZuo and valueYou carry the horizontal offset; with y held at the centre only the last
     * two quadrant branches run, and valueShang and valueXia stay 0.
     */
    public int valueShang = 0;
    public int valueXia = 0;
    public int valueZuo = 0;
    public int valueYou = 0;

    public Car_Right(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 获取小球图片
        ball = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.zuobian_yuan2);
        width_ball = ball.getWidth();
        height_ball = ball.getHeight();

        this.width = Util.Dp2Px(context, 220);
        this.height = Util.Dp2Px(context, 220);
        System.out.println("width = " + this.width + " height = "
                + this.height);
        x = width / 2;// 起始位置在中心
        y = height / 2;// 起始位置在中心
        width_center = width / 2;
        height_center = height / 2;

        System.out.println("width_ball = " + width_ball);
    }

    public Car_Right(Context context) {
        super(context);
    }

    public Car_Right(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ball != null) {
                 /*
                  * 绘制小球, x,y:为小球圆心坐标
                  */
            canvas.drawBitmap(ball, x - width_ball / 2, y - height_ball / 2,
                    null);

            // Example: width 440 and ball 60 give a range of 160; x = 300 is 80 right of centre,
            // so the fourth branch sets valueYou = 80 * 255 / 160 = 127 (127.5 truncated).
            if (x < width_center && y < width_center) {
                valueZuo = (int) (Math.abs(x - width_center) * 255 / (width_center - width_ball));
                valueShang = (int) (Math.abs(y - height_center) * 255 / (width_center - width_ball));
                valueYou = 0;
                valueXia = 0;
            } else if (x >= width_center && y < width_center) {
                valueYou = (int) (Math.abs(x - width_center) * 255 / (width_center - width_ball));
                valueShang = (int) (Math.abs(y - height_center) * 255 / (width_center - width_ball));
                valueZuo = 0;
                valueXia = 0;
            } else if (x < width_center && y >= width_center) {
                valueZuo = (int) (Math.abs(x - width_center) * 255 / (width_center - width_ball));
                valueXia = (int) (Math.abs(y - height_center) * 255 / (width_center - width_ball));
                valueYou = 0;
                valueShang = 0;
            } else if (x >= width_center && y >= width_center) {
                valueYou = (int) (Math.abs(x - width_center) * 255 / (width_center - width_ball));
                valueXia = (int) (Math.abs(y - height_center) * 255 / (width_center - width_ball));
                valueZuo = 0;
                valueShang = 0;
            }

        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // 获取手指触碰的坐标
                float touchX = event.getX();
                float touchY = event.getY();
                // Inside radius width/2 - width_ball the ball follows the finger's x, and y is
                // pinned so the stick moves only horizontally.
                if (inCircle(width / 2 - touchX, height / 2 - touchY, width / 2
                        - width_ball)) {
                    x = touchX;
                    y = height / 2;
                } else {
                    // Outside, the ball goes to the circle's edge in the touch direction, and the
                    // negation flips the atan result for touches left of centre. Example: width
                    // 440, ball 60, touch at (0, 220) gives atan(0 / -220) = 0, xOffset 160
                    // negated to -160, x = 60 and valueZuo 255.
                    float angle = (float) Math.atan((touchY - height / 2)
                            / (touchX - width / 2));
                    float xOffset = (float) ((width / 2 - width_ball) * Math
                            .cos(angle));
                    float yOffset = (float) ((height / 2 - width_ball) * Math
                            .sin(angle));
                    if (touchX < width / 2 && touchY <= height / 2) {
                        xOffset = -xOffset;
                        yOffset = -yOffset;
                    } else if (touchX < width / 2 && touchY >= height / 2) {
                        xOffset = -xOffset;
                        yOffset = -yOffset;
                    }
                    x = width / 2 + xOffset;
                    y = height / 2;
                }
                invalidate();
                break;
            // Releasing, or a gesture that the system cancels, recenters the knob, so all four
            // values return to 0 on the next draw.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                x = width / 2;
                y = height / 2;
                invalidate();
                break;
        }
        return true;
    }

    // 判断手指点是否在大圆圈内
    public boolean inCircle(float pointX, float pointY, float rangeRadius) {
        boolean inCircle;
        // Comparing areas is the same as testing distance < rangeRadius; the edge itself counts as
        // outside.
        double rangeCircle = rangeRadius * Math.PI * rangeRadius;
        if ((Math.PI * (pointX * pointX + pointY * pointY)) < rangeCircle) {
            inCircle = true;
        } else {
            inCircle = false;
        }
        return inCircle;
    }

}
