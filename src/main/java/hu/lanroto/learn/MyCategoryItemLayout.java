/*
 * Builds one row of a category list: the constructors inflate the row layout and look up its child
 * views, and myValueInit then fills them for a module, category and optional subcategory.
 * myValueInit reads names, descriptions and counts from the module's word database (for non-CUSTOM
 * modules) and from the system data database, then sets title, subtitle, image, badges, language
 * flags, word count, percentage and lock. A plain click either opens the learning panel or, in
 * select mode, toggles the row in the parent panel's selectedCategoryV. A long click toggles it
 * too, using the tab-joined selectedID key, and colorizeBackground repaints the row from that
 * shared set. myValueInit must run before any click is handled, because the handlers read
 * parentPanel and selectedID.
 */
package hu.lanroto.learn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.db.MyWordLearningDbFile;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.stat.MyStatisticsDialog;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MyCategoryItemLayout extends LinearLayout
{
	//[layout 0]
	public FrameLayout		categoryItemMainLayout				= null;	//R.id
	public LinearLayout		categoryItemMain2Layout				= null;	//R.id
	//[layout 1]
	public LinearLayout		categoryItemTitleLinearLayout		= null;	//R.id
	public TextView			categoryItemTitleTextView			= null;	//R.id
	public TextView			categoryItemSubtitleTextView		= null;	//R.id
	public LinearLayout		lockLinearLayout					= null;	//R.id
	public ImageView		lockImageView						= null;	//R.id
	public LinearLayout		categoryItemImageLayout				= null;	//R.id
	public ImageView		categoryItemImageView				= null;
	public ImageView		categoryItemSharedImageView			= null;
	public ImageView		categoryItemDownloadedImageView		= null;
	public ImageView		categoryItemQuizImageView			= null;
	public ImageView		categoryItemTimeImageView			= null;
	public TextView			categoryItemTimeTextView			= null;
	public LinearLayout		percentLinearLayout					= null;	//R.id
	public TextView			percentTextView						= null;	//R.id
	public ImageView		enSearchWordFlagImageView			= null;
	public ImageView		huSearchWordFlagImageView			= null;

	/**
	 * Root view inflated from layout_category_item; every public view field above is looked up
	 * inside it, not inside this LinearLayout directly.
	 */
	public LinearLayout		categoryItemLayout					= null;
	private MyCategorySubPanel parentPanel						= null;

	private String module_code = null;
	private String category_code = null;
	private String category_name = null;
	private String subcategory_code = null;
	/**
	 * Tab-joined key of module code, category code, subcategory code and is_quiz, with null codes
	 * written as empty strings; it is the entry stored in and compared against
	 * parentPanel.selectedCategoryV.
	 */
	private String selectedID = null;
	/**
	 * Quiz flag as read from the category row, checked through MyUtil.stringToBoolean; myValueInit
	 * resets it to "N" before reading.
	 */
	private String is_quiz = null;

	/**
	 * Each constructor calls myLayoutInit, so the child views exist as soon as the row is created,
	 * before myValueInit fills them.
	 */
	public MyCategoryItemLayout( Context context )
	{
		super( context );
		myLayoutInit();
	}

	public MyCategoryItemLayout( Context context, final AttributeSet attrs )
	{
		super( context, attrs );
		myLayoutInit();
	}

	public MyCategoryItemLayout( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		myLayoutInit();
	}

	public MyCategoryItemLayout( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes )
	{
		super( context, attrs, defStyleAttr, defStyleRes );
		myLayoutInit();
	}

    /**
     * Inflates the row layout and binds each child view once, then centres the inflated root
     * inside this view. It rounds the corners of the whole row, and rounds the image strip with a
     * 5.0 radius using the four corner flags given.
     */
    public void myLayoutInit()
	{
		categoryItemLayout = SpecUtil.loadLayoutFromXML( R.layout.layout_category_item );
		categoryItemMainLayout				= (FrameLayout) categoryItemLayout.findViewById(R.id.categoryItemMainLayout);
		categoryItemMain2Layout				= (LinearLayout) categoryItemLayout.findViewById(R.id.categoryItemMain2Layout);
		categoryItemTitleLinearLayout		= (LinearLayout) categoryItemLayout.findViewById(R.id.categoryItemTitleLinearLayout);
		categoryItemTitleTextView			= (TextView) categoryItemLayout.findViewById(R.id.categoryItemTitleTextView);
		categoryItemSubtitleTextView		= (TextView) categoryItemLayout.findViewById(R.id.categoryItemSubtitleTextView);
		lockLinearLayout					= (LinearLayout) categoryItemLayout.findViewById(R.id.lockLinearLayout);
		lockImageView						= (ImageView) categoryItemLayout.findViewById(R.id.lockImageView);
		categoryItemImageLayout				= (LinearLayout) categoryItemLayout.findViewById(R.id.categoryItemImageLayout);
		categoryItemImageView				= (ImageView) categoryItemLayout.findViewById(R.id.categoryItemImageView);
		categoryItemSharedImageView			= (ImageView) categoryItemLayout.findViewById(R.id.categoryItemSharedImageView);
		categoryItemDownloadedImageView		= (ImageView) categoryItemLayout.findViewById(R.id.categoryItemDownloadedImageView);
		categoryItemQuizImageView			= (ImageView) categoryItemLayout.findViewById(R.id.categoryItemQuizImageView);
		categoryItemTimeImageView			= (ImageView) categoryItemLayout.findViewById(R.id.categoryItemTimeImageView);
		categoryItemTimeTextView			= (TextView) categoryItemLayout.findViewById(R.id.categoryItemTimeTextView);
		percentLinearLayout					= (LinearLayout) categoryItemLayout.findViewById(R.id.percentLinearLayout);
		percentTextView						= (TextView) categoryItemLayout.findViewById(R.id.percentTextView);
		enSearchWordFlagImageView			= (ImageView) categoryItemLayout.findViewById(R.id.enSearchWordFlagImageView);
		huSearchWordFlagImageView			= (ImageView) categoryItemLayout.findViewById(R.id.huSearchWordFlagImageView);

		SpecUtil.addSubviewInCenter( this, categoryItemLayout );
		SpecUtil.setViewRoundedCorner( categoryItemLayout );
		SpecUtil.setViewRoundedCorner( categoryItemImageLayout, 5.0f, true, false, false, true );
    }

    /**
     * Writes "<allCount> <word_s>" and, when some words are known, appends " / <percent>%" with
     * the percentage truncated to an int. Example: allCount 37 and knownCount 12 give 12/37*100 =
     * 32.43, shown as "37 … / 32%". With knownCount 0, or allCount 0, knownPercent stays 0 and no
     * percentage is appended.
     */
    public void myInitCount( int allCount, int knownCount ) throws Throwable
    {
		float knownPercent = 0.0f;
		if ( knownCount != 0 )
		{
			if ( allCount != 0 )
				knownPercent = knownCount / (float)allCount * 100.0f;
			else
				knownPercent = 0.0f;

			// A float result of exactly 100 is shown as 99 unless the two counts are equal, so
			// "100%" appears only when every word is known.
			if ( knownPercent == 100.0f && allCount != knownCount )
				knownPercent = 99.0f;
		}

		MyUtil.fordit(R.string._word_s_);

		String percentStr = allCount + " " + MyUtil.fordit(R.string._word_s_);
		if ( knownPercent > 0.0f )
		{
			percentStr += " / " + (int)knownPercent + "%";
		}

		percentTextView.setText( percentStr );
    }

    /**
     * Loads all display data for one row and wires its click handlers; later steps override
     * earlier ones, most of all the subcategory block at the end. An empty category_code means the
     * "All words" row for the module.
     */
    public void myValueInit(  MyCategorySubPanel parentPanel, String module_code, String category_code, String subcategory_code ) throws Throwable
    {
    	this.parentPanel = parentPanel;

		int enCategoryDS_RowID = -1;

		this.module_code = module_code;
		this.category_code = category_code;
		this.subcategory_code = subcategory_code;

		boolean isFREE = MyUtil.isEmpty( category_code );

    	MyWordLearningDbFile myWordLearning = null;
		int enColIndex_NAME = -1;
		int enColIndex_DESCRIPTION = -1;
		int enColIndex_NAME_EN_or_DE = -1;
		int enColIndex_DESCRIPTION_EN_or_DE = -1;
		int enColIndex_IS_FREE = -1;
		int enColIndex_COUNT = -1;
    	// CUSTOM modules have no word database, so myWordLearning stays null for them, and every
    	// later use of it sits behind a non-CUSTOM check.
    	if ( !"CUSTOM".equals( module_code ) )
    	{
    		myWordLearning = MyDbUtil.getWordDb( module_code );
    	}

    	if ( !"CUSTOM".equals( module_code ) )
    	{
			enColIndex_NAME = myWordLearning.englishCategoryDS.getColumnNumber( "NAME" );
			enColIndex_DESCRIPTION = myWordLearning.englishCategoryDS.getColumnNumber( "DESCRIPTION" );

			// The secondary-language name and description columns are German in the DEHU build and
			// English otherwise. They are used further down only when the interface language
			// matches.
			if ( AppConstants.isDEHU_VERSION )
			{
				enColIndex_NAME_EN_or_DE = myWordLearning.englishCategoryDS.getColumnNumber( "NAME_DE" );
				enColIndex_DESCRIPTION_EN_or_DE = myWordLearning.englishCategoryDS.getColumnNumber( "DESCRIPTION_DE" );
			}
			else
			{
				enColIndex_NAME_EN_or_DE = myWordLearning.englishCategoryDS.getColumnNumber( "NAME_EN" );
				enColIndex_DESCRIPTION_EN_or_DE = myWordLearning.englishCategoryDS.getColumnNumber( "DESCRIPTION_EN" );
			}

			enColIndex_IS_FREE = myWordLearning.englishCategoryDS.getColumnNumber( "IS_FREE" );
			enColIndex_COUNT = myWordLearning.englishCategoryDS.getColumnNumber( "COUNT" );
    	}

		boolean registered = false;
		// Registration is only checked for modules that are not shareware-extension modules;
		// otherwise registered stays false and only isFREE_Str can hide the lock.
		if ( myWordLearning != null && !myWordLearning.isSharewareModuleExt() )
			registered = MyRegUtil.getMyReg().isRegisteredByShareware( myWordLearning.getSharewareType() );

		String description = "";
		String lang1 = "";
		String lang2 = "";
		String shared = "N";
		int origRegEmailId = 0;
		String image_url = null;
		String isFREE_Str = "N";
		int count = 0;
		int knownCount = 0;
		int time_sec = 0;

		category_name = "";
		is_quiz = "N";

    	if ( isFREE )
    	{
			category_name = MyUtil.fordit(R.string.All_words);
			description = MyUtil.fordit(R.string.All_words_of_all_word_lists);
			
			// For CUSTOM the count comes from the learning data and the row is treated as free
			// ("Y"). For a built-in module it is the row count of the module's word table and is
			// not free.
			if ( "CUSTOM".equals( module_code ) )
			{
		    	count = AppUtil.getSysDataDb().getLearnWordCount( "CUSTOM", null, null );
		    	isFREE_Str = "Y";
			}
			else
			{
		    	count = myWordLearning.englishWordDS.getRowCount();
		    	isFREE_Str = "N";
			}
	    	knownCount = AppUtil.getSysDataDb().getLearnKnownOrCheckedWordCount( module_code, category_code, subcategory_code );
	    	// Total learning time for the whole module, taken from the first cell of the result,
	    	// with null read as 0.
	    	time_sec = MyUtil.isNull( AppUtil.getSysDataDb().getLearnCategoryTimeSum( module_code, null ).getIntegerValueAt( 0, 0 ), 0 );
    	}
    	else
    	{
    		// Per-category values come from row 0 of this table; the built-in category table may
    		// replace name, description, free flag and count further down.
    		MyDataStore categoryTbl = AppUtil.getSysDataDb().getLearnCategories( module_code, category_code, 1 );
    		int colIndex_name = categoryTbl.getColumnNumber( "name" );
			int colIndex_description = categoryTbl.getColumnNumber( "description" );
			int colIndex_known = categoryTbl.getColumnNumber( "known" );
			int colIndex_time_sec = categoryTbl.getColumnNumber( "time_sec" );
			int colIndex_lang1 = categoryTbl.getColumnNumber( "lang1" );
			int colIndex_lang2 = categoryTbl.getColumnNumber( "lang2" );
			int colIndex_shared = categoryTbl.getColumnNumber( "shared" );
			int colIndex_image_url = categoryTbl.getColumnNumber( "image_url" );
			int colIndex_is_quiz = categoryTbl.getColumnNumber( "is_quiz" );
			int colIndex_orig_reg_email_id = categoryTbl.getColumnNumber( "orig_reg_email_id" );

    		category_name = categoryTbl.getStringValueAt( 0, colIndex_name );
    		description = categoryTbl.getStringValueAt( 0, colIndex_description );
    		knownCount = MyUtil.isNull( categoryTbl.getIntegerValueAt( 0, colIndex_known ), 0 );
    		time_sec = MyUtil.isNull( categoryTbl.getIntegerValueAt( 0, colIndex_time_sec ), 0 );
    		lang1 = categoryTbl.getStringValueAt( 0, colIndex_lang1 );
    		lang2 = categoryTbl.getStringValueAt( 0, colIndex_lang2 );
    		shared = categoryTbl.getStringValueAt( 0, colIndex_shared );
    		image_url = categoryTbl.getStringValueAt( 0, colIndex_image_url );
    		is_quiz = categoryTbl.getStringValueAt( 0, colIndex_is_quiz );
			origRegEmailId = MyUtil.isNull( categoryTbl.getIntegerValueAt( 0, colIndex_orig_reg_email_id ), 0 );

			// only the part before the "***" marker is shown
			if ( description != null )
			{
				int pos = description.indexOf( "***" );
				if ( pos != -1 )
					description = description.substring( 0, pos );
			}

    		if ( "CUSTOM".equals( module_code ) )
    		{
    	    	count = AppUtil.getSysDataDb().getLearnWordCount( module_code, category_code, subcategory_code );
    	    	isFREE_Str = "Y";
    		}
    		else
    		{
				// When the category code is found in the built-in category table, its name,
				// description, free flag and count take precedence. When it is not found (-1), the
				// system data values are kept, count stays 0 and isFREE_Str stays "N".
				enCategoryDS_RowID = myWordLearning.getCategoryCodeRowID( category_code );
				if ( enCategoryDS_RowID != -1 )
				{
					category_name = myWordLearning.englishCategoryDS.getStringValueAt( enCategoryDS_RowID, enColIndex_NAME );
					description = myWordLearning.englishCategoryDS.getStringValueAt( enCategoryDS_RowID, enColIndex_DESCRIPTION );
					if ( !AppConstants.isWORDZIEGO )
					{
						String lang_EN_or_DE_Code = "en";
						if ( AppConstants.isDEHU_VERSION )
							lang_EN_or_DE_Code = "de";

						// The localized name and description replace the default ones only when
						// the current interface language is that build's secondary language and
						// both columns were found (index not -1).
						if ( MyLanguageUtil.getCurLanguageCode().equals( lang_EN_or_DE_Code ) )
						{
							if ( enColIndex_NAME_EN_or_DE != -1 && enColIndex_DESCRIPTION_EN_or_DE != -1 )
							{
								category_name = myWordLearning.englishCategoryDS.getStringValueAt( enCategoryDS_RowID, enColIndex_NAME_EN_or_DE );
								description = myWordLearning.englishCategoryDS.getStringValueAt( enCategoryDS_RowID, enColIndex_DESCRIPTION_EN_or_DE );
							}
						}
					}

					isFREE_Str = myWordLearning.englishCategoryDS.getStringValueAt( enCategoryDS_RowID, enColIndex_IS_FREE );
					count = MyUtil.isNull( myWordLearning.englishCategoryDS.getIntegerValueAt( enCategoryDS_RowID, enColIndex_COUNT ), 0 );
				}
    		}
    	}

		SpecUtil.setLayoutWidth( categoryItemMainLayout, SpecUtil.getModuleLayoutWidth() );

        categoryItemMain2Layout.setClickable( true );
        categoryItemMain2Layout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view )
			{
				MyCategoryItemLayout.this.doOnCategoryClick();
			}
        });

        // Example: module CUSTOM, category "C1", no subcategory, not a quiz gives
        // "CUSTOM\tC1\t\tN". operation_select reads the fourth token of such a key to learn
        // whether a selection is a quiz.
        selectedID = module_code + "\t" + MyUtil.isNull( category_code, "" ) + "\t" + MyUtil.isNull( subcategory_code, "" ) + "\t" + is_quiz;
        
        categoryItemMain2Layout.setOnLongClickListener( new View.OnLongClickListener()
        {
			@Override
			public boolean onLongClick( View v )
			{
				try
				{
					operation_select();
				}
				catch( Throwable t )
				{
					MyUtil.msgError( t );
				}

				// Returning true consumes the long press, so the plain click listener does not
				// also fire for the same touch.
				return true;
			}
        });
        
        // Called after parentPanel and selectedID are set, so a row that is already in the
        // selection set is drawn as selected when it is rebound.
        colorizeBackground();

        categoryItemTitleTextView.setText( category_name );
        categoryItemSubtitleTextView.setText( description );

		// The target image size is taken in three steps: the laid-out size, then the layout
		// parameters, then an unconstrained measure pass. Each step is tried only if the one
		// before gave a zero or negative dimension, as happens before the first layout.
		int finalImageWidth = categoryItemImageView.getWidth();
		int finalImageHeight = categoryItemImageView.getHeight();

		if ( finalImageWidth <= 0 || finalImageHeight <= 0 )
		{
			finalImageWidth = SpecUtil.getLayoutWidth( categoryItemImageView );
			finalImageHeight = SpecUtil.getLayoutHeight( categoryItemImageView );
		}

		if ( finalImageWidth <= 0 || finalImageHeight <= 0 )
		{
			categoryItemImageLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			finalImageWidth = categoryItemImageView.getMeasuredWidth();
			finalImageHeight = categoryItemImageView.getMeasuredHeight();
		}

		MyImageDownload.downloadAndFillImage( categoryItemImageView, image_url, AppUIUtil.getCategoryResId( category_code ), finalImageWidth, finalImageHeight );

		// The time badge is shown only for more than one second of recorded learning time.
		if ( time_sec > 1 )
		{
			categoryItemTimeTextView.setText( MyCategorySubPanel.getTimeStr( time_sec ) );
			categoryItemTimeImageView.setVisibility( View.VISIBLE );
			categoryItemTimeTextView.setVisibility( View.VISIBLE );
		}
		else
		{
			categoryItemTimeImageView.setVisibility( View.GONE );
			categoryItemTimeTextView.setVisibility( View.GONE );
		}

		if ( "Y".equals( shared ) )
		{
			categoryItemSharedImageView.setVisibility( View.VISIBLE );
		}
		else
		{
			categoryItemSharedImageView.setVisibility( View.GONE );
		}

		// A non-zero orig_reg_email_id marks a downloaded list and shows the download badge.
		if ( origRegEmailId != 0 )
			categoryItemDownloadedImageView.setVisibility( View.VISIBLE );
		else
			categoryItemDownloadedImageView.setVisibility( View.GONE );

		if ( MyUtil.stringToBoolean( is_quiz ) )
		{
			categoryItemQuizImageView.setVisibility( View.VISIBLE );
		}
		else
		{
			categoryItemQuizImageView.setVisibility( View.GONE );
		}

		// Flags are hidden when the list's language pair equals the default study/interface pair,
		// or when both languages are empty. In the WORDZIEGO build both checks are skipped, so the
		// flags are shown.
		boolean showHanImageViews = true;

		if ( !AppConstants.isWORDZIEGO )
		{
			if ( MyLanguageUtil.getDefStudyLanguage().equalsIgnoreCase( lang1 )
				&& MyLanguageUtil.getDefPrgInterfaceLanguage().equalsIgnoreCase( lang2 ) )
			{
				showHanImageViews = false;
			}

			if ( MyUtil.isEmpty( lang1 ) && MyUtil.isEmpty( lang2 ) )
			{
				showHanImageViews = false;
			}
		}

		if ( showHanImageViews )
		{
			enSearchWordFlagImageView.setVisibility( VISIBLE );
			enSearchWordFlagImageView.setImageResource( AppUtil.getEnFlagImageResource( lang1 ) );
			huSearchWordFlagImageView.setVisibility( VISIBLE );
			huSearchWordFlagImageView.setImageResource( AppUtil.getHuFlagImageResource( lang2 ) );
		}
		else
		{
			enSearchWordFlagImageView.setVisibility( GONE );
			huSearchWordFlagImageView.setVisibility( GONE );
		}

		// For a subcategory the counts read above are replaced by counts for that subcategory
		// alone.
		if ( !MyUtil.isEmpty( subcategory_code ) )
		{
			count = AppUtil.getSysDataDb().getLearnWordCount( module_code, category_code, subcategory_code );
			knownCount = AppUtil.getSysDataDb().getLearnKnownOrCheckedWordCount( module_code, category_code, subcategory_code );
		}

        myInitCount( count, knownCount );

		lockLinearLayout.setVisibility( View.VISIBLE );
		// The lock stays visible unless the module is registered or the row is free; CUSTOM rows
		// always get "Y" and so never show it.
		if ( registered || "Y".equals( isFREE_Str ) )
			lockLinearLayout.setVisibility( View.GONE );

		// Tapping the percentage opens statistics for the module and category; the subcategory is
		// not passed.
		percentLinearLayout.setOnClickListener( view -> {
			try
			{
				new MyStatisticsDialog( MyUtil.curContext, module_code, category_code ).show();
			}
			catch( Throwable t )
			{
				MyUtil.msgError( t );
			}
		} );

		// Subcategory rows are restyled last so they override what was set above: the subcategory
		// code becomes the italic title and the category name the italic subtitle. The image is
		// replaced by the subcategory drawable and the time, shared, downloaded and quiz badges
		// are hidden.
		if ( !MyUtil.isEmpty( subcategory_code ) )
		{
			categoryItemTitleTextView.setText(
					MyDocument.fromHtml( "<i>" + subcategory_code + "</i>" ),
					TextView.BufferType.SPANNABLE );

			categoryItemSubtitleTextView.setText(
					MyDocument.fromHtml( "<i>" + category_name + "</i>" ),
					TextView.BufferType.SPANNABLE );

			categoryItemImageView.setImageResource( R.drawable.cactegory_subcategory );
			categoryItemTimeImageView.setVisibility( View.GONE );
			categoryItemTimeTextView.setVisibility( View.GONE );
			categoryItemSharedImageView.setVisibility( View.GONE );
			categoryItemDownloadedImageView.setVisibility( View.GONE );
			categoryItemQuizImageView.setVisibility( View.GONE );
		}
    }

	/**
	 * In select mode a click toggles selection like a long press. Otherwise it stores the scroll
	 * positions of both category panels that exist, then opens the learning panel for this module,
	 * category and subcategory. Any failure is reported through MyUtil.msgError.
	 */
	public void doOnCategoryClick()
	{
		try
		{
			if ( parentPanel.isSelectMode )
				operation_select();
			else
			{
				if ( AppUIUtil.myCategorySubPanel != null )
					AppUIUtil.myCategorySubPanel.lastCategoryScrollPosition = AppUIUtil.myCategorySubPanel.myCategoryExpandableListView.getScrollY();
				
				if ( AppUIUtil.myModuleCategorySubPanel != null )
					AppUIUtil.myModuleCategorySubPanel.lastCategoryScrollPosition = AppUIUtil.myModuleCategorySubPanel.myCategoryExpandableListView.getScrollY();
				
				AppUIUtil.startLearnStartSubPanel( new MyModuleCategorySubCategory( module_code, category_code, category_name, subcategory_code ) );
			}
		}
		catch( Throwable t )
		{
			MyUtil.msgError( t );
		}
	}

    /**
     * Toggles this row in the parent's selection set. Quiz rows only show a toast and return
     * before select mode is turned on. Select mode is switched on first and switched off again if
     * the set ends up empty, and the row is repainted at the end.
     */
    public void operation_select() throws Throwable
    {
		if ( MyUtil.stringToBoolean( is_quiz ) )
		{
			MyUtil.myToast( MyUtil.fordit(R.string.Quiz) );
			return;
		}

    	parentPanel.operation_selectMode( true );
    	
		if ( parentPanel.selectedCategoryV.contains( selectedID ) )
		{
			parentPanel.selectedCategoryV.removeObject( selectedID );
		}
		else
		{
			boolean canSelect = true;

			if ( !"CUSTOM".equals( module_code ) )
			{
				// Outside CUSTOM, only the "FREE" category or a registered module may be added;
				// removal above is not restricted.
				if ( !"FREE".equals( category_code ) && !MyRegUtil.getMyReg().isRegisteredByShareware( module_code ) )
				{
					canSelect = false;
					MyUtil.myToast( MyUtil.fordit(R.string.Unregistered) );
				}
			}

			// word lists and quizzes cannot be selected together
			if ( parentPanel.selectedCategoryV.size() > 0 )
			{
				String first_is_quiz = "N";
				MyVector tokV = MyUtil.myTokenize( (String)parentPanel.selectedCategoryV.get( 0 ), "\t", true );
				// If the first key yields fewer than four tokens, it is treated as a word list
				// ("N").
				if ( tokV.size() > 3 )
					first_is_quiz = (String)tokV.get( 3 );

				// When the first selected entry and this row differ in quiz flag, the row is not
				// added. The toast names the kind already selected: "Word list" if the first entry
				// is a quiz, "Quiz" otherwise.
				if ( MyUtil.stringToBoolean( first_is_quiz ) != MyUtil.stringToBoolean( is_quiz ) )
				{
					canSelect = false;
					if ( MyUtil.stringToBoolean( first_is_quiz ) )
						MyUtil.myToast( MyUtil.fordit(R.string.Word_list) );
					else
						MyUtil.myToast( MyUtil.fordit(R.string.Quiz) );
				}
			}

			if ( canSelect )
				parentPanel.selectedCategoryV.add( selectedID );
		}
		
		if ( parentPanel.selectedCategoryV.size() == 0 )
		{
	    	parentPanel.operation_selectMode( false );
		}
		
		colorizeBackground();
    }

	/**
	 * Picks the selected or normal background selector from whether selectedID is in the parent's
	 * set. It checks parentPanel and the set for null so it can run before myValueInit has set
	 * them.
	 */
	public void colorizeBackground()
	{
		if ( parentPanel != null && parentPanel.selectedCategoryV != null && parentPanel.selectedCategoryV.contains( selectedID ) )
		{
			categoryItemMain2Layout.setBackgroundResource( R.drawable.selector_category_item_selected_layout_background );
		}
		else
		{
			categoryItemMain2Layout.setBackgroundResource( R.drawable.selector_category_item_layout_background );
		}
	}
}
