/**
 * Message codes and texts for the response factories: 200 for OK, 400 for a bad request, 403 for
 * an expired license and 500 for a server error.
 */
public enum FangJiaResponseMsg {

    /**
     * 常见响应数据
     */
    OK_MSG(200, "ok"),
    BAD_REQUEST_MSG(400, "请求参数非法"),
    LICENSE_EXPIRED(403, "授权已失效"),
    SERVER_ERROR_MSG(500, "服务器异常");

    public String msg;
    public Integer msgCode;
    private FangJiaResponseMsg(Integer msgCode, String msg) {
        this.msg = msg;
        this.msgCode = msgCode;
    }
}
