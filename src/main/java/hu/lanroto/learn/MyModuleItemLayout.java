/*
 * Builds one tappable module card from the layout_module_item XML, showing a title, a subtitle, a
 * level icon, an image and an arc showing the share of the module's words that are learned. The
 * constructors inflate the card; a later myValueInit call fills the texts and images, stores the
 * module code and calls myInitCount, which sets the total word count and the arc percent. A tap on
 * the card or its inner click area runs doOnModuleClick, which resets two category scroll
 * positions and opens the panel chosen by the stored code.
 */
package hu.lanroto.learn;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.circleprogress.ArcProgress;
import hu.lanroto.circleprogress.Utils;
import hu.lanroto.db.MyWordLearningDbFile;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyUtil;

public class MyModuleItemLayout extends LinearLayout {

  /**
   * Root of the inflated layout_module_item tree; every other view field is looked up inside it,
   * so it must be loaded before any of them is used.
   */
  public LinearLayout moduleItemLayout;
  public LinearLayout moduleItemlevelLinearLayout;
  public ImageView imageImageView;
  public ImageView moduleItemLevelImageView;
  public TextView moduleItemTitleTextView;
  public TextView moduleItemSubtitleTextView;
  public ArcProgress moduleItemArcProgress;
  public LinearLayout percentLinearLayout;
  public TextView percentTextView;
  public LinearLayout moduleClickLinearLayout;
  /**
   * Module code stored by myValueInit and read on each tap; it stays null if myValueInit was never
   * called, and a tap then takes the category branch with null.
   */
  public String dbcode;

  public MyModuleItemLayout(Context context) {
    super(context);
    myLayoutInit();
  }

  public MyModuleItemLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    myLayoutInit();
  }

  public MyModuleItemLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    myLayoutInit();
  }

  public MyModuleItemLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    myLayoutInit();
  }

  /**
   * Called by every constructor, so all view fields are set before any myValueInit call can reach
   * them.
   */
  public void myLayoutInit() {
    moduleItemLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_module_item);
    imageImageView = moduleItemLayout.findViewById(R.id.imageImageView);
    moduleItemlevelLinearLayout = moduleItemLayout.findViewById(R.id.moduleItemlevelLinearLayout);
    moduleItemLevelImageView = moduleItemLayout.findViewById(R.id.moduleItemlevelImageView);
    moduleItemTitleTextView = moduleItemLayout.findViewById(R.id.moduleItemTitleTextView);
    moduleItemSubtitleTextView = moduleItemLayout.findViewById(R.id.moduleItemSubtitleTextView);
    moduleItemArcProgress = moduleItemLayout.findViewById(R.id.moduleItemArcProgress);
    percentLinearLayout = moduleItemLayout.findViewById(R.id.percentLinearLayout);
    percentTextView = moduleItemLayout.findViewById(R.id.percentTextView);
    // The inflated tree is added centered into this view and then gets rounded corners.
    SpecUtil.addSubviewInCenter(this, moduleItemLayout);
    SpecUtil.setViewRoundedCorner(moduleItemLayout);
    moduleClickLinearLayout = moduleItemLayout.findViewById(R.id.moduleClickLinearLayout);
    // The inner click area and the whole card each get a listener that runs the same
    // doOnModuleClick; a thrown error goes to MyUtil.msgError and is not passed on to the click
    // dispatch.
    moduleClickLinearLayout.setClickable(true);
    moduleClickLinearLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          doOnModuleClick();
        } catch (Throwable e) {
          MyUtil.msgError(e);
        }
      }
    });
    this.setClickable(true);
    this.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          doOnModuleClick();
        } catch (Throwable e) {
          MyUtil.msgError(e);
        }
      }
    });
  }

  /**
   * Both stored category scroll positions are set to 0 before the new panel opens, so it starts at
   * the top.
   */
  public void doOnModuleClick() throws Throwable {
    if (AppUIUtil.myCategorySubPanel != null) {
      AppUIUtil.myCategorySubPanel.lastCategoryScrollPosition = 0;
    }
    if (AppUIUtil.myModuleCategorySubPanel != null) {
      AppUIUtil.myModuleCategorySubPanel.lastCategoryScrollPosition = 0;
    }
    // "SEARCH" must match case exactly, while "SEARCHSHARED" matches in any case; every other
    // code, null included, opens the module category panel for that code.
    if ("SEARCH".equals(dbcode)) {
      AppUIUtil.openAndLoadSearchSubPanel();
    } else if ("SEARCHSHARED".equalsIgnoreCase(dbcode)) {
      AppUIUtil.openAndLoadSearchSharedSubPanel();
    } else {
      AppUIUtil.openAndLoadModuleCategorySubPanel(dbcode);
    }
  }

  /**
   * Sets the level image from the given drawable, then passes -1 for the color and both image
   * resources so the shared overload leaves this drawable and the layout's other defaults in
   * place.
   */
  public void myValueInit(String moduleCode, Drawable moduleLevelDrawable, String title, String subtitle) throws Throwable {
    moduleItemLevelImageView.setImageDrawable(moduleLevelDrawable);
    myValueInit(moduleCode, -1, -1, -1, title, subtitle);
  }

  /**
   * A value of -1 in any of the three int arguments means "keep what the layout already shows";
   * the texts are always set and the counts are always recomputed.
   */
  public void myValueInit(String dbcode, int backgroundColor, int itemImageResource, int module2ImageResource, String title, String subtitle) throws Throwable {
    this.dbcode = dbcode;
    if (backgroundColor != -1) {
      moduleItemlevelLinearLayout.setBackgroundColor(SpecUtil.getResourceColor(backgroundColor));
    }
    if (itemImageResource != -1) {
      moduleItemLevelImageView.setImageResource(itemImageResource);
    }
    if (module2ImageResource != -1) {
      imageImageView.setImageResource(module2ImageResource);
    }
    moduleItemTitleTextView.setText(title);
    moduleItemSubtitleTextView.setText(subtitle);
    myInitCount(dbcode);
  }

  public void myInitCount(String dbCode) throws Throwable {
    // "CUSTOM" counts its words from the system database; every other code uses the row count of
    // its loaded word database when there is one, and otherwise the default chosen below, which is
    // 0 for any unlisted code.
    boolean iscustom = "CUSTOM".equals(dbCode);
    int count = 0;
    // default word counts of the built-in modules, replaced by the real count when the database is loaded
    if ("A1".equals(dbCode)) {
      count = 1400;
      if (AppConstants.isDEHU_VERSION) {
        count = 700;
      }
    } else if ("A2".equals(dbCode)) {
      count = 1500;
      if (AppConstants.isDEHU_VERSION) {
        count = 1400;
      }
    } else if ("B1".equals(dbCode)) {
      count = 1800;
      if (AppConstants.isDEHU_VERSION) {
        count = 1700;
      }
    } else if ("B2".equals(dbCode)) {
      count = 1400;
      if (AppConstants.isDEHU_VERSION) {
        count = 1600;
      }
    } else if ("TOUR".equals(dbCode)) {
      count = 1100;
    } else if ("ECON".equals(dbCode)) {
      count = 1400;
    }
    if (iscustom) {
      count = AppUtil.getSysDataDb().getLearnWordCount("CUSTOM", null, null);
    } else {
      MyWordLearningDbFile wordLearningDbFile = MyDbUtil.getWordDb(dbCode);
      if (wordLearningDbFile != null) {
        count = wordLearningDbFile.englishWordDS.getRowCount();
      }
    }
    // Known or checked words for this code; the percent is that value over the total, e.g. 350 of
    // 1400 gives 350 / 1400 * 100 = 25.
    int value = AppUtil.getSysDataDb().getLearnKnownOrCheckedWordCount(dbCode, null, null);
    float percentFloat = 0f;
    // With no known words, or a total of 0, the percent stays 0, so a division by zero never
    // happens.
    if (value != 0) {
      if (count != 0) {
        percentFloat = (float) value / count * 100f;
      }
      // 100 is shown only when the known count equals the total exactly; a float result of 100
      // with differing counts is lowered to 99.
      if (percentFloat == 100) {
        if (count != value) {
          percentFloat = 99f;
        }
      }
    }
    // The arc's maximum is 100, so the percent above maps straight onto it; text size and stroke
    // width are converted from dp to pixels.
    moduleItemArcProgress.setMax(100);
    moduleItemArcProgress.setProgress(percentFloat);
    moduleItemArcProgress.setTextSize(Utils.dp2px(getResources(), 21f));
    moduleItemArcProgress.setStrokeWidth(Utils.dp2px(getResources(), 10f));
    moduleItemArcProgress.setSuffixTextPadding(-5f);
    moduleItemArcProgress.setFinishedStrokeColor(SpecUtil.getResourceColor(R.color.MyGreen5));
    moduleItemArcProgress.setUnfinishedStrokeColor(SpecUtil.getResourceColor(R.color.MyWhite2));
    moduleItemArcProgress.setTextColor(SpecUtil.getResourceColor(R.color.MyGreen4));
    moduleItemArcProgress.setSubTextColor(SpecUtil.getResourceColor(R.color.MyGray3));
    // The label shows the total word count, not the known count, followed by the translated
    // word-unit string.
    String subtitle = count + " " + MyUtil.fordit(R.string._word_s_);
    percentTextView.setText(subtitle);
  }

}
