package com.zoho.accounts.clientframework;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import signin.GoogleSignInHelper;

import com.facebook.react.uimanager.y_2;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import auth.oauth.AuthManager;
import auth.oauth.IAMErrorUtil;
import auth.oauth.NativeTokenTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Runs Google sign-in for the client id passed in the intent and passes the resulting string to
 * NativeTokenTask. Every path through onActivityResult ends in finish(), and failures go to
 * AuthManager.tokenListener.
 */
public class GoogleSigninActivity  extends Activity {
    public GoogleSignInClient mSignInClient;


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // This runs before the request code is checked, so even the unknown-code failure below is
        // preceded by a fetch-initiated call.
        AuthManager.tokenListener.onTokenFetchInitiated();
        // 1002 must stay equal to the request code passed to startActivityForResult in
        // onPostCreate.
        if(requestCode==1002){
            GoogleSignInResult signInResult;
            // A null intent, or one without an account, gives a result with no account. A missing
            // status extra falls back to Status.g.
            if (data == null) {
                signInResult = new GoogleSignInResult(null, Status.g);
            } else {
                Status status = (Status) data.getParcelableExtra("googleSignInStatus");
                GoogleSignInAccount account = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
                if (account == null) {
                    signInResult = new GoogleSignInResult(null, status == null ? Status.g : status);
                } else {
                    signInResult = new GoogleSignInResult(account, Status.e);
                }
            }
            Status resultStatus = signInResult.a;
            GoogleSignInAccount signedInAccount;
            Task<GoogleSignInAccount> task;
            // Only a status passing e() together with a non-null account gives a successful task.
            // Anything else gives a failed task, so getResult below throws.
            if (resultStatus.e() && (signedInAccount = signInResult.b) != null) {
                task = Tasks.forResult(signedInAccount);
            } else {
                task = Tasks.forException(y_2.m(resultStatus));
            }
            try {
                // getResult throws the ApiException itself when the failure is one. Other failure
                // types come out wrapped and reach the generic catch.
                String token = task.getResult(ApiException.class).c;
                // A null value is reported as a failure instead of being handed to
                // NativeTokenTask.
                if (token != null) {
                    AuthManager authManager = AuthManager.getInstance(this);
                    new NativeTokenTask(authManager, token).execute(new String[0]);
                    // finish() follows execute() directly, so the activity does not wait for the
                    // task.
                    finish();
                }else
                {
                    IAMErrorCodes errorCodes = IAMErrorUtil.errorFor("Could not able to get the token");
                    AuthManager.tokenListener.onTokenFetchFailed(errorCodes);
                    finish();
                }

            } catch (ApiException e) {
                // 12501: the user cancelled the sign-in
                if(12501==e.a.a){
                    IAMErrorCodes codes = IAMErrorCodes.user_cancelled;
                    AuthManager.tokenListener.onTokenFetchFailed(codes);
                    finish();
                }else {
                    IAMErrorCodes codes = IAMErrorUtil.errorFor("signInResult:failed code=" + e.getMessage());
                    e.getMessage();
                    AuthManager.tokenListener.onTokenFetchFailed(codes);
                    finish();
                }

            }
            catch(Exception e)
            {
                // This covers failures that are not ApiException, including wrapped ones from
                // getResult.
                IAMErrorCodes codes = IAMErrorUtil.errorFor("signInResult:failed code=" + e.getMessage());
                e.getMessage();
                AuthManager.tokenListener.onTokenFetchFailed(codes);
                finish();
            }
        }else
        {
            IAMErrorCodes codes = IAMErrorUtil.errorFor("Request code failed");
            AuthManager.tokenListener.onTokenFetchFailed(codes);
            finish();
        }

    }



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String clientId = getIntent().getStringExtra("google client id");
        GoogleSignInOptions currentSDKGoogleSignInOptions = GoogleSignInOptions.k;
        new HashSet<Scope>();
        new HashMap<Object, Object>();
        Preconditions.checkNotNull(currentSDKGoogleSignInOptions);
        // A copy, so adding or removing scopes leaves the shared GoogleSignInOptions.k untouched.
        HashSet<Scope> scopes = new HashSet<>(currentSDKGoogleSignInOptions.b);
        boolean serverAuthRequested = currentSDKGoogleSignInOptions.e;
        boolean forceCodeForRefreshToken = currentSDKGoogleSignInOptions.f;
        Account account = currentSDKGoogleSignInOptions.c;
        String hostedDomain = currentSDKGoogleSignInOptions.h;
        HashMap extensions = GoogleSignInOptions.f(currentSDKGoogleSignInOptions.i);
        String logSessionId = currentSDKGoogleSignInOptions.j;

        scopes.add(GoogleSignInOptions.l);

        // Fails when the "google client id" extra is missing or empty.
        Preconditions.checkNotEmpty(clientId);
        String serverClientId = currentSDKGoogleSignInOptions.g;
        // Server client id in the base options must be absent or equal to clientId, or this fails
        // with the given message.
        Preconditions.a("two different server client ids provided", serverClientId == null || serverClientId.equals(clientId));


        // n is dropped only when o is also present.
        if (scopes.contains(GoogleSignInOptions.o)) {
            Scope removableScope = GoogleSignInOptions.n;
            if (scopes.contains(removableScope)) {
                scopes.remove(removableScope);
            }
        }

        // At this point scopes is never empty: either o is in it, or nothing was removed after l
        // was added. So m is always added.
        if (account == null || !scopes.isEmpty()) {
            scopes.add(GoogleSignInOptions.m);
        }

        GoogleSignInOptions  currentSDKGoogleSignInOptsServer=
                new GoogleSignInOptions(
                     3, new ArrayList<Scope>(scopes), account, true, serverAuthRequested, forceCodeForRefreshToken, clientId, hostedDomain, extensions, logSessionId
                );

        mSignInClient = new GoogleSignInClient(this, currentSDKGoogleSignInOptsServer);

    }



    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Intent intent;
        // the client's sign-in mode decides which intent action is used
        switch (mSignInClient.d() - 1) {
            case 3:
                intent =  GoogleSignInHelper.getSignInIntent(
                        mSignInClient.a, mSignInClient.d);
                break;
            case 2:
                GoogleSignInHelper.logger.log("getFallbackSignInIntent()");
                intent =  GoogleSignInHelper.getSignInIntent(
                        mSignInClient.a, mSignInClient.d);
                intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
                break;
            default:
                GoogleSignInHelper.logger.log("getNoImplementationSignInIntent()");
                intent =  GoogleSignInHelper.getSignInIntent(
                        mSignInClient.a, mSignInClient.d);
                intent.setAction("com.google.android.gms.auth.NO_IMPL");
                break;
        }
        startActivityForResult(intent,  1002);
    }
}
