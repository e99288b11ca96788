// Stand-in for MaterialFilePicker's picker screen (not served by any registry): browses folders from the
// storage root, lists sub-folders and the files matching the filter; a tapped file is returned as
// result_file_path.
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class FilePickerActivity extends Activity {
    private final ArrayList<File> entries = new ArrayList<>();
    private ListView listView;
    private Pattern filter;
    private boolean hidden;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        filter = Pattern.compile(getIntent().getStringExtra("filter"));
        hidden = getIntent().getBooleanExtra("hidden", false);
        listView = new ListView(this);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File file = entries.get(position);
            if (file.isDirectory()) {
                open(file);
            } else {
                setResult(RESULT_OK, new Intent().putExtra("result_file_path", file.getPath()));
                finish();
            }
        });
        setContentView(listView);
        open(Environment.getExternalStorageDirectory());
    }

    private void open(File folder) {
        entries.clear();
        ArrayList<String> names = new ArrayList<>();
        if (folder.getParentFile() != null && !folder.equals(Environment.getExternalStorageDirectory())) {
            entries.add(folder.getParentFile());
            names.add("..");
        }
        File[] children = folder.listFiles();
        for (File child : children != null ? children : new File[0]) {
            if ((hidden || !child.isHidden()) && (child.isDirectory() || filter.matcher(child.getPath()).matches())) {
                entries.add(child);
                names.add(child.getName());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
