/*
 * Holds the name and tag of one child row in an expandable list, with plain getters and setters.
 */
package com.qualevo.teplocomgsm10.Models;

public class ExpandListChild {
    private String Tag;
    /**
     * Static, so one value is shared by every child.
     */
    public static boolean isSelected;
    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

}
