/*
 * Stand-in for the account SDK's login screen (a sign-in service, not rebuilt): it signs nobody in.
 * It says so and closes, so the caller stays signed out.
 */
package com.qihoo360.mobilesafe.accounts.a;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class LoginRegisterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "Sign-in is not available", Toast.LENGTH_SHORT).show();
        finish();
    }
}
