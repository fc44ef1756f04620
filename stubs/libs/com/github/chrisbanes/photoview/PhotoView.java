// Stand-in for PhotoView's com.github.chrisbanes.photoview.PhotoView (no registry serves it):
// a plain image view without pinch-zoom, inflatable from layouts.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
