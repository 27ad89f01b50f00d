/*
 * Sets or checks a locally stored bill password, depending on the intent's integer "type" extra.
 * Both paths need a non-blank password that matches the repeat field. Setting stores the password
 * on the current user through LocalAccessor; login compares it with the stored one. On success the
 * global bill-login flag is set and ElectronicBilling opens. The back key goes home or closes the
 * task's activities, depending on the login status.
 */
package com.solroto.feidan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.LocalAccessor;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.utils.User;

public class BillLogin extends BaseActivity {

	private EditText passwd;
	// 重复密码
	private EditText repasswd;

	private Button login;
	// 1登陆，0设置密码
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.billlogin);

		login = (Button) this.findViewById(R.id.login);
		this.passwd = (EditText) this.findViewById(R.id.passwd);

		this.repasswd = (EditText) this.findViewById(R.id.repasswd);

		// Without extras, type keeps its default of 0, so the screen starts in set-password mode.
		if (this.getIntent().getExtras() != null) {
			type = this.getIntent().getExtras().getInt("type");
		}
		
		if (type == 1) {
			login.setText("登陆");
		} else {
			login.setText("设置密码");
		}
		this.bindEvent();
	}

	private void bindEvent() {
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String psd = passwd.getText().toString();
				String repsd = repasswd.getText().toString();
				if (StringUtils.isBlank(psd)) {
					DialogUtils.showToastMsg(BillLogin.this, "密码不能为空");
				} else {
					// Login mode also needs the repeat field to match before the password is
					// checked.
					if (psd.equals(repsd)) {
						switch (type) {
						case 0:
							setPsd(psd);
							break;
						case 1:
							login(psd);
							break;
						default:
							break;
						}
					} else {
						DialogUtils.showToastMsg(BillLogin.this, "两次密码不一致");
					}
				}
			}
		});
	}

	private void setPsd(String psd) {
		User user = this.getAppGlobalData().getCurrentUser();
		user.setBillPwd(psd);
		LocalAccessor.getInstance(this).updateUser(user);
		this.getAppGlobalData().setBillLogin(true);
		this.startOtherActivity(ElectronicBilling.class, true);
	}

	private void login(String psd) {
		User user = this.getAppGlobalData().getCurrentUser();
		// A wrong password only shows a toast; the bill-login flag stays unchanged.
		if (!psd.equals(user.getBillPwd())) {
			DialogUtils.showToastMsg(this, "输入账单密码错误");
		} else {
			this.getAppGlobalData().setBillLogin(true);
			this.startOtherActivity(ElectronicBilling.class, true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed here: normal or offline login goes home, any other status
			// finishes the task's activities.
			if(this.getAppGlobalData().getStatus()==AppGlobalData.NOMAL_LOGIN
					||this.getAppGlobalData().getStatus()==AppGlobalData.OFFLINE_LOGIN){
				this.forwardToHome();
			}else{
				this.getAppGlobalData().finishTaskActivity();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
