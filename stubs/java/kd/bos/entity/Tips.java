// Stand-in for the platform's kd.bos.entity.Tips: the tip a form field shows (its kind and its text).
package kd.bos.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class Tips implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    private LocaleString content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LocaleString getContent() {
        return content;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }
}
