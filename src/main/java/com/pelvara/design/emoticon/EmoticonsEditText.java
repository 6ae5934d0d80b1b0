/*
 * EditText that renders emoticon codes as images. Every non-empty setText goes through replace,
 * which matches all codes from EmoticonsTextView.emotionList and covers each with an ImageSpan of
 * its small drawable from mSmallEmoticonsId. It relies on EmoticonsTextView.init having filled
 * those static tables. Codes missing from the small map, such as the delete entry, stay as plain
 * text.
 */
package com.pelvara.design.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 智能编辑输入框
 */
public class EmoticonsEditText extends EditText {


	public EmoticonsEditText(Context context) {
		super(context);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null or empty text skips the pattern work.
		if(!TextUtils.isEmpty(text)) {
			super.setText(replace(text), type);
		}
		else {
			super.setText(text, type);
		}
	}

	/**
	 * Builds one alternation of every quoted code: codes [a] and [b] give (\Q[a]\E|\Q[b]\E) once
	 * the trailing '|' is swapped for ')'. With an empty list the '(' itself is swapped, leaving
	 * ')', which fails to compile.
	 */
	private Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder(EmoticonsTextView.emotionList
				.size() * 3);
		patternString.append('(');
		for (int i = 0; i < EmoticonsTextView.emotionList.size(); i++) {
			patternString.append(Pattern.quote(EmoticonsTextView.emotionList.get(i).text));
			patternString.append('|');
		}
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}
	

	private CharSequence replace(CharSequence text) {
		try {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			Pattern pattern = buildPattern();
			Matcher matcher = pattern.matcher(text);

			while (matcher.find()) {
				if(EmoticonsTextView.mSmallEmoticonsId.containsKey(matcher.group())){
				int id = EmoticonsTextView.mSmallEmoticonsId.get(matcher.group());
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
				if (bitmap != null) {
					ImageSpan span = new ImageSpan(getContext(), bitmap);
					builder.setSpan(span, matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				}
			}
			return builder;
		} catch (Exception e) {
			return text;
		}
	}

}
