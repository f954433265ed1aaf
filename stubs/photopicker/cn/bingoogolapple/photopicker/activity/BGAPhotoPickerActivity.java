// Stand-in for BGAPhotoPicker 2.x (not served): lists the device's images (MediaStore), each
// with a check box, up to maxChooseCount; "完成" returns the chosen paths with RESULT_OK.
// Taking a photo (cameraFileDir) is not offered: no camera here.
package cn.bingoogolapple.photopicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class BGAPhotoPickerActivity extends Activity {
    private static final String EXTRA_CAMERA_FILE_DIR = "bga_picker_camera_file_dir";
    private static final String EXTRA_SELECTED_PHOTOS = "bga_picker_selected_photos";
    private static final String EXTRA_MAX_CHOOSE_COUNT = "bga_picker_max_choose_count";
    private static final String EXTRA_PAUSE_ON_SCROLL = "bga_picker_pause_on_scroll";

    private final ArrayList<String> mPhotos = new ArrayList<String>();
    private ArrayList<String> mSelectedPhotos;
    private int mMaxChooseCount;
    private Button mSubmit;

    public static class IntentBuilder {
        private final Intent mIntent;

        public IntentBuilder(Context context) {
            mIntent = new Intent(context, BGAPhotoPickerActivity.class);
        }

        public IntentBuilder cameraFileDir(File cameraFileDir) {
            mIntent.putExtra(EXTRA_CAMERA_FILE_DIR, cameraFileDir);
            return this;
        }

        public IntentBuilder maxChooseCount(int maxChooseCount) {
            mIntent.putExtra(EXTRA_MAX_CHOOSE_COUNT, maxChooseCount);
            return this;
        }

        public IntentBuilder selectedPhotos(ArrayList<String> selectedPhotos) {
            mIntent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selectedPhotos);
            return this;
        }

        public IntentBuilder pauseOnScroll(boolean pauseOnScroll) {
            mIntent.putExtra(EXTRA_PAUSE_ON_SCROLL, pauseOnScroll);
            return this;
        }

        public Intent build() {
            return mIntent;
        }
    }

    // The paths chosen on this screen; empty when there is no result intent.
    public static ArrayList<String> getSelectedPhotos(Intent intent) {
        ArrayList<String> photos = intent == null ? null : intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
        return photos == null ? new ArrayList<String>() : photos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPhotos = getSelectedPhotos(getIntent());
        mMaxChooseCount = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_CHOOSE_COUNT, 1));
        loadPhotos();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mSubmit = new Button(this);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, mSelectedPhotos);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(mSubmit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0f));
        final PhotoAdapter adapter = new PhotoAdapter();
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String photo = mPhotos.get(position);
                if (mSelectedPhotos.contains(photo)) {
                    mSelectedPhotos.remove(photo);
                } else if (mSelectedPhotos.size() >= mMaxChooseCount) {
                    Toast.makeText(BGAPhotoPickerActivity.this, "您最多只能选择" + mMaxChooseCount + "张图片",
                            Toast.LENGTH_SHORT).show();
                } else {
                    mSelectedPhotos.add(photo);
                }
                adapter.notifyDataSetChanged();
                renderSubmit();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        renderSubmit();
    }

    private void loadPhotos() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    mPhotos.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void renderSubmit() {
        mSubmit.setText("完成(" + mSelectedPhotos.size() + "/" + mMaxChooseCount + ")");
        mSubmit.setEnabled(!mSelectedPhotos.isEmpty());
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(BGAPhotoPickerActivity.this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                int size = (int) (72 * getResources().getDisplayMetrics().density);
                ImageView imageView = new ImageView(BGAPhotoPickerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(imageView, new LinearLayout.LayoutParams(size, size));
                CheckBox checkBox = new CheckBox(BGAPhotoPickerActivity.this);
                checkBox.setClickable(false);
                checkBox.setFocusable(false);
                row.addView(checkBox);
            }
            String photo = mPhotos.get(position);
            Glide.with(BGAPhotoPickerActivity.this).load(photo).into((ImageView) row.getChildAt(0));
            CheckBox checkBox = (CheckBox) row.getChildAt(1);
            checkBox.setText(new File(photo).getName());
            checkBox.setChecked(mSelectedPhotos.contains(photo));
            return row;
        }
    }
}
