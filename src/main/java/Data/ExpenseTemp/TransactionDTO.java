package Data.ExpenseTemp;

import com.google.gson.annotations.SerializedName;

/**
 * One transaction record from the server. Gson fills every field from the key in its annotation,
 * and all dates are kept as raw strings that are never parsed here.
 */
public class TransactionDTO {

    @SerializedName("TID")
    public int TID;

    /**
     * The date fields here and below stay as text, so their format is whatever the server sends.
     */
    @SerializedName("ADate")
    public String ADate;

    @SerializedName("SBDate")
    public String SBDate;

    @SerializedName("OPDate")
    public String OPDate;

    @SerializedName("TDate")
    public String TDate;

    @SerializedName("ST")
    public String ST;

    @SerializedName("Cmnts")
    public String Cmnts;

    @SerializedName("M1")
    public String M1;

    @SerializedName("M2")
    public String M2;

    /**
     * A double, unlike the BigDecimal amounts in the ExpenseInstance classes, so values such as
     * 0.1 are not exact.
     */
    @SerializedName("Amt")
    public double Amt;

    @SerializedName("CNum")
    public String CNum;

    @SerializedName("Zip")
    public String Zip;

    @SerializedName("Cty")
    public String Cty;

    @SerializedName("Addr1")
    public String Addr1;

    @SerializedName("Addr2")
    public String Addr2;

    @SerializedName("ExpRepDate")
    public String ExpRepDate;


}
