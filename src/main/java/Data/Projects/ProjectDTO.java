/*
 * One project: its number, a string array under CType, and the LocationDTO entries it contains.
 */
package Data.Projects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProjectDTO {

    @SerializedName("LList")
    public List<LocationDTO> LList;

    @SerializedName("PrjNO")
    public String PrjNO;

    @SerializedName("CType")
    public String[] CType;
}
