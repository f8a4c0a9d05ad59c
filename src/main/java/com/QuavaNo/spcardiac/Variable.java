/*
 * Holds one shared set of session values for the app: account and login fields, purchase and order
 * strings, diet, medication and doctor entries, history data, mail arrays and packet counters.
 * Every field sits behind a getter and setter that lock on the instance, so a value written on one
 * thread is seen whole by a reader on another. Arrays and lists are stored and handed out by
 * reference, and the lock covers only the field read or write itself. A few accessors derive a
 * value instead of passing it through: the project flag, the deadline checks and the coloured
 * score string.
 */
package com.QuavaNo.spcardiac;

import android.content.Context;

import com.QuavaNo.spcardiac.Common.HistoryItem;
import com.QuavaNo.spcardiac.Shared.foodList;

import java.util.ArrayList;
import java.util.List;

/**
 * No constructor is declared, so each field starts from its initializer or the Java default (null,
 * false or 0). Every accessor uses the same monitor, so a caller that holds the lock on this
 * instance blocks all other reads and writes until it is released.
 */
public class Variable {
    private String yearTitle;
    private String report;
    private String Pro_Result;
    private ArrayList<String> pro_sug = new ArrayList<>();
    private boolean Testend;
    private boolean dataForm;
    /**
     * A boxed Boolean that Set_Project_1 keeps in step with project_1_data, and that
     * Get_Project_1_BL reads back.
     */
    private Boolean project_1_BL = false;
    private String type = "";
    private String outTrade;
    private String price;
    /**
     * Holds the raw string given to Set_Project_1. No getter in this class returns it.
     */
    private String project_1_data;
    private boolean engineer = false;
    private int docCommandNotWatchCount;
    private String coin;
    private String userName;
    private String membershipLevelName;
    private String membershipLevel;
    private String wxUrl;
    private String stData2;
    private String stData1;
    private String loginModel;
    private String[] his_date;
    /**
     * Holds two slots. Index 0 is read by Get_deadlineDOC, and index 1 by Get_deadlineAccount and
     * Get_deadlineBTuse. The {0,0} default lets those readers work before Set_deadline is ever
     * called.
     */
    private int[] deadline = {0,0};
    /**
     * This is a primitive, but Set_loginType takes a Boolean and unboxes it, so passing null
     * throws a NullPointerException.
     */
    private boolean loginType = false;
    private String Account;
    private String xml;
    private String orderId;
    private String buyType;
    private String shareKey;
    private String[] productInfo;
    private String diet_name;
    private String diet_time;
    private String med_name;
    private String med_time;
    private String med_commend;
    private String doc_name;
    private String doc_time;
    private String doc_commend;
    private boolean isDownFinish = false;
    private String[] clickDocId;
    /**
     * Starts as an empty list, so getFoodList returns a non-null list until setFoodList stores
     * some other value, which may be null.
     */
    private List<foodList> food_list = new ArrayList<>();
    private int data_lng;
    private float lose_data;
    private String buyReportID;
    private String recordMark;
    private String[] mailArray;
    private String[] delmailArray;
    private int packet_num;
    private int packet_lose;
    private String demokey;

    /**
     * photoUrl and downLoadURL start as empty strings instead of null, so their getters return ""
     * until a setter runs.
     */
    private String photoUrl = "";
    private String[] KeyAccount;

    private String downLoadURL ="";
    private String[] suggest;
    private String docCommand;
    private List<HistoryItem> historyItem;
    private String[] CurrentYMD;
    /**
     * The write happens under the instance lock, so a later getDownFinish call on another thread
     * sees the new value.
     */
    public void setDownFinish(boolean value){
        synchronized (this){
            this.isDownFinish = value;
        }
    }
    public boolean getDownFinish(){
        synchronized (this){
            return this.isDownFinish;
        }
    }
    public void setDownLoadURL(String url){
        synchronized (this){
            this.downLoadURL = url;
        }
    }
    public String getDownLoadURL(){
        synchronized (this){
            return this.downLoadURL;
        }
    }
    public String getRecordMark() {
        synchronized (this) {
            return recordMark;
        }
    }
    public void setRecordMark(String value) {
        synchronized (this) {
            recordMark = value;
        }
    }
    /**
     * Defaults to 0 until set_docCommandNotWatchCount runs. The setter accepts any int, including
     * a negative one.
     */
    public int get_docCommandNotWatchCount(){
        synchronized (this){
            return this.docCommandNotWatchCount;
        }
    }
    public void set_docCommandNotWatchCount(int data){
        synchronized (this){
            this.docCommandNotWatchCount = data;
        }
    }
    /**
     * Returns the stored array itself. A caller that writes into its elements changes the shared
     * value without taking the lock.
     */
    public String[] getCurrentYMD() {
        synchronized (this) {
            return CurrentYMD;
        }
    }
    public void setCurrentYMD(String[] value) {
        synchronized (this) {
            CurrentYMD = value;
        }
    }


    /**
     * Keeps the caller's list as given, so later changes the caller makes to that list show up in
     * getHistoryData.
     */
    public void setHistoryData(List<HistoryItem> data){
        synchronized (this){
            this.historyItem = data;
        }
    }
    public List<HistoryItem> getHistoryData(){
        synchronized (this){
            return this.historyItem;
        }
    }


    public boolean getEngineer() {
        synchronized (this) {
            return engineer;
        }
    }
    public void setEngineer(boolean value) {
        synchronized (this) {
            engineer = value;
        }
    }
    public String getDocCommand() {
        synchronized (this) {
            return docCommand;
        }
    }
    public void setDocCommand(String value) {
        synchronized (this) {
            docCommand = value;
        }
    }
    public String[] getSuggest() {
        synchronized (this) {
            return suggest;
        }
    }
    public void setSuggest(String[] value) {
        synchronized (this) {
            suggest = value;
        }
    }
    /**
     * Reads and writes the field dataForm, which starts as false.
     */
    public boolean getDataFormMonth() {
        synchronized (this) {
            return dataForm;
        }
    }
    public void setDataFormMonth(boolean value) {
        synchronized (this) {
            dataForm = value;
        }
    }

    public String getBuyReportID() {
        synchronized (this) {
            return buyReportID;
        }
    }
    public void setBuyReportID(String value) {
        synchronized (this) {
            buyReportID = value;
        }
    }
    public String getWxUrl() {
        synchronized (this) {
            return wxUrl;
        }
    }
    public void setWxUrl(String value) {
        synchronized (this) {
            wxUrl = value;
        }
    }

    public String getStData2() {
        synchronized (this) {
            return stData2;
        }
    }
    public void setStData2(String value) {
        synchronized (this) {
            stData2 = value;
        }
    }
    public String getStData1() {
        synchronized (this) {
            return stData1;
        }
    }
    public void setStData1(String value) {
        synchronized (this) {
            stData1 = value;
        }
    }
    public String getLoginModel() {
        synchronized (this) {
            return loginModel;
        }
    }
    public void setLoginModel(String value) {
        synchronized (this) {
            loginModel = value;
        }
    }
    /**
     * getUrl and setUrl work on the field photoUrl.
     */
    public String getUrl() {
        synchronized (this) {
            return photoUrl;
        }
    }
    public void setUrl(String value) {
        synchronized (this) {
            photoUrl = value;
        }
    }

    public String getPrice() {
        synchronized (this) {
            return price;
        }
    }
    public void setPrice(String value) {
        synchronized (this) {
            price = value;
        }
    }
    public String getShareKey() {
        synchronized (this) {
            return shareKey;
        }
    }
    public void setShareKey(String value) {
        synchronized (this) {
            shareKey = value;
        }
    }
    public String[] getProductInfo() {
        synchronized (this) {
            return productInfo;
        }
    }

    public void setProductInfo(String[] value) {
        synchronized (this) {
            productInfo = value;
        }
    }
    public String getBuyType() {
        synchronized (this) {
            return buyType;
        }
    }

    public void setBuyType(String value) {
        synchronized (this) {
            buyType = value;
        }
    }
    public String getOrderId() {
        synchronized (this) {
            return orderId;
        }
    }

    public void setOrderId(String value) {
        synchronized (this) {
            orderId = value;
        }
    }
    public String getXml() {
        synchronized (this) {
            return xml;
        }
    }

    public void setXml(String value) {
        synchronized (this) {
            xml = value;
        }
    }
    public String getCoin() {
        synchronized (this) {
            return coin;
        }
    }

    public void setCoin(String value) {
        synchronized (this) {
            coin = value;
        }
    }
    public String getUserName() {
        synchronized (this) {
            return userName;
        }
    }

    public void setUserName(String value) {
        synchronized (this) {
            userName = value;
        }
    }
    public String getMembershipLevelName() {
        synchronized (this) {
            return membershipLevelName;
        }
    }

    public void setMembershipLevelName(String value) {
        synchronized (this) {
            membershipLevelName = value;
        }
    }
    public String getMembershipLevel() {
        synchronized (this) {
            return membershipLevel;
        }
    }

    public void setMembershipLevel(String value) {
        synchronized (this) {
            membershipLevel = value;
        }
    }
    public String getType() {
        synchronized (this) {
            return type;
        }
    }

    public void setType(String value) {
        synchronized (this) {
            type = value;
        }
    }
    /**
     * The raw List type skips generic checks, so setFoodList can store elements of any type. A
     * wrong element type only shows up as a ClassCastException when code elsewhere reads an
     * element as foodList.
     */
    public List getFoodList(){
        synchronized (this) {
            return food_list;
        }
    }
    public void setFoodList(List value){
        synchronized (this) {
            food_list = value;
        }
    }
    public String getDietTime(){
        synchronized (this) {
            return diet_time;
        }
    }
    public void  setDietTime(String value){
        synchronized (this) {
            diet_time = value;
        }
    }

    public String getDietName(){
        synchronized (this) {
            return diet_name;
        }
    }
    public void  setDietName(String value){
        synchronized (this) {
            diet_name = value;
        }
    }
    public String getMedTime(){
        synchronized (this) {
            return med_time;
        }
    }
    public void  setMedTime(String value){
        synchronized (this) {
            med_time = value;
        }
    }
    public String getMedCommend(){
        synchronized (this) {
            return med_commend;
        }
    }
    public void  setMedCommend(String value){
        synchronized (this) {
            med_commend = value;
        }
    }
    public String getMedName(){
        synchronized (this) {
            return med_name;
        }
    }
    public void  setMedName(String value){
        synchronized (this) {
            med_name = value;
        }
    }
    public String getDocTime(){
        synchronized (this) {
            return doc_time;
        }
    }
    public void  setDocTime(String value){
        synchronized (this) {
            doc_time = value;
        }
    }
    public String getDocCommend(){
        synchronized (this) {
            return doc_commend;
        }
    }
    public void  setDocCommend(String value){
        synchronized (this) {
            doc_commend = value;
        }
    }
    public String getDocName(){
        synchronized (this) {
            return doc_name;
        }
    }
    public void  setDocName(String value){
        synchronized (this) {
            doc_name = value;
        }
    }
    public String getOutTrade(){
        synchronized (this) {
            return outTrade;
        }
    }
    public void  setOutTrade(String value){
        synchronized (this) {
            outTrade = value;
        }
    }
    public String Get_yearTitle() {
        synchronized (this) {
            return yearTitle;
        }
    }
    public void  Set_yearTitle(String value) {
        synchronized (this) {
            yearTitle = value;
        }
    }
    public String Get_report() {
        synchronized (this) {
            return report;
        }
    }
    public void  Set_report(String value) {
        synchronized (this) {
            report = value;
        }
    }
    /**
     * Prints the current flag to standard output on every call. It then stores and returns false
     * in place of null, so callers that unbox the result never get a NullPointerException from
     * this method.
     */
    public Boolean Get_Project_1_BL() {
        synchronized (this) {
            System.out.println("==============project_1_BL====================="+ project_1_BL);
            if(project_1_BL == null) project_1_BL = false;
            return project_1_BL;
        }
    }
    /**
     * The flag becomes true only for the exact string "true". Calling equals on the literal means
     * a null value gives false instead of throwing. "TRUE", "True" and " true" also give false,
     * because the match is case-sensitive and exact.
     */
    public void  Set_Project_1(String value) {
        synchronized (this) {
            project_1_data = value;
            if("true".equals(value))
                project_1_BL = true;
            else
                project_1_BL = false;
        }
    }
    /**
     * Get_FF60DocId and Set_FF60DocId read and write the clickDocId array by reference.
     */
    public String[] Get_FF60DocId() {
        synchronized (this) {
            return  clickDocId;
        }
    }
    public void  Set_FF60DocId(String[] value) {
        synchronized (this) {
            clickDocId = value;
        }
    }

    /**
     * Tests only index 1 of deadline. For example, {3,0} returns false and {0,7} returns true, and
     * a negative value such as -1 also counts as true.
     */
    public Boolean Get_deadlineBTuse() {
        synchronized (this) {
            if(deadline[1] == 0)
                return false;
            return true;
        }
    }


    /**
     * Reads index 0. It throws if Set_deadline stored null or an empty array.
     */
    public int Get_deadlineDOC() {
        synchronized (this) {
            return deadline[0];
        }
    }
    public int Get_deadlineAccount() {
        synchronized (this) {
            return deadline[1];
        }
    }
    /**
     * Returns the stored array, not a copy. Writing into it changes what Get_deadlineDOC,
     * Get_deadlineAccount and Get_deadlineBTuse report.
     */
    public int[] Get_deadline() {
        synchronized (this) {
            return deadline;
        }
    }

    /**
     * No length check is made. A one-element array makes the index-1 readers throw
     * ArrayIndexOutOfBoundsException, and null makes all three index readers throw
     * NullPointerException.
     */
    public void Set_deadline(int[] value) {
        synchronized (this) {
            deadline = value;
        }
    }


    public String[] Get_hisDate() {
        synchronized (this) {
            return his_date;
        }
    }


    public void Set_hisDate(String[] value) {
        synchronized (this) {
            his_date = value;
        }
    }

    public Boolean Get_loginType() {
        synchronized (this) {
            return loginType;
        }
    }

    /**
     * Unboxes into the primitive field, so a null argument fails here with a NullPointerException.
     */
    public void Set_loginType(Boolean value) {
        synchronized (this) {
            loginType = value;
        }
    }

    public String Get_demokey() {
        synchronized (this) {
            return demokey;
        }
    }

    public void Set_demokey(String value) {
        synchronized (this) {
            demokey = value;
        }
    }

    /**
     * Defaults to false until Set_Testend is called.
     */
    public boolean Get_Testend() {
        synchronized (this) {
            return Testend;
        }
    }

    public void Set_Testend(boolean value) {
        synchronized (this) {
            Testend = value;
        }
    }


    public void Set_Account(String value) {
        synchronized (this) {
            Account = value;
        }
    }

    public String Get_Account() {
        synchronized (this) {
            return Account;
        }
    }

    /**
     * Stores the caller's array by reference. Get_KeyAccount returns the same array, not a copy.
     */
    public void Set_KeyAccount(String[] id) {
        synchronized (this) {
            KeyAccount = id;
        }
    }

    public String[] Get_KeyAccount() {
        synchronized (this) {
            return KeyAccount;
        }
    }

    /**
     * Accepts any int without range checks and defaults to 0.
     */
    public void Set_data_lng(int lng) {
        synchronized (this) {
            data_lng = lng;
        }
    }

    public int Get_data_lng() {
        synchronized (this) {
            return data_lng;
        }
    }

    /**
     * Stored as a float, so values keep only float precision.
     */
    public void Set_lose_data(float value) {
        synchronized (this) {
            lose_data = value;
        }
    }

    public float Get_lose_data() {
        synchronized (this) {
            return lose_data;
        }
    }

    /**
     * The mail and delmail arrays are shared by reference in both directions, like the other array
     * fields.
     */
    public String[] Get_mail() {
        synchronized (this) {
            return mailArray;
        }
    }

    public void Set_mail(String[] value) {
        synchronized (this) {
            mailArray = value;
        }
    }
    public String[] Get_delmail() {
        synchronized (this) {
            return delmailArray;
        }
    }

    public void Set_delmail(String[] value) {
        synchronized (this) {
            delmailArray = value;
        }
    }

    /**
     * The packet counters default to 0, and each setter replaces the value outright. Increments
     * done by callers as a get followed by a set are not atomic, because the lock is released
     * between the two calls.
     */
    public int Get_packet_num() {
        synchronized (this) {
            return packet_num;
        }
    }

    public void Set_packet_num(int value) {
        synchronized (this) {
            packet_num = value;
        }
    }
    public int Get_packet_lose() {
        synchronized (this) {
            return packet_lose;
        }
    }

    public void Set_packet_lose(int value) {
        synchronized (this) {
            packet_lose = value;
        }
    }



    // Wraps the score in an HTML font tag whose colour depends on its range.
    public String Get_Score_Result(int score, Context cont){
        // The tests split the score into half-open ranges: below 50, 50 to 99, 100 to 149, 150 to
        // 199, and 200 or more. Negative scores fall into the first range. For example, 150 fails
        // the first three tests and yields <font color="#E94F41">150</font>. Each lower bound
        // check is already implied by the failed test before it.
        synchronized(this){
            if(score < 50)
                Pro_Result = "<font color=\"#90000000\">" + score + "</font>";
            else if((score >= 50) && (score < 100))
                Pro_Result = "<font color=\"#F8B62D\">" + score + "</font>";
            else if((score >= 100) && (score < 150))
                Pro_Result = "<font color=\"#E97C13\">" + score + "</font>";
            else if((score >= 150) && (score < 200))
                Pro_Result = "<font color=\"#E94F41\">" + score + "</font>";
            else
                Pro_Result = "<font color=\"#C30D23\">" + score + "</font>";
            // The string is also kept in the Pro_Result field. Returning it while still inside the
            // lock means a concurrent call cannot replace it before this caller receives its own
            // result.
            return Pro_Result;
        }
    }
}
