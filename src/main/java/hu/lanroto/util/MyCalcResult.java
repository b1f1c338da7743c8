/*
 * Mutable result record whose public fields an evaluator fills in. The resultIs flags tell which
 * value field holds the answer; newNumber has no flag of its own, and the two IsNull flags mark a
 * missing number or boolean.
 */
package hu.lanroto.util;

public final class MyCalcResult {
    public double newNumber = (double) 0;
    public boolean newNumberIsNull = false;
    public String newString = "";
    public boolean newBoolean = false;
    public boolean newBooleanIsNull = false;
    public java.sql.Date newDate = null;
    public java.sql.Timestamp newTimestamp = null;
    public MyHashSet newHashSet = null;
    public MyHashMap newHashMap = null;
    public boolean resultIsString = false;
    public boolean resultIsDate = false;
    public boolean resultIsTimestamp = false;
    public boolean resultIsBoolean = false;
    public boolean resultIsHashSet = false;
    public boolean resultIsHashMap = false;

    public boolean known = false;
}
