/*
 * Collects a member's name, gender, birthday and email for the merchant named in the launching
 * intent, checks them, and sends a registration request on a background thread. The worker stores
 * its parsed reply in xmlHandler and then signals handler, which reads that field on the main
 * thread, so the field must be assigned before the message is sent. If the reply passes checkData,
 * the screen sets Coupon.isNeedFresh, returns RESULT_OK with VIPFLG "0" to the caller, and
 * finishes.
 */
package com.solroto.feidan;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.xml.BaseDefaultHandler;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MemberRegister extends BaseActivity {
    
    private Button back;
    private TextView title;
    private TextView info;
    private TextView content;
    private TextView birthday;
    private EditText name;
    private EditText email;
    private CheckBox check;
    private RadioGroup radioGroup;
    private Button submit;
    /**
     * Holds the last date picked and seeds the picker's starting date; before any pick it is the
     * current date.
     */
    private Calendar calendar = Calendar.getInstance();
    private String mercno;
    private String mercnm;
    /**
     * Stays null until a date is picked, and register refuses to send while it is blank; the
     * format is yyyyMMdd, for example "19900305".
     */
    private String birthdayValue;
    /**
     * Written by the worker thread in register and read by handler only after the worker's message
     * arrives.
     */
    private BaseDefaultHandler xmlHandler;
    
    private Handler handler = new Handler() {
        // Runs on the main thread and closes the progress dialog first in every case; if checkData
        // fails the activity stays open so the user can submit again.
        public void handleMessage(Message msg) {
            closeCurrentProgressDialog();
            if (xmlHandler.checkData(MemberRegister.this)) {
                Toast.makeText(MemberRegister.this, "恭喜，注册成功！", Toast.LENGTH_SHORT).show();
                Coupon.isNeedFresh = true;

                Intent data = new Intent();
                data.putExtra("VIPFLG", "0");
                setResult(RESULT_OK, data);
                MemberRegister.this.finish();
            }
        };
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.memberregister);
        
        back = (Button) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        info = (TextView) findViewById(R.id.info);
        content = (TextView) findViewById(R.id.content);
        birthday = (TextView) findViewById(R.id.birthday);
        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        check = (CheckBox) findViewById(R.id.check);
        submit = (Button) findViewById(R.id.submit);
        
        // MERCNO is sent as MERCNO in the request body; MERCNM is only used for the title and
        // greeting.
        mercno = getIntent().getStringExtra("MERCNO");
        mercnm = getIntent().getStringExtra("MERCNM");
        
        title.setText(mercnm);
        info.setText("感谢你注册" + mercnm + "会员！");
        
        bindEvent();
    }
    
    private void bindEvent() {
        birthday.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DatePickerDialog d = new DatePickerDialog(MemberRegister.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so it is shown plus one: picking 5 March 1990
                        // arrives as (1990, 2, 5), displays 1990年3月5日 and stores birthdayValue
                        // "19900305".
                        birthday.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
                        // Writing the pick back into calendar makes the next picker open on the
                        // same date.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        birthdayValue = FeidanUtils.formatDateToString(calendar.getTime(), "yyyyMMdd");
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                d.show();
            }
        });
        
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MemberRegister.this.finish();
            }
        });
        
        content.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MemberRegister.this);
                builder.setTitle("注册协议");
                
                View view = LayoutInflater.from(MemberRegister.this).inflate(R.layout.scrolltext, null);
                TextView textView = (TextView) view.findViewById(R.id.text);
                textView.setText("注册协议正文");
                builder.setView(view);
                builder.setPositiveButton("确定", null);
                builder.show();
            }
        });
        
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                register();
            }
        });
    }
    
    private void register() {
        if (!Tools.checkNetWorkAndAlert(this)) return;
        
        // Gender is taken as the visible label text of the checked radio button and sent as SEX.
        RadioButton radio = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
        final String nameText = name.getText().toString();
        final String emailText = email.getText().toString();
        final String gender = radio.getText().toString();
        
        LogUtils.d(getClass(), "birthday:" + birthdayValue);
        
        // Checks run in a fixed order and only the first missing item is reported; nothing is sent
        // until all four pass.
        if (StringUtils.isBlank(nameText)) {
            DialogUtils.showAlertMsg(this, "姓名不能为空");
        }else if (StringUtils.isBlank(birthdayValue)) {
            DialogUtils.showAlertMsg(this, "生日不能为空");
        }else if (StringUtils.isBlank(emailText)) {
            DialogUtils.showAlertMsg(this, "邮箱不能为空");
        }else if (!check.isChecked()) {
            DialogUtils.showAlertMsg(this, "请阅读并同意注册协议");
        }else {
            // This dialog is closed by handler once the worker has finished.
            startWaitingProgressDialog();
            Tools.singleThreadRun(new Runnable() {
                public void run() {
                    Map<String, String> head = new HashMap<String, String>();
                    Map<String, String> body = new HashMap<String, String>();
                    head.put("TXNCD", "202910");
                    head.put("SESSIONID", getAppGlobalData().getSessionId());
                    head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
                    body.put("MERCNO", mercno);
                    body.put("NAME", nameText);
                    body.put("SEX", gender);
                    body.put("MAIL", emailText);
                    body.put("BIRTHDAY", birthdayValue);
                    // A fresh handler object is created for each request, so handleMessage reads
                    // this request's result and not an earlier one.
                    xmlHandler = new BaseDefaultHandler();
                    Tools.requestToParse(head, body, xmlHandler);
                    // The message code is ignored; any message triggers result handling.
                    handler.sendEmptyMessage(0);
                }
            });
        }
    }

}
