/* Stand-in for nononsense's FilePickerActivity: a small folder chooser with its views built in code. It lists the
 * folders under the start path ("nononsense.intent.START_PATH"), opens one on tap, goes up with "Up", and "Choose"
 * returns RESULT_OK with the current folder as a file Uri in getData(). */
package com.nononsenseapps.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilePickerActivity extends Activity {
    private File current;
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String start = getIntent().getStringExtra("nononsense.intent.START_PATH");
        current = start != null && new File(start).isDirectory()
                ? new File(start) : Environment.getExternalStorageDirectory();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        root.addView(pathView);

        LinearLayout buttons = new LinearLayout(this);
        Button up = new Button(this);
        up.setText("Up");
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File parent = current.getParentFile();
                if (parent != null) {
                    show(parent);
                }
            }
        });
        buttons.addView(up);
        Button choose = new Button(this);
        choose.setText("Choose");
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(current)));
                finish();
            }
        });
        buttons.addView(choose);
        root.addView(buttons);

        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                show(new File(current, names.get(position)));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        show(current);
    }

    /** Opens dir: shows its path and lists its folders by name. */
    private void show(File dir) {
        current = dir;
        pathView.setText(dir.getAbsolutePath());
        names.clear();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    names.add(child.getName());
                }
            }
        }
        Collections.sort(names);
        adapter.notifyDataSetChanged();
    }
}
