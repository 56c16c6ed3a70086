package customView;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button; its font comes from Calligraphy like every text in the app.
 */
public class CustomButton extends AppCompatButton {

    /**
     * The constructors match View's. The AttributeSet ones are needed to inflate this view from an
     * XML layout.
     */
    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
