package prinelix.haircolorchanger;

import android.graphics.Camera;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// La parte del telefono que Robolectric no trae: su android.graphics.Camera es nativa y getMatrix no escribe nada.
// Sin giros (los draw3DSpriteFast del juego no giran) la matriz de la camara es la identidad.
@Implements(Camera.class)
public class CamaraDelTelefono {
    @Implementation
    protected void getMatrix(Matrix matrix) {
        // Resetting leaves the identity matrix, so draw3DSpriteFast here behaves as a plain scaled
        // draw.
        matrix.reset();
    }
}
