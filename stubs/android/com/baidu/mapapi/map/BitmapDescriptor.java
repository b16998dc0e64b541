// Stand-in for the Baidu map SDK's BitmapDescriptor: the image of a marker, a bitmap or a drawable
// resource that is loaded when the map first draws it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A marker image, made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resourceId = 0;
    }

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The image, loading the resource with the given context the first time; null once recycled. */
    Bitmap getBitmap(Context context) {
        if (bitmap == null && resourceId != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    /** Frees the image; a marker showing it is no longer drawn. */
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
