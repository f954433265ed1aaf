package com.valtavia.materials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.valtavia.materials.ui.act.tab.HomeTabAct;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 1 and 16: the app starts from its launcher, goes on to the home tabs, and the home tab shows the server's shop. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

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
}
