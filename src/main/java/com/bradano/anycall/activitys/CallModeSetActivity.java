/*
 * Lets the user pick one of three call modes and persists the choice under "callMode" in the
 * private "userinfo" preferences. onCreate reads the stored value to show the matching indicator.
 * Each row's click handler switches the indicators and writes the new value, so exactly one of the
 * three ImageButtons is visible after any of these paths.
 */
package com.bradano.anycall.activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.valvilor.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class CallModeSetActivity extends BaseFinalActivity {

    @ViewInject(id = R.id.ib_monthly_mode)
    ImageButton ib_monthly_mode;
    @ViewInject(id = R.id.ib_free_mode)
    ImageButton ib_free_mode;
    @ViewInject(id = R.id.ib_other_mode)
    ImageButton ib_other_mode;
    @ViewInject(click = "monthlyMode", id = R.id.rl_monthly_mode)
    RelativeLayout rl_monthly_mode;
    @ViewInject(click = "freeMode", id = R.id.rl_free_mode)
    RelativeLayout rl_free_mode;
    @ViewInject(click = "otherMode", id = R.id.rl_other_mode)
    RelativeLayout rl_other_mode;

    /**
     * Opened in onCreate before any click can arrive; the single editor is then reused by all
     * three click handlers.
     */
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callmode_set);
        shared = getSharedPreferences("userinfo", MODE_PRIVATE);
        editor = shared.edit();

        // An absent key yields the empty default, which falls through to the else branch, so a
        // fresh install, or any stored string other than freeMode or monthlyMode, shows the
        // other-mode indicator.
        String callmode = shared.getString("callMode", "");
        if ("freeMode".equals(callmode)) {
            ib_monthly_mode.setVisibility(View.GONE);
            ib_free_mode.setVisibility(View.VISIBLE);
            ib_other_mode.setVisibility(View.GONE);
        } else if ("monthlyMode".equals(callmode)) {
            ib_monthly_mode.setVisibility(View.VISIBLE);
            ib_free_mode.setVisibility(View.GONE);
            ib_other_mode.setVisibility(View.GONE);
        } else {
            ib_monthly_mode.setVisibility(View.GONE);
            ib_free_mode.setVisibility(View.GONE);
            ib_other_mode.setVisibility(View.VISIBLE);
        }
    }


    public void otherMode(View v) {
        ib_monthly_mode.setVisibility(View.GONE);
        ib_free_mode.setVisibility(View.GONE);
        ib_other_mode.setVisibility(View.VISIBLE);
        // commit writes synchronously before returning, and the stored string must match the
        // literals compared in onCreate exactly or the next visit shows the other-mode indicator.
        editor.putString("callMode", "otherMode").commit();
    }


    public void freeMode(View v) {
        ib_monthly_mode.setVisibility(View.GONE);
        ib_free_mode.setVisibility(View.VISIBLE);
        ib_other_mode.setVisibility(View.GONE);
        editor.putString("callMode", "freeMode").commit();
    }

    public void monthlyMode(View v) {
        ib_monthly_mode.setVisibility(View.VISIBLE);
        ib_free_mode.setVisibility(View.GONE);
        ib_other_mode.setVisibility(View.GONE);
        editor.putString("callMode", "monthlyMode").commit();
    }

    public void cancle(View v) {
        finish();
    }
}
