/*
 * In-app language built from a display string, a Locale and an optional flag resource id; equality
 * and hashing use the display string only and ignore the inherited id.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;

import lombok.Getter;

/**
 * 
 * In-app language.
 * 
 *
 */
public class Language extends IdModelImpl implements Serializable{
	@Getter
	private final String lang;
	@Getter
	private final int flagId;
	@Getter
	private final Locale locale;
	
	public Language(String lang, Locale locale, int flagId) {
		super();
		this.lang = lang;
		this.locale = locale;
		this.flagId = flagId;
	}
	
	public Language(String lang, Locale locale) {
		super();
		this.lang = lang;
		this.locale = locale;
		this.flagId = 0;
	}
	
	/**
	 * Uses the locale's name in its own language, so Locale.GERMAN gives "Deutsch"; flagId is 0.
	 */
	public Language(Locale locale) {
		super();
		this.lang = locale.getDisplayName(locale);
		this.locale = locale;
		this.flagId = 0;
	}

	// languages are equal when their display names are equal
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Language other = (Language) o;

		if (lang == null) return other.lang == null;

		return lang.equals(other.lang);
	}

	/**
	 * Hashes only lang, matching equals; a null lang hashes to 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((lang == null) ? 0 : lang.hashCode());
		return result;
	}

	/**
	 * Writes nothing, so toServerJson returns an empty object for a language.
	 */
	@Override
	public void toServerJsonAbstract(JsonObject jsonObject) throws JSONException {
	}



}
