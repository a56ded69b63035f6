/**
 * Top-level outcome codes for responses: 0 means OK and 1 means failure, each with a short text.
 */
public enum FangJiaResponseStatus {

    /**
     * 常见响应数据
     */
    OK(0, "ok"),
    FAIL(1, "失败");

    public final int status;
    public final String msg;
    private FangJiaResponseStatus(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }
}
