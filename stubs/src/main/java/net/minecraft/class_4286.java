// Stand-in for Minecraft's CheckboxWidget: a click toggles it.
package net.minecraft;

public class class_4286 extends class_339 {
    private boolean checked;

    public class_4286(int x, int y, int width, int height, class_2561 message, boolean checked, boolean showMessage) {
        super(x, y, width, height, message);
        this.checked = checked;
    }

    public static class_8931 method_54787(class_2561 message, class_327 textRenderer) {
        return new class_8931(message);
    }

    public boolean method_20372() {
        return checked;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        checked = !checked;
    }

    /** The builder. */
    public static class class_8931 {
        private final class_2561 message;
        private int x;
        private int y;
        private boolean checked;

        private class_8931(class_2561 message) {
            this.message = message;
        }

        public class_8931 method_54789(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public class_8931 method_54794(boolean checked) {
            this.checked = checked;
            return this;
        }

        public class_4286 method_54788() {
            // Width is 24 plus 6 pixels a character of the message; the game measures the message
            // with its text renderer instead.
            return new class_4286(x, y, 24 + 6 * message.getString().length(), 20, message, checked, true);
        }
    }
}
