/*
 * Mutable carrier for the print hooks. The caller fixes the source at construction and sets the
 * parameters. A plugin may then fill the download file name and a per-person text map.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event;

import java.util.Map;

/**
 * 调薪确认单打印事件：下载文件名与打印内容
 */
public class AdjConfirmPrintEvent {

    /**
     * Set once in the constructor and typed only as Object, so a reader must cast it to use it.
     */
    private final Object source;

    /**
     * 打印参数
     */
    private Map<String, Object> parameterMap;

    /**
     * 下载文件名，为空时使用默认文件名
     */
    private String fileName;

    /**
     * 调薪确认人员id -> 打印文本，为空时使用模板生成的文本
     */
    private Map<Long, String> textContentMap;

    public AdjConfirmPrintEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public Map<String, Object> getParameterMap() {
        return parameterMap;
    }

    public void setParameterMap(Map<String, Object> parameterMap) {
        this.parameterMap = parameterMap;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Map<Long, String> getTextContentMap() {
        return textContentMap;
    }

    /**
     * Stores the given map itself rather than a copy, so later changes the caller makes to that
     * map are seen through getTextContentMap.
     */
    public void setTextContentMap(Map<Long, String> textContentMap) {
        this.textContentMap = textContentMap;
    }
}
