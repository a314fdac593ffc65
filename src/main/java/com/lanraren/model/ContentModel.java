/*
 * Keeps a bounded, insertion-ordered list of content ids in preferences, stored as one string
 * joined by the separator. add reads the current list through get, appends the new id, trims the
 * list and writes it back. Nothing is cached in memory, so every call reads from or writes to
 * preferences.
 */
package com.lanraren.model;

import android.content.Context;

import com.lanraren.common.PreferencesConstants;
import com.lanraren.util.StringUtil;
import com.winupon.andframe.bigapple.utils.StringUtils;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class ContentModel {
	/**
	 * This is the cap on stored ids, and add trims the list back to this count.
	 */
	public static final int MAX_NUM = 50;
	public static final String SPLITER = ":";
	
	private final Context context;
	
	public ContentModel(Context context) {
		this.context = context;
	}

	public void add(String contentId) {
		Set<String> contentIds = get();
		// A duplicate id is not added again and keeps its original position, so re-adding it does
		// not make it the newest entry.
		contentIds.add(contentId);
		
		// Each call adds at most one id, so removing a single oldest entry is enough. For example,
		// 50 stored ids plus a new one gives 51, and the first is then dropped.
		if(contentIds.size() > MAX_NUM) {
			// drop the oldest entry (insertion order)
			Iterator<String> it = contentIds.iterator();
			it.next();
			it.remove();
		}
		
		PreferenceModel.instance(context).saveSystemProperties(PreferencesConstants.CONTENT_INFO_KEY, StringUtils.join(contentIds.iterator(), SPLITER), Types.STRING);
	}

	public Set<String> get() {
		String contentInfo = (String)PreferenceModel.instance(context).getSystemProperties(PreferencesConstants.CONTENT_INFO_KEY, "", Types.STRING);
		Set<String> contentIds = new LinkedHashSet<String>();
		
		// When nothing is stored, the empty string splits into one empty element, which the check
		// below skips, so get returns an empty set. An id containing the separator would come back
		// as separate parts.
		String[] arr = contentInfo.split(SPLITER);
		for(int i = 0 ; i < arr.length ; i++) {
			if(!StringUtil.isEmpty(arr[i])) {
				contentIds.add(arr[i]);
			}
		}
		
		return contentIds;
	}
	
}
