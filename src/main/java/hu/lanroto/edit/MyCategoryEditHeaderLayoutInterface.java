/*
 * Contract between the category header editor and its owner: getters supply the header values and
 * the language and quiz settings used by item rows, and each setter receives one user edit.
 */
package hu.lanroto.edit;

public interface MyCategoryEditHeaderLayoutInterface
{
    String getCategoryHeaderLangEn();
    String getCategoryHeaderLangHu();
    String getCategoryHeaderIsQuiz();
    /**
     * The header treats only "Y" as shared, and it writes back only "Y" or "N".
     */
    String getSharedState();
    String getCategoryHeaderName();
    String getCategoryHeaderDescription();
    String getCategoryHeaderFolderName();
    String getCategoryHeaderImageUrl();
    String getCategoryHeaderImageTmpFileName();
    /**
     * When non-null, these bytes are shown instead of the image at getCategoryHeaderImageUrl.
     */
    byte[] getCategoryHeaderImageTmpData();
    String getCategoryHeaderImageAuthor();

    void setCategorySharedStateChanged(String newShareState);
    void setCategoryHeaderNameChanged(String newHeaderCategoryName);
    void setCategoryHeaderDescriptionChanged(String newHeaderCategoryDescription);
    void setCategoryHeaderFolderNameChanged(String newHeaderCategoryFolderName);
    void setCategoryHeaderFileChanged(String fileNameToSave, byte[] fileContentToSave, String imageUrlToSave, String imageAuthorToSave);
}
