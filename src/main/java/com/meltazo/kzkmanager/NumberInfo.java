/*
 * Holds one phone line's record: number, carrier code, plan, contract type, identifiers, model,
 * note and three dates, plus a change log of one string per line. The constructor stores every
 * value as given, and only the log can change afterwards.
 */
package com.meltazo.kzkmanager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 回線情報
 */
public class NumberInfo {
    private String number;
    private int carrier;
    private String plan;
    private int contractType;
    private String iccid;
    private String model;
    private String IMEI;
    private String note;
    private Calendar contractDate;
    private Calendar lastBuyDate;
    private Calendar lastCommitDate;

    // 変更履歴（1行ずつ）
    private List<String> log = new ArrayList<>();

    /**
     * Stores the Calendar references as passed, without copying them. Calling code that shares one
     * Calendar object across several dates shares it here too.
     */
    public NumberInfo(String number, int carrier, String plan, int contractType, String iccid,
                      String model, String IMEI, String note,
                      Calendar contractDate, Calendar lastBuyDate, Calendar lastCommitDate) {
        this.number = number;
        this.carrier = carrier;
        this.plan = plan;
        this.contractType = contractType;
        this.iccid = iccid;
        this.model = model;
        this.IMEI = IMEI;
        this.note = note;
        this.contractDate = contractDate;
        this.lastBuyDate = lastBuyDate;
        this.lastCommitDate = lastCommitDate;
    }

    public String getNumber() {
        return number;
    }

    public int getCarrier() {
        return carrier;
    }

    public String getPlan() {
        return plan;
    }

    public int getContractType() {
        return contractType;
    }

    public String getIccid() {
        return iccid;
    }

    public String getModel() {
        return model;
    }

    public String getIMEI() {
        return IMEI;
    }

    public String getNote() {
        return note;
    }

    public Calendar getContractDate() {
        return contractDate;
    }

    public Calendar getLastBuyDate() {
        return lastBuyDate;
    }

    public Calendar getLastCommitDate() {
        return lastCommitDate;
    }

    /**
     * Returns the live list, not a copy, so callers that modify it change this record.
     */
    public List<String> getLog() {
        return log;
    }

    /**
     * Replaces the list reference itself. Later addLog calls append to the list passed in here.
     */
    public void setLog(List<String> log) {
        this.log = log;
    }

    public void addLog(String line) {
        log.add(line);
    }

    public void addLog(List<String> lines) {
        log.addAll(lines);
    }
}
