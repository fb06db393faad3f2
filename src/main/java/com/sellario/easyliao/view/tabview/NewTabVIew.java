/*
 * Builds a bottom tab bar: a ViewPager of fragments above a GridView of MenuEntity tabs.
 * addFragments attaches the pages, and addTabItems binds the tab list and picks the starting tab.
 * setCurrentItem keeps the pager page, each item's selected flag and currentSelectedTabIndex in
 * step, then redraws the grid. Grid clicks and page selections both route through setCurrentItem.
 * Whenever a selected tab with certain titles is redrawn, a function-click log is posted, at most
 * once per 12 seconds after the last successful post.
 */
package com.sellario.easyliao.view.tabview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.google.gson.JsonObject;
import com.sellario.easyliao.R;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.home.model.MenuEntity;
import com.sellario.easyliao.http.apis.UserApi;
import com.sellario.easyliao.http.net.ApiHelper;
import com.sellario.easyliao.http.net.BaseEntity;
import com.sellario.easyliao.http.net.HttpError;
import com.sellario.easyliao.http.net.NetCallback;
import com.sellario.easyliao.http.net.NetHelper;
import com.sellario.easyliao.more.adapter.BaseAdapterHelper;
import com.sellario.easyliao.more.adapter.QuickAdapter;
import com.sellario.easyliao.more.adapter.ViewPagerAdapter;
import com.sellario.easyliao.utils.DeviceUtil;
import com.sellario.easyliao.utils.GlideUtil;
import com.sellario.easyliao.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewTabVIew extends LinearLayout implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

    public LinearLayout tabMenuContainer;
    public RecyclerView tabView;
    public GridView tabItemGridview;
    private ViewPagerAdapter tabPagerAdapter;
    private CustomViewPager tabViewPager;
    private List tabFragments;
    private List<MenuEntity> tabItems;
    private QuickAdapter tabAdapter;
    private QuickAdapter tabItemAdapter;
    /**
     * Set while binding the "消息" tab from the unread count, then read when binding the selected
     * "more" tab. The "more" badge therefore follows whichever message row was bound last.
     */
    private Boolean isShow = true;
    /**
     * Index of the one item whose selected flag is true; it starts at 0.
     */
    private int currentSelectedTabIndex = 0;
    private long firstTime = 0;
    private long secondTime = 0;
    private long thirdTime = 0;
    private long fourthTime = 0;
    private long fifthTime = 0;
    /**
     * Time of the last successful log post. It starts at 0, so the first check always passes.
     */
    private long lastTime = 0;

    public NewTabVIew(Context context) {
        this(context, null);
    }

    public NewTabVIew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewTabVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        tabFragments = new ArrayList();
        LayoutInflater.from(context).inflate(R.layout.tab_view_layout, this);
        tabMenuContainer = findViewById(R.id.tab_menu_container);
        tabViewPager = findViewById(R.id.tab_viewpager);
        // The list is still empty here, so the limit passed is 0, which ViewPager raises to its
        // minimum of 1.
        tabViewPager.setOffscreenPageLimit(tabFragments.size());
        tabViewPager.setPagingEnabled(false);
        tabItemGridview = findViewById(R.id.menu_gridview);
        tabItemGridview.setOnItemClickListener(this);
        tabViewPager.setOnPageChangeListener(this);
    }

    public void setTabBarBackgroud(int backgroudResId) {
        if (tabMenuContainer != null) {
            tabMenuContainer.setBackgroundResource(backgroudResId);
        }
    }

    /**
     * Replaces the page list and builds a new adapter on every call; the offscreen limit is not
     * changed here.
     */
    public void addFragments(FragmentManager fragmentManager, List tabFragments) {
        this.tabFragments = tabFragments;
        tabPagerAdapter = new ViewPagerAdapter(fragmentManager, this.tabFragments);
        tabViewPager.setAdapter(tabPagerAdapter);
    }

    public void addTabItems(List tabItems, Boolean isCalendar) {
        if (tabItems == null) return;
        // At most five columns: 3 items give 3 columns, while 7 items give 5 columns over two
        // rows.
        tabItemGridview.setNumColumns(Math.min(tabItems.size(), 5));
        this.tabItems = tabItems;
        tabItemAdapter = new QuickAdapter<MenuEntity>(getContext(), R.layout.item_tab_view_layout, this.tabItems) {
            @Override
            protected void convert(BaseAdapterHelper helper, MenuEntity item) {
                helper.setText(R.id.tab_title, item.getExternalName());
                helper.setTextColor(R.id.tab_title, Color.parseColor(item.getSelected() ? "#279AF2" : "#333333"));
                helper.setTextSize(R.id.tab_title, 10);

                if (Objects.equals(item.getId(), "easyliao")) {
                    helper.setImageResource(R.id.tab_icon, item.getSelected() ? R.mipmap.icon_home_first_s : R.mipmap.icon_home_first_d);
                }

                if (Objects.equals(item.getExternalName(), "消息")) {
                    BGABadgeImageView bgaBadgeImageView = helper.getView(R.id.tab_icon);
                    // A positive unread count stored under "unRead" shows a number badge and
                    // clears isShow, so a selected "more" tab will show a dot.
                    if (SpUtil.INSTANCE.getInt("unRead") > 0) {
                        bgaBadgeImageView.showTextBadge(SpUtil.INSTANCE.getInt("unRead") + "");
                        isShow = false;
                    } else {
                        isShow = true;
                        bgaBadgeImageView.hiddenBadge();
                    }
                }
                // convert runs on every bind, including each notifyDataSetChanged, so this branch
                // runs on every redraw of the selected tab.
                if (item.getSelected()) {

                    // All five stamps take the same current time and are each compared with
                    // lastTime.
                    firstTime = System.currentTimeMillis();
                    secondTime = System.currentTimeMillis();
                    thirdTime = System.currentTimeMillis();
                    fourthTime = System.currentTimeMillis();
                    fifthTime = System.currentTimeMillis();

                    // The titles map to codes: CRM→1, 客户→2, 首页→3, 拨号→4, 消息→5. For example, after a
                    // success at 100000 ms, a redraw at 105000 ms gives 5000, which is not above
                    // 12000, so nothing is posted. lastTime only moves on success, so after a
                    // failure the next redraw posts again.
                    if (Objects.equals(item.getExternalName(), "CRM") && firstTime - lastTime > 12000) {
                        upLoadLog("1");
                    }
                    if (Objects.equals(item.getExternalName(), "客户") && secondTime - lastTime > 12000) {
                        upLoadLog("2");
                    }
                    if (Objects.equals(item.getExternalName(), "首页") && thirdTime - lastTime > 12000) {
                        upLoadLog("3");
                    }
                    if (Objects.equals(item.getExternalName(), "拨号") && fourthTime - lastTime > 12000) {
                        upLoadLog("4");
                    }
                    if (Objects.equals(item.getExternalName(), "消息") && fifthTime - lastTime > 12000) {
                        upLoadLog("5");
                    }
                    
                    if (Objects.equals(item.getId(), "more")) {
                        helper.setImageResource(R.id.tab_icon, item.getSelected() ? R.mipmap.icon_more_s : R.mipmap.icon_more_d);
                        BGABadgeImageView bgaBadgeImageView = helper.getView(R.id.tab_icon);
                        if (isShow) {
                            bgaBadgeImageView.hiddenBadge();
                        } else {
                            bgaBadgeImageView.showCirclePointBadge();
                        }
                    } else {
                        // Requires a non-null icon, or requireNonNull throws, and requires the
                        // adapter's context to be an Activity for the cast.
                        GlideUtil.INSTANCE.loadWrapImage((Activity) context, Objects.requireNonNull(item.getIcon()), helper.getView(R.id.tab_icon), 5);
                    }
                } else {
                    if (Objects.equals(item.getId(), "more")) {
                        helper.setImageResource(R.id.tab_icon, item.getSelected() ? R.mipmap.icon_more_s : R.mipmap.icon_more_d);
                        BGABadgeImageView bgaBadgeImageView = helper.getView(R.id.tab_icon);
                        // While unselected, the "more" dot depends on the item's own count string
                        // rather than on isShow.
                        if (Objects.equals(item.getNum(), "0")) {
                            bgaBadgeImageView.hiddenBadge();
                        } else {
                            bgaBadgeImageView.showCirclePointBadge();
                        }
                    } else {
                        GlideUtil.INSTANCE.loadWrapImage((Activity) context, Objects.requireNonNull(item.getUnIcon()), helper.getView(R.id.tab_icon), 5);
                    }
                }
            }
        };
        tabItemGridview.setAdapter(tabItemAdapter);
        // A calendar setup starts on the first tab; otherwise it starts on the last, for example
        // index 4 of 5 items.
        if (isCalendar) {
            setCurrentItem(0);

        } else {
            setCurrentItem(tabItems.size() - 1);
        }
    }

    public void setCurrentItem(int index) {
        // Negative indexes are ignored. An index past the list still moves the pager but leaves
        // the selected flags alone.
        if (index < 0) return;
        if (tabViewPager != null) {
            tabViewPager.setCurrentItem(index, false);
        }

        if (tabItems != null && tabItems.size() > 0 && index < tabItems.size()) {

            // The old index can be out of range if a shorter list has replaced tabItems, so it is
            // cleared only when it is valid.
            if (currentSelectedTabIndex < tabItems.size()) {
                tabItems.get(currentSelectedTabIndex).setSelected(false);
            }
            if (index < tabItems.size()) {
                tabItems.get(index).setSelected(true);
                currentSelectedTabIndex = index;
            }
        }
        if (tabItemAdapter != null) {
            // Redrawing runs convert for every item, which can trigger the log post above.
            tabItemAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Changing the pager page fires onPageSelected, which calls setCurrentItem again. That
        // nested call finds the pager already on the page, so no further event fires.
        tabViewPager.setCurrentItem(position, false);
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the grid highlight matching when the page changes other than through a grid click.
        setCurrentItem(position);
    }

    /**
     * Posts the device id, a fixed phoneSystem of "0" and the function code. Only a response code
     * of exactly 0 updates lastTime and starts the 12-second wait; failures are ignored.
     */
    private void upLoadLog(String functionType) {
        JsonObject data = new JsonObject();
        data.addProperty("deviceId", DeviceUtil.INSTANCE.getAppDeviceId());
        data.addProperty("phoneSystem", "0");
        data.addProperty("functionType", functionType);

        NetHelper.startNet(Objects.requireNonNull(ApiHelper.INSTANCE.getApi(UserApi.class)).functionClick(data), new NetCallback<String>() {
            @Override
            public void onNext(@NotNull BaseEntity<String> baseEntity) {
                if (baseEntity.getCode() != null && baseEntity.getCode() == 0) {
                    lastTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onFailure(@NotNull HttpError httpError) {

            }

            @Override
            public void onSuccess(@Nullable String responseBody) {

            }
        }, new MainActivity().getTAG());
    }

}
