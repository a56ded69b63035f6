/*
 * Checks the FangJiaApiResponse envelope: what each factory gives, the fallback of a null msg to
 * the entry's own text, and a service's JSON answer parsed back by fastjson.
 */
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class FangJiaApiResponseTest {

    /**
     * Compares only status, msgCode and msg; the result and count are checked on their own where a
     * test needs them.
     */
    private static void assertEnvelope(int status, int msgCode, String msg, FangJiaApiResponse<?> response) {
        assertEquals(status, response.getStatus());
        assertEquals(msgCode, response.getMsgCode());
        assertEquals(msg, response.getMsg());
    }

    @Test
    public void factoriesPairStatusWithMessageEntry() {
        // Success pairs status 0 with msgCode 200, while every failure factory below pairs status
        // 1 with 400, 500 or 403.
        assertEnvelope(0, 200, "ok", FangJiaApiResponse.ok());
        assertEquals("结果", FangJiaApiResponse.ok("结果").getResult());
        assertEnvelope(1, 400, "请求参数非法", FangJiaApiResponse.badRequest());
        assertEnvelope(1, 400, "地址为空", FangJiaApiResponse.badRequest("地址为空"));
        // The cast picks the String overload of badRequest for the null argument.
        assertEnvelope(1, 400, "请求参数非法", FangJiaApiResponse.badRequest((String) null));
        assertEnvelope(1, 500, "服务器异常", FangJiaApiResponse.serverError());
        assertEnvelope(1, 403, "授权已失效", FangJiaApiResponse.licenseExpired());
    }

    @Test
    public void parsesServiceAnswerWithFastjson() {
        String text = "{\"status\":0,\"msgCode\":200,\"msg\":\"ok\",\"count\":2,\"result\":{\"riskLevel\":\"低\"}}";

        // With the raw class and no type argument, fastjson leaves result as a JSONObject, which
        // is why it is converted to RiskLevelInfo below.
        FangJiaApiResponse<JSONObject> response = JSONObject.parseObject(text, FangJiaApiResponse.class);

        assertEnvelope(0, 200, "ok", response);
        // count parses as a Long, so the expected value must be Long.valueOf(2); an Integer 2
        // would not be equal.
        assertEquals(Long.valueOf(2), response.getCount());
        assertEquals("低", JSONObject.toJavaObject(response.getResult(), RiskLevelInfo.class).getRiskLevel());
    }
}
