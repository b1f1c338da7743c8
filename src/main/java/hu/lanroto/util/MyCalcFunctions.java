/*
 * Pluggable function set that lists main codes, codes and comments, and evaluates a named function
 * from tokens into a result.
 */
package hu.lanroto.util;

public interface MyCalcFunctions {
    MyVector getAvailableFunctionMainCodeComments();
    MyVector getAvailableFunctionMainCodes();
    MyVector getAvailableFunctionCodes(String mainCode);
    MyVector getAvailableFunctionComments(String mainCode);

    void evaluateFunction(MyCalc cal, String function, int count, MyCalcToken aStack[], MyCalcResult result) throws Throwable;
}
