/*
 * Shows a list of video sites and opens a preview screen for the tapped site, trying to show an
 * interstitial ad on each tap. onCreate builds the list and starts a background YoutubeDL engine
 * update. It closes the screen when the locale country is "IN", asks for storage write permission
 * on API 23 and up, fetches a remote version JSON and starts the MoPub SDK. The MoPub init
 * callback creates mInterstitial, which loadAd and onDestroy both use. The version response sets
 * the shared JKOLMN_HDApplication.is_vip flag and decides whether an update dialog appears.
 */
package com.pelvorio.mp4.video.downloader.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.githang.statusbar.StatusBarCompat;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.umeng.analytics.MobclickAgent;
import com.yausername.youtubedl_android.YoutubeDL;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.pelvorio.mp4.video.downloader.VideoAppConfig;
import com.pelvorio.mp4.video.downloader.JKOLMN_HDApplication;
import com.pelvorio.mp4.video.downloader.R;
import com.pelvorio.mp4.video.downloader.adapter.HDVideoSiteAdapter;
import com.pelvorio.mp4.video.downloader.bean.Version;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class UIJH_ListSiteActivity extends AppCompatActivity {

    private ListView listView;
    private HDVideoSiteAdapter adapter;
    /**
     * Stays null until MoPub finishes initializing, so every method that touches it checks for
     * null first.
     */
    private MoPubInterstitial mInterstitial;
    /**
     * Holds the YoutubeDL update subscription; onDestroy disposes it once, and RxJava disposes
     * anything added after that right away.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_site_jiuhnb);
        Toolbar toolbar = findViewById(R.id.toolbar_ikjnm);
        setSupportActionBar(toolbar);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"));
        listView = findViewById(R.id.list_view_uhygvb);
        adapter = new HDVideoSiteAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UIJH_ListSiteActivity.this, JIKOL_PreviewHDVideoActivity.class);
                // The tapped row's adapter item travels to the preview under the "name" extra.
                intent.putExtra("name", adapter.getItem(position));
                startActivity(intent);
                // Starting the preview does not wait for the ad; loadAd either shows an
                // interstitial that is ready or only asks for one for a later tap.
                loadAd();
            }
        });

        // This runs before the locale check, so the engine update starts even when the activity is
        // about to close.
        updateYoutubeDL();

        Configuration config = getResources().getConfiguration();
        Locale locale = config.locale;
        // config.locale is the primary locale of the current configuration, and its two-letter
        // country code, such as "IN", decides whether the screen stays open.
        String mcountryCode = locale.getCountry();
        if ("IN".equalsIgnoreCase(mcountryCode)) {
            // finish() only schedules the close, so the rest of the setup below still runs.
            finish();
        }
        // Runtime permission requests exist only from API 23 (M); below that, the manifest grant
        // applies at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionForDownload();
        }
        version();
        // Initialization is asynchronous; the interstitial is created later in the listener from
        // initSdkListener, not here.
        MoPub.initializeSdk(this, new SdkConfiguration.Builder(VideoAppConfig.MOPUB_AD_UNIT_ID).build(), initSdkListener());
    }

    /**
     * Returns a listener that, once the SDK is ready, creates the interstitial, attaches its event
     * listener and starts the first load.
     */
    private SdkInitializationListener initSdkListener() {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                mInterstitial = new MoPubInterstitial(UIJH_ListSiteActivity.this, VideoAppConfig.MOPUB_AD_UNIT_ID);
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
                        // Reloading after each dismissal lets the next loadAd call find an ad
                        // ready instead of only starting a load.
                        mInterstitial.load();
                    }
                });

                mInterstitial.load();
            }
        };
    }

    public void loadAd() {
        // The interstitial only exists once the ad SDK has finished initializing
        if (mInterstitial == null) {
            return;
        }
        // When isReady is false, this tap shows nothing and only requests a load.
        if (mInterstitial.isReady()) {
            mInterstitial.show();
        } else {
            mInterstitial.load();
        }
    }

    private void updateYoutubeDL() {
        // fromCallable runs the update on a new thread through subscribeOn, and the status arrives
        // on the main thread; the empty error consumer keeps a failed update from being raised as
        // an unhandled Rx error.
        Disposable disposable = Observable.fromCallable(() -> YoutubeDL.getInstance().updateYoutubeDL(getApplication()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    if (status == YoutubeDL.UpdateStatus.DONE) {

                    } else if (status == YoutubeDL.UpdateStatus.ALREADY_UP_TO_DATE) {

                    }
                }, e -> {
                });
        // Registered so onDestroy can cancel the subscription if the activity dies before the
        // update finishes.
        compositeDisposable.add(disposable);
    }


    /**
     * Collects only permissions not yet granted, so the system dialog appears only when something
     * is missing; WRITE_EXTERNAL_STORAGE is the only one checked.
     */
    private void checkPermissionForDownload() {
        List<String> reqList = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            reqList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (reqList.size() != 0) {
            String[] req = new String[reqList.size()];
            reqList.toArray(req);
            // 1000 is the request code that onRequestPermissionsResult matches.
            requestPermissions(req, 1000);
        }

    }

    /**
     * An empty array returns true because the loop finds no denial; {GRANTED, DENIED} returns
     * false at the second entry.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes the screen on any other request code or any denial; an interrupted request
        // delivers an empty grantResults, which counts as all granted here.
        if (requestCode != 1000 || !hasAllPermissionsGranted(grantResults)) {
            finish();
        }
    }

    /**
     * The request runs asynchronously: parseNetworkResponse turns the body into a Version, then
     * onResponse or onError runs with the outcome.
     */
    private void version() {
        OkHttpUtils.get()
                .url("https://raw.example/tubeversion/master/Tube04.json")
                .build()
                .execute(new Callback<Version>() {
                    @Override
                    public Version parseNetworkResponse(Response response, int arg1) throws Exception {
                        // An OkHttp response body can be read only once, so the whole string is
                        // taken in one call.
                        String jsonString = response.body().string();
                        JSONObject jsonObject = new JSONObject(jsonString);
                        Version version = new Version();
                        // A missing or mistyped key makes JSONObject throw JSONException, so no
                        // Version reaches onResponse.
                        version.setApp_id(jsonObject.getString("app_id"));
                        version.setApp_id_new(jsonObject.getString("app_id_new"));
                        version.setVersion_code(jsonObject.getInt("version_code"));
                        version.setVersion_name(jsonObject.getString("version_name"));
                        version.setDesc(jsonObject.getString("desc"));
                        version.setIs_force(jsonObject.getBoolean("is_force"));
                        version.setTube_num(jsonObject.getInt("tube_num"));
                        return version;
                    }

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        // On a network or parse failure, is_vip falls back to the value that
                        // VideoAppConfig.setIs_vip stored earlier.
                        if (VideoAppConfig.getIs_vip(UIJH_ListSiteActivity.this)) {
                            JKOLMN_HDApplication.is_vip = true;
                        } else {
                            JKOLMN_HDApplication.is_vip = false;
                        }
                    }

                    @Override
                    public void onResponse(final Version version, int arg1) {
                        // A stored flag wins; otherwise the remote tube_num chooses which device
                        // checks must all pass before is_vip is set and stored.
                        if (VideoAppConfig.getIs_vip(UIJH_ListSiteActivity.this)) {
                            JKOLMN_HDApplication.is_vip = true;
                        } else {
                            // For tube_num 10011, every nested check must pass: hasSim_q, both
                            // no_cn checks, YouTube and Twitter installed, and either Facebook
                            // package. If any check fails, is_vip is left unchanged.
                            if (version.getTube_num() == 10011) {
                                if (VideoAppConfig.hasSim_q(UIJH_ListSiteActivity.this)) {
                                    if (VideoAppConfig.checkCountryIso_no_cn(UIJH_ListSiteActivity.this)) {
                                        if (VideoAppConfig.checkCountryCode_no_cn(UIJH_ListSiteActivity.this)) {
                                            if (VideoAppConfig.isApplicationAvilible(UIJH_ListSiteActivity.this, "com.google.android.youtube")) {
                                                if (VideoAppConfig.isApplicationAvilible(UIJH_ListSiteActivity.this, "com.twitter.android")) {
                                                    if (VideoAppConfig.isApplicationAvilible(UIJH_ListSiteActivity.this, "com.facebook.katana")
                                                            || VideoAppConfig.isApplicationAvilible(UIJH_ListSiteActivity.this, "com.facebook.lite")) {
                                                        JKOLMN_HDApplication.is_vip = true;
                                                        // Storing the flag means later launches take the
                                                        // first branch no matter what the remote tube_num
                                                        // says.
                                                        VideoAppConfig.setIs_vip(UIJH_ListSiteActivity.this);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (version.getTube_num() == 10012) {
                                // tube_num 10012 needs only checkCountryCode_no_cn; any other
                                // tube_num leaves is_vip unchanged.
                                if (VideoAppConfig.checkCountryCode_no_cn(UIJH_ListSiteActivity.this)) {
                                    JKOLMN_HDApplication.is_vip = true;
                                    VideoAppConfig.setIs_vip(UIJH_ListSiteActivity.this);
                                }
                            }
                        }

                        // The update dialog appears only when the remote version_code is strictly
                        // greater than the installed one, and only while the activity is neither
                        // finishing nor destroyed, since a dialog needs a live window.
                        if (!isFinishing() && !isDestroyed() && version.getVersion_code() > VideoAppConfig.getVersionCode(UIJH_ListSiteActivity.this)) {
                            // The inflated layout supplies the two buttons, so the builder defines
                            // no buttons of its own.
                            View view = View.inflate(UIJH_ListSiteActivity.this, R.layout.view_alert_ikkuyy, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(UIJH_ListSiteActivity.this);
                            builder.setMessage(version.getDesc())
                                    .setTitle("App Version")
                                    .setView(view)
                                    .setCancelable(false)
                                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            // Back dismisses the dialog and also closes the
                                            // activity for a forced update; returning true
                                            // consumes the key so the default back handling does
                                            // not run.
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                dialog.dismiss();
                                                if (version.isIs_force()) {
                                                    finish();
                                                }
                                                return true;
                                            }
                                            return false;
                                        }
                                    }).create();
                            // builder.show() builds and displays its own dialog instance, and that
                            // is the instance the buttons below dismiss.
                            final AlertDialog dialog = builder.show();
                            RadioButton bt_cancel_hd = view.findViewById(R.id.bt_cancel_hd);
                            RadioButton bt_go = view.findViewById(R.id.bt_go);
                            bt_cancel_hd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            bt_go.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Go leaves the dialog open and passes app_id_new to
                                    // launchAppDetail, so the target can differ from this app's
                                    // package.
                                    VideoAppConfig.launchAppDetail(UIJH_ListSiteActivity.this, version.getApp_id_new());
                                }
                            });
                            // With cancel hidden on a forced update, the only ways out are Go and
                            // Back, and Back then finishes the activity.
                            if (version.isIs_force()) {
                                bt_cancel_hd.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each matching id starts a screen or shows the rating prompt, and every path then returns
        // the superclass result.
        if (item.getItemId() == R.id.action_downloaded_uhjnb) {
            startActivity(new Intent(this, JIUYH_DownloadedHDVideoActivity.class));
        } else if (item.getItemId() == R.id.action_support_sdfh) {
            startActivity(new Intent(this, JIUOK_SupportSiteActivity.class));
        } else if (item.getItemId() == R.id.action_score_uhjk) {
            new AlertDialog.Builder(this)
                    .setTitle("Ratings and reviews")
                    .setMessage("Would you like to rate us stars?")
                    .setPositiveButton("Yes, I do.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The score flag is recorded before launchAppDetail opens this app's
                            // own package.
                            VideoAppConfig.setScore(UIJH_ListSiteActivity.this);
                            VideoAppConfig.launchAppDetail(UIJH_ListSiteActivity.this, getPackageName());
                        }
                    })
                    .setNegativeButton("No", null)
                    .create()
                    .show();

        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onSupportNavigateUp() {
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session timing is paired: this onResume call and the onPause call below must
        // both run for each visible period.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        // Disposing first stops the update callback from reaching a dying activity; the
        // interstitial is destroyed only if MoPub init ever created it.
        compositeDisposable.dispose();
        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
        MoPub.onDestroy(this);
        super.onDestroy();
    }
}
