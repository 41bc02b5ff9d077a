/*
 * Keeps alias pairs, each an alias with its name, in two lists that receive identical adds and
 * removes. register() appends one new pair to both lists, and unregister() removes the pair that
 * is equal by value from both. resolve() reads only the entries list, so the keys list is written
 * but never consulted here. Lookups scan the list in order, so the earliest matching registration
 * wins.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public class AliasRegistry {
    public List<Alias> entries = new ArrayList<Alias>();
    public List<Alias> keys = new ArrayList<Alias>();

    public void register(AliasRegistration registration) {
        Alias alias = new Alias(registration.alias, registration.name);
        entries.add(alias);
        keys.add(alias);
    }

    /**
     * A fresh pair is built only to be matched through Alias.equals, so it must carry the same
     * alias and name that were registered. List.remove drops just the first equal element, so a
     * pair registered twice needs two unregisters.
     */
    public void unregister(AliasUnregistration unregistration) {
        Alias alias = new Alias(unregistration.alias, unregistration.name);
        entries.remove(alias);
        keys.remove(alias);
    }

    /**
     * Matches on the stored name and returns the paired alias, scanning in insertion order. A null
     * argument or an unknown name both give null.
     */
    public String resolve(String alias) {
        if (alias == null) return null;

        for (Alias item : entries) {
            if (item.name.equals(alias)) {
                return item.alias;
            }
        }
        return null;
    }

    public static class Alias {
        public String alias;
        public String name;

        private Alias(String aliasValue, String nameValue) {
            this.alias = aliasValue;
            this.name = nameValue;
        }

        /**
         * Fields are compared null-safely, so two pairs with null in the same field are equal. The
         * exact-class check means a subclass instance never equals an Alias.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            Class clazz = obj.getClass();
            if (Alias.class == clazz) {
                Alias other = (Alias) obj;
                if ((alias == null && other.alias != null) || (name == null && other.name != null)) {
                    return false;
                }
                if (alias != null && !alias.equals(other.alias)) {
                    return false;
                }
                if (name != null && !name.equals(other.name)) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * Example: alias "a" (hash 97) and name "b" (hash 98) give 97 * 31 + 98 = 3105.
         */
        @Override
        public int hashCode() {
            int result = alias.hashCode() * 31;
            result += name.hashCode();
            return result;
        }
    }
}
