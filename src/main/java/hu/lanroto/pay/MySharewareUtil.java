/*
 * Drives the online registration flow for shareware modules: verifying the stored login,
 * requesting a forgotten-password email, registering every module the account holds licences for,
 * and describing which installed modules are still unregistered. checkLogin is the gate: for a
 * missing email, a missing pwbc or a rejected password it reopens MyRegCodeLoginDialog with a
 * retry callback that re-enters checkLogin, and it calls its continuation only once the account
 * listing succeeds. quickRegistration runs inside that continuation, so registration never starts
 * before login is confirmed. The server calls run as MyProgressDialog work, follow-up dialogs and
 * callbacks go through MyUtil.post, and an IOException becomes a check-your-connection message.
 */
package hu.lanroto.pay;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import hu.lanroto.R;
import hu.lanroto.reg.MyRegCodeLoginDialog;
import hu.lanroto.reg.MyRegCodeManageDialog;
import hu.lanroto.reg.MyRegRecord;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.reg.MyRegWeb;
import hu.lanroto.reg.MyRegWebProductNumber;
import hu.lanroto.sync.MySyncStartDialog;
import hu.lanroto.uiutil.MyProgressDialog;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.IOException;

public class MySharewareUtil {

    /**
     * Convenience overload; passing null makes every retry fetch a fresh default web object.
     */
    public static void checkLogin(final Runnable runnable) {
        checkLogin(null, runnable);
    }

    public static void checkLogin(MyRegWeb regWeb, final Runnable runnable) {
        // retry with the originally passed web object (may be null)
        final MyRegWeb originalRegWeb = regWeb;
        // Re-enters checkLogin from the top, so every check below is repeated after the login
        // dialog closes.
        Runnable login = () -> {
            try {
                checkLogin(originalRegWeb, runnable);
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        };
        try {
            if (regWeb == null) {
                regWeb = MyRegWeb.getDefRegWeb();
            }
            // Runs before the emptiness checks, so the email and pwbc tested below are the values
            // after fillDef.
            MyRegWeb.fillDef(regWeb);
            // Missing email: the login dialog is shown with the retry callback and no server call
            // is made.
            if (MyUtil.isEmpty(regWeb.email)) {
                MyUtil.post(() -> {
                    try {
                        new MyRegCodeLoginDialog(MyUtil.curContext, login).show();
                    } catch (Throwable e) {
                        MyUtil.msgError(e);
                    }
                });
                return;
            }
            // A missing pwbc is reported as an empty Password field before the same login dialog
            // is reopened.
            if (MyUtil.isEmpty(regWeb.pwbc)) {
                MyUtil.post(() -> {
                    try {
                        MyUtil.msgError("", MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " - " + MyUtil.fordit(R.string.Password));
                        new MyRegCodeLoginDialog(MyUtil.curContext, login).show();
                    } catch (Throwable e) {
                        MyUtil.msgError(e);
                    }
                });
                return;
            }

            // Effectively final copy, needed because regWeb is reassigned above and lambdas can
            // only capture effectively final locals.
            MyRegWeb regWebF = regWeb;
            Runnable list = () -> {
                try {

                    // Used here only as a credential check; its return value is ignored, and only
                    // the errors it leaves on regWebF are read.
                    regWebF.listEmail();

                    // Checked before the generic isError, so a wrong password leads back to the
                    // login dialog with the retry callback instead of ending with a plain error
                    // message.
                    if (regWebF.getErrors().indexOf("Incorrect password") != -1) {
                        MyUtil.post(() -> {
                            try {
                                MyUtil.msgError(MyUtil.fordit(R.string.Incorrect_password));
                                new MyRegCodeLoginDialog(MyUtil.curContext, login).show();
                            } catch (Throwable e) {
                                MyUtil.msgError(e);
                            }
                        });
                        return;
                    }
                    // Any other error ends the flow: the continuation is not run and no retry is
                    // offered.
                    if (regWebF.isError()) {
                        MyUtil.msgError(regWebF.getErrors());
                        return;
                    }

                    if (runnable != null) {
                        MyUtil.post(() -> {
                            try {
                                runnable.run();
                            } catch (Throwable e) {
                                MyUtil.msgError(e);
                            }
                        });
                    }

                } catch (IOException e) {
                    // Caught separately so that connection failures get a readable hint instead of
                    // the raw exception.
                    MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_));
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            };
            // The listing runs as the progress dialog's work, so checkLogin returns before the
            // login result is known; callers must put their follow-up work in the runnable.
            MyProgressDialog progress = new MyProgressDialog(list);
            progress.show();

        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }

    /**
     * Asks the server to email the forgotten password for the stored email address once the user
     * confirms. Without an email it shows an error and opens the login dialog with no callback, so
     * this flow does not resume by itself. The callback runs only after a successful send.
     */
    public static void forgotPassword(final Runnable runnable) {
        try {
            final MyRegWeb regWeb = MyRegWeb.getDefRegWeb();
            if (MyUtil.isEmpty(regWeb.email)) {
                MyUtil.msgError("", MyUtil.fordit(R.string.You_must_fill_in_the_email_field_));
                new MyRegCodeLoginDialog(MyUtil.curContext, null).show();
                return;
            }

            DialogInterface.OnClickListener yesListener = (dialog, which) -> {
                try {
                    final Runnable forgot = () -> {
                        try {
                            // Fetches the default web object again inside the work instead of
                            // reusing regWeb, so the request uses the stored data current at the
                            // moment the user confirms.
                            MyRegWeb regWeb2 = MyRegWeb.getDefRegWeb();
                            regWeb2.sendEmailForgottenPassword();

                            if (regWeb2.isError()) {
                                MyUtil.msgError(regWeb2.getErrors());
                            } else {
                                MyUtil.post(() -> {
                                    try {
                                        // regWeb2.email is appended directly after the translated
                                        // sentence to name the recipient.
                                        MyUtil.msgInfo("", MyUtil.fordit(R.string.An_email_has_been_sent_to_the_following_email_address_) + regWeb2.email);
                                        if (runnable != null) {
                                            runnable.run();
                                        }
                                    } catch (Throwable e) {
                                        MyUtil.msgError(e);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_));
                        } catch (Throwable e) {
                            MyUtil.msgError(e);
                        }
                    };

                    MyProgressDialog progress = new MyProgressDialog(forgot);
                    progress.show();
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            };

            String s = MyUtil.fordit(R.string.Forgotten_password) + "\n\n" + MyUtil.fordit(R.string.Email) + ": " + regWeb.email;

            AlertDialog.Builder builder = new AlertDialog.Builder(MyUtil.curContext);
            builder.setMessage(s);
            // Not cancelable, so the user must pick Send in email or Cancel; Cancel has no
            // listener and only closes the dialog.
            builder.setCancelable(false);
            builder.setTitle("");
            builder.setPositiveButton(MyUtil.fordit(R.string.Send_in_email), yesListener);
            builder.setNegativeButton(MyUtil.fordit(R.string.Cancel), null);
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }

    /**
     * Builds a plain-text report from the installed records, sorting each shareware name into an
     * unregistered or a registered list according to MyReg's current state. For example, installed
     * A unregistered and B registered gives the intro text, the Unregistered heading with "- A", a
     * blank line, the Registered heading with "- B", a blank line and "Email: " followed by the
     * default email. With no unregistered modules that list reads "(None)", while an empty
     * registered section is left out together with its heading.
     */
    public static String getUnregisteredText() throws Throwable {
        String ret = "";
        String unregisteredText = "";
        String registeredText = "";

        ret = MyUtil.fordit(R.string.I_could_not_find_any_product_number__by_which_you_can_register_your_unregistered_modules_);
        ret += "\n\n";
        ret += MyUtil.fordit(R.string.Unregistered) + ":\n";

        MyVector regRecord_v = MyRegUtil.getInstalledRecords();
        for (int i = 0; i < regRecord_v.size(); i++) {
            MyRegRecord regRecord = (MyRegRecord) regRecord_v.get(i);
            String sharewareName = MyRegUtil.getSharewareName(regRecord.shareware);

            if (!MyRegUtil.getMyReg().isRegisteredByShareware(regRecord.shareware)) {
                // Newlines go only between items, so neither list ends with a line break.
                if (!"".equals(unregisteredText)) {
                    unregisteredText += "\n";
                }
                unregisteredText += "- " + sharewareName;
            } else {
                if (!"".equals(registeredText)) {
                    registeredText += "\n";
                }
                registeredText += "- " + sharewareName;
            }
        }
        if (MyUtil.isEmpty(unregisteredText)) {
            unregisteredText = "(" + MyUtil.fordit(R.string.None) + ")";
        }
        ret += unregisteredText;

        if (!MyUtil.isEmpty(registeredText)) {
            ret += "\n";
            ret += "\n";
            ret += MyUtil.fordit(R.string.Registered) + ":\n";
            ret += registeredText;
        }

        ret += "\n";
        ret += "\n";
        ret += "Email: " + MyRegWeb.getDefRegWeb().email;

        return ret;
    }

    /**
     * Confirms login through checkLogin, then registers every module the account can cover and
     * reports the outcome. The callback runs after the user leaves the no-product-number dialog,
     * or is posted right after the success message. It is not run when registerAll returns null or
     * when an error is reported.
     */
    public static void quickRegistration(Runnable runnable) {

        MySharewareUtil.checkLogin(() -> {
            try {
                Runnable register = () -> {
                    try {
                        MyRegWeb regWeb = MyRegWeb.getDefRegWeb();
                        // Records changed by registerAll are saved right away, before any result
                        // is shown.
                        MyVector reg_v = regWeb.registerAll();
                        MyRegUtil.getMyReg().saveRecordsIfChanged();
                        MyUtil.post(() -> {
                            // A null result shows nothing and skips the callback.
                            if (reg_v != null) {
                                try {
                                    // Modules registered earlier that lack free licences now;
                                    // their names are collected once and appended to either
                                    // outcome message.
                                    MyVector aktltalanregnelk = regWeb.getModulesWithoutEnoughLicenses();
                                    String kulonregeletlen = "";
                                    for (int i = 0; i < aktltalanregnelk.size(); i++) {
                                        String shareware = (String) aktltalanregnelk.get(i);
                                        String sharewareName = MyRegUtil.getSharewareName(shareware);
                                        if (!"".equals(kulonregeletlen)) {
                                            kulonregeletlen += "\n";
                                        }
                                        kulonregeletlen += "- " + sharewareName;
                                    }

                                    // Nothing was registered: the unregistered report is shown
                                    // together with a choice to open the product number list.
                                    if (reg_v.size() == 0) {
                                        String szoveg = getUnregisteredText();

                                        if (aktltalanregnelk.size() != 0) {
                                            szoveg += "\n";
                                            szoveg += "\n";
                                            szoveg += MyUtil.fordit(R.string.Previously_you_have_registered_the_following_modules__but_now_you_do_not_have_enough_licence_available_for_them_) + "\n";
                                            szoveg += kulonregeletlen + "\n";
                                            szoveg += MyUtil.fordit(R.string.Please_delete_those_old_registration_entries_in_the__Product_number_list__which_belong_to_any_unused_computers_or_devices_) + "\n";
                                        }

                                        Runnable regList = () -> {
                                            try {
                                                // Wrapped so that MyRegCodeManageDialog gets a
                                                // non-null callback even when runnable is null.
                                                Runnable runnable2 = () -> {
                                                    if (runnable != null) {
                                                        runnable.run();
                                                    }
                                                };
                                                new MyRegCodeManageDialog(MyUtil.curContext, runnable2).show();
                                            } catch (Throwable e) {
                                                MyUtil.msgError(e);
                                            }
                                        };
                                        // Product number list opens the manage dialog, whose close
                                        // runs the callback; Cancel runs the callback directly.
                                        MyUtil.msgYesNo("", szoveg, (dialog, which) -> {
                                            try {
                                                regList.run();
                                            } catch (Throwable e) {
                                                MyUtil.msgError(e);
                                            }
                                        }, (dialog, which) -> {
                                            if (runnable != null) {
                                                try {
                                                    runnable.run();
                                                } catch (Throwable e) {
                                                    MyUtil.msgError(e);
                                                }
                                            }
                                        }, MyUtil.fordit(R.string.Product_number_list), MyUtil.fordit(R.string.Cancel));
                                    } else {

                                        String szoveg = "";
                                        String mensaje = "";
                                        for (int i = 0; i < reg_v.size(); i++) {
                                            MyRegWebProductNumber.SharewareTypes sharewareTypes = (MyRegWebProductNumber.SharewareTypes) reg_v.get(i);

                                            // One product number can cover several shareware
                                            // types; all of them are flattened into one list,
                                            // skipping those with no known name.
                                            for (int j = 0; j < sharewareTypes.sharewareTypeV.size(); j++) {
                                                String shareware = (String) sharewareTypes.sharewareTypeV.get(j);

                                                String sharewareName = MyRegUtil.getSharewareName(shareware);
                                                if (!MyUtil.isEmpty(sharewareName)) {
                                                    if (!"".equals(szoveg)) {
                                                        szoveg += "\n";
                                                    }
                                                    szoveg += "- " + sharewareName;
                                                }
                                            }
                                        }
                                        mensaje += MyUtil.fordit(R.string.Registered_modules) + ":\n\n";
                                        mensaje += szoveg + "\n\n";
                                        if (aktltalanregnelk.size() != 0) {

                                            mensaje += MyUtil.fordit(R.string.Previously_you_have_registered_the_following_modules__but_now_you_do_not_have_enough_licence_available_for_them_) + "\n";
                                            mensaje += kulonregeletlen + "\n";
                                            mensaje += MyUtil.fordit(R.string.Please_delete_those_old_registration_entries_in_the__Product_number_list__which_belong_to_any_unused_computers_or_devices_) + "\n";
                                        }

                                        // Acknowledging this message opens MySyncStartDialog.
                                        MyUtil.msgInfo("", mensaje + MyUtil.fordit(R.string.Thank_you_for_purchasing_this_lanroto_hu_shareware_plug_in_) + "\n", (dialog, which) -> {
                                            try {
                                                MySyncStartDialog activity = new MySyncStartDialog(MyUtil.curContext, false);
                                                activity.show();
                                            } catch (Throwable e) {
                                                MyUtil.msgError(e);
                                            }
                                        });

                                        // Posted separately, so the callback is not tied to the
                                        // message's button.
                                        MyUtil.post(() -> {
                                            if (runnable != null) {
                                                runnable.run();
                                            }
                                        });
                                    }
                                } catch (Throwable e) {
                                    MyUtil.msgError(e);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // A registration-specific hint is added to the connection message, since
                        // registration needs the server.
                        MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)
                                + "\n" + MyUtil.fordit(R.string.You_need_Internet_connection_to_register_the_product_));
                    } catch (Throwable e) {
                        MyUtil.msgError(e);
                    }
                };
                MyProgressDialog progress = new MyProgressDialog(register);
                progress.show();
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        });
    }

}
