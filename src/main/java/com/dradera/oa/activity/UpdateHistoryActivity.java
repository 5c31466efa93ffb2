/*
 * Shows a two-line text comparing the installed versionCode with the app_version value saved in
 * the login info, each after a V; no list of past updates is built.
 */
package com.dradera.oa.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dradera.oa.R;
import com.dradera.oa.common.CommonUtil;
import com.dradera.oa.util.SharedPrefsUtil;

/**
 * 更新历史: the installed version and the newest one the portal reported.
 */
public class UpdateHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_history);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        TextView tv_update_notes = findViewById(R.id.tv_update_notes);
        // getVersionCode gives 0 when the package lookup fails, so the first line then reads V0.
        tv_update_notes.setText("当前版本：V" + CommonUtil.getVersionCode(this) +
                "\n最新版本：V" + SharedPrefsUtil.getLoginInfo("app_version"));
    }

    @Override
    public void onCancelClick() {

    }

    @Override
    public void onOkClick() {

    }
}
