// Stand-in for the platform's kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum: the kinds of usage-certificate prompt (forbidden, exceeded, warning).
package kd.hr.hbp.bussiness.cert;

public enum HRCertPromptInfoTypeEnum {
    FORBIDDEN("forbidden"),
    EXCEED("exceed"),
    WARNING("warning");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
