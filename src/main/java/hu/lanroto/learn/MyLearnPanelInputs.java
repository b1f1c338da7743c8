package hu.lanroto.learn;

import hu.lanroto.db.MyWordData;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyHtmlElement;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

/**A MyLearnPanelInputs osztály a tanulás panel input adatait tartalmazza:
 * - A tanulandó szavak listáját és az esetleges rosszul válaszolható szavak listáját
 */
public class MyLearnPanelInputs {
    // A tanulandó szavak listája: elemei MyWordData objektumok vagy String (wordCode) értékek
    public MyVector playItemWordCodeV=new MyVector();

    public MyHashMap wrongAnswerHashMap=new MyHashMap(); // <curWordCode,MyVector(MyWordData)> // rossz válaszok listája

    public MyHashMap maxTimeMillisecHashMap=new MyHashMap(); // <wordCode,Integer> // maximális kiértékelési idő


    /**Törli a tanulandó szavak és a rossz válaszok listáját.*/
    public void clear() {
        // New collections replace the old ones, so previously returned references keep their
        // content. maxTimeMillisecHashMap is kept.
        playItemWordCodeV=new MyVector();
        wrongAnswerHashMap=new MyHashMap();
    }


    /**A tanulandó szavak i. MyWordData objektumát adja vissza.*/
    public MyWordData getMyWordData(int i) throws Throwable {
        // Elements may be MyWordData or String codes. toMyWordData and toWordCode accept both.
        return MyWordData.toMyWordData(playItemWordCodeV.get(i));
    }


    /**A tanulandó szavak i. elemének WordCode értékét adja vissza.
     */
    public String getWordCode(int i) throws Throwable {
        return MyWordData.toWordCode(playItemWordCodeV.get(i));
    }




    /**A wordCodeOrData paraméterhez tartozó MyWordData objektumot adja vissza. */
    public MyWordData getMyWordDataForWordCode(Object wordCodeOrData) throws Throwable {
        // A null argument yields null.
        if(wordCodeOrData==null) return null;

        // Ha eleve megkaptuk MyWordData, akkor kész!
        if(wordCodeOrData instanceof MyWordData) {
            MyWordData myWordData=(MyWordData)wordCodeOrData;
            return myWordData;
        }

        String wordCode=null; // essetleg változik majd
        // For each word, its code is checked first, then its wrong answers, before moving on. The
        // first match wins.
        for(int i=0;i<playItemWordCodeV.size();i++) {
            wordCode=getWordCode(i);
            if(wordCodeOrData.equals(wordCode)) {
                return getMyWordData(i);
            }

            MyVector wrongAnswerV=getWrongAnswerV(wordCode);
            if(wrongAnswerV!=null) {
                for(int j=0;j<wrongAnswerV.size();j++) {
                    MyWordData wrongMyWordData=MyWordData.toMyWordData(wrongAnswerV.get(j));
                    if(wordCodeOrData.equals(wrongMyWordData.word_code)) {
                        return wrongMyWordData;
                    }
                }
            }
        }

        // Sehol nem volt itt (nem létező szó vagy kvíz szó)
        return MyWordData.toMyWordData(wordCodeOrData);
    }




    // ------- Learn segédprogramok (!!!nem megjelenítő programok!!!) ------- //


    /**A tanulandó szavak listájának első eleme kvíz szó-e.
     * @return true, ha van első elem és az kvíz szó
     */
    public boolean isFirstWordDataQuiz() throws Throwable {
        // An empty list gives false.
        if(playItemWordCodeV.size()>0) {
            MyWordData firstWordData=getMyWordData(0);
            return firstWordData.isQuizWord();
        }
        return false;
    }


    /**A wrongAnswerHashMap wordCode-ot konkrét paraméterként kapott MyVector(MyWordData) objektumhoz rendeli.
     * @param wordCode A hasítógráf kulcs WordCode-o.
     * @param wordDatas A MyVector(MyWordData) típusú kollekcióra mutató hivatkozás.
     */
    public void setWrongAnswerV(String wordCode, MyVector wordDatas) {
        // Replaces any list already stored for wordCode.
        wrongAnswerHashMap.put(wordCode,wordDatas);
    }

    /**A wrongAnswerHashMap wordCode-hoz tartozó MyVector(MyWordData) gyűjteméynre mutató hivatkozást adja vissza.
     * @param wordCode A hasítógráf kulcs WordCode-o.
     */
    public MyVector getWrongAnswerV(String wordCode) {
        // Null when no list is stored for wordCode.
        return (MyVector)wrongAnswerHashMap.get(wordCode);
    }

    /**A bejövő wordCode-hoz tartozó legnagyobb kiértékelési idő (millisec).
     * @param playType A lejátszás típusa, ebből jön az alapérték.
     * @param wordCode A szó kulcsa, amihez a timer tartozik.
     * @return A kiértékelési idő értéke.
     */
    public Integer getMaxTimeMillisec(String playType, String wordCode) {
        Integer maxTimeIntegerObj=(Integer)maxTimeMillisecHashMap.get(wordCode);
        // A per-word value overrides the playType default.
        if(maxTimeIntegerObj==null) {
            // Nincs még a wordCode-hoz beállított érték, ezért a PlayType alapértéket adjuk
            return MyLearnPanelResults.getDefaultMaxTimeMillisec(playType);
        }
        return maxTimeIntegerObj;
    }

    /**Kiértékelési maximum időt állít az aktuálisan kijelölt szóhoz (millisec).
     * @param wordCode A szó kulcsa, amihez a timer tartozik.
     * @param maxTimeMillisec A kiértékelési idő új értéke.
     */
    public void setMaxTimeMillisec(String wordCode, int maxTimeMillisec) {
        maxTimeMillisecHashMap.put(wordCode,maxTimeMillisec);
    }



    // Rossza válaszolt szavak kezelése
    /** A szó és a hozzá tartozó rossz válaszok adatait egy gamerow xml sorként adja vissza (base64 kódolt attribútumokkal).
     */
    public String getWordCodeXML(MyWordData myWordData) throws Throwable {
        // Only a capacity hint. It grows from the list size, not from the number of wrong answers.
        StringBuilder sb = new StringBuilder(playItemWordCodeV.size() * 500);

        String wordCode = myWordData.word_code;
        MyVector wrongAnswerV = getWrongAnswerV(wordCode);
        if (wrongAnswerV == null) {
            wrongAnswerV = new MyVector();
        }

        {
            sb.append("<gamerow");
            int i = -1;
            // The index runs from -1 up to size-1. -1 writes unsuffixed attributes for the word
            // itself, and i writes suffix i+1. With two wrong answers this gives word_code,
            // word_code1 and word_code2.
            while (i < wrongAnswerV.size()) { // -1: maga a kiértékelt szó; >=0: a rossz szavak a wrongAnswerV-ből
                MyWordData curElemWordData;
                String elemStr;
                if (i == -1) { // az aktuális szó data objektuma
                    curElemWordData = myWordData;
                    elemStr = "";
                } else { // egy rossz szó adatai
                    curElemWordData = (MyWordData) wrongAnswerV.get(i);
                    elemStr = "" + (i + 1);
                }

                // Bájttömb kép esetén fájlnevet, különben az URL-t mentjük
                Object imageObj = curElemWordData.getImage(0);
                String imageStr;
                if (imageObj instanceof byte[]) {
                    imageStr = "IMG_" + curElemWordData.word_code + ".png";
                    imageStr = MyUtil.officialStringToBase64(imageStr);
                } else {
                    // Any image that is neither byte[] nor String throws ClassCastException here.
                    imageStr = (String) imageObj;
                    imageStr = MyUtil.officialStringToBase64(imageStr);
                }
                sb.append(" word_code" + elemStr + "=\"" + MyUtil.officialStringToBase64(curElemWordData.word_code) + "\"");
                sb.append(" word1" + elemStr + "=\"" + MyUtil.officialStringToBase64(curElemWordData.getEn()) + "\"");
                sb.append(" word2" + elemStr + "=\"" + MyUtil.officialStringToBase64(curElemWordData.getHu(0)) + "\"");
                sb.append(" image" + elemStr + "=\"" + imageStr + "\"");
                sb.append(" isimageurl" + elemStr + "=\"true\"");
                // Always written as 0.
                sb.append(" meaning" + elemStr + "=\"" + 0 + "\"");
                // Omitted when empty. The reader decodes the missing attribute like any other.
                if (!MyUtil.isEmpty(curElemWordData.quiz_xml)) {
                    sb.append(" quiz_xml" + elemStr + "=\"" + MyUtil.officialStringToBase64(curElemWordData.quiz_xml) + "\"");
                }
                i++;
            }


            sb.append(" />\n");
        }

        return sb.toString();
    }




    /** Egy gamerow xml elem feldolgozása: a szót a playItemWordCodeV-hez adja,
     * a rossz válaszokat pedig a szó kódjához a wrongAnswerHashMap-be teszi.
     */
    public void setWordCodeXML(MyHtmlElement gameRow) throws Throwable {
        MyVector wrongAnswerV = new MyVector();
        String wordCode;
        {
            MyWordData myWordData;
            {
                wordCode = MyUtil.officialBase64ToString(gameRow.getAttributeValue("word_code"));
                String word1 = MyUtil.officialBase64ToString(gameRow.getAttributeValue("word1"));
                String word2 = MyUtil.officialBase64ToString(gameRow.getAttributeValue("word2"));
                int meaning = MyUtil.stringToInt(gameRow.getAttributeValue("meaning"));

                // Ha üres, akkor szintén true
                String isImageUrlStr = gameRow.getAttributeValue("isimageurl");
                // A missing or empty isimageurl counts as true, matching what getWordCodeXML
                // writes.
                boolean isImageUrl = true;
                if (!MyUtil.isEmpty(isImageUrlStr)) {
                    isImageUrl = MyUtil.stringToBoolean(isImageUrlStr);
                }

                // URL vagy base64 kódolt képtartalom
                String imageStr = gameRow.getAttributeValue("image");
                Object imageObj;
                if (isImageUrl) {
                    imageObj = MyUtil.officialBase64ToString(imageStr);
                    // An empty decoded URL becomes a null image.
                    if ("".equals(imageObj)) imageObj = null;
                } else { // BASE64 kódolt fájltartalom
                    imageObj = MyUtil.officialBase64ToByteArray(imageStr);
                }

                String quiz_xml = MyUtil.officialBase64ToString(gameRow.getAttributeValue("quiz_xml"));

                myWordData = new MyWordData(wordCode, word1, word2, imageObj, quiz_xml);
            }

            // Az aktuális szó berakása a listába
            playItemWordCodeV.add(myWordData);


            int i = 1;
            // Suffixes 1..19 are read, so at most 19 wrong answers come back. The first missing
            // word_code ends the scan, so suffixes must be consecutive.
            while (i < 20) { // a számozott rossz válasz elemek, legfeljebb 19 darab

                String elemStr = "" + i;
                String word_code = MyUtil.officialBase64ToString(gameRow.getAttributeValue("word_code" + elemStr));
                if (word_code == null) break; // nincs több elem

                String word1 = MyUtil.officialBase64ToString(gameRow.getAttributeValue("word1" + elemStr));
                String word2 = MyUtil.officialBase64ToString(gameRow.getAttributeValue("word2" + elemStr));

                int meaning = MyUtil.stringToInt(gameRow.getAttributeValue("meaning" + elemStr));

                // Ha üres, akkor szintén true
                String isImgUrlStr = gameRow.getAttributeValue("isimageurl" + elemStr);
                boolean isImgUrl = true;
                if (!MyUtil.isEmpty(isImgUrlStr)) {
                    isImgUrl = MyUtil.stringToBoolean(isImgUrlStr);
                }
                String imageStr = gameRow.getAttributeValue("image" + elemStr);
                Object imageObj;
                if (isImgUrl) {
                    imageObj = MyUtil.officialBase64ToString(imageStr);
                    if ("".equals(imageObj)) imageObj = null;
                } else {
                    imageObj = MyUtil.officialBase64ToByteArray(imageStr);
                }

                String quizXML = MyUtil.officialBase64ToString(gameRow.getAttributeValue("quiz_xml"+elemStr));

                MyWordData curElemWordData = new MyWordData(word_code, word1, word2, imageObj, quizXML);
                wrongAnswerV.add(curElemWordData);

                i++;
            }


        }
        // A rossz válaszok a szó kódjához kerülnek
        wrongAnswerHashMap.put(wordCode, wrongAnswerV);

    }

}
// MyLearnPanelInputs Class
