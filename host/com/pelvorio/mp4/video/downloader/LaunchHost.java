package com.pelvorio.mp4.video.downloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here: does what a phone's launcher does (finds the
 * launcher activity in the manifest and starts it) and prints the first screen's title and tiles.
 * README: mvn -B -q test -Dtest=LaunchHost
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchHost {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(activity.getTitle());
        ListView tiles = activity.findViewById(R.id.list_view_uhygvb);
        ListAdapter adapter = tiles.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView label = adapter.getView(i, null, tiles).findViewById(R.id.tv_site_oplkn);
            System.out.println("  [" + adapter.getItem(i) + "] " + label.getText());
        }
    }
}
