/*
 * Robolectric tests for the editing menu, where strokes mark hair in a mask and the marked pixels
 * are recoloured. The @Before method brings a fresh Pantalla into menu 2 and records the photo's
 * colour at (240, 260). Each test then drags, taps or sends two-finger events and compares
 * Pantalla.mascara and Pantalla.pixel against that colour. Slider positions, the chosen colour,
 * the undo flag and the image counter are read from static fields of game.
 */
package prinelix.haircolorchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Menu2Test {
    Pantalla p;
    /**
     * Colour at (240, 260) before any stroke: painted pixels must differ from it, and erased or
     * undone ones must return to it.
     */
    int original;

    @Before
    public void enMenu2() throws Exception {
        p = new Pantalla();
        p.enMenu2();
        original = Pantalla.pixel(240, 260);
    }

    @Test
    public void pintarMarcaElPeloYLoColorea() {
        // A short drag marks the mask around (240, 260). The distant point (60, 400) must keep no
        // mark and its original colour, so the brush only acts locally.
        p.arrastrar(240, 260, 245, 262);
        assertNotEquals(0, Pantalla.mascara(240, 260));
        assertNotEquals(original, Pantalla.pixel(240, 260));
        assertEquals(0, Pantalla.mascara(60, 400));
        assertEquals(original, Pantalla.pixel(60, 400));
        assertTrue(game.pintarBotonUndo);
    }

    @Test
    public void borrarQuitaLaMarcaYDevuelveElColor() {
        p.arrastrar(240, 260, 245, 262);
        // Tapping (211, 762) switches to erasing, so repeating the stroke clears the mark; tapping
        // (90, 762) switches back to painting.
        p.tocar(211, 762);
        p.arrastrar(240, 260, 245, 262);
        assertEquals(0, Pantalla.mascara(240, 260));
        assertEquals(original, Pantalla.pixel(240, 260));
        p.tocar(90, 762);
        p.arrastrar(240, 260, 245, 262);
        assertNotEquals(0, Pantalla.mascara(240, 260));
    }

    @Test
    public void unPincelMayorPintaUnCirculoMayor() {
        // A single-point stroke with the starting brush does not reach 48 units to the right, at
        // (288, 260).
        p.arrastrar(240, 260, 240, 260);
        assertEquals(0, Pantalla.mascara(288, 260));
        // (44, 38) opens the size bar, and dragging it to 400 on row 675 enlarges the brush, so
        // the same dot now covers (288, 260).
        p.tocar(44, 38);
        p.arrastrar(240, 675, 400, 675);
        p.arrastrar(240, 260, 240, 260);
        assertNotEquals(0, Pantalla.mascara(288, 260));
    }

    @Test
    public void lasBarrasNoPasanDeSusExtremos() {
        p.tocar(44, 38);
        // Dragging past either end clamps sliderSizeX to 380 on the right and 0 on the left.
        p.arrastrar(240, 675, 470, 675);
        assertEquals(380, game.sliderSizeX);
        p.arrastrar(240, 675, 5, 675);
        assertEquals(0, game.sliderSizeX);
    }

    @Test
    public void elegirColorYBrillo() {
        p.arrastrar(240, 260, 245, 262);
        int color0 = Pantalla.pixel(240, 260);
        // (426, 38) opens the colour panel, and tapping (150, 660) selects colour 1 and repaints
        // the marked pixel.
        p.tocar(426, 38);
        p.tocar(150, 660);
        assertEquals(1, game.numeroColor);
        int color1 = Pantalla.pixel(240, 260);
        assertNotEquals(color0, color1);
        // The palette scroll is animated, so frames advance, at most 300, until barraScroll
        // reaches its target barraScroll2. Only then does the same tap hit colour 3.
        p.arrastrar(400, 660, 300, 660);
        for (int n = 0; n < 300 && game.barraScroll != game.barraScroll2; n++) p.fotogramas(1);
        p.tocar(150, 660);
        assertEquals(3, game.numeroColor);
        int color3 = Pantalla.pixel(240, 260);
        // Dragging the brightness bar left, toward 0, lightens the tint, so red rises.
        p.arrastrar(240, 560, 60, 560);
        assertTrue(Color.red(Pantalla.pixel(240, 260)) > Color.red(color3));
    }

    // en el extremo oscuro de la barra de brillo el color es el del tinte sin mas (r*150/256 con el
    // gris de la foto igual a su media); en el extremo claro cada componente suma 83
    @Test
    public void brilloEnLosExtremosDeLaBarra() {
        p.arrastrar(240, 260, 245, 262);
        p.tocar(426, 38);
        p.arrastrar(240, 560, 470, 560);
        assertEquals(380, game.sliderBrilloX);
        // Channels are compared within 3 by assertColor. The light end is the dark end plus 83 per
        // channel: 105 + 83 = 188, 38 + 83 = 121, 41 + 83 = 124.
        assertColor(105, 38, 41, Pantalla.pixel(240, 260));
        p.arrastrar(240, 560, 5, 560);
        assertEquals(0, game.sliderBrilloX);
        assertColor(188, 121, 124, Pantalla.pixel(240, 260));
    }

    static void assertColor(int r, int g, int b, int color) {
        assertColor(Color.rgb(r, g, b), color);
    }

    // con el margen de un JPEG
    static void assertColor(int esperado, int color) {
        assertEquals(Color.red(esperado), Color.red(color), 3);
        assertEquals(Color.green(esperado), Color.green(color), 3);
        assertEquals(Color.blue(esperado), Color.blue(color), 3);
    }

    @Test
    public void deshacerDevuelveLaMarcaAnterior() {
        // Two separate strokes make two undo steps. The tap at (50, 135) undoes only the last, so
        // (240, 260) keeps its mark, while (120, 170) loses both its mark and its colour.
        p.arrastrar(240, 260, 245, 262);
        p.arrastrar(120, 170, 122, 172);
        assertNotEquals(0, Pantalla.mascara(120, 170));
        p.tocar(50, 135);
        assertNotEquals(0, Pantalla.mascara(240, 260));
        assertEquals(0, Pantalla.mascara(120, 170));
        assertEquals(original, Pantalla.pixel(120, 170));
    }

    @Test
    public void infoSeMuestraYSeCierraConElSiguienteToque() {
        // (240, 38) opens the info panel, and the next tap anywhere, here (240, 600), closes it.
        p.tocar(240, 38);
        assertTrue(game.infoActiva);
        p.tocar(240, 600);
        assertEquals(false, game.infoActiva);
    }

    @Test
    public void zoomConDosDedosYPintarOtroPixel() {
        // Every event of the gesture shares down time t, and pointer index 1 is shifted into the
        // action for POINTER_DOWN and POINTER_UP. The fingers spread 20 units per step, from
        // 300/300 to 100/500, so the zoom scale must end above 1 and at most 4.
        long t = SystemClock.uptimeMillis();
        dosDedos(t, MotionEvent.ACTION_DOWN, 260, 300);
        dosDedos(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 260, 300);
        for (int d = 0; d <= 200; d += 20) dosDedos(t, MotionEvent.ACTION_MOVE, 260 - d, 300 + d);
        dosDedos(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 500);
        p.evento(MotionEvent.ACTION_UP, 60, 500);
        p.fotogramas(2);
        assertTrue(p.miEngine.scaleTouch > 1.0);
        assertTrue(p.miEngine.scaleTouch <= 4.0);
        // After the zoom the same touch hits another photo pixel, so (120, 170) stays unmarked
        // while some pixel of the mask is marked.
        p.arrastrar(120, 170, 120, 170);
        assertEquals(0, Pantalla.mascara(120, 170));
        assertTrue(contarMascara() > 0);
    }

    /**
     * Counts the non-transparent pixels over the 400x300 mask bitmap miBitmap2.
     */
    int contarMascara() {
        int n = 0;
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 300; y++)
                if (game.miBitmap2.getPixel(x, y) != 0) n++;
        return n;
    }

    // dos dedos en la misma vertical del juego, en y1 e y2
    void dosDedos(long inicio, int accion, float y1, float y2) {
        // Pointer ids stay 0 and 1 across events, so the two fingers are tracked as the same pair
        // from down to up.
        MotionEvent.PointerProperties[] propiedades = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coordenadas = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            propiedades[i] = new MotionEvent.PointerProperties();
            propiedades[i].id = i;
            propiedades[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coordenadas[i] = new MotionEvent.PointerCoords();
            coordenadas[i].x = Pantalla.x(240);
            coordenadas[i].y = Pantalla.y(i == 0 ? y1 : y2);
        }
        // ACTION_DOWN reports only the first finger; every later action reports both.
        int dedos = accion == MotionEvent.ACTION_DOWN ? 1 : 2;
        // 0x1002 is InputDevice.SOURCE_TOUCHSCREEN, so the view handles the event as touchscreen
        // input.
        MotionEvent ev = MotionEvent.obtain(inicio, SystemClock.uptimeMillis(), accion, dedos, propiedades, coordenadas,
                0, 0, 1, 1, 0, 0, 0x1002, 0);
        p.miEngine.miPanel.dispatchTouchEvent(ev);
        ev.recycle();
        // Sleeping advances the test clock 20 ms, giving successive events later event times.
        SystemClock.sleep(20);
    }

    @Test
    public void listoGuardaLaImagenYPasaAMenu3() {
        p.arrastrar(240, 260, 245, 262);
        // The counter read before saving names the file color<n>.jpg in public DCIM. Afterwards
        // ajusteint1 must hold n + 1, the path must have been scanned, and the info message must
        // name the file.
        int n = game.contadorGuardarImagen;
        p.tocar(383, 762);
        assertEquals(game.EstadoMenu3, game.estadoJuego);
        String fichero = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/color" + n + ".jpg";
        Bitmap guardada = BitmapFactory.decodeFile(fichero);
        // The saved image is checked at (200, 150) against the painted colour and at (20, 20)
        // against the untouched one, within JPEG tolerance.
        assertColor(Pantalla.pixel(240, 260), guardada.getPixel(200, 150));
        assertColor(original, guardada.getPixel(20, 20));
        assertEquals(n + 1, p.miEngine.getSharedPreferences(engine.SHARED_PREFS_NAME, Context.MODE_PRIVATE).getInt("ajusteint1", 0));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(fichero));
        assertEquals(p.miEngine.getString(R.string.guardado) + " /color" + n + ".jpg", game.mensajeInfo);
    }
}
