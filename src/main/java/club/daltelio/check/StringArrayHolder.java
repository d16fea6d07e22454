/*
 * Wraps a string array so it can travel as one event object.
 */
package club.daltelio.check;

/**
 * EventBus payload: a string array, e.g. the picked country as {name, code}.
 */
public class StringArrayHolder {

    /**
     * Held as given, so the array is shared with the sender.
     */
    private final String[] values;

    public StringArrayHolder(String[] values) {
        this.values = values;
    }

    public String[] getValues() {
        return values;
    }
}
