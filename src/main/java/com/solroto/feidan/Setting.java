/*
 * Settings screen that lets the current user edit their profile, change their password, set a
 * delivery address and switch auto-login on or off. Each edit opens a dialog, copies its inputs
 * into fields when confirmed, and checks them in order; the first failed check shows a toast and
 * reopens the dialog. Once all checks pass, it shows a progress dialog and passes a request to
 * Tools.singleThreadRun. That request fills a new BaseDefaultHandler and then posts a message code
 * to handler. handleMessage closes the progress dialog and, if the response checks out, updates
 * the cached user and shows an alert. Auto-login changes are only saved locally and send no
 * request.
 */
package com.solroto.feidan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.solroto.feidan.tools.LocalAccessor;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.utils.User;
import com.solroto.feidan.xml.BaseDefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Setting extends BaseActivity {

	/**
	 * Message codes that a request runnable posts when it finishes; handleMessage uses them to
	 * choose which response handler to check.
	 */
	private static final int UPDATE_USER_INFO = 1;

	private static final int UPDATE_USER_PWD = 2;

	private static final int UPDATE_REC_ADDRESS = 3;

	private Button back;

	private View userInfoContainer;

	private EditText oldPwd;

	private EditText eamil;

	private Spinner age;

	private RadioButton male;

	private RadioButton famale;

	private EditText newPassword;

	private EditText rePassword;

	/**
	 * Values from the last profile submit; they stay set after a failed check, so the reopened
	 * dialog refills from them.
	 */
	private String oldPwdValue;

	private String eamilValue;

	private String ageValue;

	private View psdContainer;

	private View addressContainer;

	private View autoLoginContainer;

	private CheckBox autoLoginCheckBox;

	/**
	 * Password dialog inputs captured at submit; after the server accepts the change,
	 * newPasswordValue is saved on the user.
	 */
	private String oldPasswordValue;

	private String newPasswordValue;

	private String rePasswordValue;

	private User user;

	private EditText recaddr;

	private EditText postcod;

	private String sexValue;

	private String recaddrValue;

	private String postcodValue;

	private EditText receivePerson;

	private EditText receiveMobile;

	private EditText receiveAddress;

	private String recNewaddrValue;

	private String recname;

	private String recphone;

	/**
	 * Each handler is created inside its runnable just before its request, and handleMessage reads
	 * it after that runnable's message, so the field always holds the latest request's response.
	 */
	private BaseDefaultHandler updateUserPwdHandler;

	private BaseDefaultHandler updateUserInfoHandler;

	private BaseDefaultHandler updateUserRecAddressHandler;

	/**
	 * Created while the activity is constructed, so it handles messages on that thread's looper;
	 * each message first closes the open progress dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 关闭进度条
			closeCurrentProgressDialog();
			switch (msg.what) {
			case UPDATE_USER_INFO:
				// 检查返回数据
				if (updateUserInfoHandler.checkData(Setting.this)) {
					// 更新数据库用户信息
					user.setAge(ageValue);
					user.setEmail(eamilValue);
					user.setSex(sexValue);
					// 更新数据
					LocalAccessor.getInstance(Setting.this).updateUser(user);
					DialogUtils.showAlertMsg(Setting.this, "更新成功");
				}
				break;
			case UPDATE_USER_PWD:
				// 检查返回数据
				if (updateUserPwdHandler.checkData(Setting.this)) {
					// 更新数据库用户信息
					user.setPsd(newPasswordValue);
					// 更新数据
					LocalAccessor.getInstance(Setting.this).updateUser(user);
					DialogUtils.showAlertMsg(Setting.this, "更改密码成功");
				}
				break;
			case UPDATE_REC_ADDRESS:
				// 检查返回数据
				if (updateUserRecAddressHandler.checkData(Setting.this)) {
					DialogUtils.showAlertMsg(Setting.this, "设置收货地址成功");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		userInfoContainer = findViewById(R.id.userInfoContainer);
		psdContainer = findViewById(R.id.psdContainer);
		addressContainer = findViewById(R.id.addressContainer);
		autoLoginContainer = findViewById(R.id.autoLoginContainer);
		back = (Button) findViewById(R.id.back);
		autoLoginCheckBox = (CheckBox) findViewById(R.id.autoLoginCheckBox);
		// The box is set before bindEvent attaches its listener, so restoring the saved state
		// neither saves the user again nor shows an alert.
		user = getAppGlobalData().getCurrentUser();
		if (user.isAutoLogin()) {
			autoLoginCheckBox.setChecked(true);
		}
		bindEvent();
	}

	private void bindEvent() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		userInfoContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showUpdateUserInfoDialog();
			}
		});
		psdContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showUpdateUserPassword();
			}
		});
		addressContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showReceiveAddress();
			}
		});
		autoLoginContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggling the box fires onCheckedChanged, which does the saving, so a tap on the
				// whole row acts like a tap on the box.
				if (autoLoginCheckBox.isChecked()) {
					autoLoginCheckBox.setChecked(false);
				} else {
					autoLoginCheckBox.setChecked(true);
				}
			}
		});

		autoLoginCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean checked) {
						// Each change writes the whole user object through LocalAccessor right
						// away.
						if (checked) {
							user.setAutoLogin(true);
							LocalAccessor.getInstance(Setting.this).updateUser(
									user);
							DialogUtils.showAlertMsg(Setting.this,
									"设置成功，您的登陆方式已修改为:自动登录");
						} else {
							user.setAutoLogin(false);
							LocalAccessor.getInstance(Setting.this).updateUser(
									user);
							DialogUtils.showAlertMsg(Setting.this,
									"设置成功，您取消了自动登录");
						}
					}
				});
	}

	/**
	 * 显示修改个人信息界面
	 */
	private void showUpdateUserInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("修改个人信息");
		// The layout is inflated again on every call, and the widget fields are overwritten, so
		// submitUpdateUserInfo always reads from the newest dialog.
		View view = LayoutInflater.from(this).inflate(
				R.layout.update_user_info, null);
		oldPwd = (EditText) view.findViewById(R.id.oldPwd);
		eamil = (EditText) view.findViewById(R.id.eamil);
		age = (Spinner) view.findViewById(R.id.age);
		male = (RadioButton) view.findViewById(R.id.male);
		famale = (RadioButton) view.findViewById(R.id.famale);
		recaddr = (EditText) view.findViewById(R.id.recaddr);
		postcod = (EditText) view.findViewById(R.id.postcod);
		oldPwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// The password is refilled only from the last entry, never from the stored user.
		if (!StringUtils.isBlank(oldPwdValue)) {
			oldPwd.setText(oldPwdValue);
		}
		if (!StringUtils.isBlank(eamilValue)) {
			eamil.setText(eamilValue);
		} else {
			eamil.setText(user.getEmail());
		}
		// 年龄选项 1-149
		List<String> agelist = new ArrayList<String>();
		// Ages 1 to 149 as strings, so age n sits at index n-1; for example "30" is at index 29.
		for (int i = 1; i < 150; i++) {
			agelist.add(i + "");
		}
		ArrayAdapter<String> ageAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, agelist);
		age.setAdapter(ageAdapter);
		ageAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_item);
		// 年龄：上次填写的，否则用户的
		String ageText = StringUtils.isBlank(ageValue) ? user.getAge() : ageValue;
		if (agelist.contains(ageText)) {
			age.setSelection(agelist.indexOf(ageText));
		}
		if (!StringUtils.isBlank(sexValue)) {
			// Any value other than "女" checks male, including a blank or missing sex.
			if ("女".equals(sexValue)) {
				famale.setChecked(true);
			} else {
				male.setChecked(true);
			}
		} else {
			if ("女".equals(user.getSex())) {
				famale.setChecked(true);
			} else {
				male.setChecked(true);
			}
		}

		if (!StringUtils.isBlank(recaddrValue)) {
			recaddr.setText(recaddrValue);
		}

		if (!StringUtils.isBlank(postcodValue)) {
			postcod.setText(postcodValue);
		}

		builder.setView(view);
		// Clicking a dialog button closes the dialog, so a failed check has to build a new dialog
		// through showUpdateUserInfoDialog.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				submitUpdateUserInfo();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * 提交修改用户信息
	 */

	private void submitUpdateUserInfo() {
		oldPwdValue = oldPwd.getText().toString().trim();
		eamilValue = eamil.getText().toString().trim();
		// Always returns an item, because the adapter holds 149 entries and the first is selected
		// by default.
		ageValue = age.getSelectedItem().toString();
		// Sex is decided only by the male button: checked gives "男", anything else gives "女".
		sexValue = "男";
		recaddrValue = recaddr.getText().toString().trim();
		postcodValue = postcod.getText().toString().trim();
		if (!male.isChecked()) {
			sexValue = "女";
		}

		// Checks run in order and stop at the first failure; the reopened dialog refills from the
		// fields just assigned.
		if (StringUtils.isBlank(oldPwdValue)) {
			DialogUtils.showToastMsg(Setting.this, "请输入您的密码");
			showUpdateUserInfoDialog();
		} else if (StringUtils.isBlank(eamilValue)) {
			DialogUtils.showToastMsg(Setting.this, "邮箱地址不能为空");
			showUpdateUserInfoDialog();
		} else if (StringUtils.isBlank(ageValue)) {
			DialogUtils.showToastMsg(Setting.this, "年龄不能为空");
			showUpdateUserInfoDialog();
		} else if (StringUtils.isBlank(sexValue)) {
			DialogUtils.showToastMsg(Setting.this, "性别不能为空");
			showUpdateUserInfoDialog();
		} else {
			updateProgressDialog(null, "正在保存修改信息...");
			Tools.singleThreadRun(new Runnable() {

				@Override
				public void run() {
					// The head carries session, mobile number and transaction code; the body
					// carries the form values plus the current city number.
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();
					head.put("SESSIONID", getAppGlobalData().getSessionId());
					head.put("MBLNO", user.getMobnum());
					head.put("TXNCD", "202110");
					body.put("CITY", getAppGlobalData().getCityNo());
					body.put("OLDPWD", oldPwdValue);
					body.put("EMAIL", eamilValue);
					body.put("AGE", ageValue);
					body.put("SEX", sexValue);
					body.put("RECADDR", recaddrValue);
					body.put("POSTCOD", postcodValue);
					// Assigned before the message is sent, so handleMessage checks this request's
					// response.
					updateUserInfoHandler = new BaseDefaultHandler();
					Tools.requestToParse(head, body, updateUserInfoHandler);
					// Sent only after requestToParse returns.
					handler.sendEmptyMessage(UPDATE_USER_INFO);
				}
			});
		}
	}

	/**
	 * 显示用户修改密码界面
	 */
	private void showUpdateUserPassword() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("密码修改");
		View view = LayoutInflater.from(this).inflate(
				R.layout.update_password, null);
		// This reuses the oldPwd field that the profile dialog also sets, so opening this dialog
		// points it at the new view; nothing is refilled here.
		oldPwd = (EditText) view.findViewById(R.id.oldPwd);
		newPassword = (EditText) view.findViewById(R.id.newPassward);
		rePassword = (EditText) view.findViewById(R.id.rePwd);
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				submitUpdateUserPassword();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * 提交用户密码修改
	 */
	private void submitUpdateUserPassword() {
		oldPasswordValue = oldPwd.getText().toString().trim();
		newPasswordValue = newPassword.getText().toString().trim();
		rePasswordValue = rePassword.getText().toString().trim();
		if (StringUtils.isBlank(oldPasswordValue)) {
			DialogUtils.showToastMsg(Setting.this, "请输入您的旧密码");
			showUpdateUserPassword();
		} else if (StringUtils.isBlank(newPasswordValue)) {
			DialogUtils.showToastMsg(Setting.this, "新密码不能为空");
			showUpdateUserPassword();
		} else if (StringUtils.isBlank(rePasswordValue)) {
			DialogUtils.showToastMsg(Setting.this, "新密码确认不能为空");
			showUpdateUserPassword();
		} else if (!newPasswordValue.equals(rePasswordValue)) {
			DialogUtils.showToastMsg(Setting.this, "两次密码不一致");
			showUpdateUserPassword();
		} else {
			startWaitingProgressDialog();
			Tools.singleThreadRun(new Runnable() {

				@Override
				public void run() {
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();
					head.put("SESSIONID", getAppGlobalData().getSessionId());
					head.put("MBLNO", user.getMobnum());
					// Same transaction code as the profile request; the body differs by carrying
					// NEWPWD.
					head.put("TXNCD", "202110");
					body.put("OLDPWD", oldPasswordValue);
					body.put("NEWPWD", newPasswordValue);
					updateUserPwdHandler = new BaseDefaultHandler();
					Tools.requestToParse(head, body, updateUserPwdHandler);
					// A successful response leads handleMessage to save newPasswordValue on the
					// user.
					handler.sendEmptyMessage(UPDATE_USER_PWD);
				}

			});
		}
	}

	/**
	 * 显示收货地址信息
	 */
	private void showReceiveAddress() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("设置收货地址");
		View view = LayoutInflater.from(this).inflate(R.layout.update_address,
				null);
		// R.id.n is the recipient name field.
		receivePerson = (EditText) view.findViewById(R.id.n);
		receiveMobile = (EditText) view.findViewById(R.id.phone);
		receiveAddress = (EditText) view.findViewById(R.id.address);
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				submitReceiveAddress();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * 提交收货地址
	 */
	private void submitReceiveAddress() {
		// Unlike the other dialogs these values are not trimmed, so they are sent exactly as
		// typed; isBlank alone decides the empty checks.
		recNewaddrValue = receiveAddress.getText().toString();
		recname = receivePerson.getText().toString();
		recphone = receiveMobile.getText().toString();
		if (StringUtils.isBlank(recname)) {
			DialogUtils.showToastMsg(Setting.this, "收货人姓名不能为空");
			showReceiveAddress();
		} else if (StringUtils.isBlank(recphone)) {
			DialogUtils.showToastMsg(Setting.this, "联系人不能为空");
			showReceiveAddress();
		} else if (StringUtils.isBlank(recNewaddrValue)) {
			DialogUtils.showToastMsg(Setting.this, "送货地址不能为空");
			showReceiveAddress();
		} else {
			startWaitingProgressDialog();
			Tools.singleThreadRun(new Runnable() {

				@Override
				public void run() {
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();
					head.put("SESSIONID", getAppGlobalData().getSessionId());
					head.put("MBLNO", user.getMobnum());
					head.put("TXNCD", "202110");

					// The old password is taken from the stored user rather than typed in; a
					// successful response only shows an alert and changes no local data.
					body.put("OLDPWD", user.getPsd());
					body.put("RECNAME", recname);
					body.put("RECPHONE", recphone);
					body.put("RECADDR", recNewaddrValue);
					updateUserRecAddressHandler = new BaseDefaultHandler();
					Tools.requestToParse(head, body,
							updateUserRecAddressHandler);
					handler.sendEmptyMessage(UPDATE_REC_ADDRESS);
				}

			});
		}
	}

}
