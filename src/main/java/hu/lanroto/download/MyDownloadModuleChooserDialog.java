/*
 * Lets the user choose which pending parts to fetch: the word lists, the audio of the fixed levels
 * and topics (A1, A2, B1, B2, TOUR, ECON), the audio of any other module, and the external
 * dictionary. The constructor asks MyDownloadStatus which parts need downloading and how large
 * they are. It hides the boxes with nothing to fetch, locks the box of the selected module and
 * picks a message from the refresh and registration state. Every box click recomputes the total
 * size. Download writes the choices back with setCanDownload and hands over to
 * MyDownloadFileRefreshDialog, which downloads only the allowed modules; Cancel dismisses the
 * dialog and runs errorRunnable.
 */
package hu.lanroto.download;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.util.MyUtil;

final public class MyDownloadModuleChooserDialog extends MyDialog {

    Context context;
    MyDownloadStatus status;
    MyDownloadSite curSite;
    /**
     * Compared with the fixed codes "A1", "A2", "B1", "B2", "TOUR", "ECON", "MIN" and the empty
     * code; any other value is handled by the "other" box.
     */
    String selectedModuleCode;
    Runnable okRunnable, errorRunnable;

    Button downloadButton, cancelButton;

    CheckBox moduleMinCheckBox;
    CheckBox moduleA1CheckBox, moduleA2CheckBox, moduleB1CheckBox, moduleB2CheckBox, moduleTOURCheckBox, moduleECONCheckBox, moduleOtherCheckBox, moduleExtDictCheckBox;

    TextView moduleDownloadSizeTextView;

    public MyDownloadModuleChooserDialog(Context context, MyDownloadSite curSite, MyDownloadStatus status, String selectedModuleCode, Runnable okRunnable, Runnable errorRunnable) { super(context);
        this.context= context; this.status= status; this.curSite= curSite; this.selectedModuleCode= selectedModuleCode;
        this.okRunnable= okRunnable; this.errorRunnable= errorRunnable;
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // Cleared while the chooser is shown; MyDownloadFileRefreshDialog sets itself there when
        // it is created.
        curSite.stopInterface= null;

        LinearLayout ll = SpecUtil.loadLayoutFromXML(R.layout.layout_download_module_chooser);

        downloadButton= ll.findViewById(R.id.downloadButton);
        downloadButton.setOnClickListener(view -> {try { startDownload(); } catch (Throwable e) { MyUtil.msgError(e); }});

        cancelButton= ll.findViewById(R.id.cancelButton);
        // Dismisses first, then runs errorRunnable if one was given.
        cancelButton.setOnClickListener(view -> {try { this.dismiss(); if (errorRunnable!=null) { errorRunnable.run(); }; } catch (Throwable e) { MyUtil.msgError(e); }});

        TextView td= ll.findViewById(R.id.moduleChooserTextView);
        String pastMessage, destMessage;
        // A refresh message is shown when "MIN" or the selected module needs a refresh. Otherwise
        // the purchased-download message is shown when the selected module needs a download and is
        // registered, and the free word list message in every other case.
        if (status.isNeedToRefresh("MIN") || status.isNeedToRefresh(this.selectedModuleCode)) {
            pastMessage= MyUtil.fordit(R.string.Start_update_of_purchased_modules_and_audio_files_);
        } else {
            if (status.isNeedToDownload(this.selectedModuleCode) && status.isRegistered(this.selectedModuleCode)) {
                pastMessage= MyUtil.fordit(R.string.Start_download_of_purchased_modules_and_audio_files_);
            } else {
                pastMessage= MyUtil.fordit(R.string.Start_download_of_free_word_lists_and_audio_files_);
            }
        };
        // When the download is optional, Cancel is relabelled "Next" and no warning is added;
        // otherwise a warning line is appended.
        if (! status.mustDownload(this.selectedModuleCode)) {
            cancelButton.setText(MyUtil.fordit("Next"));
            destMessage= "";
        } else {
            destMessage= "\n("+MyUtil.fordit(R.string.The_module_can_not_be_used_without_download)+")";
        }
        td.setText(pastMessage+destMessage);

        moduleMinCheckBox= ll.findViewById(R.id.moduleMinCheckBox);

        moduleA1CheckBox= ll.findViewById(R.id.moduleA1CheckBox);
        moduleA2CheckBox= ll.findViewById(R.id.moduleA2CheckBox);
        moduleB1CheckBox= ll.findViewById(R.id.moduleB1CheckBox);
        moduleB2CheckBox= ll.findViewById(R.id.moduleB2CheckBox);
        moduleTOURCheckBox= ll.findViewById(R.id.moduleTOURCheckBox);
        moduleECONCheckBox= ll.findViewById(R.id.moduleECONCheckBox);
        moduleOtherCheckBox= ll.findViewById(R.id.moduleOtherCheckBox);
        moduleExtDictCheckBox= ll.findViewById(R.id.moduleExtDictCheckBox);

        // Each box keeps the total line in step with its checked state.
        moduleMinCheckBox.setOnClickListener(view -> {try { countDownloadSize(); } catch (Throwable e) { MyUtil.msgError(e); }});

        moduleA1CheckBox.setOnClickListener(view -> {try { countDownloadSize(); } catch (Throwable e) { MyUtil.msgError(e); }});
        moduleA2CheckBox.setOnClickListener(view -> {try { countDownloadSize(); } catch (Throwable e) { MyUtil.msgError(e); }});
        moduleB1CheckBox.setOnClickListener(view -> {try { countDownloadSize(); } catch (Throwable e) { MyUtil.msgError(e); }});
        moduleB2CheckBox.setOnClickListener(view -> {try { countDownloadSize(); } catch (Throwable e) { MyUtil.msgError(e); }});
        moduleTOURCheckBox.setOnClickListener(view -> {try { countDownloadSize(); } catch (Throwable e) { MyUtil.msgError(e); }});
        moduleECONCheckBox.setOnClickListener(view -> {try { countDownloadSize(); } catch (Throwable e) { MyUtil.msgError(e); }});
        moduleOtherCheckBox.setOnClickListener(view -> {try { countDownloadSize(); } catch (Throwable e) { MyUtil.msgError(e); }});
        moduleExtDictCheckBox.setOnClickListener(view -> {try { countDownloadSize(); } catch (Throwable e) { MyUtil.msgError(e); }});

        // The word list box keeps whatever checked state the layout gives it, because the user
        // cannot change it.
        moduleMinCheckBox.setEnabled(false);

        // The box of the selected fixed code is disabled and the other level and topic audio boxes
        // are unchecked. "MIN" disables nothing but unchecks all six; the empty code disables the
        // external dictionary box; any other code only disables the "other" box. No branch changes
        // the checked state of the "other" or external dictionary boxes.
        if ("A1".equals(this.selectedModuleCode)) {
            moduleA1CheckBox.setEnabled(false); moduleA2CheckBox.setChecked(false); moduleB1CheckBox.setChecked(false); moduleB2CheckBox.setChecked(false); moduleTOURCheckBox.setChecked(false); moduleECONCheckBox.setChecked(false);
        } else if ("A2".equals(this.selectedModuleCode)) {
            moduleA2CheckBox.setEnabled(false); moduleA1CheckBox.setChecked(false); moduleB1CheckBox.setChecked(false); moduleB2CheckBox.setChecked(false); moduleTOURCheckBox.setChecked(false); moduleECONCheckBox.setChecked(false);
        } else if ("B1".equals(this.selectedModuleCode)) {
            moduleB1CheckBox.setEnabled(false); moduleA1CheckBox.setChecked(false); moduleA2CheckBox.setChecked(false); moduleB2CheckBox.setChecked(false); moduleTOURCheckBox.setChecked(false); moduleECONCheckBox.setChecked(false);
        } else if ("B2".equals(this.selectedModuleCode)) {
            moduleB2CheckBox.setEnabled(false); moduleA1CheckBox.setChecked(false); moduleA2CheckBox.setChecked(false); moduleB1CheckBox.setChecked(false); moduleTOURCheckBox.setChecked(false); moduleECONCheckBox.setChecked(false);
        } else if ("TOUR".equals(this.selectedModuleCode)) {
            moduleTOURCheckBox.setEnabled(false); moduleA1CheckBox.setChecked(false); moduleA2CheckBox.setChecked(false); moduleB1CheckBox.setChecked(false); moduleB2CheckBox.setChecked(false); moduleECONCheckBox.setChecked(false);
        } else if ("ECON".equals(this.selectedModuleCode)) {
            moduleECONCheckBox.setEnabled(false); moduleA1CheckBox.setChecked(false); moduleA2CheckBox.setChecked(false); moduleB1CheckBox.setChecked(false); moduleB2CheckBox.setChecked(false); moduleTOURCheckBox.setChecked(false);
        } else if ("MIN".equals(this.selectedModuleCode)) {
            moduleA1CheckBox.setChecked(false); moduleA2CheckBox.setChecked(false); moduleB1CheckBox.setChecked(false); moduleB2CheckBox.setChecked(false); moduleTOURCheckBox.setChecked(false); moduleECONCheckBox.setChecked(false);
        } else if ("".equals(this.selectedModuleCode)) {
            moduleExtDictCheckBox.setEnabled(false); moduleA1CheckBox.setChecked(false); moduleA2CheckBox.setChecked(false); moduleB1CheckBox.setChecked(false); moduleB2CheckBox.setChecked(false); moduleTOURCheckBox.setChecked(false); moduleECONCheckBox.setChecked(false);
        } else {
            moduleOtherCheckBox.setEnabled(false);
        }

        // Each part's box is shown only when that part needs a download, labelled with its size to
        // two decimals. A hidden box is still read by countDownloadSize and startDownload with its
        // current checked state.
        if (status.isNeedToDownload("MIN")) {
            moduleMinCheckBox.setText(MyUtil.fordit(R.string.Word_lists)+" ("+MyUtil.floatToString(status.needToDownloadSize("MIN"),2)+" MB)");
        } else {
            moduleMinCheckBox.setVisibility(View.GONE);
        }

        if (status.isNeedToDownload("A1")) {
            moduleA1CheckBox.setText("A1: "+MyUtil.fordit("Audio")+" ("+MyUtil.floatToString(status.needToDownloadSize("A1"),2)+" MB)");
        } else {
            moduleA1CheckBox.setVisibility(View.GONE);
        }

        if (status.isNeedToDownload("A2")) {
            moduleA2CheckBox.setText("A2: "+MyUtil.fordit("Audio")+" ("+MyUtil.floatToString(status.needToDownloadSize("A2"),2)+" MB)");
        } else {
            moduleA2CheckBox.setVisibility(View.GONE);
        }

        if (status.isNeedToDownload("B1")) {
            moduleB1CheckBox.setText("B1: "+MyUtil.fordit("Audio")+" ("+MyUtil.floatToString(status.needToDownloadSize("B1"),2)+" MB)");
        } else {
            moduleB1CheckBox.setVisibility(View.GONE);
        }

        if (status.isNeedToDownload("B2")) {
            moduleB2CheckBox.setText("B2: "+MyUtil.fordit("Audio")+" ("+MyUtil.floatToString(status.needToDownloadSize("B2"),2)+" MB)");
        } else {
            moduleB2CheckBox.setVisibility(View.GONE);
        }

        if (status.isNeedToDownload("TOUR")) {
            moduleTOURCheckBox.setText("Turisztikai: "+MyUtil.fordit("Audio")+" ("+MyUtil.floatToString(status.needToDownloadSize("TOUR"),2)+" MB)");
        } else {
            moduleTOURCheckBox.setVisibility(View.GONE);
        }

        if (status.isNeedToDownload("ECON")) {
            moduleECONCheckBox.setText("Gazdasági: "+MyUtil.fordit("Audio")+" ("+MyUtil.floatToString(status.needToDownloadSize("ECON"),2)+" MB)");
        } else {
            moduleECONCheckBox.setVisibility(View.GONE);
        }

        // One box stands for every module outside the six fixed codes and is labelled with the
        // selected code.
        if (status.isNeedToDownloadNotA1A2B1B2TOURECON()) {
            moduleOtherCheckBox.setText(this.selectedModuleCode+": "+MyUtil.fordit("Audio")+" ("+MyUtil.floatToString(status.needToDownloadSizeNotA1A2B1B2TOURECON(),2)+" MB)");
        } else {
            moduleOtherCheckBox.setVisibility(View.GONE);
        }

        if (status.isNeedToDownload("")) {
            moduleExtDictCheckBox.setText(MyUtil.fordit(R.string.External_dictionary)+" ("+MyUtil.floatToString(status.needToDownloadSize(""),2)+" MB)");
        } else {
            moduleExtDictCheckBox.setVisibility(View.GONE);
        }

        moduleDownloadSizeTextView= ll.findViewById(R.id.moduleDownloadSizeTextView);

        // Fills the total line once before the dialog is shown.
        countDownloadSize();

        this.setContentView(ll);
    };

    /**
     * Adds up the size of every checked box. For example, with A1 at 3.5 MB and the external
     * dictionary at 1.25 MB both checked, the line shows 4.75 MB.
     */
    private void countDownloadSize() {
        float size= 0.0f;
        if (moduleMinCheckBox.isChecked()) {size+= status.needToDownloadSize("MIN");};

        if (moduleA1CheckBox.isChecked()) {size+= status.needToDownloadSize("A1");};
        if (moduleA2CheckBox.isChecked()) {size+= status.needToDownloadSize("A2");};
        if (moduleB1CheckBox.isChecked()) {size+= status.needToDownloadSize("B1");};
        if (moduleB2CheckBox.isChecked()) {size+= status.needToDownloadSize("B2");};
        if (moduleTOURCheckBox.isChecked()) {size+= status.needToDownloadSize("TOUR");};
        if (moduleECONCheckBox.isChecked()) {size+= status.needToDownloadSize("ECON");};
        if (moduleOtherCheckBox.isChecked()) {size+= status.needToDownloadSizeNotA1A2B1B2TOURECON();};

        if (moduleExtDictCheckBox.isChecked()) {size+= status.needToDownloadSize("");};
        moduleDownloadSizeTextView.setText(MyUtil.fordit(R.string.Download_size)+": "+MyUtil.floatToString(size,2)+" MB");
    };

    /**
     * Copies the box states into status, which the refresh thread later reads through canDownload.
     * "MIN" gets no setCanDownload call here.
     */
    void startDownload() {
        status.setCanDownload("A1", moduleA1CheckBox.isChecked()); status.setCanDownload("A2", moduleA2CheckBox.isChecked()); status.setCanDownload("B1", moduleB1CheckBox.isChecked()); status.setCanDownload("B2", moduleB2CheckBox.isChecked());
        status.setCanDownload("TOUR", moduleTOURCheckBox.isChecked()); status.setCanDownload("ECON", moduleECONCheckBox.isChecked());
        status.setCanDownload("", moduleExtDictCheckBox.isChecked());
        // The "other" box state is stored under the selected code only when that code is none of
        // the eight fixed values, the same condition under which the "other" box was the one
        // disabled.
        if (!"A1".equals(this.selectedModuleCode) && !"A2".equals(this.selectedModuleCode) && !"B1".equals(this.selectedModuleCode) && !"B2".equals(this.selectedModuleCode) &&
            !"TOUR".equals(this.selectedModuleCode) && !"ECON".equals(this.selectedModuleCode) && !"MIN".equals(this.selectedModuleCode) && !"".equals(this.selectedModuleCode)) {
            status.setCanDownload(this.selectedModuleCode, moduleOtherCheckBox.isChecked());
        }

        // csinálunk egy download dialógot
        this.dismiss();
        // The refresh dialog is built with MyUtil.curContext, not the context passed to this
        // dialog, and gets the same callbacks.
        new MyDownloadFileRefreshDialog(MyUtil.curContext, curSite, status, okRunnable, errorRunnable).show();
    };
}
