/*
 * Checks the launcher screen under Robolectric: its site tiles, its menu items, its handling of
 * permission results, and the version check that decides is_vip and the update dialog. Each test
 * starts with is_vip cleared and an OkHttpUtils client whose every request fails. The version
 * tests swap in a client that sends requests to a LocalServer serving a version JSON. They launch
 * the screen and wait for the call to finish before asserting.
 */
package com.pelvorio.mp4.video.downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.pelvorio.mp4.video.downloader.VideoAppConfig;
import com.pelvorio.mp4.video.downloader.JKOLMN_HDApplication;
import com.pelvorio.mp4.video.downloader.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class ListSiteActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private OkHttpClient client;

    @Before
    public void setUp() throws IOException {
        // is_vip is static, so it is reset here rather than carried over from an earlier test.
        JKOLMN_HDApplication.is_vip = false;
        server = new LocalServer();
        // Every request now fails, so a test that serves no version takes the network-error path
        // of the check.
        offline();
    }

    @After
    public void tearDown() {
        // Closes the local server after each test, whether the test used it or not.
        server.close();
    }

    private static void offline() {
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            // Throwing IOException from the interceptor makes each call fail without touching the
            // network.
            throw new IOException("offline");
        }).build());
    }

    private UIJH_ListSiteActivity launch() {
        return Robolectric.buildActivity(UIJH_ListSiteActivity.class).setup().get();
    }

    /**
     * Serves the version JSON and points the version URL's host at this server.
     */
    private void serveVersion(int versionCode, boolean force, int tubeNum) {
        // The tests vary only version_code, is_force and tube_num. app_id_new is the package the
        // update dialog's go button opens, and desc is the dialog's message.
        String json = "{\"app_id\":\"a\",\"app_id_new\":\"org.example.newapp\",\"version_code\":" + versionCode
                + ",\"version_name\":\"2.0\",\"desc\":\"Better downloads\",\"is_force\":" + force + ",\"tube_num\":" + tubeNum + "}";
        server.serve("/tubeversion/master/Tube04.json", "application/json", json.getBytes(StandardCharsets.UTF_8));
        // Keeps each request's encoded path but sends it to the local server, so the real host
        // never matters and only the path served above must match.
        client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().url(server.url(chain.request().url().encodedPath())).build())).build();
        OkHttpUtils.initClient(client);
    }

    /**
     * Launches and waits until the version check has answered.
     */
    private UIJH_ListSiteActivity launchAndCheckVersion() throws InterruptedException {
        UIJH_ListSiteActivity activity = launch();
        // Waits until OkHttp has no running call, then runs the main looper so that work the
        // callback posted to the main thread has run.
        LocalServer.waitUntil(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launchShowsTheSiteTilesInOrder() {
        ListView list = launch().findViewById(R.id.list_view_uhygvb);
        // The labels follow the adapter's array order; the last tile reads "More..".
        String[] labels = {"Facebook", "Instagram", "Twitter", "Vimeo", "VK", "LiveLeak", "Tiktok", "Tumblr", "More.."};
        int[] icons = {R.mipmap.facebook_jikm, R.mipmap.instagram_iklopou, R.mipmap.twitter_ujkmnb, R.mipmap.vimeo_uhnbv,
                R.mipmap.vk_jnbhgv, R.mipmap.liveleak_ujhbnv, R.mipmap.tiktok_uhygvc, R.mipmap.tumblr_uhygbv, R.mipmap.more_jujnmb};
        assertEquals(labels.length, list.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            View tile = list.getAdapter().getView(i, null, list);
            assertEquals("Video Download For " + labels[i], ((TextView) tile.findViewById(R.id.tv_site_oplkn)).getText().toString());
            ImageView icon = tile.findViewById(R.id.iv_site_ijkmn);
            // Robolectric records which resource a drawable was created from, which pins down the
            // icon of each tile.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void permissionDenialOrAnotherCodeClosesTheScreen() {
        UIJH_ListSiteActivity activity = launch();
        String[] permission = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1000 with result 0 (PERMISSION_GRANTED) keeps the screen open; -1
        // (PERMISSION_DENIED) closes it.
        activity.onRequestPermissionsResult(1000, permission, new int[]{0});
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(1000, permission, new int[]{-1});
        assertTrue(activity.isFinishing());
        UIJH_ListSiteActivity other = launch();
        // Any other request code closes the screen even when the permission is granted.
        other.onRequestPermissionsResult(7, permission, new int[]{0});
        assertTrue(other.isFinishing());
    }

    @Test
    @Config(qualifiers = "en-rIN")
    public void closesItselfInIndiaWithoutTheUpdateDialog() throws Exception {
        // With an en-rIN locale the screen finishes and shows no dialog, even though version 2 is
        // offered.
        serveVersion(2, false, 0);
        assertTrue(launchAndCheckVersion().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tileTapOpensThePreviewOfThatSite() {
        UIJH_ListSiteActivity activity = launch();
        ListView list = activity.findViewById(R.id.list_view_uhygvb);
        // Position 2 in the tile order is Twitter, which is passed on as the name extra.
        list.performItemClick(null, 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(JIKOL_PreviewHDVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Twitter", intent.getStringExtra("name"));
        JIKOL_PreviewHDVideoActivity preview = Robolectric.buildActivity(JIKOL_PreviewHDVideoActivity.class, intent).setup().get();
        // The preview screen's label says "Downloader", unlike the tile's "Download".
        assertEquals("Video Downloader For Twitter", ((TextView) preview.findViewById(R.id.tv_site_oplkn)).getText().toString());
        assertEquals(R.mipmap.twitter_ujkmnb, shadowOf(((ImageView) preview.findViewById(R.id.iv_site_ijkmn)).getDrawable()).getCreatedFromResId());
        assertEquals("Twitter", preview.getTitle().toString());
    }

    @Test
    public void rateItemStoresTheScoreAndOpensTheStorePage() {
        UIJH_ListSiteActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_score_uhjk);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, VideoAppConfig.getScore(activity));
        // The score is still 0 before the positive button. Tapping it stores 1 and starts the
        // store page of this app's own package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, VideoAppConfig.getScore(activity));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.pelvorio.mp4.video.downloader", store.getDataString());
    }

    @Test
    public void supportSitesItemListsTheSites() {
        UIJH_ListSiteActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_support_sdfh);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        JIUOK_SupportSiteActivity support = Robolectric.buildActivity(JIUOK_SupportSiteActivity.class, intent).setup().get();
        ListView list = support.findViewById(R.id.list_view_uhygvb);
        assertEquals(9, list.getAdapter().getCount());
        View tile = list.getAdapter().getView(0, null, list);
        assertEquals("Video Download For Facebook", ((TextView) tile.findViewById(R.id.tv_site_oplkn)).getText().toString());
        Toolbar toolbar = support.findViewById(R.id.toolbar_ikjnm);
        // The toolbar's navigation arrow is an ImageButton child, and clicking it must finish the
        // screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(support.isFinishing());
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        // Version 2 brings up the dialog where 1 does not (see the same-version test). Tube 10012
        // under the default, non-Chinese locale turns is_vip on and stores it.
        serveVersion(2, false, 10012);
        UIJH_ListSiteActivity activity = launchAndCheckVersion();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Better downloads", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(JKOLMN_HDApplication.is_vip);
        assertTrue(VideoAppConfig.getIs_vip(activity));
        // The go button opens the store page of app_id_new but leaves the dialog up. Only cancel,
        // which is visible when the update is not forced, closes it.
        dialog.findViewById(R.id.bt_go).performClick();
        assertEquals("market://details?id=org.example.newapp", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());
        View cancel = dialog.findViewById(R.id.bt_cancel_hd);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateHidesCancelAndBackClosesTheScreen() throws Exception {
        serveVersion(2, true, 0);
        UIJH_ListSiteActivity activity = launchAndCheckVersion();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A forced update hides cancel, and back both closes the dialog and finishes the screen.
        assertEquals(View.GONE, dialog.findViewById(R.id.bt_cancel_hd).getVisibility());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameVersionShowsNoDialogAndStoredVipWins() throws Exception {
        // The stored flag is set before launch, so is_vip ends true even though tube 0 grants
        // nothing.
        VideoAppConfig.setIs_vip(app);
        serveVersion(1, false, 0);
        launchAndCheckVersion();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(JKOLMN_HDApplication.is_vip);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void tube10012StaysNonVipWithAChineseLocale() throws Exception {
        // Tube 10012 under a zh-rCN locale grants nothing, in memory or stored.
        serveVersion(1, false, 10012);
        UIJH_ListSiteActivity activity = launchAndCheckVersion();
        assertFalse(JKOLMN_HDApplication.is_vip);
        assertFalse(VideoAppConfig.getIs_vip(activity));
    }

    @Test
    public void tube10011NeedsSimAndTheSocialApps() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ready SIM with country us plus the YouTube and Twitter apps is not enough for 10011.
        // After Facebook Lite is installed, a second launch against the same served version turns
        // is_vip on.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimCountryIso("us");
        for (String app : new String[]{"com.google.android.youtube", "com.twitter.android"}) {
            install(app);
        }
        serveVersion(1, false, 10011);
        launchAndCheckVersion();
        assertFalse(JKOLMN_HDApplication.is_vip);
        install("com.facebook.lite");
        launchAndCheckVersion();
        assertTrue(JKOLMN_HDApplication.is_vip);
    }

    /**
     * Registers a package with the shadow package manager so that installed-app checks find it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void networkErrorTakesVipFromTheStoredFlag() throws Exception {
        ActivityController<UIJH_ListSiteActivity> controller = Robolectric.buildActivity(UIJH_ListSiteActivity.class);
        // The flag is stored after build but before setup, so it is in place when the version
        // check runs; the offline client makes that check fail.
        VideoAppConfig.setIs_vip(app);
        controller.setup();
        // Passes once the failure path has copied the stored flag into is_vip; the wait gives the
        // failing call time to return.
        LocalServer.waitUntil(() -> JKOLMN_HDApplication.is_vip);
    }
}
