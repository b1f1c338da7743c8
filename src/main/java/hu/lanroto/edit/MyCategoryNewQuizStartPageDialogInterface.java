/*
 * Callback that receives the start page's title, description and four image fields when the dialog
 * saves.
 */
package hu.lanroto.edit;

public interface MyCategoryNewQuizStartPageDialogInterface {

	public void quizStartPageChanged(String quiz_start_page_title, String quiz_start_page_description, String quiz_start_page_image_tmpfilename, 
			byte[] quiz_start_page_image_tmpdata, String quiz_start_page_image_url, String quiz_start_page_image_author);

}
