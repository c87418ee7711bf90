/*
 * Shows the image paths from the "files" intent extra as swipeable pages, starting at the "idx"
 * extra, and saves the current page's image as a JPEG. onCreate builds one ZoomImageView per path
 * and passes this activity as its result callback, so any view that reports a result closes the
 * viewer. onPageSelected keeps position in step with the pager. clickSave uses position to pick
 * the view whose image is reloaded and written through FileCache. The save button is visible only
 * while the pager is idle.
 */
package com.alrofen.playtrip2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrofen.playtrip2.utils.CommonUtils;
import com.alrofen.playtrip2.utils.DialogUtils;
import com.alrofen.playtrip2.utils.FileCache;
import com.alrofen.playtrip2.utils.ResultCallback;
import com.alrofen.playtrip2.utils.ZoomImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewerActivity extends Activity implements ViewPager.OnPageChangeListener, ResultCallback {

    private ViewPager pager;
    /**
     * Image paths in pager order; an absent or empty list ends the activity in onCreate before any
     * view is built.
     */
    private List<String> files;
    /**
     * Set to this in onCreate so the anonymous loading listener in clickSave can show its toasts.
     */
    Activity activity;
    private PhotoPagerAdapter adapter;
    /**
     * Index of the current page, 0 until onPageSelected reports otherwise; clickSave reads it to
     * choose which view to save.
     */
    private int position;
    private View saveButton;

    @Override
    public void onPageScrollStateChanged(int state) {
        // The button hides during a drag or settle and reappears once the page comes to rest.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
    }

    @Override
    public void onResult(ZoomImageView view) {
        // Any ZoomImageView built in onCreate may report back here, and each report closes the
        // viewer.
        finish();
    }

    /**
     * The image is reloaded through ImageLoader by the view's imageUri rather than read from the
     * view, and written under a millisecond timestamp name, so two saves a millisecond apart would
     * pick the same path.
     */
    public void clickSave(View view) {
        DialogUtils.showToast(this, "照片已保存：", Toast.LENGTH_SHORT);
        final ZoomImageView zoomImageView = adapter.getItem(position);
        ImageLoader.getInstance().loadImage(zoomImageView.imageUri, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                DialogUtils.showToast(activity, "照片保存失败", Toast.LENGTH_SHORT);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A completed load that yields no bitmap is reported the same way as a failed
                // load.
                if (loadedImage != null) {
                    String fileName = String.valueOf(System.currentTimeMillis());
                    String filePath = FileCache.getInstance().getImageFilePath(fileName, "jpg");
                    try {
                        CommonUtils.saveBitmap(filePath, loadedImage);
                        DialogUtils.showToastReplacing(activity, "照片已保存到：" + filePath, Toast.LENGTH_LONG, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        DialogUtils.showToast(activity, "照片保存失败:" + e.getMessage(), Toast.LENGTH_SHORT);
                    }
                } else {
                    DialogUtils.showToast(activity, "照片保存失败", Toast.LENGTH_SHORT);
                }
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Intent intent = getIntent();
        files = intent.getStringArrayListExtra("files");
        // With no paths, finish() is called and the method returns before setContentView, so
        // pager, saveButton and adapter stay null; the toast is still shown on the way out.
        if (files == null || files.size() == 0) {
            finish();
            DialogUtils.showToast(this, "无有效图片", Toast.LENGTH_SHORT);
            return;
        }
        int idx = intent.getIntExtra("idx", 0);

        setContentView(R.layout.activity_photo_viewer);

        saveButton = findViewById(R.id.save_btn);
        pager = (ViewPager) findViewById(R.id.pager);
        List<ZoomImageView> views = new ArrayList<>();

        // One view per path, in the same order as files, so a page index is also an index into
        // files.
        for (String path : files) {
            ZoomImageView view = new ZoomImageView(this, this, path);
            views.add(view);
        }
        adapter = new PhotoPagerAdapter(this, views);
        pager.setAdapter(adapter);
        // The listener is attached before setCurrentItem, so the initial jump calls
        // onPageSelected and position follows idx.
        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(idx);
    }

}
