package com.elnezo.honor.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnezo.account.floating.image.GlideImageLoader;
import com.elnezo.honor.bean.PrivilegeLevelConfig;
import com.elnezo.util.Utils;

/**
 * One privilege card of the privilege grid: its icon, name and description, lit when the user holds
 * it and dimmed otherwise.
 */
public class PrivilegeCardView extends LinearLayout {

    private ImageView ivIcon;
    private TextView tvName;
    private TextView tvDesc;

    public PrivilegeCardView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(Utils.getLayout(context, "layout_privilege_card"), this, true);
        ivIcon = findViewById(Utils.getId(context, "iv_privilege_icon"));
        tvName = findViewById(Utils.getId(context, "tv_privilege_name"));
        tvDesc = findViewById(Utils.getId(context, "tv_privilege_desc"));
    }

    /**
     * The card is held when the privilege is active and the user has reached this page's level, the
     * rule the page's "当前已获得权限" count follows.
     */
    public void refreshData(int index, PrivilegeLevelConfig.Privilege privilege, int nowLevel, int level) {
        boolean held = privilege.isActive() && nowLevel > 0 && nowLevel >= level;
        tvName.setText(privilege.getName());
        tvDesc.setText(privilege.getDesc());
        if (!TextUtils.isEmpty(privilege.getIcon())) {
            GlideImageLoader.loadImage(getContext(), privilege.getIcon(), ivIcon, 0, 0);
        }
        setBackgroundResource(Utils.getDrawable(getContext(), held ? "honor_privilege_card_held" : "honor_privilege_card_locked"));
        setAlpha(held ? 1f : 0.6f);
    }
}
