/*
 * One store's share of a project amount, with the store's number, description and location id.
 */
package Data.ExpenseInstance;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class StoreInstance {

    @SerializedName("StoreNo")
    public String StoreNo;

    @SerializedName("StoreAmt")
    public BigDecimal StoreAmt;

    @SerializedName("StoreDesc")
    public String StoreDesc;

    /**
     * An int, so a reply without LocationID leaves it at 0 rather than null.
     */
    @SerializedName("LocationID")
    public int LocationID;
}
