/*
 * Shows a full-screen carousel of six bundled images while a DownLoadTask runs. In
 * HandlePostExecute it sends the device log to the server and leaves, either for the playlist
 * screen or for the main screen. The isShowPlayList extra, read once in onCreate with a default of
 * true, picks the route. On the main-screen route, getSaveData collects the playlist assets that
 * have a local file into arrayList. doneAction then turns them into parallel path and title lists,
 * passes them to saveData and sets the downloaded flag.
 */
package com.dranorel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import cn.lightsky.infiniteindicator.IndicatorConfiguration;
import cn.lightsky.infiniteindicator.InfiniteIndicator;
import cn.lightsky.infiniteindicator.Page;

import com.dranorel.R;
import com.dranorel.data.PlaylistData;
import com.dranorel.util.GlideLoader;
import com.toxsl.http.RequestParams;
import com.toxsl.http.SyncEventListner;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class DownloadActivity extends BaseActivity {

    private InfiniteIndicator mAnimCircleIndicator;
    private ArrayList<Page> pageViews;
    /**
     * Picks the exit route in HandlePostExecute; it stays true unless the intent says otherwise.
     */
    private boolean isShowPlayList;

    /**
     * Playlist entries whose files exist on disk, filled by getSaveData and read by doneAction.
     */
    private ArrayList<PlaylistData> arrayList = new ArrayList<>();


    /**
     * Scratch lists that doneAction fills in step, so index j of each describes the same file; it
     * clears them before and after use.
     */
    private ArrayList<String> pathList  = new ArrayList<>();
    private ArrayList<String> titleList = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        // Window features must be requested before content is set, so the no-title feature and the
        // full-screen flag come ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_download);

        if (getIntent() != null) {
            isShowPlayList = getIntent().getBooleanExtra("isShowPlayList", true);
        }

        // progressBar and videoSizeTV are inherited fields, bound here to views in this layout.
        progressBar = findViewById(R.id.progressBar);
        videoSizeTV = findViewById(R.id.videoSizeTV);

        mAnimCircleIndicator = findViewById(R.id.indicator_default_circle);

    }

    @Override
    protected void onStart() {
        // A new task is created on each onStart, so coming back to this screen runs the task
        // again.
        new DownLoadTask(this).execute();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The carousel pages are rebuilt on every resume.
        sliderView();
    }

    @Override
    public void HandlePostExecute() {
        RequestParams requestParams = new RequestParams();
        // Joining with an empty string turns a null from getLogs into the text null instead of
        // failing.
        requestParams.put("DeviceInfo[log]", "" + getLogs());
        // The request path ends with the stored authenticate key; every listener callback is
        // empty, so nothing below depends on the result of this upload.
        syncManager.sendToServer("api/device/authenticate/key/" + store.getString("authenticate_key"), requestParams, new SyncEventListner() {
            @Override
            public void onSyncStart() {

            }

            @Override
            public void onSyncProgress(int bytesWritten, int totalSize) {

            }

            @Override
            public void onSyncProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onSyncForbidden(int statusCode, String errorResponse) {

            }

            @Override
            public void onSyncSuccess(String controller, String action, boolean status, JSONObject jsonObject) {

            }

            @Override
            public void onSyncFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {

            }

            @Override
            public void onSyncFinish() {

            }

            @Override
            public void onSyncFailure(int statusCode) {

            }
        });
        // With the default of true, the playlist screen opens with fromSplash true and
        // getDataFromFile false.
        if (isShowPlayList) {
            finish();
            Intent intent = new Intent(DownloadActivity.this, PlayListActivity.class);
            intent.putExtra("fromSplash", true);
            intent.putExtra("getDataFromFile", false);
            startActivity(intent);
        } else {
            // Without a device record nothing is saved, and the app goes straight to the main
            // screen.
            if (appData.device != null) {
                getSaveData();
                doneAction();
            }
            finish();
            launchMain();
        }
    }

    @Override
    public void onBackPressed() {
    }


    /**
     * getContentPath gives the local path when the file is there and the URL otherwise. The exists
     * check then keeps an asset only when the chosen path names a file on disk.
     */
    private void getSaveData(){
        if (appData.device.playList != null) {
            int sizeArray = appData.device.playList.assets.size();
            if (sizeArray > 0) {
                // The list is cleared only when there are assets, so an empty asset list leaves
                // earlier entries in place.
                arrayList.clear();
                for (int i = 0; i < sizeArray; i++) {
                    File f =  new File(getContentPath(appData.device.playList.assets.get(i).url, appData.device.playList.title));
                    if (f.exists()){
                        PlaylistData playlistData = new PlaylistData();
                        playlistData.path = f;
                        arrayList.add(playlistData);
                    }

                }
            }
        }
    }

    /**
     * Resolves an asset to the file that getFilePathNamefromUrl builds from its URL and the
     * playlist title, or to the URL itself when that file is absent.
     */
    private String getContentPath(String url,String playListName) {
        String pathURl;
        File f = getFilePathNamefromUrl(url, playListName);
        if (f.exists()) {
            pathURl = f.getAbsolutePath();
        } else {
            pathURl = url;
        }
        return pathURl;
    }


    /**
     * Each kept file adds its absolute path and the name of its parent folder at the same index.
     * For example, /x/Demo/a.mp4 adds the path /x/Demo/a.mp4 and the title Demo.
     */
    private void doneAction(){
        pathList.clear();
        titleList.clear();
        if (arrayList != null && arrayList.size() > 0) {
            for (int j = 0; j < arrayList.size(); j++) {
                String path = arrayList.get(j).path.getAbsolutePath();
                pathList.add(path);
                // Overwritten on each pass, so this key ends up holding the last file's path.
                store.saveString("path", path);
                titleList.add(arrayList.get(j).path.getParentFile().getName());
            }
            saveData( pathList ,titleList, false);
            pathList.clear();
            titleList.clear();
            // Set only when at least one existing file was found.
            store.setBoolean("downloaded" , true);
        }
    }

    /**
     * initData runs first so pageViews holds fresh pages before the indicator is configured and
     * given them.
     */
    private void sliderView(){
        initData();

        IndicatorConfiguration configuration = new IndicatorConfiguration.Builder()
                .imageLoader(new GlideLoader())
                .isStopWhileTouch(false)
                .direction(1)
                .position(IndicatorConfiguration.IndicatorPosition.Center_Bottom)
                .build();

        mAnimCircleIndicator.init(configuration);
        mAnimCircleIndicator.notifyDataChange(pageViews);

    }

    /**
     * Six pages from bundled images, all with the same label; the order of this list is the order
     * they are handed to the indicator.
     */
    private void initData() {
        pageViews = new ArrayList<>();
        pageViews.add(new Page("A", R.mipmap.screen02));
        pageViews.add(new Page("A", R.mipmap.screen06));
        pageViews.add(new Page("A", R.mipmap.screen05));
        pageViews.add(new Page("A", R.mipmap.screen04));
        pageViews.add(new Page("A", R.mipmap.screen01));
        pageViews.add(new Page("A", R.mipmap.screen03));
    }
}
