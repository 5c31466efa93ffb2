package com.dradera.oa.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

public class CountDownTimerUtils extends CountDownTimer {

    private final Button btn;

    public CountDownTimerUtils(Button btn, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
    }


    @Override
    public void onTick(long millisUntilFinished) {
        btn.setClickable(false);
        btn.setText(millisUntilFinished / 1000 + " s");
        SpannableString spannableString = new SpannableString(btn.getText().toString());
        ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
        int length = 2;
        spannableString.setSpan(whiteSpan, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        btn.setText(spannableString);
        btn.setEnabled(false);
    }

    @Override
    public void onFinish() {
        btn.setText("重新获取验证码");
        btn.setTextColor(Color.WHITE);
        btn.setEnabled(true);
        btn.setClickable(true);
    }

}
