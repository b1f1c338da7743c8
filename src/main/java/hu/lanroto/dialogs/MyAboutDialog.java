/*
 * Shows the program's license page and lets the user switch, through a spinner, to an information
 * page for each database module, with a button to delete the selected module's files. The
 * constructor fills the spinner with a program entry and one entry per module, sorted by module
 * code. Each selection goes through refreshText, which sets dbType and the delete button's
 * visibility, then rebuilds the HTML with getLicenseText. dbType is the shared state that tells
 * getLicenseText which page to build. Deleting closes the databases, removes the module's files,
 * reopens them, then drops the spinner entry and goes back to the program page.
 */
package hu.lanroto.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.db.MyDb;
import hu.lanroto.module.MyModule;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.FontProperty;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.MyHomePageUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.util.MyCodeString;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.File;

public class MyAboutDialog extends MyDialog {
    Context context;
    ImageButton deleteButton;
    /**
     * "_" selects the program page; any other value is the module code of the selected database,
     * which getLicenseText looks up.
     */
    String dbType;
    Spinner dbSpinner;
    ArrayAdapter dbSpinnerArrayAdapter;
    TextView aboutTextView;
    ScrollView aboutScrollView;
    Button okButton;

    public MyAboutDialog(Context context) throws Throwable {
        super(context);
        this.context = context;
        LinearLayout layout = SpecUtil.loadLayoutFromXML(R.layout.layout_about);
        setContentView(layout);

        // Collects the module codes of the non-null databases, sorts them, then writes the
        // database for each code back into dbs from index 0. For example, codes "EN","DE" sorted
        // to "DE","EN" put the DE database at index 0 and EN at index 1, so the spinner follows
        // the sorted order.
        MyVector dbs = MyDbUtil.getDbs(true, true);
        MyVector dbModuleCodes = new MyVector(dbs.size());
        for (int i = 0; i < dbs.size(); i++) {
            MyDb db = (MyDb) dbs.get(i);
            if (db != null) {
                dbModuleCodes.add(db.getDbModuleCode());
            }
        }
        MyUtil.sortVectorOneDimension(dbModuleCodes, -1, true, null);
        for (int i = 0; i < dbModuleCodes.size(); i++) {
            dbs.set(i, MyDbUtil.getDb((String) dbModuleCodes.get(i)));
        }

        setTitle(MyUtil.fordit(R.string.License));

        // The delete button starts hidden because the first spinner entry, the program page, has
        // no module to delete; refreshText shows it for module entries.
        deleteButton = (ImageButton) layout.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(v -> onDelete());
        deleteButton.setVisibility(View.GONE);

        // Must be set before getLicenseText is called below, since that method branches on it.
        dbType = "_";
        dbSpinner = (Spinner) layout.findViewById(R.id.dbSpinner);
        dbSpinnerArrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item);
        dbSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dbSpinner.setAdapter(dbSpinnerArrayAdapter);

        MyCodeString cstr;
        // The program entry carries a null code, which refreshText reads as "program page". Module
        // entries carry their MyDb as code and their module code as label.
        cstr = new MyCodeString(null, AppUtil.getProgramNameStr());
        dbSpinnerArrayAdapter.add(cstr);
        for (int i = 0; i < dbs.size(); i++) {
            MyDb dbi = (MyDb) dbs.get(i);
            if (dbi != null) {
                cstr = new MyCodeString(dbi, dbi.getDbModuleCode());
                dbSpinnerArrayAdapter.add(cstr);
            }
        }

        // The text for entry 0 is built directly further down, so the page shows its content
        // without waiting for a selection event.
        dbSpinner.setSelection(0);
        dbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Reads the selected item, not the position, so the MyDb is taken from the
                    // entry itself even after onDelete has removed entries from the adapter.
                    MyCodeString cstr = (MyCodeString) dbSpinner.getSelectedItem();
                    refreshText(cstr);
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        okButton = (Button) layout.findViewById(R.id.okButton);
        okButton.setText(" " + MyUtil.fordit(R.string.Ok) + " ");
        okButton.setOnClickListener(v -> dismiss());

        String text;
        // If building the text fails, the error is shown and the view gets empty text rather than
        // leaving the dialog unfinished.
        try {
            text = getLicenseText();
        } catch (Throwable t) {
            MyUtil.msgError(t);
            text = "";
        }

        aboutTextView = (TextView) layout.findViewById(R.id.aboutTextView);
        // The link movement method and the autolink mask make the URLs in the text tappable; the
        // mask is set before setText because TextView applies it when text is set.
        aboutTextView.setMovementMethod(LinkMovementMethod.getInstance());
        aboutTextView.setAutoLinkMask(Linkify.ALL);
        aboutTextView.setTextColor(FontProperty.getProgramForeground());
        aboutTextView.setBackgroundColor(FontProperty.getProgramBackground());
        aboutTextView.setText(MyDocument.fromHtml(text), TextView.BufferType.SPANNABLE);
        aboutTextView.setLinksClickable(true);

        aboutScrollView = (ScrollView) layout.findViewById(R.id.aboutScrollView);
        aboutScrollView.setBackgroundColor(FontProperty.getProgramBackground());
    } // init

    /**
     * Builds the HTML shown in the text view. For "_" it is a header, the license asset,
     * third-party notices and device data. For a module code it is the module's details and its
     * license or description. The result is always wrapped in html and body tags, even when
     * nothing else was added.
     */
    public String getLicenseText() throws Throwable {
        String s = "";
        if (dbType.equals("_")) {
            String header = AppUtil.getProgramNameStr() + "  v" + MyRegUtil.getProgramVersion() + "a\n\n"
                    + MyUtil.fordit(R.string.Author) + ": " + AppUtil.getAuthorStr() + "\n"
                    + MyUtil.fordit(R.string.Web_page) + ": " + MyHomePageUtil.getMyHomePage(true) + "\n\n";

            try {
                String assetLicenseFileName;
                // Only the "hu" language code gets the Hungarian license; every other language
                // gets the English one.
                if (MyLanguageUtil.getCurLanguageCode().equals("hu"))
                    assetLicenseFileName = "license/license_hu.txt";
                else
                    assetLicenseFileName = "license/license_en.txt";
                // The asset is decoded as ISO-8859-2, a Latin-2 charset that covers Hungarian
                // letters.
                s = MyUtil.getInputStreamInString(context.getAssets().open(assetLicenseFileName), "ISO-8859-2", 0).toString();
                // The header is prepended before newlines become <br>, so the header's line breaks
                // are converted too. For example, "Name  v3a\n\n" becomes "Name  v3a<br><br>".
                s = header + s;
                s = MyUtil.replaceAll(s, "\n", "<br>"); // html string
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }

            s += "<br><br><br>-------------------------------<br><br>";

            s += "<b>Third Party Softwares used in the program:</b><br>";

            s += "<br>";
            s += "<br>";
            s += "<b>Android Color Picker</b><br>";
            s += "aka AmbilWarna library (\"Pick a Color\" in Indonesian)<br>";
            s += "http://code.google.com/p/android-color-picker/<br>";
            s += "License:<br>";
            s += "Apache License 2.0<br>";

            s += "<br>";
            s += "<br>";
            s += "<b>SlidingMenu</b><br>";
            s += "By Jeremy Feinstein<br>";
            s += "https://github.com/jfeinstein10/SlidingMenu<br>";
            s += "License:<br>";
            s += "Copyright 2012 Jeremy Feinstein<br>";
            s += "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License. You may obtain a copy of the License at<br>";
            s += "http://www.apache.org/licenses/LICENSE-2.0<br>";
            s += "Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. See the License for the specific language governing permissions and limitations under the License.<br>";

            s += "<br>";
            s += "<br>";
            s += "<b>Android ViewBadger</b><br>";
            s += "By Jeff Gilfelt<br>";
            s += "https://github.com/jfeinstein10/SlidingMenu<br>";
            s += "License:<br>";
            s += "Copyright 2012 Jeremy Feinstein<br>";
            s += "Licensed under the Apache License, Version 2.0 (the \"License\");<br>";
            s += "http://www.apache.org/licenses/LICENSE-2.0<br>";
            s += "Copyright (c) 2011 readyState Software Ltd.<br>";

            s += "<br>";
            s += "<br>";
            s += "<b>MPAndroidChart</b><br>";
            s += "By Philipp Jahoda<br>";
            s += "https://github.com/PhilJay/MPAndroidChart<br>";
            s += "License:<br>";
            s += "Copyright 2015 Philipp Jahoda<br>";
            s += "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License. You may obtain a copy of the License at<br>";
            s += "http://www.apache.org/licenses/LICENSE-2.0<br>";
            s += "Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. See the License for the specific language governing permissions and limitations under the License.<br>";

            s += "<br><br><br>-------------------------------<br><br>";

            // Appends platform values from android.os.Build and SpecUtil so the page reports the
            // device the program runs on.
            String deviceName = Build.DEVICE;

            s += "Debug data:<br><br>";
            s += "OS API Level: " + Build.VERSION.SDK + " (" + Build.VERSION.RELEASE + ")" + "<br>";
            s += "OS Version: " + SpecUtil.getOSName() + " " + SpecUtil.getOSVersion() + " (" + Build.VERSION.INCREMENTAL + ")<br>";
            s += "Model and Product: " + Build.MANUFACTURER + "  " + Build.MODEL + " (" + Build.PRODUCT + ")<br>";
            s += "Device: " + deviceName + "<br>";
            s += MyUtil.fordit(R.string.Computer_name) + ": " + SpecUtil.getHtmlDeviceId();
            s += "<br><br><br>";
        } else {
            // An unknown module code leaves s empty, so only the bare html and body wrapper is
            // returned.
            MyDb db = MyDbUtil.getDb(dbType);
            if (db != null) {
                String licenseText = db.getLicenseText();
                // When the database has no license text of its own, the description of a MyModule
                // built from the same module code is shown instead.
                if (MyUtil.isEmpty(licenseText)) {
                    MyModule module = new MyModule(db.getDbModuleCode());
                    licenseText = module.moduleDescription;
                }

                String str;
                s = "";
                str = MyUtil.fordit(R.string.Abbreviation_of_module_name_) + " <b>" + db.getModuleCode() + "</b><br>";
                s += str;

                str = MyUtil.fordit(R.string.Module_name_) + " <b>" + db.getModuleName() + "</b><br>";
                s += str;

                str = MyUtil.fordit(R.string.Language) + ": <b>" + db.getLanguage() + "</b><br>";
                s += str;

                final File f = new File(db.fileName);
                str = MyUtil.fordit(R.string.File_path_) + " <b>" + MyUtil.getAbsolutePath(f) + "</b><br>";
                s += str;

                s += "<br><hr><br>";

                // licenseText is appended as it is, without turning newlines into <br>, so any
                // line structure must already be in HTML.
                s += MyUtil.fordit(R.string.Information) + ":<br><br>" + licenseText;
            }
        }

        s = "<html><body>" + s;
        s += "</body></html>";
        return s;
    } // getLicenseText

    /**
     * Asks for confirmation and does the work only when the user answers yes. It then closes all
     * databases, deletes the matching files in the database directory, runs the callback and
     * reopens the databases. The callback runs before the reopen, since the finally block comes
     * after it.
     */
    public static void deleteModule(final MyDb db, final Runnable run) {
        try {
            String s = MyUtil.fordit(R.string.Module_name_) + " " + db.getModuleName() + "\n";

            DialogInterface.OnClickListener yesClickListener = (dialog, whichButton) -> {
                try {
                    // Databases are closed first so their files are not in use while being
                    // deleted. The finally block below reopens them whether deletion succeeded or
                    // threw.
                    MyDbUtil.getInstance().closeDatabases();

                    // The prefix is the lowercase name of the module's audio file without its
                    // extension. It is compared with the lowercase full paths built below, so it
                    // must carry the same directory part for a file to match.
                    final String fname = MyUtil.getFileNameWithoutExtension(MyDbUtil.getAudioFileName(db.getModuleCode())).toLowerCase();

                    File dbPath = new File(MyDbUtil.getDatabasePath());
                    String[] fileNames = dbPath.list();
                    // File.list returns null when the path is not a readable directory; that case
                    // is treated as an empty directory, so nothing is deleted.
                    if (fileNames == null) {
                        fileNames = new String[0];
                    }

                    String[] fullFileNames = new String[fileNames.length];
                    for (int i = 0; i < fileNames.length; i++) {
                        fullFileNames[i] = dbPath.getPath() + File.separator + fileNames[i];
                    }

                    // delete every file of the module (same name prefix)
                    for (int i = 0; i < fileNames.length; i++) {
                        if (fullFileNames[i].toLowerCase().startsWith(fname)) {
                            final String fname2 = fullFileNames[i];
                            final File f = new File(fname2);
                            final boolean deleted = f.delete();
                            // A file that cannot be deleted is only logged; the loop goes on and
                            // the callback still runs.
                            if (deleted) {
                                continue;
                            }
                            MyUtil.println("Can not delete: " + fname2);
                        }
                    }

                    if (run != null)
                        run.run();
                } catch (final Throwable t) {
                    MyUtil.msgError(t);
                } finally {
                    try {
                        MyDbUtil.openDatabases();
                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            };

            s += "\n";
            s += MyUtil.fordit(R.string.Are_you_sure_you_want_to_delete_this_item_);
            // The listener runs only on the yes answer; passing null for the no answer leaves
            // everything unchanged.
            MyUtil.msgYesNo("", s, yesClickListener, null);
        } catch (final Throwable t) {
            MyUtil.msgError(t);
        }
    } // deleteModule

    /**
     * The delete button is visible only for module entries, so dbType holds a module code here.
     * The selected entry is captured before the confirmation, so the callback removes that entry
     * from the spinner. It then returns to the program page and rebuilds its text.
     */
    public void onDelete() {
        try {
            final MyDb db = MyDbUtil.getDb(dbType);
            final MyCodeString cstr = (MyCodeString) dbSpinner.getSelectedItem();
            deleteModule(db, () -> {
                try {
                    ArrayAdapter aa = (ArrayAdapter) dbSpinner.getAdapter();
                    aa.remove(cstr);
                    dbSpinner.setSelection(0);
                    refreshText();
                } catch (final Throwable t) {
                    MyUtil.msgError(t);
                }
            });
        } catch (final Throwable t) {
            MyUtil.msgError(t);
        }
    } // onDelete

    public void refreshText() throws Throwable {
        MyCodeString cstr = (MyCodeString) dbSpinner.getSelectedItem();
        refreshText(cstr);
    }

    /**
     * Sets dbType from the entry before calling getLicenseText, which reads it. A null code
     * selects the program page and hides the delete button. On failure the text becomes "*", and
     * the scroll view is reset to the top so each page starts at its beginning.
     */
    public void refreshText(MyCodeString cstr) throws Throwable {
        MyDb db = (MyDb) cstr.code;
        if (db == null) {
            dbType = "_";
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            dbType = db.getDbModuleCode();
        }

        String text;
        try {
            text = getLicenseText();
        } catch (Throwable t) {
            MyUtil.msgError(t);
            text = "*";
        }
        aboutTextView.setText(MyDocument.fromHtml(text), TextView.BufferType.SPANNABLE);

        aboutScrollView.scrollTo(0, 0);
    }
}
