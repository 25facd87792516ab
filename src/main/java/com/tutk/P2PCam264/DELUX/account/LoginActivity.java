/*
 * Entry screen of the account flow. It either opens sign-in straight away or leads the user
 * through the terms page and account creation before sign-in. Each child screen is started for a
 * result under its own request code, and onActivityResult picks the next step from that code and
 * the child's result. Creating an account therefore runs terms, then the creation form, then
 * sign-in. The extras held in bundle travel along this chain and, after a successful sign-in, are
 * handed back to whoever started this activity.
 */
package com.tutk.P2PCam264.DELUX.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.receiver.BaseSherlockActivity;
import com.wwm.nightowlx.R;

public class LoginActivity extends BaseSherlockActivity {
	public static final String TAG = LoginActivity.class.getSimpleName();
	
	public static final int REQUEST_CODE_CREATE = 2;	//请求创建账号
	public static final int REQUEST_CODE_LOGIN = 3;	//请求登入界面
	public static final int REQUEST_CODE_WEB = 4;	//请求EULA界面

	/**
	 * Extras passed on to the sign-in screen: first the launching intent's extras, later replaced
	 * by whatever extras a finished account creation returns.
	 */
	public Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		bundle = this.getIntent().getExtras();
		// A caller that sets "login" to true skips this screen's buttons and opens sign-in at
		// once; the layout below is still built, so coming back here shows it.
		if (bundle != null && bundle.getBoolean("login", false)) {
			toLogin(bundle);
		}

		Button btn_signin = (Button) findViewById(R.id.btn_signin);
		Button btn_create = (Button) findViewById(R.id.btn_create);
		LinearLayout eula_layout = (LinearLayout) findViewById(R.id.layout_login_terms);

		btn_signin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toLogin(bundle);
			}
		});

		// Creating an account starts at the terms page, not the creation form; toCreate runs only
		// after the terms page answers RESULT_OK.
		btn_create.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toWebView();
			}
		});

		eula_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toTermsWebView();
			}
		});
	}

	public void toLogin(Bundle params) {
		Intent intent = new Intent(this, LoginAccountActivity.class);
		// putExtras with a null bundle throws, so the extras are passed on only when this activity
		// was started with some.
		if (params != null)
			intent.putExtras(params);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	public void toCreate() {
		Intent intent = new Intent(this, CreateAccountActivity.class);
		startActivityForResult(intent, REQUEST_CODE_CREATE);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	public void toWebView() {
		Intent intent = new Intent(this, TermUseActivity.class);
		intent.putExtra("name", TermUseActivity.FROM_NEW_ACCOUNT);
		startActivityForResult(intent, REQUEST_CODE_WEB);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	public void toTermsWebView() {
		Intent intent = new Intent(this, TermUseActivity.class);
		intent.putExtra("name", TermUseActivity.FROM_TERMS);
		startActivityForResult(intent, REQUEST_CODE_WEB);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Order matters: the RESULT_CODE_CREATE branch sits above the login and terms checks, so any
		// child returning 2 reopens the terms page.
		if(requestCode == REQUEST_CODE_CREATE && resultCode == Activity.RESULT_OK) {
			// Whatever extras the creation screen returned become the new bundle and go to
			// sign-in.
			bundle = data.getExtras();
			toLogin(bundle);
		} else if(resultCode == LoginAccountActivity.RESULT_CODE_CREATE) {
			toWebView();
		} else if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
			// A successful sign-in ends this screen too, copying the sign-in screen's extras into
			// the result so the caller receives them with RESULT_OK.
			Bundle bundle = data.getExtras();
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (requestCode == REQUEST_CODE_WEB && resultCode == Activity.RESULT_OK) {
			// Both terms launches use REQUEST_CODE_WEB, so RESULT_OK from the terms page opened
			// either way leads to the creation form.
			toCreate();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// RESULT_CODE_QUIT tells the caller the user backed out of the account flow rather than
			// logging in.
			setResult(MainActivity.RESULT_CODE_QUIT);
			this.finish();
			break;
		default:
			break;
		}
		// Back still reaches super after finish(); the result code set above is what the caller
		// receives.
		return super.onKeyDown(keyCode, event);
	}

}
