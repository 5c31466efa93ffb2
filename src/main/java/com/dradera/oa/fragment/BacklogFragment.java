package com.dradera.oa.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.acker.simplezxing.activity.CaptureActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.dradera.oa.R;
import com.dradera.oa.activity.BacklogActivity;
import com.dradera.oa.activity.BaseWebViewActivity;
import com.dradera.oa.adapter.BacklogCategoryAdapter;
import com.dradera.oa.adapter.FastAdapter;
import com.dradera.oa.entity.BacklogCategoryBean;
import com.dradera.oa.entity.EventBusBean;
import com.dradera.oa.entity.FastBean;
import com.dradera.oa.util.AES256Utils;
import com.dradera.oa.util.EventBusAction;
import com.dradera.oa.util.MD5Util;
import com.dradera.oa.util.MethodUtil;
import com.dradera.oa.util.OkHttpClientManager;
import com.dradera.oa.util.SharedPrefsUtil;
import com.dradera.oa.windows.PromptDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import priv.songxusheng.easydialog.EasyDialog;

public class BacklogFragment extends BaseFragment implements View.OnClickListener,
		PromptDialog.OnButtonClickListener{
	//handler标识
	private static final int SET_COUNT=0;
	/**
	 * Sent once, by the callback for the last category index, so the loading dialog is hidden
	 * after the count requests.
	 */
	private static final int HIDE_LOADING_DIALOG=1;
	/**
	 * Sent by GetMenuThread after the lists are parsed; it must be handled before any SET_COUNT,
	 * because SET_COUNT uses the adapter this message creates.
	 */
	private static final int SHOW_MENU=2;

	/**
	 * Created in onCreateView on the main thread, so its messages run on the main looper even when
	 * background threads send them.
	 */
	private TodoHandler todoHandler;
	private RecyclerView recycler_view;//横向recycleView 用来展示快捷模块
	private FastAdapter fastAdapter;//快捷模块adapter
	private GridView gv_todo_task;//待办菜单列表
	private BacklogCategoryAdapter backlogCategoryAdapter;//待办菜单adapter
	/**
	 * GetMenuThread replaces this list rather than filling it, so only adapters built after
	 * SHOW_MENU see the new items; grid positions and EB_JUMP_01 indexes refer to it.
	 */
	private List<BacklogCategoryBean> backlogCategoryBeanList = new ArrayList<>();
	private ImageView iv_top;
	private LinearLayout ll_post_mail;

	public static BacklogFragment newInstance(){
		return new BacklogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		todoHandler=new TodoHandler(this);
		View todoView=inflater.inflate(R.layout.fragment_backlog,container,false);
		recycler_view=todoView.findViewById(R.id.recycler_view);
		TextView tv_top=todoView.findViewById(R.id.tv_top);
		tv_top.setLayoutParams(topParams);
		LinearLayout ll_schedule=todoView.findViewById(R.id.ll_schedule);
		ll_schedule.setOnClickListener(this);
		ll_post_mail=todoView.findViewById(R.id.ll_post_mail);
		ll_post_mail.setOnClickListener(this);
		LinearLayout ll_start_process=todoView.findViewById(R.id.ll_start_process);
		ll_start_process.setOnClickListener(this);
		LinearLayout ll_scan=todoView.findViewById(R.id.ll_scan);
		ll_scan.setOnClickListener(this);
		Button btn_refresh=todoView.findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		gv_todo_task=todoView.findViewById(R.id.gv_todo_task);
		iv_top=todoView.findViewById(R.id.iv_top);
		// The grid position maps straight to the list index, because the adapter is built from
		// this same list.
		gv_todo_task.setOnItemClickListener((parent, view, position, id) ->{
			BacklogCategoryBean backlogCategoryBean = backlogCategoryBeanList.get(position);
			Intent intent=new Intent(activity, BacklogActivity.class);
			intent.putExtra("backlogCategoryBean",backlogCategoryBean);
			activity.startActivity(intent);
		});
		// The check keeps a second onCreateView for the same instance from registering twice;
		// onDestroy unregisters.
		if (!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		return todoView;
	}

	@Override
	public void onResume() {
		super.onResume();
		setBg(iv_top,SharedPrefsUtil.getTheme());
		// The menu is fetched again on every resume, 500 ms later, on a fresh thread, because
		// GetMenuThread does blocking network I/O.
		new Handler().postDelayed(() ->new GetMenuThread().start(),500);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void dealEvent(EventBusBean eventBusBean){
		// Only EB_JUMP_01 is handled. Its data is an int: a value of 0 or more is a category index
		// (2 opens the third category), and a negative value picks a fixed shortcut.
		if (eventBusBean.getAction()==EventBusAction.EB_JUMP_01){
			int eventData= (int) eventBusBean.getData();
			// There is no upper-bound check, so the sender must pass an index below
			// backlogCategoryBeanList.size().
			if (eventData>=0){
				BacklogCategoryBean backlogCategoryBean = backlogCategoryBeanList.get(eventData);
				Intent intent=new Intent(activity, BacklogActivity.class);
				intent.putExtra("backlogCategoryBean",backlogCategoryBean);
				activity.startActivity(intent);
			}else {
				Intent intent;
				// Negative codes: -1 schedule, -2 compose mail, -3 start a process, -4 scan. Any
				// other negative value does nothing. The web targets go through mobile/directLogin
				// with the user name, the MD5 of psw and a direct path, unlike onClick, which
				// opens the bare path.
				switch (eventData){
					case -4:
						//扫码
						scanQRCode();
						break;
					case -1:
						//日程安排
						String worklogUrl=ipAddress+"mobile/directLogin?username="+userName+
								"&androidtype=y"+
								"&password="+MD5Util.toMD5(psw)
								+"&direct=BasisFun/Lister"+
								"?username="+userName;
						intent = new Intent(activity, BaseWebViewActivity.class);
						intent.putExtra("url",worklogUrl);
						intent.putExtra("title","日程安排");
						startActivity(intent);
						break;
					case -2:
						//写邮件
						String email_postUrl=ipAddress+"mobile/directLogin?username="+userName+"&androidtype=y"+
								"&password="+MD5Util.toMD5(psw)
								+"&direct=email/Send"+
								"?username="+userName;
						intent = new Intent(activity, BaseWebViewActivity.class);
						intent.putExtra("title","写邮件");
						intent.putExtra("url",email_postUrl);
						startActivity(intent);
						break;
					case -3:
						//启动流程
						String processUrl=ipAddress+"mobile/directLogin?username="+userName+"&androidtype=y"+
								"&password="+MD5Util.toMD5(psw)
								+"&direct=FlowWork/pro_start_list"+
								"?username="+userName;
						intent = new Intent(activity, BaseWebViewActivity.class);
						intent.putExtra("title","启动流程");
						intent.putExtra("url",processUrl);
						startActivity(intent);
						break;

				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Refresh only reloads the counts for the categories already loaded and the news_total
			// count; it does not fetch the menu again.
			case R.id.btn_refresh:
				showLoadingDialog(ll_post_mail);
				new TodoTaskCountThread().start();
				// 获取news_total数量
				new GetCountThread().start();
				break;
			case R.id.ll_schedule://日程安排
				Intent scheduleIntent=new Intent(activity,BaseWebViewActivity.class);
				scheduleIntent.putExtra("url",ipAddress+"BasisFun/Lister");
				scheduleIntent.putExtra("title","日程安排");
				startActivity(scheduleIntent);
				break;
			case R.id.ll_post_mail://写邮件
				Intent post_mailIntent=new Intent(activity,BaseWebViewActivity.class);
				post_mailIntent.putExtra("title","写邮件");
				post_mailIntent.putExtra("url",ipAddress+"email/Send");
				startActivity(post_mailIntent);
				break;
			case R.id.ll_start_process://启动流程
				Intent start_processIntent=new Intent(activity,BaseWebViewActivity.class);
				start_processIntent.putExtra("title","启动流程");
				start_processIntent.putExtra("url",ipAddress+"FlowWork/pro_start_list");
				startActivity(start_processIntent);
				break;
			case R.id.ll_scan://扫码
				scanQRCode();
				break;
		}
	}

	@Override // 悬浮窗权限提示框的取消按钮
	public void onCancelClick() {
		showToast("请务必授权");
	}

	@Override// 悬浮窗权限提示框的确定按钮
	public void onOkClick() {
		hidePromptWindow();
		// Opens the system screen where the user grants the overlay permission, after the prompt
		// has been closed.
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		startActivity(intent);
	}

	private void scanQRCode() {
		// If the permission is missing, an explanation dialog is shown first and the system
		// request happens only after OK; otherwise the scanner opens at once.
		if (MethodUtil.notHasPermission(3)){
			new EasyDialog(R.layout.popup_prompt, activity)
					.setOnBindDialogListener(holder -> {
						holder.getViewAsTextView(
								R.id.tv_prompt).setVisibility(View.GONE);
						TextView tv_msg = holder.getViewAsTextView(
								R.id.tv_msg);
						tv_msg.setText(
								MethodUtil.getClickableHtml(
										"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
												"云协同办公需要下列权限保障登录安全，系统将弹窗提示，建议您允许我们获取相关权限。" +
												"<br/><h6>照相机调用权限</h6>" +
												"<br/>" +
												"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
												"用于云协同办公中会议、培训类功能签到扫码识别、拍摄照片上传文件，拒绝授权后，将影响上述功能的使用体验。" +
												"<br/>" +
												"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
												"在您使用云协同办公过程中，根据具体功能所需权限，我司还将可能使用其他权限，请详见我司" +
												"<a href=\"https://www.oa-vendor.example:4433/mobile_index.html\">《示例云协同办公隐私政策》</a>",
										activity));
						// Caps the message at two thirds of the screen height, with integer
						// division done first: 1920 px gives 1920/3*2 = 1280, and 1000 px gives
						// 333*2 = 666.
						tv_msg.setMaxHeight(
								Resources.getSystem().getDisplayMetrics()
										.heightPixels / 3 * 2);
						// The movement method lets the user tap the privacy-policy link in the
						// HTML text.
						tv_msg.setMovementMethod(
								LinkMovementMethod.getInstance());
						holder.setOnClickListener(
								R.id.btn_cancel,
								v -> holder.dismissDialog());
						holder.setOnClickListener(
								R.id.btn_ok,
								v -> {
									holder.dismissDialog();
									// The result of the CAMERA request arrives in
									// permissionListener, which opens the scanner on success.
									AndPermission.with(activity)
											.requestCode(100)
											.permission(
													Permission.CAMERA)
											.rationale(
													MethodUtil.getRationaleListener(
															activity,
															4))
											.callback(permissionListener)
											.start();
								});
					})
					.setAllowDismissWhenTouchOutside(false).showDialog();
		}else {
			// The scanner is started from the host activity, so its result arrives in that
			// activity's onActivityResult with request code 0xF0F0, not in this fragment.
			activity.startActivityForResult(new Intent(activity, CaptureActivity.class), 0xF0F0);
		}
	}

	/**
	 * 获取待办任务数量的线程
	 */
	private class TodoTaskCountThread extends Thread {
		@Override
		public void run() {
			// One asynchronous POST is sent per category, using its list type as dbsy_type, and
			// the loop does not wait for the responses.
			for (int i = 0; i < backlogCategoryBeanList.size(); i++) {
				BacklogCategoryBean backlogCategoryBean = backlogCategoryBeanList.get(i);
				Map<String, String> postParams = new HashMap<>();
				postParams.put("username", userName);
				postParams.put("androidtype", "y");
				postParams.put("dbsy_type",backlogCategoryBean.getList_type());
				// A copy of the loop index that the callback can capture. Only the callback for
				// the last index (for example 2 when there are 3 categories) sends
				// HIDE_LOADING_DIALOG, whatever order the responses arrive in.
				int finalI=i;
				OkHttpClientManager.postAsync(ipAddress+"mobile/android_dbsy_mount",
						new OkHttpClientManager.ResultCallback<String>() {
					@Override
					protected void onResponse(String s) {
						// A body starting with "{" is treated as not being a count: the dialog is
						// hidden and the category keeps its old count.
						if (s.startsWith("{")){
							hideLoadingDialog();
							return;
						}
						// Otherwise the body is decrypted and must be a plain integer. An empty
						// result or a parse failure leaves count at 0, and the finally block still
						// stores that 0.
						s = AES256Utils.decrypt(s.trim());
						int count=0;
						try {
							try {
								if (!TextUtils.isEmpty(s)) {
									count=Integer.parseInt(s.trim());
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToast("网络异常，请检查网络后重试:0x008");
								hideLoadingDialog();
							}
						} finally {
							hideLoadingDialog();
							// The bean is changed in place, and SET_COUNT then makes the grid
							// adapter redraw it on the main thread.
							backlogCategoryBean.setCount(count);
							todoHandler.sendEmptyMessage(SET_COUNT);
							if( finalI ==backlogCategoryBeanList.size()-1){
								todoHandler.sendEmptyMessage(HIDE_LOADING_DIALOG);
							}
						}
					}

					@Override
					public void onError(Request request, Exception e) {
						showToast("网络异常，请检查网络后重试:0x008");
						hideLoadingDialog();
					}
				},postParams);
			}
		}
	}

	/**
	 * 获取news_total数量的线程
	 */
	private class GetCountThread extends Thread{

		@Override
		public void run() {
			Map<String,String> postParams=new HashMap<>();
			postParams.put("username",userName);
			postParams.put("androidtype","y");
			// Uses the same endpoint as the category counts, with the fixed type news_total.
			postParams.put("dbsy_type","news_total");
			OkHttpClientManager.postAsync(ipAddress+"mobile/android_dbsy_mount",
					new OkHttpClientManager.ResultCallback<String>() {
				@Override
				protected void onResponse(String s) {
					s = AES256Utils.decrypt(s);
					int count=0;
					try {
						if (!TextUtils.isEmpty(s)) {
							count = Integer.parseInt(s.trim());
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The count is posted from finally, so a body that cannot be parsed still
						// posts 0. onError posts nothing, so the previous unread count stays.
						EventBus.getDefault().post(new EventBusBean(EventBusAction.EB_SET_UNREAD_MSG_COUNT, count));
					}
				}

				@Override
				public void onError(Request request, Exception e) {

				}
			},postParams);
		}
	}

	/**
	 * 解析代办菜单的线程
	 */
	private class GetMenuThread extends Thread{
		@Override
		public void run() {
			// Runs on this background thread; the GET below blocks until the response arrives.
			showLoadingDialog(gv_todo_task);
			// A null or empty response ends the thread here: no SHOW_MENU is sent and no count
			// threads start.
			String result = OkHttpClientManager.httpGet(ipAddress + "mobile/mobileToDoList");
			if (result == null || result.equals("")) {
				showToast("代办菜单获取失败，请刷新重试");
				hideLoadingDialog();
			} else {
				result = AES256Utils.decrypt(result);
				try {
					JSONObject mainObject = JSON.parseObject(result);
					JSONArray mainArray = JSON.parseArray(mainObject.getString("mainList"));
					// The decrypted JSON must contain a mainList array. Only its first element is
					// read: doList becomes the categories and kjList becomes the shortcuts.
					if (mainArray.size() == 0) {
						showToast("数据异常");
						hideLoadingDialog();
					} else {
						JSONObject categoryListObject = (JSONObject) mainArray.get(0);
						String doList = categoryListObject.getString("doList");
						backlogCategoryBeanList = JSON.parseArray(doList, BacklogCategoryBean.class);
						List<FastBean> fastBeanList = JSON.parseArray(categoryListObject.getString("kjList"), FastBean.class);
						fastAdapter = new FastAdapter(fastBeanList);
						// The lambda captures fastBeanList, so clicks resolve against the list
						// parsed by this run.
						fastAdapter.setOnItemClickListener(position -> {
							FastBean fastBean = fastBeanList.get(position);
							// Shortcuts named either scan label open the scanner. Any other
							// shortcut opens its href in the web view through directLogin, with
							// its name as the page title.
							if (fastBean.getList_start_name().equals("扫码") ||
									fastBean.getList_start_name().equals("扫一扫")) {
								scanQRCode();
							} else {
								String url = ipAddress + "mobile/directLogin?username=" + userName +
										"&androidtype=y"+
										"&password=" + MD5Util.toMD5(psw) +
										"&direct=" + fastBean.getList_start_href() +
										"?username=" + userName;
								Intent intent = new Intent(activity, BaseWebViewActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("title", fastBean.getList_start_name());
								startActivity(intent);
							}
						});
					}
					// This code runs even when mainArray is empty. In that case the adapters are
					// rebuilt from the previous list and fastAdapter, and the counts are requested
					// for the previous categories.
					todoHandler.sendEmptyMessage(SHOW_MENU);
					//获取待办各数量
					new TodoTaskCountThread().start();
					// 获取news_total数量
					new GetCountThread().start();
				} catch (Exception e) {
					showToast("数据异常");
					hideLoadingDialog();
				}
			}
		}
	}

	private static class TodoHandler extends Handler{
		/**
		 * Holding the fragment only weakly means pending messages do not keep it in memory;
		 * messages that arrive after it is collected are ignored.
		 */
		private WeakReference<BacklogFragment> weakFragment;

		TodoHandler(BacklogFragment todoTaskFragment){
			this.weakFragment=new WeakReference<>(todoTaskFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			BacklogFragment backlogFragment=weakFragment.get();
			if (backlogFragment == null) {
				return;
			}
			switch (msg.what){
				case SET_COUNT:
					// This relies on SHOW_MENU having already set backlogCategoryAdapter.
					backlogFragment.backlogCategoryAdapter.notifyDataSetChanged();
					break;
				case HIDE_LOADING_DIALOG:
					backlogFragment.hideLoadingDialog();
					break;
				case SHOW_MENU:
					//代办列表
					backlogFragment.backlogCategoryAdapter=new BacklogCategoryAdapter(backlogFragment.backlogCategoryBeanList);
					backlogFragment.gv_todo_task.setAdapter(backlogFragment.backlogCategoryAdapter);
					//快捷模块
					LinearLayoutManager layoutManager = new LinearLayoutManager(backlogFragment.activity);
					layoutManager.setOrientation(RecyclerView.HORIZONTAL);
					backlogFragment.recycler_view.setLayoutManager(layoutManager);
					backlogFragment.recycler_view.setAdapter(backlogFragment.fastAdapter);
					break;
			}
		}
	}

	/**
	 * Receives the CAMERA request result started in scanQRCode; requestCode is not checked.
	 */
	private final PermissionListener permissionListener=new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantPermissions) {
			// Same launch as the direct path in scanQRCode, so the scan result arrives at the
			// activity the same way.
			activity.startActivityForResult(new Intent(activity, CaptureActivity.class), 0xF0F0);
		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			showToast("没有权限");
		}
	};
}
