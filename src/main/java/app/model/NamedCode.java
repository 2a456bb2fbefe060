/*
 * Immutable pair of a display name and an integer code.
 */
package app.model;

public final class NamedCode {
    public final String name;
    public final int code;

    public NamedCode(String name, int code) {
        this.name = name;
        this.code = code;
    }
}
