package hu.lanroto.uiutil;

import android.content.Context;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A plain text button for dialogs built in code.
 */
public class MyButton extends AppCompatButton {

    public MyButton(Context context) {
        super(context);
    }
}
