/*
 * Drives the car by voice. Holding the speech button runs Android's SpeechRecognizer, and the
 * listener maps the ending of the best result to a numbered command. The handler turns that number
 * into wheel bytes, and sendCmd adds the speed header and checksum before passing the 6-byte frame
 * to NSTApplication.sendCommand. A speed button cycles three levels that change only the header
 * byte. The frame is one shared array reused for every send: each command rewrites bytes 1 to 3
 * and leaves byte 4 as initData set it.
 */
package com.mitabex.dartbotcar2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class SpeechControlActivity extends Activity implements
		View.OnClickListener {

	private String TAG = "NST";
	private Button buttonSpeed, buttonSpeech,buttonR;
	private SpeechRecognizer mAsr;// 识别对象

	/**
	 * Reused for every send; sendCmd rewrites byte 0 from mStalls and byte 5 from the sum each
	 * time.
	 */
	private byte[] command_car = new byte[6];
	private boolean bStopthread = true;

	private boolean bStop = false;
	private boolean bRear = false;// 判断是否是倒车

	/**
	 * Speed level from 1 to 3. clickSpeed cycles it, and sendCmd maps it to header 0x51, 0x52 or
	 * 0x54.
	 */
	private int mStalls = 1;

	String mContent;

	private ProgressBar mProgressBar;

	private TextView mTextView;

	private SharedPreferences mSharedPreferences;

	private Toast mToast;

	private Thread thread;

	private String mCloudGrammar = null;// 语法文件
	private String mEngineType = null;
	private final static String KEY_GRAMMAR_ABNF_ID = "grammar_abnf_id";
	private final static String GRAMMAR_TYPE_ABNF = "abnf";
	private final static String GRAMMAR_TYPE_BNF = "bnf";

	int ret = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speechcontrol);

		initView();

		initData();

	}

	private void initView() {
		Button buttonback = (Button) findViewById(R.id.buttonback);
		buttonSpeed = (Button) findViewById(R.id.buttonSpeed);
		buttonSpeech = (Button) findViewById(R.id.buttonSpeech);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mTextView = (TextView) findViewById(R.id.textView1);
		
		buttonback.setOnClickListener(this);
		buttonSpeed.setOnClickListener(this);
		buttonSpeech.setOnTouchListener(buttonSpeechListener);
		// Created once and released in onDestroy; the listener's callbacks arrive on the main
		// thread.
		mAsr = SpeechRecognizer.createSpeechRecognizer(this);
		mAsr.setRecognitionListener(mRecognitionListener);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonback:
			finish();
			break;
		case R.id.buttonSpeed:
			clickSpeed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel before destroy stops any session that is still listening.
		mAsr.cancel();
		mAsr.destroy();
	};

	/**
	 * Cycles the level 1, 2, 3 and back to 1, each with its own background. Example: at 3, the
	 * increment gives 4, which wraps to 1. Only the next sendCmd uses the new level.
	 */
	public void clickSpeed() {
		mStalls += 1;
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
	 * The header 0x51 matches the default level 1. Byte 5 here is overwritten, because each send
	 * recomputes it.
	 */
	private void initData() {
		command_car[0] = 0x51;
		command_car[1] = 0x00;// 左轮PWM
		command_car[2] = 0x02;// 左轮方向
		command_car[3] = 0x00;// 右轮PWM
		command_car[4] = 0x00;// 右轮方向
		command_car[5] = 0x00;// 验证和
	}

	/**
	 * Rebuilds command_car, setting the header from mStalls and then the checksum, and sends it.
	 */
	private void sendCmd() {
		// A level outside 1 to 3 would leave byte 0 as it was.
		if (mStalls == 1) {
			command_car[0] = 0x51;
		} else if (mStalls == 2) {
			command_car[0] = 0x52;
		}

		if (mStalls == 3) {
			command_car[0] = 0x54;
		}

		short shortSum = 0;
		// The sum runs over bytes 0 to 4, leaving out the checksum byte 5.
		// Example: 0x51+0xFF+0x02 = 0x152, which stores 0x52.
		for (int i = 0; i < 5; i++) {
			shortSum += command_car[i] & 0xff;
		}
		// Only the low 8 bits of the sum are sent.
		command_car[5] = (byte) shortSum;
		NSTApplication.getInstance().sendCommand(command_car);
	}

	/**
	 * Reads two hex digits per byte, upper or lower case; a trailing odd character is dropped, and
	 * null or empty input returns null. Example: "1aF0" becomes 0x1A and 0xF0.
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
	 * A digit's value is its position in the digit string; indexOf gives -1 for any other
	 * character.
	 */
	private byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * Runs on the main thread. For a what=1 message, arg1 selects the wheel bytes and sendCmd then
	 * fills the header and checksum. An arg1 outside 1 to 5 still calls sendCmd, which resends the
	 * previous wheel bytes.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int command = msg.arg1;
				// Example: command 1 gives 0xFF, 0x02 and 0x00 for left PWM, left direction and
				// right PWM, and at level 1 sendCmd stores checksum 0x52.
				if (command == 1) {
					command_car[1] = (byte) 0xFF;
					command_car[2] = 2;// 左轮方向
					command_car[3] = 0x00;// 右轮PWM
				} else if (command == 2) {
					command_car[1] = 0x00;
					command_car[2] = 0x00;// 左轮方向
					command_car[3] = 0x00;// 右轮PWM
				} else if (command == 3) {
					command_car[1] = (byte) 0xFF;
					command_car[2] = 0x01;// 左轮方向
					command_car[3] = 0x00;// 右轮PWM
				}  else if (command == 4) {
					command_car[1] = (byte) 0xFF;
					command_car[2] = 0x06;// 旋转
					command_car[3] = (byte)0xFF;// 右轮PWM
				}  else if (command == 5) {
					command_car[1] = (byte) 0xFF;
					command_car[2] = 0x0A;// 旋转
					command_car[3] = (byte)0xFF;// 右轮PWM
				}
				sendCmd();

				break;
			}
		}
	};

	/**
	 * Returning false leaves the event unconsumed, so the button still gets its normal press
	 * handling.
	 */
	private View.OnTouchListener buttonSpeechListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			int iAction = event.getAction();
			if (iAction == MotionEvent.ACTION_DOWN) {

				// 开始听写前取消之前的
				mAsr.cancel();
				mAsr.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));

				mTextView.setText("请说命令");
				mProgressBar.setVisibility(View.VISIBLE);

			} else if (iAction == MotionEvent.ACTION_UP) {// 松开

				// Ends audio capture; the recognized text then arrives in onResults.
				mAsr.stopListening();
				mTextView.setText("识别命令中！");

			}
			return false;
		}
	};

	/**
	 * The best result becomes a what=1 command by the same words as the standard screen's voice
	 * mode: 1 ahead, 2 stop, 3 back, 4 left, 5 right.
	 */
	private RecognitionListener mRecognitionListener = new RecognitionListener() {
		public void onResults(Bundle results) {
			List<String> words = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			if (words == null || words.isEmpty()) {
				return;
			}
			// Only the top-ranked hypothesis is checked.
			String text = words.get(0);
			Message message = new Message();
			message.what = 1;
			// The endings are tested in the order ahead, back, left, right, stop, so text ending
			// in more than one takes the first match. Text that matches none sends nothing.
			if (text.endsWith(getString(R.string.ahead))) {
				message.arg1 = 1;
			} else if (text.endsWith(getString(R.string.back))) {
				message.arg1 = 3;
			} else if (text.endsWith(getString(R.string.left)) || text.endsWith(getString(R.string.contain_left))) {
				message.arg1 = 4;
			} else if (text.endsWith(getString(R.string.right)) || text.endsWith(getString(R.string.contain_right))) {
				message.arg1 = 5;
			} else if (text.endsWith(getString(R.string.stop)) || text.endsWith(getString(R.string.contain_stop))) {
				message.arg1 = 2;
			} else {
				return;
			}
			handler.sendMessage(message);
		}

		// Recognition errors are ignored, so the status text keeps its last value.
		public void onError(int error) {
		}

		public void onReadyForSpeech(Bundle params) {
		}

		public void onBeginningOfSpeech() {
		}

		public void onRmsChanged(float rmsdB) {
		}

		public void onBufferReceived(byte[] buffer) {
		}

		public void onEndOfSpeech() {
		}

		public void onPartialResults(Bundle partialResults) {
		}

		public void onEvent(int eventType, Bundle params) {
		}
	};

}
