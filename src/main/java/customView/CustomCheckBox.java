package customView;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * The app's check box; its font comes from Calligraphy like every text in the app.
 */
public class CustomCheckBox extends AppCompatCheckBox {

    /**
     * The constructors match View's. The AttributeSet ones are needed to inflate this view from an
     * XML layout.
     */
    public CustomCheckBox(Context context) {
        super(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
