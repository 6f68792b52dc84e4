package prinelix.haircolorchanger;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// Arranque de la aplicacion: Robolectric hace de telefono y lanza la actividad engine;
// sus primeros fotogramas quedan en target/screen.png
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Pantalla p = new Pantalla();
        // Five frames more, after the three the constructor draws.
        p.fotogramas(5);
        // A relative path: the target folder must exist in the working directory.
        try (FileOutputStream salida = new FileOutputStream("target/screen.png")) {
            p.bitmap.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
    }
}
