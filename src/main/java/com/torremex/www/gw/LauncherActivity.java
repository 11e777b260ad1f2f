package com.torremex.www.gw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torremex.www.gw.utils.UtilityHelper;

import java.util.Locale;

/**
 * The launcher: stores the device's language ("ar" or "en") when none is stored yet, then opens
 * Master as a counted launch.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UtilityHelper.getPref("UserLanguage", this) == null)
            UtilityHelper.putPref("UserLanguage", "ar".equals(Locale.getDefault().getLanguage()) ? "ar" : "en", this);
        Intent intent = new Intent(this, Master.class);
        intent.putExtra("openAppCount", true);
        startActivity(intent);
        finish();
    }
}
