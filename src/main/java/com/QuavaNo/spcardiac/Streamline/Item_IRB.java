/*
 * Serializable holder for one record whose fields are all Strings. ItemAdapter_IRB reads datetime,
 * docCheck, clientWatch and report_pdf_pay from it, treating "0" in the three flag fields as off;
 * the other fields are stored and returned as given. Getter names mix styles, such as
 * gethigh_pressure beside setHigh_pressure, so callers must use them exactly as spelled.
 */
package com.QuavaNo.spcardiac.Streamline;

import java.io.Serializable;

public class Item_IRB implements Serializable {

    private String id;
    /**
     * Shown as the list row's title and compared by exact string equality with the shared record
     * mark, so its formatting must match that mark.
     */
    private String datetime;
    private String risk;
    private String risk_txt;
    private String high_pressure;
    private String low_pressure;
    private String heartbeat;
    private String symptoms_state;
    private String pulse_disserence;

    /**
     * "0" hides the command image in the list row; any other value shows it, with clientWatch
     * choosing which of the two images.
     */
    private String docCheck;
    private String clientWatch;

    /**
     * Under the "IRB" login model, "0" greys the row and hides the pay-check image.
     */
    private String report_pdf_pay;
    private String risk_status;


    public String getDocCheck() {
        return docCheck;
    }

    public void setDocCheck(String docCheck) {
        this.docCheck = docCheck;
    }

    public String getClientWatch() {
        return clientWatch;
    }

    public void setClientWatch(String clientWatch) {
        this.clientWatch = clientWatch;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getRisk() {
        return risk;
    }

    public void setRisk(String risk) {
        this.risk = risk;
    }

    public String gethigh_pressure() {
        return high_pressure;
    }

    public void setHigh_pressure(String high_pressure) {
        this.high_pressure = high_pressure;
    }

    public String getlow_pressure() {
        return low_pressure;
    }

    public void setLow_pressure(String low_pressure) {
        this.low_pressure = low_pressure;
    }

    public String getheartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(String heartbeat) {
        this.heartbeat = heartbeat;
    }

    public String getsymptoms_state() {
        return symptoms_state;
    }

    public void setSymptoms_state(String symptoms_state) {
        this.symptoms_state = symptoms_state;
    }

    public String getpulse_disserence() {
        return pulse_disserence;
    }

    public void setPulse_disserence(String pulse_disserence) {
        this.pulse_disserence = pulse_disserence;
    }

    public String getReport_pdf_pay() {
        return report_pdf_pay;
    }

    public void setReport_pdf_pay(String report_pdf_pay) {
        this.report_pdf_pay = report_pdf_pay;
    }
}
