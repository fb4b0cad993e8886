// Stand-in for YouTubeThumbnailView of the YouTube Android Player API (com.google.android.youtube.player),
// written for this project from how the app uses it; not the library's code. A plain ImageView.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Unlike the library's view, this never loads a video thumbnail itself.
 */
public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
