/*
 * Routes link taps in the blog WebView. URLs with the internal #OP; prefix, as rewritten by
 * MyBlogDialog, close the dialog. Any other URL opens through an ACTION_VIEW intent on the
 * dialog's context. Returning true stops the WebView from loading any link itself.
 */
package hu.lanroto.blog;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.lanroto.util.MyUtil;

public class MyBlogWebViewClient extends WebViewClient {

    public MyBlogWebViewClient(MyBlogDialog pBlogDialog) {
        this.myBlogDialog = pBlogDialog;
    }

    MyBlogDialog myBlogDialog;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            if (url.startsWith("http://www.androidbug/#OP;")) {
                Uri.decode(url.substring("http://www.androidbug/#OP;".length()));
                myBlogDialog.dismiss();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                myBlogDialog.context.startActivity(intent);
            }
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
        return true;
    }

}
