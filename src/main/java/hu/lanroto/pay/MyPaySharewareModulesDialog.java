/*
 * Loads the module price list and shows one tappable row per purchasable module, then drives the
 * purchase of a chosen row. The constructor calls loadBuy, which under a progress dialog refreshes
 * the price XML if it isn't fresh today, loads it and calls loadBuy2. loadBuy2 posts loadBuy3 at
 * once, or after an in-app billing query on the Google Android platform. loadBuy3 filters the
 * prices and builds the rows through addLayout. A row tap calls the instance startWebBuy, which
 * reports an existing registration, opens MyPayModeDialog when there are several payment modes, or
 * calls the static startWebBuy to check login and billing data and start the purchase.
 */
package hu.lanroto.pay;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.download.MyDownloadSite;
import hu.lanroto.module.MyModulePrice;
import hu.lanroto.module.MyModulePriceBuy;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.reg.MyRegCodeBillingDialog;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.reg.MyRegWeb;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.uiutil.MyProgressDialog;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.IOException;
import java.util.Date;

final public class MyPaySharewareModulesDialog extends MyDialog
{
	/**
	 * Passed on by the instance startWebBuy as the download runnable when a module has exactly one
	 * valid buy.
	 */
	public Runnable refreshRunnable;
	/**
	 * Shareware codes that limit which prices are listed; null lists every price that has a valid
	 * buy.
	 */
	public MyVector module_codeV;
	Context context;
	/**
	 * Optional text shown above the rows; null or empty hides the whole reason area.
	 */
	public String reason;

	// ================================================================================
	// Constructor
	// ================================================================================
	public MyPaySharewareModulesDialog(Context context,MyVector module_codeV,String reason, Runnable refreshRunnable)
	{
		super(context);
		this.context = context;
		this.module_codeV = module_codeV;
		this.reason = reason;
		this.refreshRunnable = refreshRunnable;
		// No content is set here; the layout appears only when loadBuy3 runs after the price data
		// is ready.
		loadBuy();    // load prices, then build the buy layout
	}

	public void loadBuy()
	{
		// Body run by MyProgressDialog; each failure path shows a message and returns, so loadBuy2
		// is reached only after loadPriceXML succeeds.
		final Runnable runnable = () -> {
			try
			{
				MyDownloadSite  ds=MyDownloadSite.getDownloadSiteForModuleCode("");
				// download price xml
				if(ds.isTodayFreshedPrice()==false)
				{
					try
					{
						ds.downloadPriceXML(true);
					}
					catch (IOException e)
					{
						MyUtil.msgError(
								MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_));
						return;
					}
					catch (Throwable e){MyUtil.msgError(e);return;}
				}
				ds.loadPriceXML();
				loadBuy2();
			}
			catch (Throwable e){MyUtil.msgError(e);return;}
		};
		
		new MyProgressDialog(runnable).show();
	}

	public void loadBuy2() throws Throwable
	{
		// loadBuy3 is always queued through MyUtil.post, on both branches below, instead of being
		// called inline; its errors are reported, not thrown.
		final Runnable  runnable = () -> MyUtil.post(() -> {
			try
			{
				loadBuy3();
			}catch(Throwable e){MyUtil.msgError(e);}
		});
		// On the Google Android platform the billing query is started first and the post happens
		// from the runnable given to startQuery; elsewhere it happens immediately.
		if(MyUtil.isGoogleAndroidPlatform())
		{
			AppUtil.myInAppBilling.startQuery(() -> runnable.run());
		}
		else runnable.run();
	}
	
	
	public void loadBuy3() throws Throwable
	{
		MyVector selectedPriceV = new MyVector();
		MyDownloadSite  ds=MyDownloadSite.getDownloadSiteForModuleCode("");
		// Keeps each downloaded price that has a valid buy and, when module_codeV is given, shares
		// at least one code with it; e.g. codes {A1} keep a price typed {A1,A2} and drop one typed
		// {B1}.
		for(int i=0;i<ds.downloadedPriceV.size();i++)
		{
			MyModulePrice mp=(MyModulePrice) ds.downloadedPriceV.get(i);
			if(mp.hasValidBuy())
			{
				boolean ok=true;
				if(module_codeV!=null)
				{
					ok=false;
					for(int j=0;j<module_codeV.size();j++)
					{
						String sw = (String)module_codeV.get(j);
						if(mp.sharewareTypeV.contains(sw)==true)
						{
							ok=true;
							break;
						}
					}
				}
				if(ok==true) selectedPriceV.add(mp);
			}
		}
		
		setTitle(MyUtil.fordit(R.string.Purchasing_information));
		LinearLayout mainLinLayout=(LinearLayout)SpecUtil.loadLayoutFromXML(R.layout.layout_shareware_modules);
		//
		// Reason
		//
		LinearLayout buyReasonLinearLayout = (LinearLayout) mainLinLayout.findViewById(R.id.buyReasonLinearLayout);
		TextView buyReasonTextView = (TextView) mainLinLayout.findViewById(R.id.buyReasonTextView);
		if(MyUtil.isEmpty(reason)) buyReasonLinearLayout.setVisibility(View.GONE);
		else
		{
			// Longer reasons get smaller text: over 100 characters gets 12sp, 51 to 100 gets 15sp,
			// and 50 or fewer keeps the layout's size; e.g. a 70-character reason gets 15sp.
			if(reason.length()>100) buyReasonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			else if(reason.length()>50) buyReasonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			buyReasonLinearLayout.setVisibility(View.VISIBLE);
			buyReasonTextView.setText(reason);
		}
		//
		// modules
		//
		for(int i=0;i<selectedPriceV.size();i++)
		{
			addLayout(mainLinLayout,(MyModulePrice) selectedPriceV.get(i));
		}
		// Content is set after all rows are added, and only then is the cancel button looked up
		// and wired.
		setContentView(mainLinLayout);
		Button buyCancelButton = (Button) mainLinLayout.findViewById(R.id.buyCancelButton);
		buyCancelButton.setClickable(true);
		buyCancelButton.setOnClickListener((v)->dismiss());
		AppUIUtil.checkFreeSpace(70);
		// Uses the same fifty-'x' minimum width as MyPayModeDialog, measured here with the cancel
		// button's text.
		mainLinLayout.setMinimumWidth(SpecUtil.getStringWidth(buyCancelButton, MyUtil.replicate("x", 50)));
	}
	
	public void addLayout(LinearLayout mainLinLayout,final MyModulePrice mp) throws Throwable
	{
		// Only the first valid buy feeds this row's price and monthly figure, even when the price
		// has several buys.
		final MyModulePriceBuy mpb = mp.getFirstValidBuy();
		//
		// 0. Is registered
		//
		boolean regTotal = true;
		Date regEndDate=null;
		for(int a=0;a<mp.sharewareTypeV.size();a++)
		{
			String sw = (String) mp.sharewareTypeV.get(a);
			regEndDate = MyRegUtil.getMyReg().getExpirationDateByShareware(sw);
			boolean isRegisteredBySharewareType = MyRegUtil.getMyReg().isRegisteredByShareware(sw);
			if(isRegisteredBySharewareType==false) {regTotal = false;break;}
		}
		//
		// 1. A layout is added
		//
		final LinearLayout mainLinLayout2 = (LinearLayout) mainLinLayout.findViewById(R.id.buyItemLinearLayout);
		final LinearLayout linLayout2 =(LinearLayout)SpecUtil.loadLayoutFromXML(R.layout.layout_shareware_modules_item);
		linLayout2.setClickable(true);
		// dismiss sits outside the try, so the dialog closes even when startWebBuy throws.
		linLayout2.setOnClickListener((v)->{
			try
			{
				MyPaySharewareModulesDialog.this.startWebBuy(mp);
			}catch(Throwable e){MyUtil.msgError(e);}
			MyPaySharewareModulesDialog.this.dismiss();
		});
		TextView buyTitleTextView = (TextView) linLayout2.findViewById(R.id.buyTitleTextView);
		TextView buySubtitleTextView = (TextView) linLayout2.findViewById(R.id.buySubtitleTextView);
		TextView swmodulesInfo1TextView = (TextView) linLayout2.findViewById(R.id.swmodulesInfo1TextView);
		TextView swmodulesInfo2TextView = (TextView) linLayout2.findViewById(R.id.swmodulesInfo2TextView);
		TextView swmodulesInfo3TextView = (TextView) linLayout2.findViewById(R.id.swmodulesInfo3TextView);
		TextView priceTextView = (TextView) linLayout2.findViewById(R.id.swmodulesPriceTextView);
		// =====================
		// main data
		// =====================
		String title = MyUtil.replaceAll(mp.title, " 1", " <br>1");
		buyTitleTextView.setText(MyDocument.fromHtml(title), TextView.BufferType.SPANNABLE);
		String subTitle=mp.priceDescription.trim();
		// At most one trailing break of each form is removed, checked in this order, so
		// "text<br/><br>" becomes "text" while "text<br><br>" keeps one <br>.
		if(subTitle.endsWith("<br>")) subTitle=subTitle.substring(0,subTitle.length()-4);
		if(subTitle.endsWith("<br/>")) subTitle=subTitle.substring(0,subTitle.length()-5);
		if(subTitle.endsWith("<br />")) subTitle=subTitle.substring(0,subTitle.length()-6);
		buySubtitleTextView.setText(MyDocument.fromHtml(subTitle), TextView.BufferType.SPANNABLE);
		// =======================================
		// expiration type: none, year, month
		// =======================================
		if(MyUtil.isEmpty(mp.expirationType))		// no expiration
		{
			swmodulesInfo1TextView.setText(MyUtil.fordit(R.string.Buy_once__use_forever));
			swmodulesInfo2TextView.setVisibility(View.GONE);
		}
		else if("Y".equals(mp.expirationType))		// year
		{
			swmodulesInfo1TextView.setText("1 " + MyUtil.fordit(R.string.Year));
			swmodulesInfo2TextView.setVisibility(View.VISIBLE);
			// The monthly equivalent is the price divided by 12, with decp 2 or 0 for HUF; e.g.
			// 120 EUR gives 10 with two decimals, followed by " EUR/" and the month word.
			int decp = 2;
			if("HUF".equalsIgnoreCase(mpb.currency)) decp = 0;
			String price2 = MyModulePriceBuy.getPriceDecimalStr(mpb.price/12.0f,decp,true) + " "+mpb.currency+"/"+MyUtil.fordit(R.string.Month);
			swmodulesInfo2TextView.setText(price2);
		}
		else if("M".equals(mp.expirationType))		// month
		{
			swmodulesInfo1TextView.setText("1 " + MyUtil.fordit(R.string.Month));
			swmodulesInfo2TextView.setVisibility(View.GONE);
		}
		// ===============================================
		// price
		// ===============================================
		String price = mpb.getPriceStr(true,false);
		priceTextView.setText(MyDocument.fromHtml(price), TextView.BufferType.SPANNABLE);
		// ===============================================
		// registered
		// ===============================================
		if(regTotal)
		{
			String price2 = MyUtil.fordit(R.string.Registered);
			if(regEndDate!=null) price2 = price2 + " (" + MyUtil.fordit(R.string.Available) + ": " + MyUtil.getInstallDateString(regEndDate) + ")";
			swmodulesInfo3TextView.setText(price2);
			swmodulesInfo3TextView.setVisibility(View.VISIBLE);
		}
		else swmodulesInfo3TextView.setVisibility(View.GONE);

		// ===============================================
		// images
		// ===============================================
		ImageView modulePictureImageView = (ImageView) linLayout2.findViewById(R.id.buyModuleImageView);
		// Image codes are matched as programType plus a suffix; in the ENHU build the prefix is
		// empty, so bare codes such as "A1" are matched.
		String programType="";
		if(AppConstants.isENHU_VERSION()) programType="";
		else programType=AppUtil.getProgramType();
		
		// This default is kept when no branch below matches. Branches go from the widest
		// combination down, and the first match wins; e.g. types with A1 and B1 but no A2 get
		// image_a1.
		modulePictureImageView.setImageResource(R.drawable.icon_empty);
		if(mp.sharewareTypeV.contains(programType + "A1")&&mp.sharewareTypeV.contains(programType + "A2")&&mp.sharewareTypeV.contains(programType + "B1")&&mp.sharewareTypeV.contains(programType + "B2"))
		{
			modulePictureImageView.setImageResource(R.drawable.image_a1a2b1b2);
		}
		else if(mp.sharewareTypeV.contains(programType + "A1")&&mp.sharewareTypeV.contains(programType + "A2")&&mp.sharewareTypeV.contains(programType + "B1"))
		{
			modulePictureImageView.setImageResource(R.drawable.image_a1a2b1);
		}
		else if(mp.sharewareTypeV.contains(programType + "A1")&&mp.sharewareTypeV.contains(programType + "A2"))
		{
			modulePictureImageView.setImageResource(R.drawable.image_a1a2);
		}
		else if(mp.sharewareTypeV.contains(programType + "A1"))
		{
			modulePictureImageView.setImageResource(R.drawable.image_a1);
		}
		else if(mp.sharewareTypeV.contains(programType + "A2"))
		{
			modulePictureImageView.setImageResource(R.drawable.image_a2);
		}
		else if(mp.sharewareTypeV.contains(programType + "B1"))
		{
			modulePictureImageView.setImageResource(R.drawable.image_b1);
		}
		else if(mp.sharewareTypeV.contains(programType + "B2"))
		{
			modulePictureImageView.setImageResource(R.drawable.image_b2);
		}
		else if(mp.sharewareTypeV.contains(programType + "TOUR"))
		{
			modulePictureImageView.setImageResource(R.drawable.image_tour);
		}
		else if(mp.sharewareTypeV.contains(programType + "ECON"))
		{
			modulePictureImageView.setImageResource(R.drawable.image_econ);
		}
		else if(mp.sharewareTypeV.contains(programType + "TCR") || mp.sharewareTypeV.contains(programType + "TCRP"))
		{
			modulePictureImageView.setImageResource(R.drawable.image_game_bu);
		}
		else if(mp.sharewareTypeV.contains(programType + "STUD"))
		{
			modulePictureImageView.setImageResource(R.drawable.image_student);
		}
		else if(mp.sharewareTypeV.contains(programType + "IMG"))
		{
			modulePictureImageView.setImageResource(R.drawable.image_img);
		}
		else if(mp.sharewareTypeV.contains(programType + "NOADS"))
		{
			modulePictureImageView.setImageResource(R.drawable.image_noads);
		}
		// =======================================================================
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = SpecUtil.dpToPx(5.0f);
		layoutParams.leftMargin = 0;
		layoutParams.rightMargin = 0;
		layoutParams.topMargin = SpecUtil.dpToPx(5.0f);
		layoutParams.weight=1;
		mainLinLayout2.addView(linLayout2,layoutParams);
	}
	
	/**
	 * Repeats addLayout's registration test without the expiry date; a fully registered price only
	 * gets an info message, and no purchase starts.
	 */
	public void startWebBuy(MyModulePrice mp) throws Throwable
	{
		//
		// (A) is registered
		//
		boolean regTotal = true;
		for(int a=0;a<mp.sharewareTypeV.size();a++)
		{
			String sw = (String) mp.sharewareTypeV.get(a);
			boolean isRegisteredBySharewareType = MyRegUtil.getMyReg().isRegisteredByShareware(sw);
			if(isRegisteredBySharewareType==false) {regTotal = false;break;}
		}
		if(regTotal)
		{
			MyUtil.msgInfo(MyUtil.fordit(R.string.Registered) + ": " + mp.title);
			return;
		}
		
		//
		//(B) decide whether there is more than one payment type
		//
		MyModulePriceBuy mpb = mp.getFirstValidBuy();
		boolean payPardIsPresent = false;
		// More than one valid buy opens the mode chooser with null as its download runnable, so
		// refreshRunnable is not forwarded on that path; a single buy goes straight to the static
		// method.
		if(mp.getValidBuys().size()>1) payPardIsPresent = true;
		
		if(payPardIsPresent)
		{
			MyPayModeDialog dlg = new MyPayModeDialog(MyUtil.curContext,mp,null);
			dlg.show();
		}
		else startWebBuy(mp,mpb,refreshRunnable);
	}
	/**
	 * Every step runs inside the MySharewareUtil.checkLogin callback, and all errors are reported
	 * through msgError instead of being thrown.
	 */
	public static void startWebBuy(final MyModulePrice mp, final MyModulePriceBuy mpb, final Runnable downloadRunnable)
	{
		try
		{
			final MyRegWeb regWeb = MyRegWeb.getDefRegWeb();
			// Running this re-enters startWebBuy with the same arguments, repeating the login
			// check and the billing-data test; it is handed to the billing dialog when data is
			// missing.
			final Runnable downloadRunnable2 = () -> {
				try
				{
					startWebBuy(mp,mpb,downloadRunnable);
				}catch(Throwable e){MyUtil.msgError(e);}
			};
			MySharewareUtil.checkLogin(regWeb,() -> {
				try
				{
					// =======================================================================================
					// (C) logged in => PayPal needs complete billing data
					// =======================================================================================
					if("PayPal".equalsIgnoreCase(mpb.buyType))
					{
						try
						{
							// A PayPal buy needs a non-null emailObject with address_1, city,
							// countrycode and zip all non-empty; otherwise the billing dialog
							// opens and the purchase stops here.
							if(regWeb.emailObject==null 
									|| MyUtil.isEmpty(regWeb.emailObject.address_1) || MyUtil.isEmpty(regWeb.emailObject.city)
									|| MyUtil.isEmpty(regWeb.emailObject.countrycode) || MyUtil.isEmpty(regWeb.emailObject.zip))
							{
								new MyRegCodeBillingDialog(MyUtil.curContext,regWeb,downloadRunnable2).show();
								return;
							}
						}
						catch(IOException e)
						{
							MyUtil.msgError(MyUtil.fordit("Please check your internet connection and try it again."));
							return;
						}
						catch (Throwable e)
						{
							MyUtil.msgError(e);
							return;
						}
					}
					// ===================================================
					// === BILLING is ok
					// ===================================================
					if("Google".equalsIgnoreCase(mpb.buyType))
					{
						try
						{
							// The caller's runnable is registered before startPurchase is called,
							// and mpb.buy is passed to it directly, whereas the other branch
							// treats mpb.buy as a URL template.
							AppUtil.myInAppBilling.initRunAfterPurchaseRunnable(downloadRunnable);
							AppUtil.myInAppBilling.startPurchase(mpb.buy);    // start purchase
						}catch (Throwable e) {MyUtil.msgError(e);return;} 
					}
					else   // url , paypal, shareit: webbuy
					{
						String webBuy = mpb.buy;
						// [EMAIL] is inserted as is and [FULLNAME] URL-encoded. "&amp;" becomes
						// "&" after both substitutions.
						webBuy = MyUtil.replaceAll(webBuy, "[EMAIL]", regWeb.email);
						webBuy = MyUtil.replaceAll(webBuy, "[FULLNAME]", MyUtil.getURLEncoded(regWeb.fullname));
						webBuy = MyUtil.replaceAll(webBuy, "&amp;","&"); 
						MyUtil.callInternetBrowser(webBuy);
						// For a PayPal buy, the registration dialog is posted after the browser
						// opens, so it is ready for registering after the purchase in the browser.
						if("PayPal".equalsIgnoreCase(mpb.buyType))
                        {
                            MyUtil.post(() -> {
                                try
                                {
                                    MyPayDownloadRegisteredDialog dlg = new MyPayDownloadRegisteredDialog(MyUtil.curContext,mp,downloadRunnable);
                                    dlg.show();
                                }catch(Throwable e){MyUtil.msgError(e);}
                            });
                        }
					}
				}
				catch(Throwable e)
				{
					MyUtil.msgError(e);
				}
			});			
		}
		catch(Throwable e)
		{
			MyUtil.msgError(e);
		}
	}
	
	/**
	 * Opens the billing-data dialog for the logged-in user, with the same login check and
	 * connection-error handling as startWebBuy; downloadRunnable is handed to that dialog
	 * unchanged.
	 */
	public static void billingData(final Runnable downloadRunnable)
	{
		try
		{
			final MyRegWeb regWeb = MyRegWeb.getDefRegWeb();
			MySharewareUtil.checkLogin(regWeb,() -> {
				try
				{
					new MyRegCodeBillingDialog(MyUtil.curContext,regWeb,downloadRunnable).show();
				}
				catch(IOException e)
				{
					MyUtil.msgError(MyUtil.fordit("Please check your internet connection and try it again."));
				}
				catch(Throwable e)
				{
					MyUtil.msgError(e);
				}
			});
		}catch(Throwable e){MyUtil.msgError(e);}
	}
	
}
