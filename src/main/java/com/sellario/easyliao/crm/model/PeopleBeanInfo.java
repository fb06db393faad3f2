package com.sellario.easyliao.crm.model;

import java.util.List;

/**
 * Node of the department/person tree. JSON keys: id, name, children, isDept (1 = department),
 * total (people in a department). checkState (0 none, 1 some, 2 all) and selectedCount are kept
 * by the screen.
 */
public class PeopleBeanInfo {

    private String id;
    private String name;
    private List<PeopleBeanInfo> children;
    private int isDept;
    private int total;
    private int checkState;
    private int selectedCount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<PeopleBeanInfo> getChildren() {
        return children;
    }

    public int getIsDept() {
        return isDept;
    }

    public int getTotal() {
        return total;
    }

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }
}
