/*
 * Runs BatchTest and RiskLevelTest end to end against the stand-in services in stubs/, on
 * spreadsheets written here, through a small proxy that records what each program asks.
 */
import com.alibaba.excel.EasyExcel;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.RestTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

public class ProgramsTest {

    /**
     * A fills province, city, district, township and community, so the stub marks it verified and
     * agricultural; B has no city part and comes back unverified.
     */
    private static final String A = "浙江省杭州市西湖区转塘街道龙坞村1号";
    private static final String B = "北京市朝阳区建国路88号";

    private static HttpServer stub;
    private static HttpServer proxy;
    /**
     * Synchronized because the proxy's handler adds to it on the server's thread while the test
     * thread clears and reads it.
     */
    private static final List<String> asked = Collections.synchronizedList(new ArrayList<>());

    @TempDir
    File dir;

    @BeforeAll
    public static void startServices() throws Exception {
        // Port 0 lets the operating system choose a free port, which is read back from getAddress.
        stub = AddressServiceStub.start(0);
        String stubAddress = "http://127.0.0.1:" + stub.getAddress().getPort();
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            // Forwards the path and raw query unchanged to the stub and passes its body back with
            // status 200.
            byte[] body = new RestTemplate().getForObject(URI.create(stubAddress + exchange.getRequestURI()), byte[].class);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        proxy.start();
        System.setProperty("IP", "127.0.0.1:" + proxy.getAddress().getPort());
    }

    @AfterAll
    public static void stopServices() {
        proxy.stop(0);
        stub.stop(0);
    }

    /**
     * Writes the rows to a single sheet with no separate head, so "ID"/"地址" is an ordinary first
     * row; the returned output file does not exist yet, which the refusal test depends on.
     */
    private File input(List<List<String>> rows) {
        File source = new File(dir, "in.xlsx");
        EasyExcel.write(source).sheet().doWrite(rows);
        System.setProperty("sourceFilePath", source.getPath());
        System.setProperty("aimFilePath", new File(dir, "out.xlsx").getPath());
        return new File(dir, "out.xlsx");
    }

    private File input() {
        return input(Arrays.asList(Arrays.asList("ID", "地址"), Arrays.asList("1", A), Arrays.asList("2", B),
                Arrays.asList("3", A), Arrays.asList("4"), Arrays.asList("5", "")));
    }

    private static List<List<String>> output(File file) {
        List<List<String>> rows = new ArrayList<>();
        // headRowNumber(0) reads the header row back as data so it is compared too; cells written
        // empty, such as the stub's townshipCode and row 5's address, read back as null.
        for (Map<Integer, String> row : EasyExcel.read(file).headRowNumber(0).sheet().<Map<Integer, String>>doReadSync()) {
            rows.add(new ArrayList<>(row.values()));
        }
        return rows;
    }

    @Test
    public void batchTestAppendsNineLevelsAskingEachAddressOnce() throws Exception {
        File aim = input();
        asked.clear();

        new BatchTest().run();

        // The nine level columns follow the original two; rows 4 and 5 keep only their ID and no
        // level columns.
        assertEquals(Arrays.asList(
                Arrays.asList("ID", "地址", "省份", "城市", "区域", "乡镇街道", "街道编码", "居委村委", "标准化地址", "是否涉农", "地址验证"),
                Arrays.asList("1", A, "浙江省", "杭州市", "西湖区", "转塘街道", null, "龙坞村", A, "是", "是"),
                Arrays.asList("2", B, "北京市", null, "朝阳区", null, null, null, B, "否", "否"),
                Arrays.asList("3", A, "浙江省", "杭州市", "西湖区", "转塘街道", null, "龙坞村", A, "是", "是"),
                Arrays.asList("4", null), Arrays.asList("5", null)), output(aim));
        // One request each for rows 1 to 3, including A twice; rows 4 and 5, with a missing or
        // empty address, send none.
        assertEquals(3, asked.size());
    }

    @Test
    public void riskLevelTestAppendsLevelOnlyToOkAnswers() throws Exception {
        File aim = input();
        asked.clear();

        new RiskLevelTest().run();

        // A gets 低 because it is verified; B gets 中 because it has a province and district but is
        // not verified.
        assertEquals(Arrays.asList(Arrays.asList("ID", "地址", "评级"), Arrays.asList("1", A, "低"), Arrays.asList("2", B, "中"),
                Arrays.asList("3", A, "低"), Arrays.asList("4", null), Arrays.asList("5", null)), output(aim));
        assertEquals(3, asked.size());
    }

    @Test
    public void batchTestRefusesMoreThan100000RowsBeforeAnyRequest() {
        List<List<String>> rows = new ArrayList<>();
        // Counting 0 to 100001 inclusive gives 100002 rows, which still exceeds 100000 even if the
        // first is taken as a header.
        for (int i = 0; i <= 100001; i++) {
            rows.add(Arrays.asList(String.valueOf(i), A));
        }
        File aim = input(rows);
        asked.clear();

        assertThrows(RuntimeException.class, () -> new BatchTest().run());
        // No proxy request and no output file show that the row count is refused before any
        // address is sent or anything is written.
        assertEquals(0, asked.size());
        assertFalse(aim.exists());
    }
}
