package top.eldelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bluecolored.bluemap.api.BlueMapAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Each test runs the plug-in in the stand-in server, as a server loads it, and feeds it console lines.
 */
class BuildMapTest {

    /** Steve marks 0 64 0 to 10 70 -5 in world and creates "base". */
    private static final String[] BASE = {"as Steve bm pos1", "tp Steve 10 70 -5", "as Steve bm pos2", "as Steve bm create base"};

    @TempDir
    File dir;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        output.reset();
        server = StandInServer.fromClassPath(dir, new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** What the lines printed. */
    private String run(String... lines) {
        output.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    private void restart() throws Exception {
        server.stop();
        start();
    }

    private static boolean noMarkers(BlueMapAPI api) {
        return api.getWorlds().stream().allMatch(world -> world.getMaps().stream().allMatch(map -> map.getMarkerSets().isEmpty()));
    }

    private Path data(String name) {
        return dir.toPath().resolve("plugins/BuildMap/" + name);
    }

    @Test
    void enableLoadsRegionsAndDisableRemovesMarkers() throws Exception {
        assertTrue(output.toString(StandardCharsets.UTF_8).contains("已加载 0 个区域"));
        run(BASE);
        restart();
        assertTrue(output.toString(StandardCharsets.UTF_8).contains("已加载 1 个区域"));
        assertTrue(run("bm list", "click Steve right BOW", "bluemap markers").contains("click: cancelled"));
        server.stop();
        assertTrue(noMarkers(BlueMapAPI.getInstance().orElseThrow()));
        assertTrue(output.toString(StandardCharsets.UTF_8).contains("BuildMap v1.0.0 已关闭"));
    }

    @Test
    void helpShowsVersionForEachForm() {
        String out = run("bm", "as Steve bm help", "bm ?");
        assertEquals(3, out.split("BuildMap 帮助 v1.0.0", -1).length - 1);
        assertTrue(out.contains("Steve: /bm create <名称> - 用选区创建区域"));
    }

    @Test
    void cornersByCommand() {
        assertTrue(run("bm pos1").contains("CONSOLE: 该命令只能由玩家使用"));
        String out = run("as Steve bm pos1", "tp Steve 10 70 -5", "as Steve bm pos2");
        assertTrue(out.contains("Steve: 第一个点已设置: 0, 64, 0 (world)"));
        assertTrue(out.contains("Steve: 第二个点已设置: 10, 70, -5 (world)"));
        assertTrue(out.contains("Steve: 选区完成"));
    }

    @Test
    void cornersByToolAndOtherClicksPassThrough() {
        String out = run("click Steve right TIPPED_ARROW", "tp Steve 10 70 -5", "click Steve left SPECTRAL_ARROW");
        assertEquals(2, out.split("click: cancelled", -1).length - 1);
        assertTrue(out.contains("Steve: 已用工具设置第一个点: 0, 64, 0 (world)"));
        assertTrue(out.contains("Steve: 选区大小: 11 x 6"));
        out = run("click Alex right STICK", "click Alex left hand");
        assertEquals("click: not cancelled\nclick: not cancelled\n", out);
    }

    @Test
    void createStoresDrawsAndClearsSelection() throws Exception {
        String out = run(BASE);
        assertTrue(out.contains("Steve: 区域 base 创建成功"));
        assertTrue(out.contains("Steve: X: 0 ~ 10  Z: -5 ~ 0  (World: world)"));
        assertTrue(Files.readString(data("regions.yml")).contains("name: base"));
        assertTrue(run("bluemap markers").contains("marker: world | BuildMap Regions | buildmap_region_base | base | 0.0,-5.0 ~ 10.0,0.0 | y 64.0"));
        assertTrue(run("as Steve bm create other").contains("请先用"));
        run("as Steve bm pos1", "as Steve bm pos2", "as Steve bm create 主城", "as Steve bm pos1", "as Steve bm pos2", "as Steve bm create 基地");
        assertTrue(run("bluemap markers").contains("bluemap: 3 markers"));
    }

    @Test
    void createChecks() {
        run(BASE);
        assertTrue(run("bm create x").contains("CONSOLE: 该命令只能由玩家使用"));
        assertTrue(run("as Steve bm create").contains("用法: /bm create"));
        assertTrue(run("as Steve bm create " + "a".repeat(51)).contains("不能超过 50"));
        assertTrue(run("as Steve bm create a-b").contains("只能包含"));
        assertTrue(run("as Steve bm pos1", "as Steve bm pos2", "as Steve bm create BASE").contains("区域 BASE 已存在"));
        assertTrue(run("as Alex bm create 基地").contains("请先用"));
        assertTrue(run("as Alex bm pos1", "tp Alex 5 64 5 world_nether", "as Alex bm pos2", "as Alex bm create 基地")
                .contains("两个点必须在同一个世界"));
    }

    @Test
    void removeDeletesRegionAndMarker() throws Exception {
        run(BASE);
        assertTrue(run("bm remove BASE").contains("CONSOLE: 区域 BASE 已删除"));
        assertFalse(Files.readString(data("regions.yml")).contains("base"));
        assertTrue(run("bluemap markers").contains("bluemap: 0 markers"));
    }

    @Test
    void removeAndReloadErrors() {
        run(BASE);
        assertTrue(run("as Steve bm delete base").contains("Steve: 你没有权限执行此操作"));
        assertTrue(run("as Steve bm reload").contains("Steve: 你没有权限执行此操作"));
        assertTrue(run("op Steve", "as Steve bm remove").contains("用法: /bm remove"));
        assertTrue(run("as Steve bm delete nope").contains("找不到区域 nope"));
        assertTrue(run("bm list").contains("1. base"));
    }

    @Test
    void listNumbersRegions() {
        assertTrue(run("bm list").contains("CONSOLE: 还没有任何区域"));
        run(BASE);
        String out = run("bm list");
        assertTrue(out.contains("CONSOLE: 区域列表 (共 1 个)"));
        assertTrue(out.contains("CONSOLE: 1. base - 11 x 6"));
    }

    @Test
    void reloadRereadsRegionsAndTexts() throws Exception {
        run(BASE);
        Files.writeString(data("regions.yml"), Files.readString(data("regions.yml")).replace("base", "farm"));
        Files.writeString(data("config.yml"), "language: en_US\n");
        String out = run("bm reload", "bluemap markers");
        assertTrue(out.contains("CONSOLE: Reloaded, 1 regions loaded"));
        assertTrue(out.contains("buildmap_region_farm | farm"));
        assertFalse(out.contains("buildmap_region_base"));
    }

    @Test
    void clearForgetsCorners() {
        String out = run("as Steve bm pos1", "as Steve bm pos2", "as Steve bm clear", "as Steve bm create base");
        assertTrue(out.contains("Steve: 选区已清除"));
        assertTrue(out.contains("请先用"));
    }

    @Test
    void tabCompletion() {
        assertTrue(run("tab bm RE").contains("tab: [remove, reload]"));
        run(BASE);
        assertTrue(run("tab bm delete B").contains("tab: [base]"));
    }

    @Test
    void unknownSubCommand() {
        assertTrue(run("bm fly").contains("CONSOLE: 未知的子命令"));
    }

    @Test
    void quitDropsSelection() {
        assertTrue(run("as Steve bm pos1", "as Steve bm pos2", "quit Steve", "as Steve bm create base").contains("请先用"));
    }

    @Test
    void blueMapMarkersGoDownAndComeBack() {
        run(BASE);
        String markers = run("bluemap markers");
        assertTrue(markers.contains("<td>Width:</td><td>11</td></tr><tr><td>Depth:</td><td>6</td>"));
        // Alpha runs from 0 to 1: an opaque border and a translucent fill.
        assertTrue(markers.contains("line Color[red=0, green=100, blue=0, alpha=1.0] | fill Color[red=144, green=238, blue=144, alpha=0.4]"));
        BlueMapAPI api = BlueMapAPI.getInstance().orElseThrow();
        assertTrue(run("bluemap down", "bluemap markers").contains("bluemap: down"));
        assertTrue(noMarkers(api));
        assertTrue(run("bluemap up", "bluemap markers").contains("buildmap_region_base | base"));
    }

    @Test
    void brokenRegionIsSkippedAndNamesAreEscaped() throws Exception {
        run(BASE);
        Files.writeString(data("regions.yml"), Files.readString(data("regions.yml")).replace("name: base", "name: '<b>&'")
                + "  bad: {name: bad, world: nowhere}\n");
        restart();
        assertTrue(output.toString(StandardCharsets.UTF_8).contains("Failed to load region 'bad'"));
        assertTrue(output.toString(StandardCharsets.UTF_8).contains("已加载 1 个区域"));
        assertTrue(run("bluemap markers").contains("<h2 style='color:#006400;margin:0 0 8px 0;'>&lt;b&gt;&amp;</h2>"));
    }

    @Test
    void languagesFillPlaceholdersAndMissingKeysSendNothing() throws Exception {
        Files.writeString(data("config.yml"), "language: en_US\n");
        Files.writeString(data("lang/en_US.yml"), "remove-not-found: 'No region named {name}'\n");
        restart();
        assertEquals("CONSOLE: No region named farm\n", run("bm remove farm", "bm fly"));
    }

    @Test
    void bStatsStarts() throws Exception {
        assertTrue(Files.readString(dir.toPath().resolve("plugins/bStats/config.yml")).contains("serverUuid:"));
    }
}
