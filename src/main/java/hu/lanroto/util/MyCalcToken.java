/*
 * Expression token that wraps one object and flags its kind. The number, boolean, string, date,
 * timestamp, set and map setters also raise isValue, while the operator, comma and function
 * setters do not. Setters only raise flags and never clear earlier ones, so a reused token needs
 * myInit first; myInit clears the flags but keeps obj and tag1. Typed getters cast obj without
 * checking the flags, so a call for the wrong kind throws ClassCastException, whereas getOperator
 * and getFunction return an empty string when their flag is missing.
 */
package hu.lanroto.util;

//==================================================================================================
//Token
//==================================================================================================
public class MyCalcToken {
    /**
     * Extra data owned by the caller; within this class only toString reads it.
     */
    public Object tag1;
    private boolean isValue = false;
    private boolean isNumber = false;
    private boolean isBoolean = false;
    private boolean isString = false;
    private boolean isDate = false;
    private boolean isTimestamp = false;
    private boolean isHashSet = false;
    private boolean isHashMap = false;
    private boolean isOperator = false;
    private boolean isComma = false;
    private boolean isFunction = false;
    private boolean isHtmlFunction = false;

    private Object obj;

    public MyCalcToken() {
    }

    public void myInit() {
        isValue = false;
        isNumber = false;
        isBoolean = false;
        isString = false;
        isDate = false;
        isTimestamp = false;
        isHashSet = false;
        isHashMap = false;
        isOperator = false;
        isComma = false;
        isFunction = false;
        isHtmlFunction = false;
    }

    public void setNumber(Number value) {
        isValue = true;
        isNumber = true;
        obj = value;
    }

    public void setBoolean(Boolean value) {
        isValue = true;
        isBoolean = true;
        obj = value;
    }

    public void setString(String str) {
        isValue = true;
        isString = true;
        obj = str;
    }

    public void setDate(java.sql.Date value) {
        isValue = true;
        isDate = true;
        obj = value;
    }

    public void setTimestamp(java.sql.Timestamp value) {
        isValue = true;
        isTimestamp = true;
        obj = value;
    }

    public void setHashSet(MyHashSet value) {
        isValue = true;
        isHashSet = true;
        obj = value;
    }

    public void setHashMap(MyHashMap value) {
        isValue = true;
        isHashMap = true;
        obj = value;
    }

    /**
     * Operators include the brackets ( and ), which the bracket tests below look for.
     */
    public void setOperator(String str) {
        isOperator = true;
        obj = str;
    }

    public void setComma(String str) {
        isComma = true;
        obj = str;
    }

    public void setFunction(String str) {
        isFunction = true;
        obj = str;
    }

    public void setHtmlFunction(String str) {
        // An HTML function also counts as a plain function, so isFunction and getFunction hold for
        // it too.
        isFunction = true;
        isHtmlFunction = true;
        obj = str;
    }

    public Object getObject() {
        return obj;
    }

    public Number getNumber() {
        return (Number) obj;
    }


    public Boolean getBoolean() {
        return (Boolean) obj;
    }

    public String getString() {
        return (String) obj;
    }

    public java.sql.Date getDate() {
        return (java.sql.Date) obj;
    }

    public java.sql.Timestamp getTimestamp() {
        return (java.sql.Timestamp) obj;
    }

    public MyHashSet getHashSet() {
        return (MyHashSet) obj;
    }

    public MyHashMap getHashMap() {
        return (MyHashMap) obj;
    }

    public String getOperator() {
        return isOperator ? (String) obj : "";
    }

    public String getFunction() {
        return isFunction ? (String) obj : "";
    }

    /**
     * Also true for a value token that holds null, because only obj is checked and not the kind
     * flags.
     */
    public boolean isNull() {
        return obj == null;
    }


    public boolean isValue() {
        return isValue;
    }

    public boolean isNumber() {
        return isNumber;
    }

    public boolean isBoolean() {
        return isBoolean;
    }

    public boolean isString() {
        return isString;
    }

    public boolean isDate() {
        return isDate;
    }

    public boolean isTimestamp() {
        return isTimestamp;
    }

    public boolean isHashSet() {
        return isHashSet;
    }

    public boolean isHashMap() {
        return isHashMap;
    }

    public boolean isOperator() {
        return isOperator;
    }

    public boolean isComma() {
        return isComma;
    }

    public boolean isFunction() {
        return isFunction;
    }

    public boolean isHtmlFunction() {
        return isHtmlFunction;
    }

    public boolean isBracketOperator() {//zárójel?
        if (isOperator()) {
            String sOperator = getOperator();
            // Only the exact strings ( and ) match; for a token that is not an operator,
            // getOperator gives an empty string, which never matches.
            if ((sOperator.equals("(")) || (sOperator.equals(")"))) {
                return true;
            }
        }
        return false;
    }

    public boolean isOpenBracketOperator() {//nyitó zárójel?
        return isOperator() ? getOperator().equals("(") : false;
    }

    public boolean isCloseBracketOperator() {//csukó zárójel?
        return isOperator() ? getOperator().equals(")") : false;
    }

    public String toString() {
        // A null object prints just null with no kind suffix. Suffixes are tried in the order
        // number, boolean, function, operator, comma, so only the first raised flag shows, and
        // string, date, timestamp, set and map tokens get none.
        String str = obj == null ? "null" : obj.toString();
        if (obj != null) {
            if (isNumber() == true) {
                str = str + " NUM ";
            } else if (isBoolean() == true) {
                str = str + " BOO ";
            } else if (isFunction() == true) {
                str = str + " FN ";
            } else if (isOperator() == true) {
                str = str + " OP ";
            } else if (isComma() == true) {
                str = str + " COM ";
            }
        }
        if (tag1 != null) {
            str = str + " tag:" + tag1.toString();
        }
        return str;
    }
}
