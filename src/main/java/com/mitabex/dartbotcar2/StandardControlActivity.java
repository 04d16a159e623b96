/*
 * Drives a BLE car by building a six-byte frame in command_car, which sendCmd completes with byte
 * 0 and a checksum before handing it to NSTApplication.sendCommand. A background thread loops
 * while bStopthread holds. Depending on Constance.playType, bYuyin and bTrack, it fills the frame
 * from the joystick views fxp3 and fxp4, resends a voice command, or stands by while a track
 * plays. The main-thread handler applies voice results and collects touch points relayed through
 * EventBus. It replays a drawn path one point per 15 ms tick and judges turns every 20 points.
 * Gravity mode moves the joystick balls from sensor readings.
 */
package com.mitabex.dartbotcar2;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mitabex.blerobotcar.view.Car_Left;
import com.mitabex.blerobotcar.view.Car_Right;
import com.mitabex.blerobotcar.view.DrawingWithBezier2;
import com.mitabex.blerobotcar.view.HengtiaoView;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.speech.util.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 标准控制页面：手柄、重力感应、轨迹和语音方式控制BLE小车
 */
public class StandardControlActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "NST";
	private HengtiaoView hengtiao_you;
	private ImageView mImageView;
	private Button buttonSpeed;
	private Button btn_gravity;
	private Button btn_voice;
	private Button btn_guiji;
	private Car_Left fxp3;
	private Car_Right fxp4;
	/**
	 * Frame shared by the main thread and the sender thread. sendCmd sets byte 0, the active mode
	 * sets bytes 1 to 3, byte 4 holds hengtiao_you.iClickNum and byte 5 holds the checksum.
	 */
	private byte[] command_car = new byte[6];
	/**
	 * Loop condition of the sender thread. The back button and onDestroy clear it, so the loop
	 * exits after its current pass.
	 */
	private boolean bStopthread = true;
	/**
	 * Set on the first pass with both joysticks centred and cleared once the throttle moves. Both
	 * stop branches send the same zero frame, so it only records that a stop was seen.
	 */
	private boolean bStop = false;
	/**
	 * Checked before each track step. When it is true, the step stops the timer instead of moving
	 * the marker.
	 */
	private boolean stopSend = false;
	/**
	 * True while a drawn track is replaying. Step 0 of message 3 sets it, and the end of the path,
	 * a mode change or onPause clears it.
	 */
	private boolean bTrack = false;
	/**
	 * True while the sender loop repeats a voice command. It is cleared after 100 sends, when the
	 * throttle reaches 10 or more, on a stop command or by a mode button.
	 */
	private boolean bYuyin = false;
	/**
	 * Records whether the last drive pass went backward. A switch from forward to backward first
	 * sends one zero frame and waits 500 ms.
	 */
	private boolean bBack = true;
	/**
	 * Snapshot from onPause that lets onResume restore a voice command or a track, together with
	 * frame bytes 1 to 3 kept in pauseCommand.
	 */
	private boolean bYuyinPause = false;
	private boolean bTrackPause = false;
	private byte[] pauseCommand;
	/**
	 * Speed level, cycled 1, 2, 3 by clickSpeed.
	 */
	private int mStalls = 1;
	/**
	 * Voice frames sent since the last voice command. The loop ends voice mode at 100, roughly ten
	 * seconds at 100 ms per send.
	 */
	private int mSendNum = 0;
	private int mGuijiXVal = 100;
	private DrawingWithBezier2 bezierView;
    /**
     * Single Toast reused by both ToastToShowText overloads.
     */
    private Toast toast;

    private SensorManager sensorManager = null;
    /**
     * Gravity sensor. Its listener is registered only while gravity mode is active.
     */
    private Sensor sensor = null;
    
    /**
     * Schedules track steps. Once cancelled, a java.util.Timer cannot take new tasks, so stopTimer
     * discards it and startTimer makes a fresh one.
     */
    private Timer timer = new Timer();
	/**
	 * Most recently scheduled track step. onPause cancels it to learn whether a step was still
	 * pending.
	 */
	private TimerTask timerTask = null;

	/**
	 * Main-thread handler for all screen work. Message 1 applies a voice command, 2 starts or ends
	 * a touch stroke, 3 advances the replay, 8 records a touched point and 9 ends a track aborted
	 * by the sender loop.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Voice commands as mapped by recognizerDialogListener: 1 ahead, 2 stop, 3 back, 4
			// left, 5 right. Each resets mSendNum, so the sender loop's repeat count starts over.
			if (msg.what == 1) {
				int action = msg.arg1;
				if (action == 1) {
					// Byte 1 is 0xFF for every moving voice command, and byte 2 picks the
					// movement. Byte 2 here is 0x02, the value the joystick forward branch also
					// uses.
					command_car[1] = (byte) 0xFF;
					command_car[2] = (byte) 0x02;
					command_car[3] = (byte) 0x00;
					bYuyin = true;
					mSendNum = 0;
				} else if (action == 2) {
					mSendNum = 0;
					bYuyin = false;
					// Clearing bYuyin returns the sender loop to joystick handling, which keeps
					// sending zero frames while both sticks are centred.
					command_car[1] = (byte) 0x00;
					command_car[2] = (byte) 0x00;
					command_car[3] = (byte) 0x00;
				} else if (action == 3) {
					command_car[1] = (byte) 0xFF;
					command_car[2] = (byte) 0x01;
					command_car[3] = (byte) 0x00;
					bYuyin = true;
					mSendNum = 0;
				} else if (action == 4) {
					mSendNum = 0;
					bYuyin = true;
					command_car[1] = (byte) 0xFF;
					command_car[2] = (byte) 0x04;
					command_car[3] = (byte) 0xFF;
				} else if (action == 5) {
					mSendNum = 0;
					bYuyin = true;
					command_car[1] = (byte) 0xFF;
					command_car[2] = (byte) 0x08;
					command_car[3] = (byte) 0xFF;
				}
				// Sent once right away. While bYuyin stays set, the sender loop resends the same
				// frame every 100 ms.
				sendCmd();
			
			} else if (msg.what == 2) {
				
				// A new stroke stops any running replay and empties both the raw and the filled
				// point lists, so the new path does not join the old one.
				if (msg.arg1 == 1) {// DOWN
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
					// Replay index and turn delay restart for the new path.
					iXYPosition = 0;
					mTurnNum = 0;
				} else if (msg.arg1 == 2) {// UP
					
					// On release, the raw points are filled out into mListX2 and mListY2, and the
					// first replay step is scheduled 500 ms later.
					getNewListXY();
					timerTask = new TimerTask() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = 3;
							message.arg1 = 1;
							handler.sendMessage(message);
						}
					};
					
					// The DOWN message left timer null through stopTimer, so startTimer must
					// create a new one before schedule.
					startTimer();
					timer.schedule(timerTask, 500);
				}
				
			} else if (msg.what == 3) {
				
				if (stopSend) {
					stopTimer();
				} else {
					int action = msg.arg1;
					if (action == 1) {
						
						// With three or fewer raw points getNewListXY adds nothing, so the first
						// step falls straight into the else branch and only clears the drawing.
						if (iXYPosition < mListX2.size()) {
							// The first step shows the car marker and sets bTrack. From then on
							// the sender loop holds byte 1 at 0x80 and sends nothing itself.
							if (iXYPosition == 0) {
								mImageView.setVisibility(View.VISIBLE);
								bTrack = true;
							}
							int iX = mListX2.get(iXYPosition);
							int iY = mListY2.get(iXYPosition);
							setLayout(mImageView, iX, iY);
							
							Log.e("zhang", "msg123+iX+"+iX+"+iY+"+iY);
							
							// getDirection may change bytes 2 and 3 and sends the frame only at
							// checkpoints 20, 40 and so on.
							getDirection(iXYPosition);
							iXYPosition++;
							
							timerTask = new TimerTask() {
								@Override
								public void run() {
									Message message = new Message();
									message.what = 3;
									message.arg1 = 1;
									handler.sendMessage(message);
								}
							};
							
							// Each tick schedules the next one 15 ms later, so a path of 200
							// points replays in about three seconds.
							if (bTrack) {
								startTimer();
								timer.schedule(timerTask, 15);
							}
						} else {
							// Past the last point the replay ends: the marker is hidden, the index
							// reset and the drawn path removed. With bTrack false, the sender loop
							// sends zero frames again.
							mImageView.setVisibility(View.GONE);
							iXYPosition = 0;
							bezierView.removePath();
							bTrack = false;
						}
					}
				}
			
			} else if (msg.what == 8) {
				// Each move event appends one raw point. X and Y are always added and cleared
				// together, so both lists keep the same length.
				mListX1.add(msg.arg1);
				mListY1.add(msg.arg2);
				
			} else if (msg.what == 9) {
				// Posted by the sender thread when the throttle aborts a track. It stops the track
				// and restores the handle-mode views on the main thread, which alone touches the
				// views and the timer.
				stopTimer();
				bTrack = false;
				relativeLayout_rightDW2.setVisibility(View.GONE);
				mImageView.setVisibility(View.GONE);
				mListX2.clear(); 
				iXYPosition = 0;
				bezierView.removePath();
				
				// The same view reset that the mode buttons perform when leaving track mode.
				btn_guiji.setBackgroundResource(R.drawable.bianxing);
				fxp3.onSetY();
				fxp4.setVisibility(View.VISIBLE);
				hengtiao_you.setVisibility(View.VISIBLE);
				bezierView.removePath();
			}
		}
	};
	
	private int iXYPosition = 0;//回执到相同轨迹的位置
	private int mTurnNum = 0;//转弯时候用来延迟轨迹线
	private int mNextPosition = 0;//轨迹点下一个位置
	/**
	 * Raw touch points from move events, in the order received.
	 */
	private List<Integer> mListX1 = new ArrayList<Integer>();
	private List<Integer> mListY1 = new ArrayList<Integer>();
	/**
	 * Filled path built by getNewListXY: each raw point followed by the in-between points up to
	 * the next, replayed one point per timer step.
	 */
	private List<Integer> mListX2 = new ArrayList<Integer>();
	private List<Integer> mListY2 = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// EventBus registration comes first so touch events can reach the handler. initView must
		// finish before startSendBLE, because the sender loop reads hengtiao_you, fxp3 and fxp4 on
		// its first pass.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_standardcontrol);
		EventBus.getDefault().register(this);
		// Each launch starts in joystick mode, matching buttonSpeed being drawn as selected in
		// initView.
		Constance.playType = 0;
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
		initView();
		initData();
		startSendBLE();
	}

	/**
	 * Binds views and click handlers and creates the speech objects. It also restores the stored
	 * youmen_gravity flag and the hengtiao_you position from the ding3blecar preferences.
	 */
	private void initView() {
		fxp3 = (Car_Left) findViewById(R.id.fxp3);
		fxp4 = (Car_Right) findViewById(R.id.fxp4);
		
		bezierView = (DrawingWithBezier2)findViewById(R.id.bezierView);
		hengtiao_you = (HengtiaoView) findViewById(R.id.hengtiao_you);
		relativeLayout_rightDW2 = (RelativeLayout) findViewById(R.id.relativeLayout_rightDW2);
		// The same string is the preference key read further down.
		hengtiao_you.hengtiao = "hengtiao_you";
		
		mImageView = (ImageView) findViewById(R.id.imageView1);
		
		Button buttonback = (Button) findViewById(R.id.buttonback);
		buttonSpeed = (Button) findViewById(R.id.buttonSpeed);
		btn_gravity = (Button) findViewById(R.id.btn_gravity);
		btn_voice = (Button) findViewById(R.id.btn_voice);
		btn_guiji = (Button) findViewById(R.id.btn_guiji);
		
		voice_tip = (ImageView) findViewById(R.id.imageView_tip);
		voice_tip.setVisibility(View.GONE);
		
		btn_guiji.setOnClickListener(this);
		btn_gravity.setOnClickListener(this);
		buttonback.setOnClickListener(this);
		btn_voice.setOnClickListener(this);
		buttonSpeed.setOnClickListener(this);
		buttonSpeed.setBackgroundResource(R.drawable.shoukong_d);
		
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		mIatDialog = new RecognizerDialog(this, mInitListener);
		mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(this, mInitListener);
		mSharedPreferences = getSharedPreferences("com.iflytek.setting", MODE_PRIVATE);
		
		// The preferences object lives on the application and is created here on first use.
		if (NSTApplication.getInstance().mySP == null) {
			NSTApplication.getInstance().mySP = getSharedPreferences("ding3blecar",
					Context.MODE_PRIVATE);
		}
		// A missing key reads as 1, so youmen_gravity defaults to true. A stored 0 stops gravity
		// input from moving fxp3.
		if (NSTApplication.getInstance().mySP.getInt("youmen_gravity", 1) == 0) {
			youmen_gravity = false;
		} else {
			youmen_gravity = true;
		}
		// The stored position defaults to 32, and the view is stepped by its distance from 32. For
		// example, 40 gives eight you(false) calls and 25 gives seven zuo(false) calls. Values
		// above 64 or below 0 leave the view untouched.
		int hengtiao_you1 = NSTApplication.getInstance().mySP.getInt("hengtiao_you", 32);
		if (hengtiao_you1 > 32 && (hengtiao_you1 <= 64)) {
			hengtiao_you1 = hengtiao_you1 - 32;
			for(int i=0;i < hengtiao_you1;i++){
				hengtiao_you.you(false);
			}
		} else if (hengtiao_you1 < 32 && hengtiao_you1 >= 0) {
			hengtiao_you1 = 32 - hengtiao_you1;
			for(int i=0;i < hengtiao_you1;i++){
				hengtiao_you.zuo(false);
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonback:
			// Clearing bStopthread lets the sender thread finish its pass and end before the
			// activity closes.
			bStopthread = false;
			finish();
			break;
		case R.id.buttonSpeed:
			voice_tip.setVisibility(View.GONE);
			mSendNum = 0;
			bYuyin = false;
			checkControlModeSpeed();
			break;
		case R.id.btn_gravity:
			voice_tip.setVisibility(View.GONE);
			mSendNum = 0;
			bYuyin = false;
			checkControlModeGravity();
			break;
		// Voice first returns the screen to joystick mode, then shows the tip and opens a fresh
		// recognizer dialog. The microphone permission is requested after the dialog is shown.
		case R.id.btn_voice:
			checkControlModeYuyin();
			voice_tip.setVisibility(View.VISIBLE);
			CancelIatDialog();
			showIatDialog();
			// Request code 1. A refusal makes the dialog's onError stop reopening it.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, 1);
			}
			break;
		case R.id.btn_guiji:
			voice_tip.setVisibility(View.GONE);
			mSendNum = 0;
			bYuyin = false;
			checkControlModeGuiji();
			break;
		}
	}
	/**
	 * 点击语音按钮触发方法
	 */
	private void checkControlModeYuyin() {
		
		// Whatever mode was active is undone first: gravity is unregistered, or a track is stopped
		// and its views restored. playType always ends at 0.
		if (Constance.playType == 0) {// 手柄按钮被选中
			buttonSpeed.setBackgroundResource(R.drawable.shoukong);
		} else if (Constance.playType == 1) {// 重力感应被选中
			btn_gravity.setBackgroundResource(R.drawable.gravitydis);
			unregister();
		} else if (Constance.playType == 2) {// 轨迹选中
			bTrack = false;
			stopTimer();
			mListX2.clear();
			relativeLayout_rightDW2.setVisibility(View.GONE);
			mImageView.setVisibility(View.GONE);
			iXYPosition = 0;
			bezierView.removePath();
			btn_guiji.setBackgroundResource(R.drawable.bianxing);
			fxp3.onSetY();
			fxp4.setVisibility(View.VISIBLE);
			hengtiao_you.setVisibility(View.VISIBLE);
			bezierView.removePath();
		} else if (Constance.playType == 3) {// 语音按钮被选中
			voice_tip.setVisibility(View.GONE);
		}
		Constance.playType = 0;
	}

	/**
	 * 点击轨迹按钮触发方法
	 */
	private void checkControlModeGuiji() {
		// From joystick, gravity or voice, this hides the right joystick and hengtiao_you and
		// shows the drawing area.
		if (Constance.playType == 0) {// 手柄被选中状态
			buttonSpeed.setBackgroundResource(R.drawable.shoukong);
			btn_guiji.setBackgroundResource(R.drawable.bianxing_d);
			fxp4.setVisibility(View.GONE);
			hengtiao_you.setVisibility(View.GONE);
			Constance.playType = 2;
			relativeLayout_rightDW2.setVisibility(View.VISIBLE);
			return;
		}
		if (Constance.playType == 1) {// 重力感应被选中
			btn_gravity.setBackgroundResource(R.drawable.gravitydis);
			unregister();
			btn_guiji.setBackgroundResource(R.drawable.bianxing_d);
			fxp4.setVisibility(View.GONE);
			hengtiao_you.setVisibility(View.GONE);
			Constance.playType = 2;
			relativeLayout_rightDW2.setVisibility(View.VISIBLE);
			return;
		}
		// Pressing the track button while already in track mode changes nothing.
		if (Constance.playType == 2) {// 轨迹已被选中
			
			return;
		}
		if (Constance.playType == 3) {// 语音被选中
			btn_guiji.setBackgroundResource(R.drawable.bianxing_d);
			fxp4.setVisibility(View.GONE);
			hengtiao_you.setVisibility(View.GONE);
			Constance.playType = 2;
			relativeLayout_rightDW2.setVisibility(View.VISIBLE);
			return;
		}
	}

	/**
	 * Switches to gravity mode, undoing track mode first if it is active, and registers the sensor
	 * listener. Already in gravity mode, it returns without registering a second time.
	 */
	private void checkControlModeGravity() {
		if (Constance.playType == 0) {// 手柄被选中
			buttonSpeed.setBackgroundResource(R.drawable.shoukong);
			btn_gravity.setBackgroundResource(R.drawable.gravitydis_d);
			Constance.playType = 1;
			register();
			return;
		}
		if (Constance.playType == 1) {// 重力感应被选中
			return;
		}
		if (Constance.playType == 2) {// 轨迹被选中
			bTrack = false;
			stopTimer();
			mListX2.clear();
			relativeLayout_rightDW2.setVisibility(View.GONE);
			mImageView.setVisibility(View.GONE);
			iXYPosition = 0;
			bezierView.removePath();
			btn_guiji.setBackgroundResource(R.drawable.bianxing);
			fxp3.onSetY();
			btn_gravity.setBackgroundResource(R.drawable.gravitydis_d);
			Constance.playType = 1;
			register();

			fxp4.setVisibility(View.VISIBLE);
			hengtiao_you.setVisibility(View.VISIBLE);
			return;
		}
		if (Constance.playType == 3) {// 语音被选中
			btn_gravity.setBackgroundResource(R.drawable.gravitydis_d);
			Constance.playType = 1;
			register();
			return;
		}
	}

	/**
	 * Returns to joystick mode, unregistering gravity or stopping a track as needed, and marks
	 * buttonSpeed as selected.
	 */
	private void checkControlModeSpeed() {
		if (Constance.playType == 1) {// 重力感应被选中
			btn_gravity.setBackgroundResource(R.drawable.gravitydis);
			unregister();
		} else if (Constance.playType == 2) {// 轨迹被选中
			bTrack = false;
			stopTimer();
			mListX2.clear();
			relativeLayout_rightDW2.setVisibility(View.GONE);
			mImageView.setVisibility(View.GONE);
			iXYPosition = 0;
			bezierView.removePath();
			btn_guiji.setBackgroundResource(R.drawable.bianxing);
			fxp3.onSetY();
			fxp4.setVisibility(View.VISIBLE);
			hengtiao_you.setVisibility(View.VISIBLE);
		} else if (Constance.playType == 3) {// 语音被选中
		}

		Constance.playType = 0;
		buttonSpeed.setBackgroundResource(R.drawable.shoukong_d);
	}

	@Override
	protected void onResume() {
		// Gravity input resumes only if gravity mode was active, since onPause always unregisters
		// it.
		super.onResume();
		if (Constance.playType == 1) {
			register();
		}
		// A voice command or a track held by onPause goes on with its frame.
		if (bYuyinPause || bTrackPause) {
			// pauseCommand is always set when either flag is true, because onPause stores both in
			// the same call.
			System.arraycopy(pauseCommand, 1, command_car, 1, 3);
		}
		// Restores voice repeating exactly as it stood at pause time.
		bYuyin = bYuyinPause;
		if (bTrackPause) {
			bTrack = true;
			// Message 3 resumes the replay at the saved iXYPosition. onPause leaves the index and
			// the point lists untouched, and the step calls startTimer before scheduling.
			handler.sendMessage(handler.obtainMessage(3, 1, 0));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops gravity input and recentres both joysticks, and holds a voice
		// command or a track replay, so the sender loop sees centred values and sends stop frames.
		unregister();
		// A copy is kept because the sender thread keeps writing command_car while the screen is
		// away.
		pauseCommand = command_car.clone();
		bYuyinPause = bYuyin;
		bYuyin = false;
		// A track counts as paused if a step was still pending. cancel() returns true only for a
		// task that had not yet run, and a queued message 3 covers a step already posted to the
		// handler.
		bTrackPause = timerTask != null && timerTask.cancel() || handler.hasMessages(3);
		handler.removeMessages(3);
		stopTimer();
		bTrack = false;
	}

	@Override
	protected void onDestroy() {
		// Ends the sender loop and resets the shared mode to joystick for the next launch. It also
		// stops the track timer and detaches from EventBus so no touch events reach a finished
		// activity.
		super.onDestroy();
		bStopthread = false;
		Constance.playType = 0;
		stopTimer();
		EventBus.getDefault().unregister(this);
		if(runnable != null){
			handler.removeCallbacks(runnable);
		}
	}
    /**
     * Cycles the speed level 1, 2, 3, 1, shows the matching image and writes 0x51, 0x52 or 0x54
     * into byte 0.
     */
    public void clickSpeed(){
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
		if (mStalls == 1) {
			command_car[0] = (byte) 0x51;
		} else if (mStalls == 2) {
			command_car[0] = (byte) 0x52;
		} else if (mStalls == 3) {
			command_car[0] = (byte) 0x54;
		}
    } 

	/**
	 * Starting frame. The sender loop's first pass replaces bytes 1 to 3 and byte 4.
	 */
	private void initData() {
		command_car[0] = (byte) 0x51;
		command_car[1] = (byte) 0x00;
		command_car[2] = (byte) 0x02;
		command_car[3] = (byte) 0x00;
		command_car[4] = (byte) 0x00;
		command_car[5] = (byte) 0x00;
	}
	
	/**
	 * Starts the one sender thread. The thread field stops a second call from starting another.
	 */
	private void startSendBLE() {
		if (thread == null) {
			thread = new Thread() {
				public void run() {
					while (bStopthread) {

						// Byte 4 is refreshed from hengtiao_you on every pass, whatever the mode.
						command_car[4] = (byte) hengtiao_you.iClickNum;
						// Track mode keeps the frame in control. While a track is playing, the
						// joystick only matters as an abort: a throttle of 10 or more cancels the
						// track and posts message 9 to stop it and restore the handle layout.
						if (Constance.playType == 2) {
							if (bTrack) {
								command_car[1] = (byte) 0x80;
								command_car[0] = (byte) 0x51;
									if (fxp3.valueShang >= 10 || fxp3.valueXia >= 10) {
										Constance.playType = 0;
										Message message = new Message();
										message.what = 9;
										handler.sendMessage(message);
									}
							} else {
								// With no track playing, track mode sends a zero frame every 60
								// ms, so the car stands still while a path is being drawn.
								command_car[1] = (byte) 0x00;
								command_car[2] = (byte) 0x00;
								command_car[3] = (byte) 0x00;
								sendCmd();
							}
							try {
								sleep(60);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// In track mode, voice and joystick handling are skipped entirely.
							continue;
						}

						// A voice command is resent every 100 ms until 100 sends have gone out.
						if (bYuyin) {
							
	
						 // Moving the throttle to 10 or more ends the voice command. The next pass
						 // then starts at once, without sleeping, and is handled by the joystick.
						 if(fxp3.valueShang >= 10 || fxp3.valueXia >= 10){
						
								mSendNum = 0;
								bYuyin = false;
								continue;
							
						}else{		
							sendCmd();
								mSendNum++;
								if (mSendNum >= 100) {
									mSendNum = 0;
									bYuyin = false;
								}
								try {
									sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								continue;
						  }
						} 
						
						// Dead zone: joystick values of 5 or less count as centred.
						int iMinimal = 5;
						// Example: valueShang 3, valueXia 0, valueZuo 2 and valueYou 0 are all
						// within 5, so a zero frame is sent.
						if (fxp3.valueShang <= iMinimal && fxp3.valueXia <= iMinimal && fxp4.valueZuo <= iMinimal && fxp4.valueYou <= iMinimal) {//停止

							if (!bStop) {
								bStop = true;
								command_car[1] = 0;
								command_car[2] = 0x00;
								command_car[3] = (byte) 0x00;
								sendCmd();
								
							} else {
								command_car[1] = 0;
								command_car[2] = 0x00;
								command_car[3] = (byte) 0x00;
								sendCmd();
							}
							
						} else if (fxp3.valueShang <= iMinimal && fxp3.valueXia <= iMinimal) {//原地左旋和右旋
							
							if (fxp4.valueZuo > iMinimal) {//原地左旋
								command_car[2] = 0x04;
								command_car[3] = (byte) fxp4.valueZuo;
							}else if (fxp4.valueYou > iMinimal) {//原地右旋
								command_car[2] = 0x08;
								command_car[3] = (byte) fxp4.valueYou;
							}
							
							Log.e(TAG, "前进向左边");
							sendCmd();
						} else {//前进，后退左右旋转
							bStop = false;
							// valueXia is checked first, so when both throttle values exceed 5 the
							// backward branch wins.
							if (fxp3.valueXia > iMinimal) {//后退
								// The car drives backward directly only when the previous drive
								// pass was also backward. bBack starts true, so the first backward
								// request passes at once.
								if (bBack) {
									command_car[2] = 0x01;
									command_car[3] = (byte) 0x00;
									// Byte 1 is the throttle amount cast to a byte. With the right
									// stick off centre, byte 2 becomes 0x05 or 0x09 and byte 3
									// takes that stick's amount.
									command_car[1] = (byte) (fxp3.valueXia);
									
									if (fxp4.valueZuo > iMinimal) {//旋转
										command_car[2] = 0x05;
										command_car[3] = (byte) fxp4.valueZuo;
									} else if (fxp4.valueYou > iMinimal) {
										command_car[2] = 0x09;
										command_car[3] = (byte) fxp4.valueYou;
									}
									
									bBack = true;
								} else {
									// Coming from forward, one zero frame is sent and the loop
									// sleeps 500 ms. bBack is set, so the next pass may then go
									// backward.
									command_car[1] = 0;
									command_car[2] = 0x00;
									command_car[3] = (byte) 0x00;
									sendCmd();
									bBack = true;
									try {
										sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									continue;
								}
							} else {//前进
								Log.e(TAG, "前进");
								// Forward uses valueShang for byte 1. With the right stick off
								// centre, byte 2 becomes 0x06 or 0x0A and byte 3 takes that
								// stick's amount.
								command_car[1] = (byte) (fxp3.valueShang);
								command_car[2] = 0x02;
								command_car[3] = (byte) 0x00;
								
								if (fxp4.valueZuo > iMinimal) {//向左边偏
									command_car[2] = 0x06;
									command_car[3] = (byte) fxp4.valueZuo;
									Log.e(TAG, "向左边");
								} else if (fxp4.valueYou > iMinimal) {//向右边偏
									command_car[2] = 0x0A;
									command_car[3] = (byte) fxp4.valueYou;
									Log.e(TAG, "向右边");
								}
								// Marks the last pass as forward, so a later backward request goes
								// through the 500 ms zero-frame pause.
								bBack = false;
							}
							
							sendCmd();
						}
						try {
							sleep(60);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * Stamps byte 0, writes the checksum and hands all six bytes to the application. It is called
	 * from both the main thread and the sender thread.
	 */
	private void sendCmd() {
		command_car[0] = 0x51;
		// The sum of bytes 0 to 4 is kept in a short, and only its low 8 bits reach byte 5.
		// Example: bytes 0x51, 0x00, 0x02, 0x00, 0x00 sum to 0x53, which becomes byte 5.
		short sum = 0;
		for (int i = 0; i < 5; i++) {
			// `b & 0xFF` is the unsigned byte value, 0 to 255, so negative bytes such as 0xFF add
			// 255, not -1.
			sum += command_car[i] & 0xFF;
		}
		command_car[5] = (byte) sum;
		NSTApplication.getInstance().sendCommand(command_car);
	}

	/**
	 * Sender thread, created once by startSendBLE.
	 */
	private Thread thread;
	/**
	 * Parses pairs of hex digits into bytes, ignoring letter case. A trailing odd digit is
	 * dropped, and null or an empty string gives null. Example: "1aF0" becomes 0x1A, 0xF0.
	 */
	public byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	/**
	 * Position of c in the uppercase digit string, 0 to 15, or -1 when it is absent.
	 */
	private byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
	

    /**
     * Listens to the gravity sensor at the game rate. Each reading then moves the joystick balls
     * through listenerSensor.
     */
    public void register() {
        sensorManager.registerListener(listenerSensor, sensor,
                SensorManager.SENSOR_DELAY_GAME);
    }
	
    /**
     * 重力感应事件
     */
    float lx = 0;
    float ly = 0;
    /**
     * Maps device tilt to joystick positions. values[0] scaled by 30 moves fxp3 along y when
     * youmen_gravity is on, and values[1] scaled by 20 moves fxp4 along x. A scaled reading
     * between -1 and 1 counts as level.
     */
    SensorEventListener listenerSensor = new SensorEventListener(){
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		public void onSensorChanged(SensorEvent event) {
			
			// Example: values[0] of 0.02 gives x 0.6, inside the level band, while 0.05 gives 1.5,
			// which counts as tilt.
			float x = event.values[0] * 30;
			float y = event.values[1] * 20;
			
			// Both axes level: the steering ball goes back to the centre of its view.
			if (y > -1 && y < 1 && x > -1 && x < 1) {
				fxp4.x= fxp4.width/2;
			}else if (y < 1 && y > -1 && (x >= 1 || x <= -1)) {
				// 方向保持不变
			}else if ((y >= 1 || y <= -1) && x > -1 && x < 1) {
				// The steering ball sits y pixels from centre along x. For example, values[1] of 2
				// gives y 40, so the ball lands 40 past centre.
				fxp4.x= fxp4.width/2;
				fxp4.x = fxp4.x + y;
			}else{
				fxp4.x= fxp4.width/2;
				fxp4.x = fxp4.x + y;
			}
			// moveTo2 pulls the ball back onto its circle if the offset left it, then redraws.
			moveTo2();
			
			
			// With youmen_gravity off, the throttle ball stays where it is.
			if (youmen_gravity) {
				if (y > -1 && y < 1 && x > -1 && x < 1) {
					fxp3.y = fxp3.height / 2;
				} else if (y < 1 && y > -1 && (x >= 1 || x <= -1)) {
					// Tilt in x alone sets the throttle ball x pixels from centre along y. Tilt in
					// y alone leaves it as it was.
					fxp3.y = fxp3.height / 2;
					fxp3.y = fxp3.y + x;
				} else if ((y >= 1 || y <= -1) && x > -1 && x < 1) {
					// 油门保持不变
				} else {
					fxp3.y = fxp3.height / 2;
					fxp3.y = fxp3.y + x;
				}
				moveTo3();
			}

		}
    };
    
    
    /**
     * Makes a new Timer only after stopTimer has discarded the old one. Callers run it right
     * before schedule.
     */
    private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
	}
    
    /**
     * Cancels the Timer and the current task and nulls both, so the next schedule needs startTimer
     * first. A second call finds both null and does nothing.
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
	 * Recentres and redraws both joystick balls, then stops sensor updates. onPause and every
	 * switch away from gravity mode call it.
	 */
	public void unregister() {
		fxp4.x = fxp4.width / 2;
		fxp4.y = fxp4.height / 2;
		fxp4.invalidate();
		fxp3.x = fxp3.width / 2;
		fxp3.y = fxp3.height / 2;
		fxp3.invalidate();
		sensorManager.unregisterListener(listenerSensor, sensor);
	}
	
	/**
	 * Keeps the steering ball within a radius of width / 2 - width_ball. When inCircle reports it
	 * outside, the ball is moved onto the circle along the line from the centre.
	 */
	public void moveTo2() {
		// 超出圆形范围时把小球拉回到圆周上
		if (!fxp4.inCircle(fxp4.width / 2 - fxp4.x, fxp4.height / 2 - fxp4.y,
				fxp4.width / 2 - fxp4.width_ball)) {
			float jiaodu = (float) Math.atan((fxp4.y - fxp4.height / 2)
					/ (fxp4.x - fxp4.width / 2));
			float xy_x_4 = (float) ((fxp4.width / 2 - fxp4.width_ball) * Math
					.cos(jiaodu));
			float xy_y_4 = (float) ((fxp4.height / 2 - fxp4.width_ball) * Math
					.sin(jiaodu));
			// atan returns only angles between -90 and 90 degrees, so for a ball left of centre
			// both offsets are negated to land on the correct side. Example: centre (100, 100),
			// radius 80 and ball at (300, 100) give angle 0 and new position (180, 100).
			if (fxp4.x < fxp4.width / 2 && fxp4.y <= fxp4.height / 2) {
				xy_x_4 = -xy_x_4;
				xy_y_4 = -xy_y_4;
			} else if (fxp4.x < fxp4.width / 2 && fxp4.y >= fxp4.height / 2) {
				xy_x_4 = -xy_x_4;
				xy_y_4 = -xy_y_4;
			}
			fxp4.x = fxp4.width / 2 + xy_x_4;
			fxp4.y = fxp4.height / 2 + xy_y_4;
		}

		fxp4.postInvalidate();
	}

	/**
	 * The same clamp as moveTo2, applied to the throttle ball fxp3.
	 */
	public void moveTo3() {
		// 超出圆形范围时把小球拉回到圆周上
		if (!fxp3.inCircle(fxp3.width / 2 - fxp3.x, fxp3.height / 2 - fxp3.y,
				fxp3.width / 2 - fxp3.width_ball)) {
			float jiaodu = (float) Math.atan((fxp3.y - fxp3.height / 2)
					/ (fxp3.x - fxp3.width / 2));
			float xy_x_3 = (float) ((fxp3.width / 2 - fxp3.width_ball) * Math
					.cos(jiaodu));
			float xy_y_3 = (float) ((fxp3.height / 2 - fxp3.width_ball) * Math
					.sin(jiaodu));
			if (fxp3.x < fxp3.width / 2 && fxp3.y <= fxp3.height / 2) {
				xy_x_3 = -xy_x_3;
				xy_y_3 = -xy_y_3;
			} else if (fxp3.x < fxp3.width / 2 && fxp3.y >= fxp3.height / 2) {
				xy_x_3 = -xy_x_3;
				xy_y_3 = -xy_y_3;
			}
			fxp3.x = fxp3.width / 2 + xy_x_3;
			fxp3.y = fxp3.height / 2 + xy_y_3;
		}

		fxp3.postInvalidate();
	}

	/**
	 * Loaded from preferences in initView. When false, gravity mode only steers and never moves
	 * the throttle ball.
	 */
	private boolean youmen_gravity = true;
	
	
	/**
	 * 计算轨迹X与Y的差值
	 */
	private int getXYPoor(int iPoor1, int iPoor2) {
		// Absolute difference, with equal inputs giving 0. Example: 12 and 5 give 7.
		int iPoor = 0;
		if (iPoor2 > iPoor1) {
			iPoor = iPoor2 - iPoor1;
		} else if (iPoor2 < iPoor1) {
			iPoor = iPoor1 - iPoor2;
		}
		return iPoor;
	}
	
	/**
	 * Used when the X and Y gaps are equal. It adds the diagonal points strictly between the ends,
	 * one per pixel. Example: (10, 10) to (14, 6) adds (11, 9), (12, 8) and (13, 7). A gap of 0 or
	 * 1 adds nothing.
	 */
	private void addXYAll1(int iX1, int iX2, int iY1, int iY2) {
			
		if (iX1 > iX2 && iY1 > iY2) {
			int iPoor = iX1 - iX2;
			for (int j = 1; j < iPoor; j++) {
				int iX11 = iX1 - j;
				int iY11 = iY1 - j;
				mListX2.add(iX11);
				mListY2.add(iY11);
			}
		} else if (iX1 > iX2 && iY1 < iY2) {
			int iPoor = iX1 - iX2;
			for (int j = 1; j < iPoor; j++) {
				int iX11 = iX1 - j;
				int iY11 = iY1 + j;
				mListX2.add(iX11);
				mListY2.add(iY11);
			}
		} else if (iX1 < iX2 && iY1 < iY2) {
			int iPoor = iX2 - iX1;
			for (int j = 1; j < iPoor; j++) {
				int iX11 = iX1 + j;
				int iY11 = iY1 + j;
				mListX2.add(iX11);
				mListY2.add(iY11);
			}
		} else if (iX1 < iX2 && iY1 > iY2) {
			int iPoor = iX2 - iX1;
			for (int j = 1; j < iPoor; j++) {
				int iX11 = iX1 + j;
				int iY11 = iY1 - j;
				mListX2.add(iX11);
				mListY2.add(iY11);
			}
		}
	}
	
	/**
	 * Used when the gaps differ. It steps one pixel along the longer axis, scales the shorter by
	 * the ratio of the gaps, and clamps each point to stay strictly between the two ends.
	 */
	private void addXYAll2(int iX1, int iX2, int iY1, int iY2, int iPoorX, int iPoorY) {
		
		if (iPoorX > iPoorY) {
			int iX11 = 0;
			int iY11 = 0;
			for (int j = 1; j < iPoorX; j++) {
				
				if (iX1 > iX2) {
					iX11 = iX1 - j;
				} else {
					iX11 = iX1 + j;
				}
				
				// The scale uses j + 1. Example: (0, 0) to (4, 2) adds (1, 1), (2, 1) and (3, 1),
				// the last clamped from Y 2 down to 1.
				int X = iPoorY * (j + 1) / iPoorX;
				if (iY1 > iY2) {
					iY11 = iY1 - X;
					if (iY11 >= iY1) {
						iY11 = iY1 - 1;
					} else if (iY11 <= iY2) {
						iY11 = iY2 + 1;
					}
				} else {
					iY11 = iY1 + X;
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
			int iX11 = 0;
			int iY11 = 0;
			for (int j = 1; j < iPoorY; j++) {
				
				if (iY1 > iY2) {
					iY11 = iY1 - j;
				} else {
					iY11 = iY1 + j;
				}
				
				int X = iPoorX * (j + 1) / iPoorY;
				if (iX1 > iX2) {
					iX11 = iX1 - X;
					if (iX11 >= iX1) {
						iX11 = iX1 - 1;
					} else if (iX11 <= iX2) {
						iX11 = iX2 + 1;
					}
				} else {
					iX11 = iX1 + X;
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
	 * 获取轨迹集合
	 */
	private void getNewListXY() {
		// Paths of three or fewer raw points produce no replay. mListX2 and mListY2 are only
		// appended to here and start empty because the DOWN message clears them.
		int iSize = mListX1.size();
		if (iSize > 3) {
			
			for(int i = 0; i < iSize; i++) {
				mListX2.add(mListX1.get(i));
				mListY2.add(mListY1.get(i));
				
				// The last raw point has no successor, so the loop ends once it has been added.
				if(i >= iSize - 1) {
					break;
				}
				
				int iX1 = mListX1.get(i);
				int iY1 = mListY1.get(i);
				int iX2 = mListX1.get(i + 1);
				int iY2 = mListY1.get(i + 1);
				int iX3 = getXYPoor(iX1, iX2);
				int iY3 = getXYPoor(iY1, iY2);
				if (iX3 == iY3) {
					addXYAll1(iX1, iX2, iY1, iY2);
				} else {
					addXYAll2(iX1, iX2, iY1, iY2, iX3, iY3);
				}

			}
		}
	}
	
	/**
	 * 移动小车箭头图标
	 * @param view
	 * @param x
	 * @param y
	 */
	private void setLayout(View view, int x, int y) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// The marker's top-left corner goes 30 pixels left of and 25 pixels above the path point.
		params.setMargins(x - 30, y - 25, 0, 0);
		view.setLayoutParams(params);
	}
	
	/**
	 * Drawing area, shown only while track mode is active.
	 */
	RelativeLayout relativeLayout_rightDW2;
	
	/**
	 * 计算轨迹画的在那一段，根据上一段下一段的距离来判断transmit的值
	 * 旋转：在4个象限
	 * @param position
	 */
	private void getDirection(int position) {
		// Checkpoints fall every 20 points, and each needs 20 more points after it. Example: with
		// 65 points the frame is sent at 20 and 40 only, and the last stretch keeps the previous
		// command.
		int iSize = mListX2.size();
		
		if (position == 0) {
			mNextPosition = position + 20;
			if (iSize >= mNextPosition + 1) {
				int iX1 = mListX2.get(position);
				int iY1 = mListY2.get(position);
				int iX2 = mListX2.get(mNextPosition);
				int iY2 = mListY2.get(mNextPosition);
				
				directionAndAngle(iX1, iY1, iX2, iY2);
				command_car[1] = (byte) 0x80;//向前
			}
		} else if (position == mNextPosition) {
			mNextPosition = position + 20;
			if (iSize >= mNextPosition + 1) {
				// The current point is passed first. The first area is therefore judged from here
				// back to the previous checkpoint, and the second from here on to the next.
				int iX2 = mListX2.get(position - 20);
				int iY2 = mListY2.get(position - 20);
				
				int iX1 = mListX2.get(position);
				int iY1 = mListY2.get(position);
				
				int iX3 = mListX2.get(mNextPosition);
				int iY3 = mListY2.get(mNextPosition);
				
				// After a turn, setTurnNum sets mTurnNum to 3 or 4. That many following checkpoints
				// skip the turn check but still resend the current frame, which lets the turn play
				// out before the heading is judged again.
				if (mTurnNum == 0) {
					getWhereAreaToArea(iX1, iX2, iX3, iY1, iY2, iY3);
				} else {
					mTurnNum--;
				}
				
				sendCmd();
			}
		}
	}
	
	/**
	 * 获取已知2点求角度
	 * @param iX
	 * @param iY
	 * @return
	 */
	private int getAngle(int iX, int iY) {
		// atan2(y, x) in whole degrees, truncated toward zero. Callers pass both gaps as positive
		// distances, so results fall between 0 and 90. Example: (10, 30) gives 71.
		double xDouble = Math.atan2(iY, iX);
		return (int) (180 * xDouble / Math.PI);
	}
	
	/**
	 * 根据轨迹起始方向设置直行或转弯
	 * @param iX1
	 * @param iY1
	 * @param iX2
	 * @param iY2
	 */
	private void directionAndAngle(int iX1, int iY1, int iX2, int iY2) {
		
		//x2<x1 y2<y1 角度小于80时向左转弯
		if (iX2 < iX1 && iY2 < iY1) {
			// Gaps are taken as positive distances for this quadrant. If the two points share an X
			// or a Y value, none of the four cases runs and bytes 2 and 3 keep their earlier
			// values.
			int iX3 = iX1 - iX2;
			int iY3 = iY1 - iY2;
			int iAngle = getAngle(iX3, iY3);
			// An angle of 80 or more counts as straight. Example: gaps of 5 and 30 give about
			// 80.5, truncated to 80, so straight; gaps of 20 and 20 give 45, a turn.
			if (iAngle >= 80) {
				command_car[2] = (byte) 0x02;
				command_car[3] = (byte) 0x00;
			} else {
				//左转弯
				command_car[2] = (byte) 0x06;
				command_car[3] = (byte) 0xFF;
			}
				
		//x2>x1 y2<y1 角度小于80时向右转弯
		} else if(iX2 > iX1 && iY2 < iY1){
			int iX3 = iX2 - iX1;
			int iY3 = iY1 - iY2;
			int iAngle = getAngle(iX3, iY3);
			if (iAngle >= 80) {
				command_car[2] = (byte) 0x02;
				command_car[3] = (byte) 0x00;
			} else {
				//向右拐弯
				command_car[2] = (byte) 0x0A;
				command_car[3] = (byte) 0xFF;
			}
		//x2>x1 y2>y1 角度小于80时向左转弯
		} else if (iX2 > iX1 && iY2 > iY1) {
			int iX3 = iX2 - iX1;
			int iY3 = iY2 - iY1;
			int iAngle = getAngle(iX3, iY3);
			if (iAngle >= 80) {
				command_car[2] = (byte) 0x02;
				command_car[3] = (byte) 0x00;
			} else {
				//左转弯
				command_car[2] = (byte) 0x06;
				command_car[3] = (byte) 0xFF;
			}
		//x2<x1 y2>y1 角度小于80时向右转弯
		} else if (iX2 < iX1 && iY2 > iY1) {
			int iX3 = iX1 - iX2;
			int iY3 = iY2 - iY1;
			int iAngle = getAngle(iX3, iY3);
			if (iAngle >= 80) {
				command_car[2] = (byte) 0x02;
				command_car[3] = (byte) 0x00;
			} else {
				//向右拐弯
				command_car[2] = (byte) 0x0A;
				command_car[3] = (byte) 0xFF;
			}
		}
	}
	
	/**
	 * 判断在哪个象限区域
	 * @param iX1
	 * @param iX2
	 * @param iY1
	 * @param iY2
	 * @return
	 */
	private int getWhereArea(int iX1, int iX2, int iY1, int iY2) {
		// Area 1 is smaller X and Y, 2 larger X and smaller Y, 3 both larger, and 4 smaller X and
		// larger Y. A shared X or Y gives 0.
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
	 * Measures the backward and forward directions as angles within their areas and combines them
	 * into a turn angle. A turn over 10 sets byte 2 to 0x06 or 0x0A with byte 3 at 0xFF and calls
	 * setTurnNum; otherwise byte 2 is 0x02 and byte 3 is 0x00.
	 */
	private void getWhereAreaToArea(int iX1, int iX2, int iX3, int iY1, int iY2, int iY3) {
		int iArea1 = getWhereArea(iX1, iX2, iY1, iY2);
		int iArea2 = getWhereArea(iX1, iX3, iY1, iY3);
		
		// If the backward direction shares an X or Y value, no branch runs and bytes 2 and 3 keep
		// their values.
		if (iArea1 == 1) {//区域1
			
			int iX4 = iX1 - iX2;
			int iY4 = iY1 - iY2;
			int iAngle1 = getAngle(iX4, iY4);//夹角
			
			if (iArea2 == 1) {//再到1
				
				int iX5 = iX1 - iX3;
				int iY5 = iY1 - iY3;
				int iAngle2 = getAngle(iX5, iY5);//夹角	
				
				if (iAngle2 >= iAngle1) {//向左拐弯
					// Example: a path that doubles back on itself gives equal angles, so 180 - 0 =
					// 180 is a turn and mTurnNum becomes 4.
					int iAngle = 180 - (iAngle2 - iAngle1);
					if (iAngle > 10) {
						setTurnNum(iAngle);
						command_car[2] = (byte) 0x06;//向左旋转
						command_car[3] = (byte) 0xFF;
					} else {
						command_car[2] = (byte) 0x02;//直线运动	
						command_car[3] = (byte) 0x00;
					}
				} else {//向右拐弯
					int iAngle = 180 - (iAngle1 - iAngle2);
					if (iAngle > 10) {
						setTurnNum(iAngle);
						command_car[2] = (byte) 0x0A;//向右旋转
						command_car[3] = (byte) 0xFF;
					} else {
						command_car[2] = (byte) 0x02;//直线运动	
						command_car[3] = (byte) 0x00;
					}
				}
			} else if (iArea2 == 2) {//再到2
				
				int iX5 = iX3 - iX1;
				int iY5 = iY1 - iY3;
				int iAngle2 = getAngle(iX5, iY5);//夹角	
				
				// Example: previous point 20 back on both axes and next point 20 ahead in X and 20
				// back in Y give 45 + 45 = 90, so byte 2 becomes 0x06 and mTurnNum 4.
				int iAngle = iAngle1 + iAngle2;
				if (iAngle > 10) {
					setTurnNum(iAngle);
					command_car[2] = (byte) 0x06;//向左旋转
					command_car[3] = (byte) 0xFF;
				} else {
					command_car[2] = (byte) 0x02;//直线运动	
					command_car[3] = (byte) 0x00;
				}
			} else if (iArea2 == 3) {//再到3
				
				int iX5 = iX3 - iX1;
				int iY5 = iY3 - iY1;
				int iAngle2 = getAngle(iX5, iY5);//夹角	
				
				if (iAngle2 >= iAngle1) {//向右拐弯
					// Example: previous (20, 20), current (40, 40) and next (60, 60) give angles
					// of 45 and 45, so 90 - 45 - 45 = 0 and the frame goes straight.
					int iAngle = 90 - (90 - iAngle2) - iAngle1;
					if (iAngle > 10) {
						setTurnNum(iAngle);
						command_car[2] = (byte) 0x0A;//向右旋转
						command_car[3] = (byte) 0xFF;
					} else {
						command_car[2] = (byte) 0x02;//直线运动	
						command_car[3] = (byte) 0x00;
					}
				} else {//向左拐弯
					int iAngle = iAngle1 - iAngle2;
					if (iAngle > 10) {
						setTurnNum(iAngle);
						command_car[2] = (byte) 0x06;//向左旋转
						command_car[3] = (byte) 0xFF;
					} else {
						command_car[2] = (byte) 0x02;//直线运动	
						command_car[3] = (byte) 0x00;
					}
				}
			} else if (iArea2 == 4) {//再到4
				
				int iX5 = iX1 - iX3;
				int iY5 = iY3 - iY1;
				int iAngle2 = getAngle(iX5, iY5);//夹角	
				
				int iAngle = 90 - iAngle1 + (90 - iAngle2);
				if (iAngle > 10) {
					setTurnNum(iAngle);
					command_car[2] = (byte) 0x0A;//向右旋转
					command_car[3] = (byte) 0xFF;
				} else {
					command_car[2] = (byte) 0x02;//直线运动	
					command_car[3] = (byte) 0x00;
				}
			} else {
				command_car[2] = (byte) 0x02;//直线运动	
				command_car[3] = (byte) 0x00;
			}
			
		} else if (iX2 > iX1 && iY2 < iY1) {//区域2
			
			// Backward direction in area 2, measured from iX2 - iX1 and iY1 - iY2, both positive.
			int iX4 = iX2 - iX1;
			int iY4 = iY1 - iY2;
			int iAngle1 = getAngle(iX4, iY4);//夹角
			
			if (iArea2 == 1) {//再到1
				
				int iX5 = iX1 - iX3;
				int iY5 = iY1 - iY3;
				int iAngle2 = getAngle(iX5, iY5);//夹角	
				
				int iAngle = iAngle1 + iAngle2;
				if (iAngle > 10) {
					setTurnNum(iAngle);
					command_car[2] = (byte) 0x0A;//向右旋转
					command_car[3] = (byte) 0xFF;
				} else {
					command_car[2] = (byte) 0x02;//直线运动	
					command_car[3] = (byte) 0x00;
				}
			} else if (iArea2 == 2) {//再到2
				
				int iX5 = iX3 - iX1;
				int iY5 = iY1 - iY3;
				int iAngle2 = getAngle(iX5, iY5);//夹角	
				
				if (iAngle2 <= iAngle1) {//向左拐弯
					int iAngle = 180 - (iAngle1 - iAngle2);
					if (iAngle > 10) {
						setTurnNum(iAngle);
						command_car[2] = (byte) 0x06;//向左旋转
						command_car[3] = (byte) 0xFF;
					} else {
						command_car[2] = (byte) 0x02;//直线运动	
						command_car[3] = (byte) 0x00;
					}
				} else {//向右拐弯
					int iAngle = 180 - (iAngle2 - iAngle1);
					if (iAngle > 10) {
						setTurnNum(iAngle);
						command_car[2] = (byte) 0x0A;//向右旋转
						command_car[3] = (byte) 0xFF;
					} else {
						command_car[2] = (byte) 0x02;//直线运动	
						command_car[3] = (byte) 0x00;
					}
				}
			} else if (iArea2 == 3) {//再到3
				
				int iX5 = iX3 - iX1;
				int iY5 = iY3 - iY1;
				int iAngle2 = getAngle(iX5, iY5);//夹角	
				
				// Example: angles of 30 and 40 give 180 - 70 = 110, over 40, so mTurnNum becomes
				// 4.
				int iAngle = 180 - (iAngle1 + iAngle2);//向左拐弯
				if (iAngle > 10) {
					setTurnNum(iAngle);
					command_car[2] = (byte) 0x06;//向左旋转
					command_car[3] = (byte) 0xFF;
				} else {
					command_car[2] = (byte) 0x02;//直线运动	
					command_car[3] = (byte) 0x00;
				}
				Log.e("zhang", "从2to3，向左角度="+iAngle+"+夹角iAngle1="+iAngle1+"+夹角iAngle2="+iAngle2);
			} else if (iArea2 == 4) {//再到4
				
				int iX5 = iX1 - iX3;
				int iY5 = iY3 - iY1;
				int iAngle2 = getAngle(iX5, iY5);//夹角	
				
				if (iAngle2 >= iAngle1) {//向左拐弯
					// Example: previous (60, 20), current (40, 40) and next (20, 60) give 45 and
					// 45, so the result is 0 and the frame goes straight.
					int iAngle = 90 - (90 - iAngle2) - iAngle1;
					if (iAngle > 10) {
						setTurnNum(iAngle);
						command_car[2] = (byte) 0x06;//向左旋转
						command_car[3] = (byte) 0xFF;
					} else {
						command_car[2] = (byte) 0x02;//直线运动	
						command_car[3] = (byte) 0x00;
					}
					Log.e("zhang", "从2to4，向左角度="+iAngle+"+夹角iAngle1="+iAngle1+"+夹角iAngle2="+iAngle2);
				} else {//向右拐弯
					int iAngle = 90 - (90 - iAngle1) - iAngle2;
					if (iAngle > 10) {
						setTurnNum(iAngle);
						command_car[2] = (byte) 0x0A;//向右旋转
						command_car[3] = (byte) 0xFF;
					} else {
						command_car[2] = (byte) 0x02;//直线运动	
						command_car[3] = (byte) 0x00;
					}
					Log.e("zhang", "从2to4，向右角度="+iAngle+"+夹角iAngle1="+iAngle1+"+夹角iAngle2="+iAngle2);
				}
			} else {
				command_car[2] = (byte) 0x02;//直线运动	
				command_car[3] = (byte) 0x00;
				Log.e("zhang", "从2to直线");
			}
			
		} else if (iX2 > iX1 && iY2 > iY1) {//区域3
			
			int iX4 = iX2 - iX1;
			int iY4 = iY2 - iY1;
			int iAngle1 = getAngle(iX4, iY4);//夹角
			
			if (iArea2 == 1) {//再到1
				
				int iX5 = iX1 - iX3;
				int iY5 = iY1 - iY3;
				int iAngle2 = getAngle(iX5, iY5);//夹角	
				
				if (iAngle2 <= iAngle1) {//向左拐弯
					// Example: previous (60, 60), current (40, 40) and next (20, 20) give 45 and
					// 45, so 0 and straight.
					int iAngle = iAngle1 - iAngle2;
					if (iAngle > 10) {
						setTurnNum(iAngle);
						command_car[2] = (byte) 0x06;//向左旋转
						command_car[3] = (byte) 0xFF;
					} else {
						command_car[2] = (byte) 0x02;//直线运动	
						command_car[3] = (byte) 0x00;
					}
					Log.e("zhang", "从3to1，向左角度="+iAngle+"+夹角iAngle1="+iAngle1+"+夹角iAngle2="+iAngle2);
				} else {//向右拐弯
					int iAngle = 90 - (90 - iAngle2) - iAngle1;
					if (iAngle > 10) {
						setTurnNum(iAngle);
						command_car[2] = (byte) 0x0A;//向右旋转
						command_car[3] = (byte) 0xFF;
					} else {
						command_car[2] = (byte) 0x02;//直线运动	
						command_car[3] = (byte) 0x00;
					}
					Log.e("zhang", "从3to1，向右角度="+iAngle+"+夹角iAngle1="+iAngle1+"+夹角iAngle2="+iAngle2);
				}
			} else if (iArea2 == 2) {//再到2
				
				int iX5 = iX3 - iX1;
				int iY5 = iY1 - iY3;
				int iAngle2 = getAngle(iX5, iY5);//夹角	
				
				int iAngle = 180 - (iAngle2 + iAngle1);
				if (iAngle > 10) {
					setTurnNum(iAngle);
					command_car[2] = (byte) 0x0A;//向右旋转
					command_car[3] = (byte) 0xFF;
				} else {
					command_car[2] = (byte) 0x02;//直线运动	
					command_car[3] = (byte) 0x00;
				}
				Log.e("zhang", "从3to2，向右角度="+iAngle+"+夹角iAngle1="+iAngle1+"+夹角iAngle2="+iAngle2);
			} else if (iArea2 == 3) {//再到3
				
				int iX5 = iX3 - iX1;
				int iY5 = iY3 - iY1;
				int iAngle2 = getAngle(iX5, iY5);//夹角	
				
				// Here equal angles take the second branch, while area 1 to area 1 sends them to
				// the first. In both cases the result is 180.
				if (iAngle2 > iAngle1) {//向左拐弯
					int iAngle = 180 - (iAngle2 - iAngle1);
					if (iAngle > 10) {
						setTurnNum(iAngle);
						command_car[2] = (byte) 0x06;//向左旋转
						command_car[3] = (byte) 0xFF;
					} else {
						command_car[2] = (byte) 0x02;//直线运动	
						command_car[3] = (byte) 0x00;
					}
					Log.e("zhang", "从3to3，向左角度="+iAngle+"+夹角iAngle1="+iAngle1+"+夹角iAngle2="+iAngle2);
				} else {//向右拐弯
					int iAngle = 180 - (iAngle1 - iAngle2);
					if (iAngle > 10) {
						setTurnNum(iAngle);
						command_car[2] = (byte) 0x0A;//向右旋转
						command_car[3] = (byte) 0xFF;
					} else {
						command_car[2] = (byte) 0x02;//直线运动	
						command_car[3] = (byte) 0x00;
					}
					Log.e("zhang", "从3to3，向右角度="+iAngle+"+夹角iAngle1="+iAngle1+"+夹角iAngle2="+iAngle2);
				}
			} else if (iArea2 == 4) {//再到4
				
				int iX5 = iX1 - iX3;
				int iY5 = iY3 - iY1;
				int iAngle2 = getAngle(iX5, iY5);//夹角	
				
				int iAngle = iAngle1 + iAngle2;
				if (iAngle > 10) {
					setTurnNum(iAngle);
					command_car[2] = (byte) 0x06;//向左旋转
					command_car[3] = (byte) 0xFF;
				} else {
					command_car[2] = (byte) 0x02;//直线运动	
					command_car[3] = (byte) 0x00;
				}
				Log.e("zhang", "从3to4，向左角度="+iAngle+"+夹角iAngle1="+iAngle1+"+夹角iAngle2="+iAngle2);
			} else {
				command_car[2] = (byte) 0x02;//直线运动	
				command_car[3] = (byte) 0x00;
				Log.e("zhang", "从3to直线");
			}
			
		} else if (iX2 < iX1 && iY2 > iY1) {//区域4
			
			int iX4 = iX1 - iX2;
			int iY4 = iY2 - iY1;
			int iAngle1 = getAngle(iX4, iY4);//夹角
			
			if (iArea2 == 1) {//再到1
				
				int iX5 = iX1 - iX3;
				int iY5 = iY1 - iY3;
				int iAngle2 = getAngle(iX5, iY5);//夹角	
				
				int iAngle = 180 - (iAngle1 + iAngle2);//向左拐弯
				if (iAngle > 10) {
					setTurnNum(iAngle);
					command_car[2] = (byte) 0x06;//向左旋转
					command_car[3] = (byte) 0xFF;
				} else {
					command_car[2] = (byte) 0x02;//直线运动	
					command_car[3] = (byte) 0x00;
				}
				Log.e("zhang", "从4to1，向左角度="+iAngle+"+夹角iAngle1="+iAngle1+"+夹角iAngle2="+iAngle2);
			} else if (iArea2 == 2) {//再到2
				
				int iX5 = iX3 - iX1;
				int iY5 = iY1 - iY3;
				int iAngle2 = getAngle(iX5, iY5);//夹角	
				
				if (iAngle2 <= iAngle1) {//向右拐弯
					// Example: previous (20, 60), current (40, 40) and next (60, 20) give 45 and
					// 45, so 0 and straight.
					int iAngle = iAngle1 - iAngle2;
					if (iAngle > 10) {
						setTurnNum(iAngle);
						command_car[2] = (byte) 0x0A;//向右旋转
						command_car[3] = (byte) 0xFF;
					} else {
						command_car[2] = (byte) 0x02;//直线运动	
						command_car[3] = (byte) 0x00;
					}
					Log.e("zhang", "从4to2，向右角度="+iAngle+"+夹角iAngle1="+iAngle1+"+夹角iAngle2="+iAngle2);
				} else {//向左拐弯
					int iAngle = iAngle2 - iAngle1;
					if (iAngle > 10) {
						setTurnNum(iAngle);
						command_car[2] = (byte) 0x06;//向左旋转
						command_car[3] = (byte) 0xFF;
					} else {
						command_car[2] = (byte) 0x02;//直线运动	
						command_car[3] = (byte) 0x00;
					}
					Log.e("zhang", "从4to2，向左角度="+iAngle+"+夹角iAngle1="+iAngle1+"+夹角iAngle2="+iAngle2);
				}
			} else if (iArea2 == 3) {//再到3
				
				int iX5 = iX3 - iX1;
				int iY5 = iY3 - iY1;
				int iAngle2 = getAngle(iX5, iY5);//夹角	
				
				int iAngle = iAngle2 + iAngle1;//向右拐弯
				if (iAngle > 10) {
					setTurnNum(iAngle);
					command_car[2] = (byte) 0x0A;//向右旋转
					command_car[3] = (byte) 0xFF;
				} else {
					command_car[2] = (byte) 0x02;//直线运动	
					command_car[3] = (byte) 0x00;
				}
				Log.e("zhang", "从4to3，向右角度="+iAngle+"+夹角iAngle1="+iAngle1+"+夹角iAngle2="+iAngle2);
			} else if (iArea2 == 4) {//再到4
				
				int iX5 = iX1 - iX3;
				int iY5 = iY3 - iY1;
				int iAngle2 = getAngle(iX5, iY5);//夹角	
				
				if (iAngle2 <= iAngle1) {//向左拐弯
					// Equal angles give 90 - 45 + 90 + 45 = 180, the doubling-back case.
					int iAngle = 90 - iAngle1 + 90 + iAngle2;
					if (iAngle > 10) {
						setTurnNum(iAngle);
						command_car[2] = (byte) 0x06;//向左旋转
						command_car[3] = (byte) 0xFF;
					} else {
						command_car[2] = (byte) 0x02;//直线运动	
						command_car[3] = (byte) 0x00;
					}
					Log.e("zhang", "从4to4，向左角度="+iAngle+"+夹角iAngle1="+iAngle1+"+夹角iAngle2="+iAngle2);
				} else {//向右拐弯
					int iAngle = 90 - iAngle2 + 90 + iAngle1;
					if (iAngle > 10) {
						setTurnNum(iAngle);
						command_car[2] = (byte) 0x0A;//向右旋转
						command_car[3] = (byte) 0xFF;
					} else {
						command_car[2] = (byte) 0x02;//直线运动	
						command_car[3] = (byte) 0x00;
					}
					Log.e("zhang", "从4to4，向右角度="+iAngle+"+夹角iAngle1="+iAngle1+"+夹角iAngle2="+iAngle2);
				}
			} else {
				command_car[2] = (byte) 0x02;//直线运动	
				command_car[3] = (byte) 0x00;
				Log.e("zhang", "从4to直线");
			}
		}
	}
	
	/**
	 * 拐弯时候角度，需要延迟多少个线
	 * @param angle
	 */
	public void setTurnNum(int angle) {
		// Every caller checks that the angle is over 10 first. Example: 25 sets 3 and 90 sets 4.
		// At 20 points per checkpoint and 15 ms per point, that is about 0.9 s or 1.2 s before
		// turns are judged again.
		if (angle > 10 && angle <= 40) {
			mTurnNum = 3;
		} else if (angle > 40) {
			mTurnNum = 4;
		}
	}
	
	/**
	 * 接收EventBus消息，获取屏幕滑动点
	 * @param entity
	 */
	@Subscribe( priority = 100,  threadMode = ThreadMode.MAIN)
	public void getEventBusMessage(EventBusEntity entity) {
		// Runs on the main thread and forwards each touch to the handler, which keeps stroke
		// handling in message order: DOWN clears, MOVE adds a point, UP builds and starts the
		// replay. Other option strings post nothing.
		Message message = new Message();
		switch (entity.getOption()) {
			case "ACTION_DOWN":
				message.what = 2;
				message.arg1 = 1;
				handler.sendMessage(message);
				
				break;
			case "ACTION_MOVE":
				message.what = 8;
				message.arg1 = entity.getValue();
				message.arg2 = entity.getValue1();
				handler.sendMessage(message);
				break;
			case "ACTION_UP":
				message.what = 2;
				message.arg1 = 2;
				handler.sendMessage(message);
				break;
		}
	}
	
// ----------------------------语音部分----------------------------------
	
	private RecognizerDialog mIatDialog;//语音识别UI
	private SpeechRecognizer mIat;//语音识别
	private SpeechSynthesizer mSpeechSynthesizer;
	private ImageView voice_tip;
	
	/**
	 * Speech settings. setParam reads only the iat_punc_preference key from it.
	 */
	private static SharedPreferences mSharedPreferences;

	/**
	 * Maps recognized text to a voice command by its ending, checked in the order ahead, back,
	 * left, right, stop, so the first matching ending wins. Each match shows a toast and posts
	 * message 1 with its arg1.
	 */
	RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			// An empty parse posts nothing and only logs.
			if (text.length() != 0) {
				
				Message message = new Message();
				message.what = 1;
				if (text.endsWith(getString(R.string.ahead))) {
					ToastToShowText(getString(R.string.ahead));
					message.arg1 = 1;
					handler.sendMessage(message);
				} else if (text.endsWith(getString(R.string.back))) {
					ToastToShowText(getString(R.string.back));
					message.arg1 = 3;
					handler.sendMessage(message);
				} else if (text.endsWith(getString(R.string.left)) || text.endsWith(getString(R.string.contain_left))) {
					ToastToShowText(getString(R.string.left));
					message.arg1 = 4;
					handler.sendMessage(message);
				} else if (text.endsWith(getString(R.string.right)) || text.endsWith(getString(R.string.contain_right))) {
					ToastToShowText(getString(R.string.right));
					message.arg1 = 5;
					handler.sendMessage(message);
				} else if (text.endsWith(getString(R.string.stop)) || text.endsWith(getString(R.string.contain_stop))) {
					ToastToShowText(getString(R.string.stop));
					message.arg1 = 2;
					handler.sendMessage(message);
				} else {
					ToastToShowText(getString(R.string.not_recognition_voice));
				}
				
			} else {
				Log.e(TAG, "recognizer result : null");
			}
		}

		// A recognition error reopens the dialog, so listening continues until a result arrives.
		// Without the microphone permission every try fails, so the dialog stays closed.
		public void onError(SpeechError error) {
			if (ActivityCompat.checkSelfPermission(StandardControlActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
				showIatDialog();
			}
		}
	};

	/**
	 * Clears earlier parameters on both the recognizer and its dialog, then sets cloud
	 * recognition, JSON results and US English. showIatDialog calls it before each showing.
	 */
	public void setParam() {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
		mIatDialog.setParameter(SpeechConstant.PARAMS, null);
		// 设置听写引擎为云端
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
		
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
		
		// 设置听写语言
		mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
				
		mIatDialog.setUILanguage(Locale.US);
		
		mIatDialog.setParameter(SpeechConstant.LANGUAGE, "en_us");
		
		mIatDialog.setParameter(SpeechConstant.ACCENT, "mandarin");
		
		// The ASR_PTT value comes from the iat_punc_preference key, with "0" when it is unset.
		mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences.getString("iat_punc_preference", "0"));
	}

	/**
	 * 语音识别
	 */
	protected void showIatDialog() {
		// initView creates the dialog, so it is only created here when it is still null.
		if (null == mIatDialog) {
			mIatDialog = new RecognizerDialog(this, mInitListener);
		}
		
		setParam();
		mIatDialog.setListener(recognizerDialogListener);
		mIatDialog.show();
	}

	/**
	 * Closes a dialog that may still be showing before btn_voice opens a fresh one. initView
	 * creates mIatDialog before any click can arrive.
	 */
	protected void CancelIatDialog() {
		mIatDialog.cancel();
	}

	/**
	 * Shared by the recognizer, the dialog and the synthesizer. Any code other than success is
	 * shown in a toast together with the code.
	 */
	private InitListener mInitListener = new InitListener() {
		public void onInit(int code) {
			if (code != ErrorCode.SUCCESS) {
				ToastToShowText(getString(R.string.speech_init_failed, code));
			}
		}
	};
	
	/**
	 * Hides the voice tip. onDestroy removes any pending post of it from the handler.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			voice_tip.setVisibility(View.GONE);
		};
	};
	
    /**
     * 解决多次提示toast重叠问题
     * @param showdata
     */
    public void ToastToShowText(int showdata) {
        // Reuses one Toast, so rapid messages replace the text instead of stacking. The first call
        // creates it.
        if (toast != null) {
           toast.setText(showdata);
           toast.setDuration(Toast.LENGTH_SHORT);
           toast.show();
        } else {
           toast = Toast.makeText(this, showdata, Toast.LENGTH_SHORT);
           toast.show();
        }
     }
    
    /**
     * 解决多次提示toast重叠问题
     * @param ShowText
     */
    public void ToastToShowText(String ShowText) {
        // The same reuse as the resource-id overload, and both share the toast field.
        if (toast != null) {
           toast.setText(ShowText);
           toast.setDuration(Toast.LENGTH_SHORT);
           toast.show();
        } else {
           toast = Toast.makeText(StandardControlActivity.this, ShowText, Toast.LENGTH_SHORT);
           toast.show();
        }
     }
}
