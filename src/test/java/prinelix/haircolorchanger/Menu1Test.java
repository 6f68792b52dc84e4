/*
 * Robolectric tests of the first menu: the start-up state with the saved image counter, and the
 * taps that open the gallery, the camera, the privacy page, sharing and rating. Each test taps a
 * fixed point and captures the activity the app started through siguienteActividad or compartido.
 * For the gallery and the camera it feeds a result back with responder and advances frames before
 * checking game state and the loaded sprites. The preference key ajusteint1 ties this class to
 * Menu2Test and Menu3Test, which check that the counter grows and is stored.
 */
package prinelix.haircolorchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Menu1Test {
    @Test
    public void arrancaEnMenu1ConSuAyudaYElContadorGuardado() {
        // The counter is written before the activity exists, so start-up itself must load it into
        // contadorGuardarImagen; commit makes the write synchronous.
        RuntimeEnvironment.getApplication().getSharedPreferences(engine.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt("ajusteint1", 7).commit();
        Pantalla p = new Pantalla();
        assertEquals(game.EstadoMenu1, game.estadoJuego);
        assertEquals(p.miEngine.getString(R.string.repetirfoto), game.mensajeInfo);
        assertEquals(7, game.contadorGuardarImagen);
    }

    @Test
    public void galeriaLlevaLaFotoAMenu2() throws Exception {
        Pantalla p = new Pantalla();
        p.tocar(82, 149);
        Intent pedida = p.siguienteActividad().intent;
        assertEquals(Intent.ACTION_PICK, pedida.getAction());
        // The asserts expect the picked photo kept at 400x300 in sprite 1, with one miPixels1
        // entry per pixel: 400 * 300 = 120000.
        p.responder(pedida, Activity.RESULT_OK, new Intent().setData(Pantalla.fotoEnGaleria()));
        p.fotogramas(2);
        assertEquals(game.EstadoMenu2, game.estadoJuego);
        assertEquals(400, engine.Sprites[1].getWidth());
        assertEquals(300, engine.Sprites[1].getHeight());
        assertEquals(400 * 300, game.miPixels1.length);
    }

    @Test
    public void unaFotoQueNoSeLeeDejaElDibujoDeLaCamara() throws Exception {
        // Bytes that are not an image go into the gallery before the activity starts. After the
        // pick the game must still reach menu 2, with sprite 0 equal, pixel for pixel by sameAs,
        // to the camara drawable.
        Uri rota = Pantalla.enGaleria("no es una imagen".getBytes());
        Pantalla p = new Pantalla();
        p.tocar(82, 149);
        p.responder(p.siguienteActividad().intent, Activity.RESULT_OK, new Intent().setData(rota));
        p.fotogramas(2);
        assertEquals(game.EstadoMenu2, game.estadoJuego);
        assertTrue(engine.Sprites[0].sameAs(BitmapFactory.decodeResource(p.miEngine.getResources(), R.drawable.camara)));
    }

    @Test
    public void galeriaCanceladaSigueEnMenu1() {
        Pantalla p = new Pantalla();
        p.tocar(82, 149);
        // A cancelled pick carries no data and must leave both the game state and estadoFoto
        // unchanged.
        p.responder(p.siguienteActividad().intent, Activity.RESULT_CANCELED, null);
        p.fotogramas(2);
        assertEquals(game.EstadoMenu1, game.estadoJuego);
        assertEquals(engine.ESTADO_FOTO_NADA, engine.estadoFoto);
    }

    @Test
    public void camaraLlevaSuFotoAMenu2() throws Exception {
        // An activity with a default-category filter for ACTION_IMAGE_CAPTURE lets the package
        // manager resolve the camera intent the tap sends.
        ComponentName camara = new ComponentName("com.camara", "com.camara.Camara");
        ShadowPackageManager paquetes = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        paquetes.addActivityIfNotPresent(camara);
        IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        paquetes.addIntentFilterForActivity(camara, filtro);
        Pantalla p = new Pantalla();
        p.tocar(395, 146);
        ShadowActivity.IntentForResult pedida = p.siguienteActividad();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedida.intent.getAction());
        assertEquals(engine.RC_CAMARA, pedida.requestCode);
        // The output Uri's authority must be the package name. The test then writes the photo
        // straight to mCurrentPhotoPath, the file the app asked the camera to fill.
        Uri salida = pedida.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("prinelix.haircolorchanger", salida.getAuthority());

        // la camara deja su foto, girada segun su EXIF, en el fichero que pidio la app
        Bitmap foto = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (OutputStream fichero = new FileOutputStream(p.miEngine.mCurrentPhotoPath)) {
            foto.compress(Bitmap.CompressFormat.JPEG, 90, fichero);
        }
        // EXIF orientation 6 means a 90 degree clockwise turn, so arregloRotacion must swap the
        // sides: 40x20 becomes 20 wide and 40 high.
        ExifInterface exif = new ExifInterface(p.miEngine.mCurrentPhotoPath);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // The camera result carries an empty Intent, so the photo can only be found through the
        // saved path.
        p.responder(pedida.intent, Activity.RESULT_OK, new Intent());
        p.fotogramas(2);
        assertEquals(game.EstadoMenu2, game.estadoJuego);
        Bitmap girada = p.miEngine.arregloRotacion(foto, p.miEngine.mCurrentPhotoPath);
        assertEquals(20, girada.getWidth());
        assertEquals(40, girada.getHeight());
    }

    @Test
    public void politicaDePrivacidad() {
        Pantalla p = new Pantalla();
        p.tocar(345, 777);
        Intent pedida = p.siguienteActividad().intent;
        // Only the action and the https scheme are checked, not the full address.
        assertEquals(Intent.ACTION_VIEW, pedida.getAction());
        assertEquals("https", pedida.getData().getScheme());
    }

    @Test
    public void recomendarLaApp() {
        Pantalla p = new Pantalla();
        p.tocar(98, 760);
        Intent enviar = p.compartido();
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertEquals("text/plain", enviar.getType());
        // Only the store details id inside the shared text is required.
        assertTrue(enviar.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=prinelix.haircolorchanger"));
    }

    @Test
    public void puntuarLaApp() {
        Pantalla p = new Pantalla();
        p.tocar(195, 760);
        Intent pedida = p.siguienteActividad().intent;
        assertEquals(Intent.ACTION_VIEW, pedida.getAction());
        // Rating must open the market scheme with this package's id.
        assertEquals("market://details?id=prinelix.haircolorchanger", pedida.getDataString());
    }
}
