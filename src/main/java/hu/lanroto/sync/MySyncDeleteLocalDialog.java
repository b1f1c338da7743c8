/*
 * Confirmation dialog for wiping local sync data. It shows a random four-digit code, and OK runs
 * MySyncTables.deleteLocalData(true) only when the user has typed that code exactly, then shows an
 * Ok toast and closes. Cancel closes without changes; a wrong code shows the expected code and
 * keeps the dialog open.
 */
package hu.lanroto.sync;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.util.MyUtil;

import java.util.Random;

public class MySyncDeleteLocalDialog extends MyDialog implements View.OnClickListener {
  Context context;

  LinearLayout mainLinearLayout;

  String randomStr;

  public MySyncDeleteLocalDialog(Context context) {
    super(context);
    this.context = context;
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

    this.mainLinearLayout = SpecUtil.loadLayoutFromXML(
      R.layout.layout_sync_delete_local);

    Button okButton = this.mainLinearLayout.findViewById(R.id.okButton);
    okButton.setClickable(true);
    okButton.setOnClickListener(this);
    okButton.setTag("OK");

    Button cancelButton = this.mainLinearLayout.findViewById(R.id.cancelButton);
    cancelButton.setClickable(true);
    cancelButton.setOnClickListener(this);
    cancelButton.setTag("CANCEL");

    // nextInt(8990) gives 0..8989 and 1000 is added, so the code lies between 1000 and 9989.
    this.randomStr = new Random().nextInt(9000 - 10) + 1000 + "";

    TextView chaptaTextView = this.mainLinearLayout.findViewById(R.id.chaptaTextView);
    chaptaTextView.setText("" + this.randomStr);

    int minWidth = SpecUtil.getStringWidth(okButton, MyUtil.replicate("x", 50));
    this.mainLinearLayout.setMinimumWidth(minWidth);

    setContentView(this.mainLinearLayout);
  }

  public void onClick(View v) {
    try {
      if (v.getTag() != null) {
        String tag = (String)v.getTag();
        if ("CANCEL".equals(tag)) {
          dismiss();
        }
        else if ("OK".equals(tag)) {
          EditText chaptaEditText = this.mainLinearLayout.findViewById(R.id.chaptaEditText);
          // Compared as plain strings, so any extra space or character makes the check fail.
          if (!this.randomStr.equals(chaptaEditText.getText().toString())) {
            MyUtil.msgError(MyUtil.fordit(R.string.Please_enter_the_following_characters_)
                            + " "
                            + this.randomStr);
            return;
          }

          // The keyboard is hidden only after the code matches; a mismatch returns before this
          // line.
          SpecUtil.hideKeyboard(this.context, chaptaEditText);

          // Deletion runs synchronously in the click handler, before the toast and dismiss.
          new MySyncTables().deleteLocalData(true);

          MyUtil.myToast(MyUtil.fordit(R.string.Ok));

          dismiss();
        }
      }
    }
    catch (Throwable ex) {
      // Errors from the deletion are reported here and skip dismiss, so the dialog remains shown.
      MyUtil.msgError(ex);
    }
  }
}
