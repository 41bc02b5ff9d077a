/*
 * Part of the stand-in for the update SDK and its server (com.qihoo.antivirus.update,
 * com.qihoo360.main.upgrade), which no registry serves: the upgrade module's progress screen, which
 * is not rebuilt. It shows the last "ALL" run's progress that V5UpgradeProvider keeps.
 */
package com.qihoo360.main.upgrade;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class UpgradeProgressDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        V5UpgradeProvider.State state = V5UpgradeProvider.b().get("ALL");
        TextView text = new TextView(this);
        text.setText(state == null ? "0%" : state.progress + "%");
        setContentView(text);
    }
}
