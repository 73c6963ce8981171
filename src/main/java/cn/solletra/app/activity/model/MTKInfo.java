/*
 * Mutable holder for a card lookup result with a result flag, a card status, a balance amount and
 * an end date. All four are strings that stay null until they are set.
 */
package cn.solletra.app.activity.model;

public class MTKInfo {
    private String resultFlag;
    private String cardStatus;
    /**
     * The balance is text, so a caller must parse it before comparing or adding amounts.
     */
    private String balanceAmt;
    private String endDate;

    public String getResultFlag() {
        return resultFlag;
    }

    public void setResultFlag(String resultFlag) {
        this.resultFlag = resultFlag;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getBalanceAmt() {
        return balanceAmt;
    }

    public void setBalanceAmt(String balanceAmt) {
        this.balanceAmt = balanceAmt;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
