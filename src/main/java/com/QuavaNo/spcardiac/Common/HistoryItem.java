/*
 * Plain data holder for one month entry in a history list: its display year, year-month key, month
 * text, two count strings and whether the month has data.
 */
package com.QuavaNo.spcardiac.Common;

/**
 * Fields are package-private and stay unset until their setters run; haveData is a boxed Boolean,
 * so it is null rather than false until set.
 */
public class HistoryItem {
    String displayYear;
    String yearMonth;
    String txtMonth;
    String clientNotWatchCount;
    String docCommandCount;
    Boolean haveData;

    public Boolean getHaveData() {
        return haveData;
    }

    public void setHaveData(Boolean haveData) {
        this.haveData = haveData;
    }

    public String getTxtMonth() {
        return txtMonth;
    }

    public void setTxtMonth(String txtMonth) {
        this.txtMonth = txtMonth;
    }

    public String getDisplayYear() {
        return displayYear;
    }

    public void setDisplayYear(String displayYear) {
        this.displayYear = displayYear;
    }


    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public String getClientNotWatchCount() {
        return clientNotWatchCount;
    }

    public void setClientNotWatchCount(String clientNotWatchCount) {
        this.clientNotWatchCount = clientNotWatchCount;
    }

    public String getDocCommandCount() {
        return docCommandCount;
    }

    public void setDocCommandCount(String docCommandCount) {
        this.docCommandCount = docCommandCount;
    }
}
