/*
 * Starts the Mobile Ads SDK, loads banner ads into an AdView and decides whether that view is
 * shown. initializeAd needs MyUtil.curContext to be set first. loadAd applies a test-device
 * configuration globally before each request, and adVisibility hides the banner based on screen,
 * AppConstants flags and shareware registrations.
 */
package hu.lanroto.prgutil;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import hu.lanroto.db.MyWordLearningDbFile;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

public class MyAd {

	// AdMob
	public static String adCode = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
	
	public static String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	/**
	 * The completion callback ignores the status, so nothing here waits for initialization to
	 * finish.
	 */
	public static void initializeAd() {
		MobileAds.initialize(MyUtil.curContext, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
	}

	/**
	 * setRequestConfiguration applies to all later requests app-wide, not only to this view. The
	 * listener is attached after loadAd is called, and each of its overrides only calls super.
	 */
	public static void loadAd(AdView adView) {
		List<String> testDeviceIds = new ArrayList<String>();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		testDeviceIds.add("B72C0A8670876ECB41BFEF7F5A9CFDCC");
		testDeviceIds.add("B6476247936DA8976B3A4C3D58764E78");
		testDeviceIds.add("6CDC1894A6141255190C52D0F93A9241");
		RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				super.onAdFailedToLoad(adError);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdClicked() {
				super.onAdClicked();
			}
			
			@Override
			public void onAdImpression() {
				super.onAdImpression();
			}
		});		
	}
	
	/**
	 * The ad starts visible in portrait or on 7-inch-or-larger screens. Each later check can only
	 * hide it: the WORDZIEGO flag, two or more loaded word-learning databases with a registered
	 * shareware type, or a registered NOADS key.
	 */
	public static void adVisibility(AdView mAdView) throws Throwable {
		int showAd;
		if (SpecUtil.isPortraitScreenOrientation()
				||	SpecUtil.isMin7Inch()) {
			showAd = 1;
		} else {
			showAd = 0;
		}
		if (AppConstants.isWORDZIEGO) {
			showAd = 0;
		}
		// A null wlV skips counting, and null entries are passed over.
		if (MyDbUtil.getInstance().wlV != null) {
			int numberOfProducts = 0;
			for (int i = 0; i < MyDbUtil.getInstance().wlV.size(); i++) {
				MyWordLearningDbFile db = MyDbUtil.getInstance().wlV.get(i);
				if (db == null)
					continue;

				String shareWareType = db.getSharewareType();

				if (MyRegUtil.getMyReg().isRegisteredByShareware(shareWareType)) {
					numberOfProducts++;
				}
			}

			if (numberOfProducts >= 2) {
				showAd = 0;
			}

		}

		// When isENHU_VERSION is true the key is plain "NOADS"; otherwise AppUtil.getProgramType()
		// is prefixed, so for example type T checks "TNOADS".
		String prodType = AppConstants.isENHU_VERSION() ? "" : AppUtil.getProgramType();
		if (MyRegUtil.getMyReg().isRegisteredByShareware(prodType + "NOADS")) {
			showAd = 0;
		}
		if (showAd != 0) {
			mAdView.setVisibility(View.VISIBLE);
		} else {
			mAdView.setVisibility(View.GONE);
		}
	}
}
