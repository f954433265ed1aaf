package com.valtavia.materials.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;
import com.valtavia.library.utils.SPUtils;
import com.valtavia.materials.AppHost;
import com.valtavia.materials.R;
import com.valtavia.materials.config.Configs;
import com.valtavia.materials.http.resp.UserInfoResp;
import com.valtavia.materials.ui.act.tab.HomeTabAct;
import com.valtavia.materials.ui.act.user.UserLoginAct;
import com.valtavia.materials.ui.act.user.UserAct;
import com.valtavia.materials.ui.act.user.UserSettingAct;
import com.valtavia.materials.ui.fragment.user.LoginBindPhoneFragment;
import com.valtavia.materials.ui.fragment.user.LoginCodeFragment;
import com.valtavia.materials.ui.fragment.user.RegisterSuccessFragment;
import com.valtavia.materials.ui.fragment.user.UserInformationFragment;
import com.valtavia.materials.ui.fragment.user.UserPhoneResetFragment;
import com.valtavia.materials.ui.fragment.user.UserPwdSettingFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5–15: registration, password and third-party login, settings (password, phone, WeChat, log out, log off), profile, member centre. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @After
    public void cancelRequests() {
        AppHost.cancelRequests();
    }

    /** Job 5, invite-code route: the new user is logged in at once and becomes the salesman's customer. */
    @Test
    public void inviteCodeRegistrationLogsInAsTheSalesmansCustomer() throws Exception {
        String mobile = AppHost.freshMobile();
        assertTrue(AppHost.register(mobile) instanceof HomeTabAct);
        assertEquals(mobile, SPUtils.get(Configs.BaseKey.getUSER_PHONE(), ""));
        JSONObject salesman = AppHost.post("/Account/login", "{\"mobile\":\"13800000001\",\"password\":\"123456\"}").getJSONObject("data");
        String customers = AppHost.post("/Member/myCustmer", salesman.toString()).getJSONArray("data").toString();
        assertTrue(customers.contains("用户" + mobile.substring(7)));
    }

    /** Job 5, store route: the licence photo is uploaded, the "提示" page shows, and "join" logs in. */
    @Test
    public void storeRegistrationEndsOnTheNoticePageThenJoins() throws Exception {
        String mobile = AppHost.freshMobile();
        Activity login = AppHost.login(mobile);
        AppHost.type(login, R.id.edit_shop_title, "新店");
        AppHost.type(login, R.id.edit_address, "北京市海淀区1号");
        AppHost.type(login, R.id.edit_name, "赵六");
        login.findViewById(R.id.tv_upload).performClick();
        AppHost.pickPhoto(login);
        login.findViewById(R.id.btn_complete).performClick();
        AppHost.waitFor(() -> login.findViewById(R.id.btn_join) != null);
        login.findViewById(R.id.btn_join).performClick();
        assertTrue(AppHost.next() instanceof HomeTabAct);
        assertEquals(204, Member.smsLogin(mobile).getInt("code"));
    }

    /** Job 6: a wrong password shows the server's message on the page; the right one stores the session and opens the home tabs. */
    @Test
    public void passwordLoginOpensHome() {
        Activity login = AppHost.open(UserLoginAct.class);
        login.findViewById(R.id.text_login_pwd).performClick();
        AppHost.runUntil(() -> login.findViewById(R.id.et_pwd) != null);
        AppHost.type(login, R.id.text_account, "13800000001");
        AppHost.type(login, R.id.et_pwd, "654321");
        login.findViewById(R.id.check_layout).performClick();
        login.findViewById(R.id.btn_login).performClick();
        AppHost.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.type(login, R.id.et_pwd, "123456");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(AppHost.next() instanceof HomeTabAct);
        assertEquals(1, AppHost.uid());
    }

    /** Job 7: a first QQ login asks to bind a phone; after binding, the next QQ login goes straight in. */
    @Test
    public void qqLoginBindsAPhoneThenLogsIn() throws Exception {
        String mobile = AppHost.freshMobile();
        AppHost.register(mobile);
        SPUtils.clear();
        UMShareAPI.setTestUser(SHARE_MEDIA.QQ, Collections.singletonMap("uid", "qq-" + mobile));
        try {
            Activity login = AppHost.open(UserLoginAct.class);
            login.findViewById(R.id.check_layout).performClick();
            login.findViewById(R.id.linear_qq).performClick();
            AppHost.waitFor(() -> login.findViewById(R.id.btn_login) != null && login.findViewById(R.id.linear_qq) == null);
            AppHost.type(login, R.id.text_account, mobile);
            login.findViewById(R.id.tv_get_code).performClick();
            AppHost.runUntil(() -> AppHost.SERVER.smsCode(mobile) != null);
            AppHost.type(login, R.id.et_code, AppHost.SERVER.smsCode(mobile));
            login.findViewById(R.id.btn_login).performClick();
            assertTrue(AppHost.next() instanceof HomeTabAct);
            JSONObject qq = AppHost.post("/Account/three_login", "{\"three_type\":2,\"qq_openid\":\"qq-" + mobile + "\"}");
            assertEquals(mobile, qq.getJSONObject("data").getString("mobile"));
        } finally {
            UMShareAPI.setTestUser(SHARE_MEDIA.QQ, null);
        }
    }

    /** Job 7: without a WeChat app the WeChat icon says so and sends nothing. */
    @Test
    public void weChatLoginWithoutTheAppShowsAToast() {
        Activity login = AppHost.open(UserLoginAct.class);
        login.findViewById(R.id.check_layout).performClick();
        login.findViewById(R.id.linear_wei).performClick();
        assertEquals("请下载微信APP", ShadowToast.getTextOfLatestToast());
        assertFalse((Boolean) SPUtils.get(Configs.isLogin, false));
    }

    private static Activity settings(String mobile) {
        Activity home = AppHost.register(mobile);
        return Member.open(Member.tab(home), R.id.img_setting);
    }

    /** On the verify page: types the SMS code sent to the phone, goes on, and sets 654321 as the new password. */
    private static void verifyAndSetPassword(Activity user, String mobile) {
        user.findViewById(R.id.tv_get_code).performClick();
        AppHost.waitFor(() -> AppHost.SERVER.smsCode(mobile) != null);
        AppHost.type(user, R.id.et_code, AppHost.SERVER.smsCode(mobile));
        user.findViewById(R.id.btn_next).performClick();
        AppHost.waitFor(() -> user.findViewById(R.id.edit_pwd_again) != null);
        AppHost.type(user, R.id.text_pwd, "654321");
        AppHost.type(user, R.id.edit_pwd_again, "654321");
        user.findViewById(R.id.btn_complete).performClick();
    }

    /** Job 8: verify the phone by SMS, set a new password, and the new password logs in. */
    @Test
    public void changePasswordAfterVerifyingThePhone() throws Exception {
        String mobile = AppHost.freshMobile();
        Activity user = Member.open(settings(mobile).getWindow().getDecorView(), R.id.pwd_layout);
        AppHost.runUntil(() -> user.findViewById(R.id.btn_next) != null);
        verifyAndSetPassword(user, mobile);
        AppHost.waitFor(user::isFinishing);
        JSONObject login = AppHost.post("/Account/login", "{\"mobile\":\"" + mobile + "\",\"password\":\"654321\"}");
        assertEquals(200, login.getInt("code"));
    }

    /** Job 9: after verifying the old phone, a new phone with its own code replaces it. */
    @Test
    public void changeBoundPhone() throws Exception {
        String mobile = AppHost.freshMobile(), next = AppHost.freshMobile();
        Activity user = Member.open(settings(mobile).getWindow().getDecorView(), R.id.mobile_layout);
        AppHost.runUntil(() -> user.findViewById(R.id.btn_next) != null);
        user.findViewById(R.id.tv_get_code).performClick();
        AppHost.runUntil(() -> AppHost.SERVER.smsCode(mobile) != null);
        AppHost.type(user, R.id.et_code, AppHost.SERVER.smsCode(mobile));
        user.findViewById(R.id.btn_next).performClick();
        AppHost.waitFor(() -> user.findViewById(R.id.btn_next) == null && user.findViewById(R.id.btn_complete) != null);
        AppHost.type(user, R.id.text_account, next);
        user.findViewById(R.id.tv_get_code).performClick();
        AppHost.runUntil(() -> AppHost.SERVER.smsCode(next) != null);
        AppHost.type(user, R.id.et_code, AppHost.SERVER.smsCode(next));
        user.findViewById(R.id.btn_complete).performClick();
        AppHost.waitFor(user::isFinishing);
        assertEquals(next, AppHost.info().getString("mobile"));
    }

    /** Job 10: unbinding WeChat asks first, then the row shows "未绑定" from the server's fresh user info. */
    @Test
    public void unbindWeChat() throws Exception {
        AppHost.register(AppHost.freshMobile());
        AppHost.call("/Member/jiebang_wechat", "dx_type", "1", "type", "2", "app_wxopenid", "wx-" + AppHost.uid());
        Activity settings = AppHost.open(UserSettingAct.class);
        AppHost.waitFor(() -> "已绑定".equals(AppHost.text(settings, R.id.text_bind_wx)));
        settings.findViewById(R.id.bind_wx_layout).performClick();
        AppHost.tapDialog(R.id.tv_confirm);
        AppHost.waitFor(() -> "未绑定".equals(AppHost.text(settings, R.id.text_bind_wx)));
        assertEquals("", AppHost.info().getString("wx_openid"));
    }

    /** Job 11: "退出" clears the session but keeps the consent, and opens the login screen. */
    @Test
    public void logOutClearsTheSessionAndOpensLogin() {
        Activity settings = settings(AppHost.freshMobile());
        settings.findViewById(R.id.btn_login_out).performClick();
        AppHost.tapDialog(R.id.tv_cancel);
        assertTrue(AppHost.next() instanceof UserLoginAct);
        assertFalse((Boolean) SPUtils.get(Configs.isLogin, false));
        assertTrue((Boolean) SPUtils.get(Configs.isAgreement, false));
    }

    /** Job 12: an account without balance or orders can be deleted; the server no longer knows it. */
    @Test
    public void logOffDeletesTheAccount() throws Exception {
        String mobile = AppHost.freshMobile();
        Activity settings = settings(mobile);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.delete_layout).getVisibility());
        settings.findViewById(R.id.delete_layout).performClick();
        AppHost.tapDialog(R.id.tv_confirm);
        assertTrue(AppHost.next() instanceof UserLoginAct);
        assertFalse((Boolean) SPUtils.get(Configs.isLogin, false));
        assertEquals(202, Member.smsLogin(mobile).getInt("code"));
    }

    /** Job 12: an account with balance and open orders does not offer deletion. */
    @Test
    public void logOffIsHiddenForABusyAccount() {
        Activity home = AppHost.login("13800000001");
        Activity settings = Member.open(Member.tab(home), R.id.img_setting);
        assertEquals(View.GONE, settings.findViewById(R.id.delete_layout).getVisibility());
    }

    /** Job 13: the customer-service row shows the stored hotline and dials it on confirm; clearing the cache reports done. */
    @Test
    public void settingsCallCustomerServiceAndClearCache() {
        Activity settings = settings(AppHost.freshMobile());
        assertEquals("400-000-0000", AppHost.text(settings, R.id.text_kefu_moblie));
        settings.findViewById(R.id.text_kefu_moblie).performClick();
        AppHost.tapDialog(R.id.tv_confirm);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        settings.findViewById(R.id.text_cache).performClick();
        AppHost.waitFor(() -> "清除完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Job 14: the member tab's avatar opens the profile with the saved sex; a new nickname is saved and shown. */
    @Test
    public void editNicknameFromTheProfile() throws Exception {
        Activity profile = Member.open(Member.tab(AppHost.register(AppHost.freshMobile())), R.id.image_user_head);
        AppHost.runUntil(() -> profile.findViewById(R.id.nickname_layout) != null);
        assertEquals(AppHost.info().getString("sex"), AppHost.text(profile, R.id.text_sex));
        profile.findViewById(R.id.nickname_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editView)).setText("新昵称");
        dialog.findViewById(R.id.btn_commit).performClick();
        AppHost.waitFor(() -> "新昵称".equals(AppHost.text(profile, R.id.text_nickname)));
        assertEquals("新昵称", AppHost.info().getString("username"));
    }

    /** Job 15: the member centre shows the salesman's name, company status, order badge and salesman area. */
    @Test
    public void memberCentreShowsTheSalesmansSummary() {
        View tab = Member.tab(AppHost.login("13800000001"));
        assertEquals("张三", ((TextView) tab.findViewById(R.id.text_username)).getText().toString());
        assertEquals("审核通过", ((TextView) tab.findViewById(R.id.text_company_status)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.business_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.img_scan).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.img_recharge_banner).getVisibility());
    }

    /** Job 15: a plain customer gets the scan button instead of the salesman area. */
    @Test
    public void memberCentreOffersScanToACustomer() {
        View tab = Member.tab(AppHost.register(AppHost.freshMobile()));
        assertEquals(View.GONE, tab.findViewById(R.id.business_layout).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.img_scan).getVisibility());
    }

    /** Rule: SMS login without ticking the agreement is refused with a toast and logs nobody in. */
    @Test
    public void loginWithoutAgreementIsRefused() {
        Activity login = AppHost.open(UserLoginAct.class);
        AppHost.type(login, R.id.text_account, "13800000002");
        AppHost.type(login, R.id.et_code, "123456");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("我已阅读并且同意服务使用协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertFalse((Boolean) SPUtils.get(Configs.isLogin, false));
    }

    /** Rule: a logged-out user tapping a member row is sent to the login screen. */
    @Test
    public void memberRowsNeedLogin() {
        Activity home = AppHost.startToHome();
        home.findViewById(R.id.tab_mine).performClick();
        AppHost.runUntil(() -> home.findViewById(R.id.coupon_layout) != null);
        home.findViewById(R.id.coupon_layout).performClick();
        assertTrue(AppHost.next() instanceof UserLoginAct);
    }

    /** Rule: a token the server no longer accepts (205) wipes the session and opens the login screen. */
    @Test
    public void staleTokenWipesTheSessionAndOpensLogin() throws Exception {
        String mobile = AppHost.freshMobile();
        Activity home = AppHost.register(mobile);
        Member.smsLogin(mobile); // logging in elsewhere replaces the token the app holds
        home.findViewById(R.id.tab_mine).performClick();
        AppHost.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse((Boolean) SPUtils.get(Configs.isLogin, false));
        assertTrue(AppHost.next() instanceof UserLoginAct);
    }

    private static final String DISABLED = "13800000002";

    /** Sends a code to the disabled account, logs in with it (203 "账号已被禁用"), and checks the countdown still ends in "重新发送". */
    private static void refusedLoginLeavesTheCountdownRunning(Activity login) {
        String before = AppHost.SERVER.smsCode(DISABLED);
        AppHost.type(login, R.id.text_account, DISABLED);
        login.findViewById(R.id.tv_get_code).performClick();
        AppHost.waitFor(() -> AppHost.SERVER.smsCode(DISABLED) != null && !AppHost.SERVER.smsCode(DISABLED).equals(before));
        AppHost.waitFor(() -> AppHost.text(login, R.id.tv_get_code).endsWith("S")); // the countdown runs
        AppHost.type(login, R.id.et_code, AppHost.SERVER.smsCode(DISABLED));
        login.findViewById(R.id.btn_login).performClick();
        AppHost.waitFor(() -> "账号已被禁用".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", AppHost.text(login, R.id.tv_get_code));
        assertTrue(login.findViewById(R.id.tv_get_code).isClickable());
    }

    /** Find 24: a 203 reply on the SMS login page leaves the resend countdown running to its end. */
    @Test
    public void codeLoginCountdownRunsOnAfterA203() throws Exception {
        AppHost.set("users", "mobile", DISABLED, "status", 2);
        try {
            Activity login = AppHost.open(UserLoginAct.class);
            login.findViewById(R.id.check_layout).performClick();
            refusedLoginLeavesTheCountdownRunning(login);
        } finally {
            AppHost.set("users", "mobile", DISABLED, "status", 0);
        }
    }

    /** Find 23: a 203 reply on the bind-phone page leaves the resend countdown running to its end. */
    @Test
    public void bindPhoneCountdownRunsOnAfterA203() throws Exception {
        AppHost.set("users", "mobile", DISABLED, "status", 2);
        try {
            Activity login = AppHost.open(UserLoginAct.class);
            ((UserLoginAct) login).onReplaceContainerFragement(new LoginBindPhoneFragment(2, "qq-203", "q"));
            AppHost.waitFor(() -> login.findViewById(R.id.check_layout) == null);
            refusedLoginLeavesTheCountdownRunning(login);
        } finally {
            AppHost.set("users", "mobile", DISABLED, "status", 0);
        }
    }

    /** Find 20: with the user info not loaded (its request failed), the company entry does not crash. */
    @Test
    public void companyEntryBeforeTheUserInfoLoads() throws Exception {
        Activity home = AppHost.login("13800000001");
        AppHost.failNext("/Member/index");
        home.findViewById(R.id.tab_mine).performClick();
        AppHost.waitFor(() -> home.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        home.findViewById(R.id.apply_company_layout).performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Find 51: with the user info not loaded (its request failed), the password, mobile and WeChat rows do not crash. */
    @Test
    public void settingRowsBeforeTheUserInfoLoads() throws Exception {
        AppHost.failNext("/Member/index");
        Activity settings = AppHost.open(UserSettingAct.class);
        AppHost.waitFor(() -> settings.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        settings.findViewById(R.id.pwd_layout).performClick();
        settings.findViewById(R.id.mobile_layout).performClick();
        settings.findViewById(R.id.bind_wx_layout).performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static UserInfoResp info(String mobile, int editType) {
        UserInfoResp info = new UserInfoResp();
        info.setMobile(mobile);
        info.setEditType(editType);
        return info;
    }

    /** The settings flow's host (UserAct, showType 10) as the settings screen opens it, for the password (1) or the mobile (2). */
    private static ActivityController<UserAct> verifyHost(String mobile, int editType) {
        AppHost.cancelRequests(); // also points the app at the stand-in server
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAct.class).putExtra("showType", 10).putExtra("userInfo", info(mobile, editType));
        ActivityController<UserAct> host = Robolectric.buildActivity(UserAct.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** Find 27: leaving the host within the 2 s after a successful password change does not crash. */
    @Test
    public void leavingRightAfterAPasswordChange() throws Exception {
        String mobile = AppHost.freshMobile();
        AppHost.register(mobile);
        ActivityController<UserAct> host = verifyHost(mobile, 1);
        Activity user = host.get();
        verifyAndSetPassword(user, mobile);
        AppHost.waitFor(() -> "密码设置成功".equals(ShadowToast.getTextOfLatestToast()));
        host.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(200, AppHost.post("/Account/login", "{\"mobile\":\"" + mobile + "\",\"password\":\"654321\"}").getInt("code"));
    }

    private static ActivityController<UserLoginAct> loginHost() {
        AppHost.cancelRequests(); // also points the app at the stand-in server
        return Robolectric.buildActivity(UserLoginAct.class).setup();
    }

    /** Shows the fragment on the host, re-creates the host as the system does, and gives the fragments of that class it then holds. */
    private static <T extends Fragment> List<T> recreated(ActivityController<? extends FragmentActivity> host, Fragment shown, Class<T> cls) {
        host.get().getSupportFragmentManager().beginTransaction().replace(R.id.content_container, shown).commitNow();
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<T> found = new ArrayList<>();
        for (Fragment f : host.get().getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) found.add(cls.cast(f));
        return found;
    }

    /** Find 54: the SMS login page, in register mode, survives a re-creation of its screen. */
    @Test
    public void loginCodePageSurvivesRecreation() {
        List<LoginCodeFragment> pages = recreated(loginHost(), new LoginCodeFragment(true), LoginCodeFragment.class);
        assertTrue(pages.stream().anyMatch(LoginCodeFragment::isRegister));
    }

    /** Find 61: the bind-phone page survives a re-creation and keeps the third-party login it binds. */
    @Test
    public void bindPhonePageSurvivesRecreation() {
        List<LoginBindPhoneFragment> pages = recreated(loginHost(), new LoginBindPhoneFragment(2, "qq-1", "q"), LoginBindPhoneFragment.class);
        assertEquals("qq-1", pages.get(0).getMOpenId());
        assertEquals(2, pages.get(0).getMType());
    }

    /** Find 25: the profile-completion page survives a re-creation and keeps its phone and earlier registration. */
    @Test
    public void informationPageSurvivesRecreation() {
        List<UserInformationFragment> pages = recreated(loginHost(), new UserInformationFragment("13900000099", 0, "", "", 7), UserInformationFragment.class);
        assertEquals("13900000099", pages.get(0).getMPhone());
        assertEquals(7, pages.get(0).getMRegisterId());
    }

    /** Find 55: the registration notice survives a re-creation and keeps the user that "join" logs in. */
    @Test
    public void registerNoticeSurvivesRecreation() {
        List<RegisterSuccessFragment> pages = recreated(loginHost(), new RegisterSuccessFragment(info("13900000098", 0)), RegisterSuccessFragment.class);
        assertEquals("13900000098", pages.get(0).getMUserInfo().getMobile());
    }

    /** Find 62: the settings flow's verify page survives a re-creation of its screen. */
    @Test
    public void verifyPageSurvivesRecreation() {
        ActivityController<UserAct> host = verifyHost("13800000001", 1);
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("138****0001", AppHost.text(host.get(), R.id.text_account));
    }

    /** Find 73: the new-password page survives a re-creation of its screen. */
    @Test
    public void passwordPageSurvivesRecreation() {
        recreated(verifyHost("13800000001", 1), new UserPwdSettingFragment(info("13800000001", 1)), UserPwdSettingFragment.class);
    }

    /** As find 73, for the new-phone page of the same flow. */
    @Test
    public void phoneResetPageSurvivesRecreation() {
        recreated(verifyHost("13800000001", 2), new UserPhoneResetFragment(info("13800000001", 2)), UserPhoneResetFragment.class);
    }
}
