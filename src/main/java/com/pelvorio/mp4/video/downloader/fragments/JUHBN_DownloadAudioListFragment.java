package com.pelvorio.mp4.video.downloader.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pelvorio.mp4.video.downloader.VideoAppConfig;
import com.pelvorio.mp4.video.downloader.R;
import com.pelvorio.mp4.video.downloader.adapter.DownloadedVideoHDAdapter;
import com.pelvorio.mp4.video.downloader.bean.VideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JUHBN_DownloadAudioListFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ListView listView;
    private DownloadedVideoHDAdapter adapter;

    /**
     * Arguments go into a Bundle rather than constructor parameters so they survive the system
     * re-creating the fragment; onCreate reads them back.
     */
    public static JUHBN_DownloadAudioListFragment newInstance(String param1, String param2) {
        JUHBN_DownloadAudioListFragment fragment = new JUHBN_DownloadAudioListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance, and then both fields
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download_video_list_iujhytf, container, false);

        listView = rootView.findViewById(R.id.listview_hd);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the adapter position, and the entry's url is the file path filled in by the
                // directory scan.
                File file = new File(adapter.getItem(i).getUrl());
                if (!file.exists()) {
                    Toast.makeText(getActivity(), "files don't exist", Toast.LENGTH_LONG).show();
                    return;
                }
                // The authority must match a provider declared in the manifest and the file must
                // lie under one of its configured paths, otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(getActivity(), "com.pelvorio.mp4.video.downloader.provider", file);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);      //addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)是授权访问权限(临时)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION); //设置intent标示
                }
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // resolveActivity returns null when no installed app handles this action and type;
                // calling startActivity then would throw ActivityNotFoundException, so a toast is
                // shown instead.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    getActivity().startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "No app installed to play this file", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The adapter is set before the task starts, so onPostExecute always has an adapter to
        // fill.
        adapter = new DownloadedVideoHDAdapter(getActivity());
        listView.setAdapter(adapter);

        // doInBackground runs on a worker thread and onPostExecute on the main thread, where
        // adapter.addAll updates the list.
        new AsyncTask<Void, Void, List<VideoBean>>() {
            @Override
            protected void onPostExecute(List<VideoBean> videoBeanList) {
                super.onPostExecute(videoBeanList);
                adapter.addAll(videoBeanList);
            }

            @Override
            protected List<VideoBean> doInBackground(Void... voids) {
                adapter.clear();
                File dir = new File(VideoAppConfig.getAudioDir());
                List<VideoBean> videoLists = new ArrayList<>();
                // A missing directory leaves the list empty, so the screen shows no rows rather
                // than failing.
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    videoLists.clear();
                    // listFiles() returns null when the directory can't be read
                    if (files != null) {
                        // Walks the array from last to first, so rows come out reversed from
                        // listFiles order; with files a, b, c the rows read c, b, a.
                        for (int i = files.length - 1; i >= 0; i--) {
                            // Subdirectories are skipped; only regular files become rows.
                            if (files[i].isFile()) {
                                String fileName = files[i].getName();
                                VideoBean videoBean = new VideoBean();
                                videoBean.setName(fileName);
                                videoBean.setUrl(files[i].getPath());
                                videoLists.add(videoBean);
                            }
                        }
                    }
                }
                // A list is returned in every case, possibly empty, so addAll never receives null.
                return videoLists;
            }
        }.execute();

        return rootView;
    }
}
