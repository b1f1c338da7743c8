/*
 * Shows a dialog that holds either a list of visible blog entries or a single entry rendered in a
 * WebView, replacing the content of blogMainLayout each time. The constructor shows the list when
 * no entry is given. Tapping a list row calls fillWithBlogItem, and the back row calls
 * fillWithBlogs. fillWithBlogItem fills bracketed placeholders in the entry text with URL-encoded
 * registration, device, display and locale values, marks the entry read, and passes link taps to
 * MyBlogWebViewClient. downloadAndRefresh downloads blog data behind a progress dialog and then
 * rebuilds the list.
 */
package hu.lanroto.blog;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.reg.MyRegWeb;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.uiutil.MyProgressDialog;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class MyBlogDialog extends MyDialog {

    public MyBlogDialog(Context pContext) throws Throwable {
        this(pContext, null);
    }

    public MyBlogDialog(Context pContext, MyBlog pBlogItem) throws Throwable {
        super(pContext);

        this.context = pContext;
        // Tapping outside the dialog does not close it; cancelButton dismisses it.
        setCanceledOnTouchOutside(false);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout mainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_blog);
        setContentView(mainLayout);

        this.titleCurrentTextView = mainLayout.findViewById(R.id.titleCurrentTextView);

        cancelButton = mainLayout.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener((View view) -> {
            dismiss();
        });

        // titleCurrentTextView and blogMainLayout must be assigned before either fill method runs,
        // because both fill methods write into them.
        blogMainLayout = mainLayout.findViewById(R.id.blogMainLayout);
        if (pBlogItem == null) {
            fillWithBlogs();
        } else {
            fillWithBlogItem(pBlogItem);
        }

        // The minimum width is the width measured for 50 "x" characters on cancelButton, which
        // keeps the dialog from shrinking to narrow content.
        int nWidth = SpecUtil.getStringWidth(cancelButton,MyUtil.replicate("x",50));
        mainLayout.setMinimumWidth(nWidth);
    }

    Context context;
    TextView titleCurrentTextView;
    Button cancelButton;
    LinearLayout blogMainLayout;
    MyBlog curBlogItem;

    /**
     * Builds one list row. Unread entries wrap title and subtitle in bold tags and read ones in
     * italic tags before HTML rendering; an empty subtitle hides its view. Only clickable rows get
     * a listener, and that listener casts blogObjectItem to MyBlog, so a clickable row needs a
     * MyBlog there.
     */
    public LinearLayout getMyBlogRowLayout(String title, String subtitle, boolean isClickable, final Object blogObjectItem, boolean showImage, boolean isRead) throws Throwable {
        LinearLayout myBlogLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_blog_item);

        String curTitle = title;
        String curSubtitle = subtitle;
        if (!isRead) {
            curTitle = "<b>" + curTitle + "</b>";
            if (!MyUtil.isEmpty(curSubtitle)) {
                curSubtitle = "<b>" + curSubtitle + "</b>";
            }
        } else {
            curTitle = "<i>" + curTitle + "</i>";
            if (!MyUtil.isEmpty(curSubtitle)) {
                curSubtitle = "<i>" + curSubtitle + "</i>";
            }
        }
        if (isClickable) {
            myBlogLayout.setOnClickListener((View view) -> {
                try {
                    fillWithBlogItem((MyBlog) blogObjectItem);
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            });
            myBlogLayout.setClickable(true);
            myBlogLayout.setBackgroundResource(R.drawable.button_transparent_background);
        }

        TextView titleTextView = myBlogLayout.findViewById(R.id.titleTextView);
        titleTextView.setText(MyDocument.fromHtml(curTitle), TextView.BufferType.SPANNABLE);
        TextView subtitleTextView = myBlogLayout.findViewById(R.id.subtitleTextView);
        subtitleTextView.setText(MyDocument.fromHtml(curSubtitle), TextView.BufferType.SPANNABLE);
        if (MyUtil.isEmpty(curSubtitle)) subtitleTextView.setVisibility(View.GONE);

        ImageView imageView = myBlogLayout.findViewById(R.id.imageView);
        if (!showImage) imageView.setVisibility(View.GONE);

        return myBlogLayout;
    }

    /**
     * Rebuilds the list from the database on each call, so read states changed by fillWithBlogItem
     * show on return; it also clears curBlogItem.
     */
    public void fillWithBlogs() throws Throwable {

        this.curBlogItem = null;
        titleCurrentTextView.setText(
                MyUtil.fordit(R.string.Blog) + ", " +
                MyUtil.fordit(R.string.News).toLowerCase()
                );

        LinearLayout blogItemsLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_blog_items);
        ScrollView scrollView = blogItemsLayout.findViewById(R.id.blogScrollView);
        LinearLayout blogScrollLayout = blogItemsLayout.findViewById(R.id.blogScrollLayout);
        TextView noMessageTextView = blogItemsLayout.findViewById(R.id.noMessageTextView);

        boolean isAnyVisible = false;
        MyDataStore dstBlog = AppUtil.getSysDataDb().getBlogs();
        for (int nRow = 0; nRow < dstBlog.getRowCount(); nRow++) {
            MyBlog aBlog = new MyBlog(dstBlog, nRow);
            if (aBlog.isVisible) {
                SpecUtil.addSubviewBelow(blogScrollLayout,
                        getMyBlogRowLayout(aBlog.title, aBlog.subtitle, true, aBlog, true, aBlog.isRead));
                isAnyVisible = true;
            }
        }

        // Exactly one of the scroll view and the no-message text stays visible.
        if (isAnyVisible) {
            noMessageTextView.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.GONE);
        }

        // Old content is removed first, so switching between list and item does not stack layouts.
        blogMainLayout.removeAllViews();
        SpecUtil.addSubviewInCenter(blogMainLayout, blogItemsLayout);

    }

    /**
     * Replaces every occurrence of id with the URL-encoded value. A null value returns the text
     * unchanged, with the placeholder still in it. If encoding throws, the raw value is inserted.
     */
    public String urlReplace(String anURL, String id, String replaceValue) {
        if (replaceValue == null) return anURL;
        try {
            replaceValue = MyUtil.getURLEncoded(replaceValue);
        } catch (UnsupportedEncodingException e) {
            // elnyeljük a hibát, úgysem valószínű, hogy előfordul
        }
        return MyUtil.replaceAll(anURL, id, replaceValue);
    }

    public void fillWithBlogItem(MyBlog pItem) throws Throwable {

        this.curBlogItem = pItem;
        titleCurrentTextView.setText(curBlogItem.title);

        String text = pItem.text;
        MyRegWeb curRegWeb = MyRegWeb.getDefRegWeb();

        // The placeholders are substituted URL-encoded, which suits values placed inside link URLs
        // of the entry text.
        text = urlReplace(text, "[EMAIL]", curRegWeb.email);
        text = urlReplace(text, "[FULLNAME]", curRegWeb.fullname);

        text = urlReplace(text, "[ANDROID_VERSION_SDK]", Build.VERSION.SDK);
        text = urlReplace(text, "[ANDROID_VERSION_RELEASE]", Build.VERSION.RELEASE);
        text = urlReplace(text, "[OS_NAME]", SpecUtil.getOSName());
        text = urlReplace(text, "[OS_VERSION]", SpecUtil.getOSVersion());
        text = urlReplace(text, "[ANDROID_MANUFACTURER]", Build.MANUFACTURER);
        text = urlReplace(text, "[ANDROID_MODEL]", Build.MODEL);
        text = urlReplace(text, "[ANDROID_DEVICE]", Build.DEVICE);
        text = urlReplace(text, "[DEVICE_ID]", SpecUtil.getDeviceId());
        text = urlReplace(text, "[DEVICE_RANDOM]", MyUtil.getHostNameRandomID());

        // Numbers become strings by concatenation, so float fields such as density appear in Java
        // float form, for example 2.0.
        DisplayMetrics displayMetrics = MyUtil.curContext.getResources().getDisplayMetrics();
        text = urlReplace(text, "[ANDROID_DISPLAYMETRICS_DENSITY]", "" + displayMetrics.density);
        text = urlReplace(text, "[ANDROID_DISPLAYMETRICS_WIDTHPIXELS]", "" + displayMetrics.widthPixels);
        text = urlReplace(text, "[ANDROID_DISPLAYMETRICS_HEIGHTPIXELS]", "" + displayMetrics.heightPixels);
        text = urlReplace(text, "[ANDROID_DISPLAYMETRICS_DENSITYDPI]", "" + displayMetrics.densityDpi);
        text = urlReplace(text, "[ANDROID_DISPLAYMETRICS_XDPI]", "" + displayMetrics.xdpi);
        text = urlReplace(text, "[ANDROID_DISPLAYMETRICS_YDPI]", "" + displayMetrics.ydpi);

        text = urlReplace(text, "[SYSTEM_PRGLANG]", MyLanguageUtil.getCurLanguageCode());
        text = urlReplace(text, "[SYSTEM_HOSTLANG]", MyLanguageUtil.getLocaleLanguage());
        text = urlReplace(text, "[SYSTEM_MAINLANG]", MyLanguageUtil.getMainLanguage());
        text = urlReplace(text, "[SYSTEM_LOCALE]", "" + Locale.getDefault());
        text = urlReplace(text, "[SYSTEM_COUNTRY]", MyUtil.getCountry());
        text = urlReplace(text, "[SYSTEM_ISO3COUNTRY]", Locale.getDefault().getISO3Country());
        text = urlReplace(text, "[SYSTEM_ISANDROID]", "" + MyUtil.isAndroid());
        text = urlReplace(text, "[SYSTEM_ISWINDOWSPLATFORM]", "" + MyUtil.isWindowsPlatform());
        text = urlReplace(text, "[SYSTEM_ISLINUXPLATFORM]", "" + MyUtil.isLinuxPlatform());
        text = urlReplace(text, "[SYSTEM_ISUBUNTULINUXPLATFORM]", "" + MyUtil.isUbuntuLinuxPlatform());
        text = urlReplace(text, "[SYSTEM_ISMACOSPLATFORM]", "" + MyUtil.isMacOSPlatform());
        text = urlReplace(text, "[SYSTEM_ISAMAZONPLATFORM]", "" + MyUtil.isAmazonPlatform());
        text = urlReplace(text, "[SYSTEM_ISGOOGLEANDROIDPLATFORM]", "" + MyUtil.isGoogleAndroidPlatform());

        LinearLayout blogItemsLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_blog_item_webview);
        WebView webView = blogItemsLayout.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDisplayZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webView.setWebViewClient(new MyBlogWebViewClient(this));
        // The header and tail wrap the entry text into a complete HTML page.
        String textHeader = "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-16le\"><body>";
        String textTail = "</body></html>";

        // belső "#OP;" linkek átírása, hogy a WebViewClient elkapja őket
        text = MyUtil.replaceAll(text,
                "href=\"#OP;",
                "href=\"http://www.androidbug/#OP;");

        // The page is passed as Base64 of its UTF-8 bytes, so characters such as # or % in the
        // markup are not read as URL syntax by loadData.
        webView.loadData(Base64.encodeToString((textHeader + text + textTail).getBytes("UTF-8"), Base64.NO_WRAP),
                "text/html; charset=UTF-8", "base64");

        LinearLayout prevButtonLayout = blogItemsLayout.findViewById(R.id.prevButtonLayout);
        prevButtonLayout.setOnClickListener((View view) -> {
            try {
                fillWithBlogs();
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        });
        prevButtonLayout.setClickable(true);
        TextView prevButtonTextView = blogItemsLayout.findViewById(R.id.prevButtonTextView);
        prevButtonTextView.setText(
                MyDocument.fromHtml(
                        MyUtil.fordit(R.string.Blog) + ", " +
                                MyUtil.fordit(R.string.News).toLowerCase()
                ),
                TextView.BufferType.SPANNABLE);

        blogMainLayout.removeAllViews();
        SpecUtil.addSubviewInCenter(blogMainLayout, blogItemsLayout,true);

        // The entry is marked read only after its view is built, both in the database and on the
        // object, so the list then shows it in italics.
        if (!curBlogItem.isRead) {
            AppUtil.getSysDataDb().setBlogRead(curBlogItem.id, true);
            curBlogItem.isRead = true;
        }

    }

    /**
     * Runs the download inside the Runnable given to MyProgressDialog, and posts the list rebuild
     * through MyUtil.post because it touches views. On IOException an error is shown only when no
     * blogs are stored, so an offline user with cached entries sees no message.
     */
    public void downloadAndRefresh() {
        Runnable lRun = () -> {
            try {
                MyDownloadBlog.getDefSite().downloadXML(false);
                MyUtil.post(() -> {
                    try {
                        fillWithBlogs();
                    } catch (Throwable e) {
                        MyUtil.msgError(e);
                    }
                });
            } catch (IOException e) {
                boolean isDlgNeeded = false;
                try {
                    if (AppUtil.getSysDataDb().getBlogCount() == 0) {
                        isDlgNeeded = true;
                    }
                } catch (Throwable e2) {
                    // elnyeljük
                }
                if (isDlgNeeded) {
                    MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_));
                }
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        };

        MyProgressDialog progressDialog = new MyProgressDialog(lRun);
        progressDialog.show();
    }


}
