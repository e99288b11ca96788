// Stand-in for the toxsl media picker (not served by any registry): lists the images and videos on
// storage, several can be ticked, Done hands their file Uris to the listener that the Builder set.
package toxsl.imagebottompicker;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

public class PickerActivity extends Activity {
    private static ImageBottomPicker.OnMultiImageSelectedListener selectedListener;
    private static ImageBottomPicker.OnErrorListener errorListener;
    private static int requestCode;
    private static boolean videos;
    private final ArrayList<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collect(Environment.getExternalStorageDirectory());
        ArrayList<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        final ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button doneBT = new Button(this);
        doneBT.setText("Done");
        doneBT.setOnClickListener(v -> {
            ArrayList<Uri> uriList = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                if (listView.isItemChecked(i)) {
                    uriList.add(Uri.fromFile(files.get(i)));
                }
            }
            if (uriList.isEmpty()) {
                if (errorListener != null) {
                    errorListener.onError("No media selected");
                }
            } else if (selectedListener != null) {
                selectedListener.onImagesSelected(uriList, requestCode);
            }
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(doneBT);
        layout.addView(listView);
        setContentView(layout);
    }

    private void collect(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String type = URLConnection.guessContentTypeFromName(child.getName());
            if (child.isDirectory()) {
                collect(child);
            } else if (type != null && (type.startsWith("image") || (videos && type.startsWith("video")))) {
                files.add(child);
            }
        }
    }

    public static class Builder {
        public Builder(Context context, int requestCode) {
            PickerActivity.requestCode = requestCode;
            videos = false;
        }

        public Builder setCrop(boolean crop) {
            return this;
        }

        public Builder showCameraTile(boolean show) {
            return this;
        }

        public Builder showGalleryTile(boolean show) {
            return this;
        }

        public Builder showVideoMedia() {
            videos = true;
            return this;
        }

        public Builder setOnMultiImageSelectedListener(ImageBottomPicker.OnMultiImageSelectedListener listener) {
            selectedListener = listener;
            return this;
        }

        public Builder setOnErrorListener(ImageBottomPicker.OnErrorListener listener) {
            errorListener = listener;
            return this;
        }

        public Builder showRemoved(boolean show) {
            return this;
        }

        public PickerActivity create() {
            return new PickerActivity();
        }
    }
}
