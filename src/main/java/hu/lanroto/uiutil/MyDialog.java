/*
 * A dialog that can swap its standard window frame for a custom layout with a title row, content
 * area, button bar, close button and optional title button. Calling setDesignedDialog inflates
 * that layout, caches its parts and sets isDesigned. From then on setTitle, setCancelable and show
 * act on the custom layout instead of the default frame. The content, button, size and
 * title-button methods use the cached views, so they need setDesignedDialog to have run first.
 * Errors during setup and corner rounding go to MyUtil.msgError and are not thrown.
 */
package hu.lanroto.uiutil;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import hu.lanroto.R;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyUtil;

public class MyDialog extends AppCompatDialog
{
  private LinearLayout dialogMainLayout;
  private LinearLayout dialogTitleLayout;
  private LinearLayout dialogContentLayout;
  private LinearLayout dialogButtonExternalLayout;
  private LinearLayout dialogButtonLayout;
  private MyToolBarButton dialogCloseImageButton;
  private MyToolBarButton dialogTitleButton;
  private ImageView dialogSeparator1ImageView;
  private ImageView dialogSeparator2ImageView;
  private TextView dialogTitleTextView;
  /**
   * Set only by setDesignedDialog; while false, every layout field stays null and the overridden
   * methods behave like the plain dialog.
   */
  private boolean isDesigned = false;

  public MyDialog(@NonNull Context context)
  {
    super(context);
    myDialogInit();
  }

  public MyDialog(@NonNull Context context, int themeResId)
  {
    super(context,themeResId);
    myDialogInit();
  }

  public MyDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
  {
    super(context,cancelable,cancelListener);
    myDialogInit();
  }

  public void myDialogInit()
  {
     
  }

  /**
   * In designed mode the corners are rounded again on every show; if that fails the error is
   * reported and the dialog is still shown.
   */
  @Override
  public void show()
  {
    if(isDesigned)
      makeRoundedDialog();
    super.show();
  }

  public void makeRoundedDialog()
  {
    try
    {
      SpecUtil.setViewRoundedCorner(dialogMainLayout);
    }
    catch(Throwable e)
    {
      MyUtil.msgError(e);
    }
  }

  /**
   * Turning cancelable off in designed mode also hides the close button; turning it back on does
   * not show the button again.
   */
  public void setCancelable(boolean cancelable)
  {
    if(isDesigned)
    {
      if(!cancelable)
      {
        hideCloseButton();
      }
    }
    super.setCancelable(cancelable);
  }


  /**
   * In designed mode the window title was removed, so the text goes to the layout's own title view
   * and the title row, hidden at setup, is revealed.
   */
  public void setTitle(CharSequence text)
  {
    if(isDesigned)
    {
      dialogTitleLayout.setVisibility(View.VISIBLE);
      dialogTitleTextView.setText(text);
    }
    else
      super.setTitle(text);
  }

  public LinearLayout getMainLayout()
  {
    return dialogMainLayout;
  }

  public LinearLayout getButtonExternalLayout()
  {
    return dialogButtonExternalLayout;
  }

  /**
   * requestFeature has to run before any content is set on the window, which is why it comes
   * before setContentView here; call this before show and before adding content or buttons.
   */
  public void setDesignedDialog()
  {
    try
    {
      isDesigned = true;
      getWindow().requestFeature(Window.FEATURE_NO_TITLE);

      dialogMainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_dialog);

      dialogTitleLayout = dialogMainLayout.findViewById(R.id.dialogTitleLayout);
      dialogSeparator1ImageView = dialogMainLayout.findViewById(R.id.dialogSeparator1ImageView);
      dialogSeparator2ImageView = dialogMainLayout.findViewById(R.id.dialogSeparator2ImageView);
      dialogContentLayout = dialogMainLayout.findViewById(R.id.dialogContentLayout);

      dialogButtonExternalLayout = dialogMainLayout.findViewById(R.id.dialogButtonExternalLayout);
      dialogButtonLayout = dialogMainLayout.findViewById(R.id.dialogButtonLayout);
      dialogCloseImageButton = dialogMainLayout.findViewById(R.id.dialogCloseImageButton);
      // dismiss is called directly, so the close button closes the dialog without going through
      // cancel.
      dialogCloseImageButton.setOnClickListener((e) -> {dismiss(); });

      dialogTitleTextView = dialogMainLayout.findViewById(R.id.dialogTitleTextView);

      dialogTitleButton = dialogMainLayout.findViewById(R.id.dialogTitleButton);
      dialogTitleButton.setVisibility(View.GONE);

      // The title row and button bar start hidden; setTitle and the first addDialogButton make
      // them visible, so an unused section takes no space.
      dialogTitleLayout.setVisibility(View.GONE);
      dialogButtonExternalLayout.setVisibility(View.GONE);

      setContentView(dialogMainLayout);
      setDesignedDialogBackground();
    }
    catch (Throwable e)
    {
      MyUtil.msgError(e);
    }
  }

  public void setDesignedDialogBackground() throws Throwable
  {
    // Clears the window background so only the inflated layout's own drawing is visible around the
    // dialog.
    getWindow().setBackgroundDrawable(null);
  }


  public void hideCloseButton()
  {
    dialogCloseImageButton.setVisibility(View.GONE);
  }

  public void addDialogContent(View v)
  {
    // By default content fills the content area in both directions.
    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    addDialogContent(v,p);
  }

  public void addDialogContent(View v, LinearLayout.LayoutParams p)
  {
    dialogContentLayout.addView(v,p);
  }

  public void addDialogButton(View v)
  {
    addDialogButton(v,false);
  }

  /**
   * Each button gets weight 1 and a 4dp left margin; the right margin is 4dp, or 0 when
   * noRightMargin is true.
   */
  public void addDialogButton(View v, boolean noRightMargin)
  {
    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    p.weight = 1;
    p.leftMargin = SpecUtil.dpToPx(4);
    if(noRightMargin==false)
    {
      p.rightMargin = SpecUtil.dpToPx(4);
    }
    else
    {
      p.rightMargin = SpecUtil.dpToPx(0);
    }
    p.gravity = Gravity.CENTER_VERTICAL;
    addDialogButton(v,p);
  }

  /**
   * The top and bottom margins and the gravity of the given params are overwritten, so caller
   * values for these are lost; adding any button reveals the button bar.
   */
  public void addDialogButton(View v, LinearLayout.LayoutParams p)
  {
    p.topMargin = SpecUtil.dpToPx(1);
    p.bottomMargin = SpecUtil.dpToPx(1);
    p.gravity = Gravity.CENTER_VERTICAL;
    dialogButtonLayout.addView(v,p);
    dialogButtonExternalLayout.setVisibility(View.VISIBLE);
  }

  /**
   * The minimum width is the measured width of nChars copies of "x" in a default TextView, e.g. 20
   * measures "xxxxxxxxxxxxxxxxxxxx"; does nothing before setDesignedDialog.
   */
  public void setDialogMinWidthInChars(int nChars)
  {
    if(dialogMainLayout==null)
      return;
    TextView tv = new TextView(getContext());
    String s = MyUtil.replicate("x",nChars);
    int l = SpecUtil.getStringWidth(tv,s);
    dialogMainLayout.setMinimumWidth(l);
  }

  /**
   * The height also comes from the string width, not from line height, so 10 gives a minimum
   * height equal to the width of ten "x" characters.
   */
  public void setDialogMinHeightInChars(int nChars)
  {
    if(dialogMainLayout==null)
      return;
    TextView tv = new TextView(getContext());
    String s = MyUtil.replicate("x",nChars);
    int l = SpecUtil.getStringWidth(tv,s);
    dialogMainLayout.setMinimumHeight(l);
  }


    public void setDialogTitleButton(int imageId,String title,Runnable r)
    {
        Drawable icon = SpecUtil.getDrawable(imageId);
        setDialogTitleButton(icon,title,r);
    }

    /**
     * Replaces any earlier icon, title and listener on the title button, which was hidden at
     * setup; r is run on each click, so it must not be null then.
     */
    public void setDialogTitleButton(Drawable icon,String title,Runnable r)
    {
        dialogTitleButton.setImageDrawable(icon);
        dialogTitleButton.setTitle(title);
        dialogTitleButton.setOnClickListener(
                (View v) ->
                {
                    r.run();
                }
        );
        dialogTitleButton.setVisibility(View.VISIBLE);
    }


}
