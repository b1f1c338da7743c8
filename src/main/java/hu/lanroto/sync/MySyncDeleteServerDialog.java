/*
 * Confirmation dialog for deleting the user's data on the server. It shows the stored user email
 * (hidden when empty) and a random four-digit code, and OK proceeds only when the typed text
 * matches that code. It deletes nothing itself: it writes
 * MySync.DEV_UP_ID_RESTORE_WITH_DELETE_SYNC into DEV_UP_ID and clears SYNC_ASK_FOR_DELETE in the
 * system data store, then shows an Ok toast and closes.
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
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.util.MyUtil;

import java.util.Random;

public class MySyncDeleteServerDialog extends MyDialog implements View.OnClickListener {
  Context context;

  LinearLayout mainLinearLayout;

  String randomStr;

  public MySyncDeleteServerDialog(Context context) throws Throwable {
    super(context);
    this.context = context;
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

    this.mainLinearLayout = SpecUtil.loadLayoutFromXML(
      R.layout.layout_sync_delete_server);

    Button okButton = this.mainLinearLayout.findViewById(R.id.okButton);
    okButton.setClickable(true);
    okButton.setOnClickListener(this);
    okButton.setTag("OK");

    Button cancelButton = this.mainLinearLayout.findViewById(R.id.cancelButton);
    cancelButton.setClickable(true);
    cancelButton.setOnClickListener(this);
    cancelButton.setTag("CANCEL");

    // nextInt(8990) plus 1000 gives a code between 1000 and 9989.
    this.randomStr = new Random().nextInt(9000 - 10) + 1000 + "";

    TextView chaptaTextView = this.mainLinearLayout.findViewById(R.id.chaptaTextView);
    chaptaTextView.setText("" + this.randomStr);

    String useremail = AppUtil.getSysDataDb().getProperty("USEREMAIL");
    // A missing property becomes an empty string, so the email row is hidden instead of showing a
    // null value.
    if (useremail == null) {
      useremail = "";
    }

    TextView syncEmailTextView = this.mainLinearLayout.findViewById(R.id.syncEmailTextView);
    if (!MyUtil.isEmpty(useremail)) {
      syncEmailTextView.setText(MyUtil.fordit(R.string.Email) + ": " + useremail);
    }
    else {
      syncEmailTextView.setVisibility(View.GONE);
    }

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
          // On a mismatch the expected code is shown and the method returns before any property is
          // written.
          if (!this.randomStr.equals(chaptaEditText.getText().toString())) {
            MyUtil.msgError(MyUtil.fordit(R.string.Please_enter_the_following_characters_)
                            + " "
                            + this.randomStr);
            return;
          }

          SpecUtil.hideKeyboard(this.context, chaptaEditText);

          // The marker is stored as text; SYNC_ASK_FOR_DELETE is reset to empty here, unlike the
          // NOT_ASK value the start dialog writes.
          AppUtil.getSysDataDb().setProperty("DEV_UP_ID", MySync.DEV_UP_ID_RESTORE_WITH_DELETE_SYNC + "");
          AppUtil.getSysDataDb().setProperty("SYNC_ASK_FOR_DELETE", "");

          MyUtil.myToast(MyUtil.fordit(R.string.Ok));

          dismiss();
        }
      }
    }
    catch (Throwable ex) {
      MyUtil.msgError(ex);
    }
  }
}
