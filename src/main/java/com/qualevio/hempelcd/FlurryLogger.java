/*
 * Static hooks that turn UI actions into a category and action pair for logEvent. The pairs cover
 * sign out, language change, basket and product card taps, and unit changes. logEvent, inFragment
 * and outFragment have empty bodies, so every call ends there and records nothing.
 */
package com.qualevio.hempelcd;

import com.qualevio.hempelcd.data.Language;
import com.qualevio.hempelcd.ui.CustomFragment;

public class FlurryLogger {
	
	private static final String TAG = "FlurryLogger";
	
	/**
	 * Set only by setUserId, and only while BuildConfig.enableFlurry is true; with it false, every
	 * call leaves this false.
	 */
	private static boolean wasUserIdSet = false; 

	public static void setUserId(String userId) {
		if (!wasUserIdSet) {
			if (BuildConfig.enableFlurry) {
				wasUserIdSet = true;
			}
		}
	}

	public static void inFragment(CustomFragment fragment) {
	}

	public static void outFragment(CustomFragment fragment) {
	}

	public static void signOut() {
		logEvent("Account", "Sign out tap");
	}
	

	public static void langChange(Language chosenLang) {
		logEvent("Account", "Language change");
	}

	public static void basketItemRemoved() {
		logEvent("Basket", "Remove tap");
	}

	public static void signUp() {
		logEvent("SignUp", "Send request");
	}

	public static void sizeSelected() {
		logEvent("ProductCard", "Change size");
	}

	public static void addToBasket() {
		logEvent("ProductCard", "Add to basket tap");
	}

	public static void goToBasket() {
		logEvent("ProductCard", "Go to basket tap");
	}
	
	private static void logEvent(String category, String action) {
	}
	
	/**
	 * The unit name becomes the category, not a fixed screen name.
	 */
	public static void logUnitChange(String currentUnitName) {
		logEvent(currentUnitName, "Change units");
	}
}
