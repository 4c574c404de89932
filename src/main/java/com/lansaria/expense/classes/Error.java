package com.lansaria.expense.classes;

import com.google.gson.annotations.SerializedName;

/**
 * class Error to hold the Exception Error Code, Message & Stack Trace
 */
public class Error {
    /**
     * SerializedName annotation is used to serialise & de-serialise <br/>
     * the ErrorCode, Message & Stack Trace in JSON format
     */
    @SerializedName("ErrorCode")
    public int ErrorCode;

    @SerializedName("Message")
    public String Message;

    @SerializedName("StackTrace")
    public String StackTrace;

    public Error() {

    }

    public void getErrorText(int error) {
    }
}
