/*
 * A VideoView whose measured size is taken straight from the parent's constraints. It fills the
 * layout instead of keeping the video's aspect ratio.
 */
package com.solravik.Splash;

import android.content.Context;
import android.widget.VideoView;

//解决videoView不能全屏显示的问题
public class SolravikVideoView extends VideoView {

    public SolravikVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
