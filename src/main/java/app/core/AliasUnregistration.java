package app.core;

/** What AliasRegistry.unregister takes: an alias and the name that it stood for. */
public class AliasUnregistration {
    public String alias;
    public String name;
}
