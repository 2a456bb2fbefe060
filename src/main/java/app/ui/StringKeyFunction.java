/*
 * Maps an item to a key by kind: kinds 0 to 2 give the lowercase label of a keyboard or app, and
 * any other kind gives the app's enabled flag.
 */
package app.ui;

import app.model.InstalledApp;
import app.model.InstalledKeyboard;

import java.util.Locale;
import java.util.function.Function;

public final class StringKeyFunction implements Function {

    public final int kind;

    public StringKeyFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object item) {
        return switch (this.kind) {
            case 0 -> {
                InstalledKeyboard keyboard = (InstalledKeyboard) item;
                yield keyboard.label.toLowerCase(Locale.ROOT);
            }
            case 1 -> {
                InstalledApp candidate = (InstalledApp) item;
                yield candidate.label.toLowerCase(Locale.ROOT);
            }
            case 2 -> {
                InstalledApp app = (InstalledApp) item;
                yield app.label.toLowerCase(Locale.ROOT);
            }
            default -> {
                InstalledApp existing = (InstalledApp) item;
                yield existing.enabled;
            }
        };
    }
}
