/*
 * Pages through a list of prebuilt views for HelloActivity. instantiateItem adds the view for a
 * position to the container and returns that same view as the page key, so isViewFromObject
 * compares by identity. destroyItem removes the view for that position again.
 */
package com.alrofen.playtrip2;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

class ViewPagerAdapter extends PagerAdapter {  
    final HelloActivity activity;
    private List<View> pages;
    
    public ViewPagerAdapter(HelloActivity activity, List<View> pages) {  
        this.activity = activity;
        this.pages = pages;  
    }  
      
    @Override  
    public int getCount() {  
        return activity.pages == null ? 0 : activity.pages.size();
    }  
      
    @Override  
    public boolean isViewFromObject(View view, Object object) {  
        return view == object;  
    }  
      
    @Override  
    public Object instantiateItem(ViewGroup container, int position) {  
        container.addView(pages.get(position), 0);  
          
        return pages.get(position);  
    }  
      
    @Override  
    public void destroyItem(ViewGroup container, int position, Object object) {  
        container.removeView(pages.get(position));  
    }  
}
