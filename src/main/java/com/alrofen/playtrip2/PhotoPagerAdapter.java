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

    public PhotoPagerAdapter(PhotoViewerActivity activity, List photos) {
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
        final ZoomImageView zoomImageView = photos.get(position);
        ImageLoader loader = ImageLoader.getInstance();
        loader.loadImage(zoomImageView.label, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {
                zoomImageView.placeholderText = "加载中...";

            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                zoomImageView.placeholderText = "加载失败";
                zoomImageView.postInvalidate();

            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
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
            public void onLoadingCancelled(String arg0, View arg1) {
            }

        });
        container.addView(zoomImageView, 0);
        return photos.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ZoomImageView view = photos.get(position);
        container.removeView(view);
        // 回收占用的内存
        view.recycleBitmap();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        return photos != null ? photos.size() : 0;
    }

}
