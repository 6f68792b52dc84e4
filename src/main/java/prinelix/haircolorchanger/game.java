/*
 * Runs a photo hair-recolouring flow on top of an engine object. processGame advances fixed 17 ms
 * logic ticks through fisica and then draws one frame through pintar, while onTouch only stores
 * flags and coordinates that later ticks or frames read. There are three states: menu 1 gets a
 * photo from the gallery or camera, menu 2 paints or erases a mask over it and tints the masked
 * pixels, and menu 3 saves and shows the result with share and exit zones. Static state ties the
 * steps together: miPixels1 (original pixels), miPixels2 (tinted output), miPixelsMascara (mask
 * read from miBitmap2) and the box x1optimizado..y2optimizado. crearBitmapDeLaFoto must run for a
 * photo before cambiaColorPelo, because it allocates those arrays.
 */
package prinelix.haircolorchanger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;

import java.io.FileOutputStream;

/**
 * Holds the screen state machine for one engine. Nearly all state is static and volatile, so
 * values written in onTouch are visible to the tick and draw code if they run on different
 * threads.
 */
public class game {
    /**
     * Base indexes into miEngine.Sprites. Photo slots start at 0, menu 1 uses 4..9, menu 2 uses
     * 10..27, menu 3 uses 30..34, and the bar uses 35..38, with its 38 colour thumbnails at
     * 39..76. The ranges do not overlap, so growing a group means checking the next base.
     */
    public static final int Grafico_foto = 0;

    public static final int Grafico_menu1 = 4;
    public static final int Grafico_menu2 = 10;
    public static final int Grafico_menu3 = 30;
    public static final int Grafico_barra = 35;
    public static final int Grafico_varios = 2;

    /**
     * Values of estadoJuego; pintar and fisica pick their branch by these.
     */
    public static final int EstadoMenu1 = 1;
    public static final int EstadoMenu2 = 2;
    public static final int EstadoMenu3 = 3;

    /**
     * Values of subEstado: a stroke on the photo either paints white into the mask or clears it.
     */
    public static final int SubEstadoPintar = 1;
    public static final int SubEstadoBorrar = 2;

    /**
     * Design space where every layout coordinate in this class is written; juegoX and juegoY scale
     * it to the device.
     */
    private static final int ANCHO_JUEGO = 480;
    private static final int ALTO_JUEGO = 800;

    /**
     * Design-space y where the photo area begins in menu 2.
     */
    private static final int ALTURA_FOTO = 80;

    /**
     * Device-to-design scale ratios. They stay 1 until initGame divides the device size by
     * 480x800.
     */
    private static float rANCHO_JUEGO = 1.0f;
    private static float rALTO_JUEGO = 1.0f;

    /**
     * Length of one logic tick, about 59 ticks per second.
     */
    private static final int MILISEGUNDOS_POR_CICLO = 17;
    public static volatile int estadoJuego = EstadoMenu1;

    /**
     * Counts ticks since the last state change. Fades use contadorCiclos*2 capped at 255, so they
     * reach full alpha after 128 ticks, about 2.2 s.
     */
    public static volatile int contadorCiclos = 0;
    /**
     * Time at which the next logic tick is due; processGame moves it forward in 17 ms steps.
     */
    private static volatile long lastTime = 0L;


    public static volatile int subEstado = SubEstadoPintar;

    /**
     * Set by a drag on the photo with raw screen coordinates. pintarMenu2 paints one dab there and
     * clears it, so only the latest position since the previous frame is painted.
     */
    public static volatile boolean pintando = false;
    static volatile int xPintando = 0;
    static volatile int yPintando = 0;

    /**
     * Fractions of the photo, 0..1, that pintarMenu2 uses to place the zoom window; 0.5 centres
     * it.
     */
    public static volatile float xFoto = 0.500f;
    public static volatile float yFoto = 0.500f;

    /**
     * Two-finger rotation, clamped to ±30 in fisica.
     */
    public static volatile float rotateTouch = 0.0f;

    /**
     * barraScroll is the drawn scroll of the colour strip, in design pixels. It eases toward
     * barraScroll2, the target set by dragging.
     */
    public static volatile float barraScroll = 0;
    public static volatile float barraScroll2 = 0;

    public static volatile String mensajeInfo = "";

    /**
     * Ticks the info message stays visible; fisica counts it down once per tick.
     */
    public static volatile int mensajeInfoTiempo = 0;

    /**
     * One-shot requests from onTouch. fisica acts on each one and clears it.
     */
    public static volatile boolean ordenSalirse = false;
    public static volatile boolean ordenGaleria = false;
    public static volatile boolean ordenCamara = false;
    public static volatile boolean ordenCompartir = false;

    /**
     * State-change requests. fisica handles them after the per-state block, so a request raised
     * during a tick takes effect in that same tick.
     */
    public static volatile boolean ordenIrMenu1 = false;
    public static volatile boolean ordenIrMenu2 = false;
    public static volatile boolean ordenIrMenu3 = false;

    /**
     * ordenGuardarUndo snapshots the mask when a touch goes down on the photo. ordenHacerUndo
     * swaps it back. pintarBotonUndo shows the undo button once a stroke has ended.
     */
    public static volatile boolean ordenHacerUndo = false;
    public static volatile boolean ordenGuardarUndo = false;
    public static volatile boolean pintarBotonUndo = false;

    public static volatile boolean muestraBarra = false;
    public static volatile boolean muestraColores = false;
    public static volatile boolean infoActiva = false;

    /**
     * Asks fisica to tint the whole tracked box again, after a brightness drag or at the end of a
     * stroke.
     */
    public static volatile boolean cambioBrillo = false;

    /**
     * Brush-size slider: centred at design y 675, starting at x 50, with a value range of 0..380
     * design pixels.
     */
    private static final int centroSliderSizeY = 675;
    private static final int inicioSliderSizeX = 50;
    private static final int maxSliderSizeX = 380;
    static volatile int sliderSizeX;

    /**
     * Brightness slider, same geometry as the size slider, at design y 560.
     */
    private static final int centroSliderBrilloY = 560;
    private static final int inicioSliderBrilloX = 50;
    private static final int maxSliderBrilloX = 380;
    static volatile int sliderBrilloX;

    /**
     * Colour strip at design y 660. Each swatch cell is 100 design pixels wide, starting at x 0
     * before scrolling.
     */
    private static final int centroSliderColorY = 660;
    private static final int inicioSliderColorX = 0;

    /**
     * A pending colour pick, where -1 means none; fisica moves it into numeroColor and tints
     * again.
     */
    static volatile int nuevoNumeroColor = -1;
    static volatile int numeroColor = 0;
    private static final int totalColores = 38;

    /**
     * Sum of |dx|+|dy| since touch down. Under 20 pixels, a lift on the strip counts as a tap
     * rather than a scroll.
     */
    static volatile int totalArrastre = 0;

    static volatile int ultimoArrastreX = 0;
    static volatile int ultimoArrastreY = 0;

    public static volatile boolean ajusteB1 = true;
    /**
     * Number used in the next saved file name. It is read from and written to integer setting 1.
     */
    public static volatile int contadorGuardarImagen;

    /**
     * Time of the last touch down. Drags within 100 ms of it do not paint.
     */
    static volatile long actionDownTime = 0 ;

    public static final boolean tienePublicidad = true;

    /**
     * miBitmap/miCanvas receive the composed photo for display and saving. miBitmap2/miCanvas2
     * hold the painted mask, where a non-zero pixel means tint here. miBitmap2undo is the previous
     * mask, or null when there is none.
     */
    public static Canvas miCanvas;
    public static Canvas miCanvas2;

    public static Bitmap miBitmap;
    public static Bitmap miBitmap2;
    public static Bitmap miBitmap2undo;
    /**
     * Full-image pixel arrays indexed y*width+x: the untouched photo, the tinted result, and the
     * mask copied from miBitmap2.
     */
    public static int [] miPixels1;
    public static int [] miPixels2;
    public static int [] miPixelsMascara;

    /**
     * Filled by the media-scanner callback after a save; sharing waits until it is non-null.
     */
    public static Uri uriCompartir;

    Typeface fuente1, fuente2;

    engine miEngine = null;

    game(engine miEngineAux){miEngine = miEngineAux;}

    /**
     * fuente2 is loaded from the assets and set on the engine's shared paint MiColor, so every
     * later text draw uses it.
     */
    public void cargarFuentes(){
        fuente1 = Typeface.create((String) null, Typeface.BOLD);
        fuente2 = Typeface.createFromAsset(miEngine.getAssets(), "sflow.ttf");
        miEngine.MiColor.setTypeface(fuente2);
    }

    /**
     * Must run before processGame. It fixes the scale ratios, loads all sprites, reads settings,
     * creates placeholder bitmaps and enters menu 1.
     */
    public void initGame() {

        rANCHO_JUEGO = miEngine.AnchoDevice / (float) ANCHO_JUEGO;
        rALTO_JUEGO = miEngine.AltoDevice / (float) ALTO_JUEGO;
        cargarFuentes();

       miEngine.loadSprite(Grafico_foto+0,R.drawable.camara);
       // Slot 1 is a mutable ARGB_8888 copy of slot 0, so cambiaColorPelo can write into it with
       // setPixels.
       miEngine.Sprites[Grafico_foto+1] = miEngine.Sprites[Grafico_foto+0].copy(Bitmap.Config.ARGB_8888, true);
       if(tienePublicidad) miEngine.loadSprite(Grafico_foto+3,R.drawable.negro);

        miEngine.loadSprite(Grafico_menu1+0,R.drawable.m1_fondo);
        miEngine.loadSprite(Grafico_menu1+1,R.drawable.galeria);
        miEngine.loadSprite(Grafico_menu1+2,R.drawable.camara);
        miEngine.loadSprite(Grafico_menu1+3,R.drawable.pp);
        miEngine.loadSprite(Grafico_menu1+4,R.drawable.share);
        miEngine.loadSprite(Grafico_menu1+5,R.drawable.puntuar);

        miEngine.loadSprite(Grafico_menu2+0,R.drawable.m2_fondo);
        miEngine.loadSprite(Grafico_menu2+1,R.drawable.tamanopintar);
        miEngine.loadSprite(Grafico_menu2+2,R.drawable.tamanoborrar);
        miEngine.loadSprite(Grafico_menu2+3,R.drawable.infoaplicacion);
        miEngine.loadSprite(Grafico_menu2+4,R.drawable.negro);
        miEngine.loadSprite(Grafico_menu2+5,R.drawable.pintar);
        miEngine.loadSprite(Grafico_menu2+6,R.drawable.pintar2);
        miEngine.loadSprite(Grafico_menu2+7,R.drawable.borrar);
        miEngine.loadSprite(Grafico_menu2+8,R.drawable.borrar2);
        miEngine.loadSprite(Grafico_menu2+9,R.drawable.listo);
        miEngine.loadSprite(Grafico_menu2+10,R.drawable.tamanopintar2);
        miEngine.loadSprite(Grafico_menu2+11,R.drawable.tamanoborrar2);
        miEngine.loadSprite(Grafico_menu2+12,R.drawable.color);
        miEngine.loadSprite(Grafico_menu2+13,R.drawable.color_bn);
        miEngine.loadSprite(Grafico_menu2+14,R.drawable.brillo1);
        miEngine.loadSprite(Grafico_menu2+15,R.drawable.brillo2);
        miEngine.loadSprite(Grafico_menu2+16,R.drawable.info);
        miEngine.loadSprite(Grafico_menu2+17,R.drawable.undo);

        miEngine.loadSprite(Grafico_menu3+0,R.drawable.m3_fondo_reducido);
        miEngine.loadSprite(Grafico_menu3+1,R.drawable.m3_back);
        miEngine.loadSprite(Grafico_menu3+2,R.drawable.m3_startnew);
        miEngine.loadSprite(Grafico_menu3+3,R.drawable.m3_share);
        miEngine.loadSprite(Grafico_menu3+4,R.drawable.m3_exit);

        miEngine.loadSprite(Grafico_barra + 0,R.drawable.marco_blanco);
        miEngine.loadSprite(Grafico_barra + 1,R.drawable.original_color);
        miEngine.loadSprite(Grafico_barra + 2,R.drawable.barra);
        miEngine.loadSprite(Grafico_barra + 3,R.drawable.barra2);
        int igAux;
        // Each thumbnail id is computed as color_01 plus the index, so the 38 colour drawables
        // need consecutive resource ids in that order.
        for(igAux = 0; igAux < totalColores; igAux++){
            miEngine.loadSprite(Grafico_barra+4+igAux,
                    R.drawable.color_01+igAux);
        }
        miEngine.setAntialias(true);

        miEngine.setText(miEngine.trValue(20));
        mensajeInfoTiempo = 0;
        // Setting 1 defaults to true, and the save counter defaults to 1, so the first saved file
        // is color1.jpg.
        ajusteB1 = miEngine.leerAjuste(1, true);

        contadorGuardarImagen = miEngine.leerAjusteInt(1,1);

        // Placeholder 480x800 targets; crearBitmapDeLaFoto replaces them with bitmaps the size of
        // the photo.
        miBitmap = Bitmap.createBitmap(ANCHO_JUEGO, ALTO_JUEGO, Bitmap.Config.ARGB_8888);
        miBitmap.setDensity(miEngine.EngineInDensity);
        miCanvas = new Canvas(miBitmap);

        miBitmap2 = Bitmap.createBitmap(ANCHO_JUEGO, ALTO_JUEGO, Bitmap.Config.ARGB_8888);
        miBitmap2.setDensity(miEngine.EngineInDensity);
        miCanvas2 = new Canvas(miBitmap2);

        miBitmap2undo = null;

        contadorCiclos = 0;

        // Starting from now keeps the first processGame from running a burst of catch-up ticks.
        lastTime = miEngine.currentTime();

        irMenu1();

    }

    /**
     * Resetting contadorCiclos restarts the button fade-in of menu 1.
     */
    void irMenu1(){
        mensajeInfo(miEngine.getString(R.string.repetirfoto));
        contadorCiclos = 0;
        estadoJuego = EstadoMenu1;

    }

    /**
     * Resets only the editing interface: both sliders at 190 of 380, colour 0, panels closed, no
     * undo. The mask and pixel arrays are left alone, so coming back from menu 3 keeps the painted
     * area.
     */
    void irMenu2(){
        inicioYImagen = 0;
        finYImagen = 0;
        pintando = false;
        xPintando = 0;
        yPintando = 0;
        subEstado = SubEstadoPintar;
        muestraBarra = false;
        muestraColores = false;
        sliderSizeX = maxSliderSizeX/2;
        sliderBrilloX = maxSliderBrilloX/2;
        nuevoNumeroColor = -1;
        numeroColor = 0;
        barraScroll = 0.0f;
        barraScroll2 = 0.0f;
        mensajeInfoTiempo = 0;
        infoActiva = false;
        ordenHacerUndo = false;
        ordenGuardarUndo = false;
        pintarBotonUndo = false;

        contadorCiclos = 0;
        estadoJuego = EstadoMenu2;

    }

    /**
     * The order matters: guardarImagen compresses miBitmap, so the tinted photo must be drawn into
     * it first, without the mask overlay.
     */
    void irMenu3(){

        pintarFotoEnBitmap(Grafico_foto+1,false,0);
        guardarImagen();

        contadorCiclos = 0;
        estadoJuego = EstadoMenu3;
    }

    /**
     * Bounding box of every area tinted since the photo was loaded. It only grows, and it is the
     * area that full re-tints and the brightness average cover.
     */
    static volatile int x1optimizado,y1optimizado,x2optimizado,y2optimizado;

    /**
     * rAncho/rAlto turn fractions of the device size into pixels. juegoX/juegoY turn design units
     * into device pixels, and the invert pair does the reverse.
     */
    float rAncho(float v){
        return v*miEngine.AnchoDevice;
    }
    float rAlto(float v){
        return v*miEngine.AltoDevice;
    }
    float juegoX(float v){
        return v*rANCHO_JUEGO;
    }
    float juegoY(float v){
        return v*rALTO_JUEGO;
    }
    float invertJuegoX(float v){
        return v/rANCHO_JUEGO;
    }
    float invertJuegoY(float v){
        return v/rALTO_JUEGO;
    }
    /**
     * Both axes divide by the width ratio, so aspect is kept. For example, with a virtual width of
     * 480 and a bitmap width of 960, rx is 0.5 and x 100 maps to 200.
     */
    float toBitmapX(float x){
        float rx = (float)miEngine.AnchoVirtualScreenDefined / miBitmap.getWidth();
        return  x / rx;
    }
    float toBitmapY(float y){
        float ry = (float)miEngine.AnchoVirtualScreenDefined / miBitmap.getWidth();
        // Subtracts the photo top offset before scaling, so y is measured from the top of the
        // photo area.
        return (y-juegoY(ALTURA_FOTO)) / ry;
    }

    /**
     * Device-pixel vertical span of the photo, set each menu 2 frame. Both stay 0 until the first
     * frame, so before then no touch counts as on the photo.
     */
    static volatile int inicioYImagen = 0;
    static volatile int finYImagen = 0;

    /**
     * One logic tick. It is skipped entirely while the app is not visible, so contadorCiclos and
     * the message timer pause too. Order: per-state work, message countdown, state changes, then
     * undo.
     */
    private void  fisica() {

        if(miEngine.AplicacionVisible == false) return;

        contadorCiclos++;

        //************ ESTADO JUEGO

        if(estadoJuego == EstadoMenu1){


            // The engine is asked for a picture here; its outcome is polled through estadoFoto on
            // later ticks.
            if(ordenGaleria == true){
                ordenGaleria = false;
                miEngine.fotoGaleria();
            }
            if(ordenCamara == true){
                ordenCamara = false;
                miEngine.fotoCamara();
            }
            // On success the new picture is already in slot 0. It is copied to a writable slot 1
            // and its arrays are built before switching to menu 2 through the flag handled later
            // in this tick.
            if(miEngine.estadoFoto == engine.ESTADO_FOTO_EXITO){
                miEngine.estadoFoto = engine.ESTADO_FOTO_NADA;
                miEngine.Sprites[Grafico_foto+1] = miEngine.Sprites[Grafico_foto+0].copy(Bitmap.Config.ARGB_8888, true);
                crearBitmapDeLaFoto(Grafico_foto + 0);
                ordenIrMenu2 = true;
            } else if(miEngine.estadoFoto == engine.ESTADO_FOTO_FALLO){
                miEngine.estadoFoto  = engine.ESTADO_FOTO_NADA;
            }
        }

        //************ ESTADO JUEGO

        else if(estadoJuego == EstadoMenu2) {

            // Eases 3% of the gap each tick: scrolling from 0 toward 300 gives 9, then 17.73. It
            // snaps once the gap is under 2 so the easing ends.
            barraScroll = (barraScroll*97.0f + barraScroll2*3.0f )/ 100.0f;
            if(Math.abs(barraScroll-barraScroll2) < 2) barraScroll = barraScroll2;
            // A new colour tints the whole tracked box, not just the last stroke.
            if(nuevoNumeroColor != -1){
                numeroColor = nuevoNumeroColor;
                nuevoNumeroColor = -1;
                cambiaColorPelo(numeroColor,x1optimizado,y1optimizado,x2optimizado,y2optimizado);
            }
            if(cambioBrillo == true){
                cambioBrillo = false;
                cambiaColorPelo(numeroColor,x1optimizado,y1optimizado,x2optimizado,y2optimizado);
            }

            // While two fingers are down, rotation is the saved base plus the change between the
            // two touch angles, and the zoom focus follows the engine's scaleX/scaleY.
            if(miEngine.doubleTouch == true) {
                rotateTouch = miEngine.rotationAux +
                        (miEngine.rotationTouch2 - miEngine.rotationTouch);
                if(rotateTouch < -30.0f ) rotateTouch = -30.0f;
                if(rotateTouch > 30.0f ) rotateTouch = 30.0f;
                xFoto = (float) miEngine.scaleX;
                yFoto = (float) miEngine.scaleY;
            }

        }

        //************ ESTADO JUEGO

        else if(estadoJuego == EstadoMenu3) {
            // Nothing happens until the media scanner has reported a Uri for the saved file.
            if(ordenCompartir == true){
                ordenCompartir = false;
                if(uriCompartir != null)
                miEngine.compartirImagenUri(uriCompartir, "By Hair Color Changer");
            }
            if(ordenSalirse == true){
                ordenSalirse = false;
                miEngine.salirse();
            }
        }

        if(mensajeInfoTiempo > 0) mensajeInfoTiempo--;

        // If more than one request is set, all of them run in the order 1, 2, 3, and the last one
        // sets the state.
        if(ordenIrMenu1 == true){
            ordenIrMenu1 = false;
            irMenu1();
        }

        if(ordenIrMenu2 == true){
            ordenIrMenu2 = false;
            irMenu2();
        }

        if(ordenIrMenu3 == true){
            ordenIrMenu3 = false;
            irMenu3();
        }
        // Taken on touch down over the photo, before the stroke changes the mask.
        if(ordenGuardarUndo == true){
            miBitmap2undo = miBitmap2.copy(miBitmap2.getConfig(), true);
            ordenGuardarUndo = false;
        }
        // Swapping instead of copying makes a second undo restore the undone stroke. A new Canvas
        // is needed because miCanvas2 still targets the old bitmap, and the box is tinted again
        // from the restored mask. The flag clears even when there is no snapshot.
        if(ordenHacerUndo == true){
            if(miBitmap2undo != null){
                Bitmap bitmapAux = miBitmap2undo;
                miBitmap2undo = miBitmap2;
                miBitmap2 = bitmapAux;
                miCanvas2 = new Canvas(miBitmap2);
                cambiaColorPelo(numeroColor,x1optimizado,y1optimizado,x2optimizado,y2optimizado);
            }
            ordenHacerUndo = false;
        }
    }

    /**
     * Tints the rectangle x1ref..x2ref, y1ref..y2ref of slot 1 from the original pixels and the
     * mask. It needs miBitmap2 to be the size of slot 1, which crearBitmapDeLaFoto ensures, and
     * lacolor to be in 0..37. The brightness reference is averaged over the whole tracked box, so
     * one stroke's tint matches the rest.
     */
    void cambiaColorPelo(int lacolor,int x1ref,int y1ref,int x2ref,int y2ref){

        int ancho = miEngine.Sprites[Grafico_foto+1].getWidth();
        int alto = miEngine.Sprites[Grafico_foto+1].getHeight();

        // Only the low ends of x1/y1 and the high ends of x2/y2 are clamped to the photo.
        if(x1ref < 0) x1ref = 0;
        if(y1ref < 0) y1ref = 0;
        if(x2ref > ancho) x2ref = ancho;
        if(y2ref > alto) y2ref = alto;

        // Grows the tracked box to include this rectangle.
        if(x1ref < x1optimizado) x1optimizado = x1ref;
        if(y1ref < y1optimizado) y1optimizado = y1ref;
        if(x2ref > x2optimizado) x2optimizado = x2ref;
        if(y2ref > y2optimizado) y2optimizado = y2ref;

        // Packed 0xRRGGBB entries, one per swatch, indexed by the colour number; the count must
        // stay equal to totalColores.
        int miColor[] = {11747910,13638182,12132662,11610947,10361659,9906248,
                5377571,10441319,14664621,15319202,13607816,15123112,13941411,
                12227973,16041584,14844673,14374660,10628130,13529703,12211775,
                9271445,8744074,9536412,6641007,5976157,12751304,10179995,
                8070524,8730247,6752384,10905023,8678334,8931366,7621172,
                9389351,5910827,1973528,1644576};

        // Splits the chosen entry into its red, green and blue bytes.
        int rofs = (miColor[lacolor] >> 16) &0xff;
        int gofs = (miColor[lacolor] >> 8) &0xff;
        int bofs = (miColor[lacolor] ) &0xff;

        // Offset y1*width+x1 with stride width places each pixel at y*width+x, the same layout as
        // miPixels1 and miPixels2.
        miBitmap2.getPixels(miPixelsMascara, (y1ref * ancho) + x1ref, ancho,
                x1ref,y1ref,x2ref-x1ref,y2ref-y1ref);

        int xaux, yaux, caux,r,g,b,brillo,brilloMedio;

        // Maps the slider to 100..0: position 0 gives 100, the default 190 gives 50, and 380 gives
        // 0.
        brillo = 100-((sliderBrilloX * 100 / maxSliderBrilloX));

        // Brillo medio de la zona marcada, muestreando cada 4 pixeles
        brilloMedio = 100;
        // Starting at 100 with a count of 1 acts as one extra sample of 100. An empty mask then
        // averages 100 and the division never sees zero.
        int contador = 1;
        // Samples every 4th pixel in both directions of the tracked box; only masked pixels add
        // their grey level.
        for (yaux = y1optimizado; yaux < y2optimizado; yaux+=4) {
            for (xaux = x1optimizado; xaux < x2optimizado; xaux+=4) {
                caux = yaux * ancho + xaux;
                if(miPixelsMascara[caux] != 0){
                    brilloMedio+= ( ((miPixels1[caux] >> 16) & 0xff) + ((miPixels1[caux] >> 8) & 0xff) +
                    ((miPixels1[caux] )  & 0xff))/3;
                    contador++;
                }
            }
        }
        brilloMedio = brilloMedio / contador;
        // A floor of 1 keeps the later division by brilloMedio safe.
        if(brilloMedio < 1) brilloMedio = 1;
        int alfa, gris, extra, intensidad;
        for (yaux = y1ref; yaux < y2ref; yaux++) {
            for (xaux = x1ref; xaux < x2ref; xaux ++) {
                caux = yaux * ancho + xaux;
                // Unmasked pixels are copied from the original, so erasing the mask and tinting
                // again restores them.
                miPixels2[caux] = miPixels1[caux];
                if(miPixelsMascara[caux] != 0){

                    alfa = (miPixels1[caux] >> 24 )&0xff;
                    r = (miPixels1[caux] >> 16 )&0xff;
                    g = (miPixels1[caux] >> 8 )&0xff;
                    b = miPixels1[caux] & 0xff;
                    gris = ((r+g+b) /3 ) ;
                    // Extra whitening for pixels brighter than the average. With grey 200, average
                    // 100 and brillo 50: (200-100-50+50)*(250/100) = 250. With grey 120 it gives
                    // 50. Darker pixels go negative and are clamped to 0.
                    extra = (int) ((gris -  brilloMedio -50.0f + brillo) * (250.0f / (brillo + 50.0f ) )) ;

                    if(extra < 0) extra = 0;

                    // Tint strength grows with the pixel's brightness relative to the average.
                    // Grey equal to the average gives 150, and the cap is 350.
                    intensidad = gris * 150/ brilloMedio;
                    if(intensidad > 350) intensidad = 350;
                    // The original channel adds only r/100. The tint is the swatch channel scaled
                    // by intensidad/256 plus extra, capped at 255; all terms are non-negative, so
                    // no lower clamp is needed.
                    r = r * (1 + 0)/100 + (rofs * intensidad/256) + extra;
                    if(r > 255) r = 255;
                    g = g * (1 + 0)/100 + (gofs * intensidad/256) + extra;
                    if(g > 255) g = 255;
                    b = b * (1 + 0)/100 + (bofs * intensidad/256) + extra;
                    if(b > 255) b = 255;
                    // Keeps the original alpha and rebuilds the pixel from channels that are each
                    // within 0..255.
                    miPixels2[caux] = (alfa << 24)+(r << 16)+(g << 8)+b;
                }
            }
        }

        // Only the rectangle is written back to slot 1.
        miEngine.Sprites[Grafico_foto+1].setPixels(miPixels2,
                (y1ref * ancho) + x1ref, ancho,
                x1ref,y1ref,x2ref-x1ref,y2ref-y1ref);

    }

    /**
     * Word-wraps mTexto at (cx,cy) within width ancho and returns the height used. Chunks run up
     * to and including each space. A segment ending at a '*' starts a new line and the '*' is
     * skipped. Drawing stops below the virtual screen, or after maximoLineas wrapped lines, when
     * ".." is drawn after the last chunk.
     */
    private int pintaTextoPartidoRapido(String mTexto,int cx,int cy,int ancho,int alturaFila,int maximoLineas) {

        int x = 0;
        int y = 0;
        int puntero = 0;
        int indAux;
        int espacioConScope = 0;
        int puntoConScope = 0;
        int esApostrofe = 0;
        boolean continuar = true;
        int miLineas = 0;
        String miCadena = "";
        int textoTamano = 0;
        int espacioTamano = 0;
        int altoTotal = alturaFila;
        int finX = 0;
        int finY = 0;

        int maxPuntero = mTexto.length();

        while (continuar == true) {
            espacioConScope = mTexto.indexOf(' ', puntero);
            puntoConScope = mTexto.indexOf('*', puntero);

            // No space is left, so the rest of the string is the last chunk.
            if ((espacioConScope == -1)) {
                indAux = maxPuntero - 1;
                continuar = false;
            } else if ((puntoConScope < espacioConScope) && (puntoConScope != -1)) {
                indAux = puntoConScope - 1;
                esApostrofe = 1;
            } else indAux = espacioConScope;

            miCadena = mTexto.substring(puntero, indAux + 1);
            if (esApostrofe == 1) indAux++;

            textoTamano = miEngine.getTextWidth(miCadena);

            // A chunk that would reach the width, or one that ends at a '*', moves to a new line
            // before it is drawn.
            if (((x + textoTamano) >= ancho) || (esApostrofe == 1)) {
                x = 0;
                y += alturaFila;
                miLineas++;
                altoTotal += alturaFila;
                esApostrofe = 0;

                if ((cy + y) > miEngine.AltoVirtualScreenDefined) {
                    continuar = false;
                }
            }
            // Pintamos
            if(miCadena.length() > 0){
                if(miLineas >= maximoLineas){
                    miEngine.drawText("..", cx + finX, cy + finY);
                    continuar = false;
                } else {
                    // Chunks far below the screen are skipped but still advance x.
                    if ((cy + y) < (miEngine.AltoVirtualScreenDefined+textoTamano+30)) {
                        miEngine.drawShadowedText(miCadena, cx + x, cy + y, 3, 0xff888888);
                    }
                    espacioTamano = miEngine.getTextWidth(" ");
                    // Chunk widths include the trailing space, so one space width is removed to
                    // place ".." right after the word.
                    finX = x + textoTamano - espacioTamano;
                    finY = y;
                }
            }

            puntero = indAux + 1;
            x += textoTamano;
        }

        return altoTotal;
    }

    /**
     * Triangle wave with a 70-tick period: tick 10 gives 100, tick 30 gives 300 and is capped at
     * 255, and tick 65 gives 50 and is raised to 80.
     */
    private int alphaCiclico(){
        int aux = contadorCiclos%70;
        if(aux < 35) aux *= 10; else aux = (70 -aux)*10;
        if(aux < 80) aux = 80;
        else if(aux > 255) aux = 255;
        return aux;
    }

    /**
     * Points the engine at miCanvas, with the bitmap as the virtual screen and no offsets, so
     * sprites draw in bitmap pixels. Everything is restored after the try, even when an exception
     * was caught. transparencia only matters when usarLineas is true.
     */
    private void pintarFotoEnBitmap(int nFoto, boolean usarLineas, int transparencia){
        int ancho = miBitmap.getWidth();
        int alto = miBitmap.getHeight();
        int despX = miEngine.DesplazamientoTrValueX;
        int despY = miEngine.DesplazamientoTrValueY;
        miEngine.DesplazamientoTrValueX = 0;
        miEngine.DesplazamientoTrValueY = 0;
        int virtualW = miEngine.AnchoVirtualScreenDefined;
        int virtualH = miEngine.AltoVirtualScreenDefined;
        miEngine.AnchoVirtualScreenDefined = ancho;
        miEngine.AltoVirtualScreenDefined = alto;
        Canvas tempCanvas = miEngine.engineCanvas;
        try {
            miEngine.engineCanvas = miCanvas;
            miEngine.setAlpha(255);
            miEngine.resetColorFilterMulAdd();
            // Black background, so transparent parts of the photo show black in the view and in
            // the saved JPEG.
            miCanvas.drawColor(Color.BLACK);
            miEngine.draw3DSpriteFast(nFoto,0,0,1.0f,1.0f,0.0f,0.0f);
            if(usarLineas== true) {
                miEngine.setAlpha(transparencia);
                miEngine.drawSpriteBitmap(miBitmap2, 0, 0);
                miEngine.setAlpha(255);
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
        miEngine.engineCanvas = tempCanvas;
        miEngine.DesplazamientoTrValueX = despX;
        miEngine.DesplazamientoTrValueY = despY;
        miEngine.AnchoVirtualScreenDefined = virtualW;
        miEngine.AltoVirtualScreenDefined = virtualH;
    }

    /**
     * Draws a filled disc into the mask with the same temporary redirection of the engine.
     */
    private void pintarCirculoEnBitmap2(int px, int py, int radio, int nColor){
        int ancho = miBitmap2.getWidth();
        int alto = miBitmap2.getHeight();
        int despX = miEngine.DesplazamientoTrValueX;
        int despY = miEngine.DesplazamientoTrValueY;
        miEngine.DesplazamientoTrValueX = 0;
        miEngine.DesplazamientoTrValueY = 0;
        int virtualW = miEngine.AnchoVirtualScreenDefined;
        int virtualH = miEngine.AltoVirtualScreenDefined;
        miEngine.AnchoVirtualScreenDefined = ancho;
        miEngine.AltoVirtualScreenDefined = alto;
        Canvas tempCanvas = miEngine.engineCanvas;
        try {
            miEngine.engineCanvas = miCanvas2;
            miEngine.setAlpha(255);
            miEngine.resetColorFilterMulAdd();
            miEngine.setColor(nColor);
            miEngine.engineCanvas.drawCircle(px,py,radio,miEngine.MiColor);

        } catch (final Exception e) {
            e.printStackTrace();
        }
        miEngine.engineCanvas = tempCanvas;
        miEngine.DesplazamientoTrValueX = despX;
        miEngine.DesplazamientoTrValueY = despY;
        miEngine.AnchoVirtualScreenDefined = virtualW;
        miEngine.AltoVirtualScreenDefined = virtualH;
    }

    /**
     * Clears a disc of the mask back to transparent, with the same temporary redirection of the
     * engine.
     */
    private void borrarCirculoEnBitmap2(int px, int py, int radio){
        int ancho = miBitmap2.getWidth();
        int alto = miBitmap2.getHeight();
        int despX = miEngine.DesplazamientoTrValueX;
        int despY = miEngine.DesplazamientoTrValueY;
        miEngine.DesplazamientoTrValueX = 0;
        miEngine.DesplazamientoTrValueY = 0;
        int virtualW = miEngine.AnchoVirtualScreenDefined;
        int virtualH = miEngine.AltoVirtualScreenDefined;
        miEngine.AnchoVirtualScreenDefined = ancho;
        miEngine.AltoVirtualScreenDefined = alto;
        Canvas tempCanvas = miEngine.engineCanvas;
        try {
            miEngine.engineCanvas = miCanvas2;
            miEngine.setAlpha(255);
            miEngine.resetColorFilterMulAdd();
            miEngine.setColor(Color.TRANSPARENT);
            // SRC mode replaces the pixels with transparent. Normal blending would leave them
            // unchanged.
            miEngine.MiColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            miEngine.engineCanvas.drawCircle(px,py,radio,miEngine.MiColor);
            // MiColor is shared, so its blend mode is reset to keep later draws blending normally.
            miEngine.MiColor.setXfermode(null);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        miEngine.engineCanvas = tempCanvas;
        miEngine.DesplazamientoTrValueX = despX;
        miEngine.DesplazamientoTrValueY = despY;
        miEngine.AnchoVirtualScreenDefined = virtualW;
        miEngine.AltoVirtualScreenDefined = virtualH;
    }

    /**
     * Rebuilds everything tied to the photo in slot nFoto. A new Java int array is zero-filled, so
     * the mask starts empty. Both bitmaps get the photo's size, the undo snapshot is dropped, and
     * the tracked box restarts as a small square at the centre: for a 1000x800 photo, x 498..502
     * and y 398..402.
     */
    void crearBitmapDeLaFoto(int nFoto){
        int maxX = miEngine.Sprites[nFoto].getWidth();
        int maxY = miEngine.Sprites[nFoto].getHeight();
        int maxTamaniopixels =  maxX*maxY;
        miPixels1 = new int[maxTamaniopixels];
        miEngine.Sprites[nFoto].getPixels(miPixels1, 0,maxX,0,0,maxX,maxY);
        miPixels2 = new int[maxTamaniopixels];
        miEngine.Sprites[nFoto].getPixels(miPixels2, 0,maxX,0,0,maxX,maxY);
        miPixelsMascara = new int[maxTamaniopixels];

        miBitmap = Bitmap.createBitmap(maxX, maxY, Bitmap.Config.ARGB_8888);
        miBitmap.setDensity(miEngine.EngineInDensity);
        miCanvas = new Canvas(miBitmap);
        miCanvas.drawColor(Color.BLACK);

        miBitmap2 = Bitmap.createBitmap(maxX, maxY, Bitmap.Config.ARGB_8888);
        miBitmap2.setDensity(miEngine.EngineInDensity);
        miCanvas2 = new Canvas(miBitmap2);
        miBitmap2undo = null;
        miCanvas2.drawColor(Color.TRANSPARENT,PorterDuff.Mode.SRC);
        x1optimizado = maxX/2 -2 ;
        y1optimizado = maxY/2-2 ;
        x2optimizado = maxX/2+2 ;
        y2optimizado = maxY/2+2;

    }

    /**
     * The counter is incremented and saved before writing, so a failed write still uses up its
     * number. Writes DCIM/color<N>.jpg at quality 99. It returns false after logging any
     * exception, and the message is shown only on success.
     */
    private boolean guardarImagen(){
        try{
            String cadenaNumero = ""+contadorGuardarImagen;
            contadorGuardarImagen++;
            miEngine.guardarAjusteInt(1,contadorGuardarImagen);
            String direccionImagen = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/color"+cadenaNumero+".jpg";
            FileOutputStream salida = new FileOutputStream(direccionImagen);
            miBitmap.compress(Bitmap.CompressFormat.JPEG, 99, salida);
            salida.flush();
            salida.close();
            MediaScannerConnection.scanFile(miEngine.getApplicationContext(),new String[] {direccionImagen }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        // Runs after the scan finishes, so uriCompartir may still be null for a
                        // while after saving.
                        public void onScanCompleted(String path, Uri uri)
                        {
                         uriCompartir = uri;
                        }
                    });

            mensajeInfo(miEngine.getString(R.string.guardado)+" /color"+cadenaNumero+".jpg");
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Button positions here must match the hit circles in the ACTION_DOWN branch for menu 1.
     */
    private void pintarMenu1(){

        miEngine.draw3DSpriteFast(Grafico_menu1+0,
                (int)juegoX(0),
                (int)juegoY(0),
                rANCHO_JUEGO*0.501f, rALTO_JUEGO*0.501f, 0.0f, 0.0f);

        int aux = contadorCiclos*2;
        if(aux > 255) aux = 255;
        miEngine.setAlpha(aux);
        miEngine.draw3DSpriteFast(Grafico_menu1+1,
                (int)juegoX(82),
                (int)juegoY(149),
                rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
        miEngine.draw3DSpriteFast(Grafico_menu1+2,
                (int)juegoX(395),
                (int)juegoY(146),
                rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
        miEngine.draw3DSpriteFast(Grafico_menu1+3,
                (int)juegoX(345),
                (int)juegoY(777),
                rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
        miEngine.draw3DSpriteFast(Grafico_menu1+4,
                (int)juegoX(98),
                (int)juegoY(760),
                rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
        miEngine.draw3DSpriteFast(Grafico_menu1+5,
                (int)juegoX(195) ,
                (int)juegoY(760),
                rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
        miEngine.setAlpha(255);

    }

    /**
     * Draws the editing screen and also applies the pending brush dab, so painting happens during
     * drawing, not in fisica. The info overlay replaces everything else while it is on.
     */
    private void pintarMenu2(){

        if(infoActiva == true){
            miEngine.draw3DSpriteFast(Grafico_menu2+16,
                    (int)juegoX(0),
                    (int)juegoY(0),
                    rANCHO_JUEGO*0.501f, rALTO_JUEGO*0.501f, 0.0f, 0.0f);
            return;
        }

        miEngine.draw3DSpriteFast(Grafico_menu2+0,
                (int)juegoX(0),
                (int)juegoY(0),
                rANCHO_JUEGO*0.501f, rALTO_JUEGO*0.501f, 0.0f, 0.0f);

        // Rebuilds the on-screen composite from slot 1 every frame; 128 is ignored because
        // usarLineas is false.
        pintarFotoEnBitmap(Grafico_foto + 1,false,128);

        // Photo height in design pixels when it is 480 wide: a 1000x800 photo gives 384, filling
        // design y 80..464.
        float escalaImagen = miBitmap.getHeight();
        escalaImagen /= miBitmap.getWidth();
        escalaImagen *= ANCHO_JUEGO;
        // The zoom factor is the inverse of the pinch scale, capped at 1. With a scale of 2, xFoto
        // 0.5 and width 1000, the window is 500 wide starting at 250.
        float fscale = 1.0f/(float) miEngine.scaleTouch;
        if(fscale > 1.0f) fscale = 1.0f;
        float offsetX = miBitmap.getWidth()*(xFoto*(1.0f-fscale));
        float offsetY = miBitmap.getHeight()*(yFoto*(1.0f-fscale));
        float anchoAux = miBitmap.getWidth()*fscale;
        float altoAux = miBitmap.getHeight()*fscale;

        inicioYImagen = (int)( juegoY(ALTURA_FOTO) );
        finYImagen = (int)( juegoY(ALTURA_FOTO + escalaImagen) );

        miEngine.drawBitmapArea(miBitmap,
                (int)offsetX,
                (int)offsetY,
                (int)(offsetX+anchoAux),
                (int)(offsetY+altoAux),
                (int) juegoX(0),inicioYImagen,
                (int) juegoX(ANCHO_JUEGO),finYImagen );

        int aux = contadorCiclos*2;
        if(aux > 255) aux = 255;
        miEngine.setAlpha(aux);
        aux = 0;
        // The tool icon is 11 when painting and 12 when erasing. Adding 9 when the size bar is
        // open picks 20 or 21.
        if (subEstado == SubEstadoPintar) aux += Grafico_menu2+1; else aux += Grafico_menu2+2;
        if (muestraBarra == true) aux+=9;

        miEngine.draw3DSpriteFast(aux,
                (int)juegoX(44),
                (int)juegoY(38),
                rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
        miEngine.draw3DSpriteFast(Grafico_menu2+3,
                (int)juegoX(236),
                (int)juegoY(39),
                rANCHO_JUEGO*0.250f, rALTO_JUEGO*0.250f, 0.5f, 0.5f);

        if(muestraColores == true) {
            miEngine.draw3DSpriteFast(Grafico_menu2+12,
                    (int)juegoX(426),
                    (int)juegoY(37),
                    rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
        } else{
            miEngine.draw3DSpriteFast(Grafico_menu2+13,
                    (int)juegoX(426),
                    (int)juegoY(37),
                    rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
            // Undo is shown only while the colour panel is closed, the same condition the touch
            // handler checks.
            if(pintarBotonUndo == true)
                miEngine.draw3DSpriteFast(Grafico_menu2+17,
                    (int)juegoX(50),
                    (int)juegoY(135),
                    rANCHO_JUEGO*0.20f, rALTO_JUEGO*0.20f, 0.5f, 0.5f);
        }

        if (subEstado == SubEstadoPintar){
            miEngine.draw3DSpriteFast(Grafico_menu2+6,
                    (int)juegoX(90),
                    (int)juegoY(762),
                    rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
            miEngine.draw3DSpriteFast(Grafico_menu2+7,
                    (int)juegoX(211),
                    (int)juegoY(762),
                    rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
        } else if (subEstado == SubEstadoBorrar){
            miEngine.draw3DSpriteFast(Grafico_menu2+5,
                    (int)juegoX(90),
                    (int)juegoY(762),
                    rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
            miEngine.draw3DSpriteFast(Grafico_menu2+8,
                    (int)juegoX(211),
                    (int)juegoY(762),
                    rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
        }
        miEngine.draw3DSpriteFast(Grafico_menu2+9,
                (int)juegoX(383),
                (int)juegoY(760),
                rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);

        miEngine.setAlpha(255);

        // Brush radius in bitmap pixels, 4..54. The default 190 gives 190*50/380 = 25, plus 4 =
        // 29; the integer division happens before the float assignment.
        float sizePixel = sliderSizeX*50/maxSliderSizeX;
        sizePixel += 4;

        // PINTAMOS EN LINEAS

        if(pintando == true){
            // Maps the touch to the visible window: px = x * windowWidth / screenWidth. For
            // example, a touch at 540 on a 1080-wide screen with a 500 window gives 250, and
            // adding offsetX 250 gives 500.
            int px = (int) ( xPintando*(offsetX+anchoAux-offsetX)/juegoX(ANCHO_JUEGO));
            int py =  (int)((yPintando - inicioYImagen)*(offsetY + altoAux - offsetY )/(finYImagen - inicioYImagen));
            if (subEstado == SubEstadoPintar){
                pintarCirculoEnBitmap2((int)(offsetX)+px,
                        (int)(offsetY)+py,
                        (int)sizePixel, Color.WHITE);
            } else{
                borrarCirculoEnBitmap2((int)(offsetX)+px,
                            (int)(offsetY)+py,
                            (int)sizePixel);
            }

            pintando = false;
            // Tints the dab's square plus a 5 pixel margin. Radius 29 at (500,400) covers 466..534
            // by 366..434.
            int dif = 5;
             cambiaColorPelo(numeroColor, (int)(offsetX)+px-(int)sizePixel-dif,
                        (int)(offsetY)+py-(int)sizePixel-dif,
                        (int)(offsetX)+px+(int)sizePixel+dif,
                        (int)(offsetY)+py+(int)sizePixel+dif);

        }

        // RESTO BOTONES

        if(muestraBarra == true){
            miEngine.draw3DSpriteFast(Grafico_barra+2,
                    (int)juegoX(240),
                    (int)juegoY(centroSliderSizeY),
                    rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
            miEngine.draw3DSpriteFast(Grafico_barra+3,
                    (int)juegoX(inicioSliderSizeX + sliderSizeX),
                    (int)juegoY(centroSliderSizeY),
                    rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);

            // Preview disc of the brush size above the bar, plus small and large end markers.
            miEngine.setColor(Color.WHITE);
            miEngine.setAlpha(255);
            miEngine.resetColorFilterMulAdd();
            miEngine.engineCanvas.drawCircle((int)juegoX(240),(int)juegoY(centroSliderSizeY-60), (int)juegoX((int)sizePixel/2), miEngine.MiColor);
            miEngine.engineCanvas.drawCircle((int)juegoX(inicioSliderSizeX-18), (int)juegoY(centroSliderSizeY), (int)juegoX(6),miEngine.MiColor);
            miEngine.engineCanvas.drawCircle((int)juegoX(inicioSliderSizeX+maxSliderSizeX+22), (int)juegoY(centroSliderSizeY), (int)juegoX(14),miEngine.MiColor);
        }

        if(muestraColores == true) {

            miEngine.draw3DSpriteFast(Grafico_barra+2,
                    (int)juegoX(240),
                    (int)juegoY(centroSliderBrilloY),
                    rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
            miEngine.draw3DSpriteFast(Grafico_barra+3,
                    (int)juegoX(inicioSliderBrilloX + sliderBrilloX),
                    (int)juegoY(centroSliderBrilloY),
                    rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
            miEngine.draw3DSpriteFast(Grafico_menu2+14,
                    (int)juegoX(inicioSliderBrilloX-28),
                    (int)juegoY(centroSliderBrilloY),
                    rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
            miEngine.draw3DSpriteFast(Grafico_menu2+15,
                    (int)juegoX(inicioSliderBrilloX+maxSliderBrilloX+28),
                    (int)juegoY(centroSliderBrilloY ),
                    rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);

            // Clips drawing to the strip band; save and restore undo the clip for the rest of the
            // frame.
            miEngine.engineCanvas.save();
            miEngine.setClip((int)juegoX(0),(int)juegoY(210+400),(int)juegoX(ANCHO_JUEGO),(int)juegoY(640+80));

            int ind = 0;
            for(ind = 0; ind < totalColores; ind++){
                // The selected swatch's frame gets a colour filter, which is reset before its
                // thumbnail is drawn.
                if(numeroColor == ind) miEngine.setColorFilterMulAdd(0xfff7193e, 0x00000000);
                miEngine.draw3DSpriteFast(Grafico_barra+0,
                        (int)juegoX(50+(100*ind)-barraScroll),
                        (int)juegoY(centroSliderColorY),
                        rANCHO_JUEGO*0.65f, rALTO_JUEGO*0.55f, 0.5f, 0.5f);
                miEngine.resetColorFilterMulAdd();
                miEngine.draw3DSpriteFast(Grafico_barra+4+ind,
                        (int)juegoX(50+(100*ind)-barraScroll),
                        (int)juegoY(centroSliderColorY),
                        rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
            }
            miEngine.engineCanvas.restore();

        }

    }

    /**
     * The result is drawn 400 design pixels wide at (40,150), with its height keeping the aspect.
     * The corner sprites sit in the quadrants that onTouch tests for menu 3.
     */
    private void pintarMenu3(){

        miEngine.draw3DSpriteFast(Grafico_menu3+0,
                (int)juegoX(0),
                (int)juegoY(0),
                rANCHO_JUEGO*1.002f, rALTO_JUEGO*1.002f, 0.0f, 0.0f);

        miEngine.draw3DSpriteFast(Grafico_menu3+1,
                (int)juegoX(25),
                (int)juegoY(32),
                rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.0f, 0.5f);
        miEngine.draw3DSpriteFast(Grafico_menu3+2,
                (int)juegoX(455),
                (int)juegoY(32),
                rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 1.0f, 0.5f);
        miEngine.draw3DSpriteFast(Grafico_menu3+3,
                (int)juegoX(25),
                (int)juegoY(772),
                rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.0f, 0.5f);
        miEngine.draw3DSpriteFast(Grafico_menu3+4,
                (int)juegoX(455),
                (int)juegoY(772),
                rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 1.0f, 0.5f);

        float escalaImagen = miBitmap.getHeight();
        escalaImagen /= miBitmap.getWidth();
        escalaImagen *= 400;

        miEngine.drawBitmapArea(miBitmap, 0,0,miBitmap.getWidth(),miBitmap.getHeight(),
                (int) juegoX(40), (int) juegoY(150),
                (int) juegoX(40+400),
                (int) juegoY(150 + escalaImagen));

    }

    /**
     * The info message is drawn last, over whichever screen is active.
     */
    private void pintar() {

        miEngine.setAlpha(255);
        if(estadoJuego == EstadoMenu1){
            pintarMenu1();
        }else if(estadoJuego == EstadoMenu2){
            pintarMenu2();
        } else if(estadoJuego == EstadoMenu3){
            pintarMenu3();
        }

        if(mensajeInfoTiempo > 0){
            miEngine.setColor(128, 0, 0, 0);
            miEngine.fillArea((int)juegoX(10),(int)juegoY(200),
                    (int)juegoX(ANCHO_JUEGO-10),(int)juegoY(400));
            miEngine.setColor(255, 255, 255, 255);
            miEngine.setText((int) juegoX(30));
            miEngine.setTextAlign(engine.POS_UP_LEFT);
            pintaTextoPartidoRapido(mensajeInfo,(int) juegoX(20), (int)juegoY(220+18),(int)juegoX(470-30),(int)juegoX(30+6),5);

        }
    }

    /**
     * Shows a message for length*3+80 ticks: 20 characters stay about 140 ticks, roughly 2.4 s.
     */
    void mensajeInfo(String cadena){
        mensajeInfo = cadena;
        mensajeInfoTiempo = cadena.length()*3+80;
    }

    /**
     * Spins until the next tick is due, then runs ticks until it catches up, and draws one frame.
     * The do-while always runs at least one tick. A lag over 200 ms is cut to 200, which gives at
     * most 12 catch-up ticks.
     */
    public void processGame() {

        long mNow;

        // ESPERAMOS SI NO HA LLEGADO EL TIEMPO
        while (true) {
            mNow = miEngine.currentTime();
            if (mNow >= lastTime) break;
        }
        if (mNow > lastTime + 200) {
            lastTime = mNow - 200;
        }
        // PROCESOS HASTA ALCANZAR TIEMPO ACTUAL
        do {
            lastTime += MILISEGUNDOS_POR_CICLO;
            fisica();
        } while (mNow > lastTime);

        // PINTAMOS

        pintar();

    }

    /**
     * Euclidean distance, used for the circular hit tests.
     */
    double distancia(float x1, float y1, float x2, float y2) {
        return Math.sqrt((Math.abs(x1 - x2) * Math.abs(x1 - x2)) + (Math.abs(y1 - y2) * Math.abs(y1 - y2)));
    }

    /**
     * Saves both settings and resets to menu 1.
     */
    public void finishGame() {
        miEngine.guardarAjuste(1,ajusteB1);
        miEngine.guardarAjusteInt(1,contadorGuardarImagen);
        estadoJuego = EstadoMenu1;
    }

    /**
     * Reads the pointer that triggered the action. Touches only set flags, sliders and
     * coordinates, which fisica and pintarMenu2 consume. Every handled action returns true, and
     * unknown ones return false.
     */
    public boolean onTouch(MotionEvent event)
    {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        final int idA = event.getActionIndex();

        int xAux = (int)event.getX(idA);
        int yAux = (int)event.getY(idA);

        // CANCEL

        if (action == MotionEvent.ACTION_CANCEL) {

            ultimoArrastreX = xAux;ultimoArrastreY = yAux;

            return true;

        } // UP
        else if (action == MotionEvent.ACTION_UP) {

            ultimoArrastreX = xAux;ultimoArrastreY = yAux;

            // Cleared on lift, so the next gesture may paint again.
            miEngine.invalidadPintarBorrar = false;

            if(miEngine.doubleTouch == false){
                if(estadoJuego == EstadoMenu2 && infoActiva == false){
                    // A tap counts only if it moved under 20 pixels and lies within 45 design
                    // pixels of the strip's centre line.
                    if( (muestraColores == true ) && (totalArrastre < 20)
                            && (Math.abs(centroSliderColorY-invertJuegoY(yAux)) < 45 )){
                        if(xAux < juegoX(inicioSliderColorX)){
                            nuevoNumeroColor = 0;
                        }else{
                            // Picks the cell under the finger. With scroll 250, a touch at design
                            // x 180 falls in cell 4, which spans 150..250.
                            for(int ind = 0; ind < totalColores; ind++){
                                if(xAux > juegoX(inicioSliderColorX+(100*ind)-(int)barraScroll)){
                                    if(xAux < juegoX(inicioSliderColorX+(100*ind)+100-(int)barraScroll))
                                        nuevoNumeroColor = ind;
                                }
                            }
                        }
                    } else if( (yAux > inicioYImagen) && (yAux < finYImagen) &&
                            (miEngine.doubleTouch== false) ) {
                        pintarBotonUndo = true;
                        cambioBrillo = true;
                    }
                }
            }

            return true;

        } // POINTER UP
        else if (action == MotionEvent.ACTION_POINTER_UP) {

            ultimoArrastreX = xAux;ultimoArrastreY = yAux;
            return true;

        }
        else if (action == MotionEvent.ACTION_DOWN) {

            ultimoArrastreX = xAux;ultimoArrastreY = yAux;
            totalArrastre = 0;
            actionDownTime = miEngine.currentTime();

            if(estadoJuego == EstadoMenu1){
                // Hit circles for menu 1 have a radius of 50 design pixels, or 100 for the link at
                // (345,777).
                if(distancia(xAux,yAux,juegoX(82),juegoY(149))<juegoX(50)){
                    ordenGaleria = true;
                }
                if(distancia(xAux,yAux,juegoX(395),juegoY(146))<juegoX(50)){
                    ordenCamara = true;
                }
                if(distancia(xAux,yAux,juegoX(345),juegoY(777))<juegoX(100)){
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://policy.example/privacy"));
                    miEngine.startActivity(intent);

                }
                if(distancia(xAux,yAux,juegoX(98),juegoY(760))<juegoX(50)){

                    // Exceptions are ignored, so a missing handler for the intent does not crash
                    // the screen.
                    try {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT, "Hair Color Changer");
                        String sAux = "\nLet me recommend you this app. You can try out differents hair colors:\n\n";
                        // The store link is built from the package name at run time.
                        sAux = sAux + "https://play.google.com/store/apps/details?id=" + engine.class.getPackage().getName() + "\n\n";
                        i.putExtra(Intent.EXTRA_TEXT, sAux);
                        miEngine.startActivity(Intent.createChooser(i, "Choose one"));
                    } catch(Exception e) {}


                }
                if(distancia(xAux,yAux,juegoX(195),juegoY(760))<juegoX(50)){
                    try {
                        miEngine.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + game.class.getPackage().getName())));
                    } catch(Exception e) {}

                }
            } else if(miEngine.doubleTouch == false && estadoJuego == EstadoMenu2) {
                // While info is shown, any touch only closes it. Otherwise the tests run in
                // priority order, and the photo band is tested before the done button at
                // (383,762).
                if (infoActiva == true){
                    infoActiva = false;
                }else{
                    if(distancia(xAux,yAux,juegoX(240),juegoY(38))<juegoX(35)){
                        infoActiva = true;
                    } else if(distancia(xAux,yAux,juegoX(44),juegoY(38))<juegoX(35)){
                        muestraColores = false;
                        muestraBarra = !muestraBarra;
                    } else if(distancia(xAux,yAux,juegoX(426),juegoY(38))<juegoX(35)){
                        muestraBarra = false;
                        muestraColores = !muestraColores;
                    } else if(distancia(xAux,yAux,juegoX(90),juegoY(762))<juegoX(35)){
                        subEstado = SubEstadoPintar;
                        muestraColores = false;
                    } else if(distancia(xAux,yAux,juegoX(211),juegoY(762))<juegoX(35)){
                        subEstado = SubEstadoBorrar;
                        muestraColores = false;
                    } else if( (muestraColores == false) && (pintarBotonUndo == true) && distancia(xAux,yAux,juegoX(50),juegoY(135))<juegoX(35)) {
                        ordenHacerUndo = true;
                    } else if( (yAux > inicioYImagen) && (yAux < finYImagen) ) {
                        // A touch down on the photo snapshots the mask for undo before the drag
                        // paints.
                        ordenGuardarUndo = true;
                    } else if(distancia(xAux,yAux,juegoX(383),juegoY(762))<juegoX(35)){
                        ordenIrMenu3 = true;
                    }
                }
            } else if(estadoJuego == EstadoMenu3){
                // Menu 3 splits into quadrant bands. Top-left returns to menu 2 and top-right to
                // menu 1; bottom-left shares and bottom-right exits.
                if(yAux < juegoY(80)){
                    if(xAux < juegoX(240)) ordenIrMenu2 = true;
                    else ordenIrMenu1 = true;
                }
                if(yAux > juegoY(720)){
                    if(xAux < juegoX(240)) ordenCompartir = true;
                    else ordenSalirse = true;
                }
            }

            return true;

        }  // MOVE
        else if (action == MotionEvent.ACTION_MOVE) {

            // Delta from the previous event; its absolute size is added to totalArrastre.
            int disx = xAux - ultimoArrastreX;
            int disy = yAux - ultimoArrastreY;
            ultimoArrastreX = xAux;
            ultimoArrastreY = yAux;
            totalArrastre += Math.abs(disx) + Math.abs(disy);

            if(miEngine.doubleTouch == false && estadoJuego == EstadoMenu2 && infoActiva == false){
                // Drags within 52 design pixels of a slider line move it. The finger's design x
                // minus 50 is clamped to 0..380, so a touch at 240 gives 190.
                if( (muestraBarra == true ) &&
                        (Math.abs(centroSliderSizeY-invertJuegoY(yAux)) < 52) ){

                    int caux = (int) invertJuegoX(xAux);
                    caux -= inicioSliderSizeX;
                    if(caux < 0) caux = 0;
                    if(caux > maxSliderSizeX) caux = maxSliderSizeX;
                    sliderSizeX = caux;
                } else  if( (muestraColores == true ) &&
                        (Math.abs(centroSliderBrilloY-invertJuegoY(yAux)) < 52) ){

                    int caux = (int) invertJuegoX(xAux);
                    caux -= inicioSliderBrilloX;
                    if(caux < 0) caux = 0;
                    if(caux > maxSliderBrilloX) caux = maxSliderBrilloX;
                    sliderBrilloX = caux;
                    cambioBrillo = true;

                } else  if( (muestraColores == true ) &&
                        (Math.abs(centroSliderColorY-invertJuegoY(yAux)) < 52 ) ) {
                    // The strip scrolls twice the finger's movement, in the opposite direction. It
                    // is clamped to 0..3320, which is 38*100 minus 480.
                    barraScroll2 -= invertJuegoX(disx)*2;
                    if(barraScroll2 < 0) barraScroll2 = 0;
                    if(barraScroll2 > (totalColores*100)-ANCHO_JUEGO)
                        barraScroll2 = (totalColores*100)-ANCHO_JUEGO;
                } else if( (yAux > inicioYImagen) && (yAux < finYImagen) &&
                        (miEngine.invalidadPintarBorrar == false) &&
                        (actionDownTime < miEngine.currentTime() - 100)) {
                    xPintando = xAux;
                    yPintando = yAux;
                    pintando = true;
                }
            }

            return true;

        }

        return false;
    }

    /**
     * Consumes all trackball events without acting on them.
     */
    public boolean onTrackball(MotionEvent event) {

        final int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {

            return true;

        }
        return true;
    }

    MediaPlayer mp1 = null;

    void sonidoPowerUp() {

        // The player is created on first use and reused afterwards.
        if (mp1 == null) mp1 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.powerup);

        mp1.setVolume(0.9f, 0.9f);

        mp1.start();

    }

    public void despuesDeFinishGame() {

    }

}
