/*
 * A plain holder for one deployment protocol entry, with one getter and setter per field and no
 * checks; the strings start as null and the category as 0 until a setter runs.
 */
package emds.epi.decl.server.deployment.data;

/**
 * One entry of a deployment protocol: when, from whom, what, and its category (0 for plain
 * information).
 */
public class DeploymentInfo
{
    /**
     * Kept as given text; no date format is checked or applied here.
     */
    private String date;

    private String originator;

    private String description;

    private int category;

    public String getDate()
    {
        return this.date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getOriginator()
    {
        return this.originator;
    }

    public void setOriginator(String originator)
    {
        this.originator = originator;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public int getCategory()
    {
        return this.category;
    }

    public void setCategory(int category)
    {
        this.category = category;
    }
}
