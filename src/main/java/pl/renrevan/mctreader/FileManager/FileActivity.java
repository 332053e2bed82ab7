/*
 * Lets the user walk the folders of external storage and pick an image file. The image is copied
 * into /data/prfs as racspointcam with the picked file's extension, and the screen then closes.
 * show fills the shared files list for one folder and refreshes the adapter. getView and the click
 * listener both read that list by position, and both rely on its first entry being the parent
 * folder whenever current has one.
 */
package pl.renrevan.mctreader.FileManager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.renrevan.mctreader.R;

/**
 * Browses folders and picks an image; the picked image becomes the camera-off picture
 * /data/prfs/racspointcam.<ext>.
 */
public class FileActivity extends Activity {
    /**
     * The folder now shown; getView checks it to decide whether row 0 is the ".." entry.
     */
    File current;
    List<File> files = new ArrayList<File>();
    ArrayAdapter<File> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        ListView list = (ListView) findViewById(R.id.filelist);
        adapter = new ArrayAdapter<File>(this, R.layout.file_view, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.file_view, parent, false);
                }
                File f = getItem(position);
                ImageView icon = (ImageView) convertView.findViewById(R.id.fd_Icon1);
                TextView name = (TextView) convertView.findViewById(R.id.text);
                // Row 0 is the parent that show puts first, so it is drawn as ".." rather than by
                // its own name. At a root with no parent, row 0 is an ordinary entry.
                if (position == 0 && current.getParentFile() != null) {
                    icon.setImageResource(R.drawable.directory_up);
                    name.setText("..");
                } else {
                    icon.setImageResource(f.isDirectory() ? R.drawable.directory_icon : isImage(f) ? R.drawable.image_icon : R.drawable.file_icon);
                    name.setText(f.getName());
                }
                return convertView;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ".." row holds a real directory, so clicking it moves up through show like
                // any other folder. Clicks on files that are not images do nothing.
                File f = files.get(position);
                if (f.isDirectory()) {
                    show(f);
                } else if (isImage(f)) {
                    choose(f);
                }
            }
        });
        show(Environment.getExternalStorageDirectory());
    }

    void show(File dir) {
        current = dir;
        files.clear();
        if (dir.getParentFile() != null) files.add(dir.getParentFile());
        // listFiles gives null when the folder cannot be read, which leaves only the parent row.
        // The sort uses File order, by path name.
        File[] list = dir.listFiles();
        if (list != null) {
            Arrays.sort(list);
            files.addAll(Arrays.asList(list));
        }
        adapter.notifyDataSetChanged();
        setTitle(dir.getPath());
    }

    static boolean isImage(File f) {
        String n = f.getName().toLowerCase();
        // Case is ignored, so "IMG.JPG" counts as an image.
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".bmp");
    }

    void choose(File f) {
        File dir = new File("/data/prfs");
        // Every earlier copy is removed first, whatever its extension, so a new .png does not sit
        // beside an older .jpg.
        File[] old = dir.listFiles();
        if (old != null) {
            for (File o : old) {
                if (o.getName().contains("racspointcam.")) o.delete();
            }
        }
        String name = f.getName();
        // The extension is the text after the last dot, in lower case: "Photo.JPG" gives
        // "racspointcam.jpg".
        File target = new File(dir, "racspointcam." + name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        try {
            InputStream in = new FileInputStream(f);
            OutputStream out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The screen closes whether or not the copy succeeded.
        finish();
    }
}
