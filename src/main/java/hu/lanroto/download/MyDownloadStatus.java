/*
 * Works out which dictionary, word-list, audio and image modules offered by a download site still
 * have to be fetched or refreshed, and how many megabytes that means. The constructor does all the
 * work in two passes over the site's module list: the first records registration and
 * shareware-to-word-list links, and the second checks each local file and adds sizes into per-key
 * download and refresh maps. The query methods only read those maps afterwards, so results are
 * fixed at construction time. Sizes come from getDownloadSizeMB even where variables are called
 * price.
 */
package hu.lanroto.download;

import hu.lanroto.module.MyModule;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyHashSet;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

public class MyDownloadStatus {

    //min = minden wordlistára vonatkozón egyben véve; konkrét mód: azonosító, amelyre a letöltés vonatkozik
    private MyHashMap needToDownloadSizeWLMinMap=new MyHashMap();
    /**
     * Keyed by the associated word-list code of audio and image modules; needToDownloadSize reads
     * it for any key other than "MIN" and "".
     */
    private MyHashMap needToDownloadSizeAudXImgxMap=new MyHashMap();
    private MyHashMap needToDownloadSizeWDicMap=new MyHashMap();
    //Refresh nincs külön: a frissítendő modul letöltött is lesz, tehát benne lesz a needotdownload méretben
    private MyHashMap needToRefreshSizeWLMinMap=new MyHashMap();
    private MyHashMap needToRefreshSizeAudXImgxMap=new MyHashMap();
    private MyHashMap needToRefreshSizeWDicMap=new MyHashMap();
    /**
     * Word-list module codes whose shareware type is registered; filled in the first constructor
     * pass and used for audio and image eligibility in the second.
     */
    private MyHashSet registeredHashSet=new MyHashSet();
    //kulcs: shareware típus -> az ehhez tartozó wl modulkód
    private MyHashMap swModuleHashMap=new MyHashMap();
    /**
     * Every module that passed the download or refresh test, in site order.
     */
    public MyVector needToDownloadModuleV=new MyVector();

    /**
     * Per-module override for canDownload; a key that was never set counts as allowed.
     */
    private MyHashMap canDownloadMap=new MyHashMap();

    public MyDownloadStatus(MyDownloadSite downloadSite)throws Throwable {

        // An empty module list triggers one load of the module and price XML before anything is
        // checked.
        if (downloadSite.downloadedModuleV.size() == 0) {
            downloadSite.loadModuleXML();
            downloadSite.loadPriceXML();
        }

        // When the list is still empty, the WL map gets the single key "TEMP" with size 1, unless
        // isWORDZIEGO is set, so isNeedToDownload() and needToDownloadSize("MIN") report work to
        // do.
        if (downloadSite.downloadedModuleV.size() == 0) {
            if (!AppConstants.isWORDZIEGO){
                needToDownloadSizeWLMinMap.put("TEMP", 1f);
            }
            return;
        }

        // This pass has to finish before the next one, because getAssociatedModuleCode resolves
        // audio and image modules through swModuleHashMap, and eligibility reads
        // registeredHashSet.
        for (int i = 0; i < downloadSite.downloadedModuleV.size(); i++) {
            MyModule dModule = (MyModule) downloadSite.downloadedModuleV.get(i);
            String realType = getModuleRealType(dModule);
            if ("wl".equals(realType)){
                swModuleHashMap.put(dModule.sharewareType, dModule.moduleCode);

                boolean isReg = MyRegUtil.getMyReg().isRegisteredByShareware(dModule.sharewareType);
                if (isReg) {
                    registeredHashSet.add(dModule.moduleCode);
                }
            }
        }

        //Itt kell feldolgozni mindegyiket, és összerakni a listát és a méretet
        for (int i = 0; i < downloadSite.downloadedModuleV.size(); i++) {
            MyModule dModule = (MyModule) downloadSite.downloadedModuleV.get(i);
            String realType = getModuleRealType(dModule);
            float price = dModule.getDownloadSizeMB();

            //Ha AUD vagy IMG, akkor megnézem, hogy megvan-e ehhez előfizetve
            String smc = getAssociatedModuleCode(dModule);

            String fileName = "";
            // Each known type has its own local file name; any other type, for example an
            // unrecognised lowercased one, is skipped and never counted.
            if ("wl".equals(realType)) {
                fileName = MyDbUtil.getModuleFileName(dModule.moduleCode);
            } else if ("audx".equals(realType)) {
                fileName = MyDbUtil.getAudioFileName(dModule.moduleCode);
            } else if ("imgx".equals(realType)) {
                fileName = MyDbUtil.getImageFileName(dModule.moduleCode);
            }else if ("wdic".equals(realType)){
                fileName = MyDbUtil.getExternalDictFileName(dModule.moduleCode);
            }else{
                continue;
            }

            boolean isReg=registeredHashSet.contains(smc);

            File f=new File(fileName);
            boolean fexists = f.exists();

            //Megnézem, hogy szükség van-e a szerver változat letöltésére
            boolean refresh=false;
            // Refresh only when the local file is older than the server date by more than 70
            // minutes; both dates pass through getOnlyDate before they are compared.
            if (fexists && dModule.moduleDate!=null){
                Date fMuDate=MyUtil.getDateTime(f.lastModified());
                Date xMuDate=MyUtil.getOnlyDate(dModule.moduleDate);
                fMuDate=MyUtil.getOnlyDate(fMuDate);

                //ha a szerver változat újabb
                if (fMuDate.compareTo(xMuDate)<0){
                    //Ha hosszabb, mint egy óra a különbség - mondjuk most 70
                    if (Math.abs(MyUtil.getDateDiffInMinute(fMuDate, xMuDate))>70){
                        refresh=true;
                    }
                }
            }

            //smc alapján, feliratkozás alapján már le van-e véve
            boolean isA1A2B1B2TOURECON=MyDbUtil.isA1A2B1B2TOURECON(smc);

            // A missing word-list or wdic file is always queued; audio or image is queued only if
            // it is free, outside the isA1A2B1B2TOURECON group, or its word list is registered.
            // Example: a missing audx whose smc is in that group, not free and not registered, is
            // left out.
            boolean download= !fexists && (isReg || "wl".equals(realType)
                    || (("audx".equals(realType) || "imgx".equals(realType)) && (dModule.isFree || !isA1A2B1B2TOURECON || isReg))
                    || "wdic".equals(realType));

            // Uses the same eligibility as download but needs an existing, outdated file, so a
            // module can never be both download and refresh2.
            boolean refresh2= (fexists && refresh) && (isReg || "wl".equals(realType)
                    || (("audx".equals(realType) || "imgx".equals(realType)) && (dModule.isFree || !isA1A2B1B2TOURECON || isReg))
                    || "wdic".equals(realType));

            // Refreshed modules are added to the download totals too, so for one key the refresh
            // size never exceeds the download size; isNeedOnlyRefresh depends on this.
            if (download || refresh2) {
                needToDownloadModuleV.add(dModule);

                if ("wl".equals(realType)){
                    //kell egy olyan mechanizmus, hogy tudjunk konkrét moduleKódra mennyit kell majd letölteni
                    Float ff=(Float) needToDownloadSizeWLMinMap.get(smc);
                    if (ff==null){ff=0f; }

                    needToDownloadSizeWLMinMap.put(smc,  ff + price);
                }else if ("wdic".equals(realType)){
                    Float ff=(Float) needToDownloadSizeWDicMap.get(smc);
                    if (ff==null){ff=0f; }

                    needToDownloadSizeWDicMap.put(smc,  ff + price);
                }else{
                    Float ff=(Float) needToDownloadSizeAudXImgxMap.get(smc);
                    if (ff==null){ff=0f; }

                    needToDownloadSizeAudXImgxMap.put(smc,  ff + price);

                }
            }

            if (refresh2){
                if ("wl".equals(realType)) {
                    //kell egy olyan mechanizmus, hogy tudjunk konkrét moduleKódra mennyit kell majd letölteni
                    Float ff = (Float) needToRefreshSizeWLMinMap.get(smc);
                    if (ff == null) {
                        ff = 0f;
                    }

                    needToRefreshSizeWLMinMap.put(smc, ff + price);
                }else if ("wdic".equals(realType)){
                    Float ff=(Float) needToRefreshSizeWDicMap.get(smc);
                    if (ff==null){ff=0f; }

                    needToRefreshSizeWDicMap.put(smc,  ff + price);
                }
                else {
                    Float ff = (Float) needToRefreshSizeAudXImgxMap.get(smc);
                    if (ff == null) {
                        ff = 0f;
                    }

                    needToRefreshSizeAudXImgxMap.put(smc, ff + price);
                }
            }
        }
    }
    
    
    /**
     * "MIN" sums all word-list sizes, "" sums all wdic sizes, and any other code reads only the
     * audio/image map, with 0 for an unknown key. A word-list code passed here therefore finds
     * nothing.
     */
    public float needToDownloadSize(String moduleCode) {
        float price = 0;
        if ("MIN".equals(moduleCode)){  //szójegyzékekre az össześ méret
            Set entrySet = needToDownloadSizeWLMinMap.entrySet();
            for (Iterator it = entrySet.iterator(); it.hasNext();) {
                java.util.Map.Entry e = (java.util.Map.Entry) it.next();

                price += (Float)e.getValue();
            }

            return price;

        }
        else if ("".equals(moduleCode)){  //szótárra az össześ méret
            Set entrySet = needToDownloadSizeWDicMap.entrySet();
            for (Iterator it = entrySet.iterator(); it.hasNext();) {
                java.util.Map.Entry e = (java.util.Map.Entry) it.next();

                price += (Float)e.getValue();
            }

            return price;
        }else{
            Float ff=(Float)needToDownloadSizeAudXImgxMap.get(moduleCode);
            if (ff==null){ff=0f;}
            return ff;
        }
    }

    //Az A1-A2-B1-B2-ön kívül mennyit kell lejteni
    public float needToDownloadSizeNotA1A2B1B2TOURECON() {
        float price = 0;

        Set entrySet = needToDownloadSizeAudXImgxMap.entrySet();
        for (Iterator it = entrySet.iterator(); it.hasNext();) {
            java.util.Map.Entry e = (java.util.Map.Entry) it.next();

            String moduleCode = (String)e.getKey();
            boolean isA1A2B1B2TOURECON=MyDbUtil.isA1A2B1B2TOURECON(moduleCode);
            if (!isA1A2B1B2TOURECON) {
                price += (Float)e.getValue();
            }
        }

        return price;
    }

    public boolean isNeedToDownloadNotA1A2B1B2TOURECON() {
        return MyUtil.compare(needToDownloadSizeNotA1A2B1B2TOURECON(), 0f)>0;
    }

    public boolean isNeedToDownload(String moduleCode) {
       float f =  needToDownloadSize(moduleCode);
       return MyUtil.compare(f, 0f)>0;
    }

    /**
     * Counts entries, not sizes, so one queued module of size 0 still makes this true.
     */
    public boolean isNeedToDownload() {
       if (needToDownloadSizeWLMinMap.size()>0){ return true; }
       else if (needToDownloadSizeAudXImgxMap.size()>0){ return true; }
       else if (needToDownloadSizeWDicMap.size()>0){ return true; }

       return false;
    }

    /**
     * Same key rules as needToDownloadSize, read from the refresh maps.
     */
    public float needToRefreshSize(String moduleCode) {
        float price = 0;
        if ("MIN".equals(moduleCode)){  //szójegyzékekre az össześ méret
            Set entrySet = needToRefreshSizeWLMinMap.entrySet();
            for (Iterator it = entrySet.iterator(); it.hasNext();) {
                java.util.Map.Entry e = (java.util.Map.Entry) it.next();

                price += (Float)e.getValue();
            }

            return price;

        }
        else if ("".equals(moduleCode)){  //szótárakra az össszes méret
            Set entrySet = needToRefreshSizeWDicMap.entrySet();
            for (Iterator it = entrySet.iterator(); it.hasNext();) {
                java.util.Map.Entry e = (java.util.Map.Entry) it.next();

                price += (Float)e.getValue();
            }

            return price;
        }else{
            Float ff=(Float)needToRefreshSizeAudXImgxMap.get(moduleCode);
            if (ff==null){ff=0f;}
            return ff;
        }
    }

    public boolean isNeedToRefresh(String moduleCode) {
       float f =  needToRefreshSize(moduleCode);
       return MyUtil.compare(f, 0f)>0;
    }


    /**
     * True when everything to fetch for the key is a refresh: download 5 and refresh 5 gives true,
     * download 8 and refresh 5 gives false. When both are 0, the caller's default is returned.
     */
    public boolean isNeedOnlyRefresh(String moduleCode, boolean defaultValue) {
       float f1 =  needToDownloadSize(moduleCode);
       float f2 =  needToRefreshSize(moduleCode);
       if (MyUtil.compare(f1, 0f)!=0 || MyUtil.compare(f2, 0f)!=0){
            return MyUtil.compare(f1, f2)==0;
       }else{
            return defaultValue;
       }
    }

    public void setCanDownload(String moduleCode, boolean b) {
        canDownloadMap.put(moduleCode, b);
    }


    public boolean canDownload(String moduleCode) {
        Boolean b = (Boolean) canDownloadMap.get(moduleCode);
        if (b==null){
            b=true;
        }
       return b;
    }


    public boolean isRegistered(String moduleCode) {
        return registeredHashSet.contains(moduleCode);
    }


    //A modul tényleges típusa: wdic, wl, audx, vagy a megadott típus kisbetűsen
    public String getModuleRealType(MyModule dModule){
        String realType = null;
        if (dModule == null || MyUtil.isEmpty(dModule.moduleType)) {
            realType = "DICT";
        }else{
            realType = dModule.moduleType;
        }

        if ("DICT".equals(realType)){
            if (dModule != null && dModule.downloadUrl != null &&
                    (dModule.downloadUrl.indexOf("FreeDict") != -1
                    || dModule.downloadUrl.indexOf("OmegaWiki") != -1
                    || dModule.downloadUrl.indexOf("Wiktionary") != -1
                )) {
                realType="wdic";
            } else if (dModule.moduleCode.indexOf("_")==-1){
                realType="wl";
            }else{
                realType="audx";
            }
        }else{
            realType=realType.toLowerCase();
        }

            return realType;
    }


    /**
     * Download is needed if any word list or this module's key has a size. It is suppressed when
     * both are pure refreshes. Example: WL total 0, and this audio key has download 3 and refresh
     * 3; "MIN" falls back to true and the key gives true, so the result is false.
     */
    public boolean mustDownload(String moduleCode) {
        boolean b=isNeedToDownload("MIN") || isNeedToDownload(moduleCode);
        if (b && (isNeedOnlyRefresh("MIN", true) && isNeedOnlyRefresh(moduleCode, true))) {
            return false;
        }else{
            return b;
        }
     }


     /**
      * Word-list and wdic modules map to their own code. Audio and image modules map to the
      * word-list code registered for their shareware type, which is null if no word list had that
      * type, and any other type maps to "".
      */
     public String getAssociatedModuleCode(MyModule dModule) {
        String smc="";
        String realType=getModuleRealType(dModule);
        if ("wl".equals(realType)){
            smc=dModule.moduleCode;
        }else if ("audx".equals(realType) || "imgx".equals(realType)){
            smc=(String)swModuleHashMap.get(dModule.sharewareType);
        }else if ("wdic".equals(realType)){
            smc=dModule.moduleCode;
        }

        return smc;
    }
    
}
