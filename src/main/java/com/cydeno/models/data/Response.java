package com.cydeno.models.data;

import java.util.ArrayList;

/**
 * One server reply as the app sees it: the status code of the web service ("0000" on success),
 * the parsed payload (dataObj, or arrayList for lists) and a message to show the user.
 */
public class Response {

    private String status;
    private Object dataObj;
    private ArrayList arrayList;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Object getDataObj() {
        return dataObj;
    }

    public void setDataObj(Object dataObj) {
        this.dataObj = dataObj;
    }

    public ArrayList getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList arrayList) {
        this.arrayList = arrayList;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
