/*
 * Routes /buildmap subcommands, chosen by the first argument ignoring case, to handlers that each
 * report their outcome through language-keyed messages. pos1 and pos2 store the player's current
 * location in that player's selection from SelectionManager. create validates the name and the
 * selection, builds a Region, stores it in RegionManager, renders it through BlueMapManager, and
 * then clears the selection. remove and reload keep the stored regions and the map markers in
 * step. Tab completion suggests subcommand names and, for remove, existing region names.
 */
package top.eldelin.commands;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import top.eldelin.BuildMap;
import top.eldelin.models.PlayerSelection;
import top.eldelin.models.Region;
import top.eldelin.utils.MessageUtil;

/**
 * BuildMap 主命令处理器
 * 
 * <p>处理所有 /buildmap 命令及其别名 /bm 的请求。</p>
 */
public class BuildMapCommand implements CommandExecutor, TabCompleter {
    
    /**
     * Managers are fetched through the plugin at call time, so every handler uses whatever
     * instances the plugin currently holds.
     */
    private final BuildMap plugin;
    
    /**
     * 构造函数
     * 
     * @param plugin 插件主类实例
     */
    public BuildMapCommand(BuildMap plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, 
                           @NotNull String label, @NotNull String[] args) {
        // A bare /buildmap shows help instead of an error.
        if (args.length == 0) {
            showHelp(sender);
            return true;
        }
        
        // Only the subcommand is lowercased; later arguments such as region names keep their case.
        String subCommand = args[0].toLowerCase();
        
        switch (subCommand) {
            case "create" -> {
                return handleCreate(sender, args);
            }
            // "delete" is accepted as an alias here, although tab completion offers only "remove".
            case "remove", "delete" -> {
                return handleRemove(sender, args);
            }
            case "list" -> {
                return handleList(sender);
            }
            case "reload" -> {
                return handleReload(sender);
            }
            case "clear" -> {
                return handleClear(sender);
            }
            case "pos1" -> {
                return handlePos1(sender);
            }
            case "pos2" -> {
                return handlePos2(sender);
            }
            case "help", "?" -> {
                showHelp(sender);
                return true;
            }
            default -> {
                // Returning true here, as in every branch, stops Bukkit from printing the
                // command's usage text.
                plugin.getMessageUtil().sendMsgByKey(sender, "unknown-command");
                return true;
            }
        }
    }
    
    /**
     * 处理创建区域命令
     * 
     * @param sender 命令发送者
     * @param args 命令参数
     * @return 命令是否成功执行
     */
    private boolean handleCreate(CommandSender sender, String[] args) {
        // Console senders are rejected because selections belong to a player.
        if (!(sender instanceof Player player)) {
            plugin.getMessageUtil().sendMsgByKey(sender, "player-only");
            return true;
        }
        
        if (args.length < 2) {
            plugin.getMessageUtil().sendMsgByKey(sender, "create-usage");
            return true;
        }
        
        // Only args[1] is used, so "create a b" creates a region named "a". The checks run in this
        // order: at most 50 characters, then the pattern, then uniqueness. For example, "spawn_区域"
        // passes the pattern, while "my-area" fails it on the hyphen.
        String regionName = args[1];
        
        // 名称长度验证
        if (regionName.length() > 50) {
            plugin.getMessageUtil().sendMsgByKey(sender, "create-name-too-long");
            return true;
        }
        
        // 名称格式验证（字母/数字/下划线/中文）
        if (!regionName.matches("[a-zA-Z0-9_\\u4e00-\\u9fa5]+")) {
            // The pattern allows ASCII letters, digits, the underscore and CJK characters from
            // U+4E00 to U+9FA5. Each of those CJK characters counts as one character toward the 50
            // limit.
            plugin.getMessageUtil().sendMsgByKey(sender, "create-name-invalid");
            return true;
        }
        
        // 检查区域是否已存在
        if (plugin.getRegionManager().exists(regionName)) {
            plugin.getMessageUtil().sendMsgByKey(sender, "create-exists", "{name}", regionName);
            return true;
        }
        
        // 检查玩家是否完成了选区
        PlayerSelection selection = plugin.getSelectionManager().getSelection(player);
        // Both points must be set and must lie in the same world. Otherwise the region is never
        // built.
        if (!selection.isComplete()) {
            plugin.getMessageUtil().sendMsgByKey(sender, "create-no-selection");
            return true;
        }
        
        if (!selection.isSameWorld()) {
            plugin.getMessageUtil().sendMsgByKey(sender, "create-different-world");
            return true;
        }
        
        // 创建区域
        Location pos1 = selection.getPos1();
        Location pos2 = selection.getPos2();
        // The region takes pos1's world; this is sound because the same-world check has already
        // passed.
        Region region = new Region(regionName, pos1.getWorld(), pos1, pos2);
        
        // Rendering happens only after a successful add, so markers match stored regions. The
        // selection is cleared only on success, which lets the player retry after a failure.
        if (plugin.getRegionManager().addRegion(region)) {
            // 创建成功，立即渲染到BlueMap
            plugin.getBlueMapManager().renderRegion(region);
            
            plugin.getMessageUtil().sendMsgByKey(sender, "create-success", "{name}", regionName);
            // This extra coordinate line is sent with an "&7" color code in front.
            plugin.getMessageUtil().sendMsg(sender, 
                "&7" + MessageUtil.formatCoords(region.getX1(), region.getX2(), 
                    region.getZ1(), region.getZ2(), pos1.getWorld().getName()));
            
            // 清除选择
            plugin.getSelectionManager().clearSelection(player);
        } else {
            plugin.getMessageUtil().sendMsgByKey(sender, "create-failed");
        }
        
        return true;
    }
    
    /**
     * 处理删除区域命令
     * 
     * @param sender 命令发送者
     * @param args 命令参数
     * @return 命令是否成功执行
     */
    private boolean handleRemove(CommandSender sender, String[] args) {
        // 权限检查
        if (!sender.hasPermission("buildmap.admin")) {
            // Removal needs the buildmap.admin permission, while create has no permission check in
            // this class.
            plugin.getMessageUtil().sendMsgByKey(sender, "remove-no-permission");
            return true;
        }
        
        if (args.length < 2) {
            plugin.getMessageUtil().sendMsgByKey(sender, "remove-usage");
            return true;
        }
        
        String regionName = args[1];
        // The name is passed exactly as typed. The returned Region is the one whose marker is then
        // removed from the map; null means no region matched.
        Region region = plugin.getRegionManager().removeRegion(regionName);
        
        if (region != null) {
            // 删除成功，从BlueMap移除渲染
            plugin.getBlueMapManager().removeRegion(region);
            
            plugin.getMessageUtil().sendMsgByKey(sender, "remove-success", "{name}", regionName);
        } else {
            plugin.getMessageUtil().sendMsgByKey(sender, "remove-not-found", "{name}", regionName);
        }
        
        return true;
    }
    
    /**
     * 处理列出所有区域命令
     * 
     * @param sender 命令发送者
     * @return 命令是否成功执行
     */
    private boolean handleList(CommandSender sender) {
        // Entries are numbered from 1 in the map's iteration order.
        Map<String, Region> regions = plugin.getRegionManager().getAllRegions();
        
        if (regions.isEmpty()) {
            plugin.getMessageUtil().sendMsgByKey(sender, "list-empty");
            return true;
        }
        
        // 输出标题信息
        sender.sendMessage(Component.text("═══════════════════════════════").color(NamedTextColor.DARK_GRAY));
        plugin.getMessageUtil().sendMsg(sender, 
            plugin.getLanguageManager().getMessage("list-title", "{count}", String.valueOf(regions.size())));
        
        int index = 1;
        for (Region region : regions.values()) {
            // Width and depth are cast to int, which truncates. For example, 12.9 is shown as 12.
            plugin.getMessageUtil().sendMsg(sender, 
                plugin.getLanguageManager().getMessage("list-entry", 
                    "{index}", String.valueOf(index),
                    "{name}", region.getName(),
                    "{width}", String.valueOf((int) region.getWidth()),
                    "{depth}", String.valueOf((int) region.getDepth())));
            index++;
        }
        
        sender.sendMessage(Component.text("═══════════════════════════════").color(NamedTextColor.DARK_GRAY));
        
        return true;
    }
    
    /**
     * 处理重新加载命令
     * 
     * @param sender 命令发送者
     * @return 命令是否成功执行
     */
    private boolean handleReload(CommandSender sender) {
        // 权限检查
        if (!sender.hasPermission("buildmap.admin")) {
            // Reload uses the same buildmap.admin permission and reuses the removal's
            // no-permission message key.
            plugin.getMessageUtil().sendMsgByKey(sender, "remove-no-permission");
            return true;
        }
        
        // 重新加载所有数据
        plugin.getRegionManager().loadRegions();
        // Regions are reloaded first, then every marker is removed and all regions are
        // re-rendered, so the map shows exactly the reloaded set. The language is reloaded before
        // the confirmation is sent, so that message already uses the new texts.
        plugin.getBlueMapManager().removeAllMarkers();
        plugin.getBlueMapManager().renderAllRegions();
        plugin.getLanguageManager().reload();
        
        plugin.getMessageUtil().sendMsgByKey(sender, "reload-done", 
            "{count}", String.valueOf(plugin.getRegionManager().getCount()));
        
        return true;
    }
    
    /**
     * 处理清除选择命令
     * 
     * @param sender 命令发送者
     * @return 命令是否成功执行
     */
    private boolean handleClear(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageUtil().sendMsgByKey(sender, "player-only");
            return true;
        }
        
        // Only the sender's own selection is cleared.
        plugin.getSelectionManager().clearSelection(player);
        plugin.getMessageUtil().sendMsgByKey(sender, "selection-cleared");
        
        return true;
    }
    
    /**
     * 处理设置第一个点命令
     * 
     * @param sender 命令发送者
     * @return 命令是否成功执行
     */
    private boolean handlePos1(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageUtil().sendMsgByKey(sender, "player-only");
            return true;
        }
        
        PlayerSelection selection = plugin.getSelectionManager().getSelection(player);
        // The clone gives the selection its own copy of the location. Later changes to the
        // Location object elsewhere therefore do not move the stored point.
        Location loc = player.getLocation().clone();
        selection.setPos1(loc);
        
        plugin.getMessageUtil().sendMsgByKey(sender, "pos1-set", 
            "{location}", MessageUtil.formatLocation(loc));
        
        // The completion notice appears only when both points are set in the same world. If the
        // points are in different worlds, there is no notice and create will reject the selection.
        if (selection.isComplete() && selection.isSameWorld()) {
            plugin.getMessageUtil().sendMsgByKey(sender, "selection-complete");
        }
        
        return true;
    }
    
    /**
     * 处理设置第二个点命令
     * 
     * @param sender 命令发送者
     * @return 命令是否成功执行
     */
    private boolean handlePos2(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageUtil().sendMsgByKey(sender, "player-only");
            return true;
        }
        
        PlayerSelection selection = plugin.getSelectionManager().getSelection(player);
        Location loc = player.getLocation().clone();
        // Mirrors pos1 for the second corner.
        selection.setPos2(loc);
        
        plugin.getMessageUtil().sendMsgByKey(sender, "pos2-set", 
            "{location}", MessageUtil.formatLocation(loc));
        
        if (selection.isComplete() && selection.isSameWorld()) {
            plugin.getMessageUtil().sendMsgByKey(sender, "selection-complete");
        }
        
        return true;
    }
    
    /**
     * 显示帮助信息
     * 
     * @param sender 命令发送者
     */
    private void showHelp(CommandSender sender) {
        String version = plugin.getPluginMeta().getVersion();
        // The border lines are sent as Adventure components directly, while every other line goes
        // through the language manager and MessageUtil.
        sender.sendMessage(Component.text("═══════════════════════════════").color(NamedTextColor.DARK_GRAY));
        plugin.getMessageUtil().sendMsg(sender, plugin.getLanguageManager().getMessage("help-title", "{version}", version));
        plugin.getMessageUtil().sendMsg(sender, plugin.getLanguageManager().getMessage("help-create"));
        plugin.getMessageUtil().sendMsg(sender, plugin.getLanguageManager().getMessage("help-remove"));
        plugin.getMessageUtil().sendMsg(sender, plugin.getLanguageManager().getMessage("help-list"));
        plugin.getMessageUtil().sendMsg(sender, plugin.getLanguageManager().getMessage("help-reload"));
        plugin.getMessageUtil().sendMsg(sender, plugin.getLanguageManager().getMessage("help-clear"));
        plugin.getMessageUtil().sendMsg(sender, plugin.getLanguageManager().getMessage("help-pos1"));
        plugin.getMessageUtil().sendMsg(sender, plugin.getLanguageManager().getMessage("help-pos2"));
        plugin.getMessageUtil().sendMsg(sender, plugin.getLanguageManager().getMessage("help-help"));
        plugin.getMessageUtil().sendMsg(sender, plugin.getLanguageManager().getMessage("help-tip1"));
        plugin.getMessageUtil().sendMsg(sender, plugin.getLanguageManager().getMessage("help-tip2"));
        sender.sendMessage(Component.text("═══════════════════════════════").color(NamedTextColor.DARK_GRAY));
    }
    
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, 
                                     @NotNull String alias, @NotNull String[] args) {
        if (args.length == 1) {
            // The typed prefix is lowercased before matching, so "CR" suggests "create". The "?"
            // and "delete" aliases are never suggested.
            List<String> subCommands = List.of("create", "remove", "list", "reload", "clear", "pos1", "pos2", "help");
            return subCommands.stream()
                .filter(s -> s.startsWith(args[0].toLowerCase()))
                .collect(Collectors.toList());
        }
        
        // Region names are suggested only for the second argument of remove or delete. Matching
        // ignores case, so "sp" suggests "Spawn" as it is stored.
        if (args.length == 2 && (args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("delete"))) {
            String partial = args[1].toLowerCase();
            return plugin.getRegionManager().getAllRegions().keySet().stream()
                .filter(name -> name.toLowerCase().startsWith(partial))
                .collect(Collectors.toList());
        }
        
        // An empty list, rather than null, suppresses Bukkit's default player-name suggestions.
        return Collections.emptyList();
    }
}
