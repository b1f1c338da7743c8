package hu.lanroto.textstyle;

import hu.lanroto.util.MyVector;

/**
 * Compares two texts piece by piece (e.g. word by word) and marks the pieces that are not in the
 * longest common sequence of the two. Use: compareTextHtmlTag, optionally change the compValue of
 * the tags, determineTextDiff, then modifyHtmlTagAttributes, which underlines the differing
 * pieces in their aSet.
 */
public class MyCompareText {

	public static class MyCompareTextCompTag {
		public MyTextFormatHtmlTag htmlTag;
		public String compValue;
		public boolean isDifferent;
	}

	public MyVector compTag1V = new MyVector();
	public MyVector compTag2V = new MyVector();

	public boolean modifiedHtmlTagAttributes = false;

	/**
	 * Every element of v1 and v2 that is not a MyTextFormatHtmlTag yet is replaced in place by one
	 * holding its text. Each piece gets a compare tag; with ignoreCase its compValue is lower case.
	 */
	public void compareTextHtmlTag(MyVector v1, MyVector v2, boolean ignoreCase) {
		fillCompTags(v1, compTag1V, ignoreCase);
		fillCompTags(v2, compTag2V, ignoreCase);

		modifiedHtmlTagAttributes = false;
	}

	private void fillCompTags(MyVector v, MyVector compTagV, boolean ignoreCase) {
		compTagV.clear();

		for (int i = 0; i < v.size(); i++) {
			Object elem = v.get(i);
			MyTextFormatHtmlTag htmlTag;

			if (elem instanceof MyTextFormatHtmlTag) {
				htmlTag = (MyTextFormatHtmlTag)elem;
			} else {
				htmlTag = new MyTextFormatHtmlTag(String.valueOf(elem));
				v.set(i, htmlTag);
			}

			MyCompareTextCompTag compTag = new MyCompareTextCompTag();
			compTag.htmlTag = htmlTag;
			compTag.compValue = ignoreCase ? htmlTag.str.toLowerCase() : htmlTag.str;

			compTagV.add(compTag);
		}
	}

	/**
	 * Sets isDifferent on the tags of both sides that the longest common sequence of compValues
	 * leaves out.
	 */
	public void determineTextDiff() {
		int n = compTag1V.size();
		int m = compTag2V.size();

		// lcs[i][j]: length of the longest common sequence of the pieces from i and from j on
		int[][] lcs = new int[n + 1][m + 1];

		for (int i = n - 1; i >= 0; i--) {
			for (int j = m - 1; j >= 0; j--) {
				if (getCompValue(compTag1V, i).equals(getCompValue(compTag2V, j))) {
					lcs[i][j] = lcs[i + 1][j + 1] + 1;
				} else {
					lcs[i][j] = Math.max(lcs[i + 1][j], lcs[i][j + 1]);
				}
			}
		}

		for (int i = 0; i < n; i++) ((MyCompareTextCompTag)compTag1V.get(i)).isDifferent = true;
		for (int j = 0; j < m; j++) ((MyCompareTextCompTag)compTag2V.get(j)).isDifferent = true;

		int i = 0;
		int j = 0;

		while ((i < n) && (j < m)) {
			if (getCompValue(compTag1V, i).equals(getCompValue(compTag2V, j))) {
				((MyCompareTextCompTag)compTag1V.get(i)).isDifferent = false;
				((MyCompareTextCompTag)compTag2V.get(j)).isDifferent = false;
				i++;
				j++;
			} else if (lcs[i + 1][j] >= lcs[i][j + 1]) {
				i++;
			} else {
				j++;
			}
		}
	}

	private static String getCompValue(MyVector compTagV, int index) {
		String compValue = ((MyCompareTextCompTag)compTagV.get(index)).compValue;
		return (compValue == null) ? "" : compValue;
	}

	/**
	 * Underlines the differing pieces: their aSet gets the "underline" attribute.
	 */
	public void modifyHtmlTagAttributes() {
		markDifferent(compTag1V);
		markDifferent(compTag2V);

		modifiedHtmlTagAttributes = true;
	}

	private static void markDifferent(MyVector compTagV) {
		for (int i = 0; i < compTagV.size(); i++) {
			MyCompareTextCompTag compTag = (MyCompareTextCompTag)compTagV.get(i);

			if (compTag.isDifferent) {
				if (compTag.htmlTag.aSet == null) compTag.htmlTag.aSet = new SimpleAttributeSet();

				compTag.htmlTag.aSet.addAttribute("underline", Boolean.TRUE);
			}
		}
	}
}
