package top.eldelin.utils;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

import top.eldelin.BuildMap;

/**
 * 语言管理器（多语言文本）
 * config.yml names the language; its texts come from lang/<language>.yml in the data folder.
 */
public class LanguageManager {

    private static final String[] RESOURCES = {"config.yml", "lang/zh_CN.yml", "lang/en_US.yml"};

    private final BuildMap plugin;
    private YamlConfiguration messages;

    public LanguageManager(BuildMap plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * The packaged files are copied only when missing, so edits in the data folder are kept.
     */
    public void reload() {
        for (String resource : RESOURCES) {
            if (!new File(plugin.getDataFolder(), resource).exists()) {
                plugin.saveResource(resource, false);
            }
        }
        String language = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"))
                .getString("language", "zh_CN");
        messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "lang/" + language + ".yml"));
    }

    /**
     * Placeholders come in pairs, such as "{name}", value. A missing key gives null.
     */
    public String getMessage(String key, String... placeholders) {
        String message = messages.getString(key);
        if (message == null) return null;
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            message = message.replace(placeholders[i], placeholders[i + 1]);
        }
        return message;
    }
}
