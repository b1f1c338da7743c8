/*
 * Evaluates a text expression in two stages that share the tokens vector. setExpression scans the
 * text once into number, string, boolean, operator, bracket, comma and name tokens. A name that
 * matches a column of parentDataStore is replaced at once by that row's value. calculate then
 * reduces tokens in place: bracketEvaluate collapses bracket groups and function calls,
 * mergeTokens joins an operator with its operands, and passes repeat until the size stops
 * shrinking, so setExpression must run before each calculate. Row-wise functions evaluate
 * sub-expressions through copies made by the copy constructor, while myCalcFunctions and
 * myCalcMerge add functions and operators beyond the built-in ones.
 */
package hu.lanroto.util;

/// This class calculates/evaluates arithmetic expressions.

public final class MyCalc
{
  /**
   * Written by setExpression and shrunk in place by calculate, bracketEvaluate and mergeTokens, so
   * after a calculate it no longer holds the parsed expression but the reduced one.
   */
  public  MyVector            tokens                 = new MyVector();
  /**
   * The text last given to setExpression, after MyUtil.textTrim; it is read only to build error
   * messages.
   */
  public  String              oldExpStr              = null;

  /**
   * When set, names that match one of its columns become value tokens for parentDataStoreRow while
   * scanning. The aggregate and row functions also read rows from it.
   */
  public  MyDataStoreBase     parentDataStore        = null;
  /**
   * The row used for column lookups and for NEXT/PREV; setExpression overwrites it on every call,
   * with -1 when no row is given.
   */
  public  int                 parentDataStoreRow     = -1;
  /**
   * Characters, besides letters, digits and '_', that may continue a name; the same set also
   * blocks TRUE, FALSE and NULL from matching when one of them follows the word. Both constructors
   * turn null into "".
   */
  public  String              extraNameCharacters    = "";

  /**
   * Asked only after the built-in functions leave result.known false, with the upper-cased name
   * and the full argument array.
   */
  public  MyCalcFunctions     myCalcFunctions        = null;
  /**
   * Asked first for every operator merge; the built-in operators run only when result.known is
   * still false afterwards.
   */
  public  MyCalcMerge         myCalcMerge            = null;

  /**
   * Characters that take the lexer's operator branch and that isThisStringAnOperator accepts; '=',
   * '<', '>' and the brackets are not listed, so mergeTokens handles '<', '>', '<=', '>=', '=' and
   * '<>' in its relational branch.
   */
  public  String              operatorsStr           = "!&|+-/*";
  /**
   * Extra keyword spelling for '&'; empty disables it. Like AND, it must be followed by a space
   * and is matched ignoring case unless onlyBigLetters is set.
   */
  public  String              andPlusStr             = "";
  /**
   * Extra keyword spelling for '|', with the same rules as andPlusStr.
   */
  public  String              orPlusStr              = "";
  /**
   * Extra keyword spelling for '!', with the same rules as andPlusStr.
   */
  public  String              notPlusStr             = "";
  /**
   * When not -1, any character whose code is at least this value may continue a name, e.g. with
   * 128 every non-ASCII character does; it is not consulted when checking what follows TRUE, FALSE
   * or NULL.
   */
  public  int                 fromExtraNameCharacterCode = -1;

  /**
   * With number tokens off, a digit is not matched by any earlier branch and starts a name, so
   * "12" becomes the name "12".
   */
  public  boolean             enableNumberToken      = true;
  /**
   * With comma tokens off, ',' starts a one-character name token, and bracketEvaluate then finds
   * no argument separators.
   */
  public  boolean             enableCommaToken       = true;
  /**
   * With string tokens off, quoted text becomes a function token instead of a string token.
   */
  public  boolean             enableStringToken      = true;
  /**
   * With internal functions off, every call goes straight to myCalcFunctions, or stays unevaluated
   * without it.
   */
  public  boolean             enableInternalFunctionToken = true;
  /**
   * Controls '=', '==', '<', '<=', '<>', '>', '>=' and '!='; when off, '!=' becomes '!' followed
   * by a name, and the others start names.
   */
  public  boolean             enableRelationalOperatorToken = true;
  public  boolean             enableSingleApostropheString = true;
  public  boolean             enableDoubleApostropheString = true;
  /**
   * Checked before the relational branch, so when on, every '<' starts an HTML-like token and '<'
   * as a comparison is no longer available.
   */
  public  boolean             enableHtmlString = false;
  public  boolean             enableTrue = true;
  public  boolean             enableFalse = true;
  public  boolean             enableNull = true;
  /**
   * When set, AND, OR, NOT, TRUE, FALSE, NULL and the extra keyword spellings match only in upper
   * case; "and " is then scanned as a name.
   */
  public  boolean             onlyBigLetters = false;

  /**
   * Like a copy constructor.
   */

  public MyCalc(MyCalc oldMyCalc, boolean alsoData)
  {
    // Copies the data store, row, name characters and both hooks; tokens start empty, and the
    // enable flags, operatorsStr and the extra keyword spellings keep their declared defaults, not
    // this instance's values.
    this.parentDataStore = oldMyCalc.parentDataStore;
    this.parentDataStoreRow = oldMyCalc.parentDataStoreRow;
    this.extraNameCharacters = oldMyCalc.extraNameCharacters;
    if(this.extraNameCharacters == null) {
      this.extraNameCharacters = "";
    }
    this.myCalcFunctions = oldMyCalc.myCalcFunctions;
    this.myCalcMerge = oldMyCalc.myCalcMerge;
  }

  /**
   * Creates a calculator whose names may also contain the given characters; null becomes "", so
   * the indexOf lookups on extraNameCharacters always have a string.
   */
  public MyCalc(String extraNameCharacters)
  {
    this.extraNameCharacters = extraNameCharacters;
    if(this.extraNameCharacters == null) {
      this.extraNameCharacters = "";
    }
  }

  /**
   * Tokenizes without a data-store row, passing -1 as the row for column lookups.
   */
  public void setExpression(String expressionStr)
  {
    setExpression(expressionStr, -1);
  }

  /**
   * Replaces tokens with the tokens of the given text. Each branch consumes its characters,
   * appends exactly one token, except for skipped spaces, and sets minusIsANumberSign for the next
   * one. Column values are fetched here, so a later calculate sees the values of
   * parentDataStoreRow as they were when this ran.
   */
  public void setExpression(String expressionStr, int parentDataStoreRow)
  {
    expressionStr = MyUtil.textTrim(expressionStr);
    boolean goon = true;
    char ch = '\0';
    // At the start, after a comma, an operator or "(" a "-" is the sign of the next number, so
    // "-3+5" gives the tokens -3, +, 5 and "2*-3" gives 2, *, -3.
    boolean minusIsANumberSign = true;
    int i = 0;
    int cnt = expressionStr.length();

    oldExpStr = expressionStr;
    this.parentDataStoreRow = parentDataStoreRow;

    // Clearing first lets one instance be reused for many rows, as SUM, AVG, the WHERE functions
    // and rangeCalc do with a single copied MyCalc.
    tokens.removeAllElements();

    while(goon && i < cnt) {

      ch = expressionStr.charAt(i);

      // A space stands in for the lookahead past the end, so the two-character operator checks and
      // the negative-number check never read beyond the text.
      char nextCh = ' ';
      // i moves past ch before any branch runs, so inside the branches i indexes the character
      // after ch; this is why the keyword checks take substring(i - 1, ...).
      i ++;
      if(i < cnt) {
        nextCh = expressionStr.charAt(i);
      }

      // Only the plain space is skipped; a tab reaches the name branch and becomes a one-character
      // name token.
      if(ch == ' ') {
        continue;
      }

      if(enableCommaToken == true && ch == ',') {
        minusIsANumberSign = true;
        addCommaToken(new String(new char [] {ch}));
        continue;
      }

      // A '-' starts a number only when a digit follows and the previous token permits a sign;
      // e.g. in "5-3" the minus comes right after the number 5, so the tokens are 5, '-', 3.
      if(enableNumberToken == true && (isThisCharANumber(ch) || (ch == '-' && isThisCharANumber(nextCh) && minusIsANumberSign))) {
        String s1 = "";
        boolean hasPoint = false;
        s1 += ch;
        // Digits and points are collected without checking how many points appear, so text such as
        // "1.2.3" is taken whole and the Double parsing below throws NumberFormatException.
        while(goon && i < cnt) {
          ch = expressionStr.charAt(i);
          if(isThisCharANumber(ch)) {
            s1 += ch;
            i ++;
          }
          else if(ch == '.') {
            hasPoint = true;
            s1 += ch;
            i ++;
          }
          else {
            goon = false;
          }
        }
        // goon doubles as the stop flag of the inner loops, and the outer while also tests it, so
        // it must be reset here or scanning would end after this token.
        goon = true;
        // Any point makes a Double, otherwise an Integer: "12" gives Integer 12 and "12.0" gives
        // Double 12.0. A digit run beyond the int range, such as 3000000000, makes the Integer
        // parsing throw NumberFormatException.
        if(hasPoint) {
          addNumberToken(new Double(s1));
        }
        else {
          addNumberToken(new Integer(s1));
        }
        minusIsANumberSign = false;
        continue;
      }

      // Only characters listed in operatorsStr reach this branch; after any operator a following
      // '-' and digit form a negative number.
      if(isThisCharAnOperator(ch)) {
        if(ch == '!') {
          // "!=" becomes the same "<>" token that "<>" itself produces, so mergeTokens needs one
          // inequality case.
          if(nextCh == '=' && enableRelationalOperatorToken == true) {
            i ++;
            addOperatorToken(new String(new char [] {'<', '>'} ));
          }
          else {
            addOperatorToken("!");
          }
        }
        else if(ch == '&') {
          // "&&" and "||" fold into the one-character tokens "&" and "|", and a single '&' or '|'
          // means the same.
          if(nextCh == '&') {
            i ++;
          }
          addOperatorToken("&");
        }
        else if(ch == '|') {
          if(nextCh == '|') {
            i ++;
          }
          addOperatorToken("|");
        }
        else {
          // '+', '-', '*' and '/' become one-character tokens; a '-' gets here when no digit
          // follows or when the previous token rules out a sign, e.g. "-x" gives '-' then the name
          // x.
          addOperatorToken("" + ch);
        }
        minusIsANumberSign = true;
        continue;
      }

      if(ch == '(' || ch == ')') {
        addOperatorToken(new String(new char [] {ch} ));
        // a minus sign may start a negative number only after an opening bracket
        minusIsANumberSign = ch == '(';
        continue;
      }

      // Inside single quotes a doubled quote stands for one quote and the first lone quote ends
      // the string, e.g. 'it''s' yields it's; without a closing quote the string runs to the end
      // of the text.
      if(ch == '\'' && enableSingleApostropheString == true) {
        String s1 = "";
        while(goon && i < cnt) {
          ch = expressionStr.charAt(i);
          if(ch == '\'') {
            i ++;
            char ch2 = ' ';
            if(i < cnt) {
              ch2 = expressionStr.charAt(i);
            }
            if(ch2 != '\'') {
              goon = false;
            }
            else {
              s1 += ch;
              i ++;
            }
          }
          else {
            s1 += ch;
            i ++;
          }
        }
        goon = true;
        // With string tokens off, the quoted text becomes a function token, and it skips the
        // data-store column lookup that the name branch does.
        if(enableStringToken == true) {
          addStringToken(s1);
        }
        else {
          addFunctionToken(s1);
        }
        minusIsANumberSign = false;
        continue;
      }
      else if(ch == '"' && enableDoubleApostropheString == true) {
        // Same scanning as the single-quote branch, with a doubled double quote as the escape.
        String s1 = "";
        while(goon && i < cnt) {
          ch = expressionStr.charAt(i);
          if(ch == '"') {
            i ++;
            char ch2 = ' ';
            if(i < cnt) {
              ch2 = expressionStr.charAt(i);
            }
            if(ch2 != '"') {
              goon = false;
            }
            else {
              s1 += ch;
              i ++;
            }
          }
          else {
            s1 += ch;
            i ++;
          }
        }
        goon = true;
        if(enableStringToken == true) {
          addStringToken(s1);
        }
        else {
          addFunctionToken(s1);
        }
        minusIsANumberSign = false;
        continue;
      }
      else if(ch == '<' && enableHtmlString == true) {
        // The token keeps its '<' and runs to the first '>' not followed by another '>', which is
        // kept too; a doubled '>>' is stored as one '>' and scanning goes on. e.g. "<a>>b>" yields
        // the token "<a>b>", and "<b>x" yields "<b>" then the name x.
        String s1 = ch + "";
        while(goon && i < cnt) {
          ch = expressionStr.charAt(i);
          if(ch == '>') {
            i ++;
            char ch2 = ' ';
            if(i < cnt) {
              ch2 = expressionStr.charAt(i);
            }
            if(ch2 != '>') {
              s1 += ch;
              goon = false;
            }
            else {
              s1 += ch;
              i ++;
            }
          }
          else {
            s1 += ch;
            i ++;
          }
        }
        goon = true;
        addHtmlFunctionToken(s1);
        minusIsANumberSign = false;
        continue;
      }

      // "==" folds into "=", so both spellings compare the same way.
      if(ch == '=' && enableRelationalOperatorToken == true) {
        if(nextCh == '=') {
          i ++;
        }
        addOperatorToken(new String(new char [] {ch} ));
        minusIsANumberSign = true;
      }
      else if(ch == '<' && enableRelationalOperatorToken == true) {
        // "<=" and "<>" become two-character tokens and any other '<' stands alone. A sign is
        // allowed after every relational operator, so "a<-5" gives a, '<', -5.
        if(nextCh == '=' || nextCh == '>') {
          addOperatorToken(new String(new char [] {ch, nextCh} ));
          i ++;
        }
        else {
          addOperatorToken(new String(new char [] {ch} ));
        }
        minusIsANumberSign = true;
      }
      else if(ch == '>' && enableRelationalOperatorToken == true) {
        if(nextCh == '=') {
          addOperatorToken(new String(new char [] {ch, nextCh} ));
          i ++;
        }
        else {
          addOperatorToken(new String(new char [] {ch} ));
        }
        minusIsANumberSign = true;
      }
      else if((ch == 'a' || ch == 'A') && i + 3 < cnt && expressionStr.substring(i - 1, i + 3).toUpperCase().equals("AND ") && (onlyBigLetters == false || (onlyBigLetters == true && expressionStr.substring(i - 1, i + 3).equals("AND ")))) {
        // Operator words must be followed by a space, and i + 3 < cnt also demands a character
        // after that space; e.g. in "a AND b" the 'A' is at index 2, i is 3, 6 < 7 holds and
        // substring(2, 6) is "AND ". i += 3 then skips 'N', 'D' and the space. A word glued to a
        // preceding letter never gets here, because the name branch has already taken it.
        addOperatorToken("&");
        i += 3;
        minusIsANumberSign = true;
      }
      else if((ch == 'o' || ch == 'O') && i + 2 < cnt && expressionStr.substring(i - 1, i + 2).toUpperCase().equals("OR ") && (onlyBigLetters == false || (onlyBigLetters == true && expressionStr.substring(i - 1, i + 2).equals("OR ")))) {
        // Same rules as AND with a two-letter word, so i += 2 skips 'R' and the space.
        addOperatorToken("|");
        i += 2;
        minusIsANumberSign = true;
      }
      else if((ch == 'n' || ch == 'N') && i + 3 < cnt && expressionStr.substring(i - 1, i + 3).toUpperCase().equals("NOT ") && (onlyBigLetters == false || (onlyBigLetters == true && expressionStr.substring(i - 1, i + 3).equals("NOT ")))) {
        // Tested before NULL; "NULL" does not match here because its fourth character is not a
        // space.
        addOperatorToken("!");
        i += 3;
        minusIsANumberSign = true;
      }
      else if((ch == 'f' || ch == 'F') && enableFalse == true && i + 3 < cnt && expressionStr.substring(i - 1, i + 4).toUpperCase().equals("FALSE") && (i + 4 >= cnt || (i + 4 < cnt && !(expressionStr.charAt(i + 4) >= 'a' && expressionStr.charAt(i + 4) <= 'z') && !(expressionStr.charAt(i + 4) >= 'A' && expressionStr.charAt(i + 4) <= 'Z') && !(expressionStr.charAt(i + 4) == '_') && !(extraNameCharacters.indexOf(expressionStr.charAt(i + 4)) != -1)))  && (onlyBigLetters == false || (onlyBigLetters == true && expressionStr.substring(i - 1, i + 4).equals("FALSE")))) {
        // Unlike the operator words, FALSE, TRUE and NULL need no trailing space: they match when
        // the text ends after the word or the next character cannot continue a name. So "FALSE)"
        // gives a boolean, while "falsey" falls through to the name branch.
        addBooleanToken(false);
        i += 4;
        minusIsANumberSign = false;
      }
      else if((ch == 't' || ch == 'T') && enableTrue == true && i + 2 < cnt && expressionStr.substring(i - 1, i + 3).toUpperCase().equals("TRUE") && (i + 3 >= cnt || (i + 3 < cnt && !(expressionStr.charAt(i + 3) >= 'a' && expressionStr.charAt(i + 3) <= 'z') && !(expressionStr.charAt(i + 3) >= 'A' && expressionStr.charAt(i + 3) <= 'Z') && !(expressionStr.charAt(i + 3) == '_') && !(extraNameCharacters.indexOf(expressionStr.charAt(i + 3)) != -1)))  && (onlyBigLetters == false || (onlyBigLetters == true && expressionStr.substring(i - 1, i + 3).equals("TRUE")))) {
        // i += 3 skips the rest of TRUE, just as i += 4 skips the rest of FALSE above.
        addBooleanToken(true);
        i += 3;
        minusIsANumberSign = false;
      }
      else if(!"".equals(andPlusStr) && ch == andPlusStr.charAt(0) && i + andPlusStr.length() < cnt && expressionStr.substring(i - 1, i + andPlusStr.length()).toUpperCase().equalsIgnoreCase(andPlusStr + " ") && (onlyBigLetters == false || (onlyBigLetters == true && expressionStr.substring(i - 1, i + andPlusStr.length()).equals(andPlusStr.toUpperCase() + " ")))) {
        // The first character of the extra spelling must equal ch exactly, while the rest is
        // compared ignoring case unless onlyBigLetters is set; e.g. with andPlusStr "ALSO", "x
        // ALSO y" checks substring(2, 7) == "ALSO ", adds '&' and moves i from 3 to 7, onto 'y'.
        addOperatorToken("&");
        i += andPlusStr.length();
        minusIsANumberSign = true;
      }
      else if(!"".equals(orPlusStr) && ch == orPlusStr.charAt(0) && i + orPlusStr.length() < cnt && expressionStr.substring(i - 1, i + orPlusStr.length()).toUpperCase().equalsIgnoreCase(orPlusStr + " ") && (onlyBigLetters == false || (onlyBigLetters == true && expressionStr.substring(i - 1, i + orPlusStr.length()).equals(orPlusStr.toUpperCase() + " ")))) {
        addOperatorToken("|");
        i += orPlusStr.length();
        minusIsANumberSign = true;
      }
      else if(!"".equals(notPlusStr) && ch == notPlusStr.charAt(0) && i + notPlusStr.length() < cnt && expressionStr.substring(i - 1, i + notPlusStr.length()).toUpperCase().equalsIgnoreCase(notPlusStr + " ") && (onlyBigLetters == false || (onlyBigLetters == true && expressionStr.substring(i - 1, i + notPlusStr.length()).equals(notPlusStr.toUpperCase() + " ")))) {
        addOperatorToken("!");
        i += notPlusStr.length();
        minusIsANumberSign = true;
      }
      else if((ch == 'n' || ch == 'N') && enableNull == true && i + 2 < cnt && expressionStr.substring(i - 1, i + 3).toUpperCase().equals("NULL") && (i + 3 >= cnt || (i + 3 < cnt && !(expressionStr.charAt(i + 3) >= 'a' && expressionStr.charAt(i + 3) <= 'z') && !(expressionStr.charAt(i + 3) >= 'A' && expressionStr.charAt(i + 3) <= 'Z') && !(expressionStr.charAt(i + 3) == '_') && !(extraNameCharacters.indexOf(expressionStr.charAt(i + 3)) != -1)))  && (onlyBigLetters == false || (onlyBigLetters == true && expressionStr.substring(i - 1, i + 3).equals("NULL")))) {
        // NULL becomes a number token holding null, and a sign may not follow it.
        addNumberToken(null);
        i += 3;
        minusIsANumberSign = false;
      }
      else {
        // The first character is taken whatever it is; later ones only when they are letters,
        // digits, '_', in extraNameCharacters or at least fromExtraNameCharacterCode. So "#a"
        // yields one name "#a", while "a#" yields "a" and then "#".
        StringBuilder s1 = new StringBuilder(cnt);
        s1.append(ch);
        while(goon && i < cnt) {
          ch = expressionStr.charAt(i);
          if((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '_' || extraNameCharacters.indexOf(ch) != -1 || (fromExtraNameCharacterCode != -1 && ch >= fromExtraNameCharacterCode)) {
            s1.append(ch);
            i ++;
          }
          else {
            goon = false;
          }
        }
        goon = true;
        String name = s1.toString();
        // A name matching a column becomes the value at parentDataStoreRow; any other name becomes
        // a function token, which bracketEvaluate treats as a function when '(' follows it.
        int columnIndex = parentDataStore != null ? parentDataStore.getColumnNumber(name) : -1;
        if(columnIndex != -1) {
          addObjectToken(parentDataStore.getValueAt(parentDataStoreRow, name));
        }
        else {
          addFunctionToken(name);
        }
        minusIsANumberSign = false;
      }
    }
  }

  /**
   * True when ch1 occurs in operatorsStr; the lexer uses this to pick its operator branch.
   */
  public boolean isThisCharAnOperator(char ch1)
  {
    if(operatorsStr.indexOf(ch1) == -1) {
      return false;
    }
    return true;
  }

  /**
   * Only one-character strings found in operatorsStr count. The length test must come first,
   * because indexOf also finds longer substrings such as "&|". Relational tokens fail here and
   * take the relational branch of mergeTokens.
   */
  public boolean isThisStringAnOperator(String str1)
  {
    if(str1.length() != 1 || operatorsStr.indexOf(str1) == -1) {
      return false;
    }
    return true;
  }

  /**
   * Compares the left operator with the right one. The result is 0 when both are in the same
   * group, 1 when the left one binds at least as tightly, and 2 when the right one binds tighter.
   * A missing left operator counts as 2 and a missing right one as 1.
   */
  public int getPriority(MyCalcToken left, MyCalcToken right)
  {
    // Operators absent from the table, such as ')' or ',', fall to the defaults: as the left
    // operator nothing matches, so the result stays 1, and as the right one every group returns 1.
    int result = 1;

    if(left == null && right == null) {
      result = 0;
    }
    else if(left == null) {
      result = 2;
    }
    else if(right == null) {
      result = 1;
    }
    else {
      String leftOp = left.getOperator();
      String rightOp = right.getOperator();

      // Apart from '(' and '!', which each report the other as binding tighter, the groups rank
      // from tightest to loosest as '(', '!', '* /', '+ -', '< > <= >=', '= <>', '&', '|'; e.g.
      // left '+' with right '*' gives 2, left '*' with right '+' gives 1.
      if(leftOp.equals("(")) {
        if(rightOp.equals("(")) {
          result = 0;
        }
        else if(rightOp.equals("!")) {
          result = 2;
        }
        else {
          result = 1;
        }
      }
      else if(leftOp.equals("!")) {
        if(rightOp.equals("(")) {
          result = 2;
        }
        else if(rightOp.equals("!")) {
          result = 0;
        }
        else {
          result = 1;
        }
      }
      else if(leftOp.equals("*") || leftOp.equals("/")) {
        if(rightOp.equals("(")) {
          result = 2;
        }
        else if(rightOp.equals("!")) {
          result = 2;
        }
        else if(rightOp.equals("*") || rightOp.equals("/")) {
          result = 0;
        }
        else {
          result = 1;
        }
      }
      else if(leftOp.equals("+") || leftOp.equals("-")) {
        if(rightOp.equals("(")) {
          result = 2;
        }
        else if(rightOp.equals("!")) {
          result = 2;
        }
        else if(rightOp.equals("*") || rightOp.equals("/")) {
          result = 2;
        }
        else if(rightOp.equals("+") || rightOp.equals("-")) {
          result = 0;
        }
        else {
          result = 1;
        }
      }
      else if(leftOp.equals("<") || leftOp.equals(">") || leftOp.equals("<=") || leftOp.equals(">=")) {
        if(rightOp.equals("(")) {
          result = 2;
        }
        else if(rightOp.equals("!")) {
          result = 2;
        }
        else if(rightOp.equals("*") || rightOp.equals("/")) {
          result = 2;
        }
        else if(rightOp.equals("+") || rightOp.equals("-")) {
          result = 2;
        }
        else if(rightOp.equals("<") || rightOp.equals(">") || rightOp.equals("<=") || rightOp.equals(">=")) {
          result = 0;
        }
        else {
          result = 1;
        }
      }
      else if(leftOp.equals("=") || leftOp.equals("<>")) {
        if(rightOp.equals("(")) {
          result = 2;
        }
        else if(rightOp.equals("!")) {
          result = 2;
        }
        else if(rightOp.equals("*") || rightOp.equals("/")) {
          result = 2;
        }
        else if(rightOp.equals("+") || rightOp.equals("-")) {
          result = 2;
        }
        else if(rightOp.equals("<") || rightOp.equals(">") || rightOp.equals("<=") || rightOp.equals(">=")) {
          result = 2;
        }
        else if(rightOp.equals("=") || rightOp.equals("<>")) {
          result = 0;
        }
        else {
          result = 1;
        }
      }
      else if(leftOp.equals("&")) {
        if(rightOp.equals("(")) {
          result = 2;
        }
        else if(rightOp.equals("!")) {
          result = 2;
        }
        else if(rightOp.equals("*") || rightOp.equals("/")) {
          result = 2;
        }
        else if(rightOp.equals("+") || rightOp.equals("-")) {
          result = 2;
        }
        else if(rightOp.equals("<") || rightOp.equals(">") || rightOp.equals("<=") || rightOp.equals(">=")) {
          result = 2;
        }
        else if(rightOp.equals("=") || rightOp.equals("<>")) {
          result = 2;
        }
        else if(rightOp.equals("&")) {
          result = 0;
        }
        else {
          result = 1;
        }
      }
      else if(leftOp.equals("|")) {
        if(rightOp.equals("(")) {
          result = 2;
        }
        else if(rightOp.equals("!")) {
          result = 2;
        }
        else if(rightOp.equals("*") || rightOp.equals("/")) {
          result = 2;
        }
        else if(rightOp.equals("+") || rightOp.equals("-")) {
          result = 2;
        }
        else if(rightOp.equals("<") || rightOp.equals(">") || rightOp.equals("<=") || rightOp.equals(">=")) {
          result = 2;
        }
        else if(rightOp.equals("=") || rightOp.equals("<>")) {
          result = 2;
        }
        else if(rightOp.equals("&")) {
          result = 2;
        }
        else if(rightOp.equals("|")) {
          result = 0;
        }
        else {
          result = 1;
        }
      }
    }
    return result;
  }

  /**
   * Reduces tokens to one and returns its object, scanning left to right in passes while a pass
   * changes the size. e.g. for 2+3*4, '+' waits because getPriority(+, *) is 2; '*' then merges
   * 3*4 into 12 and the next pass merges 2+12 into Integer 14, since 14.0 is whole. If more than
   * one token remains, the tokens are printed and MyCalcException is thrown.
   */
  public Object calculate()
              throws java.lang.Throwable
  {
    boolean accept   = false;

    int              i = 0;
    int              stepBack = 0;

    MyCalcToken        prevOperator = null;
    MyCalcToken        nextOperator = null;
    MyCalcToken        prevValue = null;

    int                oldSize = 0;

    MyCalcParam        prevOperatorPos = new MyCalcParam();
    MyCalcParam        prevValuePos = new MyCalcParam();
    MyCalcParam        nextOperatorPos = new MyCalcParam();
    MyCalcParam        nextValuePos = new MyCalcParam();

    MyCalcToken        nextValue = null;

    do {

      // A pass that merges nothing leaves the size unchanged and ends the loop, so an expression
      // that cannot be reduced further stops instead of looping forever.
      oldSize = tokens.size();

      accept = true;

      for(i = 0; i < tokens.size(); i++) {

        // bracketEvaluate returns how far back it moved after collapsing a group, and stepping i
        // back lets tokens now next to the new value be checked again, e.g. an operator just
        // before a collapsed "(5)".
        while(true) {
          stepBack = bracketEvaluate(i);
          i -= stepBack;
          if(stepBack == 0) {
            break;
          }
          // A group that starts at index 0 sets the step back past the start, e.g. "(5)" at mark 1
          // returns 2, so i is clamped to 0.
          if(i < 0) {
            i = 0;
          }
        }

        // no token
        if(getToken(i) == null) {
          ;
        }
        // not an operator
        else if(getToken(i).isOperator() == false) {
          ;
        }
        // otherwise
        else {

          // The search methods set a position only when they find a token, so fresh MyCalcParam
          // objects keep positions found for an earlier operator out of this one.
          prevOperatorPos = new MyCalcParam();
          nextOperatorPos = new MyCalcParam();
          prevOperator = getPreviousOperatorToken(i, prevOperatorPos);
          nextOperator = getNextOperatorToken(i, nextOperatorPos);

          prevValuePos = new MyCalcParam();
          nextValuePos = new MyCalcParam();
          prevValue = getPreviousValueToken(i, prevValuePos);
          nextValue = getNextValueToken(i, nextValuePos);

          // accept
          if(prevValue == null) {
            ;
          }
          else if(prevOperator == null) {
            ;
          }
          else if(prevValuePos.getInt() < prevOperatorPos.getInt()) {
            ;
          }
          else if(prevOperator.getOperator().equals("(") == false) {
            ;
          }
          else {
            // When the nearest value lies after the nearest '(', that bracket does not bound the
            // operator, so it is dropped from the priority check; e.g. in "(2+3)", at '+' the
            // value 2 sits after '(' and '+' is compared only with what follows.
            prevOperator = null;
          }

          if(nextValue == null) {
            ;
          }
          else if(nextOperator == null) {
            ;
          }
          else if(nextValuePos.getInt() <= nextOperatorPos.getInt()) {
            ;
          }

          int      priority1 = 0;
          int      priority2 = 0;

          // runs only if the operator is not a bracket operator
          // and it is not followed by an opening bracket
          accept = true;
          if(getToken(i).isBracketOperator() == true) {
            accept = false;
          }
          if(accept == false) {
            ;
          }
          else if(nextOperator != null && nextOperator.isOpenBracketOperator() == true) {
            accept = false;
          }

          if(accept == true) {

            // priority1 compares the operator with the one before it, and priority2 with the one
            // after. Ties merge at once, which makes equal groups run left to right: in 8-3-2 the
            // first '-' has no previous operator and priority2 0, so 8-3 becomes 5 before 5-2.
            priority1 = getPriority(prevOperator, getToken(i));
            priority2 = getPriority(getToken(i), nextOperator);

            // accept
            if(prevOperator == null && nextOperator != null && (priority2 == 0 || priority2 == 1)) {
              accept = true;
            }
            else if(prevOperator == null && nextOperator != null && (priority2 == 2)) {
              accept = false;
            }
            else if(prevOperator != null && nextOperator != null) {

              // nyilt es zart zarojel operatorok kozott mindig elfut
              if(prevOperator.isOpenBracketOperator() == true && nextOperator.isCloseBracketOperator() == true) {
                accept = true;
              }
              // azok kozul elfut
              else if(priority1 == 0 && priority2 == 0) {
                accept = true;
              }
              else if(priority1 == 2 && priority2 == 1) {
                // This operator binds tighter than the one before and at least as tightly as the
                // one after, e.g. '*' in 1+2*3-4, where getPriority(+, *) is 2 and getPriority(*,
                // -) is 1.
                accept = true;
              }
              else if(priority1 == 2 && priority2 == 0) {
                accept = true;
              }
              else if(priority1 == 0 && priority2 == 1) {
                accept = true;
              }
              else if(priority1 == 0 && priority2 == 0) {
                accept = true;
              }
              else {
                accept = false;
              }
            }
            else if(prevOperator != null && nextOperator == null) {
              // For the last operator only the earlier one matters; it merges when both are in the
              // same group or this one binds tighter, and waits when the earlier one binds at
              // least as tightly.
              if(priority1 == 0) {
                accept = true;
              }
              else if(priority1 == 2) {
                accept = true;
              }
              else {
                accept = false;
              }
            }
            else {
              // With no operator on either side, e.g. once the brackets around it have gone, the
              // operator merges.
              accept = true;
            }
          }
          if(accept) {
            // '!' is unary: passing i - 1 puts the operator at mark + 1 and its operand at mark +
            // 2, while the token at i - 1 stays untouched. e.g. in [TRUE, &, !, FALSE], '!' at
            // index 2 uses mark 1.
            if(getToken(i).getOperator().equals("!") == true) {
              accept = mergeTokens(i - 1) != 0;
            }
            else {
              // prevValuePos is set only when a value precedes the operator; when it is unset, as
              // in "*3", a syntax error is thrown, showing oldExpStr.
              if(prevValuePos.isNull() == true) {
                throw new MyCalcException(MyUtil.fordit("Syntax error") + ":\n" + "      " + oldExpStr);
              }
              accept = mergeTokens(prevValuePos.getInt()) != 0;
            }
            // A merge the operand types do not support ends this pass early. The passes stop once
            // the size no longer changes, and the tokens left over then lead to the exception
            // below.
            if(accept == false) {
              break;
            }
            // Stepping back one and collapsing brackets around the new value lets the loop's i++
            // land right after it; e.g. for "(2+3)" the merge leaves [(, 5, )], and
            // bracketEvaluate(1) turns that into [5].
            i --;
            while(true) {
              stepBack = bracketEvaluate(i);
              i -= stepBack;
              if(stepBack == 0) {
                break;
              }
            }
          }
        }
      }
    }
    while(oldSize != tokens.size()) ;

    // Exactly one token means a full reduction; an empty expression leaves no tokens and so also
    // ends in the exception below.
    if(tokens.size() == 1) {
      return ((MyCalcToken)tokens.elementAt(0)).getObject();
    }
    else {
      String tokenText = "";
      int k = 0;
      for(k = 0; k < tokens.size(); k++) {
        tokenText += (((MyCalcToken)tokens.elementAt(k)).toString()) + " ";
      }
      // The dump of the leftover tokens goes through MyUtil.println, while the exception text only
      // carries oldExpStr.
      MyUtil.println("An error occurred during the processing of the following expression:" + tokenText);
      throw new MyCalcException(getErrorOccurredString());
    }
  }

  /**
   * Builds the message from fixed phrases passed through MyUtil.fordit and the text last given to
   * setExpression.
   */
  public String getErrorOccurredString()
  {
    return MyUtil.fordit("An error occurred during the processing of the following expression") + ":\n" + "     " + MyUtil.fordit("Expression:") + " " + oldExpStr + "\n";
  }

  /**
   * Collapses the group that starts with the '(' at mark, or whose first value sits at mark, and
   * returns mark - i, the step back for the caller. A group counts only as '(' followed by values
   * separated by commas and then ')', with no operator left inside. Without a function before it,
   * brackets around zero or one value are removed; with one, the function token is replaced by its
   * result. It returns 0 when nothing changed.
   */
  public int bracketEvaluate(int mark)
             throws java.lang.Throwable
  {
    MyCalcToken   openBracket = getToken(mark);
    MyCalcToken   prevToken = null;
    MyCalcToken   curToken = null;

    int                 i = 0;
    int                 argCount = 0;
    int                 openBracketIndex = 0;
    int                 bracketTokenCount = 0;
    int                 columnIndex = 0;

    MyCalcToken     functionToken = null;
    MyCalcToken     arg3 = null;
    MyCalcToken     arg1 = null;
    MyCalcToken     arg2 = null;
    MyCalcToken[]   args = null;

    int     rowCount = 0;
    int     newRow = 0;
    int     row = 0;
    double  sum = 0.0;

    // -1 in argCount means no valid group; it stays so when the token at mark is neither '(' nor a
    // value right after '('.
    argCount = -1;
    openBracketIndex = -1;

    if(openBracket == null) {
      ;
    }
    else if(openBracket.isValue() == true) {
      // a value directly after an opening bracket
      openBracketIndex = mark - 1;
      openBracket = getToken(openBracketIndex);
      if(openBracket == null || openBracket.isOpenBracketOperator() == false) {
        openBracket = null;
        openBracketIndex = -1;
      }
    }
    else if(openBracket.isOpenBracketOperator() == true) {
      openBracketIndex = mark;
    }

    functionToken = null;
    if(openBracket == null) {
      ;
    }
    else if(openBracket.isOpenBracketOperator() == false) {
      ;
    }
    else {
      // A function token right before '(' makes this a call; any other token before it makes it a
      // plain bracket group.
      prevToken = getToken(openBracketIndex - 1);
      if(prevToken == null) {
        ;
      }
      else if(prevToken.isFunction() == false) {
        ;
      }
      else {
        functionToken = prevToken;
      }

      // collect the arguments up to the closing bracket
      MyVector argV = new MyVector();
      i = openBracketIndex + 1;
      bracketTokenCount = 0;
      argCount = 0;
      // The walk accepts only the steps '(' to ')', '(' to value, value to ',', ',' to value and
      // value to ')'; any operator, nested bracket or misplaced comma falls to the invalid case.
      // e.g. "(1,2)" gives 2 arguments and a bracketTokenCount of 4, while "(1+2)" fails at '+'.
      while(true) {
        if(i < tokens.size()) {
          prevToken = getToken(i - 1);
          curToken = getToken(i);
          bracketTokenCount++;
          if(curToken != null) {
            if(curToken.isCloseBracketOperator() == true) {
              if(prevToken != null && (prevToken.isOpenBracketOperator() == true || prevToken.isValue() == true)) {
                break;
              }
            }
            else if(curToken.isValue() == true) {
              if(prevToken != null && (prevToken.isOpenBracketOperator() == true || prevToken.isComma() == true)) {
                argCount++;
                argV.add(curToken);
                i ++;
                continue;
              }
            }
            else if(curToken.isComma() == true && prevToken != null && prevToken.isValue() == true) {
              i ++;
              continue;
            }
          }
        }
        // not a valid argument list
        bracketTokenCount = 0;
        argCount = -1;
        break;
      }
      // Only the first three arguments get the arg1 to arg3 shortcuts, which is all the built-ins
      // use; myCalcFunctions receives the whole args array.
      if(argCount >= 0) {
        args = new MyCalcToken[argCount];
      }
      else {
        args = new MyCalcToken[0];
      }
      if(argCount > 0) {
        for(int k = 0; k < argV.size(); k++) {
          args[k] = (MyCalcToken)argV.get(k);
        }
        arg1 = argCount >= 1 ? args[0] : null;
        arg2 = argCount >= 2 ? args[1] : null;
        arg3 = argCount >= 3 ? args[2] : null;
      }
    }

    // An invalid group leaves tokens as they are and makes the method return 0.
    if(argCount == -1) {
      i = mark;
    }
    else if(functionToken == null || functionToken.isFunction() == false) {
      // brackets without a function: only the brackets are removed
      if(argCount == 0) {
        // For "()" the brackets are adjacent; removing the higher index first keeps
        // openBracketIndex pointing at '('.
        tokens.removeElementAt(openBracketIndex + 1);
        tokens.removeElementAt(openBracketIndex);
      }
      else {
        // For a single value, ')' sits at openBracketIndex + 2 and goes first, so [(, 5, )]
        // becomes [5].
        tokens.removeElementAt(openBracketIndex + 2);
        tokens.removeElementAt(openBracketIndex);
      }
      // Stepping back to the token before '(' lets the caller check it again against the freed
      // value, e.g. an operator or '!'.
      i = openBracketIndex - 1;
    }
    else {
      String  functionStr = functionToken.getFunction();
      // Only the upper-cased name is compared, so built-in names match in any case, and
      // myCalcFunctions receives the upper-cased form as well.
      String  functionName = functionStr.toUpperCase();
      MyCalcResult result = new MyCalcResult();
      // The first argument is loaded into result by its type before dispatch. One-argument
      // functions therefore work on result.newNumber, newString, newDate and so on, not on arg1
      // directly.
      if(argCount == 0) {
        ;
      }
      else if(arg1.isNull() == true) {
        ;
      }
      else if(arg1.isNumber() == true) {
        result.newNumber = arg1.getNumber().doubleValue();
      }
      else if(arg1.isString() == true) {
        result.newString = arg1.getString();
      }
      else if(arg1.isDate() == true) {
        result.newDate = arg1.getDate();
      }
      else if(arg1.isTimestamp() == true) {
        result.newTimestamp = arg1.getTimestamp();
      }
      else if(arg1.isBoolean() == true) {
        result.newBoolean = arg1.getBoolean();
      }

      // known starts true, and every branch that does not recognise the name and argument types
      // sets it false; only then is myCalcFunctions asked.
      result.known = true;
      if(enableInternalFunctionToken == false) {
        result.known = false;
      }
      else if(argCount == 0) {
        if(functionName.equals("RANDOM")) {
          result.newNumber = Math.random();
        }
        else if(functionName.equals("COUNT")) {
          // COUNT without arguments is the data-store row count, or 0 when there is no data store.
          result.newNumber = 0.0;
          if(parentDataStore != null) {
            result.newNumber = parentDataStore.getRowCount();
          }
        }
        else {
          result.known = false;
        }
      }
      else if(argCount == 1) {
        // One-argument built-ins are picked by the type of arg1, so e.g. LEN(5) matches nothing
        // here and goes to myCalcFunctions.
        if(arg1.isNumber() == true) {
          if(functionName.equals("SQRT")) {
            result.newNumber = Math.sqrt(result.newNumber);
          }
          else if(functionName.equals("SIN")) {
            result.newNumber = Math.sin(result.newNumber);
          }
          else if(functionName.equals("COS")) {
            result.newNumber = Math.cos(result.newNumber);
          }
          else if(functionName.equals("TAN")) {
            result.newNumber = Math.tan(result.newNumber);
          }
          else if(functionName.equals("ASIN")) {
            result.newNumber = Math.asin(result.newNumber);
          }
          else if(functionName.equals("ACOS")) {
            result.newNumber = Math.acos(result.newNumber);
          }
          else if(functionName.equals("ATAN")) {
            result.newNumber = Math.atan(result.newNumber);
          }
          else if(functionName.equals("EXP")) {
            result.newNumber = Math.exp(result.newNumber);
          }
          else if(functionName.equals("LOG")) {
            result.newNumber = Math.log(result.newNumber);
          }
          else if(functionName.equals("CEIL")) {
            result.newNumber = Math.ceil(result.newNumber);
          }
          else if(functionName.equals("FLOOR")) {
            result.newNumber = Math.floor(result.newNumber);
          }
          else if(functionName.equals("RINT")) {
            result.newNumber = Math.rint(result.newNumber);
          }
          else if(functionName.equals("ROUND")) {
            // Math.round returns a long that is stored as a double, so ROUND(2.5) gives 3.0, which
            // becomes Integer 3 below.
            result.newNumber = Math.round(result.newNumber);
          }
          else if(functionName.equals("ABS")) {
            result.newNumber = Math.abs(result.newNumber);
          }
          else if(functionName.equals("TOSTRING") || functionName.equals("STRING")) {
            // Uses the argument's own Number, so TOSTRING(3) gives "3" and TOSTRING(1.5) gives
            // "1.5", not the double copy held in result.
            result.newString = arg1.getNumber().toString();
            result.resultIsString = true;
          }
          else if(functionName.equals("CHAR") || functionName.equals("CHARACTER")) {
            // The integer part is cast to a char, e.g. CHAR(65) gives "A".
            result.newString = "" + new Character((char)arg1.getNumber().intValue());
            result.resultIsString = true;
          }
          else {
            result.known = false;
          }
        }
        else if(arg1.isString() == true) {
          if(functionName.equals("LEN")) {
            result.newNumber = result.newString.length();
          }
          else if(functionName.equals("LENGTH")) {
            result.newNumber = result.newString.length();
          }
          else if(functionName.equals("UPPER") || functionName.equals("TOUPPERCASE")) {
            result.newString = result.newString.toUpperCase();
            result.resultIsString = true;
          }
          else if(functionName.equals("LOWER") || functionName.equals("TOLOWERCASE")) {
            result.newString = result.newString.toLowerCase();
            result.resultIsString = true;
          }
          else if(functionName.equals("TRIM") || functionName.equals("ALLTRIM")) {
            result.newString = result.newString.trim();
            result.resultIsString = true;
          }
          else if(functionName.equals("INT") || functionName.equals("TOINT")) {
            result.newNumber = MyUtil.stringToInt(result.newString);
          }
          else if(functionName.equals("DOUBLE") || functionName.equals("TODOUBLE") || functionName.equals("DEC")) {
            result.newNumber = MyUtil.stringToDouble(result.newString);
          }
          else if(functionName.equals("DATE") || functionName.equals("TODATE") || functionName.equals("TO_DATE")) {
            // java.sql.Date.valueOf needs the yyyy-[m]m-[d]d form and Timestamp.valueOf the
            // yyyy-[m]m-[d]d hh:mm:ss[.f...] form; other text throws IllegalArgumentException out
            // of calculate.
            result.newDate = java.sql.Date.valueOf(result.newString);
            result.resultIsDate = true;
          }
          else if(functionName.equals("DATETIME") || functionName.equals("TODATETIME") || functionName.equals("TO_DATETIME") || functionName.equals("TIMESTAMP") || functionName.equals("TOTIMESTAMP") || functionName.equals("TO_TIMESTAMP")) {
            result.newTimestamp = java.sql.Timestamp.valueOf(result.newString);
            result.resultIsTimestamp = true;
          }
          else if(functionName.equals("SUM") || functionName.equals("AVG")) {
            // The argument is an expression evaluated once per data-store row by one copied
            // MyCalc, which has default enable flags and operatorsStr; parentDataStore must be
            // set. Null results are skipped but still counted by AVG, which divides by all rows
            // visited: rows giving 2, null and 4 yield SUM 6 and AVG 2. With no rows AVG is 0.
            MyCalc rowCalc = new MyCalc(this, true);
            String  expressionStr = result.newString;
            Object  obj = null;
            rowCount = parentDataStore.getRowCount();
            row = 0;
            sum = 0.0;
            while(row < rowCount) {
              rowCalc.setExpression(expressionStr, row);
              obj = rowCalc.calculate();
              if(obj == null) {
                ;
              }
              else if(obj instanceof Number) {
                sum += ((Number)obj).doubleValue();
              }
              else {
                throw new MyCalcException(MyUtil.fordit("This is not a numeric expression") + ":\n" + "   " + expressionStr + "\n" + MyUtil.fordit("Result:") + obj + "\n" + MyUtil.fordit("Type:") + obj.getClass());
              }
              row ++;
            }
            if(functionName.equals("SUM")) {
              result.newNumber = sum;
            }
            else if(functionName.equals("AVG")) {
              if(row == 0) {
                result.newNumber = 0.0;
              }
              else {
                result.newNumber = sum / (double)row;
              }
            }
          }
          else if(functionName.equals("MAX") || functionName.equals("MIN")) {
            // Row results are compared with MyUtil.compare and nulls are skipped; the first
            // non-null is the starting value and ties keep the earlier row. The winner's runtime
            // type picks the result field, and any type other than Number, Boolean, Date or
            // Timestamp becomes its toString.
            MyCalc rowCalc = new MyCalc(this, true);
            String  expressionStr = result.newString;
            Object  obj = null;
            rowCount = parentDataStore.getRowCount();
            row = 0;
            while(row < rowCount) {
              rowCalc.setExpression(expressionStr, row);
              Object obj2 = rowCalc.calculate();
              if(obj2 == null) {
                ;
              }
              else if(obj == null) {
                obj = obj2;
              }
              else if(MyUtil.compare(obj2, obj) > 0 && functionName.equals("MAX")) {
                obj = obj2;
              }
              else if(MyUtil.compare(obj2, obj) < 0 && functionName.equals("MIN")) {
                obj = obj2;
              }
              row ++;
            }
            if(obj == null) {
              ;
            }
            else if(obj instanceof Number) {
              result.newNumber = ((Number)obj).doubleValue();
            }
            else if(obj instanceof Boolean) {
              result.newBoolean = ((Boolean)obj).booleanValue();
              result.resultIsBoolean = true;
            }
            else if(obj instanceof java.sql.Date) {
              result.newDate = (java.sql.Date)obj;
              result.resultIsDate = true;
            }
            else if(obj instanceof java.sql.Timestamp) {
              result.newTimestamp = (java.sql.Timestamp)obj;
              result.resultIsTimestamp = true;
            }
            else {
              result.newString = obj.toString();
              result.resultIsString = true;
            }
          }
          else if(functionName.equals("NEXT") || functionName.equals("PREV") || functionName.equals("PREVIOUS")) {
            // The argument names a column, and the value comes from the row after or before
            // parentDataStoreRow. Out of range, the short column type "S" gives "", "N" gives 0
            // and "D" gives a null timestamp, e.g. NEXT on the last row of an "N" column gives 0.
            // An unknown column leaves the call to myCalcFunctions.
            columnIndex = this.parentDataStore != null ? parentDataStore.getColumnNumber(result.newString) : -1;
            if(columnIndex == -1) {
              result.known = false;
            }
            else {
              int          currentRow = parentDataStoreRow;
              newRow = functionName.equals("NEXT") ? currentRow + 1 : currentRow - 1;
              Object       obj = null;
              String       type = MyDataStore.getShortColumnType(parentDataStore.getColumnDbType(columnIndex));
              if(newRow >= 0 && newRow < parentDataStore.getRowCount()) {
                obj = parentDataStore.getValueAt(newRow, columnIndex);
                if("S".equals(type)) {
                  result.newString = "" + obj;
                  result.resultIsString = true;
                }
                else if("N".equals(type)) {
                  result.newNumber = ((Number)obj).doubleValue();
                }
                else if("D".equals(type)) {
                  result.newTimestamp = (java.sql.Timestamp)obj;
                  result.resultIsTimestamp = true;
                }
                else {
                  result.known = false;
                }
              }
              else {
                if("S".equals(type)) {
                  result.newString = "";
                  result.resultIsString = true;
                }
                else if("N".equals(type)) {
                  result.newNumber = 0.0;
                }
                else if("D".equals(type)) {
                  result.newTimestamp = null;
                  result.resultIsTimestamp = true;
                }
                else {
                  result.known = false;
                }
              }
            }
          }
          else {
            result.known = false;
          }
        }
        else if(arg1.isDate() == true) {
          // These are the java.util.Date getters: YEAR is the year minus 1900, MONTH counts from
          // 0, DAY is the weekday with Sunday as 0, and TIME is milliseconds since the epoch.
          if(functionName.equals("YEAR")) {
            result.newNumber = result.newDate.getYear();
          }
          else if(functionName.equals("MONTH")) {
            result.newNumber = result.newDate.getMonth();
          }
          else if(functionName.equals("DAY")) {
            result.newNumber = result.newDate.getDay();
          }
          else if(functionName.equals("HOURS")) {
            result.newNumber = result.newDate.getHours();
          }
          else if(functionName.equals("MINUTES")) {
            result.newNumber = result.newDate.getMinutes();
          }
          else if(functionName.equals("SECONDS")) {
            result.newNumber = result.newDate.getSeconds();
          }
          else if(functionName.equals("TIME")) {
            result.newNumber = result.newDate.getTime();
          }
          else if(functionName.equals("TOSTRING") || functionName.equals("STRING")) {
            result.newString = arg1.getDate().toString();
            result.resultIsString = true;
          }
          else {
            result.known = false;
          }
        }
        else if(arg1.isTimestamp() == true) {
          // Same getters and meanings as in the date branch, read from the timestamp.
          if(functionName.equals("YEAR")) {
            result.newNumber = result.newTimestamp.getYear();
          }
          else if(functionName.equals("MONTH")) {
            result.newNumber = result.newTimestamp.getMonth();
          }
          else if(functionName.equals("DAY")) {
            result.newNumber = result.newTimestamp.getDay();
          }
          else if(functionName.equals("HOURS")) {
            result.newNumber = result.newTimestamp.getHours();
          }
          else if(functionName.equals("MINUTES")) {
            result.newNumber = result.newTimestamp.getMinutes();
          }
          else if(functionName.equals("SECONDS")) {
            result.newNumber = result.newTimestamp.getSeconds();
          }
          else if(functionName.equals("TIME")) {
            result.newNumber = result.newTimestamp.getTime();
          }
          else if(functionName.equals("TOSTRING") || functionName.equals("STRING")) {
            result.newString = arg1.getTimestamp().toString();
            result.resultIsString = true;
          }
          else {
            result.known = false;
          }
        }
        else {
          result.known = false;
        }
      }
      else if(argCount == 2) {
        if(arg1.isString() == true && arg2.isString() == true) {
          // The results are 0-based indexes, or -1 when the text is absent, e.g. POS('abc','c')
          // gives 2.
          if(functionName.equals("POS") || functionName.equals("INDEXOF") || functionName.equals("CHARINDEX")) {
            result.newNumber = result.newString.indexOf(arg2.getString());
          }
          else if(functionName.equals("LASTINDEXOF")) {
            result.newNumber = result.newString.lastIndexOf(arg2.getString());
          }
          else if(functionName.equals("AVGWHERE") || functionName.equals("SUMWHERE")) {
            // The second string is a per-row condition: a null result counts as false, and any
            // non-Boolean result skips the row. AVGWHERE divides by the rows that passed, cnt,
            // including those whose value was null; e.g. values 2, 4, 9 with conditions true,
            // true, false give SUMWHERE 6 and AVGWHERE 3.
            MyCalc rowCalc = new MyCalc(this, true);
            MyCalc whereCalc = new MyCalc(this, true);
            String expressionStr = result.newString;
            String whereCriteriaStr = arg2.getString();
            Object obj2 = null;
            rowCount = parentDataStore.getRowCount();
            row = 0;
            sum = 0.0;
            int cnt = 0;
            while(row < rowCount) {
              whereCalc.setExpression(whereCriteriaStr, row);
              Object criterion = whereCalc.calculate();
              if(criterion == null) {
                criterion = Boolean.FALSE;
              }
              if((criterion instanceof Boolean) && ((Boolean)criterion).booleanValue()) {
                rowCalc.setExpression(expressionStr, row);
                obj2 = rowCalc.calculate();
                if(obj2 == null) {
                  ;
                }
                else if(obj2 instanceof Number) {
                  sum += ((Number)obj2).doubleValue();
                }
                else {
                  throw new MyCalcException(MyUtil.fordit("This is not a numeric expression") + ":\n" + "   " + expressionStr + "\n" + MyUtil.fordit("Result:") + obj2 + "\n" + MyUtil.fordit("Type:") + obj2.getClass());
                }
                cnt ++;
              }
              row ++;
            }
            if(functionName.equals("SUMWHERE")) {
              result.newNumber = sum;
            }
            else if(functionName.equals("AVGWHERE")) {
              if(cnt == 0) {
                result.newNumber = 0.0;
              }
              else {
                result.newNumber = sum / (double)cnt;
              }
            }
          }
          else {
            result.known = false;
          }
        }
        else if(arg1.isNumber() == true && arg2.isNumber() == true) {
          if(functionName.equals("ROUND")) {
            // The second argument is the digit count for MyUtil.round; intValue drops any fraction
            // of it.
            result.newNumber = MyUtil.round(result.newNumber, arg2.getNumber().intValue());
          }
          else if(functionName.equals("COUNTRANGE")) {
            // The bounds are clipped to the data store, e.g. COUNTRANGE(-5, 100) over 10 rows
            // becomes rows 0 to 9 and gives 10; a reversed range such as (5, 2) gives 2 - 5 + 1 =
            // -2.
            result.newNumber = 0.0;
            if(parentDataStore != null) {
              int firstRow = (arg1.getNumber().intValue() < 0) ? 0 : arg1.getNumber().intValue();
              int lastRow = (arg2.getNumber().intValue() > parentDataStore.getRowCount() - 1) ? parentDataStore.getRowCount() - 1 : arg2.getNumber().intValue();
              rangeCalc(functionName, "", firstRow, lastRow, result);
            }
          }
          else {
            result.known = false;
          }
        }
        else if(arg1.isString() == true && arg2.isNumber() == true) {
          if(functionName.equals("LEFT")) {
            result.newString = MyUtil.left(result.newString, arg2.getNumber().intValue());
            result.resultIsString = true;
          }
          else if(functionName.equals("RIGHT")) {
            result.newString = MyUtil.right(result.newString, arg2.getNumber().intValue());
            result.resultIsString = true;
          }
          else {
            result.known = false;
          }
        }
        else {
          result.known = false;
        }
      }
      else if(argCount == 3) {
        if(arg1.isString() == true && arg2.isNumber() == true && arg3.isNumber() == true) {
          if(functionName.equals("SUBSTRING")) {
            // SUBSTRING takes a start and an end index and MID a start and a length, so
            // SUBSTRING('abcdef',1,3) and MID('abcdef',1,2) both give "bc"; indexes out of range
            // throw StringIndexOutOfBoundsException.
            result.newString = result.newString.substring(arg2.getNumber().intValue(), arg3.getNumber().intValue());
            result.resultIsString = true;
          }
          else if(functionName.equals("MID")) {
            result.newString = result.newString.substring(arg2.getNumber().intValue(), arg2.getNumber().intValue() + arg3.getNumber().intValue());
            result.resultIsString = true;
          }
          else if(functionName.equals("AVGRANGE") || functionName.equals("SUMRANGE")) {
            // The arguments are an expression, a first row and a last row, clipped like
            // COUNTRANGE; parentDataStore must be set.
            int firstRow = (arg2.getNumber().intValue() < 0) ? 0 : arg2.getNumber().intValue();
            int lastRow = (arg3.getNumber().intValue() > parentDataStore.getRowCount() - 1) ? parentDataStore.getRowCount() - 1 : arg3.getNumber().intValue();
            rangeCalc(functionName, result.newString, firstRow, lastRow, result);
          }
          else {
            result.known = false;
          }
        }
        else if(arg1.isString() == true && arg2.isString() == true && arg3.isString() == true) {
          if(functionName.equals("REPLACEALL")) {
            // The second argument is a regular expression and the third a replacement in which '$'
            // and '\' are special, e.g. REPLACEALL('a.b','.','-') gives "---".
            result.newString = result.newString.replaceAll(arg2.getString(), arg3.getString());
            result.resultIsString = true;
          }
          else if(functionName.equals("REPLACEFIRST")) {
            result.newString = result.newString.replaceFirst(arg2.getString(), arg3.getString());
            result.resultIsString = true;
          }
          else {
            result.known = false;
          }
        }
        else if(arg1.isBoolean() == true && arg2.isNumber() == true && arg3.isNumber() == true) {
          // IF picks arg2 or arg3 by the boolean already loaded into result.newBoolean. Both
          // branches arrive already evaluated and must share a type, so e.g. IF(TRUE, 1, 'x')
          // matches none of these shapes and goes to myCalcFunctions.
          if(functionName.equals("IF")) {
            if(result.newBoolean) {
              result.newNumber = arg2.getNumber().doubleValue();
            }
            else {
              result.newNumber = arg3.getNumber().doubleValue();
            }
          }
          else {
            result.known = false;
          }
        }
        else if(arg1.isBoolean() == true && arg2.isString() == true && arg3.isString() == true) {
          if(functionName.equals("IF")) {
            if(result.newBoolean) {
              result.newString = arg2.getString();
            }
            else {
              result.newString = arg3.getString();
            }
            result.resultIsString = true;
          }
          else {
            result.known = false;
          }
        }
        else if(arg1.isBoolean() == true && arg2.isDate() == true && arg3.isDate() == true) {
          if(functionName.equals("IF")) {
            if(result.newBoolean) {
              result.newDate = arg2.getDate();
            }
            else {
              result.newDate = arg3.getDate();
            }
            result.resultIsDate = true;
          }
          else {
            result.known = false;
          }
        }
        else if(arg1.isBoolean() == true && arg2.isTimestamp() == true && arg3.isTimestamp() == true) {
          if(functionName.equals("IF")) {
            if(result.newBoolean) {
              result.newTimestamp = arg2.getTimestamp();
            }
            else {
              result.newTimestamp = arg3.getTimestamp();
            }
            result.resultIsTimestamp = true;
          }
          else {
            result.known = false;
          }
        }
        else if(arg1.isBoolean() == true && arg2.isBoolean() == true && arg3.isBoolean() == true) {
          if(functionName.equals("IF")) {
            if(result.newBoolean) {
              result.newBoolean = arg2.getBoolean();
            }
            else {
              result.newBoolean = arg3.getBoolean();
            }
            result.resultIsBoolean = true;
          }
          else {
            result.known = false;
          }
        }
        else {
          result.known = false;
        }
      }

      // myCalcFunctions takes over by setting result.known, and it fills the same result fields
      // that the built-ins use.
      if(result.known == false && myCalcFunctions != null) {
        myCalcFunctions.evaluateFunction(this, functionName, argCount, args, result);
      }

      // remove the opening bracket and the arguments
      if(result.known == true) {
        // Removes the bracketTokenCount tokens after '(' (arguments, commas and ')') and then '('
        // itself, leaving the function token at openBracketIndex - 1; e.g. [SQRT, (, 9, )] loses 2
        // tokens and '(', and 3 is written over SQRT.
        for(int k = 1; k <= bracketTokenCount; k++) {
          tokens.removeElementAt(openBracketIndex + 1);
        }
        tokens.removeElementAt(openBracketIndex);
        // the token of function gets the result
        i = openBracketIndex - 1;
      }
      // leave the token of function unchanged
      else {
        // The function and its group stay in place and the method returns 0, so calculate moves
        // on; the leftover tokens later end in its exception.
        i = mark;
      }

      // The flags are checked in this fixed order; a numeric result without a flag becomes an
      // Integer when whole and a Double otherwise, e.g. SQRT(2) stays a Double while ABS(-3)
      // becomes Integer 3.
      if(result.known == true) {
        MyCalcToken resultToken = new MyCalcToken();
        if(result.newNumberIsNull == true) {
          resultToken.setNumber(null);
        }
        else if(result.newBooleanIsNull == true) {
          // In this branch the null boolean goes to openBracket, the "(" token found at or just
          // before mark. resultToken stays a fresh token, and that fresh token is what gets stored
          // at i.
          openBracket.setBoolean(null);
        }
        else if(result.resultIsString == true) {
          resultToken.setString(result.newString);
        }
        else if(result.resultIsDate == true) {
          resultToken.setDate(result.newDate);
        }
        else if(result.resultIsTimestamp == true) {
          resultToken.setTimestamp(result.newTimestamp);
        }
        else if(result.resultIsBoolean == true) {
          resultToken.setBoolean(result.newBoolean);
        }
        else if(result.resultIsHashSet == true) {
          resultToken.setHashSet(result.newHashSet);
        }
        else if(result.resultIsHashMap == true) {
          resultToken.setHashMap(result.newHashMap);
        }
        else if(isIntegerDouble(result.newNumber) == true) {
          resultToken.setNumber(new Integer((int)result.newNumber));
        }
        else {
          resultToken.setNumber(new Double(result.newNumber));
        }
        tokens.setElementAt(resultToken, i);
      }
    }
    return mark - i;
  }

  /**
   * Fills result for COUNTRANGE, SUMRANGE and AVGRANGE over firstRow to lastRow inclusive, bounds
   * the callers have already clipped. COUNTRANGE is plain arithmetic and reads no rows; the others
   * evaluate expressionStr per row with a copied MyCalc, skip null results and throw
   * MyCalcException for non-numeric ones. AVGRANGE divides by all rows visited and gives 0 for an
   * empty range.
   */
  public void rangeCalc(String functionName, String expressionStr, int firstRow, int lastRow, MyCalcResult result)
      throws java.lang.Throwable
  {
    int     row = 0;
    double  sum = 0.0;
    result.known = true;
    if(functionName.equals("COUNTRANGE")) {
      result.newNumber = lastRow - firstRow + 1.0;
      return;
    }
    MyCalc myCalc = new MyCalc(this, true);
    Object  obj = null;
    row = 0;
    sum = 0.0;
    while(firstRow <= lastRow) {
      myCalc.setExpression(expressionStr, firstRow);
      obj = myCalc.calculate();
      if(obj == null) {
        ;
      }
      else if(obj instanceof Number) {
        sum += ((Number)obj).doubleValue();
      }
      else {
        throw new MyCalcException(MyUtil.fordit("This is not a numeric expression") + ":\n" + "   " + expressionStr + "\n" + MyUtil.fordit("Result:") + obj + "\n" + MyUtil.fordit("Type:") + obj.getClass());
      }
      // firstRow itself serves as the cursor, so row separately counts the rows visited for the
      // AVGRANGE divisor.
      row ++;
      firstRow ++;
    }
    if(functionName.equals("SUMRANGE")) {
      result.newNumber = sum;
    }
    else if(functionName.equals("AVGRANGE")) {
      if(row == 0) {
        result.newNumber = 0.0;
      }
      else {
        result.newNumber = sum / (double)row;
      }
    }
  }

  /**
   * Replaces the operator at mark + 1 and its operands with one result token and returns 1, or
   * returns 0 and leaves tokens as they are when the operand types are not handled. Binary
   * operators read left at mark and right at mark + 2, while '!' reads only right at mark + 2 and
   * keeps the token at mark.
   */
  public int mergeTokens(int mark)
  {
    MyCalcToken    left = getToken(mark);
    MyCalcToken    operator = getToken(mark + 1);
    MyCalcToken    right = getToken(mark + 2);

    MyCalcResult result = new MyCalcResult();
    MyCalcToken  resultToken = null;
    int          arity = 0;
    boolean      bool1 = false;
    boolean      bool2 = false;
    double       doubleVal1 = 0.0;
    double       doubleVal2 = 0.0;
    String       stringVal1 = null;
    String       stringVal2 = null;
    MyHashSet    hashSet1 = null;
    MyHashSet    hashSet2 = null;
    MyHashMap    hashMap1 = null;
    MyHashMap    hashMap2 = null;
    Object       leftValue = null;
    Object       rightValue = null;

    // '<', '>', '<=', '>=', '=' and '<>' are not in operatorsStr, so they take this relational
    // branch.
    if(isThisStringAnOperator(operator.getOperator()) == false) {
      if(myCalcMerge != null) {
        myCalcMerge.evaluateMerge(this, left, operator, right, result);
      }
      if(result.known == false) {
        result.known = true;
        leftValue = left.getObject();
        rightValue = right.getObject();
        if(operator.getOperator().equals("<") == true) {
          result.resultIsBoolean = true;
          // All six relations reduce to the sign of MyUtil.compare(left, right), e.g. 3 < 5 is
          // true when compare returns a negative number.
          result.newBoolean = MyUtil.compare(leftValue, rightValue) < 0;
        }
        else if(operator.getOperator().equals(">") == true) {
          result.resultIsBoolean = true;
          result.newBoolean = MyUtil.compare(leftValue, rightValue) > 0;
        }
        else if(operator.getOperator().equals("<=") == true) {
          result.resultIsBoolean = true;
          result.newBoolean = MyUtil.compare(leftValue, rightValue) <= 0;
        }
        else if(operator.getOperator().equals(">=") == true) {
          result.resultIsBoolean = true;
          result.newBoolean = MyUtil.compare(leftValue, rightValue) >= 0;
        }
        else if(operator.getOperator().equals("=") == true) {
          result.resultIsBoolean = true;
          result.newBoolean = MyUtil.compare(leftValue, rightValue) == 0;
        }
        else if(operator.getOperator().equals("<>") == true) {
          result.resultIsBoolean = true;
          result.newBoolean = MyUtil.compare(leftValue, rightValue) != 0;
        }
        else {
          result.known = false;
        }
      }
      if(result.known == false) {
        return 0;
      }

      // The right operand goes first, so mark + 1 still points at the operator when it is removed;
      // e.g. [1, <, 2] becomes a single Boolean token at mark.
      tokens.removeElementAt(mark + 2);
      tokens.removeElementAt(mark + 1);

      resultToken = new MyCalcToken();
      // newBooleanIsNull lets myCalcMerge produce a null boolean; the built-in comparisons always
      // give true or false.
      if(result.resultIsBoolean) {
        if(result.newBooleanIsNull) {
          resultToken.setBoolean(null);
        }
        else {
          resultToken.setBoolean(result.newBoolean);
        }
      }
      tokens.setElementAt(resultToken, mark);
      return 1;
    }
    else {
      if(myCalcMerge != null) {
        myCalcMerge.evaluateMerge(this, left, operator, right, result);
      }
      if(result.known == false) {
        result.known = true;
        // '!' is the only unary operator here: arity 2 means an operator with one operand, and
        // arity 3 means two operands around the operator.
        if(operator.getOperator().equals("!")) {
          arity = 2;
        }
        else {
          arity = 3;
        }
        if(arity == 2) {
          // A '!' with nothing after it, as at the end of the text, is not merged.
          if(right == null) {
            result.known = false;
          }
          else if(right.isBoolean() == true) {
            result.resultIsBoolean = true;
            bool1 = right.getBoolean();
            if(operator.getOperator().equals("!")) {
              result.newBoolean = !bool1;
            }
            else {
              result.known = false;
            }
          }
          else if(right.isHashSet() == true) {
            result.resultIsHashSet = true;
            hashSet1 = right.isHashSet() == true ? right.getHashSet() : null;
            if(operator.getOperator().equals("!")) {
              result.newHashSet = hashSet1.not();
            }
            else {
              result.known = false;
            }
          }
          else if(right.isHashMap() == true) {
            result.resultIsHashMap = true;
            hashMap1 = right.isHashMap() == true ? right.getHashMap() : null;
            if(operator.getOperator().equals("!")) {
              result.newHashMap = hashMap1.not();
            }
            else {
              result.known = false;
            }
          }
          else {
            result.known = false;
          }
        }
        else if(left.isNull() == true || (right != null && right.isNull() == true)) {
          // A null operand makes any binary operator give a null number, whatever the operator and
          // the other operand's type.
          result.newNumberIsNull = true;
        }
        else {
          if(right == null) {
            result.known = false;
          }
          else if(left.isBoolean() == true && right.isBoolean() == true) {
            result.resultIsBoolean = true;
            bool1 = left.getBoolean();
            bool2 = right.getBoolean();
            if(operator.getOperator().equals("&")) {
              result.newBoolean = bool1 && bool2;
            }
            else if(operator.getOperator().equals("|")) {
              result.newBoolean = bool1 || bool2;
            }
            else {
              result.known = false;
            }
          }
          else if(left.isNumber() == true && right.isNumber() == true) {
            // All arithmetic runs in double, and whole results become Integers: 7 / 2 gives Double
            // 3.5, 6 / 2 gives Integer 3, and division by zero gives Infinity or NaN rather than
            // an exception.
            doubleVal1 = left.getNumber().doubleValue();
            doubleVal2 = right.getNumber().doubleValue();
            if(operator.getOperator().equals("*")) {
              result.newNumber = doubleVal1 * doubleVal2;
            }
            else if(operator.getOperator().equals("/")) {
              result.newNumber = doubleVal1 / doubleVal2;
            }
            else if(operator.getOperator().equals("+")) {
              result.newNumber = doubleVal1 + doubleVal2;
            }
            else if(operator.getOperator().equals("-")) {
              result.newNumber = doubleVal1 - doubleVal2;
            }
            else {
              result.known = false;
            }
          }
          else if(left.isString() == true && right.isString() == true) {
            // '+' is the only string operator, and a number on either side is joined through its
            // toString, e.g. 'a' + 1 gives "a1" and 1.5 + 'a' gives "1.5a".
            result.resultIsString = true;
            stringVal1 = left.getString();
            stringVal2 = right.getString();
            if(operator.getOperator().equals("+")) {
              result.newString = stringVal1 + stringVal2;
            }
            else {
              result.known = false;
            }
          }
          else if(left.isNumber() == true && right.isString() == true) {
            result.resultIsString = true;
            stringVal1 = "" + left.getNumber();
            stringVal2 = right.getString();
            if(operator.getOperator().equals("+")) {
              result.newString = stringVal1 + stringVal2;
            }
            else {
              result.known = false;
            }
          }
          else if(left.isString() == true && right.isNumber() == true) {
            result.resultIsString = true;
            stringVal1 = left.getString();
            stringVal2 = "" + right.getNumber();
            if(operator.getOperator().equals("+")) {
              result.newString = stringVal1 + stringVal2;
            }
            else {
              result.known = false;
            }
          }
          else if(left.isHashSet() == true && right.isHashSet() == true) {
            result.resultIsHashSet = true;
            hashSet1 = null;
            hashSet2 = null;
            if(left.isHashSet() == true || right.isHashSet() == true) {
              hashSet1 = left.getHashSet();
              hashSet2 = right.getHashSet();
            }
            // '&' and '|' on two sets, and below on two maps, call their own and and or methods.
            if(operator.getOperator().equals("&")) {
              result.newHashSet = hashSet1.and(hashSet2);
            }
            else if(operator.getOperator().equals("|")) {
              result.newHashSet = hashSet1.or(hashSet2);
            }
            else {
              result.known = false;
            }
          }
          else if(left.isHashMap() == true && right.isHashMap() == true) {
            result.resultIsHashMap = true;
            hashMap1 = null;
            hashMap2 = null;
            if(left.isHashMap() == true || right.isHashMap() == true) {
              hashMap1 = left.getHashMap();
              hashMap2 = right.getHashMap();
            }
            if(operator.getOperator().equals("&")) {
              result.newHashMap = hashMap1.and(hashMap2);
            }
            else if(operator.getOperator().equals("|")) {
              result.newHashMap = hashMap1.or(hashMap2);
            }
            else {
              result.known = false;
            }
          }
          else {
            result.known = false;
          }
          if(result.known == false) {
            ;
          }
        }
      }
      else {
        // When myCalcMerge handled the operator, arity is 3 even for '!', so its result replaces
        // the token at mark and the two tokens after it.
        arity = 3;
      }

      if(result.known == true) {
        if(arity == 3) {
          tokens.removeElementAt(mark + 2);
          tokens.removeElementAt(mark + 1);
        }
        else if(arity == 2) {
          // For '!' only the operator is removed; the operand slides to mark + 1 and is
          // overwritten there.
          tokens.removeElementAt(mark + 1);
        }
        resultToken = new MyCalcToken();
        // newNumberIsNull is checked first, so a null result takes precedence over any type flag
        // set by myCalcMerge.
        if(result.newNumberIsNull) {
          resultToken.setNumber(null);
        }
        else if(result.resultIsString) {
          resultToken.setString(result.newString);
        }
        else if(result.resultIsBoolean) {
          resultToken.setBoolean(result.newBoolean);
        }
        else if(result.resultIsHashSet) {
          resultToken.setHashSet(result.newHashSet);
        }
        else if(result.resultIsHashMap) {
          resultToken.setHashMap(result.newHashMap);
        }
        else if(isIntegerDouble(result.newNumber)) {
          resultToken.setNumber(new Integer((int)result.newNumber));
        }
        else {
          resultToken.setNumber(new Double(result.newNumber));
        }
        if(arity == 3) {
          tokens.setElementAt(resultToken, mark);
        }
        else {
          tokens.setElementAt(resultToken, mark + 1);
        }
        return 1;
      }
      else {
        return 0;
      }
    }
  }

  /**
   * Walks left from pos - 1 and reports the nearest operator, brackets included, with its index
   * through argSeq, which stays unset when none is found.
   */
  public MyCalcToken getPreviousOperatorToken(int pos, MyCalcParam argSeq)
  {

    int        i = 0;
    MyCalcToken  token = null;

    for(i = pos - 1; i >= 0; i--) {
      token = getToken(i);
      if(token.isOperator()) {
        argSeq.setInt(i);
        return token;
      }
    }
    return null;
  }

  /**
   * Walks right from pos + 1 and reports the nearest operator, brackets included, with its index
   * through argSeq, which stays unset when none is found.
   */
  public MyCalcToken getNextOperatorToken(int pos, MyCalcParam argSeq)
  {

    int        i = 0;
    MyCalcToken  token = null;

    for(i = pos + 1; i < tokens.size(); i++) {
      token = getToken(i);
      if(token.isOperator()) {
        argSeq.setInt(i);
        return token;
      }
    }
    return null;
  }

  /**
   * Walks left from pos - 1 to the nearest value token and reports its index through argSeq;
   * calculate merges binary operators from this index.
   */
  public MyCalcToken getPreviousValueToken(int pos, MyCalcParam argSeq)
  {

    int        i = 0;
    MyCalcToken  token = null;

    for(i = pos - 1; i >= 0; i--) {
      token = getToken(i);
      if(token.isValue()) {
        argSeq.setInt(i);
        return token;
      }
    }
    return null;
  }

  /**
   * Walks right from pos + 1 to the nearest value token and reports its index through argSeq,
   * which stays unset when none is found.
   */
  public MyCalcToken getNextValueToken(int pos, MyCalcParam argSeq)
  {

    int        i = 0;
    MyCalcToken  token = null;

    for(i = pos + 1; i < tokens.size(); i++) {
      token = getToken(i);
      if(token.isValue()) {
        argSeq.setInt(i);
        return token;
      }
    }
    return null;
  }

  /**
   * Returns null for any index outside 0 to size - 1, which callers rely on for probes such as
   * mark - 1 and mark + 2 at the ends of the list.
   */
  public MyCalcToken getToken(int seq)
  {
    if(seq < 0) {
      return null;
    }
    else if(seq >= tokens.size()) {
      return null;
    }
    else {
      return (MyCalcToken)tokens.elementAt(seq);
    }
  }

  public void addToken(MyCalcToken token)
  {
    tokens.addElement(token);
  }

  public void addNumberToken(Number num)
  {
    MyCalcToken tt = new MyCalcToken();
    tt.setNumber(num);
    addToken(tt);
  }

  public void addStringToken(String str)
  {
    MyCalcToken tt = new MyCalcToken();
    tt.setString(str);
    addToken(tt);
  }

  public void addBooleanToken(Boolean bool)
  {
    MyCalcToken tt = new MyCalcToken();
    tt.setBoolean(bool);
    addToken(tt);
  }

  public void addOperatorToken(String str)
  {
    MyCalcToken tt = new MyCalcToken();
    tt.setOperator(str);
    addToken(tt);
  }

  public void addCommaToken(String str)
  {
    MyCalcToken tt = new MyCalcToken();
    tt.setComma(str);
    addToken(tt);
  }

  public void addFunctionToken(String str)
  {
    MyCalcToken tt = new MyCalcToken();
    tt.setFunction(str);
    addToken(tt);
  }

  public void addHtmlFunctionToken(String str)
  {
    MyCalcToken tt = new MyCalcToken();
    tt.setHtmlFunction(str);
    addToken(tt);
  }

  /**
   * Maps a data-store cell to a token by its runtime type; null becomes a null string token, and
   * any other object, e.g. a java.util.Date that is neither SQL type, becomes its toString.
   */
  public void addObjectToken(Object obj)
  {
    MyCalcToken tt = new MyCalcToken();
    if(obj instanceof Boolean) {
      tt.setBoolean((Boolean)obj);
    }
    else if(obj instanceof Number) {
      tt.setNumber((Number)obj);
    }
    else if(obj instanceof java.sql.Date) {
      tt.setDate((java.sql.Date)obj);
    }
    else if(obj instanceof java.sql.Timestamp) {
      tt.setTimestamp((java.sql.Timestamp)obj);
    }
    else if(obj == null) {
      tt.setString(null);
    }
    else {
      tt.setString(obj.toString());
    }
    addToken(tt);
  }

  /**
   * Only the ASCII digits count; other digit characters go to the name branch.
   */
  public boolean isThisCharANumber(char ch1)
  {
    return ch1 >= '0' && ch1 <= '9';
  }

  /**
   * True when the last setExpression produced no tokens, e.g. for a blank text.
   */
  public boolean isEmpty()
  {
    return tokens.size() == 0;
  }

  /**
   * True when the value survives a cast to int: 3.0 does and 3.5 does not. NaN, the infinities and
   * whole values outside the int range fail because the cast changes them, e.g. 3000000000.0 casts
   * to 2147483647, so such results stay Doubles.
   */
  public static boolean isIntegerDouble(double number)
  {
    return number == (int)number;
  }
}
