package Data.Projects;

/**
 * A selectable entry. It starts with an empty value and is not selected.
 */
public class StoreItem {
    public String StoreValue = "";
    public boolean Selected = false;
}
