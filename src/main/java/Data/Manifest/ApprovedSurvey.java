/*
 * Adds survey and project details to Manifest. Because of the inheritance, one Gson-mapped JSON
 * object fills both these fields and the inherited ones, such as Token and Version.
 */
package Data.Manifest;

import com.google.gson.annotations.SerializedName;

public class ApprovedSurvey extends Manifest {

    @SerializedName("Name")
    public String Name;
    @SerializedName("FriendlyName")
    public String FriendlyName;
    /**
     * An int, so a reply without Id gives 0.
     */
    @SerializedName("Id")
    public int Id;
    @SerializedName("CustomerName")
    public String CustomerName;
    @SerializedName("Project")
    public String Project;
    @SerializedName("ProjectNumber")
    public String ProjectNumber;
    @SerializedName("ProjectManager")
    public String ProjectManager;
    @SerializedName("ProjectManagerNumber")
    public String ProjectManagerNumber;
    @SerializedName("LastUpdate")
    public String LastUpdate;
    /**
     * A Boolean wrapper, so a missing key leaves it null rather than false. Any code that unboxes
     * it must handle null.
     */
    @SerializedName("IsClientUpdateRequired")
    public Boolean IsClientUpdateRequired;




}
