package app.core;

/** A service entry of a ProcessRecord (its list holds them; no member is read). */
public class ProcessEntry {
}
