// Stands in for the photo picker library's picking screen (own code, views built in code): a grid of the
// device's pictures from MediaStore, newest first, the passed selection kept and listed first; a tap toggles
// a picture (at most "max"), the camera cell takes a new one, 完成 returns the selection.
package cc.dagger.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {
    private final ArrayList<String> all = new ArrayList<String>();
    private ArrayList<String> selected = new ArrayList<String>();
    private int max;
    private boolean camera;
    private int size;
    private File shot;
    private TextView title;
    private Button done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        ArrayList<String> given = in.getStringArrayListExtra(PhotoPicker.EXTRA_PATHS);
        if (given != null) {
            selected.addAll(given);
        }
        max = in.getBooleanExtra("multi", false) ? in.getIntExtra("max", 9) : 1;
        camera = in.getBooleanExtra("camera", false);
        int cols = in.getIntExtra("columns", 3);
        size = getResources().getDisplayMetrics().widthPixels / cols;
        all.addAll(selected);
        Cursor c = null;
        try {
            c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (c != null && c.moveToNext()) {
                String p = c.getString(0);
                if (p != null && !all.contains(p) && new File(p).exists()) {
                    all.add(p);
                }
            }
        } catch (Exception e) {
            android.util.Log.w("PhotoPicker", "no pictures readable", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(Color.DKGRAY);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setPadding(24, 0, 0, 0);
        bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.EXTRA_RESULT, selected));
                finish();
            }
        });
        bar.addView(done);
        root.addView(bar);
        GridView grid = new GridView(this);
        grid.setNumColumns(cols);
        adapter = new BaseAdapter() {
            public int getCount() {
                return all.size() + (camera ? 1 : 0);
            }

            public Object getItem(int i) {
                return path(i);
            }

            public long getItemId(int i) {
                return i;
            }

            public View getView(int i, View v, ViewGroup parent) {
                FrameLayout cell = new FrameLayout(PhotoPickerActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(-1, size));
                String p = path(i);
                if (p == null) {
                    TextView cam = new TextView(PhotoPickerActivity.this);
                    cam.setText("拍照");
                    cam.setGravity(Gravity.CENTER);
                    cell.addView(cam);
                    return cell;
                }
                ImageView iv = new ImageView(PhotoPickerActivity.this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(iv);
                PhotoPicker.show(p, iv, size, size);
                int n = selected.indexOf(p);
                if (n >= 0) {
                    TextView mark = new TextView(PhotoPickerActivity.this);
                    mark.setText(String.valueOf(n + 1));
                    mark.setTextColor(Color.WHITE);
                    mark.setBackgroundColor(0xFF4CAF50);
                    mark.setPadding(12, 0, 12, 0);
                    cell.addView(mark, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
                }
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                String p = path(i);
                if (p == null) {
                    takePicture();
                } else {
                    toggle(p);
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        refresh();
    }

    private String path(int i) {
        return camera ? (i == 0 ? null : all.get(i - 1)) : all.get(i);
    }

    private void toggle(String p) {
        if (!selected.remove(p)) {
            if (selected.size() >= max) {
                Toast.makeText(this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(p);
        }
        refresh();
    }

    private void refresh() {
        title.setText("已选 " + selected.size() + "/" + max);
        done.setEnabled(!selected.isEmpty());
        adapter.notifyDataSetChanged();
    }

    private void takePicture() {
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        shot = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(shot));
        try {
            startActivityForResult(i, 1);
        } catch (Exception e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK && shot != null && shot.exists()) {
            all.add(0, shot.getPath());
            toggle(shot.getPath());
        }
    }
}
