/*
 * Tags notice categories with string codes "1" to "4", read back through getValue.
 */
package com.fennotix.sdk.api;

public enum TNNotice {
    LOGIN("1"),
    GAME("2"),
    QUESTION("3"),
    EXT("4");

    private String value;

    private TNNotice(String value){
        this.value=value;
    }

    public String getValue() {
        return value;
    }
}
