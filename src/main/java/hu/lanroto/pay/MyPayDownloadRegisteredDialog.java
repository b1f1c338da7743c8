/*
 * Shows a dialog, opened by startWebBuy after a PayPal web purchase is launched, with an HTML info
 * text above Cancel and "Registration (and activation)" buttons. Both buttons send clicks to
 * onClick, which tells them apart by comparing the clicked view with the two button fields. The
 * register path closes the dialog and hands MySharewareUtil.quickRegistration a follow-up runnable
 * that marks the main panel for a full refresh and reopens the home sub-panel.
 */
package hu.lanroto.pay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.module.MyModulePrice;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.uiutil.MyButton;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.uiutil.MyTextView;
import hu.lanroto.util.MyUtil;

public final class MyPayDownloadRegisteredDialog extends MyDialog implements View.OnClickListener
{
	Context context;
	MyModulePrice modulePrice;
	Runnable downloadRunnable;
	/**
	 * Kept as fields because onClick tells the buttons apart by reference comparison with the
	 * clicked view.
	 */
	MyButton cancelButton;
	MyButton registerButton;
	TextView infoLabel;

	public MyPayDownloadRegisteredDialog(Context context, MyModulePrice modulePrice, Runnable downloadRunnable) throws Throwable
	{
		super(context);
		setTitle(MyUtil.fordit("Registration (and activation)"));
		this.context = context;
		this.modulePrice = modulePrice;
		this.downloadRunnable = downloadRunnable;

		// create buttons
		cancelButton = new MyButton(context);
		cancelButton.setText(MyUtil.fordit("Cancel"));
		cancelButton.setOnClickListener(this);
		registerButton = new MyButton(context);
		registerButton.setText(MyUtil.fordit("Registration (and activation)"));
		registerButton.setOnClickListener(this);

		// set layout of buttons
		LinearLayout linL1 = new LinearLayout(context);
		linL1.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams;
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 0;
		layoutParams.topMargin = SpecUtil.dpToPx(4.0f);
		layoutParams.bottomMargin = SpecUtil.dpToPx(2.0f);
		layoutParams.leftMargin = SpecUtil.dpToPx(5.0f);
		layoutParams.rightMargin = SpecUtil.dpToPx(0.0f);
		linL1.addView(cancelButton, layoutParams);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		layoutParams.topMargin = SpecUtil.dpToPx(4.0f);
		layoutParams.bottomMargin = SpecUtil.dpToPx(2.0f);
		layoutParams.leftMargin = SpecUtil.dpToPx(5.0f);
		layoutParams.rightMargin = SpecUtil.dpToPx(5.0f);
		linL1.addView(registerButton, layoutParams);

		infoLabel = new MyTextView(context);
		String s = MyUtil.fordit("If you have already purchased this product please press the 'Registration (and activation)' button to register and download the product.");
		// The translated text is wrapped in an html/body shell before MyDocument.fromHtml and set
		// as SPANNABLE, so the parsed spans are kept on the label.
		s = "<html><body>" + s + "</body></html>";
		infoLabel.setText(MyDocument.fromHtml(s), TextView.BufferType.SPANNABLE);

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 0;
		layoutParams.leftMargin = SpecUtil.dpToPx(7.0f);
		layoutParams.rightMargin = SpecUtil.dpToPx(7.0f);
		layoutParams.topMargin = SpecUtil.dpToPx(7.0f);
		layoutParams.bottomMargin = SpecUtil.dpToPx(7.0f);
		ll.addView(infoLabel, layoutParams);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 0;
		layoutParams.topMargin = SpecUtil.dpToPx(7.0f);
		// The button row spans the full width and sits below the info label, because it is added
		// second to the vertical container.
		layoutParams.gravity = Gravity.BOTTOM;
		ll.addView(linL1, layoutParams);
		setContentView(ll);
	}

	public void registerAndDownload()
	{
		try
		{
			// Follow-up for after registration; errors inside it are reported through msgError
			// instead of propagating to whoever runs it.
			final Runnable  downloadRunnable2 = () -> {
				try
				{
					AppUIUtil.myAppMainPanel.mustRefreshAll();
					AppUIUtil.openAndLoadHomeSubPanel();	
				}catch(Throwable e){MyUtil.msgError(e);}
			};
			// The dialog is closed before quickRegistration is called, so it is gone whatever that
			// call does or throws.
			dismiss();
			MySharewareUtil.quickRegistration(downloadRunnable2);
		}
		catch (Throwable e)
		{
			MyUtil.msgError(e);
		}
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			// These are two independent checks, so a click from any other view matches neither and
			// does nothing; failures are shown via msgError rather than thrown out of the
			// listener.
			if (v == cancelButton) dismiss();
			if (v == registerButton) registerAndDownload();
		}
		catch (Throwable e)
		{
			MyUtil.msgError(e);
		}
	}
}
