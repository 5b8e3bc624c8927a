/*
 * Carries the outcome of one file-version match back to the caller as a plain holder with no
 * logic. The caller fills it through the setters, and nothing here keeps a matched version and an
 * error reason from both being set, so readers check each field themselves.
 */
package kd.sdk.swc.hcdm.common.adjfile;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Result of matching one {@link AdjFileMatchParam}: the matched file version, or the reason no
 * version could be used together with the disabled versions involved.
 */
public class AdjfileMatchResult {

    /**
     * Same key as AdjFileMatchParam.unionId, which identifies the request in the result map.
     */
    private String unionId;

    private DynamicObject adjfileVersion;

    private AdjfileNotFoundErrorEnum adjfileNotFoundErrorEnum;

    /**
     * Null until set: unlike the list holders in stdtab, no empty list is created by default.
     */
    private List<DynamicObject> unableAdjfileVersions;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public DynamicObject getAdjfileVersion() {
        return adjfileVersion;
    }

    public void setAdjfileVersion(DynamicObject adjfileVersion) {
        this.adjfileVersion = adjfileVersion;
    }

    public AdjfileNotFoundErrorEnum getAdjfileNotFoundErrorEnum() {
        return adjfileNotFoundErrorEnum;
    }

    public void setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum adjfileNotFoundErrorEnum) {
        this.adjfileNotFoundErrorEnum = adjfileNotFoundErrorEnum;
    }

    public List<DynamicObject> getUnableAdjfileVersions() {
        return unableAdjfileVersions;
    }

    public void setUnableAdjfileVersions(List<DynamicObject> unableAdjfileVersions) {
        this.unableAdjfileVersions = unableAdjfileVersions;
    }
}
