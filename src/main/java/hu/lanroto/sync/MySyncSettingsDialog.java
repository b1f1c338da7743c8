/*
 * Shows the sync settings dialog. It fills the auto-sync radio buttons and the email line from the
 * SYNC_AUTO and USEREMAIL properties, and registers itself as click listener for four buttons,
 * each told apart by a string tag. onClick dispatches on that tag: the delete buttons hand over to
 * their own dialogs, OTHER expands or collapses a hidden section and swaps its arrow icon, and
 * SAVE writes SYNC_AUTO and may open MySyncStartDialog.
 */
package hu.lanroto.sync;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyCollapseLinearLayout;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.uiutil.MyToolBarButton;
import hu.lanroto.util.MyUtil;

public class MySyncSettingsDialog extends MyDialog implements View.OnClickListener  {

  Context context;

  /**
   * Root of the loaded layout; every handler finds its child views through it by id, so it must be
   * set before any other method runs.
   */
  LinearLayout mainLinearLayout;


  public MySyncSettingsDialog(Context c) throws Throwable {

    super(c);
    this.context = c;

    setTitle(MyUtil.fordit(R.string.Settings));

    mainLinearLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_sync_settings);


    Button syncOtherButton = (Button) mainLinearLayout.findViewById(R.id.syncOtherButton);
    syncOtherButton.setClickable(true);
    syncOtherButton.setOnClickListener(this);
    syncOtherButton.setTag("OTHER");

    MyCollapseLinearLayout mySyncCollapseLinearLayout = (MyCollapseLinearLayout) mainLinearLayout.findViewById(R.id.mySyncCollapseLinearLayout);
    // The extra section starts hidden, and the following call sets the matching collapsed arrow,
    // so icon and visibility agree from the start.
    mySyncCollapseLinearLayout.setVisibility(View.GONE);
    
    setOtherButtonBackground(false);


    Button deleteLocalDataButton = (Button) mainLinearLayout.findViewById(R.id.deleteLocalDataButton);
    deleteLocalDataButton.setClickable(true);
    deleteLocalDataButton.setOnClickListener(this);
    deleteLocalDataButton.setTag("DELETE_LOCAL");

    Button deleteServerDataButton = (Button) mainLinearLayout.findViewById(R.id.deleteServerDataButton);
    deleteServerDataButton.setClickable(true);
    deleteServerDataButton.setOnClickListener(this);
    deleteServerDataButton.setTag("DELETE_SERVER");


    Button okButton = (Button) mainLinearLayout.findViewById(R.id.okButton); 
    okButton.setClickable(true);
    okButton.setOnClickListener(this);
    okButton.setTag("SAVE");

    
    {
      // A missing property reads as OFF, and only the exact value ON selects the on button; any
      // other stored value selects off, so exactly one radio is checked.
      String val = AppUtil.getSysDataDb().getProperty("SYNC_AUTO", "OFF");

      boolean value = "ON".equals(val);

      RadioButton syncOnRadioButton = (RadioButton) mainLinearLayout.findViewById(R.id.syncOnRadioButton);
      syncOnRadioButton.setChecked(value);

      RadioButton syncOffRadioButton = (RadioButton) mainLinearLayout.findViewById(R.id.syncOffRadioButton);
      syncOffRadioButton.setChecked(!value);
    }


    
    {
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
    }

    
    // Sizes the dialog from the measured width of 50 x characters in the delete button's font; for
    // example a width of 500 px gives a minimum height of 600 px.
    int stringWidth = SpecUtil.getStringWidth(deleteLocalDataButton, MyUtil.replicate("x", 50));
    mainLinearLayout.setMinimumWidth(stringWidth);
    mainLinearLayout.setMinimumHeight((int) (1.2 * stringWidth));


    setContentView(mainLinearLayout);
  }

  
  
  /**
   * Derives the arrow from the section's current visibility: VISIBLE passes true, and GONE or
   * INVISIBLE pass false.
   */
  public void setOtherButtonBackground() {

    MyCollapseLinearLayout layout = (MyCollapseLinearLayout) mainLinearLayout.findViewById(R.id.mySyncCollapseLinearLayout);

    boolean arrowUp;
    if (layout.getVisibility() == View.VISIBLE) {
      arrowUp = true;
    } else {
      arrowUp = false;
    }

    setOtherButtonBackground(arrowUp);
  }



  /**
   * Builds a throwaway MyToolBarButton only to load the icon resource into a Drawable, then puts
   * that drawable at the right end of the OTHER button; true picks the ArrowDown2 icon, false the
   * ArrowNext2 icon.
   */
  public void setOtherButtonBackground(boolean arrowUp) {

    Button syncOtherButton = (Button) mainLinearLayout.findViewById(R.id.syncOtherButton); 

    MyToolBarButton tmpButton = new MyToolBarButton(this.getContext(), "");

    if (arrowUp) {
      tmpButton.setImageResource(SpecUtil.getArrowDown2_24Icon());
    } else {
      tmpButton.setImageResource(SpecUtil.getArrowNext2_24Icon());
    }

    Drawable arrowDrawable = tmpButton.getDrawable();

    syncOtherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
  }




  @Override
  public void onClick(View v) {

    try {

      if (v.getTag() != null) {

        String tag = (String) (v.getTag());

        if ("DELETE_LOCAL".equals(tag)) {

          MySyncDeleteLocalDialog deleteLocalDialog = new MySyncDeleteLocalDialog(context);
          deleteLocalDialog.show();

          this.dismiss();

        } else if ("DELETE_SERVER".equals(tag)) {

          MySyncDeleteServerDialog deleteServerDialog = new MySyncDeleteServerDialog(context);
          deleteServerDialog.show();

          this.dismiss();

        } else if ("OTHER".equals(tag)) {

          MyCollapseLinearLayout layout = (MyCollapseLinearLayout) mainLinearLayout.findViewById(R.id.mySyncCollapseLinearLayout);
          // Visibility is read before collapse or expand runs, so the icon is set for the state
          // the section is about to take: a visible section gets false, a hidden one true.
          boolean maxHeight = layout.getVisibility() == View.VISIBLE;

          setOtherButtonBackground(!maxHeight);

          if (maxHeight) {
            MyCollapseLinearLayout.collapse(layout);
          } else {
            MyCollapseLinearLayout.expand(layout);
          }

        } else if ("SAVE".equals(tag)) {

          // Read before the write below, with OFF for a missing value, so an off-to-on change can
          // be detected afterwards.
          String oldproperty = AppUtil.getSysDataDb().getProperty("SYNC_AUTO", "OFF");
          String newproperty;

          RadioButton syncOnRadioButton = (RadioButton) mainLinearLayout.findViewById(R.id.syncOnRadioButton);
          boolean isSyncOnChecked = (syncOnRadioButton).isChecked();
          if (isSyncOnChecked) {
            newproperty = "ON";
          } else {
            newproperty = "OFF";

          }

          AppUtil.getSysDataDb().setProperty("SYNC_AUTO", newproperty);


          // Only a switch from OFF to ON resets SYNC_AUTO_ASK to YES and offers to start a sync at
          // once; false hides the ask checkbox in that dialog. Saving ON while already ON does
          // nothing more.
          if ("OFF".equals(oldproperty) && syncOnRadioButton.isChecked()) {
            AppUtil.getSysDataDb().setProperty("SYNC_AUTO_ASK", "YES");
            new MySyncStartDialog(MyUtil.curContext, false).show();
          }

          this.dismiss();
        }
      }

    } catch (Throwable e) {
      MyUtil.msgError(e);
    }
  }

  
  
}
