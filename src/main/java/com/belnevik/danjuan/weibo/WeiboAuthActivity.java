/*
 * Runs a Weibo single-sign-on login as soon as it is created and reports the outcome to the rest
 * of the app as a broadcast. onCreate builds the auth settings and handler and starts
 * authorization. The SDK's result comes back through onActivityResult to that same handler, which
 * then calls one of AuthCallback's three methods. Each callback sends one result broadcast and
 * closes the activity.
 */
package com.belnevik.danjuan.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboAuthActivity extends Activity {
	private AuthInfo authInfo;
	/**
	 * Kept as a field so onActivityResult can hand the returned result to the same handler that
	 * started the login.
	 */
	private SsoHandler ssoHandler;
	private Oauth2AccessToken accessToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"follow_app_official_microblog");

		this.ssoHandler = new SsoHandler(this, this.authInfo);

		this.ssoHandler.authorize(new AuthCallback());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (this.ssoHandler != null) {
			this.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	/**
	 * Result codes used by the callbacks are 0 for success, 1 for error and 2 for cancel. Failure
	 * paths pass empty token and id strings, not null.
	 */
	private void sendAuthResult(int result, String message, String accessToken, String openId) {
		Intent intent = new Intent("WEIBO_ACTION_AUTH_RESULT");
		// Limits delivery to receivers in this app's own package.
		intent.setPackage(getPackageName());
		intent.putExtra("KEY_RESULT", result);
		intent.putExtra("KEY_MESSAGE", message);
		intent.putExtra("KEY_ACCESSTOKEN", accessToken);
		intent.putExtra("KEY_OPENID", openId);
		sendBroadcast(intent);
	}

	class AuthCallback implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			WeiboAuthActivity.this.accessToken = Oauth2AccessToken.parseAccessToken(values);
			// If the parsed token has no valid session, an error code is read from the same bundle
			// instead.
			if (WeiboAuthActivity.this.accessToken.isSessionValid()) {
				Log.i("login", "weibo login success");

				WeiboAuthActivity.this.sendAuthResult(0, "", WeiboAuthActivity.this.accessToken.getToken(),
						WeiboAuthActivity.this.accessToken.getUid());
			} else {
				String code = values.getString("code");
				WeiboAuthActivity.this.sendAuthResult(1,
						new StringBuilder().append("weibo login error code:").append(code).toString(), "", "");
				Log.i("login", new StringBuilder().append("weibo login error code:").append(code).toString());
			}
			// Finishing in each callback closes this screen once its single result has been sent.
			WeiboAuthActivity.this.finish();
		}

		@Override
		public void onCancel() {
			Log.i("login", "weibo login cancel");
			WeiboAuthActivity.this.sendAuthResult(2, "", "", "");
			WeiboAuthActivity.this.finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			WeiboAuthActivity.this.sendAuthResult(1,
					new StringBuilder().append("onWeiboException:").append(e.getMessage()).toString(), "", "");
			Log.i("login", "weibo login error exception");
			WeiboAuthActivity.this.finish();
		}
	}
}
