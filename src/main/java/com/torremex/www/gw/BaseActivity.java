package com.torremex.www.gw;

import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.gw.utils.GlobalConstants;
import com.torremex.www.gw.utils.UiConstants;

/**
 * Screens with a Toolbar (found by the subclass) whose navigation icon is materialMenu.
 */
public class BaseActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    protected MaterialMenuDrawable materialMenu;

    /**
     * A white, thin menu icon, mirrored for Arabic.
     */
    protected void initDrawableMenu() {
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
    }

    /**
     * Makes toolbar the action bar, titled titleRes when it is not 0, else title.
     */
    protected void initToolBar(Resources res, int titleRes, String title) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(titleRes != 0 ? res.getString(titleRes) : title);
        toolbar.setNavigationIcon(materialMenu);
    }
}
