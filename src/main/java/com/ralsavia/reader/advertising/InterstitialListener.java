package com.ralsavia.reader.advertising;

import com.ralsavia.reader.fragment.panel.content.FragmentFactory;

/**
 * Receives the interstitial fragment once it is built and the signal to show it.
 */
public interface InterstitialListener {

	void onInterstitialReady(FragmentFactory fragment);

	void onInterstitialShow();

}
