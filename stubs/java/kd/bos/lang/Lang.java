// Stand-in for the platform's kd.bos.lang.Lang: the languages a text can be in.
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US;

    public static Lang get() {
        return kd.bos.context.RequestContext.get().getLang();
    }
}
