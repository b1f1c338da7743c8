package hu.lanroto.prgutil;

import hu.lanroto.util.MyUtil;

public class MyHomePageUtil {
	
	/**
	 * "*REG*" is passed where a language code goes, to select the second host in WORDZIEGO builds;
	 * no path suffix is added.
	 */
	public static String getMyRegHomePage() {
		return getMyHomePage("*REG*", false);
	}
	
	/**
	 * A null current language falls back to "en". getMyShortHomePage compares the code only
	 * against "*REG*", so any real code yields the same host.
	 */
	public static String getMyHomePage(boolean pwithPostFix) {
		return getMyHomePage( (MyLanguageUtil.getCurLanguageCode() != null ? MyLanguageUtil.getCurLanguageCode() : "en"), pwithPostFix);
	}
	
	public static String getMyHomePage(String planguageStr, boolean pwithPostFix) {
		StringBuilder mbuf = new StringBuilder()
			.append("h")
			.append("t")
			.append("t")
			.append("p")
			.append(":")
			.append("/")
			.append("/")
			.append("w")
			.append("w")
			.append("w")
			.append(".");

			mbuf.append(getMyShortHomePage(planguageStr));
			// The WORDZIEGO suffix depends on the current language, not on planguageStr, and is
			// added only for "hu"; each other flag appends a fixed two-letter path.
			if (pwithPostFix) {
				if (AppConstants.isWORDZIEGO) {
					if ( (MyLanguageUtil.getCurLanguageCode()).equalsIgnoreCase("hu") )
						mbuf.append("/hu");
				} else
				if (AppConstants.isENRU_VERSION) {
					mbuf	
					.append("/")
					.append("r")
					.append("u")
					;
				} else
				if (AppConstants.isENDE_VERSION) {
					mbuf	
					.append("/")
					.append("d")
					.append("e")
					;
				} else
				if (AppConstants.isENSK_VERSION) {
					mbuf	
					.append("/")
					.append("s")
					.append("k")
					;
				}
			}
		return mbuf.toString();
	}

	/**
	 * Same as getMyHomePage without the scheme; it has no WORDZIEGO branch, so those builds never
	 * get a suffix here.
	 */
	public static String getMyWWWHomePage(boolean pwithPostFix) {
		return getMyWWWHomePage( (MyLanguageUtil.getCurLanguageCode() != null ? MyLanguageUtil.getCurLanguageCode() : "en"), pwithPostFix);
	}
	
	public static String getMyWWWHomePage(String planguageStr, boolean pwithPostFix) {
		StringBuilder mbuf = new StringBuilder()
			.append("w")
			.append("w")
			.append("w")
			.append(".");

			mbuf.append(getMyShortHomePage(planguageStr));
			if (pwithPostFix) {
				if (AppConstants.isENRU_VERSION) {
					mbuf	
					.append("/")
					.append("r")
					.append("u")
					;
				} else
				if (AppConstants.isENDE_VERSION) {
					mbuf	
					.append("/")
					.append("d")
					.append("e")
					;
				} else
				if (AppConstants.isENSK_VERSION) {
					mbuf	
					.append("/")
					.append("s")
					.append("k")
					;
				}
			}
		return mbuf.toString();
	}
	
	public static String getMyShortHomePage() {
		return getMyShortHomePage( MyLanguageUtil.getCurLanguageCode() != null ? MyLanguageUtil.getCurLanguageCode() : "en");
	}
	
	/**
	 * Since && binds tighter than ||, the second branch means (WORDZIEGO and "*REG*") or any of
	 * the ENRU, ENDE and ENSK flags. Any other case, including DEHU and builds with no flag set,
	 * takes the final branch.
	 */
	public static String getMyShortHomePage(String planguageStr) {
		StringBuilder mbuf = new StringBuilder();
		if (AppConstants.isWORDZIEGO && !"*REG*".equals(planguageStr)) {
		mbuf
			.append(MyUtil.char_w())
			.append(MyUtil.char_o())
			.append(MyUtil.char_r())
			.append(MyUtil.char_d())
			.append(MyUtil.char_z())
			.append(MyUtil.char_i())
			.append(MyUtil.char_e())
			.append(MyUtil.char_g())
			.append(MyUtil.char_o())
			.append(".")
			.append(MyUtil.char_c())
			.append(MyUtil.char_o())
			.append(MyUtil.char_m())
			;
		} else
		if ( AppConstants.isWORDZIEGO && "*REG*".equals(planguageStr) || AppConstants.isENRU_VERSION || AppConstants.isENDE_VERSION || AppConstants.isENSK_VERSION) {
			mbuf	
			.append(MyUtil.char_e())
			.append(MyUtil.char_n())
			.append(MyUtil.char_g())
			.append(MyUtil.char_l())
			.append(MyUtil.char_i())
			.append(MyUtil.char_s())
			.append(MyUtil.char_h())
			.append(MyUtil.char_w())
			.append(MyUtil.char_o())
			.append(MyUtil.char_r())
			.append(MyUtil.char_d())
			.append(MyUtil.char_l())
			.append(MyUtil.char_e())
			.append(MyUtil.char_a())
			.append(MyUtil.char_r())
			.append(MyUtil.char_n())
			.append(MyUtil.char_i())
			.append(MyUtil.char_n())
			.append(MyUtil.char_g())
			.append(".")
			.append(MyUtil.char_c())
			.append(MyUtil.char_o())
			.append(MyUtil.char_m())
			;
		} else {
			mbuf	
			.append(MyUtil.char_a())
			.append(MyUtil.char_n())
			.append(MyUtil.char_g())
			.append(MyUtil.char_o())
			.append(MyUtil.char_l())
			.append(MyUtil.char_s())
			.append(MyUtil.char_z())
			.append(MyUtil.char_o())
			.append(MyUtil.char_t())
			.append(MyUtil.char_a())
			.append(MyUtil.char_n())
			.append(MyUtil.char_i())
			.append(MyUtil.char_t())
			.append(MyUtil.char_o())
			.append(".")
			.append(MyUtil.char_h())
			.append(MyUtil.char_u())
			;
		}
		return mbuf.toString();
	}
	
	/**
	 * Each path is appended to the suffixed home page. Every path inserts its own leading slash.
	 */
	public static String getMyHomePagePrivacyPolicy() {
		// In WORDZIEGO builds the path is chosen by the current language, so a "hu" user gets the
		// "/hu" suffix followed by the Hungarian path. Builds with no matching flag use a path
		// under index.php.
		String mcurCountry = getMyHomePage(true);
		if (AppConstants.isWORDZIEGO) 
			return MyLanguageUtil.getCurLanguageCode().equalsIgnoreCase("hu") ? mcurCountry + "/adatkezelesi-tajekoztato" : mcurCountry + "/privacy-policy";
		if (AppConstants.isENRU_VERSION)
			return mcurCountry + "/privacy-policy-ru";
		if (AppConstants.isENDE_VERSION)
			return mcurCountry + "/privacy-policy-de";
		if (AppConstants.isENSK_VERSION)
			return mcurCountry + "/privacy-policy-sk";
		return  mcurCountry + "/index.php/privacy-policy";
	}
	
	/**
	 * ENRU, ENDE and ENSK share one page; DEHU and the fallback share another.
	 */
	public static String getMyFacebook() {
		if (AppConstants.isWORDZIEGO) return "https://www.facebook.com/ExamplePageA/";
		if (AppConstants.isENRU_VERSION) return "https://www.facebook.com/ExamplePageB/";
		if (AppConstants.isENDE_VERSION) return "https://www.facebook.com/ExamplePageB/";
		if (AppConstants.isENSK_VERSION) return "https://www.facebook.com/ExamplePageB/";
		if (AppConstants.isDEHU_VERSION) return "https://www.facebook.com/ExamplePageC/";
		return "https://www.facebook.com/ExamplePageC/";
	}


}
