/*
 * Activity shown as the anti-addiction dialog. It displays the tip text passed in EXTRA_TIP and
 * offers two ways out: one ends the app's tasks, the other signs the user out and starts a new
 * sign-in. The back key is disabled, so one of those must be chosen. It shares the static
 * MainDialogFragment.sIsAntiAddictionDialogShown flag with the code that launches it, and clears
 * that flag on the task-finishing exit.
 */
package com.elnezo.antiaddiction;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elnezo.R;
import com.elnezo.account.MainDialogFragment;
import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.util.Utils;
import com.drareria.user.UserClient;

import java.util.List;

/**
 * 防沉迷提示窗
 */

public class AntiAddictionTipDialog extends FragmentActivity {

    /**
     * Intent extra key for the tip text; a missing extra shows an empty string.
     */
    public static final String EXTRA_TIP = "extra_tip";
    private PreferebceManager preferebceManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the application context and read later by changeAccount for the stored game
        // ID.
        preferebceManager = new PreferebceManager(getApplicationContext());
        // The layout and the first two views are looked up by name at run time through Utils
        // rather than through R.
        setContentView(Utils.getLayout(getApplicationContext(), "dialog_anti_addiction"));
        initView();
    }

    private void initView() {
        TextView tv_anti_addiction_tip = findViewById(Utils.getId(getApplicationContext(), "tv_anti_addiction_tip"));
        TextView tv_exit_game = findViewById(Utils.getId(getApplicationContext(), "tv_exit_game"));

        String antiAddictionTip = null;
        if (getIntent() != null) {
            antiAddictionTip = getIntent().getStringExtra(EXTRA_TIP);
        }

        tv_anti_addiction_tip.setText(antiAddictionTip == null ? "" : antiAddictionTip);

        tv_exit_game.setOnClickListener(view -> {
            try {
                // From Lollipop on, every app task of this app is finished and removed; older
                // versions kill the process outright instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Context applicationContext = getApplicationContext();

                    ActivityManager am = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);

                    // A null service or task list returns early, which also skips the flag reset
                    // below.
                    if (am == null) {
                        return;
                    }

                    List<ActivityManager.AppTask> list = am.getAppTasks();

                    if (list == null) {
                        return;
                    }

                    for (ActivityManager.AppTask at : list) {
                        if (at == null) {
                            continue;
                        }

                        at.finishAndRemoveTask();
                    }
                } else {
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }

                // 重置对话框虽否显示的标志
                MainDialogFragment.sIsAntiAddictionDialogShown = false;
            } catch (Throwable ignored) {
            }
        });

        // The switch-account button is looked up through R.id directly, unlike the two views
        // above.
        findViewById(R.id.tv_switch_account_belongto2345).setOnClickListener(view -> {
            // 切换账号统计
            StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                    .setActionId("click")
                    .setPageName("Anti addiction")
                    .setMaterial("switchaccount")
                    .build());
            changeAccount();
            finish();
        });
    }

    /**
     * Signs out first, then starts sign-in for the same stored game ID with the shared sign-in
     * callback listener; the activity finishes right after this returns.
     */
    private void changeAccount() {
        UserClient userClient = new UserClient();
        String gameId = preferebceManager.getGameId();
        userClient.signOut(getApplicationContext(), null);
        userClient.signIn(this, UserClient.getSigninCallbackListener(), gameId);
    }

    /**
     * Left empty so the back key cannot dismiss the dialog.
     */
    @Override
    public void onBackPressed() {
    }
}
