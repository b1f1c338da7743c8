/*
 * Single-method callback taking two language strings and a quiz flag string.
 */
package hu.lanroto.edit;

public interface MyCategoryNewDialogInterface
{
    public void resultOfMyCategoryNewDialogInterface(String langEn, String langHu, String isQuiz) throws Throwable;
    
}
