/*
 * Runs a dictionary word search on a background thread. myInit sets the query and options, then
 * run calls doSearch, which tokenizes the query and looks up generated custom words in the system
 * database through an SQL where clause. It then scans each loaded word-learning db's word index,
 * intersects the id sets found for each token, and gathers rows into a MySearchDataStore capped at
 * maxCount. With no hits it retries by flipping flags and calling itself again, and it hands the
 * results to mySearchThreadInterface.initSearchResults. The static helpers build suffix lists and
 * suffix- or prefix-stripped candidate words.
 */
package hu.lanroto.search;

import hu.lanroto.db.MyDbSQL;
import hu.lanroto.db.MyWordData;
import hu.lanroto.db.MyWordLearningDbFile;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyHashSet;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MySearchThread extends Thread {
	public MySearchThreadInterface mySearchThreadInterface;
	public String toSearch;
	/**
	 * Polled between steps and inside every scan loop so another thread can end the search early;
	 * doSearch's finally also sets it true, so it reads true once a search has ended.
	 */
	public volatile boolean isStopped = false;
	public boolean isSearchEnglish = false;
	/**
	 * Language direction as given to myInit; the reverse-language retry flips isSearchEnglish, and
	 * the suffix retry restores it from here.
	 */
	public boolean isSearchEnglishOrig = false;
	public boolean searchInExampleSentences = false;
	public boolean searchInExternalDictionaries = false;
	public boolean searchWholeWordsOnly = false;
	public boolean searchWholeExpressionOnly = false;
	public boolean searchWithoutAccents = true;
	/**
	 * When true the result or error callback goes through MyUtil.post; when false it runs directly
	 * on the searching thread.
	 */
	public boolean finishWithPost = true;
	/**
	 * Default limit, replaced by myInit only with a positive value; it bounds SQL rows, per-db
	 * candidates and total result rows.
	 */
	public int maxCount = 300;

	/**
	 * One-shot retry flags, each cleared before its retry so the recursive doSearch cannot repeat
	 * it; myInit turns both on only when searchWithoutAccents is set.
	 */
	public boolean withReverseLanguageSearchWhenNoResult = false;
	public boolean withSearchWithoutAffixWhenNoResult = false;

	/**
	 * toSearch is dereferenced at the start of doSearch, so it must be non-null before the thread
	 * starts.
	 */
	public void myInit(String toSearch, boolean isSearchEnglish, boolean searchWholeWordsOnly, boolean searchWholeExpressionOnly, boolean searchInExampleSentences,
			boolean searchInExternalDictionaries, boolean searchWithoutAccents, int maxCount, MySearchThreadInterface mySearchThreadInterface) {
		this.toSearch = toSearch;
		this.isSearchEnglish = isSearchEnglish;
		this.searchInExampleSentences = searchInExampleSentences;
		this.searchInExternalDictionaries = searchInExternalDictionaries;
		this.searchWholeWordsOnly = searchWholeWordsOnly;
		this.searchWholeExpressionOnly = searchWholeExpressionOnly;
		this.searchWithoutAccents = searchWithoutAccents;
		this.mySearchThreadInterface = mySearchThreadInterface;
		if (maxCount > 0) {
			this.maxCount = maxCount;
		}
		isSearchEnglishOrig = isSearchEnglish;
		// A whole-expression search also forces whole-word matching, so both the SQL patterns and
		// the index scan require exact tokens.
		if (searchWholeExpressionOnly) {
			this.searchWholeWordsOnly = true;
		}

		if (searchWithoutAccents) {
			withReverseLanguageSearchWhenNoResult = true;
			withSearchWithoutAffixWhenNoResult = true;
		}
		// Clears the true value a previous search left in its finally block; otherwise a new
		// doSearch call would stop at its first check.
		isStopped = false;
		setPriority(Thread.MIN_PRIORITY);
	}

	@Override
	public void run() {
		// Only delegates; doSearch can also be called directly to search on the caller's thread.
		doSearch();
	}

	public void doSearch() {
		// String literals are interned, so every instance locks the same object: searches run one
		// at a time, and the result callback at the end takes the same lock. The lock is
		// reentrant, so the recursive retries do not block.
		synchronized ("syncVar") {
			try {
				// The lowercased, trimmed query is also the value that whole-expression checks
				// compare against.
				String toSearchStrUrl = toSearch.toLowerCase().trim();
				String toSearchMemStrNoAccents = MyWordLearningDbFile.withoutAccents(toSearchStrUrl);
				// Splits on whitespace, punctuation, quotes, brackets and dashes, e.g. "Hello,
				// world!" gives "hello" and "world".
				MyVector words = MyUtil.tokenize(toSearchStrUrl, " ,.;/\\+%=|$#&@*\r\n\t \u00A0-\u2013\u00AD:?!'\"„”“…()[]<>{}»«¿`‘’‚‛′″‹›—".concat("\u037e\u0387"));
				MyVector wordsNoAccent = new MyVector();
				for (int i = 0; i < words.size(); i++) {
					wordsNoAccent.add(MyWordLearningDbFile.withoutAccents((String) words.get(i)));
				}
				// Walks backwards so removeAt does not shift entries not yet visited, and removes
				// from both vectors so their indexes stay paired; e.g. "a cat" keeps only "cat".
				for (int i = words.size() - 1; i >= 0; i--) {
					if (((String) words.get(i)).length() <= 1) {
						words.removeAt(i);
						wordsNoAccent.removeAt(i);
					}
				}

				MySearchDataStore searchDataStore = new MySearchDataStore();

				{ // search in dbs 
					MyVector dbs;
					if (!searchInExternalDictionaries) {
						dbs = MyDbUtil.getDbs(true, false);
					} else {
						dbs = MyDbUtil.getDbs();
					}
					// Index -1 is an extra first pass over custom words in the system database,
					// run before the module dbs.
					for (int j = -1; j < dbs.size(); j++) {
						if (isStopped)
							break;
						if (j == -1) {
							{ // search in other database
								// Limits the query to rows whose word_code starts with the
								// generated-code prefix and that have no quiz_xml.
								String where = "word_code like '" + MyLearnUtil.getStartStringOfGeneratedWordCode() + "%' ";
								where += " and quiz_xml is null ";
								// A whole expression becomes a single equality test against the
								// full query; the *_search columns are compared with the
								// accentless form.
								if (searchWholeExpressionOnly) {
									String selectedFieldCode = "";
									if (searchWithoutAccents) {
										if (isSearchEnglish) {
											selectedFieldCode = "word1_search";
										} else {
											selectedFieldCode = "word2_search";
										}
									} else {
										if (isSearchEnglish) {
											selectedFieldCode = "word1";
										} else {
											selectedFieldCode = "word2";
										}
									}
									if (!"".equals(where)) {
										where += " and ";
									}
									if (searchWithoutAccents) {
										where += " (  " + selectedFieldCode + " = " + MyDbSQL.quote(toSearchMemStrNoAccents) + " )";
									} else {
										where += " (  " + selectedFieldCode + " = " + MyDbSQL.quote(toSearchStrUrl) + " )";
									}
								} else {
									// Each token adds an AND-ed condition, so a row must contain
									// every token.
									for (int i = 0; i < words.size(); i++) {
										String word = (String)words.get(i);
										String wordNoAccent = MyWordLearningDbFile.withoutAccents(word);
										boolean thisSearchWithoutAccent = searchWithoutAccents;
										if (thisSearchWithoutAccent) {
											// The accentless column is used only if withoutAccents
											// leaves the token unchanged; a token typed with
											// accents is matched as typed in the accented column.
											thisSearchWithoutAccent = word.equals(wordNoAccent);	
										}
										if (thisSearchWithoutAccent) {
											word = wordNoAccent;
										}
										String selectedFieldCode = "";
										if (thisSearchWithoutAccent) {
											if (isSearchEnglish) {
												selectedFieldCode = "word1_search";
											} else {
												selectedFieldCode = "word2_search";
											}
										} else {
											if (isSearchEnglish) {
												selectedFieldCode = "word1";
											} else {
												selectedFieldCode = "word2";
											}
										}
										String wordq = MyDbSQL.quote(word, false);
										if (!"".equals(where)) {
											where += " and ";
										}
										// For token "run", the whole-word patterns match "run",
										// "run away" or "to run fast" but not "running"; the
										// prefix patterns below also match "running", at the start
										// or after a space.
										if (searchWholeWordsOnly || searchWholeExpressionOnly) {
											where += " (  " + selectedFieldCode + " like '% " + wordq + " %' OR " + selectedFieldCode + " like '" + wordq + " %'  OR " + selectedFieldCode + " like '% " + wordq + "'  OR " + selectedFieldCode + " like '" + wordq + "'  )"; // like
										} else {
											where += " (  " + selectedFieldCode + " like '% " + wordq + "%' OR " + selectedFieldCode + " like '" + wordq + "%'  )"; // like
										}
									}
								}
								if (isStopped)
									break;
								{
									MyDataStore ds = AppUtil.getSysDataDb().getLearnWordExts(null, where, maxCount);
									searchDataStore.rowDatas.ensureCapacity(searchDataStore.rowDatas.size() + ds.getRowCount());
									int wordcodeColumn = ds.getColumnNumber("word_code");
									for (int k = 0; k < ds.getRowCount(); k++) {
										if (isStopped)
											break;
										final String wordCode = ds.getStringValueAt(k, wordcodeColumn);
										// Stops taking rows once the shared store holds maxCount
										// rows.
										if (searchDataStore.getRowCount() < maxCount) {
											boolean searchdsRowAdded = true;
											// The SQL equality alone does not decide here: the
											// word text is loaded, cut at the first "{" and then
											// at the first "(", and compared to the query ignoring
											// case; the English side accepts either the br or the
											// us form.
											if (searchWholeExpressionOnly) {
												MyWordData wordData = new MyWordData(wordCode, null, -1, false);
												wordData.initTextWord();
												searchdsRowAdded = false;
												if (isSearchEnglish) {
													String _br_word = wordData.br_word == null ? "" : wordData.br_word;
													int ipos = _br_word.indexOf("{");
													if (ipos != -1) {
														_br_word = _br_word.substring(0, ipos).trim();
													}
													ipos = _br_word.indexOf("(");
													if (ipos != -1) {
														_br_word = _br_word.substring(0, ipos).trim();
													}
													if ((_br_word != null) && _br_word.equalsIgnoreCase(toSearchStrUrl)) {
														searchdsRowAdded = true;
													}
													String _us_word = wordData.us_word == null ? "" : wordData.us_word;
													ipos = _us_word.indexOf("{");
													if (ipos != -1) {
														_us_word = _us_word.substring(0, ipos).trim();
													}
													ipos = _us_word.indexOf("(");
													if (ipos != -1) {
														_us_word = _us_word.substring(0, ipos).trim();
													}
													if ((_us_word != null) && _us_word.equalsIgnoreCase(toSearchStrUrl)) {
														searchdsRowAdded = true;
													}
												} else {
													String _hu_word = wordData.hu_word == null ? "" : wordData.hu_word;
													int ipos = _hu_word.indexOf("{");
													if (ipos != -1) {
														_hu_word = _hu_word.substring(0, ipos).trim();
													}
													ipos = _hu_word.indexOf("(");
													if (ipos != -1) {
														_hu_word = _hu_word.substring(0, ipos).trim();
													}
													if ((_hu_word != null) && _hu_word.equalsIgnoreCase(toSearchStrUrl)) {
														searchdsRowAdded = true;
													}
												}
											}
											if (searchdsRowAdded) {
												// Custom rows carry module code "CUSTOM" and id -1
												// and are identified by wordCode instead.
												searchDataStore.addRow(MySearchDataStore.makeRow("CUSTOM", -1, wordCode, false));
											}
										} else {
											break;
										}
									}
								}
							}
						} else {
							MyWordLearningDbFile db = (MyWordLearningDbFile) dbs.get(j);
							if (db != null) {
								// A db without a word index ends the whole search: an error
								// message is shown and the list view re-initialised, no results
								// are delivered, and finally still sets isStopped.
								if (db.englishWordIndexDS == null) {
									Runnable r = () -> {
										try {
											MyUtil.msgError(MyUtil.fordit("Keresés csak az újabb verziójú modulokkal működik! Szükséges ezért frissíteni a letöltött fájlokat!"));
											mySearchThreadInterface.initListView();
										} catch (Throwable e1) {
											MyUtil.msgError(e1);
										}
									};
									if (finishWithPost) {
										MyUtil.post(r);
									} else {
										r.run();
									}
									return;
								}
								// add found entries
								{
									// WORD is compared with the accentless token, WORD_ORIG with
									// the token as typed, TYPE tells what kind of hit a row is,
									// and WORDIDS and LENGTHS hold the matching ids and their
									// ranking values.
									int wordColIdx = db.englishWordIndexDS.getColumnNumber("WORD");
									int wordOrigColIdx = db.englishWordIndexDS.getColumnNumber("WORD_ORIG");
									int wordTypeColIdx = db.englishWordIndexDS.getColumnNumber("TYPE");
									int wordIdsColIdx = db.englishWordIndexDS.getColumnNumber("WORDIDS");
									int lengthsColIdx = db.englishWordIndexDS.getColumnNumber("LENGTHS");
									// Ids where some token equalled an index word exactly; these
									// are later placed ahead of prefix-only hits.
									MyHashSet foundIdSetWholeWord = new MyHashSet();
									// Stays null until the first token is processed, so the first
									// token's map is taken as is and later tokens only narrow it.
									MyHashMap foundIdSetMatched = null;
									MyHashMap foundIdSetMatchedForExampleSentences = null;
									for (int i = 0; i < words.size(); i++) {
										if (isStopped)
											break;
										String word = (String) words.get(i);
										String wordNoAccent = (String) wordsNoAccent.get(i);
										boolean thisSearchWithoutAccent = searchWithoutAccents;
										if (thisSearchWithoutAccent) {
											thisSearchWithoutAccent = word.equals(wordNoAccent);	
										}
										MyHashMap wordMatchedIds = new MyHashMap(maxCount);
										MyHashMap wordInExamleSentencesIds = new MyHashMap();
										// Gives the first index row for the token, in prefix mode
										// unless whole words are required; the scan then moves
										// forward and breaks at the first row that fails the
										// match, so matching rows must follow firstfi
										// contiguously.
										int firstfi = db.getWordIndexRowID(wordNoAccent, !(searchWholeWordsOnly || searchWholeExpressionOnly));
										if (firstfi != -1) {
											int indexRowCount = db.englishWordIndexDS.getRowCount();
											for (int fi = firstfi; fi < indexRowCount; fi++) {
												if (isStopped)
													break;
												String foundWord = db.englishWordIndexDS.getStringValueAt(fi, wordColIdx);
												if (((!searchWholeWordsOnly && !searchWholeExpressionOnly) || foundWord.equals(wordNoAccent)) && foundWord.startsWith(wordNoAccent)) {
													// is whole word found
													boolean isWholeWordFound = foundWord.startsWith(wordNoAccent);
													// Whole word only when the lengths also agree, e.g.
													// token "cat" against "cat" but not "cats".
													if (isWholeWordFound) {
														isWholeWordFound = foundWord.length() == wordNoAccent.length();
													}
													int type = db.englishWordIndexDS.getIntegerValueAt(fi, wordTypeColIdx);
													boolean wordsFound = false;
													boolean inExampleSentences = false;
													// For English, types 1 and 2 count as word hits and
													// types 4 and 5 as example-sentence hits; for the
													// other side, 3 and 6. Example hits count only when
													// searchInExampleSentences is set.
													if (isSearchEnglish) {
														if ((type == 1) || (type == 2)) {
															wordsFound = true;
														}
														if (searchInExampleSentences && ((type == 4) || (type == 5))) {
															inExampleSentences = true;
														}
													} else {
														if (type == 3) {
															wordsFound = true;
														}
														if (searchInExampleSentences && (type == 6)) {
															inExampleSentences = true;
														}
													}
													// When the typed token carries accents, the row
													// counts only if WORD_ORIG starts with it exactly.
													if (!thisSearchWithoutAccent && !db.englishWordIndexDS.getStringValueAt(fi, wordOrigColIdx).startsWith(word)) {
														wordsFound = false;
														inExampleSentences = false;
													}
													if (wordsFound || inExampleSentences) {
														int idlen = 0;
														short[] idList2 = null;
														int[] idList1 = null;
														{
															// Ids come either as short[] or as int[]; idlen and
															// the branch below read both the same way.
															Object wordIds = db.englishWordIndexDS.getValueAt(fi, wordIdsColIdx);
															if (wordIds instanceof short[]) {
																idList2 = (short[])wordIds;
																idlen = idList2.length;
															} else {
																idList1 = (int[])wordIds;
																idlen = idList1.length;
															}
														}
														short[] idLengths = null;
														// LENGTHS is optional and is ignored when its size
														// differs from the id count; each id then gets the
														// value 100.
														if (lengthsColIdx != -1) {
															idLengths = (short[])db.englishWordIndexDS.getValueAt(fi, lengthsColIdx);
															if (idLengths != null) {
																if (idLengths.length != idlen) {
																	idLengths = null;
																}
															}
														}
														for (int k = 0; k < idlen; k++) {
															if (isStopped)
																break;
															int id;
															if (idList2 != null) {
																id = idList2[k];
															} else {
																id = idList1[k];
															}
															int len = 100;
															if (idLengths != null) {
																len = idLengths[k];
															}
															if (wordsFound) {
																// Maps id to its length value, which later serves as
																// the main sort key; a repeated id keeps the last
																// value put.
																wordMatchedIds.put(id, len);
																if (isWholeWordFound) {
																	foundIdSetWholeWord.add(id);
																}
															}
															if (inExampleSentences) {
																wordInExamleSentencesIds.put(id, len);
															}
														}
													}
												} else {
													break;
												}
											}
										}
										// Keeps only ids matched by every token, e.g. {5,7,9} then
										// {7,9,11} leaves {7,9}; the values stay those of the
										// first token.
										if (foundIdSetMatched == null) {
											foundIdSetMatched = wordMatchedIds;
										} else {
											Iterator it = foundIdSetMatched.entrySet().iterator();
											while (it.hasNext()) {
												Integer key = (Integer) ((Map.Entry) it.next()).getKey();
												if (!wordMatchedIds.containsKey(key)) {
													it.remove();
												}
											}
										}
										if (foundIdSetMatchedForExampleSentences == null) {
											foundIdSetMatchedForExampleSentences = wordInExamleSentencesIds;
										} else {
											Iterator it = foundIdSetMatchedForExampleSentences.entrySet().iterator();
											while (it.hasNext()) {
												Integer key = (Integer) ((Map.Entry) it.next()).getKey();
												if (!wordInExamleSentencesIds.containsKey(key)) {
													it.remove();
												}
											}
										}
									}
									// A query such as "#12345" also adds the row of that word code
									// with length 0; the tokenizer has already turned it into the
									// token "12345".
									if (toSearch.length() == 6) {
										if (toSearch.startsWith("#")) {
											if (foundIdSetMatched != null) {
												String wcodestr = toSearch.substring(1);
												int wcode = MyUtil.stringToInt(wcodestr);
												if (wcode > 0) {
													int rowId = db.getWordCodeRowID(wcodestr);
													if (rowId != -1) {
														foundIdSetMatched.put(rowId, 0);
													}
												}
											}
										}
									}
									if (foundIdSetMatched == null) {
										foundIdSetMatched = new MyHashMap();	
									}
									if (foundIdSetMatchedForExampleSentences == null) {
										foundIdSetMatchedForExampleSentences = new MyHashMap();	
									}
									// Each entry becomes a row [id, length].
									MyVector foundResults = foundIdSetMatched.entriesToMyVector2D();
									if (maxCount > 0) {
										// Above 1000 candidates the tail is cut back to the
										// maxCount range before sorting, so the survivors follow
										// map iteration order rather than rank.
										if (foundResults.size() > 1000) {
											for (int i = foundResults.size() - 1; i > maxCount; i--) {
												foundResults.removeAt(i);
											}
										}
									}
									// Sorts by the length value and then by id, before the final
									// trim to the maxCount range.
									MyUtil.sortVectorTwoDimension(foundResults, new MyVector().addAgain(1).addAgain(0));
									if (maxCount > 0) {
										for (int i = foundResults.size() - 1; i > maxCount; i--) {
											foundResults.removeAt(i);
										}
									}
									if (isStopped) {
										break;
									}
									// Reloads each word's text and drops it unless the br or us
									// form (or the hu form) equals the query ignoring case;
									// backwards, so removeAt is safe.
									if (searchWholeExpressionOnly) {
										for (int i = foundResults.size() - 1; i >= 0; i--) {
											int foundwordid = (int)((MyVector) foundResults.get(i)).get(0);
											MyWordData wordData = new MyWordData(null, db, foundwordid, false);
											wordData.initTextWord();
											boolean _on = false;
											if (isSearchEnglish) {
												if (((wordData.br_word != null) && wordData.br_word.equalsIgnoreCase(toSearchStrUrl))
														|| ((wordData.us_word != null) && wordData.us_word.equalsIgnoreCase(toSearchStrUrl))) {
													_on = true;
												}
											} else {
												if ((wordData.hu_word != null) && wordData.hu_word.equalsIgnoreCase(toSearchStrUrl)) {
													_on = true;
												}
											}
											if (!_on) {
												foundResults.removeAt(i);
											}
										}
									}
									// Whole-word hits are inserted at an advancing position
									// starting where this db's rows begin, so they come before its
									// prefix hits but keep their sorted order.
									int baseRowCount = searchDataStore.getRowCount();
									String moduleCode = db.getModuleCode();
									searchDataStore.rowDatas.ensureCapacity(searchDataStore.rowDatas.size() + foundResults.size());
									for (int i = 0; i < foundResults.size(); i++) {
										// The limit counts rows from every db, the custom pass
										// included.
										if (searchDataStore.getRowCount() >= maxCount) {
											break;
										}
										int foundwordid = (int)((MyVector) foundResults.get(i)).get(0);
										MyVector fields = MySearchDataStore.makeRow(moduleCode, foundwordid, null, false);
										if (foundIdSetWholeWord.contains(foundwordid)) {
											searchDataStore.insertRow(fields, baseRowCount);
											baseRowCount++;
										} else {
											searchDataStore.addRow(fields);
										}
									}
									// Example-sentence hits are appended after the word hits,
									// flagged true, and are bounded by the same total.
									Set<Map.Entry> ss = (Set<Map.Entry>) foundIdSetMatchedForExampleSentences.entrySet();
									for (Map.Entry entry : ss) {
										if (searchDataStore.getRowCount() >= maxCount) {
											break;
										}
										searchDataStore.addSearchDSRow(moduleCode, (Integer) entry.getKey(), null, true);
									}
								}
							}
						}
					}
					if (isStopped)
						return;
					// With no rows, the first retry flips the language. If that also finds
					// nothing, then for English only it restores the original direction and drops
					// the first listed suffix that leaves at least three characters, e.g. "cats"
					// retries as "cat". Each retry starts doSearch afresh and discards this call's
					// empty store.
					if (searchDataStore.getRowCount() == 0) {
						if (withReverseLanguageSearchWhenNoResult) {
							withReverseLanguageSearchWhenNoResult = false;
							isSearchEnglish = !isSearchEnglish; // reverse language
							doSearch();
							return;
						} else {
							if (withSearchWithoutAffixWhenNoResult) {
								withSearchWithoutAffixWhenNoResult = false; 
								if (AppConstants.isEN()) {
									isSearchEnglish = isSearchEnglishOrig; 
									MyVector endRagV = getEndRagV("en");
									for (int j = 0; j < endRagV.size(); j++) {
										String end = (String) endRagV.get(j);
										if (toSearch.endsWith(end)) {
											if (toSearch.length() > end.length() + 2) {
												toSearch = toSearch.substring(0, toSearch.length() - end.length());
												doSearch();
												return;
											}
										}
									}
								}
							}
						}
					}

					// The callback gets the store, the tokens and the direction actually used,
					// which may be the reversed one, and holds the same lock as the search.
					Runnable r = () -> {
						synchronized ("syncVar") {
							try {
								mySearchThreadInterface.initSearchResults(searchDataStore, words, isSearchEnglish);
							} catch (Throwable e) {
								MyUtil.msgError(e);
							}
						}
					};
					if (finishWithPost) {
						MyUtil.post(r);
					} else {
						r.run();
					}
				}
			} catch (Throwable e) {
				// Any failure, including one thrown by the database or index access, is reported
				// through MyUtil.msgError instead of ending the thread with an exception.
				MyUtil.msgError(e);
			} finally {
				// Marks completion whether the search succeeded, returned early or failed.
				isStopped = true;
			}
		}
	}

	/**
	 * Builds candidate base forms of word. It sorts a fresh suffix list and tries every suffix it
	 * ends with, not just the first, keeping a stem only if at least three characters remain. For
	 * English, "stopped" gives "stopp", "stoppe", "stop" and "stope" through "ed", and "stoppee"
	 * through "d", plus "stoppede" and "to stopped" added at the end.
	 */
	public static MyVector getSearchWithoutEndRagV(String lang, String word) {
		MyVector ret = new MyVector();
		MyVector endRagV = getEndRagV(lang);
		MyUtil.sortVectorOneDimension(endRagV, false);		
		for (int j = 0; j < endRagV.size(); j++) {
			String end = (String) endRagV.get(j);
			if (word.endsWith(end)) {
				if (word.length() > end.length() + 2) {
					String ragnelkuli = word.substring(0, word.length() - end.length());
					ret.addUnique(ragnelkuli);
					if ("en".equals(lang)) {
						ret.addUnique(ragnelkuli + "e");
						// A doubled last letter is undoubled, and "i" is turned back into "y",
						// e.g. "happiest" through "est" also yields "happy".
						if ((ragnelkuli.length() > 2) && (ragnelkuli.charAt(ragnelkuli.length() - 1) == ragnelkuli.charAt(ragnelkuli.length() - 2))) {
							// forgotten, forgettable
							ret.addUnique(ragnelkuli.substring(0, ragnelkuli.length() - 1));
							ret.addUnique(ragnelkuli.substring(0, ragnelkuli.length() - 1) + "e");
						}
						if (ragnelkuli.endsWith("i")) {
							// happier, happiest
							ret.addUnique(ragnelkuli.substring(0, ragnelkuli.length() - 1) + "y");
						}
					}
				}
			}
		}
		if ("en".equals(lang)) {
			// to like, to move, to forget
			ret.addUnique(word + "e");
			ret.addUnique("to " + word);
		}
		if ("en".equals(lang)) {
			// running
			if (word.length() > 5) {
				// For "running", s is "runn" and its last two letters match, so "run" is added;
				// the length guard keeps s at three or more characters.
				if (word.endsWith("ing")) {
					String s = word.substring(0, word.length() - 3);
					String s2 = MyUtil.right(s, 2);
					if (s2.endsWith(s2.substring(0, 1))) {
						ret.addUnique(s.substring(0, s.length() - 1));
					}
				}
			}
		}
		
		
		
		// Strips every listed particle or prefix the candidate starts with, e.g. "umgehen" gives
		// "umgeh" and "umgehe", then "geh" and "gehe"; repeated list entries only repeat an
		// addUnique.
		if ("de".equals(lang)) {
			MyVector prefixes = new MyVector();
			prefixes.add("um");
			prefixes.add("gegen");
			prefixes.add("für");
			prefixes.add("wider");
			prefixes.add("bis");
			prefixes.add("ohne");
			prefixes.add("sonder");
			prefixes.add("durch");
			prefixes.add("aus");
			prefixes.add("bei");
			prefixes.add("mit");
			prefixes.add("nach");
			prefixes.add("gegenüber");
			prefixes.add("entgegen");
			prefixes.add("zuwider");
			prefixes.add("ausser");
			prefixes.add("nebst");
			prefixes.add("samt");
			prefixes.add("seit");
			prefixes.add("binnen");
			prefixes.add("nächst");
			prefixes.add("gemäss");
			prefixes.add("von");
			prefixes.add("wohin");
			prefixes.add("in");
			prefixes.add("auf");
			prefixes.add("unter");
			prefixes.add("hinter");
			prefixes.add("vor");
			prefixes.add("über");
			prefixes.add("zwischen");
			prefixes.add("neben");
			prefixes.add("wo");
			prefixes.add("an");
			prefixes.add("mittels");
			prefixes.add("während");
			prefixes.add("vermöge");
			prefixes.add("kraft");
			prefixes.add("laut");
			prefixes.add("längs");
			prefixes.add("unweit");
			prefixes.add("ungeachtet");
			prefixes.add("diesseits");
			prefixes.add("jenseits");
			prefixes.add("innerhalb");
			prefixes.add("ausserhalb");
			prefixes.add("oberhalb");
			prefixes.add("unterhalb");
			prefixes.add("halber");
			prefixes.add("wegen");
			prefixes.add("statt");
			prefixes.add("trotz");
			prefixes.add("zufolge");
			prefixes.add("anlässlich");
			prefixes.add("ab");
			prefixes.add("ein");
			prefixes.add("entlang");
			prefixes.add("heim");
			prefixes.add("her");
			prefixes.add("herab");
			prefixes.add("herauf");
			prefixes.add("heraus");
			prefixes.add("herein");
			prefixes.add("herüber");
			prefixes.add("hin");
			prefixes.add("hinab");
			prefixes.add("hinauf");
			prefixes.add("hinein");
			prefixes.add("hinüber");
			prefixes.add("los");
			prefixes.add("umher");
			prefixes.add("rückwärts");
			prefixes.add("vor");
			prefixes.add("voran");
			prefixes.add("voraus");
			prefixes.add("vorbei");
			prefixes.add("vorher");
			prefixes.add("vorwärts");
			prefixes.add("vorüber");
			prefixes.add("vorweg");
			prefixes.add("weg");
			prefixes.add("zu");
			prefixes.add("zusammen");
			prefixes.add("zurück");
			
			prefixes.add("be");
			prefixes.add("ent");
			prefixes.add("emp");
			prefixes.add("empf");
			prefixes.add("er");
			prefixes.add("ge");
			prefixes.add("miss");
			prefixes.add("ver");
			prefixes.add("zer");
			prefixes.add("hinter"); 
			
			// Only the candidates gathered before this step are stripped, so newly added ones are
			// not stripped a second time.
			int oldsz = ret.size();
			for (int i = 0; i < oldsz; i++) {
				String candidate = ((String) ret.get(i)).toLowerCase();
				for (int j = 0; j < prefixes.size(); j++) {
					String prefix = (String) prefixes.get(j);
					if (candidate.startsWith(prefix)) {
						ret.addUnique(candidate.substring(prefix.length()));
					}
				}
			}
		}
		return ret; 
	}

	/**
	 * Returns a new vector on each call, so callers may sort it; any language other than "en" or
	 * "de" gets an empty list. doSearch takes the first match in this order, so "es" before "s"
	 * turns "boxes" into "box".
	 */
	public static MyVector getEndRagV(String lang) {
		MyVector endRagV = new MyVector(); 
		if ("en".equals(lang)) {
			endRagV.add("less"); 
			endRagV.add("ness");
			endRagV.add("es");
			endRagV.add("s");
			endRagV.add("ing");
			endRagV.add("ed");
			endRagV.add("d");
			endRagV.add("fully");
			endRagV.add("ful");
			endRagV.add("ly");
			endRagV.add("y");
			endRagV.add("est");
			endRagV.add("er");
			endRagV.add("ers");
			endRagV.add("al");
			endRagV.add("ance");
			endRagV.add("able");
			endRagV.add("ation");
			endRagV.add("tion");
			endRagV.add("ous");
			endRagV.add("ility");
			endRagV.add("iate");
		} else if ("de".equals(lang)){
			endRagV.add("e");
			endRagV.add("est");
			endRagV.add("st");
			endRagV.add("en");
			endRagV.add("n");
			endRagV.add("et");
			endRagV.add("t");
			endRagV.add("er");
			endRagV.add("em");
			endRagV.add("stlen");
		}
		return endRagV;
	}

	/**
	 * Removes the first suffix in list order that the word ends with and returns the word
	 * unchanged when none matches; e.g. with the English list, "boxes" gives "box".
	 */
	public static String getWordRagNelkul(String word, MyVector endRagV) {
		for (int j = 0; j < endRagV.size(); j++) {
			String end = (String) endRagV.get(j);
			if (word.endsWith(end)) {
				if (word.length() + 2 > end.length()) {
					String ragnelkuli = word.substring(0, word.length() - end.length());
					return ragnelkuli;
				}
			}
		}
		return word;
	}
}
