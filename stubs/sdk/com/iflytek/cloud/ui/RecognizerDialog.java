/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.ui): the dictation dialog. There is no
 * microphone engine here, so the user types the words; OK hands them to the listener as a
 * dictation result ({"ls":true,"ws":[{"cw":[{"w":"<words>"}]}]}) and closes the dialog.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class RecognizerDialog extends Dialog {
    /** Tag of the EditText that takes the words. */
    public static final String TAG_WORDS = "words";
    /** Tag of the OK button. */
    public static final String TAG_OK = "ok";
    /** Tag of the footer TextView the app restyles. */
    public static final String TAG_TEXT_LINK = "textlink";

    private final EditText words;
    private RecognizerDialogListener listener;

    /** Reports to the listener (on the main looper) as SpeechRecognizer.createRecognizer does. */
    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        SpeechRecognizer.createRecognizer(context, initListener);
        setTitle("请输入要说的话");

        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        words = new EditText(context);
        words.setTag(TAG_WORDS);
        words.setHint("请说话");
        layout.addView(words);

        Button ok = new Button(context);
        ok.setTag(TAG_OK);
        ok.setText("说完了");
        ok.setOnClickListener(v -> finishSpeaking());
        layout.addView(ok);

        TextView textLink = new TextView(context);
        textLink.setTag(TAG_TEXT_LINK);
        textLink.setText("文字输入代替语音");
        layout.addView(textLink);

        setContentView(layout);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    private void finishSpeaking() {
        String text = words.getText().toString().trim();
        dismiss();
        if (listener == null) {
            return;
        }
        if (text.isEmpty()) {
            listener.onError(new SpeechError(SpeechError.ERROR_NO_SPEECH, "您好像没有说话哦"));
            return;
        }
        JSONObject word = new JSONObject(true);
        word.put("w", text);
        JSONArray cw = new JSONArray();
        cw.add(word);
        JSONObject wsItem = new JSONObject(true);
        wsItem.put("cw", cw);
        JSONArray ws = new JSONArray();
        ws.add(wsItem);
        // Only ls, ws, cw and w are filled; real dictation results also carry fields such as sn,
        // bg, ed and sc.
        JSONObject result = new JSONObject(true);
        result.put("ls", true);
        result.put("ws", ws);
        // Always one result, marked last; the real dialog can hand dictation over in several
        // results, and only the final one has isLast true.
        listener.onResult(new RecognizerResult(result.toJSONString()), true);
    }
}
