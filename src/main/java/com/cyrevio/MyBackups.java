/*
 * Lists the files in the ContactBackup folder on external storage as BackupModal entries, each
 * with the file's name and last-modified time, in a RecyclerView. If storage is not mounted or the
 * folder does not exist, the list stays empty.
 */
package com.cyrevio;

import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldeto.BackupListAdapter;
import com.annimon.stream.Stream;
import com.lansato.CustomToolbar;
import com.lansato.SpacesItemDecoration;
import com.cyravan.BackupModal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyBackups extends AppCompatActivity {
    /**
     * Computed once, when the class is loaded.
     */
    public static final String PATH = Environment.getExternalStorageDirectory() + "/ContactBackup";
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    BackupListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_backups);
        ButterKnife.bind(this);
        new CustomToolbar(this).setTitle(R.string.title_my_backups);
        List<BackupModal> list = new ArrayList<>();
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File f = new File(PATH);
                if (f.isDirectory()) {
                    // Files are added in whatever order listFiles returns them; no sorting happens
                    // here.
                    Stream.of(f.listFiles()).forEach(i -> {
                        list.add(new BackupModal(i.getName(), i.lastModified()));
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter = new BackupListAdapter(list, getApplicationContext());
        // Puts 5 as the gap between rows through SpacesItemDecoration.
        recyclerView.addItemDecoration(new SpacesItemDecoration(5));
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
