/*
 * Robolectric runs this body in place of AndroidGraphics.checkGL20 only in tests whose config
 * registers this shadow; other tests run the real method.
 */
package bck.pg.android;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's GLES 2.0 check, which asks EGL (absent from the JVM): the device is
 * taken to have GLES 2.0. Nothing else of AndroidGraphics is shadowed.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
