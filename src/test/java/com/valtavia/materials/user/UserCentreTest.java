/*
 * Drives the member tab and the screens behind its rows under Robolectric, against the server
 * AppHost runs in the same process. Each test first shapes server state, either through app
 * endpoints (AppHost.call), by setting fields on a user (AppHost.set), or by adding raw records
 * (Member.add). It then opens a screen by tapping a tab row (Member.open) or starting it directly,
 * waits for asynchronous loads with waitFor or runUntil, and compares what the screen shows with
 * what the server answers. Edge paths are reached by rewriting one answer with Member.editNext or
 * by failing one request with AppHost.failNext. The last tests build activities with a
 * UserInfoResp parsed from fixed JSON and recreate or destroy them.
 */
package com.valtavia.materials.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.Manifest.permission;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.google.gson.Gson;
import com.valtavia.materials.AppHost;
import com.valtavia.materials.R;
import com.valtavia.materials.http.resp.UserInfoResp;
import com.valtavia.materials.ui.act.WebViewAct;
import com.valtavia.materials.ui.act.user.AddressSettingAct;
import com.valtavia.materials.ui.act.user.ApplyCompanyResultAct;
import com.valtavia.materials.ui.act.user.UserAct;
import com.valtavia.materials.ui.act.user.UserMessageAct;
import com.valtavia.materials.ui.act.user.UserMessageCommentAct;
import com.valtavia.materials.ui.act.user.UserProfitAct;
import com.valtavia.materials.ui.act.user.UserScanAct;
import com.valtavia.materials.ui.act.user.WalletWithdrawalAct;
import com.valtavia.materials.ui.act.user.WalletWithdrawalRecordAct;
import com.valtavia.materials.ui.fragment.user.UserInviteCodeFragment;
import com.valtavia.materials.ui.fragment.user.WalletWithdrawalBindFragment;
import com.valtavia.materials.ui.fragment.user.WalletWithdrawalInfoFragment;
import com.valtavia.materials.ui.fragment.user.WalletWithdrawalUnboundFragment;
import java.time.Duration;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 48–72: the member tab's rows and the screens behind them. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    /**
     * Runs after each test and hands AppHost the teardown of whatever requests the test left open,
     * so the next test does not start with work still pending from this one.
     */
    @After
    public void cancelRequests() {
        AppHost.cancelRequests();
    }

    /**
     * The id under which the list screens here hold their rows; AppHost.count and AppHost.row read
     * the list through it.
     */
    private static final int LIST = R.id.recyclerView;

    /** The member tab of a freshly registered user. */
    private static View freshTab(String mobile) {
        // Member.tab taps the tab and waits until its TabMemberFragment has user info, so rows
        // tapped afterwards act for the user just registered.
        return Member.tab(AppHost.register(mobile));
    }

    /**
     * The screens used here put their toolbar inside a fragment, so its right-hand text is looked
     * up in the first fragment's view rather than in the activity.
     */
    private static View fragmentView(Activity a) {
        // Index 0 assumes the fragment wanted is the first one added; a screen holding none would
        // throw here.
        return ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** Job 48: a collected product is listed, one row is removed, then "清空" clears the rest on the server too. */
    @Test
    public void collectionRemoveOneThenClearAll() throws Exception {
        View tab = freshTab(AppHost.freshMobile());
        // Collects two products through the server before the screen opens, so the list must load
        // with exactly two rows.
        AppHost.call("/product/collect", "return_id", "1");
        AppHost.call("/product/collect", "return_id", "2");
        Activity user = Member.open(tab, R.id.collection_layout);
        AppHost.waitFor(() -> AppHost.count(user, LIST) == 2);
        // Removes the first row; the deletion only proceeds once the confirmation dialog is
        // accepted, and the list then has to drop to one row.
        AppHost.row(user, LIST, 0).findViewById(R.id.del_layout).performClick();
        AppHost.tapDialog(R.id.tv_confirm);
        AppHost.waitFor(() -> AppHost.count(user, LIST) == 1);
        // The toolbar's right text clears the whole list and asks for confirmation a second time.
        fragmentView(user).findViewById(R.id.base_toolbar_right_text).performClick();
        AppHost.tapDialog(R.id.tv_confirm);
        AppHost.waitFor(() -> user.findViewById(R.id.collection_empty_layout).getVisibility() == View.VISIBLE);
        // Checks the server as well, so a list emptied only on screen would fail the test.
        assertEquals(0, AppHost.call("/Product/collect_list").getJSONArray("data").length());
    }

    /** Job 49: viewed products are listed as footprints; "清空" removes them on the server. */
    @Test
    public void footprintsListedThenCleared() throws Exception {
        View tab = freshTab(AppHost.freshMobile());
        // Asking for a product's details is what records a footprint on the server, so the list
        // has at least one row once it opens.
        AppHost.call("/product/product_details", "product_id", "3");
        Activity user = Member.open(tab, R.id.record_layout);
        // The footprint count is not fixed beforehand, so any row at all is enough here.
        AppHost.waitFor(() -> AppHost.count(user, LIST) > 0);
        fragmentView(user).findViewById(R.id.base_toolbar_right_text).performClick();
        AppHost.tapDialog(R.id.tv_confirm);
        AppHost.waitFor(() -> user.findViewById(R.id.collection_empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, AppHost.call("/product/foot_list").getJSONArray("data").length());
    }

    /** Jobs 50 and 51: a new user has no coupons; the coupon centre claims one, which then shows under "未使用". */
    @Test
    public void claimACouponInTheCentreThenSeeItAsMine() throws Exception {
        Activity user = Member.open(freshTab(AppHost.freshMobile()), R.id.coupon_layout);
        // A fresh user has no coupons, so the list's empty view must show.
        AppHost.waitFor(() -> user.findViewById(R.id.coupon_mine_empty).getVisibility() == View.VISIBLE);
        fragmentView(user).findViewById(R.id.base_toolbar_right_text).performClick();
        Activity centre = AppHost.next();
        // The server's offer list gives the row count the coupon centre has to reach before a row
        // is tapped.
        JSONArray offered = AppHost.call("/Coupon/coupon_list").getJSONArray("data");
        AppHost.waitFor(() -> AppHost.count(centre, LIST) == offered.length());
        AppHost.row(centre, LIST, 0).findViewById(R.id.text_receive).performClick();
        AppHost.waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray mine = AppHost.call("/Coupon/my_coupon", "type", "1").getJSONArray("data");
        // The user's coupons come back grouped; the first entry of the first group must be the
        // coupon claimed from the centre's first row.
        assertEquals(offered.getJSONObject(0).getInt("id"), mine.getJSONObject(0).getJSONArray("son_list").getJSONObject(0).getInt("id"));
        // Opens the coupon screen a second time directly, so its list is loaded anew with the
        // claimed coupon as its only row.
        Activity again = AppHost.open(UserAct.class, "showType", 5);
        AppHost.waitFor(() -> AppHost.count(again, LIST) == 1);
    }

    /** Jobs 52 and 53: add an address with the zone picker, see it listed, delete it. */
    @Test
    public void addListAndDeleteAnAddress() throws Exception {
        Activity list = Member.open(freshTab(AppHost.freshMobile()), R.id.address_layout);
        // A fresh user has no addresses, so the empty layout shows first.
        AppHost.waitFor(() -> list.findViewById(R.id.address_empty_layout).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.btn_add).performClick();
        Activity edit = AppHost.next();
        AppHost.type(edit, R.id.text_name, "王小二");
        AppHost.type(edit, R.id.text_phone, "13912345678");
        AppHost.type(edit, R.id.text_address, "望京西路1号");
        AppHost.type(edit, R.id.text_floor, "3");
        edit.findViewById(R.id.text_zone).performClick();
        // The picker's data loads asynchronously, so the test waits for its submit text before
        // tapping it.
        AppHost.waitFor(() -> AppHost.findText(AppHost.dialog(), "确定") != null); // the zone picker's submit
        AppHost.findText(AppHost.dialog(), "确定").performClick();
        // Submitting without moving the picker keeps the zone it opens on, which must be written
        // into the zone field exactly as this text.
        assertEquals("北京 北京市 朝阳区", AppHost.text(edit, R.id.text_zone));
        edit.findViewById(R.id.btn_save).performClick();
        // Saving finishes the edit screen only after the server accepts the address.
        AppHost.waitFor(edit::isFinishing);
        // Hands the finished edit screen's result back to the list, which then has to reload and
        // show the new row.
        AppHost.returnResult(list, edit);
        AppHost.waitFor(() -> AppHost.count(list, LIST) == 1);
        // The phone typed into the form must be what the server stored for the first address.
        assertEquals("13912345678", AppHost.call("/Address/lists").getJSONArray("data").getJSONObject(0).getString("mobile"));
        // The list's delete asks for confirmation, and the server list has to end up empty too.
        AppHost.row(list, LIST, 0).findViewById(R.id.del_layout).performClick();
        AppHost.tapDialog(R.id.tv_confirm);
        AppHost.waitFor(() -> list.findViewById(R.id.address_empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, AppHost.call("/Address/lists").getJSONArray("data").length());
    }

    /** Jobs 54 and 56: the wallet shows the server's balance; its record link lists the user's transactions. */
    @Test
    public void walletBalanceAndTransactionHistory() throws Exception {
        // Uses the preset account rather than a fresh one because this test needs an existing
        // balance and transactions.
        View tab = Member.tab(AppHost.login("13800000001"));
        double balance = AppHost.info().getDouble("balance");
        Activity wallet = Member.open(tab, R.id.wallet_layout);
        // The screen shows the balance with two decimals, so a balance of 12.5 must appear as
        // "12.50".
        AppHost.waitFor(() -> String.format("%.2f", balance).equals(AppHost.text(wallet, R.id.text_meihe_balance)));
        wallet.findViewById(R.id.text_withdrawal_record).performClick();
        Activity history = AppHost.next();
        // The server's answer to the same list query gives the row count the history screen has to
        // reach.
        int flows = AppHost.call("/Payup/flowater", "num", "30", "zh_type", "2").getJSONArray("data").length();
        // Without at least one transaction the comparison would pass on an empty screen.
        assertTrue(flows > 0);
        AppHost.waitFor(() -> AppHost.count(history, LIST) == flows);
    }

    /** Jobs 57 and 59: the whole balance is withdrawn to the bound Alipay account and the record screen lists it. */
    @Test
    public void withdrawTheBalanceToAlipay() throws Exception {
        String mobile = AppHost.freshMobile();
        View tab = freshTab(mobile);
        // Gives the new user a balance of 88 on the server, which the wallet must then show as
        // "88.00".
        AppHost.set("users", "mobile", mobile, "balance", 88.0);
        // The account number carries the mobile, so each run binds its own account.
        AppHost.call("/Member/bind_bank", "type", "1", "number", "alipay-" + mobile);
        Activity wallet = Member.open(tab, R.id.wallet_layout);
        AppHost.waitFor(() -> "88.00".equals(AppHost.text(wallet, R.id.text_meihe_balance)));
        wallet.findViewById(R.id.btn_extract).performClick();
        Activity withdraw = AppHost.next();
        // The Alipay row becomes visible only once the bound accounts have loaded.
        AppHost.waitFor(() -> withdraw.findViewById(R.id.zfb_layout).getVisibility() == View.VISIBLE);
        withdraw.findViewById(R.id.img_choose_alipay).performClick();
        // No amount is typed: confirming withdraws the whole balance, and the app moves on to the
        // record screen.
        withdraw.findViewById(R.id.btn_confirm).performClick();
        Activity records = AppHost.next();
        assertTrue(records instanceof WalletWithdrawalRecordAct);
        AppHost.waitFor(() -> AppHost.count(records, LIST) == 1);
        // The summary line shows the 88 as waiting and nothing yet paid out.
        assertEquals("待提现 ￥88.00  已提现 ￥0.00", AppHost.text(records, R.id.text_withdrawal_info));
        // The server's balance must have dropped from 88 to zero.
        assertEquals(0.0, AppHost.info().getDouble("balance"), 0);
    }

    /** Job 57: withdrawing without any account bound is refused with a toast. */
    @Test
    public void withdrawWithoutAnAccountIsRefused() throws Exception {
        String mobile = AppHost.freshMobile();
        View tab = freshTab(mobile);
        // A balance is set so the refusal below comes from the missing account, not from an empty
        // wallet.
        AppHost.set("users", "mobile", mobile, "balance", 10.0);
        Activity wallet = Member.open(tab, R.id.wallet_layout);
        AppHost.waitFor(() -> "10.00".equals(AppHost.text(wallet, R.id.text_meihe_balance)));
        wallet.findViewById(R.id.btn_extract).performClick();
        Activity withdraw = AppHost.next();
        // With no account bound, the withdrawal screen shows its empty binding layout.
        AppHost.waitFor(() -> withdraw.findViewById(R.id.bind_empty_layout).getVisibility() == View.VISIBLE);
        withdraw.findViewById(R.id.btn_confirm).performClick();
        // Read at once without waiting, so the refusal must be shown before any request is
        // answered.
        assertEquals("请添加提现账户", ShadowToast.getTextOfLatestToast());
    }

    /** Job 58: "添加" binds an Alipay account, which the accounts screen then shows. */
    @Test
    public void addAWithdrawalAccount() throws Exception {
        Activity wallet = Member.open(freshTab(AppHost.freshMobile()), R.id.wallet_layout);
        wallet.findViewById(R.id.management_layout).performClick();
        Activity accounts = AppHost.next();
        // The fresh user has no accounts, so the empty layout appears before the toolbar's add
        // action is used.
        AppHost.runUntil(() -> accounts.findViewById(R.id.account_empty_layout).getVisibility() == View.VISIBLE);
        accounts.findViewById(R.id.base_toolbar_right_text).performClick();
        Activity bind = AppHost.next();
        AppHost.type(bind, R.id.edit_zfb_account, "pay@example.com");
        // Confirming binds the account; the bind screen finishes and its result goes back to the
        // accounts screen, which reloads.
        bind.findViewById(R.id.text_zfb_confirm).performClick();
        AppHost.waitFor(bind::isFinishing);
        AppHost.returnResult(accounts, bind);
        AppHost.waitFor(() -> "pay@example.com".equals(AppHost.text(accounts, R.id.text_zfb_account)));
        // The server's bank data must hold the typed account under its Alipay entry.
        assertEquals("pay@example.com", AppHost.call("/Member/bank").getJSONObject("data").getJSONObject("ali_pay").getString("number"));
    }

    /** Jobs 61 and 62: the message centre lists the server's messages, a web message opens its page, and the comment header lists replies. */
    @Test
    public void messageCentre() throws Exception {
        View tab = Member.tab(AppHost.login("13800000001"));
        // Fetches the messages first so their count and their urls can be checked against the
        // screen.
        JSONObject msgs = AppHost.call("/culture/system_msg", "type", "1");
        int total = msgs.getJSONArray("data").length();
        Activity centre = Member.open(tab, R.id.msg_layout);
        AppHost.waitFor(() -> AppHost.count(centre, LIST) == total);
        // Ends on the last message whose pt_type is 3; the preset account has to hold one,
        // otherwise the index stays -1 and is passed to AppHost.row as it is.
        int web = -1;
        for (int i = 0; i < msgs.getJSONArray("data").length(); i++) if (msgs.getJSONArray("data").getJSONObject(i).getInt("pt_type") == 3) web = i;
        AppHost.row(centre, LIST, web).findViewById(R.id.itemLayout).performClick();
        Activity page = AppHost.next();
        assertTrue(page instanceof WebViewAct);
        // The web screen receives the message's url in its "content" extra.
        assertEquals(msgs.getJSONArray("data").getJSONObject(web).getString("message_url"), page.getIntent().getStringExtra("content"));
        // The comment header inside the message centre opens the replies list, which is checked
        // against the type 3 messages.
        centre.findViewById(R.id.comment_message_layout).performClick();
        Activity comments = AppHost.next();
        int replies = AppHost.call("/culture/system_msg", "type", "3").getJSONArray("data").length();
        // Without replies the comparison would pass on an empty list.
        assertTrue(replies > 0);
        AppHost.waitFor(() -> AppHost.count(comments, LIST) == replies);
    }

    /** Jobs 63 and 64: apply with a name and licence photo; the result page then shows the pending review. */
    @Test
    public void applyForCompanyMembership() throws Exception {
        View tab = freshTab(AppHost.freshMobile());
        // Granted before the screen opens, so taking a licence photo goes ahead without permission
        // prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.CAMERA,
                permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE);
        Activity apply = Member.open(tab, R.id.apply_company_layout);
        // Waits until the screen has laid out its submit button before typing into the form.
        AppHost.runUntil(() -> apply.findViewById(R.id.btn_submit) != null);
        AppHost.type(apply, R.id.edit_company_title, "新公司");
        apply.findViewById(R.id.img_license).performClick();
        // Chooses the photo source in the dialog, and AppHost.pickPhoto then gives the screen a
        // picked image to upload.
        AppHost.tapDialog(R.id.text_photo);
        AppHost.pickPhoto(apply);
        // The upload ends with its success toast, and the assertion after it makes a timeout fail
        // the test.
        AppHost.runUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.btn_submit).performClick();
        Activity result = AppHost.next();
        assertTrue(result instanceof ApplyCompanyResultAct);
        // The result screen loads the application back from the server, so the typed company name
        // has to reach its title.
        AppHost.waitFor(() -> "新公司".equals(AppHost.text(result, R.id.text_company_title)));
        assertEquals("资料提交成功，正在审核，请耐心等待..", AppHost.text(result, R.id.text_apply_status));
    }

    /** Job 65: the invitation page shows the code and its QR, and copies the code. */
    @Test
    public void invitationCodeAndQr() {
        Activity invite = Member.open(Member.tab(AppHost.login("13800000001")), R.id.qrcode_layout);
        // The preset account's invitation code is shown as soon as the screen opens, while the QR
        // image is drawn later and so is waited for.
        assertEquals("ZS8888", AppHost.text(invite, R.id.text_code));
        AppHost.waitFor(() -> ((ImageView) invite.findViewById(R.id.img_qrcode)).getDrawable() != null);
        invite.findViewById(R.id.btn_copy_code).performClick();
        // The copy button has to put exactly the code on the system clipboard.
        ClipboardManager clip = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ZS8888", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Job 66: scanning a salesman's invitation QR and confirming binds the user to him. */
    @Test
    public void scanBindsToTheSalesman() throws Exception {
        String mobile = AppHost.freshMobile();
        View tab = freshTab(mobile);
        // Clears any inviter the new user has, so binding is allowed.
        AppHost.set("users", "mobile", mobile, "inviter", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.CAMERA);
        UserScanAct scan = (UserScanAct) Member.open(tab, R.id.img_scan);
        // Feeds the scan callback a decoded JSON text with the four expected keys instead of a
        // camera image.
        scan.onScanQRCodeSuccess("{\"uid\":1,\"head_icon\":\"\",\"invit_code\":\"ZS8888\",\"nickname\":\"张三\"}");
        // The scan shows the salesman in a dialog, and binding happens only when it is confirmed.
        AppHost.tapDialog(R.id.text_make_sure);
        AppHost.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // A second bind attempt on the server is refused with a message naming the salesman, which
        // proves the first one was stored.
        assertEquals("您已绑定邀请人：张三", AppHost.call("/member/bang_visit_user", "invit_code", "ZS8888").getString("msg"));
    }

    /** Job 66: a QR that is not an invitation is refused with the "扫码失败" dialog. */
    @Test
    public void scanOfAnotherQrFails() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.CAMERA);
        UserScanAct scan = (UserScanAct) Member.open(freshTab(AppHost.freshMobile()), R.id.img_scan);
        // A plain url is not an invitation, and the failure dialog is read without waiting, so it
        // has to be shown at once.
        scan.onScanQRCodeSuccess("http://example.com/");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("扫码失败", ((TextView) dialog.findViewById(R.id.text_tips_title)).getText().toString());
    }

    /** Job 67: typing a salesman's code shows him, and confirming binds; a user already bound is told so. */
    @Test
    public void bindByTypedInviteCode() throws Exception {
        String mobile = AppHost.freshMobile();
        View tab = freshTab(mobile);
        // Clears any inviter first, so the typed code can be bound.
        AppHost.set("users", "mobile", mobile, "inviter", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.CAMERA);
        Activity scan = Member.open(tab, R.id.img_scan);
        // The scan screen's text link opens the screen where the code is typed.
        scan.findViewById(R.id.text_visit_code).performClick();
        Activity bind = AppHost.next();
        AppHost.type(bind, R.id.edit_visit_code, "LS6666");
        bind.findViewById(R.id.text_confirm).performClick();
        // Waits until the latest dialog is the confirmation one, recognised by its confirm view,
        // rather than just any dialog.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_make_sure) != null);
        // The dialog shows the nickname the server holds for the typed code.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_nickname)).getText().toString().contains("李四"));
        AppHost.tapDialog(R.id.text_make_sure);
        AppHost.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // Whatever code is sent, the server's refusal names the salesman already bound, here the
        // one behind the typed code.
        assertEquals("您已绑定邀请人：李四", AppHost.call("/member/bang_visit_user", "invit_code", "ZS8888").getString("msg"));
    }

    /** Jobs 68 and 69: the salesman's customers and performance match the server. */
    @Test
    public void salesmanCustomersAndPerformance() throws Exception {
        View tab = Member.tab(AppHost.login("13800000001"));
        // The server's customer count is read first as the row count the screen has to reach.
        int customers = AppHost.call("/Member/myCustmer").getJSONArray("data").length();
        Activity list = Member.open(tab, R.id.customer_layout);
        AppHost.waitFor(() -> AppHost.count(list, LIST) == customers);
        // The customers screen's toolbar action opens the performance page.
        list.findViewById(R.id.base_toolbar_right_text).performClick();
        Activity achieve = AppHost.next();
        JSONObject perf = AppHost.call("/Member/myCustmerOrder").getJSONObject("data");
        int rows = perf.getJSONArray("list").length();
        AppHost.waitFor(() -> AppHost.count(achieve, LIST) == rows);
        // The total is shown with two decimals, so 1234.5 on the server would have to appear as
        // "1234.50".
        assertEquals(String.format("%.2f", perf.getDouble("total_price")), AppHost.text(achieve, R.id.text_total_price));
    }

    /** Job 70: invitation records and commission records match the server. */
    @Test
    public void salesmanInvitationAndCommissionRecords() throws Exception {
        View tab = Member.tab(AppHost.login("13800000001"));
        // These counts are the rows the profit screen should show on each of its two lists.
        int invited = AppHost.call("/member/myCustmer").getJSONArray("data").length();
        int orders = AppHost.call("/member/myCustmerOrder").getJSONObject("data").getJSONArray("list").length();
        Activity profit = Member.open(tab, R.id.profit_layout);
        AppHost.waitFor(() -> AppHost.count(profit, LIST) == invited);
        // The same id inside the profit screen switches its list from invitations to commissions.
        profit.findViewById(R.id.profit_layout).performClick();
        // Requiring orders above zero inside the condition means an empty order list never passes.
        AppHost.waitFor(() -> AppHost.count(profit, LIST) == orders && orders > 0);
    }

    /** Jobs 71 and 72: feedback with a type and text is sent, and "我的反馈" lists it. */
    @Test
    public void sendFeedbackAndSeeItListed() throws Exception {
        Activity feedback = Member.open(freshTab(AppHost.freshMobile()), R.id.feedback_layout);
        ViewGroup types = feedback.findViewById(R.id.type_layout);
        // The feedback types load from the server, so there are no buttons until they arrive.
        AppHost.waitFor(() -> types.getChildCount() > 0);
        feedback.findViewById(R.id.btn_submit).performClick();
        // Submitting before a type is chosen is refused right away with a toast.
        assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());
        types.getChildAt(0).performClick();
        AppHost.type(feedback, R.id.edit_content, "希望增加夜间配送");
        feedback.findViewById(R.id.btn_submit).performClick();
        // The success toast arrives only after the server accepted the feedback.
        AppHost.waitFor(() -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        feedback.findViewById(R.id.base_toolbar_right_text).performClick();
        Activity mine = AppHost.next();
        // A fresh user's only feedback is the one just sent, so the list has exactly one row.
        AppHost.waitFor(() -> AppHost.count(mine, LIST) == 1);
    }

    /**
     * Shared by all tests in the run and bumped for each record that needs an id, so records added
     * by different tests never share one.
     */
    private static int nextId = 900000; // ids of the records the tests add to the server

    /** Waits for a list's first rows, fails its next page once, then loads more again: the list gains that page. */
    private static void failThenLoadMore(Activity a, String path, int rows) throws Exception {
        // The server must hold exactly rows + 1 records: the first page shows rows of them and the
        // next page only one, e.g. 11 records give 10 rows and then 11.
        AppHost.waitFor(() -> AppHost.count(a, LIST) == rows);
        // Makes the next request to this path fail, which will be the load of the second page.
        AppHost.failNext(path);
        // The failure is seen as one more toast than before, so the count is taken before the
        // drag.
        int toasts = ShadowToast.shownToastCount();
        // Dragging up by 500 pulls the list past its end and asks for the next page, which fails.
        AppHost.drag(a.findViewById(R.id.smartRefreshLayout), -500);
        AppHost.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The second drag asks again; only if the failed page is requested once more does the list
        // grow.
        AppHost.drag(a.findViewById(R.id.smartRefreshLayout), -500);
        AppHost.waitFor(() -> AppHost.count(a, LIST) > rows);
        // Exactly one row more: a page skipped or loaded twice would give another count.
        assertEquals(rows + 1, AppHost.count(a, LIST));
    }

    /** Finds 36 and 59: a load-more of the messages or of the replies that failed is asked again, not skipped. */
    @Test
    public void messagesLoadThePageThatFailed() throws Exception {
        AppHost.register(AppHost.freshMobile());
        // Creates a post so the added comments belong to one of the user's posts and appear as
        // replies.
        int post = AppHost.call("/invitation/set_invitation", "title", "帖", "icon", "1").getJSONObject("data").getInt("id");
        // Eleven records of each kind: one more than the first page of 10 that failThenLoadMore
        // expects.
        for (int i = 0; i < 11; i++) {
            Member.add("messages", "id", nextId++, "uid", AppHost.uid(), "content", "消息" + i, "create_date", "2024-05-01 10:00:00");
            Member.add("post_comments", "id", nextId++, "post_id", post, "uid", 2, "content", "回复" + i, "create_date", "2024-05-01 10:00:00");
        }
        failThenLoadMore(AppHost.open(UserMessageAct.class), "/culture/system_msg", 10);
        // The replies screen uses the same message path with type 3, so the same failure is set up
        // there.
        failThenLoadMore(AppHost.open(UserMessageCommentAct.class, "type", 3), "/culture/system_msg", 10);
    }

    /** Finds 38 and 70: a load-more of the collections or of the footprints that failed is asked again, not skipped. */
    @Test
    public void collectionsAndFootprintsLoadThePageThatFailed() throws Exception {
        AppHost.register(AppHost.freshMobile());
        for (int i = 0; i < 11; i++) {
            // Products cycle through 1 to 7, e.g. i = 7 gives product 1 again, so some products
            // are collected twice.
            Member.add("collects", "uid", AppHost.uid(), "product_id", 1 + i % 7, "time", "2024-05-01 10:00:00");
            // The day part is 10 + i, so each footprint lands on a different day.
            Member.add("foots", "id", nextId++, "uid", AppHost.uid(), "product_id", 1 + i % 7, "time", "2024-05-" + (10 + i) + " 10:00:00");
        }
        failThenLoadMore(AppHost.open(UserAct.class, "showType", 3), "/Product/collect_list", 10);
        failThenLoadMore(AppHost.open(UserAct.class, "showType", 4), "/product/foot_list", 10); // a row a day
    }

    /** Find 16: after a whole zone, a province without cities is picked: no crash, and its old city is not kept. */
    @Test
    public void provinceWithoutCitiesClearsTheCity() throws Exception {
        // Set before the screen starts, so the first zone list it fetches has its second province
        // without cities.
        Member.editNext("/all_zone_list", a -> a.getJSONArray("data").getJSONObject(1).put("two_list", new JSONArray()));
        Activity edit = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), AddressSettingAct.class));
        edit.findViewById(R.id.text_zone).performClick();
        AppHost.waitFor(() -> AppHost.findText(AppHost.dialog(), "确定") != null);
        // The first submit takes the default full zone, so a city and an area are already set
        // before the province changes.
        AppHost.findText(AppHost.dialog(), "确定").performClick();
        edit.findViewById(R.id.text_zone).performClick();
        AppHost.waitFor(() -> AppHost.findText(AppHost.dialog(), "广东") != null);
        // Clicks the province at position 1, the same one whose cities were emptied, to select it
        // in the picker's list.
        View province = AppHost.findText(AppHost.dialog(), "广东");
        ((ListView) province.getParent()).performItemClick(province, 1, 1);
        AppHost.findText(AppHost.dialog(), "确定").performClick();
        // Only the province is left; the city from the first pick is not carried over.
        assertEquals("广东", AppHost.text(edit, R.id.text_zone));
        AppHost.type(edit, R.id.text_name, "王小二");
        AppHost.type(edit, R.id.text_phone, "13912345678");
        edit.findViewById(R.id.btn_save).performClick();
        // Saving is refused because the zone is incomplete, with the toast shown at once.
        assertEquals("请选择省市区(县)", ShadowToast.getTextOfLatestToast());
    }

    /** Find 26: an invitation list answered without data shows no rows. */
    @Test
    public void invitationRecordsAnsweredWithoutData() throws Exception {
        AppHost.login("13800000001");
        // The next customer list answer loses its data field, so the screen has to cope with no
        // list at all.
        Member.editNext("/myCustmer", a -> a.remove("data"));
        Activity profit = AppHost.open(UserProfitAct.class);
        // The screen shows its empty view and a count of "0".
        AppHost.waitFor(() -> profit.findViewById(R.id.text_no_date).getVisibility() == View.VISIBLE);
        assertEquals("0", AppHost.text(profit, R.id.text_count));
    }

    /** Find 50: a scanned text holding the four key names but no JSON gets the "扫码失败" dialog. */
    @Test
    public void scanOfTextThatIsNoJsonFails() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.CAMERA);
        UserScanAct scan = (UserScanAct) AppHost.open(UserScanAct.class);
        // The text contains all four key names but is not JSON, so it must still end in the
        // failure dialog.
        scan.onScanQRCodeSuccess("uid=1&head_icon=&nickname=张三&invit_code=ZS8888");
        assertEquals("扫码失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_tips_title)).getText().toString());
    }

    /** Find 63: a wallet answer without its recharge banner still shows the balance. */
    @Test
    public void walletWithoutRechargeBanner() throws Exception {
        AppHost.login("13800000001");
        double balance = AppHost.info().getDouble("balance");
        // The wallet answer comes back with its recharge banner set to JSON null.
        Member.editNext("/Member/index", a -> a.getJSONObject("data").put("chongzhi_ad", JSONObject.NULL));
        // Opening the wallet screen directly skips the member tab.
        Activity wallet = AppHost.open(UserAct.class, "showType", 7);
        AppHost.waitFor(() -> String.format("%.2f", balance).equals(AppHost.text(wallet, R.id.text_meihe_balance)));
    }

    private static UserInfoResp userInfo() {
        // Fixed user info with a balance of 88 and an invitation code, parsed by Gson the way the
        // screens receive it.
        return new Gson().fromJson("{\"balance\":88,\"username\":\"王小二\",\"invit_code\":\"ZS8888\"}", UserInfoResp.class);
    }

    /**
     * Builds the withdrawal screen with the fixed user info and runs it through Robolectric's
     * setup; the controller is returned so the test can recreate it.
     */
    private static ActivityController<WalletWithdrawalAct> withdrawal() {
        AppHost.cancelRequests(); // also points the app at the stand-in server
        return Robolectric.buildActivity(WalletWithdrawalAct.class, new Intent(RuntimeEnvironment.getApplication(),
                WalletWithdrawalAct.class).putExtra("userInfo", userInfo())).setup();
    }

    /**
     * Builds the invitation code page with the fixed user info the same way, returning its
     * controller.
     */
    private static ActivityController<UserAct> inviteCode() {
        AppHost.cancelRequests(); // also points the app at the stand-in server
        return Robolectric.buildActivity(UserAct.class, new Intent(RuntimeEnvironment.getApplication(), UserAct.class)
                .putExtra("showType", 1).putExtra("userInfo", userInfo())).setup();
    }

    private static String text(Fragment f, int id) {
        // requireView throws if the fragment has no view, so the fragment must already have been
        // created.
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    /** Finds 29, 56, 64 and 68: a re-created withdrawal or invite code screen gets its fragments back with their values. */
    @Test
    public void fragmentsComeBackWhenTheScreenIsRecreated() {
        ActivityController<WalletWithdrawalAct> c = withdrawal();
        // Adds the unbound fragment on top of the bind fragment the screen starts with, then the
        // amount fragment.
        c.get().showUnBoundWeChatFragment();
        c.get().addContainerFragement(R.id.withdrawal_container, new WalletWithdrawalInfoFragment(userInfo()));
        // Runs the pending fragment transactions so all three fragments exist before the recreate.
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate the fragment manager must hold them in the same order: bind, unbound,
        // then amount.
        List<Fragment> back = c.recreate().get().getSupportFragmentManager().getFragments();
        assertTrue(back.get(0) instanceof WalletWithdrawalBindFragment && back.get(1) instanceof WalletWithdrawalUnboundFragment);
        // The balance of 88 comes back as "￥88.00" in the bind fragment and as "88.00" in the
        // amount fragment.
        assertEquals("￥88.00", text(back.get(0), R.id.text_total));
        assertEquals("88.00", text(back.get(2), R.id.text_use_total));
        // The invite code page, recreated, must still show the code from its user info.
        assertEquals("ZS8888", AppHost.text(inviteCode().recreate().get(), R.id.text_invite_code));
        // Cancels the requests the built screens started before the test returns.
        AppHost.cancelRequests();
    }

    /** Find 28: the withdrawal amount page without user info takes a typed amount, its button staying off. */
    @Test
    public void withdrawalAmountWithoutUserInfo() {
        // A bare host screen to which the amount fragment is added by hand.
        UserAct host = (UserAct) AppHost.open(UserAct.class, "showType", 0);
        WalletWithdrawalInfoFragment page = new WalletWithdrawalInfoFragment(null);
        host.addContainerFragement(R.id.content_container, page);
        // Runs the pending transaction so the fragment's view exists before the amount is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) page.requireView().findViewById(R.id.edit_withdrawal_total)).setText("5");
        // With no user info there is no balance to check against, and the button must stay off
        // after the typed 5.
        assertFalse(page.requireView().findViewById(R.id.btn_withdrawal).isClickable());
    }

    /** Find 69, and the same refresh of the unbound and invite code pages: leaving within a second of a pull to refresh. */
    @Test
    public void pageLeftWithinASecondOfARefresh() {
        ActivityController<UserAct> c = inviteCode();
        // Puts the amount and unbound fragments into the invite code screen, so one screen holds
        // all three pages with a pull to refresh.
        c.get().addContainerFragement(R.id.content_container, new WalletWithdrawalInfoFragment(userInfo()));
        c.get().addContainerFragement(R.id.content_container, new WalletWithdrawalUnboundFragment(userInfo()));
        shadowOf(Looper.getMainLooper()).idle();
        // The invite code page's refresh layout has another id than the other two, and each is
        // pulled down by 500.
        for (Fragment f : c.get().getSupportFragmentManager().getFragments())
            AppHost.drag(f.requireView().findViewById(f instanceof UserInviteCodeFragment ? R.id.refreshLayout : R.id.smartRefreshLayout), 500);
        // The screen is destroyed right after the pulls, before their refresh can finish.
        c.pause().stop().destroy();
        // Runs two seconds of delayed main-thread work after destruction; the test passes if none
        // of it throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
