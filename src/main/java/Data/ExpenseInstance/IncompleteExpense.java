/*
 * Holds transactions from JSON as a list. It also has a lookup table keyed by integer that Gson
 * does not fill from TransactionList.
 */
package Data.ExpenseInstance;

import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;
import java.util.List;

public class IncompleteExpense {
    @SerializedName("TransactionList")
    public List<TransactionDistributionDTO> TransactionList;

    /**
     * It has no annotation, so Gson uses the field name as its JSON key. It starts empty, and as a
     * Hashtable it rejects null keys and values.
     */
    public Hashtable<Integer,TransactionDistributionDTO> inCompEx = new Hashtable<>();
}
