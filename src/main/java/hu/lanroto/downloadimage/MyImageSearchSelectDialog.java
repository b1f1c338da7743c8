/*
 * Shows a full-width preview dialog at the bottom of the screen for one search result. The
 * constructor builds the views with OK disabled and a progress bar showing, then calls loadImage.
 * loadImage downloads the image bytes inside MyUtil.runInThread and posts the decode, scaling and
 * cropping back with MyUtil.post. Only a successful decode hides the progress bar and enables OK.
 * Pressing OK hands the stored file name, downloaded bytes, URL and author to the
 * MyImageSearchSelectDialogInterface callback and then dismisses; Cancel just dismisses.
 */
package hu.lanroto.downloadimage;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import hu.lanroto.R;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.util.MyUtil;

import java.io.IOException;

public final class MyImageSearchSelectDialog extends MyDialog {

    /**
     * Values given by the caller; ok() passes them to the callback unchanged.
     */
    private String image_tmpfilename;
    private String image_url;
    private String image_author;
    private MyImageSearchSelectDialogInterface okRunnable;
    private Button cancelButton;
    private Button okButton;
    /**
     * Downloaded bytes, written by the background download in loadImage and read by ok(); null
     * until the download returns.
     */
    private byte[] image_tmpdata;
    private LinearLayout imageLinearLayout;
    private ImageView imageImageView;
    private ProgressBar imageProgressBar;


    public MyImageSearchSelectDialog(String image_tmpfilename,
                                     String image_url,
                                     String image_author,
                                     MyImageSearchSelectDialogInterface okRunnable) {
        super(MyUtil.curContext);

        this.image_tmpfilename = image_tmpfilename;
        this.image_url = image_url;
        this.image_author = image_author;

        this.okRunnable = okRunnable;

        // Not cancelable, so back or outside touches don't close it and only the two buttons do.
        setCancelable(false);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = SpecUtil.loadLayoutFromXML(R.layout.layout_imagesearch_select);

        cancelButton = root.findViewById(R.id.cancelButton);
        cancelButton.setText(MyUtil.fordit(R.string.Cancel));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okButton = root.findViewById(R.id.okButton);
        okButton.setText(MyUtil.fordit(R.string.Ok));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ok();
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            }
        });
        // OK stays disabled until loadImage has decoded and shown the image, so the button cannot
        // reach ok() before image_tmpdata is filled.
        okButton.setEnabled(false);

        imageLinearLayout = root.findViewById(R.id.imageLinearLayout);

        imageImageView = root.findViewById(R.id.imageImageView);
        imageImageView.setVisibility(View.INVISIBLE);

        imageProgressBar = root.findViewById(R.id.imageProgressBar);
        imageProgressBar.setVisibility(View.VISIBLE);

        setContentView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // full-width dialog at the bottom of the screen
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setDimAmount(0.8f);

        // Started from the constructor, so the download is already under way when the caller shows
        // the dialog.
        loadImage();
    }


    /**
     * The callback runs before dismiss(); if it throws, the OK listener reports the error and the
     * dialog stays open.
     */
    public void ok() {
        okRunnable.resultOfMyImageSearchSelectDialogInterface(
                image_tmpfilename,
                image_tmpdata,
                image_url,
                image_author
        );
        dismiss();
    }


    public void loadImage() {
        MyUtil.runInThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the network fetch runs in the runInThread runnable; all view work is
                    // posted separately below.
                    image_tmpdata = MyUtil.getHttpUrlFile(image_url);
                    MyUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // In portrait the target width is the ImageView's current width;
                                // in landscape it becomes 1.2 times the smaller screen side, e.g.
                                // 1080 px gives 1296.
                                int maxWidth = imageImageView.getWidth();

                                if (!SpecUtil.isPortraitScreenOrientation()) {
                                    maxWidth = (int) (1.2d * SpecUtil.getScreenWidthInPxMin());
                                }

                                BitmapDrawable image1 = SpecUtil.convertByteArrayToImage(image_tmpdata);

                                // A null drawable means the bytes did not decode as an image.
                                // Payloads under 200 bytes are shown as UTF-8 text in the error,
                                // longer ones give an empty detail, and OK stays disabled.
                                if (image1 == null) {
                                    String error = "";
                                    if (image_tmpdata != null && image_tmpdata.length < 200) {
                                        error = new String(image_tmpdata, "UTF-8");
                                    }
                                    imageImageView.setVisibility(View.GONE);
                                    MyUtil.msgError(MyUtil.fordit("Error"), error);
                                    return;
                                }

                                // -1 is passed for the height; the resulting height is read from
                                // the scaled bitmap below.
                                image1 = SpecUtil.getScaledResourceDrawable(image1, maxWidth, -1);

                                int imageWidth = maxWidth;
                                int imageHeight = image1.getBitmap().getHeight();

                                // restrict screen
                                int maxHeight = SpecUtil.isPortraitScreenOrientation() ? imageWidth : imageWidth / 2;
                                // The height cap is the width in portrait and half the width in
                                // landscape. E.g. width 1296 in landscape gives 648, so a 900 px
                                // tall bitmap is cropped from its top-left corner to 1296×648.
                                if (imageHeight > maxHeight) {
                                    image1 = SpecUtil.cropImage(image1, 0, 0, imageWidth, maxHeight);
                                    imageHeight = maxHeight;
                                }

                                imageImageView.setVisibility(View.VISIBLE);
                                imageProgressBar.setVisibility(View.GONE);

                                okButton.setEnabled(true);

                                SpecUtil.setLayoutWidthHeight(imageImageView, imageWidth, imageHeight);
                                imageImageView.setImageDrawable(image1);
                            } catch (Throwable e) {
                                MyUtil.msgError(e);
                            }
                        }
                    });
                } catch (IOException e1) {
                    // An IOException from the download is reported as a connection problem with
                    // its message; other failures go to the generic error handler.
                    MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_) + "\n\n" + e1.getMessage());
                } catch (Throwable e2) {
                    MyUtil.msgError(e2);
                }
            }
        });
    }


}
