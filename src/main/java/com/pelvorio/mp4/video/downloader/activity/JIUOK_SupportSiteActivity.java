/*
 * Shows the site tiles in a screen whose toolbar up arrow closes it. onCreate builds the views and
 * binds a new HDVideoSiteAdapter to the list. onResume and onPause report the screen to
 * MobclickAgent in step with the lifecycle.
 */
package com.pelvorio.mp4.video.downloader.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.githang.statusbar.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;
import com.pelvorio.mp4.video.downloader.R;
import com.pelvorio.mp4.video.downloader.adapter.HDVideoSiteAdapter;

/**
 * Lists the supported sites with the tiles of the launcher screen, in the same layout.
 */
public class JIUOK_SupportSiteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_site_jiuhnb);
        Toolbar toolbar = findViewById(R.id.toolbar_ikjnm);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The arrow only finishes this screen, so the user returns to whichever screen started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ListView listView = findViewById(R.id.list_view_uhygvb);
        // The adapter's list never changes, so it is set once here and never refreshed.
        listView.setAdapter(new HDVideoSiteAdapter(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
