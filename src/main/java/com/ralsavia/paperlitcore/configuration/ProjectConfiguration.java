/*
 * Holds project settings read from JSON, such as service URLs, API tokens and the display name,
 * plus a project id that code can set to override the JSON.
 */
package com.ralsavia.paperlitcore.configuration;

import android.text.TextUtils;

import com.ralsavia.reader.support.JsonDataObject;

public class ProjectConfiguration extends JsonDataObject<ProjectConfiguration> {

	private String projectId;
	private String sessionToken;

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectId() {
		// A non-empty projectId given through setProjectId wins; otherwise the JSON value is used.
		return TextUtils.isEmpty(projectId) ? getStringValue("projectId") : projectId;
	}

	void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	String getSessionTokenRevokeUrl() {
		return getStringValue("sessionTokenRevokeUrl");
	}

	String getApiTokens() {
		return getStringValue("apiTokens");
	}

	boolean isAppPreviewer() {
		Object previewer = getObject("isAppPreviewer");
		// A missing key gives false; a present value must be a JSON boolean for the cast to work.
		return previewer != null && (boolean) previewer;
	}

	String getSessionTokenRequestUrl() {
		return getStringValue("sessionTokenRequestUrl");
	}

	String getConfigurationUrl() {
		return getStringValue("configurationUrl");
	}

	String getBundleDisplayName() {
		return getStringValue("bundleDisplayName");
	}
}
