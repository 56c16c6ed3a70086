// Stand-in for CustomToggleButton (me.rishabhkhanna.customtogglebutton): a checkable button.
package me.rishabhkhanna.customtogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class CustomToggleButton extends ToggleButton {

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
