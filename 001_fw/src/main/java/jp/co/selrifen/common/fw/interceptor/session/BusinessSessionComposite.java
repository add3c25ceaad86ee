/*
 * Serializable holder that exposes a BusinessSession through one getter.
 */
package jp.co.selrifen.common.fw.interceptor.session;

import java.io.Serializable;

public interface BusinessSessionComposite extends Serializable {
  public BusinessSession getBusinessSession();
}
