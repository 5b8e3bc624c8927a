/*
 * Generates one-time codes for salary-adjustment confirmation login and keeps the latest one per
 * user and channel. An image code is 4 random symbols drawn into a PNG, which is stored in the
 * temp file cache and exposed by URL. An SMS code is 6 digits; it is persisted as a verification
 * record, and the record id and localized message text go into the returned dto. Both paths put
 * the dto into a static in-memory map under cacheKey, and getCacheRandCode reads that entry back,
 * evicting it once it has expired.
 */
package kd.swc.hcdm.business.adjapprbill.adjconfirm;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.swc.hcdm.business.adjapplication.interfaces.dto.VerifyCodeDto;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 调薪确认登录验证码帮助类。
 * 图片验证码：生成 4 位字符并绘制成 PNG 临时文件；短信验证码：生成 6 位数字，保存一条
 * 验证记录（hcdm_adjcfmverify），记录 ID 作为消息的业务数据 ID。
 * 最近生成的验证码按当前用户和验证码类型缓存 5 分钟，登录校验时取出比对。
 */
public class LoginVerifyCodeHelper {

    private static final Log LOGGER = LogFactory.getLog(LoginVerifyCodeHelper.class);

    public static final String ENTITY_VERIFY = "hcdm_adjcfmverify";

    /** 验证码类型：图片 */
    public static final String CODE_TYPE_IMAGE = "1";

    /** 验证码类型：短信 */
    public static final String CODE_TYPE_SMS = "2";

    /** 验证码有效期（毫秒） */
    private static final long EXPIRE_MILLIS = 5L * 60L * 1000L;

    /**
     * 32 symbols, so randomCode draws each of the 4 positions uniformly from 32.
     */
    private static final String IMAGE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static final int IMAGE_CODE_LENGTH = 4;

    private static final int SMS_CODE_LENGTH = 6;

    /**
     * One shared SecureRandom supplies both the code characters and the image noise.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Process-local map keyed by cacheKey. Each put overwrites that user's previous code of the
     * same type, and an entry is removed only when it is read after expiry.
     */
    private static final Map<String, VerifyCodeDto> CODE_CACHE = new ConcurrentHashMap<>(16);

    private LoginVerifyCodeHelper() {
    }

    /**
     * 生成图片验证码，图片保存为临时文件。
     *
     * @return 验证码（code、url、过期时间）
     */
    public static VerifyCodeDto getVerifyCodeImageUrl() {
        String code = randomCode(IMAGE_CHARS, IMAGE_CODE_LENGTH);
        byte[] image = drawCodeImage(code);
        // The temp file lifetime matches the code lifetime: 300000 ms / 1000 = 300 seconds.
        int timeoutSeconds = (int) (EXPIRE_MILLIS / 1000L);
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl("adjconfirm_verifycode_" + System.currentTimeMillis() + ".png", image, timeoutSeconds);
        VerifyCodeDto dto = new VerifyCodeDto();
        dto.setCode(code);
        dto.setUrl(url);
        dto.setExpireTime(new Date(System.currentTimeMillis() + EXPIRE_MILLIS));
        // Stored under the image key, so getCacheRandCode(true) returns this dto.
        CODE_CACHE.put(cacheKey(true), dto);
        return dto;
    }

    /**
     * 生成短信验证码并保存验证记录。
     *
     * @param adjConfirmPersonId 调薪确认人员ID
     * @param phone 接收手机号
     * @return 验证码（code、验证记录 id、短信内容、过期时间）
     */
    public static VerifyCodeDto getVerifyCodeSms(Long adjConfirmPersonId, String phone) {
        String code = randomCode("0123456789", SMS_CODE_LENGTH);
        Date now = new Date();
        Date expireTime = new Date(now.getTime() + EXPIRE_MILLIS);
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_VERIFY);
        DynamicObject verifyObj = helper.generateEmptyDynamicObject();
        // The id is assigned before the save so the same value can be returned in the dto.
        long id = ORM.create().genLongId(ENTITY_VERIFY);
        verifyObj.set("id", id);
        verifyObj.set("adjconfirmperson", adjConfirmPersonId);
        verifyObj.set("phone", phone);
        verifyObj.set("verifycode", code);
        verifyObj.set("codetype", CODE_TYPE_SMS);
        verifyObj.set("createtime", now);
        verifyObj.set("expiretime", expireTime);
        // The record is saved before the dto is cached, so if saveOne throws, the previously
        // cached SMS code stays in place.
        helper.saveOne(verifyObj);

        VerifyCodeDto dto = new VerifyCodeDto();
        dto.setId(id);
        dto.setCode(code);
        dto.setExpireTime(expireTime);
        // The message is loaded as a localized resource, with the code substituted for {0}.
        dto.setMessage(ResManager.loadKDString("您的调薪确认验证码为：{0}，5分钟内有效，请勿泄露。",
                "LoginVerifyCodeHelper_0", "swc-hcdm-business", new Object[]{code}));
        // Replaces any earlier SMS code cached for this user.
        CODE_CACHE.put(cacheKey(false), dto);
        LOGGER.info("LoginVerifyCodeHelper sms verify code created, verify id={}, adjConfirmPersonId={}", id, adjConfirmPersonId);
        return dto;
    }

    /**
     * 取当前用户最近一次生成且未过期的验证码。
     *
     * @param isImageCode true 取图片验证码，false 取短信验证码
     * @return 验证码，没有或已过期时返回 null
     */
    public static VerifyCodeDto getCacheRandCode(boolean isImageCode) {
        String key = cacheKey(isImageCode);
        VerifyCodeDto dto = CODE_CACHE.get(key);
        if (dto == null) {
            return null;
        }
        // A code stays valid up to and including its expiry millisecond, and a null expiry never
        // expires.
        if (dto.getExpireTime() != null && dto.getExpireTime().getTime() < System.currentTimeMillis()) {
            // The two-argument remove deletes the entry only if it is still this dto, so a code
            // generated meanwhile by another thread is not dropped.
            CODE_CACHE.remove(key, dto);
            return null;
        }
        return dto;
    }

    private static String cacheKey(boolean isImageCode) {
        RequestContext context = RequestContext.get();
        String account = context == null ? "" : context.getAccountId();
        long userId = context == null ? 0L : context.getCurrUserId();
        // For example, account A, user 42 and an image code give the key A_42_1.
        return account + "_" + userId + "_" + (isImageCode ? CODE_TYPE_IMAGE : CODE_TYPE_SMS);
    }

    private static String randomCode(String chars, int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each position is drawn independently, so repeats are allowed. Length 6 over ten
            // digits gives 10^6 possible codes.
            builder.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return builder.toString();
    }

    private static byte[] drawCodeImage(String code) {
        int width = 100;
        int height = 36;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, width, height);
            // Six lines in random colors, each component below 200, are drawn first so the
            // characters drawn later sit on top of them.
            for (int i = 0; i < 6; i++) {
                graphics.setColor(new Color(RANDOM.nextInt(200), RANDOM.nextInt(200), RANDOM.nextInt(200)));
                graphics.drawLine(RANDOM.nextInt(width), RANDOM.nextInt(height), RANDOM.nextInt(width), RANDOM.nextInt(height));
            }
            graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
            for (int i = 0; i < code.length(); i++) {
                // Character colors stay below 120 per component, darker than the white background.
                // Each character starts 22 px right of the previous one from x=10, so the fourth
                // starts at x=76 within the 100 px width.
                graphics.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), RANDOM.nextInt(120)));
                graphics.drawString(String.valueOf(code.charAt(i)), 10 + i * 22, 27);
            }
        } finally {
            // Disposed in finally so the graphics resources are released even if drawing throws.
            graphics.dispose();
        }
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            // An encoding I/O failure is rethrown as a business exception that carries only the
            // message.
            throw new KDBizException(e.getMessage());
        }
    }
}
