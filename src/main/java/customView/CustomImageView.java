package customView;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view that remembers the resource last given to setImageResource.
 */
public class CustomImageView extends AppCompatImageView {

    /**
     * 0 means no resource, since Android never uses 0 as a resource id.
     */
    private int imageResourceId;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageResource(int resId) {
        // Only this method records the id. setImageDrawable and setImageBitmap leave the previous
        // value in place.
        imageResourceId = resId;
        super.setImageResource(resId);
    }

    // 0 until setImageResource is called; an image set from the layout is not counted.
    public int getImageResourceId() {
        return imageResourceId;
    }
}
