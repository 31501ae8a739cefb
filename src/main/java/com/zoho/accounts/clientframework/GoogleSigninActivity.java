/*
 * Runs a Google Sign-In flow to obtain an ID token and passes it on for token handling. onCreate
 * builds a GoogleSignInClient that asks for an ID token for the client id carried in the launching
 * intent, and onPostCreate starts that client's sign-in intent under request code 1002.
 * onActivityResult rebuilds a GoogleSignInResult from the returned extras and turns it into a
 * Task. It then either hands a non-null ID token to a NativeTokenTask or reports an IAMErrorCodes
 * value through AuthManager.tokenListener. Every branch of onActivityResult ends with finish(), so
 * the activity serves a single sign-in attempt.
 */
package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import auth.oauth.AuthManager;
import auth.oauth.IAMErrorUtil;
import auth.oauth.NativeTokenTask;

public class GoogleSigninActivity  extends Activity {
    /**
     * Set in onCreate and read in onPostCreate; the lifecycle runs onCreate first, so the field is
     * non-null when the sign-in intent is built.
     */
    public GoogleSignInClient mSignInClient;


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Fires for every result, before the request code is checked, so listeners see an
        // initiated fetch even when the branch below reports "Request code failed".
        AuthManager.tokenListener.onTokenFetchInitiated();
        // Must match the request code passed to startActivityForResult in onPostCreate; any other
        // code goes to the final else branch.
        if(requestCode==1002){
            GoogleSignInResult signInResult;
            // A null intent, or one without an account, gives a result with no account. A missing
            // status extra falls back to Status.RESULT_INTERNAL_ERROR.
            if (data == null) {
                signInResult = new GoogleSignInResult(null, Status.RESULT_INTERNAL_ERROR);
            } else {
                Status status = (Status) data.getParcelableExtra("googleSignInStatus");
                GoogleSignInAccount account = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
                if (account == null) {
                    signInResult = new GoogleSignInResult(null, status == null ? Status.RESULT_INTERNAL_ERROR : status);
                } else {
                    // When an account is present, the status extra is ignored and success is
                    // assumed.
                    signInResult = new GoogleSignInResult(account, Status.RESULT_SUCCESS);
                }
            }
            Status resultStatus = signInResult.getStatus();
            GoogleSignInAccount signedInAccount;
            Task<GoogleSignInAccount> task;
            // Only a successful status together with a non-null account gives a successful task.
            // Anything else gives a failed task, so getResult below throws.
            if (resultStatus.isSuccess() && (signedInAccount = signInResult.getSignInAccount()) != null) {
                task = Tasks.forResult(signedInAccount);
            } else {
                task = Tasks.forException(ApiExceptionUtil.fromStatus(resultStatus));
            }
            try {
                // In the failed-task case, getResult rethrows the ApiException built from the
                // status, so the catch blocks below receive that status code.
                String token = task.getResult(ApiException.class).getIdToken();
                // A successful sign-in can still carry no ID token, and that case is reported as a
                // generic failure.
                if (token != null) {
                    AuthManager authManager = AuthManager.getInstance(this);
                    // The activity finishes right after execute returns and does not wait here for
                    // any outcome of the token task.
                    new NativeTokenTask(authManager, token).execute(new String[0]);
                    finish();
                }else
                {
                    IAMErrorCodes errorCodes = IAMErrorUtil.errorFor("Could not able to get the token");
                    AuthManager.tokenListener.onTokenFetchFailed(errorCodes);
                    finish();
                }

            } catch (ApiException e) {
                // 12501: the user cancelled the sign-in
                if(12501==e.getStatusCode()){
                    IAMErrorCodes codes = IAMErrorCodes.user_cancelled;
                    AuthManager.tokenListener.onTokenFetchFailed(codes);
                    finish();
                }else {
                    // Any status code other than 12501 is mapped through IAMErrorUtil.errorFor,
                    // using a message that embeds the exception text.
                    IAMErrorCodes codes = IAMErrorUtil.errorFor("signInResult:failed code=" + e.getMessage());
                    e.getMessage();
                    AuthManager.tokenListener.onTokenFetchFailed(codes);
                    finish();
                }

            }
            catch(Exception e)
            {
                // Covers any other exception thrown from getResult or from the token steps in the
                // try block.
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
        // The ID token is requested for the client id taken from this extra of the launching
        // intent.
        String clientId = getIntent().getStringExtra("google client id");
        GoogleSignInOptions  currentSDKGoogleSignInOptsServer =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(clientId).build();

        // Kept in the field so that onPostCreate can build the sign-in intent from it.
        mSignInClient = GoogleSignIn.getClient(this, currentSDKGoogleSignInOptsServer);

    }



    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // the client's sign-in mode decides which intent action is used
        Intent intent = mSignInClient.getSignInIntent();
        // The result comes back to onActivityResult under this same code.
        startActivityForResult(intent,  1002);
    }
}
