// Stand-in for firebase-appindexing (com.google.firebase.appindexing), written from the project's callers.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

/**
 * Builds common actions.
 */
public class Actions {
    public static final String VIEW_ACTION = "ViewAction";

    private Actions() {
    }

    /** The user views the content named {@code name} at {@code url}. */
    public static Action newView(String name, String url) {
        return new SimpleAction(VIEW_ACTION, name, url);
    }

    static final class SimpleAction implements Action {
        private final String type;
        private final String name;
        private final String url;

        SimpleAction(String type, String name, String url) {
            this.type = type;
            this.name = name;
            this.url = url;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SimpleAction)) {
                return false;
            }
            SimpleAction other = (SimpleAction) o;
            return type.equals(other.type) && String.valueOf(name).equals(String.valueOf(other.name))
                    && String.valueOf(url).equals(String.valueOf(other.url));
        }

        @Override
        public int hashCode() {
            return (type + "|" + name + "|" + url).hashCode();
        }

        @Override
        public String toString() {
            return type + "(" + name + ", " + url + ")";
        }
    }
}
