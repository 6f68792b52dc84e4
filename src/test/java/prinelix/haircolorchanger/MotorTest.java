/*
 * Robolectric tests of the engine calls that game code uses: stored settings and records, sound
 * and music, text file picking, email, sprites and drawing, text, the virtual screen, path steps,
 * keys and the accelerometer. Each test builds a Pantalla and calls its engine directly. Drawing
 * tests point the engine at a 100x100 sprite through conLienzo and read pixels back with lienzo
 * and cuenta. Sprites, the paint, key flags and sound players are static on engine, so the tests
 * reach them through the class or by reflection.
 */
package prinelix.haircolorchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

// Las llamadas del motor para el codigo de un juego
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MotorTest {
    @Test
    public void ajustesGuardadosSeLeenDesdeOtraActividad() {
        // A second Pantalla must read what the first stored, so every value has to survive a new
        // activity. Gold starts at 300 and sumarOro adds to it: 300 + 25 = 325.
        engine miEngine = new Pantalla().miEngine;
        miEngine.guardarAjuste(2, false);
        miEngine.guardarAjusteInt(2, 42);
        miEngine.guardarAjusteString(2, "rojo");
        miEngine.guardarCompletado(3);
        assertEquals(300, miEngine.leerOro());
        miEngine.sumarOro(25);
        engine otra = new Pantalla().miEngine;
        assertFalse(otra.leerAjuste(2, true));
        assertEquals(42, otra.leerAjusteInt(2, 0));
        assertEquals("rojo", otra.leerAjusteString(2, ""));
        assertTrue(otra.leerCompletado(3));
        assertFalse(otra.leerCompletado(4));
        assertEquals(325, otra.leerOro());
    }

    @Test
    public void recordYEstrellaSoloGuardanUnValorMayor() {
        engine miEngine = new Pantalla().miEngine;
        // Records and stars are stored only when larger: 50 stays after 30, 70 replaces 50, and
        // star 2 stays after 1.
        miEngine.guardarRecord(1, 50);
        miEngine.guardarRecord(1, 30);
        assertEquals(50, miEngine.leerRecord(1));
        miEngine.guardarRecord(1, 70);
        assertEquals(70, miEngine.leerRecord(1));
        miEngine.guardarEstrella(1, 2);
        miEngine.guardarEstrella(1, 1);
        assertEquals(2, miEngine.leerEstrella(1));
    }

    @Test
    public void sonidosYMusica() {
        Pantalla p = new Pantalla();
        engine miEngine = p.miEngine;
        miEngine.loadSound(0, R.raw.powerup);
        miEngine.playSound(0, 1.0f);
        // sPool is a private static field, read by reflection so the Robolectric shadow can report
        // which resource was played.
        SoundPool sPool = ReflectionHelpers.getStaticField(engine.class, "sPool");
        assertTrue(shadowOf(sPool).wasResourcePlayed(R.raw.powerup));

        // The shadow player needs media info registered for the android.resource Uri the engine
        // builds: a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://prinelix.haircolorchanger/" + R.raw.powerup),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        miEngine.loadMusic(1, R.raw.powerup);
        miEngine.playMusic(1, true, 0.5f);
        MediaPlayer musica = ReflectionHelpers.getStaticField(engine.class, "mPlayer");
        assertTrue(musica.isPlaying());
        assertTrue(musica.isLooping());
        // Pausing mutes the music to 0 and resuming restores the 0.5 given to playMusic.
        p.controlador.pause();
        assertEquals(0f, shadowOf(musica).getLeftVolume(), 0f);
        p.controlador.resume();
        assertEquals(0.5f, shadowOf(musica).getLeftVolume(), 0f);
        miEngine.stopMusic();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(musica).getState());
    }

    @Test
    public void ficheroDeTextoElegido() throws Exception {
        Pantalla p = new Pantalla();
        File fichero = new File(RuntimeEnvironment.getApplication().getFilesDir(), "nota.txt");
        try (FileWriter escritor = new FileWriter(fichero)) {
            escritor.write("hola mundo");
        }
        p.miEngine.seleccionarFicheroTexto();
        ShadowActivity.IntentForResult pedida = p.siguienteActividad();
        assertEquals(Intent.ACTION_GET_CONTENT, pedida.intent.getAction());
        assertEquals("text/plain", pedida.intent.getType());
        assertEquals(engine.RC_FICHERO, pedida.requestCode);
        // ficheroTexto is checked right after responder, so reading the picked file must finish
        // during the result call, both for a file Uri and for a content Uri.
        p.responder(pedida.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(fichero)));
        assertTrue(engine.ficheroTexto.startsWith("hola mundo"));

        // el selector de contenido devuelve una referencia content://, no la ruta de un fichero
        Uri contenido = Pantalla.enGaleria("hola contenido".getBytes());
        p.miEngine.seleccionarFicheroTexto();
        p.responder(p.siguienteActividad().intent, Activity.RESULT_OK, new Intent().setData(contenido));
        assertTrue(engine.ficheroTexto.startsWith("hola contenido"));
    }

    @Test
    public void enviarEmail() {
        Pantalla p = new Pantalla();
        p.miEngine.enviarEmail("Asunto", "Texto");
        Intent enviar = p.compartido();
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertEquals("text/plain", enviar.getType());
        assertEquals("Asunto", enviar.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Texto", enviar.getStringExtra(Intent.EXTRA_TEXT));
    }

    // un lienzo de 100x100 (sprite 100) en el que dibuja el motor, y un sprite rojo de 10x6 (sprite 101)
    static engine conLienzo() {
        // setSpriteCanvas makes sprite 100 the target, so every later draw in the test lands in
        // it; sprite 101 is filled solid red.
        engine miEngine = new Pantalla().miEngine;
        miEngine.createSprite(100, 100, 100);
        miEngine.setSpriteCanvas(100);
        miEngine.createSprite(101, 10, 6);
        engine.Sprites[101].eraseColor(Color.RED);
        return miEngine;
    }

    static int lienzo(int x, int y) {
        // Untouched pixels read 0 (transparent), which the asserts use as "not drawn".
        return engine.Sprites[100].getPixel(x, y);
    }

    @Test
    public void spritesSeCreanCarganYCortan() {
        engine miEngine = new Pantalla().miEngine;
        // Three sprites start at index 50, so 52 is the last. negro is 64 px wide and high, and
        // the factor 2 makes a narrower copy. Horizontal cutting gives 4 frames 64 / 4 = 16 wide;
        // vertical cutting gives 2 frames 64 / 2 = 32 high.
        assertTrue(miEngine.createSprites(50, 3, 30, 20));
        assertEquals(30, engine.Sprites[52].getWidth());
        assertEquals(20, engine.Sprites[52].getHeight());
        assertTrue(miEngine.loadSprite(60, R.drawable.negro));
        assertEquals(64, engine.Sprites[60].getWidth());
        assertTrue(miEngine.loadSprite4444(61, R.drawable.negro));
        assertEquals(64, engine.Sprites[61].getHeight());
        assertTrue(miEngine.loadScaledSprite(62, R.drawable.negro, 2));
        assertTrue(engine.Sprites[62].getWidth() < 64);
        assertTrue(miEngine.loadSpritesHorizontal(70, 4, R.drawable.negro));
        assertEquals(16, engine.Sprites[73].getWidth());
        assertEquals(64, engine.Sprites[73].getHeight());
        assertTrue(miEngine.loadSpritesVertical(80, 2, R.drawable.negro));
        assertEquals(64, engine.Sprites[81].getWidth());
        assertEquals(32, engine.Sprites[81].getHeight());
        assertTrue(miEngine.removeSprite(81));
        assertTrue(engine.Sprites[81].isRecycled());
    }

    // cada anchor mueve la esquina superior izquierda del sprite (10x6) dibujado en (50,50)
    @Test
    public void drawSpriteConCadaAnchor() {
        engine miEngine = conLienzo();
        // Each row is anchor, expected left, expected top for the 10x6 sprite at (50, 50). Right
        // anchors subtract the width (40), bottom anchors the height (44), and centred ones half
        // of each (45 and 47).
        int[][] esquinas = {
                {engine.POS_UP_LEFT, 50, 50}, {engine.POS_UP_RIGHT, 40, 50}, {engine.POS_DOWN_LEFT, 50, 44},
                {engine.POS_DOWN_RIGHT, 40, 44}, {engine.POS_CENTER, 45, 47}, {engine.POS_UP_CENTER, 45, 50},
                {engine.POS_DOWN_CENTER, 45, 44}};
        for (int[] e : esquinas) {
            // Clearing before each anchor keeps earlier draws from passing the checks, which test
            // both inner corners and the pixels just outside them.
            engine.Sprites[100].eraseColor(Color.TRANSPARENT);
            miEngine.drawSprite(101, 50, 50, e[0]);
            assertEquals("anchor " + e[0], Color.RED, lienzo(e[1], e[2]));
            assertEquals("anchor " + e[0], Color.RED, lienzo(e[1] + 9, e[2] + 5));
            assertEquals("anchor " + e[0], 0, lienzo(e[1] - 1, e[2] - 1));
            assertEquals("anchor " + e[0], 0, lienzo(e[1] + 10, e[2] + 6));
        }
    }

    @Test
    public void dibujosEscaladosYPorArea() {
        engine miEngine = conLienzo();
        // The scaled draw fills 20x12 from (0, 0), so (19, 11) is red and (20, 12) is not. The
        // area draw maps source (0, 0, 5, 3) onto (30, 30, 40, 36), whose right and bottom edges
        // stay clear.
        miEngine.drawScaledSprite(101, 0, 0, 20, 12);
        assertEquals(Color.RED, lienzo(19, 11));
        assertEquals(0, lienzo(20, 12));
        miEngine.drawBitmapArea(engine.Sprites[101], 0, 0, 5, 3, 30, 30, 40, 36);
        assertEquals(Color.RED, lienzo(39, 35));
        assertEquals(0, lienzo(40, 36));
        // Scale 2 with pivot 0.5 turns the 10x6 sprite into 20x12 centred on (60, 60): x runs from
        // 60 - 10 = 50 to 69 and y from 60 - 6 = 54 to 65.
        miEngine.draw3DSpriteFast(101, 60, 60, 2.0f, 2.0f, 0.5f, 0.5f);
        assertEquals(Color.RED, lienzo(50, 54));
        assertEquals(Color.RED, lienzo(69, 65));
        assertEquals(0, lienzo(70, 66));
    }

    @Test
    public void textoConSombraYContorno() {
        engine miEngine = conLienzo();
        miEngine.setText(40);
        // Right alignment maps to Paint.Align.RIGHT, and getTextWidth is measureText of the static
        // paint MiColor cut to int.
        miEngine.setTextAlign(engine.POS_UP_RIGHT);
        assertEquals(Paint.Align.RIGHT, engine.MiColor.getTextAlign());
        miEngine.setTextAlign(engine.POS_UP_LEFT);
        assertEquals((int) engine.MiColor.measureText("HOLA"), miEngine.getTextWidth("HOLA"));
        assertTrue(miEngine.getTextWidth("HOLA") > miEngine.getTextWidth("H"));
        // With antialiasing off, edges keep the exact colours, so pure red, blue and green pixels
        // can be counted. Both text calls must leave the paint colour red afterwards.
        miEngine.setAntialias(false);
        miEngine.setColor(255, 255, 0, 0);
        miEngine.drawShadowedText("HH", 5, 45, 4, Color.BLUE);
        assertTrue(cuenta(Color.RED) > 0);
        assertTrue(cuenta(Color.BLUE) > 0);
        assertEquals(Color.RED, engine.MiColor.getColor());
        engine.Sprites[100].eraseColor(Color.TRANSPARENT);
        miEngine.drawOutlinedText("HH", 5, 45, 2, Color.GREEN);
        assertTrue(cuenta(Color.RED) > 0);
        assertTrue(cuenta(Color.GREEN) > 0);
        assertEquals(Color.RED, engine.MiColor.getColor());
    }

    static int cuenta(int color) {
        int n = 0;
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 100; y++)
                if (lienzo(x, y) == color) n++;
        return n;
    }

    @Test
    public void pantallaVirtualCentrada() {
        engine miEngine = new Pantalla().miEngine;
        // The canvas matches the device. A virtual screen 20 narrower and 70 shorter is centred by
        // half of each difference, 10 and 35, so trValueX(5) = 15 and trValueY(5) = 40, while
        // trValue(5) gets no offset.
        miEngine.createSprite(100, engine.AnchoDevice, engine.AltoDevice);
        miEngine.setSpriteCanvas(100);
        miEngine.defineVirtualScreen(engine.AnchoVirtualScreen - 20, engine.AltoVirtualScreen - 70);
        assertEquals(10, engine.DesplazamientoTrValueX);
        assertEquals(35, engine.DesplazamientoTrValueY);
        assertEquals(15, miEngine.trValueX(5));
        assertEquals(40, miEngine.trValueY(5));
        assertEquals(5, miEngine.trValue(5));
        miEngine.setColor(Color.BLUE);
        // clearLimits paints the bands outside the virtual screen in the current colour: (5, 200)
        // is in the left band and (100, 20) in the top band, while (100, 200) inside stays clear.
        miEngine.clearLimits();
        assertEquals(Color.BLUE, lienzo(5, 200));
        assertEquals(Color.BLUE, lienzo(100, 20));
        assertEquals(0, lienzo(100, 200));
        miEngine.setColor(Color.RED);
        // fillAreaTr shifts the rectangle by the offsets, so (0, 0, 10, 10) starts at (10, 35);
        // (20, 45) lies just past its far corner.
        miEngine.fillAreaTr(0, 0, 10, 10);
        assertEquals(Color.RED, lienzo(10, 35));
        assertEquals(0, lienzo(20, 45));
    }

    // el paso hacia el destino se reparte entre x e y segun las distancias, con el signo de la direccion
    @Test
    public void caminosHaciaElDestino() {
        engine miEngine = new Pantalla().miEngine;
        // The float checks show a divisor of 40.1 for these points: 10 * 30 / 40.1 ≈ 7.48 and 10 *
        // 40 / 40.1 ≈ 9.98, which the int versions cut to 7 and 9. Reversing the direction flips
        // the signs.
        assertEquals(7, miEngine.pathX(0, 0, 30, 40, 10));
        assertEquals(9, miEngine.pathY(0, 0, 30, 40, 10));
        assertEquals(-7, miEngine.pathX(30, 40, 0, 0, 10));
        assertEquals(-9, miEngine.pathY(30, 40, 0, 0, 10));
        assertEquals(10f * 30 / 40.1f, miEngine.pathX(0f, 0f, 30f, 40f, 10f), 0.001f);
        assertEquals(-10f * 40 / 40.1f, miEngine.pathY(30f, 40f, 0f, 0f, 10f), 0.001f);
    }

    @Test
    public void teclasDelPadYDelMando() {
        engine miEngine = new Pantalla().miEngine;
        // Button X maps to PadLEFT and button A to PadCENTER next to the d-pad keys. Each static
        // flag is set on key down and cleared on key up.
        Object[][] teclas = {{KeyEvent.KEYCODE_DPAD_UP, "PadUP"}, {KeyEvent.KEYCODE_DPAD_DOWN, "PadDOWN"},
                {KeyEvent.KEYCODE_BUTTON_X, "PadLEFT"}, {KeyEvent.KEYCODE_DPAD_RIGHT, "PadRIGHT"},
                {KeyEvent.KEYCODE_BUTTON_A, "PadCENTER"}, {KeyEvent.KEYCODE_MENU, "KeyMENU"}};
        for (Object[] t : teclas) {
            miEngine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, (Integer) t[0]));
            assertTrue((String) t[1], ReflectionHelpers.<Boolean>getStaticField(engine.class, (String) t[1]));
            miEngine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, (Integer) t[0]));
            assertFalse((String) t[1], ReflectionHelpers.<Boolean>getStaticField(engine.class, (String) t[1]));
        }
    }

    @Test
    public void acelerometroSegunLaRotacion() {
        // The accelerometer is added before the Pantalla is built, so it already exists when the
        // engine starts.
        SensorManager sensores = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor acelerometro = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensores).addSensor(acelerometro);
        engine miEngine = new Pantalla().miEngine;
        shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acelerometro, new float[]{1, 2, 3}).build());
        // At rotation 0 the readings (1, 2, 3) give x = -1 and y = 2. At 90 degrees the axes swap,
        // giving x = 2 and y = 1.
        assertEquals(-1f, miEngine.cieloXAce, 0f);
        assertEquals(2f, miEngine.cieloYAce, 0f);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acelerometro, new float[]{1, 2, 3}).build());
        assertEquals(2f, miEngine.cieloXAce, 0f);
        assertEquals(1f, miEngine.cieloYAce, 0f);
    }
}
