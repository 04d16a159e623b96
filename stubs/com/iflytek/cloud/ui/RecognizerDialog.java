/*
 * Stand-in for the iFlytek speech SDK, which no registry serves: only the members this app calls.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A plain dialog in which typed words stand in for the microphone and the cloud. OK closes it and
 * hands the listener a result whose JSON carries the words, or an error when nothing was typed.
 */
public class RecognizerDialog extends Dialog {

    private final EditText words;
    private final SpeechRecognizer params = new SpeechRecognizer();
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        words = new EditText(context);
        Button ok = new Button(context);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String text = words.getText().toString().trim();
                words.setText("");
                dismiss();
                deliver(text);
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(words);
        layout.addView(ok);
        setContentView(layout);
    }

    private void deliver(String text) {
        if (listener == null) {
            return;
        }
        if (text.length() == 0) {
            listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "no speech"));
            return;
        }
        try {
            listener.onResult(new RecognizerResult(new JSONObject().put("text", text).toString()), true);
        } catch (JSONException e) {
            listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, e.toString()));
        }
    }

    public boolean setParameter(String key, String value) {
        return params.setParameter(key, value);
    }

    public void setUILanguage(Locale locale) {
        words.setHint(locale.getDisplayLanguage(locale));
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }
}
