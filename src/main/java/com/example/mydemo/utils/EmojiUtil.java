package com.example.mydemo.utils;

import android.content.Context;
import android.text.SpannableString;

/** Chat text as a SpannableString; the app ships no emoji images, so the text stays as it is. */
public class EmojiUtil {
	private static final EmojiUtil instance = new EmojiUtil();

	public static EmojiUtil getInstance() {
		return instance;
	}

	public SpannableString getSpannableString(Context context, String text) {
		return new SpannableString(text);
	}
}
