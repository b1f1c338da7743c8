/*
 * A non-cancelable dialog with a single description box: sendReport rejects empty text, then a
 * MyProgressDialog runs MyReportProblem.sendReport with the text, and the dialog closes only when
 * that call returns true.
 */
package hu.lanroto.dialogs;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import hu.lanroto.R;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.uiutil.MyProgressDialog;
import hu.lanroto.util.MyUtil;

public final class MyReportProblemDescriptionDialog extends MyDialog {

    Button cancelButton;
    Button sendReportButton;

    EditText reportDescriptionEditText;

    public MyReportProblemDescriptionDialog(String title) {
        super(MyUtil.curContext);

        setCancelable(false);

        setTitle(title);

        final LinearLayout mainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_report_problem_description);

        cancelButton    = mainLayout.findViewById(R.id.cancelButton);
        cancelButton.setText(MyUtil.fordit(R.string.Cancel));
        cancelButton.setOnClickListener(v -> dismiss());

        sendReportButton    = mainLayout.findViewById(R.id.sendReportButton);
        sendReportButton.setText(MyUtil.fordit(R.string.Send_report));
        sendReportButton.setOnClickListener(v -> sendReport());

        reportDescriptionEditText   = mainLayout.findViewById(R.id.reportDescriptionEditText);

        setContentView(mainLayout);

        final int width = SpecUtil.getStringWidth(cancelButton, MyUtil.replicate("x", 50));

        mainLayout.setMinimumWidth(width);
    }



    public void sendReport() {
        // The text is read once here, so the Runnable sends exactly what passed validation, even
        // if the box is edited afterwards.
        final String description = reportDescriptionEditText.getText().toString();

        if (MyUtil.isEmpty(description)) {
            MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_));
            reportDescriptionEditText.requestFocus();
            return;
        }


        Runnable r = () -> {
            try {
                final boolean ok = MyReportProblem.sendReport(description);

                if (ok) {
                    MyUtil.post(() -> {
                        MyUtil.msgInfo(MyUtil.fordit(R.string.Thank_you_for_your_report__Our_team_will_review_the_report_and_take_action_as_appropriate_));
                        dismiss();
                    });
                }
            } catch (Throwable e) {
                // A thrown error is shown and the dialog stays open; a false result leaves it open
                // with no message.
                MyUtil.msgError(e);
            }
        };

        final MyProgressDialog dlg = new MyProgressDialog(true, null, r);
        dlg.show();
    }
}
