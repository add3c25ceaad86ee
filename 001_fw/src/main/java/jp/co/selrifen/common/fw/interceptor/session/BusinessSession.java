/*
 * Keeps named attributes in one HashMap; setAttribute stores or replaces a value, getAttribute
 * returns null for an unknown name, and getAttributeNames enumerates the current keys in no fixed
 * order.
 */
package jp.co.selrifen.common.fw.interceptor.session;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * 業務層に渡すセッション<br>
 * Webセッションから選んだ属性を持ち、BusinessSessionCompositeで戻される。
 */
public class BusinessSession implements Serializable {

    private Map attributes = new HashMap();

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Enumeration getAttributeNames() {
        return Collections.enumeration(attributes.keySet());
    }
}
