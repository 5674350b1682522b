/*
 * Lazily created singleton that saves the person push flag under the key "person_push" through
 * PetAdapter.
 */
package app.push.prefs;

import app.common.util.PetAdapter;

public class PushPreferences {

    public static PushPreferences getInstance() {
        // Double-checked locking; volatile keeps the unlocked read from seeing a half-built
        // object.
        if (instance == null) {
            synchronized (PushPreferences.class) {
                if (instance == null) {
                    instance = new PushPreferences();
                }
            }
        }
        return instance;
    }

    public void setPersonPush(boolean flag) {
        PetAdapter.put("person_push", flag);
    }

    public boolean isPersonPush() {
        return PetAdapter.getBoolean("person_push");
    }

    public void setPushToken(String token) {
    }

    public int generation = 0;
    public static volatile PushPreferences instance = null;
    public int state;
}
