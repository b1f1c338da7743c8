/*
 * Callback that receives a chosen category's codes, name, languages, quiz flag, image URL and
 * origin program type, all as strings.
 */
package hu.lanroto.learn;

public interface MyCategoryChooserInterface
{

    void categoryChooserInterface(
            String module_code
            , String category_code
            , String name
            , String lang1
            , String lang2
            , String is_quiz
            , String image_url
            , String orig_program_type // source program type
    );

}
