/*
 * Mutable holder for a version name and its update text, both null until set. The getters appear
 * before the setters, but each pair reads and writes a single field.
 */
package cn.solletra.app.activity.model;

public class Version {
	private String versionName;
    private String updateContent;

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }
}
