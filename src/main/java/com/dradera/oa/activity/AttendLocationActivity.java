/*
 * Runs the attendance page as three flows that meet in shared fields and in mHandler. onStart
 * fetches the sign-in record and then the sign-out record on a worker thread, decrypts each reply,
 * stores its fields and sends message 0 or 1. mHandler then fills that section on the UI thread
 * and clears the loading dialog that onCreate schedules. Tapping an address takes the device's
 * last position and passes it through onActivityResult into address and the coordinates. A sign
 * button opens a confirm dialog that sends those values with the saved remark and, once a reply
 * comes, shows the local time, which also blocks later taps.
 */
package com.dradera.oa.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dradera.oa.R;
import com.dradera.oa.util.AES256Utils;
import com.dradera.oa.util.OkHttpClientManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Attendance page with separate sign-in and sign-out sections. Each section shows either the
 * record the server returns or a remark editor with a button that submits a new sign.
 */
public class AttendLocationActivity extends BaseFragmentActivity {

    /**
     * The worker thread in onStart fills these and mHandler reads them. Each message is sent only
     * after its three fields are set.
     */
    String sign_addr_in,sign_addr_out,sign_time_in,sign_time_out,remarks_out,remarks_in;
    /**
     * Keeps the five-character prefix that locate adds; the substring(5) calls remove it for
     * display and for sending. It is null until a location is picked.
     */
    private String address;
    /**
     * Written by onActivityResult and read by the sign thread in showPositiveDialog when it builds
     * the URL.
     */
    private double addressLatitude, addressLongitude;
    private Button btnSignIn,btn_save_in,btnSignOut,btn_save_out;
    private EditText etSignIn,etSignOut;
    private TextView remark_in,remark_out;
    private TextView tvAddressIn,tvAddressOut;
    /**
     * A non-empty time label marks its section as signed: that section's sign listener returns at
     * once while the label has text.
     */
    private TextView time_sign_in,time_sign_out;
    /**
     * Held in a field so mHandler can cancel the delayed dialog with removeCallbacks.
     */
    private Runnable showLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        tvAddressIn = (TextView) findViewById(R.id.location_in);
        TextView txt_title =(TextView) findViewById(R.id.txt_title_sign);
        remark_in = (TextView) findViewById(R.id.remark_in);
        remark_out = (TextView) findViewById(R.id.remark_out);
        txt_title.setText(getIntent().getStringExtra("common_function"));

        tvAddressIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 makes onActivityResult write the sign-in address; the listener on
                // tvAddressOut passes 2 for sign-out.
                locate(1);
            }
        });
        tvAddressOut = (TextView) findViewById(R.id.location_out);
        tvAddressOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate(2);
            }
        });
        etSignIn =(EditText) findViewById(R.id.et_remark_in);
        etSignOut =(EditText) findViewById(R.id.et_remark_out);

        TextView tv_date = (TextView) findViewById(R.id.tv_date);
        // Date and weekday are set only here, so they keep the day the page opened even if it
        // stays open past midnight.
        tv_date.setText(getCurrentDate());
        TextView tv_week = (TextView)findViewById(R.id.tv_week);
        tv_week.setText(getCurrentWeek());

        btnSignIn = (Button) findViewById(R.id.btn_sign_in);
        Button btn_back =(Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSignOut = (Button) findViewById(R.id.btn_sign_out);
        btn_save_in = (Button) findViewById(R.id.btn_save_in);
        btn_save_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //save remark, after click the edittext will be dismissed
                remark_in.setText(etSignIn.getText().toString());
                // The editor stays hidden until mHandler finds this section unsigned on a later
                // fetch.
                etSignIn.setVisibility(View.GONE);
                btn_save_in.setVisibility(View.GONE);
            }
        });
        btn_save_out = (Button) findViewById(R.id.btn_save_out);
        btn_save_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //save remark, after click the edittext will be dismissed
                remark_out.setText(etSignOut.getText().toString());
                etSignOut.setVisibility(View.GONE);
                btn_save_out.setVisibility(View.GONE);
            }
        });


        time_sign_in = (TextView) findViewById(R.id.time_sign_in);
        time_sign_out = (TextView) findViewById(R.id.time_sign_out);
//根据情况 是否签到 btn的可用性
        showLoading = new Runnable() {
            @Override
            public void run() {
                showLoadingDialog(btn_back);
            }
        };
        // The dialog appears only if no record arrives within 500 ms, because mHandler cancels
        // this task on its first message; a later record hides the dialog instead.
        mHandler.postDelayed(showLoading, 500);
    }

    /**
     * Created when the activity is built on the main thread, so handleMessage runs on the UI
     * thread. what 0 refreshes the sign-in section and 1 the sign-out section; any other what only
     * stands for a record that did not come. All then hide the loading dialog.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // An empty address or time counts as not yet signed and shows the remark
                    // editor instead of the stored record; the remark may be empty.
                    if (!"".equals(sign_addr_in) && !"".equals(sign_time_in)) {
                        etSignIn.setVisibility(View.GONE);
                        btn_save_in.setVisibility(View.GONE);
                        // Dropping focus does not stop clicks; a second sign is stopped by the
                        // time-label check inside the click listener.
                        btnSignIn.setFocusable(false);
                        btnSignIn.setFocusableInTouchMode(false);
                        tvAddressIn.setText(sign_addr_in);
                        if(sign_time_in!=null){
                            // Keeps characters 11 to 18, so a value shaped like yyyy-MM-dd
                            // HH:mm:ss shows only HH:mm:ss. A value shorter than 19 characters
                            // throws here.
                            time_sign_in.setText(sign_time_in.trim().substring(11, 19));
                        }
                        remark_in.setText(remarks_in);
                    } else {
                        // This branch runs again on every later fetch while the section is
                        // unsigned, and each run replaces the listener with a new one.
                        etSignIn.setVisibility(View.VISIBLE);
                        btn_save_in.setVisibility(View.VISIBLE);
                        btnSignIn.setFocusable(true);
                        btnSignIn.setFocusableInTouchMode(true);
                        // The listener is attached only in the unsigned branch. A section that is
                        // already signed keeps whatever listener it had before.
                        btnSignIn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // signed on this page already
                                if (time_sign_in.length() > 0) {
                                    return;
                                }
                                // Sends the remark saved into remark_in, not the text still in the
                                // editor, so an edit that was never saved is not submitted.
                                showPositiveDialog("严格按照上午9：00和下午6：00进行考勤签到一次", time_sign_in,"sign_in",remark_in.getText().toString());
                                // showPositiveDialog returns as soon as the dialog is shown, so
                                // focus is dropped even if the user then cancels.
                                btnSignIn.setFocusable(false);
                                btnSignIn.setFocusableInTouchMode(false);
                            }
                        });
                    }
                    break;
                case 1:
                    // Mirrors case 0 for the sign-out fields and views; only the dialog message
                    // and the sign_type differ.
                    if (!"".equals(sign_addr_out) && !"".equals(sign_time_out)) {
                        etSignOut.setVisibility(View.GONE);
                        btn_save_out.setVisibility(View.GONE);
                        btnSignOut.setFocusable(false);
                        btnSignOut.setFocusableInTouchMode(false);
                        tvAddressOut.setText(sign_addr_out);
                        if(sign_time_out!=null){
                            // Same 11 to 19 slice as the sign-in time. It needs at least 19
                            // characters.
                            time_sign_out.setText(sign_time_out.trim().substring(11, 19));
                        }
                        remark_out.setText(remarks_out);
                    } else {
                        etSignOut.setVisibility(View.VISIBLE);
                        btn_save_out.setVisibility(View.VISIBLE);
                        btnSignOut.setFocusable(true);
                        btnSignOut.setFocusableInTouchMode(true);
                        btnSignOut.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (time_sign_out.length() > 0) {
                                    return;
                                }
                                showPositiveDialog("严格按照上午9：00和下午6：00进行考勤", time_sign_out, "sign_out",remark_out.getText().toString());
                                btnSignOut.setFocusable(false);
                                btnSignOut.setFocusableInTouchMode(false);
                            }
                        });
                    }
                    break;
                default:
            }
            removeCallbacks(showLoading);
            hideLoadingDialog();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the page becomes visible, so both records are fetched again after
        // returning from another screen. The two requests run one after the other off the UI
        // thread. A failure in the first does not skip the second, and a failed request sends
        // message 2, which only hides the loading dialog.
        Thread recordsThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // decrypt gives an empty string for a reply it cannot read, and new JSONObject
                    // throws on that, so an unreadable reply ends in message 2.
                    String jsonStr = AES256Utils.decrypt(OkHttpClientManager.httpGet(domain + "mobile/mobile/saveQianDao?username=" + userName + "&androidtype=y" + "&sign_type=sign_in"));
                    JSONObject json = new JSONObject(jsonStr);
                    // json.get throws when a key is absent, so message 0 is sent only for a reply
                    // with all three keys; a JSON null arrives here as the text null.
                    sign_addr_in = json.get("sign_addr").toString();
                    sign_time_in = json.get("sign_time").toString();
                    remarks_in = json.get("remarks").toString();
                    mHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(2);
                }
                try {
                    // Same request with sign_type=sign_out, filling the out fields and sending
                    // message 1.
                    String jsonStr = AES256Utils.decrypt(OkHttpClientManager.httpGet(domain + "mobile/mobile/saveQianDao?username=" + userName + "&androidtype=y" + "&sign_type=sign_out"));
                    JSONObject json = new JSONObject(jsonStr);
                    sign_addr_out = json.get("sign_addr").toString();
                    sign_time_out = json.get("sign_time").toString();
                    remarks_out = json.get("remarks").toString();
                    mHandler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
        recordsThread.start();
    }

    private String getCurrentDate() {
        Date date = new Date();
        // Year, month and day, each followed by 年, 月 or 日, with month and day padded to two
        // digits.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        return format.format(date);
    }

    private String getCurrentWeek() {
        Date date = new Date();
        // EEE gives the short weekday name in the device locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE", Locale.getDefault());
        return format.format(date);
    }

    private String getSignTime() {
        Date date = new Date();
        // Read from the device clock when the sign reply arrives; nothing in the reply body is
        // used for it.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return format.format(date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // locate calls this method directly with its own Intent, so on that path no picker
        // activity is involved.
        super.onActivityResult(requestCode, resultCode, data);
        // Coordinates default to 0 when the extra is absent. Request 1 fills the sign-in address
        // and request 2 the sign-out address. Any other code only stores the extras.
        address = data.getStringExtra("address");
        addressLatitude = data.getDoubleExtra("latitude", 0);
        addressLongitude = data.getDoubleExtra("longitude", 0);

        switch (requestCode) {
            case 1:
                // Drops the first five characters of the returned address. An address shorter than
                // five characters throws.
                tvAddressIn.setText(address.substring(5));
                showToast("经度" + addressLatitude + "纬度" + addressLongitude);
                break;
            case 2:
                tvAddressOut.setText(address.substring(5));
                showToast("经度" + addressLatitude + "纬度" + addressLongitude);
                break;
        }
    }

    /**
     * Takes the device's last known position and hands it to onActivityResult the way a location
     * picker returns it: request 1 fills the sign-in address, 2 the sign-out one.
     */
    private void locate(int requestCode) {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = null;
        try {
            // getProviders(true) lists only enabled providers. The first cached fix wins and no
            // fresh fix is requested, so the position can be old.
            for (String provider : locationManager.getProviders(true)) {
                location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    break;
                }
            }
        } catch (SecurityException e) {
            // Reached only while location is still null, since the loop stops at the first fix, so
            // the failure toast below follows.
            e.printStackTrace();
        }
        if (location == null) {
            showToast("定位失败，请打开定位服务并授予位置权限");
            return;
        }
        // The plain "latitude,longitude" text stays as the place when geocoding throws or finds no
        // address.
        String place = location.getLatitude() + "," + location.getLongitude();
        try {
            // Asks for at most one address and keeps only its first line.
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                place = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent data = new Intent();
        // The prefix is five characters long, which is exactly what the later substring(5) calls
        // remove.
        data.putExtra("address", "当前位置：" + place);
        data.putExtra("latitude", location.getLatitude());
        data.putExtra("longitude", location.getLongitude());
        // The request code alone decides which section receives this address.
        onActivityResult(requestCode, RESULT_OK, data);
    }

    /**
     * Asks the user to confirm a sign. signType is the sign_type sent to the server, timeView
     * receives the local time on confirm, and remark is sent URL-encoded.
     */
    public void showPositiveDialog(String msg, final TextView timeView, final String signType, final String remark) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setIcon(R.drawable.logo);
        builder.setTitle("提示");
        // Android forbids network calls on the main thread, so the request runs on a new thread.
        // The time shows once the server has the sign; a failed request shows a toast instead.
        builder.setPositiveButton("我知道了", (dialog, which) -> {
            // With no picked location an empty address is sent, and latitude and longitude keep
            // their last values, or 0 if nothing was picked.
            final String addr = address == null ? "" : address.substring(5);
            // addr, remark and signType are fixed when the user confirms; the coordinate fields
            // are read only when this thread builds the URL.
            new Thread(() -> {
                try {
                    // user text is encoded so it cannot add or cut query parameters
                    String reply = OkHttpClientManager.httpGet(domain + "/SYSTEMFILES/mobile/saveQianDao.jsp?username=" + userName + "&androidtype=y" + "&sign_add=" + URLEncoder.encode(addr, "UTF-8") + "&sign_type=" + signType + "&remarks=" + URLEncoder.encode(remark, "UTF-8")  + "&addr_x=" + addressLatitude + "&addr_y=" + addressLongitude);
                    // Any non-null reply counts as a completed sign; its content is not checked.
                    if (reply == null) {
                        showToast("签到失败，请重试");
                    } else {
                        // Setting the time on the UI thread also arms the listener's check, so
                        // later taps on that button do nothing.
                        runOnUiThread(() -> timeView.setText(getSignTime()));
                    }
                } catch (Exception e) {
                    // An exception shows no toast and leaves the time label empty, so the sign
                    // button can open the dialog again.
                    e.printStackTrace();
                }
            }).start();
            // Closes the dialog at once; the request finishes in the background.
            dialog.dismiss();
        });
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Base-class callbacks left empty, because this page's dialogs use their own button listeners.
     */
    @Override
    public void onCancelClick() {}
    @Override
    public void onOkClick() {}

}
