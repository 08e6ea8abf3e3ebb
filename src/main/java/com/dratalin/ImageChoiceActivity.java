/*
 * Lets the user pick up to maxstr device images from a grid, shrinks each chosen image into a
 * temporary JPEG, uploads the copies one by one to uploadflowUrl, and returns the server URLs with
 * the local copy paths as a JSON string result. Setup waits for storage permission: init runs
 * straight from onCreate when it is already held, or later from onRequestPermissionsResult. Grid
 * taps keep count, each ImageModel's checked flag and mImageListSelect in step. Confirm hands the
 * selection to a worker thread that fills sendList and then starts mHandler. mHandler uploads one
 * entry per WHAT_START message, each upload callback sends the next one, and the activity finishes
 * once sendList is exhausted.
 */
package com.dratalin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratalin.multicheckgallery.ImageModel;
import com.dratalin.multicheckgallery.ImageWork;
import com.dratalin.multicheckgallery.Utils;
import com.dratalin.utils.BitmapUtils;
import com.dratalin.utils.FileUtils;
import com.dratalin.utils.PermissionUtils;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpPost;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageChoiceActivity extends Activity implements View.OnClickListener {
    private GridView mGridView;
    private Adapter mAdapter;
    private LayoutInflater mLayoutInflater;
    private ArrayList<ImageModel> mImageList;
    private ArrayList<ImageModel> mImageListSelect;
    private ImageWork mImageWork;
    private TextView confirm;
    /**
     * Endpoint for every upload POST in sendImage, read from the launching intent's extras.
     */
    private String uploadflowUrl = "";
    /**
     * Selection cap; if the extra is missing, getInt yields 0, so count < maxstr never holds and
     * no image can be checked.
     */
    private int maxstr = 0;
    /**
     * Only picks the key names in the result JSON: "allimgjs"/"alllocalpath" when true,
     * "oneimgjs"/"onelocalpath" otherwise.
     */
    private boolean typeAll = true;
    /**
     * Number of checked images; every onItemClick branch that changes it also adds to or removes
     * from mImageListSelect, so the two stay equal.
     */
    int count = 0;
    private View progress;
    private static final int WHAT_START = 1;
    private static final int WHAT_STOP = 2;
    /**
     * Request code passed to PermissionUtils.requestPermissions and matched in
     * onRequestPermissionsResult.
     */
    private static final int RESULT_STORAGE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UZResourcesIDFinder.getResLayoutID("activity_image_choice"));
        Bundle bundle = getIntent().getExtras();
        uploadflowUrl = bundle.getString("uploadflowUrl");
        maxstr = bundle.getInt("maxstr");
        typeAll = bundle.getBoolean("typeAll");
        color = bundle.getString("color");
        // When this returns false a permission request has been started, so init is left to
        // onRequestPermissionsResult, which calls it or finishes.
        if (checkPermissionsAll(PermissionUtils.STORAGE, RESULT_STORAGE)) {
            init();
        }
    }

    private void init() {
        mGridView = findViewById(UZResourcesIDFinder.getResIdID("gv_main"));
        progress = findViewById(UZResourcesIDFinder.getResIdID("progress"));
        findViewById(UZResourcesIDFinder.getResIdID("back")).setOnClickListener(this);
        findViewById(UZResourcesIDFinder.getResIdID("cancel")).setOnClickListener(this);
        mImageWork = new ImageWork(this);
        mLayoutInflater = LayoutInflater.from(this);
        mImageList = Utils.getImages(this);
        mImageListSelect = new ArrayList<ImageModel>();
        mAdapter = new Adapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Image loading is paused during a fling only when Utils.hasHoneycomb() is false;
                // any other scroll state resumes it.
                if (scrollState == SCROLL_STATE_FLING) {
                    if (!Utils.hasHoneycomb()) {
                        mImageWork.setPauseWork(true);
                    }
                } else {
                    mImageWork.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Four cases on count and the tapped item's flag. With maxstr 3 and count 3,
                // tapping an unchecked image only shows the toast, while tapping a checked one
                // unchecks it and drops count to 2.
                if (count >= maxstr && !mImageList.get(position).getIsChecked()) {
                    Toast.makeText(getApplication(), "图片选择完成", Toast.LENGTH_SHORT).show();
                } else if (count >= maxstr && mImageList.get(position).getIsChecked()) {
                    count--;
                    mImageList.get(position).setIsChecked(false);
                    mImageListSelect.remove(mImageList.get(position));
                } else if (count < maxstr && !mImageList.get(position).getIsChecked()) {
                    count++;
                    mImageList.get(position).setIsChecked(true);
                    mImageListSelect.add(mImageList.get(position));
                } else if (count < maxstr && mImageList.get(position).getIsChecked()) {
                    count--;
                    mImageList.get(position).setIsChecked(false);
                    mImageListSelect.remove(mImageList.get(position));
                }

                // The confirm label is coloured with the caller's color when one was given, red
                // otherwise, and grey when nothing is selected.
                if (count > 0) {
                    if (!isBlank(color)) {
                        confirm.setTextColor(Color.parseColor(color));
                    } else {
                        confirm.setTextColor(Color.RED);
                    }
                } else {
                    confirm.setTextColor(Color.GRAY);
                }
                confirm.setText(count + "/" + maxstr + " 完成");
                mAdapter.notifyDataSetChanged();
            }
        });

        confirm = findViewById(UZResourcesIDFinder.getResIdID("confirm"));
        confirm.setText("0/" + maxstr + " 完成");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (mImageListSelect.size() > 0) {
                    // One pass only: once confirmed, neither confirm nor a grid tap can change
                    // mImageListSelect or sendList while the worker thread reads and fills them.
                    view.setOnClickListener(null);
                    mGridView.setOnItemClickListener(null);
                    // Decoding and compressing run off the main thread; the progress view is shown
                    // through view.post because views may only be touched on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setVisibility(View.VISIBLE);
                                }
                            });
                            // Images are processed in selection order, so sendList follows the
                            // order in which the user checked them.
                            for (ImageModel imageModel : mImageListSelect) {
                                saveImage(imageModel.getPath());
                            }
                            // mHandler is created with the activity on the main thread, so
                            // handleMessage, and with it every upload step and the finish, runs
                            // there.
                            mHandler.sendEmptyMessage(WHAT_START);
                        }
                    }).start();
                } else {
                    Toast.makeText(getApplication(), "请选择图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Paths of the compressed copies, filled by saveImage on the worker thread and then read by
     * index in mHandler.
     */
    private List<String> sendList = new ArrayList<>();
    /**
     * One entry per finished upload, the server's "ok" value or "" on any failure, appended in
     * sendList order.
     */
    private List<String> urlList = new ArrayList<>();
    /**
     * Index in sendList of the next file to upload.
     */
    private int position = 0;
    // Uploads the compressed images one at a time, then returns all URLs and local paths
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_START:
                    // Each WHAT_START uploads one file and advances position. With two files,
                    // messages one and two start the uploads, and the third, sent by the second
                    // upload's callback, builds the result.
                    if (position < sendList.size()) {
                        sendImage(sendList.get(position));
                        position++;
                    } else {
                        JSONObject result = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        JSONArray localarray = new JSONArray();
                        // Uploads run one at a time and each callback appends once, so
                        // urlList.get(i) belongs to sendList.get(i).
                        for (int i = 0; i < urlList.size(); i++) {
                            jsonArray.put(urlList.get(i));
                            localarray.put(sendList.get(i));
                        }
                        try {
                            if (typeAll) {
                                result.put("allimgjs", jsonArray);
                                result.put("alllocalpath", localarray);
                            } else {
                                result.put("oneimgjs", jsonArray);
                                result.put("onelocalpath", localarray);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progress.setVisibility(View.GONE);
                        Intent intent = new Intent();
                        // The JSON goes back as a string under the "result" extra with RESULT_OK.
                        intent.putExtra("result", result.toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                case WHAT_STOP:
                    position = 0;
                    mImageList.clear();
                    break;
            }
        }
    };

    private String color;

    private void saveImage(String path) {
        // A blank path adds nothing to sendList, so such an image is neither uploaded nor listed
        // in the result.
        if (!isBlank(path)) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the image bounds; BitmapUtils.calculateInSampleSize
                // turns them into a sample size for a 1080 by 1920 target, and the second decode
                // loads the downsampled bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = BitmapUtils.calculateInSampleSize(options, 1080, 1920);
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                // The name joins the current time in milliseconds and the copy's place in
                // sendList, so copies made in the same millisecond still get separate temp files.
                String fileName = "IMAGE_" + System.currentTimeMillis() + "_" + sendList.size() + ".jpg";
                File file = FileUtils.createTmpFile(FileUtils.getTempPath(getApplication()), fileName);
                FileUtils.compressBmpToFile(bitmap, file, 600);
                sendList.add(file.getPath());
            } catch (Exception ex) {
                ex.printStackTrace();
                // A failed copy still takes a slot as "", so sendList keeps one entry per
                // processed image and its indexes stay aligned with urlList.
                sendList.add("");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // progress is null when the activity is destroyed before init ran, for example after a
        // denied permission.
        if (null != progress) {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RESULT_STORAGE) {
            boolean result = true;
            // Every entry of PermissionUtils.storage must have a matching granted result; a
            // shorter grantResults array, such as an empty one from a cancelled request, counts as
            // denied and finishes the activity.
            for (int j = 0; j < PermissionUtils.storage.length; j++) {
                if (j >= grantResults.length || grantResults[j] != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
            if (result) {
                init();
            } else {
                finish();
            }
        }
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public Object getItem(int position) {
            return mImageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageModel imageModel = (ImageModel) getItem(position);
            ViewHolder holder;
            // A recycled cell reuses the views cached in its ViewHolder tag, so findViewById runs
            // only when a cell is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(UZResourcesIDFinder.getResLayoutID("imageview"), null);
                holder.imageView = convertView.findViewById(UZResourcesIDFinder.getResIdID("iv_imageView"));
                holder.cb_imageView = convertView.findViewById(UZResourcesIDFinder.getResIdID("cb_imageview"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The tint is applied only when a color was passed, the caller's color for checked
            // cells and white for unchecked ones; otherwise the drawables keep their own colours.
            if (imageModel.getIsChecked()) {
                holder.cb_imageView.setImageResource(UZResourcesIDFinder.getResDrawableID("btn_check_dark"));
                if (!isBlank(color)) {
                    holder.cb_imageView.setImageTintList(ColorStateList.valueOf(Color.parseColor(color)));
                }
            } else {
                holder.cb_imageView.setImageResource(UZResourcesIDFinder.getResDrawableID("btn_check_light"));
                if (!isBlank(color)) {
                    holder.cb_imageView.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                }
            }
            // Every call, recycled cell or not, passes the current position's path to mImageWork,
            // so the cell shows this position's image and not the one it held before.
            mImageWork.loadImage(imageModel.getPath(), holder.imageView);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            ImageView cb_imageView;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both buttons finish without calling setResult, so the caller receives Activity's default
        // RESULT_CANCELED with no data.
        if (id == UZResourcesIDFinder.getResIdID("back")) {
            finish();
        } else if (id == UZResourcesIDFinder.getResIdID("cancel")) {
            finish();
        }
    }

    public void sendImage(String path) {
        try {
            HttpParams params = new HttpParams();
            params.addFile("file", new File(path).getAbsolutePath());
            HttpPost post = new HttpPost(uploadflowUrl, params);
            // Each upload may take up to 60000 ms, which is 60 seconds, before the request ends.
            post.setTimeout(60000);
            post.setCallback(new RequestCallback() {
                @Override
                public void onFinish(HttpResult result) {
                    // Every outcome adds exactly one urlList entry and sends WHAT_START: the "ok"
                    // value, or "" for an empty body or JSON without "ok". The chain therefore
                    // reaches the result even when uploads fail.
                    if (!isBlank(result.data)) {
                        try {
                            JSONObject json = new JSONObject(result.data);
                            urlList.add(json.getString("ok"));
                            mHandler.sendEmptyMessage(WHAT_START);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            urlList.add("");
                            mHandler.sendEmptyMessage(WHAT_START);
                        }
                    } else {
                        urlList.add("");
                        mHandler.sendEmptyMessage(WHAT_START);
                    }
                }
            });
            APICloudHttpClient.instance().request(post);
        } catch (Exception ex) {
            // If building or sending the request throws, the entry is recorded as "" and the chain
            // moves on to the next file.
            ex.printStackTrace();
            urlList.add("");
            mHandler.sendEmptyMessage(WHAT_START);
        }
    }

    public boolean checkPermissionsAll(String requestPermission, int requestCode) {
        // Below Android M, permissions are granted at install time, so the check is skipped and
        // true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.checkPermissionAllGranted(this, requestPermission)) {
                PermissionUtils.requestPermissions(this, requestPermission, requestCode);
                return false;
            }
        }
        return true;
    }

    public static boolean isBlank(String str) {
        // Treats the literal text "null" as blank as well as null and "", so a color or server
        // body sent as "null" counts as missing.
        return str == null || str.equals("") || str.equals("null");
    }

}
