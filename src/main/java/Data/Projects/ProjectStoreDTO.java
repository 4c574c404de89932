package Data.Projects;

import Data.ExpenseInstance.ErrorDTO;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply for the project and store lookup. It holds the projects with their locations, the
 * expense categories, and an ErrorDTO, all mapped by Gson.
 */
public class ProjectStoreDTO {

    @SerializedName("ProjectList")
    public List<ProjectDTO> ProjectList;

    @SerializedName("expCategory")
    public List<ExpCatDTO> expCategory;

    @SerializedName("Err")
    public ErrorDTO Err;
}
