/*
 * Asks the user before a sync starts and records the two sync preferences shown as checkboxes. The
 * constructor preloads them from SYNC_AUTO and SYNC_AUTO_ASK and hides each checkbox when it has
 * nothing to offer; onClick saves both checkbox states whichever button was pressed, then either
 * marks the question as cancelled on MySyncDisplayThread or starts the sync.
 */
package hu.lanroto.sync;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.util.MyUtil;

public class MySyncStartDialog extends MyDialog implements View.OnClickListener  {

  Context context;

  LinearLayout mainLinearLayout;

  String randomStr;

  public MySyncStartDialog(Context c, boolean isDowload2Upload) throws Throwable {

    super(c);
    this.context = c;

    this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

    mainLinearLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_sync_start);

    Button startButton = (Button) mainLinearLayout.findViewById(R.id.okButton); 
    startButton.setClickable(true);
    startButton.setOnClickListener(this);
    startButton.setTag("START");

    Button cancelButton = (Button) mainLinearLayout.findViewById(R.id.cancelButton); 
    cancelButton.setClickable(true);
    cancelButton.setOnClickListener(this);
    cancelButton.setTag("CANCEL");

    String oldOnOffProperty = AppUtil.getSysDataDb().getProperty("SYNC_AUTO", "OFF");
    boolean oldOnOffValue = "ON".equals(oldOnOffProperty);

    CheckBox syncOnCheckBox = (CheckBox)  mainLinearLayout.findViewById(R.id.syncOnCheckBox);
    syncOnCheckBox.setChecked(oldOnOffValue);
    
    // When auto-sync is already on, the box is hidden but stays checked, so the save in onClick
    // keeps SYNC_AUTO at ON.
    if (oldOnOffValue) {
      syncOnCheckBox.setVisibility(View.GONE);
    }
    
    
    String oldSyncAutoAskValue = AppUtil.getSysDataDb().getProperty("SYNC_AUTO_ASK", "YES");
    CheckBox syncAutoAskCheckBox = (CheckBox)  mainLinearLayout.findViewById(R.id.syncAutoAskCheckBox);
    if ("YES".equals(oldSyncAutoAskValue)) {
      syncAutoAskCheckBox.setChecked(true);      
    } else {
      syncAutoAskCheckBox.setChecked(false); 
    }

    // Writes the value back unchanged, so a missing property is stored as YES from here on.
    AppUtil.getSysDataDb().setProperty("SYNC_AUTO_ASK", oldSyncAutoAskValue);
    
    // A hidden ask checkbox still holds the stored state and is saved unchanged by either button.
    if (!isDowload2Upload) {
      syncAutoAskCheckBox.setVisibility(View.GONE); 
    }
    
    String email = AppUtil.getSysDataDb().getProperty("USEREMAIL");
    if (email == null) {
      email = "";
    }

    TextView syncEmailTextView = (TextView) mainLinearLayout.findViewById(R.id.syncEmailTextView);
    if (!MyUtil.isEmpty(email)) {
      syncEmailTextView.setText(MyUtil.fordit(R.string.Email) + ": " + email);
    } else {
      syncEmailTextView.setVisibility(View.GONE);
    }

    //////////////////////////////
    int stringWidth = SpecUtil.getStringWidth(startButton, MyUtil.replicate("x", 50));
    mainLinearLayout.setMinimumWidth(stringWidth);

    setContentView(mainLinearLayout);
  }





  @Override
  public void onClick(View v) {

    try {


      if (v.getTag() != null) {

        String tag = (String) (v.getTag());


        String syncAutoProperty;
        
        // Saved before the tag is checked, so Cancel stores the checkbox choices just like Start.
        syncAutoProperty = ((CheckBox) mainLinearLayout.findViewById(R.id.syncOnCheckBox)).isChecked()?"ON":"OFF";
        AppUtil.getSysDataDb().setProperty("SYNC_AUTO", syncAutoProperty);

        syncAutoProperty = ((CheckBox) mainLinearLayout.findViewById(R.id.syncAutoAskCheckBox)).isChecked()?"YES":"NO";
        AppUtil.getSysDataDb().setProperty("SYNC_AUTO_ASK", syncAutoProperty);


        if ("CANCEL".equals(tag)) {

          // Records the refusal in a static flag of MySyncDisplayThread instead of starting
          // anything.
          MySyncDisplayThread.wasCancelledSyncAsk = true;
          this.dismiss();
        } else if ("START".equals(tag)) {

          MySyncDisplayThread.startSync(false);

          this.dismiss();
        }
      }

    } catch (Throwable t) {
      MyUtil.msgError(t);
    }
  }


}
