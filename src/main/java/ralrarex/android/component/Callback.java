/*
 * Declares update(id, state) and query(id, arg), which returns an int.
 */
package ralrarex.android.component;

public interface Callback {

  public void
    update(int id, int state);

  public int
    query(int id, int arg);
}
