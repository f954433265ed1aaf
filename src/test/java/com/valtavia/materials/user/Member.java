package com.valtavia.materials.user;

import static com.valtavia.materials.AppHost.post;
import android.app.Activity;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.valtavia.materials.AppHost;
import com.valtavia.materials.R;
import com.valtavia.materials.ui.fragment.tab.TabMemberFragment;
import org.json.JSONObject;

/** Shared steps of the user-area tests: the member tab, server logins. */
final class Member {
    private Member() {
    }

    /** Opens the member tab of the home tabs and waits for the user info to show; returns the tab's view. */
    static View tab(Activity home) {
        home.findViewById(R.id.tab_mine).performClick();
        TabMemberFragment[] tab = new TabMemberFragment[1];
        AppHost.runUntil(() -> {
            for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments())
                if (f instanceof TabMemberFragment) tab[0] = (TabMemberFragment) f;
            return tab[0] != null && tab[0].getMUserInfo() != null;
        });
        return tab[0].getView();
    }

    /** Taps a row of the member tab and starts the screen it asks for. */
    static Activity open(View tab, int id) {
        tab.findViewById(id).performClick();
        return AppHost.next();
    }

    /** Logs in through the server directly with an SMS code (no app); the server's answer. */
    static JSONObject smsLogin(String mobile) throws Exception {
        post("/Account/yzm", "{\"mobile\":\"" + mobile + "\",\"type\":1}");
        return post("/Account/yzm_login", "{\"mobile\":\"" + mobile + "\",\"yzm\":\"" + AppHost.SERVER.smsCode(mobile) + "\"}");
    }
}
