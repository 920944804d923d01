/*
 * Holds one filter category: the module id, display name and icon URL, plus an ordered, growable
 * list of processors. The list instance is created once and never replaced: setFilters clears and
 * refills it, and getFilters exposes that same list, so changes made through it affect the group.
 */
package com.torvetec.module.photoedit.filter.processor;

import java.util.ArrayList;
import java.util.List;

public class FilterGroup {
    private int moduleId;
    private String groupName;
    private String iconUrl;
    private ArrayList<FilterProcessor> filters;

    public FilterGroup(int moduleId, String groupName, String iconUrl) {
        this.moduleId = moduleId;
        this.groupName = groupName;
        this.iconUrl = iconUrl;
        filters = new ArrayList<FilterProcessor>();
    }

    public void setFilters(List<FilterProcessor> filters) {
        // Clearing and refilling keeps the same list object that earlier getFilters callers may
        // hold.
        this.filters.clear();
        this.filters.addAll(filters);
    }

    public void addFilter(FilterProcessor processor) {
        filters.add(processor);
    }

    public void insertFilter(int index, FilterProcessor processor) {
        filters.add(index, processor);
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<FilterProcessor> getFilters() {
        return filters;
    }

    public FilterProcessor getFilter(int pos) {
        return filters.get(pos);
    }

    public int getFilterCount() {
        return filters.size();
    }
}
