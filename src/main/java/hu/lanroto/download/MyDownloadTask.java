/*
 * Downloads a module archive into a temp file, then extracts selected entries into a temp folder
 * and moves each one into the destination folder, reporting status and throttled progress through
 * the MyStopInterface. run drives the sequence: download, a notification request to the home page
 * whose result is ignored, unzipAndMove, and finally deleting the temp archive. download sets
 * tempZipFileName, which unzipAndMove later reads, so download must run first. needSkip and
 * isStoppedProcess are checked between steps and inside each copy loop to end work early, and the
 * byte counters feed publishProgress.
 */
package hu.lanroto.download;

import android.content.Context;

import hu.lanroto.R;
import hu.lanroto.db.MyDb;
import hu.lanroto.module.MyModule;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.MyHomePageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyStopInterface;
import hu.lanroto.util.MyUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MyDownloadTask implements Runnable {
    MyModule myModule;
    Context context;
    /**
     * Name of the entry being extracted; download resets it to empty, and it appears in the error
     * text when the archive has no entries.
     */
    String unzipFileName;
    String destDir;
    String tempDir;
    /**
     * Set by download to a fixed path under the run path; run hands it to unzipAndMove and deletes
     * it only after a completed, unstopped extraction.
     */
    String tempZipFileName;
    MyStopInterface downloadItemLayout;
    /**
     * Counters and lengths are written by the copy loops and read inside the code publishProgress
     * passes to MyUtil.post.
     */
    long unzipBytesCount;
    long downloadBytesCount;
    /**
     * From getContentLength, so -1 when the server sends no length.
     */
    long downloadLengthOfFile;
    long unzipLengthOfFile;

    /**
     * Checked before every stage and inside both copy loops; run's finally resets it to false.
     */
    boolean needSkip=false;
    /**
     * Becomes true only when extraction and the move finish without a stop or skip.
     */
    boolean success=false;

    public MyDownloadTask(Context context, MyStopInterface downloadItemLayout, MyModule myModule, String destDir) {
        this.context=context;
        this.downloadItemLayout=downloadItemLayout;
        this.myModule=myModule;
        this.destDir=destDir;
        // Extraction target before the move; run creates it just before calling unzipAndMove.
        tempDir=destDir+File.separator+"temp";
    }

    public void run() {
        try {
            boolean downloadOk;
            downloadItemLayout.displayMessage("STATUS", "RUNNING", "", "");
            String downloadUrl;
            boolean isRelativeDownloadUrl;
            // The scheme is searched anywhere in the string, not only as a prefix; for example
            // "files/abc.zip" has none and becomes the home page plus "/files/abc.zip".
            if ((myModule.downloadUrl.indexOf("http://")==-1) && (myModule.downloadUrl.indexOf("https://")==-1)) {
                downloadUrl=MyHomePageUtil.getMyRegHomePage()+"/"+myModule.downloadUrl;
                isRelativeDownloadUrl=true;
            } else {
                downloadUrl=myModule.downloadUrl;
                isRelativeDownloadUrl=false;
            }
            // For relative URLs only the part after the last slash is sent, so "files/abc.zip"
            // gives "abc.zip"; absolute URLs are sent whole.
            String downloadOtherUrlFileName=myModule.downloadUrl;
            if (isRelativeDownloadUrl) {
                int p=downloadOtherUrlFileName.lastIndexOf("/");
                if (p!=-1) downloadOtherUrlFileName=downloadOtherUrlFileName.substring(p+1);
            }
            String httpDownloadOtherUrl="index.php?option=com_mzscontent&tmpl=component&code=downloads.php&mobile="+SpecUtil.getHtmlDeviceId()+"&tmpl=component&filename="+downloadOtherUrlFileName;
            String downloadOtherUrl=MyHomePageUtil.getMyRegHomePage()+"/"+httpDownloadOtherUrl;
            // When skipped or stopped before starting, downloadOk is forced true so the flow
            // reaches the final check, which reports ERROR.
            if ((!needSkip) && (!downloadItemLayout.isStoppedProcess())) downloadOk=download(downloadUrl); else downloadOk=true;
            if (downloadOk) {
                if ((!needSkip) && (!downloadItemLayout.isStoppedProcess())) {
                    try {
                        // Failures of this request are swallowed; extraction continues regardless.
                        MyUtil.getHttpUrlData(downloadOtherUrl);
                    } catch (Throwable th) {
                    }
                }
                boolean unzipAndMoveOk;
                if ((!needSkip) && (!downloadItemLayout.isStoppedProcess())) {
                    new File(tempDir).mkdirs();
                    unzipAndMoveOk=unzipAndMove(tempZipFileName, tempDir, destDir);
                } else unzipAndMoveOk=true;
                // unzipAndMove returns true even when stopped midway, so this only catches thrown
                // errors or an empty archive.
                if (!unzipAndMoveOk) {
                    downloadItemLayout.displayMessage("STATUS", "ERROR", "", "");
                    return;
                }
                if ((!needSkip) && (!downloadItemLayout.isStoppedProcess())) {
                    new File(tempZipFileName).delete();
                    downloadItemLayout.displayMessage("STATUS", "OK", "", "");
                    success=true;
                }

                // A stop or skip during download or extraction still leaves partial work, and the
                // status is reported as ERROR while the temp archive is kept.
                if ((needSkip) || (downloadItemLayout.isStoppedProcess())) downloadItemLayout.displayMessage("STATUS", "ERROR", "", "");
            } else {
                downloadItemLayout.displayMessage("STATUS", "ERROR", "", "");
            }
        } catch (Throwable th) {
            downloadItemLayout.displayMessage("STATUS", "ERROR", "", "");
            MyUtil.msgError(MyUtil.fordit(R.string.An_error_has_occurred_while_downloading_this_file_)+" ("+myModule.downloadUrl+")\n"+MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)+"\n\n"+"("+MyUtil.getExceptionMessage(th)+")");
        } finally {
            // Cleared so the next run call starts without a pending skip.
            needSkip=false;
        }
    }

    /**
     * Returns true even when the loop ended early because of a stop or skip; run rechecks those
     * flags before each later step.
     */
    public boolean download(String downloadUrl) {
        InputStream is=null;
        OutputStream os=null;
        boolean result;
        FileOutputStream fos=null;
        try {
            URL url=new URL(MyUtil.getServerUrl(downloadUrl));
            URLConnection connection=url.openConnection();
            // Connect times out after 5 s and reads after 20 s; a timeout is an IOException, which
            // shows the connection message and returns false.
            connection.setConnectTimeout(5*1000);
            connection.setReadTimeout(20*1000);
            connection.connect();
            // 512 KiB read buffer; the output is buffered at twice that.
            int S=512*1024;
            is=new BufferedInputStream(connection.getInputStream(), S);
            tempZipFileName=MyDbUtil.getRunPath()+"/downloadtemp.temp";
            // The old temp file is removed so a shorter download never leaves stale bytes at the
            // end.
            new File(tempZipFileName).delete();
            fos=new FileOutputStream(tempZipFileName);
            os=new BufferedOutputStream(fos, 2*S);
            downloadLengthOfFile=connection.getContentLength();
            byte[] buffer=new byte[S];
            long lastPublishTime=0;
            int n;
            downloadBytesCount=0;
            unzipBytesCount=0;
            unzipFileName="";
            while ((n=is.read(buffer))!=-1) {
                downloadBytesCount+=n;
                // Progress is posted at most about every 500 ms; the first chunk always posts
                // because lastPublishTime starts at 0.
                if (System.currentTimeMillis()-lastPublishTime>500) {
                    publishProgress("DOWNLOAD");
                    lastPublishTime=System.currentTimeMillis();
                }
                os.write(buffer, 0, n);
                // The break comes after the write, so the partial file is flushed and closed
                // normally.
                if (needSkip) break;
                if (downloadItemLayout.isStoppedProcess()) break;
            }
            // Streams are closed here and again in finally, where a second close or its errors are
            // ignored.
            os.flush();
            os.close();
            fos.flush();
            fos.close();
            is.close();
            result=true;
        } catch(IOException ioe) {
            MyUtil.msgError(MyUtil.fordit(R.string.An_error_has_occurred_while_downloading_this_file_)+" ("+myModule.downloadUrl+")\n"+MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_));
            result=false;
        } catch (Throwable th) {
            // Unlike the IOException branch, other failures also set the ERROR status here.
            downloadItemLayout.displayMessage("STATUS", "ERROR", "", "");
            MyUtil.msgError(th);
            result=false;
        } finally {
            try {
                if (os != null) os.close();
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (Throwable th) {
            }
        }
        return result;
    }

    /**
     * Returns false on any Throwable, a failed rename or an archive with no entries; returns true
     * otherwise, including after a stop or skip.
     */
    public boolean unzipAndMove(String zipFileName, String toDirectory, String finalDirectory) {
        ZipInputStream zin=null;
        BufferedInputStream bis=null;
        FileInputStream fis=null;
        BufferedOutputStream bos=null;
        FileOutputStream fos=null;
        unzipBytesCount=0;
        int zipEntryCount=0;
        try {
            File zipFile=new File(zipFileName);
            fis=new FileInputStream(zipFile);
            bis=new BufferedInputStream(fis);
            zin=new ZipInputStream(bis);
            ZipEntry ze=null;
            while ((ze=zin.getNextEntry())!=null) {
                String zipEntryName=ze.getName();
                zipEntryCount++;
                // Only files ending in .wl, .audx, .imgx or .wdic whose resolved path stays inside
                // both folders are written; other entries are skipped but still counted in
                // zipEntryCount.
                if (ze.isDirectory()) {
                    // directories are not extracted
                } else if (((zipEntryName.endsWith(".wl")) || (zipEntryName.endsWith(".audx")) || ((zipEntryName.endsWith(".imgx"))) || ((zipEntryName.endsWith(".wdic"))))
                        && isInsideDirectory(toDirectory, zipEntryName) && isInsideDirectory(finalDirectory, zipEntryName)) {
                    unzipFileName=zipEntryName;
                    // -1 when the size is unknown, which makes publishProgress omit the
                    // percentage.
                    unzipLengthOfFile=ze.getSize();
                    long lastModifiedTime=ze.getTime();
                    String tempFileName=toDirectory+"/"+unzipFileName;
                    // Removes a leftover file from an earlier extraction of the same entry.
                    new File(tempFileName).delete();
                    fos=new FileOutputStream(tempFileName);
                    bos=new BufferedOutputStream(fos);
                    int n;
                    byte[] buffer=new byte[512*1024];
                    long lastPublishTime=0;
                    while ((n=zin.read(buffer))!=-1) {
                        unzipBytesCount+=n;
                        if (System.currentTimeMillis()-lastPublishTime>500) {
                            publishProgress("UNZIP");
                            lastPublishTime=System.currentTimeMillis();
                        }
                        bos.write(buffer,0,n);
                        if (needSkip) break;
                        if (downloadItemLayout.isStoppedProcess()) break;
                    }
                    bos.flush();
                    bos.close();
                    fos.flush();
                    fos.close();
                    // After a stop the partial temp file is neither timestamped nor moved.
                    if (needSkip) break;
                    if (downloadItemLayout.isStoppedProcess()) break;
                    File f=new File(toDirectory+"/"+unzipFileName);
                    // getTime gives -1 when the entry has no time, so the file keeps its write
                    // time then.
                    if (lastModifiedTime!=-1) f.setLastModified(lastModifiedTime);

                    File filename=new File(finalDirectory+"/"+unzipFileName);
                    // If a database is returned for the destination path, it is closed and the
                    // matching slots in wlCodeV/wlV and dictCodeV/dictV are set to null rather
                    // than removed, keeping list positions unchanged.
                    MyDb db=MyDbUtil.getDbFromFileName(filename.getAbsolutePath());
                    if (db!=null) {
                        // drop the cached entries of the module being replaced; failures here are ignored
                        try {
                            String moduleCode=db.getDbModuleCode();
                            db.close();
                            int i;
                            i=MyDbUtil.getInstance().wlCodeV.indexOf(moduleCode);
                            if (i!=-1) {
                                MyDbUtil.getInstance().wlCodeV.set(i, null);
                                MyDbUtil.getInstance().wlV.set(i, null);
                            }
                            i=MyDbUtil.getInstance().dictCodeV.indexOf(moduleCode);
                            if (i!=-1) {
                                MyDbUtil.getInstance().dictCodeV.set(i, null);
                                MyDbUtil.getInstance().dictV.set(i, null);
                            }
                        } catch (Throwable th) {
                        }
                    }
                    // File.renameTo with an existing target behaves differently across platforms,
                    // so the old file is deleted first; a failed rename throws and ends in a false
                    // result.
                    filename.delete();
                    boolean renameSuccess=f.renameTo(filename);
                    if (!renameSuccess) throw new Exception("Error moving file: FROM "+f.getAbsolutePath()+" TO "+filename.getAbsolutePath());
                }
                zin.closeEntry();
                if ((needSkip) || (downloadItemLayout.isStoppedProcess())) break;
            }
            // Data that is not a zip archive typically gives no entries from ZipInputStream, so
            // zero entries is treated as a failed download.
            if (zipEntryCount==0) {
                MyUtil.msgError("Can't unzip downloaded file: \n"+"FROM "+zipFileName+"\n"+"TO "+finalDirectory+"/"+unzipFileName+"\n\n"+MyUtil.fordit(R.string.An_error_has_occurred_while_downloading_this_file_)+"\n"+MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_));
                return false;
            }
        } catch (Throwable th) {
            MyUtil.msgError(th);
            return false;
        } finally {
            try {
                if (bos != null) bos.close();
                if (fos != null) fos.close();
                if (zin != null) zin.close();
                if (bis != null) bis.close();
                if (fis != null) fis.close();
            } catch (Throwable th) {
            }
        }
        return true;
    }

    /**
     * Resolves both paths canonically, so "../" parts and symbolic links are followed before
     * comparing; for base /d, the name "../e/x.wl" resolves to /e/x.wl and is rejected.
     */
    private static boolean isInsideDirectory(String directory, String fileName) throws IOException {
        File base=new File(directory).getCanonicalFile();
        File target=new File(base, fileName).getCanonicalFile();
        String basePath=base.getPath();
        // The trailing separator stops a sibling like /d2/x.wl from matching base /d.
        if (!basePath.endsWith(File.separator)) basePath+=File.separator;
        return target.getPath().startsWith(basePath);
    }

    /**
     * Fields are read when the posted code runs, not when it is posted, so the figures may be
     * newer than this call.
     */
    public void publishProgress(String progressItem) {
        if (downloadItemLayout == null) return;
        MyUtil.post(() -> {
            try {
                if ("DOWNLOAD".equals(progressItem)) {
                    int percent;
                    // For example 256000 of 1024000 bytes gives 25; an unknown or zero length
                    // gives -1 and no percentage.
                    if (downloadLengthOfFile>0) percent=(int) (downloadBytesCount*100/downloadLengthOfFile);
                    else percent=-1;
                    String message="\n"+MyUtil.fordit(R.string.File_name)+": "+myModule.moduleName;
                    message+="\n"+MyUtil.fordit(R.string.Download_size)+": "+(int) (((double) downloadLengthOfFile)/1024)+" KB";
                    message+="\n"+MyUtil.fordit(R.string.Download)+": "+(downloadBytesCount/1000)+" KB    "+(percent==-1?"":percent+"% ");
                    downloadItemLayout.displayMessage(progressItem, myModule.moduleName, message, "");
                }
                else if ("UNZIP".equals(progressItem)) {
                    int percent;
                    // Percentage of the current entry only, since unzipBytesCount runs across all
                    // entries while unzipLengthOfFile is the current entry's size.
                    if (unzipLengthOfFile!=-1) percent=(int) (unzipBytesCount*100/unzipLengthOfFile);
                    else percent=-1;
                    String message="\n"+MyUtil.fordit(R.string.File_name)+": "+myModule.moduleName;
                    message+="\n"+MyUtil.fordit(R.string.Unzip)+": "+(unzipBytesCount/1000)+" KB    "+(percent==-1?"":percent+"% ")+"\n";
                    downloadItemLayout.displayMessage(progressItem, myModule.moduleName, message, "");
                }
            } catch (Throwable th) {
                // progress display errors are ignored
            }
        });
    }

}
