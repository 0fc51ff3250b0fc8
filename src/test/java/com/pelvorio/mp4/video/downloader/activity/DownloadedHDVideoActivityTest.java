/*
 * Runs the downloaded-files screen end to end. It writes two video files, a subfolder and one
 * audio file into the app's folders, and registers a video player. It then opens the screen
 * through the launcher's menu and checks the titles, the rows, opening a file, the missing-file
 * case and deletion. The helpers write files, fetch a page's list once it has rows, and read a
 * row's name.
 */
package com.pelvorio.mp4.video.downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvorio.mp4.video.downloader.VideoAppConfig;
import com.pelvorio.mp4.video.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadedHDVideoActivityTest {

    private static File create(String folder, String name) throws Exception {
        File file = new File(folder, name);
        // Parent folders are made first because the download folders may not exist yet; the three
        // bytes are just some content.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    private static ListView page(JIUYH_DownloadedHDVideoActivity activity, int position) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.view_pager_hd);
        // getItem returns the stored fragment, whose view exists because the pager has built both
        // the current page and its neighbour.
        ListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.listview_hd);
        // Rows can arrive after the view exists, so this waits for at least one.
        LocalServer.waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_name_ujikol)).getText().toString();
    }

    @Test
    public void listsOpensAndDeletesTheDownloadedFiles() throws Exception {
        String videoDir = VideoAppConfig.getVideoDir();
        create(videoDir, "a_best.mp4");
        create(videoDir, "b_best.mp4");
        new File(videoDir, "folder").mkdirs();
        create(VideoAppConfig.getAudioDir(), "c_bestaudio.mp3");
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Play");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        packageManager.addIntentFilterForActivity(player, filter);

        UIJH_ListSiteActivity main = Robolectric.buildActivity(UIJH_ListSiteActivity.class).setup().get();
        // Going through the menu and building from the started intent checks that the menu item
        // targets this screen.
        shadowOf(main).clickMenuItem(R.id.action_downloaded_uhjnb);
        JIUYH_DownloadedHDVideoActivity activity = Robolectric.buildActivity(JIUYH_DownloadedHDVideoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager_hd);
        assertEquals("Video", pager.getAdapter().getPageTitle(0));
        assertEquals("Audio", pager.getAdapter().getPageTitle(1));

        ListView videos = page(activity, 0);
        File[] files = new File(videoDir).listFiles(File::isFile);
        // Two rows, not three: the subfolder is skipped.
        assertEquals(2, videos.getAdapter().getCount());
        // Row 0 must be the second entry of listFiles, so the expected name follows the
        // directory's listing order.
        assertEquals(files[1].getName(), name(videos, 0));

        videos.performItemClick(null, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        // The file is handed out as a content URI of the app's FileProvider, not as a file path.
        assertEquals("com.pelvorio.mp4.video.downloader.provider", view.getData().getAuthority());

        ListView audios = page(activity, 1);
        assertEquals("c_bestaudio.mp3", name(audios, 0));
        audios.performItemClick(null, 0, 0);
        assertEquals("No app installed to play this file", ShadowToast.getTextOfLatestToast());

        // The row stays after its file is removed by hand, so the tap reaches the missing-file
        // toast.
        new File(videoDir, name(videos, 0)).delete();
        videos.performItemClick(null, 0, 0);
        assertEquals("files don't exist", ShadowToast.getTextOfLatestToast());

        File deleted = new File(videoDir, name(videos, 1));
        videos.getAdapter().getView(1, null, videos).findViewById(R.id.iv_delete_ijkmmnbh).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the delete settle. After that, row 1's file
        // is gone and one row remains.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(deleted.exists());
        assertEquals(1, videos.getAdapter().getCount());
    }
}
