/*
 * Persists app settings as a JSON string under SETTING_INFO_KEY in system preferences: getSetting
 * reads it back through buildSetting, and saveSetting overwrites it.
 */
package com.lanraren.model;

import android.content.Context;

import com.lanraren.common.PreferencesConstants;
import com.lanraren.entity.Setting;
import com.lanraren.util.JsonUtils;
import com.lanraren.util.LogUtil;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingModel {

	private Context context;
	
	public SettingModel(Context mContext) {
		context = mContext;
	}
	
	/**
	 * Returns null only when the stored text is not valid JSON; with nothing stored, the "{}"
	 * default yields default settings.
	 */
	public Setting getSetting(){
		String settingInfo =  (String) PreferenceModel.instance(context).getSystemProperties(
				PreferencesConstants.SETTING_INFO_KEY,
				"{}",Types.STRING);
		Setting setting = null;
		try {
			setting = buildSetting(settingInfo);
		} catch (JSONException e) {
			LogUtil.error(e);
		}
		return setting;
	}
	
	private Setting buildSetting(String jsonStr) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonStr);
		Setting setting = new Setting();
		// Missing keys take these defaults, so with nothing stored pushMessage is on and
		// nightModel, wordModel and shareComment are off.
		setting.setNightModel(JsonUtils.getBoolean(jsonObject, "nightModel",false));
		setting.setPushMessage(JsonUtils.getBoolean(jsonObject, "pushMessage",true));
		setting.setWordModel(JsonUtils.getBoolean(jsonObject, "wordModel",false));
		setting.setShareComment(JsonUtils.getBoolean(jsonObject, "shareComment",false));
		return setting;
	}
	
	public void saveSetting(Setting setting){
		PreferenceModel.instance(context).saveSystemProperties(
				PreferencesConstants.SETTING_INFO_KEY,
				JsonUtils.toJSON(setting).toString(),Types.STRING);
	}
}
