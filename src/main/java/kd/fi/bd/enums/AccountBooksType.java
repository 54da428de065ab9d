package kd.fi.bd.enums;

import kd.bos.orm.query.QFilter;

/**
 * Account book types, by the book type's accounttype value.
 */
public enum AccountBooksType {

    MAIN_BOOK("1");

    private final String value;

    AccountBooksType(String value) {
        this.value = value;
    }

    /**
     * Filter on the given accounttype field that keeps the main books only.
     */
    public static QFilter buildMainBookFilter(String field) {
        return new QFilter(field, "=", MAIN_BOOK.value);
    }
}
