/*
 * Stand-in for the wetc.mylibrary helper library (not served): what AppDialogs' exit dialog calls on
 * the activity that showed it.
 */
package wetc.mylibrary;

public interface ActivityCallback {
    void onExit();
}
