package org.bukkit.configuration.file;

/**
 * Stand-in for Paper's YamlConfigurationOptions: the header written on save, and whether defaults
 * are written too.
 */
public class YamlConfigurationOptions {

    String header;
    boolean copyDefaults;

    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    public YamlConfigurationOptions copyDefaults(boolean copyDefaults) {
        this.copyDefaults = copyDefaults;
        return this;
    }
}
