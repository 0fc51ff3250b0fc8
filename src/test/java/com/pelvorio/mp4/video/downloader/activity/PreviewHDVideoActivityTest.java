/*
 * Robolectric tests for JIKOL_PreviewHDVideoActivity, run against a fresh LocalServer that serves
 * an MP4, an MP3 and an HTML page holding a video tag. Each test opens the activity with a site
 * name and supplies a URL through the clipboard or the URL field. It then clicks Get, the three
 * download buttons or clear, and checks toasts, dialogs, the player and the saved file. Results
 * that arrive later are awaited with LocalServer.waitUntil, which keeps idling the main looper so
 * that work posted back to it runs.
 */
package com.pelvorio.mp4.video.downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvorio.mp4.video.downloader.VideoAppConfig;
import com.pelvorio.mp4.video.downloader.JKOLMN_HDApplication;
import com.pelvorio.mp4.video.downloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import cn.jzvd.JzvdStd;

@RunWith(RobolectricTestRunner.class)
public class PreviewHDVideoActivityTest {
    /**
     * The order matters: eachButtonReportsItsOwnFailure pairs index i with its toast list, so HD,
     * audio and video must stay in step with "download failed", "No Audio" and "No Video".
     */
    private static final int[] DOWNLOAD_BUTTONS = {R.id.bt_download_hd, R.id.bt_audio_hd, R.id.bt_video_hd};
    private LocalServer server;

    @Before
    public void setUp() throws IOException {
        // is_vip is static and urlRules sets it to true, so it is reset before every test to stop
        // that value leaking into whichever test runs next.
        JKOLMN_HDApplication.is_vip = false;
        // The server listens on loopback at a port chosen by the system, so tests must build
        // addresses with server.url. The page's source tag is relative, so "clip.mp4" resolved
        // against /page.html gives the served /clip.mp4.
        server = new LocalServer()
                .serve("/clip.mp4", "video/mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'})
                .serve("/song.mp3", "audio/mpeg", new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0})
                .serve("/page.html", "text/html", ("<html><head><title>page</title></head><body><video><source src=\"clip.mp4\""
                        + " type='video/mp4; codecs=\"avc1.42E01E\"'></video></body></html>").getBytes());
    }

    @After
    public void tearDown() {
        // Stopping the server here frees its port and thread, because setUp starts a new one for
        // each test.
        server.close();
    }

    /**
     * The "name" extra picks the site the screen is for. setup() runs the activity through create,
     * start and resume, so anything it reads on opening, such as the clipboard, must be in place
     * before this call.
     */
    private static JIKOL_PreviewHDVideoActivity open(String site) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JIKOL_PreviewHDVideoActivity.class).putExtra("name", site);
        return Robolectric.buildActivity(JIKOL_PreviewHDVideoActivity.class, intent).setup().get();
    }

    private static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("url", text));
    }

    private static void waitForToast(String text) throws InterruptedException {
        LocalServer.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void moreHasItsOwnHeaderAndTitle() {
        JIKOL_PreviewHDVideoActivity activity = open("More");
        assertEquals("Download More..", ((TextView) activity.findViewById(R.id.tv_site_oplkn)).getText().toString());
        assertEquals("Download More..", activity.getTitle().toString());
    }

    @Test
    public void getPreviewsTheClipboardUrlInThePlayer() throws InterruptedException {
        String url = server.url("/clip.mp4");
        // The clipboard is filled before open because the activity offers the copied URL in a
        // dialog as it opens, and that dialog is read straight after.
        copy(url);
        JIKOL_PreviewHDVideoActivity activity = open("More");
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(url, ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the offer fills the field through the main looper, so the looper is idled
        // before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        EditText field = activity.findViewById(R.id.et_url_ijkmn);
        assertEquals(url, field.getText().toString());

        activity.findViewById(R.id.bt_get_ijkmn).performClick();
        JzvdStd player = activity.findViewById(R.id.player_ijuhb);
        // The player gets its data source only after the background lookup posts back, so the test
        // waits for it. The expected title "clip" is the name in /clip.mp4 without its extension.
        LocalServer.waitUntil(() -> player.jzDataSource != null);
        assertEquals(url, player.jzDataSource.getCurrentUrl().toString());
        assertEquals("clip", player.jzDataSource.title);

        activity.findViewById(R.id.iv_clear_hd).performClick();
        assertEquals("", field.getText().toString());
    }

    @Test
    public void getReportsWhenTheInfoCannotBeFetched() throws InterruptedException {
        // No context is registered for /missing.mp4, so the server answers 404 and the info lookup
        // fails.
        copy(server.url("/missing.mp4"));
        open("More").findViewById(R.id.bt_get_ijkmn).performClick();
        waitForToast("streaming failed. failed to get stream info");
    }

    /**
     * Each rule is checked on Get (through the clipboard) and on the three download buttons.
     */
    private static void assertUrlRule(String site, String url, String toast) {
        JIKOL_PreviewHDVideoActivity activity = open(site);
        EditText field = activity.findViewById(R.id.et_url_ijkmn);
        copy(url);
        // The toast record is cleared before each click so that an earlier toast cannot satisfy
        // the check. Get reads the clipboard, while the buttons read the field, which is refilled
        // each time.
        ShadowToast.reset();
        activity.findViewById(R.id.bt_get_ijkmn).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        for (int button : DOWNLOAD_BUTTONS) {
            ShadowToast.reset();
            field.setText(url);
            activity.findViewById(button).performClick();
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void urlRules() {
        assertUrlRule("More", "", "The url cannot be empty!");
        // An ftp address fails the general rule, while the Facebook case shows that each site also
        // checks the host.
        assertUrlRule("More", "ftp://example.org/clip.mp4", "Url is not valid!");
        assertUrlRule("Facebook", "https://vimeo.com/1", "Facebook Url is not valid!");
        // A VIP passes the YouTube rule and meets the site's rule next.
        JKOLMN_HDApplication.is_vip = true;
        assertUrlRule("Facebook", "https://www.youtube.com/watch?v=1", "Facebook Url is not valid!");
    }

    @Test
    public void youtubeIsRefusedWithAWarning() {
        JIKOL_PreviewHDVideoActivity activity = open("More");
        EditText field = activity.findViewById(R.id.et_url_ijkmn);
        copy("https://youtu.be/1");
        activity.findViewById(R.id.bt_get_ijkmn).performClick();
        assertWarning();
        for (int button : DOWNLOAD_BUTTONS) {
            // The mixed-case host shows that the buttons match YouTube without regard to case.
            field.setText("https://www.YouTube.com/watch?v=1");
            activity.findViewById(button).performClick();
            assertWarning();
        }
        // The download panel stays hidden because none of the refused clicks began a download.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_download_ijkmnb).getVisibility());
    }

    private static void assertWarning() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Due to YouTube terms, you cannot download YouTube videos!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog is dismissed so it is not left open when the next click raises a new warning.
        dialog.dismiss();
    }

    /**
     * Downloads the served path with the button and checks that a file named ...ending lands in
     * the folder, where the open link then points.
     */
    private void download(int button, String path, String folder, String ending) throws InterruptedException {
        JIKOL_PreviewHDVideoActivity activity = open("More");
        ((EditText) activity.findViewById(R.id.et_url_ijkmn)).setText(server.url(path));
        activity.findViewById(button).performClick();
        // The panel appears as soon as the button is clicked, before the download has finished.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_download_ijkmnb).getVisibility());
        waitForToast("download successful");
        assertEquals("Downloaded 100%", ((TextView) activity.findViewById(R.id.tv_download_ikjnmb)).getText().toString());
        File file = new File(activity.down_path);
        // down_path holds the saved file's path. For example, HD on /clip.mp4 must give a file
        // whose name ends in "clip_best.mp4" directly inside the video folder.
        assertTrue(file.isFile() && file.getParent().equals(folder) && file.getName().endsWith(ending));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_open_hd).getVisibility());
    }

    @Test
    public void downloadSavesTheBestFileInTheVideoFolder() throws InterruptedException {
        download(R.id.bt_download_hd, "/clip.mp4", VideoAppConfig.getVideoDir(), "clip_best.mp4");
    }

    @Test
    public void audioSavesTheAudioInTheAudioFolder() throws InterruptedException {
        download(R.id.bt_audio_hd, "/song.mp3", VideoAppConfig.getAudioDir(), "song_bestaudio.mp3");
    }

    @Test
    public void videoSavesTheVideoTrackInTheVideoFolder() throws InterruptedException {
        // Only the suffix is checked here, so the start of the name, taken from the page, is not
        // pinned.
        download(R.id.bt_video_hd, "/page.html", VideoAppConfig.getVideoDir(), "_bestvideo.mp4");
    }

    @Test
    public void onlyOneDownloadAtATime() throws InterruptedException {
        JIKOL_PreviewHDVideoActivity activity = open("More");
        ((EditText) activity.findViewById(R.id.et_url_ijkmn)).setText(server.url("/clip.mp4"));
        activity.findViewById(R.id.bt_download_hd).performClick();
        // The second click comes while the first download is still running, so it is refused. The
        // first download still completes, as the wait below shows.
        activity.findViewById(R.id.bt_audio_hd).performClick();
        assertEquals("cannot start download. a download is already in progress", ShadowToast.getTextOfLatestToast());
        waitForToast("download successful");
    }

    @Test
    public void eachButtonReportsItsOwnFailure() throws InterruptedException {
        String[] toasts = {"download failed", "No Audio", "No Video"};
        JIKOL_PreviewHDVideoActivity activity = open("More");
        ((EditText) activity.findViewById(R.id.et_url_ijkmn)).setText(server.url("/missing.mp4"));
        for (int i = 0; i < toasts.length; i++) {
            // Each failure toast is awaited before the next click, so the one-download-at-a-time
            // rule does not refuse the next button.
            activity.findViewById(DOWNLOAD_BUTTONS[i]).performClick();
            waitForToast(toasts[i]);
        }
    }
}
