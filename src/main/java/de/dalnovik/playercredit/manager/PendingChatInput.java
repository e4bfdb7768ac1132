/*
 * Pairs a callback for typed chat text with an optional one run when the prompt is abandoned.
 */
package de.dalnovik.playercredit.manager;

import java.util.function.Consumer;

public class PendingChatInput {

    private final Consumer<String> onSubmit;
    private final Runnable onCancel;

    public PendingChatInput(Consumer<String> onSubmit, Runnable onCancel) {
        this.onSubmit = onSubmit;
        this.onCancel = onCancel;
    }

    public void submit(String input) {
        onSubmit.accept(input);
    }

    public void cancel() {
        // A null onCancel makes cancel do nothing.
        if (onCancel != null) onCancel.run();
    }
}
