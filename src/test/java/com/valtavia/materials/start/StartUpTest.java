/*
 * Robolectric tests of what happens at launch: declining the consent dialog, the privacy link
 * inside the consent text, the version-update check, and how WebViewAct loads and releases its
 * content. Each test drives the app through AppHost helpers (launch, startToHome, tapDialog, next)
 * and then checks Robolectric shadows for the toasts, dialogs, started intents and web views that
 * result. The last three tests build WebViewAct directly from an intent made by page(), without
 * going through the launch flow.
 */
package com.valtavia.materials.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;
import com.valtavia.library.utils.SPUtils;
import com.valtavia.materials.AppHost;
import com.valtavia.materials.R;
import com.valtavia.materials.config.Configs;
import com.valtavia.materials.ui.act.WebViewAct;
import com.valtavia.materials.ui.act.tab.HomeTabAct;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1–3: declining the consent still goes on, the version update dialog, the agreement pages. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * Runs after every test so requests still pending from one test are dropped before the next
     * one starts.
     */
    @After
    public void cancelRequests() {
        AppHost.cancelRequests();
    }

    /**
     * Declining must still reach the home screen, not stop the app.
     */
    @Test
    public void decliningConsentWarnsAndStillOpensHome() {
        AppHost.launch();
        AppHost.tapDialog(R.id.tv_cancel);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("不同意用户协议和隐私政策"));
        // The stored flag is read with a default of true, so this assertion passes only if
        // declining really wrote false under Configs.isAgreement.
        assertEquals(Boolean.FALSE, SPUtils.get(Configs.isAgreement, true));
        assertTrue(AppHost.next() instanceof HomeTabAct);
    }

    /** Job 3: the consent text's 《隐私政策》 link opens the server's privacy page, titled. */
    @Test
    public void consentLinkOpensPrivacyPage() {
        AppHost.launch();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The consent text must hold exactly two clickable spans; the second one, links[1], is the
        // one expected to open the privacy page.
        assertEquals(2, links.length);
        links[1].onClick(content);
        Activity page = AppHost.next();
        assertTrue(page instanceof WebViewAct);
        assertEquals("隐私政策", page.getIntent().getStringExtra("title"));
        WebView web = page.findViewById(R.id.webView);
        // The page's text is checked through loadDataWithBaseURL because this content is shown as
        // data; compare secureLinkLoadsThePage, where a URL is loaded instead.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("我们仅为提供服务收集必要的信息"));
    }

    /** Job 2: a newer server version shows "版本更新"; confirming opens the download in the browser. */
    @Test
    public void newerVersionOffersDownload() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Setting the installed version code to 0 makes the server's version compare as newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(0);
        AppHost.startToHome();
        // Any showing dialog is not enough here; the wait also needs a tv_confirm button inside it
        // before the dialog is treated as the update prompt.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("版本更新", ((TextView) dialog.findViewById(R.id.text_tips_title)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Confirming the update starts an ACTION_VIEW intent, so the browser launch is read back
        // as the next started activity.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.materials-shop.example/download/materials.apk", view.getData().toString());
    }

    /** Job 2: an app as new as the server's version shows no update dialog. */
    @Test
    public void currentVersionShowsNoDialog() {
        AppHost.startToHome();
        int[] ticks = {0};
        // The condition becomes true only after 31 evaluations, so this acts as a fixed wait that
        // gives the version request time to answer; the return value is ignored on purpose.
        AppHost.runUntil(() -> ++ticks[0] > 30);
        Dialog latest = ShadowDialog.getLatestDialog();
        // This uses the same three-part test the positive case waits for, negated, so an unrelated
        // dialog without tv_confirm does not fail it.
        assertFalse(latest != null && latest.isShowing() && latest.findViewById(R.id.tv_confirm) != null);
    }

    private static Intent page(String content) {
        AppHost.cancelRequests(); // also points the app at the stand-in server
        return new Intent(RuntimeEnvironment.getApplication(), WebViewAct.class).putExtra("title", "隐私政策").putExtra("content", content);
    }

    /** Find 42: a secure link as the page's content is loaded as a page, not shown as text. */
    @Test
    public void secureLinkLoadsThePage() {
        // When the content is an https link, the web view is expected to load it with loadUrl, not
        // show it as text.
        Activity page = Robolectric.buildActivity(WebViewAct.class, page("https://www.materials-shop.example/privacy.html")).setup().get();
        assertEquals("https://www.materials-shop.example/privacy.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Find 3: closing the page destroys its web view. */
    @Test
    public void closingThePageDestroysTheWebView() {
        ActivityController<WebViewAct> page = Robolectric.buildActivity(WebViewAct.class, page("<p>隐私政策</p>")).setup();
        WebView web = page.get().findViewById(R.id.webView);
        // The web view is fetched before the lifecycle runs down, then the activity is driven
        // through pause, stop and destroy in that order.
        page.pause().stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}
