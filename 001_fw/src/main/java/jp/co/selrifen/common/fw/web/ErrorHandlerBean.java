package jp.co.selrifen.common.fw.web;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Exceptionからjsfのforwardを抽選するクラス<br>
 * interceptorで捕捉したerrorをキーに画面のforwardを判定するためのクラス。<br>
 * forwardMapにエラークラス名:forward名をpropertiesで記述する。<br>
 * フレームワークで発生したエラークラスの場合は判別ができる。<BR>
 * ただし例えば、システムで発生したJNDIをlookupできない場合などは、<br>
 * NamingExceptionが発生して、このクラスにくる。<br>
 * よってforwardMapのError以下の設定を<br>
 * 汎用的な名前にすると、フレームワークで発生したエラーもシステムで作成したエラーも<BR>
 * 同一画面で処理するので、区別するためにはエラークラスをキーにして<br>
 * forwardの区別分けを行うこと。<br>
 *
 */
public class ErrorHandlerBean {
	
	//--------------------------------------------------
	// Property
	//--------------------------------------------------
	/** forward Map */
	private Map forwardMap;

	/** default forward name */
	private String defaultForward = "error";

	/** System Exceptionがわかればいいのでクラス名を固定で持つ */
	private static final String OBJECT_FULL_QUALIFIED_CLASS_NAME = Object.class.getName();

	//--------------------------------------------------
	// method
	//--------------------------------------------------
	/**
	 * エラークラスを取り出してforwardを返す<br>
	 * 設定されたerror forwardを抽選する。<br>
	 * forwardMapで設定したforwardをエラーのクラス名をキーにして抽選する。<br>
	 * 抽選するときは、<br>
	 * Throwableクラスの完全限定名<br>
	 * →Throwableのスーパークラス名<br>
	 * →Throwableのインタフェース名<br>
	 * →デフォルトエラー<br>
	 * の順に抽選をする。<br>
	 * @param t Throwable
	 * @return forward名
	 */
	public String forward(Throwable t) {
		// A missing map or a null throwable falls straight back to the default forward.
		if ((forwardMap == null) || (t == null)) {
			return getDefaultForward();
		}
		// The first lookup is an exact match on the fully qualified class name, so it takes
		// priority over any supertype entry.
		Class klass = t.getClass();
		Object forwarder;
		
		//クラス名で一致するエラーforwardを検索
		forwarder = forwardMap.get(klass.getName());
		if (forwarder != null) {
			return forwarder.toString();
		}
		
		//クラスでinstanceofで一致するエラーforwardを検索
		forwarder = findBySuperClass(klass);
		if (forwarder != null) {
			return forwarder.toString();
		}
		
		//一致するエラーforwardが存在しない場合はデフォルトforwardを返す
		return defaultForward;
	}
	
	/**
	 * スーパークラスで判定。forwardMapからforwardを抽選する。
	 * @param klass class
	 * @return forward name
	 */
	private Object findBySuperClass(Class klass) {
		
		// Only the supertypes of the thrown class are considered here, because an exact match has
		// already been tried.
		Class superClass = klass.getSuperclass();
		
		//objectはすべてのクラスのスーパークラスなので分岐
		if (OBJECT_FULL_QUALIFIED_CLASS_NAME.equals(superClass.getName())) {
			// When the direct superclass is Object, no mapped exception type can be a supertype,
			// so no scan is made.
			return null;
		}
		try {
			// The result depends on map iteration order: if several mapped types match, whichever
			// key comes first wins.
			for (Iterator i = forwardMap.keySet().iterator(); i.hasNext();) {
				String klassName = i.next().toString();

				// Every key must be a loadable class name.
				Class cls = Class.forName(klassName);

				if (cls.isAssignableFrom(klass)) {
					return forwardMap.get(klassName);
				}
				
			}
			
		}catch(ClassNotFoundException e) {
			// A single key that cannot be loaded as a class aborts the whole search and returns
			// null, so the default forward is used.
			return null;
		}
		return null;
	}
	
	//--------------------------------------------------
	// DIProperties
	//--------------------------------------------------

	/**
	 * returns the forwardMap.
	 * @return Returns the forwardMap.
	 */
	public Map getForwardMap() {
		return forwardMap;
	}

	/**
	 * sets the forwardMap.
	 * @param map The forwardMap to set.
	 */
	public void setForwardMap(Map map) {
		if (map != null) {
			// The map is wrapped read-only, so forward() cannot change it, but changes to the
			// original map are still visible.
			this.forwardMap = Collections.unmodifiableMap(map);
		}
		else {
			this.forwardMap = null;
		}
	}

	/**
	 * returns the defaultForward.
	 * @return Returns the defaultForward.
	 */
	public String getDefaultForward() {
		return defaultForward;
	}


	/**
	 * sets the defaultForward.
	 * @param defaultForward The defaultForward to set.
	 */
	public void setDefaultForward(String defaultForward) {
		this.defaultForward = defaultForward;
	}
	
}
