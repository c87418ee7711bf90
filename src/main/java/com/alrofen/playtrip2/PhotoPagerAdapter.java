/*
 * Pages through a fixed list of zoomable image views. Each page's image loads asynchronously when
 * the page is created, and its bitmap is released when the page is destroyed. The loading listener
 * writes placeholder text to the view and calls postInvalidate, which may be called off the UI
 * thread, so the view redraws with either the bitmap or the message.
 */
package com.alrofen.playtrip2;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrofen.playtrip2.utils.ZoomImageView;

import java.util.List;

class PhotoPagerAdapter extends PagerAdapter {

    private List<ZoomImageView> photos;
    final PhotoViewerActivity activity;

    public PhotoPagerAdapter(PhotoViewerActivity activity, List<ZoomImageView> photos) {
        super();
        this.activity = activity;
        this.photos = photos;
    }

    public ZoomImageView getItem(int i) {
        return photos.get(i);
    }

    /**
     * 载入view
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view object serves its position each time, so a page recreated after
        // destroyItem loads its image again.
        final ZoomImageView zoomImageView = photos.get(position);
        ImageLoader loader = ImageLoader.getInstance();
        loader.loadImage(zoomImageView.imageUri, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                zoomImageView.placeholderText = "加载中...";

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                zoomImageView.placeholderText = "加载失败";
                zoomImageView.postInvalidate();

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    zoomImageView.placeholderText = "加载中...";
                    zoomImageView.setImageBitmap(bitmap);
                    zoomImageView.fitToScreen();
                } else {
                    zoomImageView.placeholderText = "加载失败...";
                }
                zoomImageView.postInvalidate();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

        });
        // Index 0 puts the page first in the container's child order. The returned key is the view
        // itself, which is what isViewFromObject compares against.
        container.addView(zoomImageView, 0);
        return photos.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ZoomImageView view = photos.get(position);
        // The page is detached from the container before its bitmap is recycled.
        container.removeView(view);
        // 回收占用的内存
        view.recycleBitmap();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Keys are the views themselves, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return photos != null ? photos.size() : 0;
    }

}
