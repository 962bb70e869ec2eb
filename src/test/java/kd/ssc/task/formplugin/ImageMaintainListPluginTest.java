/*
 * Drives ImageMaintainListPlugin on the task_billimagemap list through the Runner: viewing an
 * image, pinging the image server, syncing rows and deleting images. Each test loads its own data
 * with open. There, bill rows 1 to 3 map to images IMG-1 to IMG-3: only IMG-1 has a url, IMG-2 has
 * a message, and IMG-3 has no bos_image row. The image config is injected per test. Calls to the
 * image service are logged in bos_imagecall, which the tests read and count.
 */
package kd.ssc.task.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class ImageMaintainListPluginTest {
    private final Runner runner = new Runner();

    /**
     * The config text is spliced into bas_imageconfig, so an empty string leaves no config. The
     * list is then opened with the plugin bound.
     */
    private void open(String imageConfig) {
        Store.load("""
                {"user": {"id": 1001, "name": "li"},
                 "task_billimagemap": [{"id": 1, "billid": 501, "imagenumber": "IMG-1"}, {"id": 2, "billid": 502, "imagenumber": "IMG-2"},
                   {"id": 3, "billid": 503, "imagenumber": "IMG-3"}],
                 "bos_image": [{"imagenumber": "IMG-1", "billid": "501", "url": "http://images/1"},
                   {"imagenumber": "IMG-2", "billid": "502", "message": "still scanning"}],
                 "bas_imageconfig": [%s]}
                """.formatted(imageConfig));
        runner.exec("list task_billimagemap task_billimagemap " + ImageMaintainListPlugin.class.getName());
    }

    /**
     * Builds a config pointing at the loopback address and the given port; the tests below treat
     * enable "A" as enabled and "B" as disabled.
     */
    private static String config(int port, String enable) {
        return "{\"id\": 1, \"number\": \"IMG\", \"imagesystermip\": \"" + InetAddress.getLoopbackAddress().getHostAddress()
                + "\", \"imageport\": \"" + port + "\", \"enable\": \"" + enable + "\"}";
    }

    @Test
    void viewPhotoOpensTheImagesUrlOrShowsTheServicesMessage() {
        open("");
        // With nothing selected the op asks for one row. With rows 1 and 2 selected the url of row
        // 1 is opened.
        assertEquals("tip: 请选择一条数据。", runner.exec("op viewphoto"));
        runner.exec("select 1,2");
        assertEquals("url opened: http://images/1", runner.exec("op viewphoto"));
        runner.exec("select 2");
        assertEquals("tip: still scanning", runner.exec("op viewphoto"));
        // The call log records the current user's name.
        assertEquals("li", Store.select("bos_imagecall", null).get(0).getString("username"));
    }

    @Test
    void pingTestReachesTheEnabledImageServerOrTellsWhy() throws IOException {
        // Port 0 lets the system pick a free port, and the socket stays open while pingtest
        // connects.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            open(config(server.getLocalPort(), "A"));
            assertTrue(runner.exec("op pingtest").startsWith("success: 影像服务器连接成功。影像系统：“IMG”"));
        }
        // Opening and closing a server socket yields a port that is then very likely refused.
        int closedPort;
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = server.getLocalPort();
        }
        open(config(closedPort, "A"));
        String refused = runner.exec("op pingtest");
        assertTrue(refused.startsWith("tip: 影像服务器连接失败。") && refused.contains("端口：“" + closedPort + "”"), refused);
        // A disabled config is refused with its own tip, whatever the port.
        open(config(closedPort, "B"));
        assertEquals("tip: 影像系统配置已被禁用，请联系管理员启用相应的配置。", runner.exec("op pingtest"));
    }

    @Test
    void syncSendsEveryRowAndReportsSuccessOnlyWhenAllWent() {
        open("");
        // Row 3 has no image, so the sync reports that row's error instead of success.
        runner.exec("select 1,3");
        assertEquals("error notification: IMG-3同步至EAS出错：“no image IMG-3”。", runner.exec("op imagesync"));
        runner.exec("select 1,2");
        assertEquals("success: 同步成功。", runner.exec("op imagesync"));
        // Every selected row is sent: each of the two syncs logs two calls, giving four.
        assertEquals(4, Store.select("bos_imagecall", null).size());
        // The first logged call carries the bill id as a string inside its imagemap JSON.
        assertTrue(Store.select("bos_imagecall", null).get(0).getString("imagemap").contains("\"billid\":\"501\""));
    }

    @Test
    void deleteRemovesTheSelectedImagesAfterYesOnly() {
        open("");
        runner.exec("select 1,2");
        // Cancel keeps both images; only Yes deletes them, after which the selection is cleared
        // and the list is shown again.
        assertEquals("confirm (OKCancel): 请确认是否删除选中影像？", runner.exec("op deleteimage"));
        runner.exec("answer Cancel");
        assertEquals(2, Store.select("bos_image", null).size());
        runner.exec("op deleteimage");
        assertTrue(runner.exec("answer Yes").startsWith("selected: none\nrows of task_billimagemap:"));
        assertEquals(0, Store.select("bos_image", null).size());
    }
}
