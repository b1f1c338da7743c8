/*
 * Builds the modules home screen as a panel on the app's panel stack: a fixed button bar, an
 * optional learning-time chart and a list of module cards. loadModuleSubPanel opens the word
 * databases if none are loaded, inflates layout_module and wires the buttons, then adds cards in a
 * fixed order: the extra modules gathered by extraModules from the word databases and from
 * registered records, then A1, A2, B1 and B2, and, in the ENHU build, ECON and TOUR. extraModules
 * also adds a download site for an extra module when none is known for its code. refreshSubPanel
 * reruns the whole load, and changeOrientation switches the layout between its portrait and
 * landscape arrangement.
 */
package hu.lanroto.learn;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import hu.lanroto.MyAppMainPanel;
import hu.lanroto.R;
import hu.lanroto.db.MyWordLearningDbFile;
import hu.lanroto.download.MyDownloadSite;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.reg.MyRegRecord;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.stat.MyStatisticsCharts;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Iterator;
import java.util.Map;

public class MyModuleSubPanel extends LinearLayout implements MyStackSubPanelInterface {

  /**
   * The stack that holds this panel; it is asked whether this panel is the topmost one and whether
   * a refresh is pending.
   */
  private MyStackMainPanel myStackMainPanel;

  /**
   * Column that receives every module card and the chart through addModuleItem; it is only set
   * once loadModuleSubPanel has run.
   */
  private LinearLayout moduleItemLinearLayout;

  /**
   * Rebuilt on each load as the translated "Modules" string, " - " and the program name, and
   * returned as this panel's stack title.
   */
  public String curTitle = "";
  /**
   * Set to true from outside to force a reload on the next checkRefreshSubPanel; refreshSubPanel
   * sets it back to false.
   */
  public boolean mustRefreshSubPanel = false;


  public MyModuleSubPanel(AppCompatActivity activity, MyStackMainPanel myStackMainPanel) {
    super(activity);
    this.myStackMainPanel = myStackMainPanel;
  }


  /**
   * The order of steps matters: the language is set before any text is read, the databases are
   * opened before the cards ask for word counts, and the content is attached before
   * changeOrientation looks up views by id.
   */
  public void loadModuleSubPanel() throws Throwable {
    MyLanguageUtil.setResourceLanguage(MyLanguageUtil.getCurLanguageCode());
    curTitle = MyUtil.fordit(R.string.Modules);
    curTitle += " - " + AppUtil.getProgramNameStr();
    // The action bar and the screen flag are only changed when this panel is on top of the stack,
    // so a load while it is hidden does not overwrite another panel's bar.
    if (myStackMainPanel.isLastStackSubPanel(this)) {
      AppUIUtil.myAppMainPanel.setActionBarTitle(curTitle);
      SpecUtil.clearFlagKeepScreenOn();
    }
    // The databases are opened only when the word database list is null or empty, so a reload
    // keeps the ones already open.
    if ((MyDbUtil.getInstance().wlV == null) || (MyDbUtil.getInstance().wlV.size() == 0)) {
      MyDbUtil.openDatabases();
    }
    // A failure here is reported but does not stop the panel from loading.
    try {
      AppUtil.decreaseRegDays();
    } catch (Throwable e) {
      MyUtil.msgError(e);
    }

    LinearLayout mainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_module);

    moduleItemLinearLayout = mainLayout.findViewById(R.id.moduleItemLinearLayout);

    LinearLayout homeModuleLinearLayout = mainLayout.findViewById(R.id.homeModuleLinearLayout);
    homeModuleLinearLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
      }
    });
    ImageView homeModuleImageView = mainLayout.findViewById(R.id.homeModuleImageView);
    // The home button's icon and label are tinted with the same blue, marking it as the current
    // screen.
    homeModuleImageView.setImageDrawable(SpecUtil.getColorizedDrawable(homeModuleImageView.getDrawable(), SpecUtil.getResourceColor(R.color.MyBlue2)));
    TextView homeModuleTextView = mainLayout.findViewById(R.id.homeModuleTextView);
    homeModuleTextView.setTextColor(SpecUtil.getResourceColor(R.color.MyBlue2));

    LinearLayout ownModuleLinearLayout = mainLayout.findViewById(R.id.ownModuleLinearLayout);
    ownModuleLinearLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          AppUIUtil.openAndLoadCategorySubPanel();
        } catch (Throwable e) {
          MyUtil.msgError(e);
        }
      }
    });

    LinearLayout downloadModuleLinearLayout = mainLayout.findViewById(R.id.downloadModuleLinearLayout);
    downloadModuleLinearLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          AppUIUtil.openAndLoadSearchSharedSubPanel();
        } catch (Throwable e) {
          MyUtil.msgError(e);
        }
      }
    });

    LinearLayout gameModuleLinearLayout = mainLayout.findViewById(R.id.gameModuleLinearLayout);
    gameModuleLinearLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          AppUIUtil.openAndLoadGameStudentSubPanel();
        } catch (Throwable e) {
          MyUtil.msgError(e);
        }
      }
    });


    // The chart is added only when at least 6 learning statistic records exist; any error while
    // building it is reported and the module cards still load.
    try {
      int count = AppUtil.getSysDataDb().getLearnStatCount(null, null);
      if (count >= 6) {
        LinearLayout statLayout = MyStatisticsCharts.getLineChartLayout("TIME", "", "", true, 7);
        addModuleItem(statLayout, 10, 0);
      }
    } catch (Throwable e) {
      MyUtil.msgError(e);
    }

    // Three parallel vectors filled by extraModules: index i of each holds the code, title and
    // description of the same module.
    MyVector vectorCode = new MyVector();
    MyVector vectorTitle = new MyVector();
    MyVector vectorMsg = new MyVector();
    extraModules(vectorCode, vectorTitle, vectorMsg);
    for (int i = 0; i < vectorCode.size(); i++) {
      String moduleCode = (String) vectorCode.get(i);
      String moduleTitle = (String) vectorTitle.get(i);
      String moduleMsg = (String) vectorMsg.get(i);
      // The card uses the module's own image stored in its database when it can be read and
      // decoded; any failure leaves drawable null, and the card then uses the blue custom-module
      // color and icons.
      BitmapDrawable drawable = null;
      MyWordLearningDbFile wordLearningDbFile = MyDbUtil.getWordDb(moduleCode);
      if (wordLearningDbFile != null) {
        try {
          byte[] byteArray = (byte[]) wordLearningDbFile.itemDS.getProperty("MODULE_IMAGE");
          drawable = SpecUtil.convertByteArrayToImage(byteArray);
        } catch (Throwable e) {
          // no usable module image, the default one is shown
          drawable = null;
        }
      }
      MyModuleItemLayout itemLayout = new MyModuleItemLayout(getContext());
      if (drawable != null) {
        itemLayout.myValueInit(moduleCode, drawable, moduleTitle, moduleMsg);
      } else {
        itemLayout.myValueInit(moduleCode, R.color.MyBlue4, R.drawable.icon_module_custom, R.drawable.module_custom, moduleTitle, moduleMsg);
      }
      addModuleItem(itemLayout, 10, 0);
    }

    // The built-in cards always follow the extra modules, so extra modules appear at the top of
    // the list.
    MyModuleItemLayout itemA1Layout = new MyModuleItemLayout(getContext());
    itemA1Layout.myValueInit("A1", R.color.MyGreen4, R.drawable.icon_module_a1, R.drawable.module_a1, MyUtil.fordit(R.string.A1_starter_level), MyUtil.fordit(R.string.For_restarters__children_too));
    addModuleItem(itemA1Layout, 10, 0);

    MyModuleItemLayout itemA2Layout = new MyModuleItemLayout(getContext());
    itemA2Layout.myValueInit("A2", R.color.MyBrown4, R.drawable.icon_module_a2, R.drawable.module_a2, MyUtil.fordit(R.string.A2_elementary_level), MyUtil.fordit(R.string.Foundation_after_starter_level));
    addModuleItem(itemA2Layout, 10, 0);

    MyModuleItemLayout itemB1Layout = new MyModuleItemLayout(getContext());
    // The first build flag that is set picks the B1 subtitle; if none of the four listed flags is
    // set, the enhu string is used. The B2 choice below follows the same order.
    String extraB1;
    if (AppConstants.isENRU_VERSION) {
      extraB1 = MyUtil.fordit(R.string.For_B1_level_English_language_exam_enru);
    } else if (AppConstants.isENDE_VERSION) {
      extraB1 = MyUtil.fordit(R.string.For_B1_level_English_language_exam_ende);
    } else if (AppConstants.isENSK_VERSION) {
      extraB1 = MyUtil.fordit(R.string.For_B1_level_English_language_exam_ensk);
    } else if (AppConstants.isDEHU_VERSION) {
      extraB1 = MyUtil.fordit(R.string.For_B1_level_English_language_exam_dehu);
    } else {
      extraB1 = MyUtil.fordit(R.string.For_B1_level_English_language_exam_enhu);
    }
    itemB1Layout.myValueInit("B1", R.color.MyOrange4, R.drawable.icon_module_b1, R.drawable.module_b1, MyUtil.fordit(R.string.B1_secondary_level), extraB1);
    addModuleItem(itemB1Layout, 10, 0);

    MyModuleItemLayout itemB2Layout = new MyModuleItemLayout(getContext());
    String extraB2;
    if (AppConstants.isENRU_VERSION) {
      extraB2 = MyUtil.fordit(R.string.For_B2_level_English_language_exam_enru);
    } else if (AppConstants.isENDE_VERSION) {
      extraB2 = MyUtil.fordit(R.string.For_B2_level_English_language_exam_ende);
    } else if (AppConstants.isENSK_VERSION) {
      extraB2 = MyUtil.fordit(R.string.For_B2_level_English_language_exam_ensk);
    } else if (AppConstants.isDEHU_VERSION) {
      extraB2 = MyUtil.fordit(R.string.For_B2_level_English_language_exam_dehu);
    } else {
      extraB2 = MyUtil.fordit(R.string.For_B2_level_English_language_exam_enhu);
    }
    itemB2Layout.myValueInit("B2", R.color.MyRed4, R.drawable.icon_module_b2, R.drawable.module_b2, MyUtil.fordit(R.string.B2_secondary_level), extraB2);
    // B2 also gets a 10 dp bottom margin, as the last card added outside the ENHU build.
    addModuleItem(itemB2Layout, 10, 10);


    // The ECON and TOUR cards exist only in the ENHU build, and their title and subtitle are fixed
    // texts rather than translated resources.
    if (AppConstants.isENHU_VERSION()) {
      // gazdasagi szakszavak
      MyModuleItemLayout itemEcon = new MyModuleItemLayout(getContext());
      itemEcon.myValueInit("ECON", R.color.MyCyan4, R.drawable.icon_module_econ, R.drawable.module_econ, "Gazdasági", "Gazdasági, kereskedelmi, marketing szakszavak");
      addModuleItem(itemEcon, 10, 0);
      // turisztikai szakszavak
      MyModuleItemLayout itemTour = new MyModuleItemLayout(getContext());
      itemTour.myValueInit("TOUR", R.color.MyPurple4, R.drawable.icon_module_tour, R.drawable.module_tour, "Turisztikai", "Turisztikai, vendéglátói, idegenforgalmi szakszavak");
      addModuleItem(itemTour, 10, 0);
    }

    // Must precede changeOrientation, which finds the layout's views by id from this panel and
    // would get null before the content is attached.
    SpecUtil.addSubviewInCenter(this, mainLayout);

    changeOrientation(SpecUtil.isPortraitScreenOrientation());
  }


  @Override
  public void operation_PREVIOUS() throws Throwable {

  }

  @Override
  public void operation_NEXT() throws Throwable {

  }

  @Override
  public String getStackSubPanelTitle() throws Throwable {
    return curTitle;
  }

  @Override
  public LinearLayout getStackSubPanelContentLayout() throws Throwable {
    return this;
  }

  /**
   * Does nothing unless this panel is on top of the stack; otherwise it sets the title and menu
   * icon and shows the search menu with its translated title.
   */
  @Override
  public void fillStackSubPanelTitleLayout() throws Throwable {
    if (!myStackMainPanel.isLastStackSubPanel(this)) {
      return;
    }
    AppUIUtil.myAppMainPanel.setActionBarTitle(curTitle);
    AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_actionbar_menu);

    MyAppMainPanel.searchMenu.setVisible(true);
    MyAppMainPanel.searchMenu.setTitle(MyUtil.fordit(R.string.Search_in_dictionaries));

    // The read menu is shown only on API level 21 (Lollipop) or higher.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      MyAppMainPanel.readMenu.setVisible(true);
    } else {
      MyAppMainPanel.readMenu.setVisible(false);
    }

    MyAppMainPanel.specMenu.setVisible(false);
    MyAppMainPanel.downloadMenu.setVisible(false);
    MyAppMainPanel.otherMenu.setVisible(false);

    SpecUtil.setActionBarColorResource();
    SpecUtil.showActionBar();
  }

  /**
   * This panel never blocks closing.
   */
  @Override
  public boolean canCloseSubPanel() throws Throwable {
    return true;
  }

  @Override
  public void closeSubPanel() throws Throwable {

  }

  @Override
  public void deactivateSubPanel() throws Throwable {

  }

  @Override
  public void activateSubPanel() throws Throwable {

  }

  @Override
  public boolean handleKeyUp(int keyCode) throws Throwable {
    return false;
  }

  @Override
  public boolean handleKeyDown(int keyCode) throws Throwable {
    return false;
  }

  @Override
  public void changeNightMode() throws Throwable {

  }

  @Override
  public MyStackMainPanel getStackMainPanel() {
    return myStackMainPanel;
  }

  /**
   * Reloads when either the whole stack or this panel has been marked as needing a refresh.
   */
  @Override
  public void checkRefreshSubPanel() throws Throwable {
    if (myStackMainPanel.mustRefresh || mustRefreshSubPanel) {
      refreshSubPanel();
    }
  }

  /**
   * A refresh rebuilds the panel through the full load, including the database check and the card
   * list, and then clears this panel's own flag.
   */
  @Override
  public void refreshSubPanel() throws Throwable {
    loadModuleSubPanel();
    mustRefreshSubPanel = false;
  }

  @Override
  public MyPlayMp3 getPlayMp3() throws Throwable {
    return null;
  }

  /**
   * In portrait the module area stacks vertically and the button bar lies in a full-width row; in
   * landscape the two are swapped and the bar becomes a full-height column, with the five spacers
   * turned to match.
   */
  @Override
  public void changeOrientation(boolean isPortraitScreenOrientation) throws Throwable {
    // The card column width is reset on every call, not only when the orientation changes.
    SpecUtil.setLayoutWidth(moduleItemLinearLayout, SpecUtil.getModuleLayoutWidth());
    LinearLayout moduleLinearLayout = findViewById(R.id.moduleLinearLayout);
    LinearLayout moduleButtonLinearLayout = findViewById(R.id.moduleButtonLinearLayout);
    Space module1Space = findViewById(R.id.module1Space);
    Space module2Space = findViewById(R.id.module2Space);
    Space module3Space = findViewById(R.id.module3Space);
    Space module4Space = findViewById(R.id.module4Space);
    Space module5Space = findViewById(R.id.module5Space);
    if (isPortraitScreenOrientation) {
      moduleLinearLayout.setOrientation(VERTICAL);
      moduleButtonLinearLayout.setOrientation(HORIZONTAL);
      SpecUtil.setLayoutWidthHeight(moduleButtonLinearLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      SpecUtil.setLayoutWidthHeight(module1Space, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      SpecUtil.setLayoutWidthHeight(module2Space, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      SpecUtil.setLayoutWidthHeight(module3Space, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      SpecUtil.setLayoutWidthHeight(module4Space, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      SpecUtil.setLayoutWidthHeight(module5Space, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    } else {
      moduleLinearLayout.setOrientation(HORIZONTAL);
      moduleButtonLinearLayout.setOrientation(VERTICAL);
      SpecUtil.setLayoutWidthHeight(moduleButtonLinearLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
      SpecUtil.setLayoutWidthHeight(module1Space, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
      SpecUtil.setLayoutWidthHeight(module2Space, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
      SpecUtil.setLayoutWidthHeight(module3Space, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
      SpecUtil.setLayoutWidthHeight(module4Space, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
      SpecUtil.setLayoutWidthHeight(module5Space, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }
  }

  /**
   * Appends each extra module once, using the database entries first and then the registered
   * records; a code already in extraCodeVector is skipped, so a code found in both places keeps
   * its database title and description.
   */
  public void extraModules(MyVector extraCodeVector, MyVector extraTitleVector, MyVector extraMsgVector) throws Throwable {
    for (int i = 0; i < MyDbUtil.getInstance().wlV.size(); i++) {
      MyWordLearningDbFile wordLearningDbFile = MyDbUtil.getInstance().wlV.get(i);
      String moduleCode = wordLearningDbFile.getModuleCode();
      // Built-in codes, empty codes and repeats are skipped, and so is any module without a
      // module_start_url property.
      if (MyDbUtil.isA1A2B1B2TOURECON(moduleCode)) {
        continue;
      }
      if (MyUtil.isEmpty(moduleCode)) {
        continue;
      }
      if (extraCodeVector.contains(moduleCode)) {
        continue;
      }

      String moduleStartUrl = (String) wordLearningDbFile.itemDS.getProperty("module_start_url");
      if (MyUtil.isEmpty(moduleStartUrl)) {
        continue;
      }

      // A download site is created only when none exists for this code and the system database
      // holds no download id for it (-1); it is built from the code and start URL with -1 for both
      // numeric arguments.
      if (MyDownloadSite.getDownloadSiteForModuleCode(moduleCode) == null) {
        if (AppUtil.getSysDataDb().getDownloadId(moduleCode) == -1) {
          MyDownloadSite ds = new MyDownloadSite(-1, -1, moduleCode, moduleStartUrl, "");
          MyDownloadSite.siteV.add(ds);
        }
      }

      // All three vectors grow together at this point, which keeps their indexes aligned.
      extraCodeVector.add(moduleCode);
      extraTitleVector.add(wordLearningDbFile.getModuleName());
      extraMsgVector.add(wordLearningDbFile.itemDS.getProperty("module_description", ""));
    }

    // Second source: each registration record that is registered and has a non-empty string1Str is
    // parsed into a map holding the module's code, start URL, title and description.
    Iterator myIter = MyRegUtil.getMyReg().recordHashMap.entrySet().iterator();
    while (myIter.hasNext()) {
      Map.Entry pair = (Map.Entry) myIter.next();
      MyRegRecord myRegRecord = (MyRegRecord) pair.getValue();
      if (MyRegUtil.getMyReg().isRegistered(myRegRecord)) {
        if (!MyUtil.isEmpty(myRegRecord.string1Str)) {
          MyHashMap subMyHashMap = myRegRecord.getParsedString1();
          String moduleCode = (String) subMyHashMap.get("module_code");
          if (MyUtil.isEmpty(moduleCode)) {
            continue;
          }
          if (extraCodeVector.contains(moduleCode)) {
            continue;
          }

          // Same download-site rule as for the databases, but the start URL comes from the parsed
          // record and is not checked for emptiness.
          if (MyDownloadSite.getDownloadSiteForModuleCode(moduleCode) == null) {
            if (AppUtil.getSysDataDb().getDownloadId(moduleCode) == -1) {
              String moduleStartUrl = (String) subMyHashMap.get("module_start_url");
              MyDownloadSite ds = new MyDownloadSite(-1, -1, moduleCode, moduleStartUrl, "");
              MyDownloadSite.siteV.add(ds);
            }
          }

          extraCodeVector.add(moduleCode);
          extraTitleVector.add(subMyHashMap.get("module_title"));
          extraMsgVector.add(subMyHashMap.get("module_description"));
        }
      }
    }
  }

  /**
   * Each child fills the column's width with 10 dp left and right margins; top and bottom margins
   * come from the caller in dp and are converted to pixels.
   */
  public void addModuleItem(LinearLayout moduleLayout, int topMarginDp, int bottomMarginDp) {
    LinearLayout.LayoutParams layoutParams;
    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.bottomMargin = SpecUtil.dpToPx(bottomMarginDp);
    layoutParams.leftMargin = SpecUtil.dpToPx(10f);
    layoutParams.rightMargin = SpecUtil.dpToPx(10f);
    layoutParams.topMargin = SpecUtil.dpToPx(topMarginDp);
    // Weight 1 on every child shares any extra space in the column between all the items.
    layoutParams.weight = 1;
    moduleItemLinearLayout.addView(moduleLayout, layoutParams);
  }


}
