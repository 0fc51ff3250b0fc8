/*
 * Hosts the downloaded video and audio lists as two swipeable pages under a toolbar whose up arrow
 * finishes the screen. onCreate creates one video fragment and one audio fragment, hands them to a
 * SectionsPagerAdapter, then sets that adapter on the ViewPager. The adapter keeps its pages in a
 * static list, so creating this screen again replaces the pages of every adapter instance. The
 * lifecycle callbacks forward resume and pause to MobclickAgent.
 */
package com.pelvorio.mp4.video.downloader.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.githang.statusbar.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;
import com.pelvorio.mp4.video.downloader.R;
import com.pelvorio.mp4.video.downloader.adapter.SectionsPagerAdapter;
import com.pelvorio.mp4.video.downloader.fragments.JUHBN_DownloadAudioListFragment;
import com.pelvorio.mp4.video.downloader.fragments.KIKOLP_DownloadVideoListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded files, in two pages: the video folder and the audio folder.
 */
public class JIUYH_DownloadedHDVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_video_ujhnb);
        Toolbar toolbar = findViewById(R.id.toolbar_ikjnm);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The page order matches the adapter's titles: Video, then Audio.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(KIKOLP_DownloadVideoListFragment.newInstance("", ""));
        fragments.add(JUHBN_DownloadAudioListFragment.newInstance("", ""));
        // addFragments must follow construction, since getCount and getItem read the list it
        // fills.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        sectionsPagerAdapter.addFragments(fragments);
        ViewPager viewPager = findViewById(R.id.view_pager_hd);
        // The adapter is set only after its pages are filled, so the pager's first count is 2 and
        // titles exist for positions 0 and 1.
        viewPager.setAdapter(sectionsPagerAdapter);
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
