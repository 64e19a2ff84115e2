/*
 * Bean holding four strings, a title, an icon URL and two ids, each behind a plain getter and
 * setter; all start null and nothing is checked when set.
 */
package cn.ralrato.gosearch.entities;

public class UserCollection {
	private String softTitle;
	private String iconUrl;
	private String originalId;
	private String googleId;
	
	public String getSoftTitle() {
		return softTitle;
	}
	public void setSoftTitle(String softTitle) {
		this.softTitle = softTitle;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getOriginalId() {
		return originalId;
	}
	public void setOriginalId(String originalId) {
		this.originalId = originalId;
	}
	public String getGoogleId() {
		return googleId;
	}
	public void setGoogleId(String googleId) {
		this.googleId = googleId;
	}
	
}
