/*
 * Starts the plugin: it builds the language and message layer first, then the region, selection
 * and map-rendering managers, registers the command handler and player listener, starts usage
 * metrics, and ties marker rendering to BlueMap's own enable and disable events. Other classes
 * reach these shared managers through the getters. The fields stay null until onEnable has
 * assigned them, so callers depend on onEnable having run first.
 */
package top.eldelin;

import org.bstats.bukkit.Metrics;

import de.bluecolored.bluemap.api.BlueMapAPI;

import java.util.Optional;

import org.bukkit.plugin.java.JavaPlugin;

import top.eldelin.commands.BuildMapCommand;
import top.eldelin.listeners.PlayerListener;
import top.eldelin.managers.BlueMapManager;
import top.eldelin.managers.RegionManager;
import top.eldelin.managers.SelectionManager;
import top.eldelin.utils.LanguageManager;
import top.eldelin.utils.MessageUtil;

/**
 * BuildMap - 区域框选标注插件
 * 
 * <p>主插件类，负责插件的生命周期管理、组件初始化和资源管理。</p>
 * 
 * @see RegionManager 区域管理器
 * @see SelectionManager 选区管理器
 * @see BlueMapManager BlueMap渲染管理器
 */
public class BuildMap extends JavaPlugin {
    
    /**
     * bStats 插件统计 ID
     * 用于统计插件使用情况
     */
    private static final int BSTATS_PLUGIN_ID = 31052;
    
    /** 区域管理器 - 管理所有已创建的区域 */
    private RegionManager regionManager;
    
    /** 选区管理器 - 管理玩家的临时选区 */
    private SelectionManager selectionManager;
    
    /** BlueMap管理器 - 负责BlueMap地图上的区域渲染 */
    private BlueMapManager blueMapManager;
    
    /** 语言管理器 - 管理插件的多语言支持 */
    private LanguageManager languageManager;
    
    /** 消息工具类 - 处理消息发送和格式化 */
    private MessageUtil messageUtil;
    
    /** bStats 统计组件 */
    private Metrics metrics;
    
    /**
     * 插件启用时调用
     * 初始化所有组件并注册命令、事件监听器
     */
    @Override
    public void onEnable() {
        // 初始化语言管理器（必须在其他组件之前）
        languageManager = new LanguageManager(this);
        // MessageUtil is given the language manager, so it must be created after it, and both must
        // exist before any other component sends a message.
        messageUtil = new MessageUtil(languageManager);
        
        getLogger().info("§a========== BuildMap 区域框选标注插件 ==========");
        getLogger().info("§b作者: ExampleAuthor");
        getLogger().info("§b版本: v" + this.getPluginMeta().getVersion());
        getLogger().info("§7正在加载区域数据...");
        
        // 初始化核心组件
        regionManager = new RegionManager(this);
        selectionManager = new SelectionManager();
        // BlueMapManager receives the region manager, so the region manager has to be constructed
        // before it.
        blueMapManager = new BlueMapManager(this, regionManager);
        
        // 注册命令执行器和补全器
        getCommand("buildmap").setExecutor(new BuildMapCommand(this));
        // Executor and tab completer are two separate BuildMapCommand instances, but each holds
        // only the final plugin reference, so they behave the same.
        getCommand("buildmap").setTabCompleter(new BuildMapCommand(this));
        
        // 注册事件监听器
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        
        // 初始化 bStats 统计组件
        try {
            // A failure here is only logged as a warning and enabling continues without metrics;
            // the metrics field then stays null.
            metrics = new Metrics(this, BSTATS_PLUGIN_ID);
            getLogger().info("§7bStats 统计已启用 (ID: " + BSTATS_PLUGIN_ID + ")");
        } catch (Exception e) {
            getLogger().warning("bStats 初始化失败: " + e.getMessage());
        }
        
        // 初始化BlueMap相关功能
        Optional<BlueMapAPI> apiOptional = BlueMapAPI.getInstance();
        // Markers are set up at once only when a BlueMap API instance already exists at this
        // point.
        if (apiOptional.isPresent()) {
            blueMapManager.initialize(apiOptional.get());
        }

        // 注册BlueMap生命周期回调
        // BlueMap启用时自动初始化区域标记
        BlueMapAPI.onEnable(api -> {
            getLogger().info("§aBlueMap API 已启用，正在初始化区域标记...");
            // The manager is handed the API instance that BlueMap passes to this callback.
            blueMapManager.initialize(api);
        });

        // BlueMap禁用时清理资源
        BlueMapAPI.onDisable(api -> {
            getLogger().info("§cBlueMap API 已关闭，正在清理区域标记...");
            // Clears markers when BlueMap shuts down while this plugin stays loaded.
            blueMapManager.shutdown();
        });
        
        // 输出加载信息
        getLogger().info("§a✓ 已加载 " + regionManager.getCount() + " 个区域");
        getLogger().info("§7使用 /bm help 查看帮助");
        getLogger().info("§a================================================");
    }
    
    /**
     * 插件禁用时调用
     * 清理所有资源和数据
     */
    @Override
    public void onDisable() {
        // 关闭BlueMap管理器，清理所有标记
        if (blueMapManager != null) {
            // The null check covers a disable that happens before onEnable assigned the manager.
            blueMapManager.shutdown();
        }
        
        // 输出关闭信息
        getLogger().info("§cBuildMap v" + this.getPluginMeta().getVersion() + " 已关闭");
        getLogger().info("§c感谢使用 BuildMap - ExampleAuthor");
    }
    
    /**
     * 获取区域管理器
     * 
     * @return 区域管理器实例
     */
    public RegionManager getRegionManager() {
        // Null until onEnable has run.
        return regionManager;
    }
    
    /**
     * 获取选区管理器
     * 
     * @return 选区管理器实例
     */
    public SelectionManager getSelectionManager() {
        return selectionManager;
    }
    
    /**
     * 获取BlueMap管理器
     * 
     * @return BlueMap管理器实例
     */
    public BlueMapManager getBlueMapManager() {
        return blueMapManager;
    }
    
    /**
     * 获取语言管理器
     * 
     * @return 语言管理器实例
     */
    public LanguageManager getLanguageManager() {
        return languageManager;
    }
    
    /**
     * 获取消息工具类
     * 
     * @return 消息工具类实例
     */
    public MessageUtil getMessageUtil() {
        return messageUtil;
    }
}
