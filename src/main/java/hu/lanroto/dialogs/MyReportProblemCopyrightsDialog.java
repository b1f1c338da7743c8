package hu.lanroto.dialogs;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.uiutil.MyProgressDialog;
import hu.lanroto.util.MyUtil;

public final class MyReportProblemCopyrightsDialog extends MyDialog {

    /**
     * The layout is kept as a field, unlike in the description dialog, because the constructor
     * also uses it afterwards to set the minimum width.
     */
    LinearLayout mainLayout;
    Button cancelButton;
    Button sendReportButton;

    /**
     * Ownership question: the label is reused both in error messages and as the section heading of
     * the report; at least one of the three radio buttons must be checked.
     */
    TextView reportOwnTextView;
    RadioButton reportOwnIRadioButton;
    RadioButton reportOwnCompanyRadioButton;
    RadioButton reportOwnOtherRadioButton;

    /**
     * Content type: at least one of the six boxes must be checked, and every checked box's text is
     * written to the report.
     */
    TextView reportContentTypeTextView;
    CheckBox reportContentTypeTextCheckBox;
    CheckBox reportContentTypeImageCheckBox;
    CheckBox reportContentTypeAudioCheckBox;
    CheckBox reportContentTypeCompanyCheckBox;
    CheckBox reportContentTypeProductCheckBox;
    CheckBox reportContentTypeOtherCheckBox;

    TextView reportCopyrightedWorkTextView;
    EditText reportCopyrightedWorkEditText;

    TextView reportDescriptionTextView;
    EditText reportDescriptionEditText;

    TextView reportOwnerNameTextView;
    EditText reportOwnerNameEditText;

    TextView reportEmailTextView;
    EditText reportEmailEditText;

    TextView reportLegalNameTextView;
    EditText reportLegalNameEditText;

    TextView reportPhoneNumberTextView;
    EditText reportPhoneNumberEditText;

    TextView reportJobTextView;
    EditText reportJobEditText;

    TextView reportStreetTextView;
    EditText reportStreetEditText;

    /**
     * Declarations: the shared label heads the section, and sendReport rejects the form unless all
     * four boxes are checked.
     */
    TextView reportAcceptTextView;
    CheckBox reportAccept1CheckBox;
    CheckBox reportAccept2CheckBox;
    CheckBox reportAccept3CheckBox;
    CheckBox reportAccept4CheckBox;

    /**
     * Builds the whole form from R.layout.layout_report_problem_copyrights; every view must be
     * bound before sendReport runs, because sendReport reads the fields without null checks.
     */
    public MyReportProblemCopyrightsDialog(String title) {
        super(MyUtil.curContext);

        // Makes the dialog non-cancelable; in this class only the Cancel button and a successful
        // send call dismiss.
        setCancelable(false);

        setTitle(title);

        mainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_report_problem_copyrights);

        cancelButton    = mainLayout.findViewById(R.id.cancelButton);
        // Button captions are set in code through MyUtil.fordit instead of coming from the layout.
        cancelButton.setText(MyUtil.fordit(R.string.Cancel));
        cancelButton.setOnClickListener(v -> dismiss());

        sendReportButton    = mainLayout.findViewById(R.id.sendReportButton);
        sendReportButton.setText(MyUtil.fordit(R.string.Send_report));
        sendReportButton.setOnClickListener(v -> sendReport());

        reportOwnTextView                   = mainLayout.findViewById(R.id.reportOwnTextView);
        reportOwnIRadioButton               = mainLayout.findViewById(R.id.reportOwnIRadioButton);
        reportOwnCompanyRadioButton         = mainLayout.findViewById(R.id.reportOwnCompanyRadioButton);
        reportOwnOtherRadioButton           = mainLayout.findViewById(R.id.reportOwnOtherRadioButton);

        reportContentTypeTextView           = mainLayout.findViewById(R.id.reportContentTypeTextView);
        reportContentTypeTextCheckBox       = mainLayout.findViewById(R.id.reportContentTypeTextCheckBox);
        reportContentTypeImageCheckBox      = mainLayout.findViewById(R.id.reportContentTypeImageCheckBox);
        reportContentTypeAudioCheckBox      = mainLayout.findViewById(R.id.reportContentTypeAudioCheckBox);
        reportContentTypeCompanyCheckBox    = mainLayout.findViewById(R.id.reportContentTypeCompanyCheckBox);
        reportContentTypeProductCheckBox    = mainLayout.findViewById(R.id.reportContentTypeProductCheckBox);
        reportContentTypeOtherCheckBox      = mainLayout.findViewById(R.id.reportContentTypeOtherCheckBox);

        reportCopyrightedWorkTextView       = mainLayout.findViewById(R.id.reportCopyrightedWorkTextView);
        reportCopyrightedWorkEditText       = mainLayout.findViewById(R.id.reportCopyrightedWorkEditText);

        reportDescriptionTextView           = mainLayout.findViewById(R.id.reportDescriptionTextView);
        reportDescriptionEditText           = mainLayout.findViewById(R.id.reportDescriptionEditText);

        reportOwnerNameTextView             = mainLayout.findViewById(R.id.reportOwnerNameTextView);
        reportOwnerNameEditText             = mainLayout.findViewById(R.id.reportOwnerNameEditText);

        reportEmailTextView                 = mainLayout.findViewById(R.id.reportEmailTextView);
        reportEmailEditText                 = mainLayout.findViewById(R.id.reportEmailEditText);

        reportLegalNameTextView             = mainLayout.findViewById(R.id.reportLegalNameTextView);
        reportLegalNameEditText             = mainLayout.findViewById(R.id.reportLegalNameEditText);

        reportPhoneNumberTextView           = mainLayout.findViewById(R.id.reportPhoneNumberTextView);
        reportPhoneNumberEditText           = mainLayout.findViewById(R.id.reportPhoneNumberEditText);

        reportJobTextView                   = mainLayout.findViewById(R.id.reportJobTextView);
        reportJobEditText                   = mainLayout.findViewById(R.id.reportJobEditText);

        reportStreetTextView                = mainLayout.findViewById(R.id.reportStreetTextView);
        reportStreetEditText                = mainLayout.findViewById(R.id.reportStreetEditText);

        reportAcceptTextView                = mainLayout.findViewById(R.id.reportAcceptTextView);
        reportAccept1CheckBox               = mainLayout.findViewById(R.id.reportAccept1CheckBox);
        reportAccept2CheckBox               = mainLayout.findViewById(R.id.reportAccept2CheckBox);
        reportAccept3CheckBox               = mainLayout.findViewById(R.id.reportAccept3CheckBox);
        reportAccept4CheckBox               = mainLayout.findViewById(R.id.reportAccept4CheckBox);

        setContentView(mainLayout);

        // The minimum width comes from SpecUtil.getStringWidth, measured against the cancel
        // button, for MyUtil.replicate("x", 50), so the form's width is tied to the button's text
        // size and not to a fixed pixel count.
        final int width = SpecUtil.getStringWidth(cancelButton, MyUtil.replicate("x", 50));

        mainLayout.setMinimumWidth(width);
    }


    /**
     * Runs when Send report is clicked. The checks run in the on-screen order, and the first
     * failure returns at once, so the user sees one error at a time. Phone, job and street have no
     * check and may be empty.
     */
    public void sendReport() {
        if (!reportOwnIRadioButton.isChecked() && !reportOwnCompanyRadioButton.isChecked() && !reportOwnOtherRadioButton.isChecked()) {
            // The error text is the common message plus the section label in parentheses, so the
            // same resource string serves every field.
            MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + reportOwnTextView.getText() + ")");
            reportOwnIRadioButton.requestFocus();
            return;
        }

        // Passes if any one of the six content-type boxes is checked; the report later lists every
        // checked one.
        if (!reportContentTypeTextCheckBox.isChecked() && !reportContentTypeImageCheckBox.isChecked() && !reportContentTypeAudioCheckBox.isChecked() && !reportContentTypeCompanyCheckBox.isChecked() && !reportContentTypeProductCheckBox.isChecked() && !reportContentTypeOtherCheckBox.isChecked()) {
            MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + reportContentTypeTextView.getText() + ")");
            reportContentTypeTextCheckBox.requestFocus();
            return;
        }

        // MyUtil.isEmpty decides what counts as missing; the Editable is turned into a String
        // before the test.
        if (MyUtil.isEmpty(reportCopyrightedWorkEditText.getText().toString())) {
            MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + reportCopyrightedWorkTextView.getText() + ")");
            reportCopyrightedWorkEditText.requestFocus();
            return;
        }

        if (MyUtil.isEmpty(reportDescriptionEditText.getText().toString())) {
            MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + reportDescriptionTextView.getText() + ")");
            reportDescriptionEditText.requestFocus();
            return;
        }

        if (MyUtil.isEmpty(reportOwnerNameEditText.getText().toString())) {
            MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + reportOwnerNameTextView.getText() + ")");
            reportOwnerNameEditText.requestFocus();
            return;
        }

        if (MyUtil.isEmpty(reportEmailEditText.getText().toString())) {
            MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + reportEmailTextView.getText() + ")");
            reportEmailEditText.requestFocus();
            return;
        }

        if (MyUtil.isEmpty(reportLegalNameEditText.getText().toString())) {
            MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + reportLegalNameTextView.getText() + ")");
            reportLegalNameEditText.requestFocus();
            return;
        }

        // The four declaration boxes are checked one at a time, so focus goes to the first
        // unchecked one, while every error names the shared label.
        if (!reportAccept1CheckBox.isChecked()) {
            MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + reportAcceptTextView.getText() + ")");
            reportAccept1CheckBox.requestFocus();
            return;
        }

        if (!reportAccept2CheckBox.isChecked()) {
            MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + reportAcceptTextView.getText() + ")");
            reportAccept2CheckBox.requestFocus();
            return;
        }

        if (!reportAccept3CheckBox.isChecked()) {
            MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + reportAcceptTextView.getText() + ")");
            reportAccept3CheckBox.requestFocus();
            return;
        }

        if (!reportAccept4CheckBox.isChecked()) {
            MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + reportAcceptTextView.getText() + ")");
            reportAccept4CheckBox.requestFocus();
            return;
        }

        // Everything after the checks is wrapped in a Runnable and given to MyProgressDialog
        // instead of being run here. The widgets are read again inside it, not captured when
        // validation ran.
        Runnable r = () -> {
            try {
                String data = "";

                // Each section is its label, then its value or values, each on its own line, then
                // "\n\n", which leaves two blank lines before the next label. For example, a work
                // titled X gives "<label>\nX\n\n\n".
                data += "" + reportOwnTextView.getText() + "\n";

                // Every checked radio button is appended, so the answer appears only if one of the
                // three is on, which validation has just required.
                if (reportOwnIRadioButton.isChecked())          data += reportOwnIRadioButton.getText() + "\n";
                if (reportOwnCompanyRadioButton.isChecked())    data += reportOwnCompanyRadioButton.getText() + "\n";
                if (reportOwnOtherRadioButton.isChecked())      data += reportOwnOtherRadioButton.getText() + "\n";

                data += "\n\n";

                data += "" + reportContentTypeTextView.getText() + "\n";

                if (reportContentTypeTextCheckBox.isChecked())      data += reportContentTypeTextCheckBox.getText() + "\n";
                if (reportContentTypeImageCheckBox.isChecked())     data += reportContentTypeImageCheckBox.getText() + "\n";
                if (reportContentTypeAudioCheckBox.isChecked())     data += reportContentTypeAudioCheckBox.getText() + "\n";
                if (reportContentTypeCompanyCheckBox.isChecked())   data += reportContentTypeCompanyCheckBox.getText() + "\n";
                if (reportContentTypeProductCheckBox.isChecked())   data += reportContentTypeProductCheckBox.getText() + "\n";
                if (reportContentTypeOtherCheckBox.isChecked())     data += reportContentTypeOtherCheckBox.getText() + "\n";

                data += "\n\n";

                data += "" + reportCopyrightedWorkTextView.getText() + "\n";
                data += "" + reportCopyrightedWorkEditText.getText() + "\n";

                data += "\n\n";

                data += "" + reportDescriptionTextView.getText() + "\n";
                data += "" + reportDescriptionEditText.getText() + "\n";

                data += "\n\n";

                data += "" + reportOwnerNameTextView.getText() + "\n";
                data += "" + reportOwnerNameEditText.getText() + "\n";

                data += "\n\n";

                data += "" + reportEmailTextView.getText() + "\n";
                data += "" + reportEmailEditText.getText() + "\n";

                data += "\n\n";

                data += "" + reportLegalNameTextView.getText() + "\n";
                data += "" + reportLegalNameEditText.getText() + "\n";

                data += "\n\n";

                data += "" + reportPhoneNumberTextView.getText() + "\n";
                data += "" + reportPhoneNumberEditText.getText() + "\n";

                data += "\n\n";

                data += "" + reportJobTextView.getText() + "\n";
                data += "" + reportJobEditText.getText() + "\n";

                data += "\n\n";

                data += "" + reportStreetTextView.getText() + "\n";
                data += "" + reportStreetEditText.getText() + "\n";

                data += "\n\n";

                data += "" + reportAcceptTextView.getText() + "\n";

                // Validation has just required all four boxes, so the report normally lists every
                // declaration's text under the shared label.
                if (reportAccept1CheckBox.isChecked())      data += reportAccept1CheckBox.getText() + "\n";
                if (reportAccept2CheckBox.isChecked())      data += reportAccept2CheckBox.getText() + "\n";
                if (reportAccept3CheckBox.isChecked())      data += reportAccept3CheckBox.getText() + "\n";
                if (reportAccept4CheckBox.isChecked())      data += reportAccept4CheckBox.getText() + "\n";

                data += "\n\n";

                // The whole report goes as one string; a false result leaves the dialog open with
                // no message from this class.
                final boolean ok = MyReportProblem.sendReport(data);

                if (ok) {
                    // The thank-you message and dismiss are handed to MyUtil.post instead of being
                    // called directly from inside the Runnable.
                    MyUtil.post(() -> {
                        MyUtil.msgInfo(MyUtil.fordit(R.string.Thank_you_for_your_report__Our_team_will_review_the_report_and_take_action_as_appropriate_));
                        dismiss();
                    });
                }
            } catch (Throwable e) {
                // Any Throwable while building or sending the report is passed to MyUtil.msgError,
                // and the dialog stays open.
                MyUtil.msgError(e);
            }
        };

        final MyProgressDialog dlg = new MyProgressDialog(true, null, r);
        dlg.show();
    }
}
