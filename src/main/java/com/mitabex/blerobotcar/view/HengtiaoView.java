/*
 * Shows a horizontal bar whose knob steps one notch left or right for each tap on the left or
 * right half of the view. zuo and you move the knob by width / 69 and keep iClickNum within 1..64,
 * and onDraw turns the knob position into valueX in 0..254. Each step can play a click, and the
 * first draw back at 127 after a step plays a second sound; both depend on the fineSound
 * preference. After a tap, the new iClickNum is saved under the key in hengtiao when autosave is
 * on.
 */
package com.mitabex.blerobotcar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.mitabex.blerobotcar.util.Util;
import com.mitabex.dartbotcar2.NSTApplication;
import com.mitabex.dartbotcar2.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class HengtiaoView extends View {
    private Bitmap ball;// 横条小球
    private float width, height;// view宽和高
    private int width_ball, height_ball;// 小球的宽和高

    /**
     * Starts at 32, matching the centred starting knob.
     */
    public int iClickNum = 32;// 当前档位(1~64)
    private float x = 0;// 小球位置
    private float y = 0;// 小球位置
    private float split = 0f;// 分割长度

    /**
     * Preference key under which autoSave stores iClickNum; while it is empty, nothing is saved.
     */
    public String hengtiao = "";
    public int valueX = 127;

    /**
     * Set by every step and cleared when onDraw plays the centre sound, so that sound does not
     * play on the first draw or again on each redraw while the knob rests at 127.
     */
    private boolean isClick = false;// 默认不选中

    /***
     * 声音
     */
    private SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    /**
     * Maps 0 to the centre sound and 1 to the step sound, by their pool ids.
     */
    private Map<Integer, Integer> map = new HashMap<Integer, Integer>();

    private float split1 = 0f;

    public HengtiaoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 获取小球图片
        ball = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.tiaojie);
        width_ball = ball.getWidth();
        height_ball = ball.getHeight();

        width = Util.Dp2Px(context, 160);
        height = Util.Dp2Px(context, 20);
        map.put(0, soundPool.load(getContext(), R.raw.btn_middle, 1));
        map.put(1, soundPool.load(getContext(), R.raw.btn_turn, 1));
        // Left edge of the knob, placed so the knob is centred on the bar.
        x = width / 2 - width_ball / 2;
        split = width / 69;
        split1 = width / 70;
    }

    public HengtiaoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HengtiaoView(Context context) {
        super(context);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        if (ball != null) {

            // The knob is drawn on the bar even where the last step took x past one of its ends.
            float left = Math.max(0, Math.min(x, width - width_ball));
            canvas.drawBitmap(ball, left, height / 2 - height_ball / 2, null);
            // This maps the knob onto 0..254, with the starting position at 127. Example: width 320,
            // ball 20 gives x 150, and 150 * 254 / 300 = 127. One step right (x ≈ 154.6) gives 130.
            valueX = (int) (left * 254 / (width - width_ball));
            System.out.println("this.valueX = " + valueX);

            if (this.valueX == 127 && isClick) {
                isClick = false;
                int fineSound = NSTApplication.getInstance().mySP.getInt(
                        "fineSound", 1);
                if (fineSound == 1) {
                    soundPool.play(map.get(0), 1, 1, 1, 0, 1);

                }
            }

        }
        super.onDraw(canvas);
    }

    public void zuo(boolean isSound) {
        // A step is taken only while x is above 0, and iClickNum stops at 1 even if x still moves.
        if (x > 0) {
            x -= split;
            if (iClickNum > 1) {
                iClickNum--;
            }
        }
        invalidate();
        isClick = true;

        if (isSound) {
            int fineSound = NSTApplication.getInstance().mySP.getInt(
                    "fineSound", 1);
            if (fineSound == 1) {
                soundPool.play(map.get(1), 1, 1, 1, 0, 1);
            }
        }
    }

    public void you(boolean isSound) {
        // Mirror of zuo: steps stop once x reaches width - width_ball, and iClickNum stops at 64.
        if (x < width - width_ball) {
            x += split;
            if (iClickNum < 64) {
                iClickNum++;
            }
        }
        invalidate();
        isClick = true;

        if (isSound) {
            int fineSound = NSTApplication.getInstance().mySP.getInt(
                    "fineSound", 1);
            if (fineSound == 1) {
                soundPool.play(map.get(1), 1, 1, 1, 0, 1);
            }
        }

    }

    /**
     * The sound pool is released with the view, when its screen closes.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        soundPool.release();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float seat = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press counts, so holding or dragging gives a single step; a press exactly
                // at the middle moves nothing and saves nothing.
                if (seat > width / 2) {
                    you(true);
                    autoSave();
                } else if (seat < width / 2) {
                    zuo(true);
                    autoSave();
                }
                Log.e("devlog", "" + (int) seat);
                break;
        }
        return true;
    }

    /**
     * 自动保存拖动条位置
     */
    private void autoSave() {
        int autoSave = NSTApplication.getInstance().mySP.getInt("autosave", 1);
        // autosave defaults to 1, so saving is on unless that preference holds another value;
        // commit writes the change synchronously.
        if (autoSave == 1 && !hengtiao.equals("")) {
            SharedPreferences.Editor edit = NSTApplication.getInstance().mySP.edit();
            edit.putInt(hengtiao, iClickNum);
            edit.commit();
        }
    }
}
