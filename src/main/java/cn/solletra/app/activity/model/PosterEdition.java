/*
 * Mutable pair of an edition number and an edition name, both strings that stay null until their
 * setters are called.
 */
package cn.solletra.app.activity.model;

public class PosterEdition {
    private String editionNo;
    private String editionName;

    public String getEditionNo() {
        return editionNo;
    }

    public void setEditionNo(String editionNo) {
        this.editionNo = editionNo;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }
}
