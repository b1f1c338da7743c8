package hu.lanroto.db;

import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

/**
 * Adatbazis SQL utasitasok (MySysDataDb osztalyhoz is).
 */
public class MySysDataDbSQL extends MyDbSQL
    {
        // LEARN CATEGORY METHODS
       /**
        * Gyorsan megvaltoztat egy learncategory record folder_name mezojet SQL utasitas.
        */
       public void updateLearnCategoryFolderName(String module_code, String category_code, String folder_name)
           throws Throwable
           {
                   // A null folder_name becomes "" and surrounding spaces are trimmed, so "  Words
                   // " is stored as "Words".
                   if (folder_name == null) folder_name="";
                   folder_name = folder_name.trim();
                   MyDataStore store = getLearnCategories(module_code, category_code);
                   // When no row matches, setLearnCategory is called with the empty or null store
                   // and the row is read again. Everything below reads row 0, so it relies on that
                   // call leaving a matching row.
                   if (store == null || store.getRowCount() == 0) { setLearnCategory(module_code, category_code, store, true); store = getLearnCategories(module_code, category_code); }

                boolean change=false;
                // A null stored folder_name is compared as "", so clearing a folder that is
                // already null causes no write.
                if (MyUtil.compare(folder_name, MyUtil.isNull(store.getStringValueAt(0, "folder_name"), "")) != 0) { change=true; }
                if (!change) return;

                store.setValueAt(folder_name, 0, "folder_name");
                setLearnCategory(module_code, category_code, store, true);
           }

       /**
        * Gyorsan megvaltoztat egy learncategory record tobb fontos mezojet SQL utasitas.
        */
       public void updateLearnCategoryLangsAndTags(String module_code, String category_code, String lang1, String lang2,
           String is_quiz, String quiz_header_xml, String difficulty, String primary_tag, String tags)
           throws Throwable
           {
                   if (is_quiz==null) is_quiz = "N";
                   // After this step is_quiz is always exactly "Y" or "N". The check is case
                   // sensitive, so "y" or "true" goes through stringToBoolean.
                   if (!is_quiz.equals("Y")&&!is_quiz.equals("N")) is_quiz = MyUtil.stringToBoolean(is_quiz) ? "Y" : "N";
                MyDataStore store = getLearnCategories(module_code, category_code);
                if (store == null || store.getRowCount() == 0) { setLearnCategory(module_code, category_code, store, true); store = getLearnCategories(module_code, category_code); }

                boolean change=false;

                String lang1_old = store.getStringValueAt(0, "lang1");
                String lang2_old = store.getStringValueAt(0, "lang2");
                String is_quiz_old = store.getStringValueAt(0, "is_quiz");
                String quiz_header_xml_old = store.getStringValueAt(0, "quiz_header_xml");
                String difficulty_old = store.getStringValueAt(0, "difficulty");
                String primary_tag_old = store.getStringValueAt(0, "primary_tag");
                String tags_old = store.getStringValueAt(0, "tags");

                if (MyUtil.compare(lang1, lang1_old) != 0) { change=true; }
                if (MyUtil.compare(lang2, lang2_old) != 0) { change=true; }
                if (MyUtil.compare(is_quiz, is_quiz_old) != 0) { change=true; }
                if (MyUtil.compare(quiz_header_xml, quiz_header_xml_old) != 0) { change=true; }
                if (MyUtil.compare(difficulty, difficulty_old) != 0) { change=true; }
                if (MyUtil.compare(primary_tag, primary_tag_old) != 0) { change=true; }
                if (MyUtil.compare(tags, tags_old) != 0) { change=true; }

                if (!change) return;

                // One differing field is enough to rewrite all seven columns. Every argument must
                // therefore carry the value wanted in the record, since a null passed here is
                // stored as null.
                store.setValueAt(lang1, 0, "lang1");
                store.setValueAt(lang2, 0, "lang2");
                store.setValueAt(is_quiz, 0, "is_quiz");
                store.setValueAt(quiz_header_xml, 0, "quiz_header_xml");
                store.setValueAt(difficulty, 0, "difficulty");
                store.setValueAt(primary_tag, 0, "primary_tag");
                store.setValueAt(tags, 0, "tags");
                setLearnCategory(module_code, category_code, store, true);
           }

       /**
        * Gyorsan megvaltoztat egy learncategory record shared mezojet SQL utasitas.
        */
       public void updateLearnCategoryShared(String module_code, String category_code, String shared)
           throws Throwable
           {
                MyDataStore store = getLearnCategories(module_code, category_code);
				if (store == null || store.getRowCount() == 0) { setLearnCategory(module_code, category_code, store, true); store = getLearnCategories(module_code, category_code); }

				boolean change=false;
				// shared is compared and stored as passed, without the null and trim handling used
				// for folder_name.
				if (MyUtil.compare(shared, store.getStringValueAt(0, "shared")) != 0) { change=true; }
				if (!change) return;

                store.setValueAt(shared, 0, "shared");
                setLearnCategory(module_code, category_code, store, true);
           }

       /**
        * Gyorsan megvaltoztat egy learncategory record subcategory mezojet SQL utasitas.
        */
       public void updateLearnCategorySubcategory(String module_code, String category_code, String subcategory)
           throws Throwable
           {
                MyDataStore store = getLearnCategories(module_code, category_code);
				if (store == null || store.getRowCount() == 0) { setLearnCategory(module_code, category_code, store, true); store = getLearnCategories(module_code, category_code); }

				boolean change=false;
				if (MyUtil.compare(subcategory, store.getStringValueAt(0, "subcategory")) != 0) { change=true; }
				if (!change) return;

                store.setValueAt(subcategory, 0, "subcategory");
                setLearnCategory(module_code, category_code, store, true);
           }

       /**
        * Gyorsan megvaltoztat egy learncategory record image_url mezojet SQL utasitas.
        */
       public void updateLearnCategoryImageUrl(String module_code, String category_code, String image_url, String image_author)
           throws Throwable
           {
                MyDataStore store = getLearnCategories(module_code, category_code);
				if (store == null || store.getRowCount() == 0) { setLearnCategory(module_code, category_code, store, true); store = getLearnCategories(module_code, category_code); }

                boolean change=false;

                String image_url_old = store.getStringValueAt(0, "image_url");
                String image_author_old = store.getStringValueAt(0, "image_author");
                // A change in either the URL or the author rewrites both columns.
                if (MyUtil.compare(image_url, image_url_old) != 0) { change=true; }
                if (MyUtil.compare(image_author, image_author_old) != 0) { change=true; }
				if (!change) return;

                store.setValueAt(image_url, 0, "image_url");
                store.setValueAt(image_author, 0, "image_author");
                setLearnCategory(module_code, category_code, store, true);
           }

       /**
        * Gyorsan megvaltoztat egy learncategory record orig mezoit SQL utasitas.
        */
       public void updateLearnCategoryOrig(String module_code, String category_code,
               String orig_program_type, String orig_module_code, String orig_category_code, Integer orig_reg_email_id)
           throws Throwable
           {
                MyDataStore store = getLearnCategories(module_code, category_code);
				if (store == null || store.getRowCount() == 0) { setLearnCategory(module_code, category_code, store, true); store = getLearnCategories(module_code, category_code); }

                boolean change=false;

                String orig_program_type_old = store.getStringValueAt(0, "orig_program_type");
                String orig_module_code_old = store.getStringValueAt(0, "orig_module_code");
                String orig_category_code_old = store.getStringValueAt(0, "orig_category_code");
                // The id is compared as an Integer, so it is read with getIntegerValueAt rather
                // than as a string.
                Integer orig_reg_email_id_old = store.getIntegerValueAt(0, "orig_reg_email_id");
                if (MyUtil.compare(orig_program_type, orig_program_type_old) != 0) { change=true; }
                if (MyUtil.compare(orig_module_code, orig_module_code_old) != 0) { change=true; }
                if (MyUtil.compare(orig_category_code, orig_category_code_old) != 0) { change=true; }
                if (MyUtil.compare(orig_reg_email_id, orig_reg_email_id_old) != 0) { change=true; }
				if (!change) return;

                // All four orig fields are written together, even if only one of them differed.
                store.setValueAt(orig_program_type, 0, "orig_program_type");
                store.setValueAt(orig_module_code, 0, "orig_module_code");
                store.setValueAt(orig_category_code, 0, "orig_category_code");
                store.setValueAt(orig_reg_email_id, 0, "orig_reg_email_id");
                setLearnCategory(module_code, category_code, store, true);
           }

       /**
        * Gyorsan megvaltoztat egy learncategory record bizonyos mezoit SQL utasitas.
        */
       public void updateLearnCategoryKnowChecked(String module_code, String category_code, int known, int checked, int example_checked, int word_count)
           throws Throwable
           {
                   MyDataStore store = getLearnCategories(module_code, category_code);
                   if (store == null || store.getRowCount() == 0) { setLearnCategory(module_code, category_code, store, true); store = getLearnCategories(module_code, category_code); }

                   // A null stored count is read as 0, so passing 0 against a null column counts
                   // as no change and nothing is written.
                   Integer known_i = MyUtil.isNull(store.getIntegerValueAt(0, "known"), Integer.valueOf(0));
                   Integer checked_i = MyUtil.isNull(store.getIntegerValueAt(0, "checked"), Integer.valueOf(0));
                   Integer example_checked_i = MyUtil.isNull(store.getIntegerValueAt(0, "example_checked"), Integer.valueOf(0));
                   Integer word_count_i = MyUtil.isNull(store.getIntegerValueAt(0, "word_count"), Integer.valueOf(0));
                   int compare_res = 0;
                   if (MyUtil.compare(Integer.valueOf(known), known_i) != 0) { compare_res=1; }
                   if (MyUtil.compare(Integer.valueOf(checked), checked_i) != 0) { compare_res=1; }
                   if (MyUtil.compare(Integer.valueOf(example_checked), example_checked_i) != 0) { compare_res=1; }
                   if (MyUtil.compare(Integer.valueOf(word_count), word_count_i) != 0) { compare_res=1; }
                   // compare_res works as a flag: 1 once any of the four values differs, otherwise
                   // the method returns without writing.
                   if (compare_res==0) return;

                store.setValueAt(Integer.valueOf(known), 0, "known");
                store.setValueAt(Integer.valueOf(checked), 0, "checked");
                store.setValueAt(Integer.valueOf(example_checked), 0, "example_checked");
                store.setValueAt(Integer.valueOf(word_count), 0, "word_count");

                setLearnCategory(module_code, category_code, store, true);
           }

       /**
        * Gyorsan megvaltoztat egy learncategory record bizonyos mezoit SQL utasitas.
        */
       public void updateLearnCategoryTime(String module_code, String category_code, int time_sec, int time_sec_learn, int time_sec_check)
           throws Throwable
           {
                   MyDataStore store = getLearnCategories(module_code, category_code);
                   if (store == null || store.getRowCount() == 0) { setLearnCategory(module_code, category_code, store, true); store = getLearnCategories(module_code, category_code); }

                   // A null stored time is read as 0, so passing 0 against a null column counts as
                   // no change.
                   Integer time_sec_i = MyUtil.isNull(store.getIntegerValueAt(0, "time_sec"), Integer.valueOf(0));
                   Integer time_sec_learn_i = MyUtil.isNull(store.getIntegerValueAt(0, "time_sec_learn"), Integer.valueOf(0));
                   Integer time_sec_check_i = MyUtil.isNull(store.getIntegerValueAt(0, "time_sec_check"), Integer.valueOf(0));
                   int compare_res = 0;
                   if (MyUtil.compare(Integer.valueOf(time_sec), time_sec_i) != 0) compare_res=1;
                   if (MyUtil.compare(Integer.valueOf(time_sec_learn), time_sec_learn_i) != 0) compare_res=1;
                   if (MyUtil.compare(Integer.valueOf(time_sec_check), time_sec_check_i) != 0) compare_res=1;
                   // The method returns without writing when all three times already match.
                   if (compare_res==0) return;

                store.setValueAt(Integer.valueOf(time_sec), 0, "time_sec");
                store.setValueAt(Integer.valueOf(time_sec_learn), 0, "time_sec_learn");
                store.setValueAt(Integer.valueOf(time_sec_check), 0, "time_sec_check");

                setLearnCategory(module_code, category_code, store, true);
           }


      /**
       * Gyorsan megnoveli egy learncategory record ido mezoit SQL utasitas (negativ eredmeny helyett 0).
       */
      public void updateLearnCategoryTimePlus(String module_code, String category_code, int time_sec, int time_sec_learn, int time_sec_check)
          throws Throwable
          {
                  MyDataStore store = getLearnCategories(module_code, category_code);
                  if (store == null || store.getRowCount() == 0) { setLearnCategory(module_code, category_code, store, true); store = getLearnCategories(module_code, category_code); }

                  Integer time_sec_i = MyUtil.isNull(store.getIntegerValueAt(0, "time_sec"), Integer.valueOf(0));
                  Integer time_sec_learn_i = MyUtil.isNull(store.getIntegerValueAt(0, "time_sec_learn"), Integer.valueOf(0));
                  Integer time_sec_check_i = MyUtil.isNull(store.getIntegerValueAt(0, "time_sec_check"), Integer.valueOf(0));

                  // This method never returns early and always writes. Each sum is clamped at 0,
                  // for example a stored 30 plus -50 is stored as 0. A sum past Integer.MAX_VALUE
                  // wraps to a negative value and is then clamped to 0 as well.
                  time_sec_i += time_sec;
                  time_sec_learn_i += time_sec_learn;
                  if (time_sec_learn_i < 0) time_sec_learn_i = 0;
                  time_sec_check_i += time_sec_check;
                  if (time_sec_check_i < 0) time_sec_check_i = 0;

                  if (time_sec_i < 0) time_sec_i = 0;

               store.setValueAt(time_sec_i, 0, "time_sec");
               store.setValueAt(time_sec_learn_i, 0, "time_sec_learn");
               store.setValueAt(time_sec_check_i, 0, "time_sec_check");

               setLearnCategory(module_code, category_code, store, true);
          }


       /**
        * Gyorsan noveli a learncategory rekordok known, checked es example_checked mezojet SQL utasitas.
        * Az osszes olyan learncategory-n, amelynek reszletei kozott a megadott szo szerepel.
        */
       public void updateLearnCategoryKnownCheckedPlus(String word_code, int known_plus, int checked_plus, int example_checked_plus)
           throws Throwable
           {
        	   // Each returned detail row triggers its own update. A category that appears in
        	   // several rows is therefore adjusted once per row.
        	   MyDataStore store = getLearnCategoryDetails(null, null, word_code, false);
        	   for(int i = 0; i < store.getRowCount(); i++)
        	   {
        		   String cat_module_code = store.getStringValueAt(i, "module_code");
        		   String cat_category_code = store.getStringValueAt(i, "category_code");

	               MyDataStore sub_store = getLearnCategories(cat_module_code, cat_category_code);
                       if (sub_store == null || sub_store.getRowCount() == 0) { setLearnCategory(cat_module_code, cat_category_code, sub_store, true); sub_store = getLearnCategories(cat_module_code, cat_category_code); }

	                   Integer known_i = MyUtil.isNull(sub_store.getIntegerValueAt(0, "known"), Integer.valueOf(0));
	                   Integer checked_i = MyUtil.isNull(sub_store.getIntegerValueAt(0, "checked"), Integer.valueOf(0));
	                   Integer example_checked_i = MyUtil.isNull(sub_store.getIntegerValueAt(0, "example_checked"), Integer.valueOf(0));

	                   // Each counter is clamped at 0 separately. For example, known 2 with
	                   // known_plus -5 is stored as 0, while checked still gets its own sum.
	                   known_i += known_plus;
	                   if (known_i < 0) known_i = 0;
	                   checked_i += checked_plus;
	                   if (checked_i < 0) checked_i = 0;
	                   example_checked_i += example_checked_plus;
	                   if (example_checked_i < 0) example_checked_i = 0;

	                sub_store.setValueAt(known_i, 0, "known");
	                sub_store.setValueAt(checked_i, 0, "checked");
	                sub_store.setValueAt(example_checked_i, 0, "example_checked");

	                setLearnCategory(cat_module_code, cat_category_code, sub_store, true);
        	   }

           }
       /**
        * Torol egy learncategory rekordot.
        * @param sync ha true, akkor a torolt CUSTOM rekordok kulcsait felveszi a sync_deleted tablaba.
        * Eleg vagy a module_code vagy a category_code, vagy mindketto.
        */
       public void deleteLearnCategory(String module_code, String category_code, boolean sync)
           throws Throwable
           {
              String where = "";

              if (!MyUtil.isEmpty(module_code)) where = "module_code="+quote(module_code);
              // Only non-empty codes become conditions. With both codes empty, the condition stays
              // empty.
              if (!MyUtil.isEmpty(category_code)) { if (!"".equals(where)) where+=" and "; where+="category_code="+quote(category_code); }


              // The keys must be read and recorded before the DELETE below, because afterwards
              // they can no longer be queried.
              if (sync)
              {
            	  // Only CUSTOM rows are recorded as deleted. The module and category filters are
            	  // added to this condition, so a call for any other module records nothing.
            	  String sql = "SELECT module_code, category_code FROM learncategory WHERE module_code='CUSTOM'";
            	  if (!MyUtil.isEmpty(where)) sql += " and "+where;

                  // There is one type code for each of the two selected columns, in SELECT order.
                  MyVector datatypes = new MyVector(); datatypes.addAgain(3); datatypes.addAgain(3);
                  MyDataStore keys = query(sql, datatypes);

                  for(int i = 0; i < keys.getRowCount(); i++)
                  {
                	  // The key is module and category joined by a bar, for example CUSTOM and abc
                	  // give "CUSTOM|abc".
                	  String unique_code = keys.getStringValueAt(i, 0) + "|" + keys.getStringValueAt(i, 1);

                	  // INSERT OR REPLACE replaces a row that would break a unique key instead of
                	  // failing the statement.
                	  execSQL("INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) VALUES ('learncategory', "+quote(unique_code)+")");
                  }
              }

              String sql = "";
              // When both codes are empty, every learncategory row is deleted.
              if (!MyUtil.isEmpty(where)) sql += "DELETE FROM learncategory WHERE "+where;
              else sql += "DELETE FROM learncategory";

              execSQL(sql);
           }


      /**
       * Torol minden learncategory rekordot.
       */
      public void deleteLearnCategories()
          throws Throwable
          {
            String sql = "";

            // Unlike deleteLearnCategory with sync, this records no keys in sync_deleted.
            sql+="DELETE FROM learncategory";


                    execSQL(sql);
          }

       /**
        * Visszadja az osszes (vagy modult/vagy category-t) learncategory-t a megadott modul es/vagy category szerint.
        * Eleg vagy a module_code vagy a category_code, vagy mindketto.
        */
       public MyDataStore getLearnCategories(String module_code, String category_code)
       throws Throwable
       {
    	   // Uses order_by 0, so within a module the rows are sorted by order_num.
    	   return getLearnCategories(module_code, category_code,0);
       }


       /**
        * Visszadja az osszes (vagy modult/vagy category-t) learncategory-t a megadott modul es/vagy category szerint.
        * Eleg vagy a module_code vagy a category_code, vagy mindketto.
        * @param order_by 0-> default order, 1-> folder_name order, 2-> modification order
        */
       public MyDataStore getLearnCategories(String module_code, String category_code, int order_by)
           throws Throwable
           {
        	   // Passes no orig filter, so only module_code and category_code restrict the result.
        	   return getLearnCategories(module_code, category_code, null, null, null, null, order_by);
           }

       /**
        * Visszadja az osszes (vagy modult/vagy category-t/vagy origot) learncategory-t a megadott modul es origot.
        * Az orig feltetelek csak akkor szamitanak, ha az orig_module_code nem ures.
        * @param order_by 0-> default order, 1-> folder_name order, 2-> modification order
        */
       public MyDataStore getLearnCategories(String module_code, String category_code,
               String orig_program_type, String orig_module_code, String orig_category_code, Integer orig_reg_email_id, int order_by)
           throws Throwable
           {
              String where = "";

              if (!MyUtil.isEmpty(module_code)) where = "module_code="+quote(module_code);
              if (!MyUtil.isEmpty(category_code)) { if (!"".equals(where)) where+=" and "; where+="category_code="+quote(category_code); }
              // The orig conditions are added only for a non-empty orig_module_code. When they
              // are, all four orig fields are matched together.
              if (!MyUtil.isEmpty(orig_module_code))
              {
                  if (!"".equals(where)) where+=" and ";
                  where += "orig_program_type="+quote(orig_program_type)+" and orig_module_code="+quote(orig_module_code)+
                    " and orig_category_code="+quote(orig_category_code)+" and orig_reg_email_id="+orig_reg_email_id;
              }

              String sql = "";
              if (!MyUtil.isEmpty(where)) sql+="SELECT module_code, category_code, name, description, folder_name, orig_program_type, orig_module_code, orig_category_code, orig_reg_email_id, lang1, lang2, is_quiz, quiz_header_xml, difficulty, primary_tag, tags, shared, order_num, subcategory, image_url, image_author, known, checked, example_checked, word_count, time_sec, time_sec_learn, time_sec_check, modify_date, mod_up_id, mod_dev_id   FROM learncategory WHERE "+where;
              else sql+="SELECT module_code, category_code, name, description, folder_name, orig_program_type, orig_module_code, orig_category_code, orig_reg_email_id, lang1, lang2, is_quiz, quiz_header_xml, difficulty, primary_tag, tags, shared, order_num, subcategory, image_url, image_author, known, checked, example_checked, word_count, time_sec, time_sec_learn, time_sec_check, modify_date, mod_up_id, mod_dev_id   FROM learncategory";

                // Sorting always starts with module_code. An order_by outside 0 to 2 sorts by
                // module_code alone.
                sql += " ORDER BY module_code";
                if (order_by == 0) sql += ", order_num";
                else if (order_by == 1) sql += ", folder_name, UPPER(name), category_code";
                else if (order_by == 2) sql += ", modify_date";

              // oszloponkenti adattipus kodok
              MyVector datatypes = new MyVector(); datatypes.addAgain(3); datatypes.addAgain(3);
              // There are 31 type codes in all, one for each selected column in SELECT order. A
              // column added to the SELECT needs its code inserted at the same position.
              datatypes.addAgain(3); datatypes.addAgain(3);
              datatypes.addAgain(3); datatypes.addAgain(3);
              datatypes.addAgain(3); datatypes.addAgain(3);
              datatypes.addAgain(1); datatypes.addAgain(3);
              datatypes.addAgain(3); datatypes.addAgain(3);
              datatypes.addAgain(3); datatypes.addAgain(3);
              datatypes.addAgain(3); datatypes.addAgain(3);
              datatypes.addAgain(3); datatypes.addAgain(1);
              datatypes.addAgain(3); datatypes.addAgain(3);
              datatypes.addAgain(3); datatypes.addAgain(1);
              datatypes.addAgain(1); datatypes.addAgain(1);
              datatypes.addAgain(1); datatypes.addAgain(1);
              datatypes.addAgain(1); datatypes.addAgain(1);
              datatypes.addAgain(3); datatypes.addAgain(5); datatypes.addAgain(1);

              return query(sql, datatypes);
           }

       /**
        * Visszadja a rekordok szamat egy learncategory-ben.
        */
       public int getLearnCategoryCount(String module_code)
           throws Throwable
           {
                String sql = "SELECT count(*)  FROM learncategory WHERE module_code="+quote(module_code);

                MyVector datatypes = new MyVector(); datatypes.addAgain(1);
                MyDataStore store = query(sql, datatypes);
                    // An empty or missing result is reported as 0 rows.
                    if (store==null || store.getRowCount()<=0) return 0;
                    return store.getIntegerValueAt(0,0).intValue();
           }

       /**
        * Visszadja egy learncategory nevet egy megadott record primary key alapjan.
        */
       public String getLearnCategoryName(String module_code, String category_code)
           throws Throwable
           {
                String sql = "SELECT name  FROM learncategory WHERE module_code="+quote(module_code)+
                  " and category_code="+quote(category_code);

                MyVector datatypes = new MyVector(); datatypes.addAgain(3);
                MyDataStore store = query(sql, datatypes);
                    // A missing record gives null rather than an empty name.
                    if (store==null || store.getRowCount()<=0) return null;
                    return store.getStringValueAt(0,0);
           }


       /**
        * Visszadja egy learncategory lang1 mezojet egy megadott record primary key alapjan.
        */
       public String getLearnCategoryLang1(String module_code, String category_code)
               throws Throwable
               {
                    MyDataStore store = getLearnCategories(module_code, category_code);
				    String ret = null;
                    if (store!=null && store.getRowCount()>0) { ret = store.getStringValueAt(0, "lang1"); }
                    // An empty lang1, or a category that is not found, falls back to the default
                    // study language. The result is never empty unless that default is empty.
                    if (MyUtil.isEmpty(ret)) ret = MyLanguageUtil.getDefStudyLanguage();
                    return ret;
               }

       /**
        * Visszadja egy learncategory lang2 mezojet egy megadott record primary key alapjan.
        */
       public String getLearnCategoryLang2(String module_code, String category_code)
               throws Throwable
               {
                    MyDataStore store = getLearnCategories(module_code, category_code);
                    String ret = null;
  				    if (store!=null && store.getRowCount()>0) { ret = store.getStringValueAt(0, "lang2"); }
  				    // An empty lang2, or a category that is not found, falls back to the default
  				    // program interface language.
  				    if (MyUtil.isEmpty(ret)) ret = MyLanguageUtil.getDefPrgInterfaceLanguage();
                    return ret;
               }

       /**
        * Visszadja az osszes modul_code-ot amikre gyujtemenyek vannak.
        */
       public MyDataStore getLearnCategoryModules()
           throws Throwable
           {
        	    String sql = "";
                // GROUP BY gives each module code only once.
                sql+="SELECT module_code FROM learncategory GROUP by module_code";

                MyVector datatypes = new MyVector(); datatypes.addAgain(3);

                return query(sql, datatypes);

           }

       /**
        * Visszadja a learncategory record-ok idejenek osszegeit.
        */
       public MyDataStore getLearnCategoryTimeSum(String module_code, String except_module_code)
           throws Throwable
           {
              String where = "";

              if (!MyUtil.isEmpty(module_code)) where = "module_code="+quote(module_code);
              // Both filters can apply together. When both are empty, the sums cover every record.
              // With no matching rows, SQL SUM gives null, so the returned values can be null.
              if (!MyUtil.isEmpty(except_module_code)) { if (!"".equals(where)) where+=" and "; where+="module_code<>"+quote(except_module_code); }

              String sql = "";
              if (!MyUtil.isEmpty(where)) sql+="SELECT sum(time_sec) time_sec, sum(time_sec_learn) time_sec_learn, sum(time_sec_check) time_sec_check  FROM learncategory WHERE "+where;
              else sql+="SELECT sum(time_sec) time_sec, sum(time_sec_learn) time_sec_learn, sum(time_sec_check) time_sec_check  FROM learncategory";


              MyVector datatypes = new MyVector();
              datatypes.addAgain(1);  datatypes.addAgain(1); datatypes.addAgain(1);

              return query(sql, datatypes);
           }

        /**
         * Beszur / frissit egy learncategory_detail rekordot.
         */
        public void setLearnCategoryDetail(String module_code, String category_code, String word_code, int order_num, String subcategory_code, Long mod_up_id, Integer mod_dev_id)
            throws Throwable
            {
            	// Writes without comparing, so the row is always inserted or replaced.
            	setLearnCategoryDetail(module_code, category_code, word_code, order_num, subcategory_code, mod_up_id, mod_dev_id, false);
            }


        /**
         * Beszur / frissit egy learncategory_detail rekordot.
         * Nem CUSTOM modul eseten a mod_up_id -100 lesz.
         */
        public void setLearnCategoryDetail(String module_code, String category_code, String word_code, int order_num, String subcategory_code, Long mod_up_id, Integer mod_dev_id, boolean doCompare)
            throws Throwable
            {
        		// The write is skipped only when an existing row has the same order_num and
        		// subcategory_code. mod_up_id and mod_dev_id are not compared, so a change in them
        		// alone is not written. With no existing row, diff stays 1 and the row is written.
        		if(doCompare)
        		{
	            	int diff = 1;
	            	MyDataStore store = getLearnCategoryDetails(module_code, category_code, word_code, true);
	            	if(store != null && store.getRowCount() > 0)
	            	{
	            		Integer old_order_num = store.getIntegerValueAt(0, "order_num");
	            		diff = MyUtil.compare(Integer.valueOf(order_num), old_order_num);
	            		if(MyUtil.compare(subcategory_code, store.getStringValueAt(0, "subcategory_code")) != 0)
	            			diff = 1;
	            	}

	            	if(diff == 0)
	            		return;
        		}

            	// Every module other than CUSTOM, a null module_code included, is stored with
            	// mod_up_id -100 whatever was passed in. For those modules the mod_up_id column is
            	// therefore always in the statement.
            	if(!"CUSTOM".equals(module_code))
            		mod_up_id = -100L;

                String sql = "";
                // With SQLite's INSERT OR REPLACE, a conflicting row is deleted before the new one
                // is inserted. A column left out of the list because mod_up_id or mod_dev_id is
                // null therefore gets the column default, not the old value.
                if (mod_up_id != null) sql+="INSERT OR REPLACE INTO learncategory_detail (module_code, category_code, word_code, order_num, subcategory_code, mod_up_id";
                else sql+="INSERT OR REPLACE INTO learncategory_detail (module_code, category_code, word_code, order_num, subcategory_code";
                if (mod_dev_id != null) sql += ", mod_dev_id";
                // Optional columns and their values are appended in the same order, mod_up_id
                // before mod_dev_id. The two lists must stay aligned.
                sql+=") VALUES ("+quote(module_code)+","+quote(category_code)+", "+quote(word_code)+", "+order_num+", "+quote(subcategory_code);
                if (mod_up_id != null) sql += ", "+mod_up_id;
                if (mod_dev_id != null) sql += ", "+mod_dev_id;
                sql+=")";

                execSQL(sql);
            }



    }
