/*
 * Builds a panel-stack screen that adds one word, given by its code, English text and numbered
 * translation text, to one of the user's own categories. loadSearchAddToCustomCategorySubPanel
 * must run after construction. It stores the inputs, sets the action bar, inflates the layout and
 * turns the translation items into checkboxes whose toggling edits the translation field through
 * modifyHuText. Words with numeric codes keep their given translation and stored image. For other
 * codes the user picks translations and may choose an image, held in the image_ fields until save
 * writes it and calls the chooser callback.
 */
package hu.lanroto.search;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import hu.lanroto.MyAppMainPanel;
import hu.lanroto.R;
import hu.lanroto.db.MyWordData;
import hu.lanroto.downloadimage.MyImageSearchSelectDialogInterface;
import hu.lanroto.learn.MyCategoryChooserInterface;
import hu.lanroto.learn.MyImageDownload;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.pay.MyPaySharewareModulesDialog;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public final class MySearchAddToCustomCategorySubPanel extends LinearLayout implements MyStackSubPanelInterface 
{
	/**
	 * Receives the finished word in save; when null, save only goes back.
	 */
	private MyCategoryChooserInterface categoryChooserInterface = null;
	private MyStackMainPanel myStackMainPanel = null;
	private String category_code = null;
	private String word_code = null;
	private String en = null;
	private String hu = null;
	/**
	 * Pending image from the image search, set by fileChanged; save writes the data to disk and
	 * then clears these two.
	 */
	private String image_tmpfilename = null;
	private byte[] image_tmpdata = null;
	/**
	 * Shown by myImageInit for non-numeric codes when no pending data exists; after a pending
	 * image is written, save sets it to the temp file name.
	 */
	private String image_url = null;
	private String image_author = null;
	
	private Button cancelButton = null;
	private Button okButton = null;
	private LinearLayout imageLinearLayout = null;
	private ImageView imageImageView = null;
	private EditText huEditText = null;

	/**
	 * Shown in the action bar by fillStackSubPanelTitleLayout and returned by
	 * getStackSubPanelTitle.
	 */
	public String curTitle = "";
	
	public MySearchAddToCustomCategorySubPanel(AppCompatActivity activity, MyStackMainPanel myStackMainPanel)
	{
		super(activity);
		this.myStackMainPanel = myStackMainPanel;
	}

	public void loadSearchAddToCustomCategorySubPanel(MyCategoryChooserInterface categoryChooserInterface, String category_code, String word_code, String en, String hu)
	throws Throwable 
	{
		this.categoryChooserInterface = categoryChooserInterface;
		this.category_code = category_code;
		this.word_code = word_code;
		this.en = en;
		this.hu = hu;

		this.curTitle = MyUtil.fordit(R.string.Add_to_your_own_word_list);
		// Runs before the content is built; it changes the action bar only when this panel is
		// already the top of the stack.
		fillStackSubPanelTitleLayout();
		
		LinearLayout mainLinearLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_search_add_to_custom_category);

		TextView titleTextView = (TextView) mainLinearLayout.findViewById(R.id.titleTextView);
		TextView subtitleTextView = (TextView) mainLinearLayout.findViewById(R.id.subtitleTextView);
		titleTextView.setText(en);
		subtitleTextView.setText("(" + MyUtil.fordit(R.string.Own_word_list_) + " " + MyLearnUtil.getCategoryName("CUSTOM", category_code) + ")");
				
		cancelButton = (Button) mainLinearLayout.findViewById(R.id.cancelButton); 
		cancelButton.setClickable(true);
		cancelButton.setOnClickListener(v ->  
		{
			try
			{
				myStackMainPanel.goBack();
			}
			catch (Throwable t)
			{
				MyUtil.msgError(t);
			}
		});
		
		okButton = (Button) mainLinearLayout.findViewById(R.id.okButton); 
		okButton.setClickable(true);
		okButton.setOnClickListener(v ->  
		{
			try
			{
				save();
			}
			catch (Throwable t)
			{
				MyUtil.msgError(t);
			}
		});

		imageLinearLayout = (LinearLayout) mainLinearLayout.findViewById(R.id.imageLinearLayout);
		imageImageView = (ImageView) mainLinearLayout.findViewById(R.id.imageImageView);
		// Only non-numeric codes get a clickable image; for numeric codes myImageInit shows the
		// stored image, if there is one.
		if (!MyLearnUtil.isNumericWordCode(word_code))
		{
			// ez a szó nem hivatalos szó ebben lesz kép állítgatás szerintem
			imageImageView.setOnClickListener(v ->
			{
				try
				{
					operation_SELECT_IMAGE();
				}
				catch (Throwable t)
				{
					MyUtil.msgError(t);
				}
			});
		}
		
		huEditText = (EditText) mainLinearLayout.findViewById(R.id.huEditText);

		CheckBox hu1CheckBox = (CheckBox) mainLinearLayout.findViewById(R.id.hu1CheckBox);
	    CheckBox hu2CheckBox = (CheckBox) mainLinearLayout.findViewById(R.id.hu2CheckBox);
	    CheckBox hu3CheckBox = (CheckBox) mainLinearLayout.findViewById(R.id.hu3CheckBox);
	    CheckBox hu4CheckBox = (CheckBox) mainLinearLayout.findViewById(R.id.hu4CheckBox);
	    CheckBox hu5CheckBox = (CheckBox) mainLinearLayout.findViewById(R.id.hu5CheckBox);
	    CheckBox hu6CheckBox = (CheckBox) mainLinearLayout.findViewById(R.id.hu6CheckBox);
	    CheckBox hu7CheckBox = (CheckBox) mainLinearLayout.findViewById(R.id.hu7CheckBox);
	    CheckBox hu8CheckBox = (CheckBox) mainLinearLayout.findViewById(R.id.hu8CheckBox);
	    CheckBox hu9CheckBox = (CheckBox) mainLinearLayout.findViewById(R.id.hu9CheckBox);
	    MyVector allCheckBoxes = new MyVector();
	    allCheckBoxes.add(hu1CheckBox);
	    allCheckBoxes.add(hu2CheckBox);
	    allCheckBoxes.add(hu3CheckBox);
	    allCheckBoxes.add(hu4CheckBox);
	    allCheckBoxes.add(hu5CheckBox);
	    allCheckBoxes.add(hu6CheckBox);
	    allCheckBoxes.add(hu7CheckBox);
	    allCheckBoxes.add(hu8CheckBox);
	    allCheckBoxes.add(hu9CheckBox);
	    
	    // Items beyond the ninth get no checkbox, and boxes beyond the item count are hidden with
	    // no listener; e.g. three items fill hu1 to hu3 and hide hu4 to hu9.
	    MyVector huItems = MyWordData.tokenizeNumberedText(hu, true);
	    
	    for (int i = 0; i <= 8; i++)
	    {
	    	CheckBox huCheckBox = (CheckBox) allCheckBoxes.get(i);
	    	huCheckBox.setChecked(false);
	    	
	    	if (i <= huItems.size()-1)
	    	{
	    	    String huText = (String) huItems.get(i);
	    	    huCheckBox.setText(huText);
	    	    
	    	    huCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	    	    {
	    	    	@Override
	    	    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	    	    	{
			        	// Each toggle appends or removes this item's text in huEditText, so the
			        	// field follows the box states.
			        	modifyHuText(huText, huCheckBox.isChecked());
	    	    	}
			    });
	    	}
	    	else
	    		huCheckBox.setVisibility(View.GONE);
	    }

	    if (MyLearnUtil.isNumericWordCode(word_code))
	    {
	    	// ez hivatalos szó ebben nem lehet módosítani
	    	for (int i = 0; i <= 8; i++)
	    	{
	    		CheckBox huCheckBox = (CheckBox) allCheckBoxes.get(i);
	    		huCheckBox.setEnabled(false);
	    		// setChecked(true) fires the listeners above, which append each item to
	    		// huEditText; the setText below overwrites that result, so it must stay after this
	    		// loop.
	    		huCheckBox.setChecked(true);
	    	}
		    
	    	huEditText.setEnabled(false);
	    	
	    	// The field shows the plain form of hu, but save keeps hu itself for numeric codes
	    	// because this field is disabled.
	    	String hu2 = MyUtil.htmlToPlain(hu);
	    	huEditText.setText(hu2);
	    }
	    else
	    {
	    	// performClick toggles each box and runs its listener, so the field starts as the
	    	// first two items joined, e.g. "cat, dog". If hu yields one item, hu2CheckBox has no
	    	// listener and adds nothing.
	    	hu1CheckBox.performClick();
	    	hu2CheckBox.performClick();
	    }
	    
		myImageInit();			
		SpecUtil.addSubviewInCenter(this, mainLinearLayout);
	}

	/**
	 * Called at load and again by fileChanged after each image choice.
	 */
	public void myImageInit()
	throws Throwable 
	{
		if (MyLearnUtil.isNumericWordCode(word_code))
		{
			MyWordData myWordData = new MyWordData(word_code, false);
			myWordData.initImg();
		    if (myWordData.hasImage())
			{
		        imageLinearLayout.setVisibility(View.VISIBLE);
			    MyImageDownload.displayImage(myWordData, 0, imageImageView, imageLinearLayout);
			    return;
			}
		    else
		        imageLinearLayout.setVisibility(View.GONE);
		}
		else
		{
			// The target size for scaling or downloading is tried in three steps: the laid-out
			// size, then the size SpecUtil reports from the layout, then a measurement with no
			// limits.
			int width = imageImageView.getWidth();
			int height = imageImageView.getHeight();
			
			// ha még nem volt layout ezek 0 ok
			if (width <= 0 || height <= 0)
			{
				width = SpecUtil.getLayoutWidth(imageImageView);
				height = SpecUtil.getLayoutHeight(imageImageView); 
			}

			// ha megint 0 ok nem lett bütyök
			if (width <= 0 || height <= 0)
			{
				imageLinearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				width = imageImageView.getMeasuredWidth();
				height = imageImageView.getMeasuredHeight();
			}
			
			// Priority: unsaved picked bytes, then the image URL, then the placeholder icon.
			if (image_tmpdata != null)
			{
				BitmapDrawable bitmapDrawable = SpecUtil.getScaledImage(image_tmpdata, width, height);
				imageImageView.setImageDrawable(bitmapDrawable);
				return;
			}
			else if (!MyUtil.isEmpty(image_url))
			{
				MyImageDownload.downloadAndFillImage(imageImageView, image_url, R.drawable.icon_newimageerror, width, height);
				return;
			}
			else
			{
			    imageImageView.setImageResource(R.drawable.icon_newimage);
				return; 
			}
		}
	}

	@Override
	public void checkRefreshSubPanel()
	throws Throwable
	{
	}	

	@Override
	public void refreshSubPanel()
	throws Throwable
	{
	}

	@Override
	public boolean canCloseSubPanel()
	throws Throwable 
	{
		// Never refuses closing; unsaved text or a chosen image are not checked.
		return true;
	}

	@Override
	public void closeSubPanel()
	throws Throwable 
	{
	}

	@Override
	public String getStackSubPanelTitle()
	throws Throwable 
	{
		return curTitle;
	}

	@Override
	public void fillStackSubPanelTitleLayout() 
	throws Throwable
	{
		// Only the top panel of the stack may change the action bar.
		if (!myStackMainPanel.isLastStackSubPanel(this))
			return;
		
		AppUIUtil.myAppMainPanel.setActionBarTitle(curTitle);
		AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_cancel);
		
		// Hides all five main-panel menus while this panel is on top.
		MyAppMainPanel.searchMenu.setVisible(false);
		MyAppMainPanel.readMenu.setVisible(false);
		MyAppMainPanel.specMenu.setVisible(false);
		MyAppMainPanel.downloadMenu.setVisible(false);
		MyAppMainPanel.otherMenu.setVisible(false);
		
		SpecUtil.setActionBarColorResource();
		SpecUtil.showActionBar();
	}
	
    @Override
	public MyStackMainPanel getStackMainPanel() 
	{
		return myStackMainPanel;
	}

	@Override
    public LinearLayout getStackSubPanelContentLayout()
    throws Throwable
    {
    	return this;
    }
    
	/**
	 * Both hook methods report every key as not handled.
	 */
	public boolean handleKeyDown(int keyCode)
	throws Throwable 
	{
		return false;
	}

	public boolean handleKeyUp(int keyCode)
	throws Throwable 
	{
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Volume keys are passed to the current activity and its result is returned; every other
		// key gets the default LinearLayout handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) 
		{
			return MyUtil.getCurActivity().onKeyDown(keyCode, event);
		} 
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			return MyUtil.getCurActivity().onKeyDown(keyCode, event);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			return MyUtil.getCurActivity().onKeyUp(keyCode, event);
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			return MyUtil.getCurActivity().onKeyUp(keyCode, event);
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void changeOrientation(boolean isLandscape) 
	throws Throwable 
	{
	}
	
	@Override
	public void activateSubPanel()
	throws Throwable 
	{
	}

	@Override
	public void deactivateSubPanel()
	throws Throwable 
	{
	}
	
	/**
	 * Appends or removes one item in the comma-separated translation field. Checking "dog" with
	 * "cat" present gives "cat, dog"; with empty text, or text ending in ",", the item is appended
	 * with no separator. Unchecking removes ", item" or "item, ", and clears the field if it held
	 * only the item. It then strips a leading or trailing comma and doubled spaces or commas. E.g.
	 * "cat, dog, fox" minus "dog": removing ", dog" leaves "cat, fox".
	 */
	public void modifyHuText(String huText, boolean isChecked)
	{
		String newHuText = "";
		
		// Works on trimmed text, so "cat, " becomes "cat," and checking "dog" gives "cat,dog".
		String curHuText = huEditText.getText().toString().trim();
		
	    if (isChecked)
	    {
	    	newHuText = curHuText;
	    	if (MyUtil.isEmpty(newHuText) || newHuText.endsWith(","))
	    	{
	    		newHuText += huText;
	    	}
	    	else
	    	{
	    		newHuText += ", ";
	    		newHuText += huText;
	    	}
	    }
	    else
	    {
	    	newHuText = curHuText;
	    	newHuText = MyUtil.replaceAll(newHuText, ", " + huText, "");
	    	newHuText = MyUtil.replaceAll(newHuText, huText + ", ", "");
	    	if (newHuText.equals(huText))
	    		newHuText = "";
	    
	    	// ha elől maradt véletlenül
	    	if (newHuText.startsWith(","))
	    		newHuText = newHuText.substring(1);
	    
	    	if (newHuText.endsWith(","))
	    		newHuText = newHuText.substring(0, newHuText.length()-1);
	    	
	    	newHuText = MyUtil.replaceAll(newHuText, "  ", " ");
	    	newHuText = MyUtil.replaceAll(newHuText, ", ,", ", ");
	    	newHuText = MyUtil.replaceAll(newHuText, ",,", ",");
	    }

	    newHuText = newHuText.trim();
    	huEditText.setText(newHuText);
	}
    
	public boolean canAddImage()
	throws Throwable
	{
        // Empty prefix for the ENHU version, otherwise the program type; operation_BUY_IMAGE
        // builds the same module code.
        String programPrefix = AppConstants.isENHU_VERSION() ? "" : AppUtil.getProgramType();
        if (MyRegUtil.getMyReg().isRegisteredByShareware(programPrefix + "IMG"))
        	return true;
        
        MyDataStore curWordCodes = AppUtil.getSysDataDb().getLearnCategoryDetails("CUSTOM", category_code, null, true);
        int iWORD_CODE = curWordCodes.getColumnNumber("word_code");
        
        String word_code;
        String image_url;
        MyDataStore wordExts;
        int imageCount = 0;
        // Counts the words of this category whose first ext row has a non-empty image_url and
        // returns false once 10 are found, so 9 such words still allow a new image; the picture
        // now being chosen is not counted.
        for (int i = 0; i < curWordCodes.getRowCount(); i++)
        {
        	word_code = curWordCodes.getStringValueAt(i, iWORD_CODE);
        	wordExts = AppUtil.getSysDataDb().getLearnWordExts(word_code);
        	if (wordExts != null && wordExts.getRowCount() > 0)
        	{
                image_url = wordExts.getStringValueAt(0, "image_url");
                
                if (!MyUtil.isEmpty(image_url))
                	imageCount++;
                
                if (imageCount >= 10)
                	return false;
        	}
        }
        
        return true;
	}

	public void operation_SELECT_IMAGE()
	throws Throwable
	{
		if (canAddImage())
		{
		    MyImageSearchSelectDialogInterface myImageSearchSelectDialogInterface = new MyImageSearchSelectDialogInterface()
			{
				@Override
				public void resultOfMyImageSearchSelectDialogInterface(String image_tmpfilename, byte[] image_tmpdata, String image_url, String image_author) 
				{
					try 
					{
						fileChanged(image_tmpfilename, image_tmpdata, image_url, image_author);
					}
					catch (Throwable t) 
					{
						MyUtil.msgError(t);
					}
				}
			};
			                        
	        // Searches with the English text; the chosen result comes back through fileChanged.
	        AppUIUtil.openImageSearchSubPanel("", en, myImageSearchSelectDialogInterface);
		}
		else
		{
	        operation_BUY_IMAGE();
		}
    }

	public void operation_BUY_IMAGE()
	throws Throwable
	{
        String programPrefix = AppConstants.isENHU_VERSION() ? "" : AppUtil.getProgramType();
        MyVector buyModuleCodes = new MyVector().addAgain(programPrefix + "IMG");
        new MyPaySharewareModulesDialog(getContext(), buyModuleCodes, MyUtil.fordit(R.string.In_free_mode__max__10_pictures_per_word_list_can_be_set), null).show();
    }

	/**
	 * Only stores the choice and redraws it; nothing is written until save.
	 */
	private void fileChanged(String image_tmpfilename, byte [] image_tmpdata, String image_url, String image_author) 
	throws Throwable 
	{
		this.image_tmpfilename = image_tmpfilename;
		this.image_tmpdata = image_tmpdata;
		this.image_url = image_url;
		this.image_author = image_author;
		myImageInit();
	}

	@Override
	public MyPlayMp3 getPlayMp3() 
	throws Throwable 
	{
		// No audio belongs to this panel.
		return null;
	}

	@Override
	public void changeNightMode() throws Throwable {
	}

	@Override
	public void operation_NEXT() throws Throwable {
	}

	@Override
	public void operation_PREVIOUS() throws Throwable {
	}

	public void save()
	{
		try
		{
			if (MyLearnUtil.isNumericWordCode(word_code))
			{
			    String numericWordCode = MyLearnUtil.getDbFileWordModuleCode(word_code, true, false);
				// Numeric codes whose word is not available are rejected unless a teacher licence
				// exists; the dialog offers that word's module for purchase and nothing is saved.
				if (!MyLearnUtil.isWordAvailable(word_code) && !AppUtil.hasTeacherLicence())
				{
			        String programPrefix = AppConstants.isENHU_VERSION() ? "" : AppUtil.getProgramType();
		            MyVector buyModuleCodes = new MyVector().addAgain(programPrefix + numericWordCode);
		            new MyPaySharewareModulesDialog(getContext(), buyModuleCodes, MyUtil.fordit(R.string.This_word_belongs_to_the_not_free_part_of_the_word_list__Only_the_words_belonging_to_a_free_word_list_or_to_a_purchased_module_can_be_add_to_own_word_list___eg__search_the_word__OK_), null).show();
		            return;
				}
			}
			
			if (MyUtil.isEmpty(huEditText.getText().toString()))
			{
				huEditText.requestFocus();
				MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_));
				return;
			}
			else
			{
				if (categoryChooserInterface != null)
				{
					// For numeric codes hu keeps the text passed to load, since the field is
					// disabled and holds only a plain form of it.
					if (!MyLearnUtil.isNumericWordCode(word_code))
						hu = huEditText.getText().toString();
						
					// A freshly chosen image is shrunk (MyImageDownload.maxImageWidth,
					// maxImageLength) and written to disk. The temp filename then becomes
					// image_url, and the temp fields are cleared so a repeated save does not write
					// the file again.
					if (!MyUtil.isEmpty(image_tmpfilename))
					{
						image_tmpdata = SpecUtil.convertBigImage(image_tmpdata, MyImageDownload.maxImageWidth, MyImageDownload.maxImageLength);
						String imageFileName = MyImageDownload.getImageFileName(image_tmpfilename, true);
						MyUtil.saveToFile(image_tmpdata, imageFileName, false);
						
						image_url = image_tmpfilename;
						image_tmpdata = null;
                        image_tmpfilename = null;
					}					

					String categoryName = MyLearnUtil.getCategoryName("CUSTOM", category_code);
					// By this point image_url holds either the search URL or the name of the image
					// file just written.
					categoryChooserInterface.categoryChooserInterface(category_code, categoryName, word_code, en, hu, image_url, image_author, null);					
				}
				
				// Goes back even when no callback is set; any failure above goes to msgError
				// instead and leaves the panel open.
				myStackMainPanel.goBack();
			}
		}
		catch (Throwable t)
		{
			MyUtil.msgError(t);
		}
	}
}
