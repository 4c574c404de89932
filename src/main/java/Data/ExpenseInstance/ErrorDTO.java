/*
 * A status or error entry used in several server replies. If a key is missing, Gson leaves Code
 * and TransID at 0 and Msg and Data null.
 */
package Data.ExpenseInstance;

import com.google.gson.annotations.SerializedName;

public class ErrorDTO {

    @SerializedName("Code")
    public int Code;

    @SerializedName("TransID")
    public int TransID;

    @SerializedName("Msg")
    public String Msg;

    @SerializedName("Data")
    public String Data;
}
