/*
 * Lets the user paste a media page link, check it against the site chosen on the previous screen,
 * and then either stream a preview or save a file through the youtube-dl Android library. The site
 * label comes from the "name" intent extra and decides the header text and icon, and which
 * substring a link must contain. The same chain of checks is repeated in the preview path and in
 * each of the three download buttons. Preview and downloads run youtube-dl on a new RxJava thread
 * and deliver results on the main thread, and every subscription goes into one CompositeDisposable
 * that onDestroy disposes. The shared downloading flag allows one download at a time across all
 * three buttons, and down_path holds the file the last finished download wrote so the open link
 * can hand it to a player.
 */
package com.pelvorio.mp4.video.downloader.activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.githang.statusbar.StatusBarCompat;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.umeng.analytics.MobclickAgent;
import com.yausername.youtubedl_android.DownloadProgressCallback;
import com.yausername.youtubedl_android.YoutubeDL;
import com.yausername.youtubedl_android.YoutubeDLRequest;
import com.yausername.youtubedl_android.mapper.VideoFormat;
import com.yausername.youtubedl_android.mapper.VideoInfo;
import com.pelvorio.mp4.video.downloader.VideoAppConfig;
import com.pelvorio.mp4.video.downloader.JKOLMN_HDApplication;
import com.pelvorio.mp4.video.downloader.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JIKOL_PreviewHDVideoActivity extends AppCompatActivity {
    private Button btGet, btDownload, btAudio, btVideo;
    private ImageView ivClear;
    /**
     * Video view the preview plays in; getVideoDetail sets it up with the resolved stream URL, and
     * onDestroy frees it through Jzvd.releaseAllVideos.
     */
    private JzvdStd player;
    /**
     * Modal spinner shown only while getVideoDetail waits for stream info; both of its result
     * callbacks dismiss it.
     */
    private ProgressDialog dialog;
    /**
     * Filled from the last fetched VideoInfo: the title labels the player and the thumbnail is
     * loaded into the player's poster image.
     */
    private String title = "";
    private String thumbnail = "";
    /**
     * Holds the preview and download subscriptions so onDestroy can cancel any still running; once
     * disposed, any disposable added later is disposed at once.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Site label from the launching intent. When the extra is missing it is null, and every header
     * branch and site rule is skipped because each one calls equals on the string constant.
     */
    String name;
    private ImageView ivSite;
    /**
     * Path of the file the last successful download reported, or "" when none is known; the open
     * link ignores clicks while it is empty.
     */
    String down_path;
    LinearLayout llDownload;
    ProgressBar progressBar;
    TextView tvDownload;
    /**
     * True from the moment a download is submitted until its success or error callback runs. The
     * three download buttons share it, so only one youtube-dl download runs at a time.
     */
    boolean downloading = false;
    private TextView tvUse;
    TextView tvOpen;
    EditText etUrl;
    private String tube_id = "";
    private TextView tvSite;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Binds every view and handler first; the clipboard prompt and the ad load come last, and
        // the prompt's paste button writes into etUrl.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_video_jikolk);
        // Read before the header branches and click handlers below, which all compare against it.
        name = getIntent().getStringExtra("name");
        Toolbar toolbar = findViewById(R.id.toolbar_ikjnm);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"));
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            // The toolbar's arrow simply finishes this activity.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        // Temporary title; setTitle(name) below replaces it once the views are bound.
        setTitle("Get Videos");
        player = findViewById(R.id.player_ijuhb);
        ivSite = findViewById(R.id.iv_site_ijkmn);
        llDownload = findViewById(R.id.ll_download_ijkmnb);
        tvDownload = findViewById(R.id.tv_download_ikjnmb);
        tvSite = findViewById(R.id.tv_site_oplkn);
        etUrl = findViewById(R.id.et_url_ijkmn);
        // Starts empty; the clipboard prompt at the end of onCreate may fill it.
        etUrl.setText("");
        btGet = findViewById(R.id.bt_get_ijkmn);
        btGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Overwrites the field with the first clipboard item whenever one exists, even if
                // it is not a link. A clip with no text becomes the string "null" through
                // String.valueOf, and getVideoDetail then rejects it because it does not start
                // with http.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipboardManager.hasPrimaryClip() && clipData != null && clipData.getItemCount() > 0){
                    String copyUrl = String.valueOf(clipData.getItemAt(0).getText());
                    etUrl.setText(copyUrl);
                }
                // Puts the cursor at the start, so a long pasted link shows its scheme and host.
                etUrl.setSelection(0);
                // getVideoDetail returns as soon as it has posted its work, so the keyboard closes
                // without waiting for the network.
                getVideoDetail();
                InputMethodManager imm = (InputMethodManager)etUrl.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etUrl.getWindowToken(),0);
            }
        });
        ivClear = findViewById(R.id.iv_clear_hd);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the text; a preview already playing and down_path stay as they are.
                etUrl.setText("");
            }
        });
        // Created once and reused by every preview request.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Get Videos..");
        progressBar = findViewById(R.id.down_progress_hd);
        tvUse = findViewById(R.id.tv_use_hd);
        // The Html.fromHtml overload with a mode flag exists only from API 24, so older devices
        // use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvUse.setText(Html.fromHtml("<b>how to use</b>:<br/>1. Copy URL link From App or website, Fb & Ins & Twitter etc..<br/>2. Paste URL link.<br/>3. Preview or download video & Audio.", Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvUse.setText(Html.fromHtml("<b>how to use</b>:<br/>1. Copy URL link From App or website, Fb & Ins & Twitter etc..<br/>2. Paste URL link.<br/>3. Preview or download video & Audio."));
        }
        tvOpen = findViewById(R.id.tv_open_hd);
        // Shown after a download succeeds and hidden again when a new one starts, by the button
        // handlers below.
        tvOpen.setText(Html.fromHtml("<u>Open This Video File</u>"));
        tvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a download has reported its file. If that file has since been
                // removed, a toast appears instead of an intent to a missing file.
                if (!TextUtils.isEmpty(down_path)) {
                    File videoFile = new File(down_path);
                    if (!videoFile.exists()) {
                        Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Video files don't exist", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The file is shared as a content URI. The authority string must match the
                    // FileProvider declared in the app manifest, or getUriForFile throws
                    // IllegalArgumentException.
                    Uri videoURI = FileProvider.getUriForFile( JIKOL_PreviewHDVideoActivity.this, "com.pelvorio.mp4.video.downloader.provider", videoFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(videoURI, "video/*");
                    // Lets the chosen player read the content URI without holding storage
                    // permission itself.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    }
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // Asks the package manager for a handler first, so a device without a video
                    // player gets a toast instead of an ActivityNotFoundException.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "No app installed to play this file", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        setTitle(name);
        // Header text and icon for each known site label; any other label keeps whatever the
        // layout shows by default.
        if ("Facebook".equals(name)) {
            tvSite.setText("Video Downloader For Facebook");
            ivSite.setImageResource(R.mipmap.facebook_jikm);
        } else if ("Twitter".equals(name)) {
            tvSite.setText("Video Downloader For Twitter");
            ivSite.setImageResource(R.mipmap.twitter_ujkmnb);
        } else if ("Instagram".equals(name)) {
            tvSite.setText("Video Downloader For Instagram");
            ivSite.setImageResource(R.mipmap.instagram_iklopou);
        } else if ("Tumblr".equals(name)) {
            tvSite.setText("Video Downloader For Tumblr");
            ivSite.setImageResource(R.mipmap.tumblr_uhygbv);
        } else if ("Tiktok".equals(name)) {
            tvSite.setText("Video Downloader For Tiktok");
            ivSite.setImageResource(R.mipmap.tiktok_uhygvc);
        } else if ("Vimeo".equals(name)) {
            tvSite.setText("Video Downloader For Vimeo");
            ivSite.setImageResource(R.mipmap.vimeo_uhnbv);
        } else if ("Dailymotion".equals(name)) {
            tvSite.setText("Video Downloader For Dailymotion");
            ivSite.setImageResource(R.mipmap.dailymotion_ujhbnv);
        } else if ("LiveLeak".equals(name)) {
            tvSite.setText("Video Downloader For LiveLeak");
            ivSite.setImageResource(R.mipmap.liveleak_ujhbnv);
        } else if ("BiliBili".equals(name)) {
            tvSite.setText("Video Downloader For BiliBili");
            ivSite.setImageResource(R.mipmap.bilibili_ikolmn);
        } else if ("VK".equals(name)) {
            tvSite.setText("Video Downloader For VK");
            ivSite.setImageResource(R.mipmap.vk_jnbhgv);
        } else if ("More".equals(name)) {
            tvSite.setText("Download More..");
            ivSite.setImageResource(R.mipmap.more_jujnmb);
            setTitle("Download More..");
        }
        btDownload = findViewById(R.id.bt_download_hd);
        btDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run on a lower-cased copy so host matching ignores case, while the
                // request below sends the field text as typed.
                final String url = etUrl.getText().toString().toLowerCase();
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "The url cannot be empty!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Unless is_vip is set, any link containing either substring stops at a warning
                // dialog whose button only closes it.
                if (!JKOLMN_HDApplication.is_vip && (url.contains("youtube") || url.contains("youtu.be"))) {
                    new AlertDialog.Builder(JIKOL_PreviewHDVideoActivity.this).setTitle("Warning").setMessage("Due to YouTube terms, you cannot download YouTube videos!").setPositiveButton("Ok, I know.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).create().show();
                    return;
                }
                // Each site label needs its own substring anywhere in the link. For example, the
                // "VK" label accepts any link with those two letters in it. Labels with no rule
                // here, "More" among them, accept any http or https link.
                if ("Facebook".equals(name) && !url.contains("facebook.com/")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Facebook Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("Twitter".equals(name) && !url.contains("twitter.com/")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Twitter Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("Instagram".equals(name) && !url.contains("instagram.com/")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Instagram Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("Tumblr".equals(name) && !url.contains("tumblr.com/")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Tumblr Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("Tiktok".equals(name) && !url.contains("tiktok")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Tiktok Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("Vimeo".equals(name) && !url.contains("vimeo")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Vimeo Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("Dailymotion".equals(name) && !url.contains("dailymotion")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Dailymotion Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("LiveLeak".equals(name) && !url.contains("liveleak")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "LiveLeak Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("BiliBili".equals(name) && !url.contains("bilibili")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "BiliBili Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("VK".equals(name) && !url.contains("vk")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "VK Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("More".equals(name)) {
                }
                // Checked after validation, so a bad link still gets its own message while a
                // download is running.
                if (downloading) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "cannot start download. a download is already in progress", Toast.LENGTH_LONG).show();
                    return;
                }
                // Shows a ready ad or starts loading one; it does not wait for the ad to close
                // before the download starts.
                loadAd();
                // Set before the request is built, so a second tap on any of the three buttons
                // hits the check above.
                downloading = true;
                File youtubeDLDir = new File(VideoAppConfig.getVideoDir());
                YoutubeDLRequest request = new YoutubeDLRequest(etUrl.getText().toString());
                // youtube-dl output template: the video title and the extension youtube-dl picks
                // replace the placeholders. The _best suffix keeps this file apart from the
                // _bestaudio and _bestvideo files of the same title.
                request.addOption("-o", youtubeDLDir.getAbsolutePath() + "/%(title)s_best.%(ext)s");
                // "best" selects the best format that already holds both video and audio in one
                // file, so no merge step is needed.
                request.addOption("-f", "best");
                progressBar.setProgress(0);
                tvDownload.setText("Downloading 0% ..");
                llDownload.setVisibility(View.VISIBLE);
                // execute blocks until youtube-dl finishes, so it runs on a new thread. Progress
                // callbacks arrive on that thread and must switch to the UI thread before touching
                // views. The bar takes the truncated integer, so 42.7 becomes 42, while the label
                // shows 42.7.
                final Disposable disposable = Observable.fromCallable(() -> YoutubeDL.getInstance().execute(request, new DownloadProgressCallback() {
                    @Override
                    public void onProgressUpdate(float progress, long etaInSeconds) {
                        runOnUiThread(() -> {
                            progressBar.setProgress((int) progress);
                            tvDownload.setText("Downloading " + progress + "% ..");
                        });
                    }
                })).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(youtubeDLResponse -> {
                    // Runs on the main thread after this click handler has returned, so it always
                    // sees down_path already cleared below and then replaces it.
                    progressBar.setProgress(100);
                    tvDownload.setText("Downloaded 100%");
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "download successful", Toast.LENGTH_LONG).show();
                    downloading = false;
                    // Empty when the output has no destination line; the open link then does
                    // nothing.
                    down_path = downloadedPath(youtubeDLResponse.getOut());
                    tvOpen.setVisibility(View.VISIBLE);
                    // The rating prompt appears only while getScore is 0, and then on about one
                    // success in ten, since nextInt(10) returns 1 for one of its ten values.
                    if (VideoAppConfig.getScore(JIKOL_PreviewHDVideoActivity.this) == 0 && new Random().nextInt(10) == 1) {
                        new AlertDialog.Builder(JIKOL_PreviewHDVideoActivity.this).setTitle("Ratings and reviews").setMessage("Go to the Play Store to rate?").setPositiveButton("Yes, I do.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Records the acceptance so later successes skip the prompt; "No"
                                // records nothing, so the prompt can come back.
                                VideoAppConfig.setScore(JIKOL_PreviewHDVideoActivity.this);
                                VideoAppConfig.launchAppDetail(JIKOL_PreviewHDVideoActivity.this, getPackageName());
                            }
                        }).setNegativeButton("No", null).create().show();
                    }
                }, e -> {
                    // Any error resets the flag so the next tap can start again; the progress
                    // strip keeps its last value and text.
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "download failed", Toast.LENGTH_LONG).show();
                    downloading = false;
                });
                // Registered so onDestroy can cancel it and stop the callbacks from touching views
                // after the activity is gone.
                compositeDisposable.add(disposable);
                // Clears the previous result. The success callback cannot run before this handler
                // ends, because observeOn posts it to the main looper.
                tvOpen.setVisibility(View.GONE);
                down_path = "";
            }
        });
        btAudio = findViewById(R.id.bt_audio_hd);
        btAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same validation chain as the download button and in the same order; the preview
                // path and all three buttons each keep their own copy of every site rule.
                final String url = etUrl.getText().toString().toLowerCase();
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "The url cannot be empty!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!JKOLMN_HDApplication.is_vip && (url.contains("youtube") || url.contains("youtu.be"))) {
                    new AlertDialog.Builder(JIKOL_PreviewHDVideoActivity.this).setTitle("Warning").setMessage("Due to YouTube terms, you cannot download YouTube videos!").setPositiveButton("Ok, I know.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).create().show();
                    return;
                }
                if ("Facebook".equals(name) && !url.contains("facebook.com/")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Facebook Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("Twitter".equals(name) && !url.contains("twitter.com/")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Twitter Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("Instagram".equals(name) && !url.contains("instagram.com/")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Instagram Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("Tumblr".equals(name) && !url.contains("tumblr.com/")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Tumblr Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("Tiktok".equals(name) && !url.contains("tiktok")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Tiktok Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("Vimeo".equals(name) && !url.contains("vimeo")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Vimeo Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("Dailymotion".equals(name) && !url.contains("dailymotion")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Dailymotion Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("LiveLeak".equals(name) && !url.contains("liveleak")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "LiveLeak Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("BiliBili".equals(name) && !url.contains("bilibili")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "BiliBili Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("VK".equals(name) && !url.contains("vk")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "VK Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("More".equals(name)) {
                }
                // Shares the flag with the other buttons, so an audio download cannot start while
                // a video download is running.
                if (downloading) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "cannot start download. a download is already in progress", Toast.LENGTH_LONG).show();
                    return;
                }
                loadAd();
                downloading = true;
                // Audio goes to the audio directory from VideoAppConfig, and the _bestaudio suffix
                // keeps it apart from video files of the same title.
                File youtubeDLDir = new File(VideoAppConfig.getAudioDir());
                YoutubeDLRequest request = new YoutubeDLRequest(etUrl.getText().toString());
                request.addOption("-o", youtubeDLDir.getAbsolutePath() + "/%(title)s_bestaudio.%(ext)s");
                // Slashes give youtube-dl a fallback order: an mp3 format first, then m4a, then
                // the best audio-only stream with any extension.
                request.addOption("-f", "mp3/m4a/bestaudio");
                progressBar.setProgress(0);
                tvDownload.setText("Downloading 0% ..");
                llDownload.setVisibility(View.VISIBLE);
                // Same threading as the video download: a blocking execute on a new thread, with
                // progress forwarded through runOnUiThread.
                final Disposable disposable = Observable.fromCallable(() -> YoutubeDL.getInstance().execute(request, new DownloadProgressCallback() {
                    @Override
                    public void onProgressUpdate(float progress, long etaInSeconds) {
                        runOnUiThread(() -> {
                            progressBar.setProgress((int) progress);
                            tvDownload.setText("Downloading " + progress + "% ..");
                        });
                    }
                })).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(youtubeDLResponse -> {
                    progressBar.setProgress(100);
                    tvDownload.setText("Downloaded 100%");
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "download successful", Toast.LENGTH_LONG).show();
                    downloading = false;
                    // Stored for the open link in the same way as a video download.
                    down_path = downloadedPath(youtubeDLResponse.getOut());
                    tvOpen.setVisibility(View.VISIBLE);
                    if (VideoAppConfig.getScore(JIKOL_PreviewHDVideoActivity.this) == 0 && new Random().nextInt(10) == 1) {
                        new AlertDialog.Builder(JIKOL_PreviewHDVideoActivity.this).setTitle("Ratings and reviews").setMessage("Go to the Play Store to rate?").setPositiveButton("Yes, I do.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                VideoAppConfig.setScore(JIKOL_PreviewHDVideoActivity.this);
                                VideoAppConfig.launchAppDetail(JIKOL_PreviewHDVideoActivity.this, getPackageName());
                            }
                        }).setNegativeButton("No", null).create().show();
                    }
                }, e -> {
                    // Every failure is reported as "No Audio", whatever the cause, a network error
                    // included.
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "No Audio", Toast.LENGTH_LONG).show();
                    downloading = false;
                });
                compositeDisposable.add(disposable);
                // Same order as in the download button: the old result is cleared after
                // subscribing, before the main-thread callback can run.
                tvOpen.setVisibility(View.GONE);
                down_path = "";
            }
        });
        btVideo = findViewById(R.id.bt_video_hd);
        btVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Third copy of the validation chain; the download flag check after it is shared
                // with the other two buttons.
                final String url = etUrl.getText().toString().toLowerCase();
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "The url cannot be empty!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!JKOLMN_HDApplication.is_vip && (url.contains("youtube") || url.contains("youtu.be"))) {
                    new AlertDialog.Builder(JIKOL_PreviewHDVideoActivity.this).setTitle("Warning").setMessage("Due to YouTube terms, you cannot download YouTube videos!").setPositiveButton("Ok, I know.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).create().show();
                    return;
                }
                if ("Facebook".equals(name) && !url.contains("facebook.com/")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Facebook Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("Twitter".equals(name) && !url.contains("twitter.com/")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Twitter Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("Instagram".equals(name) && !url.contains("instagram.com/")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Instagram Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("Tumblr".equals(name) && !url.contains("tumblr.com/")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Tumblr Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("Tiktok".equals(name) && !url.contains("tiktok")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Tiktok Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("Vimeo".equals(name) && !url.contains("vimeo")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Vimeo Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("Dailymotion".equals(name) && !url.contains("dailymotion")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "Dailymotion Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("LiveLeak".equals(name) && !url.contains("liveleak")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "LiveLeak Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("BiliBili".equals(name) && !url.contains("bilibili")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "BiliBili Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("VK".equals(name) && !url.contains("vk")) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "VK Url is not valid!", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("More".equals(name)) {
                }
                if (downloading) {
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "cannot start download. a download is already in progress", Toast.LENGTH_LONG).show();
                    return;
                }
                loadAd();
                downloading = true;
                // The video-only download uses the video directory, and its _bestvideo suffix
                // keeps it from colliding with the _best file of the same title.
                File youtubeDLDir = new File(VideoAppConfig.getVideoDir());
                YoutubeDLRequest request = new YoutubeDLRequest(etUrl.getText().toString());
                request.addOption("-o", youtubeDLDir.getAbsolutePath() + "/%(title)s_bestvideo.%(ext)s");
                // "bestvideo" picks a video-only stream, so the saved file may have no audio
                // track.
                request.addOption("-f", "bestvideo");
                progressBar.setProgress(0);
                tvDownload.setText("Downloading 0% ..");
                llDownload.setVisibility(View.VISIBLE);
                // Blocking execute on a new thread, with UI updates switched back through
                // runOnUiThread, as in the other two buttons.
                final Disposable disposable = Observable.fromCallable(() -> YoutubeDL.getInstance().execute(request, new DownloadProgressCallback() {
                    @Override
                    public void onProgressUpdate(float progress, long etaInSeconds) {
                        runOnUiThread(() -> {
                            progressBar.setProgress((int) progress);
                            tvDownload.setText("Downloading " + progress + "% ..");
                        });
                    }
                })).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(youtubeDLResponse -> {
                    progressBar.setProgress(100);
                    tvDownload.setText("Downloaded 100%");
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "download successful", Toast.LENGTH_LONG).show();
                    downloading = false;
                    down_path = downloadedPath(youtubeDLResponse.getOut());
                    tvOpen.setVisibility(View.VISIBLE);
                    if (VideoAppConfig.getScore(JIKOL_PreviewHDVideoActivity.this) == 0 && new Random().nextInt(10) == 1) {
                        new AlertDialog.Builder(JIKOL_PreviewHDVideoActivity.this).setTitle("Ratings and reviews").setMessage("Go to the Play Store to rate?").setPositiveButton("Yes, I do.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                VideoAppConfig.setScore(JIKOL_PreviewHDVideoActivity.this);
                                VideoAppConfig.launchAppDetail(JIKOL_PreviewHDVideoActivity.this, getPackageName());
                            }
                        }).setNegativeButton("No", null).create().show();
                    }
                }, e -> {
                    // Every failure is reported as "No Video", whatever youtube-dl's error was.
                    Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "No Video", Toast.LENGTH_LONG).show();
                    downloading = false;
                });
                compositeDisposable.add(disposable);
                tvOpen.setVisibility(View.GONE);
                // Cleared after subscribing; the success callback, posted to the main looper, sets
                // it again later.
                down_path = "";
            }
        });
        // On opening, a clipboard link starting with http or https is offered in a dialog. A clip
        // with no text becomes "null" and fails the scheme test, so no dialog appears.
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            String content = String.valueOf(clipData.getItemAt(0).getText());
            if (!TextUtils.isEmpty(content) && (content.startsWith("http://") || content.startsWith("https://"))) {
                // Pasting only fills the field and starts nothing. The dialog has no other button,
                // so dismissing it leaves the field empty.
                new AlertDialog.Builder(this).setTitle("Paste it into the downloader?").setMessage(content).setPositiveButton("Paste", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        etUrl.setText(content);
                    }
                }).create().show();
            }
        }
        // Created and loaded here, before any button can be tapped; loadAd and onDestroy both use
        // it without a null check.
        mInterstitial = new MoPubInterstitial(this, VideoAppConfig.MOPUB_AD_UNIT_ID);
        mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                Log.d("test", "test");
            }
            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                Log.d("test", "test");
            }
            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                Log.d("test", "test");
            }
            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                Log.d("test", "test");
            }
            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                Log.d("test", "test");
                // A new ad is requested as soon as one is closed, so the next download can show
                // it.
                mInterstitial.load();
            }
        });
        mInterstitial.load();
    }
    /**
     * Set in onCreate, used by loadAd, and destroyed in onDestroy.
     */
    private MoPubInterstitial mInterstitial;
    public void loadAd() {
        // Shows a loaded ad, otherwise starts a load so a later call can show it; it never blocks
        // the caller.
        if (mInterstitial.isReady())
            mInterstitial.show();
        else
            mInterstitial.load();
    }
    /**
     * The file that youtube-dl wrote, or found already downloaded, as its output names it; "" when
     * it names none.
     */
    private static String downloadedPath(String out) {
        // MULTILINE lets ^ and $ match each output line. For "[download] Destination:
        // /videos/clip_best.mp4", group 1 is /videos/clip_best.mp4. For "[download]
        // /videos/clip_best.mp4 has already been downloaded", group 1 is null and group 2 holds
        // the path. Only the first matching line counts.
        Matcher matcher = Pattern.compile("^\\[download\\] (?:Destination: (.+)|(.+) has already been downloaded)$", Pattern.MULTILINE).matcher(out);
        return !matcher.find() ? "" : matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
    }
    /**
     * Picks the stream to preview. First choice is the format whose id equals the format id
     * youtube-dl chose for the info (set by -f best in getVideoDetail), then the first mp4 format,
     * and otherwise null. A null info or format list shows a toast and returns null.
     */
    private String getVideoUrl(VideoInfo videoInfo) {
        if (videoInfo == null || videoInfo.getFormats() == null) {
            Toast.makeText(this, "failed to get stream url", Toast.LENGTH_LONG).show();
            return null;
        } else {
            for (VideoFormat format : videoInfo.getFormats()) {
                if (format.getFormatId() != null && format.getFormatId().equals(videoInfo.getFormatId())) {
                    return format.getUrl();
                }
            }
        }
        // Reached only when no format's id matched the chosen one.
        for (VideoFormat format : videoInfo.getFormats()) {
            if ("mp4".equals(format.getExt())) {
                return format.getUrl();
            }
        }
        return null;
    }
    /**
     * Validates the field like the download buttons, then fetches metadata only and plays the
     * chosen stream in the embedded player. It neither checks nor sets downloading, so a preview
     * can run while a download is in progress.
     */
    private void getVideoDetail() {
        final String url = etUrl.getText().toString().toLowerCase();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "The url cannot be empty!", Toast.LENGTH_LONG).show();
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            Toast.makeText(this, "Url is not valid!", Toast.LENGTH_LONG).show();
            return;
        }
        if (!JKOLMN_HDApplication.is_vip &&
                (url.contains("youtube") || url.contains("youtu.be"))) {
            new AlertDialog.Builder(this)
                    .setTitle("Warning")
                    .setMessage("Due to YouTube terms, you cannot download YouTube videos!")
                    .setPositiveButton("Ok, I know.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).create().show();
            return;
        }
        if ("Facebook".equals(name) && !url.contains("facebook.com/")) {
            Toast.makeText(this, "Facebook Url is not valid!", Toast.LENGTH_LONG).show();
            return;
        }
        if ("Twitter".equals(name) && !url.contains("twitter.com/")) {
            Toast.makeText(this, "Twitter Url is not valid!", Toast.LENGTH_LONG).show();
            return;
        }
        if ("Instagram".equals(name) && !url.contains("instagram.com/")) {
            Toast.makeText(this, "Instagram Url is not valid!", Toast.LENGTH_LONG).show();
            return;
        }
        if ("Tumblr".equals(name) && !url.contains("tumblr.com/")) {
            Toast.makeText(this, "Tumblr Url is not valid!", Toast.LENGTH_LONG).show();
            return;
        }
        if ("Tiktok".equals(name) && !url.contains("tiktok")) {
            Toast.makeText(this, "Tiktok Url is not valid!", Toast.LENGTH_LONG).show();
            return;
        }
        if ("Vimeo".equals(name) && !url.contains("vimeo")) {
            Toast.makeText(this, "Vimeo Url is not valid!", Toast.LENGTH_LONG).show();
            return;
        }
        if ("Dailymotion".equals(name) && !url.contains("dailymotion")) {
            Toast.makeText(this, "Dailymotion Url is not valid!", Toast.LENGTH_LONG).show();
            return;
        }
        if ("LiveLeak".equals(name) && !url.contains("liveleak")) {
            Toast.makeText(this, "LiveLeak Url is not valid!", Toast.LENGTH_LONG).show();
            return;
        }
        if ("BiliBili".equals(name) && !url.contains("bilibili")) {
            Toast.makeText(this, "BiliBili Url is not valid!", Toast.LENGTH_LONG).show();
            return;
        }
        if ("VK".equals(name) && !url.contains("vk")) {
            Toast.makeText(this, "VK Url is not valid!", Toast.LENGTH_LONG).show();
            return;
        }
        if ("More".equals(name)) {
        }
        // Shown before subscribing and dismissed in both callbacks, so it stays up only while the
        // request is pending.
        dialog.show();
        final Disposable disposable = Observable.fromCallable(() -> {
            // Sends the field text as typed, not the lower-cased copy checked above.
            YoutubeDLRequest request = new YoutubeDLRequest(etUrl.getText().toString());
            request.addOption("-f", "best");
            // getInfo returns metadata without downloading; -f best makes the info's format id
            // name the single-file format that getVideoUrl looks for.
            return YoutubeDL.getInstance().getInfo(request);
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(videoInfo -> {
            dialog.dismiss();
            final String videoUrl = getVideoUrl(videoInfo);
            // Title and thumbnail are stored even when no stream URL is found.
            title = videoInfo.getTitle();
            thumbnail = videoInfo.getThumbnail();
            if (TextUtils.isEmpty(videoUrl)) {
                Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "failed to get stream url", Toast.LENGTH_LONG).show();
            } else {
                player.setUp(videoUrl, title);
                player.startVideo();
                // Glide ties the load to this activity, and the image fills the player's poster
                // view while the stream starts.
                Glide.with(this).load(thumbnail).centerCrop().into(player.posterImageView);
            }
        }, e -> {
            dialog.dismiss();
            // Any metadata failure ends here, including a site youtube-dl cannot handle.
            Toast.makeText(JIKOL_PreviewHDVideoActivity.this, "streaming failed. failed to get stream info", Toast.LENGTH_LONG).show();
        });
        compositeDisposable.add(disposable);
    }
    @Override
    protected void onDestroy() {
        // Disposing first cancels pending callbacks that would otherwise touch the views and
        // dialog of a destroyed activity.
        compositeDisposable.dispose();
        // Stops and frees any player the preview started.
        Jzvd.releaseAllVideos();
        mInterstitial.destroy();
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // The player gets the back press first; when backPress returns true, for example on
        // leaving full screen, the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics library can record this screen's
        // session.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
}
