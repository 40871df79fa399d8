/*
 * The host's part of running the app under Robolectric, for the start command and the tests:
 * each launch is a new process, so the app's static state starts empty (Robolectric keeps one
 * class loader for all tests); Robolectric doesn't create a bound service, so the host creates
 * DownloadService and hands its binder to bindService, as Android does; it gives the device the
 * ANDROID_ID every device has (Robolectric's has none); then it starts MainActivity from the
 * launcher. The app's files and preferences stay, as on a device.
 */
package com.velvelin.fbvideofetch.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.velvelin.fbvideofetch.DownloadService;
import com.velvelin.fbvideofetch.MainActivity;
import com.velvelin.fbvideofetch.fragments.Bookmarks;
import com.velvelin.fbvideofetch.fragments.DownloadedList;
import com.velvelin.fbvideofetch.server.FacebookServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public final class Host {

    public static DownloadService service;

    private Host() {
    }

    public static ActivityController<MainActivity> launch() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            // A fixed id, used only when none is stored, so every launch on this host reads the
            // same one, while on Android the id differs by device, signing key and user.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "8d3f0c5a91e2b7c4");
        }
        service = Robolectric.buildService(DownloadService.class).create().get();
        // Android hands onBind the intent that bound the service; here it gets null, so any read
        // of that intent in onBind meets null.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(null));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher);
        // Last, with nothing run on the main looper in between: answers that the last launch's
        // threads still post find its objects until this launch makes its own
        for (Class<?> cls : new Class<?>[] { MainActivity.class, DownloadService.class, FacebookServer.class,
                Bookmarks.class, DownloadedList.class }) {
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    field.set(null, type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null);
                }
            }
        }
        return controller.setup();
    }
}
