/*
 * Dialog that edits billing details for the registration in a MyRegWeb, prefilled from its
 * emailObject, and sends them to the web service. Save checks that the four address fields are
 * filled, copies all six values into regWeb.emailObject and runs registerBilling inside a
 * MyProgressDialog. On success it dismisses itself through MyUtil.post and then runs the caller's
 * saveRunnable; on failure it shows the errors and stays open.
 */
package hu.lanroto.reg;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.uiutil.MyProgressDialog;
import hu.lanroto.util.MyUtil;

import java.io.IOException;

public final class MyRegCodeBillingDialog extends MyDialog implements View.OnClickListener {
	Context contextA;
	/**
	 * Shared with the caller: checkAndSave writes the billing fields into its emailObject.
	 */
	MyRegWeb regWeb;
	/**
	 * Run after a successful billing call; may be null.
	 */
	Runnable saveRunnable;

	Button saveButton,
		   cancelButton;
	EditText countryCodeEditText;
	EditText addressEditText;
	EditText cityEditText;
	EditText zipEditText;
	EditText companyNameEditText;
	EditText companyTaxNumberEditText;

	public MyRegCodeBillingDialog(final Context _contextA, final MyRegWeb _regWeb, final Runnable _saveRunnable) throws Throwable {
		super(_contextA);

		contextA = _contextA;
		regWeb = _regWeb;
		saveRunnable = _saveRunnable;

		// ui components
		LinearLayout mainPanel = SpecUtil.loadLayoutFromXML(R.layout.layout_regcode_billing);

		setTitle();

		// ui component attributes
		((TextView) mainPanel.findViewById(R.id.nameTextView)).setText(regWeb.fullname);
		((TextView) mainPanel.findViewById(R.id.emailTextView)).setText(regWeb.email);

		saveButton = (Button) mainPanel.findViewById(R.id.saveButton);
		saveButton.setOnClickListener(this);
		cancelButton = (Button) mainPanel.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);


		countryCodeEditText = (EditText) mainPanel.findViewById(R.id.countryCodeEditText);
		// A stored country code is shown in upper case; without one the field shows
		// MyUtil.getCountry().
		if (regWeb.emailObject != null && (MyUtil.isEmpty(regWeb.emailObject.countrycode) == false)) {
			countryCodeEditText.setText(regWeb.emailObject.countrycode.toUpperCase());
		} else {
			// no stored country code: use the device's country
			countryCodeEditText.setText(MyUtil.getCountry());
		}

		addressEditText = (EditText) mainPanel.findViewById(R.id.addressEditText);
		if (regWeb.emailObject != null) {
			addressEditText.setText(regWeb.emailObject.address_1);
		}

		cityEditText = (EditText) mainPanel.findViewById(R.id.cityEditText);
		if (regWeb.emailObject != null) {
			cityEditText.setText(regWeb.emailObject.city);
		}

		zipEditText = (EditText) mainPanel.findViewById(R.id.zipEditText);
		if (regWeb.emailObject != null) {
			zipEditText.setText(regWeb.emailObject.zip);
		}

		companyNameEditText = (EditText) mainPanel.findViewById(R.id.companyNameEditText);
		if (regWeb.emailObject != null) {
			companyNameEditText.setText(regWeb.emailObject.company);
		}

		companyTaxNumberEditText = (EditText) mainPanel.findViewById(R.id.companyTaxNumberEditText);
		if (regWeb.emailObject != null) {
			companyTaxNumberEditText.setText(regWeb.emailObject.taxnumber);
		}

		// The minimum width is the width of 50 "x" characters measured with the cancel button.
		mainPanel.setMinimumWidth(SpecUtil.getStringWidth(cancelButton, MyUtil.replicate("x", 50)));

		setContentView(mainPanel);
	}

	public void setTitle() {
		super.setTitle(MyUtil.fordit(R.string.Billing_data));
	}

	/**
	 * Fields are checked in on-screen order; the first empty required one shows an error, takes
	 * focus and stops the save before anything is stored. Company name and tax number may be
	 * empty.
	 */
	public void checkAndSave() throws Throwable {
		try {
			String s;

			// Country code
			s = countryCodeEditText.getText().toString();
			s = s != null ? s : "";
			s = s.trim();
			if (MyUtil.isEmpty(s)) {
				MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_));
				countryCodeEditText.requestFocus();
				return ;
			}
			final String countrycode = s;

			// address
			s = addressEditText.getText().toString();
			s = s != null ? s : "";
			s = s.trim();
			if (MyUtil.isEmpty(s)) {
				MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_));
				addressEditText.requestFocus();
				return ;
			}
			final String address_1 = s;

			// City
			s = cityEditText.getText().toString();
			s = s != null ? s : "";
			s = s.trim();
			if (MyUtil.isEmpty(s)) {
				MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_));
				cityEditText.requestFocus();
				return ;
			}
			final String city = s;

			// Zip code
			s = zipEditText.getText().toString();
			s = s != null ? s : "";
			s = s.trim();
			if (MyUtil.isEmpty(s)) {
				MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_));
				zipEditText.requestFocus();
				return ;
			}
			final String zip = s;

			// Company name
			s = companyNameEditText.getText().toString();
			s = s != null ? s : "";
			s = s.trim();
			final String company = s;

			// Company Tax Number
			s = companyTaxNumberEditText.getText().toString();
			s = s != null ? s : "";
			s = s.trim();
			final String taxnumber = s;

			// The values are stored before the web call, so they stay on regWeb even when the call
			// fails.
			if (regWeb.emailObject == null) {
				regWeb.emailObject = new MyRegWebEmail();
			}

			regWeb.emailObject.countrycode = countrycode;
			regWeb.emailObject.address_1 = address_1;
			regWeb.emailObject.city = city;
			regWeb.emailObject.zip = zip;
			regWeb.emailObject.company = company;
			regWeb.emailObject.taxnumber = taxnumber;

			// Call the web service
			Runnable runn = () -> {
				try {
					regWeb.registerBilling();
					// Service-reported errors are shown and the dialog stays open, so the user can
					// correct the data and save again.
					if (regWeb.isError()) {
						MyUtil.msgError(regWeb.getErrors());
					} else {
						MyUtil.post( () -> {
							try {
								dismiss();

								if (saveRunnable != null) {
									saveRunnable.run();
								}
							} catch (Throwable e) {
								MyUtil.msgError(e);
							}
						});
					}
				} catch (IOException e) {
					MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_));
				} catch (Throwable e) {
					MyUtil.msgError(e);
				}
			};

			// progress dialog
			MyProgressDialog myProgress = new MyProgressDialog(runn);
			myProgress.show();
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
	}

	@Override
	public void onClick(View e) {
		try {
			// Clicks are matched by view identity, and only the two buttons do anything.
			if (e == saveButton) {
				checkAndSave();
			}

			if (e == cancelButton) {
				dismiss();
			}
		} catch (IOException ex) {
			MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_));
		} catch (Throwable ex) {
			MyUtil.msgError(ex);
		}
	}

}
