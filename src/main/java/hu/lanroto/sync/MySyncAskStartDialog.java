/*
 * Asks the user how to treat local data before a sync starts, then launches that sync. The
 * constructor inflates the layout, tags OK and Cancel, preselects the preserve option and hides a
 * confirmation-code row. onClick shows that row only while the delete option is picked. On OK the
 * chosen option either deletes local data (once the typed code matches), stores a full-download
 * marker in DEV_UP_ID, or changes nothing. Each accepted choice then sets SYNC_ASK_FOR_DELETE to
 * NOT_ASK and starts a non-silent sync through MySyncDisplayThread.startSync.
 */
package hu.lanroto.sync;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyUtil;

import java.util.Random;

public final class MySyncAskStartDialog extends MyDialog implements View.OnClickListener {
  Context context;

  LinearLayout mainLinearLayout;

  Button okButton;
  Button cancelButton;

  /**
   * Confirmation code the user must retype before local data is deleted; it is compared as a
   * string with the EditText contents.
   */
  String randomStr;

  TextView chapta1TextView;
  TextView chapta2TextView;
  EditText chaptaEditText;

  RadioButton preserveLocalRadioButton;
  RadioButton syncWithDownloadLocalRadioButton;
  RadioButton deleteLocalRadioButton;

  public MySyncAskStartDialog(Context context, MyHashMap serverCntHash, MyHashMap localCntHash)
          throws Throwable {
    super(context);
    this.context = context;

    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

    this.mainLinearLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_sync_ask_start);

    this.okButton = this.mainLinearLayout.findViewById(R.id.okButton);
    this.okButton.setClickable(true);
    this.okButton.setOnClickListener(this);
    this.okButton.setTag("OK");

    this.cancelButton = this.mainLinearLayout.findViewById(R.id.cancelButton);
    this.cancelButton.setClickable(true);
    this.cancelButton.setOnClickListener(this);
    this.cancelButton.setTag("CANCEL");

    // nextInt(8990) yields 0..8989, so adding 1000 gives a four-digit code from 1000 to 9989; the
    // string concatenation turns it into text for display and comparison.
    this.randomStr = new Random().nextInt(9000 - 10) + 1000 + "";

    this.chapta1TextView = this.mainLinearLayout.findViewById(R.id.chapta1TextView);
    this.chapta2TextView = this.mainLinearLayout.findViewById(R.id.chapta2TextView);
    this.chapta2TextView.setText("" + this.randomStr);

    this.chaptaEditText = this.mainLinearLayout.findViewById(R.id.chaptaEditText);

    // The code row starts hidden because the preserve option, not delete, is the initial choice.
    this.chapta1TextView.setVisibility(View.GONE);
    this.chapta2TextView.setVisibility(View.GONE);
    this.chaptaEditText.setVisibility(View.GONE);

    this.preserveLocalRadioButton = this.mainLinearLayout.findViewById(R.id.preserveLocalRadioButton);
    this.preserveLocalRadioButton.setText(MyUtil.fordit("Preserve all locally stored data")
                                          + " ("
                                          + MyUtil.fordit(R.string.Recommended) + ")");
    this.preserveLocalRadioButton.setClickable(true);
    this.preserveLocalRadioButton.setOnClickListener(this);
    // Preselected, so pressing OK without touching the options keeps local data.
    this.preserveLocalRadioButton.setChecked(true);

    this.syncWithDownloadLocalRadioButton = this.mainLinearLayout.findViewById(R.id.syncWithDownloadLocalRadioButton);
    this.syncWithDownloadLocalRadioButton.setText(MyUtil.fordit("Preserve all locally stored data")
                                                  + ". "
                                                  + MyUtil.fordit("Refresh locally stored data")
                                                  + ".");
    this.syncWithDownloadLocalRadioButton.setClickable(true);
    this.syncWithDownloadLocalRadioButton.setOnClickListener(this);

    this.deleteLocalRadioButton = this.mainLinearLayout.findViewById(R.id.deleteLocalRadioButton);
    this.deleteLocalRadioButton.setClickable(true);
    this.deleteLocalRadioButton.setOnClickListener(this);

    // Minimum width is the rendered width of 50 'x' characters in the OK button's font, so the
    // dialog doesn't shrink to its narrowest content.
    int minWidth = SpecUtil.getStringWidth(this.okButton, MyUtil.replicate("x", 50));
    this.mainLinearLayout.setMinimumWidth(minWidth);

    setContentView(this.mainLinearLayout);
  }

  /**
   * Reads an Integer count from the hash and returns 0 when the key is absent; a value of another
   * type would throw ClassCastException.
   */
  private int getCount(MyHashMap hash, String key) {
    Integer i = (Integer)hash.get(key);
    return i == null ? 0 : i.intValue();
  }

  public void onClick(View v) {
    try {
      // Only the two buttons carry tags; the radio buttons have none, so they skip this block and
      // are handled by the instanceof branch below.
      if (v.getTag() != null) {
        String tag = (String)v.getTag();
        if ("CANCEL".equals(tag)) {
          dismiss();
        }
        else if ("OK".equals(tag)) {
          SpecUtil.hideKeyboard(this.context, this.chaptaEditText);

          // Deletion needs the typed text to equal randomStr exactly; on a mismatch the error
          // shows the code and the method returns, leaving the dialog open and no sync started.
          if (this.deleteLocalRadioButton.isChecked()) {
            if (!this.randomStr.equals(this.chaptaEditText.getText().toString())) {
              MyUtil.msgError(MyUtil.fordit(R.string.Please_enter_the_following_characters_)
                              + " "
                              + this.randomStr);
              return;
            }

            new MySyncTables().deleteLocalData(true);
          }
          else if (this.preserveLocalRadioButton.isChecked()) {
            // nothing
          }
          else if (this.syncWithDownloadLocalRadioButton.isChecked()) {
            // The marker constant is stored as text through string concatenation; no local data is
            // removed for this option.
            AppUtil.getSysDataDb().setProperty("DEV_UP_ID", MySync.DEV_UP_ID_RESTORE_WITH_NO_UPLOAD_FULL_DOWNLOAD + "");
          }

          // Reached for every accepted option: the flag becomes NOT_ASK and a sync with isSilent
          // false starts before the dialog closes.
          AppUtil.getSysDataDb().setProperty("SYNC_ASK_FOR_DELETE", "NOT_ASK");

          MySyncDisplayThread.startSync(false);

          dismiss();
        }
      }

      // Picking any option enables OK and shows the code row only for delete; switching to another
      // option hides it again. Buttons are not RadioButtons, so this runs only for option clicks.
      if (v instanceof RadioButton) {
        this.okButton.setEnabled(true);
        if (v == this.deleteLocalRadioButton) {
          this.chapta1TextView.setVisibility(View.VISIBLE);
          this.chapta2TextView.setVisibility(View.VISIBLE);
          this.chaptaEditText.setVisibility(View.VISIBLE);
        }
        else {
          this.chapta1TextView.setVisibility(View.GONE);
          this.chapta2TextView.setVisibility(View.GONE);
          this.chaptaEditText.setVisibility(View.GONE);
        }
      }
    }
    catch (Throwable ex) {
      // Any failure, including one from deletion or from starting the sync, is shown as an error
      // before dismiss is reached, so the dialog stays open.
      MyUtil.msgError(ex);
    }
  }
}
