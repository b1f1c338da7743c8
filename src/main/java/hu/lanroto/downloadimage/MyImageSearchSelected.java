/*
 * Holds one chosen image in four public fields that match the values passed through
 * MyImageSearchSelectDialogInterface.
 */
package hu.lanroto.downloadimage;

public class MyImageSearchSelected {

    public String image_tmpfilename;
    public byte[] image_tmpdata;
    public String image_url;
    public String image_author;


    /**
     * Stores the references as given; the byte array is assigned, not copied.
     */
    public MyImageSearchSelected(String image_tmpfilename,
                                 byte[] image_tmpdata,
                                 String image_url,
                                 String image_author) {

        this.image_tmpfilename = image_tmpfilename;
        this.image_tmpdata = image_tmpdata;
        this.image_url = image_url;
        this.image_author = image_author;
    }

}
