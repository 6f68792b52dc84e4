/*
 * Robolectric tests for the back key, the exit dialog it can open, pausing through the activity
 * controller, and a denied storage permission. Each test builds a fresh Pantalla and drives it
 * through the static helpers atras and contestar. It then checks the static state of game and
 * engine, so the helpers must run the main looper and advance frames before any assertion reads
 * that state.
 */
package prinelix.haircolorchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AtrasYPausaTest {
    /**
     * Sends a full back press, down then up, drains queued main-looper work such as showing a
     * dialog or finishing, and advances two frames so the game loop sees the change.
     */
    static void atras(Pantalla p) {
        p.miEngine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        p.miEngine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        p.fotogramas(2);
    }

    static void contestar(int boton, Pantalla p) {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // The message check proves the latest dialog is the exit prompt before a button is pressed
        // on it.
        assertEquals(p.miEngine.getString(R.string.salir), shadowOf(dialogo).getMessage().toString());
        dialogo.getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        p.fotogramas(2);
    }

    @Test
    public void atrasEnMenu1Termina() {
        Pantalla p = new Pantalla();
        atras(p);
        assertTrue(p.miEngine.isFinishing());
    }

    @Test
    public void atrasEnMenu2PreguntaSiDejarLaFoto() throws Exception {
        Pantalla p = new Pantalla();
        p.enMenu2();
        atras(p);
        // The negative answer keeps the photo, so the state stays in menu 2 and the engine stays
        // visible. A second back press answered positively returns to menu 1.
        contestar(DialogInterface.BUTTON_NEGATIVE, p);
        assertEquals(game.EstadoMenu2, game.estadoJuego);
        assertTrue(engine.AplicacionVisible);
        atras(p);
        contestar(DialogInterface.BUTTON_POSITIVE, p);
        assertEquals(game.EstadoMenu1, game.estadoJuego);
    }

    @Test
    public void atrasEnMenu3VuelveAMenu1() throws Exception {
        Pantalla p = new Pantalla();
        p.enMenu2();
        // Menu2Test uses this same tap to save and reach menu 3, and back from there goes straight
        // to menu 1 with no dialog to answer.
        p.tocar(383, 762);
        atras(p);
        assertEquals(game.EstadoMenu1, game.estadoJuego);
    }

    @Test
    public void enPausaElJuegoSeCongela() {
        Pantalla p = new Pantalla();
        p.controlador.pause();
        // The cycle counter is read after pausing, so three frames later it must be unchanged, and
        // after resume it must grow.
        int ciclos = game.contadorCiclos;
        p.fotogramas(3);
        assertEquals(ciclos, game.contadorCiclos);
        p.controlador.resume();
        p.fotogramas(3);
        assertTrue(game.contadorCiclos > ciclos);
    }

    @Test
    public void permisoDenegadoLoAvisa() {
        Pantalla p = new Pantalla();
        p.miEngine.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied to write your External storage", ShadowToast.getTextOfLatestToast());
    }
}
