/*
 * Pluggable evaluator that joins two operand tokens through an operator token.
 */
package hu.lanroto.util;

public interface MyCalcMerge {
    void evaluateMerge(MyCalc cal, MyCalcToken obj1, MyCalcToken operator, MyCalcToken obj2, MyCalcResult myResult);
}
