// Stand-in for the platform's kd.swc.hsbp.business.servicehelper.SWCCertCommonHelper: the usage-certificate check; it always refuses.
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;

/**
 * The usage-certificate (licence) check of the salary cloud. The stand-in holds no certificates, so every check
 * refuses: no person may occupy a certificate and the count is exhausted.
 */
public final class SWCCertCommonHelper {
    private static final String NO_CERT = "No usage certificate is available for %s (%s).";

    private SWCCertCommonHelper() {
    }

    private static String message(String appId, String formId) {
        return String.format(NO_CERT, formId, appId);
    }

    private static Map<String, Object> msg(String appId, String formId) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        msg.put("message", message(appId, formId));
        msg.put("showMessage", "true");
        return msg;
    }

    /** Whether the persons may take certificates: refused for all of them ("result" false, "datas" the refused ids). */
    public static Map<String, Object> verifyCertForApply(String appId, String formId, List<Long> personIndexIds) {
        Map<String, Object> result = new HashMap<>();
        result.put("result", Boolean.FALSE);
        result.put("datas", personIndexIds == null ? new ArrayList<Long>() : new ArrayList<>(personIndexIds));
        result.put("msg", msg(appId, formId));
        return result;
    }

    /** Whether the persons are forbidden for lack of certificates: forbidden. */
    public static Map<String, Object> verifyCert(String appId, String formId, List<Long> personIndexIds) {
        Map<String, Object> result = new HashMap<>();
        result.put("isforbidden", Boolean.TRUE);
        result.put("datas", personIndexIds == null ? new ArrayList<Long>() : new ArrayList<>(personIndexIds));
        result.put("msg", msg(appId, formId));
        return result;
    }

    /** The certificate count state: forbidden. */
    public static Map<String, String> verifyCertCount(String appId, String formId) {
        Map<String, String> result = new HashMap<>();
        result.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        result.put("message", message(appId, formId));
        result.put("showMessage", "true");
        return result;
    }

    /** Occupies certificates for the persons: refused whenever there is someone to occupy one for. */
    public static void updateCert(String appId, String formId, List<Long> personIndexIds) {
        // This stub throws for any non-empty list, whereas the platform's helper occupies
        // certificates while licences remain rather than always refusing.
        if (personIndexIds != null && !personIndexIds.isEmpty()) {
            throw new KDBizException(message(appId, formId));
        }
    }

    /** Releases the persons' certificates; none is ever occupied, so nothing changes. */
    public static void releaseCert(String appId, String formId, List<Long> personIndexIds) {
        // nothing is occupied on the stand-in
    }
}
