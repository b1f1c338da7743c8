/*
 * Shows an options dialog for a pay word-list module, offering purchase, quick registration and
 * login to an existing registration. The constructor stores the module code and refresh callback,
 * then loadOptions inflates the layout, checks whether the module's shareware type is already
 * registered, and wires the three buttons. Each button dismisses this dialog before opening its
 * follow-up. The purchase button hands the module to MyPaySharewareModulesDialog with the refresh
 * callback, while quick registration and login both end by reloading the home sub panel.
 */
package hu.lanroto.pay;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.db.MyDb;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.reg.MyRegCodeLoginDialog;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public final class MyPaySharewareOptionsDialog extends MyDialog {

  private Context context;

  public String module_code;

  /**
   * Passed on to the purchase dialog rather than run here, so the caller's view is refreshed only
   * through that flow.
   */
  public Runnable refreshRunnable;

  public MyPaySharewareOptionsDialog(Context context, String module_code, Runnable refreshRunnable)
      throws Throwable {
    super(context);
    this.context = context;
    this.module_code = module_code;
    this.refreshRunnable = refreshRunnable;

    // Called in the constructor, so the dialog is fully built before the caller shows it.
    loadOptions();
  }

  public void loadOptions() throws Throwable {
    setTitle(MyUtil.fordit(R.string.Options));

    LinearLayout ret = SpecUtil.loadLayoutFromXML(R.layout.layout_shareware_options);

    setContentView(ret);

    MyDb myDb = MyDbUtil.getWordDb(module_code);
    // Stays false when the module has no word database, so the purchase button remains visible in
    // that case.
    boolean isRegistered = false;
    if (myDb != null) {
      isRegistered = MyRegUtil.getMyReg().isRegisteredByShareware(myDb.getSharewareType());
    }

    String text = MyUtil.fordit(R.string.To_use_pay_word_list_please_register_the_module_after_purchase_);
    TextView textView = (TextView) ret.findViewById(R.id.purchaseTextView);
    textView.setText(MyDocument.fromHtml(text), TextView.BufferType.SPANNABLE);

    Button purchaseButton = (Button) ret.findViewById(R.id.purchaseButton);
    purchaseButton.setClickable(true);
    purchaseButton.setOnClickListener(v -> {
      try {
        dismiss();

        String programType = "";
        // In the ENHU version the key is module_code alone; otherwise the program type is prefixed
        // to it, forming the single entry the modules dialog receives.
        if (!AppConstants.isENHU_VERSION()) {
          programType = AppUtil.getProgramType();
        }
        MyVector shareware_v = new MyVector().addAgain(programType + module_code);
        MyPaySharewareModulesDialog activity = new MyPaySharewareModulesDialog(context, shareware_v,
            null, refreshRunnable);
        activity.show();
      } catch (Throwable e) {
        MyUtil.msgError(e);
      }
    });
    // An already registered module has nothing to buy, so the button is removed from the layout
    // rather than disabled.
    if (isRegistered) {
      purchaseButton.setVisibility(View.GONE);
    }

    Button quickRegistrationButton = (Button) ret.findViewById(R.id.quickRegistrationButton);
    quickRegistrationButton.setClickable(true);
    quickRegistrationButton.setOnClickListener(v -> {
      dismiss();
      MySharewareUtil.quickRegistration(() -> {
        try {
          AppUIUtil.openAndLoadHomeSubPanel();
        } catch (Throwable e) {
          MyUtil.msgError(e);
        }
      });
    });

    Button loginDataButton = (Button) ret.findViewById(R.id.loginDataButton);
    loginDataButton.setClickable(true);
    loginDataButton.setOnClickListener(v -> {
      try {
        dismiss();
        Runnable runnable = () -> {
          try {
            AppUIUtil.openAndLoadHomeSubPanel();
          } catch (Throwable e) {
            MyUtil.msgError(e);
          }
        };
        new MyRegCodeLoginDialog(MyUtil.curContext, runnable).show();
      } catch (Throwable e) {
        MyUtil.msgError(e);
      }
    });

    AppUIUtil.checkFreeSpace(70);
  }

}
