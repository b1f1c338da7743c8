/*
 * Holds the settings of one learning mode and keeps them in the system data store, under keys of
 * the form mode_NAME such as LEARN_REPEATENWORDCOUNT. getDefault works out a built-in default for
 * each key from the current learnMode, the module code and the screen.
 * fillParametersFromSavedParameters loads every field from the store, using those defaults as
 * fallback, and saveParameters writes the fields back but drops any value equal to its default.
 * Because getDefault matches keys against the learnMode field, that field must hold the right mode
 * before defaults are asked for. makePlayItemWordCodeV uses the loaded cap and order settings to
 * thin a word data store and return its word codes in play order, and the language codes are
 * resolved lazily from the first selected category and then cached.
 */
package hu.lanroto.learn;

import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Date;
import java.util.Random;

//____________________________________________________________________________________________
public class MyLearnProperties {

   public static final String  CUSTOM                           = "CUSTOM";
   /**
    * Selected module, category and subcategory set. The first* helpers delegate to it, and the
    * language lookups and the one-argument getDefault take their module and category codes from
    * its first entry.
    */
   public MyModuleCategorySubCategory   moduleCategorySubCategory     = new MyModuleCategorySubCategory();

   /**
    * Cached language codes filled lazily by getLangEn and getLangHu; an empty or null value means
    * not yet resolved.
    */
   public String               langEn;
   public String               langHu;

   public Date                 startTime;

   /**
    * Current mode code. It picks the branch of getDefault that applies and is the prefix of every
    * stored key, so changing it switches to a different set of saved settings.
    */
   public String               learnMode                        = "LEARN";
   /**
    * Starting values only; fillParametersFromSavedParameters overwrites these flags with stored
    * values or per-mode defaults.
    */
   public boolean              enhuWordMode                     = true;
   public boolean              enhuExampleMode                  = true;
   public boolean              isExampleCheck                   = false;

   public boolean              displayUnknown                   = true;
   public boolean              displayKnown                     = false;
   public boolean              displayChecked                   = true;
   public boolean              displayUnchecked                 = true;
   public boolean              displayCheckedExample            = true;
   public boolean              displayUncheckedExample          = true;
   /**
    * Cap on the number of words in a play list. Zero or less means no cap in
    * makePlayItemWordCodeV, and it is forced to 0 on load when displayKnown is set.
    */
   public int                  displayUnknownCount              = 0;
   public String               orderType                        = "";    // "", ABC, RANDOM, TIME
   public boolean              withRepeat5                      = true;  // kérdezz vissza 5x!
   public boolean              withGame5                        = true;
   public boolean              hideEnText                       = false;
   public boolean              hideHuText                       = false;

   /**
    * Repetition counts per language and item kind. They are replaced on load, for example by the
    * defaults 3, 3, 7 and 1 for LEARNEXAMPLE.
    */
   public int                  repeatEnWordCount                = 2;
   public int                  repeatHuWordCount                = 2;
   public int                  repeatEnExampleCount             = 2;
   public int                  repeatHuExampleCount             = 2;

   public boolean              withEnWordInHu                   = false;
   public boolean              withStepToNextWord               = true;
   /**
    * Size codes kept as strings; getDefault produces S, M or L for them, depending on screen size,
    * orientation and mode.
    */
   public String               imageSize                        = "0";
   public String               textSize                         = "S";
   public int                  repeatMinutes                    = 0;     // perc

   //------------------------------------------------------------------------------------------------
   public int                  waitBeforeWordRepeats            = -1;
   /**
    * These timing settings start at -1 and get real values only from the fill method, where the
    * defaults range from 1000 to 5000 depending on mode.
    */
   public int                  firstWaitBetweenEnHuWords        = -1;
   public int                  waitBetweenEnHuWords             = -1;
   public int                  waitBeforeExampleRepeats         = -1;
   public int                  firstWaitBetweenEnHuExamples     = -1;
   public int                  waitBetweenEnHuExamples          = -1;

   public boolean isQuizGame = false;
   public boolean isQuizGameAgainstComputerOpponents = false;
   public boolean isQuizGamePractice = false;

   //------------------------------------------------------------------------------------------------

   public String firstModuleCode()
   {
      return moduleCategorySubCategory.firstModuleCode();
   }

   public String firstCategoryCode()
   {
      return moduleCategorySubCategory.firstCategoryCode();
   }

   public String firstCategoryName()
   {
      return moduleCategorySubCategory.firstCategoryName();
   }

   public String firstSubCategoryCode()
   {
      return moduleCategorySubCategory.firstSubCategoryCode();
   }

   public boolean isLearn()
   {
      // LEARNCAR is offered by getLearnModeV, but isLearn, isCheck and isGame all return false for
      // it.
      return "LEARN".equals(learnMode) || "LEARNQUICK".equals(learnMode) || "LEARNEXAMPLE".equals(learnMode);
   }

   public boolean isCheck()
   {
      // These are the same three modes that most branches of getDefault treat as check modes.
      return "CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode);
   }

   public boolean isGame()
   {
      // Both recognizer modes count as games here, and they also get their own defaults in several
      // getDefault branches.
      return "LEARNPAIR".equals(learnMode) ||
             "LEARNCHOOSE".equals(learnMode) ||
             "LEARNWRITE".equals(learnMode) ||
             "LEARNTELL".equals(learnMode) ||
             "LEARNRECOGNIZER_WORD".equals(learnMode) ||
             "LEARNRECOGNIZER_EXAMPLE".equals(learnMode) ;
   }

   //------------------------------------------------------------------------------------------------
   public static MyVector getLearnModeV()
   {
      // Entries are added in the order they are returned. The two example-based modes are left out
      // when AppConstants.isWORDZIEGO is set, so the vector has 11 entries then and 13 otherwise.
      MyVector v = new MyVector();
      v.add("CHECK");
      v.add("CHECKWRITE");
      v.add("CHECKEXAMPLE");
      v.add("LEARN");
      v.add("LEARNQUICK");
      if( ! AppConstants.isWORDZIEGO)
      {
         v.add("LEARNEXAMPLE");
      }
      v.add("LEARNCAR");
      v.add("LEARNWRITE");
      v.add("LEARNCHOOSE");
      v.add("LEARNPAIR");
      v.add("LEARNTELL");
      v.add("LEARNRECOGNIZER_WORD");
      if( ! AppConstants.isWORDZIEGO) {
         v.add("LEARNRECOGNIZER_EXAMPLE");
      }
      return v;
   }

   //------------------------------------------------------------------------------------------------
   public String getDefault(String key)
   {
      // Uses the first selected module, so module-dependent defaults such as ENHUEXAMPLEMODE
      // follow the current selection. setPropertyValue relies on this overload.
      return getDefault(key, firstModuleCode());
   }

   //------------------------------------------------------------------------------------------------
   public String getDefault(String key, String moduleCode)
   {
      // Each key is matched against the current learnMode prefix. Asking for another mode's key,
      // such as CHECK_ENHUMODE while learnMode is LEARN, falls to the final else and yields an
      // empty string. Booleans come back as YES or NO and numbers as decimal strings, the same
      // forms saveParameters writes.
      if(key.equals(learnMode + "_" + "ENHUMODE"))
      {
         if("CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode))
         {
            return "NO";
         }
         else
         {  return "YES";  }
      }
      else
      if(key.equals(learnMode + "_" + "ISEXAMPLECHECK"))
      {
         if("CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode))
         {      return "YES";   }
         else
         {      return "NO";   }
      }
      else
      if(key.equals(learnMode + "_" + "ENHUEXAMPLEMODE"))
      {
         if("CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode))
         {
            // In check modes the example-direction default depends on the module: A1 and A2 get
            // YES, and any other module code, null included, gets NO.
            if("A1".equals(moduleCode) || "A2".equals(moduleCode))
            {  return "YES";  }

            return "NO";
         }
         else
         {  return "YES";  }
      }
      else
      if(key.equals(learnMode + "_" + "REPEATENWORDCOUNT"))
      {
         // For example, CHECK yields 1, CHECKEXAMPLE 0 and LEARNEXAMPLE 3, while LEARN and any
         // unlisted mode reach the final else and get 2.
         if("CHECK".equals(learnMode))
         {      return "1";   }
         else if("CHECKEXAMPLE".equals(learnMode))
         {      return "0";   }
         else if("LEARNQUICK".equals(learnMode))
         {      return "1";   }
         else if("LEARNCAR".equals(learnMode))
         {      return "2";   }
         else if("LEARNEXAMPLE".equals(learnMode))
         {      return "3";   }
         else if("LEARNWRITE".equals(learnMode))
         {      return "2";   }
         else if("CHECKWRITE".equals(learnMode))
         {      return "0";   }
         else if("LEARNCHOOSE".equals(learnMode))
         {      return "2";   }
         else if("LEARNPAIR".equals(learnMode) || "LEARNTELL".equals(learnMode) || "LEARNRECOGNIZER_WORD".equals(learnMode))
         {      return "1";   }
         else if("LEARNRECOGNIZER_EXAMPLE".equals(learnMode))
         {      return "0";   }
         else
         {      return "2";   }
      }
      else
      if(key.equals(learnMode + "_" + "REPEATHUWORDCOUNT"))
      {
         // Differs from the English word count in two places: CHECKWRITE gets 2 instead of 0, and
         // LEARNRECOGNIZER_WORD gets 0 instead of 1.
         if("CHECK".equals(learnMode))
         {      return "1";   }
         else if("CHECKEXAMPLE".equals(learnMode))
         {      return "0";   }
         else if("LEARNQUICK".equals(learnMode))
         {      return "1";   }
         else if("LEARNCAR".equals(learnMode))
         {      return "2";   }
         else if("LEARNEXAMPLE".equals(learnMode))
         {      return "3";   }
         else if("LEARNWRITE".equals(learnMode))
         {      return "2";   }
         else if("CHECKWRITE".equals(learnMode))
         {      return "2";   }
         else if("LEARNCHOOSE".equals(learnMode))
         {      return "2";   }
         else if("LEARNPAIR".equals(learnMode) || "LEARNTELL".equals(learnMode))
         {      return "1";   }
         else if("LEARNRECOGNIZER_WORD".equals(learnMode) || "LEARNRECOGNIZER_EXAMPLE".equals(learnMode))
         {      return "0";   }
         else
         {      return "2";   }
      }
      else
      if(key.equals(learnMode + "_" + "REPEATENEXAMPLECOUNT"))
      {
         // English example counts are highest for LEARNEXAMPLE (7) and LEARNCAR (3). The pair,
         // tell and word-recognizer modes get 0.
         if("CHECK".equals(learnMode))
         {      return "1";   }
         else if("CHECKEXAMPLE".equals(learnMode))
         {      return "1";   }
         else if("LEARNQUICK".equals(learnMode))
         {      return "1";   }
         else if("LEARNCAR".equals(learnMode))
         {      return "3";   }
         else if("LEARNEXAMPLE".equals(learnMode))
         {      return "7";   }
         else if("LEARNWRITE".equals(learnMode))
         {      return "1";   }
         else if("CHECKWRITE".equals(learnMode))
         {      return "1";   }
         else if("LEARNCHOOSE".equals(learnMode))
         {      return "1";   }
         else if("LEARNPAIR".equals(learnMode) || "LEARNTELL".equals(learnMode) || "LEARNRECOGNIZER_WORD".equals(learnMode))
         {      return "0";   }
         else if("LEARNRECOGNIZER_EXAMPLE".equals(learnMode))
         {      return "1";   }
         else
         {      return "2";   }
      }
      else
      if(key.equals(learnMode + "_" + "REPEATHUEXAMPLECOUNT"))
      {
         // The eight modes in the first test get 1 and the four in the second get 0, so only LEARN
         // or an unlisted mode reaches 2.
         if("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode) || "LEARNQUICK".equals(learnMode) || "LEARNCAR".equals(learnMode) ||
            "LEARNEXAMPLE".equals(learnMode) || "LEARNWRITE".equals(learnMode) || "CHECKWRITE".equals(learnMode) || "LEARNCHOOSE".equals(learnMode))
         {      return "1";   }
         else if("LEARNPAIR".equals(learnMode) || "LEARNTELL".equals(learnMode) || "LEARNRECOGNIZER_WORD".equals(learnMode) || "LEARNRECOGNIZER_EXAMPLE".equals(learnMode))
         {      return "0";   }
         else
         {      return "2";   }
      }
      else
      if(key.equals(learnMode + "_" + "WITHENWORDINHU"))
      {
         return "NO";
      }
      else
      if(key.equals(learnMode + "_" + "REPEATMINUTES"))
      {
         return "0";
      }
      else
      if(key.equals(learnMode + "_" + "WITHSTEPTONEXTWORD"))
      {
         // Every branch returns YES, so the default is YES for all modes.
         if("CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode))
         {      return "YES";   }
         else  if("CHECKEXAMPLE".equals(learnMode))
         {      return "YES";   }
         else
         {      return "YES";   }
      }
      else
      if(key.equals(learnMode + "_" + "IMAGESIZE"))
      {
         // Landscape screens keep M. In portrait, a screen of at least 10 inches gets L and
         // anything smaller gets M. LEARNCHOOSE and LEARNCAR then override the screen result with
         // M and L.
         String res = "M";

         if(SpecUtil.isPortraitScreenOrientation())
         {
               res = (SpecUtil.isMin10Inch())? "L" : (SpecUtil.isMin7Inch())? "M" : "M";
         }

         if("LEARNCHOOSE".equals(learnMode))
         {      return "M";   }
         if("LEARNCAR".equals(learnMode))
         {      return "L";   }

         return res;
      }
      else
      if(key.equals(learnMode + "_" + "TEXTSIZE"))
      {
         // Text size follows screen size whatever the orientation, e.g. a 7-inch screen gets M and
         // a smaller one S; LEARNCAR always gets L.
         String res = (SpecUtil.isMin10Inch())? "L" : (SpecUtil.isMin7Inch())? "M" : "S";

         if("LEARNCAR".equals(learnMode))
         {      return "L";   }

         return res;
      }
      else
      if(key.equals(learnMode + "_" + "DISPLAYUNKNOWN"))
      {
         // Unknown words are hidden by default only in CHECK and CHECKWRITE.
         if("CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode))
         {      return "NO";   }
         else
         {      return "YES";   }
      }
      else
      if(key.equals(learnMode + "_" + "DISPLAYKNOWN"))
      {
         // When this loads as YES, the fill method zeroes displayUnknownCount, which removes the
         // word cap for these modes.
         if("CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode) || "LEARNRECOGNIZER_WORD".equals(learnMode) || "LEARNRECOGNIZER_EXAMPLE".equals(learnMode))
         {      return "YES";   }
         else
         {      return "NO";   }
      }
      else
      if(key.equals(learnMode + "_" + "DISPLAYCHECKED"))
      {
         // Checked words are shown by default in CHECKEXAMPLE, CHECKWRITE and the two recognizer
         // modes.
         if("CHECKEXAMPLE".equals(learnMode) || "LEARNRECOGNIZER_WORD".equals(learnMode) || "LEARNRECOGNIZER_EXAMPLE".equals(learnMode) || "CHECKWRITE".equals(learnMode)) {
            return "YES";
         }
         else
         {
            return "NO";
         }
      }
      else
      if(key.equals(learnMode + "_" + "DISPLAYUNKNOWNCOUNT"))
      {
         // A value of 0 disables the cap in makePlayItemWordCodeV; every other mode caps the list
         // at 150 words.
         if("CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode))
         {      return "0";   }
         else
         {      return "150";   }
      }
      else
      if(key.equals(learnMode + "_" + "DISPLAYCHECKEDEXAMPLE"))
      {
         if("CHECKEXAMPLE".equals(learnMode))
         {      return "NO";   }
         else
         {      return "YES";   }
      }
      else
      if(key.equals(learnMode + "_" + "ORDER"))
      {
         // Both branches yield RANDOM, so every mode defaults to random order.
         if("CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode))
         {      return "RANDOM";   }
         else
         {      return "RANDOM";   }
      }
      else
      if(key.equals(learnMode + "_" + "WITHREPEAT5"))
      {
         // Defaults to YES only for LEARN and for modes not named in these branches. The fill
         // method also forces it off for check modes and LEARNCAR, whatever value is stored.
         if("LEARNQUICK".equals(learnMode) || "LEARNWRITE".equals(learnMode) || "LEARNCHOOSE".equals(learnMode) || "LEARNPAIR".equals(learnMode) || "LEARNTELL".equals(learnMode) || "LEARNRECOGNIZER_WORD".equals(learnMode) || "LEARNRECOGNIZER_EXAMPLE".equals(learnMode))
         {      return "NO";   }
         else if("LEARNCAR".equals(learnMode))
         {      return "NO";   }
         else
         if("LEARNEXAMPLE".equals(learnMode))
         {
            return "NO";
         }
         else
         if("CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode))
         {
            return "NO";
         }
         else
         {      return "YES";   }
      }
      else
      if(key.equals(learnMode + "_" + "WITHGAME5"))
      {
         // Defaults to NO for LEARNQUICK, LEARNCAR, LEARNEXAMPLE and CHECKEXAMPLE, and to YES for
         // the rest.
         if("LEARNQUICK".equals(learnMode))
         {      return "NO";   }
         else if("LEARNCAR".equals(learnMode))
         {      return "NO";   }
         else
         if("LEARNEXAMPLE".equals(learnMode))
         {
            return "NO";
         }
         else
         if("CHECKEXAMPLE".equals(learnMode)) {
            return "NO";
         }
         else
         {      return "YES";   }
      }
      else
      if(key.equals(learnMode + "_" + "WAIT_BEFORE_WORD_REPEATS"))
      {
         // This branch and the next one return a value only for the modes they list. Any other
         // mode leaves the if chain and reaches the final return of 1000, so LEARNQUICK gets 1000
         // here.
         if("LEARN".equals(learnMode) || "LEARNEXAMPLE".equals(learnMode) || "LEARNCAR".equals(learnMode))
         {      return "2000";   }
      }
      else
      if(key.equals(learnMode + "_" + "FIRST_WAIT_BETWEEN_EN_HU_WORDS"))
      {
         // LEARNQUICK gets a shorter first wait of 2000; modes not listed fall through to 1000 at
         // the end of the method.
         if("LEARN".equals(learnMode) || "LEARNEXAMPLE".equals(learnMode) || "LEARNCAR".equals(learnMode))
         {      return "5000";   }
         else if("LEARNQUICK".equals(learnMode))
         {      return "2000";   }
      }
      else
      if(key.equals(learnMode + "_" + "WAIT_BETWEEN_EN_HU_WORDS"))
      {
         if("LEARN".equals(learnMode) || "LEARNEXAMPLE".equals(learnMode) || "LEARNCAR".equals(learnMode))
         {
            return "3000";
         }
         else
         {
            return "1000";
         }
      }
      else
      if(key.equals(learnMode + "_" + "WAIT_BEFORE_EXAMPLE_REPEATS"))
      {
         // LEARN, LEARNEXAMPLE and LEARNCAR wait 3500 before repeating examples; every other mode
         // waits 1000.
         if("LEARN".equals(learnMode) || "LEARNEXAMPLE".equals(learnMode) || "LEARNCAR".equals(learnMode))
         {      return "3500";   }
         else
         {      return "1000";   }
      }
      else
      if(key.equals(learnMode + "_" + "FIRST_WAIT_BETWEEN_EN_HU_EXAMPLES"))
      {
         // The first wait is 5000 for the three slower learning modes, 3000 for LEARNQUICK and
         // 1500 otherwise. The plain wait between examples is 1500 for every mode.
         if("LEARN".equals(learnMode) || "LEARNEXAMPLE".equals(learnMode) || "LEARNCAR".equals(learnMode))
         {      return "5000";   }
         else if("LEARNQUICK".equals(learnMode))
         {      return "3000";   }
         else
         {      return "1500";   }
      }
      else
      if(key.equals(learnMode + "_" + "WAIT_BETWEEN_EN_HU_EXAMPLES"))
      {
         return "1500";
      }
      else
      if(key.equals(learnMode + "_" + "HIDEENTEXT"))
      {
         return "NO";
      }
      else
      if(key.equals(learnMode + "_" + "HIDEHUTEXT"))
      {
         return "NO";
      }
      else
      {
         // An unknown key or another mode's key gives an empty string, which the fill method then
         // converts like any stored value.
         return "";
      }

      // Reached only from the two wait branches above that have no else, which gives 1000 to the
      // modes they do not list.
      return "1000";
   }

   //------------------------------------------------------------------------------------------------
   public String getPropertyValue(String key, String moduleCode, boolean setDefaults) throws Throwable
   {
      // With setDefaults the store is bypassed entirely, so a fill with true puts defaults into
      // the fields without touching saved values.
      if(setDefaults)
      {
         return getDefault(key, moduleCode);
      }

      // The computed default is passed to the store as its fallback. Defaults are computed for the
      // current learnMode, so the key must carry that same prefix.
      return AppUtil.getSysDataDb().getProperty(key, getDefault(key, moduleCode));
   }

   //------------------------------------------------------------------------------------------------
   public void fillParametersFromSavedParameters(String learnMode, String moduleCode) throws Throwable
   {
      // Loads stored values with defaults as fallback, the usual way to prepare a session.
      this.fillParametersFromSavedParameters(learnMode, moduleCode, false);
   }

   //------------------------------------------------------------------------------------------------
   public void fillParametersFromSavedParameters(String learnMode, String moduleCode, boolean setDefaults) throws Throwable
   {
      // Must come first. getDefault matches keys against this field while the keys below are built
      // from the parameter, so with a stale field every default would resolve to an empty string.
      this.learnMode = learnMode;

      this.enhuWordMode            = MyUtil.stringToBoolean(getPropertyValue(learnMode + "_" + "ENHUMODE", moduleCode, setDefaults));
      this.isExampleCheck          = MyUtil.stringToBoolean(getPropertyValue(learnMode + "_" + "ISEXAMPLECHECK", moduleCode, setDefaults));
      this.enhuExampleMode         = MyUtil.stringToBoolean(getPropertyValue(learnMode + "_" + "ENHUEXAMPLEMODE", moduleCode, setDefaults));
      this.repeatEnWordCount       = MyUtil.stringToInt(getPropertyValue(learnMode + "_" + "REPEATENWORDCOUNT", moduleCode, setDefaults));
      this.repeatHuWordCount       = MyUtil.stringToInt(getPropertyValue(learnMode + "_" + "REPEATHUWORDCOUNT", moduleCode, setDefaults));
      this.repeatEnExampleCount    = MyUtil.stringToInt(getPropertyValue(learnMode + "_" + "REPEATENEXAMPLECOUNT", moduleCode, setDefaults));
      this.repeatHuExampleCount    = MyUtil.stringToInt(getPropertyValue(learnMode + "_" + "REPEATHUEXAMPLECOUNT", moduleCode, setDefaults));
      this.withEnWordInHu          = MyUtil.stringToBoolean(getPropertyValue(learnMode + "_" + "WITHENWORDINHU", moduleCode, setDefaults));
      this.repeatMinutes           = MyUtil.stringToInt(getPropertyValue(learnMode + "_" + "REPEATMINUTES", moduleCode, setDefaults));
      this.withStepToNextWord      = MyUtil.stringToBoolean(getPropertyValue(learnMode + "_" + "WITHSTEPTONEXTWORD", moduleCode, setDefaults));
      this.imageSize               = getPropertyValue(learnMode + "_" + "IMAGESIZE", moduleCode, setDefaults);
      this.textSize                = getPropertyValue(learnMode + "_" + "TEXTSIZE", moduleCode, setDefaults);

      this.displayUnknown          = MyUtil.stringToBoolean(getPropertyValue(learnMode + "_" + "DISPLAYUNKNOWN", moduleCode, setDefaults));
      this.displayKnown            = MyUtil.stringToBoolean(getPropertyValue(learnMode + "_" + "DISPLAYKNOWN", moduleCode, setDefaults));
      this.displayChecked          = MyUtil.stringToBoolean(getPropertyValue(learnMode + "_" + "DISPLAYCHECKED", moduleCode, setDefaults));
      this.displayUnknownCount     = MyUtil.stringToInt(getPropertyValue(learnMode + "_" + "DISPLAYUNKNOWNCOUNT", moduleCode, setDefaults));

      // Showing known words disables the word cap, whatever count was loaded.
      if(this.displayKnown)
         this.displayUnknownCount = 0;

      this.displayCheckedExample   = MyUtil.stringToBoolean(getPropertyValue(learnMode + "_" + "DISPLAYCHECKEDEXAMPLE", moduleCode, setDefaults));

      this.orderType               = getPropertyValue(learnMode + "_" + "ORDER", moduleCode, setDefaults);

      this.withRepeat5             = MyUtil.stringToBoolean(getPropertyValue(learnMode + "_" + "WITHREPEAT5", moduleCode, setDefaults));
           // Check modes and LEARNCAR never run with withRepeat5, even when a stored YES exists;
           // the stored value is still read and stays in the store.
           if("CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode))
      {
         this.withRepeat5          = false;
      }
      else if("LEARNCAR".equals(learnMode))
      {
         this.withRepeat5          = false;
      }

      this.withGame5               = MyUtil.stringToBoolean(getPropertyValue(learnMode + "_" + "WITHGAME5", moduleCode, setDefaults));
      // LEARNCAR also never runs with withGame5.
      if("LEARNCAR".equals(learnMode))
      {
         this.withGame5            = false;
      }

      // The first two wait keys have no else branch in getDefault, so for modes it does not list
      // they arrive as 1000 unless a value is stored.
      this.waitBeforeWordRepeats           = MyUtil.stringToInt(getPropertyValue(learnMode + "_" + "WAIT_BEFORE_WORD_REPEATS", moduleCode, setDefaults));
      this.firstWaitBetweenEnHuWords       = MyUtil.stringToInt(getPropertyValue(learnMode + "_" + "FIRST_WAIT_BETWEEN_EN_HU_WORDS", moduleCode, setDefaults));
      this.waitBetweenEnHuWords            = MyUtil.stringToInt(getPropertyValue(learnMode + "_" + "WAIT_BETWEEN_EN_HU_WORDS", moduleCode, setDefaults));
      this.waitBeforeExampleRepeats        = MyUtil.stringToInt(getPropertyValue(learnMode + "_" + "WAIT_BEFORE_EXAMPLE_REPEATS", moduleCode, setDefaults));
      this.firstWaitBetweenEnHuExamples    = MyUtil.stringToInt(getPropertyValue(learnMode + "_" + "FIRST_WAIT_BETWEEN_EN_HU_EXAMPLES", moduleCode, setDefaults));
      this.waitBetweenEnHuExamples         = MyUtil.stringToInt(getPropertyValue(learnMode + "_" + "WAIT_BETWEEN_EN_HU_EXAMPLES", moduleCode, setDefaults));
      this.hideEnText                      = MyUtil.stringToBoolean(getPropertyValue(learnMode + "_" + "HIDEENTEXT", moduleCode, setDefaults));
      this.hideHuText                      = MyUtil.stringToBoolean(getPropertyValue(learnMode + "_" + "HIDEHUTEXT", moduleCode, setDefaults));
   }

   //------------------------------------------------------------------------------------------------
   public void setPropertyValue(String key, String valueStr) throws Throwable
   {
      // The default comes from the current learnMode and the first selected module. A key with
      // another mode prefix gets an empty default, so its value is always stored.
      String def = getDefault(key);

      // A value equal to its default is removed instead of stored, so the store holds only
      // deviations. A later change of a default then also reaches users who never altered that
      // setting.
      if(def != null && def.equals(valueStr))
      {
         AppUtil.getSysDataDb().removeProperty(key);
      }
      else
      {
         AppUtil.getSysDataDb().setProperty(key, valueStr);
      }
   }

   //------------------------------------------------------------------------------------------------
   public void saveParameters() throws Throwable
   {
      // Writes every field under the current learnMode prefix in the forms getDefault uses: YES/NO
      // for booleans and decimal text for numbers. Forced values such as withRepeat5 false for
      // LEARNCAR equal the default there and are therefore removed rather than stored.
      String valueStr;

      valueStr = ""+ getYesNoStr(enhuWordMode);
      setPropertyValue(learnMode + "_" + "ENHUMODE", valueStr);

      valueStr = ""+ getYesNoStr(isExampleCheck);
      setPropertyValue(learnMode + "_" + "ISEXAMPLECHECK", valueStr);

      valueStr = ""+ getYesNoStr(enhuExampleMode);
      setPropertyValue(learnMode + "_" + "ENHUEXAMPLEMODE", valueStr);

      valueStr = ""+ repeatEnWordCount;
      setPropertyValue(learnMode + "_" + "REPEATENWORDCOUNT", valueStr);

      valueStr = ""+ repeatHuWordCount;
      setPropertyValue(learnMode + "_" + "REPEATHUWORDCOUNT", valueStr);

      valueStr = ""+ repeatEnExampleCount;
      setPropertyValue(learnMode + "_" + "REPEATENEXAMPLECOUNT", valueStr);

      valueStr = ""+ repeatHuExampleCount;
      setPropertyValue(learnMode + "_" + "REPEATHUEXAMPLECOUNT", valueStr);

      valueStr = ""+ getYesNoStr(withEnWordInHu);
      setPropertyValue(learnMode + "_" + "WITHENWORDINHU", valueStr);

      valueStr = ""+ repeatMinutes;
      setPropertyValue(learnMode + "_" + "REPEATMINUTES", valueStr);

      valueStr = ""+ getYesNoStr(withStepToNextWord);
      setPropertyValue(learnMode + "_" + "WITHSTEPTONEXTWORD", valueStr);

      // Size codes and the order string are stored as they are, without conversion.
      valueStr = imageSize;
      setPropertyValue(learnMode + "_" + "IMAGESIZE", valueStr);

      valueStr = textSize;
      setPropertyValue(learnMode + "_" + "TEXTSIZE", valueStr);

      valueStr = ""+ getYesNoStr(displayUnknown);
      setPropertyValue(learnMode + "_" + "DISPLAYUNKNOWN", valueStr);

      valueStr = ""+ getYesNoStr(displayKnown);
      setPropertyValue(learnMode + "_" + "DISPLAYKNOWN", valueStr);

      valueStr = ""+ getYesNoStr(displayChecked);
      setPropertyValue(learnMode + "_" + "DISPLAYCHECKED", valueStr);

      valueStr = ""+ getYesNoStr(displayCheckedExample);
      setPropertyValue(learnMode + "_" + "DISPLAYCHECKEDEXAMPLE", valueStr);

      valueStr = ""+ displayUnknownCount;
      setPropertyValue(learnMode + "_" + "DISPLAYUNKNOWNCOUNT", valueStr);

      valueStr = orderType;
      setPropertyValue(learnMode + "_" + "ORDER", valueStr);

      valueStr = ""+ getYesNoStr(withRepeat5);
      setPropertyValue(learnMode + "_" + "WITHREPEAT5", valueStr);

      valueStr = ""+ getYesNoStr(withGame5);
      setPropertyValue(learnMode + "_" + "WITHGAME5", valueStr);

      valueStr = ""+ waitBeforeWordRepeats;
      setPropertyValue(learnMode + "_" + "WAIT_BEFORE_WORD_REPEATS", valueStr);

      valueStr = ""+ firstWaitBetweenEnHuWords;
      setPropertyValue(learnMode + "_" + "FIRST_WAIT_BETWEEN_EN_HU_WORDS", valueStr);

      valueStr = ""+ waitBetweenEnHuWords;
      setPropertyValue(learnMode + "_" + "WAIT_BETWEEN_EN_HU_WORDS", valueStr);

      valueStr = ""+ waitBeforeExampleRepeats;
      setPropertyValue(learnMode + "_" + "WAIT_BEFORE_EXAMPLE_REPEATS", valueStr);

      valueStr = ""+ firstWaitBetweenEnHuExamples;
      setPropertyValue(learnMode + "_" + "FIRST_WAIT_BETWEEN_EN_HU_EXAMPLES", valueStr);

      valueStr = ""+ waitBetweenEnHuExamples;
      setPropertyValue(learnMode + "_" + "WAIT_BETWEEN_EN_HU_EXAMPLES", valueStr);

      valueStr = ""+ getYesNoStr(hideEnText);
      setPropertyValue(learnMode + "_" + "HIDEENTEXT", valueStr);

      valueStr = ""+ getYesNoStr(hideHuText);
      setPropertyValue(learnMode + "_" + "HIDEHUTEXT", valueStr);
   }

   //------------------------------------------------------------------------------------------------
   public void resetParameters() throws Throwable
   {

      // Removes every stored setting of the current learnMode, including REPEATCOUNT and
      // EXAMPLEPLAY, which the fill and save methods here never read or write. A fill that follows
      // then yields pure defaults. learnMode must already name the mode to reset.
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "ENHUMODE");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "ENHUEXAMPLEMODE");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "ISEXAMPLECHECK");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "REPEATCOUNT");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "REPEATENWORDCOUNT");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "REPEATHUWORDCOUNT");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "REPEATENEXAMPLECOUNT");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "REPEATHUEXAMPLECOUNT");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "WITHENWORDINHU");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "REPEATMINUTES");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "WITHSTEPTONEXTWORD");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "IMAGESIZE");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "TEXTSIZE");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "DISPLAYUNKNOWN");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "DISPLAYKNOWN");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "DISPLAYCHECKED");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "DISPLAYCHECKEDEXAMPLE");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "DISPLAYUNKNOWNCOUNT");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "ORDER");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "WITHREPEAT5");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "WITHGAME5");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "EXAMPLEPLAY");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "WAIT_BEFORE_WORD_REPEATS");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "FIRST_WAIT_BETWEEN_EN_HU_WORDS");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "WAIT_BETWEEN_EN_HU_WORDS");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "WAIT_BEFORE_EXAMPLE_REPEATS");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "FIRST_WAIT_BETWEEN_EN_HU_EXAMPLES");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "WAIT_BETWEEN_EN_HU_EXAMPLES");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "HIDEENTEXT");
      AppUtil.getSysDataDb().removeProperty(learnMode + "_" + "HIDEHUTEXT");
   }

   //------------------------------------------------------------------------------------------------
   public MyVector makePlayItemWordCodeV(MyDataStore playWordDs)
   {
      // Skips the rarity filter, but the cap from displayUnknownCount is still applied further
      // down.
      return makePlayItemWordCodeV(playWordDs, false);
   }

   //------------------------------------------------------------------------------------------------
   public MyVector makePlayItemWordCodeV(MyDataStore playWordDs, boolean limitedWordCount)
   {
      // Works on playWordDs in place: rows can be removed both by the rarity filter and by the
      // cap, so the caller's store loses them.
      if( ! limitedWordCount)
      {
         // nem limitálunk most semmit!!!
      }
      else if(this.displayUnknownCount <= 0 || playWordDs.getRowCount() <= this.displayUnknownCount)
      {
         // oké úgyis keveset kell ismételnie!
      }
      else
      {
      // The rarity filter runs only when limiting is requested, displayUnknownCount is positive
      // and the store has more rows than that count.
      Integer colDisplayed                      = 0;
      Integer removeStart                       = 0;

      // Collects each row's displayed counter, treating null as 0, so the counters can be sorted
      // apart from the store.
      MyVector vDisplayed  = new MyVector(playWordDs.getRowCount());
      int                     colIndex            = playWordDs.getColumnNumber("displayed");

         for(int i = 0; i < playWordDs.getRowCount(); i++)
         {
            colDisplayed                           = playWordDs.getIntegerValueAt(i, colIndex);
            colDisplayed                           = (Integer) MyUtil.isNull(colDisplayed, 0);
            vDisplayed.add(colDisplayed);
         }

         MyUtil.sortVectorOneDimension(vDisplayed);         // legkevésbé ismert szavak elöl!
         // The sorted value at index rowCount - displayUnknownCount becomes the threshold; e.g.
         // with 200 rows and a cap of 150 it is the value at index 50.
         removeStart                               = (Integer) vDisplayed.get(playWordDs.getRowCount() - this.displayUnknownCount);

         // Thresholds up to 10 leave every row. Above 12, the threshold is pulled halfway towards
         // 10 with integer division, so 20 becomes 15 and 13 becomes 11, while 11 and 12 stay as
         // they are.
         if(removeStart > 10)
         {
            if(removeStart > 12)
            {
               removeStart += 10;
               removeStart /= 2;
            }

            // Iterates backwards so that removing a row does not shift rows not yet visited.
            for(int i = playWordDs.getRowCount() -1 ; i >= 0  ; i--)
            {
               colDisplayed                        = playWordDs.getIntegerValueAt(i, colIndex);
               colDisplayed                        = (Integer) MyUtil.isNull(colDisplayed, 0);

               // a küszöbnél ritkábban megjelenített szavakat töröljük
               if(colDisplayed < removeStart)
               {
                  playWordDs.removeRow(i);
               }
            }
         }
      }

      // Independent of limitedWordCount: whenever displayUnknownCount is positive, rows are
      // dropped from the end until no more than that many remain, so 180 rows with a cap of 150
      // lose their last 30.
      if(this.displayUnknownCount <= 0)
      {
         // nem limitálunk semmit !!!
      }
      else
      {
         // a felesleget dobjuk ki!
         for(int i = playWordDs.getRowCount() -1 ; playWordDs.getRowCount() > this.displayUnknownCount ; i--)
         {
            playWordDs.removeRow(i);
         }
      }

      MyVector wordCodeV  = new MyVector();
      String                  wordCode;
      // Date prefixes for today, yesterday and the day before, built by the same formatter. A row
      // counts as recent when its displayed_datetime starts with one of them.
      String                  lastDay              = MyUtil.getInstallDateString(MyUtil.getTodayNow());
      String                  prevDay              = MyUtil.getInstallDateString(MyUtil.getDateAfterNDay(MyUtil.getTodayNow(), -1));
      String                  prevDay2             = MyUtil.getInstallDateString(MyUtil.getDateAfterNDay(MyUtil.getTodayNow(), -2));
      String                  dateStr              = "";
      String                  sortKey;
      boolean                 lastHour             = false;       // az utóbbi három napban jelent meg
      // Seeded with the current time, so RANDOM order changes between calls made at different
      // milliseconds.
      Random                  random               = new Random(MyUtil.getTodayNow().getTime());
      MyVector                vSort                = new MyVector(wordCodeV.size());
      int                     colIndex1            = playWordDs.getColumnNumber("word_code");
      int                     colIndex2            = playWordDs.getColumnNumber("displayed_datetime");

      for(int i=0; i < playWordDs.getRowCount() ; i++)
      {
         wordCode = playWordDs.getStringValueAt(i, colIndex1);
         wordCodeV.add(wordCode);

         dateStr = playWordDs.getStringValueAt(i, colIndex2);

         lastHour =      (!MyUtil.isEmpty(dateStr) && (
                         dateStr.startsWith(lastDay) ||
                         dateStr.startsWith(prevDay) ||
                         dateStr.startsWith(prevDay2)
                           ));        // és a tegnapi+tegnapelőtti aranylapot is!

         if("ABC".equals(this.orderType))
         {
            if(lastHour)
            {
               if(!MyUtil.isEmpty(dateStr))
                  wordCode                        = dateStr + wordCode;

               // ARANYLAP
               wordCode                           = "\uffff" + wordCode;
            }
            vSort.add(wordCode);
         }
         else if("RANDOM".equals(this.orderType))
         {
            sortKey                                 = MyUtil.strZero((int) (random.nextDouble() * 10000), 6);

            if(lastHour)
            {
               if(!MyUtil.isEmpty(dateStr))
                  wordCode                        = dateStr + wordCode;

               // ARANYLAP
               sortKey                            = "\uffff" + wordCode;
            }
            vSort.add(sortKey);
         }
         else if("TIME".equals(this.orderType))
         {
            sortKey                                = "\uffff" + dateStr + wordCode;

            if(!MyUtil.isEmpty(dateStr))
               wordCode                        = sortKey;
            vSort.add(wordCode);
         }
      }

      // Sorts vSort and reorders wordCodeV in step with it, so each code ends up at its key's
      // position.
      MyUtil.sort2VectorsOneDimension(vSort, wordCodeV);

      return wordCodeV;
   }

   //------------------------------------------------------------------------------------------------
   public String getLangEn() throws Throwable
   {
      // Returns the cached code if it is non-empty. Otherwise it reads the first category's first
      // language, falls back to the default study language and caches the result, so later changes
      // to the selection are not picked up.
      if( ! MyUtil.isEmpty(this.langEn))
      {
         return this.langEn;
      }

      this.langEn             = AppUtil.getSysDataDb().getLearnCategoryLang1(firstModuleCode(), firstCategoryCode());

      if(MyUtil.isEmpty(this.langEn))
         this.langEn          = MyLanguageUtil.getDefStudyLanguage();

      return this.langEn;
   }

   //------------------------------------------------------------------------------------------------
   public String getLangHu() throws Throwable
   {
      // Same lazy caching as getLangEn, reading the first category's second language and falling
      // back to the default program interface language.
      if( ! MyUtil.isEmpty(this.langHu))
      {
         return this.langHu;
      }

      this.langHu             = AppUtil.getSysDataDb().getLearnCategoryLang2(firstModuleCode(), firstCategoryCode());

      if(MyUtil.isEmpty(this.langHu))
         this.langHu          = MyLanguageUtil.getDefPrgInterfaceLanguage();

      return this.langHu;
   }

   //------------------------------------------------------------------------------------------------
   public static String getYesNoStr(boolean bVal) {

      // Produces the YES/NO form that getDefault returns and saveParameters stores for booleans.
      return (bVal)? "YES" : "NO";
   }

}
//____________________________________________________________________________________________
