/*
 * One project share of a transaction. It holds an amount, expense type and category, the store
 * splits as a list, and the state of a multi-choice selection. Both the list and the selection
 * travel through Gson with the rest.
 */
package Data.ExpenseInstance;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ProjectInstance {


    /**
     * BigDecimal keeps decimal amounts exact, so sums checked against store amounts do not pick up
     * floating-point error.
     */
    @SerializedName("ProjAmt")
    public BigDecimal ProjAmt;

    @SerializedName("ExpType")
    public String ExpType;

    @SerializedName("ProjNo")
    public String ProjNo;

    @SerializedName("ExpDesc")
    public String ExpDesc;

    @SerializedName("ExpCat")
    public String ExpCat;

    @SerializedName("StoreDTO")
    public List<StoreInstance> StoreDTO;

    /**
     * The chosen positions and the mselect flags below are saved together, so both are stored and
     * restored with the rest of the object.
     */
    @SerializedName("mSelectedItems")
    public ArrayList<Integer> mSelectedItems;

    @SerializedName("mselect")
    public boolean[] mselect;

    @SerializedName("complete")
    public boolean complete;

    /**
     * A Hashtable keyed by string. It has no annotation, so Gson uses its field name, and it
     * cannot hold null keys or values.
     */
    public Hashtable<String, StoreInstance> Stores = new Hashtable<>();

}
