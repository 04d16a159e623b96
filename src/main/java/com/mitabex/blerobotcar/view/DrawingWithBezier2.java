/*
 * Records a finger stroke as a white 5-pixel outline path and reports each touch twice: as an
 * EventBusEntity posted on the default EventBus, and as a Message sent to the Handler given to the
 * first constructor. A press clears the path and starts a new stroke, each move appends a segment
 * from the previous point, and onDraw strokes the path. In the Message, a press gives what 2 with
 * arg1 1 and a release gives what 2 with arg1 2. A move gives what 1, with the truncated
 * coordinates in arg1 and arg2.
 */
package com.mitabex.blerobotcar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitabex.dartbotcar2.EventBusEntity;

import org.greenrobot.eventbus.EventBus;

public class DrawingWithBezier2 extends View {
    private final Paint mGesturePaint = new Paint();

    private float prex;
    private float prey;
    private float currentx;
    private float currenty;
    public Path mPath = new Path();
    Handler mHandler;

    /**
     * Only this constructor sets the handler; with the attribute constructor, touches are reported
     * on the EventBus alone.
     */
    public DrawingWithBezier2(Context context, Handler mhandler) {
        super(context);

        mHandler = mhandler;
        mGesturePaint.setAntiAlias(true); // 抗锯齿的参数
        mGesturePaint.setStyle(Paint.Style.STROKE); // 画笔风格：空心
        mGesturePaint.setStrokeWidth(5); // 线的宽度
        mGesturePaint.setColor(Color.WHITE); // 设置颜色为白色
    }

    public DrawingWithBezier2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesturePaint.setAntiAlias(true); // 抗锯齿的参数
        mGesturePaint.setStyle(Paint.Style.STROKE); // 画笔风格：空心
        mGesturePaint.setStrokeWidth(5); // 线的宽度
        mGesturePaint.setColor(Color.WHITE); // 设置颜色为白色
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A fresh Message keeps what = 0 for actions other than down, up and move, so those
        // actions are not sent to the handler.
        Message message = new Message();
        //得到当前按下的XY坐标
        currentx = event.getX();
        currenty = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                message.what = 2;
                message.arg1 = 1;
                EventBus.getDefault().post(new EventBusEntity("ACTION_DOWN","ACTION_DOWN"));
                mPath.reset();   //Path复位，重置，清空
                //moveTo是移动画笔到坐标（currentx,currenty）
                mPath.moveTo(currentx, currenty);
                prex = currentx;
                prey = currenty;
                break;
            case MotionEvent.ACTION_UP:
                message.what = 2;
                message.arg1 = 2;
                EventBus.getDefault().post(new EventBusEntity("ACTION_UP","ACTION_UP"));
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move starts a new contour at the previous point; because the control point
                // equals that start, quadTo draws a straight segment to the current point.
                mPath.moveTo(prex, prey);
                //使用贝塞尔曲线函数quadTo()，设置控制点为起始点，终点为（currentx,currenty）
                mPath.quadTo(prex, prey, currentx, currenty);
                prex = currentx;
                prey = currenty;
                message.what = 1;
                message.arg1 = (int) currentx;
                message.arg2 = (int) currenty;
                EventBus.getDefault().post(new EventBusEntity("ACTION_MOVE", (int) currentx, (int) currenty));
                break;
        }
        // The same touch goes to the handler given to the constructor, if any.
        if (mHandler != null && message.what != 0) {
            mHandler.sendMessage(message);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mGesturePaint);  //显示的是Path,而不是Canvas
    }

    /**
     * Clears the drawn stroke and redraws; the next press starts a new one.
     */
    public void removePath() {
        mPath.reset();
        invalidate();
    }

}
