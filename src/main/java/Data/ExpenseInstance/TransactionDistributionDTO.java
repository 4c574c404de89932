/*
 * One transaction and how it is split across projects. It holds the total and balance as exact
 * decimals, a list of ProjectInstance entries that each carry StoreInstance splits, and flags for
 * a personal expense and the number of images.
 */
package Data.ExpenseInstance;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.List;

public class TransactionDistributionDTO {

    /**
     * As a BigDecimal, a total such as 12.10 stays exact through parsing, unlike a double.
     */
    @SerializedName("TotAMT")
    public BigDecimal TotAMT;

    @SerializedName("BalanceAMT")
    public BigDecimal BalanceAMT;

    @SerializedName("M1")
    public String M1;

    @SerializedName("SubPMT")
    public String SubPMT;

    @SerializedName("TDate")
    public String TDate;

    @SerializedName("Status")
    public String Status;

    @SerializedName("ProjectDTO")
    public List<ProjectInstance> ProjectDTO;

    /**
     * A string-keyed table beside the ProjectDTO list. It has no annotation, so Gson uses its
     * field name, and as a Hashtable it rejects null keys and values.
     */
    public Hashtable<String, ProjectInstance> Projects = new Hashtable<>();

    @SerializedName("PersonalExp")
    public boolean PersonalExp;

    @SerializedName("TID")
    public int TID;

    @SerializedName("ImageCount")
    public int ImageCount;

    /**
     * Has no annotation, so Gson reads and writes it under the key timestamp. It is kept as text,
     * not a parsed date.
     */
    public String timestamp;


}
