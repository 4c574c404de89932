/*
 * Session data from the server, mapped by Gson: user name, token, version, help desk contact
 * details, an app link, a report interval and a flag for a required update. An ExpenseDTO can also
 * be attached.
 */
package Data.Manifest;

import Data.ExpenseTemp.ExpenseDTO;

import com.google.gson.annotations.SerializedName;

public class Manifest {

    @SerializedName("Errors")
    public Error Errors;
    @SerializedName("UserName")
    public String UserName;
    @SerializedName("Token")
    public String Token;
    @SerializedName("Version")
    public String Version;
    @SerializedName("HelpDeskNumber")
    public String HelpDeskNumber;
    @SerializedName("HelpDeskEmail")
    public String HelpDeskEmail;
    @SerializedName("AppUrl")
    public String AppUrl;
    /**
     * An int, so it is 0 when the key is absent. The unit is not set here.
     */
    @SerializedName("ReportInterval")
    public int ReportInterval;
    /**
     * A Boolean, so a missing key leaves it null rather than false.
     */
    @SerializedName("IsUpdateRequired")
    public Boolean IsUpdateRequired;

    /**
     * Has no annotation, so Gson uses the key Expense. This is the only non-string nested reply in
     * the class.
     */
    public ExpenseDTO Expense;

}
