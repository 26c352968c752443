/*
 * Holds one group of an expandable list: a name, a value, an int icon and its list of
 * ExpandListChild rows. The getters and setters store and return references directly, and Items
 * stays null until setItems is called.
 */
package com.qualevo.teplocomgsm10.Models;

import java.util.ArrayList;

public class ExpandListGroup {
    private String Name;
    private String Value;
    private int Icon;
    private ArrayList<ExpandListChild> Items;

    public String getName() {
        return Name;
    }
    public void setName(String name) {
        this.Name = name;
    }
    public String getValue() {
        return Value;
    }
    public void setValue(String value) {
        this.Value = value;
    }
    public int getIcon() {
        return Icon;
    }
    public void setIcon(int icon) {
        this.Icon = icon;
    }
    public ArrayList<ExpandListChild> getItems() {
        return Items;
    }
    public void setItems(ArrayList<ExpandListChild> items) {
        this.Items = items;
    }

}
