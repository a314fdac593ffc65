/*
 * Synchronises the app's home configuration with the server and caches it locally. The cache has
 * three parts: an Index record kept as JSON in preferences, the home page HTML under the HTML
 * directory, and a zipped resource bundle unpacked into the resource directory. getIndexInfo and
 * getIndexPageData send the stored md5 as a header, and on a status-1000 response they update and
 * re-save the record. When there is no network, the request fails, the JSON is bad or another
 * status comes back, they fall back to the stored copy or a failure code. getIndexInfoFromLocal
 * and saveIndexInfo are the read and write path for that record.
 */
package com.lanraren.model;

import android.content.Context;

import com.lanraren.common.Config;
import com.lanraren.common.Constants;
import com.lanraren.common.PreferencesConstants;
import com.lanraren.common.URLConstants;
import com.lanraren.entity.Index;
import com.lanraren.entity.Push;
import com.lanraren.util.FileUtil;
import com.lanraren.util.HttpUtils;
import com.lanraren.util.JsonUtils;
import com.lanraren.util.LogUtil;
import com.lanraren.util.StringUtil;
import com.lanraren.util.Util;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexModel {

	private final Context context;

	public IndexModel(Context context) {
		this.context = context;
	}

	/**
	 * 获取最新版本信息
	 */
	public boolean getUpgrateInfo() {
		// Returns true only for a status-1000 response with a data object. In that case the stored
		// Index takes its version fields from data.update, or has them cleared when update is
		// absent, and the rest of the record stays as stored. No network, a request exception, an
		// empty body or bad JSON all return false and change nothing.
		boolean updated = false;
		if (Util.hasNetwork(context)) {
			String url = Config.getBaseUrl(context) + URLConstants.UPGRATE_URL;

			String retStr = null;
			try {
				LogUtil.debug("get index data[" + url + "]");
				retStr = HttpUtils.requestURL(url, null, Util.buildStaticHeaders(context));
			} catch (Exception e) {
				LogUtil.error("连接登录服务器失败", e);
				return updated;
			}
			if (!Validators.isEmpty(retStr)) {
				LogUtil.info("服务器返回的内容：" + retStr);
				try {
					JSONObject obj = new JSONObject(retStr);
					int status = JsonUtils.getInt(obj, "status", -1);
					if (status == 1000) {
						JSONObject dataObj = JsonUtils.getJSONObject(obj, "data");
						if (dataObj != null) {
							Index index = getIndexInfoFromLocal();
							JSONObject updateObj = JsonUtils.getJSONObject(dataObj, "update");
							if (updateObj == null) {
								index.setVersionNo("");
								index.setVersionUrl("");
								index.setVersionDesc("");
								index.setForceUpgrate(0);
							} else {
								index.setVersionNo(JsonUtils.getString(updateObj, "versionNo", ""));
								index.setVersionUrl(JsonUtils.getString(updateObj, "url", ""));
								index.setVersionDesc(JsonUtils.getString(updateObj, "updateInformation", ""));
								index.setForceUpgrate(JsonUtils.getInt(updateObj, "isForce", 0));
							}
							saveIndexInfo(index);
							
							updated = true;
						}
					}
				} catch (JSONException e) {
					LogUtil.error(e);
				}
			}
		}
		return updated;
	}

	/**
	 * Always starts from the stored Index, and on any failure path it re-reads that stored copy.
	 * On success, data updates and saves the Index and the push settings are saved. The top-level
	 * homepageData and resourceData strings are then written to disk.
	 */
	public Index getIndexInfo() {
		Index index = null;
		if (!Util.hasNetwork(context)) {
			index = getIndexInfoFromLocal();
		} else {
			String url = Config.getBaseUrl(context) + URLConstants.INDEX_URL;

			index = getIndexInfoFromLocal();
			String oldResourceVersion = index.getResourceVersion();
			Map<String, String> headersMaps = Util.buildStaticHeaders(context);
			// These headers carry the device's current md5 and resourceVersion. Both are empty
			// strings when nothing has been stored yet.
			headersMaps.put("md5", index.getMd5());
			headersMaps.put("resourceVersion", oldResourceVersion);

			String retStr = null;
			try {
				LogUtil.debug("get index data[" + url + "]");
				retStr = HttpUtils.requestURL(url, null, headersMaps);
			} catch (Exception e) {
				LogUtil.error("连接登录服务器失败", e);
				index = getIndexInfoFromLocal();
				return index;
			}
			
			if (Validators.isEmpty(retStr)) {
				index = getIndexInfoFromLocal();
			} else {
				LogUtil.info("服务器返回的内容：" + retStr);
				try {
					JSONObject obj = new JSONObject(retStr);
					int status = JsonUtils.getInt(obj, "status", -1);
					if (status != 1000) {
						index = getIndexInfoFromLocal();
					} else {
						JSONObject dataObj = JsonUtils.getJSONObject(obj, "data");
						if (dataObj == null) {
							index = getIndexInfoFromLocal();
						} else {
							// buildIndex saves the Index itself, so the new resourceVersion is
							// already persisted before the bundle is unpacked. The restore below
							// therefore has to save again.
							buildIndex(index, dataObj);
							savePush(dataObj);
							String homepageData = JsonUtils.getString(obj, "homepageData", "");
							saveIndexPageData(homepageData);
							// A missing resourceData key gives an empty string, which
							// saveResourceData counts as success, so the new resourceVersion
							// stands.
							boolean resourceResult = saveResourceData(JsonUtils.getString(obj, "resourceData", ""));
							// If unpacking failed, the returned and saved index keep the old
							// resourceVersion rather than one whose files were never extracted.
							if (!resourceResult) {
								index.setResourceVersion(oldResourceVersion);
								saveIndexInfo(index);
							}
						}
					}
				} catch (JSONException e) {
					LogUtil.error(e);
					index = getIndexInfoFromLocal();
				}
			}
		}

		return index;
	}

	/**
	 * 保存代运营
	 */
	private boolean saveResourceData(String data) {
		// Writes the string to a temporary zip, validates every entry path and then unpacks into
		// the resource directory. It returns false if any step throws, and true for an empty
		// string, for which nothing is written.
		boolean flag = true;
		if (!StringUtil.isEmpty(data)) {
			String tempFilename = Constants.TEMP_PATH + "resource.zip";
			DataOutputStream dos = null;
			try {
				File f = new File(Constants.TEMP_PATH);
				if (!f.exists()) {
					FileUtils.forceMkdir(f);
				}
				dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tempFilename)));
				// ISO-8859-1 maps each char from 0 to 255 to one byte, which turns the string back
				// into raw zip bytes. Any char above 255 would not survive this conversion.
				byte[] b = data.getBytes("ISO-8859-1");
				dos.write(b);
				// The flush puts the whole zip on disk before it is opened for checking and
				// unzipping, since the stream is closed only in finally.
				dos.flush();
				// The check runs before extraction, so a bundle with one bad entry throws here and
				// nothing from it is unpacked.
				checkZipEntries(tempFilename, Constants.RESOURCE_PATH);
				FileUtil.unzipFile(tempFilename, Constants.RESOURCE_PATH);
			} catch (Exception e) {
				LogUtil.error(e);
				flag = false;
			} finally {
				if (dos != null) {
					try {
						dos.close();
					} catch (IOException e) {
						LogUtil.error(e);
					}
				}
				// The temporary zip is deleted whether or not the unpack succeeded.
				File temp = new File(tempFilename);
				if (temp.exists()) {
					try {
						FileUtils.forceDelete(temp);
					} catch (IOException e) {
						LogUtil.error(e);
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Resolves each entry name against the canonical destination directory and throws IOException
	 * if any entry lands outside it. For example, under base /res the entry "../x" resolves to /x
	 * and is rejected.
	 */
	private static void checkZipEntries(String zipFilename, String destDir) throws IOException {
		File baseDir = new File(destDir).getCanonicalFile();
		// The trailing separator stops a sibling path such as /res2/a from passing a prefix check
		// against /res.
		String basePath = baseDir.getPath() + File.separator;
		ZipFile zip = new ZipFile(zipFilename);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String path = new File(baseDir, entry.getName()).getCanonicalPath();
				// The equality branch accepts an entry that resolves to the base directory itself,
				// such as "".
				if (!path.startsWith(basePath) && !path.equals(baseDir.getPath())) {
					throw new IOException("Invalid zip entry: " + entry.getName());
				}
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * 保存静态页面
	 */
	public void saveIndexPageData(String data) {
		// Overwrites index.html with the given markup. Empty input leaves any existing file in
		// place, and write errors are only logged.
		if (!Validators.isEmpty(data)) {
			try {
				File f = new File(Constants.HTML_PATH);
				if (!f.exists()) {
					FileUtils.forceMkdir(f);
				}
				File indexFile = new File(Constants.HTML_PATH + "index.html");
				FileUtils.writeStringToFile(indexFile, data);
			} catch (Exception e) {
				LogUtil.error(e);
			}
		}
	}

	/**
	 * 获取静态页面 1表示成功，0表示网络错误，2表示服务错误
	 */
	public int getIndexPageData() {
		// The result 0 also covers a request exception, an empty body, a non-1000 status, a
		// missing data object and bad JSON, not only a missing network.
		int flag = 0;
		if (Util.hasNetwork(context)) {
			String url = Config.getBaseUrl(context) + URLConstants.INDEX_DATA_URL;

			Index index = getIndexInfoFromLocal();
			Map<String, String> headersMaps = Util.buildStaticHeaders(context);
			headersMaps.put("md5", index.getMd5());

			String retStr = null;
			try {
				LogUtil.debug("get index data[" + url + "]");
				retStr = HttpUtils.requestURL(url, null, headersMaps);
			} catch (Exception e) {
				LogUtil.error("连接登录服务器失败", e);
				return flag;
			}
			if (!Validators.isEmpty(retStr)) {
				LogUtil.info("服务器返回的内容：" + retStr);
				try {
					JSONObject obj = new JSONObject(retStr);
					int status = JsonUtils.getInt(obj, "status", -1);
					if (status == 1000) {
						JSONObject dataObj = JsonUtils.getJSONObject(obj, "data");
						if (dataObj != null) {
							// md5 and the refresh time are saved before the page is checked, so a
							// response with empty homepageData, which returns 2, still updates
							// them.
							index.setMd5(JsonUtils.getString(dataObj, "md5", ""));
							index.setLatestRefresh(StringUtil.formatDate(new Date()));
							saveIndexInfo(index);

							String homepageData = JsonUtils.getString(obj, "homepageData", "");
							if (Validators.isEmpty(homepageData)) {
								flag = 2;
							} else {
								saveIndexPageData(homepageData);
								flag = 1;
							}
						}
					}
				} catch (JSONException e) {
					LogUtil.error(e);
				}
			}
		}
		return flag;
	}
	
	/**
	 * 获取本地保存的首页
	 */
	public String getIndexPageDataFromLocal() {
		// Returns an empty string when the file is missing or cannot be read.
		String homepageData = "";
		File f = new File(Constants.HTML_PATH + "index.html");
		
		if(f.exists()) {
			try {
				homepageData = FileUtils.readFileToString(f);
			} catch (Exception e) {
				LogUtil.error(e);
				homepageData = "";
			}
		}
		return homepageData;
	}

	/**
	 * Merges the data object into an existing Index and saves it. Only the first element of
	 * channels is used, and the channel fields keep their old values when channels is absent or
	 * empty.
	 */
	private void buildIndex(Index index, JSONObject jsonObj) {
		index.setSchemeId(JsonUtils.getString(jsonObj, "schemeId", ""));
		index.setLoginImage(JsonUtils.getString(jsonObj, "loginImage", ""));
		
		JSONArray arr = JsonUtils.getJSONArray(jsonObj, "channels");
		if(arr != null && arr.length() > 0) {
			try {
				JSONObject obj = arr.getJSONObject(0);
				
				index.setUrl(JsonUtils.getString(obj, "url", ""));
				index.setName(JsonUtils.getString(obj, "channelname", ""));
				index.setChannelId(JsonUtils.getString(obj, "id", ""));
			} catch (JSONException e) {
				// A malformed first channel is only logged, and the remaining fields are still
				// applied.
				LogUtil.error(e);
			}
		}
		index.setUserId(JsonUtils.getString(jsonObj, "userid", ""));
		index.setMd5(JsonUtils.getString(jsonObj, "md5", ""));
		// 是否有版本更新
		JSONObject updateObj = JsonUtils.getJSONObject(jsonObj, "update");
		if (updateObj != null) {
			index.setVersionNo(JsonUtils.getString(updateObj, "versionNo", ""));
			index.setVersionUrl(JsonUtils.getString(updateObj, "url", ""));
			index.setForceUpgrate(JsonUtils.getInt(updateObj, "isForce", 0));
			index.setVersionDesc(JsonUtils.getString(updateObj, "updateInformation", ""));
		} else {
			index.setVersionNo("");
			index.setVersionUrl("");
			index.setForceUpgrate(0);
			index.setVersionDesc("");
		}
		// 是否有代运营
		JSONObject resourceObj = JsonUtils.getJSONObject(jsonObj, "resource");
		if (resourceObj != null) {
			index.setResourceVersion(JsonUtils.getString(jsonObj, "resourceVersion", ""));
		}
		index.setLatestRefresh(StringUtil.formatDate(new Date()));
		saveIndexInfo(index);
	}

	/**
	 * Overwrites the five push settings, each defaulting to 0 when its key is missing. The mode is
	 * read from the key pushModel.
	 */
	private void savePush(JSONObject jsonObj) {

		PushModel pushModel = new PushModel(context);
		Push push = pushModel.get();
		push.setPushInterval(JsonUtils.getInt(jsonObj, "pushInterval", 0));
		push.setPushMode(JsonUtils.getInt(jsonObj, "pushModel", 0));
		push.setPushSwitch(JsonUtils.getInt(jsonObj, "pushSwitch", 0));
		push.setPushTimeBegin(JsonUtils.getInt(jsonObj, "pushTimeBegin", 0));
		push.setPushTimeEnd(JsonUtils.getInt(jsonObj, "pushTimeEnd", 0));
		pushModel.save(push);
	}

	public Index getIndexInfoFromLocal() {
		// The default "{}" yields an Index of empty strings and zeros when nothing is stored. A
		// stored string that is not valid JSON makes this method return null.
		String jsonStr = (String) PreferenceModel.instance(context).getSystemProperties(PreferencesConstants.INDEX_INFO_KEY, "{}", Types.STRING);
		Index index = null;
		try {
			index = buildIndex(jsonStr);
		} catch (JSONException e) {
			LogUtil.error(e);
		}
		return index;
	}

	/**
	 * Each field falls back to an empty string when its key is absent, or to 0 for forceUpgrate.
	 */
	private Index buildIndex(String jsonStr) throws JSONException {
		Index index;
		JSONObject jsonObj = new JSONObject(jsonStr);
		index = new Index();

		index.setName(JsonUtils.getString(jsonObj, "name", ""));
		index.setChannelId(JsonUtils.getString(jsonObj, "channelId", ""));
		index.setSchemeId(JsonUtils.getString(jsonObj, "schemeId", ""));
		index.setLoginImage(JsonUtils.getString(jsonObj, "loginImage", ""));
		index.setUrl(JsonUtils.getString(jsonObj, "url", ""));
		index.setVersionNo(JsonUtils.getString(jsonObj, "versionNo", ""));
		index.setVersionUrl(JsonUtils.getString(jsonObj, "versionUrl", ""));
		index.setForceUpgrate(JsonUtils.getInt(jsonObj, "forceUpgrate", 0));
		index.setUserId(JsonUtils.getString(jsonObj, "userId", ""));
		index.setLatestRefresh(JsonUtils.getString(jsonObj, "latestRefresh", ""));

		index.setMd5(JsonUtils.getString(jsonObj, "md5", ""));
		index.setResourceVersion(JsonUtils.getString(jsonObj, "resourceVersion", ""));
		index.setVersionDesc(JsonUtils.getString(jsonObj, "versionDesc", ""));
		return index;
	}

	/**
	 * Replaces the whole stored record, so callers read, modify and save the full object rather
	 * than single fields.
	 */
	public void saveIndexInfo(Index index) {
		PreferenceModel.instance(context).saveSystemProperties(PreferencesConstants.INDEX_INFO_KEY, JsonUtils.toJSON(index).toString(), Types.STRING);
	}

	/**
	 * After this call, the next getIndexInfo sends an empty resourceVersion header.
	 */
	public void resetResourceVersion() {
		Index index = getIndexInfoFromLocal();
		index.setResourceVersion("");
		saveIndexInfo(index);
	}
}
