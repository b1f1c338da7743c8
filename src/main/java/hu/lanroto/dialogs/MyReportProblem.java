package hu.lanroto.dialogs;

import hu.lanroto.R;
import hu.lanroto.downloadshared.MySearchSharedThread;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.util.MyUtil;

public class MyReportProblem {

	/**
	 * Context of the reported item, set by reportProblem and read by sendReport; sendReport takes
	 * the program type from AppUtil rather than program_type.
	 */
	public static Integer reg_email_id;
	public static String program_type;
	public static String module_code;
	public static String category_code;
	
	/**
	 * Code and localized label of the chosen reason, both set just before a dialog opens.
	 */
	public static String reasoncode;
	public static String reason;
	
	public static void reportProblem(
			Integer reg_email_id,
			String program_type,
			String module_code,
			String category_code
    ) {
		MyReportProblem.reg_email_id = reg_email_id;
		MyReportProblem.program_type = program_type;
		MyReportProblem.module_code = module_code;
		MyReportProblem.category_code = category_code;
		
		MyAlert alert = new MyAlert(MyUtil.fordit(R.string.Report_a_problem));
		
		alert.addButton(
				MyUtil.fordit(R.string.It_contains_inaccurate_information),
				() -> operation_OPEN_REPORT_PROBLEM_DIALOG(
						"INACCURATE",
						MyUtil.fordit(R.string.It_contains_inaccurate_information)));

		// This choice opens a submenu of eight more specific reasons instead of a dialog.
		alert.addButton(
				MyUtil.fordit(R.string.It_is_inappropriate),
				() -> reportInappropriate());

		alert.addButton(
				MyUtil.fordit(R.string.It_violates_my_intellectual_property_rights),
				() -> operation_OPEN_REPORT_PROBLEM_COPYRIGHT_DIALOG(
						"COPYRIGHT",
						MyUtil.fordit(R.string.It_violates_my_intellectual_property_rights)));
		
		alert.addCancelButton();
		alert.show();
	}
	
	private static void reportInappropriate() {
		MyAlert alert = new MyAlert(MyUtil.fordit(R.string.It_is_inappropriate));
		
		alert.addButton(
				MyUtil.fordit(R.string.It_is_rude_or_uses_bad_language),
				() -> operation_OPEN_REPORT_PROBLEM_DIALOG(
						"BADLANGUAGE",
						MyUtil.fordit(R.string.It_is_rude_or_uses_bad_language)));

		alert.addButton(
				MyUtil.fordit(R.string.It_contains_mature_content__for_example__medical_images_or_artistic_nudity_),
				() -> operation_OPEN_REPORT_PROBLEM_DIALOG(
						"MATURECONTENT",
						MyUtil.fordit(R.string.It_contains_mature_content__for_example__medical_images_or_artistic_nudity_)));

		alert.addButton(
				MyUtil.fordit(R.string.It_is_sexually_explicit),
				() -> operation_OPEN_REPORT_PROBLEM_DIALOG(
						"SEXUALLY",
						MyUtil.fordit(R.string.It_is_sexually_explicit)));

		alert.addButton(
				MyUtil.fordit(R.string.It_is_harassing_bullying_or_uses_hate_speech),
				() -> operation_OPEN_REPORT_PROBLEM_DIALOG(
						"HARASSINGBULLYING",
						MyUtil.fordit(R.string.It_is_harassing_bullying_or_uses_hate_speech)));

		alert.addButton(
				MyUtil.fordit(R.string.It_has_content_which_is_suicidal),
				() -> operation_OPEN_REPORT_PROBLEM_DIALOG(
						"SUICIDAL",
						MyUtil.fordit(R.string.It_has_content_which_is_suicidal)));

		alert.addButton(
				MyUtil.fordit(R.string.It_contains_violence),
				() -> operation_OPEN_REPORT_PROBLEM_DIALOG(
						"VIOLENCE",
						MyUtil.fordit(R.string.It_contains_violence)));

		alert.addButton(
				MyUtil.fordit(R.string.It_contains_spam),
				() -> operation_OPEN_REPORT_PROBLEM_DIALOG(
						"SPAM",
						MyUtil.fordit(R.string.It_contains_spam)));

		alert.addCancelButton();
		alert.show();
	}

	private static void operation_OPEN_REPORT_PROBLEM_DIALOG(String reasoncode, String reason) {
		MyReportProblem.reasoncode = reasoncode;
		MyReportProblem.reason = reason;
		// Both fields are set before the dialog opens, so a later sendReport call sends this
		// reason.
		new MyReportProblemDescriptionDialog(reason).show();
	}

	private static void operation_OPEN_REPORT_PROBLEM_COPYRIGHT_DIALOG(String reasoncode, String reason) {
		MyReportProblem.reasoncode = reasoncode;
		MyReportProblem.reason = reason;
		new MyReportProblemCopyrightsDialog(reason).show();
	}

	public static boolean sendReport(String description) throws Throwable {
		// Module and category are joined with a bar; for example, module A1 and category B2 give
		// A1|B2.
		String table_unique_code = module_code + "|" + category_code;

        StringBuilder buf = new StringBuilder(500);
        buf.append("https://www.vocabapp.example/").append("sync/reportproblem.php");
        // Each text value is Base64-encoded and then URL-encoded. reg_email_id is appended as
        // plain text, and a null id becomes the text null through string concatenation.
        buf.append("?reasoncode=" + MyUtil.getURLEncoded(MyUtil.officialStringToBase64(reasoncode)));
        buf.append("&reason=" + MyUtil.getURLEncoded(MyUtil.officialStringToBase64(reason)));
        buf.append("&program_type=" + MyUtil.getURLEncoded(MyUtil.officialStringToBase64(AppUtil.getProgramType())));
        buf.append("&reg_email_id=" + reg_email_id);
        buf.append("&table_unique_code=" + MyUtil.getURLEncoded(MyUtil.officialStringToBase64(table_unique_code)));
        buf.append("&description=" + MyUtil.getURLEncoded(MyUtil.officialStringToBase64(description)));
        // Device identifier parameters from MySearchSharedThread are appended exactly as returned.
        buf.append(MySearchSharedThread.getDeviceIdentifiersForURL());

        String url = buf.toString();
        String recordsV = MyUtil.getHttpUrlData(url);
        
        // Returns true only when displayErrorMsgError returns false for the server response;
        // exceptions from the request propagate to the caller.
        return MySearchSharedThread.displayErrorMsgError(recordsV) == false;
	}
}
