/*
 * Posts a comment on a content item to the server's comment endpoint and returns the comment id
 * that the server assigns.
 */
package com.lanraren.model;

import android.content.Context;

import com.lanraren.common.Config;
import com.lanraren.common.URLConstants;
import com.lanraren.util.HttpResult;
import com.lanraren.util.HttpUtils;
import com.lanraren.util.JsonUtils;
import com.lanraren.util.LogUtil;
import com.lanraren.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentModel {
	
	private final Context context;
	
	public CommentModel(Context context) {
		this.context = context;
	}

	/**
	 * The type is sent as its decimal text. Returns null when the request reports failure or when
	 * a successful result has no data object. Otherwise it returns the "commentId" string, which
	 * is empty when that key is absent.
	 */
	public String add(String contentId, String content, int type) {
		String commentId = null;
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("contentId", contentId);
		params.put("content", content);
		params.put("type", String.valueOf(type));
		
		HttpResult result = HttpUtils.requestURLPostForJson(Config.getBaseUrl(context) + URLConstants.COMMENT_URL, params, Util.buildStaticHeaders(context));
		
		if(!result.isSuccess()) {
			LogUtil.debug("评论失败");
		} else {
			JSONObject data = result.getData();
			if(data != null) {
				commentId = JsonUtils.getString(data, "commentId", "");
			}
		}
		return commentId;
	}
}
