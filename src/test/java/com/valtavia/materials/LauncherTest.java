package com.valtavia.materials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.valtavia.materials.base.ProFragment;
import com.valtavia.materials.ui.act.tab.HomeTabAct;
import com.valtavia.materials.ui.fragment.tab.TabBrandFragment;
import com.valtavia.materials.ui.fragment.tab.TabMemberFragment;
import com.valtavia.materials.ui.fragment.tab.TabShopFragment;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Job 1 and 16: the app starts from its launcher, goes on to the home tabs, and the home tab shows the server's shop. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @After
    public void cancelRequests() {
        AppHost.cancelRequests();
    }

    @Test
    public void homeTabShowsTheServersBannerAndProducts() throws Exception {
        Activity home = AppHost.startToHome();
        assertTrue(home instanceof HomeTabAct);
        // After consent Umeng's SDK starts whole: it logs no error about a missing part (it would toast it too).
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").stream().noneMatch(log -> log.type == Log.ERROR));
        JSONObject shop = AppHost.call("/Product/index").getJSONObject("data");

        assertTrue(AppHost.runUntil(() -> AppHost.count(home, R.id.rvRecommend) > 0));
        assertEquals(shop.getJSONArray("hot_flag").length(), AppHost.count(home, R.id.rvRecommend));
        TextView title = AppHost.row(home, R.id.rvRecommend, 0).findViewById(R.id.text_title);
        assertEquals(shop.getJSONArray("hot_flag").getJSONObject(0).getString("title"), title.getText().toString());

        ViewPager banner = (ViewPager) ((android.view.ViewGroup) home.findViewById(R.id.xbanner)).getChildAt(0);
        assertEquals(shop.getJSONArray("banner").length(), banner.getAdapter().getCount());
    }

    /** Job 4: logging in with phone and SMS code stores the session and opens the home tabs. */
    @Test
    public void smsCodeLoginStoresTheSession() {
        Activity home = AppHost.login("13800000002");
        assertTrue(home instanceof HomeTabAct);
        assertEquals(Boolean.TRUE, com.valtavia.library.utils.SPUtils.get(com.valtavia.materials.config.Configs.isLogin, false));
    }

    /** Builds the home tabs as the system does, with the app pointed at the stand-in server. */
    private static ActivityController<HomeTabAct> homeTabs() {
        AppHost.cancelRequests();
        return Robolectric.buildActivity(HomeTabAct.class).setup();
    }

    /** The home tabs' fragments that are on screen (added and not hidden). */
    private static List<Fragment> shownTabs(HomeTabAct home) {
        List<Fragment> shown = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof ProFragment && f.isAdded() && !f.isHidden()) shown.add(f);
        return shown;
    }

    /** Find 11: the home tabs are re-created (as after rotation) when only the first tab was ever opened; it shows once. */
    @Test
    public void homeTabsSurviveRecreationWithOnlyTheFirstTabOpened() {
        ActivityController<HomeTabAct> home = homeTabs();
        AppHost.settle();
        home.recreate();
        AppHost.runUntil(() -> true);
        List<Fragment> shown = shownTabs(home.get());
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof TabShopFragment);
        home.get().findViewById(R.id.tab_brand).performClick(); // a tab first opened after the re-creation shows
        AppHost.runUntil(() -> true);
        shown = shownTabs(home.get());
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof TabBrandFragment);
    }

    /** Find 47: the tab shown when the home tabs are re-created is the one shown again, and its tab is marked. */
    @Test
    public void homeTabsKeepTheOpenTabAcrossRecreation() {
        ActivityController<HomeTabAct> home = homeTabs();
        home.get().findViewById(R.id.tab_mine).performClick();
        AppHost.settle();
        home.recreate();
        AppHost.runUntil(() -> true);
        List<Fragment> shown = shownTabs(home.get());
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof TabMemberFragment);
        assertEquals(ContextCompat.getColor(home.get(), R.color.theme_color), ((TextView) home.get().findViewById(R.id.text_mine)).getCurrentTextColor());
    }
}
