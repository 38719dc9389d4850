package de.prirarex.fbgeichstaett;

/**
 * Field names are crossed with the accessors: setUnit/getUnit use field label, and
 * setLabel/getLabel use field unit. Each pair still returns what it stored. selected starts as
 * false.
 */
public class ProductRecord {
    private String species;
    private String label;
    private String title;
    private String unit;
    private String grade;
    private String category;
    private String subtitle;
    private boolean selected;



    public ProductRecord() {
        species = null;
        label = null;
        grade = null;
        category = null;
        subtitle = null;
        title = null;
        unit = null;
    }

    public String getSpecies() {
        return species;
    }

    public String getUnit() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return unit;
    }

    public String getGrade() {
        return grade;
    }

    public String getCategory() {
        return category;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSpecies(String species)
    {
        this.species = species;
    }

    public void setUnit(String unit)
    {
        this.label = unit;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setLabel(String label) { this.unit = label; }

    public void setGrade(String grade)
    {
        this.grade = grade;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
