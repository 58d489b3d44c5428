package ralrarex.android.dialog;

/**
 * 项目。
 * 
 * @category UI
 */
public class Item {

	/**
	 * Base type for dialog parts, and Prompt.attach sorts them by subclass.
	 */
	public Item() {
		super();
	}

}
