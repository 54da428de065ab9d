// Stand-in for the platform (kd.bos): base of the plugins that turn a custom compare type into a filter.
package kd.bos.entity.filter;

import kd.bos.orm.query.QFilter;

public abstract class AbstractFilterContantParser {

    protected abstract QFilter getQFilter(FilterContantParserArgs props);

    protected abstract String getScriptFilter(FilterContantParserArgs props);

    // What the list filter calls for a row with a custom compare type.
    public QFilter getFilter(FilterContantParserArgs props) {
        return getQFilter(props);
    }
}
