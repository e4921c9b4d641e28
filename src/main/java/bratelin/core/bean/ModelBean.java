/*
 * Describes one main-screen module: its id, display name, drawable icon resource, web address path
 * and whether it is a web module. Unlike BaseBean subclasses, it is not Serializable.
 */
package bratelin.core.bean;

/**
 * 模块功能类
 */
public class ModelBean {
	/**
	 * 模块id
	 */
	private int id;
	/**
	 * 模块名称
	 */
	private String Name;
	/**
	 * 模块图标
	 */
	private int Icon;
	/**
	 * 模块对应H5访问地址
	 */
	private String Url;
	/**
	 * 模块为WEB还是不是
	 */
	private boolean isWebModel;

	/**
	 * The constructor takes url before icon, which is the reverse of the field order.
	 */
	public ModelBean(int id, String name, String url, int icon,
			boolean isWebModel) {
		this.id = id;
		this.Name = name;
		this.Url = url;
		this.Icon = icon;
		this.isWebModel = isWebModel;
	}

	public int getIcon() {
		return Icon;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return Name;
	}

	public String getUrl() {
		return Url;
	}

	public boolean isWebModel() {
		return isWebModel;
	}

	public void setIcon(int icon) {
		Icon = icon;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public void setWebModel(boolean isWebModel) {
		this.isWebModel = isWebModel;
	}
}
