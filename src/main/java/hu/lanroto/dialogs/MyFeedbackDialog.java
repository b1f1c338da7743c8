/*
 * Static button handlers. One opens the app's store listing through a market URI view intent on
 * the current activity; the other opens a survey page in the browser. Any failure is shown as an
 * error message.
 */
package hu.lanroto.dialogs;

import android.content.Intent;
import android.net.Uri;

import hu.lanroto.util.MyUtil;

public class MyFeedbackDialog {

    public static void rateButtonClicked() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=YOUR_APP_ID"));
            MyUtil.getCurActivity().startActivity(intent);
        } catch (final Throwable t) {
            MyUtil.msgError(t);
        }
    }

    public static void feedbackButtonClicked() {
        try {
            String url = "https://vocabapp.example/survey";
            MyUtil.callInternetBrowser(url);
        } catch (final Throwable t) {
            MyUtil.msgError(t);
        }
    }

}
