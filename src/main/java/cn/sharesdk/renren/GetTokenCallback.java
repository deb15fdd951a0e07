/*
 * Turns the Renren client's token answer into the bundle the authorizer's listener expects. The
 * helper is finished first, so every outcome closes it, and cancellation or failure goes to
 * onCancel or onError. On success the token text, which holds JSON, is invalidated in the
 * AccountManager cache and parsed, and its fields are rewritten into the same bundle under fixed
 * keys.
 */
package cn.sharesdk.renren;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import cn.sharesdk.framework.buffer.JsonConverter;

import java.util.HashMap;

final class GetTokenCallback implements AccountManagerCallback {

	final RenrenAuthorizer owner;
	
	final AccountManager accountManager;
	
	final String accountType;

	GetTokenCallback(RenrenAuthorizer owner, AccountManager accountManager, String accountType) {
		this.owner = owner;
		this.accountManager = accountManager;
		this.accountType = accountType;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void run(AccountManagerFuture future) {
		owner.helper.finish();
		Bundle bundle;
		try {
			bundle = (Bundle) future.getResult();
			if (bundle == null) return;
		} catch (OperationCanceledException e) {
			if (owner.listener != null) {
				owner.listener.onCancel();
			}
			return;
		} catch (Throwable t) {
			if (owner.listener != null) {
				owner.listener.onError(t);
			}
			return;
		}
			
		String token = bundle.getString("authtoken");
		if (token == null) {
			// Falls back to the alternate key, named after the option flag that fetchToken sets,
			// when the standard "authtoken" key is absent.
			token = bundle.getString("key_for_fix_4_0_bug_token");
		}
		// Invalidating drops the cached copy, so the next request goes back to the client instead
		// of reusing this token.
		accountManager.invalidateAuthToken(accountType, token);
		
		HashMap<String, Object> res = new JsonConverter().fromJson(token);
        
		// The bundle is cleared so only the rewritten keys reach the listener. Fields absent from
		// the JSON become the text "null" through String.valueOf.
		bundle.clear();
		token = String.valueOf(res.get("access_token"));
		bundle.putString("access_token", token);
		bundle.putString("expires_in", String.valueOf(res.get("expires")));
		// The user id is the text after the last '-' in the access token, e.g. "abc-123" gives
		// "123". With no '-' or a trailing '-', no user_id is put.
		int index = token.lastIndexOf('-');
		if (index >= 0 && index < token.length() - 1) {
			String userId = token.substring(index + 1);
			bundle.putString("user_id", userId);
		}
		bundle.putString("mac_key", String.valueOf(res.get("mac_key")));
		bundle.putString("mac_algorithm", String.valueOf(res.get("mac_algorithm")));
		bundle.putString("scope", String.valueOf(res.get("scope")));
			
		if (owner.listener != null) {
			owner.listener.onComplete(bundle);
		}
	}
	
}
