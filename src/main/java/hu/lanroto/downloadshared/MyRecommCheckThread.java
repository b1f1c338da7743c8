/*
 * Runs as a background thread: if the system data database exists and the default recommendation
 * site is not marked fresh for today, it downloads that site's XML, reporting only non-IO errors.
 */
package hu.lanroto.downloadshared;

import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.util.MyUtil;

import java.io.IOException;

public class MyRecommCheckThread extends Thread {

    @Override
    public void run() {
        try {
            if (AppUtil.getSysDataDb()==null) {
                return;
            }
            MyDownloadRecomm drcT = MyDownloadRecomm.getDefSite();
            if (!drcT.isTodayFreshed()) {
                drcT.downloadXML(false);
            }
        } catch (IOException eP) { // nem kell belőle popup
        } catch (Throwable eP) {
            MyUtil.msgError(eP);
        }
    }

}
