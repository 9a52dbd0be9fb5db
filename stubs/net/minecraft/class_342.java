// Stand-in for Minecraft's TextFieldWidget (class_342): text up to a max length, a placeholder and a
// listener told of each change.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
    }

    /**
     * Leaves longer current text as it is, unlike Minecraft, which cuts it to the new length.
     */
    public void method_1880(int maxLength) { this.maxLength = maxLength; }

    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    public void method_1863(Consumer<String> listener) { this.changedListener = listener; }

    public String method_1882() { return text; }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (changedListener != null) changedListener.accept(this.text);
    }

    public boolean method_25400(char chr, int modifiers) {
        if (!field_22763 || text.length() >= maxLength) return false;
        method_1852(text + chr);
        return true;
    }
}
