/*
 * Builds a new BusinessSession holding those JSF web-session attributes whose names appear in
 * attributeNames; every other attribute is skipped, and an empty list yields an empty
 * BusinessSession. Keys are turned into strings before matching, and values are set as they come
 * from the session map.
 */
package jp.co.selrifen.common.fw.web;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

import jp.co.selrifen.common.fw.interceptor.session.BusinessSession;

/**
 * WebのセッションからBusinessSessionにセッションのコピーを作成する<br>
 */
public class WebBusinessSessionFactoryBean {

	private List attributeNames = new ArrayList();

	/**
	 * BusinessSessionを作成する<br>
	 * ビジネスセッションを作成して、Webセッションから対象の属性をコピーする
	 * @return BusinessSession
	 */
	public BusinessSession create() {
		Map sessionMap = getSessionMap();
		BusinessSession session = new BusinessSession();
		for (Iterator i = sessionMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			// Matching uses List.contains, i.e. equals on the string key.
			if (isTargetAttribute(String.valueOf(entry.getKey()))) {
				session.setAttribute(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
		return session;
	}
	
	/**
	 * attributeNamesに定義されている属性か
	 * @param name
	 * @return boolean 対象の時true
	 */
	private boolean isTargetAttribute(String name) {
		return getAttributeNames().contains(name);
	}
	
	protected Map getSessionMap() {
		FacesContext context = FacesContext.getCurrentInstance();
		// Needs an active JSF request: otherwise getCurrentInstance() is null and this call throws
		// NullPointerException.
		return context.getExternalContext().getSessionMap();
	}

	/**
	 * inject
	 * @param attributes
	 */
	public void setAttributeNames(List attributes) {
		this.attributeNames = attributes;
	}

	/**
	 * @return Returns the attributes.
	 */
	public List getAttributeNames() {
		return attributeNames;
	}

}
