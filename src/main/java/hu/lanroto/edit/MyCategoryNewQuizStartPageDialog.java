/*
 * Edits a quiz's start page in a dialog: a title, a description and an optional image. The image
 * is held either as bytes with a temporary file name or as a source URL with an author. The
 * constructor fills the text fields and image fields from a MyQuizHeaderXml, and myImageInit draws
 * whichever image state is current. Tapping the image opens the picker or an alert menu; the
 * picker callback and delete both rewrite the four image fields and re-run myImageInit. Save
 * checks the text and hands all six values to the caller's interface before closing, while cancel
 * closes without reporting anything.
 */
package hu.lanroto.edit;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.downloadimage.MyImageSearchSelectDialogInterface;
import hu.lanroto.downloadimage.MyImageSearchSubPanelDialog;
import hu.lanroto.learn.MyImageDownload;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.util.MyUtil;

public final class MyCategoryNewQuizStartPageDialog extends MyDialog {

	/**
	 * Working image state for the dialog: edits only reassign these fields and never write to the
	 * header passed in, so changes reach the caller only through save.
	 */
	private String	quiz_start_page_image_tmpfilename;
	private byte[]	quiz_start_page_image_tmpdata;
	private String	quiz_start_page_image_url;
	private String	quiz_start_page_image_author;

	private MyCategoryNewQuizStartPageDialogInterface	myCategoryNewQuizStartPageDialogInterface;
	private Button										cancelButton;
	private Button										okButton;
	private EditText 									titleEditText;
	private EditText 									descriptionEditText;
	private LinearLayout								imageLinearLayout;
	private TextView 									imageAddTextView;
	private ImageView									imageImageView;

	public MyCategoryNewQuizStartPageDialog(MyCategoryNewQuizStartPageDialogInterface myCategoryNewQuizStartPageDialogInterface, MyQuizHeaderXml myQuizHeaderXml) throws Throwable {
		super(MyUtil.curContext);
		// A null header is replaced by a blank one, so every field starts null and the dialog
		// opens with empty text and the add-image placeholder.
		if (myQuizHeaderXml == null)
			myQuizHeaderXml = new MyQuizHeaderXml();
		quiz_start_page_image_tmpfilename = myQuizHeaderXml.quiz_start_page_image_tmpfilename;
		quiz_start_page_image_tmpdata = myQuizHeaderXml.quiz_start_page_image_tmpdata;
		quiz_start_page_image_url = myQuizHeaderXml.quiz_start_page_image_url;
		quiz_start_page_image_author = myQuizHeaderXml.quiz_start_page_image_author;
		
		this.myCategoryNewQuizStartPageDialogInterface = myCategoryNewQuizStartPageDialogInterface;
		setTitle(MyUtil.fordit(R.string.Start_page));

		// init panel
		LinearLayout editCategoryNewQuizStartPageDialog = SpecUtil.loadLayoutFromXML(R.layout.layout_category_new_quiz_header_dialog);
		setContentView(editCategoryNewQuizStartPageDialog);

		cancelButton = (Button) editCategoryNewQuizStartPageDialog.findViewById(R.id.cancelButton);
		cancelButton.setClickable(true);
		cancelButton.setOnClickListener(view -> closeDialog());

		okButton = (Button) editCategoryNewQuizStartPageDialog.findViewById(R.id.okButton);
		okButton.setClickable(true);
		okButton.setOnClickListener(view -> save());

		titleEditText = (EditText) editCategoryNewQuizStartPageDialog.findViewById(R.id.titleEditText);
		titleEditText.setText(myQuizHeaderXml.quiz_start_page_title);
		
		descriptionEditText = (EditText) editCategoryNewQuizStartPageDialog.findViewById(R.id.descriptionEditText);
		descriptionEditText.setText(myQuizHeaderXml.quiz_start_page_description);
		
		imageLinearLayout = (LinearLayout) editCategoryNewQuizStartPageDialog.findViewById(R.id.imageLinearLayout);
		imageAddTextView = (TextView)editCategoryNewQuizStartPageDialog.findViewById(R.id.imageAddTextView);
		imageImageView = (ImageView) editCategoryNewQuizStartPageDialog.findViewById(R.id.imageImageView);
		imageImageView.setOnClickListener(view -> {
			try {
				operation_SELECT_IMAGE_CHOOSER();
			} catch (Throwable e) {
				MyUtil.msgError(e);
			}
		});
		
		// Runs only after the views are found, because myImageInit reads imageImageView,
		// imageLinearLayout and imageAddTextView.
		myImageInit();
		
		// dialog minimum size
		int dialogPixelBaseWidth = SpecUtil.getStringWidth(okButton, MyUtil.replicate("x", 40));
		editCategoryNewQuizStartPageDialog.setMinimumWidth(dialogPixelBaseWidth);
		editCategoryNewQuizStartPageDialog.setMinimumHeight(dialogPixelBaseWidth);
	}
	
	/**
	 * Finds a target size for scaling by trying, in turn, the view's laid-out size, its layout
	 * parameters and an unspecified measure of imageLinearLayout, since before the dialog is shown
	 * the view has no size yet.
	 */
	public void myImageInit() throws Throwable {
		int w = imageImageView.getWidth();
		int h = imageImageView.getHeight();
		if (w<=0 || h<=0) {
			w = SpecUtil.getLayoutWidth(imageImageView);
			h = SpecUtil.getLayoutHeight(imageImageView);
		}
		if (w<=0 || h<=0) {
			// not laid out yet: measure it
			imageLinearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			w = imageImageView.getMeasuredWidth();
			h = imageImageView.getMeasuredHeight();
		}
		// Bytes take precedence over the URL. A header loaded by setQuizHeaderXml has a URL but
		// null bytes, so it takes the download branch.
		if (quiz_start_page_image_tmpdata!=null) {
			BitmapDrawable bitmapDrawable = SpecUtil.getScaledImage( quiz_start_page_image_tmpdata, w, h);
			imageImageView.setImageDrawable(bitmapDrawable);
			imageAddTextView.setVisibility(View.GONE);
		} else if (!MyUtil.isEmpty(quiz_start_page_image_url)) {
			imageAddTextView.setVisibility(View.GONE);
			MyImageDownload.downloadAndFillImage( imageImageView,  quiz_start_page_image_url, R.drawable.icon_newimageerror, w, h);
		}
		else {
			// With neither bytes nor URL, the placeholder and the add hint are shown; this is the
			// state that operation_DELETE_IMAGE returns to.
			imageImageView.setImageResource(R.drawable.icon_newimage);
			imageAddTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With no image URL the picker opens at once; otherwise an alert offers a new pick, the URL
	 * and author, deletion, or cancel. Errors are shown through msgError rather than thrown.
	 */
	public void operation_SELECT_IMAGE_CHOOSER() {
		if (MyUtil.isEmpty(quiz_start_page_image_url)) {
			try {
				operation_SELECT_IMAGE();
			} catch (Throwable e) {
				MyUtil.msgError(e);
			}	
		}
		else {
			MyAlert myAlert = new MyAlert(MyUtil.fordit(R.string.Image));
			// The label is the translated Pick_image text with its colons removed, followed by " -
			// Pixabay.com".
			myAlert.addButton(MyUtil.replaceAll(MyUtil.fordit(R.string.Pick_image), ":", "")+" - Pixabay.com", () -> {
				try {
					operation_SELECT_IMAGE();
				} catch (Throwable e) {
					MyUtil.msgError(e);
				}	
			});
			if (!MyUtil.isEmpty(quiz_start_page_image_url)) 
				myAlert.addButton(MyUtil.fordit(R.string.Information), () -> {
					try {
						operation_IMAGE_INFORMATION();
					} catch (Throwable e) {
						MyUtil.msgError(e);
					}	
				});
			if (!MyUtil.isEmpty(quiz_start_page_image_url)) 
				myAlert.addButton(MyUtil.fordit(R.string.Delete), () -> {
					try {
						operation_DELETE_IMAGE();
					} catch (Throwable e) {
						MyUtil.msgError(e);
					}	
				});
			myAlert.addCancelButton();
			myAlert.show();		
		}
	}

	/**
	 * Shows the URL as the name and the author as the information, one per line.
	 */
	public void operation_IMAGE_INFORMATION() throws Throwable {
		String msg = MyUtil.fordit(R.string.Name) + ": " + quiz_start_page_image_url + "\n";
		msg += MyUtil.fordit(R.string.Information) + ": " + quiz_start_page_image_author + "\n";
		MyUtil.msgInfo(MyUtil.fordit(R.string.Image), msg);
	}

	/**
	 * Clears all four image fields and redraws, leaving the text fields untouched; nothing is
	 * reported until save.
	 */
	public void operation_DELETE_IMAGE() throws Throwable {
		quiz_start_page_image_tmpfilename = null;
		quiz_start_page_image_tmpdata = null;
		quiz_start_page_image_url = null;
		quiz_start_page_image_author = null;
		myImageInit();
	}

	/**
	 * When the user picks an image, the callback replaces all four image fields together and then
	 * redraws, so bytes, file name, source and author always come from the same pick.
	 */
	public void operation_SELECT_IMAGE() throws Throwable {
		MyImageSearchSelectDialogInterface myImageSearchSelectDialogInterface = new MyImageSearchSelectDialogInterface() {
			@Override
			public void resultOfMyImageSearchSelectDialogInterface(String tmpfilename, byte[] tmpdata, String source, String author) {
				try {
					quiz_start_page_image_tmpfilename = tmpfilename;
					quiz_start_page_image_tmpdata = tmpdata;
					quiz_start_page_image_url = source;
					quiz_start_page_image_author = author;
					myImageInit();
				} catch (Throwable e) {
					MyUtil.msgError(e);
				}
			}
		};
		MyImageSearchSubPanelDialog myImageSearchSubPanelDialog = new MyImageSearchSubPanelDialog("", "", myImageSearchSelectDialogInterface);
		myImageSearchSubPanelDialog.show();
	}

	public void closeDialog() {
		dismiss();
	}

	/**
	 * An entirely empty start page (no temp file name, no URL, no title, no description) skips the
	 * checks and is still reported, so the caller can clear it. Otherwise title and description
	 * are both required; for example, an image with an empty title shows an error naming Title and
	 * keeps the dialog open.
	 */
	public void save() {
		try {
			String sTitle = titleEditText.getText().toString();
			String sDescription = descriptionEditText.getText().toString();
			if (MyUtil.isEmpty(quiz_start_page_image_tmpfilename)  &&  
				MyUtil.isEmpty(quiz_start_page_image_url)  &&  
				MyUtil.isEmpty(sTitle)  &&  
				MyUtil.isEmpty(sDescription) ) {
				// ignore	
			}
			else {
				if (MyUtil.isEmpty(sTitle)) {
					MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + MyUtil.replaceAll(MyUtil.fordit(R.string.Title), ":", "")  + " )");
					return;					
				}
				if (MyUtil.isEmpty(sDescription)) {
					MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + MyUtil.replaceAll(MyUtil.fordit(R.string.Description), ":", "")  + " )");
					return;					
				}
			}
			
			// dismiss runs only after this call returns, so if it throws, the dialog stays open
			// and shows the error.
			myCategoryNewQuizStartPageDialogInterface.quizStartPageChanged(sTitle, sDescription, quiz_start_page_image_tmpfilename, quiz_start_page_image_tmpdata,
					quiz_start_page_image_url, quiz_start_page_image_author);
			dismiss();
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
	}

}
