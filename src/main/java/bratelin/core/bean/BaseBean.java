/*
 * Serializable parent class for the app's data beans; it holds no state.
 */
package bratelin.core.bean;

import java.io.Serializable;

/**
 * bean父类
 */
public class BaseBean implements Serializable{
	private static final long serialVersionUID = 4602782616786974191L;
	
	public BaseBean() {
	}
	
}
