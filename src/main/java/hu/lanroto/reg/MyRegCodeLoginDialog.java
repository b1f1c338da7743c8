/*
 * Shows a login dialog that collects a user name, an email and passwords, and registers them
 * through `MyRegWeb`. The constructor fills the fields from the system data store and checks the
 * starting email. Each time the email field loses focus, `emailChanged` checks the email again and
 * then shows or hides the old password row. The save button runs `checkAndSave`, which validates
 * the input and calls `registerUser` through a `MyProgressDialog`. On success it posts
 * `checkAndSave2`, which stores the returned `pwbc`, dismisses the dialog and runs `saveRunnable`.
 * `oldEmailStr` and `lastEmail` are shared between these steps to detect a changed email.
 */
package hu.lanroto.reg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.pay.MySharewareUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyHomePageUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.uiutil.MyCollapseLinearLayout;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.uiutil.MyProgressDialog;
import hu.lanroto.uiutil.MyToolBarButton;
import hu.lanroto.util.MyUtil;

import java.io.IOException;

public final class MyRegCodeLoginDialog extends MyDialog {

	Context context;
	Runnable saveRunnable;
	
	Button saveButton;
	Button cancelButton;
	
	/**
	 * The email stored when the dialog opened. `checkAndSave` and `checkAndSave2` compare it with
	 * the submitted email to spot a switch to another account.
	 */
	String oldEmailStr;
 
	EditText nameEditText;
	EditText emailEditText;
	
	LinearLayout oldPwLinearLayout;
	EditText oldpwEditText;
	EditText new1pwEditText;
	EditText new2pwEditText;
	
	Button otherButton;
	MyCollapseLinearLayout collapseLayout;
	  
	/**
	 * `saveRunnable` may be null. In that case `checkAndSave` also lists product numbers, and
	 * `checkAndSave2` shows the unregistered text when there are none.
	 */
	public MyRegCodeLoginDialog(Context context, final Runnable saveRunnable) throws Throwable {
		super(context);
	
		this.context = context;
		this.saveRunnable = saveRunnable;
		
		LinearLayout mainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_regcode_login);
		setTitle();
		
		
		this.saveButton = (Button)mainLayout.findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					checkAndSave();
				} catch (Throwable th) {
					MyUtil.msgError(th);
				}
			}
		});
		
		this.cancelButton = (Button)mainLayout.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    	
		this.nameEditText = (EditText)mainLayout.findViewById(R.id.nameEditText);
		String name = AppUtil.getSysDataDb().getProperty("USERNAME");
		if(name != null && !"".equals(name)) {
			nameEditText.setText(name);
		}

		this.emailEditText = (EditText)mainLayout.findViewById(R.id.emailEditText);
		{
			// Enlarges the email font by 1.4 in pixels, so a 20px text size becomes 28px.
			double d = emailEditText.getTextSize();
			d = d * 1.4;
			emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)d);
		}
		this.oldEmailStr = AppUtil.getSysDataDb().getProperty("USEREMAIL","");
		// Records the email as it was when the dialog opened, under `OLD_USEREMAIL`.
		AppUtil.getSysDataDb().setProperty("OLD_USEREMAIL", oldEmailStr);
			 
		if( !MyUtil.isEmpty(oldEmailStr) ) {
			emailEditText.setText(oldEmailStr);
		}
		
		// Losing focus starts a new email check. `emailChanged` skips the check when the text
		// equals the last email that was checked successfully.
		emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					emailChanged(emailEditText.getText().toString());
				}
			}
		  });
		emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		oldPwLinearLayout = (LinearLayout)mainLayout.findViewById(R.id.oldPwLinearLayout);
		oldpwEditText = (EditText)mainLayout.findViewById(R.id.oldpwEditText);
		
		new1pwEditText = (EditText)mainLayout.findViewById(R.id.new1pwEditText);
		new2pwEditText = (EditText)mainLayout.findViewById(R.id.new2pwEditText);

		// A row of stars as the hint signals that a password code is already stored. An empty hint
		// means none is stored.
		String pwbc = AppUtil.getSysDataDb().getProperty("USERPWBC");
		if(!MyUtil.isEmpty(pwbc)) {
			oldpwEditText.setHint("*************************");
		} else {
			oldpwEditText.setHint("");
		}

		// Runs the first check on the prefilled email, even when it is empty, so the password rows
		// match the account from the start.
		emailChanged(emailEditText.getText().toString());
		
		this.otherButton = (Button) mainLayout.findViewById(R.id.otherButton);
		// `collapseLayout` is assigned further down. The listener reads it only on click, after
		// the constructor has finished.
		otherButton.setOnClickListener(new View.OnClickListener() {
			@Override @SuppressLint("NewApi")
			public void onClick(View v) {
				// True when the new password section is open, so each click toggles it. Collapsing
				// clears both new password fields, so hidden text is not sent as a new password by
				// `checkAndSave`.
				boolean mindenReszBetoltve = false;
				if(collapseLayout.getVisibility()==View.VISIBLE) {
					mindenReszBetoltve = true;
				}
				
				setOtherButtonBackground(!mindenReszBetoltve);

				if(mindenReszBetoltve) {
					MyCollapseLinearLayout.collapse(collapseLayout);
					new1pwEditText.setText("");
					new2pwEditText.setText("");
				} else {
					MyCollapseLinearLayout.expand(collapseLayout);
				}
			}
		});
		
		this.collapseLayout = (MyCollapseLinearLayout) mainLayout.findViewById(R.id.myCollapseLinearLayout);
		// Starts collapsed, so the following call picks the "next" arrow icon.
		collapseLayout.setVisibility(View.GONE);
		
		setOtherButtonBackground();

		TextView youNeedTextView = (TextView) mainLayout.findViewById(R.id.youNeedInternetTextView);
		String s = MyUtil.fordit(R.string.You_need_Internet_connection_to_register_the_product_);

		String url = MyHomePageUtil.getMyHomePagePrivacyPolicy();

		// The privacy policy link is appended as HTML. The link movement method set below makes it
		// clickable.
		s += "<br><a href=\""+url+"\">"+MyUtil.fordit(R.string.Privacy_policy)+"</a>"; 

		
		youNeedTextView.setText(MyDocument.fromHtml(s),TextView.BufferType.SPANNABLE);
		{
			youNeedTextView.setPadding(SpecUtil.dpToPx(7), SpecUtil.dpToPx(7), SpecUtil.dpToPx(7), SpecUtil.dpToPx(7));
			youNeedTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		// Sets the minimum dialog width to the width of 50 "x" characters in the cancel button's
		// font.
		int w = SpecUtil.getStringWidth(cancelButton, MyUtil.replicate("x", 50)); 
		mainLayout.setMinimumWidth(w);
		
		setContentView(mainLayout);
	}

	/**
	 * Set only after `checkEmail` returns without throwing. A failed check is therefore repeated
	 * on the next focus loss even if the email did not change.
	 */
	private String lastEmail;
	@SuppressLint("NewApi") 
	public void emailChanged(String email) {
		try {
			
			if(lastEmail!=null && lastEmail.equals(email) )
				return;
			
			Runnable exe = new Runnable() {
				@Override
				public void run() {
					try {						
						MyRegWeb myRegWeb = MyRegWeb.getDefRegWeb();
						myRegWeb.email = email;
						myRegWeb.checkEmail();
						
						// the old password field is hidden only when the account is known to have no password
						boolean oldPw = true;
						// When the service reports an error or returns no email object, `oldPw`
						// stays true and the old password row remains visible.
						if( !myRegWeb.isError() && myRegWeb.emailObject != null && MyUtil.isEmpty(myRegWeb.emailObject.password) ) {
							oldPw = false;
						}
						
						lastEmail = email;						
						final boolean oldPwFinal = oldPw;
						MyUtil.post(new Runnable() {
							@SuppressLint("NewApi") @Override
							public void run() {
								try {
									// Shows the old password row and collapses the new password
									// section, clearing both of its fields.
									if(oldPwFinal) {
										oldpwEditText.setEnabled(true);
										oldpwEditText.setVisibility(View.VISIBLE);
										oldPwLinearLayout.setVisibility(View.VISIBLE);
										oldpwEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
										otherButton.setVisibility(View.VISIBLE);
										if(collapseLayout.getVisibility()==View.VISIBLE) {
											MyCollapseLinearLayout.collapse(collapseLayout);
											setOtherButtonBackground(false);
											new1pwEditText.setText("");
											new2pwEditText.setText("");
										}
									} else {
										oldpwEditText.setText("");
										oldpwEditText.setEnabled(false); 
										oldpwEditText.setVisibility(View.GONE);
										oldPwLinearLayout.setVisibility(View.GONE);
										oldpwEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
										otherButton.setVisibility(View.GONE);
										if(collapseLayout.getVisibility() != View.VISIBLE) {
											MyCollapseLinearLayout.expand(collapseLayout);
										}
									}
								} catch (Throwable th) {
									MyUtil.msgError(th);
								}
							}
						});							
					} catch (IOException ex) {
						MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_));
					} catch (Throwable ee) {
						MyUtil.msgError(ee);
					}							
				}
			};
			
			(new MyProgressDialog(exe)).show();
		} catch (Throwable th) {
			MyUtil.msgError(th);
		}
	}

	public void setTitle() {
		setTitle(MyUtil.fordit(R.string.Login_data));

	}
  
	public void checkAndSave() throws Throwable {
		try {
		
		String email = emailEditText.getText().toString();
		if(email == null)
			email = "";
		email = email.trim();
		
		String oldpw = oldpwEditText.getText().toString();
		if(oldpw == null)
			oldpw = "";
		oldpw = oldpw.trim();
		
		String new1pw = new1pwEditText.getText().toString();		
		if(new1pw == null)
			new1pw = "";
		new1pw = new1pw.trim();
		
		String new2pw = new2pwEditText.getText().toString();
		if(new2pw == null)
			new2pw = "";
		new2pw = new2pw.trim();

		String name = nameEditText.getText().toString();
		if(name == null)
			name = "";
		name = name.trim();

		// Email and name are written to the store before validation, so they are saved even when a
		// check below stops the save.
		AppUtil.getSysDataDb().setProperty("USEREMAIL", email);
		AppUtil.getSysDataDb().setProperty("USERNAME", name);
		AppUtil.getSysDataDb().setProperty("EMAIL_RANDOM", "");
		
		// When the email differs from the one at open, the stored password code no longer applies
		// and is removed.
		if( !MyUtil.isEmpty(oldEmailStr) && !oldEmailStr.equals(email) ) {
			AppUtil.getSysDataDb().removeProperty("USERPWBC");
			oldpwEditText.setHint("");
		}

		// A non-empty result is an error message for the email. It is shown and the save stops.
		String ems = MyRegUtil.checkEmail(email,MyLanguageUtil.getCurLanguageCode());
		if(!MyUtil.isEmpty(ems)) {
			MyUtil.msgError("",ems,null );
			return;
		}	
		
		if(MyUtil.isEmpty(name)) {
			MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_)+" - "+MyUtil.fordit(R.string.Name));
			return;
		}

		// Two empty fields count as matching, so an empty new password passes this check.
		if( !new1pw.equals(new2pw) ) {
			MyUtil.msgError(MyUtil.fordit(R.string.Passwords_do_not_match__please_retype_));
			return;
		}

		final MyRegWeb myRegWeb = MyRegWeb.getDefRegWeb();
		myRegWeb.email = email;
		myRegWeb.fullname = name;
		
		final String oldpwFinal = oldpw;
		final String new1pwFinal = new1pw;
		Runnable exe = new Runnable() {
			@Override
			public void run() {
				try {
					myRegWeb.registerUser("", oldpwFinal, new1pwFinal);
					
					// The "Incorrect password" text is checked before the general error test. It
					// offers a yes/no dialog whose yes button starts the forgotten password flow.
					if( myRegWeb.getErrors().indexOf("Incorrect password") != -1) {
						MyUtil.post(new Runnable() {
							@Override
							public void run() {
								try {
									DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											try {
												MySharewareUtil.forgotPassword(null);											
											} catch (Throwable th) {
												MyUtil.msgError(th);
											}
										}
									};
							        MyUtil.msgYesNo("",MyUtil.fordit(R.string.Incorrect_password),okListener,null,MyUtil.fordit(R.string.Forgotten_password),MyUtil.fordit(R.string.Cancel));
								} catch (Throwable th) {
									MyUtil.msgError(th);
								}
							}
						});
						return;
					}

		  			if(myRegWeb.isError()) {
		  				MyUtil.msgError(myRegWeb.getErrors());
		  				return;
		  			}
		  			
		  			// Only without `saveRunnable` are product numbers fetched. `checkAndSave2`
		  			// then reads them through `productNumberV`.
		  			if(saveRunnable == null ) {
						myRegWeb.listProductNumbers();
						if(myRegWeb.isError()) {
							MyUtil.msgError(myRegWeb.getErrors());
							return;
						}
		  			}
							  
					  // Success continues in `checkAndSave2` through `MyUtil.post`.
					  MyUtil.post(new Runnable() {
						@Override
						public void run() {
							checkAndSave2(myRegWeb);							
						}
					  });
				} catch (IOException ex) {
					MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_));
				} catch (Throwable ee) {
					MyUtil.msgError(ee);
				}
			}
		 };
		
		 (new MyProgressDialog(exe)).show();
		} catch (Throwable th) {
			MyUtil.msgError(th);
		}
	}

	public void checkAndSave2(MyRegWeb myRegWeb) {
		try {		
			// Drops any stored `USERPW` and keeps the `pwbc` returned by registration. The hint
			// below is updated to match.
			AppUtil.getSysDataDb().removeProperty("USERPW");
			AppUtil.getSysDataDb().setProperty("USERPWBC", myRegWeb.pwbc);
			if(!MyUtil.isEmpty(myRegWeb.pwbc)) {
				oldpwEditText.setHint("*************************");
			} else {
				oldpwEditText.setHint("");
			}
			
			// Without a follow-up action, an empty product list means no registered product, so
			// the unregistered text is shown.
			if(saveRunnable == null && myRegWeb.productNumberV.size() == 0 ) {
				MyUtil.msgInfo("", MySharewareUtil.getUnregisteredText());
			}
			
			MyUtil.post(new Runnable() {
				@Override
				public void run() {
					try {
						// An account switch resets `DEV_UP_ID` to "0".
						if( !MyUtil.isEmpty(oldEmailStr) && !oldEmailStr.equals(myRegWeb.email) ) {
							AppUtil.getSysDataDb().setProperty( "DEV_UP_ID", ""+0l );
						}
						
						dismiss();
							
							// The follow-up action runs only after the dialog is dismissed.
							if(saveRunnable!=null) {
								saveRunnable.run();
							}
					} catch (Throwable th) {
						MyUtil.msgError(th);
					}
				}
			});
			
		} catch (Throwable th) {
			MyUtil.msgError(th);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void setOtherButtonBackground() {
		setOtherButtonBackground( collapseLayout.getVisibility()==View.VISIBLE );
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") 
	public void setOtherButtonBackground(boolean mindenReszBetoltve) {
		// The toolbar button is built only to get its drawable. A down arrow marks the open
		// section and a next arrow the closed one, placed at the right of `otherButton`.
		MyToolBarButton button = new MyToolBarButton(getContext(),"");
		if(mindenReszBetoltve) {
			button.setImageResource(SpecUtil.getArrowDown2_32Icon());
		} else {
			button.setImageResource(SpecUtil.getArrowNext2_32Icon());
		}
		
		Drawable d = button.getDrawable();
		otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
	}
}
