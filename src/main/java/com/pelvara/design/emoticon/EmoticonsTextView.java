/*
 * Holds the shared emoticon tables and renders emoticon codes in displayed text as images. The
 * static init fills the tables on a background task: 70 emoticon codes with large and small
 * drawables, delete entries inserted into emotionList, and action emotions built from a string
 * array. init returns before that work finishes, while other views read these same static
 * collections. setText replaces codes with ImageSpans in the same way as EmoticonsEditText.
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
import android.widget.TextView;

import bolts.Task;

import com.pelvara.lib.design.R;
import com.qiyu.wbg.AnimUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonsTextView extends TextView {
	/**
	 * Maps each code to its large drawable id; emotionList uses the same ids.
	 */
	public static Map<String, Integer> mEmoticonsId = new HashMap<>();

	// 小图片表情
	public static Map<String, Integer> mSmallEmoticonsId = new HashMap<>();

	// 表情
	public static List<Emoticon> emotionList = new ArrayList<>();

	//行为表情
	public static List<ActionEmotion> actionEmotionList = new ArrayList<>();

	/**
	 * Each call appends another full set of entries to the lists and maps, so this should run
	 * once.
	 */
	public static void init(final Context context) {
		
		Task.callInBackground(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				String PACKAGE_NAME = AnimUtils.getResourcePackage("design");
				
		    	// R.array.emotions needs at least 70 entries. Entry i-1 becomes the code "[name]",
		    	// paired with drawables hzemoticon_big_i and hzemoticon_i.
		    	String emotions[] = context.getResources().getStringArray(
		    			R.array.emotions);
				for (int i = 1; i <=70; i++) {
					String key = "[" + emotions[i - 1] + "]";
					// getIdentifier returns 0 when no drawable has that name, and that 0 is stored
					// unchanged.
					int resId = context.getResources().getIdentifier(
							"hzemoticon_big_" + i, "drawable", PACKAGE_NAME);
					int resId2 = context.getResources().getIdentifier(
							"hzemoticon_" + i, "drawable", PACKAGE_NAME);
					mEmoticonsId.put(key, resId);
					mSmallEmoticonsId.put(key, resId2);
					Emoticon emot = new Emoticon(resId, key);
					emotionList.add(emot);
				}

				Emoticon emot = new Emoticon(R.drawable.emotions_delete, "[删除]");
				// Inserting in rising order shifts later entries. After 70 codes, delete entries
				// land at 20, 41 and 62; 73 then equals the list size, so the last one is
				// appended, giving 74 entries with the last one a delete cell, as EmoteInputView
				// expects. All four slots hold the same object.
				emotionList.add(20, emot);
				emotionList.add(41, emot);
				emotionList.add(62, emot);
				emotionList.add(73, emot);

				//行为表情，写在本地
				String[] keys = {"580d7566c62d783b4971431c", "580d75cfccaa888ec563a9af", "580d760f1605c1fce67efec5", "580d762dea7354d228a66743",
				"580d764ab5dc05598c7044b4", "580d76694b45674accde2d95", "580d7688c486e296520c02ff", "580d76a5b15de5e2fbdb3ce2",
						"580d76c08e7a1de530d43f47", "580d76d8bb0d1b6209dc6310", "580d76f1ae50cbd1cc674e78", "580d770bc5c90054b2c1e5d3",
						"580d7724e103f3d491c33660", "580d773ce103f3d491c33676", "580d775718962f80e8e7f790", "580d7773d2864b5fadc87967",
						"580d778e2d441dd0fd0e0f6c", "580d77c048b03736aa4c9c1e", "580d77d98b887c5212ea8e4b", "580d77fbd6dd0f669a6472a4",
						"580d7818b6076829db79a239", "580d78323579c9b28953c983", "580d784949ef9afbf1b821c6", "580d786592299139289beae3"};

				String guide[] = context.getResources().getStringArray(R.array.action_emotions);
				int l = guide.length;

				// The loop length follows the description array, so that array must not have more
				// entries than keys, or keys[i] runs past the end.
				for (int i = 0; i < l; i++) {
					int resId = context.getResources().getIdentifier(
							"hz_action_emotion" + keys[i], "drawable", PACKAGE_NAME);
					ActionEmotion ae = new ActionEmotion(context, resId, keys[i], guide[i]);
					actionEmotionList.add(ae);
				}

				return null;
			}
		});
	}
	

	public EmoticonsTextView(Context context) {
		super(context);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		if(!TextUtils.isEmpty(text)) {
			super.setText(replace(text), type);
		}
		else {
			super.setText(text, type);
		}
	}

	/**
	 * Rebuilt on every setText call from the current contents of emotionList.
	 */
	private Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder(emotionList
				.size() * 3);
		patternString.append('(');
		for (int i = 0; i < emotionList.size(); i++) {
			patternString.append(Pattern.quote(emotionList.get(i).text));
			patternString.append('|');
		}
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}
	

	/**
	 * Codes absent from mSmallEmoticonsId, such as the delete entry, are matched but left as text.
	 * Any exception returns the original text.
	 */
	private CharSequence replace(CharSequence text) {
		try {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			Pattern pattern = buildPattern();
			Matcher matcher = pattern.matcher(text);

			while (matcher.find()) {
				if(mSmallEmoticonsId.containsKey(matcher.group())){
				int id = mSmallEmoticonsId.get(matcher.group());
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
