package prinelix.haircolorchanger;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Menu1Test {
    @Test
    public void arrancaEnMenu1ConSuAyuda() {
        Pantalla p = new Pantalla();
        assertEquals(game.EstadoMenu1, game.estadoJuego);
        assertEquals(p.miEngine.getString(R.string.repetirfoto), game.mensajeInfo);
    }
}
