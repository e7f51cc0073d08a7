// Stand-in for Minecraft's MutableText: literal text that can be appended to and given a formatting.
package net.minecraft;

public class class_5250 implements class_2561 {
    private final StringBuilder content;
    private class_124 formatting;

    class_5250(String content) {
        this.content = new StringBuilder(content);
    }

    public class_5250 method_10852(class_2561 text) {
        content.append(text.getString());
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        this.formatting = formatting;
        return this;
    }

    @Override
    public String getString() {
        return content.toString();
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(getString());
        copy.formatting = formatting;
        return copy;
    }

    /** As a player reads it: without the section-sign colour codes, with its formatting named. */
    @Override
    public String toString() {
        String text = getString().replaceAll("§.", "");
        return formatting == null ? text : text + " [" + formatting + "]";
    }
}
