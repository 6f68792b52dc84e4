package prinelix.haircolorchanger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

// Ayuda de las pruebas: arranca la actividad engine como la lanza el telefono, dibuja fotogramas de su Panel
// y lo toca en coordenadas del juego (480x800), escaladas a la pantalla
class Pantalla {
    final ActivityController<engine> controlador;
    final engine miEngine;
    final Bitmap bitmap;
    static final int COLOR_FOTO = 0xff806040;
    private long inicioToque;

    Pantalla() {
        ReflectionHelpers.setStaticField(engine.class, "AppState", 0); //los estaticos sobreviven a la actividad anterior
        controlador = Robolectric.buildActivity(engine.class).setup();
        miEngine = controlador.get();
        // The bitmap matches the device size, so the Panel draws its whole screen into it.
        bitmap = Bitmap.createBitmap(engine.AnchoDevice, engine.AltoDevice, Bitmap.Config.ARGB_8888);
        fotogramas(3);
    }

    void fotogramas(int n) {
        for (int i = 0; i < n; i++) {
            // Each frame waits 20 ms so the game has moved on between draws.
            dormir(20);
            // Black first, so nothing from the previous frame stays where the Panel does not
            // paint.
            bitmap.eraseColor(Color.BLACK);
            miEngine.miPanel.draw(new Canvas(bitmap));
        }
    }

    static void dormir(long ms) {
        try {
            Thread.sleep(ms); //el juego avanza con el reloj real
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Game units to device pixels: on a 720-wide device, x=240 becomes 360.
     */
    static float x(float x) {
        return x * engine.AnchoDevice / 480f;
    }

    static float y(float y) {
        return y * engine.AltoDevice / 800f;
    }

    void evento(int accion, float x, float y) {
        // MOVE and UP reuse the down time of the last ACTION_DOWN, so they belong to the same
        // gesture.
        if (accion == MotionEvent.ACTION_DOWN) inicioToque = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(inicioToque, SystemClock.uptimeMillis(), accion, x(x), y(y), 0);
        miEngine.miPanel.dispatchTouchEvent(ev);
        // The event goes back to the pool and must not be used after this.
        ev.recycle();
    }

    // un toque en (x,y) y los fotogramas que lo procesan
    void tocar(float x, float y) {
        evento(MotionEvent.ACTION_DOWN, x, y);
        evento(MotionEvent.ACTION_UP, x, y);
        fotogramas(2);
    }

    // dedo abajo en el primer punto, arrastrado por los demas pasados 100 ms, y levantado
    void arrastrar(float... puntos) {
        // Points come as x,y pairs. An empty or odd-length list throws
        // ArrayIndexOutOfBoundsException.
        evento(MotionEvent.ACTION_DOWN, puntos[0], puntos[1]);
        fotogramas(1);
        // 110 ms, so the hold lasts longer than the 100 ms named above.
        dormir(110);
        // Starts at 0, so the first move repeats the down point.
        for (int i = 0; i < puntos.length; i += 2) {
            evento(MotionEvent.ACTION_MOVE, puntos[i], puntos[i + 1]);
            fotogramas(1);
        }
        evento(MotionEvent.ACTION_UP, puntos[puntos.length - 2], puntos[puntos.length - 1]);
        fotogramas(2);
    }

    // elige en la galeria una foto de 400x300 (apaisada: el boton listo queda fuera de ella) y pasa a Menu2
    void enMenu2() throws Exception {
        tocar(82, 149);
        // Answers the gallery request as if the photo had been picked.
        responder(siguienteActividad().intent, Activity.RESULT_OK, new Intent().setData(fotoEnGaleria()));
        fotogramas(2);
    }

    // el pixel de la foto (Sprites[1]) bajo el punto (x,y) del juego, sin zoom
    static int pixel(int x, int y) {
        // The 400x300 photo fills game x 0..480 and y 80..440. For example, (240,260) maps to
        // (200,150). A y below 80 or from 440 up falls outside the bitmap, and getPixel throws.
        return engine.Sprites[1].getPixel(x * 400 / 480, (y - 80) * 300 / 360);
    }

    static int mascara(int x, int y) {
        // Same mapping, read from game.miBitmap2.
        return game.miBitmap2.getPixel(x * 400 / 480, (y - 80) * 300 / 360);
    }

    // la siguiente actividad que la app pide, pasando la del permiso que pide onCreate
    ShadowActivity.IntentForResult siguienteActividad() {
        ShadowActivity.IntentForResult pedida;
        // Gives null once no request is left; the callers' .intent then throws
        // NullPointerException.
        do {
            pedida = shadowOf(miEngine).getNextStartedActivityForResult();
        } while (pedida != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(pedida.intent.getAction()));
        return pedida;
    }

    // lo que la app comparte por el selector (ACTION_CHOOSER) que abre
    Intent compartido() {
        Intent pedida = siguienteActividad().intent;
        assertEquals(Intent.ACTION_CHOOSER, pedida.getAction());
        return pedida.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    void responder(Intent pedida, int resultado, Intent datos) {
        shadowOf(miEngine).receiveResult(pedida, resultado, datos);
    }

    // una foto de 400x300 de un solo color en la galeria del telefono
    static Uri fotoEnGaleria() throws Exception {
        Bitmap foto = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        foto.eraseColor(COLOR_FOTO);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        foto.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        return enGaleria(jpeg.toByteArray());
    }

    static Uri enGaleria(byte[] datos) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues valores = new ContentValues();
        // nanoTime keeps the names distinct when one run inserts several photos.
        valores.put(MediaStore.Images.Media.DISPLAY_NAME, "foto" + System.nanoTime() + ".jpg");
        valores.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valores);
        // Closing the stream here finishes the write before the uri is handed out.
        try (OutputStream salida = resolver.openOutputStream(uri)) {
            salida.write(datos);
        }
        return uri;
    }
}
