/*
 * Splits a search text into pieces that the dictionary search recognises, and builds ranked ways
 * to cut the text into such pieces. The constructor lowercases the text and calls
 * getSearchableParts, which tries substrings through MySearchNow and keeps those with hits.
 * analyze then walks every split that uses those parts, drops splits that keep the longest input
 * token whole, and scores each split by how many characters stay unmatched. Only the best-scoring
 * splits are kept in displayableV.
 */
package hu.lanroto.search;

import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MySearchableTextParts {

	public boolean isSearchEnglish=false;
	/**
	 * Lowercased recognised parts: each whole token first, then its substrings with hits; parts of
	 * two characters or fewer are moved to the end.
	 */
	public MyVector searchableV = new MyVector();
	/**
	 * Candidate splits of toSearch2, with pieces joined by "+" and each space written as "+ +".
	 */
	public MyVector displayableV = new MyVector();
	public String toSearch;
	public String toSearch2;
	
	public MySearchableTextParts(boolean isSearchEnglish, String toSearchP){
	
		this.isSearchEnglish=isSearchEnglish;
		this.toSearch=toSearchP;
		this.toSearch2=toSearchP.toLowerCase();
		
		// Returning here leaves searchableV and displayableV empty.
		if(AppConstants.isWORDZIEGO==true) return;
		
		this.searchableV=getSearchableParts(isSearchEnglish, toSearchP);
		analyze();
	}


	private void analyze(){
		displayableV=new MyVector();
		{
			// Each start offset leaves at least three characters to split; the prefix before it is
			// kept as one unmatched piece.
			for(int i=0;i<toSearch2.length()-2;i++) {
				String prev=toSearch2.substring(0,i);
				prev=MyUtil.replaceAll(prev," ","+ +");
				analyze2(prev, i);
			}
		}
		
		//1. a leghosszabb tokent egyben tartalmazo felbontasok kiszurese
		{
			MyVector tokensV=MyUtil.tokenize(toSearch," ,.;/\\+%=|$#&@*\r\n\t"
					+"\u00a0-\u2013\u00ad"
					+":?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00BB\u00AB\u00BF`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387",true);
			String longestToken="";
			for(int i=0;i<tokensV.size();i++) {
				String curToken=(String)tokensV.get(i);
				// The strict comparison keeps the first of several equally long tokens.
				if(longestToken.length()<curToken.length()) longestToken=curToken;
			}
			for(int i=displayableV.size()-1;i>=0;i--) {
				String curSearchableString=(String)displayableV.get(i);
				// If the text has no tokens, longestToken stays empty, indexOf returns 0 and every
				// candidate is removed.
				if(curSearchableString.indexOf(longestToken.toLowerCase())!=-1) {
					displayableV.removeAt(i);
				}
			}			
		}
		
		//2. sorbarendezes
		{
			
			MyVector sumTimeV=new MyVector();
			for(int i=0;i<displayableV.size();i++) {
				MyVector curV=MyUtil.tokenize((String)displayableV.get(i),"+ ");
				int delta=0;
				for(int j=0;j<curV.size();j++){
					String curStr=(String)curV.get(j);
					// The score is the number of characters in pieces that are not recognised
					// parts, so a lower score is a better split.
					if(searchableV.contains(curStr)==false) {
						delta+=curStr.length();
					}
				}
				sumTimeV.add(delta);
			}
			MyUtil.sort2VectorsOneDimension(sumTimeV,displayableV);
			
			//az otodik elem erteke a kuszob, ami felett kiesnek az elemek
			int delta=toSearch.length()-1;
			if(displayableV.size()>4) {		
				Integer deltaInt=(Integer)sumTimeV.get(4);
				delta=deltaInt.intValue();
			}
			if(delta>=toSearch.length() ) delta=toSearch.length()-1;
			
			for(int i=displayableV.size()-1;i>=0;i--) {
				Integer lastSafeDelta=(Integer)sumTimeV.get(i);
				if(lastSafeDelta.intValue()> delta) {
					displayableV.removeAt(i);
					sumTimeV.removeAt(i);
				}
			}
			
		}		
	}
	
	private void analyze2(String prevParts, int minStartPos) {
		// Index 0 is skipped, as are parts of two characters or fewer.
		for(int i=1;i<searchableV.size();i++) {
			String curSearchableToken=(String)searchableV.get(i);
			if(curSearchableToken.length()<=2) continue;
			// Only the first occurrence at or after minStartPos is tried; text skipped before it
			// becomes an unmatched gap piece.
			int startPos=toSearch2.indexOf(curSearchableToken, minStartPos);
			if(startPos==-1) continue;
			String curGap=toSearch2.substring(minStartPos,startPos);
			String curParts=prevParts;
			if(MyUtil.isEmpty(curGap)==false) {
				curGap=MyUtil.replaceAll(curGap," ","+ +");
				if(!(MyUtil.isEmpty(curParts) || curParts.endsWith("+") || curGap.startsWith("+"))) curParts+="+";
				curParts+=curGap;
			}
			if(MyUtil.isEmpty(curSearchableToken)==false) {
				if(!(MyUtil.isEmpty(curParts) || curParts.endsWith("+") || curSearchableToken.startsWith("+"))) curParts+="+";
				curParts+=curSearchableToken;
			}
			analyze2(curParts,startPos+curSearchableToken.length());
		}
		String lastGap=toSearch2.substring(minStartPos);
		String curParts=prevParts;
		if(MyUtil.isEmpty(lastGap)==false) {
			lastGap=MyUtil.replaceAll(lastGap," ","+ +");
			if(!(MyUtil.isEmpty(curParts) || curParts.endsWith("+") || lastGap.startsWith("+"))) curParts+="+";
			curParts+=lastGap;
		}
		// Each recursion path ends here by appending the rest of the text; addUnique drops splits
		// reached twice.
		displayableV.addUnique(curParts);
	}	
	
	public static MyVector getSearchableParts(boolean isSearchEnglish, String toSearchP){
		MyVector rcV=new MyVector();
		MyVector tokensV=MyUtil.tokenize(toSearchP," ,.;/\\+%=|$#&@*\r\n\t"
		+"\u00a0-\u2013\u00ad"
		+":?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00BB\u00AB\u00BF`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387",true);
		MyVector rcByMaxWordSize;
		for (int si = 0; si < tokensV.size(); si++) {
			String currentSearchPart = (String) tokensV.get(si);
			if (currentSearchPart.length() <= 2)
				continue;
			rcByMaxWordSize = getSearchableParts2(isSearchEnglish, currentSearchPart);
			rcV.addAllUnique(rcByMaxWordSize);
		}
		//a kis reszszavak hatulra
		MyVector shortPartsV=new MyVector();
		int i=0;
		for(i=0;i<rcV.size();i++) {
			String curStr=(String)rcV.get(i);
			if(curStr.length()<=2) {
				// Stepping i back after removeAt keeps the next element from being skipped.
				rcV.removeAt(i);
				i--;
				shortPartsV.add(curStr);
			}
		}
		rcV.addAllUnique(shortPartsV);		
		
		return rcV;
	}
		
	private static  MyVector getSearchableParts2(boolean isSearchEnglish, String currentSearchPart) {

	
		MyVector rcV=new MyVector();
		rcV.add(currentSearchPart.toLowerCase());
		
		// minWordSize is the start offset of the first substring, at most 10, and at least three
		// characters must follow it.
		for(int minWordSize=0;minWordSize<=Math.min(10,currentSearchPart.length()-1); minWordSize++) {
			if(minWordSize+3<=currentSearchPart.length()) {
				// The first substring is at least two characters long and is kept only if
				// MySearchNow returns rows for it.
				for(int curWordStart=minWordSize+2;curWordStart<=currentSearchPart.length(); curWordStart++) {
					String curWord=currentSearchPart.substring(minWordSize,curWordStart).toLowerCase();
			    	MySearchNow curSearch=new MySearchNow(curWord,isSearchEnglish,100);
			    	if(curSearch.sourceDS==null) continue;
			    	if(curSearch.sourceDS.getRowCount()<=0) continue;
			    	
			    	rcV.addUnique(curWord);
			    	
			    	// A second substring, starting right where the first ends, is tried only when
			    	// three or more characters remain after it.
			    	if(curWordStart+3<=currentSearchPart.length()) {
			    		for(int curWord2End=curWordStart+2;curWord2End<=currentSearchPart.length(); curWord2End++) {
			    			String curWord2=currentSearchPart.substring(curWordStart,curWord2End).toLowerCase();
			    			if(rcV.contains(curWord2)) continue;
			    			
					    	MySearchNow curSearch2=new MySearchNow(curWord2,isSearchEnglish,100);
					    	if(curSearch2.sourceDS==null) continue;
					    	if(curSearch2.sourceDS.getRowCount()<=0) continue;

			    			rcV.addUnique(curWord2);
			    		}
			    	}
			    	
				}
			}
		}
		
		
		return rcV;
	}
	
	/**
	 * Removes each span from startString through the next endString, repeating until no pair is
	 * left; for example "a[x]b[y]c" with "[" and "]" gives "ab[y]c", then "abc".
	 */
	public static String getWithoutBlock(String src, String startString, String endString){
		int pos=src.indexOf(startString);
		if(pos==-1) return src;
		int pos2=src.indexOf(endString,pos+1);
		if(pos2==-1) return src;
		
		String rc=src.substring(0,pos)+src.substring(pos2+endString.length());
		return getWithoutBlock(rc, startString, endString);
	}
	
}
