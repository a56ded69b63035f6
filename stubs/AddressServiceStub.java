/*
 * Stand-in for the remote address services that BatchTest and RiskLevelTest call, which can't be
 * had here. It answers the two paths they ask on the port given as its argument, working each
 * answer out of the address text itself: the address is split at the administrative suffixes,
 * and that one split gives both the five-level division structure and the risk level. Not the
 * real services: it holds no code table and keeps no accounts, so townshipCode stays empty and
 * the token is not checked.
 */
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressServiceStub {

    //省、市、区县、乡镇街道、村社区，其余为详细地址
    private static final Pattern LEVELS = Pattern.compile("(.+?(?:省|自治区)|(?:北京|上海|天津|重庆)市)?"
            + "(.+?(?:州?市|州|盟|地区))?(.+?(?:区|县|市|旗))?(.+?(?:镇|乡|街道))?(.+?(?:村|社区))?(.*)", Pattern.DOTALL);

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("stand-in listening on port " + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/FangJiaAddressService/fiveDivisionStructure", exchange -> {
            DivisionStructuredAddress result = split(address(exchange));
            answer(exchange, result == null ? FangJiaApiResponse.badRequest() : FangJiaApiResponse.ok(result));
        });
        server.createContext("/address/risk", exchange -> {
            DivisionStructuredAddress result = split(address(exchange));
            if (result == null) {
                answer(exchange, FangJiaApiResponse.badRequest());
                return;
            }
            //省市区齐全为低，全无为高，其余为中
            boolean none = (result.getProvince() + result.getCity() + result.getDistrict()).isEmpty();
            RiskLevelInfo riskLevelInfo = new RiskLevelInfo();
            riskLevelInfo.setRiskLevel("是".equals(result.getAddrVerify()) ? "低" : none ? "高" : "中");
            answer(exchange, FangJiaApiResponse.ok(riskLevelInfo));
        });
        server.start();
        return server;
    }

    /**
     * Splits an address into its levels; an empty address gives null.
     */
    private static DivisionStructuredAddress split(String address) {
        if (address.isEmpty()) {
            return null;
        }
        Matcher matcher = LEVELS.matcher(address);
        matcher.matches();
        String[] parts = new String[6];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = matcher.group(i + 1) == null ? "" : matcher.group(i + 1);
        }
        DivisionStructuredAddress result = new DivisionStructuredAddress();
        result.setProvince(parts[0]);
        result.setCity(parts[1]);
        result.setDistrict(parts[2]);
        result.setTownship(parts[3]);
        result.setTownshipCode("");
        result.setCommunity(parts[4]);
        result.setFormatAddress(String.join("", parts));
        boolean agriculture = parts[4].endsWith("村") || parts[3].endsWith("乡") || parts[3].endsWith("镇");
        result.setIsAgriculture(agriculture ? "是" : "否");
        boolean verified = !parts[0].isEmpty() && !parts[1].isEmpty() && !parts[2].isEmpty();
        result.setAddrVerify(verified ? "是" : "否");
        return result;
    }

    private static String address(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("address=")) {
                    return URLDecoder.decode(pair.substring("address=".length()), "UTF-8");
                }
            }
        }
        return "";
    }

    private static void answer(HttpExchange exchange, FangJiaApiResponse<?> response) throws IOException {
        byte[] body = JSONObject.toJSONString(response).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
