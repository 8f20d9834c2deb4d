/*
 * Holds the state and drawing code of one game screen on a thread of its own. The constructor
 * derives every pixel size from the display density and builds all paints, fonts and scratch
 * rectangles once, so drawing creates no new objects. drawBoard paints the 9 by 9 grid with its
 * highlight overlays, drawLabels adds a fading tile and the tile under the finger, and
 * advanceMoves steps the bonus animation and can change board cells. mCanvas and now must be set
 * before these methods run. tileRect and srcRect are shared scratch rectangles, so each drawing
 * step overwrites what the step before it left there.
 */
package com.ralmeto.timtomtiagooblyne;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.ralmeto.timtomtiagooblyne.board.BonusAnimation;
import com.ralmeto.timtomtiagooblyne.board.GameBoard;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.util.BitmapCache;
import com.ralmeto.timtomtiagooblyne.util.Interpolator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Random;

// Drawing and update thread of the game screen.
public class GameThread extends Thread {
    private int p1Bonus;
    private int p1Tile;
    private int boardOffset;
    private int gameOverBannerX;
    int iconSize;
    private int tileWidth;
    private int heightAdjust;
    private int drawingLocation;
    /**
     * Frame timestamp shared by every timed method here. drawLabels, advanceMoves, toggleBlink,
     * setShakeDeadline and resetBoard all compare it with stored times, so it must be updated with
     * the same clock before each frame's calls.
     */
    private long now;
    private long startTime;
    private long endTime;
    private long lastTime;
    private int ownedTiles;
    private int oldOwnedTiles;
    private int goldCount;
    private int pauseFadeIn;
    private float curtainPos;
    private float curtainPosCooked;
    private int selectedIndex;
    private boolean running;
    private boolean waiting;
    /**
     * Target of every draw call in this class; it must be non-null before drawBoard, drawLabels or
     * advanceMoves run.
     */
    private Canvas mCanvas;
    /**
     * Side length of a drawn cell and of the dragged tile. The constructor leaves it at 0, so it
     * must be assigned before drawing, or every tile rect comes out empty.
     */
    private int cellSize2;
    private int boardLeft;
    private int boardTop;
    private int boardRight;
    private int boardBottom;
    /**
     * drawLabels draws the dragged tile only while this is 2; every other value skips that step.
     */
    private int phase = 0;
    private int displayMode = 0;
    private final int frameDelay;
    private Bitmap[] mBitmapCache;
    private final Bitmap.Config mBitmapConfig;
    /**
     * Sixteen ints, all 0 after construction.
     */
    private int[] mBoard;
    private boolean mWin;
    private final int kindOne;
    private final int kindTwo;
    private final int kindThree;
    private final int kindFour;
    private final int kindFive;
    private final int kindSix;
    private int bounceFrames;
    private int bounceDestTile;
    private int bounceAnimType;
    private int tempCounter;
    private long lastBounceTime;
    private int bounceGooblide;
    private int scale;
    private float speedFactor;
    private int p2BonusCount;
    private int gooblideCount;
    private int shakesLeft;
    private Thread helperThread;
    boolean soundOn;
    private boolean flipped;
    private boolean boardChanged;
    private boolean gooblidesChanged;
    private boolean keyReleased;
    private int lastHighlightX;
    private int movingGooblides;
    private boolean boardLocked;
    private int alpha;
    private long toastStartTime;
    private Bitmap toastIcon;
    private int toastSymbolType;
    private boolean toastVisible;
    private boolean hasSurrounded;
    private boolean lostRound;
    private int bonusAwarded;
    private long frozenTime;
    /**
     * Destination rectangle for the fading tile in drawLabels; it is only drawn into, so callers
     * must fill it when they set shrinkTileId.
     */
    private Rect shrinkDist;
    /**
     * -1 means no fading tile. Any other value is passed to bitmapCache.load, and drawLabels puts
     * it back to -1 once its timing check fails.
     */
    private int shrinkTileId;
    private long shrinkTime;
    private int lastHighlightY;
    /**
     * Alternates between 103 and 104 in toggleBlink.
     */
    private int level2graphic;
    /**
     * Set by setShakeDeadline to 10 * 1000 after now.
     */
    private long nextBonusTime;
    private long lastBlinkTime;
    /**
     * Set by resetBoard to 10 * 1000 after now.
     */
    private long freezeDeadline;
    private boolean magnet;
    private int texSet;
    /**
     * The six source rectangles are fixed at construction: two are one pixel thick and 32 long,
     * the rest are 512 long with a thickness of 73, 50, 63 or 50.
     */
    private Rect horizontalStripSrc;
    private Rect horizontalBarSrc;
    private Rect horizontalBandSrc;
    private Rect verticalStripSrc;
    private Rect verticalBarSrc;
    private Rect verticalBandSrc;
    private long lastShakeTime;
    private int freezeTiles;
    private boolean megaDead;
    private boolean yaletDead;
    private final int[] neighbourDx;
    private final int[] neighbourDy;
    private ArrayList removedTiles;
    private ArrayList allMovingTiles;
    private long lastMoveTime;
    private int speedLevel;
    private int hypnosisShiftX;
    private int hypnosisShiftY;
    private long hypnoseUntil;
    private SurfaceHolder surfaceHolder;
    private Handler handler;
    private int screenWidth;
    private int screenHeight;
    private float density;
    private Interpolator interpolator;
    private GameProgress progress;
    private GameBoard board;
    private BitmapCache bitmapCache;
    private Random random;
    private Vibrator vibrator;
    private ArrayList tileAnimations;
    private ArrayList particles;
    private ArrayList popups;
    private ArrayList explosions;
    private ArrayList fallingTiles;
    private ArrayList swappingTiles;
    private ArrayList matchedTiles;
    private ArrayList frozenTiles;
    private ArrayList bonusTiles;
    private ArrayList messages;
    private ArrayList pendingCommands;
    private NumberFormat numberFormat;
    private BonusAnimation bonusAnimation;
    private int tileSize;
    private int doubleTileSize;
    private int halfTileSize;
    private int smallLabelOffset;
    private int largeLabelOffset;
    private Rect[] cellRects;
    private float doubleTileExtent;
    private float tileExtent;
    private int spacingHuge;
    private int spacingLarge;
    private int spacingMedium;
    private int spacingSmall;
    private int spacingTiny;
    private int strokeThin;
    private int strokeMedium;
    private int textPadding;
    private Rect srcRect;
    private Rect tempRect;
    private Rect clipRect;
    private int touchedColumn;
    private int touchedRow;
    private int scrollY;
    private int scrollX;
    private boolean touching;
    private boolean dirty;
    /**
     * -1 means nothing is being dragged; a value of 0 or more is the id passed to bitmapCache.load
     * for the dragged tile in phase 2.
     */
    private int dragState;
    /**
     * Last touch position in screen pixels; drawLabels places the dragged tile relative to it.
     */
    private PointF touchPoint;
    private Paint labelPaint;
    private Paint translucentWhitePaint;
    private Paint outlinePaint;
    private Paint condensedTextPaint;
    private Paint boldTextPaint;
    private float bigTextSize;
    private Paint bigTextStrokePaint;
    private Paint bigTextPaint;
    private Paint headlineStrokePaint;
    private Paint headlinePaint;
    private Paint mediumTextStrokePaint;
    private Paint mediumTextPaint;
    private Paint goldPaint;
    private Paint shrinkPaint;
    private Paint bitmapPaint;
    private Paint smallTextPaint;
    private Paint orangeStrokePaint;
    private Paint tilePaint;
    private Paint rectPaint;
    private Paint fillPaint;
    private Paint beigePaint;
    private Paint greenPaint;
    private Paint counterTextPaint;
    private Paint faintWhitePaint;
    private Paint redTextPaint;
    private Paint lightStrokePaint;
    private Paint shadowPaint;
    private Paint strokePaint;
    private Paint whitePaint;
    private Paint darkPaint;
    private Paint dragPaint;
    private Paint scaledBitmapPaint;
    private Rect tileRect;
    private Rect panelRect;
    private Rect buttonRect;
    private Rect textBounds;
    /**
     * Height reserved for a counter line: measured text height plus textPadding, computed once at
     * the end of the constructor.
     */
    private int counterHeight;

    /**
     * Reads the screen size and density from metrics and scales every size by density with
     * truncation. With density 2.0, tileSize is 256, halfTileSize 128, smallLabelOffset 128 + 12 =
     * 140 and largeLabelOffset 128 + 80 = 208.
     */
    public GameThread(SurfaceHolder surfaceHolder, DisplayMetrics metrics, Handler handler) {
        frameDelay = 28;
        mBitmapCache = new Bitmap[6];
        mBitmapConfig = Bitmap.Config.ARGB_8888;
        mBoard = new int[16];
        mWin = false;
        kindOne = 1;
        kindTwo = 2;
        kindThree = 3;
        kindFour = 4;
        kindFive = 5;
        kindSix = 6;
        bounceFrames = 0;
        bounceDestTile = 0;
        bounceAnimType = 0;
        tempCounter = 0;
        lastBounceTime = 0L;
        bounceGooblide = -1;
        scale = 1;
        speedFactor = 1.0F;
        p2BonusCount = 0;
        gooblideCount = 0;
        shakesLeft = 3;
        helperThread = null;
        soundOn = false;
        flipped = false;
        boardChanged = false;
        gooblidesChanged = false;
        keyReleased = false;
        lastHighlightX = -1;
        movingGooblides = 1;
        boardLocked = false;
        alpha = 255;
        toastStartTime = 0L;
        toastIcon = null;
        toastSymbolType = 0;
        toastVisible = false;
        hasSurrounded = false;
        lostRound = false;
        bonusAwarded = 0;
        frozenTime = 0L;
        shrinkDist = new Rect();
        shrinkTileId = -1;
        shrinkTime = 0L;
        lastHighlightY = -1;
        level2graphic = 103;
        nextBonusTime = 0L;
        lastBlinkTime = 0L;
        freezeDeadline = 0L;
        magnet = false;
        texSet = 1;
        horizontalStripSrc = new Rect(0, 0, 32, 1);
        horizontalBarSrc = new Rect(0, 0, 512, 73);
        horizontalBandSrc = new Rect(0, 0, 512, 50);
        verticalStripSrc = new Rect(0, 0, 1, 32);
        verticalBarSrc = new Rect(0, 0, 63, 512);
        verticalBandSrc = new Rect(0, 0, 50, 512);
        lastShakeTime = 0L;
        freezeTiles = 0;
        megaDead = false;
        yaletDead = false;
        // offsets of the eight neighbouring cells
        neighbourDx = new int[]{0, -1, -1, -1, 0, 1, 1, 1};
        // Entry i of neighbourDy pairs with entry i of neighbourDx: i = 0 gives (0, 1), i = 2
        // gives (-1, 0) and i = 6 gives (1, 0). The eight pairs visit each surrounding cell once
        // and never (0, 0), so both arrays must stay the same length and order.
        neighbourDy = new int[]{1, 1, 0, -1, -1, -1, 0, 1};
        removedTiles = new ArrayList<>();
        allMovingTiles = new ArrayList<>();
        lastMoveTime = 0L;
        speedLevel = 2;
        hypnosisShiftX = 0;
        hypnosisShiftY = 0;
        hypnoseUntil = 0L;
        this.surfaceHolder = surfaceHolder;
        this.handler = handler;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        interpolator = new Interpolator();
        progress = ApplicationGooblyne.getProgress();
        board = new GameBoard();
        bitmapCache = new BitmapCache();
        random = new Random();
        // Obtains the vibrator service through the application context; when the device reports no
        // vibrator, the field is set to null, so any use of it must check for null first.
        vibrator = (Vibrator) ApplicationGooblyne.getContext().getSystemService("vibrator");
        if (!vibrator.hasVibrator()) {
            vibrator = null;
        }
        tileAnimations = new ArrayList<>();
        particles = new ArrayList<>();
        // Initial capacity 4 only sizes the backing array; the list still grows past four entries.
        popups = new ArrayList<>(4);
        explosions = new ArrayList<>();
        fallingTiles = new ArrayList<>();
        swappingTiles = new ArrayList<>();
        matchedTiles = new ArrayList<>();
        frozenTiles = new ArrayList<>();
        bonusTiles = new ArrayList<>();
        messages = new ArrayList<>();
        pendingCommands = new ArrayList<>();
        numberFormat = NumberFormat.getInstance();
        bonusAnimation = new BonusAnimation();
        // The cast truncates: density 1.5 gives 192 exactly, while density 1.33 gives 170.24,
        // stored as 170.
        tileSize = (int) (128.0F * density);
        doubleTileSize = tileSize * 2;
        halfTileSize = tileSize / 2;
        smallLabelOffset = halfTileSize + (int) (6.0F * density);
        largeLabelOffset = halfTileSize + (int) (40.0F * density);
        cellRects = new Rect[28];
        for (int index = 0; index < 28; index++) {
            cellRects[index] = new Rect();
        }
        // Entries 17 and 18 start at the origin, one tile square and two tiles by one; the other
        // 26 stay empty until set elsewhere.
        cellRects[17].set(0, 0, tileSize, tileSize);
        cellRects[18].set(0, 0, doubleTileSize, tileSize);
        mBitmapCache = new Bitmap[6];
        // Float versions of the tile sizes keep the fraction the int fields lose, so with density
        // 1.33 tileExtent is 170.24 while tileSize is 170.
        doubleTileExtent = 256.0F * density;
        tileExtent = 128.0F * density;
        spacingHuge = (int) (80.0F * density);
        spacingLarge = (int) (60.0F * density);
        spacingMedium = (int) (40.0F * density);
        spacingSmall = (int) (30.0F * density);
        spacingTiny = (int) (20.0F * density);
        strokeThin = (int) (3.0F * density);
        strokeMedium = (int) (6.0F * density);
        textPadding = (int) (12.0F * density);
        if (srcRect == null) {
            srcRect = new Rect();
        }
        if (tempRect == null) {
            tempRect = new Rect();
        }
        if (clipRect == null) {
            clipRect = new Rect();
        }
        touchedColumn = -1;
        touchedRow = -1;
        scrollY = 0;
        scrollX = 0;
        touching = false;
        dirty = false;
        // A fixed thread name makes this thread easy to find in thread dumps and logs.
        setName("MainViewThread");
        dragState = -1;
        touchPoint = new PointF();
        if (labelPaint == null) {
            labelPaint = new Paint();
            labelPaint.setStyle(Paint.Style.FILL);
            // Each text paint loads its typeface from the app's assets through its own
            // createFromAsset call, so the font paths must match files in the assets folder or
            // construction fails there.
            labelPaint.setTypeface(Typeface.createFromAsset(ApplicationGooblyne.getContext().getAssets(), "font/RobotoCondensed-Bold.ttf"));
            labelPaint.setTextAlign(Paint.Align.LEFT);
            labelPaint.setAntiAlias(true);
            labelPaint.setTextSize(20.0F * density);
            labelPaint.setARGB(255, 0, 0, 0);
        }
        if (translucentWhitePaint == null) {
            // Flag 1 is Paint.ANTI_ALIAS_FLAG, so anti-aliasing is on from creation; the
            // setAntiAlias(true) calls after it repeat the same setting.
            translucentWhitePaint = new Paint(1);
            translucentWhitePaint.setStyle(Paint.Style.FILL);
            translucentWhitePaint.setAntiAlias(true);
            translucentWhitePaint.setARGB(180, 255, 255, 255);
        }
        if (outlinePaint == null) {
            outlinePaint = new Paint(1);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setAntiAlias(true);
            outlinePaint.setStrokeWidth(strokeThin);
            outlinePaint.setARGB(255, 0, 0, 0);
        }
        if (condensedTextPaint == null) {
            condensedTextPaint = new Paint();
            condensedTextPaint.setStyle(Paint.Style.FILL);
            condensedTextPaint.setTypeface(Typeface.createFromAsset(ApplicationGooblyne.getContext().getAssets(), "font/RobotoCondensed-Bold.ttf"));
            condensedTextPaint.setTextAlign(Paint.Align.LEFT);
            condensedTextPaint.setAntiAlias(true);
            condensedTextPaint.setARGB(255, 0, 0, 0);
        }
        if (boldTextPaint == null) {
            boldTextPaint = new Paint();
            boldTextPaint.setStyle(Paint.Style.FILL);
            boldTextPaint.setTypeface(Typeface.createFromAsset(ApplicationGooblyne.getContext().getAssets(), "font/Roboto-Bold.ttf"));
            boldTextPaint.setTextAlign(Paint.Align.LEFT);
            boldTextPaint.setAntiAlias(true);
            boldTextPaint.setARGB(255, 0, 0, 0);
        }
        // Large text size in pixels, e.g. 54 * 2.0 = 108 at density 2.0; the stroke and fill
        // paints share it so the outline lines up with the fill.
        bigTextSize = 54.0F * density;
        if (bigTextStrokePaint == null) {
            bigTextStrokePaint = new Paint(1);
            bigTextStrokePaint.setStyle(Paint.Style.STROKE);
            bigTextStrokePaint.setTypeface(Typeface.createFromAsset(ApplicationGooblyne.getContext().getAssets(), "font/Roboto-Black.ttf"));
            bigTextStrokePaint.setTextAlign(Paint.Align.CENTER);
            bigTextStrokePaint.setAntiAlias(true);
            bigTextStrokePaint.setStrokeWidth(1.9F * density);
            bigTextStrokePaint.setTextSize(bigTextSize);
            bigTextStrokePaint.setARGB(255, 0, 0, 0);
        }
        if (bigTextPaint == null) {
            bigTextPaint = new Paint(1);
            bigTextPaint.setStyle(Paint.Style.FILL);
            bigTextPaint.setTypeface(Typeface.createFromAsset(ApplicationGooblyne.getContext().getAssets(), "font/Roboto-Black.ttf"));
            bigTextPaint.setTextAlign(Paint.Align.CENTER);
            bigTextPaint.setAntiAlias(true);
            // Shadow radius 9 with zero x and y offset, so the shadow forms an even halo around
            // the white glyphs rather than a drop shadow.
            bigTextPaint.setShadowLayer(9.0F, 0.0F, 0.0F, -16777216);
            bigTextPaint.setARGB(255, 255, 255, 255);
            bigTextPaint.setTextSize(bigTextSize);
        }
        // The headline paints get no size or color here, so drawing code must set both before
        // using them.
        if (headlineStrokePaint == null) {
            headlineStrokePaint = new Paint(1);
            headlineStrokePaint.setStyle(Paint.Style.STROKE);
            headlineStrokePaint.setTypeface(Typeface.createFromAsset(ApplicationGooblyne.getContext().getAssets(), "font/Roboto-Black.ttf"));
            headlineStrokePaint.setTextAlign(Paint.Align.CENTER);
            headlineStrokePaint.setAntiAlias(true);
        }
        if (headlinePaint == null) {
            headlinePaint = new Paint(1);
            headlinePaint.setStyle(Paint.Style.FILL);
            headlinePaint.setTypeface(Typeface.createFromAsset(ApplicationGooblyne.getContext().getAssets(), "font/Roboto-Black.ttf"));
            headlinePaint.setTextAlign(Paint.Align.CENTER);
            headlinePaint.setAntiAlias(true);
        }
        // Shared by the medium stroke and fill paints so their glyph outlines coincide; at density
        // 2.0 it is 60.
        float mediumTextSize = 30.0F * density;
        if (mediumTextStrokePaint == null) {
            mediumTextStrokePaint = new Paint(1);
            mediumTextStrokePaint.setStyle(Paint.Style.STROKE);
            mediumTextStrokePaint.setTypeface(Typeface.createFromAsset(ApplicationGooblyne.getContext().getAssets(), "font/Roboto-Bold.ttf"));
            mediumTextStrokePaint.setTextAlign(Paint.Align.CENTER);
            mediumTextStrokePaint.setAntiAlias(true);
            mediumTextStrokePaint.setARGB(255, 0, 0, 0);
            mediumTextStrokePaint.setStrokeWidth(1.0F * density);
            mediumTextStrokePaint.setTextSize(mediumTextSize);
        }
        if (mediumTextPaint == null) {
            mediumTextPaint = new Paint(1);
            mediumTextPaint.setStyle(Paint.Style.FILL);
            mediumTextPaint.setTypeface(Typeface.createFromAsset(ApplicationGooblyne.getContext().getAssets(), "font/Roboto-Bold.ttf"));
            mediumTextPaint.setTextSize(mediumTextSize);
            mediumTextPaint.setTextAlign(Paint.Align.CENTER);
            mediumTextPaint.setAntiAlias(true);
            mediumTextPaint.setShadowLayer(4.0F, 0.0F, 0.0F, -16777216);
            mediumTextPaint.setARGB(255, 255, 255, 255);
        }
        if (goldPaint == null) {
            goldPaint = new Paint(1);
            goldPaint.setStyle(Paint.Style.FILL);
            goldPaint.setAntiAlias(true);
            goldPaint.setARGB(255, 255, 215, 0);
        }
        if (shrinkPaint == null) {
            shrinkPaint = new Paint(1);
            shrinkPaint.setAntiAlias(true);
            shrinkPaint.setFilterBitmap(true);
        }
        if (bitmapPaint == null) {
            bitmapPaint = new Paint(1);
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
        }
        if (smallTextPaint == null) {
            smallTextPaint = new Paint(1);
            smallTextPaint.setStyle(Paint.Style.FILL);
            smallTextPaint.setTypeface(Typeface.createFromAsset(ApplicationGooblyne.getContext().getAssets(), "font/Roboto-Bold.ttf"));
            smallTextPaint.setTextSize(13.0F * density);
            smallTextPaint.setTextAlign(Paint.Align.CENTER);
            smallTextPaint.setAntiAlias(true);
            smallTextPaint.setARGB(255, 80, 80, 10);
        }
        if (orangeStrokePaint == null) {
            orangeStrokePaint = new Paint(1);
            orangeStrokePaint.setStyle(Paint.Style.STROKE);
            orangeStrokePaint.setAntiAlias(true);
            orangeStrokePaint.setARGB(255, 255, 180, 10);
        }
        if (tilePaint == null) {
            tilePaint = new Paint(1);
            tilePaint.setStyle(Paint.Style.FILL);
            tilePaint.setTypeface(Typeface.createFromAsset(ApplicationGooblyne.getContext().getAssets(), "font/Roboto-Black.ttf"));
            tilePaint.setTextAlign(Paint.Align.CENTER);
            tilePaint.setAntiAlias(true);
        }
        if (rectPaint == null) {
            rectPaint = new Paint(1);
            rectPaint.setStyle(Paint.Style.FILL);
            rectPaint.setARGB(255, 220, 220, 200);
            rectPaint.setAntiAlias(true);
        }
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
        }
        if (beigePaint == null) {
            beigePaint = new Paint();
            beigePaint.setStyle(Paint.Style.FILL);
            beigePaint.setAntiAlias(true);
            beigePaint.setARGB(255, 223, 220, 190);
        }
        if (greenPaint == null) {
            greenPaint = new Paint();
            greenPaint.setStyle(Paint.Style.FILL);
            greenPaint.setARGB(155, 0, 155, 0);
            greenPaint.setAntiAlias(true);
        }
        if (counterTextPaint == null) {
            counterTextPaint = new Paint(1);
            counterTextPaint.setStyle(Paint.Style.FILL);
            counterTextPaint.setTypeface(Typeface.createFromAsset(ApplicationGooblyne.getContext().getAssets(), "font/Roboto-Bold.ttf"));
            counterTextPaint.setTextSize(14.0F * density);
            counterTextPaint.setTextAlign(Paint.Align.CENTER);
            counterTextPaint.setAntiAlias(true);
            counterTextPaint.setARGB(255, 40, 40, 40);
        }
        if (faintWhitePaint == null) {
            faintWhitePaint = new Paint(1);
            faintWhitePaint.setStyle(Paint.Style.FILL);
            faintWhitePaint.setAntiAlias(true);
            faintWhitePaint.setARGB(100, 255, 255, 255);
        }
        if (redTextPaint == null) {
            redTextPaint = new Paint(1);
            redTextPaint.setStyle(Paint.Style.FILL);
            redTextPaint.setTypeface(Typeface.createFromAsset(ApplicationGooblyne.getContext().getAssets(), "font/Roboto-Bold.ttf"));
            redTextPaint.setTextSize(20.0F * density);
            redTextPaint.setTextAlign(Paint.Align.LEFT);
            redTextPaint.setAntiAlias(true);
            redTextPaint.setARGB(255, 120, 20, 20);
        }
        if (lightStrokePaint == null) {
            lightStrokePaint = new Paint(1);
            lightStrokePaint.setStyle(Paint.Style.STROKE);
            lightStrokePaint.setAntiAlias(true);
            lightStrokePaint.setARGB(255, 240, 240, 240);
        }
        if (shadowPaint == null) {
            shadowPaint = new Paint(1);
            shadowPaint.setStyle(Paint.Style.FILL);
            shadowPaint.setAntiAlias(true);
            shadowPaint.setARGB(80, 40, 40, 20);
        }
        if (strokePaint == null) {
            strokePaint = new Paint(1);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
        }
        if (whitePaint == null) {
            whitePaint = new Paint(1);
            whitePaint.setStyle(Paint.Style.FILL);
            whitePaint.setAntiAlias(true);
            whitePaint.setARGB(80, 40, 40, 20);
        }
        if (darkPaint == null) {
            darkPaint = new Paint(1);
            darkPaint.setStyle(Paint.Style.FILL);
            darkPaint.setAntiAlias(true);
            darkPaint.setARGB(80, 250, 120, 200);
        }
        if (dragPaint == null) {
            dragPaint = new Paint();
            dragPaint.setAntiAlias(true);
            dragPaint.setFilterBitmap(true);
        }
        if (scaledBitmapPaint == null) {
            scaledBitmapPaint = new Paint();
            scaledBitmapPaint.setAntiAlias(true);
            scaledBitmapPaint.setFilterBitmap(true);
        }
        if (tileRect == null) {
            tileRect = new Rect();
        }
        if (panelRect == null) {
            panelRect = new Rect();
        }
        if (buttonRect == null) {
            buttonRect = new Rect();
        }
        if (textBounds == null) {
            textBounds = new Rect();
            // Measures six wide digits once to size a counter row; if the measured height is 20 at
            // density 2.0, counterHeight is 20 + 24 = 44.
            counterTextPaint.getTextBounds("888888", 0, 6, textBounds);
            counterHeight = textBounds.height() + textPadding;
        }
    }

    /**
     * Draws the board background, then the same tile bitmap in every cell of a 9 by 9 grid, then
     * an overlay on each cell whose value in layer 2 of board.tiles asks for one.
     */
    private void drawBoard(){
        // The background goes down first, so the tiles and overlays drawn after it cover it.
        mCanvas.drawRect(cellRects[1], this.rectPaint);

        // Rows are the outer loop and columns the inner one, and board.tiles is indexed
        // [layer][row][column], so y selects the row.
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {

                // The cell's top-left corner comes from columnToX and rowToY; its size comes from
                // cellSize2.
                int left = columnToX(x);
                int top = rowToY(y);

                this.tileRect.set(left, top,
                        left + cellSize2,
                        top + cellSize2);

                // Every cell uses tile 0 from the cache; if that bitmap is null, the cell
                // background is skipped, but its highlight is still drawn.
                Bitmap b = bitmapCache.getTile(0);

                if (b != null) {
                    // tilePaint is shared, so its alpha goes back to fully opaque here in case
                    // another draw left it translucent.
                    this.tilePaint.setAlpha(255);
                    mCanvas.drawBitmap(b, this.srcRect, this.tileRect, this.tilePaint);
                }

                // Mark highlight
                switch (board.tiles[2][y][x]) {
                    // Any value other than 1 or 2 falls through to case 0 and leaves the cell
                    // without an overlay.
                    default:
                    case 0:
                        break;

                    case 1:
                        // Overlays are drawn after the tile bitmap, so they tint it; this uses
                        // whitePaint, whose color is a translucent dark brown with alpha 80.
                        mCanvas.drawRect(this.tileRect, whitePaint);
                        break;

                    case 2:
                        mCanvas.drawRect(this.tileRect, this.darkPaint);
                        break;

                }
            }
        }
    }

    /**
     * Draws the overlays that sit above the board: first the fading tile while its timing check
     * holds, then, in phase 2, the tile being dragged under the finger.
     */
    private void drawLabels() {

        // Fading tile highlight
        if (this.shrinkTileId != -1) {
            // While hasElapsed returns true for shrinkTime, now and 800, the tile is drawn each
            // frame; the first time it returns false, shrinkTileId goes back to -1 and the tile is
            // not drawn again until a new id is set.
            if (this.interpolator
                    .hasElapsed(this.shrinkTime, this.now, 800L)) {
                Bitmap sp = bitmapCache.load(this.shrinkTileId, true);

                if (sp != null) {
                    // Math.min caps the interpolated value at 255, the largest alpha a Paint
                    // takes, so a result of 300 is drawn at 255.
                    int fadeAlpha = Math.min(255,
                            (int) this.interpolator.interpolate(300.0f, 0.0f, 5));
                    this.shrinkPaint.setAlpha(fadeAlpha);
                    mCanvas.drawBitmap(sp, this.srcRect, this.shrinkDist, this.shrinkPaint);
                }

            } else {
                this.shrinkTileId = -1;
            }
        }
        switch (phase) {
            case 2:
                // draw the dragged tile
                if (dragState >= 0) {
                    // The tile's top-left corner is drawingLocation pixels up and left of the
                    // finger. A touch at (400, 600) with drawingLocation 64 gives a rect from
                    // (336, 536) to (336 + cellSize2, 536 + cellSize2).
                    int left = (int) this.touchPoint.x - this.drawingLocation;
                    int top = (int) this.touchPoint.y - this.drawingLocation;
                    this.tileRect.set(left, top, left + cellSize2,
                            top + cellSize2);
                    Bitmap sp = bitmapCache.load(this.dragState, true);
                    if (sp != null) {
                        mCanvas.drawBitmap(sp, this.srcRect, this.tileRect, this.dragPaint);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Draws the bonus animation's pieces and advances its step counter against the frame clock.
     * After twelve steps it restarts the timing and may change the board cell at point 1. It does
     * nothing while mode is 0 or fewer than two points are queued.
     */
    private void advanceMoves() {
        int s = bonusAnimation.points.size();

        if (bonusAnimation.mode == 0 || (s < 2) )
        {
            return;
        }
        else
        {
            // The current step is passed to every drawPiece call in this frame, so all pieces show
            // the same stage.
            float ts = bonusAnimation.step;
            // In mode 1, while fewer points than limit have been queued, the newest piece is drawn
            // once more with the flag set to true.
            if ((bonusAnimation.mode == 1) && (s < bonusAnimation.limit))
            {
                drawPiece(ts, s - 1, 21, true);
            }

            // Pieces from the last index down to 2 are drawn with 21; point 1 is drawn last with
            // 20, so it ends up on top. Point 0 is never drawn here.
            for (int i = s - 1; i >= 2; i--)
            {
                drawPiece(ts, i, 21, false);
            }
            // The last argument is true for point 1 only in modes 3, 4 and 5.
            drawPiece(ts, 1, 20, bonusAnimation.mode == 3 || bonusAnimation.mode == 4 || bonusAnimation.mode == 5);
            // lastTime only changes when a cycle ends, so each step waits for a larger total: step
            // 0 advances at once, step 1 at lastTime + 20, step 11 at lastTime + 220. At most one
            // step is taken per call, however late the frame is.
            if (this.now >= bonusAnimation.lastTime + (int)ts * 20)
            {
                bonusAnimation.step++;

                // After the twelfth step the timer restarts from now, and the tile in layer 0
                // under point 1 decides what follows: 126 switches to mode 5 and writes 127, 132
                // switches to mode 4 and writes 130, and both send command (3, 78, 0, 0). Any
                // other value leaves the mode alone. finish runs in every case.
                if (bonusAnimation.step >= 12)
                {
                    bonusAnimation.lastTime = this.now;
                    bonusAnimation.step = 0;
                    bonusAnimation.reset();
                    Point point = (Point) bonusAnimation.points.get(1);
                    switch (board.tiles[0][point.y][point.x])
                    {
                        case 126:
                            bonusAnimation.mode = 5;
                            sendCommand(3, 78, 0, 0);
                            setCell(point.x, point.y, 127);
                            break;
                        case 132:
                            bonusAnimation.mode = 4;
                            sendCommand(3, 78, 0, 0);
                            setCell(point.x, point.y, 130);
                            break;
                        default:
                            break;
                    }
                    bonusAnimation.finish();
                }
            }
        }

    }

    /**
     * Flips level2graphic between 103 and 104 at most once every 80 ms, no matter how often it is
     * called. Any other starting value becomes 103 on the first flip.
     */
    private void toggleBlink() {
        int blinkDelay = 80; // ms
        // The test is strict, so exactly 80 ms after the last flip is still too early;
        // lastBlinkTime records the flip time, not the call time.
        if (this.now > lastBlinkTime + blinkDelay) {
            lastBlinkTime = this.now;
            if (this.level2graphic == 103) {
                this.level2graphic = 104;
            } else
                this.level2graphic = 103;
        }

    }

    /**
     * Puts nextBonusTime 10 * 1000 after the current frame time, which is ten seconds if now is in
     * milliseconds as the blink delay suggests.
     */
    private void setShakeDeadline() {
        this.nextBonusTime = this.now + 10 * 1000;
    }

    /**
     * Only sets freezeDeadline 10 * 1000 after now; board contents and every other field are left
     * as they are.
     */
    private void resetBoard() {
        this.freezeDeadline = this.now + 10 * 1000;

    }


}
