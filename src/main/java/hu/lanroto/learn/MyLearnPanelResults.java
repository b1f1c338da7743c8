/*
 * Records per-word answer results and turns them into scores of up to 1000 points, depending on
 * the learn mode. addResult keeps five parallel vectors aligned by the word code's position, and
 * each getter returns a sentinel or default value for a word with no entry. First answers are kept
 * separately in a map keyed by a word code or a "code|code2" pair, and the first stored value for
 * a key wins. getXML writes one gameresultrow element for each play item of a MyLearnPanelInputs,
 * with codes in base64. setXML reads such rows back through setFirstAnswerWordCode and addResult,
 * and addRandomResults fills the same structures with random data.
 */
package hu.lanroto.learn;

import hu.lanroto.db.MyWordData;
import hu.lanroto.util.MyHTMLParser;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyHtmlElement;
import hu.lanroto.util.MyHtmlElementAttribute;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MyLearnPanelResults {

  /**
   * Returned by getFaultCountFromWordCode for a word that has no result, so that getXML still
   * writes a fault count for unanswered play items.
   */
  public static int notAnsweredFaultValue= 100;
  /**
   * Time in milliseconds reported by getTimeMillisec for an unknown word or a stored null; 100
   * seconds is above both default maximums, so such an entry earns no time bonus.
   */
  public static int notAnsweredTimeValue= 100 * 1000;

  /**
   * Index i in this vector and in the four vectors below always refers to the same word; addResult
   * is the only method that appends, and it appends to all five.
   */
  private MyVector wordCodeV;
  private MyVector answerCountV;
  private MyVector timeMillisecV;
  private MyVector maxTimeMillisecV;
  private MyVector faultV;
  /**
   * Key is the word code alone, or "word|second" in pair mode when the second code differs; the
   * value is the code of the first answer given.
   */
  private MyHashMap firstAnswerWordCodeHashMap;
  private String learnMode;

  public MyLearnPanelResults(String learnMode){
    wordCodeV= new MyVector();
    answerCountV= new MyVector();
    timeMillisecV= new MyVector();
    maxTimeMillisecV= new MyVector();
    faultV= new MyVector();
    firstAnswerWordCodeHashMap= new MyHashMap();

    this.learnMode= learnMode;
  }

  /**
   * Overwrites the four value vectors in place when the word already exists, otherwise appends one
   * element to each. Either way it returns the score of that single entry, not the total.
   */
  public int addResult(String word_code, int word_count, int max_time_millisec, int time_millisec, int fault_count){
    int foundIdx= wordCodeV.indexOf(word_code);
    if(foundIdx!=-1) {
      answerCountV.set(foundIdx, word_count);
      faultV.set(foundIdx, fault_count);
      maxTimeMillisecV.set(foundIdx, max_time_millisec);
      timeMillisecV.set(foundIdx, time_millisec);
      return getScore(foundIdx);
    }
    wordCodeV.add(word_code);
    answerCountV.add(word_count);
    maxTimeMillisecV.add(max_time_millisec);
    timeMillisecV.add(time_millisec);
    faultV.add(fault_count);
    return getScore(wordCodeV.size() - 1);
  }

  /**
   * Simulates a full round for every play item of mp, keeping the stored answer count (4 if the
   * word is new). One shared random value rInt shifts both the time range and the fault odds for
   * the whole round.
   */
  public void addRandomResults(MyLearnPanelInputs mp) throws Throwable {
    int rInt= MyUtil.getRandomInt(10);
    for(int i= 0;i < mp.playItemWordCodeV.size();i++){
      String word_code= mp.getWordCode(i);
      int word_count= getAnswerCountFromWordCode(word_code);
      int max_time_millisec= mp.getMaxTimeMillisec(learnMode, word_code);
      int time_millisec= MyUtil.getRandomInt(1000+(rInt+2)*1000)+1000;
      if("LEARNPAIR".equals(learnMode)
         || "LEARNWRITE".equals(learnMode))
        time_millisec*= 5;

      // Capping at max-1 keeps nTime below nTimeMax in getScore, so every simulated answer earns
      // some time bonus.
      if(time_millisec >= max_time_millisec)
        time_millisec= max_time_millisec - 1;
      int r1= MyUtil.getRandomInt(100);
      // Lowers r1 before the fault thresholds are applied. For example, rInt 4 subtracts 6 in pair
      // mode and 12 in the other modes, which makes faults less likely.
      r1-= "LEARNPAIR".equals(learnMode) ? 10 - rInt : (10 - rInt) * 2;
      int fault_count=
              "LEARNWRITE".equals(learnMode) ?
                      (r1 >= 70 ? 3 : (r1 >= 60 ? 2 : (r1 >= 50 ? 1 : 0)))
                      : (r1 >= 90 ? 3 : (r1 >= 80 ? 2 : (r1 >= 65 ? 1 : 0)));
      addResult(word_code, word_count, max_time_millisec, time_millisec, fault_count);

      MyVector v= mp.getWrongAnswerV(word_code);
      if(v==null) v= new MyVector();
      // With no fault, the first answer is the word itself. In write mode it is a random number
      // string. Otherwise it is a random entry from the wrong-answer list, or the word itself when
      // that list is empty.
      String second_word_code=
        fault_count==0 ? word_code
                       : "LEARNWRITE".equals(learnMode)
                         ? MyUtil.getRandomInt(4)+""
                         : v.size()==0 ? word_code
                         : MyWordData.toWordCode(v.get(MyUtil.getRandomInt(v.size())));
      setFirstAnswerWordCode(word_code, second_word_code);
      if("LEARNPAIR".equals(learnMode)){
        // In pair mode, the main word's answer uses up one fault. Each wrong-answer pair then
        // records its own wrong pick while faults remain, and records itself once they run out.
        if(fault_count > 0 && fault_count > 0)
          fault_count--;
        for(int j= 0;j < v.size();j++){
          MyWordData d= (MyWordData)v.get(j);
          setFirstAnswerWordCode(word_code, d.word_code,
                  fault_count==0 ? d.word_code
                                 : MyWordData.toWordCode(v.get(MyUtil.getRandomInt(v.size()))));
          if(fault_count > 0)
            fault_count--;
        }
      }
    }
  }

  public void setFirstAnswerWordCode(String word_code1, String first_answer_word_code){
    setFirstAnswerWordCode(word_code1, null, first_answer_word_code);
  }
  /**
   * Builds the same key as getFirstAnswerWordCode. For example, ("A","B") gives "A|B", while
   * ("A","A") or ("A",null) gives "A". An existing key is never overwritten, so a later setXML or
   * simulated answer cannot replace the first answer.
   */
  public void setFirstAnswerWordCode(String word_code1, String est_word_code2, String first_answer_word_code){
    if(!MyUtil.isEmpty(est_word_code2))
      if(!est_word_code2.equals(word_code1))
        word_code1+= "|" + est_word_code2;
    if(!firstAnswerWordCodeHashMap.containsKey(word_code1))
      firstAnswerWordCodeHashMap.put(word_code1, first_answer_word_code);
  }
  public String getFirstAnswerWordCode(String word_code1){
    return getFirstAnswerWordCode(word_code1, null);
  }
  /**
   * Must build the key exactly as setFirstAnswerWordCode does, or stored pair answers are not
   * found.
   */
  public String getFirstAnswerWordCode(String word_code1, String est_word_code2){
    if(!MyUtil.isEmpty(est_word_code2))
      if(!est_word_code2.equals(word_code1))
        word_code1+= "|" + est_word_code2;
    return(String)firstAnswerWordCodeHashMap.get(word_code1);
  }

  public String getLearnMode(){
    return learnMode;
  }
  public int size(){
    return wordCodeV.size();
  }
  public String getWordCode(int i){
    return(String)wordCodeV.get(i);
  }
  public int getAnswerCountFromWordCode(String word_code){
    return getAnswerCount(wordCodeV.indexOf(word_code));
  }
  /**
   * An index of -1 (word not found) or a null entry gives 4 answers. That default lets up to two
   * faults still score in getScore.
   */
  public int getAnswerCount(int idx){
    Integer ani= idx!=-1 ? (Integer)answerCountV.get(idx) : null;
    return ani==null ? 4 : ani.intValue();
  }
  public int getTimeMillisecFromWordCode(String word_code){
    return getTimeMillisec(wordCodeV.indexOf(word_code));
  }
  public int getTimeMillisec(int idx){
    Integer ti= idx!=-1 ? (Integer)timeMillisecV.get(idx) : null;
    return ti==null ? notAnsweredTimeValue : ti.intValue();
  }
  public int getMaxTimeMillisecFromWordCode(String word_code){
    return getMaxTimeMillisec(wordCodeV.indexOf(word_code));
  }
  public int getMaxTimeMillisec(int idx){
    Integer ti= idx!=-1 ? (Integer)maxTimeMillisecV.get(idx) : null;
    // Falls back to the mode default when the word is unknown.
    return ti==null ? getDefaultMaxTimeMillisec(learnMode) : ti.intValue();
  }
  public static int getDefaultMaxTimeMillisec(String learnMode){
    // Pair and write modes allow 50 seconds per task, and every other mode allows 30 seconds.
    return "LEARNPAIR".equals(learnMode)
           || "LEARNWRITE".equals(learnMode) ? 50000
                                             : 30000;
  }
  public int getFaultCountFromWordCode(String word_code){
    int foundIdx= wordCodeV.indexOf(word_code);
    return(foundIdx!=-1) ? ((Integer)faultV.get(foundIdx)).intValue() : notAnsweredFaultValue;
  }
  public int getFaultCount(int idx){
    return((Integer)faultV.get(idx)).intValue();
  }

  public int getScore(){
    int score= 0;
    for(int i= 0;i < wordCodeV.size();i++)
      score+= getScore(i);
    return score;
  }
  /**
   * Reads the raw vectors by index. Unlike the time getters, it applies no default to the fault
   * and count entries.
   */
  public int getScore(int idx){
    int maxTime= getMaxTimeMillisec(idx);
    int time= getTimeMillisec(idx);
    int fCount= ((Integer)faultV.get(idx)).intValue();
    int wCount= ((Integer)answerCountV.get(idx)).intValue();
    return getScore(learnMode, wCount, maxTime, time, fCount);
  }
  public int getScoreFromWordCode(String word_code){
    int foundIdx= wordCodeV.indexOf(word_code);
    // An unknown word scores 0.
    return foundIdx!=-1 ? getScore(foundIdx) : 0;
  }

  /**
   * This is the 500-point fault part plus the 500-point time part, both earned only with zero
   * faults.
   */
  public static int getMaxScorePerTask(){
    return 1000;
  }

  /**
   * Adds a fault base to a time bonus. Faults at or above nMultiWordCount-1 score 0, so with 4
   * answers, 3 or more faults give 0. A count of 0 or 1, such as setXML produces when no word1
   * attributes exist, always scores 0.
   */
  private static int getScore(String learnMode, int nMultiWordCount, int nTimeMax, int nTime, int nFault){
    //fault
    int nScore= 0; // 1000 - 0
    // Compares against the answer count: a task with n answers tolerates at most n-2 faults.
    if(nFault >= nMultiWordCount - 1) // at last one or zero ok
      return 0;
    // Write mode has a gentler fault scale with a fourth step: 500, 350, 200, 100. Other modes use
    // 500, 250, 100, and any other fault count leaves the base at 0.
    if("LEARNWRITE".equals(learnMode)) {
      switch(nFault){
        case 0:
          nScore= 500 + 0;
          break;
        case 1:
          nScore= 350 + 0;
          break;
        case 2:
          nScore= 200 + 0;
          break;
        case 3:
          nScore= 100 + 0;
          break;
      }
    } else {
      switch(nFault){
        case 0:
          nScore= 500 + 0;
          break;
        case 1:
          nScore= 250 + 0;
          break;
        case 2:
          nScore= 100 + 0;
          break;
      }
    }

    //time
    int nScoreTime= 0; // 0 - 500
    if(nTime < nTimeMax){
      // The time bonus is the unused share of the allowed time times 500. For example, a maximum
      // of 30000 ms and a time of 12000 ms give 18 * (500/30) = 300.
      nScoreTime= (int)(((float)(nTimeMax-nTime) / 1000f) * (500f/((float)nTimeMax/1000f)));
    }

    if(nFault==0)
      nScore+= nScoreTime; // 0 - 500
    else{
      // With faults, the time bonus shrinks by mode. Using the 300 bonus above, one fault in a
      // choose task gives 250 + 300/5 = 310. In write mode it gives 350 + 300/1.5 = 550, returned
      // straight away.
      switch(nFault){
        case 1:
          if("LEARNPAIR".equals(learnMode))
            nScoreTime/= 2;
          else if("LEARNWRITE".equals(learnMode))
            return (int)(nScore + (double)nScoreTime / 1.5);
          else
            nScoreTime/= 5;
          break;
        case 2:
          if("LEARNPAIR".equals(learnMode))
            nScoreTime/= 3;
          else if("LEARNWRITE".equals(learnMode))
            return (int)(nScore + (double)nScoreTime / 2.5);
          else
            nScoreTime/= 10;
          break;
        case 3:
          if("LEARNWRITE".equals(learnMode))
            nScoreTime/= 5;
          else
            return nScore;
          break;
        default:
          // no time bonus for higher fault counts
          return nScore;
      }
      nScore+= nScoreTime; // 0 - 500
    }
    return nScore;
  }

  /**
   * Iterates over mp's play items, not the stored results, so an unanswered item still gets a row
   * filled with the sentinel and default values.
   */
  public String getXML(String game_mode, MyLearnPanelInputs mp) throws Throwable {
    StringBuilder sb= new StringBuilder(2000);
    for(int i= 0;i < mp.playItemWordCodeV.size();i++){
      String word_code= mp.getWordCode(i);
      int maxTime= getMaxTimeMillisecFromWordCode(word_code);
      int time= getTimeMillisecFromWordCode(word_code);
      int fault= getFaultCountFromWordCode(word_code);
      sb.append("<gameresultrow");
      sb.append(" row=\"" + i + "\"");
      sb.append(" word_code=\"" + MyUtil.officialStringToBase64(word_code) + "\"");
      sb.append(" maxtime_millisec=\"" + maxTime + "\"");
      sb.append(" time_millisec=\"" + time + "\"");
      sb.append(" fault_count=\"" + fault + "\"");

      String first_answer= getFirstAnswerWordCode(word_code);
      if("LEARNCHOOSE".equals(game_mode)){  //CHOOSE
        // The attribute name embeds the word's base64 code, made safe for a tag name, so setXML
        // can recover the code from the name.
        if(!MyUtil.isEmpty(first_answer))
          sb.append(" first_answer"
                        + MyUtil.convertToBase64HtmlTagName(MyUtil.officialStringToBase64(word_code))
                        + "=\"" + MyUtil.officialStringToBase64(first_answer) + "\"");
      }
      else if("LEARNPAIR".equals(game_mode)){ //PAIR
        MyVector rightWords=mp.getWrongAnswerV(word_code);
        if(rightWords!=null) {
          // k = -1 handles the item's own word data first. Its key collapses to the plain word
          // code, since both codes are equal. Each listed pair then follows under its "word|pair"
          // key.
          for (int k= -1; k < rightWords.size(); k++) {
            MyWordData d= k == -1 ? mp.getMyWordData(i) : (MyWordData)rightWords.get(k);
            first_answer= getFirstAnswerWordCode(word_code, d.word_code);
            if(!MyUtil.isEmpty(first_answer))
              sb.append(" first_answer"
                            + MyUtil.convertToBase64HtmlTagName(MyUtil.officialStringToBase64(d.word_code))
                            + "=\"" + MyUtil.officialStringToBase64(first_answer) + "\"");
          }
        }
      }
      sb.append(" />\n");
    }
    return sb.toString();
  }
  /**
   * The whole document is base64, so it is decoded before parsing. HTML decoding is switched off
   * because every value in it is base64 too.
   */
  public void setXML(String xml, String game_mode) throws Throwable {
    if(!MyUtil.isEmpty(xml)) {
      String xml1= MyUtil.officialBase64ToString(xml);
      MyHTMLParser xml_parser= new MyHTMLParser();
      xml_parser.isDecodeHtml= false;
      xml_parser.parse(xml1);
      for(int i= 0;i < xml_parser.elemV.size();i++){
        MyHtmlElement xml_elem=xml_parser.getElem(i);
        if(!xml_elem.isStartTag) continue;
        if(xml_elem.tagName.equalsIgnoreCase("gameresultrow")){
          String word_code= MyUtil.officialBase64ToString(xml_elem.getAttributeValue("word_code"));
          int maxTime= MyUtil.stringToInt(xml_elem.getAttributeValue("maxtime_millisec"));
          // A missing or zero maximum falls back to the default for game_mode.
          if(maxTime==0)
            maxTime= getDefaultMaxTimeMillisec(game_mode);
          int time= MyUtil.stringToInt(xml_elem.getAttributeValue("time_millisec"));
          int fault= MyUtil.stringToInt(xml_elem.getAttributeValue("fault_count"));
          int wordCount= 0;
          for(int j= 0;j < xml_elem.elementAttributeV.size();j++){
            MyHtmlElementAttribute ea=(MyHtmlElementAttribute)xml_elem.elementAttributeV.get(j);
            if(ea.attrName.startsWith("first_answer")){
              // Strips the 12-character "first_answer" prefix to get the encoded second word code.
              String word_code2= MyUtil.convertFromBase64HtmlTagName(ea.attrName.substring(12));
              word_code2= MyUtil.officialBase64ToString(word_code2);
              // Outside pair mode the second code is dropped, so the first answer is stored under
              // the plain word code that getXML looks up.
              if(!"LEARNPAIR".equals(game_mode))
                word_code2= null;
              String firstAnswer= MyUtil.officialBase64ToString(ea.attrValue);
              setFirstAnswerWordCode(word_code, word_code2, firstAnswer);
            }
            else if(ea.attrName.startsWith("word1")){
              // The answer count is the highest number N found in any word1N attribute name, and
              // stays 0 if there is none.
              int n= MyUtil.stringToInt(ea.attrName.substring(5));
              if(wordCount < n)
                wordCount= n;
            }
          }
          addResult(word_code, wordCount, maxTime, time, fault);
        }
      }
    }
  }

}
