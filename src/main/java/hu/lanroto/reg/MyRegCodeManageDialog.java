/*
 * Shows the product numbers that the registration web service lists for this user, with one panel
 * per product number. Each panel has an activate button, the license usage and one row per
 * computer, and each row has its own deactivate button. show() calls refreshPanels(), which runs
 * the listing call through a MyProgressDialog and then posts a full rebuild of regPanel. The
 * register, unregister and remove-computer actions each run their web call the same way and then
 * post refreshPanels(), so every action that does not fail ends with a freshly fetched list.
 */
package hu.lanroto.reg;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.pay.MySharewareUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.uiutil.MyProgressDialog;
import hu.lanroto.uiutil.MyToolBarButton;
import hu.lanroto.util.MyUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Dialog for managing product numbers; the constructor only builds the static layout, and the list
 * itself is loaded each time show() runs.
 */
public final class MyRegCodeManageDialog extends MyDialog {
    Context context;
    Button cancelButton;
    /**
     * Container for the product panels. Each refresh empties it and refills it from the latest
     * listing.
     */
    LinearLayout regPanel;
    ScrollView scrollView;
    TextView emailTextView;
    /**
     * Callback run by the cancel button just before the dialog closes; it may be null.
     */
    Runnable okRunnable;

    /**
     * Loads the dialog layout, wires the cancel button and sets minimum sizes. The constructor
     * makes no web call, so the dialog starts with an empty regPanel until show().
     */
    public MyRegCodeManageDialog(Context context, Runnable okRunnable) throws Throwable{
        super(context);
        this.context = context;
        this.okRunnable = okRunnable;
        setTitle(MyUtil.fordit(R.string.Product_number_list));

        LinearLayout layout = SpecUtil.loadLayoutFromXML(R.layout.layout_regcode_magage);
        setContentView(layout);

        cancelButton = (Button) layout.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(v->{
            try {
                // okRunnable runs before dismiss(). If it throws, the dialog stays open and the
                // error is shown.
                if (okRunnable != null) okRunnable.run();
                dismiss();
            } catch (Throwable th) {
                MyUtil.msgError(th);
            }
        });

        emailTextView = (TextView) layout.findViewById(R.id.emailTextView);
        String s = AppUtil.getSysDataDb().getProperty("USEREMAIL");
        // Fills in the stored user email only when the property is non-empty. Otherwise the
        // layout's own text stays.
        if (!MyUtil.isEmpty(s)) emailTextView.setText(s);

        regPanel = (LinearLayout)layout.findViewById(R.id.regPanel);
        scrollView = (ScrollView) layout.findViewById(R.id.scrollView);

        // The minimum width is the pixel width of fifty 'x' characters in the cancel button's
        // font, so it scales with the text size.
        layout.setMinimumWidth(SpecUtil.getStringWidth(cancelButton, MyUtil.replicate("x", 50)));
        setDialogMinHeightInChars(45);
        setDialogMinWidthInChars(45);
    }

    @Override
    public void show() {
        super.show();
        // Every call to show() triggers a new listing, so reopening the dialog never shows stale
        // data.
        refreshPanels();
    }

    /**
     * Fetches the product-number listing and rebuilds all panels. It is also the shared follow-up
     * step for every register and unregister action.
     */
    public void refreshPanels() {
        try {
            Runnable runnable = ()->{
                try {
                    MyRegWeb web = MyRegWeb.getDefRegWeb();
                    web.listProductNumbers();
                    // When the web object reports errors, those errors are shown and the existing
                    // panels are left unchanged.
                    if (web.isError()) {
                        MyUtil.msgError(web.getErrors());
                    }
                    else {
                        MyUtil.post(()->{
                            try {
                                // Reads the scroll offset before removeAllViews() and restores it
                                // after the rebuild, so the user stays at the same place in the
                                // list.
                                int scrollY = scrollView.getScrollY();
                                regPanel.removeAllViews();

                                for(int i=0; i< web.productNumberV.size(); i++)  {
                                    // Each panel gets the same web object, and the remove-computer
                                    // action later searches that object's productNumberV.
                                    MyRegWebProductNumber productNumber = (MyRegWebProductNumber) web.productNumberV.get(i);
                                    addPanel(web, productNumber);
                                }

                                scrollView.scrollTo(0, scrollY);
                                // An empty listing is reported as the unregistered state, not as
                                // an error.
                                if (regPanel.getChildCount() == 0) {
                                    MyUtil.msgInfo("", MySharewareUtil.getUnregisteredText());
                                }
                            } catch (Throwable ee) {
                                MyUtil.msgError(ee);
                            }
                        });
                    }
                } catch (IOException e) {
                    // An IOException, such as a failed connection, is reported as a connectivity
                    // message; any other failure shows the raw error.
                    MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_));
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            };
            new MyProgressDialog(runnable).show();
        } catch (final Throwable th) {
            MyUtil.msgError(th);
        }
    }

    /**
     * Registers this installation under productNo. After the call returns without throwing, it
     * posts refreshPanels() so the button states and license counts reflect the server.
     */
    public void registerProductNumber(String productNo) {
        try {
            Runnable runnable = ()->{
                try {
                    MyRegWeb web = MyRegWeb.getDefRegWeb();
                    web.registerProductNumber(productNo);

                    MyUtil.post(()->{
                        try {
                            refreshPanels();
                        } catch (Throwable ee) {
                            MyUtil.msgError(ee);
                        }
                    });
                } catch (IOException e) {
                    // An IOException skips the refresh and shows two connectivity messages.
                    MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_) + "\n"
                            + MyUtil.fordit(R.string.You_need_Internet_connection_to_register_the_product_));
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            };
            new MyProgressDialog(runnable).show();
        } catch (final Throwable th) {
            MyUtil.msgError(th);
        }
    }

    /**
     * Releases productNo for the computer identified by its checksum and two host names, then
     * refreshes the list the same way registerProductNumber does.
     */
    public void unregisterProductNumber(String productNo, String computerCheckSum, String host1, String host2) {
        try {
            Runnable runnable = ()->{
                try {
                    MyRegWeb web = MyRegWeb.getDefRegWeb();
                    web.unregisterProductNumber(productNo, computerCheckSum, host1, host2);

                    MyUtil.post(()->{
                        try {
                            refreshPanels();
                        } catch (Throwable ee) {
                            MyUtil.msgError(ee);
                        }
                    });
                } catch (IOException e) {
                    MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_) + "\n"
                            + MyUtil.fordit(R.string.You_need_Internet_connection_to_register_the_product_));
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            };
            new MyProgressDialog(runnable).show();
        } catch (final Throwable th) {
            MyUtil.msgError(th);
        }
    }

    /**
     * Builds one product panel and appends it to regPanel. The activate button, the registered
     * text, the license line and the computer rows all come from productNumber and from the local
     * registration state.
     */
    public void addPanel(MyRegWeb web, MyRegWebProductNumber productNumber) throws Throwable {
        LinearLayout layout = SpecUtil.loadLayoutFromXML(R.layout.layout_regcode_magage_item);

        Button activateButton = (Button)layout.findViewById(R.id.activateButton);
        activateButton.setOnClickListener(v-> {
            try {
                registerProductNumber(productNumber.productnumber);
            } catch (final Throwable th) {
                MyUtil.msgError(th);
            }
        });

        TextView productNumberTextView = (TextView)layout.findViewById(R.id.productNumberTextView);
        productNumberTextView.setText(MyDocument.fromHtml("<b>"+MyUtil.fordit(R.string.Product_number_)+" <big>"+productNumber.productnumber+"</big></b>"), TextView.BufferType.SPANNABLE);

        TextView sharewareTextView = (TextView)layout.findViewById(R.id.sharewareTextView);
        MyRegWebProductNumber.SharewareTypes types = MyRegWebProductNumber.getSharewareTypes(productNumber.productnumber);
        // Starts as true and becomes false if any shareware type in the product number is not
        // registered locally. An empty type list leaves it true. For example, with two types where
        // only the first is registered, registered ends false.
        boolean registered = true;
        String s = "";
        for(int i=0; i<types.sharewareTypeV.size(); i++) {
            String sharewareType = (String) types.sharewareTypeV.get(i);

            boolean b = MyRegUtil.getMyReg().isRegisteredByShareware(sharewareType);
            if (!b) registered = false;

            String s2 = MyRegUtil.getSharewareName(sharewareType);
            // Puts a <br> between names but not before the first one, so one line of HTML results
            // per shareware type.
            if (!"".equals(s)) s += "<br>";
            s += "<b>"+s2+"</b>";
        }

        // The expiration date, when present, goes on an extra small-text line below the names.
        if (productNumber.expirationDate != null) {
            s += " <br><small>"+MyUtil.fordit("Available")+": "+MyUtil.getLocalSystemDateString(productNumber.expirationDate)+"</small>";
        }

        sharewareTextView.setText(MyDocument.fromHtml("<html><body>"+s+"</body></html>"), TextView.BufferType.SPANNABLE);

        TextView licenseNumberTextView = (TextView)layout.findViewById(R.id.licenseNumberTextView);
        String text = MyUtil.fordit(R.string.License)
                +": "+productNumber.getUsedLicenseNumber()+ " / "+productNumber.getMaxLicenseNumber();
        licenseNumberTextView.setText(text);

        TextView computerTextView = (TextView)layout.findViewById(R.id.computersTextView);
        computerTextView.setText(MyUtil.fordit(R.string.Computer_name)+": ");
        // The computer-name label stays hidden until the loop below adds at least one computer
        // row.
        computerTextView.setVisibility(View.GONE);

        // If all types are registered, the activate button turns into a disabled status label. If
        // not, it stays enabled only while the product number still has a free license.
        if (registered) {
            String txt = MyUtil.fordit(R.string.Registered);
            if (productNumber.expirationDate != null)
                txt += " - "+MyUtil.fordit("Available")+": "+MyUtil.getLocalSystemDateString(productNumber.expirationDate);
            activateButton.setText(txt);
            activateButton.setEnabled(false);
        }
        else {
            int c = productNumber.getAvailableLicenseNumber();
            if (c <= 0) {
                activateButton.setEnabled(false);
            }
        }

        LinearLayout computerPanel = (LinearLayout)layout.findViewById(R.id.computerPanel);

        // These margins are 0 dp vertically and 2 dp horizontally, used for the computer rows and
        // for the side margins of the product panel.
        int height = SpecUtil.dpToPx(0);
        int width = SpecUtil.dpToPx(2);

        // Registered but no computer listed: show this computer as the holder of the license
        if (registered && !MyUtil.isEmpty(productNumber.productnumber) && productNumber.computerV.size() == 0) {
            MyRegWebProductNumberComputer computer = new MyRegWebProductNumberComputer();
            computer.computerchecksum = MyRegUtil.getComputerCheckSumStr();
            computer.host1 = MyUtil.getHostName();
            computer.host2 = MyUtil.getHostName2();
            computer.platform = MyRegWeb.getPlatformStr();
            computer.ossystem = SpecUtil.getOSName()+" "+SpecUtil.getOSVersion();
            computer.createdate = MyUtil.getTodayNow();
            productNumber.computerV.add(computer);
        }

        for(int i=0; i<productNumber.computerV.size(); i++) {
            LinearLayout computerLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_regcode_magage_item_computer_item);

            // The label becomes visible only once, with the first row.
            if (i == 0) computerTextView.setVisibility(View.VISIBLE);

            MyRegWebProductNumberComputer computer = (MyRegWebProductNumberComputer) productNumber.computerV.get(i);
            TextView computerNameTextView = (TextView)computerLayout.findViewById(R.id.computerTextView);
            // The row for this computer is shown in bold so it stands out from the other machines
            // that hold the license.
            if (computer.isThisCoumputer()) {
                computerNameTextView.setText(MyDocument.fromHtml("<b>"+computer.computer+"</b>", computerNameTextView), TextView.BufferType.SPANNABLE);
            }
            else {
                computerNameTextView.setText(computer.computer);
            }

            MyToolBarButton deactivateButton = (MyToolBarButton)computerLayout.findViewById(R.id.deactivateButton);
            deactivateButton.setOnClickListener(v-> {
                try {
                    // For this computer, one confirmation is enough before the server is told to
                    // release this product number for it.
                    if (computer.isThisCoumputer()) {
                        Runnable r2 = () -> {
                            try {
                                unregisterProductNumber(productNumber.productnumber, computer.computerchecksum, computer.host1, computer.host2);
                            } catch (final Throwable th) {
                                MyUtil.msgError(th);
                            }
                        };
                        DialogInterface.OnClickListener yes = (dialog, which) -> {
                            try {
                                r2.run();
                            } catch (Throwable th) {
                                MyUtil.msgError(th);
                            }
                        };
                        MyUtil.msgYesNo("", MyUtil.fordit(R.string.Are_you_sure_you_want_to_delete_this_item_), yes, null);
                    }
                    else {
                        // For another computer, the dialog warns that the entry should be deleted
                        // from that computer itself. The confirm button then removes the machine
                        // from every product number through unregisterComputer.
                        Runnable r2 = () -> {
                            unregisterComputer(web, computer);
                        };
                        DialogInterface.OnClickListener yes = (dialog, which) -> {
                            try {
                                r2.run();
                            } catch (Throwable th) {
                                MyUtil.msgError(th);
                            }
                        };
                        MyUtil.msgYesNo("", MyUtil.fordit(R.string.Please_delete_this_registration_entry_at_the_other_computer_)
                                +"\n\n"+MyUtil.fordit(R.string.Use_this_function_if_the_following_computer_is_unreachable_)
                                +"\n "+computer.computer,
                                yes, null,
                                MyUtil.fordit(R.string.Delete)+" ("+MyUtil.fordit(R.string.Unreachable)+")",
                                MyUtil.fordit(R.string.Cancel));
                    }
                } catch (Throwable th) {
                    MyUtil.msgError(th);
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            params.topMargin = height;
            params.bottomMargin = height;
            params.leftMargin = width;
            params.rightMargin = width;
            // The row fills the width and gets a weight of 1, with 2 dp on each side.
            computerPanel.addView(computerLayout, params);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.topMargin = SpecUtil.dpToPx(2);
        // Each product panel gets 2 dp above it and 10 dp below it, which separates consecutive
        // products in the list.
        params.bottomMargin = SpecUtil.dpToPx(10);
        params.leftMargin = width;
        params.rightMargin = width;

        regPanel.addView(layout, params);
    }

    /**
     * Removes atherComputer from every product number in the given listing where isSameAs matches,
     * making one unregister call per match through a new default web object. For example, a
     * machine listed under two product numbers leads to two calls.
     */
    public void unregisterComputer(MyRegWeb noScrollThisWeb, MyRegWebProductNumberComputer atherComputer) {
        try {
            Runnable runnable = ()->{
                try {
                    MyRegWeb web = MyRegWeb.getDefRegWeb();
                    for(int i=0; i<noScrollThisWeb.productNumberV.size(); i++) {
                        MyRegWebProductNumber productNumber = (MyRegWebProductNumber) noScrollThisWeb.productNumberV.get(i);
                        for(int ii=0; ii<productNumber.computerV.size(); ii++) {
                            MyRegWebProductNumberComputer computer = (MyRegWebProductNumberComputer) productNumber.computerV.get(ii);
                            if (atherComputer.isSameAs(computer)) {
                                web.unregisterProductNumber(productNumber.productnumber, computer.computerchecksum, computer.host1, computer.host2);
                            }
                        }
                    }
                } catch (SocketTimeoutException e) {
                    MyUtil.msgError(MyUtil.fordit("Please check your internet connection and try it again."));
                    return;
                } catch (IOException e) {
                    MyUtil.msgError(MyUtil.fordit("You need Internet connection to register the product.")+"\n"
                            +MyUtil.fordit("Please add this program to your firewall's list of accepted programs."));
                    return;
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }

                // refreshPanels() is posted only after all matching unregister calls have
                // finished.
                MyUtil.post(()->{
                    try {
                        refreshPanels();
                    } catch (Throwable ee) {
                        MyUtil.msgError(ee);
                    }
                });
            };

            new MyProgressDialog(runnable).show();

        } catch (final Throwable th) {
            MyUtil.msgError(th);
        }
    }
}
