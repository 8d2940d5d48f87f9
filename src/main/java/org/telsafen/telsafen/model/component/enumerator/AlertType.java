/*
 * Pairs each alert level with a lowercase string code that can be looked up again.
 */
package org.telsafen.telsafen.model.component.enumerator;

public enum AlertType {

    INFO("info"),
    SUCCESS("success"),
    WARNING("warning"),
    DANGER("danger");

    private final String code;

    AlertType(String code) {
        this.code = code;
    }

    /**
     * This is a case-sensitive linear scan, so "Info" or null returns null rather than throwing.
     */
    public static AlertType getTypeByCode(String code) {
        for (AlertType current : values()) {
            if (current.code.equals(code)) return current;
        }
        return null;
    }

    public String getCode() {
        return code;
    }
}
