/*
 * Builds the header row of the category editor: name, description and folder-name fields, an image
 * picker and two sharing buttons, all read from and written back through a
 * MyCategoryEditHeaderLayoutInterface. myLayoutInit must run first. It inflates
 * layout_category_edit_header, looks up the child views and, only when editing is allowed,
 * attaches text watchers that forward each edit to the interface. myValueInit then fills the
 * fields from the interface and redraws the sharing buttons and the image, keeping isDuringInit
 * set while it writes the text so the watchers do not report the loaded values back as edits.
 * Image and sharing choices are passed to the interface first, and the header then redraws from
 * what the interface reports.
 */
package hu.lanroto.edit;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.downloadimage.MyImageSearchSelectDialogInterface;
import hu.lanroto.learn.MyImageDownload;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.util.MyColor;
import hu.lanroto.util.MyUtil;

public class MyCategoryEditHeaderLayout extends LinearLayout
{
    /**
     * Source of every displayed value and receiver of every edit. It is assigned in myLayoutInit,
     * so that call must come before myValueInit, myImageInit or any of the operation methods.
     */
    private MyCategoryEditHeaderLayoutInterface myCategoryEditHeaderLayoutInterface = null;
    /**
     * Root of the inflated header XML; it is added into this LinearLayout at the end of
     * myLayoutInit.
     */
    private LinearLayout mainLayout = null;
    public EditText newCategoryNameEditText = null;
    public EditText newCategoryDescriptionEditText = null;
    public MyCategoryFolderNameEditText newCategoryFolderNameEditText = null;
    public LinearLayout imageLinearLayout = null;
    public TextView imageAddTextView = null;
    public ImageView imageImageView = null;
    public Button sharedStateButton = null;
    public Button shareButton = null;
    /**
     * When false, no watchers are attached, the three text fields are disabled and drawn in a
     * fixed colour, and refreshSharedStateButtonText hides both sharing buttons. The image click
     * listener is attached either way.
     */
    private boolean canEdit = false;
    /**
     * True only while myValueInit calls setText. setText fires onTextChanged on the watchers, and
     * the change methods check this flag so that loading stored values is not reported to the
     * interface as a user edit.
     */
    private boolean isDuringInit = false;

    public MyCategoryEditHeaderLayout(Context context)
    {
        super(context);
    }

    public MyCategoryEditHeaderLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyCategoryEditHeaderLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public MyCategoryEditHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The adapter calls this only on a newly created header, then calls myValueInit on every bind.
     * newCanEdit decides once, here, whether watchers exist at all.
     */
    public void myLayoutInit(MyCategoryEditHeaderLayoutInterface newMyCategoryEditHeaderLayoutInterface, boolean newCanEdit)
    {
        myCategoryEditHeaderLayoutInterface = newMyCategoryEditHeaderLayoutInterface;
        canEdit = newCanEdit;

        mainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_category_edit_header);
        newCategoryNameEditText = (EditText)mainLayout.findViewById(R.id.newCategoryNameEditText);
        if (canEdit)
        {
            newCategoryNameEditText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    try
                    {
                        // The live Editable is passed to SpecUtil.removeBackspaceReplacedSpans
                        // before the text is read and forwarded, so the interface receives the
                        // text after that call.
                        SpecUtil.removeBackspaceReplacedSpans(newCategoryNameEditText.getText());
                        nameTextChanged();
                    }
                    catch (Throwable e)
                    {
                        // Failures are shown through MyUtil.msgError instead of escaping the
                        // TextWatcher callback.
                        MyUtil.msgError(e);
                    }
                }

                @Override
                public void afterTextChanged(Editable s)
                {

                }
            });
        }

        newCategoryDescriptionEditText = (EditText)mainLayout.findViewById(R.id.newCategoryDescriptionEditText);
        if (canEdit)
        {
            newCategoryDescriptionEditText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    try
                    {
                        SpecUtil.removeBackspaceReplacedSpans(newCategoryDescriptionEditText.getText());
                        descriptionTextChanged();
                    }
                    catch (Throwable e)
                    {
                        MyUtil.msgError(e);
                    }
                }

                @Override
                public void afterTextChanged(Editable s)
                {

                }
            });
        }

        newCategoryFolderNameEditText = (MyCategoryFolderNameEditText)mainLayout.findViewById(R.id.newCategoryFolderNameEditText);
        // The folder field is set up with myInit("") before any watcher exists, so nothing done in
        // this setup call is reported as a change.
        newCategoryFolderNameEditText.myInit("");
        if (canEdit)
        {
            newCategoryFolderNameEditText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    try
                    {
                        // Unlike the name and description watchers, this one forwards the text
                        // without the span cleanup step.
                        folderNameTextChanged();
                    }
                    catch (Throwable e)
                    {
                        MyUtil.msgError(e);
                    }
                }

                @Override
                public void afterTextChanged(Editable s)
                {

                }
            });
        }

        // Read-only mode disables all three text fields and sets their text to the same fixed
        // colour.
        if (!canEdit)
        {
            newCategoryNameEditText.setEnabled(false);
            newCategoryNameEditText.setTextColor(MyColor.getColor("#676767"));
            newCategoryDescriptionEditText.setEnabled(false);
            newCategoryDescriptionEditText.setTextColor(MyColor.getColor("#676767"));
            newCategoryFolderNameEditText.setEnabled(false);
            newCategoryFolderNameEditText.setTextColor(MyColor.getColor("#676767"));
        }

        imageLinearLayout = (LinearLayout)mainLayout.findViewById(R.id.imageLinearLayout);
        imageAddTextView = (TextView)mainLayout.findViewById(R.id.imageAddTextView);
        imageImageView = (ImageView)mainLayout.findViewById(R.id.imageImageView);
        // Tapping the image opens the image chooser even when canEdit is false.
        imageImageView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    operation_SELECT_IMAGE_CHOOSER();
                }
                catch (Throwable e)
                {
                    MyUtil.msgError(e);
                }
            }
        });

        sharedStateButton = (Button)mainLayout.findViewById(R.id.sharedStateButton);
        sharedStateButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                operation_SHARED_CHOOSER();
            }
        });

        shareButton = (Button)mainLayout.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                operation_SHARE();
            }
        });

        // The inflated layout becomes this view's content only after every child view is wired.
        SpecUtil.addSubviewInCenter(this, mainLayout);
    }

    /**
     * Called on every bind by the adapter. Name, description and folder text are loaded with the
     * guard flag set, then the share label and the image are refreshed. Those two refreshes do not
     * go through the watchers.
     */
    public void myValueInit() throws Throwable
    {
        Log.d("hu.lanroto", "category header myValueInit");

        // Must be set before the three setText calls and cleared after them. Otherwise each
        // setText would call a setter on the interface with the value it just returned.
        isDuringInit = true;
        newCategoryNameEditText.setText(myCategoryEditHeaderLayoutInterface.getCategoryHeaderName());
        newCategoryDescriptionEditText.setText(myCategoryEditHeaderLayoutInterface.getCategoryHeaderDescription());
        newCategoryFolderNameEditText.setText(myCategoryEditHeaderLayoutInterface.getCategoryHeaderFolderName());
        isDuringInit = false;

        refreshSharedStateButtonText();
        myImageInit();
    }

    /**
     * Finds a target size for the image, then shows temporary bytes, a downloaded URL or a
     * placeholder. The size is tried three ways. On the first bind, before layout, getWidth and
     * getHeight are usually 0, so the sizes from SpecUtil.getLayoutWidth and getLayoutHeight are
     * tried. If either is still zero or less, the image container is measured with no constraints
     * and the image view's measured size is used.
     */
    public void myImageInit() throws Throwable
    {
        int imageImageViewWidth = imageImageView.getWidth();
        int imageImageViewHeight = imageImageView.getHeight();

        if (imageImageViewWidth <= 0 || imageImageViewHeight <= 0)
        {
            imageImageViewWidth = SpecUtil.getLayoutWidth(imageImageView);
            imageImageViewHeight = SpecUtil.getLayoutHeight(imageImageView);
        }
        if (imageImageViewWidth <= 0 || imageImageViewHeight <= 0)
        {
            imageLinearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            imageImageViewWidth = imageImageView.getMeasuredWidth();
            imageImageViewHeight = imageImageView.getMeasuredHeight();
        }

        // Temporary image bytes take precedence over the URL. After a new pick that supplies
        // bytes, those bytes are scaled to the view size and shown even if a URL is also set.
        if (myCategoryEditHeaderLayoutInterface.getCategoryHeaderImageTmpData() != null)
        {
            BitmapDrawable scaledImageInput = SpecUtil.getScaledImage(myCategoryEditHeaderLayoutInterface.getCategoryHeaderImageTmpData(), imageImageViewWidth, imageImageViewHeight);
            imageImageView.setImageDrawable(scaledImageInput);
            imageAddTextView.setVisibility(GONE);
        }
        else
        {
            if (!MyUtil.isEmpty(myCategoryEditHeaderLayoutInterface.getCategoryHeaderImageUrl()))
            {
                imageAddTextView.setVisibility(GONE);
                // The image is loaded from the URL at the resolved size, with icon_newimageerror
                // as the fallback drawable. The add-image hint is hidden before the download
                // starts.
                MyImageDownload.downloadAndFillImage(imageImageView, myCategoryEditHeaderLayoutInterface.getCategoryHeaderImageUrl(), R.drawable.icon_newimageerror, imageImageViewWidth, imageImageViewHeight);
            }
            else
            {
                // With neither bytes nor URL, the placeholder icon and the add-image hint are
                // shown.
                imageImageView.setImageResource(R.drawable.icon_newimage);
                imageAddTextView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Only the exact string "Y" counts as shared; any other value, null included, shows the
     * Not_shared label and keeps the one-tap share button visible. In read-only mode both buttons
     * are hidden after the label is set, so the label is still computed but never seen.
     */
    public void refreshSharedStateButtonText()
    {
        try
        {
            String sharedStateStr;
            if ("Y".equals(myCategoryEditHeaderLayoutInterface.getSharedState()))
            {
                sharedStateStr = MyUtil.fordit(R.string.Shared);
                shareButton.setVisibility(GONE);
            }
            else
            {
                sharedStateStr = MyUtil.fordit(R.string.Not_shared);
                shareButton.setVisibility(VISIBLE);
            }
            sharedStateButton.setText(sharedStateStr);

            if (!canEdit)
            {
                sharedStateButton.setVisibility(GONE);
                shareButton.setVisibility(GONE);
            }
        }
        catch (Throwable e)
        {
            MyUtil.msgError(e);
        }
    }

    /**
     * With no image URL the search panel opens directly. Otherwise a menu offers picking a new
     * image, showing its information, deleting it or cancelling.
     */
    public void operation_SELECT_IMAGE_CHOOSER()
    {
        if (MyUtil.isEmpty(myCategoryEditHeaderLayoutInterface.getCategoryHeaderImageUrl()))
        {
            try
            {
                operation_SELECT_IMAGE();
            }
            catch (Throwable e)
            {
                MyUtil.msgError(e);
            }
        }
        else
        {
            MyAlert myAlert = new MyAlert(MyUtil.fordit(R.string.Image));
            // The button label is the Pick_image text with every ":" removed and the image service
            // name appended.
            myAlert.addButton(MyUtil.replaceAll(MyUtil.fordit(R.string.Pick_image), ":", "") + " - Pixabay.com", new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        operation_SELECT_IMAGE();
                    }
                    catch (Throwable e)
                    {
                        MyUtil.msgError(e);
                    }
                }
            });
            // Inside this branch the URL is already known to be non-empty, so the Information and
            // Delete buttons are both added.
            if (!MyUtil.isEmpty(myCategoryEditHeaderLayoutInterface.getCategoryHeaderImageUrl()))
            {
                myAlert.addButton(MyUtil.fordit(R.string.Information), new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            operation_IMAGE_INFORMATION();
                        }
                        catch (Throwable e)
                        {
                            MyUtil.msgError(e);
                        }
                    }
                });
            }
            if (!MyUtil.isEmpty(myCategoryEditHeaderLayoutInterface.getCategoryHeaderImageUrl()))
            {
                myAlert.addButton(MyUtil.fordit(R.string.Delete), new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            operation_DELETE_IMAGE();
                        }
                        catch (Throwable e)
                        {
                            MyUtil.msgError(e);
                        }
                    }
                });
            }
            myAlert.addCancelButton();
            myAlert.show();
        }
    }

    /**
     * Builds a two-line message: the Name line shows the image URL and the Information line shows
     * the author.
     */
    public void operation_IMAGE_INFORMATION() throws Throwable
    {
        String message = "";
        message = message + MyUtil.fordit(R.string.Name) + ": " + myCategoryEditHeaderLayoutInterface.getCategoryHeaderImageUrl() + "\n";
        message = message + MyUtil.fordit(R.string.Information) + ": " + myCategoryEditHeaderLayoutInterface.getCategoryHeaderImageAuthor() + "\n";
        MyUtil.msgInfo(MyUtil.fordit(R.string.Image), message);
    }

    /**
     * Clears the image by reporting four nulls through fileChanged. The image is then redrawn, and
     * if the interface now reports no bytes and an empty URL, the placeholder and hint come back.
     */
    public void operation_DELETE_IMAGE() throws Throwable
    {
        String fileNameToSave = null;
        byte[] fileContentToSave = null;
        String imageUrlToSave = null;
        String imageAuthorToSave = null;
        fileChanged(fileNameToSave, fileContentToSave, imageUrlToSave, imageAuthorToSave);
    }

    /**
     * Opens the image search with an empty URL and search term. Whatever the dialog returns goes
     * through fileChanged, so the interface is updated before the image is redrawn.
     */
    public void operation_SELECT_IMAGE() throws Throwable
    {
        String imageUrl = "";
        String imageSearch = "";
        AppUIUtil.openImageSearchSubPanel(imageUrl, imageSearch, new MyImageSearchSelectDialogInterface()
        {
            @Override
            public void resultOfMyImageSearchSelectDialogInterface(String fileNameToSave, byte[] fileContentToSave, String imageUrlToSave, String imageAuthorToSave)
            {
                try
                {
                    fileChanged(fileNameToSave, fileContentToSave, imageUrlToSave, imageAuthorToSave);
                }
                catch (Throwable e)
                {
                    MyUtil.msgError(e);
                }
            }
        });
    }

    /**
     * Lets the user pick either state explicitly, while shareButton is a one-tap shortcut to the
     * shared state.
     */
    public void operation_SHARED_CHOOSER()
    {
        MyAlert myAlert = new MyAlert(MyUtil.fordit(R.string.Select_));
        myAlert.addButton(MyUtil.fordit(R.string.Not_shared), new Runnable()
        {
            @Override
            public void run()
            {
                operation_NOT_SHARE();
            }
        });
        myAlert.addButton(MyUtil.fordit(R.string.Shared), new Runnable()
        {
            @Override
            public void run()
            {
                operation_SHARE();
            }
        });
        myAlert.addCancelButton();
        myAlert.show();
    }

    /**
     * After "Y" is stored, the refresh relabels sharedStateButton and hides shareButton.
     */
    public void operation_SHARE()
    {
        myCategoryEditHeaderLayoutInterface.setCategorySharedStateChanged("Y");
        refreshSharedStateButtonText();
    }

    /**
     * After "N" is stored, the refresh shows shareButton again, unless the header is read-only.
     */
    public void operation_NOT_SHARE()
    {
        myCategoryEditHeaderLayoutInterface.setCategorySharedStateChanged("N");
        refreshSharedStateButtonText();
    }

    /**
     * Skips reporting during myValueInit or before an interface is set. The same guard is used by
     * the other change methods below.
     */
    private void nameTextChanged() throws Throwable
    {
        if (isDuringInit == false && myCategoryEditHeaderLayoutInterface != null)
        {
            myCategoryEditHeaderLayoutInterface.setCategoryHeaderNameChanged(newCategoryNameEditText.getText().toString());
        }
    }

    private void descriptionTextChanged() throws Throwable
    {
        if (isDuringInit == false && myCategoryEditHeaderLayoutInterface != null)
        {
            myCategoryEditHeaderLayoutInterface.setCategoryHeaderDescriptionChanged(newCategoryDescriptionEditText.getText().toString());
        }
    }

    private void folderNameTextChanged() throws Throwable
    {
        if (isDuringInit == false && myCategoryEditHeaderLayoutInterface != null)
        {
            myCategoryEditHeaderLayoutInterface.setCategoryHeaderFolderNameChanged(newCategoryFolderNameEditText.getText().toString());
        }
    }

    /**
     * The image is redrawn even when the report is skipped. The interface must already return the
     * new bytes or URL when myImageInit reads them, which is why the setter call comes first.
     */
    private void fileChanged(String fileNameToSave, byte[] fileContentToSave, String imageUrlToSave, String imageAuthorToSave) throws Throwable
    {
        if (isDuringInit == false && myCategoryEditHeaderLayoutInterface != null)
        {
            myCategoryEditHeaderLayoutInterface.setCategoryHeaderFileChanged(fileNameToSave, fileContentToSave, imageUrlToSave, imageAuthorToSave);
        }
        myImageInit();
    }
}
