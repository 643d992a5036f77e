/*
 * Shows privilege cards for one level configuration in a two-column grid, and sends one "show"
 * statistic per card the first time the page becomes visible. The flow is newInstance to
 * arguments, then onCreate, then onCreateView, initView, initData and addView. Visibility from
 * BaseFragment triggers onViewFirstVisible and then statisticShow. The card width is measured once
 * from the laid-out grid and cached in static fields shared by all instances, so later instances
 * build their cards at once without waiting for layout.
 */
package com.elnezo.honor.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.gridlayout.widget.GridLayout;

import com.elnezo.R;
import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.honor.bean.PrivilegeLevelConfig;
import com.elnezo.honor.view.PrivilegeCardView;
import com.elnezo.util.Utils;

import java.util.List;

/**
 * 特权
 *
 */
public class PrivilegeLevelFragment extends BaseFragment {
    public static String ARG_PARAM0 = "param0";
    public static String ARG_NOW_LEVEL = "param1";
    public static String ARG_LEVEL_CONFIG = "param2";
    /**
     * Set from getInt whenever arguments exist; stays null for the no-argument factory, and
     * addView treats null as 0.
     */
    private Integer nowLevel;
    private PrivilegeLevelConfig privilegeLevelConfig;
    private GridLayout gridLayout;
    /**
     * Static, so the first measurement is reused by every later instance in the process.
     * calcHeight is half of calcWidth.
     */
    public static int calcWidth = 0;
    public static int calcHeight = 0;

    public PrivilegeLevelFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            nowLevel = args.getInt(ARG_NOW_LEVEL, 0);
            privilegeLevelConfig = (PrivilegeLevelConfig) args.getSerializable(ARG_LEVEL_CONFIG);
        }
    }

    @Override
    protected void onViewFirstVisible(LayoutInflater inflater, View parent, Bundle savedInstanceState) {
        super.onViewFirstVisible(inflater, parent, savedInstanceState);
        if (gridLayout != null) {
            // While no width is cached, initData adds the cards in a posted runnable. Posting the
            // statistic call as well queues it after that runnable, so getChildCount sees the
            // cards.
            if (calcWidth==0){
                gridLayout.post(() -> statisticShow());
            }else {
                this.statisticShow();
            }
        }
    }

    private void statisticShow() {
        // One event per card: column1 is the 1-based card position and column2 is the
        // configuration's level.
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                    .setActionId("show")
                    .setPageName("seasonicon")
                    .setPosition("privilegecard")
                    .setColumn1(String.valueOf(i + 1))
                    .setColumn2(String.valueOf((privilegeLevelConfig.getLevel())))
                    .build());
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_privilege_level_belongto2345;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the layout returned by getLayoutId.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        return view;
    }

    private void initView(View view) {
        gridLayout = (GridLayout) view.findViewById(R.id.gridLayout_belongto2345);
        // Without a configuration or privilege list, the grid stays empty.
        if (privilegeLevelConfig != null && privilegeLevelConfig.getPrivilege() != null) {
            initData(privilegeLevelConfig.getPrivilege());
        }
    }

    public static PrivilegeLevelFragment newInstance(Integer nowLevel, PrivilegeLevelConfig honorPrivilege) {
        PrivilegeLevelFragment fragment = new PrivilegeLevelFragment();
        Bundle args = new Bundle();
        // A null level is stored as 0.
        args.putInt(ARG_NOW_LEVEL, nowLevel == null ? 0 : nowLevel.intValue());
        args.putSerializable(ARG_LEVEL_CONFIG, honorPrivilege);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment with no arguments, so nowLevel and the configuration stay null.
     */
    public static PrivilegeLevelFragment newInstance() {
        return new PrivilegeLevelFragment();
    }


    public void initData(List<PrivilegeLevelConfig.Privilege> list) {
        int dataNum = list.size();
        // Rows are the item count divided by 2, rounded up; for example 5 items give 3 rows.
        int rowNum = calculateRowCount(dataNum, 2);
        int colomnNum = 2;
        int count = list.size();

        gridLayout.setRowCount(rowNum);
        gridLayout.setColumnCount(colomnNum);

        if (calcWidth == 0) {
            // 首次需等布局完成后才能取得宽度
            gridLayout.post(() -> {
                    // Subtracts the 10dp gap and halves the rest for each column. Example: a 700px
                    // grid where 10dp is 30px gives 670, so calcWidth is 335 and calcHeight is
                    // 167.
                    int width = gridLayout.getWidth()-Utils.dip2px(getContext(),10f);
                    calcWidth = width/2;
                    calcHeight = calcWidth / 2;
                    addView(list, colomnNum, rowNum, count, calcWidth, calcHeight);
            });
        } else {
            addView(list, colomnNum, rowNum, count, calcWidth, calcHeight);
        }
    }

    private void addView(List<PrivilegeLevelConfig.Privilege> list, int colomnNum, int rowNum, int count, int width, int height) {
        for (int i = 0; i < rowNum; i++) {
            for (int j = 0; j < colomnNum; j++) {
                PrivilegeCardView privilegeCardView = new PrivilegeCardView(getContext());
                // For two columns this equals i*2+j; for example row 1, column 1 gives index 3.
                int index = i * colomnNum + (j == 0 ? 0 : 1);
                // With an odd count, the second cell of the last row is past the end and the
                // method returns. Example: count 5, i=2, j=1 gives index 5, which is greater than
                // 4.
                if (index > count - 1) return;
                // Passes the card position, its item, the current level and the configuration's
                // level (0 when there is none).
                privilegeCardView.refreshData(index, list.get(index), nowLevel == null ? 0 : nowLevel, privilegeLevelConfig != null ? privilegeLevelConfig.getLevel() : 0);
                GridLayout.Spec rowSpec = GridLayout.spec(i);
                GridLayout.Spec columnSpec = GridLayout.spec(j);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                params.setGravity(Gravity.CENTER);
                params.bottomMargin = Utils.dip2px(getContext(), 10f);
                if (j == 1) {
                    // This margin is the gap that initData subtracted before halving the width.
                    params.leftMargin = Utils.dip2px(getContext(), 10f);
                }
                // Cards get a fixed 70dp height; the width comes from the cached or measured
                // calcWidth.
                params.height = Utils.dip2px(getContext(), 70f);
                params.width = width;
                gridLayout.addView(privilegeCardView, params);
            }
        }
    }

    /**
     * @param columnNum 期望的列数
     */
    public int calculateRowCount(int allDataSize, int columnNum) {
        // Divides as double so the ceiling rounds a partial row up; 0 items give 0 rows.
        double division = (double) allDataSize / columnNum;
        return (int) Math.ceil(division);
    }
}
