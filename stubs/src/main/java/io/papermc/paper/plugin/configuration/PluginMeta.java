package io.papermc.paper.plugin.configuration;

/**
 * Stand-in for Paper's PluginMeta: what plugin.yml says of the plug-in.
 */
public interface PluginMeta {

    String getVersion();
}
