/*
 * Holds the state and drawing code of one game screen on a thread of its own. The constructor
 * derives every pixel size from the display density and builds all paints, fonts and scratch
 * rectangles once, so drawing creates no new objects. drawBoard paints the 9 by 9 grid with its
 * highlight overlays, drawLabels adds a fading tile and the tile under the finger, and
 * advanceMoves steps the bonus animation and can change board cells. canvas and now must be set
 * before these methods run. cellRect and sourceRect are shared scratch rectangles, so each drawing
 * step overwrites what the step before it left there.
 */
package com.ralmeto.timtomtiagooblyne;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import com.ralmeto.timtomtiagooblyne.board.BonusAnimation;
import com.ralmeto.timtomtiagooblyne.board.Effect2;
import com.ralmeto.timtomtiagooblyne.board.Effect;
import com.ralmeto.timtomtiagooblyne.board.GameBoard;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.board.Item;
import com.ralmeto.timtomtiagooblyne.board.Message2;
import com.ralmeto.timtomtiagooblyne.board.Record;
import com.ralmeto.timtomtiagooblyne.board.Slot;
import com.ralmeto.timtomtiagooblyne.board.Sprite;
import com.ralmeto.timtomtiagooblyne.board.TimedEvent;
import com.ralmeto.timtomtiagooblyne.board.Triple;
import com.ralmeto.timtomtiagooblyne.util.BitmapCache;
import com.ralmeto.timtomtiagooblyne.util.Interpolator;
import com.ralmeto.timtomtiagooblyne.util.LocalizedText;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Random;




// Drawing and update thread of the game screen.
public class GameThread extends Thread {
    private int p1Bonus;
    private int p1Tile;
    private int gameOverBannerX;
    int iconSize;
    private int tileWidth;
    private int heightAdjust;
    private int drawingLocation;
    /**
     * Frame timestamp shared by every timed method here. drawLabels, advanceMoves, toggleBlink,
     * setShakeDeadline and setFreezeDeadline all compare it with stored times, so it must be updated
     * with the same clock before each frame's calls.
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
    private boolean suspended;
    private boolean waiting;
    /**
     * Target of every draw call in this class; it must be non-null before drawBoard, drawLabels or
     * advanceMoves run.
     */
    private Canvas canvas;
    /**
     * Side length of a drawn cell and of the dragged tile. The constructor leaves it at 0, so it
     * must be assigned before drawing, or every tile rect comes out empty.
     */
    private int cellSize;
    private int halfCell;
    private int boardSide;
    private int boardRight;
    private int boardBottom;
    /**
     * drawLabels draws the dragged tile only while this is 2; every other value skips that step.
     */
    private int phase = 0;
    private int displayMode = 0;
    private final int frameDelay;
    private Bitmap[] tileBitmaps;
    private final Bitmap.Config bitmapConfig;
    /**
     * Sixteen ints, all 0 after construction.
     */
    private int[] pieceTurns;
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
    private int imageScaleDivisor;
    private float frameScale;
    private int p2BonusCount;
    private int gooblideCount;
    private int shakesLeft;
    private Thread helperThread;
    boolean flinging;
    private boolean flipped;
    private boolean boardChanged;
    private boolean gooblidesChanged;
    private boolean keyReleased;
    private int lastHighlightX;
    private int movingGooblides;
    private boolean boardLocked;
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
    private int blinkTile;
    /**
     * Set by setShakeDeadline to 10 * 1000 after now.
     */
    private long nextBonusTime;
    private long lastBlinkTime;
    /**
     * Set by setFreezeDeadline to 10 * 1000 after now.
     */
    private long freezeDeadline;
    private boolean magnet;
    private int texSet;
    /**
     * The six source rectangles are fixed at construction: two are one pixel thick and 32 long,
     * the rest are 512 long with a thickness of 73, 50, 63 or 50.
     */
    private Rect barRectSmall;
    private Rect barRectWide;
    private Rect barRectMedium;
    private Rect barRectNarrow;
    private Rect barRectTall;
    private Rect barRectSlim;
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
    private ArrayList hopPath;
    private ArrayList popups;
    private ArrayList captions;
    private ArrayList fallingTiles;
    private ArrayList swappingTiles;
    private ArrayList matchedTiles;
    private ArrayList frozenTiles;
    private ArrayList bonusTiles;
    private ArrayList events;
    private ArrayList pendingCommands;
    private NumberFormat numberFormat;
    private BonusAnimation bonusAnimation;
    private int halfTile;
    private int fullTile;
    private int quarterTile;
    private int smallMargin;
    private int largeMargin;
    private Rect[] cellRects;
    private float doubleTileExtent;
    private float tileExtent;
    private int spacingHuge;
    private int sizeSixty;
    private int spacingMedium;
    private int sizeThirty;
    private int spacingTiny;
    private int strokeThin;
    private int strokeMedium;
    private int labelPadding;
    private Rect sourceRect;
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
    private int heldItem;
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
    private Paint bigOutlinePaint;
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
    private Paint badgePaint;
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
    private Paint alphaPaint;
    private Rect cellRect;
    private Rect panelRect;
    private Rect buttonRect;
    private Rect textBounds;
    /**
     * Height reserved for a counter line: measured text height plus labelPadding, computed once at
     * the end of the constructor.
     */
    private int counterHeight;

    /**
     * Pixel point where the bonus items start their spin in displayMode 2.
     */
    private int selectedPixelX;
    private int selectedPixelY;
    /**
     * Board cell (column, row) where a finished bonus drops its result.
     */
    private int lastTileCol;
    private int lastTileRow;
    /**
     * Scroll offset of the inventory strip in pixels, usually zero or negative; drawStrip
     * uses it to work out which cells are visible.
     */
    int stripOffset;
    private int slotSize;
    private int cursorOffset;
    private long lastActionTime;
    private long spinStartTime;
    private long bonusStart;
    private int boardCenterY;
    /**
     * drawFactorySpin uses this as the x coordinate of the point the bonus items meet at, with
     * boardCenterY as its y.
     */
    private int boardCenterX;
    private int[] pixelBuffer;
    private int lastTile;
    /**
     * Number of inventory cells in each strip column; cell indexes advance by this much per
     * column.
     */
    private int slotsAcross;
    private boolean redrawPending;
    private boolean stateChanged;
    private int flashColor;
    private boolean bonusActive;
    /**
     * Spin direction of the bonus animation, either -1 or +1.
     */
    private int direction;
    private boolean clearRequested;
    private int animIndex;
    private int surfaceWidth;
    private int surfaceHeight;
    private float scale;

    private ArrayList cellsToClear;
    private ArrayList pendingMoves;
    private ArrayList timedEvents;
    private ArrayList sprites;

    private int rectCount;
    private int labelHalfWidth;
    private Rect targetRect;
    private int selectedRow;
    private int selectedCol;
    private int frameIndex;
    private boolean hasFocus;

    private Paint gridPaint;
    private Paint linePaint;
    private Paint smallOutlinePaint;
    private Paint overlayPaint;
    private Paint dimPaint;
    private Paint labelBgPaint;
    private Paint circlePaint;
    private Paint flashPaint;
    private Paint highlightPaint;
    private Paint accentPaint;
    private Rect labelRect;
    private boolean quitRequested;
    private Paint flashPaint2;
    private int counter;
    private int bounceIconIndex;
    /**
     * Cell keys for which triggerCellEvent adds no marker sprite.
     */
    private ArrayList blockedKeys;
    /**
     * Cell keys already triggered; the tile reaction in triggerCellEvent runs only while a cell's
     * key is absent.
     */
    private ArrayList visitedKeys;

   private int boardSize;

   private int boardX;

   private int boardY;

   private boolean bonusRowDone;

   private int bonusCount;

   /**
    * A value of -1 means no override; any other value forces the alpha of every tile drawn in
    * drawCell, though the pulse cases can still replace it.
    */
   private int forcedAlpha;

   /**
    * Counts the boosted drop rolls in spawnWave; once it reaches 10, no more boosting
    * happens.
    */
   private int boostCount;


   private ArrayList flyingItems;

	private long bounceStartTime;

	private int canvasWidth;

	private int canvasHeight;

	private int animSteps;

	private int animPhase;

	private ArrayList bursts;

	private int originX;

	private int originY;

	private int gapSize;

	private int boardOffsetY;

	private Rect bitmapFullRect;

	private boolean surfaceReady;
    private float scaleX;
    private float scaleY;
    private boolean startMainthread;
    private int bounceX;
    private int bounceY;
    private boolean rotationChanged;
    private int flashMode;
    private int shuffleCount;
    private boolean specialTriggered;
    private long lastChainTime;
    private int gridSize;
    private boolean needsRedraw;
    private boolean stopped;
    private Paint titlePaint;
    private Paint scorePaint;
    private Paint hintPaint;
	/* Piece state indices */
	private static final int SQ_RIGHT	= 3;
	private static final int SQ_BOTTOM	= 4;
	private static final int SQ_STEP	= 5;
	private static final int SQ_ROTATE	= 6;
	/**
	 * Per-step delay factor: the next step is due at packLong(rd, i) plus the truncated
	 * animateRect step times this value.
	 */
	private static final int SQ_DELTA_T	= 9;
	private static final int SQ_ICON	= 12;
	
	/* Number of steps after which a piece has finished its move. */
	private static final int PREVWALK	= 32;

	/* Miscellaneous timestamps used by the drawing routines. */
	private long flashStart;
	/**
	 * Holds the time the countdown tile was last invalidated, not a duration; compared with now to
	 * rebuild it once a second.
	 */
	private long animElapsed;
	private int frameSize;	/* size of one frame in a sprite sheet */
	
	/**
	 * Cross-fade level for pieces 1 and 2, kept between frames because it is only recomputed while
	 * the 4000 ms fade window runs.
	 */
	private int alpha;
	private int frameCounter;
	/**
	 * Forces the info panel to be rebuilt on the next request even when a cached one exists;
	 * cleared as soon as the rebuild starts.
	 */
	private boolean hasPending;
	private Paint smallStrokePaint;
	
	/**
	 * Alpha changes per piece code, so it is reset to 255 for each piece before the code-specific
	 * settings.
	 */
	private Paint piecePaint;
	private Paint panelPaint;
	
	/**
	 * The countdown text baseline sits this far above the bottom of a half tile (halfTile -
	 * messageTop).
	 */
	private int messageTop;

	/**
	 * Source rectangle selecting one frame of a sprite sheet in drawSprites.
	 */
	private Rect frameRect;
	private ArrayList coins;
	private int cursorRow;
	
	/**
	 * Board arrays are indexed [row][col], each from 0 to 8, and the cell (4,4) serves as the
	 * centre cell.
	 */
	static final int GRID_SIZE = 9;
	private int scoreA;
	private int scoreB;
	private Bitmap previewBitmap; // decoded frog sprite strip
	private int previewIndex;
	private long bonusTime;
	private int streak;
	private int elementIndex;
	private Rect fullRect;
	private Paint countPaint;
	private Rect spriteRect;
	private Rect wallSourceRect;

    /**
     * Reads the screen size and density from metrics and scales every size by density with
     * truncation. With density 2.0, halfTile is 256, quarterTile 128, smallMargin 128 + 12 =
     * 140 and largeMargin 128 + 80 = 208.
     */
    public GameThread(SurfaceHolder surfaceHolder, DisplayMetrics metrics, Handler handler) {
        frameDelay = 28;
        tileBitmaps = new Bitmap[6];
        bitmapConfig = Bitmap.Config.ARGB_8888;
        pieceTurns = new int[16];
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
        imageScaleDivisor = 1;
        frameScale = 1.0F;
        p2BonusCount = 0;
        gooblideCount = 0;
        shakesLeft = 3;
        helperThread = null;
        flinging = false;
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
        blinkTile = 103;
        nextBonusTime = 0L;
        lastBlinkTime = 0L;
        freezeDeadline = 0L;
        magnet = false;
        texSet = 1;
        barRectSmall = new Rect(0, 0, 32, 1);
        barRectWide = new Rect(0, 0, 512, 73);
        barRectMedium = new Rect(0, 0, 512, 50);
        barRectNarrow = new Rect(0, 0, 1, 32);
        barRectTall = new Rect(0, 0, 63, 512);
        barRectSlim = new Rect(0, 0, 50, 512);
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
        progress = ApplicationGooblyne.getData();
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
        hopPath = new ArrayList<>();
        // Initial capacity 4 only sizes the backing array; the list still grows past four entries.
        popups = new ArrayList<>(4);
        captions = new ArrayList<>();
        fallingTiles = new ArrayList<>();
        swappingTiles = new ArrayList<>();
        matchedTiles = new ArrayList<>();
        frozenTiles = new ArrayList<>();
        bonusTiles = new ArrayList<>();
        events = new ArrayList<>();
        pendingCommands = new ArrayList<>();
        // The lists, paints and rects that the drawing and rule methods use under their own names.
        sprites = new ArrayList<>();
        pendingMoves = new ArrayList<>();
        timedEvents = new ArrayList<>();
        flyingItems = new ArrayList<>();
        bursts = new ArrayList<>();
        coins = new ArrayList<>();
        cellsToClear = new ArrayList<>();
        blockedKeys = new ArrayList<>();
        visitedKeys = new ArrayList<>();
        labelRect = new Rect();
        bitmapFullRect = new Rect();
        fullRect = new Rect();
        spriteRect = new Rect();
        wallSourceRect = new Rect();
        frameRect = new Rect();
        flashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setARGB(120, 255, 255, 255);
        labelBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelBgPaint.setARGB(200, 255, 255, 255);
        panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        panelPaint.setARGB(255, 223, 220, 190);
        smallStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallStrokePaint.setStyle(Paint.Style.STROKE);
        smallStrokePaint.setARGB(255, 0, 0, 0);
        numberFormat = NumberFormat.getInstance();
        bonusAnimation = new BonusAnimation();
        // The cast truncates: density 1.5 gives 192 exactly, while density 1.33 gives 170.24,
        // stored as 170.
        halfTile = (int) (128.0F * density);
        fullTile = halfTile * 2;
        quarterTile = halfTile / 2;
        smallMargin = quarterTile + (int) (6.0F * density);
        largeMargin = quarterTile + (int) (40.0F * density);
        cellRects = new Rect[28];
        for (int index = 0; index < 28; index++) {
            cellRects[index] = new Rect();
        }
        // Entries 17 and 18 start at the origin, one tile square and two tiles by one; the other
        // 26 stay empty until set elsewhere.
        cellRects[17].set(0, 0, halfTile, halfTile);
        cellRects[18].set(0, 0, fullTile, halfTile);
        // Float versions of the tile sizes keep the fraction the int fields lose, so with density
        // 1.33 tileExtent is 170.24 while halfTile is 170.
        doubleTileExtent = 256.0F * density;
        tileExtent = 128.0F * density;
        spacingHuge = (int) (80.0F * density);
        sizeSixty = (int) (60.0F * density);
        spacingMedium = (int) (40.0F * density);
        sizeThirty = (int) (30.0F * density);
        spacingTiny = (int) (20.0F * density);
        strokeThin = (int) (3.0F * density);
        strokeMedium = (int) (6.0F * density);
        labelPadding = (int) (12.0F * density);
        if (sourceRect == null) {
            sourceRect = new Rect();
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
        heldItem = -1;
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
        if (bigOutlinePaint == null) {
            bigOutlinePaint = new Paint(1);
            bigOutlinePaint.setStyle(Paint.Style.STROKE);
            bigOutlinePaint.setTypeface(Typeface.createFromAsset(ApplicationGooblyne.getContext().getAssets(), "font/Roboto-Black.ttf"));
            bigOutlinePaint.setTextAlign(Paint.Align.CENTER);
            bigOutlinePaint.setAntiAlias(true);
            bigOutlinePaint.setStrokeWidth(1.9F * density);
            bigOutlinePaint.setTextSize(bigTextSize);
            bigOutlinePaint.setARGB(255, 0, 0, 0);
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
        if (badgePaint == null) {
            badgePaint = new Paint(1);
            badgePaint.setStyle(Paint.Style.FILL);
            badgePaint.setTypeface(Typeface.createFromAsset(ApplicationGooblyne.getContext().getAssets(), "font/Roboto-Black.ttf"));
            badgePaint.setTextAlign(Paint.Align.CENTER);
            badgePaint.setAntiAlias(true);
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
        if (alphaPaint == null) {
            alphaPaint = new Paint();
            alphaPaint.setAntiAlias(true);
            alphaPaint.setFilterBitmap(true);
        }
        if (cellRect == null) {
            cellRect = new Rect();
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
            counterHeight = textBounds.height() + labelPadding;
            labelHalfWidth = (textBounds.width() + labelPadding) / 2;
        }
    }

    /**
     * Draws the board background, then the same tile bitmap in every cell of a 9 by 9 grid, then
     * an overlay on each cell whose value in layer 2 of board.tiles asks for one.
     */
    private void drawBoard(){
        // The background goes down first, so the tiles and overlays drawn after it cover it.
        canvas.drawRect(cellRects[1], this.rectPaint);

        // Rows are the outer loop and columns the inner one, and board.tiles is indexed
        // [layer][row][column], so y selects the row.
        for (int y = 0; y < GRID_SIZE; y++) {
            for (int x = 0; x < GRID_SIZE; x++) {

                // The cell's top-left corner comes from columnToX and rowToY; its size comes from
                // cellSize.
                int left = columnToX(x);
                int top = rowToY(y);

                this.cellRect.set(left, top,
                        left + cellSize,
                        top + cellSize);

                // Every cell uses tile 0 from the cache; if that bitmap is null, the cell
                // background is skipped, but its highlight is still drawn.
                Bitmap b = bitmapCache.getTile(0);

                if (b != null) {
                    // badgePaint is shared, so its alpha goes back to fully opaque here in case
                    // another draw left it translucent.
                    this.badgePaint.setAlpha(255);
                    canvas.drawBitmap(b, this.sourceRect, this.cellRect, this.badgePaint);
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
                        canvas.drawRect(this.cellRect, whitePaint);
                        break;

                    case 2:
                        canvas.drawRect(this.cellRect, this.darkPaint);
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
            // While isActive returns true for shrinkTime, now and 800, the tile is drawn each
            // frame; the first time it returns false, shrinkTileId goes back to -1 and the tile is
            // not drawn again until a new id is set.
            if (this.interpolator
                    .isActive(this.shrinkTime, this.now, 800L)) {
                Bitmap sp = bitmapCache.getIcon(this.shrinkTileId, true);

                if (sp != null) {
                    // Math.min caps the interpolated value at 255, the largest alpha a Paint
                    // takes, so a result of 300 is drawn at 255.
                    int fadeAlpha = Math.min(255,
                            (int) this.interpolator.interpolate(300.0f, 0.0f, 5));
                    this.shrinkPaint.setAlpha(fadeAlpha);
                    canvas.drawBitmap(sp, this.sourceRect, this.shrinkDist, this.shrinkPaint);
                }

            } else {
                this.shrinkTileId = -1;
            }
        }
        switch (phase) {
            case 2:
                // draw the dragged tile
                if (heldItem >= 0) {
                    // The tile's top-left corner is halfCell up and left of the
                    // finger, so the tile is centred on it. A touch at (400, 600) with halfCell
                    // 64 gives a rect from (336, 536) to (336 + cellSize, 536 + cellSize).
                    int left = (int) this.touchPoint.x - this.halfCell;
                    int top = (int) this.touchPoint.y - this.halfCell;
                    this.cellRect.set(left, top, left + cellSize,
                            top + cellSize);
                    Bitmap sp = bitmapCache.getIcon(this.heldItem, true);
                    if (sp != null) {
                        canvas.drawBitmap(sp, this.sourceRect, this.cellRect, this.dragPaint);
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
        int s = bonusAnimation.path.size();

        if (bonusAnimation.stage == 0 || (s < 2) )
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
            if ((bonusAnimation.stage == 1) && (s < bonusAnimation.limit))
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
            drawPiece(ts, 1, 20, bonusAnimation.stage == 3 || bonusAnimation.stage == 4 || bonusAnimation.stage == 5);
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
                    bonusAnimation.update();
                    Point point = bonusAnimation.path.get(1);
                    switch (board.tiles[0][point.y][point.x])
                    {
                        case 126:
                            bonusAnimation.stage = 5;
                            sendCommand(3, 78, 0, 0);
                            setCell(point.x, point.y, 127);
                            break;
                        case 132:
                            bonusAnimation.stage = 4;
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
     * Flips blinkTile between 103 and 104 at most once every 80 ms, no matter how often it is
     * called. Any other starting value becomes 103 on the first flip.
     */
    private void toggleBlink() {
        int blinkDelay = 80; // ms
        // The test is strict, so exactly 80 ms after the last flip is still too early;
        // lastBlinkTime records the flip time, not the call time.
        if (this.now > lastBlinkTime + blinkDelay) {
            lastBlinkTime = this.now;
            if (this.blinkTile == 103) {
                this.blinkTile = 104;
            } else
                this.blinkTile = 103;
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
    private void setFreezeDeadline() {
        this.freezeDeadline = this.now + 10 * 1000;

    }

    /*
     * Runs the per-frame drawing and board rules of a tile game on an Android SurfaceHolder. The state
     * is a 9x9 board in GameBoard (tiles[0][row][col], counts, stamps, timers, bits, records), an
     * inventory strip of at most 66 item cells, and four bonus slots in GameProgress where -1 marks an
     * empty slot. Drawing methods paint into the shared canvas field using the layout rects in
     * cellRects and the Paint fields, so canvas must be set before they run. Nearly every method reads
     * the shared now timestamp to time animations and events. Rule methods change the board and queue
     * work on the sprites, timedEvents, pendingMoves and events lists, and setState records each mode
     * change in displayMode and also sends it as a command.
     */

    /**
     * Does work only in displayMode 2, drawing the bonus overlay and spin and resolving the bonus
     * once its 4500 ms have passed since spinStartTime; the resolving frame leaves mode 2, so it
     * runs once per bonus.
     */
    private void drawFactorySpin() {
        switch (displayMode) {
            case 2: {
                // The overlay fades in from alpha 0 to 190 over the first 1500 ms and then stays
                // at 190.
                if (interpolator.isActive(spinStartTime, now, 1500L)) {
                    flashPaint.setColor(Color.argb((int) interpolator.interpolate(0.0F, 190.0F, 5), 0, 0, 30));
                } else {
                    flashPaint.setColor(Color.argb(190, 0, 0, 30));
                }
                canvas.drawRect(cellRects[0], flashPaint);
                // While this window is open the four slot items are drawn; on the first frame
                // after it the else branch resolves the bonus.
                if (interpolator.isActive(spinStartTime, now, 4500L)) {
                    // The four collected items spin around a shrinking circle towards the target point
                    int offset = cellSize * 3;
                    // Three full turns (1080 degrees) over the animation, turning clockwise or
                    // anticlockwise by the sign of direction.
                    float angle = interpolator.interpolate(0.0F, direction * 1080, 0);
                    // Items grow from an eighth of a tile to a full tile.
                    int size = (int) interpolator.interpolate((cellSize / 8), cellSize, 1);
                    int x;
                    int y;
                    // For the first 3500 ms the radius goes from halfCell to three tiles while
                    // the centre moves from the selected pixel to (boardCenterX, boardCenterY).
                    if (interpolator.isActive(spinStartTime, now, 3500L)) {
                        offset = (int) interpolator.interpolate(halfCell, offset, 0);
                        x = (int) interpolator.interpolate(selectedPixelX, boardCenterX, 1);
                        y = (int) interpolator.interpolate(selectedPixelY, boardCenterY, 1);
                    } else {
                        // The boolean result is ignored; the call is made so the next interpolate
                        // spans the last 1000 ms after the 3500 ms move.
                        interpolator.isActive(spinStartTime + 3500L, now, 1000L);
                        // In that last second the radius shrinks to zero, so the four items meet
                        // at the target point.
                        offset = (int) interpolator.interpolate(offset, 0.0F, 2);
                        x = boardCenterX;
                        y = boardCenterY;
                    }
                    // The four slot items are spaced 90 degrees apart on the same circle.
                    drawRotatedBitmap(progress.factoryItem1, x, y, angle, offset, size);
                    drawRotatedBitmap(progress.factoryItem2, x, y, angle + 90.0F, offset, size);
                    drawRotatedBitmap(progress.factoryItem3, x, y, angle + 180.0F, offset, size);
                    drawRotatedBitmap(progress.factoryItem4, x, y, angle + 270.0F, offset, size);
                } else {
                    // Bonus finished
                    boolean victory = false;
                    // Each levelTable row holds four item ids, then a result selector at index 4
                    // and a caption value at index 5. A row matches when each of its four ids
                    // takes a slot item of its own, so a repeated id needs as many slots.
                    for (int i = 0; i < progress.levelTable.length; i++) {
                        int matches = 0;
                        int[] slots = {progress.factoryItem1, progress.factoryItem2, progress.factoryItem3, progress.factoryItem4};
                        for (int j = 0; j < 4; j++) {
                            int id = progress.levelTable[i][j];
                            for (int k = 0; k < 4; k++) {
                                if (slots[k] == id) {
                                    slots[k] = -1;
                                    ++matches;
                                    break;
                                }
                            }
                        }
                        // Only the first matching row is used; the break below stops the search.
                        if (matches == 4) {
                            victory = true;
                            vibrate(300);
                            int bonusSquare = progress.levelTable[i][4];
                            // Negative selectors pick fixed effects; any other value is an item id
                            // dropped once on the target cell after 1800 ms.
                            switch (bonusSquare) {
                                case -3:
                                    sendCommand(3, 61, 0, 0);
                                    startWaveFrom(lastTileCol, lastTileRow);
                                    break;
                                case -2:
                                    sendCommand(3, 25, 0, 0);
                                    // By the argument order seen in spawnChain (item, count,
                                    // delay, x, y), this drops eight of item 5 after 1200 ms at
                                    // the centre of cell (4, 4).
                                    scheduleDrops(5, 8, 1200, columnToIconX(4), rowToIconY(4));
                                    break;
                                case -1:
                                    sendCommand(3, 38, 0, 0);
                                    trySpawnAt(lastTileCol, lastTileRow, 1, 120);
                                    break;
                                default:
                                    sendCommand(3, 25, 0, 0);
                                    sprites.add(newItem(7, lastTileCol, lastTileRow));
                                    scheduleDrops(bonusSquare, 1, 1800, columnToIconX(lastTileCol), rowToIconY(lastTileRow));
                                    break;
                            }
                            // The target cell is emptied whatever the result was.
                            setCell(lastTileCol, lastTileRow, 0);
                            spawnCaption(progress.levelTable[i][5], boardCenterX, boardCenterY, 500);
                            queueEffect(GameProgress.medalProductions, boardCenterX, boardCenterY);
                            boardChanged = true;
                            break;
                        }
                    }
                    // With no matching row, four slots of item 48 trigger the special message
                    // path; any other mix is refunded, dropping the four items back 200, 400, 600
                    // and 800 ms later.
                    boolean special = false;
                    if (!victory) {
                        special = checkSpecialDateMatch();
                        if (special) {
                            setCell(lastTileCol, lastTileRow, 0);
                        } else {
                            sendCommand(3, 45, 0, 0);
                            int cx = columnToIconX(lastTileCol);
                            int cy = rowToIconY(lastTileRow);
                            scheduleDrops(progress.factoryItem1, 1, 200, cx, cy);
                            scheduleDrops(progress.factoryItem2, 1, 400, cx, cy);
                            scheduleDrops(progress.factoryItem3, 1, 600, cx, cy);
                            scheduleDrops(progress.factoryItem4, 1, 800, cx, cy);
                        }
                    }
                    // Slots go back to -1, the empty marker addFactoryItem checks. This has to come
                    // after both branches above, since they read the slot values.
                    progress.factoryItem1 = progress.factoryItem2 = progress.factoryItem3 = progress.factoryItem4 = -1;
                    // The special path has already switched to state 11, so setting 0 here would
                    // override it.
                    if (!special) {
                        setState(0);
                    }
                    redrawPending = true;
                    stateChanged = true;
                }
                break;
            }
            default:
                break;
        }
    }

    /*
     * Check for four items of type 48 in the bonus slots; on 14 February this gives a special reward
     */
    private boolean checkSpecialDateMatch() {
        // Returns true and switches to state 11 whenever all four slots hold item 48; the calendar
        // only chooses which message, command and captions follow.
        if (progress.factoryItem1 == 48
                && progress.factoryItem2 == 48
                && progress.factoryItem3 == 48
                && progress.factoryItem4 == 48) {
            GregorianCalendar calendar = new GregorianCalendar();
            // Calendar MONTH is zero-based, so the value 1 means the second month.
            int month = calendar.get(GregorianCalendar.MONTH);
            int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
            if (month == 1 && day == 14) {
                // Valentine's day!
                events.add(new Message2(3, 0, now));
                sendCommand(3, 66, 0, 0);
                spawnCaption(progress.userLevel * 1000, boardCenterX, boardCenterY, 3200);
            } else {
                events.add(new Message2(4, 0, now));
                sendCommand(3, 44, 0, 0);
            }
            setState(11);
            return true;
        }
        return false;
    }

    /**
     * Draws the strip background and then only the inventory cells that can be on screen, each
     * with its bitmap and a count label.
     */
    private void drawStrip() {
        canvas.drawRect(cellRects[2], beigePaint);
        switch (displayMode) {
            case 1:
            case 11:
            case 12:
            case 13:
                // Items are drawn dimmed at alpha 80 while the mode is 1, 11, 12 or 13.
                alphaPaint.setAlpha(80);
                break;
            default:
                alphaPaint.setAlpha(255);
                break;
        }
        // First visible cell: full columns scrolled past, times cells per column. With stripOffset
        // -250, slotSize 100 and slotsAcross 3 this is 250/100*3 = 6; a positive offset gives a
        // value below zero, which is clamped to 0.
        int firstCell = Math.max(0, -stripOffset / slotSize * slotsAcross);
        // One past the last visible cell, capped at 66. With a strip length of 800 and the values
        // above, (800+250)/100+1 = 11 columns, so 33.
        int lastCell = Math.min(66, (((flipped ? cellRects[2].height() : cellRects[2]
                .width()) - stripOffset) / slotSize + 1) * slotsAcross);
        for (int i = firstCell; i < lastCell; ++i) {
            layoutCell(i);
            int count = progress.itemCounts[i];
            // A pulsing circle marks the dragged cell, and also cell 0 on level 1 until medalThrows
            // is unlocked.
            if (heldItem == i || (i == 0 && progress.userLevel == 1 && progress.medalScores[GameProgress.medalThrows] == 0)) {
                // now/10 % slotSize is a sawtooth, and its distance from cursorOffset makes a
                // triangle pulse; a third of cursorOffset is added and the radius is capped at
                // cursorOffset minus labelPadding.
                canvas.drawCircle(
                        cellRect.centerX(),
                        cellRect.centerY(),
                        Math.min(cursorOffset - labelPadding,
                                (int) Math.abs(now / 10 % slotSize - cursorOffset)
                                        + (cursorOffset / 3)), circlePaint);
            }
            // The bitmap variant depends on whether the item count is above zero.
            Bitmap bitmap = bitmapCache.getIcon(i, count > 0);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, sourceRect, cellRect, alphaPaint);
            }
            int labelX = cellRect.centerX();
            // The label box sits on the bottom edge of the cell, labelHalfWidth either side of its
            // centre.
            labelRect.set(labelX - labelHalfWidth, cellRect.bottom - counterHeight,
                    labelX + labelHalfWidth, cellRect.bottom);
            canvas.drawRect(labelRect, labelBgPaint);
            canvas.drawText(Integer.toString(count), labelRect.centerX(),
                    labelRect.bottom - labelPadding, counterTextPaint);
        }
    }

    /**
     * Draws the same corner bitmap into the four corner rects 8 to 11, choosing the source bitmap
     * and source rect by orientation; a missing bitmap draws nothing.
     */
    private void drawCornerBitmaps() {
        Bitmap bitmap;
        if (flipped) {
            bitmap = bitmapCache.getBitmap(12);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, barRectSmall, cellRects[8], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectSmall, cellRects[9], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectSmall, cellRects[10], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectSmall, cellRects[11], bitmapPaint);
            }
        } else {
            bitmap = bitmapCache.getBitmap(13);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, barRectNarrow, cellRects[8], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectNarrow, cellRects[9], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectNarrow, cellRects[10], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectNarrow, cellRects[11], bitmapPaint);
            }
        }
    }

    /**
     * Draws the frame sides, one bitmap for rects 4 and 6 and another for rects 5 and 7, choosing
     * the set by orientation.
     */
    private void drawSideBitmaps() {
        Bitmap bitmap;
        if (flipped) {
            bitmap = bitmapCache.getBitmap(10);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, barRectWide, cellRects[4], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectWide, cellRects[6], bitmapPaint);
            }
            bitmap = bitmapCache.getBitmap(11);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, barRectMedium, cellRects[5], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectMedium, cellRects[7], bitmapPaint);
            }
        } else {
            bitmap = bitmapCache.getBitmap(14);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, barRectTall, cellRects[4], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectTall, cellRects[6], bitmapPaint);
            }
            bitmap = bitmapCache.getBitmap(15);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, barRectSlim, cellRects[5], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectSlim, cellRects[7], bitmapPaint);
            }
        }
    }

    /**
     * The counters are left out in mode 10 and the bitmap for slot 3 is left out in mode 9. HUD
     * images 0, 1 and 4 are copied from source rect 17, and 2 and 3 from source rect 18.
     */
    private void drawHud() {
        canvas.drawRect(cellRects[3], beigePaint);
        if (displayMode != 10) {
            drawCounters(cellRects[19].left, cellRects[19].top);
        }
        Bitmap bitmap = getCachedBitmap(0);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, cellRects[17], cellRects[12], bitmapPaint);
        }
        bitmap = getCachedBitmap(1);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, cellRects[17], cellRects[13], bitmapPaint);
        }
        bitmap = getCachedBitmap(2);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, cellRects[18], cellRects[14], bitmapPaint);
        }
        bitmap = getCachedBitmap(4);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, cellRects[17], cellRects[15], bitmapPaint);
        }
        // The toggle image depends on both the orientation and which side the inventory is on.
        if (flipped) {
            if (progress.inventoryOnBottom) {
                bitmap = bitmapCache.getBitmap(6);
            } else {
                bitmap = bitmapCache.getBitmap(5);
            }
        } else {
            if (progress.inventoryOnBottom) {
                bitmap = bitmapCache.getBitmap(8);
            } else {
                bitmap = bitmapCache.getBitmap(7);
            }
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, sourceRect, cellRects[16], bitmapPaint);
        }
        bitmap = getCachedBitmap(3);
        if (bitmap != null && displayMode != 9) {
            canvas.drawBitmap(bitmap, cellRects[18], cellRects[20], bitmapPaint);
        }
    }

    /*
     * Toggle the orientation of the frame bar (left/right or up/down)
     */
    private void toggleOrientation() {
        progress.inventoryOnBottom = !progress.inventoryOnBottom;
        // The new side is saved, then layoutRects rebuilds the rects so the next frame draws the
        // strip on that side.
        progress.save();
        layoutRects();
    }

    /*
     * Check for loss of points (every minute)
     */
    private void tickIdleTimer() {
        // Level 1 is exempt, and this fires at most once per 60000 ms measured from
        // timeLastSkipCity, which is reset to now right away.
        if (progress.userLevel != 1 && now - progress.timeLastSkipCity > 60000L) {
            sendCommand(3, 2, 0, 0);
            progress.timeLastSkipCity = now;
            stateChanged = true;
            // A caption shows at rect 15 only when clampPoints returns a value below zero.
            int cost = clampPoints(-GameProgress.squareCost(progress.userLevel));
            if (cost < 0) {
                spawnCaption(cost, cellRects[15].centerX(), cellRects[15].centerY(), 200);
            }
            // When fewer than 10 of item 0 are left, six are dropped with no delay.
            if (progress.itemCounts[0] < 10) {
                scheduleDrops(0, 6, 0, cellRects[15].centerX(), cellRects[15].centerY());
            }
            // Clears all sprites and sets clearRequested.
            sprites.clear();
            clearRequested = true;
        }
    }

    /*
     * Reset the board, but keep the level progress
     */
    private void resetBoard() {
        // Clears counts and stamps for all 81 cells but leaves tiles and timers for generate to
        // rebuild from the current level and city.
        for (int x = 0; x < GRID_SIZE; ++x) {
            for (int y = 0; y < GRID_SIZE; ++y) {
                board.counts[x][y] = 0;
                board.stamps[x][y] = 0L;
            }
        }
        progress.resetFactoryItems();
        board.generate(progress.userLevel, progress.cityNumber);
    }

    private void startNewRound() {
        // Only in mode 0. It seeds hopPath with the centre point (4, 4) and tries findPath
        // toward its right, left, lower and upper neighbours in turn, clearing the list between
        // tries.
        if (displayMode == 0) {
            board.resetOpen();
            hopPath.clear();
            hopPath.add(new Point(4, 4));
            boolean movable = findPath(5, 4, hopPath);
            if (!movable) {
                hopPath.clear();
                hopPath.add(new Point(4, 4));
                movable = findPath(3, 4, hopPath);
                if (!movable) {
                    hopPath.clear();
                    hopPath.add(new Point(4, 4));
                    movable = findPath(4, 5, hopPath);
                    if (!movable) {
                        hopPath.clear();
                        hopPath.add(new Point(4, 4));
                        movable = findPath(4, 3, hopPath);
                    }
                }
            }
            // When no direction works, the mode stays 0 and the board is left as it was.
            if (movable) {
                collectMarkedCells();
                lastTile = -1;
                sendCommand(3, 4, 0, 0);
                vibrate(200);
                // Emptying the centre tile and entering mode 1 happen only after a path was found.
                board.tiles[0][4][4] = 0;
                lastActionTime = now;
                phase = 0;
                selectedRow = selectedCol = heldItem = -1;
                setState(1);
            }
        }
    }

    /*
     * Find all cells holding tile 115, and add them to cellsToClear
     */
    private void collectMarkedCells() {
        // Points are stored as (column, row), so x is the inner index j.
        cellsToClear.clear();
        for (int i = 0; i < GRID_SIZE; ++i) {
            for (int j = 0; j < GRID_SIZE; ++j) {
                switch (board.tiles[0][i][j]) {
                    case 115:
                        cellsToClear.add(new Point(j, i));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Clears any selection or drag, then moves every cell whose count is 1 or 2 to 3 and stamps
     * its timer with now; other counts are left alone.
     */
    private void refresh() {
        selectedRow = selectedCol = heldItem = -1;
        phase = 0;
        for (int i = 0; i < GRID_SIZE; ++i) {
            for (int j = 0; j < GRID_SIZE; ++j) {
                switch (board.counts[i][j]) {
                    case 1:
                    case 2:
                        board.counts[i][j] = 3;
                        board.timers[i][j] = now;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /*
     * Add a timed event for the selected cell
     */
    private void triggerShake() {
        // Event 2 on the selected cell lasts 2000 to 5999 ms; its parameters are 0 or 1 and then 1
        // to 3.
        timedEvents.add(new TimedEvent(2, now, random.nextInt(4000) + 2000,
                selectedCol, selectedRow,
                new int[] { random.nextInt(2), random.nextInt(3) + 1 }));
    }

    /**
     * Queues a 300 ms move of the selected cell one step in the direction edgeDirection picks,
     * with pixel and cell endpoints and a facing angle from computeAngle.
     */
    private void pushTowardEdge() {
        int direction = edgeDirection(selectedCol, selectedRow);
        int offsetX = directionSign(direction);
        int offsetY = directionOf(direction);
        Effect2 task = new Effect2(14, columnToX(selectedCol), rowToY(selectedRow),
                columnToX(selectedCol + offsetX), rowToY(selectedRow + offsetY),
                selectedCol, selectedRow, selectedCol + offsetX, selectedRow + offsetY, now, 300,
                computeAngle(selectedCol, selectedRow, selectedCol + offsetX, selectedRow + offsetY));
        task.chained = direction;
        task.stepX = offsetX;
        task.stepY = offsetY;
        task.step = 1;
        pendingMoves.add(task);
    }

    /*
     * Put the dragged item into the first free bonus slot; filling the fourth starts the bonus animation
     */
    private void addFactoryItem() {
        // Fills the first empty (-1) slot with the dragged item. When all four are already full
        // the call does nothing.
        if (progress.factoryItem1 == -1) {
            progress.factoryItem1 = heldItem;
            sendCommand(3, 30, 0, 0);
        } else if (progress.factoryItem2 == -1) {
            progress.factoryItem2 = heldItem;
            sendCommand(3, 30, 0, 0);
        } else if (progress.factoryItem3 == -1) {
            progress.factoryItem3 = heldItem;
            sendCommand(3, 30, 0, 0);
        } else if (progress.factoryItem4 == -1) {
            sendCommand(3, 29, 0, 0);
            progress.factoryItem4 = heldItem;
            // nextInt(2) gives 0 or 1, mapped to -1 or +1.
            direction = random.nextInt(2) * 2 - 1;
            spinStartTime = now;
            // bonusStart is 3700 ms ahead, 800 ms before the 4500 ms animation ends.
            bonusStart = now + 4500L - 800L;
            flashColor = -1;
            setState(2);
        }
    }

    /*
     * Spawn an item sprite on every cell holding tile 11
     */
    private void spawnItems() {
        // Spawns one sprite per cell holding tile 11, each starting 0 to 49 ms after now so they
        // do not all move in step.
        vibrate(400);
        sendCommand(3, 5, 0, 0);
        for (int i = 0; i < GRID_SIZE; ++i) {
            for (int j = 0; j < GRID_SIZE; ++j) {
                if (board.tiles[0][i][j] == 11) {
                    sprites.add(new Sprite(1, j, i, columnToX(j), rowToY(i), now
                            + random.nextInt(50), 20, 0, 0));
                }
            }
        }
    }

    /*
     * Find the first free record slot
     * 
     * @return the index if open, else -1
     */
    private int findFreeSlot() {
        // A record with 0 in its first field counts as free; the search covers all 16 records.
        for (int i = 0; i < 16; ++i) {
            if (board.records[i][0] == 0) {
                return i;
            }
        }
        return -1;
    }

    /*
     * Check all pending items to clear for the necessary conditions, and act on it
     */
    private void resolveMatches() {
        // Compares every ordered pair of used records, so each pair is seen twice. Types 1 and 6
        // clear each other, as do types 8 and 9, and type 16 clears types 11 to 15, but in each
        // case only when isSameLine holds.
        for (int i = 0; i < 16; ++i) {
            int[] recordOne = board.records[i];
            if (recordOne[0] == 0) {
                continue;
            }
            for (int j = 0; j < 16; ++j) {
                if (i == j) {
                    continue;
                }
                int[] recordTwo = board.records[j];
                if (recordTwo[0] == 0) {
                    continue;
                }
                switch (recordOne[0]) {
                    case 1:
                    case 6: {
                        switch (recordTwo[0]) {
                            case 1:
                            case 6:
                                if (isSameLine(recordOne, recordTwo)) {
                                    animateRect(recordOne);
                                    clearRecord(recordOne);
                                    clearRecord(recordTwo);
                                    // spawnSprites gets the centre of the shared cellRect as it
                                    // stands after animateRect(recordOne).
                                    spawnSprites(cellRect.centerX(), cellRect.centerY());
                                }
                                break;
                        }
                        break;
                    }
                    case 8:
                    case 9: {
                        switch (recordTwo[0]) {
                            case 8:
                            case 9:
                                if (isSameLine(recordOne, recordTwo)) {
                                    animateRect(recordOne);
                                    clearRecord(recordOne);
                                    clearRecord(recordTwo);
                                    spawnSprites(cellRect.centerX(), cellRect.centerY());
                                }
                                break;
                        }
                        break;
                    }
                    case 16: {
                        switch (recordTwo[0]) {
                            case 11:
                            case 15:
                            case 12:
                            case 13:
                            case 14:
                                if (isSameLine(recordOne, recordTwo)) {
                                    clearRecord(recordTwo);
                                    sendCommand(3, 6, 0, 0);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /*
     * If the selected tile is a valid item, schedule every other valid item to trigger with a
     * delay that grows with its distance from the selected cell
     * 
     * @return true if the items were scheduled
     */
    private boolean tryFeed() {
        boolean started;
        // Does nothing unless the selected tile is a valid code. Otherwise it resets the trigger
        // times in bits and gives each other valid tile a time now plus 400 ms per unit of
        // distance.
        if (GameProgress.isCreature(board.tiles[0][selectedRow][selectedCol])) {
            animIndex = 1;
            vibrate(1500);
            sendCommand(3, 16, 0, 0);
            board.clearBits();
            for (int i = 0; i < GRID_SIZE; ++i) {
                for (int j = 0; j < GRID_SIZE; ++j) {
                    int tile = board.tiles[0][i][j];
                    switch (tile) {
                        // Tiles 106 and 113 never get a trigger time.
                        case 106:
                        case 113:
                            break;
                        default:
                            if (GameProgress.isCreature(tile)) {
                                // A tile at distance 3 from the selected cell triggers 1200 ms
                                // after now.
                                int delay = distance(j, i, selectedCol, selectedRow) * 400;
                                board.bits[i][j] = now + delay; // Trigger delay
                            }
                            break;
                    }
                }
            }
            started = true;
        } else {
            started = false;
        }
        return started;
    }

    /*
     * End-of-round pass over the board: sprites for tiles 119, 128 and 129, a timed event for
     * tile 109 and a fade-out for every other valid item
     */
    private void refillBoard() {
        // Goes over every cell once; a tile of 119, 128 or 129 gets a sprite, and if it is also a
        // valid code it goes through the fade branch as well.
        sendCommand(3, 62, 0, 0);
        for (int i = 0; i < GRID_SIZE; ++i) {
            for (int j = 0; j < GRID_SIZE; ++j) {
                int tile = board.tiles[0][i][j];
                switch (tile) {
                    case 119:
                    case 128:
                    case 129:
                        Sprite sprite = newMoveTask(8, j, i, -1, 0);
                        sprite.originX = 997;
                        sprites.add(sprite);
                        break;
                    default:
                        break;
                }
                if (GameProgress.isCreature(tile)) {
                    switch (tile) {
                        case 109:
                            bonusActive = true;
                            // Tile 109 sets bonusActive and gets a 30000 ms timed event with a
                            // parameter of 1 to 6.
                            timedEvents.add(new TimedEvent(2, now, 30000, j, i, new int[] {
                                    0, random.nextInt(6) + 1 }));
                            break;
                        default:
                            // Tile 84 is changed to 83 before it fades.
                            if (tile == 84) {
                                setCell(j, i, 83);
                            }
                            // The count of 5 with a stamp of 10000 to 59999 and a timer of now
                            // sets the fade timing for each cell.
                            board.counts[i][j] = 5;
                            board.stamps[i][j] = random.nextInt(50000) + 10000;
                            board.timers[i][j] = now;
                            break;
                    }
                }
            }
        }
    }

    /**
     * Horizontal movement wins: moving right gives 270, left 90, down 0; moving up, or no movement
     * at all, gives 180.
     */
    private int computeAngle(int startX, int startY, int endX, int endY) {
        int angle;
        if (startX < endX) {
            angle = 270;
        } else if (startX > endX) {
            angle = 90;
        } else if (startY < endY) {
            angle = 0;
        } else {
            angle = 180;
        }
        return angle;
    }

    /*
     * Turning angle from one direction to another
     */
    private int rotationFor(int direction, int from, boolean alt) {
        // Maps direction codes 0, 1 and 3 to 0, 180 and 270 degrees, and any other code to 90,
        // then returns start minus end with -270 folded to 90. Direction 1 from 3 gives 180 - 270
        // = -90. Unless alt is set, direction 3 from 0 returns -90 in place of 270.
        int angle;
        if (alt || direction != 3 || from != 0) {
            int start, end;
            switch (direction) {
                case 0:
                    start = 0;
                    break;
                case 1:
                    start = 180;
                    break;
                case 3:
                    start = 270;
                    break;
                default:
                    start = 90;
                    break;
            }
            switch (from) {
                case 0:
                    end = 0;
                    break;
                case 1:
                    end = 180;
                    break;
                case 3:
                    end = 270;
                    break;
                default:
                    end = 90;
                    break;
            }
            angle = start - end;
            if (angle == -270) {
                angle = 90;
            }
        } else {
            angle = -90;
        }
        return angle;
    }

    /*
     * Helper function for item drops with a cooldown dependent on the previous drop
     */
    private int spawnChain(int[] itemList, int x, int y, int cooldown) {
        // Drops each item once, 300 ms apart, starting 300 ms after cooldown. The return value is
        // 300 ms past the last drop, so chained calls keep the spacing: cooldown 0 with two items
        // drops at 300 and 600 and returns 900. A null list returns cooldown unchanged.
        if (itemList != null) {
            int cd = cooldown + 300;
            for (int item : itemList) {
                scheduleDrops(item, 1, cd, x, y);
                cd += 300;
            }
            return cd;
        } else {
            return cooldown;
        }
    }

    private long packLong(int[] values, int offset) {
        // values[8] goes into the upper 32 bits and values[7] is added as a signed int; 1 and 5
        // give 4294967301.
        return ((long) values[8] << 32) + values[7];
    }

    private Runnable createRunnable(final float velocity) {
        // The runnable keeps a reference to this thread along with the fling velocity.
        return new FlingRunnable(this, velocity);
    }

    /*
     * Draw one piece of the bonus animation path, moving from its cell towards the previous one
     */
    private void drawPiece(float startX, int slot, int bitmapId, boolean statik) {
        // Each call eases the slot's rotation 10 degrees toward zero and stores it back in
        // bonusAnimation. slot must be at least 1, since the piece before it in the path is read.
        int rotation = bonusAnimation.rotations[slot];
        if (rotation > 0) {
            bonusAnimation.rotations[slot] = rotation -= 10;
        } else if (rotation < 0) {
            bonusAnimation.rotations[slot] = rotation += 10;
        }
        Point current = bonusAnimation.path.get(slot);
        Point previous = bonusAnimation.path.get(slot - 1);
        int sx = columnToX(current.x);
        int sy = rowToY(current.y);
        if (statik) {
            cellRect.set(sx, sy, cellSize + sx, cellSize + sy);
        } else {
            // startX runs in twelfths of the way to the previous cell; at 6 the piece is halfway
            // there.
            int mx = sx + (int) ((columnToX(previous.x) - sx) / 12.0F * startX);
            int my = sy + (int) ((rowToY(previous.y) - sy) / 12.0F * startX);
            cellRect.set(mx, my, cellSize + mx, cellSize + my);
        }
        Bitmap bitmap = bitmapCache.getBitmap(bitmapId);
        if (bitmap != null) {
            // The head piece wobbles while it has no rotation of its own
            if (slot == 1 && rotation == 0) {
                // now/22 % 60 - 30, taken as an absolute value, forms a triangle from 0 to 30, so
                // the head wobbles between -15 and +15 degrees about every 1320 ms.
                rotation = (int) Math.abs(now / 22L % 60L - 30L) - 15;
            }
            int angle = computeAngle(current.x, current.y, previous.x, previous.y) + rotation;
            // Pieces without a rotation skip the canvas save, rotate and restore.
            if (angle == 0) {
                canvas.drawBitmap(bitmap, sourceRect, cellRect, bitmapPaint);
            } else {
                canvas.save();
                canvas.rotate(angle, cellRect.centerX(), cellRect.centerY());
                canvas.drawBitmap(bitmap, sourceRect, cellRect, bitmapPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Entering state 3 drops tileBitmaps[5]; every state change is sent as command 2.
     */
    private void setState(int state) {
        displayMode = state;
        switch (displayMode) {
            case 3:
                tileBitmaps[5] = null;
                break;
            default:
                break;
        }
        sendCommand(2, state, 0, 0);
    }

    /*
     * Create a burst of items on the specified coordinate
     */
    private void releaseAt(int x, int y, int amount) {
        // Empties the cell and adds a sprite there, then queues amount drops, one every 300 ms
        // starting 1000 ms after now. Each item is chosen at random from a list picked by
        // userLevel: 5 to 7 use burstItemsLevel5To7, 8 to 10 use burstItemsLevel8To10, and all other levels
        // use burstItems.
        setCell(x, y, 0);
        sprites.add(new Sprite(8, x, y, columnToX(x), rowToY(y), now, 5, -1, 0));
        for (int i = 0; i < amount; ++i) {
            switch (progress.userLevel) {
                case 5:
                case 6:
                case 7:
                    scheduleDrops(GameProgress.burstItemsLevel5To7[random.nextInt(GameProgress.burstItemsLevel5To7.length)], 1,
                            i * 300 + 1000, columnToIconX(x), rowToIconY(y));
                    break;
                case 8:
                case 9:
                case 10:
                    scheduleDrops(GameProgress.burstItemsLevel8To10[random.nextInt(GameProgress.burstItemsLevel8To10.length)], 1,
                            i * 300 + 1000, columnToIconX(x), rowToIconY(y));
                    break;
                default:
                    scheduleDrops(GameProgress.burstItems[random.nextInt(GameProgress.burstItems.length)], 1,
                            i * 300 + 1000, columnToIconX(x), rowToIconY(y));
                    break;
            }
        }
    }

    /*
     * Runs the rules and drawing for a 9x9 grid game: it reacts to travelling moves, to pieces
     * stepping from cell to cell and to one-time cell events by rewriting board.tiles, counts and
     * timers. Each reaction queues Effect2 moves in pendingMoves, adds Sprite animations to sprites
     * and sends numbered commands, and it sets stateChanged or boardLocked when pieces vanish or the
     * board must stop. Every effect created takes `now` as its start time, plus any delay, so `now`
     * must be current before these methods run. Pieces live as int records in board.records, read and
     * written by advancePiece, onPieceTimeout and the launch methods. Drawing reuses the cellRect
     * field for every bitmap.
     */

    /**
     * Draws a square bitmap, centerY pixels from its middle to each edge, on an ellipse around
     * (localX, localY). theta is in degrees and scale is the radius. The ellipse is stretched 1.4
     * times on y, or on x when flipped. Index -1 or a missing bitmap draws nothing. The scale
     * parameter hides the field of the same name.
     */
    private void drawRotatedBitmap(int bitmapIndex, int localX, int localY, float theta, float scale, int centerY) {
        if (bitmapIndex != -1) {
            Bitmap bitmap = bitmapCache.getIcon(bitmapIndex, true);
            if (bitmap != null) {
                float dx = 1.0F;
                float dy = 1.4F;

                if (flipped) {
                    dx = 1.4F;
                    dy = 1.0F;
                }
                // Degrees to radians. Example: theta 90, radius 10, not flipped: x = localX + 10
                // and y = localY + cos(90°)·14 ≈ localY.
                int x = (int) (Math.sin(theta * 0.0174532925) * scale * dx) + localX;
                int y = (int) (Math.cos(theta * 0.0174532925) * scale * dy) + localY;

                cellRect.set(x - centerY, y - centerY, x + centerY, y + centerY);
                canvas.drawBitmap(bitmap, sourceRect, cellRect, badgePaint);
            }
        }
    }

    /**
     * Draws a label, then the four icons from row bounceIconIndex of progress.levelTable with a plus
     * icon between each pair, sized from cellRects[22]. Positions use only that rectangle's width
     * and height, not its offset, so they are measured from the canvas origin.
     */
    private void drawStatusBar(Canvas canvas) {
        int width = cellRects[22].width();
        int height = cellRects[22].height();
        // Integer division, so the label position moves in whole steps as scale changes.
        canvas.drawText(LocalizedText.getMessage(3), 120 / imageScaleDivisor, 200 / imageScaleDivisor, labelPaint);
        int[] icon = progress.levelTable[bounceIconIndex];
        int segment = width / 8;
        int halfSegment = height / 2;
        // Example: width 800 gives segment 100 and startX 0. Icons are drawn at x 50, 250, 450 and
        // 650, with plus icons at 150, 350 and 550.
        int startX = width / 2 - segment * 4;

        int iconCenter = segment / 2 + startX;
        for (int i = 0; i < 4; i++) {
            int iconIndex = icon[i];
            Bitmap iconBitmap = bitmapCache.getIcon(iconIndex, true);
            // A missing icon neither moves x on nor draws its plus, so the icons after it shift
            // left.
            if (iconBitmap != null) {
                cellRect.set(iconCenter, halfSegment, iconCenter + segment, halfSegment + segment);
                canvas.drawBitmap(iconBitmap, sourceRect, cellRect, bitmapPaint);
                iconCenter += segment;
                if (i < 3) {
                    Bitmap plusBitmap = bitmapCache.getBitmap(16);// +버튼
                    if (plusBitmap != null) {
                        cellRect.set(iconCenter, halfSegment, iconCenter + segment, halfSegment + segment);
                        canvas.drawBitmap(plusBitmap, sourceRect, cellRect, bitmapPaint);
                    }
                    iconCenter += segment;
                }
            }
        }
    }

    /**
     * A positive delta is always added. A negative one is applied only when clampPoints reports it
     * below zero, and the total is then held at zero: 30 points with a delta of -50 gives -20,
     * which becomes 0.
     */
    private void addScoreDelta(Effect effect) {
        if (effect.value > 0) {
            progress.userPoint += effect.value;
        } else if (clampPoints(effect.value) < 0) {
            progress.userPoint += effect.value;
            if (progress.userPoint < 0) {
                progress.userPoint = 0;
            }
        }
    }

    /**
     * Handles one step of a chained move landing on (move.column, move.row), then queues the next
     * step unless propagateFrom blocks it. If step 0 lands on cell A, the steps visit A, A+(1,0),
     * A+(1,-1), A+(1,-2), A+(0,-2), A+(-1,-2), A+(-1,-1), A+(-1,0) and A again, circling A+(0,-1),
     * which step 9 reaches to end the chain.
     */
    private void completeMove(Effect2 move) {
        boolean blocked = false;
        boolean playedOnEmpty = false;

        // A landing off the grid skips the tile reaction but still lets the chain go on.
        if (move.column >= 0 && move.column < GRID_SIZE && move.row >= 0 && move.row < GRID_SIZE) {
            blocked = propagateFrom(move.column, move.row);

            if (!blocked) {
                // Empty cells are only noted in mode 2, tiles 1 to 3 are left alone, and any other
                // tile reacts by mode and sends command 6.
                switch (board.tiles[0][move.row][move.column]) {
                    case 0:
                        if (move.mode == 2) {
                            playedOnEmpty = true;
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        break;

                    default:
                        switch (move.mode) {
                            case 1:
                                Sprite sprite = newItem(1, move.column, move.row);
                                sprites.add(sprite);
                                if (move.step != 9) {
                                    // The final step leaves the tile in place.
                                    setCell(move.column, move.row, 0);
                                }
                                break;
                            case 2:
                                if (move.step != 9) {
                                    sprite = newDelayedTask(1, move.column, move.row, 92, 0, 0);
                                    sprites.add(sprite);
                                }
                                break;
                            case 3:
                                break;
                        }

                        sendCommand(3, 6, 0, 0);
                        break;
                }
            }

        }

        if (!blocked) {
            int nextCol = move.column;
            int nextRow = move.row;
            int direction=0;

            // In mode 2, an empty cell reached on steps 1 to 8 is filled with tile 92, leaving a
            // trail.
            if (playedOnEmpty && move.step >= 1 && move.step <= 8) {
                setCell(nextCol, nextRow, 92);
            }

            switch (move.step) {
                case 0:// 우
                    nextCol = move.column + 1;
                    direction = 270;
                    break;
                case 1:
                case 2:
                    nextRow = move.row - 1;
                    direction = 180;
                    break;
                case 3:
                case 4:
                    nextCol = move.column - 1;
                    direction = 90;
                    break;
                case 5:
                case 6:
                    nextRow = move.row + 1;
                    direction = 0;
                    break;
                case 7:// 우
                    nextCol = move.column + 1;
                    direction = 270;
                    break;
                case 8:
                    nextRow = move.row - 1;
                    direction = 180;
                    break;
                // The last step ends the chain: it writes tile 96 with rotation 180 at the move's
                // origin cell.
                case 9:
                    board.tiles[4][move.originRow][move.originCol] = 180;
                    setCell(move.originCol, move.originRow, 96);
                    break;
            }

            if (move.step != 9) {
                // The next step starts from this step's pixel target, lasts 180 and carries the
                // origin and mode forward, so the ring stays tied to one origin.
                Effect2 newMove = new Effect2(96, move.endX, move.endY, columnToX(nextCol), rowToY(nextRow), move.column, move.row, nextCol, nextRow, now, 180, direction);
                newMove.step = move.step + 1;
                newMove.originCol = move.originCol;
                newMove.originRow = move.originRow;
                newMove.mode = move.mode;
                pendingMoves.add(newMove);
            }
        }
    }

    /**
     * Removes piece record arr at (col, row) with a removal sprite whose value is -50 per user
     * level, so level 3 gives -150.
     */
    private void launchMove(int[] arr, int col, int row) {
        sendCommand(3, 10, 0, 0);
        sendCommand(3, 20, 0, 0);

        sprites.add(new Sprite(2, col, row, columnToX(col), rowToY(row), now, 20, -1, progress.userLevel * -50));
        clearRecord(arr);
        stateChanged = true;
    }

    /**
     * Queues a 700-long move that starts after delay, only if the source cell is on the grid and
     * holds tileType. The source is emptied at once, so the same tile can't be launched twice. The
     * destination is not checked and may be off the grid.
     */
    private boolean tryMoveInto(int sourceCol, int sourceRow, int destinationCol, int destinationRow, int delay, int tileType) {
        if (sourceCol >= 0 && sourceRow >= 0 && sourceCol < GRID_SIZE && sourceRow < GRID_SIZE && board.tiles[0][sourceRow][sourceCol] == tileType) {
            pendingMoves.add(new Effect2(tileType, columnToX(sourceCol), rowToY(sourceRow), columnToX(destinationCol), rowToY(destinationRow),
                    sourceCol, sourceRow, destinationCol, destinationRow, now + delay, 700, computeAngle(sourceCol, sourceRow, destinationCol, destinationRow)));
            setCell(sourceCol, sourceRow, 0);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Like tryMoveInto, but the check is on the destination instead: it must be on the grid and
     * hold `expected`. The source cell is not bounds-checked before it is emptied.
     */
    private boolean tryMoveFrom(int sourceCol, int sourceRow, int destinationCol, int destinationRow, int delay, int tileType, int expected) {
        if (destinationCol >= 0 && destinationRow >= 0 && destinationCol < GRID_SIZE && destinationRow < GRID_SIZE && board.tiles[0][destinationRow][destinationCol] == expected) {
            pendingMoves.add(new Effect2(tileType, columnToX(sourceCol), rowToY(sourceRow), columnToX(destinationCol), rowToY(destinationRow),
                    sourceCol, sourceRow, destinationCol, destinationRow, now + delay, 700, computeAngle(sourceCol, sourceRow, destinationCol, destinationRow)));
            setCell(sourceCol, sourceRow, 0);

            return true;
        } else {
            return false;
        }
    }

    /**
     * The first call for a cell runs a reaction chosen by tileIndex. Afterwards, unless a
     * proactive tile fired or the key is in blockedKeys, a marker sprite is added with alive set
     * to false: type 5 when isMove is true, type 6 otherwise. Returns true only when an
     * isCreature or isEgg tile reacted.
     */
    private boolean triggerCellEvent(int tileIndex, int col, int row, boolean isMove) {
        boolean proactivate = false;
        // true when the cell gets a marker sprite
        boolean skipBlocked = true;
        int key = cellKey(col, row);
        if (!visitedKeys.contains(key)) {
            visitedKeys.add(Integer.valueOf(key));
            switch (tileIndex) {
                case 106:
                    sendCommand(3, 44, 0, 0);
                    break;
                case 113:
                    sendCommand(3, 44, 0, 0);
                    boardLocked = true;
                    break;
                default:
                    // isCreature is checked first, so a tile in both sets takes this branch.
                    if (GameProgress.isCreature(tileIndex)) {
                        sendCommand(3, 6, 0, 0);
                        sprites.add(newMoveTask(1, col, row, 0, 15));
                        proactivate = true;
                        skipBlocked = false;
                    } else if (GameProgress.isEgg(tileIndex)) {
                        Sprite sprite;
                        sendCommand(3, 3, 0, 0);
                        sprite = newMoveTask(2, col, row, 10, 10);
                        sprites.add(sprite);
                        skipBlocked = false;
                        proactivate = true;
                    } else if (tileIndex == 61) {
                        // Tile 61 runs markLine and returns false, so its cell still gets a
                        // marker.
                        markLine(col, row);
                    }
                    break;
            }
        }

        if (skipBlocked && !blockedKeys.contains(key)) {
            Sprite sprite;
            if (isMove) {
                sprite = newMoveTask(5, col, row, -1, 0);
            } else {
                sprite = newMoveTask(6, col, row, -1, 0);
            }

            sprite.alive = false;
            sprites.add(sprite);
        }

        return proactivate;
    }

    // depth-first search over open empty cells towards the board edge, nearest edge first
    private boolean findPath(int col, int row, ArrayList arr) {
        boolean foundPath = false;
        if (col < GRID_SIZE && col >= 0 && row < GRID_SIZE && row >= 0) {
            if (board.open[row][col] && board.tiles[0][row][col] == 0) {
                arr.add(new Point(col, row));
                // Nothing here reopens a cell, so board.open has to be reset before another
                // search.
                board.open[row][col] = false;
                // Each call sorts its own four directions; the calls below must not change them.
                ArrayList popups = new ArrayList(4);
                popups.add(new Triple(col, -1, 0));
                popups.add(new Triple(8 - col, 1, 0));
                popups.add(new Triple(row, 0, -1));
                popups.add(new Triple(8 - row, 0, 1));
                Collections.sort(popups);

                for (int i = 0; i < 4 && !foundPath; i++) {
                    Triple triple = (Triple) popups.get(i);
                    // The second and third values given to each Triple are read back as weight and
                    // rank and used as column and row steps.
                    foundPath = findPath(triple.weight + col, triple.rank + row, arr);
                }

                if (!foundPath) {
                    arr.remove(arr.size() - 1);
                }
            }
        } else {
            // The exit point sits just outside the edge next to the last cell, with left tried
            // first: (0,5) gives (-1,5), and a corner like (0,0) always exits left.
            Point p = (Point) arr.get(arr.size() - 1);
            if (p.x == 0) {
                arr.add(new Point(-1, p.y));
                foundPath = true;
            } else if (p.x == 8) {
                arr.add(new Point(9, p.y));
                foundPath = true;
            } else if (p.y == 0) {
                arr.add(new Point(p.x, -1));
                foundPath = true;
            } else {
                arr.add(new Point(p.x, 9));
                foundPath = true;
            }
        }

        return foundPath;
    }

    /**
     * Applies only when the point lies on the edge, all four corners hold tile 113 and no corner
     * count is 5. It restarts the corners, fills the 28 other edge cells with tile 33 at random
     * rotations, adds frame 7 markers, sets the centre to tile 1, starts a green flash and locks
     * the board.
     */
    private boolean setupCornerTraps(Point point) {
        boolean applied = false;
        if ((point.x == 0 || point.y == 0 || point.x == 8 || point.y == 8)
                && board.tiles[0][0][0] == 113 && board.tiles[0][8][0] == 113 && board.tiles[0][0][8] == 113 && board.tiles[0][8][8] == 113
                && board.counts[0][0] != 5 && board.counts[8][0] != 5 && board.counts[0][8] != 5 && board.counts[8][8] != 5) {
            board.counts[0][0] = 4;
            board.timers[0][0] = now;
            board.counts[8][0] = 4;
            board.timers[8][0] = now;
            board.counts[0][8] = 4;
            board.timers[0][8] = now;
            board.counts[8][8] = 4;
            board.timers[8][8] = now;
            int delay = 0;
            // Timers are staggered by 60 per cell in the order left, right, top, bottom for each
            // i, so the 28 cells start from now to now+1620.
            for (int i = 1; i < 8; i++) {
                Sprite sprite = newMoveTask(6, 0, i, -1, 0);
                sprite.alive = false;
                sprite.frame = 7;
                sprites.add(sprite);
                sprite = newMoveTask(6, 8, i, -1, 0);
                sprite.alive = false;
                sprite.frame = 7;
                sprites.add(sprite);
                sprite = newMoveTask(5, i, 0, -1, 0);
                sprite.alive = false;
                sprite.frame = 7;
                sprites.add(sprite);
                sprite = newMoveTask(5, i, 8, -1, 0);
                sprite.alive = false;
                sprite.frame = 7;
                sprites.add(sprite);
                board.tiles[0][i][0] = 33;
                board.tiles[4][i][0] = random.nextInt(360);
                board.counts[i][0] = 4;
                board.timers[i][0] = now + delay;
                delay += 60;

                board.tiles[0][i][8] = 33;
                board.tiles[4][i][8] = random.nextInt(360);
                board.counts[i][8] = 4;
                board.timers[i][8] = now + delay;
                delay += 60;

                board.tiles[0][0][i] = 33;
                board.tiles[4][0][i] = random.nextInt(360);
                board.counts[0][i] = 4;
                board.timers[0][i] = now + delay;
                delay += 60;

                board.tiles[0][8][i] = 33;
                board.tiles[4][8][i] = random.nextInt(360);
                board.counts[8][i] = 4;
                board.timers[8][i] = now + delay;
                delay += 60;
            }

            sendCommand(3, 40, 0, 0);
            board.tiles[0][4][4] = 1;
            bonusStart = now;

            flashColor = Color.rgb(50, 205, 50);
            stateChanged = true;
            hopPath.clear();
            setState(0);
            applied = true;
            boardLocked = true;
        }

        return applied;
    }

    /**
     * Strikes cell (col, row) as seen from point. Only an unfinished tile 44 returns true. It sets
     * timers so that cell fires at +1200, point's cell becomes 44 at +1600 and the centre at
     * +2000. Tile 92 bursts and isEgg tiles are cleared with a sprite. Off-grid cells do
     * nothing.
     */
    private boolean trySwap(Point point, int col, int row) {
        if (col >= 0 && row >= 0 && col < GRID_SIZE && row < GRID_SIZE) {
            int tileId = board.tiles[0][row][col];
            switch (tileId) {
                case 44:
                    if (board.counts[row][col] != 5) {
                        board.counts[row][col] = 4;
                        board.timers[row][col] = now + 1200L;
                        // The caption value is -100 per user level, so level 2 gives -200.
                        spawnCaption(-progress.userLevel * 100, columnToX(col), rowToY(row), 0);
                        board.tiles[0][point.y][point.x] = 44;
                        board.counts[point.y][point.x] = 4;
                        board.timers[point.y][point.x] = now + 1600L;
                        board.counts[4][4] = 4;
                        board.timers[4][4] = now + 2000L;
                        return true;
                    }
                    break;

                case 92:
                    sendCommand(3, 65, 0, 0);
                    releaseAt(col, row, 1);
                    return false;

                default:
                    if (GameProgress.isEgg(tileId)) {
                        sendCommand(3, 6, 0, 0);
                        int posX = columnToX(col);
                        int posY = rowToY(row);
                        board.tiles[0][row][col] = 0;
                        sprites.add(new Sprite(1, col, row, posX, posY, now, 20, -1, 0));
                        spawnCaption(5, posX, posY, 0);
                        stateChanged = true;
                    }
                    break;
            }
        }

        return false;
    }

    private boolean isValidState(int[] arr) {
        // Fails only in display mode 12, for a flagged piece (arr[12] == 1) whose target column or
        // row (arr[3], arr[4]) is -1 or 9, that is off the grid.
        boolean invalid = displayMode == 12 && arr[12] == 1 && (arr[3] == -1 || arr[3] == 9 || arr[4] == -1 || arr[4] == 9);
        return !invalid;
    }

    private boolean isSameLine(int[] arr1, int[] arr2) {
        // Compares the current column and row, so it is true when both pieces stand on the same
        // cell.
        return arr1[1] == arr2[1] && arr1[2] == arr2[2];
    }

    /**
     * Clears all 16 piece records, then sends a wave of type 2 sprites from the selected cell
     * across every cell except the centre. Each starts 100 per unit of distance later plus up to
     * 299 at random, so distance 3 starts at now+300 to now+599, and lasts 20 to 69.
     */
    private void startStorm() {
        vibrate(800);
        updatePieces();
        bonusAnimation.stage = 0;

        for (int row = 0; row < GRID_SIZE; row++) {
            for (int col = 0; col < GRID_SIZE; col++) {
                if (col != 4 || row != 4) {
                    switch (board.tiles[0][row][col]) {
                        case 113:
                            // A finished 113 tile (count 5) gets value 50. An unfinished one sends
                            // command 44 and locks the board.
                            if (board.counts[row][col] == 5) {
                                this.sprites.add(new Sprite(2, col, row, this.columnToX(col), this.rowToY(row), this.now + distance(col, row, this.selectedCol, this.selectedRow) * 100 + this.random.nextInt(300), this.random.nextInt(50) + 20, 0, 50));
                            } else {
                                sendCommand(3, 44, 0, 0);
                                this.sprites.add(new Sprite(2, col, row, this.columnToX(col), this.rowToY(row), this.now + this.distance(col, row, this.selectedCol, this.selectedRow) * 100 + this.random.nextInt(300), this.random.nextInt(50) + 20, -1, 0));
                                this.boardLocked = true;
                            }
                            break;
                        default:
                            this.sprites.add(new Sprite(2, col, row, this.columnToX(col), this.rowToY(row), this.now + this.distance(col, row, this.selectedCol, this.selectedRow) * 100 + this.random.nextInt(300), this.random.nextInt(50) + 20, 0, 0));
                            break;
                    }
                }
            }
        }
        this.bonusStart = this.now;
        // -1 as an ARGB int is opaque white.
        this.flashColor = -1;
    }

    /**
     * Assumes board.records holds at least 16 entries.
     */
    private void updatePieces() {
        int i = 0;
        while (i < 16) {
            this.clearRecord(this.board.records[i]);
            ++i;
        }
    }

    private Sprite newMoveTask(int taskType, int col, int row, int data, int value) {
        return new Sprite(taskType, col, row, this.columnToX(col), this.rowToY(row), this.now, 20, data, value);
    }

    /**
     * data comes before flag here, and flag is passed as the Sprite's last value; the start is
     * now+delay.
     */
    private Sprite newDelayedTask(int actionType, int col, int row, int data, int flag, int delay) {
        return new Sprite(actionType, col, row, this.columnToX(col), this.rowToY(row), delay + this.now, 20, data, flag);
    }

    /**
     * Calls addDropAt for all eight neighbours, including off-grid cells around an edge, so bounds
     * are left to addDropAt.
     */
    private void notifyNeighbors(int col, int row) {
        for (int r = row - 1; r <= row + 1; r++) {
            for (int c = col - 1; c <= col + 1; c++) {
                if (c != col || r != row) {
                    addDropAt(c, r);
                }
            }
        }
    }

    /**
     * Item 67 swaps the cell for a random tile and restarts that cell's count at 4 from now. Items
     * other than 20 and 67 do nothing.
     */
    private void spawnTile(int item, int col, int row) {
        switch (item) {
            case 20:
                sendCommand(3, 14, 0, 0);
                break;

            case 67:
                sendCommand(3, 15, 0, 0);
                setCell(col, row, pickRandomTile());
                board.timers[row][col] = now;
                board.counts[row][col] = 4;
                break;
        }
    }

    /**
     * Moves piece record `index` to (col, row) and picks its next target. Record fields: [0] type,
     * [1],[2] cell, [3],[4] target, [6] direction (0 left, 1 right, 2 up, 3 down), [7],[8] start
     * time, [11] steps taken, [12] flag. Types 11 to 15 first look for an unfinished tile 116 and
     * are used up on it. That search is skipped when forceTimeout is set, in mode 12 or at the
     * centre.
     */
    private void advancePiece(int index, int col, int row, boolean forceTimeout) {
        int[] arr = board.records[index];
        int arrType = arr[0];
        boolean foundTarget = false;
        int targetCol = 0;
        int targetRow = 0;
        if (!forceTimeout && displayMode != 12 && (col != 4 || row != 4)) {
            switch (arrType) {
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    // Scans row by row; the first unfinished 116 found is taken.
                    for (int i = 0; i < GRID_SIZE; i++) {
                        for (int j = 0; j < GRID_SIZE; j++) {
                            switch (board.tiles[0][i][j]) {
                                case 116:
                                    if (board.counts[i][j] != 5) {
                                        foundTarget = true;
                                        targetRow = i;
                                        targetCol = j;
                                    }
                                    break;
                            }

                            if (foundTarget) {
                                break;
                            }
                        }

                        if (foundTarget) {
                            break;
                        }
                    }
                    break;
            }
        }

        Sprite sprite;
        if (foundTarget) {
            sendCommand(3, 6, 0, 0);
            setCell(targetCol, targetRow, 0);
            sprite = new Sprite(2, col, row, columnToX(col), rowToY(row), now, 20, 116, 0);
            sprites.add(sprite);
            clearRecord(arr);
            stateChanged = true;
        } else {
            arr[1] = col;
            arr[2] = row;
            // Steps taken, compared with the user level in onPieceTimeout.
            arr[11] = arr[11] + 1;
            int switchValue = arr[6];
            int oldDirection = switchValue;
            int minBound;
            int maxBound;
            switch (arrType) {
                case 15:
                    if (displayMode == 12 && arr[12] == 1) {
                        minBound = -1;
                        maxBound = 9;
                    } else {
                        // One time in five a new random direction is picked, otherwise the piece
                        // keeps going.
                        byte prob = 5;
                        if (random.nextInt(prob) == 0) {
                            switchValue = random.nextInt(4);
                            minBound = 0;
                            maxBound = 8;
                        } else {
                            minBound = 0;
                            maxBound = 8;
                        }
                    }
                    break;

                case 16:
                    // Type 16, and flagged type 15 in mode 12, are bounded by -1 and 9 so they can
                    // step off the grid; isValidState rejects that case in mode 12.
                    minBound = -1;
                    maxBound = 9;
                    break;

                default:
                    byte prob = 5;
                    if (random.nextInt(prob) == 0) {
                        switchValue = random.nextInt(4);
                        minBound = 0;
                        maxBound = 8;
                    } else {
                        minBound = 0;
                        maxBound = 8;
                    }
                    break;
            }

            switch (switchValue) {
                case 0:
                    // At a bound the piece bounces. Heading left at column 0 sends it to column 1
                    // and turns it right; otherwise it moves one cell, so (5,3) heading down
                    // targets (5,4).
                    if (col == minBound) {
                        arr[3] = 1;
                        switchValue = 1;
                    } else {
                        arr[3] = col - 1;
                    }
                    arr[4] = row;
                    break;

                case 1:
                    if (col == maxBound) {
                        arr[3] = col - 1;
                        switchValue = 0;
                    } else {
                        arr[3] = col + 1;
                    }
                    arr[4] = row;
                    break;

                case 2:
                    if (row == minBound) {
                        arr[4] = 1;
                        switchValue = 3;
                    } else {
                        arr[4] = row - 1;
                    }
                    arr[3] = col;
                    break;

                case 3:
                    if (row == maxBound) {
                        arr[4] = row - 1;
                        switchValue = 2;
                    } else {
                        arr[4] = row + 1;
                    }
                    arr[3] = col;
                    break;
            }

            arr[5] = 0;
            // start time stored as low and high int halves
            arr[7] = (int) now;
            arr[8] = (int) (now >> 32);
            switch (arr[0]) {
                case 3:
                case 4:
                case 5:
                case 8:
                case 9:
                case 10:
                    // These types store a turn only when the direction changed; all others reset
                    // their rotation to 0.
                    if (switchValue != oldDirection) {
                        pieceTurns[index] = rotationFor(oldDirection, switchValue, false);
                    }
                    break;

                default:
                    pieceTurns[index] = 0;
                    break;
            }

            arr[6] = switchValue;
            resolveMatches();
        }
    }

    /**
     * Ends a piece's step. Once steps taken reach the user level the piece is removed. Otherwise
     * the tile under it decides: an empty non-centre cell gets a type 7 sprite with 11, listed
     * tiles are changed to another gooblyneColours tile, tiles 35 and 51 remove the piece, and tile 130
     * sends command 78 only.
     */
    private void onPieceTimeout(int[] arr) {
        int col = arr[1];
        int row = arr[2];

        if (arr[11] >= progress.userLevel) {
            sendCommand(3, 6, 0, 0);
            Sprite sprite = new Sprite(1, col, row, columnToX(col), rowToY(row), now, 20, -1, 0);
            sprite.alive = false;
            sprites.add(sprite);
            clearRecord(arr);
            stateChanged = true;
        } else {
            int cellValue = board.tiles[0][row][col];

            switch (cellValue) {
                case 0:
                    if (col == 4 && row == 4) {
                        break;
                    }
                    sendCommand(3, 60, 0, 0);
                    sprites.add(newMoveTask(7, col, row, 11, 0));
                    break;
                case 4:
                case 9:
                case 11:
                case 14:
                case 15:
                case 19:
                case 20:
                case 70:
                    sendCommand(3, 60, 0, 0);
                    int targetValue = GameProgress.gooblyneColours[random.nextInt(GameProgress.gooblyneColours.length)];
                    // gooblyneColours must hold some value other than cellValue, or this loop cannot end.
                    while (targetValue == cellValue) {
                        targetValue = GameProgress.gooblyneColours[random.nextInt(GameProgress.gooblyneColours.length)];
                    }

                    Sprite sprite = newMoveTask(7, col, row, targetValue, 0);
                    sprites.add(sprite);
                    break;

                case 35:
                case 51:
                    sendCommand(3, 6, 0, 0);
                    sendCommand(3, 20, 0, 0);
                    sprite = new Sprite(2, col, row, columnToX(col), rowToY(row), now, 20, -1, 0);
                    sprites.add(sprite);
                    clearRecord(arr);
                    stateChanged = true;
                    break;

                case 130:
                    sendCommand(3, 78, 0, 0);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Same removal as launchMove but sends command 6 first instead of 10; the sprite still starts
     * at now.
     */
    private void launchDelayedMove(int[] arr, int col, int row) {
        sendCommand(3, 6, 0, 0);
        sendCommand(3, 20, 0, 0);
        sprites.add(new Sprite(2, col, row, columnToX(col), rowToY(row), now, 20, -1, progress.userLevel * -50));
        clearRecord(arr);
        stateChanged = true;
    }

    /*
     * Runs the board logic and drawing of the game on a thread of its own. Shot handlers such as
     * onCellTapped and handleSpecialTile take a column and row from a shot array and read the tile code in
     * layer 0 of board.tiles. Depending on that code they queue Sprite, TimedEffect or Bonus objects,
     * rewrite cells, and send numbered commands to a Handler. drawCell turns each cell's state, timer
     * and layers into a scale, shake, fade or pulse while it paints onto the shared canvas through the
     * shared cellRect and badgePaint. Every timer and delay is measured against the shared now field,
     * so now must be current before any of these methods run.
     */

   // Whether the given item code is already unlocked at the current progress.
   private boolean isStageOpen(int code) {
      // Walks UNLOCKS in order and stops at the first entry whose threshold entry[0] exceeds the
      // current index, so the table must be sorted by ascending threshold. For example, with
      // current 5 and entries {3, a} and {7, code}, the loop breaks at the second entry and
      // returns false.
      boolean unlocked = false;
      int current = GameProgress.makeKey(progress.userLevel, progress.cityNumber);
      for (int n = 0; n < GameProgress.itemTable.length; n++) {
         int[] entry = GameProgress.itemTable[n];
         if (entry[0] > current) {
            break;
         }
         if (entry[1] == code) {
            unlocked = true;
            break;
         }
      }
      return unlocked;
   }

   /**
    * Tries the right, left, below and above neighbours in that fixed order, passing 0, 200, 100
    * and 300 as the fifth argument, and stops at the first one tryMoveFrom accepts. The tile code
    * is spawned at the original cell only after a success.
    */
   private boolean tryStepAround(int x, int y, int code, int extra) {
      boolean moved = tryMoveFrom(x, y, x + 1, y, 0, code, extra);
      if (!moved) {
         moved = tryMoveFrom(x, y, x - 1, y, 200, code, extra);
         if (!moved) {
            moved = tryMoveFrom(x, y, x, y + 1, 100, code, extra);
            if (!moved) {
               moved = tryMoveFrom(x, y, x, y - 1, 300, code, extra);
            }
         }
      }
      if (moved) {
         spawnTile(code, x, y);
      }
      return moved;
   }

   // Fills every empty cell of the board, one after another.
   private boolean fillEmptyCells(Point point) {
      // Nothing changes unless isOnPath accepts the point, and the return value reports that
      // result.
      boolean allowed = isOnPath(point.x, point.y);
      if (allowed) {
         sendCommand(3, 78, 0, 0);
         sendCommand(3, 40, 0, 0);
         // The centre cell (4, 4) is set to 1 before the loop, so it is never among the empty
         // cells filled below.
         board.tiles[0][4][4] = 1;
         bonusStart = now;
         flashColor = Color.rgb(139, 69, 19);
         // Empty cells get code 8 and state 4 in row-major order, each starting 70 later than the
         // one before. For example, if only (row 0, col 0) and (row 0, col 2) are empty, they
         // start at now and now + 70.
         int delay = 0;
         for (int row = 0; row < GRID_SIZE; row++) {
            for (int column = 0; column < GRID_SIZE; column++) {
               if (board.tiles[0][row][column] == 0) {
                  board.tiles[0][row][column] = 8;
                  board.counts[row][column] = 4;
                  board.timers[row][column] = now + delay;
                  delay += 70;
               }
            }
         }
         stateChanged = true;
         hopPath.clear();
         setState(0);
      }
      return allowed;
   }

   /**
    * Maps 1 to 180, 2 to 90 and 3 to 270; every other value, including 0 and negatives, maps to 0.
    */
   private int rotationFor(int direction) {
      int angle;
      switch (direction) {
      case 1:
         angle = 180;
         break;

      case 2:
         angle = 90;
         break;

      case 3:
         angle = 270;
         break;

      default:
         angle = 0;
         break;
      }
      return angle;
   }

   private void addDropAt(int x, int y) {
      // The bounds check runs before indexing, so callers may pass neighbours outside the 9x9
      // grid. The sprite's start is randomised up to 299 after now so that several sparkles do not
      // begin together.
      if (x >= 0 && y >= 0 && x < GRID_SIZE && y < GRID_SIZE
            && GameProgress.isCreature(board.tiles[0][y][x])) {
         sendCommand(3, 80, 0, 0);
         sprites.add(new Sprite(9, x, y, columnToX(x), rowToY(y),
               random.nextInt(300) + now, 20, 0, progress.userLevel * 2));
      }
   }

   /**
    * Unlike tryStepAround, every neighbour is tried independently with the neighbour as first
    * argument, so up to four tiles can be spawned, each at a neighbour that accepted.
    */
   private void spreadToNeighbors(int x, int y, int code) {
      if (tryMoveInto(x + 1, y, x, y, 0, code)) {
         spawnTile(code, x + 1, y);
      }
      if (tryMoveInto(x - 1, y, x, y, 200, code)) {
         spawnTile(code, x - 1, y);
      }
      if (tryMoveInto(x, y + 1, x, y, 100, code)) {
         spawnTile(code, x, y + 1);
      }
      if (tryMoveInto(x, y - 1, x, y, 300, code)) {
         spawnTile(code, x, y - 1);
      }
   }

   // Queues bonuses flying from (x, y) to their slot, 300 ms apart.
   private void scheduleDrops(int type, int count, int delay, int x, int y) {
      // Only one coordinate of the target is computed, depending on orientation; the other stays
      // 0. With type 60, slotsAcross 8 and slotSize 40, the offset is 60 % 8 * 40 = 160 from
      // cellRects[2]. A count of zero or less queues nothing.
      int slotX = 0;
      int slotY = 0;
      for (int n = 0; n < count; n++) {
         if (flipped) {
            slotX = cellRects[2].left + type % slotsAcross * slotSize;
         } else {
            slotY = cellRects[2].top + type % slotsAcross * slotSize;
         }
         flyingItems.add(new Record(x, y, slotX, slotY, type, now + delay));
         delay += 300;
      }
   }

   private void onCellTapped(int[] shot) {
      int x = shot[1];
      int y = shot[2];
      // shot[1] and shot[2] are the column and row. Once shot[11] reaches the stage, the shot ends
      // whatever the tile, leaving an inactive type-1 sprite.
      if (shot[11] >= progress.userLevel) {
         sendCommand(3, 6, 0, 0);
         Sprite sprite = new Sprite(1, x, y, columnToX(x), rowToY(y), now,
               20, -1, 0);
         sprite.alive = false;
         sprites.add(sprite);
         clearRecord(shot);
         stateChanged = true;
      } else {
         int tile = board.tiles[0][y][x];
         switch (tile) {
         case 0: {
            // An empty centre cell is left alone; any other empty cell gets a move task to code 4.
            // Neither this case nor the swap case finishes the shot.
            if (x == 4 && y == 4) {
               break;
            }
            sendCommand(3, 60, 0, 0);
            sprites.add(newMoveTask(7, x, y, 4, 0));
            break;
         }

         case 7:
         case 12:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27: {
            sendCommand(3, 60, 0, 0);
            int replacement;
            // Draws from plainEggs until the result differs from the current tile. The table
            // therefore needs at least one entry other than that tile, or the loop never ends.
            do {
               replacement = GameProgress.plainEggs[random
                     .nextInt(GameProgress.plainEggs.length)];
            } while (replacement == tile);
            sprites.add(newMoveTask(7, x, y, replacement, 0));
            break;
         }

         case 35:
         case 51: {
            sendCommand(3, 6, 0, 0);
            sendCommand(3, 20, 0, 0);
            sprites.add(new Sprite(2, x, y, columnToX(x), rowToY(y), now, 20,
                  -1, 0));
            clearRecord(shot);
            stateChanged = true;
            break;
         }

         case 130:
            sendCommand(3, 78, 0, 0);
            break;

         default:
            break;
         }
      }
   }

   private void spawnWave(int[] shot, int x, int y) {
      int round = progress.cityNumber;
      int current = GameProgress.makeKey(progress.userLevel, round);
      // Bonuses start at the delay spawnChain derives from 600. Each success then pushes
      // later entries back by count * 300, so bonuses from different entries keep their 300
      // spacing.
      int delay = spawnChain(shot, x, y, 600);
      int last = GameProgress.findRowIndex(GameProgress.rewardTable, current);
      // Rolls every DROPS entry up to last for the current index. In each entry, [2] is
      // the one-in-N chance, [1] the bonus type, and [3] the largest random count.
      for (int n = 0; n <= last; n++) {
         int[] drop = GameProgress.rewardTable[n];
         int chance = drop[2];
         // every tenth round the first ten rolls get better odds
         if (round % 10 == 0 && boostCount < 10) {
            // Halving turns a chance of 8 into 4, doubling the odds.
            chance /= 2;
            boostCount++;
         }
         if (random.nextInt(chance) == 0) {
            int type = drop[1];
            // allowedBonusCount may reduce the random count in 1..drop[3]; a result of zero queues
            // nothing.
            int count = allowedBonusCount(type, random.nextInt(drop[3]) + 1);
            if (count > 0) {
               scheduleDrops(type, count, delay, x, y);
               delay += count * 300;
            }
         }
      }
   }

   private boolean addSparkleFrom(int x, int y, int targetX, int targetY) {
      boolean sparked = false;
      // The source cell (x, y) is checked for tile 21, but the sparkle is placed at the target
      // cell.
      if (x >= 0 && y >= 0 && x < GRID_SIZE && y < GRID_SIZE && board.tiles[0][y][x] == 21) {
         sendCommand(3, 80, 0, 0);
         sprites.add(new Sprite(9, targetX, targetY, columnToX(targetX),
               rowToY(targetY), random.nextInt(300) + now, 20, 0,
               progress.userLevel * 2));
         sparked = true;
      }
      return sparked;
   }

   private boolean activateLine(Point point) {
      Iterator iterator = cellsToClear.iterator();
      boolean triggered;
      while (true) {
         // Finds the first mark that shares a row or column with the point and whose cell is not
         // in state 5. Only that mark gets the 8000 TimedEffect, with parameters in 0..1 and 1..3.
         if (!iterator.hasNext()) {
            triggered = false;
            break;
         }
         Point mark = (Point) iterator.next();
         if ((mark.x == point.x || mark.y == point.y)
               && board.counts[mark.y][mark.x] != 5) {
            timedEvents.add(new TimedEvent(2, now, 8000, mark.x, mark.y,
                  new int[] { random.nextInt(2), random.nextInt(3) + 1 }));
            triggered = true;
            break;
         }
      }
      if (triggered) {
         // Every mark not in state 5 is popped, not only the matching one, and its whole row and
         // column are set to 2 in layer 2.
         for (Point mark : (ArrayList<Point>) cellsToClear) {
            if (board.counts[mark.y][mark.x] != 5) {
               board.counts[mark.y][mark.x] = 4;
               board.timers[mark.y][mark.x] = now;
               for (int column = 0; column < GRID_SIZE; column++) {
                  board.tiles[2][mark.y][column] = 2;
               }
               for (int row = 0; row < GRID_SIZE; row++) {
                  board.tiles[2][row][mark.x] = 2;
               }
            }
         }
         // fill the border of the board, one cell after another
         int delay = 0;
         // Each pass schedules four border cells 40 apart. Corners are visited twice and the later
         // timer wins: (0, 0) first gets now as part of the left column, then now + 80 as part of
         // the top row.
         for (int n = 0; n < GRID_SIZE; n++) {
            board.tiles[0][n][0] = 8;
            board.counts[n][0] = 4;
            board.timers[n][0] = now + delay;
            delay += 40;
            board.tiles[0][n][8] = 8;
            board.counts[n][8] = 4;
            board.timers[n][8] = now + delay;
            delay += 40;
            board.tiles[0][0][n] = 8;
            board.counts[0][n] = 4;
            board.timers[0][n] = now + delay;
            delay += 40;
            board.tiles[0][8][n] = 8;
            board.counts[8][n] = 4;
            board.timers[8][n] = now + delay;
            delay += 40;
         }
         sendCommand(3, 40, 0, 0);
         board.tiles[0][4][4] = 1;
         bonusStart = now;
         flashColor = Color.rgb(250, 120, 200);
         stateChanged = true;
         hopPath.clear();
         setState(0);
      }
      // A hit stops tile 115 from pulsing in drawCell, and a miss turns that pulse back on.
      bonusActive = triggered;
      return triggered;
   }

   private int columnToX(int column) {
      // With boardX 20 and cellSize 50, column 3 starts at 20 + 150 = 170; rowToY works the
      // same way from boardY.
      return boardX + cellSize * column;
   }

   private void drawCell(int mode, int x, int y) {
      int tile = board.tiles[0][y][x];
      if (tile == 0) {
         return;
      }

      // Tile 11 adds to bonusCount on every frame it is drawn, not once. Tile 103 is drawn with
      // the image for blinkTile.
      switch (tile) {
      case 11:
         bonusCount++;
         break;

      case 103:
         tile = blinkTile;
         break;

      default:
         break;
      }

      float factor = 1.0F;
      int offsetX = 0, offsetY = 0;
      // Each mode advances board.counts when its timer runs out. Mode 1 grows from 1.0 to 2.7
      // over 300, then holds as state 2. Mode 3 shrinks from 2.7 to 1.0 over 600, then returns to
      // 0. Mode 4 grows, then restarts its timer as state 3, which gives a grow-then-shrink pop.
      switch (mode) {
      case 1:
         if (interpolator.isActive(board.timers[y][x], now, 300L)) {
            factor = interpolator.interpolate(1.0F, 2.7F, 1);
         } else {
            board.counts[y][x] = 2;
         }
         break;

      case 2:
         factor = 2.7F;
         break;

      case 3:
         if (interpolator.isActive(board.timers[y][x], now, 600L)) {
            factor = interpolator.interpolate(2.7F, 1.0F, 1);
         } else {
            board.counts[y][x] = 0;
         }
         break;

      case 4:
         if (interpolator.isActive(board.timers[y][x], now, 300L)) {
            factor = interpolator.interpolate(1.0F, 2.7F, 1);
         } else {
            board.counts[y][x] = 3;
            board.timers[y][x] = now;
         }
         break;

      case 5:
         // shaking
         if (interpolator.isActive(board.timers[y][x], now,
               board.stamps[y][x])) {
            // random.nextInt(9) - 4 shakes the cell by -4..4 pixels on each axis until
            // its stamp ends; after that, tile 62 queues a move to 63.
            offsetX = random.nextInt(9) - 4;
            offsetY = random.nextInt(9) - 4;
         } else {
            board.counts[y][x] = 0;
            switch (tile) {
            case 62:
               sprites.add(newMoveTask(8, x, y, 63, 100));
               break;

            default:
               break;
            }
         }
         break;

      default:
         break;
      }
      int size = (int) (factor * cellSize);

      // The growth is split between both sides so the image stays centred. With cellSize 40 and
      // factor 2.7, size is 108 and inset is 34.
      int inset = (size - cellSize) / 2;
      int left = columnToX(x) - inset + offsetX;
      int top = rowToY(y) - inset + offsetY;
      cellRect.set(left, top, left + size, top + size);

      Bitmap image = bitmapCache.getTile(tile);
      if (image != null) {
         boolean fading = false;
         long fadeTime = board.bits[y][x];

         // A fade time at or before now fades the tile from 255 to 0 over 3000. When the fade
         // ends, the fade time is cleared, a tile with a valid code is emptied, and boardChanged
         // is set. Otherwise layer 3 acts as transparency, giving alpha 255 minus that value.
         if (fadeTime != 0L && fadeTime <= now) {
            if (interpolator.isActive(fadeTime, now, 3000L)) {
               badgePaint.setAlpha((int) interpolator.interpolate(255.0F, 0.0F, 0));

               fading = true;
            } else {
               badgePaint.setAlpha(0);

               board.bits[y][x] = 0L;

               if (GameProgress.isCreature(board.tiles[0][y][x])) {
                  setCell(x, y, 0);
               }
               boardChanged = true;
            }
         } else {
            badgePaint.setAlpha(255 - board.tiles[3][y][x]);
         }

         if (forcedAlpha != -1) {
            badgePaint.setAlpha(forcedAlpha);
         }

         // hidden items pulse until they are revealed
         switch (tile) {
         case 93:
         case 105:
         case 106:
         case 107:
         case 108:
         case 110:
         case 111:
         case 112:
         case 114:
         case 116:
         case 117:
         case 118:
         case 119:
         case 120:
            if (displayMode == 11) {
               badgePaint.setAlpha(0);
               break;
            }
            if (board.counts[y][x] == 5) {
               badgePaint.setAlpha(255);
               break;
            }
            // Triangle wave on now / 40 with a period of 200, shifted by tile * 20, so the result
            // ranges 0..80. With now 4000 and tile 93: 1960 % 200 = 160, |160 - 100| = 60, and 60
            // - 20 = 40.
            badgePaint.setAlpha(Math.max(0,
                  (int) Math.abs((now / 40L + tile * 20) % 200L - 100L) - 20));
            break;

         // Tiles 109, 113 and 115 pulse only while boardLocked, bonusRowDone or bonusActive,
         // respectively, is false.
         case 109:
            if (displayMode == 11) {
               badgePaint.setAlpha(0);
               break;
            }
            if (!boardLocked && board.counts[y][x] != 5) {
               badgePaint.setAlpha(Math.max(0,
                     (int) Math.abs((now / 40L + tile * 20) % 200L - 100L) - 20));
               break;
            }
            badgePaint.setAlpha(255);
            break;

         case 113:
            if (displayMode == 11) {
               badgePaint.setAlpha(0);
               break;
            }
            if (!bonusRowDone && board.counts[y][x] != 5) {
               badgePaint.setAlpha(Math.max(0,
                     (int) Math.abs((now / 40L + tile * 20) % 200L - 100L) - 20));
               break;
            }
            badgePaint.setAlpha(255);
            break;

         case 115:
            if (displayMode == 11) {
               badgePaint.setAlpha(0);
               break;
            }
            if (!bonusActive && board.counts[y][x] != 5) {
               badgePaint.setAlpha(Math.max(0,
                     (int) Math.abs((now / 40L + tile * 20) % 200L - 100L) - 20));
               break;
            }
            badgePaint.setAlpha(255);
            break;

         default:
            break;
         }

         // Layer 4 holds a rotation in degrees. save and restore keep it from affecting later
         // draws.
         int rotation = board.tiles[4][y][x];
         if (rotation == 0) {
            canvas.drawBitmap(image, sourceRect, cellRect, badgePaint);
         } else {
            canvas.save();
            canvas.rotate(rotation, cellRect.centerX(), cellRect.centerY());

            canvas.drawBitmap(image, sourceRect, cellRect, badgePaint);

            canvas.restore();
         }

         if (fading) {
            // The current alpha is reused as degrees of rotation, and the overlay grows stronger
            // as the tile fades. A tile alpha of 55 gives (255 - 55) / 2 + 50 = 150 in mode 2.
            switch (animIndex) {
            case 1:
               canvas.save();
               canvas.rotate(badgePaint.getAlpha(), cellRect.centerX(), cellRect
                     .centerY());
               badgePaint.setAlpha(60);

               canvas.drawBitmap(bitmapCache.getIcon(11, true), sourceRect,
                     cellRect, badgePaint);

               canvas.restore();
               break;

            case 2:
               badgePaint.setAlpha((255 - badgePaint.getAlpha()) / 2 + 50);

               canvas.drawBitmap(bitmapCache.getIcon(19, true), sourceRect,
                     cellRect, badgePaint);
               break;

            case 3:
               badgePaint.setAlpha((255 - badgePaint.getAlpha()) / 2 + 100);

               canvas.drawBitmap(bitmapCache.getIcon(7, true), sourceRect, cellRect,
                     badgePaint);

               canvas.save();
               canvas.rotate(badgePaint.getAlpha(), cellRect.centerX(), cellRect
                     .centerY());
               badgePaint.setAlpha(60);

               canvas.drawBitmap(bitmapCache.getIcon(11, true), sourceRect,
                     cellRect, badgePaint);

               canvas.restore();
               break;

            default:
               break;
            }
         }

         // Tile 32 draws its quarters inside the scaled rectangle. The bonus checks for tiles 35
         // and 130 run as part of drawing those cells.
         switch (tile) {
         case 32:
            drawQuad(left, top, size);
            break;

         case 35:
            maybeStartBonusTime(x, y);
            break;

         case 130:
            maybeSpawnBonus(x, y);
            break;

         default:
            break;
         }
      }
   }

   /**
    * Packs the four ints under fixed keys so that the Handler's thread can read them from the
    * message data.
    */
   private void sendCommand(int command, int param1, int param2, int param3) {
      if (handler != null) {
         Message message = handler.obtainMessage();

         Bundle data = new Bundle();
         data.putInt("command", command);
         data.putInt("param1", param1);
         data.putInt("param2", param2);
         data.putInt("param3", param3);
         message.setData(data);

         handler.sendMessage(message);
      }
   }

   private void handleSpecialTile(int[] shot) {
      int x = shot[1];
      int y = shot[2];
      // Unlike onCellTapped, there is no stage cutoff here; only the tile under the shot decides
      // what happens.
      switch (board.tiles[0][y][x]) {
      case 35:
      case 44:
      case 51: {
         sendCommand(3, 3, 0, 0);
         sprites.add(new Sprite(2, x, y, columnToX(x), rowToY(y), now, 20, -1, 0));
         clearRecord(shot);
         break;
      }

      case 55:
         // Tiles 55 and 102 change only if trySpawnAt accepts, and 102 leaves the shot
         // running.
         if (trySpawnAt(x, y, 3, 100)) {
            sendCommand(3, 10, 0, 0);
            setCell(x, y, 0);
            spawnCaption(100, cellRect.centerX(), cellRect.centerY(), 9);
            clearRecord(shot);
         }
         break;

      case 102:
         if (trySpawnAt(x, y, 11, random.nextInt(100) + 50)) {
            sendCommand(3, 38, 0, 0);
            sendCommand(3, 20, 0, 0);
            setCell(x, y, 0);
         }
         break;

      case 120:
         // A cell in state 5 blocks this case. Otherwise one bonus of type 60 is queued 2000 after
         // now, flying from the cell centre.
         if (board.counts[y][x] != 5) {
            sendCommand(3, 25, 0, 0);
            sendCommand(3, 28, 0, 0);
            setCell(x, y, 0);
            scheduleDrops(60, 1, 2000, columnToIconX(x), rowToIconY(y));
            spawnCaption(100, cellRect.centerX(), cellRect.centerY(), 250);
            clearRecord(shot);
         }
         break;

      case 130:
         sendCommand(3, 78, 0, 0);
         break;

      default:
         break;
      }
   }

   // Sparks every neighbouring cell of (x, y) that holds tile 21.
   private boolean propagateFrom(int x, int y) {
      boolean sparked = false;
      // Scans the 3x3 block around (x, y) and skips the centre. Each tile 21 found adds its own
      // sprite at (x, y), so two such neighbours give two sprites.
      for (int row = y - 1; row <= y + 1; row++) {
         for (int column = x - 1; column <= x + 1; column++) {
            if ((column != x || row != y) && addSparkleFrom(column, row, x, y)) {
               sparked = true;
            }
         }
      }
      return sparked;
   }

   private boolean tryStartAt(Point point) {
      // Uses the same right, left, below, above order as tryStepAround and stops at the first
      // successful trySwap.
      boolean swapped = trySwap(point, point.x + 1, point.y);
      if (!swapped) {
         swapped = trySwap(point, point.x - 1, point.y);
         if (!swapped) {
            swapped = trySwap(point, point.x, point.y + 1);
            if (!swapped) {
               swapped = trySwap(point, point.x, point.y - 1);
            }
         }
      }
      return swapped;
   }

   private int rowToY(int row) {
      return boardY + cellSize * row;
   }

   private Sprite newItem(int type, int x, int y, int param) {
      return new Sprite(type, x, y, columnToX(x), rowToY(y), now, 20, 0, param);
   }

   private void maybeStartBonusTime(int x, int y) {
      // Once now passes nextBonusTime, setShakeDeadline moves it 10 s on and the call has a 1 in
      // 15 chance to trigger, so a miss retries 10 s later; a trigger moves it 240 s on.
      if (now > nextBonusTime) {
         setShakeDeadline();
         if (random.nextInt(15) == 0) {
            vibrate(300);
            sendCommand(3, 38, 0, 0);
            // State 4 with a fresh timer gives the grow-then-shrink pop in drawCell.
            board.counts[y][x] = 4;
            board.timers[y][x] = now;
            nextBonusTime = now + 240000L;
            trySpawnAt(x, y, 2, 150);
            flashColor = Color.rgb(0, 255, 0);
            bonusStart = now;
         }
      }
   }

   // Draws the four quarter icons of the current progress into the cell.
   private void drawQuad(int x, int y, int size) {
      if (displayMode != 2) {
         // An odd size leaves the right and bottom quarters one pixel wider: size 41 gives s 20
         // and a right quarter of 21. An icon of -1 or a missing bitmap skips that quarter.
         int s = size / 2;

         if (progress.factoryItem1 != -1) {
            Bitmap image = bitmapCache.getIcon(progress.factoryItem1, true);
            if (image != null) {
               cellRect.set(x, y, x + s, y + s);
               canvas.drawBitmap(image, sourceRect, cellRect, badgePaint);
            }
         }

         if (progress.factoryItem2 != -1) {
            Bitmap image = bitmapCache.getIcon(progress.factoryItem2, true);
            if (image != null) {
               cellRect.set(x + s, y, x + size, y + s);
               canvas.drawBitmap(image, sourceRect, cellRect, badgePaint);
            }
         }

         if (progress.factoryItem3 != -1) {
            Bitmap image = bitmapCache.getIcon(progress.factoryItem3, true);
            if (image != null) {
               cellRect.set(x, y + s, x + s, y + size);
               canvas.drawBitmap(image, sourceRect, cellRect, badgePaint);
            }
         }

         if (progress.factoryItem4 != -1) {
            Bitmap image = bitmapCache.getIcon(progress.factoryItem4, true);
            if (image != null) {
               cellRect.set(x + s, y + s, x + size, y + size);
               canvas.drawBitmap(image, sourceRect, cellRect, badgePaint);
            }
         }
      }
   }

    /*
     * Drives a nine-by-nine game board and its side panel from one thread: it lays out the screen,
     * reacts to pieces arriving on cells, and moves play on to the next city or level. Pieces are int
     * records that hold their column at index 1, their row at index 2, an action at index 0, and extra
     * state at 11 and 12. processCell, interactCell and useCell read the board layers: layer 0 holds
     * the decoration, layer 2 a flag and layer 4 a rotation in degrees. From these they queue sprites,
     * timed events, drops and commands, and they set stateChanged or redrawPending for later frames.
     * layoutRects must run before layoutCell, pointToIndex, drawCounters and queueEffect, because
     * those read the cellRects, slotSize, slotsAcross and origin values it computes.
     */

	/**
	 * Drops are scheduled at the pixel origin of cell (4,4), chosen by userLevel and cityNumber;
	 * for example userLevel 3 with cityNumber 6 passes both the %2 and %3 tests, giving drops
	 * (14,1,300), (1,2,450), (6,1,600), (14,1,750), (2,1,500) and (22,1,900), while userLevel 1 in
	 * city 3 or 5 schedules none.
	 */
	private void startNextLevel(Point screenCenter) {

		forcedAlpha = 0;

		int x = columnToIconX(4);
		int y = rowToIconY(4);
		switch (progress.userLevel) {

		case 1:

			switch (progress.cityNumber) {

			case 1:
				scheduleDrops(6, 1, 300, x, y);
				break;

			case 2:
				scheduleDrops(6, 1, 300, x, y);
				scheduleDrops(2, 1, 450, x, y);
				break;

			case 4:
			case 6:
			case 8:
				scheduleDrops(6, 1, 300, x, y);
				scheduleDrops(2, 1, 450, x, y);
				break;
			}

			break;

		case 2:
		case 3:
		case 4:
		case 5:
			scheduleDrops(14, 1, 300, x, y);
			scheduleDrops(1, 2, 450, x, y);
			if (progress.cityNumber % 2 == 0) {
				scheduleDrops(6, 1, 600, x, y);
				scheduleDrops(14, 1, 750, x, y);
			}

			if (progress.cityNumber % 3 == 0) {
				scheduleDrops(2, 1, 500, x, y);
				if (progress.userLevel >= 3)
					scheduleDrops(22, 1, 900, x, y);
			}
			break;

		}

		// The screen cell is turned into pixels as boardX or boardY plus cell times
		// cellSize minus cursorOffset, and one medalCities medal step is credited there.
		queueEffect(GameProgress.medalCities, boardX + screenCenter.x * cellSize
				- cursorOffset, boardY + screenCenter.y * cellSize - cursorOffset);
		specialTriggered = false;
		animPhase = 0;
		animSteps = 2;
		bonusActive = false;
		boardLocked = false;
		bonusRowDone = false;
		bonusStart = 0;
		// Pending moves and timed events are dropped so that nothing queued in the old city is
		// carried into the new one.
		pendingMoves.clear();
		timedEvents.clear();

		// Leveling up depends only on points reaching the cost of the next level; it resets points
		// to zero and the city to 1 and releases tile bitmaps 0 to 2, while a plain city change
		// only increments cityNumber and releases bitmap 1.
		boolean levelUpNeeded = progress.userPoint >= GameProgress.levelCost(progress.userLevel + 1);
		if (levelUpNeeded) {

			sendCommand(3, 12, 0, 0);

			progress.userLevel++;
			events.add(new Message2(1, progress.userLevel, now));
			events.add(new Message2(2, 1, now + 1000));
			if (progress.userLevel == 2) {
				progress.timeLastSkipCity = now - 45000;
			}
			progress.cityNumber = 1;
			progress.userPoint = 0;
			captions.clear();
			tileBitmaps[0] = null;
			tileBitmaps[1] = null;
			tileBitmaps[2] = null;
		} else {

			progress.cityNumber++;
			tileBitmaps[1] = null;
			events.add(new Message2(2, progress.cityNumber, now));
		}

		// The board is reset before progress.save and board.save so that the saved state is the fresh
		// board for the new city.
		lostRound = true;
		resetBoard();

		setState(11);
		phase = 0;
		selectedRow = -1;
		selectedCol = -1;
		heldItem = -1;
		progress.save();
		board.save();
		bonusAnimation.reset();
		bonusAnimation.update();
		hopPath.clear();
		setShakeDeadline();
		setFreezeDeadline();
	}

	/**
	 * Zeroes the first 17 entries of a piece record, which marks it as empty; the array must have
	 * at least 17 elements.
	 */
	private void clearRecord(int[] list) {
		for (int i = 0; i < 17; i++)
			list[i] = 0;
	}

	/**
	 * Example: originX 100, cellSize 40 and column 4 give 260.
	 */
	private int columnToIconX(int column) {
		return originX + cellSize * column;
	}

	/**
	 * Acts only from userLevel 21 up. A pending specialTriggered (a whistle on a ghost) forces a spawn; otherwise, once now has
	 * passed freezeDeadline, the call moves that deadline 10 s on with setFreezeDeadline and has a 1
	 * in 15 chance. A spawn sets the cell to 132 and starts the animation with a duration of
	 * 10 to 14.
	 */
	private void maybeSpawnBonus(int col, int row) {
		if (progress.userLevel >= 21) {

			boolean shouldSpawn = false;

			if (specialTriggered) {
				specialTriggered = false;
				shouldSpawn = true;
			} else {
				if (now > freezeDeadline) {
					setFreezeDeadline();
					shouldSpawn = random.nextInt(15) == 0;
				}
			}
			if (shouldSpawn) {

				vibrate(300);
				sendCommand(3, 78, 0, 0);

				setCell(col, row, 132);
				bonusAnimation.limit = random.nextInt(5) + 10;
				bonusAnimation.lastTime = now;
				bonusAnimation.start(col, row);
				bonusAnimation.stage = 1;
				bonusAnimation.update();
			}
		}

	}

	/**
	 * Every call advances the medal progress for kind. Only when updateMedal returns true does it
	 * call addCoin medalLevels[kind] times and queue an Item from (x,y) to the centre of the
	 * counter area, offset by cursorOffset. redrawPending is set either way.
	 */
	private void queueEffect(int kind, int x, int y) {
		progress.medalScores[kind]++;

		boolean shouldSpawn = progress.updateMedal(kind);
		if (shouldSpawn) {

			int count = progress.medalLevels[kind];
			for (int i = 0; i < count; i++) {
				addCoin(kind, cellRects[19].centerX() - halfCell, cellRects[19].centerY()
						- halfCell);

			}
			bursts.add(new Item(kind, count, x, y, cellRects[19].centerX()
					- cursorOffset, cellRects[19].centerY() - cursorOffset, now));
		}
		redrawPending = true;
	}

	/**
	 * Handles a piece that lands on column cell[1], row cell[2]. A record whose cell[11] has
	 * reached the current userLevel, outside the centre row and column, becomes a sprite and is
	 * emptied. A flag in layer 2 starts a delayed move instead. Otherwise the decoration in layer
	 * 0 picks the reaction.
	 */
	private void processCell(int[] cell) {

		int c = cell[1];
		int r = cell[2];

		int lastState = cell[11];

		if (lastState >= progress.userLevel && c != 4 && r != 4) {
			sprites.add(new Sprite(8, c, r, columnToX(c), rowToY(r), now, 20,
					44, 0));
			clearRecord(cell);
			stateChanged = true;
			return;
		}

		if (board.tiles[2][r][c] == 1) {
			launchDelayedMove(cell, c, r);
			return;
		}

		int decoration = board.tiles[0][r][c];

		switch (decoration) {

		case 0:

			// The empty centre cell (4,4) has no reaction.
			if (c == 4 && r == 4) {
				break;
			}

			sendCommand(3, 59, 0, 0);

			// cityNumber % 4 picks the id set; city 6 gives 2, so cityObjects. Remainder 3 only spawns
			// at userLevel 23 or above, and it also stores a random rotation of 0, 90, 180 or 270
			// in layer 4.
			switch (progress.cityNumber % 4) {

			case 0:
				sprites.add(newMoveTask(8, c, r, GameProgress.cityAnimals
						[random.nextInt(GameProgress.cityAnimals.length)], random
						.nextInt(30) + 1));
				break;

			case 1:
				sprites.add(newMoveTask(8, c, r, GameProgress.cityGooblynes
						[random.nextInt(GameProgress.cityGooblynes.length)], random
						.nextInt(30) + 1));
				break;

			case 2:
				sprites.add(newMoveTask(8, c, r, GameProgress.cityObjects
						[random.nextInt(GameProgress.cityObjects.length)], random
						.nextInt(30) + 1));
				break;

			case 3:

				if (progress.userLevel >= 23) {

					sprites.add(newMoveTask(8, c, r, 128, random
							.nextInt(30) + 1));

					board.tiles[4][r][c] = random.nextInt(4) * 90;
				}

				break;
			}
			break;

		case 1:
		case 41:
		case 43:
		case 53:
		case 58:
		case 59:
		case 60:
		case 64:
		case 66:
		case 67:
		case 121:
		case 122:
		case 123:

			sendCommand(3, 49, 0, 0);

			// The delay falls between 10000 and 59999 in the units of now, the state is 0 or 1,
			// and the object id is 1 to 3.
			int delay = random.nextInt(50000) + 10000;
			int state = random.nextInt(2);
			int objectId = random.nextInt(3) + 1;
			timedEvents.add(new TimedEvent(2, now, delay, c, r, new int[] {
					state, objectId }));
			break;

		case 8:
			sendCommand(3, 6, 0, 0);
			sprites.add(newMoveTask(1, c, r, 0, random.nextInt(10) + 1));
			break;

		case 17:
			sendCommand(3, 60, 0, 0);
			sprites.add(newMoveTask(8, c, r, 18, 30));
			break;

		case 24:

			// trySpawnAt returns false when every record slot is taken; the decoration is then
			// kept and only a successful spawn clears the tile.
			if (trySpawnAt(c, r, 10, 20)) {
				sendCommand(3, 50, 0, 0);
				setCell(c, r, 0);
			}
			break;

		case 27:
		case 29:
		case 30:

			sendCommand(3, 60, 0, 0);
			sprites.add(newMoveTask(8, c, r, 90, 500));
			break;

		case 28:
			sendCommand(3, 60, 0, 0);
			sprites.add(newMoveTask(8, c, r, 65, 30));
			break;

		case 35:
		case 51:

			launchDelayedMove(cell, c, r);
			break;

		case 37:
		case 62:
		case 81:
		case 85:
		case 92:

			// A count of 5 marks a cell that is already armed, so a second piece does not reset
			// its stamp; the stamp is drawn from 10000 to 39999.
			if (board.counts[r][c] == 5) {
				break;
			}

			sendCommand(3, 60, 0, 0);

			board.counts[r][c] = 5;
			board.stamps[r][c] = random.nextInt(30000) + 10000;
			board.timers[r][c] = now;
			break;

		case 39:
			sendCommand(3, 60, 0, 0);
			sprites.add(newMoveTask(8, c, r, 40, 30));
			break;

		case 50:
			sendCommand(3, 60, 0, 0);
			sprites.add(newMoveTask(8, c, r, 52, 30));
			break;

		case 55:

			boolean spawn = trySpawnAt(c, r, 3, 20);
			if (spawn) {
				sendCommand(3, 10, 0, 0);
				setCell(c, r, 0);
			}
			break;

		case 63:
			sendCommand(3, 21, 0, 0);
			sprites.add(newMoveTask(8, c, r, 62, 30));
			break;

		case 75:
			sendCommand(3, 60, 0, 0);
			sprites.add(newMoveTask(8, c, r, 76, 30));
			break;

		case 77:
			sendCommand(3, 60, 0, 0);
			sprites.add(newMoveTask(8, c, r, 16, 30));
			break;

		case 82:
			sendCommand(3, 21, 0, 0);
			sprites.add(newMoveTask(8, c, r, 81, 30));
			break;

		case 84:
			sendCommand(3, 21, 0, 0);
			sprites.add(newMoveTask(8, c, r, 83, 30));
			break;

		case 94:
			sendCommand(3, 9, 0, 0);
			sprites.add(newMoveTask(8, c, r, 95, 30));
			break;

		case 99:
		case 102:

			// The spawn parameter runs from 50 to 149. On success, only layer 0 is cleared
			// directly, without going through setCell.
			if (trySpawnAt(c, r, 11, random.nextInt(100) + 50)) {
				sendCommand(3, 38, 0, 0);
				board.tiles[0][r][c] = 0;
			}
			break;

		case 108:
			sendCommand(3, 72, 0, 0);
			break;

		case 111:
			sendCommand(3, 21, 0, 0);
			sprites.add(newMoveTask(8, c, r, 112, 3));
			break;

		case 112:
			sendCommand(3, 21, 0, 0);
			sprites.add(newMoveTask(8, c, r, 111, 3));
			break;

		// Decoration 128 is placed by the empty-cell case only in cities where cityNumber % 4 is
		// 3; in every other city it turns into 129.
		case 128:
			if (progress.cityNumber % 4 != 3) {
				sendCommand(3, 77, 0, 0);
				sprites.add(newMoveTask(8, c, r, 129, 30));
			}
			break;

		case 130:
			sendCommand(3, 78, 0, 0);
			break;
		}
	}

	/**
	 * Returns false whenever quitRequested is set. Otherwise it returns false only when suspended is
	 * false, hasFocus is true and surfaceReady is true all at once.
	 */
	private boolean mustWait() {
		return (suspended || !hasFocus || !surfaceReady) && !quitRequested;
	}

	/**
	 * Takes a free record slot, sets its facing, type (slot 0) and parameter (slot 9), and then
	 * places it with advancePiece. Type 16 maps the tile rotation 90 to 0, 270 to 1 and 0 to 3,
	 * with any other value such as 180 giving 2; other types get a random facing from 0 to 3. The
	 * return value tells whether a slot was found.
	 */
	private boolean trySpawnAt(int col, int row, int type, int param2) {

		int index = findFreeSlot();
		boolean spawned = index != -1;
		if (spawned) {

			int[] slot = board.records[index];
			switch (type) {

			case 16:
				// Facing is taken from the tile's rotation in degrees
				switch (board.tiles[4][row][col]) {

				case 90:
					slot[6] = 0;
					break;

				case 270:
					slot[6] = 1;
					break;

				case 0:
					slot[6] = 3;
					break;

				default:
					slot[6] = 2;
					break;
				}
				break;

			default:
				slot[6] = random.nextInt(4);
				break;
			}

			slot[0] = type;
			slot[9] = param2;

			advancePiece(index, col, row, true);
		}

		return spawned;
	}

	private int rowToIconY(int row) {
		return originY + cellSize * row;
	}

	private void restoreState() {

		progress = ApplicationGooblyne.getData();
		// If the saved board cannot be loaded, a fresh board is built so that play can continue.
		if (!board.load()) {
			resetBoard();
		}
		bonusAnimation.refresh();
		tileBitmaps[3] = null;
	}

	/**
	 * Draws one medal bitmap per item type in a grid of tiles a quarter of the counter area's
	 * width. The cursor moves only when a bitmap exists, but the row wraps after each type index
	 * with remainder 3, not after a count of drawn tiles.
	 */
	private void drawCounters(int baseX, int baseY) {

		int tileSize = cellRects[19].width() / 4;

		int x = baseX;
		int y = baseY;

		// Four counters per row
		for (int type = 0; type < GameProgress.medalTypeCount; type++) {

			Bitmap bmp = bitmapCache.getBitmap(type, progress.medalLevels[type]);
			if (bmp != null) {

				cellRect.set(x, y, x + tileSize, y + tileSize);
				canvas.drawBitmap(bmp, sourceRect, cellRect, bitmapPaint);

				if (type % 4 == 3) {
					x = baseX;
					y += tileSize;
				} else {
					x += tileSize;
				}
			}
		}
	}

	/**
	 * Negative coordinates are replaced by halfCell. An amount of zero adds no caption, while
	 * negative amounts such as -500 are passed on.
	 */
	private void spawnCaption(int amount, int x, int y, int delay) {

		if (x < 0) {
			x = halfCell;
		}
		if (y < 0) {
			y = halfCell;
		}

		if (amount != 0) {
			addCaption(amount, x, y, delay);
		}
	}

	/**
	 * Applies a piece's action to its cell within the 9x9 grid; coordinates outside it are
	 * ignored. The decoration and the action in cell[0] together decide the effect, and cell[12]
	 * records what happened so that later pieces can react to it.
	 */
	private void interactCell(int[] cell) {

		int c = cell[1];
		int r = cell[2];

		if (c < 0 || r < 0 || c >= GRID_SIZE || r >= GRID_SIZE) {
			return;
		}

		int decoration = board.tiles[0][r][c];

		switch (decoration) {

		case 1:

			if (cell[0] != 15) {
				break;
			}

			spawnCaption(500, columnToX(c) + halfCell,
					rowToY(r) + halfCell, 0);

			sendCommand(3, 12, 0, 0);
			vibrate(200);

			cell[12] = 1;
			setState(12);
			// Clears the centre tile and records 1 in cell[12]; the branch for decorations 35, 44
			// and 51 puts 1 back at the centre when a record carrying that mark arrives.
			board.tiles[0][4][4] = 0;

			phase = 0;
			heldItem = -1;
			selectedRow = -1;
			selectedCol = -1;

			// Every cell with count 1 or 2 is moved to 3 and its timer restarted at now.
			for (int y = 0; y < GRID_SIZE; y++) {
				for (int x = 0; x < GRID_SIZE; x++) {

					switch (board.counts[y][x]) {
					case 1:
					case 2:
						board.counts[y][x] = 3;
						board.timers[y][x] = now;
						break;

					default:
						break;
					}
				}
			}

			stateChanged = true;
			break;

		case 4:
		case 5:
		case 6:

			if (cell[0] != 14) {
				break;
			}
			spawnCaption(30, columnToX(c) + halfCell, rowToY(r) + halfCell, 0);
			sendCommand(3, 89, 0, 0);
			cell[12] = 4;
			setCell(c, r, 0);
			stateChanged = true;
			break;

		case 35:
		case 44:
		case 51:

			if (cell[12] == 1) {
				board.tiles[0][4][4] = 1;
				setState(0);
				vibrate(500);
				spawnCaption(-500, columnToX(c) + halfCell, rowToY(r) + halfCell, 0);
			}
			sendCommand(3, 6, 0, 0);

			Sprite item = new Sprite(2, c, r, columnToX(c), rowToY(r), now,
					20, -1, 0);
			item.alive = false;
			sprites.add(item);
			clearRecord(cell);
			stateChanged = true;
			break;
		}

		// Runs after the decoration switch. A record emptied above has action 0 by now, so this
		// block is skipped for it.
		int action = cell[0];
		if (action == 12) {

			// Only an armed cell, with count 5, is cleared. Its decoration is copied into cell[12]
			// and its count returned to 0.
			if (board.counts[r][c] == 5) {
				spawnCaption(60, columnToX(c) + halfCell, rowToY(r) + halfCell, 0);
				sendCommand(3, 89, 0, 0);
				cell[12] = decoration;
				setCell(c, r, 0);
				board.counts[r][c] = 0;
				stateChanged = true;
			}
		}
	}

	/**
	 * Works only while bonusActive is set. The rotation becomes a direction index through % 360 /
	 * 45 % 8, so 270 gives 6, and neighbourDx and neighbourDy then give the neighbour. The neighbour
	 * must lie inside the grid and not already hold type; it is given zero count and rotation and
	 * then set to type. Returns true only when a cell was changed.
	 */
	private boolean tryTransform(int col, int row, int type) {

		if (bonusActive) {
			// Rotation in degrees, reduced to one of eight directions
			int dir = board.tiles[4][row][col] % 360 / 45 % 8;
			int dx = col + neighbourDx[dir];
			int dy = row + neighbourDy[dir];
			if (isInsideGrid(dx, dy) && board.tiles[0][dy][dx] != type) {

				board.counts[dy][dx] = 0;
				board.tiles[4][dy][dx] = 0;

				setCell(dx, dy, type);
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps a touch point to an inventory slot. Not flipped, with stripOffset 0, slotSize 150,
	 * slotsAcross 2 and panel top 0, the point (350,160) gives 2*2+1 = 5. Points at or before
	 * stripOffset, or results outside 0 to 65, give -1.
	 */
	private int pointToIndex(int x, int y) {

		int index;
		if (flipped) {

			if ((y - stripOffset) > 0) {
				index = slotsAcross * ((y - stripOffset) / slotSize)
						+ ((x - cellRects[2].left) / slotSize);
			} else {
				index = -1;
			}
		} else {

			if ((x - stripOffset) > 0) {
				index = slotsAcross * ((x - stripOffset) / slotSize)
						+ ((y - cellRects[2].top) / slotSize);
			} else {
				index = -1;
			}
		}

		if (index < 0 || index >= 66) {
			index = -1;
		}

		return index;
	}

	/**
	 * Euclidean distance rounded down plus one, so it is never below 1; (0,0) to (3,4) gives 6.
	 */
	private int distance(int x1, int y1, int x2, int y2) {

		int dx = Math.abs(x1 - x2);
		int dy = Math.abs(y1 - y2);
		return (int) Math.sqrt(dx * dx + dy * dy) + 1;
	}

	private Sprite newItem(int type, int c, int r) {
		return new Sprite(type, c, r, columnToX(c), rowToY(r), now, 20, 0, 0);
	}

	/**
	 * Splits the canvas into the inventory panel (cellRects[2]) and the rest (cellRects[3]);
	 * inventoryOnBottom decides which one comes first and flipped decides whether the split runs
	 * along x or y. It then sizes the slots, scales the bars, and places squares 12 to 16, then 20
	 * and 19, and the drawing origin.
	 */
	private void layoutRects() {

		int extra1 = 0;
		int extra2 = 0;

		if (progress.inventoryOnBottom) {

			if (flipped) {
				cellRects[2].set(boardX + boardSide, 0, canvasWidth, canvasHeight);
				cellRects[3].set(0, 0, boardX, canvasHeight);
			} else {
				cellRects[2].set(0, boardY + boardSide, canvasWidth, canvasHeight);
				cellRects[3].set(0, 0, canvasWidth, boardY);
			}

		} else {

			if (flipped) {
				cellRects[2].set(0, 0, boardX, canvasHeight);
				cellRects[3].set(boardX + boardSide, 0, canvasWidth, canvasHeight);
			} else {
				cellRects[2].set(0, 0, canvasWidth, boardY);
				cellRects[3].set(0, boardY + boardSide, canvasWidth, canvasHeight);
			}
		}

		// Three slots per line are kept only on a large screen where the slot would still be at
		// least 120 pixels; a panel 300 high gives 100, so it falls back to 2 slots of 150.
		slotsAcross = 3;
		if (flipped) {
			slotSize = cellRects[2].width() / slotsAcross;
		} else {
			slotSize = cellRects[2].height() / slotsAcross;
		}
		if (!ApplicationGooblyne.isLargeScreen() || slotSize < 120) {
			slotsAcross = 2;
			if (flipped) {
				slotSize = cellRects[2].width() / slotsAcross;
			} else {
				slotSize = cellRects[2].height() / slotsAcross;
			}
		}

		cursorOffset = slotSize / 2;

		boardOffsetY = slotSize * 2;

		// Bar images are scaled to the panel, keeping their aspect ratio
		if (flipped) {

			Rect rect;
			if (progress.inventoryOnBottom) {
				rect = cellRects[3];
			} else {
				rect = cellRects[2];
			}
			cellRects[4].set(rect.left, rect.top, rect.right,
					(int) ((float) rect.width() / barRectWide.width() * barRectWide.height()));
			cellRects[5].set(rect.left, rect.bottom
					- (int) ((float) rect.width() / barRectMedium.width() * barRectMedium.height()),
					rect.right, rect.bottom);
			// Strips 32 pixels thick line the two edges, the far one shifted inward by 9.
			cellRects[8].set(rect.left, rect.top, rect.left + 32, rect.bottom);
			cellRects[9].set(rect.right - 9, rect.top, rect.right + 32 - 9, rect.bottom);

			Rect otherRect;
			if (progress.inventoryOnBottom) {
				otherRect = cellRects[2];
			} else {
				otherRect = cellRects[3];
			}
			cellRects[6].set(otherRect.left, otherRect.top, otherRect.right,
					(int) ((float) otherRect.width() / barRectWide.width() * barRectWide.height()));
			cellRects[7].set(otherRect.left, otherRect.bottom
					- (int) ((float) otherRect.width() / barRectMedium.width() * barRectMedium.height()),
					otherRect.right, otherRect.bottom);
			cellRects[10].set(otherRect.left, otherRect.top, otherRect.left + 32, otherRect.bottom);
			cellRects[11].set(otherRect.right - 9, otherRect.top, otherRect.right + 32 - 9, otherRect.bottom);

		} else {

			Rect rect;
			if (progress.inventoryOnBottom) {
				rect = cellRects[3];
			} else {
				rect = cellRects[2];
			}
			cellRects[4].set(rect.left, rect.top,
					(int) ((float) rect.height() / barRectTall.height() * barRectTall.width()), rect.bottom);
			cellRects[5].set(rect.right
					- (int) ((float) rect.height() / barRectSlim.height() * barRectSlim.width()),
					rect.top, rect.right, rect.bottom);
			cellRects[8].set(rect.left, rect.bottom - 9, rect.right, rect.bottom + 32 - 9);
			cellRects[9].set(rect.left, rect.top, rect.right, rect.top + 32);

			Rect otherRect;
			if (progress.inventoryOnBottom) {
				otherRect = cellRects[2];
			} else {
				otherRect = cellRects[3];
			}
			cellRects[6].set(otherRect.left, otherRect.top,
					(int) ((float) otherRect.height() / barRectTall.height() * barRectTall.width()), otherRect.bottom);
			cellRects[7].set(otherRect.right
					- (int) ((float) otherRect.height() / barRectSlim.height() * barRectSlim.width()),
					otherRect.top, otherRect.right, otherRect.bottom);
			cellRects[10].set(otherRect.left, otherRect.bottom - 9, otherRect.right, otherRect.bottom + 32 - 9);
			cellRects[11].set(otherRect.left, otherRect.top, otherRect.right, otherRect.top + 32);
		}

		if (flipped) {
			extra2 = cellRects[4].height() / 2;
		} else {
			extra1 = cellRects[4].width() / 2;
		}

		// The square area is inset by labelPadding and by half of bar 4 along the split axis.
		int squareL = labelPadding + cellRects[3].left + extra1;
		int squareT = labelPadding + cellRects[3].top + extra2;
		int squareR = -labelPadding + cellRects[3].right - extra1;
		int squareB = -labelPadding + cellRects[3].bottom - extra2;

		int squareW = 0;
		int squareH = 0;

		if (flipped) {
			// Each square takes half of the available span minus gapSize; a span of 400 with a gap
			// of 10 gives 190.
			squareW = (squareR - squareL) / 2 - gapSize;
			squareH = squareW;
		} else {
			squareH = (squareB - squareT) / 2 - gapSize;
			squareW = squareH;
		}

		cellRects[12].set(squareL, squareT, squareL + squareW, squareT + squareH);
		cellRects[13].set(squareL + squareW + labelPadding, squareT, squareL + 2 * squareW + labelPadding, squareT + squareH);

		if (flipped) {

			if (progress.inventoryOnBottom) {
				cellRects[15].set(squareL, squareB - squareH, squareL + squareW, squareB);
				cellRects[16].set(labelPadding + squareL + squareW, squareB - squareH, labelPadding + squareL + 2 * squareW, squareB);
			} else {
				cellRects[16].set(squareL, squareB - squareH, squareL + squareW, squareB);
				cellRects[15].set(labelPadding + squareL + squareW, squareB - squareH, labelPadding + squareL + 2 * squareW, squareB);
			}
		} else {
			if (progress.inventoryOnBottom) {
				cellRects[15].set(squareR - squareW, squareT, squareR, squareT + squareH);
				cellRects[16].set(squareR - squareW, labelPadding + squareT + squareH, squareR, labelPadding + squareT + 2 * squareH);
			} else {
				cellRects[15].set(squareR - squareW, squareB - squareH, squareR, squareB);
				cellRects[16].set(squareR - squareW, -labelPadding + squareB - 2 * squareH, squareR, -labelPadding + squareB - squareH);
			}
		}

		cellRects[14].set(squareL, labelPadding + squareT + squareH, labelPadding + squareL + 2 * squareW, labelPadding + squareT + 2 * squareH);

		int w;
		int h;
		int wUnit;
		int hUnit;
		if (flipped) {
			wUnit = cellRects[14].left;
			hUnit = labelPadding + cellRects[14].bottom;
			w = wUnit + cellRects[14].width();
			h = hUnit + cellRects[14].height();
		} else {
			wUnit = labelPadding + cellRects[13].right;
			hUnit = cellRects[13].top;
			w = wUnit + cellRects[14].width();
			h = hUnit + cellRects[14].height();
		}

		// Rect 20 sits beside square 13, or below square 14 when flipped, and rect 19 sits
		// directly below rect 20; both are the size of square 14.
		cellRects[20].set(wUnit, hUnit, w, h);
		wUnit = cellRects[20].left;
		hUnit = labelPadding + cellRects[20].bottom;
		w = wUnit + cellRects[14].width();
		h = hUnit + cellRects[14].height();
		cellRects[19].set(wUnit, hUnit, w, h);
		// Origin for columnToIconX and rowToIconY, pulled back by cursorOffset so that coordinates
		// point at a cell's corner.
		originX = boardX + halfCell - cursorOffset;
		originY = boardY + halfCell - cursorOffset;
	}

	/**
	 * Writes the pixel rectangle of inventory slot index into cellRect. Not flipped, index 5 with
	 * slotsAcross 2 and slotSize 150 lands 300 to the right of stripOffset plus the panel's left
	 * edge and 150 below its top.
	 */
	private void layoutCell(int index) {
		int x;
		int y;
		if (flipped) {
			x = cellRects[2].left + (index % slotsAcross) * slotSize;
			y = stripOffset + cellRects[2].top + (index / slotsAcross) * slotSize;
		} else {
			x = stripOffset + cellRects[2].left + (index / slotsAcross) * slotSize;
			y = cellRects[2].top + (index % slotsAcross) * slotSize;
		}
		cellRect.set(x, y, x + slotSize, y + slotSize);
	}

	private void useCell(int[] list) {

		int c = list[1];
		int r = list[2];

		// A flag in layer 2 starts a move at once, ahead of any decoration handling.
		if (board.tiles[2][r][c] == 1) {
			launchMove(list, c, r);
			return;
		}

		int decoration = board.tiles[0][r][c];

		switch (decoration) {

		case 35:
		case 44:
		case 51:
			launchMove(list, c, r);
			break;

		case 47:
			sendCommand(3, 10, 0, 0);
			scheduleDrops(20, 1, 2000, columnToIconX(c), rowToIconY(r));
			// drawPieces laid out cellRect for this record at step 0, that is on cell (c, r).
			spawnCaption(200, cellRect.centerX(), cellRect.centerY(), 250);
			setCell(c, r, 39);
			break;

		case 130:
			sendCommand(3, 78, 0, 0);
			break;
		}
	}

	/**
	 * Restarts the bounce timer at now before switching to state 5.
	 */
	private void resetTimer() {
		bounceStartTime = now;
		setState(5);
	}

    // Applies the held item (heldItem) to the tapped tile and plays the resulting reaction.
    private void onTap(int x, int y) {
        if (isDropOnBoard(x, y)) {
            int tapCol = (x - boardX) / cellSize;
            int tapRow = (y - boardY) / cellSize;
            if (isOnPath(tapCol, tapRow)) {
                sendCommand(3, 46, 0, 0);
                refresh();
            } else {
                int curseItemUsed = 0;
                int curseRewarded = 0;
                int curseSound = 1;
                int[] seq = null;
                if (selectedCol != -1) {
                    int frozen;
                    if (board.counts[selectedRow][selectedCol] == 5) {
                        frozen = 1;
                    } else {
                        frozen = 0;
                    }
                    shrinkTime = now;
                    int cellX = columnToX(selectedCol);
                    int cellY = rowToY(selectedRow);
                    shrinkDist.set(cellX, cellY, cellSize + cellX, cellSize + cellY);
                    shrinkTileId = heldItem;
                    int tileType = board.tiles[0][selectedRow][selectedCol];
                    int dstShow = 1;
                    if (frozen != 0) {
                        // frozen tiles only accept a few tile types
                        switch (tileType) {
                            case 81:
                            case 85:
                            case 92:
                            case 113:
                                break;
                            default:
                                dstShow = 0;
                                sendCommand(3, 46, 0, 0);
                                selectedRow = -1;
                                selectedCol = -1;
                                heldItem = -1;
                                phase = 0;
                                break;
                        }
                    }
                    if (dstShow != 0) {
                        int reaction = 0;
                        int rewarded;
                        int itemUsed;
                        int nextType;
                        int points;
                        int sound;
                        // first: what the held item does to the tile
                        action: switch (heldItem) {
                            case 4:
                                switch (tileType) {
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 9:
                                    case 11:
                                    case 14:
                                    case 15:
                                    case 19:
                                    case 20:
                                    case 41:
                                    case 43:
                                    case 58:
                                    case 59:
                                    case 60:
                                    case 66:
                                    case 67:
                                    case 70:
                                    case 83:
                                    case 84:
                                    case 95:
                                    case 96:
                                    case 121:
                                    case 122:
                                    case 123:
                                    case 130:
                                        {
                                            sendCommand(3, 3, 0, 0);
                                            itemUsed = 1;
                                            sprites.add(new Sprite(1, selectedCol, selectedRow,
                                                    columnToX(selectedCol), rowToY(selectedRow), now, 5, 0, -progress.userLevel * 2));
                                            rewarded = 0;
                                            points = 0;
                                            sound = 20;
                                            nextType = -1;
                                            break action;
                                        }
                                    case 7:
                                    case 12:
                                    case 13:
                                    case 22:
                                    case 23:
                                    case 24:
                                    case 25:
                                    case 26:
                                    case 27:
                                    case 29:
                                    case 30:
                                    case 34:
                                    case 65:
                                    case 68:
                                    case 71:
                                    case 72:
                                    case 85:
                                    case 86:
                                    case 89:
                                    case 91:
                                    case 94:
                                    case 97:
                                        {
                                            sprites.add(newMoveTask(2, selectedCol, selectedRow, 10, 10));
                                            queueEffect(GameProgress.medalEggBaking, columnToX(selectedCol) + halfCell - cursorOffset, rowToY(selectedRow) + halfCell - cursorOffset);
                                            rewarded = 0;
                                            itemUsed = 1;
                                            nextType = -1;
                                            points = 0;
                                            sound = 3;
                                            break action;
                                        }
                                    case 106:
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    case 113:
                                        if (frozen != 0) {
                                            sendCommand(3, 3, 0, 0);
                                            itemUsed = 1;
                                            sprites.add(new Sprite(1, selectedCol, selectedRow,
                                                    columnToX(selectedCol), rowToY(selectedRow), now, 5, 0, -progress.userLevel * 2));
                                            rewarded = 0;
                                            points = 0;
                                            sound = 20;
                                            nextType = -1;
                                            break action;
                                        }
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    default:
                                        reaction = 1;
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 1;
                                        break action;
                                }
                            case 7:
                                switch (tileType) {
                                    case 4:
                                    case 9:
                                    case 11:
                                    case 14:
                                    case 19:
                                    case 20:
                                    case 41:
                                    case 43:
                                    case 44:
                                    case 53:
                                    case 58:
                                    case 59:
                                    case 60:
                                    case 64:
                                    case 66:
                                    case 67:
                                    case 70:
                                    case 83:
                                    case 95:
                                    case 96:
                                    case 102:
                                    case 103:
                                    case 104:
                                    case 105:
                                    case 107:
                                    case 108:
                                    case 109:
                                    case 110:
                                    case 111:
                                    case 112:
                                    case 113:
                                    case 114:
                                    case 116:
                                    case 117:
                                    case 118:
                                    case 119:
                                    case 120:
                                    case 121:
                                    case 122:
                                    case 123:
                                    case 130:
                                        board.counts[selectedRow][selectedCol] = 5;
                                        board.stamps[selectedRow][selectedCol] = random.nextInt(55000) + 5000;
                                        board.timers[selectedRow][selectedCol] = now;
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = -1;
                                        points = 1;
                                        sound = 53;
                                        break action;
                                    case 5:
                                        board.counts[selectedRow][selectedCol] = 5;
                                        board.stamps[selectedRow][selectedCol] = random.nextInt(55000) + 5000;
                                        board.timers[selectedRow][selectedCol] = now;
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = 4;
                                        points = 1;
                                        sound = 53;
                                        break action;
                                    case 6:
                                        board.counts[selectedRow][selectedCol] = 5;
                                        board.stamps[selectedRow][selectedCol] = random.nextInt(55000) + 5000;
                                        board.timers[selectedRow][selectedCol] = now;
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = 5;
                                        points = 1;
                                        sound = 53;
                                        break action;
                                    case 84:
                                        board.counts[selectedRow][selectedCol] = 5;
                                        board.stamps[selectedRow][selectedCol] = random.nextInt(55000) + 5000;
                                        board.timers[selectedRow][selectedCol] = now;
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = 83;
                                        points = 5;
                                        sound = 53;
                                        break action;
                                    case 106:
                                        reaction = 1;
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 1;
                                        break action;
                                    case 115:
                                        board.counts[selectedRow][selectedCol] = 5;
                                        board.stamps[selectedRow][selectedCol] = random.nextInt(55000) + 5000;
                                        board.timers[selectedRow][selectedCol] = now;
                                        collectMarkedCells();
                                        for (Point point : (ArrayList<Point>) cellsToClear) {
                                            if (board.counts[point.y][point.x] == 5) {
                                                for (int col = 0; col < GRID_SIZE; col++) {
                                                    board.tiles[2][point.y][col] = 0;
                                                }
                                                for (int row = 0; row < GRID_SIZE; row++) {
                                                    board.tiles[2][row][point.x] = 0;
                                                }
                                            }
                                        }
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = -1;
                                        points = 1;
                                        sound = 53;
                                        break action;
                                    default:
                                        reaction = 1;
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 1;
                                        break action;
                                }
                            case 8:
                                switch (tileType) {
                                    case 53:
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = -1;
                                        points = 1;
                                        sound = 26;
                                        break action;
                                    case 106:
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    case 113:
                                        if (frozen != 0) {
                                            explodeAt(selectedCol, selectedRow);
                                            rewarded = 1;
                                            itemUsed = 0;
                                            nextType = -1;
                                            points = 25;
                                            sound = 43;
                                            break action;
                                        }
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    default:
                                        explodeAt(selectedCol, selectedRow);
                                        rewarded = 1;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 25;
                                        sound = 43;
                                        break action;
                                }
                            case 9:
                                switch (tileType) {
                                    case 53:
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = -1;
                                        points = 1;
                                        sound = 26;
                                        break action;
                                    case 80:
                                        bonusStart = now;
                                        flashColor = Color.rgb(255, 235, 190);
                                        flashMode = 2;
                                        vibrate(800);
                                        sound = 5;
                                        rewarded = 1;
                                        for (int row = 0; row < GRID_SIZE; row++) {
                                            for (int col = 0; col < GRID_SIZE; col++) {
                                                switch (board.tiles[0][row][col]) {
                                                    case 64:
                                                        {
                                                            Sprite sprite = new Sprite(8,
                                                                    col, row, columnToX(col), rowToY(row), now, 20, 0, 999);
                                                            sprite.path = new int[]{37};
                                                            sprite.deadline = now + 3400L - 200L;
                                                            sprites.add(sprite);
                                                            break;
                                                        }
                                                    case 105:
                                                        {
                                                            Sprite sprite = new Sprite(8,
                                                                    col, row, columnToX(col), rowToY(row), now, 20, 0, 777);
                                                            sprite.path = new int[]{54};
                                                            sprite.deadline = now + 3400L - 200L;
                                                            sprites.add(sprite);
                                                            break;
                                                        }
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                        itemUsed = 0;
                                        nextType = 0;
                                        points = 125;
                                        break action;
                                    case 106:
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    case 113:
                                        if (frozen != 0) {
                                            flashMode = 3;
                                            startStorm();
                                            rewarded = 1;
                                            itemUsed = 0;
                                            nextType = -1;
                                            points = 220;
                                            sound = 5;
                                            break action;
                                        }
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    default:
                                        flashMode = 3;
                                        startStorm();
                                        rewarded = 1;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 220;
                                        sound = 5;
                                        break action;
                                }
                            case 10:
                                vibrate(300);
                                switch (tileType) {
                                    case 33:
                                        {
                                            sprites.add(newMoveTask(2, selectedCol, selectedRow, 31, 6));
                                            seq = new int[2];
                                            seq[0] = 6;
                                            seq[1] = 6;
                                            rewarded = 0;
                                            itemUsed = 1;
                                            nextType = -1;
                                            points = 0;
                                            sound = 6;
                                            break action;
                                        }
                                    case 35:
                                        {
                                            sprites.add(newMoveTask(1, selectedCol, selectedRow, -1, 1));
                                            rewarded = 0;
                                            itemUsed = 1;
                                            nextType = -1;
                                            points = 0;
                                            sound = 6;
                                            break action;
                                        }
                                    case 53:
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = -1;
                                        points = 1;
                                        sound = 26;
                                        break action;
                                    case 106:
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    case 113:
                                        if (frozen != 0) {
                                            sprites.add(newItem(1, selectedCol, selectedRow, 1));
                                            rewarded = 0;
                                            itemUsed = 1;
                                            nextType = -1;
                                            points = 0;
                                            sound = 6;
                                            break action;
                                        }
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    default:
                                        {
                                            sprites.add(newItem(1, selectedCol, selectedRow, 1));
                                            rewarded = 0;
                                            itemUsed = 1;
                                            nextType = -1;
                                            points = 0;
                                            sound = 6;
                                            break action;
                                        }
                                }
                            case 11:
                                switch (tileType) {
                                    case 32:
                                        reaction = 1;
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 1;
                                        break action;
                                    case 44:
                                        triggerShake();
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = -1;
                                        points = -150;
                                        sound = 20;
                                        break action;
                                    case 53:
                                        {
                                            if (progress.userLevel >= 23) {
                                                if (!tryFeed()) {
                                                    break;
                                                }
                                                rewarded = 1;
                                                itemUsed = 0;
                                                nextType = -1;
                                                points = 47;
                                                sound = 1;
                                                break action;
                                            }
                                            sprites.add(newMoveTask(7, selectedCol, selectedRow, 54, 500));
                                            rewarded = 1;
                                            itemUsed = 0;
                                            nextType = -1;
                                            points = 0;
                                            sound = 42;
                                            break action;
                                        }
                                    case 106:
                                    case 113:
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    default:
                                        if (!tryFeed()) {
                                            break;
                                        }
                                        rewarded = 1;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 47;
                                        sound = 1;
                                        break action;
                                }
                                rewarded = 0;
                                itemUsed = 0;
                                nextType = -1;
                                points = 0;
                                sound = 1;
                                break;
                            case 12:
                                switch (tileType) {
                                    case 4:
                                    case 9:
                                    case 11:
                                    case 14:
                                    case 15:
                                    case 19:
                                    case 20:
                                    case 41:
                                    case 43:
                                    case 53:
                                    case 58:
                                    case 59:
                                    case 60:
                                    case 64:
                                    case 66:
                                    case 67:
                                    case 70:
                                    case 83:
                                    case 84:
                                    case 95:
                                    case 96:
                                    case 102:
                                    case 103:
                                    case 104:
                                    case 105:
                                    case 107:
                                    case 109:
                                    case 110:
                                    case 111:
                                    case 112:
                                    case 113:
                                    case 114:
                                    case 115:
                                    case 116:
                                    case 117:
                                    case 118:
                                    case 120:
                                    case 121:
                                    case 122:
                                    case 123:
                                    case 130:
                                        triggerShake();
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = -1;
                                        points = 1;
                                        sound = 49;
                                        break action;
                                    case 5:
                                        triggerShake();
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = 4;
                                        points = 1;
                                        sound = 49;
                                        break action;
                                    case 6:
                                        triggerShake();
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = 5;
                                        points = 1;
                                        sound = 49;
                                        break action;
                                    case 106:
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    case 108:
                                        {
                                            int total = 0;
                                            int row = 0;
                                            while (row < GRID_SIZE) {
                                                int col = 0;
                                                int rowTotal = total;
                                                while (col < GRID_SIZE) {
                                                    int next;
                                                    if (board.tiles[0][row][col] != 108) {
                                                        next = rowTotal;
                                                    } else {
                                                        sprites.add(newDelayedTask(1, col, row, 0, 0, random.nextInt(300)));
                                                        next = rowTotal + 20;
                                                    }
                                                    col++;
                                                    rowTotal = next;
                                                }
                                                row++;
                                                total = rowTotal;
                                            }
                                            rewarded = 1;
                                            itemUsed = 0;
                                            nextType = -1;
                                            points = total;
                                            sound = 71;
                                            break action;
                                        }
                                    default:
                                        reaction = 1;
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 1;
                                        break action;
                                }
                            case 36:
                                {
                                    int outSound;
                                    int outPoints;
                                    int outType;
                                    int outRewarded;
                                    int outItemUsed;
                                    int outReaction;
                                    switch (tileType) {
                                        case 0:
                                            outRewarded = 1;
                                            outItemUsed = 0;
                                            outType = 49;
                                            outPoints = 1;
                                            outSound = 37;
                                            outReaction = 0;
                                            break;
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 8:
                                        case 32:
                                        case 44:
                                        case 49:
                                        case 115:
                                        case 130:
                                        case 132:
                                            outReaction = 0;
                                            outSound = 1;
                                            outPoints = 0;
                                            outType = -1;
                                            outItemUsed = 0;
                                            outRewarded = 0;
                                            break;
                                        case 35:
                                        case 117:
                                        case 118:
                                            outReaction = 1;
                                            outSound = 1;
                                            outPoints = 0;
                                            outType = -1;
                                            outItemUsed = 0;
                                            outRewarded = 0;
                                            break;
                                        case 53:
                                            outType = -1;
                                            outRewarded = 0;
                                            outItemUsed = 1;
                                            outPoints = 1;
                                            outSound = 26;
                                            outReaction = 0;
                                            break;
                                        case 106:
                                        case 113:
                                            outSound = 44;
                                            outPoints = 0;
                                            outType = -1;
                                            outRewarded = 0;
                                            outItemUsed = 0;
                                            outReaction = 0;
                                            break;
                                        default:
                                            {
                                                int delay = 100;
                                                int found = 0;
                                                int row = 0;
                                                while (row < GRID_SIZE) {
                                                    int rowFound = found;
                                                    int rowDelay = delay;
                                                    for (int col = 0; col < GRID_SIZE; col++) {
                                                        if (board.tiles[0][row][col] == 49) {
                                                            setCell(col, row, tileType);
                                                            spawnCaption(20, columnToX(col), rowToY(row), rowDelay);
                                                            rowDelay += 100;
                                                            board.counts[row][col] = 4;
                                                            board.timers[row][col] = now;
                                                            rowFound = 1;
                                                        }
                                                    }
                                                    row++;
                                                    delay = rowDelay;
                                                    found = rowFound;
                                                }
                                                if (found != 0) {
                                                    vibrate(200);
                                                    bonusStart = now;
                                                    flashColor = -16711681;
                                                    outRewarded = 1;
                                                    outItemUsed = 0;
                                                    outType = 0;
                                                    outPoints = 50;
                                                    outSound = 7;
                                                    outReaction = 0;
                                                    break;
                                                }
                                                outReaction = 0;
                                                outSound = 1;
                                                outPoints = 0;
                                                outType = -1;
                                                outItemUsed = 0;
                                                outRewarded = 0;
                                                break;
                                            }
                                    }
                                    reaction = outReaction;
                                    sound = outSound;
                                    points = outPoints;
                                    nextType = outType;
                                    rewarded = outRewarded;
                                    itemUsed = outItemUsed;
                                    break;
                                }
                            case 41:
                                switch (tileType) {
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 9:
                                    case 11:
                                    case 14:
                                    case 19:
                                    case 20:
                                    case 41:
                                    case 43:
                                    case 53:
                                    case 58:
                                    case 59:
                                    case 60:
                                    case 64:
                                    case 66:
                                    case 67:
                                    case 70:
                                    case 77:
                                    case 83:
                                    case 84:
                                    case 95:
                                    case 96:
                                    case 102:
                                    case 121:
                                    case 122:
                                    case 123:
                                    case 130:
                                    case 131:
                                        {
                                            itemUsed = 1;
                                            sprites.add(new Sprite(4, selectedCol, selectedRow,
                                                    columnToX(selectedCol), rowToY(selectedRow), now, 5, 0, -progress.userLevel * 2));
                                            rewarded = 0;
                                            points = 0;
                                            sound = 3;
                                            nextType = -1;
                                            break action;
                                        }
                                    case 106:
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    case 113:
                                        if (frozen != 0) {
                                            itemUsed = 1;
                                            sprites.add(new Sprite(4, selectedCol, selectedRow,
                                                    columnToX(selectedCol), rowToY(selectedRow), now, 5, 0, -progress.userLevel * 2));
                                            rewarded = 0;
                                            points = 0;
                                            sound = 3;
                                            nextType = -1;
                                            break action;
                                        }
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    default:
                                        reaction = 1;
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 1;
                                        break action;
                                }
                            case 59:
                                switch (tileType) {
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 70:
                                    case 130:
                                        reaction = 1;
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 1;
                                        break action;
                                    default:
                                        if (GameProgress.isCreature(tileType)) {
                                            rewarded = 0;
                                            itemUsed = 1;
                                            nextType = -1;
                                            points = 1;
                                            sound = 26;
                                            break action;
                                        }
                                        reaction = 1;
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 1;
                                        break action;
                                }
                            case 63:
                                switch (tileType) {
                                    case 106:
                                        curseSound = 44;
                                        break;
                                    case 113:
                                        if (frozen != 0) {
                                            Sprite sprite = new Sprite(9,
                                                    tapCol, tapRow, columnToX(tapCol), rowToY(tapRow), now, 15, 0, 1);
                                            sprite.alive = false;
                                            sprites.add(sprite);
                                            curseSound = 80;
                                            curseItemUsed = 1;
                                            break;
                                        }
                                        curseSound = 44;
                                        break;
                                    case 117:
                                        {
                                            Sprite sprite = new Sprite(8,
                                                    tapCol, tapRow, columnToX(tapCol), rowToY(tapRow), now, 15, 118, 150);
                                            sprite.alive = false;
                                            sprites.add(sprite);
                                            curseSound = 80;
                                            curseRewarded = 1;
                                            break;
                                        }
                                    case 127:
                                    case 130:
                                        curseSound = 78;
                                        break;
                                    default:
                                        if (GameProgress.isCreature(tileType)) {
                                            Sprite sprite = new Sprite(9,
                                                    tapCol, tapRow, columnToX(tapCol), rowToY(tapRow), now, 15, 0, 1);
                                            sprite.alive = false;
                                            sprites.add(sprite);
                                            curseSound = 80;
                                            curseItemUsed = 1;
                                            break;
                                        }
                                        reaction = 1;
                                        break;
                                }
                                rewarded = curseRewarded;
                                itemUsed = curseItemUsed;
                                nextType = -1;
                                points = 0;
                                sound = curseSound;
                                break;
                            default:
                                reaction = 1;
                                rewarded = 0;
                                itemUsed = 0;
                                nextType = -1;
                                points = 0;
                                sound = 1;
                                break;
                        }
                        int consume;
                        // second: how the tile itself reacts to the held item
                        tileReaction: {
                            if (reaction != 0) {
                                fallback: switch (tileType) {
                                    case 0:
                                        {
                                            int outSound;
                                            int outPoints;
                                            int outType;
                                            int outRewarded;
                                            int outConsume;
                                            switch (heldItem) {
                                                case 13:
                                                    outSound = 37;
                                                    outType = 61;
                                                    outRewarded = 1;
                                                    outPoints = 1;
                                                    outConsume = itemUsed;
                                                    break;
                                                case 30:
                                                    outSound = 37;
                                                    outType = 69;
                                                    outPoints = 1;
                                                    outConsume = 1;
                                                    outRewarded = rewarded;
                                                    break;
                                                case 37:
                                                    outSound = 37;
                                                    outType = 124;
                                                    outPoints = 1;
                                                    outConsume = 1;
                                                    outRewarded = rewarded;
                                                    break;
                                                case 39:
                                                    outSound = 37;
                                                    outType = 94;
                                                    outPoints = 1;
                                                    outConsume = 1;
                                                    outRewarded = rewarded;
                                                    break;
                                                case 62:
                                                    outSound = 37;
                                                    outType = 126;
                                                    outPoints = 1;
                                                    outConsume = 1;
                                                    outRewarded = rewarded;
                                                    break;
                                                default:
                                                    outSound = sound;
                                                    outPoints = points;
                                                    outType = nextType;
                                                    outRewarded = rewarded;
                                                    outConsume = itemUsed;
                                                    break;
                                            }
                                            sound = outSound;
                                            points = outPoints;
                                            nextType = outType;
                                            rewarded = outRewarded;
                                            consume = outConsume;
                                            break tileReaction;
                                        }
                                    case 4:
                                        switch (heldItem) {
                                            case 0:
                                            case 59:
                                                nextType = 5;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 1:
                                                sound = 51;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 8;
                                                break;
                                            case 2:
                                                sound = 20;
                                                itemUsed = 1;
                                                points = -5;
                                                break;
                                            case 3:
                                            case 6:
                                            case 19:
                                            case 20:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 26:
                                            case 27:
                                            case 28:
                                            case 29:
                                            case 30:
                                            case 31:
                                            case 32:
                                            case 33:
                                            case 34:
                                            case 35:
                                            case 44:
                                            case 49:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 56;
                                                break;
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                nextType = 5;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 5:
                                        switch (heldItem) {
                                            case 0:
                                            case 59:
                                                nextType = 6;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 1:
                                                sound = 51;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 8;
                                                break;
                                            case 2:
                                                nextType = 4;
                                                sound = 20;
                                                itemUsed = 1;
                                                points = -5;
                                                break;
                                            case 3:
                                            case 6:
                                            case 19:
                                            case 20:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 26:
                                            case 27:
                                            case 28:
                                            case 29:
                                            case 30:
                                            case 31:
                                            case 32:
                                            case 33:
                                            case 34:
                                            case 35:
                                            case 44:
                                            case 49:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 56;
                                                break;
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                nextType = 6;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 6:
                                        switch (heldItem) {
                                            case 0:
                                            case 59:
                                                sound = 51;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 3;
                                                break;
                                            case 1:
                                                sound = 51;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 8;
                                                break;
                                            case 2:
                                                nextType = 5;
                                                sound = 20;
                                                itemUsed = 1;
                                                points = -5;
                                                break;
                                            case 3:
                                            case 5:
                                            case 6:
                                            case 19:
                                            case 20:
                                            case 21:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 26:
                                            case 27:
                                            case 28:
                                            case 29:
                                            case 30:
                                            case 31:
                                            case 32:
                                            case 33:
                                            case 34:
                                            case 35:
                                            case 43:
                                            case 44:
                                            case 49:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 56;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 7:
                                        switch (heldItem) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 9;
                                                rewarded = 1;
                                                points = 4;
                                                queueEffect(GameProgress.medalEggBreakages, columnToX(selectedCol) + halfCell - cursorOffset, rowToY(selectedRow) + halfCell - cursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 9:
                                        switch (heldItem) {
                                            case 2:
                                                if (board.tiles[1][selectedRow][selectedCol] >= 3) {
                                                    sound = 20;
                                                    board.tiles[1][selectedRow][selectedCol] = 0;
                                                    sprites.add(new Sprite(2, selectedCol, selectedRow,
                                                            columnToX(selectedCol), rowToY(selectedRow), now, 20, 0, 0));
                                                    itemUsed = 1;
                                                    points = -25;
                                                    break;
                                                }
                                                sound = 26;
                                                board.tiles[1][selectedRow][selectedCol]++;
                                                board.tiles[4][selectedRow][selectedCol] = board.tiles[1][selectedRow][selectedCol] * 90;
                                                seq = new int[1];
                                                seq[0] = 4;
                                                rewarded = 1;
                                                points = 12;
                                                break;
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 19:
                                                {
                                                    sound = 36;
                                                    int[] angles = board.tiles[4][selectedRow];
                                                    int col = selectedCol;
                                                    board.tiles[1][selectedRow][selectedCol] = 0;
                                                    angles[col] = 0;
                                                    rewarded = 1;
                                                    points = 30;
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 11:
                                        switch (heldItem) {
                                            case 0:
                                            case 1:
                                                {
                                                    sound = 8;
                                                    int px = columnToX(selectedCol);
                                                    int py = rowToY(selectedRow);
                                                    setCell(selectedCol, selectedRow, 0);
                                                    if (selectedCol > 0 && (selectedCol - 1 != 4 || selectedRow != 4)
                                                            && board.tiles[0][selectedRow][selectedCol - 1] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py,
                                                                columnToX(selectedCol - 1), py, selectedCol, selectedRow, selectedCol - 1,
                                                                selectedRow, now, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol - 1, selectedRow)));
                                                    }
                                                    if (selectedRow > 0 && (selectedCol != 4 || selectedRow - 1 != 4)
                                                            && board.tiles[0][selectedRow - 1][selectedCol] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py, px,
                                                                rowToY(selectedRow - 1), selectedCol, selectedRow, selectedCol, selectedRow - 1,
                                                                now + 100L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol, selectedRow - 1)));
                                                    }
                                                    if (selectedCol < 8 && (selectedCol + 1 != 4 || selectedRow != 4)
                                                            && board.tiles[0][selectedRow][selectedCol + 1] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py,
                                                                columnToX(selectedCol + 1), py, selectedCol, selectedRow, selectedCol + 1,
                                                                selectedRow, now + 300L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol + 1, selectedRow)));
                                                    }
                                                    if (selectedRow < 8 && (selectedCol != 4 || selectedRow + 1 != 4)
                                                            && board.tiles[0][selectedRow + 1][selectedCol] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py, px,
                                                                rowToY(selectedRow + 1), selectedCol, selectedRow, selectedCol, selectedRow + 1,
                                                                now + 200L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol, selectedRow + 1)));
                                                    }
                                                    itemUsed = 1;
                                                    points = 1;
                                                    break;
                                                }
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 28:
                                            case 29:
                                            case 32:
                                                {
                                                    sound = 8;
                                                    int px = columnToX(selectedCol);
                                                    int py = rowToY(selectedRow);
                                                    setCell(selectedCol, selectedRow, 0);
                                                    if (selectedCol > 1 && (selectedCol - 2 != 4 || selectedRow != 4)
                                                            && board.tiles[0][selectedRow][selectedCol - 2] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py,
                                                                columnToX(selectedCol - 2), py, selectedCol, selectedRow, selectedCol - 2,
                                                                selectedRow, now, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol - 1, selectedRow)));
                                                    }
                                                    if (selectedRow > 1 && (selectedCol != 4 || selectedRow - 2 != 4)
                                                            && board.tiles[0][selectedRow - 2][selectedCol] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py, px,
                                                                rowToY(selectedRow - 2), selectedCol, selectedRow, selectedCol, selectedRow - 2,
                                                                now + 100L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol, selectedRow - 1)));
                                                    }
                                                    if (selectedCol < 7 && (selectedCol + 2 != 4 || selectedRow != 4)
                                                            && board.tiles[0][selectedRow][selectedCol + 2] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py,
                                                                columnToX(selectedCol + 2), py, selectedCol, selectedRow, selectedCol + 2,
                                                                selectedRow, now + 300L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol + 1, selectedRow)));
                                                    }
                                                    if (selectedRow < 7 && (selectedCol != 4 || selectedRow + 2 != 4)
                                                            && board.tiles[0][selectedRow + 2][selectedCol] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py, px,
                                                                rowToY(selectedRow + 2), selectedCol, selectedRow, selectedCol, selectedRow + 2,
                                                                now + 200L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol, selectedRow + 1)));
                                                    }
                                                    rewarded = 1;
                                                    points = 44;
                                                    break;
                                                }
                                            case 35:
                                            case 49:
                                                {
                                                    sound = 8;
                                                    int px = columnToX(selectedCol);
                                                    int py = rowToY(selectedRow);
                                                    setCell(selectedCol, selectedRow, 0);
                                                    if (selectedCol > 0 && (selectedCol - 1 != 4 || selectedRow != 4)
                                                            && board.tiles[0][selectedRow][selectedCol - 1] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py,
                                                                columnToX(selectedCol - 1), py, selectedCol, selectedRow, selectedCol - 1,
                                                                selectedRow, now + 400L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol - 1, selectedRow)));
                                                    }
                                                    if (selectedRow > 0 && (selectedCol != 4 || selectedRow - 1 != 4)
                                                            && board.tiles[0][selectedRow - 1][selectedCol] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py, px,
                                                                rowToY(selectedRow - 1), selectedCol, selectedRow, selectedCol, selectedRow - 1,
                                                                now + 500L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol, selectedRow - 1)));
                                                    }
                                                    if (selectedCol < 8 && (selectedCol + 1 != 4 || selectedRow != 4)
                                                            && board.tiles[0][selectedRow][selectedCol + 1] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py,
                                                                columnToX(selectedCol + 1), py, selectedCol, selectedRow, selectedCol + 1,
                                                                selectedRow, now + 700L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol + 1, selectedRow)));
                                                    }
                                                    if (selectedRow < 8 && (selectedCol != 4 || selectedRow + 1 != 4)
                                                            && board.tiles[0][selectedRow + 1][selectedCol] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py, px,
                                                                rowToY(selectedRow + 1), selectedCol, selectedRow, selectedCol, selectedRow + 1,
                                                                now + 600L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol, selectedRow + 1)));
                                                    }
                                                    if (selectedCol > 1 && (selectedCol - 2 != 4 || selectedRow != 4)
                                                            && board.tiles[0][selectedRow][selectedCol - 2] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py,
                                                                columnToX(selectedCol - 2), py, selectedCol, selectedRow, selectedCol - 2,
                                                                selectedRow, now, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol - 1, selectedRow)));
                                                    }
                                                    if (selectedRow > 1 && (selectedCol != 4 || selectedRow - 2 != 4)
                                                            && board.tiles[0][selectedRow - 2][selectedCol] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py, px,
                                                                rowToY(selectedRow - 2), selectedCol, selectedRow, selectedCol, selectedRow - 2,
                                                                now + 100L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol, selectedRow - 1)));
                                                    }
                                                    if (selectedCol < 7 && (selectedCol + 2 != 4 || selectedRow != 4)
                                                            && board.tiles[0][selectedRow][selectedCol + 2] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py,
                                                                columnToX(selectedCol + 2), py, selectedCol, selectedRow, selectedCol + 2,
                                                                selectedRow, now + 300L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol + 1, selectedRow)));
                                                    }
                                                    if (selectedRow < 7 && (selectedCol != 4 || selectedRow + 2 != 4)
                                                            && board.tiles[0][selectedRow + 2][selectedCol] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py, px,
                                                                rowToY(selectedRow + 2), selectedCol, selectedRow, selectedCol, selectedRow + 2,
                                                                now + 200L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol, selectedRow + 1)));
                                                    }
                                                    rewarded = 1;
                                                    points = 88;
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 12:
                                        switch (heldItem) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 13;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 13:
                                        switch (heldItem) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 14;
                                                rewarded = 1;
                                                points = 7;
                                                queueEffect(GameProgress.medalEggBreakages, columnToX(selectedCol) + halfCell - cursorOffset, rowToY(selectedRow) + halfCell - cursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 14:
                                        switch (heldItem) {
                                            case 5:
                                                sound = 34;
                                                nextType = 0;
                                                pushTowardEdge();
                                                rewarded = 1;
                                                points = 1;
                                                break;
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 15:
                                        switch (heldItem) {
                                            case 5:
                                                sound = 35;
                                                seq = new int[1];
                                                seq[0] = 7;
                                                rewarded = 1;
                                                points = 12;
                                                board.tiles[1][selectedRow][selectedCol]++;
                                                if (board.tiles[1][selectedRow][selectedCol] >= 3) {
                                                    nextType = 0;
                                                    board.tiles[1][selectedRow][selectedCol] = 0;
                                                }
                                                break;
                                            case 7:
                                                itemUsed = 1;
                                                points = 1;
                                                sound = 49;
                                                triggerShake();
                                                break;
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 35:
                                                sound = 36;
                                                points = 80;
                                                nextType = 0;
                                                rewarded = 1;
                                                seq = new int[5];
                                                seq[0] = 7;
                                                seq[1] = 7;
                                                seq[2] = 7;
                                                seq[3] = 7;
                                                seq[4] = 7;
                                                break;
                                            case 41:
                                                sound = 35;
                                                seq = new int[1];
                                                seq[0] = 5;
                                                rewarded = 1;
                                                points = 12;
                                                board.tiles[1][selectedRow][selectedCol]++;
                                                if (board.tiles[1][selectedRow][selectedCol] >= 3) {
                                                    board.tiles[1][selectedRow][selectedCol] = 0;
                                                    nextType = 0;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 16:
                                        switch (heldItem) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    points = 2;
                                                    Sprite sprite = new Sprite(1,
                                                            selectedCol, selectedRow, columnToX(selectedCol), rowToY(selectedRow), now, 5, 0, 15);
                                                    sprite.done = true;
                                                    sprite.path = new int[]{16};
                                                    sprites.add(sprite);
                                                    break;
                                                }
                                            case 5:
                                                sound = 34;
                                                seq = new int[1];
                                                seq[0] = 3;
                                                rewarded = 1;
                                                points = 11;
                                                board.tiles[1][selectedRow][selectedCol]++;
                                                if (board.tiles[1][selectedRow][selectedCol] >= 2) {
                                                    nextType = 0;
                                                    board.tiles[1][selectedRow][selectedCol] = 0;
                                                }
                                                break;
                                            case 7:
                                            case 14:
                                            case 15:
                                            case 21:
                                            case 26:
                                            case 41:
                                                sound = 3;
                                                itemUsed = 1;
                                                points = 1;
                                                nextType = 77;
                                                break;
                                            case 50:
                                                sound = 69;
                                                rewarded = 1;
                                                points = 12;
                                                seq = new int[1];
                                                seq[0] = 57;
                                                nextType = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 17:
                                        switch (heldItem) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    sprites.add(newMoveTask(2, selectedCol, selectedRow, 0, 1));
                                                    break;
                                                }
                                            case 14:
                                                sound = 32;
                                                nextType = 18;
                                                itemUsed = 1;
                                                points = 3;
                                                break;
                                            case 16:
                                                sound = 33;
                                                nextType = 21;
                                                itemUsed = 1;
                                                points = 5;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 18:
                                        switch (heldItem) {
                                            case 4:
                                                sound = 6;
                                                vibrate(350);
                                                for (int row = selectedRow - 1; row <= selectedRow + 1; row++) {
                                                    for (int col = selectedCol - 1; col <= selectedCol + 1; col++) {
                                                        if (col >= 0 && row >= 0 && col < GRID_SIZE && row < GRID_SIZE
                                                                && (col != 4 || row != 4)) {
                                                            sprites.add(new Sprite(2, col, row,
                                                                    columnToX(col), rowToY(row), now + random.nextInt(200),
                                                                    random.nextInt(50) + 50, 0, 0));
                                                        }
                                                    }
                                                }
                                                rewarded = 1;
                                                points = 21;
                                                break;
                                            case 14:
                                                sound = 31;
                                                seq = new int[1];
                                                seq[0] = 5;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 9;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 19:
                                        switch (heldItem) {
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 32:
                                                sound = 26;
                                                seq = new int[1];
                                                seq[0] = 38;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 105;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 20:
                                        switch (heldItem) {
                                            case 0:
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 19:
                                            case 20:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 26:
                                            case 28:
                                            case 29:
                                            case 30:
                                            case 31:
                                            case 32:
                                            case 33:
                                            case 35:
                                            case 38:
                                            case 39:
                                            case 42:
                                            case 44:
                                            case 49:
                                            case 60:
                                                sound = 26;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 22:
                                        switch (heldItem) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                {
                                                    sound = 28;
                                                    nextType = 34;
                                                    itemUsed = 1;
                                                    points = 1;
                                                    timedEvents.add(new TimedEvent(1, now, 700, selectedCol,
                                                            selectedRow, null));
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 23:
                                        switch (heldItem) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 70;
                                                rewarded = 1;
                                                points = 4;
                                                queueEffect(GameProgress.medalEggBreakages, columnToX(selectedCol) + halfCell - cursorOffset, rowToY(selectedRow) + halfCell - cursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 24:
                                        switch (heldItem) {
                                            case 47:
                                                sound = 28;
                                                if (trySpawnAt(selectedCol, selectedRow, 4, 30)) {
                                                    rewarded = 1;
                                                    points = 7;
                                                    queueEffect(GameProgress.medalEggBreakages, columnToX(selectedCol) + halfCell - cursorOffset, rowToY(selectedRow) + halfCell - cursorOffset);
                                                }
                                                nextType = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 25:
                                        switch (heldItem) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 20;
                                                rewarded = 1;
                                                points = 4;
                                                queueEffect(GameProgress.medalEggBreakages, columnToX(selectedCol) + halfCell - cursorOffset, rowToY(selectedRow) + halfCell - cursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 26:
                                        switch (heldItem) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                queueEffect(GameProgress.medalEggBreakages, columnToX(selectedCol) + halfCell - cursorOffset, rowToY(selectedRow) + halfCell - cursorOffset);
                                                nextType = 15;
                                                rewarded = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 27:
                                        switch (heldItem) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 29;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 28:
                                        switch (heldItem) {
                                            case 4:
                                            case 6:
                                            case 17:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                {
                                                    itemUsed = 1;
                                                    sprites.add(newMoveTask(1, selectedCol, selectedRow, 0, -25));
                                                    break;
                                                }
                                            case 38:
                                                nextType = 65;
                                                rewarded = 1;
                                                points = 25;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 29:
                                        switch (heldItem) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 30;
                                                itemUsed = 1;
                                                points = 2;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 30:
                                        switch (heldItem) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                if (trySpawnAt(selectedCol, selectedRow, 1, 120)) {
                                                    sendCommand(3, 38, 0, 0);
                                                    rewarded = 1;
                                                    points = 15;
                                                    queueEffect(GameProgress.medalEggBreakages, columnToX(selectedCol) + halfCell - cursorOffset, rowToY(selectedRow) + halfCell - cursorOffset);
                                                }
                                                nextType = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 31:
                                        switch (heldItem) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    Sprite sprite = newItem(1, selectedCol, selectedRow, 14);
                                                    sprite.path = new int[]{17};
                                                    sprite.done = true;
                                                    sprites.add(sprite);
                                                    itemUsed = 1;
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 32:
                                        lastTileCol = selectedCol;
                                        lastTileRow = selectedRow;
                                        selectedPixelX = columnToX(selectedCol);
                                        selectedPixelY = rowToY(selectedRow);
                                        if (progress.factoryItem4 != -1) {
                                            spinStartTime = now;
                                            setState(2);
                                            consume = itemUsed;
                                            break tileReaction;
                                        }
                                        addFactoryItem();
                                        consume = 1;
                                        break tileReaction;
                                    case 33:
                                        switch (heldItem) {
                                            case 52:
                                                if (board.tiles[1][selectedRow][selectedCol] >= 3) {
                                                    board.tiles[1][selectedRow][selectedCol] = 0;
                                                    sound = 6;
                                                    nextType = 0;
                                                    itemUsed = 1;
                                                    points = 1;
                                                    break;
                                                }
                                                sound = 67;
                                                board.tiles[1][selectedRow][selectedCol]++;
                                                seq = new int[2];
                                                seq[0] = 6;
                                                seq[1] = 6;
                                                rewarded = 1;
                                                points = 15;
                                                break;
                                            case 53:
                                                if (board.tiles[1][selectedRow][selectedCol] >= 3) {
                                                    board.tiles[1][selectedRow][selectedCol] = 0;
                                                    sound = 6;
                                                    nextType = 0;
                                                    itemUsed = 1;
                                                    points = 1;
                                                    break;
                                                }
                                                sound = 67;
                                                board.tiles[1][selectedRow][selectedCol]++;
                                                seq = new int[1];
                                                seq[0] = 6;
                                                rewarded = 1;
                                                points = 10;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 34:
                                        switch (heldItem) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 11;
                                                itemUsed = 1;
                                                points = 6;
                                                queueEffect(GameProgress.medalEggBreakages, columnToX(selectedCol) + halfCell - cursorOffset, rowToY(selectedRow) + halfCell - cursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 35:
                                        sound = 3;
                                        switch (heldItem) {
                                            case 5:
                                            case 21:
                                            case 41:
                                            case 43:
                                                {
                                                    sendCommand(3, 23, 0, 0);
                                                    sprites.add(newMoveTask(4, selectedCol, selectedRow, -1, 1));
                                                    consume = 1;
                                                    break tileReaction;
                                                }
                                            case 7:
                                                {
                                                    sendCommand(3, 23, 0, 0);
                                                    rewarded = 1;
                                                    seq = new int[1];
                                                    seq[0] = 5;
                                                    sprites.add(newMoveTask(4, selectedCol, selectedRow, -1, 12));
                                                    consume = itemUsed;
                                                    break tileReaction;
                                                }
                                            case 16:
                                                {
                                                    if (board.tiles[1][selectedRow][selectedCol] < 3) {
                                                        board.tiles[1][selectedRow][selectedCol]++;
                                                        sprites.add(newMoveTask(1, selectedCol, selectedRow, -1, 1));
                                                        rotationChanged = true;
                                                        if (trySpawnAt(selectedCol, selectedRow, 1, 120)) {
                                                            rewarded = 1;
                                                            points = 5;
                                                            sendCommand(3, 38, 0, 0);
                                                            consume = itemUsed;
                                                            break tileReaction;
                                                        }
                                                        break fallback;
                                                    }
                                                    sprites.add(newMoveTask(1, selectedCol, selectedRow, -1, 1));
                                                    consume = 1;
                                                    break tileReaction;
                                                }
                                            default:
                                                {
                                                    sprites.add(newMoveTask(1, selectedCol, selectedRow, -1, 1));
                                                    consume = 1;
                                                    break tileReaction;
                                                }
                                        }
                                    case 36:
                                        switch (heldItem) {
                                            case 4:
                                            case 14:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    sprites.add(newMoveTask(0, selectedCol, selectedRow, 0, 19));
                                                    break;
                                                }
                                            case 5:
                                                sound = 6;
                                                explodeAt(selectedCol, selectedRow);
                                                rewarded = 1;
                                                points = 22;
                                                seq = new int[5];
                                                seq[0] = 14;
                                                seq[1] = 14;
                                                seq[2] = 14;
                                                seq[3] = 14;
                                                seq[4] = 14;
                                                break;
                                            case 15:
                                                sound = 41;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 30;
                                                seq = new int[1];
                                                seq[0] = 26;
                                                break;
                                            case 41:
                                                sound = 6;
                                                explodeAt(selectedCol, selectedRow);
                                                rewarded = 1;
                                                points = 42;
                                                seq = new int[10];
                                                seq[0] = 14;
                                                seq[1] = 14;
                                                seq[2] = 14;
                                                seq[3] = 14;
                                                seq[4] = 14;
                                                seq[5] = 14;
                                                seq[6] = 14;
                                                seq[7] = 14;
                                                seq[8] = 14;
                                                seq[9] = 14;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 39:
                                        switch (heldItem) {
                                            case 22:
                                                nextType = 40;
                                                rewarded = 1;
                                                points = 3;
                                                break;
                                            case 23:
                                                nextType = 46;
                                                rewarded = 1;
                                                points = 3;
                                                break;
                                            case 30:
                                                nextType = 0;
                                                seq = new int[2];
                                                seq[0] = 30;
                                                seq[1] = 30;
                                                rewarded = 1;
                                                points = 6;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 40:
                                        switch (heldItem) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    sprites.add(newMoveTask(1, selectedCol, selectedRow, 39, 1));
                                                    break;
                                                }
                                            case 5:
                                                sound = 27;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 21;
                                                seq = new int[1];
                                                seq[0] = 24;
                                                break;
                                            case 41:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    sprites.add(new Sprite(4, selectedCol, selectedRow,
                                                            columnToX(selectedCol), rowToY(selectedRow), now, 5, 39, 1));
                                                    break;
                                                }
                                            case 51:
                                                sound = 21;
                                                rewarded = 1;
                                                nextType = 39;
                                                points = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 41:
                                        switch (heldItem) {
                                            case 2:
                                                {
                                                    itemUsed = 1;
                                                    sound = 20;
                                                    sprites.add(newMoveTask(1, selectedCol, selectedRow, 0, -15));
                                                    break;
                                                }
                                            case 3:
                                            case 25:
                                                sound = 26;
                                                rewarded = 1;
                                                points = 1;
                                                break;
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 24:
                                                sound = 26;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 24;
                                                seq = new int[1];
                                                seq[0] = 21;
                                                break;
                                            case 26:
                                                sound = 26;
                                                rewarded = 1;
                                                points = 7;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 42:
                                        switch (heldItem) {
                                            case 21:
                                                sound = 19;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 19;
                                                seq = new int[1];
                                                seq[0] = 28;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 43:
                                        switch (heldItem) {
                                            case 0:
                                            case 1:
                                            case 22:
                                            case 23:
                                            case 30:
                                            case 32:
                                                sound = 26;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 28:
                                                sound = 18;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 145;
                                                seq = new int[13];
                                                seq[0] = 8;
                                                seq[1] = 10;
                                                seq[2] = 14;
                                                seq[3] = 2;
                                                seq[4] = 6;
                                                seq[5] = 16;
                                                seq[6] = 25;
                                                seq[7] = 36;
                                                seq[8] = 5;
                                                seq[9] = 4;
                                                seq[10] = 1;
                                                seq[11] = 7;
                                                seq[12] = 23;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 44:
                                        switch (heldItem) {
                                            case 2:
                                            case 12:
                                                rewarded = 1;
                                                points = 99;
                                                sound = 49;
                                                conjureTile(44);
                                                break;
                                            case 3:
                                            case 33:
                                                sound = 26;
                                                itemUsed = 1;
                                                break;
                                            case 4:
                                            case 15:
                                            case 20:
                                            case 38:
                                                itemUsed = 1;
                                                points = -15;
                                                sound = 20;
                                                triggerShake();
                                                break;
                                            case 5:
                                            case 21:
                                            case 41:
                                            case 43:
                                                sound = 34;
                                                points = -15;
                                                itemUsed = 1;
                                                triggerShake();
                                                break;
                                            case 35:
                                                sound = 36;
                                                points = 80;
                                                nextType = 0;
                                                rewarded = 1;
                                                seq = new int[5];
                                                seq[0] = 8;
                                                seq[1] = 8;
                                                seq[2] = 8;
                                                seq[3] = 8;
                                                seq[4] = 8;
                                                break;
                                            case 46:
                                                {
                                                    sound = 58;
                                                    nextType = 0;
                                                    rewarded = 1;
                                                    points = 90;
                                                    trySpawnAt(selectedCol, selectedRow, 8, 60);
                                                    break;
                                                }
                                            case 48:
                                                sound = 36;
                                                sendCommand(3, 66, 0, 0);
                                                points = 100;
                                                itemUsed = 1;
                                                releaseAt(selectedCol, selectedRow, 2);
                                                break;
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 44;
                                                points = -5;
                                                itemUsed = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 46:
                                        switch (heldItem) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    sprites.add(newMoveTask(1, selectedCol, selectedRow, 39, 1));
                                                    break;
                                                }
                                            case 5:
                                                sound = 27;
                                                nextType = 47;
                                                rewarded = 1;
                                                points = 17;
                                                break;
                                            case 41:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    sprites.add(new Sprite(4, selectedCol, selectedRow,
                                                            columnToX(selectedCol), rowToY(selectedRow), now, 5, 39, 1));
                                                    break;
                                                }
                                            case 51:
                                                sound = 21;
                                                rewarded = 1;
                                                nextType = 39;
                                                points = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 47:
                                        switch (heldItem) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    sprites.add(newMoveTask(2, selectedCol, selectedRow, 39, 1));
                                                    itemUsed = 1;
                                                    break;
                                                }
                                            case 51:
                                            case 52:
                                                points = 1;
                                                sound = 37;
                                                nextType = 39;
                                                itemUsed = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 48:
                                        switch (heldItem) {
                                            case 30:
                                                sound = 19;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 21;
                                                seq = new int[1];
                                                seq[0] = 27;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 50:
                                        switch (heldItem) {
                                            case 16:
                                                nextType = 52;
                                                rewarded = 1;
                                                points = 3;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 51:
                                        switch (heldItem) {
                                            case 0:
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 14:
                                            case 16:
                                            case 18:
                                            case 19:
                                            case 22:
                                            case 23:
                                            case 26:
                                            case 27:
                                            case 28:
                                            case 29:
                                            case 30:
                                            case 32:
                                            case 33:
                                            case 35:
                                            case 38:
                                            case 39:
                                            case 42:
                                            case 45:
                                            case 46:
                                            case 49:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                            case 64:
                                            case 65:
                                                sound = 3;
                                                nextType = randomVariant(50);
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 5:
                                            case 21:
                                            case 41:
                                            case 43:
                                                {
                                                    sound = 3;
                                                    itemUsed = 1;
                                                    sprites.add(newMoveTask(4, selectedCol, selectedRow, randomVariant(50), 1));
                                                    break;
                                                }
                                            case 7:
                                                {
                                                    sound = 3;
                                                    nextType = randomVariant(50);
                                                    rewarded = 1;
                                                    points = 6;
                                                    seq = new int[1];
                                                    seq[0] = 5;
                                                    sprites.add(newMoveTask(4, selectedCol, selectedRow, -1, 0));
                                                    break;
                                                }
                                            case 24:
                                            case 25:
                                            case 57:
                                                if (trySpawnAt(selectedCol, selectedRow, 1, 120)) {
                                                    sound = 3;
                                                    sendCommand(3, 38, 0, 0);
                                                    nextType = randomVariant(50);
                                                    rewarded = 1;
                                                    points = 12;
                                                }
                                                break;
                                            case 31:
                                                sound = 3;
                                                nextType = randomVariant(50);
                                                rewarded = 1;
                                                points = 54;
                                                seq = new int[1];
                                                seq[0] = 32;
                                                break;
                                            case 34:
                                                sound = 3;
                                                nextType = randomVariant(50);
                                                rewarded = 1;
                                                points = 78;
                                                seq = new int[1];
                                                seq[0] = 35;
                                                break;
                                            case 58:
                                                {
                                                    sound = 6;
                                                    itemUsed = 1;
                                                    sprites.add(newMoveTask(1, selectedCol, selectedRow, 0, 1));
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 52:
                                        switch (heldItem) {
                                            case 4:
                                                sound = 3;
                                                nextType = 51;
                                                rewarded = 1;
                                                points = 9;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 53:
                                        {
                                            int outSound;
                                            switch (heldItem) {
                                                case 4:
                                                    {
                                                        sendCommand(3, 3, 0, 0);
                                                        Sprite sprite = newMoveTask(1, selectedCol, selectedRow, 0,
                                                                25);
                                                        sprite.path = new int[]{29};
                                                        sprite.done = true;
                                                        sprites.add(sprite);
                                                        outSound = 20;
                                                        break;
                                                    }
                                                case 5:
                                                case 21:
                                                case 43:
                                                    outSound = 34;
                                                    points = 1;
                                                    break;
                                                default:
                                                    outSound = 26;
                                                    points = 1;
                                                    break;
                                            }
                                            sound = outSound;
                                            consume = 1;
                                            break tileReaction;
                                        }
                                    case 54:
                                        switch (heldItem) {
                                            case 53:
                                                {
                                                    sound = 6;
                                                    nextType = 0;
                                                    rewarded = 1;
                                                    points = 20;
                                                    int count = random.nextInt(4) + 1;
                                                    for (int i = 0; i < count; i++) {
                                                        addDelayedCoin(columnToX(selectedCol), rowToY(selectedRow), i * 400);
                                                    }
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 55:
                                        switch (heldItem) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    sprites.add(new Sprite(1, selectedCol, selectedRow,
                                                            columnToX(selectedCol), rowToY(selectedRow), now, 5, 0, -20));
                                                    consume = 1;
                                                    break tileReaction;
                                                }
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                {
                                                    sound = 10;
                                                    nextType = 0;
                                                    rewarded = 1;
                                                    points = 9;
                                                    trySpawnAt(selectedCol, selectedRow, 3, 100);
                                                    consume = itemUsed;
                                                    break tileReaction;
                                                }
                                            default:
                                                sound = 10;
                                                consume = 1;
                                                break tileReaction;
                                        }
                                    case 56:
                                        switch (heldItem) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    points = 2;
                                                    Sprite sprite = newItem(1, selectedCol, selectedRow);
                                                    sprite.done = true;
                                                    sprite.path = new int[]{16};
                                                    sprites.add(sprite);
                                                    break;
                                                }
                                            case 5:
                                                sound = 34;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 6:
                                            case 47:
                                                nextType = 57;
                                                rewarded = 1;
                                                points = 4;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 57:
                                        switch (heldItem) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    itemUsed = 1;
                                                    sprites.add(newMoveTask(1, selectedCol, selectedRow, 0, -25));
                                                    break;
                                                }
                                            case 26:
                                                sound = 54;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 46;
                                                seq = new int[1];
                                                seq[0] = 33;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 58:
                                        switch (heldItem) {
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 20:
                                                sound = 66;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 50;
                                                seq = new int[1];
                                                seq[0] = 48;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 59:
                                        switch (heldItem) {
                                            case 3:
                                                sound = 26;
                                                nextType = 79;
                                                rewarded = 1;
                                                points = 16;
                                                break;
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 60:
                                        rollPrize: switch (heldItem) {
                                            case 0:
                                            case 1:
                                            case 22:
                                            case 23:
                                            case 30:
                                            case 32:
                                            case 49:
                                                sound = 26;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 2:
                                                {
                                                    sound = 20;
                                                    itemUsed = 1;
                                                    sprites.add(new Sprite(1, selectedCol, selectedRow,
                                                            columnToX(selectedCol), rowToY(selectedRow), now, 5, 0, -progress.userLevel * 2));
                                                    break;
                                                }
                                            case 3:
                                            case 19:
                                            case 20:
                                            case 21:
                                            case 24:
                                            case 25:
                                            case 27:
                                            case 28:
                                            case 29:
                                            case 31:
                                            case 34:
                                            case 35:
                                            case 38:
                                                sound = 55;
                                                itemUsed = 1;
                                                break;
                                            case 5:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 33:
                                                sound = 26;
                                                nextType = 0;
                                                itemUsed = 1;
                                                // rare jackpots, otherwise a small or a mixed prize
                                                switch (random.nextInt(1000)) {
                                                    case 0:
                                                        points = 1000;
                                                        if (progress.userLevel >= 11) {
                                                            seq = new int[7];
                                                            seq[0] = 9;
                                                            seq[1] = 9;
                                                            seq[2] = 9;
                                                            seq[3] = 9;
                                                            seq[4] = 9;
                                                            seq[5] = 9;
                                                            seq[6] = 9;
                                                        }
                                                        break rollPrize;
                                                    case 1:
                                                        points = 1000;
                                                        if (progress.userLevel >= 16) {
                                                            seq = new int[10];
                                                            seq[0] = 53;
                                                            seq[1] = 53;
                                                            seq[2] = 53;
                                                            seq[3] = 53;
                                                            seq[4] = 53;
                                                            seq[5] = 53;
                                                            seq[6] = 53;
                                                            seq[7] = 53;
                                                            seq[8] = 53;
                                                            seq[9] = 53;
                                                        }
                                                        break rollPrize;
                                                    default:
                                                        if (random.nextBoolean()) {
                                                            points = 300;
                                                            seq = new int[4];
                                                            seq[0] = 6;
                                                            seq[1] = 6;
                                                            seq[2] = 6;
                                                            seq[3] = 6;
                                                            break rollPrize;
                                                        }
                                                        points = 1;
                                                        seq = new int[37];
                                                        seq[0] = 6;
                                                        seq[1] = 6;
                                                        seq[2] = 6;
                                                        seq[3] = 6;
                                                        seq[4] = 5;
                                                        seq[5] = 5;
                                                        seq[6] = 5;
                                                        seq[7] = 5;
                                                        seq[8] = 4;
                                                        seq[9] = 4;
                                                        seq[10] = 4;
                                                        seq[11] = 4;
                                                        seq[12] = 10;
                                                        seq[13] = 10;
                                                        seq[14] = 10;
                                                        seq[15] = 10;
                                                        seq[16] = 21;
                                                        seq[17] = 21;
                                                        seq[18] = 21;
                                                        seq[19] = 21;
                                                        seq[20] = 1;
                                                        seq[21] = 1;
                                                        seq[22] = 1;
                                                        seq[23] = 1;
                                                        seq[24] = 3;
                                                        seq[25] = 3;
                                                        seq[26] = 3;
                                                        seq[27] = 3;
                                                        seq[28] = 0;
                                                        seq[29] = 2;
                                                        seq[30] = 13;
                                                        seq[31] = 14;
                                                        seq[32] = 22;
                                                        seq[33] = 11;
                                                        seq[34] = 23;
                                                        seq[35] = 27;
                                                        seq[36] = 30;
                                                        break rollPrize;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 61:
                                        switch (heldItem) {
                                            case 12:
                                                if (now - lastChainTime > 1500L) {
                                                    sound = 11;
                                                    lastChainTime = now;
                                                    rewarded = 1;
                                                    points = 35;
                                                    blockedKeys.clear();
                                                    visitedKeys.clear();
                                                    fireLaser(selectedCol, selectedRow);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 64:
                                        switch (heldItem) {
                                            case 4:
                                                {
                                                    sound = 20;
                                                    sendCommand(3, 3, 0, 0);
                                                    nextType = 0;
                                                    itemUsed = 1;
                                                    Sprite sprite = newMoveTask(1, selectedCol, selectedRow, 0,
                                                            -55);
                                                    sprite.done = true;
                                                    sprite.path = new int[]{16};
                                                    sprites.add(sprite);
                                                    break;
                                                }
                                            case 5:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 65:
                                        switch (heldItem) {
                                            case 4:
                                            case 6:
                                            case 17:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                {
                                                    itemUsed = 1;
                                                    sprites.add(newMoveTask(1, selectedCol, selectedRow, 0, -25));
                                                    break;
                                                }
                                            case 12:
                                            case 40:
                                                sound = 9;
                                                nextType = 66;
                                                rewarded = 1;
                                                points = 65;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 66:
                                        switch (heldItem) {
                                            case 0:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 32:
                                                sound = 9;
                                                rewarded = 1;
                                                points = 1;
                                                break;
                                            case 5:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 30:
                                                sound = 9;
                                                nextType = 67;
                                                rewarded = 1;
                                                points = 90;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 67:
                                        switch (heldItem) {
                                            case 0:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 32:
                                                sound = 9;
                                                rewarded = 1;
                                                points = 1;
                                                break;
                                            case 5:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 68:
                                        switch (heldItem) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 9;
                                                bounceFrames = 3;
                                                bounceX = columnToX(selectedCol) + halfCell;
                                                bounceY = rowToY(selectedRow) + halfCell;
                                                bounceIconIndex = random.nextInt(progress.levelTable.length);
                                                bounceStartTime = now;
                                                scaleX = random.nextInt(60) - 30;
                                                scaleY = 0.0F;
                                                setState(3);
                                                queueEffect(GameProgress.medalEggBreakages, bounceX - cursorOffset, bounceY - cursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 69:
                                        switch (heldItem) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    Sprite sprite = newMoveTask(1, selectedCol, selectedRow, 0, 3);
                                                    sprite.path = new int[]{16};
                                                    sprites.add(sprite);
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 70:
                                        switch (heldItem) {
                                            case 0:
                                            case 59:
                                                sound = 51;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 1;
                                                break;
                                            case 1:
                                                sound = 51;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 3;
                                                break;
                                            case 2:
                                                sound = 20;
                                                itemUsed = 1;
                                                points = -5;
                                                break;
                                            case 3:
                                            case 19:
                                            case 20:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 26:
                                            case 27:
                                            case 28:
                                            case 29:
                                            case 30:
                                            case 31:
                                            case 32:
                                            case 33:
                                            case 34:
                                            case 35:
                                            case 44:
                                            case 49:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 56;
                                                break;
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                rewarded = 1;
                                                points = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 71:
                                        switch (heldItem) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                {
                                                    sound = 28;
                                                    int tile;
                                                    do {
                                                        tile = random.nextInt(66);
                                                    } while (tile == 44 || tile == 65 || tile == 63
                                                            || tile == 61 || tile == 43);
                                                    seq = new int[1];
                                                    seq[0] = tile;
                                                    nextType = 0;
                                                    itemUsed = 1;
                                                    points = 40;
                                                    queueEffect(GameProgress.medalEggBreakages, columnToX(selectedCol) + halfCell - cursorOffset, rowToY(selectedRow) + halfCell - cursorOffset);
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 72:
                                        switch (heldItem) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 0;
                                                itemUsed = 1;
                                                points = 50;
                                                addDelayedCoin(columnToX(selectedCol), rowToY(selectedRow), 200);
                                                queueEffect(GameProgress.medalEggBreakages, columnToX(selectedCol) + halfCell - cursorOffset, rowToY(selectedRow) + halfCell - cursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 73:
                                        switch (heldItem) {
                                            case 12:
                                                sound = 24;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 15;
                                                seq = new int[1];
                                                seq[0] = 40;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 74:
                                        switch (heldItem) {
                                            case 40:
                                                sound = 24;
                                                rewarded = 1;
                                                points = 50;
                                                bonusStart = now;
                                                flashColor = -256;
                                                refillBoard();
                                                board.tiles[1][selectedRow][selectedCol]++;
                                                if (board.tiles[1][selectedRow][selectedCol] >= 2) {
                                                    board.tiles[1][selectedRow][selectedCol] = 0;
                                                    nextType = 0;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 75:
                                        switch (heldItem) {
                                            case 12:
                                            case 40:
                                                sound = 24;
                                                nextType = 76;
                                                rewarded = 1;
                                                points = 14;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 76:
                                        switch (heldItem) {
                                            case 5:
                                                sound = 23;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 22;
                                                seq = new int[1];
                                                seq[0] = 41;
                                                break;
                                            case 7:
                                                sound = 23;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 22;
                                                seq = new int[1];
                                                seq[0] = 5;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 77:
                                        switch (heldItem) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    points = 2;
                                                    Sprite sprite = new Sprite(1,
                                                            selectedCol, selectedRow, columnToX(selectedCol), rowToY(selectedRow), now, 5, 0, 15);
                                                    sprite.done = true;
                                                    sprite.path = new int[]{16};
                                                    sprites.add(sprite);
                                                    break;
                                                }
                                            case 5:
                                                sound = 34;
                                                rewarded = 1;
                                                points = 5;
                                                nextType = 16;
                                                break;
                                            case 50:
                                                sound = 69;
                                                rewarded = 1;
                                                points = 12;
                                                seq = new int[1];
                                                seq[0] = 57;
                                                nextType = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 78:
                                        switch (heldItem) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    itemUsed = 1;
                                                    Sprite sprite = newMoveTask(1, selectedCol, selectedRow, 0, 1);
                                                    sprite.done = true;
                                                    sprite.path = new int[]{16};
                                                    sprites.add(sprite);
                                                    break;
                                                }
                                            case 45:
                                                sound = 22;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 25;
                                                seq = new int[1];
                                                seq[0] = 46;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 80:
                                        switch (heldItem) {
                                            case 51:
                                            case 52:
                                                sound = 67;
                                                nextType = 98;
                                                rewarded = 1;
                                                points = 30;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 81:
                                        switch (heldItem) {
                                            case 52:
                                                if (board.counts[selectedRow][selectedCol] == 5) {
                                                    itemUsed = 1;
                                                    board.counts[selectedRow][selectedCol] = 0;
                                                    int item = GameProgress.marbleChestTools[random.nextInt(GameProgress.marbleChestTools.length)];
                                                    Sprite sprite = newMoveTask(7, selectedCol, selectedRow, 82,
                                                            66);
                                                    sprite.path = new int[]{item, item, item};
                                                    sprites.add(sprite);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 83:
                                        switch (heldItem) {
                                            case 5:
                                                sound = 34;
                                                rewarded = 1;
                                                points = 1;
                                                break;
                                            case 6:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 21;
                                                nextType = 84;
                                                if (random.nextInt(4) == 0) {
                                                    sendCommand(3, 47, 0, 0);
                                                    rewarded = 1;
                                                    points = 40;
                                                    seq = new int[5];
                                                    seq[0] = 47;
                                                    seq[1] = 47;
                                                    seq[2] = 47;
                                                    seq[3] = 47;
                                                    seq[4] = 47;
                                                    break;
                                                }
                                                if (random.nextInt(200) == 0) {
                                                    sendCommand(3, 47, 0, 0);
                                                    rewarded = 1;
                                                    points = 1000;
                                                    seq = new int[5];
                                                    seq[0] = 9;
                                                    seq[1] = 9;
                                                    seq[2] = 9;
                                                    seq[3] = 9;
                                                    seq[4] = 9;
                                                    break;
                                                }
                                                itemUsed = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 84:
                                        switch (heldItem) {
                                            case 5:
                                                sound = 34;
                                                rewarded = 1;
                                                points = 1;
                                                break;
                                            case 26:
                                                sound = 21;
                                                nextType = 83;
                                                rewarded = 1;
                                                points = 55;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 85:
                                        switch (heldItem) {
                                            case 47:
                                                if (board.counts[selectedRow][selectedCol] == 5) {
                                                    board.counts[selectedRow][selectedCol] = 0;
                                                    sound = 28;
                                                    itemUsed = 1;
                                                    queueEffect(GameProgress.medalEggBreakages, columnToX(selectedCol) + halfCell - cursorOffset, rowToY(selectedRow) + halfCell - cursorOffset);
                                                    Sprite sprite = newMoveTask(8, selectedCol, selectedRow, 0,
                                                            100);
                                                    if (random.nextBoolean()) {
                                                        sprite.path = new int[]{40, 40, 40, 40, 40};
                                                    } else {
                                                        sprite.path = new int[]{7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
                                                    }
                                                    sprites.add(sprite);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 86:
                                        switch (heldItem) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                {
                                                    sound = 48;
                                                    sprites.add(newMoveTask(7, selectedCol, selectedRow, GameProgress.magicEggObjects[random.nextInt(GameProgress.magicEggObjects.length)],
                                                            random.nextInt(90) + 11));
                                                    itemUsed = 1;
                                                    queueEffect(GameProgress.medalEggBreakages, columnToX(selectedCol) + halfCell - cursorOffset, rowToY(selectedRow) + halfCell - cursorOffset);
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 87:
                                        switch (heldItem) {
                                            case 4:
                                                {
                                                    sendCommand(3, 3, 0, 0);
                                                    sprites.add(newMoveTask(2, selectedCol, selectedRow, 88, 14));
                                                    queueEffect(GameProgress.medalEggBaking, columnToX(selectedCol) + halfCell - cursorOffset, rowToY(selectedRow) + halfCell - cursorOffset);
                                                    itemUsed = 1;
                                                    break;
                                                }
                                            case 47:
                                                rewarded = 1;
                                                points = 12;
                                                sound = 28;
                                                sendCommand(3, 16, 0, 0);
                                                sendCommand(3, 20, 0, 0);
                                                nextType = 0;
                                                animIndex = 2;
                                                board.clearBits();
                                                board.bits[selectedRow][selectedCol] = now;
                                                // the wave spreads out from the tapped cell
                                                for (int row = 0; row < GRID_SIZE; row++) {
                                                    for (int col = 0; col < GRID_SIZE; col++) {
                                                        board.bits[row][col] = now + distance(col, row, selectedCol, selectedRow)
                                                                * (random.nextInt(100) + 200);
                                                    }
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 89:
                                        switch (heldItem) {
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 44;
                                                points = 33;
                                                rewarded = 1;
                                                queueEffect(GameProgress.medalEggBreakages, columnToX(selectedCol) + halfCell - cursorOffset, rowToY(selectedRow) + halfCell - cursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 90:
                                        {
                                            if (board.tiles[1][selectedRow][selectedCol] < 5) {
                                                board.tiles[1][selectedRow][selectedCol]++;
                                                sound = 68;
                                                points = board.tiles[1][selectedRow][selectedCol] * 100;
                                                switch (heldItem) {
                                                    case 1:
                                                        seq = new int[10];
                                                        seq[0] = 1;
                                                        seq[1] = 1;
                                                        seq[2] = 1;
                                                        seq[3] = 1;
                                                        seq[4] = 1;
                                                        seq[5] = 1;
                                                        seq[6] = 1;
                                                        seq[7] = 1;
                                                        seq[8] = 1;
                                                        seq[9] = 1;
                                                        consume = 1;
                                                        break tileReaction;
                                                    default:
                                                        if (random.nextBoolean()) {
                                                            seq = new int[3];
                                                            seq[0] = heldItem;
                                                            seq[1] = heldItem;
                                                            seq[2] = heldItem;
                                                            consume = 1;
                                                            break tileReaction;
                                                        }
                                                        seq = new int[4];
                                                        seq[0] = heldItem;
                                                        seq[1] = heldItem;
                                                        seq[2] = heldItem;
                                                        seq[3] = heldItem;
                                                        consume = 1;
                                                        break tileReaction;
                                                }
                                            }
                                            sound = 6;
                                            sprites.add(newMoveTask(2, selectedCol, selectedRow, 0, -1000));
                                            consume = 1;
                                            break tileReaction;
                                        }
                                    case 91:
                                        switch (heldItem) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 64;
                                                nextType = 0;
                                                points = GameProgress.levelCost(progress.userLevel + 1) / 5;
                                                itemUsed = 1;
                                                queueEffect(GameProgress.medalEggBreakages, columnToX(selectedCol) + halfCell - cursorOffset, rowToY(selectedRow) + halfCell - cursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 92:
                                        switch (heldItem) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    itemUsed = 1;
                                                    sprites.add(new Sprite(1, selectedCol, selectedRow,
                                                            columnToX(selectedCol), rowToY(selectedRow), now, 5, 0, 1));
                                                    break;
                                                }
                                            case 47:
                                                if (frozen != 0) {
                                                    sendCommand(3, 65, 0, 0);
                                                    releaseAt(selectedCol, selectedRow, 3);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 93:
                                        counter: switch (heldItem) {
                                            case 53:
                                                switch (board.tiles[1][selectedRow][selectedCol]) {
                                                    case 0:
                                                        sound = 44;
                                                        board.tiles[1][selectedRow][selectedCol]++;
                                                        rewarded = 1;
                                                        points = 50;
                                                        break counter;
                                                    case 1:
                                                        sound = 55;
                                                        board.tiles[1][selectedRow][selectedCol]++;
                                                        rewarded = 1;
                                                        points = 100;
                                                        break counter;
                                                    case 2:
                                                        sound = 20;
                                                        board.tiles[1][selectedRow][selectedCol]++;
                                                        rewarded = 1;
                                                        points = 150;
                                                        break counter;
                                                    case 3:
                                                        sound = 6;
                                                        board.tiles[1][selectedRow][selectedCol]++;
                                                        rewarded = 1;
                                                        points = 200;
                                                        break counter;
                                                    default:
                                                        board.tiles[1][selectedRow][selectedCol] = 0;
                                                        sound = 43;
                                                        nextType = 0;
                                                        rewarded = 1;
                                                        points = 250;
                                                        break counter;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 94:
                                        switch (heldItem) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 81;
                                                nextType = 95;
                                                points = 15;
                                                rewarded = 1;
                                                queueEffect(GameProgress.medalEggBreakages, columnToX(selectedCol) + halfCell - cursorOffset, rowToY(selectedRow) + halfCell - cursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 95:
                                        switch (heldItem) {
                                            case 30:
                                                sound = 81;
                                                nextType = 96;
                                                points = 25;
                                                rewarded = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 96:
                                        switch (heldItem) {
                                            case 24:
                                                {
                                                    int px = columnToX(selectedCol);
                                                    int py = rowToY(selectedRow);
                                                    Effect2 effect = new Effect2(96,
                                                            px, py, px, rowToY(selectedRow + 1), selectedCol, selectedRow, selectedCol,
                                                            selectedRow + 1, now, 180, 0);
                                                    effect.originCol = selectedCol;
                                                    effect.originRow = selectedRow;
                                                    effect.mode = 1;
                                                    pendingMoves.add(effect);
                                                    sound = 81;
                                                    nextType = 0;
                                                    points = 32;
                                                    rewarded = 1;
                                                    break;
                                                }
                                            case 49:
                                                {
                                                    int px = columnToX(selectedCol);
                                                    int py = rowToY(selectedRow);
                                                    Effect2 effect = new Effect2(96,
                                                            px, py, px, rowToY(selectedRow + 1), selectedCol, selectedRow, selectedCol,
                                                            selectedRow + 1, now, 180, 0);
                                                    effect.originCol = selectedCol;
                                                    effect.originRow = selectedRow;
                                                    effect.mode = 2;
                                                    pendingMoves.add(effect);
                                                    sound = 81;
                                                    nextType = 0;
                                                    points = 32;
                                                    rewarded = 1;
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 97:
                                        switch (heldItem) {
                                            case 47:
                                                {
                                                    sound = 28;
                                                    itemUsed = 1;
                                                    queueEffect(GameProgress.medalEggBreakages, columnToX(selectedCol) + halfCell - cursorOffset, rowToY(selectedRow) + halfCell - cursorOffset);
                                                    Sprite sprite = newMoveTask(8, selectedCol, selectedRow, 0, 17);
                                                    sprite.path = new int[]{GameProgress.tricolorEggItems[random.nextInt(GameProgress.tricolorEggItems.length)]};
                                                    sprites.add(sprite);
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 98:
                                        switch (heldItem) {
                                            case 53:
                                                sound = 67;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 40;
                                                addDelayedCoin(columnToX(selectedCol), rowToY(selectedRow), 200);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 99:
                                        switch (heldItem) {
                                            case 58:
                                                {
                                                    if (trySpawnAt(selectedCol, selectedRow, 11, random.nextInt(100) + 50)) {
                                                        sendCommand(3, 38, 0, 0);
                                                        nextType = 0;
                                                        points = 15;
                                                        rewarded = 1;
                                                        break;
                                                    }
                                                    sound = 6;
                                                    points = 0;
                                                    sprites.add(newMoveTask(2, selectedCol, selectedRow, 0, 0));
                                                    itemUsed = 1;
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 100:
                                        switch (heldItem) {
                                            case 51:
                                            case 52:
                                                sound = 67;
                                                nextType = 101;
                                                rewarded = 1;
                                                points = 11;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 101:
                                        switch (heldItem) {
                                            case 53:
                                                sound = 67;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 15;
                                                seq = new int[]{55};
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 102:
                                        {
                                            int spawnType = 0;
                                            int spawnPoints = 0;
                                            switch (heldItem) {
                                                case 35:
                                                    spawnType = 13;
                                                    sound = 26;
                                                    spawnPoints = 50;
                                                    break;
                                                case 37:
                                                    spawnType = 14;
                                                    sound = 47;
                                                    spawnPoints = 20;
                                                    break;
                                                case 49:
                                                    spawnType = 12;
                                                    sound = 47;
                                                    spawnPoints = 150;
                                                    break;
                                                case 54:
                                                    spawnType = 15;
                                                    sound = 47;
                                                    spawnPoints = 120;
                                                    break;
                                                case 55:
                                                    spawnType = 11;
                                                    sound = 47;
                                                    spawnPoints = random.nextInt(100) + 50;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (spawnType != 0) {
                                                if (trySpawnAt(selectedCol, selectedRow, spawnType, spawnPoints)) {
                                                    sendCommand(3, 38, 0, 0);
                                                    board.tiles[1][selectedRow][selectedCol]++;
                                                    if (board.tiles[1][selectedRow][selectedCol] >= 3) {
                                                        board.tiles[1][selectedRow][selectedCol] = 0;
                                                        nextType = 0;
                                                    }
                                                    points = 14;
                                                    rewarded = 1;
                                                    consume = itemUsed;
                                                    break tileReaction;
                                                }
                                                sound = 6;
                                                points = 0;
                                                sprites.add(newMoveTask(2, selectedCol, selectedRow, 0, 0));
                                                consume = 1;
                                                break tileReaction;
                                            }
                                            break;
                                        }
                                    case 103:
                                        switch (heldItem) {
                                            case 1:
                                                switch (board.tiles[4][selectedRow][selectedCol]) {
                                                    case 0:
                                                        board.tiles[4][selectedRow][selectedCol] = 90;
                                                        break;
                                                    case 90:
                                                        board.tiles[4][selectedRow][selectedCol] = 180;
                                                        break;
                                                    case 180:
                                                        board.tiles[4][selectedRow][selectedCol] = 270;
                                                        break;
                                                    default:
                                                        board.tiles[4][selectedRow][selectedCol] = 0;
                                                        break;
                                                }
                                                sound = 26;
                                                rewarded = 1;
                                                points = 25;
                                                rotationChanged = true;
                                                break;
                                            case 48:
                                                {
                                                    int moved = 0;
                                                    int px = columnToX(selectedCol);
                                                    int py = rowToY(selectedRow);
                                                    switch (board.tiles[4][selectedRow][selectedCol]) {
                                                        case 0:
                                                            if (selectedRow < 8 && (selectedCol != 4 || selectedRow + 1 != 4)) {
                                                                pendingMoves.add(new Effect2(103, px,
                                                                        py, px, rowToY(selectedRow + 1), selectedCol, selectedRow,
                                                                        selectedCol, selectedRow + 1, now, 1000,
                                                                        computeAngle(selectedCol, selectedRow, selectedCol, selectedRow + 1)));
                                                                moved = 1;
                                                            }
                                                            break;
                                                        case 90:
                                                            if (selectedCol > 0 && (selectedCol - 1 != 4 || selectedRow != 4)) {
                                                                pendingMoves.add(new Effect2(103, px,
                                                                        py, columnToX(selectedCol - 1), py, selectedCol, selectedRow,
                                                                        selectedCol - 1, selectedRow, now, 1000,
                                                                        computeAngle(selectedCol, selectedRow, selectedCol - 1, selectedRow)));
                                                                moved = 1;
                                                            }
                                                            break;
                                                        case 180:
                                                            if (selectedRow > 0 && (selectedCol != 4 || selectedRow - 1 != 4)) {
                                                                pendingMoves.add(new Effect2(103, px,
                                                                        py, px, rowToY(selectedRow - 1), selectedCol, selectedRow,
                                                                        selectedCol, selectedRow - 1, now, 1000,
                                                                        computeAngle(selectedCol, selectedRow, selectedCol, selectedRow - 1)));
                                                                moved = 1;
                                                            }
                                                            break;
                                                        case 270:
                                                            if (selectedCol < 8 && (selectedCol + 1 != 4 || selectedRow != 4)) {
                                                                pendingMoves.add(new Effect2(103, px,
                                                                        py, columnToX(selectedCol + 1), py, selectedCol, selectedRow,
                                                                        selectedCol + 1, selectedRow, now, 1000,
                                                                        computeAngle(selectedCol, selectedRow, selectedCol + 1, selectedRow)));
                                                                moved = 1;
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    if (moved != 0) {
                                                        sound = 8;
                                                        sendCommand(3, 66, 0, 0);
                                                        rewarded = 1;
                                                        points = 50;
                                                        setCell(selectedCol, selectedRow, 0);
                                                    }
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 105:
                                        switch (heldItem) {
                                            case 13:
                                                {
                                                    sound = 11;
                                                    itemUsed = 1;
                                                    Sprite sprite = newMoveTask(8, selectedCol, selectedRow, 0, 50);
                                                    sprite.path = new int[]{54};
                                                    sprites.add(sprite);
                                                    break;
                                                }
                                            case 64:
                                                sound = 82;
                                                rewarded = 1;
                                                specialTriggered = true;
                                                points = 10;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 106:
                                        switch (heldItem) {
                                            case 0:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 1;
                                                consume = 1;
                                                break tileReaction;
                                            case 1:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 0;
                                                consume = 1;
                                                break tileReaction;
                                            case 5:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 7;
                                                consume = 1;
                                                break tileReaction;
                                            case 7:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 5;
                                                consume = 1;
                                                break tileReaction;
                                            case 22:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 23;
                                                consume = 1;
                                                break tileReaction;
                                            case 23:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 22;
                                                consume = 1;
                                                break tileReaction;
                                            case 27:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 30;
                                                consume = 1;
                                                break tileReaction;
                                            case 28:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 21;
                                                consume = 1;
                                                break tileReaction;
                                            case 32:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 31;
                                                consume = 1;
                                                break tileReaction;
                                            case 33:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 26;
                                                consume = 1;
                                                break tileReaction;
                                            case 35:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 34;
                                                consume = 1;
                                                break tileReaction;
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                consume = 1;
                                                break tileReaction;
                                            case 46:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 45;
                                                consume = 1;
                                                break tileReaction;
                                            case 60:
                                                rewarded = 1;
                                                sound = 26;
                                                points = 5;
                                                consume = itemUsed;
                                                break tileReaction;
                                            case 61:
                                                {
                                                    sound = 80;
                                                    sendCommand(3, 20, 0, 0);
                                                    Sprite sprite = newMoveTask(9, selectedCol, selectedRow, 0,
                                                            500);
                                                    sprite.path = new int[]{65};
                                                    sprites.add(sprite);
                                                    consume = 1;
                                                    break tileReaction;
                                                }
                                            case 64:
                                                sound = 84;
                                                rewarded = 1;
                                                switch (bonusAnimation.stage) {
                                                    case 1:
                                                    case 2:
                                                    case 3:
                                                        setCell(bonusAnimation.path.get(1).x, bonusAnimation.path.get(1).y, 130);
                                                        bonusAnimation.stage = 4;
                                                        points = 30;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                consume = itemUsed;
                                                break tileReaction;
                                            default:
                                                break fallback;
                                        }
                                    case 107:
                                        switch (heldItem) {
                                            case 64:
                                                sound = 83;
                                                rewarded = 1;
                                                switch (bonusAnimation.stage) {
                                                    case 1:
                                                    case 2:
                                                        bonusAnimation.stage = 3;
                                                        points = 20;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                consume = itemUsed;
                                                break tileReaction;
                                            default:
                                                sound = 91;
                                                consume = itemUsed;
                                                break tileReaction;
                                        }
                                    case 108:
                                        {
                                            sound = 72;
                                            Sprite sprite = newMoveTask(1, selectedCol, selectedRow, 0, 1);
                                            sprite.originX = 998;
                                            sprites.add(sprite);
                                            consume = 1;
                                            break tileReaction;
                                        }
                                    case 109:
                                        bonus: switch (heldItem) {
                                            case 2:
                                                if (tryTransform(selectedCol, selectedRow, 7)) {
                                                    sound = 14;
                                                    points = 3;
                                                    itemUsed = 1;
                                                }
                                                break;
                                            case 3:
                                                if (tryTransform(selectedCol, selectedRow, 59)) {
                                                    sound = 14;
                                                    points = 3;
                                                    itemUsed = 1;
                                                }
                                                break;
                                            case 14:
                                                if (tryTransform(selectedCol, selectedRow, 17)) {
                                                    sound = 14;
                                                    points = 3;
                                                    itemUsed = 1;
                                                }
                                                break;
                                            case 20:
                                                if (tryTransform(selectedCol, selectedRow, 58)) {
                                                    sound = 14;
                                                    points = 3;
                                                    itemUsed = 1;
                                                }
                                                break;
                                            case 21:
                                                if (tryTransform(selectedCol, selectedRow, 42)) {
                                                    sound = 14;
                                                    points = 3;
                                                    itemUsed = 1;
                                                }
                                                break;
                                            case 30:
                                                if (tryTransform(selectedCol, selectedRow, 48)) {
                                                    sound = 14;
                                                    points = 3;
                                                    itemUsed = 1;
                                                }
                                                break;
                                            case 64:
                                                sound = 83;
                                                rewarded = 1;
                                                switch (bonusAnimation.stage) {
                                                    case 1:
                                                    case 2:
                                                        bonusAnimation.stage = 3;
                                                        points = 20;
                                                        break bonus;
                                                    default:
                                                        break bonus;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 110:
                                        bonus: switch (heldItem) {
                                            case 5:
                                            case 21:
                                            case 41:
                                                sound = 87;
                                                break;
                                            case 43:
                                                flashMode = 4;
                                                flashColor = Color.rgb(255, 250, 220);
                                                bonusStart = now;
                                                sound = 86;
                                                rewarded = 1;
                                                points = 500;
                                                for (int row = 0; row < GRID_SIZE; row++) {
                                                    for (int col = 0; col < GRID_SIZE; col++) {
                                                        if (col != 4 || row != 4) {
                                                            shuffleCount = 0;
                                                            board.tiles[0][row][col] = 92;
                                                            board.tiles[4][row][col] = random.nextInt(360);
                                                        }
                                                    }
                                                }
                                                break;
                                            case 64:
                                                sound = 84;
                                                rewarded = 1;
                                                switch (bonusAnimation.stage) {
                                                    case 1:
                                                    case 2:
                                                    case 3:
                                                        setCell(bonusAnimation.path.get(1).x, bonusAnimation.path.get(1).y, 130);
                                                        bonusAnimation.stage = 4;
                                                        points = 30;
                                                        break bonus;
                                                    default:
                                                        break bonus;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 111:
                                        switch (heldItem) {
                                            case 0:
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 20:
                                            case 26:
                                            case 28:
                                            case 29:
                                            case 31:
                                            case 32:
                                            case 33:
                                            case 34:
                                            case 35:
                                            case 38:
                                            case 39:
                                            case 44:
                                            case 49:
                                                sound = 74;
                                                itemUsed = 1;
                                                points = 1;
                                                nextType = 112;
                                                break;
                                            case 5:
                                            case 21:
                                            case 41:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                nextType = 112;
                                                break;
                                            case 18:
                                                if (board.tiles[1][selectedRow][selectedCol] < 3) {
                                                    board.tiles[1][selectedRow][selectedCol]++;
                                                    sound = 31;
                                                    rewarded = 1;
                                                    points = 30;
                                                    seq = new int[1];
                                                    seq[0] = 5;
                                                    if (board.tiles[1][selectedRow][selectedCol] >= 3) {
                                                        board.tiles[1][selectedRow][selectedCol] = 0;
                                                        nextType = 0;
                                                    }
                                                }
                                                break;
                                            case 64:
                                                sound = 82;
                                                rewarded = 1;
                                                specialTriggered = true;
                                                points = 10;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 112:
                                        bonus: switch (heldItem) {
                                            case 0:
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 20:
                                            case 26:
                                            case 28:
                                            case 29:
                                            case 31:
                                            case 32:
                                            case 33:
                                            case 34:
                                            case 35:
                                            case 38:
                                            case 39:
                                            case 44:
                                            case 49:
                                                sound = 26;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 5:
                                            case 21:
                                            case 41:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 19:
                                                sound = 73;
                                                rewarded = 1;
                                                points = 45;
                                                nextType = 111;
                                                break;
                                            case 64:
                                                sound = 83;
                                                rewarded = 1;
                                                switch (bonusAnimation.stage) {
                                                    case 1:
                                                    case 2:
                                                        bonusAnimation.stage = 3;
                                                        points = 20;
                                                        break bonus;
                                                    default:
                                                        break bonus;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 113:
                                        switch (heldItem) {
                                            case 64:
                                                sound = 82;
                                                rewarded = 1;
                                                specialTriggered = true;
                                                points = 10;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 114:
                                        switch (heldItem) {
                                            case 19:
                                                sound = 90;
                                                rewarded = 1;
                                                points = 50;
                                                // moves one step toward the board centre
                                                if (selectedRow < 4) {
                                                    pendingMoves.add(new Effect2(114, columnToX(selectedCol),
                                                            rowToY(selectedRow), columnToX(selectedCol), rowToY(selectedRow + 1), selectedCol, selectedRow,
                                                            selectedCol, selectedRow + 1, now, 6000, 0));
                                                } else if (selectedRow > 4) {
                                                    pendingMoves.add(new Effect2(114, columnToX(selectedCol),
                                                            rowToY(selectedRow), columnToX(selectedCol), rowToY(selectedRow - 1), selectedCol, selectedRow,
                                                            selectedCol, selectedRow - 1, now, 6000, 180));
                                                } else if (selectedCol < 4) {
                                                    pendingMoves.add(new Effect2(114, columnToX(selectedCol),
                                                            rowToY(selectedRow), columnToX(selectedCol + 1), rowToY(selectedRow), selectedCol, selectedRow,
                                                            selectedCol + 1, selectedRow, now, 6000, 270));
                                                } else {
                                                    pendingMoves.add(new Effect2(114, columnToX(selectedCol),
                                                            rowToY(selectedRow), columnToX(selectedCol - 1), rowToY(selectedRow), selectedCol, selectedRow,
                                                            selectedCol - 1, selectedRow, now, 6000, 90));
                                                }
                                                board.tiles[4][selectedRow][selectedCol] = 0;
                                                setCell(selectedCol, selectedRow, 8);
                                                break;
                                            case 64:
                                                sound = 82;
                                                rewarded = 1;
                                                specialTriggered = true;
                                                points = 10;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 115:
                                        switch (heldItem) {
                                            case 64:
                                                sound = 82;
                                                rewarded = 1;
                                                specialTriggered = true;
                                                points = 10;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 116:
                                        switch (heldItem) {
                                            case 64:
                                                sound = 82;
                                                rewarded = 1;
                                                specialTriggered = true;
                                                points = 10;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 117:
                                        bonus: switch (heldItem) {
                                            case 36:
                                                rewarded = 1;
                                                points = 99;
                                                sound = 49;
                                                conjureTile(49);
                                                break;
                                            case 64:
                                                sound = 83;
                                                rewarded = 1;
                                                switch (bonusAnimation.stage) {
                                                    case 1:
                                                    case 2:
                                                        bonusAnimation.stage = 3;
                                                        points = 20;
                                                        break bonus;
                                                    default:
                                                        break bonus;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 118:
                                        bonus: switch (heldItem) {
                                            case 36:
                                                rewarded = 1;
                                                points = 5;
                                                sound = 88;
                                                conjureTile(53);
                                                break;
                                            case 50:
                                                rewarded = 1;
                                                points = 299;
                                                sound = 88;
                                                seq = new int[5];
                                                seq[0] = 50;
                                                seq[1] = 50;
                                                seq[2] = 50;
                                                seq[3] = 50;
                                                seq[4] = 50;
                                                nextType = 0;
                                                break;
                                            case 64:
                                                sound = 84;
                                                sendCommand(3, 88, 0, 0);
                                                rewarded = 1;
                                                switch (bonusAnimation.stage) {
                                                    case 1:
                                                    case 2:
                                                    case 3:
                                                        setCell(bonusAnimation.path.get(1).x, bonusAnimation.path.get(1).y, 130);
                                                        bonusAnimation.stage = 4;
                                                        points = 30;
                                                        break bonus;
                                                    default:
                                                        break bonus;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 119:
                                        bonus: switch (heldItem) {
                                            case 1:
                                                switch (board.tiles[4][selectedRow][selectedCol]) {
                                                    case 0:
                                                        board.tiles[4][selectedRow][selectedCol] = 90;
                                                        break;
                                                    case 90:
                                                        board.tiles[4][selectedRow][selectedCol] = 180;
                                                        break;
                                                    case 180:
                                                        board.tiles[4][selectedRow][selectedCol] = 270;
                                                        break;
                                                    default:
                                                        board.tiles[4][selectedRow][selectedCol] = 0;
                                                        break;
                                                }
                                                sound = 14;
                                                rewarded = 1;
                                                points = 11;
                                                rotationChanged = true;
                                                break;
                                            case 12:
                                                sound = 38;
                                                rewarded = 1;
                                                points = 111;
                                                // pushes every tile in the facing direction off the board
                                                switch (board.tiles[4][selectedRow][selectedCol]) {
                                                    case 0:
                                                        {
                                                            int px = columnToX(selectedCol);
                                                            int endY = rowToY(9);
                                                            for (int row = selectedRow + 1; row < GRID_SIZE; row++) {
                                                                if (selectedCol != 4 || row != 4) {
                                                                    int py = rowToY(row);
                                                                    Effect2 effect = new Effect2(board.tiles[0][row][selectedCol],
                                                                            px, py, px, endY, selectedCol, row, selectedCol, 9,
                                                                            now, 3000, board.tiles[4][row][selectedCol]);
                                                                    effect.steps = 6;
                                                                    pendingMoves.add(effect);
                                                                    setCell(selectedCol, row, 0);
                                                                }
                                                            }
                                                            break bonus;
                                                        }
                                                    case 90:
                                                        {
                                                            int py = rowToY(selectedRow);
                                                            int endX = columnToX(-1);
                                                            for (int col = selectedCol - 1; col >= 0; col--) {
                                                                if (selectedRow != 4 || col != 4) {
                                                                    int px = columnToX(col);
                                                                    Effect2 effect = new Effect2(board.tiles[0][selectedRow][col],
                                                                            px, py, endX, py, col, selectedRow, -1, selectedRow,
                                                                            now, 3000, board.tiles[4][selectedRow][col]);
                                                                    effect.steps = 6;
                                                                    pendingMoves.add(effect);
                                                                    setCell(col, selectedRow, 0);
                                                                }
                                                            }
                                                            break bonus;
                                                        }
                                                    case 180:
                                                        {
                                                            int px = columnToX(selectedCol);
                                                            int endY = rowToY(-1);
                                                            for (int row = selectedRow - 1; row >= 0; row--) {
                                                                if (selectedCol != 4 || row != 4) {
                                                                    int py = rowToY(row);
                                                                    Effect2 effect = new Effect2(board.tiles[0][row][selectedCol],
                                                                            px, py, px, endY, selectedCol, row, selectedCol, -1,
                                                                            now, 3000, board.tiles[4][row][selectedCol]);
                                                                    effect.steps = 6;
                                                                    pendingMoves.add(effect);
                                                                    setCell(selectedCol, row, 0);
                                                                }
                                                            }
                                                            break bonus;
                                                        }
                                                    case 270:
                                                        {
                                                            int py = rowToY(selectedRow);
                                                            int endX = columnToX(9);
                                                            for (int col = selectedCol + 1; col < GRID_SIZE; col++) {
                                                                if (selectedRow != 4 || col != 4) {
                                                                    int px = columnToX(col);
                                                                    Effect2 effect = new Effect2(board.tiles[0][selectedRow][col],
                                                                            px, py, endX, py, col, selectedRow, 9, selectedRow,
                                                                            now, 3000, board.tiles[4][selectedRow][col]);
                                                                    effect.steps = 6;
                                                                    pendingMoves.add(effect);
                                                                    setCell(col, selectedRow, 0);
                                                                }
                                                            }
                                                            break bonus;
                                                        }
                                                    default:
                                                        break bonus;
                                                }
                                            case 64:
                                                sound = 84;
                                                rewarded = 1;
                                                switch (bonusAnimation.stage) {
                                                    case 1:
                                                    case 2:
                                                    case 3:
                                                        setCell(bonusAnimation.path.get(1).x, bonusAnimation.path.get(1).y, 130);
                                                        bonusAnimation.stage = 4;
                                                        points = 30;
                                                        break bonus;
                                                    default:
                                                        break bonus;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 120:
                                        bonus: switch (heldItem) {
                                            case 64:
                                                sound = 83;
                                                rewarded = 1;
                                                switch (bonusAnimation.stage) {
                                                    case 1:
                                                    case 2:
                                                        bonusAnimation.stage = 3;
                                                        points = 20;
                                                        break bonus;
                                                    default:
                                                        break bonus;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 121:
                                        switch (heldItem) {
                                            case 0:
                                            case 22:
                                            case 23:
                                            case 30:
                                            case 42:
                                            case 45:
                                            case 46:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                            case 64:
                                            case 65:
                                                sound = 26;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 2:
                                                sound = 20;
                                                points = -10;
                                                itemUsed = 1;
                                                break;
                                            case 5:
                                            case 21:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 6:
                                            case 47:
                                                sendCommand(3, 67, 0, 0);
                                                sound = 20;
                                                points = -5;
                                                itemUsed = 1;
                                                break;
                                            case 32:
                                            case 33:
                                            case 35:
                                            case 49:
                                                sound = 26;
                                                rewarded = 1;
                                                points = 15;
                                                break;
                                            case 43:
                                                sound = 34;
                                                points = 15;
                                                rewarded = 1;
                                                break;
                                            case 57:
                                                sound = 26;
                                                rewarded = 1;
                                                points = 17;
                                                nextType = 78;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 122:
                                        switch (heldItem) {
                                            case 0:
                                            case 1:
                                            case 22:
                                            case 23:
                                            case 25:
                                            case 30:
                                            case 32:
                                            case 33:
                                            case 35:
                                            case 49:
                                                sound = 26;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 2:
                                                sound = 20;
                                                points = -10;
                                                itemUsed = 1;
                                                break;
                                            case 5:
                                                switch (board.tiles[4][selectedRow][selectedCol]) {
                                                    case 0:
                                                        board.tiles[4][selectedRow][selectedCol] = 90;
                                                        break;
                                                    case 90:
                                                        board.tiles[4][selectedRow][selectedCol] = 180;
                                                        break;
                                                    case 180:
                                                        board.tiles[4][selectedRow][selectedCol] = 270;
                                                        break;
                                                    default:
                                                        board.tiles[4][selectedRow][selectedCol] = 0;
                                                        break;
                                                }
                                                sound = 34;
                                                rewarded = 1;
                                                points = 8;
                                                rotationChanged = true;
                                                break;
                                            case 6:
                                            case 41:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sendCommand(3, 67, 0, 0);
                                                sound = 20;
                                                points = -5;
                                                itemUsed = 1;
                                                break;
                                            case 21:
                                                switch (board.tiles[4][selectedRow][selectedCol]) {
                                                    case 0:
                                                        board.tiles[4][selectedRow][selectedCol] = 180;
                                                        break;
                                                    case 90:
                                                        board.tiles[4][selectedRow][selectedCol] = 270;
                                                        break;
                                                    case 180:
                                                        board.tiles[4][selectedRow][selectedCol] = 0;
                                                        break;
                                                    default:
                                                        board.tiles[4][selectedRow][selectedCol] = 90;
                                                        break;
                                                }
                                                sound = 34;
                                                rewarded = 1;
                                                points = 8;
                                                rotationChanged = true;
                                                break;
                                            case 24:
                                                {
                                                    int px = columnToX(selectedCol);
                                                    int py = rowToY(selectedRow);
                                                    int moved;
                                                    // slides the row or column in the facing direction, stopping before the centre
                                                    slide: {
                                                        switch (board.tiles[4][selectedRow][selectedCol]) {
                                                            case 0:
                                                                {
                                                                    int limit;
                                                                    if (selectedCol == 4 && selectedRow < 4) {
                                                                        if (3 != selectedRow) {
                                                                            setCell(selectedCol, 3, 0);
                                                                            limit = 3;
                                                                        } else {
                                                                            limit = 3;
                                                                        }
                                                                    } else {
                                                                        limit = 9;
                                                                    }
                                                                    if (selectedRow < limit) {
                                                                        for (int row = selectedRow; row < limit; row++) {
                                                                            int fromY = rowToY(row);
                                                                            int toY = rowToY(row + 1);
                                                                            pendingMoves.add(new Effect2(board.tiles[0][row][selectedCol],
                                                                                    px, fromY, px, toY, selectedCol, row, selectedCol,
                                                                                    row + 1, now, 1000, board.tiles[4][row][selectedCol]));
                                                                            setCell(selectedCol, row, 0);
                                                                        }
                                                                        moved = 1;
                                                                        break slide;
                                                                    }
                                                                    break;
                                                                }
                                                            case 90:
                                                                {
                                                                    int limit;
                                                                    if (selectedRow == 4 && selectedCol > 4) {
                                                                        if (5 != selectedCol) {
                                                                            setCell(5, selectedRow, 0);
                                                                            limit = 5;
                                                                        } else {
                                                                            limit = 5;
                                                                        }
                                                                    } else {
                                                                        limit = -1;
                                                                    }
                                                                    if (selectedCol > limit) {
                                                                        for (int col = selectedCol; col > limit; col--) {
                                                                            int fromX = columnToX(col);
                                                                            int toX = columnToX(col - 1);
                                                                            pendingMoves.add(new Effect2(board.tiles[0][selectedRow][col],
                                                                                    fromX, py, toX, py, col, selectedRow, col - 1,
                                                                                    selectedRow, now, 1000, board.tiles[4][selectedRow][col]));
                                                                            setCell(col, selectedRow, 0);
                                                                        }
                                                                        moved = 1;
                                                                        break slide;
                                                                    }
                                                                    break;
                                                                }
                                                            case 180:
                                                                {
                                                                    int limit;
                                                                    if (selectedCol == 4 && selectedRow > 4) {
                                                                        if (5 != selectedRow) {
                                                                            setCell(selectedCol, 5, 0);
                                                                            limit = 5;
                                                                        } else {
                                                                            limit = 5;
                                                                        }
                                                                    } else {
                                                                        limit = -1;
                                                                    }
                                                                    if (selectedRow > limit) {
                                                                        for (int row = selectedRow; row > limit; row--) {
                                                                            int fromY = rowToY(row);
                                                                            int toY = rowToY(row - 1);
                                                                            pendingMoves.add(new Effect2(board.tiles[0][row][selectedCol],
                                                                                    px, fromY, px, toY, selectedCol, row, selectedCol,
                                                                                    row - 1, now, 1000, board.tiles[4][row][selectedCol]));
                                                                            setCell(selectedCol, row, 0);
                                                                        }
                                                                        moved = 1;
                                                                        break slide;
                                                                    }
                                                                    break;
                                                                }
                                                            case 270:
                                                                {
                                                                    int limit;
                                                                    if (selectedRow == 4 && selectedCol < 4) {
                                                                        if (3 != selectedCol) {
                                                                            setCell(3, selectedRow, 0);
                                                                            limit = 3;
                                                                        } else {
                                                                            limit = 3;
                                                                        }
                                                                    } else {
                                                                        limit = 9;
                                                                    }
                                                                    if (selectedCol < limit) {
                                                                        for (int col = selectedCol; col < limit; col++) {
                                                                            int fromX = columnToX(col);
                                                                            int toX = columnToX(col + 1);
                                                                            pendingMoves.add(new Effect2(board.tiles[0][selectedRow][col],
                                                                                    fromX, py, toX, py, col, selectedRow, col + 1,
                                                                                    selectedRow, now, 1000, board.tiles[4][selectedRow][col]));
                                                                            setCell(col, selectedRow, 0);
                                                                        }
                                                                        moved = 1;
                                                                        break slide;
                                                                    }
                                                                    break;
                                                                }
                                                            default:
                                                                break;
                                                        }
                                                        moved = 0;
                                                    }
                                                    if (moved != 0) {
                                                        sound = 75;
                                                        rewarded = 1;
                                                        points = 10;
                                                        queueEffect(GameProgress.medalCamelShifts, columnToX(selectedCol), rowToY(selectedRow));
                                                    }
                                                    break;
                                                }
                                            case 43:
                                                switch (board.tiles[4][selectedRow][selectedCol]) {
                                                    case 0:
                                                        board.tiles[4][selectedRow][selectedCol] = 270;
                                                        break;
                                                    case 90:
                                                        board.tiles[4][selectedRow][selectedCol] = 0;
                                                        break;
                                                    case 180:
                                                        board.tiles[4][selectedRow][selectedCol] = 90;
                                                        break;
                                                    default:
                                                        board.tiles[4][selectedRow][selectedCol] = 180;
                                                        break;
                                                }
                                                sound = 34;
                                                rewarded = 1;
                                                points = 8;
                                                rotationChanged = true;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 123:
                                        switch (heldItem) {
                                            case 0:
                                            case 1:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 30:
                                                sound = 26;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 2:
                                                sound = 20;
                                                points = -5000;
                                                itemUsed = 1;
                                                break;
                                            case 5:
                                            case 21:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sendCommand(3, 67, 0, 0);
                                                sound = 20;
                                                points = -100;
                                                itemUsed = 1;
                                                break;
                                            case 32:
                                            case 33:
                                            case 35:
                                            case 49:
                                                sound = 26;
                                                rewarded = 1;
                                                points = 15;
                                                break;
                                            case 43:
                                                sound = 34;
                                                points = 15;
                                                rewarded = 1;
                                                break;
                                            case 48:
                                                sound = 66;
                                                rewarded = 1;
                                                points = progress.userLevel * 1000;
                                                nextType = 92;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 124:
                                        switch (heldItem) {
                                            case 48:
                                                {
                                                    sound = 66;
                                                    rewarded = 1;
                                                    sprites.add(newMoveTask(8, selectedCol, selectedRow, 110, 100));
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 125:
                                        switch (heldItem) {
                                            case 55:
                                                sound = 79;
                                                rewarded = 1;
                                                nextType = 0;
                                                seq = new int[3];
                                                seq[0] = 59;
                                                seq[1] = 59;
                                                seq[2] = 59;
                                                points = 7;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 127:
                                        sound = 78;
                                        switch (heldItem) {
                                            case 18:
                                                rewarded = 1;
                                                nextType = 0;
                                                points = 60;
                                                seq = new int[1];
                                                seq[0] = 63;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 128:
                                        switch (heldItem) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    itemUsed = 1;
                                                    sprites.add(new Sprite(1, selectedCol, selectedRow,
                                                            columnToX(selectedCol), rowToY(selectedRow), now, 5, 0, 1));
                                                    break;
                                                }
                                            case 56:
                                                sound = 77;
                                                rewarded = 1;
                                                nextType = 129;
                                                points = 5;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 129:
                                        switch (heldItem) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    itemUsed = 1;
                                                    sprites.add(new Sprite(1, selectedCol, selectedRow,
                                                            columnToX(selectedCol), rowToY(selectedRow), now, 5, 0, 1));
                                                    break;
                                                }
                                            case 12:
                                                if (trySpawnAt(selectedCol, selectedRow, 16, 10)) {
                                                    sound = 76;
                                                    rewarded = 1;
                                                    nextType = 0;
                                                    points = 10;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 130:
                                        sound = 78;
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 131:
                                        switch (heldItem) {
                                            case 5:
                                                sound = 34;
                                                rewarded = 1;
                                                nextType = 43;
                                                points = 4;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 132:
                                        switch (heldItem) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    itemUsed = 1;
                                                    sprites.add(new Sprite(1, selectedCol, selectedRow,
                                                            columnToX(selectedCol), rowToY(selectedRow), now, 5, 0, 1));
                                                    seq = new int[1];
                                                    seq[0] = 16;
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    default:
                                        break;
                                }
                            }
                            consume = itemUsed;
                        }
                        if (points != 0) {
                            spawnCaption(points, columnToX(selectedCol) + halfCell, rowToY(selectedRow) + halfCell, 0);
                        }
                        if (nextType != -1) {
                            setCell(selectedCol, selectedRow, nextType);
                        }
                        if (rewarded == 0) {
                            if (seq != null) {
                                spawnChain(seq, columnToIconX(selectedCol), rowToIconY(selectedRow), 500);
                            }
                        } else {
                            consume = 1;
                            spawnWave(seq, columnToIconX(selectedCol), rowToIconY(selectedRow));
                        }
                        if (consume == 0) {
                            if (sound == 1) {
                                sendCommand(3, 46, 0, 0);
                            } else {
                                sendCommand(3, sound, 0, 0);
                            }
                        } else {
                            sendCommand(3, sound, 0, 0);
                            useItem(heldItem, columnToX(selectedCol), rowToY(selectedRow));
                        }
                    }
                }
                countThrow(columnToIconX(selectedCol), rowToIconY(selectedRow), 100);
                refresh();
                // A drop may have opened Tim's way out; the next frame looks for it.
                boardChanged = true;
            }
        }
    }

    /*
     * Renders one frame of a 9x9 board game onto a SurfaceHolder canvas and drives the game effects
     * that follow from what is drawn. drawPieces draws the pieces held in board.records and steps
     * their moves. It fires each piece's action when animateRect reports step 0. drawSprites plays
     * effect sprites from a sprite sheet and applies their results to board.tiles when they expire.
     * getCachedBitmap builds the status tiles and info panel once and reuses them. All routines read
     * the shared now timestamp and canvas and overwrite shared Rect and Paint objects. They report
     * changes through boardChanged, redrawPending and stateChanged.
     */

	/* Start an effect sprite on every matching cell of the board, aimed at (x, y). */
	private void spawnSprites(int x, int y) {
		// Walks all 81 cells of tiles layer 0, indexed [row][column]. Codes accepted by
		// isCreature get a plain sprite. Codes 16, 56, 77, 38 and 66 get one carrying a kind,
		// passed to spawnCaption, and a path value, passed to scheduleDrops, which drawSprites
		// uses when the sprite ends.
		vibrate(400);
		sendCommand(3, 13, 0, 0);
		bonusStart = now;
		flashColor = -1;
		
		for (int j = 0; j < GRID_SIZE; j++) {
			for (int i = 0; i < GRID_SIZE; i++) {
				int code = board.tiles[0][j][i];

				if (GameProgress.isCreature(code)) {
					Sprite sprite = new Sprite(3, i, j, columnToX(i), rowToY(j), now + random.nextInt(500), 20, 0, 0);
					// For animation 3, drawSprites draws a line from the sprite towards this point.
					sprite.originX = x;
					sprite.originY = y;
					sprites.add(sprite);
				} else {
					switch (code) {
						case 16:
						case 56:
						case 77: {
							Sprite sprite = new Sprite(3, i, j, columnToX(i), rowToY(j), now + random.nextInt(500), 20, 0, 0);
							sprite.originX = x;
							sprite.originY = y;
							sprite.kind = 10;
							sprite.path = new int[]{16};
							// drawSprites steps a sprite only once now passes deadline plus
							// step*hp, so these sprites hold their first frame for at least 1.5 s.
							sprite.deadline = now + 1500;
							sprites.add(sprite);
							break;
						}
								
						case 38: {
							Sprite sprite = new Sprite(3, i, j, columnToX(i), rowToY(j), now + random.nextInt(500), 20, 0, 0);
							sprite.originX = x;
							sprite.originY = y;
							sprite.path = new int[]{18};
							sprite.kind = 200;
							sprite.deadline = now + 1500;
							sprites.add(sprite);
							break;
						}

						case 66: {
							Sprite sprite = new Sprite(3, i, j, columnToX(i), rowToY(j), now + random.nextInt(500), 20, 0, 0);
							sprite.originX = x;
							sprite.originY = y;
							sprite.kind = 500;
							sprite.path = new int[]{38};
							sprite.deadline = now + 1500;
							sprites.add(sprite);
							break;
						}
					}
				}
			}
		}
	}

	/* Map a direction code to a signed step:
	 *    0  -> -1
	 *    2  -> +1
	 *   anything else -> 0 */
	private int directionOf(int delta) {
		switch (delta) {
			case 0: return -1;
			case 2: return 1;
		}
		return 0;
	}

	/* Return the code of the piece that occupies (x, y), or 0. */
	private int pieceAt(int x, int y) {
		// Records whose code rd[0] is 0 are empty and skipped, so 0 also means no piece here.
		int code = 0;

		// Scans records 0 to 15 in order; the first record whose coordinate pair at indices 1-2 or
		// 3-4 equals (x, y) wins.
		for (int i = 0; i < 16; i++) {
			int[] rd = board.records[i];
			
			if (rd[0] != 0) {
				if ((rd[1] == x && rd[2] == y) || (rd[SQ_RIGHT] == x && rd[SQ_BOTTOM] == y)) {
					code = rd[0];
					break;
				}
			}
		}
		
		return code;
	}

	/* Draw the pieces, run their per-piece actions and advance their moves. */
	private void drawPieces() {
		// Each record is handled in order: draw it, fire its action when animateRect returns 0,
		// then advance its step once its due time passes.
		for (int i = 0; i < 16; i++) {
			int[] rd = board.records[i];

			if (rd[0] != 0) {
				float step = animateRect(rd);
				int code = rd[0];
				
				/* Some pieces blink between two bitmaps. */
				switch (code) {
					// Only the local code changes, never rd[0], so the action switch below lists
					// both codes of each blinking pair; e.g. now=240 gives 240/120=2, even, so
					// bitmap 5 shows.
					case 3:
						if (((now / 120) % 2) == 0) code = 5;
						break;

					case 8:
						if (((now / 260) % 2) == 0) code = 9;
						break;
				}
				
				Bitmap bitmap = bitmapCache.getPieceBitmap(code);

				if (bitmap != null) {
					/* Ease the extra rotation of this piece back towards zero. */
					int delta = pieceTurns[i];

					// Steps of 5 toward zero; a value of 20 reaches 0 after four frames, after
					// which the idle wobble below may start.
					if (delta > 0) pieceTurns[i] = delta = delta - 5;
					else if (delta < 0) pieceTurns[i] = delta = delta + 5;

					/* Add the base rotation of this piece. */
					int rotate = rotationFor(rd[SQ_ROTATE]) + delta;

					piecePaint.setAlpha(255);

					switch (code) {
						case 1:
						case 2:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
							// These codes are always drawn upright, ignoring both base and eased
							// rotation.
							rotate = 0;
							break;

						case 3:
						case 5:
							if (delta == 0)
								rotate += ((Math.abs((now / 22 % 60) - 30)) - 15);
							break;

						case 4:
							// Alpha pulses 50..150 (|0..199 - 100| + 50); the wobble spans -8..7
							// degrees.
							piecePaint.setAlpha((int) Math.abs((now / 60 % 200) - 100) + 50);
							if (delta == 0)
								rotate += (Math.abs((now / 44 % 30) - 15) - 8);
							break;

						case 10:
							// Alpha pulses 30..230 and the wobble spans -25..25 degrees.
							piecePaint.setAlpha((int) Math.abs((now / 30 % 400) - 200) + 30);
							if (delta == 0)
								rotate += (Math.abs((now / 66 % 100) - 50) - 25);
							break;
					}

					// Draw the piece, cross-faded or rotated.
					switch (code) {
						case 1:
							// flashStart is shared by pieces 1 and 2, so both fade in step; when
							// the 4000 ms window ends it restarts from now and alpha keeps its
							// last value for that frame.
							if (interpolator.isActive(flashStart, now, 4000))
								alpha = Math.abs((int) interpolator.interpolate(-255.0F, 255.0F, 0));
							else flashStart = now;

							piecePaint.setAlpha(alpha);
							// The two bitmaps are drawn with alpha and 255 - alpha, so their
							// opacities always add up to 255.
							canvas.drawBitmap(bitmap, sourceRect, cellRect, piecePaint);
							piecePaint.setAlpha(255 - alpha);
							canvas.drawBitmap(bitmapCache.getPieceBitmap(6), sourceRect, cellRect, piecePaint);
							break;

						case 2:
							if (interpolator.isActive(flashStart, now, 4000))
								alpha = Math.abs((int) interpolator.interpolate(-255.0F, 255.0F, 0));
							else flashStart = now;

							piecePaint.setAlpha(alpha);
							canvas.drawBitmap(bitmap, sourceRect, cellRect, piecePaint);
							piecePaint.setAlpha(255 - alpha);
							canvas.drawBitmap(bitmapCache.getPieceBitmap(7), sourceRect, cellRect, piecePaint);
							break;

						default:
							if (rotate == 0) {
								// The icon is drawn under the piece only when it is unrotated;
								// rotated pieces are drawn without their icon.
								if (rd[SQ_ICON] != 0) {
									Bitmap icon = bitmapCache.getTile(rd[SQ_ICON]);
									if (icon != null) canvas.drawBitmap(icon, sourceRect, cellRect, piecePaint);
								}

								canvas.drawBitmap(bitmap, sourceRect, cellRect, piecePaint);
							} else {
								canvas.save();
								canvas.rotate(rotate, cellRect.centerX(), cellRect.centerY());
								canvas.drawBitmap(bitmap, sourceRect, cellRect, piecePaint);
								canvas.restore();
							}
							break;
					}
				}

				// The action is chosen by the possibly blinked code, which is why 5 and 9 are
				// handled like 3 and 8.
				if (step == 0f) {
					switch (code) {
						case 3:
						case 5:
							useCell(rd);
							break;

						case 4:
							onCellTapped(rd);
							break;

						case 8:
						case 9:
							processCell(rd);
							break;

						case 10:
							onPieceTimeout(rd);
							break;

						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
							interactCell(rd);
							break;

						case 16:
							handleSpecialTile(rd);
							break;
							
						default:
							break;
					}
				}

				/* Advance the piece along its move. */
				if (rd[0] != 0 && now >= (packLong(rd, i) + (((int) step * rd[SQ_DELTA_T])))) {
					rd[SQ_STEP] = rd[SQ_STEP] + 1;

					/* Piece 16 moves three steps at a time. */
					if (rd[0] == 16) {
						rd[SQ_STEP] = rd[SQ_STEP] + 2;
					}

					/* The piece has reached the end of its move. */
					if (rd[SQ_STEP] >= PREVWALK) {
						// Three outcomes: allowed and valid moves the piece to (SQ_RIGHT,
						// SQ_BOTTOM); allowed but invalid sends command 4, shows a caption and
						// stops this frame; not allowed clears the cell.
						if (isMoveAllowed(rd)) {
							if (!isValidState(rd)) {
								sendCommand(3, 4, 0, 0);
								// The caption scales with level, e.g. userLevel 3 gives 300, centred
								// on the target cell by adding halfCell.
								spawnCaption(progress.userLevel * 100, columnToX(rd[SQ_RIGHT]) + halfCell, rowToY(rd[SQ_BOTTOM]) + halfCell, 1000);
								clearRequested = true;
								return;
							} else {
								advancePiece(i, rd[SQ_RIGHT], rd[SQ_BOTTOM], false);
							}
						} else {
							clearRecord(rd);
						}
						
						boardChanged = true;
					}
				}
			}
		}
	}
	
	/* Return the cached bitmap for one of the status tiles or the info panel,
	 * drawing it first when it is missing or out of date. */
	private Bitmap getCachedBitmap(int index) {
		// Slots 0-5 select a tile; null is returned when its base bitmap is unavailable or the
		// index is unknown. Here only slot 4 is invalidated, and slot 5 is rebuilt on hasPending.
		Bitmap bitmap = null;

		switch (index) {
			case 0:
				if (tileBitmaps[0] == null) {
					Bitmap raw = bitmapCache.getStatusBitmap(1);
					if (raw != null) {
						tileBitmaps[0] = Bitmap.createBitmap(halfTile, halfTile, bitmapConfig);
						Canvas canvas = new Canvas(tileBitmaps[0]);
						String text = Integer.toString(progress.userLevel);
						canvas.drawBitmap(raw, sourceRect, cellRects[0x11], bitmapPaint);
						// Each text is drawn twice, fill then stroke, so the outline sits on top
						// of the fill.
						canvas.drawText(text, quarterTile, smallMargin, mediumTextPaint);
						canvas.drawText(text, quarterTile, smallMargin, mediumTextStrokePaint);
						text = LocalizedText.getMessage(1);
						canvas.drawText(text, quarterTile, largeMargin, fillPaint);
						canvas.drawText(text, quarterTile, largeMargin, smallStrokePaint);
					}
				}

				bitmap = tileBitmaps[0];
				break;

			case 1:
				if (tileBitmaps[1] == null) {
					Bitmap raw = bitmapCache.getStatusBitmap(2);
					if (raw != null) {
						tileBitmaps[1] = Bitmap.createBitmap(halfTile, halfTile, bitmapConfig);
						Canvas canvas = new Canvas(tileBitmaps[1]);
						canvas.drawBitmap(raw, sourceRect, cellRects[0x11], bitmapPaint);
						String text = Integer.toString(progress.cityNumber);
						canvas.drawText(text, quarterTile, smallMargin, mediumTextPaint);
						canvas.drawText(text, quarterTile, smallMargin, mediumTextStrokePaint);
						text = LocalizedText.getMessage(2);
						canvas.drawText(text, quarterTile, largeMargin, fillPaint);
						canvas.drawText(text, quarterTile, largeMargin, smallStrokePaint);
					}
				}
				
				bitmap = tileBitmaps[1];
				break;

			case 2:
				if (tileBitmaps[2] == null) {
					Bitmap raw = bitmapCache.getStatusBitmap(3);
					if (raw != null) {
						tileBitmaps[2] = Bitmap.createBitmap(fullTile, halfTile, bitmapConfig);
						Canvas canvas = new Canvas(tileBitmaps[2]);
						canvas.drawBitmap(raw, bitmapFullRect, cellRects[0x12], bitmapPaint);
						String text = numberFormat.format(progress.userPoint);
						canvas.drawText(text, halfTile, quarterTile, mediumTextPaint);
						canvas.drawText(text, halfTile, quarterTile, mediumTextStrokePaint);
						// The second line shows the point cost of the next level, userLevel + 1.
						text = numberFormat.format(GameProgress.levelCost(progress.userLevel + 1));
						canvas.drawText(text, halfTile, largeMargin, fillPaint);
						canvas.drawText(text, halfTile, largeMargin, smallStrokePaint);
					}
				}

				bitmap = tileBitmaps[2];
				break;

			case 3: /* gold */
				if (tileBitmaps[3] == null) {
					Bitmap raw = bitmapCache.getStatusBitmap(0);

					if (raw != null) {
						tileBitmaps[3] = Bitmap.createBitmap(fullTile, halfTile, bitmapConfig);
						Canvas canvas = new Canvas(tileBitmaps[3]);
						canvas.drawBitmap(raw, bitmapFullRect, cellRects[0x12], bitmapPaint);
						String text = numberFormat.format(progress.goldCount);
						canvas.drawText(text, halfTile, quarterTile, mediumTextPaint);
						canvas.drawText(text, halfTile, quarterTile, mediumTextStrokePaint);
					}
				}
				
				bitmap = tileBitmaps[3];
				break;

			case 4: /* countdown since the last skip, redrawn once a second */
				// With no skip recorded, time stays 60, so no countdown text is drawn.
				int time = 60; // 1 min

				if (progress.timeLastSkipCity != 0) {
					// The millisecond difference is cast before dividing; a skip 45,000 ms ago
					// gives 45 and the tile shows 15.
					time = (int) (now - progress.timeLastSkipCity) / 1000;

					// Rebuilding continues until 62 s rather than 60, so the tile is rebuilt again
					// once time reaches 60 and the text disappears.
					if (time < 62) {
						if (now - animElapsed > 1000) {
							animElapsed = now;
							tileBitmaps[4] = null;
						}
					}
				}

				if (tileBitmaps[4] == null) {
					// On level 1 image 17 is always used; otherwise 4 appears once the minute has
					// run out.
					int img = (progress.userLevel != 1 && time >= 60) ? 4 : 17;

					Bitmap raw = bitmapCache.getStatusBitmap(img);
					if (raw != null) {
						tileBitmaps[4] = Bitmap.createBitmap(halfTile, halfTile, bitmapConfig);
						Canvas canvas = new Canvas(tileBitmaps[4]);
						canvas.drawBitmap(raw, sourceRect, cellRects[0x11], bitmapPaint);

						if (time < 60) {
							String text = numberFormat.format(60 - time);
							canvas.drawText(text, quarterTile, halfTile - messageTop, fillPaint);
							canvas.drawText(text, quarterTile, halfTile - messageTop, smallStrokePaint);
						}
					}
				}

				bitmap = tileBitmaps[4];
				break;

			case 5: /* info panel */
				if (tileBitmaps[5] == null || hasPending) {
					hasPending = false;
					Bitmap back = bitmapCache.getPanelBitmap(0);

					if (back != null) {
						tileBitmaps[5] = Bitmap.createBitmap(back.getWidth(), back.getHeight(), bitmapConfig);
						Canvas canvas = new Canvas(tileBitmaps[5]);
						// The panel fills are painted first, the content next, and the frame
						// bitmap last at cellRects[0x16] as both source and destination, so the
						// frame covers the content edges.
						canvas.drawRect(cellRects[0x18], panelPaint);
						canvas.drawRect(cellRects[0x19], panelPaint);

						// Modes 1, 2, 5 and 6 draw an icon from different bitmap sources plus a
						// name; mode 3 draws the status bar; any other value leaves just the fills
						// and frame.
						switch (bounceFrames) {
							case 3:
								drawStatusBar(canvas);
								break;

							case 1:
							case 2:
							case 5:
							case 6:
								Bitmap icon = null;

								switch (bounceFrames) {
									case 1:
										icon = bitmapCache.getTile(bounceIconIndex);
										break;

									case 2:
										icon = bitmapCache.getIcon(bounceIconIndex, true);
										break;

									case 5:
										icon = bitmapCache.getPieceBitmap(bounceIconIndex);
										break;

									case 6:
										icon = bitmapCache.getStatusBitmap(bounceIconIndex);
										break;
								}

								if (icon != null) {
									cellRect.set(780 / imageScaleDivisor, 340 / imageScaleDivisor, 1180 / imageScaleDivisor, 740 / imageScaleDivisor);
									canvas.drawBitmap(icon, sourceRect, cellRect, bitmapPaint);
								}

								switch (bounceFrames) {
									case 1:
										canvas.drawText(LocalizedText.getObjectName(bounceIconIndex), 120 / imageScaleDivisor, 220 / imageScaleDivisor, labelPaint);
										canvas.drawText(LocalizedText.getHint(bounceIconIndex), 120 / imageScaleDivisor, 300 / imageScaleDivisor, boldTextPaint);
										break;

									case 2:
										canvas.drawText(LocalizedText.getItemName(bounceIconIndex), 120 / imageScaleDivisor, 220 / imageScaleDivisor, labelPaint);
										// Message 22 is used as a format string for the level needed by
										// the shown item from progress.itemLevel.
										String t = String.format(LocalizedText.getMessage(22), progress.itemLevel[bounceIconIndex]);
										canvas.drawText(t, 120 / imageScaleDivisor, 300 / imageScaleDivisor, boldTextPaint);
										break;

									case 5:
										canvas.drawText(LocalizedText.getFlyingObjectName(bounceIconIndex), 120 / imageScaleDivisor, 220 / imageScaleDivisor, labelPaint);
										break;

									case 6:
										canvas.drawText(LocalizedText.getMessage(25), 120 / imageScaleDivisor, 220 / imageScaleDivisor, labelPaint);
										break;
								}

								break;
						}

						canvas.drawBitmap(back, cellRects[0x16], cellRects[0x16], bitmapPaint);
					}
				}

				bitmap = tileBitmaps[5];
				break;
				
		}

		return bitmap;
	}
	
	/* Draw the info panel of modes 3 to 5: it grows from the tapped cell or slot (bounceX, bounceY)
	 * to the board band's centre while its tilt scaleX swings back to level (scaleY is the swing's
	 * speed), then waits in mode 4; closed (mode 5) it shrinks back and play goes on in mode 0. */
	private void drawInfoPanel() {
		float grow = 1f;
		switch (displayMode) {
			case 3:
				if (interpolator.isActive(bounceStartTime, now, 400L)) {
					grow = interpolator.interpolate(0f, 1f, 1);
				} else {
					setState(4);
				}
				break;
			case 4:
				break;
			case 5:
				if (!interpolator.isActive(bounceStartTime, now, 300L)) {
					setState(0);
					return;
				}
				grow = interpolator.interpolate(1f, 0f, 5);
				break;
			default:
				return;
		}
		scaleY = (scaleY - scaleX * 0.1f) * 0.85f;
		scaleX += scaleY;
		Bitmap panel = getCachedBitmap(5);
		if (panel != null) {
			canvas.save();
			canvas.translate(bounceX + (boardCenterX - bounceX) * grow, bounceY + (boardCenterY - bounceY) * grow);
			canvas.rotate(scaleX);
			canvas.scale(grow, grow);
			canvas.drawBitmap(panel, cellRects[22], cellRects[21], bitmapPaint);
			canvas.restore();
		}
	}

	/* Flash the whole screen in flashColor, fading out over 800 ms from bonusStart; a start that
	 * lies ahead (the factory's, at the end of its spin) waits for its time. */
	private void drawFlash() {
		if (now >= bonusStart && interpolator.isActive(bonusStart, now, 800L)) {
			flashPaint.setColor(flashColor);
			flashPaint.setAlpha((int) interpolator.interpolate(200f, 0f, 1));
			canvas.drawRect(cellRects[0], flashPaint);
		}
	}

	/* Draw the effect sprites, advance their frames and finish
	 * the ones that have run out. */
	private void drawSprites() {
		Bitmap bitmap;
		// ix/iy keep the origin of the last animation-3 sprite drawn this frame; -1 means none.
		// The list is walked backwards so remove(i) does not skip entries.
		int ix = -1;
		int iy = -1;

		for (int i = sprites.size() - 1; i >= 0; i--) {
			Sprite spr = (Sprite) sprites.get(i);

			/* Every 16 frames one round is used up. */
			if (spr.step >= 16) {
				// step indexes the 16 frames of a 4x4 sheet; each full pass decrements frame, so a
				// sprite with frame 2 plays the sheet twice.
				spr.frame--;
				spr.step = 0;
			}
			
			/* Sprite finished: clear it and run its effects. */
			if (spr.frame <= 0) {
				// Layer 3 holds the per-cell animation value written while the sprite is alive; it
				// returns to 0 on finish.
				board.tiles[3][spr.right][spr.top] = 0;

				// A speed other than -1 is the code to place in the cell; some codes also send a
				// command, and 103 stores originX in layer 4.
				if (spr.speed != -1) switch (spr.speed) {
					case 44:
						sendCommand(3, 58, 0, 0);
						break;

					case 81:
					case 82:
						sendCommand(3, 67, 0, 0);
						break;

					case 90:
						sendCommand(3, 85, 0, 0);
						break;

					case 103:
						board.tiles[4][spr.right][spr.top] = spr.originX;
						break;
				}

				if (spr.speed != -1) {
					setCell(spr.top, spr.right, spr.speed);
				}
				
				if (spr.kind != 0) {
					spawnCaption(spr.kind, spr.bottom + halfCell, spr.depth + halfCell, random.nextInt(300));
				}

				if (spr.done) {
					spawnWave(null, columnToIconX(spr.top), rowToIconY(spr.right));
				}

				if (spr.path != null) {
					int time = 300;

					for (int value: spr.path) {
						// Values are scheduled 300 ms apart: the first at 300, the second at 600,
						// and so on.
						scheduleDrops(value, 1, time, columnToIconX(spr.top), rowToIconY(spr.right));
						time = time + 300;

						switch (value) {
							case 18:
								sendCommand(3, 17, 0, 0);
								break;

							case 37:
								sendCommand(3, 57, 0, 0);
								break;

							case 38:
								sendCommand(3, 15, 0, 0);
								break;

							case 50:
							case 51:
							case 52:
							case 53:
								sendCommand(3, 65, 0, 0);
								break;
						}
					}
				}

				// originX doubles as an action code when it holds 997, 998 or 999.
				switch (spr.originX) {
					case 997:	// turn the cell by 90 degrees
						board.tiles[4][spr.right][spr.top] += 90;
						// Rotation cycles 0, 90, 180, 270 and back to 0.
						if (board.tiles[4][spr.right][spr.top] > 270) board.tiles[4][spr.right][spr.top] = 0;
						break;

					case 998:	// fill random cells other than the centre, one more each time
						// The centre (4, 4) is rerolled; animSteps 3 fills three draws, which may
						// repeat a cell, and the next scatter fills four.
						for (int n = 0; n < animSteps; n++) {
							int column;
							int row;
							do {
								column = random.nextInt(9);
								row = random.nextInt(9);
							} while (column == 4 && row == 4);
							setCell(column, row, 108);
						}
						
						animSteps++;
						break;

					case 999:	// schedule a timed event at this cell
						timedEvents.add(new TimedEvent(2, now, random.nextInt(4000) + 2000,
								spr.top, spr.right, new int[]{random.nextInt(2), random.nextInt(3) + 1}));
						break;
				}
				
				sprites.remove(i);

				stateChanged = true;
				redrawPending = true;
				boardChanged = true;
			} else {				
				if (spr.alive) {
					// step 0..15 maps to 0..225 in layer 3.
					board.tiles[3][spr.right][spr.top] = spr.step * 15;
				}

				bitmap = bitmapCache.getAnimationBitmap(spr.left);
				int left = spr.bottom;
				int top = spr.depth;

				if (bitmap != null) {
					cellRect.set(left, top, left + cellSize, top + cellSize);
					// Frame layout is four per row: step 6 gives column 2 and row 1, so the source
					// starts at (2*frameSize, frameSize).
					int value = spr.step % 4;
					int code = spr.step / 4;
					frameRect.set(value * frameSize, code * frameSize,
							value * frameSize + frameSize, code * frameSize + frameSize);
					canvas.drawBitmap(bitmap, frameRect, cellRect, bitmapPaint);

					switch (spr.left) {
						case 3:
							// A fresh random colour and a width of 1..8 each frame make the line
							// flicker.
							strokePaint.setARGB(random.nextInt(100) + 150, 255, 235, random.nextInt(150));
							strokePaint.setStrokeWidth(random.nextInt(8) + 1);
							canvas.drawLine(spr.bottom + halfCell, spr.depth + halfCell,
									spr.originX, spr.originY, strokePaint);
							ix = spr.originX;
							iy = spr.originY;
							break;
					}
				}

				// hp is the time per frame after the deadline: with hp 20, step 0 advances after
				// deadline, step 1 after deadline + 20.
				if (now > (spr.deadline + (spr.step * spr.hp))) {
					spr.step++;
				}
			}
		}
		
		if (ix != -1) {
			bitmap = bitmapCache.getPieceBitmap(1);
			if (bitmap != null) {
				// Piece bitmap 1 is drawn as a square of side 2*halfCell centred on the last
				// origin.
				cellRect.set(ix - halfCell, iy - halfCell, ix + halfCell, iy + halfCell);	
				canvas.drawBitmap(bitmap, sourceRect, cellRect, bitmapPaint);
			}
		}
	}

	/* Put piece 103 into a cell beside (column, row). */
	private void putTileBeside(int column, int row) {
		// Row 4 takes precedence: (4, 4) becomes (4, 3); otherwise column 0 moves to 1 and any
		// other column moves left, so (5, 2) becomes (4, 2).
		if (row == 4) {
			row--;
		} else	if (column == 0) {
			column = 1;
		} else {
			column--;
		}

		sendCommand(3, 70, 0, 0);
		setCell(column, row, 103);
	}

    /*
     * Animates and draws the game's timed effects each frame: pieces moving to their cells, floating
     * pickups, pops, flying items, score captions and banner messages. Each kind lives in its own list, and
     * every entry is in one of three states. Before its start time it is drawn at its start. Inside
     * its window it is drawn at an interpolated position, size and alpha. After its window it is
     * applied to the board or to saved progress and then removed. All drawing methods share `now`,
     * `interpolator`, `canvas`, `sourceRect`, `cellRect` and the paints, so `now` and `canvas` must be
     * set for the frame before any of them runs.
     */

	/**
	 * Walks `pendingMoves` once per frame, drawing moves still in flight and committing finished
	 * ones to the board. Board layer 0 holds the item code of a cell and layer 4 its rotation.
	 */
	private void animatePieces() {
		int i,drawX,drawY;
		boolean drawTile;
		// These need initial values for Java's definite-assignment rules. They are only read when
		// `drawTile` is true, which the finishing branch never sets.
		drawX=drawY=0;
		// for animating pieces
		for (i=pendingMoves.size()-1; i>=0;i--) {
			Effect2 move=(Effect2)pendingMoves.get(i);
			// item is not yet time to be moved
			if (move.startTime>now) {
				drawX=move.startX;
				drawY=move.startY;
				drawTile=true;
			} else
			// animating the piece
			if (interpolator.isActive(move.startTime,now,move.duration)) {
				// use the move's own curve, else one chosen by its item
				int curve=5;
				if (move.steps!=-1) {
					curve=move.steps;
				} else {
					switch (move.type) {
					case 11:
						curve=1;
						break;
					case 20:
					case 67:
						curve=2;
						break;
					case 103:
						toggleBlink();
						break;
					}
				}
				drawX=(int)interpolator.interpolate(move.startX,move.endX,curve);
				drawY=(int)interpolator.interpolate(move.startY,move.endY,curve);
				drawTile=true;
			} else {
				// This runs before the bounds check, so `completeMove` is called even for a type
				// 96 move whose target is off the board.
				switch (move.type) {
				case 96:
					completeMove(move);
					break;
				}
				// Only moves that end inside the 9×9 board change cells. A move ending outside is
				// simply dropped below.
				if (move.column>=0 && move.column<9 && move.row>=0 && move.row<9)
					switch (move.type) {
					case 11:
						if (board.tiles[0][move.row][move.column]==11) {
							sendCommand(3,6,0,0);
							board.tiles[4][move.row][move.column]=0;
							sprites.add(newMoveTask(2,move.column,move.row,0,0));
							boardChanged=true;
						} 
						else
						{
							// The two branches differ only in effects. Both then store the
							// rotation and call `propagateFrom`.
							if (board.tiles[0][move.row][move.column]!=0) {
								sprites.add(newMoveTask(7,move.column,move.row,11,progress.userLevel*2));
							} else {
								spawnCaption(2,move.endX,move.endY,0);
								setCell(move.column,move.row,11);
							}
							board.tiles[4][move.row][move.column]=move.rotation;
							propagateFrom(move.column,move.row);
						}
						stateChanged=true;
						break;
					case 14:
						{
							if (move.column>=0 && move.row>=0 && move.column<9 && move.row<9) {
								if (!propagateFrom(move.column,move.row)) {
									if (board.tiles[0][move.row][move.column]!=0) {
										sendCommand(3,6,0,0);
										// The count grows with the walk. With `userLevel` 2 on the
										// third step, 2*3 = 6.
										spawnCaption(progress.userLevel*move.step,move.endX,move.endY,0);
										sprites.add(newItem(1,move.column,move.row));
										setCell(move.column,move.row,0);
										redrawPending=true;
										stateChanged=true;
									}
									// continue walking one more step in the same direction
									Effect2 next=new Effect2(14,move.endX,move.endY,columnToX(move.column+move.stepX),rowToY(move.row+move.stepY),move.column,move.row,move.column+move.stepX,
											move.row+move.stepY,now,300,move.rotation);
									next.chained=move.chained;
									next.stepX=move.stepX;
									next.stepY=move.stepY;
									next.step=move.step+1;
									pendingMoves.add(next);
								}
								break;
							}
							boardChanged=true;
						}
						break;
					case 20:
						{
							// what was there before?
							int previous=board.tiles[0][move.row][move.column];
							board.tiles[4][move.row][move.column]=move.rotation;
							setCell(move.column,move.row,20);
							spawnCaption(4,move.endX,move.endY,0);
							// The `&&` chain short-circuits. Code 10 is tried first, 79 only if
							// that fails, and 88 only if both fail. The whole chain is skipped if
							// `propagateFrom` succeeds or the cell previously held 88.
							if (!propagateFrom(move.column,move.row) && previous!=88 &&
									!tryStepAround(move.column,move.row,20,10) && !tryStepAround(move.column,move.row,20,79)) {
								tryStepAround(move.column,move.row,20,88);
							}
							stateChanged=boardChanged=true;
						}
						break;
					case 67:
						board.tiles[4][move.row][move.column]=move.rotation;
						setCell(move.column,move.row,67);
						spawnCaption(12,move.endX,move.endY,0);
						propagateFrom(move.column,move.row);
						stateChanged=boardChanged=true;
						break;
					case 96:
						break;
					case 103:
						// The result depends on what occupied the target cell before the move
						// landed. Only an empty cell receives the 103 piece itself.
						switch (board.tiles[0][move.row][move.column]) {
						case 0:
							board.tiles[4][move.row][move.column]=move.rotation;
							setCell(move.column,move.row,103);
							propagateFrom(move.column,move.row);
							break;
						case 35:
							sendCommand(3,6,0,0);
							sprites.add(newMoveTask(1,move.column,move.row,35,-100));
							break;
						case 44:
							sendCommand(3,6,0,0);
							sprites.add(newMoveTask(1,move.column,move.row,44,-100));
							break;
						case 51:
							sendCommand(3,6,0,0);
							sprites.add(newMoveTask(1,move.column,move.row,51,-100));
							break;
						case 53:
							sendCommand(3,26,0,0);
							// This restarts the cell's counter at 4, timed from this frame.
							board.counts[move.row][move.column]=4;
							board.timers[move.row][move.column]=now;
							break;
						case 63:
							sendCommand(3,70,0,0);
							setCell(move.column,move.row,62);
							break;
						case 88:
							sendCommand(3,6,0,0);
							sprites.add(newMoveTask(1,move.column,move.row,88,-100));
							break;
						default:
							if (!propagateFrom(move.column,move.row)) {
								sendCommand(3,6,0,0);
								Sprite sprite=newMoveTask(2,move.column,move.row,103,0);
								sprite.originX=move.rotation;
								sprites.add(sprite);
							}
							break;
						}
						stateChanged=boardChanged=true;
						break;
					case 114:
						// landing on the centre tile starts the bonus round
						if (move.column==4 && move.row==4) {
							spawnCaption(progress.userLevel*111,columnToX(4)+halfCell,rowToY(4)+halfCell,1000);
							vibrate(800);
							sendCommand(3,80,0,0);
							updatePieces();
							bonusAnimation.stage=0;
							for (int j=0; j<9;j++)
								for (int k=0;k<9;k++)
									if (k!=4 || j!=4)
										sprites.add(new Sprite(9,k,j,columnToX(k),rowToY(j),
											now+distance(k,j,4,4)*300+random.nextInt(900),random.nextInt(80)+80,0,0));
							bonusStart=now;
							flashColor=0xff000000;
							break;
						}
						board.tiles[4][move.row][move.column]=move.rotation;
						setCell(move.column,move.row,114);
						break;
					default:
						// place the item at its new location
						board.tiles[4][move.row][move.column]=move.rotation;
						setCell(move.column,move.row,move.type);
						if (GameProgress.isCreature(move.type))
							propagateFrom(move.column,move.row);
						break;
					}

				// an animation is completed 
				pendingMoves.remove(i);
				drawTile=false;
			}
			// draw the tile
			if (drawTile) {
				int item;
				switch (move.type) {
				case 103:
					// A type 103 piece is drawn with the frame in `blinkTile`, which
					// `toggleBlink` alternates while it flies.
					item=blinkTile;
					break;
				default:
					item=move.type;
					break;
				}
				Bitmap bitmap=bitmapCache.getTile(item);
				if (bitmap!=null) {
					cellRect.set(drawX,drawY,cellSize+drawX,cellSize+drawY);
					// Unrotated pieces skip the save/rotate/restore sequence. Otherwise the
					// rotation is about the cell centre so the piece turns in place, and `restore`
					// keeps later draws unrotated.
					if (move.rotation==0) {
						canvas.drawBitmap(bitmap,sourceRect,cellRect,null);
					} else {
						canvas.save();
						canvas.rotate(move.rotation,cellRect.centerX(),cellRect.centerY());
						canvas.drawBitmap(bitmap,sourceRect,cellRect,null);
						canvas.restore();
					}
				}
			}
		}
	}

	/**
	 * Fills `board.bits` with a per-cell start time, 400 ms later for each unit of distance from
	 * (x,y). For example, a cell at distance 3 starts at now+1200. The centre cell keeps the value
	 * left by `clearBits`.
	 */
	private void startWaveFrom(int x, int y) {
		animIndex=3;
		vibrate(1000);
		// stagger each tile's start time by its distance from the origin
		board.clearBits();
		for (int j=0;j<9;j++)
			for (int k=0;k<9;k++) {
				if (k!=4 || j!=4)
					board.bits[j][k]=now+distance(k,j,x,y)*400;
			}
	}

	/**
	 * `Slot` entries use `row`/`column` as the start pixel position and `stage`/`count` as the end
	 * position. Each one flies and fades from 0xff to 0x28 alpha over 2500 ms.
	 */
	private void drawCoins() {
		int alpha;
		int drawX,drawY;
		alpha=drawX=drawY=0;
		for (int i=coins.size()-1; i>=0;i--) {
			boolean drawCoin;
			Slot sl=(Slot)coins.get(i);
			if (sl.time>now) {
				drawCoin=true;
				alpha=0xff;
				drawX=sl.row;
				drawY=sl.column;
			} else
				if (interpolator.isActive(sl.time,now,2500)) {
					alpha=(int)interpolator.interpolate(0xff,0x28,0);
					drawCoin=true;
					drawX=(int)interpolator.interpolate(sl.row,sl.stage,2);
					drawY=(int)interpolator.interpolate(sl.column,sl.count,2);
				}
				else {
					drawCoin=false;
					coins.remove(i);
					// Each finished entry adds one to `goldCount` and saves at once. It also drops
					// `tileBitmaps[3]`, the bitmap that slot holds.
					progress.goldCount++;
					progress.save();
					tileBitmaps[3]=null;
				}
			if (drawCoin) {
				Bitmap bitmap=bitmapCache.getBitmap(9);
				if (bitmap!=null) {
					cellRect.set(drawX,drawY,drawX+cellSize,drawY+cellSize);
					// When a bitmap is drawn with a paint, only the paint's alpha affects it, so
					// the colour channels are left at zero.
					alphaPaint.setARGB(alpha,0,0,0);
					canvas.drawBitmap(bitmap,sourceRect,cellRect,alphaPaint);
				}
			}
		}
	}

	/**
	 * Here `j` is the row and `k` is the column. Out-of-range cells and the centre are ignored, so
	 * callers may pass neighbours past the edge.
	 */
	private void spawnCellEffects(int j, int k) {
		if (k>=0 && j>=0 && k<9 && j<9) {
			if (k!=4 || j!=4) {
				switch (board.tiles[0][j][k]) {
				case 113:
					// A 113 cell with a count of exactly 5 gets its own sprite variant. Any other
					// 113 falls through and is treated like 106.
					if (board.counts[j][k]==5) {
						sprites.add(new Sprite(1,k,j,columnToX(k),rowToY(j),random.nextInt(100)+now,random.nextInt(50)+20,0,50));
						break;
					}
					// otherwise falls through
				case 106:
					sendCommand(3,44,0,0);
					sprites.add(new Sprite(1,k,j,columnToX(k),rowToY(j),random.nextInt(100)+now,random.nextInt(50)+20,-1,0));
					break;
				default:
					sprites.add(new Sprite(1,k,j,columnToX(k),rowToY(j),random.nextInt(100)+now,random.nextInt(50)+20,0,0));
					break;
				}
			}
		}
	}

	/**
	 * Each pop is drawn at size 0 until its start. It then grows in place to `maxSize` over 666
	 * ms. Over the next 1332 ms it shrinks, fades to alpha 0xa and drifts to its end point.
	 */
	private void drawPops() {
		int alpha=0;
		int drawY=0;
		int drawX=0;
		int drawSize=0;
		// The maximum size scales with screen density. For example, density 2 gives 80 px.
		int maxSize=(int)(40*density);
		for (int i=bursts.size()-1; i>=0;i--) {
			boolean drawPuff;
			Item pop=(Item)bursts.get(i);
			if (pop.time>now) {
				drawPuff=true;
				alpha=0xff;
				drawX=pop.stage;
				drawY=pop.count;
				drawSize=0;
			} else if (interpolator.isActive(pop.time,now,666)) {
				drawPuff=true;
				alpha=0xff;
				drawSize=(int)interpolator.interpolate(0,maxSize,1);
				drawX=pop.stage;
				drawY=pop.count;
			} else if (interpolator.isActive(pop.time+666,now,1332)) {
				drawPuff=true;
				alpha=(int)interpolator.interpolate(0xff,0xa,0);
				drawSize=(int)interpolator.interpolate(maxSize,0,0);
				drawX=(int)interpolator.interpolate(pop.stage,pop.kind,2);
				drawY=(int)interpolator.interpolate(pop.count,pop.level,2);
			} else {
				drawPuff=false;
				bursts.remove(i);
			}
			if (drawPuff) {
				Bitmap image=bitmapCache.getBitmap(pop.row,pop.column);
				if (image!=null) {
					// `drawSize` widens the rectangle on every side of a `slotSize` square. At
					// density 2 the peak rectangle is `slotSize + 160` px across.
					cellRect.set(drawX-drawSize,drawY-drawSize,drawX+drawSize+slotSize,drawY+drawSize+slotSize);
					alphaPaint.setARGB(alpha,0,0,0);
					canvas.drawBitmap(image,sourceRect,cellRect,alphaPaint);
				}
			}
		}
	}

	/**
	 * Covers the 3×3 block around (col,row). Cells past the edge are rejected inside
	 * `spawnCellEffects`.
	 */
	private void explodeAt(int col, int row) {
		vibrate(350);
		for (int j=row-1;j<=row+1;j++)
			for (int k=col-1;k<=col+1;k++)
				spawnCellEffects(j,k);
	}

	private void drawFlyingItems() {
		int drawBX,drawBY,alpha;
		alpha=drawBX=drawBY=0;
		float scale=1;
		// Each item flies for 1600 ms to the icon slot for its `kind`. When it lands, it adds
		// one to that item's count and saves.
		for (int i=flyingItems.size()-1; i>=0;i--) {
			boolean drawItem;
			Record rec=(Record)flyingItems.get(i);
			if (rec.time>now) {
				drawItem=true;
				drawBX=rec.row;
				drawBY=rec.column;
				alpha=255;
				scale=0.8f;
			} else if (interpolator.isActive(rec.time,now,1600)) {
				drawItem=true;
				// correct destination after orientation
				if (flipped)
					rec.count=stripOffset+cellRects[2].top+rec.kind/slotsAcross*slotSize;	
				else
					rec.stage=stripOffset+cellRects[2].left+rec.kind/slotsAcross*slotSize;			
				// Starting from 400 and clamping at 255 keeps the item fully opaque for the early
				// part of the flight before it fades toward 0x28.
				alpha=Math.min(255,(int)interpolator.interpolate(0x190,0x28,5));
				drawBX=(int)interpolator.interpolate(rec.row,rec.stage,2);
				drawBY=(int)interpolator.interpolate(rec.column,rec.count,2);
				// The scale grows from 0.8 to 1.6 in the first 800 ms and shrinks back in the
				// second 800 ms.
				if (interpolator.isActive(rec.time,now,800))
					scale=interpolator.interpolate(0.8f,1.6f,0);
				else
					if (interpolator.isActive(rec.time+800,now,800))
					scale=interpolator.interpolate(1.6f,0.8f,6);
			} else {
				drawItem=false;
				addProgress(rec.kind,1);
				flyingItems.remove(i);
				progress.save();
			}
			if (drawItem) {
				Bitmap icon=bitmapCache.getIcon(rec.kind,true);
				if (icon!=null) {
					int iconSize=(int)(slotSize*scale);
					cellRect.set(drawBX,drawBY,drawBX+iconSize,iconSize+drawBY);
					badgePaint.setARGB(alpha,0,0,0);
					canvas.drawBitmap(icon,sourceRect,cellRect,badgePaint);
				}
			}
		}
	}

	/**
	 * Covers the whole row, the column and the four diagonal neighbours of (col,row).
	 * `spawnCellEffects` bounds-checks each cell.
	 */
	private void flashRowAndColumn(int col, int row) {
		int j;
		vibrate(350);
		for (j=0;j<9;j++)
			spawnCellEffects(row,j);
		// Skipping `row` here avoids a second effect on the cell the row loop already covered.
		for (j=0;j<9;j++)
			if (j!=row)
				spawnCellEffects(j,col);
		spawnCellEffects(row-1,col-1);
		spawnCellEffects(row+1,col+1);
		spawnCellEffects(row+1,col-1);
		spawnCellEffects(row-1,col+1);
	}

	/**
	 * Caps how many of item `curve` may be added given the count already held. The 200 check comes
	 * first. With a held count of 195 and `count` 10 the result is 0. Otherwise a held count of 60
	 * gives 1, 30 gives 10/2 = 5, and 25 or less returns `count` unchanged.
	 */
	private int allowedBonusCount(int curve, int count) {
		int cnt=progress.itemCounts[curve];
		if ((cnt+count)>200)
			return 0;
		if (cnt>50)
			return 1;
		else if (cnt>25)
			return count/2;
		return count;
	}

	/**
	 * Each caption is shown for 2300 ms. Its scale goes from 0.8 to 1.4 over the first 1150 ms and
	 * then shrinks to 0.2. When it expires, `addScoreDelta` runs, `tileBitmaps[2]` is dropped and a
	 * redraw is requested.
	 */
	private void drawCaptions() {
		boolean drawCaption;
		int alpha,drawX,drawY;
		float scale=1;
		alpha=drawX=drawY=0;
		for (int i=captions.size()-1; i>=0;i--) {
			Effect caption=(Effect)captions.get(i);
			if (caption.startTime>now) {
				drawCaption=true;
				scale=0.8f;
				alpha=255;
				drawX=caption.startX;
				drawY=caption.startY;
			} else if (interpolator.isActive(caption.startTime,now,2300)) {
				drawCaption=true;
				drawX=(int)interpolator.interpolate(caption.startX,caption.endX,2);
				drawY=(int)interpolator.interpolate(caption.startY,caption.endY,2);
				// Interpolating from 500 and clamping at 255 holds full opacity until the value
				// falls below 255, then fades toward 0x50.
				alpha=Math.min(255,(int)interpolator.interpolate(0x1f4,0x50,5));
				if (interpolator.isActive(caption.startTime,now,1150))
					scale=interpolator.interpolate(0.8f,1.4f,0);
				else
					if (interpolator.isActive(caption.startTime+1150,now,1150))
					scale=interpolator.interpolate(1.4f,0.2f,6);
			} else {
				drawCaption=false;
				addScoreDelta(caption);
				tileBitmaps[2]=null;
				redrawPending=true;
				captions.remove(i);
			} if (drawCaption) {
				bigOutlinePaint.setStrokeWidth(0.9f*2*scale*density);
				bigOutlinePaint.setTextSize(bigTextSize*scale);
				bigTextPaint.setShadowLayer(bigTextSize/14*scale,0,0,0xff000000);
				bigTextPaint.setTextSize(bigTextSize*scale);
				// Positive values are drawn white with a black outline and a "+" prefix. Zero and
				// negative values are drawn red with a yellow outline. `Integer.toString` supplies
				// the minus sign.
				if (caption.value>0) {
					bigTextPaint.setARGB(alpha,0xff,0xff,0xff);
					bigOutlinePaint.setARGB(alpha,0,0,0);
				} else {
					bigTextPaint.setARGB(alpha,0xff,0,0);
					bigOutlinePaint.setARGB(alpha,0xff,0xff,0);
				}
				if (caption.value>0) {
					String plusStr="+"+caption.value;
					// The fill is drawn first so the outline pass sits on top of it.
					canvas.drawText(plusStr,drawX,drawY,bigTextPaint);
					canvas.drawText(plusStr,drawX,drawY,bigOutlinePaint);
				} else {
					String minStr=Integer.toString(caption.value);
					canvas.drawText(minStr,drawX,drawY,bigTextPaint);
					canvas.drawText(minStr,drawX,drawY,bigOutlinePaint);
				}
			}
		}
	}

	/**
	 * Shows queued banner messages one phase after another. It also leaves mode 11 once the queue
	 * has drained.
	 */
	private void drawMessages() {
		int drawY=0;
		float scale=1;
		if (displayMode==11 && this.events.size()==0) {
			displayMode=0;
			forcedAlpha=-1;
			sendCommand(3,30,0,0);
			// `lostRound` is cleared here, so the extra command for non-premium players is sent
			// only once per loss.
			if (lostRound) {
				lostRound=false;
				if (!progress.isPremium) {
					sendCommand(6,progress.userLevel,progress.cityNumber,0);
				}
			}
		}
		for (int i=events.size()-1; i>=0;i--) {
			boolean drawCaption;
			Message2 msg=(Message2)events.get(i);
			// Only the oldest message (index 0) drives `forcedAlpha`, ramping it from 0 to 160
			// over 2500 ms.
			if (i==0 && interpolator.isActive(msg.startTime,now,2500)) {
				forcedAlpha=(int)interpolator.interpolate(0,160,5);
			}
			if (msg.startTime>now) {
				drawCaption=true;
				scale=0.4f;
				drawY=cellRects[1].top+messageTop;
			} else if (interpolator.isActive(msg.startTime,now,833)) {
				drawCaption=true;
				scale=0.4f;
				drawY=(int)interpolator.interpolate(cellRects[1].top+messageTop,boardCenterY,2);
			} else if (interpolator.isActive(msg.startTime+833,now,833)) {
				drawCaption=true;
				scale=interpolator.interpolate(0.4f,1.3f,2);
				drawY=boardCenterY;
			} else if (interpolator.isActive(msg.startTime+1666,now,833)) {
				drawCaption=true;
				scale=interpolator.interpolate(1.3f,0.4f,0);
				drawY=(int)interpolator.interpolate(boardCenterY,cellRects[1].bottom,0);
			} else {
				drawCaption=false;
				events.remove(i);
			}
			if (drawCaption) {
				bigOutlinePaint.setStrokeWidth(0.95f*2*scale*density);
				bigOutlinePaint.setTextSize(bigTextSize*scale);
				bigTextPaint.setShadowLayer(9*scale,0,0,0xff000000);
				bigTextPaint.setTextSize(bigTextSize*scale);
				String minStr;
				switch (msg.type) {
				// Type 2 and the default type prefix the message number, such as "3. ". Types 3
				// and 4 show fixed text in red.
				case 2:
					minStr=msg.number+". "+LocalizedText.getMessage(2);
					bigTextPaint.setARGB(0xff,120,240,20);
					bigOutlinePaint.setARGB(0xff,0,0,0);
					break;
				case 3:
					minStr=LocalizedText.getMessage(24);
					bigTextPaint.setARGB(0xff,0xff,0,0);
					bigOutlinePaint.setARGB(0xff,0,0,0);
					break;
				case 4:
					minStr=LocalizedText.getMessage(23);
					bigTextPaint.setARGB(0xff,0xff,0,0);
					bigOutlinePaint.setARGB(0xff,0,0,0);
					break;
				case 1:
				default:
					minStr=msg.number+". "+LocalizedText.getMessage(1);
					bigTextPaint.setARGB(0xff,0,100,230);
					bigOutlinePaint.setARGB(0xff,0,0,0);
					break;
				}
				// The horizontal position comes from `boardCenterX` for every message.
				canvas.drawText(minStr,boardCenterX,drawY,bigTextPaint);
				canvas.drawText(minStr,boardCenterX,drawY,bigOutlinePaint);
			}
		}
	}

	/**
	 * Adds to the count without any limit. `allowedBonusCount` reads these same counters to cap
	 * later additions.
	 */
	private void addProgress(int curve, int count) {
		progress.itemCounts[curve]+=count;
	}

    /*
     * Runs the drawing and input handling for a 9 by 9 board game drawn on a SurfaceHolder. run loops
     * on this thread: it waits on the instance monitor while mustWait() returns true, then stamps now,
     * locks the canvas and calls updateFrame under the holder's lock. Touch and fling callbacks change
     * fields the frame code reads, such as touchPoint, phase, heldItem, the selection and
     * board.counts and timers. The lifecycle methods set flags under the same monitor and call notify
     * to wake the waiting loop. setSurfaceSize must run before any drawing or touch handling, because
     * it computes cellSize, the board margins and the cellRects those paths depend on.
     */

	/**
	 * Draws one frame of the frog hop while displayMode is 1, following the points stored in
	 * hopPath.
	 */
	private void animateFrog() {
		Point entry;
		switch (displayMode) {
		case 1: { // frog hops along the points in hopPath
			// The 350 ms step picks the current segment; for example 1000 ms after the start gives
			// 2, a hop from point 2 to point 3.
			int elapsed = (int) ((now - lastActionTime) / 350);
			int n = hopPath.size();
			// Past the last segment the hop is over, so the last point is handled and the next
			// level starts.
			if (elapsed >= n - 1) {
				entry = (Point) hopPath.get(n - 1);
				fillEmptyCells(entry);
				startNextLevel(entry);
				break;
			}
			entry = (Point) hopPath.get(elapsed);
			Point entry2 = (Point) hopPath.get(elapsed + 1);
			// On success the centre tile becomes 1 and every empty tile turns into 8 with
			// staggered timers: the third empty cell found gets now + 140.
			if (fillEmptyCells(entry)) {	
				sendCommand(3, 40, 0, 0);
				board.tiles[0][4][4] = 1;
				bonusStart = now;
				flashColor = Color.RED;
				int idx = 0;
				for (int r = 0; r < GRID_SIZE; r++) {
					for (int c = 0; c < GRID_SIZE; c++) {
						if (board.tiles[0][r][c] == 0) {
							board.tiles[0][r][c] = 8;
							board.counts[r][c] = 4;
							board.timers[r][c] = now + 70 * idx++;
						}
					}
				}
				stateChanged = true;
				hopPath.clear();
				setState(0);
				break;
				
			}
			// The first of these checks that returns true ends this frame without drawing the
			// frog.
			if (setupCornerTraps(entry)) break;
			if (activateLine(entry)) break;
			if (tryStartAt(entry)) break;
			// Outside the current 350 ms window nothing is drawn.
			if (!interpolator.isActive(lastActionTime + elapsed * 350, now, 350L)) {
				break;
			}
			// lastTile makes the captions and the sound command fire once per step, not once per
			// frame.
			if (elapsed != lastTile) {
				lastTile = elapsed;
				spawnCaption(elapsed, halfCell + columnToX(entry.x), halfCell + rowToY(entry.y), 0);
				sendCommand(3, 63, 0, 0);
			}
			int lx = (int) interpolator.interpolate(columnToX(entry.x), columnToX(entry2.x), 5);
			int ly = (int) interpolator.interpolate(rowToY(entry.y), rowToY(entry2.y), 5);
			spriteRect.set(lx, ly, cellSize + lx, cellSize + ly);

			// Direction from the next point: greater x gives 3, smaller x gives 4, greater y gives
			// 2, otherwise 1.
			int dir = 0;
			if (entry2.x > entry.x) dir = 3; else if (entry2.x < entry.x) dir = 4;
			else if (entry2.y > entry.y) dir = 2; else dir = 1;
			int y;
			switch (dir) {
			case 0: y = 7; break;
			default:
				dir--;
				// Each direction owns five sprite frames, and previewIndex % 8 adds
				// 1,0,1,2,3,4,3,2; for example direction 3 with previewIndex 5 gives frame 2*5+4 =
				// 14.
				y = dir * 5;
				switch (previewIndex % 8) {
				case 0: y++; break;
				case 2: y++; break;
				case 3: y += 2; break;
				case 4: y += 3; break;
				case 5: y += 4; break;
				case 6: y += 3; break;
				case 7: y += 2; break;
				}
				break;
			}
			// The sprite strip is decoded on first use, downsampled by imageScaleDivisor when that
			// is 2.
			if (previewBitmap == null) {
				if (imageScaleDivisor == 1) {
					previewBitmap = BitmapFactory.decodeResource(
							ApplicationGooblyne.getContext().getResources(), R.drawable.frog);
				} else {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = imageScaleDivisor;
					previewBitmap = BitmapFactory.decodeResource(
							ApplicationGooblyne.getContext().getResources(), R.drawable.frog, opts);
				}
			}
			int w = previewBitmap.getWidth();
			// Frames are squares as wide as the bitmap, stacked top to bottom, so frame y starts
			// at y * width.
			int sy = y * w;
			cellRect.set(0, sy, w, sy + w);
			canvas.drawBitmap(previewBitmap, cellRect, spriteRect, bitmapPaint);
			previewIndex++;
			if (previewIndex == 8) previewIndex = 0;
			break;
		}
	  default:
		  break;
	  }
	}

	/**
	 * Starts the tap bounce for the touched board cell or inventory slot.
	 */

	private void handleTap(int x, int y) {
		boolean started = false;
		if (cellRects[1].contains(x, y)) {
			// Cell from the margin-corrected position; for example boardX 60, cellSize 80, x
			// 250 gives column 2.
			int col = (x - boardX) / cellSize;
			int row = (y - boardY) / cellSize;
			// Width 480 gives cellSize 53 and board side 477, so x 479 maps to column 9: no cell.
			if (col >= GRID_SIZE || row >= GRID_SIZE) return;
			// Priority: a piece (5 frames), then a bonus path cell (icon 22, 6 frames), then a
			// non-zero tile (1 frame).
			bounceIconIndex = pieceAt(col, row);
			if (bounceIconIndex != 0) {
				bounceFrames = 5;
				bounceX = halfCell + columnToX(col);
				bounceY = halfCell + rowToY(row);
				started = true;
			} else if (isOnPath(col, row)) {
				bounceIconIndex = 22;
				bounceFrames = 6;
				bounceX = halfCell + columnToX(col);
				bounceY = halfCell + rowToY(row);
				started = true;
			} else {
				bounceIconIndex = board.tiles[0][row][col];
				if (bounceIconIndex != 0) {
					bounceFrames = 1;
					bounceX = halfCell + columnToX(col);
					bounceY = halfCell + rowToY(row);
					started = true;
				}
			}
		} else if (cellRects[2].contains(x, y)) {
			// In the strip the bounce centres on the slot's rect, which layoutCell leaves in
			// cellRect.
			int idx = pointToIndex(x, y);
			if (idx != -1) {
				bounceFrames = 2;
				bounceIconIndex = idx;
				// cellRect is shared with the drawing, which runs under the holder's lock.
				synchronized (surfaceHolder) {
					layoutCell(idx);
					bounceX = cellRect.centerX();
					bounceY = cellRect.centerY();
				}
				started = true;
			}
		}
		if (started) {
			sendCommand(3, 1, 0, 0);
			bounceStartTime = now;
			// Random tilt from -30 to 29; the bounce starts from now in state 3.
			scaleX = random.nextInt(60) - 30;
			scaleY = 0;
			setState(3);
		}
	}

	/** Picks a random id from GameProgress.randomEggs that isStageOpen accepts. */

	private int pickRandomTile() {
		// Each try draws uniformly from randomEggs; the loop ends only when isStageOpen accepts the
		// id.
		while (true) {
			int id = GameProgress.randomEggs[random.nextInt(GameProgress.randomEggs.length)];
			if (isStageOpen(id)) return id;
		}
	}

	/** True if the cell is on the bonus animation's path (its first point excluded). */

	private boolean isOnPath(int col, int row) {
		// State 0 means there is no bonus animation, so no cell counts as on its path.
		if (bonusAnimation.stage != 0) {
			int n = bonusAnimation.path.size();
			for (int i = 1; i < n; i++) {
				Point p = bonusAnimation.path.get(i);
				if (p.x == col && p.y == row) return true;
			}
		}
		return false;
	}

	/** Draws the board: grid lines, the path, the cells in layers and the border strips.
	 *  Spawns items when enough bonus cells were counted and the cooldown has passed. */

	private void drawCells() {
		// bonusCount is zeroed before the cell passes and tested against the threshold after them.
		bonusCount = 0;
		drawBoard();
		dimPaint.setARGB(60, 0, 20, 0);
		for (int i = 0; i < GRID_SIZE; i++) {
			int y = rowToY(i);
			canvas.drawLine(cellRects[1].left, y, cellRects[1].right, y, dimPaint);
			int x = columnToX(i);
			canvas.drawLine(x, cellRects[1].top, x, cellRects[1].bottom, dimPaint);
		}
		flashPaint.setARGB(0x80, 0x28, 0xF0, 0x14);
		// The centre cell gets a circle of radius half a cell; path points get a quarter cell, for
		// example 20 px when cellSize is 80.
		canvas.drawCircle(halfCell + columnToX(4), halfCell + rowToY(4), halfCell, flashPaint);
		// Integer division happens before the float conversion, so an odd halfCell loses its
		// half.
		float r = halfCell / 2;
		for (int i = 0; i < hopPath.size(); i++) {
			Point p = (Point) hopPath.get(i);
			canvas.drawCircle((halfCell + columnToX(p.x)), (halfCell + rowToY(p.y)), r,
					flashPaint);
		}
		// Cells are drawn in layers: counts 0 and 5 first, then the wall strips, then 1, 3 and 4,
		// then 2 on top.
		for (int row = 0; row < GRID_SIZE; row++) {
			for (int col = 0; col < GRID_SIZE; col++) {
				int base = board.counts[row][col];
				switch (base) {
				case 0:
				case 5:
					drawCell(base, col, row);
					break;
				}
			}
		}
		Bitmap wallH, wallV;
		// Landscape draws horizontal strips along the board band's top and bottom, portrait
		// vertical strips along its left and right; a 1 px source slice is stretched to 32 px.
		if (flipped) {
			wallH = bitmapCache.getBitmap(13);
			if (wallH != null) {
				wallSourceRect.set(0, 0, 1, 32 / imageScaleDivisor);
				cellRect.set(cellRects[1].left, cellRects[1].top, cellRects[1].right,
						cellRects[1].top + 32);
				canvas.drawBitmap(wallH, wallSourceRect, cellRect, bitmapPaint);
				cellRect.set(cellRects[1].left, cellRects[1].bottom - 9, cellRects[1].right,
						cellRects[1].bottom - 9 + 32);
				canvas.drawBitmap(wallH, wallSourceRect, cellRect, bitmapPaint);
			}
		} else {
			wallV = bitmapCache.getBitmap(12);
			if (wallV != null) {
				wallSourceRect.set(0, 0, 32 / imageScaleDivisor, 1);
				cellRect.set(cellRects[1].left, cellRects[1].top, cellRects[1].left + 32,
						cellRects[1].bottom);
				canvas.drawBitmap(wallV, wallSourceRect, cellRect, bitmapPaint);
				cellRect.set(cellRects[1].right - 9, cellRects[1].top, cellRects[1].right - 9 + 32,
						cellRects[1].bottom);
				canvas.drawBitmap(wallV, wallSourceRect, cellRect, bitmapPaint);
			}
		}
		for (int row = 0; row < GRID_SIZE; row++) {
			for (int col = 0; col < GRID_SIZE; col++) {
				int base = board.counts[row][col];
				switch (base) {
				case 1:
				case 3:
				case 4:
					drawCell(base, col, row);
					break;
				}
			}
		}
		for (int row = 0; row < GRID_SIZE; row++) {
			for (int col = 0; col < GRID_SIZE; col++) {
				if (board.counts[row][col] == 2) {
					drawCell(2, col, row);
				}
			}
		}
		// Spawning needs at least userLevel * 3 counted cells (6 at level 2) and more than 5000 ms
		// since the last spawn.
		if (bonusCount >= progress.userLevel * 3 && bonusTime + 5000L < now) {
			bonusTime = now;
			spawnItems();
		}
	}

	/**
	 * Sets surfaceReady and wakes the loop; pauseGame clears the same flag.
	 */
	public void activate() {
		synchronized (this) {
			surfaceReady = true;
			notify();
		}
	}

	/** Lays out the board and the rects for a surface of the given size. */

    public void setSurfaceSize(int width, int height) {
	// canvasWidth holds the width and canvasHeight the height.
	this.canvasWidth = width;
	this.canvasHeight = height;
	stripOffset = 0;
	cellRects[0].set(0, 0, this.canvasWidth, this.canvasHeight);
	if (width > height) {
		flipped = true;
	} else {
		flipped = false;
	}
	if (flipped) {
		// For example 1080x1920 portrait gives cellSize 120, boardSide 1080, boardX 0 and
		// boardY 420.
		cellSize = height / GRID_SIZE;
	} else {
		cellSize = width / GRID_SIZE;
	}
	halfCell = cellSize / 2;
	bigTextSize = (int) (cellSize * 0.9f);
	// Small cells switch all assets to half size; an 800x480 surface gives cellSize 53 and divisor
	// 2.
	if (cellSize <= 80) {
		imageScaleDivisor = 2;
	} else {
		imageScaleDivisor = 1;
	}
	bitmapCache.setSampleSize(imageScaleDivisor);
	frameSize = 128 / imageScaleDivisor;
	sourceRect.set(0, 0, 256 / imageScaleDivisor, 256 / imageScaleDivisor);
	bitmapFullRect.set(0, 0, 512 / imageScaleDivisor, 256 / imageScaleDivisor);
	fullRect.set(0, 0, 256 / imageScaleDivisor, 512 / imageScaleDivisor);
	barRectSmall.set(0, 0, 32 / imageScaleDivisor, 1);
	barRectWide.set(0, 0, 512 / imageScaleDivisor, 73 / imageScaleDivisor);
	barRectMedium.set(0, 0, 512 / imageScaleDivisor, 50 / imageScaleDivisor);
	barRectNarrow.set(0, 0, 1, 32 / imageScaleDivisor);
	barRectTall.set(0, 0, 63 / imageScaleDivisor, 512 / imageScaleDivisor);
	barRectSlim.set(0, 0, 50 / imageScaleDivisor, 512 / imageScaleDivisor);
	cellRects[22].set(0, 0, 1280 / imageScaleDivisor, 800 / imageScaleDivisor);
	cellRects[24].set(48 / imageScaleDivisor, 105 / imageScaleDivisor, 1234 / imageScaleDivisor,
			763 / imageScaleDivisor);
	cellRects[25].set(140 / imageScaleDivisor, 88 / imageScaleDivisor, 1140 / imageScaleDivisor,
			125 / imageScaleDivisor);
	// scoreA is a fifth of cellRects[24]'s width and scoreB half of that.
	scoreA = cellRects[24].width() / 5;
	scoreB = scoreA / 2;
	labelPaint.setTextSize(90f / imageScaleDivisor);
	boldTextPaint.setTextSize(55f / imageScaleDivisor);
	boardSide = cellSize * GRID_SIZE;
	boardX = (this.canvasWidth - boardSide) / 2;
	boardY = (this.canvasHeight - boardSide) / 2;
	if (flipped) {
		// The board band spans the long axis of the surface, so touches in it can still map to
		// column or row 9.
		cellRects[1].set(boardX, 0, boardX + boardSide, this.canvasHeight);
	} else {
		cellRects[1].set(0, boardY, this.canvasWidth, boardY + boardSide);
	}
	// boardCenterX and boardCenterY hold the board band's centre, the anchor for cellRects[26].
	boardCenterX = cellRects[1].centerX();
	boardCenterY = cellRects[1].centerY();
	layoutRects();
	Shader gradient;
	// The gradient runs across the short side of the surface in both orientations.
	if (flipped) {
		gradient =
				new LinearGradient(0f, 0f, 0f, this.canvasHeight, Color.argb(255, 246,
						240, 210), Color.argb(255, 217, 210, 170), Shader.TileMode.CLAMP);
	} else {
		gradient =
				new LinearGradient(0f, 0f, this.canvasWidth, 0f, Color.argb(255, 246, 240,
						210), Color.argb(255, 217, 210, 170), Shader.TileMode.CLAMP);
	}
	beigePaint.setShader(gradient);
	float frameWidth = cellRects[22].width();
	float frameHeight = cellRects[22].height();
	int halfWidth;
	int halfHeight;
	if (flipped) {
		// The frame's half size is capped at 370 or 570 and at half the smaller of frame and
		// surface, less 15 dp, and the other half keeps the frame's aspect ratio.
		halfHeight =
				Math.min(370,
						(int) (Math.min(frameHeight, this.canvasHeight) / 2f - (int) (15f * density)));
		halfWidth = (int) (frameWidth / frameHeight * halfHeight);
	} else {
		// Example: width 1080, density 3: min(1280,1080)/2 - 45 = 495, so halfWidth 495 and
		// halfHeight 800/1280*495 = 309.
		halfWidth = Math.min(570, (int) (Math.min(frameWidth, this.canvasWidth) / 2f - (int) (15f * density)));
		halfHeight = (int) (frameHeight / frameWidth * halfWidth);
	}
	cellRects[21].set(-halfWidth, -halfHeight, halfWidth, halfHeight);
	// Scale from frame source pixels to screen, 990/1280 ≈ 0.77 in that example.
	frameScale = halfWidth * 2 / frameWidth;
	cellRects[26].set((int) (cellRects[24].left * frameScale),
			(int) (cellRects[24].top * frameScale),
			(int) (cellRects[24].right * frameScale),
			(int) (cellRects[24].bottom * frameScale));
	// The scaled rect is moved so its centre lands on the board band's centre.
	int dx = boardCenterX - cellRects[26].centerX();
	int dy = boardCenterY - cellRects[26].centerY();
	cellRects[26].set(cellRects[26].left + dx, cellRects[26].top + dy, dx
			+ cellRects[26].right, dy + cellRects[26].bottom);
	int right = cellRects[21].right;
	int top = cellRects[21].top;
	// A sizeSixty-wide box straddling the top edge at the frame's right corner, in the same
	// origin-centred coordinates.
	cellRects[23].set(right - sizeSixty, top - sizeThirty, right, top + sizeThirty);
    }

	/**
	 * Command 1 resets the timer, 2 sets or clears isPremium and saves, 3 switches displayMode to
	 * 0 or 13.
	 */
	public void handleCommand(int command, int p2, int p3, int p4, int p5) {
		switch (command) {
		case 1:
			resetTimer();
			break;
		case 2:
			switch (p2) {
			case 2:
				progress.isPremium = true;
				progress.save();
				break;
			case 3:
				progress.isPremium = false;
				progress.save();
				break;
			}
			break;
		case 3:
			if (p2 == 1) {
				displayMode = 0;
			} else {
				displayMode = 13;
			}
			break;
		}
	}

	/**
	 * Routes touches by displayMode: mode 0 handles the board and inventory strip, mode 4 scrolls
	 * streak inside cellRects[26].
	 */
	public void handleTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (displayMode) {
		case 0:
		// Masking with 255 drops the pointer index bits so multi-touch actions compare by kind.
		switch (event.getAction() & 255) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running fling thread.
			if (helperThread != null && helperThread.isAlive() && !helperThread.isInterrupted()) {
				helperThread.interrupt();
			}
			// endTime marks the press; an up within 130 ms counts as a tap.
			endTime = now;
			touchPoint.set(event.getX(), event.getY());
			if (cellRects[2].contains(x, y)) {
				int idx = pointToIndex(x, y);
				if (idx != -1 && progress.itemCounts[idx] > 0) {
					heldItem = idx;
				}
				phase = 1;
				break;
			} else if (cellRects[20].contains(x, y)) {
				displayMode = 9;
				vibrate(50);
				sendCommand(1, 0, 0, 0);
				sendCommand(3, 1, 0, 0);
				break;
			} else if (cellRects[15].contains((int) touchPoint.x, (int) touchPoint.y)) {
				vibrate(150);
				tickIdleTimer();
				break;
			} else if (cellRects[16].contains((int) touchPoint.x, (int) touchPoint.y)) {
				vibrate(50);
				sendCommand(3, 1, 0, 0);
				// Backdating endTime by a second keeps the matching up from being read as a tap.
				endTime = now - 1000L;
				toggleOrientation();
				break;
			} else if (cellRects[19].contains(x, y)) {
				displayMode = 10;
				vibrate(50);
				sendCommand(4, 0, 0, 0);
				sendCommand(3, 1, 0, 0);
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			// a short touch is a tap
			if (!flinging && phase != 2 && now - endTime <= 130L) {
				phase = 0;
				heldItem = -1;
				handleTap(x, y);
				break;
			}
			// A dragged item dropped on the board goes to onTap; anywhere else releases the
			// selection. A press that selected nothing ends its strip scroll here.
			if (heldItem != -1) {
				if (cellRects[1].contains(x, y)) {
					onTap(x, y);
				} else {
					refresh();
				}
			} else {
				phase = 0;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			switch (phase) {
			case 1: {
					// Movement along the strip's axis; a finger moving from x 300 to 320 gives
					// delta -20 and raises the offset by 20.
					int delta = flipped ? (int) (touchPoint.y - y) : (int) (touchPoint.x - x);
					int newOffset = stripOffset - delta;
					if (canOffsetBoard(newOffset)) {
						stripOffset = newOffset;
					}
					touchPoint.set(event.getX(), event.getY());
					// The drag begins once the finger leaves the strip on its board side, which
					// depends on inventoryOnBottom and orientation.
					if (progress.inventoryOnBottom) {
						if (flipped) {
							if (x < cellRects[2].left && heldItem != -1) {
								phase = 2;
							}
							break;
						}
						if (y < cellRects[2].top && heldItem != -1) {
							phase = 2;
						}
						break;
					}
					if (flipped) {
						if (x > cellRects[2].right && heldItem != -1) {
							phase = 2;
						}
						break;
					}
					if (y > cellRects[2].bottom && heldItem != -1) {
						phase = 2;
					}
					break;
				}
			case 2:
				touchPoint.set(x, y);
				if (cellRects[1].contains(x, y)) {
					int col = (x - boardX) / cellSize;
					int row = (y - boardY) / cellSize;
					// Width 1000 gives cellSize 111 and board side 999, so x 999 maps to column 9
					// and is ignored here.
					if (col >= GRID_SIZE || row >= GRID_SIZE
							|| (col == selectedCol && row == selectedRow)) {
						break;
					}
					// The previously highlighted cell, if at count 1 or 2, moves to 3 with a fresh
					// timer.
					if (selectedCol != -1) {
						switch (board.counts[selectedRow][selectedCol]) {
						case 1:
						case 2:
							board.counts[selectedRow][selectedCol] = 3;
							board.timers[selectedRow][selectedCol] = now;
							break;
						}
					}
					if (!isOnPath(col, row)) {
						// Tiles 1, 2, 3 and 8 cannot be targeted; other cells become count 1
						// unless already 5.
						switch (board.tiles[0][row][col]) {
						case 1:
						case 2:
						case 3:
						case 8:
							selectedRow = -1;
							selectedCol = -1;
							break;
						default:
							selectedCol = col;
							selectedRow = row;
							if (board.counts[selectedRow][selectedCol] != 5) {
								board.counts[selectedRow][selectedCol] = 1;
								board.timers[selectedRow][selectedCol] = now;
							}
							break;
						}
					}
				} else {
					if (selectedCol != -1) {
						switch (board.counts[selectedRow][selectedCol]) {
						case 1:
						case 2:
							board.counts[selectedRow][selectedCol] = 3;
							board.timers[selectedRow][selectedCol] = now;
							break;
					  }
					}
					selectedRow = -1;
					selectedCol = -1;
				}
		  	}
			break;
		// A pointer-down with exactly ten pointers clears endTime and sends command 5.
		case 5:
			switch (event.getPointerCount()) {
			case 10:
				endTime = 0L;
				sendCommand(5, 0, 0, 0);
				break;
			}
			break;
	  	}
		break;
	case 4:
		switch (event.getAction() & 255) {
	    case MotionEvent.ACTION_DOWN:
	    case 5:
	    		// A press outside cellRects[26] resets the timer; inside it records the start for
	    		// scrolling.
	    		if (!cellRects[26].contains(x, y)) {
	    			resetTimer();
	    			break;
	    		}
	    		endTime = now;
	    		touchPoint.set(event.getX(), event.getY());
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		switch (bounceFrames) {
	    		case 4: {
		    			// Vertical movement changes streak only while bounceFrames is 4 and
		    			// isScrollInRange accepts the value; hasPending marks the change.
		    			int newStreak = streak - (int) (touchPoint.y - y);
		    			if (isScrollInRange(newStreak)) {
		    				streak = newStreak;
		    				hasPending = true;
		    			}
	    				touchPoint.set(event.getX(), event.getY());
	    			}
	    			break;
	    		}
	    		break;
	    	}
	    	break;
		}
	}

	public void onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
		// Only flings that start in the inventory strip in mode 0 are handled.
		if (displayMode != 0 || !cellRects[2].contains((int) e1.getX(), (int) e1.getY())) {
			return;
		}
		if (flipped) {
			// Over 2000 px/s along the strip's axis starts the helper thread built by
			// createRunnable.
			if (Math.abs(vy) > 2000f) {
				flinging = true;
				helperThread = new Thread(createRunnable(vy));
				helperThread.start();
			}
		} else if (Math.abs(vx) > 2000f) {
			flinging = true;
			helperThread = new Thread(createRunnable(vx));
			helperThread.start();
		}
	}
	
	/**
	 * Sets hasFocus and wakes the loop; when true it drops the references to the first six tile
	 * bitmaps.
	 */
	public void setWindowFocus(boolean hasFocus) {
		synchronized (this) {
			this.hasFocus = hasFocus;
			notify();
			if (hasFocus) {
				for (int i = 0; i < 6; i++) {
					tileBitmaps[i] = null;
				}
			}
		}
	}

	public void pauseGame() {
		synchronized (this) {
			surfaceReady = false;
			notify();
		}
	}
	
	public void onTouch(MotionEvent e1) {

	}

	public void deactivate() {
		synchronized (this) {
			suspended = true;
			notify();
			// Flying captions, coins and items are credited before saving, so the
			// saved state includes them.
			for (int i = 0; i < captions.size(); i++) {
				addScoreDelta((Effect) captions.get(i));
			}
			progress.goldCount += coins.size();
			for (int i = flyingItems.size() - 1; i >= 0; i--) {
				addProgress(((Record) flyingItems.get(i)).kind, 1);
			}
			// Credited now, so they must not land and count again after the resume.
			captions.clear();
			coins.clear();
			flyingItems.clear();
			// Modes 1 and 12 start the next level from the centre cell instead of saving.
			switch (displayMode) {
			case 1:
			case 12:
				startNextLevel(new Point(4, 4));
				break;
			default:
				progress.save();
				board.save();
				bonusAnimation.save();
				break;
			}
		}
	}

	/**
	 * The waiting loop is notified first but cannot resume until this method leaves the monitor,
	 * after restoreState has run.
	 */
	public void resumeGame() {
		synchronized (this) {
			displayMode = 0;
			suspended = false;
			notify();
			flashMode = 1;
			forcedAlpha = -1;
			specialTriggered = false;
			restoreState();
		}
	}

	/** Ends the run loop and waits for the thread to finish. */
	public void stopThread() {
		synchronized (this) {
			quitRequested = true;
			notify();
		}
		try {
			// This must be called from another thread, since a thread joining itself waits
			// forever.
			join();
		} catch (InterruptedException e) {
			// The interrupt flag is restored so the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Puts tile code type into layer 0 of cell (col, row); rotation, counts and timers stay.
	 */
	private void setCell(int col, int row, int type) {
		board.tiles[0][row][col] = type;
	}

	/** Vibrates for ms milliseconds if the device can and the player allows it. */
	private void vibrate(int ms) {
		if (vibrator != null && progress.isVibrate) {
			vibrator.vibrate(ms);
		}
	}

	/** A used furnace may go out: sometimes code (50, the unlit furnace), otherwise -1 = unchanged. */
	private int randomVariant(int code) {
		return random.nextBoolean() ? code : -1;
	}

	/** One coin flies from cell pixel (x, y) to the gold counter after delay ms; drawCoins credits it. */
	private void addDelayedCoin(int x, int y, int delay) {
		coins.add(new Slot(x, y, cellRects[20].centerX() - halfCell,
				cellRects[20].centerY() - halfCell, now + delay));
	}

	/** The spell of tiles 44, 117 and 118 conjures tile code on a random cell when that cell is empty. */
	private void conjureTile(int code) {
		int col = random.nextInt(9);
		int row = random.nextInt(9);
		if (board.tiles[0][row][col] == 0) {
			setCell(col, row, code);
		}
	}

	/** True when the drop point lies on one of the 81 cells; otherwise the drag is released. */
	private boolean isDropOnBoard(int x, int y) {
		if (x >= boardX && y >= boardY
				&& (x - boardX) / cellSize < GRID_SIZE && (y - boardY) / cellSize < GRID_SIZE) {
			return true;
		}
		refresh();
		return false;
	}

	/**
	 * Fires the laser at (col, row) along its row and column; a laser hit on the way fires in turn.
	 * Each beam stops where triggerCellEvent reports that a cell absorbed it.
	 */
	private void fireLaser(int col, int row) {
		Integer key = Integer.valueOf(cellKey(col, row));
		visitedKeys.add(key);
		blockedKeys.add(key);
		for (int c = col + 1; c < GRID_SIZE; c++) if (triggerCellEvent(board.tiles[0][row][c], c, row, true)) break;
		for (int c = col - 1; c >= 0; c--) if (triggerCellEvent(board.tiles[0][row][c], c, row, true)) break;
		for (int r = row + 1; r < GRID_SIZE; r++) if (triggerCellEvent(board.tiles[0][r][col], col, r, false)) break;
		for (int r = row - 1; r >= 0; r--) if (triggerCellEvent(board.tiles[0][r][col], col, r, false)) break;
	}

	/** The held item was used up on the board: one less in the inventory, saved as every count change is. */
	private void useItem(int item, int x, int y) {
		if (progress.itemCounts[item] > 0) {
			progress.itemCounts[item]--;
			progress.save();
		}
	}

	/** Every drop on the board counts as a throw (medal 0); a pop shows when the medal levels up. */
	private void countThrow(int x, int y, int n) {
		queueEffect(GameProgress.medalThrows, x, y);
	}

	/** Puts the current rectangle of piece rd into cellRect and returns its step along the move. */
	private float animateRect(int[] rd) {
		float step = rd[SQ_STEP];
		int x = columnToX(rd[1]);
		int y = rowToY(rd[2]);
		x += (int) ((columnToX(rd[SQ_RIGHT]) - x) * step / PREVWALK);
		y += (int) ((rowToY(rd[SQ_BOTTOM]) - y) * step / PREVWALK);
		cellRect.set(x, y, x + cellSize, y + cellSize);
		return step;
	}

	/** Limits a point change so it cannot take more than the player has; gains pass unchanged. */
	private int clampPoints(int delta) {
		return Math.max(delta, -progress.userPoint);
	}

	/**
	 * Queues a score caption of value points that flies from (x, y) to the points tile, starting
	 * delay after now; drawCaptions draws it and credits it through addScoreDelta when it expires.
	 */
	private void addCaption(int value, int x, int y, int delay) {
		captions.add(new Effect(value, x, y, cellRects[14].centerX(), cellRects[14].centerY(), now + delay));
	}

	/** Packs a cell into one int for visitedKeys and blockedKeys. */
	private int cellKey(int col, int row) {
		return row * 9 + col;
	}

	/** Maps a direction code to a horizontal step: 1 gives +1, 3 gives -1, anything else 0. */
	private int directionSign(int direction) {
		switch (direction) {
			case 1: return 1;
			case 3: return -1;
		}
		return 0;
	}

	/** Code of the direction towards the nearest edge of the board from (col, row). */
	private int edgeDirection(int col, int row) {
		int direction = 3;
		int best = col;
		if (8 - col < best) { direction = 1; best = 8 - col; }
		if (row < best) { direction = 0; best = row; }
		if (8 - row < best) { direction = 2; }
		return direction;
	}

	/** True when (col, row) is one of the 81 board cells. */
	private boolean isInsideGrid(int col, int row) {
		return col >= 0 && row >= 0 && col < GRID_SIZE && row < GRID_SIZE;
	}

	/**
	 * A move may end off the grid only for the piece carrying Tim in mode 12, which isValidState
	 * then rejects; any other piece leaving the grid is removed.
	 */
	private boolean isMoveAllowed(int[] rd) {
		return isInsideGrid(rd[SQ_RIGHT], rd[SQ_BOTTOM]) || (displayMode == 12 && rd[SQ_ICON] == 1);
	}

	/** True for a scroll value from 0 down to minus the height of the panel area. */
	private boolean isScrollInRange(int value) {
		return value <= 0 && value >= -cellRects[26].height();
	}

	/**
	 * Fires a laser line from (col, row): every cell of the row gets triggerCellEvent with
	 * horizontal markers, every cell of the column with vertical ones.
	 */
	private void markLine(int col, int row) {
		for (int c = 0; c < GRID_SIZE; c++) {
			triggerCellEvent(board.tiles[0][row][c], c, row, true);
		}
		for (int r = 0; r < GRID_SIZE; r++) {
			triggerCellEvent(board.tiles[0][r][col], col, r, false);
		}
	}

	/** Queues one gold coin flying from (x, y) to the gold tile; drawCoins credits it on arrival. */
	private void addCoin(int kind, int x, int y) {
		coins.add(new Slot(x, y, cellRects[20].centerX() - halfCell, cellRects[20].centerY() - halfCell, now));
	}

	/**
	 * True when the inventory strip may scroll to offset: never past its start, and never so far
	 * that its 66 slots end before the far edge of cellRects[2].
	 */
	boolean canOffsetBoard(int offset) {
		int length = flipped ? cellRects[2].height() : cellRects[2].width();
		int content = (65 / slotsAcross + 1) * slotSize;
		return offset <= 0 && offset >= Math.min(0, length - content);
	}

	/**
	 * Draws one frame into canvas: the board, the inventory strip, the HUD and the frame, then the
	 * pieces and effects on the board, the items flying between board and panels, the dragged
	 * tile, the banners, the mode 2 overlay, the info panel and the screen flash. Each step checks
	 * the display mode itself.
	 */
	private void updateFrame() {
		if (canvas == null) {
			return;
		}
		drawCells();
		drawStrip();
		drawHud();
		drawSideBitmaps();
		drawCornerBitmaps();
		drawPieces();
		advanceMoves();
		animatePieces();
		drawSprites();
		animateFrog();
		drawCoins();
		drawPops();
		drawFlyingItems();
		drawCaptions();
		drawLabels();
		drawMessages();
		drawFactorySpin();
		drawInfoPanel();
		drawFlash();
		// Skip-city and a balloon leaving the board ask for the next city; a board whose cells
		// changed is searched for Tim's way out.
		if (clearRequested) {
			clearRequested = false;
			startNextLevel(new Point(4, 4));
		}
		if (boardChanged) {
			boardChanged = false;
			startNewRound();
		}
	}

	@Override
	public void run() {
		while (!quitRequested) {
			synchronized (this) {
				while (mustWait()) {
					try {
						wait();
					} catch (InterruptedException e) {
						// check the condition again
					}
				}
				// quitRequested is checked again after the wait, so a stop that arrives during a pause
				// ends the loop without drawing.
				if (quitRequested)
					return;
			}
			canvas = null;
			// now is set once per frame, so every animation in the frame uses the same time.
			now = System.currentTimeMillis();
			try {
				canvas = surfaceHolder.lockCanvas(null);
				synchronized (surfaceHolder) {
					updateFrame();
				}
			} finally {
				// Posting happens only for a canvas actually locked, and errors from posting are
				// swallowed.
				if (canvas != null) {
					try {
						surfaceHolder.unlockCanvasAndPost(canvas);
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
