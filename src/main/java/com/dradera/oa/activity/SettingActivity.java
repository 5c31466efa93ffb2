/*
 * Builds a settings screen from stored preferences: theme, intranet flag and fingerprint flag. On
 * worker threads it measures the image loader's disk cache and loads message settings after a 500
 * ms delay. It also fetches an AES-encrypted push-task list, which a locally saved push state
 * overrides. Background results reach the views through SettingHandler: message 1 shows the cache
 * size and message 2 binds the push-settings adapter. One prompt window serves two actions, logout
 * and re-fetching base info. promptAction must be set before the prompt is shown, because
 * onOkClick reads it to pick the action. Save posts the joined push flags and applies the chosen
 * theme.
 */
package com.dradera.oa.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.hailong.biometricprompt.fingerprint.FingerprintCallback;
import com.hailong.biometricprompt.fingerprint.FingerprintVerifyManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradera.oa.R;
import com.dradera.oa.adapter.SettingsAdapter;
import com.dradera.oa.common.CommonUtil;
import com.dradera.oa.entity.BaseInfoBean;
import com.dradera.oa.entity.SettingsBean;
import com.dradera.oa.util.AES256Utils;
import com.dradera.oa.util.OkHttpClientManager;
import com.dradera.oa.util.SharedPrefsUtil;
import com.dradera.oa.view.MyListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {

	private SettingHandler handler;
	private TextView tv_cache_size;
	private CheckBox cb_intranet;
	/**
	 * Holds the spinner index. It is stored and applied only when Save is pressed.
	 */
	private int selectTheme;
	/**
	 * 0 means logout and 1 means re-fetch base info.
	 */
	private int promptAction;
	private ImageView iv_top;
	private MyListView lv_settings;
	/**
	 * The array position is the theme value passed to setBg and recordTheme, so the order must
	 * match those values.
	 */
	private final String[] themeNames = {"默认", "枫叶", "极光", "草原"};
	private List<SettingsBean> settingsBeanList;
	private SettingsAdapter adapter;
	/**
	 * Created when the field is initialised; the callback is attached in onCreate, and each tap on
	 * the fingerprint button calls build to start a verification.
	 */
	private final FingerprintVerifyManager.Builder builder = new FingerprintVerifyManager.Builder(this);
	private ImageButton ibtn_fingerprint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		iv_top = (ImageView) findViewById(R.id.iv_top);
		lv_settings = findViewById(R.id.lv_settings);

		setBg(iv_top, SharedPrefsUtil.getTheme());

		handler = new SettingHandler(this);
		tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);

		cb_intranet = (CheckBox) findViewById(R.id.cb_intranet);
		cb_intranet.setOnCheckedChangeListener(this);

		Button btn_clean_cache = (Button) findViewById(R.id.btn_clean_cache);
		btn_clean_cache.setOnClickListener(this);

		LinearLayout ll_fingerprint = findViewById(R.id.ll_fingerprint);
		// The fingerprint row is hidden below Android 6.0 (API level M).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ll_fingerprint.setVisibility(View.GONE);

		setBg(iv_top, SharedPrefsUtil.getTheme());

		Button btnBackToMyset = (Button) findViewById(R.id.btnBackToMyset);
		btnBackToMyset.setOnClickListener(this);

		Button btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);

		Spinner sp_theme = (Spinner) findViewById(R.id.sp_theme);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_select, themeNames);
		arrayAdapter.setDropDownViewResource(R.layout.item_select);
		//设置提示标题
		sp_theme.setPrompt("请选择行星");
		//放入适配器
		sp_theme.setAdapter(arrayAdapter);
		//设置当前选中哪个
		sp_theme.setSelection(SharedPrefsUtil.getTheme());
		//监听Spinner选择的监听方法
		sp_theme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// This only records the choice; nothing changes until Save.
				selectTheme = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);

		Button btnPrivacyPolicy = (Button) findViewById(R.id.btn_privacy_policy);
		Button btnUserAgreement = (Button) findViewById(R.id.btn_user_agreement);
		btnPrivacyPolicy.setOnClickListener(this);
		btnUserAgreement.setOnClickListener(this);

		Button btnHistoryUpdateMessage = (Button) findViewById(R.id.btn_update_msg);
		btnHistoryUpdateMessage.setOnClickListener(this);
		TextView currentVersion = findViewById(R.id.currentVersion);
		currentVersion.setText("V" + CommonUtil.getVersionCode(this));
//		初始化指纹解锁按钮和状态
		ibtn_fingerprint = (ImageButton) findViewById(R.id.ibtn_fingerprint);
		ibtn_fingerprint.setOnClickListener(this);
//		根据保存的状态设置按钮
		if (SharedPrefsUtil.getFingerprintState()) ibtn_fingerprint.setBackgroundResource(R.drawable.icon_switch_on_);

		cb_intranet.setChecked(SharedPrefsUtil.isIntranet());
		getCacheSize();

		new Handler().postDelayed(() -> {
			showLoadingDialog(cb_intranet);
			new Thread(() -> {
				try {
					// httpGet returns the body directly, so it runs on its own thread. The reply
					// is kept in the static msgSettingsReply, and an empty reply gives a
					// network-error toast.
					msgSettingsReply = OkHttpClientManager.httpGet(domain + "mobile/android_msg_get?username=" + userName);
					if (TextUtils.isEmpty(msgSettingsReply))
						showToast("网络异常，请检查网络后重试:0x001");
					else
						handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					hideLoadingDialog();
					hideLoadingDialog();
				}

			}).start();
		}, 500);

		builder.enableAndroidP(true);
		builder.callback(new FingerprintCallback() {
			@Override
			public void onSucceeded() {
				showToast("验证成功");
				// Each successful verification flips the stored flag, then redraws the button from
				// the stored value: a stored false becomes true and shows the "on" drawable.
				SharedPrefsUtil.recordFingerprintState(!SharedPrefsUtil.getFingerprintState());
				ibtn_fingerprint.setBackgroundResource(SharedPrefsUtil.getFingerprintState() ? R.drawable.icon_switch_on_ : R.drawable.icon_switch_off_);
			}

			@Override
			public void onFailed() {

			}

			@Override
			public void onUsepwd() {

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onHwUnavailable() {
//				无指纹硬件或者指纹硬件不可用
				showToast("无指纹硬件或者指纹硬件不可用");
				// Missing or unusable hardware, or no enrolled fingerprints, clears the stored
				// flag and disables the button so it can't start another verification.
				SharedPrefsUtil.recordFingerprintState(false);
				ibtn_fingerprint.setEnabled(false);
			}

			@Override
			public void onNoneEnrolled() {
//				未添加指纹，请到系统设置添加指纹后再进行操作
				showToast("未添加指纹，请到系统设置添加指纹后再进行操作");
				SharedPrefsUtil.recordFingerprintState(false);
				ibtn_fingerprint.setEnabled(false);
			}
		});
		OkHttpClientManager.getAsync(domain + "mobilePushTask/pushTask"
				, new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						showToast("网络异常，请检查网络后重试:0x001");
					}

					@Override
					protected void onResponse(String response) {
						try {
							// The body is decrypted and trimmed before parsing and must be a JSON
							// object whose "list" field holds the array of SettingsBean.
							response = AES256Utils.decrypt(response).trim();
							String list = JSON.parseObject(response).getString("list");
							settingsBeanList = JSON.parseArray(list, SettingsBean.class);
//							服务器未返回列表时使用空列表
							if (settingsBeanList == null) settingsBeanList = new ArrayList<>();
//							加载本地推送设置变更
							String pushState = SharedPrefsUtil.getPushState();
							// A push state saved by an earlier successful Save replaces the server
							// list completely.
							if (!TextUtils.isEmpty(pushState)) {
//								重新取对象
								settingsBeanList = JSON.parseArray(pushState, SettingsBean.class);
							}
							adapter = new SettingsAdapter(settingsBeanList);
							// The adapter is created here but attached to the list view in
							// handleMessage, through message 2.
							handler.sendEmptyMessage(2);
						} catch (Exception e) {
							showToast("数据异常");
						}

					}
				});
	}

	private static String msgSettingsReply;
	private static String[] array;

	/**
	 * The handler is a static nested class holding only a WeakReference, so queued messages don't
	 * keep a closed activity alive. If the activity is gone, the message is dropped.
	 */
	private static class SettingHandler extends Handler {
		private WeakReference<SettingActivity> weakActivity;

		SettingHandler(SettingActivity activity) {
			weakActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SettingActivity activity = weakActivity.get();
			if (activity == null) {
				return;
			}

			if(msg.what == 1) {
				String cacheSize = (String) msg.obj;
				activity.tv_cache_size.setText("当前缓存:" + cacheSize);
			}else if (msg.what == 2) {
					activity.lv_settings.setAdapter(activity.adapter);
			}

		}
	}

	private void getCacheSize() {
		new Thread(() -> {
			try {
				File uilCache = ImageLoader.getInstance().getDiskCache().getDirectory();
				int cacheBytes = 0;
				// The cache size is estimated as the sum of available() for each file in the
				// disk-cache directory. An IOException skips the update and leaves the previous
				// text.
				for (int i = 0; i < uilCache.listFiles().length; i++) {
					// 得到某一个文件
					File file = uilCache.listFiles()[i];
					try (FileInputStream in = new FileInputStream(file)) {
						cacheBytes += in.available();
					}
				}
				// The byte count is formatted for display and posted as message 1, so the TextView
				// is updated on the handler's thread.
				String cacheSize = Formatter.formatFileSize(this, cacheBytes);
				Message message = Message.obtain();
				message.what = 1;
				message.obj = cacheSize;
				handler.sendMessage(message);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}).start();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Switched on without an intranet address, the switch is reverted and promptAction is set
		// to 1, so OK fetches base info instead of logging out.
		if (buttonView.getId() == R.id.cb_intranet) {
//			如果没有内网地址，则设置为false,并重新请求一次基础信息，
//			重新查找一次有没有内网地址
			if (isChecked && TextUtils.isEmpty(SharedPrefsUtil.getLoginInfo("intranet"))) {
				cb_intranet.setChecked(false);
				promptAction = 1;
				showPromptWindow("", "未获取到内网地址，点击「确定」按钮重新获取", null, cb_intranet, Gravity.CENTER);
			} else SharedPrefsUtil.recordIsIntranet(isChecked);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_user_agreement) {
			Intent intent_user_agreement = new Intent(this,BaseWebViewActivity.class);
			intent_user_agreement.putExtra("url", "https://www.oa-portal.example:4433/mobile_yhxy_index.html");
			intent_user_agreement.putExtra("title", "用户协议");
			startActivity(intent_user_agreement);
		} else if (id == R.id.btn_privacy_policy) {
			Intent intent_privacy_policy = new Intent(this,BaseWebViewActivity.class);
			intent_privacy_policy.putExtra("url", "https://www.oa-portal.example:4433/mobile_yszc_index.html");
			intent_privacy_policy.putExtra("title", "隐私政策");
			startActivity(intent_privacy_policy);
		} else if (id == R.id.btnBackToMyset) {
			finish();
		} else if (id == R.id.btnSave) {
			// Until the push list has loaded, Save does nothing, including applying the theme.
			if(settingsBeanList == null)  return;
			StringBuilder s = new StringBuilder();
			// Flags "1", "0", "1" give "1,0,1" once the trailing comma is removed below; an empty
			// list sends an empty string.
			for (SettingsBean settingsBean : settingsBeanList) {
				s.append(settingsBean.getTask_isPush()).append(",");
			}
			if (s.length() > 0) s.deleteCharAt(s.length()-1);
			String settingsString = s.toString();
			new Thread(() -> {
				try {
					Map<String, String> params = new HashMap<>();
					// Both the flag string and the user name are encrypted with AES256Utils before
					// posting.
					params.put("msg_type", AES256Utils.encrypt(settingsString));
					params.put("username", AES256Utils.encrypt(userName));
					OkHttpClientManager.postAsync(domain + "mobile/android_msg_send1", new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							showToast("保存失败");
						}

						@Override
						protected void onResponse(String s) {
							s = AES256Utils.decrypt(s).trim();
							if (s.equals("success")) {
								// The local push state is written only when the decrypted reply
								// equals "success"; on the next visit it overrides the server
								// list.
								SharedPrefsUtil.recordPushState(JSON.toJSONString(settingsBeanList));
								showToast("保存成功");
							} else {
								showToast("保存失败，请重试");
							}
						}
					}, params);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("保存失败，请重试");
				}
			}).start();
			// The theme is saved and applied at once, whatever the outcome of the push save.
			SharedPrefsUtil.recordTheme(selectTheme);
			setBg(iv_top, selectTheme);
		} else if (id == R.id.btn_logout) {
			promptAction = 0;
			showPromptWindow("安全退出", "您确定要退出登录吗?", null, cb_intranet, Gravity.CENTER);
		} else if (id == R.id.btn_update_msg) {
				Intent intent = new Intent(this, UpdateHistoryActivity.class);
				startActivity(intent);
		} else if (id == R.id.btn_clean_cache) {
			// Both the memory and disk caches are cleared, then the size is measured again so the
			// label updates.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			showToast("清理成功");
			getCacheSize();
		} else if (id == R.id.ibtn_fingerprint) {
			builder.build();
		}
	}

	@Override
	public void onCancelClick() {
		hidePromptWindow();
	}

	@Override
	public void onOkClick() {
		hidePromptWindow();
		switch (promptAction) {
			case 0:
//				退出登录
				Map<String, String> params = new HashMap<>();
				// Logout tells the server the user is no longer logged in, sending the push
				// registration ID as both user_id and channel_id. The reply is ignored and the
				// local logout goes ahead without waiting for it.
				params.put("username", userName);
				params.put("user_id", JPushInterface.getRegistrationID(this));
				params.put("channel_id", JPushInterface.getRegistrationID(this));
				params.put("user_islogin", "n");
				OkHttpClientManager.postAsync(domain + "mobile/BindPushService?opttype=bind&apple_type=n", new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					protected void onResponse(String s) {

					}
				}, params);

//				记住退出登录状态，设置为未登录
				SharedPrefsUtil.recordLoginStatus(false);
				// The login and remember-password flags are cleared. A logout broadcast is sent
				// for receivers listening for that action, then the login screen opens.
				SharedPrefsUtil.setRecordPswStatus(false);
				sendBroadcast(new Intent("com.dradera.oa.logout"));
				startActivity(new Intent(this, LoginActivity.class));
				finish();
				break;
			case 1:
//				重新获取基础信息
				getBaseInfo();
				break;
		}
	}
	private void getBaseInfo() {
		// Posts the stored company name and decrypts the reply. The first element of its "sylist"
		// array is parsed as a BaseInfoBean and stored.
		showLoadingDialog(cb_intranet);
		Map<String, String> params = new HashMap<>();
		params.put("app_full_name_unit", SharedPrefsUtil.getLoginInfo("inputCompanyName"));
		OkHttpClientManager.postAsync(
				"https://service.oa-portal.example:9092/portal/appmana/android_refurl_list",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						hideLoadingDialog();
						showToast("网络异常，请检查网络后重试:0x002");
					}

					@Override
					protected void onResponse(String s) {
						try {
							BaseInfoBean baseInfoBean = JSON.parseObject(JSON.parseArray(JSON.parseObject(AES256Utils.decrypt(s).trim()).getString("sylist")).get(0).toString(), BaseInfoBean.class);
							SharedPrefsUtil.recordBaseInfo(baseInfoBean);
							// An empty intranet address only shows a toast. Otherwise the flag is
							// stored and the box is checked, and setChecked runs onCheckedChanged
							// again.
							if (TextUtils.isEmpty(baseInfoBean.getApp_user_int_address())) {
								showToast("服务器未设置内网地址，请联系管理员处理");
							} else {
								SharedPrefsUtil.recordIsIntranet(true);
								cb_intranet.setChecked(true);
							}
						} catch (Exception e) {
							showToast("数据异常，请稍后重试");
						}finally {
							// The loading dialog is hidden in finally after a parse success or
							// failure; the error path hides it in onError.
							hideLoadingDialog();
						}
					}
				}, params);
	}
}
