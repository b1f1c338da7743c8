package hu.lanroto.downloadshared;

import hu.lanroto.R;
import hu.lanroto.db.MyWordData;
import hu.lanroto.edit.MyCategoryEditDataStore;
import hu.lanroto.edit.MyQuizHeaderXml;
import hu.lanroto.edit.MyQuizXml;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.search.MySearchNow;
import hu.lanroto.search.MySearchThread;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyHashSet;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MyCreateWordlist {

    public static void createEF3() {
        try {
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/EF3BEG_input.csv", 0, 3, -1, "English File Third Edition - Beginner", "EF3BEG", "***Oxford, EF3, EF3E, 3. kiadás, 3rd, third edition, lecke, fejezet, könyv, tankönyv, Katedra, kezdő");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/EF3ELEM_input.csv", 0, 3, -1, "English File Third Edition - Elementary", "EF3ELEM", "***Oxford, EF3, EF3E, 3. kiadás, 3rd, third edition, lecke, fejezet, könyv, tankönyv, Katedra, kezdő");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/EF3PREINT_input.csv", 0, 3, -1, "English File Third Edition - Pre-intermediate", "EF3PREINT", "***Oxford, EF3, EF3E, 3. kiadás, 3rd, third edition, lecke, fejezet, könyv, tankönyv, Katedra, középhaladó");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/EF3INT_input.csv", 0, 3, -1, "English File Third Edition - Intermediate", "EF3INT", "***Oxford, EF3, EF3E, 3. kiadás, 3rd, third edition, lecke, fejezet, könyv, tankönyv, Katedra, haladó");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/EF3UINT_input.csv", 0, 3, -1, "English File Third Edition - Upper-intermediate", "EF3UINT", "***Oxford, EF3, EF3E, 3. kiadás, 3rd, third edition, lecke, fejezet, könyv, tankönyv, Katedra, haladó, felsőfok");
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }
    
    public static void createEF4() {
        try {
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/ef4e_beg_worlist_hu.csv", 0, 4, 6, "English File Fourth Edition - Beginner", "EF4BEG", "***Oxford, EF4, EF4E, 4. kiadás, 4th, fourth edition, lecke, fejezet, könyv, tankönyv, Katedra, kezdő");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/ef4e_elem_worlist_hu.csv", 0, 4, 6, "English File Fourth Edition - Elementary", "EF4ELEM", "***Oxford, EF4, EF4E, 4. kiadás, 4th, fourth edition, lecke, fejezet, könyv, tankönyv, Katedra, kezdő");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/ef4e_pre-int_worlist_hu.csv", 0, 4, 6, "English File Fourth Edition - Pre-intermediate", "EF4PREINT", "***Oxford, EF4, EF4E, 4. kiadás, 4th, fourth edition, lecke, fejezet, könyv, tankönyv, Katedra, középhaladó");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/ef4e_int_worlist_hu.csv", 0, 4, 6, "English File Fourth Edition - Intermediate", "EF4INT", "***Oxford, EF4, EF4E, 4. kiadás, 4th, fourth edition, lecke, fejezet, könyv, tankönyv, Katedra, haladó");
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }
    
    public static void createMenschen() {
    }
    
    public static void createHeadway5() {
        try {
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/hw_5e_beg_wordlist_hu.csv", 0, 4, -1, "Headway Fifth Edition - Beginner", "HW5BEG", "***Oxford, Headway5, HW5E, 5. kiadás, 5th, fifth edition, lecke, fejezet, könyv, tankönyv, kezdő");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/hw_5e_elem_wordlist_hu.csv", 0, 4, -1, "Headway Fifth Edition - Elementary", "HW5ELEM", "***Oxford, Headway5, HW5E, 5. kiadás, 5th, fifth edition, lecke, fejezet, könyv, tankönyv, kezdő");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/hw_5e_preint_wordlist_hu.csv", 0, 4, -1, "Headway Fifth Edition - Pre-intermediate", "HW5PREINT", "***Oxford, Headway5, HW5E, 5. kiadás, 5th, fifth edition, lecke, fejezet, könyv, tankönyv, középhaladó");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/hw_5e_int_wordlist_hu.csv", 0, 4, -1, "Headway Fifth Edition - Intermediate", "HW5INT", "***Oxford, Headway5, HW5E, 5. kiadás, 5th, fifth edition, lecke, fejezet, könyv, tankönyv, haladó");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/hw_5e_adv_wordlist_hu.csv", 0, 4, -1, "Headway Fifth Edition - Advanced", "HW5ADV", "***Oxford, Headway5, HW5E, 5. kiadás, 5th, fifth edition, lecke, fejezet, könyv, tankönyv, haladó, felsőfok");
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }
    
    public static void createProject3() {
        try {
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/Project3wordlistWB1.txt.input", 0, 2, -1, "Project Third Edition 1", "PROJ3E1", "***Oxford, Projekt, 3. kiadás, 3rd, third edition, lecke, fejezet, könyv, tankönyv");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/Project3wordlistWB2.txt.input", 0, 2, -1, "Project Third Edition 2", "PROJ3E2", "***Oxford, Projekt, 3. kiadás, 3rd, third edition, lecke, fejezet, könyv, tankönyv");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/Project3wordlistWB3.txt.input", 0, 2, -1, "Project Third Edition 3", "PROJ3E3", "***Oxford, Projekt, 3. kiadás, 3rd, third edition, lecke, fejezet, könyv, tankönyv");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/Project3wordlistWB4.txt.input", 0, 2, -1, "Project Third Edition 4", "PROJ3E4", "***Oxford, Projekt, 3. kiadás, 3rd, third edition, lecke, fejezet, könyv, tankönyv");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/Project3wordlistWB5.txt.input", 0, 2, -1, "Project Third Edition 5", "PROJ3E5", "***Oxford, Projekt, 3. kiadás, 3rd, third edition, lecke, fejezet, könyv, tankönyv");
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }
    
    public static void createProject4() {
        try {
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/Project4ewordlistWB1.txt.input", 0, 2, -1, "Project Fourth Edition 1", "PROJ4E1", "***Oxford, Projekt, 4. kiadás, 4th, fourth edition, lecke, fejezet, könyv, tankönyv");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/Project4ewordlistWB2.txt.input", 0, 2, -1, "Project Fourth Edition 2", "PROJ4E2", "***Oxford, Projekt, 4. kiadás, 4th, fourth edition, lecke, fejezet, könyv, tankönyv");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/Project4ewordlistWB3.txt.input", 0, 2, -1, "Project Fourth Edition 3", "PROJ4E3", "***Oxford, Projekt, 4. kiadás, 4th, fourth edition, lecke, fejezet, könyv, tankönyv");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/Project4ewordlistWB4.txt.input", 0, 2, -1, "Project Fourth Edition 4", "PROJ4E4", "***Oxford, Projekt, 4. kiadás, 4th, fourth edition, lecke, fejezet, könyv, tankönyv");
            fromDictionary("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/Project4ewordlistWB5.txt.input", 0, 2, -1, "Project Fourth Edition 5", "PROJ4E5", "***Oxford, Projekt, 4. kiadás, 4th, fourth edition, lecke, fejezet, könyv, tankönyv");
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }
    
    public static void createGrammarQuizzes() {
        try {
            fromGrammarQuizzes("ENHU", MyDbUtil.getSdcardPath() + "/LanroTo/Noun Phrases quizes.txt.ok", "Grammar", "en", "en");
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }
    
    public static void fromDictionary(String szotarStr,String konyvNev, int angolOszl, int hunOszl, int angolExtraOszl,
            String catName, String catKod, String szintStr) throws Throwable {
        MyUtil.myToast(konyvNev);
        String catFolder = catName;
        catFolder = MyUtil.replaceAll(catFolder, "Third Edition", "3E");
        catFolder = MyUtil.replaceAll(catFolder, "Fourth Edition", "4E");
        catFolder = MyUtil.replaceAll(catFolder, "Fifth Edition", "5E");
        
        MyVector szofaj = new MyVector();
        szofaj.add(" n");
        szofaj.add(" adj");
        szofaj.add(" pl");
        szofaj.add(" pl.");
        szofaj.add(" v");
        szofaj.add(" conj");
        szofaj.add(" +");
        szofaj.add(" prep");
        szofaj.add(" verb");
        szofaj.add(" adv");
        szofaj.add(" (n)");
        szofaj.add(" (adj)");
        szofaj.add(" (pl)");
        szofaj.add(" (pl.)");
        szofaj.add(" (v)");
        szofaj.add(" (conj)");
        szofaj.add(" (prep)");
        szofaj.add(" (verb)");
        szofaj.add(" (adv)");
        szofaj.add(" det");
        szofaj.add(" pron");
        szofaj.add(" phr");
        szofaj.add(" exc");
        szofaj.add(" det");
        szofaj.add(" det,");
        
        MyVector angolRagVege = new MyVector();
        if ("ENHU".equals(szotarStr)) {
            angolRagVege = MySearchThread.getEndRagV("en");
        }
        
        MyVector angolNevelok = new MyVector();
        if ("ENHU".equals(szotarStr)) {
            angolNevelok.add("the ");
            angolNevelok.add("a ");
            angolNevelok.add("an ");
            angolNevelok.add("to ");
            angolNevelok.add("be ");
            angolNevelok.add("(the) ");
            angolNevelok.add("(a) ");
            angolNevelok.add("(an) ");
            angolNevelok.add("(to) ");
            angolNevelok.add("(be) ");
        } else if ("DEHU".equals(szotarStr)) {
            angolNevelok.add("der ");
            angolNevelok.add("die ");
            angolNevelok.add("das ");
            angolNevelok.add("(der) ");
            angolNevelok.add("(die) ");
            angolNevelok.add("(das) ");
            angolNevelok.add("der/die ");
            angolNevelok.add("r ");
            angolNevelok.add("e ");
            angolNevelok.add("s ");
            angolNevelok.add("r/e/s ");
            angolNevelok.add("r/e ");
            angolNevelok.add("r/s ");
            angolNevelok.add("e/s ");
        }
        
        MyVector vonzatok = new MyVector();
        vonzatok.add(" of");
        vonzatok.add(" with");
        vonzatok.add(" to");
        vonzatok.add(" at");
        vonzatok.add(" from");
        vonzatok.add(" about");
        vonzatok.add(" on");
        vonzatok.add(" off");
        vonzatok.add(" for");
        
        MyCategoryEditDataStore catStore = new MyCategoryEditDataStore();
        
        MyVector allSorLecke = MyUtil.getFileInMyVector(konyvNev, "UTF-8", -1);
        String catKodVegleges = "";
        String catNevVegleges = "";

        String lastNote = "";
        String sorLeckeV2 = "";
        int leckenum = 0;
        for (int sorlecke2 = 0; sorlecke2 < allSorLecke.size(); sorlecke2++) {
            String sorteljEredetine = (String)allSorLecke.get(sorlecke2);
            sorteljEredetine = MyUtil.replaceAll(sorteljEredetine, "\u0007", "");
            sorteljEredetine = convertAllSpaces(sorteljEredetine);

            MyVector sorteli = MyUtil.myTokenize(sorteljEredetine, "\t", true);

            if (sorteljEredetine.startsWith("--")) {
                String leckeTmp = sorteljEredetine.substring(2).trim();
                
                if (catStore.getRowCount() > 0) {
                    saveCategory(catKodVegleges, catNevVegleges, sorLeckeV2 + " " + szintStr, catFolder, null, null, null, "", "", catStore);
                    catStore.myFinalize();
                    catStore = new MyCategoryEditDataStore();
                }
                String lecke = "";
                for (int szintlecke2 = 0; szintlecke2 < leckeTmp.length(); szintlecke2++) {
                    char chr = leckeTmp.charAt(szintlecke2);
                    if (chr >= '0' && chr <= '9') {
                        lecke += chr;
                    } else if (chr == '\t') {
                        break;
                    }
                }
                
                int leckenuminc = MyUtil.stringToInt(lecke);
                if (leckenuminc != leckenum + 1) {
                    MyUtil.println("Lecke sorszámozás probléma???" + leckeTmp);
                    MyUtil.msgError("Lecke sorszámozás probléma???" + leckeTmp);
                }
                catNevVegleges = catName + " - " + leckeTmp;
                catKodVegleges = catKod + "_" + MyUtil.strZero(leckenuminc, 2);
                sorLeckeV2 = "";
                leckenum = leckenuminc;
                continue;
            }
            if (sorteljEredetine.startsWith("++")) {
                String eklecke = sorteljEredetine.substring(2).trim();
                if (!MyUtil.isEmpty(eklecke) && !eklecke.equals(lastNote)) {
                    lastNote = eklecke.trim();
                    if (sorLeckeV2.length() != 0) {
                        sorLeckeV2 += "; ";
                    }
                    sorLeckeV2 += lastNote;
                }
            } else if (MyUtil.isEmpty(catKodVegleges)) {
                // no lesson header yet
            } else if (sorteli.size() - 1 < hunOszl) {
                // line too short
            } else {
                String angolTmp = (String)sorteli.get(angolOszl);
                String hunTmp = (String)sorteli.get(hunOszl);
                angolTmp = angolTmp.trim();
                hunTmp = hunTmp.trim();
                String angorszofajNelkul = getWordSzofajVegzodesNelkul(angolTmp, szofaj);
                String hunTmpKicsi = hunTmp.toLowerCase();
                String hunKicsiSzoKozNelkulNelkulKivetel = MyUtil.replaceAll(hunTmpKicsi, " ", "");
                hunKicsiSzoKozNelkulNelkulKivetel = MyUtil.replaceAll(hunKicsiSzoKozNelkulNelkulKivetel, "(", "");
                hunKicsiSzoKozNelkulNelkulKivetel = MyUtil.replaceAll(hunKicsiSzoKozNelkulNelkulKivetel, ")", "");
                if (MyUtil.isEmpty(angorszofajNelkul) || MyUtil.isEmpty(hunTmp)) {
                    // no word on this line
                } else {
                    if (angolExtraOszl >= 0 && sorteli.size() - 1 >= angolExtraOszl) {
                        String angolTmpExtra = (String)sorteli.get(angolExtraOszl);
                        if (!MyUtil.isEmpty(angolTmpExtra) && !angolTmpExtra.equals(lastNote)) {
                            lastNote = angolTmpExtra.trim();
                            if (sorLeckeV2.length() != 0) {
                                sorLeckeV2 += "; ";
                            }
                            sorLeckeV2 += lastNote;
                        }
                    }
                    // nevelők kihagyása
                    String angolNevelokNelkul = getWordNeveloNelkul(angorszofajNelkul, angolNevelok);
                    String angolNevelokNelkulCsakElsoSzo = getWordCsakAzElsoJelig(angolNevelokNelkul);
                    String angolNevelokNelkulCsakElsoSzoSzokozNelk = MyUtil.replaceAll(angolNevelokNelkulCsakElsoSzo, " ", "");
                    angolNevelokNelkulCsakElsoSzoSzokozNelk = MyUtil.replaceAll(angolNevelokNelkulCsakElsoSzoSzokozNelk, "(", "");
                    angolNevelokNelkulCsakElsoSzoSzokozNelk = MyUtil.replaceAll(angolNevelokNelkulCsakElsoSzoSzokozNelk, ")", "");
                    // ragvegek kihagyasa
                    String angolNerlagVegeNelkulCsakElsoSzo = getWordRagNelkul(szotarStr, angolNevelokNelkulCsakElsoSzo, angolRagVege);
                    // vonzatok kihagya
                    angolNevelokNelkulCsakElsoSzo = getWordVonzatNelkul(szotarStr, angolNevelokNelkulCsakElsoSzo, vonzatok);
                    // Megnezem hogy van e ilyen szo es hun szo
                    MyWordData foundedOk = null;
                    MyWordData foundedNOk = null;
                    for (int keresi = 1; keresi <= 6; keresi++) {
                        MySearchNow searchn = null;
                        int maxCount = 50;
                        if (keresi == 1) {
                            searchn = new MySearchNow(angolNevelokNelkulCsakElsoSzo, true, true, true, false, maxCount);
                        }
                        if (keresi == 2) {
                            searchn = new MySearchNow(angolNevelokNelkulCsakElsoSzo, true, true, false, false, maxCount);
                        }
                        if (keresi == 3) {
                            searchn = new MySearchNow(angolNevelokNelkulCsakElsoSzo, true, false, false, false, maxCount);
                        }
                        if (keresi == 4) {
                            searchn = new MySearchNow(angolNerlagVegeNelkulCsakElsoSzo, true, true, true, false, maxCount);
                        }
                        if (keresi == 5) {
                            searchn = new MySearchNow(angolNerlagVegeNelkulCsakElsoSzo, true, true, false, false, maxCount);
                        }
                        if (keresi == 6) {
                            searchn = new MySearchNow(angolNerlagVegeNelkulCsakElsoSzo, true, false, false, false, maxCount);
                        }
                        if (searchn.sourceDS != null && searchn.sourceDS.getRowCount() > 0) {
                            for (int fresultnum = 0; fresultnum < searchn.sourceDS.getRowCount(); fresultnum++) {
                                MyWordData fresult = searchn.sourceDS.getWordData(fresultnum);
                                fresult.initTextWord();
                                if (fresult.us_word.equalsIgnoreCase(angolNevelokNelkulCsakElsoSzo)) {
                                    if (fresult.hu_word.toLowerCase().contains(hunTmpKicsi)) {
                                        foundedOk = fresult;
                                        break;
                                    } else if (foundedNOk == null) {
                                        foundedNOk = fresult;
                                    }
                                }
                                String angolNevelokNelkulCsakElsoSzoTmp = getWordCsakAzElsoJelig(getWordNeveloNelkul(fresult.us_word, angolNevelok));
                                if (angolNevelokNelkulCsakElsoSzoTmp.equalsIgnoreCase(angolNevelokNelkulCsakElsoSzo)) {
                                    if (fresult.hu_word.toLowerCase().contains(hunTmpKicsi)) {
                                        foundedOk = fresult;
                                        break;
                                    } else {
                                        if (foundedNOk == null) {
                                            foundedNOk = fresult;
                                        }
                                    }
                                }
                                String angolNevelokNelkulCsakElsoSzoSzokozNelk2 = MyUtil.replaceAll(angolNevelokNelkulCsakElsoSzoTmp, " ", "");
                                angolNevelokNelkulCsakElsoSzoSzokozNelk2 = MyUtil.replaceAll(angolNevelokNelkulCsakElsoSzoSzokozNelk2, "(", "");
                                angolNevelokNelkulCsakElsoSzoSzokozNelk2 = MyUtil.replaceAll(angolNevelokNelkulCsakElsoSzoSzokozNelk2, ")", "");
                                String hunKicsiSzoKozNelkulNelkul = fresult.hu_word.toLowerCase();
                                hunKicsiSzoKozNelkulNelkul = MyUtil.replaceAll(hunKicsiSzoKozNelkulNelkul, " ", "");
                                hunKicsiSzoKozNelkulNelkul = MyUtil.replaceAll(hunKicsiSzoKozNelkulNelkul, "(", "");
                                hunKicsiSzoKozNelkulNelkul = MyUtil.replaceAll(hunKicsiSzoKozNelkulNelkul, ")", "");
                                if (!angolNevelokNelkulCsakElsoSzoSzokozNelk2.equalsIgnoreCase(angolNevelokNelkulCsakElsoSzoSzokozNelk)) {
                                    continue;
                                }
                                if (hunKicsiSzoKozNelkulNelkul.contains(hunKicsiSzoKozNelkulNelkulKivetel)) {
                                    foundedOk = fresult;
                                    break;
                                } else if (foundedNOk == null) {
                                    foundedNOk = fresult;
                                }
                            } // foreach
                        }
                        searchn.myFinalize();
                        if (foundedOk != null) {
                            break;
                        }
                    }
                    if (foundedOk == null) {
                        int newSr = catStore.addRowWithNulls();
                        catStore.setValueAt(null, newSr, 0); // word_code
                        catStore.setValueAt(angorszofajNelkul, newSr, 2); // us_word
                        catStore.setValueAt(hunTmp, newSr, 3); // hu_word
                        catStore.setValueAt(lastNote, newSr, 9); // Extra - note
                    } else {
                        int newSr = catStore.addRowWithNulls();
                        catStore.setValueAt(foundedOk.word_code, newSr, 0); // word_code
                        catStore.setValueAt(lastNote, newSr, 9); // Extra - note
                    }
                    if (foundedNOk != null && foundedOk != null && foundedOk.word_code.equals(foundedNOk.word_code)) {
                        foundedNOk = null;
                    }
                    if (foundedNOk != null) {
                        int newSr = catStore.addRowWithNulls();
                        catStore.setValueAt(foundedNOk.word_code, newSr, 0); // word_code
                        catStore.setValueAt(lastNote, newSr, 9); // Extra - note
                    }
                }
            } // sor nem üres és hunszó előtte
        } // sorlecke2
        if (catStore.getRowCount() > 0) {
            saveCategory(catKodVegleges, catNevVegleges, sorLeckeV2 + " " + szintStr, catFolder, null, null, null, "", "", catStore);
            catStore = new MyCategoryEditDataStore();
        }
        MyUtil.myToast(MyUtil.fordit(R.string.Ok));
    } // proc

    public static void fromGrammarQuizzes(String szotarStr, String konyvNev, String catFolder, String srcLang, String dstLang) throws Throwable {
        MyUtil.myToast(konyvNev);
        MyCategoryEditDataStore catStore = new MyCategoryEditDataStore();
        MyVector allSorLecke = MyUtil.getFileInMyVector(konyvNev, "UTF-8", -1);
        String gfk_instruction = "";
        String gfk_question = "";
        String gfk_answers = "";
        String gfk_site_to_cat_name = "";
        String gfk_site_from_url = "";
        String gfk_site_from_img = "";
        String gfk_read_title = "";
        String gfk_read_desc = "";
        String gfk_read_text = "";
        String gfk_question_img = "";
        String gfk_folder = "";
        for (int sorlecke2 = 0; sorlecke2 < allSorLecke.size(); sorlecke2++) {
            String sor = (String)allSorLecke.get(sorlecke2);
            sor = MyUtil.replaceAll(sor, "\u0007", "");
            sor = convertAllSpaces(sor);
            sor = sor.trim();
            if (sor.startsWith("QUIZ:")) {
                gfk_site_to_cat_name = sor.substring("QUIZ:".length()).trim();
            } else if (sor.startsWith("SUBTITLE:")) {
                gfk_read_desc = sor.substring("SUBTITLE:".length()).trim();
            } else if (sor.startsWith("FOLDER:")) {
                gfk_folder = sor.substring("FOLDER:".length()).trim();
            } else if (sor.startsWith("URL:")) {
                gfk_site_from_url = sor.substring("URL:".length()).trim();
            } else if (sor.startsWith("IMG:")) {
                gfk_site_from_img = sor.substring("IMG:".length()).trim();
            } else if (sor.startsWith("QIMG:")) {
                gfk_question_img = sor.substring("QIMG:".length()).trim();
                if (MyUtil.isEmpty(gfk_site_from_img)) {
                    gfk_site_from_img = gfk_question_img;
                }
            } else if (sor.startsWith("READTITLE:")) {
                gfk_read_title = sor.substring("READTITLE:".length()).trim();
            } else if (sor.startsWith("READ:")) {
                gfk_read_text = sor.substring("READ:".length()).trim();
            } else if (sor.startsWith("INSTRUCTION:")) {
                if (!MyUtil.isEmpty(gfk_instruction)) {
                    gfk_instruction += "<br><br>";
                }
                gfk_instruction += sor.substring("INSTRUCTION:".length()).trim();
            } else if (sor.startsWith("QUESTION:")) {
                gfk_question = sor.substring("QUESTION:".length()).trim();
            } else if (sor.startsWith("ANSWERS:")) {
                gfk_answers = sor.substring("ANSWERS:".length()).trim();
            } else if (sor.startsWith("GOODCMT:")) {
                // comments are ignored
            } else if (sor.startsWith("GOOD:")) {
                String gfk_correct = sor.substring("GOOD:".length()).trim();
                MyQuizXml quizXml = new MyQuizXml();
                quizXml.setText(0, gfk_question);
                MyVector all_gfk_answers = MyUtil.myTokenize(gfk_answers, "|", true);
                int nofAnswers = 1;
                for (int gvalasz = 0; gvalasz < all_gfk_answers.size(); gvalasz++) {
                    String gfk_valasz = (String)all_gfk_answers.get(gvalasz);
                    if (gfk_valasz.startsWith("-") || gfk_valasz.startsWith("\u2014")) {
                        continue;
                    }
                    if (gfk_correct.equalsIgnoreCase(gfk_valasz)) {
                        quizXml.setText(1, gfk_valasz);
                        quizXml.setGood(1, true);
                    } else {
                        quizXml.setText(++nofAnswers, gfk_valasz);
                        quizXml.setGood(nofAnswers, false);
                    }
                }
                if (!MyUtil.isEmpty(gfk_question_img)) {
                    quizXml.setImage(0, null, null, gfk_question_img, "https://www.grammar-quizzes.com/");

                }
                quizXml.setTimeSec("50");
                int newSr = catStore.addRowWithNulls();
                catStore.setValueAt(null, newSr, 0); // word_code
                catStore.setValueAt(quizXml.text(0), newSr, 2); // us_word
                catStore.setValueAt(quizXml.text(1), newSr, 3); // hu_word
                catStore.setValueAt(quizXml.getQuizXml(), newSr, 15); // xml
                if (!MyUtil.isEmpty(quizXml.image_url(0))) {
                    catStore.setValueAt(quizXml.image_url(0), newSr, 12); // img
                    catStore.setValueAt(quizXml.image_author(0), newSr, 13); // img_author
                }
                gfk_question = "";
                gfk_answers = "";
                gfk_question_img = "";
            } else if (sor.startsWith("****")) {
                // end of a quiz: save it as a category
                if (!MyUtil.isEmpty(gfk_site_to_cat_name)) {
                    String tmp = "";
                    if (!MyUtil.isEmpty(gfk_site_from_url)) {
                        tmp = gfk_site_from_url.trim();
                        tmp = tmp.substring(tmp.lastIndexOf("/") + 1);
                    } else {
                        tmp = gfk_site_from_url;
                    }
                    String catKod = "GQ_" + tmp;
                    String catNev = gfk_site_to_cat_name;
                    if (!MyUtil.isEmpty(gfk_read_title)) {
                        catNev += " - " + gfk_read_title;
                    } else if (!MyUtil.isEmpty(gfk_instruction)) {
                        catNev += " - " + gfk_instruction;
                    }
                    String catNote = gfk_read_desc + " (From " + gfk_site_from_url + ")";
                    String headerXml = "";
                    if (!MyUtil.isEmpty(gfk_read_text) || !MyUtil.isEmpty(gfk_read_title) || !MyUtil.isEmpty(gfk_instruction)) {
                        MyQuizHeaderXml quiHeaderXml = new MyQuizHeaderXml();
                        quiHeaderXml.quiz_start_page_title = gfk_read_title;
                        quiHeaderXml.quiz_start_page_description = "Read the Context<br><br>" + gfk_read_text + "<br><br>" + gfk_instruction;
                        headerXml = quiHeaderXml.getQuizHeaderXml();
                    }
                    if (catStore.getRowCount() > 0) {
                        saveCategory(catKod, catNev, catNote, MyUtil.isEmpty(gfk_folder) ? catFolder : gfk_folder, headerXml, gfk_site_from_img, "https://www.grammar-quizzes.com/", srcLang, dstLang, catStore);
                        catStore = new MyCategoryEditDataStore();
                    }
                }
                gfk_instruction = "";
                gfk_question = "";
                gfk_answers = "";
                gfk_site_to_cat_name = "";
                gfk_site_from_url = "";
                gfk_site_from_img = "";
                gfk_read_title = "";
                gfk_read_desc = "";
                gfk_read_text = "";
                gfk_question_img = "";
                gfk_folder = "";
                catStore = new MyCategoryEditDataStore();
            }
        } // sorlecke2
    } // proc

    public static void fromCSV(String konyvNev, String catName, String catNote, String catFolder, String srcLang, String dstLang) throws Throwable {
        MyUtil.myToast(konyvNev);
        MyCategoryEditDataStore catStore = new MyCategoryEditDataStore();
        MyVector allSorLecke = MyUtil.getFileInMyVector(konyvNev, "UTF-8", -1);

        for (int sorlecke2 = 0; sorlecke2 < allSorLecke.size(); sorlecke2++) {
            String sor = (String)allSorLecke.get(sorlecke2);
            sor = MyUtil.replaceAll(sor, "\u0007", "");
            sor = convertAllSpaces(sor);
            sor = sor.trim();
            MyVector myv = MyUtil.tokenize(sor, "\t");
            if (myv.size() == 0) {
                continue;
            }
            String us = (String)myv.get(0);
            String hu = (String)myv.get(1);
            String word_code = (String)myv.get(2);
            if (!MyLearnUtil.isNumericWordCode(word_code)) {
                word_code = null;
            }

            int newSr = catStore.addRowWithNulls();
            catStore.setValueAt(word_code, newSr, 0); // word_code
            catStore.setValueAt(us, newSr, 2); // us_word
            catStore.setValueAt(hu, newSr, 3); // hu_word
        } // sorlecke2

        String catKod = "";

        if (!MyUtil.isEmpty(catKod) && catStore.getRowCount() > 0) {
            saveCategory(catKod, catName, catNote, MyUtil.isEmpty("ESV Biblia") ? catFolder : "ESV Biblia", null, "", null, srcLang, dstLang, catStore);
        }
    } // proc

    public static String convertAllSpaces(String str) {
        // 0x00A0 &nbsp; &#160; non-breaking space
        str = MyUtil.replaceAll(str, "\u00a0", " ");
        // 0x1680 &#5760;
        str = MyUtil.replaceAll(str, "\u1680", " ");
        // 0x2000 &#8192;
        str = MyUtil.replaceAll(str, "\u2000", " ");
        // 0x2001 &#8193;
        str = MyUtil.replaceAll(str, "\u2001", " ");
        // 0x2002 &#8194;
        str = MyUtil.replaceAll(str, "\u2002", " ");
        // 0x2003 &#8195;
        str = MyUtil.replaceAll(str, "\u2003", " ");
        // 0x2004 &#8196;
        str = MyUtil.replaceAll(str, "\u2004", " ");
        // 0x2005 &#8197;
        str = MyUtil.replaceAll(str, "\u2005", " ");
        // 0x2006 &#8198;
        str = MyUtil.replaceAll(str, "\u2006", " ");
        // 0x2007 &#8199;
        str = MyUtil.replaceAll(str, "\u2007", " ");
        // 0x2008 &#8200;
        str = MyUtil.replaceAll(str, "\u2008", " ");
        // 0x2009 &#8201;
        str = MyUtil.replaceAll(str, "\u2009", " ");
        // 0x200A &#8202;
        str = MyUtil.replaceAll(str, "\u200a", " ");
        // 0x202F &#8239;
        str = MyUtil.replaceAll(str, "\u202f", " ");
        // 0x205F &#8287;
        str = MyUtil.replaceAll(str, "\u205f", " ");
        // 0x3000 &#12288;
        str = MyUtil.replaceAll(str, "\u3000", " ");
        return str;
    }

    public static boolean saveCategory(String catKod, String catNev, String catNote, String catFolder, String grammarPrgXml, String gfk_site_from_img, String gfk_site_from_url, String srcLang, String dstLang, MyCategoryEditDataStore myCECatStore) throws Throwable {
        synchronized("syncVar") {
            boolean myok = false;
            if (!MyUtil.isEmpty(grammarPrgXml)) {
                myok = true;
            }
            catKod = "CODE_" + catKod;
            catNote = catNote.trim();
            MyDataStore oldCatWordCodes = AppUtil.getSysDataDb().getLearnCategoryDetails("CUSTOM", catKod, null, true);
            MyHashSet wordCodesToDelete = new MyHashSet();
            int wcd_col = oldCatWordCodes.getColumnNumber("word_code");
            for (int wcd_row = 0; wcd_row < oldCatWordCodes.getRowCount(); wcd_row++) {
                wordCodesToDelete.add(oldCatWordCodes.getStringValueAt(wcd_row, wcd_col));
            }
            // items with an extra note make it a subcategory
            boolean naagyszoveg = false;
            for (int my_row = 0; my_row < myCECatStore.getRowCount(); my_row++) {
                String extra = myCECatStore.getStringValueAt(my_row, 9);
                if (!MyUtil.isEmpty(extra)) {
                    naagyszoveg = true;
                    break;
                }
            }
            String subcategory = naagyszoveg ? "Y" : "N";
                    
            try {
                AppUtil.getSysDataDb().beginTransaction();
                MyUtil.getTodayNow();
                AppUtil.getSysDataDb().updateLearnCategoryName("CUSTOM", catKod, catNev, catNote);
                AppUtil.getSysDataDb().updateLearnCategoryFolderName("CUSTOM", catKod, catFolder);
                AppUtil.getSysDataDb().updateLearnCategoryLangsAndTags("CUSTOM", catKod, srcLang, dstLang, (grammarPrgXml != null) + "", grammarPrgXml, null, null, null);
                AppUtil.getSysDataDb().updateLearnCategoryShared("CUSTOM", catKod, "Y");
                AppUtil.getSysDataDb().updateLearnCategorySubcategory("CUSTOM", catKod, subcategory);
                if (!MyUtil.isEmpty(gfk_site_from_img)) {
                    AppUtil.getSysDataDb().updateLearnCategoryImageUrl("CUSTOM", catKod, gfk_site_from_img, gfk_site_from_url);
                }
                int catdet_id = 0;
                for (int myselectrow = 0; myselectrow < myCECatStore.getRowCount(); myselectrow++) {
                    String word_code = myCECatStore.getStringValueAt(myselectrow, 0);
                    String us_word = myCECatStore.getStringValueAt(myselectrow, 2);
                    String hu_word = myCECatStore.getStringValueAt(myselectrow, 3);
                    String extra = myCECatStore.getStringValueAt(myselectrow, 9);
                    String img = myCECatStore.getStringValueAt(myselectrow, 12);
                    String img_author = myCECatStore.getStringValueAt(myselectrow, 13);
                    String xml = myCECatStore.getStringValueAt(myselectrow, 15);
                    catdet_id++;
                    if (word_code == null) {
                        word_code = MyLearnUtil.generateWordCode(us_word, hu_word, myok);
                        int totalCodeLen = 8 + catKod.length() + word_code.length();
                        if (catKod.length() > 50) {
                            throw new Exception("ERROR: category_code.length() > 50 : " + catKod);
                        }
                        if (totalCodeLen > 130) {
                            // too long: shorten and make it unique with a random suffix
                            String firstChars = word_code.substring(0, 90 - catKod.length() + 20);
                            int rnd = MyUtil.getRandomInt(10000000);
                            word_code = firstChars + rnd;
                        }
                        myCECatStore.setValueAt(word_code, myselectrow, 0);
                    }
                    MyLearnUtil.saveCustomCategoryItem(catKod, catdet_id, extra, word_code, us_word, hu_word, img, img_author, xml, false);
                    if (!MyUtil.isEmpty(word_code)) {
                        wordCodesToDelete.remove(word_code);
                    }
                }
                for (Object wordCodeToDelete : wordCodesToDelete) {
                    AppUtil.getSysDataDb().deleteLearnCategoryDetail("CUSTOM", catKod, (String)wordCodeToDelete, true);
                }
                AppUtil.getSysDataDb().deleteLearnCategoryDetailsUnusedCustom(true);
                AppUtil.getSysDataDb().deleteLearnWordsUnusedCustom(true);
                MyLearnUtil.recalculateCategories("CUSTOM");
                AppUtil.getSysDataDb().commitTransaction();
            } catch (Throwable e) {
                AppUtil.getSysDataDb().rollbackTransaction();
                throw e;
            }
            AppUIUtil.myAppMainPanel.mustRefreshAll();
            if (AppUIUtil.mySearchSubPanel != null) {
                AppUIUtil.mySearchSubPanel.searchResultExpandableListView.myRefresh();
            }
        } // sync
        return true;
    } // proc

    public static String getWordNeveloNelkul(String szo, MyVector greq_future_main_verb_nevelok) {
        if (szo.length() > 3) {
            for (int jj = 0; jj < greq_future_main_verb_nevelok.size(); jj++) {
                String small = (String)greq_future_main_verb_nevelok.get(jj);
                if (szo.startsWith(small)) {
                    szo = szo.substring(small.length()).trim();
                    break;
                }
            }
        }
        return szo.trim();
    }

    public static String getWordSzofajVegzodesNelkul(String szo, MyVector szofajv) {
        outer: for (;;) {
            for (int jj = 0; jj < szofajv.size(); jj++) {
                String small = (String)szofajv.get(jj);
                if (szo.toLowerCase().endsWith(small)) {
                    szo = szo.substring(0, szo.length() - small.length()).trim();
                    continue outer;
                }
            }
            break;
        }
        return szo.trim();
    }

    public static String getWordCsakAzElsoJelig(String szo) {
        if (szo.length() > 3) {
            int csakElsoJelig = szo.indexOf(",");
            if (csakElsoJelig > 2) {
                szo = szo.substring(0, csakElsoJelig);
            }
            csakElsoJelig = szo.indexOf("(");
            if (csakElsoJelig > 2) {
                szo = szo.substring(0, csakElsoJelig);
            }
            csakElsoJelig = szo.indexOf(":");
            if (csakElsoJelig != -1) {
                szo = szo.substring(0, csakElsoJelig);
            }
            szo = szo.trim();
        }
        return szo.trim();
    }

    public static String getWordRagNelkul(String szotarStr, String szo, MyVector angolRagVege) {
        if ("ENHU".equals(szotarStr)) {
            for (int jj = 0; jj < angolRagVege.size(); jj++) {
                String small = (String)angolRagVege.get(jj);
                if (szo.endsWith(small) && szo.length() > small.length() + 2) {
                    szo = szo.substring(0, szo.length() - small.length());
                    break;
                }
            }
        } else if ("DEHU".equals(szotarStr)) {
            // no change
        }
        return szo;
    }

    public static String getWordVonzatNelkul(String szotarStr, String szo, MyVector vonzatok) {
        if ("ENHU".equals(szotarStr)) {
            for (int jj = 0; jj < vonzatok.size(); jj++) {
                String small = (String)vonzatok.get(jj);
                if (szo.endsWith(small) && szo.length() + 2 > small.length()) {
                    szo = szo.substring(0, szo.length() - small.length());
                    break;
                }
            }
        } else if ("DEHU".equals(szotarStr)) {
            // no change
        }
        return szo;
    }
}
