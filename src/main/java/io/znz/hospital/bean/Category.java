package io.znz.hospital.bean;

/**
 * A medicine category of the pharmacy lists: a display name and the product type value sent to
 * the server ("-1" = all). Shown by its name.
 */
public class Category {
    private String name;
    private String value;
    private boolean checked;

    public Category(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return name;
    }
}
