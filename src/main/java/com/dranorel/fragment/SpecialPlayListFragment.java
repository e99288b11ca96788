/*
 * Builds and saves a local playlist of images and videos. Entries come from `appData.device`,
 * which can be loaded from a JSON file in the "test" playlist folder, and are shown in a
 * RecyclerView. The user adds media through two pickers; picked files are copied into a test
 * folder under external storage and the list is saved after each add. Deleting one entry or all
 * entries goes through a confirmation dialog, whose answer comes back through the `CallBack` or
 * `CallBackAll` singleton, so the fragment registers itself before each dialog. `arrayList` is
 * shared in place with the adapter: every change is made to that same list and then followed by
 * `setAdapter()` or a notify call.
 */
package com.dranorel.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.lightsky.infiniteindicator.IndicatorConfiguration;
import cn.lightsky.infiniteindicator.InfiniteIndicator;
import cn.lightsky.infiniteindicator.Page;

import com.bumptech.glide.Glide;
import com.dranorel.R;
import com.dranorel.activity.AboutActivity;
import com.dranorel.activity.BaseActivity;
import com.dranorel.adapter.SpecialPlayListAdapter;
import com.dranorel.data.DeviceDetail;
import com.dranorel.data.PlaylistData;
import com.dranorel.util.CallBack;
import com.dranorel.util.CallBackAll;
import com.dranorel.util.Const;
import com.dranorel.util.DeviceJsonFile;
import com.dranorel.util.GlideLoader;
import com.dranorel.util.PrefStore;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

import toxsl.imagebottompicker.ImageBottomPicker;
import toxsl.imagebottompicker.PickerActivity;

public class SpecialPlayListFragment extends Fragment implements View.OnClickListener,
        ImageBottomPicker.OnMultiImageSelectedListener, ImageBottomPicker.OnErrorListener, CallBack.DeleteInterface, CallBackAll.DeleteAllInterface {

    private BaseActivity baseActivity;
    /**
     * The adapter is built around this exact instance, so it is cleared and changed in place,
     * never reassigned; a new list would leave the adapter showing the old one.
     */
    private ArrayList<PlaylistData> arrayList = new ArrayList<>();
    private SpecialPlayListAdapter adapter;
    private ProgressBar progressBar;
    private Dialog dialogPD;
    private RecyclerView playListRV;
    private ImageView addIV, deleteIV, doneIV, uploadIV, goToSettingsIV;
    private TextView videoSizeTV;
    private TextView countTV, tagLineTV;
    /**
     * `playlistData` holds the item waiting for single-delete confirmation, read back in
     * `pleaseDelete`; `moveData` holds the item picked by long press, which `moveTo` later moves.
     */
    private PlaylistData playlistData, moveData;
    private CallBack callBack;
    private CallBackAll callBackAll;
    /**
     * `getDataFromFile` comes from the fragment arguments; when true, the list is loaded from JSON
     * in `onCreate` and reloaded after a cancelled delete.
     */
    private boolean getDataFromFile, isPressed;
    private int position, fromPosition, toPosition;
    private ArrayList<Page> pageViews;
    private InfiniteIndicator mAnimCircleIndicator;
    /**
     * Scratch lists reused by the three save methods. They are cleared before and after each save,
     * so no entries carry over between saves.
     */
    private ArrayList<String> pathList = new ArrayList<String>();
    private ArrayList<String> titleList = new ArrayList<String>();
    /**
     * Cached so `onCreateView` inflates only once; `onViewCreated` looks views up on this cached
     * view.
     */
    private View rootView;

    /**
     * `baseActivity` must be set before `getDataFromFile` runs, because that method dereferences
     * it. Loading here only fills `arrayList`, which is safe before any views exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            getDataFromFile = bundle.getBoolean("getDataFromFile");
        }
        baseActivity = (BaseActivity) getActivity();

        // The flag defaults to false when there are no arguments, so nothing is loaded from file
        // in that case.
        if (getDataFromFile) {
            getDataFromFile();
        }
    }

    /**
     * Runs after `onViewCreated`, so `countTV`, `tagLineTV` and `playListRV` are already bound
     * when `setAdapter` uses them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        baseActivity = (BaseActivity) getActivity();
        callBack = CallBack.getInstance();
        callBackAll = CallBackAll.getInstance();
        if (baseActivity != null && baseActivity.appData.device != null) {
            // Rebuilds the list from whatever device data is present. `getSaveData` clears first,
            // so entries already loaded in `onCreate` are not doubled.
            getSaveData();
        }
        setAdapter();
        // Gives the settings button initial focus, so key navigation and the focus drawables start
        // from it.
        goToSettingsIV.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_special_play_list, container, false);
        }
        return rootView;
    }

    /**
     * Binds the views and click listeners. `setFocusHandle` comes last because it uses the views
     * found here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        playListRV = rootView.findViewById(R.id.playListRV);
        doneIV = rootView.findViewById(R.id.doneIV);
        addIV = rootView.findViewById(R.id.addIV);
        deleteIV = rootView.findViewById(R.id.deleteIV);
        uploadIV = rootView.findViewById(R.id.uploadIV);
        goToSettingsIV = rootView.findViewById(R.id.goToSettingsIV);
        countTV = rootView.findViewById(R.id.countTV);
        tagLineTV = rootView.findViewById(R.id.tagLineTV);
        playListRV.setLayoutManager(new LinearLayoutManager(getContext()));

        doneIV.setOnClickListener(this);
        addIV.setOnClickListener(this);
        deleteIV.setOnClickListener(this);
        uploadIV.setOnClickListener(this);
        goToSettingsIV.setOnClickListener(this);

        setFocusHandle();
    }

    /**
     * For each playlist asset, `getContentPath` resolves a local path, and only entries whose file
     * exists are kept. For example, with 3 assets of which 2 exist locally, the list ends with 2
     * items. When the playlist is null or has no assets, the list is left untouched rather than
     * cleared.
     */
    private void getSaveData() {
        if (baseActivity.appData.device.playList != null) {
            int size = baseActivity.appData.device.playList.assets.size();
            if (size > 0) {
                arrayList.clear();
                String path;
                File localFile;
                PlaylistData playlistData;

                for (int i = 0; i < size; i++) {
                    path = getContentPath(baseActivity.appData.device.playList.assets.get(i).url, baseActivity.appData.device.playList.title);
                    localFile = new File(path);
                    if (localFile.exists()) {
                        playlistData = new PlaylistData();
                        playlistData.path = localFile;
                        arrayList.add(playlistData);
                    }
                }
            }
        }
    }

    /**
     * Chooses the JSON source: `device.json` if it exists, otherwise `dummy_data.json`, which is
     * first filled with dummy data when missing. If the chosen file reads as null, dummy data is
     * written into that same file and read again. A parse failure is only printed, and
     * `appData.device` keeps its old value.
     */
    private void getDataFromFile() {
        File dummyDataFile = new File(baseActivity.getPlaylistPath("test"), "dummy_data.json");
        File file = new File(baseActivity.getPlaylistPath("test"), "device.json");
        DeviceJsonFile deviceJsonFile = new DeviceJsonFile(baseActivity.getPlaylistPath("test"), "dummy_data.json");
        if (file.exists()) {
            deviceJsonFile = new DeviceJsonFile(baseActivity.getPlaylistPath("test"), "device.json");
        } else {
            if (!dummyDataFile.exists()) {
                deviceJsonFile.write(baseActivity.readDummyData());
            }
        }
        // Created on demand because `saveString` is called on the next line.
        if (baseActivity.store == null) {
            baseActivity.store = new PrefStore(baseActivity);
        }
        baseActivity.store.saveString("path", baseActivity.getPlaylistPath("test").getAbsolutePath());
        JSONObject jsonObject = deviceJsonFile.read();
        if (jsonObject == null) {
            deviceJsonFile.write(baseActivity.readDummyData());
            jsonObject = deviceJsonFile.read();
        }
        try {
            DeviceDetail device = BaseActivity.getJsonData(jsonObject);
            if (device != null) {
                baseActivity.appData.device = device;
                getSaveData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the local copy's absolute path when it exists; otherwise it returns the URL
     * unchanged. For a remote URL, the `exists()` check in `getSaveData` then fails and the asset
     * is skipped.
     */
    private String getContentPath(String url, String title) {
        File file = baseActivity.getFilePathNamefromUrl(url, title);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return url;
    }

    /**
     * Resets the counter to "0 / n" on every refresh. The adapter is created once with the shared
     * list and this fragment; later calls only notify it of changes.
     */
    private void setAdapter() {

        countTV.setText("0" + " / " + String.valueOf(arrayList.size()));
        if (adapter == null) {
            adapter = new SpecialPlayListAdapter((BaseActivity) getActivity(), arrayList, this);
            playListRV.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // The hint text depends only on whether the list is empty.
        if (arrayList != null && arrayList.size() > 0) {
            tagLineTV.setText("Long Press on item to change position in playlist");
        } else {
            tagLineTV.setText("Add media files into your playlist");
        }
    }

    /**
     * Add checks storage permission before opening the media picker, while upload opens the file
     * picker directly.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.doneIV:
                doneAction();
                break;
            case R.id.addIV:
                checkPermissionsAndOpenFilePicker();
                break;
            case R.id.deleteIV:
                if (arrayList.isEmpty()) {
                    Toast.makeText(getActivity(), "No data in playlist", Toast.LENGTH_LONG).show();
                } else {
                    deleteAll();
                }
                break;
            case R.id.uploadIV:
                openFilePicker();
                break;
            // Order matters here. The current list is saved to JSON, then paths whose files no
            // longer exist are pruned, then the data is reloaded into `appData.device`, all before
            // this activity finishes and the about screen starts.
            case R.id.goToSettingsIV:
                doneActionForSettings();
                deletePathFromJson();
                getDataFromFile();
                baseActivity.finish();
                startActivity(new Intent(baseActivity, AboutActivity.class));
                break;
        }
    }

    /**
     * Registers on the singleton before showing the dialog so that `pleaseAllDelete` reaches this
     * fragment.
     */
    private void deleteAll() {
        callBackAll.setListener(this);
        DeleteAllDialogFragment dialogFragment = new DeleteAllDialogFragment(baseActivity);
        dialogFragment.show();
    }

    /**
     * Builds parallel path and title lists, where the title is the parent folder name:
     * `.../test/jiclip.mp4` gives the title "test". The "path" preference is overwritten on each
     * pass, so it ends up holding the last item's path. With an empty list, nothing is saved and
     * the activity stays open.
     */
    private void doneAction() {

        pathList.clear();
        titleList.clear();
        if (arrayList != null && arrayList.size() > 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                String path = arrayList.get(i).path.getAbsolutePath();
                pathList.add(path);
                baseActivity.store.saveString("path", path);
                titleList.add(arrayList.get(i).path.getParentFile().getName());
            }
            baseActivity.saveData(pathList, titleList);
            pathList.clear();
            titleList.clear();
            baseActivity.store.setBoolean("downloaded", true);
            baseActivity.finish();
        } else {
            Toast.makeText(getActivity(), "Please add video or image", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same save as `doneAction`, but it uses the three-argument `saveData` with `false` and does
     * not finish. With an empty list it does nothing, and the settings flow carries on anyway.
     */
    private void doneActionForSettings() {

        pathList.clear();
        titleList.clear();
        if (arrayList != null && arrayList.size() > 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                String path = arrayList.get(i).path.getAbsolutePath();
                pathList.add(path);
                baseActivity.store.saveString("path", path);
                titleList.add(arrayList.get(i).path.getParentFile().getName());
            }
            baseActivity.saveData(pathList, titleList, false);
            pathList.clear();
            titleList.clear();
            baseActivity.store.setBoolean("downloaded", true);
        }
    }

    /**
     * When read permission is missing, it asks for read and write together and shows a toast; the
     * picker is not opened in this call, so the user has to tap add again.
     */
    private void checkPermissionsAndOpenFilePicker() {
        int permissionCheck = ContextCompat.checkSelfPermission(baseActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(baseActivity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, Const.PERMISSIONS_REQUEST_CODE);
            Toast.makeText(getActivity(), "Allow external storage reading", Toast
                    .LENGTH_SHORT).show();
        } else {
            multiImage(); // Method which will process the image picker
        }
    }

    /**
     * Configures the picker for images and videos without crop, camera or gallery tiles, with this
     * fragment as the selection and error listener, and request code 523. It then starts an
     * activity of the builder's returned class.
     */
    private void multiImage() {

        PickerActivity activity = new PickerActivity.Builder(baseActivity, 523) //request code to be used for multi media selection
                .setCrop(false) //Disables image cropping
                .showCameraTile(false) //Hide camera tile in the grid.
                .showGalleryTile(false) //Hide gallery tile in the grid.
                .showVideoMedia()
                .setOnMultiImageSelectedListener(this) //Multi images listener
                .setOnErrorListener(this)
                .showRemoved(false)
                .create();

        startActivity(new Intent(baseActivity, activity.getClass()));
    }

    /**
     * The filter matches names ending in the listed extensions written all lowercase or all
     * uppercase: "a.mp4" and "a.MP4" pass, but "a.Mp4" does not. The pick returns through
     * `onActivityResult` with `FILE_PICKER_REQUEST_CODE`.
     */
    private void openFilePicker() {
        new MaterialFilePicker()
                .withActivity(getActivity())
                .withFilter(Pattern.compile("(.*/)*.+\\.(png|jpg|gif|bmp|jpeg|PNG|JPG|GIF|BMP|mp4|mkv|avi)$"))
                .withRequestCode(Const.FILE_PICKER_REQUEST_CODE)
                .withHiddenFiles(true)
                .withTitle(getString(R.string.app_name))
                .start();
    }

    /**
     * Only a successful file-picker result is handled, with the path read from the
     * "result_file_path" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Const.FILE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            String filePath = data.getStringExtra("result_file_path");
            if (filePath != null) {
                if (baseActivity.isImageFile(filePath) || baseActivity.isVideoFile(filePath)) {
                    File file = new File(filePath);
                    // On the main thread, `runOnUiThread` runs its action at once, so the new item
                    // is already in the list when `setAdapter` runs next.
                    addFileToOwnFolder(file);
                    setAdapter();
                } else {
                    Toast.makeText(getActivity(), "Please add video or image", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Shows a blocking dialog, clears Glide's memory cache, then copies the files off the main
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onImagesSelected(final ArrayList<Uri> uriList, int requestCode) {
        showProgress();
        Glide.get(baseActivity).clearMemory();
        AsyncTask<BaseActivity, Integer, Void> updateTask = new AsyncTask<BaseActivity, Integer, Void>() {
            @Override
            protected Void doInBackground(BaseActivity... params) {
                final BaseActivity activity = params[0];

                if (progressBar != null) {
                    progressBar.setMax(uriList.size());
                }
                int index = 0;
                for (Uri uri : uriList) {
                    // Progress is published before each copy, so it counts items started: 3 URIs
                    // show "0 / 3", "1 / 3" and "2 / 3" before the dialog is dismissed.
                    publishProgress(index);
                    String imagePath = uri.getPath();
                    if (imagePath != null) {
                        if (activity.isImageFile(imagePath) || activity.isVideoFile(imagePath)) {
                            File file = new File(imagePath);
                            addFileToOwnFolder(file);
                        } else {
                            // Toasts must be shown on the UI thread, not from `doInBackground`.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "Please add video or image", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                    index++;
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                videoSizeTV.setText(values[0] + " / " + uriList.size());
                if (progressBar != null) {
                    progressBar.setProgress(values[0]);
                    progressBar.setSecondaryProgress(values[0]);
                }
            }

            // Each add was queued to the main thread before this callback, so `setAdapter` sees
            // every copied item.
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                setAdapter();
                if (dialogPD != null) {
                    dialogPD.dismiss();
                }
            }
        };

        updateTask.execute(baseActivity);
    }

    @Override
    public void onError(String s) {
    }

    /**
     * Builds a new full-screen translucent dialog on every call and binds the progress views the
     * copy task updates. It is not cancellable, so only `onPostExecute` closes it.
     */
    private void showProgress() {
        dialogPD = new Dialog(baseActivity, android.R.style.Theme_Translucent_NoTitleBar);
        dialogPD.setContentView(R.layout.activity_download);
        progressBar = dialogPD.findViewById(R.id.progressBar);
        videoSizeTV = dialogPD.findViewById(R.id.videoSizeTV);
        mAnimCircleIndicator = dialogPD.findViewById(R.id.indicator_default_circle);
        sliderView();
        dialogPD.setCancelable(false);
        dialogPD.show();
    }

    private boolean alreadyHas(File file) {
        String path = Environment.getExternalStorageDirectory() + "/dranoRel - Digital Signage/test/ji" + file.getName();
        File localFile = new File(path);
        return localFile.exists();
    }

    /**
     * Files whose parent is already the test folder (compared ignoring case) are skipped, so a
     * file already in that folder is not copied again. Otherwise the base folder and then the test
     * folder are created, and the file is copied with a "ji" prefix, e.g. `/DCIM/a.jpg` becomes
     * `test/jia.jpg`. The copy runs on the calling thread; only the list change and save are
     * posted to the main thread.
     */
    private void addFileToOwnFolder(File file) {
        String path = Environment.getExternalStorageDirectory() + "/dranoRel - Digital Signage/test";

        if (!file.getParent().equalsIgnoreCase(path)) {

            String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().toString();

            String targetPath = ExternalStorageDirectoryPath + "/dranoRel - Digital Signage";
            File targetLocation = new File(targetPath);
            targetLocation.mkdirs();

            targetPath = ExternalStorageDirectoryPath + "/dranoRel - Digital Signage/test";
            targetLocation = new File(targetPath);
            targetLocation.mkdirs();

            File writableFile = new File(targetLocation, "ji" + file.getName());

            baseActivity.copyFile(file, writableFile);
            PlaylistData data = new PlaylistData();
            data.path = writableFile;
            baseActivity.runOnUiThread(() -> { // the list is the adapter's: it changes on the main thread only
                arrayList.add(data);
                savePathToJsonFile();
            });
        }
    }

    /**
     * Same save as `doneActionForSettings`, run after each add so that the stored JSON follows the
     * list.
     */
    private void savePathToJsonFile() {

        if (arrayList != null && arrayList.size() > 0) {
            pathList.clear();
            titleList.clear();
            for (int i = 0; i < arrayList.size(); i++) {
                String path = arrayList.get(i).path.getAbsolutePath();
                pathList.add(path);
                baseActivity.store.saveString("path", path);
                titleList.add(arrayList.get(i).path.getParentFile().getName());
            }
            baseActivity.saveData(pathList, titleList, false);
            pathList.clear();
            titleList.clear();
            baseActivity.store.setBoolean("downloaded", true);
        }
    }

    /**
     * The item is stored before the dialog opens because the answer arrives later in
     * `pleaseDelete`, which has no argument naming the item.
     */
    public void deleteImage(PlaylistData data) {
        playlistData = data;
        callBack.setListener(this);
        DeleteDialogFragment dialogFragment = new DeleteDialogFragment(baseActivity);
        dialogFragment.show();
    }

    /**
     * On cancel, when the list came from file, the JSON is reloaded into `appData.device` and
     * `getSaveData` rebuilds `arrayList`.
     */
    @Override
    public void pleaseDelete(boolean deleteOrNot) {
        if (deleteOrNot) {
            removeFileFromOwnFolder(playlistData);
        } else {
            if (getDataFromFile) {
                getDataFromFile();
            }
        }
    }

    /**
     * Deletes the copy with the same name in the test folder. If that file is missing, the entry
     * is just dropped from the list; if deletion fails, the entry stays and a toast is shown.
     */
    private void removeFileFromOwnFolder(PlaylistData localFile) {
        String path = Environment.getExternalStorageDirectory() + "/dranoRel - Digital Signage/test/" + localFile.path.getName();
        File filePath = new File(path);

        if (filePath.exists()) {
            if (!filePath.delete()) {
                Toast.makeText(baseActivity, "Unable to delete File", Toast.LENGTH_LONG).show();
            } else {
                arrayList.remove(localFile);
                setAdapter();
            }
        } else {
            arrayList.remove(localFile);
            setAdapter();
        }
    }

    /**
     * Each button shows its `ic_unselected_*` drawable while focused and its `ic_selected_*`
     * drawable when focus leaves.
     */
    private void setFocusHandle() {

        doneIV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    doneIV.setBackground(getResources().getDrawable(R.mipmap.ic_unselected_tick));
                } else {
                    doneIV.setBackground(getResources().getDrawable(R.mipmap.ic_selected_tick));
                }
            }
        });

        addIV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    addIV.setBackground(getResources().getDrawable(R.mipmap.ic_unselected_add));
                } else {
                    addIV.setBackground(getResources().getDrawable(R.mipmap.ic_selected_add));
                }
            }
        });

        deleteIV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    deleteIV.setBackground(getResources().getDrawable(R.mipmap.ic_unselected_dustbin));
                } else {
                    deleteIV.setBackground(getResources().getDrawable(R.mipmap.ic_selected_dustbin));
                }
            }
        });

        uploadIV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    uploadIV.setBackground(getResources().getDrawable(R.mipmap.ic_unselected_upload));
                } else {
                    uploadIV.setBackground(getResources().getDrawable(R.mipmap.ic_selected_upload));
                }
            }
        });

        goToSettingsIV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    goToSettingsIV.setBackground(getResources().getDrawable(R.mipmap.ic_unselected_setting));
                } else {
                    goToSettingsIV.setBackground(getResources().getDrawable(R.mipmap.ic_selected_setting));
                }
            }
        });
    }

    /**
     * Confirmed items are collected in a temporary list and removed after the loop, because
     * removing from `arrayList` inside the for-each would throw `ConcurrentModificationException`.
     * Files that fail to delete keep their entries.
     */
    @Override
    public void pleaseAllDelete(boolean deleteOrNot) {
        if (deleteOrNot) {
            ArrayList<PlaylistData> tempArrayList = new ArrayList<>();
            for (PlaylistData data : arrayList) {

                String path = Environment.getExternalStorageDirectory() + "/dranoRel - Digital Signage/test/" + data.path.getName();
                File filePath = new File(path);

                if (filePath.exists()) {
                    if (!filePath.delete()) {
                        Toast.makeText(baseActivity, "Unable to delete File", Toast.LENGTH_LONG).show();
                    } else {
                        tempArrayList.add(data);
                    }
                } else {
                    tempArrayList.add(data);
                }
            }
            // `removeAll` drops every entry equal to a collected item in a single pass.
            arrayList.removeAll(tempArrayList);
            setAdapter();
        } else {
            if (getDataFromFile) {
                getDataFromFile();
            }
        }
    }

    /**
     * Only records the item; nothing moves until `moveTo` is called.
     */
    public void longPressed(PlaylistData moveData) {
        this.moveData = moveData;
    }

    /**
     * The index applies after removal. For [A, B, C] with A held, `moveTo(2)` gives [B, C] and
     * then [B, C, A]. Any position greater than the shortened size throws
     * `IndexOutOfBoundsException`.
     */
    public void moveTo(int position) {
        arrayList.remove(moveData);
        arrayList.add(position, moveData);
        adapter.notifyDataSetChanged();
    }

    /**
     * Converts the zero-based position for display: position 0 of 5 items shows "1 / 5".
     */
    public void focusedItem(int position) {
        countTV.setText(position + 1 + " / " + arrayList.size());
    }

    /**
     * Chooses the file exactly as `getDataFromFile` does, then drops entries whose files no longer
     * exist and writes the result back to that same file.
     */
    private void deletePathFromJson() {
        File dummyDataFile = new File(baseActivity.getPlaylistPath("test"), "dummy_data.json");
        File file = new File(baseActivity.getPlaylistPath("test"), "device.json");
        DeviceJsonFile deviceJsonFile = new DeviceJsonFile(baseActivity.getPlaylistPath("test"), "dummy_data.json");
        if (file.exists()) {
            deviceJsonFile = new DeviceJsonFile(baseActivity.getPlaylistPath("test"), "device.json");
        } else {
            if (!dummyDataFile.exists()) {
                deviceJsonFile.write(baseActivity.readDummyData());
            }
        }
        JSONObject jsonObject = deviceJsonFile.read();
        if (jsonObject == null) {
            deviceJsonFile.write(baseActivity.readDummyData());
            jsonObject = deviceJsonFile.read();
        }
        jsonObject = baseActivity.removeFilePathIfNotExits(jsonObject);
        deviceJsonFile.write(jsonObject);
    }

    /**
     * `initData` must run first, because the indicator is given `pageViews` at the end. Pages load
     * through Glide, keep moving when touched, and the indicator sits at the bottom centre.
     */
    private void sliderView() {
        initData();
        IndicatorConfiguration configuration = new IndicatorConfiguration.Builder()
                .imageLoader(new GlideLoader())
                .isStopWhileTouch(false)
                .direction(1)
                .position(IndicatorConfiguration.IndicatorPosition.Center_Bottom).build();

        mAnimCircleIndicator.init(configuration);
        mAnimCircleIndicator.notifyDataChange(pageViews);
    }

    /**
     * Builds a new list of six fixed pages from mipmap resources, in a set order, each time the
     * progress dialog opens.
     */
    private void initData() {
        pageViews = new ArrayList<Page>();
        pageViews.add(new Page("A", R.mipmap.screen02));
        pageViews.add(new Page("A", R.mipmap.screen06));
        pageViews.add(new Page("A", R.mipmap.screen05));
        pageViews.add(new Page("A", R.mipmap.screen04));
        pageViews.add(new Page("A", R.mipmap.screen01));
        pageViews.add(new Page("A", R.mipmap.screen03));
    }
}
