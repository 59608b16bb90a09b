package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Design-token theme of one view: the theme's name and the listeners to tell when it changes.
 */
public class ThemeProxy {
    public String themeName = "default";
    private final List<OnThemeChangeListener> listeners = new ArrayList<>();

    public void addOnThemeChangeListener(OnThemeChangeListener listener) {
        listeners.add(listener);
    }

    public interface OnThemeChangeListener {
        void onThemeChange(String themeName, int mode);
    }
}
