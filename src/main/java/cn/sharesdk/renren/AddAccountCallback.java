/*
 * Continues the login after the Renren client has finished adding an account. A cancelled or
 * failed result closes the helper and notifies the listener. A result bundle yields the new
 * account, which is passed to RenrenAuthorizer.fetchToken to request a token.
 */
package cn.sharesdk.renren;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.os.Handler;

final class AddAccountCallback implements AccountManagerCallback {
	
	final RenrenAuthorizer owner;
	
	final String accountType;
	
	final AccountManager accountManager;
	
	final Handler handler;
	
	AddAccountCallback(RenrenAuthorizer owner, String accountType, AccountManager accountManager, Handler handler) {
		this.owner = owner;
		this.accountType = accountType;
		this.accountManager = accountManager;
		this.handler = handler;
	}

	@Override
	public final void run(AccountManagerFuture future) {
		Bundle bundle;
		try {
			bundle = (Bundle) future.getResult();
			// A null bundle returns here without closing the helper or calling the listener.
			if (bundle == null) return;
		} catch (OperationCanceledException e) {
			owner.helper.finish();
			if (owner.listener != null) {
				owner.listener.onCancel();
			}
			return;
		} catch (Throwable t) {
			owner.helper.finish();
			if (owner.listener != null) {
				owner.listener.onError(t);
			}
			return;
		}
		// "authAccount" is the account-name key of an AccountManager result. The account type is
		// the one this callback was built with, because the type in the bundle is never read.
		String accountName = bundle.getString("authAccount");
		Account account = new Account(accountName, accountType);
		owner.fetchToken(accountManager, account, accountType, handler); 
	}

}
