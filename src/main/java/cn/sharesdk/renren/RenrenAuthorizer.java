/*
 * Authorizes through an installed Renren client by way of Android's AccountManager. authorize
 * picks the account type from the client apps that are installed. It then either asks the client
 * to add an account, whose AddAccountCallback later calls fetchToken, or calls fetchToken at once
 * with the first existing account. fetchToken describes the app and device as JSON and passes that
 * as the token type to a second addAccount call, and GetTokenCallback reports the result.
 * fetchToken reads clientId and scope, so set them before authorize.
 */
package cn.sharesdk.renren;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.framework.authorize.SSOProcessor;
import cn.sharesdk.framework.utils.DeviceHelper;
import cn.sharesdk.framework.buffer.JsonConverter;
import cn.sharesdk.framework.buffer.Logger;
import cn.sharesdk.framework.utils.ScreenUtils;

import java.util.HashMap;

/**
 * 人人网的授权管理 
 */
public final class RenrenAuthorizer extends SSOProcessor {
	
	private String clientId;
	private String scope;
	
	public RenrenAuthorizer(AuthorizeActivity helper) {
		super(helper);
	}

	/**
	 * The helper's context must be an Activity, because it is cast for addAccount. The handler
	 * decides which thread runs GetTokenCallback.
	 */
	final void fetchToken(AccountManager am, Account account,
			String accountType, Handler handler) {
		// The keys of this map become the JSON text that is sent as the auth token type.
		HashMap<String, Object> packageInfo = new HashMap<String, Object>();
		packageInfo.put("package_name", helper.getContext().getPackageName());
		packageInfo.put("client_id", clientId);
		packageInfo.put("token_type", "bearer");
		
		// This device description is serialized on its own and stored as a JSON string inside the
		// outer JSON, so it is encoded twice.
		HashMap<String, Object> client = new HashMap<String, Object>();
		client.put("model", android.os.Build.MODEL);
		DeviceHelper deviceHeler = new DeviceHelper(helper.getContext());
		String uniqid = deviceHeler.getDeviceId();
		client.put("uniqid", uniqid);
		client.put("os", "android_" + android.os.Build.VERSION.RELEASE);
		client.put("screen", ScreenUtils.getScreenWidth(helper.getContext()) + "x"
				+ ScreenUtils.getScreenHeight(helper.getContext()));
		client.put("from", 9600201);
		client.put("sdkkey", "01023000");
		// The device id fills both uniqid and mac.
		client.put("mac", uniqid);
		client.put("other", deviceHeler.getDeviceData() + helper.getContext().getPackageName());
		client.put("version", "2.0");
		packageInfo.put("client_info", new JsonConverter().toJson(client));
		// A null or empty scope is left out of the request.
		if (!TextUtils.isEmpty(scope)) {
			packageInfo.put("scope", scope);
		}
		
		String authTokenType = new JsonConverter().toJson(packageInfo);
		Bundle addAccountOptions = new Bundle();
		addAccountOptions.putString("API_VERSION", "2.0");
		// The chosen account travels inside these options, because this addAccount call has no
		// account parameter.
		addAccountOptions.putBoolean("key_for_fix_4_0_bug", true);
		addAccountOptions.putParcelable("key_for_fix_4_0_bug_account", account);
		
		am.addAccount(accountType,
				authTokenType, null, addAccountOptions, (Activity) helper.getContext(),
				new GetTokenCallback(this, am, accountType), handler);
	}
	
	/** 
	 * 查找最合适的 AccountType 
	 * @return 返回 null 表示未安装客户端
	 */
	private String resolveAccountType() {
		String accountType = null;
		boolean hasPhoneClient = false;
		boolean hasHdClient = false;
		
		try {
			PackageInfo packageInfo = helper.getContext().getPackageManager()
					.getPackageInfo("com.renren.mobile.android", 0);
			// A phone client counts only if its version code is above this threshold and its major
			// version name is at least 5. Both checks must pass.
			if (packageInfo.versionCode > 5090200) {
				hasPhoneClient = true;
			}

			// the major version must be at least 5
			String[] versionSections = packageInfo.versionName.split("[.]");
			// Strips a 'v' from the first dotted part, e.g. "v5.9.2" gives "5". A name that still
			// fails to parse lands in the catch below.
			String majorVersionString = versionSections[0].replace("v", "");
			if (Integer.parseInt(majorVersionString) < 5) {
				hasPhoneClient = false;
			}
		} catch (Throwable t) {
			// This is reached when the package is absent or its version name is unreadable, and
			// either way the phone client is not used.
			Logger.logError(t);
			hasPhoneClient = false;
		}
		
		try {
			PackageInfo packageInfo = helper.getContext().getPackageManager()
					.getPackageInfo("com.renren.mobile.apad", 0);
			// The HD client needs only its version code. Any lookup failure leaves hasHdClient
			// false.
			if (packageInfo.versionCode >= 3000000) {
				hasHdClient = true;
			}
		} catch (Throwable t) { Logger.logError(t);  }
		
		if (!hasPhoneClient && !hasHdClient) {
			// not installed yet
			accountType = null;
		} else if (hasPhoneClient && !hasHdClient) {
			// only has phone client
			accountType = "com.renren.renren_account_manager";
		} else if (!hasPhoneClient && hasHdClient) {
			// only has hd client
			accountType = "com.renren.renren_account_manager_for_hd";
		} else {
			// has both clients installed
			accountType = "com.renren.renren_account_manager";
			// With both clients installed, the HD type wins only when the pixel diagonal exceeds
			// five times 160 times density, roughly a five-inch screen. E.g. 1080x1920 at density
			// 3 gives a diagonal of about 2203 px against 2400, so the phone type stays.
			double density = 160;
			density *= helper.getContext().getResources().getDisplayMetrics().density;
			double width = ScreenUtils.getScreenWidth(helper.getContext());
			double height = ScreenUtils.getScreenHeight(helper.getContext());
			double screenSize = Math.sqrt(width * width + height * height);
			if (screenSize > density * 5) {
				accountType = "com.renren.renren_account_manager_for_hd";
			}
		}
		
		return accountType;
	}

	@Override
	public final void authorize() {		
		String accountType = resolveAccountType();
		// Null means no usable client. The helper is closed, and the error goes to the listener if
		// one is set.
		if (accountType == null) {
			helper.finish();
			if (listener != null) {
				Throwable t = new Throwable("You may not have installed Renren client");
				listener.onError(t);
			}
		} else {
			Activity activity = (Activity) helper.getContext();
			AccountManager am = AccountManager.get(activity);
			Account[] accounts = am.getAccountsByType(accountType);
			// The Handler is created on the calling thread, so that thread needs a Looper, and
			// both AccountManager callbacks run on it.
			Handler handler = new Handler();
			// With no account yet, the client is asked to create one and AddAccountCallback
			// continues to fetchToken. Otherwise the first listed account is used.
			if (accounts.length == 0) {
				am.addAccount(accountType, null, null, null, activity,
						new AddAccountCallback(this, accountType, am, handler), handler);
			} else {
				fetchToken(am, accounts[0], accountType, handler);
			}
		}
		
	}

	public final void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public final void setScope(String scope) {
		this.scope = scope;
	}

}
