package app.core;

/** What AliasRegistry.register takes: an alias and the name that it stands for. */
public class AliasRegistration {
    public String alias;
    public String name;
}
