// Stand-in for BGAPhotoPicker 2.x (not served): the library's ImageView (plain ImageView here).
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BGAImageView extends ImageView {
    public BGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
