/*
 * Lets the user draw a track and replays it by moving a marker image along the drawn points while
 * sending a 16-byte command frame through the application object. Raw points arrive as what-1
 * messages on mHandler and collect in mListX1/mListY1. A what-2 message with arg1 2 fills the gaps
 * between them into mListX2/mListY2 and starts a chain of what-3 steps, each scheduled on a Timer
 * whose task posts back to mHandler. Each step moves the marker, and from the 20th point on, every
 * 20 points, it compares the legs before and after the current point to pick bytes 6 and 7 and
 * send the frame. The speed button sets byte 4, and the intent's address fills bytes 0 to 3.
 * Pause, the back button and destruction cancel the timer; onResume continues a held replay from
 * the same point.
 */
package com.mitabex.dartbotcar2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitabex.blerobotcar.view.DrawingWithBezier2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手绘小车行驶的轨迹
 */
public class HandPaintedControlActivity extends Activity implements View.OnClickListener {

    private String TAG = "NST";
    private LayoutInflater mLayoutInflater = null;
    /**
     * Drawing surface stacked between the two inflated layouts; it is handed mHandler so it can
     * post to it, and is told to remove its path when a replay ends.
     */
    private DrawingWithBezier2 mDrawingWithBezier;
    /**
     * Marker moved along the filled-in track during replay and hidden when no replay is running.
     */
    private ImageView mImageView;
    private boolean bStopthread = true;
    private Thread thread;
    private Button buttonSpeed;
    private boolean bStop = false;
    private boolean bRear = false;
    /**
     * Speed step cycled 1 to 3 by the speed button; sendCmd turns it into byte 4 at the next send.
     */
    private int mStalls = 1;
    private String address;
    /**
     * Shared by every replay step. stopTimer cancels and nulls it, and a cancelled Timer cannot
     * schedule again, so each schedule call comes right after startTimer.
     */
    private Timer timer = new Timer();
    /**
     * The one pending step task; onPause reads its cancel() result to learn whether a step was
     * still due.
     */
    private TimerTask timerTask = null;

    /**
     * True from the first replay step until the end of the track is reached.
     */
    private boolean bTrack = false;
    /**
     * Set by onPause when a step was pending or already queued, so onResume knows to post the next
     * step.
     */
    private boolean bTrackPause = false;
    /**
     * Index into mListX2/mListY2 of the next point to show; back to 0 at the end of a replay and
     * on a reset message.
     */
    private int iXYPosition = 0;
    private int mSpeed = 1;
    private int mSendNum = 1;

    /**
     * Checkpoints still to hold after a turn; set to 3 or 4 by setTurnNum and counted down in
     * getDirection.
     */
    private int mTurnNum = 0;
    /**
     * Index of the next checkpoint, set to 20 past the current one each time a checkpoint is
     * handled.
     */
    private int mNextPosition = 0;
    /**
     * Raw points from what-1 messages in arrival order; the X and Y lists grow together and stay
     * the same length.
     */
    private List<Integer> mListX1 = new ArrayList<Integer>();
    private List<Integer> mListY1 = new ArrayList<Integer>();
    /**
     * Filled-in track built by getNewListXY: the raw points plus the points between neighbours, so
     * each step moves one unit on the longer axis.
     */
    private List<Integer> mListX2 = new ArrayList<Integer>();
    private List<Integer> mListY2 = new ArrayList<Integer>();
    /**
     * Frame passed to sendCommand: bytes 0 to 3 the address, 4 the speed step, 5 set at the first
     * checkpoint, 6 and 7 the motion, 8 the checksum.
     */
    private byte[] mSendData = new byte[16];
    /**
     * Dispatches by what code: 1 adds a point, 2 resets (arg1 1) or starts a replay (arg1 2), 3
     * advances the replay by one point. Timer tasks post here so views are only touched inside
     * handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // arg1 and arg2 carry the x and y of one raw point.
                mListX1.add(msg.arg1);
                mListY1.add(msg.arg2);
            } else if (msg.what == 2) {
                if (msg.arg1 == 1) {
                    // Reset: cancels any pending step and empties both point sets, so the next
                    // drawing starts from empty lists.
                    stopTimer();
                    if (mListX1.size() > 0) {
                        mListX1.clear();
                    }
                    if (mListY1.size() > 0) {
                        mListY1.clear();
                    }
                    if (mListX2.size() > 0) {
                        mListX2.clear();
                    }
                    if (mListY2.size() > 0) {
                        mListY2.clear();
                    }
                    mImageView.setVisibility(View.GONE);
                    iXYPosition = 0;
                    // Clearing the countdown keeps a turn held from an earlier track from carrying
                    // into the next one.
                    mTurnNum = 0;
                } else if (msg.arg1 == 2) {
                    // Start: fill in the raw points, then run the first step after 500 ms.
                    // getNewListXY appends to mListX2, so the reset above is what keeps old points
                    // out of a new track.
                    getNewListXY();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 3;
                            message.arg1 = 1;
                            mHandler.sendMessage(message);
                        }
                    };
                    // 1.开始一个定时器：每次发命令前都要开启timer
                    startTimer();
                    // The first step waits 500 ms; every later step waits 15 ms.
                    timer.schedule(timerTask, 500);
                }
            } else if (msg.what == 3) {
                // Once the back button or onDestroy has set stopSend, a step that still arrives
                // only cancels the timer and moves nothing.
                if (stopSend) {
                    stopTimer();
                } else {
                    if (msg.arg1 == 1) {
                        // Steps while points remain: a 100-point track takes 100 moves 15 ms
                        // apart, and one more step then reaches the else branch and ends the
                        // replay.
                        if (iXYPosition < mListX2.size()) {
                            if (iXYPosition == 0) {
                                mImageView.setVisibility(View.VISIBLE);
                                bTrack = true;
                            }
                            int iX = mListX2.get(iXYPosition);
                            int iY = mListY2.get(iXYPosition);

                            setLayout(mImageView, iX, iY);
                            // Called before the index advances, so getDirection's checkpoint test
                            // sees 0, 20, 40 and so on.
                            getDirection(iXYPosition);

                            iXYPosition++;
                            // A new TimerTask for each step, because a TimerTask that was already
                            // scheduled cannot be scheduled again.
                            timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = 3;
                                    message.arg1 = 1;
                                    mHandler.sendMessage(message);
                                }
                            };
                            // 1.开始一个定时器：每次发命令前都要开启timer
                            startTimer();
                            timer.schedule(timerTask, 15);
                        } else {
                            // End of track, also reached at once when mListX2 is empty: the marker
                            // is hidden and the index reset, but mListX2/mListY2 keep their points
                            // until a reset message clears them.
                            mImageView.setVisibility(View.GONE);
                            iXYPosition = 0;
                            mDrawingWithBezier.removePath();
                            bTrack = false;
                        }

                    }
                }
            }
        }
    };

    /**
     * Stacks the views in one AbsoluteLayout, then prepares the command frame. Needs an "address"
     * string extra of at least 8 hex digits, since four bytes are copied from its decoded form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layoutView1 = mLayoutInflater.inflate(R.layout.activity_handpainted, null);
        View layoutView2 = mLayoutInflater.inflate(R.layout.activity_handpainted2, null);

        mDrawingWithBezier = new DrawingWithBezier2(this, mHandler);
        // Children draw in the order added: layoutView2 at the back, the drawing surface over it,
        // and layoutView1 with the marker on top.
        ViewGroup mViewGroup = new AbsoluteLayout(this);
        mViewGroup.addView(layoutView2);
        mViewGroup.addView(mDrawingWithBezier);
        mViewGroup.addView(layoutView1);
        setContentView(mViewGroup);

        address = getIntent().getExtras().getString("address");
        mImageView = (ImageView) layoutView1.findViewById(R.id.imageView1);
        // Runs after setContentView so the findViewById calls in initView can reach the buttons.
        initView();
        byte[] addressBytes = hexStringToBytes(address);
        // initData must run before the copy below, because it writes its own bytes 0 to 3, which
        // the address bytes then replace.
        initData();
        mSendData[0] = addressBytes[0];
        mSendData[1] = addressBytes[1];
        mSendData[2] = addressBytes[2];
        mSendData[3] = addressBytes[3];
    }

    /**
     * Wires the back and speed buttons to onClick; buttonSpeed is kept in a field because
     * clickSpeed changes its background.
     */
    private void initView() {
        Button buttonback = (Button) findViewById(R.id.buttonback);
        buttonSpeed = (Button) findViewById(R.id.buttonSpeed);


        buttonback.setOnClickListener(this);
        buttonSpeed.setOnClickListener(this);

    }

    /**
     * Only ever set to true, so once set, replay steps stop for the rest of this activity's life.
     */
    private boolean stopSend = false;

    /**
     * Back sets stopSend and cancels the timer before finishing, so a step still in the queue
     * moves nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonback:
                stopSend = true;
                stopTimer();
                finish();
                break;
            case R.id.buttonSpeed:
                clickSpeed();
                break;
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // A track replay held by onPause goes on from where it stopped.
        if (bTrackPause) {
            bTrackPause = false;
            // Posts the same what 3 / arg1 1 step a timer task would post, so replay goes on at
            // iXYPosition; handleMessage calls startTimer before it schedules the next step.
            mHandler.sendMessage(mHandler.obtainMessage(3, 1, 0));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen holds a running track replay, so no more frames go to the car.
        bTrackPause = timerTask != null && timerTask.cancel() || mHandler.hasMessages(3);
        // Drops the queued step so it cannot move the marker or send while paused.
        mHandler.removeMessages(3);
        // Cancels and nulls the Timer; the resumed step creates a new one through startTimer.
        stopTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before the timer stops so that a step message already queued ends at the stopSend
        // check.
        stopSend = true;
        stopTimer();
    }

    /**
     * Creates a Timer only when stopTimer has nulled it; otherwise the existing one is reused.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
    }

    /**
     * Cancels the Timer, which also drops its scheduled tasks, and the current task; both fields
     * are nulled so startTimer and onPause can see that nothing is pending.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }


    /**
     * Cycles 1, 2, 3 and back to 1 and shows the matching drawable; the new step reaches the frame
     * at the next sendCmd.
     */
    public void clickSpeed() {
        mStalls++;
        if (mStalls > 3) {
            mStalls = 1;
        }
        if (mStalls == 1) {
            buttonSpeed.setBackgroundResource(R.drawable.stalls100);
        } else if (mStalls == 2) {
            buttonSpeed.setBackgroundResource(R.drawable.stalls60);
        } else if (mStalls == 3) {
            buttonSpeed.setBackgroundResource(R.drawable.stalls30);
        }
    }

    /**
     * 发送的数据
     */
    private void initData() {
        // Defaults: bytes 0 to 3 are replaced by the address in onCreate, byte 4 matches speed
        // step 1, bytes 6 and 7 start at the forward values (2, 0), and sendCmd rewrites byte 8
        // before each send.
        mSendData[0] = -75;//0xb5
        mSendData[1] = -75;//0xb5
        mSendData[2] = -75;//0xb5
        mSendData[3] = -75;//0xb5
        mSendData[4] = 0x51;
        mSendData[5] = 0;
        mSendData[6] = 0x02;
        mSendData[7] = 0x00;
        mSendData[8] = 0x00;
        mSendData[9] = 0x00;
        mSendData[10] = 0x00;
        mSendData[11] = 0x00;
        mSendData[12] = 0x00;
        mSendData[13] = 0x00;
        mSendData[14] = 0x00;
        mSendData[15] = 0x00;
    }

    /**
     * 计算校验码
     */
    private void sendCmd() {
        // Byte 4 follows the current speed step: 1 gives 0x51, 2 gives 0x52 and 3 gives 0x54.
        if (mStalls == 1) {
            mSendData[4] = 0x51;
        } else if (mStalls == 2) {
            mSendData[4] = 0x52;
        }
        if (mStalls == 3) {
            mSendData[4] = 0x54;
        }
        // Byte 8 is a checksum: the low byte of the sum of bytes 0..7 taken as unsigned values.
        // With the initData defaults, 4*0xb5 + 0x51 + 0x02 = 807 = 0x327, so byte 8 becomes 0x27.
        // The sum is at most 8*255 = 2040, so the short never overflows.
        short shortSum = 0;
        for (int i = 0; i < 8; i++) {
            shortSum += mSendData[i] & 0xff;
        }
        mSendData[8] = (byte) shortSum;
        // The same array goes out on each send; later checkpoints change it in place.
        NSTApplication.getInstance().sendCommand(mSendData);
    }

    /**
     * 字符串转换成字节数组
     */
    public byte[] hexStringToBytes(String hexString) {
        // Null or empty input returns null.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // Two characters make one byte, so with an odd length the last character is ignored.
        // "1a2b" becomes "1A2B" and then {0x1A, 0x2B}.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first digit goes in the upper four bits and the second in the lower: 'A','F'
            // gives 10 << 4 | 15 = 0xAF, stored as the byte -81.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Maps '0' to '9' to 0 to 9 and 'A' to 'F' to 10 to 15 by position in the digit string;
     * hexStringToBytes upper-cases its input first, so lower-case digits work too.
     */
    private byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


    /**
     * Absolute difference of two coordinates: (7, 3) and (3, 7) both give 4, and equal values give
     * 0.
     */
    private int getXYPoor(int iPoor1, int iPoor2) {
        int iPoor = 0;
        if (iPoor2 > iPoor1) {
            iPoor = iPoor2 - iPoor1;
        } else if (iPoor2 < iPoor1) {
            iPoor = iPoor1 - iPoor2;
        }
        return iPoor;
    }

    /**
     * Fills the inside of an exact diagonal, where the x and y distances are equal, one unit on
     * both axes per point. Endpoints are left out because getNewListXY adds them itself: from (10,
     * 10) to (13, 13) it adds (11, 11) and (12, 12). A repeated point matches no branch and adds
     * nothing.
     */
    private void addXYAll1(int iX1, int iX2, int iY1, int iY2) {
        int iPoor = 0;
        if (iX1 > iX2 && iY1 > iY2) {//右下角到左上角
            iPoor = iX1 - iX2;
            for (int i = 1; i < iPoor; i++) {
                int iX11 = iX1 - i;
                int iY11 = iY1 - i;
                mListX2.add(iX11);
                mListY2.add(iY11);
            }
        } else if (iX1 > iX2 && iY1 < iY2) {//右上角到左下角
            iPoor = iX1 - iX2;
            for (int i = 1; i < iPoor; i++) {
                int iX11 = iX1 - i;
                int iY11 = iY1 + i;
                mListX2.add(iX11);
                mListY2.add(iY11);
            }
        } else if (iX1 < iX2 && iY1 < iY2) {//左上角到右下角
            iPoor = iX2 - iX1;
            for (int i = 1; i < iPoor; i++) {
                int iX11 = iX1 + i;
                int iY11 = iY1 + i;
                mListX2.add(iX11);
                mListY2.add(iY11);
            }
        } else if (iX1 < iX2 && iY1 > iY2) {//左下角到右上角
            iPoor = iX2 - iX1;
            for (int i = 1; i < iPoor; i++) {
                int iX11 = iX1 + i;
                int iY11 = iY1 - i;
                mListX2.add(iX11);
                mListY2.add(iY11);
            }
        }

    }

    /**
     * Fills the inside of a segment whose x and y distances differ. The longer axis moves one unit
     * per point; the shorter moves by (i + 1) * short / long, integer-divided and clamped to stay
     * strictly between the endpoints. From (0, 0) to (4, 2): i = 1 gives step 1 and (1, 1), i = 2
     * gives (2, 1), and i = 3 gives step 2, clamped to 1, so (3, 1). Equal distances match neither
     * branch.
     */
    private void addXYAll2(int iX1, int iX2, int iY1, int iY2, int iPoorX, int iPoorY) {
        int iX11 = 0;
        int iY11 = 0;
        if (iPoorX > iPoorY) {
            for (int i = 1; i < iPoorX; i++) {

                if (iX1 > iX2) {
                    iX11 = iX1 - i;
                } else {
                    iX11 = iX1 + i;
                }
                // Uses i + 1, so the shorter axis is computed one step ahead of the current point
                // on the longer axis.
                int iStep = (i + 1) * iPoorY / iPoorX;

                if (iY1 > iY2) {
                    iY11 = iY1 - iStep;
                    // The clamps keep the shorter coordinate inside the segment when the rounded
                    // step reaches or passes an endpoint.
                    if (iY11 >= iY1) {
                        iY11 = iY1 - 1;
                    } else if (iY11 <= iY2) {
                        iY11 = iY2 + 1;
                    }
                } else {
                    iY11 = iY1 + iStep;
                    if (iY11 >= iY2) {
                        iY11 = iY2 - 1;
                    } else if (iY11 <= iY1) {
                        iY11 = iY1 + 1;
                    }
                }
                mListX2.add(iX11);
                mListY2.add(iY11);
            }
        } else if (iPoorX < iPoorY) {
            // Same scheme with the axes swapped, when y is the longer distance.
            for (int i = 1; i < iPoorY; i++) {
                if (iY1 > iY2) {
                    iY11 = iY1 - i;
                } else {
                    iY11 = iY1 + i;
                }
                int iStep = (i + 1) * iPoorX / iPoorY;

                if (iX1 > iX2) {
                    iX11 = iX1 - iStep;
                    if (iX11 >= iX1) {
                        iX11 = iX1 - 1;
                    } else if (iX11 <= iX2) {
                        iX11 = iX2 + 1;
                    }
                } else {
                    iX11 = iX1 + iStep;
                    if (iX11 >= iX2) {
                        iX11 = iX2 - 1;
                    } else if (iX11 <= iX1) {
                        iX11 = iX1 + 1;
                    }
                }
                mListX2.add(iX11);
                mListY2.add(iY11);
            }
        }
    }


    /**
     * Builds the replay track: each raw point is copied and followed by the points between it and
     * the next raw point. With 3 or fewer raw points it returns without adding anything, so the
     * first replay step finds an empty track and ends the replay.
     */
    private void getNewListXY() {
        int iX1 = 0;
        int iX2 = 0;
        int iY1 = 0;
        int iY2 = 0;
        int iSize = mListX1.size();

        if (iSize <= 3) {
            return;
        }

        for (int i = 0; i < iSize; i++) {
            mListX2.add(mListX1.get(i));
            mListY2.add(mListY1.get(i));

            if (i < iSize - 1) {
                iX1 = mListX1.get(i);
                iY1 = mListY1.get(i);
                iX2 = mListX1.get(i + 1);
                iY2 = mListY1.get(i + 1);

                int iX3 = getXYPoor(iX1, iX2);
                int iY3 = getXYPoor(iY1, iY2);
                // Equal distances go to addXYAll1, including a repeated point, where both are 0.
                if (iX3 == iY3) {
                    addXYAll1(iX1, iX2, iY1, iY2);
                } else {
                    addXYAll2(iX1, iX2, iY1, iY2, iX3, iY3);
                }

            } else {
                // The last raw point has been copied and has no segment after it, so the loop
                // ends.
                break;
            }

        }
    }

    /**
     * Places the marker through its left and top margins, offset by 25 and 30 from the point:
     * (100, 200) gives margins 75 and 170. The marker's layout params must be
     * RelativeLayout.LayoutParams for the cast to work.
     */
    private void setLayout(View view, int x, int y) {
        RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) view.getLayoutParams();
        margin.setMargins(x - 25, y - 30, 0, 0);
        view.setLayoutParams(margin);
    }

    /**
     * Checkpoints fall every 20 track points. At position 0 it only prepares bytes 5 to 7 from the
     * leg to point 20. At later checkpoints it looks 20 points back and 20 ahead, then sends. With
     * a 15 ms step, sends come about 300 ms apart. A checkpoint without a point 20 ahead sends
     * nothing, and because mNextPosition still moves past the last index, no later position
     * matches.
     */
    private void getDirection(int position) {
        int iSize = mListX2.size();

        // Position 0 resets mNextPosition for the new replay, so a value left from an earlier run
        // has no effect.
        if (position == 0) {
            mNextPosition = position + 20;
            // Needs indices 0 to 20, so at least 21 points; a shorter track sends no command at
            // all.
            if (iSize >= mNextPosition + 1) {
                int iX1 = mListX2.get(position);
                int iY1 = mListY2.get(position);
                int iX2 = mListX2.get(mNextPosition);
                int iY2 = mListY2.get(mNextPosition);
                directionAndAngle(iX1, iY1, iX2, iY2);
                // Byte 5 leaves its initial 0 only here, and nothing later in the shown code
                // resets it.
                mSendData[5] = -76;
            }
        } else if (position == mNextPosition) {
            mNextPosition = position + 20;
            // The point 20 ahead must exist: at position 40 that takes a track of at least 61
            // points.
            if (iSize >= mNextPosition + 1) {

                int iX2 = mListX2.get(position - 20);
                int iY2 = mListY2.get(position - 20);
                int iX1 = mListX2.get(position);
                int iY1 = mListY2.get(position);
                int iX3 = mListX2.get(mNextPosition);
                int iY3 = mListY2.get(mNextPosition);
                // After a turn, setTurnNum leaves 3 or 4 in mTurnNum. That many following
                // checkpoints keep bytes 6 and 7 as they are and only call sendCmd again.
                if (mTurnNum == 0) {
                    getWhereAreaToArea(iX1, iX2, iX3, iY1, iY2, iY3);

                } else {
                    mTurnNum--;
                }
                // Sent at every checkpoint that has a point 20 ahead, whether the motion was
                // recomputed or held.
                sendCmd();
            }
        }
    }

    /**
     * Angle of the vector (iX, iY) from the X axis, in whole degrees truncated toward zero.
     * Callers pass positive differences, so results run from 0 to 89: (10, 100) gives 84 and (100,
     * 10) gives 5.
     */
    private int getAngle(int iX, int iY) {
        double xDouble = Math.atan2(iY, iX);
        return (int) ((180 * xDouble) / Math.PI);
    }


    /**
     * Picks the opening motion from the first 20-point leg, with regions as in getWhereArea. A leg
     * within 10 degrees of the Y axis, with an angle of at least 80, gives forward (2, 0).
     * Otherwise regions 1 and 3 give (6, -1) and regions 2 and 4 give (10, -1). From (0, 100) to
     * (10, 0) the region is 2 and the angle 84, so forward. A leg sharing an x or y with its start
     * matches no branch and leaves bytes 6 and 7 unchanged.
     */
    private void directionAndAngle(int iX1, int iY1, int iX2, int iY2) {
        //区1  iX2<iX1 iY2<iY1
        //区2  iX2>iX1 iY2<iY1
        //区3  iX2>iX1 iY2>iY1
        //区4  iX2<iX1 iY2>iY1


        if (iX2 < iX1 && iY2 < iY1) {
            int iX3 = iX1 - iX2;
            int iY3 = iY1 - iY2;
            int iAngle = getAngle(iX3, iY3);
            int iAngle2 = 90 - iAngle;
            if (iAngle >= 80) {

                mSendData[6] = 2;
                mSendData[7] = 0;
                Log.e("zhang", "在1区 角度在大于80 前进 角度+" + iAngle);
            } else {
                //向左
                mSendData[6] = 6;
                // -1 stores the byte 0xFF.
                mSendData[7] = -1;
                Log.e("zhang", "在1区 向左 角度+" + iAngle2);
            }
        } else if (iX2 > iX1 && iY2 < iY1) {
            int iX3 = iX2 - iX1;
            int iY3 = iY1 - iY2;
            int iAngle = getAngle(iX3, iY3);
            int iAngle2 = 90 - iAngle;
            if (iAngle >= 80) {

                mSendData[6] = 2;
                mSendData[7] = 0;
                Log.e("zhang", "在2区 角度在大于80 前进 角度+" + iAngle);
            } else {
                //向右
                mSendData[6] = 10;
                mSendData[7] = -1;
                Log.e("zhang", "在2区  向右 角度+" + iAngle2);
            }
        } else if (iX2 > iX1 && iY2 > iY1) {
            int iX3 = iX2 - iX1;
            int iY3 = iY2 - iY1;
            int iAngle = getAngle(iX3, iY3);
            int iAngle2 = 90 - iAngle;
            if (iAngle >= 80) {
                mSendData[6] = 2;
                mSendData[7] = 0;
                Log.e("zhang", "在3区 角度在大于80 前进 角度+" + iAngle);
            } else {
                //向左
                mSendData[6] = 6;
                mSendData[7] = -1;
                Log.e("zhang", "在3区  向左 角度+" + iAngle2);
            }
        } else if (iX2 < iX1 && iY2 > iY1) {
            int iX3 = iX1 - iX2;
            int iY3 = iY2 - iY1;
            int iAngle = getAngle(iX3, iY3);
            int iAngle2 = 90 - iAngle;
            if (iAngle >= 80) {
                mSendData[6] = 2;
                mSendData[7] = 0;
                Log.e("zhang", "在4区 角度在大于80 前进 角度+" + iAngle);
            } else {
                //向右
                mSendData[6] = 10;
                mSendData[7] = -1;
                Log.e("zhang", "在4区  向左 角度+" + iAngle2);
            }
        }
    }

    /**
     * Where (iX2, iY2) lies from (iX1, iY1): 1 for smaller x and y, 2 for larger x and smaller y,
     * 3 for both larger, 4 for smaller x and larger y, and 0 when an x or y is shared. From (50,
     * 50) to (40, 60) the result is 4.
     */
    private int getWhereArea(int iX1, int iX2, int iY1, int iY2) {
        int iArea = 0;
        if (iX2 < iX1 && iY2 < iY1) {
            iArea = 1;
        } else if (iX2 > iX1 && iY2 < iY1) {
            iArea = 2;
        } else if (iX2 > iX1 && iY2 > iY1) {
            iArea = 3;
        } else if (iX2 < iX1 && iY2 > iY1) {
            iArea = 4;
        }
        return iArea;
    }

    /**
     * iX2/iY2 is the previous checkpoint and iX3/iY3 the next one, both taken relative to the
     * current point (iX1, iY1). iAngle1 is the incoming leg's angle from the X axis and iAngle2
     * the outgoing leg's. Each branch combines them into a turn angle. A turn above 10 degrees
     * writes the turn values and calls setTurnNum; 10 or less writes the forward values (2, 0).
     */
    private void getWhereAreaToArea(int iX1, int iX2, int iX3, int iY1, int iY2, int iY3) {
        // iArea1 places the previous checkpoint and iArea2 the next. Below, area 1 is tested by
        // number and areas 2 to 4 by the same coordinate tests, so when the previous point shares
        // an x or y with the current one nothing matches and bytes 6 and 7 keep their earlier
        // values.
        int iArea1 = getWhereArea(iX1, iX2, iY1, iY2);
        int iArea2 = getWhereArea(iX1, iX3, iY1, iY3);

        if (iArea1 == 1) {//1
            int iX4 = iX1 - iX2;
            int iY4 = iY1 - iY2;
            int iAngle1 = getAngle(iX4, iY4);
            // Both neighbours up-left means the path doubles back. iAngle1 = 30 and iAngle2 = 50
            // give 180 - 20 = 160: a left turn, and mTurnNum = 4.
            if (iArea2 == 1) {//1 to 1
                int iX5 = iX1 - iX3;
                int iY5 = iY1 - iY3;
                int iAngle2 = getAngle(iX5, iY5);

                if (iAngle2 >= iAngle1) {//左转
                    int iAngle = 180 - (iAngle2 - iAngle1);
                    if (iAngle > 10) {
                        setTurnNum(iAngle);
                        //向左
                        mSendData[6] = 6;
                        mSendData[7] = -1;
                    } else {
                        mSendData[6] = 2;
                        mSendData[7] = 0;
                    }
                    Log.e("zhang", "从1to1，向左转角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
                } else {//右转
                    int iAngle = 180 - (iAngle1 - iAngle2);
                    if (iAngle > 10) {
                        setTurnNum(iAngle);
                        //向右
                        mSendData[6] = 10;
                        mSendData[7] = -1;
                    } else {
                        mSendData[6] = 2;
                        mSendData[7] = 0;
                    }
                    Log.e("zhang", "从1to1，向右转角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
                }
            } else if (iArea2 == 2) {//1 to 2
                // 1 to 2: the neighbours lie on opposite sides in x, both with smaller y, and the
                // turn is the sum of the angles. 30 and 50 give 80, a left turn with mTurnNum 4.
                int iX5 = iX3 - iX1;
                int iY5 = iY1 - iY3;
                int iAngle2 = getAngle(iX5, iY5);
                int iAngle = iAngle1 + iAngle2;
                if (iAngle > 10) {
                    setTurnNum(iAngle);
                    //向左
                    mSendData[6] = 6;
                    mSendData[7] = -1;
                } else {
                    mSendData[6] = 2;
                    mSendData[7] = 0;
                }
                Log.e("zhang", "从1to2，向左转角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
            } else if (iArea2 == 3) {//1 to 3
                // 1 to 3: the legs point nearly opposite ways. When iAngle2 is at least iAngle1
                // the formula reduces to iAngle2 - iAngle1, so 30 and 45 give 15, a right turn
                // with mTurnNum 3; otherwise the difference is taken the other way and the turn is
                // left.
                int iX5 = iX3 - iX1;
                int iY5 = iY3 - iY1;
                int iAngle2 = getAngle(iX5, iY5);
                if (iAngle2 >= iAngle1) {//右转
                    int iAngle = 90 - (90 - iAngle2) - iAngle1;
                    if (iAngle > 10) {
                        setTurnNum(iAngle);
                        //向右
                        mSendData[6] = 10;
                        mSendData[7] = -1;
                    } else {
                        mSendData[6] = 2;
                        mSendData[7] = 0;
                    }
                    Log.e("zhang", "从1to3，向右转角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
                } else {//左转
                    int iAngle = iAngle1 - iAngle2;
                    if (iAngle > 10) {
                        setTurnNum(iAngle);
                        //向左
                        mSendData[6] = 6;
                        mSendData[7] = -1;
                    } else {
                        mSendData[6] = 2;
                        mSendData[7] = 0;
                    }
                    Log.e("zhang", "从1to3，向左转角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
                }
            } else if (iArea2 == 4) {//1 to 4
                // 1 to 4: 180 - iAngle1 - iAngle2, so 30 and 50 give 100, a right turn with
                // mTurnNum 4.
                int iX5 = iX1 - iX3;
                int iY5 = iY3 - iY1;
                int iAngle2 = getAngle(iX5, iY5);
                int iAngle = 90 - iAngle1 + (90 - iAngle2);
                if (iAngle > 10) {
                    setTurnNum(iAngle);
                    //向右
                    mSendData[6] = 10;
                    mSendData[7] = -1;
                } else {
                    mSendData[6] = 2;
                    mSendData[7] = 0;
                }
                Log.e("zhang", "从1to4，向右转角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
            } else { //1 to  直线前进
                // iArea2 0 means the next point shares an x or y with the current one, and this is
                // taken as straight ahead; the other areas end the same way.
                mSendData[6] = 2;
                mSendData[7] = 0;
                Log.e("zhang", "从1to 直线");
            }


        } else if (iX2 > iX1 && iY2 < iY1) {
            int iX4 = iX2 - iX1;
            int iY4 = iY1 - iY2;
            int iAngle1 = getAngle(iX4, iY4);

            // 2 to 1: sum of the angles, turning right; 20 and 15 give 35 and mTurnNum 3.
            if (iArea2 == 1) {//2 to 1
                int iX5 = iX1 - iX3;
                int iY5 = iY1 - iY3;
                int iAngle2 = getAngle(iX5, iY5);
                int iAngle = iAngle1 + iAngle2;
                if (iAngle > 10) {
                    setTurnNum(iAngle);
                    //向右
                    mSendData[6] = 10;
                    mSendData[7] = -1;
                } else {
                    mSendData[6] = 2;
                    mSendData[7] = 0;
                }
                Log.e("zhang", "从2to1，向右角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
            } else if (iArea2 == 2) {//2 to 2
                // 2 to 2 doubles back like 1 to 1: iAngle1 60 and iAngle2 40 give 180 - 20 = 160,
                // a left turn.
                int iX5 = iX3 - iX1;
                int iY5 = iY1 - iY3;
                int iAngle2 = getAngle(iX5, iY5);
                if (iAngle2 <= iAngle1) {//向左
                    int iAngle = 180 - (iAngle1 - iAngle2);
                    if (iAngle > 10) {
                        setTurnNum(iAngle);
                        //向左
                        mSendData[6] = 6;
                        mSendData[7] = -1;
                    } else {
                        mSendData[6] = 2;
                        mSendData[7] = 0;
                    }
                    Log.e("zhang", "从2to2，向左角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
                } else {//向右
                    int iAngle = 180 - (iAngle2 - iAngle1);
                    if (iAngle > 10) {
                        setTurnNum(iAngle);
                        //向右
                        mSendData[6] = 10;
                        mSendData[7] = -1;
                    } else {
                        mSendData[6] = 2;
                        mSendData[7] = 0;
                    }
                    Log.e("zhang", "从2to2，向右角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
                }
            } else if (iArea2 == 3) {//2 to 3
                // 2 to 3: 180 minus the sum, so 30 and 40 give 110, a left turn.
                int iX5 = iX3 - iX1;
                int iY5 = iY3 - iY1;
                int iAngle2 = getAngle(iX5, iY5);
                int iAngle = 180 - (iAngle1 + iAngle2);
                if (iAngle > 10) {
                    setTurnNum(iAngle);
                    //向左
                    mSendData[6] = 6;
                    mSendData[7] = -1;
                } else {
                    mSendData[6] = 2;
                    mSendData[7] = 0;
                }
                Log.e("zhang", "从2to3，向左角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
            } else if (iArea2 == 4) {//2 to 4
                // 2 to 4: both sides reduce to the plain difference of the angles. iAngle1 50 and
                // iAngle2 40 take the else side and give 10, which is not above 10, so forward (2,
                // 0).
                int iX5 = iX1 - iX3;
                int iY5 = iY3 - iY1;
                int iAngle2 = getAngle(iX5, iY5);
                if (iAngle2 >= iAngle1) {//向左
                    int iAngle = 90 - (90 - iAngle2) - iAngle1;
                    if (iAngle > 10) {
                        setTurnNum(iAngle);
                        //向左
                        mSendData[6] = 6;
                        mSendData[7] = -1;
                    } else {
                        mSendData[6] = 2;
                        mSendData[7] = 0;
                    }
                    Log.e("zhang", "从2to4，向左角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
                } else {//向右
                    int iAngle = 90 - (90 - iAngle1) - iAngle2;
                    if (iAngle > 10) {
                        setTurnNum(iAngle);
                        //向右
                        mSendData[6] = 10;
                        mSendData[7] = -1;
                    } else {
                        mSendData[6] = 2;
                        mSendData[7] = 0;
                    }
                    Log.e("zhang", "从2to4，向右角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
                }
            } else { //2 to  直线前进
                mSendData[6] = 2;
                mSendData[7] = 0;
                Log.e("zhang", "从2to直线");
            }

        } else if (iX2 > iX1 && iY2 > iY1) {
            int iX4 = iX2 - iX1;
            int iY4 = iY2 - iY1;
            int iAngle1 = getAngle(iX4, iY4);

            if (iArea2 == 1) {//3 to 1
                // 3 to 1: nearly straight; the difference of the angles picks the side, so iAngle1
                // 45 and iAngle2 30 give 15, a left turn.
                int iX5 = iX1 - iX3;
                int iY5 = iY1 - iY3;
                int iAngle2 = getAngle(iX5, iY5);
                if (iAngle2 <= iAngle1) {//向左
                    int iAngle = iAngle1 - iAngle2;
                    if (iAngle > 10) {
                        setTurnNum(iAngle);
                        //向左
                        mSendData[6] = 6;
                        mSendData[7] = -1;
                    } else {
                        mSendData[6] = 2;
                        mSendData[7] = 0;
                    }

                    Log.e("zhang", "从3to1，向左角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
                } else {//向右
                    int iAngle = 90 - (90 - iAngle2) - iAngle1;
                    if (iAngle > 10) {
                        setTurnNum(iAngle);
                        //向右
                        mSendData[6] = 10;
                        mSendData[7] = -1;
                    } else {
                        mSendData[6] = 2;
                        mSendData[7] = 0;
                    }
                    Log.e("zhang", "从3to1，向右角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
                }
            } else if (iArea2 == 2) {//3 to 2
                // 3 to 2: 180 - (iAngle2 + iAngle1), so 60 and 70 give 50, a right turn with
                // mTurnNum 4.
                int iX5 = iX3 - iX1;
                int iY5 = iY1 - iY3;
                int iAngle2 = getAngle(iX5, iY5);
                int iAngle = 180 - (iAngle2 + iAngle1);
                if (iAngle > 10) {
                    setTurnNum(iAngle);
                    //向右
                    mSendData[6] = 10;
                    mSendData[7] = -1;
                } else {
                    mSendData[6] = 2;
                    mSendData[7] = 0;
                }
                Log.e("zhang", "从3to2，向右角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
            } else if (iArea2 == 3) {//3 to 3
                int iX5 = iX3 - iX1;
                int iY5 = iY3 - iY1;
                int iAngle2 = getAngle(iX5, iY5);
                // Strict > here, unlike the other same-area cases, so equal angles take the
                // right-turn side and give 180.
                if (iAngle2 > iAngle1) {//向左
                    int iAngle = 180 - (iAngle2 - iAngle1);
                    if (iAngle > 10) {
                        setTurnNum(iAngle);
                        //向左
                        mSendData[6] = 6;
                        mSendData[7] = -1;
                    } else {
                        mSendData[6] = 2;
                        mSendData[7] = 0;
                    }
                    Log.e("zhang", "从3to3，向左角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
                } else {//向右
                    int iAngle = 180 - (iAngle1 - iAngle2);
                    if (iAngle > 10) {
                        setTurnNum(iAngle);
                        //向右
                        mSendData[6] = 10;
                        mSendData[7] = -1;
                    } else {
                        mSendData[6] = 2;
                        mSendData[7] = 0;
                    }
                    Log.e("zhang", "从3to3，向右角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
                }
            } else if (iArea2 == 4) {//3 to 4
                int iX5 = iX1 - iX3;
                int iY5 = iY3 - iY1;
                int iAngle2 = getAngle(iX5, iY5);
                // 3 to 4: sum of the angles, turning left; 5 and 3 give 8, which is not above 10,
                // so forward.
                int iAngle = iAngle1 + iAngle2;
                if (iAngle > 10) {
                    setTurnNum(iAngle);
                    //向左
                    mSendData[6] = 6;
                    mSendData[7] = -1;
                } else {
                    mSendData[6] = 2;
                    mSendData[7] = 0;
                }
                Log.e("zhang", "从3to4，向左角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
            } else { //3 to  直线前进
                mSendData[6] = 2;
                mSendData[7] = 0;
                Log.e("zhang", "从3to直线");
            }
        } else if (iX2 < iX1 && iY2 > iY1) {
            int iX4 = iX1 - iX2;
            int iY4 = iY2 - iY1;
            int iAngle1 = getAngle(iX4, iY4);

            if (iArea2 == 1) {//4 to 1
                int iX5 = iX1 - iX3;
                int iY5 = iY1 - iY3;
                int iAngle2 = getAngle(iX5, iY5);
                // 4 to 1: 180 minus the sum, turning left; 70 and 60 give 50 and mTurnNum 4.
                int iAngle = 180 - (iAngle1 + iAngle2);
                if (iAngle > 10) {
                    setTurnNum(iAngle);
                    //向左
                    mSendData[7] = -1;
                    mSendData[6] = 6;
                } else {
                    mSendData[6] = 2;
                    mSendData[7] = 0;
                }
                Log.e("zhang", "从4to1，向左角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
            } else if (iArea2 == 2) {//4 to 2

                int iX5 = iX3 - iX1;
                int iY5 = iY1 - iY3;
                int iAngle2 = getAngle(iX5, iY5);

                // 4 to 2: nearly straight, so equal angles give 0 and drive forward.
                if (iAngle2 <= iAngle1) {//向右
                    int iAngle = iAngle1 - iAngle2;
                    if (iAngle > 10) {
                        setTurnNum(iAngle);
                        //向右
                        mSendData[6] = 10;
                        mSendData[7] = -1;
                    } else {
                        mSendData[6] = 2;
                        mSendData[7] = 0;
                    }
                    Log.e("zhang", "从4to2，向右角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
                } else {//向左
                    int iAngle = iAngle2 - iAngle1;
                    if (iAngle > 10) {
                        setTurnNum(iAngle);
                        //向左
                        mSendData[6] = 6;
                        mSendData[7] = -1;
                    } else {
                        mSendData[6] = 2;
                        mSendData[7] = 0;
                    }
                    Log.e("zhang", "从4to2，向左角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
                }
            } else if (iArea2 == 3) {//4 to 3
                int iX5 = iX3 - iX1;
                int iY5 = iY3 - iY1;
                int iAngle2 = getAngle(iX5, iY5);
                // 4 to 3: sum of the angles, turning right; 20 and 25 give 45 and mTurnNum 4.
                int iAngle = iAngle2 + iAngle1;
                if (iAngle > 10) {
                    setTurnNum(iAngle);
                    //向右
                    mSendData[6] = 10;
                    mSendData[7] = -1;
                } else {
                    mSendData[6] = 2;
                    mSendData[7] = 0;
                }
                Log.e("zhang", "从4to3，向右角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
            } else if (iArea2 == 4) {//4 to 4

                int iX5 = iX1 - iX3;
                int iY5 = iY3 - iY1;
                int iAngle2 = getAngle(iX5, iY5);
                if (iAngle2 <= iAngle1) {//向左
                    // Both 4 to 4 formulas come to 180 plus or minus the difference of the angles:
                    // iAngle1 50 and iAngle2 40 give 170, a left turn.
                    int iAngle = 90 - iAngle1 + (90 + iAngle2);
                    if (iAngle > 10) {
                        setTurnNum(iAngle);
                        //向左
                        mSendData[6] = 6;
                        mSendData[7] = -1;
                    } else {
                        mSendData[6] = 2;
                        mSendData[7] = 0;
                    }
                    Log.e("zhang", "从4to4，向左角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
                } else {//向右
                    int iAngle = 90 - iAngle2 + (90 + iAngle1);
                    if (iAngle > 10) {
                        setTurnNum(iAngle);
                        //向右
                        mSendData[6] = 10;
                        mSendData[7] = -1;
                    } else {
                        mSendData[6] = 2;
                        mSendData[7] = 0;
                    }
                    Log.e("zhang", "从4to4，向右角度=" + iAngle + "+夹角iAngle1=" + iAngle1 + "+夹角iAngle2=" + iAngle2);
                }
            } else { //4 to  直线前进
                mSendData[6] = 2;
                mSendData[7] = 0;
                Log.e("zhang", "从4to直线");
            }
        }
    }


    /**
     * Sets how many following checkpoints keep the turn: above 10 up to 40 degrees gives 3, above
     * 40 gives 4. A 25-degree turn is held for 3 more checkpoints, 60 track points, and a
     * 90-degree turn for 4, or 80 points. An angle of 10 or less leaves mTurnNum as it is, though
     * the callers only pass angles above 10.
     */
    public void setTurnNum(int angle) {
        if (angle > 10 && angle <= 40) {
            mTurnNum = 3;
        } else if (angle > 40) {
            mTurnNum = 4;
        }
    }
}
