/*
 * Activity that, as soon as it is created, hands itself to the ZohoDeskAPIImpl singleton to
 * process an IAM redirect.
 */
package com.zoho.desk.asap.api.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

public class IAMRedirectionActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZohoDeskAPIImpl.getInstance().handleIAMRedirection(this);
    }
}
