// Stand-in for Minecraft's Formatting: the text colours the code uses.
package net.minecraft;

public enum class_124 {
    field_1060("green"),
    /** The colour of command errors. */
    field_1061("red");

    private final String name;

    class_124(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
