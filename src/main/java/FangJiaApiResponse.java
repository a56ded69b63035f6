/*
 * A generic response envelope with a status, a message code, a message, an optional count and a
 * typed result. It is filled either by JSON parsing, through the no-arg constructor and setters,
 * or by the static factories. Each factory pairs a FangJiaResponseStatus value with a
 * FangJiaResponseMsg entry: ok() gives status 0 with code 200, and the bad-request, server-error
 * and license-expired forms give status 1 with codes 400, 500 and 403.
 */
import java.io.Serializable;

public class FangJiaApiResponse<T> implements Serializable {
    /**
     * status 赋值参考FangJiaResponseStatus
     */
    private Integer status;
    /**
     * msgCode 赋值参考FangJiaResponseMsg
     */
    private Integer msgCode;

    private Long count;

    private String msg;

    private T result;


    public FangJiaApiResponse(Integer status, Integer msgCode, String msg) {
        this.status = status;
        this.msgCode = msgCode;
        this.msg = msg;
    }

    public FangJiaApiResponse() {
    }

    /**
     * Unboxes the Integer field, so calling it before a status is set throws a
     * NullPointerException.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getResult() {
        return result;
    }

    /**
     * Returns this so a result can be chained onto a factory call, as ok(T) does.
     */
    public FangJiaApiResponse<T> setResult(T result) {
        this.result = result;
        return this;
    }

    public FangJiaApiResponse<T> setCount(Long count) {
        this.count = count;
        return this;
    }

    public int getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(int msgCode) {
        this.msgCode = msgCode;
    }

    public Long getCount() {
        return count;
    }

    public static <T> FangJiaApiResponse<T> ok() {
        return new FangJiaApiResponse<>(FangJiaResponseStatus.OK.status, FangJiaResponseMsg.OK_MSG.msgCode, FangJiaResponseMsg.OK_MSG.msg);
    }

    public static <T> FangJiaApiResponse<T> ok(T result) {
        return new FangJiaApiResponse<T>(FangJiaResponseStatus.OK.status, FangJiaResponseMsg.OK_MSG.msgCode, FangJiaResponseMsg.OK_MSG.msg).setResult(result);
    }

    /**
     * A null msg falls back to the entry's own text; for example, badRequest((String) null) gives
     * status 1, code 400 and the BAD_REQUEST_MSG text.
     */
    public static <T> FangJiaApiResponse<T> badRequest(FangJiaResponseMsg msgCode, String msg) {
        if (msg == null) {
            msg = msgCode.msg;
        }
        return new FangJiaApiResponse<>(FangJiaResponseStatus.FAIL.status, msgCode.msgCode, msg);
    }

    public static <T> FangJiaApiResponse<T> badRequest(String msg) {
        return badRequest(FangJiaResponseMsg.BAD_REQUEST_MSG, msg);
    }

    public static FangJiaApiResponse<Object> serverError() {
        return new FangJiaApiResponse<>(FangJiaResponseStatus.FAIL.status, FangJiaResponseMsg.SERVER_ERROR_MSG.msgCode, FangJiaResponseMsg.SERVER_ERROR_MSG.msg);
    }

    public static <T> FangJiaApiResponse<T> badRequest() {
        return badRequest(FangJiaResponseMsg.BAD_REQUEST_MSG, FangJiaResponseMsg.BAD_REQUEST_MSG.msg);
    }

    public static <T> FangJiaApiResponse<T> licenseExpired() {
        return new FangJiaApiResponse<>(FangJiaResponseStatus.FAIL.status, FangJiaResponseMsg.LICENSE_EXPIRED.msgCode, FangJiaResponseMsg.LICENSE_EXPIRED.msg);
    }

}
