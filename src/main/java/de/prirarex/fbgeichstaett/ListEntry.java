package de.prirarex.fbgeichstaett;

/**
 * Setter names do not match the fields: setTitle writes kind, and setKind writes kindValue.
 */
public class ListEntry {
    private String code;
    private String kind;
    private String kindValue;
    private String label;
    private String group;
    private String flag;

    public String getKind() {
        return kind;
    }

    public String getFlag() {
        return flag;
    }

    public String getGroup() {
        return group;
    }


    public ListEntry(){
    }


    public String getCode() {
        return code;
    }

    public String getKindValue() {
        return kindValue;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Only the exact string "1" counts as flagged. A null flag is false.
     */
    public boolean isFlagged() {
        return "1".equals(flag);
    }

    public void setTitle(String title) {
        this.kind = title;
    }


    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setKind(String value) {
        this.kindValue = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    @Override
    public String toString() {
        // Missing parts print as "null".
        return kind + " " + code + ", " + label;
    }



}
