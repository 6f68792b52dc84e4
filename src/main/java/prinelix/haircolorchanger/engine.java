/*
 * Runs a drawing engine for a photo-editing app inside one Activity. onCreate builds a full-screen
 * layout with an optional ad banner above a custom View. That View's onDraw calls the game
 * object's initGame once, then processGame on every frame, and re-invalidates itself so frames
 * keep coming. The drawing helpers paint onto engineCanvas through the shared static Paints
 * MiColor and FiltroSprite and the static Sprites bitmap table. Touch events go to the game
 * object, while pinch, key and accelerometer input land in public fields and static flags. Photos
 * from the gallery or camera come back through onActivityResult, are downsized, turned upright,
 * stored in a sprite slot and reported through estadoFoto.
 */
package prinelix.haircolorchanger;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the sensor and scale-gesture listener interfaces itself, so the accelerometer and the
 * pinch detector created in onCreate both deliver to this Activity.
 */
public class engine extends Activity implements SensorEventListener, ScaleGestureDetector.OnScaleGestureListener {


    /**
     * Zoom is measured against the finger span at gesture start and then multiplied by the zoom
     * saved at that start. Example: starting span 200, scaleAux 1.5 and current span 300 give
     * scaleZoom 1.5 and scaleTouch 2.25. A span of 600 would give 4.5, which the clamp cuts to 4.
     */
    public boolean onScale(ScaleGestureDetector detector) {
        scaleZoom = detector.getCurrentSpan() / scaleInicial;
        scaleTouch = scaleAux * scaleZoom;
        if (scaleTouch < 1.0)
            scaleTouch = 1.0;
        if (scaleTouch > 4.0)
            scaleTouch = 4.0;

        return true;
    }

    /**
     * Snapshots the baselines that onScale multiplies against: the current zoom, the current
     * two-finger angle, and game.rotateTouch. scaleInicial must be set here, because onScale
     * divides by it.
     */
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        rotationAux = game.rotateTouch;
        rotationTouch2 = rotationTouch;
        scaleAux = (float) scaleTouch;
        scaleZoom = 1;
        scaleInicial = detector.getCurrentSpan();
        return true;
    }

    /**
     * Raises the public invalidadPintarBorrar flag when a pinch ends, so code reading that flag
     * can react after the gesture.
     */
    public void onScaleEnd(ScaleGestureDetector detector) {
        invalidadPintarBorrar = true;
    }


    /**
     * Sizes the Sound array, so valid sound indices run from 0 to 9.
     */
    private static final int MaxSounds = 10; //maximo numero de sonidos diferentes que necesitará el juego
    /**
     * Sizes the Music array, so valid music indices run from 0 to 4.
     */
    private static final int MaxMusics = 5; //maximo numero de musicas diferentes que necesitará el juego
    /**
     * Passed to the SoundPool constructor as the number of streams that can play at once.
     */
    private static final int MaxChannels = 3; //maximo numero de canales que se pueden llegar a tocar para sonidos de manera simultanea

    private Sensor mSensor;
    private SensorManager mSensorManager;
    /**
     * Built during field initialisation, before onCreate runs, with this engine as its argument.
     * Every frame, touch and trackball event is delegated to it.
     */
    private game miJuego = new game(this); //declaracion del modulo juego principal del engine
    /**
     * Caps the strip table. Each loadSpritesVertical or loadSpritesHorizontal call uses one slot,
     * so the 51st call indexes past the array and that loader returns false.
     */
    private static final int MaxStrips = 50; //maximo numero de sprites que se pueden declarar con comandos de laminas
    public static final int MaxSprites = 200;
    /**
     * Static, so the bitmaps outlive a single Activity instance. A slot stays null until a create
     * or load call fills it, and indices run from 0 to 199.
     */
    public static Bitmap[] Sprites = new Bitmap[MaxSprites]; //array de sprites para el juego -- numero maximo de sprites que pueden estar declarados para tu programa
    private static Bitmap[] Strips = new Bitmap[MaxStrips]; //array de strips que sirven para cargar laminas en esta matriz y posteriormente sacar varios sprites a partir de cada lamina
    /**
     * Only ever incremented, so strip slots are never reused.
     */
    private static int contadorStrips = 0;//numero actual de sprites cargados con comandos de laminas
    /**
     * Paint for lines, rectangles and text. setColor, setText and setTextAlign change it.
     */
    public static Paint MiColor; //objeto paint mediante el que se pintan los graficos 2d sobre la superficie
    /**
     * Paint for every bitmap draw. setAlpha and the color-filter methods act only on this Paint,
     * so they tint sprites but not text or shapes.
     */
    public static Paint FiltroSprite; //objeto paint mediante el que se pintan los sprites
    /**
     * Set to false in onPause and while the exit dialog is open, and back to true in onResume or
     * when a dialog button is pressed. The ad methods check it before loading or showing.
     */
    public static boolean AplicacionVisible = true; //Si el juego es visible en el dispositivo
    Panel miPanel; //superficie de dibujado
    private static MediaPlayer mPlayer; //puntero de musica actual
    /**
     * Together with rGlobal, gGlobal and alphaGlobal, this mirrors the last color given to
     * setColor. The shadow and outline helpers can then restore the color after drawing in another
     * one.
     */
    private static int bGlobal = 0; //componentes del color actual que se utilizan al pintar graficos
    private static int rGlobal = 0; //componentes del color actual que se utilizan al pintar graficos
    private static int gGlobal = 0; //componentes del color actual que se utilizan al pintar graficos
    private static int alphaGlobal; //componentes del color actual que se utilizan al pintar graficos
    /**
     * Last anchor passed to setTextAlign. The anchor-taking text helpers save it and restore it
     * after drawing.
     */
    private static int anchorGlobal = 0; //anchor para dibujar textos
    /**
     * Holds SoundPool sound ids returned by load. removeSound sets a slot back to 0.
     */
    private static int[] Sound = new int[MaxSounds]; //array de sonidos
    /**
     * Holds raw resource ids, not players. playMusic builds a new MediaPlayer from them each time.
     */
    private static int[] Music = new int[MaxMusics]; //array de musicas
    /**
     * Volume last given to playMusic. onResume reapplies it after onPause silenced the player.
     */
    private static float musicVolumenInterno = 0; //para que el programador pueda cambiar el volumen independientemente a los cambios del pause/resume
    /**
     * This flag and the Pad flags below are true while their key is held down. onKeyDown sets them
     * and onKeyUp clears them.
     */
    public static boolean KeyMENU = false; //se ha pulsado la tecla MENU?
    public static boolean PadUP = false;
    public static boolean PadDOWN = false;
    public static boolean PadLEFT = false;
    public static boolean PadRIGHT = false;
    public static boolean PadCENTER = false;
    /**
     * Device-pixel offset that trValueX adds after scaling. defineVirtualScreen sets it to center
     * a smaller virtual screen, and calculateScreenValues resets it to 0.
     */
    public static int DesplazamientoTrValueX = 0;    // ** valores utilizados para las funciones trValueX y trValue Y de cada trXXX
    public static int DesplazamientoTrValueY = 0;      // ** valores utilizados para las funciones trValueX y trValue Y de cada trXXX
    /**
     * While true, Panel.game skips processGame, so the frame loop keeps redrawing without
     * advancing. mostrarAnuncio sets it, and the interstitial's onAdClosed clears it.
     */
    public static boolean gameFrozen = false; //indica que el juego está congelado mientras se muestra un anuncio
    /**
     * The anchor codes from here to POS_DOWN_CENTER are read by the switch in drawSprite(int, int,
     * int, int). setTextAlign handles only POS_UP_LEFT, POS_UP_RIGHT and POS_UP_CENTER.
     */
    public static final int POS_UP_LEFT = 0; //constantes para los anchors de dibujado en disintas partes de la pantalla
    public static final int POS_UP_RIGHT = 1; //constantes para los anchors de dibujado en disintas partes de la pantalla
    public static final int POS_DOWN_LEFT = 2; //constantes para los anchors de dibujado en disintas partes de la pantalla
    public static final int POS_DOWN_RIGHT = 3; //constantes para los anchors de dibujado en disintas partes de la pantalla
    public static final int POS_CENTER = 4; //constantes para los anchors de dibujado en disintas partes de la pantalla
    public static final int POS_UP_CENTER = 5; //constantes para los anchors de dibujado en disintas partes de la pantalla
    public static final int POS_DOWN_CENTER = 6; //constantes para los anchors de dibujado en disintas partes de la pantalla
    public static int lastTextSize = 10; //properties del texto
    /**
     * onCreate overwrites this with 240. Every bitmap loader passes it as inTargetDensity.
     */
    public static int EngineInDensity = 160; //values for convert screen bitmaps
    /**
     * Replaced with the picked file's text when an RC_FICHERO result comes back.
     */
    public static String ficheroTexto = "(por defecto)"; //string que contendrá el texto del fichero
    /**
     * Multiplier used by trValue, trValueX and trValueY. onCreate sets it to 1, so virtual and
     * device coordinates match unless other code changes it.
     */
    public static float ScaleGraphicsDevice = 1; //valor de escalado que se le aplicará a todos los dispositivos
    /**
     * 0 means the game has not been initialised yet. onDraw calls initGame once and moves it to 1.
     */
    private static int AppState = 0; //estado de la aplicacion si se esta ejecutando o si esta en el menu, en el juego ...
    private static int ContadorLogoBenu = 0;
    private static long LastTimeLogo = 0;
    /**
     * Overwritten in onCreate with the display width in pixels.
     */
    public static int AnchoDevice = 480; //ancho del dispositivo
    /**
     * Overwritten in onCreate with the display height minus the banner and spacer height, when the
     * banner is used.
     */
    public static int AltoDevice = 800; //alto disponible para el panel, descontando la zona de publicidad si la hay
    /**
     * Computed by calculateScreenValues as the device size divided by ScaleGraphicsDevice.
     */
    public static int AnchoVirtualScreen = 0;    // ancho de la pantalla virtual
    public static int AltoVirtualScreen = 0;    // alto de la pantalla virtual
    /**
     * Size the game actually draws in. It starts equal to the virtual screen and
     * defineVirtualScreen can shrink it.
     */
    public static int AnchoVirtualScreenDefined = 0;    // ancho de la pantalla virtual que se utiliza realmente para dibujar
    public static int AltoVirtualScreenDefined = 0;    // alto de la pantalla virtual que se utiliza realmente para dibujar

    /**
     * Accelerometer readings remapped to screen axes in onSensorChanged. They are volatile so a
     * read from any thread sees the latest value.
     */
    public volatile float cieloXAce = 0;
    public volatile float cieloYAce = 0;


    //************** ZOOM 2D ***************************
    public volatile float rotationTouch = 0;
    /**
     * This field and rotationTouch2 hold the angles captured in onScaleBegin, as baselines for the
     * rotation during a pinch.
     */
    public volatile float rotationAux = 0;
    public volatile float rotationTouch2 = 0;
    /**
     * Pan position kept between 0 and 1 by desplazamientoT. A two-finger gesture seeds it from
     * game.xFoto and game.yFoto.
     */
    public volatile double scaleX = 0; //escala x maximo 1 y posicion del zoom en proporcion valor maximo 1
    public volatile double scaleY = 0; //escala y maximo 1 y posicion del zoom en proporcion valor maximo 1
    /**
     * Zoom factor, kept between 1 and 4 by onScale.
     */
    public volatile double scaleTouch = 1; //escala 1 = sin zoom maximo valor 4
    public volatile float scaleZoom = 1;
    public volatile float scaleInicial = 0;
    public volatile float scaleAux = 1;
    /**
     * True from the first multi-pointer event until a single-pointer ACTION_UP. The pan seeding in
     * onTouchEvent happens only on the false-to-true edge.
     */
    public volatile boolean doubleTouch = false;
    public volatile boolean invalidadPintarBorrar = false;
    /**
     * Created in onCreate. Panel.onTouchEvent passes every MotionEvent to it before any other
     * handling.
     */
    public ScaleGestureDetector mScaleDetector = null;

    //************* FACE DETECTION **********************
    public FaceDetector detector;


    //************** GOOGLE PLAY SERVICES *****************
    private AdView adView;
    /**
     * Rebuilt on each banner retry, so every load uses a fresh request.
     */
    AdRequest adRequest;
    /**
     * Target of every drawing helper. onDraw resets it to the frame's canvas, and setSpriteCanvas
     * can point it at a sprite bitmap instead.
     */
    public Canvas engineCanvas; //canvas en el que se pintará el engine el juego realizará las llamadas a esta funcion en cada ocasión en la que quiera pintar
    /**
     * Frame canvas captured in onDraw. setDefaultCanvas restores engineCanvas to it.
     */
    public Canvas engineDefaultCanvas; //canvas principal utilizado para pintar el juego pues en algun momento se pueden usar otros para pintar mas rápido


    //********************* ANUNCIOS ***********************
    private InterstitialAd mInterstitialAd;
    /**
     * Kept so cargarAnuncio can build a new request for each interstitial load.
     */
    private AdRequest.Builder adRequestBuilder;
    /**
     * State of the photo request: ESPERANDO when a picker or camera is launched, EXITO or FALLO
     * once onActivityResult has handled the result. It is volatile so any thread reading it sees
     * the latest write.
     */
    public static volatile int estadoFoto = 0;
    public static final int ESTADO_FOTO_NADA = 0;
    public static final int ESTADO_FOTO_ESPERANDO = 1;
    public static final int ESTADO_FOTO_EXITO = 2;
    public static final int ESTADO_FOTO_FALLO = 3;
    LinearLayout miLinear;
    LinearLayout miLinearEspacio;
    Context mContext;
    Display display = null;
    boolean usaAdView = false;
    /**
     * Set at the end of onDestroy. The ad load, show and retry paths check it so no ad work starts
     * after teardown.
     */
    volatile boolean haTerminado = false;
    /**
     * Set by the interstitial's onAdLoaded. mostrarAnuncio consumes it, so one load allows at most
     * one show.
     */
    volatile boolean anuncioCargado = false;

    /**
     * Returns true only when Play services report SUCCESS. onCreate uses this to decide whether
     * the banner and the interstitial are created at all.
     */
    private boolean servicioGoogleDisponible() {

        int resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS)
            return true;
        else
            return false;
    }

    /**
     * Posts the show step to the UI thread. It does nothing if no interstitial exists, if no load
     * has completed since the last show, or if the Activity is hidden or finished.
     */
    public void mostrarAnuncio() {
        if (mInterstitialAd == null)
            anuncioCargado = false;
        else
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!anuncioCargado) return;
                    // The flag is cleared before the isLoaded check, so a failed show still needs
                    // a new cargarAnuncio before another attempt.
                    anuncioCargado = false;
                    if (mInterstitialAd.isLoaded() && AplicacionVisible && (!haTerminado)) {
                        gameFrozen = true;
                        mInterstitialAd.show();
                    }
                }
            });
    }

    /**
     * Requests a new interstitial on the UI thread, and only while the Activity is visible and not
     * destroyed. Completion is reported asynchronously through onAdLoaded.
     */
    public void cargarAnuncio() {
        if (mInterstitialAd == null) return;
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (!haTerminado && AplicacionVisible)
                        if (AplicacionVisible) {
                            runOnUiThread((new Runnable() {
                                public void run() {
                                    mInterstitialAd.loadAd(adRequestBuilder.build());

                                }
                            }));
                        }
                } catch (Exception e) {
                    // Errors are only logged. Log.e receives e.getMessage(), which may be null for
                    // some exceptions.
                    Log.e("tag", e.getMessage());
                }
            }
        });
    }

    //**************** FIN ANUNCIOS **********************


    public static final String SHARED_PREFS_NAME = "gamesettings"; //nombre sobre el que se guardan los records y ajustes del jugador
    /**
     * Stays null until onCreate assigns it, so every read and write helper below needs onCreate to
     * have run first.
     */
    SharedPreferences preferences = null;

    //**************** SHARED SETTINGS **********************
    public String nombreAjuste(int n) {
        // Each value family uses its own key prefix: boolean setting 3 is "ajuste3", int setting 3
        // is "ajusteint3", string setting 3 is "ajustestring3". The same index in different
        // families therefore never shares a key.
        return "ajuste" + n;
    }

    public boolean leerAjuste(int i, boolean predeterminado) {
        return preferences.getBoolean(nombreAjuste(i), predeterminado);
    }

    public void guardarAjuste(int i, boolean valor) {
        // commit writes synchronously on the calling thread and returns only once the write
        // finishes, so this blocks the caller.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(nombreAjuste(i), valor);
        editor.commit();
    }

    public String nombreAjusteInt(int n) {
        return "ajusteint" + n;
    }

    public int leerAjusteInt(int i, int predeterminado) {
        return preferences.getInt(nombreAjusteInt(i), predeterminado);
    }

    public void guardarAjusteInt(int i, int valor) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(nombreAjusteInt(i), valor);
        editor.commit();
    }

    public String nombreAjusteString(int n) {
        return "ajustestring" + n;
    }

    public String leerAjusteString(int i, String predeterminado) {
        return preferences.getString(nombreAjusteString(i), predeterminado);
    }

    public void guardarAjusteString(int i, String valor) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(nombreAjusteString(i), valor);
        editor.commit();
    }


    //************** FIN SHARED SETTINGS *****************

    //**************** SHARED RECORDS Y ORO **********************
    public String nombreRecord(int n) {
        // Record n is stored as an int under "record"+n. It reads as 0 when never saved.
        return "record" + n;
    }

    public String nombreEstrella(int n) {
        return "estrella" + n;
    }


    public int leerRecord(int i) {
        return preferences.getInt(nombreRecord(i), 0);
    }

    public boolean leerCompletado(int i) {
        // The completion flag reuses the record key with a "COM" prefix: record 5 gives
        // "COMrecord5". Once set to true, nothing in this class clears it.
        return preferences.getBoolean("COM" + nombreRecord(i), false);
    }

    public int leerEstrella(int i) {
        return preferences.getInt(nombreEstrella(i), 0);
    }

    public void guardarRecord(int i, int valor) {
        // Keeps only improvements. With 120 stored, guardarRecord(i, 100) writes nothing, while
        // 150 replaces it. guardarEstrella follows the same rule.
        if (leerRecord(i) < valor) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(nombreRecord(i), valor);
            editor.commit();
        }
    }

    public void guardarCompletado(int i) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("COM" + nombreRecord(i), true);
        editor.commit();
    }

    public void guardarEstrella(int i, int valor) {
        if (leerEstrella(i) < valor) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(nombreEstrella(i), valor);
            editor.commit();
        }
    }

    public int leerOro() {
        // A player with no saved gold starts with 300.
        return preferences.getInt("oro", 300);
    }

    public void guardarOro(int v) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("oro", v);
        editor.commit();
    }

    public void sumarOro(int v) {
        // Read-modify-write with no bounds: a negative v subtracts, and nothing stops the total
        // from going below zero.
        int oroActual = leerOro();
        guardarOro(oroActual + v);
    }

    //************** FIN SHARED RECORDS Y ORO *****************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. The Panel is created first because its constructor builds the static
        // Paints. AltoDevice is reduced for the banner before calculateScreenValues, so the
        // virtual screen leaves out the ad area.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        miPanel = new Panel(this);

        //establecer el ancho y alto real del dispositivo
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the full display size. The banner height is subtracted further down.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AnchoDevice = metrics.widthPixels;
        AltoDevice = metrics.heightPixels;
        miLinear = new LinearLayout(this);
        miLinear.setOrientation(LinearLayout.VERTICAL);
        miLinear.setBackgroundColor(0xffd91b1b);

        // ************** IMP GOOGLE PLAY SERVICES ********************

        if (servicioGoogleDisponible()) {
            // Banner setup runs only when Play services are present, and usaAdView records that so
            // onDestroy knows there is an AdView to destroy.
            usaAdView = true;
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");  //banner
            adView.setAdSize(AdSize.SMART_BANNER);
            miLinear.addView(adView);
            adRequest = new AdRequest.Builder().build();


            adView.setAdListener(new AdListener() {
                // One pausa per listener, carried across failures, so the retries wait 1000 ms,
                // then 2000 ms, then 3000 ms and so on.
                int pausa = 1000;

                @Override
                public void onAdFailedToLoad(final int errorCode) {
                    //reintenta la carga del banner con una pausa cada vez mayor
                    new Thread(){
                        // The sleep runs on a new thread so the UI thread is not blocked. The
                        // reload itself is posted back to the UI thread.
                        public void run() {
                            try {
                                if (!haTerminado){
                                    Log.w("falloSettings","Fallo al cargar anuncio=" + errorCode + "   pausa=" + pausa);
                                    sleep(pausa);
                                    pausa += 1000;
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            adRequest =new AdRequest.Builder().build();
                                            adView.loadAd(adRequest);
                                        }
                                    });

                                }
                            } catch (Exception e) {
                                Log.e("tag", e.getMessage());
                            }
                        }
                    }.start();
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }

            });
            adView.loadAd(adRequest);
            miLinearEspacio = new LinearLayout(this);
            // Adds an empty 200x20 layout under the banner as a spacer. Its 20 pixels are
            // subtracted from the panel height below.
            miLinear.addView(miLinearEspacio, 200, 20);
            int altoPublicidad = AdSize.SMART_BANNER.getHeightInPixels(this);
            // Example: a 50-pixel smart banner on an 800-pixel display leaves 800 - (50 + 20) =
            // 730 pixels for the panel.
            AltoDevice -= altoPublicidad + 20;
        }

        // The panel gets the full width and whatever height is left after the ad area.
        miLinear.addView(miPanel, AnchoDevice, AltoDevice);

        setContentView(miLinear);

        preferences = this.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        ScaleGraphicsDevice = 1;

        // Fixed target density that every sprite loader passes to BitmapFactory.
        EngineInDensity = 240;

        calculateScreenValues();
        // The source quality argument 0 is passed through. Up to MaxChannels sounds can play at
        // once.
        sPool = new SoundPool(MaxChannels, AudioManager.STREAM_MUSIC, 0);
        mContext = getApplicationContext();
        // Kept for onSensorChanged, which reads the current rotation from it on every event.
        display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // Only looks the sensor up here. The listener is registered in onResume and unregistered
        // in onPause.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        //FACE DETECTION
        detector =
                new FaceDetector.Builder(getApplicationContext())
                        .setTrackingEnabled(false)
                        .setMode(FaceDetector.FAST_MODE)
                        .setProminentFaceOnly(true)
                        .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                        .build();

        //**** CREAR VENTANA ANUNCIOS ******
        mInterstitialAd = null;
        if (servicioGoogleDisponible()) {
            // Created only when Play services are present. Otherwise mInterstitialAd stays null
            // and both cargarAnuncio and mostrarAnuncio return early.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
            adRequestBuilder = new AdRequest.Builder();
            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    // Runs when an interstitial finishes loading and enables the next
                    // mostrarAnuncio call.
                    anuncioCargado = true;
                }

                public void onAdClosed() {
                    // Lets the frame loop advance again once the user dismisses the interstitial.
                    gameFrozen = false;
                }
            });
        }

        //*********** FIN VENTANA ANUNCIOS


        // ZOOM
        mScaleDetector = new ScaleGestureDetector(mContext, this);

        // Request code 1 is the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

    }

    @Override
    protected void onStart() {
        super.onStart();  // Always call the superclass method first
    }


    @Override
    protected void onStop() {
        super.onStop();  // Always call the superclass method first
    }


    @Override
    public void onDestroy() {
        // The AdView exists only when usaAdView was set in onCreate, so the guard avoids calling
        // destroy on a null reference.
        if (usaAdView) {
            Log.w("fallo","Destruyendo Adview");
            adView.destroy();
        }
        // Frees the face detector built in onCreate.
        detector.release();
        super.onDestroy();
        haTerminado = true;

    }


    /**
     * Request codes that onActivityResult switches on to tell the text-file, gallery and camera
     * results apart.
     */
    static final int RC_FICHERO = 1; //valores constantes
    static final int RC_GALERIA = 2; //valores constantes
    static final int RC_CAMARA = 3; //valores constantes

    /**
     * Opens a picker for openable plain-text content. The chosen file is read in the RC_FICHERO
     * branch of onActivityResult.
     */
    public void seleccionarFicheroTexto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("text/plain");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, RC_FICHERO);

    }

    /**
     * Absolute path of the last temp file from createImageFile. The RC_CAMARA branch reads EXIF
     * orientation from it, so it must be set before the camera returns.
     */
    String mCurrentPhotoPath;

    /**
     * Creates an empty JPEG in the app-specific pictures directory for the camera to write into,
     * and records its path in mCurrentPhotoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds generated characters between prefix and suffix, so two photos in the
        // same second still get different files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    Uri photoURI;

    /**
     * Launches the camera with an output URI so the full-size photo goes to the temp file rather
     * than coming back as a thumbnail.
     */
    private void dispatchTakePictureIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            // If the file cannot be created, photoFile stays null and no camera is launched.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match a FileProvider declared for the app, otherwise
                // getUriForFile throws IllegalArgumentException. The URI is kept in photoURI for
                // onActivityResult.
                photoURI=FileProvider.getUriForFile(this,
                        "prinelix.haircolorchanger",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        photoURI);
                // When no camera app resolves or the file fails, nothing starts and estadoFoto
                // stays at ESPERANDO.
                startActivityForResult(takePictureIntent, RC_CAMARA);

            }
        }
    }


    /**
     * Marks a photo as pending and opens the gallery picker. The result is handled in the
     * RC_GALERIA branch of onActivityResult.
     */
    public void fotoGaleria(){
        estadoFoto=ESTADO_FOTO_ESPERANDO;
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(i, RC_GALERIA);
    }

/**
 * Marks a photo as pending, then launches the camera through dispatchTakePictureIntent.
 */
public void fotoCamara(){
    estadoFoto=ESTADO_FOTO_ESPERANDO;
    dispatchTakePictureIntent();
}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Handles only request code 1, the storage permission asked for in onCreate. An empty
        // grant array means the request was cancelled and is treated as a denial.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permiso concedido, nada que hacer

                } else {
                    Toast.makeText(this, "Permission denied to write your External storage", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Reads the EXIF orientation tag from the file path and rotates the bitmap 90, 180 or 270
     * degrees to match. Any other orientation value, including flips, returns the bitmap
     * unchanged.
     */
    Bitmap arregloRotacion(Bitmap bitmap,String file){
        try {
            ExifInterface exif = new ExifInterface(file);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null bitmap or an unreadable file throws inside the try, so the caller gets null and
        // has to handle that case.
        return null;
    }

/**
 * Decodes an image file into sprite slot n, subsampling large images and turning it upright. The
 * slot's old bitmap is recycled first.
 */
public boolean cargaFoto(int n,String file){
    removeSprite(n);
    BitmapFactory.Options options=new BitmapFactory.Options();
    options.inSampleSize=1;
    options.inTargetDensity = EngineInDensity;
    // This first pass only fills outWidth and outHeight, so the pixel count can pick a sample size
    // before any pixels are allocated.
    options.inJustDecodeBounds = true; //get only image size so we dont load image into memory
    BitmapFactory.decodeFile(file,options);
    long tamanobuffer=options.outHeight*options.outWidth;
    // Larger thresholds override smaller ones. Example: 4000x3000 is 12,000,000 pixels, above
    // 3,240,000 but not 12,960,000, so inSampleSize is 2 and the decoded image is 2000x1500.
    if (tamanobuffer > 3240000L) options.inSampleSize = 2;
    if (tamanobuffer > 12960000L) options.inSampleSize = 4;
    if (tamanobuffer > 29160000L) options.inSampleSize = 6;
    options.inJustDecodeBounds = false;
    Sprites[n] = BitmapFactory.decodeFile(file,options);
    Sprites[n] = arregloRotacion(Sprites[n],file);
    // If decoding or rotation produced null, the camera drawable is loaded into the slot. The
    // method still returns true.
    if (Sprites[n] == null){
        Log.w("Fallo calgar","FALLO AL CARGAR IMAGEN");
        loadSprite(n,R.drawable.camara);
    }
    return true;
}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        // Routes each finished picker or camera result by request code. For the photo codes,
        // estadoFoto always ends up as EXITO or FALLO.
        super.onActivityResult(requestCode, resultCode,
                returnIntent);
        Uri selectedFileUri;

        switch (requestCode) {
            case RC_FICHERO:
                if (resultCode == Activity.RESULT_OK) {
                    selectedFileUri = returnIntent.getData();
                    char[] buffer = null;
                    try {
                        InputStream inputStream = getContentResolver().openInputStream(selectedFileUri);
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                        // Reads at most 10000 chars in a single read call, so a longer file is cut
                        // short. The buffer is turned into ficheroTexto whole.
                        buffer = new char[10000];
                        inputStreamReader.read(buffer);
                        ficheroTexto = new String(buffer);
                        inputStreamReader.close();
                    } catch (IOException e) {
                        Log.e("tag", "ERROR SELECCIONANDO FICHERO");
                    }
                }
                break;

            case RC_GALERIA:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri selectedImage = returnIntent.getData();
                        // Asks the content resolver for the MediaStore DATA column to get a file
                        // path, because cargaFoto and the EXIF reader both need a path rather than
                        // a URI.
                        String[] filePath = { MediaStore.Images.Media.DATA };
                        Cursor c = getContentResolver().query(selectedImage,filePath, null, null, null);
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePath[0]);
                        String file = c.getString(columnIndex);
                        c.close();
                        // The photo always goes into slot game.Grafico_foto. Any exception during
                        // the query or load sets FALLO instead.
                        if (cargaFoto(game.Grafico_foto,file)){
                            estadoFoto=ESTADO_FOTO_EXITO;
                        }else{
                            estadoFoto=ESTADO_FOTO_FALLO;
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        estadoFoto=ESTADO_FOTO_FALLO;
                    }
                }
                else{
                     estadoFoto=ESTADO_FOTO_FALLO;
                }
                break;

            case  RC_CAMARA:
                if (resultCode == RESULT_OK) {
                    try{
                        // Loads the full photo the camera wrote to photoURI, then shrinks it in
                        // memory. The scale factors differ from the sample sizes in cargaFoto.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoURI);
                        // Example: 5000x3000 is 15,000,000 pixels, above 12,960,000 but not
                        // 29,160,000, so it is scaled by 1/4 to 1250x750. Above 29,160,000 the
                        // factor is 0.3333, and between 3,240,000 and 12,960,000 it is 1/2.
                        long tamanobuffer=bitmap.getWidth()*bitmap.getHeight();
                        if (tamanobuffer > 3240000L) { //reducir las imagenes grandes
                            Matrix m=new Matrix();
                            if(tamanobuffer > 29160000L){
                                m.postScale(0.3333f, 0.3333f);
                            }else if(tamanobuffer > 12960000L){
                                m.postScale(1/4f, 1/4f);
                            }else{
                                m.postScale(1/2f, 1/2f);
                            }

                            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                    bitmap.getWidth(), bitmap.getHeight(), m, true);
                       }

                        // Rotation reads EXIF from mCurrentPhotoPath, the file behind photoURI,
                        // because the decoded bitmap carries no orientation tag.
                        bitmap = arregloRotacion(bitmap,mCurrentPhotoPath);
                        // The slot is assigned directly, without removeSprite, so the previous
                        // bitmap in that slot is not recycled here.
                        Sprites[game.Grafico_foto]=bitmap;
                        estadoFoto=ESTADO_FOTO_EXITO;


                    } catch (IOException e) {
                        e.printStackTrace();
                        estadoFoto=ESTADO_FOTO_FALLO;
                    }catch(Exception e){
                        e.printStackTrace();
                        estadoFoto=ESTADO_FOTO_FALLO;
                    }

                }
                else{
                    estadoFoto=ESTADO_FOTO_FALLO;
                }
                break;
        }
    }


    /**
     * Shares an image URI as a JPEG through the system chooser, with quien as the subject and
     * empty body text.
     */
    public void compartirImagenUri(Uri imgUri, String quien) {
        Intent i = new Intent(
                Intent.ACTION_SEND);

        i.setType("image/jpeg");
        i.putExtra(
                Intent.EXTRA_SUBJECT,
                quien);
        i.putExtra(
                Intent.EXTRA_TEXT,
                "");
        i.putExtra(
                Intent.EXTRA_STREAM,
                imgUri);
        startActivity(Intent.createChooser(i,
                "Share Picture"));

    }

    /**
     * Derives the virtual screen from the device size and clears any centering. Example: a
     * 720-pixel width with ScaleGraphicsDevice 1.5 gives a 480-pixel virtual width and offset 0.
     */
    private void calculateScreenValues() {
        AnchoVirtualScreen = (int) (AnchoDevice / ScaleGraphicsDevice);
        AltoVirtualScreen = (int) (AltoDevice / ScaleGraphicsDevice);
        AnchoVirtualScreenDefined = AnchoVirtualScreen;
        AltoVirtualScreenDefined = AltoVirtualScreen;
        DesplazamientoTrValueX = 0;
        DesplazamientoTrValueY = 0;
    }

    @Override
    protected void onPause() {
        // Stops accelerometer updates while hidden and marks the Activity invisible, which blocks
        // ad loading and showing.
        super.onPause();  // Always call the superclass method first
        AplicacionVisible = false;
        mSensorManager.unregisterListener(this);


        // Music is muted rather than paused, so playback keeps running and onResume can bring the
        // volume back.
        if (musicplaying)
            mPlayer.setVolume(0, 0);
    }


    @Override
    protected void onResume() {
        super.onResume();  // Always call the superclass method first
        // Visibility is restored before the sensor is registered and the saved music volume is
        // reapplied.
        AplicacionVisible = true;

        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
        if (musicplaying)
            mPlayer.setVolume(musicVolumenInterno, musicVolumenInterno);

        // Fonts are reloaded through the game object on every resume, not only the first time.
        miJuego.cargarFuentes();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back depends on game.estadoJuego. Outside the two menu states it opens the exit
            // confirmation, in EstadoMenu1 it quits, and in EstadoMenu3 it asks the game to go to
            // menu 1. Back is always consumed.
            case KeyEvent.KEYCODE_BACK:
                //segun el estado del juego pregunta, sale o vuelve al menu
                if (game.estadoJuego != game.EstadoMenu1 && game.estadoJuego != game.EstadoMenu3)
                    dialogoSalirse();
                else if (game.estadoJuego == game.EstadoMenu1)
                    salirse();
                else
                    game.ordenIrMenu1 = true;
                return true;
            case KeyEvent.KEYCODE_MENU:
                KeyMENU = true;
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                PadUP = true;
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                PadDOWN = true;
                return true;
            // Gamepad buttons share flags with the D-pad: X acts as left, B as right, and A or Y
            // as center.
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_BUTTON_X:
                PadLEFT = true;
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_BUTTON_B:
                PadRIGHT = true;
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_Y:
                PadCENTER = true;
                return true;
            // Returns false for unhandled keys so the system can still process them.
            default:
                return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown so each flag is true only while its key is held. Back has no key-up
        // case.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                KeyMENU = false;
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                PadUP = false;
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                PadDOWN = false;
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_BUTTON_X:
                PadLEFT = false;
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_BUTTON_B:
                PadRIGHT = false;
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_Y:
                PadCENTER = false;
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Remaps the accelerometer to screen axes. At 0 or 180 degrees, x is negated and y kept.
        // At 90 or 270, the x and y readings are swapped without changing sign.
        int or = display.getRotation(); //ROTATION_0
        if (or == Surface.ROTATION_0 || or == Surface.ROTATION_180) {
            cieloXAce = -event.values[0];
            cieloYAce = event.values[1];
        } else {
            cieloXAce = event.values[1];
            cieloYAce = event.values[0];
        }

    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // metodo principal usado para dibujar en el canvas. Mediante el metodo paint y borrar que es llamado en cada iteración del juego
    //se va dibujando lo necesario para mostrar todo en la pantalla
    @SuppressWarnings("deprecation")
    class Panel extends View {

        /**
         * Builds the static Paints that every drawing helper uses, so no draw call may happen
         * before a Panel exists. Focus settings let the view receive key and touch events.
         */
        public Panel(Context context) {
            super(context);

            setFocusable(true); //necesario para los eventos
            setFocusableInTouchMode(true); //necesario para los eventos

            MiColor = new Paint();
            MiColor.setAntiAlias(true);
            MiColor.setTextSize(10);
            MiColor.setARGB(255, 255, 255, 255); //por defecto inic

            FiltroSprite = new Paint();
            FiltroSprite.setAntiAlias(true);
            FiltroSprite.setARGB(255, 255, 255, 255); //por defecto inic

            // Schedules the first onDraw, which starts the frame loop.
            invalidate();
        }


        /**
         * The frame loop. Every pass captures the frame canvas, runs initGame on the first pass
         * and processGame on later ones, then invalidates again to ask for the next frame.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            engineDefaultCanvas = canvas;
            engineCanvas = canvas;
            switch (AppState) {
                case 0:
                    miJuego.initGame();
                    AppState = 1;
                    break;
                case 1:
                    game();
                    break;
            }
            // Without this call no further onDraw would be scheduled and the game would stop
            // advancing.
            invalidate();
        }

        // ****** ZOOM 2D *****************
        private float rotationT(MotionEvent ev) {
            // Angle in degrees, from -180 to 180, of the vector from pointer 1 to pointer 0.
            // Example: pointer 0 at (100,100) and pointer 1 at (0,0) give atan2(100,100) = 45.
            // Only called when two or more pointers are down.
            double deltaX = (ev.getX(0) - ev.getX(1));
            double deltaY = (ev.getY(0) - ev.getY(1));
            double radians = Math.atan2(deltaY, deltaX);
            return (float) Math.toDegrees(radians);
        }

        /**
         * Pans the zoomed view by the last move of pointer 0, damped by the zoom factor. History
         * index 0 is older than index 1, so moving right lowers scaleX.
         */
        void desplazamientoT(MotionEvent ev) {
            try {

                // Example: a 100-pixel move at scaleTouch 2 changes scaleX by 0.004 / 2 * 100 =
                // 0.2. With fewer than two history samples getHistoricalX throws, and the catch
                // leaves the pan unchanged.
                scaleX = scaleX + (0.004 / scaleTouch) * (ev.getHistoricalX(0, 0) - ev.getHistoricalX(0, 1));
                scaleY = scaleY + (0.004 / scaleTouch) * (ev.getHistoricalY(0, 0) - ev.getHistoricalY(0, 1));
                if (scaleX < 0) scaleX = 0;
                if (scaleX > 1) scaleX = 1;
                if (scaleY < 0) scaleY = 0;
                if (scaleY > 1) scaleY = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * The scale detector sees each event first. Multi-pointer events then update rotation and
         * pan before the game's own touch handler runs, and the game's result is what the view
         * returns.
         */
        public boolean onTouchEvent(MotionEvent ev) {
            mScaleDetector.onTouchEvent(ev);
            if (ev.getPointerCount() > 1) {
                rotationTouch = rotationT(ev);
            }
            // On the first multi-pointer event of a gesture, the pan is seeded from the game's
            // photo position so it continues from where the photo is.
            if (ev.getPointerCount() > 1) {
                if (!doubleTouch) {
                    scaleX = game.xFoto;
                    scaleY = game.yFoto;
                }
                desplazamientoT(ev);
                doubleTouch = true;
            }


            final boolean retorno = miJuego.onTouch(ev);
            //cuando se aleja el dedo de la pantalla termina el doble toque
            if (ev.getPointerCount() <= 1) {
                // Masking drops the pointer index bits, so ACTION_UP is recognised whichever
                // pointer triggered it.
                int action = ev.getAction();
                action = action & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_UP) {
                    doubleTouch = false;
                }
            }
            return retorno;
        }

        /**
         * Trackball events go straight to the game object, and its return value is the view's
         * result.
         */
        public boolean onTrackballEvent(MotionEvent event) {
            return miJuego.onTrackball(event);
        }

        /**
         * Takes a new drawable size and recomputes the virtual-screen values. This resets any
         * centering set by defineVirtualScreen.
         */
        public void surfaceChanged(SurfaceHolder holder, int pixelFormat, int w, int h) {

            synchronized (holder) {
                AnchoDevice = w;
                AltoDevice = h;
                calculateScreenValues();
            }
        }

        ///////////************************ DIBUJADO ************************************
        private void game() {
            // A frozen game still redraws every frame through onDraw's invalidate, but processGame
            // is skipped.
            if (gameFrozen) return; //si el juego esta congelado

            miJuego.processGame();
        }

    }


    public long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Requests a collection first, then returns the free bytes in the currently allocated heap,
     * not the maximum heap size.
     */
    public long freeMemoryAvailable() {
        Runtime.getRuntime().gc();
        return (Runtime.getRuntime().freeMemory());
    }

    /**
     * Horizontal step of a move of length velocidad toward (x1,y1), with the larger axis distance
     * plus 1 as the divisor. Example: (0,0) to (10,5) at speed 6 gives 6 * 10 / 11 = 5, positive
     * because x0 < x1.
     */
    public int pathX(int x0, int y0, int x1, int y1, int velocidad) {
        int retorno;
        int distanciaX = Math.abs(x0 - x1);
        int distanciaY = Math.abs(y0 - y1);
        if (distanciaX > distanciaY)
            retorno = distanciaX;
        else
            retorno = distanciaY;
        retorno += 1;
        if (distanciaX < 1) distanciaX = 1;
        retorno = velocidad * distanciaX / retorno;
        if (x0 < x1) return retorno;
        return -retorno;
    }

    /**
     * Vertical partner of pathX. For the same example, 6 * 5 / 11 = 2 in integer division. Equal
     * points give 0 because the divisor is 1 and distanciaY is 0.
     */
    public int pathY(int x0, int y0, int x1, int y1, int velocidad) {
        int retorno;
        int distanciaX = Math.abs(x0 - x1);
        int distanciaY = Math.abs(y0 - y1);
        if (distanciaX > distanciaY)
            retorno = distanciaX;
        else
            retorno = distanciaY;
        retorno += 1;

        retorno = velocidad * distanciaY / retorno;

        if (y0 < y1) return retorno;
        return -retorno;
    }

    /**
     * Float version. Adding 0.1 keeps the divisor above zero. Example: (0,0) to (10,5) at speed 6
     * gives 6 * 10 / 10.1, about 5.94.
     */
    public float pathX(float x0, float y0, float x1, float y1, float velocidad) {
        float retorno;
        float distanciaX = Math.abs(x0 - x1);
        float distanciaY = Math.abs(y0 - y1);

        if (distanciaX > distanciaY)
            retorno = distanciaX;
        else
            retorno = distanciaY;
        retorno += 0.1f;
        retorno = velocidad * distanciaX / retorno;
        if (x0 < x1) return retorno;
        return -retorno;
    }

    public float pathY(float x0, float y0, float x1, float y1, float velocidad) {
        float retorno;
        float distanciaX = Math.abs(x0 - x1);
        float distanciaY = Math.abs(y0 - y1);

        if (distanciaX > distanciaY)
            retorno = distanciaX;
        else
            retorno = distanciaY;
        retorno += 0.1f;
        retorno = velocidad * distanciaY / retorno;
        if (y0 < y1) return retorno;
        return -retorno;
    }


    /**
     * Shuts down in order: music is stopped, the game's two finish hooks run, then the Activity
     * finishes.
     */
    public void salirse() {
        stopMusic();
        miJuego.finishGame();
        miJuego.despuesDeFinishGame();
        finish();

    }


    /**
     * Opens the system chooser with a plain-text send intent carrying the given subject and body.
     */
    public void enviarEmail(String asunto, String des) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, asunto);
        intent.putExtra(Intent.EXTRA_TEXT, des);
        startActivity(Intent.createChooser(intent, "Send Quote"));

    }

    ///////////************************ COMANDOS SOBRE CANVAS ************************************
    public void setDefaultCanvas(Canvas c) {
        // Points drawing back at the frame canvas. The argument plays no part.
        engineCanvas = engineDefaultCanvas;
    }

    /**
     * Redirects every drawing helper into sprite c until setDefaultCanvas is called. Canvas throws
     * for an immutable bitmap, as decoded resources usually are, and this returns false in that
     * case and when the slot is empty.
     */
    public boolean setSpriteCanvas(int c) {
        try {
            engineCanvas = new Canvas(Sprites[c]);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The last two arguments become the RectF's right and bottom edges. The clip intersects the
     * canvas's current clip and is not restored here.
     */
    public void setClip(int left, int top, int width, int height) {
        engineCanvas.clipRect(new RectF(left, top, width, height));
    }


    ///////////************************ COMANDOS SOBRE BITMAPS U OBJETOS IMAGEN ************************************
    public int trValueX(int coordenada) //invertir fórmula para hacer tr al reves
    {
        // Scales then offsets. Example: ScaleGraphicsDevice 1.5, coordinate 100 and offset 40 give
        // 150 + 40 = 190.
        int nuevacoordenada = (int) (coordenada * ScaleGraphicsDevice);
        return nuevacoordenada + DesplazamientoTrValueX;
    }

    public int trValueY(int coordenada) //invertir fórmula para hacer tr al reves
    {
        int nuevacoordenada = (int) (coordenada * ScaleGraphicsDevice);
        return nuevacoordenada + DesplazamientoTrValueY;
    }

    /**
     * Scales a length without adding the centering offset, so it suits sizes and distances rather
     * than positions.
     */
    public int trValue(int num) {
        return (int) (num * ScaleGraphicsDevice);
    }

    /**
     * Replaces slot sprite with a blank mutable ARGB_8888 bitmap that setSpriteCanvas can draw
     * into. The old bitmap is recycled first.
     */
    public boolean createSprite(int sprite, int ancho, int alto) {
        try {
            removeSprite(sprite);
            Sprites[sprite] = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Fills slots desde to desde+size-1 and stops at the first failure, leaving the earlier slots
     * already created.
     */
    public boolean createSprites(int desde, int size, int ancho, int alto) {
        for (int n = 0; n < size; n++) {
            if (!createSprite(desde + n, ancho, alto))
                return false;
        }
        return true;
    }


    /**
     * Recycles the slot's bitmap but leaves the reference in place. An empty slot throws inside
     * the try and returns false.
     */
    public boolean removeSprite(int sprite) {
        try {
            if (!Sprites[sprite].isRecycled())
                Sprites[sprite].recycle();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public int getSpriteWidth(int sprite) {
        return Sprites[sprite].getWidth();
    }

    public int getSpriteHeight(int sprite) {
        return Sprites[sprite].getHeight();
    }

    /**
     * Like loadSprite but decodes to ARGB_4444, which uses 2 bytes per pixel instead of 4 at the
     * cost of color depth.
     */
    public boolean loadSprite4444(int n, int resource) {
        try {

            removeSprite(n);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTargetDensity = EngineInDensity;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            Sprites[n] = BitmapFactory.decodeResource(getResources(), resource, options);
        } catch (Exception e) {
            return false;
        }
        return true;

    }

    /**
     * With inScaled false, the resource is decoded at its stored pixel size whatever density
     * folder it comes from.
     */
    public boolean loadSprite(int n, int resource) {
        try {
            removeSprite(n);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTargetDensity = EngineInDensity;
            options.inScaled = false;

            Sprites[n] = BitmapFactory.decodeResource(getResources(), resource, options);
        } catch (Exception e) {
            return false;
        }
        return true;

    }

    /**
     * inSampleSize shrinks each dimension by scale: a 1000x800 resource with scale 2 decodes to
     * about 500x400. inScaled keeps its default here, so density scaling can also apply.
     */
    public boolean loadScaledSprite(int n, int resource,int scale) {
        try {
            removeSprite(n);
            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inSampleSize=scale;
            options.inTargetDensity = EngineInDensity;
            Sprites[n] = BitmapFactory.decodeResource(getResources(), resource,options);
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    //carga una lamina que significa que cargará un bitmap con la union de varias imagenes de varios sprites, por lo
    //tanto el objeto este se dividira en la cantidad de objetos(sprites añadidos) sin que tengan que ser declarados
    //previamente con el anterior comando
    public boolean loadSpritesVertical(int desde, int cantidad, int resource) {
        // Cuts one tall resource into cantidad equal horizontal bands stored in consecutive sprite
        // slots. Example: a 100x300 image with cantidad 3 gives three 100x100 sprites at y = 0,
        // 100 and 200.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTargetDensity = EngineInDensity;
            options.inScaled = false;

            // The strip bitmap is kept in Strips for the rest of the process.
            Strips[contadorStrips] = BitmapFactory.decodeResource(getResources(), resource, options);
            int ancho = Strips[contadorStrips].getWidth();
            float alto = ((float) Strips[contadorStrips].getHeight()) / ((float) cantidad);

            float coordenadaY = 0;
            for (int misp = desde; misp < desde + cantidad; misp++) {

                this.removeSprite(misp);
                Sprites[misp] = Bitmap.createBitmap(Strips[contadorStrips], 0, (int) coordenadaY, ancho, (int) alto);
                coordenadaY += alto;

            }

            contadorStrips++;
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    //carga una lamina que significa que cargará un bitmap con la union de varias imagenes de varios sprites, por lo
    //tanto el objeto este se dividira en la cantidad de objetos(sprites añadidos) sin que tengan que ser declarados
    //previamente con el anterior comando
    public boolean loadSpritesHorizontal(int desde, int cantidad, int resource) {
        // Cuts a wide resource into cantidad equal vertical bands. Example: a 300x50 image with
        // cantidad 4 gives slices 75 wide at x = 0, 75, 150 and 225. Float positions are truncated
        // to ints when cutting.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTargetDensity = EngineInDensity;
            options.inScaled = false;

            Strips[contadorStrips] = BitmapFactory.decodeResource(getResources(), resource, options);
            int ancho = Strips[contadorStrips].getWidth();
            int alto = Strips[contadorStrips].getHeight();
            float anchoFloat = ancho / (float) cantidad;


            float coordenadaX = 0; //coordenada x actual por la que comienza el sprite
            for (int misp = desde; misp < desde + cantidad; misp++) {
                this.removeSprite(misp);
                Sprites[misp] = Bitmap.createBitmap(Strips[contadorStrips], (int) coordenadaX, 0, (int) anchoFloat, alto);
                coordenadaX += anchoFloat;
            }
            contadorStrips++;

        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * Draws with FiltroSprite, so the current alpha and color filter apply. x and y are the
     * top-left corner.
     */
    public void drawSprite(int sprite, int x, int y) {
        engineCanvas.drawBitmap(Sprites[sprite], x, y, FiltroSprite);
    }

    /**
     * Shifts the top-left corner by the bitmap's size so that (x,y) becomes the chosen anchor
     * point. Example: POS_CENTER with a 64x32 sprite at (100,100) draws from (68,84). Unknown
     * anchor values fall through as top-left.
     */
    public void drawSprite(int sprite, int x, int y, int anchor) {

        switch (anchor) {

            case POS_UP_LEFT:
                break;
            case POS_UP_RIGHT:
                x -= Sprites[sprite].getWidth();   //ultima columna x
                break;
            case POS_DOWN_LEFT:
                y -= Sprites[sprite].getHeight(); //ultima fila y
                break;
            case POS_DOWN_RIGHT:
                x -= Sprites[sprite].getWidth();
                y -= Sprites[sprite].getHeight();  //ESQUINA INFERIOR
                break;
            case POS_CENTER:
                x -= (Sprites[sprite].getWidth() / 2);     //MEDIO
                y -= (Sprites[sprite].getHeight() / 2);
                break;
            case POS_UP_CENTER:
                x -= (Sprites[sprite].getWidth() / 2);
                break;
            case POS_DOWN_CENTER:
                x -= (Sprites[sprite].getWidth() / 2);     //CENTRO CON EL MARCO INFERIOR
                y -= (Sprites[sprite].getHeight()); //ESQUINA INFERIOR
                break;
        }
        drawSprite(sprite, x, y);
    }


    ////////////////////////// DIBUJADO CON FUNCION DE ESCALADO
    public void drawSpriteTrOld(int sprite, int x, int y, int anchor) {
        // Only the position is converted to device pixels. The anchor shift afterwards uses the
        // bitmap's own pixel size.
        int x0 = trValueX(x);
        int y0 = trValueY(y);
        drawSprite(sprite, x0, y0, anchor);
    }

    /**
     * Reused by drawBitmapArea so each call does not allocate new Rects.
     */
    Rect origenRect = new Rect(0, 0, 0, 0); //utilizado para los drawBitmapArea sin tener que declarar y ahorro de memoria
    Rect destinoRect = new Rect(0, 0, 0, 0);

    /**
     * The whole bitmap is stretched to fill the box from (x0,y0) to (x1,y1). The local Rect hides
     * the field of the same name.
     */
    public void drawScaledSprite(int sprite, int x0, int y0, int x1, int y1) {
        Rect origenRect = new Rect(x0, y0, x1, y1);
        engineCanvas.drawBitmap(Sprites[sprite], null, origenRect, FiltroSprite);
    }

    public void drawScaledSpriteTrOld(int sprite, int x0, int y0, int x1, int y1) {
        x0 = trValueX(x0);
        y0 = trValueY(y0);
        x1 = trValueX(x1);
        y1 = trValueY(y1);
        drawScaledSprite(sprite, x0, y0, x1, y1);
    }


    /**
     * One camera and one matrix are shared by all the 3D draw helpers, so each call overwrites the
     * matrix the previous call built.
     */
    Camera mCamera = new Camera();
    Matrix mMatrix = new Matrix();


    public void draw3DSpriteTrOld(int sprite, int xp, int yp, float rotar_x, float rotar_y, float rotar_z, float scale_x, float scale_y, float porcentaje_x, float porcentaje_y) {
        int x = trValueX(xp);
        int y = trValueY(yp);
        draw3DSpriteComplex(sprite, x, y, rotar_x, rotar_y, rotar_z, scale_x, scale_y, porcentaje_x, porcentaje_y);

    }

    /**
     * Same as drawSprite but takes any bitmap rather than a slot index.
     */
    public void drawSpriteBitmap(Bitmap b, int x, int y) {

        engineCanvas.drawBitmap(b, x, y, FiltroSprite);
    }

    /**
     * Builds camera rotations, then moves the pivot, given as a fraction of the bitmap size, to
     * the origin before rotating. Scaling is applied after rotation and (x,y) places the pivot.
     * Example: porcentaje 0.5 and 0.5 spin a 100x100 bitmap around its center at (x,y).
     */
    public void draw3DSpriteComplexBitmap(Bitmap b, int x, int y, float rotar_x, float rotar_y, float rotar_z, float scale_x, float scale_y, float porcentaje_x, float porcentaje_y) {
        int w = b.getWidth(); //ancho del bitmap
        int h = b.getHeight(); //alto del bitmap
        mCamera.save();
        mCamera.rotateX(rotar_x); //angle vertical
        mCamera.rotateY(rotar_y); //angle horizontal
        mCamera.rotateZ(rotar_z); //angle depth
        mCamera.getMatrix(mMatrix);
        // restore undoes the rotations on the camera itself, so later calls start from an
        // unrotated camera. The matrix already holds the result.
        mCamera.restore();
        //primero los translate para situar donde se rotara y escalara el objeto y luego el translate para situarlo sobre la pantalla correctamente.
        mMatrix.preTranslate(-(int) (w * porcentaje_x), -(int) (h * porcentaje_y));  //x alto de la imagen*porcentaje(0..1)
        mMatrix.postScale(scale_x, scale_y); //escala 1,1 es el tamaño normal (100%)
        mMatrix.postTranslate(x, y);
        engineCanvas.drawBitmap(b, mMatrix, FiltroSprite);
    }

    /**
     * Unlike the Bitmap variant, scaling is pre-applied, so the bitmap is scaled before rotation
     * and the pivot offset is multiplied by the scale. With unequal x and y scales and a z
     * rotation, the two methods give different shapes.
     */
    public void draw3DSpriteComplex(int sprite, int x, int y, float rotar_x, float rotar_y, float rotar_z, float scale_x, float scale_y, float porcentaje_x, float porcentaje_y) {

        int w = Sprites[sprite].getWidth(); //ancho del sprite
        int h = Sprites[sprite].getHeight(); //alto del sprite
        mCamera.save();
        mCamera.rotateX(rotar_x); //angle vertical
        mCamera.rotateY(rotar_y); //angle horizontal
        mCamera.rotateZ(rotar_z); //angle depth
        mCamera.getMatrix(mMatrix);
        mCamera.restore();
        //primero los translate para situar donde se rotara y escalara el objeto y luego el translate para situarlo sobre la pantalla correctamente.
        mMatrix.preTranslate(-(int) (w * porcentaje_x) * scale_x, -(int) (h * porcentaje_y) * scale_y);  //x alto de la imagen*porcentaje(0..1)
        mMatrix.preScale(scale_x, scale_y); //escala 1,1 es el tamaño normal (100%)
        mMatrix.postTranslate(x, y);
        engineCanvas.drawBitmap(Sprites[sprite], mMatrix, FiltroSprite);

    }

    /**
     * Skips the rotation calls and takes the camera's current matrix. Because the Complex methods
     * restore the camera after use, that matrix carries none of their rotations.
     */
    public void draw3DSpriteFastBitmap(Bitmap b, int x, int y, float scale_x, float scale_y, float porcentaje_x, float porcentaje_y) {
        int w = b.getWidth(); //ancho del sprite
        int h = b.getHeight(); //alto del sprite
        mCamera.getMatrix(mMatrix);
        mMatrix.preTranslate(-(int) (w * porcentaje_x), -(int) (h * porcentaje_y));  //x alto de la imagen*porcentaje(0..1)
        mMatrix.postScale(scale_x, scale_y); //escala 1,1 es el tamaño normal (100%)
        mMatrix.postTranslate(x, y);
        engineCanvas.drawBitmap(b, mMatrix, FiltroSprite);
    }


    /**
     * Copies the source rectangle of b into the destination rectangle, scaling if the sizes
     * differ. Both Rects are reused fields.
     */
    public void drawBitmapArea(Bitmap b, int left, int top, int right, int bottom, int left1, int top1, int right1, int bottom1) {
        origenRect.set(left, top, right, bottom);//area del origen
        destinoRect.set(left1, top1, right1, bottom1);//area en pantalla donde se pintara el rectangulo
        engineCanvas.drawBitmap(b, origenRect, destinoRect, FiltroSprite);

    }

    /**
     * Slot-based twin of draw3DSpriteFastBitmap: translate to the pivot fraction, scale, then move
     * to (x,y).
     */
    public void draw3DSpriteFast(int sprite, int x, int y, float scale_x, float scale_y, float porcentaje_x, float porcentaje_y) {
        int w = Sprites[sprite].getWidth(); //ancho del sprite
        int h = Sprites[sprite].getHeight(); //alto del sprite
        mCamera.getMatrix(mMatrix);
        mMatrix.preTranslate(-(int) (w * porcentaje_x), -(int) (h * porcentaje_y));  //x alto de la imagen*porcentaje(0..1)
        mMatrix.postScale(scale_x, scale_y); //escala 1,1 es el tamaño normal (100%)
        mMatrix.postTranslate(x, y);
        engineCanvas.drawBitmap(Sprites[sprite], mMatrix, FiltroSprite);
    }


    /**
     * Updates MiColor and its mirrored components together, so the text helpers can later restore
     * exactly this color.
     */
    public void setColor(int a, int r, int g, int b) {
        alphaGlobal = a;
        rGlobal = r;
        gGlobal = g;
        bGlobal = b;
        MiColor.setARGB(a, r, g, b);
    }


    /**
     * Unpacks an ARGB int. Masking with 0xFF undoes the sign extension of >>. Example: 0x80FF0000
     * gives alpha 128, red 255, green 0, blue 0.
     */
    public void setColor(int c) {
        int a1 = (c >> 24) & 0xFF;
        int r1 = (c >> 16) & 0xFF;
        int g1 = (c >> 8) & 0xFF;
        int b1 = c & 0xFF;
        alphaGlobal = a1;
        rGlobal = r1;
        gGlobal = g1;
        bGlobal = b1;
        MiColor.setARGB(a1, r1, g1, b1);

    }

    public void setColorFilterMulAdd(int r1m, int g1m, int b1m, int r1a, int g1a, int b1a) {

        // Packs each channel triple into an RGB int. Example: (255,128,0) becomes 0xFF8000. The
        // first triple multiplies sprite colors and the second is added to them.
        LightingColorFilter lcf = new LightingColorFilter(r1m * 65536 + g1m * 256 + b1m, r1a * 65536 + g1a * 256 + b1a);
        FiltroSprite.setColorFilter(lcf);

    }

    public void setColorFilterMulAdd(int cm, int ca) {

        LightingColorFilter lcf = new LightingColorFilter(cm, ca);

        FiltroSprite.setColorFilter(lcf);

    }

    /**
     * Changes only FiltroSprite, so sprite translucency changes while text and shapes keep
     * MiColor's alpha.
     */
    public void setAlpha(int a1) {

        FiltroSprite.setAlpha(a1);


    }

    public void resetColorFilterMulAdd() {

        // Removing the filter draws sprites with their original colors.
        FiltroSprite.setColorFilter(null);

    }


    /**
     * Applies to both Paints, so shapes, text and sprites switch together.
     */
    public void setAntialias(boolean j) {
        MiColor.setAntiAlias(j);
        FiltroSprite.setAntiAlias(j);
    }

    public void drawLinea(int x0, int y0, int x1, int y1) {
        engineCanvas.drawLine(x0, y0, x1, y1, MiColor);
    }

    /////////////// LINEAS DE DIBUJADO CON FUNCION DE REESCALADO
    public void drawLineaTr(int x0, int y0, int x1, int y1) {
        // Both endpoints go through trValueX and trValueY, so lines follow the virtual-screen
        // scale and centering.
        x0 = trValueX(x0);
        y0 = trValueY(y0);
        x1 = trValueX(x1);
        y1 = trValueY(y1);
        drawLinea(x0, y0, x1, y1);
    }

    /**
     * Filled with MiColor. x1 and y1 are the right and bottom edges, not a width and height.
     */
    public void fillArea(int x0, int y0, int x1, int y1) {
        engineCanvas.drawRect(x0, y0, x1, y1, MiColor);
    }

    /////////////// RECTANGULOS DE DIBUJADO CON FUNCION DE REESCALADO
    public void fillAreaTr(int x0, int y0, int x1, int y1) {
        // Converts both corners with trValueX and trValueY before filling, like drawLineaTr.
        x0 = trValueX(x0);
        y0 = trValueY(y0);
        x1 = trValueX(x1);
        y1 = trValueY(y1);
        fillArea(x0, y0, x1, y1);
    }

    /**
     * Centers a smaller virtual screen inside the computed one. Example: virtual width 480 and
     * ancho 400 give trValue(40), which is 40 at scale 1, so drawing starts 40 pixels in.
     */
    public void defineVirtualScreen(int ancho, int alto) {
        DesplazamientoTrValueX = trValue((AnchoVirtualScreen - ancho) / 2);
        DesplazamientoTrValueY = trValue((AltoVirtualScreen - alto) / 2);
        AnchoVirtualScreenDefined = ancho;
        AltoVirtualScreenDefined = alto;
    }


    /**
     * Paints the bars around a centered virtual screen with the current MiColor. Each bar is as
     * thick as the offset, with the far bars starting one pixel earlier. No bars are drawn when an
     * offset is 0.
     */
    public void clearLimits() {
        if (DesplazamientoTrValueY > 0) {
            fillArea(0, 0, AnchoDevice, DesplazamientoTrValueY); //limpiar margen superior
            fillArea(0, AltoDevice - DesplazamientoTrValueY - 1, AnchoDevice, AltoDevice); //limpiar margen inferior
        }
        if (DesplazamientoTrValueX > 0) {
            fillArea(0, 0, DesplazamientoTrValueX, AltoDevice); //limpiar margen izquierdo
            fillArea(AnchoDevice - DesplazamientoTrValueX - 1, 0, AnchoDevice, AltoDevice); //limpiar margen derecho
        }
    }

    public void setText(int t1) {
        MiColor.setTextSize(t1);
        // Remembers the size so other code can read the last text size, because Paint's size is
        // not kept elsewhere here.
        lastTextSize = t1;
    }

    public void setTextScaleX(float t1) {
        MiColor.setTextScaleX(t1);
    }

    /**
     * Always records the anchor in anchorGlobal, but changes the Paint's alignment only for the
     * three top anchors. Any other value leaves the previous alignment in place.
     */
    public void setTextAlign(int anchor) {
        anchorGlobal = anchor;
        switch (anchor) {
            case POS_UP_LEFT:
                MiColor.setTextAlign(Align.LEFT);
                break;
            case POS_UP_RIGHT:
                MiColor.setTextAlign(Align.RIGHT);
                break;
            case POS_UP_CENTER:
                MiColor.setTextAlign(Align.CENTER);
                break;
        }
    }

    /**
     * Width in pixels at the current size and scale, truncated to an int.
     */
    public int getTextWidth(String t1) {
        return (int) MiColor.measureText(t1);
    }


    /**
     * y is the text baseline, not its top, as with Canvas.drawText.
     */
    public void drawText(String texto, int x, int y) {
        engineCanvas.drawText(texto, x, y, MiColor);
    }

    /**
     * Applies the anchor for this one call, then restores the previous anchor.
     */
    public void drawText(String texto, int x, int y, int anchor) {
        int anchorTemp = anchorGlobal;
        setTextAlign(anchor);
        drawText(texto, x, y);
        setTextAlign(anchorTemp);
    }

    /**
     * Position is converted to device pixels, but the text size is not scaled.
     */
    public void drawTextTr(String texto, int x, int y) {
        x = trValueX(x);
        y = trValueY(y);
        drawText(texto, x, y);

    }

    public void drawTextTr(String texto, int x, int y, int anchor) {
        x = trValueX(x);
        y = trValueY(y);
        drawText(texto, x, y, anchor);

    }

    ////////////// FUNCIONES DE DIBUJADO DE TEXTO CON SOMBRA Y CONTORNO *****************
    public void drawShadowedText(String texto, int x, int y, int desplazamiento, int sombra) {
        // Saves the current color because setColor(sombra) overwrites the mirrored components. The
        // shadow is drawn first, offset by desplazamiento on both axes, so the main text lands on
        // top.
        int alphaTemp = alphaGlobal;
        int rTemp = rGlobal;
        int gTemp = gGlobal;
        int bTemp = bGlobal;
        setColor(sombra);
        drawText(texto, x + desplazamiento, y + desplazamiento);
        setColor(alphaTemp, rTemp, gTemp, bTemp);
        drawText(texto, x, y);
    }

    /**
     * Anchor-taking version: sets the anchor, draws the shadowed text, then restores the previous
     * anchor.
     */
    public void drawShadowedText(String texto, int x, int y, int anchor, int desplazamiento, int sombra) {
        int anchorTemp = anchorGlobal;
        setTextAlign(anchor);
        drawShadowedText(texto, x, y, desplazamiento, sombra);
        setTextAlign(anchorTemp);
    }


    /**
     * The shadow offset is scaled with trValue so it grows with the virtual screen, while the
     * position gets scaling plus centering.
     */
    public void drawShadowedTextTr(String texto, int x1, int y1, int desplazamiento, int sombra) {
        x1 = trValueX(x1);
        y1 = trValueY(y1);
        desplazamiento = trValue(desplazamiento);
        drawShadowedText(texto, x1, y1, desplazamiento, sombra);
    }

    /**
     * Applies the anchor around the scaled shadow call, then restores the previous anchor.
     */
    public void drawShadowedTextTr(String texto, int x, int y, int anchor, int desplazamiento, int sombra) {
        int anchorTemp = anchorGlobal;
        setTextAlign(anchor);
        drawShadowedTextTr(texto, x, y, desplazamiento, sombra);
        setTextAlign(anchorTemp);
    }

    /**
     * Draws the text eight times in the outline color, shifted by gradoContorno in each axis and
     * diagonal direction, then once in the saved color in the center.
     */
    public void drawOutlinedText(String texto, int x, int y, int gradoContorno, int colorContorno) {
        int alphaTemp = alphaGlobal;
        int rTemp = rGlobal;
        int gTemp = gGlobal;
        int bTemp = bGlobal;
        setColor(colorContorno);
        drawText(texto, x + gradoContorno, y);
        drawText(texto, x - gradoContorno, y);
        drawText(texto, x, y + gradoContorno);
        drawText(texto, x, y - gradoContorno);
        drawText(texto, x + gradoContorno, y + gradoContorno);
        drawText(texto, x - gradoContorno, y - gradoContorno);
        drawText(texto, x - gradoContorno, y + gradoContorno);
        drawText(texto, x + gradoContorno, y - gradoContorno);
        setColor(alphaTemp, rTemp, gTemp, bTemp);
        drawText(texto, x, y);

    }

    /**
     * Anchor-taking version of drawOutlinedText that restores the previous anchor afterwards.
     */
    public void drawOutlinedText(String texto, int x, int y, int anchor, int gradoContorno, int colorContorno) {
        int anchorTemp = anchorGlobal;
        setTextAlign(anchor);
        drawOutlinedText(texto, x, y, gradoContorno, colorContorno);
        setTextAlign(anchorTemp);
    }

    /**
     * The outline thickness is scaled with trValue so it stays in proportion to the virtual
     * screen.
     */
    public void drawOutlinedTextTr(String texto, int x1, int y1, int gradoContorno, int colorContorno) {
        x1 = trValueX(x1);
        y1 = trValueY(y1);
        gradoContorno = trValue(gradoContorno);
        drawOutlinedText(texto, x1, y1, gradoContorno, colorContorno);
    }

    /**
     * Applies the anchor around the scaled outline call, then restores the previous anchor.
     */
    public void drawOutlinedTextTr(String texto, int x, int y, int anchor, int gradoContorno, int colorContorno) {
        int anchorTemp = anchorGlobal;
        setTextAlign(anchor);
        drawOutlinedTextTr(texto, x, y, gradoContorno, colorContorno);
        setTextAlign(anchorTemp);
    }

    /////////////// DIÁLOGOS
    public void dialogoSalirse() {
        // Marks the app invisible while the dialog is up, which blocks interstitial loading and
        // showing. The dialog cannot be dismissed with Back. Yes asks the game to go to menu 1 and
        // No only closes it.
        AplicacionVisible = false;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.salir))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.salirSi), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        AplicacionVisible = true;
                        game.ordenIrMenu1 = true;
                    }
                })
                .setNegativeButton(getString(R.string.salirNo), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        AplicacionVisible = true;
                        dialog.cancel();

                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    ///////////////** INICIO FUNCIONES DE SONIDOS ****/////////////////////////////
public void stopSound(){}
    /**
     * Built in onCreate. Static, so it is shared by every engine instance in the process.
     */
    private static SoundPool sPool;
    /**
     * Tracks whether mPlayer was started, so onPause, onResume, playMusic and stopMusic only touch
     * an existing player.
     */
    private static boolean musicplaying =false;

    public boolean loadSound(int sound, int resource) {

        try {
            // SoundPool decodes asynchronously, so playSound right after loading may play nothing
            // until decoding finishes.
            Sound[sound] = sPool.load(getBaseContext(), resource, 1);

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean loadMusic(int music, int resource) {

        try {

            // Only stores the resource id. The player is created in playMusic.
            Music[music] = resource;
        } catch (Exception e) {

            return false;
        }
        return true;
    }

    public void playSound(int sound, float volume) {
        // Left and right get the same volume, at priority 1, with no loop and normal rate.
        sPool.play(Sound[sound], volume, volume, 1, 0, 1.0f);
    }

    public void playMusic(int music, boolean loop, float volumen) {
        // Any playing track is stopped before a new MediaPlayer is created for the requested
        // resource.
        if (musicplaying) mPlayer.stop();


        mPlayer = MediaPlayer.create(getBaseContext(), Music[music]);
        // The volume is saved so onResume can restore it after onPause muted the player.
        musicVolumenInterno = volumen;
        mPlayer.setVolume(volumen, volumen);
        mPlayer.setLooping(loop);
        mPlayer.start();
        musicplaying =true;

    }

    public void stopMusic() {
        // The flag is cleared even when nothing was playing, so a second call does nothing.
        if (musicplaying) mPlayer.stop();
        musicplaying =false;
    }

    public void removeSound(int sound) {

        // Only clears the stored id. The sound stays loaded in the SoundPool.
        Sound[sound] = 0;
    }

    public void removeMusic(int music) {
        // Clears the stored resource id, so a later playMusic on this index has no track to
        // create.
        Music[music] = 0;
    }
}
