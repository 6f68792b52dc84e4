/*
 * Robolectric tests of the menu shown after saving: returning to edit, starting over, sharing the
 * saved image and exiting. The nested shadow replaces the media scanner, so a scan inserts the
 * image into MediaStore and calls back at once with the new Uri; the share test expects that Uri
 * in game.uriCompartir. @Before paints a stroke and taps the save point, so every test starts in
 * menu 3 with one saved image.
 */
package prinelix.haircolorchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Menu3Test.EscanerDelTelefono.class)
public class Menu3Test {
    // el escaner de medios del telefono: añade la imagen a la galeria y contesta con su uri
    @Implements(MediaScannerConnection.class)
    public static class EscanerDelTelefono {
        /**
         * Only paths[0] is inserted. The callback runs before scanFile returns, receiving the
         * content Uri returned by insert.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            ContentValues valores = new ContentValues();
            valores.put(MediaStore.Images.Media.DISPLAY_NAME, new File(paths[0]).getName());
            valores.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            callback.onScanCompleted(paths[0],
                    context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valores));
        }
    }

    Pantalla p;

    @Before
    public void enMenu3() throws Exception {
        p = new Pantalla();
        p.enMenu2();
        p.arrastrar(240, 260, 245, 262);
        p.tocar(383, 762);
        assertEquals(game.EstadoMenu3, game.estadoJuego);
    }

    @Test
    public void volverAEditarYEmpezarDeNuevo() {
        // (60, 40) goes back to menu 2 with the mask kept. Saving again and tapping (420, 40)
        // starts over in menu 1.
        p.tocar(60, 40);
        assertEquals(game.EstadoMenu2, game.estadoJuego);
        assertNotEquals(0, Pantalla.mascara(240, 260));
        p.tocar(383, 762);
        p.tocar(420, 40);
        assertEquals(game.EstadoMenu1, game.estadoJuego);
    }

    @Test
    public void compartirLaImagenGuardada() {
        // The Uri read before the tap must be exactly the stream that is shared.
        Uri guardada = game.uriCompartir;
        assertNotNull(guardada);
        p.tocar(60, 770);
        Intent enviar = p.compartido();
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertEquals("image/jpeg", enviar.getType());
        assertEquals(guardada, enviar.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void salirGuardaLosAjustesYTermina() {
        // This is the counter after the save in @Before; exiting must store it under ajusteint1
        // and finish the activity.
        int contador = game.contadorGuardarImagen;
        p.tocar(420, 770);
        assertTrue(p.miEngine.isFinishing());
        assertEquals(contador, p.miEngine.getSharedPreferences(engine.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getInt("ajusteint1", 0));
    }
}
