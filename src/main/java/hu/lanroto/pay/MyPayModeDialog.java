/*
 * Builds a title-less chooser for one module price, with one row per valid payment option. Each
 * row is inflated from layout_paymode_buy_item and filled with a label, subtext, logo, price and
 * VAT text. Tapping a row passes the price, the chosen buy and the caller's download runnable to
 * MyPaySharewareModulesDialog.startWebBuy, then closes the chooser. After the content is set, the
 * constructor also calls the in-app billing object: initRunAfterPurchaseRunnable with null, then
 * startQuery with null.
 */
package hu.lanroto.pay;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.module.MyModulePrice;
import hu.lanroto.module.MyModulePriceBuy;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MyPayModeDialog  extends MyDialog
{
	Context context;

	// ======================================================================================================
	// Constructor
	// ======================================================================================================
	public MyPayModeDialog(Context context, final MyModulePrice mp, final Runnable downloadRunnable) throws Throwable
	{
		super(context);
		this.context = context;
		// NoTitle
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		String priceTitle = mp.title;
		LinearLayout ll = (LinearLayout) SpecUtil.loadLayoutFromXML(R.layout.layout_paymode_buy);
		final TextView titleTextView = (TextView) ll.findViewById(R.id.payTextView);
		titleTextView.setText(priceTitle);
		LinearLayout mainLinearLayout = (LinearLayout) ll.findViewById(R.id.payMainLinearLayout);

		// =======================================================================================
		// one item for each valid payment mode
		MyVector vb = mp.getValidBuys();
		for(int i=0;i<vb.size();i++)
		{
			MyModulePriceBuy mpb = (MyModulePriceBuy) vb.get(i);
			LinearLayout ll2 = (LinearLayout) SpecUtil.loadLayoutFromXML(R.layout.layout_paymode_buy_item);
			TextView buyMainTextView = (TextView) ll2.findViewById(R.id.payItemMainTextView);
			TextView buyPriceTextView = (TextView) ll2.findViewById(R.id.payItemPriceTextView);
			TextView buyPriceVATTextView = (TextView) ll2.findViewById(R.id.payItemPriceVATTextView);
			TextView buySubTextView = (TextView) ll2.findViewById(R.id.payItemSubTextView);
			ImageView buyImageView = (ImageView) ll2.findViewById(R.id.payItemImageView);
			// Falls back to the raw buyType string when no main text is given; otherwise the text
			// is parsed as HTML.
			if(MyUtil.isEmpty(mpb.buyMainText)) buyMainTextView.setText(mpb.buyType);
			else buyMainTextView.setText(MyDocument.fromHtml(mpb.buyMainText), TextView.BufferType.SPANNABLE);
			// An empty subtext is both cleared and set to GONE, so it takes no space in the row.
			if(MyUtil.isEmpty(mpb.buySubText)) {buySubTextView.setText("");buySubTextView.setVisibility(View.GONE);}
			else buySubTextView.setText(MyDocument.fromHtml(mpb.buySubText), TextView.BufferType.SPANNABLE);
			// The logo is chosen by a case-insensitive match on buyType, so "paypal" still
			// matches; any unmatched type hides the image view.
			if("PayPal".equalsIgnoreCase(mpb.buyType)) buyImageView.setImageResource(R.drawable.ppal_logo);
			else if("ShareIt".equalsIgnoreCase(mpb.buyType)) buyImageView.setImageResource(R.drawable.shareit_logo);
			else if("Google".equalsIgnoreCase(mpb.buyType)) buyImageView.setImageResource(R.drawable.ggle_logo);
			else if("web".equalsIgnoreCase(mpb.buyType)) buyImageView.setImageResource(R.drawable.internet_logo);
			else buyImageView.setVisibility(View.GONE);
			// -------------------------------------------
			// [PRICE] + optional extra text, [VAT]
			// -------------------------------------------
			String price1;
			price1 = mpb.getPriceStr(false, false);
			String price2 = mpb.getPlusVATStr();
			// The extra text is appended before HTML parsing, so it may carry markup of its own.
			if(!MyUtil.isEmpty(mpb.buyPricePlusText)) price1 += mpb.buyPricePlusText;
			//
			buyPriceTextView.setText(MyDocument.fromHtml(price1), TextView.BufferType.SPANNABLE);
			buyPriceVATTextView.setText(MyDocument.fromHtml(price2), TextView.BufferType.SPANNABLE);

			// startWebBuy runs first, and the dialog is dismissed only if it returns without
			// throwing; on an exception the error is shown and the chooser stays open.
			ll2.setOnClickListener((v)->{
				try
				{
					MyPaySharewareModulesDialog.startWebBuy(mp, mpb, downloadRunnable);
					dismiss();
				}
				catch (Throwable e)
				{
					MyUtil.msgError(e);
				}
			});
			// =====================================================
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each row fills the width and has a 15dp gap below it.
			layoutParams.weight = 1;
			layoutParams.topMargin = SpecUtil.dpToPx(0.0f);
			layoutParams.bottomMargin = SpecUtil.dpToPx(15.0f);
			layoutParams.leftMargin = SpecUtil.dpToPx(0.0f);
			layoutParams.rightMargin = SpecUtil.dpToPx(0.0f);
			mainLinearLayout.addView(ll2, layoutParams);
		}
		// =======================================================================================

		// adjust size
		ll.setMinimumWidth(SpecUtil.getStringWidth(titleTextView, MyUtil.replicate("x", 50)));
		setContentView(ll);
        // The billing calls have their own try, so a failure here is only reported and the
        // constructor still finishes with the dialog built.
        try{AppUtil.myInAppBilling.initRunAfterPurchaseRunnable(null);AppUtil.myInAppBilling.startQuery(null);}catch(Throwable e){MyUtil.msgError(e);}
	}
}
