/*
 * Callback that receives the chosen image: its temporary file name, downloaded bytes, source URL
 * and author.
 */
package hu.lanroto.downloadimage;

public interface MyImageSearchSelectDialogInterface {
    public void resultOfMyImageSearchSelectDialogInterface(
            String image_tmpfilename,
            byte[] image_tmpdata,
            String image_url,
            String image_author
                                                          );
}
