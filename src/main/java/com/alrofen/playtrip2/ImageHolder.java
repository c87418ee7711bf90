/*
 * Row cache holding the icon ImageView of a BigFaceAdapter row.
 */
package com.alrofen.playtrip2;

import android.widget.ImageView;

class ImageHolder{
    final BigFaceAdapter parent;
    ImageView iconView;
    ImageHolder(BigFaceAdapter parent){
    	this.parent = parent;
    }
}
