package sortListView;

import java.io.Serializable;

/**
 * One entry of SortListActivity: the name shown and the extra info handed back with it.
 */
public class SortModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String extraInfo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
}
