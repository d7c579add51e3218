/*
 * Edits the user name. The stored name is shown with the cursor at its end. Save trims the input
 * and rejects an empty name, a name failing the pattern, or one over 20 bytes in GBK. Otherwise it
 * stores the name, finishes the screen and broadcasts "_user_info_changed".
 */
package com.prilavik.s23plus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.constant.Constant;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.BaseActivity;

import java.io.UnsupportedEncodingException;

public class SettingsUserNameActivity extends BaseActivity {
	private EditText ed_userName;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_settings_user_name;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		setToolbarText(R.string.title_name);
		setToolbarIcon();
		setToolbarText(getString(R.string.save), Constant.ToolbarGravity.RIGHT);

		
		ed_userName = (EditText) findViewById(R.id.ed_userName);

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		// 读取SharedPreferences中保存的用户名
		ed_userName.setText(AppSP.getUserName());
		ed_userName.setSelection(AppSP.getUserName().length());
	}

	@Override
	public void onRightWidgetClick() {
		super.onRightWidgetClick();

		String regex = "^(?!_)(?!.*?_$)(?!-)(?!.*?-$)[-a-zA-Z0-9_\\u4e00-\\u9fa5]+$";
		String userName = ed_userName.getText().toString().trim();
		boolean matches = userName.matches(regex);

		if (userName.equals("")) {
			showToast(getString(R.string.hint_username_null));
		} else if (!matches) {
			showToast(getString(R.string.hint_Illegal_username));
		} else {
			try {
				// GBK uses two bytes per such CJK character and one per ASCII character, so 10 CJK
				// characters or 20 ASCII ones fit, while 11 CJK characters do not.
				if(userName.getBytes("GBK").length>20){
					showToast(getString(R.string.hint_username_too_long));
					return;
				}
				
				AppSP.setUserName(userName);

				finish();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			sendBroadcast(new Intent("_user_info_changed"));

		}
	}

}
