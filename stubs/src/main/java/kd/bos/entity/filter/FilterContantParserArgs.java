// Stand-in for the platform (kd.bos): the filter row being parsed, all rows of the filter and its entity.
package kd.bos.entity.filter;

import java.util.List;

import kd.bos.entity.MainEntityType;

public class FilterContantParserArgs {

    private final FilterRow filterRow;

    private final List<FilterRow> filterRows;

    private final MainEntityType mainEntityType;

    public FilterContantParserArgs(FilterRow filterRow, List<FilterRow> filterRows, MainEntityType mainEntityType) {
        this.filterRow = filterRow;
        this.filterRows = filterRows;
        this.mainEntityType = mainEntityType;
    }

    public FilterRow getFilterRow() {
        return filterRow;
    }

    public List<FilterRow> getFilterRows() {
        return filterRows;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }
}
