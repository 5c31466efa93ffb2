/*
 * Runs the SMS verification-code step: the phone field is prefilled from the launching intent, one
 * button asks the server to send a code and the other submits the typed code for checking. Both
 * requests send the stored login user name and the phone number through
 * OkHttpClientManager.postAsync and treat only a body of exactly "success" as a positive result.
 * Progress is recorded in SharedPrefsUtil as SMS state 1 when the screen opens and state 2 after a
 * successful check. A successful check then posts an EventBus event, opens MainActivity and closes
 * this screen.
 */
package com.dradera.oa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dradera.oa.R;
import com.dradera.oa.entity.EventBusBean;
import com.dradera.oa.util.CountDownTimerUtils;
import com.dradera.oa.util.EventBusAction;
import com.dradera.oa.util.MethodUtil;
import com.dradera.oa.util.OkHttpClientManager;
import com.dradera.oa.util.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * 验证码验证页
 */

public class SmsVerifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as fields because onClick and the network callbacks read them long after onCreate
     * returns.
     */
    private EditText et_phone, et_code;
    private Button btn_get_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verify);
        // Marks that verification has started; the success callback later raises this to 2.
        SharedPrefsUtil.recordSmsState(1);
        Button btn_verify = (Button) findViewById(R.id.btn_verify);
        btn_get_code = (Button) findViewById(R.id.btn_get_code);
        et_code = (EditText) findViewById(R.id.et_code);
        et_phone = (EditText) findViewById(R.id.et_phone);
        // If the intent has no "phoneNum" extra, getStringExtra returns null and the field shows
        // empty.
        et_phone.setText(getIntent().getStringExtra("phoneNum"));

        btn_verify.setOnClickListener(this);
        btn_get_code.setOnClickListener(this);

    }

    @Override
    public void onOkClick() {

    }

    @Override
    public void onCancelClick() {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_verify:
                showLoadingDialog(btn_get_code);
                Map<String, String> params = new HashMap<>();
                params.put("userName", SharedPrefsUtil.getLoginInfo("userName"));
                params.put("mobileNum", et_phone.getText().toString());
                params.put("verifyCode", et_code.getText().toString());

                OkHttpClientManager.postAsync(MethodUtil.getUrl("smsLoginVerify/verifyCode"), new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {

                        hideLoadingDialog();
                        showToast("网络异常，请检查网络");
                    }

                    @Override
                    protected void onResponse(String response) {

                        hideLoadingDialog();
                        // The comparison is exact, so "Success" or a body with surrounding
                        // whitespace falls into the failure toast.
                        if (response.equals("success")) {

                            SharedPrefsUtil.recordSmsState(2);
                            showToast("验证成功");
                            // Subscribers receive action EB_JUMP_03 with -1 before MainActivity is
                            // started.
                            EventBus.getDefault().post(new EventBusBean(EventBusAction.EB_JUMP_03, -1));
                            Intent intent = new Intent(SmsVerifyActivity.this, MainActivity.class);
                            intent.putExtra("login", "");
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so pressing back
                            // in MainActivity does not return to code entry.
                            finish();
                        } else {

                            showToast("验证码已失效或不正确，请重新输入");
                        }
                    }
                }, params);
                break;

            case R.id.btn_get_code:
                showLoadingDialog(btn_get_code);
                // The variable declared in the verify case is reassigned here because all cases of
                // a switch share one scope, so declaring it again would not compile.
                params = new HashMap<>();
                params.put("userName", SharedPrefsUtil.getLoginInfo("userName"));
                params.put("mobileNum", et_phone.getText().toString());

                OkHttpClientManager.postAsync(MethodUtil.getUrl("smsLoginVerify/getSMSVerifyCode"), new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {

                        hideLoadingDialog();
                        showToast("网络异常，请检查网络");
                    }

                    @Override
                    protected void onResponse(String response) {

                        hideLoadingDialog();
                        // The countdown starts on any server reply, whether or not it is
                        // "success", but not after a network error; 60000 ms in 1000 ms steps
                        // gives 60 ticks.
                        new CountDownTimerUtils(btn_get_code, 60000, 1000).start();
                        if (response.equals("success")) {

                            showToast("获取成功");
                        } else {

                            showToast("获取失败，请稍后重试");
                        }
                    }
                }, params);
                break;
        }
    }
}
