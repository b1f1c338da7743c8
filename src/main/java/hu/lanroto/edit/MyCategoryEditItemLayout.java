/*
 * A single row of a word-list editor: a study word, its translation, flag buttons that speak them,
 * a module badge, a known-word marker, an image and a subcategory label. myLayoutInit must run
 * once to inflate and wire the views. myValueInit then binds the layout to one row of a
 * MyCategoryEditDataStore and calls myValueInit2, which redraws the badge, the marker, the image
 * and the label from word_code. In edit mode, typing recomputes word_code from both texts, and
 * picking or deleting an image goes through fileChanged; both paths call myValueInit2 again. In
 * read-only mode, taps open MyCategoryEditNewRowDialog and a long press offers delete or
 * add-to-list, while checkCategoryItemWord validates the texts before saving.
 */
package hu.lanroto.edit;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.db.MyWordData;
import hu.lanroto.db.MyWordLearningDbFile;
import hu.lanroto.downloadimage.MyImageSearchSelectDialogInterface;
import hu.lanroto.downloadimage.MyImageSearchSubPanelDialog;
import hu.lanroto.learn.MyImageDownload;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.pay.MyPaySharewareModulesDialog;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.util.MyColor;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MyCategoryEditItemLayout extends LinearLayout
{
	/**
	 * Set by myLayoutInit; true gives editable fields with text watchers and an image chooser,
	 * false gives grey non-focusable fields that open the row dialog when tapped.
	 */
	private boolean				canEdit		= false;
	/**
	 * Decides whether the image search opens as its own dialog or as a sub panel.
	 */
	private boolean				inDialog	= false;

	/**
	 * Row currently shown; a negative sourceRow means a new, empty row, and myValueInit then reads
	 * nothing from sourceDS.
	 */
	public MyCategoryEditDataStore	sourceDS;
	public int					sourceRow	= 0;

	public LinearLayout			categoryItemMainLayout;
	public MyCategorySearchEditText		enSearchWordEditText;
	public MyCategorySearchEditText		huSearchWordEditText;
	public ImageButton			enSearchWordFlagImageButton;
	public ImageButton			huSearchWordFlagImageButton;
	public ImageView			searchModuleImageView;
	public ImageView			searchKnownImageView;
	public TextView				subcategoryTextView;
	public LinearLayout			imageLinearLayout;
	public ImageView			imageImageView;

	private String				subcategory_code	= null;
	/**
	 * Loaded from column 0 of the row, then recomputed from the two texts whenever they change.
	 */
	public String				word_code			= null;

	/**
	 * Rebuilt each time word_code changes, so its texts, image and recordings always belong to the
	 * current code.
	 */
	private MyWordData			myWordData			= null;

	/**
	 * Pending image state. myImageInit prefers image_tmpdata over image_url, and
	 * image_tmp_is_edited stops it from falling back to the word's stored image.
	 */
	public byte[]				image_tmpdata;
	public String				image_tmpfilename;
	public String				image_url;
	public String				image_author;
	public boolean				image_tmp_is_edited	= false;

	private MyCategoryEditItemLayoutInterface	myCategoryEditItemLayoutInterface;
	/**
	 * True from the start of value loading in myValueInit until myValueInit2 finishes.
	 */
	private boolean				isDuringInit		= false;

	private String				langEn;
	private String				langHu;
	private String				is_quiz;

	public MyCategoryEditItemLayout(Context context)
	{
		super(context);
	}

	public MyCategoryEditItemLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyCategoryEditItemLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public MyCategoryEditItemLayout(Context context, AttributeSet attrs, int defStyle, int resId)
	{
		super(context, attrs, defStyle, resId);
	}

	/**
	 * The parameters are captured by the listeners created here, so they stay fixed for the life
	 * of the layout; sourceDS and sourceRow are read from the fields at click time instead.
	 */
	public void myLayoutInit(boolean inDialog, String langEn, String langHu,
			String is_quiz, MyCategoryEditItemLayoutInterface	myCategoryEditItemLayoutInterface, boolean canEdit) throws Throwable
	{
		this.myCategoryEditItemLayoutInterface = myCategoryEditItemLayoutInterface;
		this.canEdit = canEdit;
		this.inDialog = inDialog;
		this.langEn = langEn;
		this.langHu = langHu;
		this.is_quiz = is_quiz;

		// The inflated root is only added to this layout at the end of the method, after every
		// child has been looked up and wired.
		LinearLayout root = SpecUtil.loadLayoutFromXML(R.layout.layout_category_edit_item);

		// The long-press menu exists only in read-only mode; returning false leaves the event
		// unconsumed.
		if (canEdit == false) {
			root.setOnLongClickListener(new OnLongClickListener() {
				public boolean onLongClick(View view)
				{
					layoutOperationChooser();
					return false;
				}
			});
		}

		categoryItemMainLayout = (LinearLayout)root.findViewById(R.id.categoryItemMainLayout);

		// --- en
		enSearchWordEditText = (MyCategorySearchEditText)root.findViewById(R.id.enSearchWordEditText);

		// Read-only: TYPE_NULL and no focus keep the keyboard away, so a tap opens the row dialog
		// instead; the last argument is true for this field and false for the hu field.
		if (canEdit == false) {
			enSearchWordEditText.setTextColor(MyColor.getColor("#676767"));
			enSearchWordEditText.setInputType(InputType.TYPE_NULL);
			enSearchWordEditText.setFocusable(false);
			enSearchWordEditText.setOnClickListener(new OnClickListener() {
				public void onClick(View v)
				{
					try {
						new MyCategoryEditNewRowDialog(langEn, langHu, is_quiz, sourceDS, sourceRow, myCategoryEditItemLayoutInterface, true).show();
					}
					catch (Throwable e) {
						MyUtil.msgError(e);
					}
				}
			});
		}

		// --- hu
		huSearchWordEditText = (MyCategorySearchEditText)root.findViewById(R.id.huSearchWordEditText);

		if (canEdit == false) {
			huSearchWordEditText.setTextColor(MyColor.getColor("#676767"));
			huSearchWordEditText.setInputType(InputType.TYPE_NULL);
			huSearchWordEditText.setFocusable(false);
			huSearchWordEditText.setOnClickListener(new OnClickListener() {
				public void onClick(View v)
				{
					try {
						new MyCategoryEditNewRowDialog(langEn, langHu, is_quiz, sourceDS, sourceRow, myCategoryEditItemLayoutInterface, false).show();
					}
					catch (Throwable e) {
						MyUtil.msgError(e);
					}
				}
			});
		}

		// szövegek
		String enHint = MyUtil.fordit(R.string.Word_to_study);
		// In quiz mode the fields are labelled Question and Answer instead of word and
		// translation.
		if (MyUtil.stringToBoolean(is_quiz)) {
			enHint = MyUtil.fordit(R.string.Question);
		}

		if (canEdit == true) {
			// myInit receives both fields, so each one can reach its partner.
			enSearchWordEditText.myInit(true, enSearchWordEditText, huSearchWordEditText, enHint);
			enSearchWordEditText.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						// The spans are stripped first, then enTextChanged recomputes the word
						// only when the hint drop-down is enabled.
						SpecUtil.removeBackspaceReplacedSpans(enSearchWordEditText.getText());
						enTextChanged();
					} catch (Throwable e) { MyUtil.msgError(e); };
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void afterTextChanged(Editable s) {}
			});
		}
		else {
			// Read-only fields get just the hint and a light hint colour, with no watcher.
			enSearchWordEditText.setHint(enHint);
			enSearchWordEditText.setHintTextColor(SpecUtil.getWhite2());
		}
		
		// Example: outside quiz mode the hint reads as the Translation and Description texts
		// joined by "/".
		String huHint = MyUtil.fordit(R.string.Translation) + "/" + MyUtil.fordit(R.string.Description);
		if (MyUtil.stringToBoolean(is_quiz)) {
			huHint = MyUtil.fordit(R.string.Answer);
		}
		
		if (canEdit == true) {
			huSearchWordEditText.myInit(false, enSearchWordEditText, huSearchWordEditText, huHint);
			huSearchWordEditText.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						SpecUtil.removeBackspaceReplacedSpans(huSearchWordEditText.getText());
						huTextChanged();
					} catch (Throwable e) { MyUtil.msgError(e); };
				}
	
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void afterTextChanged(Editable s) {}
			});
		}
		else {
			huSearchWordEditText.setHint(huHint);
			huSearchWordEditText.setHintTextColor(SpecUtil.getWhite2());
		}

		// speaker flag
		enSearchWordFlagImageButton = (ImageButton)root.findViewById(R.id.enSearchWordFlagImageButton);
		// Both flag buttons are wired in either mode; playWord returns at once when no interface
		// was given.
		enSearchWordFlagImageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				try {
					playWord(true);
				} catch (Throwable e) { MyUtil.msgError(e); };
			}
		});
			
		huSearchWordFlagImageButton = (ImageButton)root.findViewById(R.id.huSearchWordFlagImageButton);
		huSearchWordFlagImageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				try {
					playWord(false);
				} catch (Throwable e) { MyUtil.msgError(e); };
			}
		});
	
		// Quiz rows have no pronunciation, so both speaker flags are hidden.
		if (MyUtil.stringToBoolean(is_quiz)) {
			enSearchWordFlagImageButton.setVisibility(View.GONE);
			huSearchWordFlagImageButton.setVisibility(View.GONE);
		}

		// module
		searchModuleImageView = (ImageView)root.findViewById(R.id.searchModuleImageView);

		// known
		searchKnownImageView = (ImageView)root.findViewById(R.id.searchKnownImageView);

		// image
		imageLinearLayout = (LinearLayout)root.findViewById(R.id.imageLinearLayout);
		imageImageView = (ImageView)root.findViewById(R.id.imageImageView);

		// In edit mode a tap on the image opens the image chooser; in read-only mode it opens the
		// same row dialog as the en field.
		if (canEdit) {
			imageImageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v)
				{
					try {
						operation_SELECT_IMAGE_CHOOSER();
					} catch (Throwable e) { MyUtil.msgError(e); };
				}
			});
		}
		else {
			imageImageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v)
				{
					try {
						new MyCategoryEditNewRowDialog(langEn, langHu, is_quiz, sourceDS, sourceRow, myCategoryEditItemLayoutInterface, true).show();
					}
					catch (Throwable e) {
						MyUtil.msgError(e);
					}
				}
			});
		}

		// subcategory
		subcategoryTextView = (TextView)root.findViewById(R.id.subcategoryTextView);

		///
		SpecUtil.addSubviewInCenter(this, root);
	}

	/**
	 * Every per-row field is reset first, so a reused layout never keeps the word code or image of
	 * the row it showed before.
	 */
	public void myValueInit(MyCategoryEditDataStore sourceDS, int sourceRow) throws Throwable
	{
		String enText = null;
		String huText = null;

		this.sourceDS = sourceDS;
		this.sourceRow = sourceRow;

		word_code = null;
		subcategory_code = null;
	
		this.image_tmpfilename = null;
		this.image_tmpdata = null;
		this.image_url = null;
		this.image_author = null;
		this.image_tmp_is_edited = false;

		// Column map used here: 0 word code, 2 and 3 texts, 9 subcategory, 11 image bytes, 12 URL,
		// 13 author, 14 edited flag.
		if (sourceRow >= 0) {
			word_code = sourceDS.getStringValueAt(sourceRow, 0);

			enText = sourceDS.getStringValueAt(sourceRow, 2);
			huText = sourceDS.getStringValueAt(sourceRow, 3);

			subcategory_code = sourceDS.getStringValueAt(sourceRow, 9);

			this.image_tmpdata = (byte[])sourceDS.getValueAt(sourceRow, 11);
			this.image_url = sourceDS.getStringValueAt(sourceRow, 12);
			this.image_author = sourceDS.getStringValueAt(sourceRow, 13);
			this.image_tmp_is_edited = MyUtil.stringToBoolean(sourceDS.getStringValueAt(sourceRow, 14));
		}

		///
		this.isDuringInit = true;

		///
		SpecUtil.setLayoutWidth(categoryItemMainLayout, SpecUtil.getModuleLayoutWidth());

		// flags
		enSearchWordFlagImageButton.setImageResource(AppUtil.getEnFlagImageResource(langEn));
		huSearchWordFlagImageButton.setImageResource(AppUtil.getHuFlagImageResource(langHu));

		// Built even when word_code is null, as for a new row.
		myWordData = new MyWordData(word_code, false);
		myWordData.initTextWord();

		// Only when both stored texts are empty does the row show the dictionary texts of the word
		// code.
		if (MyUtil.isEmpty(enText) && MyUtil.isEmpty(huText)) {
			enText = this.myWordData.us_word;
			huText = this.myWordData.hu_word;
		}

		enSearchWordEditText.setMyText(enText);
		huSearchWordEditText.setMyText(huText);

		myValueInit2();
	}

	/**
	 * Also called after text or image changes, so it derives everything from the current word_code
	 * and the image fields rather than from the data store.
	 */
	public void myValueInit2() throws Throwable
	{
		// The six fixed module codes map to their own badges; any other code gets the custom badge
		// only when its word database is a shareware extension, else an empty icon.
		String moduleCode = MyLearnUtil.getDbFileWordModuleCode(word_code, true, false);
		MyWordLearningDbFile wordDb = MyDbUtil.getWordDb(moduleCode);

		// modul képe
		if ("A1".equals(moduleCode) == true) {
			searchModuleImageView.setImageResource(R.drawable.image_a1);
		}
		else if ("A2".equals(moduleCode) == true) {
			searchModuleImageView.setImageResource(R.drawable.image_a2);
		}
		else if ("B1".equals(moduleCode) == true) {
			searchModuleImageView.setImageResource(R.drawable.image_b1);
		}
		else if ("B2".equals(moduleCode) == true) {
			searchModuleImageView.setImageResource(R.drawable.image_b2);
		}
		else if ("TOUR".equals(moduleCode) == true) {
			searchModuleImageView.setImageResource(R.drawable.image_tour);
		}
		else if ("ECON".equals(moduleCode) == true) {
			searchModuleImageView.setImageResource(R.drawable.image_econ);
		}
		else if (wordDb != null && wordDb.isSharewareModuleExt()) {
			searchModuleImageView.setImageResource(R.drawable.image_custom);
		}
		else {
			searchModuleImageView.setImageResource(R.drawable.icon_empty);
		}

		// tanult
		boolean isKnown = AppUtil.getSysDataDb().isLearnWordKnown(word_code);
		int checkedCount = AppUtil.getSysDataDb().getLearnWordCheckedCount(word_code);

		if (isKnown == false) {
			searchKnownImageView.setVisibility(View.GONE);
		}
		else {
			int imageResourceId = AppUIUtil.getKnownCheckedImageId(checkedCount);
			
			searchKnownImageView.setImageResource(imageResourceId);
			searchKnownImageView.setVisibility(View.VISIBLE);
		}

		// kép
		myImageInit();

		// altárgy
		if (MyUtil.isEmpty(subcategory_code)) {
			subcategoryTextView.setVisibility(View.GONE);
		}
		else {
			subcategoryTextView.setVisibility(View.VISIBLE);
			subcategoryTextView.setText(subcategory_code);
		}

		///
		this.isDuringInit = false;
	}

	/**
	 * The size fallback chain matters before the first layout pass: getWidth returns 0 then, so
	 * the layout params are tried next, then an unspecified measure of the image container.
	 */
	public void myImageInit() throws Throwable
	{
		// image beállítás
		int width = imageImageView.getWidth();
		int height = imageImageView.getHeight();

		if (width <= 0 || height <= 0) {
			width = SpecUtil.getLayoutWidth(imageImageView);
			height = SpecUtil.getLayoutHeight(imageImageView);
		}

		if (width <= 0 || height <= 0) {
			imageLinearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			width = imageImageView.getMeasuredWidth();
			height = imageImageView.getMeasuredHeight();
		}

		//---
		if (myWordData == null) myWordData = new MyWordData(word_code, false);

		//---
		imageLinearLayout.setVisibility(View.VISIBLE);
		// Precedence: pending bytes, then a pending URL, then the word's stored image when no edit
		// was made, else a placeholder or a hidden area.
		byte[] img = this.image_tmpdata;
		if (img != null) { // byte[] formátumú kép
			BitmapDrawable bmap = SpecUtil.getScaledImage(img, width, height);
			imageImageView.setImageDrawable(bmap);
		}
		else if (MyUtil.isEmpty(image_url) == false) { // megadott URL esetén
			MyImageDownload.downloadAndFillImage(imageImageView, image_url, R.drawable.icon_newimageerror, width, height);
		}
		else {
			//--- ha nem edit-ált még kép
			myWordData.initImg();
			// A deleted image leaves image_tmp_is_edited true with no bytes or URL, so the stored
			// image is skipped and the placeholder appears.
			if (myWordData.hasImage() && this.image_tmp_is_edited == false) {
				// The stored image is either a URL string to download or raw bytes to scale.
				Object image2 = myWordData.getImage(0);
				if (image2 instanceof String) {
					MyImageDownload.downloadAndFillImage(imageImageView, (String)image2, R.drawable.icon_newimageerror, width, height);
				}
				else {
					BitmapDrawable bmap = SpecUtil.getScaledImage((byte[])image2, width, height);
					imageImageView.setImageDrawable(bmap);
				}
			}

			//--- nincs kép
			else if (AppConstants.isWORDZIEGO == true) {
				imageImageView.setImageResource(R.drawable.icon_newimage);
			}
			// numerikus word kód
			else if (MyLearnUtil.isNumericWordCode(word_code) == true) {
				// Numeric word codes get no image area at all; their chooser also returns at once.
				imageLinearLayout.setVisibility(View.GONE);
			}
			// van word kód, de nincs kép
			else {
				imageImageView.setImageResource(R.drawable.icon_newimage);
			}
		}
	}

	public String getEn()
	{
		// Trimmed, so text made only of spaces counts as empty in the checks.
		return enSearchWordEditText.getText().toString().trim();
	}

	public String getHu()
	{
		return huSearchWordEditText.getText().toString().trim();
	}

	/**
	 * Word lookup and redraw happen only while the en field's hint drop-down is enabled.
	 */
	public void enTextChanged() throws Throwable
	{
		if (enSearchWordEditText.hintAdapter.isEnabledHintDropDown) {
			this.word_code = MyLearnUtil.getMatchingWordCode(getEn(), getHu());
			myWordData = new MyWordData(word_code, false);
			myValueInit2();
		}
	}
	
	/**
	 * word_code and myWordData are always recomputed here; only the redraw depends on the
	 * drop-down being enabled or the adapter being absent.
	 */
	public void huTextChanged() throws Throwable
	{
		this.word_code = MyLearnUtil.getMatchingWordCode(getEn(), getHu());
		myWordData = new MyWordData(word_code, false);
		if (huSearchWordEditText.hintAdapter == null || huSearchWordEditText.hintAdapter.isEnabledHintDropDown == true) {
			myValueInit2();
		}
	}

	/**
	 * Called both for a chosen image and, with four nulls, for a deletion; either way the image
	 * counts as edited from then on.
	 */
	private void fileChanged(String image_tmpfilename, byte[] image_tmpdata, String image_url, String image_author) throws Throwable
	{
		this.image_tmpfilename = image_tmpfilename;
		this.image_tmpdata = image_tmpdata;
		this.image_url = image_url;
		this.image_author = image_author;
		this.image_tmp_is_edited = true;

		if (huSearchWordEditText.hintAdapter == null || huSearchWordEditText.hintAdapter.isEnabledHintDropDown == true) {
			myValueInit2();
		}
	}

	/**
	 * Known words play their recordings, with the speech generator filling gaps; any other text is
	 * sent to the generator, and a toast says when the generator was used.
	 */
	private void playWord(boolean is_eng) throws Throwable
	{
		if (myCategoryEditItemLayoutInterface == null) return;

		MyPlayMp3 playMp3 = myCategoryEditItemLayoutInterface.getPlayMp3();

		String en = null;
		String hu = null;
		boolean generator = false;
		// The word must exist in the learning database before its full data and recordings are
		// loaded.
		if (MyUtil.isEmpty(word_code) == false && AppUtil.getSysDataDb().isLearnWordExists(word_code) == true) {
			myWordData.initFull();
			myWordData.initForSpeach();

			// The queue is cleared so earlier requests are not replayed before this word.
			playMp3.playOperationV.removeAllElements();

			if (is_eng == true) {
				if (myWordData.us_word_mp3 != null) {
					playMp3.playOperationV.add(myWordData.us_word_mp3);
				}
				else {
					generator = true;
					playMp3.playOperationV.add(MyLearnUtil.getSpeakStr(langEn) + myWordData.us_word);
				}
				playMp3.startAndPlayNext();
			}
			else {
				// hu-all
				if (myWordData.hu_word_mp3V != null) {
					for (int i = 0; i < myWordData.hu_wordV.size(); i++) {
						if (myWordData.hu_word_mp3V.size() > 0 && i <= myWordData.hu_word_mp3V.size() - 1) {
							playMp3.playOperationV.add(myWordData.hu_word_mp3V.get(i));
						}
						else {
							generator = true;
							playMp3.playOperationV.add(MyLearnUtil.getSpeakStr(langHu) + myWordData.hu_wordV.get(i));
						}
					}
					playMp3.startAndPlayNext();
				}
			}
		}
		else {
			// Unknown word: the current field text is spoken through the generator instead.
			en = getEn();
			hu = getHu();
	
			if (is_eng) {
				if (MyUtil.isEmpty(en) == false) {
					playMp3.playOperationV.add(MyLearnUtil.getSpeakStr(langEn) + en);
					playMp3.startAndPlayNext();
				}
			}
			else {
				if (MyUtil.isEmpty(hu) == false) {
					// The translation is split into its numbered parts, and each part is queued
					// separately.
					MyVector huV = MyWordData.tokenizeNumberedText(hu, true);
					for (int i = 0; i < huV.size(); i++) {
						playMp3.playOperationV.add(MyLearnUtil.getSpeakStr(langHu) + huV.get(i));
					}
					playMp3.startAndPlayNext();
				}
			}

			// Set even when the field was empty and nothing was queued.
			generator = true;
		}

		if (generator == true) MyUtil.myToast(MyUtil.fordit(R.string.Speech_generator));

	}

	/**
	 * Returns true when the row may be saved; on failure it shows an error and focuses the faulty
	 * field.
	 */
	public boolean checkCategoryItemWord()
	{
		String en = getEn();
		String hu = getHu();
		
		// Üresség ellenőrzés
		if (MyUtil.isEmpty(en) == true && MyUtil.isEmpty(hu) == true) {
			// A row with both fields empty passes, so blank rows don't block saving.
			return true;
		}

		if (MyUtil.isEmpty(en) == true) {
			MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_));

			if (enSearchWordEditText != null) {
				enSearchWordEditText.requestFocus();
			}

			return false;
		}

		if (MyUtil.isEmpty(hu) == true) {
			MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_));

			if (huSearchWordEditText != null) {
				huSearchWordEditText.requestFocus();
			}

			return false;
		}

		// numerikus wordcode esetén nem ellenőrizzük
		if (MyLearnUtil.isNumericWordCode(word_code)) return true;

		// számozott felsorolás nem engedélyezett
		MyVector enV = MyWordData.tokenizeNumberedText(en, false);

		if (en.startsWith("1.") || enV.size() > 1) {
			MyUtil.msgError(MyUtil.fordit(R.string.Syntax_error) + ": '1.'");

			if (enSearchWordEditText != null) {
				enSearchWordEditText.requestFocus();
			}

			return false;
		}
		MyVector huV = MyWordData.tokenizeNumberedText(hu, false);

		if (hu.startsWith("1.") || huV.size() > 1) {
			MyUtil.msgError(MyUtil.fordit(R.string.Syntax_error) + ": '1.'");

			if (huSearchWordEditText != null) {
				huSearchWordEditText.requestFocus();
			}

			return false;
		}

		return true;
	}

	/**
	 * Delete is offered only with an interface to carry it out; add-to-list only for a word code
	 * that exists in the learning database.
	 */
	private void layoutOperationChooser()
	{
		try {
			MyAlert alert = new MyAlert(MyUtil.fordit(R.string.Please_select_an_operation));

			if (myCategoryEditItemLayoutInterface != null) {
				alert.addButton(MyUtil.fordit(R.string.Delete), new Runnable() {
					public void run()
					{
						myCategoryEditItemLayoutInterface.deleteEditItemLayout(sourceRow);
					}
				});
			}

			// csak létező szó adható a saját szólistához
			if (MyUtil.isEmpty(word_code) == false && AppUtil.getSysDataDb().isLearnWordExists(word_code) == true) {
				alert.addButton(MyUtil.fordit(R.string.Add_to_your_own_word_list), new Runnable() {
					public void run()
					{
						try {
							MyLearnUtil.operation_ADD_TO_LIST(word_code);
						}
						catch (Throwable e) {
							MyUtil.msgError(e);
						}
					}
				});
			}

			alert.addCancelButton();
			alert.show();
		}
		catch (Throwable e) {
			MyUtil.msgError(e);
		}
	}

	/**
	 * Unlimited with a separate image registration; otherwise free mode caps the URL images per
	 * list at ten.
	 */
	private boolean canAddImage()
	{
		// The EN-HU version uses the bare module id, while other versions prefix it with the
		// program type; operation_BUY_IMAGE builds the same id.
		String programType = (AppConstants.isENHU_VERSION()) ? "" : AppUtil.getProgramType();

		// Ha regisztráltunk külön a képekre, korlátlan fel lehet tölteni
		if (MyRegUtil.getMyReg().isRegisteredByShareware(programType + "IMG")) return true;

		// Meglévő kép esetén is engedjük használni
		if (this.sourceRow >= 0 && MyUtil.isEmpty(image_url) == false) return true;

		int imageCount = 0;
		// Counts rows with a URL in column 12 and stops as soon as ten are found. Example: ten
		// such rows return false before the loop ends.
		for (int i = 0; i < this.sourceDS.getRowCount(); i++) {
			if (MyUtil.isEmpty(this.sourceDS.getStringValueAt(i, 12)) == false) {
				imageCount++;
			}
			if (imageCount >= 10) return false;
		}

		return true;
	}

	/**
	 * With no image yet and adding allowed, the search opens at once without a menu; otherwise a
	 * menu offers pick or buy, plus Information and Delete when a URL exists.
	 */
	private void operation_SELECT_IMAGE_CHOOSER()
	{
		if (MyLearnUtil.isNumericWordCode(word_code) == true) return;
	
		MyAlert alert = new MyAlert(MyUtil.fordit(R.string.Image));
	
		if (canAddImage()) {
			if (MyUtil.isEmpty(this.image_url)) {
				try { // ha nincs kép URL megadva, a kép megkeresése elindul
					operation_SELECT_IMAGE();
				} catch (Throwable e) { MyUtil.msgError(e); };

				return;
			}
	
			String operationCaption = MyUtil.replaceAll(MyUtil.fordit(R.string.Pick_image), ":", "");
	
			alert.addButton(operationCaption + " - Pixabay.com", new Runnable() {
				public void run()
				{
					try { operation_SELECT_IMAGE(); } catch (Throwable e) { MyUtil.msgError(e); };
				}
			});
		}
		// engedély korlátozás
		else {
			// Over the free limit, the same Pick image caption leads to the purchase dialog
			// instead of the search.
			alert.addButton(MyUtil.fordit(R.string.Pick_image), new Runnable() {
				public void run()
				{
					try { operation_BUY_IMAGE(); } catch (Throwable e) { MyUtil.msgError(e); };
				}
			});
		}

		if (MyUtil.isEmpty(image_url) == false) {
			alert.addButton(MyUtil.fordit(R.string.Information), new Runnable() {
				public void run()
				{
					operation_IMAGE_INFORMATION();
				}
			});
		}
	
		if (MyUtil.isEmpty(image_url) == false) {
			alert.addButton(MyUtil.fordit(R.string.Delete), new Runnable() {
				public void run()
				{
					try { operation_DELETE_IMAGE(); } catch (Throwable e) { MyUtil.msgError(e); };
				}
			});
		}

		alert.addCancelButton();
		alert.show();
	}
	
	private void operation_IMAGE_INFORMATION()
	{
		String message = null;
	
		// Shows the stored URL as the image name and the author text as its information.
		message = MyUtil.fordit(R.string.Name) + ": " + this.image_url + "\n";
		message += MyUtil.fordit(R.string.Information) + ": " + this.image_author + "\n";
			
		MyUtil.msgInfo(MyUtil.fordit(R.string.Image), message);
	}

	private void operation_DELETE_IMAGE() throws Throwable
	{
		fileChanged(null, null, null, null);
	}

	private void operation_SELECT_IMAGE() throws Throwable
	{
		// Scrolls the host list to position sourceRow + 1 before the search opens.
		myCategoryEditItemLayoutInterface.getCategoryEditListView().setSelection(sourceRow + 1);

		// The result comes back through fileChanged, which stores the image and redraws the row.
		final MyImageSearchSelectDialogInterface doRunner = new MyImageSearchSelectDialogInterface()
		{
			public void resultOfMyImageSearchSelectDialogInterface(String image_tmpfilename, byte[] image_tmpdata, String image_url, String image_author)
			{
				try {
					fileChanged(image_tmpfilename, image_tmpdata, image_url, image_author);
				}
				catch (Throwable e) {
					MyUtil.msgError(e);
				}
			}
		};

		if (inDialog) {
			// The English text is used as the search term.
			MyImageSearchSubPanelDialog imageSearchDialog = new MyImageSearchSubPanelDialog("", getEn(), doRunner);
			imageSearchDialog.show();
		}
		else {
			AppUIUtil.openImageSearchSubPanel("", getEn(), doRunner);
		}
	}

	private void operation_BUY_IMAGE() throws Throwable
	{
		String programType = (AppConstants.isENHU_VERSION()) ? "" : AppUtil.getProgramType();

		// The purchase request names the same module id that canAddImage checks, so buying it
		// lifts the ten-image limit.
		MyVector requiredModuleIdV = new MyVector().addAgain(programType + "IMG");
		MyPaySharewareModulesDialog buyDialog = new MyPaySharewareModulesDialog(getContext(), requiredModuleIdV, MyUtil.fordit(R.string.In_free_mode__max__10_pictures_per_word_list_can_be_set), null);
		buyDialog.show();
	}
}
