/*
 * Links the app's registration data to the Android account manager. addAccount refreshes
 * ConfigurationAPI and then either creates the account directly or returns the launcher intent,
 * and getAuthToken returns the stored password as the token. addAccount, getAuthToken,
 * getAuthTokenLabel and hasFeatures give answers, while editProperties, confirmCredentials and
 * updateCredentials throw UnsupportedOperationException.
 */
package com.eldefen.app.api.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eldefen.app.R;
import com.eldefen.app.api.ConfigurationAPI;

/**
 * Authenticator of the account type R.string.eldefen, bound by the system through
 * EldefenAuthServiceBinder. Adding an account on a registered device adds the registered person's
 * account (name: the e-mail, password: the activation code, as AppController.isAccountRegistered
 * compares it); on a device not registered it opens the app's launcher screen (registration).
 */
public class EldefenAuthenticator extends AbstractAccountAuthenticator {

    private final Context mContext;

    public EldefenAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        ConfigurationAPI conf = ConfigurationAPI.getInstance(mContext);
        conf.Refresh();
        // Both the e-mail and confermata must pass: an empty e-mail, or a confermata of -1, sends
        // the user to the launcher screen instead.
        if (!TextUtils.isEmpty(conf.email) && conf.confermata != -1) {
            Account account = new Account(conf.email, mContext.getString(R.string.eldefen));
            // The name and type bundle is returned whatever addAccountExplicitly reports, for
            // example when an account with that name already exists.
            AccountManager.get(mContext).addAccountExplicitly(account, conf.codice_email, null);
            Bundle bundle = new Bundle();
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            return bundle;
        }
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        // The response is attached under KEY_ACCOUNT_AUTHENTICATOR_RESPONSE so that the launched
        // screen can use it.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, mContext.getString(R.string.eldefen));
        // The token is the account's stored password, the activation code saved in addAccount;
        // authTokenType is not looked at, and the type is always R.string.eldefen.
        bundle.putString(AccountManager.KEY_AUTHTOKEN, AccountManager.get(mContext).getPassword(account));
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return mContext.getString(R.string.app_name);
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Every feature query is answered false, whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
